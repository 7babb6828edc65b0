/*
 * Binds a gateway to the logged-in account and then logs in again to load its gateways. The user
 * types the gateway ID and PIN, or fills them by scanning a QR code through CaptureActivity. The
 * register button checks that both are non-empty and sends the bind request. myHandler receives
 * the bind reply under code 39; on success, or when the account already has a gateway, it sends a
 * login request under code 1. The login reply updates GlobalModels.mediatorList and opens the main
 * screen on fragment 5.
 */
package com.cymevel.gmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.common.upgrader.Config;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.util.TransferFormJsonUtil;
import com.zxing.activity.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private ActionBar actionBar;
	String mid;
	String pin;

	TextView txt_mid, txt_pin;
	Button btn_register;
	Button btn_scan_barcode;

	// 注册
	View.OnClickListener register_gateway_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mid = txt_mid.getText().toString();
			pin = txt_pin.getText().toString();

			// The ID is checked before the PIN, so with both blank only the ID toast shows.
			if (mid.equals("")) {
				showToast(getResources()
						.getString(R.string.toast_register_chk_mid));
				stopProgressDialog();
			} else if (pin.equals("")) {
				showToast(getResources()
						.getString(R.string.toast_register_chk_pin));
				stopProgressDialog();
			} else {
				SendHttpRequest(1);
			}
		}
	};

	View.OnClickListener scan_barcode_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent openCameraIntent = new Intent(_context, CaptureActivity.class);
            startActivityForResult(openCameraIntent, 0);
		}
	};

	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (GlobalModels.ResultCheck(_context, msg)) {
				String data = "";
				// Stays -1 if the reply is not JSON, which makes a bind reply take the same
				// failure branch as an explicit -1.
				int result = -1;
				Bundle bundle = msg.getData();
				data = bundle.getString("ReceiveMessage");
				try {
					JSONObject json = new JSONObject(data);
					result = GlobalModels.getFromJsonInt(json, "result");
				} catch (JSONException e) {
					Log.i("RegisterActivity", "transferFormJson() error", e);
				}

				switch (msg.what) {
				case 1: // 登录完成后执行
					// The gateway just bound comes back in the reply's "mediators".
					try {
						GlobalModels.mediatorList = TransferFormJsonUtil.getMediatorListTransferFormJson(new JSONObject(data).getJSONArray("mediators"));
					} catch (JSONException e) {
						Log.i("RegisterActivity", "transferFormJson() error", e);
					}
					// Moves on only when loginInfo reports 1 or 2; any other value leaves the user
					// on this screen with the fields kept.
					if (MyApplication.loginInfo.getLogin_success() == 1
							|| MyApplication.loginInfo.getLogin_success() == 2) {
						Intent intent = new Intent();
						Bundle _bundle = new Bundle();
						_bundle.putInt("fragment", 5);
						intent.setClass(_context, MainFragmentActivity.class);
						intent.putExtras(_bundle);
						startActivity(intent);
						finish();
					}
					break;
				case 39: // 注册网关
					// 1 goes on to login; -1 and -2 only show a toast; -4 shows a toast and still
					// logs in. Any other code does nothing beyond closing the progress dialog.
					if (result == 1) {
						SendHttpRequestLogin();
					} else if (result == -1) {
						showToast("网关注册失败");
					} else if (result == -2) {
						showToast("您输入的网关已被注册");
					} else if (result == -4) {
						showToast("该用户已绑定过网关");
						SendHttpRequestLogin();
					}
					break;
				default:
					break;
				}

				stopProgressDialog();
				super.handleMessage(msg);
			} else {
				stopProgressDialog();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		_context = this;
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_settings);
		actionBar.setOnActionBarListener(onActionBarLis);
		actionBar.setTitle(getResources().getString(R.string.t_register));
		refreshView();
	}

	// 刷新界面
	public void refreshView() {
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_scan_barcode = (Button) findViewById(R.id.btn_scanbarcode);
		txt_mid = (TextView) findViewById(R.id.txt_mid);
		txt_pin = (TextView) findViewById(R.id.txt_pin);
		btn_register.setOnClickListener(register_gateway_OnClickListener);
		btn_scan_barcode.setOnClickListener(scan_barcode_OnClickListener);
	}

	/**
	 * 绑定网关
	 */
	public void SendHttpRequest(int type) {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();

		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("action", "1");
		reqParaMap.put("mId", txt_mid.getText().toString());
		reqParaMap.put("pin", txt_pin.getText().toString());

		// 异步发送并接收短消息
		GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
				reqParaMap,
				getResources().getString(R.string.URL_BIND_MEDIATOR_SAVE),
				myHandler, 39);
	}

	/**
	 * 用户登录
	 */
	public void SendHttpRequestLogin() {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("username", MyApplication.loginInfo.getUserName());
		// The login reuses the username from loginInfo and the password kept in GlobalModels.pwd,
		// so the user does not re-enter them.
		reqParaMap.put("password", GlobalModels.pwd);
		reqParaMap.put("deviceType", "1");
		reqParaMap.put("deviceToken", "");
		reqParaMap.put("deviceAlias", Config.getDeviceId(_context));
		reqParaMap.put("appVersion", "" + myApplication.getVerName());
		reqParaMap.put("ver", "2");
		Config.getDeviceId(_context);

		// 异步发送并接收短消息
		GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
				reqParaMap, getResources().getString(R.string.URL_LOGIN),
				myHandler, 1);
	}

	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
		@Override
		public void onActionBarItemClicked(int position) {
			// Home (-1) returns to the main screen on fragment 1. REORDER_TO_FRONT brings an
			// existing instance of that activity forward instead of stacking a new one.
			if (position == -1) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("fragment", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(_context, MainFragmentActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked; the scanner, started with code 0, is the only activity
		// launched for a result here. A cancelled scan changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			if (scanResult == null || scanResult.equals("")) {
				showToast(getResources().getString(
						R.string.toast_register_barcode_fail));
			} else {
				// The scan must read ID,PIN. A 23-character ID, a comma and a 6-character PIN
				// split into two parts and are accepted. A 7-character PIN or a third comma is
				// rejected, and so is a trailing comma with no PIN, since split drops the empty
				// part and leaves one.
				String[] hardWear = scanResult.split("\\,");
				if (hardWear.length != 2 || hardWear[0].length() != 23
						|| hardWear[1].length() > 6) {
					showToast("二维码不对");
					showToast(getResources().getString(
							R.string.toast_register_barcode_fail));
				} else {
					txt_mid.setText(hardWear[0]);
					txt_pin.setText(hardWear[1]);
					showToast(getResources().getString(
							R.string.toast_register_barcode_success));
				}
			}

		}
	}
}
