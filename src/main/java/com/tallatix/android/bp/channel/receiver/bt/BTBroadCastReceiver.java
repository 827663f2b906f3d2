/*
 * Logs Bluetooth broadcasts together with BPService's current connection state. For adapter state
 * changes it also logs whether the adapter turned on or off, and any other state falls through the
 * switch without a log line.
 */
package com.tallatix.android.bp.channel.receiver.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tallatix.android.bp.service.BPService;
import com.tallatix.java.sdk.log.ALog;

public class BTBroadCastReceiver extends BroadcastReceiver {
	private static final String TAG = BTBroadCastReceiver.class.getSimpleName();
	private static String sHeadUnitMacAddress;

	public BTBroadCastReceiver() {
		super();
	}

	/**
	 * Matches a device address against the static head-unit address. When the stored address is
	 * null, only a null argument matches; otherwise the check is exact, case-sensitive string
	 * equality.
	 */
	private boolean isConnectedDevice(String btDeviceMacAddress) {
		if (sHeadUnitMacAddress == null) {
			return btDeviceMacAddress == null;
		} else {
			return sHeadUnitMacAddress.equals(btDeviceMacAddress);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ALog.d(TAG, "onReceive enter BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState));
		String action = intent.getAction();
		ALog.i (TAG, "onReceive() with action: " + action);

		if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			Bundle extra = intent.getExtras();
			// Unboxes the Integer stored under EXTRA_STATE; intermediate states such as turning on
			// or turning off match neither case.
			int extraState = (int) extra.get(BluetoothAdapter.EXTRA_STATE);
			ALog.i (TAG, "extraState = " + extraState);

			switch (extraState) {

				case BluetoothAdapter.STATE_OFF:
					ALog.d(TAG, "bluetooth OFF");
					break;

				case BluetoothAdapter.STATE_ON:
					ALog.d(TAG, "bluetooth ON");
					break;
			}
		}

		if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
		}
		if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
		}
	}

}
