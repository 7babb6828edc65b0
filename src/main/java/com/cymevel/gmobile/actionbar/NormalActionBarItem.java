package com.cymevel.gmobile.actionbar;

import android.view.View;

/** An item that is just its image button. */
public class NormalActionBarItem extends ActionBarItem {

	@Override
	protected View createItemView() {
		// The button itself is the item view, with no wrapper.
		return mButton;
	}
}
