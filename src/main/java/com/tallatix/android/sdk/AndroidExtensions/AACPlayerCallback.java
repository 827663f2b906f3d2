package com.tallatix.android.sdk.AndroidExtensions;

import android.media.AudioTrack;

/**
 * Receives the events of an AACPlayer. The callbacks come from the player's own threads, not the
 * main thread.
 */
public interface AACPlayerCallback
{
    void playerStarted();
    void playerStartedBuffering();
    void playerStopped( int perf );
    void playerException( Throwable t );
    void playerException( Throwable t, int retryTimeMs );
    void playerMetadataReceived( String key, String value );
    void playerAudioTrackCreated( AudioTrack audioTrack );
    void playerPCMFeedBuffer( boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs );
}
