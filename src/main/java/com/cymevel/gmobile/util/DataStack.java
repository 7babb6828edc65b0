/*
 * Each call opens the named private SharedPreferences file and returns the stored value for the
 * key, or defValue when the key is absent.
 */
package com.cymevel.gmobile.util;

import android.content.Context;

/**
 * Reads values kept in a named SharedPreferences file.
 */
public class DataStack {

	public static String getString(Context context, String name, String key, String defValue) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static int getInt(Context context, String name, String key, int defValue) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defValue);
	}
}
