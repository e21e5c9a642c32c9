package com.alvavia.service;

/**
 * An event function of a service: id is the whole signature, e.g.
 * "beforeSelect(Connection con, PlatformData in_data, PlatformData out_data)";
 * state RES_NOT_FUNC marks one the service does not use.
 */
public class ServiceFunction {
	private String id;
	private String state;

	public ServiceFunction(String id, String state) {
		this.id = id;
		this.state = state;
	}

	public String getId() {
		return id;
	}

	public String getState() {
		return state;
	}
}
