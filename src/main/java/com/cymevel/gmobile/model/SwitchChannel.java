/*
 * Plain holder for one switch channel's state as ints: its id, on/off status, delay status and
 * minutes, remaining minutes and disabled status. It does no work beyond getting and setting
 * values.
 */
package com.cymevel.gmobile.model;

public class SwitchChannel implements Cloneable{ 
    /**
     * channelId is the key SwitchChannelList.findByChannelId compares against.
     */
    private int channelId;
    private int switchStatus;
    private int delayStatus;
	private int delayMinute;
	private int surplusMinute;
	private int disabledStatus;
	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	public int getSwitchStatus() {
		return switchStatus;
	}
	public void setSwitchStatus(int switchStatus) {
		this.switchStatus = switchStatus;
	}
	public int getDelayStatus() {
		return delayStatus;
	}
	public void setDelayStatus(int delayStatus) {
		this.delayStatus = delayStatus;
	}
	 
	public int getDelayMinute() {
		return delayMinute;
	}
	public void setDelayMinute(int delayMinute) {
		this.delayMinute = delayMinute;
	}
	public int getSurplusMinute() {
		return surplusMinute;
	}
	public void setSurplusMinute(int surplusMinute) {
		this.surplusMinute = surplusMinute;
	}
	public int getDisabledStatus() {
		return disabledStatus;
	}
	public void setDisabledStatus(int disabledStatus) {
		this.disabledStatus = disabledStatus;
	}
	 
	 
	
}
