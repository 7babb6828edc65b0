/*
 * One air-conditioner command or state: mode, fan level, on/off switch and temperature, plus ids
 * that tie it to a terminal and an air-conditioner module. toString gives a display label, and
 * clone gives a field-by-field copy.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

/**
 * 空调指令
 */
public class ACInstruction implements Cloneable {
	private int id;
	private int model;
	private int modelId;
	private int power;
	private int switch_;
	private String tid;
	private int temperature;
	private int status;
	private String keyName;
	private int airConditionModuleId;
	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 当前显示的
	 */
	private boolean iscurrent = false;

	public boolean isIscurrent() {
		return iscurrent;
	}

	public void setIscurrent(boolean iscurrent) {
		this.iscurrent = iscurrent;
	}

	public int getAirConditionModuleId() {
		return airConditionModuleId;
	}

	public void setAirConditionModuleId(int airConditionModuleId) {
		this.airConditionModuleId = airConditionModuleId;
	}

	/**
	 * The state as text: mode, power, switch and temperature, so equal strings mean equal states.
	 */
	public String getToString() {
		return this.model + "," + this.power + "," + this.switch_ + ","
				+ this.temperature;
	}

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public int getModelId() {
		return modelId;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public int getSwitch_() {
		return switch_;
	}

	public void setSwitch_(int switch_) {
		this.switch_ = switch_;
	}

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	/**
	 * If the module id is not above zero, the stored keyName is shown. Otherwise a label is built
	 * from the state: for example, switch 1, model 3, power 2 and temperature 26 give 开机 | 制冷 | 2级
	 * | 26°C. A model outside 1 to 5, or a power outside 1 to 3, falls back to the default 自动
	 * text.
	 */
	@Override
	public String toString() {
		String tempkeyName = "";
		if (airConditionModuleId <= 0) {
			tempkeyName = keyName;
		} else {
			String runMode = "自动";
			switch (this.model) {
			case 1:
				runMode = "自动";
				break;
			case 2:
				runMode = "制热";
				break;
			case 3:
				runMode = "制冷";
				break;
			case 4:
				runMode = "除湿";
				break;
			case 5:
				runMode = "通风";
				break;
			default:
				break;
			}
			String windlevel = "自动";
			switch (this.power) {
			case 1:
				windlevel = "1级";
				break;
			case 2:
				windlevel = "2级";
				break;
			case 3:
				windlevel = "3级";
				break;
			}
			tempkeyName = (this.switch_ == 1 ? "开机" : "关机") + " | " + runMode
					+ " | " + windlevel + " | " + this.temperature + "°C";
		}
		return tempkeyName;
	}

	/**
	 * Makes a shallow copy through Object.clone. The class implements Cloneable, so the catch
	 * branch is not expected to run; if it did, the result would be null.
	 */
	@Override
	public Object clone() {
		Object o = null;
		try {
			o = (ACInstruction) super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("ACInstruction", "error in clone()", e);
		}
		return o;
	}

}
