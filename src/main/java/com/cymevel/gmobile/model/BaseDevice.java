package com.cymevel.gmobile.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields shared by every device of the device list. The typed beans (ACDevices, PlugBean, ...)
 * extend it; their Parcel constructors call super(in) first and their writeToParcel calls
 * super.writeToParcel first, so the base fields are always at the head of the parcel, in the
 * order written here.
 */
public class BaseDevice implements Parcelable {
	/**
	 * All fields default to 0 or null; a bean made with the no-arg constructor has detail 0,
	 * meaning not yet loaded.
	 */
	private int id;
	private String mId; // 网关ID
	private String name;
	private int rfStatus; // 信号
	private int sortId;
	private String room; // 房间名称
	private int roomId;
	private String tId; // 终端ID
	private int switchStatus; // 开关状态
	private int type; // 设备类型
	// 0 until a detail request has filled the bean, then 1
	private int detail;

	public BaseDevice() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; subclasses read their own
	 * fields after calling this.
	 */
	protected BaseDevice(Parcel in) {
		// Must mirror writeToParcel field for field: a field added, dropped or moved on one side
		// shifts every later read, including the subclass fields read after these.
		this.id = in.readInt();
		this.mId = in.readString();
		this.name = in.readString();
		this.rfStatus = in.readInt();
		this.sortId = in.readInt();
		this.room = in.readString();
		this.roomId = in.readInt();
		this.tId = in.readString();
		this.switchStatus = in.readInt();
		this.type = in.readInt();
		this.detail = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Keep in step with the Parcel constructor; subclasses write their own fields after this
		// call, so the order here is part of their format too.
		out.writeInt(this.id);
		out.writeString(this.mId);
		out.writeString(this.name);
		out.writeInt(this.rfStatus);
		out.writeInt(this.sortId);
		out.writeString(this.room);
		out.writeInt(this.roomId);
		out.writeString(this.tId);
		out.writeInt(this.switchStatus);
		out.writeInt(this.type);
		out.writeInt(this.detail);
	}

	@Override
	public int describeContents() {
		// 0: no file descriptors are written into the parcel.
		return 0;
	}

	/**
	 * Subclasses without a CREATOR of their own (OtherInfraredBean) come back through this one as
	 * a plain BaseDevice.
	 */
	public static final Parcelable.Creator<BaseDevice> CREATOR = new Parcelable.Creator<BaseDevice>() {

		@Override
		public BaseDevice createFromParcel(Parcel in) {
			return new BaseDevice(in);
		}

		@Override
		public BaseDevice[] newArray(int size) {
			return new BaseDevice[size];
		}

	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRfStatus() {
		return rfStatus;
	}

	public void setRfStatus(int rfStatus) {
		this.rfStatus = rfStatus;
	}

	public void setSortId(int sortId) {
		this.sortId = sortId;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String gettId() {
		return tId;
	}

	public void settId(String tId) {
		this.tId = tId;
	}

	public int getSwitchStatus() {
		return switchStatus;
	}

	public void setSwitchStatus(int switchStatus) {
		this.switchStatus = switchStatus;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 1 once the device's details have been loaded, 0 before.
	 */
	public int isDetail() {
		// An int, not a boolean, despite the name; compare with 1.
		return detail;
	}

	public void setDetail(int detail) {
		this.detail = detail;
	}

}
