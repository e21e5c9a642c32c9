/*
 * A fixed name-value pair, set only in the constructor. The value may be null, which toString
 * prints as id=null.
 */
package com.alvavia.platform.data;

import java.io.Serializable;

/**
 * 이름(id)과 값(Variant)의 쌍.
 */
public class Variable implements Serializable {
	private String id;
	private Variant value;

	public Variable(String id, Variant value) {
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public Variant getValue() {
		return value;
	}

	public String toString() {
		return id + "=" + value;
	}
}
