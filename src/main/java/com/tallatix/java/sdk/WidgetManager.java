package com.tallatix.java.sdk;

public interface WidgetManager {
	/**
	 * requestSearchWidgetList adds a query. Both report through IWidgetListRequestListener.
	 */
	void requestWidgetList(String widgetId, IWidgetListRequestListener widgetrequestListener);
	void requestSearchWidgetList(String query,String widgetId, IWidgetListRequestListener widgetrequestListener);
	/**
	 * Requests the given page of widget list items for the query.
	 */
	void getMoreWidgetListItems(int pageNumber, String query, IWidgetListRequestListener widgetrequestListener);
	boolean isBannersEnabled();
	void setIsBannersEnabled(boolean enabled);
	void setIsContextualSearchRequired(boolean contextualSearchRequired);
}
