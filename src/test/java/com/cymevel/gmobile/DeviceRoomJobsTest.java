/*
 * Robolectric tests that drive login, the main device list, rooms, settings, gateway binding and
 * hotel settings through real view clicks. Each test sets per-path replies on server and then
 * checks the parameters of the requests the app sent. Each flow step builds the next activity from
 * the Intent the previous one started, so the login, main and register screens each run as their
 * own built activity. Row helpers draw rows through the adapter rather than reading laid-out
 * children. Static state in GlobalModels and MyApplication outlives a test, so the tests reset the
 * parts they rely on.
 */
package com.cymevel.gmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevel.gmobile.activity.DeviceAddActivity;
import com.cymevel.gmobile.activity.GateWayListAcitivity;
import com.cymevel.gmobile.activity.LoginActivity;
import com.cymevel.gmobile.activity.MainFragmentActivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.activity.PlugActivity;
import com.cymevel.gmobile.activity.RFControlActivity;
import com.cymevel.gmobile.activity.RegisterActivity;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.activity.fragment.SmartUpFragment;
import com.cymevel.gmobile.model.GlobalModels;
import com.zxing.activity.CaptureActivity;
import com.cymevel.gmobile.activity.RoomDeviceListActivity;
import com.cymevel.gmobile.model.BaseDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.GatewayServer;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.ViewGroup;

