/*
 * Adapts platform geo points to android.location.Location so Android computes the distance between
 * them in metres and the initial bearing from start to end in degrees.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import android.location.Location;

import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import com.tallatix.java.sdk.platform.PlatformLocationService;

public class LocationService implements PlatformLocationService {
	
	@Override
	public float distanceBetween(PlatformGeoLocation start, PlatformGeoLocation end) {
		Location a = new Location("");
		a.setLatitude(start.getLatitude());
		a.setLongitude(start.getLongitude());

		Location b = new Location("");
		b.setLatitude(end.getLatitude());
		b.setLongitude(end.getLongitude());

		return a.distanceTo(b);
	}
	
    @Override
    public float bearingTo(PlatformGeoLocation start, PlatformGeoLocation end){
        Location a = new Location("");
        a.setLatitude(start.getLatitude());
        a.setLongitude(start.getLongitude());

        Location b = new Location("");
        b.setLatitude(end.getLatitude());
        b.setLongitude(end.getLongitude());
        
        float res = a.bearingTo(b);
        // Location.bearingTo returns values from -180 to 180; adding 360 to negatives maps them
        // into 0 to 360, so -90 becomes 270.
        if(res  < 0) {
        	res = (float) (360.0 + res);
        }
        
        return res;
    }
    
}
