/*
 * Holds account and service configuration read from a JSON object: user profile values, a set of
 * service URLs, two identifiers and two beacon intervals. fromJSONObject creates an instance and
 * fills it through initializeFromJSONObject, which reads each key and sends it through a setter.
 * Some setters substitute the session id, and for the in-car URL also the locale, into
 * placeholders before storing. toJSONObject writes the stored values back under the same keys, so
 * its output can be read in again. Most string getters hand out a new String instead of the stored
 * reference.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.Settings;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsImpl implements Settings, IJsonFieldNameConstants {

    private static final boolean DEBUG = false;

    private static final String TAG = "SettingsImpl";


    private String mAppUrl;

    private String mInitialViewUrl;

    private String mStationManagerUrl;

    private String mRichStationManagerUrl;

    private String mStationManagerPresetsUrl;

    private String mStationManagerAssociatedAccountsUrl;

    private String mPartnersInfoUrl;

    private String mPrivacyPolicyUrl;

    private String mTermsOfServiceUrl;

    private String mStationManagerApiUrl;

    private String mStationManagerPresetsApiUrl;

    private String mStationManagerBrowseApiUrl;

    private String mUseInCarUrl;

    private String mAudioServiceShoutUrl;

    private String mTwitterAuthUrl;

    private String mFacebookAuthUrl;

    private String mLocalSearchApiUrl;

    private String searchURL;

    private String mWeatherApiUrl;

    /**
     * Stays 15 until setForegroundBeaconInterval runs, and that setter maps 0 back to the default,
     * so a missing JSON value never leaves 0 here.
     */
    private int mForegroundBeaconInterval = SettingsImpl.DEFAULT_FOREGROUND_BEACON_INTERVAL;

    private int mBackgroundBeaconInterval = SettingsImpl.DEFAULT_BACKGROUND_BEACON_INTERVAL;

    /**
     * Public, unlike the background default, so code outside this class can refer to the
     * foreground default.
     */
    public static final int DEFAULT_FOREGROUND_BEACON_INTERVAL = 15;

    private static final int DEFAULT_BACKGROUND_BEACON_INTERVAL = 120;

    private String mLocale;

    private String mIconVersion;

    private String mImagePackBaseUrl;

    private String mKnownIssuesUrl;

    private String mSupportUrl;

    /**
     * Shared by two getter/setter pairs, getProfileURLPattern/setProfileURLPattern and
     * getPortraitURLPattern/setPortraitURLPattern, so whichever setter ran last decides what both
     * getters return.
     */
    private String mPortraitUrlPattern;

    private String mUsername;

    private String mEmail;

    /**
     * Becomes NaN when initializeFromJSONObject finds no "userRating" key, because optDouble
     * returns NaN for a missing key.
     */
    private double mUserRating;

    private boolean mVerified;

    private boolean mPlayExplicit;

    private long mPortraitId;

    private String mMyAhaSMId;

    private String mMyAhaUpNextSMId;

    private String mAhaLiteDiscoveryUrl;

    private String mBirthYear;

    /**
     * Returns the stored reference itself, while getBirthYear returns a copy. toJSONObject writes
     * the birth year through this method.
     */
    public String getmBirthYear() {
        return mBirthYear;
    }

    public void setmBirthYear(String mBirthYear) {
        this.mBirthYear = mBirthYear;
    }

    @Override
    public String getMyAhaSMId() {
        // A new String is built so the caller gets a distinct object. A null field is passed
        // through as null, and every getter built this way follows the same rule.
        return mMyAhaSMId != null ? new String(mMyAhaSMId) : null;
    }

    public void setMyAhaSMId(String myAhaSmId) {
        mMyAhaSMId = StringUtility.createCopy(myAhaSmId);
    }

    @Override
    public String getMyAhaUpNextSMId() {
        return mMyAhaUpNextSMId != null ? new String(mMyAhaUpNextSMId) : null;
    }

    @Override
    public String getSearchUrl() {
        return searchURL != null ? new String(searchURL) : null;
    }

    @Override
    public String getBirthYear() {
        return mBirthYear != null ? new String(mBirthYear) : null;
    }

    /**
     * Stores the reference as given, without the createCopy step the other string setters use.
     */
    protected void setSearchUrl(String searchUrl) {
        searchURL = searchUrl;
    }

    public void setMyAhaUpNextSMId(String myAhaUpNextSmId) {
        mMyAhaUpNextSMId = StringUtility.createCopy(myAhaUpNextSmId);
    }

    @Override
    public String getWeatherApiUrl() {
        return mWeatherApiUrl != null ? new String(mWeatherApiUrl) : null;
    }

    @Override
    public String getLocalSearchApiUrl() {
        return mLocalSearchApiUrl != null ? new String(mLocalSearchApiUrl) : null;
    }

    @Override
    public String getStationManagerPresetsApiUrl() {
        return mStationManagerPresetsApiUrl != null ? new String(mStationManagerPresetsApiUrl) : null;
    }

    @Override
    public String getStationManagerBrowseApiUrl() {
        return mStationManagerBrowseApiUrl != null ? new String(mStationManagerBrowseApiUrl) : null;
    }


    @Override
    public String getStationManagerApiUrl() {
        return mStationManagerApiUrl != null ? new String(mStationManagerApiUrl) : null;
    }

    @Override
    public String getAppUrl() {
        return mAppUrl != null ? new String(mAppUrl) : null;
    }

    /**
     * Not part of the Settings interface. It is the "locale" string from JSON, unrelated to the
     * Locale that setUseInCarUrl receives.
     */
    public String getLocale() {
        return mLocale != null ? new String(mLocale) : null;
    }

    @Override
    public String getIconVersion() {
        return mIconVersion != null ? new String(mIconVersion) : null;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Settings#getInitialViewURL()
     */
    @Override
    public String getInitialViewURL() {
        return mInitialViewUrl != null ? new String(mInitialViewUrl) : null;
    }

    @Override
    public String getProfileURLPattern() {
        // Reads the same field as getPortraitURLPattern, so both always agree.
        return mPortraitUrlPattern != null ? new String(mPortraitUrlPattern) : null;
    }

    @Override
    public double getUserRating() {
        // The value is boxed and unboxed, so the result equals the field, including NaN when no
        // rating was read.
        return new Double(mUserRating);
    }

    @Override
    public String getUsername() {
        return mUsername != null ? new String(mUsername) : null;
    }

    @Override
    public String getEmail() {
        return mEmail != null ? new String(mEmail) : null;
    }

    @Override
    public long getPortraitId() {
        return mPortraitId;
    }

    @Override
    public String getStationManagerUrl() {
        return mStationManagerUrl != null ? new String(mStationManagerUrl) : null;
    }

    @Override
    public String getPresetsManagerUrl() {
        // Reads the same field as getStationManagerPresetsUrl.
        return mStationManagerPresetsUrl != null ? new String(mStationManagerPresetsUrl) : null;
    }

    @Override
    public String getRichStationManagerUrl() {
        return mRichStationManagerUrl != null ? new String(mRichStationManagerUrl) : null;
    }


    @Override
    public String getPartnersInfoUrl() {
        return mPartnersInfoUrl != null ? new String(mPartnersInfoUrl) : null;
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return mPrivacyPolicyUrl != null ? new String(mPrivacyPolicyUrl) : null;
    }

    @Override
    public String getTermsOfServiceUrl() {
        return mTermsOfServiceUrl != null ? new String(mTermsOfServiceUrl) : null;
    }

    @Override
    public String getAssociatedAccountsManagerUrl() {
        return mStationManagerAssociatedAccountsUrl != null ? new String(mStationManagerAssociatedAccountsUrl) : null;
    }


    @Override
    public String getUseInCarUrl() {
        return mUseInCarUrl != null ? new String(mUseInCarUrl) : null;
    }

    @Override
    public int getForegroundBeaconInterval() {
        // Returns 15 unless a nonzero interval was set, because the setter maps 0 to the default.
        return mForegroundBeaconInterval;
    }

    @Override
    public int getBackgroundBeaconInterval() {
        return mBackgroundBeaconInterval;
    }

    @Override
    public String getAudioServiceShoutUrl() {
        return mAudioServiceShoutUrl != null ? new String(mAudioServiceShoutUrl) : null;
    }

    @Override
    public String getTwitterAuthUrl() {
        return mTwitterAuthUrl != null ? new String(mTwitterAuthUrl) : null;
    }

    @Override
    public String getFacebookAuthUrl() {
        return mFacebookAuthUrl != null ? new String(mFacebookAuthUrl) : null;
    }

    @Override
    public String getImagePackBaseUrl() {
        return mImagePackBaseUrl != null ? new String(mImagePackBaseUrl) : null;
    }

    @Override
    public String getKnownIssuesUrl() {
        return mKnownIssuesUrl != null ? new String(mKnownIssuesUrl) : null;
    }

    @Override
    public String getSupportUrl() {
        return mSupportUrl != null ? new String(mSupportUrl) : null;
    }

    /**
     * Same field as getProfileURLPattern, but not declared by the Settings interface.
     */
    public String getPortraitURLPattern() {
        return mPortraitUrlPattern != null ? new String(mPortraitUrlPattern) : null;
    }

    @Override
    public String getStationManagerPresetsUrl() {
        return mStationManagerPresetsUrl != null ? new String(mStationManagerPresetsUrl) : null;
    }

    @Override
    public String getAhaLiteDiscoveryUrl() {
        // Returns the stored reference with no copy, unlike the other URL getters.
        return mAhaLiteDiscoveryUrl;
    }

    protected void setKnownIssuesUrl(String knownIssueUrl) {
        mKnownIssuesUrl = StringUtility.createCopy(knownIssueUrl);
    }

    protected void setImagePackBaseUrl(String imagePackBaseUrl) {
        mImagePackBaseUrl = StringUtility.createCopy(imagePackBaseUrl);
    }

    protected void setSupportUrl(String supportUrl) {
        mSupportUrl = StringUtility.createCopy(supportUrl);
    }

    /**
     * Writes the same field as setProfileURLPattern.
     */
    protected void setPortraitURLPattern(String pattern) {
        this.mPortraitUrlPattern = StringUtility.createCopy(pattern);
    }

    /**
     * Writes the same field as setPresetsManagerUrl but skips the {SESSION_ID} substitution, so a
     * placeholder passed here is stored unchanged.
     */
    protected void setStationManagerPresetsUrl(String stationManagerPresetsUrl) {
        this.mStationManagerPresetsUrl = StringUtility.createCopy(stationManagerPresetsUrl);
    }

    public void setPortraitId(long pid) {
        this.mPortraitId = pid;
    }

    @Override
    public boolean isPlayExplicit() {
        // Boxes and then unboxes, so the result is exactly the stored flag.
        return new Boolean(this.mPlayExplicit);
    }

    @Override
    public boolean isVerified() {
        return new Boolean(this.mVerified);
    }

    protected void setUsername(String username) {
        this.mUsername = StringUtility.createCopy(username);
    }

    protected void setEmail(String email) {
        this.mEmail = StringUtility.createCopy(email);
    }

    protected void setInitialViewURL(String viewUrl) {
        this.mInitialViewUrl = StringUtility.createCopy(viewUrl);
    }

    protected void setUserRating(double rating) {
        mUserRating = rating;
    }

    protected void setPlayExplicit(boolean playExplicit) {
        mPlayExplicit = playExplicit;
    }

    protected void setVerified(boolean verified) {
        mVerified = verified;
    }

    protected void setProfileURLPattern(String pattern) {
        mPortraitUrlPattern = StringUtility.createCopy(pattern);
    }

    /**
     * url must be non-null because toString is called on it. If it contains "{SESSION_ID}",
     * Util.replace substitutes sessionId, so "…/sm?sid={SESSION_ID}" with "abc" gives
     * "…/sm?sid=abc". Otherwise the url is stored as given.
     */
    protected void setStationManagerUrl(String url, String sessionId) {
        url = url.toString().indexOf("{SESSION_ID}") != -1 ? Util.replace(url.toString(), "{SESSION_ID}", sessionId) : url.toString();
        mStationManagerUrl = StringUtility.createCopy(url);
    }

    /**
     * Same placeholder handling as setStationManagerUrl, storing into the field shared with
     * getStationManagerPresetsUrl.
     */
    protected void setPresetsManagerUrl(String url, String sessionId) {
        url = url.toString().indexOf("{SESSION_ID}") != -1 ? Util.replace(url.toString(), "{SESSION_ID}", sessionId) : url.toString();
        mStationManagerPresetsUrl = StringUtility.createCopy(url);
    }

    /**
     * Same session placeholder handling as setStationManagerUrl.
     */
    protected void setRichStationManagerUrl(String url, String sessionId) {
        url = url.toString().indexOf("{SESSION_ID}") != -1 ? Util.replace(url.toString(), "{SESSION_ID}", sessionId) : url.toString();
        mRichStationManagerUrl = StringUtility.createCopy(url);
    }

    /**
     * Same session placeholder handling as setStationManagerUrl.
     */
    protected void setPartnersInfoUrl(String url, String sessionId) {
        url = url.toString().indexOf("{SESSION_ID}") != -1 ? Util.replace(url.toString(), "{SESSION_ID}", sessionId) : url.toString();
        mPartnersInfoUrl = StringUtility.createCopy(url);
    }

    /**
     * Same session placeholder handling as setStationManagerUrl.
     */
    protected void setPrivacyPolicyUrl(String url, String sessionId) {
        url = url.toString().indexOf("{SESSION_ID}") != -1 ? Util.replace(url.toString(), "{SESSION_ID}", sessionId) : url.toString();
        mPrivacyPolicyUrl = StringUtility.createCopy(url);
    }

    /**
     * Same session placeholder handling as setStationManagerUrl.
     */
    protected void setTermsOfServiceUrl(String url, String sessionId) {
        url = url.toString().indexOf("{SESSION_ID}") != -1 ? Util.replace(url.toString(), "{SESSION_ID}", sessionId) : url.toString();
        mTermsOfServiceUrl = StringUtility.createCopy(url);
    }

    /**
     * Same session placeholder handling, storing into the associated-accounts field.
     */
    protected void setAssociatedAccountsManagerUrl(String url, String sessionId) {
        url = url.toString().indexOf("{SESSION_ID}") != -1 ? Util.replace(url.toString(), "{SESSION_ID}", sessionId) : url.toString();
        mStationManagerAssociatedAccountsUrl = StringUtility.createCopy(url);
    }


    /**
     * The session placeholder is replaced first, then "{LOCALE}" is replaced with
     * locale.toString(), for example "en_US" for Locale.US. locale is only dereferenced when the
     * URL contains "{LOCALE}".
     */
    protected void setUseInCarUrl(String url, Locale locale, String sessionId) {
        url = url.toString().indexOf("{SESSION_ID}") != -1 ? Util.replace(url.toString(), "{SESSION_ID}", sessionId) : url.toString();
        url = url.toString().indexOf("{LOCALE}") != -1 ? Util.replace(url.toString(), "{LOCALE}", locale.toString()) : url.toString();
        mUseInCarUrl = StringUtility.createCopy(url);
    }


    /**
     * A value of 0, which is also what optInt returns for a missing key, becomes the default of
     * 15. Any other value, negative ones included, is stored as is.
     */
    protected void setForegroundBeaconInterval(int iInterval) {
        if (iInterval == 0) {
            this.mForegroundBeaconInterval = SettingsImpl.DEFAULT_FOREGROUND_BEACON_INTERVAL;
        } else {
            this.mForegroundBeaconInterval = iInterval;
        }
    }

    /**
     * Same rule as the foreground setter, with 0 mapped to the default of 120.
     */
    protected void setBackgroundBeaconInterval(int iInterval) {
        if (iInterval == 0) {
            this.mBackgroundBeaconInterval = SettingsImpl.DEFAULT_BACKGROUND_BEACON_INTERVAL;
        } else {
            this.mBackgroundBeaconInterval = iInterval;
        }
    }

    public void setAudioServiceShoutUrl(String url) {
        mAudioServiceShoutUrl = StringUtility.createCopy(url);

    }

    public void setTwitterAuthUrl(String url) {
        mTwitterAuthUrl = StringUtility.createCopy(url);

    }

    public void setFacebookAuthUrl(String url) {
        mFacebookAuthUrl = StringUtility.createCopy(url);
    }

    protected void setWeatherApiUrl(String url) {
        this.mWeatherApiUrl = StringUtility.createCopy(url);
    }

    protected void setLocalSearchApiUrl(String url) {
        this.mLocalSearchApiUrl = StringUtility.createCopy(url);
    }

    protected void setStationManagerPresetsApiUrl(String url) {
        this.mStationManagerPresetsApiUrl = StringUtility.createCopy(url);
    }

    protected void setStationManagerBrowseApiUrl(String url) {
        this.mStationManagerBrowseApiUrl = StringUtility.createCopy(url);
    }


    protected void setStationManagerApiUrl(String url) {
        this.mStationManagerApiUrl = StringUtility.createCopy(url);
    }


    protected void setAppUrl(String url) {
        this.mAppUrl = StringUtility.createCopy(url);
    }


    protected void setLocale(String locale) {
        this.mLocale = StringUtility.createCopy(locale);
    }


    protected void setIconVersion(String iconVersion) {
        this.mIconVersion = StringUtility.createCopy(iconVersion);
    }

    /**
     * Stores the reference directly, without createCopy.
     */
    public void setmAhaLiteDiscoveryUrl(String mAhaLightDiscoveryUrl) {
        this.mAhaLiteDiscoveryUrl = mAhaLightDiscoveryUrl;
    }

    /**
     * A null jObj leaves every field untouched. The opt accessors supply defaults for missing
     * keys: an empty string for strings, NaN for the rating, false for the flags and 0 for the
     * numbers. Fields are set one by one, so if an exception is thrown, the fields assigned before
     * it keep their new values.
     */
    public void initializeFromJSONObject(JSONObject jObj, String sessionId) throws JSONException {
        if (jObj != null) {
            this.setUsername(jObj.optString("username"));
            this.setEmail(jObj.optString("email"));
            this.setUserRating(jObj.optDouble("userRating"));
            this.setVerified(jObj.optBoolean("verified"));
            this.setIconVersion(jObj.optString("iconVersion"));
            this.setPlayExplicit(jObj.optBoolean("playExplicit"));
            this.setPortraitId(jObj.optLong("portraitId"));

            this.setLocale(jObj.optString("locale"));

            this.setAppUrl(jObj.optString("appURL"));
            this.setAudioServiceShoutUrl(jObj.optString("audioServicesShoutURL"));
            this.setInitialViewURL(jObj.optString("initialViewURL"));
            // The key is spelled "portaitURLPattern". toJSONObject writes the same spelling, which
            // is what lets its output be read back.
            this.setProfileURLPattern(jObj.optString("portaitURLPattern"));
            this.setImagePackBaseUrl(jObj.optString("imagePackBaseUrl"));
            this.setPrivacyPolicyUrl(jObj.optString("privacyPolicyUrl"), sessionId);
            this.setPartnersInfoUrl(jObj.optString("partnersInfoUrl"), sessionId);
            this.setTermsOfServiceUrl(jObj.optString("termsOfServiceUrl"), sessionId);
            // The locale comes from the ProtocolTransactionManager singleton, not from the
            // "locale" key read above.
            this.setUseInCarUrl(jObj.optString("useInCarUrl"), ProtocolTransactionManager.getInstance().getLocale(), sessionId);
            // getString throws JSONException when the key is absent, unlike the opt calls. This
            // makes "knownIssuesUrl" and "getSupportUrl" required keys; a missing one aborts the
            // method at this point, after the fields above have already been set.
            this.setKnownIssuesUrl(jObj.getString("knownIssuesUrl"));
            this.setSupportUrl(jObj.getString("getSupportUrl"));
            this.setStationManagerApiUrl(jObj.optString("stationManagerApiUrl"));
            this.setAssociatedAccountsManagerUrl(jObj.optString("stationManagerAssociatedAccountsUrl"), sessionId);
            this.setStationManagerBrowseApiUrl(jObj.optString("stationManagerBrowseApiUrl"));
            this.setStationManagerPresetsApiUrl(jObj.optString("stationManagerPresetsApiUrl"));
            this.setPresetsManagerUrl(jObj.optString("stationManagerPresetsUrl"), sessionId);
            this.setStationManagerUrl(jObj.optString("stationManagerUrl"), sessionId);
            // The rich station manager URL is read from the key "richStationManagerBrowseApiUrl",
            // and toJSONObject writes it under the same key.
            this.setRichStationManagerUrl(jObj.optString("richStationManagerBrowseApiUrl"), sessionId);
            this.setLocalSearchApiUrl(jObj.optString("localSearchApiUrl"));
            this.setWeatherApiUrl(jObj.optString("weatherApiUrl"));
            // A missing key yields 0, which the setter turns into the default of 15. The
            // background interval falls back to 120 in the same way.
            this.setForegroundBeaconInterval(jObj.optInt("defaultForegroundBeaconInterval"));
            this.setBackgroundBeaconInterval(jObj.optInt("defaultBackgroundBeaconInterval"));
            this.setTwitterAuthUrl(jObj.optString("twitterAuthURL"));
            this.setFacebookAuthUrl(jObj.optString("fbAuthUrl"));

            this.setMyAhaSMId(jObj.optString("myAhaSMId"));
            this.setMyAhaUpNextSMId(jObj.optString("upNextSMId"));
            this.setmAhaLiteDiscoveryUrl(jObj.optString("ahaLiteDiscoveryUrl"));
            this.setSearchUrl(jObj.optString("stationManagerSearchUrl"));
            this.setmBirthYear(jObj.optString("birthYear"));

        }
    }

    /**
     * Passing a null jObj still returns an instance, holding only the field defaults: null strings
     * and intervals of 15 and 120.
     */
    public static SettingsImpl fromJSONObject(JSONObject jObj, String sessionId) throws JSONException {
        SettingsImpl Settings = new SettingsImpl();
        Settings.initializeFromJSONObject(jObj, sessionId);
        return Settings;
    }

    /**
     * Null string fields are omitted, and so is a rating that is not a finite number, while other
     * primitives are always written. URLs are written after session substitution, so the
     * placeholder is gone. Feeding the output back with a different sessionId therefore keeps the
     * old session value.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject settings = new JSONObject();
        if (mUsername != null)
            settings.put("username", getUsername());
        if (mEmail != null)
            settings.put("email", getEmail());
        // JSONObject.put throws JSONException for NaN or infinite doubles, so this check keeps a
        // missing rating, stored as NaN, from making serialization fail.
        if (!Double.isNaN(mUserRating) && !Double.isInfinite(mUserRating))
            settings.put("userRating", getUserRating());
        settings.put("verified", isVerified());
        settings.put("playExplicit", isPlayExplicit());
        settings.put("portraitId", getPortraitId());
        if (mLocale != null)
            settings.put("locale", getLocale());
        if (mAppUrl != null)
            settings.put("appURL", getAppUrl());
        if (mAudioServiceShoutUrl != null)
            settings.put("audioServicesShoutURL", getAudioServiceShoutUrl());
        if (mInitialViewUrl != null)
            settings.put("initialViewURL", getInitialViewURL());
        if (mPortraitUrlPattern != null)
            settings.put("portaitURLPattern", getProfileURLPattern());
        if (mPartnersInfoUrl != null)
            settings.put("partnersInfoUrl", getPartnersInfoUrl());
        if (mPrivacyPolicyUrl != null)
            settings.put("privacyPolicyUrl", getPrivacyPolicyUrl());
        if (mTermsOfServiceUrl != null)
            settings.put("termsOfServiceUrl", getTermsOfServiceUrl());
        // When this URL or the support URL is null, its key is omitted. Reading the output back
        // through initializeFromJSONObject then throws at the matching getString call.
        if (mKnownIssuesUrl != null)
            settings.put("knownIssuesUrl", getKnownIssuesUrl());
        if (mSupportUrl != null)
            settings.put("getSupportUrl", getSupportUrl());
        if (mImagePackBaseUrl != null)
            settings.put("imagePackBaseUrl", getImagePackBaseUrl());
        if (mLocale != null)
            settings.put("locale", getLocale());
        if (mStationManagerApiUrl != null)
            settings.put("stationManagerApiUrl", getStationManagerApiUrl());
        if (mStationManagerAssociatedAccountsUrl != null)
            settings.put("stationManagerAssociatedAccountsUrl", getAssociatedAccountsManagerUrl());
        if (mStationManagerBrowseApiUrl != null)
            settings.put("stationManagerBrowseApiUrl", getStationManagerBrowseApiUrl());
        if (mStationManagerPresetsApiUrl != null)
            settings.put("stationManagerPresetsApiUrl", getStationManagerPresetsApiUrl());
        if (mStationManagerPresetsUrl != null)
            settings.put("stationManagerPresetsUrl", getPresetsManagerUrl());
        if (mStationManagerUrl != null)
            settings.put("stationManagerUrl", getStationManagerUrl());
        if (mRichStationManagerUrl != null)
            settings.put("richStationManagerBrowseApiUrl", getRichStationManagerUrl());
        if (mUseInCarUrl != null)
            settings.put("useInCarUrl", getUseInCarUrl());
        // Both intervals are written even when they hold the defaults, so a fresh instance
        // produces 15 and 120.
        settings.put("defaultForegroundBeaconInterval", getForegroundBeaconInterval());
        settings.put("defaultBackgroundBeaconInterval", getBackgroundBeaconInterval());
        if (mTwitterAuthUrl != null)
            settings.put("twitterAuthURL", getTwitterAuthUrl());
        if (mFacebookAuthUrl != null)
            settings.put("fbAuthUrl", getFacebookAuthUrl());
        if (mMyAhaSMId != null)
            settings.put("myAhaSMId", getMyAhaSMId());
        if (mMyAhaUpNextSMId != null)
            settings.put("upNextSMId", getMyAhaUpNextSMId());
        if (searchURL != null)
            settings.put("stationManagerSearchUrl", getSearchUrl());
        // Uses getmBirthYear, which returns the stored reference instead of a copy.
        if (mBirthYear != null)
            settings.put("birthYear", getmBirthYear());
        if (mWeatherApiUrl != null)
            settings.put("weatherApiUrl", getWeatherApiUrl());
        if (mLocalSearchApiUrl != null)
            settings.put("localSearchApiUrl", getLocalSearchApiUrl());
        // getAhaLiteDiscoveryUrl returns the stored reference, so the value put here is the same
        // object the field holds.
        if (mAhaLiteDiscoveryUrl != null)
            settings.put("ahaLiteDiscoveryUrl", getAhaLiteDiscoveryUrl());

        return settings;
    }
}
