/*
 * Runs a per-service connection manager on its own Looper thread. The constructor subscribes to
 * async messages from the CMsgServer singleton and starts a worker. enqueueMsg turns each received
 * message into a type/value Bundle, which the worker's Handler dispatches. Connect and disconnect
 * requests add or remove CConnection entries in a table keyed by standard channel id, keep the
 * standard and bulk channel counts in conInfo, and answer over the CRPCClient. Mirroring requests
 * parse head unit and encoder settings, store a mirroring connection and start the
 * CApptalkMirroring singleton, and notifyTouchEvt forwards touch data to it once mirroring has
 * started. cleanup runs once: it closes every connection, shuts the worker down, unsubscribes and
 * reports disconnection.
 */
package com.quavorio.smartlink.apptalk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.quavorio.smartlink.ApptalkUtils;
import com.quavorio.smartlink.CRPCClient;
import com.quavorio.smartlink.apptalk.mirroring.CHeadUnitMeta;
import com.quavorio.smartlink.apptalk.mirroring.CMirrorConfig;
import com.quavorio.smartlink.apptalk.mirroring.exception.DeviceNotSupportedException;
import com.quavorio.smartlink.apptalk.mirroring.exception.VirtualDisplayNotCreatedException;
import com.quavorio.smartlink.framework.CMsgRcvrThread;
import com.quavorio.smartlink.framework.CMsgServer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;

public class CConnServer extends CMsgRcvrThread
{
    private static final String TAG = "CConnServer";
    public static final int MIRRORING_TOUCHEVTDATASIZE = 24;
	
    /**
     * Open connections keyed by standard channel id; iteration and multi-step updates lock on the
     * table itself.
     */
    private Hashtable<Integer, CConnection> m_connList = new Hashtable<Integer, CConnection>();
    private CServiceConnInterface m_srvConnInf;
    private CApptalkListenerInterface m_appTalkListInf;
    private CApptalk m_appTalk;
    /**
     * Channel counts shared with the connected and disconnected callbacks; a channel counts as
     * bulk only when its bulk id is above 10, and each add and its matching remove must adjust
     * both counts the same way.
     */
    private CConnInfo conInfo = new CConnInfo();
    private boolean m_isServer = false;
    /**
     * Set by the first cleanup call, so later calls return at once.
     */
    private boolean m_dirty = false;
    /**
     * Upper limit on stored connections; a connect request is refused once the table holds this
     * many.
     */
    private int m_connCount;
    private CMsgServer m_msgserver = CMsgServer.GetInstance();
    /**
     * Created by run() on the worker thread and written only under the m_pending lock; volatile so
     * other threads see it once set.
     */
    private volatile Handler m_handler;
    /**
     * Bundles held by enqueueMsg while the Handler does not exist yet; run() drains it.
     */
    private final ArrayList<Bundle> m_pending = new ArrayList<Bundle>();
    private Thread worker;
    /**
     * Gates notifyTouchEvt; set by startMirroring before the mirroring create call, cleared by
     * stopMirroring.
     */
    private  boolean m_MirroringStarted = false;
    private CRPCClient m_rpc = null;

    public CConnServer(CServiceConnInterface srvConnInf, CApptalkListenerInterface appTalkListInf, boolean bIsServer, CApptalk appTalk,CRPCClient rpc, int connCount)
    {        
        // The subscriptions come before the worker starts, and m_handler stays null until run()
        // creates it. Until then, enqueueMsg holds messages, and run() forwards them once it exists.
        m_msgserver.subscribeMsg(CMsgServer.eMsgType.ASYNC, "Req_Remote_Client_Con", "", "", this);
        m_msgserver.subscribeMsg(CMsgServer.eMsgType.ASYNC, "Req_Remote_Client_Discon", "", "", this);
        m_msgserver.subscribeMsg(CMsgServer.eMsgType.ASYNC, "Req_Mirroring", "", "", this);
        m_msgserver.subscribeMsg(CMsgServer.eMsgType.ASYNC, "Stop_mirroring", "", "", this);
        m_msgserver.subscribeMsg(CMsgServer.eMsgType.ASYNC, "Srvc_Available", "", "", this);
        m_msgserver.subscribeMsg(CMsgServer.eMsgType.ASYNC, "Srvc_Unavailable", "", "", this);
        m_msgserver.subscribeMsg(CMsgServer.eMsgType.ASYNC, "HTS_Conn_Dn", "", "", this);
        m_srvConnInf = srvConnInf;
        m_appTalkListInf = appTalkListInf;
        m_isServer = bIsServer;
        m_appTalk = appTalk;
        m_rpc = rpc;
        m_connCount = connCount;
        worker = new Thread(this);
        worker.start();
    }
    
