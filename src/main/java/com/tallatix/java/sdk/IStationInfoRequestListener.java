/*
 * Success delivers a StationImpl together with an error message string and returns an Object;
 * failure delivers code and message.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.impl.StationImpl;

public interface IStationInfoRequestListener {
    public Object onResponse(StationImpl station, String errorMessage);
    public void onErrorResponse(String errorCode, String errorMessage);
    
}
