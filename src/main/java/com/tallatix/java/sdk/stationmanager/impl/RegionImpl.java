package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.stationmanager.Region;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of Region. Represents regions for which
 * a station is valid.
 * 
 */
public class RegionImpl implements Region, IJsonFieldNameConstants {

	/**
	 * Country for region
	 */
	protected String mCountry;
	
	/**
	 * Location Name for Region
	 */
	protected String mLocationName;

	
	/**
	 * Factory method to instantiate and populate values
	 * from a JSONObject.
	 * @param argJSONObject JSON object to populate fields from
	 * @return Object implementing Region
	 * @throws JSONException 
	 */
	public static Region fromJSONObject(JSONObject argJSONObject) throws JSONException {
		final RegionImpl theImpl = new RegionImpl();
		
		if (argJSONObject != null) {
			theImpl.setCountry(argJSONObject.optString("country"));
			theImpl.setLocationName(argJSONObject.optString("locationName"));
		}
		return theImpl;
	}


	public JSONObject toJSONObject() throws JSONException {
		final JSONObject theJSONObject = new JSONObject();

		if (mCountry != null)
			theJSONObject.put("country", getCountry());
		
		if (mLocationName != null)
			theJSONObject.put("locationName", getLocationName());
		
		return theJSONObject;
	}
	
	
	public String getCountry() {
		return mCountry != null ? new String(mCountry) : null;  
	}


	public void setCountry(String country) {
		mCountry = country == null ? null : new String(country);  
	}


	public String getLocationName() {
		return mLocationName != null ? new String(mLocationName) : null;
	}


	public void setLocationName(String locationName) {
		mLocationName = locationName == null ? null : new String(locationName);
	}
}
