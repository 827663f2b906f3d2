package com.tallatix.android.ford.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallatix.java.sdk.log.ALog;

/**
 * Receives broadcasts addressed to the SYNC proxy.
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
        // Only the intent's action is logged. Receiving a broadcast does nothing else.
        ALog.i(TAG,
               "SyncReceiver.onReceive() - Received Intent with action: "
                       + intent.getAction());
    }
}
