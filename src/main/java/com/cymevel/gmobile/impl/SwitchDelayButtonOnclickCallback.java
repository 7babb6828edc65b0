package com.cymevel.gmobile.impl;

import android.view.View;

/**
 * Taps on the enable toggle of a switch schedule row (SwitchScheduleListAdapter); checked is the
 * toggle's state after the tap.
 */
public interface SwitchDelayButtonOnclickCallback {

	/**
	 * SwitchActivity reads the row position from the tag of view.
	 */
	void onSwichClickCallback(View view, boolean checked);
}
