/*
 * Read-only view of a region's country and location name.
 */
package com.tallatix.java.sdk.stationmanager;

public interface Region {
	public String getCountry();
	
	public String getLocationName();

}
