/*
 * Widget that exposes a list of banners, a see-all URL and a description.
 */
package com.tallatix.java.sdk.stationmanager;

import java.util.List;

public interface BannerWidget extends WidgetBase {
	public List getBannerList();

	public String getSeeAllURL();

	public String getDescription();
}
