/*
 * Handles system broadcasts, acting only on connectivity changes. For those it reads the active
 * network state and passes it to the station player if one exists. When the head unit service is
 * connected, it also sends a status code through NotifyClientStatusUpdate; other actions are only
 * logged. The ConnectivityManager is fetched at the start of each onReceive and stored in a field
 * only so that isInternetConnected can use it.
 */
package com.tallatix.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.bp.commands.clientcommands.NotifyClientStatusUpdate;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.log.ALog;

public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkStateReceiver.class.getSimpleName();
    private static final boolean DEBUG = false;

    private ConnectivityManager mConnectivityManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String intentActionName = intent.getAction();
        ALog.d(TAG, "Received with action : " + intentActionName);

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intentActionName)) {

            boolean isConnected = isInternetConnected();
            // The player singleton may be absent, in which case only the head unit notice below is
            // attempted.
            if (NewStationPlayerImpl.getInstance() != null) {
                NewStationPlayerImpl.getInstance().setNetworkConnectivity(isConnected);
            }
            if (isConnected) {
                ALog.d(TAG, "Network is connected.");
                // The head unit hears the change only while a head unit is connected. Otherwise
                // the change is just logged.
                if (AhaApplication.isBPServiceConnected()) {
                    // 0: network available
                    NotifyClientStatusUpdate.getInstance().send(0);
                } else {
                    ALog.d(TAG, "Not connected to HU");
                }
            } else {
                ALog.d(TAG, "Network is not connected.");
                if (AhaApplication.isBPServiceConnected()) {
                    // 1: network unavailable
                    NotifyClientStatusUpdate.getInstance().send(1);
                } else {
                    ALog.d(TAG,"Not connected to HU");
                }
            }

        }
    }

    /**
     * Returns false when there is no active network. Otherwise the network must be both available
     * and connected or connecting, so a network that is still connecting already counts as
     * connected and leads to code 0.
     */
    private boolean isInternetConnected() {
        boolean isConnected = false;
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            isConnected = networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting();
        }

        return isConnected;
    }
}
