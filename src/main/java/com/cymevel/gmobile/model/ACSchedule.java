/*
 * A weekly schedule made of an id, the weekday numbers it applies to and its time periods, which
 * are kept ordered by stid. getPeriodList and setPeriodList sort the periods in place with the
 * shared comparator, while getOldPreiodList returns them as they stand. verifyPeriodTime checks a
 * period against the others by expanding each one into its integer slots. transferToJson writes
 * the periods, weekdays and id as JSON, and reading JSON is a no-op.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.common.log.LogUtil;
import com.cymevel.gmobile.model.base.IJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACSchedule implements Serializable,IJson {
	private int id;
	private ArrayList<ACSchedulePeriod> periodList = new ArrayList<ACSchedulePeriod>();
	ArrayList<Integer> weekNames = new ArrayList<Integer>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ArrayList<ACSchedulePeriod> getPeriodList() {
		// Sorting mutates the stored list on every read, so an index taken from an earlier read
		// can point to a different period afterwards.
		Collections.sort(periodList,comparator);
		return periodList;
	}

	public ArrayList<ACSchedulePeriod> getOldPreiodList() {
		return periodList;
	}

	public void setPeriodList(ArrayList<ACSchedulePeriod> periodList) {
		// The caller's own list is sorted before it is kept, so the caller sees the new order too.
		Collections.sort(periodList,comparator);
		this.periodList = periodList;
	}

	public ArrayList<Integer> getWeekNames() {
		return weekNames;
	}

	public void setWeekNames(ArrayList<Integer> weekNames) {
		this.weekNames = weekNames;
	}

	public ACSchedulePeriod findPeriodById(int id) {
		for (int i = 0; i < periodList.size(); i++) {
			if (periodList.get(i).getId() == id) {
				return periodList.get(i);
			}
		}
		return null;
	}

	/**
	 * Orders periods by stid ascending. Plain subtraction is fine while stid values stay small and
	 * non-negative. Static, so it is not part of a serialized schedule.
	 */
	static Comparator<ACSchedulePeriod> comparator = new Comparator<ACSchedulePeriod>() {

		@Override
		public int compare(ACSchedulePeriod s1, ACSchedulePeriod s2) {

			return s1.getStid() - s2.getStid();

		}
	};

	/**
	 * icurrIndex is the position, in periodList's current order, of the period being edited, which
	 * is skipped so it does not clash with itself; a value outside the list, such as -1, checks a
	 * new period. An empty list always passes.
	 */
	public boolean verifyPeriodTime(ACSchedulePeriod _entity, int icurrIndex) {
		if (periodList != null && periodList.size() != 0) {
			// 设置暂存变
			ArrayList<Integer> curr_section = timeToSectionArrayList(
					_entity.getStid(), _entity.getEtid());

			// 判断时间段是否有交集
			for (int i = 0; i < periodList.size(); i++) {
				if (icurrIndex != i) {
					ArrayList<Integer> tmp_section = timeToSectionArrayList(
							periodList.get(i).getStid(), periodList.get(i)
									.getEtid());

					for (Integer current : tmp_section) {
						// Ranges are half-open: 8..10 covers slots 8 and 9, so a period 10..12
						// that starts where it ends passes, while 9..11 shares slot 9 and fails.
						if (curr_section.contains(current)) {
							return false;
						}
					}
				}
			}
		}

		return true;
	}

	// 将时间段转换为列表
	public ArrayList<Integer> timeToSectionArrayList(int iStart, int iEnd) {

		ArrayList<Integer> arr_Section = new ArrayList<Integer>();

		// When iEnd is not above iStart the list is empty, and such a period never clashes with
		// anything.
		for (int j = iStart; j < iEnd; j++) {
			arr_Section.add(j);
		}
		return arr_Section;
	}
	
	@Override
	public void transferFormJson(String json) {
		
	}

	@Override
	public String transferToJson() {
		JSONObject schedule = new JSONObject();
		try {
			JSONArray arr_periods = new JSONArray();
			if (periodList != null) {
				
				// Periods are sorted before writing so they come out by start; null entries are
				// skipped and each period's own id is not written.
				Collections.sort(periodList,comparator);
				for(int i=0;i<periodList.size();i++){
					ACSchedulePeriod _period = periodList.get(i);
					if (_period != null) {
						JSONObject _tmpJson = new JSONObject();
						_tmpJson.put("stid", _period.getStid());
						_tmpJson.put("etid", _period.getEtid());
						_tmpJson.put("runMode", _period.getRunMode());
						_tmpJson.put("setpoint", _period.getSetpoint());
						_tmpJson.put("windLevel", _period.getWindLevel());
						// Concatenation turns a null color into the text "null" rather than a JSON
						// null.
						_tmpJson.put("color",_period.getColor()+"" );
						arr_periods.put(_tmpJson);
					}
				}
			}
			JSONArray arr_days = new JSONArray();
			if(weekNames!=null){
				for(int i=0;i<weekNames.size();i++){
					arr_days.put(weekNames.get(i));
				}
			}
			schedule.put("periods", arr_periods);
			schedule.put("weekNames", arr_days);
			schedule.put("id",id);
		} catch (JSONException e) {
			// On error the method still returns whatever was put into schedule before the failure.
			LogUtil.error("transferAUTOToJson", "transferToJson() error",e);
		}
		Log.i("schedule",schedule.toString());
		return schedule.toString();
	}
}
