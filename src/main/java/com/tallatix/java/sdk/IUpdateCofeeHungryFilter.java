/*
 * Callback receiving a response string, or an error code string on failure.
 */
package com.tallatix.java.sdk;

public interface IUpdateCofeeHungryFilter {
	void onResponse(String response);
	void onError(String errorCode);

}
