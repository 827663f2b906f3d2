package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;

import org.json.JSONObject;

/**
 * Callback for a station-details request. Success passes the raw JSON for the caller to parse;
 * failure passes an ErrorCode together with a base URL.
 */
public interface MyAhaConfigStationDetailsInfoRequestListener {
	

	/**
	 * Notifies the client of successful getting station details for MyAhaConfig in JSON Object format.
	 * @param stationDetails - JSON object of MyAha Config Station Details
	 */
	public void configStationDetailsInfoSuccessful(JSONObject stationDetails);

	
	/**
	 * Notifies the client of failed station details for MyAhaConfig.
	 * @param errorCode - error in getting station details for MyAhaConfigStationDetails
	 * @param baseURL - base url
	 */
	public void configStationDetailsInfoUnsuccessful(ErrorCode errorCode, String baseURL);
	

}
