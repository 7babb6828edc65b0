/*
 * Lets the logged-in user change the account password. The three fields are checked locally,
 * including the old password against the cached GlobalModels.pwd, and only then is the change sent
 * asynchronously under tag 114. myHandler reads the reply's result field. On 1 it caches the new
 * password, clears the fields and closes the screen; on any other value it shows a failure toast.
 */
package com.cymevel.gmobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountChangePassActivity extends BaseActivity
{
    private ActionBar actionBar;
    Button btn_ok;

    EditText txt_curr_pass;
    EditText txt_new_pass;
    EditText txt_re_pass;

    /**
     * Trimmed copies of the fields, taken on each OK tap; newPass is read again when the reply
     * arrives, to update GlobalModels.pwd.
     */
    String currPass;
    String newPass;
    String newRePass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_changepass);
        _context = this;

        actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
        actionBar.setIcon(R.drawable.account);
        actionBar.setTitle(getResources().getString(R.string.t_change_pw));
        actionBar.setOnActionBarListener(onActionBarLis);

        refreshView();
    }

    // 初始化页面
    public void refreshView() {
        btn_ok = (Button) findViewById(R.id.btn_ok);
        txt_curr_pass = (EditText) findViewById(R.id.txt_curr_pass);
        txt_new_pass = (EditText) findViewById(R.id.txt_new_pass);
        txt_re_pass = (EditText) findViewById(R.id.txt_re_pass);

        // Each field accepts at most 20 characters as typed; with the minimum of 6 checked on OK,
        // an accepted new password is 6 to 20 characters after trimming.
        txt_curr_pass.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                20) });
        txt_new_pass.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                20) });
        txt_re_pass.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                20) });

        btn_ok.setOnClickListener(ok_OnClickListener);
    }

    View.OnClickListener ok_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            currPass = txt_curr_pass.getText().toString().trim();
            newPass = txt_new_pass.getText().toString().trim();
            newRePass = txt_re_pass.getText().toString().trim();

            // Checks run in order and the first failure shows its toast: empty old password, new
            // password shorter than 6 (e.g. "abc12", length 5), confirmation empty or different,
            // then old password against the cache.
            if (currPass.equals("")) {
                showToast(getResources().getString(
                        R.string.toast_account_changepw_chk_oldpw));
                stopProgressDialog();
            } else if (newPass.equals("") || newPass.length() < 6) {
                showToast(getResources().getString(
                        R.string.toast_account_changepw_chk_newpw));
                stopProgressDialog();
            } else if (newRePass.equals("") || !newPass.equals(newRePass)) {
                showToast(getResources().getString(
                        R.string.toast_account_changepw_twopass_match));
                stopProgressDialog();
            } else {
                // The old password is compared with the cached value first, so a wrong one never
                // produces a request.
                if (currPass.equals(GlobalModels.pwd)) {
                    SendHttpRequest(0);
                } else {
                    showToast(getResources().getString(
                            R.string.toast_account_changepw_oldpass_err));
                    stopProgressDialog();
                }
            }
        }
    };

    // 发送http请求
    public void SendHttpRequest(int type) {
        Settings.Secure.getString(_context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        startProgressDialog();
        // 把参数封装在Map里面
        ReqParamMap reqParaMap = new ReqParamMap();
        // Only type 0 builds and sends a request.
        if (type == 0) {
            reqParaMap.put("gid", MyApplication.loginInfo.getGid());
            reqParaMap.put("oldPassword", currPass);
            reqParaMap.put("newPassword", newPass);
            // Tag 114 comes back as msg.what, and that is what the switch in myHandler matches.
            GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
                    reqParaMap,
                    getResources().getString(R.string.URL_ACCOUNT_CHANGE_PW),
                    myHandler, 114);
        }
    }

    // 接收消息处理
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // If the reply fails ResultCheck, only the progress dialog is closed and the typed
            // values are kept.
            if (!GlobalModels.ResultCheck(_context, msg)) {
                stopProgressDialog();
                return;
            }

            String result = msg.getData().getString("ReceiveMessage");
            // Stays -1 if the reply cannot be parsed, which leads to the failure toast.
            int _result = -1;
            try {
                JSONObject jo = new JSONObject(result);
                _result = GlobalModels.getFromJsonInt(jo, "result");
            } catch (JSONException e) {
                Log.i("AccountChangePassActivity", "transferFormJson() error", e);
            }
            switch (msg.what) {
            case 114:
                if (_result == 1) {
                    // Updating the cache means any later local old-password check uses the new
                    // password.
                    GlobalModels.pwd = newPass;

                    txt_curr_pass.setText("");
                    txt_new_pass.setText("");
                    txt_re_pass.setText("");

                    showToast(getResources().getString(
                            R.string.toast_account_changepw_success));
                    finish();
                } else {
                    showToast(getResources().getString(
                            R.string.toast_account_changepw_fail));
                }
                break;
            default:
                break;
            }

            stopProgressDialog();
            super.handleMessage(msg);
        }
    };

    ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
        public void onActionBarItemClicked(int position) {
            // Position -1 closes the screen without sending anything.
            if (position == -1) {
                finish();
            }
        }
    };

}
