/*
 * Widget that lists stations with a total count, a server key and URLs and text for fetching or
 * opening more stations.
 */
package com.tallatix.java.sdk.stationmanager;

import java.util.List;

public interface StationListWidget extends WidgetBase {
	public String getSubHeader();

	public List getStationList();

	public String getServerKey();

	public String getMoreStationDataUrl();

	public String getMoreStationPageUrl();

	public String getMoreStationText();

	public String getBaseStationURL();

	public int getTotalCount();
}
