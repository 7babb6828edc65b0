/*
 * Live state of one device plus its limits and settings, mostly as int codes whose meanings are
 * noted beside each field. The per-channel switch state is a string with one character per
 * channel, and it is read three ways: as display text, as an array of on flags and as an array of
 * disabled flags. transferToJson returns an empty JSON object, transferFormJson does nothing, and
 * clone gives a shallow copy.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.model.base.IJson;

import org.json.JSONObject;

public class DeviceInfo implements IJson,Cloneable{

	//实时状态
	private int  switch_;
	private int  temperature;
	private int  humidity;
	private int  setpoint;
	private int  runMode;//运行模式 0-自动，1-在制冷 2-制热 3-送风 4-除湿
	private int  windLevel;//非风速变频设备 0-自动 1-低 2-中 3-高 
	private int  remote;
	private int  protectionStatus;//保护状态：0-无保护，1-欠压保护，2-过压保护，3-过流300%保护，4-过流600%保护
	
	private int  alertStatus;//警告状态：0-低，1-中，2-高
	private int  currentPower;//瞬时功率
	private int  totalPower;//总功率
	/**
	 * Kept as raw text and never parsed here.
	 */
	private String  tpStartDate;//从yyyyMMdd HH:mm:ss--至-yyyyMMdd HH:mm:ss
	private int  acTmax;//制冷最高温度
	private int  acTmin;//制冷最低温度
	private int  tempMornitorEnabled;//温度传感器：0-无，1-有
	private int  feedbackToneSwitch;//是否提示声：0-关，1-开
	private int  maxElectricCurrent;//电流过大设置
	
	private int  connection;//连接状态：0是未联网，1是已联网
	
	
	
	
	/**
	 *通道字符串设置 
	 */
	private  String switchStatus;
	
	
	
	


	/**
	 * switchStatus has one character per channel: '1' is on, and '2' is read as disabled by
	 * getSwitchStatusItems. For "10" the result is "1路:开    2路:关    ", with channels numbered from
	 * 1 and any character other than '1', '2' included, shown as 关. Null or empty input gives "".
	 */
	public String getChannelString( ) {

		String result="";
		if(switchStatus ==null || switchStatus .equals(""))
			return "";
		for(int i=0;i< switchStatus.length();i++)
		{
			String str=switchStatus.substring(i,i+1);
			result+=(i+1)+"路:"+ (str.equals("1") ? "开" : "关")
			 +"    " ;

		}
		return result;
	
	}
/**
 * 返回通道布尔值数组，检查框使用
 */
	public boolean[] getChannelBoolean() {

		boolean[] checkedItem=null;
		if( switchStatus==null ||  switchStatus.equals(""))
			return null;
		// For "120" the result is [true,false,false]; null or empty input gives null rather than
		// an empty array, so callers must check for null.
		int numSwitch = switchStatus.length();
		checkedItem= new boolean[numSwitch];
		for(int i=0;i<switchStatus.length();i++)
		{
			checkedItem[i] = switchStatus.substring(i,i+1).equals("1") ;

		}
		return checkedItem;
	}
/**
 * 返回禁化状态布尔组
 */
	public boolean[] getSwitchStatusItems() {

		boolean[] forbiddenItem =null;
		if( switchStatus==null ||  switchStatus.equals(""))
			return null;

		int numSwitch = switchStatus.length();
		forbiddenItem = new boolean[numSwitch];
		for(int i=0;i<switchStatus.length();i++)
		{
			// For "120" the result is [false,true,false]; because '1' and '2' differ, no index is
			// true in both this array and getChannelBoolean's array.
			forbiddenItem[i] = switchStatus.substring(i,i+1).equals("2") ;
		}
		return forbiddenItem;
	}



	public String getSwitchStatus() {
		return switchStatus;
	}
	


	public void setSwitchStatus(String switchStatus) {
		this.switchStatus = switchStatus;
		
	}

	public String getTpStartDate() {
		return tpStartDate;
	}

	public void setTpStartDate(String tpStartDate) {
		this.tpStartDate = tpStartDate;
	}

	public int getAcTmax() {
		return acTmax;
	}

	public void setAcTmax(int acTmax) {
		this.acTmax = acTmax;
	}

	public int getAcTmin() {
		return acTmin;
	}

	public void setAcTmin(int acTmin) {
		this.acTmin = acTmin;
	}

	public int getConnection() {
		return connection;
	}

	public void setConnection(int connection) {
		this.connection = connection;
	}

	public int getCurrentPower() {
		return currentPower;
	}

	public void setCurrentPower(int currentPower) {
		this.currentPower = currentPower;
	}

	public int getFeedbackToneSwitch() {
		return feedbackToneSwitch;
	}

	public void setFeedbackToneSwitch(int feedbackToneSwitch) {
		this.feedbackToneSwitch = feedbackToneSwitch;
	}

	public int getHumidity() {
		return humidity;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public int getMaxElectricCurrent() {
		return maxElectricCurrent;
	}

	public void setMaxElectricCurrent(int maxElectricCurrent) {
		this.maxElectricCurrent = maxElectricCurrent;
	}

	public int getRemote() {
		return remote;
	}

	public void setRemote(int remote) {
		this.remote = remote;
	}

	public int getRunMode() {
		return runMode;
	}

	public void setRunMode(int runMode) {
		this.runMode = runMode;
	}

	public int getSetpoint() {
		return setpoint;
	}

	public void setSetpoint(int setpoint) {
		this.setpoint = setpoint;
	}

	public int getSwitch_() {
		return switch_;
	}

	public void setSwitch_(int switch_) {
		this.switch_ = switch_;
	}

	public int getTempMornitorEnabled() {
		return tempMornitorEnabled;
	}

	public void setTempMornitorEnabled(int tempMornitorEnabled) {
		this.tempMornitorEnabled = tempMornitorEnabled;
	}

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getTotalPower() {
		return totalPower;
	}

	public void setTotalPower(int totalPower) {
		this.totalPower = totalPower;
	}

	public int getWindLevel() {
		return windLevel;
	}

	public void setWindLevel(int windLevel) {
		this.windLevel = windLevel;
	}

	public int getProtectionStatus() {
		return protectionStatus;
	}

	public void setProtectionStatus(int protectionStatus) {
		this.protectionStatus = protectionStatus;
	}

	public int getAlertStatus() {
		return alertStatus;
	}

	public void setAlertStatus(int alertStatus) {
		this.alertStatus = alertStatus;
	}

	/* (非 Javadoc)
	 * @see com.cymevel.gmobile.model.base.IJson#transferFormJson(java.lang.String)
	 */
	@Override
	public void transferFormJson(String json) {
		
		
	}

	/* (非 Javadoc)
	 * @see com.cymevel.gmobile.model.base.IJson#transferToJson()
	 */
	@Override
	public String transferToJson() {
		// No field is written, so the result is always the text "{}".
		JSONObject deviceInfo=new JSONObject();
		return deviceInfo.toString();
	}
	
	@Override
	public Object clone() {
		DeviceInfo o = null;
		try {
			// A shallow copy; both String fields are shared, and on failure the error is logged
			// and null is returned.
			o = (DeviceInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Deviced", "error in clone()", e);
		}
		return o;
	}

}
