package com.cymevel.gmobile.ipcamera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.activity.BaseActivity;

import vstc2.nativecaller.NativeCaller;

/**
 * The WiFi network of one camera ("cameraid", "camera_name" extras): shown as the camera reports
 * it and set on the camera through NativeCaller.
 */
public class SettingWifiActivity extends BaseActivity implements BridgeService.WifiInterface {
	private final int FAILED = 0;
	private final int SUCCESS = 1;
	private final int PARAMS = 3;

	private ActionBar actionBar;
	private CheckBox chk_wifi_enable;
	private EditText txt_wifi_ssid, txt_wifi_key;
	private Button btn_ok;
	private String strDID;
	private int wifiEnable;
	private String wifiSsid, wifiKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ipcamera_setting_wifi);
		_context = this;
		strDID = getIntent().getStringExtra("cameraid");
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_settings);
		actionBar.setTitle(getIntent().getStringExtra("camera_name") + " "
				+ getString(R.string.ipcamera_wifi_title));
		actionBar.setOnActionBarListener(onActionBarLis);
		chk_wifi_enable = (CheckBox) findViewById(R.id.chk_wifi_enable);
		txt_wifi_ssid = (EditText) findViewById(R.id.txt_wifi_ssid);
		txt_wifi_key = (EditText) findViewById(R.id.txt_wifi_key);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NativeCaller.PPPPWifiSetting(strDID, chk_wifi_enable.isChecked() ? 1 : 0,
						txt_wifi_ssid.getText().toString().trim(),
						txt_wifi_key.getText().toString());
			}
		});

		BridgeService.setWifiInterface(this);
		NativeCaller.PPPPGetSystemParams(strDID, BridgeService.PARAMS_WIFI);
	}

	@Override
	public void callBackWifiParams(String did, int enable, String ssid, String key) {
		if (strDID.equals(did)) {
			wifiEnable = enable;
			wifiSsid = ssid;
			wifiKey = key;
			mHandler.sendEmptyMessage(PARAMS);
		}
	}

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType, int result) {
		if (strDID.equals(did)) {
			mHandler.sendEmptyMessage(result);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PARAMS:
				chk_wifi_enable.setChecked(wifiEnable == 1);
				txt_wifi_ssid.setText(wifiSsid);
				txt_wifi_key.setText(wifiKey);
				break;
			case SUCCESS:
				showToast(R.string.user_set_success);
				finish();
				break;
			case FAILED:
				showToast(R.string.user_set_failed);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BridgeService.setWifiInterface(null);
	}

	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
		@Override
		public void onActionBarItemClicked(int position) {
			if (position == -1) {
				finish();
			}
		}
	};
}
