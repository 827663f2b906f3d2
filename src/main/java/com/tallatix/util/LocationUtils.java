/*
 * Gives the device's last known location, gated by the stored location-permission flag in
 * AppSettings. It also reports whether the GPS provider is in the allowed-providers setting.
 * initialize must supply a context before getLocation, which otherwise throws
 * IllegalStateException.
 */
package com.tallatix.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.settings.AppSettings;

public class LocationUtils {

    private static final String TAG = LocationUtils.class.getSimpleName();

    private static Context sContext;

    public static void initialize(Context context) {
        // The context is stored before the null check, so a null argument leaves the field null
        // and then throws.
        sContext = context ;
        if (context == null) {
            throw new IllegalStateException("context must not be null.");
        }
    }

    private static void verify() {
        if (sContext == null) {
            throw new IllegalStateException("LocationUtils.initialize must be called before calling this method");
        }
    }


    /**
     * Returns null when the stored permission flag is false. Otherwise it tries the GPS, network
     * and passive providers in that order and returns the first non-null cached fix, or null if
     * none has one. No new fix is requested.
     */
    public static Location getLocation() {
        verify();
        Location bestLastKnownLocation = null;
        if (AppSettings.isLocationPermissionGrant()) {
            LocationManager locationManager = (LocationManager) sContext.getSystemService(Context.LOCATION_SERVICE);
            bestLastKnownLocation  = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (bestLastKnownLocation == null) {
                bestLastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (bestLastKnownLocation == null) {
                bestLastKnownLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
            if (bestLastKnownLocation != null) {
                ALog.d(TAG, bestLastKnownLocation.getSpeed() + "");
            }

        }
        return bestLastKnownLocation;
    }

    public static boolean isGPSEnabled() {
        String provider = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        ALog.d(TAG, provider);
        // The setting is a text list of provider names; a missing value counts as disabled.
        return provider == null ? false : provider.contains(LocationManager.GPS_PROVIDER);
    }

}
