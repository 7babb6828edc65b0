package com.cymevel.gmobile.model;

/**
 * An int key with an int value, e.g. a period's start and end or a channel and its duration.
 */
public class EntityKeyValueInt {
	/**
	 * Both default to 0, so an unset pair reads as 0 to 0.
	 */
	private int key;
	private int value;

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
