/*
 * Page contract whose getWidgetsPageList returns the concrete WidgetsPageImpl rather than a list.
 */
package com.tallatix.java.sdk.stationmanager;

import com.tallatix.java.sdk.stationmanager.impl.WidgetsPageImpl;

public interface WidgetsPageBase {
	public String getType();
	
	public WidgetsPageImpl getWidgetsPageList();
}
