/*
 * Callback for an add-station request: addStationSuccessful on success, or addStationUnsuccessful
 * with an ErrorCode on failure.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;

public interface AddStationRequestListener {
    void addStationSuccessful();

    void addStationUnsuccessful(ErrorCode errorCode);
}
