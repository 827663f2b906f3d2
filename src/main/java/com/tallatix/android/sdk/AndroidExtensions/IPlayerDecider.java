/*
 * Maps a station type and a loading type to a media player type, using the int constants declared
 * here for both the station types and the player types.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.android.sdk.audiocache.LoadingType;

public interface IPlayerDecider
{
    public static final int STATION_TYPE_PODCAST = 0;
    public static final int STATION_TYPE_PLAY_LIST = 1;
    public static final int STATION_TYPE_INTERNET_RADIO = 2;

    public static final int ANDROID_MEDIA_PLAYER = 10;
    public static final int FFMPEG_PLAYER_META_DATA_STREAM_PROXY = 10;
    public static final int FFMPEG_PLAYER_DIRECT_URL = 10;

    int getMediaPlayerType( int stationType, LoadingType loadingType );
}
