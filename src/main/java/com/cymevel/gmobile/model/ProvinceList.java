/*
 * Holds the province list parsed from a JSON array and answers lookups by province code, taking
 * the first match in list order. The getter rewrites one name before returning the list, and
 * toArrayProviceString turns any given list into its names.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.model.base.IJson;
import com.cymevel.gmobile.util.TransferFormJsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ProvinceList implements IJson, Cloneable {
	private ArrayList<Province> provinceList = new ArrayList<Province>();
	private int list_size = provinceList.size();

	public ArrayList<Province> getProvinceList() {
		// Renames the entry named 重庆 to carry a leading c and space on the shared Province
		// objects, so the change shows wherever they are used; later calls find no match and leave
		// it as is.
		int list_size = provinceList.size();
		for (int i = 0; i < list_size; i++) {
			Province ss = provinceList.get(i);
			if (ss.getProvinceName().equals("重庆")) {
				ss.setProvinceName("c 重庆");
				provinceList.set(i, ss);
			}
		}

		return provinceList;
	}

	public void setProvinceList(ArrayList<Province> provinceList) {
		this.provinceList = provinceList;
	}

	/**
	 * 根据 provinceCode 查询 该省份
	 * 
	 * @param provinceCode
	 * @return
	 */
	public Province findByProvinceCode(String provinceCode) {
		for (Province _province : provinceList) {
			if (_province.getProvinceCode().equals(provinceCode)) {
				return _province;
			}
		}
		return null;
	}

	public String[] toArrayProviceString(ArrayList<Province> tmp_provinceList) {
		String[] displayValues = new String[tmp_provinceList.size()];
		for (int i = 0; i < tmp_provinceList.size(); i++) {
			displayValues[i] = tmp_provinceList.get(i)
					.getProvinceName();
		}

		return displayValues;
	}

	/**
	 * 获取所在省Province 的索引值
	 * 
	 * @param provinceCode
	 * @return
	 */
	public int getIndexListByProvinceCode(String provinceCode) {
		// Returns 0 for no match, the same as a match at the first position.
		if (provinceList != null) {
			for (int i = 0; i < provinceList.size(); i++) {
				if (provinceList.get(i).getProvinceCode().equals(provinceCode)) {
					return i;
				}
			}
		}

		return 0;
	}

	@Override
	public void transferFormJson(String json) {
		// The reply must be a top-level JSON array, not an object; an empty string or a parse
		// error keeps the previous list.
		if (json.equals("")) {
			return;
		}

		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(json);

			this.provinceList = TransferFormJsonUtil
					.ProvinceListTransferFormJson(jsonArray);
		} catch (JSONException e) {
			Log.i("ProvinceList", "transferFormJson() error", e);
		}

		return;
	}

	@Override
	public String transferToJson() {
		return null;
	}

}
