/*
 * Turns a StationManagerApiBrowseRequest into browse JSON, posts it to the station manager browse
 * URL through ProtocolTransactionManager, and parses the reply into Category and Station lists
 * wrapped in a BrowseResponse. StationManagerApi calls constructBrowseRequest first and then
 * sendOffRequestAndPackageResponse, which sends through sendOffRequestAndProcessResponse. The
 * single shared instance keeps no mutable state between calls.
 */
package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionConstants;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseProcessor implements StaManProcessor, IJsonFieldNameConstants {
    private static final BrowseProcessor INSTANCE = new BrowseProcessor();

    public static BrowseProcessor getInstance() {
        return INSTANCE;
    }

    /**
     * Depth sent in the category filter; the value is fixed, so callers cannot choose a different
     * depth.
     */
    private static final int ONE = 1; // always this depth

    private BrowseProcessor() {
    }

    @Override
    public JSONObject constructBrowseRequest(ApiRequest apirequest) throws JSONException {

        // Only browse requests are accepted; any other type fails here before any JSON is built.
        if (!(apirequest instanceof StationManagerApiBrowseRequest)) {
            throw new IllegalArgumentException("Bad request type: " + apirequest);
        }
        StationManagerApiBrowseRequest request = (StationManagerApiBrowseRequest) apirequest;

        //Construct json objects
        JSONObject categoryFilterObj = new JSONObject();
        categoryFilterObj.put("categoryId", request.mCategoryId);
        categoryFilterObj.put("depth", ONE);

        JSONObject filtersObj = new JSONObject();
        filtersObj.put("categoryFilter", categoryFilterObj);
        filtersObj.put("returnMode", request.mReturnMode);
        filtersObj.put("pageSize", request.mPageSize);
        filtersObj.put("pageNum", request.mPageNumber);

        //Build request
        JSONObject retrieveStationsRequest = new JSONObject();
        // The session id comes from the SessionImpl singleton, not from the request's own
        // mSessionId. The result has the shape {sessionId, filters:{categoryFilter:{categoryId,
        // depth:1}, returnMode, pageSize, pageNum}}.
        retrieveStationsRequest.put("sessionId", SessionImpl.getInstance().getSessionId());
        retrieveStationsRequest.put("filters", filtersObj);

        return retrieveStationsRequest;
    }

    @Override
    public JSONObject sendOffRequestAndProcessResponse(final JSONObject request) throws JSONException {
        final String urlCharString = SessionConstants.getStamansBrowseUrl();

        // A null reply yields a null result, and reply text that is not a JSON object makes the
        // constructor throw JSONException.
        String responseString = ProtocolTransactionManager.getInstance().makeApiCall(urlCharString, request.toString());
        JSONObject responseObject = null;
        if (responseString != null) {
            responseObject = new JSONObject(responseString);

        }
        return responseObject;
    }

    @Override
    public ApiResponse sendOffRequestAndPackageResponse(final JSONObject request) throws JSONException {
        JSONObject responseJsonObject = null;
        // Both lists start empty, so a reply with no categories or stations still produces a
        // BrowseResponse with two empty lists.
        List categoryList = Collections.EMPTY_LIST;
        List stationList = Collections.EMPTY_LIST;

        try {
            // A null reply makes the next line throw, and the catch below turns that into a null
            // result.
            responseJsonObject = sendOffRequestAndProcessResponse(request);

            JSONObject jsonStatus = responseJsonObject.optJSONObject("status");
            // A status block with a non-zero code aborts parsing; a reply without a status block
            // is treated as success.
            if (jsonStatus != null && jsonStatus.optInt("code") != 0) {
                throw new Exception(jsonStatus.optString("msg"));
            }

            // process the categories
            JSONArray jsonArray = responseJsonObject.optJSONArray("category");
            if (jsonArray != null && jsonArray.length() != 0) {
                int length = jsonArray.length();
                categoryList = new ArrayList(length);
                for (int i = 0; i < length; i++) {
                    JSONObject categoryJsonObject = jsonArray.getJSONObject(i);
                    String chName = categoryJsonObject.optString("name");
                    String chCategoryId = categoryJsonObject.optString("categoryId");
                    // Categories carry an empty description because the reply fields read here
                    // give only name and id.
                    Category category = new Category(chName, chCategoryId, "");
                    categoryList.add(category);
                }
            }

            // process the stations
            jsonArray = responseJsonObject.optJSONArray("stationGroups");
            if (jsonArray != null && jsonArray.length() != 0) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject stationGroupJsonObject = jsonArray.getJSONObject(i);
                    // A null group is skipped before the break, so a later group can still supply
                    // the stations.
                    if (stationGroupJsonObject == null) continue;
                    JSONArray stationsJsonArray = stationGroupJsonObject.optJSONArray("stations");

                    if (stationsJsonArray != null && stationsJsonArray.length() != 0) {
                        int stationjLength = stationsJsonArray.length();
                        // Replaces the shared empty list with a list sized for this group's
                        // stations.
                        stationList = new ArrayList(stationjLength);
                        for (int j = 0; j < stationjLength; j++) {
                            JSONObject stationJsonObject = stationsJsonArray.getJSONObject(j);
                            String stationTitle = stationJsonObject.optString("stationTitleShort");
                            String stationId = stationJsonObject.optString("stationId");
                            String stationIconURL = stationJsonObject.optString("logoSmallUrl");
                            String stationProviderLogoURL = stationJsonObject.optString("contentProviderLogoURL");

                            boolean isStationPreset = stationJsonObject.optBoolean("preset");

                            Station station = new Station(stationTitle, stationId, stationIconURL, "", stationProviderLogoURL, isStationPreset);
                            stationList.add(station);
                        }
                    }
                    // Only the first non-null group is read. If that group has no stations, the
                    // station list stays empty even when later groups have stations.
                    break; // stop after the first station group
                }
            }

        } catch (Exception exception) {
            // Any failure, including a non-zero status, a missing reply or bad JSON, yields null
            // rather than an exception, so callers must check for null.
            return null;
        }
        return new BrowseResponse(categoryList, stationList);
    }

}
