/*
 * Settings screen for one IP camera, chosen by its index in SystemValue.arrayList. On creation it
 * asks the device for its parameters through NativeCaller and shows a spinner until they arrive.
 * It shows the camera's name, user and DID rows; from them the user can edit values, change the
 * password, open the SD-card, Wi-Fi and alarm screens, reboot, factory-reset or delete the camera.
 * Edits update the matching beans in the shared list and post a save request to the server; user,
 * UID and password edits also push credentials to the device. BridgeService callbacks forward
 * device results to mHandler as messages, and a "myback" broadcast closes the screen.
 */
package com.cymevel.gmobile.ipcamera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.activity.BaseActivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.activity.fragment.IpCameraFragment;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.ipcamera.bean.CameraParamsBean;
import com.cymevel.gmobile.ipcamera.utils.DataBaseHelper;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.dialog.EditDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

public class EditIpCameraActivity extends BaseActivity implements BridgeService.UserInterface {
	private ActionBar actionBar;
	Button btn_del;
	TextView txt_user, txt_uid, txt_name;
	LinearLayout l_user, l_reset_defaults, l_restart, l_change_pass,
			l_sd_settings, l_uid, l_name, l_wifi, l_alerm_setting;
	private String TAG = "EditIpCameraActivity";
	CameraParamsBean ipCamera;
	/**
	 * Index into SystemValue.arrayList, read from the "position" extra, defaulting to 0; refreshUI
	 * uses it to reload ipCamera after each edit.
	 */
	int position;
	/**
	 * Holds the DID as it was at creation and is not changed by a UID edit, so device calls and
	 * the "camera_old_id" extra keep using the old DID.
	 */
	private String strDID;
	private DataBaseHelper helper = null;
	private MyBackBrod myBackBrod = null;
	
	public MyApplication myApplication;
	private ProgressDialog progressDialog = null;
	/**
	 * Last param from a type 0 notify for this DID, set in callBackPPPPMsgNotifyData.
	 */
	private int CAMERAPARAM = -1;
	/**
	 * Set true when the PARAMS message arrives, so the timeout runnables know the device answered.
	 */
	private boolean successFlag = false;

