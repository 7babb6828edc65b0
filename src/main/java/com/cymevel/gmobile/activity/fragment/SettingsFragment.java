/*
 * Drives a settings screen that loads gateway settings from the server, shows the notification
 * flag and the mediator count, and sends back changes. onActivityCreated wires the views and then
 * sends the load request. Each request passes a numeric code that comes back as msg.what on
 * myHandler. The response is parsed into the static GlobalModels.gatewayInfo, and refreshView then
 * redraws from that shared state. Pull-to-refresh and the dialog's confirm button send the same
 * load request, and each change to the toggle sends a save request.
 */
package com.cymevel.gmobile.activity.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.activity.GateWayListAcitivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.activity.RoomDeviceListActivity;
import com.cymevel.gmobile.activity.SubSwitchEditActivity;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GatewayInfo;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.SubSwitch;
import com.cymevel.gmobile.view.MyCustomDialog;
import com.cymevel.gmobile.view.adapter.SubSwitchListAdapter;
import com.cymevel.gmobile.view.dialog.ConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends BaseFragment {
	View _view;
	PullToRefreshScrollView pull_refresh_scrollview;
	ToggleButton togglebtn_recv_msg;

	private RelativeLayout newSettingGatewayIiemRl;

	private TextView mGatewayCountTxt;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_context = super.getActivity();
		// Inflating with a null root means the layout's root view gets no layout params from a
		// parent.
		_view = inflater.inflate(R.layout.activity_settings, null);
		return _view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initCompoent must run before the first request, because the response handler touches the
		// views it looks up.
		this._context = super.getActivity();
		setHasOptionsMenu(true);
		initCompoent();
		this.SendHttpRequest(0);
	}

	private ImageView mTitleLeftMenuImg;


	View.OnClickListener titleOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_menu:
				toggle();

				break;
			}
		}

	};
	/**
	 * Makes the title's left image call the inherited toggle(); it runs first inside initCompoent.
	 */
	private void initTitle() {
		mTitleLeftMenuImg = (ImageView) _view.findViewById(R.id.title_left_menu);
		mTitleLeftMenuImg.setOnClickListener(titleOnclick);
	}

	private MyCustomDialog mOutLoginDialog;

	/**
	 * A type of 0 picks the first message and any other type picks the second. Confirming reloads
	 * the settings (request 0) and closes the dialog; cancelling only closes it.
	 */
	private void showComfireAddDeviceDialog(int type) {
		MyCustomDialog.Builder mDialogBuilder = new MyCustomDialog.Builder(
				getActivity());
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.custom_text_dialog, null);
		TextView textView = (TextView) view.findViewById(R.id.context_txt);
		textView.setText(type == 0 ? "\u60a8\u8fd8\u6ca1\u6709\u4efb\u4f55\u7684\u7ec8\u7aef,\u8bf7\u9009\u7ed1\u5b9a\u4e00\u4e2a\u7ec8\u7aef." : "\u60a8\u8fd8\u6ca1\u6709\u4efb\u4f55\u7684\u8bbe\u5907,\u8bf7\u9009\u7ed1\u5b9a\u4e00\u4e2a\u8bbe\u5907.");
		mDialogBuilder.setTitle("\u63d0\u793a").setContentView(view)
				.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mOutLoginDialog.dismiss();
					}
				})
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SendHttpRequest(0);
						mOutLoginDialog.dismiss();
					}
				});
		// The field is set before show() because both button listeners dismiss the dialog through
		// this field.
		mOutLoginDialog = mDialogBuilder.create();
		mOutLoginDialog.show();
	}
	private void initCompoent() {
		initTitle();
		pull_refresh_scrollview = (PullToRefreshScrollView) _view
				.findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

							// The refresh indicator is stopped either by refreshView after a good
							// response or by the handler's failure branch.
							SendHttpRequest(0);
					}
				});
		

		togglebtn_recv_msg = (ToggleButton) _view
				.findViewById(R.id.togglebtn_recv_msg);
		togglebtn_recv_msg
				.setOnCheckedChangeListener(notifiy_OnCheckedChangeListener);
		
		newSettingGatewayIiemRl = (RelativeLayout) _view.findViewById(R.id.new_setting_gateway_tiem_rl);
		mGatewayCountTxt = (TextView) _view.findViewById(R.id.gateway_count_txt);
		
		newSettingGatewayIiemRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GateWayListAcitivity.class);
				startActivity(intent);
			}
		});
	}
	
	
    @Override
	public void onResume() {
    	super.onResume();

	}
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
        switch (item.getItemId()) {
            // Consumes the home press without doing anything.
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        
    }

	
	/**
	 * Reads only shared state, so gatewayInfo must already be filled. An enableNotification of 1
	 * checks the toggle, and any other value unchecks it. With three mediators the text shows "3".
	 * If setChecked changes the toggle's state, the change listener fires and sends a save request
	 * (type 2).
	 */
	public void refreshView() {
		togglebtn_recv_msg.setChecked(GlobalModels.gatewayInfo.getEnableNotification() == 1);
		
		mGatewayCountTxt.setText(new StringBuilder(String.valueOf(GlobalModels.mediatorList.size())).toString());
		// stop the pull-to-refresh indicator
		pull_refresh_scrollview.onRefreshComplete();
	}
	
	

	// type 0: load settings, 2: save notification flag, 3: unbind gateway
	public void SendHttpRequest(int type) {
		// Every request carries the login gid and is answered on myHandler with msg.what set to
		// the given code: 67 for load, 105 for save and 39 for unbind. For any other type value,
		// only the progress dialog is shown and no request is sent.
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		if (type == 0) {
			reqParaMap.put("gid", MyApplication.loginInfo.getGid());
			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							_context.getResources().getString(
									R.string.URL_SYS_SETTINGS_VIEW),
							myHandler, 67);
		} 

		else if (type == 2) {
			reqParaMap.put("gid", MyApplication.loginInfo.getGid());
			// Sends "1" or "0", which is the same encoding that refreshView reads back through
			// getEnableNotification() == 1.
			reqParaMap.put("enableNotification",
					togglebtn_recv_msg.isChecked() ? "1" : "0");
			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							_context.getResources().getString(
									R.string.URL_NOTIFICATION_SAVE),
							myHandler, 105);
		}
		else if (type == 3) {
			// Unbinds the current gateway, named by its mId, with an empty pin. The response
			// arrives as code 39.
			reqParaMap.put("gid", MyApplication.loginInfo.getGid());
			reqParaMap.put("action", "0");
			reqParaMap.put("mId", GlobalModels.gatewayInfo.getMid());
			reqParaMap.put("pin", "");
			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							_context.getResources().getString(
									R.string.URL_BIND_MEDIATOR_SAVE),
							myHandler, 39);
		}
	}

	/**
	 * Asks for the room/device list with ver "2". This request is answered on the separate
	 * room-list handler under code 3.
	 */
	public void SendHttpRequest_DEVICE_ROOM_LIST_VIEW() {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("ver", "2");
		GlobalModels
				.getHandler(_context)
				.sendAndReceiveMessageAsynchronous(
						reqParaMap,
						_context.getResources().getString(
								R.string.URL_DEVICE_ROOM_LIST_VIEW),
						myHandler_DEVICE_ROOM_LIST_VIEW, 3);
	}

	private ConfirmDialog mConfirmDialog;
	/**
	 * Shows a confirmation dialog. Only its confirm button sends the unbind request (type 3).
	 */
	View.OnClickListener remove_gateway_OnClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			mConfirmDialog = new ConfirmDialog(_context);
			DialogInterface.OnClickListener sure = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					SendHttpRequest(3);
				}

			};
			String str = "\u60a8\u786e\u5b9a\u662f\u8981\u5220\u9664\u7f51\u5173\u5417?";

			mConfirmDialog.showDailog(str, sure);

		}

	};
	private SubSwitchListAdapter adapter_subSwtich;
	/**
	 * The row position indexes gatewayInfo's sub switch list directly, so the adapter must list
	 * the sub switches in that same order. The editor receives the switch's tid as its extra.
	 */
	AdapterView.OnItemClickListener mylist_subswitch_OnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> a, View v, int position, long s) {

			SubSwitch _subSwitch = GlobalModels.gatewayInfo.getSubSwitchList()
					.get(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("tid", _subSwitch.getTId());

			intent.setClass(_context, SubSwitchEditActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	/**
	 * Names the sub switch that the response for code 1089 removes from gatewayInfo, so it must be
	 * set before that response arrives.
	 */
	public String sub_switch_gid = "";
	CompoundButton.OnCheckedChangeListener notifiy_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// Fires on user taps and also on programmatic setChecked calls that change the state,
			// such as the one in refreshView.
			SendHttpRequest(2);
		}
	};

	/**
	 * When ResultCheck rejects a message, the handler stops the refresh indicator and the progress
	 * dialog and returns early. Otherwise it parses "result". If parsing throws, result stays -1,
	 * so no success branch is taken.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!GlobalModels.ResultCheck(_context, msg)) {
				if (pull_refresh_scrollview != null) {
					pull_refresh_scrollview.onRefreshComplete();
				}
				stopProgressDialog();
				return;
			}
			int result = -1;

			String data = msg.getData().getString("ReceiveMessage");
			try {
				JSONObject jsonObj = new JSONObject(data);
				result = GlobalModels.getFromJsonInt(jsonObj, "result");
			} catch (JSONException e) {
				Log.i("AccountChangePassActivity", "transferFormJson() error",
						e);
			}

			// Code 105, the notification save, has no case of its own and only runs the common
			// steps after the switch.
			switch (msg.what) {

			// gateway unbound
			case 39:
				if (result == 1) {
					// On a successful unbind, the shared gateway info is replaced with
					// GatewayInfo.getInstance().
					GlobalModels.gatewayInfo = GatewayInfo.getInstance();
				}
				break;
			// settings loaded
			case 67:
				if (result == 1) {
					// The data is parsed before refreshView runs, because refreshView reads only
					// gatewayInfo.
					GlobalModels.gatewayInfo.transferFormJson(data);
					refreshView();
					// no devices at all: send the user to the gateway list
					if (MyApplication.getMyApplication().deviceList == null
							|| MyApplication.getMyApplication().deviceList
									.size() == 0) {
						// Any exception thrown while reading the smart devices is treated the same
						// as having none, and the gateway list is opened. The break still lets the
						// common steps after the switch run.
						try {
							if (GlobalModels.gatewayInfo.getSmartDevices() == null
									|| GlobalModels.gatewayInfo
											.getSmartDevices().size() == 0) {
								Intent intent = new Intent(
										getActivity(),
										GateWayListAcitivity.class);
								startActivity(intent);
								break;
							}
						} catch (Exception e) {
							Intent intent = new Intent(getActivity(),
									GateWayListAcitivity.class);
							startActivity(intent);
							break;
						}

					}

				}
				break;
			// sub switch deleted
			case 1089:
				if (result == 1) {
					GlobalModels.gatewayInfo
							.DeleteSubSwitch(sub_switch_gid);
					stopProgressDialog();
					showToast(getResources().getString(
							R.string.toast_global_delete_success));
					refreshView();
				} else if (result == 2) {
					GlobalModels.gatewayInfo
							.DeleteSubSwitch(sub_switch_gid);
					stopProgressDialog();
					showToast(getResources().getString(
							R.string.toast_global_delete_success));
					refreshView();
				}
				break;

			}
			// These flags are set after every response that passes ResultCheck, whatever its code
			// or result, so the room screens reload the next time.
			RoomDeviceListActivity.is_refresh = true;
			RoomFragment.is_refresh = true;
			stopProgressDialog();
			super.handleMessage(msg);
		}
	};

	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
		public void onActionBarItemClicked(int itemId) {
			 // Only item id -1 does anything; every other id is ignored.
			 if (itemId == -1) {
				 toggle();
			} 
		}
	};

	/**
	 * Handles the response to the room-list request. On failure it stops only the progress dialog
	 * and does not stop the refresh indicator.
	 */
	public Handler myHandler_DEVICE_ROOM_LIST_VIEW = new Handler() {
		public void handleMessage(Message msg) {
			if (!GlobalModels.ResultCheck(_context, msg)) {

				stopProgressDialog();
				return;
			}
			int result = -1;

			String data = msg.getData().getString("ReceiveMessage");

			try {
				JSONObject jsonObj = new JSONObject(data);

				result = GlobalModels.getFromJsonInt(jsonObj, "result");
			} catch (JSONException e) {
				Log.i("SmartUpFragment", "transferFormJson() error", e);
			}

			switch (msg.what) {

			case 3:
				// The room list is parsed whatever the result. A result of -3 additionally shows a
				// toast.
				GlobalModels.roomList.transferFormJson(data);
				if (result == -3) {
					showToast("\u7528\u6237\u5df2\u65ad\u5f00\uff01");
				}

				break;

			}
			// This redraw runs for every code that passes ResultCheck. It also re-applies the
			// toggle, which can send a save request if the checked state changes.
			refreshView();
			stopProgressDialog();
			super.handleMessage(msg);
		}
	};

}
