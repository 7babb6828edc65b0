/*
 * Parses a plug's power statistics reply into current power, total power and per-period records.
 * Callers use the two-argument transferFormJson with a period type; fields change only when the
 * reply's result is 1.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.model.base.IJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlugElecStats implements IJson {

	private float currentPower; // 实时电量值
	private float totalPower; // 累计电量值
	private ArrayList<EntityKeyValueFloat> powerRecordList;

	public float getCurrentPower() {
		return currentPower;
	}

	public void setCurrentPower(float currentPower) {
		this.currentPower = currentPower;
	}

	public float getTotalPower() {
		return totalPower;
	}

	public void setTotalPower(float totalPower) {
		this.totalPower = totalPower;
	}

	public ArrayList<EntityKeyValueFloat> getPowerRecordList() {
		return powerRecordList;
	}

	public void setPowerRecordList(
			ArrayList<EntityKeyValueFloat> powerRecordList) {
		this.powerRecordList = powerRecordList;
	}

	/**
	 * Changes nothing; filling the fields needs the period type of the two-argument overload.
	 */
	@Override
	public void transferFormJson(String json) {
	}

	public void transferFormJson(String json, int type) {
		// An empty reply returns early with the fields untouched; a null reply throws
		// NullPointerException here.
		if (json.equals("")) {
			return;
		}

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			int iresult = GlobalModels.getFromJsonInt(jsonObject, "result");
			if (iresult == 1) {
				this.currentPower = GlobalModels.getFromJsonFloat(jsonObject,
						"currentPower");
				this.totalPower = GlobalModels.getFromJsonFloat(jsonObject,
						"totalPower");
				// The new list is assigned before the loop, so a JSONException on record j leaves
				// records 0 to j-1 in it, with both power values already updated.
				this.powerRecordList = new ArrayList<EntityKeyValueFloat>();
				JSONArray powerRecordListJsonArray = GlobalModels
						.getFromJsonArray(jsonObject, "powerRecordList");
				for (int j = 0; j < powerRecordListJsonArray.length(); j++) {
					JSONObject tempCityJson = powerRecordListJsonArray
							.getJSONObject(j);
					EntityKeyValueFloat _entity = new EntityKeyValueFloat();
					// The type picks the key field: 1 reads date, 2 weekly, 3 month; any other
					// type leaves the key unset. The value always comes from the record's own
					// totalPower, e.g. a record with totalPower 3.5 yields value 3.5.
					switch (type) {
					case 1: {
						_entity.setKey(GlobalModels.getFromJsonString(
								tempCityJson, "date"));
						break;
					}
					case 2: {
						// 周
						_entity.setKey(GlobalModels.getFromJsonString(
								tempCityJson, "weekly"));
						break;
					}
					case 3: {
						// 月
						_entity.setKey(GlobalModels.getFromJsonString(
								tempCityJson, "month"));
						break;
					}
					default:
						break;
					}

					_entity.setValue(GlobalModels.getFromJsonFloat(
							tempCityJson, "totalPower"));
					this.powerRecordList.add(_entity);
				}
			}
		} catch (JSONException e) {
			Log.i("PlugElecStats", "transferFormJson() error", e);
		}

		return;
	}

	@Override
	public String transferToJson() {
		return null;
	}

}
