package com.quavorio.smartlink;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.quavorio.smartlink.apptalk.CApptalk;
import com.quavorio.smartlink.framework.CMsgServer;
import com.quavorio.smartlink.framework.CRPCInterface;

import java.util.List;

/**
 * The <code>CRPCClient</code> class implements the
 * <code>CRPCInterface interface</code> for the ApptalkFramework.
 */
public class CRPCClient implements CRPCInterface 
{
	private static final String TAG = "CRPCClient";

	/**
	 *the <code>private CRPCClient</code> that is used as reference to the
	 * framework
	 */
	static private CRPCClient self;

	// Static members;
	private static final String DEFAULT_HTS_PACKAGE = "com.quavorio.smartlink";

	/** the <code>private htsInterface rpc_server </code> for the framework */
	private htsInterface m_rpc_server; // our remote services?
	private String htsPackage; // package of the service connected to

	/** the <code>private CMsgServer m_msgserver </code> */
	private CMsgServer m_msgserver = CMsgServer.GetInstance();
	/**
	 * Callbackinterface between the cloudconnectorservice and the
	 * Apptalkframework <Code>htsCallbackInterface m_callback</code>
	 */
	private htsCallbackInterface m_callback = new htsCallbackInterface.Stub() {
		/**
		 *
		 * @param msg
		 * @throws RemoteException
		 */
		@Override
		public void asyncMsgCallback(String msg) throws RemoteException 
		{
			Log.e("ahadebug", "htsCallbackInterface asyncMsgCallback");
			m_msgserver.postAsyncMsg(msg, 0);
		}

		/**
		 *
		 * @param msg1
		 * @param msg2
		 * @throws RemoteException
		 */
		@Override
		public void syncMsgCallback(String msg1, String msg2)
				throws RemoteException {
			// Not implemented
		}
	};

	/** Context between the Apptalkframework and the application levelAPI */
	private Context m_ctx;
     private   ServiceConnection m_connection;
	/**
	 * Call to actual framework when request comes from application level API to
	 * perform function
	 *
	 */
	public boolean m_isConnectSuccess = false;
	public boolean m_isBindSuccess = false;

	private LibLock libLock; // blocking access to Lirary until permission given by client app

	/**
	 * This constructor stores the application context and does a binding to
	 * the HTS service
	 * 
	 * **/
	@SuppressLint("SdCardPath")
	private CRPCClient(Context ctx) 
	{
		Log.v(TAG,"Binding to the HTS ");

		m_isConnectSuccess = false;
		m_isBindSuccess = false;
		m_msgserver.setRpc(this);
		m_ctx = ctx.getApplicationContext();
        bindToHTS(null);
		Log.v(TAG,"*******************bind HTS service " + m_isConnectSuccess);
		Log.e("ahadebug","*******************bind HTS service " + m_isConnectSuccess);	}

	String getHtsPackage() {
		return htsPackage;
	}

	public static CRPCClient getInstance(Context ctx) {
		if (self == null)
			self = new CRPCClient(ctx);
		return self;
	}

	public static CRPCClient getInstance() {
		return self; // Initialize in first call!!
	}

	void bindToHTS(String htsPackage) {

         Log.e("ahadebug","RegisterService");
        Intent i = new Intent();
        final String ACTION = "org.android.service.htsService";
        i.setAction(ACTION);
        List<ResolveInfo> infos = m_ctx.getPackageManager().queryIntentServices(i, 0);
        Log.e("ahadebug","RegisterService infos="+infos);

        // If client app provided the HTS peer package to bind to, use it. Else use any peer service available
        if (!TextUtils.isEmpty(htsPackage)) {
				Log.e("ahadebug","!TextUtils.isEmpty(packageName)");

            i.setComponent(new ComponentName(htsPackage, "com.quavorio.smartlink.CHTS"));
			Log.d(TAG, "CRPCClient: Attempting to bind with pkg " + htsPackage);
			Log.e("ahadebug","CRPCClient: Attempting to bind with pkg " + htsPackage);

        } else {
            if (infos != null && infos.size() == 1) {
					Log.e("ahadebug","infos!=null && infos.size()==1");
                i.setComponent(new ComponentName(infos.get(0).serviceInfo.packageName,
                        infos.get(0).serviceInfo.name));
				Log.e("ahadebug","CRPCClient: Attempting to bind with package=" + infos.get(0).serviceInfo.packageName);
				Log.e("ahadebug","CRPCClient: Attempting to bind with service=" + infos.get(0).serviceInfo.name);

				Log.d(TAG, "CRPCClient: Attempting to bind with " + infos.get(0).serviceInfo.packageName);
            } else {
					Log.e("ahadebug","DEFAULT_HTS_PACKAGE");
                i.setComponent(new ComponentName(DEFAULT_HTS_PACKAGE, "com.quavorio.smartlink.CHTS"));
				Log.e("ahadebug","CRPCClient: Binding with " + DEFAULT_HTS_PACKAGE);

				Log.d(TAG, "CRPCClient: Binding with " + DEFAULT_HTS_PACKAGE);
            }
        }

        Log.e("c","bindToHTS bindService");
        unbindCurrent();
        // bind to the service
        m_isConnectSuccess = m_ctx.bindService(i, getNewServConnection(),
                Context.BIND_AUTO_CREATE);
		Log.v(TAG,"***bind HTS service " + m_isConnectSuccess);
		Log.e("ahadebug","***bind HTS service " + m_isConnectSuccess);
	}	// END bindToHTS()

