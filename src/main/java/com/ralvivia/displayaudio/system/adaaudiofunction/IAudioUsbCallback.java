/*
 * Defines a two-method binder callback: one method carries a status and a count, the other a
 * single string. Stub.onTransact checks the interface token and then routes code 1 to the
 * status-and-count method and code 2 to the string method; other codes go to the descriptor query
 * or the Binder base class. Proxy writes the same arguments in the same order into a pooled parcel
 * and sends them one-way, so the caller never waits for the listener. asInterface decides which
 * side a caller talks to: the local Stub in-process, otherwise a Proxy around the binder.
 */
package com.ralvivia.displayaudio.system.adaaudiofunction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAudioUsbCallback extends IInterface {
    void onAudioUsbSongInformationChange(String songInformation) throws RemoteException;

    void onAudioUsbSongListStatusChange(int status, int count) throws RemoteException;

    public static abstract class Stub extends Binder implements IAudioUsbCallback {
        private static final String DESCRIPTOR = "com.ralvivia.displayaudio.system.adaaudiofunction.IAudioUsbCallback";
        static final int TRANSACTION_onAudioUsbSongInformationChange = 2;
        static final int TRANSACTION_onAudioUsbSongListStatusChange = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null; when the descriptor has no local implementation the binder is treated
         * as remote and wrapped in a Proxy.
         */
        public static IAudioUsbCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IAudioUsbCallback)) {
                return new Proxy(iBinder);
            }
            return (IAudioUsbCallback) queryLocalInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            // The checks are nested: code 1 is handled at the bottom, code 2 in the middle, and
            // only codes that are neither reach the descriptor branch.
            if (code != 1) {
                if (code != 2) {
                    // 1598968902 is IBinder.INTERFACE_TRANSACTION
                    if (code != 1598968902) {
                        return super.onTransact(code, parcel, reply, flags);
                    }
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                parcel.enforceInterface(DESCRIPTOR);
                // writeString accepts null and readString then returns null, so implementations
                // may receive a null string.
                onAudioUsbSongInformationChange(parcel.readString());
                return true;
            }
            parcel.enforceInterface(DESCRIPTOR);
            // Status is read before count, matching the Proxy's write order; swapping them would
            // silently exchange the two values.
            onAudioUsbSongListStatusChange(parcel.readInt(), parcel.readInt());
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IAudioUsbCallback {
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

            @Override // com.ralvivia.displayaudio.system.adaaudiofunction.IAudioUsbCallback
            public void onAudioUsbSongListStatusChange(int status, int count) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(status);
                    data.writeInt(count);
                    // Flag 1 (FLAG_ONEWAY) with a null reply parcel means the transaction is
                    // queued and the method returns at once.
                    this.mRemote.transact(1, data, null, 1);
                } finally {
                    // Returns the pooled parcel whether or not transact threw.
                    data.recycle();
                }
            }

            @Override // com.ralvivia.displayaudio.system.adaaudiofunction.IAudioUsbCallback
            public void onAudioUsbSongInformationChange(String songInformation) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(songInformation);
                    // Uses code 2, which the stub's middle branch handles by reading one string.
                    this.mRemote.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
