/*
 * Holds a device's schedules together with its channel count and per-channel disabled flags,
 * filled from a JSON reply. transferFormJson checks that result is 1, then reads numChannel, turns
 * channelDisabledStatus into an int array and hands SSList to TransferFormJsonUtil for the
 * schedule list. The enable field is set only through its setter, never by parsing. Serialising
 * back to JSON returns null.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.model.base.IJson;
import com.cymevel.gmobile.util.TransferFormJsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchScheduleList implements IJson, Cloneable {
	private int enable;
	private int numChannel;
	private int[] mchannelDisabledStatus;
	private ArrayList<SwitchSchedule> switchScheduleList;

	public SwitchScheduleList() {
		this.switchScheduleList = new ArrayList<SwitchSchedule>();
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public int getNumChannel() {
		return numChannel;
	}

	public void setNumChannel(int numChannel) {
		this.numChannel = numChannel;
	}

	public ArrayList<SwitchSchedule> getSwitchScheduleList() {
		return switchScheduleList;
	}

	public void setSwitchScheduleList(ArrayList<SwitchSchedule> switchScheduleList) {
		this.switchScheduleList = switchScheduleList;
	}

	public int[] getChannelDisabledStatus() {
		return this.mchannelDisabledStatus;
	}

	public void setChannelDisabledStatus(int[] channelDisabledStatus) {
		this.mchannelDisabledStatus = channelDisabledStatus;
	}

	@Override
	public void transferFormJson(String json) {
		// json must not be null; an empty string, a result other than 1, or a JSONException (only
		// logged) leaves the fields as they were, though fields set before the exception keep
		// their new values.
		if (!json.equals("")) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				int result = GlobalModels.getFromJsonInt(jsonObject, "result");
				if (result == 1) {
					this.numChannel = GlobalModels.getFromJsonInt(jsonObject, "numChannel");
					JSONArray cnannelDisStatus = GlobalModels.getFromJsonArray(jsonObject, "channelDisabledStatus");
					this.mchannelDisabledStatus = getDisableStatusByJsonArray(cnannelDisStatus);
					JSONArray SSListJsonArray = GlobalModels.getFromJsonArray(jsonObject, "SSList");
					this.switchScheduleList = TransferFormJsonUtil.SwitchScheduleListTransferFormJson(SSListJsonArray);
				}
			} catch (JSONException e) {
				Log.i("sceneList", "transferFormJson() error", e);
			}
		}
	}

	private int[] getDisableStatusByJsonArray(JSONArray cds) {
		// The array has one slot per JSON element; an element that getInt cannot read stays 0, so
		// [1, "x", 0] becomes {1, 0, 0}.
		int[] c = new int[cds.length()];
		for (int i = 0; i < cds.length(); i++) {
			try {
				c[i] = cds.getInt(i);
			} catch (JSONException e) {
			}
		}
		return c;
	}

	@Override
	public String transferToJson() {
		return null;
	}

}
