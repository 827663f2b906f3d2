/*
 * Defines a Binder contract for posting string messages, reading, writing and closing numbered
 * channel handles, and registering callbacks. On the service side, Stub.onTransact reads the
 * arguments by transaction code, calls the abstract methods and writes the results into the reply.
 * On the client side, Proxy writes the same arguments in the same order and reads the results
 * back. asInterface hands out the local Stub when caller and service share a process, and a Proxy
 * otherwise. The parcel field order in each Proxy method must match the read order in the matching
 * onTransact case.
 */
package com.quavorio.smartlink;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface htsInterface extends IInterface
{

	public static abstract class Stub extends Binder implements htsInterface
	{
			
		/**
		 * Each Proxy call writes this token first, and each typed onTransact case checks it, so
		 * client and service must use the same string.
		 */
		private static final String DESCRIPTOR = "com.quavorio.smartlink.htsInterface";

		/**
		 * Each code is an offset from FIRST_CALL_TRANSACTION. Client and service must agree on
		 * every number, so renumbering changes the wire protocol.
		 */
		static final int TRANSACTION_postAsyncMsg = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_postSyncMsg = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_read = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_write = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_close = (IBinder.FIRST_CALL_TRANSACTION + 4);
		
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 6);
		
		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub()
		{
			// Registering the Stub under DESCRIPTOR lets queryLocalInterface return this object,
			// so in-process callers skip parceling.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Cast an IBinder object into an com.quavorio.smartlink.htsInterface interface, generating a proxy if needed.
		 */
		public static htsInterface asInterface(IBinder obj)
		{
			// A null binder yields null rather than a Proxy.
			if ((obj == null))
			{
				return null;
			}
			// A non-null result means the binder lives in this process, so calls go straight to
			// the Stub implementation.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof htsInterface)))
			{
				return ((htsInterface) iin);
			}
			return new htsInterface.Stub.Proxy(obj);
		}

		/**
		 * <b>IBinder</b> function
		 */
		@Override
		public IBinder asBinder()
		{
			return this;
		}

		/**
		 * <b>IBinder</b> function
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
			// The framework's descriptor query is answered without enforceInterface because it
			// carries no token.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_postAsyncMsg:
			{
				// The token has to be consumed before the arguments, because they are read
				// sequentially in the order Proxy wrote them.
				data.enforceInterface(DESCRIPTOR);
				String msg = data.readString();
				this.postAsyncMsg(msg);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_postSyncMsg:
			{
				data.enforceInterface(DESCRIPTOR);
				String str = data.readString();
				String msg = this.postSyncMsg(str);
				reply.writeNoException();
				reply.writeString(msg);
				return true;
			}
			case TRANSACTION_read:
			{
				data.enforceInterface(DESCRIPTOR);

				// The read order is handle, array, offset, count, which mirrors Proxy.read.
				int handle = data.readInt();
				byte[] buffer = data.createByteArray();
				int byteOffset = data.readInt();
				int byteCount = data.readInt();
				// The service fills the unparceled copy of the array. Both the length and the
				// whole array are sent back so that Proxy can copy the bytes into the caller's
				// buffer.
				int length = read(handle, buffer, byteOffset, byteCount);
				reply.writeNoException();
				reply.writeInt(length);
				reply.writeByteArray(buffer);
				return true;
			}
			case TRANSACTION_write:
			{
				data.enforceInterface(DESCRIPTOR);
				int handle = data.readInt();
				byte[] buffer = data.createByteArray();
				int byteOffset = data.readInt();
				int byteCount = data.readInt();

				int length = write(handle, buffer, byteOffset, byteCount);
				reply.writeNoException();
				reply.writeInt(length);
				// The array is returned here too, so any change the service makes to it reaches
				// the caller.
				reply.writeByteArray(buffer); // return modified byte array
				return true;

			}
			case TRANSACTION_close:
			{
				data.enforceInterface(DESCRIPTOR);
				int handle = data.readInt();
				int status = close(handle);
				reply.writeNoException();
				reply.writeInt(status);
				return true;
			}
			case TRANSACTION_registerCallback:
			{
			    // This literal equals DESCRIPTOR.
			    data.enforceInterface("com.quavorio.smartlink.htsInterface");
			    htsCallbackInterface callback;
			    // For a remote caller this gives a proxy to its callback; a null binder gives
			    // null.
			    callback = htsCallbackInterface.Stub.asInterface(data.readStrongBinder());
			    registerCallback(callback);
			    reply.writeNoException();
			    return true;
			}
			case TRANSACTION_unregisterCallback:
			{
			    data.enforceInterface("com.quavorio.smartlink.htsInterface");
			    htsCallbackInterface callback;
			    callback = htsCallbackInterface.Stub.asInterface(data.readStrongBinder());
			    unregisterCallback(callback);
			    reply.writeNoException();
			    return true;
			}
			}

			// Codes not matched above fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements htsInterface
		{
			/**
			 * The binder of the remote Stub that every call is sent through.
			 */
			private IBinder mRemote;
			
			Proxy(IBinder remote)
			{
				mRemote = remote;
			}
			
			/**
			 * <b>IBinder</b> function
			 */
			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}
			
			/**
			 * Post asynchronously a string message to the server
			 * @param message the message
			 */
			@Override
			public void postAsyncMsg(String message) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(message);
					// Flags of 0 make this a blocking transaction that waits for the service's
					// reply; it is not one-way.
					mRemote.transact(Stub.TRANSACTION_postAsyncMsg, _data, _reply, 0);
					// Rethrows any exception the service reported through the reply.
					_reply.readException();
				}
				finally
				{
					// The finally block returns both parcels to the pool even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Post synchronously a string message to the server
			 * @param string the message
			 * @return the response to the message
			 */
			@Override
			public String postSyncMsg(String string) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result = null;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(string);
					mRemote.transact(Stub.TRANSACTION_postSyncMsg, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Read an array of byte through a channel handle
			 * @param handle the channel handle 
			 * @param buffer the array to fill
			 * @param byteOffset the offset in the array to start writing in
			 * @param byteCount the number of byte in the buffer
			 * @return the value returned by the service
			 */
			@Override
			public int read(int handle, byte[] buffer, int byteOffset, int byteCount) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result = 0;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(handle);
					// The whole array is sent; offset and count follow so the service knows which
					// region to fill.
					_data.writeByteArray(buffer);
					_data.writeInt(byteOffset);
					_data.writeInt(byteCount);

					mRemote.transact(Stub.TRANSACTION_read, _data, _reply, 0);
					_reply.readException();
					// The result must be read before the array, matching the order onTransact
					// wrote them.
					_result = _reply.readInt();
					// This copies the returned bytes into the caller's array. Parcel.readByteArray
					// throws if the reply's array length differs from buffer.length.
					_reply.readByteArray(buffer);

				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			/**
			 * Writes an array of byte through a channel handle
			 * @param handle the channel handle 
			 * @param buffer the array to write
			 * @param byteOffset the offset in the array to start writing from
			 * @param byteCount the number of byte to write
			 * @return the value returned by the service
			 */
			@Override
			public int write(int handle, byte[] buffer, int byteOffset, int byteCount) throws RemoteException
			{
				
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result = 0;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(handle);
					// The full array is sent regardless of offset and count, which the service
					// applies itself.
					_data.writeByteArray(buffer);
					_data.writeInt(byteOffset);
					_data.writeInt(byteCount);

					mRemote.transact(Stub.TRANSACTION_write, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
					// Overwrites the caller's buffer with the array the service returned.
					_reply.readByteArray(buffer);
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			/**
			 * Close a channel 
			 * @param handle the channel handle 
			 * @return the status returned by the service
			 */
			@Override
			public int close(int handle)  throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int status = 0;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(handle);
					mRemote.transact(Stub.TRANSACTION_close, _data, _reply, 0);
					_reply.readException();
					// The service's close status, or 0 if the call throws before this line.
					status = _reply.readInt();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return status;
			}

			@Override
			public void registerCallback(htsCallbackInterface cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder, which asInterface on the service
					// side turns back into null.
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				
			}
			
			@Override
			public void unregisterCallback(htsCallbackInterface cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Unregistering passes the same binder as registration, so the service can
					// match the callback by its binder identity.
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			public String getInterfaceDescriptor()
			{
				// Reports the same token that each call writes into its data parcel.
				return DESCRIPTOR;
			}
			
		}
	}
	
	public void postAsyncMsg(String string) throws RemoteException;

	public String postSyncMsg(String string) throws RemoteException;
	
	public int read(int handle, byte[] buffer, int byteOffset, int byteCount) throws RemoteException;

	public int write(int handle, byte[] buffer,int byteOffset, int byteCount) throws RemoteException;

	public int close(int handle)throws RemoteException;
	
	public void registerCallback(htsCallbackInterface cb) throws RemoteException;
	
	public void unregisterCallback(htsCallbackInterface cb) throws RemoteException;
	
	
}
