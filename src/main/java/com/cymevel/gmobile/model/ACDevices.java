/*
 * Air-conditioner device model that adds readings, settings, and brand and module identity to
 * BaseDevice, and that can be passed in an Android Parcel. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, after BaseDevice's own part, so adding or
 * reordering a field means changing both together. The deviceInfo field is not written to the
 * parcel, so a copy rebuilt through CREATOR holds null there.
 */
package com.cymevel.gmobile.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ACDevices extends BaseDevice {
	private int temperature;
	private int humidity;
	private int model;
	private int winLevel;
	private int temperatureSet;
	// 空调指令ID
	private int instructionType;
	private int brandId;
	private int moduleId;
	private String brandName;
	private String moduleName;
	private DeviceInfo deviceInfo;

	public ACDevices() {
		super();
	}

	/**
	 * Rebuilds an object from a parcel written by writeToParcel. The superclass reads first, then
	 * eight ints and two strings in the same order they were written.
	 */
	public ACDevices(Parcel in) {
		super(in);
		this.temperature = in.readInt();
		this.humidity = in.readInt();
		this.model = in.readInt();
		this.winLevel = in.readInt();
		this.temperatureSet = in.readInt();
		this.instructionType = in.readInt();
		this.brandId = in.readInt();
		this.moduleId = in.readInt();
		this.brandName = in.readString();
		this.moduleName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(this.temperature);
		out.writeInt(this.humidity);
		out.writeInt(this.model);
		out.writeInt(this.winLevel);
		out.writeInt(this.temperatureSet);
		out.writeInt(this.instructionType);
		out.writeInt(this.brandId);
		out.writeInt(this.moduleId);
		out.writeString(this.brandName);
		out.writeString(this.moduleName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android uses this to rebuild ACDevices objects from a Parcel. newArray returns an array of
	 * nulls of the requested size.
	 */
	public static final Parcelable.Creator<ACDevices> CREATOR = new Parcelable.Creator<ACDevices>() {

		@Override
		public ACDevices createFromParcel(Parcel in) {
			return new ACDevices(in);
		}

		@Override
		public ACDevices[] newArray(int size) {
			return new ACDevices[size];
		}

	};

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getHumidity() {
		return humidity;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public int getWinLevel() {
		return winLevel;
	}

	public void setWinLevel(int winLevel) {
		this.winLevel = winLevel;
	}

	public int getTemperatureSet() {
		return temperatureSet;
	}

	public void setTemperatureSet(int temperatureSet) {
		this.temperatureSet = temperatureSet;
	}

	public int getInstructionType() {
		return instructionType;
	}

	public void setInstructionType(int instructionType) {
		this.instructionType = instructionType;
	}

	public int getBrandId() {
		return brandId;
	}

	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}

	public int getModuleId() {
		return moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

}
