/*
 * Widget that exposes sub-categories, which may be tabbed, plus URLs and a server key for loading
 * more category data.
 */
package com.tallatix.java.sdk.stationmanager;

import java.util.List;

public interface CategoryWidget extends WidgetBase {
	public String getSubHeader();
	
	public List getSubCategoriesList();
	
	public boolean isTabbedWidget();
	
	public String getPageBaseUrl();
	
	public String getServerKey();
	
	public String getMoreCategoryDataURL();
}
