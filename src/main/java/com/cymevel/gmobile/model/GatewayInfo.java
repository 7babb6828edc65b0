/*
 * Holds the gateway's settings (id, status, house name, time zone, notification flag, province and
 * city ids) and its lists of smart devices, sub switches and time zones in one lazily created
 * shared instance. Lookup helpers scan those lists, matching ids without regard to case, and
 * return either the matching element or its index. The index lookups fall back to 0 when nothing
 * matches. The list fields start null, so their setters must run before the lookups that iterate
 * them. The JSON parse method does not fill this instance: it stores the object built by
 * TransferFormJsonUtil in GlobalModels.gatewayInfo.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.model.base.IJson;
import com.cymevel.gmobile.util.TransferFormJsonUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayInfo implements IJson, Cloneable {

	private static GatewayInfo mGatewayInfo;

	private String mid;
	private int mstatus;
	private String houseName;
	private int timeZone; // Time zone
	private int enableNotification;

	private String provinceId;
	private String cityId;

	private int result;
	private ArrayList<SmartDevice> smartDevices;
	private ArrayList<EntityKeyValue> timeZoneList = null;
	private ArrayList<SubSwitch> subSwitchList;

	private GatewayInfo() {
	}

	// Object construction using Singleton design pattern
	public static GatewayInfo getInstance() {
		// Creates the instance on the first call and returns the same one afterwards.
		if (mGatewayInfo == null) {
			mGatewayInfo = new GatewayInfo();
		}
		return mGatewayInfo;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public int getMstatus() {
		return mstatus;
	}

	public void setMstatus(int mstatus) {
		this.mstatus = mstatus;
	}

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public int getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(int timeZone) {
		this.timeZone = timeZone;
	}

	public int getEnableNotification() {
		return enableNotification;
	}

	public void setEnableNotification(int enableNotification) {
		this.enableNotification = enableNotification;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public ArrayList<SmartDevice> getSmartDevices() {
		return smartDevices;
	}

	/**
	 * Removes entries whose tid matches currSelTid regardless of case; smartDevices must have been
	 * set beforehand.
	 */
	public void DeleteSmartDevices(String currSelTid) {
		for (int i = 0; i < smartDevices.size(); i++) {
			if (smartDevices.get(i).getTid().equalsIgnoreCase(currSelTid)) {
				smartDevices.remove(i);

			}
		}
	}

	/**
	 * Sub switches are matched here by gid, ignoring case, whereas findSudbSwitchByTid matches on
	 * tid.
	 */
	public void DeleteSubSwitch(String sub_switch_gid) {
		for (int i = 0; i < subSwitchList.size(); i++) {
			if (subSwitchList.get(i).getGid().equalsIgnoreCase(sub_switch_gid)) {
				subSwitchList.remove(i);
			}
		}
	}

	public void setSmartDevices(ArrayList<SmartDevice> smartDevices) {
		this.smartDevices = smartDevices;
	}

	public ArrayList<EntityKeyValue> getTimeZoneList() {
		return timeZoneList;
	}

	public ArrayList<SubSwitch> getSubSwitchList() {
		return subSwitchList;
	}

	public void setSubSwitchList(ArrayList<SubSwitch> subSwitchList) {
		this.subSwitchList = subSwitchList;
	}

	public void setTimeZoneList(ArrayList<EntityKeyValue> timeZoneList) {
		this.timeZoneList = timeZoneList;
	}

	// Get time zone index
	public int getTimeZoneIndex(int _timeZone) {
		int _index = 0;
		for (int i = 0; i < timeZoneList.size(); i++) {
			// Keys are parsed as integers, so a non-numeric key throws NumberFormatException. If
			// no key matches, 0 is returned; for example, zone 8 with keys "0" and "1" gives 0.
			if (Integer.parseInt(timeZoneList.get(i).getKey()) == _timeZone) {
				_index = i;
				break;
			}
		}
		return _index;
	}

	public SmartDevice finSmartDeviceByTid(String strTid) {
		SmartDevice _smartDevice = null;
		// Throws if smartDevices was never set; otherwise returns the first case-insensitive tid
		// match or null.
		for (SmartDevice sd : smartDevices) {
			if (sd.getTid().equalsIgnoreCase(strTid)) {
				_smartDevice = sd;
				break;
			}
		}
		return _smartDevice;
	}

	public SubSwitch findSudbSwitchByTid(String strTid) {
		SubSwitch _subSwitch = null;
		for (SubSwitch ss : subSwitchList) {
			if (ss.getTId().equalsIgnoreCase(strTid)) {
				_subSwitch = ss;
				break;
			}
		}
		return _subSwitch;
	}

	// get list index by tid
	public int getIndexSmartDeviceListByTid(String strTid) {
		// Returns 0 when not found or when the list is null, the same as a match at index 0.
		int index = 0;
		if (smartDevices != null) {
			for (int i = 0; i < smartDevices.size(); i++) {
				if (smartDevices.get(i).getTid().equalsIgnoreCase(strTid)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	// get list index by tid
	public int getIndexAvailableSmartDeviceListByTid(String strTid) {
		int index = 0;
		// Searches the available smart device list held by GlobalModels rather than smartDevices,
		// so the index refers to that list.
		if (GlobalModels.getInstance().availableSmartDevices != null) {
			for (int i = 0; i < GlobalModels.getInstance().availableSmartDevices
					.size(); i++) {
				if (GlobalModels.getInstance().availableSmartDevices.get(i).getTid().equalsIgnoreCase(strTid)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	@Override
	public void transferFormJson(String jsonObj) {
		// An empty string is ignored and leaves GlobalModels.gatewayInfo as it was; a null
		// argument throws NullPointerException at equals.
		if (!jsonObj.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonObj);
				// The parsed result replaces GlobalModels.gatewayInfo; the fields of this instance
				// are not touched.
				GlobalModels.gatewayInfo = TransferFormJsonUtil
						.GatewayInfoTransferFormJson(jsonObject);
			} catch (JSONException e) {
				// A parse failure is logged at info level and leaves GlobalModels.gatewayInfo
				// unchanged.
				Log.i("gatewayInfo", "transferFormJson() error", e);
			}
		}
	}

	@Override
	public String transferToJson() {
		// Always returns null.
		return null;
	}

}
