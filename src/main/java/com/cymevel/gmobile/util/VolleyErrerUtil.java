/*
 * Turns a Volley request failure into a long Toast message, choosing the text from the server's
 * response body when there is one and otherwise from the error's string form.
 */
package com.cymevel.gmobile.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;

public class VolleyErrerUtil {

	public static void decoceVolleyError(Context context,
			VolleyError error) {
		// A response came back from the server: its body bytes are decoded with the platform
		// default charset, logged with the error and shown.
		if (error.networkResponse != null) {
			byte[] htmlBodyBytes = error.networkResponse.data;
			String erStr = new String(htmlBodyBytes);
			Log.e("LOGIN-ERROR", erStr, error);
			// A body mentioning a server-side NullPointerException gets a fixed message instead of
			// the raw body text.
			if (erStr.contains("NullPointerException")) {
				// 服务器空指针错误
				Toast.makeText(context, "服务器空指针错误!", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(context, new String(htmlBodyBytes),
						Toast.LENGTH_LONG).show();

			}
		} else {
			// No response: the message is chosen by substring of error.toString(), checking
			// UnknownHostException first, then Timeout, with any other error text appended to a
			// generic message.
			if (error != null
					&& error.toString().contains("UnknownHostException")) {
				Toast.makeText(context, "没有网络连接,请打开网络后重试!",
						Toast.LENGTH_LONG).show();
			} else if (error.toString().contains("Timeout")) {
				Toast.makeText(context, "服务器繁忙!", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "噢哦！请求出现异常" + error.toString(),
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
