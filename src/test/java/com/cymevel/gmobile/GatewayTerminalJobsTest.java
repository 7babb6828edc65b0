/*
 * Robolectric tests for the gateway list, adding a gateway, the terminal list, terminal settings
 * and sub-switch binding. HomeJobsSupport sets a logged-in static state before each test: gid
 * g0001 and one gateway MID with status 1. After each test it clears the login flag. So activities
 * are built straight from Intents, skipping the login screen. Shared helpers click action-bar
 * buttons by content description, read laid-out list rows, answer dialogs, and count recorded
 * requests per path. send() runs an action and waits for one more request to a path.
 */
package com.cymevel.gmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevel.gmobile.activity.AddGatewayActivity;
import com.cymevel.gmobile.activity.GateWayListAcitivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.activity.SmartDeviceActivity;
import com.cymevel.gmobile.activity.SubSwitchEditActivity;
import com.cymevel.gmobile.activity.TerminalListActivity;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Mediator;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gateway list, adding a gateway, terminals and their settings, sub-switch binding. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTerminalJobsTest extends HomeJobsSupport {

	@Test
	public void gatewayListChecksTerminalsRefreshesAndDeletes() {
		// A reply with no terminals makes the banner show the no-terminals text.
		server.reply("/terminal_list", "{\"result\":1,\"mId\":\"" + MID + "\",\"terminals\":[]}");
		GateWayListAcitivity screen = Robolectric.buildActivity(GateWayListAcitivity.class,
				new Intent()).setup().get();
		waitForRequest("/terminal_list");
		assertEquals(MID, server.last("/terminal_list").params.get("mId"));
		TextView banner = screen.findViewById(R.id.check_terminal_txt);
		waitFor(() -> banner.getText().toString().equals("您还没有添加任何终端设备。"));
		assertEquals(View.VISIBLE, banner.getVisibility());

		// Two gateways, the second with status 0. The refreshed list shows both.
		server.reply("/sys_settings_view", "{\"result\":1,\"mediators\":[{\"MId\":\"" + MID
				+ "\",\"pin\":\"123456\",\"status\":1},{\"MId\":\"05-02-00-00-00-00-00-02\",\"pin\":\"1\",\"status\":0}]}");
		// Finds the action-bar button whose content description is "refresh".
		clickAction(screen, "refresh");
		waitForRequest("/sys_settings_view");
		assertEquals("g0001", server.last("/sys_settings_view").params.get("gid"));
		ListView list = screen.findViewById(R.id.mylist);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(texts(row(list, 1)).contains("05-02-00-00-00-00-00-02"));
		// A refused refresh still gives the list back.
		server.clear();
		server.reply("/sys_settings_view", "{\"result\":0}");
		clickAction(screen, "refresh");
		waitForRequest("/sys_settings_view");
		assertTrue(list.isEnabled());

		// A long press on the second gateway, then confirming, sends action 0 for its MId and
		// drops the list to one row.
		longClick(list, 1);
		clickDialogButton("确定");
		waitForRequest("/bind_mediator_save");
		assertParams("/bind_mediator_save", "action", "0", "mId", "05-02-00-00-00-00-00-02");
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void addGatewayTypedOrScannedAndItsRefusals() {
		GateWayListAcitivity list = Robolectric.buildActivity(GateWayListAcitivity.class, new Intent())
				.setup().get();
		list.findViewById(R.id.add_gateway_txt).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(AddGatewayActivity.class.getName(), open.getComponent().getClassName());
		AddGatewayActivity add = Robolectric.buildActivity(AddGatewayActivity.class, open).setup().get();

		// scanned: the scanner hands back "<id>,<pin>"
		add.findViewById(R.id.scan_add_mid_txt).performClick();
		Intent scan = shadowOf(add).getNextStartedActivity();
		// Checked by class name only, so the scanner class isn't needed here.
		assertEquals("com.zxing.activity.CaptureActivity", scan.getComponent().getClassName());
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("result", "05-02-00-00-00-00-00-09,654321"));
		assertEquals("05-02-00-00-00-00-00-09", ((EditText) add.findViewById(R.id.input_mid_edt)).getText().toString());
		assertEquals("654321", ((EditText) add.findViewById(R.id.input_pin_edt)).getText().toString());

		// refusals keep the screen open and close the progress dialog
		String[][] refusals = { { "-1", "网关注册失败" }, { "-2", "您输入的网关已被注册" }, { "-4", "该用户已绑定过网关" } };
		for (String[] r : refusals) {
			server.reply("/bind_mediator_save", "{\"result\":" + r[0] + "}");
			send("/bind_mediator_save", () -> add.findViewById(R.id.add_mid_txt).performClick());
			waitFor(() -> r[1].equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(add.isFinishing());
			assertFalse(r[0], add.progressDialog.isShowing());
		}
		// These are the last attempt's parameters. The gid comes from loggedIn, and the id and pin
		// from the scan.
		assertParams("/bind_mediator_save", "action", "1", "gid", "g0001",
				"mId", "05-02-00-00-00-00-00-09", "pin", "654321");

		// The null reply gives the usual answer, so the bind succeeds and the screen finishes with
		// RESULT_OK.
		server.reply("/bind_mediator_save", null);
		send("/bind_mediator_save", () -> add.findViewById(R.id.add_mid_txt).performClick());
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// the gateway list reloads the gateways
		send("/sys_settings_view", () -> shadowOf(list).receiveResult(open, Activity.RESULT_OK, null));
	}

	/** Opens the first gateway's terminal list the way the gateway list does. */
	TerminalListActivity openTerminals() {
		GateWayListAcitivity gateways = Robolectric.buildActivity(GateWayListAcitivity.class, new Intent())
				.setup().get();
		ListView rows = gateways.findViewById(R.id.mylist);
		// Clicking the first gateway row starts TerminalListActivity. Its Intent is then built
		// into the screen.
		rows.performItemClick(row(rows, 0), 0, 0);
		Intent open = shadowOf(gateways).getNextStartedActivity();
		TerminalListActivity screen = Robolectric.buildActivity(TerminalListActivity.class, open).setup().get();
		waitForRequest("/get_main_swich");
		ListView list = screen.findViewById(R.id.mylist);
		// The usual terminal replies give five rows. Callers rely on that count for their row
		// positions.
		waitFor(() -> list.getAdapter().getCount() == 5);
		return screen;
	}

	@Test
	public void terminalsAndMainSwitchesShowAndADeleteIsPolled() {
		TerminalListActivity screen = openTerminals();
		assertEquals(MID, server.last("/get_main_swich").params.get("mId"));
		ListView list = screen.findViewById(R.id.mylist);
		ListView mains = screen.findViewById(R.id.mylist_subswitch);
		waitFor(() -> mains.getAdapter().getCount() == 1);
		assertTrue(texts(row(list, 4)).contains("大门门磁"));
		assertTrue(texts(row(mains, 0)).contains("卧室灯开关"));
		// Parsing also fills GlobalModels.gatewayInfo's sub-switch list, which the sub-switch test
		// reads next.
		assertEquals("04-01-00-00-00-00-00-C2", GlobalModels.gatewayInfo.getSubSwitchList().get(0).getTId());
		// the parsed lists tell the device list to reload
		assertTrue(shadowOf(screen.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "refresh.device.list.Action".equals(i.getAction())));

		// the gateway answers 2 (pending): the screen polls until the terminal is gone
		server.reply("/settings_delete_t", "{\"result\":2}");
		// Row 4 is the door sensor whose tId is checked below. positive() confirms the delete.
		longClick(list, 4);
		positive();
		waitForRequest("/settings_delete_t");
		assertEquals("0A-01-00-00-00-12-34-56", server.last("/settings_delete_t").params.get("tId"));
		assertEquals("正在检测硬件是否删除...", ((TextView) screen.findViewById(R.id.load_new_device_txt)).getText().toString());
		// Advancing the clock two seconds runs the delayed check. It sends setting_findthermostat
		// for the same tId, and the device reload then leaves four rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitForRequest("/setting_findthermostat");
		assertEquals("0A-01-00-00-00-12-34-56", server.last("/setting_findthermostat").params.get("tId"));
		waitForRequest("/device_room_list_view");
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(context.getString(R.string.toast_global_delete_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void terminalSettingsRenameSavePowerAndCollectData() {
		TerminalListActivity terminals = openTerminals();
		ListView list = terminals.findViewById(R.id.mylist);
		// Row 1 opens SmartDeviceActivity for terminal 01-10-00-00-00-00-00-02.
		list.performItemClick(row(list, 1), 1, 1);
		Intent open = shadowOf(terminals).getNextStartedActivity();
		SmartDeviceActivity screen = Robolectric.buildActivity(SmartDeviceActivity.class, open).setup().get();
		assertTrue(texts(screen).contains("01-10-00-00-00-00-00-02"));

		// One tap of the data-collect toggle sends status 0.
		send("/settings_data_collect", () -> screen.findViewById(R.id.toggle_enable_data_collect).performClick());
		assertEquals("0", server.last("/settings_data_collect").params.get("status"));

		screen.findViewById(R.id.l_alias).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txt_name)).setText("主卧空调伴侣");
		positive();
		// The power toggle makes the save send powerSaveMode 0. The saved value also lands in
		// GlobalModels.
		screen.findViewById(R.id.toggle_controlState).performClick();
		clickAction(screen, "save");
		waitForRequest("/setting_edit_t");
		assertParams("/setting_edit_t", "tId", "01-10-00-00-00-00-00-02", "gid", "g0001",
				"name", "主卧空调伴侣", "powerSaveMode", "0");
		assertTrue(screen.isFinishing());
		assertEquals(0, GlobalModels.gatewayInfo.finSmartDeviceByTid("01-10-00-00-00-00-00-02").getPowerSaveMode());
	}

	@Test
	public void subSwitchIsUnboundAndBoundToAMainSwitch() {
		// Called only so the sub-switch list is loaded. Its returned screen is not needed.
		openTerminals();
		// SettingsFragment's sub-switch row opens the editor with the sub switch's tid
		Intent open = new Intent().putExtra("tid", GlobalModels.gatewayInfo.getSubSwitchList().get(0).getTId());
		SubSwitchEditActivity screen = Robolectric.buildActivity(SubSwitchEditActivity.class, open).setup().get();
		waitForRequest("/setting_sub_switch_get_view");
		TextView main = screen.findViewById(R.id.txt_maintid);
		assertEquals("04-00-00-00-00-00-00-C1", main.getText().toString());

		// Each entry is picker index, expected mainTId and toast text. Index 1 sends an empty
		// mainTId to unbind, and index 0 binds to C1.
		String[][] choices = { { "1", "", "解绑成功" }, { "0", "04-00-00-00-00-00-00-C1", "绑定成功" } };
		for (String[] c : choices) {
			screen.findViewById(R.id.l_maintid).performClick();
			AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
			((net.simonvt.numberpicker.NumberPicker) picker.findViewById(R.id._picker)).setValue(Integer.parseInt(c[0]));
			positive();
			send("/setting_sub_switch_relation", () -> clickAction(screen, "save"));
			assertParams("/setting_sub_switch_relation", "mainTId", c[1], "subTId", "04-01-00-00-00-00-00-C2");
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}
}

/** Logged-in state and the clicks and waits the home-screen job tests share. */
abstract class HomeJobsSupport extends AppTestSupport {

	/**
	 * The gateway id that loggedIn registers and the tests expect in their requests.
	 */
	static final String MID = "05-02-00-00-00-00-00-01";

	@Before
	public void loggedIn() {
		MyApplication.loginInfo.setGid("g0001");
		MyApplication.loginInfo.setUserName("demo");
		MyApplication.loginInfo.setLogin_success(1);
		MyApplication.isLoginExect = true;
		// A fresh list, so gateways added by earlier tests don't carry over.
		GlobalModels.mediatorList = new ArrayList<Mediator>();
		GlobalModels.mediatorList.add(mediator(MID, 1));
		// Nulls the terminal and sub-switch lists so each test sees only what its own replies
		// load.
		GlobalModels.gatewayInfo.setSmartDevices(null);
		GlobalModels.gatewayInfo.setSubSwitchList(null);
	}

	/** Static login state outlives the test; the login screen's tests expect it cleared. */
	@After
	public void loggedOut() {
		MyApplication.isLoginExect = false;
	}

	static Mediator mediator(String mid, int status) {
		Mediator m = new Mediator();
		m.setMid(mid);
		m.setPin("123456");
		m.setStatus(status);
		return m;
	}

	/** Clicks the action bar button with the content description (refresh, add, save). */
	static void clickAction(Activity activity, String description) {
		View bar = activity.findViewById(R.id.gd_action_bar);
		ArrayList<View> found = new ArrayList<View>();
		// Takes the first match. With no match, get(0) throws IndexOutOfBoundsException.
		bar.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View row(ListView list, int position) {
		shadowOf(list).populateItems();
		// populateItems lays out the children. getChildAt counts from the first visible row, so a
		// position outside the visible rows yields null or the wrong row.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void longClick(ListView list, int position) {
		// Calls the listener directly, with the position also used as the id.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the button with the text in the latest dialog (AlertDialog or MyCustomDialog). */
	static void clickDialogButton(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// AlertDialog buttons are checked first, positive then negative, by exact text.
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
				Button b = alert.getButton(which);
				if (b != null && text.contentEquals(b.getText())) {
					b.performClick();
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
			}
		}
		ArrayList<View> found = new ArrayList<View>();
		// For other dialogs, the view with that text is searched for in the window, and the last
		// match is clicked.
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(found.size() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses OK on the latest AlertDialog; its listener runs once the looper idles. */
	static void positive() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}


	int count(String path) {
		int n = 0;
		// Counts every recorded request to the path, so the count only grows until server.clear().
		for (stubserver.GatewayServer.Request r : server.requests()) {
			if (r.path.equals(path)) {
				n++;
			}
		}
		return n;
	}

	/** Runs the action and waits until one more request to the path was answered and handled. */
	void send(String path, Runnable action) {
		// The count is taken before the action, so an earlier request to the same path can't
		// satisfy the wait.
		int before = count(path);
		action.run();
		waitFor(() -> count(path) > before);
		waitForRequest(path);
	}

	void assertParams(String path, String... keyValues) {
		for (int i = 0; i < keyValues.length; i += 2) {
			// Reads keyValues as key/value pairs, using the key as the failure message. An odd
			// count throws ArrayIndexOutOfBoundsException.
			assertEquals(keyValues[i], keyValues[i + 1], server.last(path).params.get(keyValues[i]));
		}
	}

}
