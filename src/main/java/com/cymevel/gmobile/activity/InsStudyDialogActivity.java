/*
 * Guides the user through teaching one air-conditioner instruction to a device across four flipper
 * pages: pick power, mode, wind and temperature; review them; run the learning step; then verify
 * or confirm. The chosen settings live in the fields power, modelLevel, windLevel and indoor, and
 * in the instruction object that initData either loads or builds. Starting a learn first adds the
 * instruction on the server when it is new (reply 22 in myHandler). It then posts the study
 * request with Volley. After that, a 17-count CountDownTimer and a one-second Volley
 * status-polling chain run side by side until the server reports success or the count runs out.
 * currentPage tracks the visible flipper page and must change together with every moveToNext or
 * moveToPrevious call.
 */
package com.cymevel.gmobile.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.ACDevices;
import com.cymevel.gmobile.model.ACInstruction;
import com.cymevel.gmobile.model.ACModule;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.util.HttpURLTools;
import com.cymevel.gmobile.util.StringCookieRequest;
import com.cymevel.gmobile.util.TransferFormJsonUtil;
import com.cymevel.gmobile.util.VolleyErrerUtil;
import com.cymevel.gmobile.view.CircularImage;
import com.cymevel.gmobile.view.SwitchButton;

import org.json.JSONObject;

public class InsStudyDialogActivity extends BaseActivity implements View.OnClickListener, GestureDetector.OnGestureListener {
	// 返回图片及左上角返回
	private ImageView backImg;
	private TextView backText;
	// 电源开关按钮
	private SwitchButton mSwitchBtn;
	/**
	 * Page index from 1 to 4 that mirrors the flipper child on screen. The next, back and restudy
	 * handlers check it before moving, so a repeated tap cannot skip or double-flip a page.
	 */
	private int currentPage = 1;
	/**
	 * Receives every touch through onTouchEvent. All gesture callbacks return false or do nothing,
	 * so swiping never changes the page; only the buttons do.
	 */
	GestureDetector detector;
	ViewFlipper flipper;
	// 第一步下一步按钮
	private TextView mAcGuideFirstNextTxt;
	// 第二步下一步按钮
	private TextView mAcGuideStudySecondsNextTxt;
	// 学习开始按钮
	private CircularImage mAcGuideStudyStartImg;
	// 第四步重新学习按钮
	private TextView mRestudyTxt;
	// 第四步确认按钮
	private TextView mComfirmTxt;
	LinearLayout layoutFirstLl;

	// 第二步中表示第一步播放步骤
	private LinearLayout mAcGuideSecondOneStepLl;
	// 第二步中表示六步骤集合
	private LinearLayout mAcGuideSecondSixstepTxt;
	// 第二步中表示运行模式集合
	private LinearLayout mAcGuideSecondModelLevelLl;
	// 第二步中表示风级别集合
	private LinearLayout mAcGuideSecondWindLevelLl;
	// 第二步中表示室内温度
	private LinearLayout mAcGuideSecondSixIndoorLl;
	// 第二步中表示模式级别
	private TextView mModelLevelTxt;
	// 第二步中表示风级别
	private TextView mWindLevelTxt;
	// 第二步温度级别
	private TextView mTtxtIndoorSecondTemp;
	// 学习对话框中的遥控器动画图片
	private ImageView mHandsYaokongImg;
	// 第四步，学习结果
	private CircularImage mVerifyStudyImg;
	// 第一步，开机温度
	private TextView mindoorFirstTempTxt;
	private Dialog dialog;

	// 运行模式 5个
	LinearLayout l_run1, l_run2, l_run3, l_run4, l_run5;
	// 风速多选框
	RadioGroup radioGroup;
	RadioButton radioBtn_wind0, radioBtn_wind1, radioBtn_wind2, radioBtn_wind3;
	// 温度滑块
	SeekBar seekBar_temp;

	// 当前页面列表中的位置
	private int position;
	/**
	 * Device parcel from the launching intent. Its gettId value goes into every request this
	 * screen sends.
	 */
	private ACDevices _device;
	// 当前选择指令的ID
	private int currSelInsID;
	// 当前实体的ID
	private int currInsModelId;
	// 指令列表标记0是学习，1是修改
	private int action;
	/**
	 * Working instruction: the shared entry from GlobalModels.acInstructionList when editing, or a
	 * new object when learning. Its id is sent as the studyId of status, validate and timeout
	 * calls, and its status gates the verify button.
	 */
	private ACInstruction instruction = null;
	/**
	 * The four selections are held in fields rather than read from views. The listeners keep them
	 * current, and every request copies them into its parameters.
	 */
	private int power = 0;// 电源
	private int windLevel = 0;// 风级别
	private int modelLevel = 1;// 运行模式
	/**
	 * Starting value only; initData overwrites it with the instruction's temperature.
	 */
	private int indoor = GlobalModels.minTemperature+5;// 总温度
	private int isChange = 0;

