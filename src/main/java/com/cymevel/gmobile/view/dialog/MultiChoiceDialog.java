/*
 * Shows a checkbox list built by CheckAdapter from item labels, initial checks and optional
 * forbidden items, with an optional select-all box. It returns the checked rows to the
 * DialogListener as comma-separated indices under the caller's dialog id. Row clicks go to a
 * caller-set listener if one was set before showDailog, otherwise to OnMultiItemClick. The OK
 * handler reads each row's checkbox, then either keeps the dialog open with a toast when nothing
 * is checked and both chkSel and isSelectOne hold, or reports the selection and closes.
 */
package com.cymevel.gmobile.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.adapter.CheckAdapter;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;

import java.lang.reflect.Field;

public class MultiChoiceDialog extends baseDialog {

	private TextView multichoic_title;
	private ListView mylist;
	int _dailogId;
	private CheckAdapter checkAdapter;
	/**
	 * Together with chkSel, decides whether OK refuses an empty selection; only the three-argument
	 * constructor changes it.
	 */
	boolean isSelectOne = true;
	
	AdapterView.OnItemClickListener onItemClickListener;
	
	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(
			AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public MultiChoiceDialog() {
	}

	public MultiChoiceDialog(Context context) {
		super(context);
	}

	public MultiChoiceDialog(Context context, DialogListener listener) {
		super(context, listener);
	}

	public MultiChoiceDialog(Context context, DialogListener listener,boolean _isSelectOne) {
		super(context, listener);
		this.isSelectOne = _isSelectOne;
	}
	
	
	AlertDialog _dialog = null;
	
	int action = 0;
	CheckBox checkAll;
	/**
	 * Read in showDailog, so it must be set before the dialog is shown to hide the select-all box.
	 */
	boolean showSelectAll = true;
	
	public boolean isShowSelectAll() {
		return showSelectAll;
	}

	public void setShowSelectAll(boolean showSelectAll) {
		this.showSelectAll = showSelectAll;
	}
	
	private boolean isMultiChoice = true;
	
	/**
	 * When false, OK accepts an empty selection.
	 */
	private boolean chkSel = true;

	public boolean isChkSel() {
		return chkSel;
	}

	public void setChkSel(boolean chkSel) {
		this.chkSel = chkSel;
	}

	public void showDailog(int dailogId, 
			String title_name, String[] items, 
			boolean[] checkedItems,boolean[] forbiddenItems) {
		_dailogId = dailogId;

		LayoutInflater inflater = LayoutInflater.from(this._context);
		View view = inflater.inflate(R.layout.dialog_multichoice_layout,null);
		String btn_ok_name = _context.getResources().getString(R.string.g_ok);
		_dialog = GlobalModels.getDailogNotTitle(_context, view, btn_ok_name, ok_onclick);
		
		multichoic_title = (TextView)_dialog.findViewById(R.id.multichoic_title);
		checkAll = (CheckBox)_dialog.findViewById(R.id.chk_selectall);
		
		multichoic_title.setText(title_name);
		
		mylist = (ListView) _dialog.findViewById(R.id.mylist);
		if (isMultiChoice) {
			checkAdapter = new CheckAdapter(_context,
					items, checkedItems,forbiddenItems);
			mylist.setAdapter(checkAdapter);
			mylist.setItemsCanFocus(true);
			// A listener set through setOnItemClickListener before showDailog replaces
			// OnMultiItemClick.
			if(onItemClickListener != null)
				mylist.setOnItemClickListener(onItemClickListener);
			else
			   mylist.setOnItemClickListener(new OnMultiItemClick());// 有checkbox的item的点击事件
			
			if (showSelectAll) {
				checkAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						CheckBox itemCheckBox;
						int count = mylist.getAdapter().getCount();
						// Checking select-all checks only enabled rows, while unchecking clears
						// every row including disabled ones; each row comes from getView with no
						// recycled view, and notifyDataSetChanged then redraws the list.
						if(isChecked){
							if (count > 0) {
								for (int i = 0; i < count; i++) {
									itemCheckBox = (CheckBox) mylist.getAdapter()
											.getView(i, null, null)
											.findViewById(R.id.chk_selectone);
									if(itemCheckBox.isEnabled())
									   itemCheckBox.setChecked(true);
								}
							}
						}else{
							if (count > 0) {
								for (int i = 0; i < count; i++) {
									itemCheckBox = (CheckBox) mylist.getAdapter()
											.getView(i, null, null)
											.findViewById(R.id.chk_selectone);
									itemCheckBox.setChecked(false);
								}
							}
						}
						
						checkAdapter.notifyDataSetChanged();
						
					}
				});
			}else{
				checkAll.setVisibility(View.GONE);
			}
			
		} else {
			checkAll.setVisibility(View.GONE);
		}
	
	}
	
	public void showDailog(int dailogId,String title_name, String[] items, boolean[] checkedItems) {
		// Without forbidden items, null is passed for forbiddenItems.
		showDailog( dailogId,title_name, items, checkedItems,null);
	}

	/**
	 * 添加确定按钮的事件
	 **/
	DialogInterface.OnClickListener ok_onclick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			
			StringBuffer strCheckedItems=new StringBuffer("");
			
			CheckBox itemCheckBox;
			int count = mylist.getAdapter().getCount();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					itemCheckBox = (CheckBox) mylist.getAdapter().getView(i,null,null).
							findViewById(R.id.chk_selectone);
					// Disabled rows never count even when checked; for example, enabled rows 0 and
					// 2 checked give "0,2".
					if(itemCheckBox.isChecked()&&itemCheckBox.isEnabled()){
						strCheckedItems.append(new StringBuilder(String.valueOf(i)).append(",").toString());
					}
				}
			}
			String strItems = strCheckedItems.toString();
			// Drops the trailing comma, so "0,2," becomes "0,2"; an empty selection stays "".
			if(strCheckedItems.length() > 1){
				strItems = strItems.substring(0, strItems.length()-1);
			}
			
			
			
				
			if(chkSel && strItems.length() == 0 && isSelectOne){
				try
				{
					//阻止对话框关闭
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, false);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				showToast("至少要选择一项");
			}else{
			    Bundle bundle = new Bundle();
				bundle.putInt("dailogId", _dailogId);
				bundle.putString("value", strItems+"");
				if(dialogListener != null)
			         dialogListener.refreshUI(bundle);	
			    stopDialog(_dialog);
			}
		}
	};
	
	
	class OnMultiItemClick implements AdapterView.OnItemClickListener { // 多选的事件

		public void onItemClick(AdapterView<?> adapterView, View view,
				int positon, long id) {
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.chk_selectone);
			// Unchecking always works, but a click can never check a disabled row.
			if (checkbox.isChecked()) {
				checkbox.setChecked(false);
			} else {
				if(checkbox.isEnabled())
				   checkbox.setChecked(true);
			}
		}
	}
}
