package com.tallatix.android.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A utility class to manage network state changes. The utility provides
 * methods to add/remove listeners and to notify them of NetworkStateChange
 * messages.
 * 
 */
public class NetworkStateChangeNotifier {

	public static final NetworkStateChangeNotifier Instance = new NetworkStateChangeNotifier();
	
	/**
	 * Copy-on-write, so a listener may remove itself during a callback; each loop sees the list as
	 * it was when it began.
	 */
	private CopyOnWriteArrayList<OnNetworkStateChangeListener> mListeners = new CopyOnWriteArrayList<NetworkStateChangeNotifier.OnNetworkStateChangeListener>();

	private NetworkStateChangeNotifier() {
		
	}
	
	/**
	 * Listener interface to receive Network Connection messages.
	 */
	public interface OnNetworkStateChangeListener {
		public void onNetworkConnected();
		public void onNetworkDisconnected();
	}

	public void addListener(OnNetworkStateChangeListener listener) {
		mListeners.add(listener);
	}
	
	private void notifyConnectedListeners() {
		for (OnNetworkStateChangeListener listener : mListeners) {
			listener.onNetworkConnected();
		}		
	}

	private void notifyDisconnectedListeners() {
		for (OnNetworkStateChangeListener listener : mListeners) {
			listener.onNetworkDisconnected();
		}		
	}

	/**
	 * Every call notifies, so the same state reported twice reaches the listeners twice.
	 */
	public void notifyListeners(boolean networkAvailable) {
		if (networkAvailable) {
			notifyConnectedListeners();
		} 
		else {
			notifyDisconnectedListeners();
		}
	}

	public void removeListener(OnNetworkStateChangeListener listener) {
		mListeners.remove(listener);
	}

}
