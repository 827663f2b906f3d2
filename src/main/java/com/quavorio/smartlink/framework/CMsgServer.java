/*
 * Routes comma-separated string messages within the process to CMsgRcvrThread receivers, keyed by
 * the text before the first comma. Callers reach the single instance through GetInstance, whose
 * constructor starts a looper thread. Asynchronous posts are queued as Android Messages on that
 * thread and delivered there to every async subscriber of the name; EXTERNAL and ALL posts are
 * also forwarded through the CRPCInterface given to setRpc. Synchronous posts skip the thread and
 * call the one sync subscriber for the name on the caller's thread, returning its reply. Each
 * subscriber table is guarded by locking on the table itself.
 */
package com.quavorio.smartlink.framework;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;

public class CMsgServer  implements Runnable {

    /**
     * Fixed strings shared with senders and receivers. When one leads a message, the part before
     * the first comma is the subscriber lookup key, e.g. "Req_Con_Availability,1" is keyed by
     * "Req_Con_Availability".
     */
    public static final String WAIT_FOR_CONN_RESPONSE = "Wait_For_Conn_Response";
    public static final String REQ_CON_AVAILABILITY = "Req_Con_Availability";
    public static final String CONN_AVAILABLE = "Conn_Available";
    public static final String CONN_UNAVAILABLE = "Conn_Unavailable";
    public static final String REQ_REMOTE_CLIENT_CON = "Req_Remote_Client_Con";
    public static final String RESP_REMOTE_CLIENT_CON = "Resp_Remote_Client_Con";
    public static final String REQ_REMOTE_CLIENT_DISCON = "Req_Remote_Client_Discon";
    public static final String RESP_REMOTE_CLIENT_DISCON = "Resp_Remote_Client_Discon";
    public static final String REQ_SRVC_AVAILABILITY = "Req_Srvc_Availability";
    public static final String RESP_SRVC_AVAILABLE = "Resp_Srvc_Available";
    public static final String RESP_SRVC_NOT_AVAILABLE = "Resp_Srvc_Not_Available";
    public static final String RESP_CON_AVAILABLE = "Resp_Con_Available";
    public static final String RESP_CON_NOT_AVAILABLE = "Resp_Con_Not_Available";
    public static final String REQ_CON_LOCAL_CLIENT = "Req_Con_Local_Client";
    public static final String REQ_DISCON_LOCAL_CLIENT = "Req_Discon_Local_Client";
    public static final String REQ_MIRRORING = "Req_Mirroring";
    public static final String RESP_MIRRORING = "Resp_Mirroring";
    public static final String SRVC_AVAILABLE = "Srvc_Available";
    public static final String SRVC_CONN_SUCCESS = "Srvc_Conn_Success";
    public static final String SRVC_UNAVAILABLE = "Srvc_Unavailable";
    public static final String SL_SUPPORTED_APPS = "Apps_Supported";
    public static final String LAUNCH_APP = "Launch_this_app";
    public static final String RESP_LAUNCH_APP = "Resp_Launch_this_app";
    public static final String STOP_MIRRORING = "Stop_mirroring";
    public static final String DISCON_MIRRORING = "Discon_Mirroring";
    public static final String MODE_MIRRORING = "Mirroring_mode";
    public static final String MODE_HYBRID = "Hybrid_mode";
    public static final String MODE_NONMIRRORING = "NonMirroring_mode";
    public static final String DEV_CONN_AVAILABLE = "Dev_Conn_Available";
    public static final String DEV_CONN_NOT_AVAILABLE = "Dev_Conn_Not_Available";
    public static final String HTS_CONN_UP = "HTS_Conn_Up";
    public static final String HTS_CONN_DN = "HTS_Conn_Dn";
    public static final String LINK_UP = "Link_Up";
    public static final String LINK_DN = "Link_Dn";
    public static final String BT_UP = "BT_Up";
    public static final String BT_DN = "BT_Dn";
    public static final String REQ_REG_LOCAL_SRVC = "Req_Reg_Local_Srvc";

    private static final String TAG = "CMsgServer";
    /**
     * Scopes passed to postSyncMsg and postAsyncMsg and carried in Message.what. INTERNAL stays
     * local. For async posts, EXTERNAL and ALL are delivered locally and also handed to m_rpc.
     * Sync posts act only on INTERNAL.
     */
    public static final int INTERNAL = 0;
    public static final int EXTERNAL = 1;
    public static final int ALL = 2;
    public static final String REQ_UNREG_LOCAL_SRVC = "Req_Unreg_Local_Srvc";
    public static final String RENEW_REG_LOCAL_SRVC = "Renew_Reg_Local_Srvc";
    public static final String SRVC_REG_SUCESS = "Srvc_Reg_Sucess";
    public static final String SRVC_ALREADY_REGISTERED = "Srvc_Already_Registered";
    /**
     * Lazily created singleton, and also the monitor that postAsyncMsg waits on until the looper
     * thread is ready.
     */
    private static CMsgServer self = null;
    /**
     * Set by the looper thread only after m_asyncHandler is assigned; posters block while it is
     * false, so no message is sent through a null handler.
     */
    private boolean m_isHandlerStarted = false;
    private Handler m_asyncHandler;
    /**
     * Outbound channel for EXTERNAL and ALL async messages. It must be set before such a message
     * is handled, since the looper thread calls it without a null check.
     */
    private CRPCInterface m_rpc;
    public void setRpc(CRPCInterface rpc){
        m_rpc = rpc;
    }

