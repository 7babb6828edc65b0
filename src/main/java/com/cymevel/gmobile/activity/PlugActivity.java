/*
 * Shows one smart plug passed in the intent, loads its figures and timer schedules, and sends its
 * on/off, schedule enable, schedule delete and automatic-schedule requests. Every request goes
 * through SendHttpRequest, which opens the loading dialog and tags the call with a message code;
 * myHandler reads the reply's result, updates _device, GlobalModels.plugScheduleList or
 * GlobalModels.smartPlug, then redraws with refreshView and closes the dialog. A schedule request
 * reads requestSchedule, and the toggle also reads requestRunFlag, so both are set before the call
 * and read again when the reply arrives. Returning child screens trigger reloads through the
 * static flags or request code 3.
 */
package com.cymevel.gmobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.PlugBean;
import com.cymevel.gmobile.model.PlugSchedule;
import com.cymevel.gmobile.model.PlugScheduleList;
import com.cymevel.gmobile.model.PlugSchedulePeriod;
import com.cymevel.gmobile.view.adapter.PlugSchListAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Screen of one smart plug: its state and power figures, on/off, its timer schedules
 * (GlobalModels.plugScheduleList, from the plug detail reply) and the way to its automatic
 * schedules and device settings.
 */
public class PlugActivity extends BaseActivity {

	/** Set by the schedule editor: reload the plug detail when shown again. */
	public static boolean is_refresh = false;
	/** Set by the schedule editor: redraw the schedule list from the global list. */
	public static boolean is_refresh3 = false;

	/** Long press on a schedule row (PlugSchListAdapter). */
	public interface MyOnItemLongListener {
		void onLongClick(View v, int position);
	}

	private ActionBar actionBar;

	int currSelDeviceID = -1;
	/**
	 * Filled from the "device" extra; replies 146 and 55 change this object, and it is what the
	 * child screens receive.
	 */
	PlugBean _device;

	ImageView img_power;
	TextView txt_current_power, txt_total_power, txt_max_current, txt_start_date, txt_auto;
	ListView list_schedule;
	PlugSchListAdapter adapter;

