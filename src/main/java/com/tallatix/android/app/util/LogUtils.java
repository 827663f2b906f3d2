/*
 * Forwards tagged log messages to ALog at verbose, info, warning and error levels, while both
 * debug overloads drop their input.
 */
package com.tallatix.android.app.util;

import com.tallatix.java.sdk.log.ALog;

public class LogUtils {

	private static final boolean DEBUG = false;
    
    /**
     * The tag is the class's simple name, so LogUtils.class gives "LogUtils", and a nested class
     * gets only its own name.
     */
    public static String makeLogTag(Class cls) {
        return cls.getSimpleName();
    }
    
    /**
     * Both LOGD variants have empty bodies, so debug messages and their causes are never written
     * anywhere.
     */
    public static void LOGD(String tag, String message) {
    }

    public static void LOGD(String tag, String message, Throwable cause) {
    }

    public static void LOGV(String tag, String message) {
        ALog.v(tag, message);
    }

    public static void LOGI(String tag, String message) {
        ALog.i(tag, message);
    }

    public static void LOGW(String tag, String message) {
        ALog.w(tag, message);
    }

    public static void LOGE(String tag, String message) {
        ALog.e(tag, message);
    }

    public static void LOGV(String tag, String message, Throwable cause) {
        ALog.v(tag, message, cause);
    }

    public static void LOGW(String tag, String message, Throwable cause) {
        ALog.w(tag, message, cause);
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        ALog.e(tag, message, cause);
    }
    
    public static void LOGI(String tag, String message, Throwable cause) {
        ALog.i(tag, message, cause);
    }
    
    
}
