/*
 * Defines a one-method binder callback that delivers a single int to a listener, which may live in
 * another process. Stub is the receiving side: a listener subclasses it, and onTransact unpacks
 * transaction 1 into a call to the method. asInterface gives callers either the local Stub itself,
 * when the binder is in the same process, or a Proxy that writes the int into a parcel and sends
 * it one-way. The descriptor the Proxy writes as its interface token must equal the one the Stub
 * enforces, or the call is rejected.
 */
package com.ralvivia.displayaudio.system.adaaudiofunction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAudioDtvCallback extends IInterface {
    void onAudioiDtvChannelInformationChange(int channelInformation) throws RemoteException;

    public static abstract class Stub extends Binder implements IAudioDtvCallback {
        private static final String DESCRIPTOR = "com.ralvivia.displayaudio.system.adaaudiofunction.IAudioDtvCallback";
        static final int TRANSACTION_onAudioiDtvChannelInformationChange = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder; a local object found under this descriptor that does not
         * implement the interface fails the instanceof test and is wrapped in a Proxy like a
         * remote binder.
         */
        public static IAudioDtvCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IAudioDtvCallback)) {
                return new Proxy(iBinder);
            }
            return (IAudioDtvCallback) queryLocalInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            // Code 1 is the only method code; any other value goes either to the descriptor query
            // or to the Binder base class.
            if (code != 1) {
                // 1598968902 is IBinder.INTERFACE_TRANSACTION
                if (code != 1598968902) {
                    return super.onTransact(code, parcel, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Throws SecurityException when the sender did not write this descriptor as its
            // interface token, so the int is never read from a foreign parcel.
            parcel.enforceInterface(DESCRIPTOR);
            onAudioiDtvChannelInformationChange(parcel.readInt());
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IAudioDtvCallback {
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

            @Override // com.ralvivia.displayaudio.system.adaaudiofunction.IAudioDtvCallback
            public void onAudioiDtvChannelInformationChange(int channelInformation) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(channelInformation);
                    // Flag 1 is IBinder.FLAG_ONEWAY and no reply parcel is passed, so the call
                    // returns without waiting for the listener to run.
                    this.mRemote.transact(1, data, null, 1);
                } finally {
                    // The parcel comes from a shared pool and is returned in finally, even when
                    // transact throws RemoteException.
                    data.recycle();
                }
            }
        }
    }
}
