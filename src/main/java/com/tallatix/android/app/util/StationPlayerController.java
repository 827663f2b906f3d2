/*
 * Pauses the station player and records whether it should be resumed later, then resumes it only
 * when that record, or the player's own resume flag, says so. Each pause and resume call first
 * clears the related state, so a second resume after one pause does nothing.
 */
package com.tallatix.android.app.util;

import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.log.ALog;

public class StationPlayerController {
    private final static String TAG = "StationPlayerController";
    /**
     * Set by pauseOrStopStationPlayer and cleared by resumeStationPlayer.
     */
    public static boolean sShouldResumePlayback = false;

    public static void pauseOrStopStationPlayer() {
        // Any SoundPlayer sound is stopped as well.
        SoundPlayer.stop();
        PlaybackState playbackState = NewStationPlayerImpl.getInstance().getPlaybackState();
        // The state is read before pauseOrStopPlayer changes it, so playing or buffering at pause
        // time marks the player for resumption.
        if ((playbackState == PlaybackState.PLAYBACK_STATE_BUFFERING) || (playbackState == PlaybackState.PLAYBACK_STATE_PLAYING)) {
            ALog.i(TAG, "pauseOrStopStationPlayer, sShouldResumePlayback = true");
            sShouldResumePlayback = true;
        } else {
            ALog.i(TAG, "pauseOrStopStationPlayer, sShouldResumePlayback = false");
            sShouldResumePlayback = false;
        }
        NewStationPlayerImpl.getInstance().pauseOrStopPlayer();
    }

    public static void resumeStationPlayer() {
        ALog.i(TAG, "resumeStationPlayer sShouldResumePlayback = " + sShouldResumePlayback);
        // Either flag triggers a resume. All three flags are cleared before the play request, so
        // later resume calls do nothing until the next pause sets a flag again.
        if (sShouldResumePlayback || NewStationPlayerImpl.getInstance().getIfPlayerShouldResumePlayback()) {
            sShouldResumePlayback = false;
            NewStationPlayerImpl.getInstance().setIfOpenStationButNotPlayback(false);
            NewStationPlayerImpl.getInstance().setIfPlayerShouldResumePlayback(false);
            NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
        }
    }
}
