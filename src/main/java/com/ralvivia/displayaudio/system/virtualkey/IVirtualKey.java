/*
 * Defines a Binder IPC contract for a virtual key service, through which callers register or
 * unregister callbacks and fetch key info and usage restriction status. Clients call
 * Stub.asInterface, which returns the service object itself in the same process or a Proxy that
 * packs each call into a Parcel and sends it with transact. On the service side, Stub.onTransact
 * unpacks the request, calls the abstract method and writes the result. The Parcel layout must
 * match on both ends: interface token and arguments in the request, then an exception header and
 * the result in the reply.
 */
package com.ralvivia.displayaudio.system.virtualkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Service implementations extend Stub, and clients get an instance through Stub.asInterface.
 */
public interface IVirtualKey extends IInterface {
    /**
     * Returns the boolean produced by the service implementation; a null callback travels as a
     * null binder and reaches the service as null.
     */
    boolean registerCallback(IVirtualKeyCallback callback) throws RemoteException;

    boolean unregisterCallback(IVirtualKeyCallback callback) throws RemoteException;

    VirtualKeyInfo getVirtualKeyInfo() throws RemoteException;

    VirtualKeyRestriction getUsageRestrictionStatus() throws RemoteException;

    /**
     * Receiving side of the contract: a subclass supplies the four methods, and onTransact maps
     * incoming codes to them.
     */
    abstract class Stub extends Binder implements IVirtualKey {
        /**
         * Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so both ends must use the identical value.
         */
        private static final String DESCRIPTOR = "com.ralvivia.displayaudio.system.virtualkey.IVirtualKey";

        /**
         * Both sides map codes to methods only through these constants, and their numbering does
         * not follow the declaration order; changing any value breaks peers built with the current
         * numbers.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getUsageRestrictionStatus = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getVirtualKeyInfo = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // same-process callers skip marshalling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IVirtualKey asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            // A binder from this process yields the Stub itself; a remote binder yields null here
            // and gets wrapped in a Proxy.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (((iInterface != null))
                    && ((iInterface instanceof IVirtualKey))) {
                return (IVirtualKey) iInterface;
            } else {
                return new Proxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                android.os.Parcel reply, int flags) throws RemoteException {
        	boolean _result;
            switch (code) {
            // Answers the framework's descriptor query so callers can check which interface the
            // binder implements.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_registerCallback:
                // Throws a SecurityException when the request's token differs from DESCRIPTOR, so
                // no method runs for a foreign interface.
                data.enforceInterface(DESCRIPTOR);
                // A null binder written by the Proxy comes back as a null callback through
                // asInterface.
                _result = registerCallback(IVirtualKeyCallback.Stub.asInterface(data
                        .readStrongBinder()));
                // The exception header must precede the result, because Proxy calls readException
                // before reading anything else.
                reply.writeNoException();
                // Encodes the boolean as 1 or 0; Proxy treats any nonzero value as true.
                reply.writeInt(((_result) ? 1 : 0));
                return true;
            case TRANSACTION_unregisterCallback:
                data.enforceInterface(DESCRIPTOR);
                _result = unregisterCallback(IVirtualKeyCallback.Stub.asInterface(data
                        .readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(((_result) ? 1 : 0));
                return true;
            case TRANSACTION_getUsageRestrictionStatus:
                data.enforceInterface(DESCRIPTOR);
                VirtualKeyRestriction virtualkeyrestriction = getUsageRestrictionStatus();
                reply.writeNoException();
                // Writes a presence flag before the object: a null restriction leaves only the
                // header and a 0 in the reply, and the Proxy then returns null without calling
                // CREATOR.
                if ((virtualkeyrestriction != null)) {
                    reply.writeInt(1);
                    virtualkeyrestriction.writeToParcel(reply,
                            Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case TRANSACTION_getVirtualKeyInfo:
                data.enforceInterface(DESCRIPTOR);
                VirtualKeyInfo virtualkeyinfo = getVirtualKeyInfo();
                reply.writeNoException();
                if ((virtualkeyinfo != null)) {
                    reply.writeInt(1);
                    virtualkeyinfo.writeToParcel(reply,
                            Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }

            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IVirtualKey {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override public boolean registerCallback(IVirtualKeyCallback callback) throws RemoteException {
                // Each call takes two Parcels from the pool and returns them in the finally block,
                // even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeStrongBinder(((callback != null)) ? callback.asBinder(): null);
                    // Flags 0 makes a two-way call that blocks until the service writes its reply.
                    mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    // Rethrows any exception the service side recorded in the reply header;
                    // otherwise the result follows.
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override public boolean unregisterCallback(IVirtualKeyCallback callback) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeStrongBinder(((callback != null)) ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override public VirtualKeyRestriction getUsageRestrictionStatus() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                VirtualKeyRestriction _result = null;
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    mRemote.transact(TRANSACTION_getUsageRestrictionStatus, _data, _reply, 0);
                    _reply.readException();
                    // Reads the presence flag written by onTransact; 0 means the service returned
                    // null, so _result stays null.
                    if ((_reply.readInt() != 0)) {
                        _result = VirtualKeyRestriction.CREATOR.createFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override public VirtualKeyInfo getVirtualKeyInfo() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                VirtualKeyInfo _result = null;
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    mRemote.transact(TRANSACTION_getVirtualKeyInfo, _data, _reply, 0);
                    _reply.readException();
                    if ((_reply.readInt() != 0)) {
                        _result = VirtualKeyInfo.CREATOR.createFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
