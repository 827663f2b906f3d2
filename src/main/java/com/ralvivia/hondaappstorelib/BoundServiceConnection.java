package com.ralvivia.hondaappstorelib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

final class BoundServiceConnection implements ServiceConnection {

    private HondaAppStoreClient client;

    BoundServiceConnection(HondaAppStoreClient client) {
        this.client = client;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        // The messenger must be set before the token is posted, so the waiting ensureConnected
        // sees it.
        client.serviceMessenger = new Messenger(iBinder);
        try {
            client.responseQueue.add(client.successLock);
        } catch (IllegalStateException e1) {
            // Can happen when an item is unable to be added during a put operation. Not expected.
            e1.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // A disconnect also posts successLock. ensureConnected then reports failure through the
        // null messenger, not through the token.
        client.serviceMessenger = null;
        try {
            client.responseQueue.add(client.successLock);
        } catch (IllegalStateException e1) {
            // Can happen when an item is unable to be added during a put operation. Not expected.
            e1.printStackTrace();
        }
    }
}
