/*
 * Requests the list of terminals over Volley and hands it to the caller's Handler with what 145. A
 * reply is parsed by analyzeTerminalResult and sent as result 1 with the list under "data". A
 * network error is passed to VolleyErrerUtil and sent as result 2 with no data. Unlike the room
 * list, nothing is stored in shared state.
 */
package com.cymevel.gmobile.manage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.TerminalBean;
import com.cymevel.gmobile.util.HttpURLTools;
import com.cymevel.gmobile.util.StringCookieRequest;
import com.cymevel.gmobile.util.TransferFormJsonUtil;
import com.cymevel.gmobile.util.VolleyErrerUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingManager extends BaseManager {

	/**
	 * Sends no request parameters. Because any received reply reports result 1, callers learn of a
	 * bad server result only through an empty "data" list.
	 */
	public void getTerminalList(final Context context, final Handler handler) {
		ReqParamMap reqParaMap = new ReqParamMap();
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap, context
				.getResources().getString(R.string.URL_GET_TERMINAL_LIST));
		RequestQueue requestQueue = getRequestQueue(context);
		StringCookieRequest sRequest = new StringCookieRequest(Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						String receiveMessage = TransferFormJsonUtil
								.FilterString(s);
						ArrayList<TerminalBean> bds = analyzeTerminalResult(
								context, receiveMessage);
						Message msg = handler.obtainMessage();
						msg.what = 145;
						Bundle bundle = new Bundle();
						bundle.putInt("result", 1);
						bundle.putParcelableArrayList("data", bds);
						msg.setData(bundle);
						msg.sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrerUtil.decoceVolleyError(context, error);
						Message msg = handler.obtainMessage();
						msg.what = 145;
						Bundle bundle = new Bundle();
						bundle.putInt("result", 2);
						msg.setData(bundle);
						msg.sendToTarget();
					}
				});
		sRequest.setShouldCache(true);
		requestQueue.add(sRequest);
	}

	/**
	 * When result is 1, reads each element of "terminalList" into a TerminalBean from its "TId",
	 * "name" and "rfStatus" keys. For any other result, bad JSON or a missing key, it prints to
	 * standard output and returns what was built so far, which may be empty.
	 */
	private ArrayList<TerminalBean> analyzeTerminalResult(Context context,
			String data) {
		ArrayList<TerminalBean> baseDevices = new ArrayList<TerminalBean>();
		try {
			JSONObject resultJSON = new JSONObject(data);
			int result = resultJSON.getInt("result");
			if (result == 1) {
				JSONArray deviceListJson = resultJSON
						.getJSONArray("terminalList");
				for (int i = 0; i < deviceListJson.length(); i++) {
					final JSONObject devicejson = deviceListJson
							.getJSONObject(i);
					TerminalBean bd = new TerminalBean();
					bd.setTid(devicejson.getString("TId"));
					bd.setName(devicejson.getString("name"));
					bd.setRfStatus(devicejson.getInt("rfStatus"));
					baseDevices.add(bd);
				}
				return baseDevices;
			} else {
				System.out.println("ddd");
			}
		} catch (Exception e) {
			System.out.println(e.getMessage() + "ddd");
		}
		return baseDevices;
	}
}
