/*
 * Models one station entry read from a flat JSON object and exposes it both through the Station
 * interface and as a list item of WidgetListItemData. fromJSONObject fills a new instance through
 * the public setters, and toJSONObject writes the same top-level keys back. The list-item methods
 * map title, subtitle and item ID onto the name, the short info and the query string.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.StringUtility;
import com.tallatix.java.sdk.stationmanager.Station;
import com.tallatix.java.sdk.stationmanager.WidgetListItemData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the Station from the station manager
 * 
 */
public class StationImpl extends WidgetListItemData implements Station, IJsonFieldNameConstants {
    /**
     * The text fields are null on a fresh instance. After fromJSONObject, a missing key gives ""
     * because optString defaults to an empty string.
     */
    protected String mShortStationInfo; // Used as subtitle
    protected String mName;
    protected String mId;
    protected int mPriority;
    protected boolean mIsDisabled;
    protected boolean mIsPreset;
    protected boolean mIsExplicit;
    /**
     * Read with optInt, so a missing or non-numeric "nearby" value becomes 0.
     */
    protected int mNearby;
    protected String mHighlight;
    protected String mStationQueryString;
    protected String mStationLogoSmallUrl;
    
    /**
     * Null input still returns a new instance, with every field at its default.
     */
    public static StationImpl fromJSONObject( JSONObject json ) throws JSONException {
        StationImpl station = new StationImpl();
        if ( json != null ) {
            station.setName(json.optString("name"));
            station.setId(json.optString("id"));
            station.setPriority(json.optInt("priority"));
            station.setIsDisabled(json.optBoolean("disabled"));
            station.setIsPreset(json.optBoolean("preset"));
            station.setIsExplicit(json.optBoolean("explicit"));
            station.setNearby(json.optInt("nearby"));
            station.setHighlight(json.optString("highlight"));
            station.setShortStationInfo(json.optString("shortStationInfo"));
            station.setStationQueryString(json.optString("stationQueryString"));
            station.setStationLogoSmallUrl(json.optString("logoSmallUrl"));
        }
        return station;
    }
    
    /**
     * The fields are written at the top level of the returned object, the same layout
     * fromJSONObject reads.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject station = new JSONObject();
        if ( mName != null )
            station.put("name", getName());
        if ( mId != null )
            station.put("id", getId());
        // The int and boolean fields are written unconditionally. A station built from null input
        // therefore serializes with priority and nearby 0 and all flags false.
        station.put("priority", mPriority);
        station.put("disabled", this.mIsDisabled);
        station.put("preset", this.mIsPreset);
        station.put("explicit", this.mIsExplicit);
        // Highlight and short info are put without a null check. org.json's put removes the key
        // when the value is null, so an unset value is simply absent from the output.
        station.put("highlight",this.mHighlight);
        station.put("nearby", getNearby());
        station.put("shortStationInfo", getShortStationInfo());
        if ( mStationQueryString != null )
            station.put("stationQueryString", getStationQueryString());
        if ( mStationLogoSmallUrl != null )
            station.put("logoSmallUrl", getStationLogoSmallUrl());
        return station;
    }
    
    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.stationmanager.Station#getName()
     */
    @Override
    public String getName() {
        return (mName != null ? new String(mName) : null);
    }
    
    /**
     * These setters are public, so a parsed station can still be changed. Each string setter
     * passes its value through StringUtility.createCopy.
     */
    public void setName( String name ) {
        mName = StringUtility.createCopy(name);
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.stationmanager.Station#getId()
     */
    @Override
    public String getId() {
        return (mId != null ? new String(mId) : null);
    }

    public void setId( String id ) {
        mId = StringUtility.createCopy(id);
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.stationmanager.Station#getPriority()
     */
    @Override
    public int getPriority() {
        return this.mPriority;
    }
    
    public void setPriority( int priority ) {
        this.mPriority = priority;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.stationmanager.Station#isDisabled()
     */
    @Override
    public boolean isDisabled() {
        return mIsDisabled;
    }
    
    public void setIsDisabled( boolean disabled ) {
        this.mIsDisabled = disabled;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.stationmanager.Station#isExplicit()
     */
    @Override
    public boolean isExplicit() {
        return this.mIsExplicit;
    }
    
    public void setIsExplicit( boolean explicit ) {
        this.mIsExplicit = explicit;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.stationmanager.Station#isPreset()
     */
    @Override
    public boolean isPreset() {
        return this.mIsPreset;
    }
    
    public void setIsPreset( boolean preset ) {
        this.mIsPreset = preset;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.stationmanager.Station#getNearby()
     */
    @Override
    public int getNearby() {
        return this.mNearby;
    }

    public void setNearby(  int nearby ) {
        this.mNearby = nearby;    
    }
    
    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.stationmanager.Station#getStationQueryString()
     */
    @Override
    public String getStationQueryString() {
        return (mStationQueryString != null ? new String(mStationQueryString) : null);
    }
    
    public void setStationQueryString( String stationQueryString ) {
        mStationQueryString = StringUtility.createCopy(stationQueryString);
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.stationmanager.Station#getStationLogoSmallUrl()
     */
    @Override
    public String getStationLogoSmallUrl() {
        return ( mStationLogoSmallUrl != null ? new String(mStationLogoSmallUrl) : null);
    }
    
    public void setStationLogoSmallUrl( String logoSmallUrl ) {
        mStationLogoSmallUrl = StringUtility.createCopy(logoSmallUrl);
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.stationmanager.Station#getShortStationInfo()
     */
    @Override
    public String getShortStationInfo() {
        // Returns the field itself instead of a new String, unlike the name, ID, query string and
        // logo getters; getHighlight does the same.
        return mShortStationInfo;
    }
    
    public void setShortStationInfo( String shortInfo ) {
        mShortStationInfo = StringUtility.createCopy(shortInfo);
    }
    
    public void setHighlight( String highlight ) {
        mHighlight = StringUtility.createCopy(highlight);
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.stationmanager.Station#getHighlight()
     */
    @Override
    public String getHighlight() {
        return mHighlight;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    /**
     * The list-item ID is the station query string, not the value from getId().
     */
    @Override
    public String getWidgetListItemID() {
        return getStationQueryString();
    }

    @Override
    public String getSubTitle() {
        return getShortStationInfo();
    }
    
    /**
     * Returns a fixed value, distinct from the 3 that SubCategoryImpl returns.
     */
    @Override
    public int getWidgetType() {
        return 4;
    }
}
