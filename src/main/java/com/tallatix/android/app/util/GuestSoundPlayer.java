/*
 * Plays one audio URL at a time through a single static MediaPlayer. initialize must be called
 * first, because play checks the stored context and throws IllegalStateException without it. Each
 * play releases any previous player, builds a new one, sets the URL and prepares it
 * asynchronously. The shared listeners start playback once the player is prepared and release it
 * on completion or error.
 */
package com.tallatix.android.app.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class GuestSoundPlayer {

    private static final String TAG = GuestSoundPlayer.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static Context sContext = null;

    /**
     * Holds the current player, or null when none is active; releasePlayer is the only place that
     * clears it.
     */
    private static MediaPlayer sMediaPlayer;


    private static final MediaPlayer.OnPreparedListener ON_PREPARED_LISTENER = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    };

    private static final MediaPlayer.OnErrorListener ON_ERROR_LISTENER = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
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


    public static void initialize(Context context) {
        sContext = context;

        if (context == null) {
            throw new IllegalStateException("context must not be null.");
        }
    }

    private static void verify() {
        if (sContext == null) {
            throw new IllegalStateException("SoundPlayer.initialize must be called before calling this method");
        }
    }


    private static void preparePlayer(String url) {
        verify(); //Verify that initialize was called.

        // Releasing first keeps only one player alive, so a new play call cuts off whatever was
        // playing.
        releasePlayer();

        sMediaPlayer = new MediaPlayer();
        sMediaPlayer.setOnPreparedListener(ON_PREPARED_LISTENER);
        sMediaPlayer.setOnCompletionListener(ON_COMPLETION_LISTENER);
        sMediaPlayer.setOnErrorListener(ON_ERROR_LISTENER);
    }

    public static void play(String url) {
        preparePlayer(url);
        if (sMediaPlayer != null) {
            try {
                // On IOException nothing plays, and the created player is released at once.
                sMediaPlayer.setDataSource(url);
                // prepareAsync returns at once; playback starts only when ON_PREPARED_LISTENER
                // fires.
                sMediaPlayer.prepareAsync();
            } catch (IOException e) {
                Log.w(TAG, "Unable to set data source: " + url, e);
                releasePlayer();
            }
        }
    }

    private static void releasePlayer() {
        if (sMediaPlayer != null) {
            sMediaPlayer.stop();
            sMediaPlayer.release();
            sMediaPlayer = null;
        }
    }

    /**
     * Stops and frees the current player; when nothing is playing it does nothing, because
     * releasePlayer checks for null.
     */
    public static void stop() {
        releasePlayer();
    }
}
