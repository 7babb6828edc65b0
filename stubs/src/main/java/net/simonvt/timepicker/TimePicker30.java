/*
 * Stand-in for net.simonvt.timepicker.TimePicker30, the half-hour time picker of an outside
 * time picker library (after simonvt's android-timepicker) that no registry serves; written for
 * this app.
 */
package net.simonvt.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * 24-hour time picker whose minutes go in steps of 30: an hour wheel 0 to 23 and a minute wheel
 * showing 00 and 30.
 */
public class TimePicker30 extends LinearLayout {
	private static final String[] MINUTES = { "00", "30" };

	private NumberPicker mHourPicker;
	private NumberPicker mMinutePicker;

	public TimePicker30(Context context) {
		this(context, null);
	}

	public TimePicker30(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		mHourPicker = new NumberPicker(context);
		mHourPicker.setMinValue(0);
		mHourPicker.setMaxValue(23);
		mHourPicker.setFormatter(new NumberPicker.Formatter() {
			public String format(int value) {
				return String.format("%02d", value);
			}
		});
		addView(mHourPicker);

		mMinutePicker = new NumberPicker(context);
		mMinutePicker.setMinValue(0);
		mMinutePicker.setMaxValue(MINUTES.length - 1);
		mMinutePicker.setDisplayedValues(MINUTES);
		addView(mMinutePicker);
	}

	public Integer getCurrentHour() {
		return mHourPicker.getValue();
	}

	public void setCurrentHour(Integer currentHour) {
		mHourPicker.setValue(currentHour);
	}

	/** 0 or 30. */
	public Integer getCurrentMinute() {
		return mMinutePicker.getValue() * 30;
	}

	/** Minutes below 30 show as 00, the rest as 30. */
	public void setCurrentMinute(Integer currentMinute) {
		mMinutePicker.setValue(currentMinute < 30 ? 0 : 1);
	}
}