    /**
     * Per-name entry of the async table. Its list is changed only while AsyncSubscriberMap is
     * locked, and it may hold the same receiver more than once.
     */
    public class subscribeElem
    {
        public String EventName;
        public ArrayList<CMsgRcvrThread> subscribers;
        public subscribeElem() {
            subscribers = new ArrayList<CMsgRcvrThread>();
        }
    }

    /**
     * Async table: many receivers per name. Sync table: at most one receiver per name, because its
     * reply is returned to the poster.
     */
    private Hashtable<String, subscribeElem> AsyncSubscriberMap = new Hashtable<String, subscribeElem>();
    private Hashtable<String, CMsgRcvrThread> SyncSubscriberMap = new Hashtable<String, CMsgRcvrThread>();

    private Thread AsyncMsgThread;

    /**
     * Selects which table subscribeMsg and unSubscribeMsg work on.
     */
    public enum eMsgType {
        SYNC,
        ASYNC
    };

    /**
     * Synchronized so that concurrent first calls create only one server, and so only one looper
     * thread.
     */
    public static synchronized CMsgServer GetInstance() {
        if (self == null)
            self = new CMsgServer();
        return self;
    }

    /**
     * Starts the looper thread before GetInstance stores the instance in self, which is why run
     * handles a null self.
     */
    private CMsgServer() {

        AsyncMsgThread = new Thread(this);
        AsyncMsgThread.start();
        Log.d(TAG, "Msg Server started");

    }

    /**
     * For SYNC the entry is removed by name alone, whatever handler is passed. For ASYNC one
     * occurrence of handler is removed, and the name is dropped once its list is empty, so lookups
     * then return null rather than an empty list. Returns 0 in every case.
     */
    public int unSubscribeMsg(eMsgType msgType, String msgName, CMsgRcvrThread handler) {
        int result = 0;
        switch (msgType) {
            case SYNC: {
                synchronized (SyncSubscriberMap) {
                    CMsgRcvrThread msgHandlerThread = SyncSubscriberMap.get(msgName);
                    if (msgHandlerThread != null) {
                        SyncSubscriberMap.remove(msgName);
                        Log.d(TAG, "unSubscribeMsg SYNC msg remove new entry to map " + msgName);
                    }
                }

            }
            break;
            case ASYNC: {
                synchronized (AsyncSubscriberMap) {
                    subscribeElem elem = AsyncSubscriberMap.get(msgName);
                    if (elem != null) {
                        // ArrayList.remove drops only the first match, so a receiver subscribed
                        // twice needs two calls before it stops getting the message.
                        if (elem.subscribers.remove(handler)) {
                            Log.d(TAG, "unSubscribeMsg ASYNC msg removing entry from subscribers list " + msgName);
                            if (elem.subscribers.size() == 0) {
                                Log.d(TAG, "unSubscribeMsg ASYNC msg removing entry from Map " + msgName);
                                AsyncSubscriberMap.remove(msgName);
                            }
                        }
                    }

                }

            }
        }
        return result;
    }

    /**
     * Returns 0 in every case. A SYNC name keeps its first receiver, and later SYNC subscriptions
     * for that name are only logged. ASYNC subscriptions append, so subscribing the same receiver
     * twice makes it get each message twice.
     */
    public int subscribeMsg(eMsgType msgType, String msgName, String version, String id, CMsgRcvrThread handler) {
        int result = 0;
        switch (msgType) {
            case SYNC: {
                synchronized (SyncSubscriberMap) {
                    CMsgRcvrThread msgHandlerThread = SyncSubscriberMap.get(msgName);
                    if (msgHandlerThread == null) {
                        SyncSubscriberMap.put(msgName, handler);
                        Log.d(TAG, "Subscribe SYNC msg adding new entry to map " + msgName);
                    }else
                        Log.e(TAG, "Sorry somebody has already subscribed for this sync msg");
                }
            }
            break;
            case ASYNC: {
                synchronized (AsyncSubscriberMap) {
                    subscribeElem event = AsyncSubscriberMap.get(msgName);
                    if (event == null) {

                        event = new subscribeElem();
                        event.EventName = msgName;
                        event.subscribers.add(handler);
                        AsyncSubscriberMap.put(msgName, event);
                        Log.d(TAG, "Subscribe ASYNC msg adding new entry to map " + msgName);
                    } else {
                        Log.d(TAG, "Subscribe ASYNC msg updating subscriber element in map " + msgName);
                        event.subscribers.add(handler);
                    }
                }
            }
            break;
        }
        return result;
    }

