/*
 * Drives the demo through its login form, preset list and content screen, then checks what the
 * screens show against what the server holds. Every test begins with login, which fills and
 * submits the form, and then polls with await, which runs the main looper between real sleeps
 * because server answers arrive on other threads. server sends raw HTTP to the service, so a test
 * can read its state or create a user without going through the app; serverStations uses it for a
 * beacon refresh of one session's stations. Screens started by an item click are built by the test
 * itself from the recorded intent.
 */
package aha.android.aharadio.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.StationNotificationManager;
import com.tallatix.sdk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The SDK demo app's jobs from its start, against the stand-in radio service (stubs/server, data
 * stubs/radio-data.json: test.user@example.com has 8 presets, the first "Morning Headlines").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AhaTestApp.class)
public class DemoAppTest {

    /** The player outlives the test: stopped, it plays nothing into the next one. */
    @After
    public void stopPlayer() {
        NewStationPlayerImpl.getInstance().requestPlayerStopAction(null);
    }

    /**
     * Checks the condition up to 500 times, idling the main looper and sleeping 20 ms after each
     * failed check, so it waits about ten seconds plus the time the idles take. The final
     * assertTrue turns a timeout into a test failure instead of a silent return.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static MainActivity login(String password) throws InterruptedException {
        return login("test.user@example.com", password);
    }

    /**
     * Returns the login screen as soon as the button is clicked; the login itself finishes later,
     * so callers wait with await for its outcome. setupActivity takes the activity through create,
     * start and resume, so the form exists before its fields are filled.
     */
    static MainActivity login(String user, String password) throws InterruptedException {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        EditText passwordField = main.findViewById(R.id.Login_Page_Password);
        ((EditText) main.findViewById(R.id.Login_Page_Username)).setText(user);
        passwordField.setText(password);
        // The password field is made the activity's current focus before the click, as it would be
        // after typing on a device.
        shadowOf(main).setCurrentFocus(passwordField);
        main.findViewById(R.id.Login_Button).performClick();
        return main;
    }

