package com.cymevel.gmobile.model;

/**
 * 红外宝宝编码: one instruction (key) of an IR/RF device. Type 2 is a custom instruction; status 1
 * means it has been recorded.
 */
public class Instruction {
	private int instructionId;
	private String name;
	/**
	 * Defaults to 0, which is not the custom type 2.
	 */
	private int type;
	/**
	 * Defaults to 0, so a new Instruction is not recorded until setStatus(1).
	 */
	private int status;
	private int sortId;

	public int getInstructionId() {
		return instructionId;
	}

	public void setInstructionId(int instructionId) {
		this.instructionId = instructionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSortId(int sortId) {
		this.sortId = sortId;
	}
}
