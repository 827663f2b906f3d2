package com.tallatix.android.sdk.playerDecider;

import com.tallatix.android.sdk.AndroidExtensions.IPlayerDecider;
import com.tallatix.android.sdk.audiocache.LoadingType;

/**
 * Chooses the media player for a station type and loading type: podcasts and play lists use the
 * platform player, internet radio the metadata proxy or the direct URL.
 */
public class PlayerDecider implements IPlayerDecider
{
    @Override
    public int getMediaPlayerType( int stationType, LoadingType loadingType )
    {
        if (stationType != STATION_TYPE_INTERNET_RADIO) {
            return ANDROID_MEDIA_PLAYER;
        }
        if (loadingType == LoadingType.STREAM_PROXY_METADATA) {
            return FFMPEG_PLAYER_META_DATA_STREAM_PROXY;
        }
        return FFMPEG_PLAYER_DIRECT_URL;
    }
}
