/*
 * Forwards an opaque byte payload to the head unit as a generic notification. send requires both a
 * running service and an established head-unit session, places the payload behind a one-byte
 * marker and a two-byte length, and writes the packet; frameResponse only logs.
 */
package com.tallatix.android.bp.commands.clientcommands;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.log.ALog;

public class NotifyGenericCommand implements ClientCommandInterface {

	private static final String TAG = "AHA_BINARY-" + NotifyGenericCommand.class.getSimpleName();

	private static NotifyGenericCommand Instance = new NotifyGenericCommand();

	public static NotifyGenericCommand getInstance() {
		return Instance;
	}

	public void send(int handlerFlag, byte[] notifyData) {
		ALog.i(TAG, "Send Method called::" + AppGlobals.Instance.isAhaAppServiceRunning());
		if (AppGlobals.Instance.isAhaAppServiceRunning() && BPService.getInstance().isSessionCreatedWithHU()) {

			// The body grows in three steps: one marker byte, two length bytes, then the payload
			// copied from offset 3. For example, a 5-byte notifyData yields an 8-byte body with 5
			// in bytes 1–2. A null notifyData throws at .length.
			byte[] notificationData = Utility.expandByteArray(null, 1);
			notificationData[0] = 1;
			int notificationDataLength = notifyData.length;
			notificationData = Utility.expandByteArray(notificationData, 2);

			Utility.ushort2Byte(notificationData, notificationDataLength, 1, 2);

			notificationData = Utility.expandByteArray(notificationData, notificationDataLength);
			System.arraycopy(notifyData, 0, notificationData, 3, notificationDataLength);

			ALog.i(TAG, "Before Sending to HU");

			byte[] PacketBuffer = Utility.packageRequest(NOTIFY_GENERIC_COMMAND_CODE,
               notificationData);

			BPService.writeToHTM(PacketBuffer);
			ALog.i(TAG, "Response PacketData to HU <<< " + Utility.hexString(PacketBuffer));
			ALog.i(TAG, "NotifyGenericCommand has been sent for handlerFlag" + handlerFlag + " with notificationLength : "
					+ notificationDataLength + " with notificationData :" + notifyData);
		} else {
			ALog.e(TAG, "HU disconnected. Notification will not sent");
		}
	}

	@Override
	public void frameResponse() {
		ALog.i(TAG, "We should never get into this code - frameResponse().");
	}

}
