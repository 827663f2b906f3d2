package com.tallatix.android.bp.commands;

import com.tallatix.android.bp.commands.clientcommands.ClientCommandInterface;
import com.tallatix.android.bp.commands.clientcommands.Notify3rdPartyConnectivityStateChange;
import com.tallatix.android.bp.commands.clientcommands.NotifyClientPositionUpdate;
import com.tallatix.android.bp.commands.clientcommands.NotifyClientStatusUpdate;
import com.tallatix.android.bp.commands.clientcommands.NotifyContentDeleted;
import com.tallatix.android.bp.commands.clientcommands.NotifyNewContentAvailable;
import com.tallatix.android.bp.commands.clientcommands.NotifyPlaybackNewContent;
import com.tallatix.android.bp.commands.clientcommands.NotifyPlaybackNewStation;
import com.tallatix.android.bp.commands.clientcommands.NotifyPlaybackProgress;
import com.tallatix.android.bp.commands.clientcommands.NotifySubscribedSationListChange;
import com.tallatix.java.sdk.log.ALog;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for notifications
 * 
 * This facility exists to be able to switch notifications without creating a
 * new object per notification received. Each notification can therefore be
 * implemented as a singleton.
 * 
 * Notifications can be defined as anonymous classes or as enum types. However
 * good programming practice would have us define every notification explicitly
 * as class.
 */
public class NotificationFactory {
    private static final String TAG = "AHA-BINARY-NotificationFactory";

    /**
     * Keys are Integer values, boxed from int literals, and getByNotifiCode boxes its int argument
     * the same way, so the two match. A Short key would never equal an Integer of the same value.
     */
    private static Map notifications = new HashMap();

    /**
     * Fill the <code>notifications</code> map on "empty" factory
     */
    static {
        /* @formatter:off */
        notifications.put(138, NotifyPlaybackNewStation.getInstance());
        // Put order does not matter because lookup is by key only.
        notifications.put(140, NotifyPlaybackNewContent.getInstance());
        notifications.put(142, NotifyNewContentAvailable.getInstance());
        notifications.put(155, NotifyContentDeleted.getInstance());
        notifications.put(146, Notify3rdPartyConnectivityStateChange.getInstance());
        notifications.put(150, NotifyClientPositionUpdate.getInstance());
        notifications.put(148, NotifySubscribedSationListChange.getInstance());
        notifications.put(145, NotifyClientStatusUpdate.getInstance());
        // Each notification is fetched once at class load, so every lookup of a code returns the
        // same shared instance.
        notifications.put(156, NotifyPlaybackProgress.getInstance());
        
        /* @formatter:on */
    }

    /**
     * Look up notification by notification code
     * 
     * Notification needs to be factored out by Notification type, not via opC
     * platform. This method is generalized and will need to be adjusted once
     * notification types are defined.
     * 
     * @param noC
     *            remote notif ID
     * @return the registered notification for noC
     * @return null: if notice not available
     */
    public static ClientCommandInterface getByNotifiCode(int noC) {
        ALog.v(TAG, "getByOpcode opC  "+noC);
        ClientCommandInterface cci = null;

        // Codes with no entry return null, which callers must check before use.
        if (notifications.containsKey(noC)) {
        	cci = (ClientCommandInterface) notifications.get(noC);
            ALog.v(TAG, "getByOpcode command = "
                    + cci.getClass().getSimpleName() + ", opC = " + noC);
        } 
        return cci;
    }
}
