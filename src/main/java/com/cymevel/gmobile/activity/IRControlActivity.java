/*
 * Shows one IR device's list of learned instructions, and lets the user send an instruction to the
 * device (control mode), re-learn one (study mode) or add a new one. onCreate reads the device
 * from the Intent and calls SendHttpRequest(0), which requests the list asynchronously. myHandler
 * receives the reply, fills the shared GlobalModels.instructionList and calls initView to bind it
 * to the list. Row clicks go through _onClickListener, which depends on studyMode and
 * currSelInsID. The dialogs call back through dialogListener, which reloads the list.
 */
package com.cymevel.gmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.activity.fragment.RoomFragment;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.BaseDevice;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Instruction;
import com.cymevel.gmobile.view.adapter.IRControlListAdapter;
import com.cymevel.gmobile.view.dialog.InsEditDialog;
import com.cymevel.gmobile.view.dialog.InsStudyDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import org.json.JSONObject;

public class IRControlActivity extends BaseActivity {

    BaseDevice _device;
    Button btn_add;
    String tid;

    PullToRefreshScrollView pull_refresh_scrollview;
    private IRControlListAdapter adapter;
    private ListView mylist;

    private ActionBar actionBar;
    private ActionBarItem addTimeAbItem;
    private ActionBarItem intoControlAbItem;
    private ActionBarItem intoStudyAbItem;

    /**
     * Device id comes from the Intent extra (-1 if absent) and is passed on to the dialogs;
     * currSelInsID is -1 when no instruction is selected, as when adding a new one.
     */
    private int currSelDeviceID = -1;
    private int currSelInsID = -1;

    /**
     * studyMode = 0  控制模式
     * studyMode = 1  学习模式
     * 默认为控制模式
     */
    private int studyMode = 0;


    /**
     * Callback given to InsEditDialog and InsStudyDialog; only the no-argument refreshUI acts, by
     * fetching the list again, while the Bundle variant does nothing.
     */
    DialogListener dialogListener = new DialogListener() {

        @Override
        public void refreshUI() {
            SendHttpRequest(0);
        }

        @Override
        public void refreshUI(Bundle bundle) {

        }
    };


