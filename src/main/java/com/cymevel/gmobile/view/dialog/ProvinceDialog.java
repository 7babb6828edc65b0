/*
 * Shows a dialog with two linked NumberPickers, one for province and one for city, filled from
 * GlobalModels.provinceList. The _province field is shared state: the lookup at open time sets it,
 * the province picker's change listener replaces it, initCityPicker reads its city list, and the
 * OK handler reports its code. initCityPicker therefore needs _province set before it runs. OK
 * returns the province code and the chosen city's key through the listener Bundle.
 */
package com.cymevel.gmobile.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.EntityKeyValue;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Province;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;

import net.simonvt.numberpicker.NumberPicker;

public class ProvinceDialog extends baseDialog {
	AlertDialog _dialog = null;
	int action = 0;
	Province _province;

	private NumberPicker picker_province;
	private NumberPicker picker_city;
	int _dailogId;
	int _showtype = 0;
	private String selectedProvinceId;
	private String selectedCityId;

	public ProvinceDialog(Context context) {
		super(context);
	}


	public ProvinceDialog(Context context, DialogListener d) {
		super(context,d);
	}

	public ProvinceDialog() {
		super();
	}

	public void showDailog(int dailogId,int showtype,String selected_provinceId,String selected_cityId) {
		
		
		_dailogId = dailogId;
		_showtype = showtype;
		
		// An empty id falls back to a fixed default code. A null id is not equal to "" and is kept
		// as null.
		selectedProvinceId = "".equals(selected_provinceId) ? "10124" : selected_provinceId;
		selectedCityId = "".equals(selected_cityId) ? "101240501" : selected_cityId;
		
		View view = LayoutInflater.from(_context).inflate(R.layout.dialog_province, null);		
		String btn_ok_name = _context.getResources().getString(R.string.g_ok);	
		_dialog = GlobalModels.getDailog(_context, view, "请选择您所在的地区", btn_ok_name, ok_onclick);
		
		picker_province=(NumberPicker)_dialog.findViewById(R.id.picker_province);
		picker_city=(NumberPicker)_dialog.findViewById(R.id.picker_city);
		// Any exception from these lookups is swallowed, and the dialog goes on with whatever
		// _province already holds.
		try{
			_province = GlobalModels.provinceList.findByProvinceCode(selectedProvinceId);
			_province.findCityByCityCode(selectedCityId);
		}catch(Exception ex){}
		
		//省
		String[] provinceDisplayValues =  GlobalModels.provinceList.toArrayProviceString(GlobalModels.provinceList.getProvinceList());
		picker_province.setDisplayedValues(provinceDisplayValues);
		picker_province.setMinValue(0);
		// Picker positions run from 0 to count-1, so a picker value is directly an index into
		// getProvinceList(), as the change listener relies on.
		picker_province.setMaxValue(provinceDisplayValues.length-1);
		picker_province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if(oldVal!=newVal){
					_province = GlobalModels.provinceList.getProvinceList().get(newVal);
					initCityPicker();
				}
				
			}
		});
		// The initial province is set here, and the city picker is then built explicitly below for
		// that province.
		picker_province.setValue(GlobalModels.provinceList.getIndexListByProvinceCode(selectedProvinceId));
		
		//市
		initCityPicker();
		
		// The initial city index is looked up within the current _province's city list.
		picker_city.setValue(_province.getIndexListByCityID(selectedCityId));
		
		
	
	}
		
	public void initCityPicker(){
		
		String[] cityDisplayValues = _province.toArrayCityString(_province.getCityList());
		
		// Clearing the labels first lets the range grow or shrink without being checked against
		// the previous province's labels. For example, going from 10 cities to 3 moves max from 9
		// to 2 before the 3 new labels are set.
		picker_city.setDisplayedValues(null);
		picker_city.setMinValue(0);
		picker_city.setMaxValue(cityDisplayValues.length-1);
		picker_city.setDisplayedValues(cityDisplayValues);
		
		Log.i("initCityPicker", "cityDisplayValues:"+cityDisplayValues.length);
	}
	
	DialogInterface.OnClickListener ok_onclick =  new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			
			Bundle bundle = new Bundle();
			bundle.putInt("dailogId", _dailogId);
			bundle.putString("picker_province", _province.getProvinceCode());
			// The city picker's value is a position in the current province's getCityList(), and
			// the key at that position is what gets reported.
			bundle.putString("picker_city", _province.getCityList().get(picker_city.getValue()).getKey());
			
			if(dialogListener!=null){
				dialogListener.refreshUI(bundle);
			}		
		}
	};


}
