/*
 * Binder interface for the callbacks a remote service makes into this process, in the shape the
 * AIDL tool produces. A Stub subclass, such as the one CRPCClient registers, receives transactions
 * in onTransact and dispatches them to its two callback methods. asInterface gives a caller the
 * local Stub when the binder lives in the same process, or else a Proxy that packs each call into
 * a Parcel. Proxy and the remote Stub must agree on the descriptor, the two transaction codes and
 * the order in which strings are written and read.
 */
package com.quavorio.smartlink;

import android.os.RemoteException;

public interface htsCallbackInterface extends android.os.IInterface {
    void syncMsgCallback(String msg1, String msg2) throws RemoteException;

    void asyncMsgCallback(String msg) throws RemoteException;

    abstract class Stub extends android.os.Binder implements htsCallbackInterface {
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION. Both sides of the binder must number the
         * methods the same way, so renumbering them breaks calls from an existing peer.
         */
        static final int TRANSACTION_asyncMsgCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_syncMsgCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        private static final String DESCRIPTOR = "com.quavorio.smartlink.htsCallbackInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // in-process callers skip the Proxy and its parcelling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.quavorio.smartlink.htsCallbackInterface
         * interface, generating a proxy if needed.
         */
        public static htsCallbackInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof htsCallbackInterface))) {
                return ((htsCallbackInterface) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This is the platform's descriptor query, answered with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_syncMsgCallback: {
                    // enforceInterface checks the token the Proxy wrote with writeInterfaceToken
                    // and throws on a mismatch. The strings are then read in the order the Proxy
                    // wrote them, msg1 before msg2.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.syncMsgCallback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_asyncMsgCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.asyncMsgCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements htsCallbackInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void asyncMsgCallback(String string) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(string);
                    // Flags 0 make this a blocking call that waits for the reply even for the
                    // asynchronous callback. readException rethrows any exception the remote side
                    // wrote.
                    mRemote.transact(Stub.TRANSACTION_asyncMsgCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both pooled Parcels are returned in finally, also when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void syncMsgCallback(String string1, String string2) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(string1);
                    _data.writeString(string2);
                    mRemote.transact(Stub.TRANSACTION_syncMsgCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
