/*
 * Shows one switch on two pages, manual channels and timer schedules, both drawn from the global
 * channel and schedule lists that onCreate empties and the switch detail reply refills. Each
 * change made here (toggle a channel, enable or delete a schedule) first stores its target in
 * controlChannel or requestSchedule. SendHttpRequest then posts the request with a what code, and
 * myHandler matches that code, applies the change to the local model only when the reply's result
 * is 1, and redraws both lists. Channel settings and device edits reload the detail through
 * onActivityResult, and the static flags read in onResume let other screens ask for a reload or a
 * redraw.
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
import android.widget.ListView;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.impl.SwitchDelayButtonOnclickCallback;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.SwitchBean;
import com.cymevel.gmobile.model.SwitchChannel;
import com.cymevel.gmobile.model.SwitchChannelList;
import com.cymevel.gmobile.model.SwitchSchedule;
import com.cymevel.gmobile.model.SwitchScheduleList;
import com.cymevel.gmobile.view.adapter.SwitchManualListAdapter;
import com.cymevel.gmobile.view.adapter.SwitchScheduleListAdapter;

import org.json.JSONObject;

/**
 * Screen of one smart switch: the manual page lists its channels (on/off, delay), the schedule
 * page its timer schedules. Channels and schedules come from the switch detail reply, parsed into
 * GlobalModels.switchChannelList and GlobalModels.switchScheduleList.
 */
public class SwitchActivity extends BaseActivity {

	/** Set by the schedule editor: reload the switch detail when shown again. */
	public static boolean is_refresh = false;
	/** Set by the schedule editor: redraw the schedule page from the global list. */
	public static boolean is_refresh2 = false;

	/** Long press on a schedule row (SwitchScheduleListAdapter). */
	public interface MyOnItemLongListener {
		void onLongClick(View v, int position);
	}

	private ActionBar actionBar;
	/**
	 * Built once in onCreate and put on the bar again by showPage on each page switch.
	 */
	private ActionBarItem addAbItem, editAbItem;

	/**
	 * Stays -1 when the extra is missing; it is passed on to the schedule adapter and to every
	 * child screen.
	 */
	int currSelDeviceID = -1;
	SwitchBean _device;
	/** 0: manual page, 1: schedule page. */
	int currPage = 0;
	private static final int NORMAL_COLOR = 0xFF231F20, SELECT_COLOR = 0xFF33B5E5;

	TextView txt_tab_manual, txt_tab_schedule;
	ListView list_manual, list_schedule;
	SwitchManualListAdapter manualAdapter;
	SwitchScheduleListAdapter scheduleAdapter;

