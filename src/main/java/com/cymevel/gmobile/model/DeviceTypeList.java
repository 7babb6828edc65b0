/*
 * Holds a list of DeviceType entries and looks them up by numeric id, returning either the entry
 * or its position. toArrayString gives the type names in list order. The clone gives the copy its
 * own list but shares the DeviceType objects, and transferToJson returns nothing.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import java.util.ArrayList;

public class DeviceTypeList implements Cloneable {
    private ArrayList<DeviceType> deviceTypeList = new ArrayList<DeviceType>();

    public ArrayList<DeviceType> getDeviceTypeList() {
        return deviceTypeList;

    }

    public void setDeviceTypeList(ArrayList<DeviceType> deviceTypeList) {
        this.deviceTypeList = deviceTypeList;
    }

    public String[] toArrayString() {
        String[] displayValues = new String[deviceTypeList.size()];
        for (int i = 0; i < deviceTypeList.size(); i++) {
            displayValues[i] = deviceTypeList.get(i).getName();
        }
        return displayValues;
    }

    // get list index by type id
    public int getIndexTypeListById(int typeid) {
        // Returns 0 both for a match at the first position and when no id matches or the list is
        // null.
        int index = 0;
        if (deviceTypeList != null) {
            for (int i = 0; i < deviceTypeList.size(); i++) {
                if (deviceTypeList.get(i).getId() == typeid) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Runs the same search over a caller-supplied list, so the index refers to that list and not
     * to deviceTypeList.
     */
    public int getIndexTypeListById(ArrayList<DeviceType> _deviceTypeList,
                                    int typeid) {
        int index = 0;
        if (_deviceTypeList != null) {
            for (int i = 0; i < _deviceTypeList.size(); i++) {
                if (_deviceTypeList.get(i).getId() == typeid) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Returns the first entry with this id, or null when none matches; DeviceList's scene methods
     * read its name directly.
     */
    public DeviceType getDeviceTypeById(int typeid) {
        DeviceType _deviceType = null;
        if (deviceTypeList != null) {
            for (int i = 0; i < deviceTypeList.size(); i++) {
                if (deviceTypeList.get(i).getId() == typeid) {
                    _deviceType = deviceTypeList.get(i);
                    break;
                }
            }
        }
        return _deviceType;
    }

    public String transferToJson() {
        // Always returns null.
        return null;
    }

    @Override
    public Object clone() {
        DeviceTypeList o = null;
        try {
            o = (DeviceTypeList) super.clone();
            if (deviceTypeList != null) {
                // Gives the copy its own ArrayList while both share the same DeviceType elements.
                o.setDeviceTypeList((ArrayList<DeviceType>) deviceTypeList.clone());
            }
        } catch (CloneNotSupportedException e) {
            Log.e("Deviced", "error in clone()", e);
        }
        return o;
    }
}
