/*
 * Callback receiving a jingle string on success, or an error code and message.
 */
package com.tallatix.java.sdk;

public interface ISearchSuggestionListener {
	void onSuccessResponse(String jingle);
	void onErrorResponse(String errorCode, String errorMessage);
}
