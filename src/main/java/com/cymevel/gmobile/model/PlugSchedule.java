/*
 * Holds one plug timer: its id, on and off times as strings, a run flag and the week days it
 * applies to. The week list becomes text two ways, week names for display and raw numbers for
 * submitting, and clone gives a copy to edit.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import java.util.ArrayList;

public class PlugSchedule implements Cloneable {
	private int scheduleId; // 定时id
	private String onTime; // 开启时间
	private String offTime; // 关闭时间
	private int runFlag; // 设备运行状态
	private ArrayList<Integer> weeks; // 定时生效的星期
	
	public int getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getOnTime() {
		return onTime;
	}

	public void setOnTime(String onTime) {
		this.onTime = onTime;
	}

	public String getOffTime() {
		return offTime;
	}

	public void setOffTime(String offTime) {
		this.offTime = offTime;
	}

	public int getRunFlag() {
		return runFlag;
	}

	public void setRunFlag(int runFlag) {
		this.runFlag = runFlag;
	}

	/**
	 * Returns the stored list itself, so in-place changes affect every schedule holding it.
	 */
	public ArrayList<Integer> getWeeks() {
		return weeks;
	}
	
	/**
	 * Same join as the submit form, but with names from GlobalModels and a full-width comma.
	 */
	public String getWeeksString() {
		String strWeeks = "";
		
		if(weeks != null){
			for(int i=0; i<weeks.size(); i++){
				strWeeks += GlobalModels.getWeekName(weeks.get(i))+"，";
			}
			
			if(strWeeks.length() > 1){
				strWeeks = strWeeks.substring(0, strWeeks.length()-1);
			}
			
			
			return strWeeks;
		}

		
		return strWeeks;
	}
	
	/**
	 * Joins raw day numbers with ASCII commas and drops the trailing one, e.g. [1, 3] becomes 1,3,
	 * and then 1,3; a null or empty list gives an empty string.
	 */
	public String getWeeksStringSubmit() {
		String strWeeks = "";
		
		if(weeks != null){
			for(int i=0; i<weeks.size(); i++){
				strWeeks += weeks.get(i)+",";
			}
			
			if(strWeeks.length() > 1){
				strWeeks = strWeeks.substring(0, strWeeks.length()-1);
			}
			
			
			return strWeeks;
		}
		
		
		return strWeeks;
	}

	public void setWeeks(ArrayList<Integer> weeks) {
		this.weeks = weeks;
	}

	/**
	 * A shallow copy: the edit screen replaces the week list instead of changing it, so the copy
	 * can be edited without touching the original.
	 */
	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("PlugSchedule", "error in clone()", e);
		}
		return o;
	}
}
