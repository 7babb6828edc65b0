/*
 * Fetches the room list and saves room edits through HTTP POST requests on the Volley queue from
 * BaseManager, and reports each outcome to the caller's Handler as a Message whose Bundle carries
 * an int "result". The list call parses the reply with analyzeResult, stores the rooms in the
 * application-wide MyApplication rooms field and posts them with what 137. The update call posts
 * what 99. The callbacks run after the methods have returned, so callers must read results from
 * their Handler and not from the calls.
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
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.Room;
import com.cymevel.gmobile.util.HttpURLTools;
import com.cymevel.gmobile.util.StringCookieRequest;
import com.cymevel.gmobile.util.TransferFormJsonUtil;
import com.cymevel.gmobile.util.VolleyErrerUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomManager extends BaseManager {
	/**
	 * Asks for every room with no request parameters. Any reply is sent as result 1 with the
	 * parsed list under "data", even when the server's own result is not 1; in that case the list
	 * is empty. A network error is sent as result 2 with no "data" key.
	 */
	public void getRoomList(final Context context, final Handler handler) {
		ReqParamMap reqParaMap = new ReqParamMap();
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap, context
				.getResources().getString(R.string.URL_GET_ROON_LIST));
		RequestQueue requestQueue = getRequestQueue(context);
		StringCookieRequest sRequest = new StringCookieRequest(Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						String receiveMessage = TransferFormJsonUtil
								.FilterString(s);
						ArrayList<Room> bds = analyzeResult(context,
								receiveMessage);
						// The shared room list is overwritten before the message is sent, so a
						// handler that reads MyApplication after the message sees this same list.
						MyApplication.getMyApplication().rooms = bds;
						Message msg = handler.obtainMessage();
						msg.what = 137;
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
						msg.what = 137;
						Bundle bundle = new Bundle();
						bundle.putInt("result", 2);
						msg.setData(bundle);
						msg.sendToTarget();
					}
				});
		// All calls share one RequestQueue, which also holds the response cache.
		sRequest.setShouldCache(true);
		requestQueue.add(sRequest);
	}

	/**
	 * Sends what code 99 with the server's "result". Unparsable JSON or a network error
	 * reports 2.
	 */
	public void updateRoom(String updateName, int roomId, int action,
			final Context context, final Handler handler) {
		ReqParamMap reqParaMap = new ReqParamMap();
		// The logged-in user's gid from MyApplication.loginInfo is sent with every update, so
		// loginInfo must be set before this call.
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("id", new StringBuilder(String.valueOf(roomId)).toString());
		reqParaMap.put("name", updateName);
		reqParaMap.put("action", new StringBuilder(String.valueOf(action)).toString());
		String url = HttpURLTools
				.getURLForHttpGetRequest(reqParaMap, context.getResources()
						.getString(R.string.URL_SMARTUP_SVAE_ROOM));
		RequestQueue requestQueue = getRequestQueue(context);
		StringCookieRequest sRequest = new StringCookieRequest(Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						String receiveMessage = TransferFormJsonUtil
								.FilterString(s);
						try {
							final JSONObject jsonObject = new JSONObject(
									receiveMessage);
							int result = jsonObject.getInt("result");
							Message msg = handler.obtainMessage();
							msg.what = 99;
							Bundle bundle = new Bundle();
							bundle.putInt("result", result);
							msg.setData(bundle);
							msg.sendToTarget();
						} catch (JSONException e1) {
							Message msg = handler.obtainMessage();
							msg.what = 99;
							Bundle bundle = new Bundle();
							bundle.putInt("result", 2);
							msg.setData(bundle);
							msg.sendToTarget();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrerUtil.decoceVolleyError(context, error);
						Message msg = handler.obtainMessage();
						msg.what = 99;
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
	 * Turns a reply such as {"result":1,"room":[{"id":3,"name":"Hall","devices":[5,7]}]} into one
	 * Room with id 3, name Hall and device ids [5, 7]. Any other result gives an empty list. A
	 * missing key or bad JSON ends parsing silently and returns the rooms already built before the
	 * failure.
	 */
	private ArrayList<Room> analyzeResult(Context context, String data) {
		ArrayList<Room> baseDevices = new ArrayList<Room>();
		try {
			JSONObject resultJSON = new JSONObject(data);
			int result = resultJSON.getInt("result");
			if (result == 1) {
				JSONArray deviceListJson = resultJSON.getJSONArray("room");
				for (int i = 0; i < deviceListJson.length(); i++) {
					final JSONObject devicejson = deviceListJson
							.getJSONObject(i);
					Room bd = new Room();
					bd.setId(devicejson.getInt("id"));
					bd.setName(devicejson.getString("name"));
					final JSONArray devicesJSON = devicejson
							.getJSONArray("devices");
					ArrayList<Integer> devicesarrays = new ArrayList<Integer>();
					for (int j = 0; j < devicesJSON.length(); j++) {
						devicesarrays.add(devicesJSON.getInt(j));
					}
					bd.setDeviceIdList(devicesarrays);
					baseDevices.add(bd);
				}
				return baseDevices;
			}
		} catch (Exception e) {

		}
		return baseDevices;
	}

}
