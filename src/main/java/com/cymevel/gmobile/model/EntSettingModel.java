/*
 * Keeps one lazily created settings object holding a display name, two ids, a map from terminal id
 * to room name, and a room list, filled from JSON by packageData and packageRooms. packageData
 * adds to the terminal map without clearing it, while packageRooms replaces the room list on each
 * call. findHotelRoomBy needs the room list to exist, so packageRooms or setRoomList must run
 * first.
 */
package com.cymevel.gmobile.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntSettingModel {

	private static EntSettingModel mEntSettingModel;

	private String entTrueName;

	/**
	 * t_id is read and written both by getT_id/setT_id and by getPin/setPin, so those two pairs
	 * share one value.
	 */
	private String m_id = "";
	private String t_id = "";
	private Map<String, String> terminalList = new HashMap<String, String>();

	private List<HotelRoom> roomList;

	private EntSettingModel() {
	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards, unless
	 * setmEntSettingModel replaces it.
	 */
	public static EntSettingModel getInstance() {
		if (mEntSettingModel == null) {
			mEntSettingModel = new EntSettingModel();
		}
		return mEntSettingModel;
	}

	public String getM_id() {
		return m_id;
	}

	public String getEntTrueName() {
		return entTrueName;
	}

	public void setEntTrueName(String entTrueName) {
		this.entTrueName = entTrueName;
	}

	public void setM_id(String m_id) {
		this.m_id = m_id;
	}

	public String getPin() {
		return t_id;
	}

	public void setPin(String pin) {
		this.t_id = pin;
	}

	public Map<String, String> getTerminalList() {
		return terminalList;
	}

	public void setTerminalList(Map<String, String> terminalList) {
		this.terminalList = terminalList;
	}

	public static EntSettingModel getmEntSettingModel() {
		return mEntSettingModel;
	}

	public static void setmEntSettingModel(EntSettingModel mEntSettingModel) {
		EntSettingModel.mEntSettingModel = mEntSettingModel;
	}

	public String getT_id() {
		return t_id;
	}

	public void setT_id(String t_id) {
		this.t_id = t_id;
	}

	public List<HotelRoom> getRoomList() {
		return roomList;
	}

	public void setRoomList(List<HotelRoom> roomList) {
		this.roomList = roomList;
	}

	public void packageData(Context _context, String result) {

		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(result);
			entTrueName = jsonObj.getString("entTrueName");
			// getString and getJSONArray throw JSONException for a missing key, so a missing
			// "t_list" stops parsing here with entTrueName already set.
			JSONArray tListJSONArray = jsonObj.getJSONArray("t_list");

			if (tListJSONArray != null) {
				for (int i = 0; i < tListJSONArray.length(); i++) {
					JSONObject tJSONObj = tListJSONArray
							.getJSONObject(i);
					// A repeated TId overwrites the earlier room name, and entries from earlier
					// calls stay in the map.
					terminalList.put(tJSONObj.getString("TId"),
							tJSONObj.getString("roomName"));
				}
			}

		} catch (JSONException e) {
			// The exception is neither rethrown nor logged, so fields set before the failure keep
			// their new values.
			e.getMessage();
		}

	}

	public void packageRooms(JSONArray roomListJSON) throws JSONException{
		JSONObject jorl;
		HotelRoom hr;
		// A fresh list replaces the old one before parsing, so a JSONException partway through
		// leaves roomList holding only the rooms read so far.
		roomList=new ArrayList<HotelRoom>();
		for (int j = 0; j < roomListJSON.length(); j++) {
			jorl = roomListJSON.getJSONObject(j);
			if (jorl != null) {
				hr = new HotelRoom();
				hr.setId(jorl.getString("id"));
				hr.setName(jorl.getString("name"));
				hr.setSortId(jorl.getInt("sortId"));
				roomList.add(hr);
			}
		}
	}

	public HotelRoom findHotelRoomBy(String tid) {
		// roomList must be non-null here; the tid match is exact and case-sensitive, returning the
		// first matching room or null.
		if(roomList.size()>0){
			for(HotelRoom hr:roomList){
				if(hr.getTid().equals(tid)){
					return hr;
				}
			}
		}
		return null;
	}
}
