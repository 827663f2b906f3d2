/*
 * Reads the network operator name, the SIM operator name and the network type from Android's
 * TelephonyManager, through a Context stored by initialize. Each public getter runs verify first,
 * so calling a getter before a successful initialize throws IllegalStateException.
 * getNetworkTypeName turns the integer from getNetworkType into one of the string constants
 * declared here.
 */
package com.tallatix.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {

    private static final String TAG = "TelephonyUtils";
    private static final boolean DEBUG = false;

    /**
     * Shared by all getters and set only by initialize. The telephony service is fetched from it
     * again on each call rather than cached.
     */
    private static Context sContext;

    public static void initialize(Context context) {
        // The context is stored before the null check, so initialize(null) throws and also clears
        // any context set earlier, which makes later getters fail in verify.
        sContext = context;
        if (context == null) {
            throw new IllegalStateException("context must not be null.");
        }
    }

    private static void verify() {
        if (sContext == null) {
            throw new IllegalStateException("TelephonyUtils.initialize "
                    + "must be called before calling this method");
        }
    }

    public static String getNetworkOperatorName() {
        verify();
        TelephonyManager tm = (TelephonyManager)sContext.getSystemService(Context.TELEPHONY_SERVICE);
        // String.valueOf turns a null name into the text "null", so callers do not receive null.
        return String.valueOf(tm.getNetworkOperatorName());
    }

    public static String getSimOperatorName() {
        verify();
        TelephonyManager tm = (TelephonyManager)sContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Uses the same null handling as getNetworkOperatorName, but reads the SIM's operator
        // instead of the current network's.
        return String.valueOf(tm.getSimOperatorName());
    }

    /**
     * Each value equals its own field name, which gives getNetworkTypeName readable labels.
     */
    public static final String NETWORK_TYPE_IDEN    = "NETWORK_TYPE_IDEN";    // 11
    public static final String NETWORK_TYPE_EVDO_B  = "NETWORK_TYPE_EVDO_B";  // 12
    public static final String NETWORK_TYPE_LTE     = "NETWORK_TYPE_LTE";     // 13
    public static final String NETWORK_TYPE_EHRPD   = "NETWORK_TYPE_EHRPD";   // 14
    public static final String NETWORK_TYPE_HSPAP   = "NETWORK_TYPE_HSPAP";   // 15
    public static final String NETWORK_TYPE_GPRS    = "NETWORK_TYPE_GPRS";    // 1
    public static final String NETWORK_TYPE_EDGE    = "NETWORK_TYPE_EDGE";    // 2
    public static final String NETWORK_TYPE_UMTS    = "NETWORK_TYPE_UMTS";    // 3
    public static final String NETWORK_TYPE_HSDPA   = "NETWORK_TYPE_HSDPA";   // 8
    public static final String NETWORK_TYPE_HSUPA   = "NETWORK_TYPE_HSUPA";   // 9
    public static final String NETWORK_TYPE_HSPA    = "NETWORK_TYPE_HSPA";    // 10
    public static final String NETWORK_TYPE_CDMA    = "NETWORK_TYPE_CDMA";    // 4
    public static final String NETWORK_TYPE_EVDO_0  = "NETWORK_TYPE_EVDO_0";  // 5
    public static final String NETWORK_TYPE_EVDO_A  = "NETWORK_TYPE_EVDO_A";  // 6
    public static final String NETWORK_TYPE_1xRTT   = "NETWORK_TYPE_1xRTT";   // 7
    public static final String NETWORK_TYPE_UNKNOWN = "NETWORK_TYPE_UNKNOWN";  // any other

    public static String getNetworkTypeName() {
        // Codes without a case here, including TelephonyManager.NETWORK_TYPE_UNKNOWN, map to
        // NETWORK_TYPE_UNKNOWN; for example, TelephonyManager.NETWORK_TYPE_LTE returns
        // "NETWORK_TYPE_LTE".
        switch (getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_TYPE_IDEN;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return NETWORK_TYPE_GPRS;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return NETWORK_TYPE_EDGE;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return NETWORK_TYPE_HSDPA;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return NETWORK_TYPE_HSUPA;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return NETWORK_TYPE_HSPA;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return NETWORK_TYPE_UMTS;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NETWORK_TYPE_CDMA;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return NETWORK_TYPE_EVDO_0;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return NETWORK_TYPE_EVDO_A;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return NETWORK_TYPE_EVDO_B;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NETWORK_TYPE_1xRTT;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_TYPE_LTE;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NETWORK_TYPE_EHRPD;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_TYPE_HSPAP;
            default:
                return NETWORK_TYPE_UNKNOWN;
        }
    }

    public static int getNetworkType() {
        verify();
        TelephonyManager tm = (TelephonyManager)sContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the raw TelephonyManager code, read fresh on each call.
        return tm.getNetworkType();
    }

    private static void log(String message) {
        if (DEBUG) {
            System.err.println(TAG + ": " + message);
        }
    }

}
