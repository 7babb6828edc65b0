package com.cymevel.gmobile.common.communication.http;

import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import com.cymevel.gmobile.common.communication.ReqParamMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Access to the MyE server at host:port. Each request is an HTTP POST of the form-encoded (UTF-8)
 * parameters, sent on its own thread. The reply comes back on the given android.os.Handler as a
 * Message with the request's what and the body under "ReceiveMessage". A failure comes as what = 0
 * with "Error" (long: 1 for a network error, else the HTTP status) and "ErrorMessage".
 *
 * The session cookie the server sets (at login) is kept by the process-wide CookieManager, which
 * Volley's requests (StringCookieRequest) share.
 */
public class Handler {

	static {
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager());
		}
	}

	private static final String ENCODING = "UTF-8";

	private static final int CONNECT_TIMEOUT = 15000;

	private static final int READ_TIMEOUT = 30000;

	private final String host;

	private final int port;

	private final String user;

	private final String pwd;

	public Handler(String host, int port, String user, String pwd) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.pwd = pwd;
	}

	public void sendAndReceiveMessageAsynchronous(final ReqParamMap map, final String url,
			final android.os.Handler handler, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + ":" + port + url)
							.openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(READ_TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + ENCODING);
					// Server credentials, when configured, go as HTTP basic authentication, and only
					// over an encrypted (https) connection, never in the clear.
					if (user != null && user.length() > 0 && conn instanceof HttpsURLConnection) {
						String auth = Base64.encodeToString((user + ":" + pwd).getBytes(ENCODING), Base64.NO_WRAP);
						conn.setRequestProperty("Authorization", "Basic " + auth);
					}
					OutputStream out = conn.getOutputStream();
					out.write(encodeParams(map).getBytes(ENCODING));
					out.close();

					int status = conn.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						msg.what = what;
						data.putString("ReceiveMessage", readBody(conn.getInputStream()));
					} else {
						msg.what = 0;
						data.putLong("Error", status);
						data.putString("ErrorMessage", status + " " + conn.getResponseMessage());
					}
					conn.disconnect();
				} catch (IOException e) {
					msg.what = 0;
					data.putLong("Error", 1L);
					data.putString("ErrorMessage", e.toString());
				}
				msg.setData(data);
				msg.sendToTarget();
			}
		}).start();
	}

	private static String encodeParams(ReqParamMap map) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), ENCODING)).append('=')
					.append(URLEncoder.encode(entry.getValue(), ENCODING));
		}
		return body.toString();
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return new String(bytes.toByteArray(), ENCODING);
	}
}
