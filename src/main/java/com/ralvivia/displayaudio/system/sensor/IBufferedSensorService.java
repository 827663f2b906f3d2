/*
 * Defines a one-method Binder interface for fetching buffered sensor records by type, with a Stub
 * for the service side and a Proxy for callers in other processes. The Proxy writes the interface
 * token and type into a parcel. The Stub's onTransact checks the token, runs getBufferedData and
 * writes the array back, which the Proxy reads with BufferedSensorEvent.CREATOR.
 */
package com.ralvivia.displayaudio.system.sensor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IBufferedSensorService extends IInterface {
    abstract class Stub extends Binder implements IBufferedSensorService {
        /**
         * Transaction code shared by Proxy and onTransact; both sides must use the same value.
         */
        static final int TRANSACTION_getBufferedData    = 1;
        private static final String DESCRIPTOR = "com.ralvivia.displayaudio.system.sensor.IBufferedSensorService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object itself when the binder lives in this
         * process, and otherwise a Proxy that marshals each call.
         */
        public static IBufferedSensorService asInterface(IBinder b) {
            if ((b == null)) 
            {
                return null;
            }
            IInterface ii = b.queryLocalInterface(DESCRIPTOR);
            if (((ii != null) && (ii instanceof IBufferedSensorService))) 
            {
                return ((IBufferedSensorService) ii);
            }
            return new Proxy(b);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) 
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getBufferedData:
                {
                    // Rejects parcels whose interface token differs from DESCRIPTOR, matching the
                    // token the Proxy writes first.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    BufferedSensorEvent[] _result = getBufferedData(_arg0);
                    reply.writeNoException();
                    // A null result is written as a null array, which createTypedArray on the
                    // Proxy side turns back into null.
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);

            }
        }

        private static class Proxy implements IBufferedSensorService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public BufferedSensorEvent[] getBufferedData(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                BufferedSensorEvent[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_getBufferedData, _data, _reply, 0);
                    // Rethrows any exception the service side recorded in the reply before the
                    // array is read.
                    _reply.readException();
                    _result = _reply.createTypedArray(BufferedSensorEvent.CREATOR);
                }
                finally {
                    // Both pooled parcels are recycled in finally, so they go back to the pool
                    // even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
    BufferedSensorEvent[] getBufferedData(int type) throws RemoteException;
}
