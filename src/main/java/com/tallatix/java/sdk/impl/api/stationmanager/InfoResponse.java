/*
 * Empty ApiResponse with no fields, returned by InfoProcessor for station info requests.
 */
package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.api.ApiResponse;

public class InfoResponse implements ApiResponse {
    public InfoResponse() {
    }
}
