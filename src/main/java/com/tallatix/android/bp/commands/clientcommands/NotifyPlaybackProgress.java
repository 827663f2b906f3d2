/*
 * Reports the playback progress of a content item to the head unit as a 16-byte payload: its
 * third-party id, plus the elapsed time and total length read from the player singleton. send()
 * runs entirely while holding the NewStationPlayerImpl instance's monitor.
 * ChangeClientPlaybackStateCommand.execute takes the same lock, so a progress report and a
 * head-unit state change do not interleave. Nothing is sent when the service is not running, the
 * content is null, or the content asks to hide its progress bar.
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

public class NotifyPlaybackProgress implements ClientCommandInterface {

	private static NotifyPlaybackProgress Instance = new NotifyPlaybackProgress();
	private static final String TAG = "AHA_BINARY-" + NotifyPlaybackProgress.class.getSimpleName();

	public static NotifyPlaybackProgress getInstance() {
		return Instance;
	}

	@Override
	public void frameResponse() {
		// Not used: the notification is written to HTM directly from send().
		LogUtils.LOGW(TAG, "We should never get into this code - frameResponse().");
	}

	public void send(Content content, PlaybackState playBackState) {
		synchronized (NewStationPlayerImpl.getInstance()) {
			if (AppGlobals.Instance.isAhaAppServiceRunning()) {
				if (content != null) {
					// Content flagged to hide the progress bar returns early, still inside the
					// lock, without writing anything.
					if (content.getHideProgressBar()) {
						LogUtils.LOGD(TAG,
								"HIDE_PROGRESS_BAR is True. So no need to send the notification. Just return from here.");
						return;
					}
					byte[] dataPacket = new byte[16];
					long contentId;
					// Same id choice as the new-content notification: for a downloads station the
					// mapped content's id is reported when StationIdMapper has one; otherwise the
					// content's own id is used.
					if (CurrentStation.Instance.getStation() != null
							&& CurrentStation.Instance.getStation().isDownloadsStation()) {
						Content currentContentInfo = StationIdMapper.getInstance().getOtherContentByContentId(
								content.getContentId());
						if (currentContentInfo != null) {
							contentId = currentContentInfo.getUniqueThirdPartyId();
						} else {
							contentId = content.getUniqueThirdPartyId();
						}
					} else {
						contentId = content.getUniqueThirdPartyId();
					}

					// Both values are narrowed from long to int by keeping the low 32 bits. They
					// come from the player, not from the content passed in.
					int totalContentLength = (int) NewStationPlayerImpl.getInstance().getContentDuration();
					int elapsedTime = (int) NewStationPlayerImpl.getInstance().getAvailableTime().getCurrentTime();
					// Layout: bytes 0–7 hold the content id, 8–11 the elapsed time and 12–15 the
					// total length.
					Utility.int2Byte(dataPacket, contentId, 0, 8);
					Utility.int2Byte(dataPacket, elapsedTime, 8, 4);
					Utility.int2Byte(dataPacket, totalContentLength, 12, 4);
					byte[] PacketData = Utility.packageRequest(NOTIFY_PLAYBACK_PROGRESS_COMMAND_CODE, dataPacket);
					BPService.writeToHTM(PacketData);
					LogUtils.LOGD(TAG, "Response PacketData to HU <<< " + Utility.hexString(PacketData));
					LogUtils.LOGD(TAG, "Playback Progress Notification has been sent for ContentId : " + contentId
							+ " with elapsedTime : " + elapsedTime + " with totalContentLenth :"
							+ totalContentLength);
				} else {
					LogUtils.LOGD(TAG, "Could not send Notification as Content is Null.");
				}
			} else {
				ALog.e(TAG, "HU disconnected. Notification will not sent");
			}
		}
	}
}
