/*
 * Supplies a view for each wheel item by index and a view for empty slots, and lets observers
 * register for data-set changes.
 */
package com.cymevel.gmobile.view.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	View getItem(int index, View convertView, ViewGroup parent);

	int getItemsCount();

	View getEmptyItem(View convertView, ViewGroup parent);

	void unregisterDataSetObserver(DataSetObserver observer);

	void registerDataSetObserver(DataSetObserver observer);
}
