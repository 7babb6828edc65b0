package com.cymevel.gmobile.model;

/**
 * A room of the hotel (enterprise) account, as EntSettingModel.packageRooms reads it; tid is the
 * terminal findHotelRoomBy looks rooms up by.
 */
public class HotelRoom {
	/**
	 * A String id here, unlike the int id of Room.
	 */
	private String id;
	private String name;
	private int sortId;
	private String tid;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSortId(int sortId) {
		this.sortId = sortId;
	}

	public String getTid() {
		return tid;
	}
}
