/*
 * Default SAL service given to CApptalk. It reports connection info (1, 0) and the class name
 * "GenericSALSrvc", and logs device-availability changes. It ignores every other callback. callApi
 * returns 0 for any refId without reading args or filling outArgs, so callers get no output data.
 */
package com.quavorio.smartlink.apptalk;

import android.util.Log;
import android.view.MotionEvent;

import com.quavorio.smartlink.apptalk.mirroring.CHeadUnitMeta;

public class SALSrvc implements CServiceConnInterface, ISALSrvc {

    private static final String TAG = "SALSrvc";

    private ISALClientCallback mClientProxy = null;
    private CApptalkListener mListenerObj = null;

    public SALSrvc() {

    }

    @Override
    public void notifySrvcAvlblity(Boolean isAvaiable){}

    @Override
    public void connected(CConnInfo conn){}

    @Override
    public void disconnected(CConnInfo conn){}

    @Override
    public void notifyDeviceAvlblity(Boolean availability, String devId, String devName) {
        Log.d(TAG, "notifyDeviceAvlblity() called " + "availability=" + availability + " devName= " + devName);
    }

    @Override
    public CConnInfo GetConnectionInfo() {
        // A new CConnInfo is created on each call, so nothing changed on one result carries over
        // to later calls.
        return new CConnInfo((short) 1, (short) 0);
    }

    @Override
    public String GetServiceClass() {
        return "GenericSALSrvc";
    }

    @Override
    public int callApi(short refId, byte[] args, short[] sizeOfArgs, ArrayHolder outArgs) {
        return 0;
    }

    @Override
    public void notifyError(EnumError error){}

    @Override
    public void notifySecondaryScreenAvailability(CHeadUnitMeta headUnit){}

    @Override
    public void notifySecondaryScreenDisconnect(){}

    @Override
    public void notifySecondaryScreenMotionEvent(MotionEvent event){}

}
