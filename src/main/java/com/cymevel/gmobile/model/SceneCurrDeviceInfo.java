/*
 * Holds the current state of a device inside a scene (mode, setpoint, fan, on/off status and
 * channel string) plus the instructions it offers as id/name pairs. transferFormJson fills every
 * field from one JSON object and rebuilds the instruction list on each call. getInsIndex then maps
 * an instruction id to its position in that list. transferToJson returns null and clone() makes a
 * shallow copy.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.model.base.IJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneCurrDeviceInfo implements IJson,Cloneable {

	/**
	 * 控制模式  1：自动，2：制热，3：制冷，4：除湿 , 5 :通风
	 */
	private int controlMode;
	
	/**
	 * 空调的温度
	 */
	private int point;
	
	/**
	 * 风速
	 */
	private int fan;
	
	/**
	 * 空调的开关
	 */
	private int controlStatus;
	
	/**
	 * 指令列表
	 */
	private ArrayList<EntityKeyValue> instructionDeviceList;
	
	/**
	 * 控制路数
	 */
	private String channel;
	
	public int getControlMode() {
		return controlMode;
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
	public int getFan() {
		return fan;
	}
	public void setFan(int fan) {
		this.fan = fan;
	}
	public int getControlStatus() {
		return controlStatus;
	}
	public void setControlStatus(int controlStatus) {
		this.controlStatus = controlStatus;
	}
	
	public ArrayList<EntityKeyValue> getInstructionDeviceList() {
		return instructionDeviceList;
	}
	public void setInstructionDeviceList(ArrayList<EntityKeyValue> instructionDeviceList) {
		this.instructionDeviceList = instructionDeviceList;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	/**
	 * Keys are stored as strings, so each one goes through Integer.parseInt before the comparison,
	 * and a non-numeric key throws NumberFormatException. For example, keys "5" and "9" with insId
	 * 9 give 1, and insId 4 gives -1. The list is null until transferFormJson or
	 * setInstructionDeviceList sets it.
	 */
	public int getInsIndex(int insId) {
		for(int i=0; i<instructionDeviceList.size(); i++) {
			if (Integer.parseInt(instructionDeviceList.get(i).getKey()) == insId) {
				return i;
			}
		}
		return -1;
	}
	
	
	@Override
	public void transferFormJson(String jsonString) {
		// A null string leaves every field as it was.
		if(jsonString != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				this.controlMode = GlobalModels.getFromJsonInt(jsonObject, "controlMode");
				this.point = GlobalModels.getFromJsonInt(jsonObject, "point");
				this.fan = GlobalModels.getFromJsonInt(jsonObject, "fan");
				this.controlStatus = GlobalModels.getFromJsonInt(jsonObject, "controlStatus");
				this.channel = GlobalModels.getFromJsonString(jsonObject, "channel");
				JSONArray jay = GlobalModels.getFromJsonArray(jsonObject, "instructionDeviceList");
				// A fresh list replaces the old one before reading, so after parsing it is empty
				// rather than null when the instructionDeviceList array is absent.
				instructionDeviceList = new ArrayList<EntityKeyValue>();
				if (jay != null) {
					for (int i = 0; i < jay.length(); i++) {
						JSONObject tempJson = jay.getJSONObject(i);
						EntityKeyValue _keyvalue = new EntityKeyValue();
						// Each entry must have both instructionId and instructionName. getString
						// throws on a missing one, which ends the loop, and only the entries added
						// before it remain.
						_keyvalue.setKey(tempJson.getString("instructionId"));
						_keyvalue.setValue(tempJson.getString("instructionName"));
						instructionDeviceList.add(_keyvalue);
					}
				}
			} catch (JSONException e) {
				Log.i("SceneCurrDeviceInfo","transferFormJson() error",e);
			}
		}
	}
	

	@Override
	public String transferToJson() {
		return null;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
