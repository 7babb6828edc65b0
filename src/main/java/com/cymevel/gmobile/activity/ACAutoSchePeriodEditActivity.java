/*
 * Lets the user add or edit one time period of an air-conditioner schedule kept in
 * GlobalModels.acScheduleList, and writes it back on save. onCreate reads the schedule id, device,
 * period index, action and custom flag from the intent. It then builds a default period when
 * adding, or fetches the existing one when editing, and initView paints that period's start, end,
 * temperature, mode and wind level. Tapping a row opens a TimeDialog or PickerDialog, whose
 * listener updates _period and refreshes the labels. In custom mode an HTTP request loads the
 * learned instruction list into a ListView, and the row chosen there overrides mode, wind level
 * and setpoint when Save runs.
 */
package com.cymevel.gmobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.ACDevices;
import com.cymevel.gmobile.model.ACInstruction;
import com.cymevel.gmobile.model.ACSchedulePeriod;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.adapter.ACEditSelectTimelListAdapter;
import com.cymevel.gmobile.view.dialog.PickerDialog;
import com.cymevel.gmobile.view.dialog.TimeDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import java.util.ArrayList;
import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

import org.json.JSONObject;

public class ACAutoSchePeriodEditActivity extends BaseActivity {
	/**
	 * 0 means a new period is being added; any other value edits the existing period at
	 * currSelPeriodID.
	 */
	int action = 0;
	int currSelSchID = -1;
	int currSelDeviceID = -1;
	/**
	 * Index into the schedule's period list; it is forced to 0 when adding.
	 */
	int currSelPeriodID = -1;
	private ACDevices _device;
	ACSchedulePeriod _period;
	private ActionBar actionBar;
	LinearLayout l_start;
	LinearLayout l_end;
	private LinearLayout systemLl;
	private LinearLayout customLl;
	
	LinearLayout l_temperature;
	LinearLayout l_runmode;
	LinearLayout l_windlevel;
	
	TextView txt_starttime;
	TextView txt_endtime;
    TextView txt_temperature;
    TextView txt_runmode;
    TextView txt_windlevel;
    
    NumberPicker picker_test;
    NumberPicker picker_test2;
    
    String brandName;
    String modelName;
    /**
     * 1 shows the instruction list (customLl) and triggers its download; 0 shows the system rows
     * for temperature, mode and wind.
     */
    int iscustom = 0;
    int brandID = 0;
    int modelID = 0;

