package com.tallatix.android.app.bluetooth;

import android.bluetooth.BluetoothAdapter;

/**
 * Bluetooth state of the phone, for the head-unit link (BPService).
 */
public class BluetoothUtils {

	/** False also when the phone has no Bluetooth adapter. */
	public static boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}
}
