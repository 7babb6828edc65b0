/*
 * Keeps the list of air-conditioner instructions and the current state for one device, with
 * lookup, removal and in-place replacement by id. transferFormJson builds the current state into
 * this object. It stores the parsed instruction list in the static GlobalModels.acInstructionList,
 * not in this object, and passes the current state to the list parser.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.model.base.IJson;
import com.cymevel.gmobile.util.TransferFormJsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空调指令列表
 */
public class ACInstructionList implements IJson, Cloneable {
	private ArrayList<ACInstruction> acInstructionList = new ArrayList<ACInstruction>();

	public ArrayList<ACInstruction> getAcInstructionList() {
		return acInstructionList;
	}

	/**
	 * Filters the held list itself, not a copy: every entry whose status is not 2 is removed. It
	 * walks from the end so that each removal does not shift the indexes still to be visited.
	 * After this call, getAcInstructionList returns the same reduced list.
	 */
	public ArrayList<ACInstruction> getAcInstructionListStudy() {
		if (null != acInstructionList && acInstructionList.size() >= 1) {
			for (int i = acInstructionList.size() - 1; i >= 0; i--) {
				if (acInstructionList.get(i).getStatus() != 2) {
					acInstructionList.remove(i);
				}
			}
			return acInstructionList;
		}
		return acInstructionList;
	}

	public void setAcInstructionList(ArrayList<ACInstruction> acInstructionList) {
		this.acInstructionList = acInstructionList;
	}

	/**
	 * 当前状态
	 */
	private ACInstruction acinstruction;

	public ACInstruction getAcinstruction() {
		return acinstruction;
	}

	public void setAcinstruction(ACInstruction acinstruction) {
		this.acinstruction = acinstruction;
	}

	public ACInstruction findACInstruction(int id) {
		for (ACInstruction _ins : this.acInstructionList) {
			if (_ins.getId() == id) {
				return _ins;
			}
		}
		return null;
	}

	/**
	 * True only when the list has at least two entries and neither of the first two has status 0.
	 */
	public boolean isSysOnOffStudy() {
		boolean result = false;
		if (null != acInstructionList && acInstructionList.size() >= 2) {
			if (acInstructionList.get(0).getStatus() != 0
					&& acInstructionList.get(1).getStatus() != 0) {
				result = true;
			}
		}
		return result;
	}

	public void remove(int id) {
		for (int i = 0; i < acInstructionList.size(); i++) {
			if (acInstructionList.get(i).getId() == id) {
				acInstructionList.remove(i);

			}
		}
	}

	public void update(ACInstruction _ins) {
		for (int i = 0; i < acInstructionList.size(); i++) {
			if (acInstructionList.get(i).getId() == _ins.getId()) {
				acInstructionList.remove(i);
				acInstructionList.add(i, _ins);
			}
		}
	}

	/**
	 * Only a result of 1 is used. The current state is read from currentModel, currentLevel,
	 * currentSwitch and currentTemperature, and currentLevel goes into power. A missing key throws
	 * JSONException, which is logged; acinstruction is then left created but only partly filled.
	 */
	@Override
	public void transferFormJson(String json) {
		if (null != json) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				final int result = GlobalModels.getFromJsonInt(jsonObject,
						"result");
				if (result == 1) {
					acinstruction = new ACInstruction();
					acinstruction.setModel(jsonObject.getInt("currentModel"));
					acinstruction.setPower(jsonObject.getInt("currentLevel"));
					acinstruction.setSwitch_(jsonObject
							.getInt("currentSwitch"));
					acinstruction.setTemperature(jsonObject
							.getInt("currentTemperature"));
					final JSONArray terminalStudyListJsonArray = GlobalModels
							.getFromJsonArray(jsonObject, "terminalStudyList");
					GlobalModels.acInstructionList
							.setAcInstructionList(TransferFormJsonUtil
									.ACInstructionListTransferFormJson(
											terminalStudyListJsonArray,
											acinstruction));
				}
			} catch (JSONException e) {
				Log.i("ACInstructionList", "transferFormJson() error", e);
			}
		}
	}

	@Override
	public String transferToJson() {
		return null;
	}

}
