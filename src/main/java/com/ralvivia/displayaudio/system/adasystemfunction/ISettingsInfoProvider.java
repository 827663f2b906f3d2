/*
 * Defines a Binder IPC interface for reading and setting four volume levels (system sounds,
 * navigation guidance, phone call and system TTS) and implements its marshalling by hand. A
 * service extends Stub and implements the eight methods. Clients pass the IBinder they receive to
 * Stub.asInterface, which returns either the stub itself in-process or a Proxy that packs
 * arguments into a Parcel and calls transact. Stub.onTransact unpacks each call by transaction
 * code, invokes the matching method and writes the result back. DESCRIPTOR, the transaction codes
 * and the order of values in each parcel must agree on both ends, or calls are rejected or
 * misread.
 */
package com.ralvivia.displayaudio.system.adasystemfunction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each setter returns a success flag, which crosses the wire as int 1 or 0. Each method declares
 * RemoteException because the proxy path can fail in transit.
 */
public interface ISettingsInfoProvider extends IInterface {
	public int getSystemSoundsVolume() throws RemoteException;
	public boolean setSystemSoundsVolume(int volume) throws RemoteException;
	public int getNaviGuidanceVolume() throws RemoteException;
	public boolean setNaviGuidanceVolume(int volume) throws RemoteException;
	public int getPhoneCallVolume() throws RemoteException;
	public boolean setPhoneCallVolume(int volume) throws RemoteException;
	public int getSystemTTSVolume() throws RemoteException;
	public boolean setSystemTTSVolume(int volume) throws RemoteException;
	
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements ISettingsInfoProvider {
    	/**
    	 * Interface token that each proxy call writes and enforceInterface checks. It is also the
    	 * key for queryLocalInterface, so client and service must use the identical string.
    	 */
    	private static final String DESCRIPTOR = "com.ralvivia.displayaudio.system.adasystemfunction.ISettingsInfoProvider";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // return the stub directly when caller and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ISettingsInfoProvider interface,
         * generating a proxy if needed.
         */
        public static ISettingsInfoProvider asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if (obj == null) {
                return null;
            }
            // A local match means the service lives in this process, so calls go straight to its
            // methods without parceling. Otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof ISettingsInfoProvider)) {
                return (ISettingsInfoProvider) iin;
            }
            return new ISettingsInfoProvider.Stub.Proxy(obj);
        }

        @Override
		public IBinder asBinder() {
            // The stub is itself the Binder, so it returns itself.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            // Dispatches by transaction code. Each case checks the token, reads any int argument,
            // calls the implementation, then writes the no-exception header and the result, which
            // is the layout that the proxy's readException and readInt expect.
            switch (code) {
                // Standard descriptor query: it replies with DESCRIPTOR and skips the token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getSystemSoundsVolume: {
                    // enforceInterface throws if the token at the front of data is not DESCRIPTOR,
                    // so a call from a mismatched client fails before the method runs.
                    data.enforceInterface(DESCRIPTOR);
                    int result = getSystemSoundsVolume();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setSystemSoundsVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean result = setSystemSoundsVolume(_arg0);
                    reply.writeNoException();
                    // Boolean results go out as int: true becomes 1 and false becomes 0.
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getNaviGuidanceVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getNaviGuidanceVolume();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setNaviGuidanceVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean result = setNaviGuidanceVolume(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getPhoneCallVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getPhoneCallVolume();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setPhoneCallVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean result = setPhoneCallVolume(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getSystemTTSVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getSystemTTSVolume();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setSystemTTSVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean result = setSystemTTSVolume(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
            }
            // Codes outside this set fall back to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side, used when the service runs in another process. Each method follows one
         * pattern: obtain parcels, write the token and any argument, transact, read the exception
         * header and result, then recycle.
         */
        private static class Proxy implements ISettingsInfoProvider {
            /**
             * The remote binder that all calls go through; asBinder returns it.
             */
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
			public int getSystemSoundsVolume() throws RemoteException {
                // Parcels come from the framework pool and go back to it in the finally block,
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    // The token must precede any argument, because onTransact checks it before
                    // reading.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking call that waits for the service to fill _reply.
                    mRemote.transact(Stub.TRANSACTION_getSystemSoundsVolume,
                    		_data, _reply, 0);
                    // Rethrows an exception that the service reported. Otherwise it consumes the
                    // no-exception header, so the next read returns the result.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
			public boolean setSystemSoundsVolume(int volume)
                    throws RemoteException {
            	Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The volume is sent unchecked; any range rule is left to the implementation.
                    _data.writeInt(volume);
                    mRemote.transact(Stub.TRANSACTION_setSystemSoundsVolume,
                    		_data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int reads as true, matching the 1/0 encoding written by
                    // onTransact.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
			public int getNaviGuidanceVolume()
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getNaviGuidanceVolume,
                    		_data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
			public boolean setNaviGuidanceVolume(int volume)
                    throws RemoteException {
            	Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(volume);
                    mRemote.transact(Stub.TRANSACTION_setNaviGuidanceVolume,
                    		_data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            @Override
			public int getPhoneCallVolume()
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPhoneCallVolume,
                    		_data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
			public boolean setPhoneCallVolume(int volume)
                    throws RemoteException {
            	Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(volume);
                    mRemote.transact(Stub.TRANSACTION_setPhoneCallVolume,
                    		_data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
			public int getSystemTTSVolume()
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSystemTTSVolume,
                    		_data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
			public boolean setSystemTTSVolume(int volume)
                    throws RemoteException {
            	Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(volume);
                    mRemote.transact(Stub.TRANSACTION_setSystemTTSVolume,
                    		_data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION in method order; for example,
         * setSystemSoundsVolume is FIRST_CALL_TRANSACTION + 1. Renumbering on one side only would
         * route calls to the wrong method.
         */
        static final int TRANSACTION_getSystemSoundsVolume = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setSystemSoundsVolume = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getNaviGuidanceVolume = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setNaviGuidanceVolume = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getPhoneCallVolume = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setPhoneCallVolume = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getSystemTTSVolume = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_setSystemTTSVolume = (IBinder.FIRST_CALL_TRANSACTION + 7);
    }
}
