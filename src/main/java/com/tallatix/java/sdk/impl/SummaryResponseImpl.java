/*
 * Provides JSON conversion for a summary response: toJSONObject returns an empty object,
 * initializeFromJSONObject reads nothing, and fromJSONObject returns null, so callers must handle
 * a null result.
 */
package com.tallatix.java.sdk.impl;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryResponseImpl implements IJsonFieldNameConstants {

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject();
    }

    public void initializeFromJSONObject(JSONObject jsonObj) throws JSONException {

    }

    public static SummaryResponseImpl fromJSONObject(JSONObject jsonObj) throws JSONException {
        return null;
    }

}
