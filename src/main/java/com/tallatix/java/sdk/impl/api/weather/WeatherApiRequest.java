/*
 * Holds the inputs of one weather query. They are set once in the constructor and read by the
 * weather processor when it builds the JSON body. getRequestName always returns "WEATHER".
 */
package com.tallatix.java.sdk.impl.api.weather;

import com.tallatix.java.sdk.enums.MeasureUnits;
import com.tallatix.java.sdk.impl.api.ApiRequest;

public class WeatherApiRequest implements ApiRequest {

    private static final String NAME = "WEATHER";
    private final double mLatitude;
    private final double mLongitude;
    private final MeasureUnits mMeasureUnits;
    private final String mLanguage;
    private final boolean mIsDetailed;

    /**
     * Values are stored as given, with no range or null checks; a null units argument only fails
     * later, when the processor reads it.
     */
    public WeatherApiRequest(double _latitude, double _longitude, MeasureUnits units, String _language, boolean _isDetailed) {

        mLatitude = _latitude;
        mLongitude = _longitude;
        mMeasureUnits = units;
        mLanguage = _language;
        mIsDetailed = _isDetailed;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public double getLattitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public MeasureUnits getUnits() {
        return mMeasureUnits;
    }

    public boolean isDetailed() {
        return mIsDetailed;
    }

    @Override
    public String getRequestName() {
        return NAME;
    }
}
