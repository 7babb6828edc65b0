/*
 * Models a smart plug's live state and its weekly schedules, both filled from JSON text.
 * transferFormJson takes the remaining seconds from the top level and the power, current, switch
 * and timer values from a nested "terminalSocket" object. transferAUTOFormJson sets autoMode and
 * replaces schedulePeriodList with entries built from a "processList" array. The find, remove and
 * weekday-check methods work on that list. find and remove dereference the list without a null
 * check, so transferAUTOFormJson or setSchedulePeriodList must have run first.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.model.base.IJson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartPlug implements IJson, Cloneable {
	private String tId;
	public String gettId() {
		return tId;
	}

	public void settId(String tId) {
		this.tId = tId;
	}

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	private String mId;
	private int rfStatus;
	
	public int getRfStatus() {
		return rfStatus;
	}

	public void setRfStatus(int rfStatus) {
		this.rfStatus = rfStatus;
	}

	private int currentPower;
	private int maxElectricCurrent;
	private String aliasName;
	private String startTime;

	public int getCurrentPower() {
		return currentPower;
	}

	public void setCurrentPower(int currentPower) {
		this.currentPower = currentPower;
	}

	public int getMaxElectricCurrent() {
		return maxElectricCurrent;
	}

	public void setMaxElectricCurrent(int maxElectricCurrent) {
		this.maxElectricCurrent = maxElectricCurrent;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getTotalPower() {
		return totalPower;
	}

	public void setTotalPower(int totalPower) {
		this.totalPower = totalPower;
	}

	public int getSwitchStatus() {
		return switchStatus;
	}

	public void setSwitchStatus(int switchStatus) {
		this.switchStatus = switchStatus;
	}

	public int getTimerSet() {
		return timerSet;
	}

	public void setTimerSet(int timerSet) {
		this.timerSet = timerSet;
	}

	public int getSurplusSeconds() {
		return surplusSeconds;
	}

	public void setSurplusSeconds(int surplusSeconds) {
		this.surplusSeconds = surplusSeconds;
	}

	private int totalPower;
	private int switchStatus;
	
	private int autoMode; // 是否启用自动控制
	public int getAutoMode() {
		return autoMode;
	}

	public void setAutoMode(int autoMode) {
		this.autoMode = autoMode;
	}

	private int timerSet;
	private int surplusSeconds;
	/**
	 * Each entry holds a schedule id, a list of weekday numbers and a list of start/end pairs, as
	 * built by transferAUTOFormJson.
	 */
	private ArrayList<PlugSchedulePeriod> schedulePeriodList;
	
	public ArrayList<PlugSchedulePeriod> getSchedulePeriodList() {
		return schedulePeriodList;
	}

	public void setSchedulePeriodList(
			ArrayList<PlugSchedulePeriod> schedulePeriodList) {
		this.schedulePeriodList = schedulePeriodList;
	}

	// 根据选定的SchPeriodID 查找PlugSchedulePeriod
	public PlugSchedulePeriod findPlugSchedulePeriodBySchID(int schID) {
		// Scans the list in order and returns the first entry whose id matches, or null when none
		// matches. Throws NullPointerException if the list was never set.
		for (int i = 0; i < schedulePeriodList.size(); i++) {
			if (schedulePeriodList.get(i).getScheduleId() == schID) {
				return schedulePeriodList.get(i);
			}
		}
		return null;
	}
	
	public void removePlugSchedulePeriodBySchID(int schID) {
		// Removes only the first entry with a matching id. The break also keeps the loop from
		// reading indexes that shifted after remove, so a duplicated id leaves later copies in
		// place.
		for (int i = 0; i < schedulePeriodList.size(); i++) {
			if (schedulePeriodList.get(i).getScheduleId() == schID) {
				schedulePeriodList.remove(i);
				break;
			}
		}
	}	

	/**
	 * 是否选择指定星期几的
	 * @param day
	 * @param currSelSchID
	 * @return
	 */
	public boolean isSelectWeekly(int day, int currSelSchID)
	{
		// Returns false as soon as any schedule other than currSelSchID already lists the day. The
		// schedule being edited is skipped so that its own days do not block it, and a null list
		// gives true. For example, with schedules {1:[1,3], 2:[5]}, day 3 with currSelSchID 2
		// gives false, while currSelSchID 1 gives true.
		if(schedulePeriodList != null)
		{
			for(int i = 0; i < schedulePeriodList.size();i ++)
			{
				if(schedulePeriodList.get(i).getScheduleId() != currSelSchID)
				{				
					if(schedulePeriodList.get(i).getWeekDaysList().contains(day))
					{
						return false;
					}
				}
			}				
		}
		return true;		
	}	

	public SmartPlug() {
	}

	@Override
	public void transferFormJson(String json) {
		if (json == null)
			return;
		try {	
			JSONObject jsonObject = new JSONObject(json);
			// surplusSeconds is read from the top-level object before jsonObject is pointed at the
			// nested "terminalSocket" object. Every later field comes from that nested object.
			surplusSeconds = GlobalModels.getFromJsonInt(jsonObject, "surplusSeconds");
			// getJSONObject throws when "terminalSocket" is absent. The exception is caught and
			// logged, surplusSeconds keeps its newly read value, and every other field keeps its
			// previous value.
			jsonObject = jsonObject.getJSONObject("terminalSocket");	
			tId = GlobalModels.getFromJsonString(jsonObject, "TId");
			mId = GlobalModels.getFromJsonString(jsonObject, "MId");
			aliasName = GlobalModels.getFromJsonString(jsonObject, "aliasName");	
			rfStatus = GlobalModels.getFromJsonInt(jsonObject, "rfStatus");			
			totalPower= GlobalModels.getFromJsonInt(jsonObject, "totalPower");
			currentPower  = GlobalModels.getFromJsonInt(jsonObject, "currentPower");
			maxElectricCurrent = GlobalModels.getFromJsonInt(jsonObject, "maxElectricCurrent");
			switchStatus=GlobalModels.getFromJsonInt(jsonObject, "switchStatus");		
			// The minutes value is read under the key "setTmingMinute", spelled exactly as the
			// sender writes it.
			timerSet=GlobalModels.getFromJsonInt(jsonObject, "setTmingMinute");
			startTime=GlobalModels.getFromJsonString(jsonObject, "powerStartTime");
		} catch (JSONException e) {
			Log.i("DeviceList", "transferFormJson() error", e);
			return;
		}
	}


	private void convertDate(long sd)
	{
		Date dat = new Date(sd);
		GregorianCalendar gc = new GregorianCalendar();  
	    gc.setTime(dat);  //Date类型转成Calendar类型   
	    
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss"); 
        StringBuilder sb = new StringBuilder();  
        sb.append(format.format(gc.getTime()));
        System.out.println(sb);
		}
	
	// 智能插座定时 json 解析
	public void transferAUTOFormJson(String json) {
		if (json == null)
			return;
		try {	
			 JSONObject jsonObject = new JSONObject(json);		
			// getInt throws when "enable" is missing, so parsing stops before schedulePeriodList
			// is replaced.
			autoMode = jsonObject.getInt("enable");

			JSONArray jsonArray = jsonObject.getJSONArray("processList");			
			// The old list is discarded before parsing starts. If an exception happens part-way,
			// the list holds only the schedules built before the failing element, and that element
			// is not added.
			schedulePeriodList = new ArrayList<PlugSchedulePeriod>();
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					PlugSchedulePeriod plugSchedulePeriod = new PlugSchedulePeriod();
					JSONObject periods = jsonArray.getJSONObject(i);
					plugSchedulePeriod.setScheduleId(periods.getInt("id"));
			
					ArrayList<EntityKeyValueInt> periodList = new ArrayList<EntityKeyValueInt>();
					JSONArray arr_periods = periods.getJSONArray("periods");
					for (int j = 0; j < arr_periods.length(); j++) {
						EntityKeyValueInt _keyvalue = new EntityKeyValueInt();
						JSONObject obj_Period = arr_periods.getJSONObject(j);
						// Each period is stored with "stid" as the key and "etid" as the value.
						// This is the same start/end pairing that SprinklerSchedule uses.
						_keyvalue.setKey(obj_Period.getInt("stid"));  
						_keyvalue.setValue(obj_Period.getInt("etid")); 

						periodList.add(_keyvalue);
					}					
					ArrayList<Integer> weekDaysList = new ArrayList<Integer>();
					// Weekdays are read from "weekNames" as integers and kept in array order.
					// isSelectWeekly later tests membership in this list.
					JSONArray arr_weekDays = periods.getJSONArray("weekNames");
					for(int k = 0; k < arr_weekDays.length(); k++) {
						weekDaysList.add(arr_weekDays.getInt(k));
					}	
					plugSchedulePeriod.setWeekDaysList(weekDaysList);		
					plugSchedulePeriod.setPeriodList(periodList);				
					schedulePeriodList.add(plugSchedulePeriod);
			}
			}

		} catch (JSONException e) {
			Log.i("SchedulePeriodList", "transferFormJson() error", e);
			return;
		}
	}
	
	@Override
	public String transferToJson() {
		return null;
	}
}
