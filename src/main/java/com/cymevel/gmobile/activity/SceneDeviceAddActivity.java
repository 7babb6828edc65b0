/*
 * Edits one device entry of a scene. The entry is either new or the existing one at a given
 * position in the scene's device list. onCreate reads the intent extras, picks the current device
 * and builds or loads a SceneDeviceInfo, filling defaults from the device's first learned
 * instruction. Each form row opens a picker or multi-choice dialog through row_ClickListener. The
 * picked value comes back in dialogListener.refreshUI(Bundle), which updates _sceneDeviceInfo and
 * calls initView to redraw. Save writes the entry into the scene held in GlobalModels,
 * SendHttpRequest posts that scene's device controls, and myHandler closes the screen with result
 * 1 once the reply passes ResultCheck.
 */
package com.cymevel.gmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.manage.DeviceManager;
import com.cymevel.gmobile.model.ACDevices;
import com.cymevel.gmobile.model.ACInstruction;
import com.cymevel.gmobile.model.BaseDevice;
import com.cymevel.gmobile.model.DeviceType;
import com.cymevel.gmobile.model.DeviceTypeList;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Scene;
import com.cymevel.gmobile.model.SceneDeviceInfo;
import com.cymevel.gmobile.model.SceneDeviceInstruction;
import com.cymevel.gmobile.view.dialog.MultiChoiceDialog;
import com.cymevel.gmobile.view.dialog.PickerDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import java.util.ArrayList;

/**
 * 添加情景设备.<br/>
 */

public class SceneDeviceAddActivity extends BaseActivity {
	private ActionBar actionBar;
	private ActionBarItem saveAbItem;
	LinearLayout l_device_type;
	LinearLayout l_device_name;
	LinearLayout l_control_name;
	
	LinearLayout l_ac;
	LinearLayout l_temperature;
	LinearLayout l_runmode;
	LinearLayout l_windlevel;
	
	TextView txt_device_type;
	TextView txt_device_name;
	TextView txt_control_name;
	
	TextView txt_temperature;
	TextView txt_runmode;
	TextView txt_windlevel;
	
	TextView txt_name ;
	
	Button btn_save;
	Button btn_cancel;
	
	/**
	 * Learned instructions of currDevice. initView reloads this on every redraw, so the control
	 * row always lists the current device's instructions.
	 */
	SceneDeviceInstruction sceneDeviceInstruction;
	
	private Scene _scene;
	
	/**
	 * The entry being edited. When editing, it is taken from the scene's list at position;
	 * otherwise onCreate builds it with defaults.
	 */
	private SceneDeviceInfo _sceneDeviceInfo;
	private BaseDevice currDevice;
	
	/**
	 * Read from the "action" extra. Save appends the entry when this is 0 and replaces the entry
	 * at position for any other value.
	 */
	int action = 0;
	int currSelDeviceID = -1;
	ArrayList<BaseDevice> _deviceList = new ArrayList<BaseDevice>();
	DeviceTypeList _deviceType = new DeviceTypeList();
	/**
	 * Devices sharing currDevice's type. The device-name picker shows this list, and a picked
	 * index is used directly as an index into it.
	 */
	ArrayList<BaseDevice> _currDeviceList = new ArrayList<BaseDevice>();
	
	private int currSceneID = -1;
	/**
	 * -1 means a new entry; any other value is the index of the edited entry in the scene's device
	 * list.
	 */
	private int position = -1;
	
