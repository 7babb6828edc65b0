/*
 * Shows hour and minute pickers and reports the chosen time to the listener as zero-padded
 * strings. showDailog chooses the label arrays by type (TYPE_2 and TYPE_3 use selecttimehour1;
 * TYPE_1 and TYPE_3 use selecttimeminute2), sizes each picker to its array and starts at the given
 * hour and minute. Scroll and value listeners react when the hour sits on 24, or on 23 for TYPE_2,
 * by resetting the minute picker to 0 from the hour side or the hour picker to 0 from the minute
 * side. On OK the picker indexes are formatted and sent to refreshUI with msgid 50, and then the
 * dialog is closed.
 */
package com.cymevel.gmobile.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;

import java.lang.reflect.Field;

import net.simonvt.numberpicker.NumberPicker;

public class TimeDialog extends baseDialog {
	protected static final String TAG = "TimeDialog";
	int id;
	AlertDialog _dialog = null;
	/**
	 * currhour must parse as an int that is a valid hour index; currmin is read by getItemByType
	 * to choose the starting minute index.
	 */
	String currhour,currmin;
	private NumberPicker picker_set_hour;
	private NumberPicker picker_set_minute;
	public final static int TYEP_0 = 0;
	public final static int TYPE_1 = 1;
	public final static int TYPE_2 = 2;
	public final static int TYPE_3 = 3;
	/**
	 * These are read through _context while field initialisers run, just after the base
	 * constructor returns; showDailog replaces both arrays according to type.
	 */
	String[] unitsHourValues = _context.getResources().getStringArray(R.array.selecttimehour);	
	String[] unitsMinValues = _context.getResources().getStringArray(R.array.selecttimeminute1);	

	public TimeDialog() {
		super();
	}

	public TimeDialog(Context obj) {
		super(obj);
	}

	public TimeDialog(Context obj, DialogListener dialogListener) {
		super(obj, dialogListener);
	}

	int type = TYEP_0;

