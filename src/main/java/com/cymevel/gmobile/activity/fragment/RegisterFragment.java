/*
 * Runs the gateway registration form: the user enters or scans a MID and a PIN. The MID field is
 * reformatted by CheckUtil.autuCompletion on every length change, with the cursor held at the end.
 * The register button checks that neither field is empty, disables both buttons and queues a bind
 * request tagged 39. myHandler parses "result" from the reply; results 1 and -4 lead to a login
 * request tagged 1 that uses the stored user name and GlobalModels.pwd. A scan result returned by
 * CaptureActivity is split on a comma and fills both fields when its parts have the expected
 * lengths.
 */
package com.cymevel.gmobile.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.common.upgrader.Config;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.util.CheckUtil;
import com.zxing.activity.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关注册页面业务类
 * 
 * @param "_view"
 *            : 网关注册页面
 * @param "btn_register"
 *            : 网关注册按钮
 * @param "btn_scan_barcode"
 *            : 扫描二维码按钮
 * @param "txt_mid"
 *            : 网关Mid输入框
 * @param "txt_pin"
 *            : 网关Pin输入框
 */
public class RegisterFragment extends BaseFragment {
    View _view;
    /** 网关注册按钮 */
    Button btn_register;
    /** 扫描二维码按钮 */
    Button btn_scan_barcode;
    /** 网关Mid输入框 */
    TextView txt_mid;
    /** 网关Pin输入框 */
    TextView txt_pin;
    /**
     * Captured from the fields on each register click and used only for the empty-field checks.
     */
    String mid, pin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.activity_register, null);
        return _view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        _context = super.getActivity();
        // Must run after _context is set; it finds the views and attaches every listener.
        refreshView();
    }

    /**
     * 功能：对Mid输入框内容的特殊符号添加
     * 输入参数:无
     * 返回值:无
     */
    private void setEditTextAutoCompletion() {
        txt_mid.addTextChangedListener(new TextWatcher() {
            // Updated to the length of each reformatted text; the cursor uses the local ss length,
            // not this field.
            public int sflen = 0;// 记录上一次输入框中的内容长度

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing one character gives before 0 and count 1, so the text is reformatted.
                // setText below fires this listener again with the whole text replaced, so before
                // is the old length and count the new one. That nested call stops once the
                // replacement is as long as the text it replaced.
                if (before != count) {
                    // 对MID进行"-"自动补全
                    String ss = CheckUtil.autuCompletion(s.toString());
                    sflen = ss.length();
                    // Replacing the text resets the cursor, so the next line moves it to the end
                    // of the formatted string.
                    txt_mid.setText(ss);
                    ((EditText) txt_mid).setSelection(sflen);// 光标移动至末尾
                }
            }
        });

        txt_mid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves every key to the field's default handling.
                return false;
            }

        });

        /** 光标恒定在末尾位置 */
        txt_mid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any tap puts the cursor at the end, so edits happen at the tail that the
                // formatter rebuilds.
                int position = txt_mid.getText().toString().length();
                ((EditText) txt_mid).setSelection(position);
            }
        });

        txt_mid.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Returning true reports the long press as handled, so the field's default
                // long-press behaviour does not run.
                return true;
            }
        });
    }

    /**
     * 功能：刷新视图
     * 输入参数：无
     * 返回类型：无
     */
    public void refreshView() {
        btn_register = (Button) _view.findViewById(R.id.btn_register);
        btn_scan_barcode = (Button) _view.findViewById(R.id.btn_scanbarcode);
        txt_mid = (TextView) _view.findViewById(R.id.txt_mid);
        txt_pin = (TextView) _view.findViewById(R.id.txt_pin);
        // Both buttons are enabled again each time the view is refreshed.
        btn_register.setEnabled(true);
        btn_scan_barcode.setEnabled(true);
        btn_register.setOnClickListener(register_gateway_OnClickListener);
        btn_scan_barcode.setOnClickListener(scan_barcode_OnClickListener);
        // edittext 自动补全
        setEditTextAutoCompletion();
    }

    /**
     * 功能描述：发送网关注册HTTP请求
     * 输入参数：type
     * 返回类型：无
     */
    public void SendHttpRequest(int type) {
        // The dialog started here is stopped by myHandler on a failed check or on a failing
        // result; on success it stays up while the login request runs.
        startProgressDialog();
        ReqParamMap reqParaMap = new ReqParamMap();
        // mId and pin are read fresh from the fields here, not from the mid and pin fields.
        reqParaMap.put("gid", MyApplication.loginInfo.getGid());
        reqParaMap.put("action", "1");
        reqParaMap.put("mId", txt_mid.getText().toString());
        reqParaMap.put("pin", txt_pin.getText().toString());

        // Tag 39 routes the reply to the bind branch in myHandler.
        GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, _context.getResources().getString(R.string.URL_BIND_MEDIATOR_SAVE, getActivity()), myHandler, 39);

    }

    /**
     * Handler:跟踪数据（包括JSON数据解析）
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 检查网络连接是否可用(包括,检查网络是否连接,以及对返回的结果进行了非空验证)
            if (!GlobalModels.ResultCheck(_context, msg)) {
                // 停止动画显示
                stopProgressDialog();
            } else {
                // 根据请求ID判断请求时发送的是那一个请求,以做出相应的操作
                final String m = msg.getData().getString("ReceiveMessage");
                // Stays -1 when the reply is not valid JSON, so the bind branch then shows the
                // registration-failed toast.
                int result = -1;
                try {
                    JSONObject obj;
                    obj = new JSONObject(m);
                    result = GlobalModels.getFromJsonInt(obj, "result");

                } catch (JSONException e) {
                    Log.i("RegisterActivity", "transferFormJson() error", e);
                }
                // Selects by request tag: 1 for the login reply, 39 for the bind reply.
                switch (msg.what) {
                case 1: // 自动登录
                    if (MyApplication.loginInfo.getLogin_success() == 1) {
                    } else if (MyApplication.loginInfo.getLogin_success() == -4) {
                    }
                    // 停止动画显示
                    stopProgressDialog();
                    // The login reply only ends the progress dialog here; both login-result
                    // branches are empty.
                    break;
                case 39: // [注册]保存用户及中介器关系
                    // Both buttons come back for every bind outcome; the -4 branch then turns them
                    // off again.
                    btn_register.setEnabled(true);
                    btn_scan_barcode.setEnabled(true);
                    if (result == 1) {
                        // The progress dialog is not stopped here; the login request starts one
                        // again, and the reply tagged 1 stops it.
                        SendHttpRequestLogin();// 表示扫描注册成功自动登录
                    } else if (result == -1) {
                        showToast("网关注册失败");
                        stopProgressDialog();
                    } else if (result == -2) {
                        showToast("您输入的网关已被注册");
                        stopProgressDialog();
                    } else if (result == -4) {
                        showToast("该用户已绑定过网关");
                        // For a user who already has a gateway, the buttons stay disabled and the
                        // app logs in anyway.
                        btn_register.setEnabled(false);
                        btn_scan_barcode.setEnabled(false);
                        SendHttpRequestLogin();
                    }
                    break;
                }
                super.handleMessage(msg);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 功能描述：发送HTTP登录请求
     * 无
     */
    public void SendHttpRequestLogin() {
        startProgressDialog();

        ReqParamMap reqParaMap = new ReqParamMap();
        reqParaMap.put("username", MyApplication.loginInfo.getUserName());
        // The password comes from GlobalModels.pwd, held outside this class; deviceToken is sent
        // empty.
        reqParaMap.put("password", GlobalModels.pwd);
        reqParaMap.put("deviceType", "1");
        reqParaMap.put("deviceToken", "");
        reqParaMap.put("deviceAlias", Config.getDeviceId(_context));
        reqParaMap.put("appVersion", MyApplication.getMyApplication().getVerName() + "");
        reqParaMap.put("ver", "2");
        Config.getDeviceId(_context);
        // Tag 1 sends the reply to the login branch of myHandler.
        GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, _context.getResources().getString(R.string.URL_LOGIN, getActivity()), myHandler, 1);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理扫描结果（在界面上显示）
        if (resultCode == Activity.RESULT_OK) {
            // The scanner's "result" extra is expected to hold the MID and PIN joined by a comma.
            String scanResult = data.getExtras().getString("result");
            if (scanResult != null && !scanResult.equals("")) {
                String[] hardWear = scanResult.split("\\,");
                // Accepts exactly two parts: a 23-character MID and a PIN of at most 6 characters.
                // For example, a 23-character MID, a comma and "123456" fills both fields, while
                // "abc,123" fails the length test. A failure here shows two toasts, since
                // execution falls through to the failure toast below.
                if (hardWear.length == 2 && hardWear[0].length() == 23 && hardWear[1].length() <= 6) {
                    txt_mid.setText(hardWear[0]);
                    txt_pin.setText(hardWear[1]);
                    showToast(getResources().getString(R.string.toast_register_barcode_success));
                    return;
                } else {
                    showToast("二维码不对");
                }
            }
            // Also reached when the scan result is null or empty.
            showToast(getResources().getString(R.string.toast_register_barcode_fail));
        } else {
            // Any result other than RESULT_OK, such as a cancelled scan.
            showToast("没有");
        }
    }

    ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {

        @Override
        public void onActionBarItemClicked(int position) {
            // Position -1 toggles the side menu through the inherited toggle().
            if (position == -1) {
                toggle();
            }
        }
    };
    /** 网关注册按钮点击事件 */
    View.OnClickListener register_gateway_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mid = txt_mid.getText().toString();
            pin = txt_pin.getText().toString();
            // An empty MID is reported before the PIN is checked, so only one toast appears per
            // click.
            if (mid.equals("")) {
                // 提示MID错误，请重新输入
                showToast(getResources().getString(R.string.toast_register_chk_mid));
                stopProgressDialog();
            } else if (pin.equals("")) {
                // 提示PIN错误，请重新输入
                showToast(getResources().getString(R.string.toast_register_chk_pin));
                stopProgressDialog();
            } else {
                // Disabling both buttons blocks repeat submissions until the bind reply enables
                // them again.
                btn_register.setEnabled(false);
                btn_scan_barcode.setEnabled(false);
                SendHttpRequest(1);
            }
        }
    };
    /** 扫描二维码点击事件 */
    View.OnClickListener scan_barcode_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 打开扫描界面扫描条形码或二维码
            Intent openCameraIntent = new Intent(_context, CaptureActivity.class);
            // Request code 0; onActivityResult does not check it, so only the result code and the
            // data decide what happens.
            startActivityForResult(openCameraIntent, 0);
        }
    };
}
