/*
 * Page made of widget groups, along with a server key.
 */
package com.tallatix.java.sdk.stationmanager;

import java.util.List;

public interface WidgetGroups extends WidgetsPageBase {
	public List getWidgetGroupsList();

	public String getServerKey();
}
