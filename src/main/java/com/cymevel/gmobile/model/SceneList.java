/*
 * Holds the list of scenes, with lookup, in-place replacement and removal by scene id, and parses
 * server responses. transferFormJson replaces the whole list from a "scene" array when the result
 * is 1. transferSceneIdFormJson reads only a single sceneId from its input.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.model.base.IJson;
import com.cymevel.gmobile.util.TransferFormJsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneList implements IJson, Cloneable {
	
	
	
	private ArrayList<Scene> sceneList = new ArrayList<Scene>();
	
	public ArrayList<Scene> getSceneList() {
		return sceneList;
	}

	public void setScenenList(ArrayList<Scene> sceneList) {
		this.sceneList = sceneList;
	}
	
	/**
	 * Returns the first scene whose id matches, or null when none does.
	 */
	public Scene findById(int id) {
		for(Scene _scene : sceneList) {
			if (_scene.getSceneId() == id)
				return _scene;
		}
		return null;
	}
	
	public void remove(int id) {
		for (int i=0 ; i<sceneList.size(); i++) {
			if(sceneList.get(i).getSceneId() == id)
				sceneList.remove(i);
		}
	}
	
	/**
	 * The matching scene is swapped at the same index, so list order and on-screen positions are
	 * kept.
	 */
	public void update(Scene _scene) {
		for (int i=0; i<sceneList.size(); i++) {
			if (sceneList.get(i).getSceneId() == _scene.getSceneId()) {
				sceneList.remove(i);
				sceneList.add(i, _scene);
			}
		}
	}

	@Override
	public void transferFormJson(String jsonString) {
		// An empty string, a result other than 1, or a JSONException leaves the current list
		// unchanged.
		if(jsonString.equals("")) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (GlobalModels.getFromJsonInt(jsonObject,"result") == 1) {
				JSONArray sceneJsonArray = GlobalModels.getFromJsonArray(jsonObject,"scene");
				sceneList = TransferFormJsonUtil.SceneListTransferFormJson(sceneJsonArray);
			}
		} catch (JSONException e) {
			Log.i("sceneList","transferFormJson() error",e);
		}
	}
	
	/**
	 * 从json中获得场景的id
	 */
	public int transferSceneIdFormJson(String jsonString) {
		// Returns -1 for null input, invalid JSON, or a sceneId that is missing or cannot be
		// converted to int; for example, {"sceneId":7} gives 7.
		int sceneId = -1;
		if (jsonString != null) {
			try {
				JSONObject scenesObject = new JSONObject(jsonString);
				sceneId = scenesObject.getInt("sceneId");
			} catch (JSONException e) {
				Log.i("sceneList","transferFormJson() error",e);
			}
		}
		return sceneId;
	}

	@Override
	public String transferToJson() {
		return null;
	}
}
