/*
 * Fetches smart-home device data from the server with Volley and reports each outcome to a
 * caller's Handler. Most public methods build a URL from a ReqParamMap and a string resource,
 * queue a POST StringCookieRequest on the queue from getRequestQueue, and on reply pass the body
 * through TransferFormJsonUtil.FilterString to a private analyze method. The list methods create
 * new objects, while the detail methods write parsed fields into the bean the caller passed in and
 * send that same bean back. Each queued request answers with a Message whose what code names the
 * request and whose bundle holds result 1 after a response or 2 after a Volley error. Parsed
 * device types are also stored on MyApplication.
 */
package com.cymevel.gmobile.manage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.ACDevices;
import com.cymevel.gmobile.model.BaseDevice;
import com.cymevel.gmobile.model.BaseInstruction;
import com.cymevel.gmobile.model.DeviceType;
import com.cymevel.gmobile.model.PlugBean;
import com.cymevel.gmobile.model.RfDeviceBean;
import com.cymevel.gmobile.model.SecurityBean;
import com.cymevel.gmobile.model.SwitchBean;
import com.cymevel.gmobile.model.TVAudioBean;
import com.cymevel.gmobile.util.HttpURLTools;
import com.cymevel.gmobile.util.StringCookieRequest;
import com.cymevel.gmobile.util.TransferFormJsonUtil;
import com.cymevel.gmobile.util.VolleyErrerUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getRequestQueue is not declared here, so it comes from BaseManager; every request in this class
 * goes through it.
 */
public class DeviceManager extends BaseManager {

