package com.tallatix.java.sdk;

import java.util.List;

/**
 * Gets the list of myAhaConfigStationListDetail *
 
*/
public interface MyAhaConfigStationDetails 
{

	/**
	 * This is a raw List, so each element is typed Object and must be cast by the caller.
	 */
	List getConfigStationListDetails();

	boolean isEmpty();
	
	/**
	 * Gets the Additional url information if for addStationsTop and addStationBottom is not empty
	 * @return Additional url for adding station
	 */
	String getAddMoreURL();
	
}
