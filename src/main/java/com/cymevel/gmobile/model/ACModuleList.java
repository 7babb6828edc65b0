/*
 * Keeps the user's modules in two views, an ordered list and an id-keyed map. Lookups by id read
 * only the map. update and getIndexById work only on the list, and remove changes both, so whoever
 * fills this object must load both views for them to agree. getModuleListBybrandid does not read
 * this instance's list or map; it resolves ids through the global brand and module lists. JSON
 * transfer does nothing here.
 */
package com.cymevel.gmobile.model;

import com.cymevel.gmobile.model.base.IJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ACModuleList implements IJson, Cloneable{
	private ArrayList<ACModule> moduleList= new ArrayList<ACModule>();
	private Map<Integer, ACModule> mapModuleList= new HashMap<Integer, ACModule>();// the
																					// map
																					// modulelist
																					// of
																					// all
																					// module
	
	public Map<Integer, ACModule> getMapModuleList() {
		return mapModuleList;
	}

	public void setMapModuleList(Map<Integer, ACModule> mapModuleList) {
		this.mapModuleList = mapModuleList;
	}

	
	public ACModuleList() {
	}

	public ArrayList<ACModule> getModuleList() {
		return moduleList;
	}

	/**
	 * A brandid of 0 or less returns the stored moduleList itself, so changes to the result change
	 * this object; a positive id builds a new list in the brand's module order.
	 */
	public ArrayList<ACModule> getModuleListBybrandid(int brandid) {

		ArrayList<ACModule> acmds = null;
		ACBrand b = null;
		if (brandid <= 0) {

			acmds = moduleList;
		} else {
			acmds = new ArrayList<ACModule>();
			// findById here may return null for an unknown brand, and an empty list is then
			// returned.
			b = GlobalModels.userBrandList.findById(brandid);
			for (int i = 0; b != null && i < b.getModulesId().size(); i++) {
				// fastFindById returns null for an id missing from the global map, and that null
				// is added as is, unlike findByBrandList which drops missing ids.
				acmds.add(GlobalModels.userModuleList.fastFindById(b
						.getModulesId().get(i)));
			}
		}
		return acmds;
	}

	public void setModuleList(ArrayList<ACModule> moduleList) {
		this.moduleList = moduleList;
	}

	public ACModule findById(int id) {
			ACModule _module = null;
				_module = mapModuleList.get(id);
			return _module;
	}

	public ACModule fastFindById(int id) {
			ACModule	_module = mapModuleList.get(id);
			return _module;
	}

	/**
	 * Ids with no module in the map are skipped, so the result can be shorter than modulesId but
	 * never holds null.
	 */
	public ArrayList<ACModule> findByBrandList(ArrayList<Integer> modulesId) {
		ArrayList<ACModule> resultList = new ArrayList<ACModule>();
		for (int _moduleId : modulesId) {
			ACModule _module = findById(_moduleId);
			if (_module != null) {
				resultList.add(_module);
			}
		}
		return resultList;

	}

	public void remove(int id) {
		for (int i = 0; i < moduleList.size(); i++) {
			if (moduleList.get(i).getId() == id) {
				moduleList.remove(i);
			}
		}
		mapModuleList.remove(id);
	}

	/**
	 * Returns the id of the first listed module whose getTotalInstruct() is above 0, or -1 if
	 * none. An id missing from the map is skipped.
	 */
	public int findFirstStudeyModelId(List<Integer> modelIds) {
		// -1 means no match, and it is also returned if the loop throws, e.g. for a null list;
		// with ids [3,5] where module 3 has 0 instructions and module 5 has 2, the result is 5.
		int i=-1;
		try {
			for(int j=0;j<modelIds.size();j++){
				ACModule module = mapModuleList.get(modelIds.get(j));
				if(module != null && module.getTotalInstruct() > 0)
					return module.getId();
			}
		} catch (Exception e) {
			return  i;
		}
		
		return  i;
	}
	

	/**
	 * Replaces a matching entry at its own index so the list order is kept; the map is not
	 * touched, so findById keeps returning the old object until the map is updated too.
	 */
	public void update(ACModule _module) {
		for (int i = 0; i < moduleList.size(); i++) {
			if (moduleList.get(i).getId() == _module.getId()) {
				moduleList.remove(i);
				moduleList.add(i, _module);
			}
		}
	}

	public int getIndexById(int id) {
		if (moduleList != null) {
			for (int i = 0; i < moduleList.size(); i++) {
				if (moduleList.get(i).getId() == id) {
					return i;
				}
			}
		}
		// 0 is returned both for a module at index 0 and for an unknown id, so callers cannot tell
		// the two apart.
		return 0;
	}

	@Override
	public void transferFormJson(String json) {

	}

	@Override
	public String transferToJson() {
		return null;
	}
}
