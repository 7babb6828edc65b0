/*
 * Shows and changes one camera's alarm settings. onCreate registers with BridgeService, then asks
 * for the alarm group. The reply is stored in the fields on the library's thread and drawn by
 * showParams through the shared handler. OK sends the boxes and bar back, and the inherited
 * callBackSetSystemParamsResult closes the screen on success.
 */
package com.cymevel.gmobile.ipcamera;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cymevel.gmobile.R;

import vstc2.nativecaller.NativeCaller;

/**
 * The alarm settings of one camera ("cameraid", "camera_name" extras): motion detection on/off and
 * its sensitivity (1-10), alarm input on/off; shown as the camera reports them and set through
 * NativeCaller.
 */
public class SettingAlarmActivity extends CameraSettingActivity implements BridgeService.AlarmInterface {
	private CheckBox chk_alarm_motion, chk_alarm_input;
	private TextView txt_alarm_sensitivity;
	private SeekBar seek_alarm_sensitivity;
	private Button btn_ok;
	/**
	 * The alarm group as last reported: 1 means armed, sensitivity runs 1-10.
	 */
	private int motionArmed, motionSensitivity, inputArmed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCameraScreen(R.layout.activity_ipcamera_setting_alarm, R.string.ipcamera_alarm_title);
		chk_alarm_motion = (CheckBox) findViewById(R.id.chk_alarm_motion);
		chk_alarm_input = (CheckBox) findViewById(R.id.chk_alarm_input);
		txt_alarm_sensitivity = (TextView) findViewById(R.id.txt_alarm_sensitivity);
		seek_alarm_sensitivity = (SeekBar) findViewById(R.id.seek_alarm_sensitivity);
		// The bar runs 0-9 for sensitivity 1-10.
		seek_alarm_sensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Shows progress plus one, so position 4 reads as sensitivity 5; this also runs
				// when showParams moves the bar.
				txt_alarm_sensitivity.setText(getString(R.string.ipcamera_alarm_sensitivity, progress + 1));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		txt_alarm_sensitivity.setText(getString(R.string.ipcamera_alarm_sensitivity,
				seek_alarm_sensitivity.getProgress() + 1));
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each box goes as 1 or 0 and the bar as its position plus one, so position 9
				// sends 10.
				NativeCaller.PPPPAlarmSetting(strDID, chk_alarm_motion.isChecked() ? 1 : 0,
						seek_alarm_sensitivity.getProgress() + 1,
						chk_alarm_input.isChecked() ? 1 : 0);
			}
		});

		// Registered before the request, since BridgeService drops the reply while no alarm screen
		// is set.
		BridgeService.setAlarmInterface(this);
		NativeCaller.PPPPGetSystemParams(strDID, BridgeService.PARAMS_ALARM);
	}

	@Override
	public void callBackAlarmParams(String did, int motionArmed, int motionSensitivity, int inputArmed) {
		if (strDID.equals(did)) {
			this.motionArmed = motionArmed;
			this.motionSensitivity = motionSensitivity;
			this.inputArmed = inputArmed;
			mHandler.sendEmptyMessage(PARAMS);
		}
	}

	@Override
	protected void showParams() {
		chk_alarm_motion.setChecked(motionArmed == 1);
		// Turns sensitivity 1-10 back into bar position 0-9, so 10 becomes 9.
		seek_alarm_sensitivity.setProgress(motionSensitivity - 1);
		chk_alarm_input.setChecked(inputArmed == 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// From here on BridgeService drops alarm reports and setting results instead of handing
		// them to this closed screen.
		BridgeService.setAlarmInterface(null);
	}
}
