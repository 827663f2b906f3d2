/*
 * Carries a session id and a station id for a station info request named "STATION_INFO".
 * StationManagerApi routes it to InfoProcessor, which reads neither field.
 */
package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.api.ApiRequest;

public class StationManagerApiStationInfoRequest implements ApiRequest {
    private static final String NAME ="STATION_INFO";
    final String mSessionId;
    final String mStationId;

    public StationManagerApiStationInfoRequest(String sessionId, String stationId) {
        mSessionId = sessionId;
        mStationId = stationId;
    }

    @Override
    public String getRequestName() {
        return NAME;
    }
}
