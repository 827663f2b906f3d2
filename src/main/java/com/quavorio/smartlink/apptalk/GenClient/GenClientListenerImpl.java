/*
 * Client side of a request, reply and callback exchange over an apptalk connection. methodRequest
 * reads each incoming packet's type from its header. Callbacks and bulk callbacks have their
 * length fields checked and their data handed to the IGenCallback given at construction. API
 * responses are matched by unique id to a pending transaction. callApi builds a request packet,
 * records a transaction in m_Transaction, writes the packet and blocks the calling thread for up
 * to 4000 ms until rcvdApiResponse fills that transaction and notifies it; callApi then parses the
 * reply and removes the entry.
 */
package com.quavorio.smartlink.apptalk.GenClient;

import android.util.Log;

import com.quavorio.smartlink.ApptalkUtils;
import com.quavorio.smartlink.apptalk.ArrayHolder;
import com.quavorio.smartlink.apptalk.CApptalkListener;
import com.quavorio.smartlink.apptalk.CConnection;
import com.quavorio.smartlink.apptalk.EnumGenericSrvcAPI;
import com.quavorio.smartlink.apptalk.EnumPacketType;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Hashtable;

public class GenClientListenerImpl extends CApptalkListener implements IGenServiceProxy {
    private final static String TAG = "GenClientListenerImpl";
    /**
     * Receives the data of each valid callback packet; set once in the constructor.
     */
    IGenCallback genClient;

    /**
     * Pending calls keyed by unique id. callApi adds the entry before writing and removes it
     * after reading reply data or when no reply arrives.
     */
    private Hashtable<Integer, CTransaction> m_Transaction = new Hashtable<Integer, CTransaction>();


    public GenClientListenerImpl(IGenCallback genClient){

        this.genClient = genClient;

    }
    /**
     * Returns the handler's result for the three known packet types and -1 for any other type
     * value.
     */
    public int methodRequest(byte[] request) {
        Log.d(TAG,"Inside methodRequest");
        int size=0,type=0;
        size = getPacketSize(request);
        type = getPacketType(request);

        Log.d(TAG,"Packet Type :"+type +"\tPacket Size :"+size);

        if(type == EnumPacketType.eCallback.ordinal()){
            Log.d(TAG,"Recieved Callback :"+ getMethodName(request) );
            return rcvdCallback(request,size);
        }
        else if(type == EnumPacketType.eBulkCallback.ordinal()){
            Log.d(TAG,"Recieved Callback :"+ getMethodName(request) );
            return rcvdBulkCallback(request,size);
        }
        else if(type == EnumPacketType.eApiResponse.ordinal()){

            Log.d(TAG,"Recieved ApiResponse");
            return rcvdApiResponse(request,size);
        }
        return -1;
    }

    /**
     * Finds the pending call by the reference in the header. A response with no entry, such as one
     * that arrives after callApi gave up and removed it, returns -1. The payload length is the
     * packet size minus the 16-byte header.
     */
    private int rcvdApiResponse(byte[] request, int size) {

        CTransaction tran;

        int uniqueId = getUniqueRef(request);

        if(m_Transaction.containsKey(uniqueId)){
            tran = m_Transaction.get(uniqueId);
            // Data is set before notify so the woken thread's wait loop sees m_pData non-null and
            // stops; the entry stays in the table for callApi to remove.
            tran.setData(getData(request), size - 16);
            Log.d(TAG,"rcvdApiResp "+ApptalkUtils.hexString(getData(request)));
            synchronized(tran.m_ThId) {
                tran.m_ThId.notify();
            }
            return 1;
        }

        return -1;

    }

    private int rcvdCallback(byte[] request,int size) {

        int method = getMethodName(request);
        // Callback layout is a 16-byte header, a big-endian short length at byte 16, then that
        // many data bytes from byte 18; shorter packets are dropped.
        if(request.length < 18) {
            Log.d(TAG,"rcvdCallback: packet too short :"+request.length);
            return -1;
        }
        ByteBuffer buf =ByteBuffer.wrap(request);
        short datalen =buf.getShort(16);
        Log.d(TAG,"Inside rcvdCallback: datasize :"+datalen);
        // Rejects a negative length or one running past the packet end, e.g. a 28-byte packet
        // holds at most 10 data bytes.
        if(datalen < 0 || datalen > request.length - 18) {
            Log.d(TAG,"rcvdCallback: invalid data size :"+datalen);
            return -1;
        }
        byte[] data = new byte[datalen];
        System.arraycopy(request, 18, data, 0,datalen);

        genClient.postData(datalen, data);
        return -1;
    }

    private int rcvdBulkCallback(byte[] request,int size) {

        int method = getMethodName(request);
        // Bulk callbacks carry a 4-byte int length at byte 16, so data starts at byte 20 and
        // lengths above 32767 fit.
        if(request.length < 20) {
            Log.d(TAG,"rcvdBulkCallback: packet too short :"+request.length);
            return -1;
        }
        ByteBuffer buf =ByteBuffer.wrap(request);
        int datalen =buf.getInt(16);
        Log.d(TAG,"Inside rcvdBulkCallback: datasize :"+datalen);
        // For example, a 30-byte packet allows a length of at most 10; anything larger or negative
        // is dropped.
        if(datalen < 0 || datalen > request.length - 20) {
            Log.d(TAG,"rcvdBulkCallback: invalid data size :"+datalen);
            return -1;
        }
        byte[] data = new byte[datalen];
        System.arraycopy(request, 20, data, 0,datalen);

        genClient.postBulkData(datalen, data);
        return -1;
    }

