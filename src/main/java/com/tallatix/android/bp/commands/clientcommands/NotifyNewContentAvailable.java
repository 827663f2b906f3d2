package com.tallatix.android.bp.commands.clientcommands;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.log.ALog;

/**
 * Sent when a new piece of content that belongs to a station is available for
 * download
 *
 */
public class NotifyNewContentAvailable implements ClientCommandInterface {

	private static final String TAG = "AHA_BINARY-" + NotifyNewContentAvailable.class.getSimpleName();

	private static NotifyNewContentAvailable Instance = new NotifyNewContentAvailable();

	public static NotifyNewContentAvailable getInstance() {
		return Instance;
	}

	/**
    * Compose new contents available notification for a station and send it to
    * HeadUnit
    *
	 * @param station
	 *           Station for which notification needs to be send.
	 */
	public void send(Station station) {
		if (AppGlobals.Instance.isAhaAppServiceRunning()) {
			byte[] PacketBuffer;

			// A null station is logged and dropped, and no packet is sent.
			if (station != null) {
            // stationDescription may be null
            String stationName = (station.getStationDescription() != null) ? station.getStationDescription().getName() :
                  "(stationDescription is null)";

            LogUtils.LOGD(TAG, "inside station != null, stationName = "+stationName);

				// The head unit identifies the station by its unique third-party id.
				long stationId = station.getUniqueThirdPartyId();

				// 10 bytes: station id at 0–7, then the newer flag at 8 and the older flag at 9,
				// both always set to 1.
				byte[] notificationData = new byte[10];
				Utility.int2Byte(notificationData, stationId, 0, 8);
				// newer content available
				notificationData[8] = 1;
				// older content available
				notificationData[9] = 1;

            LogUtils.LOGD(TAG, "StationId : " + stationId + " NEWER_CONTENT_AVAILABLE : " + notificationData[8]
                  + " OLDER_CONTENT_AVAILABLE : " + notificationData[9]);

				// Opcode 259 matches this class's entry in the notification factory.
				PacketBuffer = Utility.packageRequest(NOTIFY_NEW_CONTENT_AVAILABLE_COMMAND_CODE, notificationData);

				BPService.writeToHTM(PacketBuffer);
				LogUtils.LOGD(TAG, "Response PacketData to HU <<< " + Utility.hexString(PacketBuffer));
				LogUtils.LOGD(TAG, "New Content Available Notification has been sent for station with id : " + stationId
						+ " and stationName " + stationName);
			} else {
				LogUtils.LOGD(TAG, "FAILED TO SEND New Content Available Notification as station is null.");
			}
		} else {
			ALog.e(TAG, "HU disconnected. Notification will not sent");
		}
	}

	/**
	 * Only send(Station) produces this notification. This override just logs.
	 */
	@Override
	public void frameResponse() {
		LogUtils.LOGW(TAG, "We should never get to this code - frameResponse() NotifyNewContentAvailable");
	}
}
