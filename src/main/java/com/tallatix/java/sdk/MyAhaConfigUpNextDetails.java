package com.tallatix.java.sdk;

import java.util.List;

/**
 * Interface to add method list of MyAhaConfigInformation
 *
 */

public interface MyAhaConfigUpNextDetails {
	
	/**
	 * This gives the list of detail objects
	 * @return MyAhaConfigUpNextDetail objects
	 */
	List getUpNextListDetails();
	/**
	 * getUpNextListDetails above returns a raw List, so callers cast each element themselves.
	 */
	boolean isEmpty();
	
	/**
	 * This method returns the header for MyAha list.
	 */
	public String getHeader();
}
