/*
 * Stand-in for vstc2.nativecaller.NativeCaller, the static (JNI) face of the IP cameras' native P2P
 * SDK. The cameras are devices on the network, so this is not the SDK: it keeps a small in-memory
 * camera per id and answers each call through com.cymevel.gmobile.ipcamera.BridgeService's static
 * callbacks, as the SDK's native side does, but on the calling thread (video frames come from a
 * thread of their own).
 *
 * - StartPPPP reports status 0 (connecting) and then 6 (the camera is offline, Device.online false),
 *   8 (user/password match none of the camera's three accounts) or 2 (online, after message type 1
 *   with the connection mode and a CameraStatus report). A camera id seen for the first time by
 *   StartPPPP becomes a camera whose administrator (third) account is the user and password given;
 *   device(id) makes one with the factory accounts (third account admin, empty password).
 * - On an online camera: PPPPGetSystemParams answers type 4 (users), 5 (wifi), 6 (SD card and
 *   recording), 7 (alarm) and 13 (a JPEG snapshot); PPPPUserSetting, PPPPWifiSetting,
 *   PPPPSDRecordSetting and PPPPAlarmSetting store the values and report result 1 for their group;
 *   PPPPCameraControl stores the value; PPPPRebootDevice and PPPPRestorFactory (the latter back to the
 *   factory settings) close the session and report status 4 (disconnected); StartPPPPLivestream sends
 *   320x240 YUV 4:2:0 frames, ten a second, until StopPPPPLivestream or StopPPPP.
 *   Calls for a camera without an open session get no answer.
 * - Every call is recorded in `calls` as "Name(arg, arg, ...)".
 */
package vstc2.nativecaller;

import android.graphics.Bitmap;

