/*
 * Callback receiving either a response string or an error code string.
 */
package com.tallatix.java.sdk;

public interface IReOrderCity {
	void onResponse(String response);
	void onError(String errorCode);
}
