package com.cymevel.gmobile.ipcamera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Where the cameras' P2P library (vstc2.nativecaller.NativeCaller) reports back. The library calls
 * the static CallBack/Notify methods below, on its own thread; each hands the report to the screen
 * that registered for it. The service is started while cameras are in use (IpCameraFragment) so
 * that the process keeps running with them.
 */
public class BridgeService extends Service {
	private static final String TAG = "BridgeService";

	/** Parameter groups, as PPPPGetSystemParams asks for them and setting results name them. */
	public static final int PARAMS_USER = 4;
	public static final int PARAMS_WIFI = 5;
	public static final int PARAMS_SDCARD = 6;
	public static final int PARAMS_ALARM = 7;

	/**
	 * One listener of each kind, held statically: setting one replaces the earlier listener, and
	 * setting null stops deliveries. That is why every callback checks for null first.
	 */
	private static IpcamClientInterface ipcamClientInterface;
	private static UserInterface userInterface;
	private static PlayInterface playInterface;
	private static WifiInterface wifiInterface;
	private static SDCardInterface sdCardInterface;
	private static AlarmInterface alarmInterface;

	@Override
	public IBinder onBind(Intent intent) {
		// Nothing binds to this service; it only has to be running.
		return null;
	}

	public static void setIpcamClientInterface(IpcamClientInterface ipcInterface) {
		ipcamClientInterface = ipcInterface;
	}

	public static void setUserInterface(UserInterface userInter) {
		userInterface = userInter;
	}

	public static void setPlayInterface(PlayInterface playInter) {
		playInterface = playInter;
	}

	public static void setWifiInterface(WifiInterface wifiInter) {
		wifiInterface = wifiInter;
	}

	public static void setSDCardInterface(SDCardInterface sdInter) {
		sdCardInterface = sdInter;
	}

	public static void setAlarmInterface(AlarmInterface alarmInter) {
		alarmInterface = alarmInter;
	}

	// ---------------- 底层回调 ----------------

	/**
	 * A connection message: type 0 is the connection status (param: 0 connecting, 2 online, 3
	 * failed, 4 disconnected, 5 invalid id, 6 offline, 7 timeout, 8 wrong user or password), type 1
	 * the connection mode.
	 */
	public static void PPPPMsgNotify(String did, int type, int param) {
		Log.d(TAG, "PPPPMsgNotify did:" + did + " type:" + type + " param:" + param);
		// A connection message goes to all three kinds of listener that take one, so the client
		// list, the user screen and the play screen each see every status change.
		if (ipcamClientInterface != null) {
			ipcamClientInterface.BSMsgNotifyData(did, type, param);
		}
		if (userInterface != null) {
			userInterface.callBackPPPPMsgNotifyData(did, type, param);
		}
		if (playInterface != null) {
			playInterface.callBackPPPPMsgNotifyData(did, type, param);
		}
	}

	/** A JPEG picture of the camera. */
	public static void PPPPSnapshotNotify(String did, byte[] bImage, int len) {
		if (ipcamClientInterface != null) {
			ipcamClientInterface.BSSnapshotNotify(did, bImage, len);
		}
	}

	/** The status word the camera reports after a login. */
	public static void CallBack_CameraStatus(String did, int status) {
		if (ipcamClientInterface != null) {
			ipcamClientInterface.CameraStatus(did, status);
		}
	}

	/** The camera's three accounts; the third is the administrator. */
	public static void CallBack_UserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {
		if (ipcamClientInterface != null) {
			ipcamClientInterface.callBackUserParams(did, user1, pwd1, user2, pwd2, user3, pwd3);
		}
		if (userInterface != null) {
			userInterface.callBackUserParams(did, user1, pwd1, user2, pwd2, user3, pwd3);
		}
	}

	/**
	 * enable 1 means on, as SettingWifiActivity reads it.
	 */
	public static void CallBack_WifiParams(String did, int enable, String ssid, String key) {
		if (wifiInterface != null) {
			wifiInterface.callBackWifiParams(did, enable, ssid, key);
		}
	}

