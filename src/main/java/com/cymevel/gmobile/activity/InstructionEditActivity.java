/*
 * Screen for adding or editing one IR instruction: naming it, recording it through the device,
 * verifying it, deleting it and saving it. Button and action-bar clicks set the shared type field
 * and send an asynchronous request whose reply comes back to myHandler, sorted by the message code
 * given with the request. A successful record request starts CountDownRecord, which polls the
 * recording status every few seconds until the reply reports success or its counter runs out and a
 * timeout request is sent. The fields action, type, instruction and times are shared by the
 * listeners, the handler and the timer, so the order of replies decides what the screen shows.
 */
package com.cymevel.gmobile.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.Device;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Instruction;

import org.json.JSONObject;

public class InstructionEditActivity extends BaseActivity {

    /**
     * 0 means a new instruction is being added and any other value means an existing one is
     * edited; it is sent to the server on save and becomes 1 once a record request gets an id
     * back.
     */
    int action = 0;
    int currSelInsID = -1;
    int currSelDeviceID = -1;
    Instruction instruction = null;

    TextView txt_name;
    Button btn_record;
    Button btn_verity;
    Button btn_delete, btn_save, btn_cancel;

    /**
     * Kind of the last request sent: 0 save, 1 record, 2 verify, 3 delete, 4 status poll, 5
     * timeout. The handler reads it because save and delete both reply with code 3.
     */
    int type = 0;

    private CountDownRecord countDownRecord;

    /**
     * Recording needs a non-empty name, which is copied into the instruction before the request
     * goes out.
     */
    View.OnClickListener record_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String insName = txt_name.getText().toString();
            if (insName == null || insName.equals("")) {
                showToast(getResources().getString(
                        R.string.toast_smart_ir_edit_chk_btn_name));
                return;
            }

