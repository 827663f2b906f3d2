/*
 * Station info processor that does no network work. It builds no request JSON, passes any request
 * straight through, and packages an empty InfoResponse. Through StationManagerApi.processRequest,
 * the null from constructBrowseRequest reaches sendOffRequestAndPackageResponse, which ignores it.
 */
package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

class InfoProcessor implements StaManProcessor {
    private static final InfoProcessor INSTANCE = new InfoProcessor();

    public static InfoProcessor getInstance() {
        return INSTANCE;
    }

    private InfoProcessor() {
    }

    public JSONObject constructBrowseRequest(ApiRequest request) throws JSONException {
        return null;
    }

    public JSONObject sendOffRequestAndProcessResponse(JSONObject request) throws JSONException {
        return request;
    }

    @Override
    public ApiResponse sendOffRequestAndPackageResponse(JSONObject request) throws JSONException {
        return new InfoResponse();
    }
}
