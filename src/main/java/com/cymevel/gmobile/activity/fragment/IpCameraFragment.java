/*
 * Shows the user's IP cameras in a list, keeps each one connected through NativeCaller, and lets
 * the user open, configure, add or delete cameras. onActivityCreated fills the list from the local
 * database, registers this fragment as the BridgeService client, and then asks the server for the
 * camera list. A successful reply (message 291) refills SystemValue.arrayList, writes each camera
 * to the database, and runs GetDataTask, which starts the service, runs native setup once per
 * ISRUN=false period, and starts connections. Native status and snapshot callbacks go through
 * PPPPMsgHandler, and add, modify and delete broadcasts go through CameraInfoReceiver; both update
 * the shared adapter and its list.
 */
package com.cymevel.gmobile.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.ipcamera.AddIpCameraWizardActivity;
import com.cymevel.gmobile.ipcamera.BridgeService;
import com.cymevel.gmobile.ipcamera.EditIpCameraActivity;
import com.cymevel.gmobile.ipcamera.IpCamera;
import com.cymevel.gmobile.ipcamera.PlayActivitySport;
import com.cymevel.gmobile.ipcamera.SystemValue;
import com.cymevel.gmobile.ipcamera.bean.CameraParamsBean;
import com.cymevel.gmobile.ipcamera.utils.DataBaseHelper;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.MyRefreshView;
import com.cymevel.gmobile.view.adapter.IpCameraListAdapter;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

/**
 * BridgeService calls the IpcamClientInterface methods below. BSMsgNotifyData and a successful
 * BSSnapshotNotify only post to PPPPMsgHandler, so the adapter refresh runs on the handler's
 * thread rather than the caller's.
 */
public class IpCameraFragment extends BaseFragment implements
		BridgeService.IpcamClientInterface {
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_MANUAL_REFRESH = 0;
	private static final String TAG = "IpCameraFragment";
	/**
	 * Bundle keys that BSMsgNotifyData writes and PPPPMsgHandler reads back.
	 */
	private static final String STR_MSG_PARAM = "msgparam";
	private static final String STR_DID = "did";
	View _view;

	private ImageView mTitleLeftMenuImg;// 左边菜单图标
	private MyRefreshView myRefreshView;// 右边刷新数据
	private ImageView mTitleAdd;// 添加

	// 设备列表

	private ListView mylist;

	/**
	 * Static, so StartCameraPPPP and StopCameraPPPP reach it by class name; each onActivityCreated
	 * replaces it with a new adapter.
	 */
	public static IpCameraListAdapter listAdapter;// 列表适配器
	/**
	 * Time of the last accepted click. The title refresh button (2000 ms gap) and the row settings
	 * button (3000 ms gap) share it.
	 */
	private long time = 0;
	private long time2 = 0;
	private int option = 0xFFFF;

	/**
	 * Overwritten by every message PPPPMsgHandler handles.
	 */
	private String did;
	private int currSelRowID = -1;
	private boolean isloading = false;
	private DataBaseHelper helper = null;
	/**
	 * Relative to external storage; showPlayLastBmp looks for <did>.jpg in this folder.
	 */
	static String picPath = "/DCIM/Camera";
	static String voidePath = "/MyE_FOR_CN/viode/";
	static String picidPath = "/MyE_FOR_CN/picid/";
	public  ArrayList<IpCamera> datas = new ArrayList<IpCamera>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.activity_ipcamera, null);
		return _view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_context = super.getActivity();
		// The helper must exist before initCameraList reads the cursor, and initCompoent must run
		// first so that listAdapter is not null there.
		helper = DataBaseHelper.getInstance(_context);
		initCompoent();
		initCameraList();
		// Registers this fragment as the BridgeService client, so native status and snapshot
		// callbacks reach this instance.
		BridgeService.setIpcamClientInterface(this);
		SystemValue.ISRUN = false;
		// The 291 reply to this request refills the list and runs GetDataTask again.
		SendHttpRequest();
	}

	private void initCompoent() {
		initTitle();
		mylist = (ListView) _view.findViewById(R.id.mylist);
		listAdapter = new IpCameraListAdapter(_context);
		// The adapter is handed SystemValue.arrayList, which delete, settings and other methods
		// here also index by row position.
		listAdapter.setmData(SystemValue.arrayList);
		listAdapter.set_onClickListener(_onClickListener);
		mylist.setAdapter(listAdapter);
		mylist.setOnItemClickListener(list_OnItemClickListener);
		mylist.setOnItemLongClickListener(list_OnItemLongClickListener);

	}

	private void initTitle() {
		mTitleLeftMenuImg = (ImageView) _view.findViewById(R.id.title_left_menu);
		mTitleLeftMenuImg.setOnClickListener(titleOnclick);
		mTitleAdd = (ImageView) _view.findViewById(R.id.title_add_img);
		mTitleAdd.setOnClickListener(titleOnclick);
		myRefreshView = (MyRefreshView) _view.findViewById(R.id.title_refresh_mrv);
		myRefreshView.setOnClickListener(titleOnclick);
	}
	
	View.OnClickListener titleOnclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_menu:
				toggle();
				break;
			case R.id.title_add_img:
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Opens the add wizard with request code 1; onActivityResult fetches the list
				// again when it returns RESULT_OK.
				bundle.putInt("sel_auto_position", -1);
				bundle.putInt("action", 0);
				intent.setClass(_context, AddIpCameraWizardActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
				break;
			case R.id.title_refresh_mrv:
				long time3 = System.currentTimeMillis();
				// Debounce example: with time=10000, a click at 11500 (gap 1500) is ignored, and a
				// click at 12100 is accepted and becomes the new time.
				if (time3 - time > 2000) {
					time = time3;
					// isRefreshing is true from SendHttpRequest() until myHandler handles the
					// reply, so a second list request cannot overlap the first.
					if(isRefreshing){
						showPicToast("客官.别急!请检测完后再操作哦..!");
						myRefreshView.stopRefresh();
						break;
					}
					// A refresh is also refused while any camera still has status 0.
					if (checkIsConnection()) {
						showPicToast("客官.别急!请等待所有视频连接完成后再进行刷新!");
						myRefreshView.stopRefresh();
						break;
					}
					myRefreshView.startRefresh();
					SendHttpRequest();
				}
				break;
				
			}
		}
	};
