/*
 * Tests adding and editing devices, the device list's icon controls, the security sensor screen,
 * and scene and scene-device management under Robolectric, using the helpers of HomeJobsSupport.
 * Most steps give the server a reply, then perform a UI action inside send together with the path
 * it should reach, then check the form parameters of the last recorded request and the screen's
 * state. The main looper's clock is moved by idle to fire delayed polls and posted callbacks.
 * Several tests loop over tables whose rows pair a UI choice with the request path and parameters
 * it should produce.
 */
package com.cymevel.gmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cymevel.gmobile.activity.DeviceAddActivity;
import com.cymevel.gmobile.activity.MainFragmentActivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.activity.SceneDeviceAddActivity;
import com.cymevel.gmobile.activity.SceneDeviceListActivity;
import com.cymevel.gmobile.activity.SecurityActivity;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.SecurityBean;
import com.cymevel.gmobile.model.BaseDevice;
import com.cymevel.gmobile.model.DeviceType;
import com.cymevel.gmobile.model.RfDeviceBean;
import com.cymevel.gmobile.model.Room;
import com.cymevel.gmobile.model.TerminalBean;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.simonvt.numberpicker.NumberPicker;

/** Adding and editing devices, the device list icons, security and scenes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSceneJobsTest extends HomeJobsSupport {

	static void idle(int millis) {
		// Moves only the looper's virtual clock and runs the tasks that fall due; no real time
		// passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void select(Activity screen, int spinnerId, int position) {
		((Spinner) screen.findViewById(spinnerId)).setSelection(position);
		// The spinner reports its new selection through a callback posted to the looper, so the
		// 100 ms idle lets that callback run.
		idle(100);
	}

	/**
	 * Holds the last add screen's controller so a test can later take it through pause, stop and
	 * destroy.
	 */
	ActivityController<DeviceAddActivity> adding;

	/** The add screen as SmartUpFragment's add button opens it; a new device has no detail. */
	DeviceAddActivity openAdd() {
		// A result of 0 for the detail request stands for a device that has no details yet.
		server.reply("/get_other_infrared_detail", "{\"result\":0}");
		// A device id of -1 means no device is selected, so the screen adds a new one.
		adding = Robolectric.buildActivity(DeviceAddActivity.class, new Intent().putExtra("currSelDeviceID", -1)).setup();
		DeviceAddActivity add = adding.get();
		Spinner types = add.findViewById(R.id.spinner_type);
		Spinner rooms = add.findViewById(R.id.spinner_location);
		Spinner terminals = add.findViewById(R.id.spinner_smart_used);
		// The terminal spinner must have at least one entry, because the AC and IR saves send its
		// terminal id.
		waitFor(() -> types.getAdapter() != null && rooms.getAdapter() != null && terminals.getAdapter() != null
				&& terminals.getAdapter().getCount() > 0);
		return add;
	}

	@Test
	public void addDeviceLoadsItsListsAndSavesAcIrAndRf() {
		MyApplication app = MyApplication.getMyApplication();
		// Empty caches force the first add screen to load every list from the server.
		app.rooms = new ArrayList<Room>();
		app.deviceTypes = new ArrayList<DeviceType>();
		app.terminals = new ArrayList<TerminalBean>();
		app.deviceList = new ArrayList<BaseDevice>();
		// type position, save path, name, the terminal or gateway it is sent with
		String[][] cases = { { "0", "/save_device_ac", "书房空调", "tId", "01-00-00-00-00-00-00-A1" },
				{ "1", "/save_device_ir", "卧室电视", "tId", "01-00-00-00-00-00-00-A1" },
				{ "11", "/save_device_rf", "客厅窗帘", "mId", MID } };
		for (String[] c : cases) {
			// the first screen loads the lists, the later ones find them cached
			DeviceAddActivity add = openAdd();
			// Thirteen device types and three rooms are expected in every pass.
			assertEquals(13, ((Spinner) add.findViewById(R.id.spinner_type)).getAdapter().getCount());
			assertEquals(3, ((Spinner) add.findViewById(R.id.spinner_location)).getAdapter().getCount());
			select(add, R.id.spinner_type, Integer.parseInt(c[0]));
			select(add, R.id.spinner_location, 1);
			((TextView) add.findViewById(R.id.txt_name)).setText(c[2]);
			send(c[1], () -> clickAction(add, "save"));
			// The type sent is the spinner position plus one, so position 11 gives type 12. Room
			// position 1 gives roomId 2, and action 0 means a new device.
			assertParams(c[1], "name", c[2], "type", "" + (Integer.parseInt(c[0]) + 1), "roomId", "2",
					"action", "0", c[3], c[4]);
			// A successful save closes the add screen.
			assertTrue(add.isFinishing());
		}
		// Only the first of the three screens loaded the terminal and room lists; the other two
		// found them cached.
		assertEquals(1, count("/get_terminal_list"));
		assertEquals(1, count("/get_roon_list"));
	}

	@Test
	public void securitySensorIdIsScannedOrTriggeredThroughTheGateway() throws Exception {
		DeviceAddActivity add = openAdd();
		// Type position 9 is the security sensor, saved below as type 10, and the id field is
		// prefilled with its prefix.
		select(add, R.id.spinner_type, 9);
		TextView id = add.findViewById(R.id.txt_id);
		assertEquals("0A-01-00-00-00", id.getText().toString());

		add.findViewById(R.id.btn_barcode).performClick();
		Intent scan = shadowOf(add).getNextStartedActivity();
		// Sends the scan screen's result back with a full sensor id, which replaces the prefix.
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "0A-01-00-00-00-AB-CD-EF"));
		idle(10);
		assertEquals("0A-01-00-00-00-AB-CD-EF", id.getText().toString());
		assertNotEquals(add.getString(R.string.toast_register_barcode_fail), ShadowToast.getTextOfLatestToast());

		// the gateway answers "not yet" (5) once, then the sensor's id
		server.reply("/security_response_id", "{\"result\":5}");
		send("/security_request_id", () -> add.findViewById(R.id.btn_autouid).performClick());
		assertEquals(MID, server.last("/security_request_id").params.get("mId"));
		// Three seconds of looper time are enough for the next response poll.
		idle(3000);
		waitForRequest("/security_response_id");
		server.reply("/security_response_id", null);
		idle(2000);
		waitFor(() -> id.getText().toString().equals("0A-01-00-00-00-12-34-57"));
		// One refused poll and one answered poll make two requests in total.
		assertEquals(2, count("/security_response_id"));
		assertEquals("触发接收成功!", ShadowToast.getTextOfLatestToast());

		((TextView) add.findViewById(R.id.txt_name)).setText("后门门磁");
		send("/save_device_ir", () -> clickAction(add, "save"));
		// The security sensor is saved through /save_device_ir, with its scanned id as tId and the
		// gateway's mId.
		assertParams("/save_device_ir", "type", "10", "tId", "0A-01-00-00-00-12-34-57", "mId", MID);

		// leaving while the gateway has not answered ends the polling
		server.reply("/security_response_id", "{\"result\":5}");
		send("/security_request_id", () -> add.findViewById(R.id.btn_autouid).performClick());
		// Destroys the add screen while the gateway still answers result 5.
		adding.pause().stop().destroy();
		for (int i = 0; i < 20; i++) {
			idle(1000);
			// The short real sleep lets any reply already on its way arrive, so a late poll would
			// still be counted.
			Thread.sleep(50);
		}
		// The count is still 2, so no response poll was sent after the screen was destroyed.
		assertEquals(2, count("/security_response_id"));
	}

	/** RF curtain 109; the edit screen gets its own copy, as a parcelled extra is. */
	static RfDeviceBean curtain() {
		RfDeviceBean curtain = new RfDeviceBean();
		curtain.setId(109);
		curtain.setType(12);
		// new String gives each copy its own name instance, so this copy shares no string with the
		// one in deviceList.
		curtain.setName(new String("卧室窗帘"));
		curtain.setRoomId(2);
		// An empty tId means the curtain has no terminal; RF devices are reached through the
		// gateway mId instead.
		curtain.settId("");
		curtain.setmId(MID);
		return curtain;
	}

	@Test
	public void editKeepsAnRfDevicesOwnNameAndDeleteRemovesIt() {
		MyApplication.getMyApplication().deviceList = new ArrayList<BaseDevice>();
		MyApplication.getMyApplication().deviceList.add(curtain());
		server.reply("/get_other_infrared_detail", "{\"result\":1,\"device\":{\"id\":109,\"type\":12,\"mId\":\"" + MID
				+ "\",\"name\":\"卧室窗帘\",\"rfStatus\":4,\"sortId\":9,\"room\":\"卧室\",\"roomId\":2,\"tId\":\"\",\"switchStatus\":0}}");
		// the device list's edit icon
		Intent edit = new Intent().putExtra("currSelDeviceID", 109).putExtra("device", curtain())
				.putExtra("action", 1).putExtra("tab", 0).putExtra("position", 0);

		DeviceAddActivity first = Robolectric.buildActivity(DeviceAddActivity.class, edit).setup().get();
		waitForRequest("/get_other_infrared_detail");
		send("/save_device_rf", () -> clickAction(first, "save"));
		// The edit keeps the device's own name and room, and action 1 marks an update.
		assertParams("/save_device_rf", "id", "109", "name", "卧室窗帘", "action", "1", "roomId", "2");
		// Saving the edit did not add a second entry to the shared device list.
		assertEquals(1, MyApplication.getMyApplication().deviceList.size());

		DeviceAddActivity second = Robolectric.buildActivity(DeviceAddActivity.class, edit).setup().get();
		second.findViewById(R.id.del_device_txt).performClick();
		// The delete is confirmed in the dialog and goes to /save_device_ir with action 2, even
		// for this RF device.
		send("/save_device_ir", () -> clickDialogButton("确定"));
		assertParams("/save_device_ir", "action", "2", "id", "109");
		waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(second.isFinishing());
	}

	@Test
	public void deviceListIconsArmDisarmAndSwitchIrAndRf() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup().get();
		waitForRequest("/get_device_list");
		ListView list = main.findViewById(R.id.dslv);
		// Nine devices are expected; the rows used below are 2, 4, 7 and 8.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);
		// door sensor 108 (armed), TV 103 (off), RF curtain 109 (off, no terminal)
		String[][] taps = { { "7", "/security_control", "protectionStatus", "0" },
				{ "7", "/security_control", "protectionStatus", "1" },
				{ "2", "/ins_icon_control", "switch_", "1" },
				{ "8", "/ins_icon_control", "switch_", "1" },
				{ "8", "/ins_icon_control", "switch_", "0" } };
		// Each tap is expected to send the request and value given in its table row.
		for (String[] t : taps) {
			int position = Integer.parseInt(t[0]);
			send(t[1], () -> row(list, position).findViewById(R.id.img_device_type).performClick());
			// The parameter name serves as the assertion message.
			assertEquals(t[2], t[3], server.last(t[1]).params.get(t[2]));
			// Waits for the icon's refresh spinner to stop, so the next tap starts from the state
			// the reply left behind.
			waitFor(() -> !((com.cymevel.gmobile.view.MyRefreshView) row(list, position)
					.findViewById(R.id.img_device_type)).isRefreshing());
		}
		assertEquals("0A-01-00-00-00-12-34-56", server.last("/security_control").params.get("tId"));
		assertEquals("109", server.last("/ins_icon_control").params.get("deviceId"));
		// The curtain's last tap switched it off, and its cached switch status follows.
		assertEquals(0, MyApplication.getMyApplication().deviceList.get(8).getSwitchStatus());

		// an offline terminal's device sends nothing
		MyApplication.getMyApplication().deviceList.get(4).setRfStatus(0);
		int sent = server.requests().size();
		com.cymevel.gmobile.view.MyRefreshView fan = row(list, 4).findViewById(R.id.img_device_type);
		fan.performClick();
		idle(500);
		assertEquals("终端设备不在线", ShadowToast.getTextOfLatestToast());
		assertTrue(!fan.isRefreshing());
		// An offline device shows a toast, does not start the refresh spinner and sends no
		// request.
		assertEquals(sent, server.requests().size());
	}

	@Test
	public void securityScreenShowsStatusArmsDisarmsAndClearsTheAlarm() {
		SecurityBean sensor = new SecurityBean();
		sensor.setId(108);
		sensor.setType(10);
		server.reply("/security_view", "{\"result\":1,\"name\":\"大门门磁\",\"roomId\":1,\"alertStatus\":1,"
				+ "\"protectionStatus\":1,\"tId\":\"0A-01-00-00-00-12-34-56\"}");
		// as SmartUpFragment opens it after the security detail reply
		Intent open = new Intent().putExtra("currSelDeviceID", 108).putExtra("device", sensor);
		SecurityActivity screen = Robolectric.buildActivity(SecurityActivity.class, open).setup().get();
		waitForRequest("/security_view");
		assertParams("/security_view", "deviceId", "108", "gid", "g0001");
		ImageView icon = screen.findViewById(R.id.img_security);
		// With protectionStatus 1 in the reply, the screen shows the armed icon.
		assertEquals(R.drawable.device_meici_on_180, shadowOf(icon.getDrawable()).getCreatedFromResId());

		send("/security_control", () -> icon.performClick());
		// Each tap sends the opposite of the current state; here armed (1) becomes disarmed (0).
		assertParams("/security_control", "protectionStatus", "0", "tId", "0A-01-00-00-00-12-34-56");
		assertEquals(R.drawable.device_meici_off_180, shadowOf(icon.getDrawable()).getCreatedFromResId());
		send("/security_control", () -> icon.performClick());
		assertParams("/security_control", "protectionStatus", "1");
		// A refused request leaves the sensor as it was.
		server.reply("/security_control", "{\"result\":0}");
		send("/security_control", () -> icon.performClick());
		// The refused request still asks for disarming, but the icon stays armed.
		assertParams("/security_control", "protectionStatus", "0");
		assertEquals(R.drawable.device_meici_on_180, shadowOf(icon.getDrawable()).getCreatedFromResId());

		send("/security_clear_alarm", () -> screen.findViewById(R.id.txt_alert).performClick());
		// Clearing the alarm sends the sensor's id together with its terminal id.
		assertParams("/security_clear_alarm", "deviceId", "108", "tId", "0A-01-00-00-00-12-34-56");
		screen.finish();
	}

	/** The scene screen, chosen in the main screen's left menu, after the device list loaded. */
	ListView openScenes(MainFragmentActivity main) {
		waitForRequest("/get_device_list");
		// Selecting the scene tab by its menu title loads the scene list.
		main.setTabSelection(main.getString(R.string.left_menu_scene));
		waitForRequest("/scenen_list_view");
		ListView list = ((com.cymevel.gmobile.common.component.pulltorefresh.PullToRefreshListView) main
				.findViewById(R.id.vaction_pull_refresh_list)).getRefreshableView();
		// Counts only the scene rows, leaving out the pull-to-refresh list's header and footer
		// views.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		return list;
	}

	View sceneRow(ListView list, int position) {
		// Turns a scene index into a list position by skipping the header views.
		return row(list, position + list.getHeaderViewsCount());
	}

	@Test
	public void scenesListApplyAddRenameDeleteAndBatchSecurity() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup().get();
		ListView list = openScenes(main);
		assertTrue(texts(sceneRow(list, 0)).contains("回家"));

		send("/scene_apply_save", () -> sceneRow(list, 1).findViewById(R.id.img_scene).performClick());
		assertParams("/scene_apply_save", "id", "2", "gid", "g0001");
		assertEquals("场景应用成功", ShadowToast.getTextOfLatestToast());

		// add: the name is saved, the new scene's instructions loaded, then its first device is added
		main.findViewById(R.id.title_add_img).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txt_name)).setText("睡眠");
		positive();
		waitForRequest("/scene_all_device_ins");
		// A new scene is saved with action 0, id -1 and no device controls.
		assertParams("/scene_save", "action", "0", "name", "睡眠", "id", "-1", "deviceControls", "[]");
		// The new scene's id 3 comes from the save reply and is used at once to load its
		// instructions.
		assertEquals("3", server.last("/scene_all_device_ins").params.get("sceneId"));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SceneDeviceAddActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("currSceneID", 0));

		send("/scene_save", () -> {
			sceneRow(list, 1).findViewById(R.id.img_edit).performClick();
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txt_name)).setText("外出");
			positive();
		});
		// Renaming sends action 1 with the scene's id, and the row shows the new name.
		assertParams("/scene_save", "action", "1", "id", "2", "name", "外出");
		assertTrue(texts(sceneRow(list, 1)).contains("外出"));

		longClick(list, list.getHeaderViewsCount());
		send("/scene_save", () -> positive());
		// Deleting the first scene (id 1) leaves the renamed scene in first place in GlobalModels.
		assertParams("/scene_save", "action", "2", "id", "1");
		assertEquals("外出", GlobalModels.sceneList.getSceneList().get(0).getSceneName());

		String[][] batch = { { "Key_protection_txt", "1", "布防成功!" }, { "key_to_disarm_txt", "2", "撤防成功!" },
				{ "clear_alarm_txt", "3", "解除成功!" } };
		for (String[] b : batch) {
			// Turns each view id name into its resource id at run time. The three buttons send
			// actions 1, 2 and 3.
			int id = main.getResources().getIdentifier(b[0], "id", main.getPackageName());
			send("/security_batch_control", () -> main.findViewById(id).performClick());
			assertParams("/security_batch_control", "action", b[1]);
			assertEquals(b[2], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void sceneDevicesLoadSwitchOrderDeleteSortApplyAndAddOne() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup().get();
		ListView scenes = openScenes(main);
		scenes.performItemClick(sceneRow(scenes, 0), scenes.getHeaderViewsCount(), 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		SceneDeviceListActivity screen = Robolectric.buildActivity(SceneDeviceListActivity.class, open).setup().get();
		waitForRequest("/scene_all_device_ins");
		ListView list = screen.findViewById(R.id.dslv);
		// Scene 1 holds five device entries; the fifth is the door sensor 108.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertTrue(texts(row(list, 4)).contains("大门门磁"));

		send("/scene_save", () -> screen.findViewById(R.id.toggle_byorder).performClick());
		// The in-order toggle saves the scene with byOrder 1.
		assertParams("/scene_save", "action", "1", "id", "1", "byOrder", "1");
		send("/scene_apply_save", () -> screen.findViewById(R.id.btn_apply).performClick());
		assertParams("/scene_apply_save", "id", "1");

		longClick(list, 4);
		send("/scene_save", () -> positive());
		// The long-pressed sensor 108 is left out of the saved controls.
		assertTrue(!server.last("/scene_save").params.get("deviceControls").contains("\"id\":108"));

		// sort mode: drag the first row (AC 101) to the end, then save the order
		clickAction(screen, "sort");
		// Dragging cannot be simulated, so the test reads the screen's private drop listener by
		// reflection and calls it directly.
		java.lang.reflect.Field drop = SceneDeviceListActivity.class.getDeclaredField("onDrop");
		drop.setAccessible(true);
		((com.mobeta.android.dslv.DragSortListView.DropListener) drop.get(screen)).drop(0, 3);
		send("/scene_save", () -> clickAction(screen, "save"));
		String controls = server.last("/scene_save").params.get("deviceControls");
		assertTrue(controls, controls.indexOf("\"id\":103") < controls.indexOf("\"id\":101"));

		// add a device: the plug 106, switched on
		clickAction(screen, "add");
		Intent add = shadowOf(screen).getNextStartedActivity();
		SceneDeviceAddActivity adder = Robolectric.buildActivity(SceneDeviceAddActivity.class, add).setup().get();
		adder.findViewById(R.id.l_device_type).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id._picker) != null);
		// Type 5 is chosen; the device picker then offers the plug 106.
		pick(5);
		adder.findViewById(R.id.l_control_name).performClick();
		// The control picker opens at 0, and value 1 is the "开" control.
		assertEquals(0, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id._picker)).getValue());
		pick(1);
		assertEquals("开", ((TextView) adder.findViewById(R.id.txt_control_name)).getText().toString());
		send("/scene_save", () -> clickAction(adder, "save"));
		controls = server.last("/scene_save").params.get("deviceControls");
		// The plug is added as a non-AC entry (isAc 0) with key 1.
		assertTrue(controls, controls.contains("{\"id\":106,\"isAc\":0,\"controlKey\":{\"keyId\":1"));
		assertTrue(adder.isFinishing());
		// the list reloads when the add screen reports the save
		send("/scenen_list_view", () -> shadowOf(screen).receiveResult(add, 1, new Intent().putExtra("result", "1")));
	}

	@Test
	public void sceneDeviceAddCopesWithUnlearnedDevicesAndAddsAnEntryOnce() {
		// Position -1 means a new entry is added, not an existing one edited.
		Intent add = new Intent().putExtra("action", 0).putExtra("currSceneID", 1).putExtra("position", -1);
		// with no devices at all the screen still opens
		MyApplication.getMyApplication().deviceList.clear();
		// With an empty device list the screen must still open without failing.
		Robolectric.buildActivity(SceneDeviceAddActivity.class, add).setup();

		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup().get();
		ListView scenes = openScenes(main);
		scenes.performItemClick(sceneRow(scenes, 0), scenes.getHeaderViewsCount(), 0);
		Robolectric.buildActivity(SceneDeviceListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		waitForRequest("/scene_all_device_ins");
		// Opened after the scene's device instructions have loaded, so the pickers have data to
		// offer.
		SceneDeviceAddActivity adder = Robolectric.buildActivity(SceneDeviceAddActivity.class, add).setup().get();
		// the bedroom AC 102 offers its four learned instructions
		adder.findViewById(R.id.l_device_name).performClick();
		pick(1);
		adder.findViewById(R.id.l_control_name).performClick();
		// A maximum picker value of 3 means four choices (0 to 3), one for each instruction the AC
		// has learned.
		assertEquals(3, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id._picker)).getMaxValue());
		pick(2);
		// the speaker 104 has learned none
		adder.findViewById(R.id.l_device_type).performClick();
		// A maximum of 12 means the type picker offers all 13 types.
		waitFor(() -> ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id._picker)).getMaxValue() == 12);
		pick(3);
		adder.findViewById(R.id.l_control_name).performClick();
		// A device with no learned instruction gets a toast instead of the control picker.
		assertEquals("检查您的设备是否都学习过指令!", ShadowToast.getTextOfLatestToast());
		adder.findViewById(R.id.l_device_name).performClick();
		pick(0);
		assertEquals("客厅音箱", ((TextView) adder.findViewById(R.id.txt_device_name)).getText().toString());

		// The first save gets "-998" and is expected to fail; the second gets the normal reply.
		server.reply("/scene_save", "-998");
		send("/scene_save", () -> clickAction(adder, "save"));
		server.reply("/scene_save", null);
		send("/scene_save", () -> clickAction(adder, "save"));
		// Splitting on the id counts its occurrences, so the failed save left no second entry for
		// 104.
		assertEquals(1, server.last("/scene_save").params.get("deviceControls").split("\"id\":104").length - 1);
	}

	static void pick(int value) {
		((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id._picker)).setValue(value);
		positive();
	}
}
