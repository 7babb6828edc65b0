/*
 * Holds one device's identifier, room, alias and integer status fields for display and editing.
 * getTerminalTypeString turns terminalType into a fixed display label. toString returns the alias,
 * so anything that renders the object through toString shows the device name. clone makes a
 * field-by-field copy through Object.clone.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

public class SmartDevice  implements Cloneable {
	private String  tid;
	private int    roomId;
	private String  aliasName;
	private int     rfStatus;
	private int     terminalType;
	private int     controlState;
	private int     powerSaveMode;
	private int     enableDataCollect;
	
	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}
	
	public int getRfStatus() {
		return rfStatus;
	}

	public void setRfStatus(int rfStatus) {
		this.rfStatus = rfStatus;
	}

	public int getTerminalType() {
		return terminalType;
	}
	
	/**
	 * The label starts as the default string and is replaced only for types 1 to 8, so any other
	 * value, including 0, returns the default. Type 1 reads the first four characters of tid:
	 * "01-0" gives the same label as the default, and anything else gives the type-8 label. For
	 * example, "01-0AB" gives the default label and "02-1AB" gives the type-8 label. Type 1 needs
	 * a non-null tid of at least four characters, because substring(0,4) throws otherwise.
	 */
	public String getTerminalTypeString() {
		String strTerminalType = "智控星";
		switch(terminalType)
		{
			case 1: {
				String temp=tid.substring(0,4);
				if("01-0".equals(temp)){
					strTerminalType="智控星";
				}else {					
					strTerminalType= "空调伴侣";
				}
				break;
			}				
			case 2: {
				strTerminalType= "智能插座";
				break;
			}				
			case 3: {
				strTerminalType= "智能开关";
				break;
			}				
			case 4: {
				strTerminalType= "红外入侵探测器";
				break;
			}				
			case 5: {
				strTerminalType= "烟雾探测器";
				break;
			}				
			case 6: {
				strTerminalType= "门窗磁";
				break;
			}				
			case 7: {
				strTerminalType= "声光报警器";
				break;
			}				
			case 8: {
				strTerminalType= "空调伴侣";
				break;
			}				
		}
		return strTerminalType;
	}
	
	public void setTerminalType(int terminalType) {
		this.terminalType = terminalType;
	}

	public int getControlState() {
		return controlState;
	}

	public void setControlState(int controlState) {
		this.controlState = controlState;
	}
	
	public int getPowerSaveMode() {
		return powerSaveMode;
	}

	public void setPowerSaveMode(int powerSaveMode) {
		this.powerSaveMode = powerSaveMode;
	}
	
	public int getEnableDataCollect() {
		return enableDataCollect;
	}

	public void setEnableDataCollect(int enableDataCollect) {
		this.enableDataCollect = enableDataCollect;
	}
	
	public String toString()
	{
		return aliasName;
	}
	
	/**
	 * Object.clone copies each field as it stands, and the only reference fields are Strings, so
	 * the copy can be changed through its setters without touching the original. Because the class
	 * implements Cloneable, super.clone does not throw here; the catch only logs the exception and
	 * leaves null as the result.
	 */
	public Object clone()
	{
	    SmartDevice o=null;
	    try{
	        o=(SmartDevice)super.clone();
	    }catch(CloneNotSupportedException e)
	    {
	    	Log.e("Deviced", "error in clone()", e);
	    }
	    return o;
	}
}
