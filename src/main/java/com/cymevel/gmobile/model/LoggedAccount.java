package com.cymevel.gmobile.model;

/**
 * An account that has logged in on this phone, kept in the SharedPreferences as "name::pass"
 * (see GlobalModels.StringToAccountList and AccountListToString).
 */
public class LoggedAccount {
	/**
	 * Both start null; the stored "name::pass" entry is built from these two.
	 */
	private String name;
	private String pass;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
}
