/*
 * Two station authorization states, OK and REQUIRED, that differ only by identity. No other
 * instance can exist.
 */
package com.tallatix.java.sdk.enums;

public class StationAuthState {
    public static final StationAuthState OK         = new StationAuthState();
    public static final StationAuthState REQUIRED   = new StationAuthState();

    private StationAuthState() {
    }
}
