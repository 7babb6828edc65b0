/*
 * Logs in through the login screen against the test server and checks the username it sent. It
 * then follows the started intent into MainFragmentActivity, which is expected to show the 客厅 text
 * from the device list once its requests are answered.
 */
package com.cymevel.gmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.cymevel.gmobile.activity.LoginActivity;
import com.cymevel.gmobile.activity.MainFragmentActivity;
import com.cymevel.gmobile.activity.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

	@Test
	public void loginOpensTheMainScreenOnTheDeviceList() {
		MyApplication.isLoginExect = false;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_txt_username)).setText("demo");
		((EditText) login.findViewById(R.id.login_txt_password)).setText("secret");
		((Button) login.findViewById(R.id.btn_login)).performClick();
		// The stand-in records a request before it answers: wait for the reply's effect.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

		// The request is checked only after the next activity was started, so the reply has
		// already been handled.
		assertEquals("demo", server.last("/login").params.get("username"));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());

		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
		waitFor(() -> texts(main).contains("客厅"));
	}
}
