/*
 * Parses a gateway registration reply into two code/name lists, time zones and associated houses,
 * and maps a time zone number to its position in the first. transferFormJson must run, or
 * setTimeZoneList be called, before getTimeZoneIndex, since timeZoneList starts as null.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.model.base.IJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterGatewayInfo implements IJson, Cloneable {
	private ArrayList<EntityKeyValue> houseList;
	private ArrayList<EntityKeyValue> timeZoneList = null;

	public ArrayList<EntityKeyValue> getHouseList() {
		return houseList;
	}

	public void setHouseList(ArrayList<EntityKeyValue> houseList) {
		this.houseList = houseList;
	}

	public ArrayList<EntityKeyValue> getTimeZoneList() {
		return timeZoneList;
	}

	public void setTimeZoneList(ArrayList<EntityKeyValue> timeZoneList) {
		this.timeZoneList = timeZoneList;
	}

	/**
	 * 获取时区位置
	 * 
	 * @param _timeZone
	 * @return
	 */
	public int getTimeZoneIndex(int _timeZone) {
		// Compares each zoneId parsed as an int, e.g. keys 0 and 8 with _timeZone 8 give 1; no
		// match gives 0, and a non-numeric key throws NumberFormatException.
		for (int i = 0; i < timeZoneList.size(); i++) {
			if (Integer.parseInt(timeZoneList.get(i).getKey()) == _timeZone) {
				return i;
			}
		}

		return 0;
	}

	@Override
	public void transferFormJson(String json) {
		// An empty string fails in the JSONObject constructor and is only logged. getJSONArray
		// throws for a missing key, so a reply without associateList still replaces timeZoneList
		// but keeps the old houseList.
		if (json != null) {

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				// 时区

				JSONArray timeZoneArray = jsonObject
						.getJSONArray("timeZoneList");
				if (timeZoneArray != null) {
					timeZoneList = new ArrayList<EntityKeyValue>();
					for (int j = 0; j < timeZoneArray.length(); j++) {
						JSONObject t_obj = timeZoneArray.getJSONObject(j);
						EntityKeyValue entity = new EntityKeyValue();
						entity.setKey(t_obj.getString("zoneId"));
						entity.setValue(t_obj.getString("zoneName"));
						timeZoneList.add(entity);
					}
				}

				JSONArray houseListArray = jsonObject
						.getJSONArray("associateList");
				if (houseListArray != null) {
					houseList = new ArrayList<EntityKeyValue>();
					for (int j = 0; j < houseListArray.length(); j++) {
						JSONObject t_obj = houseListArray.getJSONObject(j);
						EntityKeyValue entity = new EntityKeyValue();
						entity.setKey(t_obj.getString("houseId"));
						entity.setValue(t_obj.getString("houseName"));

						houseList.add(entity);
					}
				}

			} catch (JSONException e) {
				Log.i("SmartDevices", "transferFormJson() error", e);
			}

		}
		return;
	}

	@Override
	public String transferToJson() {
		return null;
	}

}
