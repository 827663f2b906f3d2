/*
 * Represents a widget that lists stations, parsed from the top-level fields of a JSON object and
 * its "gridStationList" array. initializeFromJSONObject passes the object to the base class,
 * copies the scalar fields and turns each array element into a StationImpl; fromJSONObject wraps
 * this for a new instance. toJSONObject writes the fields back nested under a "data" key.
 * getMoreURL returns the more-stations data URL as it is, while getViewAllStationsURL rewrites the
 * page URL into a request for the first 20 stations.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.stationmanager.Station;
import com.tallatix.java.sdk.stationmanager.StationListWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete Class for handling StationList Widget
 * 
 * 
 */
public class StationListWidgetImpl extends WidgetBaseImpl implements StationListWidget, IJsonFieldNameConstants {
    
    /**
     * Set only through setServerKey; neither parsing nor toJSONObject touches it.
     */
    protected String         mServerKey;
    protected String         mSubHeader;
    protected String         mBaseStationUrl;
    protected String         mMoreStationText;
    protected String         mMoreStationPageUrl;
    protected String         mMoreStationDataUrl;
    /**
     * Comes from "totalCount" and is not checked against the size of mStationList, which holds
     * only the stations present in the array.
     */
    protected int            mTotalCount;
    /**
     * Null until a "gridStationList" array is parsed. After that it holds a fresh ArrayList of
     * Station objects.
     */
    protected  List          mStationList;   // List of Stations
    /**
     * Filled from "widgetNameId" during parsing, but not written by toJSONObject.
     */
    public String          mWidgetNameId;

    /*
     * API for StationListWidget
     * Defined via the interface
     */
    @Override
    public String getServerKey() {
        return mServerKey;
    }

    public void setServerKey( String key ){
        mServerKey = key;
    }
    
    @Override
    public String getSubHeader() {
        return (mSubHeader != null ? new String (mSubHeader) : null);
    }
    
    private void setSubHeader( String value ) {
        mSubHeader = value == null ? null : new String(value);
    }
    
    @Override
    public String getBaseStationURL() {
        return (mBaseStationUrl != null ? new String (mBaseStationUrl) : null);
    }
   
    private void setBaseStationURL( String value ) {
        mBaseStationUrl = value == null ? null : new String(value);
    }

    @Override
    public String getMoreStationText() {
        return (mMoreStationText != null ? new String (mMoreStationText) : null);
    }
   
    private void setMoreStationText( String value ) {
        mMoreStationText = value == null ? null : new String(value);
    }

    @Override
    public String getMoreStationPageUrl() {
        return (mMoreStationPageUrl != null ? new String (mMoreStationPageUrl) : null);
    }
    
    private void setMoreStationPageUrl( String value ) {
        mMoreStationPageUrl = value == null ? null : new String(value);
    }

    @Override
    public String getMoreStationDataUrl() {
        return (mMoreStationDataUrl != null ? new String (mMoreStationDataUrl) : null);
    }

    private void setMoreStationDataUrl( String value ) {
        mMoreStationDataUrl = value == null ? null : new String(value);
    }

    @Override
    public int getTotalCount() {
        return mTotalCount;
    }
    
    private void setTotalCount( int count ) {
        mTotalCount = count;
    }

    @Override
    public List getStationList() {
        // Returns the list itself, not a copy, so changes a caller makes to it show up in this
        // widget.
        if ( mStationList != null )
            return mStationList;
        return null;
    }

    @Override
    public String getWidgetNameId() {
        return mWidgetNameId;
    }

    @Override
    public void setWidgetNameId(String widgetNameId) {
        mWidgetNameId = widgetNameId;
    }
   
    /*
     * API for WidgetBase
     * Defined via the interface
     */
    @Override
    public void initializeFromJSONObject(JSONObject json) throws JSONException {
        if ( json != null ) {
            super.initializeFromJSONObject(json);

            // Scalar fields are overwritten on every call, with "" or 0 when a key is missing. The
            // station list is replaced only when the array is present, so a later call without it
            // keeps the earlier stations.
            setWidgetNameId(json.optString("widgetNameId"));
            setSubHeader(json.optString("subHeader"));
            setBaseStationURL(json.optString("baseStationUrl"));
            setMoreStationText(json.optString("moreStationText"));
            setMoreStationPageUrl(json.optString("moreStationPageUrl"));
            setMoreStationDataUrl(json.optString("moreStationDataUrl"));
            setTotalCount(json.optInt("totalCount"));

            JSONArray array = json.optJSONArray("gridStationList");
            if ( array != null ) {
                populateStationList(array);
            }
        }
    }
    
