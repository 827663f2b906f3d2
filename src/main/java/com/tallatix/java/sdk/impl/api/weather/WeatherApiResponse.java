/*
 * Wraps the weather report built from a reply so it can travel as an ApiResponse; the report is
 * fixed at construction.
 */
package com.tallatix.java.sdk.impl.api.weather;

import com.tallatix.java.sdk.WeatherReport;
import com.tallatix.java.sdk.impl.api.ApiResponse;

public class WeatherApiResponse implements ApiResponse {

	private final WeatherReport mWeatherReport;
	
	public WeatherReport getWeatherReport() {
		return mWeatherReport;
	}
	
	public WeatherApiResponse(WeatherReport _weatherReport) {
		mWeatherReport = _weatherReport;
	}
}
