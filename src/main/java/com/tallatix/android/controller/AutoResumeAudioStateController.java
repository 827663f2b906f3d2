/*
 * Records when playback went idle and decides whether to resume audio. initialize subscribes to
 * player state changes and stores the last active time in AppSettings whenever the state becomes
 * paused or stopped; setAppIsPausing stores it too. maybeStartAudioPlayback(true) plays only when
 * the player is paused or stopped and the app service is not running. LBS stations, or stations
 * whose OPEN action is SYNC, are played directly; all others go through
 * requestPlayerPlayAction(null).
 */
package com.tallatix.android.controller;

import android.util.Log;

import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.sdk.AndroidExtensions.PlayerStateChangeNotifier;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.settings.AppSettings;

public class AutoResumeAudioStateController {
    private static final String TAG = AutoResumeAudioStateController.class.getSimpleName();
    private static final boolean DEBUG = false;
    
    /**
     * Set through setIsLoggingIn and cleared by maybeStartAudioPlayback whenever shouldResume is
     * true.
     */
    private static boolean sIsLoggingIn = false;
    
    private static boolean isAudioPausedOrStopped(final PlaybackState state) {
        return PlaybackState.PLAYBACK_STATE_PAUSED == state
                || PlaybackState.PLAYBACK_STATE_STOPPED == state;
    }

    private static boolean isAudioPausedOrStopped() {
        final PlaybackState state = PlayerStateChangeNotifier.Instance.getPlayerState();
        return isAudioPausedOrStopped(state);
    }
    
    /**
     * Only paused and stopped states update the time; playing or other states are ignored.
     */
    public static void initialize() {
        // Subscribe to player state changes
        PlayerStateChangeNotifier.Instance.addListener(new PlayerStateChangeNotifier.OnPlayerStateChangeListener() {

            @Override
            public void onStateChanged(final PlaybackState state) {
                if (isAudioPausedOrStopped(state)) {
                    AppSettings.updateLastActiveTime();
                }
            }
            
        });
    }
    
    public static void setIsLoggingIn(final boolean value) {
        sIsLoggingIn = value;
    }

    public static void setAppIsPausing() {
        AppSettings.updateLastActiveTime();
    }

    /**
     * The service state is logged on every call. With shouldResume false, nothing else happens.
     */
    public static void maybeStartAudioPlayback(boolean shouldResume) {
    	ALog.i(TAG,"HU Connection Status::"+NewStationPlayerImpl.getInstance().isAhaAppServiceRunning());
    	
    	if (shouldResume && isAudioPausedOrStopped()) {
            final boolean isAhaInBackground = NewStationPlayerImpl.getInstance()
                    .isAhaAppServiceRunning();
            
            // Playback starts only when isAhaAppServiceRunning returns false; while the service
            // runs, nothing is played.
            if (!isAhaInBackground) {
                log("maybeStartAudioPlayback calling requestPlayerPlayAction(null)");
                StationImpl station = CurrentStation.Instance.getStation();
                if (station != null) {
                    // Stores the station id as the latest before any play call is made.
                    NewStationPlayerImpl.getInstance().mLatestStationId = station
                            .getStationId();
                }
                // A null station goes to requestPlayerPlayAction(null). Short-circuiting means
                // getActionDefinition is read only for stations that are not LBS.
                if (station != null && (StationClass.LBS.equals(station.getStationClass())
										|| station.getActionDefinition(StationAction.OPEN)
                        				.getAvailability() == ActionAvailability.SYNC)) {
					NewStationPlayerImpl.getInstance().playStation(station, true);
				} else {
					NewStationPlayerImpl.getInstance()
							.requestPlayerPlayAction(null);
				}
            }
        }

		// Cleared even when no playback started, for example when audio was already playing.
		if (shouldResume) {
			sIsLoggingIn = false;
		}
	}

	/**
	 * Passes false, so it only logs the service state.
	 */
	public static void maybeStartAudioPlayback() {
		maybeStartAudioPlayback(false);
	}

	private static void log(final String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

}
