/*
 * One sub-category entry with its name, query string URL and image URL.
 */
package com.tallatix.java.sdk.stationmanager;

public interface SubCategory {
	public String getSubCategoryName();
	
	public String getQueryStringURL();
	
	public String getCategoryImageUrl();
}
