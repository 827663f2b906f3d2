/*
 * Represents one sub-category entry in a station-manager list, built from a JSON object together
 * with the category path it belongs to. fromJSONObject joins the last segment of that path to the
 * entry's query string to form the stored query URL, which also serves as the list-item ID.
 * toJSONObject writes back the non-empty fields.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.stationmanager.SubCategory;
import com.tallatix.java.sdk.stationmanager.WidgetListItemData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete class of a single Sub Category used by the station manager
 * 
 */
public class SubCategoryImpl extends WidgetListItemData implements SubCategory, IJsonFieldNameConstants {
    protected String   mSubCategoryName;
    protected String   mQueryStringURL;
    protected String   mCategoryImageURL;
     
    @Override
    public String getSubCategoryName() {
        return (mSubCategoryName != null ? new String(mSubCategoryName) : null);
    }
    
    @Override
    public String getQueryStringURL() {
        return (mQueryStringURL != null ? new String(mQueryStringURL) : null);
    }

    @Override
    public String getCategoryImageUrl() {
        return (mCategoryImageURL != null ? new String (mCategoryImageURL) : null);
    }
    
    public void setSubCategoryName( String value ) {
        mSubCategoryName = value == null ? null : new String(value);
    }
    
    public void setQueryStringURL( String value ) {
        mQueryStringURL = value == null ? null : new String(value);
    }
    
    public void setCategoryImageURL( String value ) {
        mCategoryImageURL = value == null ? null : new String(value);
    }

    /**
     * For categoryPath "music/rock" and queryString "genre=1", the stored URL becomes
     * "rock?genre=1"; a missing "queryString" key yields "rock?". The path is split before the
     * null check on json, so it is processed even when json is null.
     */
    public static SubCategory fromJSONObject( JSONObject json, String categoryPath ) throws JSONException {
        String genrePath;

        SubCategoryImpl newSubCategory = new SubCategoryImpl();
        String[] genreArray = Util.split(categoryPath,"/");
        genrePath = genreArray[genreArray.length - 1];
        if ( json != null ) { 
            newSubCategory.setSubCategoryName(json.optString("name"));
            newSubCategory.setQueryStringURL(genrePath + "?" + json.optString("queryString") );
            newSubCategory.setCategoryImageURL(json.optString("categoryImgUrl"));
        }
        return newSubCategory; 
    }
    
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();

        // Null and empty fields are left out. The "queryString" key receives the combined
        // path-and-query URL, not the original query string, so the output differs from the input
        // it was parsed from.
        if ( (mSubCategoryName != null ) && ! mSubCategoryName.equals(""))
            json.put("name", getSubCategoryName());
        if ( (mQueryStringURL != null) && ! mQueryStringURL.equals("") )
            json.put("queryString", getQueryStringURL());
        if ( (mCategoryImageURL != null) && ! mCategoryImageURL.equals("") )
            json.put("categoryImgUrl",getCategoryImageUrl());
        return json; 
    }

    @Override
    public String getTitle() {
        return getSubCategoryName();
    }

    @Override
    public String getWidgetListItemID() {
        return getQueryStringURL();
    }

    @Override
    public String getImageURL() {
        return getCategoryImageUrl();
    }
    
    /**
     * Returns a fixed value, distinct from the 4 that StationImpl returns.
     */
    @Override
    public int getWidgetType() {
        return 3;
    }

}
