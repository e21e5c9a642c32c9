package com.alvavia.platform.data;

/**
 * 컬럼이 하나도 없는 데이터셋에 행을 추가할 때 던진다.
 */
public class DatasetHasNoColumnException extends RuntimeException {
	public DatasetHasNoColumnException(String datasetId) {
		super("컬럼이 없는 데이터셋, dataset=" + datasetId);
	}
}