import com.cymevel.gmobile.ipcamera.BridgeService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NativeCaller {

	/** Every call made, in order. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static final int MSG_STATUS = 0;
	private static final int MSG_MODE = 1;
	private static final int STATUS_CONNECTING = 0;
	private static final int STATUS_ONLINE = 2;
	private static final int STATUS_DISCONNECTED = 4;
	private static final int STATUS_OFFLINE = 6;
	private static final int STATUS_WRONG_USER = 8;
	private static final int PARAMS_SNAPSHOT = 13;

	private static final int FRAME_WIDTH = 320;
	private static final int FRAME_HEIGHT = 240;
	private static final int FRAME_INTERVAL_MS = 100;

	/** One camera's state; tests may set the public fields. */
	public static class Device {
		/** Reachable on the P2P network. */
		public boolean online = true;
		/** Connection mode reported at login. */
		public int mode = 1;
		/** Status word reported after login. */
		public int status = 0;
		public String user1, pwd1, user2, pwd2, user3, pwd3;
		public int wifiEnable;
		public String wifiSsid, wifiKey;
		public int sdStatus, sdTotal, sdFree, recordCoverEnable, recordEnable;
		public int motionArmed, motionSensitivity, inputArmed;
		public final Map<Integer, Integer> controls = new HashMap<Integer, Integer>();
		boolean connected;
		boolean streaming;

		Device() {
			factory();
		}

		void factory() {
			user1 = "";
			pwd1 = "";
			user2 = "";
			pwd2 = "";
			user3 = "admin";
			pwd3 = "";
			wifiEnable = 0;
			wifiSsid = "";
			wifiKey = "";
			sdStatus = 1;
			sdTotal = 7600;
			sdFree = 7600;
			recordCoverEnable = 1;
			recordEnable = 0;
			motionArmed = 0;
			motionSensitivity = 5;
			inputArmed = 0;
			controls.clear();
		}

		boolean accepts(String user, String pwd) {
			return (user1.length() > 0 && user1.equals(user) && pwd1.equals(pwd))
					|| (user2.length() > 0 && user2.equals(user) && pwd2.equals(pwd))
					|| (user3.length() > 0 && user3.equals(user) && pwd3.equals(pwd));
		}
	}

	private static final Map<String, Device> devices = new HashMap<String, Device>();

	/** The camera with this id, made with factory settings if there is none yet. */
	public static synchronized Device device(String did) {
		Device d = devices.get(key(did));
		if (d == null) {
			d = new Device();
			devices.put(key(did), d);
		}
		return d;
	}

	/** Forgets all cameras and recorded calls. */
	public static synchronized void reset() {
		for (Device d : devices.values()) {
			d.connected = false;
			d.streaming = false;
		}
		devices.clear();
		calls.clear();
	}

	private static String key(String did) {
		return String.valueOf(did).toUpperCase(Locale.ROOT);
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static void record(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(args[i]);
		}
		calls.add(sb.append(')').toString());
	}

	/** The camera with an open session, or null. */
	private static Device session(String did) {
		Device d = devices.get(key(did));
		return d != null && d.connected ? d : null;
	}

	public static synchronized void PPPPInitial(String svr) {
		record("PPPPInitial", svr);
	}

	public static synchronized void PPPPNetworkDetect() {
		record("PPPPNetworkDetect");
	}

	public static synchronized void Init() {
		record("Init");
	}

	public static synchronized void StartPPPP(String did, String user, String pwd) {
		record("StartPPPP", did, user, pwd);
		Device d = devices.get(key(did));
		if (d == null) {
			d = new Device();
			d.user3 = text(user);
			d.pwd3 = text(pwd);
			devices.put(key(did), d);
		}
		d.connected = false;
		d.streaming = false;
		BridgeService.PPPPMsgNotify(did, MSG_STATUS, STATUS_CONNECTING);
		if (!d.online) {
			BridgeService.PPPPMsgNotify(did, MSG_STATUS, STATUS_OFFLINE);
		} else if (!d.accepts(user, pwd)) {
			BridgeService.PPPPMsgNotify(did, MSG_STATUS, STATUS_WRONG_USER);
		} else {
			d.connected = true;
			BridgeService.PPPPMsgNotify(did, MSG_MODE, d.mode);
			BridgeService.PPPPMsgNotify(did, MSG_STATUS, STATUS_ONLINE);
			BridgeService.CallBack_CameraStatus(did, d.status);
		}
	}

	public static synchronized void StopPPPP(String did) {
		record("StopPPPP", did);
		Device d = devices.get(key(did));
		if (d != null) {
			d.connected = false;
			d.streaming = false;
		}
	}

	public static synchronized void PPPPGetSystemParams(String did, int type) {
		record("PPPPGetSystemParams", did, type);
		Device d = session(did);
		if (d == null) {
			return;
		}
		switch (type) {
		case BridgeService.PARAMS_USER:
			BridgeService.CallBack_UserParams(did, d.user1, d.pwd1, d.user2, d.pwd2, d.user3, d.pwd3);
			break;
		case BridgeService.PARAMS_WIFI:
			BridgeService.CallBack_WifiParams(did, d.wifiEnable, d.wifiSsid, d.wifiKey);
			break;
		case BridgeService.PARAMS_SDCARD:
			BridgeService.CallBack_SDCardParams(did, d.sdStatus, d.sdTotal, d.sdFree,
					d.recordCoverEnable, d.recordEnable);
			break;
		case BridgeService.PARAMS_ALARM:
			BridgeService.CallBack_AlarmParams(did, d.motionArmed, d.motionSensitivity, d.inputArmed);
			break;
		case PARAMS_SNAPSHOT:
			byte[] jpeg = snapshot(did);
			BridgeService.PPPPSnapshotNotify(did, jpeg, jpeg.length);
			break;
		}
	}

	public static synchronized void PPPPCameraControl(String did, int param, int value) {
		record("PPPPCameraControl", did, param, value);
		Device d = session(did);
		if (d != null) {
			d.controls.put(param, value);
		}
	}

	public static synchronized void PPPPUserSetting(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {
		record("PPPPUserSetting", did, user1, pwd1, user2, pwd2, user3, pwd3);
		Device d = session(did);
		if (d == null) {
			return;
		}
		d.user1 = text(user1);
		d.pwd1 = text(pwd1);
		d.user2 = text(user2);
		d.pwd2 = text(pwd2);
		d.user3 = text(user3);
		d.pwd3 = text(pwd3);
		BridgeService.CallBack_SetSystemParamsResult(did, BridgeService.PARAMS_USER, 1);
	}

	public static synchronized void PPPPWifiSetting(String did, int enable, String ssid, String key) {
		record("PPPPWifiSetting", did, enable, ssid, key);
		Device d = session(did);
		if (d == null) {
			return;
		}
		d.wifiEnable = enable;
		d.wifiSsid = text(ssid);
		d.wifiKey = text(key);
		BridgeService.CallBack_SetSystemParamsResult(did, BridgeService.PARAMS_WIFI, 1);
	}

	public static synchronized void PPPPSDRecordSetting(String did, int recordCoverEnable, int recordEnable) {
		record("PPPPSDRecordSetting", did, recordCoverEnable, recordEnable);
		Device d = session(did);
		if (d == null) {
			return;
		}
		d.recordCoverEnable = recordCoverEnable;
		d.recordEnable = recordEnable;
		BridgeService.CallBack_SetSystemParamsResult(did, BridgeService.PARAMS_SDCARD, 1);
	}

	public static synchronized void PPPPAlarmSetting(String did, int motionArmed,
			int motionSensitivity, int inputArmed) {
		record("PPPPAlarmSetting", did, motionArmed, motionSensitivity, inputArmed);
		Device d = session(did);
		if (d == null) {
			return;
		}
		d.motionArmed = motionArmed;
		d.motionSensitivity = motionSensitivity;
		d.inputArmed = inputArmed;
		BridgeService.CallBack_SetSystemParamsResult(did, BridgeService.PARAMS_ALARM, 1);
	}

	public static synchronized void PPPPRebootDevice(String did) {
		record("PPPPRebootDevice", did);
		Device d = session(did);
		if (d != null) {
			d.connected = false;
			d.streaming = false;
			BridgeService.PPPPMsgNotify(did, MSG_STATUS, STATUS_DISCONNECTED);
		}
	}

	public static synchronized void PPPPRestorFactory(String did) {
		record("PPPPRestorFactory", did);
		Device d = session(did);
		if (d != null) {
			d.factory();
			d.connected = false;
			d.streaming = false;
			BridgeService.PPPPMsgNotify(did, MSG_STATUS, STATUS_DISCONNECTED);
		}
	}

	public static synchronized void StartPPPPLivestream(final String did, int streamType) {
		record("StartPPPPLivestream", did, streamType);
		final Device d = session(did);
		if (d == null || d.streaming) {
			return;
		}
		d.streaming = true;
		Thread stream = new Thread("NativeCaller-stream-" + did) {
			@Override
			public void run() {
				int frame = 0;
				while (true) {
					synchronized (NativeCaller.class) {
						if (!d.streaming || !d.connected) {
							return;
						}
					}
					byte[] yuv = frameYuv(did, frame++);
					BridgeService.CallBack_VideoData(did, yuv, yuv.length, FRAME_WIDTH, FRAME_HEIGHT);
					try {
						Thread.sleep(FRAME_INTERVAL_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		stream.setDaemon(true);
		stream.start();
	}

	public static synchronized void StopPPPPLivestream(String did) {
		record("StopPPPPLivestream", did);
		Device d = devices.get(key(did));
		if (d != null) {
			d.streaming = false;
		}
	}

	/** Brightness of the camera's picture: a diagonal gradient that moves with the frame count. */
	private static int luma(String did, int x, int y, int frame) {
		return (x + y + frame * 8 + (key(did).hashCode() & 0xff)) & 0xff;
	}

	/** A grey frame in YUV 4:2:0 planar form. */
	private static byte[] frameYuv(String did, int frame) {
		int ySize = FRAME_WIDTH * FRAME_HEIGHT;
		byte[] yuv = new byte[ySize * 3 / 2];
		for (int y = 0; y < FRAME_HEIGHT; y++) {
			for (int x = 0; x < FRAME_WIDTH; x++) {
				yuv[y * FRAME_WIDTH + x] = (byte) luma(did, x, y, frame);
			}
		}
		for (int i = ySize; i < yuv.length; i++) {
			yuv[i] = (byte) 128;
		}
		return yuv;
	}

	/** The first frame's picture as JPEG. */
	private static byte[] snapshot(String did) {
		int[] argb = new int[FRAME_WIDTH * FRAME_HEIGHT];
		for (int y = 0; y < FRAME_HEIGHT; y++) {
			for (int x = 0; x < FRAME_WIDTH; x++) {
				int l = luma(did, x, y, 0);
				argb[y * FRAME_WIDTH + x] = 0xff000000 | (l << 16) | (l << 8) | l;
			}
		}
		Bitmap bmp = Bitmap.createBitmap(argb, FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}
}
