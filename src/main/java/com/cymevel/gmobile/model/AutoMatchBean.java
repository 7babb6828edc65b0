package com.cymevel.gmobile.model;

/**
 * One result of the AC auto match: a brand and module that fit the recorded instruction, and
 * whether the user has picked it in the result list.
 */
public class AutoMatchBean {
	private int id;
	private String TId;
	/**
	 * Ids and display names are held side by side; nothing here keeps them in step.
	 */
	private int brandId;
	private String brand;
	private int moduleId;
	private String module;
	/**
	 * Defaults to false, so every result starts unpicked until setSelected(true).
	 */
	private boolean selected;

	public void setId(int id) {
		this.id = id;
	}

	public void setTId(String tId) {
		TId = tId;
	}

	public int getBrandId() {
		return brandId;
	}

	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public int getModuleId() {
		return moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
