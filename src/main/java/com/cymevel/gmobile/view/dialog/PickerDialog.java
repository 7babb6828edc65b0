/*
 * Shows a dialog holding one NumberPicker whose range, labels and starting value come from the
 * caller. When OK is pressed, it sends the chosen value, together with the caller's dialog id, to
 * the listener's refreshUI as a Bundle.
 */
package com.cymevel.gmobile.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;

import net.simonvt.numberpicker.NumberPicker;

public class PickerDialog extends baseDialog  {
	AlertDialog _dialog = null;
	int action = 0;
	/**
	 * Sent back unchanged in the result so that one listener can tell which picker dialog
	 * answered.
	 */
	int _dailogId;
	private NumberPicker _picker;

	public PickerDialog(Context context) {
		super(context);
	}


	public PickerDialog(Context context, DialogListener d) {
		super(context,d);
	}

	public PickerDialog() {
		super();
	}
	
	public void showDailog(int dailogId,String title_name,int minValue,int maxValue,String[] displayValues,int currSelIndex) {
				
		_dailogId = dailogId;
		View view = LayoutInflater.from(_context).inflate(R.layout.dialog_picker, null);
		
		String btn_ok_name = _context.getResources().getString(R.string.g_ok);
		// ok_onclick is a field initializer, so it is already set by the time any constructor
		// returns and is never null here.
		_dialog = GlobalModels.getDailog(_context, view, title_name, btn_ok_name, ok_onclick);
		_picker=(NumberPicker)_dialog.findViewById(R.id._picker);
		_picker.setMinValue(minValue);
		_picker.setMaxValue(maxValue);
		
		// Each label stands for one value in the range minValue..maxValue, so the array is
		// expected to cover that whole range.
		_picker.setDisplayedValues(displayValues);
		_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				picker.requestFocus();
			}
		});
		
		// The starting value is applied after the range and labels, so it is read against the new
		// bounds.
		_picker.setValue(currSelIndex);
	}
		
	
	DialogInterface.OnClickListener ok_onclick =  new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			
			Bundle bundle = new Bundle();
			// The receiver must read these exact key spellings, "dailogId" and "value".
			bundle.putInt("dailogId", _dailogId);
			bundle.putInt("value", _picker.getValue());
			
			if(dialogListener!=null){
				dialogListener.refreshUI(bundle);
			}		
		}
	};


}
