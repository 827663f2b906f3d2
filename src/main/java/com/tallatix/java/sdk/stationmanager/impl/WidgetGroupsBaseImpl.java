/*
 * Holds the data URL and header shared by widget groups such as TabWidgetImpl.
 * initializeFromJSONObject reads only "dataURL" and stores a separate String copy; the header is
 * set only through setHeader.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.stationmanager.WidgetGroupsBase;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetGroupsBaseImpl implements WidgetGroupsBase,
		IJsonFieldNameConstants {

	protected String mDataUrl ;
	private String mHeader;
	private int mTotalCountOfListItems;
	private String mMoreDataURL;
	private WidgetListImpl mWidgetListImpl;
	private String mWidgetNameId;

	public String getDataUrl() {
		return (mDataUrl != null) ? new String(mDataUrl) : null;
	}

	@Override
	public String getType() {
		// Named after the WidgetGroupsBase interface, so the result is "WidgetGroupsBase" unless a
		// subclass overrides it, as TabWidgetImpl does.
		String type = WidgetGroupsBase.class.getName();
		if(type != null) {
			return type.substring(type.lastIndexOf(".") + 1);
		}
		return type;
	}

	public void setDataUrl(String pDataUrl) {
		mDataUrl = (pDataUrl == null) ? null : new String(pDataUrl);
	}

	public void initializeFromJSONObject(JSONObject pJsonObject)
			throws JSONException {
		if(pJsonObject != null) {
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
}