	public void showDailog(int id,String currhour,String currmin,int type) {
		this.type = type;
		this.id = id;
		this.currhour = currhour;
		this.currmin = currmin;
		View view = LayoutInflater.from(_context).inflate(R.layout.dialog_select_time, null);
		String title_name = _context.getResources().getString(R.string.time_dialog_title);
		String btn_ok_name = _context.getResources().getString(R.string.time_dialog_ok);
		_dialog = GlobalModels.getDailog(_context, view, title_name, btn_ok_name, ok_onclick);
	
		picker_set_hour = (NumberPicker) _dialog.findViewById(R.id.whell_set_hour);
		picker_set_minute = (NumberPicker) _dialog.findViewById(R.id.whell_set_minute);

		unitsHourValues = getHourArrayByType();
		picker_set_hour.setMinValue(0);
		// Picker values are indexes into the label array, so the maximum is length - 1.
		picker_set_hour.setMaxValue(unitsHourValues.length - 1);
		picker_set_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				picker.requestFocus();
				// The minute reset happens only while the hour picker is not scrolling (isscroll
				// 0); during a fling, the scroll listener handles the reset once the scroll stops.
				if (isscroll == 0) {
					if ((TimeDialog.this.type == TYPE_2) && newVal == 23) {
						picker_set_minute.setValue(0);
					} else if (newVal == 24) {
						picker_set_minute.setValue(0);
					}
				}
				Log.i(TAG, "joy-TimeDialog-->picker_set_hour-->oldVal="+ oldVal + " newVal=" + newVal);
			}
			
		});
		 
		picker_set_hour.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.i(TAG, "joy-TimeDialog-->picker_set_hour-->keyCode="+ keyCode+ "event"+event.getKeyCode());
				return false;
			}
		});
		 
		picker_set_hour.setDisplayedValues(unitsHourValues);
		// currhour is used directly as the picker index; text that is not a number throws
		// NumberFormatException.
		picker_set_hour.setValue(Integer.parseInt(currhour));

		picker_set_hour.setOnScrollListener(new NumberPicker.OnScrollListener() {

			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				// Stores the scroll state for the value listener above; at rest (0), hour 24
				// forces minute 0, while TYPE_2 at hour 23 leaves the minute unchanged here.
				isscroll = scrollState;
				if (scrollState == 0) {
					if ((TimeDialog.this.type == TYPE_2)&& 23 == picker_set_hour.getValue()) {
					} else if (24 == picker_set_hour.getValue()) {
						picker_set_minute.setValue(0);
					}
				}
				Log.i(TAG, "joy-TimeDialog-->setOnScrollListener-->scrollState="+ scrollState);
			}
		});

		unitsMinValues = getMinArraybyType(type);
		picker_set_minute.setMinValue(0);
		picker_set_minute.setMaxValue(unitsMinValues.length - 1);
		picker_set_minute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				picker.requestFocus();
				Log.i(TAG, "joy-TimeDialog-->picker_set_minute-->oldVal="+ oldVal + " newVal=" + newVal);
			}
		});

		picker_set_minute.setOnScrollListener(new NumberPicker.OnScrollListener() {

			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				// When the minute wheel stops with the hour at 24, or at 23 for TYPE_2, the hour
				// is reset to 0.
				if (scrollState == 0) {
					if ((TimeDialog.this.type == TYPE_2) && 23 == picker_set_hour.getValue()) {
						picker_set_hour.setValue(0);
					} else if (24 == picker_set_hour.getValue()) {
						picker_set_hour.setValue(0);
					}
				}
				Log.i(TAG, "joy-TimeDialog-->setOnScrollListener-->scrollState="+ scrollState);
			}
		});

		picker_set_minute.setDisplayedValues(unitsMinValues);
		picker_set_minute.setValue(getItemByType(type));

	}
	
	/**
	 * Last scroll state reported by the hour picker, where 0 means idle.
	 */
	int isscroll = 0;
	DialogInterface.OnClickListener ok_onclick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			picker_set_hour.requestFocus();
			String _minute;
			int m = picker_set_minute.getValue();
			String _hour;
			int h = picker_set_hour.getValue();
			// Hour 24 with any nonzero minute index shows a toast and returns before the listener
			// is called, so nothing is reported.
			if (h == 24)
				if (m > 0) {
					Toast.makeText(_context, "", Toast.LENGTH_SHORT).show();
					return;
				}
			// m is an index: 0 gives "00"; for TYPE_1 and TYPE_3 any other index gives "30"; for
			// other types a 0 is appended to the index, so index 4 gives "40".
			if(m == 0){
				_minute = "00";
			}else{
				if(type != TYPE_1 && type !=TYPE_3){
					_minute = m + "0";
				}else{
					_minute = "30";
				}
			}
				
			// Pads one-digit hours, so 7 becomes "07" while 13 stays "13".
			if(h<10){
				_hour = "0"+h;
			}else{
				_hour = ""+h;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("id", id);
			bundle.putString("hour", _hour);
			bundle.putString("min", _minute);
			bundle.putInt("msgid", 50);
			// dialogListener is called without a null check, so this dialog needs the constructor
			// that takes a listener.
			dialogListener.refreshUI(bundle);
			// Lets stopDialog close the dialog instead of the button click
			try {
				Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			stopDialog(_dialog);
		}
	};

	/**
	 * Reads the type field, so showDailog must set it first.
	 */
	private String[] getHourArrayByType() {
		_context.getResources().getStringArray(R.array.selecttimehour);
		String[] temp;
		if (type == TYPE_2 || type == TYPE_3) {
			temp = _context.getResources().getStringArray(R.array.selecttimehour1);	
		} else {
			temp = _context.getResources().getStringArray(R.array.selecttimehour);	
		}
		return temp;
	}

	private String[] getMinArraybyType(int _type) {
		_context.getResources().getStringArray(R.array.selecttimeminute1);
		String[] temp ;
		if (TYPE_1 == _type || TYPE_3 == _type) {
			temp = _context.getResources().getStringArray(R.array.selecttimeminute2);	
		} else {
			temp = _context.getResources().getStringArray(R.array.selecttimeminute1);	
		}
		return temp;
	}
	
	/**
	 * For TYEP_0, the index is the first digit of currmin ("40" gives 4), matching the index plus
	 * "0" format used on OK; for other types, "00" maps to 0 and any other value to 1.
	 */
	private int getItemByType(int _type) {
		int t = 0;
		if(_type == TYEP_0 ){
			t = Integer.valueOf(currmin.substring(0,1));
		}else{
			if("00".equals(currmin)){
				t = 0;
			}else{
				t = 1;
			}
		}
		return t;
	}

}
