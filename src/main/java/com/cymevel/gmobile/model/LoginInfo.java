package com.cymevel.gmobile.model;

/**
 * The logged-in account as the login reply gives it (held in MyApplication.loginInfo): its gid,
 * which most requests send, the login name and the reply's login_success code (1 and 2 mean
 * logged in).
 */
public class LoginInfo {

	/**
	 * Empty strings, not null, until the login reply fills them.
	 */
	private String gid = "";
	private String userName = "";
	/**
	 * Starts at 0, neither 1 nor 2, so a fresh bean is not logged in.
	 */
	private int login_success;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getLogin_success() {
		return login_success;
	}

	public void setLogin_success(int login_success) {
		this.login_success = login_success;
	}
}
