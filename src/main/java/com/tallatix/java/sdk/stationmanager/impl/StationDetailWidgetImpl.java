/*
 * Holds the details of one station, read from the nested "stationDetail" object of a JSON response
 * and written back with the same nesting. initializeFromJSONObject first passes the whole object
 * to the base class, then copies each field through a private setter; fromJSONObject wraps this
 * for a fresh instance. Region is kept as JSON text and languages as one comma-separated string,
 * and toJSONObject turns them back into a JSON object and a JSON array. Each String getter returns
 * a new String built from its field rather than the field itself.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.stationmanager.StationDetailWidget;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provide implementation /stationDetail EndPoint data
 * 
 */
public class StationDetailWidgetImpl extends WidgetBaseImpl implements StationDetailWidget, IJsonFieldNameConstants {

    /**
     * The text fields stay null until parsed. Apart from mRegion and mLanguages, a key missing
     * from a parsed "stationDetail" object gives "" rather than null, because optString defaults
     * to an empty string.
     */
    protected String mName;
    /**
     * mPriority and the boolean flags read 0 or false both when never parsed and when the key is
     * missing. toJSONObject always writes them, so in its output an absent value cannot be told
     * apart from an explicit 0 or false.
     */
    protected int    mPriority;
    protected String mStationId;
    protected String mStationDescription;
    protected boolean mIsExplicit;
    protected boolean mIsDisabled;
    /**
     * Holds the "region" object serialized as JSON text. It stays null when the key is missing or
     * its value is not a JSON object.
     */
    protected String mRegion;
    protected String mSubHeader;
    protected boolean mIsUserPreset;
    protected String mCategoryPath;
    protected String mPublisherName;
    protected boolean mIsDeletable;
    protected String mHighlight;
    /**
     * Comma-separated language names, for example "en, fr" from ["en","fr"]. Only
     * populateLanguageList assigns it.
     */
    protected String mLanguages;
    protected String mTags;
    protected String mStationTitleShort;
    protected String mLogoSmallUrl;
    protected String mStationHomePage;
    protected String mPartnerLogoUrl;
    protected String mContentType;
    protected String mStationGroup;
    protected String mContentUrl;
    
    @Override
    public void initializeFromJSONObject( JSONObject json ) throws JSONException {
        // A null input leaves every field at its default. A missing "stationDetail" object leaves
        // this class's fields at their defaults, after the base class has read the top level.
        if ( json != null ) {
            super.initializeFromJSONObject(json);
            JSONObject data = json.optJSONObject("stationDetail");
            if ( data != null ) {
                setName(data.optString("name"));
                setPriority(data.optInt("priority"));
                setStationId(data.optString("id"));
                setStationDescription(data.optString("description"));
                setIsExplicit(data.optBoolean("explicit"));
                setIsDisabled(data.optBoolean("disabled"));
                // Region and languages are assigned only when present. Calling this again with an
                // object that lacks them keeps the values from the earlier call, while the other
                // fields are overwritten with defaults.
                JSONObject region = data.optJSONObject("region");
                if ( region != null )
                    setRegion(region.toString());
                setSubHeader(data.optString("subHeader"));
                setIsUserPreset(data.optBoolean("preset"));
                setCategoryPath(data.optString("categoryPath"));
                setPublisherName(data.optString("publisher"));
                setIsDeletable(data.optBoolean("deletable"));
                setHighlight(data.optString("highlight"));
                setTags(data.optString("tags"));
                // optJSONArray accepts only an array, so a "languages" value given as a plain
                // string leaves mLanguages unchanged.
                JSONArray languages = data.optJSONArray("languages");
                if ( languages != null )
                    populateLanguageList(languages);
                setStationTitleShort(data.optString("stationTitleShort"));
                setLogoSmallUrl(data.optString("logoSmallUrl"));
                setStationHomePageUrl(data.optString("stationHomepage"));
                setPartnerLogoUrl(data.optString("partnerLogoUrl"));
                setContentType(data.optString("contentType"));
                setStationGroup(data.optString("stationGroup"));
                setContentUrl(data.optString("contentUrl"));
            }
        }
    }
    
    /**
     * Returns a new instance even for null input, with every field at its default.
     */
    public static StationDetailWidget fromJSONObject( JSONObject json ) throws JSONException {
        StationDetailWidgetImpl stationDetailWidget = new StationDetailWidgetImpl();
        stationDetailWidget.initializeFromJSONObject(json);
        return stationDetailWidget;
    }
    