    /**
     * Blocking call that returns the remote result code, or -1 when the reply is malformed or none
     * arrives. On a valid reply, datalen_result[0] gets the reply length and datarsp.mArray the
     * reply bytes. The caller supplies both, with datalen_result at least one element long;
     * neither is written on failure.
     */
    public int callApi(short datalen, byte[] data, short[] datalen_result, ArrayHolder datarsp) {

        Log.d(TAG,"In callApi");

        int result = -1;
        short service_data = 0;
        byte[] buffer;
        int offset = 16;
        int uniqueId = getUniqueId();
        // Request body is a 2-byte length prefix plus the data, so datalen 10 gives size 12 and
        // totalLength 28 with the 16-byte header.
        int class_method_data = (Short.SIZE / Byte.SIZE);
        int size = class_method_data + datalen;
        Log.d(TAG,"Size :"+size);
        int totalLength = offset + size;
        buffer = allocateSendBuff(totalLength);
        offset = putHdrInfo(buffer, totalLength,EnumPacketType.eApiCall.ordinal(),
                EnumGenericSrvcAPI.eCallApi.ordinal(),
                uniqueId);
        Log.d(TAG,"buffer "+ Arrays.toString(buffer));
        service_data = datalen;
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        // The length goes big-endian at the offset returned after the header, and the data is
        // copied right after it; wrap shares the array, so buffer already holds the length.
        byteBuffer.putShort(offset,service_data);
        buffer = byteBuffer.array();
        System.arraycopy(data, 0, buffer, offset+2, datalen);
        offset+=2;
        offset+=service_data;
        CTransaction tran = new CTransaction(Thread.currentThread());
        // Registered before writing so that a fast reply still finds its entry in rcvdApiResponse.
        m_Transaction.put(uniqueId, tran);
        boolean timeout = true;
        CConnection client = getConnObject();
        if(client != null){
            Log.d(TAG,"writing ...buffer content :"+Arrays.toString(buffer));
            // With no connection nothing is sent, and the wait below still runs its full time and
            // ends as a timeout.
            client.write(buffer,totalLength);
            result = 0;
        }
        else {
            result = -1;
        }
        //This block of code will be executed at both failure or success
        synchronized(tran.m_ThId){
            // An interrupt restores the thread's interrupt flag; with no data yet, the call then
            // counts as a timeout.
            try {
                // Values are milliseconds, as wait and currentTimeMillis use them. The loop waits
                // again for the remaining time after an early wakeup, and it skips waiting if the
                // reply already arrived before this block.
                int timeoutSec = 4000;
                long start = System.currentTimeMillis();
                long elapsedTime = 0;
                while (tran.m_pData == null && elapsedTime < timeoutSec) {
                    tran.m_ThId.wait(timeoutSec - elapsedTime);
                    elapsedTime = System.currentTimeMillis() - start;
                }
                // Timeout is decided from whether reply data arrived within the wait.
                if (tran.m_pData == null)
                {
                    Log.d(TAG,"time out");
                }
                else
                {
                    timeout = false;
                }
            }

            catch (InterruptedException e) { e.printStackTrace(); Thread.currentThread().interrupt(); }
        }

        if(timeout) {
            Log.d(TAG,"callApi: No response from remote Service ,calling disconnect..");
            result = -1;
            m_Transaction.remove(uniqueId);
        }

        if(tran.m_pData != null) {
            // Reply layout is a big-endian int result at byte 0, a short data length at byte 4 and
            // data from byte 6. A 10-byte reply can carry rspLen up to 4; a value of 5 is rejected
            // and returns -1.
            if(tran.m_pData.length < 6) {
                Log.d(TAG,"callApi: reply too short :"+tran.m_pData.length);
                m_Transaction.remove(uniqueId);
                return -1;
            }
            ByteBuffer byteBuffer1 = ByteBuffer.wrap(tran.m_pData);

            result =byteBuffer1.getInt();
            Log.d(TAG,"Return value"+result);
            short rspLen = byteBuffer1.getShort(4);
            if(rspLen < 0 || rspLen > tran.m_pData.length - 6) {
                Log.d(TAG,"callApi: invalid reply data len :"+rspLen);
                m_Transaction.remove(uniqueId);
                return -1;
            }
            datalen_result[0] = rspLen;
            Log.d(TAG,"callApi: got reply with data len :"+datalen_result[0]);

            datarsp.mArray = new byte[datalen_result[0]];

            if(datarsp.mArray != null){
                System.arraycopy(tran.m_pData, 6, datarsp.mArray, 0, datalen_result[0]);
                Log.d(TAG,"callApi: got reply with data :"+new String(datarsp.mArray));
            }
            else{
                Log.d(TAG,"callApi: Creation of arraybyte failed ");
            }
            m_Transaction.remove(uniqueId);
        }

        return result;
    }


}
