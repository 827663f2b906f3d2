/*
 * Handles a head-unit request to add a station. It reads a station id string from the request,
 * asks the station manager API to apply an "add" preset action to it, and replies with an error
 * code and no payload. Before the API call, a pending-request notice is sent with the same request
 * id. After the call, the session is refreshed and the head unit notified, whether or not the call
 * succeeded. A malformed request is answered at once with error 33 and skips both the API call and
 * the refresh.
 */
package com.tallatix.android.bp.commands.remotecommands;

import com.tallatix.android.bp.commands.clientcommands.NotifyPendingRequest;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.BPThreadpool;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.impl.AhaApiStaticFactory;
import com.tallatix.java.sdk.impl.api.AhaApi;
import com.tallatix.java.sdk.impl.api.AhaApiEnum;
import com.tallatix.java.sdk.impl.api.stationmanager.StationManagerApiPresetRequest;
import com.tallatix.java.sdk.log.ALog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the add station request from the head unit.
 */
public class AddStationCommand implements RemoteCommandInterface {

	private static final String TAG = "AHA_BINARY-" + AddStationCommand.class.getSimpleName();
	/**
	 * With this false, every log() call is silent; the ALog.e calls in the catch blocks still log.
	 */
	private static final boolean DEBUG = false;

	private static AddStationCommand Instance = new AddStationCommand();

	public static AddStationCommand getInstance() {
		return Instance;
	}

	@Override
	public void execute(byte[] dataPacket, int requestId) {
		log("AddStationCommand called");
		int errorCode = 0;
		byte[] dataPacketResp = null;
		byte[] PacketData = null, PacketDataResponse = null;
		if (dataPacket != null) {
			PacketData = new byte[dataPacket.length];
			System.arraycopy(dataPacket, 0, PacketData, 0, dataPacket.length);
		}
		log("Request PacketData from HU >>>" + Utility.hexString(PacketData));

		// Station id string: 2-byte length at offset 10, string at offset 12
		String MapstationString = null;
		// Worked example: in a 17-byte packet the string can be at most 17 − 12 = 5 bytes, so a
		// length field of 5 is accepted and 6 is rejected. A packet shorter than 12 bytes, or a
		// negative length, also leaves the id null.
		if (PacketData != null && PacketData.length >= 12) {
			short MapStationStringLength = (Short) Utility.getIntVal(PacketData, 10, 2);
			if (MapStationStringLength >= 0 && MapStationStringLength <= PacketData.length - 12) {
				MapstationString = Utility.getString(PacketData, 12, MapStationStringLength);
			}
		}
		if (MapstationString == null) {
			errorCode = 33;
			log("ERROR code : " + errorCode);
			PacketDataResponse = Utility.packageResponse(requestId, errorCode, null);
			log("Response PacketData to HU <<<" + Utility.hexString(PacketDataResponse));
			BPService.writeToHTM(PacketDataResponse);
			return;
		}
		String fromStationId = MapstationString;
		log("AddStationRequest for StationID " + fromStationId);
		StationManagerApiPresetRequest stationManagerApiPresetRequest = new StationManagerApiPresetRequest(
				fromStationId, "add");
		AhaApi api = AhaApiStaticFactory.Instance.getApi(AhaApiEnum.STATION_MANAGER);
		JSONObject jsonResponse = null;
		try {
			JSONObject jsonRequest = api.constructRequestObject(stationManagerApiPresetRequest);
			// The pending notice is written before the blocking processApiRequest call, so the
			// head unit receives it before the final response.
			NotifyPendingRequest.getInstance().send((short) requestId, EXPECTED_DELAY);
			jsonResponse = api.processApiRequest(jsonRequest, stationManagerApiPresetRequest);
			dataPacketResp = getResponseBytes(jsonResponse);
		} catch (NullPointerException e1) {
			log("Unable to process request for Browse Station Manager API " + dataPacket);
			errorCode = 33;
		} catch (JSONException e1) {
			ALog.e(TAG, "Unable to process request for Browse Station Manager API " + dataPacket);
			errorCode = 33;
		} catch (Exception e) {
			ALog.e(TAG, "Unable to process request for Browse Station Manager API " + dataPacket);
			errorCode = 22;
		}
		BPThreadpool.refreshSessionAndNotifyHeadUnit();
		log("ERROR code : " + errorCode);
		PacketDataResponse = Utility.packageResponse(requestId, errorCode, dataPacketResp);
		log("Response PacketData to HU <<<" + Utility.hexString(PacketDataResponse));
		BPService.writeToHTM(PacketDataResponse);
	}

	/**
	 * Always returns null on success, so the final response carries no payload. A "status" object
	 * with a non-zero "code" becomes an Exception holding its "msg"; a missing "status" counts as
	 * success.
	 */
	private byte[] getResponseBytes(JSONObject jsonResponse) throws Exception {
		JSONObject finalObj = jsonResponse.optJSONObject("status");
		if (finalObj != null) {
			int errorCode = finalObj.optInt("code");
			if (errorCode != 0) {
				throw new Exception(finalObj.optString("msg"));
			}
		}
		return null;
	}

	private static void log(String msg) {
		if (DEBUG) {
			ALog.i(TAG, msg);
		}
	}
}
