package com.cymevel.gmobile.ipcamera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.activity.BaseActivity;

import vstc2.nativecaller.NativeCaller;

/**
 * The SD card of one camera ("cameraid", "camera_name" extras): its state and size as the camera
 * reports them, and the recording settings (record, overwrite when full) set through NativeCaller.
 */
public class SettingSDCardActivity extends BaseActivity implements BridgeService.SDCardInterface {
	private final int FAILED = 0;
	private final int SUCCESS = 1;
	private final int PARAMS = 3;

	private ActionBar actionBar;
	private TextView txt_sd_status;
	private CheckBox chk_sd_cover, chk_sd_record;
	private Button btn_ok;
	private String strDID;
	private int sdStatus, sdTotal, sdFree, recordCoverEnable, recordEnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ipcamera_setting_sdcard);
		_context = this;
		strDID = getIntent().getStringExtra("cameraid");
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_settings);
		actionBar.setTitle(getIntent().getStringExtra("camera_name") + " "
				+ getString(R.string.ipcamera_sd_title));
		actionBar.setOnActionBarListener(onActionBarLis);
		txt_sd_status = (TextView) findViewById(R.id.txt_sd_status);
		chk_sd_cover = (CheckBox) findViewById(R.id.chk_sd_cover);
		chk_sd_record = (CheckBox) findViewById(R.id.chk_sd_record);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NativeCaller.PPPPSDRecordSetting(strDID, chk_sd_cover.isChecked() ? 1 : 0,
						chk_sd_record.isChecked() ? 1 : 0);
			}
		});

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
	public void callBackSetSystemParamsResult(String did, int paramType, int result) {
		if (strDID.equals(did)) {
			mHandler.sendEmptyMessage(result);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PARAMS:
				if (sdStatus == 0) {
					txt_sd_status.setText(R.string.ipcamera_sd_none);
				} else {
					txt_sd_status.setText(getString(R.string.ipcamera_sd_size, sdTotal, sdFree));
				}
				chk_sd_cover.setChecked(recordCoverEnable == 1);
				chk_sd_record.setChecked(recordEnable == 1);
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
		BridgeService.setSDCardInterface(null);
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
