/*
 * Shows the device list kept on the application object as rows, and sends on/off commands when a
 * row's icon is tapped. getView reads MyApplication.getMyApplication().deviceList on every call
 * and picks each row's type icon from the device type and switch status, and its signal icon from
 * the RF status and terminal id. A tap on the icon starts the MyRefreshView animation and calls
 * iconControl1. iconControl1 builds the request parameters for that device type, flips the switch
 * status at once for every type except 6, and posts the request through a Volley queue created
 * lazily. controlBack, or the error listener, reads the outcome, shows a toast, sets back a status
 * that did not go through, refreshes the list and stops the animation. addItem, remove and update
 * change the same shared list, and each calls notifyDataSetChanged, which also clears
 * GlobalModels.hasRFDevice.
 */
package com.cymevel.gmobile.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.ACEditActivity;
import com.cymevel.gmobile.activity.DeviceAddActivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.activity.PlugDeviceEditActivity;
import com.cymevel.gmobile.activity.SwitchDeviceEditActivity;
import com.cymevel.gmobile.activity.fragment.SmartUpFragment;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.ACDevices;
import com.cymevel.gmobile.model.BaseDevice;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.util.HttpURLTools;
import com.cymevel.gmobile.util.StringCookieRequest;
import com.cymevel.gmobile.util.TransferFormJsonUtil;
import com.cymevel.gmobile.util.VolleyErrerUtil;
import com.cymevel.gmobile.view.MyRefreshView;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceList2Adapter extends BaseAdapter {

	private LayoutInflater mInflater;
	
	/**
	 * Device id of the last tapped row, or -1 when none is selected. The edit button and
	 * iconControl1 set it, and controlBack resets it to -1 after a successful command.
	 */
	private int currSelDeviceID=-1;
	
	/**
	 * Read only in getView to show or hide the drag handle, so a change shows only once the list
	 * redraws; setSortEnabled does not call notifyDataSetChanged itself.
	 */
	private boolean sortEnabled=false;
	
	/**
	 * Shared by all getView calls and set again on each call, so it only holds the holder of the
	 * row being bound.
	 */
	ViewHolder holder = null; // 声明一个新的界面视图的引用变量
	 
	 Context _context;

	 /**
	  * Null until the first icon tap; iconControl1 then creates it and keeps it for later taps.
	  */
	 private RequestQueue requestQueue;
	
		/**
		 * Leaves _context and mInflater null; getView and the control path use both.
		 */
		public  DeviceList2Adapter() {
			super();
		}
		
		public  DeviceList2Adapter(Context context) {
			this._context=context;
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public  DeviceList2Adapter(Context context, Activity _activity) {
			this._context=context;
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public boolean isSortEnabled() {
			return sortEnabled;
		}

		public void setSortEnabled(boolean sortEnabled) {
			this.sortEnabled = sortEnabled;
		}

		/**
		 * The device is only added when the shared list exists, but the list redraws either way.
		 */
		public void addItem(BaseDevice _device) {
			if(MyApplication.getMyApplication().deviceList!=null)
				MyApplication.getMyApplication().deviceList.add(_device);
			notifyDataSetChanged();
		}
		
		public void remove(BaseDevice _device) {
			MyApplication.getMyApplication().deviceList.remove(_device);
			notifyDataSetChanged();
		}

		public void remove(int index) {
			MyApplication.getMyApplication().deviceList.remove(index);
			notifyDataSetChanged();
		}
		
		/**
		 * Moves the device at index start to index down. The insert index counts after the
		 * removal: with [A,B,C], update(0,2) removes A to give [B,C], then inserts at 2 to give
		 * [B,C,A].
		 */
		public void update(int start, int down) {
			BaseDevice _device=MyApplication.getMyApplication().deviceList.get(start);
			MyApplication.getMyApplication().deviceList.remove(start);
			MyApplication.getMyApplication().deviceList.add(down, _device);
			notifyDataSetChanged();
		}
		
		/**
		 * The flag is cleared before the redraw, and getView sets it back to true for each type
		 * 11, 12 or 13 row it draws. After a refresh the flag therefore reflects only rows that
		 * have been bound since then.
		 */
		@Override
		public void notifyDataSetChanged() {
			GlobalModels.hasRFDevice=false;
			//每次刷新设备列表，刷新该标志
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the view draws no rows rather than failing.
			return (MyApplication.getMyApplication().deviceList==null)?0:MyApplication.getMyApplication().deviceList.size();
		}

		@Override
		public BaseDevice getItem(int position) {
			return MyApplication.getMyApplication().deviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// saved in the view's tag is reused.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.listitem_devicelist_layout, null);
				holder=new ViewHolder();
				holder.dragRow=(RelativeLayout)convertView.findViewById(R.id.drag_row);
				holder.drag_handle=(ImageView)convertView.findViewById(R.id.drag_handle);
				holder.img_device_edit=(ImageView)convertView.findViewById(R.id.img_device_edit);
				holder.img_device_signal=(ImageView)convertView.findViewById(R.id.img_device_signal);
				holder.img_device_type=(MyRefreshView)convertView.findViewById(R.id.img_device_type);
				holder.txt_device_name=(TextView)convertView.findViewById(R.id.txt_device_name);
				holder.txt_device_room=(TextView)convertView.findViewById(R.id.txt_device_room);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
			if(sortEnabled){
				holder.drag_handle.setVisibility(View.VISIBLE);
			}else{
				holder.drag_handle.setVisibility(View.GONE);
			}
			
			BaseDevice _device=MyApplication.getMyApplication().deviceList.get(position);
			
			holder.txt_device_name.setText(_device.getName());
			
			// Both colours are set because a recycled row keeps the background of the device it
			// showed before. The row whose name matches SmartUpFragment.lastAddName is
			// highlighted.
			if(SmartUpFragment.lastAddName.equals(_device.getName())){
				holder.dragRow.setBackgroundColor(_context.getResources().getColor(R.color.new_device_make));
			}else{
				holder.dragRow.setBackgroundColor(_context.getResources().getColor(R.color.white));
			}
			
			
			// Any exception while setting the room text is ignored, and the row is still drawn.
			try {
				holder.txt_device_room.setText(_device.getRoom());
			} catch (Exception e) {
			}
			
			
			final BaseDevice _deviceItem=MyApplication.getMyApplication().deviceList.get(position);
			int type=_deviceItem.getType();
			
			//设备信号强度
			int rfstatus=_deviceItem.getRfStatus();
			
			// Levels 0 to 4 map to signal0 through signal4. Any other value, such as -1 or -2,
			// shows signal0.
			switch(rfstatus){
			case 0:
				holder.img_device_signal.setBackgroundResource(R.drawable.signal0);
				break;
			case 1:
				holder.img_device_signal.setBackgroundResource(R.drawable.signal1);
				break;
			case 2:
				holder.img_device_signal.setBackgroundResource(R.drawable.signal2);
				break;
			case 3:
				holder.img_device_signal.setBackgroundResource(R.drawable.signal3);
				break;
			case 4:
				holder.img_device_signal.setBackgroundResource(R.drawable.signal4);
				break;
			default:
				holder.img_device_signal.setBackgroundResource(R.drawable.signal0);
				break;
			}
			
			// A device with no terminal id shows the no-terminal icon, whatever its RF status is.
			if(_deviceItem.gettId()==null || _deviceItem.gettId().equals("")){
				holder.img_device_signal.setBackgroundResource(R.drawable.signal_no_terminal);
			}
			
			// Set visible on every bind because types 8 to 13 hide it, and a recycled row would
			// otherwise stay hidden.
			holder.img_device_signal.setVisibility(View.VISIBLE);
			// Each type picks an off icon when switchStatus is 0, and an on icon for any other
			// value. A type outside 1 to 13 leaves whatever icon the recycled view had.
			switch (type) {
			case 1://空调
				// For an air conditioner with a terminal id, the first four characters pick the
				// icon set: "01-0" uses the aircondition icons, anything else uses air_partner.
				// substring(0, 4) needs an id of at least four characters.
				ACDevices dev=(ACDevices)_deviceItem;
				if(dev.gettId()!=null && !"".equals(dev.gettId())){
					String temp=dev.gettId().substring(0, 4);
					if("01-0".equals(temp)){
						if(_deviceItem.getSwitchStatus()==0){
							holder.img_device_type.setBeforeBg(R.drawable.aircondition);
						}else{
							holder.img_device_type.setBeforeBg(R.drawable.aircondition_on);
						}
					}else{
						if(_deviceItem.getSwitchStatus()==0){
							holder.img_device_type.setBeforeBg(R.drawable.air_partner_off);
						}else{
							holder.img_device_type.setBeforeBg(R.drawable.air_partner_on);
						}
					}
				}else{
					if(_deviceItem.getSwitchStatus()==0){
						holder.img_device_type.setBeforeBg(R.drawable.aircondition);
					}else{
						holder.img_device_type.setBeforeBg(R.drawable.aircondition_on);
					}
				}
				break;
			case 2://电视
				if(_deviceItem.getSwitchStatus()==0){
					holder.img_device_type.setBeforeBg(R.drawable.device_tv);
				}else{
					holder.img_device_type.setBeforeBg(R.drawable.device_tv_on);
				}
				break;
			case 3://窗帘
				if(_deviceItem.getSwitchStatus()==0){
					holder.img_device_type.setBeforeBg(R.drawable.device_curtain);
				}else{
					holder.img_device_type.setBeforeBg(R.drawable.device_curtain_on);
				}
				break;
			case 4://音响
				if(_deviceItem.getSwitchStatus()==0){
					holder.img_device_type.setBeforeBg(R.drawable.device_sound);
				}else{
					holder.img_device_type.setBeforeBg(R.drawable.device_sound_on);
				}
				break;
			case 5://其它设备
				if(_deviceItem.getSwitchStatus()==0){
					holder.img_device_type.setBeforeBg(R.drawable.device_other);
				}else{
					holder.img_device_type.setBeforeBg(R.drawable.device_other_on);
				}
				break;
			case 6: {
				//插座 
				 if(_deviceItem.getSwitchStatus()==0){
					holder.img_device_type.setBeforeBg(R.drawable.device_socket_off);
				 }else{
					 holder.img_device_type.setBeforeBg(R.drawable.device_socket_on);
				 }
				}
				break;
			case 7:{//开关
				 if(_deviceItem.getSwitchStatus()==0){
					 holder.img_device_type.setBeforeBg(R.drawable.device_switch_off);
				 }else{
					 holder.img_device_type.setBeforeBg(R.drawable.device_switch_on);
				 }
			   }
			break;
					
			// Types 8 to 13 hide the signal icon. Types 11 to 13 also mark that the list holds an
			// RF device.
			case 8:{
				//红外报警 
				holder.img_device_signal.setVisibility(View.INVISIBLE);
				 if(_deviceItem.getSwitchStatus()==0){
					 holder.img_device_type.setBeforeBg(R.drawable.device_hongwai_off);
				 }else{
					 holder.img_device_type.setBeforeBg(R.drawable.device_hongwai_on);
				 }
				}
				break;
			case 9:{//烟雾报警  
				 holder.img_device_signal.setVisibility(View.INVISIBLE);
				 if(_deviceItem.getSwitchStatus()==0){
					 holder.img_device_type.setBeforeBg(R.drawable.device_yanwu_off);
				 }else{
					 holder.img_device_type.setBeforeBg(R.drawable.device_yanwu_on);
				 }
			    }
			break;
			case 10:{//门磁报警  
				 holder.img_device_signal.setVisibility(View.INVISIBLE);
				 if(_deviceItem.getSwitchStatus()==0){
					 holder.img_device_type.setBeforeBg(R.drawable.device_meici_off);
				 }else{
					 holder.img_device_type.setBeforeBg(R.drawable.device_meici_on);
				 }
			    }
			break;
			case 11:{//声光报警  
				 GlobalModels.hasRFDevice=true;
				 holder.img_device_signal.setVisibility(View.INVISIBLE);
				 if(_deviceItem.getSwitchStatus()==0){
					 holder.img_device_type.setBeforeBg(R.drawable.device_sheng);
				 }else{
					 holder.img_device_type.setBeforeBg(R.drawable.device_sheng_on);
				 }
			    }
			break;
			case 12:{//rf窗帘  
				 GlobalModels.hasRFDevice=true;
				 holder.img_device_signal.setVisibility(View.INVISIBLE);
				 if(_deviceItem.getSwitchStatus()==0){
					 holder.img_device_type.setBeforeBg(R.drawable.device_rf_chuanglian_off);
				 }else{
					 holder.img_device_type.setBeforeBg(R.drawable.device_rf_chuanglian_on);
				 }
			    }
			break;
				
			case 13://其它RF设备
				GlobalModels.hasRFDevice=true;
				holder.img_device_signal.setVisibility(View.INVISIBLE);
				if(_deviceItem.getSwitchStatus()==0){
					holder.img_device_type.setBeforeBg(R.drawable.device_other_rf_off);
				}else{
					holder.img_device_type.setBeforeBg(R.drawable.device_other_rf_on);
				}
				break;

			default:
				break;
			}
			
			
			// A tap while the icon is still refreshing only shows a toast, so each icon has at
			// most one command in flight.
			holder.img_device_type.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						MyRefreshView view=(MyRefreshView)v;
						if(!view.isRefreshing()){
							view.startRefresh();
							iconControl1(position,view);
						}else{
							Toast.makeText(_context, "正在发指令中...", Toast.LENGTH_SHORT).show();
						}
				}
			});
			//设置设备类型标志
			holder.img_device_type.setTag(_deviceItem);
			// The tag holds the device id, which the click listener reads back with
			// Integer.parseInt.
			holder.img_device_edit.setTag(_deviceItem.getId());
			// Opens the edit screen with the device id, the device, action 1, tab 0 and the row
			// position. Type 1 opens ACEditActivity, 6 opens PlugDeviceEditActivity, 7 opens
			// SwitchDeviceEditActivity, and every other type opens DeviceAddActivity.
			holder.img_device_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currSelDeviceID = Integer.parseInt(v.getTag().toString());// 获得当前选择的设备
					Intent intent = new Intent(); // 声明一个Intent对象，用来携带intent
					Bundle bundle = new Bundle();
					bundle.putInt("currSelDeviceID", currSelDeviceID);
					bundle.putParcelable("device", _deviceItem);
					bundle.putInt("action", 1);//编辑设备
					bundle.putInt("tab", 0);//表示传送到设备编辑界面
					intent.putExtra("position", position);
					
					if(_deviceItem.getType()==1){//跳转空调页面
						intent.setClass(_context, ACEditActivity.class);
					}else if(_deviceItem.getType()==6){//跳转插座页面
						intent.setClass(_context, PlugDeviceEditActivity.class);
					}else if(_deviceItem.getType()==7){//开关页面
						intent.setClass(_context, SwitchDeviceEditActivity.class);
					}else if(_deviceItem.getType()==8 || _deviceItem.getType()==9||
							 _deviceItem.getType()==10|| _deviceItem.getType()==11||
							_deviceItem.getType()==12|| _deviceItem.getType()==13){//rf设备编辑
						
						intent.setClass(_context, DeviceAddActivity.class);
						
					}else{
						intent.setClass(_context, DeviceAddActivity.class);
					}
					intent.putExtras(bundle);
					_context.startActivity(intent);
				}
			});
			
			return convertView;
		}
		
		//控制设备是否开启或关闭,自定义设备
		private void iconControl1(int position,final MyRefreshView v) {
			// The view tag is the device object set in getView.
			currSelDeviceID = ((BaseDevice) v.getTag()).getId();// 获得当前选择的设备

			final BaseDevice _device = MyApplication.getMyApplication().deviceList.get(position);
			String request_url_str = "";

			ReqParamMap reqParaMap = new ReqParamMap();
			
			// With a terminal id, an RF status of 0 or less counts as offline, except -2. For
			// example, 0 or -1 shows the toast and sends nothing, while -2 or 1 to 4 goes on to
			// build the request.
			if (_device != null && _device.gettId()!=null && !_device.gettId().equals("")) {
				
				if(_device.getRfStatus()<=0 && _device.getRfStatus()!=-2){
					   Toast.makeText(_context, "终端设备不在线", Toast.LENGTH_SHORT).show();
					}else{
				
				reqParaMap.put("gid", MyApplication.loginInfo.getGid());
				switch (_device.getType()) {  //根据不同的设备类型，设置不同的参数
				// The plug's status is not changed here; the request asks for the opposite state,
				// so status 1 sends "0". The status flips only when controlBack sees success.
				case 6:{//插座
					reqParaMap.put("id",currSelDeviceID + "");
					reqParaMap.put("powerSwitch",(_device.getSwitchStatus() == 1 ? "0" : "1"));
					request_url_str =_context.getResources().getString(R.string.URL_SMARTUP_DEVICE_PLUG_CONTROL);
				}
				break;
				
				// Flipped before sending: with old status 0, the icon shows 1 and the request
				// sends switchStatus "1" with action "1".
				case 7:{//开关
					int old_SwitchStatus = _device.getSwitchStatus();
					_device.setSwitchStatus((old_SwitchStatus == 0) ? 1 : 0);
					reqParaMap.put("id", _device.getId()+"");
					reqParaMap.put("switchStatus", (old_SwitchStatus == 0) ? 1+"" : 0+"");
					reqParaMap.put("action", 1+"");
					request_url_str =_context.getResources().getString(R.string.URL_SWITCH_CONTROL);
				}
				break;
								
				case 8:
				case 9:
				case 10:
				case 11:{//rf安防设备
					// The protection state is kept in the switch status; the request asks for the
					// opposite one, and the icon shows it at once.
					int protectionStatus = _device.getSwitchStatus();
					_device.setSwitchStatus((protectionStatus == 0) ? 1 : 0);
					// Security devices are addressed by terminal id, not by device id.
					reqParaMap.put("tId", _device.gettId()+"");
					reqParaMap.put("protectionStatus",
							(protectionStatus == 0) ? 1+"" : 0+"");
					request_url_str =_context.getResources().getString(R.string.URL_SECURITY_CONTROL);
				}
				break;
				
                case 12://rf 窗帘
                case 13:{ //rf 自定义设备
					
					int old_rfSwitchStatus = _device.getSwitchStatus();
					_device.setSwitchStatus((old_rfSwitchStatus == 0) ? 1 : 0);
					reqParaMap.put("deviceId", _device.getId()+"");
					reqParaMap.put("switch_",(old_rfSwitchStatus == 0 ) ? 1+"" : 0+"" );
					request_url_str =_context.getResources().getString(R.string.URL_INS_ICON_CONTROL);
				}
				
				break;
				
				// Covers types 1 to 5 and any other type. Like 12 and 13, it sends deviceId and
				// switch_ to the icon-control URL.
				default://其它设备
					int old_irSwitchStatus = _device.getSwitchStatus();
					_device.setSwitchStatus((old_irSwitchStatus == 0) ? 1 : 0);
					reqParaMap.put("deviceId", _device.getId()+"");
					reqParaMap.put("switch_",(old_irSwitchStatus == 0) ? 1+"" : 0+"");
					request_url_str =_context.getResources().getString(R.string.URL_INS_ICON_CONTROL);
					break;
				}
			}} else {
			   //没有关联终端设备的 RF设备控制 
				if(_device.getType()==12 || _device.getType()==13){
					reqParaMap.put("gid", MyApplication.loginInfo.getGid());
					int old_irSwitchStatus = _device.getSwitchStatus();
					_device.setSwitchStatus((old_irSwitchStatus == 0) ? 1 : 0);
					reqParaMap.put("deviceId", _device.getId()+"");
					reqParaMap.put("switch_",(old_irSwitchStatus == 0) ? 1+"" : 0+"");
					request_url_str =_context.getResources().getString(R.string.URL_INS_ICON_CONTROL);
				}
				
				
			}

			// An offline device, or one with no terminal that is not RF, sends nothing.
			if (request_url_str.equals("")) {
				v.stopRefresh();
				return;
			}
			// The parameters are put into the URL itself, even though the request is sent as a
			// POST.
			String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,request_url_str);
			
			// The Volley queue is created on the first tap and reused after that.
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(_context);
			}
			// The reply is passed through TransferFormJsonUtil.FilterString before controlBack
			// parses it as JSON.
			StringCookieRequest sRequest = new StringCookieRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						public void onResponse(String response) {
							String receiveMessage = TransferFormJsonUtil.FilterString(response);
							controlBack(_device,receiveMessage,v);
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							System.out.println("sorry,Error");
							// On a network error the icon stops refreshing, and any status
							// flipped before sending is set back.
							if (_device.getType() != 6) {
								_device.setSwitchStatus((_device.getSwitchStatus() == 0) ? 1 : 0);
							}
							VolleyErrerUtil.decoceVolleyError(_context, error);
							v.stopRefresh();
						}
					});
			sRequest.setShouldCache(true);
			requestQueue.add(sRequest);
		}
		
		/**
		 * result stays -1 when the reply is not valid JSON. Types 6, 7 and the default case act
		 * only on 1 (success) or -2, so any other result leaves the status as it was set before
		 * sending. Types 8 to 11 undo the flip for any result other than 1.
		 */
		private void controlBack(final BaseDevice device,String msg,final MyRefreshView view) {
			JSONObject jsonObject = null;
			int result = -1;
			try {
				// Transfer form Json to Object
				jsonObject = new JSONObject(msg);
				result = GlobalModels.getFromJsonInt(jsonObject, "result");
			} catch (JSONException e) {
				Log.i("SmartUpFragment", "transferFormJson() error", e);
			}
			
			switch (device.getType()) {
			case 6:// 控制插座的回送动作
				// The plug was not flipped before sending, so its status changes only here, on
				// success.
				if (result == 1) {
					GlobalModels.getFromJsonInt(jsonObject,"currentPower");
					Toast.makeText(_context,_context.getResources().getString(R.string.toast_plug_control_success), Toast.LENGTH_SHORT).show();
					device.setSwitchStatus((device.getSwitchStatus() == 0) ? 1	: 0);
					notifyDataSetChanged();
				} else if (result == -2) {
					Toast.makeText(_context,_context.getResources().getString(R.string.toast_ir_icon_control_notdowload), Toast.LENGTH_SHORT).show();
					// 插座状态发送前未改变，这里保持不变
					view.stopRefresh();
				}
				break;
				
			case 7:// 控制开关的回送动作
				if (result == 1) {
					Toast.makeText(_context,_context.getResources().getString(R.string.toast_switch_control_success), Toast.LENGTH_SHORT).show();
					currSelDeviceID = -1;
					//最新加载 确保能刷新到图标变化
					notifyDataSetChanged();
				} else if (result == -2) {
					Toast.makeText(_context,_context.getResources().getString(R.string.toast_ir_icon_control_notdowload), Toast.LENGTH_SHORT).show();
					//把状态改回来
					device.setSwitchStatus((device.getSwitchStatus() == 0) ? 1 : 0);
					view.stopRefresh();
				}
				break;
			
			case 8:
			case 9:
			case 10:
			case 11://安防设备控制
				// A failed or unparsable reply flips the security status back. The list redraws
				// whatever the result, so the icon shows the restored state.
				if (result == 1) {
					Toast.makeText(_context, _context.getResources().getString(R.string.toast_switch_control_success), Toast.LENGTH_SHORT).show();
				} else {
					//把状态改回来
					device.setSwitchStatus((device.getSwitchStatus() == 0) ? 1 : 0);
				}
				currSelDeviceID = -1;
				//最新加载 确保能刷新到图标变化
				notifyDataSetChanged();
				view.stopRefresh();
				break;
			
			default://控制普通设备
				if (result == 1) {
					Toast.makeText(_context, _context.getResources().getString(R.string.toast_ir_icon_control_success), Toast.LENGTH_SHORT).show();
					currSelDeviceID = -1;
					//最新加载 确保能刷新到图标变化
					notifyDataSetChanged();
				} else if (result == -2) {
					Toast.makeText(_context,_context.getResources().getString(R.string.toast_ir_icon_control_notdowload), Toast.LENGTH_SHORT).show();
					//把状态改回来
					device.setSwitchStatus((device.getSwitchStatus() == 0) ? 1 : 0);
					view.stopRefresh();
				}
				break;
			}
			// Runs for every type and result, so the icon stops refreshing even when no branch
			// above matched.
			view.stopRefresh();
		}

	/**
	 * Holds one row's views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	public class ViewHolder {
		RelativeLayout dragRow;
	 public TextView txt_device_name;  
     public TextView txt_device_room;  
     public MyRefreshView img_device_type;
     public ImageView img_device_signal;
     public ImageView img_device_edit;
     public int position; 
     public ImageView drag_handle;
	}
}