	private ListView myList;
	private ACEditSelectTimelListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ac_sche_period);
		_context = this;
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		initActionBarItem();
		actionBar.setTitle("定时");
		actionBar.setOnActionBarListener(onActionBarLis);
		//初始化数据
		currSelSchID = getIntent().getIntExtra("currSelSchID", -1);
		// The device supplies tId and moduleId for the instruction request, so it must be read
		// before SendHttpRequest runs below.
		_device = (ACDevices) getIntent().getExtras().getParcelable("device");
		currSelDeviceID = getIntent().getIntExtra("currSelDeviceID", -1);
		currSelPeriodID = getIntent().getIntExtra("currSelPeriodID", -1);
		action = getIntent().getIntExtra("action", 0);
		iscustom = getIntent().getIntExtra("iscustom", 0);

		if(iscustom == 1){
			// The request goes out before initView creates the adapter. myHandler is bound to the
			// main thread, so its reply is handled only after onCreate returns and the adapter
			// exists.
			SendHttpRequest(0);
		}

		if(action == 0){
			currSelPeriodID = 0;
			_period = new ACSchedulePeriod();
			actionBar.setTitle("定时  添加时间段");
			Calendar c = Calendar.getInstance();
			// times are stored as half-hour slots
			_period.setStid(c.get(Calendar.HOUR_OF_DAY) * 2);
			_period.setEtid(_period.getStid() + 2);
			_period.setRunMode(1);
			_period.setWindLevel(0);
			_period.setSetpoint(25);
		}else{
			actionBar.setTitle("定时  编辑时间段");
			// Edit mode works on the period object taken from the schedule's getPeriodList at
			// currSelPeriodID.
			_period = GlobalModels.acScheduleList.findScheduleById(currSelSchID).getPeriodList().get(currSelPeriodID);
		}
		initView();
		
	}

	/**
	 * Shows the whole global instruction list, which transferFormJson has just filled from the
	 * reply.
	 */
	private void refreshViews() {
		adapter.setData(GlobalModels.acInstructionList.getAcInstructionList());
		adapter.notifyDataSetChanged();
	}

	public void SendHttpRequest(int type) {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		String tid = _device.gettId();
		// Concatenation turns a null tid into the text "null" in the map, but nothing is sent in
		// that case: the check below closes the dialog and shows a toast instead.
		reqParaMap.put("tId", tid + "");
		if (tid == null || tid.equals("")) {
			stopProgressDialog();
			showToast(getResources().getString(
					R.string.toast_smart_ir_no_device));
		} else {
			// Only type 0 sends a request, tagged with what 6, which is the only case myHandler
			// acts on.
			switch (type) {
				case 0:
					reqParaMap.put("id", currSelDeviceID + "");
					reqParaMap.put("moduleId", _device.getModuleId()+"");
					GlobalModels
							.getHandler(_context)
							.sendAndReceiveMessageAsynchronous(
									reqParaMap,
									getResources().getString(
											R.string.URL_GET_AC_INS_LIST_VIEW),
									myHandler, 6);
					break;
			}
		}
	}

	/**
	 * Stays -1 until a list row is accepted; Save uses it to pick the instruction.
	 */
	private int selectedPosition = -1;
	AdapterView.OnItemClickListener mylist_OnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows 0 and 1 can always be chosen. From row 2 on, a row is accepted only when
			// isSysOnOffStudy() is true; otherwise a toast appears and the earlier selection
			// stays.
			if (position >= 2
					&& !GlobalModels.acInstructionList.isSysOnOffStudy()) {
				showToast("此指令没有学习过,不能用。");
			} else {
				selectedPosition = position;
				adapter.setPosition(position);
				adapter.notifyDataSetChanged();
			}
		}
	};

	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A failed result check only closes the progress dialog and skips parsing.
			if(!GlobalModels.ResultCheck(_context,msg)){
				stopProgressDialog();
				return;
			}
			String data = msg.getData().getString("ReceiveMessage");
			// result stays -1 when the JSON can't be parsed, so case 6 then leaves the list
			// untouched.
			int result = -1;
			try {
				JSONObject json = new JSONObject(data);
				result = GlobalModels.getFromJsonInt(json, "result");
			} catch (Exception e) {
				Log.i("ACInsStudyDialog", "transferFormJson() error", e);
			}
			switch (msg.what) {
			case 6:
				if (result == 1) {
					GlobalModels.acInstructionList.transferFormJson(data);
					refreshViews();
				}
				break;
			default:
				break;
			}
			stopProgressDialog();
			super.handleMessage(msg);
		}
	};

	/**
	 * Binds the views and paints every label from _period. dialogListener calls it again after
	 * each pick to refresh the text.
	 */
	public void initView() {
		l_start = (LinearLayout) findViewById(R.id.l_start);
		l_end = (LinearLayout) findViewById(R.id.l_end);
		systemLl = (LinearLayout) findViewById(R.id.system_ll);
		customLl = (LinearLayout) findViewById(R.id.custom_ll);
		l_temperature = (LinearLayout) findViewById(R.id.l_temperature);
		l_runmode = (LinearLayout) findViewById(R.id.l_runmode);
		l_windlevel = (LinearLayout) findViewById(R.id.l_windlevel);
		
		txt_starttime = (TextView) findViewById(R.id.txt_starttime);
		txt_endtime = (TextView) findViewById(R.id.txt_endtime);
        txt_temperature = (TextView) findViewById(R.id.txt_temperature);
        txt_runmode = (TextView) findViewById(R.id.txt_runmode);
        txt_windlevel = (TextView) findViewById(R.id.txt_windlevel);
		
		l_start.setOnClickListener(start_time_ClickListener);
		l_end.setOnClickListener(end_time_ClickListener);
		l_temperature.setOnClickListener(row_ClickListener);
		l_runmode.setOnClickListener(row_ClickListener);
		l_windlevel.setOnClickListener(row_ClickListener);
		

		// Start and end are slot indices and are shown through timeFormat.
		txt_starttime.setText(GlobalModels.timeFormat(_period.getStid()));
		txt_endtime.setText(GlobalModels.timeFormat(_period.getEtid()));
		txt_temperature.setText(_period.getSetpoint() + "");
		
        // System mode shows the fixed rows; custom mode hides them and shows the instruction list
        // instead.
        if(iscustom == 0){
        	systemLl.setVisibility(View.VISIBLE);
        	customLl.setVisibility(View.GONE);
        }else{
        	systemLl.setVisibility(View.GONE);
        	customLl.setVisibility(View.VISIBLE);
        	adapter = new ACEditSelectTimelListAdapter(_context);
    		myList = (ListView) findViewById(R.id.custom_list);
    		myList.setAdapter(adapter);
    		myList.setOnItemClickListener(mylist_OnItemClickListener);
        }
        
        // Run-mode codes 1 to 5 map to their labels; any other code keeps the first label.
        String runMode = "自动";
        switch (_period.getRunMode()) {
        case 1:
            runMode = "自动";
            break;
        case 2:
            runMode = "制热";
            break;
        case 3:
            runMode = "制冷";
            break;
        case 4:
            runMode = "除湿";
            break;
        case 5:
            runMode = "通风";
            break;
        }
        txt_runmode.setText(runMode);
        
        // Wind level 0, or any value outside 1 to 3, shows the auto label.
        String windlevel = "自动";
        switch (_period.getWindLevel()) {
        case 1:
        	windlevel = "1级";
            break;
        case 2:
        	windlevel = "2级";
            break;
        case 3:
        	windlevel = "3级";
            break;
        }
        txt_windlevel.setText(windlevel);
	}

	/**
	 * type1 is passed to TimeDialog as its first argument by both time rows.
	 */
	private int type1 = 1;
	private int type2 = 2;
	DialogListener _startTimeListener = new DialogListener() {
		@Override
		public void refreshUI() {
		}
		@Override
		public void refreshUI(Bundle bundle) {
			String hour = bundle.getString("hour");
			String minute = bundle.getString("min");
			// The chosen hour and minute become a slot index, stored at once in _period. Start
			// before end is only checked in Save.
			int _startTime = GlobalModels.formatTimeTo48(hour, minute);
			_period.setStid(_startTime);
			txt_starttime.setText(GlobalModels.timeFormat(_startTime));
		}
	};
	View.OnClickListener start_time_ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Splits the current start slot into hour and minute strings to preset the dialog.
			String[] fTime = GlobalModels.getTimeByHouer48(_period.getStid());
			new TimeDialog(_context, _startTimeListener).showDailog(type1,
					fTime[0], fTime[1], 1);
		}
	};

	DialogListener _endTimeListener = new DialogListener() {
		@Override
		public void refreshUI() {
		}

		@Override
		public void refreshUI(Bundle bundle) {
			String hour = bundle.getString("hour");
			String minute = bundle.getString("min");
			// Same conversion as for the start time, written to etid.
			int _endTime = GlobalModels.formatTimeTo48(hour, minute);
			_period.setEtid(_endTime);
			txt_endtime.setText(GlobalModels.timeFormat(_endTime));
		}
	};
	View.OnClickListener end_time_ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String[] fTime = GlobalModels.getTimeByHouer48(_period.getEtid());
			new TimeDialog(_context, _endTimeListener).showDailog(type1,
					fTime[0], fTime[1], 1);
		}
	};

	DialogListener dialogListener = new DialogListener() {
		@Override
		public void refreshUI() {
		}

		@Override
		public void refreshUI(Bundle bundle) {
		    // dailogId is the row's view id that row_ClickListener passed to showDailog, so each
		    // result updates the field of the row that opened it.
		    int _dailogId = bundle.getInt("dailogId");
            int _val = bundle.getInt("value");
            switch (_dailogId) {
            case R.id.l_runmode:
            	// Picker indexes are offsets. Mode index 0 to 4 becomes code 1 to 5, temperature
            	// index 0 to 12 becomes 18 to 30 °C, and the wind index is stored as is.
            	_period.setRunMode(_val + 1);
                break;
            case R.id.l_temperature:
            	_period.setSetpoint(_val + 18);
                break;
            case R.id.l_windlevel:
            	_period.setWindLevel(_val);
                break;
            }
            initView();
		} 
	};
	
	View.OnClickListener row_ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] displayValues = null;
            switch (v.getId()) {
            case R.id.l_runmode:
                displayValues = new String[] { "自动", "制热", "制冷", "除湿", "通风" };
                new PickerDialog(_context, dialogListener).showDailog(v.getId(),
                        "模式设置", 0, 4, displayValues,
                        _period.getRunMode() - 1);
                break;
            case R.id.l_temperature:
                // 13 labels cover 18 to 30 °C; a setpoint of 25 preselects index 7.
                int count = 13;
                displayValues = new String[count];
                for (int i = 0; i < count; i++) {
                    displayValues[i] = (i + 18) + " °C";
                }
                new PickerDialog(_context, dialogListener).showDailog(v.getId(),
                        "温度设置", 0, 12, displayValues,
                        _period.getSetpoint() - 18);
                break;
            case R.id.l_windlevel:
                displayValues = new String[] { "自动", "1级", "2级", "3级" };
                new PickerDialog(_context, dialogListener).showDailog(v.getId(),
                        "风力设置", 0, 3, displayValues, _period.getWindLevel());
                break;
            default:
                break;
            }
        }
    };
    
    private void initActionBarItem() {
    	// The save item carries id action_bar_save, which onActionBarItemClicked matches to call
    	// Save.
    	saveAbItem = actionBar.newActionBarItem(NormalActionBarItem.class).setDrawable(R.drawable.action_save).setContentDescription("save");
    	actionBar.addItem(saveAbItem, R.id.action_bar_save);
	}

	private ActionBarItem saveAbItem;
	
	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
		
		@Override
		public void onActionBarItemClicked(int position) {
			// Position -1 closes the screen without saving.
			if(position == -1){
				finish();
			} else {
				ActionBarItem item = actionBar.getItem(position);
				switch(item.getItemId()){
				case R.id.action_bar_save:
					Save();
					break;
				}
				
			}
		}
	};
	
	public void Save() {
		// verifyPeriodTime receives the index being edited, or -1 when a new period is added.
		int periodIndex = (action == 0) ? -1 : currSelPeriodID;
		// Equal slots are rejected too: start 28 and end 28 shows the start-after-end toast.
		if(_period.getStid() >= _period.getEtid()){
			showToast(getResources().getString(R.string.toast_plug_sche_start_greater_endtime));
		}else if(GlobalModels.acScheduleList.findScheduleById(currSelSchID) != null  && !GlobalModels.acScheduleList.findScheduleById(currSelSchID).verifyPeriodTime(_period,periodIndex)){
			showToast(getResources().getString(R.string.toast_plug_sche_time_conflict));
		}else{
			// selectedPosition stays -1 until a list row is tapped; the period then keeps its own
			// mode, wind level and setpoint.
			if(iscustom == 1 && selectedPosition >= 0){
				ACInstruction acins = GlobalModels.acInstructionList.getAcInstructionList().get(selectedPosition);
				_period.setRunMode(acins.getModel());
				_period.setWindLevel(acins.getPower());
				_period.setSetpoint(acins.getTemperature());
			}
			// A new period goes into a fresh list set through setPeriodList when the schedule has
			// none; otherwise it is appended to getOldPreiodList.
			if (action == 0) {
				if (GlobalModels.acScheduleList.findScheduleById(currSelSchID)
						.getPeriodList().size() < 1) {
					ArrayList<ACSchedulePeriod> periodList = new ArrayList<ACSchedulePeriod>();
					periodList.add(_period);
					GlobalModels.acScheduleList.findScheduleById(currSelSchID)
							.setPeriodList(periodList);
				} else {
					GlobalModels.acScheduleList.findScheduleById(currSelSchID)
							.getOldPreiodList().add(_period);
				}
			} else {
				// Editing copies only start and end onto the entry at currSelPeriodID in
				// getOldPreiodList. Mode, wind and setpoint were set on _period itself.
				GlobalModels.acScheduleList.findScheduleById(currSelSchID).getOldPreiodList().get(currSelPeriodID).setStid(_period.getStid());
				GlobalModels.acScheduleList.findScheduleById(currSelSchID).getOldPreiodList().get(currSelPeriodID).setEtid(_period.getEtid());
			}
			// The screen closes only after a save passes both checks; after a failed check it
			// stays open with its values.
			finish();
		}
	}
}
