/*
 * Defines a one-way Binder callback with two calls. One is a song-list status change carrying an
 * action flag, a list string and an index; the other is a song-information change carrying one
 * string. Stub receives transactions in the serving process, checks the interface token and calls
 * the matching abstract method. Proxy, which asInterface hands out for a binder in another
 * process, packs the arguments into a Parcel and sends them without waiting. A binder in the same
 * process is returned as itself, so its calls skip parceling.
 */
package com.ralvivia.displayaudio.system.adaaudiofunction;

public interface IAudioCarPlayCallback extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.ralvivia.displayaudio.system.adaaudiofunction.IAudioCarPlayCallback
  {
    private static final java.lang.String DESCRIPTOR = "com.ralvivia.displayaudio.system.adaaudiofunction.IAudioCarPlayCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this object under DESCRIPTOR, so queryLocalInterface in this process finds it
      // and asInterface skips the proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.ralvivia.displayaudio.system.adaaudiofunction.IAudioCarPlayCallback interface,
     * generating a proxy if needed.
     */
    public static com.ralvivia.displayaudio.system.adaaudiofunction.IAudioCarPlayCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.ralvivia.displayaudio.system.adaaudiofunction.IAudioCarPlayCallback))) {
        return ((com.ralvivia.displayaudio.system.adaaudiofunction.IAudioCarPlayCallback)iin);
      }
      return new com.ralvivia.displayaudio.system.adaaudiofunction.IAudioCarPlayCallback.Stub.Proxy(obj);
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
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onAudioCarPlaySongListStatusChange:
        {
          // Rejects a parcel whose leading token is not DESCRIPTOR before any argument is read.
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          // Arguments are read in the proxy's write order of int, string, int. Swapping any of
          // them would misread the parcel.
          _arg0 = data.readInt();
          java.lang.String _arg1;
          _arg1 = data.readString();
          int _arg2;
          _arg2 = data.readInt();
          this.onAudioCarPlaySongListStatusChange(_arg0, _arg1, _arg2);
          return true;
        }
        case TRANSACTION_onAudioCarPlaySongInformationChange:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.onAudioCarPlaySongInformationChange(_arg0);
          return true;
        }
      }
      // Unknown codes fall back to Binder's default onTransact.
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements com.ralvivia.displayaudio.system.adaaudiofunction.IAudioCarPlayCallback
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
      @Override public void onAudioCarPlaySongListStatusChange(int action_flag, java.lang.String song_list_json_string, int song_index) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(action_flag);
          _data.writeString(song_list_json_string);
          _data.writeInt(song_index);
          // One-way: the call returns once it is queued, before the receiver runs, and failures
          // inside the receiver are not reported here.
          mRemote.transact(Stub.TRANSACTION_onAudioCarPlaySongListStatusChange, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          // Recycled in finally so the pooled parcel is released even if transact throws.
          _data.recycle();
        }
      }
      @Override public void onAudioCarPlaySongInformationChange(java.lang.String song_info_json_string) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(song_info_json_string);
          mRemote.transact(Stub.TRANSACTION_onAudioCarPlaySongInformationChange, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
    }
    /**
     * The list call uses code offset 0 and the information call offset 1, and both processes must
     * use the same numbering.
     */
    static final int TRANSACTION_onAudioCarPlaySongListStatusChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onAudioCarPlaySongInformationChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
  }
  public void onAudioCarPlaySongListStatusChange(int action_flag, java.lang.String song_list_json_string, int song_index) throws android.os.RemoteException;
  public void onAudioCarPlaySongInformationChange(java.lang.String song_info_json_string) throws android.os.RemoteException;
}
