package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionConstants;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;
import com.tallatix.java.sdk.impl.enums.StatusCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds, sends and unpacks station manager preset calls. It is a stateless singleton shared by
 * StationManagerApi.
 */
public class PresetProcessor implements StaManProcessor, IJsonFieldNameConstants {
    private static final PresetProcessor INSTANCE = new PresetProcessor();

    public static PresetProcessor getInstance() {
        return INSTANCE;
    }

    private PresetProcessor() {
    }

    /**
     * Constructs the JSON parameters for the station manager preset request.
     *
     * @param apirequest The StationManagerApiPresetRequest.
     * @return Returns the JSONObject containing the parameters for the station manager preset request.
     */
    public JSONObject constructBrowseRequest(ApiRequest apirequest) throws JSONException {

        // Only preset requests are accepted; any other type throws IllegalArgumentException.
        if (!(apirequest instanceof StationManagerApiPresetRequest)) {
            throw new IllegalArgumentException("Bad request type: " + apirequest);
        }
        StationManagerApiPresetRequest request = (StationManagerApiPresetRequest) apirequest;

        //Construct json objects
        JSONObject presetRequest = new JSONObject();
        presetRequest.put("sessionId", SessionImpl.getInstance().getSessionId());
        presetRequest.put("action", request.mAction);
        // The single station id is sent wrapped in a JSON array, e.g. "stationId": ["abc"].
        JSONArray supportedArray = new JSONArray();
        supportedArray.put(request.mStationId);
        presetRequest.put("stationId", supportedArray);
        return presetRequest;
    }

    /**
     * Sends the station manager preset request to the station manager server.
     *
     * @param request The JSONObject containing the request parameters.
     * @return the response JSONObject;
     */
    public JSONObject sendOffRequestAndProcessResponse(JSONObject request) throws JSONException {
        final String urlCharString = SessionConstants.getStamansPresetUrl();

        String responseString = ProtocolTransactionManager.getInstance().makeApiCall(urlCharString, request.toString());
        JSONObject responseObject = null;
        // No response string gives null. A string that is not valid JSON throws JSONException.
        if (responseString != null) {
            responseObject = new JSONObject(responseString);
        }
        return responseObject;
    }

    /**
     * Sends the station manager preset request to the station manager server.
     *
     * @param request The JSONObject containing the request parameters.
     * @return the response ApiResponse;
     */
    @Override
    public ApiResponse sendOffRequestAndPackageResponse(final JSONObject request) throws JSONException {
        // A response with no status block is reported as code 0, the same as an explicit zero. No
        // response at all is reported as a network error.
        JSONObject response = sendOffRequestAndProcessResponse(request);
        if (response == null) {
            return new PresetResponse(StatusCode.STATUS_CODE_NETWORK_ERROR.getStatusCode());
        }
        JSONObject status = response.optJSONObject("status");
        return status != null ? new PresetResponse(status.optInt("code")) : new PresetResponse(0);
    }
}
