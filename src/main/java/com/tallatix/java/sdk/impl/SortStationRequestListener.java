package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;

import java.util.List;

/**
 * Listener for the result of a station sort request.
 *
 * One method is called when sorting succeeded, the other when it failed.
 *
 */
public interface SortStationRequestListener {

    /**
     * type is passed back alongside a raw List whose element type is not declared here.
     */
    public void sortStationSuccessful(String type,List StationList);

    public void sortStationUnSuccessful(ErrorCode ErrorMessage);


}
