package com.cymevel.gmobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.common.upgrader.Config;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.LoggedAccount;
import com.cymevel.gmobile.model.Mediator;
import com.cymevel.gmobile.util.DataStack;
import com.cymevel.gmobile.util.TransferFormJsonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: logs in with a user name and password (URL_LOGIN), keeps the accounts that logged
 * in here ("name::pass" entries, the password only when remembered) in the MyE_CN preferences,
 * then opens the main screen, or the gateway binding screen when the account has no gateway.
 * While a login of this process still holds (isLoginExect) it goes straight to the main screen.
 */
public class LoginActivity extends BaseActivity {

	/** Key of the saved accounts in the "MyE_CN" preferences. */
	private static final String ACCOUNTS_KEY = "logged_accounts";

	AutoCompleteTextView txt_username;
	EditText txt_password;
	CheckBox chk_remember;
	Button btn_login;

	private ArrayList<LoggedAccount> accounts;

	/** The name and password of the login in progress; kept once the server accepts them. */
	String strUN = "";
	String strPwd = "";

	View.OnClickListener login_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The name is trimmed but the password is not, so spaces in a password are sent as
			// typed.
			strUN = txt_username.getText().toString().trim();
			strPwd = txt_password.getText().toString();
			if (strUN.equals("")) {
				showToast(R.string.toast_login_chk_username);
			} else if (strPwd.equals("")) {
				showToast(R.string.toast_login_chk_password);
			} else {
				SendHttpRequestLogin();
			}
		}
	};

	AdapterView.OnItemClickListener account_OnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The suggestion list shows the saved names, so the picked text names one of them.
			String name = parent.getItemAtPosition(position).toString();
			// saveAccount keeps one entry per name, so the first match is the only one.
			for (LoggedAccount _account : accounts) {
				if (_account.getName().equals(name)) {
					showAccount(_account);
					break;
				}
			}
		}
	};

	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Closed first, because a successful login finishes this screen.
			stopProgressDialog();
			// When the check fails, nothing more happens here. The dialog is already closed.
			if (GlobalModels.ResultCheck(_context, msg)) {
				String data = msg.getData().getString("ReceiveMessage");
				switch (msg.what) {
				// 1 is the code SendHttpRequestLogin passes with its request.
				case 1: // 登录
					loginResult(data);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything shows a toast or the dialog, since both read _context.
		_context = this;
		// isLoginExect is static, so it lasts as long as the process does.
		if (MyApplication.isLoginExect) {
			// Started again (e.g. from the launcher after exit) while still logged in.
			startMain();
			return;
		}
		setContentView(R.layout.activity_login);
		txt_username = (AutoCompleteTextView) findViewById(R.id.login_txt_username);
		txt_password = (EditText) findViewById(R.id.login_txt_password);
		chk_remember = (CheckBox) findViewById(R.id.login_chk_remember);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(login_OnClickListener);

		// "" is passed as the default when nothing has been saved yet. The loop below needs a
		// non-null list back.
		accounts = GlobalModels.StringToAccountList(DataStack.getString(_context, "MyE_CN",
				ACCOUNTS_KEY, ""));
		ArrayList<String> names = new ArrayList<String>();
		for (LoggedAccount _account : accounts) {
			names.add(_account.getName());
		}
		txt_username.setAdapter(new ArrayAdapter<String>(_context,
				android.R.layout.simple_dropdown_item_1line, names));
		txt_username.setOnItemClickListener(account_OnItemClickListener);
		// The last account that logged in here is listed first.
		if (accounts.size() > 0) {
			showAccount(accounts.get(0));
		}
	}

	private void showAccount(LoggedAccount _account) {
		txt_username.setText(_account.getName());
		txt_password.setText(_account.getPass());
		// The box is ticked only when a password was saved, because saveAccount stores "" when it
		// is not to be remembered.
		chk_remember.setChecked(!_account.getPass().equals(""));
	}

	/**
	 * 用户登录
	 */
	public void SendHttpRequestLogin() {
		// The dialog is shown before the async request. myHandler closes it on every reply.
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("username", strUN);
		reqParaMap.put("password", strPwd);
		reqParaMap.put("deviceType", "1");
		reqParaMap.put("deviceToken", "");
		reqParaMap.put("deviceAlias", Config.getDeviceId(_context));
		reqParaMap.put("appVersion", "" + myApplication.getVerName());
		reqParaMap.put("ver", "2");

		// 异步发送并接收短消息
		GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
				reqParaMap, getResources().getString(R.string.URL_LOGIN),
				myHandler, 1);
	}

	/**
	 * Reads the login reply: login_success 1 or 2 is a login, then gid, the gateways
	 * ("mediators") and the hotel member fields are kept; any other value shows the reply's
	 * "message" and the screen stays.
	 */
	private void loginResult(String data) {
		JSONObject json;
		try {
			// A reply that is not JSON counts as a failed login.
			json = new JSONObject(data);
		} catch (JSONException e) {
			Log.i("LoginActivity", "transferFormJson() error", e);
			showToast(R.string.toast_login_fail);
			return;
		}
		int login_success = GlobalModels.getFromJsonInt(json, "login_success");
		// Stored for every reply, including refused logins.
		MyApplication.loginInfo.setLogin_success(login_success);
		if (login_success == 1 || login_success == 2) {
			MyApplication.loginInfo.setGid(GlobalModels.getFromJsonString(json, "gid"));
			MyApplication.loginInfo.setUserName(strUN);
			GlobalModels.pwd = strPwd;

			GlobalModels.HOLTE_GID = GlobalModels.getFromJsonString(json, "entMemberGid");
			GlobalModels.HOLTE_NAME = GlobalModels.getFromJsonString(json, "entMemberName");
			// A non-empty entMemberGid marks a hotel member account.
			GlobalModels.IS_HOLEL_USERNAME = !GlobalModels.HOLTE_GID.equals("");

			GlobalModels.mediatorList = TransferFormJsonUtil
					.getMediatorListTransferFormJson(GlobalModels.getFromJsonArray(json, "mediators"));
			// The screens read the list's size without a null test.
			if (GlobalModels.mediatorList == null) {
				GlobalModels.mediatorList = new ArrayList<Mediator>();
			}
			// The first bound gateway is the current one, whose mid requests send as "m_id"/"mId".
			if (GlobalModels.mediatorList.size() > 0) {
				GlobalModels.gatewayInfo.setMid(GlobalModels.mediatorList.get(0).getMid());
			}

			// Saved before leaving this screen, whichever screen opens next.
			saveAccount();
			// Set before navigating, so this screen started again goes straight to the main
			// screen.
			MyApplication.isLoginExect = true;

			if (GlobalModels.mediatorList.size() == 0) {
				// No gateway bound yet: the binding screen logs in again and opens the main
				// screen itself.
				Intent intent = new Intent();
				intent.setClass(_context, RegisterActivity.class);
				startActivity(intent);
				finish();
			} else {
				startMain();
			}
		} else {
			String message = GlobalModels.getFromJsonString(json, "message");
			if (message.equals("")) {
				showToast(R.string.toast_login_fail);
			} else {
				showToast(message);
			}
		}
	}

	private void startMain() {
		Intent intent = new Intent();
		intent.setClass(_context, MainFragmentActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Puts this account first in the saved list, with its password only when it is to be
	 * remembered.
	 */
	private void saveAccount() {
		// Walks backwards, so remove(i) never shifts an entry that is still to be checked. Every
		// entry with this name is dropped.
		for (int i = accounts.size() - 1; i >= 0; i--) {
			if (accounts.get(i).getName().equals(strUN)) {
				accounts.remove(i);
			}
		}
		LoggedAccount _account = new LoggedAccount();
		_account.setName(strUN);
		// An unticked box stores "", which showAccount reads as "not remembered".
		_account.setPass(chk_remember.isChecked() ? strPwd : "");
		accounts.add(0, _account);
		getSharedPreferences("MyE_CN", Context.MODE_PRIVATE).edit()
				.putString(ACCOUNTS_KEY, GlobalModels.AccountListToString(accounts)).commit();
	}
}
