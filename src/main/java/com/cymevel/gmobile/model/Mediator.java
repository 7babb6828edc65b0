package com.cymevel.gmobile.model;

/**
 * 网关: a gateway of the account, with its id (mid), pin and status. toString gives the mid, so a
 * spinner's ArrayAdapter shows the gateway id.
 */
public class Mediator {
	private String mid;
	private String pin;
	private int status;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Returns null until setMid runs; pin and status never show in the text.
		return this.mid;
	}
}