	/**
	 * SD card status (0 none, 1 ready), sizes in MB, and the recording settings (1 = on).
	 */
	public static void CallBack_SDCardParams(String did, int status, int totalSize,
			int freeSize, int recordCoverEnable, int recordEnable) {
		if (sdCardInterface != null) {
			sdCardInterface.callBackSDCardParams(did, status, totalSize, freeSize,
					recordCoverEnable, recordEnable);
		}
	}

	/**
	 * The armed flags are 1 for on. Sensitivity runs 1-10, as SettingAlarmActivity shows it.
	 */
	public static void CallBack_AlarmParams(String did, int motionArmed,
			int motionSensitivity, int inputArmed) {
		if (alarmInterface != null) {
			alarmInterface.callBackAlarmParams(did, motionArmed, motionSensitivity, inputArmed);
		}
	}

	/**
	 * The outcome of a setting (result 1 done, 0 failed), handed to the screen of its parameter
	 * group.
	 */
	public static void CallBack_SetSystemParamsResult(String did, int paramType, int result) {
		Log.d(TAG, "SetSystemParamsResult did:" + did + " paramType:" + paramType + " result:" + result);
		// A result reaches only the screen registered for its parameter group. Results for any
		// other paramType are logged and dropped.
		switch (paramType) {
		case PARAMS_USER:
			if (userInterface != null) {
				userInterface.callBackSetSystemParamsResult(did, paramType, result);
			}
			break;
		case PARAMS_WIFI:
			if (wifiInterface != null) {
				wifiInterface.callBackSetSystemParamsResult(did, paramType, result);
			}
			break;
		case PARAMS_SDCARD:
			if (sdCardInterface != null) {
				sdCardInterface.callBackSetSystemParamsResult(did, paramType, result);
			}
			break;
		case PARAMS_ALARM:
			if (alarmInterface != null) {
				alarmInterface.callBackSetSystemParamsResult(did, paramType, result);
			}
			break;
		}
	}

	/** One video frame, YUV 4:2:0 planar (Y plane, then U, then V). */
	public static void CallBack_VideoData(String did, byte[] yuv, int len, int width, int height) {
		// Frames go only to the play screen. With no play screen registered they are dropped.
		if (playInterface != null) {
			playInterface.callBackVideoData(did, yuv, len, width, height);
		}
	}

	// ---------------- 接口 ----------------

	public interface IpcamClientInterface {
		void BSMsgNotifyData(String did, int type, int param);

		void BSSnapshotNotify(String did, byte[] bImage, int len);

		void CameraStatus(String did, int status);

		void callBackUserParams(String did, String user1, String pwd1,
				String user2, String pwd2, String user3, String pwd3);
	}

	public interface UserInterface {
		void callBackUserParams(String did, String user1, String pwd1,
				String user2, String pwd2, String user3, String pwd3);

		void callBackSetSystemParamsResult(String did, int paramType, int result);

		void callBackPPPPMsgNotifyData(String did, int type, int param);
	}

	public interface PlayInterface {
		void callBackVideoData(String did, byte[] yuv, int len, int width, int height);

		void callBackPPPPMsgNotifyData(String did, int type, int param);
	}

	public interface WifiInterface {
		void callBackWifiParams(String did, int enable, String ssid, String key);

		void callBackSetSystemParamsResult(String did, int paramType, int result);
	}

	public interface SDCardInterface {
		void callBackSDCardParams(String did, int status, int totalSize, int freeSize,
				int recordCoverEnable, int recordEnable);

		void callBackSetSystemParamsResult(String did, int paramType, int result);
	}

	public interface AlarmInterface {
		void callBackAlarmParams(String did, int motionArmed, int motionSensitivity, int inputArmed);

		void callBackSetSystemParamsResult(String did, int paramType, int result);
	}
}
