/*
 * Wraps a mutable list of Device records and offers lookups by id, tid, name and type, a plug
 * switch toggle, a sort-order JSON export and a shallow clone. The two scene methods filter
 * devices by type code and replace GlobalModels.deviceTypeListScene with the distinct types of the
 * devices they keep. The first scene method reads this object's list and
 * GlobalModels.deviceTypeList. The second reads the application-wide BaseDevice list and the type
 * table held by MyApplication. Lookups return the first match or null, and none of them copy the
 * stored Device objects.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.common.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceList implements Cloneable {
	/**
	 * Starts empty; setDeviceList stores the passed reference, so a caller holding that list sees
	 * later removals and switch toggles made here.
	 */
	private ArrayList<Device> deviceList = new ArrayList<Device>();

	/**
	 * Names are in list order, so index i of the result matches index i of deviceList.
	 */
	public String[] toArrayString() {
		String[] displayValues = new String[deviceList.size()];
		for (int i = 0; i < deviceList.size(); i++) {
			displayValues[i] = deviceList.get(i).getName();
		}
		return displayValues;
	}

	/**
	 * Same as above but over a caller-supplied list, so the names follow that list's order instead
	 * of deviceList.
	 */
	public String[] toArrayString(ArrayList<Device> _deviceList) {
		String[] displayValues = new String[_deviceList.size()];
		for (int i = 0; i < _deviceList.size(); i++) {
			displayValues[i] = _deviceList.get(i).getName();
		}
		return displayValues;
	}

	public ArrayList<Device> getDeviceList() {
		return deviceList;

	}

	public void setDeviceList(ArrayList<Device> deviceList) {
		this.deviceList = deviceList;
	}

	/*
	 * Remove By Id
	 */
	public void removeDevice(int deviceId) {
		for (int i = 0; i < deviceList.size(); i++) {
			if (deviceList.get(i).getDeviceId() == deviceId) {
				deviceList.remove(i);
			}
		}
	}

	/*
	 * find Id
	 */
	public Device findDeviceByID(int deviceId) {
		Device _device = null;
		for (int i = 0; i < deviceList.size(); i++) {
			if (deviceList.get(i).getDeviceId() == deviceId) {
				_device = deviceList.get(i);
				break;
			}
		}
		return _device;
	}

	/*
	 * find TID
	 */
	public Device findDeviceByTID(String tid) {
		Device _device = null;
		for (int i = 0; i < deviceList.size(); i++) {
			// The tid match ignores case, so "ab12" finds a device stored as "AB12"; the first
			// match wins and the loop stops.
			if (deviceList
					.get(i).getTid().equalsIgnoreCase(tid)) {
				_device = deviceList.get(i);
				break;
			}
		}
		return _device;
	}
	
	/*
	 * find Name
	 */
	public Device findDeviceByName(String dName) {
		Device _device = null;
		for (int i = 0; i < deviceList.size(); i++) {
			if (deviceList
					.get(i).getName().equalsIgnoreCase(dName)) {
				_device = deviceList.get(i);
				break;
			}
		}
		return _device;
	}

	public ArrayList<Device> findDeviceListByID(ArrayList<Integer> deviceIdList) {
		// A null id list gives null rather than an empty list. Ids with no device are dropped, so
		// three ids of which one is unknown yield two devices, in the order of the input ids.
		ArrayList<Device> tempDeviceList = null;

		if (deviceIdList == null) {
			tempDeviceList = null;
		} else {
			tempDeviceList = new ArrayList<Device>();
			for (int i = 0; i < deviceIdList.size(); i++) {
				Device _device = findDeviceByID(deviceIdList.get(i));
				if (_device != null){
					tempDeviceList.add(_device);
				}
			}
		}

		return tempDeviceList;
	}

	/*
	 * find deviceType
	 */
	public ArrayList<Device> findDeviceListByType(int deviceType) {
		ArrayList<Device> tempDeviceList = new ArrayList<Device>();

		for (int i = 0; i < deviceList.size(); i++) {
			Device _device = deviceList.get(i);
			if (_device.getType() == deviceType) {
				tempDeviceList.add(_device);
			}
		}

		return tempDeviceList;
	}

	// get list index by id
	public int getIndexListById(int typeid, ArrayList<Device> tempDeviceList) {
		// Returns 0 both for a match at the first position and when nothing matches or the list is
		// null.
		int index = 0;
		if (tempDeviceList != null) {
			for (int i = 0; i < tempDeviceList.size(); i++) {
				if (tempDeviceList.get(i).getDeviceId() == typeid) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/*
	 * Toggle the plug switch status
	 */
	public void updatePlugSwitchStatus(int deviceId) {
		// Flips the switch value: 1 becomes 0, and any other value becomes 1, so 0 becomes 1 and 2
		// also becomes 1.
		for (int i = 0; i < deviceList.size(); i++) {
			if (deviceList.get(i).getDeviceId() == deviceId) {
				deviceList.get(i).getDeviceInfo()
						.setSwitch_(deviceList.get(i).getDeviceInfo().getSwitch_() == 1 ? 0
								: 1);
			}
		}
	}

	/*
	 * Get the devices usable in scenes; also refreshes GlobalModels.deviceTypeListScene
	 */
	public ArrayList<Device> getSceneDeviceList() {
		ArrayList<Device> _devicesListTemp = new ArrayList<Device>();
		ArrayList<DeviceType> _deviceTypeListScene = new ArrayList<DeviceType>();
		// Keyed by type name, so several devices of one type add that type only once.
		Map<String, DeviceType> deviceTypeListMap = new HashMap<String, DeviceType>();
		for (int i = 0; i < deviceList.size(); i++) {
			Device device = deviceList.get(i);
			switch (device.getType()) {
			// System-defined type 1 devices are kept only with a non-zero model id; other type 1
			// devices, like types 2 to 5, are kept only when they have scene instructions.
			case 1:
				if (device.getIsSystemDefined() == 1) {
					if (device.getModelId() != 0) {
						_devicesListTemp.add(device);
						DeviceType dt = GlobalModels.deviceTypeList
								.getDeviceTypeById(device.getType());
						deviceTypeListMap.put(dt.getName(), dt);
					}
				} else {
					calculationDevice(device, _devicesListTemp,
							deviceTypeListMap);
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				calculationDevice(device, _devicesListTemp, deviceTypeListMap);
				break;
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				// Types 6 to 13 are kept without further checks; type codes outside 1 to 13 fall
				// to the default case and are left out.
				_devicesListTemp.add(device);
				DeviceType dt = GlobalModels.deviceTypeList
						.getDeviceTypeById(device.getType());
				deviceTypeListMap.put(dt.getName(), dt);
				break;
			default:
				break;
			}
		}

		// Collect the distinct device types
		for (DeviceType d : deviceTypeListMap.values()) {
			_deviceTypeListScene.add(d);
		}
		// Replaces the shared scene type list on each call; if no device qualifies it becomes an
		// empty list.
		GlobalModels.deviceTypeListScene = _deviceTypeListScene;

		return _devicesListTemp;
	}

	public ArrayList<BaseDevice> getSceneDeviceList1() {
		ArrayList<BaseDevice> _devicesListTemp = new ArrayList<BaseDevice>();
		ArrayList<DeviceType> _deviceTypeListScene = new ArrayList<DeviceType>();
		Map<String, DeviceType> deviceTypeListMap = new HashMap<String, DeviceType>();
		// Reads the application-wide device list, not this object's deviceList, and resolves types
		// through MyApplication instead of GlobalModels.deviceTypeList.
		for (int i = 0; i < MyApplication.getMyApplication().deviceList.size(); i++) {
			BaseDevice device = MyApplication.getMyApplication().deviceList
					.get(i);
			switch (device.getType()) {
			case 1:
				// Any BaseDevice of type 1 is cast to ACDevices; a device of another class with
				// type 1 would throw ClassCastException.
				ACDevices acdevice = (ACDevices) device;
				if (acdevice.getInstructionType() == 1) {
					if (acdevice.getModuleId() != 0) {
						_devicesListTemp.add(device);
						DeviceType dt = MyApplication
								.getMyApplication().getDeviceTypeById(
										device.getType());
						deviceTypeListMap.put(dt.getName(), dt);
					}
				} else {
					calculationDevice1(device, _devicesListTemp,
							deviceTypeListMap);
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				calculationDevice1(device, _devicesListTemp, deviceTypeListMap);
				break;
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				_devicesListTemp.add(device);
				DeviceType dt = MyApplication.getMyApplication()
						.getDeviceTypeById(device.getType());
				deviceTypeListMap.put(dt.getName(), dt);
				break;
			default:
				break;
			}
		}

		// Collect the distinct device types
		for (DeviceType d : deviceTypeListMap.values()) {
			_deviceTypeListScene.add(d);
		}
		GlobalModels.deviceTypeListScene = _deviceTypeListScene;
		return _devicesListTemp;
	}

	/**
	 * Adds the device if it has scene instructions.
	 * 
	 * @param device
	 * @param _devicesListTemp
	 * @param dtmap
	 */
	private void calculationDevice1(BaseDevice device,
			ArrayList<BaseDevice> _devicesListTemp,
			Map<String, DeviceType> dtmap) {
		// The device is kept only when its scene instruction entry exists and its instruction list
		// is non-null and non-empty; any of those missing skips it.
		SceneDeviceInstruction _sceneDeviceInstruction = GlobalModels.sceneDeviceInsList
				.findSceneDeviceInstruction(device.getId());
		if (_sceneDeviceInstruction != null) {
			if (_sceneDeviceInstruction.getAcInstructionList() != null
					&& _sceneDeviceInstruction.getAcInstructionList().size() > 0) {
				_devicesListTemp.add(device);
				DeviceType dt = MyApplication.getMyApplication()
						.getDeviceTypeById(device.getType());
				dtmap.put(dt.getName(), dt);
			}
		}
	}

	/**
	 * Adds the device if it has scene instructions.
	 * 
	 * @param device
	 * @param _devicesListTemp
	 * @param dtmap
	 */
	private void calculationDevice(Device device,
			ArrayList<Device> _devicesListTemp, Map<String, DeviceType> dtmap) {
		SceneDeviceInstruction _sceneDeviceInstruction = GlobalModels.sceneDeviceInsList
				.findSceneDeviceInstruction(device.getDeviceId());
		if (_sceneDeviceInstruction != null) {
			if (_sceneDeviceInstruction.getAcInstructionList() != null
					&& _sceneDeviceInstruction.getAcInstructionList().size() > 0) {
				_devicesListTemp.add(device);
				DeviceType dt = GlobalModels.deviceTypeList
						.getDeviceTypeById(device.getType());
				dtmap.put(dt.getName(), dt);
			}
		}
	}

	/**
	 * Builds {"deviceListSort":[{"deviceId":…,"sortId":0},…]}, where sortId is the position in the
	 * list. Three devices get sortIds 0, 1 and 2, and a null or empty list yields an empty array.
	 */
	public String transferToJson() {
		JSONObject data = new JSONObject();
		try {
			JSONArray itemArray = new JSONArray();
			if (deviceList != null && deviceList.size() > 0) {
				for (int i = 0; i < deviceList.size(); i++) {
					JSONObject item = new JSONObject();
					item.put("deviceId", deviceList.get(i).getDeviceId());
					item.put("sortId", i);
					itemArray.put(item);
				}
			}
			data.put("deviceListSort", itemArray);
		} catch (JSONException e) {
			// On a JSONException the error is logged and whatever was built so far is returned as
			// text.
			LogUtil.error("deviceListSort", "transferToJson() error", e);
		}

		return data.toString();
	}

	@Override
	public Object clone() {
		DeviceList o = null;
		try {
			// super.clone copies the field reference; cloning the ArrayList then gives the copy
			// its own list, so adding or removing in one list leaves the other alone while the
			// Device objects stay shared.
			o = (DeviceList) super.clone();
			if (deviceList != null) {
				o.setDeviceList((ArrayList<Device>) this.deviceList.clone());
			}
		} catch (CloneNotSupportedException e) {
			Log.e("Deviced", "error in clone()", e);
		}
		// Is null only when cloning fails.
		return o;
	}
}
