/*
 * Each method logs its call through ALog at debug level and then passes it to the wrapped
 * LocationManager unchanged, returning whatever that returns; no other state is kept. Calls made
 * straight on mLocationManager bypass the wrapper and are not logged.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;

import com.tallatix.java.sdk.log.ALog;

/**
 * Wraps the system LocationManager and logs each call made through it. The wrapped manager stays
 * reachable as mLocationManager.
 */
public class LoggingLocationManager {

	private static final String TAG = "LoggingLocationManager";

	public final LocationManager mLocationManager;

	public LoggingLocationManager(LocationManager locationManager) {
		mLocationManager = locationManager;
	}

	public LocationProvider getProvider(String name) {
		ALog.d(TAG, "getProvider " + name);
		return mLocationManager.getProvider(name);
	}

	public void addTestProvider(String name, boolean requiresNetwork, boolean requiresSatellite, boolean requiresCell,
			boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed, boolean supportsBearing,
			int powerRequirement, int accuracy) {
		ALog.d(TAG, "addTestProvider " + name);
		// Passes all ten arguments on in the order received.
		mLocationManager.addTestProvider(name, requiresNetwork, requiresSatellite, requiresCell, hasMonetaryCost,
				supportsAltitude, supportsSpeed, supportsBearing, powerRequirement, accuracy);
	}

	public void setTestProviderEnabled(String provider, boolean enabled) {
		ALog.d(TAG, "setTestProviderEnabled " + provider + " " + enabled);
		mLocationManager.setTestProviderEnabled(provider, enabled);
	}

	public Location getLastKnownLocation(String provider) {
		// Queried before logging so the log line shows the returned location, or null when none is
		// known.
		Location location = mLocationManager.getLastKnownLocation(provider);
		ALog.d(TAG, "getLastKnownLocation " + provider + " = " + location);
		return location;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		// Logs the interval and distance thresholds, e.g. "every 1000 ms / 10.0 m".
		ALog.d(TAG, "requestLocationUpdates " + provider + " every " + minTime + " ms / " + minDistance + " m");
		mLocationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public void removeUpdates(LocationListener listener) {
		// Only records that a removal was made, not which listener.
		ALog.d(TAG, "removeUpdates");
		mLocationManager.removeUpdates(listener);
	}
}
