/*
 * Shows the learned air-conditioner instructions for one device and model. From this list the user
 * opens the learning screen for an instruction, adds a new one, or deletes one. The device, brand
 * and model come from the launching Intent. The list itself lives in the shared
 * GlobalModels.acInstructionList: the fetch reply fills it and the adapter reads it.
 * SendHttpRequest sends requests asynchronously, tagged 6 for the list fetch and 32 for delete,
 * and myHandler routes each reply by that tag. The first two entries are the default power on/off
 * instructions, and they gate both learning and adding the others.
 */
package com.cymevel.gmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.ACDevices;
import com.cymevel.gmobile.model.ACInstruction;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.adapter.ACEditStudyInslListAdapter;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import org.json.JSONObject;

public class ACEditStudyInsListActivity extends BaseActivity {
    private ActionBar actionBar;
    private ActionBarItem addTimeAbItem;
    private ACEditStudyInslListAdapter adapter;
    /**
     * Device received as a Parcelable under "device"; its tId must be non-empty for any request to
     * go out, and its name becomes the action bar title.
     */
    ACDevices _device;
    private int currSelDeviceID = -1;
    private int currSelInsID = -1;

    private ListView mylist;
    PullToRefreshScrollView pull_refresh_scrollview;
    private TextView mBrandNameTxt;
    private TextView mModelNameTxt;

