/*
 * The set of schedules for one group, filled from a server JSON reply. It offers lookup and
 * removal by schedule id, and a weekday mask that shows which days other schedules already use.
 * transferToJson returns null.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.model.base.IJson;
import com.cymevel.gmobile.util.TransferFormJsonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ACScheduleList implements IJson,Cloneable{
	private int result;
	private int id;
	private int enable;
	private String gid;
	private ArrayList<ACSchedule> scheduleList = new ArrayList<ACSchedule>();
	

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public ArrayList<ACSchedule> getScheduleList() {
		return scheduleList;
	}

	public void setScheduleList(ArrayList<ACSchedule> scheduleList) {
		this.scheduleList = scheduleList;
	}

	public int[] getOtherSelectedWeekById(int currSelSchID){
		// Slot week-1 is set to 1 when any other schedule lists weekday week (1 to 7); weekday 3
		// sets index 2, and a value outside 1..7 throws ArrayIndexOutOfBoundsException.
		int[] otherSelectedWeeks = new int[7];
		for(ACSchedule ac:scheduleList){
			// An id that no schedule has marks the weekdays of every schedule.
			if(ac.getId()!=currSelSchID){
				ArrayList<Integer> weekNames = ac.getWeekNames();
				for(int week:weekNames){
					otherSelectedWeeks[week-1]=1;
				}
			}
		}
		return otherSelectedWeeks;
	}
	public ACSchedule findScheduleById(int id) {
		for (int i = 0; i < scheduleList.size(); i++) {
			if (scheduleList.get(i).getId() == id) {
				return scheduleList.get(i);
			}
		}
		return null;
	}

	public void remove(int id) {
		for (int i = 0; i < scheduleList.size(); i++) {
			if (scheduleList.get(i).getId() == id) {
				scheduleList.remove(i);
			}
		}
	}
	
	@Override
	public void transferFormJson(String json) {
		if(json!=null){
			try {
				JSONObject jsonObject=new JSONObject(json);
				// The fields change only when result is 1; otherwise, and for malformed JSON, the
				// old contents stay, and the result field itself is never set from the reply.
				if(GlobalModels.getFromJsonInt(jsonObject, "result")==1){
					// The schedules come from the "processList" array and replace the whole list.
					scheduleList=TransferFormJsonUtil.ACScheduleListTransferFormJson(GlobalModels.getFromJsonArray(jsonObject, "processList"));
					id=GlobalModels.getFromJsonInt(jsonObject, "id");
					gid=GlobalModels.getFromJsonString(jsonObject, "gid");
					enable=GlobalModels.getFromJsonInt(jsonObject, "enable");
				}
				
			} catch (JSONException e) {
				Log.i("instructionList", "transferFormJson() error",e);
			}
		}
	}

	@Override
	public String transferToJson() {
		return null;
	}
	
	
}
