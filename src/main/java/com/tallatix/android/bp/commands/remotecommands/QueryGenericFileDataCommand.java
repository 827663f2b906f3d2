/*
 * Parses a head unit request for a chunk of a named asset file and hands the name, offset, maximum
 * length and request id to AhaProxy.readDataFromFile. This class writes no reply itself. After the
 * 10-byte header come a 2-byte name length, the name, a 4-byte unsigned content offset and a
 * 2-byte maximum length.
 */
package com.tallatix.android.bp.commands.remotecommands;

import com.tallatix.android.bp.genericHandler.AhaProxy;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.log.ALog;

public class QueryGenericFileDataCommand implements RemoteCommandInterface {

    private static final String TAG = "AHA_BINARY-" + QueryGenericFileDataCommand.class.getSimpleName();

    private static QueryGenericFileDataCommand Instance = new QueryGenericFileDataCommand();

    public static QueryGenericFileDataCommand getInstance() {
        return Instance;
    }

    private static void log(String log) {
        ALog.i(TAG, log);
    }

    @Override
    public void execute(byte[] dataPacket, int rId) {
        log("QueryGenericFileDataCommand called");

        byte[] genericFileReqRespData = null;

        if (dataPacket != null) {
            genericFileReqRespData = new byte[dataPacket.length];
            System.arraycopy(dataPacket, 0, genericFileReqRespData, 0, dataPacket.length);
        }
        log("Request PacketData from HU >>>" + Utility.hexString(genericFileReqRespData));

        String assetFileName = null;
        // Only index is set to 10; byteOffset gets its value after the name is skipped.
        int byteOffset, index = 10; // 8 bytes of HUID and 2 bytes for Protocol version

        short assetFileNameLength = (Short) Utility.getIntVal(genericFileReqRespData, index, 2);
        log("FILE ID Length  : " + assetFileNameLength);

        index += 2; // ASSET_FILE_NAME_LENGTH field Size
        // With a zero-length name, assetFileName stays null and the content offset starts at byte
        // 12. With a 5-byte name, the name fills bytes 12–16, the offset bytes 17–20 and the
        // maximum length bytes 21–22.
        if (assetFileNameLength > 0) {
            assetFileName = Utility.getString(genericFileReqRespData, index, assetFileNameLength);
            log("File ID String : " + assetFileName);
            index += assetFileNameLength; // ASSET_FILE_NAME field Size
        }

        byteOffset = index;
        // The 4-byte field is read unsigned into a long, so offsets above 2147483647 stay
        // positive.
        long contentOffset = (Long) Utility.getUnSignedIntVal(genericFileReqRespData, byteOffset, 4);
        log("Content Offset:::" + contentOffset);

        byteOffset = byteOffset + 4; // CONTENT_OFFSET field Size
        short maxDataLength = (Short) Utility.getIntVal(genericFileReqRespData, byteOffset, 2);
        log("MAX Data Length:::" + maxDataLength);

        AhaProxy.getInstance().readDataFromFile(assetFileName, contentOffset, maxDataLength, rId);

    }
	
}