            instruction.setName(insName);
            SendHttpRequest(1);
        }
    };
    View.OnClickListener verity_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SendHttpRequest(2);
        }
    };
    View.OnClickListener delete_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SendHttpRequest(3);
        }
    };

    /**
     * Runs on the main thread for every server reply. If GlobalModels.ResultCheck rejects the
     * message, only the progress dialog is closed; otherwise the reply text is parsed and its
     * "result" field decides each case.
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (!GlobalModels.ResultCheck(_context, msg)) {
                stopProgressDialog();
                return;
            }

            String data = msg.getData().getString("ReceiveMessage");
            // Stays -1 when the reply cannot be parsed, so no case below treats an unparsable
            // reply as success.
            int result = -1;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data);
                result = GlobalModels.getFromJsonInt(jsonObject, "result");
            } catch (Exception e) {
                Log.i("IR_INS_SAVE", "transferFormJson() error", e);
            }

            switch (msg.what) {
                // Save and delete replies. A successful delete also drops the instruction from the
                // global list, and either success closes the screen.
                case 3: {
                    stopProgressDialog();
                    if (result == 1) {
                        if (type == 3) {// 删除
                            GlobalModels.instructionList
                                    .remove(instruction.getInstructionId());

                        }
                        finish();
                    }
                }
                break;
                // Record request reply. On success the server id is stored and any earlier timer
                // is cancelled before a new 24 s timer with 3 s ticks starts polling. The progress
                // dialog stays open while polling.
                case 50: {
                    if (result == 1) {
                        action = 1;
                        instruction.setInstructionId(GlobalModels
                                .getFromJsonInt(jsonObject, "id"));
                        if (countDownRecord != null) {
                            countDownRecord.cancel();
                        }
                        countDownRecord = new CountDownRecord(24000, 3000);
                        countDownRecord.start();
                        initView();

                    } else {
                        stopProgressDialog();
                    }
                }
                break;
                case 51: {
                    stopProgressDialog();
                }
                break;
                case 52: {
                    // Recording counts as done only when the reply parses with a result of 1.
                    // Anything else leaves the timer polling.
                    if (result == 1) {// 录制成功
                        if (jsonObject != null) {
                            instruction.setStatus(1);
                            if (countDownRecord != null) {
                                countDownRecord.cancel();
                            }
                            // Resets the shared tick counter so the next timer starts from a clean
                            // state.
                            times = 0;
                            stopProgressDialog();
                            // Redraws the view so the verify button becomes enabled now that the
                            // status is 1.
                            initView();
                            showToast("Record Success!");
                        }
                    }

                }
                break;
                case 53: {
                    stopProgressDialog();
                }
                break;
            }

            super.handleMessage(msg);
        }
    };

    private ActionBar actionBar;
    private ActionBarItem saveAbItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_instruction);
        _context = this;
        // Both ids fall back to 0 when the caller gives no extra; insType falls back to 2.
        currSelInsID = getIntent().getIntExtra("currSelInsID", 0);
        currSelDeviceID = getIntent().getIntExtra("currSelDeviceID", 0);
        int insType = getIntent().getIntExtra("insType", 2);
        action = getIntent().getIntExtra("action", 0);

        actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
        actionBar.setIcon(R.drawable.action_bar_smartup);
        initActionBarItem();
        actionBar.setTitle(getResources().getString(R.string.t_smartup));
        actionBar.setOnActionBarListener(onActionBarLis);

        // A new instruction is built locally with status 0, so it cannot be verified until it has
        // been recorded.
        if (action == 0) {
            instruction = new Instruction();
            instruction.setName("");
            instruction.setType(insType);
            instruction.setStatus(0);
            actionBar.setTitle(getResources().getString(R.string.t_smartup)
                    + "  "
                    + getResources().getString(R.string.t_sub_smart_ir_add_btn));

        } else {
            // Type 2 instructions are found by id; any other type is found by its type alone.
            if (insType == 2) {
                instruction = GlobalModels.instructionList
                        .findInstruction(currSelInsID);
            } else {
                instruction = GlobalModels.instructionList
                        .findInstructionByType(insType);
            }
            actionBar.setTitle(getResources().getString(R.string.t_smartup)
                    + "  "
                    + getResources().getString(R.string.t_sub_smart_ir_edit_btn));
        }

        initView();
    }

    private void initActionBarItem() {
        saveAbItem = actionBar
                .newActionBarItem(NormalActionBarItem.class)
                .setDrawable(R.drawable.action_save)
                .setContentDescription("save");
        actionBar.addItem(saveAbItem, R.id.action_bar_save);
    }

    /**
     * Re-finds the views and re-attaches the listeners each time it runs; the handler calls it
     * again after recording starts and after recording succeeds. Names are limited to 10
     * characters by the input filter.
     */
    public void initView() {
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_name.setFilters(
                new InputFilter[]{new InputFilter.LengthFilter(10)});
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_verity = (Button) findViewById(R.id.btn_verity);
        btn_record = (Button) findViewById(R.id.btn_record);

        btn_record.setOnClickListener(record_OnClickListener);
        btn_verity.setOnClickListener(verity_OnClickListener);
        btn_delete.setOnClickListener(delete_OnClickListener);
        if (action == 0) {
            btn_delete.setVisibility(View.INVISIBLE);
        } else {
            txt_name.setText(instruction.getName());
            // Instructions of a type other than 2 can neither be deleted nor renamed.
            if (instruction.getType() != 2) {
                btn_delete.setVisibility(View.INVISIBLE);
                txt_name.setEnabled(false);
            }
        }

        // Verify is enabled only after a successful recording, when the status is no longer 0.
        if (instruction.getStatus() == 0) {
            btn_verity.setEnabled(false);
            btn_verity.setTextColor(Color.GRAY);
        } else {
            btn_verity.setEnabled(true);
            btn_verity.setTextColor(Color.WHITE);
        }

    }

    /**
     * Called from the save button in the action bar. Like recording, it refuses an empty name with
     * a toast.
     */
    private void saveIns() {
        String insName = txt_name.getText().toString();
        if (insName == null || insName.equals("")) {
            showToast(getResources().getString(
                    R.string.toast_smart_ir_edit_chk_btn_name));
            return;
        }

        instruction.setName(insName);
        SendHttpRequest(0);
    }

    /**
     * Stores _type in the shared field, shows the progress dialog and sends gid, device id, name
     * and instruction id with every kind of request. Save and delete go to the same URL and differ
     * only in the action value: the current action for save and "2" for delete. Both reply with
     * code 3.
     */
    public void SendHttpRequest(int _type) {
        type = _type;
        startProgressDialog();
        ReqParamMap reqParaMap = new ReqParamMap();
        reqParaMap.put("gid", MyApplication.loginInfo.getGid());
        reqParaMap.put("deviceId", String.valueOf(currSelDeviceID));
        reqParaMap.put("keyName", instruction.getName());
        reqParaMap.put("id", String.valueOf(instruction.getInstructionId()));
        if (type == 0) {// 保存
            reqParaMap.put("type", String.valueOf(instruction.getType()));
            reqParaMap.put("action", String.valueOf(action));
            GlobalModels
                    .getHandler(_context)
                    .sendAndReceiveMessageAsynchronous(
                            reqParaMap,
                            getResources().getString(R.string.URL_IR_INS_SAVE),
                            myHandler, 3);
        } else if (type == 3) {// 删除
            reqParaMap.put("type", String.valueOf(instruction.getType()));
            reqParaMap.put("action", "2");
            GlobalModels
                    .getHandler(_context)
                    .sendAndReceiveMessageAsynchronous(
                            reqParaMap,
                            getResources().getString(R.string.URL_IR_INS_SAVE),
                            myHandler, 3);
        } else if (type == 1) {// 录制
            // Recording also sends the device's tid and IR type, taken from the device list by
            // currSelDeviceID.
            Device _device = GlobalModels.deviceList
                    .findDeviceByID(currSelDeviceID);
            reqParaMap.put("tId", _device.getTid());
            reqParaMap.put("irType", String.valueOf(_device.getType()));
            reqParaMap.put("instructionType",
                    String.valueOf(instruction.getType()));
            GlobalModels
                    .getHandler(_context)
                    .sendAndReceiveMessageAsynchronous(
                            reqParaMap,
                            getResources().getString(R.string.URL_IR_INS_STUDY),
                            myHandler, 50);
        } else if (type == 2) {// 校验
            GlobalModels
                    .getHandler(_context)
                    .sendAndReceiveMessageAsynchronous(
                            reqParaMap,
                            getResources().getString(
                                    R.string.URL_IR_INS_VALIDATE), myHandler,
                            51);
        }
    }

    /**
     * Status poll called from each timer tick except the last one; its reply arrives as code 52.
     */
    public void SendHttpRequestRecord() {
        type = 4;
        startProgressDialog();
        ReqParamMap reqParaMap = new ReqParamMap();
        reqParaMap.put("gid", MyApplication.loginInfo.getGid());
        reqParaMap.put("deviceId", String.valueOf(currSelDeviceID));
        reqParaMap.put("keyName", instruction.getName());
        reqParaMap.put("id", String.valueOf(instruction.getInstructionId()));
        reqParaMap.put("tId",
                GlobalModels.deviceList.findDeviceByID(currSelDeviceID)
                        .getTid());

        GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
                reqParaMap,
                getResources().getString(R.string.URL_IR_INS_STUDY_STATUS_VIEW),
                myHandler, 52);
    }

    /**
     * Sent once the tick counter reaches zero; it passes the instruction id as studyId and replies
     * with code 53, which only closes the dialog.
     */
    public void SendHttpRequestRecordTimeout() {
        type = 5;
        startProgressDialog();
        ReqParamMap reqParaMap = new ReqParamMap();
        reqParaMap.put("tId",
                GlobalModels.deviceList.findDeviceByID(currSelDeviceID)
                        .getTid());
        reqParaMap.put("studyId", String.valueOf(instruction.getInstructionId()));
        GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
                reqParaMap,
                getResources().getString(R.string.URL_INS_RECORD_TIMEOUT),
                myHandler, 53);
    }

    /**
     * Tick counter shared with CountDownRecord. The timer's constructor sets it to 7 and each tick
     * lowers it by one.
     */
    int times = 0;

    /**
     * Inner class, so its ticks reach the activity's request methods and fields directly. With
     * 24000 ms and a 3000 ms interval, ticks arrive about every 3 s.
     */
    class CountDownRecord extends CountDownTimer {
        public CountDownRecord(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Setting the counter here means every new timer restarts the count, even while an
            // older timer's value is still held.
            times = 7;
        }

        @Override
        public void onFinish() {
            // Closes the dialog when the full 24 s pass without the counter reaching zero or a
            // status reply ending the polling.
            stopProgressDialog();
            countDownRecord.cancel();
            Log.i("onFinish", "");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.i("onTick", "millisUntilFinished:" + millisUntilFinished);
            // For example, starting from 7, the ticks that leave 6 down to 1 each send a status
            // poll, and the tick that leaves 0 sends the timeout request and cancels the timer.
            times--;
            if (times == 0) {
                stopProgressDialog();
                SendHttpRequestRecordTimeout();
                countDownRecord.cancel();
            } else {
                SendHttpRequestRecord();
            }
        }
    }

    ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
        @Override
        public void onActionBarItemClicked(int position) {
            // Position -1 closes the screen without saving; any other position is looked up as an
            // action bar item, and only the save item acts.
            if (position == -1) {
                finish();
            } else {
                ActionBarItem item = actionBar.getItem(position);
                switch (item.getItemId()) {
                    case R.id.action_bar_save:
                        saveIns();
                        break;
                    default:
                        break;
                }
            }

        }
    };

}
