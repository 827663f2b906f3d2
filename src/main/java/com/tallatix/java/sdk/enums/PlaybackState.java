/*
 * Defines five playback states as shared instances with the integer codes 0 to 4. getPlaybackState
 * exposes the code, and toString converts the code back into the constant's name. The constructor
 * is private, so each code belongs to exactly one constant.
 */
package com.tallatix.java.sdk.enums;

public class PlaybackState {
    public static final PlaybackState PLAYBACK_STATE_STOPPED     = new PlaybackState(0);
    public static final PlaybackState PLAYBACK_STATE_PAUSED      = new PlaybackState(1);
    public static final PlaybackState PLAYBACK_STATE_PLAYING     = new PlaybackState(2);
    public static final PlaybackState PLAYBACK_STATE_BUFFERING   = new PlaybackState(3);
    public static final PlaybackState PLAYBACK_STATE_ERROR       = new PlaybackState(4);
    private final int playbackState;

    private PlaybackState(int state) {
        playbackState = state;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Compares the int code with each constant's code in turn. For example, code 3 fails the first
     * three tests and returns PLAYBACK_STATE_BUFFERING. Only the five constants can exist, so the
     * UNDEFINED fallback is never returned.
     */
    public String toString() {
        String retVal = "UNDEFINED";
        if (playbackState == PLAYBACK_STATE_STOPPED.getPlaybackState()) {
            retVal = "PLAYBACK_STATE_STOPPED";
        } else if (playbackState == PLAYBACK_STATE_PAUSED.getPlaybackState()) {
            retVal = "PLAYBACK_STATE_PAUSED";
        } else if (playbackState == PLAYBACK_STATE_PLAYING.getPlaybackState()) {
            retVal = "PLAYBACK_STATE_PLAYING";
        } else if (playbackState == PLAYBACK_STATE_BUFFERING.getPlaybackState()) {
            retVal = "PLAYBACK_STATE_BUFFERING";
        } else if (playbackState == PLAYBACK_STATE_ERROR.getPlaybackState()) {
            retVal = "PLAYBACK_STATE_ERROR";
        }
        return retVal;
    }
}
