/*
 * Keeps a few app-wide values in one private SharedPreferences file: the last active time in epoch
 * milliseconds and whether location permission was granted. It also reads the app's version name
 * from the package manager. Every member is static, and every accessor first makes sure the shared
 * context is set, pulling the application context from AhaServiceFactory on first use. Writes use
 * commit, so each setter returns only after the value is written to disk.
 */
package com.tallatix.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tallatix.android.sdk.AndroidExtensions.AhaServiceFactory;

public class AppSettings {
    private static final String TAG = "AppSettings";
    private static final boolean DEBUG = false;

    private AppSettings() {
    }

    private static Context sContext;

    /**
     * Fills the context lazily, once, so callers never need an init call; every preference and
     * package lookup depends on this running first.
     */
    private static void verify() {
        if (sContext == null) {
            sContext = AhaServiceFactory.getApplicationContext();
        }
    }

    private static final String PREFS_APP_SETTINGS = "prefsAppSettings";


    /**
     * A new lookup is made on each call; the file name and private mode must stay the same, or
     * values written earlier are no longer found.
     */
    private static SharedPreferences getSharedPreferences() {
        verify();
        return sContext.getSharedPreferences(PREFS_APP_SETTINGS, Context.MODE_PRIVATE);
    }

    private static final String KEY_LAST_ACTIVE_TIME = "lastActiveTime";
    /**
     * Returned when no time was ever saved, so 0 means never active or reset.
     */
    private static final long DEFAULT_LAST_ACTIVE_TIME = 0;

    public static long getLastActiveTime() {
        return getSharedPreferences().getLong(KEY_LAST_ACTIVE_TIME, DEFAULT_LAST_ACTIVE_TIME);
    }

    public static void resetLastActiveTime() {
        getSharedPreferences().edit().putLong(KEY_LAST_ACTIVE_TIME, 0).commit();
    }

    public static void updateLastActiveTime() {
        long currTime = System.currentTimeMillis();
        getSharedPreferences().edit().putLong(KEY_LAST_ACTIVE_TIME, currTime).commit();
    }

    /**
     * Returns null when the package manager or package name is null, when no package info comes
     * back, or when the lookup throws NameNotFoundException, which is caught without logging.
     */
    public static String getAppVersionName() {
        String versionName = null;
        verify();
        try {
            PackageManager packageManager = sContext.getPackageManager();
            String packageName = sContext.getPackageName();
            if (packageManager != null && packageName != null) {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    versionName = packageInfo.versionName;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static final String PREFS_IS_LOCATION_PERMISSION_GRANT = "isLocationPermissionGrant";

    public static void saveLocationPermissionStatus(boolean isGrant) {
        getSharedPreferences().edit().putBoolean(PREFS_IS_LOCATION_PERMISSION_GRANT, isGrant).commit();
    }

    /**
     * False until saveLocationPermissionStatus has stored a value; LocationUtils.getLocation reads
     * this flag before it queries any provider.
     */
    public static Boolean isLocationPermissionGrant() {
        return getSharedPreferences().getBoolean(PREFS_IS_LOCATION_PERMISSION_GRANT, false);
    }

    public static final String PREFETCH_CONTENT_LEN_PREFS = "prefetch";

    private static void log(String msg) {
        if (DEBUG && msg != null) {
            Log.d(TAG, msg);
        }
    }
}
