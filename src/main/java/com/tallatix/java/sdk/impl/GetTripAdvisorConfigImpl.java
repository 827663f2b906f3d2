/*
 * Turns one JSON object into a configuration holder for a category and keyword page: session,
 * station, keyword and category values, a delete flag, two config flags, display texts, and a list
 * of TripAdvisorCategoriesBean name/key pairs. fromJSONObject first lets initializeFromJSONObject
 * build the list from the "tripAdvisorCategories" array. It then copies each scalar key of the
 * same name through its setter. Absent strings become "" and absent booleans false, while the list
 * stays null when the array is missing. The setters are independent, so the order of the copies
 * carries no meaning.
 */
package com.tallatix.java.sdk.impl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTripAdvisorConfigImpl  implements IJsonFieldNameConstants {
	

	/**
	 * All string fields are filled from same-named JSON keys by fromJSONObject; an instance built
	 * only with the constructor keeps them null.
	 */
	private String stationId;
	private String sessionId;
	private String keyword;

	
	public boolean isDeleteKeyword() {
		return deleteKeyword;
	}



	public void setDeleteKeyword(boolean deleteKeyword) {
		this.deleteKeyword = deleteKeyword;
	}



	/**
	 * Parsed last in fromJSONObject with optBoolean; an absent or unreadable value gives false.
	 */
	private boolean deleteKeyword;

	public String getKeyword() {
		return keyword;
	}



	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}



	public String getSessionId() {
		return sessionId;
	}



	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}



	public String getStationId() {
		return stationId;
	}



	public void setStationId(String stationId) {
		this.stationId = stationId;
	}



	public String getCategory() {
		return category;
	}



	public void setCategory(String category) {
		this.category = category;
	}



	public String getDataTheme() {
		return dataTheme;
	}



	public void setDataTheme(String dataTheme) {
		this.dataTheme = dataTheme;
	}



	public String getStaticweb() {
		return staticweb;
	}



	public void setStaticweb(String staticweb) {
		this.staticweb = staticweb;
	}



	public String getSmGATrackingId() {
		return smGATrackingId;
	}



	public void setSmGATrackingId(String smGATrackingId) {
		this.smGATrackingId = smGATrackingId;
	}



	public boolean isConfigCategory() {
		return configCategory;
	}



	public void setConfigCategory(boolean configCategory) {
		this.configCategory = configCategory;
	}



	public boolean isConfigKeyword() {
		return configKeyword;
	}



	public void setConfigKeyword(boolean configKeyword) {
		this.configKeyword = configKeyword;
	}



	private String category;
	private String  dataTheme;
	private String staticweb;
	private String smGATrackingId;
	
	/**
	 * Both config flags are read with optBoolean, which also accepts the strings "true" and
	 * "false" in any case.
	 */
	private boolean configCategory;
	private boolean configKeyword;
	private String pageTitle;
	private String categoryLabel;
	private String keywordLabel;
	private String buttonLabel;
	private String noCategoryOption;
	private String successTitle;
	private String successMessage;
	/**
	 * Field and JSON key are both spelled "validatonMsg"; the lookup string must match the
	 * sender's key exactly.
	 */
	private String validatonMsg;
	private String keywordBlurb;
	private String save;
	
	



	public String getPageTitle() {
		return pageTitle;
	}



	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}



	public String getCategoryLabel() {
		return categoryLabel;
	}



	public void setCategoryLabel(String categoryLabel) {
		this.categoryLabel = categoryLabel;
	}



	public String getKeywordLabel() {
		return keywordLabel;
	}



	public void setKeywordLabel(String keywordLabel) {
		this.keywordLabel = keywordLabel;
	}



	public String getButtonLabel() {
		return buttonLabel;
	}



	public void setButtonLabel(String buttonLabel) {
		this.buttonLabel = buttonLabel;
	}



	public String getNoCategoryOption() {
		return noCategoryOption;
	}



	public void setNoCategoryOption(String noCategoryOption) {
		this.noCategoryOption = noCategoryOption;
	}



	public String getSuccessTitle() {
		return successTitle;
	}



	public void setSuccessTitle(String successTitle) {
		this.successTitle = successTitle;
	}



	public String getSuccessMessage() {
		return successMessage;
	}



	public void setSuccessMessage(String successMessage) {
		this.successMessage = successMessage;
	}



	public String getValidatonMsg() {
		return validatonMsg;
	}



	public void setValidatonMsg(String validatonMsg) {
		this.validatonMsg = validatonMsg;
	}



	public String getKeywordBlurb() {
		return keywordBlurb;
	}



	public void setKeywordBlurb(String keywordBlurb) {
		this.keywordBlurb = keywordBlurb;
	}



	public String getSave() {
		return save;
	}

	public void setSave(String save) {
		this.save = save;
	}

	
	public List<TripAdvisorCategoriesBean> getTripAdvisorCategories() {
		return tripAdvisorCategories;
	}



	public void setTripAdvisorCategories(
			List<TripAdvisorCategoriesBean> tripAdvisorCategories) {
		this.tripAdvisorCategories = tripAdvisorCategories;
	}

	/**
	 * Null until a "tripAdvisorCategories" array is parsed; an empty array yields an empty list.
	 */
	private List<TripAdvisorCategoriesBean> tripAdvisorCategories;
	

	/**
	 * Precondition: oRootNode must not be null, since only initializeFromJSONObject checks for
	 * null and the optString calls that follow use the node directly.
	 */
	public static GetTripAdvisorConfigImpl fromJSONObject(JSONObject oRootNode) throws JSONException {
		GetTripAdvisorConfigImpl newInstance = new GetTripAdvisorConfigImpl();
		newInstance.initializeFromJSONObject(oRootNode);
		newInstance.setKeyword(oRootNode.optString("keyword"));
		newInstance.setSessionId(oRootNode.optString("sessionId"));
		newInstance.setStationId(oRootNode.optString("stationId"));
		newInstance.setCategory(oRootNode.optString("category"));
		newInstance.setDataTheme(oRootNode.optString("dataTheme"));
		newInstance.setStaticweb(oRootNode.optString("staticweb"));
		newInstance.setSmGATrackingId(oRootNode.optString("smGATrackingId"));
		newInstance.setConfigCategory(oRootNode.optBoolean("configCategory"));
		newInstance.setConfigKeyword(oRootNode.optBoolean("configKeyword"));
		
		newInstance.setPageTitle(oRootNode.optString("pageTitle"));
		newInstance.setCategoryLabel(oRootNode.optString("categoryLabel"));
		newInstance.setKeywordLabel(oRootNode.optString("keywordLabel"));
		newInstance.setButtonLabel(oRootNode.optString("buttonLabel"));
		newInstance.setNoCategoryOption(oRootNode.optString("noCategoryOption"));
		newInstance.setSuccessTitle(oRootNode.optString("successTitle"));
		newInstance.setSuccessMessage(oRootNode.optString("successMessage"));
		
		newInstance.setValidatonMsg(oRootNode.optString("validatonMsg"));
		newInstance.setKeywordBlurb(oRootNode.optString("keywordBlurb"));
		newInstance.setSave(oRootNode.optString("save"));
	
		
		newInstance.setDeleteKeyword(oRootNode.optBoolean("deleteKeyword"));
		
		return newInstance;
	}
	
	/**
	 * Can be called again on a live instance. If the array is present it replaces the category
	 * list, and if there is no array the old list stays in place.
	 */
	public void initializeFromJSONObject(JSONObject oRootNode) throws JSONException {
		if (oRootNode != null) {
			JSONArray jsonArray = oRootNode.optJSONArray("tripAdvisorCategories");
			if (jsonArray != null) {
				populateUserPreferenceList(jsonArray);
			}
			
		}
	}
	
	
	/**
	 * Fills tripAdvisorCategories in array order. A non-object element makes getJSONObject throw,
	 * which leaves the field holding the entries read so far.
	 */
	private void populateUserPreferenceList(JSONArray jsonArray) throws JSONException {
		JSONObject oFeedNode = null;
		tripAdvisorCategories = new ArrayList<TripAdvisorCategoriesBean>(); 
		for(int i = 0,max = jsonArray.length(); i < max; i++) {
			oFeedNode = jsonArray.getJSONObject(i);
			TripAdvisorCategoriesBean feed = TripAdvisorCategoriesBean.fromJSONObject(oFeedNode);
			tripAdvisorCategories.add(feed);
		}
		setTripAdvisorCategories(tripAdvisorCategories);
	}
	
	
	/**
	 * One selectable category; name and key are both kept as strings and become "" when missing
	 * from the element.
	 */
	public static class TripAdvisorCategoriesBean {
		private String name;
		
		

		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	

		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		private String key;
	
		
		public static TripAdvisorCategoriesBean fromJSONObject(JSONObject oRootNode) throws JSONException {
			TripAdvisorCategoriesBean newInstance = new TripAdvisorCategoriesBean();
			newInstance.initializeFromJSONObject(oRootNode);
			return newInstance;
		}
		/**
		 * A null node leaves name and key null, unlike a present node with missing keys, which
		 * gives empty strings.
		 */
		public void initializeFromJSONObject(JSONObject oRootNode) throws JSONException {
			if (null != oRootNode) {
				setName(oRootNode.optString("name"));
				setKey(oRootNode.optString("key"));
			}
		}
	}


}
