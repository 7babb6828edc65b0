/*
 * Shows the instruction list of one RF device and runs it. The list is fetched from the server
 * into the shared GlobalModels.instructionList and shown through RFControlListAdapter. Tapping a
 * row either sends that instruction or opens a study dialog, depending on studyMode. Requests go
 * out through SendHttpRequest, and each reply comes back to myHandler keyed by message code: 307
 * for the list and 310 for a send. currSelDeviceID comes from the launching intent, and
 * currSelInsID is set by a row tap or by addIns just before the request or dialog that reads it.
 * The dialogs report back through dialogListener, which reloads the list.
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
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Instruction;
import com.cymevel.gmobile.model.RfDeviceBean;
import com.cymevel.gmobile.view.adapter.RFControlListAdapter;
import com.cymevel.gmobile.view.dialog.InsEditDialog;
import com.cymevel.gmobile.view.dialog.RFStudyDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import org.json.JSONObject;

public class RFControlActivity extends BaseActivity
{

	PullToRefreshScrollView pull_refresh_scrollview;
	

	String tid;
	Button btn_add;
	private ListView mylist;
	private RFControlListAdapter adapter;
	/**
	 * Device whose instructions are shown, taken from the intent extra and -1 if absent; it is
	 * sent as id when listing and as deviceId when sending.
	 */
	private int currSelDeviceID = -1;
	/**
	 * Instruction picked by the last row tap, or -1 once addIns starts a new one;
	 * SendHttpRequest(1) and the dialog bundles read it.
	 */
	private int currSelInsID = -1;
	RfDeviceBean _device;
	private ActionBar actionBar;
	private ActionBarItem addTimeAbItem,intoControlAbItem,intoStudyAbItem;
	
	/**
	 * 0 is control mode, where a row tap sends the instruction; any other value is study mode,
	 * where the tap opens RFStudyDialog. The action bar toggles it, and a fetched list with
	 * nothing learned forces it to 1.
	 */
	private int studyMode = 0;

	DialogListener dialogListener = new DialogListener() {

		@Override
		public void refreshUI() {
			// The edit and study dialogs call this when they finish, so the list is fetched again
			// and redrawn.
			SendHttpRequest(0);
		}

		@Override
		public void refreshUI(Bundle bundle) {
		}
	};

	// 刷新
	View.OnClickListener refresh_OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SendHttpRequest(0);
		}
	};

	// 添加指令
	View.OnClickListener add_OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			addIns();
		}
	};

	View.OnClickListener _onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Button _btn = (Button) v.findViewById(R.id.btn_custom);
			// The row button's tag carries the instruction ID as text. It must parse as an int and
			// be found in the global list, because _ins is dereferenced right after.
			currSelInsID = Integer.parseInt(_btn.getTag().toString());
			Instruction _ins = GlobalModels.instructionList.findInstruction(currSelInsID);
			if(studyMode==0){
				// Only status-1 instructions are sent. The on/off rows added by addSysBtn have
				// status 0, so tapping them in control mode sends nothing.
				if (_ins.getStatus() == 1) {
					SendHttpRequest(1);
				}
			}else{
				Bundle bundle =new  Bundle();
				bundle.putInt("currSelInsID", currSelInsID);
				bundle.putInt("currSelDeviceID", currSelDeviceID);
				bundle.putInt("insType", _ins.getType());
				// action 1 marks study of an existing instruction; addIns instead passes action 0
				// with currSelInsID -1.
				bundle.putInt("action", 1);
				new RFStudyDialog(_context,dialogListener).showDailog(bundle);
			}
		}
	};
	
	

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rfcontrol);
		_context = this;
		currSelDeviceID = getIntent().getIntExtra("currSelDeviceID", -1);
		_device=(RfDeviceBean) getIntent().getExtras().getParcelable("device");
		// Nothing here builds the list view; initView does that when the 307 reply arrives.
		SendHttpRequest(0);
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		initActionBarItem();
		actionBar.setOnActionBarListener(onActionBarLis);
		actionBar.setTitle("窗帘 " +  _device.getName());
	}
	private void initActionBarItem() {
		addTimeAbItem = actionBar.newActionBarItem(
				NormalActionBarItem.class).setDrawable(R.drawable.action_new)
				.setContentDescription("add");
		intoControlAbItem = actionBar.newActionBarItem(
				NormalActionBarItem.class).setDrawable(R.drawable.into_control_mode)
				.setContentDescription("control");
		intoStudyAbItem = actionBar.newActionBarItem(
				NormalActionBarItem.class).setDrawable(R.drawable.into_learning_mode)
				.setContentDescription("learning");
		changeActionBar();
	}
	/**
	 * The bar is cleared and rebuilt so the mode item is swapped rather than added twice. The add
	 * item appears only for device type 13, and the second slot shows the control-mode drawable
	 * while studyMode is 0 and the learning drawable otherwise.
	 */
	private void changeActionBar(){
		actionBar.clearItem();
		if (_device.getType() == 13) {
			actionBar.addItem(addTimeAbItem, R.id.action_bar_add);
		}
		if(studyMode==0){
			actionBar.addItem(intoControlAbItem, R.id.action_bar_view);
		}else{
			actionBar.addItem(intoStudyAbItem, R.id.action_bar_view);
		}
	}

	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {

		@Override
		public void onActionBarItemClicked(int position) {
			// -1 is the bar's home position, which closes this screen.
			if (position == -1) {
				finish();
			} else {
				ActionBarItem item = actionBar.getItem(position);
				switch (item.getItemId()) {
				case R.id.action_bar_add:
					addIns();
					break;
				case R.id.action_bar_view:
					// Flips between 0 and 1 and rebuilds the bar so its icon follows the mode; the
					// list is not reloaded.
					studyMode=studyMode==0?1:0;
					changeActionBar();
				default:
					break;
				}
			}
		}
	};
	
	public void addIns() {
		// Reset so the edit dialog receives -1, meaning a new instruction rather than an edit.
		currSelInsID=-1;
		// A device holds at most 10 instructions: with 10 or more already in the shared list, only
		// a toast is shown. The count includes any on/off rows added by addSysBtn.
		if (GlobalModels.instructionList.getInstructionList() != null
				&& GlobalModels.instructionList.getInstructionList().size() >= 10) {
			showToast(getResources()
					.getString(R.string.toast_smart_ir_greater_10));
		} else {
			Bundle bundle =new  Bundle();
			bundle.putInt("currSelInsID", currSelInsID);
			bundle.putInt("currSelDeviceID", currSelDeviceID);
			bundle.putInt("insType", 2);
			bundle.putInt("action", 0);
			bundle.putInt("saveUrl", R.string.URL_RF_INS_SAVE);
			new InsEditDialog(_context,dialogListener).showDailog(bundle);
		}
	}

	// 跳转到设备编辑页面 进行 智能家电 修改操作
	public void editSmartDevice() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("currSelDeviceID", currSelDeviceID);
		bundle.putInt("action", 1);
		intent.setClass(_context, DeviceAddActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void initView() {
		btn_add = (Button) findViewById(R.id.btn_add);
		// Type 12 devices get no add button; for other types it runs the same addIns as the action
		// bar add item.
		if (_device.getType() == 12) {
			btn_add.setVisibility(View.INVISIBLE);
		} else {
			btn_add.setOnClickListener(add_OnClickListener);
		}

		mylist = (ListView) findViewById(R.id.mylist);
		adapter = new RFControlListAdapter(_context);
        adapter.set_onClickListener(_onClickListener);
		adapter.notifyDataSetChanged();
		// initView runs again on every 307 reply, so a new adapter is built each time the list is
		// fetched.
		adapter.setData(GlobalModels.instructionList.getInstructionList());
		mylist.setAdapter(adapter);
		GlobalModels.setListViewHeightBasedOnChildren(mylist);
	}

	/**
	 * 方法名: SendHttpRequest 
	 * 描述: 发送http请求
	 * @param type
	 */
	public void SendHttpRequest(int type) {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		// type 0 fetches the device's instruction list, with reply code 307. type 1 sends the
		// instruction in currSelInsID to the device, with reply code 310. The progress dialog
		// started above is stopped in myHandler.
		if (type == 0) {
			reqParaMap.put("id", currSelDeviceID+"");
			// 异步发送并接收短消息
			GlobalModels.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources().getString(
									R.string.URL_RF_INSTRUCTION_INS_LIST),
							myHandler, 307);
		}else if (type == 1) {
			reqParaMap.put("deviceId", currSelDeviceID+"");
			reqParaMap.put("id", currSelInsID+"");
			reqParaMap.put("type", "2");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
					reqParaMap,
					getResources().getString(R.string.URL_RF_INS_CONTROL),
					myHandler, 310);
		}	
	}
	
	/**
	 * Appends a built-in row to the shared list. type 1 gives ID -1, instruction type 1 and sort
	 * 0; any other value gives ID -2, instruction type 0 and sort 1. Status 0 keeps both from
	 * being sent in control mode.
	 */
	public void addSysBtn(int type){
		Instruction sysIns = new Instruction();
		sysIns.setStatus(0);
		if(type==1){
			//开
			sysIns.setInstructionId(-1);
			sysIns.setName("开");
			sysIns.setType(1);
			sysIns.setSortId(0);
		}else{
			sysIns.setInstructionId(-2);
			sysIns.setName("关");
			sysIns.setType(0);
			sysIns.setSortId(1);
		}
		GlobalModels.instructionList.getInstructionList().add(sysIns);
	}

	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// ResultCheck decides whether the reply is usable. When it fails, only the refresh
			// indicator and the progress dialog are stopped, and the list stays as it was.
			if (GlobalModels.ResultCheck(_context, msg)) {
				String data = "";
				Bundle bundle = msg.getData();
				data = bundle.getString("ReceiveMessage");
				switch (msg.what) {
				case 307: 
					GlobalModels.instructionList.transferFormJson(data);
					// With fewer than two instructions, the missing built-in rows are added. For
					// example, a device whose single instruction has type 1 gets only
					// addSysBtn(0). On an empty list, ID -2 is appended before ID -1.
					if (GlobalModels.instructionList.getInstructionList() == null
							|| GlobalModels.instructionList
									.getInstructionList().size() < 2) {
						if (GlobalModels.instructionList.findInstructionByType(0) == null) {
							addSysBtn(0);
						}
						if (GlobalModels.instructionList.findInstructionByType(1) == null) {
							addSysBtn(1);
						}
					}
					// If nothing in the list has been learned, the screen switches itself into
					// study mode, so taps open the study dialog.
					if(!GlobalModels.instructionList.isLearnAtLeastA()){
						studyMode=1;
						changeActionBar();
					}
					// initView creates the adapter here, ahead of the shared notifyDataSetChanged
					// below, which would otherwise have no adapter on the first reply.
					initView();
					break;
				case 310: 
					try {
						JSONObject json = new JSONObject(data);
						int result =GlobalModels.getFromJsonInt(json, "result");
						// Only result 1 gives feedback; other results and unparsable replies just
						// close the progress dialog.
						if(result ==1 ){
							showToast(getResources().getString(R.string.toast_smart_ir_send_success));
						}
					}catch (Exception e) {
						Log.i("INS_CONTROL", "transferFormJson() error", e);
					}
					break;
				default:
					break;
				}
				adapter.notifyDataSetChanged();
				stopProgressDialog();
				super.handleMessage(msg);
			} else {
				if (pull_refresh_scrollview != null) {
					pull_refresh_scrollview.onRefreshComplete();
				}
				stopProgressDialog();
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// adapter is set only after the first list reply, so the resume right after onCreate does
		// not fetch a second time; later resumes reload the list.
		if(adapter!=null){
			SendHttpRequest(0);
		}
		
	}
	@Override
	protected void onStop() {
		// Marks the room device list and room fragment for refresh, since instructions may have
		// been added or learned here.
		RoomDeviceListActivity.is_refresh = true;
		RoomFragment.is_refresh=true;
		super.onStop();
	}
}
