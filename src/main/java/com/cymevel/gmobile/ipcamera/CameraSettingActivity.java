package com.cymevel.gmobile.ipcamera;

import android.os.Handler;
import android.os.Message;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.activity.BaseActivity;

/**
 * What the camera settings screens (WiFi, SD card, alarm) share: the camera of the "cameraid"
 * extra, the action bar titled with "camera_name", and the camera's answers through BridgeService:
 * its parameters are shown, a setting it took closes the screen.
 */
public abstract class CameraSettingActivity extends BaseActivity {
	/**
	 * FAILED and SUCCESS equal the camera's result values (0 failed, 1 done), so the result is
	 * sent to the handler unchanged as the message code. PARAMS is 3 to stay clear of both.
	 */
	private final int FAILED = 0;
	private final int SUCCESS = 1;
	protected final int PARAMS = 3;

	protected String strDID;

	/** Shows the layout and the title, and reads the camera's id. */
	protected void initCameraScreen(int layoutId, int titleId) {
		setContentView(layoutId);
		_context = this;
		strDID = getIntent().getStringExtra("cameraid");
		ActionBar actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_settings);
		actionBar.setTitle(getIntent().getStringExtra("camera_name") + " " + getString(titleId));
		actionBar.setOnActionBarListener(onActionBarLis);
	}

	/** Shows the parameters the camera reported (on the main thread). */
	protected abstract void showParams();

	public void callBackSetSystemParamsResult(String did, int paramType, int result) {
		if (strDID.equals(did)) {
			// Any other result value matches no case in the handler and is ignored.
			mHandler.sendEmptyMessage(result);
		}
	}

	/**
	 * Created with the activity on the main thread, so messages sent from the library's thread are
	 * handled on the main thread.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PARAMS:
				showParams();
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

	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
		@Override
		public void onActionBarItemClicked(int position) {
			if (position == -1) {
				finish();
			}
		}
	};
}
