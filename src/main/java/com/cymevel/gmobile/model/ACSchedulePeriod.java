/*
 * One time slot of a schedule: start and end stid and etid, run mode, setpoint, wind level and a
 * color. It is serializable with its schedule and cloneable by a shallow copy.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import java.io.Serializable;

public class ACSchedulePeriod implements Cloneable,Serializable{
	private int id;
	private String color;
	private int stid;
	private int etid;
	private int runMode;
	private int setpoint;
	private int windLevel;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getStid() {
		return stid;
	}

	public void setStid(int stid) {
		this.stid = stid;
	}

	public int getEtid() {
		return etid;
	}

	public void setEtid(int etid) {
		this.etid = etid;
	}

	public int getRunMode() {
		return runMode;
	}

	public void setRunMode(int runMode) {
		this.runMode = runMode;
	}

	public int getSetpoint() {
		return setpoint;
	}

	public void setSetpoint(int setpoint) {
		this.setpoint = setpoint;
	}

	public int getWindLevel() {
		return windLevel;
	}

	public void setWindLevel(int windLevel) {
		this.windLevel = windLevel;
	}
	@Override
	public Object clone() {
		
		ACSchedulePeriod o = null;
		
		try {
			
			// Every field is a primitive or an immutable String, so the shallow copy from
			// Object.clone gives an independent period; o stays null only if cloning fails.
			o = (ACSchedulePeriod)super.clone();// Object 中的clone()识别出你要复制的是哪一个对象。
		} catch (CloneNotSupportedException e) {
			Log.e("ACSchedulePeriod","error in clone()",e);
		}
		return o;
	}	
}
