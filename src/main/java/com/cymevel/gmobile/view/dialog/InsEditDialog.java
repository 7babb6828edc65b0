/*
 * Shows a dialog for naming an infrared or RF instruction, either a new one or an existing one
 * from GlobalModels.instructionList, and saves it through an asynchronous HTTP request. showDailog
 * picks or creates the Instruction from the Bundle's action and insType. The OK listener checks
 * for a duplicate name, stores the name and calls SendHttpRequestDialog, which posts with request
 * code 3. dialogHandler then writes the saved instruction into the shared instructionList,
 * refreshes the listener and closes the dialog.
 */
package com.cymevel.gmobile.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Instruction;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 编辑红外电器指令（包括添加和修改逻辑）
 */
public class InsEditDialog extends baseDialog  {

	AlertDialog _dialog = null;
	/**
	 * 0 adds and 1 edits. The value chooses lookup or creation, turns the duplicate check on or
	 * off, is sent as the action parameter, and decides whether the handler appends or updates.
	 */
	int action=0;
	int currSelInsID=-1;
	int currSelDeviceID=-1;
	/**
	 * When editing, type 2 instructions are looked up by currSelInsID, while any other type is
	 * found by its type alone.
	 */
	int insType=2;
	// The save request's path; RF screens pass their own.
	int saveUrl=R.string.URL_IR_INS_SAVE;
	Instruction instruction=null;
	private EditText txt_name;
	public InsEditDialog(){
		
	}
	public InsEditDialog(Context context) {
		super(context);
	}
	public InsEditDialog(Context context,DialogListener dialogListener) {
		super(context,dialogListener);
	}
	/**
	 * For an edit, the instruction must already be in GlobalModels.instructionList, since its name
	 * fills the field. For an add, a new Instruction with an empty name, the given type and status
	 * 0 is built. It enters the list only after the server confirms the save.
	 */
	public void  showDailog(Bundle _bundle){
		currSelInsID=_bundle.getInt("currSelInsID",-1);
		currSelDeviceID=_bundle.getInt("currSelDeviceID",-1);
		currSelDeviceID=_bundle.getInt("currSelDeviceID",-1);
		insType=_bundle.getInt("insType",2);
		action=_bundle.getInt("action",0);
		saveUrl=_bundle.getInt("saveUrl",R.string.URL_IR_INS_SAVE);
		

		View view = LayoutInflater.from(_context).
				inflate(R.layout.dialog_txt_name, null);
		String btn_ok_name=_context.getResources().getString(R.string.g_ok);
		String  title_name;
		//如果是编辑
		if(action==1){
			if(insType==2){
				instruction=GlobalModels.instructionList.findInstruction(currSelInsID);
			}
			else{
				instruction=GlobalModels.instructionList.findInstructionByType(insType);
			}
		    title_name="修改指令";
		}
		else {
			instruction=new Instruction();
			instruction.setName("");
			instruction.setType(insType);
			instruction.setStatus(0);
			title_name="添加指令";
		}
		
		_dialog=GlobalModels.getDailog(_context,view,title_name,btn_ok_name,ok_onclick);
		txt_name = (EditText) _dialog.findViewById(R.id.txt_name);
		txt_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		txt_name.setText(new StringBuilder().append(instruction.getName()).toString());
	}
	
	 
	
	DialogInterface.OnClickListener ok_onclick=new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			String name=txt_name.getText().toString().trim();
			// Duplicate names are rejected only when adding. The trimmed entry is compared,
			// case-sensitively, with each trimmed custom instruction name, and on a match a toast
			// is shown and nothing is saved.
			if(action!=1){//如果不是编辑,要验证重名
				ArrayList<Instruction> ins=GlobalModels.instructionList.findCustomInstruction();
				for(int i=0;i<ins.size();i++){
					 if(name.equals(ins.get(i).getName().trim())){
						 Toast.makeText(_context,"已经有一个相同名称的按钮,请重新命名!",Toast.LENGTH_SHORT).show();
						 return;
					 }
				}
			}
			// The name is written to the instruction before SendHttpRequestDialog checks it for
			// emptiness.
			instruction.setName(name);
			SendHttpRequestDialog();
			// Clearing the superclass's private mShowing flag makes the click's automatic dismiss
			// do nothing, so the dialog stays open. This happens even when the name was empty and
			// no request was sent.
			try {
				Field field = dialog.getClass().getSuperclass()
				.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * An empty name only shows a toast. Otherwise the progress indicator starts and the request
	 * goes to the URL string behind saveUrl, with the reply coming to dialogHandler as what = 3.
	 */
	public void SendHttpRequestDialog(){
		if(instruction.getName().equals("")){
			showToast("指令名称不能为空");
		}
		else{
			startProgressDialog();
			ReqParamMap reqParaMap = new ReqParamMap();
			reqParaMap.put("gid",MyApplication.loginInfo.getGid());
			reqParaMap.put("deviceId",currSelDeviceID+"");
			reqParaMap.put("keyName",instruction.getName());
			reqParaMap.put("id",instruction.getInstructionId()+"");
			reqParaMap.put("type",instruction.getType()+"");
			reqParaMap.put("action",action+"");
			GlobalModels.getHandler(_context).
			sendAndReceiveMessageAsynchronous(reqParaMap, 
					_context.getResources().getString(saveUrl), 
					dialogHandler, 3);	
		}
		
	}
	public  Handler dialogHandler = new Handler() {

	public void handleMessage(Message msg) {
	
		// A rejected message stops the progress indicator and returns before the list is touched
		// or the dialog is closed.
		if(!GlobalModels.ResultCheck(_context,msg)){
			stopProgressDialog();
			return;
		}
		String data = msg.getData().getString("ReceiveMessage");
		 
        JSONObject jsonObject;
		switch (msg.what) {
		   
		    case 3://修改或添加指令 
		    	
				try {
					jsonObject = new JSONObject(data);
					int result = GlobalModels.getFromJsonInt(jsonObject, "result");
					// On success, an add takes the server's id and is appended to the shared list,
					// and an edit is passed to update. Other result values change nothing locally.
					if (result == 1) {//成功
						//修改成功
						if(action==0){//添加
							//添加的时候把id设置到本地对象
						   instruction.setInstructionId(GlobalModels.getFromJsonInt(jsonObject, "id"));
						   GlobalModels.instructionList.getInstructionList().add(instruction);
					    }//E if
						else{
							GlobalModels.instructionList.update(instruction);
						}
					}
				} catch (Exception e) {
					Log.i("IR_INS_SAVE","transferFormJson() error", e);
				}
		    	break;
		}//E switch
		// These steps run after every message that passed ResultCheck, whether the save succeeded
		// or not. The listener is refreshed and the dialog closed, so a failed save also closes
		// it.
		stopProgressDialog();
		
		if(dialogListener!=null)dialogListener.refreshUI();
		stopDialog(_dialog);
		super.handleMessage(msg);
		
	}//E handleMessage
    };


}
