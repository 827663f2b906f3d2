/*
 * Widget that only adds the URL of a page to show in a web view.
 */
package com.tallatix.java.sdk.stationmanager;

public interface WebViewWidget extends WidgetBase {
	public String getWebViewPageURL();
	
}
