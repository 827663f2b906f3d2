/*
 * Acts as a process-wide singleton that registers one local service and connects clients to remote
 * ones by sending comma-separated text requests through the RPC client and matching the reply
 * text. Registered local services and connected remote clients are kept in two tables keyed by
 * service class name, each entry bundling listener, connection server and connection interface.
 * Availability events from the message server are packed into Android messages by enqueueMsg and
 * handled on a dedicated looper thread, which passes them to the interest lists filled by the
 * subscribe methods. Events that arrive before that thread has its handler are parked and flushed
 * once the looper is prepared. cleanUp quits the looper, unsubscribes, resets the subscription
 * flags and clears the singleton so getInstance(Context) builds a fresh one.
 */
package com.quavorio.smartlink.apptalk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quavorio.smartlink.ApptalkUtils;
import com.quavorio.smartlink.CRPCClient;
import com.quavorio.smartlink.LibLock;
import com.quavorio.smartlink.framework.CMsgRcvrThread;
import com.quavorio.smartlink.framework.CMsgServer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Extends the message receiver thread, so the instance is itself the Runnable the constructor
 * starts as its worker, and run() below becomes that thread's looper loop.
 */
public class CApptalk extends CMsgRcvrThread
{
    private final static String TAG = "CApptalk";

    /**
     * Private preferences holding the head unit audio format; opened in the constructor, so save
     * and get work only on an instance built through getInstance(Context).
     */
    private SharedPreferences mApptalkPref;
    private final String APPTALK_PREF_FILE_NAME = "apptalk_sh_pref";

    /**
     * Singleton slot set by getInstance(Context) and cleared by cleanUp(); getInstance() with no
     * arguments returns null before the first creation and after cleanUp.
     */
    private static CApptalk self = null;

    private CMsgServer m_msgServer = null;
    private CRPCClient m_rpcClient = null;

    /**
     * Written once by the worker thread while holding the m_pending lock and read from other
     * threads by enqueueMsg and cleanUp; volatile lets cleanUp see it without taking that lock.
     */
    private volatile Handler m_handler = null;
    /**
     * Holds messages queued by enqueueMsg before the worker has built its handler; locking on this
     * list also orders the handler hand-off so each message is sent exactly once.
     */
    private final ArrayList<Message> m_pending = new ArrayList<Message>();
    private Thread worker = null;

    /**
     * Static; cleanUp() clears them so a later instance subscribes to the message server again.
     */
    private static boolean m_bIsSubscribedForService = false;
    private static boolean m_bIsSubscribedForDevice = false;

    private Context mContext;
    /**
     * Remote clients opened by Connect, keyed by service class name and removed by Disconnect or
     * RemoveConnServ.
     */
    private Hashtable<String, CService> m_remoteServiceList = new Hashtable<String, CService>();
    /**
     * Local services stored by RegisterService, keyed by service class name; RegisterService
     * stores only when this is empty, so that path leaves at most one entry, which
     * RenewRegistration relies on.
     */
    private Hashtable<String, CService> m_localServiceList = new Hashtable<String, CService>();

    // class that maintains information about each service: its connection
    // server, listener and connection interfaces and connection count
    public class CService
    {
        /**
         * Connection count given at registration and resent on renewal and re-registration;
         * Connect stores 0 here.
         */
        int countConnections;
        CApptalkListenerInterface m_appTalkLisnInf;
        CConnServer m_connServer;
        CServiceConnInterface m_serviceConnInf;
    }

    /**
     * The RPC client is handed to the message server before the worker starts, and the lock
     * created here is given to the RPC client so that client can pass the identity check in
     * setHwType.
     */
    private CApptalk(Context context)
    {
        m_msgServer = CMsgServer.GetInstance();
        m_rpcClient = CRPCClient.getInstance(context);
        mContext = context;
        m_msgServer.setRpc(m_rpcClient);
        // The worker runs run() below, which prepares a looper and installs m_handler; events
        // arriving before that are parked in m_pending.
        worker = new Thread(this);
        worker.start();

        mApptalkPref = mContext.getSharedPreferences(APPTALK_PREF_FILE_NAME,
                Context.MODE_PRIVATE); // 0 - for private mode
        libLock = new LibLock();
        m_rpcClient.holdLibLock(libLock);
    }

