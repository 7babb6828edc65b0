/*
 * Holds one main switch as plain data: a terminal id, a name, the sub switch beans under it, the
 * terminal's switch channel list and an int connection flag. Each field is only read and written
 * through its own getter and setter, with no checks.
 */
package com.cymevel.gmobile.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 主开关
 * 
 */
public class MainSwichBean {
	/**
	 * 终端ID
	 */
	private String tid;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 单路开关Bean
	 */
	private ArrayList<SubSwichBean> subSwichBeans;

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

	public int getConSingnal() {
		return conSingnal;
	}

	public void setConSingnal(int conSingnal) {
		this.conSingnal = conSingnal;
	}

	public List<SwichChannel> getTerminalSwitchChannelsList() {
		return terminalSwitchChannelsList;
	}

	public void setTerminalSwitchChannelsList(
			List<SwichChannel> terminalSwitchChannelsList) {
		this.terminalSwitchChannelsList = terminalSwitchChannelsList;
	}

	public ArrayList<SubSwichBean> getSubSwichBeans() {
		return subSwichBeans;
	}

	/**
	 * Keeps the caller's list object itself, so later edits to that list show through
	 * getSubSwichBeans.
	 */
	public void setSubSwichBeans(ArrayList<SubSwichBean> subSwichBeans) {
		this.subSwichBeans = subSwichBeans;
	}
}