import android.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceRoomJobsTest extends AppTestSupport {

	/**
	 * Login reply with success and an empty mediators array. The tests show it leads to
	 * RegisterActivity instead of the main screen.
	 */
	static final String NO_GATEWAY_LOGIN = "{\"result\":1,\"login_success\":1,\"gid\":\"g0001\",\"mediators\":[]}";

	/** Logs in through LoginActivity and returns the screen the login opened. */
	protected Intent login(String loginReply) {
		// The flag is static, and HomeJobsSupport.loggedIn sets it to true for other tests, so it
		// is cleared before the login screen is built.
		MyApplication.isLoginExect = false;
		server.reply("/login", loginReply);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_txt_username)).setText("demo");
		((EditText) login.findViewById(R.id.login_txt_password)).setText("secret");
		((Button) login.findViewById(R.id.btn_login)).performClick();
		// The login reply arrives asynchronously, so the test waits for a queued start. peek
		// leaves the Intent in place, so getNextStartedActivity on the next line returns that same
		// Intent.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Clicks the view under root that shows the text. */
	protected static boolean clickText(View root, String text) {
		// Depth-first search in child order. A Button is a TextView, so buttons match by their
		// label. The result is performClick's return value, so a matching view that returns false
		// lets the parent's loop go on to later children.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root.performClick();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (clickText(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		// False when no view matched, or when every matching view's performClick returned false.
		return false;
	}

	/** Logs in through LoginActivity (with the given login reply, or the shipped one) and opens the main screen. */
	protected MainFragmentActivity loginToMain(String loginReply) {
		Intent next = login(loginReply);
		// This helper only fits replies that route to the main screen. NO_GATEWAY_LOGIN routes to
		// RegisterActivity, so that reply fails here.
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		// Building from the started Intent hands its extras to the main screen.
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
		// Returning before the device list reply arrives would leave the list empty for the
		// caller.
		waitForRequest("/get_device_list");
		return main;
	}

	/** The texts of all rows of a list, drawn through its adapter. */
	protected static String rows(ListView list) {
		// Joins every row's texts in adapter order. For one row holding a name and a room, the
		// result is "name\nroom\n", as the room test shows, so texts() ends each text with a
		// newline.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView inflates a fresh row, so rows outside the visible area are read
			// as well and no layout pass is needed.
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/** Taps the row of the list showing the device with the id. */
	protected static void tapDevice(ListView list, int deviceId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The device-type image carries the row's BaseDevice as its tag. A different tag type
			// throws ClassCastException, and a null tag throws NullPointerException at getId.
			BaseDevice device = (BaseDevice) row.findViewById(R.id.img_device_type).getTag();
			if (device.getId() == deviceId) {
				// Passes the position as the id too. performItemClick hands the fresh row to the
				// list's OnItemClickListener.
				list.performItemClick(row, i, i);
				return;
			}
		}
		// Fails with the missing id when no row shows that device.
		throw new AssertionError("no row for device " + deviceId);
	}

	@Test
	public void deviceListOpensDevicesSortsAndAdds() {
		// Empties the shared static device list so devices from earlier tests can't satisfy the
		// name checks.
		GlobalModels.deviceList.setDeviceList(new java.util.ArrayList<>());
		MainFragmentActivity main = loginToMain(null);
		// Device names come from this second request, so the lookups of device 101 must wait for
		// it.
		waitForRequest("/device_room_list_view");
		assertEquals("客厅空调", GlobalModels.deviceList.findDeviceByID(101).getName());
		ListView list = (ListView) main.findViewById(R.id.dslv);
		String shown = rows(list);
		assertTrue(shown, shown.contains("客厅空调") && shown.contains("卧室窗帘"));

		// a plug: its detail is fetched, then its screen opens with the device
		tapDevice(list, 106);
		// A plug tap first fetches the plug's detail. The activity starts only after that reply
		// arrives, hence the wait that follows.
		waitForRequest("/get_plus_detail");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent plug = shadowOf(main).getNextStartedActivity();
		assertEquals(PlugActivity.class.getName(), plug.getComponent().getClassName());
		// The plug screen receives the device id in the "currSelDeviceID" extra. -1 would mean the
		// extra is missing.
		assertEquals(106, plug.getIntExtra("currSelDeviceID", -1));
		assertEquals("106", server.last("/get_plus_detail").params.get("id"));

		// an RF curtain without a terminal opens its remote directly
		tapDevice(list, 109);
		// Nothing is awaited here: the RF curtain's remote starts at once on the tap.
		assertEquals(RFControlActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// sort mode, then save the order
		main.findViewById(R.id.title_sort_img).performClick();
		// The first click (above) enters sort mode and this second click saves. sortId is the list
		// position, so device 101 first gets 0 and device 109 ninth gets 8.
		main.findViewById(R.id.title_sort_img).performClick();
		waitForRequest("/smartup_save_sort");
		// data is JSON of deviceId/sortId pairs. The contains checks pin only two entries, not the
		// whole order.
		String order = server.last("/smartup_save_sort").params.get("data");
		assertTrue(order, order.contains("{\"deviceId\":101,\"sortId\":0}") && order.contains("{\"deviceId\":109,\"sortId\":8}"));

		// Starts DeviceAddActivity at once, so no wait is needed before reading the next started
		// activity.
		main.findViewById(R.id.title_add_img).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(DeviceAddActivity.class.getName(), add.getComponent().getClassName());
	}

	/** Picks a row of the side menu, as the user does. */
	protected static void openMenu(MainFragmentActivity main, String name) {
		ListView left = (ListView) main.findViewById(R.id.left_list);
		for (int i = 0; i < left.getAdapter().getCount(); i++) {
			View row = left.getAdapter().getView(i, null, left);
			// Matches by substring of the row's texts, and the first matching row wins. A name
			// that is part of a longer label can hit that other row if it comes first.
			if (texts(row).contains(name)) {
				left.performItemClick(row, i, i);
				// Idling runs the fragment switch and listeners posted to the main looper before
				// the caller looks up views.
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu row " + name);
	}

	/** The row view of the room list showing the name. */
	protected static View roomRow(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Same first-substring-match rule as openMenu. On failure, the error lists every row's
			// text.
			if (texts(row).contains(name)) {
				return row;
			}
		}
		throw new AssertionError("no room " + name + " in " + rows(list));
	}

	/** Types a name into the room dialog and confirms it. */
	protected static void confirmRoomDialog(String name) {
		// Assumes the latest alert is the room-name dialog. Without a txt_name view, setText
		// throws NullPointerException.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txt_name)).setText(name);
		ok(dialog);
	}

	/** Confirms an alert dialog; its button reaches the listener through the main looper. */
	protected static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's listener is delivered through the main looper, so without idling the
		// confirm would not have taken effect when the caller checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void roomsAreAddedRenamedDeletedAndOpened() {
		MainFragmentActivity main = loginToMain(null);
		server.clear();
		openMenu(main, "房间");
		waitForRequest("/get_roon_list");
		ListView list = (ListView) main.findViewById(R.id.vaction_pull_refresh_list);
		// The room list loads asynchronously, so the test waits for a known row before editing.
		waitFor(() -> rows(list).contains("厨房"));

		// Reply template whose second room has id 4, no devices, and the name filled into %s. It
		// serves both the add and the rename steps.
		String study = "{\"result\":1,\"room\":[{\"id\":1,\"name\":\"客厅\",\"devices\":[101]},"
				+ "{\"id\":4,\"name\":\"%s\",\"devices\":[]}]}";
		// Set before the add so the list refreshed after saving shows the new room.
		server.reply("/get_roon_list", String.format(study, "书房"));
		main.findViewById(R.id.title_add_img).performClick();
		confirmRoomDialog("书房");
		waitFor(() -> rows(list).contains("书房"));
		// The save action codes seen in this test: 0 adds, 1 edits room 4, and 2 deletes room 4.
		assertEquals("0", server.last("/smartup_svae_room").params.get("action"));
		assertEquals("书房", server.last("/smartup_svae_room").params.get("name"));

		server.reply("/get_roon_list", String.format(study, "茶室"));
		roomRow(list, "书房").findViewById(R.id.img_edit).performClick();
		confirmRoomDialog("茶室");
		waitFor(() -> rows(list).contains("茶室"));
		assertEquals("1", server.last("/smartup_svae_room").params.get("action"));
		assertEquals("4", server.last("/smartup_svae_room").params.get("id"));

		// Result -2 makes renaming to an existing room's name show the used-name toast. The null
		// reply afterwards leaves later saves to the path's usual reply.
		server.reply("/smartup_svae_room", "{\"result\":-2}");
		roomRow(list, "茶室").findViewById(R.id.img_edit).performClick();
		confirmRoomDialog("厨房");
		waitFor(() -> context.getString(R.string.toast_room_dialog_used_name).equals(ShadowToast.getTextOfLatestToast()));
		server.reply("/smartup_svae_room", null);

		// The usual room list has the kitchen but not the renamed room, so the delete shows in the
		// list.
		server.reply("/get_roon_list", null);
		// A long press on the row layout opens the delete confirmation that ok() accepts.
		roomRow(list, "茶室").findViewById(R.id.rooms_item_ll).performLongClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		waitFor(() -> rows(list).contains("厨房") && !rows(list).contains("茶室"));
		assertEquals("2", server.last("/smartup_svae_room").params.get("action"));
		assertEquals("4", server.last("/smartup_svae_room").params.get("id"));

		// the kitchen holds only the plug
		roomRow(list, "厨房").findViewById(R.id.rooms_item_ll).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(RoomDeviceListActivity.class.getName(), open.getComponent().getClassName());
		RoomDeviceListActivity.is_refresh = true;
		RoomDeviceListActivity room = Robolectric.buildActivity(RoomDeviceListActivity.class, open).setup().get();
		waitForRequest("/device_room_list_view");
		ListView devices = (ListView) room.findViewById(R.id.mylist);
		// Exactly one row: the device name, then its room.
		assertEquals("饮水机\n厨房\n", rows(devices));

		tapDevice(devices, 106);
		waitFor(() -> shadowOf(room).peekNextStartedActivity() != null);
		assertEquals(PlugActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());

		View row = devices.getAdapter().getView(0, null, devices);
		// Calls the long-click listener directly with a fresh row, at position 0 with id 0.
		devices.getOnItemLongClickListener().onItemLongClick(devices, row, 0, 0);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		waitForRequest("/save_device_ir");
		assertEquals("106", server.last("/save_device_ir").params.get("id"));
		assertEquals("2", server.last("/save_device_ir").params.get("action"));
		// After the save_device_ir request with action 2, the room's list drops to zero rows.
		waitFor(() -> devices.getAdapter().getCount() == 0);
	}

	@Test
	public void settingsSaveTheNotificationSwitchAndOpenTheGateways() {
		MainFragmentActivity main = loginToMain(null);
		openMenu(main, "设置");
		waitForRequest("/sys_settings_view");
		// With the usual replies, the settings screen shows one gateway.
		assertEquals("1", ((TextView) main.findViewById(R.id.gateway_count_txt)).getText().toString());
		// Cleared so server.last below only sees the toggle's request.
		server.clear();
		main.findViewById(R.id.togglebtn_recv_msg).performClick();
		waitForRequest("/notification_save");
		// One tap sends enableNotification 0, together with the gid from the login reply.
		assertEquals("0", server.last("/notification_save").params.get("enableNotification"));
		assertEquals("g0001", server.last("/notification_save").params.get("gid"));

		main.findViewById(R.id.new_setting_gateway_tiem_rl).performClick();
		assertEquals(GateWayListAcitivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deviceListTellsOfAnOfflineGateway() {
		// One gateway with status 0. The main screen's notice shows the offline text for it.
		MainFragmentActivity main = loginToMain("{\"result\":1,\"login_success\":1,\"gid\":\"g0001\","
				+ "\"mediators\":[{\"MId\":\"05-02-00-00-00-00-00-01\",\"pin\":\"123456\",\"status\":0}]}");
		TextView notice = (TextView) main.findViewById(R.id.load_new_device_txt);
		waitFor(() -> notice.getText().toString().startsWith("网关不在线"));
		// The check row is shown along with the notice.
		assertEquals(View.VISIBLE, main.findViewById(R.id.smart_check_rl).getVisibility());
	}

	@Test
	public void aScannedGatewayIsBoundThenTheMainScreenOpens() {
		// NO_GATEWAY_LOGIN routes to RegisterActivity instead of the main screen.
		Intent next = login(NO_GATEWAY_LOGIN);
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		register.findViewById(R.id.btn_scanbarcode).performClick();
		Intent scan = shadowOf(register).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner hands back "<id>,<pin>", and the id part fills txt_mid.
		shadowOf(register).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("result", "05-02-00-00-00-00-00-01,123456"));
		assertEquals("05-02-00-00-00-00-00-01", ((TextView) register.findViewById(R.id.txt_mid)).getText().toString());

		// After binding, the screen logs in again. The null reply leaves that login to the usual
		// reply, and its password matches the one login() typed.
		server.reply("/login", null);
		register.findViewById(R.id.btn_register).performClick();
		waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		GatewayServer.Request bind = server.last("/bind_mediator_save");
		assertEquals("05-02-00-00-00-00-00-01", bind.params.get("mId"));
		assertEquals("123456", bind.params.get("pin"));
		assertEquals("1", bind.params.get("action"));
		assertEquals("secret", server.last("/login").params.get("password"));
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		// After the second login, mediatorList holds one gateway.
		assertEquals(1, GlobalModels.mediatorList.size());
	}

	@Test
	public void withoutAGatewayTheDeviceListSaysSo() {
		// Logs in without a gateway, then clicks action-bar child 0, which starts the main screen.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, login(NO_GATEWAY_LOGIN)).setup().get();
		((ActionBar) register.findViewById(R.id.gd_action_bar)).getChildAt(0).performClick();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
				shadowOf(register).getNextStartedActivity()).setup().get();
		TextView notice = (TextView) main.findViewById(R.id.load_new_device_txt);
		// With no gateway registered, the notice shows the not-registered text, and tapping the
		// check row opens the gateway list.
		waitFor(() -> notice.getText().toString().startsWith("您还没注册网关"));
		main.findViewById(R.id.smart_check_rl).performClick();
		assertEquals(GateWayListAcitivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void hotelSettingsPickSaveAndChangeTheMember() {
		// The reply carries entMemberGid e0001, which get_ent_setting then sends back.
		MainFragmentActivity main = loginToMain("{\"result\":1,\"login_success\":1,\"gid\":\"g0001\",\"entMemberGid\":\"e0001\","
				+ "\"entMemberName\":\"演示酒店\",\"mediators\":[{\"MId\":\"05-02-00-00-00-00-00-01\",\"pin\":\"123456\",\"status\":1}]}");
		openMenu(main, "酒店设置");
		waitForRequest("/get_ent_setting");
		assertEquals("e0001", server.last("/get_ent_setting").params.get("entMemberGid"));
		TextView terminal = (TextView) main.findViewById(R.id.totel_terminal_lis_txt);
		EditText room = (EditText) main.findViewById(R.id.totel_room_edt);
		// The terminal and room fields are filled from the hotel-setting reply with A1 and 801.
		waitFor(() -> terminal.getText().toString().equals("01-00-00-00-00-00-00-A1"));
		assertEquals("801", room.getText().toString());

		// The gateway row first requests sys_settings_view and then shows a dialog. Confirming it
		// requests get_ent_setting again.
		main.findViewById(R.id.l_hotel_gatway_rl).performClick();
		waitForRequest("/sys_settings_view");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		server.clear();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		waitForRequest("/get_ent_setting");
		waitFor(() -> terminal.getText().toString().equals("01-00-00-00-00-00-00-A1"));
		main.findViewById(R.id.l_hotel_terminal_rl).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());

		main.findViewById(R.id.totel_room_selet_txt).performClick();
		waitForRequest("/get_ent_root_list");
		// The room list dialog is matched by title. Picker value 1 selects the second room, so the
		// room field reads 802 after OK.
		waitFor(() -> "房间列表".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((net.simonvt.numberpicker.NumberPicker) picker.findViewById(R.id._picker)).setValue(1);
		ok(picker);
		assertEquals("802", room.getText().toString());

		main.findViewById(R.id.hotel_save).performClick();
		waitForRequest("/ent_setting_save");
		// The save sends the terminal id, the room picked above and the gateway's MId as m_id.
		GatewayServer.Request save = server.last("/ent_setting_save");
		assertEquals("01-00-00-00-00-00-00-A1", save.params.get("TId"));
		assertEquals("802", save.params.get("roomName"));
		assertEquals("05-02-00-00-00-00-00-01", save.params.get("m_id"));
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

		// Status -4 brings up a dialog that is not an AlertDialog. It is found by its text in the
		// decor view, and confirming it sends ent_change_menber with the same room and member.
		server.reply("/ent_setting_save", "{\"status\":-4,\"message\":\"占用\"}");
		main.findViewById(R.id.hotel_save).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("MID被其它酒店帐号占用"));
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		waitForRequest("/ent_change_menber");
		assertEquals("802", server.last("/ent_change_menber").params.get("roomName"));
		assertEquals("e0001", server.last("/ent_change_menber").params.get("entMemberGid"));
	}

	@Test
	public void theDeviceListListensOnceAfterItIsShownAgain() {
		MainFragmentActivity main = loginToMain(null);
		openMenu(main, "房间");
		openMenu(main, "设备");
		// Leaving the device screen for rooms and coming back must leave exactly one receiver for
		// REFRESH_DEVICE_ACTION, not two.
		assertEquals(1, shadowOf(main.getApplication()).getReceiversForIntent(
				new Intent(SmartUpFragment.REFRESH_DEVICE_ACTION)).size());
	}
}