    public void saveHeadUnitAudioFormat(int headUnitAudioFormat) {
        // commit() writes to storage synchronously on the calling thread before returning.
        SharedPreferences.Editor editor = mApptalkPref.edit();
        editor.putInt("huAudioFormat", headUnitAudioFormat);
        editor.commit();
    }

    public int getHeadUnitAudioFormat() {
        // Returns -1 when no format has been saved yet.
        return (mApptalkPref.getInt("huAudioFormat", -1));
    }

    public Context getContext() {
        return mContext;
    }

    public static CApptalk getInstance()
    {
        return self;
    }

    /**
     * Creates the singleton on the first call; later calls return the same instance and ignore the
     * given context.
     */
    public static CApptalk getInstance(Context context)
    {
        if (self == null)
            self = new CApptalk(context);
        return self;
    }

    /**
     * Quits the worker's looper only if its handler was installed, unsubscribes from all four
     * event types, and resets the static flags so an instance created after self is cleared
     * subscribes again.
     */
    public void cleanUp()
    {
        m_rpcClient.cleanUp();
        if (m_handler != null)
            m_handler.getLooper().quit();
        m_msgServer.unSubscribeMsg(CMsgServer.eMsgType.ASYNC, "Srvc_Available", this);
        m_msgServer.unSubscribeMsg(CMsgServer.eMsgType.ASYNC, "Srvc_Unavailable", this);
        m_msgServer.unSubscribeMsg(CMsgServer.eMsgType.ASYNC, "HTS_Conn_Up", this);
        m_msgServer.unSubscribeMsg(CMsgServer.eMsgType.ASYNC, "HTS_Conn_Dn", this);
        m_bIsSubscribedForService = false;
        m_bIsSubscribedForDevice = false;
        self = null;
    }

    /**
     * Returns 1 when the manager registers the service or replies NOT_BINDED, -2 for
     * HTS_NOT_AVAILABLE, -3 when already registered, and -1 for null arguments, any other reply,
     * or when a local service is already stored.
     */
    public int RegisterService(CServiceConnInterface pService,
            CApptalkListenerInterface pListener, int CountConnection)
    {
        int retId = -1;

        // Device events are subscribed on every call, even when registration is skipped; the
        // static flag keeps this to one subscription.
        subscribeForDeviceAvailability();
        // Any stored entry, whatever its name, skips registration, so a second service is refused
        // with -1.
        if (m_localServiceList != null && m_localServiceList.size() > 0)
            // if already registered, not registering
            Log.d(TAG, "RegisterService: SKIPPED");
        else {
            if (pService != null && pListener != null) {

                // Get the service class from connection interface
                String ServicereqName = pService.GetServiceClass();
                CConnInfo servInfo = pService.GetConnectionInfo();
                // Fields in order are command, service class, connection count, standard and bulk
                // channel counts, a fixed 0 and none, then the package name; with count 2 and one
                // channel of each kind this gives
                // Req_Reg_Local_Srvc,<class>,2,1,1,0,none,<package>.
                String msg = "Req_Reg_Local_Srvc" + "," + ServicereqName + ","
                        + CountConnection + "," + (int) servInfo.m_CountStdChannels
                        + "," + (int) servInfo.m_CountBulkChannels + ",0,none,"
                        + mContext.getPackageName();

                // Send Register local service request to apptalk manager
                String reply = m_rpcClient.sendExternalSyncMsg(msg);
                Log.d(TAG, "request registration " + msg + " reply " + reply);
                if (reply.contentEquals("Srvc_Reg_Sucess")) {
                    // Store the service information
                    CService serv = new CService();
                    serv.countConnections = CountConnection;
                    serv.m_appTalkLisnInf = pListener;
                    CConnServer conserv = new CConnServer(pService, pListener,
                            true, this, m_rpcClient, CountConnection);
                    serv.m_connServer = conserv;
                    serv.m_serviceConnInf = pService;

                    synchronized (m_localServiceList) {
                        m_localServiceList.put(ServicereqName, serv);
                    }
                    retId = 1;
                } else if (reply.contentEquals("NOT_BINDED")) {
                    CService serv = new CService();
                    serv.countConnections = CountConnection;
                    serv.m_appTalkLisnInf = pListener;
                    CConnServer conserv = new CConnServer(pService, pListener,
                            true, this, m_rpcClient, CountConnection);
                    serv.m_connServer = conserv;
                    serv.m_serviceConnInf = pService;

                    synchronized (m_localServiceList) {
                        m_localServiceList.put(ServicereqName, serv);
                    }
                    retId = 1;
                } else if (reply.contentEquals("HTS_NOT_AVAILABLE")) {
                  // The caller is told through notifyError, yet the service is still stored so
                  // onBinderConnect can retry it; the renewal service is not started because the
                  // result is -2.
                  pService.notifyError(EnumError.eHTSNotAvailable);
                  CService serv = new CService();
                  serv.countConnections = CountConnection;
                  serv.m_appTalkLisnInf = pListener;
                  CConnServer conserv = new CConnServer(pService, pListener,
                          true, this, m_rpcClient, CountConnection);
                  serv.m_connServer = conserv;
                  serv.m_serviceConnInf = pService;

                  synchronized (m_localServiceList) {
                      m_localServiceList.put(ServicereqName, serv);
                  }
                  retId = -2;
                } else if (reply.contentEquals("Srvc_Already_Registered")) {
                    // Do nothing
                    retId = -3;
                } else
                    retId = -1;
            }
            // The renewal service is started only for result 1; starting an already running
            // Android service does not create a second instance.
            if (1 == retId) {
                mContext.getApplicationContext().startService(
                        new Intent(mContext.getApplicationContext(),
                                RegRecvrServiceDerived.class));
            }
        }
        return retId;
    }