    public static StationListWidget fromJSONObject( JSONObject json ) throws JSONException { 
        StationListWidgetImpl stationList = new StationListWidgetImpl();
        stationList.initializeFromJSONObject( json );
        return stationList;
    }
    
    /**
     * Nests the fields under "data" rather than at the top level that initializeFromJSONObject
     * reads. It leaves out widgetNameId and the server key, and it always writes totalCount.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject mDataJson = new JSONObject();

    	if (mSubHeader != null)
    		mDataJson.put("subHeader", getSubHeader());
    	
    	if (mBaseStationUrl != null)
    		mDataJson.put("baseStationUrl", getBaseStationURL());
    
    	if (mMoreStationText != null)
    		mDataJson.put("moreStationText", getMoreStationText());
    
    	if (mMoreStationPageUrl != null)
    		mDataJson.put("moreStationPageUrl", getMoreStationPageUrl());
    	
    	if (mMoreStationDataUrl != null)
    		mDataJson.put("moreStationDataUrl", getMoreStationDataUrl());
    	
   		mDataJson.put("totalCount", getTotalCount());
   		
   		// The list holds Station objects rather than JSONObjects, so JSONArray's own conversion of
   		// the elements decides how each station is written, not StationImpl.toJSONObject.
   		if (mStationList != null)
   			mDataJson.put("gridStationList", new JSONArray(mStationList));

   		json.put("data", mDataJson);
        return json;
    }
       
    /*
     * Support Methods
     */
    private void populateStationList( JSONArray array ) throws JSONException {
        int len;

        len = array.length();
        // A new list replaces any earlier one. getJSONObject throws JSONException when an element
        // is not an object, which leaves mStationList holding only the stations read before it.
        mStationList = new ArrayList<Station>();
        for ( int i = 0; i < len; i++ ) {
            Station newStation= StationImpl.fromJSONObject(array.getJSONObject(i));
            mStationList.add(newStation);
        }
    }

	/**
	 * Falls back to "Stations" when TextUtil.isEmpty reports the sub-header empty.
	 */
	@Override
	public String getHeader() {
        String subHeader = getSubHeader();
        if ( TextUtil.isEmpty(subHeader) )
            return "Stations";
		return subHeader;
	}

	@Override
	public List getWidgetList() {
		return getStationList();
	}

	/**
	 * Yields the simple name "StationListWidget" from the interface's qualified name.
	 */
	@Override
    public String getType() {
        String className = StationListWidget.class.getName();
        if ( className != null )
            return className.substring(className.lastIndexOf(".")+1);
        return null;
    }

    @Override
    public String getMoreURL() {
        return getMoreStationDataUrl();
    }

    @Override
    public String getViewAllStationsURL() {
        // Always asks for the first page: start 0 and count 20.
        return getMoreStationsStrippedURL(getMoreStationPageUrl(), 0, 20);
    }
    
    private String getMoreStationsStrippedURL(String url, int start, int count) {
        /*
         * Strip off the leading URL path and the sessionId parameter,
         * then replace the encoded {START} and {COUNT} placeholders
         */
        String strippedURL = Util.stripLeadingUrlPath(url);

        // When called from getViewAllStationsURL, a query that carries
        // start=%7BSTART%7D&count=%7BCOUNT%7D becomes start=0&count=20. A URL without these
        // placeholders keeps its query as it stands after the sessionId removal.
        String returnVal = Util.stripParamterId(strippedURL, "sessionId");
        returnVal = Util.replace(returnVal, "%7BSTART%7D", Integer.toString(start));
        returnVal = Util.replace(returnVal, "%7BCOUNT%7D", Integer.toString(count));
        return returnVal;
    }

}
