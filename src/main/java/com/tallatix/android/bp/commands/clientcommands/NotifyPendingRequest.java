/*
 * Tells the head unit that a request is still pending, along with the given processing time. send
 * writes requestId into bytes 0–1, sets byte 2 to 1 and writes processingTime into bytes 3–4 of a
 * 40-byte body. It then sends the packet without checking whether the service is running.
 */
package com.tallatix.android.bp.commands.clientcommands;

import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;

public class NotifyPendingRequest implements ClientCommandInterface {

	private static final String TAG = "AHA_BINARY-" + NotifyPendingRequest.class.getSimpleName();
	private static NotifyPendingRequest Instance = new NotifyPendingRequest();

	public static NotifyPendingRequest getInstance() {
		return Instance;
	}

	public void send(short requestId, short processingTime) {
		// Only the first five of the 40 bytes are written.
		byte[] notificationData = Utility.expandByteArray(null, 40);

		Utility.int2Byte(notificationData, requestId, 0, 2);
		notificationData[2] = (byte) 1;
		Utility.int2Byte(notificationData, processingTime, 3, 2);

		byte[] PacketBuffer = Utility.packageRequest(NOTIFY_PENDING_REQUEST_COMMAND_CODE, notificationData);

		BPService.writeToHTM(PacketBuffer);
		LogUtils.LOGD(TAG, "Response PacketData to HU <<< " + Utility.hexString(PacketBuffer));
		LogUtils.LOGD(TAG, "Pending Request Notification sent for requestId :" + requestId + " with processingTime : "
				+ processingTime);
	}

	@Override
	public void frameResponse() {
		LogUtils.LOGW(TAG, "We should never get into this code - frameResponse().");
	}
}
