package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.stationmanager.SearchWidget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation for the <code>SearchWidget</code> interface.
 * 
 */
public class SearchWidgetImpl extends WidgetBaseImpl implements SearchWidget, IJsonFieldNameConstants {

	protected String mSearchResultsPageURL;
	
	protected String mPrefillText;
	
	protected boolean mIsContextualSearchSupported;

	/**
	 * Reads value for "searchResultsPageURL" attribute.
	 * 
	 * @see com.tallatix.java.sdk.stationmanager.SearchWidget#getSearchResultsPageURL()
	 */
	public String getSearchResultsPageURL() {
		return mSearchResultsPageURL != null ? new String(mSearchResultsPageURL)
				: null;
	}

	/**
	 * Reads value for "prefillText" attribute.
	 * 
	 * @see com.tallatix.java.sdk.stationmanager.SearchWidget#getPrefillText()
	 */
	public String getPrefillText() {
		return mPrefillText != null ? new String(mPrefillText) : null;
	}

	/**
	 * Sets the value for "searchResultsPageURL" attribute.
	 * 
	 * @param argSearchResultsPageURL
	 *            value for "searchResultsPageURL" attribute
	 */
	public void setSearchResultsPageURL(String argSearchResultsPageURL) {
		mSearchResultsPageURL = argSearchResultsPageURL == null ? null
				: new String(argSearchResultsPageURL);
	}

	/**
	 * Sets the value for "prefillText" attribute.
	 * 
	 * @param argPrefillText
	 *            value for "prefillText" attribute
	 */
	public void setPrefillText(String argPrefillText) {
		mPrefillText = argPrefillText == null ? null
				: new String(argPrefillText);
	}

	/**
	 * Populates attribute values from a JSONObject. This overrides
	 * WidgetBaseImpl,and adds specific fields from SearchWidget implementation.
	 * 
	 * @param argJSONObject
	 *            JSON object to populate fields from
	 * @throws JSONException 
	 */
	public void initializeFromJSONObject(JSONObject argJSONObject) throws JSONException {
		if (argJSONObject != null) {
			super.initializeFromJSONObject(argJSONObject);
			setWidgetNameId(argJSONObject.optString("widgetNameId"));
			setSearchResultsPageURL(argJSONObject.optString("searchResultsPageUrl"));
			setPrefillText(argJSONObject.optString("prefillText"));
			setIsContextualSearchSupported(argJSONObject.optBoolean("contextualSearchSupported",false));
		}
	}

	/**
	 * Factory method to instantiate and populate values from a JSONObject.
	 * 
	 * @param argJSONObject
	 *            JSON object to populate fields from
	 * @return Newly instantiated SearchWidgetImpl object
	 */
	public static SearchWidget fromJSONObject(JSONObject argJSONObject) throws JSONException {
		final SearchWidgetImpl theImpl = new SearchWidgetImpl();
		theImpl.initializeFromJSONObject(argJSONObject);
		return theImpl;
	}

	
	
	public JSONObject toJSONObject() throws JSONException {
		final JSONObject theJSONObject = new JSONObject();

		
		if (mSearchResultsPageURL != null && !mSearchResultsPageURL.equals(""))
			theJSONObject.put("searchResultsPageUrl", getSearchResultsPageURL());
		
		if (mPrefillText != null && !mPrefillText.equals(""))
			theJSONObject.put("prefillText", getPrefillText());
		
		theJSONObject.put("contextualSearchSupported", isContextualSearchSupported());
		
		
		return theJSONObject;
	}
	
	@Override
	public String getType() {
		String widgetClassName = SearchWidget.class.getName();
		if(widgetClassName != null){
			return widgetClassName.substring(widgetClassName.lastIndexOf(".") + 1);
		}
		return null;
	}

	@Override
	public String getDataUrl() {
		return getSearchResultsPageURL();
	}

	public boolean isContextualSearchSupported() {
		return mIsContextualSearchSupported;
	}

	
	public void setIsContextualSearchSupported(boolean isContextualSearchSupported) {
		mIsContextualSearchSupported = isContextualSearchSupported;
	}
}
