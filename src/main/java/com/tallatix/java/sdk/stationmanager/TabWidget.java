/*
 * Widget group that exposes tabs, their widgets, the active tab and tab count.
 */
package com.tallatix.java.sdk.stationmanager;

import java.util.List;

public interface TabWidget extends WidgetGroupsBase {
	public List getTabWidgetsList();

	public List getTabList();

	public String getActiveTab();

	public int getTabsCount();

	public String getPageBaseUrl();

	public String getServerKey();
}
