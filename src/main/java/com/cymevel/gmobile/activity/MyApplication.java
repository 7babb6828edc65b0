package com.cymevel.gmobile.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.cymevel.gmobile.common.log.LogUtil;
import com.cymevel.gmobile.model.BaseDevice;
import com.cymevel.gmobile.model.DeviceType;
import com.cymevel.gmobile.model.LoginInfo;
import com.cymevel.gmobile.model.Room;
import com.cymevel.gmobile.model.TerminalBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: holds the logged-in account and the lists the screens share (devices, rooms,
 * device types, terminals), the worker pool, and the activities that exit() closes.
 */
public class MyApplication extends Application {

	/**
	 * Null until onCreate runs. getAppContext used before then throws.
	 */
	private static MyApplication myApplication;

	/** The logged-in account, filled by LoginActivity from the login reply. */
	public static LoginInfo loginInfo = new LoginInfo();

	/** True once a login has succeeded; the log-out paths reset it so LoginActivity asks again. */
	public static boolean isLoginExect = false;

	public ArrayList<BaseDevice> deviceList = new ArrayList<BaseDevice>();

	public ArrayList<Room> rooms = new ArrayList<Room>();

	public ArrayList<DeviceType> deviceTypes = new ArrayList<DeviceType>();

	public ArrayList<TerminalBean> terminals = new ArrayList<TerminalBean>();

	/** Pool the screens run their reply parsing and other background work on. */
	public ExecutorService tpoole = Executors.newCachedThreadPool();

	/**
	 * Holds only activities that called addActivity. Each stays referenced until removeActivity or
	 * exit.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		myApplication = this;
	}

	public static MyApplication getMyApplication() {
		return myApplication;
	}

	public static Context getAppContext() {
		return myApplication.getApplicationContext();
	}

	/**
	 * 加入Activity栈管理
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes every activity added with addActivity.
	 */
	public void exit() {
		// A copy is walked, because an activity finishing here may remove itself from the list.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		// Cleared afterwards, so activities that did not remove themselves are not kept.
		activityList.clear();
	}

	/**
	 * The versionName of this package.
	 */
	public String getVerName() {
		String verName = "";
		try {
			verName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.error("MyApplication", "getVerName() error", e);
		}
		// "" only when the package lookup fails.
		return verName;
	}

	/**
	 * The device order to save: each device's id with its list position as sortId, e.g.
	 * {"deviceListSort":[{"deviceId":5,"sortId":0}]}.
	 */
	public String transferToJson() {
		JSONObject data = new JSONObject();
		try {
			JSONArray itemArray = new JSONArray();
			for (int i = 0; i < deviceList.size(); i++) {
				JSONObject item = new JSONObject();
				item.put("deviceId", deviceList.get(i).getId());
				// sortId is the index in deviceList, so deviceList must already be in the order to
				// save. For three devices, sortIds are 0, 1 and 2.
				item.put("sortId", i);
				itemArray.put(item);
			}
			data.put("deviceListSort", itemArray);
		} catch (JSONException e) {
			// On a JSON error, what was built so far is returned. That may be "{}".
			LogUtil.error("deviceListSort", "transferToJson() error", e);
		}
		return data.toString();
	}

	/**
	 * The room with this id, or null.
	 */
	public Room findById(int id) {
		// Rooms with equal ids return the first one.
		for (Room _room : rooms) {
			if (_room.getId() == id) {
				return _room;
			}
		}
		return null;
	}

	public BaseDevice findDeviceByID(int id) {
		for (BaseDevice _device : deviceList) {
			if (_device.getId() == id) {
				return _device;
			}
		}
		return null;
	}

	public BaseDevice findDeviceByTID(String tid) {
		for (BaseDevice _device : deviceList) {
			// tid.equals is used, so tid must not be null. A device whose tId is null never
			// matches.
			if (tid.equals(_device.gettId())) {
				return _device;
			}
		}
		return null;
	}

	public BaseDevice findDeviceByName(String name) {
		for (BaseDevice _device : deviceList) {
			// name must not be null. A device whose name is null never matches.
			if (name.equals(_device.getName())) {
				return _device;
			}
		}
		return null;
	}

	/**
	 * The devices of one type, in list order.
	 */
	public ArrayList<BaseDevice> findDeviceListByType(int type) {
		ArrayList<BaseDevice> devices = new ArrayList<BaseDevice>();
		for (BaseDevice _device : deviceList) {
			if (_device.getType() == type) {
				devices.add(_device);
			}
		}
		return devices;
	}

	/**
	 * The devices' names, for a picker.
	 */
	public String[] toArrayString(ArrayList<BaseDevice> devices) {
		String[] displayValues = new String[devices.size()];
		for (int i = 0; i < devices.size(); i++) {
			displayValues[i] = devices.get(i).getName();
		}
		return displayValues;
	}

	/**
	 * The index of the device with this id in the given list; 0 when it is not there.
	 */
	public int getIndexListById(int id, ArrayList<BaseDevice> devices) {
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getId() == id) {
				return i;
			}
		}
		// Not found gives 0, the same as a match on the first entry. A picker then falls back to
		// the first device; this includes an empty list.
		return 0;
	}

	/**
	 * The rooms' names, for a picker.
	 */
	public String[] toRoomsArrayString() {
		String[] displayValues = new String[rooms.size()];
		for (int i = 0; i < rooms.size(); i++) {
			displayValues[i] = rooms.get(i).getName();
		}
		return displayValues;
	}

	/**
	 * The index of the room with this id in rooms; 0 when it is not there.
	 */
	public int getIndexRoomListByTid(int id) {
		for (int i = 0; i < rooms.size(); i++) {
			if (rooms.get(i).getId() == id) {
				return i;
			}
		}
		// Not found gives 0, as in getIndexListById.
		return 0;
	}

	/**
	 * The device type with this id, or null.
	 */
	public DeviceType getDeviceTypeById(int id) {
		if (deviceTypes != null) {
			for (DeviceType _deviceType : deviceTypes) {
				if (_deviceType.getId() == id) {
					return _deviceType;
				}
			}
		}
		return null;
	}
}
