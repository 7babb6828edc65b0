package com.cymevel.gmobile.common.log;

import android.util.Log;

/**
 * The app's logging entry point; writes to the Android log.
 */
public class LogUtil {

	/**
	 * Logs at error level with the stack trace of e.
	 */
	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
