/*
 * Exercises the infrared and RF remote screens. Each test builds the remote activity from an
 * intent shaped like the one the device list sends, lets the test server answer the key list, taps
 * keys and the add or control action items, and checks the parameters of the requests that result.
 * `logIn` sets the account gid before each test. The shared `FAN_KEYS` reply is left open, so
 * tests close it or append a key.
 */
package com.cymevel.gmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.cymevel.gmobile.activity.IRControlActivity;
import com.cymevel.gmobile.activity.IRMutilControlActivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.activity.RFControlActivity;
import com.cymevel.gmobile.model.BaseDevice;
import com.cymevel.gmobile.model.RfDeviceBean;
import com.cymevel.gmobile.model.TVAudioBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IrRfRemoteJobsTest extends AppTestSupport {

	@Before
	public void logIn() {
		// Sets only the gid on the static login info, as the remotes read it from there for their
		// requests.
		MyApplication.loginInfo.setGid("g0001");
	}

	/** A device of the device list as SmartUpFragment puts it into the intent. */
	private static Intent device(Intent intent, BaseDevice device, int id, int type, String name, String tId) {
		device.setId(id);
		device.setType(type);
		device.setName(name);
		device.settId(tId);
		device.setRfStatus(4);
		intent.putExtra("currSelDeviceID", id);
		intent.putExtra("device", device);
		return intent;
	}

	/**
	 * The JSON array is not closed, so a test can end it with `]}` or append another key object
	 * first.
	 */
	private static final String FAN_KEYS = "{\"result\":1,\"InstructionSet\":["
			+ "{\"id\":701,\"keyName\":\"关\",\"type\":0,\"status\":1},"
			+ "{\"id\":702,\"keyName\":\"开\",\"type\":1,\"status\":1},"
			+ "{\"id\":703,\"keyName\":\"摇头\",\"type\":2,\"status\":1}";

	@Test
	public void irRemoteSendsAddsLearnsVerifiesAndDeletesKeys() {
		server.reply("/ir_device_ins_list", FAN_KEYS + "]}");
		Intent start = device(new Intent(context, IRControlActivity.class), new BaseDevice(), 105, 5, "客厅风扇",
				"01-00-00-00-00-00-00-A1");
		IRControlActivity remote = Robolectric.buildActivity(IRControlActivity.class, start).setup().get();
		waitForRequest("/ir_device_ins_list");
		// The key list request carries the device id from the intent, 105 here.
		assertEquals("105", server.last("/ir_device_ins_list").params.get("id"));
		assertTrue(texts(remote), texts(remote).contains("摇头"));

		// Tapping a key in normal mode sends it: `/ins_control` gets the key id 703 and the device
		// id 105.
		button(remote.getWindow().getDecorView(), "摇头").performClick();
		waitForRequest("/ins_control");
		assertEquals("703", server.last("/ins_control").params.get("id"));
		assertEquals("105", server.last("/ins_control").params.get("deviceId"));

		// Add a key: the name is saved, and the reloaded list shows it.
		server.reply("/ir_device_ins_list", FAN_KEYS + ",{\"id\":622,\"keyName\":\"定时\",\"type\":2,\"status\":0}]}");
		clickActionItem(remote, "add");
		AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.txt_name)).setText("定时");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForRequest("/ir_ins_save");
		assertEquals("定时", server.last("/ir_ins_save").params.get("keyName"));
		// Adding a key is saved with action 0.
		assertEquals("0", server.last("/ir_ins_save").params.get("action"));
		waitForRequest("/ir_device_ins_list");
		assertTrue(texts(remote), texts(remote).contains("定时"));

		// Learning mode: the key is learned (renamed on the way), polled until learned, verified.
		clickActionItem(remote, "control");
		button(remote.getWindow().getDecorView(), "定时").performClick();
		Dialog study = ShadowDialog.getLatestDialog();
		((EditText) study.findViewById(R.id.txt_name)).setText("定时关");
		study.findViewById(R.id.btn_study).performClick();
		waitForRequest("/ir_ins_study");
		assertEquals("622", server.last("/ir_ins_study").params.get("id"));
		assertEquals("定时关", server.last("/ir_ins_study").params.get("keyName"));
		// After the learn request the screen polls the learn status until the stub reports
		// success, then shows the toast.
		waitForRequest("/ir_ins_study_status_view");
		assertEquals("学习成功!", ShadowToast.getTextOfLatestToast());
		study.findViewById(R.id.btn_verify).performClick();
		waitForRequest("/ir_ins_validate");
		assertEquals("622", server.last("/ir_ins_validate").params.get("id"));

		// The reply without key 622 is queued before deleting, so the reload shows the key gone.
		server.reply("/ir_device_ins_list", FAN_KEYS + "]}");
		study.findViewById(R.id.btn_delete).performClick();
		// Polls for action 2, because the add already left an `/ir_ins_save` request with action
		// 0.
		waitFor(() -> "2".equals(server.last("/ir_ins_save").params.get("action")));
		waitForRequest("/ir_device_ins_list");
		assertEquals("622", server.last("/ir_ins_save").params.get("id"));
		assertNull(button(remote.getWindow().getDecorView(), "定时关"));
	}

	@Test
	public void tvRemoteSendsTemplateKeysAndLearnsOnTheCustomPage() {
		// The TV remote uses `TVAudioBean` and type 2.
		Intent start = device(new Intent(context, IRMutilControlActivity.class), new TVAudioBean(), 103, 2, "客厅电视",
				"01-00-00-00-00-00-00-A1");
		IRMutilControlActivity tv = Robolectric.buildActivity(IRMutilControlActivity.class, start).setup().get();
		waitForRequest("/ir_device_ins_list");
		assertEquals("103", server.last("/ir_device_ins_list").params.get("id"));

		tv.findViewById(R.id.btn_r1_1).performClick();
		waitForRequest("/ins_control");
		// The first template button sends key 601 from the default key list reply.
		assertEquals("601", server.last("/ins_control").params.get("id"));

		// Clears the recorded requests so the following wait matches the new key list load for the
		// custom page, not the first one.
		server.clear();
		tv.findViewById(R.id.text2).performClick();
		waitForRequest("/ir_device_ins_list");
		assertTrue(texts(tv), texts(tv).contains("回看"));
		clickActionItem(tv, "control");
		button(tv.getWindow().getDecorView(), "回看").performClick();
		Dialog study = ShadowDialog.getLatestDialog();
		study.findViewById(R.id.btn_study).performClick();
		waitForRequest("/ir_ins_study_status_view");
		assertEquals("621", server.last("/ir_ins_study").params.get("id"));
		// The learn request carries the device type, 2 here, as `irType`.
		assertEquals("2", server.last("/ir_ins_study").params.get("irType"));
		assertEquals("学习成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rfRemoteSendsLearnsVerifiesAndDeletesKeys() {
		RfDeviceBean curtain = new RfDeviceBean();
		Intent start = device(new Intent(context, RFControlActivity.class), curtain, 109, 12, "卧室窗帘", "");
		// The device list the main screen loaded holds the curtain.
		MyApplication.getMyApplication().deviceList = new ArrayList<BaseDevice>(Arrays.asList(curtain));
		RFControlActivity rf = Robolectric.buildActivity(RFControlActivity.class, start).setup().get();
		waitForRequest("/rf_instruction_ins_list");
		assertEquals("109", server.last("/rf_instruction_ins_list").params.get("id"));

		button(rf.getWindow().getDecorView(), "开").performClick();
		waitForRequest("/rf_ins_control");
		assertEquals("801", server.last("/rf_ins_control").params.get("id"));

		clickActionItem(rf, "control");
		// The study reply hands back id 803, which the later learn, verify and delete requests
		// must reuse.
		server.reply("/rf_device_study", "{\"result\":1,\"id\":803}");
		button(rf.getWindow().getDecorView(), "停").performClick();
		Dialog study = ShadowDialog.getLatestDialog();
		((EditText) study.findViewById(R.id.txt_name)).setText("暂停");
		study.findViewById(R.id.btn_study).performClick();
		waitForRequest("/rf_instruction_study_view");
		assertEquals("803", server.last("/rf_device_study").params.get("id"));
		assertEquals("暂停", server.last("/rf_device_study").params.get("keyName"));
		// The RF learn request carries the device type, 12 here, as `irType`.
		assertEquals("12", server.last("/rf_device_study").params.get("irType"));
		assertEquals("学习成功!", ShadowToast.getTextOfLatestToast());
		study.findViewById(R.id.btn_verify).performClick();
		waitForRequest("/rf_ins_validate");
		assertEquals("803", server.last("/rf_ins_validate").params.get("id"));

		study.findViewById(R.id.btn_delete).performClick();
		waitForRequest("/rf_ins_save");
		assertEquals("2", server.last("/rf_ins_save").params.get("action"));
		assertEquals("803", server.last("/rf_ins_save").params.get("id"));
	}

	@Test
	public void rfKeysAreAddedThroughTheRfSave() {
		Intent start = device(new Intent(context, RFControlActivity.class), new RfDeviceBean(), 110, 13, "RF 遥控", "");
		RFControlActivity rf = Robolectric.buildActivity(RFControlActivity.class, start).setup().get();
		waitForRequest("/rf_instruction_ins_list");
		clickActionItem(rf, "add");
		AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.txt_name)).setText("半开");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForRequest("/rf_ins_save");
		assertEquals("半开", server.last("/rf_ins_save").params.get("keyName"));
		assertEquals("0", server.last("/rf_ins_save").params.get("action"));
		// Adding an RF key must go only through the RF save path; nothing may reach the IR save
		// path.
		assertNull(server.last("/ir_ins_save"));
	}
}
