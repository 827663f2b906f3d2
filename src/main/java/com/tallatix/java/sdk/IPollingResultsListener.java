/*
 * Callback receiving a polling-required flag and jingle, or an error message.
 */
package com.tallatix.java.sdk;

public interface IPollingResultsListener {
	void onResponse(boolean isPollingRequired, String jingle);
	void onErrorResponse(String errorMessage);
}
