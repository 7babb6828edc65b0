/*
 * Parses a plug's timer settings reply into an enable flag and a list of PlugSchedule items.
 * Fields start as 0 and an empty list; transferFormJson reads enable first, then hands the SSList
 * array to TransferFormJsonUtil, whose result replaces the list.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.model.base.IJson;
import com.cymevel.gmobile.util.TransferFormJsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlugScheduleList implements IJson, Cloneable {
	private int enable; // 开启/关闭定时功能
	private ArrayList<PlugSchedule> plugScheduleList = new ArrayList<PlugSchedule>();

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public ArrayList<PlugSchedule> getPlugScheduleList() {
		return plugScheduleList;
	}

	public void setPlugScheduleList(ArrayList<PlugSchedule> plugScheduleList) {
		this.plugScheduleList = plugScheduleList;
	}

	@Override
	public void transferFormJson(String json) {
		// An empty reply keeps the current values; if a JSONException is raised after enable is
		// read, enable is updated while the old list stays.
		if (json.equals("")) {
			return;
		}

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);

			this.enable = GlobalModels.getFromJsonInt(jsonObject, "enable");

			JSONArray SSListJsonArray = GlobalModels.getFromJsonArray(
					jsonObject, "SSList");
			this.plugScheduleList = TransferFormJsonUtil
					.PlugScheduleScheduleListTransferFormJson(SSListJsonArray);
		} catch (JSONException e) {
			Log.i("sceneList", "transferFormJson() error", e);
		}

		return;
	}

	@Override
	public String transferToJson() {
		return null;
	}

}
