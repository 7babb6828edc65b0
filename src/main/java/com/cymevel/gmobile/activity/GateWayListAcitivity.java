/*
 * Lists the user's gateways held in GlobalModels.mediatorList and lets the user open a gateway's
 * terminals, delete one by long press, add one, or refresh. Every request goes through
 * SendHttpRequest or toCheckGateWayHasTermina and returns to the single myHandler, which
 * dispatches on msg.what: 67 is a refresh, 39 a delete, 131 one terminal-list reply per gateway.
 * On start, checkGatway picks what the banner shows: offline gateways, no gateway, or a terminal
 * check. The check fires one request per gateway, and toCheckifshow settles the banner once
 * checkCount reaches the gateway count.
 */
package com.cymevel.gmobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.LoaderActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Mediator;
import com.cymevel.gmobile.model.SmartDevice;
import com.cymevel.gmobile.view.MyCustomDialog;
import com.cymevel.gmobile.view.adapter.GatewayDeviceListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GateWayListAcitivity extends BaseActivity implements
		View.OnClickListener {
	private ActionBar actionBar;
	/**
	 * The action-bar item last tapped; refreshView casts it to LoaderActionBarItem to stop its
	 * spinner, and any failure of that cast is swallowed.
	 */
	private ActionBarItem clickedItem;
	private ActionBarItem addTimeAbItem;
	private GatewayDeviceListAdapter adapter;
	private ListView mylistView;
	private TextView mAddGatewayTxt;
	private MyCustomDialog mDeleteDialog;
	public final static int ADD_GATWAY = 10;
	/**
	 * Index in mediatorList of the gateway awaiting deletion; -1 means none, and
	 * SendHttpRequest(1) returns early in that case. It is reset to -1 only after a successful
	 * delete.
	 */
	private int deleteposition = -1;
	private TextView checkTerminalTxt;
	/**
	 * Shared by both confirmation dialogs; each new dialog replaces the reference, so the buttons
	 * dismiss whichever dialog was created last.
	 */
	private MyCustomDialog mOutLoginDialog;
	AdapterView.OnItemLongClickListener listItemLongclick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Stored before the dialog is built because the confirm button sends
			// SendHttpRequest(1), which reads this field rather than the position argument.
			deleteposition = position;
			// 弹出对话框
			createDeleteDialog(position);
			return true;

		}
	};
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(GateWayListAcitivity.this,
					TerminalListActivity.class);
			// The position indexes mediatorList directly, so the adapter must show that list in
			// the same order.
			intent.putExtra("mid", GlobalModels.mediatorList.get(position)
					.getMid());
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_context = GateWayListAcitivity.this;
		setContentView(R.layout.gateway_list_activity);
		initCompoent();
	}

	private void initCompoent() {
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		initActionBarItem();
		actionBar.setTitle("网关列表");
		actionBar.setOnActionBarListener(onActionBarLis);

		checkTerminalTxt = (TextView) findViewById(R.id.check_terminal_txt);

		mylistView = (ListView) findViewById(R.id.mylist);
		mylistView.setOnItemLongClickListener(listItemLongclick);
		mylistView.setOnItemClickListener(onItemClick);
		adapter = new GatewayDeviceListAdapter(this);
		mylistView.setAdapter(adapter);

		mAddGatewayTxt = (TextView) findViewById(R.id.add_gateway_txt);
		mAddGatewayTxt.setOnClickListener(this);
		checkGatway();
	}

	private void initActionBarItem() {

		addTimeAbItem = actionBar.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_new)
				.setContentDescription("add");
		actionBar.addItem(ActionBarItem.Type.Refresh, R.id.action_bar_refresh);
		actionBar.addItem(addTimeAbItem, R.id.action_bar_add);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_gateway_txt:
			Intent addgateI = new Intent(this, AddGatewayActivity.class);
			startActivityForResult(addgateI, ADD_GATWAY);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the add screen triggers a refresh; cancelling leaves the list as it
		// is.
		if (requestCode == ADD_GATWAY) {
			if (resultCode == RESULT_OK) {
				// 刷新
				SendHttpRequest(0);
			}
		}
	}

	private void createDeleteDialog(int position) {
		MyCustomDialog.Builder mDialogBuilder = new MyCustomDialog.Builder(this);
		View view = getLayoutInflater()
				.inflate(R.layout.my_custom_dialog, null);
		TextView textView = (TextView) view.findViewById(R.id.context_txt);
		textView.setText("您确定要删除"
				+ GlobalModels.mediatorList.get(position).getMid() + "网关吗？");
		mDialogBuilder
				.setTitle("提示")
				.setContentView(view)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mDeleteDialog.dismiss();
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 调接口进行删除
								SendHttpRequest(1);
								mDeleteDialog.dismiss();
							}
						});
		mDeleteDialog = mDialogBuilder.create();
		mDeleteDialog.show();
	}

	private void checkGatway() {
		if (GlobalModels.mediatorList != null
				&& GlobalModels.mediatorList.size() > 0) {
			// A gateway counts as online when its status is 1. One online gateway is enough to
			// skip the offline banner.
			boolean isonline = false;
			for (Mediator m : GlobalModels.mediatorList) {
				if (m.getStatus() == 1) {
					isonline = true;
				}
			}
			if (isonline) {
				// Cached smart devices mean terminals are already known, so the banner is hidden
				// without querying each gateway.
				if (GlobalModels.gatewayInfo.getSmartDevices() != null
						&& GlobalModels.gatewayInfo.getSmartDevices().size() > 0) {
					checkTerminalTxt.setVisibility(View.GONE);
				} else {
					beginCehckHasTermina();
				}
			} else {
				checkTerminalTxt.setText("您的网关不在线,请先接入网关.");
				checkTerminalTxt.setBackgroundColor(getResources().getColor(
						R.color.checked_error));
			}
		} else {
			// A null or empty gateway list hides the banner and offers to register a gateway
			// instead.
			checkTerminalTxt.setVisibility(View.GONE);
			showComfireAddDeviceDialog(0);
		}
	}

	private void showComfireAddDeviceDialog(int code) {
		MyCustomDialog.Builder mDialogBuilder = new MyCustomDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.custom_text_dialog,
				null);
		TextView textView = (TextView) view.findViewById(R.id.context_txt);
		// Code 0 asks the user to register a gateway; any other code asks them to bind a device.
		// Either way, confirming sends a refresh (code 0) rather than opening another screen.
		textView.setText(code == 0 ? "请您先注册一个网关!" : "您还没有任何的设备,请选绑定一个设备.");

		mDialogBuilder.setTitle("提示").setContentView(view)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mOutLoginDialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SendHttpRequest(0);
						mOutLoginDialog.dismiss();
						
					}
				});
		mOutLoginDialog = mDialogBuilder.create();
		mOutLoginDialog.show();
	}

	/**
	 * Confirming opens the terminal list of the first gateway, so mediatorList must hold at least
	 * one entry. Exceptions from show() are ignored.
	 */
	private void showComfireAddTerminalDialog() {
		MyCustomDialog.Builder mDialogBuilder = new MyCustomDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.custom_text_dialog,
				null);
		TextView textView = (TextView) view.findViewById(R.id.context_txt);
		textView.setText("您还没有任何的设备,请选绑定一个设备");
		mDialogBuilder.setTitle("提示").setContentView(view)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mOutLoginDialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(GateWayListAcitivity.this,
								TerminalListActivity.class);
						intent.putExtra("mid", GlobalModels.mediatorList.get(0)
								.getMid());
						startActivity(intent);
						mOutLoginDialog.dismiss();
					}
				});
		mOutLoginDialog = mDialogBuilder.create();
		try {
			mOutLoginDialog.show();
		} catch (Exception e) {
		}
	}

	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
		@Override
		public void onActionBarItemClicked(int position) {
			if (position == -1) {
				finish();
			} else {
				clickedItem = actionBar.getItem(position);
				switch (clickedItem.getItemId()) {
				case R.id.action_bar_refresh:
					// Refresh proceeds only for a loader item; the list stays disabled until
					// refreshView re-enables it.
					if (clickedItem instanceof LoaderActionBarItem) {
						mylistView.setEnabled(false);
						SendHttpRequest(0);
					}
					break;
				case R.id.action_bar_add:
					Intent addgateI = new Intent(GateWayListAcitivity.this,
							AddGatewayActivity.class);
					startActivityForResult(addgateI, ADD_GATWAY);
					break;
				}
			}
		}

	};

	// 0: 刷新网关列表, 1: 删除选中的网关
	public void SendHttpRequest(int requestCode) {
		ReqParamMap reqParaMap = new ReqParamMap();
		// Refresh sends only the gid and shows no progress dialog; its reply carries tag 67.
		if (requestCode == 0) {
			reqParaMap.put("gid", MyApplication.loginInfo.getGid());
			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources().getString(
									R.string.URL_SYS_SETTINGS_VIEW), myHandler,
							67);
		} else if (requestCode == 1) {
			// The dialog opens before the -1 check, so the early return closes it again and
			// neither path leaves it showing.
			startProgressDialog();
			if (deleteposition == -1) {
				stopProgressDialog();
				return;
			}
			reqParaMap.put("gid", MyApplication.loginInfo.getGid());
			reqParaMap.put("action", "0");
			// The mId is read when the request is sent, but the reply removes by deleteposition,
			// so the list must not be reordered while the delete is in flight.
			reqParaMap.put("mId", GlobalModels.mediatorList
					.get(deleteposition).getMid());
			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources().getString(
									R.string.URL_BIND_MEDIATOR_SAVE),
							myHandler, 39);
		}
	}

	/**
	 * Resets the counter and flag before sending one request per gateway; replies may arrive in
	 * any order. With three gateways, for example, the banner can appear only after all three
	 * replies are counted and none held a terminal.
	 */
	private void beginCehckHasTermina() {
		checkCount = 0;
		hasTermina = false;
		checkTerminalTxt.setBackgroundColor(getResources().getColor(
				R.color.check_gateway));
		for (Mediator m : GlobalModels.mediatorList) {
			toCheckGateWayHasTermina(m.getMid());
		}
	}

	private void toCheckGateWayHasTermina(String mid) {
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("mId", mid);
		GlobalModels
				.getHandler(_context)
				.sendAndReceiveMessageAsynchronous(
						reqParaMap,
						getResources().getString(R.string.URL_TERMINAL_LIST,
								this), myHandler,
						131);

	}

	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Any failed request, including a delete or terminal check, lands here. The refresh
			// state is restored, the delete progress dialog is closed, and a failed terminal
			// check still counts toward completion.
			if (!GlobalModels.ResultCheck(_context, msg)) {
				refreshView();
				stopProgressDialog();
				if (msg.what == 131) {
					checkCount++;
					toCheckifshow();
				}
			} else {
				// Reached only when ResultCheck accepts the message.
				String data = msg.getData().getString("ReceiveMessage");
				int what = msg.what;
				int result = -1;
				JSONObject json;
				try {
					json = new JSONObject(data);
					result = GlobalModels.getFromJsonInt(json, "result");
				} catch (JSONException e) {
					Log.i("AccountChangePassActivity", "transferFormJson() error", e);
				}
				// 更新数据
				switch (what) {
				case 67:// 刷新
					if (result == 1) {
						// Gateway info is replaced only on result 1. The view refreshes either
						// way, so the list is re-enabled and the spinner stops even on a failed
						// refresh.
						GlobalModels.gatewayInfo.transferFormJson(data);
					}
					// 刷新界面
					refreshView();
					break;
				case 39:// 删除网关
					if (result == 1) {
						// Removing by index shifts every later gateway down one place; the adapter
						// is notified so the rows match the list again.
						GlobalModels.mediatorList.remove(deleteposition);
						deleteposition = -1;
						adapter.notifyDataSetChanged();
					} else {
						showToast("删除失败");
					}
					stopProgressDialog();
					break;
				case 131:// 检测网关下的终端
					// Counted before the result check, so failed replies still count toward
					// completion, as do replies that fail ResultCheck.
					checkCount++;
					if (result == 1) {
						decodeGateway(data);
					}
					break;
				}

				super.handleMessage(msg);
			}
		};
	};
	/**
	 * Notifies the adapter, re-enables the list that a refresh disabled, and stops the refresh
	 * spinner.
	 */
	private void refreshView() {
		adapter.notifyDataSetChanged();
		mylistView.setEnabled(true);
		try {
			((LoaderActionBarItem) clickedItem).setLoading(false);
		} catch (Exception e) {
		}
	}

	/**
	 * Number of terminal-list replies received so far, successful or not, compared against
	 * mediatorList.size() in toCheckifshow.
	 */
	private int checkCount =0;
	/**
	 * Becomes true once any gateway reports at least one terminal; only beginCehckHasTermina
	 * clears it.
	 */
	private boolean hasTermina = false;
	private void decodeGateway(String json) {
		// An empty reply is skipped without parsing.
		if (!json.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				decoce(jsonObject);
			} catch (JSONException e) {
				Log.i("gatewayInfo", "transferFormJson() error", e);
			}
		}
	}

	/**
	 * Parses on the application thread pool and posts toCheckifshow back to the UI thread, because
	 * it changes views. Missing mId, result or terminals throws, and the catch then drops this
	 * reply without re-evaluating the banner. Each decoded reply replaces gatewayInfo's smart
	 * devices with that gateway's list, so the last reply decoded wins. For example, a terminals
	 * array of two entries sets hasTermina and stores two devices.
	 */
	private void decoce(final JSONObject jsonObject) {
		MyApplication.getMyApplication().tpoole.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<SmartDevice> sds = new ArrayList<SmartDevice>();
				try {
					if (jsonObject != null) {
						jsonObject.getString("mId");
						jsonObject.getInt("result");
						SmartDevice sd = null;
						// 解析终端列表
						JSONArray smartd = jsonObject.getJSONArray("terminals");
						for (int i = 0; i < smartd.length(); i++) {
							// Set inside the loop, so an empty terminals array leaves the flag
							// unchanged.
							hasTermina = true;
							JSONObject seObj = smartd.getJSONObject(i);
							sd = new SmartDevice();
							sd.setTid(seObj.getString("tId"));
							sd.setAliasName(seObj.getString("name"));
							sd.setTerminalType(seObj.getInt("irType"));
							sd.setRoomId(seObj.getInt("roomId"));
							sd.setRfStatus(seObj.getInt("conSignal"));
							sd.setPowerSaveMode(seObj.getInt("powerSaveMode"));
							sd.setEnableDataCollect(seObj
									.getInt("enableDataCollect"));
							sds.add(sd);
						}	
						GlobalModels.gatewayInfo.setSmartDevices(sds);
						// 有一个有,检测就无效
						// 刷新
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								toCheckifshow();
							}
						});
					}
				} catch (Exception e) {
				}
			}

		});
	}
	/**
	 * Hides the banner while checks are still outstanding or once any terminal has been found. It
	 * shows the banner only when every gateway has replied with no terminals. For example, with
	 * two gateways, checkCount 1 keeps it hidden; checkCount 2 with hasTermina false shows it, and
	 * tapping it opens the first gateway's terminals.
	 */
	private void toCheckifshow(){
		if(hasTermina||(GlobalModels.mediatorList.size()!=checkCount)){
			checkTerminalTxt.setVisibility(View.GONE);
			checkTerminalTxt.setOnClickListener(null);
		}else{
			checkTerminalTxt.setVisibility(View.VISIBLE);
			checkTerminalTxt.setText("您还没有添加任何终端设备。");
			checkTerminalTxt.setBackgroundColor(getResources().getColor(R.color.checked_error));
			checkTerminalTxt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GateWayListAcitivity.this,
							TerminalListActivity.class);
					intent.putExtra("mid", GlobalModels.mediatorList.get(0)
							.getMid());
					startActivity(intent);
					if (mOutLoginDialog != null) {
						mOutLoginDialog.dismiss();
					}
				}
			});
		}
	}
}
