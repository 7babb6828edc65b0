package com.cymevel.gmobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 设备类型: id and name, plus the type code, gateway id and device ids the older type list
 * carries. toString gives the name, so a spinner's ArrayAdapter shows the type name.
 */
public class DeviceType implements Parcelable {
	private int id;
	private String name;
	private int type;
	private String gid;
	/**
	 * Starts empty, so a bean built in code parcels an empty list; setDeviceIdList keeps the given
	 * list itself.
	 */
	private ArrayList<Integer> deviceIdList = new ArrayList<Integer>();

	public DeviceType() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	@SuppressWarnings("unchecked")
	private DeviceType(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.type = in.readInt();
		this.gid = in.readString();
		// A list written as null comes back as null, not empty; the class loader only has to
		// resolve Integer.
		this.deviceIdList = in.readArrayList(Integer.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.id);
		out.writeString(this.name);
		out.writeInt(this.type);
		out.writeString(this.gid);
		out.writeList(this.deviceIdList);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<DeviceType> CREATOR = new Parcelable.Creator<DeviceType>() {

		@Override
		public DeviceType createFromParcel(Parcel in) {
			return new DeviceType(in);
		}

		@Override
		public DeviceType[] newArray(int size) {
			return new DeviceType[size];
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

	public void setType(int type) {
		this.type = type;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setDeviceIdList(ArrayList<Integer> deviceIdList) {
		this.deviceIdList = deviceIdList;
	}

	@Override
	public String toString() {
		// Returns null until setName runs; type and gid never show in the text.
		return this.name;
	}
}
