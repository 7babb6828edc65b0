package com.cymevel.gmobile.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Loading spinner shown while a request runs. One instance is kept per screen; each show() builds
 * a new spinner dialog on the given context and dissmiss() closes it.
 */
public class MyEProgressDialog {
	private ProgressDialog mDialog = null;

	public MyEProgressDialog() {
	}

	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	/**
	 * @param context the activity the spinner is shown over
	 * @param indeterminate passed to the progress bar
	 * @param cancelable whether the back key may cancel the dialog
	 * @param keyListener sees the key events first, for example to swallow the back key
	 */
	public void show(Context context, boolean indeterminate, boolean cancelable,
			DialogInterface.OnKeyListener keyListener) {
		// Replaces mDialog without closing a dialog still shown from an earlier show(), so call
		// dissmiss() first.
		mDialog = new ProgressDialog(context);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setIndeterminate(indeterminate);
		mDialog.setCancelable(cancelable);
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
	}

	public void dissmiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// Cleared even when nothing was showing, so isShowing() is false afterwards and a second
		// call does nothing.
		mDialog = null;
	}
}
