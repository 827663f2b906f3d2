package com.tallatix.java.sdk.impl;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class BeaconResponseImpl.
 * 
 * This class provides the data structure for getting the response from the Beacon
 * Some of the important properties are 
 * mUpdateTime: update time which is coming from the beacon
 * mBeaconInterval: the time interval
 * mData: data list
 */
public class BeaconResponseImpl extends ServerResponseBase implements IJsonFieldNameConstants {

    /** The Constant TAG. */

    private static final String TAG = BeaconResponseImpl.class.getSimpleName();

    /** The m update time. */
    private long mUpdateTime;

    /** The m beacon interval. */
    private int mBeaconInterval;

    /** The m data. */
    private List mData;

    /**
     * From json object.
     *
     * @param json the json
     * @return the beacon response impl
     * @throws JSONException the jSON exception
     */
    public static BeaconResponseImpl fromJSONObject(JSONObject json) throws JSONException {
        // A null json yields an object with zero update time and interval.
        BeaconResponseImpl obj = new BeaconResponseImpl();
        obj.initializeFromJSONObject(json);
        return obj;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.mUpdateTime = updateTime;
    }

    /**
     * Gets the beacon interval.
     * 
     * @return the beacon interval
     */
    public int getBeaconInterval() {
        return mBeaconInterval;
    }

    /**
     * Sets the beacon interval.
     *
     * @param beaconInterval the new beacon interval
     */
    public void setBeaconInterval(int beaconInterval) {
        this.mBeaconInterval = beaconInterval;
    }

    /**
     * Gets the data.
     * @return the data
     */
    public List getData() {
        return mData;
    }

    /**
     * Sets the data.
     *
     * @param data the new data
     */
    public void setData(List data) {
        this.mData = data;
    }

    /** {@inheritDoc} */
    @Override
    public void initializeFromJSONObject(JSONObject json) throws JSONException {
        // With null input, all fields keep their defaults.
        if (json != null) {
            super.initializeFromJSONObject(json);
            // optLong and optInt return 0 when the key is missing or not numeric.
            setUpdateTime(json.optLong("updateTime"));
            setBeaconInterval(json.optInt("beaconInterval"));
        }
    }

    /** {@inheritDoc} */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        // Only updateTime and beaconInterval are added to the base fields. mData is never
        // serialized or parsed here and is set only through setData.
        JSONObject retVal = super.toJSONObject();
        retVal.put("updateTime", getUpdateTime());
        retVal.put("beaconInterval", getBeaconInterval());
        return retVal;
    }

}
