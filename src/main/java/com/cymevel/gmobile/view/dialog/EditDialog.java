/*
 * Shows a single-line text entry dialog and hands the typed text to the DialogListener along with
 * the caller's dailogId, so one listener can tell several edit dialogs apart. Both showDailog
 * overloads inflate the same layout. Each one optionally shows a label, sets a length cap and
 * fills in preset text, and then the shared ok_onclick reads the field.
 */
package com.cymevel.gmobile.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;

/**
 * 编辑
 * 
 */
public class EditDialog extends baseDialog  {
	private EditText txt_name;
	private TextView lb_name;
	
	
	
	
	AlertDialog _dialog = null;
	int action=0;
	private String bc_name;
	/**
	 * Echoed back in the result bundle under the key dailogId. It is the only link between a reply
	 * and the call that opened the dialog.
	 */
	int _dailogId;
	
	public EditDialog(){
		
	}
	public EditDialog(Context context) {
		super(context);
	}
	public EditDialog(Context context,DialogListener dialogListener) {
		super(context,dialogListener);
	}
	/**
	 * Caps input at 22 characters. The label is shown only when lbName is non-empty, otherwise it
	 * is hidden with GONE so it takes no space. Unlike the other overload, this one also keeps
	 * txtName in bc_name.
	 */
	public void  showDailog(int dailogId,String title_name,String lbName,
			String txtName){
		bc_name=txtName;
		_dailogId=dailogId;
		View view = LayoutInflater.from(_context).inflate(R.layout.dialog_general_edit,null);
		String  btn_ok_name="确定";
		_dialog=GlobalModels.getDailog(_context,view,title_name,btn_ok_name,ok_onclick);

		
		
		lb_name = (TextView) _dialog.findViewById(R.id.lb_name);
		txt_name = (EditText) _dialog.findViewById(R.id.txt_name);
		//label is hidden when lbName is null or empty
		if(lbName!=null && !lbName.equals("")){
		lb_name.setText(lbName);
		Log.e("TAG", "ALEX-TEST-USERNAME2="+txtName);
		lb_name.setVisibility(View.VISIBLE);
		}else{
			lb_name.setVisibility(View.GONE);
			Log.e("TAG", "ALEX-TEST-USERNAME1="+txtName);
		}
		txt_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(22)});  
		txt_name.setText(txtName);
		Log.e("TAG", "ALEX-TEST-USERNAME3="+txtName);
		
	}

    /**
     * Works like the overload above, but the caller picks the length cap strLen, e.g. 8 limits
     * typing to eight characters.
     */
    public void  showDailog(int dailogId,String title_name,String lbName,
                            String txtName,int strLen){
        _dailogId=dailogId;
        View view = LayoutInflater.from(_context).inflate(R.layout.dialog_general_edit,null);
        String  btn_ok_name="确定";
        _dialog=GlobalModels.getDailog(_context,view,title_name,btn_ok_name,ok_onclick);

        lb_name = (TextView) _dialog.findViewById(R.id.lb_name);
        txt_name = (EditText) _dialog.findViewById(R.id.txt_name);
        if(lbName!=null && !lbName.equals("")){
            lb_name.setText(lbName);
            lb_name.setVisibility(View.VISIBLE);
        }else{
            lb_name.setVisibility(View.GONE);
        }
        txt_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(strLen)});
        txt_name.setText(txtName);

    }

	DialogInterface.OnClickListener ok_onclick=new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
           // The text is not trimmed, so a value of only spaces is passed on unchanged as
           // non-empty.
           String text = txt_name.getText().toString();
			// On empty input the field's tag is set and a bundle is built, but refreshUI is not
			// called, so the listener hears nothing.
			if(text==null || text.equals("")){
				txt_name.setTag(text);
				Log.e("TAG", "alex-test-txt_name="+txt_name);
				 Bundle bundle=new Bundle();
				 bundle.putInt("dailogId", _dailogId);
				 bundle.putString("value", txt_name.getText().toString());
				 Log.e("TAG", "alex-test-txt_name.getText().toString()="+txt_name.getText().toString());
			}
			else{
				 Bundle bundle=new Bundle();
				 bundle.putInt("dailogId", _dailogId);
				 bundle.putString("value", txt_name.getText().toString());
			
				
				// Requires a non-null dialogListener. The bundle it receives carries the keys
				// dailogId and value.
				dialogListener.refreshUI(bundle);
			} 
		}
	};

	 
	 
}
