package com.cymevel.gmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cymevel.gmobile.activity.LoginActivity;
import com.cymevel.gmobile.activity.MainFragmentActivity;
import com.cymevel.gmobile.activity.PlugActivity;
import com.cymevel.gmobile.activity.PlugSchedulePeriodActivity;
import com.cymevel.gmobile.model.BaseDevice;
import com.cymevel.gmobile.model.GlobalModels;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlugJobsTest extends AppTestSupport {

	/** Logs in as the app does and returns the main screen with the device list loaded. */
	protected MainFragmentActivity openMain() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_txt_username)).setText("demo");
		((EditText) login.findViewById(R.id.login_txt_password)).setText("secret");
		((Button) login.findViewById(R.id.btn_login)).performClick();
		waitForRequest("/login");
		Intent next = shadowOf(login).getNextStartedActivity();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
		waitForRequest("/get_device_list");
		return main;
	}

	/** Taps the device's row in the list; returns the screen its detail reply opens. */
	protected Intent tapDevice(Activity list, int listId, int deviceId, String detailPath) {
		ListView view = (ListView) list.findViewById(listId);
		int pos = position(view, deviceId);
		server.clear();
		view.performItemClick(view.getAdapter().getView(pos, null, view), pos, pos);
		waitForRequest(detailPath);
		return shadowOf(list).getNextStartedActivity();
	}

	protected static int position(ListView view, int deviceId) {
		ListAdapter adapter = view.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((BaseDevice) adapter.getItem(i)).getId() == deviceId) {
				return i;
			}
		}
		throw new AssertionError("no device " + deviceId);
	}

	/** Clicks the action bar item with the given content description. */
	protected static void clickAction(Activity activity, String description) {
		ArrayList<View> found = new ArrayList<View>();
		activity.findViewById(R.id.gd_action_bar).findViewsWithText(found, description,
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
	}

	/** The list's drawn row at the position (laid out first, so taps reach the list). */
	protected static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position);
	}

	protected Map<String, String> sent(String path) {
		waitForRequest(path);
		return server.last(path).params;
	}

	@Test
	public void plugScreenShowsFiguresSwitchesAndManagesSchedules() {
		MainFragmentActivity main = openMain();
		Intent next = tapDevice(main, R.id.dslv, 106, "/get_plus_detail");
		assertEquals(PlugActivity.class.getName(), next.getComponent().getClassName());
		server.clear();
		PlugActivity plug = Robolectric.buildActivity(PlugActivity.class, next).setup().get();
		waitForRequest("/get_plus_detail");
		String shown = texts(plug);
		assertTrue(shown, shown.contains("实时电量: 35") && shown.contains("累计电量: 1250"));
		ListView list = (ListView) plug.findViewById(R.id.list_schedule);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(texts(row(list, 1)), texts(row(list, 1)).contains("19:30  -  22:00"));

		plug.findViewById(R.id.img_power).performClick();
		assertEquals("0", sent("/smartup_device_plug_control").get("powerSwitch"));
		assertEquals("插座控制成功", ShadowToast.getTextOfLatestToast());

		row(list, 1).findViewById(R.id.toggle_enabled).performClick();
		Map<String, String> enable = sent("/smartup_plug_save_sche");
		assertEquals("12", enable.get("scheduleId"));
		assertEquals("1", enable.get("runFlag"));
		assertEquals(1, GlobalModels.plugScheduleList.getPlugScheduleList().get(1).getRunFlag());

		clickAction(plug, "add");
		Intent add = shadowOf(plug).getNextStartedActivity();
		assertEquals(PlugSchedulePeriodActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(0, add.getIntExtra("action", -1));
		row(list, 0).findViewById(R.id.plug_sch_ll).performClick();
		Intent edit = shadowOf(plug).getNextStartedActivity();
		assertEquals(0, edit.getIntExtra("sel_auto_position", -1));
		assertEquals(1, edit.getIntExtra("action", -1));

		server.clear();
		row(list, 0).findViewById(R.id.plug_sch_ll).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Map<String, String> delete = sent("/smartup_plug_save_sche");
		assertEquals("3", delete.get("action"));
		assertEquals("11", delete.get("scheduleId"));
		assertEquals(1, list.getAdapter().getCount());
	}
}
