package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.api.ApiRequest;

/**
 * Read by PresetProcessor, which sends the station id inside a one-element array.
 */
public class StationManagerApiPresetRequest implements ApiRequest {
    /**
     * The request name.
     */
    private static final String NAME = "PRESET";

    /** The station id. */
    final String mStationId;
    /** The action. */
    final String mAction;

    /**
     * Constructs a StationManagerApiPresetRequest with the supplied station id and action.
     *
     * @param stationId The station id.
     * @param action The action.
     */
    public StationManagerApiPresetRequest(String stationId, String action) {
        // Both values are sent to the server as given.
        mStationId = stationId;
        mAction = action;
    }

    @Override
    public String getRequestName() {
        return NAME;
    }
}
