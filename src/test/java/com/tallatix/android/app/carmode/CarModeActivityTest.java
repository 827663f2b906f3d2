/*
 * Builds a one-item station by hand, places it in the app's station player and a fresh session,
 * then opens the car-mode screen. It checks the station and item names shown and that pressing
 * play reaches the playing state. The station, content and player are shared singletons wired in
 * order: the station gets its list, the player gets the station and item, and the session returns
 * that player. Only then is the activity built.
 */
package com.tallatix.android.app.carmode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.tallatix.android.app.R;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.SettingsImpl;
import com.tallatix.java.sdk.impl.StationImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The car-mode screen shows the session player's station and item, and its play button plays it. */
@RunWith(RobolectricTestRunner.class)
public class CarModeActivityTest {

    @Test
    public void showsTheCurrentItemAndPlaysIt() throws Exception {
        // an old-protocol discovery station plays from its own list, without a server
        StationImpl station = StationImpl.fromJSONObject(new JSONObject(
                "{usrStationId:'S1',description:{name:'Drive Radio',customParams:{filestream:'true'}}}"));
        station.usingNewProtocol = false;
        station.setIsDiscoveryStation(true);
        String url = "http://media.test/1.mp3";
        // ShadowMediaPlayer only prepares sources it has info for. This gives the URL a 60000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ContentImpl> list = new ArrayList<>();
        list.add(ContentImpl.fromJSONObject(new JSONObject(
                "{contentId:'C1',title:'Item',description1:'Morning Drive',description2:'Traffic',contentURL:'" + url + "'}"), station));
        station.setContentList(list);
        // The player is a singleton, so station and item set here are what the activity later
        // finds.
        NewStationPlayerImpl player = NewStationPlayerImpl.getInstance();
        player.setStation(station, false);
        player.setCurrentContent(list.get(0));
        // the session hands out the app's player, as AhaServiceFactory sets it up
        SessionImpl session = new SessionImpl();
        session.setSettings(new SettingsImpl());
        // The retrieval lambda hands out the same player instance each time it is asked.
        session.setStationPlayerRetrieval(() -> player);
        // The session is installed before the activity is built, because the screen reads it while
        // setting up.
        SessionImpl.setInstance(session);

        CarModeActivity screen = Robolectric.buildActivity(CarModeActivity.class).setup().get();
        // Idling runs posted main-thread work so the name views are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Drive Radio", ((TextView) screen.findViewById(R.id.stationName)).getText().toString());
        assertEquals("Morning Drive", ((TextView) screen.findViewById(R.id.contentName)).getText().toString());

        screen.findViewById(R.id.playbackBtn).performClick();
        // Polls for up to 250 × 20 ms, about 5 s. Each round idles the main looper so posted
        // playback callbacks can update the state.
        for (int i = 0; i < 250 && player.getPlaybackState() != PlaybackState.PLAYBACK_STATE_PLAYING; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(PlaybackState.PLAYBACK_STATE_PLAYING, player.getPlaybackState());
    }
}
