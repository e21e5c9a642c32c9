package com.alvavia.service;

import com.alvavia.platform.data.Variant;

/**
 * A variable of a service; type "Sql" holds the SQL text as a string value.
 */
public class ServiceVariable {
	private String id;
	private String type;
	private Variant value;

	public ServiceVariable(String id, String type, Variant value) {
		this.id = id;
		this.type = type;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public Variant getValue() {
		return value;
	}
}
