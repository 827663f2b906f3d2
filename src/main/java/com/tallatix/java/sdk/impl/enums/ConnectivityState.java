/*
 * Three connection states, none, Wi-Fi and cellular, numbered 0, 1 and 2. The private constructor
 * makes these the only instances, so they compare by identity or by number.
 */
package com.tallatix.java.sdk.impl.enums;

/**
 * Internal enumeration class used to differentiate connectivity states.
 *
 */
public class ConnectivityState {
    public final static ConnectivityState CONN_NONE = new ConnectivityState(0);
    public final static ConnectivityState CONN_WIFI = new ConnectivityState(1);
    public final static ConnectivityState CONN_CELL = new ConnectivityState(2);

    private final int connectivityState;

    private ConnectivityState(int conn) {
        connectivityState = conn;
    }

    public int getConnectivityState() {
        return connectivityState;
    }
}