/**
 * 刷新视图
 */
	public void refreshView() {
		listAdapter.notifyDataSetChanged();
		stopProgressDialog();
	}
/**
 * 列表项设置按钮点击
 */
	View.OnClickListener _onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgBtnPPPPSetting:
				long time3 = System.currentTimeMillis();
				// The row view's tag must hold the position as a decimal string, or parseInt
				// throws.
				int position = Integer.parseInt(v.getTag().toString());
				if (time3 - time > 3000) {
					time = time3;
					showSetting(position);
					break;
				}default:
					break;
			}
		}
	};

	private void initCameraList() {
		// Columns 1 to 5 are read as dataId, name, did, user and pwd; column 0 is not used.
		Cursor cursor = helper.fetchAllCameras();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int dataId = cursor.getInt(1);
				String name = cursor.getString(2);
				String did = cursor.getString(3);
				String user = cursor.getString(4);
				String pwd = cursor.getString(5);
				listAdapter.AddCamera(dataId,name, did, user, pwd);
			}
			listAdapter.notifyDataSetChanged();
			SystemValue.ISRUN = false;
			// Only runs when a cursor came back, so a null cursor means no connections are started
			// from here.
			new GetDataTask().execute();
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the add wizard. Request code 2 is the play screen, which returns
		// result code 2 with the camera's did so its last saved picture can be shown in the list.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				SendHttpRequest();
			}
		}
		 else if (requestCode == 2) {
			if (resultCode == 2) {
				 String did = data.getStringExtra("did");
				 showPlayLastBmp(did);
			}
		}
	}
