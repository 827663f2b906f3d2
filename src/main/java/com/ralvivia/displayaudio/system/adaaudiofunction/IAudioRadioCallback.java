/*
 * Defines a five-method binder callback that pushes ints and three parcelable types (RadioStatus,
 * RDSData, SatelliteSongData) to a listener. Stub receives: onTransact maps each transaction code
 * to one method, checks the interface token, and reads the arguments in exactly the order the
 * matching Proxy method wrote them. Proxy sends: each method packs its arguments into a pooled
 * parcel and fires a one-way transaction, so none of them waits for or gets a reply. Each
 * parcelable argument travels behind an int presence marker, which lets null pass through on both
 * sides.
 */
package com.ralvivia.displayaudio.system.adaaudiofunction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAudioRadioCallback extends IInterface {
    void onRadioStatusChange(int source, RadioStatus radioStatus) throws RemoteException;

    void onSatelliteSongDataChange(SatelliteSongData satelliteSongData) throws RemoteException;

    void onStationListUpdated(int source, int status, int count) throws RemoteException;

    void onStationRdsDataChange(RDSData rdsData) throws RemoteException;

    void onTunerStateChange(int source, int state, int value) throws RemoteException;

    public static abstract class Stub extends Binder implements IAudioRadioCallback {
        private static final String DESCRIPTOR = "com.ralvivia.displayaudio.system.adaaudiofunction.IAudioRadioCallback";
        /**
         * Each code must equal the literal the matching Proxy method passes to transact and the
         * branch of onTransact that handles it; for example onSatelliteSongDataChange uses 5 in
         * all three places.
         */
        static final int TRANSACTION_onRadioStatusChange = 2;
        static final int TRANSACTION_onSatelliteSongDataChange = 5;
        static final int TRANSACTION_onStationListUpdated = 1;
        static final int TRANSACTION_onStationRdsDataChange = 4;
        static final int TRANSACTION_onTunerStateChange = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null; a binder from another process has no local interface, so it is wrapped
         * in a Proxy that marshals every call over the binder.
         */
        public static IAudioRadioCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IAudioRadioCallback)) {
                return new Proxy(iBinder);
            }
            return (IAudioRadioCallback) queryLocalInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 4 are tested in turn; any code other than 5 then goes to the descriptor
            // query or the Binder base class, so the final else handles only code 5.
            if (code == 1) {
                parcel.enforceInterface(DESCRIPTOR);
                onStationListUpdated(parcel.readInt(), parcel.readInt(), parcel.readInt());
                return true;
            } else if (code == 2) {
                parcel.enforceInterface(DESCRIPTOR);
                // The source is read into a local first, so it is consumed before the presence
                // marker; the parcel must be read strictly in write order.
                int source = parcel.readInt();
                // A marker of 0 gives null; any other value is followed by a RadioStatus, which
                // CREATOR must read back field for field as its writeToParcel wrote it.
                onRadioStatusChange(source, parcel.readInt() != 0 ? RadioStatus.CREATOR.createFromParcel(parcel) : null);
                return true;
            } else if (code == 3) {
                parcel.enforceInterface(DESCRIPTOR);
                onTunerStateChange(parcel.readInt(), parcel.readInt(), parcel.readInt());
                return true;
            } else if (code == 4) {
                parcel.enforceInterface(DESCRIPTOR);
                // When the marker is nonzero, CREATOR reads the eight RDSData fields in the order
                // RDSData.writeToParcel wrote them.
                onStationRdsDataChange(parcel.readInt() != 0 ? RDSData.CREATOR.createFromParcel(parcel) : null);
                return true;
            } else if (code != 5) {
                // 1598968902 is IBinder.INTERFACE_TRANSACTION
                if (code != 1598968902) {
                    return super.onTransact(code, parcel, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                parcel.enforceInterface(DESCRIPTOR);
                onSatelliteSongDataChange(parcel.readInt() != 0 ? SatelliteSongData.CREATOR.createFromParcel(parcel) : null);
                return true;
            }
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IAudioRadioCallback {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.ralvivia.displayaudio.system.adaaudiofunction.IAudioRadioCallback
            public void onStationListUpdated(int source, int status, int count) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(source);
                    data.writeInt(status);
                    data.writeInt(count);
                    // Three ints go out in the order source, status, count; the stub passes its
                    // reads straight as arguments and relies on Java's left-to-right evaluation to
                    // keep that order.
                    this.mRemote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.ralvivia.displayaudio.system.adaaudiofunction.IAudioRadioCallback
            public void onRadioStatusChange(int source, RadioStatus radioStatus) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(source);
                    // Writes 1 and then the object, or just 0 for null, matching the marker the
                    // stub tests before it calls CREATOR.
                    if (radioStatus != null) {
                        data.writeInt(1);
                        radioStatus.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // One-way like every method here, so a slow listener does not block the
                    // sender.
                    this.mRemote.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.ralvivia.displayaudio.system.adaaudiofunction.IAudioRadioCallback
            public void onTunerStateChange(int source, int state, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(source);
                    data.writeInt(state);
                    data.writeInt(value);
                    this.mRemote.transact(3, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.ralvivia.displayaudio.system.adaaudiofunction.IAudioRadioCallback
            public void onStationRdsDataChange(RDSData rdsData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (rdsData != null) {
                        data.writeInt(1);
                        rdsData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The flags value 1 here marks the call as one-way (FLAG_ONEWAY), not a
                    // payload field; the payload starts at the presence marker.
                    this.mRemote.transact(4, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.ralvivia.displayaudio.system.adaaudiofunction.IAudioRadioCallback
            public void onSatelliteSongDataChange(SatelliteSongData satelliteSongData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (satelliteSongData != null) {
                        data.writeInt(1);
                        satelliteSongData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 5 reaches the final else branch of onTransact.
                    this.mRemote.transact(5, data, null, 1);
                } finally {
                    // Recycled in finally so the pooled parcel is returned even when transact
                    // fails.
                    data.recycle();
                }
            }
        }
    }
}
