/*
 * Runs as a JUnit test instead of a main. It launches OnAppLaunchActivity, then runs the main
 * looper every 50 ms for up to 30 seconds until that activity starts another one. Only that one
 * hop is followed: the next activity is built by class name from its intent, and its class name
 * and visible texts are printed through DemoAppMain.print. When nothing is started in time, the
 * launcher screen itself is printed.
 */
package com.tallatix.android.app;

import static org.robolectric.Shadows.shadowOf;

import aha.android.aharadio.testing.DemoAppMain;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tallatix.android.app.activity.OnAppLaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric (AhaApplication from the manifest, then the launcher activity)
 * and prints the screen it reaches: the activity and its visible texts.
 */
public class AppMain {
    @RunWith(RobolectricTestRunner.class)
    public static class FirstScreen {
        @Test
        public void show() throws Exception {
            Activity screen = Robolectric.buildActivity(OnAppLaunchActivity.class).setup().get();
            Intent next = null;
            for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            System.out.println(screen.getClass().getName());
            DemoAppMain.print(screen.getWindow().getDecorView());
        }
    }
}
