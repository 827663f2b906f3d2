/*
 * Sends the client's status code to the head unit and chooses a payload layout by the last
 * protocol version the head unit reported. send builds an 8-byte body with network details for
 * version 11611 and above, or a 4-byte status-only body otherwise. maybeSend calls send only from
 * version 11205 up, and frameResponse sends the command with no body at all. For status 0 on the
 * newer path, send also starts a background thread that initializes the SDK if it is not yet
 * initialized.
 */
package com.tallatix.android.bp.commands.clientcommands;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;

public class NotifyClientStatusUpdate implements ClientCommandInterface {

	private static final String TAG = "AHA_BINARY-" + NotifyClientStatusUpdate.class.getSimpleName();
	private static NotifyClientStatusUpdate Instance = new NotifyClientStatusUpdate();

	public static NotifyClientStatusUpdate getInstance() {
		return Instance;
	}

	public void send(int status) {
		if (AppGlobals.Instance.isAhaAppServiceRunning()) {
			byte[] PacketBuffer;
			// Example: version 11611 with status 0 on network class 3 and signal 20 gives bytes
			// 0–3 = 0, 4–5 = 3 and 6–7 = 20; any nonzero status leaves bytes 4–7 as zero.
			if(BPService.lastKnownProtVersion >= 11611) {
				byte[] notificationData = new byte[8];

				int networkType = 0;
				int signalStrength = 0;

				Utility.int2Byte(notificationData, status, 0, 4);

				if(status == 0) {

					networkType = NetworkUtils.getNetworkClass();
					ALog.i(TAG, "Network Type::" + networkType);

					// signal strength only for 2G, 3G and 4G network classes
					if(networkType == 2 || networkType == 3
							|| networkType == 4) {
						signalStrength = NetworkUtils.getNetworkSignalStrength();
						ALog.i(TAG, "Signal Strength::"+signalStrength);
					}
				}
				Utility.ushort2Byte(notificationData, networkType, 4, 2);
				Utility.ushort2Byte(notificationData, signalStrength, 6, 2);

				PacketBuffer = Utility.packageRequest(NOTIFY_CLIENT_STATUS_UPDATE_COMMAND_CODE, notificationData);
				BPService.writeToHTM(PacketBuffer);
            // Service state is checked again after the write. The SDK initialization runs on its
            // own thread, so send returns without waiting for it.
            if(AppGlobals.Instance.isAhaAppServiceRunning()) {
               if(status == 0) {
                  Runnable runnable = new Runnable() {
                     @Override
                     public void run() {
                        if(!BPService.getInstance().isSdkInitialized()) {
                           BPService.ahaSDKInitialization(DeviceInformation.Instance, false);
                        }
                     }
                  };
                  Thread thread = new Thread(runnable);
                  thread.start();
            }
            }
			} else {

            byte[] notificationData = new byte[4];

            Utility.int2Byte(notificationData, status, 0, 4);

            PacketBuffer = Utility.packageRequest(NOTIFY_CLIENT_STATUS_UPDATE_COMMAND_CODE, notificationData);

            BPService.writeToHTM(PacketBuffer);
            LogUtils.LOGD(TAG, "Response PacketData to HU <<< " + Utility.hexString(PacketBuffer));
            LogUtils.LOGD(TAG, "Client Status Update Notification has been sent with Status Code : " + status);
			}
		} else {
			ALog.e(TAG, "HU disconnected. Notification will not sent");
		}
	}

   /**
    * Below version 11205 nothing is sent at all; at or above it, send then picks the layout.
    */
   public void maybeSend(int status) {
      if (BPService.lastKnownProtVersion >= 11205)  {
         send(status);
      }
   }

	@Override
	public void frameResponse() {
		if (AppGlobals.Instance.isAhaAppServiceRunning()) {
			byte[] PacketBuffer = Utility.packageRequest(NOTIFY_CLIENT_STATUS_UPDATE_COMMAND_CODE, null);
			BPService.writeToHTM(PacketBuffer);
			LogUtils.LOGD(TAG, "Response PacketData to HU <<< " + Utility.hexString(PacketBuffer));
			LogUtils.LOGD(TAG, "Client Status Update Notification sent without status code.");
		} else {
			ALog.e(TAG, "HU disconnected. Notification will not sent");
		}
	}
}
