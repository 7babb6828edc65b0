/*
 * Holds a province with its code, name, sort letter and city list, where each city is a key/value
 * pair of code and name. The lookups search cityList by code, and toArrayCityString turns a city
 * list into name strings in list order, so an array index and a list index line up.
 */
package com.cymevel.gmobile.model;

import java.util.ArrayList;

public class Province implements Cloneable {

	private String provinceCode; // 省编码
	private String provinceName; // 省名称
	private ArrayList<EntityKeyValue> cityList; // 城市
	private String sortLetters; // 排序字母
	

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public ArrayList<EntityKeyValue> getCityList() {
		return cityList;
	}

	public void setCityList(ArrayList<EntityKeyValue> cityList) {
		this.cityList = cityList;
	}

	/**
	 * 根据 cityCode 查询 该City
	 * 
	 * @param cityCode
	 * @return
	 */
	public EntityKeyValue findCityByCityCode(String cityCode) {
		// Returns the first city whose code equals cityCode, or null; a null cityList throws
		// NullPointerException.
		for (EntityKeyValue _entiy : cityList) {
			if (_entiy.getKey().equals(cityCode)) {
				return _entiy;
			}

		}

		return null;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	
	/**
	 * 获取城市所在集合中的 索引值
	 * @param cityId
	 * @return
	 */
	public int getIndexListByCityID(String cityId) {
		// Returns 0 both for a match at the first position and when nothing matches or the list is
		// null.
		if (cityList != null) {
			for (int i = 0; i < cityList.size(); i++) {
				if (cityList.get(i).getKey().equals(cityId)) {
					return i;
				}
			}
		}

		return 0;
	}
	
	
	/**
	 * 将 ArrayList<EntityKeyValue> 转换成 String[] 以便用于滚动选择器组件中
	 * @param tmp_cityList
	 * @return
	 */
	public String[] toArrayCityString(ArrayList<EntityKeyValue> tmp_cityList) {
		String[] displayValues = new String[tmp_cityList.size()];
		for (int i = 0; i < tmp_cityList.size(); i++) {
			displayValues[i] = tmp_cityList.get(i).getValue();
		}

		return displayValues;
	}

	@Override
	public String toString() {
		return provinceName;
	}
	

}
