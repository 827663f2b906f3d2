/*
 * Parses the fields shared by server responses: the "status" object into a HashMap, the "stations"
 * array into StationModelImpl entries, and the "conVer" string. Subclasses call
 * initializeFromJSONObject from their own override before reading extra keys. They also build on
 * toJSONObject, which writes only conVer.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.model.impl.StationModelImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponseBase implements IJsonFieldNameConstants
{
    private static final String TAG = "ServerResponseBase";

    /**
     * Null until a response with a "status" object is parsed; mStations likewise stays null
     * without a "stations" array.
     */
    protected HashMap mStatus;
    protected List mStations;
    protected String mConVer;

    public HashMap getStatus()
    {
        return mStatus;
    }

    protected void setStatus(JSONObject jsonStatus) throws JSONException
    {
        this.mStatus = new HashMap();
        // Copies each top-level key with its raw value, so nested objects and arrays stay as
        // org.json types.
        for (Iterator i = jsonStatus.keys(); i.hasNext();)
        {
            String key = (String) i.next();
            mStatus.put(key, jsonStatus.get(key));
        }
    }

    public List getStations()
    {
        return mStations;
    }

    public String getConVer()
    {
        return mConVer;
    }

    protected void setConVer(String conVer)
    {
        this.mConVer = StringUtility.createCopy(conVer);
    }

    private void populateStationsList(JSONArray jsonStationList) throws JSONException
    {
        if (jsonStationList != null)
        {
            // Each call replaces the previous list; a non-object element makes getJSONObject throw
            // JSONException, which aborts the parse.
            mStations = new ArrayList();

            for (int i = 0; i < jsonStationList.length(); i++)
            {
                JSONObject currentStationJson = jsonStationList.getJSONObject(i);
                if (currentStationJson != null)
                {
                    StationModelImpl currentStation = StationModelImpl.fromJSONObject(currentStationJson);
                    mStations.add(currentStation);
                }
            }
        }
    }

    public void initializeFromJSONObject(JSONObject jsonObject) throws JSONException
    {
        if (jsonObject != null)
        {
            JSONObject jsonStatus = jsonObject.optJSONObject("status");
            if (jsonStatus != null)
            {
                setStatus(jsonStatus);
            }
            JSONArray jsonStationList = jsonObject.optJSONArray("stations");
            if (jsonStationList != null)
            {
                populateStationsList(jsonStationList);
            }

            // Read unconditionally, so a missing key is still passed on, as the empty string that
            // optString returns.
            setConVer(jsonObject.optString("conVer"));
        }
    }

    public JSONObject toJSONObject() throws JSONException
    {
        JSONObject jsonConfigChanges = new JSONObject();

        if (mConVer != null)
            jsonConfigChanges.put("conVer", getConVer());

        return jsonConfigChanges;
    }
}
