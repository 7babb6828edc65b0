/*
 * Lets the user pick vacation or staycation and returns that choice, with an id, through the
 * listener. showDailog reads type and id from a bundle, builds the dialog with ok_onclick as its
 * OK handler, checks the matching radio button, and keeps type in step with the selection.
 * ok_onclick sends id, type and a fixed msgid to refreshUI, then closes the dialog.
 */
package com.cymevel.gmobile.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;

import java.lang.reflect.Field;

public class VacationTypeDialog extends baseDialog {

	public VacationTypeDialog(Context context) {
		super(context);
	}

	public VacationTypeDialog(Context context, DialogListener listener) {
		super(context, listener);
	}

	RadioButton radio_vacation, radio_staycation;
	/**
	 * id is only carried from the input bundle to the result, while the radio listener rewrites
	 * type.
	 */
	int type, id;
	AlertDialog _dialog = null;

	/**
	 * Leaves _context and dialogListener null, so showDailog and the OK handler need one of the
	 * context constructors.
	 */
	public VacationTypeDialog(){}

	DialogInterface.OnClickListener ok_onclick = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int whichButton) {
			Bundle bundle = new Bundle();
			bundle.putInt("id", id);
			bundle.putInt("type", type);
			bundle.putInt("msgid", 51);
			dialogListener.refreshUI(bundle);
			// Keep the dialog open after the button click; stopDialog closes it explicitly
			try {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// stopDialog sets the flag cleared above back to true before it dismisses.
			stopDialog(_dialog);
		}
	};

	public void showDailog(Bundle _bundle) {
		type = _bundle.getInt("type", 0);
		id = _bundle.getInt("id", 0);
		LayoutInflater inflater = LayoutInflater.from(_context);
		View view = inflater.inflate(R.layout.dialog_vacation_type, null);
		String title_name = "Type";
		String btn_ok_name = "OK";
		_dialog = GlobalModels.getDailog(_context, view, title_name, btn_ok_name,
				ok_onclick);
		RadioGroup group = (RadioGroup) _dialog.findViewById(R.id.radioGroup);
		radio_vacation = (RadioButton) _dialog.findViewById(R.id.radio_vacation);
		radio_staycation = (RadioButton) _dialog.findViewById(R.id.radio_staycation);
		// Any nonzero type checks staycation, so a type of 2 stays 2 in the result unless the
		// selection changes.
		if (type == 0) {
			radio_vacation.setChecked(true);
		} else
			radio_staycation.setChecked(true);

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// When nothing is checked this returns -1, which maps to 0 like vacation.
				int radioButtonId = group.getCheckedRadioButtonId();
				if (R.id.radio_staycation == radioButtonId) {
					type = 1;
				} else {
					type = 0;
				}
			}
		});
	}
}
