/*
 * Applies a head unit's stop, pause or play request to the app's player and answers with the
 * current content id and the player's resulting state. execute() checks the packet and reads the
 * requested state from byte 10. If a downloads station is current or a session exists, it hands
 * off to getChangePlaybackStateResponsePacket(); otherwise it answers error 18. The whole exchange
 * runs under the NewStationPlayerImpl instance's monitor, which NotifyPlaybackProgress.send also
 * takes. Besides driving the player, the helper updates BPService.globalPauseOnConnect and the
 * player's user-stopped and pause-request flags.
 */
package com.tallatix.android.bp.commands.remotecommands;

import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.BinaryDataPacket;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;

public class ChangeClientPlaybackStateCommand implements RemoteCommandInterface {

	private static final String TAG = "AHA_BINARY-" + ChangeClientPlaybackStateCommand.class.getSimpleName();
	private static final boolean DEBUG = false;

	private static ChangeClientPlaybackStateCommand Instance = new ChangeClientPlaybackStateCommand();

	public static ChangeClientPlaybackStateCommand getInstance() {
		return Instance;
	}

	@Override
	public void execute(final byte[] dataPacket, int requestId) {
		// The lock is held until the reply is written. The helper's nested synchronized block on
		// the same object re-enters it, since Java monitors are reentrant.
		synchronized (NewStationPlayerImpl.getInstance()) {
			ALog.i(TAG, "inside executedataPacket---->" + dataPacket + ":::::::::::requestId--------->" + requestId);
			byte[] PacketData = null;
			if (dataPacket != null) {
				ALog.i(TAG, "inside dataPacket != null===========>" + dataPacket);
				PacketData = new byte[dataPacket.length];
				System.arraycopy(dataPacket, 0, PacketData, 0, dataPacket.length);
			}

			byte[] dataPacketResp = null;
			int errorCode = 0;
			// Byte 10 holds the requested state, so the packet needs at least 11 bytes. A null or
			// shorter packet gets error 18 with no payload.
			if (PacketData == null || PacketData.length <= 10) {
				errorCode = 18;
				byte[] packetDataResponse = Utility.packageResponse(requestId, errorCode, null);
				BPService.writeToHTM(packetDataResponse);
				return;
			}
			short playbackState = (short) PacketData[10];
			if ((CurrentStation.Instance.getStation() != null && CurrentStation.Instance.getStation()
					.isDownloadsStation()) || SessionImpl.getInstance() != null) {
				ALog.i(TAG, "SessionImpl.getInstance() != null");
				// 18 is set as the default and passed to the helper, which decides the code
				// returned. It returns 0 when there is no current content, and 0 for requested
				// states 0, 1 and 2. Any other state keeps 18, with a null payload.
				errorCode = 18;
				BinaryDataPacket rObj = getChangePlaybackStateResponsePacket(playbackState, errorCode);
				if (rObj != null) {
					ALog.i(TAG, "rObj != null==>" + rObj);
					dataPacketResp = rObj.getDataPacket();
					errorCode = rObj.getErrorCode();
				}
			} else {
				errorCode = 18;
			}
			byte[] packetDataResponse = null;
			packetDataResponse = Utility.packageResponse(requestId, errorCode, dataPacketResp);
			ALog.i(TAG, "Before Calling writeToHTM method===========>" + packetDataResponse);
			BPService.writeToHTM(packetDataResponse);
		}
	}

