/*
 * Routes each search call to the processor registered for the request's class; only
 * LocalSearchApiRequest has one. constructRequestObject and processApiRequest expose the build and
 * send steps separately, and processRequest chains them.
 */
package com.tallatix.java.sdk.impl.api.search;

import com.tallatix.java.sdk.impl.api.AhaApi;
import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchApi extends AhaApi {
	private final static SearchApi INSTANCE = new SearchApi();
	private final static Map processors = new HashMap();
	static {
		// Lookup uses the exact runtime class, so a subclass of LocalSearchApiRequest finds no
		// processor.
		processors.put(LocalSearchApiRequest.class,
				LocalSearchProcessor.getInstance());
	}

	public static AhaApi getInstance() {
		return INSTANCE;
	}

	private SearchApi() {

	}

	public JSONObject constructRequestObject(ApiRequest request)
			throws JSONException {
		return ((SearchProcessor) processors.get(request.getClass()))
				.constructBrowseRequest(request);
	}

	public JSONObject processApiRequest(JSONObject requestObject,
			ApiRequest request) throws JSONException {
		return ((SearchProcessor) processors.get(request.getClass()))
				.sendOffRequestAndProcessResponse(requestObject);
	}

	public ApiResponse processRequest(ApiRequest request) throws JSONException {

		// Builds the request body first, then has the same processor send it and package the
		// reply.
		return ((SearchProcessor) processors.get(request.getClass()))
				.sendOffRequestAndPackageResponse(constructRequestObject(request));
	}
}
