package com.cymevel.gmobile.common.constant;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Usage tips a screen can show in its tips dialog (see BaseListActivity / BaseFragment getTips).
 * A tip stays enabled until the user ticks "don't show again", which is remembered in the
 * "tips" preferences.
 */
public class TipMessage {

	private static final String PREFS_NAME = "tips";

	/** The tips, each with the text the dialog shows. No screen defines any yet. */
	public enum TipMessages {
		/**
		 * The lone semicolon ends an empty constant list; constants go before it.
		 */
		;

		private final String message;

		private TipMessages(String message) {
			this.message = message;
		}
	}

	public static boolean isTipEnabled(Context context, TipMessages tip) {
		// Keyed by the constant's name, so renaming a constant turns its tip back on.
		return getPreferences(context).getBoolean(tip.name(), true);
	}

	public static void disableTip(Context context, TipMessages tip) {
		// commit() writes before returning.
		getPreferences(context).edit().putBoolean(tip.name(), false).commit();
	}

	public static String getTipMessage(TipMessages tip) {
		return tip.message;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