    /**
     * Tears down in this order: closes and clears connections, asks the worker to quit, resets the
     * counts, drops the subscriptions, then reports disconnected on a separate thread so this call
     * does not wait on the callback.
     */
    public void cleanup()
    {
        if(m_dirty)
            return;
        
        m_dirty = true;
                
        synchronized(m_connList)
        {
            if(m_connList.size() != 0)
            {
                for (int key: m_connList.keySet()) 
                {
                    CConnection conn = m_connList.get(key);
                    conn.close();
                }
            }
            m_connList.clear();
            
        }
               
     // send a message SHUTDOWN to the worker thread. the worker will quit the thread
        // The worker quits its Looper on this message. When cleanup runs on the worker itself, the
        // message is handled only after the current handleMessage returns.
        enqueueMsg("SHUTDOWN,1");
        
        if(worker != null && worker.isAlive())
            worker.interrupt();
        
        conInfo.m_CountBulkChannels = 0;
        conInfo.m_CountStdChannels = 0;
        m_msgserver.unSubscribeMsg(CMsgServer.eMsgType.ASYNC, "Req_Remote_Client_Con", this);
    	m_msgserver.unSubscribeMsg(CMsgServer.eMsgType.ASYNC, "Req_Remote_Client_Discon", this);
    	m_msgserver.unSubscribeMsg(CMsgServer.eMsgType.ASYNC, "Req_Mirroring", this);
    	m_msgserver.unSubscribeMsg(CMsgServer.eMsgType.ASYNC, "Stop_mirroring", this);
    	m_msgserver.unSubscribeMsg(CMsgServer.eMsgType.ASYNC, "Srvc_Available", this);
    	m_msgserver.unSubscribeMsg(CMsgServer.eMsgType.ASYNC, "Srvc_Unavailable", this);
    	m_msgserver.unSubscribeMsg(CMsgServer.eMsgType.ASYNC, "HTS_Conn_Dn", this);

    	// Passes the shared conInfo, whose counts were zeroed just above, so the callback sees no
    	// open channels.
    	Thread disconThread = new Thread(new Runnable(){

			@Override
			public void run() {
                ApptalkUtils.writeToMirrorLogFile("Called disconnected() callback");
                m_srvConnInf.disconnected(conInfo);
            }
		});
        disconThread.start();
        ApptalkUtils.writeToMirrorLogFile("Clean Up Done");
        Log.d(TAG,"cleanUp");
    }
    
    /**
     * Id 0 means every connection: a client tears the whole server down through cleanup, while a
     * server only closes and clears its connections and zeroes the counts, keeping its
     * subscriptions and worker so it can accept new connects. Any other id removes just that
     * entry, and an unknown id does nothing.
     */
    public void removeConnection(int conID)
    {
        synchronized(m_connList)
        {
            if(conID == 0)
            {
                if(m_isServer == false)
                {
                    ApptalkUtils.writeToMirrorLogFile("Clean Up from remove connection");
                    cleanup();    
                }else{
                    
                    ApptalkUtils.writeToMirrorLogFile("removeConnection: " + m_connList.size());
                    if(m_connList.size() != 0)
                    {
                        for (int key: m_connList.keySet()) 
                        {
                            CConnection conn = m_connList.get(key);
                            conn.close();
                        }                        
                    }
                    m_connList.clear();
                    conInfo.m_CountBulkChannels = 0;
                    conInfo.m_CountStdChannels = 0;
                }
                
            }else
            { 
                CConnection conn = m_connList.remove(conID);
                if (conn != null) {
                	// Mirrors the increments in addConnection and startMirroring: a connection
                	// with bulk id 12 lowers both counts, one with bulk id 5 only the standard
                	// count.
                	if(conn.m_blkChId > 10)
                		conInfo.m_CountBulkChannels--;
                    conInfo.m_CountStdChannels--;
                    conn.close();
                } 
            }
        }
    }
    
