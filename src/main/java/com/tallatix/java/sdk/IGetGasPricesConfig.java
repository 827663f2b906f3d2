/*
 * Success passes the raw JSONObject together with a GasConfigImpl; failure passes only an error
 * string.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.impl.GasConfigImpl;

import org.json.JSONObject;

public interface IGetGasPricesConfig {
    void onResponse(final JSONObject jsonObject, GasConfigImpl mGasPricesConfig);

    void onErrorResponse(String error);
}
