package com.cymevel.gmobile.common.upgrader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.cymevel.gmobile.common.log.LogUtil;

/**
 * Facts about this install: the device id sent with a login, and the app's version code.
 */
public class Config {

	/** The device's ANDROID_ID. */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** versionCode of this package, or -1 if the package manager does not know it. */
	public static int getVerCode(Context context) {
		try {
			// Flag 0 asks for no extra package details; only versionCode is read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.error("Config", "getVerCode() error", e);
			return -1;
		}
	}
}
