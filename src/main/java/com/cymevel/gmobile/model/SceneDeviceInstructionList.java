/*
 * Keeps, per device, the instructions available for scenes. A device's entry can be found by
 * device id, and a single instruction by device id and instruction id. Parsing a response with
 * result 1 converts its all_instructions array and stores the result in the shared
 * GlobalModels.sceneDeviceInsList, whichever instance the method is called on.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.model.base.IJson;
import com.cymevel.gmobile.util.TransferFormJsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneDeviceInstructionList implements IJson, Cloneable {
	
	
	
	private ArrayList<SceneDeviceInstruction> sceneDeviceInstructionList = new ArrayList<SceneDeviceInstruction>();
	
	public ArrayList<SceneDeviceInstruction> getSceneDeviceInstructionList() {
		return sceneDeviceInstructionList;
	}

	public void setSceneDeviceInstructionList(
			ArrayList<SceneDeviceInstruction> sceneDeviceInstructionList) {
		this.sceneDeviceInstructionList = sceneDeviceInstructionList;
	}
	
	/**
	 * Returns the first entry whose device id matches, or null when none does.
	 */
	public SceneDeviceInstruction findSceneDeviceInstruction(int deviceId) {
		for(SceneDeviceInstruction _ins : sceneDeviceInstructionList) {
			if (_ins.getDeviceId() == deviceId)
				return _ins;
		}
		return null;
	}
	
	/**
	 * Returns null when the device has no entry, its list is null, or no instruction has the id.
	 * Otherwise it returns the first instruction with a matching id.
	 */
	public ACInstruction findInsByDeviceIdAndInsId(int deviceId , int insId) {
		SceneDeviceInstruction sceneDeviceIns = findSceneDeviceInstruction(deviceId);
		if(sceneDeviceIns == null || sceneDeviceIns.getAcInstructionList() == null) {
			return null;
		}
		for(ACInstruction _acIns : sceneDeviceIns.getAcInstructionList()) {
			if (_acIns.getId() == insId)
				return _acIns;
		}
		return null;
	}

	@Override
	public void transferFormJson(String jsonString) {
		// A null string, a result other than 1, or a JSONException leaves the shared list as it
		// was.
		if (jsonString != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (GlobalModels.getFromJsonInt(jsonObject,"result") == 1) {
					JSONArray terminalStudyListJsonArray = GlobalModels.getFromJsonArray(jsonObject,"all_instructions");
					GlobalModels.sceneDeviceInsList.setSceneDeviceInstructionList(TransferFormJsonUtil.SceneAllInsListTransferFormJson(terminalStudyListJsonArray));
				}
			} catch (JSONException e) {
				Log.i("SceneDeviceInstructionList","transferFormJson() error",e);
			}
		}
	}
	
	@Override
	public String transferToJson() { 
		return null;
	}
}
