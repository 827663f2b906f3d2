package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;

import org.json.JSONObject;

/**
 * This class should be implemented by classes that wish to listen to responses
 * from beacon requests.
 * 
 * 
 */
public interface SendBeaconListener
{

    /**
     * bIsLastAvailable comes with the beacon response JSON; a failure delivers only an ErrorCode.
     */
    public void onBeaconSuccessful(JSONObject jsonBeaconResponse, boolean bIsLastAvailable);

    public void onBeaconUnsuccessful(ErrorCode errorCode);

}