	 DeviceManager deviceManager;
	 /**
	  * Opens the dialog for the tapped row, chosen by view id. Each dialog reports back to
	  * dialogListener under the same row id, and the picker opens at the index of the value
	  * currently stored.
	  */
	 View.OnClickListener row_ClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				int index = 0;
				int _val = 0;
				switch (v.getId()) {
				case R.id.l_device_type:
					String[] strDeviceType = _deviceType.toArrayString(); 
					index = _deviceType.getIndexTypeListById( currDevice.getType());
					// When the type list yields no names, getDeviceTypeList is asked to fetch it,
					// and mHandler opens this same picker after the reply arrives.
					if( strDeviceType != null && strDeviceType.length > 0)
					{
						new PickerDialog(_context, dialogListener).showDailog(R.id.l_device_type,"设备类型",0, strDeviceType.length-1, strDeviceType,index);
					}
					else
					{
						getDeviceTypeList();
					}
					break;
				case R.id.l_device_name:
					String[] strCurrDeviceList = myApplication.toArrayString(_currDeviceList);
					index = myApplication.getIndexListById( currDevice.getId(),_currDeviceList);
					// An empty list of devices of the current type shows a toast instead of the
					// picker.
					if( strCurrDeviceList != null && strCurrDeviceList.length > 0)
					{
						new PickerDialog(_context, dialogListener).showDailog(R.id.l_device_name,"设备名称",0, strCurrDeviceList.length-1, strCurrDeviceList,index);
					}
					else
					{
						Toast.makeText(SceneDeviceAddActivity.this, "检查您的设备是否都学习过指令!", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.l_control_name:
					// For an AC device only instruction type 1 opens the power picker. Any other
					// AC instruction type picks one of its learned instructions, as below.
					if (_sceneDeviceInfo.getIsAC() == 1 && ((ACDevices) currDevice).getInstructionType() == 1) {
						// 开关机
						String[] strValArr = { "关机", "开机" };
						// The stored power switch doubles as the start index: 0 is 关机 and 1 is 开机.
						_val = _sceneDeviceInfo.getPowerSwitch();
						new PickerDialog(_context, dialogListener).showDailog(R.id.l_control_name, "控制码",
								0, 1, strValArr, _val);
					} else if (currDevice.getType() == 6) {
						// 开关机
						String[] strValArr = { "关机", "开机" };
						// Type 6 keeps its on/off state in the instruction id rather than the
						// power switch. refreshUI stores the pick there and initView shows 关 for
						// 0.
						_val = _sceneDeviceInfo.getInstructionId();
						new PickerDialog(_context, dialogListener).showDailog(R.id.l_control_name, "控制码",
								0, 1, strValArr, _val);
					}else if (currDevice.getType() == 8
							|| currDevice.getType() == 9
							|| currDevice.getType() == 10
							|| currDevice.getType() == 11) {
						// 布防撤防
						String[] strValArr = { "撤防", "布防" };
						// Types 8 to 11 keep armed state in the power switch: 0 撤防, 1 布防.
						_val = _sceneDeviceInfo.getPowerSwitch();
						new PickerDialog(_context, dialogListener).showDailog(R.id.l_control_name, "控制码",
								0, 1, strValArr, _val);
					}else if (currDevice.getType() == 7) {
						
						// The switch status gives the channel count. With 3 channels the labels
						// are "1路", "2路" and "3路", all unchecked at first.
						int channelSize =  currDevice.getSwitchStatus();
						String[] channelArr = new String[channelSize];
						boolean[] channelBooleanArr = new boolean[channelSize];
						for( int i=0;i<channelSize;i++)
						{
							channelArr[i] = (i+1)+"路";
							channelBooleanArr[i] = false;
						}
						
						// Per-channel flags come from the device found in GlobalModels.deviceList
						// by the entry's device id and are passed to the dialog with the choices.
						boolean[] channelBooleanForbidden = GlobalModels.deviceList.findDeviceByID(_sceneDeviceInfo.getDeviceId()).getDeviceInfo().getSwitchStatusItems();
						
						// Stored channel choices are reused only when their length matches the
						// channel count; otherwise every box starts unchecked.
						if (_sceneDeviceInfo.getChannelBoolean() != null
								&& _sceneDeviceInfo.getChannelBoolean().length == channelSize) {
							channelBooleanArr = _sceneDeviceInfo.getChannelBoolean();
						}
						new MultiChoiceDialog(_context, dialogListener, false).showDailog(R.id.l_control_name, "选中为打开，不选为关闭",
								channelArr, channelBooleanArr,channelBooleanForbidden);
					} else if (sceneDeviceInstruction == null || sceneDeviceInstruction.getAcInstructionList() == null
							|| sceneDeviceInstruction.getAcInstructionList().size() <= 0) {
						Toast.makeText(SceneDeviceAddActivity.this, "检查您的设备是否都学习过指令!", Toast.LENGTH_SHORT).show();
					} else {

						// Any other type, and an AC without instruction type 1, picks one of the
						// learned instructions for the current device. The picker opens at the
						// stored instruction's index.
						String[] strInsValue = sceneDeviceInstruction.toArrayString(sceneDeviceInstruction.getAcInstructionList());
						index = sceneDeviceInstruction.getIndexListById(_sceneDeviceInfo.getInstructionId(), sceneDeviceInstruction.getAcInstructionList());

						new PickerDialog(_context, dialogListener).showDailog(R.id.l_control_name, "控制码", 0, strInsValue.length - 1, strInsValue, index);
						
					}

					break;
				case R.id.l_temperature:
					// 温度
					int length = 13;	
					String[] tempratureArr = new String[length];
					for( int i=0 ;i<length ;i++ )
					{
						tempratureArr[i] = ( i + 18 ) + " °C";
					}
					
					new PickerDialog(_context, dialogListener).showDailog(R.id.l_temperature, "温度设置", 0, 12, tempratureArr, _sceneDeviceInfo.getPoint() - 18);
					break;
				case R.id.l_runmode:
					// 运行模式
					String[] runModeArr = { "自动", "制热", "制冷","除湿","通风" };
					// Run mode is stored 1-based, so controlMode 3 opens at index 2 (制冷).
					// refreshUI adds the 1 back.
					new PickerDialog(_context, dialogListener).showDailog(R.id.l_runmode, "模式设置", 0, 4, runModeArr, _sceneDeviceInfo.getControlMode()-1);
					break;
				case R.id.l_windlevel:
					// 风力
					String[] strWindLevelArr = { "自动", "1级", "2级","3级" };
					// Wind level is stored as the index itself: 0 is 自动, and 1 to 3 are the
					// levels.
					new PickerDialog(_context, dialogListener).showDailog(R.id.l_windlevel, "风力设置", 0, 3, strWindLevelArr,_sceneDeviceInfo.getWindLevel());
					break;
				}
			}
		};
		
