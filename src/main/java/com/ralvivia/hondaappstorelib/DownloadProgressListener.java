package com.ralvivia.hondaappstorelib;

/**
 * Receives download events; ListenerDispatcher implements it to pass each event to every
 * registered listener.
 */
public interface DownloadProgressListener {

    // Called by the client to update the parent UI or any listeners about the download progress.
    void downloadProgress(int progress, long total);

    // Called by the client to update the parent UI or any listeners about the finished download.
    void downloadCompleted(boolean success);

    // Called by the client to notify the parent UI or any listeners about the download failure.
    void downloadFailed(Throwable e);
}
