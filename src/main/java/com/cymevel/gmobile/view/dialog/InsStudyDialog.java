/*
 * Dialog for adding, editing, learning, verifying and deleting one IR instruction of a device.
 * showDailog builds the Instruction from the Bundle, either looked up in
 * GlobalModels.instructionList or created blank, and wires the buttons to SendHttpRequest.
 * SendHttpRequest stores the request kind in type and posts asynchronously, tagging each request
 * with a message code. myHandler reacts by that code: 3 for save or delete, 50 for study start, 51
 * for verify, 52 for a status poll and 53 for a timeout. A successful study start launches
 * CountDownRecord, which polls the learning status on each tick and sends a timeout request when
 * its counter runs out.
 */
package com.cymevel.gmobile.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.BaseDevice;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Instruction;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;

import org.json.JSONObject;

public class InsStudyDialog extends baseDialog {

	AlertDialog _dialog = null;
	BaseDevice _device;
	private EditText txt_name;
	private Button btn_cancel;
	private Button btn_study;
	private Button btn_verify;
	private Button btn_delete;
	LinearLayout l_delete;
	
	/**
	 * Sent as the save request's action; 1 means edit mode in showDailog, and a successful study
	 * start switches it to 1 so later saves send action 1.
	 */
	int action = 0;
	/**
	 * Is -1 when missing from the Bundle; replaced by the id returned from a successful study
	 * start and sent as id in status polls.
	 */
	int currSelInsID = -1;
	int insType = 2;
	/**
	 * Set by every request method before posting (4 for a poll, 5 for a timeout); myHandler checks
	 * it so that a code-3 reply acts only after a delete.
	 */
	int type = 0;//0:保存指令 1:学习指令 2:判断指令是否学习成功 3:删除
	Instruction instruction = null;
	
	private CountDownRecord countDownRecord;
	
	public InsStudyDialog() {
	}

	public InsStudyDialog(Context context) {
		super(context);
	}

	public InsStudyDialog(Context context, DialogListener listener) {
		super(context, listener);
	}

	public void showDailog(Bundle _bundle){
		currSelInsID = _bundle.getInt("currSelInsID", -1);
		_device = (BaseDevice) _bundle.getParcelable("device");
		insType = _bundle.getInt("insType", 2);
		action = _bundle.getInt("action", 0);
		
		LayoutInflater inflater = LayoutInflater.from(this._context);
		View view = inflater.inflate(R.layout.dialog_ins_study,null);
		String title_name = "";
		// action 1 edits an existing instruction: type 2 entries are found by id, other types by
		// their type alone; any other action starts a fresh, unlearned instruction with an empty
		// name.
		if(action == 1){
			if(insType == 2){
				instruction = GlobalModels.instructionList.findInstruction(currSelInsID);
			}else{
				instruction = GlobalModels.instructionList.findInstructionByType(insType);
			}
			title_name = "编辑指令";
		}else{
			instruction = new Instruction();
			instruction.setName("");
			instruction.setType(insType);
			instruction.setStatus(0);
			title_name = "添加指令";
		}

		_dialog = GlobalModels.getDailogNoBtn(_context, view, title_name);


		txt_name = (EditText)_dialog.findViewById(R.id.txt_name);
		// Instruction names are capped at 16 characters.
		txt_name.setFilters(new InputFilter[] {new InputFilter.LengthFilter(16)});
		txt_name.setText(instruction.getName()+"");
		
		btn_cancel = (Button)_dialog.findViewById(R.id.btn_cancel);
		btn_study = (Button)_dialog.findViewById(R.id.btn_study);
		btn_verify = (Button)_dialog.findViewById(R.id.btn_verify);
		btn_delete = (Button)_dialog.findViewById(R.id.btn_delete);
		l_delete = (LinearLayout)_dialog.findViewById(R.id.l_delete);
		

		btn_cancel.setOnClickListener(_onClickListener);
		btn_study.setOnClickListener(_onClickListener);
		btn_verify.setOnClickListener(_onClickListener);
		btn_delete.setOnClickListener(_onClickListener);
		
		// Verify is usable only once the instruction is learned (status 1).
		if(instruction.getStatus() == 0){
			btn_verify.setEnabled(false);	
		}else{
			btn_verify.setEnabled(true);	
		}
		
		// Only type 2 instructions have an editable name and a delete row.
		if(instruction.getType() != 2){
			txt_name.setEnabled(false);
			l_delete.setVisibility(View.GONE);
		}else{
			txt_name.setEnabled(true);
		}
	}
	
