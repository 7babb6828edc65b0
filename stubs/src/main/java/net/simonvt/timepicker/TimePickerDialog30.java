/*
 * Stand-in for net.simonvt.timepicker.TimePickerDialog30 of an outside time picker library
 * (after simonvt's android-timepicker) that no registry serves; written for this app.
 */
package net.simonvt.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog holding a {@link TimePicker30}; its OK button reports the picked hour and minute (0 or
 * 30) to the OnTimeSetListener.
 */
public class TimePickerDialog30 extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnTimeSetListener {
		void onTimeSet(TimePicker30 view, int hourOfDay, int minute);
	}

	private final TimePicker30 mTimePicker;
	private final OnTimeSetListener mCallback;

	public TimePickerDialog30(Context context, OnTimeSetListener callBack, int hourOfDay,
			int minute) {
		super(context);
		mCallback = callBack;
		mTimePicker = new TimePicker30(context);
		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minute);
		setView(mTimePicker);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel),
				(DialogInterface.OnClickListener) null);
	}

	public void onClick(DialogInterface dialog, int which) {
		if (mCallback != null) {
			mTimePicker.clearFocus();
			mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(),
					mTimePicker.getCurrentMinute());
		}
	}
}
