package com.tallatix.android.ford.impl;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallatix.java.sdk.log.ALog;

/**
 * Receives broadcasts addressed to the SYNC proxy: a Bluetooth connection starts the proxy service
 * with the device.
 */
public class SyncProxyReceiver extends BroadcastReceiver
{
    // ========================================================================
    // = CONSTANTS
    // ========================================================================
    /**
     * The logging tag used by this class.
**/
    private static final String TAG = "FORD-SYNCProxyReceiver";
    
    // ========================================================================
    // = INSTANCE METHODS
    // ========================================================================

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ALog.i(TAG,
               "SyncReceiver.onReceive() - Received Intent with action: "
                       + intent.getAction());
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
            context.startService(new Intent(context, SyncProxyManagerService.class).putExtra("DEVICE_ADDED", true)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)));
        }
    }
}
