/*
 * Answers connectivity queries by asking the supplied ConnectivityManager on every call rather
 * than caching a state.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tallatix.java.sdk.platform.NetworkStatusListener;

public class NetworkService implements NetworkStatusListener {

	final ConnectivityManager mConnectivityManager;

	public NetworkService(ConnectivityManager connectivityManager) {
		mConnectivityManager = connectivityManager;
	}

	@Override
	public boolean isConnected() {
		final NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, which counts as not
		// connected.
		return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
	}
}
