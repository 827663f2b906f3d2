/*
 * Drives SyncProxyManagerService the way a head unit would: a Bluetooth connection starts the
 * service, the first preset plays, and the tests then press buttons and pick commands on its
 * SyncProxy and watch the screen fields and NewStationPlayerImpl's state. Each step's result comes
 * on other threads or as posted work, so `until` keeps running the main looper and polling until a
 * check holds or the ServerWait timeout passes. `joinedUnit` must run first in each test. The
 * cleanup after each test ends the app interface and resets the session and bookmarks, because
 * those singletons live on into the next test.
 */
package com.tallatix.android.ford.impl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.ford.syncV4.proxy.SyncProxy;
import com.ford.syncV4.proxy.rpc.OnAppInterfaceUnregistered;
import com.ford.syncV4.proxy.rpc.enums.AppInterfaceUnregisteredReason;
import com.ford.syncV4.proxy.rpc.enums.ButtonName;
import com.ford.syncV4.proxy.rpc.enums.ButtonPressMode;
import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.activity.GuestScreensTest;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.NewUserData;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.BookmarkingManager;
import com.tallatix.java.sdk.impl.SessionImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

import test.aha.java.sdk.ServerWait;

/**
 * A SYNC unit (stubs/ford-sync) connects over Bluetooth to a phone whose user signed up before; the
 * test is the driver at the unit, against the stand-in radio service (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncProxyManagerServiceTest {

    /**
     * Polls `done` every 50 ms. Idling the main looper on each round lets broadcasts and handler
     * posts run, without which nothing waited for would ever happen. Once `ServerWait.TIMEOUT_MS`
     * has passed, the assertion fails with "no " plus `what`.
     */
    private static void until(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ServerWait.TIMEOUT_MS;
        while (!done.getAsBoolean()) {
            assertTrue("no " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @After
    public void ignitionOff() {
        // the app's one player, session and last played station live on from test to test
        SyncProxyManagerService.getInstance().onOnAppInterfaceUnregistered(new OnAppInterfaceUnregistered(AppInterfaceUnregisteredReason.IGNITION_OFF));
        // A null session makes the next test's `joinedUnit` sign in a fresh user instead of
        // reusing this one.
        SessionImpl.setInstance(null);
        BookmarkingManager.Instance.reset();
    }

    /** A new user's phone joins the unit, whose first preset then plays. */
    private static SyncProxy joinedUnit() throws Exception {
        ServerWait.forServer();
        // Every data source reports 60000 ms and a preparation delay of 0, so any content URL the
        // service plays is prepared at once by Robolectric's MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AhaApplication app = (AhaApplication) RuntimeEnvironment.getApplication();
        NewUserData user = GuestScreensTest.newUser("driver");
        app.setUserName(user.username);
        app.setPassword(user.password);
        app.saveCredentials();

        // A fixed hardware address is enough, because only the ACL_CONNECTED broadcast carrying a
        // device is needed to start the service.
        BluetoothDevice unit = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, unit));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast only records a started-service intent under Robolectric; `get()` throws if
        // none names SyncProxyManagerService, which is how a missed start shows up.
        Intent start = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(SyncProxyManagerService.class.getName())).findFirst().get();
        // The service is then built from that same intent and run through onCreate and
        // onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(SyncProxyManagerService.class, start).create().startCommand(0, 1);
        until("first preset playing", () -> NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);
        // Read from the service singleton, so it is the proxy that the service itself created in
        // its start.
        return SyncProxyManagerService.getInstance().getSyncProxy();
    }

    @Test
    public void theUnitShowsAndPlaysThePresets() throws Exception {
        SyncProxy sync = joinedUnit();
        NewStationPlayerImpl player = NewStationPlayerImpl.getInstance();
        sync.pressButton(ButtonName.PRESET_2, ButtonPressMode.SHORT);
        // The second preset is shown only once both main fields match its station and content and
        // playback has started again.
        until("second preset shown", () -> "Vinyl FM - Classic Hits".equals(sync.getMainField1())
                && sync.getMainField2().startsWith("Side A") && player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);
        sync.pressButton(ButtonName.OK, ButtonPressMode.SHORT);
        until("pause", () -> player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PAUSED);
        // After command 3002, the test expects the current content to be marked liked, as the next
        // wait checks.
        sync.selectCommand(3002);
        until("like", () -> player.getCurrentContent().getLikeStatus() == LikeStatus.LIKE);
        sync.pressButton(ButtonName.SEEKRIGHT, ButtonPressMode.SHORT);
        until("next content shown", () -> sync.getMainField2().startsWith("Side B"));
        sync.pressButton(ButtonName.PRESET_1, ButtonPressMode.SHORT);
        until("first preset shown", () -> "City Desk - Morning Headlines".equals(sync.getMainField1())
                && sync.getMainField2().startsWith("Top stories") && copyOfPresetPlays(0));
    }

    /** The preset at index plays, the player holding the new copy made when its first content came. */
    private static boolean copyOfPresetPlays(int index) {
        // Indexes follow the service's filtered preset list, so index 2 is the PRESET_3 button.
        Station preset = SyncProxyManagerService.getInstance().filteredPresetStations.get(index);
        Station playing = NewStationPlayerImpl.getInstance().getStation();
        // Identity must differ while the station id matches. A player still holding the preset
        // object would fail here even with the right station playing.
        return playing != preset && playing != null && playing.getStationId().equals(preset.getStationId())
                && NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING;
    }

    @Test
    public void nextAndPreviousStationFollowThePresets() throws Exception {
        SyncProxy sync = joinedUnit();
        sync.pressButton(ButtonName.PRESET_3, ButtonPressMode.SHORT);
        until("third preset playing", () -> copyOfPresetPlays(2));
        // Command 3004 is expected to move to the next preset, which is the fourth, "Score Radio -
        // Sports Desk".
        sync.selectCommand(3004);
        until("fourth preset playing", () -> "Score Radio - Sports Desk".equals(sync.getMainField1()) && copyOfPresetPlays(3));
        // Called on the service directly instead of through a proxy command, and expected to step
        // back to the third preset.
        SyncProxyManagerService.getInstance().doPlayPreviousStation();
        until("third preset again", () -> "PodLink - Story Time".equals(sync.getMainField1()) && copyOfPresetPlays(2));
    }
}
