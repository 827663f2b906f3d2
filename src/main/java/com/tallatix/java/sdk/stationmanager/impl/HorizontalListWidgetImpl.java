package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.stationmanager.HorizontalListWidget;
import com.tallatix.java.sdk.stationmanager.HorizontalStation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of <code>HorizontalListWidget</code> interface
 * 
 *  
 */
public class HorizontalListWidgetImpl extends WidgetBaseImpl implements HorizontalListWidget{

	/**
	 * The description of the widget...
	 */
	private String mDescription; 
	/**
	 * The See All URL of the widget...
	 */
	private String mSeeAllURL; 
	/**
	 * This holds the mHorizontalStationList 
	 */
	private List mHorizontalStationList ;
	/**
	 * This holds the mWidgetNameId... 
	 */
	private String mWidgetNameId;
	 
	
	
	
	/**
	 * Populates attribute values from a JSONObject. This overrides
	 * WidgetBaseImpl, and adds specific fields from HorizontalListWidget
	 * implementation.
	 * 
	 * @param argJSONObject JSON object to populate fields from
	 * @throws JSONException 
	 */
	public void initializeFromJSONObject(JSONObject argJSONObject) throws JSONException {
		if (argJSONObject != null) {
			super.initializeFromJSONObject(argJSONObject);
			
			setWidgetNameId(argJSONObject.optString("widgetNameId"));
		
			setDescription(argJSONObject.optString("description"));
			setSeeAllURL(argJSONObject.optString("seeAllUrl"));
			
			JSONArray subCategoryArray = argJSONObject.optJSONArray("horizontalStationJSONList");
			if (null != subCategoryArray) {
				populateSubcategoriesList(subCategoryArray);
			}
			
		}
	}
	
	/**
	 * Factory method to instantiate and populate values from a JSONObject.
	 * 
	 * @param argJSONObject JSON object to populate fields from
	 * @return Newly instantiated HorizontalListWidgetImpl object
	 * @throws JSONException 
	 */
	public static HorizontalListWidget fromJSONObject(JSONObject argJSONObject) throws JSONException {
		final HorizontalListWidgetImpl theImpl = new HorizontalListWidgetImpl();
		theImpl.initializeFromJSONObject(argJSONObject);
		return theImpl;
	}
	
	private void populateSubcategoriesList(JSONArray argJSONSubCategoryArray) throws JSONException {
		mHorizontalStationList = new ArrayList();
		for (int i = 0, len = argJSONSubCategoryArray.length(); i < len; i++) {
			JSONObject theJSONSubCategory = argJSONSubCategoryArray.optJSONObject(i);
			if (theJSONSubCategory != null) {
				mHorizontalStationList.add(HorizontalStation.fromJSONObject(theJSONSubCategory));
			}
		}
	}

	@Override
	public String getType() {
		String widgetClassName = HorizontalListWidget.class.getName();
		if(widgetClassName != null){
			return widgetClassName.substring(widgetClassName.lastIndexOf(".") + 1);
		}
		return null;
	}

	/**
	 * Reads value for "description" attribute.
	 * 
	 * @see com.tallatix.java.sdk.stationmanager.HorizontalListWidget#getDescription()
	 */
	public String getDescription() {
		return mDescription;
	}

	/**
	 * Reads value for "seeAllUrl" attribute.
	 * @see com.tallatix.java.sdk.stationmanager.HorizontalListWidget#getSeeAllURL()
	 */
	public String getSeeAllURL() {
		return mSeeAllURL;
	}

	/**
	 * Reads value for "horizontalStationJSONList" attribute.
	 * 
	 * @see com.tallatix.java.sdk.stationmanager.HorizontalListWidget#getHorizontalStationsList()
	 */
	public List getHorizontalStationsList() {
		return mHorizontalStationList;
	}

	/**
	 * Sets the value for "description" attribute.
	 * @param argDescription value for "description" attribute
	 */
	public void setDescription(String argDescription) {
		mDescription = argDescription;
	} 

	/**
	 * Sets the value for "seeAllUrl" attribute.
	 * @param argSeeAllURL value for "seeAllUrl" attribute
	 */
	public void setSeeAllURL(String argSeeAllURL) {
		mSeeAllURL = argSeeAllURL;
	}

	public String getWidgetNameId() {
		return mWidgetNameId;
	}
	
	public void setWidgetNameId(String widgetNameId){
		mWidgetNameId = widgetNameId;  
	}

	@Override
	public List getWidgetList() {
		return getHorizontalStationsList();
	}

	@Override
	public String getMoreURL() {
		return getSeeAllURL();
	}

	@Override
	public String getHeader() {
		return "Horizontal Banner";
	}
}
