package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;

import org.json.JSONObject;

/**
 * 
 * This interface defines interaction between sorting types preset request and response
 *
 */
public interface presetSortingTypesInfoRequestListener {
	/**
	 * Response callback for successful sorting types info request.
	 */
	void presetSortingTypesInfoSuccessful(JSONObject pSortingTypesInfoResp);

	/**
	 * Response callback for unsuccessful sorting types info request.
	 */
	void presetSortingTypesInfoUnsuccessful(ErrorCode pErrorCode);
}
