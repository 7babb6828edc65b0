/*
 * Edits the delay timer of one switch channel and sends it to the server in two steps. onCreate
 * reads the channel index and device id from the intent, takes that channel from GlobalModels and
 * shows its current delay and enabled state. The picker and toggle change the channel object
 * directly. Saving first asks the delay-time URL whether the channel already has a timer (reply
 * 34); depending on the result, the handler asks the user to confirm or goes straight to the save
 * request (reply 35).
 */
package com.cymevel.gmobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.SwitchChannel;
import com.cymevel.gmobile.view.dialog.PickerDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class SwitchChannelSettingsActivity extends BaseActivity 
{
	private ActionBar actionBar;
	private ActionBarItem saveAbItem;
	/**
	 * Zero-based index into GlobalModels' switch channel list, read from the "position" extra; it
	 * must be a valid index or onCreate's list lookup fails.
	 */
	int position=-1;
	
	
	/**
	 * Device id from the "currSelDeviceID" extra, sent as "deviceId" in the first save step.
	 */
	private int currSelDeviceID=-1;
	
	TextView txt_delayminute,txt_curr_channel;
	private LinearLayout l_delayminute,l_enable;

	
	ToggleButton toggle_enable;
	
	/**
	 * The channel being edited, taken from the global list; the picker and the toggle write
	 * straight into this object.
	 */
	private SwitchChannel _SwitchChannel;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_channel_setting);
		
		_context=this;
		// init ActionBar
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		initActionBarItem();
		actionBar.setTitle("设置延时");
		actionBar.setOnActionBarListener(onActionBarLis);
		
		position=getIntent().getIntExtra("position", -1);
		currSelDeviceID =  getIntent().getIntExtra("currSelDeviceID", -1);
        // The channel must be looked up before initView, which reads and writes it.
        _SwitchChannel=GlobalModels.switchChannelList.getSwitchChannelList().get(position);
		
		initView();
	
	}
	
	private void initActionBarItem() {
		saveAbItem = actionBar.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_save).setContentDescription("save");
		actionBar.addItem(saveAbItem, R.id.action_bar_save);
	}


	@Override
	protected void onStop() {
		// Every stop sets result code 0 with a "result" extra of "1", whether or not anything was
		// saved.
		Intent i = new Intent();
		i.putExtra("result", "1");
		setResult(0, i);
		Log.i("", "onStop");

		super.onStop();
	}

	
	  public void initView()
	  {
		  txt_delayminute = (TextView) findViewById(R.id.txt_delayminute);
		  txt_curr_channel= (TextView) findViewById(R.id.txt_curr_channel);
		  
		  l_delayminute=(LinearLayout)findViewById(R.id.l_delayminute);
		  l_enable=(LinearLayout)findViewById(R.id.l_enable);
		  

		  l_delayminute.setOnClickListener(row_ClickListener);
		  l_enable.setOnClickListener(row_ClickListener);
		  
		  
		  // Channels are shown one-based, so position 0 is shown as channel 1.
		  txt_curr_channel.setText("第"+(position+1)+"路");
		  
		  // A stored delay of 0 becomes 5 minutes, so the picker never starts below its minimum of
		  // 1; a nonzero delay is kept.
		  _SwitchChannel.setDelayMinute(_SwitchChannel.getDelayMinute()==0?5:_SwitchChannel.getDelayMinute());
		  txt_delayminute.setText(_SwitchChannel.getDelayMinute()+"");
		  
		  toggle_enable=(ToggleButton)findViewById(R.id.toggle_enable);
		  toggle_enable.setChecked(_SwitchChannel.getDelayStatus()==1?true:false);
		  toggle_enable.setOnCheckedChangeListener(enabled_OnCheckedChangeListener);
	  }
	  
	  public void Save()
	  {
		  SendHttpRequest(0);
	  }
	  
	  /**
	   * Type 0 sends the timer check and is answered with what=34; type 1 sends the save and is
	   * answered with what=35. The progress dialog is started for either type and closed by
	   * myHandler.
	   */
	  public void SendHttpRequest(int type)
	  {
			startProgressDialog();
			ReqParamMap reqParaMap = new ReqParamMap();
			
			if (type == 0) 
			{
				reqParaMap.put("deviceId", currSelDeviceID+"");
				// The server takes the channel number one-based, as shown on screen.
				reqParaMap.put("channels", (position+1)+"");
				reqParaMap.put("action", "1");
				
				GlobalModels
				.getHandler(_context)
				.sendAndReceiveMessageAsynchronous(
						reqParaMap,
						getResources().getString(
								R.string.URL_SWITCH_DELAY_TIME),
								myHandler, 34);
			}
			else if (type == 1) {
				
		        // Builds a one-element JSON array by string concatenation; for example, channel 3,
		        // enabled, 10 minutes gives [{"channelId":3,"delayStatus":1,"delayMinute":10}].
		        String allChannel="[{\"channelId\":"+_SwitchChannel.getChannelId()+",\"delayStatus\":"+_SwitchChannel.getDelayStatus()+",\"delayMinute\":"+_SwitchChannel.getDelayMinute()+"}]";

				
				reqParaMap.put("allChannel", allChannel);
				
				GlobalModels
				.getHandler(_context)
				.sendAndReceiveMessageAsynchronous(
						reqParaMap,
						getResources().getString(
								R.string.URL_SWITCH_DELAY_SAVE),
								myHandler, 35);
			}
	  }
	  
	  CompoundButton.OnCheckedChangeListener enabled_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() 
	  {
	        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

	        	// The toggle maps checked to delayStatus 1 and unchecked to 0, matching how
	        	// initView reads it.
	        	_SwitchChannel.setDelayStatus(isChecked?1:0);
	        }
      };
	  
      View.OnClickListener row_ClickListener = new View.OnClickListener() {
  		public void onClick(View v) 
  		{
  			switch (v.getId()) {
  			case R.id.l_delayminute:

  				// The labels run from 1 to 60 minutes, so index i-1 holds minute i (index 0 is "1
  				// 分钟"). This matches the picker's range of 1 to 60.
  				String[] displayValues = new String[60];
  				for (int i = 1; i <= 60; i++) 
  				{
  					displayValues[i - 1] = i + " 分钟";
  				}
  				// The row id is passed as the dialog id so that refreshUI can tell which row
  				// answered.
  				new PickerDialog(_context, dialogListener).showDailog(
  						R.id.l_delayminute, "延时时长", 1,60, displayValues, _SwitchChannel.getDelayMinute());
  				break;
  			}
  		}
  	};
  	
  	DialogListener dialogListener = new DialogListener() {
		public void refreshUI() {

		}

  		public void refreshUI(Bundle bundle) 
  		{
  			int _dailogId = bundle.getInt("dailogId");

  			switch (_dailogId) {
  			case R.id.l_delayminute:

  				int _delayMinute = bundle.getInt("value");
  				_SwitchChannel.setDelayMinute(_delayMinute);
  				break;
  			}

  			// Rerunning initView redraws the label from the new delay and sets the views'
  			// listeners and toggle state again.
  			initView();
  		}
  	};
  	
  	DialogInterface.OnClickListener ok_onclick = new DialogInterface.OnClickListener() 
    {
		public void onClick(DialogInterface dialog, int whichButton) 
		{
			  // Confirming sends the save request (type 1).
			  SendHttpRequest(1);
			  
			  try {
	              // Uses reflection to find the private field mShowing on the dialog's superclass
	              // and set it to true. If the field is missing, the exception is caught and
	              // printed, and the save already sent is unaffected.
	              Field field = dialog.getClass().getSuperclass().getDeclaredField(
	                      "mShowing" );
	              field.setAccessible(true);
	              // 将mShowing变量设为true
	              field.set(dialog, true);
	         } 
			  catch (Exception e) 
			  {
	            
				  e.printStackTrace();
	         }
		}
	};
	
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) 
		{
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
			} else 
			{

				String data = msg.getData().getString("ReceiveMessage");
				// If "result" can't be parsed, it stays -1, so none of the result branches below
				// act.
				int result = -1;
				
				try 
				{
					JSONObject json = new JSONObject(data);
					result = GlobalModels.getFromJsonInt(json, "result");
				} catch (Exception e) {
					Log.i("SwitchDeviceEditActivity", "transferFormJson() error", e);
				}
				
				switch (msg.what) {
		         	case 34://设置定时
		         	{
		         		// Result 1 asks the user to confirm through ok_onclick. Result 2 saves at
		         		// once. Any other result ends the flow with no save.
		         		if (result == 1) 
		         		{
		     					GlobalModels.MsgDialog(_context, "提示", "您已对该路灯光设置了定时功能。您确定要取消定时以便设置延时功能么？",
		     							"确定", ok_onclick);
		         		}
		         		else if(result==2)
		         		{
		         			 SendHttpRequest(1);
		         		}
		         		stopProgressDialog();
		     			
		     			break;
		         	}
		         	
		         	case 35://保存
		         	{
		         		if (result == 1) 
		         		{
		         			// No message is shown for any save result other than 1.
		         			showToast("保存成功");
		         		}
		         		
		         		break;
		         	}
         	
    			default:
    				
    			}
				
				stopProgressDialog();
				
				super.handleMessage(msg);
			}
		}
	};
	
    ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() 
	{
		@Override
		public void onActionBarItemClicked(int position) {
			// 当在应用程序图标上指示用户向后导航返回一个更高级别的应用时触发,并且 主活动被指定为一个向上导航类，
			if (position == -1) {
				SwitchChannelSettingsActivity.this.finish();

			} else { // 功能项单击处理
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
	
}
