/*
 * Maps head-unit notification opcodes to the singleton that frames each notification. A static
 * SparseArray is filled once when the class loads, keyed 257 through 266 with one shared instance
 * per code, and getByOpcode looks an opcode up in it. Callers get the same object on every lookup,
 * so no lookup creates a new command object.
 */
package com.tallatix.android.bp.commands;

import android.util.SparseArray;

import com.tallatix.android.bp.commands.clientcommands.ClientCommandInterface;
import com.tallatix.android.bp.commands.clientcommands.Notify3rdPartyConnectivityStateChange;
import com.tallatix.android.bp.commands.clientcommands.NotifyClientPositionUpdate;
import com.tallatix.android.bp.commands.clientcommands.NotifyClientStatusUpdate;
import com.tallatix.android.bp.commands.clientcommands.NotifyContentDeleted;
import com.tallatix.android.bp.commands.clientcommands.NotifyNewContentAvailable;
import com.tallatix.android.bp.commands.clientcommands.NotifyPendingRequest;
import com.tallatix.android.bp.commands.clientcommands.NotifyPlaybackNewContent;
import com.tallatix.android.bp.commands.clientcommands.NotifyPlaybackNewStation;
import com.tallatix.android.bp.commands.clientcommands.NotifyPlaybackProgress;
import com.tallatix.android.bp.commands.clientcommands.NotifySubscribedSationListChange;
import com.tallatix.java.sdk.log.ALog;

public class ClientCommandNotificationFactory {

   private static final String TAG = ClientCommandNotificationFactory.class.getSimpleName();
   /**
    * Keyed by int opcode; it is written only in the static block below and read only by
    * getByOpcode.
    */
   private static SparseArray<ClientCommandInterface> notifications = new SparseArray<>();

   static {
      notifications.put(257, NotifyPlaybackNewStation.getInstance());
      notifications.put(258, NotifyPlaybackNewContent.getInstance());
      notifications.put(259, NotifyNewContentAvailable.getInstance());
      notifications.put(260, NotifyContentDeleted.getInstance());
      notifications.put(261, NotifyClientStatusUpdate.getInstance());
      notifications.put(262, NotifyClientPositionUpdate.getInstance());
      notifications.put(263, Notify3rdPartyConnectivityStateChange.getInstance());
      notifications.put(264, NotifySubscribedSationListChange.getInstance());
      notifications.put(265, NotifyPendingRequest.getInstance());    
      notifications.put(266, NotifyPlaybackProgress.getInstance());       
   }

   /**
    * Returns the registered singleton, or null when the opcode has no entry; for example 256 or
    * 267 fall outside 257–266 and give null. The indexOfKey check runs first, so the class-name
    * log line never dereferences a missing entry.
    */
   public static ClientCommandInterface getByOpcode(int opCode) {
      ALog.v(TAG, "getByOpcode opCode  "+opCode);
      if(notifications.indexOfKey(opCode) >= 0) {
      ClientCommandInterface commandName = notifications.get(opCode);
         ALog.v(TAG, "getByOpcode commandName = "+commandName.getClass().getSimpleName()+", opCode = "+opCode);
      return commandName;
   }
   return null;
}
}
