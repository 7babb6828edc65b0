package com.cymevel.gmobile.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevel.gmobile.R;

/**
 * Rows of a text and a checkbox (R.id.chk_selectone) for the multi-choice dialog. The checked
 * state lives in the checkedItems array, so a row made again by getView shows what was last
 * checked; rows marked in forbiddenItems (may be null) have their checkbox disabled.
 */
public class CheckAdapter extends BaseAdapter {
	private Context context;
	private String[] items;
	private boolean[] checkedItems;
	private boolean[] forbiddenItems;

	public CheckAdapter(Context context, String[] items, boolean[] checkedItems,
			boolean[] forbiddenItems) {
		this.context = context;
		this.items = items;
		this.checkedItems = checkedItems;
		this.forbiddenItems = forbiddenItems;
	}

	public int getCount() {
		// checkedItems, and forbiddenItems when given, must be at least as long as items.
		return items.length;
	}

	public Object getItem(int position) {
		return items[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		CheckHolder holder;
		if (convertView == null) {
			// A new row is built only when the list has no row to reuse.
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			holder = new CheckHolder();
			holder.txt = new TextView(context);
			holder.txt.setTextSize(16);
			row.addView(holder.txt, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			holder.chk = new CheckBox(context);
			// The fixed id lets callers find the checkbox inside a row.
			holder.chk.setId(R.id.chk_selectone);
			// Not focusable, so a tap on the row still reaches the list's item click.
			holder.chk.setFocusable(false);
			row.addView(holder.chk, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (CheckHolder) convertView.getTag();
		}
		holder.txt.setText(items[position]);
		// A reused row still carries the listener of its earlier position; detaching it first
		// stops setChecked writing this row's state into that position's entry.
		holder.chk.setOnCheckedChangeListener(null);
		holder.chk.setChecked(checkedItems[position]);
		holder.chk.setEnabled(forbiddenItems == null || !forbiddenItems[position]);
		holder.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes into the array passed to the constructor, so the caller sees the choices
				// there directly.
				checkedItems[position] = isChecked;
			}
		});
		return convertView;
	}

	private static class CheckHolder {
		TextView txt;
		CheckBox chk;
	}
}
