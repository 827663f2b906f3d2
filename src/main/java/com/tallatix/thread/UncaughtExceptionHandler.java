/*
 * Installs a crash hook that logs the uncaught throwable, hands it to whatever default handler was
 * set when this object was built, and then kills the current process.
 */
package com.tallatix.thread;

import android.os.Process;

import com.tallatix.java.sdk.log.ALog;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

    public UncaughtExceptionHandler() {

        // Captured at construction, so the handler to chain to is whichever default was installed
        // before this one.
        mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        ALog.e("UncaughtExceptionHandler", "aha crash", e);
        if (mUncaughtExceptionHandler != null) {
            mUncaughtExceptionHandler.uncaughtException(t, e);
        }
        // Runs even after the previous handler returns, so the process always ends.
        Process.killProcess(Process.myPid());
    }
}
