/*
 * One sprinkler schedule, made of an id, a channel flag string, weekday numbers and start/end
 * pairs. verifyPeriodTime checks a candidate period against the other periods by expanding each
 * into its integer slots with timeToSectionArrayList. transferToJson writes the weekdays, channels
 * and periods under the keys that Sprinkler.transferAUTOFormJson reads; scheduleId is not included
 * in that output.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.common.log.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SprinklerSchedule implements Cloneable {
	
	private int scheduleId;						//定时id
	private ArrayList<EntityKeyValueInt> periodList = null;		//时段的list  
	private ArrayList<Integer> weekDaysList = null;			//一周的list
	private String channels;
	
	public SprinklerSchedule() {
	}

	public ArrayList<EntityKeyValueInt> getPeriodList() {
		return periodList;
	}

	public void setPeriodList(ArrayList<EntityKeyValueInt> periodList) {
		this.periodList = periodList;
	}

	public ArrayList<Integer> getWeekDaysList() {
		return weekDaysList;
	}

	public void setWeekDaysList(ArrayList<Integer> weekDaysList) {
		this.weekDaysList = weekDaysList;
	}

	public int getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getChannels() {
		return channels;
	}

	public void setChannels(String channels) {
		this.channels = channels;
	}

	public boolean verifyPeriodTime(EntityKeyValueInt _entity, int icurrIndex) {		
		// A null or empty list accepts any candidate. Otherwise the candidate is rejected if its
		// slots share any value with another period, and icurrIndex is skipped so that an edited
		// period is not compared with its own old entry. For example, candidate (3,6) against
		// (5,8) gives {3,4,5} and {5,6,7}, which share 5, so the result is false. Candidate (3,5)
		// against (5,8) gives true.
		if(periodList == null || periodList.size() == 0)
		{
			return true;
		}
		
		ArrayList<Integer> curr_section = timeToSectionArrayList(_entity.getKey(), _entity.getValue());
	
		for(int i = 0; i < periodList.size(); i++)
		{
			if(icurrIndex != i)
			{
				ArrayList<Integer> tmp_section = timeToSectionArrayList(periodList.get(i).getKey(), periodList.get(i).getValue());
	
				// 与其他时段有重叠则无效
				for (Integer section : tmp_section)
				{
					if(curr_section.contains(section))
					{
						return false;
					}
				}
			}
		}
		return true;
	}	
	
	/**
	 * 将具体时间 转换为固定的时间段
	 * @return
	 */
	public ArrayList<Integer> timeToSectionArrayList(int iStart, int iEnd)
	{
		// Lists every integer from iStart up to but not including iEnd. For example, (2,5) gives
		// [2,3,4], and iEnd less than or equal to iStart gives an empty list, which overlaps
		// nothing.
		ArrayList<Integer> arr_Section = new ArrayList<Integer>();
		for(int j = iStart; j < iEnd; j++)
		{
			arr_Section.add(j);
		}
		return arr_Section;
	}	
	
	public String transferToJson() {
		// Both weekDaysList and periodList must be non-null before this runs, or the loops throw
		// NullPointerException. Each period is written with its key as "stid" and its value as
		// "etid".
		JSONObject schedule = new JSONObject();
		try {
			
			JSONArray arr_weekDaysList = new JSONArray();
			for(int i = 0; i < weekDaysList.size(); i++)
			{
				arr_weekDaysList.put(weekDaysList.get(i));
			}			
			schedule.put("weekly_day", arr_weekDaysList);
			schedule.put("channels", channels);
	
			JSONArray arr_periodList = new JSONArray();
			for (EntityKeyValueInt _entity : periodList) {
				JSONObject period = new JSONObject();
				period.put("stid", _entity.getKey());
				period.put("etid", _entity.getValue()); 
				arr_periodList.put(period);
			}
			schedule.put("periods", arr_periodList);

		} catch (JSONException e) {
			LogUtil.error("SprinklerSchedule", "transferToJson() error", e);
		}		
		
		Log.i("SprinklerSchedule", schedule.toString());

		return schedule.toString();
	}

}
