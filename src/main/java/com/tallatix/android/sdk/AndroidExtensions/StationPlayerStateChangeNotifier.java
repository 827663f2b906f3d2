/*
 * Keeps one shared station-player state, starting at stopped, and fans out each change to
 * registered StationPlayerStateListener callbacks. setStationPlayerState stores and broadcasts
 * only when the value differs. addListener only registers and does not deliver the current state,
 * so a new listener learns it through getStationPlayerState or the next change.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.StationPlayerState;
import com.tallatix.java.sdk.log.ALog;

import java.util.concurrent.CopyOnWriteArrayList;

public class StationPlayerStateChangeNotifier {

    private static final String TAG = "StationPlayerStateChangeNotifier";
    private static final boolean DEBUG = false;

    static public final StationPlayerStateChangeNotifier Instance = new StationPlayerStateChangeNotifier();

    private StationPlayerState mStationPlayerState = StationPlayerState.STATION_PLAYER_STATE_STOPPED;
    /**
     * Copy-on-write list: notification iterates a snapshot, so listeners may add or remove
     * themselves from inside a callback; adding the same listener twice makes it fire twice.
     */
    private CopyOnWriteArrayList<StationPlayer.StationPlayerStateListener> mStationPlayerStateListeners = new CopyOnWriteArrayList<StationPlayer.StationPlayerStateListener>();

    private StationPlayerStateChangeNotifier() {}

    public void addListener(StationPlayer.StationPlayerStateListener stateChangeListener) {
        mStationPlayerStateListeners.add(stateChangeListener);
    }

    public void removeListener(StationPlayer.StationPlayerStateListener stateChangeListener) {
        mStationPlayerStateListeners.remove(stateChangeListener);
    }

    private void notifyListeners(StationPlayerState state) {
        for (StationPlayer.StationPlayerStateListener stateChangeListener : mStationPlayerStateListeners) {
            stateChangeListener.onStationPlayerStateChange(state);
        }
    }

    public void setStationPlayerState(StationPlayerState state) {
        // Identity comparison on the enum value; repeating the current state sends nothing.
        if (mStationPlayerState != state) {
            mStationPlayerState = state;
            notifyListeners(state);
        }
    }

    public StationPlayerState getStationPlayerState() {
        return mStationPlayerState;
    }

    private static void log(String string) {
        if (DEBUG) {
            ALog.i(TAG,  string );
        }
    }
}
