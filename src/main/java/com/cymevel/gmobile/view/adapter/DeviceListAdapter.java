/*
 * Binds a list of BaseDevice rows, each showing name, room, a signal icon taken from rfStatus and
 * a type icon picked by type and switch status, and turns taps into device commands. Tapping the
 * type icon calls iconControl. For most types it flips the device's status in memory first, then
 * sends an asynchronous request through GlobalModels.getHandler with myHandler as the reply
 * target. myHandler reads the JSON result, shows a toast, may flip the status back and refreshes
 * the list. currSelDeviceID carries the tapped device from the tap to its reply, and
 * GlobalModels.hasRFDevice is cleared on every refresh and set again while rows of types 11 to 13
 * are bound. An adapter built with a Context must be used, since getView needs the inflater and
 * context that only those constructors set.
 */
package com.cymevel.gmobile.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.ACEditActivity;
import com.cymevel.gmobile.activity.DeviceAddActivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.activity.PlugDeviceEditActivity;
import com.cymevel.gmobile.activity.SwitchDeviceEditActivity;
import com.cymevel.gmobile.activity.fragment.SmartUpFragment;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.BaseDevice;
import com.cymevel.gmobile.model.Device;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.MyRefreshView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//列表设备类
public class DeviceListAdapter extends BaseAdapter {
	/**
	 * Starts empty; setItem swaps in the caller's list object itself, so later changes the caller
	 * makes to that list show up in the rows after the next refresh.
	 */
	private ArrayList<BaseDevice> mData = new ArrayList<BaseDevice>();
	private LayoutInflater mInflater;
	/**
	 * Holds one device ID at a time, with -1 meaning none. It is set when an icon is tapped and
	 * read by myHandler when the reply comes back. Success branches put it back to -1.
	 */
	private int currSelDeviceID = -1;
	/**
	 * Only read in getView, so changing it through the setter changes rows already on screen only
	 * after the list is refreshed.
	 */
	private boolean sortEnabled = false;
	Context _context; 
	/**
	 * Reassigned on every getView call, so it points at the holder of the row most recently bound
	 * and is only meaningful inside that call.
	 */
	ViewHolder holder = null;

	// 按设备ID控制设备图标(开关/布防)
	View.OnClickListener img_device_ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag's text must parse as an int; any other tag throws NumberFormatException
			// here.
			currSelDeviceID = Integer.parseInt(v.getTag().toString());
			Device _device = GlobalModels.deviceList.findDeviceByID(currSelDeviceID);
			if (_device != null && _device.getTid() != null && !_device.getTid().equals("")) {
				// Commands go out only when the connection value is positive or exactly -2; zero
				// and other negatives show the offline toast instead.
				if (_device.getDeviceInfo().getConnection() > 0 || _device.getDeviceInfo().getConnection() == -2) {
					ReqParamMap reqParaMap = new ReqParamMap();
					reqParaMap.put("gid", MyApplication.loginInfo.getGid());
					switch (_device.getType()) {
					case 6://插座
						reqParaMap.put("id", "" + currSelDeviceID);
						// The plug request sends the opposite of the current switch_ without
						// changing local state. For example, switch_ 1 sends "0", and any other
						// value sends "1".
						reqParaMap.put("powerSwitch", _device.getDeviceInfo().getSwitch_()==1?"0":"1");
						GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, _context.getResources().getString(R.string.URL_SMARTUP_DEVICE_PLUG_CONTROL), myHandler, 55);
						break;
					case 7:
						//开关
						int old_SwitchStatus = _device.getDeviceInfo().getSwitch_();
						// The local state is flipped before the request is sent, so the icon
						// already shows the new state while the reply is pending.
						_device.getDeviceInfo().setSwitch_(old_SwitchStatus == 0 ? 1 : 0);
						reqParaMap.put("id", String.valueOf(_device.getDeviceId()));
						reqParaMap.put("switchStatus", String.valueOf((old_SwitchStatus == 0 ? 1 : 0)));
						reqParaMap.put("action", "1");
						GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, _context.getResources().getString(R.string.URL_SWITCH_CONTROL),myHandler,33);
						break;
					case 8:
					case 9:
					case 10:
					case 11: // 安防
						int protectionStatus = _device.getDeviceInfo().getProtectionStatus();
						_device.getDeviceInfo().setProtectionStatus(protectionStatus == 0 ? 1 : 0);
						reqParaMap.put("tId", String.valueOf(_device.getTid()));
						reqParaMap.put("protectionStatus", String.valueOf((protectionStatus == 0 ? 1 : 0)));
						GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
								reqParaMap, _context.getResources().getString(R.string.URL_SECURITY_CONTROL),
								myHandler,294);
						break;
					case 12: //RF窗帘
					case 13: //RF小翻盖
						// Types 12 and 13 flip protectionStatus as well as switch_, but only the
						// new switch_ value goes into the request.
						int rfdevicesStatus = _device.getDeviceInfo().getProtectionStatus();
						_device.getDeviceInfo().setProtectionStatus(rfdevicesStatus == 0 ? 1 : 0);
						
