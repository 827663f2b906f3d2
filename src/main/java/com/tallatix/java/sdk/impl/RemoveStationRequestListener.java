package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;

/**
 * This class should be implemented by classes that wish to listen to Remove
 * Station responses.
 * 
 * 
 */
public interface RemoveStationRequestListener
{

    /**
     * Success callback for a remove-station request; failures arrive through
     * RemoveStationUnsuccessful.
     */
    public void RemoveStationSuccessful();

    public void RemoveStationUnsuccessful(ErrorCode errorCode);

}
