/*
 * Shows one camera's SD card and changes its recording settings. onCreate registers with
 * BridgeService, then asks for the SD card group; the reply is stored on the library's thread and
 * drawn by showParams through the handler. OK sends both boxes, and the inherited
 * callBackSetSystemParamsResult closes the screen when the camera took them.
 */
package com.cymevel.gmobile.ipcamera;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cymevel.gmobile.R;

import vstc2.nativecaller.NativeCaller;

/**
 * The SD card of one camera ("cameraid", "camera_name" extras): its state and size as the camera
 * reports them, and the recording settings (record, overwrite when full) set through NativeCaller.
 */
public class SettingSDCardActivity extends CameraSettingActivity implements BridgeService.SDCardInterface {
	private TextView txt_sd_status;
	private CheckBox chk_sd_cover, chk_sd_record;
	private Button btn_ok;
	/**
	 * Last reported state: status 0 means no card, sizes are in MB, and the record flags are 1 for
	 * on.
	 */
	private int sdStatus, sdTotal, sdFree, recordCoverEnable, recordEnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCameraScreen(R.layout.activity_ipcamera_setting_sdcard, R.string.ipcamera_sd_title);
		txt_sd_status = (TextView) findViewById(R.id.txt_sd_status);
		chk_sd_cover = (CheckBox) findViewById(R.id.chk_sd_cover);
		chk_sd_record = (CheckBox) findViewById(R.id.chk_sd_record);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Overwrite goes first and record second, each as 1 or 0.
				NativeCaller.PPPPSDRecordSetting(strDID, chk_sd_cover.isChecked() ? 1 : 0,
						chk_sd_record.isChecked() ? 1 : 0);
			}
		});

		// Set before the request so that BridgeService does not drop the reply.
		BridgeService.setSDCardInterface(this);
		NativeCaller.PPPPGetSystemParams(strDID, BridgeService.PARAMS_SDCARD);
	}

	@Override
	public void callBackSDCardParams(String did, int status, int totalSize, int freeSize,
			int recordCoverEnable, int recordEnable) {
		if (strDID.equals(did)) {
			sdStatus = status;
			sdTotal = totalSize;
			sdFree = freeSize;
			this.recordCoverEnable = recordCoverEnable;
			this.recordEnable = recordEnable;
			mHandler.sendEmptyMessage(PARAMS);
		}
	}

	@Override
	protected void showParams() {
		// Any status other than 0 shows total and free size instead.
		if (sdStatus == 0) {
			txt_sd_status.setText(R.string.ipcamera_sd_none);
		} else {
			txt_sd_status.setText(getString(R.string.ipcamera_sd_size, sdTotal, sdFree));
		}
		chk_sd_cover.setChecked(recordCoverEnable == 1);
		chk_sd_record.setChecked(recordEnable == 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops SD card reports reaching the closed screen.
		BridgeService.setSDCardInterface(null);
	}
}
