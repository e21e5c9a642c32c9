/*
 * Holds a dataset's id, direction and its columns in insertion order; columns are added only
 * through the package-private addColumnInfo, which ServiceInfo.parse calls.
 */
package com.alvavia.service;

import java.util.ArrayList;
import java.util.List;

/**
 * A dataset of a service: io is "Input" or "Output".
 */
public class ServiceDataset {
	private String id;
	private String io;
	private List columnInfoList = new ArrayList();

	public ServiceDataset(String id, String io) {
		this.id = id;
		this.io = io;
	}

	public String getId() {
		return id;
	}

	public String getIo() {
		return io;
	}

	public int getColumnInfoCount() {
		return columnInfoList.size();
	}

	public ServiceColumnInfo getColumnInfo(int index) {
		return (ServiceColumnInfo) columnInfoList.get(index);
	}

	/**
	 * No duplicate check: a repeated column id is kept twice.
	 */
	void addColumnInfo(ServiceColumnInfo columnInfo) {
		columnInfoList.add(columnInfo);
	}
}
