/*
 * Edits one air-conditioner device on a three-page pager. Page 0 holds the name, terminal, room,
 * feedback-tone switch and delete action; page 1 picks a brand and model from the system or
 * self-learned library and downloads control codes; page 2 lists self-learned models. onCreate
 * reads the device and start tab from the Intent, builds the pages, then loads device detail,
 * terminals and rooms, whose replies arrive on mHandler. Replies to SendHttpRequest arrive on
 * myHandler, and download replies arrive on handlerInitACIns. The active brand/model pair is
 * sysBrandId/sysModelId or brandID/modelID, chosen by selectedType.
 */
package com.cymevel.gmobile.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.activity.fragment.RoomFragment;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.manage.DeviceManager;
import com.cymevel.gmobile.manage.RoomManager;
import com.cymevel.gmobile.manage.SettingManager;
import com.cymevel.gmobile.model.ACBrand;
import com.cymevel.gmobile.model.ACBrandList;
import com.cymevel.gmobile.model.ACDevices;
import com.cymevel.gmobile.model.ACModule;
import com.cymevel.gmobile.model.ACModuleList;
import com.cymevel.gmobile.model.BaseDevice;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Room;
import com.cymevel.gmobile.model.TerminalBean;
import com.cymevel.gmobile.util.HttpURLTools;
import com.cymevel.gmobile.util.StringCookieRequest;
import com.cymevel.gmobile.util.TransferFormJsonUtil;
import com.cymevel.gmobile.util.VolleyErrerUtil;
import com.cymevel.gmobile.view.MyCustomDialog;
import com.cymevel.gmobile.view.adapter.ACBrandModelListAdapter;
import com.cymevel.gmobile.view.dialog.BrandModelEditDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑空调Activity
 * 
 */
public class ACEditActivity extends BaseActivity {

	/**
	 * saveAbItem is shown only on page 0 and addTimeAbItem only on page 2; chageActionBar swaps
	 * them whenever the page changes.
	 */
	private ActionBar actionBar;
	private ActionBarItem saveAbItem;
	private ActionBarItem addTimeAbItem;

	/**
	 * Looked up again on every refreshInsLibSetView call, and both share btn_ClickListener, which
	 * tells them apart by view id.
	 */
	Button btn_download;
	Button btn_auto_matching;

	// 消息提示
	public ProgressDialog progressDialog;
	/**
	 * Body text of the delete-confirmation dialog; it changes to a progress message once the user
	 * confirms.
	 */
	private TextView deleteContentTxt;

	/**
	 * Each manager is created on first use by getRoomList, getTerminalList or getAcDetail.
	 */
	private RoomManager mRoomManager;
	private SettingManager mSettingManager;
	private DeviceManager mDeviceManager;
	// 分页视图
	private View view1;
	private View view2;
	private View view3;

	/**
	 * Page order here fixes the indexes 0, 1 and 2 used by RefreshView, draw_Point, chageActionBar
	 * and the tab-title listeners.
	 */
	private List<View> views;
	private ViewPager viewPager;
	private MyViewPagerAdapter myViewPagerAdapter;
	/**
	 * Sliding cursor under the tab titles, moved by draw_Point.
	 */
	private ImageView imageView;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;

	/**
	 * offset centres the cursor bitmap in one third of the screen width and is set in
	 * InitImageView; currIndex is the page the cursor last moved to, and draw_Point uses it as the
	 * animation start before overwriting it.
	 */
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;//
	/**
	 * The first selection of page 0 only sets its flag because onCreate has already filled that
	 * page. Pages 1 and 2 share one model-list fetch, so visiting either page sets both flags.
	 */
	private boolean bView1InitFlag = false;// view1是否被初始化
	private boolean bView2InitFlag = false;// view2是否被初始化
	private boolean bView3InitFlag = false;// view3是否被初始化

	// 全局传参变量
	private int currSelDeviceID = -1;

	/**
	 * These values are 4 hours and 5 seconds in milliseconds: 4*60*60*1000 = 14,400,000 and 5*1000
	 * = 5,000.
	 */
	long _millisInFuture = 4 * 60 * 60 * 1000;
	long _countDownInterval = 5 * 1000;

	int indoor_humidity = 0;
	int indoor_temp = 0;

	/**
	 * Replaced in onCreate by the parcel from the Intent, and replaced again by the detail reply
	 * in mHandler case 135.
	 */
	private ACDevices _device = new ACDevices();
	/**
	 * Index of this device in the caller's list, echoed back in broadcasts; it stays -1 when the
	 * extra is absent.
	 */
	private int position = -1;
	/**
	 * True only for a device with a non-empty terminal id and an RF status above 0.
	 */
	boolean online = false;

