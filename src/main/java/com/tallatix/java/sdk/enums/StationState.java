/*
 * Two station states, ACTIVE and INACTIVE, that hold no data.
 */
package com.tallatix.java.sdk.enums;

public class StationState {
    public static final StationState ACTIVE     = new StationState();
    public static final StationState INACTIVE   = new StationState();

    private StationState() {
    };
}
