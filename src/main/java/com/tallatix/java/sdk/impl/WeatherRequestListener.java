package com.tallatix.java.sdk.impl;

import org.json.JSONObject;

/**
 * 
 * This interface defines interaction between weather request and response
 *
 */
public interface WeatherRequestListener
{

	/**
	 * Response callback for successful weather request.
	 */
	void weatherRequestSuccessful(JSONObject res);

	/**
	 * Response callback for unsuccessful weather request.
	 */
	void weatherRequestUnsuccessful();
}