	/**
	 * Milliseconds (3 s), used both for the spinner timeout and for the delayed camera-info
	 * broadcast.
	 */
	private final int TIMEOUT = 3000;
	/**
	 * FAILED and SUCCESS match the raw result that callBackSetSystemParamsResult forwards as the
	 * message code; PARAMS is posted by callBackUserParams.
	 */
	private final int FAILED = 0;
	private final int SUCCESS = 1;
	private final int PARAMS = 3;

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is only unregistered in onDestroy, so this guard stops a second
		// registration when onStart runs again after onStop.
		if (myBackBrod == null) {
			myBackBrod = new MyBackBrod();
			IntentFilter filter = new IntentFilter();
			filter.addAction("myback");
			registerReceiver(myBackBrod, filter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_ipcamera);
		
		myApplication = (MyApplication) getApplication();
	    myApplication.addActivity(this);
		
		_context = this;
		actionBar = (ActionBar)findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.addname);
		actionBar.setTitle("摄像机设置");
		actionBar.setOnActionBarListener(onActionBarLis);
		// Dismisses the spinner after TIMEOUT if no parameters came back; the dialog is created
		// further down in this same method, before the runnable can run.
		mHandler.postDelayed(runnable, TIMEOUT);
		helper = DataBaseHelper.getInstance(_context);
		// Must be set before the parameter request below, so that the device's replies reach this
		// activity's callbacks.
		BridgeService.setUserInterface(this);
		position = getIntent().getIntExtra("position", 0);
		// ipCamera refers to the list element itself, so setters called on it also change the
		// shared list.
		ipCamera = SystemValue.arrayList.get(position);
		strDID = ipCamera.getDid();

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.user_getparams));
		progressDialog.show();
		// The spinner shown above is closed when callBackUserParams posts PARAMS, or by runnable
		// after TIMEOUT.
		NativeCaller.PPPPGetSystemParams(strDID, 4);
		refreshView();
	}

	/**
	 * Looks up the views, fills them from ipCamera and re-attaches the listeners on every call;
	 * refreshUI calls it after each edit to show the new values.
	 */
	public void refreshView() {
		l_uid = (LinearLayout) findViewById(R.id.l_uid);
		l_name = (LinearLayout) findViewById(R.id.l_name);
		l_user = (LinearLayout) findViewById(R.id.l_user);
		l_change_pass = (LinearLayout) findViewById(R.id.l_change_pass);
		l_sd_settings = (LinearLayout) findViewById(R.id.l_sd_settings);
		l_restart = (LinearLayout) findViewById(R.id.l_restart);
		l_reset_defaults = (LinearLayout) findViewById(R.id.l_reset_defaults);
		l_wifi = (LinearLayout) findViewById(R.id.l_wifi);
		l_alerm_setting = (LinearLayout) findViewById(R.id.l_alerm_setting);
		btn_del = (Button) findViewById(R.id.btn_del);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_user = (TextView) findViewById(R.id.txt_user);
		txt_uid = (TextView) findViewById(R.id.txt_uid);
		txt_name.setText(ipCamera.getName());
		txt_user.setText(ipCamera.getUser());
		txt_uid.setText(ipCamera.getDid());

		btn_del.setOnClickListener(row_OnClickListener);
		l_user.setOnClickListener(row_OnClickListener);
		l_name.setOnClickListener(row_OnClickListener);
		l_change_pass.setOnClickListener(row_OnClickListener);
		l_sd_settings.setOnClickListener(row_OnClickListener);
		l_wifi.setOnClickListener(row_OnClickListener);
		l_restart.setOnClickListener(row_OnClickListener);
		l_reset_defaults.setOnClickListener(row_OnClickListener);
		l_alerm_setting.setOnClickListener(row_OnClickListener);
	}

	/**
	 * Sends the bean's current user and password to the device, with the first four fields left
	 * empty.
	 */
	public void UserSetting() {
		NativeCaller.PPPPUserSetting(strDID, "", "", "", "", ipCamera.getUser(), ipCamera.getPwd());
	}

	/**
	 * Each row either opens an edit dialog whose result comes back through dialogListener keyed by
	 * the row id, starts a child settings screen with "cameraid" and "camera_name", or asks for
	 * confirmation.
	 */
	View.OnClickListener row_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
			Pattern.compile(regEx);
			Intent intent;
			switch (v.getId()) {
			case R.id.l_user:
				new EditDialog(_context, dialogListener).showDailog(R.id.l_user,
						"用户名", null, ipCamera.getUser());
				break;
			case R.id.l_uid:
				new EditDialog(_context, dialogListener).showDailog(R.id.l_uid,
						"设备UID", null, ipCamera.getDid());
				break;
			case R.id.l_name:
				new EditDialog(_context, dialogListener).showDailog(R.id.l_name,
						"设备名称", null, ipCamera.getName());
				break;
			case R.id.l_change_pass:
				new ChangPWDDialog(_context, dialogListener).showDailog(R.id.l_change_pass,
						ipCamera.getPwd());
				break;
			case R.id.l_sd_settings:
				intent = new Intent(_context, SettingSDCardActivity.class);
				intent.putExtra("cameraid", strDID);
				intent.putExtra("camera_name", ipCamera.getName());
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.l_wifi:
				intent = new Intent(_context, SettingWifiActivity.class);
				intent.putExtra("cameraid", strDID);
				intent.putExtra("camera_name", ipCamera.getName());
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.l_alerm_setting:
				intent = new Intent(_context, SettingAlarmActivity.class);
				intent.putExtra("cameraid", strDID);
				intent.putExtra("camera_name", ipCamera.getName());
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.btn_del:
				showDelSureDialog();
				break;
			case R.id.l_restart:
				showSureReboot();
				break;
			case R.id.l_reset_defaults:
				showSureRestor();
				break;
			}
		}
	};

	/**
	 * Receives edit results: the bundle carries "dailogId" (the row id that was passed to
	 * showDailog) and "value".
	 */
	DialogListener dialogListener = new DialogListener() {
		@Override
		public void refreshUI(){
		}
		@Override
		public void refreshUI(Bundle bundle) {
			int _dailogId = bundle.getInt("dailogId");
			String _strVal;
			// Matches any one of the listed ASCII or full-width punctuation characters; for
			// example, "cam#1" is rejected because find() hits the '#'.
			String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = null;
			switch (_dailogId) {
			case R.id.l_user:
				_strVal = bundle.getString("value");
				m = p.matcher(_strVal);
				if (m.find()) {
					showToast(R.string.user_pwd_no_show );
					return;
				}
				 // Every bean whose DID matches, ignoring case, gets the new user, and one save
				 // request (action 2) is sent per match.
				 for(CameraParamsBean _bean:SystemValue.arrayList){
					 if(_bean.getDid().equalsIgnoreCase(ipCamera.getDid())){
						 _bean.setUser(_strVal);
						 SendHttpRequest(2,_bean);
					 }
				 }
				// Pushes the new credentials to the device; ipCamera is the list element, so it
				// already holds the edited user.
				UserSetting();
				break;
			case R.id.l_uid:
				_strVal = bundle.getString("value");
				Log.e("TAG","JACK-TEST-_strVal="+_strVal);
				 for(CameraParamsBean _bean:SystemValue.arrayList){
					 if(_bean.getDid().equalsIgnoreCase(ipCamera.getDid())){
						 _bean.setDid(_strVal);
						 ipCamera.setDid(_strVal);
						 SendHttpRequest(2,_bean);
					 }
				 }
				
				UserSetting();
				break;
			case R.id.l_name:
				_strVal = bundle.getString("value");
				Matcher m_name = p.matcher(_strVal);
				// Empty or whitespace-only names are rejected before the punctuation check.
				if (_strVal.trim().equals("")||_strVal==null) {
					showToast(R.string.user_name_not_null);
					return;
				}
				if (m_name.find()) {
					showToast(R.string.user_pwd_no_show);
					return;
				}
				 for(CameraParamsBean _bean:SystemValue.arrayList){
					 if(_bean.getDid().equalsIgnoreCase(ipCamera.getDid())){
						 _bean.setName(_strVal);
						 SendHttpRequest(2,_bean);
					 }
				 }
				// A name change is only saved to the server; nothing is sent to the device.
				break;
			case R.id.l_change_pass:
				_strVal = bundle.getString("value");
				 for(CameraParamsBean _bean:SystemValue.arrayList){
					 if(_bean.getDid().equalsIgnoreCase(ipCamera.getDid())){
						 _bean.setPwd(_strVal);
						 SendHttpRequest(2,_bean);
					 }
				 }
				UserSetting();
				break;
			}
			// Reloads the bean and rebinds the views; the early returns above skip this, so a
			// rejected value leaves the screen unchanged.
			ipCamera = SystemValue.arrayList.get(position);
			refreshView();
		}

	};

	/**
	 * On OK, sends the reboot command and closes the screen without waiting for a device reply.
	 */
	public void showSureReboot() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.restart));
		builder.setMessage(R.string.restart_show);
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						NativeCaller.PPPPRebootDevice(strDID);
						finish();
					}
				});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();

	}

	/**
	 * On OK, sends the factory-reset command and closes the screen without waiting for a reply.
	 */
	public void showSureRestor() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.restor));
		builder.setMessage(R.string.restor_show);
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						NativeCaller.PPPPRestorFactory(strDID);
						finish();
					}
				});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();

	}

	/**
	 * After confirmation, an AsyncTask runs the deletion off the UI thread. It removes the camera
	 * from the server, the database and the list adapter, stops the connection for that DID and
	 * broadcasts "del_add_modify_camera" with type 4. Its UI-thread steps then refresh the list
	 * and close the screen.
	 */
	private void showDelSureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setMessage(R.string.del_alert);
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						new AsyncTask<Void, Void, Void>() {

							@Override
							protected void onPreExecute() {
								startProgressDialog();
							}

							@Override
							protected Void doInBackground(Void... params) {
								Intent intent = new Intent("del_add_modify_camera");
								String did = ipCamera.getDid();
								if (delCameraFromdb(did)) {
									IpCameraFragment.listAdapter
											.delCamera(did);
									NativeCaller.StopPPPP(did);
									intent.putExtra("cameraid", did);
									intent.putExtra("type", 4);
									_context.sendBroadcast(intent);
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								stopProgressDialog();
								IpCameraFragment.listAdapter
										.notifyDataSetChanged();
								finish();
							}
						}.execute();
					}
				});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	/**
	 * Synchronized on the activity; sends a delete request (action 3) for each bean matching the
	 * DID, then removes the row through DataBaseHelper.
	 */
	private synchronized boolean delCameraFromdb(String did) {
		for(CameraParamsBean _bean:SystemValue.arrayList){
			if(_bean.getDid().equalsIgnoreCase(did)){
				SendHttpRequest(3,_bean);
			}
		}
		boolean bRes = true;
		if (helper.deleteCamera(did)) {
			bRes = true;
		}
		return bRes;
	}

	// 向远端增加/删除/修改摇头机信息
	// 请求参数: gid, id, name, did, user, pwd, action 2-更改，3-删除
	public void SendHttpRequest(int action, CameraParamsBean _bean) {
		// The spinner stays up until myHandler receives the reply.
		startProgressDialog();

		// Each value is concatenated with "", so a null getter result is sent as the text "null".
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("id", _bean.getDataId() + "");
		reqParaMap.put("did", _bean.getDid() + "");
		reqParaMap.put("user", _bean.getUser() + "");
		reqParaMap.put("pwd", _bean.getPwd() + "");
		reqParaMap.put("name", _bean.getName() + "");
		reqParaMap.put("action",action + "");
		// Asynchronous; the server reply is delivered to myHandler.
		GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
				reqParaMap,
				getResources().getString(R.string.URL_IPCAMERA_SAVE),
				myHandler, 292);
	}

	/**
	 * If ResultCheck fails, it only closes the spinner; otherwise it parses "ReceiveMessage" as
	 * JSON and reads "result" before closing the spinner.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
				return;
			}
			String data = msg.getData().getString("ReceiveMessage");
			try {
				JSONObject jsonObject = new JSONObject(data);
				GlobalModels.getFromJsonInt(jsonObject, "result");
			} catch (Exception e) {
				Log.i("SwitchDeviceEditActivity", "transferFormJson() error", e);
			}
			stopProgressDialog();
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onPause() {
		// Applies the reverse slide animation whenever the screen goes to the background.
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAILED:
				showToast(R.string.user_set_failed);
				break;
			case SUCCESS:
				showToast(R.string.user_set_success);
				// On success it reboots the device, stores the user and password in the database
				// under the old DID, then broadcasts the change and closes the screen.
				NativeCaller.PPPPRebootDevice(strDID);
				helper.updateCameraUser(strDID,
						ipCamera.getUser(), ipCamera.getPwd());// update user
																// and pwd
				Log.d(TAG, "user:" + ipCamera.getUser());
				final Intent intent = new Intent(
						"com.cymevel.gmobile.activity.fragment.IpameraFragment.camerainforeceiver");
				intent.putExtra("camera_name", ipCamera.getName());
				intent.putExtra("cameraid", ipCamera.getDid());
				intent.putExtra("camera_user", ipCamera.getUser());
				intent.putExtra("camera_pwd", ipCamera.getPwd());
				intent.putExtra("camera_old_id", strDID);
				intent.putExtra("camera_option", 3);
				intent.setPackage(getPackageName());
				// The delayed broadcast (option 3) stays queued on this handler and is still sent
				// after finish().
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						sendBroadcast(intent);
					}
				}, TIMEOUT);
				// Every receiver registered for "myback" closes, including this activity's own
				// MyBackBrod.
				Intent bIntent = new Intent("myback");
				sendBroadcast(bIntent);
                // 后退
                finish();
				break;
			case PARAMS:
				successFlag = true;
				// The spinner may already have been dismissed by runnable, hence the check.
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Fires TIMEOUT after onCreate; if no parameters arrived, it only hides the spinner, and the
	 * screen stays usable with the values already in the bean.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (!successFlag) {
				successFlag = false;
				progressDialog.dismiss();
			}

		}
	};
	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
        
        @Override
        public void onActionBarItemClicked(int position) {
            // Only position -1 closes the screen; every other position is ignored.
            if (position == -1) {
                finish();
            }
        }
    };
	/**
	 * Shows a failure toast if no success was flagged by the time it runs; settingTimeOut
	 * schedules it.
	 */
	private Runnable settingRunnable = new Runnable() {

		@Override
		public void run() {
			if (!successFlag) {
				showToast(R.string.user_set_failed);
			}

		}

	};

	/**
	 * Clears the flag before scheduling, so only a later PARAMS message can stop the failure
	 * toast.
	 */
	private void settingTimeOut() {
		successFlag = false;
		mHandler.postAtTime(settingRunnable, TIMEOUT);
	}

	/**
	 * Only the third user/password pair is kept in the bean; the first two are only logged.
	 */
	@Override
	public void callBackUserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {
		Log.d(TAG, " did:" + did + " user1:" + user1
				+ " user2:" + user2 + " user3:" + user3);
		ipCamera.setUser(user3);
		ipCamera.setPwd(pwd3);

		mHandler.sendEmptyMessage(PARAMS);
	}

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType,
			int result) {
		Log.d(TAG, "result:" + result + " paramType:" + paramType);
		// The raw result becomes the message code: 0 reaches FAILED, 1 reaches SUCCESS, 3 would
		// reach PARAMS, and other values fall to default.
		mHandler.sendEmptyMessage(result);
	}

	@Override
	public void callBackPPPPMsgNotifyData(String did, int type, int param) {
		// Notifications for other devices are ignored; only type 0 is recorded.
		if (strDID.equals(did)) {
			if (type == 0) {
				CAMERAPARAM = param;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the single registration made in onStart.
		if (myBackBrod != null) {
			unregisterReceiver(myBackBrod);
		}
		myApplication.removeActivity(this);
	}

	/**
	 * Closes this screen with the reverse slide animation when "myback" is received.
	 */
	class MyBackBrod extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("myback".equals(action)) {
				finish();
				overridePendingTransition(R.anim.out_to_right,
						R.anim.in_from_left);
			}
		}

	}
}