    public void addConnection(int stdId, int bulkID)
    {
        // Connections are keyed by standard channel id. A second request with the same stdId
        // closes and replaces the stored entry, so the counts stay balanced. The old one is
        // closed before the new one connects, so its Disconnect does not reach the new one.
        CConnection old = m_connList.get(stdId);
        if(old != null)
            dropConnection(stdId, old);
        // Passes mode byte 0 and touch channel -1, where startMirroring passes 1 and its touch
        // channel id.
        CConnection conn = new CConnection(m_appTalkListInf, stdId, bulkID, m_rpc, this, (byte) 0, -1);
        synchronized(m_connList)
        {
            m_connList.put(stdId, conn);
        }
        conInfo.m_CountStdChannels++;
        if(bulkID > 10)
        	conInfo.m_CountBulkChannels++;
        
        ApptalkUtils.writeToMirrorLogFile("Added new connection");
        // The callback runs on its own thread, so the caller goes on without waiting; it receives
        // the shared conInfo object, not a snapshot of the counts.
        Thread connectedThread = new Thread(new Runnable(){

            @Override
            public void run() {
                ApptalkUtils.writeToMirrorLogFile("Called connected() callback");
                Log.d(TAG,"Called connected() callback testing");
                m_srvConnInf.connected(conInfo);
                ApptalkUtils.writeToMirrorLogFile("connected() callback returned");
                Log.d(TAG,"connected() callback returned testing");
            }
        });
        connectedThread.start();
    }
    
    public boolean isMirroringStarted() {
        return m_MirroringStarted;
    }
    
    /**
     * Reads a touch record from the first 12 bytes in ByteBuffer's default big-endian order:
     * pointer id short at offset 0, action short at 2, x int at 4, y int at 8; later bytes are
     * ignored. For example, bytes 00 01 00 00 00 00 01 90 00 00 00 C8 give pointer 1, action 0, x
     * 400, y 200.
     */
    public void notifyTouchEvt(byte[] data){
        if (data == null || data.length < 12) {
            Log.d(TAG, "notifyTouchEvt: touch event data too short");
            return;
        }
        if ((m_srvConnInf != null) && (m_MirroringStarted)) {
            ByteBuffer buf = ByteBuffer.wrap(data, 0, data.length);
            short pointerId = buf.getShort(0);
            short action = buf.getShort(2);
            int x = buf.getInt(4);
            int y = buf.getInt(8);
            CApptalkMirroring.getInstance().eventReceived(m_srvConnInf, 0, pointerId, action, x, y);
        }
    }
    
    /**
     * Clears the flag first, so notifyTouchEvt stops forwarding before the mirroring singleton is
     * destroyed, then tells the remote side with Discon_Mirroring.
     */
    public void  stopMirroring()  {
        Log.d(TAG,"Stop Mirroring called");
        ApptalkUtils.writeToMirrorLogFile("Stop mirroring called");
        m_MirroringStarted = false;
        m_srvConnInf.notifySecondaryScreenDisconnect();
        CApptalkMirroring.getInstance().destroy();
        m_rpc.sendExternalSyncMsg("Discon_Mirroring");
    }

    /**
     * Returns the mirroring create status: -1, -2 and -3 drop the new connection, -4 means the
     * virtual display was not created, and a DeviceNotSupportedException returns its own error
     * code. The connection is stored and counted before create runs, so each failure path goes
     * through dropConnection to undo that. A null CApptalk throws a NullPointerException that is
     * not caught here; the Req_Mirroring handler turns it into reply code 0.
     */
    public int startMirroring(int stdChId,int blkChId,CHeadUnitMeta hU_Meta,CMirrorConfig mirrorConfig, int touchGenChId) {
        CConnection conn = new CConnection(m_appTalkListInf, stdChId, blkChId, m_rpc, this, (byte) 1, touchGenChId);

        synchronized(m_connList)
        {
            m_connList.put(stdChId, conn);
        }
        conInfo.m_CountStdChannels++;
        if(blkChId > 10)
        	conInfo.m_CountBulkChannels++;
        // Set before create, so touch events that arrive during setup are already forwarded.
        m_MirroringStarted = true;
        int initStatus = -1;
        try {
            CApptalk apptalkObj = CApptalk.getInstance();
            if(apptalkObj != null)  {
                Log.d(TAG,"Creating CApptalkMirroring instance");
                //send start mirroring
                CApptalkMirroring mirrorObj = CApptalkMirroring.getInstance();
                initStatus = mirrorObj.create(apptalkObj.getContext(), hU_Meta,mirrorConfig, this,conn);
                ApptalkUtils.writeToMirrorLogFile("Mirroring INIT returned. RespCode: " + initStatus);
                if (initStatus == -3 || initStatus == -2 || initStatus ==-1) {
                    dropConnection(stdChId, conn);
                }else {
                    Log.d(TAG, "startMirroring: audio format:: " + hU_Meta.getAudioNotificationMethod());
                    m_appTalk.saveHeadUnitAudioFormat(hU_Meta.getAudioNotificationMethod());
                    m_srvConnInf.notifySecondaryScreenAvailability(hU_Meta);
                    ApptalkUtils.writeToMirrorLogFile("Notified SSA");
                }

            }else  {
                throw new NullPointerException("apptalk is null");
            }
        } catch ( VirtualDisplayNotCreatedException e) {
            e.printStackTrace();
            dropConnection(stdChId, conn);
            initStatus = -4;
        }catch (DeviceNotSupportedException exception ){
            exception.printStackTrace();
            ApptalkUtils.writeToMirrorLogFile("Mirroring INIT failed. ErrorCode: " + exception.getErrorCode());
            dropConnection(stdChId, conn);
            initStatus = exception.getErrorCode();
        }

        return initStatus;
    }

