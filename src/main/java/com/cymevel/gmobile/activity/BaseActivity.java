package com.cymevel.gmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.cymevel.gmobile.common.component.CustomProgressDialog;

/**
 * Base of the app's plain screens, the Activity twin of BaseListActivity: holds the screen's
 * context and the application, shows toasts from any thread and the shared loading dialog.
 */
public class BaseActivity extends Activity {

	public Context _context;

	public MyApplication myApplication;

	/**
	 * Toasts are posted through this handler, so showToast may be called from any thread; _context
	 * must be set before the posted task runs.
	 */
	private Handler handler = new Handler();
	/**
	 * Stays null until the first startProgressDialog. stopProgressDialog does nothing before then.
	 */
	public CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manifest's application class must be MyApplication, or this cast throws.
		myApplication = (MyApplication) getApplication();
	}

	/**
	 * Display a Toast.
	 */
	public void showToast(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(_context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Display a Toast from a string resource.
	 */
	public void showToast(final int resId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(_context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 出现进度的dialog.
	 */
	public void startProgressDialog() {
		// Created once per activity and reused; not cancelable, so only stopProgressDialog
		// closes it.
		if (progressDialog == null) {
			// Built with _context, so _context must be set before the first call.
			progressDialog = CustomProgressDialog.createDialog(_context);
			progressDialog.setCancelable(false);
			progressDialog.show();
		} else {
			// Later calls show the same dialog again.
			progressDialog.show();
		}
	}

	/**
	 * 让进度的dialog消失.
	 */
	public void stopProgressDialog() {
		// Skipped while finishing, so the dialog is not dismissed after the window may already be
		// gone.
		if (!this.isFinishing() && (progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
