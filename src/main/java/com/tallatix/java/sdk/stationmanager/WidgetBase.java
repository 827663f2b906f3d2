/*
 * Common contract for every widget: type, header, item list, data and more URLs, total item count
 * and view-all URL.
 */
package com.tallatix.java.sdk.stationmanager;

import java.util.List;

public interface WidgetBase {
	public String getType();

	public String getWidgetHeader();

	public List getWidgetItemList();

	public String getDataUrl();

	public String getMoreURL();

	public int getTotalWidgetListItemCount();

	public String getViewAllStationsURL();

	public String getWidgetNameId();
}
