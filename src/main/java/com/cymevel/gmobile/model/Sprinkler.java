/*
 * Models a sprinkler controller's channel selection, timed schedules, sequential-run settings and
 * name/location edit data, each filled by its own JSON parser. channles is a six-character flag
 * string: transferFormJson reads it, and the channel-by-ID helpers read or change one position of
 * it. transferAUTOFormJson builds schedulesList, which the schedule lookup and weekday checks use.
 * transferSequentialFormJson and transferSequentialToJson read and write the sequential settings
 * under the same keys. transferEditFormJson fills the name, room id and room choices that
 * findIndexByLocaltionID searches.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.common.log.LogUtil;
import com.cymevel.gmobile.model.base.IJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sprinkler implements IJson, Cloneable {	
	/*
	 * startTime		开始时间
	 * precondtion		条件
	 * weather_temperature	温度开启
	 * 
	 * repeatDays		重复天数
	 * sequentialOrder	执行顺序
	 */	
	private String startTime;
	private int precondition;
	private int weather_temperature;
	private ArrayList<Integer> repeatDays;
	/**
	 * Each entry pairs a channel number (key) with a duration (value). The same pairing is read
	 * from and written to "sequentialOrder".
	 */
	private ArrayList<EntityKeyValueInt> sequentialOrder;
	

	private ArrayList<SprinklerSchedule> schedulesList; 	
	private String name;  //终端的别名
	private int locationId; //所属房间Id
	/**
	 * Room choices, each with the room id as a String key and the room name as the value.
	 * findIndexByLocaltionID matches against the key.
	 */
	private ArrayList<EntityKeyValue> locationList;
	
	
	/**
	 * One character per channel, with '1' meaning selected. Position 1 is the first character, and
	 * the helpers act only when the string has exactly six characters.
	 */
	private String channles;
	public String getChannles() {
		return channles;
	}

	public void setChannles(String channles) {
		this.channles = channles;
	}
	
	public ArrayList<SprinklerSchedule> getSchedulesList() {
		return schedulesList;
	}

	public void setSchedulesList(ArrayList<SprinklerSchedule> schedulesList) {
		this.schedulesList = schedulesList;
	}
	
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public ArrayList<Integer> getRepeatDays() {
		return repeatDays;
	}

	public void setRepeatDays(ArrayList<Integer> repeatDays) {
		this.repeatDays = repeatDays;
	}
	
	public int getPrecondition() {
		return precondition;
	}

	public void setPrecondition(int precondition) {
		this.precondition = precondition;
	}
	
	public int getWeather_temperature() {
		return weather_temperature;
	}

	public void setWeather_temperature(int weather_temperature) {
		this.weather_temperature = weather_temperature;
	}

	public ArrayList<EntityKeyValueInt> getSequentialOrder() {
		return sequentialOrder;
	}

	public void setSequentialOrder(ArrayList<EntityKeyValueInt> sequentialOrder) {
		this.sequentialOrder = sequentialOrder;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLocationId() {
		return locationId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}
	
	public ArrayList<EntityKeyValue> getLocationList() {
		return locationList;
	}

	public void setLocationList(ArrayList<EntityKeyValue> locationList) {
		this.locationList = locationList;
	}

	/**
	 * 指定索引(从1开始)的通道是否被选中，返回true or false 
	 * @return
	 */
	public boolean getChannelByID(int index)
	{
		// Applies the two-argument check to the stored channel string.
		return getChannelByID(channles,  index);
	}
	
	public boolean getChannelByID(String strChannle, int index)
	{
		// Null, empty or any length other than six gives false. Otherwise the character at index-1
		// is compared with "1". For example, "010011" with index 2 gives true and with index 1
		// gives false. index must be between 1 and 6, or substring throws.
		if(strChannle==null || strChannle.equals("")  || strChannle.length()!=6) 
			return false;
		
		return strChannle.substring(index - 1, index).equals("1");
	}
	
	/**
	 * 根据索引位置(从1开始)设置通道为 true or false 
	 */
	public void setChannelByID(int index, boolean _val)
	{
		// The stored string changes only when it is already six characters long, because the
		// helper returns other input unchanged.
		channles = setChannelByID(channles,  index, _val);
	}
	
	public String setChannelByID(String strChannle, int index, boolean _val)
	{
		if(strChannle==null || strChannle.equals("")  || strChannle.length()!=6) 
			return strChannle;

		// Rebuilds the string from the part before the position, the new flag and the part after,
		// so the length stays six. For example, "010011" with index 3 and true gives "01" + "1" +
		// "011" = "011011".
		String _channel = strChannle.substring(0, index - 1);
		_channel += _val ? "1" : "0";
		_channel +=  strChannle.substring(index);

		return _channel;
	}
	
	/**
	 * Compares each key with the id converted to a decimal string, so 12 matches "12". The result
	 * is 0 both when the first entry matches and when nothing matches or the list is null, so an
	 * unknown id maps to the first position.
	 */
	public int findIndexByLocaltionID(int locationID) {
		if(locationList != null)
		{
			for (int i = 0; i < locationList.size(); i++) {
				if (locationList.get(i).getKey().equals("" + locationID)) {
					return i;
				}
			}			
		}	
		
		return 0;
	}
	
	/**
	 * Returns the first schedule whose id matches, or null when there is none or the list is null.
	 */
	public SprinklerSchedule findSchedulePeriodBySchID(int schID)
	{
		if(schedulesList != null)
		{
			for(int i = 0; i < schedulesList.size();i++)
			{
				if(schedulesList.get(i).getScheduleId() == schID)
				{
					return schedulesList.get(i);
				}
			}			
		}		

		return null;
	}

	/**
	 * 删除指定的SchedulePeriod 
	 * @param schID
	 */
	public void removeSchedulePeriodBySchID(int schID)
	{
		if(schedulesList != null)
		{
			for(int i = 0; i < schedulesList.size();i++)
			{
				if(schedulesList.get(i).getScheduleId() == schID)
				{
					schedulesList.remove(i);
				}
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
		// Works like the plug's version: the day is rejected if any schedule other than
		// currSelSchID lists it, and a null list gives true. This lets callers keep each weekday
		// in at most one schedule.
		if(schedulesList != null)
		{
			for(int i = 0; i < schedulesList.size();i ++)
			{
				if(schedulesList.get(i).getScheduleId() != currSelSchID)
				{				
					if(schedulesList.get(i).getWeekDaysList().contains(day))
					{
						return false;
					}
				}
			}				
		}
		return true;		
	}

	
	public Sprinkler() {
	}

	@Override
	public void transferFormJson(String json) {
		if (json == null)
			return;
		try {
			JSONObject jsonObject = new JSONObject(json);
			// getString throws when "channels" is absent. The exception is logged, and channles
			// keeps its previous value.
			channles = jsonObject.getString("channels");
			
		} catch (JSONException e) {
			Log.i("transferFormJson", "transferFormJson() error", e);
			return;
		}
	}

	// Sprinkler 定时 json 解析
	public void transferAUTOFormJson(String json) {
		if (json == null)
			return;
		try {	
			 // The top level here is an array of schedules. Each element must have "scheduleId",
			 // "channels", "periods" and "weekly_day", or getInt, getString or getJSONArray throws
			 // and parsing stops.
			 JSONArray jsonArray = new JSONArray(json);							
			// The previous schedules are dropped before parsing. After a failure, the list holds
			// only the elements completed before the bad one.
			schedulesList = new ArrayList<SprinklerSchedule>();
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					SprinklerSchedule sprinklerSchedule = new SprinklerSchedule();
					JSONObject schObj = jsonArray.getJSONObject(i);
					sprinklerSchedule.setScheduleId(schObj.getInt("scheduleId"));
					sprinklerSchedule.setChannels(schObj.getString("channels"));
			
					ArrayList<EntityKeyValueInt> periodList = new ArrayList<EntityKeyValueInt>();
					JSONArray arr_periods = schObj.getJSONArray("periods");
					for (int j = 0; j < arr_periods.length(); j++) {
						EntityKeyValueInt _keyvalue = new EntityKeyValueInt();
						JSONObject obj_Period = arr_periods.getJSONObject(j);
						_keyvalue.setKey(obj_Period.getInt("stid"));  
						// The start id goes in key and the end id in value, which
						// SprinklerSchedule.verifyPeriodTime treats as a half-open range.
						_keyvalue.setValue(obj_Period.getInt("etid")); 

						periodList.add(_keyvalue);
					}					
					ArrayList<Integer> weekDaysList = new ArrayList<Integer>();
					JSONArray arr_weekDays = schObj.getJSONArray("weekly_day");
					for(int k = 0; k < arr_weekDays.length(); k++) {
						weekDaysList.add(arr_weekDays.getInt(k));
					}	
					sprinklerSchedule.setWeekDaysList(weekDaysList);		
					sprinklerSchedule.setPeriodList(periodList);				
					schedulesList.add(sprinklerSchedule);
				}
			}
		} catch (JSONException e) {
			Log.i("transferAUTOFormJson", "transferFormJson() error", e);
			return;
		}
	}
	
	// Sprinkler 顺序执行 json 解析
	public void transferSequentialFormJson(String json) {
		if (json == null)
			return;
		try {	
			JSONObject jsonObj = new JSONObject(json);								

			// The fields are assigned one by one, so a missing key stops parsing part-way. For
			// example, if "weather_temperature" is absent, startTime and precondition are already
			// updated, but the temperature and both lists keep their old values.
			startTime = jsonObj.getString("startTime");
			precondition = jsonObj.getInt("precondition");
			weather_temperature = jsonObj.getInt("weather_temperature");
	
			sequentialOrder = new ArrayList<EntityKeyValueInt>();
			JSONArray arr_periods = jsonObj.getJSONArray("sequentialOrder");
			for (int j = 0; j < arr_periods.length(); j++) {
				EntityKeyValueInt _keyvalue = new EntityKeyValueInt();
				JSONObject obj_Period = arr_periods.getJSONObject(j);
				_keyvalue.setKey(obj_Period.getInt("channel"));  
				// Each entry pairs the channel with its duration in the same key/value order that
				// transferSequentialToJson writes back.
				_keyvalue.setValue(obj_Period.getInt("duration")); 

				sequentialOrder.add(_keyvalue);
			}					
			repeatDays = new ArrayList<Integer>();
			JSONArray arr_weekDays = jsonObj.getJSONArray("repeatDays");
			for(int k = 0; k < arr_weekDays.length(); k++) {
				repeatDays.add(arr_weekDays.getInt(k));
			}			
		} catch (JSONException e) {
			Log.i("transferSequentialFormJson", "transferFormJson() error", e);
			return;
		}
	}
	
	public void transferEditFormJson(String json) {
		if (json == null)
			return;
		try {	
			JSONObject jsonObj = new JSONObject(json);

			// name and locationId are taken from the top level of the object, and the room choices
			// are taken from the "locationList" array.
			name = jsonObj.getString("name");			
			locationId = jsonObj.getInt("locationId");
			
			locationList = new ArrayList<EntityKeyValue>();
			JSONArray arr_periods = jsonObj.getJSONArray("locationList");
			for (int j = 0; j < arr_periods.length(); j++) {
				EntityKeyValue _keyvalue = new EntityKeyValue();
				JSONObject obj_Period = arr_periods.getJSONObject(j);
				// The room id is read as a String here, which is why findIndexByLocaltionID
				// converts its int argument to text before comparing.
				_keyvalue.setKey(obj_Period.getString("locationId"));
				_keyvalue.setValue(obj_Period.getString("locationName")); 

				locationList.add(_keyvalue);
			}			
		} catch (JSONException e) {
			Log.i("transferSequentialFormJson", "transferFormJson() error", e);
			return;
		}
	}
	
	public String transferToJson() {		
		return null;
	}
	
	

	/**
	 * Writes the same keys that transferSequentialFormJson reads, so the resulting text parses
	 * back into the same values. repeatDays and sequentialOrder must be non-null, from the parser
	 * or the setters, or the loops throw NullPointerException. A JSONException is logged, and
	 * whatever was put before it is still returned.
	 */
	public String transferSequentialToJson() {
		JSONObject schedule = new JSONObject();
		try {
			schedule.put("startTime", startTime);
			schedule.put("precondition", precondition);
			schedule.put("weather_temperature", weather_temperature);
	
			JSONArray arr_repeatDays = new JSONArray();
			for(int i = 0; i < repeatDays.size(); i++)
			{
				arr_repeatDays.put(repeatDays.get(i));
			}			
			schedule.put("repeatDays", arr_repeatDays);
			
			JSONArray arr_sequentialOrder = new JSONArray();
			for (int i = 0; i < sequentialOrder.size(); i++) {
				JSONObject period = new JSONObject();
				period.put("channel", sequentialOrder.get(i).getKey());
				period.put("duration", sequentialOrder.get(i).getValue()); 
				arr_sequentialOrder.put(period);
			}
			schedule.put("sequentialOrder", arr_sequentialOrder);

		} catch (JSONException e) {
			LogUtil.error("WeekSchedule", "transferToJson() error", e);
		}		
		
		Log.i("transferSequentialToJson", schedule.toString());

		return schedule.toString();
	}

}
