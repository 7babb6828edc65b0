package com.cymevel.gmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.cymevel.gmobile.activity.LoginActivity;
import com.cymevel.gmobile.activity.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

	@Test
	public void loginOpensTheMainScreenOnTheDeviceList() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_txt_username)).setText("demo");
		((EditText) login.findViewById(R.id.login_txt_password)).setText("secret");
		((Button) login.findViewById(R.id.btn_login)).performClick();
		waitForRequest("/login");

		assertEquals("demo", server.last("/login").params.get("username"));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());

		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
		waitForRequest("/get_device_list");
		assertTrue(texts(main), texts(main).contains("客厅"));
	}
}
