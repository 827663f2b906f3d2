package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;

import org.json.JSONObject;

/**
 * Success passes raw JSON for the caller to parse; failure passes only an ErrorCode.
 */
public interface MyAhaConfigUpNextDetailsInfoRequestListener {
	

	/**
	 * Notifies the client of successful getting UpNext details in JSON Object format.
	 * 
	 * @param contentInfo - up next content info
	 */
	public void configUpNextDetailsInfoSuccessful(JSONObject contentInfo);

	
	/**
	 * Notifies the client of failed UpNext details.
	 * 
	 * @param errorCode - error in getting up next details for content
	 */
	public void configUpNextDetailsInfoUnsuccessful(ErrorCode errorCode);

}
