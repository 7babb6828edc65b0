/*
 * Describes one scene: its id, name, type, order value and the device actions it runs. It turns
 * those actions into a JSON array string, where each SceneDeviceInfo becomes an object with id,
 * isAc and a controlKey holding the key id and the air-conditioner settings. Unset mode and
 * setpoint values are given defaults on the way out. clone() uses Object.clone, so the copy shares
 * the same deviceInfoList.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.common.log.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scene implements Cloneable {
	
	
	private int sceneId;
	private String sceneName;
	private  int type;
	private int byorder;
	//设备控制
    private ArrayList<SceneDeviceInfo> deviceInfoList;

	public int getSceneId() {
		return sceneId;
	}

	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public int getByorder() {
		return byorder;
	}

	public void setByorder(int byorder) {
		this.byorder = byorder;
	}
	

	public ArrayList<SceneDeviceInfo> getDeviceInfoList() {
		return deviceInfoList;
	}

	public void setDeviceInfoList(ArrayList<SceneDeviceInfo> deviceInfoList) {
		this.deviceInfoList = deviceInfoList;
	}

	/**
	 * The class implements Cloneable, so the catch branch is not reached in practice; if it were,
	 * the error would be logged and null returned.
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
	
	/**
	 * With a null deviceInfoList the result is the empty array "[]".
	 */
	public String transferToJsonDeviceControls() { 
		JSONArray jsonArray = new JSONArray();
		
		if (deviceInfoList == null) {
			return jsonArray.toString();
		}
		
		try {
			for (SceneDeviceInfo _deviceInfo : this.deviceInfoList) { 
				// Null entries are skipped, so the output can hold fewer objects than the list has
				// entries.
				if (_deviceInfo == null )
					continue;
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", _deviceInfo.getDeviceId());
				jsonObject.put("isAc", _deviceInfo.getIsAC() );
				
			
					JSONObject jsonObjectControlKey = new JSONObject();
					jsonObjectControlKey.put("keyId",_deviceInfo.getInstructionId());
					jsonObjectControlKey.put("name", "");
					jsonObjectControlKey.put("powerSwitch",_deviceInfo.getPowerSwitch());
					// A mode of 0, the int default, is sent as 1; for example, mode 0 becomes
					// runMode 1 while mode 3 stays 3.
					jsonObjectControlKey.put("runMode",_deviceInfo.getControlMode() ==0 ? 1 :_deviceInfo.getControlMode());
					// A setpoint of 0 is sent as 18; for example, a stored 24 stays 24.
					jsonObjectControlKey.put("setpoint",_deviceInfo.getPoint() == 0 ? 18 : _deviceInfo.getPoint());
					jsonObjectControlKey.put("windLevel",_deviceInfo.getWindLevel() );
					// The channel is sent as a string through concatenation, so a null channel is
					// written as the text "null".
					jsonObjectControlKey.put("channel",  "" + _deviceInfo.getChannel() );
				
				
				jsonObject.put("controlKey", jsonObjectControlKey); 
				
				jsonArray.put(jsonObject);
			 
			}
		} catch (JSONException e) {
			// After a JSONException, the objects added before the failure are still returned in
			// the array string.
			LogUtil.error("transferToJsonDeviceControls","transferToJson() error",e);
		}
		
		return jsonArray.toString();
	}


}