    public int getServiceCount() {
        return m_localServiceList.size();
    }

    /**
     * Acts only when exactly one local service is stored and always returns 0; it resends the
     * registration fields under Renew_Reg_Local_Srvc and stops the renewal service on an
     * HTS_NOT_AVAILABLE reply.
     */
    public int RenewRegistration () {
        Log.d(TAG, "RenewRegistration: serv size " + m_localServiceList.size());
        if (1 == m_localServiceList.size()) {
            // With exactly one entry the first key is the only key.
            String srvcName = m_localServiceList.keys().nextElement();
            CService serv;
            synchronized (m_localServiceList) {
                serv = m_localServiceList.get(srvcName);
            }
            CServiceConnInterface pService = serv.m_serviceConnInf;
            String msg = "Renew_Reg_Local_Srvc" + "," + srvcName + "," + serv.countConnections
                    + "," + (int) pService.GetConnectionInfo().m_CountStdChannels
                    + "," + (int) pService.GetConnectionInfo().m_CountBulkChannels
                    + ",0,none," + mContext.getPackageName();

            // Send renew registration request to apptalk manager
            String reply = m_rpcClient.sendExternalSyncMsg(msg);
            Log.d(TAG, "RenewRegistration: " + reply);
            if (reply.contentEquals("HTS_NOT_AVAILABLE")) {
                stopRegRenewalService();
            }

        }
        return 0;
    }

    void stopRegRenewalService() {
        mContext.getApplicationContext().stopService(
                new Intent(mContext.getApplicationContext(),
                        RegRecvrServiceDerived.class));
    }

    /**
     * Only Srvc_Unreg_Success stops the renewal service and returns 1; any other reply returns -1.
     */
    public int UnregisterService(CServiceConnInterface pService, int id)
    {
        int retId = -1;
        if (pService != null) {

            // Get the service name from connection interface
            String ServicereqName = pService.GetServiceClass();

            String msg = "Req_Unreg_Local_Srvc" + "," + ServicereqName;

            // Send Unregister local service request to apptalk manager
            String reply = m_rpcClient.sendExternalSyncMsg(msg);
            if (reply.contentEquals("Srvc_Unreg_Success")) {
                stopRegRenewalService();
                retId = 1;
            } else
                retId = -1;

            // The local entry is removed and its connection server cleaned up whatever the manager
            // replied, so local state is dropped even when the manager reports failure.
            synchronized (m_localServiceList) {
                // remove the service class name entry from the lists
                CService serv = m_localServiceList.remove(ServicereqName);
                if (serv != null) {
                    ApptalkUtils
                    .writeToMirrorLogFile("Clean Up from apptalk unregister service");
                    serv.m_connServer.cleanup();
                }
            }
        }
        return retId;
    }

