/*
 * Stand-in for the Tapjoy ad SDK's TapjoyConnect (com.tapjoy), which no registry serves: only the
 * connect call the app makes. There is no ad network here, so the request is logged and not sent.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public final class TapjoyConnect {

    private static final String TAG = "TapjoyConnect";

    private TapjoyConnect() {
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        Log.i(TAG, "Tapjoy stand-in: connect request for app " + appId + " not sent (no ad network)");
    }
}
