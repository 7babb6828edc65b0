/*
 * Adapts a list of SmartDevice objects for a ListView, with one padded TextView per row and
 * recycled rows reused. A null list gives zero rows, and each row's text is the device's
 * toString().
 */
package com.cymevel.gmobile.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymevel.gmobile.model.SmartDevice;

import java.util.ArrayList;

/**
 * List of terminals (smart controllers) to pick from in the switch-terminal dialog; each row shows
 * the terminal's alias.
 */
public class DialogSelectThermostatListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SmartDevice> mData;

	public DialogSelectThermostatListAdapter(Context context, ArrayList<SmartDevice> data) {
		this.context = context;
		this.mData = data;
	}

	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	public SmartDevice getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Any recycled convertView here is a TextView made below, so the cast holds. Padding and
		// text size are set only when a new view is made.
		TextView txt = (TextView) convertView;
		if (txt == null) {
			// This is 12 dp in pixels, e.g. 18 px at density 1.5.
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			txt = new TextView(context);
			txt.setTextSize(16);
			txt.setPadding(pad, pad, pad, pad);
		}
		txt.setText(mData.get(position).toString());
		return txt;
	}
}
