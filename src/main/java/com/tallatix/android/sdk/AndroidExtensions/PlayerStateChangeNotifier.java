/*
 * Holds one process-wide playback state and pushes each change to registered listeners.
 * setPlayerState stores the new state and calls notifyListeners only when its numeric code differs
 * from the current one, while addListener both registers a callback and immediately hands it the
 * current state. Listeners live in a copy-on-write list, so adding or removing one during a
 * notification does not disturb the loop already running.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.log.ALog;

import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerStateChangeNotifier {


    private static final String TAG = "PlayerStateChangeNotifier";
    private static final boolean DEBUG_LOGGING_ON = false;

    public interface OnPlayerStateChangeListener {
        void onStateChanged(PlaybackState playerState);
    }

    static public final PlayerStateChangeNotifier Instance = new PlayerStateChangeNotifier();

    private PlaybackState mPlaybackState = PlaybackState.PLAYBACK_STATE_STOPPED;
    private CopyOnWriteArrayList<OnPlayerStateChangeListener> mListeners;

    private PlayerStateChangeNotifier() {
        mListeners = new CopyOnWriteArrayList<OnPlayerStateChangeListener>();
    }

    public PlaybackState getPlayerState() {
        return mPlaybackState;
    }

    public void setPlayerState(PlaybackState playbackState) {
        // Compares the codes returned by getPlaybackState rather than object identity, so setting
        // an equal state is a no-op; a null argument throws NullPointerException here.
        if (mPlaybackState.getPlaybackState() != playbackState.getPlaybackState()) {
            mPlaybackState = playbackState;
            notifyListeners(playbackState);
        }
    }

    public void addListener(OnPlayerStateChangeListener stateChangeListener) {
        mListeners.add(stateChangeListener);
        stateChangeListener.onStateChanged(mPlaybackState); // Initialize newly added listener with current state
    }

    public void removeListener(OnPlayerStateChangeListener stateChangeListener) {
        mListeners.remove(stateChangeListener);
    }

    private void notifyListeners(PlaybackState playbackState) {
        for (OnPlayerStateChangeListener stateChangeListener : mListeners) {
            stateChangeListener.onStateChanged(playbackState);
        }
    }

    private static void log(String string) {
        if (DEBUG_LOGGING_ON) {
            ALog.i(TAG,  string );
        }
    }
}
