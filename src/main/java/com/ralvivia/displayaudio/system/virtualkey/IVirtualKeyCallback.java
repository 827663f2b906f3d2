/*
 * Binder plumbing for a callback interface that declares no methods of its own. Stub tags a local
 * object with the descriptor. asInterface returns that same object when the binder lives in this
 * process; otherwise it wraps the remote binder in Proxy, which only hands the binder back.
 */
package com.ralvivia.displayaudio.system.virtualkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Callback binder that a client registers with IVirtualKey.registerCallback.
 */
public interface IVirtualKeyCallback extends IInterface {

    abstract class Stub extends Binder implements IVirtualKeyCallback {
        /**
         * Both sides of the binder must use this exact string, because asInterface matches on it.
         */
        private static final String DESCRIPTOR = "com.ralvivia.displayaudio.system.virtualkey.IVirtualKeyCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IVirtualKeyCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // This finds the object attached in the Stub constructor only for an in-process
            // binder. For a remote binder it yields null, so a Proxy is made.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IVirtualKeyCallback) {
                return (IVirtualKeyCallback) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IVirtualKeyCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
