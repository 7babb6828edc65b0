package com.cymevel.gmobile.model;

/**
 * A key with its display value, both strings (e.g. a city code and its name). toString gives the
 * value, which is what the wheel adapters show.
 */
public class EntityKeyValue {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Returns null until setValue runs; the key never shows in the text.
		return this.value;
	}
}
