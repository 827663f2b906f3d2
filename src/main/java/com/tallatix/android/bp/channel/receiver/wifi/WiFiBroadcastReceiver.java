/*
 * Reacts to Wi-Fi supplicant connection changes. A connect is only logged, while a disconnect sets
 * the link state of the application's shared Channel with setLinkState(3, 2) and reports the
 * network as down to Logger.
 */
package com.tallatix.android.bp.channel.receiver.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.bp.channel.Channel;
import com.tallatix.android.logger.Logger;
import com.tallatix.java.sdk.log.ALog;

public class WiFiBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = WiFiBroadcastReceiver.class.getSimpleName();

	public WiFiBroadcastReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ALog.i (TAG, "onReceive() with intent Action : " + action);

		if(action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
			boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
			if(connected) {
				ALog.d(TAG, "WiFi CONNECTED");
			} else {
				ALog.d(TAG, "WiFi DISCONNECTED");
				// The cast requires the application object to be the app's own Application
				// subclass, which Channel.getInstance uses to reach the shared channel.
				AhaApplication appContext = (AhaApplication) context.getApplicationContext();
				Channel channel = Channel.getInstance(appContext);
				channel.setLinkState(3, 2);
				Logger.networkState(false);
			}
		}
	}
}
