package com.cymevel.gmobile.model;

/**
 * 空调型号(模组): id, name and how many of its instructions are studied. toString gives the name,
 * so a spinner's ArrayAdapter shows the module name.
 */
public class ACModule {
	private int id;
	private String name;
	// 已学习的指令数; system modules carry 100
	private int totalInstruct;
	/**
	 * An int, not a boolean; nothing here limits its values.
	 */
	private int hasDefault2InstructionsStudied;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTotalInstruct() {
		return totalInstruct;
	}

	public void setTotalInstruct(int totalInstruct) {
		this.totalInstruct = totalInstruct;
	}

	public int getHasDefault2InstructionsStudied() {
		return hasDefault2InstructionsStudied;
	}

	public void setHasDefault2InstructionsStudied(int hasDefault2InstructionsStudied) {
		this.hasDefault2InstructionsStudied = hasDefault2InstructionsStudied;
	}

	@Override
	public String toString() {
		// Returns null until setName runs; the study counts never show in the text.
		return this.name;
	}
}
