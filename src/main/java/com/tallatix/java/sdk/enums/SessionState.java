package com.tallatix.java.sdk.enums;

public class SessionState {
    public static final SessionState CONNECTED      = new SessionState();  // connected state
    public static final SessionState DISCONNECTED   = new SessionState();  // disconnected state

    private SessionState() {
    }

    // Overriding toString method to show text description
    public String toString() {
        // Identity check; the fallback text applies to any instance other than these two.
        if (this == CONNECTED)
            return "CONNECTED";
        else if (this == DISCONNECTED)
            return "DISCONNECTED";
        else
            return "*** unknown state ***";
    }

}
