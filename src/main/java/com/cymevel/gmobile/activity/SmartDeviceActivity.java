/*
 * Shows the settings of one smart device, found in the gateway model by the "tid" intent extra,
 * and sends changes to the server. The alias row opens an edit dialog, and its callback stores the
 * new name in the model and reruns initView. The save item in the action bar sends request type 0
 * with the name and power-save mode. Flipping the data-collect toggle sends request type 1 at
 * once. Replies reach myHandler: code 101 writes the power-save state back to the model and closes
 * the screen, and every reply that passes the result check flags the room lists for refresh.
 */
package com.cymevel.gmobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.activity.fragment.RoomFragment;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.SmartDevice;
import com.cymevel.gmobile.view.dialog.EditDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartDeviceActivity extends BaseActivity {

	private ToggleButton toggle_controlState;
	private ToggleButton toggle_enable_data_collect;

	private SmartDevice _smartDevice;

	private LinearLayout l_alias, l_control, l_control_s;

	private TextView txt_smartdevice_type, txt_tid, txt_name, txt_title_type;

	private EditText txt_alias;

	private String tid;

	private ActionBar actionBar;
	ActionBarItem item;
	private ActionBarItem saveAbItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartdevice);
		_context = this;
		// The same tid is used for the model lookup and as the "tId" request parameter. If the
		// lookup finds nothing, initView leaves the fields unfilled and SendHttpRequest returns
		// without doing anything.
		tid = getIntent().getStringExtra("tid");
		_smartDevice = GlobalModels.gatewayInfo.finSmartDeviceByTid(tid);
		
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_settings);
		initActionBarItem();
		actionBar.setTitle(getResources().getString(R.string.t_settings));
		// The listener routes the save item to SendHttpRequest(0) and the home button to
		// onBackPressed.
		actionBar.setOnActionBarListener(onActionBarLis);
		
		initView();
	}

	private void initActionBarItem() {
		saveAbItem = actionBar
				.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_save)
				.setContentDescription("save");
		actionBar.addItem(saveAbItem, R.id.action_bar_save);
	}
	

	public void initView() {
		txt_smartdevice_type = (TextView) findViewById(R.id.txt_smartdevice_type);
		txt_tid = (TextView) findViewById(R.id.txt_tid);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_title_type = (TextView) findViewById(R.id.txt_title_type);
		toggle_controlState = (ToggleButton) findViewById(R.id.toggle_controlState);
		toggle_enable_data_collect = (ToggleButton) findViewById(R.id.toggle_enable_data_collect);
		
		l_control = (LinearLayout) findViewById(R.id.l_control);
		l_control_s = (LinearLayout) findViewById(R.id.l_control_s);

		l_alias = (LinearLayout) findViewById(R.id.l_alias);
		// The row is clickable only when a device was found, because the dialog reads the device's
		// current alias.
		if (_smartDevice != null) l_alias.setOnClickListener(row_ClickListener);

		if (_smartDevice != null) {
			int t_type = _smartDevice.getTerminalType();
			// Types without their own title keep this default title.
			String title_type = "省电模式";

			l_control.setVisibility(View.VISIBLE);

			// Only type 1 shows the l_control_s row. Types 0 and 2 to 6 hide it. Any other type
			// leaves that row's visibility as it already was.
			switch (t_type) {
			case 0:
				title_type = "锁定按键";
				l_control.setVisibility(View.VISIBLE);
				showControl(false);
				break;
			case 1:
				title_type = "省电模式";
				showControl(true);
				break;
			case 2:
				showControl(false);
				break;
			case 3:
				showControl(false);
				break;
			case 4:
			case 5:
			case 6:
				showControl(false);
				break;
			}
			
			actionBar.setTitle(getResources().getString(R.string.t_settings) + "  " +_smartDevice.getTerminalTypeString());
			
			txt_smartdevice_type.setText(_smartDevice.getTerminalTypeString());
			txt_name.setText(_smartDevice.getAliasName() + "");
			txt_tid.setText(_smartDevice.getTid());
			txt_title_type.setText(title_type);
			
			// A power-save value of 1 checks the toggle, and any other value leaves it unchecked.
			// For data collection, 0 unchecks the toggle and any other value checks it.
			toggle_controlState.setChecked(_smartDevice.getPowerSaveMode() == 1 ? true : false);
			toggle_enable_data_collect.setChecked(_smartDevice.getEnableDataCollect() == 0 ? false : true);
			// The listener is attached after setChecked, so showing the saved state does not send
			// a request. When initView runs again, setChecked notifies the listener only if the
			// state actually changes.
			toggle_enable_data_collect.setOnCheckedChangeListener(data_collect_OnCheckedChangeListener);
			
			if(_smartDevice.getRfStatus() == -1){
				toggle_controlState.setEnabled(false);
			}
		}

	}
	
	CompoundButton.OnCheckedChangeListener data_collect_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    	// Checked is stored as 2 and unchecked as 0. Because initView treats any nonzero value
	    	// as on, 2 shows as checked. The model value is then sent as "status".
	    	_smartDevice.setEnableDataCollect(isChecked?2:0);
	    	SendHttpRequest(1);
	    }
	};

	public void showControl(boolean isShow) {
		// INVISIBLE hides the row but keeps its space in the layout, unlike GONE.
		int i = isShow ? View.VISIBLE : View.INVISIBLE;
		l_control_s.setVisibility(i);
	}
	
	View.OnClickListener row_ClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.l_alias: {
				EditDialog dialog = new EditDialog(_context, dialogListener);
				// The row id is passed in and comes back as "dailogId" in the result bundle, so
				// refreshUI knows which field was edited.
				dialog.showDailog(R.id.l_alias, "修改终端名称", null,_smartDevice.getAliasName(), 50);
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
			// Ids other than the alias row only cause a redraw.
			int _dailogId = bundle.getInt("dailogId");
			switch (_dailogId) {
			case R.id.l_alias:
				String _val = bundle.getString("value");
				// The alias changes only in memory here; it reaches the server when the save item
				// is pressed.
				_smartDevice.setAliasName(_val);
				break;
			}

			initView();
		}
	};

	// 保存
	public void SendHttpRequest(int type) {
		// When no device was found, no progress dialog is started and no request is made.
		if (_smartDevice == null) return;
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("tId", tid);
		if (type == 0) {
			String aliasName = _smartDevice.getAliasName();
			// An empty alias shows a toast and closes the progress dialog without sending
			// anything.
			if (aliasName.equals("")) {
				showToast(getResources().getString(R.string.toast_settings_smartdevice_chk_alias));
				stopProgressDialog();
			}else{
				reqParaMap.put("gid", MyApplication.loginInfo.getGid());
				reqParaMap.put("name", aliasName);
				// The power-save flag is read from the toggle, not the model. The model is updated
				// only when reply 101 arrives.
				reqParaMap.put("powerSaveMode", toggle_controlState.isChecked() ? "1" : "0");
				GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
				getResources().getString(R.string.URL_SETTING_EDIT_T), myHandler, 101);
			}
		}else if(type == 1){
			// For example, a checked toggle stored 2 in the model, so this sends "2".
			reqParaMap.put("status", _smartDevice.getEnableDataCollect()+"");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
					getResources().getString(R.string.URL_SETTINGS_DATA_COLLECT), myHandler, 8739);
		}
	}

	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			// A failed check only closes the progress dialog; the model and the refresh flags stay
			// unchanged.
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
				return;
			} else {

				String data = msg.getData().getString("ReceiveMessage");
				try {
					JSONObject obj = new JSONObject(data);
					GlobalModels.getFromJsonInt(obj, "result");

				} catch (JSONException e) {
					Log.i("AccountChangePassActivity", "transferFormJson() error", e);
				}

				switch (msg.what) {
				case 101:

					// Only the save reply changes the model and closes the screen. The
					// data-collect reply (8739) just flags the lists for refresh.
					_smartDevice.setPowerSaveMode(toggle_controlState.isChecked() ? 1 : 0);

					finish();
					break;
				}

				// Static flags that tell the device-list and room screens to reload.
				RoomDeviceListActivity.is_refresh = true;
				RoomFragment.is_refresh = true;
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
	            // The home button behaves like back and sends nothing.
	            onBackPressed();
	        } else {
	            item = actionBar.getItem(position);
	            switch (item.getItemId()) {
	            case R.id.action_bar_save: 
	            	SendHttpRequest(0);
	            	break;
	            default:
	            }
	        }
	      }
	    };
	
	
}
