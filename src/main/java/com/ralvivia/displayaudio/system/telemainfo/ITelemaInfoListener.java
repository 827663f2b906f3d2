/*
 * Defines a one-method Binder callback that carries an optional TcuLufConnection between
 * processes. A listener extends Stub and implements onNetworkStatusChanged, and a caller wraps the
 * listener's IBinder with asInterface. That gives the local object directly when it shares the
 * process, and a Proxy otherwise. The Proxy sends a one-way transaction holding the interface
 * token, a presence flag and the parcelled object, which onTransact checks and unpacks in the same
 * order.
 */
package com.ralvivia.displayaudio.system.telemainfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITelemaInfoListener extends IInterface {
    public abstract class Stub extends Binder implements ITelemaInfoListener {

        private static final String DESCRIPTOR =
                "com.ralvivia.displayaudio.system.telemainfo.ITelemaInfoListener";

        /**
         * The code is shared by both ends and must be the same in each.
         */
        static final int TRANSACTION_onNetworkStatusChanged = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITelemaInfoListener asInterface(IBinder binder) {
            if (null == binder) {
                return null;
            }

            // A match here means the binder is local, so the caller talks to the implementation
            // with no parcelling.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((null != iInterface) && (iInterface instanceof ITelemaInfoListener)) {
                return ((ITelemaInfoListener) iInterface);
            }

            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(
            int code,
            Parcel data,
            Parcel reply,
            int flags) throws RemoteException {
            switch (code) {
                // This case answers descriptor queries with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onNetworkStatusChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // A zero flag means the sender passed null, and no object data follows it in
                    // the Parcel.
                    onNetworkStatusChanged(0 != data.readInt()
                            ? (TcuLufConnection.CREATOR.createFromParcel(data))
                            : (null));
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Proxy wraps a remote binder and turns each method call into a transaction.
         */
        private static class Proxy implements ITelemaInfoListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return (mRemote);
            }

            public String getInterfaceDescriptor() {
                return (DESCRIPTOR);
            }

            @Override
            public void onNetworkStatusChanged(TcuLufConnection info) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writing 1 or 0 before the object lets a null argument arrive as null.
                    if (null != info) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 1 makes the transaction one-way, so the reply is null and nothing comes
                    // back, and any failure on the receiving side never reaches this caller.
                    mRemote.transact(Stub.TRANSACTION_onNetworkStatusChanged, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    void onNetworkStatusChanged(TcuLufConnection info) throws RemoteException;

}
