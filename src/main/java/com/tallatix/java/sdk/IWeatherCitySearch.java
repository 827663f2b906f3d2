/*
 * Success delivers a jingle plus WeatherSearchResultsImpl results; failure delivers an error code
 * and message.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.impl.WeatherSearchResultsImpl;

public interface IWeatherCitySearch {
	void onSuccessResponse(String jingle, WeatherSearchResultsImpl weatherSearchResults);
	void onErrorResponse(String errorCode, String errorMessage);
}