    /**
     * Puts ", " between elements: ["en","es","fr"] becomes "en, es, fr". An empty array gives ""
     * rather than null, because the loop body never runs.
     */
    private void populateLanguageList( JSONArray languages ) throws JSONException {
        StringBuffer sb = new StringBuffer();
        int numLanguages = languages.length();
        for ( int i = 0; i < numLanguages; i++ ) {
            if ( i == 0 )
                sb.append(languages.getString(i));
            else {
                sb.append(", ");
                sb.append(languages.getString(i));
            }
        }
        mLanguages = sb.toString();
    }
    
    /**
     * Builds {"stationDetail": {...}}, the nesting initializeFromJSONObject reads. Null text
     * fields are left out; priority and the four flags are always written.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject stationDetail = new JSONObject();
        if ( mName != null )
            stationDetail.put("name", getName());
        stationDetail.put("priority", this.mPriority);
        if ( mStationId != null)
            stationDetail.put("id", getStationId());
        if ( mStationDescription != null )
            stationDetail.put("description", getStationDescription());
        stationDetail.put("explicit", this.mIsExplicit);
        stationDetail.put("disabled", this.mIsDisabled);
        // region is held as JSON text, so write it back as an object
        if ( mRegion != null )
            stationDetail.put("region", new JSONObject(this.mRegion));
        if ( mSubHeader != null )
            stationDetail.put("subHeader", getSubHeader());
        stationDetail.put("preset", this.mIsUserPreset);
        if ( mCategoryPath != null )
            stationDetail.put("categoryPath", getCategoryPath());
        if ( mPublisherName != null )
            stationDetail.put("publisher", getPublisherName());
        stationDetail.put("deletable", this.mIsDeletable);
        if ( mHighlight != null )
            stationDetail.put("highlight", getHighlight());
        if ( mLanguages != null ) {
            // languages is a list (and JSONArray), but it is stored based on contract JSON object as a String
            // and will be returned as comma separated single String
            List<String> languageList = Arrays.asList(Util.split(this.mLanguages, ", "));
            // Convert to JSONArray
            JSONArray languages = new JSONArray(languageList);
            // The stored string was split on the same ", " separator that populateLanguageList
            // joins with, so "en, fr" goes back out as ["en","fr"].
            stationDetail.put("languages", languages);
        }
        if ( mTags != null )
            stationDetail.put("tags", getTags());
        if ( mStationTitleShort != null )
            stationDetail.put("stationTitleShort", getStationTitleShort());
        if ( mLogoSmallUrl != null )
            stationDetail.put("logoSmallUrl", getLogoSmallUrl());
        if ( mStationHomePage != null )
            stationDetail.put("stationHomepage", getStationHomePageUrl());
        if ( mPartnerLogoUrl != null )
            stationDetail.put("partnerLogoUrl", getPartnerLogoUrl());
        if ( mContentType != null )
            stationDetail.put("contentType", getContentType());
        if ( mStationGroup != null )
            stationDetail.put("stationGroup", getStationGroup());
        if ( mContentUrl != null  )
            stationDetail.put("contentUrl", getContentUrl());
        
        json.put("stationDetail", stationDetail);
        return json;
    }

    /**
     * This getter, like the other String getters here, returns a new String built from the field,
     * or null when the field is unset.
     */
    @Override
    public String getName() {
        return (mName != null ? new String(mName) : null);
    }
    
    /**
     * The setters are private, so callers outside this class hierarchy fill these fields only
     * through initializeFromJSONObject.
     */
    private void setName(String name) {
        mName = name == null ? null : new String(name);
    }

    @Override
    public int getPriority() {
        return this.mPriority;
    }
    
    private void setPriority( int priority ) {
        this.mPriority = priority;
    }

    @Override
    public String getStationId() {
        return ( mStationId != null ? new String(mStationId) : null );
    }
    
    private void setStationId( String stationId ) {
        mStationId = stationId == null ? null : new String(stationId);
    }

    @Override
    public String getStationDescription() {
        return (mStationDescription != null ? new String(mStationDescription) : null);
    }

    private void setStationDescription( String stationDescription ) {
        mStationDescription = stationDescription == null ? null : new String(stationDescription);
    }

    @Override
    public boolean isExplicit() {
        return this.mIsExplicit;
    }
    
    private void setIsExplicit( boolean explicit ) {
        this.mIsExplicit = explicit;
    }

    @Override
    public boolean isDisabled() {
        return mIsDisabled;
    }
    
    private void setIsDisabled( boolean disabled ) {
        this.mIsDisabled = disabled;
    }

    @Override
    public String getRegion() {
        return (mRegion != null ? new String(mRegion) : null);
    }
    
