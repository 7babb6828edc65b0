/*
 * Shows and controls one air conditioner across four swipeable pages: manual control, timer
 * schedules, energy saving and temperature monitoring. Each page's data is fetched by
 * SendHttpRequest. Replies come back on myHandler under a message code, are parsed from JSON, and
 * are written into fields or into the shared GlobalModels lists before the matching refresh...View
 * method draws them. Template-mode changes to mode, wind and temperature are written into the
 * ACDevices object from the launch intent and sent after a 1.5 s debounce, while the settings
 * pages are only sent when Save is pressed. Pages after the first load their data the first time
 * they are selected and redraw from stored fields on later visits. Schedules are added and edited
 * in ACAutoSchEditActivity, and the list is reloaded when it returns a result.
 */
package com.cymevel.gmobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cymevel.gmobile.model.ACDevices;
import com.cymevel.gmobile.model.ACInstruction;
import com.cymevel.gmobile.model.DeviceInfo;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.util.HttpURLTools;
import com.cymevel.gmobile.util.StringCookieRequest;
import com.cymevel.gmobile.util.TransferFormJsonUtil;
import com.cymevel.gmobile.view.MyCustomDialog;
import com.cymevel.gmobile.view.UISwitchButton;
import com.cymevel.gmobile.view.adapter.ACManualCustomListAdapter;
import com.cymevel.gmobile.view.adapter.ACTimerScheduleListAdapter;
import com.cymevel.gmobile.view.dialog.PickerDialog;
import com.cymevel.gmobile.view.dialog.TimeDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.timepicker.TimePicker30;
import net.simonvt.timepicker.TimePickerDialog30;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all page state in fields. The pages are inflated once in InitViewPager, and each
 * refresh...View method looks its widgets up again inside the stored page views, so a redraw can
 * be repeated at any time.
 */
public class ACActivity extends BaseActivity {

	/**
	 * Action bar buttons are built once in initActionBarItem and attached per page by
	 * changeActionBar: add on the timer page, save on the energy-saving and monitor pages.
	 */
	private ActionBar actionBar;
	private ActionBarItem addTimeAbItem;
	private ActionBarItem saveAbItem;
	
	// page
	private ViewPager viewPager; // 页卡内容
	private ImageView imageView;// 动画图片

	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;

	private List<View> views;// Tab页面列表
	private View view1, view2, view3, view4;// 各个页面
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	
	private MyViewPagerAdapter myViewPagerAdapter; 
	
	/**
	 * Each flag is set on the first selection of its page. That first selection sends the page's
	 * load request; later selections only redraw from the stored fields.
	 */
	private boolean bView1InitFlag = false;
	private boolean bView2InitFlag = false;
	private boolean bView3InitFlag = false;
	private boolean bView4InitFlag = false;
	
	
	/**
	 * Device id from the launch intent, -1 when absent. Requests 9 and 10 send it as deviceId, and
	 * it is handed to the schedule editor.
	 */
	private int currSelDeviceID=-1;
	/**
	 * Id of the schedule row last clicked or long-pressed, read from the row's tag. Request 10
	 * deletes it on the server and reply 18 removes it from GlobalModels.acScheduleList.
	 */
	private int currSelSchID=-1;
	/**
	 * Last request type given to SendHttpRequest; every call overwrites it.
	 */
	private int type = 0;
	long _millisInFuture = DateUtils.HOUR_IN_MILLIS * 4;
	long _countDownInterval = DateUtils.SECOND_IN_MILLIS * 5;
	
	/**
	 * Indoor readings copied from the status reply (message 3).
	 */
	int indoor_humidity = 0;
	int indoor_temp = 0;
	
	/**
	 * Device parcelled in the launch intent. Manual controls edit its mode, setpoint, wind level
	 * and switch in place, and request 2 sends those four values.
	 */
	ACDevices _device = null;
	boolean online = false;
	/**
	 * Receives every reply started by SendHttpRequest on the main thread. msg.what is the code
	 * chosen there; for example request 2 replies as 5 and request 8 as 17.
	 */
	public Handler myHandler = new Handler() {
		// 主类接收到消息后进行用户界面更新。
		public void handleMessage(Message msg) {
			// When GlobalModels.ResultCheck rejects the message, only the progress dialog is
			// closed and no field changes.
			if(!GlobalModels.ResultCheck(_context, msg))
			{
				stopProgressDialog();
				return;
			}
					

			String data = msg.getData().getString("ReceiveMessage");

			// If the payload does not parse, jsonObject stays null and result stays -1, so every
			// branch guarded by result 1 or 2 is skipped.
			JSONObject jsonObject = null;
			int result = -1;
			try {
				jsonObject = new JSONObject(data);
				result = GlobalModels.getFromJsonInt(jsonObject,"result");
			} catch (Exception e) {
				Log.i("IR_INS_SAVE", "transferFormJson() error", e);
			}
			switch (msg.what) {

			
				// Status reply to request 0. The six values are stored in _device so that later
				// manual commands start from the unit's reported state.
				case 3://空调基本信息
				{
					if (result == 1) {
						
						indoor_temp = GlobalModels.getFromJsonInt(jsonObject,"temperature");
						indoor_humidity = GlobalModels.getFromJsonInt(jsonObject,"humidity");
						int _temperatureSet = GlobalModels.getFromJsonInt(jsonObject,"temperatureSet");
						int _winLevel = GlobalModels.getFromJsonInt(jsonObject,"winLevel");
						int _switchStatus = GlobalModels.getFromJsonInt(jsonObject,"switchStatus");
						int _model = GlobalModels.getFromJsonInt(jsonObject,"model");
						
                        _device.setTemperature(indoor_temp);   
                        _device.setHumidity(indoor_humidity);
                        _device.setTemperatureSet(_temperatureSet); 
                        _device.setWinLevel(_winLevel); 
                        _device.setSwitchStatus(_switchStatus); 
                        _device.setModel(_model); 
                        
						refreshManualView();										
						
					}
					break;
				}
				// Reply to request 1; it changes nothing, and only the progress dialog is closed
				// below.
				case 4://获得空调模式列表，即涉及空调的几个主要参数的获取(模板)
				{
					
					break;
				}
				case 5://发送空调命令
				{
			
					// Reply to request 2. On result 1 the instruction at customPosition is flagged
					// current and all others are cleared. It is also stored as the list's current
					// instruction before the list redraws.
					if (result == 1) {
					
						for(int i=0;i<GlobalModels.acInstructionList.getAcInstructionList().size();i++)
						{
							if(i==customPosition)
							{
								GlobalModels.acInstructionList.getAcInstructionList().get(i).setIscurrent(true);
								GlobalModels.acInstructionList.setAcinstruction(GlobalModels.acInstructionList.getAcInstructionList().get(i));
							}
							else
							{
								GlobalModels.acInstructionList.getAcInstructionList().get(i).setIscurrent(false);
							}
							
						}
						if(adapter!=null)
							adapter.notifyDataSetChanged();
						showToast("发送成功");
					}
					else if(result == 2)
					{
						// Result 2 carries the completed command: its runMode, setpoint and
						// windLevel overwrite the values in _device.
						_device.setModel(GlobalModels.getFromJsonInt(jsonObject, "runMode"));
						_device.setTemperatureSet(GlobalModels.getFromJsonInt(jsonObject, "setpoint"));
						_device.setWinLevel(GlobalModels.getFromJsonInt(jsonObject, "windLevel"));
						showToast("指令补全");
					}
					break;

				}
				case 6://获得空调指令列表(自定义)
				{
			
					if (result == 1) {
						// Instruction list reply to request 3, parsed into the shared
						// GlobalModels.acInstructionList.
						GlobalModels.acInstructionList.transferFormJson(data);
					}
					// Runs even when result is not 1, so page 0 is redrawn from whatever list is
					// already stored.
					refreshManualView();	
					break;
				}
				case 7://获得空调温度监控指令
				{
			
					if (result == 1) {
						// Monitor settings reply to request 4.
						temperatureRangeFlag = GlobalModels.getFromJsonInt(jsonObject,"temperatureRangeFlag");
						autoRunAcFlag = GlobalModels.getFromJsonInt(jsonObject,"autoRunAcFlag");
						tmin = GlobalModels.getFromJsonInt(jsonObject,"tmin");
						tmax = GlobalModels.getFromJsonInt(jsonObject,"tmax");
						// A stored maximum below 18 becomes 22, the lowest value the maximum
						// picker offers; a reply of 0, for example, shows as 22.
						if(tmax<18)
							tmax=22;
						refreshMonitorView();
					}
					break;
					
				}
				case 8://保存空调温度监控指令
				{
			
					if (result == 1) {
						showToast("保存成功");
						// Save reply to request 5. The toggle state has now been accepted by the
						// server, so it becomes the stored flag and the page is redrawn.
						autoRunAcFlag = toggle_autoRunAcFlag.isChecked() ? 1 : 0;
						refreshMonitorView();
					}
					break;
					
				}
				case 9://显示节能控制（智能省电）
				{
					if (result == 1) {
						// Comfort reply to request 6. The times arrive as strings;
						// refreshEnergySavingView substitutes defaults for empty or "0" values.
						comfortFlag = GlobalModels.getFromJsonInt(jsonObject, "comfortFlag");
						comfortRiseTime = GlobalModels.getFromJsonString(jsonObject,"comfortRiseTime");
						comfortSleepTime = GlobalModels.getFromJsonString(jsonObject,"comfortSleepTime");
						refreshEnergySavingView();

					}
					break;
				}
				case 16://保存节能控制（智能省电）
				{
					if (result == 1) {
						
						// toggle_autoRunAcFlag exists only after the monitor page has been drawn,
						// hence the null check.
						if(toggle_autoRunAcFlag!=null)
							autoRunAcFlag = toggle_autoRunAcFlag.isChecked() ? 1 : 0;
						showToast("保存成功");
						refreshEnergySavingView();
						

					}
					break;
				}
				case 17://显示定时控制
				{
					if (result == 1) {
			
						// Schedule list reply to request 8. It replaces the contents of
						// GlobalModels.acScheduleList and rebuilds the timer page, including a new
						// adapter.
						GlobalModels.acScheduleList.transferFormJson(data);
						refreshTimerView();

					}
					break;
				}
				case 18://删除定时控制
				{
					if (result == 1) {
						
						// Delete reply to request 10. The local copy drops the same schedule id
						// that was sent, then RefreshView(1) redraws the timer page and the action
						// bar.
						GlobalModels.acScheduleList.remove(currSelSchID);
						RefreshView(1);

					}
					break;
				}
				default:
			}
			// 后台耗时的程序结束
			stopProgressDialog();
			super.handleMessage(msg);
		}
	};

