/*
 * Builds the URLs the app opens or requests, from host strings that are held in static fields and
 * picked by a server id. Every public URL getter first calls setServerId with the application's
 * target server id, so the hosts follow that id at each call and not only at initialize. URLs with
 * a query string carry the version name and SDK version stored by initialize, plus a locale: the
 * user's overridden locale if set, else the transaction manager's locale. Privacy, FAQ and terms
 * URLs are built by Util from that locale. getDeviceInformation builds and caches the shared
 * DeviceInformation.Instance.
 */
package com.tallatix.protocol;

import android.os.Build;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.AhaConstants;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.Util;

import java.util.Locale;

/**
 * The purpose of this class is provide utility method for Net.
 */
public class ApiUtil implements AhaConstants {

    /**
     * Set only by initialize and appended as appVersion; verify throws while this or sSdkVersion
     * is still null.
     */
    private static String sVersionName;
    private static String sSdkVersion;

    /**
     * Per-server hosts, rewritten by setServerId on each public getter call; they are null until
     * the first call with a known id.
     */
    private static String sApiServerHost;
    private static String sKnownIssuesInitialAlertHost;
    private static String sStationManagerApiHost;
    private static String sForgottenPasswordHost;
    private static String sUploadProfilePictureHost;
    private static String sSupportPrivacyTermsPartnersHost;
    private static String sAssociatedAccountsHost;
    private static String sTrafficHost;

    // Selects the hosts of the given server id; unknown ids leave them unchanged.
    private static void setServerId(int serverId) {

        // Set before the switch, so this host is the same for every id, unknown ones included.
        sKnownIssuesInitialAlertHost = "http://www.help-portal.example";

        switch (serverId) {
            case 0:
                sApiServerHost = "https://apil1.backend.example";
                sStationManagerApiHost = "http://stationl1.backend.example:4321";
                sForgottenPasswordHost = "https://passwordl1.backend.example";
                sUploadProfilePictureHost = "http://uploadl1.backend.example:4321";
                sSupportPrivacyTermsPartnersHost = "https://www.client-site.example/client_text";
                sAssociatedAccountsHost = "https://stationl1.backend.example";
                sTrafficHost = "https://stationl1.backend.example";
                break;
            case 2:
                sApiServerHost = "https://apis2.backend.example";
                sStationManagerApiHost = "http://stations2.backend.example:4321";
                sForgottenPasswordHost = "https://passwords1.backend.example";
                sUploadProfilePictureHost = "http://apis2.backend.example:4321";
                sSupportPrivacyTermsPartnersHost = "https://www.client-site.example/client_text/stg";
                sAssociatedAccountsHost = "https://stations2.backend.example";
                sTrafficHost = "https://stations2.backend.example";
                break;
            // Ids 1 and 3 share one host set. Id 4 uses the id 2 hosts except for its own API
            // server host.
            case 1:
            case 3:
                sApiServerHost = "https://apis1.backend.example";
                sStationManagerApiHost = "http://stations1.backend.example:4321";
                sForgottenPasswordHost = "https://passwords1.backend.example";
                sUploadProfilePictureHost = "http://apis1.backend.example:4321";
                sSupportPrivacyTermsPartnersHost = "https://www.client-site.example/client_text/stg";
                sAssociatedAccountsHost = "https://stations1.backend.example";
                sTrafficHost = "https://stations1.backend.example";
                break;
            case 4:
                sApiServerHost = "http://203.0.113.10:4321";
                sStationManagerApiHost = "http://stations2.backend.example:4321";
                sForgottenPasswordHost = "https://passwords1.backend.example";
                sUploadProfilePictureHost = "http://apis2.backend.example:4321";
                sSupportPrivacyTermsPartnersHost = "https://www.client-site.example/client_text/stg";
                sAssociatedAccountsHost = "https://stations2.backend.example";
                sTrafficHost = "https://stations2.backend.example";
                break;
        }
    }

    /**
     * This must be called before first API request is made by the program logic.
     */
    public static void initialize(int serverId, String versionName, String sdkVersion) {
        // Hosts are set before the null check, so a failing call still leaves the hosts for
        // serverId in place.
        setServerId(serverId);
        sVersionName = versionName;
        sSdkVersion = sdkVersion;
        if (sVersionName == null || sSdkVersion == null) {
            throw new IllegalStateException("versionName and sdkVersion may not be null");
        }
    }

