/*
 * Fans download events from the message handler out to every listener registered through
 * startUpdate, and signals the client's one-slot response queue when a download ends: the success
 * lock on completion, the failure lock on failure. Completion also clears the list, so a listener
 * receives the events of one download.
 */
package com.ralvivia.hondaappstorelib;

import java.util.ArrayList;

final class ListenerDispatcher implements DownloadProgressListener {

    private HondaAppStoreClient client;
    private ArrayList listeners;

    ListenerDispatcher(HondaAppStoreClient client) {
        this.client = client;
        listeners = new ArrayList();
    }

    public final void addListener(DownloadProgressListener downloadProgressListener) {
        // Nulls and duplicates are skipped, so a listener passed to repeated startUpdate calls
        // gets each event once.
        if (downloadProgressListener != null && listeners.contains(downloadProgressListener) == false) {
            listeners.add(downloadProgressListener);
        }
    }

    @Override
    public final void downloadProgress(int progress, long total) {
        for (Object obj : listeners) {
            DownloadProgressListener listener = (DownloadProgressListener) obj;
            listener.downloadProgress(progress, total);
        }
    }

    @Override
    public final void downloadCompleted(boolean success) {
        synchronized (listeners) {
            for (Object obj : listeners) {
                DownloadProgressListener listener = (DownloadProgressListener) obj;
                listener.downloadCompleted(success);
            }

            listeners.clear();

            try {
                // add rather than put: if the one-slot queue is already full, this throws
                // IllegalStateException instead of blocking the handler's thread.
                client.responseQueue.add(client.successLock);
            } catch (IllegalStateException e1) {
                // Can happen when an item is unable to be added during a put operation. Not expected.
                e1.printStackTrace();
            }
        }
    }

    @Override
    public final void downloadFailed(Throwable e) {
        for (Object obj : listeners) {
            DownloadProgressListener listener = (DownloadProgressListener) obj;
            listener.downloadFailed(e);
        }

        try {
            client.responseQueue.add(client.failureLock);
        } catch (IllegalStateException e1) {
            // Can happen when an item is unable to be added during a put operation. Not expected.
            e1.printStackTrace();
        }
    }
}
