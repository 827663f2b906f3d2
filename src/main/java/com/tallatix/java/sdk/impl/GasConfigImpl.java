/*
 * Holds gas-price configuration parsed from a JSON object: station id, fuel type label from
 * "label", page title from "pageTitle", update URL and a list of nested UserPreferencesBean
 * entries from "userPreferences". The static fromJSONObject builds an empty instance and fills it
 * through initializeFromJSONObject, which in turn builds each bean the same way. Absent string
 * keys become empty strings through optString, absent ints 0 and absent booleans false.
 */
package com.tallatix.java.sdk.impl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasConfigImpl implements IJsonFieldNameConstants {

	
	private String updateUrl;
	private String fuelTypeLabel;
	private String stationId;
	private String gaspricesPageTitle;
	private List<UserPreferencesBean> userPreferences;
	
	
	
	
	public String getUpdateUrl() {
		return updateUrl;
	}



	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}



	public String getStationId() {
		return stationId;
	}



	public void setStationId(String stationId) {
		this.stationId = stationId;
	}



	public String getFuelTypeLabel() {
		return fuelTypeLabel;
	}



	public void setFuelTypeLabel(String fuelTypeLabel) {
		this.fuelTypeLabel = fuelTypeLabel;
	}



	public String getGaspricesPageTitle() {
		return gaspricesPageTitle;
	}



	public void setGaspricesPageTitle(String gaspricesPageTitle) {
		this.gaspricesPageTitle = gaspricesPageTitle;
	}



	public List<UserPreferencesBean> getUserPreferences() {
		return userPreferences;
	}



	public void setUserPreferences(List<UserPreferencesBean> userPreferences) {
		this.userPreferences = userPreferences;
	}



	public static class UserPreferencesBean{
		
		private int id;
		
		private String displayName;
		
		private boolean selected;
		
		private String originalName; 
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getDisplayName() {
			return displayName;
		}
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
		public boolean isSelected() {
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		public String getOriginalName() {
			return originalName;
		}
		public void setOriginalName(String originalName) {
			this.originalName = originalName;
		}
		
		/**
		 * A null object yields a bean with id 0, null names and selected false.
		 */
		public static UserPreferencesBean fromJSONObject(JSONObject object) {

			UserPreferencesBean userPreferencesBean = new UserPreferencesBean();
			userPreferencesBean.initializeFromJSONObject(object);
			return userPreferencesBean;
		}
		
		private void initializeFromJSONObject(JSONObject object){
			new UserPreferencesBean();
			if (object != null) {
	              setDisplayName(object.optString("displayName"));
	              setId(object.optInt("id"));
	              setOriginalName(object.optString("originalName"));
	              setSelected(object.optBoolean("selected"));
			 }
			 
		}
	}
	
	public static GasConfigImpl fromJSONObject(JSONObject object) throws JSONException {
		GasConfigImpl gasConfigImpl = new GasConfigImpl();

		gasConfigImpl.initializeFromJSONObject(object);
		return gasConfigImpl;
	}
	
	public void initializeFromJSONObject(JSONObject jObject)
			throws JSONException {
		// A null object leaves every field unchanged rather than clearing it.
		if (null != jObject) {
             setStationId(jObject.optString("stationId"));
			 setFuelTypeLabel(jObject.optString("label"));
             setGaspricesPageTitle(jObject.optString("pageTitle"));
             setUpdateUrl(jObject.optString("updateUrl"));
             JSONArray userPreferencesArray = jObject.optJSONArray("userPreferences");
             
             // When the array key is missing, userPreferences keeps its earlier value, which is
             // null on a new instance.
             if(null != userPreferencesArray){
            	 populateUserPreferenceList(userPreferencesArray);
             }
             

		}
	}
	private void populateUserPreferenceList(JSONArray userPreferencesArray) throws JSONException {
		int i;
		// A new list replaces any earlier one, so calling initializeFromJSONObject again does not
		// append to old entries.
		userPreferences = new ArrayList<>();
		for (i = 0; i < userPreferencesArray.length(); i++) {
			UserPreferencesBean userPreferencesBean = UserPreferencesBean
					.fromJSONObject(userPreferencesArray.getJSONObject(i));
			userPreferences.add(userPreferencesBean);
		}
		this.setUserPreferences(userPreferences);
	}

	
}
