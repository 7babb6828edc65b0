/*
 * Drives a dialog for naming, learning, verifying and deleting one instruction of a device. Each
 * button calls SendHttpRequest, which posts a request through GlobalModels' handler with a code
 * that myHandler switches on: 305 for study, 308 for verify, 309 for save or delete, and 306 for
 * the study status poll. A successful 305 reply starts CountDownRecord, which polls 306 on each
 * tick until a success reply or until the shared times counter runs out. The fields instruction,
 * type, action, times and countDownRecord are shared between the click, request, reply and timer
 * paths.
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

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.BaseDevice;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Instruction;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;

import org.json.JSONObject;

public class RFStudyDialog extends baseDialog {
	AlertDialog _dialog = null;
	int action = 0;
	int currSelInsID = -1;
	int currSelDeviceID = -1;
	/**
	 * Type 2 is the only type whose name can be edited and whose delete row stays visible, and it
	 * is looked up by id rather than by type.
	 */
	int insType = 2;
	int type = 0;// 1:study/2:verify/3:delete

	Instruction instruction = null;
	LinearLayout l_delete;
	private Button btn_cancel;
	private Button btn_study;
	private Button btn_verify;
	private Button btn_delete;
	private EditText txt_name;
	private CountDownRecord countDownRecord;

	public RFStudyDialog(Context context) {
		super(context);
	}

	public RFStudyDialog(Context context, DialogListener dd) {
		super(context, dd);
	}

	public RFStudyDialog() {
		super();
	}

	/**
	 * An action of 1 opens an existing instruction for editing. Any other value builds a new,
	 * unlearned one.
	 */
	public void showDailog(Bundle _bundle) {

		currSelInsID = _bundle.getInt("currSelInsID", -1);
		currSelDeviceID = _bundle.getInt("currSelDeviceID", -1);
		insType = _bundle.getInt("insType", 2);
		action = _bundle.getInt("action", 0);

		View view = LayoutInflater.from(_context).inflate(
				R.layout.dialog_ins_study, null);
		String title_name;
		if (action == 1) {
			if (insType == 2) {
				instruction = GlobalModels.instructionList
						.findInstruction(currSelInsID);
			} else {
				instruction = GlobalModels.instructionList
						.findInstructionByType(insType);
			}
			title_name = "编辑指令";
		} else {
			// A new instruction starts with status 0, so verify stays disabled until a study
			// succeeds.
			instruction = new Instruction();
			instruction.setName("");
			instruction.setType(insType);
			instruction.setStatus(0);
			title_name = "添加指令";
		}
		_dialog = GlobalModels.getDailogNoBtn(_context, view, title_name);

		txt_name = (EditText) _dialog.findViewById(R.id.txt_name);
		txt_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });
		// Prefixing with "" means a null name would show as the text "null".
		txt_name.setText(("" + instruction.getName()));

		btn_cancel = (Button) _dialog.findViewById(R.id.btn_cancel);
		btn_study = (Button) _dialog.findViewById(R.id.btn_study);
		btn_verify = (Button) _dialog.findViewById(R.id.btn_verify);
		btn_delete = (Button) _dialog.findViewById(R.id.btn_delete);
		l_delete = (LinearLayout) _dialog.findViewById(R.id.l_delete);

		// 设置按钮监听
		btn_cancel.setOnClickListener(_onClickListener);
		btn_study.setOnClickListener(_onClickListener);
		btn_verify.setOnClickListener(_onClickListener);
		btn_delete.setOnClickListener(_onClickListener);

		// 是否可测试
		if (instruction.getStatus() == 0) {
			btn_verify.setEnabled(false);
		} else {
			btn_verify.setEnabled(true);
		}

		if (instruction.getType() != 2) {
			txt_name.setEnabled(false);
			l_delete.setVisibility(View.GONE);
		} else {
			txt_name.setEnabled(true);
		}

	}

	View.OnClickListener _onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The clicked view is matched by identity against the buttons looked up in the dialog.
			if (v == (Button) _dialog.findViewById(R.id.btn_cancel)) {
				stopDialog(_dialog);
			} else if (v == (Button) _dialog.findViewById(R.id.btn_study)) {
				SendHttpRequest(1);
			} else if (v == (Button) _dialog.findViewById(R.id.btn_verify)) {
				if (instruction.getStatus() == 1) {
					SendHttpRequest(2);
				}
			} else if (v == (Button) _dialog.findViewById(R.id.btn_delete)) {
				SendHttpRequest(3);
			}
		}
	};

	public void SendHttpRequest(int _type) {
		// The edited name is copied into the instruction before every request. An empty name stops
		// the request with a toast, and no progress dialog is shown.
		instruction.setName(txt_name.getText().toString());
		if (instruction.getName().equals("")) {
			showToast("指令名称不能为空");
		} else {
			// The type is kept so that the shared 309 reply can tell a delete (type 3) from a name
			// update (type 0).
			type = _type;

			startProgressDialog();
			ReqParamMap reqParaMap = new ReqParamMap();
			reqParaMap.put("deviceId", "" + currSelDeviceID);
			reqParaMap.put("keyName", instruction.getName());

			if (type == 0) {// 更新指令名称

				reqParaMap.put("id", "" + instruction.getInstructionId());
				reqParaMap.put("action", "" + action);

				GlobalModels
						.getHandler(_context)
						.sendAndReceiveMessageAsynchronous(
								reqParaMap,
								_context.getResources().getString(
										R.string.URL_RF_INS_SAVE), myHandler,
								309);

			} else if (type == 3) {
				reqParaMap.put("type", instruction.getType() + "");
				reqParaMap.put("id", instruction.getInstructionId() + "");
				// A delete always sends "2" as the action, whatever this.action holds.
				reqParaMap.put("action", "2");

				GlobalModels
						.getHandler(_context)
						.sendAndReceiveMessageAsynchronous(
								reqParaMap,
								_context.getResources().getString(
										R.string.URL_RF_INS_SAVE), myHandler,
								309);
			} else if (type == 1) {

				int temp_id = instruction.getInstructionId();
				// Ids of -1 and -2 are both sent as 0. For example, an instruction with id -2 is
				// posted with id=0.
				if (temp_id == -1 || temp_id == -2) {
					temp_id = 0;
				}
				reqParaMap.put("id", temp_id + "");

				// The device is looked up by currSelDeviceID so that its type can be sent as
				// irType.
				BaseDevice _device = MyApplication.getMyApplication()
						.findDeviceByID(currSelDeviceID);
				reqParaMap.put("irType", _device.getType() + "");
				reqParaMap.put("instructionType", instruction.getType() + "");

				GlobalModels
						.getHandler(_context)
						.sendAndReceiveMessageAsynchronous(
								reqParaMap,
								_context.getResources().getString(
										R.string.URL_RF_DEVICE_STUDY),
								myHandler, 305);
			} else if (type == 2) {

				reqParaMap.put("id", "" + instruction.getInstructionId());

				GlobalModels
						.getHandler(_context)
						.sendAndReceiveMessageAsynchronous(
								reqParaMap,
								_context.getResources().getString(
										R.string.URL_RF_INS_VALIDATE),
								myHandler, 308);
			}
		}

	}

	/**
	 * Polls the study status using currSelInsID, which a successful 305 reply updates to the
	 * server's id.
	 */
	public void SendHttpRequestRecord() { // 查看学习情况
		type = 4;
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("id", "" + currSelInsID);
		GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
				reqParaMap,
				_context.getResources().getString(
						R.string.URL_RF_INSTRUCTION_STUDY_VIEW), myHandler, 306);

	}

	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			// When the result check fails, the progress dialog is closed and no switch branch
			// runs.
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
				return;
			}
			String data = msg.getData().getString("ReceiveMessage");
			// If parsing fails, result stays -1, so every branch that tests for 1 takes its
			// failure path.
			int result = -1;

			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(data);
				result = GlobalModels.getFromJsonInt(jsonObject, "result");
			} catch (Exception e) {
				Log.i("IR_INS_SAVE", "transferFormJson() error", e);
			}

			switch (msg.what) {

			case 309:// 更新指令名称/删除

				if (result == 1) {
					// Only a successful delete updates the shared list, notifies the listener and
					// closes the dialog. A successful name update just stops the progress dialog.
					if (type == 3) {
						// 删除指令
						GlobalModels.instructionList
								.remove(instruction.getInstructionId());
						if (dialogListener != null) {
							dialogListener.refreshUI();
						}
						stopDialog(_dialog);
					}
				}
				stopProgressDialog();
				break;

			case 305:// 红外/射频 学习
				if (result == 1) {
					// After a successful study the dialog switches to edit mode for any later
					// request.
					action = 1;

					// The server id is adopted only when it is positive, so a missing or zero id
					// keeps the current one.
					if (GlobalModels.getFromJsonInt(jsonObject, "id") > 0) {
						currSelInsID = GlobalModels
								.getFromJsonInt(jsonObject, "id");
						instruction.setInstructionId(GlobalModels
								.getFromJsonInt(jsonObject, "id"));
					}

					// 轮询学习结果
					if (countDownRecord != null) {
						countDownRecord.cancel();
					}
					// The timer runs for 21000 ms and ticks every 3000 ms, and each tick sends one
					// 306 poll.
					countDownRecord = new CountDownRecord(21000, 3000);
					countDownRecord.start();
				} else {
					stopProgressDialog();
				}
				break;
			case 306:// 学习情况反馈
				if (result == 1) {
					btn_verify.setEnabled(true);
					instruction.setStatus(1);
					if (countDownRecord != null) {
						countDownRecord.cancel();
					}
					// Resets the counter once learning has succeeded.
					times = 0;
					if (dialogListener != null) {
						dialogListener.refreshUI();
					}

					stopProgressDialog();
					showToast("学习成功!");
				} else {
					// Unsuccessful status replies are ignored until times reaches 0, and only then
					// is the study reported as timed out.
					if (times <= 0) {
						if (countDownRecord != null) {
							countDownRecord.cancel();
						}
						showToast("学习学习超时!");
						stopProgressDialog();
					}
				}
				break;

			// Marks the instruction as unlearned and disables verify without looking at result.
			case 53:
				btn_verify.setEnabled(false);
				instruction.setStatus(0);
				if (dialogListener != null) {
					dialogListener.refreshUI();
				}
				stopProgressDialog();
				break;

			case 308:
				if (result == 1) {
					showToast("发送成功");
				}
				stopProgressDialog();
				break;
			}

			super.handleMessage(msg);

		}

	};

	/**
	 * A poll budget shared with CountDownRecord. It is set to 6 when a timer is built and lowered
	 * by one on each tick.
	 */
	int times = 0;

	class CountDownRecord extends CountDownTimer {

		/**
		 * 第一个参数是总的时间 millisInFuture 第二个参数是过程中调用onTick方法的间隔时间
		 * countDownInterval
		 * 
		 * @param millisInFuture
		 * @param countDownInterval
		 */
		public CountDownRecord(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Building a new timer resets the shared counter, so each study attempt gets a fresh
			// budget of 6.
			times = 6;
		}

		@Override
		public void onFinish() {
			// When the timer ends, the progress dialog closes even if no status reply has arrived.
			stopProgressDialog();

			countDownRecord.cancel();

			Log.i("onFinish", "");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The counter is lowered before the poll is sent, so the reply to the sixth poll
			// already sees times at 0.
			times--;
			SendHttpRequestRecord();// 每个间隔执行一次
		}

	}

}
