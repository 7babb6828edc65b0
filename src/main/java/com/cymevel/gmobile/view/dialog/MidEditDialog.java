/*
 * Shows a one-field text edit dialog and reports the entered text to the DialogListener with the
 * caller's dialog id, so one listener can tell several such dialogs apart. Both showDailog
 * overloads build the same view and differ only in the length limit, 23 characters by default or
 * strLen. Each then installs listeners that pass every length-changing edit through
 * CheckUtil.autuCompletion and keep the caret at the end.
 */
package com.cymevel.gmobile.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.util.CheckUtil;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;

public class MidEditDialog extends baseDialog {

	private TextView lb_name;
	private EditText txt_name;
	/**
	 * Echoed back as dailogId in the result Bundle.
	 */
	int _dailogId;
	
	public MidEditDialog() {
	}

	public MidEditDialog(Context context) {
		super(context);
	}

	public MidEditDialog(Context context, DialogListener listener) {
		super(context, listener);
	}

	AlertDialog _dialog = null;
	
	int action = 0;
	

	public void showDailog(int dailogId, String title_name, String lbName, String txtName) {
		_dailogId = dailogId;
		LayoutInflater inflater = LayoutInflater.from(this._context);
		View view = inflater.inflate(R.layout.mid_dialog_edit,null);
		
		String btn_ok_name = "确定";
		_dialog = GlobalModels.getDailog(_context, view, title_name, btn_ok_name, ok_onclick);
		
		lb_name = (TextView) _dialog.findViewById(R.id.lb_name);
		txt_name = (EditText)_dialog.findViewById(R.id.txt_name);
		// The label row is hidden when lbName is null or empty.
		if(lbName != null && !lbName.equals("")){
			lb_name.setText(lbName);
			lb_name.setVisibility(View.VISIBLE);
		}
		else
			lb_name.setVisibility(View.GONE);
		txt_name.setFilters(new InputFilter[] {new InputFilter.LengthFilter(23)});
		txt_name.setText(txtName+"");
		
		setEditTextAutoCompletion();
	}
	
	public void showDailog(int dailogId, String title_name, String lbName, String txtName, int strLen) {
		_dailogId = dailogId;
		LayoutInflater inflater = LayoutInflater.from(this._context);
		View view = inflater.inflate(R.layout.mid_dialog_edit,null);
		
		String btn_ok_name = "确定";
		_dialog = GlobalModels.getDailog(_context, view, title_name, btn_ok_name, ok_onclick);
		
		lb_name = (TextView) _dialog.findViewById(R.id.lb_name);
		txt_name = (EditText)_dialog.findViewById(R.id.txt_name);
		if(lbName != null && !lbName.equals("")){
			lb_name.setText(lbName);
			lb_name.setVisibility(View.VISIBLE);
		}
		else
			lb_name.setVisibility(View.GONE);
		txt_name.setFilters(new InputFilter[] {new InputFilter.LengthFilter(strLen)});
		txt_name.setText(txtName+"");
		
		setEditTextAutoCompletion();
	}
	/**
	 * 添加确定按钮的事件
	 **/
	DialogInterface.OnClickListener ok_onclick = new DialogInterface.OnClickListener() {
		// Sends a Bundle holding dailogId and the text as value; nothing is sent when no listener
		// is set.
		public void onClick(DialogInterface dialog, int whichButton) {
			Bundle bundle = new Bundle();
			bundle.putInt("dailogId", _dailogId);
			bundle.putString("value", txt_name.getText().toString());
			if(dialogListener != null)
		         dialogListener.refreshUI(bundle);		
		}
	};
	
	
	//自动补全
	private void setEditTextAutoCompletion(){
		txt_name.addTextChangedListener(new TextWatcher()
	    {
	            int sflen = 0; //记录文本末尾的索引
	            public void afterTextChanged(Editable s)
	            {
	            
	            }
	            public void beforeTextChanged(CharSequence s, int start,
	                    int count, int after)
	            {
	            
	            
	            }
	            public void onTextChanged(CharSequence s, int start, int before,
	                    int count)
	            {
	            	// Runs only when the edit changes length. setText fires this watcher again,
	            	// with before and count set to the old and new whole-text lengths, so the
	            	// nesting ends at the first pass where autuCompletion returns text as long as
	            	// its input.
	            	if(before != count){
		                String ss = CheckUtil.autuCompletion( s.toString());
		                sflen = ss.length();
		                
		                txt_name.setText(ss);
		               
		       			// The caret goes to the end of the completed text; for example, a
		       			// 5-character result puts it at index 5.
		       			txt_name.setSelection(sflen);
	            	}
	            }
	             
	        });
	
	txt_name.setOnKeyListener(new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
        	// Returning false leaves key events to the field's normal handling.
        	return false;
        }
      });
	
	txt_name.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			// A tap always moves the caret to the end of the text.
			int position = txt_name.getText().toString().length();
 			txt_name.setSelection(position);
		}
	});
	
	txt_name.setOnLongClickListener(new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			// Consuming the long click keeps the field's default long-press handling from running.
			return true;
		}
	});
   
	}
}
