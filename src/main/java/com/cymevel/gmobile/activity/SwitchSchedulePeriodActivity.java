/*
 * Android screen that adds or edits one on/off time period of a device's switch schedule and
 * submits it to a server. onCreate reads the intent extras and either builds a fresh period or
 * clones an entry of the shared GlobalModels schedule list. initView shows that period's fields,
 * and the dialog listeners write the chosen times, weekdays and channels back into it before
 * redrawing. Saving takes two requests: a delay-time check (message 34), whose reply leads to the
 * schedule save (message 39) either directly or after the user confirms. A successful save updates
 * the shared list, sets the SwitchActivity refresh flags and finishes with result 1.
 */
package com.cymevel.gmobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.SwitchBean;
import com.cymevel.gmobile.model.SwitchSchedule;
import com.cymevel.gmobile.view.dialog.MultiChoiceDialog;
import com.cymevel.gmobile.view.dialog.TimeDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

import org.json.JSONObject;

public class SwitchSchedulePeriodActivity extends BaseActivity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_sche_period);

		_context = this;

		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		initActionBarItem();
		actionBar.setTitle("进程");
		actionBar.setOnActionBarListener(onActionBarLis);

		// Missing extras fall back to -1 (position, device id) or 0 (action, so add mode);
		// currSelDeviceID is sent unchanged as the deviceId request parameter.
		sel_auto_position = getIntent().getIntExtra("sel_auto_position", -1);
		currSelDeviceID = getIntent().getIntExtra("currSelDeviceID", -1);
		_device = getIntent().getExtras().getParcelable("device");
		action = getIntent().getIntExtra("action", 0);

		// Action 0 adds a new period with default times 18:00–21:00. Any other value edits a copy
		// of the entry at sel_auto_position in the shared list, which must therefore be a valid
		// index; a successful save puts the copy in its place.
		if (action == 0)// 添加时间段
		{
			currSelPeriodID = 0;
			_period = new SwitchSchedule();
			actionBar.setTitle("进程   添加时间段");

			Calendar c = Calendar.getInstance();
			_period.setOnTime("18:00");
			_period.setOffTime("21:00");
		} else {
			actionBar.setTitle("进程  编辑时间段");
			_period = (SwitchSchedule) GlobalModels.switchScheduleList.getSwitchScheduleList()
					.get(sel_auto_position).clone();
		}
		this.initView();
	}

	/**
	 * The save item is registered under R.id.action_bar_save, the id onActionBarLis matches to
	 * call Save().
	 */
	private void initActionBarItem() {
		saveAbItem = actionBar.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_save)
				.setContentDescription("save");
		actionBar.addItem(saveAbItem, R.id.action_bar_save);
	}

	/**
	 * 0 means add, anything else edit; SendHttpRequest also maps it to the request action "1" or
	 * "2".
	 */
	int action = 0;
	int sel_auto_position = -1;
	int currSelDeviceID = -1;
	int currSelPeriodID = -1;
	SwitchBean _device;
	SwitchSchedule _period;

	LinearLayout l_start;
	LinearLayout l_end;
	LinearLayout l_channel;
	LinearLayout l_week;

	TextView txt_starttime;
	TextView txt_endtime;
	TextView txt_channel;
	TextView txt_week;

	ToggleButton toggle_enabled;

	NumberPicker picker_test;
	NumberPicker picker_test2;

	/**
	 * Every value shown is re-read from _period, so the dialog listener calls this again to redraw
	 * the screen after a selection changes.
	 */
	public void initView() {

		l_start = (LinearLayout) findViewById(R.id.l_start);
		l_end = (LinearLayout) findViewById(R.id.l_end);
		l_channel = (LinearLayout) findViewById(R.id.l_channel);
		l_week = (LinearLayout) findViewById(R.id.l_week);

		txt_starttime = (TextView) findViewById(R.id.txt_starttime);
		txt_endtime = (TextView) findViewById(R.id.txt_endtime);
		txt_channel = (TextView) findViewById(R.id.txt_channel);
		txt_week = (TextView) findViewById(R.id.txt_week);

		l_start.setOnClickListener(start_time_ClickListener);
		l_end.setOnClickListener(end_time_ClickListener);
		l_channel.setOnClickListener(row_ClickListener);
		l_week.setOnClickListener(row_ClickListener);

		txt_starttime.setText(_period.getOnTime() + "");
		txt_endtime.setText(_period.getOffTime() + "");

		toggle_enabled = (ToggleButton) findViewById(R.id.toggle_enabled);
		// Only runFlag 1 shows as enabled; any other value shows the toggle unchecked.
		toggle_enabled.setChecked(_period.getRunFlag() == 1 ? true : false);
		toggle_enabled
				.setOnCheckedChangeListener(enabled_OnCheckedChangeListener);

		// A null or empty list shows a prompt instead of a value, and Save's request refuses to
		// send in that case.
		if (_period.getChannels() != null && _period.getChannels().size() != 0) {
			txt_channel.setText(_period.getChannelsString());
		} else {
			txt_channel.setText("请选择开关路数");
		}

		if (_period.getWeeks() != null && _period.getWeeks().size() != 0) {
			txt_week.setText(_period.getWeeksString());
		} else {
			txt_week.setText("请选择星期");
		}
	}

	CompoundButton.OnCheckedChangeListener enabled_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			_period.setRunFlag(isChecked ? 1 : 0);
		}
	};

	View.OnClickListener row_ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Weekdays are stored 1-based from Monday (1) to Sunday (7), so stored day 3 checks
			// index 2, "星期三"; a stored value outside 1–7 would index past the array and throw.
			switch (v.getId()) {
			case R.id.l_week:
				String[] names_week = new String[] { "星期一", "星期二", "星期三", "星期四",
						"星期五", "星期六", "星期日" };
				boolean[] checkedItem_week = new boolean[7];

				for (int i = 0; i < 7; i++) {
					checkedItem_week[i] = false;
				}

				if (_period.getWeeks() != null) {
					for (int i = 0; i < _period.getWeeks().size(); i++) {
						checkedItem_week[_period.getWeeks().get(i) - 1] = true;
					}
				}

				new MultiChoiceDialog(_context, dialogListener).showDailog(
						R.id.l_week, "选择应用到的星期", names_week, checkedItem_week);
				break;
			case R.id.l_channel:
				// Channel names run "1路" to "N路" for N = getNumChannel(), and stored channels are
				// 1-based, so channel 2 checks index 1.
				String[] names_channel = new String[GlobalModels.switchScheduleList
						.getNumChannel()];
				boolean[] checkedItem_channel = new boolean[GlobalModels.switchScheduleList
						.getNumChannel()];
				for (int i = 0; i < GlobalModels.switchScheduleList
						.getNumChannel(); i++) {
					names_channel[i] = (i + 1) + "路";
					checkedItem_channel[i] = false;
				}
				if (_period.getChannels() != null) {
					for (int i = 0; i < _period.getChannels().size(); i++) {
						checkedItem_channel[_period.getChannels().get(i) - 1] = true;
					}
				}

				// This array is sized by switchChannelList, while the names are sized by
				// getNumChannel(). A channel is forbidden where its disabledStatus is not 0.
				boolean[] disabledItems = swichStatusItems();

				new MultiChoiceDialog(_context, dialogListener).showDailog(
						R.id.l_channel, "选择应用到的开关路数", names_channel,
						checkedItem_channel, disabledItems);
				break;
			default:
				break;
			}
		}
	};

	DialogListener dialogListener = new DialogListener() {
		@Override
		public void refreshUI(Bundle bundle) {
			// The dialog returns the checked zero-based indices as a comma-separated string; for
			// example "0,2" becomes weeks [1, 3], Monday and Wednesday.
			int _dailogId = bundle.getInt("dailogId");
			String _val = bundle.getString("value");

			switch (_dailogId) {
			case R.id.l_week:
				// An empty value leaves the existing list unchanged, so unchecking every item
				// keeps the previous selection.
				if (_val.length() > 0) {
					String[] strWeeks = _val.split(",");
					_period.setWeeks(new ArrayList<Integer>());
					for (int i = 0; i < strWeeks.length; i++) {
						_period.getWeeks().add(
								Integer.parseInt(strWeeks[i]) + 1);
					}
				}
				break;
			case R.id.l_channel:
				if (_val.length() > 0) {
					String[] strChannel = _val.split(",");
					_period.setChannels(new ArrayList<Integer>());
					for (int i = 0; i < strChannel.length; i++) {
						_period.getChannels().add(
								Integer.parseInt(strChannel[i]) + 1);
					}

				}
				break;
			default:
				break;
			}
			// Runs for every dialog id, redrawing all rows from the updated period.
			initView();
		}

		@Override
		public void refreshUI() {
		}
	};

	View.OnClickListener start_time_ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no stored on time the dialog opens at 00:00; a stored value is expected as
			// "hour:minute", and one without a colon would throw on the second part.
			String iH = "00", iM = "00";
			if (_period.getOnTime() != null
					&& !_period.getOnTime().equals("")) {
				String[] _times = _period.getOnTime().split(":");
				// The dialog opens at the stored hour and minute.
				iH = _times[0];
				iM = _times[1];
			}
			new TimeDialog(_context, start_mTimeSetListener).showDailog(1, iH,
					iM, 0);
		}
	};
	View.OnClickListener end_time_ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same as the start row, but it reads and later writes the off time.
			String iH = "00", iM = "00";
			if (_period.getOffTime() != null
					&& !_period.getOffTime().equals("")) {
				String[] _times = _period.getOffTime().split(":");
				iH = _times[0];
				iM = _times[1];
			}
			new TimeDialog(_context, end_mTimeSetListener).showDailog(1, iH,
					iM, 0);
		}
	};

	DialogListener start_mTimeSetListener = new DialogListener() {
		@Override
		public void refreshUI() {
		}

		@Override
		public void refreshUI(Bundle bundle) {
			// The time is kept exactly as "hour:min" from the dialog's strings; Save later parses
			// each part with Integer.parseInt, so both must be numeric.
			String hour = bundle.getString("hour");
			String minute = bundle.getString("min");
			String _startTime = hour + ":" + minute;

			_period.setOnTime(_startTime);

			txt_starttime.setText(_startTime);
		}
	};
	DialogListener end_mTimeSetListener = new DialogListener() {
		@Override
		public void refreshUI() {
		}

		@Override
		public void refreshUI(Bundle bundle) {
			// Writes the off time back into the working copy only; nothing is sent until Save.
			String hour = bundle.getString("hour");
			String minute = bundle.getString("min");
			String _endTime = hour + ":" + minute;

			_period.setOffTime(_endTime);

			txt_endtime.setText(_endTime);
		}
	};

	/**
	 * Each entry is true when that channel's disabledStatus is non-zero, which MultiChoiceDialog
	 * receives as the items to disable.
	 */
	private boolean[] swichStatusItems() {
		boolean[] status = new boolean[GlobalModels.switchChannelList
				.getSwitchChannelList().size()];

		for (int i = 0; i < GlobalModels.switchChannelList
				.getSwitchChannelList().size(); i++) {
			status[i] = (GlobalModels.switchChannelList.getSwitchChannelList()
					.get(i).getDisabledStatus() != 0);
		}
		return status;
	}

	/**
	 * The hour is compared first, then the minute: 22:00–06:00 and 18:00–18:00 both count as start
	 * not before end. That case only shows a toast that the period will span into the next day;
	 * the save still proceeds.
	 */
	public void Save() {
		String[] onTime = _period.getOnTime().split(":");
		String[] offTime = _period.getOffTime().split(":");

		if (Integer.parseInt(onTime[0]) > Integer.parseInt(offTime[0])) {
			showToast("开始时间大于结束时间,会进行垮天处理.");
		} else if (Integer.parseInt(onTime[0]) == Integer.parseInt(offTime[0])
				&& Integer.parseInt(onTime[1]) >= Integer.parseInt(offTime[1])) {
			showToast("开始时间大于结束时间,会进行垮天处理.");
		}

		SendHttpRequest(0);
	}

	/**
	 * Confirming the delay-cancel prompt sends the full schedule save (type 1).
	 */
	DialogInterface.OnClickListener ok_onclick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			SendHttpRequest(1);

			try {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				// 通过反射将对话框的 mShowing 设为 true
				field.set(dialog, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Type 0 checks that at least one channel and one weekday are chosen, then asks the delay-time
	 * endpoint about those channels; its reply arrives as message 34. Any other type posts the
	 * whole period to the save endpoint, replying as message 39.
	 */
	public void SendHttpRequest(int type) {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		// Each validation failure must stop the progress dialog started above, because no reply
		// will arrive to stop it.
		if (type == 0) {
			if (_period.getChannels() == null
					|| _period.getChannels().size() < 1) {
				showToast(getResources().getString(
						R.string.toast_switch_sche_must_channels));
				stopProgressDialog();
				return;
			}
			if (_period.getWeeks() == null || _period.getWeeks().size() < 1) {
				showToast(getResources().getString(
						R.string.toast_sprinkler_auto_sche_must_weekday));
				stopProgressDialog();
				return;
			}
			reqParaMap.put("deviceId", currSelDeviceID + "");
			reqParaMap.put("channels",
					_period.getChannelsStringSubmit() +"");
			reqParaMap.put("action", "2");
			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources().getString(
									R.string.URL_SWITCH_DELAY_TIME), myHandler,
							34);
		} else {
			reqParaMap.put("deviceId", currSelDeviceID + "");
			reqParaMap.put("scheduleId", _period.getScheduleId() + "");
			reqParaMap.put("onTime", _period.getOnTime());
			reqParaMap.put("offTime", _period.getOffTime());
			reqParaMap.put("channels", _period.getChannelsStringSubmit());
			reqParaMap.put("weeks", _period.getWeeksStringSubmit());
			reqParaMap.put("runFlag", _period.getRunFlag() + "");
			reqParaMap.put("action", action == 0 ? "1" : "2");

			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources().getString(
									R.string.URL_SWITCH_SCHEDULE_SAVE),
							myHandler, 39);
		}
	}

	/**
	 * If ResultCheck rejects the message, the progress dialog is closed and nothing else happens.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
				return;
			}
			String data = msg.getData().getString("ReceiveMessage");
			// Stays -1 when the reply is not valid JSON, so neither success branch runs.
			int result = -1;
			try {
				JSONObject _json = new JSONObject(data);
				result = GlobalModels.getFromJsonInt(_json, "result");
			} catch (Exception e) {
				Log.i("SwitchSchedulePeriodActivity", "transferFormJson() error", e);
			}

			switch (msg.what) {
			case 39:
				if (result == 1) {
					// A new period is appended; if the shared list is empty it is replaced by a
					// fresh list holding just this period.
					if (action == 0) {
						if (GlobalModels.switchScheduleList.getSwitchScheduleList()
								.size() < 1) {
							ArrayList<SwitchSchedule> periodList = new ArrayList<SwitchSchedule>();
							periodList.add(_period);
							GlobalModels.switchScheduleList
									.setSwitchScheduleList(periodList);
						} else {
							GlobalModels.switchScheduleList.getSwitchScheduleList()
									.add(_period);
						}
					} else {
						// Removing and reinserting at the same index puts the edited copy where
						// the original stood, keeping the list order.
						GlobalModels.switchScheduleList.getSwitchScheduleList()
								.remove(sel_auto_position);
						GlobalModels.switchScheduleList.getSwitchScheduleList().add(
								sel_auto_position, _period);
					}

					// Both flags tell SwitchActivity to reload its schedules when shown again.
					SwitchActivity.is_refresh = true;
					SwitchActivity.is_refresh2 = true;

					Intent intent = new Intent();
					intent.putExtra("result", "1");
					setResult(1, intent);
					finish();
				} else {
					showToast("数据可能有冲突，请修改后再保存");
				}
				break;
			case 34:
				// Result 1 means the channels have a delay set, so the user must confirm
				// cancelling it; result 2 goes straight to the save; any other result only closes
				// the progress dialog.
				if (result == 1) {
					GlobalModels.MsgDialog(_context, "提示",
							"您已对该路灯光设置了延时功能。您确定要取消延时以便设置定时功能么？",
							"确定", ok_onclick);
				} else if (result == 2) {
					SendHttpRequest(1);
				}
				stopProgressDialog();
				break;
			}
			stopProgressDialog();
			super.handleMessage(msg);
		}
	};
	

	private ActionBarItem saveAbItem;
	private ActionBar actionBar;

	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
		@Override
		public void onActionBarItemClicked(int position) {
			// Position -1 is the home icon, which leaves without saving, so the shared list keeps
			// its original entry.
			if (position == -1) {
				finish();
			} else {
				ActionBarItem item = actionBar.getItem(position);
				switch (item.getItemId()) {
				case R.id.action_bar_save:
					Save();
					break;
				default:
					break;
				}
			}
		}
	};

}
