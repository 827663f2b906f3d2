/*
 * Callback that receives each radio status event InternetRadio fires.
 */
package com.tallatix.android.sdk.AndroidExtensions;

public interface InternetRadioStatusListener {
	void radioStatusReceived(InternetRadioStatusEvent event);
}
