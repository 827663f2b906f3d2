/*
 * Sends a connectivity-state-change notification with no payload to the head unit when the service
 * is running. The singleton's frameResponse packages the command code with a null body, writes it
 * through BPService and logs the hex packet; otherwise it only logs an error.
 */
package com.tallatix.android.bp.commands.clientcommands;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.log.ALog;

/**
 * Sent Notify3rdPartyConnectivityStateChange
 *
 */
public class Notify3rdPartyConnectivityStateChange implements ClientCommandInterface {

   private static final String TAG = "AHA_BINARY-" + Notify3rdPartyConnectivityStateChange.class.getSimpleName();

   private static Notify3rdPartyConnectivityStateChange Instance = new Notify3rdPartyConnectivityStateChange();

   public static Notify3rdPartyConnectivityStateChange getInstance() {
      return Instance;
   }

   @Override
   public void frameResponse() {
      if (AppGlobals.Instance.isAhaAppServiceRunning()) {
         // A null body means the packet carries only what packageRequest adds for the command
         // code.
         byte[] PacketBuffer = Utility.packageRequest(NOTIFY_3RD_PARTY_CONNECTIVITY_STATE_CHANGE_COMMAND_CODE, null);
         BPService.writeToHTM(PacketBuffer);
         LogUtils.LOGD(TAG, "Response PacketData to HU <<< " + Utility.hexString(PacketBuffer));
         LogUtils.LOGD(TAG, "3rdParty Connectivity State Change Notification has been sent.");
      } else {
         ALog.e(TAG, "HU disconnected. Notification will not sent");
      }
   }
}