	private BinaryDataPacket getChangePlaybackStateResponsePacket(short playbackState, int errorCode) {
		ALog.i(TAG, "getChangePlaybackStateResponsePacket called");
		if (playbackState == 0 || playbackState == 1) {// 0 represents stop and
														// 1 represents pause
			ALog.i(TAG, "playbackState is 0 or 1::::::" + playbackState);
			// Requests 0 and 1 set globalPauseOnConnect and request 2 clears it. This happens
			// before the content check, so the flag follows the request even when nothing is
			// loaded.
			BPService.globalPauseOnConnect = true;
		} else if (playbackState == 2) {
			ALog.i(TAG, "Playback State is 2 ::::" + playbackState);
			BPService.globalPauseOnConnect = false;
		}
		// query SDK for current content
		Content content = CurrentContent.Instance.getContent();
		// With no content, a stop or pause request is remembered in isHuRequestedToPause. The
		// reply is then a 9-byte payload of id 0 and state byte 0, with error 0, whatever state
		// was requested.
		if (content == null) {
			ALog.i(TAG, "NewStationPlayerImpl.getInstance().isHuRequestedToPause-->"
					+ NewStationPlayerImpl.getInstance().isHuRequestedToPause);
			if (playbackState == 0 || playbackState == 1) {
				ALog.i(TAG, "HU is requested to pause the content. Since we don't have content setting the flag as true-->"+playbackState);
				NewStationPlayerImpl.getInstance().isHuRequestedToPause = true;
			}
			byte[] dataPacket = Utility.expandByteArray(null, 9);
			Utility.int2Byte(dataPacket, 0L, 0, 8); // no Content, so Id = 0
			dataPacket[8] = 0;
			return new BinaryDataPacket(dataPacket, 0);
		}
		long contentId = content.getUniqueThirdPartyId();
		ALog.i(TAG, "contentId::" + contentId);
		if (playbackState == 0) {
			// stop
			synchronized (NewStationPlayerImpl.getInstance()) {
				NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(true);
				NewStationPlayerImpl.getInstance().pauseOrStopPlayer();

			}
			// stop player
			BPService.globalPauseOnConnect = true;
			errorCode = 0;
		} else if (playbackState == 1) {
			ALog.i(TAG, "Requested Playback State is::" + playbackState);
			// pause
			NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(true);
			NewStationPlayerImpl.getInstance().pauseOrStopPlayer();

			BPService.globalPauseOnConnect = true;
			errorCode = 0;
		} else if (playbackState == 2) {
			ALog.i(TAG, "Requested Playback State ::" + playbackState);

			NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(false);
			// A play request does nothing further when the player already reports playing; the
			// reply is still success.
			if (NewStationPlayerImpl.getInstance().getPlaybackState() != PlaybackState.PLAYBACK_STATE_PLAYING) {

				String stationStatus = null;
				if (NewStationPlayerImpl.getInstance() != null
						&& NewStationPlayerImpl.getInstance().getStation() != null) {
					stationStatus = NewStationPlayerImpl.getInstance().getStation().getStatus();
				}

				// How playback starts depends on the station. An ACTIVE station resumes through
				// requestPlayerPlayAction, and a discovery or downloads station resumes the same
				// way whatever its status. Any other station is reopened through playStation with
				// the session's station-player station, after its id is recorded as the latest
				// selection. If there is no session or station-player station, nothing starts, but
				// the reply is still success.
				if (stationStatus != null && stationStatus.equals("ACTIVE")) {
					ALog.i(TAG, "Playback State is not playing. So Start play the content");
					NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
					ALog.i(TAG, "RESP-getChangePlaybackResp: playbackState : 2 ... Playing ----- Station Active");
				} else {
					ALog.i(TAG, "RESP-getChangePlaybackResp: playbackState : 2 ... Playing ----- Station InActive");
					if (CurrentStation.Instance.getStation() != null
							&& (CurrentStation.Instance.getStation().isDiscoveryStation() || CurrentStation.Instance
									.getStation().isDownloadsStation())) {
						ALog.i(TAG, "Discover or Downloads station. So play as it is");
						NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
					} else {
						StationPlayer stationPlayer = SessionImpl.getInstance() != null ? SessionImpl.getInstance()
								.getStationPlayer() : null;
						if (stationPlayer != null && stationPlayer.getStation() != null) {
							ALog.d(TAG, "Station is INACTIVE hence calling playStation() which will OPEN the Station");
							StationImpl station = (StationImpl) stationPlayer.getStation();
							NewStationPlayerImpl.getInstance().setLatestSelectedStationId(station.getStationId());
							NewStationPlayerImpl.getInstance().playStation(station, true);
						}
					}

				}
			}
			errorCode = 0;
		}
		byte[] dataPacket = null;
		if (errorCode == 0) {
			dataPacket = Utility.expandByteArray(null, 9);
			Utility.int2Byte(dataPacket, contentId, 0, 8);
			// If the player still reports playing after a stop or pause, it is stopped again. The
			// state byte written is read again after that call.
			PlaybackState pbState = NewStationPlayerImpl.getInstance().getPlaybackState();
			if (pbState == PlaybackState.PLAYBACK_STATE_PLAYING) {
				if (playbackState == 0 || playbackState == 1) {
					// Stop playing the content if Requested State is 0 means
					// STOP
					// Stop playing the content if Requested State is 1 means
					// PAUSE
					NewStationPlayerImpl.getInstance().pauseOrStopPlayer();
					pbState = NewStationPlayerImpl.getInstance().getPlaybackState();
				}
			}
			// Byte 8 carries the player's reported state, not the requested value, so the head
			// unit sees the state the player is in after the request.
			dataPacket[8] = (byte) pbState.getPlaybackState();
		}
		return new BinaryDataPacket(dataPacket, errorCode);
	}

	private static void log(String msg) {
		if (DEBUG) {
			ALog.i(TAG, msg);
		}
	}
}
