/*
 * Getters describing one station: text fields, small, medium, large and default icon URLs,
 * collection, explicit and featured flags, a prefetch maximum, a cache policy and custom
 * parameters.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.impl.CustomParams;

import java.util.HashMap;

public interface StationDescription {
	String getAbout();

	String getDescriptionVersion();

	int getPresetIndex();

	String getTags();

	/**
	 * Returns a single String here, while Station.getPhoneticNames returns a List.
	 */
	String getPhoneticNames();

	String getSmId();

	boolean getIsCollection();

	int getPrefetchMax();

	String getIconURLSmall();

	String getIconURLMedium();

	String getIconURLLarge();

	String getIconURL();

	String getTitleName();

	boolean getExplicit();

	String getConfigAppUrl();

	String getStationClass();

	String getStationGroupName();

	String getContentProviderLogoURL();

	String getName();

	String getLongName();

	String getStationContentProviderName();

	/**
	 * Unlike the other getters, the like and dislike icon URLs take a Station argument.
	 */
	String getLikeIconURL(Station station);

	String getLikeSelectedIconURL(Station station);

	String getDislikeIconURL(Station station);

	String getDislikeSelectedIconURL(Station station);

	CacheHint getStationCachePolicy();

	/**
	 * Custom parameters are exposed two ways: as a CustomParams object here and as a raw HashMap
	 * below.
	 */
	CustomParams getStationCustomParams();
	
	HashMap getCustomParams();
	
	boolean isFeatured();
}