						int old_rfSwitchStatus = _device.getDeviceInfo().getSwitch_();
						_device.getDeviceInfo().setSwitch_(old_rfSwitchStatus == 0 ? 1: 0);
						reqParaMap.put("deviceId", String.valueOf(_device.getDeviceId()));
						reqParaMap.put("switch_", String.valueOf(old_rfSwitchStatus == 0 ? 1 : 0));
						GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, _context.getResources().getString(R.string.URL_INS_ICON_CONTROL), myHandler, 665);
						break;
					default:
						int old_irSwitchStatus = _device.getDeviceInfo().getSwitch_();
						_device.getDeviceInfo().setSwitch_(old_irSwitchStatus == 0 ? 1
								: 0);
						reqParaMap.put("deviceId",
								String.valueOf(_device.getDeviceId()));
						reqParaMap.put("switch_", String
								.valueOf((old_irSwitchStatus == 0 ? 1 : 0)));

						GlobalModels
								.getHandler(_context)
								.sendAndReceiveMessageAsynchronous(
										reqParaMap,
										_context.getResources().getString(
												R.string.URL_INS_ICON_CONTROL),
										myHandler, 665);
						break;
					}

				} else {
					Toast.makeText(_context, "终端设备不在线", Toast.LENGTH_SHORT).show();
				}
			}else if(_device != null && (_device.getType() == 12 || _device.getType() == 13)){
				//RF 只提供开关
				ReqParamMap reqParaMap = new ReqParamMap();
				reqParaMap.put("gid", MyApplication.loginInfo.getGid());
				int old_irSwitchStatus = _device.getDeviceInfo().getSwitch_();
				_device.getDeviceInfo().setSwitch_(old_irSwitchStatus == 0 ? 1
						: 0);
				reqParaMap.put("deviceId", String.valueOf(_device.getDeviceId()));
				reqParaMap.put("switch_", String.valueOf((old_irSwitchStatus == 0 ? 1 : 0)));

				GlobalModels
						.getHandler(_context)
						.sendAndReceiveMessageAsynchronous(
								reqParaMap,
								_context.getResources().getString(
										R.string.URL_INS_ICON_CONTROL),
								myHandler, 665);
			}
		}
	};

	/**
	 * Leaves _context and mInflater null, so getView and the tap handlers cannot run on an adapter
	 * built this way.
	 */
	public DeviceListAdapter() {
		
	}

	public DeviceListAdapter(Context context ) {
		_context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * The Activity argument is not stored; this constructor sets up the same state as the
	 * one-argument constructor.
	 */
	public DeviceListAdapter(Context context, Activity _activity) {
		_context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public boolean isSortEnabled() {
		return sortEnabled;
	}

	public void setSortEnabled(boolean sortEnabled) {
		this.sortEnabled = sortEnabled;
	}

	/**
	 * Passing null here makes getCount throw on the next layout pass, because only addItem checks
	 * mData for null.
	 */
	public void setItem(ArrayList<BaseDevice> _devicesList) {
		this.mData = _devicesList;
		notifyDataSetChanged();
	}

	public void addItem(BaseDevice _device) {
		if (this.mData != null) {
			this.mData.add(_device);
		}
		notifyDataSetChanged();
	}

	/**
	 * Moves one row. The destination index counts positions after the removal. For example, with
	 * [A,B,C], update(0,2) removes A to give [B,C], then inserts it at index 2 to give [B,C,A].
	 */
	public void update(int start, int down) {
		BaseDevice _device = this.mData.get(start);
		this.mData.remove(start);
		this.mData.add(down, _device);
		notifyDataSetChanged();
	}
	@Override
	public void notifyDataSetChanged() {
		// The flag is cleared before the refresh, and getView sets it again for each bound row of
		// types 11 to 13. It therefore reflects only the rows bound since the last refresh.
		GlobalModels.hasRFDevice = false;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public BaseDevice getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Positions serve as IDs, so a row's ID changes when update reorders the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its holder in the view tag, so findViewById runs only when a row
		// view is first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listitem_devicelist_layout, null);
			holder = new ViewHolder();
			holder.dragRow = (RelativeLayout)convertView.findViewById(R.id.drag_row);
			holder.drag_handle = (ImageView) convertView
					.findViewById(R.id.drag_handle);
			holder.img_device_edit = (ImageView) convertView
					.findViewById(R.id.img_device_edit);
			holder.img_device_signal = (ImageView) convertView
					.findViewById(R.id.img_device_signal);
			holder.img_device_type = (MyRefreshView) convertView
					.findViewById(R.id.img_device_type);
			holder.txt_device_name = (TextView) convertView
					.findViewById(R.id.txt_device_name);
			holder.txt_device_room = (TextView) convertView
					.findViewById(R.id.txt_device_room);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (sortEnabled) {
			holder.drag_handle.setVisibility(View.VISIBLE);
		} else {
			holder.drag_handle.setVisibility(View.GONE);
		}
		BaseDevice _device = mData.get(position);
		holder.txt_device_name.setText(_device.getName());
		// Matching is by name, so every row whose name equals SmartUpFragment.lastAddName is
		// highlighted. lastAddName must be non-null, because equals is called on it.
		if(SmartUpFragment.lastAddName.equals(_device.getName()))
		{
			holder.dragRow.setBackgroundColor(_context.getResources().getColor(R.color.new_device_make));
		}else
		{
			holder.dragRow.setBackgroundColor(_context.getResources().getColor(R.color.white));
		}
		// Any exception from getRoom or setText is swallowed, which leaves the recycled row's
		// previous room text in place.
		try {
			holder.txt_device_room.setText(_device.getRoom());
		} catch (Exception e) {
		}
		// This is the same object as _device above. The listeners below capture this local and
		// position, so a tap acts on the device this row was bound with.
		BaseDevice _deviceItem = mData.get(position);
		int type = _deviceItem.getType(); // 设备类型1空调、2电视、3窗帘、4音箱、5其他、6插座、7开关
		int rfstatus = _deviceItem.getRfStatus();// rf状态(0：离线，1：信号弱，2：信号中等，3：信号良好，4：信号很好，-2：未下载)
		// -2 and any value outside 0 to 4 fall to the default, which shows the same icon as 0.
		switch (rfstatus) {
			case 0:
				holder.img_device_signal.setBackgroundResource(R.drawable.signal0);// 离线
			break;
			case 1:
				holder.img_device_signal.setBackgroundResource(R.drawable.signal1);// 信号弱
			break;
			case 2:
				holder.img_device_signal.setBackgroundResource(R.drawable.signal2);// 信号中等
			break;
			case 3:
				holder.img_device_signal.setBackgroundResource(R.drawable.signal3);// 信号良好
			break;
			case 4:
				holder.img_device_signal.setBackgroundResource(R.drawable.signal4);// 很好
			break;
			default:
				holder.img_device_signal.setBackgroundResource(R.drawable.signal0);
			break;
		}
		// An empty or null terminal ID overrides whichever signal icon the rfStatus switch chose.
		if(_deviceItem.gettId() == null || _deviceItem.gettId().equals("")){
			holder.img_device_signal.setBackgroundResource(R.drawable.signal_no_terminal);
		}
		// A recycled row may still carry INVISIBLE from an earlier security or RF binding.
		holder.img_device_signal.setVisibility(View.VISIBLE);
		// A type outside 1 to 13 matches no case, so a recycled row keeps the type icon it was
		// last bound with.
		switch (type) {
			case 1: //空调
				BaseDevice dev = _deviceItem;
				if(dev.gettId() != null && !"".equals(dev.gettId())){
					// Reads the first four characters of tId, so a non-empty tId shorter than four
					// characters throws StringIndexOutOfBoundsException. A tId starting with
					// "01-0" gets the aircondition icons; any other prefix gets the air_partner
					// icons.
					String temp = dev.gettId().substring(0, 4);
					if("01-0".equals(temp)){
						if (_deviceItem.getSwitchStatus() == 0) {
							holder.img_device_type.setBeforeBg(R.drawable.aircondition); 
						} else {
							holder.img_device_type.setBeforeBg(R.drawable.aircondition_on);
						}
					}else{//伴侣 
						if (_deviceItem.getSwitchStatus() == 0) {
							holder.img_device_type.setBeforeBg(R.drawable.air_partner_off); 
						} else {
							holder.img_device_type.setBeforeBg(R.drawable.air_partner_on);
						}
					}
				}else{
					if (_deviceItem.getSwitchStatus() == 0) {
						holder.img_device_type.setBeforeBg(R.drawable.aircondition); 
					} else {
						holder.img_device_type.setBeforeBg(R.drawable.aircondition_on);
					}
				}
			break;
			case 2: //电视
				if (_deviceItem.getSwitchStatus() == 0) {
					holder.img_device_type.setBeforeBg(R.drawable.device_tv);
				} else {
					holder.img_device_type.setBeforeBg(R.drawable.device_tv_on);
				}
			break;
			case 3: //窗帘
				if (_deviceItem.getSwitchStatus() == 0) {
					holder.img_device_type.setBeforeBg(R.drawable.device_curtain);
				} else {
					holder.img_device_type.setBeforeBg(R.drawable.device_curtain_on);
				}
			break;
			case 4: //音箱
				if (_deviceItem.getSwitchStatus() == 0) {
					holder.img_device_type.setBeforeBg(R.drawable.device_sound);
				} else {
					holder.img_device_type.setBeforeBg(R.drawable.device_sound_on);
				}
			break;
			case 5: //其他
				if (_deviceItem.getSwitchStatus() == 0) {
					holder.img_device_type.setBeforeBg(R.drawable.device_other);
				} else {
					holder.img_device_type.setBeforeBg(R.drawable.device_other_on);
				}
			break;
			case 6: //插座
				if (_deviceItem.getSwitchStatus() == 0) {
					holder.img_device_type.setBeforeBg(R.drawable.device_socket_off);// 关
				} else {
					holder.img_device_type.setBeforeBg(R.drawable.device_socket_on);
				}
			break;
			case 7: //开关
				if (_deviceItem.getSwitchStatus() == 0) {
					holder.img_device_type.setBeforeBg(R.drawable.device_switch_off);// 关
				} else {
					holder.img_device_type.setBeforeBg(R.drawable.device_switch_on);
				}
			break;
			case 8: //红外对射
				// Security and RF rows hide the signal icon; it is made visible before this switch
				// for every row.
				holder.img_device_signal.setVisibility(View.INVISIBLE);
				if (_deviceItem.getSwitchStatus() == 0) {
					holder.img_device_type.setBeforeBg(R.drawable.device_hongwai_off);
				} else {
					holder.img_device_type.setBeforeBg(R.drawable.device_hongwai_on);
				}
			break;
			case 9: //烟雾
				holder.img_device_signal.setVisibility(View.INVISIBLE);
				if (_deviceItem.getSwitchStatus() == 0) {
					holder.img_device_type.setBeforeBg(R.drawable.device_yanwu_off);
				} else {
					holder.img_device_type.setBeforeBg(R.drawable.device_yanwu_on);
				}
			break;
			case 10://门磁
				holder.img_device_signal.setVisibility(View.INVISIBLE);
				if (_deviceItem.getSwitchStatus() == 0) {
					holder.img_device_type.setBeforeBg(R.drawable.device_meici_off);
				} else {
					holder.img_device_type.setBeforeBg(R.drawable.device_meici_on);
				}
			break;
			case 11:
				// Types 11, 12 and 13 each set hasRFDevice while bound, which undoes the reset
				// made in notifyDataSetChanged.
				GlobalModels.hasRFDevice = true;
				holder.img_device_signal.setVisibility(View.INVISIBLE);
				if (_deviceItem.getSwitchStatus() == 0) {
					holder.img_device_type.setBeforeBg(R.drawable.device_sheng);
				} else {
					holder.img_device_type.setBeforeBg(R.drawable.device_sheng_on);
				}
			break;
			case 12:
				GlobalModels.hasRFDevice = true;
				holder.img_device_signal.setVisibility(View.INVISIBLE);
				if (_deviceItem.getSwitchStatus() == 0) {
					holder.img_device_type.setBeforeBg(R.drawable.device_rf_chuanglian_off);
				} else {
					holder.img_device_type.setBeforeBg(R.drawable.device_rf_chuanglian_on);
				}
			break;
			case 13: //RF小翻盖
				GlobalModels.hasRFDevice = true;
				holder.img_device_signal.setVisibility(View.INVISIBLE);
				if (_deviceItem.getSwitchStatus() == 0) {
					holder.img_device_type.setBeforeBg(R.drawable.device_other_rf_off);
				} else {
					holder.img_device_type.setBeforeBg(R.drawable.device_other_rf_on);
				}
			break;
		}
		// A new listener is attached on every bind. It captures position, and iconControl reads
		// mData at that index when the tap happens.
		holder.img_device_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iconControl(position, v);
			}
		});
		// The type icon is tagged with the device object, while the edit icon below is tagged with
		// the device's integer ID.
		holder.img_device_type.setTag(_deviceItem);
	//编辑
		holder.img_device_edit.setTag(_deviceItem.getId());
		holder.img_device_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Parses the ID stored by setTag above, so it always matches _deviceItem.getId().
				currSelDeviceID = Integer.parseInt(v.getTag().toString());
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("currSelDeviceID", currSelDeviceID);
				// The device is passed as a Parcelable, and the list position goes as a separate
				// intent extra. Type 1 opens ACEditActivity, 6 opens PlugDeviceEditActivity, 7
				// opens SwitchDeviceEditActivity, and every other type opens DeviceAddActivity.
				bundle.putParcelable("device", _deviceItem);
				bundle.putInt("action", 1);/*修改*/
				bundle.putInt("tab", 0);
				intent.putExtra("position", position);
				if (_deviceItem.getType() == 1) {
					intent.setClass(_context, ACEditActivity.class);
				}else if(_deviceItem.getType() == 6){
					intent.setClass(_context, PlugDeviceEditActivity.class);
				}else if(_deviceItem.getType() == 7){
					intent.setClass(_context, SwitchDeviceEditActivity.class);
				}
				else if (_deviceItem.getType() == 8 || _deviceItem.getType() == 9 || _deviceItem.getType() == 10 || _deviceItem.getType() == 11 || _deviceItem.getType() == 12 || _deviceItem.getType() == 13){
					intent.setClass(_context, DeviceAddActivity.class);
				} else {
					intent.setClass(_context, DeviceAddActivity.class);
				}
				intent.putExtras(bundle);
				_context.startActivity(intent);
			}
		});

		return convertView;
	}
	/**
	 * Reads the tapped row's BaseDevice at tap time and sends the command for its type. Gating
	 * uses rfStatus, with positive or -2 allowed. Types 7, 8 to 11, 12 and 13, and unknown types
	 * are flipped in memory before sending; type 6 is flipped only by its success reply. For
	 * example, a switch at status 0 is set to 1 at once, and "1" is sent with request code 33.
	 */
	private void iconControl(int position, View v) {
		// The row's device comes from the room-filtered list the rows are counted in.
		BaseDevice _device = mData.get(position);
		// Set before the online check, so it stays set even when only the offline toast is shown.
		currSelDeviceID = _device.getId();
		if (_device != null && _device.gettId() != null && !_device.gettId().equals("")) {
			if (_device.getRfStatus() > 0 || _device.getRfStatus() == -2) {
				ReqParamMap reqParaMap = new ReqParamMap();
				reqParaMap.put("gid", MyApplication.loginInfo.getGid());
				switch (_device.getType()) {
				case 6://插座
					reqParaMap.put("id", "" + currSelDeviceID);
					// Example: switchStatus 1 sends "0", and any other value sends "1". Local
					// state waits for the code 55 reply.
					reqParaMap.put("powerSwitch", _device.getSwitchStatus()==1?"0":"1");
					GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, _context.getResources().getString(R.string.URL_SMARTUP_DEVICE_PLUG_CONTROL), myHandler, 55);
					break;
				case 7:
					//开关
					int old_SwitchStatus = _device.getSwitchStatus();
					_device.setSwitchStatus(old_SwitchStatus == 0 ? 1 : 0);
					reqParaMap.put("id", String.valueOf(_device.getId()));
					reqParaMap.put("switchStatus", String.valueOf((old_SwitchStatus == 0 ? 1 : 0)));
					reqParaMap.put("action", "1");
					GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, _context.getResources().getString(R.string.URL_SWITCH_CONTROL),myHandler,33);
					break;
				case 8:
				case 9:
				case 10:
				case 11: // 安防
					// Security devices keep their armed state in switchStatus. The request is
					// keyed by tId rather than by the device ID.
					int protectionStatus = _device.getSwitchStatus();
					_device.setSwitchStatus(protectionStatus == 0 ? 1 : 0);
					reqParaMap.put("tId", String.valueOf(_device.gettId()));
					reqParaMap.put("protectionStatus", String.valueOf((protectionStatus == 0 ? 1 : 0)));
					GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
							reqParaMap, _context.getResources().getString(R.string.URL_SECURITY_CONTROL),
							myHandler,294);
					break;
				case 12: //RF窗帘
				case 13: //RF小翻盖
					// Builds the same request and request code 665 as the default branch; only the
					// explicit type labels differ.
					int old_rfSwitchStatus = _device.getSwitchStatus();
					_device.setSwitchStatus(old_rfSwitchStatus == 0 ? 1: 0);
					reqParaMap.put("deviceId", String.valueOf(_device.getId()));
					reqParaMap.put("switch_", String.valueOf(old_rfSwitchStatus == 0 ? 1 : 0));
					GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, _context.getResources().getString(R.string.URL_INS_ICON_CONTROL), myHandler, 665);
					break;
				default:
					int old_irSwitchStatus = _device.getSwitchStatus();
					_device.setSwitchStatus(old_irSwitchStatus == 0 ? 1
							: 0);
					reqParaMap.put("deviceId",
							String.valueOf(_device.getId()));
					reqParaMap.put("switch_", String
							.valueOf((old_irSwitchStatus == 0 ? 1 : 0)));

					GlobalModels
							.getHandler(_context)
							.sendAndReceiveMessageAsynchronous(
									reqParaMap,
									_context.getResources().getString(
											R.string.URL_INS_ICON_CONTROL),
									myHandler, 665);
					break;
				}

			} else {
				Toast.makeText(_context, "终端设备不在线", Toast.LENGTH_SHORT).show();
			}
		}else if(_device.getType() == 12 || _device.getType() == 13){
			//RF 只提供开关
			ReqParamMap reqParaMap = new ReqParamMap();
			reqParaMap.put("gid", MyApplication.loginInfo.getGid());
			int old_irSwitchStatus = _device.getSwitchStatus();
			_device.setSwitchStatus(old_irSwitchStatus == 0 ? 1
					: 0);
			reqParaMap.put("deviceId", String.valueOf(_device.getId()));
			reqParaMap.put("switch_", String.valueOf((old_irSwitchStatus == 0 ? 1 : 0)));

			GlobalModels
					.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							_context.getResources().getString(
									R.string.URL_INS_ICON_CONTROL),
							myHandler, 665);
		}
	}

	/** Flips the switch status of the selected device, as the plug and security replies need. */
	private void flipSelectedDeviceStatus() {
		for (BaseDevice _device : mData) {
			if (_device.getId() == currSelDeviceID) {
				// Flips every list entry whose ID equals currSelDeviceID, so nothing changes while
				// the selection is -1 and no entry has that ID. A value of 1 becomes 0, and any
				// other value, such as 0 or 2, becomes 1.
				_device.setSwitchStatus(_device.getSwitchStatus() == 1 ? 0 : 1);
			}
		}
	}
	//返回值
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// When ResultCheck rejects the message, nothing below runs. Any optimistic flip and
			// currSelDeviceID stay as they were set at tap time.
			if (GlobalModels.ResultCheck(_context, msg)) {
				// result stays -1 when the reply is not valid JSON, so no success or -2 branch
				// runs.
				int result = -1;
				JSONObject jsonObject = null;
				// The reply body is read from the "ReceiveMessage" key of the message's data
				// bundle.
				final String data = msg.getData()
						.getString("ReceiveMessage");
				try {
					jsonObject = new JSONObject(data);
					result = GlobalModels
							.getFromJsonInt(jsonObject, "result");
				} catch (JSONException e) {
					Log.i("SmartUpFragment",
							"transferFormJson() error", e);
				}
				// These are the same numbers the tap handlers pass as request codes, which routes
				// each reply to the matching branch.
				switch (msg.what) {
					case 33:
						if (result == 1) {
							Toast.makeText(
									_context,
									_context.getResources()
											.getString(
													R.string.toast_switch_control_success),
									Toast.LENGTH_SHORT).show();
							currSelDeviceID = -1;
							notifyDataSetChanged();
						} else if (result == -2) {
							Toast.makeText(
									_context,
									_context.getResources()
											.getString(
													R.string.toast_ir_icon_control_notdowload),
									Toast.LENGTH_SHORT).show();
							// On -2 the update is applied to GlobalModels.deviceList by the
							// selected ID, not to mData. The selection is not reset, and the list
							// is not refreshed here.
							GlobalModels.deviceList.updatePlugSwitchStatus(currSelDeviceID);
						}
					break;
					case 55:
						if (result == 1) {
							GlobalModels.getFromJsonInt(jsonObject,"currentPower");
							Toast.makeText(
									_context,
									_context.getResources()
											.getString(
													R.string.toast_plug_control_success),
									Toast.LENGTH_SHORT).show();
							// Plug state changes only on success, because iconControl leaves type
							// 6 untouched when the request is sent.
							flipSelectedDeviceStatus();
							currSelDeviceID = -1;
							notifyDataSetChanged();
						} else if (result == -2) {
							Toast.makeText(
									_context,
									_context.getResources()
											.getString(
													R.string.toast_ir_icon_control_notdowload),
									Toast.LENGTH_SHORT).show();
							GlobalModels.deviceList.updatePlugSwitchStatus(currSelDeviceID);
						}
					break;
					// Any result other than 1 reverts the optimistic flip, including -1 from an
					// unparsable reply. This branch clears the selection and refreshes whatever
					// the result.
					case 294:
						if (result == 1) {
							Toast.makeText(
									_context,
									_context.getResources()
											.getString(
													R.string.toast_switch_control_success),
									Toast.LENGTH_SHORT).show();
						} else {
							flipSelectedDeviceStatus();
						}
						currSelDeviceID = -1;
						notifyDataSetChanged();
					break;
					// Handles 1 and -2 the same way as the 665 branch, with the same toasts and
					// the same updatePlugSwitchStatus call on -2.
					case 304:
						if (result == 1) {
							Toast.makeText(_context,
									_context.getResources().getString(R.string.toast_ir_icon_control_success), Toast.LENGTH_SHORT).show();
							currSelDeviceID = -1;
							notifyDataSetChanged();
						} else if (result == -2) {
							Toast.makeText(_context,_context.getResources().getString(R.string.toast_ir_icon_control_notdowload),Toast.LENGTH_SHORT).show();
							GlobalModels.deviceList.updatePlugSwitchStatus(currSelDeviceID);
						}
					break;
					// A result that is neither 1 nor -2, such as -1 from bad JSON, keeps the
					// optimistic state and leaves currSelDeviceID set.
					case 665:
						if(result==1){
							Toast.makeText(_context,_context.getResources().getString(R.string.toast_ir_icon_control_success),Toast.LENGTH_SHORT).show();
							currSelDeviceID=-1;
							notifyDataSetChanged();
						}else if(result==-2){
							
							Toast.makeText(_context,_context.getResources().getString(R.string.toast_ir_icon_control_notdowload),Toast.LENGTH_SHORT).show();
							
							GlobalModels.deviceList.updatePlugSwitchStatus(currSelDeviceID);
						}
					break;
				}
				// Only reached when ResultCheck accepts the message.
				super.handleMessage(msg);
			}
		}

	};

	/**
	 * Stored as each row view's tag so that recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
		RelativeLayout dragRow;
		public ImageView drag_handle;
		public ImageView img_device_edit;// 编辑
		public ImageView img_device_signal; // 设备信号等级
		public MyRefreshView img_device_type;// 设备类型图标
		public TextView txt_device_name;// 名称
		public TextView txt_device_room;// 房间
		public int position;
	}

}
