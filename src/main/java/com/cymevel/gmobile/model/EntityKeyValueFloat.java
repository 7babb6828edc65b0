package com.cymevel.gmobile.model;

/**
 * A power record of the electricity statistics: the date, week or month as key, and the power
 * as value.
 */
public class EntityKeyValueFloat {
	private String key;
	/**
	 * A float, so fractional power values keep their decimals.
	 */
	private float value;

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
