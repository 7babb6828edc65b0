/*
 * Adds a new device or edits an existing one, and can also delete it or learn a security device's
 * ID through its gateway. Device types, rooms, smart terminals and gateways fill the spinners.
 * Each comes from the application's cached lists or from a manager request whose reply reaches
 * mHandler. The selected type decides which input rows are shown. Save validates the fields and
 * posts them to one of three save URLs. myHandler handles the save reply and the ID request and
 * poll replies, and handlerDelayed re-sends a poll until the gateway reports an ID or the retries
 * run out.
 */
package com.cymevel.gmobile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.activity.fragment.RoomFragment;
import com.cymevel.gmobile.activity.fragment.SmartUpFragment;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.manage.DeviceManager;
import com.cymevel.gmobile.manage.RoomManager;
import com.cymevel.gmobile.manage.SettingManager;
import com.cymevel.gmobile.model.BaseDevice;
import com.cymevel.gmobile.model.DeviceType;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Mediator;
import com.cymevel.gmobile.model.Room;
import com.cymevel.gmobile.model.SecurityBean;
import com.cymevel.gmobile.model.TVAudioBean;
import com.cymevel.gmobile.model.TerminalBean;
import com.cymevel.gmobile.util.CheckUtil;
import com.cymevel.gmobile.util.HttpURLTools;
import com.cymevel.gmobile.util.StringCookieRequest;
import com.cymevel.gmobile.util.TransferFormJsonUtil;
import com.cymevel.gmobile.util.VolleyErrerUtil;
import com.cymevel.gmobile.view.MyCustomDialog;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAddActivity extends BaseActivity {
	private ActionBar actionBar;
	private ActionBarItem saveAbItem;
	LinearLayout l_barcode,l_smart_used,l_deviceid,l_devicemid;
	Button btn_autouid,btn_barcode;
	private TextView del_device_txt;
	private TextView deleteContentTxt;
	InputMethodManager imm;
	TextView txt_id,txt_name;
	private Spinner spinner_type,spinner_smart_used,spinner_location,spinner_mid;
	/**
	 * Zero means add; any other value is treated as edit. It is also sent as the "action"
	 * parameter on save.
	 */
	int action = 0;
	/**
	 * Minus one means there is no existing device record. The value is sent as the "id" parameter
	 * when saving or deleting.
	 */
	int currSelDeviceID = -1;
	/**
	 * The room the device had when the screen opened. A successful edit compares it with the saved
	 * room to decide whether the device is appended to the application's device list.
	 */
	int old_roomid=0;
	int deviceType=2;
	BaseDevice _device;
	/**
	 * Terminals offered for the current type. It is rebuilt by changeSmartList, and getSmartIndex
	 * searches it.
	 */
	List<TerminalBean> fliterTermainals = null;
	private RoomManager mRoomManager;
	private DeviceManager mDeviceManager;
	private int position = -1;
	private SettingManager mSettingManager;
	/**
	 * Receives the replies to the managers' list and detail requests; each case checks result == 1
	 * before reading the "data" entry of the bundle.
	 */
	private Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	      Bundle bundle = msg.getData();
	      int result = bundle.getInt("result");
	      switch (msg.what) {
	      /* -----------------------------getRoomList-------------------------- */
	      case 137:
	        if (result == 1) {
	          myApplication.rooms = bundle.getParcelableArrayList("data");
	          if (myApplication.rooms != null) {
	              // 将可选内容与ArrayAdapter连接起来
	              ArrayAdapter<Room> adapterRoom = new ArrayAdapter<Room>(_context, android.R.layout.simple_spinner_item,
	            		  myApplication.rooms);
	              // 设置下拉列表的风格
	              adapterRoom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	              // 将adapter 添加到spinner中
	              spinner_location.setAdapter(adapterRoom);
	              // If the device's room is not in the list, the selection falls back to index 0,
	              // the first room.
	              spinner_location.setSelection(getRoomIndexByRoomId(_device.getRoomId()));
	              spinner_location.setPrompt("请选 择房间!");
	            }
	        }else{
	        	Toast.makeText(_context, "初使化房间失败,请重试!", Toast.LENGTH_SHORT).show();
	        }
	        break;
	     /* -----------------------------getDeviceTypeList-------------------------- */
	      case 144:
	    	  if (result == 1) {
	          myApplication.deviceTypes = bundle.getParcelableArrayList("data");
	          if (myApplication.deviceTypes != null) {
	              // 将可选内容与ArrayAdapter连接起来
	              ArrayAdapter<DeviceType> adapterType = new ArrayAdapter<DeviceType>(_context, android.R.layout.simple_spinner_item,
	            		  myApplication.deviceTypes);
	              // 设置下拉列表的风格
	            adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	              // 将adapter 添加到spinner 中
	            spinner_type.setAdapter(adapterType);
	            // The listener is attached before setSelection, so the selection can fire
	            // onItemSelected, which arranges the rows and rebuilds the terminal list for that
	            // type.
	            spinner_type.setOnItemSelectedListener(spinner_OnItemSelectedListener);
	            spinner_type.setSelection(getDeviceTypeIndexByTypeId(_device.getType()));
	            }
	          }else{
	        	Toast.makeText(_context, "初使化设备类型失败,请重新进入!", Toast.LENGTH_SHORT).show();  
	          }
	         break;
	     /* -----------------------------getTerminal-------------------------- */
	      case 145:
	    	  if (result == 1) {
	    		  myApplication.terminals = bundle.getParcelableArrayList("data");
	    		  // Filters the freshly loaded terminals by the device's current type and
	    		  // reselects its terminal.
	    		  changeSmartList(_device.getType());
	          }else{
	        	Toast.makeText(_context, "初使化设备类型失败,请重新进入!", Toast.LENGTH_SHORT).show();  
	          }
	         break;
	     /*-------------------user设备列表--------------------------*/
	      case 136:
	      case 148:
	      case 149:
	    	  if (result == 1) {
	    		  // The device is replaced by the detailed copy from the reply, so later reads of
	    		  // its room, type and terminal see the server values.
	    		  _device = bundle.getParcelable("data");
	    		  spinner_location.setSelection(getRoomIndexByRoomId(_device.getRoomId()));
	          }else{
	        	Toast.makeText(_context, "初使化设备类型失败,请重新进入!", Toast.LENGTH_SHORT).show();  
	          }
	         break;
	      }
	    }
	  };
	AdapterView.OnItemSelectedListener spinner_OnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes myApplication.deviceTypes directly, which holds because each
			// adapter on spinner_type is built on that same list.
			DeviceType _t = myApplication.deviceTypes.get(position);
			// Types 6 and 7 cannot be chosen here; the spinner jumps back to index 0, which fires
			// this listener again for that entry.
			if(_t.getId()==6 || _t.getId()==7){
				Toast.makeText(DeviceAddActivity.this, "智能开关和插座直接绑定即可,无需在此添加。", Toast.LENGTH_SHORT).show();
				spinner_type.setSelection(0);
				return;
			}
			// Types 8 to 11 take a typed device ID and a gateway. The barcode row is shown only
			// when adding, so an edited device keeps its ID.
			if(_t.getId()==8 || _t.getId()==9 || _t.getId()==10 || _t.getId()==11){
				if(DeviceAddActivity.this.action==0){
					l_barcode.setVisibility(View.VISIBLE);
				}else{
					l_barcode.setVisibility(View.GONE);
				}
				l_smart_used.setVisibility(View.GONE);
				l_deviceid.setVisibility(View.VISIBLE);
				l_devicemid.setVisibility(View.VISIBLE);
				// Only a new device gets a prefix. For type 10 the field becomes "0A-01-00-00-00",
				// five of the eight groups checkDivceId requires, so the user, a scan or the
				// gateway poll must supply the last three.
				if(currSelDeviceID == -1){
					if(_t.getId()==8){
						txt_id.setText("08-01-00-00-00");
					}else if(_t.getId()==9){
						txt_id.setText("09-01-00-00-00");
					}else if(_t.getId()==10){
						txt_id.setText("0A-01-00-00-00");
					}else if(_t.getId()==11){
						txt_id.setText("0B-01-00-00-00");
					}
				}
			}else if(_t.getId()==12 || _t.getId()==13){
				l_smart_used.setVisibility(View.GONE);
				l_deviceid.setVisibility(View.GONE);
				l_barcode.setVisibility(View.GONE);
				l_devicemid.setVisibility(View.VISIBLE);
			}else{
				// Clearing the ID also runs the text watcher set up in setEditTextAutoCompletion.
				txt_id.setText("");
				l_smart_used.setVisibility(View.VISIBLE);
				l_deviceid.setVisibility(View.GONE);
				l_barcode.setVisibility(View.GONE);
				l_devicemid.setVisibility(View.GONE);
				if(_t.getId()==12 || _t.getId()==13){
					l_smart_used.setVisibility(View.GONE);
				}
			}
			// Runs for every type that passes the 6/7 check, so the terminal spinner always
			// matches the chosen type.
			changeSmartList(_t.getId());
		}

		public void onNothingSelected(AdapterView<?> parent) {
			Log.d("test", "onNothingSelected ");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
		_context=this;
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		initActionBarItem();
		actionBar.setTitle(getResources().getString(R.string.t_smartup));
		actionBar.setOnActionBarListener(onActionBarLis);
		// A device ID of -1 means add; otherwise the intent must also carry the device as a
		// parcelable under "device".
		currSelDeviceID=getIntent().getIntExtra("currSelDeviceID", -1);
		position = getIntent().getIntExtra("position", -1);
		action = getIntent().getIntExtra("action", 0);
		deviceType = getIntent().getIntExtra("type", 2);
		if(currSelDeviceID != -1){
			_device=(BaseDevice)getIntent().getExtras().getParcelable("device");
			old_roomid=_device.getRoomId();
		}else{
			_device = new BaseDevice();
		}
		// initView reads _device and action, so both must be set before it runs.
		initView();
	}
	private void initActionBarItem() {
		saveAbItem = actionBar.newActionBarItem(NormalActionBarItem.class)
		        .setDrawable(R.drawable.action_save)
		        .setContentDescription("save");
		actionBar.addItem(saveAbItem, R.id.action_bar_save);
	}
	/**
	 * Leaving the screen removes a queued ID poll; a poll reply still on its way then finds no
	 * polls left and queues none.
	 */
	@Override
	protected void onDestroy() {
		times = 0;
		handlerDelayed.removeCallbacks(runnable);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume. In edit mode it reloads the name and the three selections from
		// _device, undoing any unsaved spinner changes made before the screen went to the
		// background.
		if(action == 0){
			actionBar.setTitle(getResources().getString(R.string.t_smartup) +"  "+getResources().getString(R.string.t_sub_smart_add_device));
		}else{
			txt_id.setEnabled(false);
			l_barcode.setVisibility(View.GONE);
			actionBar.setTitle(getResources().getString(R.string.t_smartup) + "  " + getResources().getString(R.string.t_sub_smart_edit_device));
			txt_name.setText("" + _device.getName());
			spinner_type.setSelection(getDeviceTypeIndexByTypeId(_device.getType()));
			// getSmartIndex reads fliterTermainals, so the terminal list must already have been
			// built by changeSmartList.
			spinner_smart_used.setSelection(getSmartIndex(_device.gettId()));
			spinner_location.setSelection(getRoomIndexByRoomId(_device.getRoomId()));
		}
	}
	
	 /**
	  * Linear search by id; an unknown id returns 0, so the spinner shows the first type rather
	  * than nothing.
	  */
	 private int getDeviceTypeIndexByTypeId(int typeId){
			for(int i=0;i<myApplication.deviceTypes.size();i++){
				if(myApplication.deviceTypes.get(i).getId()==typeId){
					return i;
				}
			}
			return 0;
	 }
	 /**
	  * Same fallback as the type search: an unknown room id selects index 0.
	  */
	 private int getRoomIndexByRoomId(int roomId){
			for(int i=0;i<myApplication.rooms.size();i++){
				if(myApplication.rooms.get(i).getId()==roomId){
					return i;
				}
			}
			return 0;
	 }
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		// Menu item id 2 saves; the home button closes the screen.
		case 2:
			Save();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	};
	
	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
	    @Override
	    public void onActionBarItemClicked(int itemId) {
	      // An item id of -1 is treated as the bar's home action and closes the screen.
	      if (itemId == -1) {
	        finish();
	      } else {
	        ActionBarItem item = actionBar.getItem(itemId);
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

	  @SuppressLint("NewApi")
	  public void initView(){
			l_deviceid=(LinearLayout)findViewById(R.id.l_deviceid);
			l_devicemid=(LinearLayout)findViewById(R.id.l_device_mid);
			l_barcode=(LinearLayout)findViewById(R.id.l_barcode);      
			l_smart_used=(LinearLayout)findViewById(R.id.l_smart_used);
			btn_barcode=(Button)findViewById(R.id.btn_barcode);
			btn_autouid=(Button)findViewById(R.id.btn_autouid);
			txt_id = (TextView)findViewById(R.id.txt_id);
			txt_name = (TextView)findViewById(R.id.txt_name); 
			spinner_type = (Spinner)findViewById(R.id.spinner_type);
			spinner_smart_used = (Spinner)findViewById(R.id.spinner_smart_used);
			spinner_location = (Spinner)findViewById(R.id.spinner_location);
			spinner_mid = (Spinner)findViewById(R.id.spinner_mid);
			btn_barcode.setOnClickListener(_onClickListener);
			btn_autouid.setOnClickListener(_onClickListener);
			del_device_txt=(TextView)findViewById(R.id.del_device_txt);
			// Only edit mode shows the delete link, so a new device has no delete path.
			if(action == 0){
				del_device_txt.setVisibility(View.GONE);
			}else{
				del_device_txt.setVisibility(View.VISIBLE);
				del_device_txt.setOnClickListener(_onClickListener);
			}
			// In edit mode the stored ID is shown, and this setText already passes through no
			// watcher because the watcher is added just below.
			if(currSelDeviceID != -1){
				txt_id.setText(_device.gettId());
			}
			// Installed before the later setText calls, so those are run through the
			// auto-completion too.
			setEditTextAutoCompletion();
				if (GlobalModels.getInstance().availableSmartDevices != null) {
					changeSmartList(_device.getType());
				}
			if(GlobalModels.mediatorList!=null){
				// The gateway list is filtered once, by the type the device has when the screen
				// opens; changing the type later does not refilter it.
				List<Mediator> showmediatorList=new ArrayList<Mediator>();
				for(Mediator m:GlobalModels.mediatorList){
					if(this._device.getType() > 5){//类型大于5的设备只显示包含05-02的网关
						if(m.getMid().contains("05-02")){
							showmediatorList.add(m);
						}
					}else{
						showmediatorList.add(m);
					}
				}
				// 将可选内容与ArrayAdapter连接起来
				ArrayAdapter<Mediator> adaptermediator= new ArrayAdapter<Mediator>(_context, android.R.layout.simple_spinner_item,
						showmediatorList);
				// 设置下拉列表的风格
				adaptermediator.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// 将adapter 添加到spinner 中
				spinner_mid.setAdapter(adaptermediator);
				// When editing, neither the gateway nor the type can be changed, so only the name,
				// room and terminal remain editable.
				if(action !=0){
					spinner_mid.setEnabled(false);
					spinner_type.setEnabled(false);
				}else{
					spinner_mid.setEnabled(true);
				}
			}
			// 23 characters is the full ID length: eight two-digit groups (16) plus seven dashes
			// (7).
			txt_id.setFilters(new InputFilter[] { new InputFilter.LengthFilter(23) }); 
			// This initial layout covers types 8 to 10; the type listener adjusts the rows again
			// once the type spinner is populated.
			if(_device.getType() == 8 || _device.getType() == 9 || _device.getType() == 10){
				l_smart_used.setVisibility(View.GONE);
				l_deviceid.setVisibility(View.VISIBLE);
				l_barcode.setVisibility(View.VISIBLE);
				l_devicemid.setVisibility(View.VISIBLE);
				txt_id.setText("" + _device.gettId());
			} else {
				l_smart_used.setVisibility(View.VISIBLE);
				l_deviceid.setVisibility(View.GONE);
				l_barcode.setVisibility(View.GONE);
			}
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The detail request and the three list requests are asynchronous; their replies
			// arrive on mHandler in any order, and each one reselects from _device when it lands.
			getDeviceDetail();//获取user 设备信息
			getDeviceTypeList();
			getRoomList();
			getTerminalList();
	  }

	  

	  private void getDeviceDetail() {
		  // The detail is fetched only when the device does not already hold it.
		  if(_device.isDetail()==0){
			  if (mDeviceManager == null) {
				  mDeviceManager = new DeviceManager();
			  }
			  // The casts require the parcelable passed in to be of the subclass matching its
			  // type, TVAudioBean for types 2 and 4 and SecurityBean for types 8 to 11.
			  if(_device.getType()==2 || _device.getType() == 4){
				  TVAudioBean tvaudiob = (TVAudioBean)_device;
				  mDeviceManager.getTVAudioDetail(this, mHandler,tvaudiob);
			  }else if(_device.getType()==8 || _device.getType() == 9 || _device.getType() == 10 || _device.getType() == 11){
				  SecurityBean sb = (SecurityBean)_device;
				  mDeviceManager.getSecurityDetail(_context, mHandler,sb);
			  }else{
				  mDeviceManager.getOhterInfraredDetail(_context, mHandler,_device);
			  }
		  }
	  }

	  /**
	   * Case-insensitive match on the terminal ID; no match selects index 0.
	   */
	  private int getSmartIndex(String tid){
			for(int i=0;i<fliterTermainals.size();i++){
				if(fliterTermainals.get(i).getTid().equalsIgnoreCase(tid)){
					return i;
				}
			}
			return 0;
	  }
	  private void changeSmartList(int type){
		  // Type 1 uses the cached terminal list itself; the other types get a new list with the
		  // excluded terminals left out.
		  if(type==1){
				fliterTermainals=this.myApplication.terminals;
			}else{
			    fliterTermainals=new ArrayList<TerminalBean>();
				for(TerminalBean sd : this.myApplication.terminals) {
					if(!sd.getTid().contains("01-10-00")){//类型不为1时排除包含01-10-00的终端
						fliterTermainals.add(sd);
					}
				}
			}
			  // 将可选内容与ArrayAdapter连接起来
			  ArrayAdapter<TerminalBean> adapterSmartUsed = new ArrayAdapter<TerminalBean>(_context, android.R.layout.simple_spinner_item,
					  fliterTermainals);
			  // 设置下拉列表的风格
			  adapterSmartUsed.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			  // 将adapter 添加到spinner 中
			  spinner_smart_used.setAdapter(adapterSmartUsed);
			  // After each rebuild the device's own terminal is reselected, or the first entry if
			  // it is absent.
			  spinner_smart_used.setSelection(getSmartIndex(_device.gettId()));
	  }
	  
	  private void getTerminalList(){
			if (mSettingManager == null) {
	  			mSettingManager = new SettingManager();
	  	  }
	  	  // With terminals already cached, no request is made and the cached rooms are bound to
	  	  // the location spinner; otherwise the list is requested and arrives as case 145.
	  	  if (this.myApplication.terminals != null && this.myApplication.terminals.size()>0) {
	  		// 将可选内容与ArrayAdapter连接起来
		  	    ArrayAdapter<Room> adapterRoom = new ArrayAdapter<Room>(_context, android.R.layout.simple_spinner_item,
		      		  this.myApplication.rooms);
		  	    // 设置下拉列表的风格
		  	    adapterRoom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		  	    // 将adapter 添加到spinner中
		  	    spinner_location.setAdapter(adapterRoom);
		  	    spinner_location.setSelection(getRoomIndexByRoomId(_device.getRoomId()));
		  	    spinner_location.setPrompt("请选 择房间!");
	  	  }else{
	  		  mSettingManager.getTerminalList(this,mHandler);
	  	  }
	  }


	  private void getDeviceTypeList() {
		  if (mDeviceManager == null) {
	  			mDeviceManager = new DeviceManager();
	  	  }
	  	  // A cached, non-empty type list is bound directly; otherwise it is requested and handled
	  	  // in case 144.
	  	  if (this.myApplication.deviceTypes != null && this.myApplication.deviceTypes.size()>0) {
	  		  if (this.myApplication.deviceTypes != null) {
		  	    // 将可选内容与ArrayAdapter连接起来
		  	    ArrayAdapter<DeviceType> adapterType = new ArrayAdapter<DeviceType>(_context, android.R.layout.simple_spinner_item,
		      		this.myApplication.deviceTypes);
		  	    // 设置下拉列表的风格
		  	    adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		  	    // 将adapter 添加到spinner中
		  	    spinner_type.setAdapter(adapterType);
		  	    spinner_type.setOnItemSelectedListener(spinner_OnItemSelectedListener);
		  	  	spinner_type.setSelection(getDeviceTypeIndexByTypeId(_device.getType()));
	  		  }
	  	  }else{
	  		  mDeviceManager.getDeviceTypeList(this,mHandler);
	  	  }
	  }
	  private void getRoomList() {
		  if (mRoomManager == null) {
	  			mRoomManager = new RoomManager();
	  	  }
	  	  // A cached, non-empty room list is bound directly; otherwise it is requested and handled
	  	  // in case 137.
	  	  if (this.myApplication.rooms != null && this.myApplication.rooms.size()>0) {
	  		// 将可选内容与ArrayAdapter连接起来
		  	    ArrayAdapter<Room> adapterRoom = new ArrayAdapter<Room>(_context, android.R.layout.simple_spinner_item,
		      		   this.myApplication.rooms);
		  	    // 设置下拉列表的风格
		  	    adapterRoom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		  	    // 将adapter 添加到spinner中
		  	    spinner_location.setAdapter(adapterRoom);
		  	    spinner_location.setSelection(getRoomIndexByRoomId(_device.getRoomId()));
		  	    spinner_location.setPrompt("请选 择房间!");
	  	  }else{
	  		  mRoomManager.getRoomList(this,mHandler);
	  	  }
	 }
	  
	  
	 View.OnClickListener _onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.del_device_txt:
						showDevDeviceDialog();
						break;
					case R.id.btn_barcode:
						Intent openCameraIntent = new Intent(_context,
								CaptureActivity.class);
						startActivityForResult(openCameraIntent, 0);
						break;
					case R.id.btn_autouid:
						// The gateway that will listen for the security device is whichever is
						// selected in spinner_mid.
						selectedMId = ((Mediator) spinner_mid.getSelectedItem()).getMid();
						for(Mediator m:GlobalModels.mediatorList){
							if(m.getMid().equals(selectedMId)){
								// A gateway with status 0 blocks the request before it is sent. A
								// gateway missing from the global list blocks nothing.
								if(m.getStatus()==0){
									Toast.makeText(DeviceAddActivity.this, "此网关不在线,请检查网络后到设置界面刷新网关列表!", Toast.LENGTH_SHORT).show();
									return;
								}
						   }
						}
						// Asks the gateway to start learning an ID; the reply is message 296.
						SendHttpRequest(3);
						break;
					default:
						break;
				}			
			}
		};

	  	/**
	  	 * Name of the last save attempt, handed to SmartUpFragment only when the save succeeds.
	  	 */
	  	String lastName = "";
	  	/**
	  	 * Gateway ID sent as "mId" with the save, ID request and poll calls. It is refreshed from
	  	 * the spinner before each use.
	  	 */
	  	private String selectedMId="";
		public Handler myHandler = new Handler() {
			// 重写消息处理函数
			public void handleMessage(Message msg) {
				// A reply that fails the shared check only closes the progress dialog.
				if(!GlobalModels.ResultCheck(_context, msg)){
					stopProgressDialog();
					return;
				}
				// If the message cannot be parsed, result stays -1, so a save reply is then
				// handled like a server result of -1.
				int result = -1;
				JSONObject jsonObject = null;
				String data = msg.getData().getString("ReceiveMessage");
				 try {
					 jsonObject = new JSONObject(data);
					 result = GlobalModels.getFromJsonInt(jsonObject,"result");
				 } catch (JSONException e) {
					Log.i("SmartUpFragment", "transferFormJson() error", e);
				}
				switch (msg.what) {
					case 2:
						if(result==1){
							SmartUpFragment.lastAddName=lastName;
							// Adding sets the refresh flags of the room views. An edit that moved
							// the device to another room appends it to the application's device
							// list.
							if(action==0){
								RoomDeviceListActivity.is_refresh = true;
								RoomFragment.is_refresh = true;
							}else if(old_roomid!=_device.getRoomId()){
								myApplication.deviceList.add(_device);
							}
							// The broadcast and RESULT_OK let the screens showing device lists
							// refresh before this screen closes.
							Intent intent = new Intent("refresh.device.list.Action");
							intent.putExtra("type", 0);
							sendBroadcast(intent);
							setResult(RESULT_OK);
							finish();
						}else{
							// Result codes other than the ones listed show no message, but the
							// dialog is still closed below and the screen stays open.
							if(result==-1){
								showToast("当前选择的智能终端已存在空调设备！");
							}else if(result==-2){
								showToast("设备名称重复！");
							}else if(result==-3){
								showToast("用户已断开！");
							}else if(result==-4 || result==0){
								showToast("设备已经绑定其它网关！不能添加");
							}
						}
						stopProgressDialog();
						break;
					// Reply to the room list request sent with what 2: the screen simply closes.
					case 3:
						stopProgressDialog();
						finish();
						break;
					case 296:
						if (result==1){
							// The gateway accepted the learn request. Seven polls are allowed,
							// with the first after three seconds.
							times=7;
							handlerDelayed.postDelayed(runnable, 3000);
						}else{
							stopProgressDialog();
						}
						break;
					case 297:
						// Each poll reply uses up one of the allowed polls before its result is
						// examined.
						times--;
						Log.i("TAG", "lumo-test-times="+times+"    result="+result);
						switch(result){
						case 1:
							handlerDelayed.removeCallbacks(runnable);
							// The gateway's answer completes the type prefix; for type 8 and an
							// answer of "AB-CD-EF" the field becomes "08-01-00-00-00-AB-CD-EF",
							// which passes checkDivceId.
							String msgContent = GlobalModels.getFromJsonString(jsonObject,"msgContent");
							DeviceType _entityType = (DeviceType)spinner_type.getSelectedItem();
							if(_entityType.getId()==8){
								txt_id.setText("08-01-00-00-00-" + msgContent);
							}else if(_entityType.getId()==9){
								txt_id.setText("09-01-00-00-00-" + msgContent);
							}else if(_entityType.getId()==10){
								txt_id.setText("0A-01-00-00-00-" + msgContent);
							}else if(_entityType.getId()==11){
								txt_id.setText("0B-01-00-00-00-" + msgContent);
							}
							showToast("触发接收成功!");
							stopProgressDialog();
							break;
						// Results 2, 3 and 4 end the polling at once, each with its own message.
						case 2:
							handlerDelayed.removeCallbacks(runnable);
							showToast("触发获取超时");
							stopProgressDialog();
							break;
						case 3:
							handlerDelayed.removeCallbacks(runnable);
							showToast("解析失败");
							stopProgressDialog();
							break;
						case 4:
							handlerDelayed.removeCallbacks(runnable);
							showToast("解析失败");
							stopProgressDialog();
							break;
						case 5:
							// Result 5 means no ID yet. Another poll is queued two seconds later
							// while any are left: starting at 7, the seventh reply brings times to
							// 0 and ends with the timeout message.
							if(times>0){
								handlerDelayed.postDelayed(runnable, 2000);
						    }else{
							showToast("触发获取超时");
							stopProgressDialog();
							handlerDelayed.removeCallbacks(runnable);
						    }
							break;
						// Any other result is retried the same way as 5.
						default:
							if(times>0){
								handlerDelayed.postDelayed(runnable, 2000);
							}else{
								showToast("触发获取超时");
								stopProgressDialog();
								handlerDelayed.removeCallbacks(runnable);
						    }
							break;
						}
						break;
						default:
							break;
				}
				super.handleMessage(msg);
			}
		};
		

		/**
		 * Polls still allowed for the current learn request. It is set to 7 on message 296 and
		 * counted down on each 297 reply.
		 */
		int times = 0;
		Handler handlerDelayed = new Handler();
		/**
		 * Each poll rereads the selected gateway, so changing the spinner during polling redirects
		 * the remaining polls.
		 */
		Runnable runnable = new Runnable() {
			public void run() {
				selectedMId = ((Mediator) spinner_mid.getSelectedItem()).getMid();
				SendHttpRequest(4);
			}
		};
		
	  /**
	   * Deletes the device through the IR save URL with action "2". The parameters are encoded
	   * into the URL although the request method is POST.
	   */
	  public void volleyDeleteDev(){
		    ReqParamMap reqParaMap = new ReqParamMap();
		    reqParaMap.put("gid",MyApplication.loginInfo.getGid());
			reqParaMap.put("id",""+this.currSelDeviceID);
			reqParaMap.put("name","");
			reqParaMap.put("tId",""+_device.gettId());
			reqParaMap.put("roomId",""+_device.getRoomId());
			reqParaMap.put("action","2");
			String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap, getResources().getString(R.string.URL_SAVE_DEVICE_IR));
			// A new Volley queue is created for each delete call.
			RequestQueue requestQueue = Volley.newRequestQueue(this);
		    StringCookieRequest sRequest = new StringCookieRequest(Request.Method.POST, url,new Response.Listener<String>(){
		        @Override
		        public void onResponse(String s) {
		        	String receiveMessage = TransferFormJsonUtil.FilterString(s);
		        	try {
		        		JSONObject json = new JSONObject(receiveMessage);
		        		int result = json.getInt("result");
		        		// On success the deleted device and its list position are broadcast so the
		        		// list screen can remove that row. The confirmation dialog is dismissed
		        		// and the screen closes.
		        		if(result == 1){
		        			Toast.makeText(DeviceAddActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
		        			Intent intent = new Intent("com.delete.DEVICE");
		    		    	Bundle bundle = new Bundle();
		    		    	bundle.putParcelable("device", _device);
		    		    	bundle.putInt("position",position);
		    		    	intent.putExtras(bundle);
		    		    	sendBroadcast(intent);
		        			currSelDeviceID=-1;
		        			mDelDeivceDialog.dismiss();
		    	        	finish();
		        		}else{
		        			// A failed or unreadable reply keeps the dialog open and shows a retry
		        			// hint in the delete link's text.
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
		        	VolleyErrerUtil.decoceVolleyError(DeviceAddActivity.this, volleyError);
		        	del_device_txt.setText("删除失败,确认重试删除.");
		        	Toast.makeText(DeviceAddActivity.this, "删除设备失败!", Toast.LENGTH_SHORT).show();
		        }
		    });	    
		    sRequest.setShouldCache(true);
	        requestQueue.add(sRequest);
	  }
	  private void setEditTextAutoCompletion(){
			TextWatcher mBarCodeTxtWC = new TextWatcher() {
				int sflen = 0;

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The ID text is rewritten only when the change replaced a different number of
					// characters than it removed. Because setText here fires the watcher again,
					// the rewrite must settle for that to stop.
					if (before != count) {
						// The completed text replaces the field, and the cursor moves to its end;
						// txt_id must be an EditText for the cast to work.
						String ss = CheckUtil.autuCompletion(s.toString());
						sflen = ss.length();
						txt_id.setText(ss);
						((EditText) txt_id).setSelection(sflen);
					}
				}
			};
			
			txt_id.addTextChangedListener(mBarCodeTxtWC);
			txt_id.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Returning false leaves every key event to the normal input handling.
					return false;
				}
			});
			// 点击时将光标移到末尾
			txt_id.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int position = txt_id.getText().toString().length();
					((EditText) txt_id).setSelection(position);
				}
			});
			// 屏蔽长按
			txt_id.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
		}
	  

		
		private MyCustomDialog mDelDeivceDialog;
	  /**
	   * Builds a fresh confirmation dialog on each tap and keeps it in mDelDeivceDialog, so
	   * volleyDeleteDev can dismiss it after a successful delete.
	   */
	  public void showDevDeviceDialog(){
			MyCustomDialog.Builder mDialogBuilder = new MyCustomDialog.Builder(this);
			View view = getLayoutInflater().inflate(R.layout.custom_text_dialog, null);
			deleteContentTxt = (TextView) view.findViewById(R.id.context_txt);
			deleteContentTxt.setText("您确认要删除此设备吗?");
			mDialogBuilder.setTitle("提示")
					.setContentView(view)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mDelDeivceDialog.dismiss();
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						// The confirm button does not close the dialog. The text changes to a
						// progress message, and the dialog stays open until the delete succeeds.
						public void onClick(DialogInterface dialog, int which) {
						  deleteContentTxt.setText("正在删除当中...");
						  volleyDeleteDev();
						}
					});
			mDelDeivceDialog = mDialogBuilder.create();
			// Not cancelable, so only the two buttons or a successful delete close it.
			mDelDeivceDialog.setCancelable(false);
			mDelDeivceDialog.show();

	  }
	  
	
	/**
	 * Returns true when the name is missing: null or "" shows the toast, and Save stops.
	 */
	public boolean checkDeviceInfo(String deviceName) {
		boolean temp = false;
		if (deviceName == null || deviceName.equals("")) {
			showToast(getResources().getString(
					R.string.toast_smartup_device_chk_name));
			temp = true;
		}
		return temp;
	}

	public void Save() {
	// Only an empty string fails the name check; a name of spaces passes.
	String deviceName = txt_name.getText().toString();
	lastName=deviceName;
	if (!checkDeviceInfo(deviceName)) {
	  // The progress dialog opens before the field checks, so each rejecting branch has to stop it
	  // before returning.
	  startProgressDialog();
	  _device.setName(deviceName);
	  Room _entityRoom = (Room)spinner_location.getSelectedItem();
	  _device.setRoomId(_entityRoom.getId());
      DeviceType _entityType = (DeviceType)spinner_type.getSelectedItem();
      _device.setType(_entityType.getId());
      // Types 8 to 11 save the typed device ID; every other type except 12 and 13 saves the ID of
      // the selected terminal.
      if(_entityType.getId()==8 
    		  || _entityType.getId()==9 
    		  || _entityType.getId()==10 
    		  || _entityType.getId()==11){
    	  String _tid = txt_id.getText().toString().trim();
    	  selectedMId = ((Mediator) spinner_mid.getSelectedItem()).getMid();
    	  // An ID already used by a device with a different id is rejected. When editing, the
    	  // device itself matches its own ID and passes.
    	  BaseDevice _d =  MyApplication.getMyApplication().findDeviceByTID(_tid);
    	  if(_d!=null){
        	  if(_d.getId() != _device.getId()){
        		  stopProgressDialog();
        		  showToast("该设备已添加过");
        		  return;
        	  }
    	  }
    	  
		  // For example "08-01-00-00-00" fails with only five groups. The field is then focused,
		  // the cursor moves to its end and the keyboard opens.
		  if(_tid.equals("") || !checkDivceId(_tid)){
			showToast(getResources().getString(
					R.string.toast_security_device_chk_name));
			txt_id.requestFocus();
			((EditText) txt_id).setSelection(_tid.length());
			imm.showSoftInput(txt_id, InputMethodManager.SHOW_FORCED);
			stopProgressDialog();
			return;
		  }
    	  _device.settId(_tid);
      }else{
    	  // Types 12 and 13 are checked by name instead of ID, with the same exception for the
    	  // device being edited.
    	  if(_entityType.getId()==12 || _entityType.getId()==13){
    		  String _dName = txt_name.getText().toString().trim();
    		  BaseDevice _d =  myApplication.findDeviceByName(_dName);
    		  if(_d!=null){
    			  // Another device with this name is a duplicate; the device being edited is not.
    			  if(_d.getId() != _device.getId()){
	        		  stopProgressDialog();
	        		  showToast("该设备已添加过");
	        		  return;
        	      }
    		  }
    		  selectedMId = ((Mediator) spinner_mid.getSelectedItem()).getMid();
    		  if("".equals(selectedMId)||selectedMId==null){
    			  showToast("请选择MId");
    			  return;
    		  }
    	  }else{
    		  // An empty terminal spinner returns null here, so the NullPointerException from
    		  // getTid is turned into the no-smart-device toast.
    		  TerminalBean _entityT = (TerminalBean)spinner_smart_used.getSelectedItem();
    		  try{
    			  _device.settId(_entityT.getTid());
    		  }catch(NullPointerException npe){
    			  showToast(getResources().getString(R.string.toast_no_smart_device));
    			  stopProgressDialog();
    			  return;
    		  }catch(Exception e){
    			  stopProgressDialog();
    			  return;
    		  }
    	  }
      }
      // Every check passed; the device is saved, and the reply is message 2.
      SendHttpRequest(1);
	}
	}
	
	private boolean checkDivceId(String tid) {
		// Matches the whole string only: eight groups of two uppercase hex digits joined by
		// dashes, 23 characters. Lowercase letters fail.
		Pattern pattern = Pattern.compile("[A-F0-9][A-F0-9]-[A-F0-9][A-F0-9]-[A-F0-9][A-F0-9]-[A-F0-9][A-F0-9]-[A-F0-9][A-F0-9]-[A-F0-9][A-F0-9]-[A-F0-9][A-F0-9]-[A-F0-9][A-F0-9]");
		Matcher matcher = pattern.matcher(tid);
		return matcher.matches();
	}
	
	public void SendHttpRequest(int what) {
		// Every request opens the progress dialog, so during polling it stays up until a 297
		// result closes it.
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		// The what codes map to reply codes: 0 gives 53, 1 gives 2, 2 gives 3, 3 gives 296 and 4
		// gives 297.
		if (what == 0) {
			reqParaMap.put("gid",MyApplication.loginInfo.getGid());
			reqParaMap.put("deviceId",""+this.currSelDeviceID);
			reqParaMap.put("action",action == 0 ? "addDevice" : "editDevice");
			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources().getString(
									R.string.URL_SMARTUP_DEVICE_FIND_INFO),
							myHandler,
							53);
		} else if (what == 1) {
			// Type 1 is saved through the AC URL, without a gateway ID.
			if(_device.getType()==1){
				reqParaMap.put("gid",MyApplication.loginInfo.getGid());
				reqParaMap.put("id",""+this.currSelDeviceID);
				reqParaMap.put("name",_device.getName());
				reqParaMap.put("tId",_device.gettId());
				reqParaMap.put("type",""+_device.getType());
				reqParaMap.put("roomId",""+_device.getRoomId());
				reqParaMap.put("action",""+this.action);
				GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
						getResources().getString(R.string.URL_SAVE_DEVICE_AC), myHandler, 2);
			}else if(_device.getType()==12 || _device.getType()==13){//RF无线
				reqParaMap.put("id",""+this.currSelDeviceID);
				reqParaMap.put("name",_device.getName());
				reqParaMap.put("type",""+_device.getType());
				reqParaMap.put("roomId", _device.getRoomId()+"");
				reqParaMap.put("mId",this.selectedMId);
				reqParaMap.put("action",this.action+"");
				GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
						getResources().getString(R.string.URL_SAVE_DEVICE_RF), myHandler, 2);
			}else{
				reqParaMap.put("gid",MyApplication.loginInfo.getGid());
				reqParaMap.put("id",""+this.currSelDeviceID);
				reqParaMap.put("name",_device.getName());
				reqParaMap.put("tId",_device.gettId());
				reqParaMap.put("type",""+_device.getType());
				reqParaMap.put("roomId",""+_device.getRoomId());
				reqParaMap.put("mId",this.selectedMId);
				reqParaMap.put("action",this.action+"");
				GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
						getResources().getString(R.string.URL_SAVE_DEVICE_IR), myHandler, 2);
			}
		} else if (what == 2) {
			reqParaMap.put("gid",MyApplication.loginInfo.getGid());
			reqParaMap.put("ver","2");
			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources().getString(
									R.string.URL_DEVICE_ROOM_LIST_VIEW),
							myHandler,
							3);
		} else if(what==3){
			reqParaMap.put("mId", selectedMId);
			GlobalModels.getHandler(_context)
			.sendAndReceiveMessageAsynchronous(
					reqParaMap,
					getResources().getString(
							R.string.URL_SECURITY_REQUEST_ID),
					myHandler,
					296);
		}else if(what==4){
			reqParaMap.put("mId", selectedMId);
			GlobalModels.getHandler(_context)
			.sendAndReceiveMessageAsynchronous(
					reqParaMap,
					getResources().getString(
							R.string.URL_SECURITY_RESPONSE_ID),
					myHandler,
					297);
		}
	}

	/**
	 * A scan result fills in the ID; an empty one shows the failure toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan returns another result code and leaves the ID unchanged. requestCode is
		// not checked, so any result from a started activity is handled here.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			Log.i("scanResult", scanResult);
			if (scanResult != null && !scanResult.equals("")) {
				// The scanned text replaces the ID and passes through the auto-completion watcher.
				txt_id.setText(""+scanResult);
				return;
			}
			showToast(getResources().getString(
					R.string.toast_register_barcode_fail));
		}

	}
}