	/** Schedule waiting for the reply of its request. */
	PlugSchedule requestSchedule;
	/**
	 * Flag sent with request 2; it reaches requestSchedule only when the reply's result is 1.
	 */
	int requestRunFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plug);
		_context = this;

		currSelDeviceID = getIntent().getIntExtra("currSelDeviceID", -1);
		_device = getIntent().getExtras().getParcelable("device");
		// The schedules of the plug shown before are dropped; the detail reply fills them again.
		GlobalModels.plugScheduleList = new PlugScheduleList();

		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		actionBar.setOnActionBarListener(onActionBarLis);
		// Items take positions 0 and 1 in the order added; onActionBarLis turns a clicked position
		// back into these ids.
		actionBar.addItem(actionBar.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_new).setContentDescription("add"), R.id.action_bar_add);
		actionBar.addItem(actionBar.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_bar_settings).setContentDescription("edit"),
				R.id.action_bar_view);

		img_power = (ImageView) findViewById(R.id.img_power);
		txt_current_power = (TextView) findViewById(R.id.txt_current_power);
		txt_total_power = (TextView) findViewById(R.id.txt_total_power);
		txt_max_current = (TextView) findViewById(R.id.txt_max_current);
		txt_start_date = (TextView) findViewById(R.id.txt_start_date);
		txt_auto = (TextView) findViewById(R.id.txt_auto);
		img_power.setOnClickListener(_onClickListener);
		txt_auto.setOnClickListener(_onClickListener);

		list_schedule = (ListView) findViewById(R.id.list_schedule);
		// The adapter reports toggles and long presses back here, through the two listeners set
		// next.
		adapter = new PlugSchListAdapter(_context, _device);
		adapter.setEnabled_OnCheckedChangeListener(enabled_OnCheckedChangeListener);
		adapter.setMyOnItemLongListener(myOnItemLongListener);
		list_schedule.setAdapter(adapter);

		// The first draw uses the figures the plug arrived with and an empty schedule list, until
		// reply 146 fills both.
		refreshView();
		SendHttpRequest(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each flag is cleared before it is acted on, so one return from an editor triggers at
		// most one redraw and one reload.
		if (is_refresh3) {
			is_refresh3 = false;
			refreshView();
		}
		if (is_refresh) {
			is_refresh = false;
			SendHttpRequest(0);
		}
	}

	/** The device edit screen (3) may have changed the name or the current limit. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the edit screen opened by editDevice returns with code 3; other request codes
		// reload nothing here.
		if (requestCode == 3) {
			SendHttpRequest(0);
		}
	}

	/**
	 * Rebuilds every view from _device and the global schedule list; the handler calls it after
	 * each reply, so it also resets any row toggle the server did not accept.
	 */
	public void refreshView() {
		actionBar.setTitle(getResources().getString(R.string.t_plug) + "  " + _device.getName());
		img_power.setImageResource(_device.getSwitchStatus() == 1 ? R.drawable.poweron
				: R.drawable.poweroff);
		txt_current_power.setText(getResources().getString(R.string.plug_current_power,
				_device.getCurrentPower()));
		txt_total_power.setText(getResources().getString(R.string.plug_total_power,
				_device.getTotalPower()));
		txt_max_current.setText(getResources().getString(R.string.plug_max_current,
				_device.getMaxElectricCurrent()));
		txt_start_date.setText(getResources().getString(R.string.plug_start_date,
				_device.getTpStartDate()));
		adapter.setData(GlobalModels.plugScheduleList.getPlugScheduleList());
	}

	View.OnClickListener _onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The power icon sends the on/off request, and the automatic text loads the automatic
			// schedules, whose successful reply opens the picker.
			switch (v.getId()) {
			case R.id.img_power:
				SendHttpRequest(1);
				break;
			case R.id.txt_auto:
				SendHttpRequest(4);
				break;
			}
		}
	};

	/**
	 * The toggle's tag is the row position. Binding a recycled row also calls this; it sends only
	 * when the state differs from the schedule's run flag.
	 */
	CompoundButton.OnCheckedChangeListener enabled_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag holds the row position, which indexes the adapter's current data.
			PlugSchedule schedule = adapter.getItem((Integer) buttonView.getTag());
			// E.g. a schedule with run flag 1 is unchecked: isChecked false gives 0, 0 differs
			// from 1, so request 2 goes out with flag 0; rebinding a row at its own flag gives
			// equal values and sends nothing.
			if (schedule.getRunFlag() != (isChecked ? 1 : 0)) {
				requestSchedule = schedule;
				requestRunFlag = isChecked ? 1 : 0;
				SendHttpRequest(2);
			}
		}
	};

	MyOnItemLongListener myOnItemLongListener = new MyOnItemLongListener() {
		@Override
		public void onLongClick(View v, int position) {
			// Set before the dialog, because the delete request built on yes reads it.
			requestSchedule = adapter.getItem(position);
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage(getResources().getString(R.string.toast_global_delete_msg));
			builder.setPositiveButton(getResources().getString(R.string.g_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							SendHttpRequest(3);
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.g_cancel), null);
			builder.create().show();
		}
	};

	public void addSchedule() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("currSelDeviceID", currSelDeviceID);
		bundle.putParcelable("device", _device);
		// Action 0 asks the period editor for a new schedule.
		bundle.putInt("action", 0);
		intent.setClass(_context, PlugSchedulePeriodActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	public void editDevice() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("currSelDeviceID", currSelDeviceID);
		bundle.putParcelable("device", _device);
		bundle.putInt("action", 1);
		intent.setClass(_context, PlugDeviceEditActivity.class);
		intent.putExtras(bundle);
		// Code 3 is the one onActivityResult answers with a reload.
		startActivityForResult(intent, 3);
	}

	/**
	 * Lets the user pick one of the automatic schedules just loaded into GlobalModels.smartPlug,
	 * or add one (schedule id -1, the id PlugAutoSchEditActivity gives a new one).
	 */
	public void showAutoSchDialog() {
		final ArrayList<PlugSchedulePeriod> schs = GlobalModels.smartPlug.getSchedulePeriodList();
		// One row per automatic schedule plus a last add row: with two schedules the array has
		// three items, and which 2 means add.
		String[] items = new String[schs.size() + 1];
		for (int i = 0; i < schs.size(); i++) {
			String weeks = "";
			for (Integer day : schs.get(i).getWeekDaysList()) {
				// A row's label is its week-day names, each followed by a space.
				weeks += GlobalModels.getWeekName(day) + " ";
			}
			items[i] = weeks;
		}
		items[schs.size()] = getResources().getString(R.string.t_sub_plug_add_sche);
		new AlertDialog.Builder(_context).setTitle(R.string.plug_auto_control)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean add = which == schs.size();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("currSelSchID", add ? -1 : schs.get(which).getScheduleId());
						bundle.putInt("currSelDeviceID", currSelDeviceID);
						bundle.putParcelable("device", _device);
						bundle.putInt("action", add ? 0 : 1);
						intent.setClass(_context, PlugAutoSchEditActivity.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, 4);
					}
				}).create().show();
	}

	/**
	 * 0: plug detail (figures and schedules), 1: on/off, 2: schedule run flag, 3: delete schedule,
	 * 4: automatic schedules.
	 */
	public void SendHttpRequest(int type) {
		// The dialog opens for every type; myHandler closes it on each reply.
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		switch (type) {
		case 0:
			reqParaMap.put("id", _device.getId() + "");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
					getResources().getString(R.string.URL_GET_PLUS_DETAIL), myHandler, 146);
			break;
		case 1:
			reqParaMap.put("gid", MyApplication.loginInfo.getGid());
			reqParaMap.put("id", _device.getId() + "");
			// Asks for the opposite of the shown state: status 1 sends "0", any other status sends
			// "1".
			reqParaMap.put("powerSwitch", _device.getSwitchStatus() == 1 ? "0" : "1");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
					getResources().getString(R.string.URL_SMARTUP_DEVICE_PLUG_CONTROL), myHandler, 55);
			break;
		case 2:
			// The whole schedule is sent again with only the run flag new; action 2 marks the
			// change on the save URL.
			reqParaMap.put("tId", _device.gettId());
			reqParaMap.put("deviceId", currSelDeviceID + "");
			reqParaMap.put("scheduleId", requestSchedule.getScheduleId() + "");
			reqParaMap.put("onTime", requestSchedule.getOnTime());
			reqParaMap.put("offTime", requestSchedule.getOffTime());
			reqParaMap.put("weeks", requestSchedule.getWeeksStringSubmit());
			reqParaMap.put("runFlag", requestRunFlag + "");
			reqParaMap.put("action", "2");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
					getResources().getString(R.string.URL_SMARTUP_PLUG_SAVE_SCHE), myHandler, 89);
			break;
		case 3:
			reqParaMap.put("tId", _device.gettId());
			reqParaMap.put("deviceId", currSelDeviceID + "");
			reqParaMap.put("scheduleId", requestSchedule.getScheduleId() + "");
			// Action 3 on the same save URL deletes; only the schedule id describes the schedule.
			reqParaMap.put("action", "3");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
					getResources().getString(R.string.URL_SMARTUP_PLUG_SAVE_SCHE), myHandler, 90);
			break;
		case 4:
			reqParaMap.put("tId", _device.gettId());
			reqParaMap.put("deviceId", currSelDeviceID + "");
			// The device id goes out both as deviceId and as id.
			reqParaMap.put("id", currSelDeviceID + "");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
					getResources().getString(R.string.URL_SMARTUP_FIND_PLUG_AUTO), myHandler, 71);
			break;
		}
	}

	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On a failed check nothing is parsed and no model changes; the dialog is closed here
			// because the common close at the end is not reached.
			if (!GlobalModels.ResultCheck(_context, msg)) {
				// A refused toggle goes back to the state of the list.
				refreshView();
				stopProgressDialog();
				return;
			}
			String data = msg.getData().getString("ReceiveMessage");
			// When the reply is not JSON, result stays -1 and jsonObject null, so every success
			// branch is skipped; code 90 then shows the delete-failed toast.
			int result = -1;
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(data);
				result = GlobalModels.getFromJsonInt(jsonObject, "result");
			} catch (Exception e) {
				Log.i("PlugActivity", "transferFormJson() error", e);
			}
			switch (msg.what) {
			case 146:
				if (result == 1) {
					// The same fields DeviceManager reads from this reply's "device".
					JSONObject devicejson = jsonObject.optJSONObject("device");
					_device.setName(GlobalModels.getFromJsonString(devicejson, "name"));
					_device.setSwitchStatus(GlobalModels.getFromJsonInt(devicejson, "switchStatus"));
					_device.setTotalPower(GlobalModels.getFromJsonInt(devicejson, "totalPower"));
					_device.setCurrentPower(GlobalModels.getFromJsonInt(devicejson, "currentPower"));
					_device.setMaxElectricCurrent(GlobalModels.getFromJsonInt(devicejson, "maxElectricCurrent"));
					_device.setTpStartDate(GlobalModels.getFromJsonString(devicejson, "tpStartDate"));
					// The schedule list receives the whole reply text, not only the device part.
					GlobalModels.plugScheduleList.transferFormJson(data);
				}
				break;
			case 55:
				if (result == 1) {
					// The new status is the flip of the old one, not read from the reply; the
					// current power comes from the reply's top level.
					_device.setSwitchStatus(_device.getSwitchStatus() == 1 ? 0 : 1);
					_device.setCurrentPower(GlobalModels.getFromJsonInt(jsonObject, "currentPower"));
					showToast(R.string.toast_plug_control_success);
				} else if (result == -2) {
					showToast(R.string.toast_ir_icon_control_notdowload);
				}
				break;
			case 89:
				if (result == 1) {
					// On any other result the flag stays, and the redraw below sets the toggle
					// back.
					requestSchedule.setRunFlag(requestRunFlag);
				} else if (result == -506) {
					showToast("进程时间有重叠");
				}
				break;
			case 90:
				if (result == 1) {
					// The object is removed from the global list the adapter is drawn from, so the
					// row disappears on the redraw below.
					GlobalModels.plugScheduleList.getPlugScheduleList().remove(requestSchedule);
					showToast(R.string.toast_global_delete_success);
				} else {
					showToast(R.string.toast_global_delete_fail);
				}
				break;
			case 71:
				if (result == 1) {
					// The picker opens only after the automatic schedules are parsed into
					// GlobalModels.smartPlug.
					GlobalModels.smartPlug.transferAUTOFormJson(data);
					showAutoSchDialog();
				}
				break;
			}
			// Reached for every reply that passed the check, whatever its result.
			refreshView();
			stopProgressDialog();
			super.handleMessage(msg);
		}
	};

	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
		@Override
		public void onActionBarItemClicked(int position) {
			// Position -1 is the home/back icon.
			if (position == -1) {
				finish();
			} else {
				// The position comes from ActionBar's item list, and the id is the one passed to
				// addItem.
				ActionBarItem item = actionBar.getItem(position);
				switch (item.getItemId()) {
				case R.id.action_bar_add:
					addSchedule();
					break;
				case R.id.action_bar_view:
					editDevice();
					break;
				}
			}
		}
	};
}
