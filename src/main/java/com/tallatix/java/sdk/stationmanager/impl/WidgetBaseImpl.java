/*
 * Holds the fields shared by single widgets: data URL, header, item list, more-data URL and name
 * id. initializeFromJSONObject reads only "dataURL", and the shown subclasses call it before
 * reading their own keys. The other fields are filled only through setters. Several accessors
 * return fixed values, such as null URLs and headers and a zero item count, which subclasses can
 * override.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.stationmanager.WidgetBase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetBaseImpl implements WidgetBase,
		IJsonFieldNameConstants {

	protected String mDataUrl ;
	private String mHeader;
	private List mWidgetList;
	private int mTotalCountOfListItems;
	private String mMoreDataURL;
	private String mWidgetNameId;

	public String getDataUrl() {
		return (mDataUrl != null) ? new String(mDataUrl) : null;
	}

	@Override
	public String getType() {
		String type = WidgetBase.class.getName();
		if(type != null) {
			return type.substring(type.lastIndexOf(".") + 1);
		}
		return type;
	}

	public String getWidgetHeader() {
		return null;
	}
	@Override
	public List getWidgetItemList() {
		return mWidgetList;
	}

	@Override
	public String getViewAllStationsURL() {
		
		return null;
	}

	@Override
	public String getMoreURL() {
		return mMoreDataURL;
	}
	public void setMoreURL(String pDataUrl) {
		mMoreDataURL = pDataUrl;
	}
	@Override
	public int getTotalWidgetListItemCount() {
		return 0;
	}

	
    /**
     * Null unless set with setWidgetNameId. TwoByOneBannerWidgetImpl overrides it.
     */
    @Override
    public String getWidgetNameId() {
        return mWidgetNameId;
    }
    
    public void setWidgetNameId(String pWidgetNameId) {
			mWidgetNameId = pWidgetNameId;
	}

	public void setDataUrl(String pDataUrl) {
		mDataUrl = (pDataUrl == null) ? null : new String(pDataUrl);
	}

	public void initializeFromJSONObject(JSONObject pJsonObject)
			throws JSONException {
		if(pJsonObject != null) {
			// A missing key stores an empty string. WidgetListImpl and WidgetGroupsImpl later
			// overwrite this value with the outer widget entry's "dataURL".
			setDataUrl(pJsonObject.optString("dataURL"));
		}
	}

	public String getHeader() {
		return mHeader;
	}

	/**
	 * @param pHeader the header to set
	 */
	public void setHeader(String pHeader) {
		mHeader = pHeader;
	}

	public List getWidgetList() {
		return mWidgetList;
	}

	public void setWidgetList(List pWidgetList) {
		mWidgetList = pWidgetList;
	}
	
	/**
	 * Recounts from getWidgetList() on every call and replaces any count given to
	 * setTotalCountOfListItems. Because TwoByOneBannerWidgetImpl overrides getWidgetList, a banner
	 * widget with 3 banners reports 3. A null list gives 0.
	 */
	public int getTotalCountOfListItems() {
		
		int totalCountOfListItems = 0;
		List listItems = getWidgetList();
		
		if(listItems != null) {
			totalCountOfListItems = listItems.size();
		}
		
		mTotalCountOfListItems = totalCountOfListItems;
		
		return mTotalCountOfListItems;
	}

	public void setTotalCountOfListItems( int pCount) {
		mTotalCountOfListItems = pCount;
	}
}
