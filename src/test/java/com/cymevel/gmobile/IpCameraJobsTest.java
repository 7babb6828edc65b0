/*
 * Drives the IP camera screens end to end under Robolectric. Each test logs in through the login
 * screen, opens the camera list from the side menu, and then checks three things: the requests the
 * test server recorded, the call strings `NativeCaller` recorded, and the rows `DataBaseHelper`
 * stored. `resetCameras` clears the static camera state and every stored camera before each test,
 * so each test starts with an empty database. `openCameraList` (or `openMain`) must run before a
 * test touches `main` or `list`. Small helpers read the last `/ipcamera_save` parameters, count
 * requests by path, and press dialog buttons, idling the main looper so the posted work runs.
 */
package com.cymevel.gmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cymevel.gmobile.activity.LoginActivity;
import com.cymevel.gmobile.activity.MainFragmentActivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.activity.fragment.IpCameraFragment;
import com.cymevel.gmobile.ipcamera.AddIpCameraWizardActivity;
import com.cymevel.gmobile.ipcamera.EditIpCameraActivity;
import com.cymevel.gmobile.ipcamera.PlayActivitySport;
import com.cymevel.gmobile.ipcamera.SettingAlarmActivity;
import com.cymevel.gmobile.ipcamera.SettingSDCardActivity;
import com.cymevel.gmobile.ipcamera.SettingWifiActivity;
import com.cymevel.gmobile.ipcamera.SystemValue;
import com.cymevel.gmobile.ipcamera.bean.CameraParamsBean;
import com.cymevel.gmobile.ipcamera.utils.DataBaseHelper;
import com.cymevel.gmobile.service.UpdateService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class IpCameraJobsTest extends AppTestSupport {
	/**
	 * The camera the server's default `/ipcamera_view` reply lists with user admin, password
	 * 888888 and the living-room name, as the first test's assertions expect.
	 */
	static final String DID = "VSTC-123456-ABCDE";
	/**
	 * Set by `openMain`; stays null in a test that never calls it.
	 */
	MainFragmentActivity main;
	/**
	 * Set only by `openCameraList`; the camera list view that the helpers `texts`, `openSettings`
	 * and the row clicks read.
	 */
	ListView list;

	@Before
	public void resetCameras() {
		// Static SDK, camera-list and login state survives between tests in the same JVM, so it is
		// reset here before each test.
		NativeCaller.reset();
		SystemValue.arrayList = new ArrayList<CameraParamsBean>();
		SystemValue.ISRUN = false;
		MyApplication.isLoginExect = false;
		// The DIDs are collected first and deleted afterwards, so no row is removed while the
		// cursor over the table is still open.
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		for (String did : storedDids()) {
			db.deleteCamera(did);
		}
	}

	@After
	public void forgetLogin() {
		// Static state outlives the test; other classes log in from the login screen.
		MyApplication.isLoginExect = false;
	}

	/**
	 * Reads column index 3 of each camera row as its DID, so this depends on the column order
	 * `fetchAllCameras` returns; a table with no rows gives an empty list.
	 */
	ArrayList<String> storedDids() {
		ArrayList<String> dids = new ArrayList<String>();
		Cursor c = DataBaseHelper.getInstance(context).fetchAllCameras();
		while (c.moveToNext()) {
			dids.add(c.getString(3));
		}
		// The cursor is closed here because every call opens a new one, and tests call this
		// several times.
		c.close();
		return dids;
	}

	/** Logs in, opens the side menu's video entry and waits until every listed camera is online. */
	void openCameraList() {
		// Row 2 of the side menu is the camera screen, matching `IpCameraFragment` at index 2 in
		// the main screen test.
		openMain();
		ListView menu = (ListView) main.findViewById(R.id.left_list);
		menu.performItemClick(null, 2, 2);
		waitForRequest("/ipcamera_view");
		list = (ListView) main.findViewById(R.id.mylist);
		// Needs at least one row and the online text together; an empty list or a list still
		// connecting keeps waiting.
		waitFor(() -> list.getCount() > 0 && texts(list).contains("在线"));
		// Waits for the SDK calls to stop, so later assertions and call-count snapshots do not
		// race the connection threads.
		settle();
	}

	/** Waits until the SDK stand-in has been quiet for a while (connections run on their own threads). */
	void settle() {
		// The lambda can only capture effectively final locals, so the last seen call count and
		// the time it changed sit in one-element arrays it can update. Starting at -1 forces a
		// first reset.
		int[] size = { -1 };
		long[] since = { 0 };
		waitFor(() -> {
			long now = System.currentTimeMillis();
			// Each change in the number of recorded calls restarts the quiet timer.
			if (NativeCaller.calls.size() != size[0]) {
				size[0] = NativeCaller.calls.size();
				since[0] = now;
			}
			// Passes once the run flag is set and no new call has arrived for over 1500 ms.
			// Example: calls arrive at 0, 400 and 900 ms and then stop, so the condition first
			// holds after 2400 ms.
			return SystemValue.ISRUN && now - since[0] > 1500;
		});
	}

	void openMain() {
		// `setup()` takes the login activity through create, start and resume, so its views and
		// listeners exist before the fields are filled.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_txt_username)).setText("demo");
		((EditText) login.findViewById(R.id.login_txt_password)).setText("secret");
		((Button) login.findViewById(R.id.btn_login)).performClick();
		// The main screen intent is read only after the login request is seen, so the login screen
		// has already started it.
		waitForRequest("/login");
		// Robolectric does not launch started activities, so the main screen is built by hand from
		// the intent the login screen queued.
		main = Robolectric.buildActivity(MainFragmentActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		waitForRequest("/get_device_list");
	}

	@Test
	public void cameraListShowsStoredAndServerCamerasOnlineAndRefreshes() {
		// A camera stored only locally, with an empty password, so the test can check that stored
		// cameras are connected alongside the server's.
		DataBaseHelper.getInstance(context).createCamera(7, "门口", DID2, "admin", "");
		openCameraList();

		// The gid comes from the login reply and is sent with every camera list request.
		assertEquals("g0001", server.last("/ipcamera_view").params.get("gid"));
		// `DID2` connects with the stored empty password, which shows the local row was used
		// rather than the server's.
		waitFor(() -> NativeCaller.calls.contains("StartPPPP(" + DID2 + ", admin, )"));
		assertTrue(NativeCaller.calls.contains("StartPPPP(" + DID + ", admin, 888888)"));
		assertTrue(NativeCaller.calls.toString(), NativeCaller.calls.contains("PPPPCameraControl(" + DID + ", 13, 500)"));
		String shown = texts(list);
		assertTrue(shown, shown.contains("客厅摄像头") && shown.contains(DID) && shown.contains("在线"));

		// Refreshing must send a second list request and then reload the stored cameras.
		main.findViewById(R.id.title_refresh_mrv).performClick();
		waitFor(() -> countRequests("/ipcamera_view") == 2);
		waitForRequest("/ipcamera_view");
		// After the reload `DID` must be stored exactly once, so merging the server list does not
		// duplicate rows, and the local-only `DID2` is kept.
		assertEquals(1, Collections.frequency(storedDids(), DID));
		assertTrue(storedDids().contains(DID2));
	}

	@Test
	public void addCameraSavesItAndReloadsTheList() {
		openCameraList();
		main.findViewById(R.id.title_add_img).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		AddIpCameraWizardActivity wizard = Robolectric.buildActivity(AddIpCameraWizardActivity.class, add)
				.setup().get();
		((EditText) wizard.findViewById(R.id.txt_camera_name)).setText("门口");
		((EditText) wizard.findViewById(R.id.txt_camera_did)).setText(DID2);
		((EditText) wizard.findViewById(R.id.txt_camera_pwd)).setText("666666");
		// Queued before saving, so the reload that follows the save returns both cameras and
		// `DID2` can appear in the list.
		server.reply("/ipcamera_view", TWO_CAMERAS);
		wizard.findViewById(R.id.btn_ok).performClick();
		waitForRequest("/ipcamera_save");

		// Compares the whole parameter map as a string, so parameter order matters as well as
		// values. A new camera goes out with id 0 and action 1.
		assertEquals("{gid=g0001, id=0, did=" + DID2 + ", user=admin, pwd=666666, name=门口, action=1}",
				server.last("/ipcamera_save").params.toString());
		assertTrue(wizard.isFinishing());
		// Robolectric does not route results between activities, so the wizard's result is handed
		// to the main screen by hand to trigger the reload.
		shadowOf(main).receiveResult(add, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
		waitFor(() -> countRequests("/ipcamera_view") == 2 && texts(list).contains(DID2));
		assertTrue(storedDids().contains(DID2));
	}

	@Test
	public void viewingAnOnlineCameraShowsItsLastPictureOnReturn() {
		openCameraList();
		// Clicking a row of an online camera starts the play screen with that camera's DID, user
		// and password as extras.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(DID + " admin 888888", play.getStringExtra("cameraid") + " "
				+ play.getStringExtra("camera_user") + " " + play.getStringExtra("camera_pwd"));
		PlayActivitySport screen = Robolectric.buildActivity(PlayActivitySport.class, play).setup().get();
		ImageView picture = (ImageView) screen.findViewById(R.id.img_play);
		// The picture view gets a drawable once the first frame has arrived from the stubbed live
		// stream.
		waitFor(() -> picture.getDrawable() != null);
		assertTrue(NativeCaller.calls.contains("StartPPPPLivestream(" + DID + ", 3)"));

		// The row's bitmap object is kept so the test can later detect replacement by identity,
		// not by content.
		Bitmap before = IpCameraFragment.listAdapter.getOnItem(0).getBmp();
		// Finishing the play screen must save a snapshot as `DCIM/Camera/<DID>.jpg` on external
		// storage.
		screen.finish();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + DID + ".jpg").isFile());
		shadowOf(main).receiveResult(play, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Waits until the adapter holds a different bitmap object, meaning the saved snapshot was
		// loaded into the row.
		waitFor(() -> IpCameraFragment.listAdapter.getOnItem(0).getBmp() != before);
		// The row's first child is its image view; the displayed bitmap must be the same object
		// the adapter holds.
		Bitmap shown = ((BitmapDrawable) ((ImageView) ((ViewGroup) list.getChildAt(0)).getChildAt(0))
				.getDrawable()).getBitmap();
		assertTrue(shown == IpCameraFragment.listAdapter.getOnItem(0).getBmp());
	}

	@Test
	public void deletingACameraRemovesItOnServerDatabaseAndSdk() {
		// Both cameras come from the server here, so the broadcast later in the test has a second
		// camera to delete.
		server.reply("/ipcamera_view", TWO_CAMERAS);
		openCameraList();
		// Only the SDK calls made after this point are searched for the stop call.
		int callsBefore = NativeCaller.calls.size();
		// The long-click listener is called directly because the shadow list view offers no
		// long-click helper.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		clickOk();
		waitForRequest("/ipcamera_save");
		// A delete goes out with action 3 and the server id of the row, 1 for `DID` in
		// `TWO_CAMERAS`.
		assertEquals("3 1 " + DID, saved("action") + " " + saved("id") + " " + saved("did"));
		waitFor(() -> !texts(list).contains(DID));
		assertFalse(storedDids().contains(DID));
		assertTrue(NativeCaller.calls.subList(callsBefore, NativeCaller.calls.size()).contains("StopPPPP(" + DID + ")"));

		// A camera deleted elsewhere (the list's camera info broadcast, option 4) goes the same way once.
		Intent deleted = new Intent("com.cymevel.gmobile.activity.fragment.IpameraFragment.camerainforeceiver");
		deleted.putExtra("camera_option", 4);
		deleted.putExtra("cameraid", DID2);
		main.sendBroadcast(deleted);
		// Waits on the DID rather than on the request path, because a `/ipcamera_save` request
		// from the first delete is already recorded.
		waitFor(() -> DID2.equals(saved("did")));
		assertEquals("3", saved("action"));
		waitFor(() -> !texts(list).contains(DID2));
		assertFalse(storedDids().contains(DID2));
	}

	@Test
	public void settingsReadUsersChangePasswordNameAndUser() {
		openCameraList();
		Intent settings = openSettings();
		EditIpCameraActivity edit = Robolectric.buildActivity(EditIpCameraActivity.class, settings).setup().get();
		// Opening the settings screen asks the SDK for the camera's parameters with the argument 4
		// shown here.
		assertTrue(NativeCaller.calls.contains("PPPPGetSystemParams(" + DID + ", 4)"));
		assertTrue(texts(edit), texts(edit).contains("设备名称\n客厅摄像头\n用户名\nadmin"));

		// The old password must equal the stored 888888, and the two new entries must match, for
		// the change to go through.
		edit.findViewById(R.id.l_change_pass).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txt_old_pwd)).setText("888888");
		((EditText) dialog.findViewById(R.id.txt_pwd)).setText("123456");
		((EditText) dialog.findViewById(R.id.txt_pwd2)).setText("123456");
		clickOk();
		waitForRequest("/ipcamera_save");
		assertFalse(dialog.isShowing());
		// An edit is saved with action 2 and carries the new password.
		assertEquals("2 123456", saved("action") + " " + saved("pwd"));
		assertTrue(NativeCaller.calls.contains("PPPPUserSetting(" + DID + ", , , , , admin, 123456)"));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		// Advances the main looper by three seconds so delayed work posted after the change runs,
		// leading to the reconnect with the new password.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> NativeCaller.calls.contains("StartPPPP(" + DID + ", admin, 123456)") && texts(list).contains("在线"));

		// The previous settings screen finished after the password change, so a new one is built
		// from the same intent.
		edit = Robolectric.buildActivity(EditIpCameraActivity.class, settings).setup().get();
		edit.findViewById(R.id.l_name).performClick();
		editDialogText("大门");
		waitFor(() -> "大门".equals(saved("name")));
		assertTrue(texts(edit).contains("大门"));
		edit.findViewById(R.id.l_user).performClick();
		editDialogText("guest");
		waitFor(() -> "guest".equals(saved("user")));
		assertEquals("2", saved("action"));
		// Changing the user resends user settings with the password changed above, 123456.
		assertTrue(NativeCaller.calls.contains("PPPPUserSetting(" + DID + ", , , , , guest, 123456)"));
		// Saving the user change closes the settings screen.
		waitFor(edit::isFinishing);
	}

	@Test
	public void settingsOpenWifiSdAlarmScreensAndRebootResetDelete() {
		openCameraList();
		Intent settings = openSettings();
		// The stub device's SSID is set before the settings screen is built, so the Wi-Fi screen
		// reads it as its initial value.
		NativeCaller.device(DID).wifiSsid = "home";
		EditIpCameraActivity edit = Robolectric.buildActivity(EditIpCameraActivity.class, settings).setup().get();

		edit.findViewById(R.id.l_wifi).performClick();
		SettingWifiActivity wifi = Robolectric.buildActivity(SettingWifiActivity.class,
				shadowOf(edit).getNextStartedActivity()).setup().get();
		EditText ssid = (EditText) wifi.findViewById(R.id.txt_wifi_ssid);
		assertEquals("home", ssid.getText().toString());
		ssid.setText("office");
		wifi.findViewById(R.id.btn_ok).performClick();
		// The SSID is sent with 0 and an empty password as shown.
		assertTrue(NativeCaller.calls.contains("PPPPWifiSetting(" + DID + ", 0, office, )"));

		edit.findViewById(R.id.l_sd_settings).performClick();
		SettingSDCardActivity sd = Robolectric.buildActivity(SettingSDCardActivity.class,
				shadowOf(edit).getNextStartedActivity()).setup().get();
		// The SD card screen must show the stub's capacity figure.
		assertTrue(texts(sd), texts(sd).contains("7600"));
		((CheckBox) sd.findViewById(R.id.chk_sd_record)).setChecked(true);
		sd.findViewById(R.id.btn_ok).performClick();
		assertTrue(NativeCaller.calls.contains("PPPPSDRecordSetting(" + DID + ", 1, 1)"));

		edit.findViewById(R.id.l_alerm_setting).performClick();
		SettingAlarmActivity alarm = Robolectric.buildActivity(SettingAlarmActivity.class,
				shadowOf(edit).getNextStartedActivity()).setup().get();
		((CheckBox) alarm.findViewById(R.id.chk_alarm_motion)).setChecked(true);
		alarm.findViewById(R.id.btn_ok).performClick();
		assertTrue(NativeCaller.calls.contains("PPPPAlarmSetting(" + DID + ", 1, 5, 0)"));
		// The settings screens finish from posted work, so the looper is idled before checking
		// that all three closed.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wifi.isFinishing() && sd.isFinishing() && alarm.isFinishing());

		// Reboot and factory reset each close the settings screen, so a new one is built between
		// them.
		edit.findViewById(R.id.l_restart).performClick();
		clickOk();
		assertTrue(NativeCaller.calls.contains("PPPPRebootDevice(" + DID + ")") && edit.isFinishing());
		edit = Robolectric.buildActivity(EditIpCameraActivity.class, settings).setup().get();
		edit.findViewById(R.id.l_reset_defaults).performClick();
		clickOk();
		assertTrue(NativeCaller.calls.contains("PPPPRestorFactory(" + DID + ")") && edit.isFinishing());

		// A separate final variable, because `edit` is reassigned and so cannot be captured by the
		// lambda below.
		EditIpCameraActivity last = Robolectric.buildActivity(EditIpCameraActivity.class, settings).setup().get();
		last.findViewById(R.id.btn_del).performClick();
		clickOk();
		waitForRequest("/ipcamera_save");
		assertEquals("3 " + DID, saved("action") + " " + saved("did"));
		waitFor(() -> last.isFinishing() && !texts(list).contains(DID));
		assertFalse(storedDids().contains(DID));
	}

	@Test
	public void upgradeCheckShowsTheDialogAndYesDownloadsThePackage() throws Exception {
		// The version check reply offers version code 2 with a name and message that must appear
		// in the dialog; the package path replies with a short text body.
		server.reply("/check_version", "{\"verCode\":2,\"verName\":\"1.1\",\"msg\":\"修复了一些问题\"}");
		server.reply("/MyE_for_android.apk", "APK-1.1");
		openMain();
		// Starts `UpdateService` from the intent the main screen queued; the 0 and 1 are the flags
		// and start id.
		Robolectric.buildService(UpdateService.class, nextService()).create().startCommand(0, 1);
		waitForRequest("/check_version");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String shown = texts(dialog.getWindow().getDecorView());
		assertTrue(shown, shown.contains("发现新版本 1.1") && shown.contains("修复了一些问题"));

		// Accepting the dialog must queue another `UpdateService` start whose type extra is 1,
		// meaning download.
		clickOk();
		Intent download = nextService();
		assertEquals(1, download.getIntExtra("type", 0));
		Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 2);
		File apk = new File(context.getExternalFilesDir(null), "MyE_for_android.apk");
		// The download is done when a toast names the saved file's path; `String.valueOf` keeps a
		// missing toast from throwing.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(apk.getPath()));
		assertEquals("APK-1.1", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * A second camera, used as a locally stored camera, as an added camera, or as the second
	 * server camera.
	 */
	static final String DID2 = "VSTC-654321-FEDCB";
	/**
	 * Server reply listing `DID` with id 1 and `DID2` with id 2, used wherever a list holding both
	 * cameras is needed.
	 */
	static final String TWO_CAMERAS = "{\"result\":1,\"cameraList\":["
			+ "{\"id\":1,\"did\":\"" + DID + "\",\"user\":\"admin\",\"pwd\":\"888888\",\"name\":\"客厅摄像头\"},"
			+ "{\"id\":2,\"did\":\"" + DID2 + "\",\"user\":\"admin\",\"pwd\":\"666666\",\"name\":\"门口\"}]}";

	/**
	 * Counts every recorded request whose path matches exactly, repeats included.
	 */
	long countRequests(String path) {
		return server.requests().stream().filter(r -> r.path.equals(path)).count();
	}

	String saved(String param) {
		// Returns null until a `/ipcamera_save` request exists, so polling lambdas like
		// `"x".equals(saved(...))` keep waiting instead of throwing.
		return server.last("/ipcamera_save") == null ? null : server.last("/ipcamera_save").params.get(param);
	}

	/** The settings button of the first row; returns the intent the list screen built. */
	Intent openSettings() {
		list.getChildAt(0).findViewById(R.id.imgBtnPPPPSetting).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	void clickOk() {
		// Presses the positive button of the most recent alert dialog and runs the work that click
		// posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void editDialogText(String text) {
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_name)).setText(text);
		clickOk();
	}

	Intent nextService() {
		Intent intent;
		// Skips started services of other classes. At least one `UpdateService` intent must be
		// queued, since the loop dereferences each intent it takes.
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!UpdateService.class.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}
}
