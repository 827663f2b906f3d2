/*
 * Declares the contract for a player that caches audio as it plays: prefetching by URL and content
 * id, preparing and playing from a time in seconds, transport controls, position and duration
 * queries, and deleting cached data. Listener adds callbacks for state changes, download and
 * playback completion and error codes on top of MetaDataReceiver.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.android.sdk.audiocache.LoadingType;
import com.tallatix.java.sdk.TimeRange;
import com.tallatix.java.sdk.enums.PlaybackState;

public interface CachingPlayerBase
{
    void prefetch( String url, String contentId, int bytesRead, boolean reset );
    void setContentRequest( String contentID, String stationID, LoadingType loadingType );
    void setNetworkConnectivity( boolean available );
    void prepareAndPlayThread( int timeInSecs, int loadType );
    void prepareAndPlay( int timeInSecs, int loadType );
    boolean getIsLocalFile();
    TimeRange getTimeRange();
    void resume();
    void pause();
    void seekTo( int timeinSeconds );
    void stop( boolean bStayReady );
    void destroy();
    void deleteCurrentData();
    void deleteData();
    void destroySocket();
    long getCurrentPosition();
    long getDuration();
    boolean isFileCached();

    interface Listener extends MetaDataReceiver
    {
        void onStateChanged( PlaybackState state );
        void onDownloadCompleted();
        void onPlaybackCompleted();
        void onCachingPlayerError(int errorCode);
    }
}
