package com.cymevel.gmobile.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * On/off switch used on the air conditioner pages; it looks and behaves like {@link SwitchButton}.
 */
public class UISwitchButton extends SwitchButton {

	/**
	 * Same three constructors as SwitchButton, so it can be made in code or from a layout, with or
	 * without a style.
	 */
	public UISwitchButton(Context context) {
		super(context);
	}

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UISwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
