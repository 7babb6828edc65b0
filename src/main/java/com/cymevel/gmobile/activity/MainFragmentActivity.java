/*
 * Hosts the main screen: a left sliding menu whose rows swap the fragment shown in the content
 * area, with logout and progress dialogs on top. onCreate builds the menu, then gets the fragment
 * manager, then shows the devices fragment. A row click turns a list position into a
 * string-resource tag, and switchFragment detaches the fragment under the current tag and attaches
 * or adds the one under the new tag. All fragment changes go through one shared transaction field,
 * which is committed only when it holds operations and is then cleared. Logout sends an
 * asynchronous exit request whose reply comes back through myHandler under what code 113.
 */
package com.cymevel.gmobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.fragment.AboutFragment;
import com.cymevel.gmobile.activity.fragment.AccountFragment;
import com.cymevel.gmobile.activity.fragment.BaseFragment;
import com.cymevel.gmobile.activity.fragment.HotelManagerFragment;
import com.cymevel.gmobile.activity.fragment.IpCameraFragment;
import com.cymevel.gmobile.activity.fragment.LeftMenuListFragment;
import com.cymevel.gmobile.activity.fragment.RoomFragment;
import com.cymevel.gmobile.activity.fragment.SceneFragment;
import com.cymevel.gmobile.activity.fragment.SettingsFragment;
import com.cymevel.gmobile.activity.fragment.SmartUpFragment;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.util.DensityUtil;
import com.cymevel.gmobile.view.MyCustomDialog;
import com.cymevel.gmobile.view.MyEProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 *  主界面
 * 包括：账号、设备、视频、设置、场景模式、房间、酒店设置（仅酒店绑定帐号）
 */
public class MainFragmentActivity extends FragmentActivity {
    /**
     * Tag of the fragment now in R.id.content; switchFragment reads it to pick the fragment to
     * detach. Because it is static, its value outlives one activity instance and is shared by
     * every instance in the process.
     */
    public static String curFragmentTag;

    // 设备界面
    private SmartUpFragment mSmartUpFragment;

    // 视频界面
    private IpCameraFragment mIpCameraFragment;

    // 场景界面
    private SceneFragment mSceneFragment;

    // 设置界面
    private SettingsFragment mSettingsFragment;

    // 账号管理
    private AccountFragment mAccountFragment;

    // 酒店管理
    private HotelManagerFragment mHotelManagerFragment;

    // 房间界面
    private RoomFragment mRoomFragment;

    // 关于界面
    private AboutFragment mAboutFragment;

    /**
     * Assigned in onCreate only after initView, so nothing in initView may use it.
     */
    private FragmentManager fragmentManager;

    private SlidingMenu mSlidingMenu;

    private BaseFragment mContent;

    private LayoutInflater mInflater;

    /**
     * Shared pending transaction: opened by setCurrentFragment, setTabSelection or
     * ensureTransaction, and set back to null by commitTransactions after a commit.
     */
    private FragmentTransaction mFragmentTransaction;
    public MyEProgressDialog progressDialog = null;
    // 侧边栏
    private SlidingMenu slidingMenu = null;

    private Context _context;

    // 侧边菜单的状态标志
    private int menuStaus = 0;

