/*
 * Turns a weather request into a JSON call, and turns the JSON reply into a weather report. The
 * request fields and the current session id go into an inner object placed under "weatherRequest".
 * That text is sent through ProtocolTransactionManager.makeApiCall to the weather URL from
 * SessionConstants. The reply's "weatherResponse" object is then handed to WeatherReportImpl and
 * wrapped in a WeatherApiResponse. One shared instance is created when the class loads.
 */
package com.tallatix.java.sdk.impl.api.weather;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionConstants;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.WeatherReportImpl;
import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;
import com.tallatix.java.sdk.log.ALog;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultWeatherProcessor implements WeatherProcessor, IJsonFieldNameConstants {
    private static final String TAG = "DefaultWeatherProcessor";
    private static WeatherProcessor INSTANCE = new DefaultWeatherProcessor();

    public static WeatherProcessor getInstance() {
        return INSTANCE;
    }

    private DefaultWeatherProcessor() {
    }

    @Override
    public ApiResponse sendOffRequestAndPackageResponse(final ApiRequest request) throws JSONException {
        // Any ApiRequest other than a WeatherApiRequest throws ClassCastException here.
        final WeatherApiRequest weatherCurrentRequestOp = (WeatherApiRequest) request;

        final JSONObject weatherRequestJsonObj = new JSONObject();
        weatherRequestJsonObj.put("sessionId", SessionImpl.getInstance().getSessionId());
        // Coordinates and the detail flag travel as strings: a latitude of 37.5 becomes "37.5",
        // and isDetailed true becomes "1".
        weatherRequestJsonObj.put("lat", String.valueOf(weatherCurrentRequestOp.getLattitude()));
        weatherRequestJsonObj.put("lon", String.valueOf(weatherCurrentRequestOp.getLongitude()));
        // A null unit setting fails here with NullPointerException.
        weatherRequestJsonObj.put("measureUnits", weatherCurrentRequestOp.getUnits().getMeasureUnitString());
        weatherRequestJsonObj.put("language", weatherCurrentRequestOp.getLanguage());
        weatherRequestJsonObj.put("detail", ((weatherCurrentRequestOp.isDetailed()) ? "1" : "0"));

        final JSONObject weatherRequestRootJsonObj = new JSONObject();
        // The resulting body has the shape
        // {"weatherRequest":{"sessionId":...,"lat":...,"lon":...,...}}.
        weatherRequestRootJsonObj.put("weatherRequest", weatherRequestJsonObj);

        ALog.d(TAG, "Latitude : " + String.valueOf(weatherCurrentRequestOp.getLattitude()));
        ALog.d(TAG, "Longitude : " + String.valueOf(weatherCurrentRequestOp.getLongitude()));
        ALog.d(TAG, "Measure Units : " + weatherCurrentRequestOp.getUnits().getMeasureUnitString());
        ALog.d(TAG, "Language : " + weatherCurrentRequestOp.getLanguage());
        ALog.d(TAG, "Detail : " + (weatherCurrentRequestOp.isDetailed() ? "1" : "0"));
        ALog.d(TAG, "WEATHER_REQUEST JSON : " + weatherRequestRootJsonObj.toString());

        final String weatherRequestReceivedData = ProtocolTransactionManager.
                getInstance().makeApiCall(SessionConstants.getStamansWeatherUrl(), weatherRequestRootJsonObj.toString());

        // Reply text that is not JSON, or a reply with no "weatherResponse" object, raises
        // JSONException, which propagates to the caller.
        final JSONObject weatherResponseRootJsonObj = new JSONObject(weatherRequestReceivedData);

        final JSONObject weatherResponseJsonObj = weatherResponseRootJsonObj.getJSONObject("weatherResponse");

        ALog.d(TAG, "WEATHER_RESPONSE JSON : " + weatherResponseJsonObj.toString());

        final WeatherReportImpl weatherReport = new WeatherReportImpl(weatherResponseJsonObj);

        return new WeatherApiResponse(weatherReport);
    }
}
