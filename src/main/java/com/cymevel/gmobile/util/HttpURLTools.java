package com.cymevel.gmobile.util;

import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds full server URLs for the Volley requests.
 */
public class HttpURLTools {

	/**
	 * "http://" + server address + ":" + port + url, followed by "?" and the parameters URL-encoded
	 * (UTF-8) when there are any. The server is the one GlobalModels last read from the settings.
	 */
	public static String getURLForHttpGetRequest(ReqParamMap reqParamMap, String url) {
		// url is appended as is, so it needs its leading "/", e.g. "/check_version".
		StringBuilder fullUrl = new StringBuilder("http://").append(GlobalModels.server_address).append(':')
				.append(GlobalModels.server_port).append(url);
		char separator = '?';
		try {
			for (Map.Entry<String, String> entry : reqParamMap.entrySet()) {
				fullUrl.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 always exists on Java, so this only rethrows the checked exception.
			throw new IllegalStateException(e);
		}
		return fullUrl.toString();
	}
}