    /**
     * Kept as fields so the button listeners, which run after create() returns, can dismiss the
     * dialog they belong to.
     */
    private MyCustomDialog mComfirmHasDeviceDialog;
    private MyCustomDialog mOutLoginDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Order matters: the window feature is requested before setContentView, the menu is
        // attached in initView before the fragment manager is fetched, and setCurrentFragment
        // needs that manager.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setTitle("");
        _context = this;
        setContentView(R.layout.frame_content);
        myApplication = (MyApplication) this.getApplication();
        // 加入Activity栈管理
        myApplication.addActivity(this);
        progressDialog = new MyEProgressDialog();
        initView();
        fragmentManager = this.getSupportFragmentManager();
        setCurrentFragment();
    }

    /**
     * Opens the menu if closed and closes it if open.
     */
    public void toggle() {
        slidingMenu.toggle();
    }

    /**
     * 开始设置当前的界面为设备界面
     */
    private void setCurrentFragment() {
        // 清除其他选中状态
        clearSelection();
        // 开启一个Fragment事务
        mFragmentTransaction = fragmentManager.beginTransaction();
        // The devices screen is added only when the manager does not already hold it. Its tag must match left_menu_devices
        // so that getFragment can find it again when switching away.
        mSmartUpFragment = (SmartUpFragment) fragmentManager.findFragmentByTag(getString(R.string.left_menu_devices));
        if (mSmartUpFragment == null) {
            mSmartUpFragment = new SmartUpFragment();
            // 将Fragment添加到界面上
            mFragmentTransaction.add(R.id.content, mSmartUpFragment, getString(R.string.left_menu_devices));
            commitTransactions();
        }
        // Set even when the fragment was found already in the manager, so the first switchFragment
        // call detaches the devices screen.
        curFragmentTag = getString(R.string.left_menu_devices);
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection() {

    }

    /**
     * 提交事务
     */
    private void commitTransactions() {
        // An empty transaction is neither committed nor cleared, so it stays in the field until it
        // is replaced.
        if (mFragmentTransaction != null && !mFragmentTransaction.isEmpty()) {
            mFragmentTransaction.commit();
            mFragmentTransaction = null;
        }
    }

    /**
     * 通过tag 获取当前的Fragment
     */
    private Fragment getFragment(String tag) {
        // Reuses the fragment the manager already holds under this tag; otherwise
        // BaseFragment.newInstance builds one, which is only added when attachFragment commits it.
        Fragment f = fragmentManager.findFragmentByTag(tag);
        if (f == null) {
            f = BaseFragment.newInstance(getApplicationContext(), tag);
        }
        return f;
    }

    /**
     * 侧边栏界面
     */
    protected View mLeftFragView;
    /**
     * Left-menu widgets, found inside mLeftFragView by initLeft; lItems backs the adapter.
     */
    private MyLeftAdapter adapter;
    private ListView leftList;
    private List<SampleItem> lItems;
    private ImageView leftLogo;
    private TextView leftText;

    /**
     * 确认是否退出登录
     */
    public void showComfireOutLogDialog() {
        // Builds a new dialog on every call and keeps it in mOutLoginDialog so the cancel button
        // can dismiss it.
        MyCustomDialog.Builder mDialogBuilder = new MyCustomDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.custom_text_dialog, null);
        TextView contTxt = (TextView) view.findViewById(R.id.context_txt);
        contTxt.setText("您确定要退出吗？");
        mDialogBuilder.setTitle("提示").setContentView(view).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mOutLoginDialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Fires the asynchronous logout request and then exits the application at once;
                // the handler's code-113 branch also calls exit when the reply arrives.
                SendHttpRequest(0);
                MyApplication.getMyApplication().exit();
            }
        });
        mOutLoginDialog = mDialogBuilder.create();
        mOutLoginDialog.show();
    }

    /**
     * 询问是否有设备
     */
    public void showComfireAddDeviceDialog(int type) {
        // Any exception while building or showing the dialog is swallowed, so the call then just
        // shows nothing.
        try {
            MyCustomDialog.Builder mDialogBuilder = new MyCustomDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.custom_text_dialog, null);
            TextView contTxt = (TextView) view.findViewById(R.id.context_txt);
            // Type 0 asks the user to bind a terminal; any other value asks for a device.
            contTxt.setText((type == 0) ? "您还没有任何的终端,请选绑定一个终端." : "您还没有任何的设备,请选绑定一个设备.");
            mDialogBuilder.setTitle("提示").setContentView(view).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mComfirmHasDeviceDialog.dismiss();
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mComfirmHasDeviceDialog.dismiss();
                }
            });
            mComfirmHasDeviceDialog = mDialogBuilder.create();
            mComfirmHasDeviceDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * 初始化侧边栏
     */
    private void initView() {
        // The menu layout is inflated by setMenu, so mLeftFragView must be read afterward, and
        // initLeft must run after that because it looks up views inside it.
        slidingMenu = new SlidingMenu(this);
        // 设置侧边栏滑动方式
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setMenu(R.layout.menulist);
        // The 220 dp menu width is turned into pixels for the current screen density.
        slidingMenu.setBehindWidth(DensityUtil.dip2px(this, 220));
        mLeftFragView = slidingMenu.getMenu();
        // SLIDING_CONTENT makes the menu slide the activity content only.
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        // 初始化侧边栏
        initLeft();
        // The listeners keep menuStaus in step with the menu: 2 while it opens, 3 while it closes,
        // 0 once it has closed.
        slidingMenu.setOnOpenListener(onOpenLis);
        slidingMenu.setOnOpenedListener(onOpenedLis);
        slidingMenu.setOnCloseListener(onCloseLis);
        slidingMenu.setOnClosedListener(onClosedLis);
    }

    /**
     * 初始化侧边栏列表
     */
    private void initLeft() {
        // lItems must be filled before the adapter is set, since getCount and getView read it.
        getLeftList();
        leftLogo = (ImageView) mLeftFragView.findViewById(R.id.left_logo_img);
        leftText = (TextView) mLeftFragView.findViewById(R.id.left_title_name_txt);
        leftList = (ListView) mLeftFragView.findViewById(R.id.left_list);
        adapter = new MyLeftAdapter(this);
        leftList.setAdapter(adapter);
        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> prentView, View view, int position, long index) {
                // The exit row is the last row, so its position depends on the list length: 8 in
                // the nine-row hotel list, 7 in the eight-row list. Exit leaves the menu open and
                // shows the confirm dialog.
                if (GlobalModels.IS_HOLEL_USERNAME) {
                    if (position == 8) {
                        showComfireOutLogDialog();
                        return;
                    }
                } else {
                    if (position == 7) {
                        showComfireOutLogDialog();
                        return;
                    }
                }

                // Any other row switches the content and then closes the menu.
                setTabSelection(getLeftStringByPosition(position));
                slidingMenu.toggle();
            }

        });
        // The same label is refreshed in onResume so a changed login name shows on return.
        leftText.setText(MyApplication.getMyApplication().loginInfo.getUserName());
    }

    /**
     * 构造侧边栏列表
     */
    private void getLeftList() {
        // Row order must match getLeftStringByPosition and the exit positions in the click
        // handlers; the hotel list has one extra row at index 6.
        lItems = new ArrayList<SampleItem>();
        if (GlobalModels.IS_HOLEL_USERNAME) {
            lItems.add(new SampleItem("账户", R.drawable.left_menu_account));
            lItems.add(new SampleItem("设备", R.drawable.left_menu_smart_up));
            lItems.add(new SampleItem("视频", R.drawable.left_menu_video));
            lItems.add(new SampleItem("房间", R.drawable.left_menu_room));
            lItems.add(new SampleItem("场景", R.drawable.left_menu_scene));
            lItems.add(new SampleItem("设置", R.drawable.left_menu_settings));
            lItems.add(new SampleItem("酒店设置", R.drawable.left_menu_hotel));
            lItems.add(new SampleItem("关于", R.drawable.left_menu_about));
            lItems.add(new SampleItem("退出", R.drawable.left_menu_exit));
        } else {
            lItems.add(new SampleItem("账户", R.drawable.left_menu_account));
            lItems.add(new SampleItem("设备", R.drawable.left_menu_smart_up));
            lItems.add(new SampleItem("视频", R.drawable.left_menu_video));
            lItems.add(new SampleItem("房间", R.drawable.left_menu_room));
            lItems.add(new SampleItem("场景", R.drawable.left_menu_scene));
            lItems.add(new SampleItem("设置", R.drawable.left_menu_settings));
            lItems.add(new SampleItem("关于", R.drawable.left_menu_about));
            lItems.add(new SampleItem("退出", R.drawable.left_menu_exit));
        }
    }

    /**
     * 通过左侧菜单列表的位置返回tag信息
     *
     * @param position
     * @return String
     */
    private String getLeftStringByPosition(int position) {
        // Maps the row index to the fragment tag. For example, a hotel account tapping row 6 gets
        // the hotel-setting tag and row 7 gets about; a regular account tapping row 6 gets about.
        String _tag;
        switch (position) {
            case 0:
                //账户
                _tag = getString(R.string.left_menu_account);
                break;
            case 1:
                //设备
                _tag = getString(R.string.left_menu_devices);
                break;
            case 2:
                //视频
                _tag = getString(R.string.left_menu_camera);
                break;

            case 3:
                //房间
                _tag = getString(R.string.left_menu_room);
                break;

            case 4:
                //场景
                _tag = getString(R.string.left_menu_scene);
                break;

            case 5:
                //设置
                _tag = getString(R.string.left_menu_setting);
                break;

            // Row 6 is the only index whose meaning depends on the account type, because the hotel
            // row sits before about.
            case 6:
                //酒店或关于
                _tag = GlobalModels.IS_HOLEL_USERNAME ? getString(R.string.left_menu_hotel_setting) : getString(R.string.left_menu_about);
                break;

            case 7:
                //关于
                _tag = getString(R.string.left_menu_about);
                break;

            // Unknown positions fall back to the devices screen.
            default:
                //默认还是设备
                _tag = getString(R.string.left_menu_devices);
                break;
        }
        return _tag;
    }

    /**
     * setTabSelection:根据传入的tag参数来设置选中状态。
     * 这里传入的是界面的TAG信息
     *
     * @param tag void
     */
    public void setTabSelection(String tag) {
        // 每次选中之前先清楚掉上次的选中状态
        clearSelection();
        // 开启一个Fragment事务
        mFragmentTransaction = fragmentManager.beginTransaction();
        // Each branch only creates its field if null, then the chosen tag goes to switchFragment,
        // which finds the fragment by tag through getFragment.
        Log.e("setTagSele", "currentTag" + curFragmentTag + "-----tag----" + tag);
        if (TextUtils.equals(tag, getString(R.string.left_menu_account))) {
            if (mAccountFragment == null) {
                mAccountFragment = new AccountFragment();
            }
        } else if (TextUtils.equals(tag, getString(R.string.left_menu_devices))) {
            if (mSmartUpFragment == null) {
                mSmartUpFragment = new SmartUpFragment();
            }
        } else if (TextUtils.equals(tag, getString(R.string.left_menu_camera))) {
            if (mIpCameraFragment == null) {
                mIpCameraFragment = new IpCameraFragment();
            }
        } else if (TextUtils.equals(tag, getString(R.string.left_menu_room))) {
            if (mRoomFragment == null) {
                mRoomFragment = new RoomFragment();
            }
        } else if (TextUtils.equals(tag, getString(R.string.left_menu_scene))) {
            if (mSceneFragment == null) {
                mSceneFragment = new SceneFragment();
            }
        } else if (TextUtils.equals(tag, getString(R.string.left_menu_setting))) {
            if (mSettingsFragment == null) {
                mSettingsFragment = new SettingsFragment();
            }
        } else if (TextUtils.equals(tag, getString(R.string.left_menu_hotel_setting))) {
            if (mHotelManagerFragment == null) {
                mHotelManagerFragment = new HotelManagerFragment();
            }
        } else if (TextUtils.equals(tag, getString(R.string.left_menu_about))) {
            if (mAboutFragment == null) {
                mAboutFragment = new AboutFragment();
            }
        }
        // The transaction opened above is reused here, so ensureTransaction does not make a new
        // one and no fade transition is set on this path.
        switchFragment(tag);
    }

    @Override
    public void onBackPressed() {
        // Back never pops fragments here; it always asks to log out.
        showComfireOutLogDialog();
    }

    public void switchFragment(String tag) {
        // Picking the screen already shown adds nothing, so nothing is committed.
        if (!TextUtils.equals(tag, curFragmentTag)) {
            if (curFragmentTag != null) {
                // Detach keeps the old fragment in the manager under its tag, so a later
                // getFragment call finds it again.
                detachFragment(getFragment(curFragmentTag));
            }

            // The new fragment is attached if it was detached, or added under the tag if it was
            // never added; a fragment already attached is left as is.
            attachFragment(R.id.content, getFragment(tag), tag);
            curFragmentTag = tag;
            commitTransactions();
        }
    }

    /**
     * 进栈。
     *
     * @param layout
     * @param f
     * @param tag
     */
    private void attachFragment(int layout, Fragment f, String tag) {
        if (f != null) {
            // A detached fragment is still known to the manager, so attach is used; adding it
            // again would fail.
            if (f.isDetached()) {
                ensureTransaction();
                mFragmentTransaction.attach(f);
            } else if (!f.isAdded()) {
                ensureTransaction();
                mFragmentTransaction.add(layout, f, tag);
            }
        }
    }

    /**
     * 出栈。
     *
     * @param f
     */
    private void detachFragment(Fragment f) {
        // Fragments already detached are skipped, so repeated switches do not queue a second
        // detach.
        if (f != null && !f.isDetached()) {
            Log.d("detachFragment-->", f.getTag());
            ensureTransaction();
            mFragmentTransaction.detach(f);
        }
    }

    /**
     * 确认事务是否初始化。
     */
    private FragmentTransaction ensureTransaction() {
        // A transaction made here gets a fade transition; one opened earlier by setTabSelection or
        // setCurrentFragment keeps whatever settings it has.
        if (mFragmentTransaction == null) {
            mFragmentTransaction = fragmentManager.beginTransaction();
            mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }

        return mFragmentTransaction;
    }

    /* --------------------------------------------------------------------------------------- */
    // 开始侧边栏的回调设置区

    SlidingMenu.OnOpenListener onOpenLis = new SlidingMenu.OnOpenListener() {
        @Override
        public void onOpen() {
            menuStaus = 2;
        }
    };

    SlidingMenu.OnOpenedListener onOpenedLis = new SlidingMenu.OnOpenedListener() {
        @Override
        public void onOpened() {
        }

    };

    SlidingMenu.OnCloseListener onCloseLis = new SlidingMenu.OnCloseListener() {
        @Override
        public void onClose() {
            menuStaus = 3;
        }

    };

    // 关闭后的会调函数
    private SlidingMenu.OnClosedListener onClosedLis = new SlidingMenu.OnClosedListener() {
        @Override
        public void onClosed() {
            menuStaus = 0;
        }

    };

    /**
     * Same position rules as the list click listener, but this path does not toggle the menu
     * afterward.
     */
    LeftMenuListFragment.LeftItemOnClickCallBack mLeftItemOnClickCallBack = new LeftMenuListFragment.LeftItemOnClickCallBack() {
        @Override
        public void onItemList(final View view, final int position, final long index) {
            if (GlobalModels.IS_HOLEL_USERNAME) {
                if (position == 8) {
                    showComfireOutLogDialog();
                    return;
                }
            } else {
                if (position == 7) {
                    showComfireOutLogDialog();
                    return;
                }
            }
            setTabSelection(getLeftStringByPosition(position));
        }

    };

    /*
    * 侧边栏adpater
    * */
    public class MyLeftAdapter extends BaseAdapter {
        private Context _context;

        public MyLeftAdapter(Context context) {
            _context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and icon and title are set again on each call so a reused
            // row never shows an old item.
            if (convertView == null) {
                convertView = LayoutInflater.from(_context).inflate(R.layout.menulist_row, null);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.row_icon);
            iv.setImageResource(lItems.get(position).getIconRes());
            TextView title = (TextView) convertView.findViewById(R.id.row_title);
            title.setText(lItems.get(position).getTag());
            return convertView;
        }

        @Override
        public int getCount() {
            // Returns 0 if lItems has not been built, so the list shows no rows instead of
            // failing.
            return (lItems == null) ? 0 : lItems.size();
        }

        @Override
        public Object getItem(int position) {
            return lItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position in lItems.
            return position;
        }
    }

    /**
     * One menu row: tag is the displayed title, not a fragment tag; iconRes is a drawable resource
     * id.
     */
    private class SampleItem {
        public String tag;
        public int iconRes;

        public SampleItem(String tag, int iconRes) {
            this.tag = tag;
            this.iconRes = iconRes;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }
    }

    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages are handled only when GlobalModels.ResultCheck accepts them; otherwise they
            // are dropped without reaching the superclass.
            if (GlobalModels.ResultCheck(_context, msg)) {
                msg.getData().getString("ReceiveMessage");
                switch (msg.what) {
                    // 退出登录
                    case 113:
                        // Code 113 is the what value passed by SendHttpRequest for the logout
                        // request.
                        myApplication.exit();
                        break;
                }
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Only cmd 0 sends anything, an empty parameter map to the account-exit URL with replies
     * routed to myHandler as code 113; any other cmd does nothing.
     */
    public void SendHttpRequest(int cmd) {
        ReqParamMap reqParaMap = new ReqParamMap();
        if (cmd == 0) {
            GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, getResources().getString(R.string.URL_ACCOUNT_EXIT), myHandler, 113);
        }
    }

    /**
     * Set in onCreate; onDestroy uses it to take this activity off the application's activity
     * list.
     */
    private MyApplication myApplication;

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the addActivity call made in onCreate.
        myApplication.removeActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on initView having run in onCreate to set leftText; any progress dialog still
        // open is closed when the screen comes back.
        leftText.setText(MyApplication.loginInfo.getUserName());
        stopProgressDialog();
    }

    /**
     * 开启一个ProgressDialog对话框
     */
    public void startProgressDialog() {
        try {
            // Does nothing if the dialog is already showing, so repeated calls do not stack
            // dialogs; exceptions are swallowed.
            if (!progressDialog.isShowing()) {
                // this = MainFragmentActivity.this
                progressDialog.show(this, false, true, new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialogIngerface, int keyCode, KeyEvent event) {
                        // Consumes the first back key press so back does not dismiss the dialog;
                        // repeated key events return false and are passed on.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            return true;
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {

        }

    }

    /**
     * 关闭ProgressDialog对话框
     */
    public void stopProgressDialog() {
        // Exceptions from dismissing, for example when nothing is shown, are swallowed so callers
        // such as onResume can call this freely.
        if (progressDialog != null) {
            try {
                progressDialog.dissmiss();
            } catch (Exception e) {

            }
        }
    }
}
