/*
 * Extends the base device with power type, report time, load type and power factor, and carries
 * them through a Parcel. The Parcel constructor reads in exactly the order writeToParcel writes:
 * base fields via super first, then three ints and a float.
 */
package com.cymevel.gmobile.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SwitchBean extends BaseDevice {

	private int powerType;
	private int reportTime;
	private int loadType;
	private float powerFactor;

	/**
	 * CREATOR lets Android rebuild a SwitchBean from a Parcel by calling the Parcel constructor.
	 */
	public static final Parcelable.Creator<SwitchBean> CREATOR = new Parcelable.Creator<SwitchBean>() {
		public SwitchBean createFromParcel(Parcel in) {
			return new SwitchBean(in);
		}

		public SwitchBean[] newArray(int size) {
			return new SwitchBean[size];
		}
	};

	public SwitchBean() {
	}

	/**
	 * Fields must be read in the same order and types as writeToParcel writes them; a changed
	 * order would shift every later value.
	 */
	public SwitchBean(Parcel in) {
		super(in);
		this.powerType = in.readInt();
		this.reportTime = in.readInt();
		this.loadType = in.readInt();
		this.powerFactor = in.readFloat();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(powerType);
		out.writeInt(reportTime);
		out.writeInt(loadType);
		out.writeFloat(powerFactor);
	}

	public int getPowerType() {
		return powerType;
	}

	public void setPowerType(int powerType) {
		this.powerType = powerType;
	}

	public int getReportTime() {
		return reportTime;
	}

	public void setReportTime(int reportTime) {
		this.reportTime = reportTime;
	}

	public int getLoadType() {
		return loadType;
	}

	public void setLoadType(int loadType) {
		this.loadType = loadType;
	}

	public float getPowerFactor() {
		return powerFactor;
	}

	public void setPowerFactor(float powerFactor) {
		this.powerFactor = powerFactor;
	}

}
