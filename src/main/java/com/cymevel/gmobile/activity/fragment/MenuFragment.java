/*
 * Shows the vertical menu: the logged-in user name, and a list whose labels come from one of two
 * string arrays, picked by GlobalModels.IS_HOLEL_USERNAME. A click stores the position in
 * GlobalModels.menu_select. Only the exit position acts further: it asks for confirmation, then
 * queues an account-exit request tagged 113 and calls the application's exit. myHandler handles
 * the reply to that request by opening LoginActivity and clearing MyApplication.isLoginExect.
 * onResume re-runs initView once the view has been set up, so the name and labels are rebuilt.
 */
package com.cymevel.gmobile.activity.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.LoginActivity;
import com.cymevel.gmobile.activity.MainFragmentActivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.adapter.LeftMenuListAdapter;
import com.cymevel.gmobile.view.dialog.ConfirmDialog;

import java.util.ArrayList;

/**
 * Fragment:左侧竖向菜单
 * 
 * @see android.support.v4.app.Fragment
 */
public class MenuFragment extends BaseFragment {
    /**
     * Held as a field here but not looked up or used by this class.
     */
    PullToRefreshScrollView pull_refresh_scrollview;
    /**
     * Root layout from onCreateView; initView finds txt_user and mylist inside it.
     */
    View _view;
    TextView txt_user;
    private ListView mylist;
    LeftMenuListAdapter adapter;
    /** 通知框 */
    private ConfirmDialog mConfirmDialog;
    /**
     * Shared listener, attached to the list again each time initView runs.
     */
    AdapterView.OnItemClickListener mylist_OnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Recorded before any branching, so the exit item's position is stored as well.
            GlobalModels.menu_select = position;
            int p = position;
            if (GlobalModels.IS_HOLEL_USERNAME) {
                // Exit is index 8 when the hotel flag is set and 7 otherwise, matching the label
                // array chosen in getData.
                if (p == 8) {// 退出
                    mConfirmDialog = new ConfirmDialog(_context);
                    mConfirmDialog.showDailog("您确定要退出吗?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is only queued here, since the call is asynchronous, and
                            // the application exit follows at once without waiting for the reply.
                            SendHttpRequest(0);
                            MyApplication.getMyApplication().exit();
                        }
                    });
                } else {
                    switch (p) {
                    default:
                        break;
                    }
                }
            } else {
                if (p == 7) {// 退出
                    mConfirmDialog = new ConfirmDialog(_context);
                    mConfirmDialog.showDailog("您确定要退出吗?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SendHttpRequest(0);
                            MyApplication.getMyApplication().exit();
                        }
                    });
                } else {
                    switch (p) {
                    default:
                        break;
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.activity_leftmenu, null);
        return _view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before initView, because the adapter, dialogs and HTTP calls all use
        // _context.
        _context = super.getActivity();
        initView();
    }

    /**
     * 功能描述：取得菜单项目文字
     * 返回类型：ArrayList<String>
     */
    public ArrayList<String> getData() {
        // Copies the chosen string array into a new ArrayList on each call; an empty array gives
        // an empty list.
        String[] menu_left;
        if (GlobalModels.IS_HOLEL_USERNAME) {
            menu_left = getResources().getStringArray(R.array.menu_left1);
        } else {
            menu_left = getResources().getStringArray(R.array.menu_left);
        }
        ArrayList<String> arr_leftmenu = new ArrayList<String>();
        for (int i = 0; i < menu_left.length; i++) {
            arr_leftmenu.add(menu_left[i]);
        }
        return arr_leftmenu;
    }

    public void initView() {
        txt_user = (TextView) _view.findViewById(R.id.txt_user);
        // Concatenating with an empty string shows the text "null" instead of throwing when the
        // user name is null.
        txt_user.setText(MyApplication.loginInfo.getUserName() + "");
        mylist = (ListView) _view.findViewById(R.id.mylist);
        // A new adapter is built on every call, so each onResume replaces the previous one and its
        // data.
        adapter = new LeftMenuListAdapter(_context);
        adapter.setData(getData());
        mylist.setAdapter(adapter);
        mylist.setOnItemClickListener(mylist_OnItemClickListener);
        // Runs after setAdapter, so the adapter's rows are already there when the GlobalModels
        // helper sizes the list from its children.
        GlobalModels.setListViewHeightBasedOnChildren(mylist);

    }

    private void switchFragment(Fragment fragment) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainFragmentActivity) {
            MainFragmentActivity fca = (MainFragmentActivity) getActivity();
        }
    }

    /**
     * 功能描述：发送http请求
     * 返回类型：无
     */
    public void SendHttpRequest(int type) {
        // 报文（post数据）
        ReqParamMap reqParaMap = new ReqParamMap();
        // Only type 0 sends anything; its reply reaches myHandler with what = 113. Any other value
        // builds an empty parameter map and drops it.
        if (type == 0) {
            // 呼叫控制器，发送请求到服务端
            GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, _context.getResources().getString(R.string.URL_ACCOUNT_EXIT), myHandler, 113);
        }
    }

    /**
     * Starts the home screen in a new task, which puts this app in the background; it finishes no
     * activity itself.
     */
    public void exit() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Handler:跟踪数据
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 检查网络连接是否可用(包括,检查网络是否连接,以及对返回的结果进行了非空验证)
            if (!GlobalModels.ResultCheck(_context, msg)) {
                // 停止动画显示
                stopProgressDialog();
            } else {
                // 根据请求ID判断请求时发送的是那一个请求,以做出相应的操作
                msg.getData().getString("ReceiveMessage");
                // msg.what is the request id passed as the last argument of
                // sendAndReceiveMessageAsynchronous, so 113 is the exit request's reply.
                switch (msg.what) {
                case 113: // 退出
                    Intent intent = new Intent();
                    intent.setClass(_context, LoginActivity.class);
                    startActivity(intent);
                    // Cleared after LoginActivity is started, marking the user as logged out for
                    // the rest of the app.
                    MyApplication.isLoginExect = false;
                    break;
                default:
                    break;
                }
                // 停止动画显示
                stopProgressDialog();
                super.handleMessage(msg);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // adapter is only set by initView, so this skips work until the view has been set up once;
        // after that, every resume rebuilds the name and the menu labels.
        if (adapter != null) {
            Log.i("LeftMenu", "onResume");
            initView();
        }
    }

}
