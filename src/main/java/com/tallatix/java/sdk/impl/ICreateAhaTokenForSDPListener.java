/*
 * Callback pair for token creation: success hands over a JSONObject token, failure an ErrorCode.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;

import org.json.JSONObject;

public interface ICreateAhaTokenForSDPListener {

	public void CreateSessionSuccessful(JSONObject ahaToken);

	public void CreateSessionUnSuccessful(ErrorCode code);

}
