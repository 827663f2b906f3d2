/*
 * Handles three broadcast actions that keep the SDK bound to the right peer service. Link updates
 * and connection-established events push a hardware type into CApptalk together with the client's
 * LibLock. They also ask CRPCClient to rebind when the announced package differs from the one
 * currently bound. A heartbeat action restarts the registration-renewal service while CApptalk
 * reports registered services.
 */
package com.quavorio.smartlink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.quavorio.smartlink.apptalk.CApptalk;
import com.quavorio.smartlink.apptalk.RegRecvrServiceDerived;

public class HtsBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "HtsBroadcastReceiver";
    static final String ACTION_HTS_REGISTRATION_RENEWAL = "com.quavorio.smartlink.HTS_REGISTRATION_RENEWAL";

    @Override
    public void onReceive(Context ctxt, final Intent intent) {
        Log.d(TAG, "onReceive: CALLED");

        // Check if this broadcast is from HTS before taking any action
        if ( "hts.events.connection".equals(intent.getAction()) ) {
            final String MSG_TYPE_LINK_UPDATE = "link_update";
            final String MSG_TYPE = "msg_type";

            String msgType = intent.getStringExtra (MSG_TYPE);
            // A connection event without msg_type is ignored, as is any event that arrives before
            // CApptalk exists.
            if (TextUtils.isEmpty(msgType)) {
                return;
            }

            // Check if SDK is in connected state and can process incoming broadcast
            if (CApptalk.getInstance() == null) {
                return;
            }

            if (msgType.equals(MSG_TYPE_LINK_UPDATE)) {
                String pkg = intent.getStringExtra ("package_name");
                String ltype = intent.getStringExtra ("link_type");
                String state = intent.getStringExtra ("link_state");
                String hwType = intent.getStringExtra ("hw_type");

                // A hardware type is applied only when the extra is non-empty and both singletons
                // exist.
                if( !TextUtils.isEmpty(hwType) && CApptalk.getInstance() != null && CRPCClient.getInstance() != null ){
                    CApptalk.getInstance().setHwType(hwType, CRPCClient.getInstance().getLibLock());
                    Log.d(TAG, "HW type updated : " + hwType);
                }

                if(state != null  &&  state.equals("link_up")){

                    // getHtsPackage stays null until a service connects, so a link_up naming any
                    // package then triggers a bind. bindToHTS drops the current binding before
                    // binding to pkg. A link_up without package_name changes nothing.
                    if (pkg != null && CRPCClient.getInstance() != null && !pkg.equals(CRPCClient.getInstance().getHtsPackage())) {
                        Log.d(TAG, "Different HTS connected : " + pkg);
                        CRPCClient.getInstance().bindToHTS(pkg);
                    } else {
                        Log.d(TAG,
                                "Ignoring the message since right HTS already bound OR something was null");
                        Log.d(TAG, "packageName: " + pkg + " instance: "+ CRPCClient.getInstance());
                    }

                }else if(state != null &&  state.equals("link_down")){

                }
            }

        } else if ( "com.quavorio.smartlink.connection_established".equals(intent.getAction()) ) {

            final String MSG_TYPE_HW = "hw_type";

            String hw_type = intent.getStringExtra (MSG_TYPE_HW);
            Log.d (TAG, "HW type : " + hw_type);

            // A missing or empty hw_type is replaced by a fixed default string before it is
            // applied.
            if(TextUtils.isEmpty(hw_type)){
                //No harman HW type given, using the default string
                hw_type = "TML-X104";
            }

            // Check if SDK is in connected state and can process incoming broadcast
            if (CApptalk.getInstance() == null || CRPCClient.getInstance() == null) {
                return;
            }

            String pkg = "com.tml.connectnextappone";

            if( CApptalk.getInstance() != null  &&
                    CRPCClient.getInstance() != null){
                CApptalk.getInstance().setHwType(hw_type, CRPCClient.getInstance().getLibLock());
                Log.d(TAG, "HW type updated :: " + hw_type);
            }

            // pkg is a non-null constant and the client was checked above, so this rebinds
            // whenever the bound package differs from pkg, including when nothing is bound yet.
            if (!(pkg != null && CRPCClient.getInstance() != null && pkg
                    .equals(CRPCClient.getInstance().getHtsPackage()))) {
                Log.d(TAG, "Different HTS connected : " + pkg);
                CRPCClient.getInstance().bindToHTS(pkg);
            } else {
                Log.d(TAG,
                        "Ignoring the message since right HTS already bound OR something was null");
                Log.d(TAG, "packageName: " + pkg + " instance: "+ CRPCClient.getInstance());
            }

        } else if ( "com.quavorio.smartlink.service_hb".equals(intent.getAction())){
            ApptalkUtils.writeToMirrorLogFile("service_hb triggered. init: " + (CApptalk.getInstance() != null));

            // The renewal service is started only while CApptalk exists and reports at least one
            // service.
            if ( CApptalk.getInstance() != null && CApptalk.getInstance().getServiceCount() > 0 ){
                ApptalkUtils.writeToMirrorLogFile("srvc count: " + CApptalk.getInstance().getServiceCount());
                Log.i(TAG, "OnRecv hit");
                Intent ii = new Intent(ctxt, RegRecvrServiceDerived.class);
                ii.setAction(ACTION_HTS_REGISTRATION_RENEWAL);
                // From API 26 on, a service started from the background must go through
                // startForegroundService; older levels use startService.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.i(TAG, "OnRecv start foreground");
                    ctxt.startForegroundService(ii);
                } else ctxt.startService(ii);
            }

        }
    }
}
