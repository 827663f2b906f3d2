/*
 * Top-level page that exposes its list of widget pages and a server key.
 */
package com.tallatix.java.sdk.stationmanager;

import java.util.List;

public interface WidgetsPage {
	public List getWidgetsPageList();
	
	public String getServerKey();
}
