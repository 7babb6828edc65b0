package com.cymevel.gmobile.model;

/**
 * 开关通道: one channel of a main or sub switch, as listed in its terminalSwitchChannelsList.
 */
public class SwichChannel {
	/**
	 * All three fields default to 0 until their setters run.
	 */
	private int id;
	/**
	 * 通道号
	 */
	private int channelsNumber;
	/**
	 * 通道状态
	 */
	private int status;

	public void setId(int id) {
		this.id = id;
	}

	public void setChannelsNumber(int channelsNumber) {
		this.channelsNumber = channelsNumber;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
