/*
 * Shows the user's appliance list and runs a chain of status checks behind a coloured bar at the
 * top of the screen. getDeviceList asks DeviceManager for the devices; the reply in mHandler
 * stores them in MyApplication, redraws the list and requests the rooms. The rooms reply in
 * myHandler starts UpdateService and broadcasts the gateway check, which ReFreshDeviceReceiver
 * answers. Tapping a row fetches that device's detail through mHandler and opens the matching
 * control screen, and the sort button toggles drag-to-reorder and posts the order to the server.
 * isRefreshing, time, checkCount and hasTermina are shared by these callbacks, which run on the
 * main thread except the terminal parsing in decoce.
 */
package com.cymevel.gmobile.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.ACActivity;
import com.cymevel.gmobile.activity.ACGuideLibDowloadActivity;
import com.cymevel.gmobile.activity.DeviceAddActivity;
import com.cymevel.gmobile.activity.GateWayListAcitivity;
import com.cymevel.gmobile.activity.IRControlActivity;
import com.cymevel.gmobile.activity.IRMutilControlActivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.activity.PlugActivity;
import com.cymevel.gmobile.activity.RFControlActivity;
import com.cymevel.gmobile.activity.SecurityActivity;
import com.cymevel.gmobile.activity.SwitchActivity;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.manage.DeviceManager;
import com.cymevel.gmobile.model.ACDevices;
import com.cymevel.gmobile.model.BaseDevice;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Mediator;
import com.cymevel.gmobile.model.PlugBean;
import com.cymevel.gmobile.model.SecurityBean;
import com.cymevel.gmobile.model.SmartDevice;
import com.cymevel.gmobile.model.SwitchBean;
import com.cymevel.gmobile.model.TVAudioBean;
import com.cymevel.gmobile.service.MyEReciveBroadcast;
import com.cymevel.gmobile.service.UpdateService;
import com.cymevel.gmobile.view.MyCustomDialog;
import com.cymevel.gmobile.view.MyRefreshView;
import com.cymevel.gmobile.view.adapter.DeviceList2Adapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的电器
 *
 */
public class SmartUpFragment extends BaseFragment {
	/**
	 * Request code for the switch screen; onActivityResult treats results under this code apart
	 * from every other request.
	 */
	public static final int INTO_SWACH_CONTROL_TYPE = 1007;
	public static final int EDIT_DEVICES=1001;
	View _view;
	public final static String REFRESH_DEVICE_ACTION = "refresh.device.list.Action";
	private Context _context;
	private ReFreshDeviceReceiver mReFreshDeviceReceiver;
	DragSortListView dslv;
	private DeviceList2Adapter deviceListAdapter;
	/**
	 * -1 is what the add-device paths pass when no existing device is selected.
	 */
	private int currSelDeviceID = -1;
	private int action = 0;
	
	private ImageView mTitleLeftMenuImg;
	private MyRefreshView myRefreshView;
	private ImageView mSortImg;
	private ImageView mTitleAdd;
	private DeviceManager mDeviceManager;
	public int dragStartMode = 0;
	public boolean removeEnabled = false;
	public int removeMode = 0;
	public boolean sortEnabled = false;
	public boolean dragEnabled = false;
	private RelativeLayout smartCheckRl;
	private TextView loadNewDeviceTxt;
	private ImageView scannerImg;
	private Animation scannerAnim;
	private DragSortController controller;
	/**
	 * Set while a device-list or room request is in flight; the refresh broadcast checks it so a
	 * second refresh is refused with a toast instead of starting another request.
	 */
	private boolean isRefreshing = false;
	/**
	 * Time of the last refresh-button tap, used to reject taps that come less than 800 ms after
	 * the previous one.
	 */
	private long time = 0;
	/**
	 * Cleared whenever a non-security device row is opened.
	 */
	public static String lastAddName = "";
	private MyCustomDialog mOutLoginDialog;
	/**
	 * One Toast is reused so a new message replaces the one showing instead of queuing behind it.
	 */
	private Toast mToast;
	
	/**
	 * Handles the four title buttons; all four views are wired to this listener in initTitle.
	 */
	View.OnClickListener titleOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_menu:
				toggle();
				cancleToast();
				break;
			case R.id.title_refresh_mrv:

