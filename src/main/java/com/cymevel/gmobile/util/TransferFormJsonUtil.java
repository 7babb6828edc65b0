/*
 * Turns org.json arrays and objects into the app's model objects, plus one string cleanup step,
 * FilterString, for raw JSON text. Nearly every list converter starts with an empty list, returns
 * it as is for a null array, reads each element's fields through the GlobalModels getFromJson
 * helpers, and on an exception logs it and returns whatever was built before the failure. Several
 * converters nest: scenes use the scene device info converter, per-device scene instructions use
 * the AC instruction converter, AC schedules use the period converter and the device list uses
 * DeviceInfoTransferFormJson. A few write shared state instead of only returning it: the
 * GatewayInfo singleton, GlobalModels.mediatorList and the system and user AC module lists.
 * ACBrandListTransferFormJson reads the user module list for non-system brands, so
 * ACModuleListTransferFormJson has to run before it.
 */
package com.cymevel.gmobile.util;

import android.util.Log;

import com.cymevel.gmobile.ipcamera.bean.CameraParamsBean;
import com.cymevel.gmobile.model.ACBrand;
import com.cymevel.gmobile.model.ACInstruction;
import com.cymevel.gmobile.model.ACModule;
import com.cymevel.gmobile.model.ACSchedule;
import com.cymevel.gmobile.model.ACSchedulePeriod;
import com.cymevel.gmobile.model.Device;
import com.cymevel.gmobile.model.DeviceInfo;
import com.cymevel.gmobile.model.DeviceType;
import com.cymevel.gmobile.model.EntityKeyValue;
import com.cymevel.gmobile.model.GatewayInfo;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Instruction;
import com.cymevel.gmobile.model.Mediator;
import com.cymevel.gmobile.model.PlugSchedule;
import com.cymevel.gmobile.model.Province;
import com.cymevel.gmobile.model.Room;
import com.cymevel.gmobile.model.Scene;
import com.cymevel.gmobile.model.SceneDeviceInfo;
import com.cymevel.gmobile.model.SceneDeviceInstruction;
import com.cymevel.gmobile.model.SmartDevice;
import com.cymevel.gmobile.model.SubSwitch;
import com.cymevel.gmobile.model.SwitchChannel;
import com.cymevel.gmobile.model.SwitchSchedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferFormJsonUtil {

	/**
	 * Strips a leading "null" and then a wrapping "(...);" from raw text, returning "" for null,
	 * empty or malformed input. Example: "null({\"a\":1});" loses its first four characters and
	 * becomes "({\"a\":1});". The bracket branch then keeps characters 1 to 7, giving {"a":1}.
	 * Text that starts with neither prefix comes back unchanged.
	 */
	public static String FilterString(String strJSON) {
		if (strJSON == null || strJSON.equals("")) return "";
		try {
			// Only a "null" prefix at index 0 is removed, and exactly four characters are cut, so
			// "nullx" becomes "x".
			if (strJSON.indexOf("null") == 0)
				strJSON = strJSON.substring(4);
			// The end index comes from the untrimmed string. That still lines up, because a string
			// starting with "(" has no leading whitespace for trim to remove. If there is no ';',
			// lastIndexOf returns -1, substring throws and the catch below turns the result into
			// "".
			if (strJSON.indexOf("(") == 0)
				strJSON = strJSON.trim().substring(1, strJSON.lastIndexOf(';') - 1);
		} catch (Exception ex) {
			strJSON = "";
		}
		return strJSON;
	}

	/**
	 * Builds one Room per element, copying its id, its name and the integer ids in its "devices"
	 * array. A room without that array gets an empty id list, not null.
	 */
	public static ArrayList<Room> RoomsTransferFormJson(JSONArray jsonArray) {
		ArrayList<Room> roomList = new ArrayList<Room>();
		if (jsonArray == null) {
			return roomList;
		}
		// The try wraps the whole loop, so one bad element ends the conversion: rooms parsed
		// before it are returned and it and all later ones are dropped. The other list converters
		// behave the same way.
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJson = jsonArray.getJSONObject(i);
				Room _room = new Room();
				_room.setId(GlobalModels.getFromJsonInt(tempJson, "id"));
				_room.setName(GlobalModels.getFromJsonString(tempJson, "name"));

				ArrayList<Integer> deviceIdList = new ArrayList<Integer>();
				JSONArray deviceIdArray = GlobalModels.getFromJsonArray(tempJson, "devices");
				if (deviceIdArray != null) {
					for (int j = 0; j < deviceIdArray.length(); j++) {
						// getInt throws for a non-numeric entry, and that exception ends the outer
						// loop too, not just this room.
						deviceIdList.add(deviceIdArray.getInt(j));
					}
				}
				_room.setDeviceIdList(deviceIdList);

				roomList.add(_room);
			}
		} catch (Exception ex) {
			Log.i("RoomsTransferFormJson", "transferFormJson() error", ex);
		}

		return roomList;
	}

	/**
	 * Same shape as RoomsTransferFormJson, with extra fields: "type" read as an int and "gid" read
	 * as a string.
	 */
	public static ArrayList<DeviceType> DeviceTypeTransferFormJson(JSONArray jsonArray) {
		ArrayList<DeviceType> deviceTypeList = new ArrayList<DeviceType>();
		if (jsonArray == null) {
			return deviceTypeList;
		}
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJson = jsonArray.getJSONObject(i);
				DeviceType _deviceType = new DeviceType();
				_deviceType.setId(GlobalModels.getFromJsonInt(tempJson, "id"));
				_deviceType.setName(GlobalModels.getFromJsonString(tempJson, "name"));
				_deviceType.setType(GlobalModels.getFromJsonInt(tempJson, "type"));
				_deviceType.setGid(GlobalModels.getFromJsonString(tempJson, "gid"));

				ArrayList<Integer> deviceIdList = new ArrayList<Integer>();
				JSONArray deviceIdArray = GlobalModels.getFromJsonArray(tempJson, "devices");
				if (deviceIdArray != null) {
					for (int j = 0; j < deviceIdArray.length(); j++) {
						deviceIdList.add(deviceIdArray.getInt(j));
					}
				}
				_deviceType.setDeviceIdList(deviceIdList);

				deviceTypeList.add(_deviceType);
			}
		} catch (Exception ex) {
			Log.i("DeviceTypeTransferFormJson", "transferFormJson() error", ex);
		}

		return deviceTypeList;
	}

	/**
	 * Maps each device object onto a Device. Each field is copied from its own key, which does not
	 * always match the setter name: "connection" goes to the RF status, "brand" and "model" to the
	 * brand and model names, and "tId" to the tid. The nested status object is converted by
	 * DeviceInfoTransferFormJson.
	 */
	public static ArrayList<Device> DeviceListTransferFormJson(JSONArray jsonArray) {
		ArrayList<Device> deviceList = new ArrayList<Device>();
		if (jsonArray == null) {
			return deviceList;
		}
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJson = jsonArray.getJSONObject(i);

				Device _device = new Device();
				_device.setBrandName(GlobalModels.getFromJsonString(tempJson, "brand"));
				_device.setBrandId(GlobalModels.getFromJsonInt(tempJson, "brandId"));
				_device.setRfStatus(GlobalModels.getFromJsonInt(tempJson, "connection"));
				_device.setDeviceId(GlobalModels.getFromJsonInt(tempJson, "id"));
				_device.setInstructionMode(GlobalModels.getFromJsonInt(tempJson, "instructionMode"));
				_device.setIsSystemDefined(GlobalModels.getFromJsonInt(tempJson, "isSystemDefined"));
				_device.setModelId(GlobalModels.getFromJsonInt(tempJson, "modelId"));
				_device.setModelName(GlobalModels.getFromJsonString(tempJson, "model"));
				_device.setName(GlobalModels.getFromJsonString(tempJson, "name"));
				_device.setRoomId(GlobalModels.getFromJsonInt(tempJson, "roomId"));
				_device.setType(GlobalModels.getFromJsonInt(tempJson, "type"));
				_device.setTid(GlobalModels.getFromJsonString(tempJson, "tId"));
				_device.setTerminalName(GlobalModels.getFromJsonString(tempJson, "terminalName"));

				// getJSONObject throws if the element has no "staus" object, and that ends the
				// whole device loop. The key is read exactly as written here.
				DeviceInfo deviceInfo = DeviceInfoTransferFormJson(tempJson.getJSONObject("staus"));
				_device.setDeviceInfo(deviceInfo);

				deviceList.add(_device);
			}
		} catch (Exception ex) {
			Log.i("DeviceListTransferFormJson", "transferFormJson() error", ex);
		}

		return deviceList;
	}

	/**
	 * Fills a new DeviceInfo field by field. If a read fails, the fields already set keep their
	 * values and the rest stay at DeviceInfo's defaults. The object is still returned, never null.
	 */
	public static DeviceInfo DeviceInfoTransferFormJson(JSONObject json) {
		DeviceInfo deviceInfo = new DeviceInfo();
		try {
			deviceInfo.setAcTmax(GlobalModels.getFromJsonInt(json, "acTmax"));
			deviceInfo.setAcTmin(GlobalModels.getFromJsonInt(json, "acTmin"));
			deviceInfo.setConnection(GlobalModels.getFromJsonInt(json, "connection"));
			deviceInfo.setCurrentPower(GlobalModels.getFromJsonInt(json, "currentPower"));
			deviceInfo.setFeedbackToneSwitch(GlobalModels.getFromJsonInt(json, "feedbackToneSwitch"));
			deviceInfo.setHumidity(GlobalModels.getFromJsonInt(json, "humidity"));
			deviceInfo.setMaxElectricCurrent(GlobalModels.getFromJsonInt(json, "maxElectricCurrent"));
			deviceInfo.setRemote(GlobalModels.getFromJsonInt(json, "remote"));
			deviceInfo.setRunMode(GlobalModels.getFromJsonInt(json, "runMode"));
			deviceInfo.setSetpoint(GlobalModels.getFromJsonInt(json, "setpoint"));
			deviceInfo.setSwitch_(GlobalModels.getFromJsonInt(json, "switch_"));
			deviceInfo.setTempMornitorEnabled(GlobalModels.getFromJsonInt(json, "tempMornitorEnabled"));
			deviceInfo.setTemperature(GlobalModels.getFromJsonInt(json, "temperature"));
			deviceInfo.setTotalPower(GlobalModels.getFromJsonInt(json, "totalPower"));
			deviceInfo.setTpStartDate(GlobalModels.getFromJsonString(json, "tpStartDate"));
			deviceInfo.setWindLevel(GlobalModels.getFromJsonInt(json, "windLevel"));
			deviceInfo.setProtectionStatus(GlobalModels.getFromJsonInt(json, "protectionStatus"));
			deviceInfo.setAlertStatus(GlobalModels.getFromJsonInt(json, "alertStatus"));
			deviceInfo.setSwitchStatus(GlobalModels.getFromJsonString(json, "switchStatus"));

		} catch (Exception ex) {
			Log.i("DeviceInfoTransferFormJson", "transferFormJson() error", ex);
		}

		return deviceInfo;
	}

	/**
	 * Converts instruction elements. The instruction's name comes from "keyName", not from "name".
	 */
	public static ArrayList<Instruction> InstructionListTransferFormJson(JSONArray jsonArray) {
		ArrayList<Instruction> instructionList = new ArrayList<Instruction>();
		if (jsonArray == null) {
			return instructionList;
		}
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJson = jsonArray.getJSONObject(i);
				Instruction _instruction = new Instruction();
				_instruction.setInstructionId(GlobalModels.getFromJsonInt(tempJson, "id"));
				_instruction.setName(GlobalModels.getFromJsonString(tempJson, "keyName"));
				_instruction.setType(GlobalModels.getFromJsonInt(tempJson, "type"));
				_instruction.setStatus(GlobalModels.getFromJsonInt(tempJson,"status"));
				instructionList.add(_instruction);
			}
		} catch (Exception ex) {
			Log.i("InstructionListTransferFormJson", "transferFormJson() error", ex);
		}

		return instructionList;
	}

	/**
	 * Builds each Scene from its id and name. The "custom" key becomes the scene type, and the
	 * "deviceControls" array goes through SceneDeviceInfoListTransferFormJson.
	 */
	public static ArrayList<Scene> SceneListTransferFormJson(JSONArray jsonArray) {
		ArrayList<Scene> sceneList = new ArrayList<Scene>();
		if (jsonArray == null) {
			return sceneList;
		}
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJson = jsonArray.getJSONObject(i);
				Scene _scene = new Scene();
				_scene.setSceneId(GlobalModels.getFromJsonInt(tempJson, "id"));
				_scene.setSceneName(GlobalModels.getFromJsonString(tempJson, "name"));
				_scene.setType(GlobalModels.getFromJsonInt(tempJson, "custom"));
				_scene.setByorder(GlobalModels.getFromJsonInt(tempJson, "byOrder"));

				// The nested converter catches its own exceptions. A bad device control shortens
				// that scene's device list, but the scene is still added and the outer loop
				// continues.
				ArrayList<SceneDeviceInfo> deviceInfoList = SceneDeviceInfoListTransferFormJson(GlobalModels.getFromJsonArray(tempJson,"deviceControls"));
				_scene.setDeviceInfoList(deviceInfoList);

				sceneList.add(_scene);
			}
		} catch (Exception ex) {
			Log.i("SceneListTransferFormJson", "transferFormJson() error", ex);
		}

		return sceneList;
	}

	/**
	 * Reads the device id and the isAc flag from each element. The remaining settings come from
	 * its nested "key" object: key id, power switch, run mode (stored as control mode), setpoint,
	 * wind level and channel.
	 */
	public static ArrayList<SceneDeviceInfo> SceneDeviceInfoListTransferFormJson(JSONArray jsonArray) {
		ArrayList<SceneDeviceInfo> deviceInfoList = new ArrayList<SceneDeviceInfo>();
		if (jsonArray == null) {
			return deviceInfoList;
		}
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJson = jsonArray.getJSONObject(i);
				SceneDeviceInfo _sceneDeviceInfo = new SceneDeviceInfo();
				_sceneDeviceInfo.setDeviceId(GlobalModels.getFromJsonInt(tempJson, "id"));
				_sceneDeviceInfo.setIsAC(GlobalModels.getFromJsonInt(tempJson, "isAc"));
				// getJSONObject throws when "key" is missing, so an element without it ends the
				// loop and no later elements are converted.
				JSONObject keyJson = tempJson.getJSONObject("key");
				_sceneDeviceInfo.setInstructionId(GlobalModels.getFromJsonInt(keyJson, "keyId"));
				_sceneDeviceInfo.setPowerSwitch(GlobalModels.getFromJsonInt(keyJson, "powerSwitch"));
				_sceneDeviceInfo.setControlMode(GlobalModels.getFromJsonInt(keyJson, "runMode"));
				// A setpoint read as 0 is stored as 18. For example, a key object of
				// {"keyId":5,"setpoint":0} gives point 18, while a setpoint of 24 is kept as 24.
				int point = GlobalModels.getFromJsonInt(keyJson, "setpoint");
				if(point == 0)
					point = 18;
				_sceneDeviceInfo.setPoint(point);
				_sceneDeviceInfo.setWindLevel(GlobalModels.getFromJsonInt(keyJson, "windLevel"));
				_sceneDeviceInfo.setChannel(GlobalModels.getFromJsonString(keyJson, "channel"));
				
				deviceInfoList.add(_sceneDeviceInfo);
			}
		} catch (Exception ex) {
			Log.i("SceneDeviceInfoListTransferFormJson", "transferFormJson() error", ex);
		}

		return deviceInfoList;
	}

	/**
	 * Pairs each device id with its parsed "instructions" array. No current instruction is passed
	 * in, so every resulting ACInstruction has iscurrent set to false.
	 */
	public static ArrayList<SceneDeviceInstruction> SceneAllInsListTransferFormJson(JSONArray jsonArray) {
		ArrayList<SceneDeviceInstruction> sceneDeviceInstructionList = new ArrayList<SceneDeviceInstruction>();
		if (jsonArray == null) {
			return sceneDeviceInstructionList;
		}
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJson = jsonArray.getJSONObject(i);
				SceneDeviceInstruction _sceneDeviceInstruction = new SceneDeviceInstruction();
				_sceneDeviceInstruction.setDeviceId(GlobalModels.getFromJsonInt(tempJson, "id"));
				ArrayList<ACInstruction> insList = ACInstructionListTransferFormJson(GlobalModels.getFromJsonArray(tempJson, "instructions"), null);
				_sceneDeviceInstruction.setAcInstructionList(insList);
				sceneDeviceInstructionList.add(_sceneDeviceInstruction);
			}
		} catch (Exception ex) {
			Log.i("SceneAllInsListTransferFormJson", "transferFormJson() error", ex);
		}

		return sceneDeviceInstructionList;
	}

	/**
	 * Updates the shared GatewayInfo instance in place and returns it. A null argument returns the
	 * instance unchanged, with whatever values earlier calls left there.
	 */
	public static GatewayInfo GatewayInfoTransferFormJson(JSONObject jsonObj) {
		GatewayInfo gatewayInfo = GatewayInfo.getInstance(); 
		
		if(jsonObj != null) {
			try {
				gatewayInfo.setResult(GlobalModels.getFromJsonInt(jsonObj, "result"));
				// Province, city, notification flag and mediators are refreshed only when result
				// is 1. With any other result only the result field changes, and the earlier
				// gateway values stay in place.
				if(gatewayInfo.getResult() == 1) {
					gatewayInfo.setProvinceId(GlobalModels.getFromJsonString(jsonObj, "provinceId"));
					gatewayInfo.setCityId(GlobalModels.getFromJsonString(jsonObj, "cityId"));
					gatewayInfo.setEnableNotification(GlobalModels.getFromJsonInt(jsonObj, "enableNotification"));
					
					JSONArray mediatorList = GlobalModels.getFromJsonArray(jsonObj, "mediators");
					// Replaces the global mediator list directly with the converter's result. That
					// result is null when the "mediators" array is null, so readers of
					// GlobalModels.mediatorList have to handle null.
					GlobalModels.mediatorList = getMediatorListTransferFormJson(mediatorList);
					
				}
			} catch (Exception ex) {
				Log.i("SceneListTransferFormJson", "transferFormJson() error", ex);
			}
		}

		return gatewayInfo;
	}

	/**
	 * Maps smart device elements. "conSignal" becomes the RF status, "irType" the terminal type
	 * and "name" the alias.
	 */
	public static ArrayList<SmartDevice> SmartDeviceListTransferFormJson(JSONArray jsonArray) {
		ArrayList<SmartDevice> smartDeviceList = new ArrayList<SmartDevice>();
		if (jsonArray == null) {
			return smartDeviceList;
		}
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJson = jsonArray.getJSONObject(i);
				SmartDevice _smartDevice = new SmartDevice();
				_smartDevice.setRfStatus(GlobalModels.getFromJsonInt(tempJson, "conSignal"));
				_smartDevice.setEnableDataCollect(GlobalModels.getFromJsonInt(tempJson, "enableDataCollect"));
				_smartDevice.setTerminalType(GlobalModels.getFromJsonInt(tempJson, "irType"));
				_smartDevice.setAliasName(GlobalModels.getFromJsonString(tempJson, "name"));
				_smartDevice.setPowerSaveMode(GlobalModels.getFromJsonInt(tempJson, "powerSaveMode"));
				_smartDevice.setRoomId(GlobalModels.getFromJsonInt(tempJson, "roomId"));
				_smartDevice.setTid(GlobalModels.getFromJsonString(tempJson, "tId"));
				smartDeviceList.add(_smartDevice);
			}
		} catch (Exception ex) {
			Log.i("SmartDeviceListTransferFormJson", "transferFormJson() error", ex);
		}

		return smartDeviceList;
	}
	
	/**
	 * Unlike the other list converters, this returns null, not an empty list, for a null array. A
	 * failure part way through returns the list holding the mediators read before it.
	 */
	public static ArrayList<Mediator> getMediatorListTransferFormJson(JSONArray jsonArray) {
		ArrayList<Mediator> mediatorlist = null;
		if (jsonArray != null) {
			try {
				mediatorlist = new ArrayList<Mediator>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tempJson = jsonArray.getJSONObject(i);
					Mediator mediator = new Mediator();
				
					mediator.setPin(GlobalModels.getFromJsonString(tempJson, "pin"));
					mediator.setMid(GlobalModels.getFromJsonString(tempJson, "MId"));
					mediator.setStatus(GlobalModels.getFromJsonInt(tempJson, "status"));

					mediatorlist.add(mediator);
				}
			} catch (Exception ex) {
				Log.i("SmartDeviceListTransferFormJson", "transferFormJson() error", ex);
			}
		}

		return mediatorlist;
	}
	
	/**
	 * Copies a sub-switch's identifiers and timestamps. It then flattens "terminalSwitchList" into
	 * a list of the "TId" string of each entry in it.
	 */
	public static ArrayList<SubSwitch> SubSwitchListTransferFormJson(JSONArray jsonArray) {
		ArrayList<SubSwitch> subSwitchList = new ArrayList<SubSwitch>();
		if (jsonArray == null) {
			return subSwitchList;
		}
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJson = jsonArray.getJSONObject(i);

				SubSwitch _subSwitch = new SubSwitch();
				_subSwitch.setGid(GlobalModels.getFromJsonString(tempJson, "gid"));
				_subSwitch.setTId(GlobalModels.getFromJsonString(tempJson, "TId"));
				_subSwitch.setMid(GlobalModels.getFromJsonString(tempJson, "Mid"));
				_subSwitch.setAliasName(GlobalModels.getFromJsonString(tempJson, "aliasName"));
				_subSwitch.setUpdateTime(GlobalModels.getFromJsonString(tempJson, "updateTime"));
				_subSwitch.setRfStatus(GlobalModels.getFromJsonInt(tempJson, "rfStatus"));
				_subSwitch.setRegTime(GlobalModels.getFromJsonString(tempJson, "regTime"));
				_subSwitch.setMainTId(GlobalModels.getFromJsonString(tempJson, "mainTId"));
				ArrayList<String> _tList = new ArrayList<String>();

				JSONArray _tJSONArray = GlobalModels.getFromJsonArray(tempJson, "terminalSwitchList");
				if (_tJSONArray != null) {
					for (int j = 0; j < _tJSONArray.length(); j++) {
						// Each entry is read as an object. A plain string or number in the array
						// throws and ends the whole sub-switch loop.
						String _t = GlobalModels.getFromJsonString(_tJSONArray.getJSONObject(j), "TId");
						_tList.add(_t);
					}
				}
				_subSwitch.setTerminalSwitchList(_tList);

				subSwitchList.add(_subSwitch);
			}
		} catch (Exception ex) {
			Log.i("SmartDeviceListTransferFormJson", "transferFormJson() error", ex);
		}

		return subSwitchList;
	}
	// ac

	public static ArrayList<ACBrand> ACBrandListTransferFormJson(JSONArray jsonArray,boolean isSys) {
		ArrayList<ACBrand> acBrandList = new ArrayList<ACBrand>();
		try {
			if (jsonArray == null) {
				return acBrandList;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJson = jsonArray.getJSONObject(i);
				ACBrand _brand = new ACBrand();
				_brand.setId(GlobalModels.getFromJsonInt(tempJson, "id"));
				_brand.setName(GlobalModels.getFromJsonString(tempJson, "name"));
				ArrayList<Integer> _moduleIdList = new ArrayList<Integer>();
				int studiedcount = 0;
				// Module ids are added to the brand in array order, and duplicates are kept.
				JSONArray _modulesJSONArray = GlobalModels.getFromJsonArray(tempJson, "modules");
				if (_modulesJSONArray != null) {
					
					for (int j = 0; j < _modulesJSONArray.length(); j++) {
						int modelId = _modulesJSONArray.getInt(j);
						// For user brands, studiedcount counts the modules whose entry in
						// GlobalModels.userModuleList has totalInstruct > 0. This relies on that
						// list already being loaded by ACModuleListTransferFormJson; an id it does
						// not hold is not counted.
						if(isSys == false)
						{
							ACModule acmodule = GlobalModels.userModuleList.findById(modelId);
							if(acmodule != null && acmodule.getTotalInstruct()>0)
							{
								studiedcount=studiedcount+1;
							}
						}					
						_moduleIdList.add(modelId); 
					}
				}
				_brand.setModulesId(_moduleIdList);
				if(isSys == true)
				{
					// For system brands, 100 replaces the count and the user module list is never
					// consulted. For user brands, the count from the loop is kept. For example,
					// modules [3,7,9] with user module 3 at totalInstruct 5, module 7 at 0 and
					// module 9 absent give a count of 1.
					studiedcount = 100;
				}
				_brand.setModelStudyedCount(studiedcount);
				acBrandList.add(_brand);
			}

		} catch (Exception ex) {
			Log.i("ACBrandListTransferFormJson","transferFormJson() error", ex);
		}

		return acBrandList;
	}
	/**
	 * Rebuilds the shared system and user AC module lists, each as a list plus a map keyed by
	 * module id. It returns nothing, so callers read the results from GlobalModels.sysModuleList
	 * and GlobalModels.userModuleList.
	 */
	public static void ACModuleListTransferFormJson(JSONArray jsonArray,JSONArray userjsonAray)
	{
		
		ArrayList<ACModule> sysmoduleList = new ArrayList<ACModule>();
		Map<Integer, ACModule> sysmapduleList = new HashMap<Integer, ACModule>();
		if (jsonArray != null) 
		{
			try {
               for(int i=0;i<jsonArray.length();i++)
               {
            	  JSONObject tempJson = jsonArray.getJSONObject(i);
          		  ACModule _module = new ACModule();
          		  int modelid = GlobalModels.getFromJsonInt(tempJson, "id");
				  _module.setId(modelid);
				  // System modules all get a fixed totalInstruct of 100. Only user modules read
				  // totalInstruct from the JSON, and that per-module count is what
				  // ACBrandListTransferFormJson checks for user brands.
				  _module.setTotalInstruct(100);
		          _module.setName(GlobalModels.getFromJsonString(tempJson, "name"));     
		          _module.setHasDefault2InstructionsStudied(GlobalModels.getFromJsonInt(tempJson, "hasDefault2InstructionsStudied"));
		          
		          // If the same id appears twice, the map keeps the later module while the list
		          // keeps both.
		          sysmapduleList.put(modelid, _module);
		          sysmoduleList.add(_module);
               }			
				// Both setters run only after the whole array has parsed. A null array or an
				// exception mid-loop leaves the previous global system list untouched, so it is
				// never half replaced.
				GlobalModels.sysModuleList.setModuleList(sysmoduleList);
				GlobalModels.sysModuleList.setMapModuleList(sysmapduleList);

			} catch (Exception ex) {
				Log.i("ACModuleListTransferFormJson", "transferFormJson() error", ex);
			}
		}
		
		// The user list is handled on its own, with its own try. A failure in the system part does
		// not stop the user modules from loading.
		ArrayList<ACModule> usermoduleList = new ArrayList<ACModule>();
		Map<Integer, ACModule> usermapduleList = new HashMap<Integer, ACModule>();
		if (userjsonAray != null) 
		{
			try {
               for(int i=0;i<userjsonAray.length();i++)
               {
            	  JSONObject tempJson = userjsonAray.getJSONObject(i);
          		  ACModule _module = new ACModule();
          		  
          		  int modelid = GlobalModels.getFromJsonInt(tempJson, "id");
				  _module.setId(modelid);
		          _module.setName(GlobalModels.getFromJsonString(tempJson, "name"));     
		          _module.setTotalInstruct(GlobalModels.getFromJsonInt(tempJson, "totalInstruct"));
		          _module.setHasDefault2InstructionsStudied(GlobalModels.getFromJsonInt(tempJson, "hasDefault2InstructionsStudied"));
		          usermapduleList.put(modelid, _module);
		          usermoduleList.add(_module);
               }			
				// As with the system list, the global user list is swapped only on a full parse. A
				// null userjsonAray keeps whatever was loaded before.
				GlobalModels.userModuleList.setModuleList(usermoduleList);
				GlobalModels.userModuleList.setMapModuleList(usermapduleList);
			} catch (Exception ex) {
				Log.i("ACModuleListTransferFormJson", "transferFormJson() error", ex);
			}
		}	
	}
    /**
     * Converts AC instruction elements. Each one is marked as current when its getToString text
     * matches that of the current argument.
     */
    public static ArrayList<ACInstruction> ACInstructionListTransferFormJson(JSONArray jsonArray,ACInstruction current)
    {
       ArrayList<ACInstruction> instructionList = new ArrayList<ACInstruction>();

		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tempJson = jsonArray.getJSONObject(i);
					ACInstruction _instruction = new ACInstruction();
					_instruction.setId(GlobalModels.getFromJsonInt(tempJson, "id"));
					_instruction.setTid(GlobalModels.getFromJsonString(tempJson, "TId"));
					
					// has() decides which key holds the module id. "airConditionModuleId" is used
					// when present, even if "acModuleId" also exists; otherwise "acModuleId" is
					// read.
					if(tempJson.has("airConditionModuleId"))
					{
						_instruction.setAirConditionModuleId(GlobalModels.getFromJsonInt(tempJson,"airConditionModuleId"));
					}
					else
					{
						_instruction.setAirConditionModuleId(GlobalModels.getFromJsonInt(tempJson,"acModuleId"));
					}
					_instruction.setModel(GlobalModels.getFromJsonInt(tempJson, "model"));
					_instruction.setModelId(GlobalModels.getFromJsonInt(tempJson, "modelId"));
					_instruction.setPower(GlobalModels.getFromJsonInt(tempJson,"power"));
					_instruction.setStatus(GlobalModels.getFromJsonInt(tempJson, "status"));
					_instruction.setSwitch_(GlobalModels.getFromJsonInt(tempJson,"switch_"));
					_instruction.setTemperature(GlobalModels.getFromJsonInt(tempJson, "temperature"));
					_instruction.setKeyName(GlobalModels.getFromJsonString(tempJson, "keyName"));

					// A null current marks every instruction as not current. With a non-null
					// current, every instruction whose getToString text matches it is flagged, so
					// more than one can be flagged.
					if(current!=null&&current.getToString().equals(_instruction.getToString()))
					{
						_instruction.setIscurrent(true);
					}
					else 
					{
						_instruction.setIscurrent(false);
					}
					
					instructionList.add(_instruction);
				}
			} catch (Exception ex) {
				Log.i("ACInstructionListTransferFormJson","transferFormJson() error", ex);
			}
		}
		return instructionList;
    }

	/**
	 * Builds each ACSchedule from its id, its "periods" array (through
	 * ACSchedulePeriodListTransferFormJson) and its "weekNames" integers.
	 */
	public static ArrayList<ACSchedule> ACScheduleListTransferFormJson(
			JSONArray jsonArray) {
		ArrayList<ACSchedule> scheduleList = new ArrayList<ACSchedule>();
		try {
			if (jsonArray == null) {
				return scheduleList;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJson = jsonArray.getJSONObject(i);
				ACSchedule _schedule = new ACSchedule();
				_schedule.setId(GlobalModels.getFromJsonInt(tempJson, "id"));

				ArrayList<ACSchedulePeriod> periodList = new ArrayList<ACSchedulePeriod>();
				// The empty list made on the line above is replaced by the converter's own list.
				// That converter never returns null, so the schedule always gets a list.
				periodList = ACSchedulePeriodListTransferFormJson(GlobalModels.getFromJsonArray(tempJson, "periods"));
				_schedule.setPeriodList(periodList);

				ArrayList<Integer> weekNamesList = new ArrayList<Integer>();
				JSONArray weekArray = GlobalModels.getFromJsonArray(tempJson, "weekNames");
				if (weekArray!= null) {
					for (int j = 0; j < weekArray.length(); j++) {
						weekNamesList.add(weekArray.getInt(j));
					}
				}
				_schedule.setWeekNames(weekNamesList);

				scheduleList.add(_schedule);
			}
		} catch (Exception ex) {
			Log.i("ACSchedulePeriodListTransferFormJson","transferFormJson() error", ex);
		}

		return scheduleList;
	}

	/**
	 * Copies the id, colour, the stid and etid values, and the run mode, setpoint and wind level
	 * of each period. Its own try means a bad period only shortens this period list.
	 */
	public static ArrayList<ACSchedulePeriod> ACSchedulePeriodListTransferFormJson(JSONArray jsonArray) {
		ArrayList<ACSchedulePeriod> periodList = new ArrayList<ACSchedulePeriod>();
		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tempJson = jsonArray.getJSONObject(i);
					ACSchedulePeriod _period = new ACSchedulePeriod();
					_period.setId(GlobalModels.getFromJsonInt(tempJson, "id"));
					_period.setColor(GlobalModels.getFromJsonString(tempJson,"color"));
					_period.setStid(GlobalModels.getFromJsonInt(tempJson,"stid"));
					_period.setEtid(GlobalModels.getFromJsonInt(tempJson,"etid"));

					_period.setRunMode(GlobalModels.getFromJsonInt(tempJson,"runMode"));
					_period.setSetpoint(GlobalModels.getFromJsonInt(tempJson,"setpoint"));
					_period.setWindLevel(GlobalModels.getFromJsonInt(tempJson,"windLevel"));
					
					periodList.add(_period);
				}
			} catch (Exception ex) {
				Log.i("ACSchedulePeriodListTransferFormJson","transferFormJson() error", ex);
			}
		}

		return periodList;
	}
	
	
	/**
	 * Builds provinces whose id and name are both read as strings. Cities become EntityKeyValue
	 * pairs, with the key taken from the city's "value" and the value taken from its "label".
	 */
	public static ArrayList<Province> ProvinceListTransferFormJson(JSONArray jsonArray) {
		ArrayList<Province> provinceList = new ArrayList<Province>();

		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tempJson = jsonArray.getJSONObject(i);
					Province _province = new Province();
					_province.setProvinceCode(GlobalModels.getFromJsonString(tempJson, "id"));
					_province.setProvinceName(GlobalModels.getFromJsonString(tempJson, "name"));
					
					JSONArray cityInfos = GlobalModels.getFromJsonArray(tempJson, "city");
					ArrayList<EntityKeyValue> cityList = new ArrayList<EntityKeyValue>();
					// cityInfos is used without a null check. Any exception while reading a
					// province's cities ends the loop, so that province and the ones after it are
					// left out.
					for( int j=0; j< cityInfos.length(); j++) {
						JSONObject tempCityJson = cityInfos.getJSONObject(j);
						EntityKeyValue _entity = new EntityKeyValue();
						_entity.setKey(GlobalModels.getFromJsonString(tempCityJson, "value"));
						_entity.setValue(GlobalModels.getFromJsonString(tempCityJson, "label"));
						cityList.add(_entity);
					}
					
					_province.setCityList(cityList);
					provinceList.add(_province);
				}
			} catch (Exception ex) {
				Log.i("ProvinceListTransferFormJson","transferFormJson() error", ex);
			}
		}

		return provinceList;
	}

	/**
	 * Maps each channel's id and its status values (switch, delay, disabled) plus the delay
	 * minutes and the remaining minutes, all read as ints.
	 */
	public static ArrayList<SwitchChannel> SwitchChannelListTransferFormJson(JSONArray jsonArray) {
		ArrayList<SwitchChannel> switchChannelList = new ArrayList<SwitchChannel>();
		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tempJson = jsonArray.getJSONObject(i);
					SwitchChannel _switchChannel = new SwitchChannel();
					_switchChannel.setChannelId(GlobalModels.getFromJsonInt(tempJson, "channelId"));
					_switchChannel.setSwitchStatus(GlobalModels.getFromJsonInt(tempJson,"switchStatus"));
					_switchChannel.setDelayStatus(GlobalModels.getFromJsonInt(tempJson,"delayStatus"));
					_switchChannel.setDelayMinute(GlobalModels.getFromJsonInt(tempJson,"delayMinute"));
					_switchChannel.setSurplusMinute(GlobalModels.getFromJsonInt(tempJson,"surplusMinute"));
					_switchChannel.setDisabledStatus(GlobalModels.getFromJsonInt(tempJson,"disabledStatus"));
					switchChannelList.add(_switchChannel);
				}
			} catch (Exception ex) {
				Log.i("SwitchChannelListTransferFormJson","transferFormJson() error", ex);
			}
		}
		return switchChannelList;
	}
	
	/**
	 * Builds switch schedules with string on and off times, a run flag, the channel numbers and
	 * the week numbers. A missing "channels" or "weeks" array gives an empty list.
	 */
	public static ArrayList<SwitchSchedule> SwitchScheduleListTransferFormJson(JSONArray jsonArray) {
		ArrayList<SwitchSchedule> switchScheduleList = new ArrayList<SwitchSchedule>();
		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tempJson = jsonArray.getJSONObject(i);
					SwitchSchedule _schedule = new SwitchSchedule();
					_schedule.setScheduleId(GlobalModels.getFromJsonInt(tempJson, "scheduleId"));
					_schedule.setOnTime(GlobalModels.getFromJsonString(tempJson, "onTime"));
					_schedule.setOffTime(GlobalModels.getFromJsonString(tempJson, "offTime"));
					_schedule.setRunFlag(GlobalModels.getFromJsonInt(tempJson, "runFlag"));
					
					ArrayList<Integer> channelsList = new ArrayList<Integer>();
					JSONArray channelsArray = GlobalModels.getFromJsonArray(tempJson, "channels");
					if (channelsArray!= null) {
						for (int j = 0; j < channelsArray.length(); j++) {
							channelsList.add(channelsArray.getInt(j));
						}
					}
					_schedule.setChannels(channelsList);

					ArrayList<Integer> weeksList = new ArrayList<Integer>();
					JSONArray weekArray = GlobalModels.getFromJsonArray(tempJson, "weeks");
					if (weekArray!= null) {
						for (int n = 0; n < weekArray.length(); n++) {
							weeksList.add(weekArray.getInt(n));
						}
					}
					_schedule.setWeeks(weeksList);
					
					switchScheduleList.add(_schedule);
				}
			} catch (Exception ex) {
				Log.i("ACSchedulePeriodListTransferFormJson","transferFormJson() error", ex);
			}
		}
		return switchScheduleList;
	}
	
	/**
	 * Turns each camera element into a CameraParamsBean holding its data id, did, user, pwd and
	 * name.
	 */
	public static ArrayList<CameraParamsBean> CameraParamsBeanTransferFormJson(JSONArray jsonArray) {
		ArrayList<CameraParamsBean> cameraList = new ArrayList<CameraParamsBean>();

		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tempJson = jsonArray.getJSONObject(i);
					String name = GlobalModels.getFromJsonString(tempJson, "name");
					
					CameraParamsBean _camera = new CameraParamsBean();
					_camera.setDataId(GlobalModels.getFromJsonInt(tempJson, "id"));
					_camera.setDid(GlobalModels.getFromJsonString(tempJson, "did"));
					_camera.setUser(GlobalModels.getFromJsonString(tempJson, "user"));
					_camera.setPwd(GlobalModels.getFromJsonString(tempJson, "pwd"));
					_camera.setName(GlobalModels.getFromJsonString(tempJson, "name"));
					
					cameraList.add(_camera);
				}
			} catch (Exception ex) {
				Log.i("CameraParamsBeanTransferFormJson","transferFormJson() error", ex);
			}
		}

		return cameraList;
	}
	
	/**
	 * Same fields as SwitchSchedule minus the channel list. Each plug schedule keeps its id, its
	 * on and off times, its run flag and its week numbers.
	 */
	public static ArrayList<PlugSchedule> PlugScheduleScheduleListTransferFormJson(JSONArray jsonArray) {
		ArrayList<PlugSchedule> plugScheduleList = new ArrayList<PlugSchedule>();
		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tempJson = jsonArray.getJSONObject(i);
					PlugSchedule _schedule = new PlugSchedule();
					_schedule.setScheduleId(GlobalModels.getFromJsonInt(tempJson, "scheduleId"));
					_schedule.setOnTime(GlobalModels.getFromJsonString(tempJson, "onTime"));
					_schedule.setOffTime(GlobalModels.getFromJsonString(tempJson, "offTime"));
					_schedule.setRunFlag(GlobalModels.getFromJsonInt(tempJson, "runFlag"));
					
					ArrayList<Integer> weeksList = new ArrayList<Integer>();
					JSONArray weekArray = GlobalModels.getFromJsonArray(tempJson, "weeks");
					if (weekArray!= null) {
						for (int n = 0; n < weekArray.length(); n++) {
							weeksList.add(weekArray.getInt(n));
						}
					}
					_schedule.setWeeks(weeksList);
					
					plugScheduleList.add(_schedule);
				}
			} catch (Exception ex) {
				Log.i("ACSchedulePeriodListTransferFormJson","transferFormJson() error", ex);
			}
		}
		return plugScheduleList;
	}
}
