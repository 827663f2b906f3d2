/*
 * Single callback that takes a response string; it has no separate error method.
 */
package com.tallatix.java.sdk;

public interface IDeleteCityForWeatherConfig {
    void OnDeleteCityResponce(String response);
}
