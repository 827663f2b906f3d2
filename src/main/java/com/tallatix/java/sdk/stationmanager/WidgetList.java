/*
 * Page that holds a flat list of widgets, along with a server key.
 */
package com.tallatix.java.sdk.stationmanager;

import java.util.List;

public interface WidgetList extends WidgetsPageBase{

	public List getWidgetList();
	
	public String getServerKey();
}
