/*
 * Defines a binder interface through which a caller reads a boolean status and registers or
 * unregisters listeners that are told when the status changes. The Stub side unpacks incoming
 * transactions and passes them to the three abstract methods. The Proxy side packs the same calls
 * into parcels and sends them over the remote binder. Both sides must agree on the descriptor
 * token and on transaction codes 1, 2 and 3. getStatus blocks until the service replies, while
 * listener registration is sent one-way, so it returns without waiting and no service-side
 * exception reaches the caller.
 */
package com.ralvivia.displayaudio.system.phone;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHFTStatus extends IInterface {

    void addListener(IHFTStatusListener listener) throws RemoteException;

    boolean getStatus() throws RemoteException;

    void removeListener(IHFTStatusListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IHFTStatus {

        /**
         * Interface token written at the start of every request and checked by enforceInterface
         * when the request arrives; a mismatch rejects the call.
         */
        private static final String DESCRIPTOR = "com.ralvivia.displayaudio.system.phone.IHFTStatus";

        static final int TRANSACTION_addListener = 2;

        static final int TRANSACTION_getStatus = 1;

        static final int TRANSACTION_removeListener = 3;

        /**
         * Client-side implementation used when the service is in another process; each method
         * obtains pooled parcels and recycles them in finally, so they go back to the pool even
         * when transact throws.
         */
        private static class Proxy implements IHFTStatus {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public boolean getStatus() throws RemoteException {
                boolean result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHFTStatus.Stub.DESCRIPTOR);
                    // Flag 0 makes this a synchronous call; readException rethrows any exception
                    // the service wrote before the result is read.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    // The boolean travels as an int, 1 for true and 0 for false, matching writeInt
                    // in onTransact.
                    result = _reply.readInt() != 0;
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void addListener(IHFTStatusListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHFTStatus.Stub.DESCRIPTOR);
                    // A null listener is sent as a null binder, which the receiving side turns
                    // back into null.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Flag 1 makes this a one-way call, so no reply parcel is needed and the
                    // method returns without waiting for the service.
                    this.mRemote.transact(2, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void removeListener(IHFTStatusListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHFTStatus.Stub.DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.mRemote.transact(3, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return IHFTStatus.Stub.DESCRIPTOR;
            }
        }

        /**
         * When the binder belongs to this process, the local object is returned directly so calls
         * skip parceling; any other binder is wrapped in a Proxy. A null binder gives null.
         */
        public static IHFTStatus asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IHFTStatus)) {
                return new Proxy(binder);
            }
            return (IHFTStatus) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Server-side dispatch: each case checks the token, reads arguments in the order the Proxy
         * wrote them and calls the implementation. Returning true marks the code as handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            IBinder iBinder;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = getStatus();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    iBinder = data.readStrongBinder();
                    // The received binder is wrapped through the listener Stub, so the
                    // implementation can call back into the process that registered it.
                    addListener(iBinder == null ? null : IHFTStatusListener.Stub.asInterface(iBinder));
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    iBinder = data.readStrongBinder();
                    removeListener(iBinder == null ? null : IHFTStatusListener.Stub.asInterface(iBinder));
                    return true;
                // Binder's interface query code: the reply is the descriptor, and no token is
                // checked.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

}
