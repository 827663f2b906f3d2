package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.impl.enums.ErrorCode;

import org.json.JSONObject;

/**
 * This class should be implemented by classes that wish to listen to Create
 * Session responses.
 * 
 * 
 */
public interface SessionRequestListener
{

    public void onSessionRequestSuccessful(JSONObject jsonSessionResponse);

    /**
     * A failure reports the HTTP status and trackId along with the ErrorCode.
     */
    public void onSessionRequestUnsuccessful(ErrorCode errorCode,int httpStatus,String trackId);
    
    /**
     * Implementers also supply the device information used by the session request.
     */
    public DeviceInformation getDeviceInformation();
}
