/*
 * Defines a one-method Binder callback that carries an optional WifiInformation across processes.
 * A receiver subclasses Stub and implements onWifiStateChanged; a sender calls asInterface on the
 * receiver's IBinder and gets either that same local object or a Proxy. The Proxy writes the
 * interface token, a presence flag and the fields into a Parcel, and sends it as a one-way call.
 * Stub.onTransact checks the token, reads the flag and rebuilds the object, so both sides must
 * keep the same write and read order.
 */
package com.ralvivia.displayaudio.system.tcuwifihotspot;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITCUWifiHotspotInfoListener extends IInterface {
    public abstract class Stub extends Binder implements ITCUWifiHotspotInfoListener {

        private static final String DESCRIPTOR =
                "com.ralvivia.displayaudio.system.tcuwifihotspot.ITCUWifiHotspotInfoListener";
        /**
         * Both Proxy and onTransact use this code, so changing it on one side alone breaks the
         * call.
         */
        static final int TRANSACTION_onWifiStateChanged = IBinder.FIRST_CALL_TRANSACTION;
        
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * queryLocalInterface returns the object only when the binder lives in this process, so
         * calls within one process skip parcelling; a null binder gives null.
         */
        public static ITCUWifiHotspotInfoListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((iInterface != null) && (iInterface instanceof ITCUWifiHotspotInfoListener)) {
                return (ITCUWifiHotspotInfoListener) iInterface;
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
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // The int read here is the presence flag the Proxy writes, and zero delivers null
                // to the implementation.
                case TRANSACTION_onWifiStateChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onWifiStateChanged(
                            0 != data.readInt()
                                    ? WifiInformation.CREATOR.createFromParcel(data)
                                    : null);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Proxy holds the remote binder and turns each method call into a transaction.
         */
        private static class Proxy implements ITCUWifiHotspotInfoListener {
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

            @Override
            public void onWifiStateChanged(WifiInformation info) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The leading 1 or 0 lets a null info cross the process boundary, since
                    // createFromParcel alone cannot express null.
                    if (null != info) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Flag 1 is IBinder.FLAG_ONEWAY, so the call returns without waiting for the
                    // receiver, and no reply parcel is needed.
                    mRemote.transact(Stub.TRANSACTION_onWifiStateChanged, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    void onWifiStateChanged(WifiInformation info) throws RemoteException;
}
