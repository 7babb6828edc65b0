/*
 * Pairs a device id with its list of AC instructions. It turns a given instruction list into
 * display strings and finds positions in it. Both helpers work on the list passed in, not on the
 * stored field, and transferToJson returns null.
 */
package com.cymevel.gmobile.model;

import java.util.ArrayList;

public class SceneDeviceInstruction implements Cloneable {
	
	
	private int deviceId;

	private ArrayList<ACInstruction> acInstructionList = new ArrayList<ACInstruction>();
	
	
	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public ArrayList<ACInstruction> getAcInstructionList() {
		return acInstructionList;
	}

	public void setAcInstructionList(ArrayList<ACInstruction> acInstructionList) {
		this.acInstructionList = acInstructionList;
	}

	/**
	 * Returns the first matching position. It also returns 0 when the list is null or nothing
	 * matches, the same as a match in the first position.
	 */
	public int getIndexListById(int id,ArrayList<ACInstruction> _acInstructionList) {
		if(_acInstructionList != null) {
			for(int i=0 ; i<_acInstructionList.size(); i++) {
				if (_acInstructionList.get(i).getId() == id)
					return i;
			}
		}
		return 0;
	}
	
	/**
	 * Each entry's toString() becomes the display text, kept in list order so a selected index
	 * maps back to the instruction.
	 */
	public String[] toArrayString(ArrayList<ACInstruction> _acInstructionList) {
		String[] displayValues = new String[_acInstructionList.size()];
        for (int i=0; i < _acInstructionList.size(); i++) {
            displayValues[i] = _acInstructionList.get(i).toString();
        }
        return displayValues;
	}
	
	public String transferToJson() { 
		return null;
	}

}
