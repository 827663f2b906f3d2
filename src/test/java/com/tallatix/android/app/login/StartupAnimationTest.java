/*
 * Drives the start animation through a returning user's sign-in, with a real server wait. One test
 * checks the video resource, then ends the video and waits for the dashboard intent and the
 * signed-in user's name and presets. The other follows the unverified-email dialogs: resend, then
 * OK, which signs in again and shows the verify message. nextAlert ties the dialog steps together
 * by waiting for an alert different from the one last seen.
 */
package com.tallatix.android.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.VideoView;

import com.tallatix.android.app.R;
import com.tallatix.android.app.dashboard.DashboardActivity;
import com.tallatix.java.sdk.impl.SessionImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import test.aha.java.sdk.ServerWait;

/** The start animation plays its video while it signs in, then opens the dashboard with the user's presets. */
@RunWith(RobolectricTestRunner.class)
public class StartupAnimationTest {

    @Test
    public void signsInDuringTheVideoThenOpensTheDashboard() throws Exception {
        // Both tests sign in, so each first calls ServerWait.forServer(). Its TIMEOUT_MS also
        // bounds every wait below.
        ServerWait.forServer();
        // the dashboard's tiles load through Picasso's provider, which Robolectric makes only on demand
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.tallatix.android.app.com.squareup.picasso").close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartupAnimation.class)
                .putExtra("returningUser", true).putExtra("username", "test.user@example.com").putExtra("password", "a");
        StartupAnimation splash = Robolectric.buildActivity(StartupAnimation.class, intent).setup().get();
        String video = shadowOf((VideoView) splash.findViewById(R.id.VideoView)).getVideoURIString();
        // The video URI's last path segment is a raw resource id, turned back into its entry name
        // here.
        assertEquals("startup_animation", splash.getResources().getResourceEntryName(Integer.parseInt(Uri.parse(video).getLastPathSegment())));

        // Calling onCompletion directly stands in for the video reaching its end, which is what
        // moves the screen on.
        splash.onCompletion(null);
        Intent next = null;
        // The sleep sits in the loop's update clause. Each round idles the main looper, then
        // checks for a started activity, until one appears or the timeout passes.
        for (long end = System.currentTimeMillis() + ServerWait.TIMEOUT_MS; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("no screen opened", next);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // The name comes from the sign-in reply, not from the email given in the intent.
        assertEquals("Test User", SessionImpl.getInstance().getSettings().getUsername());
        // The dashboard is built from the very intent the splash started, so its extras reach it.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        assertEquals(8, dashboard.actualStationIndexList.size()); // the user's presets
    }

    @Test
    public void okOnTheSentVerificationEmailSignsInAgain() throws Exception {
        ServerWait.forServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartupAnimation.class)
                .putExtra("returningUser", true).putExtra("username", "unverified.user@example.com").putExtra("password", "b");
        StartupAnimation splash = Robolectric.buildActivity(StartupAnimation.class, intent).setup().get();
        splash.onCompletion(null);
        // Passing null accepts the first alert that appears.
        AlertDialog verify = nextAlert(null);
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // resend
        // Passing the previous dialog keeps the wait from returning the one just clicked.
        AlertDialog sent = nextAlert(verify);
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // OK: signs in again, still unverified
        // The third alert's message is compared with the resource string, so the flow has looped
        // back to the verification prompt.
        assertEquals(splash.getString(R.string.verify_email_password), shadowOf(nextAlert(sent)).getMessage().toString());
    }

    /** Runs the main thread until an alert other than the one shown opens. */
    private static AlertDialog nextAlert(AlertDialog shown) throws Exception {
        AlertDialog alert = null;
        // Keeps idling until the latest alert is non-null and differs from shown, or the timeout
        // passes, sleeping 50 ms per round.
        for (long end = System.currentTimeMillis() + ServerWait.TIMEOUT_MS; (alert == null || alert == shown) && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            alert = ShadowAlertDialog.getLatestAlertDialog();
        }
        // On timeout the assertion fails rather than returning null or the old dialog.
        assertTrue("no new alert", alert != null && alert != shown);
        return alert;
    }
}
