package com.ralvivia.hondaappstorelib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.IOException;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;

/**
 *
 *
 * Version update client class that allows bind to the Update supplier service and get version update information for the application.
 *
 */
public final class HondaAppStoreClient {

    /**
     * Context for the client of this class.
     */
    private Context context;

    /**
     * Intent for the version update service.
     */
    private Intent serviceIntent;

    /**
     * Connection to the version update service.
     */
    private BoundServiceConnection serviceConnection;

    /**
     * Messenger to reply to the version server.
     */
    Messenger replyMessenger;

    /**
     * Messenger to post to the version server.
     */
    Messenger serviceMessenger;

    /**
     * Version string to and from the version server.
     */
    String version;

    /**
     * Handler for the incoming message from the version update server.
     */
    IncomingMessageHandler handler;

    /**
     * Receivers of the status and download responses from the version server.
     */
    private UpdateStatusReceiver statusReceiver;
    private ListenerDispatcher listenerDispatcher;
    /**
     * Capacity one: each wait takes exactly one token, successLock or failureLock. A second token
     * added before the first is taken makes add throw IllegalStateException.
     */
    ArrayBlockingQueue responseQueue = new ArrayBlockingQueue(1);
    /**
     * These two objects are only markers put into responseQueue and compared by identity; they are
     * not locked on here.
     */
    Object successLock = new Object();
    Object failureLock = new Object();

    /**
     * Create the client for the given context.
     *
     */
    public HondaAppStoreClient(Context context)
            throws UnsupportedOperationException {

        this.context = context;

        // The receiver and dispatcher hold this client so they can set version and post tokens to
        // responseQueue.
        statusReceiver = new UpdateStatusReceiver(this);
        listenerDispatcher = new ListenerDispatcher(this);
        // The handler keeps only weak references to the receiver and dispatcher, so the fields of
        // this client are what keep them reachable.
        handler = new IncomingMessageHandler(context, statusReceiver, listenerDispatcher);

        replyMessenger = new Messenger(this.handler);

        serviceIntent = new Intent();
        // An explicit component makes the bind target the same package that isSupportedVersion
        // checks.
        serviceIntent.setClassName("com.ralvivia.hondaappstore", "com.ralvivia.hondaappstore.service.HondaAppStoreService");

        if (isSupportedVersion(context)) {
            // Registration runs on its own thread because ensureConnected blocks on responseQueue
            // until the connection callback posts a token.
            new RegisterThread(this).start();
        } else {
            // Message 9001 runs five seconds later and finishes the activity and kills this app's
            // processes. The exception below is thrown at once.
            new Timer().schedule(new ShutdownTask(this), 5000);
            throw new UnsupportedOperationException("This version of Honda App Center is not supported. Please install latest version.");
        }
    }

    /**
     * Ensure connectivity to the version update server.
     *
     */
    boolean ensureConnected() {
        // Binds only while no messenger is set. onServiceConnected sets serviceMessenger before it
        // posts its token.
        if ((serviceMessenger == null) && isSupportedVersion(this.context)) {
            serviceConnection = new BoundServiceConnection(this);
            if (context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                // Waits only when bindService returned true. If it returned false, no callback
                // will post a token, and take would block forever.
                waitForResponse();
            }
        }

        return (serviceMessenger != null);
    }

    /**
     * Check if given context match the version of the update server supported.
     *
     * @param context to identify the version of server installed or running.
     *
     * @return true if given context is supported.
     */
    private static boolean isSupportedVersion(Context context) {
        try {
            // A missing store package throws NameNotFoundException, which counts as unsupported.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.ralvivia.hondaappstore", PackageManager.GET_META_DATA);
            // Only version codes above 40 are supported.
            if (pInfo.versionCode > 40) {
                return (true);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            // Cannot handle exception.
        }
        return (false);
    }

    /**
     * Wait and handle retrieved response data.
     *
     */
    private boolean waitForResponse() {
        // Takes one token. An interrupt is treated as success, so the caller goes on with whatever
        // version holds.
        try {
            // Wait for the response.
            if (responseQueue.take().equals(failureLock)) {
                return (false);
            }
        } catch (InterruptedException e1) {
            // Nothing to do on exception.
            e1.printStackTrace();
        }
        return (true);
    }

    /**
     * Create a request bundle for web service call.
     *
     * @return Request bundle with package name of the calling application.
     */
    Bundle createRequestBundle() {
        Bundle bdl = new Bundle();
        bdl.putString("package_name", this.context.getPackageName());
        return (bdl);
    }

    /**
     * Synchronously get the version string. Blocks until the remote server responds.
     *
     * @return The version string that refers to the latest version that is available. Returns an empty string if no update is available.
     * @throws IOException if version check fails due to communication failures.
     */
    public String getVersionString() throws IOException {
        if (ensureConnected() == false) {
            throw new IOException();
        }

        try {
            // Request the available version.
            Message msg = Message.obtain(null, 1);
            msg.setData(createRequestBundle());
            msg.replyTo = replyMessenger;
            serviceMessenger.send(msg);
        } catch (RemoteException e1) {
            throw new IOException();
        }

        boolean result = waitForResponse();

        // Clearing serviceConnection means the binding is released only once.
        if (this.serviceConnection != null) {
            context.unbindService(this.serviceConnection);
            this.serviceConnection = null;
        }

        if (result == false) {
            throw new IOException();
        }

        // Set by UpdateStatusReceiver before it posts the token: the server's version for status
        // 1, and empty for status 2.
        return (version);
    }

    /**
     * Asynchronously trigger an update process from the version update server.
     *
     */
    public void startUpdate(DownloadProgressListener downloadProgressListener) {
        // A prior getVersionString must have found an update. ensureConnected is not reached when
        // version is null or empty.
        if ((version == null) || version.isEmpty() || (ensureConnected() == false)) {
            if (downloadProgressListener != null) {
                downloadProgressListener.downloadFailed(new IllegalStateException("No update available"));
            }
        } else {
            // The listener is added before the request so that early progress messages reach it.
            // The dispatcher ignores null and duplicates.
            listenerDispatcher.addListener(downloadProgressListener);

            // Request the update.
            Message msg = Message.obtain(null, 2);
            Bundle bdl = createRequestBundle();
            bdl.putString("package_name", this.context.getPackageName());
            msg.setData(bdl);
            msg.replyTo = replyMessenger;
            try {
                // A send failure is logged and reported to the listener as a failed download.
                serviceMessenger.send(msg);
            } catch (RemoteException e1) {
                e1.printStackTrace();
                if (downloadProgressListener != null) {
                    downloadProgressListener.downloadFailed(new IllegalStateException("Update request failed", e1));
                }
            }
        }
    }

}
