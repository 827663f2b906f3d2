/*
 * Turns media-control requests into StationPlayer actions. Each request is checked against the
 * action definitions of the content held by CurrentContent.Instance. Play/pause chooses its
 * direction from the player's current playback state, then hands off to the play or pause-or-stop
 * method. Next, previous and pause-or-stop go through isActionAvailable before asking the player
 * to act. The class keeps no state of its own: every method is static and reads the shared current
 * content each time it is called.
 */
package com.tallatix.android.lockscreen;

import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.log.ALog;

public class Lockscreen {
	
	private final static String TAG = Lockscreen.class.getSimpleName();
	private final static boolean DEBUG = false;
	
	/**
	 * Buffering and playing both count as running, so either one leads to pause-or-stop. Paused
	 * and stopped lead to play. Any other state only logs an error and leaves the player as it is.
	 */
	public static void onActionMediaPlayPauseSelected(StationPlayer stationPlayer) {
		final PlaybackState playbackState = stationPlayer.getPlaybackState();
		if (playbackState == PlaybackState.PLAYBACK_STATE_BUFFERING || playbackState ==PlaybackState.PLAYBACK_STATE_PLAYING) {
			onActionMediaPauseOrStopSelected(stationPlayer);
		} else if (playbackState ==PlaybackState.PLAYBACK_STATE_PAUSED || playbackState ==PlaybackState.PLAYBACK_STATE_STOPPED){
			onActionMediaPlaySelected(stationPlayer);
		} else {
			ALog.e(TAG, "The playback state could not be changed.");
		}
	}
	
	/**
	 * Play is requested without any content or availability check, unlike the other actions.
	 */
	public static void onActionMediaPlaySelected(StationPlayer stationPlayer) {
		stationPlayer.getPlaybackState();
		stationPlayer.requestPlayerPlayAction(null);
	}
	
	public static void onActionMediaNextSelected(StationPlayer stationPlayer) {
		stationPlayer.getPlaybackState().toString();
		final ContentImpl content = CurrentContent.Instance.getContent();
		// Forward is requested only when the current content defines it as anything other than NA;
		// a null content counts as unavailable.
		if (isActionAvailable(content, ContentAction.FORWARD)) {
			stationPlayer.requestPlayerForwardAction(null);
		} else {
			ALog.e(TAG, "Tried move to next content, the UI shouldn't allow it!");
		}
	}
	
	public static void onActionMediaPreviousSelected(StationPlayer stationPlayer) {
		stationPlayer.getPlaybackState().toString();
		final ContentImpl content = CurrentContent.Instance.getContent();
		if (isActionAvailable(content, ContentAction.REVERSE)) {
			stationPlayer.requestPlayerReverseAction(36000.0, null);
		} else {
			ALog.e(TAG, "Tried move to previous content, the UI shouldn't allow it!");
		}
	}
	
	/**
	 * Pause is preferred over stop when both are available. A null content returns without
	 * logging, unlike the case where neither action is available.
	 */
	public static void onActionMediaPauseOrStopSelected(StationPlayer stationPlayer) {
		final ContentImpl content = CurrentContent.Instance.getContent();
		if (content != null) {
			if (isActionAvailable(content, ContentAction.PAUSE)) {
				stationPlayer.requestPlayerPauseAction(null);
			} else if (isActionAvailable(content, ContentAction.STOP)) {
				stationPlayer.requestPlayerStopAction(null);
			} else {
				ALog.e(TAG, "Failed to pause/stop playback because no action is available");
			}
		}
	}
	
	public static boolean isActionAvailable(Content content, ContentAction contentAction) {
		// Only NA counts as unavailable, so any other availability value passes. For a non-null
		// content, getActionDefinition must return a non-null definition, or the getAvailability
		// call throws a NullPointerException.
		return content != null && content.getActionDefinition(contentAction).getAvailability() != ActionAvailability.NA;
	}
	
}
