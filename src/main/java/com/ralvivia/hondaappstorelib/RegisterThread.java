/*
 * Binds to the service off the calling thread, because ensureConnected blocks until the connection
 * callback fills the response queue. It then sends a code 3 registration message carrying the
 * package name and the reply messenger.
 */
package com.ralvivia.hondaappstorelib;

import android.os.Message;
import android.os.RemoteException;

final class RegisterThread extends Thread {

    private HondaAppStoreClient client;

    RegisterThread(HondaAppStoreClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        try {
            if (client.ensureConnected()) {
                // Register this client with the service.
                Message msg = Message.obtain(null, 3);
                msg.setData(client.createRequestBundle());
                msg.replyTo = client.replyMessenger;
                client.serviceMessenger.send(msg);
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }
}
