/*
 * Contract for an API call: build request JSON, send it for the raw JSON reply, or do both and
 * return a typed ApiResponse.
 */
package com.tallatix.java.sdk.impl.api;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AhaApi {
	protected static final short EXPECTED_DELAY = 5;

	public abstract JSONObject constructRequestObject(ApiRequest request) throws JSONException;

	public abstract JSONObject processApiRequest(JSONObject requestObject, ApiRequest request)
			throws JSONException;

	public abstract ApiResponse processRequest(ApiRequest request) throws JSONException;
}
