/*
 * Shows a dialog for naming a scene, either adding one (action 0) or renaming an existing one
 * (action 1), and saves the name through an asynchronous request. showDailog stores the action and
 * scene id, builds the dialog and, when editing, fills in the current name from the global scene
 * list. The OK listener calls SendHttpRequestDialog, which validates the name and posts the save
 * request with what 36. dialogHandler takes each reply: a successful add appends the new scene
 * locally and then fetches its device instructions with what 35, and the final reply notifies the
 * listener with scene id and action and closes the dialog. The fields action, currSceneID and
 * _sceneName carry state across these asynchronous steps.
 */
package com.cymevel.gmobile.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Scene;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

public class SceneEditDialog extends baseDialog {

	private EditText txt_name;
	AlertDialog dialog_edit_scene = null;
	/**
	 * 0 adds a scene and 1 edits one; the same value is sent to the server as the action parameter
	 * and returned in the listener's Bundle.
	 */
	int action = 0;
	String _sceneName = "";
	/**
	 * Stays -1 until set; after a successful add it is replaced by the server's sceneId so the
	 * follow-up request and the listener use the new id.
	 */
	int currSceneID = -1;
	int sceneType = 0;
	
	public SceneEditDialog() {
		super();
	}

	public SceneEditDialog(Context obj) {
		super(obj);
	}

	public SceneEditDialog(Context obj, DialogListener dialogListener) {
		super(obj, dialogListener);
	}

	public void showDailog(int action,int currSceneID) {
		this.action = action;
		this.currSceneID = currSceneID;
		
		View view = LayoutInflater.from(_context).inflate(R.layout.dialog_scene_edit, null);
		String title_name;
		String btn_ok_name;
		if(action == 1){
			title_name = "\u7f16\u8f91\u573a\u666f";
			btn_ok_name = _context.getResources().getString(R.string.g_done);
		}else{
			title_name = "\u6dfb\u52a0\u573a\u666f";
			btn_ok_name = _context.getResources().getString(R.string.g_next);
		}
		dialog_edit_scene = GlobalModels.getDailog(_context, view, title_name, btn_ok_name, ok_onclick);
		
		txt_name = (EditText) dialog_edit_scene.findViewById(R.id.txt_name);
		// Caps the name at 16 characters while typing; the name is not checked for length again
		// before sending.
		txt_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		
		if(action == 1){
			// Editing requires currSceneID to be present in GlobalModels.sceneList, because its
			// type and name are read without a null check.
			Scene _scene = GlobalModels.sceneList.findById(currSceneID);
			sceneType = _scene.getType();
			txt_name.setText(_scene.getSceneName());
		}
	}
	
	DialogInterface.OnClickListener ok_onclick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The request is asynchronous, so its reply arrives later through dialogHandler.
			SendHttpRequestDialog();
			// Keeps the dialog from closing itself after the button click
			try {
				 Field field = dialog.getClass().getSuperclass() .getDeclaredField("mShowing" );
				 field.setAccessible( true );
				 field.set(dialog, false );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void SendHttpRequestDialog() {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid()+"");
		// The name is trimmed, so a name of only spaces becomes empty and is rejected; each early
		// return stops the progress dialog started above.
		_sceneName = txt_name.getText().toString().trim();
		if(_sceneName==null||_sceneName.equals("")){
			showToast("\u573a\u666f\u540d\u4e0d\u80fd\u4e3a\u7a7a");
			stopProgressDialog();
			return;
		}
		
		// Compares against every trimmed existing name, ignoring case, so with "Home" saved, "
		// home " is rejected.
		for(Scene _scene : GlobalModels.sceneList.getSceneList()){
			if(_scene.getSceneName().trim().equalsIgnoreCase(_sceneName) ){
				showToast("\u573a\u666f\u540d\u4e0d\u80fd\u91cd\u590d!");
				stopProgressDialog();
				return;
			}
		}
		reqParaMap.put("action", action+"");
		reqParaMap.put("name", _sceneName+"");
		reqParaMap.put("id", currSceneID+"");
		reqParaMap.put("byOrder", "0");
		reqParaMap.put("custom", "1");
		// A new scene is sent with an empty JSON array of controls; an edit sends the scene's
		// current controls, serialized from the local list.
		if(action == 0){
			//AddScene
			reqParaMap.put("deviceControls", "[]");
		}else{
			//EditScene
			reqParaMap.put("deviceControls", GlobalModels.sceneList.findById(currSceneID).transferToJsonDeviceControls()+"");
		}
		// The reply comes back to dialogHandler with what set to 36.
		GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, _context.getResources().getString(R.string.URL_SCENE_SAVE), dialogHandler,
				36);
	}

	public Handler dialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			// When ResultCheck rejects the message, only the progress dialog is stopped and the
			// edit dialog stays open.
			if(!GlobalModels.ResultCheck(_context, msg)){
				stopProgressDialog();
			}else{
				String temp = msg.getData().getString("ReceiveMessage");
				int state = -1;
				JSONObject json = null;
				// If the reply does not parse, state stays -1, so case 36 shows the failure toast.
				try {
					json = new JSONObject(temp);
					state = GlobalModels.getFromJsonInt(json, "result");
				}catch (Exception e) {
					Log.i("IR_INS_SAVE", "transferFormJson() error", e);
				}
				switch (msg.what) {
					case 36: {
						if (state == 1) {
							if (action == 0) {
								// Add
								Scene _scene = new Scene();
								_scene.setSceneId(currSceneID);
								_scene.setSceneName(_sceneName);
								// If the reply's sceneId comes back as -1, the scene is not added
								// and no device request follows.
								currSceneID = GlobalModels.getFromJsonInt(json, "sceneId");
								if(currSceneID != -1){
									_scene.setSceneId(currSceneID);
									_scene.setDeviceInfoList(new ArrayList<>());
									GlobalModels.sceneList.getSceneList().add(_scene);
									// Chains the second request; the dialog is closed only when
									// its reply arrives as case 35.
									SendHttpRequest();
								}
							}else{
								// EDIT
								GlobalModels.sceneList.findById(currSceneID).setSceneName(_sceneName);
								
								stopProgressDialog();
								if (dialogListener != null) {
									Bundle bundle = new Bundle();
									bundle.putInt("currSceneID", currSceneID);
									bundle.putInt("action", action);
									dialogListener.refreshUI(bundle);
								}
								stopDialog(dialog_edit_scene);
							}
						} else {
							showToast("\u64cd\u4f5c\u5931\u8d25");
						}
						stopProgressDialog();
					} break;
					case 35: {
						// Loads the new scene's device instructions into the global list before
						// the listener is told to refresh.
						GlobalModels.sceneDeviceInsList.transferFormJson(temp);
						stopProgressDialog();
						if (dialogListener != null) {
							Bundle bundle = new Bundle();
							bundle.putInt("currSceneID", currSceneID);
							bundle.putInt("action", action);
							dialogListener.refreshUI(bundle);
						}
						stopDialog(dialog_edit_scene);
					}break;
				}
				super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * Runs after an add, when currSceneID already holds the server's new id; the reply is handled
	 * as case 35.
	 */
	public void SendHttpRequest() {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid() + "");
		reqParaMap.put("sceneId", currSceneID+"");
		reqParaMap.put("ver", "2");
		GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
				reqParaMap,
				_context.getResources().getString(R.string.URL_SCENE_ALL_DEVICE_INS),
				dialogHandler, 35);
	}
}
