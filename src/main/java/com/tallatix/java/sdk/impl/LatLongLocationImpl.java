/*
 * Holds one latitude/longitude pair fixed at construction and returns it through the
 * LatLongLocation interface; neither field is reassigned after the constructor.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.LatLongLocation;

public class LatLongLocationImpl implements LatLongLocation {

    private double lattitude;
    private double longitude;

    public LatLongLocationImpl(double lattitude, double longitude) {
        this.lattitude = lattitude;
        this.longitude = longitude;
    }

    @Override
    public double getLatitude() {
        return this.lattitude;
    }

    @Override
    public double getLongitude() {
        return this.longitude;
    }


}
