package com.tallatix.android.sdk.AndroidExtensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import aha.android.aharadio.testing.AhaTestApp;

/** The StationPlayer rules of NewStationPlayerImpl, with Robolectric's MediaPlayer playing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AhaTestApp.class)
public class NewStationPlayerImplTest {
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
    public void forwardPlaysTheNextItem() throws Exception {
        player.requestPlayerPlayAction(null);
        await(PlaybackState.PLAYBACK_STATE_PLAYING);
        player.requestPlayerForwardAction(null);
        for (int i = 0; i < 100 && player.getCurrentContent() != second; i++) {
            Thread.sleep(20);
        }
        assertSame(second, player.getCurrentContent());
        await(PlaybackState.PLAYBACK_STATE_PLAYING);
    }
}
