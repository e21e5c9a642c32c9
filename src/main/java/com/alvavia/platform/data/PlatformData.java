/*
 * Holds one variable list, one dataset list and a charset name. The getters return the very
 * objects passed to the constructor, so changes made through them change this data.
 */
package com.alvavia.platform.data;

/**
 * 요청과 응답이 싣는 데이터: 변수 목록, Dataset 목록, 문자셋.
 */
public class PlatformData {

	private VariableList variableList;
	private DatasetList datasetList;
	private String charset;

	public PlatformData(VariableList variableList, DatasetList datasetList, String charset) {
		this.variableList = variableList;
		this.datasetList = datasetList;
		this.charset = charset;
	}

	public VariableList getVariableList() {
		return variableList;
	}

	public DatasetList getDatasetList() {
		return datasetList;
	}

	public String getCharset() {
		return charset;
	}

	/**
	 * Changes only the stored name; the lists themselves are not touched.
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}
}
