/*
 * Shows a prompt dialog with a fixed title and a single message, leaving the whole OK action to
 * the caller.
 */
package com.cymevel.gmobile.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;

/**
 * 确认
 * 
 */
public class ConfirmDialog extends baseDialog  {
	private TextView txt_name;
	AlertDialog _dialog = null;
	
	public ConfirmDialog(){
		
	}
	public ConfirmDialog(Context context) {
		super(context);
	}
	public ConfirmDialog(Context context,DialogListener dialogListener) {
		super(context,dialogListener);
	}
	/**
	 * The caller's ok_onclick is the only reaction to the OK button, since this class keeps no
	 * other state. The message is set after the dialog is built because txt_name is found through
	 * _dialog.
	 */
	public void  showDailog(String content,
			DialogInterface.OnClickListener ok_onclick){
		View view = LayoutInflater.from(_context).inflate(R.layout.dialog_confirm_name,null);
		String  btn_ok_name=_context.getResources().getString(R.string.g_ok);
		String  title_name="提示";
		_dialog=GlobalModels.getDailog(_context,view,title_name,btn_ok_name,ok_onclick);
		
		txt_name = (TextView) _dialog.findViewById(R.id.txt_name);
		txt_name.setText(content);
		
		
	}
	
	
	
	
	 
	 
}
