/*
 * Receives reply messages from the bound update service and routes them by code: status replies
 * and code -1 go to the status receiver, progress and completion go to the download listener, and
 * 9001 finishes the activity and kills the application's processes. Both receivers are held
 * weakly, so a message that arrives after one has been collected is dropped.
 */
package com.ralvivia.hondaappstorelib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;

final class IncomingMessageHandler extends Handler {

    /**
     * The handler holds no strong reference here; the client keeps the receiver and the dispatcher
     * alive through its own fields.
     */
    private WeakReference statusReceiverRef;
    private WeakReference listenerRef;
    private Context context;

    public IncomingMessageHandler(Context context, UpdateStatusReceiver statusReceiver, DownloadProgressListener downloadProgressListener) {
        this.context = context;
        this.statusReceiverRef = new WeakReference(statusReceiver);
        this.listenerRef = new WeakReference(downloadProgressListener);
    }

    @Override
    public final void handleMessage(Message msg) {
        DownloadProgressListener listener;
        UpdateStatusReceiver statusReceiver;

        switch (msg.what) {
            // Version status response.
            case 1001:
                statusReceiver = (UpdateStatusReceiver) statusReceiverRef.get();
                if (statusReceiver == null) {
                    break;
                }
                int status = msg.getData().getInt("status");
                // Only status 1 carries a version; every other status passes an empty string.
                statusReceiver.handleStatus(status, (status == 1) ? msg.getData().getString("version") : "");
                break;
            // Download progress.
            case 1002:
                listener = listenerRef != null ? (DownloadProgressListener) listenerRef.get() : null;
                if (listener == null) {
                    break;
                }
                listener.downloadProgress(msg.getData().getInt("download_progress"), msg.getData().getLong("download_total"));
                break;
            // Download finished.
            case 1003:
                listener = listenerRef != null ? (DownloadProgressListener) listenerRef.get() : null;
                if (listener == null) {
                    break;
                }
                // A download_status of 1 means success; any other value, or a missing key read as
                // 0, reports failure.
                listener.downloadCompleted(msg.getData().getInt("download_status") == 1);
                break;
            case -1:
                statusReceiver = (UpdateStatusReceiver) statusReceiverRef.get();
                if (statusReceiver == null) {
                    break;
                }
                // Code -1 becomes status 2, so the client records an empty version meaning no
                // update, and the waiting call succeeds rather than failing.
                statusReceiver.handleStatus(2, "");
                break;
            // Close the activity and kill the application's processes.
            case 9001:
                if (this.context != null) {

                    // Only an Activity can be moved to the back and finished; with any other
                    // context just the process kills below run.
                    if (this.context instanceof Activity) {
                        ((Activity) this.context).moveTaskToBack(true);
                        ((Activity) this.context).finish();

                        Activity parent = ((Activity) this.context).getParent();
                        if (parent != null) {
                            parent.finish();
                        }
                    }

                    List<ActivityManager.RunningAppProcessInfo> procList = ((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                    if (procList != null) {
                        for (ActivityManager.RunningAppProcessInfo proc : procList) {
                            // Kills the other processes that share this app's uid, skipping the
                            // current one so that it is killed last, after the loop.
                            if ((proc.uid == android.os.Process.myUid()) && (proc.pid != android.os.Process.myPid())) {
                                android.os.Process.killProcess(proc.pid);
                            }
                        }
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                break;
        }
    }
}