    private void setRegion( String region ) {
        // Unlike the other setters, this one stores the given reference without building a new
        // String. Its only caller passes a freshly produced toString() result.
        mRegion = region;
    }

    @Override
    public String getSubHeader() {
        return (mSubHeader != null ? new String(mSubHeader) : null);
    }
    
    private void setSubHeader( String subHeader ) {
        this.mSubHeader = subHeader == null ? null : new String(subHeader);
    }

    @Override
    public boolean isUserPreset() {
        return this.mIsUserPreset;
    }
    
    private void setIsUserPreset( boolean preset ) {
        this.mIsUserPreset = preset;
    }

    @Override
    public String getCategoryPath() {
        return mCategoryPath != null ? new String(mCategoryPath) : null;
    }
    
    private void setCategoryPath( String categoryPath ) {
        mCategoryPath = categoryPath == null ? null : new String(categoryPath);
    }

    @Override
    public String getPublisherName() {
        return (mPublisherName != null ? new String(mPublisherName) : null);
    }
    
    private void setPublisherName( String publisherName ) {
        mPublisherName = publisherName == null ? null : new String(publisherName);
    }

    @Override
    public boolean isDeletable() {
        return mIsDeletable;
    }
    
    private void setIsDeletable( boolean deletable ) {
        this.mIsDeletable = deletable;
    }

    @Override
    public String getHighlight() {
        return (mHighlight != null ? new String (mHighlight) : null);
    }
    
    private void setHighlight( String highlight ) {
        mHighlight = highlight == null ? null : new String(highlight);
    }

    @Override
    public String getLanguages() {
        return (mLanguages != null ? new String (mLanguages) : null);
    }

    @Override
    public String getStationTitleShort() {
        return (mStationTitleShort != null ? new String (mStationTitleShort) : null);
    }
    
    private void setStationTitleShort(String stationTitleShort) {
        mStationTitleShort = stationTitleShort == null ? null : new String(stationTitleShort);
    }
    
    @Override
    public String getLogoSmallUrl() {
        return (mLogoSmallUrl != null ? new String (mLogoSmallUrl) : null);
    }
    
    private void setLogoSmallUrl(String logoSmallUrl) {
        mLogoSmallUrl = logoSmallUrl == null ? null : new String(logoSmallUrl);
    }

    @Override
    public String getStationHomePageUrl() {
        return (mStationHomePage != null ? new String (mStationHomePage) : null);
    }
    
    private void setStationHomePageUrl(String stationHomePageUrl) {
        mStationHomePage = stationHomePageUrl == null ? null : new String(stationHomePageUrl);
    }

    @Override
    public String getPartnerLogoUrl() {
        return (mPartnerLogoUrl != null ? new String (mPartnerLogoUrl) : null);
    }
    
    private void setPartnerLogoUrl(String partnerLogoUrl) {
        mPartnerLogoUrl = partnerLogoUrl == null ? null : new String(partnerLogoUrl);
    }

    @Override
    public String getContentType() {
        return (mContentType != null ? new String (mContentType) : null);
    }
    
    private void setStationGroup(String stationGroup) {
        mStationGroup = stationGroup == null ? null : new String(stationGroup);
    }

    @Override
    public String getStationGroup() {
        return (mStationGroup != null ? new String (mStationGroup) : null);
    }
    
    private void setContentType(String contentType) {
        mContentType = contentType == null ? null : new String(contentType);
    }

    @Override
    public String getContentUrl() {
        return (mContentUrl != null ? new String(mContentUrl) : null);
    }
    
    private void setContentUrl(String contentUrl) {
        mContentUrl = contentUrl == null ? null : new String(contentUrl);
    }

    @Override
    public String getTags() {
        return (mTags != null ? new String (mTags) : null);
    }
    
    private void setTags( String tags ) {
        mTags = tags == null ? null : new String(tags);
    }

    /**
     * Returns the sub-header when there is one, for example "Top Picks" unchanged. It falls back
     * to the fixed title "Station Detail" when TextUtil.isEmpty reports the sub-header empty.
     */
    @Override
    public String getHeader() {
        String subHeader = getSubHeader();
        if ( TextUtil.isEmpty(subHeader) )
            return "Station Detail";
        return subHeader;
    }

    @Override
    public String getType() {
        // Keeps the part after the last dot of the interface's qualified name, giving
        // "StationDetailWidget". With no dot, lastIndexOf returns -1 and the whole name is kept.
        String className = StationDetailWidget.class.getName();
        if ( className != null )
            return className.substring(className.lastIndexOf(".")+1);
        return null;
    }

}
