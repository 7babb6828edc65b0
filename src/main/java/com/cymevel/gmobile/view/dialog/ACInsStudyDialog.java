/*
 * Shows a dialog for adding or editing one air-conditioner instruction, fills four spinners from
 * an ACInstruction, and turns button clicks into asynchronous HTTP requests whose replies return
 * to myHandler tagged with a request code. An add reply (22) chains into a study request (23), and
 * a study reply starts a CountDownRecord that polls study status (24) on each tick until success,
 * or sends a timeout request (53) once its counter runs out. The click listener, the handler and
 * the timer all read and change action, instruction, times and countDownRecord. showDailog must
 * run before any click, because it sets instruction and every view that initView and the requests
 * use.
 */
package com.cymevel.gmobile.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.ACInstruction;
import com.cymevel.gmobile.model.ACModule;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;

import org.json.JSONObject;

public class ACInsStudyDialog extends baseDialog {
	/**
	 * Built in showDailog; the click listener tells the buttons apart by comparing the clicked
	 * view with views looked up in this dialog.
	 */
	AlertDialog _dialog = null;
	
	private Spinner spinner_switch, spinner_runmodel, spinner_windlevel,
		spinner_temperature;
	private Button btn_cancel, btn_study, btn_verify, btn_delete;
	/**
	 * The handler switches action to 1 after a successful add or study, so a later Study click
	 * sends a study request instead of a second add; position values 0 and 1 keep the delete
	 * button disabled.
	 */
	int action = 0, // 0:添加指令，1:编辑指令
		currSelInsID = 0,
		currSelDeviceID = 0,
		currInsModelId = 0,
		position = -1;

	
	public ACInsStudyDialog(){
		super();
	}
	
	public ACInsStudyDialog(Context context){
		super(context);
	}
	
	public ACInsStudyDialog(Context context, DialogListener _dialogListener){
		super(context, _dialogListener);
	}

	/**
	 * Before each request, the form values are written back into this object, and the request
	 * fields are read from it.
	 */
	ACInstruction instruction = null;
	public void showDailog(Bundle _bundle) {
		
		// Missing keys fall back to 0, and position falls back to -1, which leaves delete governed
		// only by the instruction id.
		currSelInsID = _bundle.getInt("currSelInsID", 0);
		currSelDeviceID = _bundle.getInt("currSelDeviceID", 0);
		currInsModelId = _bundle.getInt("currInsModelId", 0);
		action = _bundle.getInt("action", 0);
		position = _bundle.getInt("position", -1);
		
		View view = LayoutInflater.from(_context).inflate(R.layout.dialog_ac_ins_study, null);
		String title_name = "";
		
		// In add mode the new instruction has id 0 and status 0, so initView disables both delete
		// and verify until the server assigns an id and study succeeds.
		if(action == 1){
			instruction = GlobalModels.acInstructionList.findACInstruction(currSelInsID);
			title_name = "编辑指令";
		}else{
			// The device lookup result is dereferenced directly, so currSelDeviceID must match a
			// device in the list.
			String tid = GlobalModels.deviceList.findDeviceByID(currSelDeviceID).getTid();
			instruction = new ACInstruction();
			instruction.setTid(tid);
			instruction.setAirConditionModuleId(currInsModelId);
			instruction.setModelId(0);
			instruction.setId(0);
			
			instruction.setModel(1);
			instruction.setPower(0);
			instruction.setSwitch_(1);
			instruction.setTemperature(18);
			instruction.setStatus(0);
			title_name = "添加指令";
		}
		
		// The dialog has no built-in buttons, so the layout's own buttons and spinners are found
		// through the dialog after it is created.
		_dialog = GlobalModels.getDailogNoBtn(_context, view, title_name);
		btn_cancel = (Button)_dialog.findViewById(R.id.btn_cancel);
		btn_study = (Button)_dialog.findViewById(R.id.btn_study);
		btn_verify = (Button)_dialog.findViewById(R.id.btn_verify);
		btn_delete = (Button)_dialog.findViewById(R.id.btn_delete);
		spinner_switch = (Spinner)_dialog.findViewById(R.id.spinner_switch);
		spinner_runmodel = (Spinner)_dialog.findViewById(R.id.spinner_runmodel);
		spinner_windlevel = (Spinner)_dialog.findViewById(R.id.spinner_windlevel);
		spinner_temperature = (Spinner)_dialog.findViewById(R.id.spinner_temperature);
		
		initView();
	}