/**
 * 显示上次播放的图片
 * @param did
 */
	private void showPlayLastBmp(final String did){
		// Decodes on the application pool to keep file reads off the caller's thread. A missing
		// file makes decodeFile return null, and that null is passed to the adapter. Only a true
		// return from UpdateCameraImage posts SNAPSHOT.
		MyApplication.getMyApplication().tpoole.execute(new Runnable() {
			@Override
			public void run() {
				File div = new File(Environment.getExternalStorageDirectory(), picPath);
				File file = new File(div, did + ".jpg");
				String filepath = file.getAbsolutePath();
				Bitmap bitmap =	BitmapFactory.decodeFile(filepath);
				if(listAdapter.UpdateCameraImage(did, bitmap)){
					PPPPMsgHandler.sendEmptyMessage(SNAPSHOT);
				}
			}
		});
	}
	
	
	/**
	 * Starts each listed camera in row order, sleeping 100 ms before each one; five cameras take
	 * about 500 ms. StartPPPPThread runs it on the pool.
	 */
	private void StartCameraPPPP() {
		int count = IpCameraFragment.listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			CameraParamsBean bean = IpCameraFragment.listAdapter.getOnItem(i);
			try {
				Thread.sleep(100);
			}catch (Exception e) {
			}
			NativeCaller.StartPPPP(bean.getDid(), bean.getUser(),
					bean.getPwd());
		}
	}

	/**
	 * Restarts each camera: StopPPPP, a 300 ms pause, then StartPPPP with the same credentials.
	 * Four cameras take about 1.2 s.
	 */
	private void StopCameraPPPP() {
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			CameraParamsBean bean = listAdapter.getOnItem(i);
			NativeCaller.StopPPPP(bean.getDid());
			try {
				Thread.sleep(300);
			} catch (Exception e) {
			}
			NativeCaller.StartPPPP(bean.getDid(), bean.getUser(),
					bean.getPwd());
		}
	}
	private boolean isRefreshing = false;
	AdapterView.OnItemClickListener list_OnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Status 0 only shows a wait toast and status 5 does nothing. Status 2 opens the
			// player with request code 2. Any other status retries StartPPPP for that camera.
			CameraParamsBean bean = listAdapter.getOnItem(position);
			if (bean != null) {
				switch (bean.getStatus()) {
				case 0:
					showPicToast("正在连接中,请稍后.");
					break;
				case 5:
					break;
				case 2:
					String did = bean.getDid();
					String camera_name = bean.getName();
					String user = bean.getUser();
					String pwd = bean.getPwd();
					int Modep2p = bean.getMode();
					Intent in = new Intent(_context, PlayActivitySport.class);
					in.putExtra("camera_type", 1);
					in.putExtra("stream_type", 3);
					in.putExtra("camera_name", camera_name);
					in.putExtra("cameraid", did);
					in.putExtra("camera_user", user);
					in.putExtra("camera_pwd", pwd);
					in.putExtra("modep", Modep2p);
					startActivityForResult(in, 2);
					getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
					break;
				default:
					String did1 = bean.getDid();
					String user1 = bean.getUser();
					String pwd1 = bean.getPwd();
					Log.i("TAG", "camera-test1111--did=" + did1 + "   |user=" + user1);
					NativeCaller.StartPPPP(did1, user1, pwd1);

				}
			}

		}
	};
	/**
	 * Set by the long-click listener and read later by the delete task in showDelSureDialog.
	 */
	int longClick_position = -1;
	
	AdapterView.OnItemLongClickListener list_OnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			longClick_position = position;
			showDelSureDialog();
			// Returning true consumes the long press, so the item click listener does not also
			// run.
			return true;
		}
	};

	/**
	 * 确认后删除长按的设备
	 */
	private void showDelSureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setMessage(R.string.del_alert);
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new AsyncTask<Void, Void, Void>() {
							protected void onPreExecute() {
								startProgressDialog();
							};

							@Override
							protected Void doInBackground(Void... params) {
								Intent intent = new Intent("del_add_modify_camera");
								// The camera is found by the stored long-click position in
								// SystemValue.arrayList, so that list must still match the rows
								// shown.
								final String did = SystemValue.arrayList.get(
										longClick_position).getDid();
								if (delCameraFromdb(did)) {
									// The adapter change is posted to PPPPMsgHandler because
									// doInBackground runs off the UI thread, and adapter changes
									// that refresh the list must happen on the UI thread.
									PPPPMsgHandler.post(new Runnable() {
										@Override
										public void run() {
											listAdapter.delCamera(did);
											listAdapter.notifyDataSetChanged();
										}
									});
									NativeCaller.StopPPPP(did);
									intent.putExtra("cameraid", did);
									// Type 4 in del_add_modify_camera marks a deletion, the same
									// value the receiver's option 4 path broadcasts.
									intent.putExtra("type", 4);
									_context.sendBroadcast(intent);
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								stopProgressDialog();
								listAdapter.notifyDataSetChanged();
							};
						}.execute();
					}
				});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	public void showSetting(int position) {
		CameraParamsBean bean = SystemValue.arrayList.get(position);
		// Settings open only for status 2, and only if the camera grants authority or its user is
		// exactly "admin"; other cases get one of two toasts.
		if (bean.getStatus() == 2) {
			boolean authority = bean.isAuthority();
			if (authority || bean.getUser().equals("admin")) {
				Intent intent = new Intent(_context, EditIpCameraActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("cameraid", bean.getDid());
				intent.putExtra("camera_name", bean.getName());
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			} else {
				showPicToast(getResources().getString(
						R.string.main_not_administrator));
			}
		} else {
			showPicToast(getResources().getString(
					R.string.main_setting_prompt));
		}

	}

	@Override
	public void BSMsgNotifyData(String did, int type, int param) {
		Log.d(TAG,"type:"+type+" param:"+param);
		// The callback type becomes msg.what, and the param and did go in the bundle, so
		// PPPPMsgHandler switches on the native type code.
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);
		PPPPMsgHandler.sendMessage(msg);
	}
	/**
	 * Equals 200, which keeps it apart from the 0 and 1 types that PPPPMsgHandler also handles.
	 */
	private static final int SNAPSHOT = 0x00C8;
	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {
		Bitmap bmp = BitmapFactory.decodeByteArray(bImage, 0, len);
		// A frame that cannot be decoded is only logged, and the row keeps its old image.
		if (bmp == null) {
			Log.d(TAG,"bmp can't be decode...");
		} else {
			if(listAdapter.UpdateCameraImage(did, bmp)){
				PPPPMsgHandler.sendEmptyMessage(SNAPSHOT);
			}
		}
	}

	private Handler PPPPMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int msgParam = bd.getInt(STR_MSG_PARAM);
			int msgType = msg.what;
			// SNAPSHOT messages are empty, so for them did becomes null and msgParam becomes 0;
			// that case only refreshes the list.
			did = bd.getString(STR_DID);
			Log.d("test", "did==" + did + "  msgType=" + msgType);

			switch (msgType) {
			case 0:// 连接状态
				Intent intent = new Intent("camera_status_change");
				intent.putExtra("cameraid", did);
				intent.putExtra("pppp_status", msgParam);
				_context.sendBroadcast(intent);

				// Follow-up actions run only when the adapter reports a change in status, so a
				// repeated status value does nothing more.
				if (listAdapter.UpdataCameraStatus(did, msgParam)) {
					listAdapter.notifyDataSetChanged();
					if (msgParam == 2) {
						// On status 2 it requests system params 13, then a new thread sends two
						// PPPPCameraControl calls 500 ms apart. The did is copied into cameraId
						// because the did field can change before the thread runs.
						NativeCaller.PPPPGetSystemParams(did, 13);
						final String cameraId = did;
						new Thread() {
							public void run() {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								NativeCaller.PPPPCameraControl(cameraId, 0, 1);

								 try {
								 Thread.sleep(500);
								 } catch
								 (InterruptedException e) {
								 e.printStackTrace();
								 }
								 NativeCaller.PPPPCameraControl(cameraId, 13, 500);
							}
						}.start();
					}
					// Statuses 3, 5, 6, 7 and 8 stop that camera's connection.
					if (msgParam == 5 || msgParam == 3 || msgParam == 6
							|| msgParam == 7||msgParam==8) {
						NativeCaller.StopPPPP(did);
					}
				}
				break;
			case 1:// 连接模式
				 Log.d("shix", "shix:"+msgParam);
				listAdapter.UpdataCameraType(did, msgParam);
				break;

			case SNAPSHOT: {
				listAdapter.notifyDataSetChanged();
				break;
			}
			}
		};
	};

	@Override
	public void CameraStatus(String did, int status) {

	}

	@Override
	public void callBackUserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {
		Log.d("user", "user1:" + user1 + "\nuser2:" + user2
				+ "\nuser3:" + user3);
		// Only the third user and password pair goes to the adapter; the other pairs are only
		// logged.
		listAdapter.upadeUserAuthority(did, user3, pwd3);
	}

	/**
	 * Each bean whose did matches, ignoring case, triggers an action-3 save request; the local row
	 * is then deleted with helper.deleteCamera.
	 */
	private synchronized boolean delCameraFromdb(String did) {
		for (CameraParamsBean _bean : SystemValue.arrayList) {
			if (_bean.getDid().equalsIgnoreCase(did)) {
				SendHttpRequest(3, _bean);
			}
		}
		boolean bRes = true;
		if (helper.deleteCamera(did)) {
			bRes = true;
		}
		return bRes;
	}

	/**
	 * Rewrites each bean that matches oldDID in place and sends an action-2 save request for it;
	 * no database call is made here.
	 */
	private synchronized boolean UpdataCamera2db(String oldDID, String name,
			String did,String user, String pwd,int dataId) {
		for (CameraParamsBean _bean : SystemValue.arrayList) {
			if (_bean.getDid().equalsIgnoreCase(oldDID)) {
				_bean.setName(name);
				_bean.setDid(did);
				_bean.setUser(user);
				_bean.setPwd(pwd);
				_bean.setDataId(dataId);
				SendHttpRequest(2, _bean);
			}
		}
		return true;
	}

	private synchronized void addCamera2db(int dataId,String name, String did,
			String user, String pwd) {
		helper.createCamera(dataId,name, did, user, pwd);
	}

	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The reply is handled only when GlobalModels.ResultCheck accepts it; otherwise only
			// the dialog and refresh state are cleared.
			if (GlobalModels.ResultCheck(_context, msg)) {
				String ReceiveMessage = msg.getData().getString(
						"ReceiveMessage");
				int result = -1;
				try {
					// If parsing fails, result stays -1, so a 291 reply counts as a failure.
					JSONObject json_result = new JSONObject(ReceiveMessage);
					result = GlobalModels.getFromJsonInt(json_result,
							"result");

				} catch (Exception e) {
					Log.i("SwitchDeviceEditActivity", "transferFormJson() error", e);
				}
				switch (msg.what) {
				case 291:// 获取摄像头列表
					if (result == 1) {
						SystemValue.transferFormJson(ReceiveMessage);
						// Every camera in the server list is written to the database with
						// createCamera after transferFormJson refills SystemValue.arrayList.
						for (CameraParamsBean cpb : SystemValue.arrayList) {
							addCamera2db(cpb.getDataId(),cpb.getName(), cpb.getDid(),
									cpb.getUser(), cpb.getPwd());
						}  
						listAdapter.setmData(SystemValue.arrayList);
						refreshView();
						stopProgressDialog();
						new GetDataTask().execute();
					} else {
						showPicToast("获取数据失败");
					}
					myRefreshView.stopRefresh();
					isRefreshing = false;
					break;
				// Replies to save requests (292) end up here and only close the progress dialog.
				default:
					break;
				}
				stopProgressDialog();
				super.handleMessage(msg);

            }else {
				stopProgressDialog();
				myRefreshView.stopRefresh();
				isRefreshing = false;
			}
		}

	};

	/**
	 * Fetches the camera list for the logged-in gid from URL_IPCAMERA_VIEW; myHandler gets the
	 * reply as message 291.
	 */
	public void SendHttpRequest() {
		startProgressDialog();
		isRefreshing  = true;
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
				reqParaMap,
				_context.getResources().getString(
						R.string.URL_IPCAMERA_VIEW), myHandler,
				291);
	}
	
	/**
	 * Save request sent to URL_IPCAMERA_SAVE and answered as message 292. Callers here use action
	 * 2 for update and 3 for delete. Joining each value with "" turns it into text, so a null
	 * field is sent as the word null.
	 */
	public void SendHttpRequest(int action ,CameraParamsBean _bean) {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("id", ""+_bean.getDataId());
		reqParaMap.put("did", ""+_bean.getDid());
		reqParaMap.put("user", ""+_bean.getUser());
		reqParaMap.put("pwd", ""+_bean.getPwd());
		reqParaMap.put("name", ""+_bean.getName());
		reqParaMap.put("action", ""+action);
		GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
				reqParaMap,
				_context.getResources().getString(
						R.string.URL_IPCAMERA_SAVE), myHandler,
				292);
	}