    // Removes the connection if it is still the stored one, and closes it. Closing a mirroring
    // connection also stops mirroring.
    private void dropConnection(int stdId, CConnection conn)
    {
        synchronized(m_connList)
        {
            // Identity check: if another connection has since taken this id, the table and counts
            // stay as they are and only this conn is closed.
            if(m_connList.get(stdId) == conn)
            {
                m_connList.remove(stdId);
                if(conn.m_blkChId > 10)
                    conInfo.m_CountBulkChannels--;
                conInfo.m_CountStdChannels--;
            }
        }
        conn.close();
    }

    /**
     * Splits at the first comma only: "Req_Remote_Client_Con,svc,3,12" becomes type
     * "Req_Remote_Client_Con" and value "svc,3,12", and a message with no comma gets an empty
     * value. Always returns 1.
     */
    public int enqueueMsg(String msg)
    {
        // enqueue the message and signal the worker thread
        Bundle bundle = new Bundle();
        String[] vals = msg.split(",", 2);
        bundle.putString("ASYNC_MSG_TYPE", vals[0]);
        bundle.putString("ASYNC_MSG_VALUE", vals.length > 1 ? vals[1] : "");
        ApptalkUtils.writeToMirrorLogFile("Called enqueueMsg() : "+msg);
        // The check and the add share the lock that run() holds while publishing the Handler, so
        // no message can land in m_pending after it has been drained.
        synchronized(m_pending)
        {
            if(m_handler != null)
            {
                Message hmsg = new Message();
                hmsg.setData(bundle);
                m_handler.sendMessage(hmsg);
            }
            else
                m_pending.add(bundle);
        }
        return 1;
    }
    
    /**
     * Called for each subscribed async message and does no work itself, so all handling happens on
     * the worker thread in arrival order.
     */
    public void handleAsyncMsg(String data)
    {
        // Process the data received from the subscribed message on the worker thread
        Log.d(TAG, "Message received in asyncHandler is::" + data + " enqueueMsg");
        enqueueMsg(data);
    }
    
