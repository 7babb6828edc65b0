/*
 * Shows the scene list in a pull-to-refresh list and sends scene and security commands to the
 * server. SendHttpRequest builds a request with the login gid and a type-specific URL and
 * parameters, then passes myHandler together with a reply code. myHandler switches on those codes:
 * 65 reloads the list, 36 deletes a scene, and 119, 120 and 121 report arming, disarming and alarm
 * clearing. GlobalModels.sceneList is the data both the adapter and the handlers work on.
 * currSelRowID carries the scene chosen by a long press through the confirm dialog, the request
 * and the reply.
 */
package com.cymevel.gmobile.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.activity.SceneDeviceAddActivity;
import com.cymevel.gmobile.activity.SceneDeviceListActivity;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.common.component.pulltorefresh.PullToRefreshBase;
import com.cymevel.gmobile.common.component.pulltorefresh.PullToRefreshListView;
import com.cymevel.gmobile.manage.DeviceManager;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Scene;
import com.cymevel.gmobile.view.adapter.SceneListAdapter;
import com.cymevel.gmobile.view.dialog.SceneEditDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneFragment extends BaseFragment {

	View _view;
	private PullToRefreshListView pull_refresh_list; //刷新的listview
	private ListView actualListView; //listview对象
	private SceneListAdapter adapter;
	/**
	 * Holds a scene id taken from getSceneId, not a list index; -1 means no scene has been chosen
	 * yet. The long-press listener sets it, the type 1 request reads it, and reply 36 reads it
	 * again.
	 */
	private int currSelRowID = -1 ; //当前选中的行
	private TextView mKeyProtectionTxt,mKeyToDisarmTxt,mClearAlarmTxt;
	private ImageView mTitleLeftMenuImg;
	private ImageView mTitleAdd; //标题的添加场景按钮
	final static int MENU_MANUAL_REFRESH = 0;
	final static int MENU_DISABLE_SCROLL = 1;
	DeviceManager mDeviceManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept in _view because initView and initTitle look up every child widget
		// through it.
		_view = inflater.inflate(R.layout.activity_scene, null);
		return _view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// _context must be set before initView, because the adapter and every request use it.
		_context = super.getActivity();

		this.setHasOptionsMenu(true);
		// The views are built before the first request so refreshView has an adapter and a list to
		// update when reply 65 arrives.
		initView();
		if(_context != null){
			SendHttpRequest(0);
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		initTitle();
		//键盘保护事件
		mKeyProtectionTxt = (TextView) _view.findViewById(R.id.Key_protection_txt);
		mKeyProtectionTxt.setOnClickListener(onclick);
		//一键撤防
		mKeyToDisarmTxt = (TextView) _view.findViewById(R.id.key_to_disarm_txt);
		mKeyToDisarmTxt.setOnClickListener(onclick);
		//清除报警
		mClearAlarmTxt = (TextView) _view.findViewById(R.id.clear_alarm_txt);
		mClearAlarmTxt.setOnClickListener(onclick);
		
		pull_refresh_list = (PullToRefreshListView) _view.findViewById(R.id.vaction_pull_refresh_list);
		adapter = new SceneListAdapter(_context);
		// The adapter first shows whatever the cached global scene list holds; refreshView points
		// it at the same list again after each reload or delete.
		adapter.setItem(GlobalModels.sceneList.getSceneList());
		actualListView = pull_refresh_list.getRefreshableView();
		actualListView.setAdapter(adapter);
		pull_refresh_list.setOnRefreshListener(list_OnRefreshListener);
		actualListView.setOnItemClickListener(list_OnItemClickListener);
		actualListView.setOnItemLongClickListener(list_OnItemLongClickListener);
	}
	
	/**
	 * 获取设备类型列表
	 */
	@SuppressWarnings("unused")
	private void getDeviceTypeList(){
		
		// Creates the DeviceManager lazily on the first call and keeps it for later calls.
		if(mDeviceManager == null){
			
			mDeviceManager = new DeviceManager();
		}
		
		// Fetches the scene device list only when the application has no cached device types,
		// whether the cache is null or empty.
		if(MyApplication.getMyApplication().deviceTypes == null || MyApplication.getMyApplication().deviceTypes.size() <= 0){
		
			GlobalModels.deviceList.getSceneDeviceList1();
		}
	}

	/*
	 * 标题部分初始化
	 */
	private void initTitle() {
		//左侧菜单
		mTitleLeftMenuImg = (ImageView) _view.findViewById(R.id.title_left_menu);
		mTitleLeftMenuImg.setOnClickListener(titleOnclick);
		//添加场景按钮
		mTitleAdd = (ImageView) _view.findViewById(R.id.title_add_img);
		mTitleAdd.setOnClickListener(titleOnclick);
	}

	View.OnClickListener titleOnclick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.title_left_menu:
				
				toggle();
				break;
			case R.id.title_add_img:
				
				Add();
				break;
			}
		}
	};
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// The bundle always has a "result" key read here, but for this handler only code 144
			// is acted on.
			int result = bundle.getInt("result");
			switch (msg.what) {
				case 144:
					if (result == 1) {
						// On success the parcelable list becomes the application-wide device
						// types, and the scene device list is loaded once that list is non-null.
						MyApplication.getMyApplication().deviceTypes = bundle.getParcelableArrayList("data");
						if(MyApplication.getMyApplication().deviceTypes != null)
							GlobalModels.deviceList.getSceneDeviceList1();
					} else {
						Toast.makeText( _context, "初使化设备类型失败,请重新进入!", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Called after replies 65 and 36. It re-binds the global list, ends the pull-down animation
	 * and closes the progress dialog that SendHttpRequest opened.
	 */
	public void refreshView() {
		adapter.setItem(GlobalModels.sceneList.getSceneList());
		adapter.notifyDataSetChanged();
		pull_refresh_list.onRefreshComplete();
		stopProgressDialog();
	}

	PullToRefreshBase.OnRefreshListener list_OnRefreshListener = new PullToRefreshBase.OnRefreshListener()
	{  @Override  
		public void onRefresh()
		{
			// A pull-down reloads the whole list from the server with request type 0.
			SendHttpRequest(0);  
			}
		};
		
	/**
	 * 点击进入详情界面
	 */
	AdapterView.OnItemClickListener list_OnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Action 1 is passed to the detail screen, while the add flow in dialogListener passes
			// action 0.
			bundle.putInt("action", 1);
			// The click position is used directly as an index into the global scene list, so the
			// adapter must show that list in the same order.
			bundle.putInt("currSceneID", GlobalModels.sceneList.getSceneList().get(position).getSceneId());
			intent.setClass(_context, SceneDeviceListActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * 点击事件
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.Key_protection_txt: // 键盘保护事件
				// Types 2, 3 and 4 are keyboard protection (arming), one-key disarm and alarm
				// clearing. All three go to the same batch-control URL.
				SendHttpRequest(2);
				break;
	        case R.id.key_to_disarm_txt:  //一键撤防
	        	SendHttpRequest(3);  
				break;
	        case R.id.clear_alarm_txt: //清除报警
	        	SendHttpRequest(4);
				break;
			}
		}
	};

	/**
	 * 长按确认后删除场景
	 */
	AdapterView.OnItemLongClickListener list_OnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View v,int position, long id) {
			// The id is captured before the dialog opens, so the delete uses that scene's id even
			// if the list reloads before the user confirms.
			currSelRowID = GlobalModels.sceneList.getSceneList().get(position).getSceneId();

			AlertDialog.Builder builder = new AlertDialog.Builder( _context);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage(getResources().getString( R.string.toast_global_delete_msg));
			builder.setPositiveButton(
					getResources().getString(R.string.g_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// A -1 id means no scene was resolved, so the user gets a failure
							// toast instead of a request.
							if (currSelRowID == -1)
								showToast(getResources().getString(
										R.string.toast_global_delete_fail));
							else
								SendHttpRequest(1);
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.g_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			builder.create().show();
			// Returning true consumes the long press, so the item-click listener does not also
			// open the detail screen.
			return true;
		}
	};

	/**
	 * 点击添加按钮弹出的选择窗口
	 */
	public void Add() {
		SceneEditDialog quickActionDialog = new SceneEditDialog( _context,
				dialogListener);
		// The dialog reports the user's choice back through dialogListener.refreshUI(Bundle).
		quickActionDialog.showDailog( 0, -1);
	}

	/**
	 * 编辑名称事件接口
	 */
	DialogListener dialogListener = new DialogListener() {
		public void refreshUI() {
		}

		public void refreshUI(Bundle _bundle) {
			
			int currSceneID = _bundle.getInt("currSceneID");
			// Action 0 opens the add screen for the returned scene id, with position -1. Any other
			// action only reloads the list with request type 0.
			if (_bundle.getInt("action") == 0) {
				// 跳转到添加页
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("currSceneID", currSceneID);
				bundle.putInt("position", -1);
				bundle.putInt("action", 0);
				intent.setClass( _context, SceneDeviceAddActivity.class);
				intent.putExtras(bundle);
				_context.startActivity(intent);
			} else {
				SendHttpRequest(0);
			}
		}
	};

	/**
	 * 发送异步请求
	 */
	public void SendHttpRequest(int type) {

		// Every request type opens the progress dialog. myHandler closes it either when the result
		// check fails or after it handles the reply.
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		// Every request type sends the logged-in gid.
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		if (type == 0) {
			GlobalModels.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							_context.getResources().getString(
									R.string.URL_SCENEN_LIST_VIEW),
							myHandler, 65);
		} else if (type == 1) {

			// The delete is sent to the scene-save URL with action "2". It carries the cached
			// scene's name, id and byOrder, with custom "1" and an empty deviceControls array.
			// Reply 36 then removes the scene locally.
			Scene _scene = GlobalModels.sceneList.findById(currSelRowID);
			reqParaMap.put("action", "2");
			reqParaMap.put("name", ""+_scene.getSceneName());
			reqParaMap.put("id", currSelRowID + "");
			reqParaMap.put("byOrder", _scene.getByorder()+"");
			reqParaMap.put("custom", "1");
			reqParaMap.put("deviceControls", "[]");
			GlobalModels.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							_context.getResources().getString(
									R.string.URL_SCENE_SAVE), myHandler,
							36);
		} else if (type == 2) {
			// 布防
			reqParaMap.put("action", "1");
			GlobalModels.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							_context.getResources().getString(
									R.string.URL_SECURITY_BATCH_CONTROL), myHandler,
							119);
		} else if (type == 3) {
			// 一键撤防
			reqParaMap.put("action", "2");
			GlobalModels.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							_context.getResources().getString(
									R.string.URL_SECURITY_BATCH_CONTROL), myHandler,
							120);
		} else if (type == 4) {
			// 清除报警
			reqParaMap.put("action", "3");
			GlobalModels.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							_context.getResources().getString(
									R.string.URL_SECURITY_BATCH_CONTROL), myHandler,
							121);
		}
	}

	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			// When GlobalModels.ResultCheck rejects the message, nothing is parsed and only the
			// progress dialog is closed.
			if (GlobalModels.ResultCheck(_context, msg) == false) {

				stopProgressDialog();
				return;
			}
			// 此处可以更新UI
			Bundle b = msg.getData();
			String data = b.getString("ReceiveMessage");
			int result;
			switch (msg.what) {
			case 65:

				// Reply 65 replaces the global scene list with the parsed JSON, and refreshView
				// then re-binds the adapter.
				GlobalModels.sceneList.transferFormJson(data);
				refreshView();
				break;
			case 36:

				// The scene is removed locally by the id captured at long press, not re-fetched,
				// so the list updates without another request.
				GlobalModels.sceneList.remove(currSelRowID);
				refreshView();
				break;
			case 119:
				// A result of 1 means success and -3 means the connection was lost. Every other
				// value shows the failure toast, including the -1 that setResultByDate returns for
				// unparsable text.
				result = setResultByDate(data);
				if (result == 1) {
					showToast("布防成功!");
				} else if (result == -3) {
					showToast("断开连接!");
				} else {
					showToast("布防失败!");
				}
				break;
			case 120:
				result = setResultByDate(data);
				if (result == 1) {
					showToast("撤防成功!");
				} else if (result == -3) {
					showToast("断开连接!");
				} else {
					showToast("撤防失败!");
				}
				break;
			case 121:
				result = setResultByDate(data);
				if (result == 1) {
					showToast("解除成功!");
				} else if (result == -3) {
					showToast("断开连接!");
				} else {
					showToast("解除失败!");
				}
				break;
			}
			// The dialog is closed after every code, including codes with no case here.
			stopProgressDialog();
			super.handleMessage(msg);
		}
	};

	/**
	 * 返回结果集
	 */
	private int setResultByDate(String msg) {
		// -1 is returned when the text is not valid JSON. For example, {"result":1} gives 1, while
		// "abc" throws JSONException and returns -1.
		int result = -1;
		try {
			JSONObject json = new JSONObject(msg);
			result = GlobalModels.getFromJsonInt(json, "result");
		} catch (JSONException e) {
		}
		return result;
	}

	public void onResume() {
	    super.onResume();
	    // The whole parent container of the keyboard-protection button is shown or hidden from
	    // GlobalModels.hasRFDevice, and this is checked again on every resume.
	    if(!GlobalModels.hasRFDevice){
	    	((View) mKeyProtectionTxt.getParent()).setVisibility(View.GONE);
	    }else{
	    	((View) mKeyProtectionTxt.getParent()).setVisibility(View.VISIBLE);
	    }
	    // actualListView is set only in initView, so the list is reloaded only once views exist.
	    // On first display both onActivityCreated and this method send a type 0 request.
	    if(actualListView != null){
	    	SendHttpRequest(0);
	    }
	}
}
