package com.cymevel.gmobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 房间: its id, name and the ids of the devices in it. toString gives the name, so a spinner's
 * ArrayAdapter shows the room name.
 */
public class Room implements Parcelable {
	private int id;
	private String name;
	/**
	 * Starts empty so getDeviceIdList has a list before any setter; getter and setter share the
	 * list, not a copy.
	 */
	private ArrayList<Integer> deviceIdList = new ArrayList<Integer>();

	public Room() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	@SuppressWarnings("unchecked")
	private Room(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		// Mirrors writeList in writeToParcel; a null list comes back as null, not empty.
		this.deviceIdList = in.readArrayList(Integer.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.id);
		out.writeString(this.name);
		out.writeList(this.deviceIdList);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Room> CREATOR = new Parcelable.Creator<Room>() {

		@Override
		public Room createFromParcel(Parcel in) {
			return new Room(in);
		}

		@Override
		public Room[] newArray(int size) {
			return new Room[size];
		}

	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Integer> getDeviceIdList() {
		return deviceIdList;
	}

	public void setDeviceIdList(ArrayList<Integer> deviceIdList) {
		this.deviceIdList = deviceIdList;
	}

	@Override
	public String toString() {
		// Returns null until setName runs.
		return this.name;
	}
}
