/*
 * Two station class tokens, LBS and REGULAR, that carry no data.
 */
package com.tallatix.java.sdk.enums;

public class StationClass {
    public static final StationClass LBS        = new StationClass();
    public static final StationClass REGULAR    = new StationClass();

    private StationClass() {
    };
}
