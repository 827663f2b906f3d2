/*
 * Lazily created shared Observable that logs each Bluetooth message string and hands it to
 * registered observers.
 */
package com.tallatix.android.bp.utils;

import com.tallatix.java.sdk.log.ALog;

import java.util.Observable;

public class BluetoothObserver extends Observable {
	private static BluetoothObserver bObserver = null;
	private static final String TAG = "AHA-BINARY-" + BluetoothObserver.class.getSimpleName();

	public static BluetoothObserver getInstance() {
		if (bObserver == null) {
			bObserver = new BluetoothObserver();
		}
		return bObserver;
	}

	public void notifyBluetoothObserver(String data) {
		ALog.v(TAG, data);
		// Observable.notifyObservers does nothing unless the changed flag is set, so this call
		// must come first.
		setChanged();
		notifyObservers(data);
	}
}
