package com.cymevel.gmobile.common.component;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog with the given theme whose content is the given layout.
 */
public class CustomDialog extends Dialog {

	/**
	 * The layout is set at construction, so its views can be looked up right after new.
	 */
	public CustomDialog(Context context, int theme, int layout) {
		super(context, theme);
		setContentView(layout);
	}
}
