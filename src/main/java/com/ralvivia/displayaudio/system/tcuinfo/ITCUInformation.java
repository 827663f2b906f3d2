/*
 * Defines the Binder contract for a remote service: it returns HWInfoData, SWInfoData and
 * WifiInformation objects and three strings, starts, stops and configures a hotspot, and registers
 * two kinds of listener. A service subclasses Stub and implements the methods, and a client turns
 * an IBinder into an ITCUInformation with Stub.asInterface. Proxy packs each call into a Parcel
 * tagged with DESCRIPTOR and a transaction code, and Stub.onTransact dispatches on that code. The
 * reply carries an exception header, then the result. Object results travel as a 1/0 presence
 * marker plus their fields, and listener registration calls are one-way and return nothing.
 */
package com.ralvivia.displayaudio.system.tcuinfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ralvivia.displayaudio.system.tcuwifihotspot.ITCUWifiHotspotInfoListener;
import com.ralvivia.displayaudio.system.tcuwifihotspot.WifiInformation;

/**
 * Any method can throw RemoteException when called through Proxy, for instance after the service
 * process has died. When the service is in the same process, calls reach the Stub implementation
 * directly without parceling.
 */
public interface ITCUInformation extends IInterface {

    /**
     * May return null. The null survives the trip because onTransact then writes a 0 marker
     * instead of the object.
     */
    public HWInfoData getHWInformation() throws RemoteException;

    public SWInfoData getSWInformation() throws RemoteException;

    public String getProductSerial() throws RemoteException;

    public String getManufacturerId() throws RemoteException;

    public String getCdmaMeid() throws RemoteException;

    public boolean startWifiHotspot() throws RemoteException;

    public boolean stopWifiHotspot() throws RemoteException;

    /**
     * ssid and password are written and read back in that order. Either may be null, since
     * writeString and readString carry null.
     */
    public boolean setWifiHotspotSetting(String ssid, String password) throws RemoteException;

    /**
     * Registration is one-way: the caller returns without waiting and receives no confirmation or
     * service-side exception.
     */
    public void addListener(ITCUInformationListener callback) throws RemoteException;

    public void removeListener(ITCUInformationListener callback) throws RemoteException;

    public void addWifiHotspotListener(ITCUWifiHotspotInfoListener callback) throws RemoteException;

    public void removeWifiHotspotListener(ITCUWifiHotspotInfoListener callback) throws RemoteException;

    public WifiInformation getWifiInformation() throws RemoteException;



