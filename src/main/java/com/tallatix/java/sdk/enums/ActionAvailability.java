/*
 * Defines three fixed availability markers, NA, SYNC and ASYNC, as shared instances. The private
 * constructor blocks any other marker, and toString returns the marker's label.
 */
package com.tallatix.java.sdk.enums;

public class ActionAvailability {
    public final static ActionAvailability NA                = new ActionAvailability("NA");
    public final static ActionAvailability SYNC              = new ActionAvailability("SYNC");
    public final static ActionAvailability ASYNC             = new ActionAvailability("ASYNC");
    private final String value;

    private ActionAvailability(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
