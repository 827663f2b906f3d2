package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;

/**
 * This class should be implemented by classes that wish to listen to Reorder
 * Station responses.
 * 
 * 
 */
public interface ReorderStationRequestListener
{

    /**
     * Success callback for a reorder-station request; failures arrive through
     * ReorderStationUnsuccessful.
     */
    public void ReorderStationSuccessful();

    public void ReorderStationUnsuccessful(ErrorCode errorCode);
}
