/*
 * Holds one device's action within a scene and renders it as display text. The fields are the
 * device id, whether it is an air conditioner, the instruction id, the power, mode, setpoint and
 * fan level, and a per-channel status string for lights. The channel string is read one character
 * per channel: getChannelString and getChannelBoolean treat '1' as on, while getSwitchStatusItems
 * marks '2' characters. toStringAC joins power, mode, fan and temperature into one line, and
 * clone() makes a shallow copy.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

public class SceneDeviceInfo implements Cloneable {

	/**
	 * 设备id
	 */
	private int deviceId;

	/**
	 * 空调控制模式  1：自动，2：制热，3：制冷，4：除湿，5：通风
	 */
	private int controlMode;

	/**
	 * 空调的温度
	 */
	private int point;

	/**
	 * 是否空调
	 */
	private int isAC;

	/**
	 * 指令id
	 */
	private int instructionId;

	/**
	 * 空调的开关 1：开机，其他：关机
	 */
	private int powerSwitch;

	/**
	 * 风速 ：1：1级，2：2级，3：3级，其他：自动
	 */
	private int windLevel;

	/**
	 * 灯光设备 ：各路开关状态
	 */
	private String channel;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getControlMode() {
		return controlMode;
	}

	/**
	 * Values 1 to 5 map to their own labels. Any other value, including 0, keeps the automatic
	 * label set before the switch.
	 */
	public String getControlModeString() {
		String runMode = "自动";
		switch (controlMode) {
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
		}
		return runMode;
	}

	public void setControlMode(int controlMode) {
		this.controlMode = controlMode;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getIsAC() {
		return isAC;
	}

	public void setIsAC(int isAC) {
		this.isAC = isAC;
	}

	public int getInstructionId() {
		return instructionId;
	}

	public void setInstructionId(int instructionId) {
		this.instructionId = instructionId;
	}

	public int getPowerSwitch() {
		return powerSwitch;
	}
	
	/**
	 * Only 1 shows as on; every other value, including 0, shows as off.
	 */
	public String getPowerSwitchString() {
		return powerSwitch == 1 ? "开机" : "关机";
	}

	public void setPowerSwitch(int powerSwitch) {
		this.powerSwitch = powerSwitch;
	}

	public int getWindLevel() {
		return windLevel;
	}

	/**
	 * Values 0 to 3 are mapped explicitly. Any other value, such as 7, also keeps the automatic
	 * label.
	 */
	public String getWindLevelString() {
		String strwindlevel = "自动";
		switch (windLevel) {
		case 0:
			strwindlevel = "自动";
			break;
		case 1:
			strwindlevel = "1级";
			break;
		case 2:
			strwindlevel = "2级";
			break;
		case 3:
			strwindlevel = "3级";
			break;
		}
		return strwindlevel;
	}

	public void setWindLevel(int windLevel) {
		this.windLevel = windLevel;
	}

	public String getChannel() {
		return channel;
	}
	
	/**
	 * Builds one entry per character, numbered from 1. For example, "101" gives "1路:开    2路:关
	 * 3路:开    " with trailing spaces. Any character other than '1' shows as off, and a null or
	 * empty channel gives "".
	 */
	public String getChannelString() {
		String result = "";
		if (channel == null || channel.equals(""))
			return result;
		
		for(int i=0; i<channel.length(); i++) {
			String c = channel.substring(i, i+1);
			String status = "关";
			if(c.equals("1"))
				status = "开";
			result += (i+1)+"路:"+status+"    ";
		}
		
		return result;
	}
	
	/**
	 * A null or empty channel returns null, not an empty array, so callers must check for it. For
	 * example, "120" gives {true, false, false}.
	 */
	public boolean[] getChannelBoolean() {
		boolean[] channelItems = null;
		if (channel == null || channel.equals(""))
			return channelItems;
		
		int channelNumber = channel.length();
		channelItems = new boolean[channelNumber];
		for(int i=0; i<channel.length(); i++) {
			String c = channel.substring(i, i+1);
			boolean status = false;
			if(c.equals("1"))
				 status = true;
			channelItems[i] = status;
		}
		return channelItems;
	}
	
	/**
	 * Same layout as getChannelBoolean, but true only where the character is '2'; for example,
	 * "120" gives {false, true, false}.
	 */
	public boolean[] getSwitchStatusItems() {
		boolean[] forbiddenItems = null;
		if (channel == null || channel.equals(""))
			return forbiddenItems;
		
		int channelNumber = channel.length();
		forbiddenItems = new boolean[channelNumber];
		for(int i=0; i<channel.length(); i++) {
			String c = channel.substring(i, i+1);
			boolean status = false;
			if(c.equals("2"))
				 status = true;
			forbiddenItems[i] = status;
		}
		return forbiddenItems;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * For example, powerSwitch 1, mode 3, windLevel 2 and point 26 give "开机 | 制冷 | 2级 | 26°C".
	 */
	public String toStringAC() {
		return getPowerSwitchString()+" | "+getControlModeString()+" | "+getWindLevelString()+" | "+point+"°C";
	}
	
	/**
	 * Copies the fields only, so the clone shares the channel string reference. Since the class
	 * implements Cloneable, the catch branch is not reached in practice.
	 */
	@Override
	public Object clone() {
		Object o = null;    
		try {    
			o = super.clone();
		} catch (CloneNotSupportedException e) {    
			Log.e("Deviced","error in clone()",e);	    
		}    
		return o;    
	}

}
