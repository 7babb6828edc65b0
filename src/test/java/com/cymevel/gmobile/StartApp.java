/*
 * Runs the app's login flow under Robolectric against the inherited stub server and prints what
 * each reached screen shows. The credentials come from the user and password system properties,
 * defaulting to demo and an empty password. The test waits for the /login request, then for a
 * started activity or a toast; it stops on a toast or builds the next screen once /get_device_list
 * is requested.
 */
package com.cymevel.gmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cymevel.gmobile.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the app under Robolectric against the server stand-in. Logs in with -Duser and
 * -Dpassword and prints each screen it reaches. Run with
 * mvn test -Dtest=StartApp -Duser=demo -Dpassword=secret
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity screen = login;
		print(screen);
		((EditText) screen.findViewById(R.id.login_txt_username)).setText(System.getProperty("user", "demo"));
		((EditText) screen.findViewById(R.id.login_txt_password)).setText(System.getProperty("password", ""));
		((Button) screen.findViewById(R.id.btn_login)).performClick();
		waitForRequest("/login");
		// Waits until login either starts another activity or shows a toast; peek leaves the
		// intent queued so getNextStartedActivity below can still take it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next == null) {
			System.out.println("stays on the login screen: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		// The next screen is built from the intent's component class name, and the intent is
		// passed so its extras reach that activity.
		screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		waitForRequest("/get_device_list");
		print(screen);
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), screen);
	}

	private static void print(View view, Activity screen) {
		// Invisible or gone views are skipped along with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Views without an id print as [-]; the others print under their resource entry name.
			String id = view.getId() == View.NO_ID ? "-" : screen.getResources().getResourceEntryName(view.getId());
			System.out.println("  [" + id + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), screen);
			}
		}
	}
}
