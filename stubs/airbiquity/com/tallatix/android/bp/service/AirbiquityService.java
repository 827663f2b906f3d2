// Stand-in for the Airbiquity link (its ADK server connection), which no registry serves. No such
// link exists here, so it never runs and BPService keeps to its own Bluetooth/SAL streams.
package com.tallatix.android.bp.service;

public class AirbiquityService {

	private static volatile boolean sRunning;

	public static boolean isAirBiquityServiceRunning() {
		return sRunning;
	}

	/** Only called while the link runs, which it never does here. */
	public static void sendMessageTOADKServer(byte[] message, int offset) {
		throw new IllegalStateException("No Airbiquity link");
	}
}
