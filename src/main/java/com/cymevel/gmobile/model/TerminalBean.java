/*
 * A terminal's id, name and RF status, written to and read from a Parcel, with toString giving its
 * name.
 */
package com.cymevel.gmobile.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TerminalBean implements Parcelable {
	private String tid;
	private String name;
	private int rfStatus;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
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

	public TerminalBean() {

	}

	/**
	 * Reads tid, then name, then rfStatus, the exact order writeToParcel writes them; reordering
	 * either side would mismatch the values.
	 */
	public TerminalBean(Parcel in) {
		this.tid = in.readString();
		this.name = in.readString();
		this.rfStatus = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(tid);
		out.writeString(name);
		out.writeInt(rfStatus);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<TerminalBean> CREATOR = new Parcelable.Creator<TerminalBean>() {
		public TerminalBean createFromParcel(Parcel in) {
			return new TerminalBean(in);
		}

		public TerminalBean[] newArray(int size) {
			return new TerminalBean[size];
		}
	};

	/**
	 * Returns the same static CREATOR instance that the Parcel framework uses.
	 */
	public static Parcelable.Creator<TerminalBean> getCreator() {
		return CREATOR;
	}

	@Override
	public String toString() {

		return this.name;
	}
}
