package com.tallatix.java.sdk.impl;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryResponseImpl implements IJsonFieldNameConstants {

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObj = new JSONObject();

        return jsonObj;
    }

    public void initializeFromJSONObject(JSONObject jsonObj) throws JSONException {

    }

    /**
     * Returns null for any input; the JSON argument is not read.
     */
    public static SummaryResponseImpl fromJSONObject(JSONObject jsonObj) throws JSONException {
        SummaryResponseImpl instance = null;

        return instance;
    }

}
