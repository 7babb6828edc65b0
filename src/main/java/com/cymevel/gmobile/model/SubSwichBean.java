package com.cymevel.gmobile.model;

import java.util.List;

/**
 * 从开关: a sub switch of a MainSwichBean, with the same fields as the main switch.
 */
public class SubSwichBean {
	/**
	 * 终端ID
	 */
	private String tid;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 通道集合
	 */
	private List<SwichChannel> terminalSwitchChannelsList;
	/**
	 * 连接标识
	 */
	private int conSingnal;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Any int is accepted; nothing here checks the connection flag's range.
	 */
	public int getConSingnal() {
		return conSingnal;
	}

	public void setConSingnal(int conSingnal) {
		this.conSingnal = conSingnal;
	}

	public void setTerminalSwitchChannelsList(
			List<SwichChannel> terminalSwitchChannelsList) {
		// Keeps the given list itself, not a copy; it stays null until this runs.
		this.terminalSwitchChannelsList = terminalSwitchChannelsList;
	}
}
