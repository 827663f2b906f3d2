/*
 * Singleton that registers a SALSrvc with CApptalk through a GenericApptalkListener and forwards
 * outgoing data to that listener. init must run before close. close unregisters with the same id
 * 1, calls cleanUp and drops the service and listener. Posts are skipped silently when no listener
 * exists, that is before init or after close.
 */
package com.quavorio.smartlink.apptalk;

import android.content.Context;

public class SALConnectionController {

    CServiceConnInterface mSALSrvc= null;
    GenericApptalkListener m_appTalkLstnr = null;
    Context m_Context = null;
    CApptalk m_appTalk = null;
    private static SALConnectionController instance = null;

    public static SALConnectionController getInstance() {
        if(instance == null) {
            instance = new SALConnectionController();
        }
        return instance;
    }

    public int init(SALSrvc salSrvc, android.content.Context mContext) {
        m_Context = mContext;

        mSALSrvc = salSrvc;
        // SALSrvc implements ISALSrvc, so this cast succeeds for any init argument.
        m_appTalkLstnr = new GenericApptalkListener((ISALSrvc) mSALSrvc);
        m_appTalk = CApptalk.getInstance(m_Context);
        m_appTalk.RegisterService(mSALSrvc, m_appTalkLstnr, 1);
        // Here registration comes before the device-availability subscription, the reverse of
        // MirroringController.
        m_appTalk.subscribeForDeviceAvailability(mSALSrvc);
        return 0;
    }

    public int close() {
        m_appTalk.UnregisterService(mSALSrvc, 1);
        m_appTalk.cleanUp();
        mSALSrvc = null;
        m_appTalkLstnr = null;
        System.gc();
        return 0;

    }
    public void postData(short methodID, byte[] payload){
        if(m_appTalkLstnr!=null)
            m_appTalkLstnr.postData(methodID,payload);
    }
    public void postBulkData(int eventID, byte[] eventDataBlob){
        if(m_appTalkLstnr!=null)
            m_appTalkLstnr.postBulkData(eventID,eventDataBlob);
    }

}