    /**
     * Picks the overridden locale when the user set one and the transaction manager's locale
     * otherwise; Util turns it into the URL. The same choice is made in getWebsiteFAQUrl,
     * getTermsOfServiceUrl and getFormattedUrl.
     */
    public static String getPrivacyPolicyUrl() {
        setServerId(AhaApplication.getTargetServerId());
        Locale overriddenLocale = UserSettings.getOverriddenLocale();
        Locale l = overriddenLocale != null ? overriddenLocale : ProtocolTransactionManager.getInstance().getLocale();
        return Util.getPrivacyPolicyUrl(l);
    }

    public static String getWebsiteFAQUrl() {
        setServerId(AhaApplication.getTargetServerId());
        Locale overriddenLocale = UserSettings.getOverriddenLocale();
        Locale l = overriddenLocale != null ? overriddenLocale : ProtocolTransactionManager.getInstance().getLocale();
        return Util.getWebsiteFaqUrl(l);
    }

    /**
     * Example: version "V", SDK "S", locale en_US and session "X" give host +
     * "/partners.html?appVersion=V&sdkVersion=S&locale=en_US&sessionId=X". The '&' in
     * getUrlWithAppendedSessionId relies on getFormattedUrl having already added the '?'.
     */
    public static String getPartnersUrl() {
        setServerId(AhaApplication.getTargetServerId());
        return getUrlWithAppendedSessionId(getFormattedUrl(new StringBuilder(sSupportPrivacyTermsPartnersHost)
                .append("/partners.html").toString()));
    }

    /**
     * Returns url unchanged when there is no session instance or its id is empty, so callers must
     * pass a url that already has a query string.
     */
    private static String getUrlWithAppendedSessionId(String url) {
        StringBuilder sb = new StringBuilder(url);
        String sessionId = null;
        if (SessionImpl.getInstance() != null) {
            sessionId = SessionImpl.getInstance().getSessionId();
        }
        if (StringUtils.isNotEmpty(sessionId)) {
            sb.append('&');
            sb.append("sessionId=");
            sb.append(sessionId);
        }
        return sb.toString();
    }

    public static String getTermsOfServiceUrl() {
        setServerId(AhaApplication.getTargetServerId());
        Locale overriddenLocale = UserSettings.getOverriddenLocale();
        Locale l = overriddenLocale != null ? overriddenLocale : ProtocolTransactionManager.getInstance().getLocale();
        return Util.getTermsOfServiceUrl(l);

    }

    /**
     * Unlike most getters, the traffic URLs carry no query string and need no initialize.
     */
    public static String getTrafficUrlGetSession() {
        setServerId(AhaApplication.getTargetServerId());
        return sTrafficHost + "/DynamicSearchServices/trafficSearch/getSession";
    }

    public static String getTrafficUrlRequestData() {
        setServerId(AhaApplication.getTargetServerId());
        return sTrafficHost + "/DynamicSearchServices/trafficSearch/trafficData";
    }

    /**
     * A null locale falls back to getFormattedUrl, which picks the locale itself. A non-null one
     * is appended through Locale.toString, for example "en_US".
     */
    public static String getForgotPasswordUrl(Locale locale) {
        setServerId(AhaApplication.getTargetServerId());
        if (locale == null) {
            return getFormattedUrl(new StringBuilder(sForgottenPasswordHost)
                    .append("/webapp/site/passwordResetForm").toString());
        }
        // Stops with IllegalStateException before a URL with "null" versions can be built.
        verify();
        return new StringBuilder(sForgottenPasswordHost)
                .append("/webapp/site/passwordResetForm")
                .append('?')
                .append("appVersion=").append(sVersionName)
                .append("&sdkVersion=").append(sSdkVersion)
                .append("&locale=" + locale)
                .toString();
    }

    /**
     * Builds the associated accounts URL; this method does the following
     * <ul>
     * <li>append current sessionId if one exists.
     * <li>append returnUrl if one is passed in.
     * </ul>
     */
    public static String getAssociatedAccountsUrl(String returnUrl) {
        // Example: session "X" and returnUrl "r" give
        // ".../AssociatedAccounts?sessionId=X&returnUrl=r"; with no session it is "?returnUrl=r",
        // and with neither there is no query string at all.
        setServerId(AhaApplication.getTargetServerId());
        StringBuilder sb = new StringBuilder(sAssociatedAccountsHost);
        sb.append("/stationmanager-api/app/AssociatedAccounts");

        String sessionId = null;
        if (SessionImpl.getInstance() != null) {
            sessionId = SessionImpl.getInstance().getSessionId();
        }
        // Only null is skipped here, so an empty session id still adds "sessionId=" with no value,
        // unlike getUrlWithAppendedSessionId.
        if (sessionId != null) {
            sb.append('?');
            sb.append("sessionId=");
            sb.append(sessionId);
        }
        if (returnUrl != null) {
            // The returnUrl is appended as given, so the caller must pass it ready for a query
            // string.
            char delim = sessionId != null ? '&' : '?';
            sb.append(delim);
            sb.append("returnUrl=");
            sb.append(returnUrl);
        }

        return sb.toString();
    }

