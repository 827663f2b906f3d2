/*
 * Turns Bluetooth adapter and ACL link broadcasts into start requests for BPService, each carrying
 * one boolean extra (BT_OFF, ACL_CONNECTED or ACL_DISCONNECTED) that tells the service why it was
 * started. The public static sconnectedDeviceName carries the name of the last ACL-connected
 * device from one broadcast to the next, so a later disconnect starts the service only for that
 * same device. Adapter on and adapter off both clear the name, and adapter on also clears
 * BPService's bConnectionStarted flag. When the UserSettings mode check returns true, nothing
 * happens beyond a log line.
 */
package com.tallatix.android.bp.channel.receiver.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.java.sdk.log.ALog;

public class BTConnectionReceiver extends BroadcastReceiver {
    private static final String TAG = BTConnectionReceiver.class.getSimpleName();
    public static String sconnectedDeviceName;

    public BTConnectionReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ALog.i(TAG, "onReceive() with action: " + action);

        if (!UserSettings.isHondaModeEnabled()) {
            ALog.i(TAG, "Start BpService");
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                Bundle extra = intent.getExtras();
                int extraState = (int) extra.get(BluetoothAdapter.EXTRA_STATE);
                ALog.i(TAG, "extraState = " + extraState);

                switch (extraState) {

                    // Clearing the device name here means an ACL disconnect that arrives after the
                    // adapter is off will not match, and so will not start the service again.
                    case BluetoothAdapter.STATE_OFF:
                        ALog.i(TAG, "bluetooth is OFF. ");
                        sconnectedDeviceName = null;

                        Intent intent1 = new Intent(context, BPService.class);
                        ALog.i(TAG, "BT_OFF starting service");
                        intent1.putExtra("BT_OFF", true);
                        // From API 26 a background app must use startForegroundService, and the
                        // started service then has to call startForeground within the platform's
                        // time limit; older releases use plain startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//for oreo version and above
                            context.startForegroundService(intent1);
                        } else {
                            context.startService(intent1);
                        }
                        break;

                    case BluetoothAdapter.STATE_ON:
                        ALog.i(TAG, "bluetooth is ON...... So make bConnectionStarted value as fasle to go for listen mode");
                        // Clears the flag on the shared BPService instance and the stored name
                        // without starting the service.
                        BPService.getInstance().bConnectionStarted = false;
                        sconnectedDeviceName = null;
                        ALog.i(TAG, "Value of bConnectionStarted--->" + BPService.getInstance().bConnectionStarted);
                        break;
                }

            }

            // Connect events are ignored while the AppGlobals service check reports running, so
            // for them no name is stored and no start is sent.
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED) && !AppGlobals.Instance.isAhaAppServiceRunning()) {
                String connectedDeviceName;
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // getName() can return null, and that null is stored; a later disconnect then
                // never matches, because the check below needs a non-null name.
                connectedDeviceName = bluetoothDevice.getName();
                sconnectedDeviceName = connectedDeviceName;
                ALog.i(TAG, "ACTION_ACL_CONNECTED:::::::connectedDeviceName-->" + connectedDeviceName);

                Intent intent1 = new Intent(context, BPService.class);
                ALog.i(TAG, "ACTION_ACL_CONNECTED starting service");
                intent1.putExtra("ACL_CONNECTED", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//for oreo version and above
                    context.startForegroundService(intent1);
                } else {
                    context.startService(intent1);
                }
            }

            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                String requestedDeviceName;
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                requestedDeviceName = bluetoothDevice.getName();
                ALog.i(TAG, "ACTION_ACL_DISCONNECTED::::::::requestedDeviceName-->" + requestedDeviceName);

                if (sconnectedDeviceName != null) {
                    ALog.i(TAG, "ACTION_ACL_DISCONNECTED::::::::connectedDeviceName-->" + sconnectedDeviceName);

                }
                // Names are compared without case, for example "Car-HU" matches "car-hu".
                // equalsIgnoreCase returns false when the stored name is null, so a disconnect
                // with nothing stored does nothing. Clearing the name first means a repeated
                // disconnect for the same device does not start the service twice.
                if ((requestedDeviceName != null && (requestedDeviceName.equalsIgnoreCase(sconnectedDeviceName)))) {
                    sconnectedDeviceName = null;

                    Intent intent1 = new Intent(context, BPService.class);
                    ALog.i(TAG, "ACTION_ACL_DISCONNECTED starting service");
                    intent1.putExtra("ACL_DISCONNECTED", true);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//for oreo version and above
                        context.startForegroundService(intent1);
                    } else {
                        context.startService(intent1);
                    }
                }
            }
        } else {
            ALog.i(TAG, "No need to Start BP Service");
        }
    }
}
