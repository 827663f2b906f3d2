/*
 * Runs the SYNC start-up sequence against the shared SyncProxyManagerService instance: it shows
 * the app name on the display, speaks the welcome text, initializes the SDK for the connected
 * accessory and hands the status code to the manager. The external accessory is reconnected only
 * when a session exists, is CONNECTED and the app ran before. Station content and the SYNC
 * interface are set up last.
 */
package com.tallatix.android.ford.impl;

import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.ford.syncV4.util.DebugTool;

public class SyncInitThread implements Runnable
{
    // ========================================================================
    // = VARIABLES
    // ========================================================================
    private SyncProxyManagerService manager;
    
    // ========================================================================
    // = INSTANCE METHODS
    // ========================================================================

    public void run()
    {
        this.manager = SyncProxyManagerService.getInstance();
        
        // With no service instance, every step is skipped.
        if(manager != null) {
            manager.updateTwoLineHUDisplay(SyncProxyManagerService.appLinkName, "");
            manager.speakMessage(SyncProxyManagerService.welcomeMsgTxt);
            
            DebugTool.logInfo("Initializing SYNC...");
            int paStatusCode = SyncProxyManagerService.ahaSDKInitialization(SyncProxyManagerService
                    .getConnectedAccessory());
            manager.handleSessionStatusResponse(paStatusCode);
            
            if ((SessionImpl.getInstance() != null) && (SessionImpl.getInstance().getSessionState() == SessionState.CONNECTED)
                                                    && SyncProxyManagerService.appRunningBefore) {
                manager.doConnectExternalAccessory();
            }
            SyncProxyManagerService.initializeStationAndContent();
            manager.setupSYNCUserInterface();
        }
    }
}
