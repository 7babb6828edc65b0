/*
 * Runs a three-step screen that downloads an instruction library for the device passed in the
 * "device" extra. The steps are: pick a brand and model, confirm and download, then count down and
 * open ACActivity. A ViewFlipper holds the three pages and currentPage records which one is
 * showing, and each page change pairs a flipper slide with a step-indicator animation. Brand and
 * model come back from BrandSelectListActivity and ModelSelectListActivity through
 * onActivityResult. The download is started with action 0 on the device-init URL and polled with
 * action 1 every 3 seconds until progress reaches 100; then runnable counts down the seconds text
 * and opens ACActivity.
 */
package com.cymevel.gmobile.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBar.OnActionBarListener;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.ACDevices;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.CircularImage;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import org.json.JSONObject;

public class ACGuideLibDowloadActivity extends BaseActivity implements
		OnGestureListener, OnClickListener {
	/**
	 * Read from the "currSelDeviceID" extra, or -1 if it is absent. It is sent as "id" in every
	 * download request and forwarded to both pickers and to ACActivity.
	 */
	private int currSelDeviceID = -1;
	ViewFlipper flipper;
	GestureDetector detector;
	// 当前页面：1：第一步：选择品聘和型号界面 ;2：第二部,选择好确认界面 3：第三步，下载完成后，提示界面
	private int currentPage = 1;
	private CircularImage mFirstCimg;
	private TextView mSelectFirstDisTxt;
	private CircularImage mSecondCimg;
	private TextView mSelectSecondDisTxt;
	private CircularImage mThridCimg;
	private TextView mSelectThirdDisTxt;
	private RelativeLayout mAcGuideFirstBrandRl;
	private TextView mAcGuideBrandValueTxt;
	private RelativeLayout mAcGuideFirstModelRl;
	private TextView mAcGuideModelValueTxt;
	private TextView mFirstNextTxt;
	private TextView mSecondSelectedBrandValueTxt;
	private TextView mSecondSelectedModelValueTxt;
	private TextView mSecondPreviousTxt;
	private TextView mSecondDownloadTxt;
	private TextView mThirdSecondsTxt;
	private TextView mThirdToControlTxt;

	/**
	 * Device from the "device" extra. A completed download overwrites its brand, model and
	 * instruction type, and a confirmed cancel sets brand and model to 0. ACActivity receives it
	 * in that state.
	 */
	private ACDevices _device;

	/**
	 * Starts true and is replaced by the "issys" value each picker returns. It is forwarded to the
	 * pickers and decides instruction type 1 or 2 after a download.
	 */
	private boolean isSelectedSysBrand = true;
	/**
	 * -1 means no brand chosen; checkSelected and the model-row click both test for this value.
	 */
	private int selectedBrandId = -1;
	private String selectedBrandName = "";
	private int selectedModelId = -1;
	private String selectedModeName = "";
	/**
	 * Taken from the brand picker's "ismatch" extra. When true, choosing a brand jumps straight to
	 * step two and starts the download without pressing Next. Going back from step two or three
	 * clears it.
	 */
	private boolean ismatc = false;
	/**
	 * Request codes for the two pickers. onActivityResult reads the returned data only when the
	 * picker's result code equals SELECT_RESULT_OK (20).
	 */
	private static final int SELECT_BRAND = 100;
	private static final int SELECT_MODEL = 101;
	public static final int SELECT_RESULT_OK = 20;
	private ActionBar actionBar;

	DialogListener dialogListener = new DialogListener() {

		@Override
		public void refreshUI() {
		}

		@Override
		public void refreshUI(Bundle bundle) {
		}
	};

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detector = new GestureDetector(this);
		setContentView(R.layout.ac_guide_lib_dowload_activity);
		_context = this;
		currSelDeviceID = getIntent().getIntExtra("currSelDeviceID", -1);
		Log.e("Tag-Jackzhou", "Is-Jack-Test");
		// The title below and every download request dereference _device, so the screen depends on
		// this extra being supplied.
		_device = getIntent().getExtras().getParcelable("device");
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		actionBar.setOnActionBarListener(onActionBarLis);
		actionBar.setTitle(_device.getName() + "   指令库下载");
		initView();
		// Requests the brand list as soon as the views exist; the reply arrives on myHandler with
		// what 4.
		sendHttpRequest(0);
	}

	OnActionBarListener onActionBarLis = new OnActionBarListener() {

		@Override
		public void onActionBarItemClicked(int what) {
			// -1 为返回按钮
			if (what == -1) {
				// The back button in the action bar returns result code 1 with "result" set to
				// "1", and skips the step-by-step back handling in onBackPressed. A running
				// step-three countdown is stopped, so the control screen does not open later.
				mTimerHandle.removeCallbacks(runnable);
				Intent intent = new Intent();
				intent.putExtra("result", "1");
				setResult(1, intent);
				finish();
			}
		}
	};

	public void initView() {
		flipper = (ViewFlipper) findViewById(R.id.ac_guide_vf_flipper);
		mFirstCimg = (CircularImage) findViewById(R.id.select_first_img);
		mSelectFirstDisTxt = (TextView) findViewById(R.id.select_first_dis_txt);
		mSecondCimg = (CircularImage) findViewById(R.id.select_second_img);
		mSelectSecondDisTxt = (TextView) findViewById(R.id.select_second_dis_txt);
		mThridCimg = (CircularImage) findViewById(R.id.select_third_img);
		mSelectThirdDisTxt = (TextView) findViewById(R.id.select_third_dis_txt);
		// 第一步
		mAcGuideFirstBrandRl = (RelativeLayout) findViewById(R.id.ac_guide_first_brand_rl);
		mAcGuideFirstBrandRl.setOnClickListener(this);
		mAcGuideBrandValueTxt = (TextView) findViewById(R.id.ac_guide_brand_value_txt);
		mAcGuideFirstModelRl = (RelativeLayout) findViewById(R.id.ac_guide_model_first_rl);
		mAcGuideFirstModelRl.setOnClickListener(this);
		mAcGuideModelValueTxt = (TextView) findViewById(R.id.ac_guide_model_value_txt);
		mFirstNextTxt = (TextView) findViewById(R.id.ac_guide_first_next_txt);
		mFirstNextTxt.setOnClickListener(this);

		// 第二步
		mSecondSelectedBrandValueTxt = (TextView) findViewById(R.id.ac_guide_selected_brand_value_txt);
		mSecondSelectedModelValueTxt = (TextView) findViewById(R.id.ac_guide_selected_model_value_txt);
		mSecondPreviousTxt = (TextView) findViewById(R.id.previous_second_txt);
		mSecondPreviousTxt.setOnClickListener(this);
		mSecondDownloadTxt = (TextView) findViewById(R.id.ac_guide_second_dowload_txt);
		mSecondDownloadTxt.setOnClickListener(this);
		// 第三步
		mThirdSecondsTxt = (TextView) findViewById(R.id.seconds_txt);
		mThirdToControlTxt = (TextView) findViewById(R.id.ac_guide_third_to_control_txt);
		mThirdToControlTxt.setOnClickListener(this);
	}

	private void initData() {

	}

	/**
	 * The slide direction is set before every page change because moveToPrevious installs
	 * right-push animations on the same flipper.
	 */
	private void moveToNext() {
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out));
		flipper.showNext();
	}

	private void moveToPrevious() {
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_out));
		flipper.showPrevious();
	}

	/**
	 * 从步骤一到步骤二
	 */
	private void firstToSecondAmin() {
		// Both step circles fade with to_transparent. The image and colour swaps run in
		// onAnimationEnd, so step one turns to the selected circle and its label changes colour
		// only after the fade.
		Animation toTranAnim = AnimationUtils.loadAnimation(this,
				R.anim.to_transparent);
		final Animation toTranAnimOfSecond = AnimationUtils.loadAnimation(this,
				R.anim.to_transparent);
		toTranAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mFirstCimg
						.setImageResource(R.drawable.btn_blue_circle_select);
				mSelectFirstDisTxt.setTextColor(getResources().getColor(
						R.color.ac_guideed_bg));
				mSelectSecondDisTxt.setTextColor(getResources().getColor(
						R.color.black));
			}
		});
		toTranAnimOfSecond.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mSecondCimg
						.setImageResource(R.drawable.ac_guide_title_bg_img);

			}
		});
		mFirstCimg.startAnimation(toTranAnim);
		mSecondCimg.startAnimation(toTranAnimOfSecond);

	}

	/**
	 * 从步骤二到步骤三
	 */
	private void secondToThirdAmin() {
		// Same pattern as firstToSecondAmin, one step further: circles two and three both end with
		// btn_blue_circle_select.
		Animation toTranAnim = AnimationUtils.loadAnimation(this,
				R.anim.to_transparent);
		final Animation toTranAnimOfSecond = AnimationUtils.loadAnimation(this,
				R.anim.to_transparent);
		toTranAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mSecondCimg
						.setImageResource(R.drawable.btn_blue_circle_select);
				mSelectSecondDisTxt.setTextColor(getResources().getColor(
						R.color.ac_guideed_bg));
				mSelectThirdDisTxt.setTextColor(getResources().getColor(
						R.color.ac_guideed_bg));
			}
		});
		toTranAnimOfSecond.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mThridCimg
						.setImageResource(R.drawable.btn_blue_circle_select);
			}
		});
		mSecondCimg.startAnimation(toTranAnim);
		mThridCimg.startAnimation(toTranAnimOfSecond);

	}

	/**
	 * 从步骤二到步骤一
	 */
	private void secondToFirstAmin() {
		// Reverses firstToSecondAmin: circle one returns to the title image and circle two to the
		// plain blue circle.
		Animation toTranAnim = AnimationUtils.loadAnimation(this,
				R.anim.to_transparent);
		final Animation toTranAnimOfSecond = AnimationUtils.loadAnimation(this,
				R.anim.to_transparent);
		toTranAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mFirstCimg.setImageResource(R.drawable.ac_guide_title_bg_img);
				mSelectFirstDisTxt.setTextColor(getResources().getColor(
						R.color.black));
				mSelectSecondDisTxt.setTextColor(getResources().getColor(
						R.color.ac_guide_bg));
			}
		});
		toTranAnimOfSecond.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mSecondCimg.setImageResource(R.drawable.btn_blue_circle);
			}
		});
		mFirstCimg.startAnimation(toTranAnim);
		mSecondCimg.startAnimation(toTranAnimOfSecond);

	}

	/**
	 * 从步骤三到步骤二
	 */
	private void thirdToSecondAmin() {
		// Reverses secondToThirdAmin for circles two and three and their label colours.
		Animation toTranAnim = AnimationUtils.loadAnimation(this,
				R.anim.to_transparent);
		final Animation toTranAnimOfSecond = AnimationUtils.loadAnimation(this,
				R.anim.to_transparent);
		toTranAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mSecondCimg
						.setImageResource(R.drawable.ac_guide_title_bg_img);
				mSelectSecondDisTxt.setTextColor(getResources().getColor(
						R.color.black));
				mSelectThirdDisTxt.setTextColor(getResources().getColor(
						R.color.ac_guide_bg));
			}
		});
		toTranAnimOfSecond.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mThridCimg.setImageResource(R.drawable.btn_blue_circle);
			}
		});
		mSecondCimg.startAnimation(toTranAnim);
		mThridCimg.startAnimation(toTranAnimOfSecond);

	}

	@Override
	public void onBackPressed() {
		// Page one closes the screen, and page two slides back to page one. On page three only the
		// countdown is stopped and ismatc cleared; currentPage and the flipper stay unchanged.
		if (currentPage == 1) {
			finish();
		} else if (currentPage == 2) {
			moveToPrevious();
			secondToFirstAmin();
			currentPage = 1;
			// Cleared so that the next arrival on step two does not start the download by itself.
			ismatc = false;
		}else if(currentPage ==3){
			mTimerHandle.removeCallbacks(runnable);
			ismatc  = false;
		}
	}

	public ProgressDialog progressDialog;

	/**
	 * Only type 0 sends anything: a request carrying just the gid, whose reply goes to myHandler
	 * as what 4.
	 */
	public void sendHttpRequest(int type) {
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		if (type == 0) {
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
					reqParaMap,
					getResources().getString(R.string.URL_GET_AC_MODELS_LIST_VIEW),
					myHandler, 4);
		}
	}

	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that fails the shared result check stops the progress dialog and is not
			// parsed.
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
				return;
			}
			String szValue = msg.getData().getString("ReceiveMessage");
			// Stays -1 when the reply is not valid JSON, so case 4 then stores nothing.
			int result = -1;
			try {
				JSONObject jsonObj = new JSONObject(szValue);
				result = GlobalModels.getFromJsonInt(jsonObj, "result");
			} catch (Exception e) {
				Log.i("IR_INS_SAVE", "transferFormJson() error", e);
			}
			switch (msg.what) {
			case 4:
				// 设置界面 获取所有品牌列表信息
				if (result == 1) {
					// The whole reply string, not just its list part, is handed to the shared
					// brand list.
					GlobalModels.sysBrandList
							.transferFormJson1(szValue);
				}
				break;

			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removes the pending progress poll so no further action-1 requests are posted after the
		// screen is destroyed.
		handlerProgress.removeCallbacks(runnableProgress);
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Touches go to the gesture detector; every gesture callback below does nothing and
		// returns false.
		return detector.onTouchEvent(e);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as a picker closed with back, leaves the current selection
		// unchanged.
		if (resultCode == SELECT_RESULT_OK) {
			if (SELECT_BRAND == requestCode) {
				// A brand result also carries a model. For example, brandid 5, modelid 12 and
				// ismatch true fill both fields and run firstToSecondStep, which passes
				// checkSelected, moves to step two and starts the download 200 ms later.
				isSelectedSysBrand = data.getBooleanExtra("issys", true);
				selectedBrandId = data.getIntExtra("brandid", -1);
				selectedBrandName = data.getStringExtra("brandname");
				selectedModelId = data.getIntExtra("modelid", -1);
				selectedModeName = data.getStringExtra("modelname");
				mAcGuideBrandValueTxt.setText(selectedBrandName);
				mAcGuideModelValueTxt.setText(selectedModeName);
				ismatc = data.getBooleanExtra("ismatch",false);
				if (ismatc) {
					firstToSecondStep();
				}
				
			} else if (SELECT_MODEL == requestCode) {
				isSelectedSysBrand = data.getBooleanExtra("issys", true);
				selectedModelId = data.getIntExtra("modelid", -1);
				selectedModeName = data.getStringExtra("modelname");
				mAcGuideModelValueTxt.setText(selectedModeName);
				// Model id -1 also resets the brand to -1 and shows the label "未选择". After that,
				// Next fails checkSelected and the model row asks for a brand again.
				if (selectedModelId == -1) {// 如果选择未匹配型号，则清空所有 恢复默认
					selectedBrandId = -1;
					selectedBrandName = "未选择";
					mAcGuideBrandValueTxt.setText(selectedBrandName);
				}

			}
		}

	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * 抛的动作发生时触发 e1 称点下时的MotionEvent， e2是抬起时的MotionEvent velocityX是X轴方向的速度， 单位
	 * pixels per second velocityY是Y轴方向的速度， 单位 pixels per second
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * 长按触摸屏，超过一定时长，就会触发这个事件
	 */
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * 滑动的时候会触发这个方法 e1 点击时的MotionEvent， e2 调用时的MotionEvent distanceX 手指当前位置与点击时的位置
	 * x差值 distanceY 手指当前位置与点击时的位置 y差值
	 * 
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	/**
	 * 手指点在屏幕上迅速移动，并松开的动作，即点一下，抬一下 e为抬起时的MotionEvent
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	// ======================Btn Click======================
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_guide_first_brand_rl:
			Intent brandI = new Intent(ACGuideLibDowloadActivity.this,
					BrandSelectListActivity.class);
			brandI.putExtra("_did", currSelDeviceID);
			brandI.putExtra("select", selectedBrandId);
			brandI.putExtra("issys", isSelectedSysBrand);
			Bundle bundlebrand = new Bundle();
			bundlebrand.putParcelable("device", _device);
			brandI.putExtras(bundlebrand);
			ACGuideLibDowloadActivity.this.startActivityForResult(brandI,
					SELECT_BRAND);
			break;
		case R.id.ac_guide_model_first_rl:
			// The model picker needs a brand id to list models; without one, only a toast is
			// shown.
			if (selectedBrandId != -1) {
				Intent brandM = new Intent(ACGuideLibDowloadActivity.this,
						ModelSelectListActivity.class);
				brandM.putExtra("currSelDeviceID", currSelDeviceID);
				brandM.putExtra("selectb", selectedBrandId);// 选中的品牌
				brandM.putExtra("selectBN", selectedBrandName);
				brandM.putExtra("selectm", selectedModelId);
				brandM.putExtra("issys", isSelectedSysBrand);
				Bundle bundleM = new Bundle();
				bundleM.putParcelable("device", _device);
				brandM.putExtras(bundleM);
				ACGuideLibDowloadActivity.this.startActivityForResult(brandM,
						SELECT_MODEL);
			} else {
				Toast.makeText(ACGuideLibDowloadActivity.this, "请先选择品牌!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ac_guide_first_next_txt:
			firstToSecondStep();
			break;
		// The Previous button reuses onBackPressed, so on step two it does exactly what the system
		// back key does.
		case R.id.previous_second_txt:
			onBackPressed();
			break;
		case R.id.ac_guide_second_dowload_txt:
			beginDowload();
			break;
		case R.id.ac_guide_third_to_control_txt:
			// The flag lets only the first tap go through, and stopping the countdown keeps
			// runnable from opening ACActivity a second time.
			if (!clickedToControl) {
				clickedToControl = true;
				mTimerHandle.removeCallbacks(runnable);
				toAcActivity();
				finish();
			}
			break;
		default:
			break;
		}
	}

	boolean clickedToControl = false;

	/**
	 * 第一步到第二步
	 */
	private void firstToSecondStep() {
		// checkSelected returns true when a selection is missing, after showing its own toast; in
		// that case the page does not change.
		if (!checkSelected()) {
			mSecondSelectedBrandValueTxt.setText(selectedBrandName);
			mSecondSelectedModelValueTxt.setText(selectedModeName);
			moveToNext();
			firstToSecondAmin();
			currentPage = 2;
			// On a matched brand, the download starts 200 ms later on myHandler, just as if the
			// Download button had been tapped.
			if (ismatc) {
				myHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						beginDowload();	
					}
				}, 200);

			}
		}
	}

	/**
	 * 点击 【下载】按钮
	 */
	private void beginDowload() {
		// Each start builds a new dialog in the progressDialog field, then sends action 0 to begin
		// the download.
		createProgressDialog();
		progressDialog.show();
		SendHttpRequestInitACIns(0);
	}

	private Handler mTimerHandle = new Handler();// 计时器

	private void createProgressDialog() {
		progressDialog = new ProgressDialog(_context);
		progressDialog.setTitle("下载控制码");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置样式为水平样式
		// The dialog cannot be cancelled with back or an outside touch. Its one button sends
		// action 2, and the reply to that clears polling and resets the device's brand and model.
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);
		progressDialog.incrementProgressBy(0);
		progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消下载",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SendHttpRequestInitACIns(2);
					}
				});
	}

	/**
	 * The type is sent as "action" and also passed as the reply's msg.what. For example, type 1
	 * sends action "1", and its reply is handled by case 1 of handlerInitACIns.
	 */
	public void SendHttpRequestInitACIns(int type) {
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("tId", _device.gettId() + "");
		reqParaMap.put("id", currSelDeviceID + "");
		// Ids are sent as strings; an unselected brand or model goes out as "-1".
		reqParaMap.put("brandId", selectedBrandId + "");
		reqParaMap.put("moduleId", selectedModelId + "");
		reqParaMap.put("action", type + "");
		GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
				reqParaMap,
				getResources().getString(R.string.URL_AC_DEVICE_INIT),
				handlerInitACIns, type);
	}

	// action：0 开始下载；1 查询下载进度；2 取消下载
	public Handler handlerInitACIns = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject json;
			int result = -1;
			try {
				String szValue = msg.getData().getString("ReceiveMessage");
				json = new JSONObject(szValue);
				result = GlobalModels.getFromJsonInt(json, "result");
			} catch (Exception e) {
				Log.i("IR_INS_SAVE", "transferFormJson() error", e);
				// An unreadable reply ends the dialog and the polling, whatever action it
				// answered.
				progressDialog.cancel();
				handlerProgress.removeCallbacks(runnableProgress);
				return;
			}
			switch (msg.what) {
			case 0:
				// The first progress query goes out only while the dialog is still showing. A
				// non-1 result here never starts polling.
				if (result == 1) {
					progressDialog.incrementProgressBy(0);
					if (progressDialog.isShowing()) {
						SendHttpRequestInitACIns(1);
					}
				}
				break;
			case 1:
				if (result == 1) {
					// The server's percentage drives the bar. For example, 40 sets the bar to 40
					// and schedules the next query in 3 seconds, while 100 finishes the download.
					int	progress = GlobalModels.getFromJsonInt(json, "progress");
						progressDialog.setProgress(progress);
						if (progress != 100) {	
							handlerProgress.removeCallbacks(runnableProgress);	
							// The pending poll is cleared before the next one is scheduled on a
							// fresh Handler.
							handlerProgress = new Handler();
							handlerProgress.postDelayed(runnableProgress, 3000);
						}else {
							progressDialog.cancel();
							handlerProgress.removeCallbacks(runnableProgress);	
							handlerProgress = new Handler();
							_device.getInstructionType();
							_device.setBrandId(selectedBrandId);
							_device.setModuleId(selectedModelId);
							// The page is marked as step three before the slide, so back now only
							// stops the countdown.
							currentPage = 3;
							moveToNext();
							secondToThirdAmin();
							showToast("下载成功");
							// The instruction type follows the source of the brand list: 1 when
							// the brand came from the system list, 2 (custom library) otherwise. It
							// is written into _device before ACActivity receives it.
							_device.setInstructionType(isSelectedSysBrand ? 1 : 2);
							// The first countdown tick comes one second after the success toast.
							mTimerHandle.postDelayed(runnable, 1000);
						}									
				} else {
					// A failed progress query ends the download dialog and the polling.
					progressDialog.cancel();
					handlerProgress.removeCallbacks(runnableProgress);
				}
				break;	
			// Only a confirmed cancel (result 1) stops polling and resets brand and model to 0;
			// any other result leaves the poll running.
			case 2:
				if (result == 1) {
				progressDialog.cancel();	
				handlerProgress.removeCallbacks(runnableProgress);	
				handlerProgress = new Handler();
				_device.setBrandId(0);
				_device.setModuleId(0);
					}				
				break;
			}				
			// Runs after every reply that was parsed, whatever its action.
			stopProgressDialog();
			super.handleMessage(msg);

		};
	};
	
	private Handler handlerProgress = new Handler();
	private Runnable runnableProgress = new Runnable() {
				
	@Override
	public void run() {
		// This query runs every 3 seconds until a reply removes it: at 100 percent, on a failed or
		// unreadable reply, or on a confirmed cancel. Leaving the screen removes it too.
		SendHttpRequestInitACIns(1);
		handlerProgress.postDelayed(this, 3000);	
	}
};
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The seconds TextView is itself the counter. If it reads 3, ticks one second apart
			// show 2, 1 and 0, and the next tick at 0 opens ACActivity and closes this screen.
			int secondstxt = Integer.valueOf(mThirdSecondsTxt.getText()
					.toString());
			if (secondstxt > 0) {
				mThirdSecondsTxt.setText((secondstxt - 1) + "");
				mTimerHandle.postDelayed(this, 1000);
			} else {
				mTimerHandle.removeCallbacks(this);
				toAcActivity();
				finish();
			}
		}
	};

	/**
	 * 跳到指定的控制界面
	 */
	private void toAcActivity() {
		// Passes the same device id and the updated _device, which now carries the new brand,
		// model and instruction type.
		Intent intent = new Intent();
		intent.putExtra("currSelDeviceID", currSelDeviceID);
		Bundle bundle = new Bundle();
		bundle.putParcelable("device", _device);
		intent.setClass(_context, ACActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 校验是否全部选择<br/>
	 * false为全部选择 true为未选择全
	 */
	private boolean checkSelected() {
		// For example, brand 5 with model -1 shows the toast and returns true, so
		// firstToSecondStep does nothing.
		boolean hasError = false;
		 if (selectedBrandId == -1 || selectedModelId == -1) {
		 Toast.makeText(this, "请先选择品牌和型号", Toast.LENGTH_SHORT).show();
		hasError = true;
		  } 
		return hasError;
	}

}
