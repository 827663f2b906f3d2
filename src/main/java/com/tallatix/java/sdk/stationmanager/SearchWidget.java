/*
 * Widget giving a search results page URL and text to prefill.
 */
package com.tallatix.java.sdk.stationmanager;

public interface SearchWidget extends WidgetBase {
	public String getSearchResultsPageURL();
	
	public String getPrefillText();
}
