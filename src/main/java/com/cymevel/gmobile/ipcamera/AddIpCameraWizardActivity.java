/*
 * Collects a new camera's name, UID, user and password and checks them in the click listener. It
 * then carries them in a CameraParamsBean to SendHttpRequest, which posts one save request.
 * myHandler either closes the screen with RESULT_OK or stays open with a failure toast, so the
 * form keeps its values for another try.
 */
package com.cymevel.gmobile.ipcamera;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.activity.BaseActivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.ipcamera.bean.CameraParamsBean;
import com.cymevel.gmobile.model.GlobalModels;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Adds a camera: its name, UID, user and password go to the server (URL_IPCAMERA_SAVE, action 1);
 * when the server has it, the screen closes with RESULT_OK so the camera list reloads.
 */
public class AddIpCameraWizardActivity extends BaseActivity {
	private ActionBar actionBar;
	EditText txt_camera_name, txt_camera_did, txt_camera_user, txt_camera_pwd;
	Button btn_ok;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ipcamera_add);
		_context = this;
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.addname);
		actionBar.setTitle(getString(R.string.ipcamera_add_title));
		actionBar.setOnActionBarListener(onActionBarLis);

		txt_camera_name = (EditText) findViewById(R.id.txt_camera_name);
		txt_camera_did = (EditText) findViewById(R.id.txt_camera_did);
		txt_camera_user = (EditText) findViewById(R.id.txt_camera_user);
		txt_camera_pwd = (EditText) findViewById(R.id.txt_camera_pwd);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(ok_OnClickListener);
	}

	View.OnClickListener ok_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String name = txt_camera_name.getText().toString().trim();
			String did = txt_camera_did.getText().toString().trim();
			String user = txt_camera_user.getText().toString().trim();
			String pwd = txt_camera_pwd.getText().toString().trim();
			// All four fields are trimmed, so a field of only spaces counts as empty. Name and UID
			// are required; user and password may be empty.
			if (name.equals("")) {
				showToast(R.string.user_name_not_null);
				return;
			}
			if (did.equals("")) {
				showToast(R.string.ipcamera_did_not_null);
				return;
			}
			// The same characters EditIpCameraActivity refuses in names and users.
			Pattern p = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
			// find() refuses a value with any single listed character anywhere in it. The UID is
			// not checked against this pattern.
			if (p.matcher(name).find() || p.matcher(user).find() || p.matcher(pwd).find()) {
				showToast(R.string.user_pwd_no_show);
				return;
			}
			// The bean's data id is not set here, yet SendHttpRequest still sends it as "id".
			CameraParamsBean bean = new CameraParamsBean();
			bean.setName(name);
			bean.setDid(did);
			bean.setUser(user);
			bean.setPwd(pwd);
			SendHttpRequest(1, bean);
		}
	};

	// 向远端增加摄像头信息
	// 请求参数: gid, id, name, did, user, pwd, action 1-增加
	public void SendHttpRequest(int action, CameraParamsBean _bean) {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("id", _bean.getDataId() + "");
		reqParaMap.put("did", _bean.getDid());
		reqParaMap.put("user", _bean.getUser());
		reqParaMap.put("pwd", _bean.getPwd());
		reqParaMap.put("name", _bean.getName());
		reqParaMap.put("action", action + "");
		// The what code 292 is not checked by myHandler, which treats any reply that passes
		// ResultCheck as the reply to this save.
		GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
				reqParaMap,
				getResources().getString(R.string.URL_IPCAMERA_SAVE),
				myHandler, 292);
	}

	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
				return;
			}
			// If the body is not valid JSON, result stays -1 and the user sees the failure toast.
			int result = -1;
			try {
				JSONObject jsonObject = new JSONObject(msg.getData().getString("ReceiveMessage"));
				result = GlobalModels.getFromJsonInt(jsonObject, "result");
			} catch (Exception e) {
				Log.i("AddIpCameraWizardActivity", "transferFormJson() error", e);
			}
			// The dialog is closed before either outcome, so it is not left open when the screen
			// finishes.
			stopProgressDialog();
			if (result == 1) {
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				showToast(R.string.ipcamera_add_failed);
			}
		}
	};

	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
		@Override
		public void onActionBarItemClicked(int position) {
			// Back leaves without RESULT_OK, so the caller does not reload its camera list.
			if (position == -1) {
				finish();
			}
		}
	};
}