    /**
     * Id of the instruction last tapped or long-pressed; the delete request and the local removal
     * after a successful delete both read it, so it must be set before SendHttpRequest(1).
     */
    int currInsId = 0;
    int currInsModelId = 0;
    int brandID = 0;
    String brandName;
    int modelID = 0;
    String modelName;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_edit_study_ins_list);
        _context = this;

        // Missing extras fall back to -1 for the device id and 0 for brand and model ids; modelID
        // is sent as moduleId when fetching the list.
        currSelDeviceID = getIntent().getIntExtra("currSelDeviceID", -1);
        _device = (ACDevices) getIntent().getExtras().getParcelable("device");
        brandID = getIntent().getIntExtra("brandID", 0);
        brandName = getIntent().getStringExtra("brandName");
        modelID = getIntent().getIntExtra("modelID", 0);
        modelName = getIntent().getStringExtra("modelName");

        // The list fetch starts before the views are found; its reply is handled by myHandler,
        // which uses the views and adapter set up by initView below.
        SendHttpRequest(0);

        actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
        actionBar.setIcon(R.drawable.action_bar_smartup);
        initActionBarItem();
        actionBar.setOnActionBarListener(onActionBarLis);
        actionBar.setTitle(_device.getName());
        mBrandNameTxt = (TextView) findViewById(R.id.brand_name_txt);
        mBrandNameTxt.setText(brandName);

        mModelNameTxt = (TextView) findViewById(R.id.model_name_txt);
        mModelNameTxt.setText(modelName);

        initView();
    }

    private void initActionBarItem() {
        // The id R.id.action_bar_add given here is the one onActionBarLis switches on to start
        // adding an instruction.
        addTimeAbItem = actionBar.newActionBarItem(NormalActionBarItem.class)
                .setDrawable(R.drawable.action_new).setContentDescription("add");
        actionBar.addItem(addTimeAbItem, R.id.action_bar_add);
    }

    // 初始化页面
    public void initView() {
        // Pulling down re-runs the list fetch; refreshViews, called from the reply, ends the pull
        // animation.
        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        SendHttpRequest(0);
                    }
                });

        mylist = (ListView) findViewById(R.id.mylist);

        adapter = new ACEditStudyInslListAdapter(_context);
        mylist.setOnItemClickListener(mylist_OnItemClickListener);
        mylist.setOnItemLongClickListener(mylist_OnItemLongClickListener);
        // Binds whatever the shared list holds at this moment; the fetch reply replaces it and
        // redraws through refreshViews.
        adapter.setData(GlobalModels.acInstructionList.getAcInstructionList());
        mylist.setAdapter(adapter); // 给ListView设置adapter

        refreshViews();
    }

    /**
     * Re-binds the adapter to the shared list, tells the ListView to redraw, stops the pull
     * animation and recomputes the ListView height from its rows.
     */
    private void refreshViews() {
        adapter.setData(GlobalModels.acInstructionList.getAcInstructionList());
        adapter.notifyDataSetChanged();
        pull_refresh_scrollview.onRefreshComplete();
        GlobalModels.setListViewHeightBasedOnChildren(mylist);
    }

    // 发送http请求
    public void SendHttpRequest(int type) {
        startProgressDialog();
        ReqParamMap reqParaMap = new ReqParamMap();
        reqParaMap.put("gid", MyApplication.loginInfo.getGid());
        String tid = _device.gettId();
        reqParaMap.put("tId", tid + "");
        // With a null or empty tId nothing is sent: the progress dialog is closed and a no-device
        // toast is shown.
        if ((tid != null) && !tid.equals("")) {
            if (type == 0) { // get view
                reqParaMap.put("moduleId", modelID + "");
                GlobalModels
                        .getHandler(_context)
                        .sendAndReceiveMessageAsynchronous(
                                reqParaMap,
                                getResources().getString(
                                        R.string.URL_GET_AC_INS_LIST_VIEW),
                                myHandler, 6);
            } else if (type == 1) { // delete
                reqParaMap.put("id", currInsId + "");
                reqParaMap.put("deviceId", currSelDeviceID + "");
                GlobalModels.getHandler(_context)
                        .sendAndReceiveMessageAsynchronous(
                                reqParaMap,
                                getResources().getString(
                                        R.string.URL_AC_INS_DEL), myHandler, 32);
            }
        } else {
            stopProgressDialog();
            showToast(getResources().getString(
                    R.string.toast_smart_ir_no_device));
        }
    }

    // 点击指令时进入学习页面，需先学习前两个默认开关机指令
    AdapterView.OnItemClickListener mylist_OnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Positions 0 and 1 are the default on/off instructions; any later entry opens only
            // once isSysOnOffStudy reports them learned, e.g. position 3 with the flag false only
            // shows a toast.
            if ((position >= 2) && !GlobalModels.acInstructionList.isSysOnOffStudy()) {
                ACEditStudyInsListActivity.this.showToast("请先学习默认的开关机指令");
            } else {
                Intent studyIntent = new Intent(ACEditStudyInsListActivity.this,
                        InsStudyDialogActivity.class);
                ACInstruction _ins = GlobalModels.acInstructionList.getAcInstructionList()
                        .get(position);
                currInsId = _ins.getId();
                currInsModelId = _ins.getAirConditionModuleId();
                // The action extra is 1 for a tapped entry and 0 from the add button.
                studyIntent.putExtra("position", position);
                studyIntent.putExtra("currSelDeviceID", currSelDeviceID);
                studyIntent.putExtra("currSelInsID", currInsId);
                Bundle bundle = new Bundle();
                bundle.putParcelable("device", _device);
                studyIntent.putExtra("currInsModelId", currInsModelId);
                studyIntent.putExtra("action", 1);
                // 把Bundle塞入Intent里面
                studyIntent.putExtras(bundle);
                // 传入参数课开始进行自学习
                startActivityForResult(studyIntent, 1);
            }
        }
    };

    // 长按指令时，删除指令。前两个默认开关机指令不可删除
    AdapterView.OnItemLongClickListener mylist_OnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v,
                int position, long id) {
            // Positions 0 and 1 cannot be deleted; any other position asks for confirmation first.
            if (position < 2) {
                showToast("系统默认开关机指令不能删除");
            } else {
                ACInstruction _ins = GlobalModels.acInstructionList.getAcInstructionList()
                        .get(position);
                currInsId = _ins.getId();
                currInsModelId = _ins.getModelId();

                // 自定义对话框，执行删除操作
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        _context);
                builder.setTitle(getResources()
                        .getString(R.string.app_name));
                builder.setMessage(getResources().getString(
                        R.string.toast_global_delete_msg));
                builder.setPositiveButton(
                        getResources().getString(R.string.g_yes),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                // The delete request is sent only on confirmation; the cancel
                                // button just closes the dialog.
                                SendHttpRequest(1);
                            }
                        });
                builder.setNegativeButton(
                        getResources().getString(R.string.g_cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {

                            }
                        });
                AlertDialog dialog = builder.create();
                // 显示自定义对话框
                dialog.show();
            }

            // Returning true consumes the long press, so the item click listener does not also
            // open the learning screen.
            return true;
        }
    };

    /**
     * refreshUI() refetches the list; the Bundle variant does nothing.
     */
    DialogListener dialogListener = new DialogListener() {
        @Override
        public void refreshUI(Bundle bundle) {

        }

        @Override
        public void refreshUI() {
            SendHttpRequest(0);
        }
    };

    // 接收消息处理
    public Handler myHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            // If the reply fails ResultCheck, the pull animation and progress dialog are stopped
            // and the list is left as it was.
            if (!GlobalModels.ResultCheck(_context, msg)) {
                pull_refresh_scrollview.onRefreshComplete();
                stopProgressDialog();
                return;
            }
            String result = msg.getData().getString("ReceiveMessage");
            // Stays -1 when the reply is not JSON or has no result field, so neither case below
            // changes anything.
            int _result = -1;
            try {
                JSONObject jo = new JSONObject(result);
                _result = GlobalModels.getFromJsonInt(jo, "result");
            } catch (Exception e) {
                Log.i("ACInsStudyDialog", "transferFormJson() error", e);
            }
            switch (msg.what) {
            case 6:
                if (_result == 1) {
                    // Parses the reply into the shared list and then redraws from it.
                    GlobalModels.acInstructionList.transferFormJson(result);
                    refreshViews();
                }
                break;
            case 32:
                if (_result == 1) {
                    // The deleted entry is removed locally by currInsId instead of refetching;
                    // initView then re-creates the adapter, re-attaches the listeners and redraws.
                    GlobalModels.acInstructionList.remove(currInsId);
                    initView();
                }
                break;
            default:
                break;
            }

            // The progress dialog is closed for every tag, including unknown ones.
            stopProgressDialog();
            super.handleMessage(msg);
        }
    };

    ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
        public void onActionBarItemClicked(int position) {
            // Position -1 leaves the screen.
            if (position == -1) {
                Intent intent = new Intent();
                intent.putExtra("result", "1");
                setResult(Activity.RESULT_FIRST_USER, intent);
                ACEditStudyInsListActivity.this.finish();
            } else {
                final ActionBarItem item = actionBar.getItem(position);

                switch (item.getItemId()) {
                case R.id.action_bar_add:
                    // Adding is allowed only after the default on/off instructions are learned.
                    if (GlobalModels.acInstructionList.isSysOnOffStudy()) {
                        Intent studyIntent = new Intent(
                                ACEditStudyInsListActivity.this,
                                InsStudyDialogActivity.class);
                        ACInstruction _ins = GlobalModels.acInstructionList
                                .getAcInstructionList().get(position);
                        currInsId = _ins.getId();
                        currInsModelId = _ins.getAirConditionModuleId();
                        // 传入参数课开始进行自学习
                        studyIntent.putExtra("position",
                                GlobalModels.acInstructionList.getAcInstructionList().size());
                        studyIntent.putExtra("currSelDeviceID", currSelDeviceID);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("device", _device);
                        studyIntent.putExtra("currSelInsID", currInsId);
                        studyIntent.putExtra("currInsModelId", currInsModelId);
                        studyIntent.putExtra("action", 0);
                        // 把Bundle塞入Intent里面
                        studyIntent.putExtras(bundle);
                        startActivityForResult(studyIntent, 1);
                    } else {
                        showToast("请先学习默认的开关机指令");
                    }
                    break;
                default:
                    break;
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (adapter.isStudied())
            this.setResult(-1);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            SendHttpRequest(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("result", "1");
        setResult(Activity.RESULT_FIRST_USER, intent);
        super.finish();
    }

}
