/*
 * Checks the login screen against the test server: a refused login, and the accounts remembered in
 * the MyE_CN preferences. openLogin clears MyApplication.isLoginExect before building each screen,
 * and fill types both fields, sets the remember box and presses login; waitFor then covers the
 * reply, which arrives on another thread.
 */
package com.cymevel.gmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cymevel.gmobile.activity.LoginActivity;
import com.cymevel.gmobile.activity.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login (refused, remembered accounts). */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobsTest extends AppTestSupport {

	private LoginActivity openLogin() {
		// Cleared before every build; the refused login test checks that it is still false
		// afterwards.
		MyApplication.isLoginExect = false;
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void fill(LoginActivity login, String user, String pass, boolean remember) {
		((EditText) login.findViewById(R.id.login_txt_username)).setText(user);
		((EditText) login.findViewById(R.id.login_txt_password)).setText(pass);
		((CheckBox) login.findViewById(R.id.login_chk_remember)).setChecked(remember);
		login.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void refusedLoginShowsTheReplyMessageAndStays() {
		// result 1 with login_success 0: the screen is expected to toast the reply's message and
		// start nothing.
		server.reply("/login", "{\"result\":1,\"login_success\":0,\"message\":\"密码错误\"}");
		LoginActivity login = openLogin();
		fill(login, "demo", "wrong", false);
		waitFor(() -> "密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertFalse(MyApplication.isLoginExect);
	}

	@Test
	public void rememberedAccountIsOfferedAtTheNextStart() {
		// Removing saved accounts first means only the login below can fill in the next screen.
		context.getSharedPreferences("MyE_CN", Context.MODE_PRIVATE).edit().remove("logged_accounts").commit();
		LoginActivity login = openLogin();
		fill(login, "demo", "secret", true);
		waitFor(() -> login.isFinishing());

		LoginActivity again = openLogin();
		assertEquals("demo", ((EditText) again.findViewById(R.id.login_txt_username)).getText().toString());
		assertEquals("secret", ((EditText) again.findViewById(R.id.login_txt_password)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.login_chk_remember)).isChecked());

		// Not remembered: the name stays offered, the password does not.
		fill(again, "demo", "secret", false);
		waitFor(() -> again.isFinishing());
		LoginActivity third = openLogin();
		assertEquals("demo", ((EditText) third.findViewById(R.id.login_txt_username)).getText().toString());
		assertEquals("", ((EditText) third.findViewById(R.id.login_txt_password)).getText().toString());
	}
}
