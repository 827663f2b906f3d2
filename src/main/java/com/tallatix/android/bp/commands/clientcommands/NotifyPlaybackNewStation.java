/*
 * Tells the head unit which station is now playing by sending the station's 64-bit third-party id.
 * frameResponse() sends the station held by CurrentStation, but only when a session exists; send()
 * can also be called directly with any station. Nothing is written while the app service is not
 * running or when the station is null.
 */
package com.tallatix.android.bp.commands.clientcommands;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.log.ALog;

public class NotifyPlaybackNewStation implements ClientCommandInterface {

	private static NotifyPlaybackNewStation Instance = new NotifyPlaybackNewStation();
	private static final String TAG = "AHA_BINARY-" + NotifyPlaybackNewStation.class.getSimpleName();

	public static NotifyPlaybackNewStation getInstance() {
		return Instance;
	}

	@Override
	public void frameResponse() {
		if (SessionImpl.getInstance() != null) {
			send(CurrentStation.Instance.getStation());
		} else {
			LogUtils.LOGW(TAG, "Could not send Notification as Session is Null.");
		}
	}

	public void send(Station station) {
		if (AppGlobals.Instance.isAhaAppServiceRunning()) {
			if (station != null) {
				// Bytes 0–7 hold the station id. Head units at protocol version 11404 or higher
				// receive a 9th byte set to 0x01 as the activate status, so older ones get exactly
				// 8 bytes.
				byte[] dataPacket = new byte[8];
				long stationId = station.getUniqueThirdPartyId();
				LogUtils.LOGD(TAG, "Playing Station's uniqueThirdPartyId : " + stationId + " for Station's Id : "
						+ station.getStationId());
				Utility.int2Byte(dataPacket, stationId, 0, 8);
				if (BPService.lastKnownProtVersion >= 11404) {
					ALog.i(TAG, "Hu is using new protocol version. So set activate status");
					dataPacket = Utility.expandByteArray(dataPacket, 1);
					dataPacket[8] = (byte) 0x01;
				}

				byte[] PacketData = Utility.packageRequest(NOTIFY_PLAYBACK_NEW_STATION_COMMAND_CODE, dataPacket);

				BPService.writeToHTM(PacketData);
				LogUtils.LOGD(TAG, "Response PacketData to HU <<< " + Utility.hexString(PacketData));
				LogUtils.LOGD(TAG, "New Station Playback Notification has been sent for StationId : " + stationId);
			} else {
				LogUtils.LOGD(TAG, "Could not send Notification as Station is Null.");
			}
		} else {
			ALog.e(TAG, "HU disconnected. Notification will not sent");
		}

	}

}
