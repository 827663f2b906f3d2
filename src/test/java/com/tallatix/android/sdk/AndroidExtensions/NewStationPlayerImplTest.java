/*
 * Exercises NewStationPlayerImpl through its request methods, with Robolectric's MediaPlayer in
 * place of the platform player. `setUp` gives the shared player singleton a two-item, old-protocol
 * discovery station that needs no server, and `await` runs the main looper until an expected
 * playback state arrives. Tests cover play, pause, resume and stop; forward; retries after the
 * platform player fails while preparing; up-next setup with no presets; and a server-backed
 * forward whose answer is held back. Two further tests check CachingInputStream and PlayerService
 * on their own.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.media.MediaPlayer;
import android.os.Looper;

import com.tallatix.android.app.activity.GuestScreensTest;
import com.tallatix.android.controller.Player;
import com.tallatix.android.sdk.audiocache.CachingInputStream;
import com.tallatix.android.sdk.playerservice.PlayerService;
import com.tallatix.java.sdk.NewUserData;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.protocol.SessionResponseProcessor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import aha.android.aharadio.testing.AhaTestApp;
import aha.android.aharadio.testing.MainActivity;
import test.aha.java.sdk.ServerWait;

/** The StationPlayer rules of NewStationPlayerImpl, with Robolectric's MediaPlayer playing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AhaTestApp.class)
public class NewStationPlayerImplTest {
    /**
     * The singleton from `getInstance`, so state carries between tests and `setUp` must reset its
     * station and current content each time.
     */
    private NewStationPlayerImpl player;
    private ContentImpl first;
    private ContentImpl second;

    @Before
    public void setUp() throws Exception {
        // an old-protocol discovery station plays from its own list, without a server
        StationImpl station = StationImpl.fromJSONObject(new JSONObject(
                "{usrStationId:'S1',description:{name:'Station',customParams:{filestream:'true'}}}"));
        station.usingNewProtocol = false;
        station.setIsDiscoveryStation(true);
        List<ContentImpl> list = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            String url = "http://media.test/" + i + ".mp3";
            // Each item URL is registered with a 60000 ms duration and no preparation delay, so it
            // is prepared at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
            list.add(ContentImpl.fromJSONObject(new JSONObject(
                    "{contentId:'C" + i + "',title:'Item " + i + "',contentURL:'" + url + "'}"), station));
        }
        station.setContentList(list);
        first = list.get(0);
        second = list.get(1);
        player = NewStationPlayerImpl.getInstance();
        player.setStation(station, false);
        player.setCurrentContent(first);
    }

    /**
     * Tries up to 250 times, 20 ms apart (about 5 s), idling the main looper each time, then
     * asserts the state, so a timeout fails with the state actually reached.
     */
    private void await(PlaybackState state) throws InterruptedException {
        for (int i = 0; i < 250 && player.getPlaybackState() != state; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(state, player.getPlaybackState());
    }

    @Test
    public void playPauseResumeStop() throws Exception {
        player.requestPlayerPlayAction(null);
        await(PlaybackState.PLAYBACK_STATE_PLAYING);
        player.requestPlayerPauseAction(null);
        await(PlaybackState.PLAYBACK_STATE_PAUSED);
        player.requestPlayerPlayAction(null);
        await(PlaybackState.PLAYBACK_STATE_PLAYING);
        player.requestPlayerStopAction(null);
        await(PlaybackState.PLAYBACK_STATE_STOPPED);
    }

    @Test
    public void thePlatformPlayerFailingWhileBufferingGoesOnWithTheOtherPlayer() throws Exception {
        // the item never gets prepared; each failure of the platform player is retried until the retries run out
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.test/1.mp3"), new ShadowMediaPlayer.MediaInfo(60000, -1));
        // The create listener runs on whichever thread builds a player while the test reads the
        // list, so the list must be safe for concurrent use.
        List<ShadowMediaPlayer> created = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(shadow));
        player.requestPlayerPlayAction(null);
        // Each round waits (up to 500 × 20 ms) for the round's player to be created and reach
        // PREPARING, then fires an unknown media error on it. Three rounds need three new players,
        // one per retry.
        for (int failure = 1; failure <= 3; failure++) {
            for (int i = 0; i < 500 && (created.size() < failure
                    || created.get(failure - 1).getState() != ShadowMediaPlayer.State.PREPARING); i++) {
                Thread.sleep(20);
            }
            created.get(failure - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        // After the third failure, the player type must be something other than 10.
        assertNotEquals(10, CachingPlayer.mPlayerType);
        player.requestPlayerStopAction(null);
    }

    @Test
    public void upNextFromTheFirstFavouriteWithNoPresetsKeepsTheStation() {
        // MyAHA with no last played station falls back to the first preset; none is stored
        Player.initializeUpNextWithLastPlayedAsFirstFavorite();
        assertSame(first, player.getCurrentContent());
    }

    @Test
    public void forwardPlaysTheNextItem() throws Exception {
        player.requestPlayerPlayAction(null);
        await(PlaybackState.PLAYBACK_STATE_PLAYING);
        player.requestPlayerForwardAction(null);
        // Waits up to 100 × 20 ms for the switch to the second item. The change of item happens
        // without the main looper being idled.
        for (int i = 0; i < 100 && player.getCurrentContent() != second; i++) {
            Thread.sleep(20);
        }
        assertSame(second, player.getCurrentContent());
        await(PlaybackState.PLAYBACK_STATE_PLAYING);
    }

    @Test
    public void oneNextMovesOnOnceWhenTheServerAnswersAfterTheNextItemPlays() throws Exception {
        // a new user's first preset (Morning Headlines) with its three items, from the stand-in server
        ServerWait.forServer();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AhaTestApp app = (AhaTestApp) RuntimeEnvironment.getApplication();
        // Same signup helper as elsewhere, given this app's service so the user is created through
        // it.
        NewUserData user = GuestScreensTest.newUser("next", app.ahaService);
        CompletableFuture<Boolean> session = new CompletableFuture<>();
        app.ahaService.requestCreateSession(user.username, user.password, Locale.US, true, "0.0.0.1", MainActivity.AHA_ANDROID_APP_KEY, (service, status, s, policy) -> {
            // The session is handed to SessionResponseProcessor before the future completes, so
            // the preset list read below is filled in by the time the test goes on.
            SessionResponseProcessor.Instance.onCreateSessionResponse((SessionImpl) s);
            session.complete(status.isSuccess());
        });
        assertTrue(session.get(ServerWait.TIMEOUT_MS, TimeUnit.MILLISECONDS));
        Station station = (Station) StationManagerImpl.Instance.getPresetStationList().get(0);
        CompletableFuture<Boolean> opened = new CompletableFuture<>();
        station.requestStationOpen((sender, status) -> opened.complete(status.isSuccess()));
        assertTrue(opened.get(ServerWait.TIMEOUT_MS, TimeUnit.MILLISECONDS));
        // Unlike `setUp`, the station here is open on the server, and its first content id is
        // expected to be 100101.
        player.setStation(station, true);
        player.requestPlayerPlayAction(null);
        await(PlaybackState.PLAYBACK_STATE_PLAYING);
        assertEquals("100101", player.getCurrentContent().getContentId());

        // the server's NEXT_TRACK answer waits (its sender needs the beacon manager) until the next item plays
        CompletableFuture<ResponseStatus> answered = new CompletableFuture<>();
        List<PlaybackState> states = new CopyOnWriteArrayList<>();
        PlayerStateChangeNotifier.OnPlayerStateChangeListener heard = states::add;
        // Holding the BeaconManager monitor keeps the server answer's sender waiting, so the next
        // item starts and the listener is added before the answer can land. Only states caused by
        // the late answer are then recorded.
        synchronized (BeaconManager.getInstance()) {
            player.requestPlayerForwardAction((sender, status) -> answered.complete(status));
            await(PlaybackState.PLAYBACK_STATE_PLAYING);
            PlayerStateChangeNotifier.Instance.addListener(heard);
        }
        // Once the monitor is released, the answer must come back successful.
        assertTrue(answered.get(ServerWait.TIMEOUT_MS, TimeUnit.MILLISECONDS).isSuccess());
        PlayerStateChangeNotifier.Instance.removeListener(heard);
        // the next item plays on, never stopped
        assertEquals(List.of(PlaybackState.PLAYBACK_STATE_PLAYING), states);
        assertEquals("100102", player.getCurrentContent().getContentId());
        player.requestPlayerStopAction(null);
    }

    @Test
    public void aCachedPartEndingAtTheStartByteGoesOnFromTheWeb() throws Exception {
        ServerWait.forServer();
        File part = File.createTempFile("part", ".wav");
        // The part file holds 100 zero bytes, the same 100 passed to the stream below.
        Files.write(part.toPath(), new byte[100]);
        CachingInputStream in = new CachingInputStream(part, new URL("https://audio.example/media/100101.wav"), 100, -1, 0);
        // Any byte read means the stream carried on from the URL instead of reporting end of
        // stream after the cached part.
        assertNotEquals(-1, in.read());
        in.close();
    }

    @Test
    public void theRestartedPlayerServiceTakesItsNullIntent() {
        // a sticky service restarted after its process died is started again with no intent
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
    }
}
