/*
 * Success passes the raw JSONObject together with a WeatherConfigImpl; failure passes only an
 * error string.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.impl.WeatherConfigImpl;

import org.json.JSONObject;

public interface IGetWeatherConfig {
    void onResponse(final JSONObject jsonObject, WeatherConfigImpl weatherConfig);

    void onErrorResponse(String error);
}
