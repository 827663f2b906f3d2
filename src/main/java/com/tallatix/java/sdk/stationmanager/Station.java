package com.tallatix.java.sdk.stationmanager;

/**
 * Read-only view of a station. Priority and the nearby distance are plain ints with no range set
 * here.
 */
public interface Station {
	public String getId();
	
	public String getName();
	
	public String getHighlight();
	
	public boolean isDisabled();
	
	public boolean isExplicit();
	
	public int getPriority();
	
	public boolean isPreset(); 
	
	public String getStationQueryString();
	
	public String getStationLogoSmallUrl();
	
	public String getShortStationInfo();	
	
	/**
	 *  Return 0 if not nearby, else the distance associated
	 *  
	 *  @return 0 if not nearby otherwise return the distance
	 */
	
	public int getNearby();
}