	/**
	 * 按钮点击事件
	 **/
	View.OnClickListener _onClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			// Buttons are matched against a fresh findViewById lookup; verify sends nothing unless
			// status is 1, even if the button is enabled.
			if(v == _dialog.findViewById(R.id.btn_cancel)){
				stopDialog(_dialog);
			}else if(v == _dialog.findViewById(R.id.btn_study)){
				SendHttpRequest(1);
			}else if(v == _dialog.findViewById(R.id.btn_verify)){
				if(instruction.getStatus() == 1)
					SendHttpRequest(2);
			}
			else if(v == _dialog.findViewById(R.id.btn_delete)){
				SendHttpRequest(3);
			}
		}
	};
	
	public Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			// When the result check fails, only the progress dialog is closed and the reply is
			// dropped.
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
				return ;
			}
			
			String data = msg.getData().getString("ReceiveMessage");
			// result stays -1 when the reply is not valid JSON, so every result == 1 branch below
			// is skipped.
			int result = -1;
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(data);
				result = GlobalModels.getFromJsonInt(jsonObject,"result");
			} catch (Exception e) {
				Log.i("IR_INS_SAVE", "transferFormJson() error", e);
			}

			switch (msg.what) {
			case 3:
				// Save and delete share code 3; only a successful delete removes the instruction
				// locally, notifies the listener and closes the dialog, while a save reply just
				// ends the progress dialog.
				if (result == 1 && type == 3) {
					GlobalModels.instructionList.remove(instruction.getInstructionId());
					if(dialogListener != null)
					   dialogListener.refreshUI();
					stopDialog(_dialog);
				}
				
				stopProgressDialog();
				break;
			//学习指令
			case 50:	
				// The progress dialog stays up while CountDownRecord polls; an id above zero in
				// the reply becomes the instruction's id, and any running timer is cancelled
				// before a new 24 s timer with 3 s ticks starts.
				if (result == 1) {
					action =1;
					if(GlobalModels.getFromJsonInt(jsonObject,"id")>0){
						currSelInsID = GlobalModels.getFromJsonInt(jsonObject,"id");
						instruction.setInstructionId(GlobalModels.getFromJsonInt(jsonObject,"id"));
					}
					
					if(countDownRecord != null)
						countDownRecord.cancel();
					
					countDownRecord = new CountDownRecord(1000*24, 1000*3);
					countDownRecord.start();

				} else {
					stopProgressDialog();
				}
				break;
			//验证指令
			case 51:
				if (result == 1) {
					showToast("发送成功");
				}
				
				stopProgressDialog();
				break;
				
			// Only a positive poll acts here: it enables verify, marks the instruction learned,
			// stops the timer and resets times; any other poll reply leaves the progress dialog up
			// for the next tick.
			case 52:
				if (result == 1) {
					btn_verify.setEnabled(true);
					instruction.setStatus(1);
					
					if(countDownRecord != null)
						countDownRecord.cancel();
					
					times = 0;

					if(dialogListener != null)
					   dialogListener.refreshUI();
					
					stopProgressDialog();
					
					showToast("学习成功!");
				}
				break;
				
			// The timeout reply is handled whatever its result: the instruction goes back to
			// unlearned and verify is disabled.
			case 53:
				
				btn_verify.setEnabled(false);
				instruction.setStatus(0);
				
				if(dialogListener != null)
					   dialogListener.refreshUI();
					
					stopProgressDialog();
					
				break;	
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 发送http请求
	 */
	public void SendHttpRequest(int _type) {
		// The field text is written into the instruction before the empty-name check, so even a
		// refused request changes the name; an empty name sends nothing and leaves type unchanged.
		instruction.setName(txt_name.getText().toString());
		if(instruction.getName().equals("")){
			showToast("指令名称不能为空");
		}else{
			type = _type;
			startProgressDialog();
			ReqParamMap reqParaMap = new ReqParamMap();
			reqParaMap.put("gid",MyApplication.loginInfo.getGid());
			reqParaMap.put("deviceId",_device.getId()+"");
			reqParaMap.put("keyName",instruction.getName());
			
			if(type == 0){
				
				reqParaMap.put("type",instruction.getType()+"");
				reqParaMap.put("id",instruction.getInstructionId()+"");
				reqParaMap.put("action",action+"");
				
				GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
						_context.getResources().getString(R.string.URL_IR_INS_SAVE), myHandler, 3);
			}else if(type == 3){//删除
				
				reqParaMap.put("type", instruction.getType() + "");
				reqParaMap.put("id", instruction.getInstructionId() + "");
				// Delete posts to the save URL with action 2.
				reqParaMap.put("action","2");
				
				GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
						_context.getResources().getString(R.string.URL_IR_INS_SAVE), myHandler, 3);
			}
			else if(type == 1){
				// Ids -1 and -2 are sent as 0 in a study request; for example, id -2 goes out as
				// id=0.
				int initId = instruction.getInstructionId();
				if(initId == -1 || initId == -2)
					initId = 0;
				reqParaMap.put("id",initId+"");
				reqParaMap.put("tId",_device.gettId()); 
				reqParaMap.put("irType",_device.getType()+""); 
				reqParaMap.put("instructionType",instruction.getType()+""); 
				
				GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
						_context.getResources().getString(R.string.URL_IR_INS_STUDY), myHandler, 50);
				
			}else if(type == 2){
				reqParaMap.put("id",instruction.getInstructionId()+""); 
				
				GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
						_context.getResources().getString(R.string.URL_IR_INS_VALIDATE), myHandler, 51);	
			}
			
		}
	}
	
	/**
	 * 发送http请求
	 */
	public void SendHttpRequestRecord() {
			// Polls the learning status under code 52, using the currSelInsID that a successful
			// study start has set.
			type = 4;
			startProgressDialog();
			ReqParamMap reqParaMap = new ReqParamMap();
			reqParaMap.put("gid",MyApplication.loginInfo.getGid());
			reqParaMap.put("deviceId",_device.getId()+"");
			reqParaMap.put("keyName",instruction.getName());
			reqParaMap.put("id",currSelInsID+"");
			reqParaMap.put("tId",_device.gettId()); 
			
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
					_context.getResources().getString(R.string.URL_IR_INS_STUDY_STATUS_VIEW), myHandler, 52);		
	}
	
	

	/**
	 * 发送http请求
	 */
	public void SendHttpRequestRecordTimeout() {
			// Reports the timeout under code 53, sending the instruction id as studyId.
			type = 5;
			startProgressDialog();
			ReqParamMap reqParaMap = new ReqParamMap();
			reqParaMap.put("tId",_device.gettId()); 
			reqParaMap.put("studyId",instruction.getInstructionId()+"");
			
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
					_context.getResources().getString(R.string.URL_INS_RECORD_TIMEOUT), myHandler, 53);	
	}
	
	int times  = 0;
	
	/**
	 * Counts down through the shared times field. The constructor sets it to 7 and each tick
	 * decrements it. Ticks that leave it at 6 down to 1 poll the status. The tick that reaches 0
	 * closes the progress dialog, sends the timeout request and cancels the timer.
	 */
	class CountDownRecord extends CountDownTimer {
		public CountDownRecord(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			times = 7;
		}
		@Override
		public void onFinish() {
			// If the 24 s run out before the counter reaches 0, only the progress dialog is
			// closed.
			stopProgressDialog();
			countDownRecord.cancel();
			Log.i("onFinish", "");
		}
		@Override
		public void onTick(long millisUntilFinished) {
			Log.i("onTick", "millisUntilFinished:" + millisUntilFinished);
			times--;
			if(times == 0){
				stopProgressDialog();
				SendHttpRequestRecordTimeout();
				countDownRecord.cancel();
				Toast.makeText(_context, "学习超时!", Toast.LENGTH_SHORT).show();
			}
			else{
			    SendHttpRequestRecord();
			}
		}
	}
	
}
