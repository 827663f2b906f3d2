/*
 * Exposes weather calls through the shared API base by sending each request to a processor chosen
 * by the request's class. The map is filled once, in the static block, with
 * DefaultWeatherProcessor for WeatherApiRequest. Only processRequest works; the two JSON-building
 * entry points always throw UnsupportedOperationException.
 */
package com.tallatix.java.sdk.impl.api.weather;

import com.tallatix.java.sdk.impl.api.AhaApi;
import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherApi extends AhaApi {
    private static final WeatherApi INSTANCE = new WeatherApi();
    private static final Map processors = new HashMap();

    static {
        processors.put(WeatherApiRequest.class, DefaultWeatherProcessor.getInstance());
    }

    public static AhaApi getInstance() {
        return INSTANCE;
    }

    private WeatherApi() {
    }

    @Override
    public JSONObject constructRequestObject(final ApiRequest _request) throws JSONException {
        throw new UnsupportedOperationException("NOT SUPPORTED! Use processRequest instead.");
    }

    @Override
    public JSONObject processApiRequest(final JSONObject _obj, final ApiRequest _request) throws JSONException {
        throw new UnsupportedOperationException("NOT SUPPORTED! Use processRequest instead.");
    }

    @Override
    public ApiResponse processRequest(final ApiRequest _request) throws JSONException {
        // Lookup uses the exact runtime class, so a subclass of WeatherApiRequest finds no entry
        // and this line throws NullPointerException.
        return ((WeatherProcessor) processors.get(_request.getClass())).sendOffRequestAndPackageResponse(_request);
    }
}
