/*
 * Callback that receives a stream's title together with a URL.
 */
package com.tallatix.android.sdk.AndroidExtensions;

public interface IStreamMetaData
{
    public void notifyStreamTitle( String title, String url );
}
