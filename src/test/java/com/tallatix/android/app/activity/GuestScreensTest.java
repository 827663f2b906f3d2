package com.tallatix.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.service.downloads.DownloadsManagerService;
import com.tallatix.android.util.LoadStationAsyncTask;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.MyAhaConfigInfoImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.model.StationModel;
import com.tallatix.protocol.Api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import test.aha.java.sdk.ServerWait;

/**
 * Screens reached with a session, each test as a new guest of the stand-in radio service
 * (stubs/server), so no state from other runs counts.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestScreensTest {

    private static void idleUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + ServerWait.TIMEOUT_MS;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Before
    public void newGuest() throws Exception {
        ServerWait.forServer();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "guest" + System.nanoTime());
        UserSettings.saveTokenType("guest");
        // as the launcher screen stores it
        UserSettings.saveOverriddenLocale(Locale.US);
        SessionImpl.setInstance(null);
        Api.Instance.guestUserCreateSessionAsync(null, null);
        idleUntil(() -> SessionImpl.getInstance() != null && !StationModelDao.Instance.getAll().isEmpty());
    }

    @Test
    public void configureMyAhaStoresASwitchedOffItem() throws Exception {
        ConfigureMyAhaActivity screen = Robolectric.buildActivity(ConfigureMyAhaActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.my_aha_config_recycler_view);
        idleUntil(() -> list.getChildCount() == 3);
        assertEquals("Weather", ((TextView) list.getChildAt(1).findViewById(R.id.menuItemTitleTextView)).getText().toString());

        ((CompoundButton) list.getChildAt(1).findViewById(R.id.toggleSwitch)).performClick();
        // the change is sent in the background: ask the server until it has it
        boolean off = false;
        for (int i = 0; i < 100 && !off; i++) {
            CompletableFuture<List> stored = new CompletableFuture<>();
            StationManagerImpl.Instance.myAhaConfigDetailsList((details, status) -> stored.complete(details.getConfigListDetails()));
            off = !((MyAhaConfigInfoImpl) stored.get(ServerWait.TIMEOUT_MS, TimeUnit.MILLISECONDS).get(1)).isEnabled();
        }
        assertTrue(off);
        assertEquals(114, shadowOf(screen).getResultCode());
    }

    /** Plays the preset as its tile does; returns the player screen that opens. */
    private static Activity play(StationModel preset) throws Exception {
        // Robolectric's MediaPlayer plays any stream as one minute long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new LoadStationAsyncTask(host, preset.getId()).execute();
        NewStationPlayerImpl player = NewStationPlayerImpl.getInstance();
        idleUntil(() -> player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);
        assertEquals(preset.getName(), player.getStation().getStationDescription().getName());
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), opened.getComponent().getClassName());

        // the player screen's play button pauses. Robolectric makes Picasso's provider only when first
        // asked for, and binds no service by itself: the screen binds the downloads service.
        Application app = RuntimeEnvironment.getApplication();
        app.getContentResolver().acquireContentProviderClient("com.tallatix.android.app.com.squareup.picasso").close();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadsManagerService.class),
                Robolectric.buildService(DownloadsManagerService.class).create().get().onBind(null));
        return Robolectric.buildActivity(PlayerActivity.class, opened).setup().get();
    }

    @Test
    public void aTappedPresetPlaysAndOpensThePlayer() throws Exception {
        Activity screen = play(StationModelDao.Instance.getAll().get(0));
        NewStationPlayerImpl player = NewStationPlayerImpl.getInstance();
        screen.findViewById(R.id.playbackBtn).performClick();
        idleUntil(() -> player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PAUSED);
    }

    private static byte[] audio(ContentImpl item) {
        try (InputStream in = item.getContentURL().openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void theShoutButtonRecordsAndTheServerStoresTheShout() throws Exception {
        // the station that takes shouts in stubs/radio-data.json, made a preset of this guest
        CompletableFuture<Object> added = new CompletableFuture<>();
        StationManagerImpl.Instance.addStationToPresets(List.of("n-1018"), (manager, status) -> added.complete(status));
        added.get(ServerWait.TIMEOUT_MS, TimeUnit.MILLISECONDS);
        SessionImpl.getInstance().requestSessionUpdate((session, status) -> { });
        idleUntil(() -> StationModelDao.Instance.getBySmId("n-1018") != null);
        // a device with a microphone, its use allowed, and storage for the recording
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity player = play(StationModelDao.Instance.getBySmId("n-1018"));

        player.findViewById(R.id.playerShoutButton).performClick();
        Intent opened = shadowOf(player).getNextStartedActivity();
        assertEquals(ShoutCountdownActivity.class.getName(), opened.getComponent().getClassName());
        ShoutCountdownActivity shout = Robolectric.buildActivity(ShoutCountdownActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowMediaRecorder mic = shadowOf(shout.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        byte[] voice = ("shout " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        Files.write(Paths.get(mic.getOutputPath()), voice);
        shout.findViewById(R.id.shout2_save).performClick();

        // the shout is a new item of the station, with the recording as its audio
        idleUntil(() -> StationManagerImpl.Instance.getBySmId("n-1018").getContentList().stream()
                .anyMatch(item -> Arrays.equals(voice, audio((ContentImpl) item))));
    }
}
