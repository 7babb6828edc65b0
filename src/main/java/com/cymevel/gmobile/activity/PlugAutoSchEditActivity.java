/*
 * Edits one automatic schedule of a smart plug: its weekdays and its list of time periods, both
 * held in the shared GlobalModels.smartPlug model and looked up again by currSelSchID at almost
 * every step. onCreate reads the schedule ID, device and mode from the intent, finds or creates
 * the schedule, and calls initView to bind the period list and the weekday buttons from that
 * shared model. Weekday taps toggle day numbers 1 to 7 in the schedule; taps on rows and the add
 * button open PlugSchedulePeriodActivity, and onResume rebuilds the view on return. Saving posts
 * the schedule (reply code 89); a successful save triggers a reload of the device's schedules
 * (reply code 71), which are written back into the shared model before the screen returns a result
 * and finishes.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.common.component.MyListView;
import com.cymevel.gmobile.model.EntityKeyValueInt;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.PlugBean;
import com.cymevel.gmobile.model.PlugSchedulePeriod;
import com.cymevel.gmobile.view.adapter.PlugPeriodListAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class PlugAutoSchEditActivity extends BaseActivity {

	/**
	 * Holds the save item; onActionBarLis looks items up by position to find their IDs.
	 */
	private ActionBar actionBar;
	/**
	 * 电源插座，时间段Adapter
	 */
	private PlugPeriodListAdapter adapter;

	/**
	 * 电源插座，时间段自定义ListView
	 */
	private MyListView mylist;

	/**
	 * 操作类型，0:新增，1:修改
	 */
	int action = 0;

	/**
	 * 当前选择的调度ID
	 */
	int currSelSchID = -1;

	/**
	 * Taken from the "device" parcelable extra; its tId goes into every request and it is passed
	 * on to the period editor.
	 */
	PlugBean _device;

	/**
	 * 当前选择的电源插座设备ID
	 */
	int currSelDeviceID = -1;

	/**
	 * 当前选择的调度时间段id
	 */
	int currSelPeriodID = -1;

	/**
	 * 电源插座时间段调度实体类
	 */
	PlugSchedulePeriod plugSchedulePeriod = null;

	/**
	 * 按钮控件
	 */
	Button btn_mon, btn_tue, btn_wed, btn_thu, btn_fir, btn_sat, btn_sun,
			btn_add, btn_save;

	/**
	 * 文本显示控件
	 */
	TextView txt_name;

	/**
	 * 用于云端操作
	 */
	int type = 0;

	/**
	 * Looked up again on every initView; pulling it down just runs initView again from the
	 * in-memory model.
	 */
	PullToRefreshScrollView pull_refresh_scrollview;

	/**
	 * 添加按钮点击事件
	 */
	android.view.View.OnClickListener add_ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Refuses to open the editor once the schedule holds more than 8 periods; with exactly
			// 8 it still opens.
			if (GlobalModels.smartPlug.findPlugSchedulePeriodBySchID(
					currSelSchID).getPeriodList().size() > 8) {
				showToast(getResources().getString(
						R.string.toast_plug_auto_sche_period_greater_15));
			} else {
				// Opens the period editor in add mode (action 0) with the schedule, device and
				// last selected period ID; onResume rebuilds the list when this screen comes back.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("currSelSchID", currSelSchID);
				bundle.putInt("currSelDeviceID", currSelDeviceID);
				bundle.putInt("currSelPeriodID", currSelPeriodID);
				bundle.putParcelable("device", _device);
				bundle.putInt("action", 0);
				intent.setClass(_context, PlugSchedulePeriodActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	/**
	 * 保存按钮点击事件
	 */
	android.view.View.OnClickListener save_ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// action comes from the launching intent, so this either adds (0) or edits (1); both
			// go to the same save URL.
			SendHttpRequest(action); // action为0表示提交top为add,值为1表示修改edit
		}
	};

	/**
	 * ListView行点击事件
	 */
	AdapterView.OnItemClickListener mylist_OnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The period ID is the row's txt_sch_name tag parsed as an int; a null tag or
			// non-numeric text throws before the editor opens.
			TextView _txt_sch_name = (TextView) view
					.findViewById(R.id.txt_sch_name);
			currSelPeriodID = Integer.parseInt(_txt_sch_name.getTag()
					.toString()); // 取时间段ID

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("currSelSchID", currSelSchID);
			bundle.putInt("currSelDeviceID", currSelDeviceID);
			bundle.putInt("currSelPeriodID", currSelPeriodID);
			// Mode 1 tells the editor to edit the tapped period rather than add one.
			bundle.putInt("action", 1);
			bundle.putParcelable("device", _device);
			intent.setClass(_context, PlugSchedulePeriodActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * ListView行长按事件
	 */
	AdapterView.OnItemLongClickListener mylist_OnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			TextView _txt_sch_name = (TextView) v
					.findViewById(R.id.txt_sch_name);
			// Kept in the field so the dialog's positive listener can read it after the dialog
			// closes.
			currSelPeriodID = Integer.parseInt(_txt_sch_name.getTag()
					.toString());

			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage(getResources().getString(
					R.string.toast_global_delete_msg));
			builder.setPositiveButton(
					getResources().getString(R.string.g_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The change is made only in the shared model; nothing is sent to the
							// server until save.
							GlobalModels.smartPlug
									.findPlugSchedulePeriodBySchID(currSelSchID)
									.getPeriodList().remove(currSelPeriodID); // 移除当前选择的时间段
							// Rebuilding the view gives the list a fresh adapter over the changed
							// period list.
							initView(); // 刷新List
						}
					});
			builder.setNegativeButton(
					getResources().getString(R.string.g_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			builder.create().show();
			// Returning true consumes the long press, so the row's click listener does not also
			// open the editor.
			return true;
		}
	};

	/**
	 * 定义事件监听
	 */
	View.OnClickListener btn_weekly_ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Days run 1 (Monday) to 7 (Sunday), the same numbering refreshDaysBtn switches on; an
			// unmatched view ID leaves 0.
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
			}

			// 设置星期集合
			ArrayList<Integer> weekDays = plugSchedulePeriod
					.getWeekDaysList();
			// Toggles the day: with [1, 3], tapping Wednesday leaves [1]; tapping Monday when the
			// list is null creates [1].
			if (weekDays != null) {
				if (weekDays.contains(_day)) {
					weekDays.remove(Integer.valueOf(_day)); // 强转成Integer，不然默认移除位置值
				} else {
					weekDays.add(_day);
				}
			} else {
				ArrayList<Integer> newWeekDays = new ArrayList<Integer>();
				newWeekDays.add(_day);
				plugSchedulePeriod.setWeekDaysList(newWeekDays);
			}

			// Restyles all seven buttons from the updated day list.
			refreshDaysBtn(); // 刷新按钮状态显示
		}
	};

	/**
	 * 回调函数
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On a failed result check, the pull indicator and progress dialog are stopped and the
			// reply is not parsed.
			if (!GlobalModels.ResultCheck(_context, msg)) {
				pull_refresh_scrollview.onRefreshComplete();
				stopProgressDialog();
				return;
			}

			String data = msg.getData().getString("ReceiveMessage");
			// Stays -1 when the reply is not valid JSON, so neither case below acts on it.
			int result = -1;

			try {
				JSONObject jsonObject = new JSONObject(data);
				result = GlobalModels.getFromJsonInt(jsonObject, "result");
			} catch (Exception e) {
				Log.i("IR_INS_SAVE", "transferFormJson() error", e);
			}

			switch (msg.what) {
			// Reply to the type 3 list request: on success the shared model is refilled from the
			// reply before the screen closes.
			case 71:

				if (result == 1) {
					// 将调度信息写入到smartPlug这个全局对象
					GlobalModels.smartPlug.transferAUTOFormJson(data);
					Intent intent = new Intent();
					intent.putExtra("result", "1");
					// The result code is the mode (0 add, 1 edit), with extra "result" set to "1".
					setResult(action, intent);
					finish();
				}

				break;
			// Reply to a save; success does not close the screen but requests the schedule list,
			// whose reply arrives as 71.
			case 89:
				if (result == 1) {
					SendHttpRequest(3); // 自动调度的仅需手动在重新请求一个列表
				}
				break;
			default:
				break;
			}

			// Reached for every message code that passed the result check.
			stopProgressDialog();
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plug_sch_edit);

		_context = this;
		// Missing extras default to 0 for the IDs and to add mode; the device is read from
		// getExtras(), which is null when the intent has no extras at all.
		currSelSchID = getIntent().getIntExtra("currSelSchID", 0);
		_device = getIntent().getExtras().getParcelable("device");
		currSelDeviceID = getIntent().getIntExtra("currSelDeviceID", 0);
		action = getIntent().getIntExtra("action", 0);

		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		initActionBarItem();

		actionBar.setTitle(getResources().getString(R.string.t_plug));
		actionBar.setOnActionBarListener(onActionBarLis);

		// Add mode reuses a schedule already stored under this ID; otherwise it creates one with
		// ID -1 and empty period and day lists and appends it to the shared list, creating that
		// list when it is null.
		if (action == 0) // action为0表示提交top为add,值为1表示修改edit
		{
			// 获取调度ID集合
			plugSchedulePeriod = GlobalModels.smartPlug
					.findPlugSchedulePeriodBySchID(currSelSchID);

			if (plugSchedulePeriod == null) {
				plugSchedulePeriod = new PlugSchedulePeriod();
				plugSchedulePeriod.setScheduleId(-1);
				plugSchedulePeriod.setPeriodList(new ArrayList<EntityKeyValueInt>());
				plugSchedulePeriod.setWeekDaysList(new ArrayList<Integer>());

				if (GlobalModels.smartPlug.getSchedulePeriodList() == null) {
					ArrayList<PlugSchedulePeriod> schedulePeriodList = new ArrayList<PlugSchedulePeriod>();
					schedulePeriodList.add(plugSchedulePeriod);
					GlobalModels.smartPlug
							.setSchedulePeriodList(schedulePeriodList);
				} else {
					GlobalModels.smartPlug.getSchedulePeriodList().add(
							plugSchedulePeriod);
				}
			}

			actionBar.setTitle(getResources().getString(R.string.t_plug)
					+ "  "
					+ getResources().getString(R.string.t_sub_plug_add_sche));
		} else // action为0表示提交top为add,值为1表示修改edit
		{
			// Edit mode needs a schedule under currSelSchID in the shared model, because
			// refreshDaysBtn and initView dereference it without a null check.
			plugSchedulePeriod = GlobalModels.smartPlug
					.findPlugSchedulePeriodBySchID(currSelSchID);

			actionBar.setTitle(getResources().getString(R.string.t_plug)
					+ "  "
					+ getResources().getString(R.string.t_sub_plug_edit_sche));
		}

		initView();
	}

	private void initActionBarItem() {
		// The item's ID, action_bar_save, is what onActionBarLis switches on.
		saveAbItem = actionBar.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_save)
				.setContentDescription("save");

		actionBar.addItem(saveAbItem, R.id.action_bar_save);
	}

	private ActionBarItem saveAbItem;

	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {

		@Override
		public void onActionBarItemClicked(int position) {
			// Position -1 closes the screen without saving; any other position is resolved to an
			// item and its ID.
			if (position == -1) {
				finish();

			} else {
				ActionBarItem item = actionBar.getItem(position);
				switch (item.getItemId()) {

				case R.id.action_bar_save:
					SendHttpRequest(action);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * 初始化View
	 */
	public void initView() {
		// Run from onCreate, pull-to-refresh, row delete and onResume; each run finds the views,
		// sets the listeners and builds a fresh adapter from the shared model.
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				initView();
			}
		});
		// Nothing is loaded over the network here, so any pull in progress can end at once.
		pull_refresh_scrollview.onRefreshComplete(); // 停止刷新

		btn_mon = (Button) findViewById(R.id.btn_mon);
		btn_tue = (Button) findViewById(R.id.btn_tue);
		btn_wed = (Button) findViewById(R.id.btn_wed);
		btn_thu = (Button) findViewById(R.id.btn_thu);
		btn_fir = (Button) findViewById(R.id.btn_fir);
		btn_sat = (Button) findViewById(R.id.btn_sat);
		btn_sun = (Button) findViewById(R.id.btn_sun);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_save = (Button) findViewById(R.id.btn_save);
		txt_name = (TextView) findViewById(R.id.txt_name);

		btn_add.setOnClickListener(add_ClickListener);
		btn_save.setOnClickListener(save_ClickListener);

		mylist = (MyListView) findViewById(R.id.mylist);
		adapter = new PlugPeriodListAdapter(_context);
		adapter.notifyDataSetChanged();

		Log.i("currSelSchID", "" + currSelSchID);
		// Read through the shared model by ID rather than from the plugSchedulePeriod field.
		ArrayList<EntityKeyValueInt> periodList = GlobalModels.smartPlug
				.findPlugSchedulePeriodBySchID(currSelSchID).getPeriodList();
		adapter.setData(periodList);
		mylist.setAdapter(adapter);

		mylist.setOnItemClickListener(mylist_OnItemClickListener); // ListView行点击事件
		mylist.setOnItemLongClickListener(mylist_OnItemLongClickListener); // ListView行长按事件

		refreshDaysBtn(); // 刷新星期按钮样式

		// The list sits inside the scroll view, so its height is set from its rows.
		GlobalModels.setListViewHeightBasedOnChildren(mylist); // 动态设置ListView高度
	}

	/**
	 * 根据日期安排设置Button外观样式
	 */
	public void refreshDaysBtn() {
		// All seven are reset to the default style before the selected and unavailable days are
		// restyled.
		btn_mon.setBackgroundResource(R.drawable.btn_weekly_bg); // 恢复默认
		btn_tue.setBackgroundResource(R.drawable.btn_weekly_bg); // 恢复默认
		btn_wed.setBackgroundResource(R.drawable.btn_weekly_bg); // 恢复默认
		btn_thu.setBackgroundResource(R.drawable.btn_weekly_bg); // 恢复默认
		btn_fir.setBackgroundResource(R.drawable.btn_weekly_bg); // 恢复默认
		btn_sat.setBackgroundResource(R.drawable.btn_weekly_bg); // 恢复默认
		btn_sun.setBackgroundResource(R.drawable.btn_weekly_bg); // 恢复默认

		// Listeners are set again on each call because checkedWeekBtn clears them on days it
		// disables.
		btn_mon.setOnClickListener(btn_weekly_ClickListener);
		btn_tue.setOnClickListener(btn_weekly_ClickListener);
		btn_wed.setOnClickListener(btn_weekly_ClickListener);
		btn_thu.setOnClickListener(btn_weekly_ClickListener);
		btn_fir.setOnClickListener(btn_weekly_ClickListener);
		btn_sat.setOnClickListener(btn_weekly_ClickListener);
		btn_sun.setOnClickListener(btn_weekly_ClickListener);

		// 设置星期集合
		ArrayList<Integer> weekDays = plugSchedulePeriod
				.getWeekDaysList();

		// 置灰日期按钮
		checkedWeekBtn();

		// 设置星期按钮样式
		if (weekDays != null) {
			// Runs after checkedWeekBtn, so a day that is both in the list and disabled ends with
			// the selected style.
			for (int i = 0; i < weekDays.size(); i++) {
				switch (weekDays.get(i)) {
				case 1:
					btn_mon.setBackgroundResource(R.drawable.btn1_style);
					break;
				case 2:
					btn_tue.setBackgroundResource(R.drawable.btn1_style);
					break;
				case 3:
					btn_wed.setBackgroundResource(R.drawable.btn1_style);
					break;
				case 4:
					btn_thu.setBackgroundResource(R.drawable.btn1_style);
					break;
				case 5:
					btn_fir.setBackgroundResource(R.drawable.btn1_style);
					break;
				case 6:
					btn_sat.setBackgroundResource(R.drawable.btn1_style);
					break;
				case 7:
					btn_sun.setBackgroundResource(R.drawable.btn1_style);
					break;
				}
			}
		}

		// 设置星期集合
		GlobalModels.smartPlug
				.findPlugSchedulePeriodBySchID(currSelSchID).setWeekDaysList(
						weekDays);
	}

	/**
	 * 置灰日期按钮
	 */
	public void checkedWeekBtn() {
		// 判断日期按钮是否可用
		for (int i = 1; i <= 7; i++) {
			// For each day 1 to 7, a false isSelectWeekly(day, schedule ID) removes the button's
			// listener, disables it and gives it the btn2_style look.
			switch (i) {
			case 1:
				if (!GlobalModels.smartPlug.isSelectWeekly(i,
						currSelSchID)) {
					btn_mon.setOnClickListener(null);
					btn_mon.setEnabled(false);
					btn_mon.setBackgroundResource(R.drawable.btn2_style);
				}

				break;
			case 2:
				if (!GlobalModels.smartPlug.isSelectWeekly(i,
						currSelSchID)) {
					btn_tue.setOnClickListener(null);
					btn_tue.setEnabled(false);
					btn_tue.setBackgroundResource(R.drawable.btn2_style);
				}

				break;
			case 3:
				if (!GlobalModels.smartPlug.isSelectWeekly(i,
						currSelSchID)) {
					btn_wed.setOnClickListener(null);
					btn_wed.setEnabled(false);
					btn_wed.setBackgroundResource(R.drawable.btn2_style);
				}

				break;
			case 4:
				if (!GlobalModels.smartPlug.isSelectWeekly(i,
						currSelSchID)) {
					btn_thu.setOnClickListener(null);
					btn_thu.setEnabled(false);
					btn_thu.setBackgroundResource(R.drawable.btn2_style);
				}

				break;
			case 5:
				if (!GlobalModels.smartPlug.isSelectWeekly(i,
						currSelSchID)) {
					btn_fir.setOnClickListener(null);
					btn_fir.setEnabled(false);
					btn_fir.setBackgroundResource(R.drawable.btn2_style);
				}

				break;
			case 6:
				if (!GlobalModels.smartPlug.isSelectWeekly(i,
						currSelSchID)) {
					btn_sat.setOnClickListener(null);
					btn_sat.setEnabled(false);
					btn_sat.setBackgroundResource(R.drawable.btn2_style);
				}

				break;
			case 7:
				if (!GlobalModels.smartPlug.isSelectWeekly(i,
						currSelSchID)) {
					btn_sun.setOnClickListener(null);
					btn_sun.setEnabled(false);
					btn_sun.setBackgroundResource(R.drawable.btn2_style);
				}

				break;
			}
		}
	}

	/**
	 * 云端交互
	 * 
	 * @param _type
	 */
	public void SendHttpRequest(int _type) {
		// Saved in the field: 0 adds, 1 edits, 3 fetches the device's schedules; any other value
		// sends nothing.
		type = _type;
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();

		// Device ID and tId go into every request type.
		reqParaMap.put("deviceId", "" + currSelDeviceID); // 电源插座设备ID
		reqParaMap.put("tId", _device.gettId());

		// Add and edit differ only in the "action" parameter; both need at least one period and
		// one weekday, else a toast is shown and the dialog stopped.
		if (type == 0)// 提交
		{
			// 需判断时间段和星期是否够
			if (GlobalModels.smartPlug
					.findPlugSchedulePeriodBySchID(currSelSchID).getPeriodList()
					.size() < 1) {
				showToast(getResources()
						.getString(R.string.toast_plug_sche_must_period));
				stopProgressDialog();
				return;
			}

			if (GlobalModels.smartPlug
					.findPlugSchedulePeriodBySchID(currSelSchID)
					.getWeekDaysList().size() < 1) {
				showToast(getResources().getString(
						R.string.toast_plug_sche_must_weekday));
				stopProgressDialog();
				return;
			}

			reqParaMap.put("action", "0"); // 0为新增
			reqParaMap.put("id", "" + currSelSchID);
			reqParaMap
					.put("data",
							GlobalModels.smartPlug
									.findPlugSchedulePeriodBySchID(currSelSchID)
									.transferAUTOToJson());
			// The reply comes back to myHandler as message code 89.
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
					reqParaMap,
					getResources().getString(
							R.string.URL_SMARTUP_PLUG_SAVE_SCHE),
					myHandler, 89);
		} else if (type == 1)// 修改
		{
			// 需判断时间段和星期是否够
			if (GlobalModels.smartPlug
					.findPlugSchedulePeriodBySchID(currSelSchID).getPeriodList()
					.size() < 1) {
				showToast(getResources()
						.getString(R.string.toast_plug_sche_must_period));
				stopProgressDialog();
				return;
			}

			if (GlobalModels.smartPlug
					.findPlugSchedulePeriodBySchID(currSelSchID)
					.getWeekDaysList().size() < 1) {
				showToast(getResources().getString(
						R.string.toast_plug_sche_must_weekday));
				stopProgressDialog();
				return;
			}

			reqParaMap.put("action", "1"); // 1为修改
			reqParaMap.put("id", "" + currSelSchID);
			reqParaMap
					.put("data",
							GlobalModels.smartPlug
									.findPlugSchedulePeriodBySchID(currSelSchID)
									.transferAUTOToJson());
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
					reqParaMap,
					getResources().getString(
							R.string.URL_SMARTUP_PLUG_SAVE_SCHE),
					myHandler, 89);
		} else if (type == 3) // 自动调度明细集合
		{
			// Here "id" carries the device ID instead of the schedule ID; the reply comes back as
			// code 71.
			reqParaMap.put("id", "" + currSelDeviceID); // 电源插座设备ID
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
					reqParaMap,
					getResources().getString(
							R.string.URL_SMARTUP_FIND_PLUG_AUTO),
					myHandler, 71);
		}
	}

	@Override
	protected void onResume() {
		// Rebuilds from the shared model when the screen returns, so the list and buttons show
		// whatever the period editor left there.
		if (adapter != null) {
			initView();
		}
		super.onResume();
	}

}
