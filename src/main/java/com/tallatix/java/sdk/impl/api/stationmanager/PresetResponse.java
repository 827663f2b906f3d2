/*
 * Holds the status code from a preset reply. PresetProcessor passes the server's code, 0 when the
 * status block is missing, or the network error code when no reply arrives.
 */
package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.api.ApiResponse;

public class PresetResponse implements ApiResponse {
    /**
     * The response error code.
     */
    private final int mErrorCode;

    public PresetResponse(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
