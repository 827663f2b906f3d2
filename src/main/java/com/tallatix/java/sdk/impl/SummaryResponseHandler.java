/*
 * Declares the callback that receives a summary response as a JSONObject.
 */
package com.tallatix.java.sdk.impl;

import org.json.JSONObject;

public interface SummaryResponseHandler {

	void onSummaryResponse(JSONObject summaryResponseObj);
	
}
