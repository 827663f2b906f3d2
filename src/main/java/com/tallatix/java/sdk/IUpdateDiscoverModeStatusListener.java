/*
 * Two success notifications with no error method: a boolean request status and the discovery-mode
 * enabled state.
 */
package com.tallatix.java.sdk;

public interface IUpdateDiscoverModeStatusListener {
	void onResponseRequestStatus(boolean timeJumpResponse);
	void onResponseDiscoveryModeStatus(boolean discoveryModeEnabled);
}
