/*
 * Builds a banner widget from a JSON object. The static factory creates an instance and
 * initializes it. Initialization fills the base fields in the superclass, then reads the nested
 * bannerJsonList.bannerJson array and turns each object entry into a BannerStation tagged
 * "Featured". getWidgetList exposes that banner list, the header is fixed text, and the
 * description and see-all URL are always null.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.BannerStation;
import com.tallatix.java.sdk.stationmanager.BannerWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedBannerWidgetImpl extends WidgetBaseImpl implements BannerWidget {

	private List mBannersList;
	private String mWidgetNameId;

	/**
	 * Populates attribute values from a JSONObject. This overrides
	 * WidgetBaseImpl,
	 * 
	 * @param argJSONObject
	 *            JSON object to populate fields from
	 * @throws JSONException 
	 */
	public void initializeFromJSONObject(JSONObject argJSONObject) throws JSONException {
		// A null argument leaves every field unset, so getBannerList returns null.
		if (argJSONObject != null) {
			super.initializeFromJSONObject(argJSONObject);
			// optString yields an empty string, not null, when the key is absent.
			setWidgetNameId(argJSONObject.optString("widgetNameId"));

			JSONObject theJSONBannerJsonListObject = argJSONObject
					.optJSONObject("bannerJsonList");
			// If bannerJsonList is missing or bannerJson is not an array, the list stays null
			// rather than empty.
			JSONArray theJSONBannerArray = theJSONBannerJsonListObject != null
					? theJSONBannerJsonListObject.optJSONArray("bannerJson") : null;
			ALog.d("Featured BANNER", "json is as below :: "+theJSONBannerArray); 
			if (null != theJSONBannerArray) {
				populateBannersList(theJSONBannerArray);
			}
		}
	}

	/**
	 * Factory method to instantiate and populate values from a JSONObject.
	 * 
	 * @param argJSONObject
	 *            JSON object to populate fields from
	 * @return Newly instantiated FeaturedBannerWidgetImpl object
	 * @throws JSONException 
	 */
	public static BannerWidget fromJSONObject(JSONObject argJSONObject) throws JSONException {
		final FeaturedBannerWidgetImpl theImpl = new FeaturedBannerWidgetImpl();
		theImpl.initializeFromJSONObject(argJSONObject);
		return theImpl;
	}

	private void populateBannersList(JSONArray argJSONBannerArray) throws JSONException {
		// Each call replaces the list, and entries that are not objects are skipped; for example,
		// [obj, "x", obj] yields two banners.
		mBannersList = new ArrayList();
		for (int i = 0, len = argJSONBannerArray.length(); i < len; i++) {
			JSONObject theJSONBanner = argJSONBannerArray.optJSONObject(i);
			if (theJSONBanner != null) {
				mBannersList.add(BannerStation.fromJSONObject(theJSONBanner,"Featured"));
			}
		}
	}

	public List getBannerList() {
		return mBannersList;
	}
	
	public String getWidgetNameId() {
		return mWidgetNameId;
	}

	public void setWidgetNameId(String widgetNameId){
		mWidgetNameId = widgetNameId;  
	}

	@Override
	public List getWidgetList() {
		return getBannerList();
	}

	@Override
	public String getType() {
		String widgetClassName = FeaturedBannerWidgetImpl.class.getName();
		if(widgetClassName != null){
			// Keeps the text after the last dot, giving the simple class name
			// "FeaturedBannerWidgetImpl".
			return widgetClassName.substring(widgetClassName.lastIndexOf(".") + 1);
		}
		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getHeader() {
		return "Featured Banner";
	}

	@Override
	public String getSeeAllURL() {
		return null;
	}

}
