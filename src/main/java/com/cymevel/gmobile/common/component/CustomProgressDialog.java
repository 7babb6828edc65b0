/*
 * Builds the spinner dialog: createDialog puts a ProgressBar in a centred LinearLayout and uses it
 * as the content of a dialog themed with R.style.dialog.
 */
package com.cymevel.gmobile.common.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cymevel.gmobile.R;

/**
 * The waiting dialog shown during a request: a spinner in the middle of the screen.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.dialog);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context));
		dialog.setContentView(layout);
		// Layout gravity centres the spinner inside the dialog; this window gravity centres the
		// dialog itself on the screen.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}
}
