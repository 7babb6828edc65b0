/*
 * Holds an ordered list of Room objects and offers lookup by id, removal, in-place replacement and
 * a name array for display. Its JSON parsing does not fill this list. When the response's result
 * is 1, it builds the smart device list, the device type list and the device list from the
 * response and stores them in GlobalModels, so callers read those shared models after parsing.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.model.base.IJson;
import com.cymevel.gmobile.util.TransferFormJsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomList implements IJson, Cloneable {
	
	
	private ArrayList<Room> roomList = new ArrayList<Room>();
	
	/**
	 * Names come out in list order, so index i of the array matches index i of getRoomList(), and
	 * a selected position in a picker maps straight back to a Room.
	 */
	public String[] toArrayString() {
		String[] displayValues = new String[roomList.size()];
        for (int i=0; i < roomList.size(); i++) {
            displayValues[i] = roomList.get(i).getName();
        }
        return displayValues;	
	}

	public ArrayList<Room> getRoomList() {
		return roomList;
	}

	public void setRoomList(ArrayList<Room> roomList) {
		this.roomList = roomList;
	}
	
	/**
	 * Scans the list in order and returns the first room whose id matches, or null when none does.
	 */
	public Room findById(int id) {
		for(Room _room : roomList) {
			if (_room.getId() == id)
				return _room;
		}
		return null;
	}
	
	public void remove(int id) {
		for (int i=0 ; i<roomList.size(); i++) {
			if(roomList.get(i).getId() == id)
				roomList.remove(i);
		}
	}
	
	/**
	 * Replaces each matching room at the same index with remove followed by add, so the list keeps
	 * its order and positions shown elsewhere stay aligned.
	 */
	public void update(Room _room) {
		for (int i=0; i<roomList.size(); i++) {
			if (roomList.get(i).getId() == _room.getId()) {
				roomList.remove(i);
				roomList.add(i, _room);
			}
		}
	}
	
	/**
	 * Gives the position of the first room with the id. When the list is null or no room matches,
	 * it returns 0, the same value as a match in the first position.
	 */
	public int getIndexRoomListByTid(int id) {
		if(roomList != null) {
			for(int i=0 ; i<roomList.size(); i++) {
				if (roomList.get(i).getId() == id)
					return i;
			}
		}
		return 0;
	}
	
	@Override
	public void transferFormJson(String jsonString) {
		// An empty string returns at once and leaves the shared models untouched.
		if(jsonString.equals("")) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// Only a result of 1 replaces the shared models; any other value leaves them as they
			// were.
			if (GlobalModels.getFromJsonInt(jsonObject,"result") == 1) {
				GlobalModels.getFromJsonArray(jsonObject,"mediatorList");
				
				GlobalModels.getFromJsonArray(jsonObject,"rooms");
				
				JSONArray irListJsonArray = GlobalModels.getFromJsonArray(jsonObject,"irList");
				GlobalModels.getInstance().availableSmartDevices = TransferFormJsonUtil.SmartDeviceListTransferFormJson(irListJsonArray);

				JSONArray deviceTypesJsonArray = GlobalModels.getFromJsonArray(jsonObject,"irTypes");
				GlobalModels.deviceTypeList.setDeviceTypeList(TransferFormJsonUtil.DeviceTypeTransferFormJson(deviceTypesJsonArray));

				JSONArray devicesJsonArray = GlobalModels.getFromJsonArray(jsonObject,"devicesList");
				GlobalModels.deviceList.setDeviceList(TransferFormJsonUtil.DeviceListTransferFormJson(devicesJsonArray));
				
			}
		} catch (JSONException e) {
			// A JSONException is logged and not rethrown. Models assigned before the failing step
			// keep their new values, and the ones after it keep their old ones.
			Log.i("sceneList","transferFormJson() error",e);
		}
	}

	@Override
	public String transferToJson() {
		return null; 
	}
}
