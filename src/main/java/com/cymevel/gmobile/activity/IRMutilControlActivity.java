/*
 * Shows an infrared remote for one device as two swipeable pages: a fixed button layout (audio for
 * type 4, TV for type 2) and a list of custom instructions with an add button. Each time the
 * instruction list is fetched asynchronously, it is stored in GlobalModels.instructionList, and
 * the current page is then rebuilt from that shared list. Clicking a button either sends a
 * one-shot control request or, in learning mode, opens a study dialog. Whether it does which is
 * decided by studyMode, which the action bar toggles and which is forced to learning when no
 * instruction has been learned yet. Once a dialog finishes, the list is fetched again.
 */
package com.cymevel.gmobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.activity.fragment.RoomFragment;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.common.component.CustomDialog;
import com.cymevel.gmobile.model.BaseDevice;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Instruction;
import com.cymevel.gmobile.view.adapter.DialogSelectThermostatListAdapter;
import com.cymevel.gmobile.view.adapter.IRControlListAdapter;
import com.cymevel.gmobile.view.dialog.InsEditDialog;
import com.cymevel.gmobile.view.dialog.InsStudyDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IRMutilControlActivity extends BaseActivity {

	private ActionBar actionBar;
	private ActionBarItem addTimeAbItem;
	private ActionBarItem intoControlAbItem;
	private ActionBarItem intoStudyAbItem;

	/**
	 * Read from the intent's "device" parcelable; onCreate calls getName and getType on it without
	 * a check, so the intent must carry it.
	 */
	private BaseDevice _device;

	private ViewPager viewPager;
	private View view1, view2;
	private List<View> views;

	private ActionBar view2ActionBar;

	/**
	 * Left margin that centres the cursor bitmap inside one half-screen tab, set in InitImageView.
	 */
	private int offset = 0;

	/**
	 * Page the cursor was last drawn under; draw_Point animates from this position and then
	 * updates it.
	 */
	private int currIndex = 0;
	private int bmpW;
	private ImageView imageView;
	private TextView textView1;
	private TextView textView2;

	private MyViewPagerAdapter myViewPagerAdapter;

	/**
	 * The first visit to a page through a swipe fetches the list from the server; later visits
	 * only rebuild the page from the cached list.
	 */
	private boolean bView1InitFlag = false;
	private boolean bView2InitFlag = false;

	/**
	 * Defaults to -1 when the intent lacks it; it is only forwarded to the dialogs.
	 */
	private int currSelDeviceID = -1;
	/**
	 * -1 means no instruction is selected, which makes getSmartDeviceAvailable skip its device
	 * checks.
	 */
	private int currSelInsID = -1;
	int currSelSequChannelIndex = 0;

	private ListView mylist;
	private IRControlListAdapter adapter;

	Button btn_add;
	public Button btn_audio_r1_1, btn_audio_r1_3;
	public Button btn_audio_r2_2;
	public Button btn_audio_r3_1, btn_audio_r3_2, btn_audio_r3_3;
	public Button btn_audio_r4_2;
	public Button btn_audio_r5_1, btn_audio_r5_3;

	public Button btn_r1_1, btn_r1_2, btn_r1_3;
	public Button btn_r2_2;
	public Button btn_r3_1, btn_r3_2, btn_r3_3;
	public Button btn_r4_2;
	public Button btn_r5_n1, btn_r5_n2, btn_r5_n3;
	public Button btn_r6_n4, btn_r6_n5, btn_r6_n6;
	public Button btn_r7_n7, btn_r7_n8, btn_r7_n9;
	public Button btn_r8_n0, btn_r8_2, btn_r8_3;



	private int type = 0;
	/**
	 * Page index to open first, taken from the intent's "tab" extra with a default of 0.
	 */
	int tab = 0;

	/**
	 * 0 makes instruction clicks send a control request; any other value makes them open the study
	 * dialog.
	 */
	private int studyMode = 0;
	/**
	 * True only when the device has a non-empty tId and an RF status above zero, the same
	 * conditions getSmartDeviceAvailable tests.
	 */
	boolean online = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		_context = this;
		setContentView(R.layout.activity_ir_mutil_control);

		currSelDeviceID = getIntent().getIntExtra("currSelDeviceID", -1);
		_device = (BaseDevice) getIntent().getExtras().getParcelable("device");
		if (_device != null && _device.gettId() != null
				&& !_device.gettId().equals("") && _device.getRfStatus() > 0) {
			online = true;
		}

		tab = getIntent().getIntExtra("tab", 0);

		// Order matters: MyOnPageChangeListener computes its field one from offset and bmpW when
		// it is constructed, so InitImageView must run before InitViewPager.
		InitImageView();
		InitTextView();

		InitViewPager();
		// The reply (message 4) rebuilds whichever page was opened, because the initial
		// setCurrentItem runs before the page listener is attached.
		SendHttpRequest(0);

		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		// initActionBarItem ends in changeActionBar, which reads viewPager, so this call must
		// follow InitViewPager.
		initActionBarItem();
		actionBar.setOnActionBarListener(onActionBarLis);
		actionBar.setTitle((getResources()
				.getString(R.string.t_smartup)) + "  " + _device.getName());

		return;
	}

	private void initActionBarItem() {
		addTimeAbItem = actionBar.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_new)
				.setContentDescription("add");
		intoControlAbItem = actionBar
				.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.into_control_mode)
				.setContentDescription("control");
		intoStudyAbItem = actionBar.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.into_learning_mode)
				.setContentDescription("learning");
		changeActionBar();
	}

	/**
	 * Rebuilds the action bar from scratch. The add item appears only on page 1 (the custom list),
	 * and the view-toggle slot holds one of two items chosen by studyMode.
	 */
	private void changeActionBar() {
		actionBar.clearItem();
		if (viewPager.getCurrentItem() == 1) {
			actionBar.addItem(addTimeAbItem, R.id.action_bar_add);
		}
		if (studyMode == 0) {
			actionBar.addItem(intoControlAbItem, R.id.action_bar_view);
		} else {
			actionBar.addItem(intoStudyAbItem, R.id.action_bar_view);
		}
	}

	private void InitViewPager() {

		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		// device type 4 is an audio remote, 2 is a TV remote
		if (_device.getType() == 4) {
			view1 = inflater.inflate(R.layout.activity_ir_control_audio, null);
		} else if (_device.getType() == 2) {
			view1 = inflater.inflate(R.layout.activity_ir_control_tv, null);
		}
		view2 = inflater.inflate(R.layout.activity_ircontrol, null);
		view2ActionBar = (ActionBar) view2.findViewById(R.id.gd_action_bar);
		view2ActionBar.setVisibility(View.GONE);

		views.add(view1);
		views.add(view2);

		// With only two pages, a limit of 2 keeps both page views attached, so the activity-level
		// findViewById calls in the refresh methods can reach buttons on either page.
		viewPager.setOffscreenPageLimit(2);
		myViewPagerAdapter = new MyViewPagerAdapter(views);
		viewPager.setAdapter(myViewPagerAdapter);
		viewPager.setCurrentItem(tab);
		// The listener is attached after setCurrentItem(tab), so selecting the initial page does
		// not fire onPageSelected.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void InitTextView() {
		textView1 = (TextView) findViewById(R.id.text1);
		textView2 = (TextView) findViewById(R.id.text2);
		textView1.setOnClickListener(new MyOnClickListener(0));
		textView2.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * Sizes the tab cursor and centres its bitmap. For example, with screenW 1080 and bmpW 200,
	 * the width becomes 536 and offset = (540 - 200) / 2 = 170.
	 */
	private void InitImageView() {
		imageView = (ImageView) findViewById(R.id.cursor_sprinkler);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.viewpager_title_sel);
		bmpW = bmp.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		LinearLayout.LayoutParams l_p_params = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();
		// Subtracting 4 leaves a small gap so the two half-width cursor slots do not touch.
		l_p_params.width = screenW / 2 - 4;
		imageView.setLayoutParams(l_p_params);
		imageView.requestLayout();
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);
	}

	/**
	 * Attached to the two tab labels so that tapping a label jumps straight to its page.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {

		/**
		 * Distance the cursor travels per page, two margins plus the bitmap width: with offset 170
		 * and bmpW 200, one = 540, which is half of a 1080 px screen.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;

		/**
		 * Updates the action bar and cursor first, then either fetches (first visit) or rebuilds
		 * the page from the cached instruction list.
		 */
		public void onPageSelected(int arg0) {

			changeActionBar();

			draw_Point(arg0);

			switch (viewPager.getCurrentItem()) {
			case 0:
				if (!bView1InitFlag) {
					bView1InitFlag = true;
					SendHttpRequest(0);
				} else {
					RefreshView(viewPager.getCurrentItem());
				}
				break;
			case 1:
				if (!bView2InitFlag) {
					bView2InitFlag = true;
					SendHttpRequest(0);
				} else {
					RefreshView(viewPager.getCurrentItem());
				}
				break;
			default:
				break;
			}
			// Because getItemPosition returns POSITION_NONE, this makes the pager remove and
			// re-add its page views.
			myViewPagerAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Slides the cursor from the old page to the new one. For example, going from page 0 to page 1
	 * with one = 540 translates it from x 0 to x 540. setFillAfter keeps it there once the 300 ms
	 * animation ends.
	 */
	public void draw_Point(int index) {

		int one = offset * 2 + bmpW;
		Animation animation = new TranslateAnimation(currIndex * one, one
				* index, 0, 0);
		currIndex = index;
		animation.setFillAfter(true);
		animation.setDuration(300);
		imageView.startAnimation(animation);

		// ARGB colours: every label is reset to normal, then the selected one is highlighted; an
		// index other than 0 or 1 leaves both normal.
		int normalColor = 0xFF231F20;
		int selectColor =0xFF33B5E5;

		textView1.setTextColor(normalColor);
		textView2.setTextColor(normalColor);
		switch (index) {
		case 0:
			textView1.setTextColor(selectColor);
			break;
		case 1:
			textView2.setTextColor(selectColor);
			break;
		default:
			break;
		}
	}

	/**
	 * Serves a fixed list of pre-inflated views. Position and identity are the same object, so
	 * isViewFromObject compares references.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("onResume", "" + viewPager.getCurrentItem());
	}

	@Override
	protected void onPause() {
		Log.i("onPause", "" + viewPager.getCurrentItem());
		super.onPause();

	}

	/**
	 * 0 rebuilds the template buttons and 1 the custom list; any other index does nothing.
	 */
	public void RefreshView(int TYPE) {

		switch (TYPE) {
		case 0:
			refreshTemplateView();
			break;
		case 1:
			refreshCustomView();
			break;
		}
		return;
	}

	/**
	 * Type 0 fetches the device's instruction list (reply code 4). Type 1 runs the instruction in
	 * currSelInsID (reply code 53). A progress dialog opens first and is closed by myHandler or by
	 * the no-tid branch below.
	 */
	public void SendHttpRequest(int type) {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		if (type == 0) {
			reqParaMap.put("id", _device.getId() + "");
			String tid = _device.gettId();
			// A device with no tId gets no request; the user is told, and the current page is
			// rebuilt from whatever list is already cached.
			if (tid != null && !tid.equals("")) {
				GlobalModels.getHandler(_context)
						.sendAndReceiveMessageAsynchronous(
								reqParaMap,
								getResources().getString(
										R.string.URL_IR_DEVICE_INS_LIST),
								myHandler, 4);
			} else {
				stopProgressDialog();
				showToast(getResources().getString(
						R.string.toast_smart_ir_no_device));
				RefreshView(viewPager.getCurrentItem());
			}
		} else if (type == 1) {
			
			reqParaMap.put("deviceId", _device.getId() + "");
			reqParaMap.put("id", currSelInsID + "");
			reqParaMap.put("type", "2");
			reqParaMap.put("runCount", "1");
			GlobalModels.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources().getString(R.string.URL_INS_CONTROL),
							myHandler, 53);
		}
	}

	/**
	 * Created on the main thread as a field, so replies are handled on the main looper. A message
	 * that fails ResultCheck only closes the progress dialog.
	 */
	public Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (GlobalModels.ResultCheck(_context, msg) == true) {
				String data = msg.getData().getString("ReceiveMessage");
				switch (msg.what) {
				case 4:
					// Replaces the shared list before rebuilding, so both pages see the new data.
					// If nothing is learned yet, learning mode is forced and the page and action
					// bar are redrawn again. This path only switches to learning mode, never back.
					GlobalModels.instructionList.transferFormJson(data);
					RefreshView(viewPager.getCurrentItem());
					if (!GlobalModels.instructionList.isLearnAtLeastA()) {
						studyMode = 1;
						RefreshView(viewPager.getCurrentItem());
						changeActionBar();
					}
					break;

				case 53:
					try {
						JSONObject smartPlanRetObj = new JSONObject(data);
						int iResult = GlobalModels.getFromJsonInt(
								smartPlanRetObj, "result");
						// Only result 1 shows the success toast; any other result stays silent,
						// and JSON errors are only logged.
						if (iResult == 1) {
							showToast(getResources().getString(
									R.string.toast_smart_ir_send_success));
						}
					} catch (Exception e) {
						Log.i("INS_CONTROL", "transferFormJson() error", e);
					}
					break;

				default:
					break;
				}
				stopProgressDialog();
				super.handleMessage(msg);
			} else {
				stopProgressDialog();
				return;
			}
		}
	};

	/**
	 * Handles the template buttons. Their tag holds an instruction type written by initBtn, and
	 * initBtn attaches this listener only when the lookup by that type succeeded. In control mode,
	 * only instructions with status 1 are sent.
	 */
	OnClickListener _onClickListenerSys = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int insType = Integer.parseInt(v.getTag().toString());
			Instruction _ins = GlobalModels.instructionList
					.findInstructionByType(insType);
			currSelInsID = _ins.getInstructionId();
			
			
			// currSelInsID now holds the instruction's id, so the device checks run unless that id
			// is -1.
			int available=getSmartDeviceAvailable();
			if (available == 1) {
				if (studyMode == 0) {
					if (_ins.getStatus() == 1) {
						SendHttpRequest(1);
					}
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("currSelInsID", currSelInsID);
					bundle.putInt("currSelDeviceID", currSelDeviceID);
					bundle.putParcelable("device", _device);
					bundle.putInt("insType", _ins.getType());
					bundle.putInt("action", 1);
					new InsStudyDialog(_context, dialogListener)
							.showDailog(bundle);
					
				}
			}
		}
	};

	/**
	 * Handles rows of the custom list. Unlike the template buttons, the tag here is the
	 * instruction id, not its type, so the lookup goes through findInstruction.
	 */
	OnClickListener _onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			currSelInsID = Integer.parseInt(v.getTag().toString());
			Instruction _ins = GlobalModels.instructionList
					.findInstruction(currSelInsID);
			int available=getSmartDeviceAvailable();
		
			if (available == 1) {
				if (studyMode == 0) {
					if (_ins.getStatus() == 1) {
						SendHttpRequest(1);
					}
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("currSelInsID", currSelInsID);
					bundle.putInt("currSelDeviceID", currSelDeviceID);
					bundle.putInt("insType", _ins.getType());
					bundle.putParcelable("device", _device);
					bundle.putInt("action", 1);
					new InsStudyDialog(_context, dialogListener)
							.showDailog(bundle);
				}
			}
		}
	};

	/**
	 * Dialogs call the no-argument refreshUI when they finish, which refetches the list; the
	 * Bundle variant is left empty.
	 */
	DialogListener dialogListener = new DialogListener() {

		@Override
		public void refreshUI(Bundle bundle) {
		}

		@Override
		public void refreshUI() {
			SendHttpRequest(0);
		}

	};


	OnClickListener add_OnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			addIns();
		}
	};

	/**
	 * Position -1 closes the screen. The view item flips studyMode; click handlers read it at
	 * click time, so the pages are not rebuilt here.
	 */
	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
		@Override
		public void onActionBarItemClicked(int position) {

			if (position == -1) {

				finish();

			} else {

				ActionBarItem item = actionBar.getItem(position);

				switch (item.getItemId()) {
				case R.id.action_bar_view:
					studyMode = (studyMode == 0) ? 1 : 0;
					changeActionBar();
					break;

				case R.id.action_bar_add:
					addIns();

					break;

				}
			}
		}

	};

	/**
	 * Resetting currSelInsID to -1 makes getSmartDeviceAvailable return 1 without checks, so the
	 * edit dialog opens even for a device that is offline or lacks a tId.
	 */
	public void addIns() {
		currSelInsID = -1;
		int available=getSmartDeviceAvailable();
	
		if ( available== 1) {
			Bundle bundle = new Bundle();
			bundle.putInt("currSelInsID", currSelInsID);
			bundle.putInt("currSelDeviceID", currSelDeviceID);
			bundle.putInt("insType", 2);
			bundle.putInt("action", 0);
			new InsEditDialog(_context, dialogListener).showDailog(bundle);
		}
	}

	/**
	 * Re-registers the pull-to-refresh handler and ends any refresh in progress, since a pull
	 * restarts the fetch whose reply lands here.
	 */
	public void refreshTemplateView() {

		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						SendHttpRequest(0);
					}
				});
		pull_refresh_scrollview.onRefreshComplete();

		// Device types other than 4 and 2 bind no buttons, matching InitViewPager, which inflates
		// a layout only for those two types.
		if (_device.getType() == 4) {
			initViewAudio();
		} else if (_device.getType() == 2) {
			initViewTV();
		}

		myViewPagerAdapter.notifyDataSetChanged();
		return;

	}

	private void initViewAudio() {
		btn_audio_r1_1 = (Button) findViewById(R.id.btn_audio_r1_1);
		btn_audio_r1_3 = (Button) findViewById(R.id.btn_audio_r1_3);
		btn_audio_r2_2 = (Button) findViewById(R.id.btn_audio_r2_2);
		btn_audio_r3_1 = (Button) findViewById(R.id.btn_audio_r3_1);
		btn_audio_r3_2 = (Button) findViewById(R.id.btn_audio_r3_2);
		btn_audio_r3_3 = (Button) findViewById(R.id.btn_audio_r3_3);
		btn_audio_r4_2 = (Button) findViewById(R.id.btn_audio_r4_2);
		btn_audio_r5_1 = (Button) findViewById(R.id.btn_audio_r5_1);
		btn_audio_r5_3 = (Button) findViewById(R.id.btn_audio_r5_3);

		// Each button is bound to the instruction whose type equals the given code, here 401 to
		// 409 in layout order.
		initBtn(btn_audio_r1_1, 401);
		initBtn(btn_audio_r1_3, 402);
		initBtn(btn_audio_r2_2, 403);
		initBtn(btn_audio_r3_1, 404);
		initBtn(btn_audio_r3_2, 405);
		initBtn(btn_audio_r3_3, 406);
		initBtn(btn_audio_r4_2, 407);
		initBtn(btn_audio_r5_1, 408);
		initBtn(btn_audio_r5_3, 409);

	}

	private void initViewTV() {
		btn_r1_1 = (Button) findViewById(R.id.btn_r1_1);
		btn_r1_2 = (Button) findViewById(R.id.btn_r1_2);
		btn_r1_3 = (Button) findViewById(R.id.btn_r1_3);
		btn_r2_2 = (Button) findViewById(R.id.btn_r2_2);
		btn_r3_1 = (Button) findViewById(R.id.btn_r3_1);
		btn_r3_2 = (Button) findViewById(R.id.btn_r3_2);
		btn_r3_3 = (Button) findViewById(R.id.btn_r3_3);
		btn_r4_2 = (Button) findViewById(R.id.btn_r4_2);
		btn_r5_n1 = (Button) findViewById(R.id.btn_r5_n1);
		btn_r5_n2 = (Button) findViewById(R.id.btn_r5_n2);
		btn_r5_n3 = (Button) findViewById(R.id.btn_r5_n3);
		btn_r6_n4 = (Button) findViewById(R.id.btn_r6_n4);
		btn_r6_n5 = (Button) findViewById(R.id.btn_r6_n5);
		btn_r6_n6 = (Button) findViewById(R.id.btn_r6_n6);
		btn_r7_n7 = (Button) findViewById(R.id.btn_r7_n7);
		btn_r7_n8 = (Button) findViewById(R.id.btn_r7_n8);
		btn_r7_n9 = (Button) findViewById(R.id.btn_r7_n9);
		btn_r8_n0 = (Button) findViewById(R.id.btn_r8_n0);
		btn_r8_2 = (Button) findViewById(R.id.btn_r8_2);
		btn_r8_3 = (Button) findViewById(R.id.btn_r8_3);

		// TV codes do not follow layout order everywhere (for example, r1_2 gets 203 and r1_3 gets
		// 202, and r8_3 gets 218), so check each pairing before editing.
		initBtn(btn_r1_1, 201);
		initBtn(btn_r1_2, 203);
		initBtn(btn_r1_3, 202);
		initBtn(btn_r2_2, 204);
		initBtn(btn_r3_1, 205);
		initBtn(btn_r3_2, 206);
		initBtn(btn_r3_3, 207);
		initBtn(btn_r4_2, 208);
		initBtn(btn_r5_n1, 209);
		initBtn(btn_r5_n2, 210);
		initBtn(btn_r5_n3, 211);
		initBtn(btn_r6_n4, 212);
		initBtn(btn_r6_n5, 213);
		initBtn(btn_r6_n6, 214);
		initBtn(btn_r7_n7, 215);
		initBtn(btn_r7_n8, 216);
		initBtn(btn_r7_n9, 217);
		initBtn(btn_r8_n0, 219);
		initBtn(btn_r8_2, 220);
		initBtn(btn_r8_3, 218);
	}

	/**
	 * When no instruction has the given type, the button's tag, listener and background are left
	 * untouched, so it does nothing until a later refresh finds one.
	 */
	private void initBtn(Button btn, int type) {
		Instruction _ins = GlobalModels.instructionList
				.findInstructionByType(type);
		if (_ins != null) {
			btn.setTag(_ins.getType() + "");
			btn.setOnClickListener(_onClickListenerSys);
			// status 0 means the instruction has not been learned yet
			if (_ins.getStatus() == 0) {
				btn.setBackgroundResource(R.drawable.btn1_style);
			} else {
				btn.setBackgroundResource(R.drawable.btn_weekly_bg);
			}
		}

	}

	public DialogSelectThermostatListAdapter select_thermostat_adapter;
	public CustomDialog switch_T_dialog;

	PullToRefreshScrollView pull_refresh_scrollview;

	/**
	 * Returns 1 when a command may go out, -1 when the device has no tId, or -2 when its RF status
	 * is zero or less. Each failure shows its own toast, and no check runs while currSelInsID is
	 * -1.
	 */
	private int getSmartDeviceAvailable() {
		int iResult = 1;
		if (currSelInsID != -1) {
			if (_device == null || _device.gettId() == null
					|| _device.gettId().equals("")) {
				iResult = -1;
				showToast(getResources().getString(
						R.string.toast_smart_ir_not_specify_device));
			} else if (_device.getRfStatus() <= 0) {
				iResult = -2;
				showToast(getResources().getString(
						R.string.toast_smart_ir_device_offline));
			}
		}
		return iResult;
	}

	/**
	 * Rewires pull-to-refresh and the add button, then builds a new adapter from the custom
	 * instructions each time, so rows always reflect the latest fetched list.
	 */
	public void refreshCustomView() {

		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						SendHttpRequest(0);
					}
				});
		pull_refresh_scrollview.onRefreshComplete();
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(add_OnClickListener);

		mylist = (ListView) findViewById(R.id.mylist);

		adapter = new IRControlListAdapter(_context);
		adapter.set_onClickListener(_onClickListener);
		adapter.notifyDataSetChanged();
		adapter.setData(GlobalModels.instructionList.findCustomInstruction());
		mylist.setAdapter(adapter);
		// Runs after setAdapter because the height is derived from the adapter's rows.
		GlobalModels.setListViewHeightBasedOnChildren(mylist);
		return;
	}

	/**
	 * Raises the static is_refresh flags of RoomDeviceListActivity and RoomFragment each time this
	 * screen stops.
	 */
	@Override
	protected void onStop() {
		RoomDeviceListActivity.is_refresh = true;
		RoomFragment.is_refresh=true;
		super.onStop();
	}
}
