/*
 * Supplies JSON model classes with empty default conversions and two field readers that never
 * throw; each returns a fallback when the object or name is null or the lookup fails.
 */
package com.cymevel.gmobile.model.base;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJson{	
	public String transferToJson(){
		return "";
	}
	
	public void transferFormJson(String strJson){
	}
	
	public int getInt(JSONObject jsonObject, String strName){
		// A stored value of -1 reads the same as a failed read.
		int iResult = -1;
		if (null != jsonObject && null != strName){
			try {
				iResult = jsonObject.getInt(strName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return iResult;
	}
	
	public String getString(JSONObject jsonObject, String strName){
		String strResult = "";
		if (null != jsonObject && null != strName){
			try {
				strResult = jsonObject.getString(strName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return strResult;
	}
}
