/*
 * Callback receiving a JSONObject plus a temporary auth token string, or an error message.
 */
package com.tallatix.java.sdk;

import org.json.JSONObject;

public interface IResetPassword {
	void onResponse(JSONObject jsonRespObject,String tempAuthToken);
	void onErrorResponse(String message);
}
