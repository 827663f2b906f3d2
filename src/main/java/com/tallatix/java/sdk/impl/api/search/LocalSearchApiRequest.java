package com.tallatix.java.sdk.impl.api.search;

import com.tallatix.java.sdk.impl.api.ApiRequest;

/**
 * This class identifies the parameters required to request for search. These
 * parameters are used to construct the search url
 * 
 */
public class LocalSearchApiRequest implements ApiRequest {
	/**
	 * These fields are package-private so LocalSearchProcessor can read them directly. Every value
	 * is sent as a string.
	 */
	String sessionId;
	String search;
	String query;
	String lat;
	String lon;

	String radius;
	String maxResults;
	String measure;
	String locale;

	static private final String NAME = "LOCAL SEARCH";

	/**
	 * Only code in this package can build requests. The sessionId stored here is not sent; the
	 * processor uses the current session's id.
	 */
	LocalSearchApiRequest(String sessionId, String search, String query,
			String lat, String lon, String radius, String maxResults,
			String measure, String locale) {
		this.sessionId = sessionId;
		this.search = search;
		this.query = query;
		this.lat = lat;
		this.lon = lon;
		this.radius = radius;
		this.maxResults = maxResults;
		this.measure = measure;
		this.locale = locale;

	}

	public String getRequestName() {
		return NAME;
	}

}
