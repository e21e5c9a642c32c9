package com.alvavia.platform.data;

/**
 * 데이터셋에 이미 있는 컬럼 ID를 다시 추가할 때 던진다 (Platform.checkDuplicatedColumnId()가 true일 때).
 */
public class DuplicateColumnIdException extends RuntimeException {
	public DuplicateColumnIdException(String datasetId, String columnId) {
		super("중복된 컬럼 ID, dataset=" + datasetId + ", column=" + columnId);
	}
}
