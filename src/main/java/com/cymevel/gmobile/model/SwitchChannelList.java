/*
 * Wraps a list of SwitchChannel, with a lookup by channel id and JSON parsing of the channel list.
 * Parsing reads the result code and the SCList array, converts the array through
 * TransferFormJsonUtil, and stores the outcome on the shared GlobalModels.switchChannelList.
 * Serialising to JSON returns null.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.model.base.IJson;
import com.cymevel.gmobile.util.TransferFormJsonUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchChannelList implements IJson, Cloneable{
	private ArrayList<SwitchChannel> switchChannelList;
   public SwitchChannelList(){
	   this.switchChannelList = new ArrayList<SwitchChannel>();
   }
	public ArrayList<SwitchChannel> getSwitchChannelList() { 
		return switchChannelList;
	}
	public void setSwitchChannelList(ArrayList<SwitchChannel> switchChannelList) {
		this.switchChannelList = switchChannelList;
	}
	public SwitchChannel findByChannelId(int channelId) {
		// Returns the first entry whose id matches, or null; resetting to null on every mismatch
		// is what makes a loop that ends without a match return null, and an empty list also gives
		// null. With ids [1,2,3] and channelId 2, the loop stops at the second entry.
		SwitchChannel _switchChannel = null;
		for (Iterator<SwitchChannel> iterator = switchChannelList.iterator(); iterator.hasNext();) {
			_switchChannel = iterator.next();
			if(_switchChannel.getChannelId() == channelId)
			{
				break;
			}
			else
			{
				_switchChannel=null;
			}
		}
		return _switchChannel;
	}
	@Override
	public void transferFormJson(String json) {
		// json must not be null, since equals is called on it; an empty string is ignored.
		if (!json.equals("")) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				int result = GlobalModels.getFromJsonInt(jsonObject, "result");
				// Any result other than 1 leaves the stored list unchanged, as does a
				// JSONException, which is only logged.
				if (result == 1) {
					JSONArray switchChannellistJsonArray = GlobalModels
							.getFromJsonArray(jsonObject,
									"SCList");
					GlobalModels.switchChannelList
							.setSwitchChannelList(TransferFormJsonUtil
									.SwitchChannelListTransferFormJson(switchChannellistJsonArray));

				}

			} catch (JSONException e) {
				Log.i("SwitchChannelList", "transferFormJson() error", e);
			}
		}
	}
	@Override
	public String transferToJson() {
		return null;
	}
	 
	 
}