    /**
     * Queries the fixed device name DummyHU and returns the whole reply when its first field is
     * Resp_Con_Available or Resp_Con_Not_Available, otherwise NOT_BINDED; for example
     * Resp_Con_Available,x is returned unchanged.
     */
    public String getRemoteConnectionInfo(String ConnInfo)
    {
        String retval = "NOT_BINDED";
        String msg = "Req_Con_Availability,DummyHU";
        String reply = m_rpcClient.sendExternalSyncMsg(msg);
        Log.d(TAG,"Got reply:" + reply);
        String[] token = reply.split(",",0);

        if(token[0].contentEquals("Resp_Con_Available"))
        {
            retval = reply;
        } else if(token[0].contentEquals("Resp_Con_Not_Available"))
        {
            retval = reply;
        }

        return retval;
    }

    /**
     * Returns 1 for Resp_Srvc_Available, 0 for Resp_Srvc_Not_Available and -1 for any other reply;
     * the reply must match exactly, with no extra fields.
     */
    public int getRemoteServiceInfo(String srvcClass) {
        int retval = -1;
        String msg = "Req_Srvc_Availability" + "," + srvcClass;
        String reply = m_rpcClient.sendExternalSyncMsg(msg);
        if (reply.contentEquals("Resp_Srvc_Available"))
            retval = 1;
        else if (reply.contentEquals("Resp_Srvc_Not_Available"))
            retval = 0;

        return retval;
    }

    /**
     * Adds the interface to the service interest list once, so handleSrvcAvlbl later calls it for
     * events naming its own service class; returns 1 on success or when already present, -1 for
     * null.
     */
    public int subscribeForServiceAvailability(CServiceConnInterface pService) {
        Log.d(TAG, "CApptalk::SubscribeForServiceAvailability:");
        if (pService != null) {
            Log.d(TAG, "Service class received=" + pService.GetServiceClass());
            // Subscribes to both service events once until cleanUp(), regardless of which service
            // asks.
            if (!m_bIsSubscribedForService) {
                m_msgServer.subscribeMsg(CMsgServer.eMsgType.ASYNC,
                        "Srvc_Available", "", "", this);
                m_msgServer.subscribeMsg(CMsgServer.eMsgType.ASYNC,
                        "Srvc_Unavailable", "", "", this);
                m_bIsSubscribedForService = true;
            }
            synchronized (m_SrvcInterestList) {
                // check whether the service class already exists and if not
                // add to the list
                Boolean clientNeedToAdd = true;
                // References are compared, so two distinct objects for the same service class are
                // both added and both notified.
                for (int i = 0; i < m_SrvcInterestList.size(); i++) {
                    if (pService == m_SrvcInterestList.get(i)) {
                        clientNeedToAdd = false;
                        break;
                    }
                }
                if (clientNeedToAdd) {
                    m_SrvcInterestList.add(pService);
                }
                return 1;
            }
        } else {
            return -1;
        }
    }

    /**
     * The static flag makes this subscribe once until cleanUp resets it; RegisterService and the
     * public overload both call it.
     */
    private void subscribeForDeviceAvailability() {
        Log.d(TAG, "m_biIsSubscribedForDevice=" + m_bIsSubscribedForDevice);
        if (false == m_bIsSubscribedForDevice) {
            m_msgServer.subscribeMsg(CMsgServer.eMsgType.ASYNC, "HTS_Conn_Up",
                    "", "", this);
            m_msgServer.subscribeMsg(CMsgServer.eMsgType.ASYNC, "HTS_Conn_Dn",
                    "", "", this);
            m_bIsSubscribedForDevice = true;
        }
    }

