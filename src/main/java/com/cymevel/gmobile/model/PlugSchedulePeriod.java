/*
 * Holds one automatic switch schedule: time periods stored as an int start key and end value, plus
 * week days and an id. Periods can be found by start, replaced in place and checked for overlap
 * before transferAUTOToJson serializes the whole schedule.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.common.log.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlugSchedulePeriod implements Cloneable {
	private ArrayList<EntityKeyValueInt> periodList = null;
	private ArrayList<Integer> weekDaysList = null;
	private int scheduleId;

	public PlugSchedulePeriod() {

	}

	/**
	 * @return the periodList
	 */
	public ArrayList<EntityKeyValueInt> getPeriodList() {
		return periodList;
	}

	/**
	 * @param periodList
	 *            the periodList to set
	 */
	public void setPeriodList(ArrayList<EntityKeyValueInt> periodList) {
		this.periodList = periodList;
	}

	/**
	 * @return the weekDaysList
	 */
	public ArrayList<Integer> getWeekDaysList() {
		return weekDaysList;
	}

	/**
	 * @param weekDaysList
	 *            the weekDaysList to set
	 */
	public void setWeekDaysList(ArrayList<Integer> weekDaysList) {
		this.weekDaysList = weekDaysList;
	}

	/**
	 * @return the scheduleId
	 */
	public int getScheduleId() {
		return scheduleId;
	}

	/**
	 * @param scheduleId
	 *            the scheduleId to set
	 */
	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	/**
	 * 
	 * 根据 key 查询 当前 list 中的该元素
	 * 
	 * @param periodId
	 * @return
	 */
	public EntityKeyValueInt findPeriodById(int periodId) {
		// Matches on the key, i.e. the period start, and returns the first hit or null; a null
		// periodList throws NullPointerException here.
		for (EntityKeyValueInt entity : periodList) {
			if (entity.getKey() == periodId) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * 根据 key 查询 当前 list 是否包含该元素 返回元素索引
	 * 
	 * @param iKey
	 * @return
	 */
	public int findPeriodIndexById(int iKey) {
		// Returns -1 when no period starts at iKey; the index it gives is what updatePeriodList
		// and verifyPeriodTime expect.
		for (int i = 0; i < periodList.size(); i++) {
			if (periodList.get(i).getKey() == iKey) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 更新当前元素
	 * 
	 * 目前逻辑 先移除 在加入
	 */
	public void updatePeriodList(int index, EntityKeyValueInt entity) {
		// Removing then inserting at the same index keeps the period's position; an index outside
		// the list throws IndexOutOfBoundsException before anything changes.
		periodList.remove(index);
		periodList.add(index, entity);
	}

	/**
	 * 检查 时间段 是否与其他时间段重叠
	 * 
	 * @param _entity
	 * @param icurrIndex
	 * @return
	 */
	public boolean verifyPeriodTime(EntityKeyValueInt _entity, int icurrIndex) {
		// Each period becomes its whole units from start up to but not including end, and any
		// shared unit is an overlap. icurrIndex skips the period being edited so it cannot clash
		// with itself; -1 checks a new one. Example: 8 to 10 gives {8,9}, 9 to 12 gives {9,10,11},
		// 9 is shared, so false; 8 to 10 against 10 to 12 passes.
		if (periodList == null || periodList.size() == 0) {
			return true;
		}

		ArrayList<Integer> curr_section = timeToSectionArrayList(
				_entity.getKey(), _entity.getValue());
		for (int i = 0; i < periodList.size(); i++) {
			if (icurrIndex != i) { // 不是当前元素
				ArrayList<Integer> tmp_section = timeToSectionArrayList(
						periodList.get(i).getKey(), periodList.get(i).getValue());
				for (Integer section : tmp_section) {
					if (curr_section.contains(section)) { // 如果当前时间段与某一个时间段有重叠
						return false;
					}
				}
			}
		}

		return true;

	}

	/**
	 * 将 时间段 存储到 一个集合里面去
	 * 
	 * @param iStart
	 * @param iEnd
	 * @return
	 */
	public ArrayList<Integer> timeToSectionArrayList(int iStart, int iEnd) {
		ArrayList<Integer> arr_Section = new ArrayList<Integer>();

		// An end not above the start yields an empty list, so such a period never overlaps
		// anything.
		for (int i = iStart; i < iEnd; i++) {
			arr_Section.add(i);
		}

		return arr_Section;
	}

	/**
	 * 自动开关-保存请求数据（JSON格式）
	 * 
	 * @return
	 */
	public String transferAUTOToJson() {
		// Builds {periods:[{stid,etid}], weekNames:[...], id}; null lists become empty arrays and
		// null period entries are skipped.
		JSONObject schedule = new JSONObject();

		try {
			JSONArray arr_periods = new JSONArray();
			if (periodList != null) {
				for (int i = 0; i < periodList.size(); i++) {
					EntityKeyValueInt _entity = periodList.get(i);
					if (_entity != null) {
						JSONObject _tmpJson = new JSONObject();
						_tmpJson.put("stid", _entity.getKey());
						_tmpJson.put("etid", _entity.getValue());
						arr_periods.put(_tmpJson);
					}
				}
			}
			JSONArray arr_days = new JSONArray();
			if (weekDaysList != null) {
				for (int i = 0; i < weekDaysList.size(); i++) {
					arr_days.put(weekDaysList.get(i));
				}
			}

			schedule.put("periods", arr_periods);
			schedule.put("weekNames", arr_days);
			schedule.put("id", scheduleId);
		} catch (JSONException e) {
			LogUtil.error("transferAUTOToJson", "transferToJson() error", e);
		}

		Log.i("schedule", schedule.toString());
		return schedule.toString();
	}

}