	/**
	 * Requests the full device list and posts a Message with what 5 to handler; data is an
	 * ArrayList of BaseDevice subclasses chosen per device type.
	 */
	public void getDevicesList(final Context context,final Handler handler){
		ReqParamMap reqParaMap = new ReqParamMap();
		// The parameter map is empty, so the URL carries no parameters beyond whatever the
		// resource string already holds.
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,context.getResources().getString( R.string.URL_GET_DEVICE_LIST));
		// One RequestQueue is shared by all calls, so its network threads are started only once.
		RequestQueue requestQueue = getRequestQueue(context);
		// The URL is built by a GET-style helper but the request is sent with the POST method.
		StringCookieRequest sRequest=new StringCookieRequest(Request.Method.POST, url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String receiveMessage = TransferFormJsonUtil.FilterString(response);
				// analyzeResult never throws; a failed or rejected reply yields an empty list
				// rather than an error.
				ArrayList<BaseDevice> bds = analyzeResult(context, receiveMessage);
				Message msg = handler.obtainMessage();
				// The what code 5 is how the handler tells this reply apart from the other
				// requests in this class, which use 135, 136, 144, 146, 147, 148 and 149.
				msg.what = 5;
				Bundle bundle = new Bundle();
				// result is 1 whenever the server answered at all, even when the JSON said
				// otherwise or failed to parse, so the handler must also check whether the list is
				// empty.
				bundle.putInt("result", 1);
				// putParcelableArrayList only accepts Parcelable elements, so BaseDevice and every
				// subclass built in newInstanceDevice must implement Parcelable.
				bundle.putParcelableArrayList("data", bds);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Volley failures are passed to VolleyErrerUtil first, then reported as result 2
				// with no data key in the bundle.
				VolleyErrerUtil.decoceVolleyError(context,error);
				Message msg = handler.obtainMessage();
				msg.what = 5;
				Bundle bundle = new Bundle();
				bundle.putInt("result", 2);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		});
		// Marks the response as eligible for Volley's response cache; the same flag is set on
		// every queued request here.
		sRequest.setShouldCache(true);
		requestQueue.add(sRequest);
	}
	/**
	 * Turns the server JSON into devices. If result is not 1 the list stays empty. Each entry must
	 * carry type, id, mId, name, rfStatus, sortId, room, tId and switchStatus; a missing or
	 * mistyped key throws, ends the loop, and the devices parsed before it are still returned.
	 */
	private ArrayList<BaseDevice> analyzeResult(Context context,String data){
		ArrayList<BaseDevice> baseDevices = new ArrayList<BaseDevice>();
		try {
			JSONObject resultJSON = new JSONObject(data);
			if(resultJSON.getInt("result")==1){
				JSONArray deviceListJson =resultJSON.getJSONArray("deviceList");
				for(int i=0;i<deviceListJson.length();i++){
					JSONObject devicejson = deviceListJson.getJSONObject(i);
					int deviceType = devicejson.getInt("type");
					// The concrete subclass is picked from type before any field is set, so
					// type-specific beans come back even though only the common fields are filled
					// here.
					BaseDevice bd = newInstanceDevice(deviceType);
					bd.setId(devicejson.getInt("id"));
					bd.setmId(devicejson.getString("mId"));
					bd.setName(devicejson.getString("name"));
					bd.setRfStatus(devicejson.getInt("rfStatus"));
					bd.setSortId(devicejson.getInt("sortId"));
					bd.setRoom(devicejson.getString("room"));
					// roomId is optional: when it is missing or not an int, the exception is
					// swallowed and the bean keeps its default room id while parsing continues.
					try {
						bd.setRoomId(devicejson.getInt("roomId"));
					} catch (Exception e) {
					}
					bd.settId(devicejson.getString("tId"));
					bd.setSwitchStatus(devicejson.getInt("switchStatus"));
					bd.setType(deviceType);
					// A device is added only after all of its fields are read, so a failing entry
					// is never added half-filled.
					baseDevices.add(bd);
				}
			}			
		} catch (Exception e) {
		}
		return baseDevices;
	}



	/**
	 * Fetches one air-conditioner's details by its id and fills acdevice in place before posting
	 * what 135.
	 */
	public void getAcDetail(final Context context,final Handler handler,final ACDevices acdevice){
		ReqParamMap reqParaMap = new ReqParamMap();
		// The id is sent as a decimal string, for example id 42 becomes the parameter value "42".
		reqParaMap.put("id", acdevice.getId()+"");
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,context.getResources().getString( R.string.URL_GET_ACDEVICE));
		RequestQueue requestQueue = getRequestQueue(context);
		StringCookieRequest sRequest=new StringCookieRequest(Request.Method.POST, url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String receiveMessage = TransferFormJsonUtil.FilterString(response);
				// The return value is not needed because the parser mutates acdevice, the same
				// object put into the bundle below.
				analyzeAcdetailResult(context, receiveMessage,acdevice);
				Message msg = handler.obtainMessage();
				msg.what = 135;
				Bundle bundle = new Bundle();
				bundle.putInt("result", 1);
				// On a rejected or unparsable reply this is still the caller's bean, possibly with
				// only some fields updated.
				bundle.putParcelable("data", acdevice);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrerUtil.decoceVolleyError(context,error);
				Message msg = handler.obtainMessage();
				msg.what = 135;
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
	 * Copies the common fields and the air-conditioner fields from the device object. Keys are
	 * read in order and the first missing one throws, so every field set before it keeps the new
	 * value and the rest keep their old ones; detail stays unset in that case if the failure comes
	 * before setDetail.
	 */
	private void analyzeAcdetailResult(Context context,String data,ACDevices bd){
		try {
			JSONObject resultJSON = new JSONObject(data);
			int result = resultJSON.getInt("result");
			if(result==1){
				JSONObject devicejson =resultJSON.getJSONObject("device");
				int deviceType = devicejson.getInt("type");
				bd.setId(devicejson.getInt("id"));
				bd.setmId(devicejson.getString("mId"));
				bd.setName(devicejson.getString("name"));
				bd.setRfStatus(devicejson.getInt("rfStatus"));
				bd.setSortId(devicejson.getInt("sortId"));
				bd.settId(devicejson.getString("tId"));
				bd.setSwitchStatus(devicejson.getInt("switchStatus"));			
				bd.setBrandId(devicejson.getInt("brandId"));
				bd.setHumidity(devicejson.getInt("humidity"));
				bd.setModel(devicejson.getInt("model"));
				bd.setModuleName(devicejson.getString("module"));
				bd.setModuleId(devicejson.getInt("moduleId"));
				bd.setRoom(devicejson.getString("room"));
				bd.setRoomId(devicejson.getInt("roomId"));
				// detail 1 marks the bean as holding a full detail reply rather than only list
				// fields.
				bd.setDetail(1);
				bd.setType(deviceType);
				bd.setTemperature(devicejson.getInt("temperature"));
				bd.setInstructionType(devicejson.getInt("instructionType"));
				bd.setTemperatureSet(devicejson.getInt("temperatureSet"));
				bd.setWinLevel(devicejson.getInt("winLevel"));
			}
		} catch (Exception e) {
		}
		return;
	}


	/**
	 * Fetches a TV or audio device's details and its instruction set, filling acdevice in place
	 * and posting what 136.
	 */
	public void getTVAudioDetail(final Context context,final Handler handler,final TVAudioBean acdevice){
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("id", acdevice.getId()+"");
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,context.getResources().getString( R.string.URL_GET_TV_AUDIO_DEVICE));
		RequestQueue requestQueue = getRequestQueue(context);
		StringCookieRequest sRequest=new StringCookieRequest(Request.Method.POST, url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String receiveMessage = TransferFormJsonUtil.FilterString(response);
				analyzeTVAudioDetailResult(context, receiveMessage,acdevice);
				Message msg = handler.obtainMessage();
				msg.what = 136;
				Bundle bundle = new Bundle();
				bundle.putInt("result", 1);
				bundle.putParcelable("data", acdevice);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrerUtil.decoceVolleyError(context,error);
				Message msg = handler.obtainMessage();
				msg.what = 136;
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
	 * Besides the common fields, reads instructionSet; each instruction needs id, keyName, status
	 * and type.
	 */
	private void analyzeTVAudioDetailResult(Context context,String data,TVAudioBean bd){
		try {
			JSONObject resultJSON = new JSONObject(data);
			int result = resultJSON.getInt("result");
			if(result==1){
				JSONObject devicejson =resultJSON.getJSONObject("device");
				int deviceType = devicejson.getInt("type");
				bd.setId(devicejson.getInt("id"));
				bd.setmId(devicejson.getString("mId"));
				bd.setName(devicejson.getString("name"));
				bd.setRfStatus(devicejson.getInt("rfStatus"));
				bd.setSortId(devicejson.getInt("sortId"));
				bd.settId(devicejson.getString("tId"));
				bd.setSwitchStatus(devicejson.getInt("switchStatus"));			
				bd.setRoomId(devicejson.getInt("roomId"));
				bd.setRoom(devicejson.getString("room"));
				bd.setDetail(1);
				bd.setType(deviceType);
				JSONArray instrucitonArray = devicejson.getJSONArray("instructionSet");
				// Instructions are collected in a fresh list and assigned only after the whole
				// array parsed, so one bad entry leaves the bean's previous instruction list
				// untouched.
				ArrayList<BaseInstruction> instructions = new ArrayList<BaseInstruction>();
				for(int i=0;i<instrucitonArray.length();i++){
					JSONObject bijson = instrucitonArray.getJSONObject(i);
					BaseInstruction bi = new BaseInstruction();
					bi.setId(bijson.getInt("id"));
					bi.setKeyName(bijson.getString("keyName"));
					bi.setStatus(bijson.getInt("status"));
					bi.setType(bijson.getInt("type"));
					instructions.add(bi);
				}
				bd.setInstructions(instructions);
			}
		} catch (Exception e) {
		}
		return;
	}



	/**
	 * The tid argument is sent as the id parameter to the module auto-check URL.
	 */
	public void automaticMatching(final int tid,final Context context,final Handler handler){
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("id", tid+"");
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,context.getResources().getString( R.string.URL_AC_AUTO_CHK_MODULE));
		RequestQueue requestQueue = getRequestQueue(context);
		// The request is built but never queued
		StringCookieRequest sRequest=new StringCookieRequest(Request.Method.POST, url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}


	/**
	 * Fetches a plug's details, including power readings, and posts what 146 with the bean
	 * returned by analyzePlusResult.
	 */
	public void getPlusDetail(final Context context,final Handler handler,final PlugBean acdevice){
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("id", acdevice.getId()+"");
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,context.getResources().getString( R.string.URL_GET_PLUS_DETAIL));
		RequestQueue requestQueue = getRequestQueue(context);
		StringCookieRequest sRequest=new StringCookieRequest(Request.Method.POST, url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String receiveMessage = TransferFormJsonUtil.FilterString(response);
				// analyzePlusResult returns the same bean it was given, so pb and acdevice are one
				// object.
				PlugBean pb = analyzePlusResult(context, receiveMessage, acdevice);
				Message msg = handler.obtainMessage();
				msg.what = 146;
				Bundle bundle = new Bundle();
				bundle.putInt("result", 1);
				bundle.putParcelable("data", pb);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrerUtil.decoceVolleyError(context,error);
				Message msg = handler.obtainMessage();
				msg.what = 146;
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
	 * Adds totalPower, currentPower, maxElectricCurrent and tpStartDate to the common fields and
	 * returns bd whether or not parsing succeeded.
	 */
	private PlugBean analyzePlusResult(Context context,String data,PlugBean bd){
		try {
			JSONObject resultJSON = new JSONObject(data);
			int result = resultJSON.getInt("result");
			if(result==1){
				JSONObject devicejson =resultJSON.getJSONObject("device");
				int deviceType = devicejson.getInt("type");
				bd.setId(devicejson.getInt("id"));
				bd.setmId(devicejson.getString("mId"));
				bd.setName(devicejson.getString("name"));
				bd.setRfStatus(devicejson.getInt("rfStatus"));
				bd.setSortId(devicejson.getInt("sortId"));
				bd.settId(devicejson.getString("tId"));
				bd.setSwitchStatus(devicejson.getInt("switchStatus"));			
				bd.setRoomId(devicejson.getInt("roomId"));
				bd.setRoom(devicejson.getString("room"));
				bd.setDetail(1);
				bd.setType(deviceType);
				bd.setTotalPower(devicejson.getInt("totalPower"));
				bd.setCurrentPower(devicejson.getInt("currentPower"));
				bd.setMaxElectricCurrent(devicejson.getInt("maxElectricCurrent"));
				// tpStartDate is stored as the raw string from the server with no date parsing.
				bd.setTpStartDate(devicejson.getString("tpStartDate"));
			}
		} catch (Exception e) {
		}
		return bd;
	}
	/**
	 * Fetches a switch's details and posts what 147 with the same bean after analyzeSwitchResult
	 * has filled it.
	 */
	public void getSwitchDetail(final Context context,final Handler handler,final SwitchBean acdevice){
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("id", acdevice.getId()+"");
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,context.getResources().getString( R.string.URL_GET_SWITCH_DETAIL));
		RequestQueue requestQueue = getRequestQueue(context);
		StringCookieRequest sRequest=new StringCookieRequest(Request.Method.POST, url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String receiveMessage = TransferFormJsonUtil.FilterString(response);
				analyzeSwitchResult(context, receiveMessage, acdevice);
				Message msg = handler.obtainMessage();
				msg.what = 147;
				Bundle bundle = new Bundle();
				bundle.putInt("result", 1);
				bundle.putParcelable("data", acdevice);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrerUtil.decoceVolleyError(context,error);
				Message msg = handler.obtainMessage();
				msg.what = 147;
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
	 * Reads the common fields plus powerType, reportTime, loadType and powerFactor into the switch
	 * bean.
	 */
	private void analyzeSwitchResult(Context context,String data,SwitchBean bd){
		try {
			JSONObject resultJSON = new JSONObject(data);
			int result = resultJSON.getInt("result");
			if(result==1){
				JSONObject devicejson =resultJSON.getJSONObject("device");
				int deviceType = devicejson.getInt("type");
				bd.setId(devicejson.getInt("id"));
				bd.setmId(devicejson.getString("mId"));
				bd.setName(devicejson.getString("name"));
				bd.setRfStatus(devicejson.getInt("rfStatus"));
				bd.setSortId(devicejson.getInt("sortId"));
				bd.settId(devicejson.getString("tId"));
				bd.setSwitchStatus(devicejson.getInt("switchStatus"));			
				bd.setRoomId(devicejson.getInt("roomId"));
				bd.setRoom(devicejson.getString("room"));
				bd.setDetail(1);
				bd.setType(deviceType);
				bd.setPowerType(devicejson.getInt("powerType"));
				bd.setReportTime(devicejson.getInt("reportTime"));
				bd.setLoadType(devicejson.getInt("loadType"));
				// powerFactor arrives as a string and is converted with Float.valueOf, for example
				// "0.85" becomes 0.85f; a non-numeric string throws NumberFormatException, which
				// the outer catch swallows after the earlier fields are already set.
				bd.setPowerFactor(Float.valueOf(devicejson.getString("powerFactor")));
			}
		} catch (Exception e) {
		}
		return;
	}


	/**
	 * Fetches a security device's details and posts what 148 with the bean after
	 * analyzeSecurityResult has filled it.
	 */
	public void getSecurityDetail(final Context context,final Handler handler,final SecurityBean acdevice){
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("id", acdevice.getId()+"");
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,context.getResources().getString( R.string.URL_GET_SECURITY_DETAIL));
		RequestQueue requestQueue = getRequestQueue(context);
		StringCookieRequest sRequest=new StringCookieRequest(Request.Method.POST, url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String receiveMessage = TransferFormJsonUtil.FilterString(response);
				analyzeSecurityResult(context, receiveMessage, acdevice);
				Message msg = handler.obtainMessage();
				msg.what = 148;
				Bundle bundle = new Bundle();
				bundle.putInt("result", 1);
				bundle.putParcelable("data", acdevice);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrerUtil.decoceVolleyError(context,error);
				Message msg = handler.obtainMessage();
				msg.what = 148;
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
	 * Reads the common fields plus alertStatus; unlike the other detail parsers it takes no
	 * switchStatus key.
	 */
	private void analyzeSecurityResult(Context context,String data,SecurityBean bd){
		try {
			JSONObject resultJSON = new JSONObject(data);
			int result = resultJSON.getInt("result");
			if(result==1){
				JSONObject devicejson =resultJSON.getJSONObject("device");
				int deviceType = devicejson.getInt("type");
				bd.setId(devicejson.getInt("id"));
				bd.setmId(devicejson.getString("mId"));
				bd.setName(devicejson.getString("name"));
				bd.setRfStatus(devicejson.getInt("rfStatus"));
				bd.setSortId(devicejson.getInt("sortId"));
				bd.settId(devicejson.getString("tId"));
				// For security devices the switch-status field is filled from protectionStatus, so
				// code reading getSwitchStatus on a SecurityBean sees the protection state.
				bd.setSwitchStatus(devicejson.getInt("protectionStatus"));			
				bd.setRoomId(devicejson.getInt("roomId"));
				bd.setDetail(1);
				bd.setRoom(devicejson.getString("room"));
				bd.setType(deviceType);
				bd.setAlertStatus(devicejson.getInt("alertStatus"));
			}
		} catch (Exception e) {
		}
		return;
	}

	/**
	 * Requests the list of device types and posts what 144 with an ArrayList of DeviceType, which
	 * is empty when the reply is rejected or unparsable.
	 */
	public void getDeviceTypeList(final Context context,final Handler handler){
		ReqParamMap reqParaMap = new ReqParamMap();
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,context.getResources().getString( R.string.URL_GET_DEVICE_TYPE_LIST));
		RequestQueue requestQueue = getRequestQueue(context);
		StringCookieRequest sRequest=new StringCookieRequest(Request.Method.POST, url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String receiveMessage = TransferFormJsonUtil.FilterString(response);
				ArrayList<DeviceType> deviceType = analyzeDeviceTypeResult(context,receiveMessage);
				Message msg = handler.obtainMessage();
				msg.what = 144;
				Bundle bundle = new Bundle();
				bundle.putInt("result", 1);
				bundle.putParcelableArrayList("data", deviceType);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrerUtil.decoceVolleyError(context, error);
				Message msg = handler.obtainMessage();
				msg.what = 144;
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
	 * Each typeList entry needs an int id and a string name; as in analyzeResult, a bad entry ends
	 * the loop and earlier types are kept.
	 */
	private ArrayList<DeviceType> analyzeDeviceTypeResult(Context context,String data){
		ArrayList<DeviceType> baseDevices = new ArrayList<DeviceType>();
		try {
			JSONObject resultJSON = new JSONObject(data);
			if(resultJSON.getInt("result")==1){
				JSONArray deviceListJson =resultJSON.getJSONArray("typeList");
				for(int i=0;i<deviceListJson.length();i++){
					JSONObject devicejson = deviceListJson.getJSONObject(i);

					DeviceType bd =new DeviceType();
					bd.setId(devicejson.getInt("id"));
					bd.setName(devicejson.getString("name"));
					baseDevices.add(bd);
				}
				// Stored application-wide only when result is 1; the same list object is also
				// returned and placed in the bundle, so changes to one are seen through the other.
				MyApplication.getMyApplication().deviceTypes = baseDevices;
			}else{
				// A rejected reply prints a marker to standard output and returns the empty list
				// without touching the stored types.
				System.out.println("ddd");
			}			
		} catch (Exception e) {
			// Parse errors are printed with the same marker appended to the exception message.
			System.out.println(e.getMessage()+"ddd");
		}
		return baseDevices;
	}


	/**
	 * Fetches details for an infrared device without a dedicated bean type and posts what 149 with
	 * acdevice after it is filled.
	 */
	public void getOhterInfraredDetail(final Context context,final Handler handler,final BaseDevice acdevice){
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("id", acdevice.getId()+"");
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,context.getResources().getString( R.string.URL_GET_OTHER_INFRARED_DETAIL));
		RequestQueue requestQueue = getRequestQueue(context);
		StringCookieRequest sRequest=new StringCookieRequest(Request.Method.POST, url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String receiveMessage = TransferFormJsonUtil.FilterString(response);
				analyzeOhterInfraredResult(context, receiveMessage, acdevice);
				Message msg = handler.obtainMessage();
				msg.what = 149;
				Bundle bundle = new Bundle();
				bundle.putInt("result", 1);
				bundle.putParcelable("data", acdevice);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrerUtil.decoceVolleyError(context,error);
				Message msg = handler.obtainMessage();
				msg.what = 149;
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
	 * Reads only the common fields shared by all devices, the same set the list parser reads plus
	 * the detail flag.
	 */
	private void analyzeOhterInfraredResult(Context context,String data,BaseDevice bd){
		try {
			JSONObject resultJSON = new JSONObject(data);
			int result = resultJSON.getInt("result");
			if(result==1){
				JSONObject devicejson =resultJSON.getJSONObject("device");
				int deviceType = devicejson.getInt("type");
				bd.setId(devicejson.getInt("id"));
				bd.setmId(devicejson.getString("mId"));
				bd.setName(devicejson.getString("name"));
				bd.setRfStatus(devicejson.getInt("rfStatus"));
				bd.setSortId(devicejson.getInt("sortId"));
				bd.settId(devicejson.getString("tId"));
				bd.setDetail(1);
				bd.setSwitchStatus(devicejson.getInt("switchStatus"));			
				bd.setRoomId(devicejson.getInt("roomId"));
				bd.setRoom(devicejson.getString("room"));
				bd.setType(deviceType);
			}
		} catch (Exception e) {
		}
		return;
	}

	/**
	 * Maps a server type code to the bean class: 1 gives ACDevices, 2 and 4 give TVAudioBean, 6
	 * PlugBean, 7 SwitchBean, 8 to 11 SecurityBean, 12 and 13 RfDeviceBean.
	 */
	private BaseDevice newInstanceDevice(int type)
	{
		BaseDevice d;
		switch (type){
			case 1:
				d = new ACDevices();
				break;
			case 2:
			case 4:
				d = new TVAudioBean();
				break;
			case 6:
				d = new PlugBean();
				break;
			case 7:
				d = new SwitchBean();
				break;
			case 8:
			case 9:
			case 10:
			case 11:
				d = new SecurityBean();
				break;
			case 12:
			case 13:
				d = new RfDeviceBean();
				break;
			// Any other code, for example 3 or 5, falls back to a plain BaseDevice so the list
			// still holds every entry.
			default:
				d = new BaseDevice();
				break;
		}
		return d;
	}


}
