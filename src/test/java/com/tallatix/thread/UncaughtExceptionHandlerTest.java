/*
 * Checks that the app's UncaughtExceptionHandler, installed over a recording handler, hands a
 * crash to that previous handler before the process is marked killed, and that the process is
 * killed afterwards. The field saves the JVM default and restoreDefault puts it back after each
 * test.
 */
package com.tallatix.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

/** The app's crash handler, installed as the default in front of the one that was there. */
@RunWith(RobolectricTestRunner.class)
public class UncaughtExceptionHandlerTest {

    private final Thread.UncaughtExceptionHandler mOriginal = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreDefault() {
        Thread.setDefaultUncaughtExceptionHandler(mOriginal);
    }

    @Test
    public void aCrashReachesThePreviousHandlerWhileTheProcessLives() {
        List<Boolean> killedWhenHandled = new ArrayList<>();
        // Records whether ShadowProcess already saw this pid killed at the moment the previous
        // handler runs.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> killedWhenHandled.add(ShadowProcess.wasKilled(Process.myPid())));
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));

        // A single false entry means the previous handler ran exactly once and before the kill.
        assertEquals(List.of(false), killedWhenHandled);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
