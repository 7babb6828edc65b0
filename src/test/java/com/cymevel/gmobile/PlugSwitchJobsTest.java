/*
 * Robolectric tests that drive the plug and switch screens end to end against the scripted server
 * from AppTestSupport. They check the request parameters each action sends, and the toasts, lists
 * and shared GlobalModels state that follow. Each test logs in through LoginActivity, loads the
 * main device list, then opens detail, schedule or edit screens from the intents the previous
 * screen started, building every activity by hand. The helpers around the tests tap rows, action
 * bar items and dialog buttons, then idle the main looper so posted work runs before assertions.
 * server.clear and server.reply run before each action so the next waited-for request and its
 * answer belong to that action.
 */
package com.cymevel.gmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import com.cymevel.gmobile.activity.LoginActivity;
import com.cymevel.gmobile.activity.MainFragmentActivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.activity.PlugActivity;
import com.cymevel.gmobile.activity.PlugAutoSchEditActivity;
import com.cymevel.gmobile.activity.PlugDeviceEditActivity;
import com.cymevel.gmobile.activity.PlugSchedulePeriodActivity;
import com.cymevel.gmobile.activity.RoomDeviceListActivity;
import com.cymevel.gmobile.activity.SwitchActivity;
import com.cymevel.gmobile.activity.SwitchChannelSettingsActivity;
import com.cymevel.gmobile.activity.SwitchDeviceEditActivity;
import com.cymevel.gmobile.activity.SwitchSchedulePeriodActivity;
import com.cymevel.gmobile.model.BaseDevice;
import com.cymevel.gmobile.model.GlobalModels;

import java.time.Duration;
import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plug 106 and switch 107 are the device ids these tests find in the scripted device list; server,
 * waitForRequest, waitFor, texts and context come from AppTestSupport.
 */
@RunWith(RobolectricTestRunner.class)
public class PlugSwitchJobsTest extends AppTestSupport {

	/** The login of one test must not carry into the next (LoginActivity skips its form then). */
	@After
	public void logOut() {
		MyApplication.isLoginExect = false;
	}