/**
 * 
 * 显示提示信息
 * 
 * @param msg
 */
	private void showPicToast(String msg) {
		Toast toast = null;
		if (toast == null) {
			// A new toast is made on each call and shown centered.
			toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onResume() {
		// The play screen may leave another orientation set, so the list always returns to
		// portrait.
		if (super.getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			super.getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// listAdapter is static, so this check guards the call to refreshView.
		if (listAdapter != null) {
			refreshView();
		}
		super.onResume();
	}

	public boolean checkIsConnection() {
		boolean result = false;
		for (CameraParamsBean cpb : SystemValue.arrayList) {
			// Returns true as soon as one camera has status 0, and false for an empty list.
			if (cpb.getStatus() == 0) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public void onStart() {
		Log.d("IpcamClientActivity", "onStart()");
		super.onStart();
		// Registered once per fragment and unregistered in onDestroy. "other" asks the adapter to
		// send camera status, and the other two actions go through the camera_option handling.
		if (receiver == null) {
			receiver = new CameraInfoReceiver();
			 IntentFilter filter = new IntentFilter();
			 filter.addAction("com.cymevel.gmobile.activity.fragment.IpameraFragment.camerainforeceiver");
			 filter.addAction("back");
			 filter.addAction("other");

			_context.registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (helper != null) {
			helper = null;
		}
		SystemValue.TAG_CAMERLIST = 0;
		_context.unregisterReceiver(receiver);
		receiver = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
		}
	}

	private CameraInfoReceiver receiver = null;

	/**
	 * camera_option selects the change: 2 updates the server record and the row, 3 edits the row
	 * only, 4 deletes, and any other value except the 0xFFFF default adds a camera. A missing
	 * option leaves the default, and the intent is ignored.
	 */
	class CameraInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("other".equals(action)) {
				listAdapter.sendCameraStatus();
			} else {
				int option = intent.getIntExtra("camera_option", 0xFFFF);
				if (option != 0xFFFF) {
					final int dataId = intent.getIntExtra("camera_dataid", 0);
					final String name = intent.getStringExtra("camera_name");
					final String did = intent.getStringExtra("cameraid");
					final String user = intent.getStringExtra("camera_user");
					final String pwd = intent.getStringExtra("camera_pwd");
					if (option == 2) {
						String old_id = intent.getStringExtra("camera_old_id");
						// Option 2: UpdataCamera2db returns true, so the row is updated,
						// reconnected with the new credentials, and announced as type 2 with the
						// old and new ids.
						if (UpdataCamera2db(old_id, name, did, user, pwd, dataId)) {
							if (listAdapter.UpdateCamera(old_id, name, did, user,
									pwd)) {
								NativeCaller.PPPPGetSystemParams(did, 4);
								listAdapter.notifyDataSetChanged();
								NativeCaller.StopPPPP(did);
								Log.i("TAG", "camera-test222--did=" + did + "   |user=" + user);
								NativeCaller.StartPPPP(did, user, pwd);
							}
							listAdapter.modifyCamera(old_id, did,name, user, pwd);
							Intent intentChange = new Intent("del_add_modify_camera");
							intentChange.putExtra("type", 2);
							intentChange.putExtra("cameraid", did);
							intentChange.putExtra("olddid", old_id);
							intentChange.putExtra("name", name);
							_context.sendBroadcast(intentChange);
						}
					}
					else if (option == 3) {//修改
						String old_id = intent.getStringExtra("camera_old_id");
						if (listAdapter.UpdateCamera(old_id, name, did, user,
								pwd)) {
							listAdapter.notifyDataSetChanged();
							NativeCaller.StopPPPP(did);
							Log.i("TAG", "camera-test333--did=" + did + "   |user=" + user);
							NativeCaller.StartPPPP(did, user, pwd);
							if(listAdapter.modifyCamera(old_id,did, name, user, pwd)){
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					else if (option == 4) {//删除
						// Deletion runs on the receiver's thread: server request and database row,
						// then the adapter row and the connection, then a type 4 broadcast.
						delCameraFromdb(did);
							listAdapter.delCamera(did);
							NativeCaller.StopPPPP(did);
							listAdapter.notifyDataSetChanged();
						intent = new Intent("del_add_modify_camera");
						intent.putExtra("cameraid", did);
						intent.putExtra("type", 4);
						_context.sendBroadcast(intent);

					}
					else {//添加
						// Adds are capped at 20 rows: with 19 cameras one more is allowed, and
						// with 20 the toast is shown instead.
						if(listAdapter.getCount() < 20){
							if (listAdapter.AddCamera(dataId,name, did, user, pwd)) {
								startProgressDialog();
								listAdapter.notifyDataSetChanged();
								Log.i("TAG", "camera-test444--did=" + did + "   |user=" + user);
								NativeCaller.StartPPPP(did, user, pwd);
								// The database insert and the type 1 broadcast run on a new thread
								// after the row is added and its connection is started.
								new Thread() {
									public void run() {
										addCamera2db(dataId,name, did, user, pwd);
										Intent intentAdd = new Intent(
												"del_add_modify_camera");
										intentAdd.putExtra("type", 1);
										intentAdd.putExtra("cameraid", did);
										intentAdd.putExtra("name", name);
										_context.sendBroadcast(intentAdd);

									}
								}.start();
							}
						}else {
							showPicToast(getResources().getString(R.string.add_camer_no_add));
						}
					}
				}
			}
		}

	}

	/**
	 * Waits 500 ms, then starts every listed camera; it is queued after native setup finishes.
	 */
	class StartPPPPThread implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(500);
				StartCameraPPPP();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Waits 10 ms, then restarts every listed camera with StopCameraPPPP.
	 */
	class StopPPPPThread implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(10);
				StopCameraPPPP();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * onPreExecute runs on the calling thread before execute returns. While ISRUN is false, it
	 * starts BridgeService and queues the native setup, which sets ISRUN to true when it ends.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog();
			if (!SystemValue.ISRUN) {
				Intent intent = new Intent();
				intent.setClass(_context, BridgeService.class);
				_context.startService(intent);
				Log.d("tagx", "SystemValue.ISRUN == false--and--server is run to");
				MyApplication.getMyApplication().tpoole.execute(new Runnable() {
					public void run() {
						
		
				// Setup order: PPPPInitial with a fixed argument, network detect, a 500 ms pause,
				// then Init. Only after Init is ISRUN set and the start pass queued.
				NativeCaller.PPPPInitial("MYEEJTDHXEHIASQARSTEIPAPHATLKASPDEKPNLNLTAUHUHXSULVEESVSWAOEHPKLULXARSTPGSQPDLNPEPALRPFLKLOLQLP-QHTKQ");
				NativeCaller.PPPPNetworkDetect();
				try {
					Thread.sleep(500);
				} catch (InterruptedException ex) {
				}
				NativeCaller.Init();
				SystemValue.ISRUN = true;
				MyApplication.getMyApplication().tpoole.execute(new StartPPPPThread());
					}
				});
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Returns as soon as the restart pass is queued, so onPostExecute closes the dialog
			// without waiting for connections.
			MyApplication.getMyApplication().tpoole.execute(new StopPPPPThread());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			listAdapter.notifyDataSetChanged();
			stopProgressDialog();
			super.onPostExecute(result);
		}
	}
}
