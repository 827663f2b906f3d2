/*
 * Contract for one processor per station manager request type: build the JSON from an ApiRequest,
 * send it and return the raw JSON reply, or send it and wrap the reply in an ApiResponse.
 */
package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An API processor.
 */
interface StaManProcessor {
    JSONObject constructBrowseRequest(ApiRequest apirequest) throws JSONException;

    JSONObject sendOffRequestAndProcessResponse(JSONObject request) throws JSONException;

    ApiResponse sendOffRequestAndPackageResponse(JSONObject request) throws JSONException;
}
