/*
 * Edits one smart switch's settings on the server and can delete the switch. onCreate takes the
 * device from the launching intent and asks the server for its saved settings. The reply fills
 * powerType, reporteTime, lampType and powerFactor and calls initView, which writes every field
 * into its row. Tapping a row opens a picker or edit dialog; the result lands in dialogListener,
 * changes only the in-memory fields and redraws through initView. Nothing reaches the server until
 * the save action item sends it all. Deleting runs through a confirm dialog and a Volley
 * delete/query loop that keeps retrying a timed-out delete for up to seven seconds after the first
 * timeout.
 */
package com.cymevel.gmobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.manage.RoomManager;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.SwitchBean;
import com.cymevel.gmobile.util.HttpURLTools;
import com.cymevel.gmobile.util.StringCookieRequest;
import com.cymevel.gmobile.util.TransferFormJsonUtil;
import com.cymevel.gmobile.util.VolleyErrerUtil;
import com.cymevel.gmobile.view.MyCustomDialog;
import com.cymevel.gmobile.view.dialog.EditDialog;
import com.cymevel.gmobile.view.dialog.PickerDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchDeviceEditActivity extends BaseActivity {
	private SwitchBean _device;
	private RoomManager mRoomManager;
	private ActionBar actionBar;
	private ActionBarItem saveAbItem;
	int action = 0;
	/**
	 * -1 means no device came with the intent; onCreate uses this to decide whether to read the
	 * "device" parcelable.
	 */
	int currSelDeviceID = -1;
	/**
	 * powerType 0 reports on change and 1 reports on a timer, set by the two report rows.
	 * reporteTime is the timer interval in minutes, picked in steps of 10 from 10 to 60. lampType
	 * 0 is fluorescent/energy-saving and 1 is incandescent, matching the lamp picker's indexes.
	 */
	int powerType = 0, reporteTime = 10, lampType = 1;
	float powerFactor = 0.65f;
	/**
	 * Filled in onCreate with 0.50 to 1.00 in steps of 0.05, which is 11 values. A power-factor
	 * picker index maps directly into this list.
	 */
	ArrayList<Float> arr_factor = new ArrayList<Float>();
	/**
	 * The device's index as given by the caller, sent back in the delete broadcast.
	 */
	private int position = -1;
	TextView txt_name, txt_alias_name, txt_room, txt_time_interval,
			txt_lamp_type, txt_power_factor;
	private LinearLayout l_name, l_room, l_report_change, l_report_timing,
			l_time_interval, l_lamp_type, l_power_factor,l_power_time_set;
	private TextView deleteContentTxt;
	private RelativeLayout l_gateway;
	private TextView del_device_txt;
	ImageView img_check1, img_check2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_device_edit);
		_context = this;
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		initActionBarItem();
		actionBar.setTitle("智能开关");
		actionBar.setOnActionBarListener(onActionBarLis);
		currSelDeviceID = getIntent().getIntExtra("currSelDeviceID", -1);
		position = getIntent().getIntExtra("position", -1);
		action = getIntent().getIntExtra("action", 0);
		if (currSelDeviceID != -1) {
		// The parcelable is read only when a device id was passed; otherwise an empty SwitchBean
		// is used, and its getId() still goes into the load request below.
		_device = (SwitchBean) getIntent().getExtras().getParcelable("device");
		} else {
			_device = new SwitchBean();
		}
		// Each step is rounded to two decimals before the loop test, so float error does not build
		// up over the ten additions. The list ends as 0.5, 0.55, …, 0.95, 1.0.
		for (float strat_factor = 0.50f; strat_factor <= 1.00f; strat_factor = formatNumDecimal(
				strat_factor + 0.05f, 2)) {
			arr_factor.add(formatNumDecimal(strat_factor, 2));
		}
		// Views are first filled only when this reply arrives in myHandler as what 101 with result
		// 1.
		SendHttpRequest(0);
	}

	private void initActionBarItem() {
		saveAbItem = actionBar.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_save)
				.setContentDescription("save");
		
		actionBar.addItem(saveAbItem, R.id.action_bar_save);
	}

	/**
	 * Formats with Locale.US so the decimal separator is always '.', which Float.valueOf can
	 * parse. For example, 0.55000001f with num 2 becomes "0.55" and then 0.55f.
	 */
	public static Float formatNumDecimal(Float dec, int num) {
		return Float.valueOf(String.format(Locale.US, "%." + num + "f", dec));
	}

	/**
	 * Serves as the redraw after every change. Each call looks up the views again and reattaches
	 * the same row_ClickListener, so repeated calls only rebind the same objects.
	 */
	public void initView() {
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_alias_name = (TextView) findViewById(R.id.txt_alias_name);
		txt_room = (TextView) findViewById(R.id.txt_room);
		txt_time_interval = (TextView) findViewById(R.id.txt_time_interval);
		txt_lamp_type = (TextView) findViewById(R.id.txt_lamp_type);
		txt_power_factor = (TextView) findViewById(R.id.txt_power_factor);
		l_lamp_type = (LinearLayout) findViewById(R.id.l_lamp_type);
		l_power_factor = (LinearLayout) findViewById(R.id.l_power_factor);
		img_check1 = (ImageView) findViewById(R.id.img_check1);
		img_check2 = (ImageView) findViewById(R.id.img_check2);
		l_name = (LinearLayout) findViewById(R.id.l_name);
		l_gateway = (RelativeLayout) findViewById(R.id.l_gateway);
		l_room = (LinearLayout) findViewById(R.id.l_room);
		l_report_change = (LinearLayout) findViewById(R.id.l_report_change);
		l_report_timing = (LinearLayout) findViewById(R.id.l_report_timing);
		l_power_time_set = (LinearLayout) findViewById(R.id.l_power_time_set);
		l_time_interval = (LinearLayout) findViewById(R.id.l_time_interval);
		del_device_txt = (TextView) findViewById(R.id.del_device_txt);
		del_device_txt.setOnClickListener(row_ClickListener);
		l_name.setOnClickListener(row_ClickListener);
		l_room.setOnClickListener(row_ClickListener);
		l_report_change.setOnClickListener(row_ClickListener);
		l_report_timing.setOnClickListener(row_ClickListener);
		l_time_interval.setOnClickListener(row_ClickListener);
		l_lamp_type.setOnClickListener(row_ClickListener);
		l_power_factor.setOnClickListener(row_ClickListener);

		txt_name.setText(_device.getName());
		txt_alias_name.setText(_device.gettId() + "");
		txt_room.setText(_device.getRoom() + "");
		
		// Report-on-change (0) shows the first check mark and hides the interval row; timed
		// reporting shows the second mark and the interval row.
		if(powerType==0){
			l_power_time_set.setVisibility(View.INVISIBLE);
			img_check1.setVisibility(View.VISIBLE);
			img_check2.setVisibility(View.INVISIBLE);
		}else{
			l_power_time_set.setVisibility(View.VISIBLE);
			img_check1.setVisibility(View.INVISIBLE);
			img_check2.setVisibility(View.VISIBLE);
		}
		if (lampType == 0) {
			txt_lamp_type.setText("日光灯/节能灯");
			txt_power_factor.setText(powerFactor + "");
		} else {
			// For incandescent the factor row always reads "1", whatever powerFactor holds.
			txt_lamp_type.setText("白炽灯");
			txt_power_factor.setText("1");
		}
		// Values below 10 display as 10 without changing the field; for example, a reporteTime of
		// 0 from the server shows "10".
		txt_time_interval.setText((reporteTime < 10 ? 10 : reporteTime) + "");
	}

	/**
	 * Opens the room picker from the application-wide room list when it is loaded. Otherwise it
	 * asks RoomManager to fetch the list, and mHandler opens the picker when the list arrives.
	 */
	private void getRoomList() {
		if (mRoomManager == null) {
			mRoomManager = new RoomManager();
		}
		// 房间列表已加载时直接弹出选择框，否则先从服务器获取
		if (myApplication.rooms != null && myApplication.rooms.size() > 0) {
			String[] displayValues = myApplication.toRoomsArrayString();
			int currSel = myApplication.getIndexRoomListByTid(_device
					.getRoomId());
			new PickerDialog(_context, dialogListener).showDailog(R.id.l_room,
					"所属房间", 0, displayValues.length - 1, displayValues,
					currSel);
		}
		else {
			mRoomManager.getRoomList(SwitchDeviceEditActivity.this, mHandler);
		}
	}

	View.OnClickListener row_ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String[] displayValues;
			switch (v.getId()) {
			case R.id.l_name:

				new EditDialog(_context, dialogListener).showDailog(
						R.id.l_name, "修改设备名称", null, _device.getName());
				break;
			case R.id.l_room:
				// With no cached rooms, the fetch result comes back to mHandler as what 137, which
				// opens this same picker.
				if (myApplication.rooms != null && myApplication.rooms.size() > 0) {
					displayValues = myApplication.toRoomsArrayString();
					int currSel = myApplication.getIndexRoomListByTid(_device
							.getRoomId());
					new PickerDialog(_context, dialogListener).showDailog(
							R.id.l_room, "所属房间", 0, displayValues.length - 1,
							displayValues, currSel);
				} else {
					if (mRoomManager == null) {
						mRoomManager = new RoomManager();
					}
					mRoomManager.getRoomList(SwitchDeviceEditActivity.this,
							mHandler);
				}
				break;
			case R.id.l_lamp_type:
				displayValues = new String[] { "日光灯/节能灯", "白炽灯" };
				new PickerDialog(_context, dialogListener).showDailog(
						R.id.l_lamp_type, "灯泡类型", 0, displayValues.length - 1,
						displayValues, lampType);
				break;
			case R.id.l_power_factor:
				int count = arr_factor.size();
				displayValues = new String[count];
				int sel = 0;
				// Finds the current factor's index by value, since the Float unboxes against the
				// primitive. If nothing matches, sel stays 0.
				for (int i = 0; i < count; i++) {
					displayValues[i] = "" + arr_factor.get(i);
					if (arr_factor.get(i) == powerFactor) {
						sel = i;
					}
				}
				if (lampType == 1) {//白炽灯时功率因数固定为1.0
					displayValues = new String[]{"1.0"};
					sel = 0;
				}
				new PickerDialog(_context, dialogListener).showDailog(
						R.id.l_power_factor, "功率因数", 0, displayValues.length - 1,
						displayValues, sel);
				break;
			case R.id.l_report_change:
				// Switching to report-on-change keeps the current reporteTime.
				powerType = 0;
				initView();
				break;
			case R.id.l_report_timing:
				// Switching to timed reporting resets the interval to 10 minutes.
				powerType = 1;
				reporteTime = 10;
				initView();
				break;
			case R.id.l_time_interval:
				// Six choices from 10 to 60 minutes. The current index is reporteTime/10, so 30
				// gives 3. The picker range 1 to 6 matches this, and refreshUI multiplies the
				// chosen value by 10.
				displayValues = new String[6];
				for (int i = 1; i <= 6; i++) {
					displayValues[i - 1] = i * 10 + " 分钟";
				}
				new PickerDialog(_context, dialogListener).showDailog(
						R.id.l_time_interval, "上报间隔", 1, 6, displayValues,
						reporteTime / 10);
				break;
			case R.id.del_device_txt:
				showDevDeviceDialog();
				break;
			default:
				break;

			}
		}
	};
	private MyCustomDialog mDelDeivceDialog;

	/**
	 * Receives RoomManager replies. what 137 with result 1 stores the room list on myApplication
	 * for later use and then opens the room picker.
	 */
	private Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int result = bundle.getInt("result");
			switch (msg.what) {
			case 137:
				if (result == 1) {// 初使化房间成功
					myApplication.rooms = bundle
							.getParcelableArrayList("data");
					if (myApplication.rooms != null) {
						String[] displayValues = myApplication
								.toRoomsArrayString();
						int currSel = myApplication
								.getIndexRoomListByTid(_device.getRoomId());
						new PickerDialog(_context, dialogListener)
								.showDailog(R.id.l_room, "所属房间", 0,
										displayValues.length - 1, displayValues,
										currSel);
					}
				} else
					Toast.makeText(_context, "初使化房间失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	long previewTime = 0;
	/**
	 * Every dialog opened here reports back through this listener. It only updates fields in
	 * memory; Save sends them.
	 */
	DialogListener dialogListener = new DialogListener() {

		@Override
		public void refreshUI() {

		}

		@Override
		public void refreshUI(Bundle bundle) {
			// dailogId is the row id passed to showDailog, and it tells which dialog returned.
			int _dailogId = bundle.getInt("dailogId");
			switch (_dailogId) {
			case R.id.l_name:
				// 获取最新修改名字
				String _val = bundle.getString("value");
				_device.setName(_val);
				break;
			case R.id.l_room:
				// The value is an index into myApplication.rooms, the same list the picker's
				// strings were built from.
				int _roomIndex = bundle.getInt("value");
				// 获取所选房间的ID
				int _roomId = myApplication.rooms.get(_roomIndex).getId();
				_device.setRoomId(_roomId);
				_device.setRoom(myApplication.rooms.get(_roomIndex).getName());
				break;
			case R.id.l_lamp_type:
				lampType = bundle.getInt("value");
				break;
			case R.id.l_power_factor:
				// Incandescent forces 1 regardless of the pick, matching the one-entry "1.0"
				// picker.
				if (lampType == 1)
					powerFactor = 1;
				else
					powerFactor = arr_factor.get(bundle.getInt("value"));
				break;
			case R.id.l_time_interval:
				int _time_interval = bundle.getInt("value");
				reporteTime = _time_interval * 10;
				break;
			}
			initView();
		}

	};
	/**
	 * Handles replies to SendHttpRequest: what 101 is the settings load and what 69 is the save.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// When ResultCheck rejects the message, the progress dialog is closed and nothing else
			// happens.
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
				return;
			}
			// 通过msg传递过来的bundle得到网络返回过来的json字符串
			Bundle bData = msg.getData();
			String data = bData.getString("ReceiveMessage");

			// 定义json对象
			JSONObject jsondata = null;
			// Stays -1 when the reply is not valid JSON, so neither case below acts; only the
			// progress dialog is stopped.
			int result = -1;
			try {
				// 把json字符串转为json对象
				jsondata = new JSONObject(data);
				result = GlobalModels.getFromJsonInt(jsondata, "result");
			} catch (Exception e) {
				Log.i("SwitchDeviceEditActivity", "transferFormJson() error", e);
			}
			switch (msg.what) {
			case 101:
				// 根据返回result判断是否获取设备信息成功
				if (result == 1) {
					_device.setName(GlobalModels.getFromJsonString(jsondata,
							"name"));
					_device.setRoomId(GlobalModels.getFromJsonInt(jsondata,
							"roomId"));
					powerType = GlobalModels.getFromJsonInt(jsondata,
							"powerType");
					reporteTime = GlobalModels.getFromJsonInt(jsondata,
							"reporteTime");
					// The server's loadType is the same 0/1 code as lampType, and Save sends it
					// back under that key.
					lampType = GlobalModels.getFromJsonInt(jsondata, "loadType");
					powerFactor = GlobalModels.getFromJsonFloat(jsondata,
							"powerFactor");
					initView();
				}
				break;
			case 69:// 保存
				if (result == 1) {
					showToast("保存成功");
				}
				break;
			}
			// Pairs with startProgressDialog in SendHttpRequest, so the dialog closes for both the
			// load and the save.
			stopProgressDialog();

			super.handleMessage(msg);
		}

	};


	/**
	 * The dialog cannot be cancelled and stays open during the delete requests, so
	 * deleteContentTxt can show progress and errors. It is dismissed by Cancel, by a successful
	 * delete, or by a result 0 from the follow-up query.
	 */
	public void showDevDeviceDialog() {
		MyCustomDialog.Builder mDialogBuilder = new MyCustomDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.custom_text_dialog,
				null);
		deleteContentTxt = (TextView) view.findViewById(R.id.context_txt);
		deleteContentTxt.setText("您确认要删除此设备吗?");
		mDialogBuilder.setTitle("提示");
		mDialogBuilder.setContentView(view);
		mDialogBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDelDeivceDialog.dismiss();
					}
				});
		mDialogBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteContentTxt.setText("正在删除当中...");
						// Clears the timeout mark so each confirm starts a fresh seven-second
						// retry window.
						previewTime = 0;
						volleyDeleteDev();
					}
				});
		mDelDeivceDialog = mDialogBuilder.create();
		mDelDeivceDialog.setCancelable(false);
		mDelDeivceDialog.show();
	}

	/**
	 * Sends the delete for the device's tId. Result 1 means deleted, result 2 hands off to
	 * volleyFindDeleted, and any other result, bad JSON or a network error leaves a retry message
	 * in the still-open dialog.
	 */
	public void volleyDeleteDev() {
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("tId", "" + _device.gettId());
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap, getResources().getString(R.string.URL_SETTINGS_DELETE_T));
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringCookieRequest sRequest = new StringCookieRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String receiveMessage = TransferFormJsonUtil.FilterString(response);
				try {
					int result = new JSONObject(receiveMessage).getInt("result");
					if (result == 1) {
						Toast.makeText(SwitchDeviceEditActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
						// Tells listeners of "com.delete.DEVICE" which device and list position
						// were removed before this screen closes.
						Intent intent = new Intent("com.delete.DEVICE");
						Bundle bundle = new Bundle();
						bundle.putParcelable("device", _device);
						bundle.putInt("position", position);
						intent.putExtras(bundle);
						sendBroadcast(intent);
						currSelDeviceID = -1;
						mDelDeivceDialog.dismiss();
						finish();
					} else if (result == 2) {// 删除超时，向服务器发送请求得到最新结果
						// Result 2 means the delete timed out. The time is recorded here, then the
						// deletion state is queried. Only the first timeout reply after the user
						// confirms sets this mark.
						if (previewTime == 0) {
							previewTime = System.currentTimeMillis();
						}
						volleyFindDeleted();
					} else {
						deleteContentTxt.setText("删除失败,确认重试删除.");
					}
				} catch (JSONException e) {
					deleteContentTxt.setText("删除失败,确认重试删除.");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("sorry,Error");
				VolleyErrerUtil.decoceVolleyError(SwitchDeviceEditActivity.this, error);
				deleteContentTxt.setText("删除失败,确认重试删除.");
				Toast.makeText(SwitchDeviceEditActivity.this, "删除设备失败!", Toast.LENGTH_SHORT).show();
			}
		});
		// 设置允许缓存
		sRequest.setShouldCache(true);
		// Each call creates a new Volley queue for this single request.
		requestQueue.add(sRequest);
	}

	/** 发送请求重新查询 */
	private void volleyFindDeleted() {
		// Asks the server for the device's state after a timed-out delete. Result 1 is treated as
		// deleted, result 2 as still pending, and result 0 as a bad request.
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("tId", "" + _device.gettId());
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap, getResources().getString(R.string.URL_SETTING_FINDTHERMOSTAT));
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringCookieRequest sRequest = new StringCookieRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String receiveMessage = TransferFormJsonUtil.FilterString(response);
				try {
					int result = new JSONObject(receiveMessage).getInt("result");
					if (result == 0) {
						// 表示传入的数据有问题
						Toast.makeText(SwitchDeviceEditActivity.this, "表示传入的数据有问题!", Toast.LENGTH_SHORT).show();
						mDelDeivceDialog.dismiss();
					} else if (result == 1) {
						// 删除成功
						Intent intent = new Intent("com.delete.DEVICE");
						Bundle bundle = new Bundle();
						bundle.putParcelable("device", _device);
						bundle.putInt("position", position);
						intent.putExtras(bundle);
						sendBroadcast(intent);

						Toast.makeText(SwitchDeviceEditActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
						currSelDeviceID = -1;
						mDelDeivceDialog.dismiss();
						finish();
					} else if (result == 2) {
						// 判断该删除是否已经超时,未超时则重新删除
						long currentTime = System.currentTimeMillis();
						// Compares against the time of the first timeout. If it came at t=0, a
						// pending reply at 3000 ms sends the delete again, while one at 7200 ms
						// stops and shows the timeout message.
						if (currentTime - previewTime < 7000) {
							volleyDeleteDev();
						} else {
							Toast.makeText(SwitchDeviceEditActivity.this, "删除超时!", Toast.LENGTH_SHORT).show();
							deleteContentTxt.setText("删除超时!点击确认重新除!");
						}
					} else {
						deleteContentTxt.setText("删除失败,确认重试删除.");
					}
				} catch (JSONException e) {
					deleteContentTxt.setText("删除失败,确认重试删除.");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("sorry,Error");
				VolleyErrerUtil.decoceVolleyError(SwitchDeviceEditActivity.this, error);
				deleteContentTxt.setText("删除失败,确认重试删除.");
				Toast.makeText(SwitchDeviceEditActivity.this, "删除设备失败!", Toast.LENGTH_SHORT).show();
			}
		});
		// 设置允许缓存
		sRequest.setShouldCache(true);
		requestQueue.add(sRequest);
	}

	/**
	 * Position -1 is Home, which closes the screen without saving; the save item sends the edited
	 * fields.
	 */
	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {

		@Override
		public void onActionBarItemClicked(int position) {
			
			// -1 表示点击了返回(Home)按钮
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

	/**
	 * Saving needs a non-empty name; otherwise only a toast is shown and nothing is sent.
	 */
	public void Save() {
		if (_device.getName() != null && !_device.getName().equals(""))
			SendHttpRequest(1);
		else
			showToast("设备名称不能为空");
		
	}

	/**
	 * type 0 requests the device's settings using gid and deviceId, with the reply arriving as
	 * what 101. type 1 adds every edited field and saves, with the reply arriving as what 69.
	 */
	public void SendHttpRequest(int type) {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("deviceId", _device.getId() + "");
		if (type == 0) {
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, getResources().getString(R.string.URL_SWITCH_VIEW), myHandler, 101);
		} else if (type == 1) {
			// These keys match the ones myHandler reads on load, so a saved value comes back
			// unchanged on the next load.
			reqParaMap.put("name", _device.getName());
			reqParaMap.put("powerType", powerType + "");
			reqParaMap.put("reporteTime", reporteTime + "");
			reqParaMap.put("roomId", _device.getRoomId() + "");
			reqParaMap.put("loadType", lampType + "");
			reqParaMap.put("powerFactor", powerFactor + "");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, getResources().getString(R.string.URL_SWITCH_SAVE), myHandler, 69);
		}
	}

}
