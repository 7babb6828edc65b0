package com.cymevel.gmobile.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cymevel.gmobile.common.communication.ReqParamMap;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Map;

/**
 * A Volley request for a text reply that carries the login session cookie. The cookie lives in the
 * process-wide CookieManager (shared with common.communication.http.Handler), which the
 * HttpURLConnection under Volley's HurlStack reads and updates. Parameters, when given, are the
 * form-encoded POST body.
 */
public class StringCookieRequest extends Request<String> {

	static {
		// Runs once per class load and only when no handler is set, so a manager installed earlier
		// keeps its cookies.
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager());
		}
	}

	private final Response.Listener<String> mListener;

	private final ReqParamMap mParams;

	public StringCookieRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		this(method, url, null, listener, errorListener);
	}

	public StringCookieRequest(int method, String url, ReqParamMap params, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() {
		// Null or empty params mean Volley sends no body.
		return mParams;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Charset from the Content-Type header, UTF-8 when it names none.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform charset when the named one is unknown.
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
