package com.cymevel.gmobile.ipcamera.bean;

import android.graphics.Bitmap;

/**
 * One IP camera of the list: the server's record (dataId, did, name, user, pwd) and what the P2P
 * connection reports about it (status, mode, authority) plus its last picture.
 */
public class CameraParamsBean {

	/**
	 * dataId is the server's key for the record; the P2P library knows the camera only by did.
	 */
	private int dataId;// 服务器上的记录ID
	private String did;// 摄像头UID
	private String name;
	private String user;
	private String pwd;
	/** Connection status from the P2P library (2 = online); -1 until a status has arrived. */
	private int status = -1;
	/** Connection mode from the P2P library (message type 1). */
	private int mode;
	/** Whether user and pwd are the camera's administrator account. */
	private boolean authority = false;
	private Bitmap bmp;// 最后一幅画面

	public int getDataId() {
		return dataId;
	}

	public void setDataId(int dataId) {
		this.dataId = dataId;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Takes the raw connection status of PPPPMsgNotify (type 0), e.g. 2 online, 8 wrong user or
	 * password. The -1 default keeps "nothing reported yet" apart from 0 (connecting).
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isAuthority() {
		return authority;
	}

	/**
	 * Stays false until the camera's accounts have been reported.
	 */
	public void setAuthority(boolean authority) {
		this.authority = authority;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}
}
