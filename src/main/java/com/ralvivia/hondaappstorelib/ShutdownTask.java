/*
 * Timer task scheduled by the client when the service version is unsupported; it runs the
 * handler's 9001 shutdown directly on the timer thread.
 */
package com.ralvivia.hondaappstorelib;

import android.os.Message;

import java.util.TimerTask;

final class ShutdownTask extends TimerTask {

    private HondaAppStoreClient client;

    ShutdownTask(HondaAppStoreClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        // Close the activity and kill the application's processes.
        client.handler.handleMessage(Message.obtain(null, 9001));
    }
}
