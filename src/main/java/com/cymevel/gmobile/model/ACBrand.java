package com.cymevel.gmobile.model;

import java.util.ArrayList;

/**
 * 空调品牌: id, name and the ids of its modules. toString gives the name, so a spinner's
 * ArrayAdapter shows the brand name.
 */
public class ACBrand {
	private int id;
	private String name;
	/**
	 * Starts empty, so getModulesId has a list before any setter; setModulesId replaces it with
	 * the given list, not a copy.
	 */
	private ArrayList<Integer> modulesId = new ArrayList<Integer>();
	// 已学习的型号数; system brands carry 100
	private int modelStudyedCount;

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

	public ArrayList<Integer> getModulesId() {
		return modulesId;
	}

	public void setModulesId(ArrayList<Integer> modulesId) {
		this.modulesId = modulesId;
	}

	public int getModelStudyedCount() {
		return modelStudyedCount;
	}

	public void setModelStudyedCount(int modelStudyedCount) {
		this.modelStudyedCount = modelStudyedCount;
	}

	@Override
	public String toString() {
		// Returns null until setName runs.
		return this.name;
	}
}
