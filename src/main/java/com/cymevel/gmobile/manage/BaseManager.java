package com.cymevel.gmobile.manage;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Common superclass of the managers (DeviceManager, RoomManager, SettingManager), each of which
 * sends its own requests to the server and reports the results on a handler. All of them send
 * through one RequestQueue, so its network threads are started only once.
 */
public abstract class BaseManager {
	private static RequestQueue sRequestQueue;

	protected static synchronized RequestQueue getRequestQueue(Context context) {
		if (sRequestQueue == null) {
			// The application context lets the queue outlive the activity that first asked for it
			// without holding that activity.
			sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sRequestQueue;
	}
}
