/*
 * Keeps the app's user and device settings in one private SharedPreferences file, and holds some
 * in-memory state for user regions and locale. initialize(Context) must run first, because each
 * persisted accessor gets the file through getSharedPreferences, which calls verify and throws
 * IllegalStateException until a context is stored. Most setters write one key and commit it. A few
 * also push the new value straight to the player, the logger or the resource configuration. User
 * regions are fetched from the Session on background threads and parsed into a shared SparseArray
 * and the current region id, while the locale override is stored as a language_country string that
 * getOverriddenLocale rebuilds.
 */
package com.tallatix.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.tallatix.android.app.util.AhaConstants;
import com.tallatix.android.app.util.HondaLocaleConstants;
import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.logger.Logger;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionImpl;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so there is no instance state, and settings are reached through the
 * class itself. The two implemented interfaces only make their constants usable without
 * qualification.
 */
public class UserSettings implements AhaConstants, IJsonFieldNameConstants {

    private static final String TAG = LogUtils.makeLogTag(UserSettings.class);

    /**
     * Set by initialize and read by verify, the GPS check, the logger hook and the locale update,
     * so all of these depend on initialize having run.
     */
    private static Context sContext;

    public static boolean sIsUserSettingsChanged = false;
    /**
     * In-memory region id, where -1 means no region is known yet. It is separate from the
     * persisted "userRegion" key: the response parser updates both, but setCurrentUserRegionId
     * updates only this field.
     */
    public static int sCurrentUserRegionId = -1;
    /**
     * Maps region id to its description. It is created lazily, and one shared instance is handed
     * out by getUserRegionsArray and refilled in place by the response parser.
     */
    private static SparseArray<String> mUserRegionsArray;

    /**
     * Must be called before initiateChangeUserRegionRequest, whose worker thread sends whatever
     * value this field holds when it runs.
     */
    public static void setCurrentUserRegionId(int aSelectedUserRegionId) {
        sCurrentUserRegionId = aSelectedUserRegionId;
    }

    public static int getCurrentUserRegionId() {
        return sCurrentUserRegionId;
    }

    /**
     * Only values above 0 take effect in getOverriddenLocale, where the number is passed to
     * HondaLocaleConstants.getCountryCode. The default of -1 keeps the stored country.
     */
    private static int oem_Locale_Override = -1;

    public static void setOem_Locale_Override(int oem_Locale_Override) {
        UserSettings.oem_Locale_Override = oem_Locale_Override;
    }

    /**
     * Enables the head-unit (landscape) mode when the device model, brand, manufacturer or device name
     * matches one of the known head-unit devices; otherwise the default portrait mode is kept.
     */
    private static void initializeIfHondaDevice() {

        String lModel = android.os.Build.MODEL;
        String lBrand = android.os.Build.BRAND;
        String lManufacturer = android.os.Build.MANUFACTURER;
        String lDevice = android.os.Build.DEVICE;

        // A match on any one of the five build fields is enough. A non-match only logs, so a true
        // value saved by an earlier run is never cleared here.
        if ("Nexus 7".equalsIgnoreCase(lModel) || "14A-DA".equalsIgnoreCase(lModel) || "FTEN".equalsIgnoreCase(lBrand) || "FUJITSU".equalsIgnoreCase(lManufacturer)
                || "e1853".equalsIgnoreCase(lDevice)) {
            LogUtils.LOGI(TAG, "Honda Android device will launch Aha Application in Landscape mode.");
            saveIsHondaModeEnabled(true);
        }
        else {
            LogUtils.LOGI(TAG, "Default launch mode for Aha Application is Portrait mode.");
        }
    }

    /**
     * Stores the context, then chooses head-unit mode from a string resource: Boolean.parseBoolean
     * returns true only for "true" in any letter case, and any other value falls through to the
     * device match. Both paths only ever save true.
     */
    public static void initialize(Context context) {
        sContext = context;
        if (context == null) {
            throw new IllegalStateException("context must not be null.");
        }

        final Resources resources = context.getResources();
        if (Boolean.parseBoolean(resources.getString(R.string.IsHonda))) {
            saveIsHondaModeEnabled(true);
        }
        else {
            initializeIfHondaDevice();
        }
    }

