package com.cymevel.gmobile.impl;

import android.view.View;

/**
 * Row clicks of the room list (RoomListAdapter), handed to the screen that shows it.
 */
public interface RoomItemcallback {

	void clickItem(View view, int position);

	/**
	 * Long press on a row; position as in clickItem.
	 */
	void onLongClickItem(View view, int position);
}