	public void initView() {
		btn_cancel.setOnClickListener(_onClickListener);
		btn_study.setOnClickListener(_onClickListener);
		btn_verify.setOnClickListener(_onClickListener);
		btn_delete.setOnClickListener(_onClickListener);
		
		btn_verify.setEnabled(instruction.getStatus() == 0 ? false : true);
		
		// Delete stays disabled for positions 0 and 1 and for an instruction that has not been
		// saved yet (id 0).
		btn_delete.setEnabled(position == 0 || position == 1 ? false : instruction.getId() == 0 ? false : true);
			
		ArrayAdapter<String> switchSelAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item,
				_context.getResources().getStringArray(R.array.arrswitch));
		switchSelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_switch.setAdapter(switchSelAdapter);
		// Switch value 1 maps to index 0 and any other value maps to index 1; SendHttpRequest
		// applies the inverse mapping.
		spinner_switch.setSelection(instruction.getSwitch_() == 0 ? 1 : 0);
		
		ArrayAdapter<String> pModeSelAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item,
				_context.getResources().getStringArray(R.array.arrrunmode));
		pModeSelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_runmodel.setAdapter(pModeSelAdapter);
		// Run mode is 1-based while spinner indices start at 0, so model 1 selects index 0.
		spinner_runmodel.setSelection(instruction.getModel() - 1);
		
		ArrayAdapter<String> PowerSelAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item,
				_context.getResources().getStringArray(R.array.arrwindlevel));
		PowerSelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_windlevel.setAdapter(PowerSelAdapter);
		spinner_windlevel.setSelection(instruction.getPower());
		
		ArrayAdapter<String> temperatureSelAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item,
				_context.getResources().getStringArray(R.array.arrtemperature));
		temperatureSelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_temperature.setAdapter(temperatureSelAdapter);
		
		// The index is the offset from minTemperature; if minTemperature were 16, a setpoint of 18
		// would select index 2, and anything below the minimum selects index 0.
		int index = instruction.getTemperature() >= GlobalModels.minTemperature ? instruction.getTemperature() - GlobalModels.minTemperature : 0;
		spinner_temperature.setSelection(index);
		
		// In edit mode every spinner is locked, and the switch spinner is locked in both modes.
		boolean bAllow = action == 1 ? false : true;
		
		spinner_switch.setEnabled(false);
		spinner_runmodel.setEnabled(bAllow);
		spinner_windlevel.setEnabled(bAllow);
		spinner_temperature.setEnabled(bAllow);
	}
	
	/*
	 * type:0: 添加指令, 1 :　学习指令, 2 :  验证， 3 : 删除
	 */
	public void SendHttpRequest(int type) {
		startProgressDialog();
		
		// Converts spinner indices back to field values, the inverse of the mapping in initView,
		// so what the user picked is what the request sends.
		int switch_ = spinner_switch.getSelectedItemPosition(),
			runmodel = spinner_runmodel.getSelectedItemPosition(),
			windlevel = spinner_windlevel.getSelectedItemPosition(),
			temperature = spinner_temperature.getSelectedItemPosition();
		instruction.setSwitch_(switch_ == 0 ? 1 : 0);
		instruction.setModel(runmodel + 1);
		instruction.setTemperature(GlobalModels.minTemperature + temperature);
		instruction.setPower(windlevel);
				
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("deviceId", currSelDeviceID+"");
		String tid = GlobalModels.deviceList.findDeviceByID(currSelDeviceID).getTid();
		reqParaMap.put("tId", tid+"");
		
		// The add request sends action + 1, so add mode sends 1 and edit mode sends 2; its reply
		// arrives under code 22.
		if(type == 0){
			reqParaMap.put("moduleId", currInsModelId + "");
			reqParaMap.put("id", instruction.getId() + "");
			reqParaMap.put("switch_", instruction.getSwitch_() + "");
			reqParaMap.put("runMode", instruction.getModel() + "");
			reqParaMap.put("setpoint", instruction.getTemperature() + "");
			reqParaMap.put("windLevel", instruction.getPower() + "");
			reqParaMap.put("action", (action + 1) + "");
			
			GlobalModels.getHandler(_context).
					sendAndReceiveMessageAsynchronous(
							reqParaMap,
							_context.getResources().getString(
									R.string.URL_AC_INS_ADD),
							myHandler, 22);
			
		}else if(type == 3){
			reqParaMap.put("id", instruction.getId() + "");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
					reqParaMap,
					_context.getResources().getString(R.string.URL_AC_INS_DEL),
					myHandler, 32);
		}
		else if(type == 1){
			reqParaMap.put("moduleId", currInsModelId + "");
			reqParaMap.put("id", instruction.getId() + "");
			reqParaMap.put("switch_", instruction.getSwitch_() + "");
			reqParaMap.put("runMode", instruction.getModel() + "");
			reqParaMap.put("setpoint", instruction.getTemperature() + "");
			reqParaMap.put("windLevel", instruction.getPower() + "");
			
			GlobalModels.getHandler(_context).
					sendAndReceiveMessageAsynchronous(
							reqParaMap,
							_context.getResources().getString(
									R.string.URL_AC_INS_STUDY_SAVE),
							myHandler, 23);
		}else if(type == 2){
			// Verification identifies the instruction only by its id, sent under the key studyId;
			// the reply arrives under code 25.
			reqParaMap.put("studyId", instruction.getId() + "");
			
			GlobalModels.getHandler(_context).
							sendAndReceiveMessageAsynchronous(
									reqParaMap,
									_context.getResources().getString(R.string.URL_AC_INS_STUDY_VALIDATE),
									myHandler, 25);
		}
	}

	/**
	 * Counts the remaining polling ticks; the CountDownRecord constructor resets it to 7.
	 */
	int times = 0;
	/**
	 * Asks for the study result of the current instruction; the reply arrives under code 24.
	 */
	public void SendHttpRequestRecord() {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		String tid = GlobalModels.deviceList.findDeviceByID(currSelDeviceID).getTid();
		reqParaMap.put("tId", tid+"");
		reqParaMap.put("studyId", instruction.getId() + "");
		reqParaMap.put("moduleId", currInsModelId + "");
		
		GlobalModels.getHandler(_context).
				sendAndReceiveMessageAsynchronous(
						reqParaMap,
						_context.getResources().getString(R.string.URL_AC_INS_STUDY_STATUS_VIEW),
						myHandler, 24);
	}
	
	/**
	 * Reports that study timed out; the reply arrives under code 53, which resets the instruction
	 * status.
	 */
	public void SendHttpRequestRecordTimeout() {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("tId", GlobalModels.deviceList.findDeviceByID(currSelDeviceID).getTid());
		reqParaMap.put("studyId", instruction.getId() + "");
		
		GlobalModels.getHandler(_context).
				sendAndReceiveMessageAsynchronous(
						reqParaMap,
						_context.getResources().getString(R.string.URL_INS_RECORD_TIMEOUT),
						myHandler, 53);
	}

	private CountDownRecord countDownRecord;
    
	/**
	 * Drives polling while an instruction is being learned: each tick decrements times, a nonzero
	 * result sends a status poll, and zero sends the timeout request and cancels the timer.
	 */
	class CountDownRecord extends CountDownTimer {   
        public CountDownRecord(long millisInFuture, long countDownInterval) {
        	super(millisInFuture, countDownInterval);   
        	times = 7;
        }   
     
        @Override   
        public void onFinish() {   //public void onFinish()方法，当计时完成时会被调用。
        	// Only hides the progress indicator and does not send a timeout request.
        	stopProgressDialog();
        	countDownRecord.cancel();
            Log.i("onFinish", "");
        }

        @Override     
        public void onTick(long millisUntilFinished) { //public void onTick(long millisUntilFinished)方法，每隔countDownInterval秒会回调一次方法，并且会告知此时剩余时间。
        	Log.i("onTick", "millisUntilFinished:"+millisUntilFinished);
        	times--;
        	if(times == 0){
        		stopProgressDialog();
        		SendHttpRequestRecordTimeout();
        		countDownRecord.cancel();
        	}else
        		SendHttpRequestRecord();
        }

    } 
    
	View.OnClickListener _onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A click on a view that matches none of the four buttons is ignored.
			if (v == _dialog.findViewById(R.id.btn_cancel)) {
				stopDialog(_dialog);
			}
			else if (v == _dialog.findViewById(R.id.btn_study)) {
				// Before an instruction has a server id, Study first adds it; the add reply then
				// chains into the study request.
				if(action == 0)
					SendHttpRequest(0);
				else
					SendHttpRequest(1);
			}else if (v == _dialog.findViewById(R.id.btn_verify)) {
				// A click on Verify does nothing unless status is 1 or 2.
				if(instruction.getStatus() == 1 || instruction.getStatus() == 2)
					SendHttpRequest(2);
			}else if (v == _dialog.findViewById(R.id.btn_delete)) {
				SendHttpRequest(3);
			}
		}
	};

	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
			} else {
				Bundle _data = msg.getData();
				String ReceiveStr = _data.getString("ReceiveMessage");

				JSONObject json = null;
				// If parsing fails, result stays -1 and json stays null, so every case below takes
				// its failure or no-op branch.
				int result = -1;
				try {
					json = new JSONObject(ReceiveStr);
					result = GlobalModels.getFromJsonInt(json, "result");

				} catch (Exception e) {
					Log.i("ACInsStudyDialog", "transferFormJson() error", e);
				}

				switch (msg.what) {
				case 22: // 添加指令
					if(result == 1){
						if(action == 0)
						{
							action = 1;
							// The id returned for the new instruction is stored before the study
							// request, because that request sends it as id.
							currSelInsID = GlobalModels.getFromJsonInt(json, "terminalStudyId");
							instruction.setId(currSelInsID);
							
							SendHttpRequest(1);
						}else
							stopProgressDialog();
					}else if (result == 2){
						stopProgressDialog();
						showToast("该指令已经存在，请选择其它指令");
					}else{
						stopProgressDialog();
						showToast("添加失败");
					}
					break;
				case 23: // 学习指令
					if(result == 1) {
						action = 1;
						// The stored id is replaced only when the server returns a positive
						// terminalStudyId.
						if(GlobalModels.getFromJsonInt(json, "terminalStudyId") > 0)
						{
							currSelInsID = GlobalModels.getFromJsonInt(json, "terminalStudyId");
							instruction.setId(currSelInsID);
						}
						
						// Cancels any earlier timer so that two timers never poll at the same
						// time.
						if (countDownRecord != null)
							countDownRecord.cancel();
						// Runs for 24000 ms with a tick every 3000 ms.
						countDownRecord = new CountDownRecord(6 * 4000,
								3000);
						countDownRecord.start();
					} else {
						showToast("学习失败");
						stopProgressDialog();
					}
					break;

				case 24:// 指令学习结果查看
					// A result other than 1 changes nothing here, so the progress indicator stays
					// and the timer keeps polling.
					if (result == 1) {
						instruction.setStatus(1);
						
						if (countDownRecord != null)
							countDownRecord.cancel();
						times = 0;
						if (dialogListener != null)
							dialogListener.refreshUI();
		                
		                // The module is looked up by currInsModelId and dereferenced directly, so
		                // it must be present in the map.
		                ACModule acm = GlobalModels.userModuleList.getMapModuleList().get(currInsModelId);
						acm.setTotalInstruct(acm.getTotalInstruct()+1);
		                
						stopProgressDialog();
						showToast("指令学习成功!");
						// Running initView again re-evaluates the button states, so Verify becomes
						// enabled now that status is 1.
						initView();
					}
					break;
					
				case 25:
					if (result == 1) {
						showToast("发送成功");
					} 
					// The progress indicator is hidden whether or not the send succeeded.
					stopProgressDialog();
					
					break;
				case 32: // 删除指令
					if(result == 1) {
						if (dialogListener != null){
							dialogListener.refreshUI();
						}
						
						stopProgressDialog();
						showToast("删除成功!");
						// A successful delete closes the dialog after the listener has refreshed
						// its UI.
						stopDialog(_dialog);
					} else {
						stopProgressDialog();
						showToast("删除失败");
					}
					
					break;
				case 53: // 学习超时
					// Status goes back to 0, and initView then disables Verify again.
					if(result == 1){
						instruction.setStatus(0);
						showToast("学习超时");
						initView();
					}
					
					stopProgressDialog();
					break;
				}
				super.handleMessage(msg);
			}
		};
	};
}
