package com.cymevel.gmobile.model;

/**
 * 房子: one house of HouseList, identified by its house id.
 */
public class House {
	private String houseId;

	/**
	 * Null until the field is filled; there is no default.
	 */
	public String getHouseId() {
		return houseId;
	}
}
