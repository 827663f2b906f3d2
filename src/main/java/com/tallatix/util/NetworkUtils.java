package com.tallatix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Static answers about the device's data connection, read from the system services of the
 * context given to initialize.
 */
public class NetworkUtils {

    private static final String TAG = "NetworkUtils";

    /**
     * Network classes reported by getNetworkClass.
     */
    public static final int NETWORK_CLASS_NONE = 0;
    public static final int NETWORK_CLASS_WIFI = 1;
    public static final int NETWORK_CLASS_2G = 2;
    public static final int NETWORK_CLASS_3G = 3;
    public static final int NETWORK_CLASS_4G = 4;

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context;
        if (context == null) {
            throw new IllegalStateException("context must not be null.");
        }
    }

    private static void verify() {
        if (sContext == null) {
            throw new IllegalStateException("NetworkUtils.initialize "
                    + "must be called before calling this method");
        }
    }

    private static NetworkInfo getActiveNetworkInfo() {
        verify();
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm == null) ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The ConnectivityManager.TYPE_ value of the connected network, or -1 when none is connected.
     */
    public static int getConnectivityType() {
        NetworkInfo info = getActiveNetworkInfo();
        return (info != null && info.isConnected()) ? info.getType() : -1;
    }

    /**
     * For example "WIFI" or "MOBILE"; "NONE" when no network is connected.
     */
    public static String getConnectivityTypeName() {
        NetworkInfo info = getActiveNetworkInfo();
        return (info != null && info.isConnected()) ? info.getTypeName() : "NONE";
    }

    /**
     * Whether the Wi-Fi radio is switched on, connected or not.
     */
    public static boolean isWifiEnabled() {
        verify();
        WifiManager wm = (WifiManager) sContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    /**
     * NETWORK_CLASS_NONE, _WIFI, or _2G, _3G, _4G from the mobile network type.
     */
    public static int getNetworkClass() {
        int type = getConnectivityType();
        if (type == -1) {
            return NETWORK_CLASS_NONE;
        }
        if (type == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_CLASS_WIFI;
        }
        TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_CLASS_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_CLASS_4G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NETWORK_CLASS_NONE;
            default:
                return NETWORK_CLASS_3G;
        }
    }

    /**
     * Signal level of the mobile network, 0 (none) to 4 (great).
     */
    public static int getNetworkSignalStrength() {
        verify();
        TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
        SignalStrength signalStrength = (tm == null) ? null : tm.getSignalStrength();
        return (signalStrength == null) ? 0 : signalStrength.getLevel();
    }
}
