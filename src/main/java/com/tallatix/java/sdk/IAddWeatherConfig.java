/*
 * Add-weather-config result; the success and error paths each receive one String.
 */
package com.tallatix.java.sdk;

public interface IAddWeatherConfig {
    void onSuccess(final String weathersdkconfiuid);

    void onError(String weathersdkconfiuid);
}
