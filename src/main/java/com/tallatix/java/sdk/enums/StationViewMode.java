/*
 * Three view modes, LIST, FILMSTRIP and MAP, that differ only by identity. The private constructor
 * keeps the set fixed.
 */
package com.tallatix.java.sdk.enums;

public class StationViewMode {
    public static final StationViewMode LIST        = new StationViewMode();
    public static final StationViewMode FILMSTRIP   = new StationViewMode();
    public static final StationViewMode MAP         = new StationViewMode();

    private StationViewMode() {
    }

}
