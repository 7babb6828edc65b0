package com.cymevel.gmobile.common.communication;

import java.util.LinkedHashMap;

/**
 * Parameters of a server request, name to value, kept in the order they were put. They are sent
 * form-encoded (Handler, StringCookieRequest) or as a URL query (HttpURLTools).
 */
public class ReqParamMap extends LinkedHashMap<String, String> {

	/**
	 * Set because LinkedHashMap is Serializable; this class adds no fields.
	 */
	private static final long serialVersionUID = 1L;
}
