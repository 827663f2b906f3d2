/*
 * Three steps a search processor offers: build a request body from an ApiRequest, send a body for
 * the parsed reply, or send and return a typed ApiResponse.
 */
package com.tallatix.java.sdk.impl.api.search;

import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public interface SearchProcessor {

	public JSONObject constructBrowseRequest(ApiRequest request)
			throws JSONException;

	public JSONObject sendOffRequestAndProcessResponse(JSONObject json)
			throws JSONException;

	public ApiResponse sendOffRequestAndPackageResponse(JSONObject json)
			throws JSONException;
}
