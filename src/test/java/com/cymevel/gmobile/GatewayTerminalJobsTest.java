package com.cymevel.gmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gateway list, adding a gateway, terminals and their settings, sub-switch binding. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTerminalJobsTest extends AppTestSupport {

	static final String MID = "05-02-00-00-00-00-00-01";

	@Before
	public void loggedIn() {
		MyApplication.loginInfo.setGid("g0001");
		MyApplication.loginInfo.setUserName("demo");
		MyApplication.loginInfo.setLogin_success(1);
		MyApplication.isLoginExect = true;
		GlobalModels.mediatorList = new ArrayList<Mediator>();
		GlobalModels.mediatorList.add(mediator(MID, 1));
		GlobalModels.gatewayInfo.setSmartDevices(null);
		GlobalModels.gatewayInfo.setSubSwitchList(null);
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
		bar.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View row(ListView list, int position) {
		shadowOf(list).populateItems();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void longClick(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the button with the text in the latest dialog (AlertDialog or MyCustomDialog). */
	static void clickDialogButton(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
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
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(found.size() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dialogTexts() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	@Test
	public void gatewayListChecksTerminalsRefreshesAndDeletes() {
		server.reply("/terminal_list", "{\"result\":1,\"mId\":\"" + MID + "\",\"terminals\":[]}");
		GateWayListAcitivity screen = Robolectric.buildActivity(GateWayListAcitivity.class,
				new Intent()).setup().get();
		waitForRequest("/terminal_list");
		assertEquals(MID, server.last("/terminal_list").params.get("mId"));
		TextView banner = screen.findViewById(R.id.check_terminal_txt);
		waitFor(() -> banner.getText().toString().equals("您还没有添加任何终端设备。"));
		assertEquals(View.VISIBLE, banner.getVisibility());

		server.reply("/sys_settings_view", "{\"result\":1,\"mediators\":[{\"MId\":\"" + MID
				+ "\",\"pin\":\"123456\",\"status\":1},{\"MId\":\"05-02-00-00-00-00-00-02\",\"pin\":\"1\",\"status\":0}]}");
		clickAction(screen, "refresh");
		waitForRequest("/sys_settings_view");
		assertEquals("g0001", server.last("/sys_settings_view").params.get("gid"));
		ListView list = screen.findViewById(R.id.mylist);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(texts(row(list, 1)).contains("05-02-00-00-00-00-00-02"));

		longClick(list, 1);
		clickDialogButton("确定");
		waitForRequest("/bind_mediator_save");
		GatewayServer_assertParams("/bind_mediator_save", "action", "0", "mId", "05-02-00-00-00-00-00-02");
		assertEquals(1, list.getAdapter().getCount());
	}

	int count(String path) {
		int n = 0;
		for (stubserver.GatewayServer.Request r : server.requests()) {
			if (r.path.equals(path)) {
				n++;
			}
		}
		return n;
	}

	/** Runs the action and waits until one more request to the path was answered and handled. */
	void send(String path, Runnable action) {
		int before = count(path);
		action.run();
		waitFor(() -> count(path) > before);
		waitForRequest(path);
	}

	void GatewayServer_assertParams(String path, String... keyValues) {
		for (int i = 0; i < keyValues.length; i += 2) {
			assertEquals(keyValues[i], keyValues[i + 1], server.last(path).params.get(keyValues[i]));
		}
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
		GatewayServer_assertParams("/bind_mediator_save", "action", "1", "gid", "g0001",
				"mId", "05-02-00-00-00-00-00-09", "pin", "654321");
	}
}