    /**
     * Service-side base class: a Binder whose onTransact decodes each incoming transaction and
     * calls the matching abstract method, which the subclass implements.
     */
    public abstract static class Stub extends Binder
            implements ITCUInformation {
        /**
         * Interface token that every proxy call writes and enforceInterface checks; it is also the
         * answer to INTERFACE_TRANSACTION. Both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.ralvivia.displayaudio.system.tcuinfo.ITCUInformation";
        /**
         * Transaction codes shared by Stub and Proxy, where a code names a method on the wire.
         * Renumbering one side alone makes the service run a different method than the caller
         * asked for; for example, code 6 could end up in stopWifiHotspot.
         */
        static final int TRANSACTION_getHWInformation = 1;
        static final int TRANSACTION_getSWInformation = 2;
        static final int TRANSACTION_getProductSerial = 3;
        static final int TRANSACTION_getManufacturerId = 4;
        static final int TRANSACTION_getCdmaMeid = 5;
        static final int TRANSACTION_startWifiHotspot = 6;
        static final int TRANSACTION_stopWifiHotspot = 7;
        static final int TRANSACTION_setWifiHotspotSetting = 8;
        static final int TRANSACTION_addListener = 9;
        static final int TRANSACTION_removeListener = 10;
        static final int TRANSACTION_addWifiHotspotListener = 11;
        static final int TRANSACTION_removeWifiHotspotListener = 12;
        static final int TRANSACTION_getWifiInformation = 13;

        /**
         * Registers this object as the local implementation for DESCRIPTOR, which lets asInterface
         * return it directly, without a Proxy, inside the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub itself when the binder lives in this
         * process, and otherwise a new Proxy that forwards calls over Binder.
         */
        public static ITCUInformation asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof ITCUInformation) {
                return (ITCUInformation) iface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            // Dispatches on the transaction code, and each known case returns true to mark the
            // call as handled.
            switch (code) {
                // Answers the framework's query for the interface name, with no interface token
                // check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getHWInformation: {
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR,
                    // before the implementation runs.
                    parcel.enforceInterface(DESCRIPTOR);
                    HWInfoData _result = getHWInformation();
                    // The no-exception header goes first because Proxy calls readException before
                    // it reads any result.
                    reply.writeNoException();
                    // A null result is sent as a single 0. Otherwise a 1 is followed by the
                    // object's fields, written with the return-value flag.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getSWInformation: {
                    parcel.enforceInterface(DESCRIPTOR);
                    SWInfoData _result = this.getSWInformation();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getProductSerial: {
                    parcel.enforceInterface(DESCRIPTOR);
                    String _result = this.getProductSerial();
                    reply.writeNoException();
                    // Strings need no presence marker because writeString encodes null itself.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getManufacturerId: {
                    parcel.enforceInterface(DESCRIPTOR);
                    String _result = this.getManufacturerId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getCdmaMeid: {
                    parcel.enforceInterface(DESCRIPTOR);
                    String _result = this.getCdmaMeid();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_startWifiHotspot: {
                    parcel.enforceInterface(DESCRIPTOR);
                    boolean _result = this.startWifiHotspot();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stopWifiHotspot: {
                    parcel.enforceInterface(DESCRIPTOR);
                    boolean _result = this.stopWifiHotspot();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setWifiHotspotSetting: {
                    parcel.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readString becomes ssid
                    // and the second becomes password, matching the order Proxy writes them.
                    boolean _result = this.setWifiHotspotSetting(parcel.readString(), parcel.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_addListener: {
                    parcel.enforceInterface(DESCRIPTOR);
                    // Writes no reply, because the proxy sends this one-way with a null reply
                    // parcel. asInterface wraps the incoming binder in a new Proxy each time, so
                    // addListener and removeListener receive different instances for one client.
                    // Their asBinder() values are what identify the callback.
                    this.addListener(ITCUInformationListener.Stub.asInterface(parcel.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_removeListener: {
                    parcel.enforceInterface(DESCRIPTOR);
                    this.removeListener(ITCUInformationListener.Stub.asInterface(parcel.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_addWifiHotspotListener: {
                    parcel.enforceInterface(DESCRIPTOR);
                    // Same one-way handling as addListener, for the hotspot listener type.
                    this.addWifiHotspotListener(ITCUWifiHotspotInfoListener.Stub.asInterface(parcel.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_removeWifiHotspotListener: {
                    parcel.enforceInterface(DESCRIPTOR);
                    this.removeWifiHotspotListener(ITCUWifiHotspotInfoListener.Stub.asInterface(parcel.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_getWifiInformation: {
                    parcel.enforceInterface(DESCRIPTOR);
                    WifiInformation _result = getWifiInformation();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes not listed above go to Binder's default handling, which returns false for
            // codes it does not recognise.
            return super.onTransact(code, parcel, reply, flags);
        }

        /**
         * Client-side implementation used when the service is in another process. Each method
         * packs its arguments, calls transact on the remote binder and unpacks the reply.
         */
        private static class Proxy implements ITCUInformation {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of ITCUInformation; it returns the same token this proxy writes on every
             * call.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public HWInfoData getHWInformation() throws RemoteException {
                // Both parcels come from Android's pool. They are recycled in the finally block so
                // they go back to the pool even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                HWInfoData _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking call: the thread waits until the service's
                    // onTransact has filled reply.
                    mRemote.transact(Stub.TRANSACTION_getHWInformation, data, reply, 0);
                    // Rethrows an exception the service reported in the header. The result after
                    // the header is read only on success.
                    reply.readException();
                    // A 0 marker means the service returned null. Anything else means the fields
                    // follow, for example 1, then errorStatus, connection, mode, minInformation
                    // and phoneNumber.
                    if (0 != reply.readInt()) {
                        _result = HWInfoData.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                // _result was fully read into its own fields before recycle, so it holds no
                // reference to the recycled parcel.
                return _result;
            }

            @Override
            public SWInfoData getSWInformation() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                SWInfoData _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSWInformation, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = SWInfoData.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public String getProductSerial() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getProductSerial, data, reply, 0);
                    reply.readException();
                    // readString returns null when the service sent null.
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public String getManufacturerId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getManufacturerId, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public String getCdmaMeid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCdmaMeid, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean startWifiHotspot() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_startWifiHotspot, data, reply, 0);
                    reply.readException();
                    // Any nonzero int reads as true, so a reply of 1 gives true and 0 gives false.
                    _result = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean stopWifiHotspot() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopWifiHotspot, data, reply, 0);
                    reply.readException();
                    _result = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean setWifiHotspotSetting(String ssid, String password) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The write order, ssid then password, must match the two readString calls in
                    // onTransact. Swapping them here would store the password as the SSID.
                    data.writeString(ssid);
                    data.writeString(password);
                    mRemote.transact(Stub.TRANSACTION_setWifiHotspotSetting, data, reply, 0);
                    reply.readException();
                    _result = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void addListener(ITCUInformationListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, and the service-side asInterface
                    // then passes null to addListener.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // FLAG_ONEWAY with a null reply means transact returns once the data is sent.
                    // Any exception the service throws while handling it is not reported back
                    // here.
                    mRemote.transact(Stub.TRANSACTION_addListener, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void removeListener(ITCUInformationListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_removeListener, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void addWifiHotspotListener(ITCUWifiHotspotInfoListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_addWifiHotspotListener, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void removeWifiHotspotListener(ITCUWifiHotspotInfoListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_removeWifiHotspotListener, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public WifiInformation getWifiInformation() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                WifiInformation _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWifiInformation, data, reply, 0);
                    reply.readException();
                    // Uses the same presence marker as getHWInformation, and a 0 yields null.
                    if (0 != reply.readInt()) {
                        _result = WifiInformation.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

        }
    }

}
