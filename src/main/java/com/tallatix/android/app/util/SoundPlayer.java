/*
 * Plays one raw sound resource at a time through a single static MediaPlayer shared by the
 * process. initialize must be called with a context before play, or the guard throws. Each play
 * releases the previous player first. Completion, an error, or stop also releases it, leaving no
 * player until the next play.
 */
package com.tallatix.android.app.util;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {
    private static final String TAG = "SoundPlayer";

    private static final boolean DEBUG = false;
    /**
     * Holds the one current player, or null when no sound is loaded.
     */
    private static MediaPlayer sMediaPlayer;
    private static Context sContext;

    private static final MediaPlayer.OnErrorListener ON_ERROR_LISTENER = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
            // Returning false makes MediaPlayer also call the completion listener, whose release
            // call then finds null and does nothing.
            releasePlayer();
            return false;
        }
    };

    private static final MediaPlayer.OnCompletionListener ON_COMPLETION_LISTENER = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            releasePlayer();
        }
    };

    /**
     * Called before each player is created.
     */
    private static void verify() {
        if (sContext == null) {
            throw new IllegalStateException("SoundPlayer.initialize must be called before calling this method");
        }
    }

    /*
     * This must be called to initialize the sound player
     */
    public static void initialize(Context context) {
        // The context is stored before the null check, so a null argument leaves sContext null and
        // throws.
        sContext = context;
        if (sContext == null) {
            throw new IllegalStateException("context must not be null.");
        }
    }

    private static void preparePlayer(int rawResId, boolean autoPlay) {
        verify();
        // Stops and frees any earlier sound before creating the next one, so sounds never overlap.
        releasePlayer();
        // MediaPlayer.create returns null on failure. In that case no listeners are set and play
        // does not start anything.
        sMediaPlayer = MediaPlayer.create(sContext, rawResId);
        if (sMediaPlayer != null) {
            sMediaPlayer.setOnCompletionListener(ON_COMPLETION_LISTENER);
            sMediaPlayer.setOnErrorListener(ON_ERROR_LISTENER);
        }
    }

    public static void play(int rawResId, boolean autoPlay) {
        preparePlayer(rawResId, autoPlay);
        if (sMediaPlayer != null) {
            sMediaPlayer.start();
        }
    }

    private static void releasePlayer() {
        if (sMediaPlayer != null) {
            // The player is stopped and released, then the field is set to null so no caller can
            // use the released player.
            sMediaPlayer.stop();
            sMediaPlayer.release();
            sMediaPlayer = null;
        }
    }

    public static void stop() {
        releasePlayer();
    }
}
