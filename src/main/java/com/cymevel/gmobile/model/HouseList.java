package com.cymevel.gmobile.model;

/**
 * 房子列表: the houses of the account; GlobalModels.getCurrHouseId falls back to the first one.
 * Starts empty.
 */
public class HouseList {
	/**
	 * Zero-length rather than null, so a loop over getHouses runs no body.
	 */
	private House[] houses = new House[0];

	public House[] getHouses() {
		return houses;
	}
}
