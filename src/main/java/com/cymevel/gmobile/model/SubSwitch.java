/*
 * Holds one sub-switch record: identifiers, an alias, timestamps kept as strings, an RF status int
 * and a list of terminal switch names. toArrayString turns that list into an array with a trailing
 * unbind entry, toString yields the alias, and clone makes a shallow copy that shares the same
 * list object with the original.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import java.util.ArrayList;

public class SubSwitch implements Cloneable {
	private String gid;
	private String mainTId;

	private String TId;
	private String Mid;
	private String aliasName;
	private String updateTime;
	private int rfStatus;
	private String regTime;
	private ArrayList<String> terminalSwitchList;
	private String memberGid;

	// Terminal switch names followed by an extra "unbind" entry
	public String[] toArrayString() {
		// A null list yields null rather than an array; an empty list yields a one-element array
		// holding only the unbind entry, and two names give an array of length 3 with the names at
		// indexes 0 and 1.
		if (terminalSwitchList != null) {
			String[] terminalSwitchStringList = new String[terminalSwitchList
					.size() + 1];
			for (int i = 0; i < terminalSwitchList.size(); i++) {
				terminalSwitchStringList[i] = terminalSwitchList.get(i);
			}
			// The last slot index equals the list size, so the unbind entry always comes after
			// every name.
			terminalSwitchStringList[terminalSwitchList.size()] = "解除绑定";
			return terminalSwitchStringList;
		} else {
			return null;
		}

	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getTId() {
		return TId;
	}

	public void setTId(String tId) {
		TId = tId;
	}

	public String getMid() {
		return Mid;
	}

	public void setMid(String mid) {
		Mid = mid;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getRfStatus() {
		return rfStatus;
	}

	public void setRfStatus(int rfStatus) {
		this.rfStatus = rfStatus;
	}

	public String getRegTime() {
		return regTime;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

	public String getMainTId() {
		return mainTId;
	}

	public void setMainTId(String mainTId) {
		this.mainTId = mainTId;
	}

	@Override
	public String toString() {

		// Any text conversion of this object shows the alias, and a null alias gives null.
		return this.aliasName;
	}

	public ArrayList<String> getTerminalSwitchList() {
		return terminalSwitchList;
	}

	public void setTerminalSwitchList(ArrayList<String> terminalSwitchList) {
		this.terminalSwitchList = terminalSwitchList;
	}

	public String getMemberGid() {
		return memberGid;
	}

	public void setMemberGid(String memberGid) {
		this.memberGid = memberGid;
	}

	@Override
	public Object clone() {
		SubSwitch o = null;
		try {
			// Object.clone copies field values, so terminalSwitchList is the same list in both
			// objects; because the class implements Cloneable the catch is not expected to run,
			// but if it did the method would return null.
			o = (SubSwitch) super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Deviced", "error in clone()", e);
		}
		return o;
	}
}