	/**
	 * This function sends the asynchronous mesage to the hts
	 * 
	 * @param message
	 *            the message string
	 * **/
	@Override
	public void sendExternalAsyncMsg(String message) 
	{
		if (m_isBindSuccess) {
			try {
				m_rpc_server.postAsyncMsg(message);
			} catch (RemoteException e) {
				e.printStackTrace();
                onBrokenConnection();
			}
		}
	}

	/**
	 * This function sends the synchronous mesage to the hts
	 * 
	 * @param message
	 *            the message string to be sent
	 * @return the response in String format
	 * **/
	@Override
	public String sendExternalSyncMsg(String message) {
		String reply = "";
		Log.e("ahadebug", "sendExternalSyncMsg " + message);
		Log.e("ahadebug", "sendExternalSyncMsg m_isConnectSuccess=" + m_isConnectSuccess);
		Log.e("ahadebug","sendExternalSyncMsg m_isBindSuccess=" + m_isBindSuccess);
		if (m_isConnectSuccess) {
			if (m_isBindSuccess) {
				try {
					Log.d(TAG, "sendExternalSyncMsg " + message);
					reply = m_rpc_server.postSyncMsg(message);
					Log.d(TAG, "reply got is " + reply);
					// TODO: check if reply is 'NOT_BINDED' before sending the response to AppTalk
				} catch (RemoteException e) {
					e.printStackTrace();
					reply = "";
                    onBrokenConnection();
				}
			}else{
				Log.e("ahadebug", "sendExternalSyncMsg NOT_BINDED");
				reply = "NOT_BINDED";
			}
		} else {
			Log.e("ahadebug", "sendExternalSyncMsg HTS_NOT_AVAILABLE");
			reply = "HTS_NOT_AVAILABLE";
		}
		return reply;
	}

	/**
	 * This function writes data to hts
	 * 
	 * @param fd
	 *            int for file descriptor
	 * @param writebuf
	 *            buffer for writing data
	 * @param off
	 *            offset
	 * @param bytesToWrite
	 *            number of bytes to be sent
	 * @return the no of bytes written
	 * **/
	public int write(int fd, byte[] writebuf, int off, int bytesToWrite) {
		if (m_isBindSuccess) {
			try {
				return m_rpc_server.write(fd, writebuf, off, bytesToWrite);
			} catch (RemoteException e) {
				e.printStackTrace();
                onBrokenConnection();
			}
		}
		return 0;
	}

	/**
	 * This function reads data from socket
	 * 
	 * @param fd
	 *            filedescriptor
	 * @param data
	 *            data reference to be written
	 * @param off
	 *            offset
	 * @param bytesToRead
	 *            number of bytes to be read
	 * @return no of bytes read
	 * **/
	public int read(int fd, byte[] data, int off, int bytesToRead) 
	{
		if (m_isBindSuccess) {
			if(bytesToRead > 0) {
				try {
					return m_rpc_server.read(fd, data, off, bytesToRead);
				} catch (RemoteException e) {
					e.printStackTrace();
                    onBrokenConnection();
				}
			}
		}
		return 0;
	}

	// used when Apptalk SetState==Deinitialized, release framework mem
	public void cleanUp() {
		unbindCurrent();
		m_rpc_server = null;
		m_isBindSuccess = false;
		self = null;
	}

	private void unbindCurrent() {
		if (m_connection != null) {
			try {
				m_ctx.unbindService(m_connection);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			m_connection = null;
		}
	}

	/**
	 * This is used for having ServiceConnection to binder application
	 */
	private ServiceConnection getNewServConnection() {
		m_connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.e("ahadebug", "htsService Connected. pkg: " + name.getPackageName());
				Log.d(TAG, "htsService Connected. pkg: " + name.getPackageName());
				// Register interface
				htsPackage = name.getPackageName();
				m_rpc_server = htsInterface.Stub.asInterface(service);
				try {
					m_rpc_server.registerCallback(m_callback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				m_isBindSuccess = true;
				CApptalk.getInstance(m_ctx).onBinderConnect();
			}
			public void onServiceDisconnected(ComponentName name) 
			{
				Log.d(TAG, "htsService Disconnected...");
				Log.e("ahadebug", "htsService Disconnected...");
				// 1) Clean up connection flags
				m_rpc_server = null;
				m_isBindSuccess = false;
				m_isConnectSuccess = false;

				// 2) Send broadcast to signal source app that HTS disconnected

				Intent intent = new Intent("com.quavorio.smartlink.HTS_CLOSED");
				intent.putExtra("com.quavorio.smartlink.SOURCEAPP", m_ctx.getPackageName());
				Log.d(TAG, "sending broadcast..." + intent.getStringExtra("com.quavorio.smartlink.SOURCEAPP"));
				m_ctx.sendBroadcast(intent);
				// 3) Bind with next available HTS peer
				bindToHTS(htsPackage);
				htsPackage = null;
			}
		};
		return m_connection;
	}

    private void onBrokenConnection() {
        // 1. clean up
        m_rpc_server = null;
        m_isBindSuccess = false;
        m_isConnectSuccess = false;

        // 2. Bind with next available HTS peer
        bindToHTS(htsPackage);
        htsPackage = null;
    }

	/**
	 * Client app may assign a lock to ensure no access to the lib such that app controls lifecycle of Lib usage
	 * must clear lock after done
	 */
	public void holdLibLock(LibLock lock) {
		if (libLock == null) libLock = lock;
	}

	LibLock getLibLock() {
		return this.libLock;
	}
};
