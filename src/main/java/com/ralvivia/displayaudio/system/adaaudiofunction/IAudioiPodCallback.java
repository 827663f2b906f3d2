/*
 * Defines a two-method binder callback: one method carries a single string, the other a status, a
 * list name and a count. On the receiving side, Stub.onTransact enforces the interface token and
 * unpacks code 1 into the three-argument method and code 2 into the string method. On the sending
 * side, Proxy writes those arguments into a pooled parcel in the same order and sends them as a
 * one-way transaction, so neither method blocks or returns data. asInterface picks the local Stub
 * for an in-process binder and a Proxy otherwise.
 */
package com.ralvivia.displayaudio.system.adaaudiofunction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAudioiPodCallback extends IInterface {
    void onAudioiPodSongInformationChange(String songInformation) throws RemoteException;

    void onAudioiPodSongListStatusChange(int status, String listName, int count) throws RemoteException;

    public static abstract class Stub extends Binder implements IAudioiPodCallback {
        private static final String DESCRIPTOR = "com.ralvivia.displayaudio.system.adaaudiofunction.IAudioiPodCallback";
        static final int TRANSACTION_onAudioiPodSongInformationChange = 2;
        static final int TRANSACTION_onAudioiPodSongListStatusChange = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder; otherwise returns the same-process implementation
         * directly, avoiding marshalling, or a Proxy that marshals each call.
         */
        public static IAudioiPodCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IAudioiPodCallback)) {
                return new Proxy(iBinder);
            }
            return (IAudioiPodCallback) queryLocalInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            // Code 1 falls to the bottom branch and code 2 to the middle one; only other codes
            // reach the interface query or Binder.onTransact.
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
                // The string may be null, because the Proxy's writeString accepts null and
                // readString restores it.
                onAudioiPodSongInformationChange(parcel.readString());
                return true;
            }
            parcel.enforceInterface(DESCRIPTOR);
            // Mixed types are read as int, string, int; reading them in any other order would
            // misalign the parcel, because a parcel carries no field names.
            onAudioiPodSongListStatusChange(parcel.readInt(), parcel.readString(), parcel.readInt());
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IAudioiPodCallback {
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

            @Override // com.ralvivia.displayaudio.system.adaaudiofunction.IAudioiPodCallback
            public void onAudioiPodSongListStatusChange(int status, String listName, int count) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(status);
                    data.writeString(listName);
                    data.writeInt(count);
                    // One-way (flag 1) with no reply parcel, so any exception the listener throws
                    // is not returned to this caller.
                    this.mRemote.transact(1, data, null, 1);
                } finally {
                    // The parcel is recycled in finally so it goes back to the pool on every path.
                    data.recycle();
                }
            }

            @Override // com.ralvivia.displayaudio.system.adaaudiofunction.IAudioiPodCallback
            public void onAudioiPodSongInformationChange(String songInformation) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null songInformation is allowed: writeString records it, and the stub's
                    // readString returns null.
                    data.writeString(songInformation);
                    this.mRemote.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
