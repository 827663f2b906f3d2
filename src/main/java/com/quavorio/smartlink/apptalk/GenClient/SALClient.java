/*
 * Callback receiver for the generic service. It reports GenericService as its service class and
 * supplies connection info built from 1 and 0. It logs service and device availability changes and
 * leaves the data, error, connection and secondary-screen callbacks empty.
 */
package com.quavorio.smartlink.apptalk.GenClient;

import android.util.Log;
import android.view.MotionEvent;

import com.quavorio.smartlink.apptalk.CConnInfo;
import com.quavorio.smartlink.apptalk.EnumError;
import com.quavorio.smartlink.apptalk.mirroring.CHeadUnitMeta;

public class SALClient implements IGenCallback {
    private final static String TAG = "SALClient";

    private static final String GENERIC_SERVICE_NAME = "GenericService";


    /**
     * Both payload callbacks ignore their data, so callback and bulk callback packets have no
     * effect beyond the listener's length checks.
     */
    @Override
    public void postData(short sz, byte[] data) {

    }

    @Override
    public void postBulkData(int sz, byte[] data) {

    }

    @Override
    public void notifySrvcAvlblity(Boolean availability) {

        Log.d(TAG,"notifySrvcAvlblity() called with boolean value: "+availability);

    }

    @Override
    public void notifyDeviceAvlblity(Boolean state, String depdesc,String devName) {
        Log.d(TAG,"notifyDeviceAvlblity() called " +
                "availability="+state+
                " devName= "+devName);

    }

    @Override
    public void notifyError(EnumError error) {

    }

    @Override
    public CConnInfo GetConnectionInfo() {
        // A new CConnInfo with the fixed values 1 and 0 is built on each call.
        return new CConnInfo((short)1, (short)0);
    }

    @Override
    public String GetServiceClass() {
        return GENERIC_SERVICE_NAME;
    }

    @Override
    public void connected(CConnInfo connInfo) {

    }

    @Override
    public void disconnected(CConnInfo connInfo) {

    }

    @Override
    public void notifySecondaryScreenAvailability(CHeadUnitMeta serverInfo) {

    }

    @Override
    public void notifySecondaryScreenDisconnect() {

    }

    @Override
    public void notifySecondaryScreenMotionEvent(MotionEvent motionEvent) {

    }
}
