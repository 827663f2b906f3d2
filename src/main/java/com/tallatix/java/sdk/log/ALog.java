/*
 * Routes every logging call through one static ILog delegate, passing tag, message, extra data and
 * throwable through unchanged. The delegate starts as a DefaultLogger, which drops everything, so
 * nothing is logged until setLogger installs another ILog; from then on every static method here
 * reaches the new logger.
 */
package com.tallatix.java.sdk.log;

/**
 * Aha log
 */

public final class ALog {
    /**
     * Shared by all callers, and each static method reads it at call time, so a logger set later
     * takes effect for every later call.
     */
    private static ILog iLogger = new DefaultLogger();

    /**
     * A null argument is ignored and the current logger kept, so going back to silent output means
     * passing an ILog that discards, not null.
     */
    public static void setLogger(ILog logger) {
        if (logger != null) {
            iLogger = logger;
        }
    }

    public static void t(String tag, Object message) {
        iLogger.t(tag, message);
    }

    public static void t(String tag, Object message, Throwable e) {
        iLogger.t(tag, message, e);
    }

    public static void data(String tag, Object message, Object data) {
        iLogger.data(tag, message, data);
    }

    public static void data(String tag, Object message, Object data, Throwable e) {
        iLogger.data(tag, message, data, e);
    }

    public static void d(String tag, Object message) {
        iLogger.d(tag, message);
    }

    public static void d(String tag, Object message, Throwable e) {
        iLogger.d(tag, message, e);
    }

    public static void i(String tag, Object message) {
        iLogger.i(tag, message);
    }

    public static void i(String tag, Object message, Throwable e) {
        iLogger.i(tag, message, e);
    }

    public static void w(String tag, Object message) {
        iLogger.w(tag, message);
    }

    public static void w(String tag, Object message, Throwable e) {
        iLogger.w(tag, message, e);
    }

    public static void e(String tag, Object message) {
        iLogger.e(tag, message);
    }

    public static void e(String tag, Object message, Throwable e) {
        iLogger.e(tag, message, e);
    }

    public static void f(String tag, Object message) {
        iLogger.f(tag, message);
    }

    public static void f(String tag, Object message, Throwable e) {
        iLogger.f(tag, message, e);
    }

    public static void v(String tag, Object message) {
        iLogger.v(tag, message);
    }

    public static void v(String tag, Object message, Throwable e) {
        iLogger.v(tag, message, e);
    }

    public static void o(String tag, Object message) {
        iLogger.o(tag, message);
    }

    public static void o(String tag, Object message, Throwable e) {
        iLogger.o(tag, message, e);
    }
}
