/*
 * Success delivers a StationDetailWidget and returns an Object; failure delivers an error code and
 * message.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.stationmanager.StationDetailWidget;

public interface IStationDetailWidgetRequestListener {
	Object onResponse(StationDetailWidget stationDetailWidget);
	void onErrorResponse(String errorCode, String errorMessage);
}
