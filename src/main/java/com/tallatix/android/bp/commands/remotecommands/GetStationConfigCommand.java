/*
 * Answers a head-unit request for station configuration with a fixed one-parameter payload, built
 * field by field and then wrapped with the request id and error code 0. The request bytes are
 * copied only for debug logging and do not affect the reply. Each field is added by growing the
 * array and moving offset past what was written.
 */
package com.tallatix.android.bp.commands.remotecommands;

import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.log.ALog;

/**
 * Handles the get station config request from the head unit.
 */
public class GetStationConfigCommand implements RemoteCommandInterface {

	private static final String TAG = "AHA_BINARY-" + GetStationConfigCommand.class.getSimpleName();
	private static final boolean DEBUG = false;

	private static GetStationConfigCommand Instance = new GetStationConfigCommand();

	public static GetStationConfigCommand getInstance() {
		return Instance;
	}

	@Override
	public void execute(byte[] dataPacket, int requestId) {
		log("GetStationConfigCommand called");

		byte[] PacketData = null;
		if (dataPacket != null) {
			PacketData = new byte[dataPacket.length];
			System.arraycopy(dataPacket, 0, PacketData, 0, dataPacket.length);
		}
		log("Request PacketData from HU >>>" + Utility.hexString(PacketData));

		byte[] dataPacketResp = null;

		int offset = 0;

		// Value string for the single parameter; its char length is written further down as the
		// value length.
		String jsonResponseString = new String();
		// Response layout: 1-byte number of parameters, 2-byte parameter type,
		// parameter name, 2-byte flag, 2-byte value length, value bytes.

		// Only one parameter is sent.
		int numOfParameters = 1;
		dataPacketResp = Utility.expandByteArray(dataPacketResp, 1);
		dataPacketResp[0] = (byte) numOfParameters;
		offset = 1;

		dataPacketResp = Utility.expandByteArray(dataPacketResp, 2);
		// The two bytes at offset 1 hold the value 12, which leaves offset at 3.
		Utility.ushort2Byte(dataPacketResp, 12, offset, 2);
		offset += 2;

		// getBytes() uses the platform default charset. In an ASCII-compatible charset the 12
		// characters take 12 bytes at offsets 3–14, so offset becomes 15.
		byte[] bytes = "searchString".getBytes();
		if (bytes != null) {
			dataPacketResp = Utility.expandByteArray(dataPacketResp, bytes.length);
			System.arraycopy(bytes, 0, dataPacketResp, offset, bytes.length);
			offset += bytes.length;
		}

		// The flag takes offsets 15–16 and the value length takes 17–18, so the value bytes start
		// at offset 19.
		int flag = 0x4000;
		dataPacketResp = Utility.expandByteArray(dataPacketResp, 2);
		Utility.ushort2Byte(dataPacketResp, flag, offset, 2);
		offset += 2;

		// Update the Length of String.
		dataPacketResp = Utility.expandByteArray(dataPacketResp, 2);
		Utility.ushort2Byte(dataPacketResp, jsonResponseString.length(), offset, 2);
		offset += 2;

		// Now copy the String.
		byte[] valueBytes = jsonResponseString.getBytes();
		if (valueBytes != null) {
			dataPacketResp = Utility.expandByteArray(dataPacketResp, jsonResponseString.length());
			System.arraycopy(valueBytes, 0, dataPacketResp, offset, valueBytes.length);
		}

		int errorCode = 0;

		// The error code is always 0 here, so every request gets the same reply.
		byte[] PacketDataResponse2 = Utility.packageResponse(requestId, errorCode, dataPacketResp);

		log("ERROR code : " + errorCode);
		log("Response PacketData to HU <<<" + Utility.hexString(PacketDataResponse2));
		BPService.writeToHTM(PacketDataResponse2);
	}

	private static void log(String msg) {
		if (DEBUG) {
			ALog.i(TAG, msg);
		}
	}

}
