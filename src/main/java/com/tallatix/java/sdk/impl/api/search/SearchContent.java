/*
 * Carries one local search result as Content. Only the title, phone, address fields, location,
 * thumbnail, ids and custom properties hold data. Every other Content method returns null, 0 or
 * false, and each request…Action method returns null without calling its callback. Values are
 * fixed at construction, except that getCustomProperties hands out the mutable map itself.
 */
package com.tallatix.java.sdk.impl.api.search;

import com.tallatix.java.sdk.ActionDefinition;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.LatLongLocation;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.enums.AppMode;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.ContentColor;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.impl.CustomParams;
import com.tallatix.java.sdk.impl.LatLongLocationImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SearchContent implements Content {

	/**
	 * LocalSearchProcessor sets this to the zero-based result position as text, e.g. "0" for the
	 * first result.
	 */
	private String contentId;
	private String title;
	private String phone;
	private String address;
	private String city;
	private String zip;
	private String state;
	private String country;
	private String formattedAddress;
	/**
	 * Null when either coordinate failed to parse.
	 */
	private LatLongLocation latlongloc;
	private String thumbnail;
	/**
	 * One-based position from LocalSearchProcessor: 1 for the first result.
	 */
	private long uniqueThirdPartyId;
	private String providerResultString;
	/**
	 * Holds one entry mapping "htmlAttributions" to the provider text, unless changed through
	 * getCustomProperties.
	 */
	private HashMap customParams;

	/**
	 * Latitude and longitude are parsed here; a missing or non-numeric value leaves the entry
	 * without a location. The provider text is also stored under "htmlAttributions" in the
	 * custom properties.
	 */
	public SearchContent(String pContentId, String pTitle, String pPhone,
			String pAddress, String pCity, String pZip, String pState,
			String pCountry, String pFormattedAddress, String pLatitude,
			String pLongitude, String pThumbnail, long pUniqueThirdPartyId,
			String pProviderResultString) {
		this.title = pTitle;
		this.phone = pPhone;
		this.address = pAddress;
		this.city = pCity;
		this.zip = pZip;
		this.state = pState;
		this.country = pCountry;
		this.formattedAddress = pFormattedAddress;
		try {
			this.latlongloc = new LatLongLocationImpl(Double.parseDouble(pLatitude),
					Double.parseDouble(pLongitude));
		} catch (NumberFormatException e) {
			// Both coordinates must parse: latitude "12.5" with an empty longitude still leaves no
			// location.
			this.latlongloc = null;
		}
		this.thumbnail = pThumbnail;
		this.contentId = pContentId;
		this.uniqueThirdPartyId = pUniqueThirdPartyId;
		this.providerResultString = pProviderResultString;

		customParams = new HashMap();
		// The key matches the JSON field LocalSearchProcessor read this text from.
		customParams.put("htmlAttributions",
				providerResultString);
	}

	/**
	 * Returns the country string as received; no code conversion happens here.
	 */
	public String getCountryCode() {
		return country;
	}

	public String getFormattedAddress() {
		return formattedAddress;
	}

	public String getContentId() {
		return contentId;
	}

	public String getTitle() {
		return title;
	}

	public URL getContentProviderLogoURL() {
		// Provider, rating and most descriptive methods below return fixed defaults; no field
		// backs them.
		return null;
	}

	public String getContentProviderName() {
		return null;
	}

	public URL getContentProviderURL() {
		return null;
	}

	public double getContentRating() {
		return 0;
	}

	public URL getContentImageURL() {
		// Builds a new URL on each call; an empty thumbnail, which LocalSearchProcessor stores
		// when the key is absent, or a malformed one gives null.
		try {
			return new URL(thumbnail);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public URL getContentProviderImageURL() {
		return null;
	}

	public String getContentTextMessage() {
		return null;
	}

	public URL getContentURL() {
		return null;
	}

	public LatLongLocation getLatLongLocation() {
		return latlongloc;
	}

	public String getPhone() {
		return phone;
	}

	public String getStreetAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZip() {
		return zip;
	}

	/**
	 * Unlike getCity, which returns the stored city, this always returns null.
	 */
	public String getCityName() {
		return null;
	}

	public Map getCustomProperties() {
		if (this.customParams == null) {
			this.customParams = new HashMap();

		}

		// Returns the live map, not a copy, so entries callers add or remove change this object.
		return customParams;
	}

	public String getDay() {
		return null;
	}

	public URL getMoreDetailsURL() {
		return null;
	}

	public String getMyAhaCategoryId() {
		return null;
	}

	public String getMyAhaCategory() {
		return null;
	}

	public String getSource() {
		return null;
	}

	/**
	 * LocalSearchProcessor makes this one more than the numeric content id.
	 */
	public long getUniqueThirdPartyId() {
		return uniqueThirdPartyId;
	}

	public String getDescription1() {
		return null;
	}

	public String getDescription2() {
		return null;
	}

	public ActionDefinition getActionDefinition(ContentAction pContentAction) {
		return null;
	}

	public CustomParams getContentCustomParams() {
		return null;
	}

	public int getContentReviewCount() {
		return 0;
	}

	public boolean getHideProgressBar() {
		return false;
	}

	public String getDate() {
		return null;
	}

	public boolean getIsLastWeatherContent() {
		return false;
	}

	public String getRelevanceInfo() {
		return null;
	}

	public String getRenderedContentInfo() {
		return null;
	}

	public String getRenderedContentInfoLine1() {
		return null;
	}

	public String getRenderedContentInfoLine2() {
		return null;
	}

	public String getRenderedContentInfoLine3() {
		return null;
	}

	public ContentColor getColor() {
		return null;
	}

	public long getPublishedTime() {
		return 0;
	}

	public boolean getErrorContent() {
		return false;
	}

	public boolean getIsExplicit() {

		return false;
	}

	/**
	 * Both explicit flags report false for every search result.
	 */
	public boolean isExplicit() {

		return false;
	}

	public Date getExpirationTime() {
		return null;
	}

	public ContentAction[] getAvailableActions() {
		return null;
	}

	public boolean getCanAddToPresets() {
		return false;
	}

	public LikeStatus getLikeStatus() {
		return null;
	}

	/**
	 * Like the other action requests below, returns null and never invokes the callback, so a
	 * caller waiting on it gets no response.
	 */
	public ResponseWaiter requestContentBookmarkAction(
			CallbackContentBookmarkAction pCallback) {
		return null;
	}

	public ResponseWaiter requestContentCallAction(AppMode pAppMode,
			CallbackContentCallAction pCallback) {
		return null;
	}

	public ResponseWaiter requestContentDislikeAction(
			CallbackContentDislikeAction pCallback) {
		return null;
	}

	public ResponseWaiter requestContentFollowAction(
			CallbackContentFollowAction pCallback) {
		return null;
	}

	public ResponseWaiter requestContentLikeAction(
			CallbackContentLikeAction pCallback) {
		return null;
	}

	public ResponseWaiter requestContentNavigateAction(AppMode pAppMode,
			CallbackContentNavigateAction pCallback) {
		return null;
	}

	public ResponseWaiter requestContentShareAction(
			CallbackContentShareAction pCallback) {
		return null;
	}

	public ResponseWaiter requestContentUnLikeAction(
			CallbackContentUnLikeAction pCallback) {
		return null;
	}

	public ResponseWaiter requestContentViewWebUrlAction(AppMode pAppMode,
			CallbackContentViewWebUrlAction pCallback) {
		return null;
	}

}