	/** Logs in as the app does and returns the main screen with the device list loaded. */
	protected MainFragmentActivity openMain() {
		// Reset before building LoginActivity as well as after each test, so the login form is
		// shown and the typed credentials are sent to /login.
		MyApplication.isLoginExect = false;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_txt_username)).setText("demo");
		((EditText) login.findViewById(R.id.login_txt_password)).setText("secret");
		((Button) login.findViewById(R.id.btn_login)).performClick();
		waitForRequest("/login");
		// The login screen only records the intent it started, so MainFragmentActivity is built
		// from that intent to keep its extras.
		Intent next = shadowOf(login).getNextStartedActivity();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
		waitForRequest("/get_device_list");
		return main;
	}

	/** Taps the device's row in the list; returns the screen its detail reply opens. */
	protected Intent tapDevice(Activity list, int listId, int deviceId, String detailPath) {
		// Looks the row up by device id rather than position, because the list order comes from
		// the server reply.
		ListView view = (ListView) list.findViewById(listId);
		int pos = position(view, deviceId);
		// Cleared before the tap, so the following wait matches the detail request this tap sends
		// and not one from login or list loading.
		server.clear();
		// The row view comes straight from the adapter, so the click works without laying the list
		// out; position doubles as the row id.
		view.performItemClick(view.getAdapter().getView(pos, null, view), pos, pos);
		waitForRequest(detailPath);
		return shadowOf(list).getNextStartedActivity();
	}

	protected static int position(ListView view, int deviceId) {
		ListAdapter adapter = view.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every adapter item is cast to BaseDevice, so this suits only device lists.
			if (((BaseDevice) adapter.getItem(i)).getId() == deviceId) {
				return i;
			}
		}
		// Failing with the id makes a missing device in the reply show up directly in the test
		// report.
		throw new AssertionError("no device " + deviceId);
	}

	/** Clicks the action bar item with the given content description. */
	protected static void clickAction(Activity activity, String description) {
		ArrayList<View> found = new ArrayList<View>();
		// Matches content descriptions, not visible text, so "add" or "save" finds an icon button;
		// found.get(0) throws if the action bar has no such item.
		activity.findViewById(R.id.gd_action_bar).findViewsWithText(found, description,
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
	}

	/** The list's drawn row at the position (laid out first, so taps reach the list). */
	protected static View row(ListView list, int position) {
		// A ListView creates no child views until measured and laid out, so without this
		// getChildAt returns null; 480 pixels wide and up to 4000 tall fits every row these lists
		// hold.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, 4000);
		// getChildAt counts visible children, which equals the adapter position here only because
		// the tall layout leaves the first row at the top.
		return list.getChildAt(position);
	}

	/** Logs in, taps the plug in the main list and opens the screen its detail reply starts. */
	protected PlugActivity openPlug() {
		// The tap itself sends /get_plus_detail, then PlugActivity requests it again on setup, so
		// the path is waited for twice with clears between.
		Intent next = tapDevice(openMain(), R.id.dslv, 106, "/get_plus_detail");
		server.clear();
		PlugActivity plug = Robolectric.buildActivity(PlugActivity.class, next).setup().get();
		waitForRequest("/get_plus_detail");
		// Clearing last leaves tests a server record holding only what their own actions send.
		server.clear();
		return plug;
	}

	/** Logs in, taps the switch in the main list and opens the screen its detail reply starts. */
	protected SwitchActivity openSwitch() {
		// Same two-step flow as openPlug, for switch 107 and /get_switch_detail.
		Intent next = tapDevice(openMain(), R.id.dslv, 107, "/get_switch_detail");
		server.clear();
		SwitchActivity sw = Robolectric.buildActivity(SwitchActivity.class, next).setup().get();
		waitForRequest("/get_switch_detail");
		server.clear();
		return sw;
	}

	/** Clicks the button (or any view) showing the text under the view. */
	protected static boolean clickText(View view, String text) {
		// Depth first: the first TextView, Button included, whose text equals the given text is
		// clicked, and performClick's result is returned.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		// False when no view under this one shows the text, so callers can assert a dialog button
		// was found.
		return false;
	}

	protected static View latestDialog() {
		// The decor view holds the dialog's custom content and buttons, so clickText and texts can
		// search the whole dialog.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Picks the time in the open TimeDialog (minute as the tens index) and confirms it. */
	protected static void pickTime(int hour, int minuteIndex) {
		// The meaning of the minute index depends on the dialog: in the schedule period screens,
		// index 3 shows as ":30" (pickTime(7, 3) gives "07:30"); from the auto schedule screen,
		// index 1 gives ":30".
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.whell_set_hour)).setValue(hour);
		((NumberPicker) dialog.findViewById(R.id.whell_set_minute)).setValue(minuteIndex);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the positive button posted, so the screen shows the new time before
		// the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the open PickerDialog (or EditDialog, when text is given) and confirms it. */
	protected static void pickValue(int value, String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// A non-null text means the dialog is the name editor; otherwise value is the picker
		// index, e.g. room index 1 later shows up as roomId "2".
		if (text != null) {
			((EditText) dialog.findViewById(R.id.txt_name)).setText(text);
		} else {
			((NumberPicker) dialog.findViewById(R.id._picker)).setValue(value);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the edit icon of the device's row in the main list; returns the edit screen's intent. */
	protected Intent editFromList(int deviceId) {
		MainFragmentActivity main = openMain();
		ListView list = (ListView) main.findViewById(R.id.dslv);
		// Clicks the edit icon inside the row rather than the row, which starts the device's edit
		// screen instead of its detail screen.
		list.getAdapter().getView(position(list, deviceId), null, list).findViewById(R.id.img_device_edit)
				.performClick();
		server.clear();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Ticks the rows of the open MultiChoiceDialog and confirms it. */
	protected static void pickItems(int... rows) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.mylist);
		for (int r : rows) {
			// Each click toggles a row, so a row that starts ticked becomes unticked; rows are
			// zero based, so pickItems(0, 2) on weekdays later sends weeks "1,3".
			list.performItemClick(list.getAdapter().getView(r, null, list), r, r);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Spins on wall-clock time and keeps idling the main looper, so work posted during the wait
	 * still runs; used to give a request time to appear before checking that none did.
	 */
	protected static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Waits first so the returned params belong to a request already recorded for the path;
	 * server.last picks the latest when there are several.
	 */
	protected Map<String, String> sent(String path) {
		waitForRequest(path);
		return server.last(path).params;
	}

	@Test
	public void plugScreenShowsFiguresSwitchesAndManagesSchedules() {
		PlugActivity plug = openPlug();
		String shown = texts(plug);
		// Both figures come from the scripted /get_plus_detail reply.
		assertTrue(shown, shown.contains("实时电量: 35") && shown.contains("累计电量: 1250"));
		ListView list = (ListView) plug.findViewById(R.id.list_schedule);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is drawn through row() so its text is read from the laid-out list.
		assertTrue(texts(row(list, 1)), texts(row(list, 1)).contains("19:30  -  22:00"));

		plug.findViewById(R.id.img_power).performClick();
		// Tapping the power icon sends powerSwitch "0", so the scripted plug starts switched on.
		assertEquals("0", sent("/smartup_device_plug_control").get("powerSwitch"));
		assertEquals("插座控制成功", ShadowToast.getTextOfLatestToast());

		row(list, 1).findViewById(R.id.toggle_enabled).performClick();
		Map<String, String> enable = sent("/smartup_plug_save_sche");
		assertEquals("12", enable.get("scheduleId"));
		assertEquals("1", enable.get("runFlag"));
		// runFlag "1" means schedule 12 starts disabled; the toggle also updates the shared list
		// in GlobalModels, not just the request.
		assertEquals(1, GlobalModels.plugScheduleList.getPlugScheduleList().get(1).getRunFlag());

		clickAction(plug, "add");
		Intent add = shadowOf(plug).getNextStartedActivity();
		assertEquals(PlugSchedulePeriodActivity.class.getName(), add.getComponent().getClassName());
		// Action 0 opens the period screen for a new schedule; the row tap below opens it with
		// action 1 and the row's position.
		assertEquals(0, add.getIntExtra("action", -1));
		row(list, 0).findViewById(R.id.plug_sch_ll).performClick();
		Intent edit = shadowOf(plug).getNextStartedActivity();
		assertEquals(0, edit.getIntExtra("sel_auto_position", -1));
		assertEquals(1, edit.getIntExtra("action", -1));
		// Saved before editing to show that leaving the period screen without saving leaves the
		// shared schedule's on time unchanged.
		String onTime = GlobalModels.plugScheduleList.getPlugScheduleList().get(0).getOnTime();
		PlugSchedulePeriodActivity period = Robolectric.buildActivity(PlugSchedulePeriodActivity.class, edit).setup().get();
		period.findViewById(R.id.l_start).performClick();
		pickTime(7, 3);
		((ViewGroup) period.findViewById(R.id.gd_action_bar)).getChildAt(0).performClick();
		// The first action bar child is the control that leaves the screen without saving, and the
		// listed time stays the same.
		assertEquals(onTime, GlobalModels.plugScheduleList.getPlugScheduleList().get(0).getOnTime());

		server.clear();
		// A long click asks for delete confirmation; the positive button sends action 3 for
		// schedule 11 and drops the row from the list.
		row(list, 0).findViewById(R.id.plug_sch_ll).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Map<String, String> delete = sent("/smartup_plug_save_sche");
		assertEquals("3", delete.get("action"));
		assertEquals("11", delete.get("scheduleId"));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void plugScheduleEditChecksTheConflictAndSaves() {
		PlugActivity plug = openPlug();
		clickAction(plug, "add");
		PlugSchedulePeriodActivity edit = Robolectric.buildActivity(PlugSchedulePeriodActivity.class,
				shadowOf(plug).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.l_start).performClick();
		pickTime(7, 3);
		edit.findViewById(R.id.l_week).performClick();
		pickItems(0, 2);
		edit.findViewById(R.id.toggle_enabled).performClick();
		assertTrue(texts(edit), texts(edit).contains("07:30") && texts(edit).contains("一，三"));

		// The mutex check answers with a conflict and the save with result -506, so the flow goes
		// through the conflict dialog and then the overlap toast.
		server.reply("/get_plus_mutex_timing", "{\"result\":1,\"isMutex\":1}");
		server.reply("/smartup_plug_save_sche", "{\"result\":-506}");
		clickAction(edit, "save");
		waitForRequest("/get_plus_mutex_timing");
		// The conflict dialog must be confirmed before the save request goes out; declining it is
		// not covered here.
		assertTrue(clickText(latestDialog(), "确定"));
		Map<String, String> save = sent("/smartup_plug_save_sche");
		assertEquals("进程时间有重叠", ShadowToast.getTextOfLatestToast());
		assertEquals("07:30", save.get("onTime"));
		// offTime is not picked in this test, so "21:00" is the new schedule's default end time.
		assertEquals("21:00", save.get("offTime"));
		assertEquals("1,3", save.get("weeks"));
		// The enable toggle was clicked once, so runFlag "0" means a new schedule starts enabled
		// and the click turned it off.
		assertEquals("0", save.get("runFlag"));
		assertEquals("1", save.get("action"));
		assertEquals("106", save.get("deviceId"));

		server.reply("/get_plus_mutex_timing", null);
		// With both scripted replies set back to null, the second save shows the success toast and
		// the screen finishes.
		server.reply("/smartup_plug_save_sche", null);
		server.clear();
		clickAction(edit, "save");
		waitForRequest("/smartup_plug_save_sche");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void plugAutoScheduleEditsPeriodsAndWeekdaysThenSavesAndReloads() {
		PlugActivity plug = openPlug();
		plug.findViewById(R.id.txt_auto).performClick();
		waitForRequest("/smartup_find_plug_auto");
		// The chooser is the alert dialog opened after /smartup_find_plug_auto; item 0 opens auto
		// schedule 1 in the edit screen.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent open = shadowOf(plug).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("currSelSchID", -1));
		ActivityController<PlugAutoSchEditActivity> controller = Robolectric.buildActivity(
				PlugAutoSchEditActivity.class, open).setup();
		PlugAutoSchEditActivity auto = controller.get();
		assertTrue(texts(auto), texts(auto).contains("7:00  - 8:00"));
		// Weekday buttons that start enabled are the days the schedule runs: Friday is on and
		// Saturday off.
		assertTrue(auto.findViewById(R.id.btn_fir).isEnabled());
		assertTrue(!auto.findViewById(R.id.btn_sat).isEnabled());
		auto.findViewById(R.id.btn_mon).performClick();

		auto.findViewById(R.id.btn_add).performClick();
		PlugSchedulePeriodActivity period = Robolectric.buildActivity(PlugSchedulePeriodActivity.class,
				shadowOf(auto).getNextStartedActivity()).setup().get();
		period.findViewById(R.id.l_start).performClick();
		pickTime(21, 0);
		period.findViewById(R.id.l_end).performClick();
		pickTime(22, 1);
		clickAction(period, "save");
		assertTrue(period.isFinishing());
		// The edit screen reloads its periods on resume, so a pause and resume stands in for
		// returning from the period screen.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(auto), texts(auto).contains("21:00  - 22:30"));

		server.clear();
		auto.findViewById(R.id.btn_save).performClick();
		Map<String, String> save = sent("/smartup_plug_save_sche");
		assertEquals("1", save.get("action"));
		assertEquals("1", save.get("id"));
		// stid and etid count half-hour slots from midnight: 7:00 to 8:00 is 14 to 16, and the
		// added 21:00 to 22:30 is 42 to 45.
		assertEquals("{\"periods\":[{\"stid\":14,\"etid\":16},{\"stid\":36,\"etid\":40},"
				+ "{\"stid\":42,\"etid\":45}],\"weekNames\":[2,3,4,5],\"id\":1}", save.get("data"));
		// After saving, the screen asks for plug 106's auto schedules again before finishing.
		assertEquals("106", sent("/smartup_find_plug_auto").get("id"));
		assertTrue(auto.isFinishing());
	}

	@Test
	public void plugEditSavesNameRoomAndCurrentAndResets() {
		PlugDeviceEditActivity edit = Robolectric.buildActivity(PlugDeviceEditActivity.class,
				editFromList(106)).setup().get();
		// The edit screen loads the plug's name and room through /get_plus_detail before any field
		// is changed.
		waitForRequest("/get_plus_detail");
		assertTrue(texts(edit), texts(edit).contains("饮水机") && texts(edit).contains("厨房"));
		edit.findViewById(R.id.l_name).performClick();
		pickValue(0, "饮水机2");
		edit.findViewById(R.id.l_room).performClick();
		pickValue(1, null);
		edit.findViewById(R.id.l_set_max_elec).performClick();
		// Picker value 8 is sent unchanged as maxElectricCurrent "8".
		pickValue(8, null);
		assertTrue(texts(edit), texts(edit).contains("饮水机2") && texts(edit).contains("卧室"));

		// Reset sends action 1 and must leave the edit screen open; save later sends action 0 and
		// finishes it.
		server.reply("/plug_edit_save", "{\"result\":0}");
		edit.findViewById(R.id.btn_reset).performClick();
		assertEquals("1", sent("/plug_edit_save").get("action"));
		assertTrue(!edit.isFinishing());
		server.reply("/plug_edit_save", null);
		server.clear();
		clickAction(edit, "save");
		Map<String, String> save = sent("/plug_edit_save");
		assertEquals("0", save.get("action"));
		assertEquals("饮水机2", save.get("name"));
		assertEquals("2", save.get("roomId"));
		assertEquals("8", save.get("maxElectricCurrent"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void switchScreenSwitchesChannelsAndManagesSchedules() {
		SwitchActivity sw = openSwitch();
		ListView channels = (ListView) sw.findViewById(R.id.list_manual);
		assertEquals(3, channels.getAdapter().getCount());
		// Row 0's text carries a minute count taken from the scripted channel data.
		assertTrue(texts(row(channels, 0)), texts(row(channels, 0)).contains("12分钟"));
		row(channels, 1).findViewById(R.id.img_switch).performClick();
		Map<String, String> control = sent("/switch_control");
		assertEquals("107", control.get("id"));
		assertEquals("2", control.get("channels"));
		assertEquals("1", control.get("switchStatus"));
		// Switching channel 2 on updates the shared channel list in GlobalModels as well as
		// sending the control request.
		assertEquals(1, GlobalModels.switchChannelList.findByChannelId(2).getSwitchStatus());

		sw.findViewById(R.id.txt_tab_schedule).performClick();
		ListView list = (ListView) sw.findViewById(R.id.list_schedule);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(texts(row(list, 0)), texts(row(list, 0)).contains("18:00  -  23:30"));
		row(list, 1).findViewById(R.id.toggle_enabled).performClick();
		Map<String, String> enable = sent("/switch_schedule_save");
		assertEquals("22", enable.get("scheduleId"));
		assertEquals("1", enable.get("runFlag"));
		assertEquals("1", enable.get("channels"));
		// Enabling schedule 22 sends its stored channels and weeks with it, not only the new
		// runFlag.
		assertEquals("6,7", enable.get("weeks"));

		clickAction(sw, "add");
		assertEquals(0, shadowOf(sw).getNextStartedActivity().getIntExtra("action", -1));
		row(list, 0).findViewById(R.id.swich_dingshi_ll).performClick();
		Intent edit = shadowOf(sw).getNextStartedActivity();
		assertEquals(SwitchSchedulePeriodActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(0, edit.getIntExtra("sel_auto_position", -1));
		SwitchSchedulePeriodActivity period = Robolectric.buildActivity(SwitchSchedulePeriodActivity.class, edit)
				.setup().get();
		// The edit screen shows schedule 0's stored channels and end time before anything is
		// picked.
		assertTrue(texts(period), texts(period).contains("1路，2路") && texts(period).contains("23:30"));
		// an edit left without saving keeps the listed period as it was
		period.findViewById(R.id.l_end).performClick();
		pickTime(22, 3);
		((ViewGroup) period.findViewById(R.id.gd_action_bar)).getChildAt(0).performClick();
		assertEquals("23:30", GlobalModels.switchScheduleList.getSwitchScheduleList().get(0).getOffTime());
		server.clear();
		row(list, 0).findViewById(R.id.swich_dingshi_ll).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Long click plus confirm deletes schedule 0 with action 3, leaving one row.
		assertEquals("3", sent("/switch_schedule_save").get("action"));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void switchChannelDelayChecksTheScheduleThenSaves() {
		SwitchActivity sw = openSwitch();
		ListView channels = (ListView) sw.findViewById(R.id.list_manual);
		row(channels, 0).findViewById(R.id.img_time_set).performClick();
		SwitchChannelSettingsActivity delay = Robolectric.buildActivity(SwitchChannelSettingsActivity.class,
				shadowOf(sw).getNextStartedActivity()).setup().get();
		// The delay screen opens for channel 1 with its stored delay of 30 minutes.
		assertTrue(texts(delay), texts(delay).contains("第1路") && texts(delay).contains("30"));
		delay.findViewById(R.id.l_delayminute).performClick();
		pickValue(45, null);
		delay.findViewById(R.id.toggle_enable).performClick();

		// Result 1 from the delay check makes the screen ask for confirmation before saving.
		server.reply("/switch_delay_time", "{\"result\":1}");
		clickAction(delay, "save");
		Map<String, String> check = sent("/switch_delay_time");
		assertEquals("107", check.get("deviceId"));
		assertEquals("1", check.get("channels"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// delayStatus 0 follows from the one toggle click, and 45 is the picker value set above.
		assertEquals("[{\"channelId\":1,\"delayStatus\":0,\"delayMinute\":45}]",
				sent("/switch_delay_save").get("allChannel"));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchScheduleEditChecksTheDelayAndSaves() {
		SwitchActivity sw = openSwitch();
		sw.findViewById(R.id.txt_tab_schedule).performClick();
		clickAction(sw, "add");
		SwitchSchedulePeriodActivity edit = Robolectric.buildActivity(SwitchSchedulePeriodActivity.class,
				shadowOf(sw).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.l_channel).performClick();
		// The channel dialog confirms three row clicks, and the channels sent are "1,2" (see the
		// delay check below).
		pickItems(0, 1, 2);
		edit.findViewById(R.id.l_week).performClick();
		pickItems(5, 6);
		edit.findViewById(R.id.l_end).performClick();
		pickTime(22, 3);
		assertTrue(texts(edit), texts(edit).contains("1路，2路") && texts(edit).contains("22:30"));

		clickAction(edit, "save");
		// Saving a switch schedule first sends a delay check for the chosen channels, then the
		// save itself.
		Map<String, String> check = sent("/switch_delay_time");
		assertEquals("107", check.get("deviceId"));
		assertEquals("1,2", check.get("channels"));
		Map<String, String> save = sent("/switch_schedule_save");
		assertEquals("1", save.get("action"));
		assertEquals("6,7", save.get("weeks"));
		// onTime was never picked, so "18:00" is the new switch schedule's default start time.
		assertEquals("18:00", save.get("onTime"));
		assertEquals("22:30", save.get("offTime"));
		assertTrue(edit.isFinishing());
		// The saved schedule is appended to the shared list, so two scripted schedules become
		// three.
		assertEquals(3, GlobalModels.switchScheduleList.getSwitchScheduleList().size());
	}

	@Test
	public void switchEditLoadsAndSavesNameRoomReportAndLoad() {
		SwitchDeviceEditActivity edit = Robolectric.buildActivity(SwitchDeviceEditActivity.class,
				editFromList(107)).setup().get();
		// The switch edit screen loads through /switch_view rather than the switch detail request.
		assertEquals("107", sent("/switch_view").get("deviceId"));
		assertTrue(texts(edit), texts(edit).contains("卧室灯") && texts(edit).contains("白炽灯"));
		edit.findViewById(R.id.l_name).performClick();
		pickValue(0, "床头灯");
		edit.findViewById(R.id.l_room).performClick();
		// The room picker may not be in the latest dialog right after the click, so the test waits
		// until it is.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id._picker) != null);
		pickValue(2, null);
		edit.findViewById(R.id.l_report_change).performClick();
		// Choosing report-on-change hides the time interval row; choosing timed reporting next
		// makes the interval pickable.
		assertEquals(View.INVISIBLE, edit.findViewById(R.id.l_power_time_set).getVisibility());
		edit.findViewById(R.id.l_report_timing).performClick();
		edit.findViewById(R.id.l_time_interval).performClick();
		pickValue(3, null);
		edit.findViewById(R.id.l_lamp_type).performClick();
		pickValue(0, null);
		edit.findViewById(R.id.l_power_factor).performClick();
		pickValue(6, null);
		String shown = texts(edit);
		assertTrue(shown, shown.contains("床头灯") && shown.contains("厨房") && shown.contains("日光灯/节能灯")
				&& shown.contains("0.8") && shown.contains("30"));

		clickAction(edit, "save");
		Map<String, String> save = sent("/switch_save");
		assertEquals("床头灯", save.get("name"));
		assertEquals("3", save.get("roomId"));
		// powerType "1" comes from the timed reporting choice, and reporteTime "30" from interval
		// index 3.
		assertEquals("1", save.get("powerType"));
		assertEquals("30", save.get("reporteTime"));
		assertEquals("0", save.get("loadType"));
		// Picker index 6 for the power factor is sent as "0.8".
		assertEquals("0.8", save.get("powerFactor"));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	/** Deletes from the edit screen: first poll fails (text in the dialog), the retry succeeds. */
	private void deleteWithPolling(Activity edit) {
		// The label is saved so the test can check that a failed delete leaves the button text
		// unchanged.
		TextView button = (TextView) edit.findViewById(R.id.del_device_txt);
		String label = button.getText().toString();
		button.performClick();
		View dialog = latestDialog();
		server.clear();
		// The delete request answers 2 and the status poll answers 3, so the first attempt fails
		// with its message inside the same dialog.
		server.reply("/settings_delete_t", "{\"result\":2}");
		server.reply("/setting_findthermostat", "{\"result\":3}");
		clickText(dialog, "确定");
		waitForRequest("/setting_findthermostat");
		assertTrue(texts(dialog), texts(dialog).contains("删除失败,确认重试删除."));
		assertEquals(label, button.getText().toString());
		// While the server keeps answering "pending", the delete is resent for seven seconds only.
		server.reply("/setting_findthermostat", "{\"result\":2}");
		// The same dialog stays open, and its confirm button retries.
		clickText(dialog, "确定");
		waitFor(() -> {
			// Each round moves the looper clock 500 ms, so the retries run on a simulated clock
			// until the timeout message appears.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return texts(dialog).contains("删除超时!");
		});
		server.clear();
		// With the poll answering 1, the third confirm completes the delete.
		server.reply("/setting_findthermostat", "{\"result\":1}");
		clickText(dialog, "确定");
		waitForRequest("/setting_findthermostat");
		assertTrue(edit.isFinishing());
		// The last broadcast sent by the application must be the delete action, which other
		// screens can listen for.
		Intent deleted = shadowOf(edit.getApplication()).getBroadcastIntents().get(
				shadowOf(edit.getApplication()).getBroadcastIntents().size() - 1);
		assertEquals("com.delete.DEVICE", deleted.getAction());
	}

	@Test
	public void plugAndSwitchDeleteFromTheirEditScreensWithPolling() {
		PlugDeviceEditActivity plug = Robolectric.buildActivity(PlugDeviceEditActivity.class,
				editFromList(106)).setup().get();
		waitForRequest("/get_plus_detail");
		deleteWithPolling(plug);
		// The delete request carries the device's terminal id from the scripted data, not its
		// numeric id.
		assertEquals("02-00-00-00-00-00-00-B1", server.last("/settings_delete_t").params.get("tId"));
		SwitchDeviceEditActivity sw = Robolectric.buildActivity(SwitchDeviceEditActivity.class,
				editFromList(107)).setup().get();
		waitForRequest("/switch_view");
		deleteWithPolling(sw);
		assertEquals("04-00-00-00-00-00-00-C1", server.last("/settings_delete_t").params.get("tId"));
	}

	private static View icon(ListView list, int position) {
		// A fresh row view from the adapter is enough to click the type icon; no layout is needed
		// for this.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.img_device_type);
	}

	private ListView roomList(int roomId) {
		// As RoomFragment opens a room's device list.
		Intent intent = new Intent(context, RoomDeviceListActivity.class);
		Bundle bundle = new Bundle();
		// The room id goes in as an extras Bundle, the same way RoomFragment passes it.
		bundle.putInt("currRoomID", roomId);
		intent.putExtras(bundle);
		return (ListView) Robolectric.buildActivity(RoomDeviceListActivity.class, intent).setup().get()
				.findViewById(R.id.mylist);
	}

	@Test
	public void listIconsSwitchPlugsAndSwitchesInTheMainAndRoomLists() {
		MainFragmentActivity main = openMain();
		ListView list = (ListView) main.findViewById(R.id.dslv);
		// The device objects are kept so that later state changes made from any list can be
		// checked on them.
		BaseDevice plug = (BaseDevice) list.getAdapter().getItem(position(list, 106));
		BaseDevice sw = (BaseDevice) list.getAdapter().getItem(position(list, 107));
		server.clear();
		icon(list, position(list, 106)).performClick();
		assertEquals("0", sent("/smartup_device_plug_control").get("powerSwitch"));
		// A tap on the plug icon turns it off and updates the list's own device object.
		assertEquals(0, plug.getSwitchStatus());
		icon(list, position(list, 107)).performClick();
		Map<String, String> control = sent("/switch_control");
		assertEquals("107", control.get("id"));
		assertEquals("0", control.get("switchStatus"));
		// The switch icon sends action 1 with the new status for the whole device id.
		assertEquals("1", control.get("action"));
		assertEquals(0, sw.getSwitchStatus());

		main.setTabSelection(main.getString(R.string.left_menu_room));
		waitForRequest("/get_roon_list");
		server.clear();
		// Room 3's first row is plug 106; turning it on there changes the same object taken from
		// the main list.
		icon(roomList(3), 0).performClick();
		assertEquals("106", sent("/smartup_device_plug_control").get("id"));
		assertEquals("1", server.last("/smartup_device_plug_control").params.get("powerSwitch"));
		assertEquals(1, plug.getSwitchStatus());
		// Room 2's second row is switch 107.
		icon(roomList(2), 1).performClick();
		assertEquals("107", sent("/switch_control").get("id"));
		assertEquals(1, sw.getSwitchStatus());

		// A plug the server could not reach keeps the state it had.
		server.reply("/smartup_device_plug_control", "{\"result\":-2}");
		server.clear();
		icon(list, position(list, 106)).performClick();
		sent("/smartup_device_plug_control");
		assertEquals(1, plug.getSwitchStatus());

		// With the switch marked offline, tapping its icon only shows a toast.
		sw.setRfStatus(0);
		server.clear();
		icon(list, position(list, 107)).performClick();
		waitFor(() -> "终端设备不在线".equals(ShadowToast.getTextOfLatestToast()));
		// The short idle gives any late request time to appear before the server record is checked
		// for none.
		idleFor(300);
		assertTrue(server.requests().toString(), server.requests().isEmpty());
	}
}