    public static String getKnownIssuesUrl() {
        setServerId(AhaApplication.getTargetServerId());
        return getFormattedUrl(new StringBuilder(sKnownIssuesInitialAlertHost).append("/help/issues")
                .toString());
    }

    public static String getSupportUrl() {
        setServerId(AhaApplication.getTargetServerId());
        return getFormattedUrl(new StringBuilder(sSupportPrivacyTermsPartnersHost)
                .append("/support.html").toString());
    }

    /**
     * Called by getFormattedUrl and the locale branch of getForgotPasswordUrl, the paths that
     * append sVersionName and sSdkVersion.
     */
    private static void verify() {
        if (sVersionName == null || sSdkVersion == null) {
            throw new IllegalStateException("NetUtil.initialize must be called "
                    + "before calling this method");
        }
    }

    /**
     * Create properly formatted URL based on the input <code>url</code>.
     * <p/>
     * The formatted URL is generated by appending extra parameters the given <code>url</code> via
     * query string. Specifically, the query string varies ever so slightly depending upon the
     * input <code>useAmpersand</code>. Currently, the query string looks like this.
     * <code><pre>
     *  ?appVersion=versionName&sdkVersion=sdkVersion&locale=loc [if useAmpersand is false]
     *  &appVersion=versionName&sdkVersion=sdkVersion&locale=loc [if useAmpersand is true]
     * </pre></code>
     *
     * @param url         the url to be appended
     * @param useAmpersand when <code>true</code>, use '&amp;'; otherwise use '?'
     * @return                 the formatted URL
     */
    private static String getFormattedUrl(String url, boolean useAmpersand) {
        // Throws before any locale lookup if initialize has not run, so a URL never carries
        // "appVersion=null".
        verify();
        Locale overriddenLocale = UserSettings.getOverriddenLocale();
        Locale locale = overriddenLocale != null ? overriddenLocale : ProtocolTransactionManager.getInstance().getLocale();
        return new StringBuilder(url)
                .append(useAmpersand ? '&' : '?')
                .append("appVersion=").append(sVersionName)
                .append("&sdkVersion=").append(sSdkVersion)
                .append("&locale=" + locale)
                .toString();
    }

    /**
     * Create properly formatted URL based on the input <code>url</code>.
     *
     * @param url the url to be appended.
     * @return    the formatted URL
     */
    private static String getFormattedUrl(String url) {
        return getFormattedUrl(url, false);
    }

    /**
     * Returns null and clears the cached instance while the app service is not running and phone
     * mode is on. Otherwise it reuses the cached instance and rebuilds it only when it is null or
     * isEmpty() reports true.
     */
    public static DeviceInformation getDeviceInformation() {
        if (!AppGlobals.Instance.isAhaAppServiceRunning() && UserSettings.isPhoneModeEnabled()) {
            DeviceInformation.Instance = null;
            return DeviceInformation.Instance;
        } else if (DeviceInformation.Instance == null || DeviceInformation.Instance.isEmpty()) {
            String subModel = android.os.Build.MODEL;
            // Despite its name this holds Build.DEVICE, which each branch passes as the fourth
            // constructor argument.
            String androidManufacturer = android.os.Build.DEVICE;
            // The first matching mode flag wins; each mode gives its own fixed first argument, and
            // both pass Build.MANUFACTURER second. Otherwise Build.MANUFACTURER goes first and the
            // second is null.
            if (UserSettings.isHondaEUEnabled()) {
                DeviceInformation.Instance = new DeviceInformation("HondaEU", android.os.Build.MANUFACTURER, "2018", androidManufacturer, null);
            } else if (UserSettings.isHondaGlobalModeEnabled()) {
                DeviceInformation.Instance = new DeviceInformation("HondaGlobal", android.os.Build.MANUFACTURER, null, androidManufacturer, null);
            } else {
                String manufactuerId = android.os.Build.MANUFACTURER;
                DeviceInformation.Instance = new DeviceInformation(manufactuerId, null, null, androidManufacturer, null);
            }
            // Build.MODEL is set as the sub-model on every freshly built instance, whichever
            // branch built it.
            DeviceInformation.Instance.setSubModel(subModel);
        }
        return DeviceInformation.Instance;
    }
}
