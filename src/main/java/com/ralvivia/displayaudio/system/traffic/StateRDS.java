/*
 * Int codes for the RDS receiver states, using the same values as the matching StateHdRcvr
 * constants.
 */
package com.ralvivia.displayaudio.system.traffic;

public class StateRDS {
    public static final int RDS_RCVR_STATE_OFF = 0;
    public static final int RDS_RCVR_STATE_UNTUNED = 2;
    public static final int RDS_RCVR_STATE_SCANNING = 3;
    public static final int RDS_RCVR_STATE_TUNED = 4;
}