		/**
		 * Receives the device-type fetch started by getDeviceTypeList. On result 1 it copies the
		 * app-wide types into _deviceType and opens the type picker, just as the row click would
		 * have.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int result = msg.getData().getInt("result");
				switch (msg.what) {
				case 144:
					if (result == 1) {
						_deviceType.setDeviceTypeList( myApplication.deviceTypes );
						
						String[] strDeviceType = _deviceType.toArrayString(); 
						int index = _deviceType.getIndexTypeListById( currDevice.getType());
						if( strDeviceType != null && strDeviceType.length > 0)
						{
							new PickerDialog(_context, dialogListener).showDailog(R.id.l_device_type,"设备类型",0, strDeviceType.length-1, strDeviceType,index);
						}
						else
						{
							Toast.makeText(SceneDeviceAddActivity.this, "可用的设备类型没有,检查您的设备是否都学习过指令!", Toast.LENGTH_SHORT).show();
						}
					
					} else {
						Toast.makeText(_context, "初使化设备类型失败,请重新进入!", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}

		};
		
		/**
		 * Receives each dialog's result. The bundle carries "dailogId", the row id the dialog was
		 * opened with, and "value", the pick. Every handled case ends with initView so the form
		 * shows the change.
		 */
		DialogListener dialogListener = new DialogListener() {
			@Override
			public void refreshUI() {
				
			}
			
			@Override
			public void refreshUI(Bundle bundle) {
			
				int _val = 0;
				String _strVal = "";
				switch (bundle.getInt("dailogId")) {
				case R.id.l_device_type:
					_val = bundle.getInt("value");
					// The value is the picked index into the type list.
					DeviceType _tempDeviceType = _deviceType.getDeviceTypeList().get(_val);
					// Picking the type already shown changes nothing and only redraws.
					if (_tempDeviceType.getId() != currDevice.getType()) {
						_currDeviceList = myApplication.findDeviceListByType(_tempDeviceType.getId());
						// A type with no devices shows a toast and returns before the redraw;
						// currDevice stays as it was.
						if( _currDeviceList != null && _currDeviceList.size() <= 0) {
							Toast.makeText(SceneDeviceAddActivity.this, "此设备类在现有设备中不存在.请重新选择", Toast.LENGTH_LONG).show();
							return;
						}
						// The first device of the new type becomes current, and the entry's
						// type-specific fields are reset below.
						currDevice = _currDeviceList.get(0);
						_sceneDeviceInfo.setDeviceId(currDevice.getId());

						// An AC device sets isAC to 1. When its instruction type is 0, the first
						// learned instruction's id is stored; its other fields are not copied.
						if (currDevice.getType() == 1) {
							_sceneDeviceInfo.setIsAC(1);
							ACDevices acDevice = (ACDevices) currDevice;
							if (acDevice.getInstructionType() == 0) {

								SceneDeviceInstruction sceneDeviceInstruction = GlobalModels.sceneDeviceInsList.findSceneDeviceInstruction(currDevice.getId());
								if (sceneDeviceInstruction != null
										&& sceneDeviceInstruction.getAcInstructionList() != null
										&& sceneDeviceInstruction.getAcInstructionList().size() > 0) {
									ACInstruction _ins = sceneDeviceInstruction.getAcInstructionList().get(0);
									_sceneDeviceInfo.setInstructionId(_ins.getId());
								}
							}
						} else {
							// isAC is 0 by default and becomes 3, 4, 5 or 6 for types 8, 9, 10 and
							// 11. Those types and type 6 start with instruction id 0 and power
							// switch 1.
							_sceneDeviceInfo.setIsAC(0);
							
							if (currDevice.getType() == 6) {
								_sceneDeviceInfo.setInstructionId(0);
								_sceneDeviceInfo.setPowerSwitch(1);
							} else if (currDevice.getType() == 8) {
								_sceneDeviceInfo.setIsAC(3);
								_sceneDeviceInfo.setInstructionId(0);
								_sceneDeviceInfo.setPowerSwitch(1);
							} else if (currDevice.getType() == 9) {
								_sceneDeviceInfo.setIsAC(4);
								_sceneDeviceInfo.setInstructionId(0);
								_sceneDeviceInfo.setPowerSwitch(1);
							} else if (currDevice.getType() == 10) {
								_sceneDeviceInfo.setIsAC(5);
								_sceneDeviceInfo.setInstructionId(0);
								_sceneDeviceInfo.setPowerSwitch(1);
							} else if (currDevice.getType() == 11) {
								_sceneDeviceInfo.setIsAC(6);
								_sceneDeviceInfo.setInstructionId(0);
								_sceneDeviceInfo.setPowerSwitch(1);
							} else if (currDevice.getType() == 7) {
								// The channel string has one '0' per channel, cut from a
								// 15-character run, so the channel count must lie between 0 and
								// 15.
								int channelSize =  currDevice.getSwitchStatus();
								String channel = "000000000000000".substring(0, channelSize);
								_sceneDeviceInfo.setChannel(channel);
							} else {
								// Any other type defaults to its first learned instruction, when
								// one exists.
								SceneDeviceInstruction sceneDeviceInstruction = GlobalModels.sceneDeviceInsList.findSceneDeviceInstruction(currDevice.getId());
								if (sceneDeviceInstruction != null
										&& sceneDeviceInstruction.getAcInstructionList() != null
										&& sceneDeviceInstruction.getAcInstructionList().size() > 0) {
									ACInstruction _ins = sceneDeviceInstruction.getAcInstructionList().get(0);
									_sceneDeviceInfo.setInstructionId(_ins.getId());
								}
							}
						}
					}

					break;
				case R.id.l_device_name:
					_val = bundle.getInt("value");
					// Same per-type defaults as a type change, except that an AC device only gets
					// isAC 1 and keeps its stored instruction.
					currDevice = _currDeviceList.get(_val);
					_sceneDeviceInfo.setDeviceId(currDevice.getId());
					if (currDevice.getType() == 1) {
						_sceneDeviceInfo.setIsAC(1);
					} else {
						_sceneDeviceInfo.setIsAC(0);
						if (currDevice.getType() == 6) {
							_sceneDeviceInfo.setInstructionId(0);
							_sceneDeviceInfo.setPowerSwitch(1);
						} else if (currDevice.getType() == 8) {
							_sceneDeviceInfo.setIsAC(3);
							_sceneDeviceInfo.setInstructionId(0);
							_sceneDeviceInfo.setPowerSwitch(1);
						} else if (currDevice.getType() == 9) {
							_sceneDeviceInfo.setIsAC(4);
							_sceneDeviceInfo.setInstructionId(0);
							_sceneDeviceInfo.setPowerSwitch(1);
						} else if (currDevice.getType() == 10) {
							_sceneDeviceInfo.setIsAC(5);
							_sceneDeviceInfo.setInstructionId(0);
							_sceneDeviceInfo.setPowerSwitch(1);
						} else if (currDevice.getType() == 11) {
							_sceneDeviceInfo.setIsAC(6);
							_sceneDeviceInfo.setInstructionId(0);
							_sceneDeviceInfo.setPowerSwitch(1);
						} else if (currDevice.getType() == 7) {
							int channelSize =  currDevice.getSwitchStatus();
							String channel = "000000000000000".substring(0, channelSize);
							_sceneDeviceInfo.setChannel(channel);
						} else {
							SceneDeviceInstruction sceneDeviceInstruction = GlobalModels.sceneDeviceInsList.findSceneDeviceInstruction(currDevice.getId());
							if (sceneDeviceInstruction != null
									&& sceneDeviceInstruction.getAcInstructionList() != null
									&& sceneDeviceInstruction.getAcInstructionList().size() > 0) {
								ACInstruction _ins = sceneDeviceInstruction.getAcInstructionList().get(0);
								_sceneDeviceInfo.setInstructionId(_ins.getId());
							}
						}
					}
					break;
				case R.id.l_control_name:
					// For an AC device with instruction type 1 the value is the power switch.
					// Otherwise the value indexes the learned instructions, and switch, mode,
					// temperature and wind are copied from the picked instruction.
					if (_sceneDeviceInfo.getIsAC() == 1) {
						_val = bundle.getInt("value");
						ACDevices addeicre = (ACDevices) currDevice;
						if (addeicre.getInstructionType() == 1) {
							_sceneDeviceInfo.setPowerSwitch(_val);
						} else {
							ACInstruction _ins = GlobalModels.sceneDeviceInsList
									.findSceneDeviceInstruction(currDevice.getId()).getAcInstructionList()
									.get(_val);
							_sceneDeviceInfo.setInstructionId(_ins.getId());

							_sceneDeviceInfo.setPowerSwitch(_ins.getSwitch_());
							_sceneDeviceInfo.setControlMode(_ins.getModel());
							// An instruction temperature of 0 is replaced by
							// GlobalModels.minTemperature.
							int temp = (_ins.getTemperature() == 0) ? GlobalModels.minTemperature : _ins.getTemperature();
							_sceneDeviceInfo.setPoint(temp);
							_sceneDeviceInfo.setWindLevel(_ins.getPower());
						}

					} else if (currDevice.getType() == 6 ) {
							_val = bundle.getInt("value");
							_sceneDeviceInfo.setInstructionId(_val);
					} else if (currDevice.getType() == 8
							|| currDevice.getType() == 9
							|| currDevice.getType() == 10
							|| currDevice.getType() == 11) {
						_val = bundle.getInt("value");
						_sceneDeviceInfo.setPowerSwitch(_val);
					}else if (currDevice.getType() == 7) {

						// Here the value is a comma-separated string of numbers. Each number n
						// sets character n of an all-zero channel string to '1'. With 4 channels
						// and "0,2", "0000" becomes "1000" and then "1010". An empty string leaves
						// every channel at '0'.
						_strVal = bundle.getString("value");
						
						int channelSize =  currDevice.getSwitchStatus();
						String channel = "000000000000000".substring(0, channelSize);
						if( _strVal.length() >0)
						{
							String[] strChannel = _strVal.split(",");
							for (int i = 0; i < strChannel.length; i++) {
								channel =  channel.substring(0,  Integer.parseInt(strChannel[i])) + "1" +channel.substring(Integer.parseInt(strChannel[i]) + 1);
							}
						}
						_sceneDeviceInfo.setChannel(channel);
					} else {
						// Any other type: the value indexes the current device's learned
						// instructions, and only the instruction id is stored.
						_val = bundle.getInt("value");

						ACInstruction _ins = GlobalModels.sceneDeviceInsList.findSceneDeviceInstruction(currDevice.getId())
								.getAcInstructionList().get(_val);
						_sceneDeviceInfo.setInstructionId(_ins.getId());
					}
					break;				
				case R.id.l_temperature:
					_val = bundle.getInt("value");
					// The stored point is GlobalModels.minTemperature plus the picked index.
					_sceneDeviceInfo.setPoint(GlobalModels.minTemperature + _val);
					break;
				case R.id.l_runmode:
					_val = bundle.getInt("value");
					// Turns the 0-based pick back into the 1-based run mode.
					_sceneDeviceInfo.setControlMode(_val + 1);
					break;
				case R.id.l_windlevel:
					_val = bundle.getInt("value");
					_sceneDeviceInfo.setWindLevel(_val);
					break;
				}
				initView();
			}
		};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_add_device);
		_context = this;
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		initActionBarItem();
		actionBar.setTitle("添加设备");
		actionBar.setOnActionBarListener(onActionBarLis);
		
		// The extras are action, currSceneID and position; the scene is then looked up in
		// GlobalModels by that id.
		action = getIntent().getIntExtra("action", 0);
		currSceneID = getIntent().getIntExtra("currSceneID", -1);
		position = getIntent().getIntExtra("position", -1);
		_scene = GlobalModels.sceneList.findById(currSceneID);
		
		_deviceList = myApplication.deviceList;
		_deviceType.setDeviceTypeList( myApplication.deviceTypes );
		
		// With a position, the existing entry is loaded and its device is looked up by the entry's
		// device id.
		if( position != -1 ) {
			_sceneDeviceInfo = _scene.getDeviceInfoList().get(position);
			currDevice = myApplication.findDeviceByID(_sceneDeviceInfo.getDeviceId()) ;
		} else {
			if (_deviceList != null && _deviceList.size() > 0) {
				currDevice = _deviceList.get(0);
			} else {
				// With no devices, a blank AC device with id 0 and type 1 stands in so the form
				// can still be drawn.
				currDevice = new ACDevices();
				currDevice.setId(0);
				currDevice.setType(1);
				currDevice.setName("");
			}
			
			_sceneDeviceInfo = new SceneDeviceInfo();
			_sceneDeviceInfo.setDeviceId(currDevice.getId());
			// 是空调
			int insId = -1;
			ACInstruction _ins = null;
			if (currDevice.getType() == 1) {
				ACDevices acdevice = (ACDevices) currDevice;
				_sceneDeviceInfo.setIsAC(1);
				// An AC device with instruction type 1 is set by power, mode, temperature and wind
				// instead of a learned instruction, so none is looked up.
				if (acdevice.getInstructionType() == 1) {
					_sceneDeviceInfo.setIsAC(1);
				} else {
					SceneDeviceInstruction _sceneIns = GlobalModels.sceneDeviceInsList.findSceneDeviceInstruction(currDevice.getId());
					if (_sceneIns != null) {
						ArrayList<ACInstruction> listIns = _sceneIns.getAcInstructionList();
						if (listIns != null && listIns.size() > 0) {
							_ins = listIns.get(0);
							insId = _ins.getId();

						}
					}
				}
			} else {
				_sceneDeviceInfo.setIsAC(0);
				SceneDeviceInstruction _sceneIns = GlobalModels.sceneDeviceInsList.findSceneDeviceInstruction(currDevice.getId());
				if (_sceneIns != null) {
					ArrayList<ACInstruction> listIns = _sceneIns.getAcInstructionList();
					if (listIns != null && listIns.size() > 0) {
						_ins = listIns.get(0);
						insId = _ins.getId();
					}
				}
			}

			// Defaults come from the first learned instruction when there is one. Otherwise the
			// entry is on, in mode 1 (自动), at minTemperature, with wind 0 (自动).
			if (_ins != null) {
				_sceneDeviceInfo.setInstructionId(insId);
				_sceneDeviceInfo.setPowerSwitch( _ins.getSwitch_());
				_sceneDeviceInfo.setControlMode( _ins.getModel() );
				int temp = (_ins.getTemperature() == 0) ? GlobalModels.minTemperature : _ins.getTemperature();
				_sceneDeviceInfo.setPoint(temp);
				_sceneDeviceInfo.setWindLevel(_ins.getPower());

			} else {
				_sceneDeviceInfo.setInstructionId(insId);
				_sceneDeviceInfo.setPowerSwitch( 1 );
				_sceneDeviceInfo.setControlMode( 1 );
				_sceneDeviceInfo.setPoint(GlobalModels.minTemperature);
				_sceneDeviceInfo.setWindLevel( 0 );
			}
		}
		// Fills the device-name picker with devices of the current device's type.
		_currDeviceList = myApplication.findDeviceListByType( currDevice.getType());
		
		l_ac = (LinearLayout) findViewById(R.id.l_ac);
		l_device_type = (LinearLayout) findViewById(R.id.l_device_type);
		l_device_name = (LinearLayout) findViewById(R.id.l_device_name);
		l_control_name = (LinearLayout) findViewById(R.id.l_control_name);
		
		l_runmode = (LinearLayout) findViewById(R.id.l_runmode);
		l_windlevel = (LinearLayout) findViewById(R.id.l_windlevel);
		l_temperature = (LinearLayout) findViewById(R.id.l_temperature);
		
		txt_device_type = (TextView) findViewById(R.id.txt_device_type);
		txt_device_name = (TextView) findViewById(R.id.txt_device_name);
		txt_control_name = (TextView) findViewById(R.id.txt_control_name);
		
		txt_runmode = (TextView) findViewById(R.id.txt_runmode);
		txt_windlevel = (TextView) findViewById(R.id.txt_windlevel);
		txt_temperature = (TextView) findViewById(R.id.txt_temperature);		
		
		l_device_type.setOnClickListener(row_ClickListener);
		l_device_name.setOnClickListener(row_ClickListener);
		l_control_name.setOnClickListener(row_ClickListener);
		
		l_temperature.setOnClickListener(row_ClickListener);
		l_runmode.setOnClickListener(row_ClickListener);
		l_windlevel.setOnClickListener(row_ClickListener);
		
		// Draws the form only after every view has been found, because initView writes to those
		// views.
		initView();
		
	}
	/**
	 * Redraws the form from currDevice and _sceneDeviceInfo. Besides drawing, it reloads
	 * sceneDeviceInstruction and may write a default point back into the entry.
	 */
	public void initView() {

		sceneDeviceInstruction = GlobalModels.sceneDeviceInsList.findSceneDeviceInstruction(currDevice.getId());

		txt_device_type.setText(_deviceType.getDeviceTypeById(currDevice.getType()) == null ? ""
				: _deviceType.getDeviceTypeById(currDevice.getType()).getName());
		txt_device_name.setText(currDevice.getName());

		if (_sceneDeviceInfo.getIsAC() == 1) {
			// A point of 0 is replaced by minTemperature and stored, so the temperature picker
			// opens at a valid index.
			int _point = _sceneDeviceInfo.getPoint() == 0 ? GlobalModels.minTemperature : _sceneDeviceInfo.getPoint();
			_sceneDeviceInfo.setPoint(_point);
			ACDevices acdevice = (ACDevices) currDevice;
			// The temperature, mode and wind rows are shown only for an AC device with instruction
			// type 1; other AC devices show the chosen instruction's text.
			if (acdevice.getInstructionType() == 1) {
				l_ac.setVisibility(View.VISIBLE);
				txt_control_name.setText(_sceneDeviceInfo.getPowerSwitchString());
				txt_temperature.setText(_point + " °C");
				txt_runmode.setText(_sceneDeviceInfo.getControlModeString());
				txt_windlevel.setText(_sceneDeviceInfo.getWindLevelString());
			} else {
				l_ac.setVisibility(View.GONE);
				txt_control_name.setText(_sceneDeviceInfo.toStringAC()+"");
			}

		} else {
			l_ac.setVisibility(View.GONE);
			if (currDevice.getType() == 6) {
				txt_control_name.setText(_sceneDeviceInfo.getInstructionId() == 0 ? "关" : "开");
			} else if (currDevice.getType() == 8
						|| currDevice.getType() == 9
						|| currDevice.getType() == 10
						|| currDevice.getType() == 11) {
				txt_control_name.setText(_sceneDeviceInfo.getPowerSwitch() == 0 ? "撤防" : "布防");
			}else if (currDevice.getType() == 7) {
				txt_control_name.setText(_sceneDeviceInfo.getChannelString()+"");
			} else {
				// Other types show the instruction found by device id and instruction id. When
				// none is found, the control text is left as it was.
				ACInstruction _ins = GlobalModels.sceneDeviceInsList.findInsByDeviceIdAndInsId(_sceneDeviceInfo.getDeviceId(), _sceneDeviceInfo.getInstructionId());
				if (_ins != null) {
					txt_control_name.setText( _ins + "");
				}
			}
		}

	}
	/**
	 * Position -1 closes the screen without saving; the save item runs Save.
	 */
	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
		@Override
		public void onActionBarItemClicked(int position) {
			if (position == -1) {
				SceneDeviceAddActivity.this.finish();
			} else {
				ActionBarItem item = actionBar.getItem(position);
				switch (item.getItemId()) {
				case R.id.action_bar_save:
					Save();
					break;
				default:
					break;
				}
			}
		}
	};
	private void initActionBarItem() {
		saveAbItem = actionBar.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_save).setContentDescription(
						"save");
		actionBar.addItem(saveAbItem, R.id.action_bar_save);
	}
	
	/**
	 * Requests device types only when the app-wide list is null or empty, and the reply goes to
	 * mHandler. When the list is already filled, nothing happens here.
	 */
	private void getDeviceTypeList() {
		if (deviceManager == null) {
			deviceManager = new DeviceManager();
		}
		if( myApplication.deviceTypes == null || myApplication.deviceTypes.size() <= 0 )
		{
			deviceManager.getDeviceTypeList(this, mHandler);
		}
	}
	public void Save() {

		if (action == 0) {
			// The scene in GlobalModels is changed before the request is sent, so the local list
			// holds the new entry even if saving fails. Saving again after a failure does not add
			// it a second time.
			if (!GlobalModels.sceneList.findById(currSceneID).getDeviceInfoList().contains(_sceneDeviceInfo))
				GlobalModels.sceneList.findById(currSceneID).getDeviceInfoList().add(_sceneDeviceInfo);
		} else {
			// Editing removes the entry at position and inserts the new one at the same index, so
			// the order of the scene's devices is kept.
			GlobalModels.sceneList.findById(currSceneID).getDeviceInfoList().remove(position);
			GlobalModels.sceneList.findById(currSceneID).getDeviceInfoList().add(position, _sceneDeviceInfo);
		}

		SendHttpRequest();

	}

	/**
	 * Sends the whole scene, not only this entry. The name, order and id come from _scene, and the
	 * device controls are the JSON of the scene as changed by Save. The reply arrives in myHandler
	 * with what 36.
	 */
	public void SendHttpRequest() {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid() + "");
		reqParaMap.put("action", "1");
		reqParaMap.put("name", _scene.getSceneName() + "");
		reqParaMap.put("id", currSceneID + "");
		reqParaMap.put("byOrder", _scene.getByorder() + "");
		reqParaMap.put("custom", "1");
		reqParaMap.put("deviceControls", GlobalModels.sceneList
				.findById(currSceneID).transferToJsonDeviceControls() + "");
		
		GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
				getResources().getString(R.string.URL_SCENE_SAVE), myHandler, 36);

	}
	/**
	 * A reply that fails ResultCheck only stops the progress dialog, leaving the screen open so
	 * Save can be run again. On success it returns result 1 with the extra "result" set to "1" and
	 * finishes.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 检查通讯是否成功
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
				return;
			}
			msg.getData().getString("ReceiveMessage");
			switch (msg.what) {
			case 36:
				stopProgressDialog();
				Intent intent = new Intent();
		        intent.putExtra("result", "1");    
		        setResult(1,intent);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

}
