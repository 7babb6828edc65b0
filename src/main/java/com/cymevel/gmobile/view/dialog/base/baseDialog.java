/*
 * Base for the app's dialog wrappers, holding the context and result listener, with helpers for
 * toasts, a progress dialog and closing an AlertDialog. The context constructors create the
 * MyEProgressDialog used by start and stopProgressDialog. The no-argument constructor leaves it
 * and _context null.
 */
package com.cymevel.gmobile.view.dialog.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.cymevel.gmobile.view.MyEProgressDialog;

import java.lang.reflect.Field;

public abstract class baseDialog {
	public Context _context;
	public DialogListener dialogListener;
	/**
	 * Handler() binds to the Looper of the constructing thread, so posted toasts run there,
	 * normally the UI thread.
	 */
	public Handler handler = new Handler();

	public baseDialog(){}
	
	public baseDialog(Context context) {
		progressDialog = new MyEProgressDialog();
		this._context = context;
	}

	public baseDialog(Context context, DialogListener listener) {
		progressDialog = new MyEProgressDialog();
		this._context = context;
		this.dialogListener = listener;
	}

	public void showToast(final String str_toast) {
		handler.post(new Runnable() {
			
			public void run() {
				Toast.makeText(_context, str_toast, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void showToast(final int strid) {
		handler.post(new Runnable() {
			
			public void run() {
				try {					
					Toast.makeText(_context, _context.getResources().getString(strid), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {			
					Log.i("Base showToast:", e.toString());
				}
				
			}
		});
	}
	
	public MyEProgressDialog progressDialog = null;

	public void startProgressDialog() {
		if (!progressDialog.isShowing()) {
			progressDialog.show(_context,
					false,
					true,
					new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialogIngerface,
								int keyCode, KeyEvent event) {
							// Consumes only the first back press, so back does not close the
							// progress dialog, while repeats and other keys pass through.
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getRepeatCount() == 0) {
								return true;
							} else
								return false;

						}
					});
		}
	}

	public void stopProgressDialog() {
		// _context must be an Activity or this cast throws, and nothing is dismissed while it is
		// finishing.
		if (!((Activity) _context).isFinishing()) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dissmiss();
		}
	}
	
    public void stopDialog(AlertDialog _dialog) {
    	if (_dialog != null) {
			// Mark the dialog as showing again so that dismiss() actually closes it
			try {
				// If the field lookup fails, the exception is printed and dismiss is skipped,
				// since dismiss sits in the same try.
				Field field = _dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(_dialog, true);
				_dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
	
			}
		}
    }
}
