/*
 * Widget that exposes a horizontal list of stations, a see-all URL and a description.
 */
package com.tallatix.java.sdk.stationmanager;

import java.util.List;

public interface HorizontalListWidget extends WidgetBase {
	public List getHorizontalStationsList();

	public String getSeeAllURL();

	public String getDescription();
}
