package com.tallatix.java.sdk;

/**
 * A simple location class with only latitude and longitude.
 */
public interface LatLongLocation {
    /**
     * Gets the latitude of the location.
     */
    double getLatitude();

    /**
     * Gets the longitude of the location.
     */
    double getLongitude();
}
