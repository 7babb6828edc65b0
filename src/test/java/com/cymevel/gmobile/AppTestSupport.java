package com.cymevel.gmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.model.GlobalModels;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubserver.GatewayServer;

/** Starts the server stand-in on its shipped data and points the app's MyE_CN settings at it. */
public abstract class AppTestSupport {
	protected GatewayServer server;
	protected Context context;

	@Before
	public void startServer() {
		// A static field survives between tests in one JVM, so it is reset before each test.
		MyApplication.isLoginExect = false;
		// Port 0 lets the server pick a free port. The settings below read the real port from
		// server.port().
		server = GatewayServer.start(0, new File("stubs/server/data"));
		context = RuntimeEnvironment.getApplication();
		// A device always has an id; Robolectric's host starts without one.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// commit() writes synchronously, so updateServerInfo reads the new address and port.
		context.getSharedPreferences("MyE_CN", Context.MODE_PRIVATE).edit()
				.putString("server_address", "127.0.0.1").putInt("server_port", server.port()).commit();
		// This must run after the settings are written, because it reads them through the context.
		GlobalModels.updateServerInfo(context);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (replies arrive on background threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// The wait is capped at ten seconds and fails with an AssertionError rather than hanging
		// the run.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Posted work is run before the condition is checked, so a reply already queued counts
			// on the first pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("condition not met in time");
	}

	/** Waits until the stand-in has answered a request to the path and the reply is handled. */
	protected void waitForRequest(String path) {
		waitFor(() -> server.last(path) != null);
		// The reply reaches the main looper a little after the stand-in recorded the request.
		long end = System.currentTimeMillis() + 2000;
		// Waits up to two seconds for work to reach the main looper. If none arrives, it goes on
		// anyway.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Five rounds of idling and sleeping, about 200 ms in all, run the work that handling the
		// reply posts in turn.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** All visible texts under a view, joined by newlines. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	protected static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder sb) {
		// Views that are INVISIBLE or GONE are skipped together with their children, so the result
		// holds only shown text.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out. Every text ends in a newline, so two labels give "a\nb\n".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** The first button under the view showing this text, or null. */
	protected static Button button(View view, String text) {
		// The search is depth first and the first exact match wins.
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = button(((ViewGroup) view).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Taps the action bar item with this content description ("add", "learning", ...). */
	protected static void clickActionItem(Activity activity, String description) {
		ArrayList<View> found = new ArrayList<View>();
		activity.findViewById(R.id.gd_action_bar).findViewsWithText(found, description,
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// If no item carries the description, this throws IndexOutOfBoundsException.
		found.get(0).performClick();
	}
}
