/*
 * Getters only. They expose endpoint URLs for the station manager, presets, search, weather, auth
 * and info pages, plus beacon intervals, the explicit-content flag and user account fields such as
 * email, username, rating and portrait id.
 */
package com.tallatix.java.sdk;

public interface Settings 
{
	String getAppUrl();
	String getStationManagerUrl();
	String getStationManagerApiUrl();
	String getRichStationManagerUrl();
	String getSearchUrl();
	String getStationManagerBrowseApiUrl();
	String getStationManagerPresetsUrl();
	String getStationManagerPresetsApiUrl();
	String getTermsOfServiceUrl();
	String getPrivacyPolicyUrl();
	String getPartnersInfoUrl();
	String getAhaLiteDiscoveryUrl();
	String getUseInCarUrl();
	String getAudioServiceShoutUrl();
	String getTwitterAuthUrl();
	String getFacebookAuthUrl();
	public String getAssociatedAccountsManagerUrl();
	String getSupportUrl();
	String getKnownIssuesUrl();
	String getProfileURLPattern();
	String getPresetsManagerUrl();
	int getBackgroundBeaconInterval();
	int getForegroundBeaconInterval();
	boolean isVerified();
	String getEmail();
	String getUsername();
	double getUserRating();
	long getPortraitId();
	/**
	 * Returned as a String, whereas NewUserData stores birthYear as an int, so moving the value
	 * between them needs parsing.
	 */
	String getBirthYear();
	String getMyAhaSMId();
	boolean isPlayExplicit();
	String getLocalSearchApiUrl();
	String getMyAhaUpNextSMId();
	String getImagePackBaseUrl();
	String getInitialViewURL();
	String getWeatherApiUrl();
	String getIconVersion();
}