	/** Channel and schedule waiting for the reply of their request. */
	SwitchChannel controlChannel;
	SwitchSchedule requestSchedule;
	/**
	 * Applied to requestSchedule only when the save reply reports result 1.
	 */
	int requestRunFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch);
		_context = this;

		currSelDeviceID = getIntent().getIntExtra("currSelDeviceID", -1);
		// The intent must carry extras with a "device" parcel, because _device is used at once for
		// the title and in every request.
		_device = getIntent().getExtras().getParcelable("device");
		// The lists of the switch shown before are dropped; the detail reply fills them again.
		GlobalModels.switchChannelList = new SwitchChannelList();
		GlobalModels.switchScheduleList = new SwitchScheduleList();

		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		actionBar.setTitle(getResources().getString(R.string.t_smartup) + "  " + _device.getName());
		actionBar.setOnActionBarListener(onActionBarLis);
		// Created here but shown only when showPage adds them, so the add item appears on the
		// schedule page alone.
		addAbItem = actionBar.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_new).setContentDescription("add");
		editAbItem = actionBar.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_bar_settings).setContentDescription("edit");

		txt_tab_manual = (TextView) findViewById(R.id.txt_tab_manual);
		txt_tab_schedule = (TextView) findViewById(R.id.txt_tab_schedule);
		txt_tab_manual.setOnClickListener(tab_ClickListener);
		txt_tab_schedule.setOnClickListener(tab_ClickListener);

		list_manual = (ListView) findViewById(R.id.list_manual);
		manualAdapter = new SwitchManualListAdapter(_context);
		manualAdapter.set_onClickListener(channel_ClickListener);
		list_manual.setAdapter(manualAdapter);

		list_schedule = (ListView) findViewById(R.id.list_schedule);
		scheduleAdapter = new SwitchScheduleListAdapter(_context, currSelDeviceID);
		scheduleAdapter.setEnabled_OnCheckedChangeListener(enabled_Callback);
		scheduleAdapter.setMyOnItemLongListener(myOnItemLongListener);
		list_schedule.setAdapter(scheduleAdapter);

		// Both lists are drawn empty first; the detail request below fills the global lists, and
		// its reply redraws them.
		showPage(0);
		SendHttpRequest(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each flag is cleared before it is acted on, so a later resume does not repeat the redraw
		// or the reload.
		if (is_refresh2) {
			is_refresh2 = false;
			showPage(1);
		}
		if (is_refresh) {
			is_refresh = false;
			SendHttpRequest(0);
		}
	}

	/** Channel settings (2) and device edit (3) come back here; both may change what is shown. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is ignored, so cancelling a child screen also reloads; request code 1,
		// the schedule add, is not handled here.
		if (requestCode == 2 || requestCode == 3) {
			SendHttpRequest(0);
		}
	}

	/** Shows a page, redraws its list and puts the matching action bar items up. */
	private void showPage(int page) {
		currPage = page;
		list_manual.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
		list_schedule.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
		txt_tab_manual.setTextColor(page == 0 ? SELECT_COLOR : NORMAL_COLOR);
		txt_tab_schedule.setTextColor(page == 1 ? SELECT_COLOR : NORMAL_COLOR);
		// Clearing first keeps items from piling up across tab switches, and it means edit sits at
		// position 0 on the manual page but at position 1 on the schedule page. The action bar
		// listener therefore resolves a tap by item id.
		actionBar.clearItem();
		if (page == 1) {
			actionBar.addItem(addAbItem, R.id.action_bar_add);
		}
		actionBar.addItem(editAbItem, R.id.action_bar_view);
		refreshView();
	}

	public void refreshView() {
		// Both adapters get the current global lists whichever page is visible, so a reply
		// received on one page also updates the other.
		manualAdapter.setmData(GlobalModels.switchChannelList.getSwitchChannelList());
		scheduleAdapter.setmData(GlobalModels.switchScheduleList.getSwitchScheduleList());
	}

	View.OnClickListener tab_ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any view other than the schedule tab selects the manual page.
			showPage(v.getId() == R.id.txt_tab_schedule ? 1 : 0);
		}
	};

	/**
	 * The switch image carries the channel id (on/off), the clock image the row position (delay
	 * settings of that channel).
	 */
	View.OnClickListener channel_ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_switch:
				// The channel is looked up by id, not by row; if no channel has that id, no
				// request is sent.
				controlChannel = GlobalModels.switchChannelList
						.findByChannelId((Integer) v.getTag());
				if (controlChannel != null) {
					SendHttpRequest(1);
				}
				break;
			case R.id.img_time_set:
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("position", (Integer) v.getTag());
				bundle.putInt("currSelDeviceID", currSelDeviceID);
				intent.setClass(_context, SwitchChannelSettingsActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
				break;
			}
		}
	};

	/** The enable toggle of a schedule row saves the schedule with the new run flag. */
	SwitchDelayButtonOnclickCallback enabled_Callback = new SwitchDelayButtonOnclickCallback() {
		@Override
		public void onSwichClickCallback(View view, boolean checked) {
			// The toggle's tag is the row position in the adapter.
			requestSchedule = scheduleAdapter.getItem((Integer) view.getTag());
			requestRunFlag = checked ? 1 : 0;
			// The local run flag is left as it is until the reply. If the request fails,
			// refreshView redraws the toggle from the unchanged schedule.
			SendHttpRequest(2);
		}
	};

	MyOnItemLongListener myOnItemLongListener = new MyOnItemLongListener() {
		@Override
		public void onLongClick(View v, int position) {
			// The schedule is stored before the dialog opens. Cancel sends nothing, and the next
			// action that needs requestSchedule overwrites it.
			requestSchedule = scheduleAdapter.getItem(position);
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
		// Action 0 marks an add here, while editDevice sends action 1; the request codes are 1 and
		// 3.
		bundle.putInt("action", 0);
		intent.setClass(_context, SwitchSchedulePeriodActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	public void editDevice() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("currSelDeviceID", currSelDeviceID);
		bundle.putParcelable("device", _device);
		bundle.putInt("action", 1);
		intent.setClass(_context, SwitchDeviceEditActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 3);
	}

	/**
	 * 0: switch detail (channels and schedules), 1: channel on/off, 2: schedule run flag, 3:
	 * delete schedule.
	 */
	public void SendHttpRequest(int type) {
		// Every reply path in myHandler closes this dialog again.
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		switch (type) {
		case 0:
			reqParaMap.put("id", _device.getId() + "");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
					getResources().getString(R.string.URL_GET_SWITCH_DETAIL), myHandler, 147);
			break;
		case 1:
			reqParaMap.put("gid", MyApplication.loginInfo.getGid());
			reqParaMap.put("id", _device.getId() + "");
			reqParaMap.put("channels", controlChannel.getChannelId() + "");
			// The opposite of the current state is sent: status 1 sends 0, and any other status
			// sends 1. The local value flips the same way only after a reply with result 1.
			reqParaMap.put("switchStatus", (controlChannel.getSwitchStatus() == 1 ? 0 : 1) + "");
			reqParaMap.put("action", "2");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
					getResources().getString(R.string.URL_SWITCH_CONTROL), myHandler, 33);
			break;
		case 2:
			reqParaMap.put("deviceId", _device.getId() + "");
			reqParaMap.put("scheduleId", requestSchedule.getScheduleId() + "");
			reqParaMap.put("onTime", requestSchedule.getOnTime());
			reqParaMap.put("offTime", requestSchedule.getOffTime());
			reqParaMap.put("channels", requestSchedule.getChannelsStringSubmit());
			reqParaMap.put("weeks", requestSchedule.getWeeksStringSubmit());
			reqParaMap.put("runFlag", requestRunFlag + "");
			reqParaMap.put("action", "2");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
					getResources().getString(R.string.URL_SWITCH_SCHEDULE_SAVE), myHandler, 39);
			break;
		case 3:
			reqParaMap.put("deviceId", _device.getId() + "");
			reqParaMap.put("scheduleId", requestSchedule.getScheduleId() + "");
			reqParaMap.put("action", "3");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
					getResources().getString(R.string.URL_SWITCH_SCHEDULE_SAVE), myHandler, 40);
			break;
		}
	}

	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The list is also redrawn when a schedule toggle fails, so its checkbox returns to
			// the stored run flag.
			if (!GlobalModels.ResultCheck(_context, msg)) {
				// A refused toggle goes back to the state of the list.
				refreshView();
				stopProgressDialog();
				return;
			}
			String data = msg.getData().getString("ReceiveMessage");
			// If the body is not valid JSON, result stays -1 and jsonObject stays null. Only the
			// delete case reacts to that, with its failure toast, and the detail case reads
			// jsonObject only when result is 1.
			int result = -1;
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(data);
				result = GlobalModels.getFromJsonInt(jsonObject, "result");
			} catch (Exception e) {
				Log.i("SwitchActivity", "transferFormJson() error", e);
			}
			switch (msg.what) {
			case 147:
				if (result == 1) {
					// The name comes from the reply's "device" object; both lists then parse the
					// same raw body.
					_device.setName(GlobalModels.getFromJsonString(jsonObject.optJSONObject("device"), "name"));
					actionBar.setTitle(getResources().getString(R.string.t_smartup) + "  " + _device.getName());
					GlobalModels.switchChannelList.transferFormJson(data);
					GlobalModels.switchScheduleList.transferFormJson(data);
				}
				break;
			case 33:
				if (result == 1) {
					// This mirrors the value sent in SendHttpRequest type 1.
					controlChannel.setSwitchStatus(controlChannel.getSwitchStatus() == 1 ? 0 : 1);
					showToast(R.string.toast_switch_control_success);
				} else if (result == -2) {
					showToast(R.string.toast_ir_icon_control_notdowload);
				}
				break;
			case 39:
				if (result == 1) {
					requestSchedule.setRunFlag(requestRunFlag);
				}
				break;
			case 40:
				if (result == 1) {
					// The schedule removed is the same object the long press picked from the
					// adapter.
					GlobalModels.switchScheduleList.getSwitchScheduleList().remove(requestSchedule);
					showToast(R.string.toast_global_delete_success);
				} else {
					showToast(R.string.toast_global_delete_fail);
				}
				break;
			}
			// Every reply that passed ResultCheck redraws both lists and closes the progress
			// dialog, whatever its what code or result.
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
				// Position -1 leaves the screen without setting a result.
				finish();
			} else {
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
