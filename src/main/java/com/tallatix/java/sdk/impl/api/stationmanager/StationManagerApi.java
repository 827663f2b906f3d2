/*
 * Routes station manager requests to the processor registered for the request's exact class. The
 * lookup uses getClass, so a subclass of a registered request type is not found. Any unregistered
 * class makes the map return null and the cast call throw NullPointerException. The three
 * processors are shared singletons registered once at class load.
 */
package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.api.AhaApi;
import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class StationManagerApi extends AhaApi {
    private static final StationManagerApi INSTANCE = new StationManagerApi();
    private static final Map processors = new HashMap();
    static {
        processors.put(StationManagerApiBrowseRequest.class, BrowseProcessor.getInstance());
        processors.put(StationManagerApiPresetRequest.class, PresetProcessor.getInstance());
        processors.put(StationManagerApiStationInfoRequest.class, InfoProcessor.getInstance());
    }

    public static AhaApi getInstance() {
        return INSTANCE;
    }

    private StationManagerApi() {
    }

    public JSONObject constructRequestObject(ApiRequest request) throws JSONException {
        return ((StaManProcessor) processors.get(request.getClass())).constructBrowseRequest(request);
    }

    /**
     * Sends already-built JSON and returns the raw reply; the apiRequest is used only to choose
     * the processor.
     */
    public JSONObject processApiRequest(JSONObject request, ApiRequest apiRequest) throws JSONException {
        return ((StaManProcessor) processors.get(apiRequest.getClass())).sendOffRequestAndProcessResponse(request);
    }

    @Override
    public ApiResponse processRequest(ApiRequest apiRequest) throws JSONException {
        // Builds the JSON with the processor for this request class and then has the same
        // processor send it and package the reply.
        return ((StaManProcessor) processors.get(apiRequest.getClass())).sendOffRequestAndPackageResponse(constructRequestObject(apiRequest));
    }
}
