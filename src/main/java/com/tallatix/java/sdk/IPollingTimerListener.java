/*
 * Polling callback whose success method also receives an integer interval with the jingle.
 */
package com.tallatix.java.sdk;

public interface IPollingTimerListener {
	void onResponse(boolean isPollingRequired, String jingle, int interval);
	void onErrorResponse(String errorMessage);
}
