/*
 * Defines the callback a client registers through ITCUInformation.addListener, so the service can
 * push changed HWInfoData, SWInfoData and three string values. The client subclasses Stub, and the
 * service reaches it through a Proxy obtained with asInterface. Every callback is sent one-way, so
 * the sender does not wait for the client to process it. Object arguments travel as a 1/0 presence
 * marker followed by their fields.
 */
package com.ralvivia.displayaudio.system.tcuinfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each callback receives the new value, and a null object or string passed by the sender arrives
 * as null.
 */
public interface ITCUInformationListener extends IInterface {

    public void onHWInformationChanged(HWInfoData hwInformation) throws RemoteException;

    public void onSWInformationChanged(SWInfoData swInformation) throws RemoteException;

    public void onProductSerialChanged(String productSerial) throws RemoteException;

    public void onManufactureIdChanged(String manufactureId) throws RemoteException;

    public void onCdmaMeidChanged(String cdmaMeid) throws RemoteException;



    /**
     * Client-side base class: onTransact decodes each incoming notification and calls the matching
     * method the subclass implements. For a remote sender this runs on a Binder thread of this
     * process.
     */
    public abstract static class Stub extends Binder
            implements ITCUInformationListener {
        private static final String DESCRIPTOR = "com.ralvivia.displayaudio.system.tcuinfo.ITCUInformationListener";
        /**
         * Codes must match on sender and receiver; for example, code 3 must mean
         * onProductSerialChanged on both sides.
         */
        static final int TRANSACTION_onHWInformationChanged = 1;
        static final int TRANSACTION_onSWInformationChanged = 2;
        static final int TRANSACTION_onProductSerialChanged = 3;
        static final int TRANSACTION_onManufactureIdChanged = 4;
        static final int TRANSACTION_onCdmaMeidChanged = 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Applied by the service to the binder read in addListener. Returns null for null and the
         * Stub itself in the same process, so callbacks then run directly on the caller's thread;
         * otherwise it returns a new Proxy.
         */
        public static ITCUInformationListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof ITCUInformationListener) {
                return (ITCUInformationListener) iface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onHWInformationChanged: {
                    parcel.enforceInterface(DESCRIPTOR);
                    HWInfoData _arg0;
                    // Reads the marker Proxy wrote: 0 means a null HWInfoData was sent, and
                    // nonzero means its fields follow and CREATOR rebuilds it.
                    if (0 != parcel.readInt()) {
                        _arg0 = HWInfoData.CREATOR.createFromParcel(parcel);
                    } else {
                        _arg0 = null;
                    }
                    // Writes no reply, since Proxy sends these one-way with no reply parcel.
                    this.onHWInformationChanged(_arg0);
                    return true;
                }
                case TRANSACTION_onSWInformationChanged: {
                    parcel.enforceInterface(DESCRIPTOR);
                    SWInfoData _arg0;
                    if (0 != parcel.readInt()) {
                        _arg0 = SWInfoData.CREATOR.createFromParcel(parcel);
                    } else {
                        _arg0 = null;
                    }
                    this.onSWInformationChanged(_arg0);
                    return true;
                }
                case TRANSACTION_onProductSerialChanged: {
                    parcel.enforceInterface(DESCRIPTOR);
                    String _arg0 = parcel.readString();
                    this.onProductSerialChanged(_arg0);
                    return true;
                }
                case TRANSACTION_onManufactureIdChanged: {
                    parcel.enforceInterface(DESCRIPTOR);
                    String _arg0 = parcel.readString();
                    this.onManufactureIdChanged(_arg0);
                    return true;
                }
                case TRANSACTION_onCdmaMeidChanged: {
                    parcel.enforceInterface(DESCRIPTOR);
                    String _arg0 = parcel.readString();
                    this.onCdmaMeidChanged(_arg0);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling, which returns false.
            return super.onTransact(code, parcel, reply, flags);
        }

        private static class Proxy implements ITCUInformationListener {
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
            public void onHWInformationChanged(HWInfoData hwInformation) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null argument is sent as marker 0 alone. Otherwise marker 1 and the fields
                    // are sent, written with flags 0 because this is an argument, not a return
                    // value.
                    if (hwInformation != null) {
                        data.writeInt(1);
                        hwInformation.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // One-way: transact returns once the data is handed to Binder, so a slow or
                    // failing listener does not block the sender. A dead client can still make
                    // transact throw RemoteException.
                    mRemote.transact(Stub.TRANSACTION_onHWInformationChanged, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the parcel returns to the pool even if transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void onSWInformationChanged(SWInfoData swInformation) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (swInformation != null) {
                        data.writeInt(1);
                        swInformation.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onSWInformationChanged, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onProductSerialChanged(String productSerial) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, and the receiving Stub reads it back as null.
                    data.writeString(productSerial);
                    mRemote.transact(Stub.TRANSACTION_onProductSerialChanged, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onManufactureIdChanged(String manufactureId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(manufactureId);
                    mRemote.transact(Stub.TRANSACTION_onManufactureIdChanged, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onCdmaMeidChanged(String cdmaMeid) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(cdmaMeid);
                    mRemote.transact(Stub.TRANSACTION_onCdmaMeidChanged, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

        }
    }

}