    /**
     * Every SharedPreferences access goes through this check. Calling any accessor before
     * initialize therefore throws instead of failing later on a null context.
     */
    private static void verify() {
        if (sContext == null) {
            throw new IllegalStateException("UserSettings.initialize must be called before calling this method");
        }
    }

    /**
     * Each accessor fetches the file afresh by the same name in MODE_PRIVATE, so all settings
     * share one store, and reads see values committed by earlier setters.
     */
    private static SharedPreferences getSharedPreferences() {
        verify();
        return sContext.getSharedPreferences("com.tallatix.android.AhaRadio", Context.MODE_PRIVATE);
    }

    public static boolean isVREnabled() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isVREnabled", false);
    }

    public static void saveIsVREnabled(boolean isEnabled) {
        SharedPreferences sp = getSharedPreferences();
        // commit writes synchronously on the calling thread before returning. Its boolean result
        // is ignored by every setter in this class, so a failed write goes unnoticed here.
        sp.edit().putBoolean("isVREnabled", isEnabled).commit();
    }

    public static int getVRLaunchTime() {
        SharedPreferences sp = getSharedPreferences();
        // Defaults to 1 until a launch time has been saved.
        return sp.getInt("VRLaunchTime", 1);
    }

    public static void saveVRLaunchTime(int launchTime) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putInt("VRLaunchTime", launchTime).commit();
    }

    public static boolean isExplicitContentAllowed() {
        SharedPreferences sp = getSharedPreferences();
        // Defaults to true, so explicit content is allowed until false is saved.
        return sp.getBoolean("isPlayExplicitEnabled", true);
    }

    public static void saveIsExplicitContentAllowed(boolean isEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isPlayExplicitEnabled", isEnabled).commit();
    }

    public static boolean isStreamCachingEnabled() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isStreamCachingEnabled", true);
    }

    public static void saveIsStreamCachingEnabled(boolean isEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isStreamCachingEnabled", isEnabled).commit();
    }

    /**
     * Shares the "isDownloadOnWifi" key with saveDownloadOnWifiOnlyEnabled, despite the different
     * method names. It defaults to true.
     */
    public static boolean isDownloadOnWifiEnabled() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isDownloadOnWifi", true);
    }

    public static void saveDownloadOnWifiOnlyEnabled(boolean isEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isDownloadOnWifi", isEnabled).commit();
    }

    /**
     * Stored as an int, not a boolean, so callers compare against numbers. This flag defaults to
     * 1, while its head-unit counterpart below defaults to 0.
     */
    public static int isTrafficSupportFlagEnabled() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt("isTrafficSupportEnabled", 1);
    }

    public static void saveIsTrafficSupportFlagEnabled(int isEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putInt("isTrafficSupportEnabled", isEnabled).commit();
    }

    public static int isTrafficSupportedByHU() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt("isTrafficSupportedByHU", 0);
    }

    public static void saveIsTrafficSupportedByHU(int isEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putInt("isTrafficSupportedByHU", isEnabled).commit();
    }

    /**
     * An int flag that defaults to 0 until a head unit reports a connection through the matching
     * setter.
     */
    public static int isPorscheConnected() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt("isPorscheConnected", 0);
    }

    public static void saveIsPorscheConnected(int isEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putInt("isPorscheConnected", isEnabled).commit();
    }

    public static boolean isSubaruHUConnected() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isSubaruConnected", false);
    }

    public static void saveIsSubaruConnected(boolean isEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isSubaruConnected", isEnabled).commit();
    }

    /**
     * The network selection and multiple-download-session flags are both ints defaulting to 0.
     * Their meaning lies with the callers.
     */
    public static int getNetworkSelectionFlag() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt("networkSelectionFlag", 0);
    }

    public static void saveNetworkSelectionFlag(int isEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putInt("networkSelectionFlag", isEnabled).commit();
    }

    public static int getMultipleDownloadSessionFlag() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt("multipleDownloadSessionFlag", 0);
    }

    public static void saveMultipleDownloadSessionFlag(int isEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putInt("multipleDownloadSessionFlag", isEnabled).commit();
    }

    /**
     * The sort order is a plain int defaulting to 0. The values it may take are defined by the
     * callers that save it.
     */
    public static int getDownloadSortOrder() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt("downloadsSortOrder", 0);
    }

    public static void saveDownloadSortOrder(int sortOrder) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putInt("downloadsSortOrder", sortOrder).commit();
    }

    public static boolean isRSMEnabled() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isRsmEnabled", true);
    }

    public static void saveIsRSMEnabled(boolean isEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isRsmEnabled", isEnabled).commit();
    }

    public static boolean isSessionRefreshRequired() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isSessionRefreshReq", false);
    }

    public static void saveSessionRefresh(boolean isSessionRefresh) {
        SharedPreferences sp = getSharedPreferences();
        Editor editSharedPrefs = sp.edit();

        editSharedPrefs.putBoolean("isSessionRefreshReq", isSessionRefresh).commit();
        editSharedPrefs.commit();
    }

    public static void saveLocPrivacyDialogDisplayed(boolean isLocPrivacyDialogDisplayed) {
        SharedPreferences sp = getSharedPreferences();
        Editor editSharedPrefs = sp.edit();

        editSharedPrefs.putBoolean("locPrivacyDialog", isLocPrivacyDialogDisplayed);
        editSharedPrefs.commit();
    }

    /**
     * Read with false as the default, so a fresh install treats the location privacy dialog as not
     * yet shown.
     */
    public static boolean isLocPrivacyDialogDisplayed() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("locPrivacyDialog", false);
    }

    /**
     * Writes "bandwidth_shown", a key separate from the "isBandwidthWarningShown" key used by
     * saveIsBandwidthWarningShown. The two warnings are tracked independently.
     */
    public static void saveNetworkWarningDialogDisplayed(boolean isLocPrivacyDialogDisplayed) {
        SharedPreferences sp = getSharedPreferences();
        Editor editSharedPrefs = sp.edit();

        editSharedPrefs.putBoolean("bandwidth_shown", isLocPrivacyDialogDisplayed);
        editSharedPrefs.commit();
    }

    public static boolean isNetworkWarningDialogDisplayed() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("bandwidth_shown", false);
    }

    public static boolean isHondaModeEnabled() {
        if (isHondaGlobalModeEnabled() || isHondaEUModeEnabled()) return true;
        return false;
    }

    /**
     * Written with true by initialize, either from the resource flag or from a device match.
     */
    public static void saveIsHondaModeEnabled(boolean isEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isHondaModeEnabled", isEnabled).commit();
    }

    public static boolean isGuestModeEnabled() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isGuestModeEnabled", false);
    }

    /**
     * Besides persisting the flag, this sets the player's SSO mode to the same value, as the two
     * social sign-on setters also do. The last call wins: enabling guest mode and then saving
     * false for a social sign-on flag leaves the player's SSO mode off.
     */
    public static void saveIsGuestModeEnabled(boolean isEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isGuestModeEnabled", isEnabled).commit();
        Log.d(TAG, "saveIsGuestModeEnabled called with value - " + isEnabled);
        NewStationPlayerImpl.getInstance().setSsoModeActive(isEnabled);
    }

    public static String getAhaTokenForSDP() {
        SharedPreferences sp = getSharedPreferences();
        // Returns an empty string, not null, when no token has been saved. The other token, name
        // and email getters follow the same rule.
        return sp.getString("ahaSDPToken", "");
    }

    public static void saveAhaTokenForSDP(String token) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putString("ahaSDPToken", token).commit();
    }

    public static boolean isFavouriteStationsEmpty() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isPresetStationEmpty", false);
    }

    public static void saveFavouriteStationsEmpty(boolean preStationEmpty) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isPresetStationEmpty", preStationEmpty).commit();
        Log.d(TAG, "saveFavouriteStationsEmpty called with value - " + preStationEmpty);
    }

    public static String getLastLoginMode() {
        SharedPreferences sp = getSharedPreferences();
        // Defaults to "credentials" until setLastLoginMode stores another mode.
        return sp.getString("lastLoginMode", "credentials");
    }

    public static void setLastLoginMode(String lastLoginMode) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putString("lastLoginMode", lastLoginMode).commit();
        Log.d(TAG, "setLastLoginMode called with value - " + lastLoginMode);
    }

    public static boolean isFacebookSSOEnabled() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isFacebookSSOEnabled", false);
    }

    /**
     * Persists the flag and mirrors it into the player's SSO mode, overwriting whatever guest mode
     * or the other provider last set there.
     */
    public static void saveIsFacebookSSOEnabled(boolean isEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isFacebookSSOEnabled", isEnabled).commit();
        NewStationPlayerImpl.getInstance().setSsoModeActive(isEnabled);
    }

    public static String getFacebookSSOToken() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("facebookToken", "");
    }

    public static void saveFacebookSSOToken(String token) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putString("facebookToken", token).commit();
    }

    public static String getFacebookSSOUserEmail() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("facebookUserEmail", "");
    }

    public static void saveFacebookSSOUserEmail(String name) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putString("facebookUserEmail", name).commit();
    }

    public static String getFacebookSSOUserName() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("facebookUserName", "");
    }

    public static void saveFacebookSSOUserName(String name) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putString("facebookUserName", name).commit();
    }

    public static boolean isGooglePlusSSOEnabled() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isGooglePlusSSOEnabled", false);
    }

    /**
     * Behaves like the other sign-on setter. It both stores the flag and overwrites the player's
     * shared SSO mode with this value.
     */
    public static void saveIsGooglePlusSSOEnabled(boolean isEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isGooglePlusSSOEnabled", isEnabled).commit();
        NewStationPlayerImpl.getInstance().setSsoModeActive(isEnabled);
    }

    public static String getGooglePlusSSOToken() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("googlePlusToken", "");
    }

    public static void saveGooglePlusSSOToken(String token) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putString("googlePlusToken", token).commit();
    }

    public static String getGooglePlusSSOUserEmail() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("googlePlusUserEmail", "");
    }

    public static void saveGooglePlusSSOUserEmail(String name) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putString("googlePlusUserEmail", name).commit();
    }

    public static String getGooglePlusSSOUserName() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("googlePlusUserName", "");
    }

    public static void saveGooglePlusSSOUserName(String name) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putString("googlePlusUserName", name).commit();
    }

    public static boolean isTestRouteEnabled() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isTestRouteEnabled", false);
    }

    public static void saveIsTestRouteEnabled(boolean isEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isTestRouteEnabled", isEnabled).commit();
    }

    /**
     * The URL and its index are kept as separate keys, so saving one does not update the other.
     */
    public static String getTestRouteUrl() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("testRouteUrl", "");
    }

    public static void saveTestRouteUrl(String url) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putString("testRouteUrl", url).commit();
    }

    public static int getTestRouteUrlIndex() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt("testRouteUrlIndex", 0);
    }

    public static void saveTestRouteUrlIndex(int index) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putInt("testRouteUrlIndex", index).commit();
    }

    public static String getTokenType() {
        SharedPreferences sp = getSharedPreferences();
        // Unlike most string getters here, this one returns null rather than an empty string when
        // nothing has been saved.
        return sp.getString("tokenTypeString", null);
    }

    public static void saveTokenType(String tokenType) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putString("tokenTypeString", tokenType).commit();
    }

    public static String getDebugHostAddress() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("debugHostAddress", "");
    }

    public static void saveDebugHostAddress(String hostAddress) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putString("debugHostAddress", hostAddress).commit();
    }

    /**
     * The lock screen, content images and WiFi logging flags all default to true until false is
     * saved.
     */
    public static boolean isLockScreenEnabled() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isLockScreenEnabled", true);
    }

    public static void saveIsLockScreenEnabled(boolean isEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isLockScreenEnabled", isEnabled).commit();
    }

    public static boolean isBPContentImagesEnabled() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isBPImagesEnabled", true);
    }

    public static void saveIsBPContentImagesEnabled(boolean isEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isBPImagesEnabled", isEnabled).commit();
    }

    public static boolean isWiFiLoggingEnabled() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isWifiLoggingEnabled", true);
    }

    public static void saveIsWiFiLoggingEnabled(boolean isEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isWifiLoggingEnabled", isEnabled).commit();
        // Applies the new value to file logging at once. getSharedPreferences has already verified
        // sContext one line earlier, so the context passed here is non-null.
        Logger.setLogToSDCard(sContext, isEnabled);
    }

    public static boolean isHondaGlobalModeEnabled() {
        return false;
    }

    public static boolean isHondaEUModeEnabled() {
        return false;
    }

    /**
     * Separate from the "bandwidth_shown" dialog flag above. It defaults to false.
     */
    public static boolean isBandwidthWarningShown() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isBandwidthWarningShown", false);
    }

    public static void saveIsBandwidthWarningShown(boolean isBandwidthShown) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isBandwidthWarningShown", isBandwidthShown).commit();
    }

    public static void saveUserRegionId(int userRegion) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putInt("userRegion", userRegion).commit();
    }

    /**
     * Persisted counterpart of sCurrentUserRegionId, sharing its -1 meaning of no region known. It
     * is written here and by the region response parser.
     */
    public static int getUserRegionId() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt("userRegion", -1);
    }

    public static void saveDebugIPAddress(String DIPAddr) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putString("debugIPAddress", DIPAddr).commit();
    }

    public static String getDebugIPAddress() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("debugIPAddress", "");
    }

    public static void saveIsFirstTimeHUConnect(boolean isFirstTime) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isFirstTimeHUConnect", isFirstTime).commit();
    }

    /**
     * Defaults to false, so a first head-unit connection is reported only after true has been
     * saved.
     */
    public static boolean isFirstTimeHUConnect() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isFirstTimeHUConnect", false);
    }

    public static void saveIsHeadUnitUUIDRegFailed(boolean isHeadUnitUUIDRegFailed) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isHeadUnitUUIDRegFailed", isHeadUnitUUIDRegFailed).commit();
    }

    public static boolean isHeadUnitUUIDRegFailed() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isHeadUnitUUIDRegFailed", false);
    }

    public static void saveCustomTargetServerUrl(String customTargetServerUrl) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putString("customTargetServerURL", customTargetServerUrl).commit();
    }

    public static String getCustomTargetServerUrl() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("customTargetServerURL", "");
    }

    public static boolean isGPSProviderEnabled() {
        // Reads the secure setting's comma-separated list of allowed providers directly from
        // sContext, so initialize must have run. A null list becomes empty so the substring test
        // cannot throw, and the result is true whenever the list contains "gps".
        String locationProvider = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (locationProvider == null) locationProvider = "";
        if (locationProvider.contains("gps")) {
            return true;
        }
        return false;
    }

    /**
     * Sends the request on a new thread so the session call stays off the caller's thread. Nothing
     * is returned, and if no session instance exists, no request is made.
     */
    public static void initiateChangeUserRegionRequest() {
        final Session session = SessionImpl.getInstance();
        if (session != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The region id is read when the thread runs, not when the request is started.
                    session.requestChangeUserRegion(session.getSessionId(), sCurrentUserRegionId);
                }
            }).start();
        }
    }

    /**
     * Despite its name, this returns nothing. The response is parsed on the worker thread, which
     * updates the region array and current id. Until that finishes, getUserRegionsArray still
     * shows the previous contents, or an empty array.
     */
    public static void getAvailableUserRegions() {
        final Session session = SessionImpl.getInstance();
        if (session != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    processAvailableUserRegionsResponse(session.getAvailableUserRegions(session.getSessionId()));
                }
            }).start();
        }
    }

    /**
     * Expects
     * {"availableUserRegionsResponse":{"currentUserRegionId":n,"userRegions":[{"userRegionId":id,"description":text}]}}.
     * A null or empty string does nothing, and malformed JSON throws a JSONException that is
     * caught and logged below.
     */
    private static void processAvailableUserRegionsResponse(String aAvailableUserRegionsResponse) {
        if (!TextUtils.isEmpty(aAvailableUserRegionsResponse)) {
            try {

                // A response without the wrapper object gives null here, leaving both the region
                // id and the region list unchanged.
                JSONObject lAvailableUserRegionsResponseJsonObject = new JSONObject(aAvailableUserRegionsResponse).optJSONObject("availableUserRegionsResponse");
                if (lAvailableUserRegionsResponseJsonObject != null) {

                    if (lAvailableUserRegionsResponseJsonObject.has("currentUserRegionId")) {
                        // getInt throws if the value is not a number. The array has not been
                        // touched at that point, so a failure here leaves the old list intact.
                        sCurrentUserRegionId = lAvailableUserRegionsResponseJsonObject.getInt("currentUserRegionId");
                        saveUserRegionId(sCurrentUserRegionId);
                    }

                    JSONArray lUserRegionsJsonArray = lAvailableUserRegionsResponseJsonObject.optJSONArray("userRegions");
                    if (lUserRegionsJsonArray != null) {

                        // The array is cleared only when a "userRegions" array is present. A
                        // response without it keeps the old list, while an empty JSON array
                        // empties it.
                        if (mUserRegionsArray == null) {
                            mUserRegionsArray = new SparseArray<String>();
                        }

                        mUserRegionsArray.clear();
                        for (int i = 0; i < lUserRegionsJsonArray.length(); i++) {
                            // getJSONObject throws for an element that is not an object. Entries
                            // added before that element stay in the cleared array, so the list can
                            // end up partial.
                            JSONObject lUserRegionJsonObject = lUserRegionsJsonArray.getJSONObject(i);

                            // A missing id becomes 0 and a missing description becomes an empty
                            // string. A repeated id overwrites the earlier entry:
                            // [{1,"A"},{1,"B"}] leaves 1 mapped to "B".
                            int lRegionId = lUserRegionJsonObject.optInt("userRegionId");
                            String lDescription = lUserRegionJsonObject.optString("description");

                            mUserRegionsArray.put(lRegionId, lDescription);
                        }
                    }
                }
            }
            catch (JSONException e) {
                LogUtils.LOGE(TAG, "Error while parsing availableUserRegionsResponse response due to Exception.", e);
            }
        }
    }

    /**
     * Never returns null. Callers receive the live instance that the background parser clears and
     * refills.
     */
    public static SparseArray<String> getUserRegionsArray() {
        if (mUserRegionsArray == null) {
            mUserRegionsArray = new SparseArray<String>();
        }
        return mUserRegionsArray;
    }

    public static void setSessionId(String aSessionId) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putString("sessionId", aSessionId).commit();
    }

    /**
     * Returns an empty string when no session id has been stored.
     */
    public static String getSessionId() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("sessionId", "");

    }

    /**
     * Rebuilds the locale from the stored "language_country" string and returns null when none is
     * stored. For example, "fr_CA" gives fr-CA. With oem_Locale_Override at 5, the country becomes
     * getCountryCode(5), or "US" if that returns null.
     */
    public static Locale getOverriddenLocale() {
        verify();
        Locale locale = null;
        SharedPreferences lSharedPreferences = UserSettings.getSharedPreferences();
        String lOverriddenLocale = lSharedPreferences.getString("overriddenLocale", null);
        if (lOverriddenLocale != null) {
            // String.split drops trailing empty strings, so "de_", which is saved for a locale
            // with no country, yields one element and takes the language-only branch. A string
            // with three parts also lands there.
            String[] lLocale = lOverriddenLocale.split("_");
            String lLanguage = lLocale[0];
            if (lLocale.length == 2) {
                String lCountry = lLocale[1];
                // An OEM override replaces the stored country code.
                if (oem_Locale_Override > 0) {
                    // The OEM override only applies in the two-part branch. A stored language-only
                    // locale is returned without a country even when an override is set.
                    lCountry = HondaLocaleConstants.getCountryCode(oem_Locale_Override);
                    Log.d(TAG, "Honda Overide Locale, Based on device country is - " + lCountry);
                }

                if (lCountry != null) {
                    locale = new Locale(lLanguage, lCountry);
                }
                else {
                    // Fall back to "US" when no country code is available.
                    locale = new Locale(lLanguage, "US");
                }
            }
            else {
                locale = new Locale(lLanguage);
            }

            Log.d(TAG, "getOverriddenLocale - LocaleReturned - " + locale.toString());
        }

        return locale;
    }

    /**
     * A null locale is ignored. Locale("en","GB") is stored as "en_GB" and Locale("de") as "de_",
     * which getOverriddenLocale reads back correctly. The configuration is updated before saving,
     * and the isOverriddenLocale flag is left to saveIsLocaleOverridden.
     */
    public static void saveOverriddenLocale(Locale locale) {
        if (locale != null) {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            // Stored as language_country
            String overriddenLocale = language + "_" + country;

            Locale lLocale = null;
            if ("".equals(country)) {
                lLocale = new Locale(language);
            }
            else {
                lLocale = new Locale(language, country);
            }

            updateLocaleConfiguration(lLocale);
            SharedPreferences lSharedPreferences = UserSettings.getSharedPreferences();
            lSharedPreferences.edit().putString("overriddenLocale", overriddenLocale).commit();
        }
    }

    /**
     * Builds a fresh Configuration that sets only the locale and applies it to the application
     * context's resources. The locale is also handed to the protocol transaction manager so that
     * requests use the same locale as the UI.
     */
    public static void updateLocaleConfiguration(Locale aLocale) {
        verify();
        Configuration config = new Configuration();
        config.locale = aLocale;
        sContext.getApplicationContext().getResources().updateConfiguration(config, sContext.getApplicationContext().getResources().getDisplayMetrics());
        ProtocolTransactionManager.getInstance().setLocale(aLocale);
    }

    public static boolean isPhoneModeEnabled() {
        return true;
    }

    public static boolean isLocaleOverridden() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isOverriddenLocale", false);
    }

    public static void saveIsLocaleOverridden(boolean isLocaleOverridden) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isOverriddenLocale", isLocaleOverridden).commit();
    }

    public static void saveOverriddenLocaleIndex(int index) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putInt("OverriddenLocaleIndex", index).commit();
    }

    public static int getOverriddenLocaleIndex() {
        SharedPreferences sp = getSharedPreferences();
        // Defaults to index 2. The station page transition and selected menu index below also
        // default to 2.
        return sp.getInt("OverriddenLocaleIndex", 2);
    }

    public static void setUserName(String aName) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putString("username", aName).commit();
    }

    public static String getUserName() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("username", null);
    }

    public static void setPassword(String aName) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putString("password", aName).commit();
    }

    public static String getPassword() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("password", null);
    }

    public static boolean isOfflineModeEnabled() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isOfflineModeEnabled", false);
    }

    public static void saveIsOfflineModeEnabled(boolean isOfflineModeEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isOfflineModeEnabled", isOfflineModeEnabled).commit();
    }

    public static boolean isAllStationsAutomateEnabled() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("isAutomateEnabled", false);
    }

    public static void saveisAllStationsAutomateEnabled(boolean isAutomateFavoriteStationsEnabled) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean("isAutomateEnabled", isAutomateFavoriteStationsEnabled).commit();
    }

    /**
     * Automation hours default to 0 when none have been saved.
     */
    public static void setAutomationHours(int aHours) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putInt("automationHours", aHours).commit();
    }

    public static int getAutomationHours() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt("automationHours", 0);
    }

    public static void setStationPageTransitionIndex(int aPageTransitionIndex) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putInt("stationPageTransitionIndex", aPageTransitionIndex).commit();
    }

    public static int getStationPageTransitionIndex() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt("stationPageTransitionIndex", 2);
    }

    public static void setUserSelectedMenuIndex(int aUserSelectedMenuIndex) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putInt("userSelectedMenuIndex", aUserSelectedMenuIndex).commit();
    }

    public static int getUserSelectedMenuIndex() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt("userSelectedMenuIndex", 2);
    }

    /**
     * Loads the BuildConfig class from the context's package name and reads a public field by
     * name. Passing null to get reads a static field, and primitive values come back boxed, for
     * example a boolean as Boolean. A missing class, a missing field or denied access each print a
     * stack trace and return null.
     */
    public static Object getBuildConfigValue(Context context, String fieldName) {
        try {
            Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            Field field = clazz.getField(fieldName);
            return field.get(null);
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults to false until saveAgeLimitWarningDialogDisplayed stores true under
     * "age_limit_dialog_shown".
     */
    public static boolean isAgeLimitWarningDialogDisplayed() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("age_limit_dialog_shown", false);
    }

    public static void saveAgeLimitWarningDialogDisplayed(boolean isAgeLimitWarningDialogDisplayed) {
        SharedPreferences sp = getSharedPreferences();
        Editor editSharedPrefs = sp.edit();

        editSharedPrefs.putBoolean("age_limit_dialog_shown", isAgeLimitWarningDialogDisplayed);
        editSharedPrefs.commit();
    }

    public static boolean isHondaEUEnabled() {
        return false;
    }

}
