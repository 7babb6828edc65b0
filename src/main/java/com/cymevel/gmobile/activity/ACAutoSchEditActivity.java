/*
 * Edits one AC schedule held in the shared GlobalModels.acScheduleList: the week days it runs on
 * and its list of periods. onCreate picks or creates the schedule from the intent's currSelSchID
 * and action. initView then binds the period list and calls refreshDaysBtn, which repaints the
 * seven day buttons from the schedule's own days and the days claimed by other schedules. Day taps
 * toggle entries and repaint, while period rows and the add item open
 * ACAutoSchePeriodEditActivity, whose changes are reloaded in onResume. The save item validates
 * the schedule and posts it as JSON, and myHandler finishes with result code 2 after an add or 1
 * after an edit.
 */
package com.cymevel.gmobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.ACDevices;
import com.cymevel.gmobile.model.ACSchedule;
import com.cymevel.gmobile.model.ACSchedulePeriod;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.adapter.ACTimerPeriodListAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class ACAutoSchEditActivity extends BaseActivity {

	/**
	 * Index 0 is Monday through index 6 Sunday, so day number d maps to weekBtns[d - 1].
	 */
	Button[] weekBtns = new Button[7];// week
	/**
	 * Set by the day-button listener and copied onto the schedule only after a successful save.
	 */
	ArrayList<Integer> lastWeekDays = null;
	TextView txt_name;
	private ListView mylist;
	private ACTimerPeriodListAdapter adapter;
	ACDevices _device;
	PullToRefreshScrollView pull_refresh_scrollview;
	/**
	 * Nonzero at index i when day i + 1 is used by another schedule; replaced in onCreate by
	 * getOtherSelectedWeekById.
	 */
	private int[] otherSelectedweek = new int[7];
	int action = 0;// 0[add] or 1[edit]
	/**
	 * Defaults to 0 when the intent lacks the extra; after a successful add it becomes the id
	 * returned by the server.
	 */
	int currSelSchID = -1;
	/**
	 * Period id read from a row's tag; it stays -1 until a row is clicked, and add() forwards
	 * whatever value it holds.
	 */
	int currSelPeriodID = -1;
	/**
	 * Reference to the schedule object inside the shared list, so changes made through it change
	 * the global model directly.
	 */
	ACSchedule _schedule = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ac_sch_edit);
		_context = this;

		// The intent must carry extras with a "device" parcelable, because the result of
		// getExtras() is dereferenced without a check.
		currSelSchID = getIntent().getIntExtra("currSelSchID", 0);
		_device = getIntent().getExtras().getParcelable("device");
		action = getIntent().getIntExtra("action", 0);// 0[add] or 1[edit]

		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		initActionBarItem();
		actionBar.setTitle("定时");

		actionBar.setOnActionBarListener(onActionBarLis);

		// In add mode an existing schedule with this id is reused; otherwise a blank one with id
		// -1 and empty lists is appended to the shared list, which is created if absent. Later
		// lookups go through findScheduleById(currSelSchID), so they reach the blank schedule only
		// if the caller passed -1.
		if (action == 0) {
			_schedule = GlobalModels.acScheduleList
					.findScheduleById(currSelSchID);
			if (_schedule == null) {
				_schedule = new ACSchedule();
				_schedule.setId(-1);
				_schedule.setPeriodList(new ArrayList<ACSchedulePeriod>());
				_schedule.setWeekNames(new ArrayList<Integer>());
				if (GlobalModels.acScheduleList.getScheduleList() == null) {
					ArrayList<ACSchedule> scheduleList = new ArrayList<ACSchedule>();
					scheduleList.add(_schedule);
					GlobalModels.acScheduleList.setScheduleList(scheduleList);
				} else {
					GlobalModels.acScheduleList.getScheduleList()
							.add(_schedule);
				}
			}

			actionBar.setTitle("定时  添加定时");
		} else {
			_schedule = GlobalModels.acScheduleList
					.findScheduleById(currSelSchID);
			actionBar.setTitle("定时  编辑定时");
		}

		actionBar.addItem(addTimeAbItem, R.id.action_bar_add);
		actionBar.addItem(saveAbItem, R.id.action_bar_save);

		// Must run before initView, because refreshDaysBtn reads this array to disable days owned
		// by other schedules.
		otherSelectedweek = GlobalModels.acScheduleList
				.getOtherSelectedWeekById(currSelSchID);

		initView();

	}

	private ActionBarItem addTimeAbItem;
	private ActionBarItem saveAbItem;
	private ActionBar actionBar;

	private void initActionBarItem() {

		addTimeAbItem = actionBar.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_new).setContentDescription("add");
		saveAbItem = actionBar.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_save)
				.setContentDescription("save");
	}

	/**
	 * Back reports result code 1 with result "1", the same as the home item and onBackPressed.
	 * Returning false for every key leaves other keys to their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent();
			intent.putExtra("result", "1");
			setResult(1, intent);
			finish();
		}
		return false;
	}

	/**
	 * Re-runs on every pull-to-refresh, after a long-click delete and on each resume, building a
	 * new adapter from the schedule's current period list instead of updating the old one.
	 */
	public void initView() {

		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

						initView();

					}

				});

		// The refresh gesture is closed at once because the rebuild is local and synchronous.
		pull_refresh_scrollview.onRefreshComplete();

		weekBtns[0] = (Button) findViewById(R.id.btn_mon);
		weekBtns[1] = (Button) findViewById(R.id.btn_tue);
		weekBtns[2] = (Button) findViewById(R.id.btn_wed);
		weekBtns[3] = (Button) findViewById(R.id.btn_thu);
		weekBtns[4] = (Button) findViewById(R.id.btn_fir);
		weekBtns[5] = (Button) findViewById(R.id.btn_sat);
		weekBtns[6] = (Button) findViewById(R.id.btn_sun);

		txt_name = (TextView) findViewById(R.id.txt_name);

		mylist = (ListView) findViewById(R.id.mylist);

		adapter = new ACTimerPeriodListAdapter(_context);
		adapter.notifyDataSetChanged();
		Log.i("currSelSchID", currSelSchID + "");
		// The adapter gets the schedule's own list, so a removal from that list shows after the
		// next initView.
		ArrayList<ACSchedulePeriod> periodList = _schedule.getPeriodList();
		adapter.setData(periodList);
		mylist.setAdapter(adapter);
		mylist.setOnItemClickListener(mylist_OnItemClickListener);
		mylist.setOnItemLongClickListener(mylist_OnItemLongClickListener);

		refreshDaysBtn();

		GlobalModels.setListViewHeightBasedOnChildren(mylist);
	}

	/**
	 * The row's period id comes from the tag on txt_sch_name, not from the position. The editor
	 * opens in edit mode (action 1), and iscustom is 0 when the device's instruction type is 1 and
	 * 1 for any other type.
	 */
	AdapterView.OnItemClickListener mylist_OnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int arg2, long arg3) {
			TextView _txt_sch_name = (TextView) view
					.findViewById(R.id.txt_sch_name);
			currSelPeriodID = Integer.parseInt(_txt_sch_name.getTag()
					.toString());

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("currSelSchID", currSelSchID);
			bundle.putInt("currSelDeviceID", _device.getId());
			bundle.putInt("currSelPeriodID", currSelPeriodID);
			bundle.putParcelable("device", _device);
			bundle.putInt("action", 1);// 0[add] or 1[edit]
			bundle.putInt("iscustom",
					_device.getInstructionType() == 1 ? 0 : 1);// 1[self
																// define]
			intent.setClass(_context, ACAutoSchePeriodEditActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * Asks for confirmation, then removes a period and rebuilds the view. Returning true stops a
	 * normal click from also firing.
	 */
	AdapterView.OnItemLongClickListener mylist_OnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			TextView _txt_sch_name = (TextView) v
					.findViewById(R.id.txt_sch_name);
			currSelPeriodID = Integer.parseInt(_txt_sch_name.getTag()
					.toString());

			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage(getResources().getString(
					R.string.toast_global_delete_msg));
			builder.setPositiveButton(
					getResources().getString(R.string.g_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							ACSchedule _schedule = GlobalModels.acScheduleList
									.findScheduleById(currSelSchID);
							// remove(int) removes by index, so the parsed tag value is used as a
							// list position here, unlike the Integer removal in the day listener.
							_schedule.getPeriodList().remove(currSelPeriodID);

							initView();
						}
					});

			builder.setNegativeButton(
					getResources().getString(R.string.g_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});

			builder.create().show();

			return true;

		}
	};

	/**
	 * The limit test is size > 8, so with 8 periods the editor still opens and with 9 or more a
	 * toast is shown instead. currSelPeriodID is passed unchanged, even though action 0 marks a
	 * new period.
	 */
	public void add() {

		if (GlobalModels.acScheduleList.findScheduleById(currSelSchID)
				.getPeriodList().size() > 8) {
			showToast(getResources().getString(
					R.string.toast_plug_auto_sche_period_greater_15));
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("currSelSchID", currSelSchID);
			bundle.putInt("currSelDeviceID", _device.getId());
			bundle.putInt("currSelPeriodID", currSelPeriodID);
			bundle.putParcelable("device", _device);
			bundle.putInt("action", 0);// 0[add] or 1[edit]
			bundle.putInt("iscustom",
					_device.getInstructionType() == 1 ? 0 : 1);// 1[self
																// define]
			intent.setClass(_context, ACAutoSchePeriodEditActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

	/**
	 * Routes action bar taps: the home position leaves with result 1, and other positions are
	 * matched by item id, so the order in which items were added does not matter.
	 */
	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {

		@Override
		public void onActionBarItemClicked(int position) {
			// -1 is the home item
			if (position == -1) {
				Intent intent = new Intent();
				intent.putExtra("result", "1");
				setResult(1, intent);

				finish();
			} else {
				ActionBarItem item = actionBar.getItem(position);

				switch (item.getItemId()) {
				case R.id.action_bar_add:
					add();
					break;

				case R.id.action_bar_save:
					// Passes the add or edit mode chosen in onCreate from the intent.
					SendHttpRequest(action);
					break;
				default:
					break;
				}

			}
		}
	};

	/**
	 * Attaches the shared day toggle listener.
	 */
	private void initBtn(Button btn, int type) {
		initBtn(btn, type, btn_weekly_ClickListener);
	}

	/**
	 * Type 1 paints a day as selected, 0 as free and 2 as disabled; any other value keeps the
	 * white default colour and only sets the listener.
	 */
	private void initBtn(Button btn, int type, android.view.View.OnClickListener onClick) {
		ColorStateList csl = _context.getResources().getColorStateList(
				R.color.white);
		if (type == 1) {
			// selected
			csl = _context.getResources().getColorStateList(R.color.white);
			btn.setBackgroundResource(R.drawable.btn_blue_circle_select);
			btn.setTextColor(csl);
		} else if (type == 0) {
			// not selected
			csl = _context.getResources().getColorStateList(
					R.color.title_whitebg);
			btn.setBackgroundResource(R.drawable.btn_blue_circle);
			btn.setTextColor(csl);
		} else if (type == 2) {
			// disabled
			csl = _context.getResources().getColorStateList(
					R.color.week_enable_color);
			btn.setBackgroundResource(R.drawable.btn_blue_circle);
			// No branch calls setEnabled(true), so a button disabled here stays disabled, even
			// though initView looks up the same views again.
			btn.setEnabled(false);
			btn.setTextColor(csl);
		}
		// The listener is attached for every type, including disabled; checkedWeekBtn removes it
		// afterwards for days owned by other schedules.
		btn.setOnClickListener(onClick);
	}

	/**
	 * Resets all seven buttons: free days become unselected and days held by another schedule
	 * become disabled.
	 */
	public void setStatusWeekBtn() {
		initBtn(weekBtns[0],
				otherSelectedweek[0] == 0 ? 0 : 2);
		initBtn(weekBtns[1],
				otherSelectedweek[1] == 0 ? 0 : 2);
		initBtn(weekBtns[2],
				otherSelectedweek[2] == 0 ? 0 : 2);
		initBtn(weekBtns[3],
				otherSelectedweek[3] == 0 ? 0 : 2);
		initBtn(weekBtns[4],
				otherSelectedweek[4] == 0 ? 0 : 2);
		initBtn(weekBtns[5],
				otherSelectedweek[5] == 0 ? 0 : 2);
		initBtn(weekBtns[6],
				otherSelectedweek[6] == 0 ? 0 : 2);
	}

	/**
	 * Repaints in a fixed order: reset, strip days owned by other schedules, then mark this
	 * schedule's days. Marking comes last, so a selected day always shows the selected background.
	 * Example: week names [1,3] with only otherSelectedweek[6] nonzero give Monday and Wednesday
	 * selected, Sunday disabled and the rest free.
	 */
	public void refreshDaysBtn() {
		setStatusWeekBtn();
		ArrayList<Integer> weekDays = _schedule.getWeekNames();
		// enable or disable
		checkedWeekBtn();
		if (weekDays != null) {
			for (int i = 0; i < weekDays.size(); i++) {
				// Day numbers outside 1 to 7 are ignored here.
				switch (weekDays.get(i)) {
				case 1:
					initBtn(weekBtns[0], 1);
					break;
				case 2:
					initBtn(weekBtns[1], 1);
					break;
				case 3:
					initBtn(weekBtns[2], 1);
					break;
				case 4:
					initBtn(weekBtns[3], 1);
					break;
				case 5:
					initBtn(weekBtns[4], 1);
					break;
				case 6:
					initBtn(weekBtns[5], 1);
					break;
				case 7:
					initBtn(weekBtns[6], 1);
					break;
				default:
					break;
				}
			}
		}
		// Writes the list read above back onto the schedule looked up by currSelSchID.
		GlobalModels.acScheduleList.findScheduleById(currSelSchID)
				.setWeekNames(weekDays);
	}

	/**
	 * Runs after setStatusWeekBtn, whose initBtn calls reattach the listener, so this order is
	 * needed to leave other schedules' days untappable.
	 */
	public void checkedWeekBtn() {
		// Day i maps to weekBtns[i - 1]. A day of another AC schedule loses its listener, so it
		// cannot be toggled.
		for (int i = 1; i <= 7; i++) {
			switch (i) {
			case 1:
				if (otherSelectedweek[0] != 0) {
					weekBtns[0].setOnClickListener(null);
					weekBtns[0].setEnabled(false);
					weekBtns[0].setBackgroundResource(R.drawable.btn2_style);
				}
				break;
			case 2:
				if (otherSelectedweek[1] != 0) {
					weekBtns[1].setOnClickListener(null);
					weekBtns[1].setEnabled(false);
					weekBtns[1].setBackgroundResource(R.drawable.btn2_style);
				}
				break;
			case 3:
				if (otherSelectedweek[2] != 0) {
					weekBtns[2].setOnClickListener(null);
					weekBtns[2].setEnabled(false);
					weekBtns[2].setBackgroundResource(R.drawable.btn2_style);
				}
				break;
			case 4:
				if (otherSelectedweek[3] != 0) {
					weekBtns[3].setOnClickListener(null);
					weekBtns[3].setEnabled(false);
					weekBtns[3].setBackgroundResource(R.drawable.btn2_style);
				}
				break;
			case 5:
				if (otherSelectedweek[4] != 0) {
					weekBtns[4].setOnClickListener(null);
					weekBtns[4].setEnabled(false);
					weekBtns[4].setBackgroundResource(R.drawable.btn2_style);
				}
				break;
			case 6:
				if (otherSelectedweek[5] != 0) {
					weekBtns[5].setOnClickListener(null);
					weekBtns[5].setEnabled(false);
					weekBtns[5].setBackgroundResource(R.drawable.btn2_style);
				}
				break;
			case 7:
				if (otherSelectedweek[6] != 0) {
					weekBtns[6].setOnClickListener(null);
					weekBtns[6].setEnabled(false);
					weekBtns[6].setBackgroundResource(R.drawable.btn2_style);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Maps the tapped button to a day number from 1 (Monday) to 7 (Sunday), toggles it in the
	 * schedule's week list, then repaints.
	 */
	View.OnClickListener btn_weekly_ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int _day = 0;
			switch (v.getId()) {
			case R.id.btn_mon:
				_day = 1;
				break;
			case R.id.btn_tue:
				_day = 2;
				break;
			case R.id.btn_wed:
				_day = 3;
				break;
			case R.id.btn_thu:
				_day = 4;
				break;
			case R.id.btn_fir:
				_day = 5;
				break;
			case R.id.btn_sat:
				_day = 6;
				break;
			case R.id.btn_sun:
				_day = 7;
				break;
			// An unknown id leaves _day at 0, which is toggled in the list but never painted.
			default:
				break;
			}
			lastWeekDays = _schedule.getWeekNames();
			if (lastWeekDays != null) {
				if (lastWeekDays.contains(_day)) {
					// Integer.valueOf makes this remove the value, not the index: tapping
					// Wednesday when the list holds [1,3] yields [1].
					lastWeekDays.remove(Integer.valueOf(_day));
				} else {
					lastWeekDays.add(_day);
				}
			} else {// new
				// The new list is kept only in lastWeekDays and is set onto _schedule when a save
				// succeeds, so refreshDaysBtn below still reads the schedule's own week list.
				lastWeekDays = new ArrayList<Integer>();
				lastWeekDays.add(_day);
			}

			refreshDaysBtn();

		}
	};

	/**
	 * Holds the mode of the most recent save request.
	 */
	int type = 0;// 0[add] or 1[edit]

	/**
	 * Starts the progress dialog, then sends nothing unless the schedule has at least one period
	 * and one week day, and stops the dialog when it refuses. A valid schedule is posted as JSON
	 * under "data" with "action" 0 or 1, and the reply reaches myHandler as message 18. A _type
	 * other than 0 or 1 sends nothing.
	 */
	public void SendHttpRequest(int _type) {
		type = _type;

		startProgressDialog();
		final ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("deviceId", _device.getId() + "");
		reqParaMap.put("id", currSelSchID + "");
		if (type == 0) {
			if (GlobalModels.acScheduleList.findScheduleById(currSelSchID)
					.getPeriodList().size() < 1) {
				showToast(getResources().getString(
						R.string.toast_plug_sche_must_period));
				stopProgressDialog();
			} else if (GlobalModels.acScheduleList
					.findScheduleById(currSelSchID).getWeekNames().size() < 1) {
				showToast(getResources().getString(
						R.string.toast_plug_sche_must_weekday));
				stopProgressDialog();
			} else {
				reqParaMap.put("action", "0");
				reqParaMap.put("data", GlobalModels.acScheduleList
						.findScheduleById(currSelSchID).transferToJson());

				GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
						reqParaMap,
						getResources().getString(
								R.string.URL_SAVE_AC_AUTO_CONTROL), myHandler,
						18);

			}
		} else if (type == 1) {
			if (GlobalModels.acScheduleList.findScheduleById(currSelSchID)
					.getPeriodList().size() < 1) {
				showToast(getResources().getString(
						R.string.toast_plug_sche_must_period));
				stopProgressDialog();
			} else if (GlobalModels.acScheduleList
					.findScheduleById(currSelSchID).getWeekNames().size() < 1) {
				showToast(getResources().getString(
						R.string.toast_plug_sche_must_weekday));
				stopProgressDialog();
			} else {
				reqParaMap.put("action", "1");
				reqParaMap.put("data", GlobalModels.acScheduleList
						.findScheduleById(currSelSchID).transferToJson());

				GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
						reqParaMap,
						getResources().getString(
								R.string.URL_SAVE_AC_AUTO_CONTROL), myHandler,
						18);
			}
		}

	}

	/**
	 * Receives the server reply on the main thread. A failed ResultCheck only stops the refresh
	 * indicator and the dialog.
	 */
	public Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!GlobalModels.ResultCheck(_context, msg)) {
				pull_refresh_scrollview.onRefreshComplete();
				stopProgressDialog();
			} else {
				String data = msg.getData().getString(
						"ReceiveMessage"); // 取得回報的字串
				// If the reply is not valid JSON, result stays -1 and jsonObject stays null, so
				// case 18 does nothing and the activity stays open.
				int result = -1;
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(data);
					result = GlobalModels.getFromJsonInt(jsonObject, "result");
				} catch (Exception e) {
					Log.i("IR_INS_SAVE", "transferFormJson() error", e);
				}

				switch (msg.what) {
				case 18:

					if (result == 1) {
						Intent intent = new Intent();
						intent.putExtra("result", "1");
						// After an add, the server's new id replaces the schedule's id. The lookup
						// needs the old currSelSchID, so it runs before currSelSchID is
						// reassigned. Result code 2 tells the caller that a schedule was added.
						if (action == 0) {
							int id = GlobalModels.getFromJsonInt(jsonObject,
									"id");
							// add
							GlobalModels.acScheduleList.findScheduleById(
									currSelSchID).setId(id);
							currSelSchID = id;
							setResult(2, intent);
						} else {
							// edit
							setResult(1, intent);
						}
						// Applies the week list held in lastWeekDays, including a list the day
						// listener built when the schedule had none.
						if (lastWeekDays != null) {
							_schedule.setWeekNames(lastWeekDays);
						}

						finish();
					}
					break;

				default:
					break;
				}

				stopProgressDialog();
				super.handleMessage(msg);
			}
		}
	};

	@Override
	protected void onResume() {
		// initView already ran in onCreate, so this rebuild happens on the first resume too, and
		// on return from the period editor it reloads the periods changed there. Any open progress
		// dialog is closed.
		if (adapter != null) {
			initView();
		}
		stopProgressDialog();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Same result as the back key and the home item: code 1 with result "1".
		Intent intent = new Intent();
		intent.putExtra("result", "1");
		setResult(1, intent);

		finish();
	}
}
