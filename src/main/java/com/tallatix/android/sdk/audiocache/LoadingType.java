/*
 * Defines a closed set of loading modes as shared constants, so callers compare them by reference
 * with == and read getValue only for logging.
 */
package com.tallatix.android.sdk.audiocache;

/**
 * An "enum"-like object with fixed instances.
 */
public class LoadingType
{
    private int mValue;

    /**
     * Private, so only the five constants below ever exist.
     */
    private LoadingType(int value)
    {
        mValue = value;
    }

    public int getValue()
    {
        return mValue;
    }

    /**
     * Our constants
     */

    public final static LoadingType STREAM_PROXY = new LoadingType(0);
    public final static LoadingType STREAM_PROXY_FILE = new LoadingType(1);
    public final static LoadingType STREAM_PROXY_FILE_PLAY_ONCE = new LoadingType(2);
    public final static LoadingType STREAM_PROXY_METADATA = new LoadingType(3);
    public final static LoadingType STREAM = new LoadingType(4);


}
