/*
 * Answers a request whose op-code is not recognised with error code 0x06 and no payload, echoing
 * the request id. The incoming packet is copied only for the debug log, which DEBUG keeps switched
 * off.
 */
package com.tallatix.android.bp.commands.remotecommands;

import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.log.ALog;

/**
 * Handles unrecognized op-codes.
 */
public class BadOpCodeResponse implements RemoteCommandInterface {

	private static final String TAG = "AHA_BINARY-" + BadOpCodeResponse.class.getSimpleName();
	private static final boolean DEBUG = false;

	private static BadOpCodeResponse Instance = new BadOpCodeResponse();

	public static BadOpCodeResponse getInstance() {
		return Instance;
	}

	@Override
	public void execute(byte[] dataPacket, int requestId) {
		log("BadOpCodeResponse called");

		byte[] PacketData = null, PacketDataResponse = null;
		if (dataPacket != null) {
			PacketData = new byte[dataPacket.length];
			System.arraycopy(dataPacket, 0, PacketData, 0, dataPacket.length);
		}
		log("Request PacketData from HU >>>" + Utility.hexString(PacketData));

		// 0x06 is sent for every request routed here, whatever the packet holds, including a null
		// packet.
		int errorCode = 0x06;
		PacketDataResponse = Utility.packageResponse(requestId, errorCode, null);

		log("ERROR code : " + errorCode);
		log("Response PacketData to HU <<<" + Utility.hexString(PacketDataResponse));
		BPService.writeToHTM(PacketDataResponse);
	}

	private static void log(String msg) {
		if (DEBUG) {
			ALog.i(TAG, msg);
		}
	}
}
