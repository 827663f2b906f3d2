/*
 * Device-code authorization data: device and user codes, an auth URL, an expiry time and a polling
 * interval.
 */
package com.tallatix.java.sdk;

public interface AccountOAuth2Result {

    String getDeviceCode();

    String getAuthURL();

    String getUserCode();

    int getExpiryTime();

    int getInterval();
}
