/*
 * Android screen that shows one security device's armed state and alarm, and changes them through
 * asynchronous HTTP requests. onCreate reads the device from the intent and queries its status;
 * pull-to-refresh repeats that query, and taps on the image or the alert text send a toggle or a
 * clear request. Every reply arrives in myHandler keyed by message code 293, 294 or 295, updates
 * the status fields and calls initView to redraw. While the alarm flag is set, a Timer cycles the
 * alert text colour until the next redraw or until the activity is destroyed.
 */
package com.cymevel.gmobile.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBar.OnActionBarListener;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.SecurityBean;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityActivity extends BaseActivity {
	TextView txt_alert;
	LinearLayout l_smart_used, l_barcode, l_deviceid;
	ImageView img_security;
	PullToRefreshScrollView pull_refresh_scrollview;
	int roomId;
	String tId;
	/**
	 * 1 means the alarm is active and makes initView start blinking; set from each 293 reply and
	 * reset to 0 by a successful 295 reply.
	 */
	int alertStatus;
	/**
	 * Only 1 counts as armed; any other value is drawn as off and toggled to 1 by the next
	 * request.
	 */
	int protectionStatus;
	String name;
	private ActionBar actionBar;
	// 用于传递动作
	int action = 0;
	int currSelDeviceID = -1;
	private SecurityBean currDevice;
	/**
	 * initView cancels this Timer on every redraw and creates a new one when blinking must
	 * restart, because a cancelled Timer cannot schedule again.
	 */
	Timer timer = new Timer();
	/**
	 * Cycles 0, 1, 2 to pick red, black and green in turn.
	 */
	private int clo = 0;
	View.OnClickListener _onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_security:
				// The request asks for the opposite state; the flag is flipped only when the 294
				// reply accepts it, so a failed or rejected request leaves it as it was.
				SendHttpRequest(1);
				break;
			case R.id.txt_alert:
				SendHttpRequest(2);
				break;
			}
		}
	};
	public Handler myHandler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {
			// 检查返回结果，不通过则不进行处理
			if (!GlobalModels.ResultCheck(_context, msg)) {
				pull_refresh_scrollview.onRefreshComplete();
				stopProgressDialog();
				return;
			}
			String data = msg.getData().getString("ReceiveMessage");
			// If parsing fails, result stays -1, so a 293 reply shows the backend-data toast and a
			// 294 reply leaves the state unchanged.
			int result = -1;
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(data);

				result = GlobalModels.getFromJsonInt(jsonObject, "result");

			} catch (JSONException e) {
				Log.i("SmartUpFragment", "transferFormJson() error", e);
			}

			// 检查消息是从哪里发送的
			switch (msg.what) {
			case 293:

				if (result == 1) {
					name = GlobalModels.getFromJsonString(jsonObject, "name");
					roomId = GlobalModels.getFromJsonInt(jsonObject, "roomId");

					alertStatus = GlobalModels.getFromJsonInt(jsonObject, "alertStatus");
					protectionStatus = GlobalModels.getFromJsonInt(jsonObject, "protectionStatus");
					tId = GlobalModels.getFromJsonString(jsonObject, "tId");
					initView();
				} else if (result == 0) {
					showToast("传入数据有问题");
				} else if (result == -1) {
					showToast("后台数据问题");
				} else if (result == -3) {
					showToast("用户已断开！");
				}
				break;
			case 294:
				if (result == 1) {
					// Mirrors the value sent by the toggle request: with protectionStatus 1 the
					// request asked for 0, so an accepted reply sets 0.
					protectionStatus = protectionStatus == 1 ? 0 : 1;
				}
				// Redraws even on rejection so the image matches the unchanged flag.
				initView();
				break;
			case 295:
				if (result == 1) {
					// The alarm is cleared locally only on success; initView then stops the
					// blinking.
					alertStatus = 0;
					initView();
				}
				break;
			default:
				break;
			}
			pull_refresh_scrollview.onRefreshComplete();
			stopProgressDialog();
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security);
		_context = this;

		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		actionBar.setTitle(getResources().getString(R.string.t_smartup));
		actionBar.setOnActionBarListener(onActionBarLis);
		/** 取出选择的设备id */
		currSelDeviceID = getIntent().getIntExtra("currSelDeviceID", -1);
		action = getIntent().getIntExtra("action", 0);
		if (currSelDeviceID != -1) {
			currDevice = getIntent().getExtras().getParcelable("device");

		} else {
			currDevice = new SecurityBean();
		}
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						SendHttpRequest(0);
					}
				});
		SendHttpRequest(0);
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	public void initView() {
		txt_alert = (TextView) findViewById(R.id.txt_alert);
		img_security = (ImageView) findViewById(R.id.img_security);
		txt_alert.setOnClickListener(_onClickListener);
		img_security.setOnClickListener(_onClickListener);
		// Types 8 to 11 each pick an on or off image from protectionStatus; other types leave the
		// image as it is.
		switch (currDevice.getType()) {

		case 8:
			if (protectionStatus == 1) {
				img_security.setImageResource(R.drawable.device_hongwai_on_180);
			} else {
				img_security.setImageResource(R.drawable.device_hongwai_off_180);
			}
			break;
		case 9:
			if (protectionStatus == 1) {
				img_security.setImageResource(R.drawable.device_yanwu_on_180);
			} else {
				img_security.setImageResource(R.drawable.device_yanwu_off_180);
			}
			break;
		case 10:
			if (protectionStatus == 1) {
				img_security.setImageResource(R.drawable.device_meici_on_180);
			} else {
				img_security.setImageResource(R.drawable.device_meici_off_180);
			}
			break;
		case 11:
			if (protectionStatus == 1) {
				img_security.setImageResource(R.drawable.device_sheng_on_180);
			} else {
				img_security.setImageResource(R.drawable.device_sheng_off_180);
			}
			break;
		}
		// Cancelling first keeps repeated redraws from stacking several blinking tasks on one
		// label.
		if (timer != null) {
			timer.cancel();
		}
		// White is restored so a stopped blink does not leave its last colour on the text.
		txt_alert.setText("清除报警");
		txt_alert.setTextColor(Color.WHITE);
		if (alertStatus == 1) {
			timer = new Timer();
			spark();
		} else {
			if (timer != null) {
				timer.cancel();
			}
		}
		pull_refresh_scrollview.onRefreshComplete();
	}

	// 报警文字闪烁
	public void spark() {
		TimerTask taskcc = new TimerTask() {
			public void run() {
				// The task runs on the Timer's background thread, so the colour change is posted
				// to the UI thread, where views may be touched.
				runOnUiThread(new Runnable() {
					public void run() {
						txt_alert.setTextColor(Color.TRANSPARENT);
						if (clo == 0) {
							clo = 1;
							txt_alert.setTextColor(Color.RED);
						} else if (clo == 1) {
							clo = 2;
							txt_alert.setTextColor(Color.BLACK);
						} else {
							clo = 0;
							txt_alert.setTextColor(Color.GREEN);
						}
					}
				});
			}
		};

		// First run after 1 ms, then every 300 ms, so one red-black-green cycle takes 900 ms.
		timer.schedule(taskcc, 1, 300);
	}

	/**
	 * 发送请求
	 * 
	 * @param type
	 *            0:查询状态，1:切换布防，2:清除报警
	 */
	public void SendHttpRequest(int type) {

		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		// Every request carries gid and deviceId; types 1 and 2 also send the tId taken from the
		// last status reply.
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("deviceId", currDevice.getId() + "");
		if (type == 0) {
			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources().getString(
									R.string.URL_SECURITY_VIEW), myHandler,
							293);
		} else if (type == 1) {
			reqParaMap.put("tId", tId + "");
			// Asks for the opposite of the current state: 1 sends 0, anything else sends 1.
			reqParaMap.put("protectionStatus", (protectionStatus == 1 ? 0 : 1) + "");
			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources().getString(
									R.string.URL_SECURITY_CONTROL), myHandler,
							294);
		} else if (type == 2) {
			reqParaMap.put("tId", tId + "");
			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources().getString(
									R.string.URL_SECURITY_CLEAR_ALARM),
							myHandler, 295);
		}

	}

	/*************************************************
	 * ActionBar 菜单选择事件
	 */
	OnActionBarListener onActionBarLis = new OnActionBarListener() {

		@Override
		public void onActionBarItemClicked(int position) {
			switch (position) {

			// Position -1 closes the screen; other positions do nothing.
			case -1:
				finish();
				break;
			}
		}
	};
}