				// time is updated in both branches, so steady tapping keeps extending the lockout:
				// taps at 1000, 1500 and 2400 ms give a refresh, a toast (500 < 800) and a refresh
				// again (900 ≥ 800).
				long tm = System.currentTimeMillis();
				if (tm - time < 800) {
					time = tm;
					showToast("客官.别急!请检测完后再操作哦..!");
				} else {
					myRefreshView.startRefresh();
					getDeviceList();
					time = tm;
				}

				break;
			case R.id.title_add_img:
				currSelDeviceID = -1;
				action = 0;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("currSelDeviceID", currSelDeviceID);
				intent.setClass(_context, DeviceAddActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.title_sort_img:
				// Entering sort mode first redraws the list with drag handles enabled and posts
				// the current order (reply 5); leaving it posts the order under a progress dialog
				// (reply 69), which shows the save result.
				if (sortEnabled) {
					sortEnabled = false;
					dragEnabled = false;
					SendHttpRequest(3);
				} else {
					sortEnabled = true;
					dragEnabled = true;
					refreshView();
					SendHttpRequest(2);
				}
				changeTitle();
			default:
				break;
			}
		}
	};
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every view lookup and the receiver registration happen here, so changeTitle and
		// getDeviceList at the end can rely on them.
		_view = inflater.inflate(R.layout.activity_smartup, null);
		_context = super.getActivity();
		mDeviceManager = new DeviceManager();
		initView();
		mReFreshDeviceReceiver = new ReFreshDeviceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_DEVICE_ACTION);
		filter.addAction("com.delete.DEVICE");
		filter.addAction("com.check.GATWAY");
		// Highest priority so this receiver is offered ordered broadcasts of these actions before
		// other receivers.
		filter.setPriority(Integer.MAX_VALUE);
		// Registered against the activity; onDestroyView unregisters this same instance, as the
		// screen is detached and re-attached.
		getActivity().registerReceiver(mReFreshDeviceReceiver, filter);
		changeTitle();
		getDeviceList();
		return _view;
	}
	/**
	 * Posted by checkEndError to hide the status bar five seconds after an error is shown.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			checkclose();
		}
	};

	/**
	 * Builds the drag-sort list: the controller is both the float-view manager and the touch
	 * listener, so dragging only starts from the drag_handle view inside a row.
	 */
	private void initView() {
		initTitle();
		smartCheckRl = (RelativeLayout) _view.findViewById(R.id.smart_check_rl);
		loadNewDeviceTxt = (TextView) _view.findViewById(R.id.load_new_device_txt);
		scannerImg = (ImageView) _view.findViewById(R.id.scanner_img);
		scannerAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.scanner_anim);

		dslv = (DragSortListView) _view.findViewById(R.id.dslv);
		deviceListAdapter = new DeviceList2Adapter(_context);
		// The controller starts with the field defaults (no remove, no sort); refreshView later
		// pushes the current sortEnabled into it.
		controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		controller.setBackgroundColor(Color.WHITE);

		dslv.setFloatViewManager(controller);
		dslv.setOnTouchListener(controller);
		dslv.setDragEnabled(dragEnabled);
		dslv.setDropListener(onDrop);
		dslv.setRemoveListener(onRemove);
		dslv.setOnItemClickListener(item_ClickListener);
		
		// update ui
		dslv.setAdapter(deviceListAdapter);
		deviceListAdapter.notifyDataSetChanged();
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Draws the list once the activity exists; refreshView reads MyApplication's deviceList,
		// which must already be non-null here.
		refreshView();
		
	}
	
	private void initTitle() {
		mTitleLeftMenuImg = (ImageView) _view
				.findViewById(R.id.title_left_menu);
		mTitleLeftMenuImg.setOnClickListener(titleOnclick);
		mSortImg = (ImageView) _view
				.findViewById(R.id.title_sort_img);
		mSortImg.setOnClickListener(titleOnclick);
		mTitleAdd =  (ImageView) _view.findViewById(R.id.title_add_img);
		mTitleAdd.setOnClickListener(titleOnclick);
		myRefreshView = (MyRefreshView) _view.findViewById(R.id.title_refresh_mrv);
		myRefreshView.setOnClickListener(titleOnclick);
	}
	
	@Override
	public void onDestroyView() {
		// Unregisters the instance registered in onCreateView.
		getActivity().unregisterReceiver(mReFreshDeviceReceiver);
		super.onDestroyView();
	}
	
	/**
	 * Switches the sort button between the save icon (sorting) and the sort icon; the button ends
	 * up visible in both cases.
	 */
	public void changeTitle() {
		mSortImg.setVisibility(View.GONE);
		{
			if (sortEnabled) {
				mSortImg.setImageResource(R.drawable.action_save);
			}else {
				mSortImg.setImageResource(R.drawable.sort_nav);
			}
			mSortImg.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Opens the add-device screen with the current selection id and action 0.
	 */
	View.OnClickListener btn_add_ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("currSelDeviceID", currSelDeviceID);
			bundle.putInt("action", 0);
			intent.setClass(_context, DeviceAddActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	/**
	 * 正在检测
	 * @param chenkname
	 */
	private void toCheck(String chenkname) {
		// Shows the bar in its "checking" colour with the scanning animation and removes any tap
		// action left from an earlier error, so the bar cannot be tapped mid-check.
		try {
	 		smartCheckRl.setVisibility(View.VISIBLE);
	 		smartCheckRl.setOnClickListener(null);
	 		smartCheckRl.setBackgroundColor(_context.getResources().getColor(R.color.check_gateway));
	 		loadNewDeviceTxt.setText(chenkname);
	 		scannerImg.setVisibility(View.VISIBLE);
	 		scannerImg.startAnimation(scannerAnim);
		} catch (Exception e) {
			Toast.makeText(_context, "toCheckError", Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Switches the bar to the error colour and stops the scanner. It does not change the tap
	 * action, so callers set their own listener right after this call.
	 */
	private void checkEndError(String checkeror){
		try {
			smartCheckRl.setVisibility(View.VISIBLE);
			smartCheckRl.setBackgroundColor(_context.getResources().getColor(R.color.checked_error));
			loadNewDeviceTxt.setText(checkeror);
			scannerImg.clearAnimation();
			scannerImg.setVisibility(View.GONE);
			// Removing the pending close first means only the latest error's five-second timer is
			// in effect.
			myHandler.removeCallbacks(runnable);
			myHandler.postDelayed(runnable, 5000);
		} catch (Exception e) {
		}
	}
	/**
	 * Hides the bar and clears its tap action, undoing both toCheck and checkEndError.
	 */
	private void checkclose(){
		try {
			smartCheckRl.setVisibility(View.GONE);
			smartCheckRl.setOnClickListener(null);
			scannerImg.clearAnimation();
			scannerImg.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
	/**
	 * Reports an empty device list with a tap-to-add prompt, otherwise hides the bar. In both
	 * cases it then starts UpdateService with type 2 and asks for the gateway check.
	 */
	public void chekcIsDeviceToSomething(){
		toCheck("正在检设备...");
		// A null list and an empty list are treated the same.
		if (MyApplication.getMyApplication().deviceList == null
				|| MyApplication.getMyApplication().deviceList.size() == 0) {
			checkEndError("您还没有添加任何设备.请先添加设备.");
			smartCheckRl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showComfireAddDeviceDialog(0);
				}
			});
		}
		else {
			checkclose();
		}
		// The service and the gateway broadcast are sent even when no devices exist.
		Intent intent = new Intent(_context,
				UpdateService.class);
		intent.putExtra("type", 2);
		_context.startService(intent);
		_context.sendBroadcast(new Intent(MyEReciveBroadcast.CHECK_GATEWAY));
	}

	/**
	 * OnItemClickListener
	 */
	private int currentIntoType = 1;
	/**
	 * Opens the control screen for a tapped row. The device comes from the tag on the row's
	 * img_device_type view. Devices with a terminal id go to security detail for types 8 to 11;
	 * other types need rfStatus > 0, otherwise an offline toast. Devices without a terminal id
	 * only open for types 12 and 13.
	 */
	AdapterView.OnItemClickListener item_ClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// The progress dialog is stopped either by a branch below or by mHandler when the
			// detail request replies.
			startProgressDialog();
			currentIntoType = 1;
			MyRefreshView img_device_type = (MyRefreshView) view.findViewById(R.id.img_device_type);
			BaseDevice _device =  (BaseDevice) img_device_type.getTag();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("currSelDeviceID", _device.getId());
			if (_device != null && _device.gettId() != null && !_device.gettId().equals("")) {
				// A null or empty terminal id sends control to the RF branch at the end.
				if (_device.getType() == 8 
						|| _device.getType() == 9 	
						|| _device.getType() == 10 
						|| _device.getType() == 11) {
					SecurityBean sb = (SecurityBean)_device;
					mDeviceManager.getSecurityDetail(_context, mHandler, sb);
				} else {
					lastAddName = "";
					// rfStatus of zero or below is reported as offline and no request is sent.
					if (_device.getRfStatus() > 0) {
						if (_device.getType() == 6) {
							PlugBean pb = (PlugBean) _device;
							mDeviceManager.getPlusDetail(_context, mHandler, pb);
						} else if (_device.getType() == 7){
							// Switch detail goes through mHandler case 147, which launches
							// SwitchActivity.
							currentIntoType = INTO_SWACH_CONTROL_TYPE;
							SwitchBean sb = (SwitchBean)_device;
							mDeviceManager.getSwitchDetail(_context, mHandler, sb);
						} else {
							if (_device.getType() == 1) {
								ACDevices addev = (ACDevices) _device;
								// instructionType 0 fetches the AC detail first (reply 135), and
								// that reply chooses the library-download screen; any other value
								// opens ACActivity directly with the row's data.
								if (addev.getInstructionType() == 0) {
									mDeviceManager.getAcDetail(_context, mHandler, addev);
									return;
								} else {
									bundle.putParcelable("device", addev);
									intent.setClass(_context, ACActivity.class);
									stopProgressDialog();
								}
							} else if(_device.getType() == 4 
									|| _device.getType() == 2) {
								TVAudioBean tab = (TVAudioBean)_device;
								mDeviceManager.getTVAudioDetail(_context, mHandler, tab);
								return;
							} else if (_device.getType() == 8
									|| _device.getType() == 9
									|| _device.getType() == 10
									|| _device.getType() == 11) {
								SecurityBean sb = (SecurityBean)_device;
								mDeviceManager.getSecurityDetail(_context, mHandler, sb);
								return;
							} else {
								bundle.putParcelable("device", _device);
								intent.setClass(_context, IRControlActivity.class);
								stopProgressDialog();
							}
							intent.putExtras(bundle);
							// Only the direct AC and generic IR branches reach here; the branches
							// that send a detail request return or launch from mHandler instead.
							startActivityForResult(intent, currentIntoType);
						}
					} else {
						showToast(getResources().getString(
								R.string.toast_smart_ir_device_offline));
						stopProgressDialog();
					}
				}
			} else {
				// Types 12 and 13 need no terminal id and open RFControlActivity without a server
				// request.
				if (_device.getType() == 12 || _device.getType() == 13) {
					intent.setClass(_context, RFControlActivity.class);
					bundle.putParcelable("device", _device);
					intent.putExtras(bundle);
					startActivityForResult(intent, currentIntoType);
					stopProgressDialog();
					return;
				}
				showToast(getResources().getString(
						R.string.toast_smart_ir_not_specify_device));
				stopProgressDialog();
			}
		}
	};
	
	/**
	 * Opens the AC library-download screen for currSelDeviceID from the fragment's context.
	 */
	DialogInterface.OnClickListener ok_onclick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("currSelDeviceID", currSelDeviceID);
			intent.putExtras(bundle);
			intent.setClass(_context, ACGuideLibDowloadActivity.class);
			_context.startActivity(intent);
		}
	};

	/**
	 * Pull-to-refresh on a ScrollView reloads the device list the same way as the refresh button.
	 */
	PullToRefreshBase.OnRefreshListener<ScrollView> list_OnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
			getDeviceList();
		}
	};

	/**
	 * Moves the dropped row inside the adapter; a drop onto the same position changes nothing. The
	 * new order is sent when sort mode is toggled.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				deviceListAdapter.update(from, to);
				deviceListAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Removal is disabled in the controller, so this only reports the index in a toast.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			showToast("onRemove:" + which);
		}
	};
	/**
	 * Receives DeviceManager replies. msg.what picks the request, and the bundle's "result" equals
	 * 1 on success with the model under "data". Each detail reply opens its control screen with
	 * request code 1.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			Intent intent;
			Bundle bundle = msg.getData();
			int result = bundle.getInt("result");
			switch (msg.what) {
			// Security detail reply: on success opens SecurityActivity with the returned device.
			case 148:
				if (result == 1) {
					currentIntoType = 1;
					SecurityBean pbDevices = (SecurityBean) bundle.getParcelable("data");
					intent = new Intent();
					intent.setClass(_context, SecurityActivity.class);
					bundle = new Bundle();
					bundle.putInt("currSelDeviceID", pbDevices.getId());

					bundle.putParcelable("device", pbDevices);

					intent.putExtras(bundle);
					startActivityForResult(intent, currentIntoType);
				} else {
					Toast.makeText(_context, "初使化数据失败,请重试!", Toast.LENGTH_SHORT).show();
				}
				break;
			// Device-list reply: stores the list in MyApplication, which refreshView then reads.
			// On failure the bar shows the terminal-check error and the refresh lock is released.
			case 5:
				if (result == 1) {
					MyApplication.getMyApplication().deviceList = bundle.getParcelableArrayList("data");
					refreshView();
					checkclose();
					// The rooms, terminals and device details follow; their reply (3) runs the checks.
					SendHttpRequest(0);
				} else {
					chekcTimeralError();
					isRefreshing = false;
				}
				break;
			case 147:
				if (result == 1) {
					currentIntoType = 1;
					SwitchBean pbDevices = (SwitchBean) bundle.getParcelable("data");
					intent = new Intent();
					intent.setClass(_context, SwitchActivity.class);
					bundle = new Bundle();
					bundle.putInt("currSelDeviceID", pbDevices.getId());

					bundle.putParcelable("device", pbDevices);

					intent.putExtras(bundle);
					startActivityForResult(intent, currentIntoType);
				} else {
					Toast.makeText(_context, "初使化数据失败,请重试!", Toast.LENGTH_SHORT).show();
				}
				break;
			case 136:
				if (result == 1) {
					currentIntoType = 1;
					TVAudioBean acDevices = (TVAudioBean) bundle.getParcelable("data");
					intent = new Intent();
					intent.setClass(_context, IRMutilControlActivity.class);
					bundle = new Bundle();
					bundle.putInt("currSelDeviceID", acDevices.getId());

					bundle.putParcelable("device", acDevices);

					intent.putExtras(bundle);
					startActivityForResult(intent, currentIntoType);
				} else {
					Toast.makeText(_context, "初使化数据失败,请重试!", Toast.LENGTH_SHORT).show();
				}
				break;
			case 135:
				if (result == 1) {
					currentIntoType = 1;
					ACDevices acDevices = (ACDevices) bundle.getParcelable("data");
					intent = new Intent();
					// The detail reply decides the screen again: instructionType 0 still goes to
					// the library download.
					if (acDevices.getInstructionType() == 0) {
						intent.setClass(_context, ACGuideLibDowloadActivity.class);
					} else {
						intent.setClass(_context, ACActivity.class);
					}
					bundle = new Bundle();
					bundle.putInt("currSelDeviceID", acDevices.getId());

					bundle.putParcelable("device", acDevices);

					intent.putExtras(bundle);
					startActivityForResult(intent, currentIntoType);
				} else {
					Toast.makeText(_context, "初使化数据失败,请重试!", Toast.LENGTH_SHORT).show();
				}
				break;
			case 146:
				if (result == 1) {
					currentIntoType = 1;
					PlugBean pbDevices = (PlugBean) bundle.getParcelable("data");
					intent = new Intent();
					intent.setClass(_context, PlugActivity.class);
					bundle = new Bundle();
					bundle.putInt("currSelDeviceID", pbDevices.getId());

					bundle.putParcelable("device", pbDevices);

					intent.putExtras(bundle);
					startActivityForResult(intent, currentIntoType);
				} else {
					Toast.makeText(_context, "初使化数据失败,请重试!", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			stopProgressDialog();
		}
	};
	/**
	 * Receives replies from GlobalModels' asynchronous requests. The JSON body is in
	 * "ReceiveMessage", and msg.what is the code passed with the request (131 terminals, 69 save
	 * sort, 3 rooms, 5 sort start).
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			// When ResultCheck rejects the message, the screen is reset and no case below runs.
			if (!GlobalModels.ResultCheck(_context, msg)) {
				refreshView();
				checkclose();
				stopProgressDialog();
			} else {
				// Stays -1 if the body is not valid JSON, so every case then takes its failure
				// path.
				int result = -1;
				JSONObject jsonObject;
				Bundle bundle = msg.getData();
				String data = bundle.getString("ReceiveMessage");
				try {
					jsonObject = new JSONObject(data);
					result = GlobalModels.getFromJsonInt(jsonObject,
							"result");
				} catch (JSONException e) {
					Log.i("SmartUpFragment", "transferFormJson() error", e);
				}
				switch (msg.what) {
				case 131:
					// Counted before parsing, so toCheckifshow can tell when every gateway has
					// answered, failures included.
					checkCount++;
					if (result == 1) {
						decodeGateway(data);
					} else {
						chekcTimeralError();
					}
					break;
				case 69:
					if (result == 1) {
						showToast("保存成功");
						changeTitle();
					}else {
						changeTitle();
					}
					break;
				case 3:
					// The rooms reply ends the refresh, and chekcIsDeviceToSomething then checks
					// devices and starts the gateway check.
					if (result == 1) {
						GlobalModels.roomList.transferFormJson(data);
						isRefreshing = false;
						chekcIsDeviceToSomething();
					}else {
						// -3 is reported as the user being disconnected; other failure codes leave
						// the bar as it is.
						if(result==-3){
							showToast("用户已断开！");
							checkclose();
						} 
					}
					break;
				case 5:
					changeTitle();
					break;
				default:
					break;
				}
				// Runs after every handled reply, which also stops the refresh spinner and clears
				// isRefreshing.
				refreshView();
				stopProgressDialog();
				super.handleMessage(msg);
			}
		}
	};
	/**
	 * Number of terminal-list replies received since beginCehckHasTermina reset it.
	 */
	private int checkCount =0;
	/**
	 * Set by the worker in decoce as soon as any gateway returns a terminal.
	 */
	private boolean hasTermina = false;
	
	/**
	 * 刷新设备列表界面
	 */
	public void refreshView() {
		// Pushes the sort flags to the adapter, the controller and the list, so toggling sort mode
		// only takes effect after this runs.
		deviceListAdapter.setSortEnabled(sortEnabled);
		controller.setSortEnabled(sortEnabled);
		dslv.setDragEnabled(dragEnabled);
		deviceListAdapter.notifyDataSetChanged();
		// Sizes the list to its rows after the adapter has been notified.
		GlobalModels.setListViewHeightBasedOnChildren(dslv);
		
		// Needs a non-null deviceList; with an empty list the index passed is -1.
		dslv.setSelection(MyApplication.getMyApplication().deviceList.size() - 1);
		stopProgressDialog();
		isRefreshing = false;
		myRefreshView.stopRefresh();
	}

	/**
	 * 检测设备(需从后台拉数据)
	 */
	private void getDeviceList() {
		// Shows the checking bar and takes the refresh lock until mHandler case 5 or refreshView
		// releases it.
		toCheck("正在检测设备..");
		isRefreshing = true;
		mDeviceManager.getDevicesList(_context, mHandler);
	}
	
	/**
	 * 添加终端或保存记录用
	 * @param type
	 */
	public void SendHttpRequest(int type) {
		// Types 0, 2 and 3 each send one request with the gateway id "gid" and route the reply to
		// myHandler under their own what code.
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		if (type == 0) {
			toCheck("正在检测设备..");
			isRefreshing = true;
			// The room list is requested with "ver" set to 2, and its reply is handled as case 3.
			reqParaMap.put("ver", "2");
			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							_context.getResources().getString(
									R.string.URL_DEVICE_ROOM_LIST_VIEW),
							myHandler, 3);

			// 添加终端方式:
		} else if (type == 1) {
			reqParaMap.put("deviceId", currSelDeviceID + "");
			reqParaMap.put("action", "addDevice");
			
			// 智能对键排序保存:
		} else if (type == 2) {
			// Types 2 and 3 send the same serialized data to the same URL; only the reply code
			// differs (5 or 69), and type 3 also shows a progress dialog.
			reqParaMap.put("data", MyApplication.getMyApplication().transferToJson() + "");
			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							_context.getResources().getString(
									R.string.URL_SMARTUP_SAVE_SORT),
							myHandler, 5);
		} else if (type == 3) {
			startProgressDialog();
			reqParaMap.put("data", MyApplication.getMyApplication().transferToJson() + "");
			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							_context.getResources().getString(
									R.string.URL_SMARTUP_SAVE_SORT),
							myHandler, 69);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		stopProgressDialog();
		// For the switch screen, only RESULT_OK (-1) matters and it only redraws rows.
		if (requestCode == INTO_SWACH_CONTROL_TYPE) {
			if (-1 == resultCode) {
				deviceListAdapter.notifyDataSetChanged();
			}
		} else {
			// Any other request: 0 (RESULT_CANCELED) reloads the list, 1 (RESULT_FIRST_USER)
			// redraws, closes any visible bar and reloads, and other codes are ignored.
			switch (resultCode) {
			case 0:
				getDeviceList();
				break;
			case 1:
				refreshView();
				if (smartCheckRl.getVisibility() == View.VISIBLE) {
					checkclose();
				}
				getDeviceList();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * 解析网关返回的json数据
	 * @param json
	 */
	private void decodeGateway(String json){
		// An empty reply is reported as a failed terminal check without parsing.
		if (json.equals("")) {
			chekcTimeralError();
		}else{
			try {
				JSONObject jsonObject = new JSONObject(json);
				decoce(jsonObject);
			} catch (JSONException e) {
				chekcTimeralError();
				Log.i("gatewayInfo", "transferFormJson() error", e);
			}
		}
	}
	/**
	 * Shows "terminal check failed" and lets a tap on the bar close it.
	 */
	private void  chekcTimeralError(){
		checkEndError("终端检测失败");
		smartCheckRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkclose();
			}
		});
	}
	/**
	 * Parses a gateway's terminal list on MyApplication's thread pool and stores it in
	 * GlobalModels.gatewayInfo. The UI check then runs on the main thread through runOnUiThread.
	 */
	private void decoce(final JSONObject jsonObject) {
		MyApplication.getMyApplication().tpoole.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<SmartDevice> sds = new ArrayList<SmartDevice>();
				try {
					if (jsonObject != null) {
						// Reading mId and result makes a reply without them throw and land in the
						// catch below.
						jsonObject.getString("mId");
						jsonObject.getInt("result");
						JSONArray smartd = jsonObject.getJSONArray("terminals");
						for (int i = 0; i < smartd.length(); i++) {
							// Any terminal in any reply marks the whole check as having terminals;
							// the flag is only reset in beginCehckHasTermina.
							hasTermina = true;
							JSONObject seObj = smartd.getJSONObject(i);
							SmartDevice sd = new SmartDevice();
							sd.setTid(seObj.getString("tId"));
							sd.setAliasName(seObj.getString("name"));
							sd.setTerminalType(seObj.getInt("irType"));
							sd.setRoomId(seObj.getInt("roomId"));
							sd.setRfStatus(seObj.getInt("conSignal"));
							sd.setPowerSaveMode(seObj.getInt("powerSaveMode"));
							sd.setEnableDataCollect(seObj.getInt("enableDataCollect"));
							sds.add(sd);
						}
						// Each reply replaces the stored terminal list, so the list left is the
						// one from the last gateway processed.
						GlobalModels.gatewayInfo.setSmartDevices(sds);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								toCheckifshow();
							}
						});

					}
				
				} catch (Exception e) {
					chekcTimeralError();
				}
			}
		});
	}
	
	/**
	 * Shows "no terminals" only when no gateway has reported a terminal and the replies counted
	 * equal the number of mediators. With two gateways and empty replies, the first gives 1 ≠ 2
	 * and closes the bar; the second gives 2 == 2 and shows the prompt.
	 */
	private void toCheckifshow() {
		if (!hasTermina
				&& GlobalModels.mediatorList.size() == checkCount) {
			checkEndError("您还没有终端.可添加终端.");
			smartCheckRl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showComfireAddDeviceDialog(1);
				}
			});
		}else {
			checkclose();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.i("onResume", "onResume");

		deviceListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void showToast(String txt){
		// The first call creates the Toast with the activity; later calls change its text and show
		// it again.
		if(mToast == null){
			mToast = Toast.makeText(getActivity(), txt, Toast.LENGTH_SHORT);
		}else{  
			mToast.setText(txt);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	
	/**
	 * 消除Toast
	 */
	public void cancleToast(){
		if (mToast != null) {
			mToast.cancel();
		}
	}

	/**
	 * Reacts to three broadcasts: a request to refresh the list, the gateway check and a device
	 * deletion.
	 */
	class ReFreshDeviceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 重新刷新控制界面上的设备列表
			if (REFRESH_DEVICE_ACTION.equals(action)) {
				// type 0 reloads the list from the server; any other value only redraws from the
				// list already held. Both are refused while isRefreshing is set.
				int type = intent.getIntExtra("type", 0);
				if (type == 0) {
					// 正在检测设备,不做其他操作
					if (isRefreshing) {
						Toast.makeText(getActivity(), "客官.别急!请检测完后再操作哦..!", Toast.LENGTH_SHORT)
								.show();
						myRefreshView.stopRefresh();
						// 刷新 就是查下设备列表
					} else {
						getDeviceList();
					}
				} else {
					if (isRefreshing) {
						Toast.makeText(getActivity(), "客官.别急!请检测完后再操作哦..!", Toast.LENGTH_SHORT)
								.show();
						myRefreshView.stopRefresh();
					} else {
						refreshView();
					}
				}
			} else if ("com.check.GATWAY".equals(action)) {
				// Counts the mediators and notes whether any has status 1; a null mediatorList
				// skips the whole check.
				int count = 0; 
				boolean isonline = false;
				if (GlobalModels.mediatorList != null) {
					for (Mediator m : GlobalModels.mediatorList) {
						if (m.getStatus() == 1) {
							isonline = true;
						}
						++count;
					}
					// No registered gateway: the bar shows an error and a tap opens the gateway
					// list.
					if (count == 0) {
						checkEndError("您还没注册网关,请到设置界面添加网关!");
						isRefreshing = false;
						smartCheckRl.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(_context, GateWayListAcitivity.class);
								startActivity(intent);
							}
						});
					}else {
						// Gateways exist but none is online: a tap offers a re-check. If at least
						// one is online the bar is left unchanged.
						if(!isonline){
							checkEndError("网关不在线,接入网关30秒左右刷新状态.");
							isRefreshing = false;
							smartCheckRl.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									showComfireAddDeviceDialog(3);
								}
							});
						}
					}
				}
			} else if ("com.delete.DEVICE".equals(action)) {
				// Removes the row at the broadcast's "position"; a missing extra or bad index
				// throws, and the exception is swallowed.
				stopProgressDialog();
				try {
					int position = intent.getExtras().getInt("position");
					deviceListAdapter.remove(position);
				}catch (Exception e) {
				}	
			}
		}
	}
	/**
	 * Resets the counters, then sends one terminal-list request per mediator; each reply arrives
	 * as myHandler case 131.
	 */
	private void beginCehckHasTermina() {
		checkCount =0;
		hasTermina = false;
		for (Mediator m : GlobalModels.mediatorList) {
			toCheckGateWayHasTermina(m.getMid());
		}
	}
	/**
	 * Sends the gateway's mId to the terminal-list URL with the reply code 131.
	 */
	private void toCheckGateWayHasTermina(String mid) {
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("mId", mid);
		GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
				reqParaMap,
				_context.getResources().getString(R.string.URL_TERMINAL_LIST,getActivity()),
				myHandler, 131);
	}
	/**
	 * 注册新设备对话框
	 */
	private void showComfireAddDeviceDialog(final int type) {
		// Builds a prompt whose text comes from getShowMsg. The dialog is kept in mOutLoginDialog
		// so both buttons can dismiss it.
		MyCustomDialog.Builder mDialogBuilder = new MyCustomDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.custom_text_dialog, null);
		TextView textView = (TextView) view.findViewById(R.id.context_txt);
		textView.setText(getShowMsg(type));
		// Type 0 confirms going to add a device; types 1 to 3 offer to run the check again.
		String s = type == 0 ? "确认" : "重新检测";
		mDialogBuilder
				.setTitle("提示")
				.setContentView(view)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mOutLoginDialog.dismiss();
							}
						})
				.setPositiveButton(s,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Type 0 opens the add-device screen with no selection (-1); types
								// 1, 2 and 3 all reload the device list.
								if (type == 0) {
									currSelDeviceID = -1;
									action = 0;
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putInt("currSelDeviceID", currSelDeviceID);
									intent.setClass(_context, DeviceAddActivity.class);
									intent.putExtras(bundle);
									startActivity(intent);
								}else if (type == 1) {
									getDeviceList();
								} else if (type ==2) {
									getDeviceList();
								}else if (type == 3) {
									getDeviceList();
								}
								mOutLoginDialog.dismiss();
							}
						});
		mOutLoginDialog = mDialogBuilder.create();
		mOutLoginDialog.show();
	
	}
	/**
	 * Maps the prompt type to its message; any type outside 0 to 3 gives an empty string.
	 */
	private String getShowMsg(int type) {
		String temp = "";
		switch (type) {
		case 0:
			temp = "您还没有设备,点击确认进入添加设备界面。";
			break;
		case 1:
			temp = "添加终端后,几秒钟后再刷新。";
			break;
		case 2:
			temp = "您还没有网关,请先绑定一个网关";
			break;
		case 3:
			temp = "网关绑定后,30秒左右会更新状态.";
			break;
		default:
			break;
		}
		return temp;
	}
}
