/*
 * Shows the user's rooms in a list and lets the user open, add, rename or delete a room. Loading
 * goes through RoomManager.getRoomList, whose reply reaches mHandler with what 137 and is stored
 * in the application-wide rooms list, after which the adapter is told to redraw. Add and rename go
 * through showDailog, SendHttpRequestDialog and RoomManager.updateRoom, answered on mHandler with
 * what 99. Delete and pull-to-refresh requests go out from SendHttpRequest through the global
 * request handler and come back on myHandler as what 99 or 98, which then reloads the list. The
 * fields currSelRowID, action, currRoomID, strName and _room carry the chosen room from a dialog
 * to the reply that follows it.
 */
package com.cymevel.gmobile.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.activity.RoomDeviceListActivity;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.common.component.pulltorefresh.PullToRefreshBase;
import com.cymevel.gmobile.impl.RoomItemcallback;
import com.cymevel.gmobile.manage.RoomManager;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Room;
import com.cymevel.gmobile.view.MyRefreshView;
import com.cymevel.gmobile.view.adapter.RoomListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomFragment extends BaseFragment{
	
	static final int MENU_MANUAL_REFRESH = 0;// 菜单,刷新
    static final int MENU_DISABLE_SCROLL = 1;// 菜单,下拉刷新有效/无效
    public static boolean is_refresh = true;// 是否是刷新
    /**
     * Room ID read from the tag of a row's name view; -1 means no row has been picked yet, and the
     * delete confirmation refuses to send while it is -1.
     */
    private int currSelRowID = -1;// 选中行
    View _view;// 主试图
    
    /**
     * Set by SendHttpRequest and cleared by myHandler on every reply, pass or fail; while it is
     * set, the title refresh button only shows a toast.
     */
    private boolean isRefreshing = false;// 是否在刷新中
    private RoomListAdapter adapter;// 适配器
    private ListView pull_refresh_list;// listView
    private MyRefreshView myRefreshView;// 刷新控件
	private ImageView mTitleLeftMenuImg,mTitleAdd;// titile
	
	private RoomManager mRoomManager;
	
	//获取房间信息Handler
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// Every message carries its outcome in the bundle's int "result", where 1 means
			// success; what other values mean depends on msg.what.
			Bundle bundle = msg.getData();
			int result = bundle.getInt("result");
			switch (msg.what) {
			// Reply to RoomManager.getRoomList: the list under "data" replaces the
			// application-wide rooms before the adapter is told to redraw.
			case 137:
				if (result == 1) {//获取成功
					MyApplication.getMyApplication().rooms = bundle.getParcelableArrayList("data");
					myRefreshView.stopRefresh();
					if (MyApplication.getMyApplication().rooms != null) {
						adapter.notifyDataSetChanged();
						myRefreshView.stopRefresh();
					}
				}else {
					Toast.makeText(_context,
							"初使化房间失败,请重试!", Toast.LENGTH_SHORT).show();
				}
				break;
			// Reply to RoomManager.updateRoom sent from SendHttpRequestDialog; the progress dialog
			// is closed and the list redrawn whatever the result.
			case 99:
				if (result == 1) {//编辑成功
					// _room is the object picked in showDailog (an existing room for edit, a fresh
					// Room for add); the reloaded list shows the added or renamed room.
					_room.setName(strName);//设置房间名
					getRoomList();
				}else if (result == -2) {//房间名已被使用
					showToast(getResources().getString(R.string.toast_room_dialog_used_name));
				}else if (result == -3) {//用户断开
					showToast("用户已断开！");
				}
				stopProgressDialog();
				adapter.notifyDataSetChanged();// 更新列表
				break;
			default:
				break;
			}
		}
		
	};
	
	View.OnClickListener titleOnclick  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_left_menu:// 切换菜单
				toggle();
				break;
			case R.id.title_refresh_mrv:// 刷新按钮
				// isRefreshing only tracks requests sent by SendHttpRequest; the reload started
				// here through getRoomList does not set it.
				if(isRefreshing){// 如果在刷新中就不刷新
					Toast.makeText(getActivity(),"客官.别急!请检测完后再操作哦..!", Toast.LENGTH_SHORT).show();
					myRefreshView.stopRefresh();
				}else{
					myRefreshView.startRefresh();
					getRoomList();
				}
				break;
			case R.id.title_add_img:// 添加房间
				Add();
				break;
			}
		}
	};
    
    // 下拉刷新--刷新房间列表
    PullToRefreshBase.OnRefreshListener list_OnRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        // Pull-down goes through SendHttpRequest(0), whose reply on myHandler then calls
        // getRoomList, so the list is fetched in two round trips.
        public void onRefresh() {
            SendHttpRequest(0);// 发送刷新请求
        }
    };
    
    // 点击 编辑房间 按钮
    View.OnClickListener _onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_edit:
                    // Each edit button carries its room ID as its tag; ID 0 is a room that may not
                    // be changed, and any other ID opens the rename dialog with action 1.
                    int id=Integer.parseInt(v.getTag().toString());
                    if(id==0)
                    {
                    	showToast("该房间不能修改");
                    }else
                    {
                    	showDailog(1, id);
                    }
                	
                    break;
            }
        }
    };

    // 点击 单个行 事件
    AdapterView.OnItemClickListener list_OnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView _txt_name = (TextView) view.findViewById(R.id.txt_name);
            // The room ID comes from the name view's tag, not from the list position, and is
            // passed to RoomDeviceListActivity under the key currRoomID.
            currSelRowID = Integer.parseInt(_txt_name.getTag().toString());
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("currRoomID", currSelRowID);
            intent.setClass(_context,
                    RoomDeviceListActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    // 长按 单个行 事件
    AdapterView.OnItemLongClickListener list_OnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        	// A room whose device ID list is not empty cannot be deleted, so only the notice from
        	// dialog() is shown.
        	Room r = adapter.getItem(position);
        	if (r.getDeviceIdList().size()>0) {
        		dialog();
			}else {
				TextView _txt_name = (TextView) v.findViewById(R.id.txt_name);// 获取房间名
                currSelRowID = Integer.parseInt(_txt_name.getTag().toString());// 设置房间ID
                // ID 0 marks the room that cannot be edited or deleted.
                if (currSelRowID == 0) {
                    showToast(getResources()
                            .getString(R.string.toast_fragment_room_not_edit_unspecified));
                } else {
                    // 生成弹出框
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                    builder.setTitle(getResources().getString(R.string.app_name));
                    builder.setMessage(getResources().getString(R.string.toast_global_delete_msg));
                    builder.setPositiveButton(getResources().getString(R.string.g_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // A -1 ID gives a failure toast instead of a request;
                                    // otherwise SendHttpRequest(1) deletes the room held in
                                    // currSelRowID.
                                    if (currSelRowID == -1) {
                                        showToast(getResources().getString(R.string.toast_global_delete_fail));
                                    } else {
                                        SendHttpRequest(1);// 删除房间请求
                                    }
                                }
                            });
                    builder.setNegativeButton(getResources().getString(R.string.g_cancel),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                    builder.create().show();
                }
			}
            
            // Returning true consumes the long press, so no regular item click follows it.
            return true;
        }
    };
    
    // 请求结果Handler
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 验证返回消息信息
            if (!GlobalModels.ResultCheck(_context, msg)) {
                stopProgressDialog();
                myRefreshView.stopRefresh();
                isRefreshing = false;
                return;
            }
            msg.getData().getString("ReceiveMessage");

            isRefreshing = false;
            stopProgressDialog();
            // A delete (99) or a reload (98) went through: the room list is fetched again.
            getRoomList();
            super.handleMessage(msg);
            
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the view is kept in _view because initView and initTitle look
        // up their widgets through it.
        _view = inflater.inflate(R.layout.activity_room, null);
        return _view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // _context must be set before initView, since the adapter and dialogs are built from it;
        // the list is loaded only when the fragment has an activity.
        _context = super.getActivity();// 获取上下文
        initView();// 初使化界面
        if (_context != null) {
        	getRoomList();// 获取房间列表
		}
        
    }

    /**
     * 获取房间列表
     */
	private void getRoomList() {
		// The manager is created on the first load, and SendHttpRequestDialog reuses it, so a load
		// must have run before the add or rename dialog can send.
		if (mRoomManager == null) {
			mRoomManager = new RoomManager();
		}
		mRoomManager.getRoomList(_context, mHandler);
	}
    
    // 初始化视图
    private void initView() {
    	initTitle();
        pull_refresh_list = (ListView) _view.findViewById(R.id.vaction_pull_refresh_list);
        // The adapter is created once and kept, so later initView calls from onResume rebind the
        // same adapter with fresh callbacks instead of building a new one.
        if (adapter == null) {
            adapter = new RoomListAdapter(_context);
		}
        // The adapter's row callbacks repeat the behaviour of the ListView listeners: delete is
        // refused for rooms with devices or with ID 0, and a click opens the room's device list.
        RoomItemcallback mRoomItemcallback = new RoomItemcallback() {
			
			@Override
			public void onLongClickItem(View v, int position) {
				Room r = adapter.getItem(position);
	        	if (r.getDeviceIdList().size()>0) {
	        		dialog();
				}else {
					TextView _txt_name = (TextView) v.findViewById(R.id.txt_name);// 获取房间名
	                currSelRowID = Integer.parseInt(_txt_name.getTag().toString());// 设置房间ID
	                if (currSelRowID == 0) {
	                    showToast(getResources()
	                            .getString(R.string.toast_fragment_room_not_edit_unspecified));
	                } else {
	                    // 生成弹出框
	                    AlertDialog.Builder builder = new AlertDialog.Builder(_context);
	                    builder.setTitle(getResources().getString(R.string.app_name));
	                    builder.setMessage(getResources().getString(R.string.toast_global_delete_msg));
	                    builder.setPositiveButton(getResources().getString(R.string.g_yes),
	                            new DialogInterface.OnClickListener() {
	                                @Override
	                                public void onClick(DialogInterface dialog, int whichButton) {
	                                    if (currSelRowID == -1) {
	                                        showToast(getResources().getString(R.string.toast_global_delete_fail));
	                                    } else {
	                                        SendHttpRequest(1);// 删除房间请求
	                                    }
	                                }
	                            });
	                    builder.setNegativeButton(getResources().getString(R.string.g_cancel),
	                            new DialogInterface.OnClickListener() {

	                                public void onClick(DialogInterface dialog, int whichButton) {

	                                }
	                            });
	                    builder.create().show();
	                }
				}
			}
			
			@Override
			public void clickItem(View view, int position) {
				TextView _txt_name = (TextView) view.findViewById(R.id.txt_name);
	            currSelRowID = Integer.parseInt(_txt_name.getTag().toString());
	            Intent intent = new Intent();
	            Bundle bundle = new Bundle();
	            bundle.putInt("currRoomID", currSelRowID);
	            intent.setClass(_context,
	                    RoomDeviceListActivity.class);
	            intent.putExtras(bundle);
	            startActivity(intent);
			}
		};
		adapter.setmRoomItemcallback(mRoomItemcallback);
        adapter.set_onClickListener(_onClickListener);
        pull_refresh_list.setOnItemClickListener(list_OnItemClickListener);
        pull_refresh_list.setAdapter(adapter);
        // 刷新数据
        adapter.notifyDataSetChanged();
    }
    
    /**
     * 初使化头部
     */
    private void initTitle(){
    	mTitleLeftMenuImg = (ImageView) _view.findViewById(R.id.title_left_menu);
		mTitleLeftMenuImg.setOnClickListener(titleOnclick);
		mTitleAdd = (ImageView) _view.findViewById(R.id.title_add_img);
		mTitleAdd.setOnClickListener(titleOnclick);
		// The refresh view both shows the spinning state and acts as the refresh button, sharing
		// titleOnclick with the menu and add icons.
		myRefreshView = (MyRefreshView) _view.findViewById(R.id.title_refresh_mrv);
		myRefreshView.setOnClickListener(titleOnclick);
    }
    
    /**
     * 刷新界面
     */
    public void refreshView(){
    	// Rebuilds the title bindings and the list binding; onResume calls it each time the
    	// fragment returns to the front once the adapter exists.
    	initView();
    }

    /**
     * 弹出框
     */
    private void dialog() {
		//产生弹出框
		AlertDialog.Builder builder=new AlertDialog.Builder(_context);
		builder.setMessage("房间内有设备,不能删除房间！");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				
			}
		});

		builder.create().show();
	}

    /**
     * 添加房间
     */
    public void Add(){
    	// Action 0 with room ID -1 opens the dialog in add mode, where showDailog creates a blank
    	// Room for _room.
    	showDailog(0, -1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 99 with an int extra "refresh" equal to 1 sends a list refresh; other
        // results only reach the superclass call.
        if (data != null) {
        	Bundle bundle = data.getExtras();
            ReqParamMap reqParaMap = new ReqParamMap();
            switch (resultCode) {
                case 99:
                	if (bundle.getInt("refresh")==1) {//是否要刷新
						SendHttpRequest(0);
					}
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 发送请求
     * 
     * @param type
     *            0刷新房间列表1删除房间
     */
    public void SendHttpRequest(int type) {
    	// The flag and progress dialog are set before sending so the title button blocks a second
    	// refresh until myHandler clears them.
    	isRefreshing = true;
        startProgressDialog();
        ReqParamMap reqParaMap = new ReqParamMap();// 参数
        // Every request carries the logged-in user's gid; the reply arrives on myHandler with what
        // 98 for a list refresh or 99 for a delete.
        reqParaMap.put("gid", MyApplication.loginInfo.getGid());// 获取用户id
        if (type == 0) {// 刷新房间列表
            is_refresh = false;// 是否刷新
            reqParaMap.put("ver", "2");// 传递房间的版本
            GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, _context.getResources().getString(R.string.URL_DEVICE_ROOM_LIST_VIEW, getActivity()), myHandler, 98);// 发送请求
        } else if (type == 1) {// 删除房间
            // Delete uses the room save endpoint with action "2", an empty name and the ID held in
            // currSelRowID.
            reqParaMap.put("id", currSelRowID + "");// 要删除的房间ID
            reqParaMap.put("name", "");// 要删除的房间名
            reqParaMap.put("action", "2");// 2删除房间
            GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, _context.getResources().getString(R.string.URL_SMARTUP_SVAE_ROOM, getActivity()), myHandler, 99);// 发送请求
        }
    }

    @Override
    public void onResume() {
        super.onResume();// 调用父类的
        if (adapter != null)// 如果有分组(刷新分组)
            refreshView();
    }
    
    // 下边是编辑分组的部分
    int action = 0;// 0增加 1编辑
    /**
     * Room ID being edited, or -1 when adding; sent to updateRoom as it stands.
     */
    int currRoomID = -1;// 当前编辑的分组ID值
	// 页面的编辑框
    private EditText txt_name;
    
    /**
     * Name typed in the dialog, kept so a reply handler can put it on _room once the server
     * accepts it.
     */
    String strName = "";//保存房间名称

    // 编辑房间结果Handler
    public Handler dialogHandler = new Handler() {
        // Handles save replies whose payload is the JSON string ReceiveMessage rather than bundle
        // ints; on result 1 it asks for a list refresh through SendHttpRequest(0) and renames
        // _room.
        @Override
        public void handleMessage(Message msg) {
            // 验证返回消息信息
            if (!GlobalModels.ResultCheck(_context, msg)) {
                stopProgressDialog();
                return;
            }
            String data = msg.getData().getString("ReceiveMessage");
            switch (msg.what) {
                case 99:
                    try {
                        // Result 1 is success, -2 a name already in use and -3 a lost user
                        // connection; a reply that is not valid JSON is only logged.
                        int result = GlobalModels.getFromJsonInt(new JSONObject(data), "result");
                        if (result == 1) {//编辑成功
                            SendHttpRequest(0);
                            _room.setName(strName);//设置房间名
                        } else if (result == -2) {//房间名已被使用
                            stopProgressDialog();
                            showToast(getResources().getString(R.string.toast_room_dialog_used_name));
                        } else if (result == -3) {//用户断开
                            stopProgressDialog();
                            showToast("用户已断开！");
                        }
                    } catch (JSONException e) {
                        Log.i("SAVE_DEVICE_AC", "transferFormJson() error", e);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

	public void showDailog(int _action,int _currRoomID) 
	{	
		// action and currRoomID are stored in fields because SendHttpRequestDialog reads them
		// later, when the user confirms.
		action=_action;
		currRoomID=_currRoomID;
		LayoutInflater inflater = LayoutInflater.from(_context);
		View layout = inflater.inflate(R.layout.dialog_room_edit, (ViewGroup) _view.findViewById(R.id.pop_layout));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		if(action==1)
		{
			 builder.setTitle(getResources().getString(R.string.toast_dialog_edit_room));
		}else
		{
			builder.setTitle(getResources().getString(R.string.toast_dialog_add_room));
		}
		
	
		builder.setPositiveButton(getResources().getString(R.string.g_yes),new DialogInterface.OnClickListener() { // 确定键监听器
		public void onClick(DialogInterface dialog, int whichButton) {
			SendHttpRequestDialog();
			dialog.dismiss();
			}
		});
		
		builder.setNegativeButton(getResources().getString(R.string.g_cancel),new DialogInterface.OnClickListener() { // 取消键监听器
			public void onClick(DialogInterface dialog, int whichButton) {		
			}
		});
		
		// 如果声明了dialog 就用下面这个配置
		AlertDialog alertDialog = builder.create();
		// The view is set on the built dialog and show is called before findViewById, since the
		// EditText can only be found once the dialog has its content.
		alertDialog.setView(layout);
		alertDialog.show();
		
		txt_name = (EditText) alertDialog.findViewById(R.id.txt_name);
		// Names are cut to 16 characters as they are typed.
		txt_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		if(action==1)
		{// 如果是修改数据,则行获取这个区域的标签
			// In edit mode the current name is looked up in the application-wide rooms by ID; if
			// that list is not loaded yet only a toast is shown and _room keeps whatever it held
			// before.
			if (MyApplication.getMyApplication().rooms == null || MyApplication.getMyApplication().rooms.size()<0) {// 如果没有数据
	    		Toast.makeText(_context, "数据初始化中，请稍后操作.",
						Toast.LENGTH_SHORT).show();
			}else {
				_room = MyApplication.getMyApplication().findById(currRoomID);
				txt_name.setText(_room.getName());//设置房间名称
			}
		}else
		{// 如果是添加数据则不进行任何操作
			_room = new Room();
		}
	}

	/**
	 * Shared between showDailog, which sets it, and the reply handlers, which give it the name
	 * from strName once the server reports success.
	 */
	Room _room;//定义一个全局房间，用于修改数据

	/**
	 * 发送请求-更新房间
	 */
	public void SendHttpRequestDialog() {
		startProgressDialog();
		strName = txt_name.getText().toString();
		// An empty name is rejected here and nothing is sent.
		if (strName == null || strName.equals("")) {
			showToast(getResources().getString(R.string.toast_room_dialog_chk_name));
			stopProgressDialog();
			return;
		}
		startProgressDialog();
		// The reply comes back on mHandler with what 99, which renames _room and reloads the list
		// on success.
		mRoomManager.updateRoom(strName, currRoomID, action, _context, mHandler);//更新房间
	}
	
}
