/*
 * Process-wide entry point that joins a SALClient to apptalk. init must run first. It gets the
 * CApptalk instance for the context, creates the listener around the client and subscribes the
 * client for device and service availability. connectToService then connects the client and the
 * listener, and callApi forwards requests to the listener.
 */
package com.quavorio.smartlink.apptalk.GenClient;

import android.content.Context;
import android.util.Log;

import com.quavorio.smartlink.apptalk.ArrayHolder;
import com.quavorio.smartlink.apptalk.CApptalk;

public class SALClientConnectionController {
    private final static String TAG = "SALClientConController";

    private static SALClientConnectionController self;
    GenClientListenerImpl m_genCleintListenerImpl = null;
    SALClient m_genClient = null;
    CApptalk m_appTalk = null;
    Context m_context = null;


    /**
     * Created on the first call; every later call returns the same object.
     */
    public static SALClientConnectionController getInstance(){
        if(self == null){
            self = new SALClientConnectionController();
        }
        return self;
    }

    public int init(SALClient client,Context appViewToSupply){
        Log.d(TAG,"init: called");
        m_appTalk = CApptalk.getInstance(appViewToSupply);
        m_genClient = client;
        m_context = appViewToSupply;
        m_genCleintListenerImpl = new GenClientListenerImpl(m_genClient);
        Log.d(TAG,"subscribing for device and service ...");
        m_appTalk.subscribeForDeviceAvailability(m_genClient);
        m_appTalk.subscribeForServiceAvailability(m_genClient);
        return 0;

    }


    /**
     * Does nothing before init. The listener's return code is only logged, so callers learn the
     * outcome from datalen_result and datarsp, which stay unwritten on failure.
     */
    public void callApi(short datalen, byte[] data, short[] datalen_result, ArrayHolder datarsp) {

        if(m_genCleintListenerImpl != null) {
            Log.d(TAG, "calling Api");
            int ret = m_genCleintListenerImpl.callApi(datalen, data, datalen_result, datarsp);
            Log.d(TAG, "Return val" + ret);
        }
    }

    /**
     * Returns -1 before init, otherwise the Connect result for this client and listener, with 0 as
     * the last argument.
     */
    public int connectToService(){
        // Add state check
        if(m_genClient != null && m_genCleintListenerImpl != null)
            return m_appTalk.Connect(m_genClient,m_genCleintListenerImpl,0);
        else
            return -1;
    }
}
