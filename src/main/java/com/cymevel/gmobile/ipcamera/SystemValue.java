package com.cymevel.gmobile.ipcamera;

import android.util.Log;

import com.cymevel.gmobile.ipcamera.bean.CameraParamsBean;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.util.TransferFormJsonUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * State shared by the camera screens.
 */
public class SystemValue {

	/** Whether the P2P library has been initialised (and BridgeService started) in this process. */
	public static boolean ISRUN = false;

	/** Set to 0 when the camera list screen goes away. */
	public static int TAG_CAMERLIST = 0;

	/** The camera list, as the server last sent it; IpCameraListAdapter shows this list. */
	public static ArrayList<CameraParamsBean> arrayList = new ArrayList<CameraParamsBean>();

	/**
	 * Reads the URL_IPCAMERA_VIEW reply, {"result":1,"cameraList":[{"id","did","user","pwd","name"}]},
	 * into a new arrayList.
	 */
	public static void transferFormJson(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// The list is replaced as a whole, not changed in place, so a holder of the old list
			// keeps it unchanged. On any error the previous list stays.
			arrayList = TransferFormJsonUtil.CameraParamsBeanTransferFormJson(GlobalModels
					.getFromJsonArray(jsonObject, "cameraList"));
		} catch (Exception e) {
			Log.i("SystemValue", "transferFormJson() error", e);
		}
	}
}
