/*
 * Defines a one-way Binder callback for five audio events: power, volume, high-priority interrupt,
 * source connection and current source. The serving process extends Stub, whose onTransact checks
 * the interface token, reads the arguments for the incoming code and calls the matching abstract
 * method. The calling process gets a Proxy from asInterface, which writes the token and arguments
 * into a Parcel and transacts without waiting for a reply. When the binder lives in the caller's
 * process, asInterface returns the Stub itself, and calls become direct Java calls.
 */
package com.ralvivia.displayaudio.system.adaaudiofunction;

public interface IAudioCommonCallback extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.ralvivia.displayaudio.system.adaaudiofunction.IAudioCommonCallback
  {
    private static final java.lang.String DESCRIPTOR = "com.ralvivia.displayaudio.system.adaaudiofunction.IAudioCommonCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this object and its descriptor, so a same-process queryLocalInterface returns
      // it.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.ralvivia.displayaudio.system.adaaudiofunction.IAudioCommonCallback interface,
     * generating a proxy if needed.
     */
    public static com.ralvivia.displayaudio.system.adaaudiofunction.IAudioCommonCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A null result means the binder is remote or registered under another descriptor, and then
      // a Proxy wraps it.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.ralvivia.displayaudio.system.adaaudiofunction.IAudioCommonCallback))) {
        return ((com.ralvivia.displayaudio.system.adaaudiofunction.IAudioCommonCallback)iin);
      }
      return new com.ralvivia.displayaudio.system.adaaudiofunction.IAudioCommonCallback.Stub.Proxy(obj);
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
          // Lets a peer confirm which interface this binder implements.
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onAudioPowerChange:
        {
          data.enforceInterface(DESCRIPTOR);
          boolean _arg0;
          // Booleans travel as ints. Any nonzero value reads as true, which matches the proxy
          // writing 1 for true and 0 for false.
          _arg0 = (0!=data.readInt());
          this.onAudioPowerChange(_arg0);
          return true;
        }
        case TRANSACTION_onAudioVolumeChange:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          // Read order must match the proxy: control volume first, then variable volume. Example:
          // if the proxy writes 12 then 30, _arg0 is 12 and _arg1 is 30.
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          this.onAudioVolumeChange(_arg0, _arg1);
          return true;
        }
        case TRANSACTION_onHighPriorityInterrupt:
        {
          data.enforceInterface(DESCRIPTOR);
          boolean _arg0;
          _arg0 = (0!=data.readInt());
          this.onHighPriorityInterrupt(_arg0);
          return true;
        }
        case TRANSACTION_onAudioSourceConnectionChange:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          // The source arrives as a plain int and is passed on unchanged.
          _arg0 = data.readInt();
          this.onAudioSourceConnectionChange(_arg0);
          return true;
        }
        case TRANSACTION_onCurrentAudioSource:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          this.onCurrentAudioSource(_arg0);
          return true;
        }
      }
      // Codes not listed above are passed to Binder's own onTransact.
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements com.ralvivia.displayaudio.system.adaaudiofunction.IAudioCommonCallback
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
      @Override public void onAudioPowerChange(boolean audio_power) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Encodes true as 1 and false as 0, the form Stub decodes with its nonzero test.
          _data.writeInt(((audio_power)?(1):(0)));
          mRemote.transact(Stub.TRANSACTION_onAudioPowerChange, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void onAudioVolumeChange(int audio_control_volume, int audio_variable_volume) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(audio_control_volume);
          _data.writeInt(audio_variable_volume);
          // FLAG_ONEWAY: transact returns once the call is queued, with no reply parcel, so the
          // caller never learns whether the receiver handled it.
          mRemote.transact(Stub.TRANSACTION_onAudioVolumeChange, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          // Released in finally so the pooled parcel is returned even if transact throws.
          _data.recycle();
        }
      }
      @Override public void onHighPriorityInterrupt(boolean interrupt) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(((interrupt)?(1):(0)));
          mRemote.transact(Stub.TRANSACTION_onHighPriorityInterrupt, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void onAudioSourceConnectionChange(int audio_source) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(audio_source);
          mRemote.transact(Stub.TRANSACTION_onAudioSourceConnectionChange, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void onCurrentAudioSource(int audio_source) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(audio_source);
          mRemote.transact(Stub.TRANSACTION_onCurrentAudioSource, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
    }
    /**
     * Codes run from FIRST_CALL_TRANSACTION + 0 to + 4 in declaration order. Changing one means
     * both processes must change together.
     */
    static final int TRANSACTION_onAudioPowerChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onAudioVolumeChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onHighPriorityInterrupt = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onAudioSourceConnectionChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_onCurrentAudioSource = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
  }
  public void onAudioPowerChange(boolean audio_power) throws android.os.RemoteException;
  public void onAudioVolumeChange(int audio_control_volume, int audio_variable_volume) throws android.os.RemoteException;
  public void onHighPriorityInterrupt(boolean interrupt) throws android.os.RemoteException;
  public void onAudioSourceConnectionChange(int audio_source) throws android.os.RemoteException;
  public void onCurrentAudioSource(int audio_source) throws android.os.RemoteException;
}
