/*
 * Defines a one-way callback interface that pushes a boolean status to a registered listener. The
 * Proxy sends onStatusChanged as a one-way transaction that carries the value as 0 or 1. The Stub
 * reads the value back and calls the implementation, so the sender never waits on the listener and
 * never sees its exceptions.
 */
package com.ralvivia.displayaudio.system.phone;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHFTStatusListener extends IInterface {

    void onStatusChanged(boolean z) throws RemoteException;

    abstract class Stub extends Binder implements IHFTStatusListener {

        private static final String DESCRIPTOR = "com.ralvivia.displayaudio.system.phone.IHFTStatusListener";

        static final int TRANSACTION_onStatusChanged = 1;

        private static class Proxy implements IHFTStatusListener {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onStatusChanged(boolean status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHFTStatusListener.Stub.DESCRIPTOR);
                    _data.writeInt(status ? 1 : 0);
                    // One-way transaction (flag 1): there is no reply parcel, and the call returns
                    // as soon as the transaction is queued.
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return IHFTStatusListener.Stub.DESCRIPTOR;
            }
        }

        /**
         * Follows the same rule as the status interface: local objects are returned as they are,
         * remote binders are wrapped in a Proxy, and null stays null.
         */
        public static IHFTStatusListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IHFTStatusListener)) {
                return new Proxy(binder);
            }
            return (IHFTStatusListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                // Any non-zero int is read as true.
                onStatusChanged(data.readInt() != 0);
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }
    }

}
