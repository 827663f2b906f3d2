/*
 * Sends the head unit a notification that new content has started, carrying the content's 64-bit
 * third-party id and its playback state. send() picks the id, lays out the payload, adds an
 * audio-source byte for newer protocol versions, wraps it with the command code and writes it
 * straight to BPService. frameResponse() is not on that path. Nothing is sent while the app
 * service is not running or when the content is null.
 */
package com.tallatix.android.bp.commands.clientcommands;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.StationIdMapper;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.log.ALog;

public class NotifyPlaybackNewContent implements ClientCommandInterface {

	/**
	 * Eagerly created shared instance that callers reach through getInstance(); the class keeps no
	 * per-call state.
	 */
	private static NotifyPlaybackNewContent Instance = new NotifyPlaybackNewContent();
	private static final String TAG = "AHA_BINARY-" + NotifyPlaybackNewContent.class.getSimpleName();

	public static NotifyPlaybackNewContent getInstance() {
		return Instance;
	}

	public void send(Content notifContent, PlaybackState playBackState) {
		if (AppGlobals.Instance.isAhaAppServiceRunning()) {
			if (notifContent != null) {
				long contentId;
				// For a downloads station, the content is looked up in StationIdMapper by its
				// content id, and the mapped content's third-party id is reported. If no mapping
				// exists, the content's own id is used.
				if (CurrentStation.Instance.getStation() != null
						&& CurrentStation.Instance.getStation().isDownloadsStation()) {
					Content contentInfo = StationIdMapper.getInstance().getOtherContentByContentId(
							notifContent.getContentId());
					if (contentInfo != null) {
						contentId = contentInfo.getUniqueThirdPartyId();
					} else {
						contentId = notifContent.getUniqueThirdPartyId();
					}
				} else {
					contentId = notifContent.getUniqueThirdPartyId();
				}
				LogUtils.LOGD(TAG, "ContentId : " + contentId + "  and PlaybackState :" + playBackState.toString());
				// Payload layout: bytes 0–7 hold the content id and byte 8 the numeric playback
				// state. playBackState must not be null, since it is dereferenced here and in the
				// log line above.
				byte[] dataPacket = new byte[9];
				Utility.int2Byte(dataPacket, contentId, 0, 8);
				dataPacket[8] = (byte) playBackState.getPlaybackState();

				if (BPService.lastKnownProtVersion >= 11604) {
					ALog.i(TAG, "Version is greater than 11604");
					// Head units at protocol version 11604 or higher get a 10th byte with the
					// player's audio source flag. The flag is then cleared to 0, so it goes with
					// this one notification only. Below 11604 the payload stays 9 bytes.
					dataPacket = Utility.expandByteArray(dataPacket, 1);
					dataPacket[9] = (byte)NewStationPlayerImpl.getInstance().audioSourceFlag;
					NewStationPlayerImpl.getInstance().audioSourceFlag = 0;
				}

				byte[] PacketData = Utility.packageRequest(NOTIFY_PLAYBACK_NEW_CONTENT_COMMAND_CODE, dataPacket);

				BPService.writeToHTM(PacketData);
				LogUtils.LOGD(TAG, "Response PacketData to HU <<< " + Utility.hexString(PacketData));
				LogUtils.LOGD(TAG, "Sending New Content Playback notification for Content's uniqueThirdPartyId : " + contentId
						+ " PlaybackState : " + playBackState.toString());
			} else {
				LogUtils.LOGD(TAG, "Could not send Notification as current Content is Null.");
			}
		} else {
			ALog.e(TAG, "HU disconnected. Notification will not sent");
		}
	}

	@Override
	public void frameResponse() {
		// Not used: the notification is written to HTM directly from send().
		LogUtils.LOGW(TAG, "We should never get into this code - frameResponse().");
	}
}
