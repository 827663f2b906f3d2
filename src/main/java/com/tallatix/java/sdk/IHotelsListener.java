/*
 * Success passes a results String with a GetTripAdvisorConfigImpl; failure passes a status code
 * string.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.impl.GetTripAdvisorConfigImpl;

public interface IHotelsListener {
    void onSuccess(final String resultsList, GetTripAdvisorConfigImpl mHotelConfig);

    void onError(String statuCode);
}
