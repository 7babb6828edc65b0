/*
 * Parses power statistics for a switch: current and total power plus a series of period totals
 * keyed by day, week or month. The one-argument transferFormJson does nothing, so callers must use
 * the overload with a type to fill the fields. transferToJson returns null.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.model.base.IJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchElecStats implements IJson {
	private float currentPower;
	private float totalPower;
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

	public void setPowerRecordList(ArrayList<EntityKeyValueFloat> powerRecordList) {
		this.powerRecordList = powerRecordList;
	}

	@Override
	public void transferFormJson(String json) {
	}

	// type: 1 = by day, 2 = by week, 3 = by month
	public void transferFormJson(String json,int type) {
		// json must not be null; an empty string or a result other than 1 leaves every field as it
		// was.
		if (!json.equals("")) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				int result = GlobalModels.getFromJsonInt(jsonObject, "result");
				if (result == 1) {
					this.currentPower = GlobalModels.getFromJsonFloat(
							jsonObject, "currentPower");
					this.totalPower = GlobalModels.getFromJsonFloat(jsonObject,
							"totalPower");
					// Each successful parse starts a fresh list, so records never pile up across
					// calls; currentPower and totalPower are already set before the loop, so a
					// JSONException midway leaves them updated and the list only partly filled.
					this. powerRecordList = new ArrayList<EntityKeyValueFloat>();
					JSONArray powerRecordListJsonArray = GlobalModels
							.getFromJsonArray(jsonObject,
									"powerRecordList");

					for (int j = 0; j < powerRecordListJsonArray.length(); j++) {
						JSONObject tempCityJson = powerRecordListJsonArray
								.getJSONObject(j);
						EntityKeyValueFloat _entity = new EntityKeyValueFloat();
						// type picks which field becomes the key: with type 2, the key is read
						// from the record's weekly field and the value from its totalPower; a type
						// outside 1 to 3 sets no key but still sets the value.
						switch (type) {
						case 1: 
							_entity.setKey(GlobalModels
									.getFromJsonString(tempCityJson, "date"));
							break;
						case 2: 
							_entity.setKey(GlobalModels
									.getFromJsonString(tempCityJson, "weekly"));
							break;
							
						case 3: 
							_entity.setKey(GlobalModels
									.getFromJsonString(tempCityJson, "month"));
							break;

						default:
							break;
						}
						
						
						_entity.setValue(GlobalModels.getFromJsonFloat(
								tempCityJson, "totalPower"));
						this.powerRecordList.add(_entity);
					}
				}

			} catch (JSONException e) {
				Log.i("SwitchElecStats", "transferFormJson() error", e);
			}
		}
	}
	@Override
	public String transferToJson() {
		return null;
	}
}
