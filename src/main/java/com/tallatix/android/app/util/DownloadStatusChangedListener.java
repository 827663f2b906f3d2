package com.tallatix.android.app.util;

/**
 * Will be notified when a download status is changed.
 */
public interface DownloadStatusChangedListener {
    /**
     * Called whenever a download status changes
     */
    void onDownloadStatusChanged();
}
