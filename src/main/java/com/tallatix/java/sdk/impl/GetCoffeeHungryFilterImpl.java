/*
 * Turns one JSON object into a holder of filter settings: display labels, rating filter strings,
 * action URLs, station, user and locale values, plus a list of UserPreferenceBean entries.
 * fromJSONObject creates the instance and lets initializeFromJSONObject fill the preference list
 * from the "userPreference" array. It then copies every scalar key of the same name through its
 * setter. Missing scalar keys come back from org.json as an empty string or false, not null, while
 * the list stays null when the array is absent. Each setter touches only its own field, so the
 * order of the copies does not matter.
 */
package com.tallatix.java.sdk.impl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCoffeeHungryFilterImpl implements IJsonFieldNameConstants {
	

	/**
	 * Each string field below holds the JSON value of the key with the same name, or "" when that
	 * key is absent from the parsed object.
	 */
	private String stationId;
	private String locale;
	private String userName;
	private String serviceCategory;
	private String filterActionUrl;
	public List<UserPreferenceBean> getUserPreference() {
		return userPreference;
	}
	public void setUserPreference(List<UserPreferenceBean> userPreference) {
		this.userPreference = userPreference;
	}
	/**
	 * Stays null unless a "userPreference" array was parsed; an empty array gives an empty list
	 * rather than null.
	 */
	private List<UserPreferenceBean> userPreference;
	
	/**
	 * Read with optBoolean, so a missing key or a value it cannot read as a boolean gives false.
	 */
	private boolean filterResults;
	private String  ratingFilterShowAll;
	private String  ratingFilter2Stars;
	private String  ratingFilter3Stars;
	private String  ratingFilter4Stars;
	private String 	ratingFilter5Stars;
	private String 	filterResultsLabel;
	/**
	 * Spelled exactly as the JSON key "ratingsLebel" that fromJSONObject looks up; the lookup
	 * string must match the sender's key character for character.
	 */
	private String 	ratingsLebel;
	private String 	onLabel;
	private String  offLabel;
	private String  configHungryPageTitle;
	private String  ratingTopMessage;
	private String  searchTermLabel;
	private String  searchTermPlaceHolder;
	
	private String  baseUrl;
	private String  addCoffeeUrl;
	private String  delCoffeeUrl;
	private String  updateCoffeeUrl;
	private String  suggestionsUrl;


	public String getRatingTopMessage() {
		return ratingTopMessage;
	}

	public void setRatingTopMessage(String ratingTopMessage) {
		this.ratingTopMessage = ratingTopMessage;
	}

	public String getSearchTermLabel() {
		return searchTermLabel;
	}

	public void setSearchTermLabel(String searchTermLabel) {
		this.searchTermLabel = searchTermLabel;
	}

	public String getSearchTermPlaceHolder() {
		return searchTermPlaceHolder;
	}

	public void setSearchTermPlaceHolder(String searchTermPlaceHolder) {
		this.searchTermPlaceHolder = searchTermPlaceHolder;
	}
	
	

	public boolean isFilterResults() {
		return filterResults;
	}



	public void setFilterResults(boolean filterResults) {
		this.filterResults = filterResults;
	}



	public String getConfigHungryPageTitle() {
		return configHungryPageTitle;
	}



	public void setConfigHungryPageTitle(String configHungryPageTitle) {
		this.configHungryPageTitle = configHungryPageTitle;
	}



	public String getServiceCategory() {
		return serviceCategory;
	}

	public void setServiceCategory(String serviceCategory) {
		this.serviceCategory = serviceCategory;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getRatingFilterShowAll() {
		return ratingFilterShowAll;
	}

	public void setRatingFilterShowAll(String ratingFilterShowAll) {
		this.ratingFilterShowAll = ratingFilterShowAll;
	}

	public String getRatingFilter2Stars() {
		return ratingFilter2Stars;
	}

	public void setRatingFilter2Stars(String ratingFilter2Stars) {
		this.ratingFilter2Stars = ratingFilter2Stars;
	}

	public String getRatingFilter3Stars() {
		return ratingFilter3Stars;
	}

	public void setRatingFilter3Stars(String ratingFilter3Stars) {
		this.ratingFilter3Stars = ratingFilter3Stars;
	}

	public String getRatingFilter4Stars() {
		return ratingFilter4Stars;
	}

	public void setRatingFilter4Stars(String ratingFilter4Stars) {
		this.ratingFilter4Stars = ratingFilter4Stars;
	}

	public String getRatingFilter5Stars() {
		return ratingFilter5Stars;
	}

	public void setRatingFilter5Stars(String ratingFilter5Stars) {
		this.ratingFilter5Stars = ratingFilter5Stars;
	}

	public String getFilterResultsLabel() {
		return filterResultsLabel;
	}

	public void setFilterResultsLabel(String filterResultsLabel) {
		this.filterResultsLabel = filterResultsLabel;
	}

	public String getRatingsLebel() {
		return ratingsLebel;
	}

	public void setRatingsLebel(String ratingsLebel) {
		this.ratingsLebel = ratingsLebel;
	}

	public String getOnLabel() {
		return onLabel;
	}

	public void setOnLabel(String onLabel) {
		this.onLabel = onLabel;
	}

	public String getOffLabel() {
		return offLabel;
	}

	public void setOffLabel(String offLabel) {
		this.offLabel = offLabel;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getAddCoffeeUrl() {
		return addCoffeeUrl;
	}

	public void setAddCoffeeUrl(String addCoffeeUrl) {
		this.addCoffeeUrl = addCoffeeUrl;
	}

	public String getDelCoffeeUrl() {
		return delCoffeeUrl;
	}

	public void setDelCoffeeUrl(String delCoffeeUrl) {
		this.delCoffeeUrl = delCoffeeUrl;
	}

	public String getUpdateCoffeeUrl() {
		return updateCoffeeUrl;
	}

	public void setUpdateCoffeeUrl(String updateCoffeeUrl) {
		this.updateCoffeeUrl = updateCoffeeUrl;
	}

	public String getSuggestionsUrl() {
		return suggestionsUrl;
	}

	public void setSuggestionsUrl(String suggestionsUrl) {
		this.suggestionsUrl = suggestionsUrl;
	}

	public String getFilterActionUrl() {
		return filterActionUrl;
	}

	public void setFilterActionUrl(String filterActionUrl) {
		this.filterActionUrl = filterActionUrl;
	}

	/**
	 * Needs a non-null root. initializeFromJSONObject tolerates null, but the optString calls
	 * after it use oRootNode directly. A JSONException can only come from the preference array
	 * step, since the opt lookups return defaults instead of throwing.
	 */
	public static GetCoffeeHungryFilterImpl fromJSONObject(JSONObject oRootNode) throws JSONException {
		GetCoffeeHungryFilterImpl newInstance = new GetCoffeeHungryFilterImpl();
		newInstance.initializeFromJSONObject(oRootNode);
		newInstance.setRatingTopMessage(oRootNode.optString("ratingTopMessage"));
		newInstance.setSearchTermLabel(oRootNode.optString("searchTermLabel"));
		newInstance.setSearchTermPlaceHolder(oRootNode.optString("searchTermPlaceHolder"));
		// Example: {"filterResults":"true"} sets filterResults to true, because optBoolean also
		// accepts the strings "true" and "false" in any case. An absent "searchTermLabel" leaves
		// that field as "" rather than null.
		newInstance.setFilterResults(oRootNode.optBoolean("filterResults"));
		
		newInstance.setConfigHungryPageTitle(oRootNode.optString("configHungryPageTitle"));
		newInstance.setServiceCategory(oRootNode.optString("serviceCategory"));
		newInstance.setUserName(oRootNode.optString("userName"));
		newInstance.setStationId(oRootNode.optString("stationId"));
		newInstance.setLocale(oRootNode.optString("locale"));
		newInstance.setRatingFilterShowAll(oRootNode.optString("ratingFilterShowAll"));

		newInstance.setRatingFilter2Stars(oRootNode.optString("ratingFilter2Stars"));
		newInstance.setRatingFilter3Stars(oRootNode.optString("ratingFilter3Stars"));
		newInstance.setRatingFilter4Stars(oRootNode.optString("ratingFilter4Stars"));
		newInstance.setRatingFilter5Stars(oRootNode.optString("ratingFilter5Stars"));
		newInstance.setFilterResultsLabel(oRootNode.optString("filterResultsLabel"));
		newInstance.setRatingsLebel(oRootNode.optString("ratingsLebel"));
		newInstance.setOnLabel(oRootNode.optString("onLabel"));
		newInstance.setOffLabel(oRootNode.optString("offLabel"));
		
		newInstance.setBaseUrl(oRootNode.optString("baseUrl"));
		newInstance.setAddCoffeeUrl(oRootNode.optString("addCoffeeUrl"));
		newInstance.setDelCoffeeUrl(oRootNode.optString("delCoffeeUrl"));
		newInstance.setUpdateCoffeeUrl(oRootNode.optString("updateCoffeeUrl"));
		newInstance.setSuggestionsUrl(oRootNode.optString("suggestionsUrl"));
		newInstance.setFilterActionUrl(oRootNode.optString("filterActionUrl"));
		return newInstance;
	}
	
	/**
	 * Public, so an existing instance can be refilled. With a "userPreference" array it replaces
	 * the list, and without one it keeps whatever list was there. Scalar fields are not touched
	 * here.
	 */
	public void initializeFromJSONObject(JSONObject oRootNode) throws JSONException {
		if (oRootNode != null) {
			JSONArray jsonArray = oRootNode.optJSONArray("userPreference");
			if (jsonArray != null) {
				populateUserPreferenceList(jsonArray);
			}
			
		}
	}
	
	
	/**
	 * Builds a fresh list in array order. Any element that is not a JSON object, for example a
	 * bare string, makes getJSONObject throw a JSONException that ends the parse, and the field is
	 * then left pointing at the entries read so far.
	 */
	private void populateUserPreferenceList(JSONArray jsonArray) throws JSONException {
		JSONObject oFeedNode = null;
		userPreference = new ArrayList<GetCoffeeHungryFilterImpl.UserPreferenceBean>(); 
		for(int i = 0,max = jsonArray.length(); i < max; i++) {
			oFeedNode = jsonArray.getJSONObject(i);
			UserPreferenceBean feed = UserPreferenceBean.fromJSONObject(oFeedNode);
			userPreference.add(feed);
		}
		setUserPreference(userPreference);
	}
	
	
	/**
	 * One preference entry taken from an element of the array; rating is kept as the raw string,
	 * not converted to a number.
	 */
	public static class UserPreferenceBean {
		private String rating;

		public String getRating() {
			return rating;
		}
		public void setRating(String rating) {
			this.rating = rating;
		}
		private String name;
		
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public boolean isIsKeyword() {
			return isKeyword;
		}
		public void setIsKeyword(boolean isKeyword) {
			this.isKeyword = isKeyword;
		}
		private boolean isKeyword;
		
		
		public static UserPreferenceBean fromJSONObject(JSONObject oRootNode) throws JSONException {
			UserPreferenceBean newInstance = new UserPreferenceBean();
			newInstance.initializeFromJSONObject(oRootNode);
			return newInstance;
		}
		/**
		 * With a null node every field keeps its default: null strings and false. Example:
		 * {"name":"x","isKeyword":"TRUE"} yields name "x", isKeyword true and rating "".
		 */
		public void initializeFromJSONObject(JSONObject oRootNode) throws JSONException {
			if (null != oRootNode) {
				setName(oRootNode.optString("name"));
				setIsKeyword(oRootNode.optBoolean("isKeyword"));
				setRating(oRootNode.optString("rating"));
			}
		}
	}


}
