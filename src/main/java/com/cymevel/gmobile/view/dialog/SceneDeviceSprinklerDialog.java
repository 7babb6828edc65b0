/*
 * Lets the user pick which of six sprinkler channels a scene entry controls, then saves that
 * choice to the server. showDailog builds the dialog. For a new entry (action 0) it first fetches
 * device info with request type 0, whose reply (message 84) fills the shared
 * GlobalModels.sceneCurrDeviceInfo and calls initView. An edit goes straight to initView using
 * what that object already holds. The toggles rewrite the channel string stored in
 * sceneCurrDeviceInfo, and the done button posts it with request type 1, whose reply (message 85)
 * closes the dialog only on "OK".
 */
package com.cymevel.gmobile.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;

import java.lang.reflect.Field;

public class SceneDeviceSprinklerDialog extends baseDialog {

	AlertDialog _dialog = null;
	/**
	 * 0 means adding a device to the scene; any other value edits an existing entry, and deviceId
	 * then carries that entry's sceneSubId.
	 */
	int action = 0;
	int currSceneID = -1;
	int deviceId = -1;
	/**
	 * Six-character string sent as the "channel" parameter on save; it is reloaded from
	 * sceneCurrDeviceInfo before each use.
	 */
	String channel = "000000";
	private ToggleButton toggle_channle1, toggle_channle2, toggle_channle3,
			toggle_channle4, toggle_channle5, toggle_channle6;
	DialogInterface.OnClickListener ok_onclick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// Keep the dialog open until the save request succeeds
			try {
				// Clears the private mShowing flag declared in the dialog's superclass so the
				// dismissal that follows the button press does not take effect; a reflection
				// failure is only printed and the save is still sent.
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The reply arrives as message 85 in myHandler, which dismisses the dialog on success.
			SendHttpRequest(1);
		}
	};
	CompoundButton.OnCheckedChangeListener toggle_channle_ClickListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			buttonView.setChecked(isChecked);
			// Starts from the stored string rather than the field, so each toggle edits the latest
			// shared value.
			channel = GlobalModels.sceneCurrDeviceInfo.getChannel();
			// Each toggle's view ID selects channel index 1 to 6 for setChannelByID, which
			// receives the current string and the new checked state and returns the updated
			// string; an unknown ID leaves the string unchanged.
			switch (buttonView.getId()) {
			case R.id.toggle_channle1:
				channel = GlobalModels.sprinkler.setChannelByID(channel, 1,
						isChecked);
				break;
			case R.id.toggle_channle2:
				channel = GlobalModels.sprinkler.setChannelByID(channel, 2,
						isChecked);
				break;
			case R.id.toggle_channle3:
				channel = GlobalModels.sprinkler.setChannelByID(channel, 3,
						isChecked);
				break;
			case R.id.toggle_channle4:
				channel = GlobalModels.sprinkler.setChannelByID(channel, 4,
						isChecked);
				break;
			case R.id.toggle_channle5:
				channel = GlobalModels.sprinkler.setChannelByID(channel, 5,
						isChecked);
				break;
			case R.id.toggle_channle6:
				channel = GlobalModels.sprinkler.setChannelByID(channel, 6,
						isChecked);
				break;
			default:
				break;
			}
			// Writes the result back so a later save and initView both see the change.
			GlobalModels.sceneCurrDeviceInfo.setChannel(channel);
			Log.i("GlobalModels.channel,", "" + channel);
		}
	};

	/**
	 * _action and _deviceId decide which requests SendHttpRequest builds later; the dialog from
	 * getDailog must exist before initView runs, because initView looks the toggles up in it.
	 */
	public void showDailog(int _action, int _currSceneID, int _deviceId) {
		action = _action;
		currSceneID = _currSceneID;
		deviceId = _deviceId;
		View view = LayoutInflater.from(_context).inflate(
				R.layout.dialog_scene_device_sprinkler, null);
		String title_name = "Specify the control status";
		String btn_ok_name;

		btn_ok_name = _context.getResources().getString(R.string.g_done);

		_dialog = GlobalModels.getDailog(_context, view, title_name,
				btn_ok_name, ok_onclick);

		if (action == 0) {
			SendHttpRequest(0);
		} else {
			initView();
		}

	}

	public SceneDeviceSprinklerDialog() {
	}

	public SceneDeviceSprinklerDialog(Context context) {
		super(context);
	}

	public SceneDeviceSprinklerDialog(Context _context,
			DialogListener dialogListener) {
		super(_context, dialogListener);
	}

	public void initView() {
		// For an edit this is the channel already held in sceneCurrDeviceInfo; after a fetch it is
		// the fetched value or the "000000" default.
		channel = GlobalModels.sceneCurrDeviceInfo.getChannel();
		toggle_channle1 = ((ToggleButton) _dialog
				.findViewById(R.id.toggle_channle1));
		toggle_channle2 = ((ToggleButton) _dialog
				.findViewById(R.id.toggle_channle2));
		toggle_channle3 = ((ToggleButton) _dialog
				.findViewById(R.id.toggle_channle3));
		toggle_channle4 = ((ToggleButton) _dialog
				.findViewById(R.id.toggle_channle4));
		toggle_channle5 = ((ToggleButton) _dialog
				.findViewById(R.id.toggle_channle5));
		toggle_channle6 = ((ToggleButton) _dialog
				.findViewById(R.id.toggle_channle6));

		// The initial states are set before the listener is attached, so loading them does not
		// trigger channel rewrites.
		toggle_channle1
				.setChecked(GlobalModels.sprinkler.getChannelByID(channel, 1));
		toggle_channle2
				.setChecked(GlobalModels.sprinkler.getChannelByID(channel, 2));
		toggle_channle3
				.setChecked(GlobalModels.sprinkler.getChannelByID(channel, 3));
		toggle_channle4
				.setChecked(GlobalModels.sprinkler.getChannelByID(channel, 4));
		toggle_channle5
				.setChecked(GlobalModels.sprinkler.getChannelByID(channel, 5));
		toggle_channle6
				.setChecked(GlobalModels.sprinkler.getChannelByID(channel, 6));

		toggle_channle1.setOnCheckedChangeListener(toggle_channle_ClickListener);
		toggle_channle2.setOnCheckedChangeListener(toggle_channle_ClickListener);
		toggle_channle3.setOnCheckedChangeListener(toggle_channle_ClickListener);
		toggle_channle4.setOnCheckedChangeListener(toggle_channle_ClickListener);
		toggle_channle5.setOnCheckedChangeListener(toggle_channle_ClickListener);
		toggle_channle6.setOnCheckedChangeListener(toggle_channle_ClickListener);

	}

	/**
	 * Type 0 fetches device info (reply 84); type 1 saves the channel selection (reply 85); any
	 * other value sends nothing.
	 */
	public void SendHttpRequest(int type) {
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("houseId", GlobalModels.getCurrHouseId());
		if (type == 0) {

			// Adding sends the device ID with an empty sceneSubId; editing sends the stored ID as
			// sceneSubId with an empty deviceId.
			if (action == 0) {// 增加

				reqParaMap.put("sceneSubId", "");
				reqParaMap.put("deviceId", deviceId + "");
				reqParaMap.put("action", "addSceneSub");
			} else {

				reqParaMap.put("sceneSubId", deviceId + "");
				reqParaMap.put("deviceId", "");
				reqParaMap.put("action", "editSceneSub");
			}

			reqParaMap.put("type", "2");
			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							_context.getResources().getString(
									R.string.URL_SCENE_FIND_DEVICE),
							myHandler, 84);
		} else if (type == 1) {

			// For an edit the deviceId field is sent as sceneSubId, and no deviceId is posted.
			reqParaMap.put("sceneId", currSceneID + "");
			reqParaMap.put("channel", channel);
			if (action == 0) {// 增加
				reqParaMap.put("deviceId", deviceId + "");
				reqParaMap.put("action", "addSceneSub");
			} else {
				reqParaMap.put("sceneSubId", deviceId + "");
				reqParaMap.put("action", "editSceneSub");
			}
			reqParaMap.put("type", "2");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
					reqParaMap,
					_context.getResources().getString(
							R.string.URL_SCENE_SAVESCENE_DEVICE),
					myHandler, 85);
		}

	}

	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A failed check only stops the progress indicator, so the listener is not refreshed
			// and the dialog stays open.
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
				return;
			}
			String data = msg.getData().getString("ReceiveMessage");
			switch (msg.what) {

			case 84:// 获取设备信息
				GlobalModels.sceneCurrDeviceInfo.transferFormJson(data);
				channel = GlobalModels.sceneCurrDeviceInfo.getChannel();
				// A missing channel is replaced by "000000" on the shared object only; initView
				// rereads the value from there, so the default reaches the toggles.
				if (channel == null || channel.equals("")) {
					GlobalModels.sceneCurrDeviceInfo
							.setChannel("000000");
				}
				initView();
				break;
			case 85:
				// Any other body, compared case-insensitively, leaves the dialog open for another
				// try.
				if (data.equalsIgnoreCase("OK")) {
					stopDialog(_dialog);
				}
				break;
			}

			// Runs after both kinds of reply, so the caller refreshes even when a save was not
			// confirmed.
			if (dialogListener != null) {
				dialogListener.refreshUI();
			}
			stopProgressDialog();

			super.handleMessage(msg);
		}

	};

}