	//custom
	private ACManualCustomListAdapter adapter;
	private ListView mylist;
	PullToRefreshScrollView pull_refresh_scrollview;
	/**
	 * Index of the instruction last tapped on the custom list; reply 5 uses it to mark which
	 * instruction is current.
	 */
	private int customPosition=0;
	/**
	 * Tapping a learned instruction sends it at once with request 2, not through the DelayedSend
	 * debounce.
	 */
	AdapterView.OnItemClickListener item_ClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> v, final View arg1,
				final int position, long arg3) {
			
			customPosition = position;
			// position indexes getAcInstructionListStudy, the list the custom adapter is given in
			// refreshManualCustomView.
			ACInstruction _ins = GlobalModels.acInstructionList.getAcInstructionListStudy().get(position);
			_device.setModel(_ins.getModel());
			_device.setTemperatureSet(_ins.getTemperature());
			_device.setWinLevel(_ins.getPower());
			_device.setSwitchStatus(_ins.getSwitch_());
			
			// The chosen instruction's mode, setpoint, wind level and switch are written into the
			// device, which request 2 reads.
			SendHttpRequest(2);
		}
	};
	
	//模板信息
	PullToRefreshScrollView pull_refresh_scrollview2;
	TextView txt_temp;
	TextView txt_indoor_temp;
	TextView txt_indoor_humidity;
	private TextView current_power_value_txt;
	private LinearLayout current_power_value_ll;
	/**
	 * Last value read by volleyGetCurrentPower; set to 0 after a non-1 result or a JSON error.
	 */
	private int currentPower = 0;
	/**
	 * Volley queue, created on the first power request and stopped in onDestroy.
	 */
	private RequestQueue requestQueue;
	SeekBar seekBar_temp;
	RadioGroup radioGroup;
	/**
	 * Maps the checked wind button to level 0-3; any other id counts as 0.
	 */
	RadioGroup.OnCheckedChangeListener radioGroup_OnCheckedChangeListener=new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int windLevel =0;

			switch (group.getCheckedRadioButtonId()) {
				case R.id.radioBtn_wind0:
				{
					windLevel =0;

					break;
				}
				case R.id.radioBtn_wind1:
				{
					windLevel = 1;
					break;
				}
				case R.id.radioBtn_wind2:
				{
					windLevel = 2;
					break;
				}
				case R.id.radioBtn_wind3:
				{
					windLevel =3;
					break;
				}
				default:
					windLevel =0;
			}
			
			// refreshWindLevel checks a button programmatically on every redraw, which fires this
			// listener again. The comparison keeps those redraws from queuing a command, so only a
			// real change goes through SendACIns.
			if(_device.getWinLevel()!=windLevel)
			{
				_device.setWinLevel(windLevel);
				SendACIns();
				
			}
		}
	};
	RadioButton radioBtn_wind0;
	RadioButton radioBtn_wind1;
	RadioButton radioBtn_wind2;
	RadioButton radioBtn_wind3;
	LinearLayout l_run1;
	LinearLayout l_run2;
	LinearLayout l_run3;
	LinearLayout l_run4;
	LinearLayout l_run5;
	LinearLayout l_power;
	ImageView img_power;
	ImageView img_run1;
	ImageView img_run2;
	ImageView img_run3;
	ImageView img_run4;
	ImageView img_run5;
	
	/**
	 * Handles the five mode rows and the power row of the template page. A mode tap highlights its
	 * row at once and leaves sending to the SendACIns debounce.
	 */
	View.OnClickListener _ManualOnClickListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId())
				{
				case R.id.l_run1:
				{
					_device.setModel(1);
					refreshRunImage(1);
					SendACIns();
					break;
				}
					
				case R.id.l_run2:
				{
					_device.setModel(2);
					refreshRunImage(2);
					SendACIns();
					break;
				}
				case R.id.l_run3:
				{
					_device.setModel(3);
					refreshRunImage(3);
					SendACIns();
					break;
				}
				case R.id.l_run4:
				{
					_device.setModel(4);
					refreshRunImage(4);
					SendACIns();
					break;
				}
				case R.id.l_run5:
				{
					_device.setModel(5);
					refreshRunImage(5);
					SendACIns();
					break;
				}
				// Power flips 0 to 1 and any other value to 0. It is sent immediately instead of
				// being debounced, and the page is then redrawn so the controls follow the new
				// switch state.
				case R.id.l_power:
				{
					//发送命令
					_device.setSwitchStatus(_device.getSwitchStatus()==0?1:0);
					img_power.setBackgroundResource(_device.getSwitchStatus()==1?R.drawable.poweron:R.drawable.poweroff);
					SendHttpRequest(2);
					refreshManualTemplateView();
					
					break;
				}
				}
		}
	};
	
	Runnable hideRunTxtRunnable=new Runnable() {
		
		@Override
		public void run() {
		}
	};
	
	//timer
	CompoundButton.OnCheckedChangeListener enabled_timer_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			// Stores the enable flag in the shared schedule list and saves it with request 9.
			GlobalModels.acScheduleList.setEnable(isChecked ? 1 : 0);
			SendHttpRequest(9);

		}
	};
	UISwitchButton toggle_enabled_timer;
	private ACTimerScheduleListAdapter adapter2;
	private ListView mylist2;

	/**
	 * Opens the schedule editor on the clicked row with action 1 and request code 3. The schedule
	 * id is the integer stored as the tag of the row's name text view.
	 */
	AdapterView.OnItemClickListener mylist2_OnItemClickListener=new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			 
			 Intent intent = new Intent();
			 Bundle bundle = new Bundle();
			 
			 TextView _txt_sch_name = (TextView) view.findViewById(R.id.txt_schedule_name);
			 currSelSchID = Integer.parseInt(_txt_sch_name.getTag().toString());
			if(_device.getInstructionType()==1)
			{
				
				bundle.putInt("currSelSchID", currSelSchID);
				bundle.putInt("currSelDeviceID", currSelDeviceID);
				bundle.putParcelable("device", _device);
				bundle.putInt("action", 1);
				intent.setClass(_context, ACAutoSchEditActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 3);

			}
			else 
			{
				
				bundle.putInt("currSelSchID", currSelSchID);
				bundle.putInt("currSelDeviceID", currSelDeviceID);
				bundle.putParcelable("device", _device);
				bundle.putInt("action", 1);
				intent.setClass(_context, ACAutoSchEditActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 3);

			}
		}
	};

	
	/**
	 * A long press asks for confirmation before deleting the pressed schedule. Returning true
	 * consumes the press, so the click listener does not also open the editor.
	 */
	AdapterView.OnItemLongClickListener mylist2_OnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
				long id)  {
			 TextView _txt_sch_name = (TextView) v.findViewById(R.id.txt_schedule_name);
			 currSelSchID = Integer.parseInt(_txt_sch_name.getTag().toString());
			 
			 AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			 
		     builder.setTitle(getResources().getString(R.string.app_name));
		     builder.setMessage(getResources().getString(R.string.toast_global_delete_msg));
		     builder.setPositiveButton(getResources().getString(R.string.g_yes), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// 删除最后一条定时方案时关闭定时控制
					if(GlobalModels.acScheduleList.getScheduleList()==null || GlobalModels.acScheduleList.getScheduleList().size()<=1)
					{
						// With one schedule or none left, the timer is switched off and request 9
						// saves that before request 10 deletes the schedule.
						toggle_enabled_timer.setChecked(false);
						GlobalModels.acScheduleList.setEnable(0);
						SendHttpRequest(9);
					}
					SendHttpRequest(10);
				}
			});
		     builder.setNegativeButton(getResources().getString(R.string.g_cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
		     builder.create().show();
		    
			
			return true;
		}
	};

	//energy saving
	int comfortFlag = 0;
	String comfortRiseTime = "7:00";
	String comfortSleepTime = "00:00";
	
	UISwitchButton toggle_auto_energy_saving;
	
	CompoundButton.OnCheckedChangeListener energy_saving_OnCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Only changes the local flag and shows or hides the time rows; nothing is sent until
			// Save issues request 7.
			comfortFlag = isChecked?1:0;
			refreshEnergySavingView();
		}
	};
	TextView txt_starttime,txt_endtime;
	LinearLayout l_start,l_end,l_settime;
	/**
	 * type1 stays 0 in this class and is passed through to TimeDialog.
	 */
	int type1=0;
	View.OnClickListener start_time_ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The stored time is split at ':' to preset the dialog; for example "7:00" gives hour
			// "7" and minute "00".
			String[] _times = comfortRiseTime.split(":");
			TimeDialog item_dialog_time = new TimeDialog(_context, _startTimeListener);
			item_dialog_time.showDailog(type1, _times[0], _times[1],3);
		}
	};
	View.OnClickListener end_time_ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String[] _times = comfortSleepTime.split(":");
			TimeDialog item_dialog_time = new TimeDialog(_context, _endTimeListener);
			item_dialog_time.showDailog(type1, _times[0], _times[1],3);
		}
	};
	DialogListener _startTimeListener=new DialogListener() {
		
		@Override
		public void refreshUI() {
	
		}
		
		@Override
		public void refreshUI(Bundle bundle) {
			String hour = bundle.getString("hour");
			String minute = bundle.getString("min");
			
			// The picked hour and minute pass through GlobalModels.formatTimeTo48 and timeFormat.
			// That result is what is shown, stored and later sent by request 7.
			int _startTime = GlobalModels.formatTimeTo48(hour, minute);
			
			String starttime =GlobalModels.timeFormat(_startTime);
			comfortRiseTime = starttime;
			txt_starttime.setText(starttime);
		}
	};
	private TimePickerDialog30.OnTimeSetListener start_mTimeSetListener = new TimePickerDialog30.OnTimeSetListener() {
		public void onTimeSet(TimePicker30 view, int hourOfDay, int minute) {
			String _startTime = hourOfDay + ":";
			if (minute != 0)
				_startTime += "30";
			else
				_startTime += "00";

			comfortRiseTime = _startTime;
			txt_starttime.setText(comfortRiseTime);

		}
	};
	
	DialogListener _endTimeListener=new DialogListener() {
		
		@Override
		public void refreshUI() {
	
		}
		
		@Override
		public void refreshUI(Bundle bundle) {
			String hour = bundle.getString("hour");
			String minute = bundle.getString("min");
			
			int _endTime = GlobalModels.formatTimeTo48(hour, minute);
			
			String endtime =GlobalModels.timeFormat(_endTime);
			comfortSleepTime = endtime;
			txt_endtime.setText(endtime);
		}

	};
	private TimePickerDialog30.OnTimeSetListener end_mTimeSetListener = new TimePickerDialog30.OnTimeSetListener() {
		public void onTimeSet(TimePicker30 view, int hourOfDay, int minute) {
			String _endTime = hourOfDay + ":";
			if (minute != 0)
				_endTime += "30";
			else
				_endTime += "00";

			comfortSleepTime = _endTime;
			txt_endtime.setText(comfortSleepTime);
		}
	};
	//monitor
	int temperatureRangeFlag = 0;
	int autoRunAcFlag = 0;
	int tmin = 18;
	int tmax = 35;
	TextView txt_temperature_min;
	TextView txt_temperature_max;
	UISwitchButton toggle_temperatureRangeFlag;
	UISwitchButton toggle_autoRunAcFlag;
	LinearLayout l_temp_monitor_info,l_temp_monitor_info2;
	LinearLayout l_temperature_min, l_temperature_max;

	/**
	 * Opens a value picker for the monitor minimum or maximum. The picker works in indices, so
	 * each row has its own index-to-degrees mapping.
	 */
	View.OnClickListener row_ClickListener = new View.OnClickListener() {
		int count = 0;
		String[] displayValues;

		@Override
		public void onClick(View v) {
			
			count = GlobalModels.maxTemperature - GlobalModels.minTemperature + 1;
			displayValues = new String[count];
			// 为部分数组元素赋值
			for (int i = 0; i < count; i++) {
				displayValues[i] = (GlobalModels.minTemperature + i) + " °C";
			}
			// tmax falls back to GlobalModels.maxTemperature when it lies outside the global
			// min-max range.
			tmax = (tmax<=GlobalModels.maxTemperature&&tmax>=GlobalModels.minTemperature)?tmax: GlobalModels.maxTemperature;
			switch (v.getId()) {
			case R.id.l_temperature_min:	//最低温度
			{
				// Minimum choices are 0 to 18 °C, so the index equals the temperature and tmin is
				// passed straight in as the starting index.
				displayValues = new String[19];
				// 为部分数组元素赋值
				for (int i = 0; i < 19; i++) {
					displayValues[i] = (i)+ " °C";
				}

				PickerDialog item_dialog = new PickerDialog(_context, dialogListener);
				item_dialog.showDailog(R.id.l_temperature_min,"最低温度",0,displayValues.length - 1,displayValues,tmin);

				break;
			
				
			}	
			case R.id.l_temperature_max:	//最高温度
			{
				// Maximum choices are 22 to 35 °C, with index = tmax - 22; tmax 30, for example,
				// preselects index 8.
				displayValues = new String[14];
				// 为部分数组元素赋值
				for (int i = 0; i < 14; i++) {
					displayValues[i] = (i + 22)+ " °C";
				}

				PickerDialog item_dialog = new PickerDialog(_context, dialogListener);
				item_dialog.showDailog(R.id.l_temperature_max,"最高温度",0,displayValues.length - 1,displayValues,tmax-22);
				break;
			}	
			
	       }
		}
	};
	
	/**
	 * Receives the picked index under the row id given to showDailog and converts it back. The
	 * minimum index is the temperature; the maximum index gets 22 added, so index 8 gives 30. The
	 * values stay local until Save sends request 5.
	 */
	DialogListener dialogListener=new DialogListener() {
		
		@Override
		public void refreshUI() {
			
		}
		
		@Override
		public void refreshUI(Bundle bundle) {
			
			int _dailogId = bundle.getInt("dailogId");
			int _val = bundle.getInt("value");
			switch (_dailogId) {

			
			case R.id.l_temperature_min:	//最低温度
			{
				tmin = _val;
				break;
			}	
			case R.id.l_temperature_max:	//最高温度
			{
				tmax = _val+22;
				break;
			}	
			
			}	
			refreshMonitorView();
		}
	};
	
	CompoundButton.OnCheckedChangeListener temperatureRangeFlag_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
			// Turning the range off also unchecks auto-run; initMonitorView then swaps which info
			// panel is visible.
			temperatureRangeFlag = isChecked ? 1 : 0;
			
			if(!isChecked)
				toggle_autoRunAcFlag.setChecked(false);
			
			initMonitorView();

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_context=this;
		setContentView(R.layout.activity_ac_control);
		// currSelDeviceID comes from its own intent extra, separate from the parcelled device.
		currSelDeviceID = getIntent().getIntExtra("currSelDeviceID", -1);
        Bundle bundle = getIntent().getExtras();
        _device = (ACDevices) bundle.getParcelable("device");
		
        if(_device!=null && _device.gettId()!=null && !_device.gettId().equals("") &&_device.getRfStatus()>0)
        	online = true;
        
        
		// The order matters. The cursor and tab labels must exist before the pager listener can
		// call draw_Point, and initView needs _device and builds the action bar items that
		// changeActionBar attaches later.
		InitImageView();
		InitTextView();
		InitViewPager();
		initView();
		
		// Template devices draw page 0 straight from the parcelled values. Other devices first
		// fetch their instruction list (request 3, reply 6), and that reply draws the page.
		if(_device.getInstructionType()==1)
		{
			refreshManualTemplateView();
		}
		else
		{
			SendHttpRequest(3);
		}
	}
	/**
	 * The items are created but not attached; changeActionBar adds them per page.
	 */
	private void initActionBarItem() {
		
		// add
		addTimeAbItem = actionBar
				.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_new).setContentDescription("add");
		
		saveAbItem = actionBar
				.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_save).setContentDescription("save");


	}

	private void initView()
	{
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		
		//actionBar 相关按钮
		initActionBarItem();

		actionBar.setTitle("空调:"+_device.getName());
		actionBar.setOnActionBarListener(onActionBarLis);

	}
	
	/**
	 * Rebuilds the action bar for the current page: save on pages 2 and 3, add on page 1, nothing
	 * on page 0.
	 */
	private void changeActionBar() {
		actionBar.clearItem();
			
		if(viewPager.getCurrentItem()==2 || viewPager.getCurrentItem()==3)
			actionBar.addItem(saveAbItem, R.id.action_bar_save);

		if(viewPager.getCurrentItem()==1)
			actionBar.addItem(addTimeAbItem, R.id.action_bar_add);
	
	}


	private MyCustomDialog mConfirmCloseMutualDemolitionDialog;

	/**
	 * Asks before saving monitor settings that have both the range and auto-run on. Cancel
	 * unchecks auto-run without saving; confirm copies the toggle into autoRunAcFlag and saves
	 * with request 5.
	 */
	public void showComfireMutualDemolitionCloseDialog() {
		MyCustomDialog.Builder mDialogBuilder = new MyCustomDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.custom_text_dialog, null);
		TextView textView = ((TextView) view.findViewById(R.id.context_txt));
		textView.setText("'启用自动控制'会强制关闭'定时控制'和'节能控制'.您确定要保存吗?");

		mDialogBuilder
				.setTitle("提示")
				.setContentView(view)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mConfirmCloseMutualDemolitionDialog.dismiss();

						toggle_autoRunAcFlag.setChecked(false);
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				autoRunAcFlag = toggle_autoRunAcFlag.isChecked() ? 1 : 0;
				SendHttpRequest(5);

				mConfirmCloseMutualDemolitionDialog.dismiss();

			}
		});

		mConfirmCloseMutualDemolitionDialog = mDialogBuilder.create();
		mConfirmCloseMutualDemolitionDialog.show();
	}
	/**
	 * Inflates all four pages once. The views live for the whole activity, and the refresh methods
	 * look widgets up inside them.
	 */
	private void InitViewPager()
	{
		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		
		// Instruction type 1 gets the template layout on page 0; any other value gets the custom
		// list layout.
		if(_device.getInstructionType()==1)
			view1 = inflater.inflate(R.layout.activity_ac_manual_template_a, null);
		else
			view1 = inflater.inflate(R.layout.activity_ac_manual_custom, null);
		view2 = inflater.inflate(R.layout.activity_ac_timer_control, null);
		view3 = inflater.inflate(R.layout.activity_ac_energy_saving, null);
		view4 = inflater.inflate(R.layout.activity_ac_temperature_monitor, null);
		
		
		views.add(view1);

		// A tId shorter than 4 characters does not match the prefix.
		if(_device.gettId().startsWith("01-0"))
		{
			views.add(view2);
			views.add(view3);
			views.add(view4);
		}
		else
		{
			views.add(view2);
			views.add(view3);
			views.add(view4);
		}
		// A limit of 4 keeps all four pages alive, so widgets found in inactive pages stay valid.
		viewPager.setOffscreenPageLimit(4);
		myViewPagerAdapter = new MyViewPagerAdapter(views);
		viewPager.setAdapter(myViewPagerAdapter);
		viewPager.setCurrentItem(0);
		// The listener is set after setCurrentItem(0), so no selection event fires for the first
		// page at start.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());		
	}
	
	/*
	 * 初始化文本框
	 */
	private void InitTextView() {

		// Each tab label jumps the pager to its page index; the page change listener then does any
		// loading.
		textView1 = (TextView) findViewById(R.id.text1);
		textView2 = (TextView) findViewById(R.id.text2);
		textView3 = (TextView) findViewById(R.id.text3);
		textView4 = (TextView) findViewById(R.id.text4);
		
		textView1.setOnClickListener(new MyOnClickListener(0));
		textView2.setOnClickListener(new MyOnClickListener(1));
		textView3.setOnClickListener(new MyOnClickListener(2));
		textView4.setOnClickListener(new MyOnClickListener(3));
	}

	/*
	 * 初始化动画
	 */
	private void InitImageView() {
		// Sizes the selection cursor to a quarter of the screen width minus 4 pixels and centres
		// the cursor bitmap in its quarter. For a width of 1080 and a bitmap of 200, the cursor is
		// 266 wide and the offset is (270 - 200) / 2 = 35.
		imageView = (ImageView) findViewById(R.id.cursor_plug);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.viewpager_title_sel).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度


	
		LinearLayout.LayoutParams l_p_params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		l_p_params.width = screenW / 4-4;
		imageView.setLayoutParams(l_p_params);
		imageView.requestLayout();

		offset = (screenW / 4 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}
	/**
	 * Branches on the editor's resultCode, not on requestCode. Codes 1 and 2 reload the schedules
	 * with request 8, and code 2 may also enable the timer.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (resultCode) {
			case 1:
				
				SendHttpRequest(8);

				break;
			case 2:
				
				SendHttpRequest(8);
				// This check sees GlobalModels.acScheduleList as it stands now. The reply to
				// request 8 runs on the same main thread and so is handled only after this method
				// returns.
				if(GlobalModels.acScheduleList.getScheduleList()!=null && GlobalModels.acScheduleList.getScheduleList().size()==1)
				{
					// 第一条定时方案时打开定时控制
					toggle_enabled_timer.setChecked(true);
					GlobalModels.acScheduleList.setEnable(1);
					SendHttpRequest(9);
				}
				
				break;
			default:
				break;
			}
			//更新方案列表
			
			adapter2.notifyDataSetChanged();

			if (resultCode == 1 || resultCode == 2)
				startProgressDialog();
		super.onActivityResult(requestCode, resultCode, data);		
	}
	/*
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		public void onClick(View v) {
			
			viewPager.setCurrentItem(index);
		}
	};

	
	/**
	 * 画点 当index=1,Point在第2个点
	 */
	public void draw_Point(int _index) {

	 	// one is the distance between neighbouring tabs, 2 * offset + bmpW, which is 270 in the
	 	// example above. Moving from tab 0 to tab 2 slides the cursor from 0 to 540, and fillAfter
	 	// keeps it there.
	 	int one = offset * 2 + bmpW; // 页卡1 -> 页卡2 偏移量
		Animation animation = new TranslateAnimation(currIndex * (one), one
				* (_index), 0, 0);
		// currIndex is updated here, so onPageSelected's later RefreshView(currIndex) already gets
		// the new page.
		currIndex = _index;
		animation.setFillAfter(true);
		animation.setDuration(300);
		imageView.startAnimation(animation);
		int normalColor = 0xFF231F20;
		int selectColor = 0xFF33B5E5;

		textView1.setTextColor(normalColor);
		textView2.setTextColor(normalColor);
		textView3.setTextColor(normalColor);
		textView4.setTextColor(normalColor);

		switch (_index) {
		case 0:
			textView1.setTextColor(selectColor);
			break;

		case 1:
			textView2.setTextColor(selectColor);
			break;

		case 2:
			textView3.setTextColor(selectColor);
			break;
		case 3:
			textView4.setTextColor(selectColor);
			break;
		}
	}

	/*
	 * 当Viewpager切换页面时的效果监听
	 */
	public class MyOnPageChangeListener implements
			ViewPager.OnPageChangeListener {
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * A first visit to page 1, 2 or 3 sends its load request (8 timer, 6 energy saving, 4
		 * monitor), and the reply draws the page; later visits only redraw from stored data. Page
		 * 0 is drawn at start, so its first visit only sets the flag.
		 */
		public void onPageSelected(int arg0) {

			draw_Point(arg0);
			changeActionBar();
			
			switch (viewPager.getCurrentItem()) {
			case 0:
			{
				if(!bView1InitFlag)
				{
					bView1InitFlag=true;
				}
				else
				{
					RefreshView(currIndex);
					
				}
									
				break;
			}
				
			case 1:
				if(!bView2InitFlag)
				{
					bView2InitFlag=true;
					SendHttpRequest(8);
				}
				else
				{
					RefreshView(currIndex);
					
				}
				
				
				break;
			case 2:
				if(!bView3InitFlag)
				{
					bView3InitFlag=true;
					SendHttpRequest(6);
				}
				else
				{
					RefreshView(currIndex);
					
				}
				
				break;
			case 3:
				if(!bView4InitFlag)
				{
					bView4InitFlag=true;
					SendHttpRequest(4);

				}
				else
				{
					RefreshView(currIndex);
					
				}
								
				break;
	
			default:
				break;
			}

			// Because getItemPosition returns POSITION_NONE, this makes the pager remove and
			// re-add every page view.
			myViewPagerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Serves the fixed list of page views. Pages are removed and re-added as the same View
	 * objects, so their widgets and contents survive.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		 
	    //界面列表  
	    private List<View> mListViews;  
	    
	    public MyViewPagerAdapter(List<View> mListViews) { 
	        this.mListViews = mListViews;  
	    } 

	    public void destroyItem(ViewGroup container, int position, Object object) {     
	        container.removeView(mListViews.get(position));     
	    }    

	    public Object instantiateItem(ViewGroup container, int position) {  
	        container.addView(mListViews.get(position), 0);  
	        return mListViews.get(position);  
	    }
	    
	    public int getItemPosition(Object object) {
	        return POSITION_NONE;
	     }
	    @Override  
	    public int getCount() {         
	        return  mListViews.size();
	    }  
	    
	    @Override  
	    public boolean isViewFromObject(View arg0, Object arg1) {     
	        return arg0==arg1;
	    }
	 
	}
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		Log.i("onPause", "" + viewPager.getCurrentItem());
		
        super.onPause();
	}

	/**
	 * Redraws one page by index (0 manual, 1 timer, 2 energy saving, 3 monitor), then rebuilds the
	 * action bar for the current page.
	 */
	public void RefreshView(int _type) {
	
		switch(_type)
		{
		case 0:
		{
			refreshManualView();
			break;
		}
		case 1:
		{
			refreshTimerView();
			break;
		}
		case 2:
		{
			refreshEnergySavingView();
			break;
		}
		case 3:
		{
			refreshMonitorView();
			break;
		}
		
		}
		changeActionBar();
	}
	/**
	 * Sends one asynchronous request chosen by _type. Each request carries tId and starts the
	 * progress dialog, which myHandler closes when the reply arrives under the code passed below.
	 * A _type outside 0-10 starts the dialog but sends nothing.
	 */
	public void SendHttpRequest(int _type) {
		type=_type;
		startProgressDialog();
	
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("tId", _device.gettId());
		
		switch (_type) {
			case 0: {//状态查询
	
				reqParaMap.put("id",_device.getId()+"");
				
				GlobalModels
						
						.getHandler(_context)
						.sendAndReceiveMessageAsynchronous(
								reqParaMap,
								getResources().getString(
										R.string.URL_GET_AC_STATUS_VIEW),
								myHandler, 3);
				break;
			}
			case 1: {//获取涉及空调的几个主要参数的获取（模板）(暂未使用)

				reqParaMap.put("id",_device.getId()+"");

				GlobalModels
						
						.getHandler(_context)
						.sendAndReceiveMessageAsynchronous(
								reqParaMap,
								getResources().getString(
										R.string.URL_GET_AC_MODELS_LIST_VIEW),
								myHandler, 4);
				break;
			}
			// Sends the four control values held in _device. Callers are the debounce timer, the
			// power row and the custom instruction list.
			case 2: {	//发送空调指令（功能键）
				reqParaMap.put("id",_device.getId()+"");
				reqParaMap.put("gid",MyApplication.loginInfo.getGid());
				
				reqParaMap.put("switch_", _device.getSwitchStatus()+"");
				reqParaMap.put("runMode", _device.getModel()+"");
				reqParaMap.put("setpoint", _device.getTemperatureSet()+"");
				reqParaMap.put("windLevel", _device.getWinLevel()+"");
				GlobalModels
						
						.getHandler(_context)
						.sendAndReceiveMessageAsynchronous(
								reqParaMap,
								getResources().getString(
										R.string.URL_AC_MANUAL_CONTROL),
										myHandler, 5);
				break;
			}
			case 3: {	//空调指令列表(自定义选项)
 

				reqParaMap.put("id",_device.getId()+"");
				reqParaMap.put("moduleId", _device.getModuleId()+"");
				GlobalModels
						
						.getHandler(_context)
						.sendAndReceiveMessageAsynchronous(
								reqParaMap,
								getResources().getString(
										R.string.URL_GET_AC_INS_LIST_VIEW),
								myHandler,6);
				break;
			}
			case 4: {	//空调温度监控查询

				reqParaMap.put("id", _device.getId()+"");
				
				GlobalModels
						
						.getHandler(_context)
						.sendAndReceiveMessageAsynchronous(
								reqParaMap,
								getResources().getString(
										R.string.URL_GET_AC_TEMPERATURE_MONITOR_VIEW),
										myHandler, 7);
				break;
			}
			case 5: {	//保存空调温度监控指令

				// Sends the local range flag, auto-run flag and both limits as they stand; the
				// limits come from the pickers.
				reqParaMap.put("id", _device.getId()+"");
				
				reqParaMap.put("temperatureRangeFlag", temperatureRangeFlag+"");
				reqParaMap.put("autoRunAcFlag", autoRunAcFlag+"");
				reqParaMap.put("tmin", tmin+"");
				reqParaMap.put("tmax", tmax+"");


				GlobalModels
						
						.getHandler(_context)
						.sendAndReceiveMessageAsynchronous(
								reqParaMap,
								getResources().getString(
										R.string.URL_SAVE_AC_TEMPERATURE_MONITOR_VIEW),
								myHandler, 8);
				break;
			}
			case 6: {	//获取智能省电（自适应温度）具体

	
				reqParaMap.put("id", _device.getId()+"");
				
				GlobalModels
						
						.getHandler(_context)
						.sendAndReceiveMessageAsynchronous(
								reqParaMap,
								getResources().getString(
										R.string.URL_GET_AC_COMFORT_VIEW),
								myHandler, 9);
				break;
			}
			case 7: {	//保存智能省电（自适应温度）

				reqParaMap.put("id", _device.getId()+"");

				reqParaMap.put("comfortFlag", comfortFlag+"");
				reqParaMap.put("comfortRiseTime", comfortRiseTime+"");
				reqParaMap.put("comfortSleepTime", comfortSleepTime+"");

				GlobalModels
						
						.getHandler(_context)
						.sendAndReceiveMessageAsynchronous(
								reqParaMap,
								getResources().getString(
										R.string.URL_SAVE_AC_COMFORT),
										myHandler, 16);
				break;
			}
			case 8: {	//定时控制

				// Loads the schedule list; the reply arrives as 17.
				reqParaMap.put("id", _device.getId()+"");
				reqParaMap.put("gid", MyApplication.loginInfo.getGid());

				GlobalModels
						
						.getHandler(_context)
						.sendAndReceiveMessageAsynchronous(
								reqParaMap,
								getResources().getString(
										R.string.URL_GET_AC_AUTO_CONTROL_VIEW),
								myHandler, 17);
				break;
			}
			// Saves the timer enable flag held in GlobalModels.acScheduleList. The reply comes
			// back as 19, which matches no case in myHandler, so it only closes the progress
			// dialog.
			case 9: 	//保存定时控制使能标志位

			{
				reqParaMap.put("id", _device.getId()+"");
				reqParaMap.put("gid", MyApplication.loginInfo.getGid());
				reqParaMap.put("deviceId", currSelDeviceID+"");
				reqParaMap.put("enable", GlobalModels.acScheduleList.getEnable()+"");

				GlobalModels
						
						.getHandler(_context)
						.sendAndReceiveMessageAsynchronous(
								reqParaMap,
								getResources().getString(
										R.string.URL_SAVE_AC_AUTO_CONTROL_ENABLE),
										myHandler, 19);
				break; 
			}
			case 10:{	//删除定时控制方案

				// Deletion sends the schedule id as id, action 2, and the schedule itself as JSON,
				// found by the id taken from the long-pressed row.
				reqParaMap.put("id", currSelSchID+"");

				reqParaMap.put("gid", MyApplication.loginInfo.getGid());
				reqParaMap.put("deviceId", currSelDeviceID+"");
				reqParaMap.put("action", "2");
				reqParaMap.put("data", GlobalModels.acScheduleList.findScheduleById(currSelSchID).transferToJson());
				
				GlobalModels
						
						.getHandler(_context)
						.sendAndReceiveMessageAsynchronous(
								reqParaMap,
								getResources().getString(
										R.string.URL_SAVE_AC_AUTO_CONTROL),
										myHandler, 18);
				break;
			}
		}
	}
	
	/**
	 * Draws page 0 in the layout chosen by instruction type, then makes the pager re-add its
	 * pages.
	 */
	public void refreshManualView()
	{
		if(_device.getInstructionType()==1)
			refreshManualTemplateView();
		else
			refreshManualCustomView();
		
		myViewPagerAdapter.notifyDataSetChanged();

	}
	
	/**
	 * Rebuilds the custom page: it shows the indoor readings from _device and binds a new adapter
	 * over the learned instruction list.
	 */
	public void refreshManualCustomView()
	{
			
		pull_refresh_scrollview = (PullToRefreshScrollView) view1.findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		
				// Pull-to-refresh reloads both the status (request 0, reply 3) and the
				// instructions (request 3, reply 6). The pull indicator closes at once because the
				// replies arrive later.
				SendHttpRequest(0);

				SendHttpRequest(3);
				
				pull_refresh_scrollview.onRefreshComplete();
			}
			
		});
		pull_refresh_scrollview.onRefreshComplete();
		mylist = (ListView) view1.findViewById(R.id.mylist);
		txt_indoor_humidity = (TextView) view1.findViewById(R.id.txt_indoor_humidity);
		txt_indoor_temp=(TextView) view1.findViewById(R.id.txt_indoor_temp);

		txt_indoor_temp.setText(_device.getTemperature()+"");
		txt_indoor_humidity.setText(_device.getHumidity()+"");

		adapter=new ACManualCustomListAdapter(_context);


		
		mylist.setOnItemClickListener(item_ClickListener);
		adapter.notifyDataSetChanged();
		adapter.setData(GlobalModels.acInstructionList.getAcInstructionListStudy());
		mylist.setAdapter(adapter);

		GlobalModels.setListViewHeightBasedOnChildren(mylist);
	}

	/**
	 * 获取当前功率并显示
	 */
	private void volleyGetCurrentPower() {

		// Fetches the current power draw through Volley rather than the GlobalModels request path.
		// The URL carries tId in its query, and the label is updated only when result is 1.
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("tId", _device.gettId());

		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap, getResources().getString(R.string.URL_GET_CURRENT_POWER));

		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(this);

		StringCookieRequest sRequest = new StringCookieRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				String receiveMessage = TransferFormJsonUtil.FilterString(response);
				try {

					JSONObject json = new JSONObject(receiveMessage);
					int result = json.getInt("result");
					// Any other result, or a JSON error, resets currentPower to 0 without changing
					// the label.
					if(1 == result) {

						currentPower = json.getInt("currentPower");
						current_power_value_txt.setText(currentPower+"");

					}else {

						currentPower = 0;
					}

				} catch (JSONException e) {
					currentPower = 0;
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("sorry,Error");
				Toast.makeText(ACActivity.this, "获取当前功能出错!", Toast.LENGTH_SHORT).show();
			}
		});
		sRequest.setShouldCache(true);
		requestQueue.add(sRequest);

	}

	/**
	 * Rebuilds the template page from _device. It looks up every widget again, re-binds listeners,
	 * marks the mode and wind level, positions the temperature bar, and enables the controls only
	 * while the switch is 1. SendACIns calls this on every change.
	 */
	public void refreshManualTemplateView()
	{
		
		pull_refresh_scrollview = (PullToRefreshScrollView) view1.findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

				SendHttpRequest(0);
				pull_refresh_scrollview.onRefreshComplete();
			}
			
		});
		
		pull_refresh_scrollview.onRefreshComplete();

		radioGroup = (RadioGroup) view1.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(radioGroup_OnCheckedChangeListener);//事件

		l_run1=(LinearLayout) view1.findViewById(R.id.l_run1);
		l_run2=(LinearLayout) view1.findViewById(R.id.l_run2);
		l_run3=(LinearLayout) view1.findViewById(R.id.l_run3);
		l_run4=(LinearLayout) view1.findViewById(R.id.l_run4);
		l_run5=(LinearLayout) view1.findViewById(R.id.l_run5);
		l_power=(LinearLayout) view1.findViewById(R.id.l_power);
		img_power=(ImageView) view1.findViewById(R.id.img_power);

		radioBtn_wind0=(RadioButton) view1.findViewById(R.id.radioBtn_wind0);
		radioBtn_wind1=(RadioButton) view1.findViewById(R.id.radioBtn_wind1);
		radioBtn_wind2=(RadioButton) view1.findViewById(R.id.radioBtn_wind2);
		radioBtn_wind3=(RadioButton) view1.findViewById(R.id.radioBtn_wind3);

		seekBar_temp = (SeekBar) view1.findViewById(R.id.seekbar_temp);
		seekBar_temp.setOnSeekBarChangeListener(new SeekListener());
		
		txt_temp=(TextView) view1.findViewById(R.id.txt_temp);
		txt_indoor_humidity = (TextView) view1.findViewById(R.id.txt_indoor_humidity);
		txt_indoor_temp=(TextView) view1.findViewById(R.id.txt_indoor_temp);

		current_power_value_ll = (LinearLayout) view1.findViewById(R.id.current_power_value_ll);
		current_power_value_txt = (TextView) view1.findViewById(R.id.current_power_value_txt);

		// 耗电功能展示
		if(!"".equals(_device.gettId())) {
			String temp = _device.gettId().substring(0, 4);

			// A tId starting with "01-0" hides the power row. Any other non-empty tId shows the
			// last known value and fetches a new one, so each redraw sends a power request.
			if("01-0".equals(temp)) {

				current_power_value_ll.setVisibility(View.GONE);
			} else {

				current_power_value_ll.setVisibility(View.VISIBLE);
				current_power_value_txt.setText(currentPower + "");
				volleyGetCurrentPower();
			}

		}

	
		
		txt_indoor_temp.setText(_device.getTemperature()+"");
		txt_indoor_humidity.setText(_device.getHumidity()+"");

		refreshRunImage(_device.getModel());
		refreshWindLevel(_device.getWinLevel());
		txt_temp.setText(_device.getTemperatureSet()+"");
		// Progress is the setpoint minus GlobalModels.minTemperature; a setpoint 9 degrees above
		// the minimum, for example, places the bar at 9.
		seekBar_temp.setProgress(_device.getTemperatureSet()-GlobalModels.minTemperature);
		img_power.setBackgroundResource(_device.getSwitchStatus()==1?R.drawable.poweron:R.drawable.poweroff);
		
		//events
		l_power.setOnClickListener(_ManualOnClickListener);
		l_run1.setOnClickListener(_ManualOnClickListener);
		l_run2.setOnClickListener(_ManualOnClickListener);
		l_run3.setOnClickListener(_ManualOnClickListener);
		l_run4.setOnClickListener(_ManualOnClickListener);
		l_run5.setOnClickListener(_ManualOnClickListener);
		
		
		if(_device.getSwitchStatus()==1)
			switchViewInit(true);
		else
			switchViewInit(false);
	}
	public void switchViewInit(boolean _switch)
	{
		seekBar_temp.setEnabled(_switch);
		radioGroup.setEnabled(_switch);
		
		l_run1.setEnabled(_switch);
		l_run2.setEnabled(_switch);
		l_run3.setEnabled(_switch);
		l_run4.setEnabled(_switch);
		l_run5.setEnabled(_switch);
		
		radioBtn_wind0.setEnabled(_switch);
		radioBtn_wind1.setEnabled(_switch);
		radioBtn_wind2.setEnabled(_switch);
		radioBtn_wind3.setEnabled(_switch);
	}
	private void refreshInDoorInfo()
	{
		
		txt_indoor_humidity = (TextView) view1.findViewById(R.id.txt_indoor_humidity);
		txt_indoor_temp=(TextView) view1.findViewById(R.id.txt_indoor_temp);
		
		txt_indoor_temp.setText(indoor_temp+"");
		txt_indoor_humidity.setText(indoor_humidity+"");
	}
	/**
	 * Paints all mode rows white and the row for runMode 1-5 blue; any other mode highlights row
	 * 1.
	 */
	private void refreshRunImage(int runMode)
	{

		l_run1.setBackgroundColor(getResources().getColor(R.color.white));
		l_run2.setBackgroundColor(getResources().getColor(R.color.white));
		l_run3.setBackgroundColor(getResources().getColor(R.color.white));
		l_run4.setBackgroundColor(getResources().getColor(R.color.white));
		l_run5.setBackgroundColor(getResources().getColor(R.color.white));
		

		
		switch (runMode) {
		
		case 1:
		{
			l_run1.setBackgroundColor(getResources().getColor(R.color.blue1));
			break;
		}

		case 2:
		{
			l_run2.setBackgroundColor(getResources().getColor(R.color.blue1));
			break;
		}

		case 3:
		{
			l_run3.setBackgroundColor(getResources().getColor(R.color.blue1));
			break;
		}

		case 4:
		{
			l_run4.setBackgroundColor(getResources().getColor(R.color.blue1));
			break;
		}

		case 5:
		{
			l_run5.setBackgroundColor(getResources().getColor(R.color.blue1));
			break;
		}

		default:
			l_run1.setBackgroundColor(getResources().getColor(R.color.blue1));
		}

		
	}
	/**
	 * Checks the button for level 0-3 and falls back to level 0 for other values. Checking fires
	 * the radio group listener.
	 */
	private void refreshWindLevel(int windLevel)
	{

		
		switch (windLevel) {
		case 0:
		{
			radioBtn_wind0.setChecked(true);
			break;
		}
		case 1:
		{
			radioBtn_wind1.setChecked(true);
			break;
		}

		case 2:
		{
			radioBtn_wind2.setChecked(true);
			break;
		}

		case 3:
		{
			radioBtn_wind3.setChecked(true);
			break;
		}

		default:
			radioBtn_wind0.setChecked(true);
		}
	}
	/**
	 * Maps bar progress to the setpoint as GlobalModels.minTemperature + progress.
	 */
	class SeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, 
        boolean fromUser) {
        	// Redraws call setProgress with the device's own value, which lands here. This check
        	// skips that case, so only a real move updates _device and the label.
        	if(_device.getTemperatureSet()-GlobalModels.minTemperature!=progress)
        	{
        		seekBar.setProgress(progress);
        		_device.setTemperatureSet(GlobalModels.minTemperature+progress);
        		txt_temp.setText((GlobalModels.minTemperature+progress)+"");
        	}
			
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        	// The command is queued only when the drag ends, so one drag produces one debounced
        	// send.
        	SendACIns();
        }
    }
	
	/**
	 * One-shot timer for SendACIns. Its 100 ms ticks do nothing, and onFinish sends request 2 with
	 * the values in _device at that moment.
	 */
	class DelayedSend extends CountDownTimer {

		public DelayedSend(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			SendHttpRequest(2);
			delayedSend.cancel();
		}

		public void onTick(long millisUntilFinished) {
		}
	}

	private DelayedSend delayedSend;

	/**
	 * Redraws page 0, then restarts a 1.5 s countdown. Each new change cancels the pending one, so
	 * three taps 0.5 s apart, for example, send one command 1.5 s after the last tap.
	 */
	private void SendACIns() {
		refreshManualView();

		if (delayedSend != null)
			delayedSend.cancel();

		delayedSend = new DelayedSend(1500, 100);
		delayedSend.start();
	}
	/**
	 * Rebuilds the timer page from GlobalModels.acScheduleList with a fresh adapter; the enable
	 * toggle mirrors the list's enable flag.
	 */
	public void refreshTimerView()
	{
		toggle_enabled_timer = (UISwitchButton) view2.findViewById(R.id.toggle_enabled_timer);
		toggle_enabled_timer.setChecked(GlobalModels.acScheduleList.getEnable()==1?true:false);
		toggle_enabled_timer.setOnCheckedChangeListener(enabled_timer_OnCheckedChangeListener);
		
		pull_refresh_scrollview2 = (PullToRefreshScrollView) view2.findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
				SendHttpRequest(8);
			}
			
		});
		
		pull_refresh_scrollview2.onRefreshComplete();
		
		// The enable toggle is disabled while there are no schedules.
		if(GlobalModels.acScheduleList.getScheduleList()==null || GlobalModels.acScheduleList.getScheduleList().size() == 0)
			toggle_enabled_timer.setEnabled(false);
		else
			toggle_enabled_timer.setEnabled(true);

		mylist2 = (ListView) view2.findViewById(R.id.mylist);

		adapter2=new ACTimerScheduleListAdapter(_context);
		adapter2.notifyDataSetChanged();

	
		adapter2.setData(GlobalModels.acScheduleList.getScheduleList());
		mylist2.setAdapter(adapter2); 
		mylist2.setOnItemClickListener(mylist2_OnItemClickListener);
		mylist2.setOnItemLongClickListener(mylist2_OnItemLongClickListener);
		GlobalModels.setListViewHeightBasedOnChildren(mylist2);
		
		// A stored auto-run flag of 1 forces the timer toggle off and locks it.
		if(autoRunAcFlag==1){
			toggle_enabled_timer.setChecked(false);
			toggle_enabled_timer.setEnabled(false);
		}else
			toggle_enabled_timer.setEnabled(true);
	}
	
	/**
	 * Rebuilds the energy-saving page from comfortFlag and the two time strings.
	 */
	public void refreshEnergySavingView()
	{
		toggle_auto_energy_saving = (UISwitchButton) view3.findViewById(R.id.toggle_auto_energy_saving);
		toggle_auto_energy_saving.setChecked(comfortFlag==1?true:false);
		toggle_auto_energy_saving.setOnCheckedChangeListener(energy_saving_OnCheckedChangeListener);
		
		l_start=(LinearLayout) view3.findViewById(R.id.l_start);
		l_end=(LinearLayout) view3.findViewById(R.id.l_end);
		l_settime = (LinearLayout) view3.findViewById(R.id.l_settime);
		txt_starttime = (TextView) view3.findViewById(R.id.txt_starttime);
		txt_endtime = (TextView) view3.findViewById(R.id.txt_endtime);

		l_start.setOnClickListener(start_time_ClickListener);
		l_end.setOnClickListener(end_time_ClickListener);
		
		// Null, empty or "0" times are shown as the defaults 7:00 and 00:00.
		if (comfortRiseTime == null || comfortRiseTime.equals("") || comfortRiseTime.equals("0"))
			comfortRiseTime = "7:00";
		if (comfortSleepTime == null || comfortSleepTime.equals("") || comfortSleepTime.equals("0"))
			comfortSleepTime = "00:00";
		txt_starttime.setText(comfortRiseTime);
		txt_endtime.setText(comfortSleepTime);
		
		if(comfortFlag==0)
			l_settime.setVisibility(View.INVISIBLE);
		else
			l_settime.setVisibility(View.VISIBLE);
		
		// The switch is forced off and locked while auto-run is on, or for devices whose
		// instruction type is not 1.
		if(autoRunAcFlag==1 || _device.getInstructionType()!=1){
			toggle_auto_energy_saving.setChecked(false);
			toggle_auto_energy_saving.setEnabled(false);
		}else
			toggle_auto_energy_saving.setEnabled(true);
		
	}
	/**
	 * Rebuilds the monitor page from the stored range flag, auto-run flag and limits; a tmin of -1
	 * is shown as 0.
	 */
	public void refreshMonitorView()
	{
		toggle_temperatureRangeFlag = (UISwitchButton) view4.findViewById(R.id.toggle_temperatureRangeFlag);
		toggle_autoRunAcFlag = (UISwitchButton) view4.findViewById(R.id.toggle_autoRunAcFlag);
		l_temp_monitor_info = (LinearLayout) view4.findViewById(R.id.l_temp_monitor_info);
		l_temp_monitor_info2 = (LinearLayout) view4.findViewById(R.id.l_temp_monitor_info2);
		l_temperature_min = (LinearLayout) view4.findViewById(R.id.l_temperature_min);
		l_temperature_max = (LinearLayout) view4.findViewById(R.id.l_temperature_max);
		
		
		txt_temperature_min = (TextView) view4.findViewById(R.id.txt_temperature_min);
		txt_temperature_max = (TextView) view4.findViewById(R.id.txt_temperature_max);
		
		toggle_temperatureRangeFlag.setChecked(temperatureRangeFlag==1?true:false);
		toggle_temperatureRangeFlag.setOnCheckedChangeListener(temperatureRangeFlag_OnCheckedChangeListener);
		
		toggle_autoRunAcFlag.setChecked(autoRunAcFlag == 1 ? true : false);
   
		txt_temperature_min.setText(tmin==-1?"0":tmin+"");
		txt_temperature_max.setText(tmax+"");
	
		
		l_temperature_min.setOnClickListener(row_ClickListener);
		l_temperature_max.setOnClickListener(row_ClickListener);
		
		
		initMonitorView();
		

	}
	/**
	 * With the range on, the second info panel shows and the first hides; with it off, the
	 * reverse.
	 */
	private void initMonitorView()
	{
		if(temperatureRangeFlag==1)
		{
			l_temp_monitor_info.setVisibility(View.GONE);
			l_temp_monitor_info2.setVisibility(View.VISIBLE);
		}
		else
		{
			l_temp_monitor_info.setVisibility(View.VISIBLE);
			l_temp_monitor_info2.setVisibility(View.GONE);
		}
			
		
		
	}
	
	/**
	 * Position -1 is the home button and closes the activity. Add opens the schedule editor with
	 * action 0, schedule id -1 and request code 1; save sends the current page's settings.
	 */
	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {

		@Override
		public void onActionBarItemClicked(int position) {
			if (position == -1) {
				finish();
			} else {
				ActionBarItem item = actionBar.getItem(position);
				switch (item.getItemId()) {
				
				// add
				case R.id.action_bar_add: {
	
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("currSelSchID", -1);
					bundle.putInt("currSelDeviceID", currSelDeviceID);
					bundle.putParcelable("device", _device);
					bundle.putInt("action", 0);

					intent.setClass(_context,ACAutoSchEditActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
					
					break;
				}
				
				// save
				case R.id.action_bar_save: {

                    if(viewPager.getCurrentItem()==2)
					    SendHttpRequest(7);
                    else if(viewPager.getCurrentItem()==3)
                    {
                        // Saving with both range and auto-run checked goes through the
                        // confirmation dialog first.
                        if(toggle_autoRunAcFlag.isChecked() && toggle_temperatureRangeFlag.isChecked())
                            showComfireMutualDemolitionCloseDialog();
                        else
                            SendHttpRequest(5);
                    }

					break;
				}

			
				}
				
			}
		}

	};

	

	@Override
	protected void onStop() {
		// Sets the is_refresh flags of RoomDeviceListActivity and RoomFragment whenever this
		// screen stops.
		RoomDeviceListActivity.is_refresh=true;
		RoomFragment.is_refresh=true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops the Volley queue, when one was created, so no further power requests are
		// dispatched.
		if (requestQueue != null)
			requestQueue.stop();
		super.onDestroy();
	}
}
