package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;

import org.json.JSONObject;

/**
 * 
 * This interface defines interaction between config details request and response
 *
 */
public interface myAhaConfigDetailsInfoRequestListener {
	/**
	 * Response callback for successful config details request.
	 */
	void configDetailsInfoSuccessful(JSONObject pConfigDetailsInfoResp);

	/**
	 * Response callback for unsuccessful config details request.
	 */
	void configDetailsInfoUnsuccessful(ErrorCode pErrorCode);
}
