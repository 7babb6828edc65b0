/*
 * Drives the air-conditioner screens end to end under Robolectric against the GatewayServer that
 * AppTestSupport starts, which answers from stubs/server/data unless a test sets its own reply
 * with server.reply. Each test builds an activity, acts on it through clicks, synthetic touch
 * events and picker dialogs, waits for the request path with waitForRequest, then checks the
 * parameters the server recorded and what the screen shows. All the helpers share the main looper:
 * after any action that posts work, the looper has to be idled or waited on before views are read.
 * Static app state, such as MyApplication.loginInfo and the GlobalModels lists, is set before the
 * activities that read it are built.
 */
package com.cymevel.gmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cymevel.gmobile.activity.ACActivity;
import com.cymevel.gmobile.activity.ACAutoSchEditActivity;
import com.cymevel.gmobile.activity.ACAutoSchePeriodEditActivity;
import com.cymevel.gmobile.activity.ACEditActivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.manage.DeviceManager;
import com.cymevel.gmobile.model.ACDevices;
import com.cymevel.gmobile.model.ACScheduleList;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Room;
import com.cymevel.gmobile.model.SmartPlug;
import com.cymevel.gmobile.model.TerminalBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ACJobsTest extends AppTestSupport {

	@Before
	public void loggedIn() {
		MyApplication.loginInfo.setGid("g0001");
		MyApplication.loginInfo.setUserName("demo");
		MyApplication.loginInfo.setLogin_success(1);
	}

	/** The AC as the device list has it after DeviceManager's URL_GET_ACDEVICE reply. */
	protected ACDevices acDetail(int id) {
		// Only the id is filled in; the full device comes back from the request under "data".
		ACDevices ac = new ACDevices();
		ac.setId(id);
		// A one-element array lets the anonymous handler hand the reply back. The handler runs on
		// the main looper, which waitFor keeps idling until the bundle is set, or fails after its
		// timeout.
		final Bundle[] reply = new Bundle[1];
		new DeviceManager().getAcDetail(context, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = msg.getData();
			}
		}, ac);
		waitFor(() -> reply[0] != null);
		return reply[0].getParcelable("data");
	}

	/** Opens ACActivity with the extras SmartUpFragment's handler (reply 135) puts. */
	protected ACActivity openAc(ACDevices device) {
		Intent intent = new Intent(context, ACActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("currSelDeviceID", device.getId());
		bundle.putParcelable("device", device);
		intent.putExtras(bundle);
		// setup() runs create, start and resume, so the returned activity has already sent its
		// first requests.
		return Robolectric.buildActivity(ACActivity.class, intent).setup().get();
	}

	/** The ViewPager page holding the view (the pages reuse ids such as pull_refresh_scrollview). */
	protected static View pageOf(Activity activity, int id) {
		// The id has to lie inside one of the pager's pages; the loop climbs parents until the
		// next one up is the ViewPager, and the view it stops on is that page.
		View view = activity.findViewById(id);
		while (!(view.getParent() instanceof ViewPager)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** A finger pulling the view down from its top, as a user refreshes. */
	protected static void pull(View view) {
		// All events share the down time t, and each move is stamped t + y so the times rise. Down
		// at y 20, then 220 moves from 24 to 900 in steps of 4, then up at 900 after 1000 ms: an
		// 880-pixel drag starting near the top.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 24; y <= 900; y += 4) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	/** A tap at the given fraction of the view's width (a seek bar takes it as the new progress). */
	protected static void tapAt(View view, float fraction) {
		// For example, a 400 px wide bar with fraction 0.5 is tapped at x 200; down and up come 50
		// ms apart at the same point, so it reads as a tap, not a drag.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() * fraction;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
	}

	protected static String readData(String name) {
		try {
			// The path is resolved against the working directory, the same data folder the server
			// is started on; a read failure becomes an AssertionError so the test fails without a
			// throws clause.
			return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/data", name + ".json")), "UTF-8");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the action bar item with the given description ("add", "save"). */
	protected static void clickAction(Activity activity, String description) {
		ArrayList<View> found = new ArrayList<View>();
		activity.findViewById(R.id.gd_action_bar).findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// get(0) throws if no action item has that description; idling afterwards runs what the
		// click posted, such as starting an activity or sending a request.
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the number pickers of the latest dialog (PickerDialog, TimeDialog) and presses its OK button. */
	protected static void pickInDialog(int... values) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// One value targets the single picker, two target hour then minute, so callers pass one or
		// two values. For example, (6, 1) is expected to show 6:30, so the minute picker counts
		// half hours.
		int[] ids = values.length == 1 ? new int[] {R.id._picker} : new int[] {R.id.whell_set_hour, R.id.whell_set_minute};
		for (int i = 0; i < values.length; i++) {
			((NumberPicker) dialog.findViewById(ids[i])).setValue(values[i]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity the given one started last, as the system would. */
	protected static <T extends Activity> ActivityController<T> startedBy(Activity activity, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// activity can be taken once; the class check fails at once when a different screen was
		// started.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	/** Presses the button with the given text in the latest dialog (MyCustomDialog builds its buttons without ids). */
	protected static void pressInDialog(String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches any text that contains the string, ignoring case, so the loop
		// clicks only exact matches, and it clicks every one of them.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (text.equals(((TextView) view).getText().toString())) {
				view.performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		// Advances the looper's clock by the given time and runs the tasks that come due, such as
		// a send that is delayed after a change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The URL_GET_ACDEVICE reply for the bedroom AC 102 with the given instruction type. */
	protected static String ac102(int instructionType) {
		// instructionType 2 gives brandId 3 and moduleId 31; any other value gives brandId 1 and
		// moduleId 12. The learned-instructions checks expect moduleId 31 on the instruction list
		// request.
		return "{\"result\":1,\"device\":{\"id\":102,\"type\":1,\"mId\":\"05-02-00-00-00-00-00-01\",\"name\":\"卧室空调\","
				+ "\"rfStatus\":3,\"sortId\":2,\"room\":\"卧室\",\"roomId\":2,\"tId\":\"01-10-00-00-00-00-00-02\","
				+ "\"switchStatus\":1,\"brandId\":" + (instructionType == 2 ? 3 : 1) + ",\"humidity\":50,\"model\":1,"
				+ "\"module\":\"KFR-26GW\",\"moduleId\":" + (instructionType == 2 ? 31 : 12) + ",\"temperature\":27,"
				+ "\"instructionType\":" + instructionType + ",\"temperatureSet\":25,\"winLevel\":0}}";
	}

	protected static int rowColor(ListView list, int row, int id) {
		// The cell's background must be a ColorDrawable; marked rows are expected to read the gray
		// resource color and other rows 0.
		return ((ColorDrawable) list.getChildAt(row).findViewById(id).getBackground()).getColor();
	}

	@Test
	public void acScreenShowsStatusAndSendsManualAndLearnedInstructions() {
		// Overrides the shipped answer so that AC 102 comes back with instruction type 1.
		server.reply("/get_acdevice", ac102(1));
		ACActivity ac = openAc(acDetail(102));
		// The power value is fetched after the screen opens, so its text is read only once that
		// reply has been handled.
		waitForRequest("/get_current_power");
		assertEquals("860", ((TextView) ac.findViewById(R.id.current_power_value_txt)).getText().toString());

		// The pages reuse pull_refresh_scrollview, so the scroll view is looked up inside the page
		// that holds l_power.
		pull(pageOf(ac, R.id.l_power).findViewById(R.id.pull_refresh_scrollview));
		waitForRequest("/get_ac_status_view");
		assertEquals("28", ((TextView) ac.findViewById(R.id.txt_indoor_temp)).getText().toString());
		assertEquals("55", ((TextView) pageOf(ac, R.id.l_power).findViewById(R.id.txt_indoor_humidity)).getText().toString());

		ac.findViewById(R.id.l_run2).performClick();
		ac.findViewById(R.id.radioBtn_wind2).performClick();
		// This picks run mode 2 and wind 2, then taps the middle of the temperature bar, which is
		// expected to read 24.
		tapAt(ac.findViewById(R.id.seekbar_temp), 0.5f);
		assertEquals("24", ((TextView) ac.findViewById(R.id.txt_temp)).getText().toString());
		// The manual send is expected to go out only after a pause following the last change; 1600
		// ms of looper time lets it fire before the wait.
		idleFor(1600);
		waitForRequest("/ac_manual_control");
		Map<String, String> sent = server.last("/ac_manual_control").params;
		// The values are the choices just made, 1/2/24/2, and the gid comes from loggedIn.
		assertEquals("1/2/24/2/g0001", sent.get("switch_") + "/" + sent.get("runMode") + "/" + sent.get("setpoint") + "/"
				+ sent.get("windLevel") + "/" + sent.get("gid"));
		// Clearing the recorded requests makes the next waitForRequest wait for the power press
		// instead of finding the earlier send.
		server.clear();
		ac.findViewById(R.id.l_power).performClick();
		waitForRequest("/ac_manual_control");
		// ac102 reports switchStatus 1, so pressing power sends 0.
		assertEquals("0", server.last("/ac_manual_control").params.get("switch_"));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		// A learned-instructions AC lists what it learned, the current state marked, and sends a row.
		server.reply("/get_acdevice", ac102(2));
		// The replacements set the reply's current model, level and temperature to 1, 0 and 25,
		// matching ac102(2)'s model, winLevel and temperatureSet; row 0 is expected to be the one
		// marked.
		server.reply("/get_ac_ins_list_view", readData("get_ac_ins_list_view").replace("\"currentModel\": 3", "\"currentModel\": 1")
				.replace("\"currentLevel\": 1", "\"currentLevel\": 0").replace("\"currentTemperature\": 26", "\"currentTemperature\": 25"));
		ACActivity custom = openAc(acDetail(102));
		waitForRequest("/get_ac_ins_list_view");
		assertEquals("31", server.last("/get_ac_ins_list_view").params.get("moduleId"));
		// The pages share the mylist id, so the list is searched inside the page holding
		// txt_indoor_humidity.
		ListView list = (ListView) pageOf(custom, R.id.txt_indoor_humidity).findViewById(R.id.mylist);
		assertEquals(4, list.getAdapter().getCount());
		int gray = context.getColor(R.color.gray);
		assertEquals(gray, rowColor(list, 0, R.id.custom_control_ll));
		assertEquals(0, rowColor(list, 3, R.id.custom_control_ll));

		// Clicking row 2 sends that row's instruction, 1/3/26/1, and the mark moves from row 0 to
		// row 2.
		list.performItemClick(list.getChildAt(2), 2, 2);
		waitForRequest("/ac_manual_control");
		sent = server.last("/ac_manual_control").params;
		assertEquals("1/3/26/1", sent.get("switch_") + "/" + sent.get("runMode") + "/" + sent.get("setpoint") + "/" + sent.get("windLevel"));
		assertEquals(gray, rowColor(list, 2, R.id.custom_control_ll));
		assertEquals(0, rowColor(list, 0, R.id.custom_control_ll));
	}

	@Test
	public void acWithoutATerminalOpensWithAllItsPages() {
		ACDevices device = acDetail(102);
		// With the terminal id empty, the pager must still hold all 4 pages.
		device.settId("");
		ACActivity ac = openAc(device);
		assertEquals(4, ((ViewPager) ac.findViewById(R.id.vPager)).getAdapter().getCount());
	}

	@Test
	public void acTimersAreListedEnabledDeletedAddedAndEdited() {
		// The user saw the plug screen before: its schedules must not block the AC's weekdays.
		GlobalModels.smartPlug = new SmartPlug();
		GlobalModels.smartPlug.transferAUTOFormJson(readData("smartup_find_plug_auto"));
		// Each test starts a new server, so AC 101 comes from the shipped data and not from an
		// override in another test.
		ACActivity ac = openAc(acDetail(101));
		// text2 opens the timers page, which loads the timer list.
		ac.findViewById(R.id.text2).performClick();
		waitForRequest("/get_ac_auto_control_view");
		ListView list = (ListView) pageOf(ac, R.id.toggle_enabled_timer).findViewById(R.id.mylist);
		assertEquals(2, list.getAdapter().getCount());
		CompoundButton enabled = (CompoundButton) ac.findViewById(R.id.toggle_enabled_timer);
		assertTrue(enabled.isChecked());
		// Unchecking the enabled switch sends enable 0 for device 101.
		enabled.performClick();
		waitForRequest("/save_ac_auto_control_enable");
		assertEquals("0/101", server.last("/save_ac_auto_control_enable").params.get("enable") + "/"
				+ server.last("/save_ac_auto_control_enable").params.get("deviceId"));

		// The long-click listener is called directly; confirming sends action 2 for timer 2 with
		// its weekdays 6 and 7 and removes the row.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRequest("/save_ac_auto_control");
		Map<String, String> sent = server.last("/save_ac_auto_control").params;
		assertEquals("2/2", sent.get("action") + "/" + sent.get("id"));
		assertTrue(sent.get("data"), sent.get("data").contains("\"weekNames\":[6,7]"));
		assertEquals(1, list.getAdapter().getCount());

		// Add: a new timer 8:00-10:30 at 26 °C on the freed weekend.
		clickAction(ac, "add");
		// The controller is kept so the screen can later be paused and resumed as on return from
		// the period editor.
		ActivityController<ACAutoSchEditActivity> schCtl = startedBy(ac, ACAutoSchEditActivity.class);
		ACAutoSchEditActivity sch = schCtl.get();
		clickAction(sch, "add");
		ACAutoSchePeriodEditActivity period = startedBy(sch, ACAutoSchePeriodEditActivity.class).get();
		period.findViewById(R.id.l_start).performClick();
		// (8, 0) is 8:00 and (10, 1) is 10:30; the temperature picker value 8 is expected to
		// become setpoint 26.
		pickInDialog(8, 0);
		period.findViewById(R.id.l_end).performClick();
		pickInDialog(10, 1);
		period.findViewById(R.id.l_temperature).performClick();
		pickInDialog(8);
		clickAction(period, "save");
		assertTrue(period.isFinishing());
		// Pausing and resuming the editor imitates returning to it after the period screen
		// finished, so it shows the new period.
		schCtl.pause().resume();
		sch.findViewById(R.id.btn_sat).performClick();
		sch.findViewById(R.id.btn_sun).performClick();
		// Saturday was freed by the deletion and must stay selectable even though the plug
		// schedules are loaded.
		assertTrue(sch.findViewById(R.id.btn_sat).isEnabled());
		server.clear();
		clickAction(sch, "save");
		waitForRequest("/save_ac_auto_control");
		sent = server.last("/save_ac_auto_control").params;
		// A new timer is saved with action 0 and id -1.
		assertEquals("0/-1", sent.get("action") + "/" + sent.get("id"));
		// Times are half-hour slots: 8:00 is 8 × 2 = 16 and 10:30 is 10 × 2 + 1 = 21.
		assertTrue(sent.get("data"), sent.get("data").matches(".*\"stid\":16,\"etid\":21,.*\"setpoint\":26,.*\"weekNames\":\\[6,7\\].*"));
		assertTrue(sch.isFinishing());
		// Adding ends with result code 2; editing below expects 1.
		assertEquals(2, shadowOf(sch).getResultCode());
		// Robolectric does not deliver results by itself, so the editor's result is handed to the
		// AC screen with the intent it started for result; the screen then reloads the timers.
		shadowOf(ac).receiveResult(shadowOf(ac).getNextStartedActivityForResult().intent, 2, shadowOf(sch).getResultIntent());
		waitForRequest("/get_ac_auto_control_view");

		// Edit: the first timer's first period gets wind level 2.
		server.clear();
		// The list is looked up again after the reload before clicking its first row.
		list = (ListView) pageOf(ac, R.id.toggle_enabled_timer).findViewById(R.id.mylist);
		list.performItemClick(list.getChildAt(0), 0, 0);
		schCtl = startedBy(ac, ACAutoSchEditActivity.class);
		sch = schCtl.get();
		ListView periods = (ListView) sch.findViewById(R.id.mylist);
		periods.performItemClick(periods.getChildAt(0), 0, 0);
		period = startedBy(sch, ACAutoSchePeriodEditActivity.class).get();
		// The first period's stored setpoint is expected to show as 24.
		assertEquals("24", ((TextView) period.findViewById(R.id.txt_temperature)).getText().toString());
		period.findViewById(R.id.l_windlevel).performClick();
		pickInDialog(2);
		clickAction(period, "save");
		schCtl.pause().resume();
		clickAction(sch, "save");
		waitForRequest("/save_ac_auto_control");
		sent = server.last("/save_ac_auto_control").params;
		assertEquals("1/1", sent.get("action") + "/" + sent.get("id"));
		// Slots 13 to 16 are 6:30 to 8:00; only windLevel becomes 2, and the timer is saved with
		// action 1 and its id 1.
		assertTrue(sent.get("data"), sent.get("data").contains("\"stid\":13,\"etid\":16,\"runMode\":2,\"setpoint\":24,\"windLevel\":2"));
		assertEquals(1, shadowOf(sch).getResultCode());
	}

	@Test
	public void acEnergySavingAndTemperatureMonitorAreShownAndSaved() {
		ACActivity ac = openAc(acDetail(101));
		// text3 opens the energy saving page and loads its settings.
		ac.findViewById(R.id.text3).performClick();
		waitForRequest("/get_ac_comfort_view");
		assertTrue(((CompoundButton) ac.findViewById(R.id.toggle_auto_energy_saving)).isChecked());
		assertEquals("7:00 23:00", ((TextView) ac.findViewById(R.id.txt_starttime)).getText() + " "
				+ ((TextView) ac.findViewById(R.id.txt_endtime)).getText());
		ac.findViewById(R.id.l_start).performClick();
		pickInDialog(6, 1);
		assertEquals("6:30", ((TextView) ac.findViewById(R.id.txt_starttime)).getText().toString());
		clickAction(ac, "save");
		waitForRequest("/save_ac_comfort");
		Map<String, String> sent = server.last("/save_ac_comfort").params;
		// comfortFlag 1 from the checked switch, rise time the edited 6:30, sleep time the
		// untouched 23:00, for AC 101.
		assertEquals("1/6:30/23:00/101", sent.get("comfortFlag") + "/" + sent.get("comfortRiseTime") + "/"
				+ sent.get("comfortSleepTime") + "/" + sent.get("id"));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// text4 opens the temperature monitor page.
		ac.findViewById(R.id.text4).performClick();
		waitForRequest("/get_ac_temperature_monitor_view");
		assertEquals("18 28", ((TextView) ac.findViewById(R.id.txt_temperature_min)).getText() + " "
				+ ((TextView) ac.findViewById(R.id.txt_temperature_max)).getText());
		assertEquals(View.VISIBLE, ac.findViewById(R.id.l_temp_monitor_info2).getVisibility());
		ac.findViewById(R.id.l_temperature_max).performClick();
		// The max picker value 8 is expected to show 30.
		pickInDialog(8);
		assertEquals("30", ((TextView) ac.findViewById(R.id.txt_temperature_max)).getText().toString());
		ac.findViewById(R.id.toggle_autoRunAcFlag).performClick();
		clickAction(ac, "save");
		// Saving asks for confirmation first; the request is sent only after 确定 is pressed.
		pressInDialog("确定");
		waitForRequest("/save_ac_temperature_monitor_view");
		sent = server.last("/save_ac_temperature_monitor_view").params;
		// Range flag 1, the toggled autoRunAcFlag 1, min left at 18 and max 30.
		assertEquals("1/1/18/30", sent.get("temperatureRangeFlag") + "/" + sent.get("autoRunAcFlag") + "/"
				+ sent.get("tmin") + "/" + sent.get("tmax"));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void acEditSavesInfoDownloadsTheLibraryAndKeepsCustomModels() {
		// The device list as SmartUpFragment loads it; its edit icon opens ACEditActivity.
		final Bundle[] reply = new Bundle[1];
		// The device list is loaded through DeviceManager and stored on MyApplication before the
		// edit screen is built; the rename is later checked on that same list.
		new DeviceManager().getDevicesList(context, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = msg.getData();
			}
		});
		waitFor(() -> reply[0] != null);
		MyApplication app = MyApplication.getMyApplication();
		app.deviceList = reply[0].getParcelableArrayList("data");
		app.rooms = new ArrayList<Room>();
		app.terminals = new ArrayList<TerminalBean>();
		Intent intent = new Intent(context, ACEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("currSelDeviceID", 101);
		bundle.putParcelable("device", app.deviceList.get(0));
		bundle.putInt("action", 1);
		bundle.putInt("tab", 0);
		intent.putExtra("position", 0);
		// putExtras adds the bundle's keys to the extras that already hold position.
		intent.putExtras(bundle);
		ACEditActivity edit = Robolectric.buildActivity(ACEditActivity.class, intent).setup().get();
		waitForRequest("/get_acdevice");
		waitForRequest("/get_roon_list");
		waitForRequest("/get_terminal_list");

		((EditText) edit.findViewById(R.id.txt_name)).setText("客厅主空调");
		((Spinner) edit.findViewById(R.id.spinner_room)).setSelection(1);
		// Room spinner row 1 is expected to save as roomId 2, sent with action 1.
		clickAction(edit, "save");
		waitForRequest("/save_device_ac");
		Map<String, String> sent = server.last("/save_device_ac").params;
		assertEquals("101/客厅主空调/2/1", sent.get("id") + "/" + sent.get("name") + "/" + sent.get("roomId") + "/" + sent.get("action"));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The saved name is also written into the entry in app.deviceList.
		assertEquals("客厅主空调", app.deviceList.get(0).getName());
		edit.findViewById(R.id.toggle_feedback).performClick();
		waitForRequest("/save_ac_feedbacktoneswitch");
		// Toggling the feedback switch sends 0.
		assertEquals("0", server.last("/save_ac_feedbacktoneswitch").params.get("feedbackToneSwitch"));

		// Library: choose 美的, download; cancel at 40 %, then download to the end.
		edit.findViewById(R.id.text2).performClick();
		waitForRequest("/get_ac_models_list_view");
		assertEquals("格力 / KFR-35GW", ((TextView) edit.findViewById(R.id.txt_brandmodel)).getText().toString());
		((Spinner) edit.findViewById(R.id.spinner_brand)).setSelection(1);
		// The selection's listener is posted, so the looper is idled before the model spinner is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("KFR-35GW/BP", ((Spinner) edit.findViewById(R.id.spinner_model)).getSelectedItem().toString());
		// This reply stops at progress 40, which the download dialog is expected to show.
		server.reply("/ac_device_init", "{\"result\":1,\"progress\":40}");
		edit.findViewById(R.id.btn_download).performClick();
		waitFor(() -> edit.progressDialog.getProgress() == 40);
		sent = server.last("/ac_device_init").params;
		// Download uses action 1 with the chosen brand 2 and model 21.
		assertEquals("1/2/21", sent.get("action") + "/" + sent.get("brandId") + "/" + sent.get("moduleId"));
		server.clear();
		// The dialog's positive button cancels: action 2 is sent and the brand and model show as
		// 未指定.
		edit.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRequest("/ac_device_init");
		assertEquals("2", server.last("/ac_device_init").params.get("action"));
		assertEquals("未指定", ((TextView) edit.findViewById(R.id.txt_brandmodel)).getText().toString());
		// With progress 100 the download completes, the success toast appears and the new brand
		// and model are shown.
		server.reply("/ac_device_init", "{\"result\":1,\"progress\":100}");
		edit.findViewById(R.id.btn_download).performClick();
		waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("美的 / KFR-35GW/BP", ((TextView) edit.findViewById(R.id.txt_brandmodel)).getText().toString());

		// Custom models: add one, delete the listed one.
		edit.findViewById(R.id.text3).performClick();
		ListView models = (ListView) pageOf(edit, R.id.txt_brandmodel).getRootView().findViewById(R.id.mylist);
		// The custom models page starts with one row.
		assertEquals(1, models.getAdapter().getCount());
		clickAction(edit, "add");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txt_brand)).setText("我的空调");
		((EditText) dialog.findViewById(R.id.txt_model)).setText("KF-26");
		server.clear();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRequest("/save_ac_brand_model");
		sent = server.last("/save_ac_brand_model").params;
		assertEquals("0/我的空调/KF-26/01-00-00-00-00-00-00-A1", sent.get("action") + "/" + sent.get("brandName") + "/"
				+ sent.get("moduleName") + "/" + sent.get("tId"));
		// After the add, the models list is requested again.
		waitForRequest("/get_ac_models_list_view");
		models.getOnItemLongClickListener().onItemLongClick(models, models.getChildAt(0), 0, 0);
		server.clear();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRequest("/save_ac_brand_model");
		sent = server.last("/save_ac_brand_model").params;
		// Deleting the listed model sends action 2 with its ids 3 and 31, and the list empties.
		assertEquals("2/3/31", sent.get("action") + "/" + sent.get("brandId") + "/" + sent.get("moduleId"));
		assertEquals(0, models.getAdapter().getCount());

		server.clear();
		// Deleting the device asks for confirmation; then action 2 for id 101 is sent and the
		// screen finishes.
		edit.findViewById(R.id.del_device_txt).performClick();
		pressInDialog("确定");
		waitForRequest("/save_device_ac");
		assertEquals("2/101", server.last("/save_device_ac").params.get("action") + "/" + server.last("/save_device_ac").params.get("id"));
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void manualControlReplyTwoTakesTheStateTheServerCompleted() {
		server.reply("/get_acdevice", ac102(1));
		ACActivity ac = openAc(acDetail(102));
		// A reply with result 2 carries a full state back with it.
		server.reply("/ac_manual_control", "{\"result\":2,\"runMode\":3,\"setpoint\":22,\"windLevel\":1}");
		ac.findViewById(R.id.l_power).performClick();
		waitForRequest("/ac_manual_control");
		assertEquals("指令补全", ShadowToast.getTextOfLatestToast());
		server.clear();
		// The next press is expected to send the reply's runMode 3, setpoint 22 and windLevel 1
		// rather than the screen's earlier values.
		ac.findViewById(R.id.l_power).performClick();
		waitForRequest("/ac_manual_control");
		Map<String, String> sent = server.last("/ac_manual_control").params;
		assertEquals("1/3/22/1", sent.get("switch_") + "/" + sent.get("runMode") + "/" + sent.get("setpoint") + "/" + sent.get("windLevel"));
	}

	@Test
	public void learnedAcPeriodTakesTheChosenInstructionOrKeepsItsOwnSetting() {
		// A new empty schedule list keeps periods from other tests out of the editor.
		GlobalModels.acScheduleList = new ACScheduleList();
		server.reply("/get_acdevice", ac102(2));
		ACDevices device = acDetail(102);
		Intent intent = new Intent(context, ACAutoSchEditActivity.class);
		// Id -1 with action 0 opens the editor for a new timer.
		intent.putExtra("currSelSchID", -1);
		intent.putExtra("currSelDeviceID", 102);
		intent.putExtra("device", device);
		intent.putExtra("action", 0);
		ActivityController<ACAutoSchEditActivity> schCtl = Robolectric.buildActivity(ACAutoSchEditActivity.class, intent).setup();
		ACAutoSchEditActivity sch = schCtl.get();
		// Two periods on the hour, 8 to 9 and 10 to 11.
		int[][] times = {{8, 9}, {10, 11}};
		for (int[] time : times) {
			server.clear();
			clickAction(sch, "add");
			ACAutoSchePeriodEditActivity period = startedBy(sch, ACAutoSchePeriodEditActivity.class).get();
			// For a learned-instructions AC, each period screen loads the instruction list.
			waitForRequest("/get_ac_ins_list_view");
			period.findViewById(R.id.l_start).performClick();
			pickInDialog(time[0], 0);
			period.findViewById(R.id.l_end).performClick();
			pickInDialog(time[1], 0);
			// Only the second period picks instruction row 2.
			if (time[0] == 10) {
				ListView list = (ListView) period.findViewById(R.id.custom_list);
				list.performItemClick(list.getChildAt(2), 2, 2);
			}
			clickAction(period, "save");
			assertTrue(period.isFinishing());
			schCtl.pause().resume();
		}
		sch.findViewById(R.id.btn_mon).performClick();
		clickAction(sch, "save");
		waitForRequest("/save_ac_auto_control");
		String data = server.last("/save_ac_auto_control").params.get("data");
		// The first period, with no row chosen, keeps ac102(2)'s settings 1/25/0 in slots 16 to
		// 18; the second takes row 2's 3/26/1 in slots 20 to 22.
		assertTrue(data, data.contains("{\"stid\":16,\"etid\":18,\"runMode\":1,\"setpoint\":25,\"windLevel\":0"));
		assertTrue(data, data.contains("{\"stid\":20,\"etid\":22,\"runMode\":3,\"setpoint\":26,\"windLevel\":1"));
	}
}