    /**
     * Throws ClassCastException when the view under id is not a TextView, and NullPointerException
     * when parent has no view with that id.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The server's answer to a GET (post null) or a JSON POST. */
    static String server(String url, JSONObject post) throws Exception {
        // With post null no output is requested, so HttpURLConnection sends a GET;
        // setDoOutput(true) turns the request into a POST carrying the JSON as UTF-8 bytes.
        // getInputStream throws IOException on an error status, so a failed request fails the
        // calling test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (post != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(post.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The session's stations as the server holds them, read back with a beacon refresh. */
    static JSONArray serverStations(String sessionId) throws Exception {
        // The body is {"beacon":{"sessionId":...,"refresh":true}}, posted to the same URL the SDK
        // uses; the beaconResponse.stations array of the answer is returned as it is.
        JSONObject beacon = new JSONObject().put("beacon", new JSONObject().put("sessionId", sessionId).put("refresh", true));
        return new JSONObject(server(ProtocolTransactionManager.getInstance().URLtoAhaServer, beacon))
                .getJSONObject("beaconResponse").getJSONArray("stations");
    }

    /**
     * Waits for at least one drawn row, not only for the adapter, so the first row's text can be
     * read. Counting the server's stations that carry presetIndex must give 8, the same number of
     * rows the list shows, so the app lists exactly the server's presets.
     */
    @Test
    public void logInAndListPresets() throws Exception {
        MainActivity main = login("a");
        await(() -> main.getListAdapter() != null && main.getListView().getChildCount() > 0);
        assertEquals(View.GONE, main.findViewById(R.id.Login_Credentials_Layout).getVisibility());
        assertEquals(8, main.getListAdapter().getCount());
        assertEquals("Morning Headlines", text(main.getListView().getChildAt(0), R.id.toptext));
        String sessionId = ((AhaTestApp) main.getApplication()).ahaSession.getSessionId();
        JSONArray stations = serverStations(sessionId);
        int presets = 0;
        for (int i = 0; i < stations.length(); i++) {
            presets += stations.getJSONObject(i).has("presetIndex") ? 1 : 0;
        }
        assertEquals(8, presets);
    }

    /**
     * String.valueOf turns a missing toast into "null", so the comparison never throws while no
     * toast has appeared yet. A null list adapter shows the preset list was never filled.
     */
    @Test
    public void wrongPasswordStaysOnTheLoginForm() throws Exception {
        MainActivity main = login("wrong");
        await(() -> "Login Fail".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, main.findViewById(R.id.Login_Credentials_Layout).getVisibility());
        assertEquals(null, main.getListAdapter());
    }

    /**
     * Both media URLs are registered with a 3000 ms duration, so Robolectric's MediaPlayer can
     * prepare the first track and the one Next moves to.
     */
    @Test
    public void openPresetPlayNextAndLike() throws Exception {
        for (String id : new String[] {"100101", "100102"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://audio.example/media/" + id + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        MainActivity main = login("a");
        await(() -> main.getListView().getChildCount() > 0);
        shadowOf(main.getListView()).performItemClick(0);
        // Robolectric records the intent started by the item click without launching it, so the
        // test builds ContentActivity from that intent and keeps the controller to take the screen
        // through pause, stop and destroy at the end.
        ActivityController<ContentActivity> screen = Robolectric.buildActivity(ContentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ContentActivity content = screen.get();
        AhaTestApp app = (AhaTestApp) content.getApplication();

        await(() -> text(content.getWindow().getDecorView(), R.id.Content_Title_TextView).equals("Title: Top stories"));
        assertSame(PlaybackState.PLAYBACK_STATE_PLAYING, app.player.getPlaybackState());
        assertEquals(3, content.getListAdapter().getCount());
        // Playing the preset puts it in the server's history category, which is read through the
        // widget list URL with this session's id.
        String recent = ProtocolTransactionManager.getInstance().URLtoWidgetList + "CategoriesPage?categoryPath=history&sessionId=";
        assertTrue(server(recent + app.ahaSession.getSessionId(), null).contains("Morning Headlines"));

        content.findViewById(R.id.Next_Track_Button).performClick();
        await(() -> text(content.getWindow().getDecorView(), R.id.Content_Title_TextView).equals("Title: Business brief"));

        content.findViewById(R.id.Like_Button).performClick();
        await(() -> "Business brief was Liked!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JSONObject station = serverStations(app.ahaSession.getSessionId()).getJSONObject(0);
        // The like is read back from the first station's contentUpdate: in the second
        // instruction's update list, the second entry must carry likeStatus LIKE.
        JSONArray items = station.getJSONObject("contentUpdate").getJSONArray("instructions").getJSONObject(1).getJSONArray("update");
        assertEquals("LIKE", items.getJSONObject(1).getString("likeStatus"));
        // leaving the screen takes its listener off the shared player, as in the app
        screen.pause().stop().destroy();
    }

    @Test
    public void aLeftScreenNoLongerRefreshesOnStationChanges() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://audio.example/media/100101.wav"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity main = login("a");
        await(() -> main.getListView().getChildCount() > 0);
        shadowOf(main.getListView()).performItemClick(0);
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<ContentActivity> left = Robolectric.buildActivity(ContentActivity.class, open).setup();
        await(() -> text(left.get().getWindow().getDecorView(), R.id.Content_Title_TextView).equals("Title: Top stories"));
        left.pause().stop().destroy();
        // Both screens are built from the same intent, so they show the same station, and the
        // first is fully destroyed before the second is created.
        ActivityController<ContentActivity> screen = Robolectric.buildActivity(ContentActivity.class, open).setup();
        ContentActivity shown = screen.get();
        await(() -> shown.getListAdapter() != null);
        // The adapters are captured before the change notice, so a replaced adapter can be told
        // apart by identity.
        ListAdapter leftList = left.get().getListAdapter(), shownList = shown.getListAdapter();
        // The notice is sent for the first preset station, the one both screens opened.
        StationNotificationManager.Instance.notifyContentListChange((Station) StationManagerImpl.Instance.getPresetStationList().get(0), null);
        // the open screen refreshes; the left one, asked first, would have by then
        await(() -> shown.getListAdapter() != shownList);
        assertSame(leftList, left.get().getListAdapter());
        screen.pause().stop().destroy();
    }

    @Test
    public void doneWhileAStationPlays() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://audio.example/media/100101.wav"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A new user is made with a userCreationRequest and an e-mail made unique with
        // System.nanoTime, so presets left by other tests on the shared account play no part.
        String email = "demo-" + System.nanoTime() + "@example.com";
        server(ProtocolTransactionManager.getInstance().URLtoAhaServer, new JSONObject().put("userCreationRequest",
                new JSONObject().put("email", email).put("password", "a")));
        MainActivity main = login(email, "a");
        await(() -> main.getListView().getChildCount() > 0);
        shadowOf(main.getListView()).performItemClick(0);
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<ContentActivity> content = Robolectric.buildActivity(ContentActivity.class, open).setup();
        AhaTestApp app = (AhaTestApp) main.getApplication();
        await(() -> app.player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);
        content.pause().stop().destroy();
        // The content screen is destroyed and a canceled result is handed to the main screen, as
        // when a person backs out, before the main screen's pause and play buttons are used.
        shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
        main.findViewById(R.id.Login_Page_Pause_Button).performClick();
        await(() -> app.player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PAUSED);
        // called after the demo's own listener, so its title task is queued by then
        CountDownLatch playing = new CountDownLatch(1);
        app.player.addListener((player, c, state, reason) -> {
            if (state == PlaybackState.PLAYBACK_STATE_PLAYING) playing.countDown();
        });
        main.findViewById(R.id.Login_Page_Play_Button).performClick();
        // one main-thread task at a time, so that the demo's title task stays queued until after Done
        for (int i = 0; i < 500 && app.player.getPlaybackState() != PlaybackState.PLAYBACK_STATE_PLAYING; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        // The loop above stops once the player reads playing, leaving later tasks queued; the
        // latch then confirms the test's own listener saw the change, waiting up to 30 seconds.
        assertTrue(playing.await(30, TimeUnit.SECONDS));
        // Done is clicked while the demo's queued work is still pending; idle then runs all of it,
        // and the main screen must still end up finishing.
        main.findViewById(R.id.Done_Button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