    /**
     * Reloads the instruction list through the same request path as onCreate.
     */
    View.OnClickListener refresh_OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SendHttpRequest(0);
        }
    };
    View.OnClickListener add_OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            addIns();
        }
    };

    /**
     * Row button handler: the instruction id is parsed from the tag of the row's btn_custom
     * button, so the tag must hold an integer string or parseInt throws, and the Instruction is
     * looked up in the shared list.
     */
    View.OnClickListener _onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button _btn = (Button) v.findViewById(R.id.btn_custom);
            currSelInsID = Integer.parseInt(_btn.getTag().toString());
            Instruction _ins = GlobalModels.instructionList.findInstruction(currSelInsID);
            if (getSmartDeviceAvailable() == 1) {
                //control mode, send ins
                if (studyMode == 0) {
                    // In control mode only instructions with status 1 are sent; for any other
                    // status the click does nothing.
                    if (_ins.getStatus() == 1) {
                        SendHttpRequest(1);
                    }
                } else {
                    // Study mode opens InsStudyDialog with action 1 for the clicked instruction,
                    // passing its type and the device so it can be relearned.
                    Bundle bundle = new Bundle();
                    bundle.putInt("currSelInsID", currSelInsID);
                    bundle.putParcelable("device", _device);
                    bundle.putInt("currSelDeviceID", currSelDeviceID);
                    bundle.putInt("insType", _ins.getType());
                    bundle.putInt("action", 1);
                    new InsStudyDialog(_context, dialogListener).showDailog(bundle);
                }
            }
        }
    };

    /**
     * 初始化控件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ircontrol);

        _context = this;
        currSelDeviceID = getIntent().getIntExtra("currSelDeviceID", -1);
        // The "device" Parcelable is used for the title and for every request, so it must be
        // supplied by the caller.
        _device = (BaseDevice) getIntent().getExtras().getParcelable("device");

        // The reply is delivered through myHandler, which was created on the main thread, so it is
        // handled after onCreate returns and the action bar below already exists when the handler
        // calls changeActionBar.
        SendHttpRequest(0);

        actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
        actionBar.setIcon(R.drawable.action_bar_smartup);
        initActionBarItem();
        actionBar.setOnActionBarListener(onActionBarLis);
        actionBar.setTitle(new StringBuilder(getResources().getString(R.string.t_smartup)).
                append("  ").append(_device.getName()).toString());

    }

    /**
     * The three items are created once; changeActionBar only chooses which of them are shown.
     */
    private void initActionBarItem() {
        addTimeAbItem = actionBar.newActionBarItem(NormalActionBarItem.class).setDrawable(R.drawable.action_new).setContentDescription("add");
        intoControlAbItem = actionBar.newActionBarItem(NormalActionBarItem.class).setDrawable(R.drawable.into_control_mode).setContentDescription("control");
        intoStudyAbItem = actionBar.newActionBarItem(NormalActionBarItem.class).setDrawable(R.drawable.into_learning_mode).setContentDescription("learning");
        changeActionBar();
    }

    /**
     * Rebuilds the bar: the add item is always present, and exactly one mode item is shown under
     * the shared id action_bar_view. In mode 0 that item is intoControlAbItem, in mode 1
     * intoStudyAbItem, and both toggle the mode when clicked.
     */
    private void changeActionBar() {
        actionBar.clearItem();
        actionBar.addItem(addTimeAbItem, R.id.action_bar_add);
        if (studyMode == 0) {
            actionBar.addItem(intoControlAbItem, R.id.action_bar_view);
        } else {
            actionBar.addItem(intoStudyAbItem, R.id.action_bar_view);
        }
    }

    /**
     * 检查 智能设备可用
     *
     * @return 1 可用, -1 未指定设备, -2 设备离线
     */
    private int getSmartDeviceAvailable() {
        // When currSelInsID is -1 no check runs and 1 is returned. Otherwise a missing or empty
        // tId gives -1, and rfStatus <= 0 gives -2, each with a toast.
        int iResult = 1;
        if (currSelInsID != -1) {
            if (_device == null || _device.gettId() == null || _device.gettId().equals("")) {
                iResult = -1;
                showToast(getResources().getString(R.string.toast_smart_ir_not_specify_device));
            } else if (_device.getRfStatus() <= 0) {
                iResult = -2;
                showToast(getResources().getString(R.string.toast_smart_ir_device_offline));
            }
        }
        return iResult;
    }

    /**
     * Adding resets the selection to -1 first. It is refused once the list holds 10 or more
     * entries (for example 10 → toast). It then requires a type 0 (off) record and afterwards a
     * type 1 (on) record, each checked via isRecordOFFON, and only then opens InsEditDialog with
     * insType 2 and action 0.
     */
    public void addIns() {
        currSelInsID = -1;
        //检查指令个数上限
        if (GlobalModels.instructionList.getInstructionList() != null &&
                GlobalModels.instructionList.getInstructionList().size() >= 10) {
            showToast(getResources().getString(R.string.toast_smart_ir_greater_10));
        } else if (getSmartDeviceAvailable() == 1) {
            //检查 关Status =1
            if (!GlobalModels.instructionList.isRecordOFFON(0)) {
                showToast(getResources().getString(R.string.toast_smart_ir_must_off));
            } else if (!GlobalModels.instructionList.isRecordOFFON(1)) {
                showToast(getResources().getString(R.string.toast_smart_ir_must_on));
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("currSelInsID", currSelInsID);
                bundle.putInt("currSelDeviceID", currSelDeviceID);
                bundle.putInt("insType", 2);
                bundle.putInt("action", 0);
                new InsEditDialog(_context, dialogListener).showDailog(bundle);
            }
        }
    }

    /**
     * Opens DeviceAddActivity in edit mode (action 1) for the current device id.
     */
    public void editSmartDevice() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("currSelDeviceID", currSelDeviceID);
        bundle.putInt("action", 1);
        intent.setClass(_context, DeviceAddActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Creates a new adapter on each call, bound to the shared list, and then sets the ListView
     * height from its children so the whole list is measured at full height.
     */
    public void initView() {
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(add_OnClickListener);
        mylist = (ListView) findViewById(R.id.mylist);
        adapter = new IRControlListAdapter(_context);
        adapter.set_onClickListener(_onClickListener);
        adapter.notifyDataSetChanged();
        adapter.setData(GlobalModels.instructionList.getInstructionList());
        mylist.setAdapter(adapter);
        GlobalModels.setListViewHeightBasedOnChildren(mylist);
    }

    public Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {

            // When ResultCheck rejects the message, only the refresh indicator and the progress
            // dialog are stopped; the list is left as it was.
            if (!GlobalModels.ResultCheck(_context, msg)) {
                if (pull_refresh_scrollview != null) {
                    pull_refresh_scrollview.onRefreshComplete();
                }
                stopProgressDialog();
            } else {
                Bundle data = msg.getData();
                String val = data.getString("ReceiveMessage");
                switch (msg.what) {
                    // Reply to the list request (what 4 in SendHttpRequest).
                    case 4:
                        //接收JSON 存入 指令列表
                        GlobalModels.instructionList.transferFormJson(val);

                        // With fewer than two entries, any missing off (type 0) or on (type 1)
                        // placeholder is added. If nothing has been learned yet, the screen also
                        // switches to study mode and the action bar is rebuilt to match.
                        if (GlobalModels.instructionList.getInstructionList() == null ||
                                GlobalModels.instructionList.getInstructionList().size() < 2) {
                            if (GlobalModels.instructionList.findInstructionByType(0) == null)
                                addSysBtn(0);
                            if (GlobalModels.instructionList.findInstructionByType(1) == null)
                                addSysBtn(1);
                            if (!GlobalModels.instructionList.isLearnAtLeastA()) {
                                //没有已学习的指令
                                //自动进入学习模式
                                studyMode = 1;
                                changeActionBar();
                            }
                        }

                        initView();
                        break;
                    // Reply to a control request (what 53); a success toast appears only when
                    // "result" equals 1, and parse errors are only logged.
                    case 53:
                        try {
                            JSONObject _jsonResult = new JSONObject(val);
                            int rowCnt = GlobalModels.getFromJsonInt(_jsonResult, "result");
                            if (rowCnt == 1)
                                showToast(getResources().getString(R.string.toast_smart_ir_send_success));
                        } catch (Exception e) {
                            Log.i("INS_CONTROL", "transferFormJson() error", e);
                        }
                        break;
                    default:
                        break;
                }
                // Covers both cases: after a list reply the new adapter is refreshed, and after a
                // control reply the adapter from the earlier list load is refreshed.
                adapter.notifyDataSetChanged();
                stopProgressDialog();
                super.handleMessage(msg);
            }
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * type 0 loads the device's instruction list and type 1 sends currSelInsID once; gid from the
     * login info is always included, and replies arrive on myHandler with what 4 or 53.
     */
    public void SendHttpRequest(int type) {

        startProgressDialog();
        ReqParamMap reqParaMap = new ReqParamMap();
        reqParaMap.put("gid", MyApplication.loginInfo.getGid());
        if (type == 0) {
            reqParaMap.put("id", _device.getId() + "");

            String tid = _device.gettId();
            // Without a tId no request is made: the dialog is stopped, a toast is shown and the
            // list is built from the instructions already held.
            if (tid != null && !tid.equals("")) {
                GlobalModels.getHandler(_context)
                        .sendAndReceiveMessageAsynchronous(
                                reqParaMap,
                                getResources().getString(R.string.URL_IR_DEVICE_INS_LIST),
                                myHandler, 4);
            } else {
                stopProgressDialog();
                showToast(getResources().getString(R.string.toast_smart_ir_no_device));
                initView();
            }

        } else if (type == 1) {
            // Control payload: the device id, the instruction id, type "2" and runCount "1", so
            // the instruction is run once.
            reqParaMap.put("deviceId", _device.getId() + "");
            reqParaMap.put("id", currSelInsID + "");
            reqParaMap.put("type", "2");
            reqParaMap.put("runCount", "1");
            GlobalModels.getHandler(_context)
                    .sendAndReceiveMessageAsynchronous(
                            reqParaMap,
                            getResources().getString(R.string.URL_INS_CONTROL),
                            myHandler, 53);
        }
    }

    /**
     * Adds a placeholder with a negative id: on uses -1, type 1 and sortId 0; off uses -2, type 0
     * and sortId 1. Status 0 means a click in control mode sends nothing until the placeholder is
     * learned.
     */
    public void addSysBtn(int type) {
        Instruction sysIns = new Instruction();
        sysIns.setStatus(0);
        if (type == 1) {//add on
            sysIns.setInstructionId(-1);
            sysIns.setName("开");
            sysIns.setType(1);
            sysIns.setSortId(0);
        } else {// add off
            sysIns.setInstructionId(-2);
            sysIns.setName("关");
            sysIns.setType(0);
            sysIns.setSortId(1);
        }
        GlobalModels.instructionList.getInstructionList().add(sysIns);
    }

    /**
     * The adapter is null until the first list reply, so the first resume after onCreate does not
     * send a second request; later resumes refresh the list.
     */
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            SendHttpRequest(0);
        }
    }

    /**
     * Sets static flags so the room and device list screens reload when shown again.
     */
    protected void onStop() {
        RoomDeviceListActivity.is_refresh = true;
        RoomFragment.is_refresh = true;
        super.onStop();
    }

    /**
     * ActionBar 点击回调
     */
    ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
        @Override
        public void onActionBarItemClicked(int position) {
            // Position -1 is the bar's home action and closes the screen.
            if (position == -1) {
                IRControlActivity.this.finish();
            } else {
                ActionBarItem item = actionBar.getItem(position);
                switch (item.getItemId()) {
                    case R.id.action_bar_add:

                        addIns();

                        break;
                    case R.id.action_bar_view:
                        // Toggles between 0 and 1 and swaps the mode icon; the mode is read when a
                        // row is next clicked.
                        studyMode = studyMode == 0 ? 1 : 0;
                        changeActionBar();
                        break;
                    default:
                        break;
                }
            }

        }
    };
}
