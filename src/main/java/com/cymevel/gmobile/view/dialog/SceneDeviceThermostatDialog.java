/*
 * Lets the user set a thermostat's control mode, set point and fan for a scene entry, and saves
 * them to the server. showDailog builds the dialog. For a new entry (action 0) it first requests
 * device info, whose reply (message 84) loads GlobalModels.sceneCurrDeviceInfo and calls initView;
 * an edit calls initView at once with the values already held there. initView fills two wheels and
 * a toggle, and the done button reads them back into a save request (type 1) whose reply (message
 * 85) closes the dialog only on "OK".
 */
package com.cymevel.gmobile.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;
import com.cymevel.gmobile.view.wheel.WheelView;
import com.cymevel.gmobile.view.wheel.adapters.AbstractWheelTextAdapter;
import com.cymevel.gmobile.view.wheel.adapters.NumericWheelAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SceneDeviceThermostatDialog extends baseDialog {
	ToggleButton toggle_fan;
	WheelView whell_control_mode, whell_temp;
	AlertDialog _dialog = null;
	/**
	 * 0 adds the device to the scene; any other value edits an entry, and deviceId then holds that
	 * entry's sceneSubId.
	 */
	int action = 0;
	int currSceneID = -1;
	int deviceId = -1;
	DialogInterface.OnClickListener ok_onclick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// Keep the dialog open until the save request succeeds
			try {
				// Clearing the private mShowing flag of the dialog's superclass stops the button
				// press from dismissing it; failures are only printed and the save still goes out.
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			SendHttpRequest(1);

		}

	};

	public void showDailog(int _action, int _currSceneID, int _deviceId) {
		action = _action;
		currSceneID = _currSceneID;
		deviceId = _deviceId;

		View view = LayoutInflater.from(_context).inflate(
				R.layout.dialog_scene_device_thermostat, null);
		String title_name = "Specify the control status";
		String btn_ok_name;

		btn_ok_name = _context.getResources().getString(R.string.g_done);

		_dialog = GlobalModels.getDailog(_context, view, title_name,
				btn_ok_name, ok_onclick);

		// Adding needs the device's current values from the server before the wheels can be
		// filled; an edit reuses sceneCurrDeviceInfo.
		if (action == 0) {
			SendHttpRequest(0);
		} else {
			initView();
		}

	}

	public SceneDeviceThermostatDialog() {
	}

	public SceneDeviceThermostatDialog(Context context) {
		super(context);
	}

	public SceneDeviceThermostatDialog(Context _context,
			DialogListener dialogListener) {
		super(_context, dialogListener);

	}

	public void initView() {
		toggle_fan = (ToggleButton) _dialog.findViewById(R.id.toggle_fan);
		whell_control_mode = (WheelView) _dialog
				.findViewById(R.id.whell_control_mode);
		whell_temp = (WheelView) _dialog.findViewById(R.id.whell_temp);

		// The wheel shows 55 to 90, so an item index is the set point minus 55; a point of 72
		// selects index 17, and saving adds 55 back.
		whell_temp.setViewAdapter(new NumericWheelAdapter(_context, 55, 90,
				"%02d"));
		whell_temp.setCyclic(true);
		whell_temp.setCurrentItem(GlobalModels.sceneCurrDeviceInfo.getPoint()
				- 55);
		// Mode values 1 to 5; each value picks the image at flags[value - 1] in
		// ControlWheelAdapter.
		ArrayList<Integer> _dataList = new ArrayList<Integer>();
		_dataList.add(1);
		_dataList.add(2);
		_dataList.add(3);
		_dataList.add(4);
		_dataList.add(5);
		ControlWheelAdapter adapter = new ControlWheelAdapter(_context);
		adapter.setDataList(_dataList);
		whell_control_mode.setVisibleItems(3); // 调整可见项
		whell_control_mode.setViewAdapter(adapter);

		// Mode and fan are restored only when action is 1; after an add fetch only the set point
		// comes from the fetched info, and the mode wheel and fan toggle stay as initialised.
		if (action == 1) {
			// A mode of 3 maps to index 2, the third entry of the data list.
			whell_control_mode.setCurrentItem(GlobalModels.sceneCurrDeviceInfo
					.getControlMode() - 1);
			whell_temp.setCurrentItem(GlobalModels.sceneCurrDeviceInfo
					.getPoint() - 55);
			// The fan toggle is on only when getFan() returns 1, matching the "1"/"0" sent on
			// save.
			toggle_fan.setChecked(GlobalModels.sceneCurrDeviceInfo.getFan() == 1);
		}

	}

	/**
	 * Type 0 fetches device info with reply 84; type 1 saves the wheel and toggle values with
	 * reply 85, and initView must have run first because type 1 reads those views.
	 */
	public void SendHttpRequest(int type) {
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("houseId", GlobalModels.getCurrHouseId());

		if (type == 0) {

			if (action == 0) {// 增加

				reqParaMap.put("sceneSubId", "");
				reqParaMap.put("deviceId", deviceId + "");
				reqParaMap.put("action", "addSceneSub");
			} else {

				reqParaMap.put("sceneSubId", deviceId + "");
				reqParaMap.put("deviceId", "");
				reqParaMap.put("action", "editSceneSub");
			}

			reqParaMap.put("type", "1");

			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							_context.getResources().getString(
									R.string.URL_SCENE_FIND_DEVICE),
							myHandler, 84);
		} else if (type == 1) {

			reqParaMap.put("sceneId", currSceneID + "");
			// Converts the wheel index back to a mode value, so index 0 sends "1".
			reqParaMap.put("controlMode", (whell_control_mode.getCurrentItem() + 1)
					+ "");
			reqParaMap.put("point", (whell_temp.getCurrentItem() + 55) + "");
			reqParaMap.put("fan", toggle_fan.isChecked() ? "1" : "0");
			if (action == 0) {// 增加
				reqParaMap.put("deviceId", deviceId + "");
				reqParaMap.put("action", "addSceneSub");
			} else {
				// An edit sends the stored ID as sceneSubId and omits deviceId.
				reqParaMap.put("sceneSubId", deviceId + "");
				reqParaMap.put("action", "editSceneSub");
			}
			reqParaMap.put("type", "1");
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
			// When the result check fails, the progress indicator stops and nothing else runs.
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
				return;
			}
			String data = msg.getData().getString("ReceiveMessage");
			switch (msg.what) {

			case 84:// 获取设备信息
				GlobalModels.sceneCurrDeviceInfo.transferFormJson(data);
				initView();
				break;
			case 85:
				// Any other reply keeps the dialog open so the user can retry.
				if (data.equalsIgnoreCase("OK")) {
					stopDialog(_dialog);
				}
				break;
			}

			// Called after either reply, even when a save was not confirmed.
			if (dialogListener != null) {
				dialogListener.refreshUI();
			}
			stopProgressDialog();

			super.handleMessage(msg);
		}

	};

	/**
	 * Adapter for control modes
	 */
	private class ControlWheelAdapter extends AbstractWheelTextAdapter {
		/**
		 * Holds the mode values shown. It must be set before the wheel asks for items, and each
		 * value must be from 1 to 5 because it indexes flags at value minus one.
		 */
		private ArrayList<Integer> dataList;

		// 需要显示的图片列表
		private int[] flags = { R.drawable.heating_01, R.drawable.cooling_01,
				R.drawable.auto_01, R.drawable.emgh_01, R.drawable.off

		};

		protected ControlWheelAdapter(Context context) {
			super(context, R.layout.wheelview_image_item,
					0);
			// Item text goes into the txt_name view of the wheelview_image_item layout.
			setItemTextResource(R.id.txt_name);
		}

		public ArrayList<Integer> getDataList() {
			return dataList;
		}

		public void setDataList(ArrayList<Integer> dataList) {
			this.dataList = dataList;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The base adapter builds the view and its text; this adds the mode's image to the
			// flag view.
			View view = super.getItem(index, cachedView, parent);
			ImageView img = (ImageView) view.findViewById(R.id.flag);
			img.setImageResource(flags[dataList.get(index) - 1]);
			return view;
		}

		@Override
		public int getItemsCount() {
			return dataList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// The text shown is the mode number itself.
			return dataList.get(index).toString();
		}
	}
}
