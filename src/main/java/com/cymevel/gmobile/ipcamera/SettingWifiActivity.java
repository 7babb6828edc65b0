/*
 * Shows one camera's WiFi network and sets a new one. onCreate registers with BridgeService, then
 * asks for the WiFi group. The reply is stored on the library's thread and drawn by showParams
 * through the handler. OK sends the form, and the inherited callBackSetSystemParamsResult closes
 * the screen on success.
 */
package com.cymevel.gmobile.ipcamera;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cymevel.gmobile.R;

import vstc2.nativecaller.NativeCaller;

/**
 * The WiFi network of one camera ("cameraid", "camera_name" extras): shown as the camera reports
 * it and set on the camera through NativeCaller.
 */
public class SettingWifiActivity extends CameraSettingActivity implements BridgeService.WifiInterface {
	private CheckBox chk_wifi_enable;
	private EditText txt_wifi_ssid, txt_wifi_key;
	private Button btn_ok;
	private int wifiEnable;
	private String wifiSsid, wifiKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCameraScreen(R.layout.activity_ipcamera_setting_wifi, R.string.ipcamera_wifi_title);
		chk_wifi_enable = (CheckBox) findViewById(R.id.chk_wifi_enable);
		txt_wifi_ssid = (EditText) findViewById(R.id.txt_wifi_ssid);
		txt_wifi_key = (EditText) findViewById(R.id.txt_wifi_key);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The SSID is trimmed of surrounding spaces, while the key is sent exactly as
				// typed.
				NativeCaller.PPPPWifiSetting(strDID, chk_wifi_enable.isChecked() ? 1 : 0,
						txt_wifi_ssid.getText().toString().trim(),
						txt_wifi_key.getText().toString());
			}
		});

		// Set before the request so that BridgeService does not drop the reply.
		BridgeService.setWifiInterface(this);
		NativeCaller.PPPPGetSystemParams(strDID, BridgeService.PARAMS_WIFI);
	}

	@Override
	public void callBackWifiParams(String did, int enable, String ssid, String key) {
		// Reports for other cameras are ignored.
		if (strDID.equals(did)) {
			wifiEnable = enable;
			wifiSsid = ssid;
			wifiKey = key;
			mHandler.sendEmptyMessage(PARAMS);
		}
	}

	@Override
	protected void showParams() {
		chk_wifi_enable.setChecked(wifiEnable == 1);
		txt_wifi_ssid.setText(wifiSsid);
		txt_wifi_key.setText(wifiKey);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops WiFi reports reaching the closed screen.
		BridgeService.setWifiInterface(null);
	}
}
