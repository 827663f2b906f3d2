/*
 * Turns a local search request into JSON, posts it to the search URL and converts the reply into
 * SearchContent entries. SearchApi reaches the single instance through getInstance.
 * constructBrowseRequest builds the body, and sendOffRequestAndProcessResponse posts it and parses
 * the raw reply. sendOffRequestAndPackageResponse calls the latter and maps each result into a
 * LocalSearchApiResponse.
 */
package com.tallatix.java.sdk.impl.api.search;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionConstants;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;
import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalSearchProcessor implements SearchProcessor, IJsonFieldNameConstants {
	private static final String TAG = "LocalSearchProcessor";
	private static LocalSearchProcessor INSTANCE = new LocalSearchProcessor();

	public static SearchProcessor getInstance() {
		return INSTANCE;
	}

	private LocalSearchProcessor() {

	}

	public JSONObject constructBrowseRequest(ApiRequest request) throws JSONException {

		// Accepts only LocalSearchApiRequest; any other ApiRequest type fails this cast with a
		// ClassCastException.
		LocalSearchApiRequest searchRequest = (LocalSearchApiRequest) request;

		JSONObject localSearchProto = new JSONObject();
		// The session id comes from the current SessionImpl session, not from the request's own
		// sessionId field.
		localSearchProto
				.put("sessionId", SessionImpl.getInstance().getSessionId());
		localSearchProto.put("search", searchRequest.search);
		// org.json's put removes the key for a null value, so unset request fields are left out of
		// the body rather than sent as null.
		localSearchProto.put("query", searchRequest.query);
		localSearchProto.put("lat", searchRequest.lat);
		localSearchProto.put("lon", searchRequest.lon);
		localSearchProto.put("radius", searchRequest.radius);
		localSearchProto.put("maxResults", searchRequest.maxResults);
		localSearchProto.put("measure", searchRequest.measure);
		localSearchProto.put("locale", searchRequest.locale);

		JSONObject json = new JSONObject();
		// The server receives the parameters nested as {"searchRequest": {...}}.
		json.put("searchRequest", localSearchProto);
		return json;
	}

	public JSONObject sendOffRequestAndProcessResponse(JSONObject json) throws JSONException {

		ALog.d(TAG,"SEARCH_REQUEST : " + json.toString());

		final ProtocolTransactionManager txnManager = ProtocolTransactionManager.getInstance();
		// A null reply yields null here, and a reply that is not valid JSON makes the parser throw
		// JSONException.
		final String resp = txnManager.makeApiCall(SessionConstants.getStamansSearchUrl(), json.toString());

		JSONObject respObject = resp == null ? null : new JSONObject(resp);

		return respObject;
	}

	/**
	 * this method sends off the equest ,processes the response and packages it
	 * into a sturtured object,to be returned to the method imvoker
	 */
	public ApiResponse sendOffRequestAndPackageResponse(JSONObject json) throws JSONException {

		JSONObject json2 = sendOffRequestAndProcessResponse(json);

		// A missing reply, or one without a "searchResults" array, ends as an empty result list
		// below.
		JSONArray localSearchResults = json2 == null ? null : json2.optJSONArray("searchResults");

		ALog.d(TAG, "=========LOCAL_SEARCH_RESULTS=========="
				+ localSearchResults);

		// The immutable empty list is kept only when nothing will be added to it.
		List searchResults = Collections.emptyList();

		if (localSearchResults != null) {

			searchResults = new ArrayList(localSearchResults.length());

			int localSearchResultsCount = localSearchResults.length();
			long uniqueThirdPartyId = 0;

			for (int i = 0; i < localSearchResultsCount; i++) {

				JSONObject localSearchResult = localSearchResults
						.optJSONObject(i);

				// optString gives "" for absent keys, so every text passed to SearchContent is a
				// string, never null.
				String title = localSearchResult.optString("title");
				String phone = localSearchResult.optString("phone");
				String address = localSearchResult.optString("address");
				String city = localSearchResult.optString("city");
				String zip = localSearchResult.optString("zip");
				String state = localSearchResult.optString("state");
				String country = localSearchResult.optString("country");
				String formattedAddress = localSearchResult
						.optString("formattedAddress");
				// Coordinates stay strings here. SearchContent parses them, and a missing or
				// non-numeric value gives an entry without a location.
				String latitude = localSearchResult.optString("lat");
				String longitude = localSearchResult.optString("lon");
				String thumbnail = localSearchResult.optString("thumbnail");
				String providerResultString = localSearchResult
						.optString("htmlAttributions");

				// the content id is the zero-based position, the third party id is one-based
				SearchContent entry = new SearchContent(String
						.valueOf(uniqueThirdPartyId), title, phone, address,
						city, zip, state, country, formattedAddress, latitude,
						longitude, thumbnail, uniqueThirdPartyId + 1,
						providerResultString);

				searchResults.add(entry);
				// Advances once per result, so the third result gets content id "2" and
				// third-party id 3.
				uniqueThirdPartyId++;

			}

		}
		return new LocalSearchApiResponse(searchResults);

	}

}