	/**
	 * Handles replies to SendHttpRequest, where msg.what is the code passed there: 1 for saving
	 * base info, 20 for the feedback tone, 4 for the model lists and 21 for deleting a custom
	 * model. When GlobalModels.ResultCheck rejects the message, only the progress dialog is
	 * stopped.
	 */
	public Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (GlobalModels.ResultCheck(_context, msg)) {
				String data = msg.getData().getString("ReceiveMessage");
				// result stays -1 when the body is not JSON or has no result field, so no success
				// branch runs, but the dialog is still stopped below.
				int result = -1;
				try {
					JSONObject json = new JSONObject(data);
					result = GlobalModels.getFromJsonInt(json, "result");
				} catch (Exception e) {
					Log.i("IR_INS_SAVE", "transferFormJson() error", e);
				}
				switch (msg.what) {

				case 1: // 保存
					if (result == 1) {
						TerminalBean selectedItem = (TerminalBean) spinner_t
								.getSelectedItem();
						// Static flags that tell the room device list and the room fragment to
						// reload the next time they are shown.
						RoomDeviceListActivity.is_refresh = true;
						RoomFragment.is_refresh = true;
						showToast("保存成功");
						Intent intent = new Intent("refresh.device.list.Action");
						intent.putExtra("position", position); 
						intent.putExtra("type", 1);
						sendBroadcast(intent);
						//更新已保存的设置项
						BaseDevice bd = MyApplication.getMyApplication().deviceList.get(intent.getIntExtra("position", 1));
						bd.setName(_device.getName());
						bd.setRoom(_device.getRoom());
						bd.setRoomId(_device.getRoomId());
					}
					break;
				case 4:
					if (result == 1) {
						// The model-list reply is parsed into the system brand list, and then the
						// visible page is rebuilt so the spinners show the new data.
						GlobalModels.sysBrandList.transferFormJson(data);
						RefreshView(viewPager.getCurrentItem());
					}
					break;
				case 20:
					if (result == 1) {
						showToast("设置成功");
					} else if (result == -2) {
						showToast("电池模式下不允许操作反馈音");
						_device.setSwitchStatus(0);
					}
					break;
				case 21:
					if (result == 1) {
						// The device falls back to the system library with ids 0 only when it is
						// not on the system library and its stored brand and model equal the pair
						// that was just deleted.
						if (!(_device.getInstructionType() == 1)
								&& _device.getBrandId() == brandID
								&& _device.getModuleId() == modelID) {
							_device.setBrandId(0);
							_device.setModuleId(0);
							_device.setInstructionType(1);
						}
						GlobalModels.userBrandList.remove(brandID);
						GlobalModels.userModuleList.remove(modelID);
						RefreshView(viewPager.getCurrentItem());
					} else if (result == 2) {
						// A duration of 0 equals Toast.LENGTH_SHORT.
						Toast.makeText(ACEditActivity.this, "型号已经添加", 0).show();
					}
					break;
				}
				// Runs for every code that passed ResultCheck, including codes no case matches.
				stopProgressDialog();
				super.handleMessage(msg);
			} else {
				stopProgressDialog();
			}
		}

	};

	// 反馈音按钮状态监听
	CompoundButton.OnCheckedChangeListener toggle_feedback_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Each check change stores 1 or 0 and posts the feedback-tone save (type 1) at once.
			// refreshBaseInfoView sets the checked state before attaching this listener, so
			// building the page the first time sends nothing.
			_device.setSwitchStatus(isChecked ? 1 : 0);
			SendHttpRequest(1);
		}
	};

	// 控件变量
	ToggleButton toggle_feedback;
	TextView txt_brandmodel;
	EditText txt_name;
	Spinner spinner_brand;
	Spinner spinner_model;
	Spinner spinner_room;
	Spinner spinner_t;
	RadioGroup radioGroup;
	RadioButton radioSys;
	RadioButton radioUser;
	PullToRefreshScrollView pull_refresh_scrollview;
	ACBrandList brandList = null;
	ACModuleList modelList = null;
	// 1:系统指令库 2:自学习指令库
	int selectedType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. InitImageView sets offset and bmpW before the page listener reads
		// them. InitViewPager must run before initActionBarItem, because chageActionBar reads the
		// current page. refreshBaseInfoView binds spinner_t and spinner_room before
		// getTerminalList and getRoomList fill them.
		super.onCreate(savedInstanceState);
		_context = this;
		setContentView(R.layout.activity_ac_edit);
		// 获取传递过来的参数
		currSelDeviceID = getIntent().getIntExtra("currSelDeviceID", -1);
		position = getIntent().getIntExtra("position", -1);
		// The parcel replaces the default ACDevices created at the field declaration.
		_device = (ACDevices) getIntent().getExtras().getParcelable("device");
		if (_device != null && _device.gettId() != null
				&& !_device.gettId().equals("") && _device.getRfStatus() > 0) {
			online = true;
		}

		// 初始化控件方法
		InitImageView();
		InitTextView();
		InitViewPager();
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		initActionBarItem();
		actionBar.setTitle("空调");
		// 当actionBar的项目被点击之后的回调方法
		actionBar.setOnActionBarListener(onActionBarLis);
		// This second title, which includes the device name, replaces the plain one set above.
		actionBar.setTitle("空调 " + _device.getName());

		refreshBaseInfoView();// 初始化基本信息
		// Seeds the id pair that matches the device's instruction type, so the page-1 spinners can
		// start on the stored brand and model.
		if (_device.getInstructionType() == 2) {
			selectedType = 2;
			brandID = (_device.getBrandId());
			modelID = (_device.getModuleId());
		} else {
			selectedType = 1;
			sysBrandId = (_device.getBrandId());
			sysModelId = (_device.getModuleId());
		}
		// draw_Point moves the cursor from page 0 to the requested tab. For a non-zero tab,
		// setCurrentItem then fires onPageSelected, which may also send the model-list request.
		int tab = getIntent().getIntExtra("tab", 0);
		draw_Point(tab);
		viewPager.setCurrentItem(tab);
		getAcDetail();
		getTerminalList();
		getRoomList();
	}

	/**
	 * Both items are created once, and chageActionBar decides which one is attached.
	 */
	private void initActionBarItem() {
		addTimeAbItem = actionBar
				.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_new)
				.setContentDescription("add");

		saveAbItem = actionBar
				.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_save)
				.setContentDescription("save");
		chageActionBar();
	}

	/**
	 * 切换不同的项
	 */
	private void chageActionBar() {
		// Items are cleared and re-added for the current page, so page 1 shows neither save nor
		// add.
		actionBar.clearItem();
		if (viewPager.getCurrentItem() == 0) {
			actionBar.addItem(saveAbItem, R.id.action_bar_save);
		}
		if (viewPager.getCurrentItem() == 2) {
			actionBar.addItem(addTimeAbItem, R.id.action_bar_add);
		}
	}

	/**
	 * 初始化viewPager
	 */
	private void InitViewPager() {
		// Pages are inflated without a parent and handed to the pager through MyViewPagerAdapter.
		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.activity_ac_edit_base_info, null);// 基础信息
		view2 = inflater.inflate(R.layout.activity_ac_edit_ins_lib_set, null);// 品牌型号
		view3 = inflater.inflate(R.layout.activity_ac_edit_self_study_lib,
				null);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		// A limit of 3 with three pages keeps all of them alive, so views found through view1,
		// view2 and view3 stay attached.
		viewPager.setOffscreenPageLimit(3);
		myViewPagerAdapter = new MyViewPagerAdapter(views);
		viewPager.setAdapter(myViewPagerAdapter);
		// The page is set before the listener is registered, so this call triggers no
		// onPageSelected.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化页卡标题
	 */
	private void InitTextView() {
		textView1 = (TextView) findViewById(R.id.text1);
		textView2 = (TextView) findViewById(R.id.text2);
		textView3 = (TextView) findViewById(R.id.text3);
		textView1.setOnClickListener(new MyOnClickListener(0));
		textView2.setOnClickListener(new MyOnClickListener(1));
		textView3.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * 
	 * 初始化TextView点击事件
	 * 
	 */
	private class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			// index is the page this title opens: 0, 1 or 2.
			index = i;
		}

		@Override
		public void onClick(View v) {
			// 处理TextView点击事件（主要是区分点击到哪个TextView）
			if (index > 0 && _device.getRfStatus() <= 0) {
				showToast(getResources().getString(
						R.string.toast_smart_ir_not_specify_device));
				return;
			} else {
				viewPager.setCurrentItem(index);
			}
		}
	}

	/**
	 * Kept as a field so the cancel button and the Volley success reply can dismiss the dialog.
	 */
	private MyCustomDialog mDelDeivceDialog;
	private TextView del_device_txt;

	/**
	 * 描述：删除设备对话框.
	 */
	public void showDevDeviceDialog() {
		// Builds a confirmation dialog that cannot be cancelled. Confirming changes the text and
		// posts the delete request, and the dialog is dismissed only by the cancel button or a
		// successful reply.
		MyCustomDialog.Builder mDialogBuilder = new MyCustomDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.custom_text_dialog,
				null);
		deleteContentTxt = (TextView) view.findViewById(R.id.context_txt);
		deleteContentTxt.setText("您确认要删除此设备吗?");
		mDialogBuilder
				.setTitle("提示")
				.setContentView(view)
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mDelDeivceDialog.dismiss();
							}
						})
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteContentTxt.setText("正在删除当中...");
								volleyDeleteDev();
							}
						});

		mDelDeivceDialog = mDialogBuilder.create();
		mDelDeivceDialog.setCancelable(false);
		mDelDeivceDialog.show();
	}

	/**
	 * 初始化动画图片
	 */
	private void InitImageView() {
		// The cursor is sized to one tab slot, and its bitmap is shifted to the slot centre.
		imageView = (ImageView) findViewById(R.id.cursor_plug);
		// 获取图片宽度
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.viewpager_title_sel).getWidth();

		// 获取分辨率宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		//
		LinearLayout.LayoutParams l_p_params = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();
		// Slot width is a third of the screen minus 3 px: on a 1080 px screen, 1080/3 - 3 = 357.
		l_p_params.width = screenW / 3 - 3;
		imageView.setLayoutParams(l_p_params);
		imageView.requestLayout();

		// On a 1080 px screen with a 120 px bitmap, offset = (360 - 120) / 2 = 120.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 学习页面返回后刷新型号列表
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-null result with result code 1 from the study screen reloads the model lists;
		// super runs only when data is non-null.
		if (data != null) {
			switch (resultCode) {
			case 1:
				SendHttpRequest(2);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 动画效果
	 * 
	 * @param index
	 */
	public void draw_Point(int index) {
		// one is the width of a single tab slot. With offset 120 and bmpW 120, one = 360, so
		// moving from page 0 to page 2 animates from 0 to 720 px.
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2
		Animation animation = new TranslateAnimation(currIndex * one,
				one * index, 0, 0);
		currIndex = index;
		// Needed because only the animation moves the cursor, while its image matrix stays at the
		// initial offset.
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		imageView.startAnimation(animation);
		final String _normalColor = "#231F20";
		final String _selectColor = "#33B5E5";

		// Every title is reset to the normal colour, then only the one at index is highlighted; an
		// index outside 0-2 leaves all three normal.
		textView1.setTextColor(Color.parseColor(_normalColor));
		textView2.setTextColor(Color.parseColor(_normalColor));
		textView3.setTextColor(Color.parseColor(_normalColor));

		switch (index) {
		case 0:
			textView1.setTextColor(Color.parseColor(_selectColor));
			break;
		case 1:
			textView2.setTextColor(Color.parseColor(_selectColor));
			break;
		case 2:
			textView3.setTextColor(Color.parseColor(_selectColor));
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 设置当前页面
		viewPager.getCurrentItem();
		// onResume and onPause only log the current page index.
		Log.i("onResume", "" + viewPager.getCurrentItem());
	}

	@Override
	protected void onPause() {
		Log.i("onPause", "" + viewPager.getCurrentItem());
		super.onPause();
	}

	public void RefreshView(int _type) {

		// Rebuilds the page at _type and then re-applies the action bar items for the current
		// page.
		switch (_type) {
		case 0:
			refreshBaseInfoView();
			break;
		case 1:
			refreshInsLibSetView();
			break;
		case 2:
			refreshSelfStudyView();
			break;
		}
		chageActionBar();
	}

	/**
	 * 不同页面之间的切换
	 */
	public class MyOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		/**
		 * Computed when the listener is constructed; InitImageView has already run, so offset and
		 * bmpW hold their final values.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageSelected(int page) {

			// draw_Point sets currIndex to the new page first, so each RefreshView(currIndex)
			// below rebuilds the page just selected.
			draw_Point(page);

			// 切换ActionBar
			chageActionBar();
			// 执行页卡的各种操作
			switch (viewPager.getCurrentItem()) {
			case 0:
				if (!bView1InitFlag) {
					bView1InitFlag = true;
				} else {
					RefreshView(currIndex);
				}
				break;
			case 1:
				// Without a positive RF status the pager is sent back to page 0, which fires this
				// callback again for page 0.
				if (_device.getRfStatus() > 0) {
					if (!bView2InitFlag) {
						bView2InitFlag = true;
						bView3InitFlag = true;
						// The first visit to either page 1 or page 2 fetches the model lists once.
						// The reply, code 4 in myHandler, rebuilds whichever page is current when
						// it arrives.
						SendHttpRequest(2);
					} else {
						RefreshView(currIndex);
					}
				} else {
					showToast(getResources().getString(
							R.string.toast_smart_ir_not_specify_device));
					viewPager.setCurrentItem(0);
				}

				break;
			case 2:
				if (_device.getRfStatus() > 0) {
					if (!bView3InitFlag) {
						bView2InitFlag = true;
						bView3InitFlag = true;
						SendHttpRequest(2);
					} else {
						RefreshView(currIndex);
					}
				} else {
					showToast(getResources().getString(
							R.string.toast_smart_ir_not_specify_device));
					viewPager.setCurrentItem(0);
				}
				break;
			}

			// Because getItemPosition returns POSITION_NONE, this makes the pager drop and re-add
			// its pages so rebuilt content is shown.
			myViewPagerAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	/**
	 * ViewPager适配器
	 * 
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * Holds the fixed page views; pages are never re-inflated, only detached and reattached.
		 */
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡，这样比较方便。
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
			// Each page is inserted at child index 0 of the container and is itself the key object
			// checked in isViewFromObject.
			container.addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as changed, so each notifyDataSetChanged
			// re-instantiates all pages.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private void getAcDetail() {
		if (mDeviceManager == null) {
			mDeviceManager = new DeviceManager();
		}

		// When isDetail() is 0, the full detail is fetched and its reply (code 135 on mHandler)
		// replaces _device. Otherwise the passed device is used as is, and the id pair is seeded
		// as in onCreate.
		if (_device.isDetail() == 0) {
			mDeviceManager.getAcDetail(_context, mHandler, _device);
		} else {
			if (_device.getInstructionType() == 2) {
				selectedType = 2;
				modelID = (_device.getModuleId());
				brandID = (_device.getBrandId());
			} else {
				selectedType = 1;
				sysModelId = (_device.getModuleId());
				sysBrandId = (_device.getBrandId());
			}
		}
	}

	/**
	 * 描述：Http请求.
	 * 
	 * @param _type
	 *            0:保存基本信息 1:保存反馈音开关 2:获取型号列表 3:删除自定义型号
	 */
	public void SendHttpRequest(int _type) {
		// Every type starts the progress dialog, and myHandler stops it when the reply arrives;
		// the gid goes into every request.
		startProgressDialog();

		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		switch (_type) {
		case 0:
			// Sends the _device fields that SaveBaseInfo has just updated; action 1 on this
			// endpoint saves, and volleyDeleteDev uses action 2 on the same endpoint.
			reqParaMap.put("id", currSelDeviceID + "");
			reqParaMap.put("name", _device.getName());
			reqParaMap.put("tId", _device.gettId());
			reqParaMap.put("type", _device.getType() + "");
			reqParaMap.put("roomId", _device.getRoomId() + "");
			reqParaMap.put("action", "1");

			GlobalModels.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(reqParaMap,
							getResources().getString(R.string.URL_SAVE_DEVICE_AC),
							myHandler, 1);
			break;
		case 1:
			// Sends the switch status set by the toggle listener or reset by a battery-mode reply.
			reqParaMap.put("feedbackToneSwitch", _device.getSwitchStatus()
					+ "");
			GlobalModels.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources().getString(
									R.string.URL_SAVE_AC_FEEDBACKTONESWITCH),
							myHandler, 20);
			break;

		case 2:
			GlobalModels.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources().getString(
									R.string.URL_GET_AC_MODELS_LIST_VIEW),
							myHandler, 4);
			break;
		case 3:
			//gid:用户id,tId:智能终端ID,brandId:品牌id,moduleId:型号id,brandName:品牌名称,moduleName:型号名称,action:操作(1添加,2删除)
			reqParaMap.put("tId", _device.gettId() + "");
			reqParaMap.put("brandId", brandID + "");
			reqParaMap.put("moduleId", modelID + "");
			reqParaMap.put("brandName", "");
			reqParaMap.put("moduleName", "");
			reqParaMap.put("action", "2");

			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources().getString(
									R.string.URL_SAVE_AC_BRAND_MODEL),
							myHandler, 21);
			break;
		}

	}

	/**
	 * 描述：删除设备的请求.
	 */
	public void volleyDeleteDev() {
		// Builds the delete parameters, turns them into a URL with HttpURLTools, and posts that
		// URL through a new Volley queue created for this call.
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("id", currSelDeviceID + "");
		reqParaMap.put("name", "");
		reqParaMap.put("tId", (_device.gettId()) + "");
		reqParaMap.put("roomId", "");
		reqParaMap.put("action", "2");

		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,
				getResources().getString(R.string.URL_SAVE_DEVICE_AC));

		// 1. 初始化请求队列
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		// 2. 创建请求
		StringCookieRequest sRequest = new StringCookieRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						String receiveMessage = TransferFormJsonUtil
								.FilterString(response);

						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(receiveMessage);
							int result = jsonObject.getInt("result");
							if (result == 1) {
								Toast.makeText(ACEditActivity.this, "删除成功!",
										Toast.LENGTH_SHORT).show();

								// 发Broadcast通知更新列表
								Intent intent = new Intent(
										"com.delete.DEVICE");
								Bundle bundle = new Bundle();
								bundle.putParcelable("device", _device);
								intent.putExtras(bundle);
								bundle.putInt("position", position);
								intent.putExtras(bundle);
								sendBroadcast(intent);//

								// 复位条件
								currSelDeviceID = -1;
								mDelDeivceDialog.dismiss();
								finish();
							} else {
								// A failed result, an unparseable reply and a network error all
								// set the retry text on the page-0 delete label.
								del_device_txt.setText("删除失败,确认重试删除.");
							}
						} catch (JSONException e) {
								del_device_txt.setText("删除失败,确认重试删除.");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						System.out.println("sorry,Error");
						VolleyErrerUtil.decoceVolleyError(ACEditActivity.this, volleyError);
								del_device_txt.setText("删除失败,确认重试删除.");
								Toast.makeText(ACEditActivity.this, "删除设备失败!",
										Toast.LENGTH_SHORT).show();
					}
				});
		// 3. 设置缓存
		sRequest.setShouldCache(true);
		// 4. 添加到队列中
		requestQueue.add(sRequest);
	}

	/**
	 * 描述：刷新空调基础信息页面
	 */
	public void refreshBaseInfoView() {
		// All page-0 views are looked up again on every call; this also binds spinner_t and
		// spinner_room, which later loaders rely on.
		toggle_feedback = (ToggleButton) view1
				.findViewById(R.id.toggle_feedback);
		// The checked state is set before the listener is attached below, so this first build
		// sends no save request.
		toggle_feedback.setChecked(_device.getSwitchStatus() == 1 ? true : false);
		toggle_feedback
				.setOnCheckedChangeListener(toggle_feedback_OnCheckedChangeListener);

		del_device_txt = (TextView) view1.findViewById(R.id.del_device_txt);
		del_device_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDevDeviceDialog();
			}
		});

		txt_name = (EditText) view1.findViewById(R.id.txt_name);
		spinner_t = (Spinner) view1.findViewById(R.id.spinner_t);
		spinner_room = (Spinner) view1.findViewById(R.id.spinner_room);
		txt_name.setText(_device.getName());
		myViewPagerAdapter.notifyDataSetChanged();

	}

	public int getIndexSmartDeviceListByTid(String strTid) {
		// The match is case-insensitive on terminal id. With no match or no list the method
		// returns 0, so callers select the first terminal, and their index >= 0 checks always
		// pass.
		if (myApplication.terminals != null) {
			for (int i = 0; i < myApplication.terminals
					.size(); i++) {
				if (myApplication.terminals.get(i).getTid()
						.equalsIgnoreCase(strTid)) {
					return i;
				}
			}
		}
		return 0;
	}

	public void SaveBaseInfo() {
		// Saving needs a non-empty name and a selected terminal.
		String deviceName = txt_name.getText().toString();
		if (deviceName == null || deviceName.equals("")) {
			showToast(getResources().getString(
					R.string.toast_smartup_device_chk_name));
		} else {
			if (spinner_t.getSelectedItem() != null) {

				TerminalBean _entityT = (TerminalBean) spinner_t
						.getSelectedItem();
				boolean isCanSave = true;
				// Another type-1 device on the chosen terminal blocks the save unless that
				// terminal is this device's own. Example: if this device is on T1 and the user
				// picks T2, which already hosts one, the save is refused; picking T1 is allowed.
				for (BaseDevice device : myApplication.deviceList) {
					if (_entityT.getTid().equalsIgnoreCase(device.gettId())
							&& device.getType() == 1) {
						if (!_entityT.getTid().equalsIgnoreCase(_device.gettId())) {
							isCanSave = false;
							break;
						}
					}
				}
				if (!isCanSave) {
					showToast("当前选择的智能终端已存在空调设备！");
				} else {
					_device.setName(deviceName);

					// The selected room and terminal are written into _device, and then
					// SendHttpRequest(0) posts the save.
					Room _entityRoom = (Room) spinner_room.getSelectedItem();
					_device.settId(_entityT.getTid());
					_device.setRoomId(_entityRoom.getId());

					SendHttpRequest(0);
				}

			} else {
				showToast("请选择终端设备");
			}
		}
	}

	/**
	 * 描述：刷新空调指令库设置页面
	 */
	public void refreshInsLibSetView() {
		// 控件声明
		btn_download = (Button) view2.findViewById(R.id.btn_download);
		// All page-1 views are looked up again and spinners re-enabled on every call, which also
		// undoes the lock set during a download.
		btn_auto_matching = (Button) view2.findViewById(R.id.btn_auto_matching);
		btn_download.setOnClickListener(btn_ClickListener);
		btn_auto_matching.setOnClickListener(btn_ClickListener);
		txt_brandmodel = (TextView) view2.findViewById(R.id.txt_brandmodel);
		radioGroup = (RadioGroup) view2.findViewById(R.id.radioGroup);
		radioSys = (RadioButton) view2.findViewById(R.id.radioSys);
		radioUser = (RadioButton) view2.findViewById(R.id.radioUser);
		// The listener is attached before the radio is checked below. A change in checked state
		// therefore re-enters this method once through the listener, which sets the same
		// selectedType.
		radioGroup.setOnCheckedChangeListener(radioGroup_OnCheckedChangeListener);
		spinner_brand = (Spinner) view2.findViewById(R.id.spinner_brand);
		spinner_model = (Spinner) view2.findViewById(R.id.spinner_model);
		spinner_model.setEnabled(true);
		spinner_brand.setEnabled(true);
		// Self-learned mode hides auto matching and switches the spinners to the user lists; the
		// system mode uses the system lists.
		if (selectedType == 2) {
			btn_auto_matching.setVisibility(View.GONE);
			radioUser.setChecked(true);
			brandList = GlobalModels.userBrandList;
			modelList = GlobalModels.userModuleList;
		} else {
			radioSys.setChecked(true);
			btn_auto_matching.setVisibility(View.VISIBLE);
			brandList = GlobalModels.sysBrandList;
			modelList = GlobalModels.sysModuleList;
		}
		// 品牌和型号显示
		if (_device.getModuleId() == 0) {
			txt_brandmodel.setText("未指定");
		} else {
			String brandName = "";
			String modelName = "";
			if (selectedType == 1) {
				if (GlobalModels.sysBrandList != null
						&& GlobalModels.sysBrandList.findById(sysBrandId) != null) {
					brandName = GlobalModels.sysBrandList.findById(sysBrandId)
							.getName();
				}
				if (GlobalModels.sysModuleList != null
						&& GlobalModels.sysModuleList.findById(sysModelId) != null) {
					modelName = GlobalModels.sysModuleList.findById(sysModelId)
							.getName();
				}
			} else {
				if (GlobalModels.userBrandList.findById(brandID) != null) {
					brandName = GlobalModels.userBrandList.findById(brandID)
							.getName();
				}
				if (GlobalModels.userModuleList.findById(modelID) != null) {
					modelName = GlobalModels.userModuleList.findById(modelID)
							.getName();
				}
			}
			txt_brandmodel.setText(brandName + " / " + modelName);
		}

		// 品牌
		if (brandList != null) {
			// 数据适配器
			ArrayAdapter<ACBrand> brandAdapter = new ArrayAdapter<ACBrand>(
					_context, android.R.layout.simple_spinner_item,
					brandList.getAcBrandList());
			brandAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinner_brand.setAdapter(brandAdapter);
			// The brand spinner starts on the active brand id, and a negative index leaves the
			// adapter's default selection.
			int _index = brandList.getIndexById(selectedType == 1 ? sysBrandId
					: brandID);
			if (_index >= 0) {
				spinner_brand.setSelection(_index, true);
			}
			spinner_brand.setOnItemSelectedListener(spinner_OnItemSelectedListener);

			initSpinnerModel(brandList, modelList);
		} else {
			// With no brand list, the brand spinner gets an empty adapter and the model spinner
			// keeps its previous adapter.
			ArrayAdapter<ACBrand> brandAdapter = new ArrayAdapter<ACBrand>(
					_context, android.R.layout.simple_spinner_item,
					new ArrayList<ACBrand>());
			brandAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_brand.setAdapter(brandAdapter);
		}
		myViewPagerAdapter.notifyDataSetChanged();
	}

	private void getTerminalList() {
		if (mSettingManager == null) {
			mSettingManager = new SettingManager();
		}

		// The app-wide terminal list is reused when it is non-empty; otherwise it is fetched, and
		// the reply (code 145 on mHandler) fills the spinner.
		if (myApplication.terminals == null
				|| myApplication.terminals.size() <= 0) {
			mSettingManager.getTerminalList(this, mHandler);
		} else {
			if (myApplication.terminals != null) {
				// 数据适配器
				ArrayAdapter<TerminalBean> tAdapter = new ArrayAdapter<>(
						_context, android.R.layout.simple_spinner_item,
						myApplication.terminals);
				tAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				spinner_t.setAdapter(tAdapter);
				int _index = getIndexSmartDeviceListByTid(_device.gettId());
				if (_index >= 0) {
					spinner_t.setSelection(_index, true);
				}
			}
		}
	}

	private void getRoomList() {
		if (mRoomManager == null) {
			mRoomManager = new RoomManager();
		}

		// The app-wide room list is reused when it is non-empty; otherwise it is fetched, and the
		// reply (code 137 on mHandler) fills the spinner.
		if (myApplication.rooms == null
				|| myApplication.rooms.size() <= 0) {
			mRoomManager.getRoomList(this, mHandler);
		} else {
			// 数据适配器
			ArrayAdapter<Room> roomAdapter = new ArrayAdapter<Room>(_context,
					android.R.layout.simple_spinner_item,
					myApplication.rooms);
			roomAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinner_room.setAdapter(roomAdapter);

			int _index = myApplication
					.getIndexRoomListByTid(_device.getRoomId());
			if (_index >= 0) {
				spinner_room.setSelection(_index, true);
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// These replies carry result as an int extra in the Bundle, unlike myHandler, which
			// parses JSON text.
			int result = bundle.getInt("result");

			switch (msg.what) {
			case 135:// 空调详情
				if (result == 1) {
					// The detail reply replaces _device entirely. Afterwards selectedType ends up
					// as 2 for instruction type 2 and as 1 for every other value.
					_device = (ACDevices) bundle.getParcelable("data");
					selectedType = _device.getInstructionType();
					if (_device.getInstructionType() == 2) {
						selectedType = 2;
						brandID = (_device.getBrandId());
						modelID = (_device.getModuleId());
					} else {
						selectedType = 1;
						sysBrandId = (_device.getBrandId());
						sysModelId = (_device.getModuleId());
					}
					// 初始化房间下拉框
					spinner_room
							.setSelection(
									myApplication
											.getIndexRoomListByTid(
													_device.getRoomId()), true);
					refreshInsLibSetView();
				} else {
					Toast.makeText(_context, "初使化数据失败,请重试!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 137:// 房间列表
				if (result == 1) {
					// The fetched list is stored on the application, so later openings of this
					// screen skip the request.
					myApplication.rooms = bundle
							.getParcelableArrayList("data");
					if (myApplication.rooms != null) {
						// 数据适配器
						ArrayAdapter<Room> roomAdapter = new ArrayAdapter<Room>(_context,android.R.layout.simple_spinner_item,myApplication.rooms);
						roomAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						spinner_room.setAdapter(roomAdapter);

						int _index = myApplication.getIndexRoomListByTid(_device.getRoomId());
						if (_index >= 0) {
							spinner_room.setSelection(_index, true);
						}
					}
				} else {
					Toast.makeText(_context, "初使化房间失败,请重试!",Toast.LENGTH_SHORT).show();
				}
				break;
			case 145:// 智能终端列表
				if (result == 1) {
					myApplication.terminals = bundle
							.getParcelableArrayList("data");
					if (myApplication.terminals != null) {
						// 数据适配器
						ArrayAdapter<TerminalBean> tAdapter = new ArrayAdapter<TerminalBean>(
								_context, android.R.layout.simple_spinner_item,
								myApplication.terminals);
						tAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						spinner_t.setAdapter(tAdapter);
						int _index = getIndexSmartDeviceListByTid(_device
								.gettId());
						if (_index >= 0) {
							spinner_t.setSelection(_index, true);
						}
					}
				} else {
					Toast.makeText(_context, "初使化设备类型失败,请重新进入!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * 描述：获取空调指令库 品牌型号选择变更.
	 */
	AdapterView.OnItemSelectedListener spinner_OnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Only a brand other than the stored one acts; the branch records the chosen brand's id
			// under the active library and rebuilds the model spinner for it.
			if (brandList.getAcBrandList().get(pos).getId() != _device.getBrandId()) {
				ACBrand acBrand = brandList.getAcBrandList().get(pos);
				if (selectedType == 1) {
					sysBrandId = acBrand.getId();
				} else {
					brandID = acBrand.getId();
				}
				// _device's brand is updated too, so the comparison above uses the new brand on
				// the next selection, and initSpinnerModel matches models against it.
				_device.setBrandId(acBrand.getId());
				initSpinnerModel(brandList, modelList);
				Log.d("test", "onItemSelected arg2 = " + pos);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			Log.d("test", "onNothingSelected ");
		}
	};
	/**
	 * 类型选项切换事件
	 */
	RadioGroup.OnCheckedChangeListener radioGroup_OnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any checked id other than radioSys is treated as self-learned, and page 1 is rebuilt
			// for that library.
			int radioButtonId = group.getCheckedRadioButtonId();
			// 根据ID获取RadioButton的实例
			if (R.id.radioSys == radioButtonId) {
				selectedType = 1;
			} else {
				selectedType = 2;
			}
			refreshInsLibSetView();
		}
	};

	private ArrayList<ACModule> getModuleListByBrandID(int ibrandID, int isSys) {
		ArrayList<ACModule> moduleList = new ArrayList<ACModule>();
		// A brand id of 0 means the first brand of the chosen library. For the self-learned
		// library, a brand with no module ids yields an empty list.
		if (isSys == 1) {
			ACBrand _brand;
			if (ibrandID == 0) {
				_brand = GlobalModels.sysBrandList.getAcBrandList().get(0);
			} else {
				_brand = GlobalModels.sysBrandList.findById(ibrandID);
			}
			moduleList = GlobalModels.sysModuleList.findByBrandList(_brand
					.getModulesId());
		} else {
			ACBrand _brand;
			if (ibrandID == 0) {
				_brand = GlobalModels.userBrandList.getAcBrandList().get(0);
			} else {
				_brand = GlobalModels.userBrandList.findById(ibrandID);
			}

			if (_brand.getModulesId() != null
					&& _brand.getModulesId().size() > 0) {
				moduleList = GlobalModels.userModuleList.findByBrandList(_brand
						.getModulesId());
			}
		}
		return moduleList;
	}

	private void initSpinnerModel(ACBrandList brandList, ACModuleList modelList) {
		// The brand is looked up by the active id and falls back to the first brand. With no
		// brands at all the model spinner gets an empty adapter and nothing else changes.
		ACBrand brand = brandList.findById(selectedType == 1 ? sysBrandId
				: brandID);
		if (brand == null) {
			if (brandList != null && brandList.getAcBrandList() != null
					&& brandList.getAcBrandList().size() > 0) {
				brand = brandList.getAcBrandList().get(0);
			} else {
				ArrayAdapter<ACModule> moduleAdapter = new ArrayAdapter<ACModule>(
						_context, android.R.layout.simple_spinner_item,
						new ArrayList<ACModule>());
				moduleAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				spinner_model.setAdapter(moduleAdapter);
				return;
			}
		}
		ArrayList<ACModule> moduleList = new ArrayList<ACModule>();
		moduleList = modelList.findByBrandList(brand.getModulesId());
		if (moduleList != null && moduleList.size() > 0) {
			// 数据适配器
			ArrayAdapter<ACModule> moduleAdapter = new ArrayAdapter<ACModule>(
					_context, android.R.layout.simple_spinner_item, moduleList);
			moduleAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinner_model.setAdapter(moduleAdapter);

			// _index ends at the last model whose id equals the device's module id, or 0 with no
			// match. Example: ids [5, 7, 9] with module 7 give index 1, and the active model
			// becomes 7; module 3 gives index 0 and model 5.
			int _index = 0;
			if (moduleList != null) {
				for (int i = 0; i < moduleList.size(); i++) {
					if (moduleList.get(i).getId() == _device.getModuleId()) {
						_index = i;
					}
				}
			}
			if (selectedType == 1) {
				sysModelId = moduleList.get(_index).getId();
			} else {
				modelID = moduleList.get(_index).getId();
			}
			// _index only takes the value 0 or a loop index, so this check always passes.
			if (_index >= 0) {
				spinner_model.setSelection(_index, true);
			}
		} else {
			ArrayAdapter<ACModule> moduleAdapter = new ArrayAdapter<ACModule>(
					_context, android.R.layout.simple_spinner_item,
					new ArrayList<ACModule>());
			moduleAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinner_model.setAdapter(moduleAdapter);
		}
	}

	/**
	 * 描述：自动匹配与指令下载按钮.
	 */
	View.OnClickListener btn_ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both spinners must have a selection, and their picks are copied into the active id
			// pair before any action runs.
			if (spinner_model.getSelectedItem() == null || spinner_brand.getSelectedItem() == null) {
				showToast("空调品牌或型号不能为空");
			} else {
				if (selectedType == 1) {
					// The brand is read by spinner position from the system list, which matches
					// the adapter when refreshInsLibSetView bound sysBrandList.
					ACBrand _acBrand = GlobalModels.sysBrandList.getAcBrandList().get(
									spinner_brand.getSelectedItemPosition());
					ACModule _acModule = (ACModule) ((ArrayAdapter<?>) spinner_model.getAdapter()).getItem(spinner_model.getSelectedItemPosition());
					sysBrandId = _acBrand.getId();
					sysModelId = _acModule.getId();
				} else {
					ACBrand _acBrand = GlobalModels.userBrandList
							.getAcBrandList().get(
									spinner_brand.getSelectedItemPosition());
					ACModule _acModule = (ACModule) ((ArrayAdapter<?>) spinner_model
							.getAdapter()).getItem(spinner_model
							.getSelectedItemPosition());
					// A self-learned model can be used only when its default instructions are
					// studied (flag 1); otherwise the click stops here.
					if (_acModule.getHasDefault2InstructionsStudied() != 1) {
						showToast("当前选中的型号还没有学习");
						return;
					}
					brandID = _acBrand.getId();
					modelID = _acModule.getId();
				}
				int _id = v.getId();
				switch (_id) {
				case R.id.btn_auto_matching:
					Bundle _bundle = new Bundle();
					_bundle.putInt("brandID", brandID);
					_bundle.putInt("modelID", modelID);
					_bundle.putInt("currSelDeviceID", currSelDeviceID);
					showToast("此功能暂时关闭");
					break;
				case R.id.btn_download:
					// 指令下载
					_device.setBrandId(selectedType == 1 ? sysBrandId
							: brandID);
					_device.setModuleId(selectedType == 1 ? sysModelId
							: modelID);
					spinner_model.setEnabled(false);
					spinner_brand.setEnabled(false);
					createProgressDialog();
					progressDialog.show();
					SendHttpRequestInitACIns(0);
					break;
				}

			}
		}
	};
	DialogListener matchDialogListener = new DialogListener() {
		@Override
		public void refreshUI() {

		}

		@Override
		public void refreshUI(Bundle bundle) {
			// Action 1 applies the returned ids to the self-learned pair and the device. Action 2
			// does the same and also starts a download.
			int _action = bundle.getInt("action");
			if (_action == 1) {
				brandID = bundle.getInt("brandID", 0);
				modelID = bundle.getInt("modelID", 0);
				_device.setBrandId(brandID);
				_device.setModuleId(modelID);
				refreshInsLibSetView();
			} else if (_action == 2) {
				brandID = bundle.getInt("brandID", 0);
				modelID = bundle.getInt("modelID", 0);
				_device.setBrandId(brandID);
				_device.setModuleId(modelID);
				spinner_model.setEnabled(false);
				spinner_brand.setEnabled(false);
				createProgressDialog();
				progressDialog.show();
				SendHttpRequestInitACIns(0);
				refreshInsLibSetView();
			}
		}
	};

	private void createProgressDialog() {
		// A new dialog is built for each download. It cannot be cancelled; its only button sends
		// action 2, which resets the download on the server.
		progressDialog = new ProgressDialog(_context);
		progressDialog.setTitle("下载控制码");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);

		progressDialog.setProgress(0);
		progressDialog.incrementProgressBy(0);
		progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "取消下载",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SendHttpRequestInitACIns(2);
					}
				});
	}

	/**
	 * 描述：控制码下载请求.
	 * 
	 * @param type
	 *            0:设置下载信息 1:查询下载进度 2:指令重置
	 */
	public void SendHttpRequestInitACIns(int type) {
		// Sends the pair selected by selectedType. The reply reaches handlerInitACIns with
		// msg.what equal to type: 0 sets up the download, 1 reads progress and 2 resets.
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("tId", _device.gettId() + "");
		reqParaMap.put("id", currSelDeviceID + "");
		reqParaMap.put("brandId", selectedType == 1 ? (sysBrandId+"") : (brandID+""));
		reqParaMap.put("moduleId", selectedType == 1 ? (sysModelId+"") : (modelID+""));
		reqParaMap.put("action", type + "");
		GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, getResources().getString(R.string.URL_AC_DEVICE_INIT, this), handlerInitACIns, type);
	}

	public Handler handlerInitACIns = new Handler() {

		public void handleMessage(Message msg) {

			JSONObject jsonObject;
			int result = -1;
			// An unreadable reply closes the download dialog and returns before the shared
			// progress indicator is stopped.
			try {
				String data = msg.getData().getString("ReceiveMessage");
				jsonObject = new JSONObject(data);
				result = GlobalModels.getFromJsonInt(jsonObject, "result");
			} catch (Exception e) {
				Log.i("IR_INS_SAVE", "transferFormJson() error", e);
				progressDialog.cancel();
				return;
			}
			switch (msg.what) {
			case 0:// 设置下载信息
				if (result == 1) {
					progressDialog.incrementProgressBy(0);
					// Polling starts only while the dialog is still showing, so cancelling before
					// this reply ends the chain.
					if (progressDialog.isShowing()) {
						SendHttpRequestInitACIns(1);
					}
				}
				break;
			case 1:// 查询下载进度
				if (result == 1) {
					int progress = GlobalModels.getFromJsonInt(jsonObject,
							"progress");
					progressDialog.setProgress(progress);
					// Below 100, any pending poll on the current handler is removed and a fresh
					// handler schedules runnableProgress 3 s later. At 100, the dialog closes,
					// polling stops and the active pair is stored on the device.
					if (!(progress == 100)) {
						handlerProgress.removeCallbacks(runnableProgress);
						handlerProgress = new Handler();
						handlerProgress.postDelayed(runnableProgress, 3000);
					} else {
						progressDialog.cancel();
						handlerProgress.removeCallbacks(runnableProgress);
						handlerProgress = new Handler();
						if (selectedType == 2) {
							_device.setBrandId(brandID);
							_device.setModuleId(modelID);
						} else {
							_device.setModuleId(sysModelId);
							_device.setBrandId(sysBrandId);
						}
						refreshInsLibSetView();
						showToast("下载成功");
					}
				}
				break;
			case 2:// 指令重置
				if (result == 1) {
					// A successful reset unlocks the spinners, stops polling, clears the device's
					// brand and model to 0 and redraws page 1.
					progressDialog.cancel();
					spinner_model.setEnabled(true);
					spinner_brand.setEnabled(true);
					handlerProgress.removeCallbacks(runnableProgress);
					handlerProgress = new Handler();
					_device.setBrandId(0);
					_device.setModuleId(0);
					refreshInsLibSetView();
				}
				break;
			}
			stopProgressDialog();
			super.handleMessage(msg);
		}
	};
	/**
	 * Runs runnableProgress; it is replaced with a new instance each time polling is rescheduled
	 * or stopped.
	 */
	private Handler handlerProgress = new Handler();

	private Runnable runnableProgress = new Runnable() {
		@Override
		public void run() {
			// Each run requests progress (action 1) and re-posts itself 3 s later on whichever
			// handler the field holds at that moment.
			SendHttpRequestInitACIns(1);
			handlerProgress.postDelayed(this, 3000);// 3秒后再次查询下载进度
		}
	};

	// 当前选中的系统及自定义品牌型号
	int sysBrandId = 0;
	/**
	 * 0 means no choice. onCreate, getAcDetail and the detail reply seed the pair that matches the
	 * device's instruction type, and spinner picks and downloads update it.
	 */
	int sysModelId = 0;
	int brandID = 0;
	int modelID = 0;

	/**
	 * 描述：刷新指令库自学习页面
	 */
	public void refreshSelfStudyView() {
		// 控件声明
		pull_refresh_scrollview = (PullToRefreshScrollView) view3.findViewById(R.id.pull_refresh_scrollview);
		// 下拉刷新时重新获取型号列表
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				SendHttpRequest(2);
				pull_refresh_scrollview.onRefreshComplete();
			}
		});
		pull_refresh_scrollview.onRefreshComplete();

		mylist = (ListView) view3.findViewById(R.id.mylist);
		// A new adapter is built on every call from the self-learned model list. The list height
		// is then set from its rows so it fits inside the scroll view.
		adapter = new ACBrandModelListAdapter(_context);
		// 注册mylist_OnItemClickListener
		mylist.setOnItemClickListener(mylist_OnItemClickListener);
		mylist.setOnItemLongClickListener(mylist_OnItemLongClickListener);
		// 刷新
		adapter.notifyDataSetChanged();
		// 重新绑定数据源
		adapter.setData(GlobalModels.userModuleList.getModuleList());
		// 绑定列表
		mylist.setAdapter(adapter);
		// 利用当前方法重新对ListView的高度进行设置
		GlobalModels.setListViewHeightBasedOnChildren(mylist);
	}

	/*
	 * 自定义型号列表
	 */
	private ListView mylist;
	private ACBrandModelListAdapter adapter;

	public void addBrandModel() {
		// Ids 0 and action 0 open the dialog for a new model; dialogListener reloads the lists
		// when it reports action 1.
		Bundle _bundle = new Bundle();
		_bundle.putInt("brandID", 0);
		_bundle.putInt("modelID", 0);
		_bundle.putInt("currSelDeviceID", currSelDeviceID);
		_bundle.putParcelable("device", _device);
		_bundle.putInt("action", 0);
		new BrandModelEditDialog(_context, dialogListener).showDailog(_bundle);
	}

	AdapterView.OnItemClickListener mylist_OnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the self-learned model list directly, so it must stay in the same
			// order as the adapter data. The brand is found through the model id.
			ACModule acmodel = GlobalModels.userModuleList.getModuleList().get(
					position);
			ACBrand acbrand = GlobalModels.userBrandList.findByModelId(acmodel
					.getId());
			brandID = acbrand.getId();
			modelID = acmodel.getId();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("currSelDeviceID", currSelDeviceID);
			bundle.putParcelable("device", _device);
			bundle.putInt("modelID", modelID);
			intent.putExtra("modelName", acmodel.getName());
			bundle.putInt("brandID", brandID);
			intent.putExtra("brandName", acbrand.getName());
			bundle.putInt("action", 1);
			intent.setClass(_context, ACEditStudyInsListActivity.class);
			intent.putExtras(bundle);
			// Request code 1 opens the study screen; onActivityResult reloads the lists when it
			// returns result code 1.
			startActivityForResult(intent, 1);
		}
	};

	// 长按删除自定义型号
	AdapterView.OnItemLongClickListener mylist_OnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			TextView txt_brand = (TextView) v.findViewById(R.id.txt_brand);
			TextView txt_model = (TextView) v.findViewById(R.id.txt_model);
			// The ids come from tags on the row's brand and model views, which are parsed as ints;
			// confirming sends type 3 with them.
			brandID = Integer.parseInt(txt_brand.getTag().toString());
			modelID = Integer.parseInt(txt_model.getTag().toString());

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(_context);
			alertDialog
					.setTitle(getResources().getString(R.string.app_name));
			alertDialog.setMessage(getResources().getString(R.string.toast_global_delete_msg));
			alertDialog.setPositiveButton(getResources().getString(
					R.string.g_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					SendHttpRequest(3);
				}
			});
			alertDialog.setNegativeButton(getResources().getString(
					R.string.g_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			AlertDialog dialog = alertDialog.create();
			dialog.show();
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}

	};
	DialogListener dialogListener = new DialogListener() {
		@Override
		public void refreshUI() {
		}

		@Override
		public void refreshUI(Bundle bundle) {
			int action = bundle.getInt("action");
			if (action == 1) {
				SendHttpRequest(2);
			}
		}

	};
	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {

		@Override
		public void onActionBarItemClicked(int position) {
			// -1 为返回按钮
			if (position == -1) {
				Intent intent = new Intent();
				intent.putExtra("result", "1");
				setResult(1, intent);
				finish();
			} else {
				ActionBarItem item = actionBar.getItem(position);
				switch (item.getItemId()) {
				case R.id.action_bar_add:
					addBrandModel();
					break;
				// Save acts only on page 0, the only page that shows the save item.
				case R.id.action_bar_save:
					if (viewPager.getCurrentItem() == 0) {
						SaveBaseInfo();
					}
					break;
				}
			}
		}
	};

	@Override
	public void finish() {
		// Every close of this screen, including the back item and a successful delete, goes
		// through here and returns result code 0 with the extra "result" set to "1".
		Intent intent = new Intent();
		intent.putExtra("result", "1");
		setResult(0, intent);
		super.finish();
	}

}