    /**
     * Sync messages get an empty reply.
     */
    public String handleSyncMsg(String data)
    {
        return "";
    }

    
    /**
     * Must run on the thread started by the constructor: Looper.prepare binds a Looper to this
     * thread and the Handler below is tied to it, so every handleMessage call runs here.
     */
    public void run() 
    {
        Log.d(TAG, "Worker thread started");
        
        Looper.prepare();
        // Dispatches on the message type. Connect, disconnect, unavailable and mirroring payloads
        // are comma-separated with the service class first, and ones naming another class are
        // ignored without a reply.
        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) 
            {
                String action, data;
                Bundle bundle = msg.getData();
                
                action = bundle.getString("ASYNC_MSG_TYPE");
                data = bundle.getString("ASYNC_MSG_VALUE");
                
                Log.d(TAG, "Worker thread started " 
                          + "ASYNC_MSG_TYPE " + action + " "
                          + "ASYNC_MSG_VALUE " + data );
                ApptalkUtils.writeToMirrorLogFile("ASYNC_MSG_TYPE : "+ action + " "
                          + "ASYNC_MSG_VALUE : " + data);
                
                if (action.contentEquals("Req_Remote_Client_Con")) 
                {
                    String[] values = data.split(",");
                    String response;
                    int result = 0;
                    if(values[0].contentEquals(m_srvConnInf.GetServiceClass())) 
                    {
                        // Accepts only as a server, below the connection limit, and with class,
                        // std id and bulk id present; with m_connCount 2 and two stored
                        // connections the reply is "Resp_Remote_Client_Con,<class>,0". The size is
                        // checked before any replacement, so re-requesting an existing id at the
                        // limit is refused too.
                        if(m_isServer && m_connList.size() < m_connCount && values.length > 2) 
                        {
                            int stdId = Integer.parseInt(values[1]);
                            int blkId = Integer.parseInt(values[2]);
                            addConnection(stdId, blkId);
                            result = 1;
                        }
                        response = "Resp_Remote_Client_Con" + "," + m_srvConnInf.GetServiceClass() + "," + result;
                        Log.d(TAG, "Con response sent is:" + response);
                        m_rpc.sendExternalSyncMsg(response);
                    }
                }
                else if (action.contentEquals("Req_Remote_Client_Discon")) 
                {
                    String[] values = data.split(",");
                    String response;
                    if(values.length > 1 && values[0].contentEquals(m_srvConnInf.GetServiceClass())) 
                    {
                        int stdId = Integer.parseInt(values[1]);
                        
                        response = "Resp_Remote_Client_Discon"  + "," + m_srvConnInf.GetServiceClass();
                        
                        Log.d(TAG, "Discon response sent is:" + response);
                        // The reply goes out before the removal, and a std id of 0 here removes
                        // every connection as removeConnection describes.
                        m_rpc.sendExternalSyncMsg(response);
                        
                        removeConnection(stdId);
                    }
                }
                else if (action.contentEquals("Srvc_Available")) 
                {
                    data.split(",");
                }
                else if (action.contentEquals("Srvc_Unavailable")) 
                {
                    String[] values = data.split(",");
                    if(values[0].contentEquals(m_srvConnInf.GetServiceClass())) 
                    {
                        // Deregisters from CApptalk before cleanup, which also queues SHUTDOWN for
                        // this Looper.
                        m_appTalk.RemoveConnServ(m_srvConnInf.GetServiceClass(), m_isServer);
                        ApptalkUtils.writeToMirrorLogFile("Clean Up from SRVC_UNAVAILABLE event");
                        cleanup();
                    } 
                }
                else if (action.contentEquals("SHUTDOWN")) 
                {
                    Log.d(TAG, "Need to shutdown");
                    // Ends Looper.loop() in run(); messages still queued behind this one are
                    // dropped, not handled.
                    Looper.myLooper().quit();
                }else if(action.contentEquals("HTS_Conn_Dn")){
                    Log.d(TAG, "Remote device disconnected");
                    ApptalkUtils.writeToMirrorLogFile("HTS_CONN_DN received. Remove conn");
                    // Treated as a disconnect of every connection, so a client cleans up fully and
                    // a server only empties its table.
                    removeConnection(0);
                }else if(action.contentEquals("Req_Mirroring")){
                    Log.d(TAG, "REQ_MIRRORING msg rcvd");
                    String[] values = data.split(",");
                    String response;
                    // Needs at least seven fields: class, std id, bulk id, width, height, density
                    // and a string for CHeadUnitMeta; fields 7 to 16 are optional and keep their
                    // defaults when absent. For example, "svc,5,12,800,480,160,x" leaves touch
                    // channel, bitrate, fps, profile, level and control channel at -1 and iframe
                    // at -9, with profile and level enabled and the packet separator off.
                    if(values.length > 6 && values[0].contentEquals(m_srvConnInf.GetServiceClass()))
                    {
                        int stdId = Integer.parseInt(values[1]);
                        int blkId = Integer.parseInt(values[2]);
                        int hu_width = Integer.parseInt(values[3]);
                        int hu_height = Integer.parseInt(values[4]);
                        int hu_density =  Integer.parseInt(values[5]);
                        String idata = values[6];
                        int touchGenChId = -1;
                        if(values.length > 7){
                            touchGenChId = Integer.parseInt(values[7]);
                        }
                        
                        int bitrate = -1;
                        if(values.length > 8)
                            bitrate = Integer.parseInt(values[8]);
                        
                        int fps = -1;
                        if(values.length > 9)
                            fps =  Integer.parseInt(values[9]);
                        
                        int iframe = -9;
                        if(values.length > 10)
                            iframe = Integer.parseInt(values[10]);
                        
                        boolean enableProfile = true;
                        // Any nonzero value enables here, while field 16 below enables only on
                        // exactly 1.
                        if(values.length > 11)
                            enableProfile = Integer.parseInt(values[11]) == 0 ? false : true;
                        
                        boolean enableLevel = true;
                        if(values.length > 12)
                            enableLevel = Integer.parseInt(values[12]) == 0 ? false : true;
                        
                        int mirrorProfile = -1;
                        if(values.length > 13)
                            mirrorProfile = Integer.parseInt(values[13]);
    
                        int mirrorLevel = -1;
                        if(values.length > 14)
                            mirrorLevel = Integer.parseInt(values[14]);

                        int controlChannelID = -1;
                        if(values.length > 15)
                            controlChannelID = Integer.parseInt(values[15]);

                        boolean enablePacketSeparator = false;
                        if(values.length > 16)
                            enablePacketSeparator = (Integer.parseInt(values[16]) == 1);
   
                        Log.d(TAG, "stdChId="+stdId);
                        Log.d(TAG, "blkChId="+blkId);
                        Log.d(TAG, "genDataChId="+touchGenChId+" bitrate="+bitrate+" fps="+fps
                                +" iframe="+iframe+" enableProfile="+enableProfile
                                +" enableLevel="+enableLevel+" profile="+mirrorProfile
                                +" level="+mirrorLevel);
                        try {
                            // Reply codes: 2 without overlay permission, 1 on success, the
                            // negative startMirroring status on failure, and 0 when a
                            // NullPointerException escapes.
                            if(!ApptalkUtils.canDrawOverlayViews(m_appTalk.getContext())){
                                Log.d(TAG, "cannot draw overlays, needs permission");
                                response = "Resp_Mirroring"  + "," + m_srvConnInf.GetServiceClass()+","+2;
                            }else{
                                Log.d(TAG, "start mirroring called");
                                CHeadUnitMeta hu_Meta = new CHeadUnitMeta(hu_width, hu_height, hu_density, idata, controlChannelID);
                                CMirrorConfig mirrorConfig = new CMirrorConfig();
                                mirrorConfig.setMirrorBitRate(bitrate);
                                mirrorConfig.setMirrorFps(fps);
                                mirrorConfig.setMirrorIframe(iframe);
                                mirrorConfig.setProfileEnabled(enableProfile);
                                mirrorConfig.setLevelEnabled(enableLevel);
                                mirrorConfig.setMirrorProfile(mirrorProfile);
                                mirrorConfig.setMirrorLevel(mirrorLevel);
                                mirrorConfig.setPacketSeparatorEnabled(enablePacketSeparator);
                                int result = startMirroring(stdId,blkId, hu_Meta, mirrorConfig, touchGenChId);
                                if(result < 0){
                                    Log.d(TAG, "start mirroring failed");
                                    response = "Resp_Mirroring"  + "," + m_srvConnInf.GetServiceClass()+","+result;
                                }else{
                                    Log.d(TAG, "start mirroring completed");
                                    response = "Resp_Mirroring"  + "," + m_srvConnInf.GetServiceClass()+","+1;
                                }
                            }

                        }catch(NullPointerException e){
                            e.printStackTrace();
                            response = "Resp_Mirroring"  + "," + m_srvConnInf.GetServiceClass()+","+0;
                        }
                        m_rpc.sendExternalSyncMsg(response);
                    }

                }else if(action.contentEquals("Stop_mirroring")){
                    String[] values = data.split(",");
                    Log.d(TAG, "stop mirroring called" + values[0]);
                    if(values.length > 1 && values[0].contentEquals(m_srvConnInf.GetServiceClass()))
                    {
                        Integer.parseInt(values[1]);
                    }

                }
            }   
        };
        
        // Publishes the Handler and forwards the held messages under one lock, so messages queued
        // before it existed are handled first and in their original order.
        synchronized(m_pending)
        {
            m_handler = handler;
            for (Bundle pending : m_pending)
            {
                Message pmsg = new Message();
                pmsg.setData(pending);
                handler.sendMessage(pmsg);
            }
            m_pending.clear();
        }
        
        // Blocks until the SHUTDOWN message quits the Looper.
        Looper.loop();
        Log.d(TAG,"Worker thread stopping ");
    }
}
