package com.cymevel.gmobile.view.wheel.adapters;

import android.content.Context;

/**
 * Wheel items for the whole numbers minValue to maxValue, shown through an optional
 * String.format pattern such as "%02d".
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public CharSequence getItemText(int index) {
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	/**
	 * Counts both ends: minValue 0 and maxValue 23 give 24 items, and index 5 shows as "05" with
	 * "%02d".
	 */
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
