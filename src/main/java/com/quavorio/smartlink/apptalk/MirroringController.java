/*
 * Singleton that connects a mirroring service to the CApptalk instance and tracks which activity
 * is being mirrored. Each InitMirroring overload stores the context and service, gives the service
 * the context, gets CApptalk for that context and registers the service with a listener under id
 * 1. CloseMirroring undoes that registration. MirrorThis and pauseMirroring record or clear the
 * mirrored activity in MirroringActivityState's static fields. CloseMirroring relies on m_appTalk
 * and m_mirroringSrvc having been set by an InitMirroring overload first.
 */
package com.quavorio.smartlink.apptalk;

import android.app.Activity;
import android.content.Context;

import com.quavorio.smartlink.apptalk.mirroring.CMirroringClientMetaInf;
import com.quavorio.smartlink.apptalk.mirroring.MirroringActivityState;
import com.quavorio.smartlink.apptalk.mirroring.exception.InvalidObjectException;

public class MirroringController {

    BasicMirroringSrvc m_mirroringSrvc = null;
    CApptalkListenerInterface m_appTalkLstnr = null;
    Context m_Context = null;
    CApptalk m_appTalk = null;
    private static MirroringController instance = null;

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static MirroringController getInstance() {
        if(instance == null) {
            instance = new MirroringController();
        }
        return instance;
    }

    //used when its just mirroring service without any mirroring supporting apptalk services
    public int InitMirroring(BasicMirroringSrvc mirroringSrvc , android.content.Context mContext) {
        // This variant uses a DummyApptalkListener instead of a caller's listener and, unlike the
        // three-argument overload, does not subscribe the service for device availability.
        m_Context = mContext;

        m_mirroringSrvc = mirroringSrvc;
        m_appTalkLstnr = new DummyApptalkListener();
        m_mirroringSrvc.setContext(m_Context);
        m_appTalk = CApptalk.getInstance(m_Context);
        m_appTalk.RegisterService(m_mirroringSrvc, m_appTalkLstnr, 1);
        return 0;
    }

    /**
     * Keeps the caller's listener and subscribes the service for device availability before
     * registering it; like the other overload it always returns 0.
     */
    public int InitMirroring(BasicMirroringSrvc mirroringSrvc , CApptalkListenerInterface mAppTalkLstnr, android.content.Context mContext) {
        m_Context = mContext;
        m_mirroringSrvc = mirroringSrvc;
        m_appTalkLstnr = mAppTalkLstnr;
        m_mirroringSrvc.setContext(m_Context);
        m_appTalk = CApptalk.getInstance(m_Context);
        m_appTalk.subscribeForDeviceAvailability(m_mirroringSrvc);

        m_appTalk.RegisterService(m_mirroringSrvc, m_appTalkLstnr, 1);

        return 0;
    }

    //This function should be called by Service on pause mirroring as true and resume mirroring as false
    public int pauseMirroring(boolean doPause , Class presentationclass, Activity mActivity) {
        // When doPause is false, the state is cleared and 0 is returned without calling
        // CApptalkMirroring. When it is true, the call goes to MirrorThis in multiscreen mode, so
        // the result is 0 or -1.
        int ret = 0;
        if(!doPause) {
            //To unpause mirroring, clear the mirrored activity state
            MirroringActivityState.activity = null;
            MirroringActivityState.presentationClass = null;
            return ret;
        }
        ret = MirrorThis(presentationclass ,mActivity , true);
        return ret;
    }
    public int MirrorThis(Class presentationclass, Activity mActivity, boolean multiscreenmode) {
        int ret = 0;
        // If either argument is null, -1 is returned and MirroringActivityState is left unchanged.
        if(mActivity != null && presentationclass != null) {
            try {
                CMirroringClientMetaInf ApptalkMirrorObj =  new CMirroringClientMetaInf(presentationclass , multiscreenmode);
                CApptalkMirroring.getInstance().mirror(mActivity, ApptalkMirrorObj);
            } catch (InvalidObjectException e) {
                e.printStackTrace();
            }

            // Also reached after an InvalidObjectException has been printed, so the state records
            // the activity and 0 is returned in that case too.
            MirroringActivityState.activity = mActivity;
            MirroringActivityState.presentationClass = presentationclass;
        } else {
            ret = -1;
        }

        return ret;

    }

    public int CloseMirroring() {
        int ret = 0;

        // Uses the same id 1 as registration. The context and m_appTalk are kept, so a later
        // InitMirroring can run again.
        m_appTalk.UnregisterService(m_mirroringSrvc, 1);
        m_appTalk.cleanUp();
        m_mirroringSrvc = null;
        m_appTalkLstnr = null;
        System.gc();

        return ret;


    }


}
