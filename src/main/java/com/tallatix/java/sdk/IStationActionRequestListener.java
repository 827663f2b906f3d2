/*
 * Success delivers a StationImpl and returns an Object; failure delivers code, message and
 * ErrorCode definition.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.enums.ErrorCode;

public interface IStationActionRequestListener {
    Object onResponse(StationImpl station);
    void onErrorResponse(String errorCode, String errorMessage, ErrorCode errorDefinition);
}
