/*
 * Tells the head unit that one content item was removed from a station. send packs a 17-byte body
 * and writes it only while the service is running; frameResponse is not used for this notification
 * and only logs a warning.
 */
package com.tallatix.android.bp.commands.clientcommands;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.log.ALog;

/**
 * Sent when content belonging to a station has been deleted.
 *
 */
public class NotifyContentDeleted implements ClientCommandInterface {

	private static final String TAG = "AHA_BINARY-" + NotifyContentDeleted.class.getSimpleName();

	private static NotifyContentDeleted Instance = new NotifyContentDeleted();

	public static NotifyContentDeleted getInstance() {
		return Instance;
	}

	public void send(long stationId, long contentId) {
		if (AppGlobals.Instance.isAhaAppServiceRunning()) {
			// Layout: station id in bytes 0–7, byte 8 set to 1, content id in bytes 9–16. The
			// 17-byte size must equal the last offset plus its width.
			byte[] notificationData = Utility.expandByteArray(null, 17);

			Utility.int2Byte(notificationData, stationId, 0, 8);
			notificationData[8] = 1;
			Utility.int2Byte(notificationData, contentId, 9, 8);

			byte[] PacketBuffer = Utility.packageRequest(NOTIFY_CONTENT_DELETED_COMMAND_CODE, notificationData);

			BPService.writeToHTM(PacketBuffer);
			LogUtils.LOGD(TAG, "Response PacketData to HU <<< " + Utility.hexString(PacketBuffer));
			LogUtils.LOGD(TAG, "Content Deleted Notification has been sent for contentId : " + contentId + " from stationId "
					+ stationId);
		} else {
			ALog.e(TAG, "HU disconnected. Notification will not sent");
		}
	}

	@Override
	public void frameResponse() {
		LogUtils.LOGW(TAG, "We should never get into this code - frameResponse().");
	}
}
