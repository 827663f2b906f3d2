/*
 * Contract for turning a weather request into a response; WeatherApi looks up one per request
 * class.
 */
package com.tallatix.java.sdk.impl.api.weather;

import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;

import org.json.JSONException;

public interface WeatherProcessor {
	ApiResponse sendOffRequestAndPackageResponse(final ApiRequest _request) throws JSONException;
}
