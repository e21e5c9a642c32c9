package com.alvavia.service;

/**
 * A column of a service dataset: type is STRING, CHAR, INT, LONG, DECIMAL, DATE, BLOB or URL.
 */
public class ServiceColumnInfo {
	private String id;
	private String type;
	private int size;

	public ServiceColumnInfo(String id, String type, int size) {
		this.id = id;
		this.type = type;
		this.size = size;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public int getSize() {
		return size;
	}
}
