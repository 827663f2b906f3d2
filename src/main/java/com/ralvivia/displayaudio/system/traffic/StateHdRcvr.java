/*
 * Int codes for the HD_RCVR states OFF, UNTUNED, SCANNING and TUNED, with values 0, 2, 3 and 4.
 */
package com.ralvivia.displayaudio.system.traffic;

public class StateHdRcvr {
	public StateHdRcvr() {
		super();
	}

    public static final int HD_RCVR_STATE_OFF = 0;
    public static final int HD_RCVR_STATE_UNTUNED = 2;
    public static final int HD_RCVR_STATE_SCANNING = 3;
    public static final int HD_RCVR_STATE_TUNED = 4;
}
