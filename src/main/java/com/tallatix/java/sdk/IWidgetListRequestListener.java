/*
 * Widget list callback with an overloaded onResponse for a WidgetList or a WidgetsPage, each
 * returning Object, plus an error method.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.stationmanager.WidgetList;
import com.tallatix.java.sdk.stationmanager.WidgetsPage;

public interface IWidgetListRequestListener {
	Object onResponse(WidgetList widgetList);
	Object onResponse(WidgetsPage widgetsPage);
	void onErrorResponse(String errorCode, String errorMessage);
}
