package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.stationmanager.HeaderWidget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of <code>HeaderWidget</code> interface
 * 
 */
public class HeaderWidgetImpl extends WidgetBaseImpl implements HeaderWidget, IJsonFieldNameConstants {

	/**
	 * The header text
	 */
	protected String mHeaderText;
	
	
	
	
	/**
	 * Sets the value for "headerText" attribute.
	 * @param argHeaderText value for "headerText" attribute
	 */
	public void setHeaderText(String argHeaderText) {
		mHeaderText = argHeaderText != null ? new String(argHeaderText) : null;
	}
	
	/**
	 * Reads value for "headerText" attribute.
	 * 
	 * @see com.tallatix.java.sdk.stationmanager.HeaderWidget#getHeaderText()
	 */
	public String getHeaderText() {
		return mHeaderText != null ? new String(mHeaderText) : null;
	}

	
	
	
	
	
	/**
	 * Populates attribute values from a JSONObject.
	 * This overrides WidgetBaseImpl, and adds
	 * specific fields from HeaderWidget implementation.
	 * 
	 * @param argJSONObject JSON object to populate fields from
	 * @throws JSONException 
	 */
	public void initializeFromJSONObject(JSONObject argJSONObject) throws JSONException {
		if (argJSONObject != null) {
			super.initializeFromJSONObject(argJSONObject);
			setWidgetNameId(argJSONObject.optString("widgetNameId"));
			setHeaderText(argJSONObject.optString("headerText"));
		}
	}

	/**
	 * Factory method to instantiate and populate values from a JSONObject.
	 * 
	 * @param argJSONObject JSON object to populate fields from
	 * @return Newly instantiated HeaderWidgetImpl object
	 * @throws JSONException 
	 */
	public static HeaderWidget fromJSONObject(JSONObject argJSONObject) throws JSONException {
		final HeaderWidgetImpl theImpl = new HeaderWidgetImpl();
		theImpl.initializeFromJSONObject(argJSONObject);
		return theImpl;
	}
	
	@Override
	public String getType() {
		String widgetClassName = HeaderWidget.class.getName();
		if(widgetClassName != null){
			return widgetClassName.substring(widgetClassName.lastIndexOf(".") + 1);
		}
		return null;
	}
	
	@Override
	public String getHeader() {
		return getHeaderText();
	}
}