    /**
     * Runs the receiver's handleSyncMsg on the calling thread and returns its reply. Returns an
     * empty string when scope is not INTERNAL or nobody has subscribed to the name. Example:
     * "Req_Con_Availability,1" looks up "Req_Con_Availability" and passes the whole string to that
     * receiver.
     */
    public String postSyncMsg(String message, int scope) {
        String result = "";
        switch (scope) {
            case INTERNAL: {
                String[] out = message.split(",", 0);
                Log.d(TAG, "postSyncMsg " + message + " " + out[0]);
                // The lookup holds the table lock but the handler call below does not, so a
                // receiver may subscribe or unsubscribe from inside handleSyncMsg.
                CMsgRcvrThread msgHandlerThread = getSyncMsgRcvrObj(out[0]);
                if (msgHandlerThread != null) {
                    result = msgHandlerThread.handleSyncMsg(message);
                    Log.d(TAG, "postSyncMsg reply " + result);
                }
            }
            break;
            // ALL falls through to EXTERNAL and default, so it also returns the empty string.
            case ALL: {
            }
            case EXTERNAL:
            default:
                break;

        }
        return result;
    }

    /**
     * Packs the text into a Bundle and the scope into what, then queues the message on the looper
     * thread and returns without waiting for delivery. It can block only until that thread has
     * created its handler.
     */
    public void postAsyncMsg(String message, int scope) {

        Bundle messageBundle = new Bundle();
        messageBundle.putString("ASYNC_MSG",message);
        Message asyncMsg = new Message();
        asyncMsg.setData(messageBundle);
        asyncMsg.what = scope;
        Log.d(TAG, "postAsyncMsg "+ message);

        synchronized (self) {
            // The loop guards against spurious wakeups. An interrupt is printed and the wait goes
            // on.
            while (!m_isHandlerStarted)
                try {
                    self.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
        }
        // The looper thread runs messages one at a time in the order they were queued, so every
        // async receiver is called from that single thread.
        m_asyncHandler.sendMessage(asyncMsg);
    }

    public CMsgRcvrThread getSyncMsgRcvrObj(String messageName) {
        synchronized (SyncSubscriberMap) {
            return SyncSubscriberMap.get(messageName);
        }
    }

    /**
     * Returns a copy of the subscriber list, so receivers may subscribe or unsubscribe while it
     * is walked, or null when nobody is subscribed.
     */
    public ArrayList<CMsgRcvrThread> getAsyncMsgRcvrObj(String messageName) {
        Log.d(TAG, "getAsyncMsgRcvrObj " + messageName + " "+AsyncSubscriberMap.size());
        synchronized (AsyncSubscriberMap) {
            ArrayList<CMsgRcvrThread> result = null;
            subscribeElem msg = AsyncSubscriberMap.get(messageName);
            if (msg != null) {
                result = new ArrayList<CMsgRcvrThread>(msg.subscribers);
            } else
                Log.d(TAG, "getAsyncMsgRcvrObj no entry available " + messageName);

            return result;
        }
    }

    @Override
    public void run() {
        Log.d(TAG, "Async thread started");
        // The no-argument Handler below binds to the current thread's Looper, so prepare must come
        // first or construction fails.
        Looper.prepare();
        m_asyncHandler = new Handler() {
            public void handleMessage(Message msg) {
                // process incoming messages here
                int scope = msg.what;
                String message = msg.getData().getString("ASYNC_MSG");
                ArrayList<CMsgRcvrThread> msgHandler = null;
                Log.d(TAG, "Async thread got msg "+message);
                switch (scope) {
                    case INTERNAL:
                        // Limit 2 splits at the first comma only. out[0] is the name, and the
                        // receivers get the full, unsplit message.
                        String[] out = message.split(",", 2);
                        if (out.length > 0) {
                            msgHandler = getAsyncMsgRcvrObj(out[0]);
                            if (msgHandler != null) {
                                for(int index = 0; index < msgHandler.size(); index++)
                                    msgHandler.get(index).handleAsyncMsg(message);
                            }
                        }
                        break;
                    case ALL:
                    case EXTERNAL:
                        // Local subscribers are served first, then the same text is forwarded
                        // through m_rpc.
                        out = message.split(",", 2);
                        if (out.length > 0) {
                            msgHandler = getAsyncMsgRcvrObj(out[0]);
                            if (msgHandler != null) {
                                for(int index = 0; index < msgHandler.size(); index++)
                                    msgHandler.get(index).handleAsyncMsg(message);
                            }
                        }
                        m_rpc.sendExternalAsyncMsg(message);
                        break;
                    default:
                        break;
                }
            }
        };

        // The constructor starts this thread before GetInstance assigns self, so self can still be
        // null here. In that case the flag is set under this server's own lock, the one posters
        // wait on, and they are notified.
        if(self != null) {
            synchronized (self) {
                m_isHandlerStarted = true;
                self.notify();
            }
        }else
            synchronized (this) {
                m_isHandlerStarted = true;
                notify();
            }
        // Blocks for the life of the thread, dispatching queued messages to handleMessage.
        Looper.loop();
    }
}
