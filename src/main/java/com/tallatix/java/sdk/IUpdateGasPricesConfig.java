/*
 * Callback receiving a response string, or an error message on failure.
 */
package com.tallatix.java.sdk;

public interface IUpdateGasPricesConfig {
	void onResponse(String response);
	void onErrorResponse(String errorMessage);
}
