/*
 * Lists the devices of one room and sends each tapped device to its control screen. onCreate reads
 * the room id and builds the action bar. initView then fills the adapter with the devices of the
 * shared application list that belong to that room, registers a refresh broadcast receiver and
 * wires the click handlers. A tap either opens a screen directly or asks DeviceManager for
 * details; the reply reaches mHandler, which then opens the screen. A long press can delete
 * through SendHttpRequest(2), whose reply, like every room reload, reaches myHandler.
 */
package com.cymevel.gmobile.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.activity.fragment.SmartUpFragment;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.manage.DeviceManager;
import com.cymevel.gmobile.model.ACDevices;
import com.cymevel.gmobile.model.BaseDevice;
import com.cymevel.gmobile.model.Device;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.PlugBean;
import com.cymevel.gmobile.model.Room;
import com.cymevel.gmobile.model.SecurityBean;
import com.cymevel.gmobile.model.SwitchBean;
import com.cymevel.gmobile.model.TVAudioBean;
import com.cymevel.gmobile.model.Vacation;
import com.cymevel.gmobile.view.MyRefreshView;
import com.cymevel.gmobile.view.adapter.DeviceListAdapter;

import java.util.ArrayList;

public class RoomDeviceListActivity extends BaseActivity {
	private DeviceListAdapter adapter;
	private ListView mylist;
	/**
	 * Static, so every instance shares it. onResume reloads only while it is true, and both
	 * SendHttpRequest(0) and refreshDeviceList set it to false.
	 */
	public static boolean is_refresh = true;// 判断是否刷新
	PullToRefreshScrollView pull_refresh_scrollview;
	private ActionBar actionBar;
	private ActionBarItem addTimeAbItem;// 菜单项
	/**
	 * -1 means no device is selected. A long press sets it, while adding a device and an
	 * acknowledged delete reset it to -1.
	 */
	private int currSelDeviceID = -1;// 记录当前选中操作设备的ID
	private DeviceManager mDeviceManager;
	Room _room;
	/**
	 * Room id taken from the launching intent, 0 if absent. It is used to look up _room and to
	 * filter the device list.
	 */
	private int currRoomID = 0;
	/**
	 * Sent to the server as the "action" parameter; myHandler removes the device locally only when
	 * it is 2.
	 */
	private int action = 0;
	/**
	 * Request code handed to startActivityForResult for device screens; the click listener and
	 * every successful detail reply in mHandler set it to 1 before launching.
	 */
	private int currentIntoType = 1;
	private RelativeLayout smartCheckRl;
	private ImageView scannerImg;
	private TextView loadNewDeviceTxt;
	private Animation scannerAnim;
	private ReFreshDeviceReceiver mReFreshDeviceReceiver;
	AdapterView.OnItemClickListener item_ClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Each branch either stops this dialog itself or returns, leaving mHandler to stop it
			// when the detail reply arrives.
			startProgressDialog();
			currentIntoType = 1;
			MyRefreshView img_device_type = (MyRefreshView) arg1
					.findViewById(R.id.img_device_type);
			// The adapter stores the row's device as the tag of its type icon.
			BaseDevice _device = (BaseDevice) img_device_type.getTag();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("currSelDeviceID", _device.getId());
			// With no tId, only types 12 and 13 can be opened, going straight to RFControlActivity
			// with the device; every other type just shows a toast.
			if (_device == null || _device.gettId() == null
					|| _device.gettId().equals("")) {
				// 未指定红外无法使用
				if (_device.getType() == 12 || _device.getType() == 13) {
					//RF设备
					intent.setClass(_context, RFControlActivity.class);
					bundle.putParcelable("device", _device);
					intent.putExtras(bundle);
					startActivityForResult(intent, currentIntoType);
					stopProgressDialog();
				} else {
					showToast(getResources().getString(R.string.toast_smart_ir_not_specify_device));
					stopProgressDialog();
				}

			} else {
				// Types 8 to 11 fetch security details and return here, before the rfStatus check
				// below, so they are requested even when rfStatus is 0.
				if (_device.getType() == 8 || _device.getType() == 9
						|| _device.getType() == 10 || _device.getType() == 11) {
					SecurityBean sb = (SecurityBean) _device;
					mDeviceManager.getSecurityDetail(_context,
							mHandler, sb);
					return;

				}
				SmartUpFragment.lastAddName = "";
				// An rfStatus above 0 counts as online; 0 or below shows the offline toast and
				// launches nothing.
				if (_device.getRfStatus() > 0) {
					if (_device.getType() == 6) {
						// 智能插座
						PlugBean pb = (PlugBean) _device;
						mDeviceManager.getPlusDetail(_context,
								mHandler, pb);
					}else if (_device.getType() == 7) {
						// 智能开关
						currentIntoType = 1007;
						SwitchBean sb = (SwitchBean) _device;
						mDeviceManager.getSwitchDetail(_context,
								mHandler, sb);
					} else {
						if (_device.getType() == 1) {
							// 空调
						
							ACDevices addev = (ACDevices) _device;
							// An AC with instruction type 0 fetches details first, and mHandler
							// case 135 opens the guide screen. Any other instruction type opens
							// ACActivity at once with the device already held.
							if (addev.getInstructionType() == 0) {
								mDeviceManager.getAcDetail(_context,mHandler, addev);
								return;
							}
							bundle.putParcelable("device", addev);
							intent.setClass(_context, ACActivity.class);
							stopProgressDialog();
						} else {
							if (_device.getType() == 4
									|| _device.getType() == 2) {
								TVAudioBean tab = (TVAudioBean) _device;
								mDeviceManager.getTVAudioDetail(_context,
										mHandler, tab);
								return;
							} else {
								if (_device.getType() == 8 || _device.getType() == 9
										|| _device.getType() == 10 || _device.getType() == 11) {
									SecurityBean sb = (SecurityBean) _device;
									mDeviceManager.getSecurityDetail(_context,
											mHandler, sb);
									return;

								}
								
								// 其他电器(强制按默认模板编写)
								bundle.putParcelable("device", _device);
								// Any remaining online type opens IRControlActivity with the
								// device exactly as cached.
								intent.setClass(_context,
										IRControlActivity.class);
								stopProgressDialog();
							}
						}

						// Only the AC branch with a non-zero instruction type and the generic IR
						// branch reach this launch; the plug and switch branches wait for
						// mHandler.
						intent.putExtras(bundle);
						startActivityForResult(intent, currentIntoType);
					}
				} else {
					showToast(getResources().getString(R.string.toast_smart_ir_device_offline));
					stopProgressDialog();
				}
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Receives DeviceManager detail replies. msg.what selects the device kind, a bundle "result"
	 * of 1 means success, and the device is under "data". Each success opens the matching screen
	 * with the device and its id; a failure shows a retry toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			Bundle bundle = msg.getData();
			int result = bundle.getInt("result");
			switch (msg.what) {
			case 5:
				if (result == 1) {
					// Case 5 replaces the shared device list with the returned one, hides the
					// scanning banner and refilters this room without rebuilding the adapter.
					MyApplication.getMyApplication().deviceList = bundle
							.getParcelableArrayList("data");
					checkclose();
					refreshView();
				}
				break;
			case 135:
				if (result == 1) {
					currentIntoType = 1;
					ACDevices acDevices = bundle
							.getParcelable("data");
					Intent intent = new Intent();
					// The reply decides again: instruction type 0 goes to the library download
					// guide, any other value to ACActivity.
					if(acDevices.getInstructionType() == 0){
						intent.setClass(_context, ACGuideLibDowloadActivity.class);
					}else{
						intent.setClass(_context, ACActivity.class);
					}
					Bundle iBundle = new Bundle();
					iBundle.putInt("currSelDeviceID", acDevices.getId());
					iBundle.putParcelable("device", acDevices);
					intent.putExtras(iBundle);
					startActivityForResult(intent,currentIntoType);
				} else {
					Toast.makeText(_context, "初使化数据失败,请重试!", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 136:
				if (result == 1) {
					currentIntoType = 1;
					TVAudioBean acDevices = bundle
							.getParcelable("data");
					Intent intent = new Intent();
					intent.setClass(_context, IRMutilControlActivity.class);
					Bundle iBundle = new Bundle();
					iBundle.putInt("currSelDeviceID", acDevices.getId());
					iBundle.putParcelable("device", acDevices);
					intent.putExtras(iBundle);
					startActivityForResult(intent,currentIntoType);
				} else {
					Toast.makeText(_context, "初使化数据失败,请重试!", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 146:
				if (result == 1) {
					currentIntoType = 1;
					PlugBean pbDevices = bundle
							.getParcelable("data");
					Intent intent = new Intent();
					intent.setClass(_context, PlugActivity.class);
					Bundle iBundle = new Bundle();
					iBundle.putInt("currSelDeviceID", pbDevices.getId());
					iBundle.putParcelable("device", pbDevices);
					intent.putExtras(iBundle);
					startActivityForResult(intent,currentIntoType);
				} else {
					Toast.makeText(_context, "初使化数据失败,请重试!", Toast.LENGTH_SHORT)
					.show();
				}
				break;
			case 147:
				if (result == 1) {
					currentIntoType = 1;
					SwitchBean pbDevices = bundle
							.getParcelable("data");
					Intent intent = new Intent();
					intent.setClass(_context, SwitchActivity.class);
					Bundle iBundle = new Bundle();
					iBundle.putInt("currSelDeviceID", pbDevices.getId());
					iBundle.putParcelable("device", pbDevices);
					intent.putExtras(iBundle);
					startActivityForResult(intent,currentIntoType);
				} else {
					Toast.makeText(_context, "初使化数据失败,请重试!", Toast.LENGTH_SHORT)
					.show();
				}
				break;
			case 148:
				if (result == 1) {
					currentIntoType = 1;
					SecurityBean pbDevices = bundle
							.getParcelable("data");
					Intent intent = new Intent();
					intent.setClass(_context, SecurityActivity.class);
					Bundle iBundle = new Bundle();
					iBundle.putInt("currSelDeviceID", pbDevices.getId());
					iBundle.putParcelable("device", pbDevices);
					intent.putExtras(iBundle);
					startActivityForResult(intent,currentIntoType);
				} else {
					Toast.makeText(_context, "初使化数据失败,请重试!", Toast.LENGTH_SHORT)
					.show();
				}
				break;
			}
			stopProgressDialog();

		}
	};
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// When GlobalModels.ResultCheck rejects the reply, only the dialog is stopped and the
			// list is left as it was.
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
				return;
			} else {
				// The reply is parsed only for the room and device view (3) below.
				msg.getData().getString("ReceiveMessage");
				switch (msg.what) {
				case 3:
					// 获取房间列表成功
					GlobalModels.roomList.transferFormJson(msg.getData().getString("ReceiveMessage"));
					checkclose();
					break;
				case 5:
					// 删除成功
					if (action == 2) {
						// action 2 is the delete request, so the device leaves the list and the
						// selection is cleared once it is acknowledged.
						myApplication.deviceList.remove(myApplication.findDeviceByID(currSelDeviceID));
						currSelDeviceID = -1;
					}
					break;
				}
				// 刷新视图
				initView();
				// initView has already run for both cases, so every accepted reply replaces the
				// adapter and re-registers the receiver.
				stopProgressDialog();
				super.handleMessage(msg);

			}
		}

	};
	AdapterView.OnItemLongClickListener item_long_ClickListener = new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			// The adapter keeps the row's device as the tag of the type icon.
			currSelDeviceID = ((BaseDevice) v.findViewById(R.id.img_device_type)
					.getTag()).getId();
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage(getResources().getString(R.string.toast_smartup_delete_device));
			builder.setPositiveButton(getResources().getString(R.string.g_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							new Vacation();
							// 删除设备
							if (currSelDeviceID != -1) {
								action = 2;
								SendHttpRequest(2);
								
							}
						}
					});
			builder.setNegativeButton(
					getResources().getString(R.string.g_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			builder.create().show();
			return true;
		}

	};

	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {

		public void onActionBarItemClicked(int position) {
			// Position -1 finishes the activity; any other position is resolved to an action bar
			// item by index.
			if (position == -1) {
				finish();

			} else {
				ActionBarItem item = actionBar.getItem(position);
				switch (item.getItemId()) {
				case R.id.action_bar_add:
					// 新增设备
					currSelDeviceID = -1;
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("currSelDeviceID", currSelDeviceID);
					bundle.putInt("roomid", currRoomID);
					intent.setClass(_context, DeviceAddActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1001);
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_device_list);
		_context = this;
		mDeviceManager = new DeviceManager();
		currRoomID = getIntent().getIntExtra("currRoomID", 0);
		// The room must be found for currRoomID, because its name is read for the title just
		// below.
		_room = myApplication.findById(currRoomID);
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_houselist);
		// 初始化Action Bar
		initActionBarItem();
		actionBar.setTitle("房间   " + _room.getName());
		actionBar.setOnActionBarListener(onActionBarLis);
		initView();
	}

	private void initActionBarItem() {
		// The single add item is registered under action_bar_add, the id onActionBarLis switches
		// on.
		addTimeAbItem = actionBar.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_new)
				.setContentDescription("add");
		actionBar.addItem(addTimeAbItem, R.id.action_bar_add);
	}

	/**
	 * Scans the whole cached device list in order and keeps those whose room id matches. For
	 * example, devices in rooms 3, 5 and 3 with roomId 3 keep the first and third. The adapter is
	 * then refreshed with the result.
	 */
	private void getDeviceListByRoomId(int roomId) {
		ArrayList<BaseDevice> devices = new ArrayList<BaseDevice>();
		for (int i = 0; i < myApplication.deviceList.size(); i++) {
			if (myApplication.deviceList.get(i).getRoomId() == roomId) {
				devices.add(myApplication.deviceList.get(i));
			}
		}
		adapter.setItem(devices);
		adapter.notifyDataSetChanged();

	}

	/**
	 * 初始化界面
	 * */
	public void initView() {
		// Called from onCreate, from every accepted myHandler reply and on pull-to-refresh. Each
		// call rebinds the views, replaces the adapter and replaces the receiver registration.
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					// Pull-to-refresh rebuilds only from the cached device list; it sends no
					// network request.
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						initView();
					}
				});
		smartCheckRl = ((RelativeLayout) findViewById(R.id.smart_check_rl));
		loadNewDeviceTxt = ((TextView) findViewById(R.id.load_new_device_txt));
		scannerImg = (ImageView) findViewById(R.id.scanner_img);
		scannerAnim = AnimationUtils.loadAnimation(this, R.anim.scanner_anim);
		loadNewDeviceTxt = ((TextView) findViewById(R.id.load_new_device_txt));
		// 避免重复注册广播接收器
		if (mReFreshDeviceReceiver != null) {
			unregisterReceiver(mReFreshDeviceReceiver);
		}
		// The filter action below must match the string ReFreshDeviceReceiver compares against.
		mReFreshDeviceReceiver = new ReFreshDeviceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh.device.list.Action");
		// 最高优先级
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mReFreshDeviceReceiver, filter);
		// Ends any pull-to-refresh in progress, since this method is also the refresh callback.
		pull_refresh_scrollview.onRefreshComplete();
		// A fresh adapter with sorting off, filled by getDeviceListByRoomId before it is attached
		// to the list.
		adapter = new DeviceListAdapter(_context);
		adapter.setSortEnabled(false);
		adapter.notifyDataSetChanged();
		mylist = (ListView) findViewById(R.id.mylist);
		getDeviceListByRoomId(currRoomID);
		mylist.setAdapter(adapter);
		mylist.setOnItemClickListener(item_ClickListener);
		mylist.setOnItemLongClickListener(item_long_ClickListener);
		// Sizes the list to all of its rows, since it sits inside the pull-to-refresh scroll view.
		GlobalModels.setListViewHeightBasedOnChildren(mylist);
	}

	/**
	 * Refilters the current room into the existing adapter without touching views or the receiver.
	 */
	private void refreshView() {
		getDeviceListByRoomId(currRoomID);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// initView always registers a receiver, so after onCreate this unregisters the most recent
		// one.
		if (mReFreshDeviceReceiver != null) {
			unregisterReceiver(mReFreshDeviceReceiver);
		}
	}

	/**
	 * 操作提交并刷新界面
	 * 
	 * @param type
	 * */
	public void SendHttpRequest(int type) {
		// Type 0 requests the room and device view (reply what 3), and type 2 deletes
		// currSelDeviceID (reply what 5); any other type builds the map and sends nothing.
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		if (type == 0) {
			// 关闭快速刷新状态
			is_refresh = false;
			reqParaMap.put("ver", "2");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
					reqParaMap,
					getResources()
							.getString(R.string.URL_DEVICE_ROOM_LIST_VIEW),
					myHandler, 3);
		} else if (type == 2) {
			startProgressDialog();
			reqParaMap
					.put("id", new StringBuilder(String.valueOf(currSelDeviceID)).toString());
			reqParaMap.put("name", "");
			reqParaMap.put("tId", "");
			reqParaMap.put("roomId", "");
			reqParaMap.put("action",
					new StringBuilder(String.valueOf(action)).toString());
			// The selected device must still be in the cached list. Type 1 posts to the AC save
			// URL and every other type to the IR one.
			BaseDevice _device = myApplication.findDeviceByID(currSelDeviceID);
			if (_device.getType() == 1) {
				GlobalModels.getHandler(_context)
						.sendAndReceiveMessageAsynchronous(
								reqParaMap,
								getResources().getString(
										R.string.URL_SAVE_DEVICE_AC),
								myHandler, 5);
			} else {
				GlobalModels.getHandler(_context)
						.sendAndReceiveMessageAsynchronous(
								reqParaMap,
								getResources().getString(
										R.string.URL_SAVE_DEVICE_IR),
								myHandler, 5);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initView sets the adapter in onCreate, so this reloads on any resume while is_refresh is
		// still true, the first one included.
		if (adapter != null) {
			if (is_refresh) {
				SendHttpRequest(0);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1001 and 1007 only refresh on RESULT_OK. Any other code with
		// RESULT_CANCELED or 1 refreshes, reloads the room view and hides the banner. For example,
		// backing out of a screen opened with code 1 gives RESULT_CANCELED and triggers the
		// reload.
		switch (requestCode) {
		default:
			switch (resultCode) {
			case RESULT_CANCELED:
			case 1:
				// 设备数有改动需要更新界面
				adapter.notifyDataSetChanged();
				// 有变化时执行刷新
				SendHttpRequest(0);
				checkclose();
				break;
			}
			break;
		case 1007:
			if (RESULT_OK == resultCode) {
				adapter.notifyDataSetChanged();
			}
			break;
		case 1001:// 添加设备返回结果
			if (RESULT_OK == resultCode) {
				adapter.notifyDataSetChanged();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	public void refreshDeviceList() {
		// Shows the scanning banner, then sends the same request as SendHttpRequest(0); myHandler
		// case 3 hides the banner again through checkclose.
		toCheck("正在检测设备...");
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		/** 关闭快速刷新状态 */
		is_refresh = false;
		reqParaMap.put("ver", "2");
		GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
				reqParaMap,
				getResources().getString(
						R.string.URL_DEVICE_ROOM_LIST_VIEW),
				myHandler, 3);
	}
	
	private void toCheck(String chenkname) {
		// Shows the banner in the checking colour with the scanner animating; any exception
		// becomes a toast.
		try {
			smartCheckRl.setVisibility(View.VISIBLE);
			smartCheckRl.setBackgroundColor(getResources().getColor(
					R.color.check_gateway));
			loadNewDeviceTxt.setText(chenkname);
			scannerImg.setVisibility(View.VISIBLE);
			scannerImg.startAnimation(scannerAnim);
		} catch (Exception e) {
			Toast.makeText(this, "toCheckError", Toast.LENGTH_LONG).show();
		}
	}

	private void checkEndError(String checkeror) {
		// Switches the banner to the error colour with the given text and stops and hides the
		// scanner; exceptions are ignored.
		try {
			smartCheckRl.setVisibility(View.VISIBLE);
			smartCheckRl.setBackgroundColor(getResources().getColor(
					R.color.checked_error));
			loadNewDeviceTxt.setText(checkeror);
			scannerImg.clearAnimation();
			scannerImg.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	private void checkclose() {
		// Hides the banner and scanner and drops the banner's click listener; exceptions are
		// ignored.
		try {
			smartCheckRl.setVisibility(View.GONE);
			smartCheckRl.setOnClickListener(null);
			scannerImg.clearAnimation();
			scannerImg.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Registered by initView for "refresh.device.list.Action"; a "type" extra of 0, or none at
	 * all, starts refreshDeviceList, and any other value is ignored.
	 */
	class ReFreshDeviceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This local hides the activity's action field within onReceive.
			String action = intent.getAction();
			if ("refresh.device.list.Action".equals(action)) {
				int type = intent.getIntExtra("type", 0);
				if (type == 0) {
					refreshDeviceList();
				}
			}
		}
	}
}