    /**
     * Same pattern as subscribeForServiceAvailability, but every listed interface is notified of
     * each device event without filtering by class.
     */
    public int subscribeForDeviceAvailability(CServiceConnInterface pService)
    {
        Log.d(TAG, "CApptalk::subscribeForDeviceAvailability:");
        if (pService != null) {
            Log.d(TAG, "Service class received=" + pService.GetServiceClass());
            subscribeForDeviceAvailability();
            synchronized (m_DeviceInterestList) {
                // check whether the service is already in the device interest list
                Boolean clientNeedToAdd = true;
                for (int i = 0; i < m_DeviceInterestList.size(); i++) {
                    if (pService == m_DeviceInterestList.get(i)) {
                        clientNeedToAdd = false;
                        break;
                    }
                }
                if (clientNeedToAdd) {
                    m_DeviceInterestList.add(pService);
                }
                return 1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Builds a client-side connection server with one connection before asking the manager; on
     * Conn_Available it opens the channels and stores the client, otherwise it cleans the server
     * up and returns -1.
     */
    public int Connect(CServiceConnInterface pClient,
            CApptalkListenerInterface pListener, int serviceId)
    {
        int ret = -1;

        if (pClient != null && pListener != null) {
            String ServicereqName = pClient.GetServiceClass();
            pClient.GetConnectionInfo();

            String msg = "Req_Remote_Client_Con" + "," + ServicereqName + ",0";
            CConnServer conserv = new CConnServer(pClient, pListener, false,
                    this, m_rpcClient, 1);
            String[] data = m_rpcClient.sendExternalSyncMsg(msg).split(",", 0);
            if (data.length > 0) {
                if (data[0].contentEquals("Conn_Available")) {
                    // The reply carries the standard then the bulk channel id after the status, so
                    // Conn_Available,3,4 opens standard channel 3 and bulk channel 4.
                    int stdChId = Integer.parseInt(data[1]);
                    int blkChId = Integer.parseInt(data[2]);

                    // open the std and bulk channel with the serial channel ids
                    // obtained from service manager on head unit
                    conserv.addConnection(stdChId, blkChId);
                    CService serv = new CService();
                    serv.countConnections = 0; // Ignored for client
                    serv.m_appTalkLisnInf = pListener;
                    serv.m_connServer = conserv;
                    serv.m_serviceConnInf = pClient;
                    synchronized (m_remoteServiceList) {
                        m_remoteServiceList.put(ServicereqName, serv);
                    }
                    ret = 1;
                } else {
                    ApptalkUtils
                    .writeToMirrorLogFile("Clean Up from apptalk connect");
                    conserv.cleanup();
                    ret = -1;
                }
            }
        }
        return ret;
    }

    /**
     * Returns 1 only for Req_Discon_Local_Client_Success, but the remote entry is removed and its
     * connection server cleaned up whatever the reply.
     */
    public int Disconnect(CServiceConnInterface pClient, int serviceId)
    {
        int ret = -1;

        if (pClient != null) {
            // Get service name from connection interface
            String ServicereqName = pClient.GetServiceClass();

            String msg = "Req_Remote_Client_Discon" + "," + ServicereqName;

            // Request HU service manager to disconnect the local client
            String[] data = m_rpcClient.sendExternalSyncMsg(msg).split(",", 0);
            if (data.length > 0) {
                if (data[0].contentEquals("Req_Discon_Local_Client_Success")) {
                    ret = 1;
                } else
                    ret = -1;
            }

            // Remove the disconnected client from list of remote services
            synchronized (m_remoteServiceList) {
                CService serv = m_remoteServiceList.remove(ServicereqName);
                // clear the connection of the removed service
                if (serv != null) {
                    serv.m_connServer.cleanup();
                    ApptalkUtils
                    .writeToMirrorLogFile("Clean Up from apptalk disconnect");
                }
            }
        }
        return ret;
    }

    /**
     * Resends the registration request for every stored local service, including ones kept after
     * NOT_BINDED or HTS_NOT_AVAILABLE, and starts the renewal service on each success; other
     * replies are only logged.
     */
    public void onBinderConnect() {

    	Enumeration<String> m_ServiceNameEnum = m_localServiceList.keys();
    	while (m_ServiceNameEnum.hasMoreElements()) {
            String srvcName = m_ServiceNameEnum.nextElement();
            CService serv;
            synchronized (m_localServiceList) {
                serv = m_localServiceList.get(srvcName);
            }
			CServiceConnInterface pService = serv.m_serviceConnInf;
			String msg = "Req_Reg_Local_Srvc" + "," + srvcName + ","
					+ serv.countConnections + ","
					+ (int) pService.GetConnectionInfo().m_CountStdChannels + ","
					+ (int) pService.GetConnectionInfo().m_CountBulkChannels
					+ ",0,none," + mContext.getPackageName();

			// Send Register local service request to apptalk manager
			String reply = m_rpcClient.sendExternalSyncMsg(msg);
			Log.d(TAG, "onBinderConnect request registration " + msg
					+ " reply " + reply);
			if (reply.contentEquals("Srvc_Reg_Sucess")) {
				if (reply.contentEquals("Srvc_Reg_Sucess")) {
					mContext.getApplicationContext().startService(
							new Intent(mContext.getApplicationContext(),
									RegRecvrServiceDerived.class));
				}
			}
    	}
    }

    /**
     * Unlike UnregisterService and Disconnect, sends no request and does not call cleanup on the
     * removed entry; isServer selects the local table, otherwise the remote one.
     */
    public void RemoveConnServ(String ServiceClass, boolean isServer)
    {

        if (isServer) {
            synchronized (m_localServiceList) {
                // remove the service from local services list
                m_localServiceList.remove(ServiceClass);
            }
        } else {
            synchronized (m_remoteServiceList) {
                // remove the service from remote services list
                m_remoteServiceList.remove(ServiceClass);
            }
        }
    }

    // Notifies all the services subscribed for service availability
    void handleSrvcAvlbl(String msg, boolean isAvlbl)
    {
        // msg is already just the service class, the first field of the event value split in
        // run().
        String srvc=msg;
        Log.d(TAG, "CApptalk::handleSrvcAvlbl::message string is::"
              + msg);

        Log.d(TAG, "Service Class extracted=" + srvc);

        // Runs on the worker thread; the lock keeps subscribe calls from changing the list during
        // the loop, and only interfaces whose own class equals the event's class are notified.
        synchronized (m_SrvcInterestList) {
            // Notify all the services subscribed for this service
            for (int i = 0; i < m_SrvcInterestList.size(); i++) {
                if (srvc.contentEquals(m_SrvcInterestList.get(i)
                        .GetServiceClass())) {
                    Log.d(TAG, "Invoking callback");
                    m_SrvcInterestList.get(i).notifySrvcAvlblity(isAvlbl);
                }
            }
        }
    }

    // Notifies all the services subscribed for device availability
    void handleDevAvlbl(String msg, boolean isAvlbl)
    {
        Log.d(TAG, "CApptalk::handleDevAvlbl::message string is::" + msg);

        synchronized (m_DeviceInterestList) {
            // Notify all the services subscribed for device availability
            String[] fields = msg.split(",");
            // The value is linkId,conType and an optional device name; the limit of 3 keeps any
            // commas inside the name in the third field.
            String[] params = msg.split(",", 3);
            String linkId = params[0];
            String conType = params[1];
            String devName = "DummyHU";
            if (fields.length >= 3) {
                Log.d(TAG, "After 1st Split Param0:" + params[0] + " len("
                        + linkId.length() + ") Param1:" + params[1] + " len("
                        + conType.length() + ")");
                // The name is everything after the second comma, so 7,BT,HU,A gives linkId 7,
                // conType BT and name HU,A, and listeners receive 7 and BT-HU,A; with two fields
                // the name stays DummyHU.
                devName = msg.substring(linkId.length() + conType.length() + 2);
                Log.d(TAG, "After 1st Split Param0" + params[0] + "Param1"
                        + params[1] + "Param2" + params[2]);
            } else
                Log.d(TAG, "After 1st Split Param0" + params[0] + "Param1"
                        + params[1]);
            // Overwritten on every device event, up or down, and later mapped by getHwType.
            hwType = devName;
            Log.d(TAG, "handleDevAvlbl: hw: " + hwType);
            devName = conType + "-" + devName;
            for (int i = 0; i < m_DeviceInterestList.size(); i++) {
                Log.d(TAG, "Invoking device avlbl callback" + "with LinkId:"
                        + linkId + "DevDetails" + devName);
                m_DeviceInterestList.get(i)
                .notifyDeviceAvlblity(isAvlbl, linkId, devName);
            }
        }
    }

    /**
     * Splits at the first comma into type and value, so HTS_Conn_Up,7,BT,HU becomes type
     * HTS_Conn_Up and value 7,BT,HU; always returns 1.
     */
    @Override
    public int enqueueMsg(String msg)
    {
        Bundle bundle = new Bundle();
        String[] data = msg.split(",", 2);
        bundle.putString("ASYNC_MSG_TYPE", data[0]);
        bundle.putString("ASYNC_MSG_VALUE", data[1]);

        Message mesg = new Message();
        mesg.setData(bundle);
        // Events are handed to the worker thread so listeners run serially there, off the message
        // server's thread. Until the worker has its handler, run() forwards them later.
        synchronized (m_pending) {
            if (m_handler != null)
                m_handler.sendMessage(mesg);
            else
                m_pending.add(mesg);
        }
        return 1;
    }

    /**
     * Only queues the event and returns; listener callbacks run later on the worker thread.
     */
    @Override
    public void handleAsyncMsg(String msg)
    {
        Log.d(TAG, "Message received in asyncHandler is::" + msg + " enqueueMsg");
        enqueueMsg(msg);
    }

    /**
     * Only ASYNC events are subscribed here; any sync message is answered with null.
     */
    @Override
    public String handleSyncMsg(String data)
    {
        return null;
    }

    /**
     * Runs on the worker thread: prepares a looper, builds the handler on it, installs the handler
     * and flushes parked messages, then blocks in Looper.loop() until cleanUp quits the looper.
     */
    @Override
    public void run()
    {
        Log.d(TAG, "Worker thread started");
        Looper.prepare();

        // Created after Looper.prepare(), so the no-argument Handler binds to this thread's
        // looper.
        Handler handler = new Handler() {
      public void handleMessage(android.os.Message msg) {
          Bundle bundle = msg.getData();
          String msgType = bundle.getString("ASYNC_MSG_TYPE");
          String msgData = bundle.getString("ASYNC_MSG_VALUE");
          Log.d(TAG, "Worker thread started "
                  + "ASYNC_MSG_TYPE "+ msgType + " ASYNC_MSG_VALUE " + msgData);
          // Service events pass only the first field of the value, the service class, while device
          // events pass the whole value to handleDevAvlbl; unknown types are ignored.
          if (msgType.contentEquals("Srvc_Available")) {
              String[] params = msgData.split(",");
              handleSrvcAvlbl(params[0], true);
          } else if (msgType.contentEquals("Srvc_Unavailable")) {
              String[] params = msgData.split(",");
              handleSrvcAvlbl(params[0], false);
          }

          else if (msgType.contentEquals("HTS_Conn_Up"))
              handleDevAvlbl(msgData, true);
          else if (msgType.contentEquals("HTS_Conn_Dn"))
              handleDevAvlbl(msgData, false);
      }
  };
        // enqueueMsg waits on the same lock, so every parked message is sent in arrival order
        // before any later event can reach the handler.
        synchronized (m_pending) {
            m_handler = handler;
            for (Message pending : m_pending)
                handler.sendMessage(pending);
            m_pending.clear();
        }

        Looper.loop();
        Log.d(TAG, "Worker thread stopping ");

    }

    /**
     * Returns the manager's reply to Req_Auth_info,EOP unchanged, or null when that reply is null
     * or empty.
     */
    String getOemSpecificAuthDetails() {
        String msg = "Req_Auth_info" + "," + "EOP";
        String result = m_rpcClient.sendExternalSyncMsg(msg);
        Log.d(TAG,"Got reply:" + result);
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return result;
    }

    /**
     * Identity token created in the constructor and given to the RPC client; setHwType accepts a
     * change only with this exact object.
     */
    private LibLock libLock;
    /**
     * Set by handleDevAvlbl on each device event or through setHwType; stays UNKNOWN until then.
     */
    private String hwType = "UNKNOWN";

    /**
     * Maps HWTYPE_SR1 to one fixed name and any other value except UNKNOWN to a second fixed name;
     * UNKNOWN is returned as is.
     */
    public String getHwType() {
        Log.d(TAG, "getHwType: " + hwType);
        if ("HWTYPE_SR1".equals(hwType)) {
            return "MSIL-NATSA1.0";
        } else if (!"UNKNOWN".equals(hwType)) {
            return "TML-X104";
        }
        return hwType;
    }
    /**
     * Compares by reference, so a different LibLock object is refused and the call only logs.
     */
    public void setHwType(String hwType, LibLock lock) {
        if (lock == this.libLock) {
            Log.d(TAG, "setHwType: PASSED");
            this.hwType = hwType;
        } else {
            Log.d(TAG, "setHwType: FAILED");
        }
    }

// lists of the services interested in device availability and
// in service availability on other devices
    private ArrayList<CServiceConnInterface> m_DeviceInterestList = new ArrayList<CServiceConnInterface>();
    /**
     * Both lists are guarded by locking on the list itself, and entries are added at most once by
     * reference.
     */
    private ArrayList<CServiceConnInterface> m_SrvcInterestList = new ArrayList<CServiceConnInterface>();

}
