/*
 * Carries a smart plug's energy readings on top of the common device fields and moves them between
 * components as a Parcel. The Parcel constructor and writeToParcel both let BaseDevice handle its
 * part first, then the four plug fields in one fixed order, and CREATOR rebuilds instances from
 * that stream.
 */
package com.cymevel.gmobile.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlugBean extends BaseDevice {

	private int totalPower; // 累计电量值
	private int currentPower; // 实时电量值
	private int maxElectricCurrent; // 最大电流
	private String tpStartDate; // 电量统计开始时间

	public PlugBean() {
	}

	/**
	 * Reads must mirror writeToParcel exactly: super first, then totalPower, currentPower,
	 * maxElectricCurrent, tpStartDate; reordering either side shifts every later value.
	 */
	public PlugBean(Parcel in) {
		super(in);
		totalPower = in.readInt();
		currentPower = in.readInt();
		maxElectricCurrent = in.readInt();
		tpStartDate = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(totalPower);
		out.writeInt(currentPower);
		out.writeInt(maxElectricCurrent);
		out.writeString(tpStartDate);
	}

	/**
	 * Android finds this static field by reflection to rebuild a PlugBean from a Parcel.
	 */
	public static final Parcelable.Creator<PlugBean> CREATOR = new Parcelable.Creator<PlugBean>() {

		@Override
		public PlugBean createFromParcel(Parcel source) {
			return new PlugBean(source);
		}

		@Override
		public PlugBean[] newArray(int size) {
			return new PlugBean[size];
		}
	};

	public int getTotalPower() {
		return totalPower;
	}

	public void setTotalPower(int totalPower) {
		this.totalPower = totalPower;
	}

	public int getCurrentPower() {
		return currentPower;
	}

	public void setCurrentPower(int currentPower) {
		this.currentPower = currentPower;
	}

	public int getMaxElectricCurrent() {
		return maxElectricCurrent;
	}

	public void setMaxElectricCurrent(int maxElectricCurrent) {
		this.maxElectricCurrent = maxElectricCurrent;
	}

	public String getTpStartDate() {
		return tpStartDate;
	}

	public void setTpStartDate(String tpStartDate) {
		this.tpStartDate = tpStartDate;
	}

}
