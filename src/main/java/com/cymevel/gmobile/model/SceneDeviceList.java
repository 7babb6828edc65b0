/*
 * Keeps two lists of scene device entries: the scene's devices and a separate list of devices to
 * add. It serializes the first list into a JSON array of device controls. Both lists start empty,
 * not null.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.common.log.LogUtil;
import com.cymevel.gmobile.model.base.IJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneDeviceList implements IJson, Cloneable {
	
	
	
	private ArrayList<SceneDeviceInfo> sceneDeviceList = new ArrayList<SceneDeviceInfo>();
	
    private ArrayList<SceneDeviceInfo> sceneAddDeviceList = new ArrayList<SceneDeviceInfo>();
	
	public ArrayList<SceneDeviceInfo> getSceneDeviceList() {
		return sceneDeviceList;
	}

	public void setSceneDeviceList(ArrayList<SceneDeviceInfo> sceneDeviceList) {
		this.sceneDeviceList = sceneDeviceList;
	}
	
	public ArrayList<SceneDeviceInfo> getSceneAddDeviceList() {
		return sceneAddDeviceList;
	}

	public void setSceneAddDeviceList(
			ArrayList<SceneDeviceInfo> sceneAddDeviceList) {
		this.sceneAddDeviceList = sceneAddDeviceList;
	}
	
	@Override
	public void transferFormJson(String jsonString) {
		if (jsonString != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				jsonObject.getJSONArray("deviceList");
				// This line runs only when the getJSONArray call above found a deviceList array.
				// Otherwise the JSONException skips it and the current list stays.
				this.sceneDeviceList = new ArrayList<SceneDeviceInfo>();
			} catch (JSONException e) {
				Log.i("sceneDeviceList","transferFormJson() error",e);
			}
		}
	}

	@Override
	public String transferToJson() {
		return null;
	}

	/**
	 * Unlike the version in Scene, values are sent as stored, with no defaults and no channel. The
	 * control object is wrapped in a one-element array under "key" rather than "controlKey",
	 * giving {"id", "isAc", "key": [{...}]} per non-null entry.
	 */
	public String transferToJsonDeviceControls() { 
		JSONArray jsonArray = new JSONArray();

		try {
			for (SceneDeviceInfo _deviceInfo : this.sceneDeviceList) { 
				if (_deviceInfo == null )
					continue;
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", _deviceInfo.getDeviceId());
				jsonObject.put("isAc", _deviceInfo.getIsAC() );
				
				JSONArray jsonArrayControlKey = new JSONArray(); 
					JSONObject jsonObjectControlKey = new JSONObject();
					jsonObjectControlKey.put("keyId",_deviceInfo.getInstructionId());
					jsonObjectControlKey.put("name", "");
					jsonObjectControlKey.put("powerSwitch",_deviceInfo.getPowerSwitch());
					jsonObjectControlKey.put("runMode",_deviceInfo.getControlMode());
					jsonObjectControlKey.put("setpoint",_deviceInfo.getPoint());
					jsonObjectControlKey.put("windLevel",_deviceInfo.getWindLevel());
				jsonArrayControlKey.put(jsonObjectControlKey);
				
				jsonObject.put("key", jsonArrayControlKey); 
				
				jsonArray.put(jsonObject);
			 
			}
		} catch (JSONException e) {
			// After a JSONException, the objects added before the failure are still returned.
			LogUtil.error("transferToJsonDeviceControls","transferToJson() error",e);
		}
		
		return jsonArray.toString();
	}
}
