/*
 * Edits which main switch a sub switch, found by the "tid" intent extra, is bound to. onCreate
 * first looks up the model, then requests the server view (code 102). That reply replaces
 * _subSwitch with a new object built from the JSON, including the candidate main terminal ids, and
 * then initView fills the labels. The main-id row opens a picker set to the current main id, and
 * the choice updates mainTId only in memory. The save item posts the main and sub relation (code
 * 103), and its reply shows a bind, unbind or failure toast.
 */
package com.cymevel.gmobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.SubSwitch;
import com.cymevel.gmobile.view.dialog.EditDialog;
import com.cymevel.gmobile.view.dialog.PickerDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubSwitchEditActivity extends BaseActivity {

	private SubSwitch _subSwitch;

	private LinearLayout l_alias, l_maintid;

	private TextView txt_smartdevice_type, txt_tid, txt_name, txt_maintid,
			txt_title_type;

	private EditText txt_alias;

	private String tid;
	
	private ActionBar actionBar;
	private ActionBarItem swatchAbItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_switch_edit);
		_context = this;
		tid = getIntent().getStringExtra("tid");
		// This model object supplies the title only until reply 102 replaces it.
		_subSwitch = GlobalModels.gatewayInfo.findSudbSwitchByTid(tid);
		
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_settings);
		initActionBarItem();
		actionBar.setTitle("主从开关   " + _subSwitch.getAliasName());
		actionBar.setOnActionBarListener(onActionBarLis);
		// initView is not called here, so the labels stay empty until the 102 reply arrives and
		// the handler fills them.
		SendHttpRequest(0);
	}

	private void initActionBarItem() {
		swatchAbItem = actionBar.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_save)
				.setContentDescription("save");
		actionBar.addItem(swatchAbItem, R.id.action_bar_save);
	}

	public void initView() {
		txt_smartdevice_type = (TextView) findViewById(R.id.txt_smartdevice_type);
		txt_tid = (TextView) findViewById(R.id.txt_tid);
		txt_maintid = (TextView) findViewById(R.id.txt_maintid);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_title_type = (TextView) findViewById(R.id.txt_title_type);
		l_maintid = (LinearLayout) findViewById(R.id.l_maintid);
		l_alias = (LinearLayout) findViewById(R.id.l_alias);
		l_maintid.setOnClickListener(row_ClickListener);
		if (_subSwitch != null) {
			txt_smartdevice_type.setText("主从开关");
			txt_name.setText(_subSwitch.getAliasName() + "");
			txt_tid.setText(_subSwitch.getTId());
			// A null or empty main id shows placeholder text instead.
			if (_subSwitch.getMainTId() != null
					&& !_subSwitch.getMainTId().equalsIgnoreCase("")) {
				txt_maintid.setText(_subSwitch.getMainTId());
			} else {
				txt_maintid.setText("未绑定");
			}

		}

	}

	View.OnClickListener row_ClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.l_alias: {
				EditDialog dialog = new EditDialog(_context, dialogListener);
				dialog.showDailog(R.id.l_alias, "修改终端名称", null,
						_subSwitch.getAliasName(), 50);
				break;
			}
			case R.id.l_maintid: {
				String[] displayValues = _subSwitch.toArrayString();
				int currSel = 0;

				if (_subSwitch.getTerminalSwitchList() != null) {
					
					// Finds the current main id by a case-insensitive match. currSel stays 0 when
					// the list is null or has no match. For example, list ["A","B"] with main id
					// "b" gives currSel 1.
					for (int i = 0; i < _subSwitch.getTerminalSwitchList()
							.size(); i++) {
						if (_subSwitch.getTerminalSwitchList().get(i)
								.equalsIgnoreCase(_subSwitch.getMainTId())) {
							currSel = i;
							break;
						}
					}
				}

				PickerDialog dialog = new PickerDialog(_context, dialogListener);
				// The row id comes back as "dailogId", so refreshUI can route the selected index
				// to mainTId.
				dialog.showDailog(R.id.l_maintid, "主开关", 0,
						displayValues.length - 1, displayValues, currSel);
				break;
			}

			}
		}

	};

	String picker_province = "";
	String picker_city = "";

	// 弹窗返回后的回调监听
	DialogListener dialogListener = new DialogListener() {

		@Override
		public void refreshUI() {

		}

		@Override
		public void refreshUI(Bundle bundle) { 
			int _dailogId = bundle.getInt("dailogId");
			switch (_dailogId) {
			case R.id.l_alias:
				String _val = bundle.getString("value");
				_subSwitch.setAliasName(_val);
				break;
			case R.id.l_maintid:
				int _index = bundle.getInt("value");
				// An index at or past the end of the terminal list clears the main id. For
				// example, with 2 terminals, index 2 sets "". Saving then sends an empty main id,
				// and a result of 1 is reported as unbinding.
				if (_index >= _subSwitch.getTerminalSwitchList().size()) {
					_subSwitch.setMainTId("");
				} else {
					_subSwitch.setMainTId(""
							+ _subSwitch.getTerminalSwitchList().get(_index));
				}

				break;
			}

			initView();
		}
	};

	// 保存
	public void SendHttpRequest(int type) {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		// Type 0 fetches the current state, and type 1 saves the relation.
		if (type == 0) {
			reqParaMap.put("tId", tid);
			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources()
									.getString(
											R.string.URL_SETTING_SUB_SWITCH_GET_VIEW),
							myHandler, 102);

		} else if (type == 1) {
			// The value comes from the in-memory object set by the picker, so unsaved picker
			// choices are what get posted.
			reqParaMap.put("mainTId", _subSwitch.getMainTId() + "");
			reqParaMap.put("subTId", tid);
			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources().getString(
									R.string.URL_SETTING_SUB_SWITCH_RELATION),
							myHandler, 103);
		}

	}

	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
				return;
			} else {

				int result = -1;
				String data = msg.getData().getString("ReceiveMessage");

				switch (msg.what) {
				case 102:
					try {
						JSONObject tmpOBJ = new JSONObject(data);
						JSONObject jsonObject = tmpOBJ
								.getJSONObject("subSwitch");
						// A fresh object replaces the current one, so earlier in-memory edits are
						// dropped and later edits go to this object, not the one from gatewayInfo.
						_subSwitch = new SubSwitch();
						_subSwitch.setGid(GlobalModels.getFromJsonString(
								jsonObject, "gid"));
						_subSwitch.setTId(GlobalModels.getFromJsonString(
								jsonObject, "TId"));
						_subSwitch.setMid(GlobalModels.getFromJsonString(
								jsonObject, "Mid"));
						_subSwitch.setAliasName(GlobalModels.getFromJsonString(
								jsonObject, "aliasName"));
						_subSwitch.setUpdateTime(GlobalModels
								.getFromJsonString(jsonObject, "updateTime"));
						_subSwitch.setRfStatus(GlobalModels.getFromJsonInt(
								jsonObject, "rfStatus"));
						_subSwitch.setRegTime(GlobalModels.getFromJsonString(
								jsonObject, "regTime"));
						_subSwitch.setMainTId(GlobalModels.getFromJsonString(
								jsonObject, "mainTId"));

						// The candidates come from the top-level "terminalSwitchList", not from
						// inside "subSwitch", and each entry contributes its "TId". A missing
						// array gives an empty list, not null.
						ArrayList<String> _tList = new ArrayList<String>();
						JSONArray _tJSONArray = GlobalModels.getFromJsonArray(
								tmpOBJ, "terminalSwitchList");
						if (_tJSONArray != null) {
							for (int j = 0; j < _tJSONArray.length(); j++) {
								String _t = GlobalModels.getFromJsonString(
										_tJSONArray.getJSONObject(j), "TId");
								_tList.add(_t);
							}
						}
						_subSwitch.setTerminalSwitchList(_tList);

					} catch (JSONException e) {
						Log.i("AccountChangePassActivity",
								"transferFormJson() error", e);
					}
					break;

				case 103:
					// 获取返回数据
					try {
						JSONObject obj = new JSONObject(data);
						result = GlobalModels.getFromJsonInt(obj, "result");
					} catch (JSONException e) {
						Log.i("AccountChangePassActivity",
								"transferFormJson() error", e);
					}

					// result stays -1 if parsing fails, which gives the failure toast. Result 1
					// with a non-empty main id means bound, and result 1 with an empty one means
					// unbound.
					if (result == 1 && !"".equals(_subSwitch.getMainTId())) {
						showToast("绑定成功");
					} else if (result == 1) {
						showToast("解绑成功");
					} else {
						showToast("操作失败");
					}
					break;
				}
				// Runs after every reply that passes the check, so the labels show the newest
				// object.
				initView();
				/* 关闭进度条 */
				stopProgressDialog();

				super.handleMessage(msg);
			}
		}

	};
	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
	      @Override
	      public void onActionBarItemClicked(int position) {
	    	  
	        // -1: home button
	        if (position == -1) {
	        	// The home button closes the screen without saving.
	        	finish();
	        } else {
	        	ActionBarItem item = actionBar.getItem(position);
	            switch (item.getItemId()) {
	            case R.id.action_bar_save: 
	            	SendHttpRequest(1);
	            	break;
	            default:
	            }
	        }
	      }
	    }; 
}
