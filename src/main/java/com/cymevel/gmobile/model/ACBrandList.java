/*
 * Holds an ordered list of air-conditioner brands and offers lookup by brand id and by module id,
 * removal and in-place replacement, and parsing of a server reply. The parsers do not fill this
 * instance. They first rebuild the air-conditioner modules, then replace the lists of the static
 * GlobalModels.sysBrandList and GlobalModels.userBrandList from the "sysAcBrands" and
 * "userAcBrands" arrays; the first is built with flag true and the second with false.
 * transferFormJson does this on the calling thread. transferFormJson1 does it on the application
 * thread pool and then broadcasts brand.find.ACTION.
 */
package com.cymevel.gmobile.model;

import android.content.Intent;
import android.util.Log;

import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.model.base.IJson;
import com.cymevel.gmobile.util.TransferFormJsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空调品牌列表
 */
public class ACBrandList implements IJson, Cloneable {
	/**
	 * Starts empty. setAcBrandList replaces it with the caller's own list object, not a copy.
	 */
	private ArrayList<ACBrand> acBrandList = new ArrayList<ACBrand>();

	public ArrayList<ACBrand> getAcBrandList() {
		return acBrandList;
	}

	public void setAcBrandList(ArrayList<ACBrand> acBrandList) {
		this.acBrandList = acBrandList;
	}

	public ACBrand findById(int id) {
		for (ACBrand _brand : this.acBrandList) {
			if (_brand.getId() == id) {
				return _brand;
			}
		}
		return null;
	}

	/**
	 * Returns the first brand, in list order, whose module ids include the given id, or null if no
	 * brand has it.
	 */
	public ACBrand findByModelId(int id) {
		for (ACBrand _brand : this.acBrandList) {
			for (int modelId : _brand.getModulesId()) {
				if(modelId==id){
					return _brand;
				}
			}
		}
		return null;
	}

	public void remove(int id) {
		for (int i = 0; i < acBrandList.size(); i++) {
			if (acBrandList.get(i).getId() == id) {
				acBrandList.remove(i);

			}
		}
	}

	/**
	 * Puts the given brand at the index of any stored brand with the same id, so list order is
	 * kept. A brand whose id is not already in the list is not added.
	 */
	public void update(ACBrand _brand) {
		for (int i = 0; i < acBrandList.size(); i++) {
			if (acBrandList.get(i).getId() == _brand.getId()) {
				acBrandList.remove(i);
				acBrandList.add(i, _brand);
			}
		}
	}

	/**
	 * Returns the position of the first brand with this id. Returns 0 when the list is null or no
	 * brand matches.
	 */
	public int getIndexById(int id) {
		if (null != acBrandList) {
			for (int i = 0; i < acBrandList.size(); i++) {
				if (acBrandList.get(i).getId() == id) {
					return i;
				}
			}
		}
		return 0;
	}

	@Override
	public void transferFormJson(String json) {
		if (!json.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				final int result = GlobalModels.getFromJsonInt(jsonObject,
						"result");
				if (result == 1) {
					// 获取irList，已经不适用了
					GlobalModels.getFromJsonArray(jsonObject, "irList");
					// 获取系统空调模组
					final JSONArray sysAcModulesJsonArray = GlobalModels
							.getFromJsonArray(jsonObject, "sysAcModules");
					// 获取用户空调模组
					final JSONArray userAcModulesJsonArray = GlobalModels
							.getFromJsonArray(jsonObject, "userAcModules");
					TransferFormJsonUtil.ACModuleListTransferFormJson(
							sysAcModulesJsonArray, userAcModulesJsonArray);

					// 获取系统空调品牌
					final JSONArray sysAcBrandsJsonArray = GlobalModels
							.getFromJsonArray(jsonObject, "sysAcBrands");

					GlobalModels.sysBrandList
							.setAcBrandList(TransferFormJsonUtil
									.ACBrandListTransferFormJson(
											sysAcBrandsJsonArray, true));
					// 获取用户空调品牌
					final JSONArray userAcBrandsJsonArray = GlobalModels
							.getFromJsonArray(jsonObject, "userAcBrands");
					GlobalModels.userBrandList
							.setAcBrandList(TransferFormJsonUtil
									.ACBrandListTransferFormJson(
											userAcBrandsJsonArray, false));
					// 品牌列表获取完成
				}
			} catch (JSONException e) {
				Log.i("sceneList", "transferFormJson() error", e);
			}
		}
	}

	/**
	 * Runs on a pool thread, so the caller returns before the global lists change. The
	 * brand.find.ACTION broadcast is sent only for result 1 and only after both lists are set, so
	 * its receivers can read the new lists.
	 */
	public void transferFormJson1(final String json) {
		if (!json.equals("")) {
			MyApplication.getMyApplication().tpoole.execute(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jsonObject = new JSONObject(json);
						final int result = GlobalModels.getFromJsonInt(
								jsonObject, "result");
						if (result == 1) {
							// 获取irList，已经不适用了
							GlobalModels.getFromJsonArray(jsonObject, "irList");
							// 获取系统空调模组
							final JSONArray sysAcModulesJsonArray = GlobalModels
									.getFromJsonArray(jsonObject,
											"sysAcModules");
							// 获取用户空调模组
							final JSONArray userAcModulesJsonArray = GlobalModels
									.getFromJsonArray(jsonObject,
											"userAcModules");
							TransferFormJsonUtil.ACModuleListTransferFormJson(
									sysAcModulesJsonArray,
									userAcModulesJsonArray);

							// 获取系统空调品牌
							final JSONArray sysAcBrandsJsonArray = GlobalModels
									.getFromJsonArray(jsonObject,
											"sysAcBrands");

							GlobalModels.sysBrandList
									.setAcBrandList(TransferFormJsonUtil
											.ACBrandListTransferFormJson(
													sysAcBrandsJsonArray, true));
							// 获取用户空调品牌
							final JSONArray userAcBrandsJsonArray = GlobalModels
									.getFromJsonArray(jsonObject,
											"userAcBrands");
							GlobalModels.userBrandList
									.setAcBrandList(TransferFormJsonUtil
											.ACBrandListTransferFormJson(
													userAcBrandsJsonArray,
													false));
							MyApplication.getAppContext().sendBroadcast(
									new Intent("brand.find.ACTION"));
						}
					} catch (JSONException e) {
						Log.i("sceneList", "transferFormJson() error", e);
					}
				}
			});
		}
	}

	@Override
	public String transferToJson() {
		return null;
	}

}
