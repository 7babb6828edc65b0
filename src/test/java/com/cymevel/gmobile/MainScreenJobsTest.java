/*
 * Each test logs in through the login screen with a chosen `/login` reply, then builds the main
 * screen from the intent that screen queued. It drives the side menu by row position and dialogs
 * by button text, checking which fragment is shown, the requests the test server recorded, and the
 * toasts. `ShadowTextToast` is installed only for the feedback test, which needs a toast view.
 */
package com.cymevel.gmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevel.gmobile.activity.AccountChangePassActivity;
import com.cymevel.gmobile.activity.FeedBackActivity;
import com.cymevel.gmobile.activity.LoginActivity;
import com.cymevel.gmobile.activity.MainFragmentActivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.activity.SelectProvinceListActivity;
import com.cymevel.gmobile.activity.fragment.AboutFragment;
import com.cymevel.gmobile.activity.fragment.AccountFragment;
import com.cymevel.gmobile.activity.fragment.HotelManagerFragment;
import com.cymevel.gmobile.activity.fragment.IpCameraFragment;
import com.cymevel.gmobile.activity.fragment.RoomFragment;
import com.cymevel.gmobile.activity.fragment.SceneFragment;
import com.cymevel.gmobile.activity.fragment.SettingsFragment;
import com.cymevel.gmobile.activity.fragment.SmartUpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen after login: side menu, exit, account and about screens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest extends AppTestSupport {

	/** Logs in as demo through the login screen and opens the main screen it starts. */
	private MainFragmentActivity openMain(String loginReply) {
		// The login reply is a parameter so one test can log in as a hotel account with an
		// enterprise member.
		server.reply("/login", loginReply);
		// The static login flag is cleared so the login screen runs a fresh login even after an
		// earlier test.
		MyApplication.isLoginExect = false;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_txt_username)).setText("demo");
		((EditText) login.findViewById(R.id.login_txt_password)).setText("secret");
		((CheckBox) login.findViewById(R.id.login_chk_remember)).setChecked(false);
		login.findViewById(R.id.btn_login).performClick();
		// Polls with `peek` so the queued intent is not consumed until the login reply has been
		// handled.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
	}

	private MainFragmentActivity openMain() {
		return openMain("{\"result\":1,\"login_success\":1,\"gid\":\"g0001\","
				+ "\"mediators\":[{\"MId\":\"05-02-00-00-00-00-00-01\",\"pin\":\"123456\",\"status\":1}]}");
	}

	/** Taps a row of the side menu and returns the screen then shown in the content area. */
	private static Fragment tapMenu(MainFragmentActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.left_list);
		// The row view is built from the adapter because the list may not have laid out its
		// children yet.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Idles so the fragment transaction the click posts is committed before the content area
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** Clicks the button with the text in the latest dialog. */
	private static void clickDialogButton(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		Button button = findButton(dialog.getWindow().getDecorView(), text);
		// Falls back to the positive button when no button in the dialog's views carries the text.
		if (button == null) {
			button = ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
		}
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search in child order; returns the first button whose text equals the given text
	 * exactly, or null if none matches.
	 */
	private static Button findButton(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) view).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void sideMenuSwitchesTheMainScreen() {
		MainFragmentActivity main = openMain();
		// `SmartUpFragment` is the content shown first after login.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SmartUpFragment);
		Class<?>[] screens = { AccountFragment.class, SmartUpFragment.class, IpCameraFragment.class,
				RoomFragment.class, SceneFragment.class, SettingsFragment.class, AboutFragment.class };
		for (int i = 0; i < screens.length; i++) {
			assertEquals("row " + i, screens[i], tapMenu(main, i).getClass());
		}
		// Eight rows, the last being exit, which the exit test taps at position 7.
		assertEquals(8, ((ListView) main.findViewById(R.id.left_list)).getAdapter().getCount());

		// A hotel account has the hotel row before "about".
		MainFragmentActivity hotel = openMain("{\"result\":1,\"login_success\":1,\"gid\":\"g0001\","
				+ "\"entMemberGid\":\"e0001\",\"entMemberName\":\"酒店\","
				+ "\"mediators\":[{\"MId\":\"05-02-00-00-00-00-00-01\",\"pin\":\"123456\",\"status\":1}]}");
		// The hotel account gets a ninth row: the hotel screen at 6 pushes about to 7.
		assertEquals(9, ((ListView) hotel.findViewById(R.id.left_list)).getAdapter().getCount());
		assertEquals(HotelManagerFragment.class, tapMenu(hotel, 6).getClass());
		assertEquals(AboutFragment.class, tapMenu(hotel, 7).getClass());
	}

	@Test
	public void exitAsksThenSignsOffAndClosesTheApp() {
		MainFragmentActivity main = openMain();
		// Row 7 is exit for an ordinary account; confirming it sends `/account_exit` and finishes
		// the main screen.
		tapMenu(main, 7);
		clickDialogButton("确定");
		waitFor(() -> server.last("/account_exit") != null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void accountShowsAndEditsNameAndRegion() {
		MainFragmentActivity main = openMain();
		AccountFragment account = (AccountFragment) tapMenu(main, 0);
		View view = account.getView();
		// Waits for the region text, which appears only once the account details have loaded.
		waitFor(() -> texts(view).contains("北京   北京"));
		assertEquals("demo", ((TextView) view.findViewById(R.id.txt_name)).getText().toString());

		// Rename: shorter than 6 characters is refused, else sent.
		view.findViewById(R.id.l_username).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txt_name)).setText("abc");
		clickDialogButton("确定");
		// A three-letter name is refused with a toast naming the minimum of 6, and no rename
		// request is sent.
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("6"));
		assertNull(server.last("/update_username"));
		view.findViewById(R.id.l_username).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txt_name)).setText("demo_home");
		clickDialogButton("确定");
		waitFor(() -> "demo_home".equals(((TextView) view.findViewById(R.id.txt_name)).getText().toString()));
		assertEquals("g0001", server.last("/update_username").params.get("gid"));
		assertEquals("demo_home", server.last("/update_username").params.get("name"));

		// Region: the picker opens at the current codes; its choice is saved and shown.
		view.findViewById(R.id.l_province).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		// The picker is started with the current province code.
		assertEquals("10101", pick.getStringExtra("provinceid"));
		SelectProvinceListActivity picker = Robolectric.buildActivity(SelectProvinceListActivity.class, pick).setup().get();
		ListView provinces = (ListView) picker.findViewById(R.id.province_list);
		// The same position is clicked twice: the first click picks a province and loads its
		// cities, the second picks the city.
		provinces.performItemClick(null, 1, 1); // 上海
		provinces.performItemClick(null, 1, 1); // 闵行
		assertTrue(picker.isFinishing());
		// Robolectric does not deliver activity results, so the picker's result is handed to the
		// main screen by hand.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		waitFor(() -> texts(view).contains("上海   闵行"));
		// The saved location carries the codes of the chosen province and city.
		assertEquals("10102", server.last("/location_save").params.get("ProvinceId"));
		assertEquals("101020200", server.last("/location_save").params.get("cityId"));
	}

	@Test
	public void accountChangesPasswordAndLogsOut() {
		MainFragmentActivity main = openMain();
		View view = tapMenu(main, 0).getView();

		view.findViewById(R.id.l_change_pass).performClick();
		AccountChangePassActivity pass = Robolectric.buildActivity(AccountChangePassActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) pass.findViewById(R.id.txt_curr_pass)).setText("secret");
		((EditText) pass.findViewById(R.id.txt_new_pass)).setText("secret2");
		((EditText) pass.findViewById(R.id.txt_re_pass)).setText("secret2");
		pass.findViewById(R.id.btn_ok).performClick();
		// The password screen finishes once the change request has been answered.
		waitFor(() -> pass.isFinishing());
		assertEquals("secret", server.last("/account_change_pw").params.get("oldPassword"));
		assertEquals("secret2", server.last("/account_change_pw").params.get("newPassword"));

		view.findViewById(R.id.logout_txt).performClick();
		clickDialogButton("确定");
		// Logging out starts the login screen, finishes the main screen and clears the static
		// login flag.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertFalse(MyApplication.isLoginExect);
		waitFor(() -> server.last("/account_exit") != null);
	}

	/**
	 * For an app targeting below 30 the platform gives a text toast its default view, which
	 * FeedBackActivity adds its image to; Robolectric's shadow gives none.
	 */
	@Implements(Toast.class)
	public static class ShadowTextToast extends ShadowToast {
		/**
		 * Created once and cached, so repeated `getView` calls on the same toast return the same
		 * view.
		 */
		private View textView;

		@Implementation
		protected View getView() {
			if (super.getView() != null) {
				return super.getView();
			}
			if (textView == null) {
				textView = new LinearLayout(RuntimeEnvironment.getApplication());
			}
			return textView;
		}
	}

	@Test
	@Config(shadows = ShadowTextToast.class)
	public void aboutShowsTheVersionAndSendsFeedback() {
		MainFragmentActivity main = openMain();
		View view = tapMenu(main, 6).getView();
		// The about screen shows the app name followed by its version name.
		assertEquals("MyE家居1.0", ((TextView) view.findViewById(R.id.version_txt)).getText().toString());

		view.findViewById(R.id.feedback_msg_txt).performClick();
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) feedback.findViewById(R.id.feedback_title)).setText("建议");
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("很好用");
		feedback.findViewById(R.id.submit).performClick();
		waitFor(() -> feedback.isFinishing());
		// The feedback screen finishes and toasts a success message once the server has the title
		// and content.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("发送成功"));
		assertEquals("g0001", server.last("/member_feedback").params.get("gid"));
		assertEquals("建议", server.last("/member_feedback").params.get("title"));
		assertEquals("很好用", server.last("/member_feedback").params.get("viewsContent"));
	}
}
