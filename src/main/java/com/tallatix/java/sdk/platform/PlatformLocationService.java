/*
 * Platform hook that computes distance and bearing between two PlatformGeoLocation points.
 */
package com.tallatix.java.sdk.platform;

public interface PlatformLocationService {

	public float distanceBetween(PlatformGeoLocation start, PlatformGeoLocation end);

	public float bearingTo(PlatformGeoLocation start, PlatformGeoLocation end);
}
