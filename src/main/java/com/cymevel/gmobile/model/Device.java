/*
 * A mutable bean for one device: its identity (deviceId, tid), kind (type, brand and model ids and
 * names), room, link state and current status. Each setter stores its value as given, with no
 * check or derived field. Until set, the ints are 0 and the strings and deviceInfo are null.
 */
package com.cymevel.gmobile.model;

/**
 * A device of the older device list (GlobalModels.deviceList), as TransferFormJsonUtil builds it
 * from the room/device reply, with its current status in deviceInfo.
 */
public class Device {
	private int deviceId;
	private String name;
	private int type; // 设备类型
	private String tid; // 终端ID
	private String terminalName;
	private int roomId;
	private int rfStatus; // 连接状态
	private int brandId;
	private String brandName;
	private int modelId;
	private String modelName;
	private int instructionMode;
	private int isSystemDefined; // 1: 系统定义
	private DeviceInfo deviceInfo; // 设备状态

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setTerminalName(String terminalName) {
		this.terminalName = terminalName;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setRfStatus(int rfStatus) {
		this.rfStatus = rfStatus;
	}

	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public int getModelId() {
		return modelId;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setInstructionMode(int instructionMode) {
		this.instructionMode = instructionMode;
	}

	public int getIsSystemDefined() {
		return isSystemDefined;
	}

	public void setIsSystemDefined(int isSystemDefined) {
		this.isSystemDefined = isSystemDefined;
	}

	/**
	 * setDeviceInfo keeps the given object itself, not a copy, so later changes to that DeviceInfo
	 * show through here and in every other holder.
	 */
	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
}
