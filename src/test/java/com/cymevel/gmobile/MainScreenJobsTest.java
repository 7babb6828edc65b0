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

import com.cymevel.gmobile.activity.DeviceAddActivity;
import com.cymevel.gmobile.activity.LoginActivity;
import com.cymevel.gmobile.activity.MainFragmentActivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.activity.PlugActivity;
import com.cymevel.gmobile.activity.RFControlActivity;
import com.cymevel.gmobile.activity.RoomDeviceListActivity;
import com.cymevel.gmobile.model.BaseDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest extends AppTestSupport {

	/** Logs in through LoginActivity (with the given login reply, or the shipped one) and opens the main screen. */
	protected MainFragmentActivity loginToMain(String loginReply) {
		MyApplication.isLoginExect = false;
		server.reply("/login", loginReply);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_txt_username)).setText("demo");
		((EditText) login.findViewById(R.id.login_txt_password)).setText("secret");
		((Button) login.findViewById(R.id.btn_login)).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
		waitFor(() -> MyApplication.getMyApplication().deviceList.size() > 0 || server.last("/get_device_list") != null);
		waitForRequest("/get_device_list");
		return main;
	}

	/** The texts of all rows of a list, drawn through its adapter. */
	protected static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/** Taps the row of the list showing the device with the id. */
	protected static void tapDevice(ListView list, int deviceId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			BaseDevice device = (BaseDevice) row.findViewById(R.id.img_device_type).getTag();
			if (device.getId() == deviceId) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row for device " + deviceId);
	}

	@Test
	public void deviceListOpensDevicesSortsAndAdds() {
		MainFragmentActivity main = loginToMain(null);
		ListView list = (ListView) main.findViewById(R.id.dslv);
		String shown = rows(list);
		assertTrue(shown, shown.contains("客厅空调") && shown.contains("卧室窗帘"));

		// a plug: its detail is fetched, then its screen opens with the device
		tapDevice(list, 106);
		waitForRequest("/get_plus_detail");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent plug = shadowOf(main).getNextStartedActivity();
		assertEquals(PlugActivity.class.getName(), plug.getComponent().getClassName());
		assertEquals(106, plug.getIntExtra("currSelDeviceID", -1));
		assertEquals("106", server.last("/get_plus_detail").params.get("id"));

		// an RF curtain without a terminal opens its remote directly
		tapDevice(list, 109);
		assertEquals(RFControlActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// sort mode, then save the order
		main.findViewById(R.id.title_sort_img).performClick();
		main.findViewById(R.id.title_sort_img).performClick();
		waitForRequest("/smartup_save_sort");
		assertTrue(server.last("/smartup_save_sort").params.get("data").contains("101"));

		main.findViewById(R.id.title_add_img).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(DeviceAddActivity.class.getName(), add.getComponent().getClassName());
	}

	/** Picks a row of the side menu, as the user does. */
	protected static void openMenu(MainFragmentActivity main, String name) {
		ListView left = (ListView) main.findViewById(R.id.left_list);
		for (int i = 0; i < left.getAdapter().getCount(); i++) {
			View row = left.getAdapter().getView(i, null, left);
			if (texts(row).contains(name)) {
				left.performItemClick(row, i, i);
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
			if (texts(row).contains(name)) {
				return row;
			}
		}
		throw new AssertionError("no room " + name + " in " + rows(list));
	}

	/** Types a name into the room dialog and confirms it. */
	protected static void confirmRoomDialog(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txt_name)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void roomsAreAddedRenamedDeletedAndOpened() {
		MainFragmentActivity main = loginToMain(null);
		server.clear();
		openMenu(main, "房间");
		waitForRequest("/get_roon_list");
		ListView list = (ListView) main.findViewById(R.id.vaction_pull_refresh_list);
		waitFor(() -> rows(list).contains("厨房"));

		String study = "{\"result\":1,\"room\":[{\"id\":1,\"name\":\"客厅\",\"devices\":[101]},"
				+ "{\"id\":4,\"name\":\"%s\",\"devices\":[]}]}";
		server.reply("/get_roon_list", String.format(study, "书房"));
		main.findViewById(R.id.title_add_img).performClick();
		confirmRoomDialog("书房");
		waitFor(() -> rows(list).contains("书房"));
		assertEquals("0", server.last("/smartup_svae_room").params.get("action"));
		assertEquals("书房", server.last("/smartup_svae_room").params.get("name"));

		server.reply("/get_roon_list", String.format(study, "茶室"));
		roomRow(list, "书房").findViewById(R.id.img_edit).performClick();
		confirmRoomDialog("茶室");
		waitFor(() -> rows(list).contains("茶室"));
		assertEquals("1", server.last("/smartup_svae_room").params.get("action"));
		assertEquals("4", server.last("/smartup_svae_room").params.get("id"));

		server.reply("/get_roon_list", null);
		roomRow(list, "茶室").findViewById(R.id.rooms_item_ll).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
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
		assertEquals("饮水机\n厨房\n", rows(devices));

		tapDevice(devices, 106);
		waitFor(() -> shadowOf(room).peekNextStartedActivity() != null);
		assertEquals(PlugActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());

		View row = devices.getAdapter().getView(0, null, devices);
		devices.getOnItemLongClickListener().onItemLongClick(devices, row, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForRequest("/save_device_ir");
		assertEquals("106", server.last("/save_device_ir").params.get("id"));
		assertEquals("2", server.last("/save_device_ir").params.get("action"));
		waitFor(() -> devices.getAdapter().getCount() == 0);
	}
}