	// 活动创建方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_context = this;
		// initWindows runs before setContentView because Android accepts requestWindowFeature only
		// before content is set. initView must run before initData, which pushes the instruction's
		// values into the bound views.
		initWindows();
		setContentView(R.layout.ins_study_dialog_activity);
		initView();
		initData();
	}

	/**
	 * getExtras() is dereferenced directly, so the activity must be started with extras. The
	 * action extra chooses between editing an existing instruction (1) and learning a new one
	 * (other values).
	 */
	private void initWindows() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		detector = new GestureDetector(this);
		// 当前在第几页
		currentPage = 1;
		// 获的从列表中点进来时传过来的数据
		position = getIntent().getIntExtra("position", 0);
		// 获取设备信息
		_device = getIntent().getExtras().getParcelable("device");
		// 获取当前指令ID
		currSelInsID = getIntent().getIntExtra("currSelInsID", 0);
		// 获取当前子模块ID
		currInsModelId = getIntent().getIntExtra("currInsModelId", 0);
		// 获取进入本窗口的类型
		action = getIntent().getIntExtra("action", 0);
	}

	// 初始化界面控件
	private void initView() {
		backImg = (ImageView) findViewById(R.id.back_img);
		backImg.setOnClickListener(this);
		backText = (TextView) findViewById(R.id.back_txt);
		backText.setOnClickListener(this);

		mSwitchBtn = (SwitchButton) findViewById(R.id.ac_guide_study_power_switch);

		flipper = (ViewFlipper) findViewById(R.id.ins_study_vf_flipper);

		mAcGuideFirstNextTxt = (TextView) findViewById(R.id.ac_guide_study_first_next_txt);
		mAcGuideFirstNextTxt.setOnClickListener(this);
		layoutFirstLl = (LinearLayout) findViewById(R.id.layout_first_ll);
		// 运行模式 1-5
		l_run1 = (LinearLayout) findViewById(R.id.l_run1);
		l_run2 = (LinearLayout) findViewById(R.id.l_run2);
		l_run3 = (LinearLayout) findViewById(R.id.l_run3);
		l_run4 = (LinearLayout) findViewById(R.id.l_run4);
		l_run5 = (LinearLayout) findViewById(R.id.l_run5);
		// All five mode tiles share one listener, which switches on the view id.
		l_run1.setOnClickListener(_ManualOnClickListener);
		l_run2.setOnClickListener(_ManualOnClickListener);
		l_run3.setOnClickListener(_ManualOnClickListener);
		l_run4.setOnClickListener(_ManualOnClickListener);
		l_run5.setOnClickListener(_ManualOnClickListener);

		// 风速多选框
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// 为RadioGroup绑定事件监听器
		radioGroup.setOnCheckedChangeListener(radioGroup_OnCheckedChangeListener);

		// 四个风速
		radioBtn_wind0 = (RadioButton) findViewById(R.id.radioBtn_wind0);
		radioBtn_wind1 = (RadioButton) findViewById(R.id.radioBtn_wind1);
		radioBtn_wind2 = (RadioButton) findViewById(R.id.radioBtn_wind2);
		radioBtn_wind3 = (RadioButton) findViewById(R.id.radioBtn_wind3);
		// 开机温度
		mindoorFirstTempTxt = (TextView) findViewById(R.id.indoor_first_temp_txt);
		// 手动温度拖动条
		seekBar_temp = (SeekBar) findViewById(R.id.seekbar_temp);
		// Dragging updates indoor and the first-page text. initData reaches this listener too,
		// when refreshTemperature sets the progress.
		seekBar_temp.setOnSeekBarChangeListener(new SeekListener());
		// 第一步的六步骤
		mAcGuideSecondOneStepLl = (LinearLayout) findViewById(R.id.ac_guide_second_one_step_ll);
		mAcGuideSecondSixstepTxt = (LinearLayout) findViewById(R.id.ac_guide_second_six_step_ll);
		mAcGuideSecondModelLevelLl = (LinearLayout) findViewById(R.id.ac_guide_second_model_level_ll);
		mAcGuideSecondWindLevelLl = (LinearLayout) findViewById(R.id.ac_guide_second_wind_level_ll);
		mAcGuideSecondSixIndoorLl = (LinearLayout) findViewById(R.id.ac_guide_second_six_indoor_ll);
		mModelLevelTxt = (TextView) findViewById(R.id.model_level_txt);
		mWindLevelTxt = (TextView) findViewById(R.id.wind_level_txt);
		mTtxtIndoorSecondTemp = (TextView) findViewById(R.id.txt_seconds_indoor_temp);

		// 第二步下一步按钮
		mAcGuideStudySecondsNextTxt = (TextView) findViewById(R.id.ac_guide_study_seconds_next_txt);
		mAcGuideStudySecondsNextTxt.setOnClickListener(this);
		// 学习开始按钮
		mAcGuideStudyStartImg = (CircularImage) findViewById(R.id.ac_guide_study_start_img);
		mAcGuideStudyStartImg.setOnClickListener(this);
		// 第四步验证结果
		mVerifyStudyImg = (CircularImage) findViewById(R.id.ac_guide_study_fourth_img);
		mVerifyStudyImg.setOnClickListener(this);

		// 第四步重新学习按钮
		mRestudyTxt = (TextView) findViewById(R.id.ac_guide_study_fourth_restudy_txt);
		mRestudyTxt.setOnClickListener(this);

		// 第四步确认按钮
		mComfirmTxt = (TextView) findViewById(R.id.ac_guide_study_fourth_comfire_txt);
		mComfirmTxt.setOnClickListener(this);
		
		// Must run after every control is bound, since it toggles each of them.
		setIsContrilValue();

	}
	
	/**
	 * For list positions below 2, all setting controls are locked, so those entries keep the
	 * values loaded by initData. From position 2 up, the mode, wind and temperature controls
	 * become editable. The power switch is disabled in both branches, so power always comes from
	 * the instruction.
	 */
	public void setIsContrilValue(){
		if(position < 2){
			mSwitchBtn.setEnabled(false);
			l_run1.setEnabled(false);
			l_run2.setEnabled(false);
			l_run3.setEnabled(false);
			l_run4.setEnabled(false);
			l_run5.setEnabled(false);
			radioGroup.setEnabled(false);
			radioBtn_wind0.setEnabled(false);
			radioBtn_wind1.setEnabled(false);
			radioBtn_wind2.setEnabled(false);
			radioBtn_wind3.setEnabled(false);
			seekBar_temp.setEnabled(false);
		}else{
			mSwitchBtn.setEnabled(false);
			l_run1.setEnabled(true);
			l_run2.setEnabled(true);
			l_run3.setEnabled(true);
			l_run4.setEnabled(true);
			l_run5.setEnabled(true);
			radioGroup.setEnabled(true);
			radioBtn_wind0.setEnabled(true);
			radioBtn_wind1.setEnabled(true);
			radioBtn_wind2.setEnabled(true);
			radioBtn_wind3.setEnabled(true);
			seekBar_temp.setEnabled(true);
		}
	}

	// 第一步的下一步
	private void firstToSecond() {
		// 从第一步到第二步
		if (currentPage == 1) {
			// Power is read from the switch at the moment next is tapped, and the second page's
			// row visibility below follows that value.
			power = mSwitchBtn.isChecked() ? 1 : 0;

			currentPage = 2;
			moveToNext();
			// The review texts are built from the current fields, so changes made on page 1 show
			// up each time the user moves forward.
			mModelLevelTxt.setText(getModelTxt());
			mWindLevelTxt.setText(getWindTxt());
			mTtxtIndoorSecondTemp.setText(indoor + "");
			// With power off, only the first-step row shows. The mode, wind and temperature rows
			// use INVISIBLE, which keeps their space in the layout so the page does not shift.
			if (power == 0) {
				mAcGuideSecondOneStepLl.setVisibility(View.VISIBLE);
				mAcGuideSecondSixstepTxt.setVisibility(View.INVISIBLE);
				mAcGuideSecondModelLevelLl.setVisibility(View.INVISIBLE);
				mAcGuideSecondWindLevelLl.setVisibility(View.INVISIBLE);
				mAcGuideSecondSixIndoorLl.setVisibility(View.INVISIBLE);
			} else {
				mAcGuideSecondOneStepLl.setVisibility(View.VISIBLE);
				mAcGuideSecondSixstepTxt.setVisibility(View.VISIBLE);
				mAcGuideSecondModelLevelLl.setVisibility(View.VISIBLE);
				mAcGuideSecondWindLevelLl.setVisibility(View.VISIBLE);
				mAcGuideSecondSixIndoorLl.setVisibility(View.VISIBLE);
				mAcGuideSecondSixIndoorLl.setVisibility(View.VISIBLE);
			}
		}
	}

	// "数据初始化"
	private void initData() {
		// For an edit, the instruction is found in the shared list by currSelInsID. A new one
		// starts with id 0, mode 1, wind 0, switch 1, temperature 18 and status 0; reply 22 later
		// replaces the id with the server's terminalStudyId.
		if (action == 1) {
			instruction = GlobalModels.acInstructionList
					.findACInstruction(currSelInsID);
		} else {
			String tid = _device.gettId();
			instruction = new ACInstruction();
			instruction.setTid(tid);
			instruction.setAirConditionModuleId(currInsModelId);
			instruction.setModelId(0);
			instruction.setId(0);
			instruction.setModel(1);
			instruction.setPower(0);
			instruction.setSwitch_(1);
			instruction.setTemperature(18);
			instruction.setStatus(0);
		}
		// Instruction fields map to screen fields as follows: switch_ to power, power to
		// windLevel, model to modelLevel, temperature to indoor. Reply 24 and the poll success
		// path write them back with the same mapping.
		power = instruction.getSwitch_();
		windLevel = instruction.getPower();
		modelLevel = instruction.getModel();
		indoor = instruction.getTemperature();
		// Setting the radio button and the slider fires their listeners, which write windLevel and
		// indoor again from the view state.
		refreshPowerSwitch(power);
		refreshRunImage(modelLevel);
		refreshWindLevel(windLevel);
		refreshTemperature(indoor);
	}

	// 刷新第一个页面温度
	private void refreshTemperature(int temp) {
		mindoorFirstTempTxt.setText(temp + "");
		// Progress is the offset above GlobalModels.minTemperature. For a temperature of 18,
		// progress is 18 minus minTemperature, and SeekListener adds minTemperature back to
		// recover 18.
		seekBar_temp.setProgress(temp - GlobalModels.minTemperature);
	}

	// 刷新电源开关选项
	private void refreshPowerSwitch(int powerswitch) {
		mSwitchBtn.setChecked(powerswitch == 0 ? false : true);
	}

	// 刷新运行图片选项
	private void refreshRunImage(int runMode) {
		// All five tiles are cleared to white first so that only one stays highlighted. Any mode
		// outside 1 to 5 highlights the first tile.
		l_run1.setBackgroundColor(getResources().getColor(R.color.white));
		l_run2.setBackgroundColor(getResources().getColor(R.color.white));
		l_run3.setBackgroundColor(getResources().getColor(R.color.white));
		l_run4.setBackgroundColor(getResources().getColor(R.color.white));
		l_run5.setBackgroundColor(getResources().getColor(R.color.white));
		// 刷新运行当前位置显示
		switch (runMode) {
		case 1:
			l_run1.setBackgroundColor(getResources().getColor(R.color.blue1));
			break;
		case 2:
			l_run2.setBackgroundColor(getResources().getColor(R.color.blue1));
			break;
		case 3:
			l_run3.setBackgroundColor(getResources().getColor(R.color.blue1));
			break;
		case 4:
			l_run4.setBackgroundColor(getResources().getColor(R.color.blue1));
			break;
		case 5:
			l_run5.setBackgroundColor(getResources().getColor(R.color.blue1));
			break;
		default:
			l_run1.setBackgroundColor(getResources().getColor(R.color.blue1));
			break;
		}
	}

	private void refreshWindLevel(int windLevel) {
		// Checking a button fires radioGroup_OnCheckedChangeListener, which sets windLevel from
		// the checked id. Levels outside 0 to 3 fall back to the first button, so windLevel
		// becomes 0.
		switch (windLevel) {
		case 0:
			radioBtn_wind0.setChecked(true);
			break;
		case 1:
			radioBtn_wind1.setChecked(true);
			break;
		case 2:
			radioBtn_wind2.setChecked(true);
			break;
		case 3:
			radioBtn_wind3.setChecked(true);
			break;
		default:
			radioBtn_wind0.setChecked(true);
			break;
		}
	}

	// "响应解析值"
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// When the result check fails, the progress and study dialogs close and the rest of
			// the reply is ignored.
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
				dialog.dismiss();
				return;
			}
			int result = -1;
			JSONObject jsonObject = null;
			String data = msg.getData().getString("ReceiveMessage");
			// A body that fails to parse leaves result at -1 and jsonObject null, so each case
			// below takes its non-success path or does nothing.
			try {
				jsonObject = new JSONObject(data);
				result = GlobalModels.getFromJsonInt(jsonObject, "result");
			} catch (Exception e) {
				Log.i("ACInsStudyDialog", "transferFormJson() error", e);
			}
			switch (msg.what) {
			// 研究第一步
			case 22:
				// Add succeeded for a new instruction: action becomes 1 so later start taps skip
				// the add step, the server's terminalStudyId becomes the instruction id, and the
				// study request is sent at once. For an edit, the add reply only closes the
				// dialog.
				if (result == 1) {
					if (action == 0) {
						action = 1;
						currSelInsID = GlobalModels.getFromJsonInt(jsonObject, "terminalStudyId");
						instruction.setId(currSelInsID);
						myVolleyToStudy();
					} else {
						dialog.dismiss();
					}
				} else if (result == 2) {
					// Result 2 means the server already holds this instruction. The screen steps
					// back through backClick and the study dialog closes.
					showToast("该指令已经存在，请选择其它指令");
					backClick();
					dialog.dismiss();
					backClick();
				}
				break;
			// 验证
			case 25:
				if (result == 1) {
					showToast("发送成功");
				}
				break;
			// 学习
			case 23:
				// A saved study switches to edit mode and keeps the id only when the server
				// returns a positive terminalStudyId.
				if (result == 1) {
					action = 1;
					if (GlobalModels.getFromJsonInt(jsonObject,
							"terminalStudyId") > 0) {
						currSelInsID = GlobalModels.getFromJsonInt(jsonObject,
								"terminalStudyId");
						instruction.setId(currSelInsID);
					}
					if (mycountDownRecord != null) {
						mycountDownRecord.cancel();
						mycountDownRecord = null;
					}
					// Removing before posting keeps a single tick runnable queued.
					myHandler.removeCallbacks(mytickRunnable);
					myHandler.post(mytickRunnable);

				} else {
					showToast("学习失败,获指令有重复.");
					if (mycountDownRecord != null) {
						mycountDownRecord.cancel();
						mycountDownRecord = null;
					}
					dialog.dismiss();
				}
				break;
			case 24:
				// Status success takes the same steps as the Volley poll's success path: status 1,
				// module count increased, selections stored, then page 4.
				if (result == 1) {
					// 更新指令学习成功
					instruction.setStatus(1);
					// The module is looked up by currInsModelId in the shared GlobalModels map,
					// and its instruction total grows by one for each successful learn.
					ACModule acm = GlobalModels.userModuleList.getMapModuleList()
							.get(currInsModelId);

					// 更新学习数量
					acm.setTotalInstruct(acm.getTotalInstruct() + 1);

					instruction.setSwitch_(power);
					instruction.setModel(modelLevel);
					instruction.setTemperature(indoor);
					instruction.setPower(windLevel);
					showToast("指令学习成功!");
					currentPage = 4;
					moveToNext();
					dialog.dismiss();
				}
				break;
			// 倒计时超时
			case 53:
				// A confirmed timeout sets status back to 0, which makes the verify button do
				// nothing again.
				if (result == 1) {
					instruction.setStatus(0);
					showToast("学习超时");
				}
				break;
			default:
				break;
			}
			// Runs for every code that passes the result check, including codes with no case.
			stopProgressDialog();
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	public void backClick() {
		// Pages 1 and 4 close the screen, while pages 2 and 3 slide back one page. The number
		// changes after the slide, since moveToPrevious does not read it.
		if (currentPage == 1 || currentPage == 4) {
			finish();
		} else if (currentPage == 2) {
			moveToPrevious();
			currentPage = 1;
		} else if (currentPage == 3) {
			moveToPrevious();
			currentPage = 2;
		}
	}

	// "点击事件"
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.back_img:
		case R.id.back_txt:
			backClick();
			break;
		// 第一步下一步
		case R.id.ac_guide_study_first_next_txt:
			firstToSecond();
			break;
		// 第二步下一步
		case R.id.ac_guide_study_seconds_next_txt:
			if (currentPage == 2) {
				currentPage = 3;
				moveToNext();
			}
			break;
		// 学习开始
		case R.id.ac_guide_study_start_img:
			// The dialog is shown before any request so that its countdown text view exists when
			// ticks arrive. A new instruction is added first, and reply 22 then chains to
			// myVolleyToStudy; an existing one goes straight to the study request.
			showStudyDialog();
			if (action == 0) {
				SendHttpRequest(0);
			} else {
				myVolleyToStudy();
			}

			break;
		// 验证按钮
		case R.id.ac_guide_study_fourth_img:
			// Verification is sent only for status 1 or 2. Status 0, meaning new or timed out,
			// makes the tap do nothing.
			if (instruction.getStatus() == 1 || instruction.getStatus() == 2) {
				startProgressDialog();
				SendHttpRequest(2);
			}
			break;
		// 重新按钮学习
		case R.id.ac_guide_study_fourth_restudy_txt:
			// Restudy returns from page 4 to page 3 and closes the dialog left over from the last
			// attempt.
			if (currentPage == 4) {
				moveToPrevious();
				dialog.dismiss();
				currentPage = 3;
			}
			break;
		// 确认按钮
		case R.id.ac_guide_study_fourth_comfire_txt:
			// RESULT_OK tells the caller that the user confirmed on the last page.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}

	}

	// "请求数据"
	public void SendHttpRequest(int type) {
		// Every request carries gid, deviceId and tId. The type then adds its own fields and
		// chooses both the URL and the reply code that myHandler switches on.
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("deviceId", _device.getId() + "");
		String tid = _device.gettId();
		reqParaMap.put("tId", tid + "");

		if (type == 0) {// 新增保存
			reqParaMap.put("moduleId", currInsModelId + "");
			reqParaMap.put("id", instruction.getId() + "");
			reqParaMap.put("switch_", power + "");
			reqParaMap.put("runMode", modelLevel + "");
			reqParaMap.put("setpoint", indoor + "");
			reqParaMap.put("windLevel", windLevel + "");
			// action is sent plus one, so a new instruction sends 1 and an edit sends 2.
			reqParaMap.put("action", action + 1 + "");
			GlobalModels.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources()
									.getString(R.string.URL_AC_INS_ADD),
							myHandler, 22);
		} else if (type == 3) {// 删除指令
			// Delete identifies the instruction only by its id and replies with code 32.
			reqParaMap.put("id", instruction.getId() + "");
			GlobalModels.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources()
									.getString(R.string.URL_AC_INS_DEL),
							myHandler, 32);
		} else if (type == 1) {
			reqParaMap.put("moduleId", currInsModelId + "");
			reqParaMap.put("id", instruction.getId() + "");
			reqParaMap.put("switch_", power + "");
			reqParaMap.put("runMode", modelLevel + "");
			reqParaMap.put("setpoint", indoor + "");
			reqParaMap.put("windLevel", windLevel + "");
			GlobalModels.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources().getString(
									R.string.URL_AC_INS_STUDY_SAVE),
							myHandler, 23);
		} else if (type == 2) {
			// Validation identifies the instruction only by studyId.
			reqParaMap.put("studyId", instruction.getId() + "");
			GlobalModels.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources().getString(
									R.string.URL_AC_INS_STUDY_VALIDATE),
							myHandler, 25);
		}
	}

	/**
	 * The timer is set for 24000 ms with 1000 ms ticks. onTick cancels it once currentTimeCount
	 * reaches 0, so the study window lasts 17 ticks and onFinish is never the end point.
	 */
	final int STUDY_SUM_TIEM = 1000 * 24;
	private TextView mToTimeTxt;
	/**
	 * Seconds left, shown in the dialog. 17 is the start value, restored by clearCount and by the
	 * last tick.
	 */
	int currentTimeCount = 17;
	/**
	 * True while a countdown is running. mytickRunnable starts a new timer when this is false and
	 * polls when it is true.
	 */
	boolean isbeging = false;

	// 给RadioGroup定义事件监听器
	RadioGroup.OnCheckedChangeListener radioGroup_OnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		// 当选择其中一个RadioButton时，被选中的RadioButton就会被触发。
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// 通过RadioGroup.getCheckedRadioButtonId()可以获得当前选中的RadioButton的ID。
			int radioButtonId = group.getCheckedRadioButtonId();
			// A cleared group or an unknown id sets windLevel to 0.
			switch (radioButtonId) {
			case R.id.radioBtn_wind0:
				windLevel = 0;
				break;
			case R.id.radioBtn_wind1:
				windLevel = 1;
				break;
			case R.id.radioBtn_wind2:
				windLevel = 2;
				break;
			case R.id.radioBtn_wind3:
				windLevel = 3;
				break;
			default:
				windLevel = 0;
				break;
			}
		}
	};

	// 监听对象
	View.OnClickListener _ManualOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Sets modelLevel and its highlight together. The tiles are disabled for positions
			// below 2, so those clicks never arrive and the loaded mode stays.
			switch (v.getId()) {
			case R.id.l_run1:
				modelLevel = 1;
				refreshRunImage(1);
				break;
			case R.id.l_run2:
				modelLevel = 2;
				refreshRunImage(2);
				break;
			case R.id.l_run3:
				modelLevel = 3;
				refreshRunImage(3);
				break;
			case R.id.l_run4:
				modelLevel = 4;
				refreshRunImage(4);
				break;
			case R.id.l_run5:
				modelLevel = 5;
				refreshRunImage(5);
				break;
			}
		}
	};

	class SeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			seekBar.setProgress(progress);
			// Example: progress 5 gives minTemperature + 5, the same as the field's starting
			// value.
			indoor = GlobalModels.minTemperature + progress;// 当前温度值
			mindoorFirstTempTxt.setText(indoor + "");

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

	}

	/**
	 * Label shown on page 2 for the mode code. Codes outside 1 to 5 get the label used for 1.
	 */
	private String getModelTxt() {
		String reString = "";
		switch (modelLevel) {
		case 1:
			reString = "自动";
			break;
		case 2:
			reString = "制热";
			break;
		case 3:
			reString = "制冷";
			break;
		case 4:
			reString = "除湿";
			break;
		case 5:
			reString = "通风";
			break;
		default:
			reString = "自动";
			break;
		}

		return reString;
	}

	/**
	 * Wind codes 1 to 3 get their own labels; 0 and every other value share one label.
	 */
	private String getWindTxt() {
		String reString = "";
		switch (windLevel) {
		case 1:
			reString = "一级";
			break;
		case 2:
			reString = "二级";
			break;
		case 3:
			reString = "三级";
			break;
		case 0:
			reString = "自动";
			break;
		default:
			reString = "自动";
			break;
		}
		return reString;
	}

	/**
	 * Timer of the current study attempt, or null when none runs. Success, failure and clearCount
	 * cancel it and set it back to null.
	 */
	private MyCountDownRecord mycountDownRecord = null;
	/**
	 * Shared Volley queue used only for status polls. It is created by the first poll and stopped
	 * in onDestroy; the other Volley calls build a queue per call.
	 */
	private RequestQueue mRecordQueue = null;
	/**
	 * One step of the study loop, posted on myHandler. With no countdown running, it resets and
	 * starts a fresh MyCountDownRecord, whose tick at count 17 sends the first poll. With a
	 * countdown running, it sends another poll, and a not-yet reply reposts this runnable one
	 * second later. Trace: study save succeeds, the runnable starts the timer, the tick at 17
	 * polls, the reply reposts, the next run polls, and so on until success or count 0.
	 */
	private Runnable mytickRunnable = new Runnable() {
		public void run() {
			// The count is already used up, so only the state is reset.
			if (currentTimeCount <= 0) {
				
				clearCount();

			} else {
				if (!isbeging) {
					clearCount();
					isbeging = true;
					mycountDownRecord = new MyCountDownRecord(STUDY_SUM_TIEM,
							1000);
					mycountDownRecord.start();
				} else {
					if (currentTimeCount <= 0) {
						clearCount();
					} else {
						myVolleySendHttpRequestRecord();
					}
				}
			}
		}
	};

	// 关闭退出键
	@Override
	public void onBackPressed() {
		// Unlike backClick, the system back key always closes the screen, whatever page is
		// showing.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the dispatch threads of the shared poll queue and drops the reference.
		if (mRecordQueue != null) {
			mRecordQueue.stop();
			mRecordQueue = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/* 显示学习进度的大窗口 */
	protected void showStudyDialog() {
		// 设置动画
		Animation mCircleAnim = AnimationUtils.loadAnimation(this,
				R.anim.ac_guide_study_anim);
		mCircleAnim.setDuration(1000);
		mCircleAnim.setRepeatCount(6);// 次数
		mCircleAnim.setRepeatMode(Animation.RESTART);
		mCircleAnim.setStartOffset(400);// 开始时刻
		dialog = new Dialog(this);
		// 无标题，无边框
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ac_study_dialog);
		// 设置对话框不可取消
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 屏蔽返回键
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					return true;
				}
				return false; // 默认返回 false
			}
		});
		mHandsYaokongImg = (ImageView) dialog.findViewById(R.id.hands_yaokong_img);
		mHandsYaokongImg.startAnimation(mCircleAnim);
		mToTimeTxt = (TextView) dialog.findViewById(R.id.seconds_txt);
		dialog.show();
	}

	/*
	 * 左右滑动动画设置向左滑动
	 */
	private void moveToNext() {
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out_scale));
		// The animations must be set before showNext for the flip to use them.
		flipper.showNext();
	}

	/*
	 * 左右滑动动画设置向右滑动
	 */
	private void moveToPrevious() {
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_in_scale));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_out));
		flipper.showPrevious();
	}

	/**
	 * Counts down in steps that drive the dialog text and end the study window. onFinish stays
	 * empty because onTick cancels the timer itself at count 0 and does the timeout work there.
	 */
	class MyCountDownRecord extends CountDownTimer {
		public MyCountDownRecord(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval); // 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// The first poll goes out on the tick that sees the start value 17. Later polls come
			// from the reply chain through mytickRunnable, not from ticks.
			if (currentTimeCount == 17) {
				myVolleySendHttpRequestRecord();
			}
			currentTimeCount--;
			// The text update is posted through myHandler rather than set directly in the tick.
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					mToTimeTxt.setText(currentTimeCount + "");
				}
			});
			// Reset the counter to 17 and clear isbeging here, so the next "start study" tap
			// starts a fresh countdown. The pending poll is dropped and the server told of the
			// timeout.
			if (currentTimeCount <= 0) {
				cancel();
				isbeging = false;
				currentTimeCount = 17;
				dialog.dismiss();
				myHandler.removeCallbacks(mytickRunnable);
				SendHttpRequestRecordTimeout();
			}
		}
	}

	/* 请求学习状态数据 */
	public void SendHttpRequestRecord() {
		ReqParamMap reqParaMap = new ReqParamMap();
		String tid = _device.gettId();
		reqParaMap.put("tId", tid + "");
		reqParaMap.put("studyId", instruction.getId() + "");
		reqParaMap.put("moduleId", currInsModelId + "");
		GlobalModels.getHandler(_context)
				.sendAndReceiveMessageAsynchronous(
						reqParaMap,
						getResources().getString(
								R.string.URL_AC_INS_STUDY_STATUS_VIEW),
						myHandler, 24);
	}

	/* volley请求获取指令 */
	public void myVolleyToStudy() {
		// Sends the current selections to the study-save URL: the parameters are built into the
		// URL and then POSTed with Volley on a new queue.
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("deviceId", _device.getId() + "");
		String tid = _device.gettId();
		reqParaMap.put("tId", tid + "");
		reqParaMap.put("moduleId", currInsModelId + "");
		reqParaMap.put("id", instruction.getId() + "");
		reqParaMap.put("switch_", power + "");
		reqParaMap.put("runMode", modelLevel + "");
		reqParaMap.put("setpoint", indoor + "");
		reqParaMap.put("windLevel", windLevel + "");
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,
				getResources().getString(R.string.URL_AC_INS_STUDY_SAVE));
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringCookieRequest sRequest = new StringCookieRequest(
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String receiveMessage = TransferFormJsonUtil
								.FilterString(response);
						int result = -1;
						try {
							result = GlobalModels.getFromJsonInt(
									new JSONObject(receiveMessage), "result");
						} catch (Exception e) {
							Log.i("ACInsStudyDialog", "transferFormJson() error",
									e);
						}
						if (result == 1) {
							// 更新指令学习成功
							instruction.setStatus(1);
							// clearCount resets isbeging, so the posted runnable starts a fresh
							// countdown instead of polling.
							clearCount();
							myHandler.post(mytickRunnable);
						} else {
							// A rejected save stops any countdown and closes the dialog. Clearing
							// isbeging lets the next attempt start a fresh timer.
							showToast("学习失败,获指令有重复.");
							if (mycountDownRecord != null) {
								mycountDownRecord.cancel();
								mycountDownRecord = null;
							}
							dialog.dismiss();
							isbeging = false;
							
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("sorry,Error");
						VolleyErrerUtil.decoceVolleyError(
								InsStudyDialogActivity.this, error);
						// After a network error the runnable still runs one second later. With no
						// countdown running, that run starts one, and polling follows from its
						// first tick.
						myHandler.postDelayed(mytickRunnable, 1000);
					}
				});
		sRequest.setShouldCache(true);
		requestQueue.add(sRequest);

	}

	/* volley请求状态数据 */
	public void myVolleySendHttpRequestRecord() {
		// Polls learning status with tId, studyId and moduleId on the lazily created shared queue.
		ReqParamMap reqParaMap = new ReqParamMap();
		String tid = _device.gettId();
		reqParaMap.put("tId", tid + "");
		reqParaMap.put("studyId", instruction.getId() + "");
		reqParaMap.put("moduleId", currInsModelId + "");
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,
				getResources().getString(R.string.URL_AC_INS_STUDY_STATUS_VIEW));
		if (mRecordQueue == null) {
			mRecordQueue = Volley.newRequestQueue(this);
		}
		StringCookieRequest sRequest = new StringCookieRequest(
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String receiveMessage = TransferFormJsonUtil
								.FilterString(response);
						int result = -1;
						try {
							result = GlobalModels.getFromJsonInt(
									new JSONObject(receiveMessage), "result");
						} catch (Exception e) {
							Log.i("ACInsStudyDialog", "transferFormJson() error",
									e);
						}
						// Learned: the same updates as reply 24. clearCount then stops the timer
						// so that no timeout is sent for this attempt.
						if (result == 1) {
							ACModule acm = GlobalModels.userModuleList
									.getMapModuleList().get(currInsModelId);

							// 更新学习数量
							acm.setTotalInstruct(acm.getTotalInstruct() + 1);

							instruction.setSwitch_(power);
							instruction.setModel(modelLevel);
							instruction.setTemperature(indoor);
							instruction.setPower(windLevel);
							showToast("指令学习成功!");
							currentPage = 4;
							moveToNext();
							dialog.dismiss();
							clearCount();
						} else {
							// Not learned yet: while the window is open, poll again one second
							// later. Once the count is used up or no countdown is running, the
							// server is told of the timeout (reply 53).
							if (currentTimeCount > 0 && isbeging) {
								myHandler.postDelayed(mytickRunnable, 1000);
							}else {
								 
								SendHttpRequestRecordTimeout();
							}
							
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("sorry,Error");
						VolleyErrerUtil.decoceVolleyError(
								InsStudyDialogActivity.this, error);
						// A network error retries after one second. If the countdown was cleared
						// meanwhile, that run starts a new one.
						myHandler.postDelayed(mytickRunnable, 1000);
					}
				});
		sRequest.setShouldCache(true);
		mRecordQueue.add(sRequest);

	}

	/**
	 * Returns the loop to idle: timer cancelled, not running, count back to 17. It is called
	 * before a fresh countdown starts and after a successful learn.
	 */
	private void clearCount() {
		if (mycountDownRecord != null) {
			mycountDownRecord.cancel();
			mycountDownRecord = null;
		}
		isbeging = false;
		currentTimeCount = 17;
	}

	/* 请求学习超时 */
	public void SendHttpRequestRecordTimeout() {
		// Reports the timed-out attempt by studyId. Reply 53 then sets the status back to 0.
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("tId", _device.gettId());
		reqParaMap.put("studyId", instruction.getId() + "");
		GlobalModels.getHandler(_context)
				.sendAndReceiveMessageAsynchronous(
						reqParaMap,
						getResources().getString(
								R.string.URL_INS_RECORD_TIMEOUT), myHandler,
						53);
	}
	/*volley请求超时*/
	public void myVolleySendHttpRequestRecordTimeout() {
		// Volley form of the timeout report. On result 1 it resets the status and shows a toast;
		// either way it closes both dialogs.
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("tId", _device.gettId());
		reqParaMap.put("studyId", instruction.getId() + "");
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,
				getResources().getString(R.string.URL_INS_RECORD_TIMEOUT));
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringCookieRequest sRequest = new StringCookieRequest(
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String receiveMessage = TransferFormJsonUtil
								.FilterString(response);
						int result = -1;
						try {
							result = GlobalModels.getFromJsonInt(
									new JSONObject(receiveMessage), "result");
						} catch (Exception e) {
							Log.i("ACInsStudyDialog", "transferFormJson() error",
									e);
						}
						if (result == 1) {
							// 标记指令学习超时
							instruction.setStatus(0);
							showToast("学习超时");
						}
						dialog.dismiss();
						stopProgressDialog();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("sorry,Error");
						// A network error is treated locally like a confirmed timeout, and the
						// count is reset as well.
						instruction.setStatus(0);
						showToast("学习超时");
						clearCount();
						dialog.dismiss();
						stopProgressDialog();
					}
				});
		sRequest.setShouldCache(true);
		requestQueue.add(sRequest);		
	}
}
