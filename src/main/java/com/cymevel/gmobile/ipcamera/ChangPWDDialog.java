/*
 * Shows a change-password dialog for the camera and hands the new password to a listener.
 * showDailog builds the dialog, finds its three fields and records the expected old password. The
 * OK handler checks the fields in order and, if every check passes, sends the dialog id and new
 * password in a Bundle to the listener. showDailog must run before any click, since the handler
 * reads the fields it sets.
 */
package com.cymevel.gmobile.ipcamera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangPWDDialog extends baseDialog {

	AlertDialog _dialog = null;
	private EditText txt_old_pwd;
	private EditText txt_pwd;
	private EditText txt_pwd2;

	int action = 0;
	int _dailogId;
	String oldPWD;

	DialogInterface.OnClickListener ok_onclick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			try {
				// Clears the private mShowing flag on the dialog's superclass by reflection, so
				// the automatic dismiss after a button click does nothing and the dialog stays
				// open when a check fails.
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String old_pwd = txt_old_pwd.getText().toString().trim();
			String pwd = txt_pwd.getText().toString().trim();
			String pwd2 = txt_pwd2.getText().toString().trim();

			// 验证数据
			{
				// The first failed check shows a toast and returns without closing the dialog. The
				// old password is compared ignoring case.
				if (old_pwd.equalsIgnoreCase(oldPWD) == false) {
					showToast(R.string.toast_account_changepw_oldpass_err);
					return;
				}

				if (pwd == null || pwd.equals("")) {
					showToast(R.string.toast_account_changepw_chk_newpw);
					return;
				}

				if (!pwd.equals(pwd2)) {
					showToast(R.string.toast_account_changepw_twopass_match);
					return;
				}
				
				// find() rejects a password if any one listed ASCII or full-width punctuation
				// character appears, so "abc!1" fails while "abc_1" passes.
				String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
				Pattern p = Pattern.compile(regEx);
				Matcher m_pwd = p.matcher(pwd);
				if (m_pwd.find()) {
					showToast(R.string.user_pwd_no_show);
					return;
				}

			}
			// The listener reads the keys "dailogId" and "value".
			Bundle bundle = new Bundle();
			bundle.putInt("dailogId", _dailogId);
			bundle.putString("value", pwd);

			if (dialogListener != null) {
				dialogListener.refreshUI(bundle);
			}
			stopDialog(_dialog);

		}
	};

	public ChangPWDDialog() {
		super();
	}

	public ChangPWDDialog(Context context) {
		super(context);
	}

	public ChangPWDDialog(Context context, DialogListener listener) {
		super(context, listener);
	}

	public void showDailog(int dailogId, String _oldPWD) {
		// Each of the three fields accepts at most 20 characters.
		int strLen = 20;
		_dailogId = dailogId;
		oldPWD = _oldPWD;

		View view = LayoutInflater.from(_context).inflate(
				R.layout.dialog_camera_change_pwd, null);
		String btn_ok_name = "确定";

		_dialog = GlobalModels.getDailog(_context, view, "修改密码", btn_ok_name,
				ok_onclick);

		txt_old_pwd = (EditText) _dialog.findViewById(R.id.txt_old_pwd);
		txt_pwd = (EditText) _dialog.findViewById(R.id.txt_pwd);
		txt_pwd2 = (EditText) _dialog.findViewById(R.id.txt_pwd2);

		txt_old_pwd
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						strLen) });
		txt_pwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				strLen) });
		txt_pwd2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				strLen) });

	}
}
