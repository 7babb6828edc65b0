package com.cymevel.gmobile.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One learned instruction (key) of a TV/audio or RF device; parcelled inside the device's
 * instruction list.
 */
public class BaseInstruction implements Parcelable {
	private int id;
	private String keyName;
	// 1: 已学习
	private int status;
	private int type;

	public BaseInstruction() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	private BaseInstruction(Parcel in) {
		this.id = in.readInt();
		this.keyName = in.readString();
		this.status = in.readInt();
		this.type = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.id);
		out.writeString(this.keyName);
		out.writeInt(this.status);
		out.writeInt(this.type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<BaseInstruction> CREATOR = new Parcelable.Creator<BaseInstruction>() {

		@Override
		public BaseInstruction createFromParcel(Parcel in) {
			return new BaseInstruction(in);
		}

		@Override
		public BaseInstruction[] newArray(int size) {
			return new BaseInstruction[size];
		}

	};

	public void setId(int id) {
		this.id = id;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setType(int type) {
		this.type = type;
	}
}
