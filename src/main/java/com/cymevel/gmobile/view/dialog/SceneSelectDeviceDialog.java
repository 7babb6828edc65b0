/*
 * Lets the user pick one device to add to a scene from a wheel and hands the choice to the
 * listener. For action 0, showDailog first requests the scene's addable devices (what 83), and
 * myHandler builds the wheel when the reply arrives; for any other action the wheel is built at
 * once from whatever GlobalModels.sceneDeviceList already holds. initView fills the wheel from
 * that list or, when the list is empty, shows a toast and closes the dialog. On OK, the selected
 * device's id, the scene id and the action go to refreshUI in a Bundle.
 */
package com.cymevel.gmobile.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.SceneDeviceInfo;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;
import com.cymevel.gmobile.view.wheel.OnWheelChangedListener;
import com.cymevel.gmobile.view.wheel.WheelView;
import com.cymevel.gmobile.view.wheel.adapters.AbstractWheelTextAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SceneSelectDeviceDialog extends baseDialog {

	AlertDialog _dialog = null;
	int action = 0;
	int currSceneID = -1;
	/**
	 * Set to the first device by initView and updated on each wheel change; OK recomputes it from
	 * the wheel's current item.
	 */
	SceneDeviceInfo sceneDeviceInfo;
	/**
	 * The same list object is handed to the adapter; it stays null until initView runs.
	 */
	ArrayList<SceneDeviceInfo> deviceList;
	WheelView whell_device;

	public SceneSelectDeviceDialog() {
		super();
	}

	public SceneSelectDeviceDialog(Context obj) {
		super(obj);
	}

	public SceneSelectDeviceDialog(Context obj, DialogListener dialogListener) {
		super(obj, dialogListener);
	}

	public void showDailog(int action,int currSceneID) {
		this.action = action;
		this.currSceneID = currSceneID;
		View view = LayoutInflater.from(_context).inflate(R.layout.dialog_scene_select_device, null);
		String title_name = "Select the device to add";
		String btn_ok_name = _context.getResources().getString(R.string.g_next);
		_dialog = GlobalModels.getDailog(_context, view, title_name, btn_ok_name, ok_onclick);
		if(action == 0){
			SendHttpRequest(0);
		}else{
			initView();
		}
	}

	public void initView() {
		whell_device = (WheelView) _dialog.findViewById(R.id.whell_device);
		// For action 0 this must run after myHandler has parsed the reply into sceneDeviceList;
		// otherwise it uses whatever that list already holds.
		deviceList = GlobalModels.sceneDeviceList.getSceneAddDeviceList();
		if (deviceList != null && deviceList.size() > 0) {
			sceneDeviceInfo = deviceList.get(0);
			SelDeviceWheelAdapter adapter = new SelDeviceWheelAdapter(_context);
			adapter.setDeviceList(deviceList);
			// Three rows are visible at once.
			whell_device.setVisibleItems(3);
			whell_device.setViewAdapter(adapter);
			whell_device.addChangingListener(whell_device_OnWheelChangedListener);
		}else{
			showToast(_context.getResources().getString(R.string.toast_scene_dialog_sel_device));
			stopDialog(_dialog);
		}
	}
	
	DialogInterface.OnClickListener ok_onclick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Keeps the dialog from closing itself after the button click
			try {
				Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );
				field.setAccessible( true );
				field.set(dialog, false );
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the device list was never loaded, deviceList is null and no device is chosen.
			sceneDeviceInfo = deviceList == null ? null : deviceList.get(whell_device.getCurrentItem());
			if(sceneDeviceInfo == null){
				showToast("please select device.");
			}else{
				// The listener gets the scene id, the action and the chosen device's id.
				if (dialogListener != null) {
					Bundle bundle = new Bundle();
					bundle.putInt("currSceneID", currSceneID);
					bundle.putInt("action", action);
					bundle.putInt("deviceId", sceneDeviceInfo.getDeviceId());
					dialogListener.refreshUI(bundle);
				}
				stopDialog(_dialog);
			}
		}
	};

	OnWheelChangedListener whell_device_OnWheelChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			sceneDeviceInfo = deviceList.get(whell_device.getCurrentItem());
		}
	};
	
	/**
	 * Only _action 0 sends a request, to the find-scene-device URL, with the reply handled on
	 * myHandler as what 83.
	 */
	public void SendHttpRequest(int _action) {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("houseId", GlobalModels.getCurrHouseId());
		reqParaMap.put("sceneId", currSceneID+"");
		if(_action==0){
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, _context.getResources().getString(R.string.URL_SCENE_FIND_SCENE_DEVICE),myHandler, 83);
		}
	}

	/**
	 * Wheel adapter that shows each device's toString text in the device_name view of the
	 * wheelview_device_item layout.
	 */
	private class SelDeviceWheelAdapter extends AbstractWheelTextAdapter {

		private ArrayList<SceneDeviceInfo> deviceList;

		protected SelDeviceWheelAdapter(Context context) {
			super(context, R.layout.wheelview_device_item, NO_RESOURCE);
			setItemTextResource(R.id.device_name);
		}

		public ArrayList<SceneDeviceInfo> getDeviceList() {
			return deviceList;
		}

		public void setDeviceList(ArrayList<SceneDeviceInfo> deviceList) {
			this.deviceList = deviceList;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			ImageView img = (ImageView) view.findViewById(R.id.flag);
			return view;
		}
		
		private int[] flags = new int[] {
				R.drawable.icon_2_c,
	            R.drawable.device_other,
	            R.drawable.device_socket_on,
	            R.drawable.device_controller,
	            R.drawable.device_controller
		};

		@Override
		public int getItemsCount() {
			// The count and the item text both come from the list passed to setDeviceList, so that
			// list must be set before the adapter is attached to the wheel.
			return deviceList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return deviceList.get(index).toString();
		}

	}

	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(!GlobalModels.ResultCheck(_context, msg)){
				stopProgressDialog();
			}else{
				String temp = msg.getData().getString("ReceiveMessage");
				switch (msg.what) {
					case 83: {
						// Parses the reply into the global list and then builds the wheel from it;
						// if the list is empty, initView closes the dialog instead.
						GlobalModels.sceneDeviceList.transferFormJson(temp);
						initView();
					}break;
				}
				// Runs after initView for every message that passed ResultCheck.
				stopProgressDialog();
				super.handleMessage(msg);
			}
		}
	};
	
}
