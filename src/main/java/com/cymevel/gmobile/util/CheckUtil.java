package com.cymevel.gmobile.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Checks and small fix-ups of server replies and of user input.
 */
public class CheckUtil {

	/**
	 * Cuts a reply down to its bare text: surrounding white space and one pair of enclosing double
	 * quotes are removed, so a reply such as "\"-999\"\n" gives -999.
	 */
	public static String cut(String data) {
		// Trims first, so quotes behind spaces or a newline are still found; a null reply throws.
		String text = data.trim();
		// A lone quote is kept: the length check stops it being both the start and the end.
		if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
			text = text.substring(1, text.length() - 1);
		}
		return text;
	}

	/** Shows the message in a simple alert with an OK button. */
	public static void alertErrorDialog(Context context, String message) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message).setPositiveButton("OK", null).show();
	}

	/**
	 * Auto-completes the "-" separators of an ID typed as hex pairs (e.g. a gateway MID or a
	 * terminal ID like 01-10-00-00-00-00-00-02): the separators are taken out and one "-" is put
	 * after every two characters that are followed by more, so "0110" gives "01-10" and "01-"
	 * gives "01".
	 */
	public static String autuCompletion(String text) {
		String digits = text.replace("-", "");
		StringBuilder completed = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			// No dash before the first character; e.g. "011" gives "01-1".
			if (i > 0 && i % 2 == 0) {
				completed.append('-');
			}
			completed.append(digits.charAt(i));
		}
		return completed.toString();
	}
}
