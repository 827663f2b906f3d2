/*
 * Defines a one-way Binder callback that delivers a song-information string, json_string, across
 * processes. Stub is the receiving side: it registers itself under DESCRIPTOR, and its onTransact
 * unpacks each call and invokes the abstract method on the implementation. Proxy is the sending
 * side: it writes the descriptor token and the string into a Parcel and sends it without waiting
 * for a reply. asInterface returns the local object when the binder lives in this process and
 * wraps the binder in a Proxy otherwise.
 */
package com.ralvivia.displayaudio.system.adaaudiofunction;

public interface IAudioAndroidAutoCallback extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.ralvivia.displayaudio.system.adaaudiofunction.IAudioAndroidAutoCallback
  {
    /**
     * Both sides must use the same string. The proxy writes it as the interface token, and
     * enforceInterface rejects a call whose token differs.
     */
    private static final java.lang.String DESCRIPTOR = "com.ralvivia.displayaudio.system.adaaudiofunction.IAudioAndroidAutoCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.ralvivia.displayaudio.system.adaaudiofunction.IAudioAndroidAutoCallback interface,
     * generating a proxy if needed.
     */
    public static com.ralvivia.displayaudio.system.adaaudiofunction.IAudioAndroidAutoCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // Returns this process's Stub when obj was attached under DESCRIPTOR, so calls go straight
      // to the object with no parceling.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.ralvivia.displayaudio.system.adaaudiofunction.IAudioAndroidAutoCallback))) {
        return ((com.ralvivia.displayaudio.system.adaaudiofunction.IAudioAndroidAutoCallback)iin);
      }
      return new com.ralvivia.displayaudio.system.adaaudiofunction.IAudioAndroidAutoCallback.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          // Answers the framework's descriptor query with this interface's name.
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onAudioAndroidAutoSongInformationChange:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          // Reads must mirror the proxy's writes in order and type; here that is a single string.
          _arg0 = data.readString();
          this.onAudioAndroidAutoSongInformationChange(_arg0);
          return true;
        }
      }
      // Codes not handled above are left to Binder's own handling.
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements com.ralvivia.displayaudio.system.adaaudiofunction.IAudioAndroidAutoCallback
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onAudioAndroidAutoSongInformationChange(java.lang.String json_string) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(json_string);
          // FLAG_ONEWAY makes transact return without waiting, so no reply parcel is used and
          // exceptions thrown in the receiver are not passed back to the caller.
          mRemote.transact(Stub.TRANSACTION_onAudioAndroidAutoSongInformationChange, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          // Returns the parcel to the pool even when transact throws.
          _data.recycle();
        }
      }
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION, and both processes must agree on them for a
     * call to reach the right method.
     */
    static final int TRANSACTION_onAudioAndroidAutoSongInformationChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public void onAudioAndroidAutoSongInformationChange(java.lang.String json_string) throws android.os.RemoteException;
}
