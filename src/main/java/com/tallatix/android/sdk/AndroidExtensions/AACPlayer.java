package com.tallatix.android.sdk.AndroidExtensions;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.tallatix.java.sdk.log.ALog;

/**
 * Plays one AAC stream URL at a time and reports to its AACPlayerCallback. Decoding is handed on
 * to the platform's android.media.MediaPlayer.
 */
public class AACPlayer
{
    private static final String TAG = "AACPlayer";

    private final AACPlayerCallback mCallback;
    private MediaPlayer mMediaPlayer;

    public AACPlayer( AACPlayerCallback callback )
    {
        mCallback = callback;
    }

    /**
     * Stops what is playing, then prepares the URL in the background; the callback hears
     * playerStartedBuffering now and playerStarted once playback runs.
     */
    public synchronized void playAsync( String url )
    {
        stop();
        final MediaPlayer mp = new MediaPlayer();
        mMediaPlayer = mp;
        mp.setAudioStreamType( AudioManager.STREAM_MUSIC );
        mp.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared( MediaPlayer player ) {
                player.start();
                mCallback.playerStarted();
            }
        });
        mp.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion( MediaPlayer player ) {
                stop();
            }
        });
        mp.setOnErrorListener( new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError( MediaPlayer player, int what, int extra ) {
                ALog.e( TAG, "MediaPlayer error " + what + "/" + extra );
                mCallback.playerException( new IllegalStateException( "MediaPlayer error " + what + "/" + extra ), -1 );
                return true;
            }
        });
        try {
            mp.setDataSource( url );
            mCallback.playerStartedBuffering();
            mp.prepareAsync();
        } catch (Exception e) {
            mMediaPlayer = null;
            mp.release();
            mCallback.playerException( e );
        }
    }

    /**
     * Releases the platform player, if any, and reports the position reached in milliseconds.
     */
    public synchronized void stop()
    {
        if (mMediaPlayer == null) {
            return;
        }
        MediaPlayer mp = mMediaPlayer;
        mMediaPlayer = null;
        int position = 0;
        try {
            position = mp.getCurrentPosition();
            mp.stop();
        } catch (IllegalStateException e) {
            ALog.w( TAG, "stop before prepare" );
        }
        mp.release();
        mCallback.playerStopped( position );
    }
}
