/*
 * Takes one chunk of a file sent by the head unit and hands it to AhaProxy. The packet holds a
 * 2-byte id length at offset 10, the file id, a flags byte whose bit 0 marks the final chunk, and
 * three unsigned 4-byte fields for total size, offset and data length. Packets too short for this
 * header get error 19 here; otherwise no reply is written in this class and requestId goes to
 * AhaProxy with the parsed values. Unlike the other handlers, log always writes.
 */
package com.tallatix.android.bp.commands.remotecommands;

import com.tallatix.android.bp.genericHandler.AhaProxy;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.log.ALog;

import java.util.Arrays;

public class SendGenericFileCommand implements RemoteCommandInterface {
    private final static String TAG = "AHA" + "_BINARY-" + SendGenericFileCommand.class.getSimpleName();
    private static SendGenericFileCommand Instance = new SendGenericFileCommand();

    public static SendGenericFileCommand getInstance() {
        return Instance;
    }

    private static void log(String log) {
        ALog.i(TAG, log);
    }

    @Override
    public void execute(byte[] dataPacket, int requestId) {
        log("SendGenericFileCommand called");
        byte[] inBuf = null;
        byte[] requestData = new byte[0];
        String fileId = null;
        boolean isFinalRequest = false;
        long totalSize = 0, offset = 0, dataLength = -1;
        int currentOffset = 10;
        if (dataPacket != null) {
            inBuf = new byte[dataPacket.length];
            System.arraycopy(dataPacket, 0, inBuf, 0, dataPacket.length);
        }
        // At least 12 bytes are needed: the 10 header bytes plus the 2-byte id length.
        if (inBuf == null || inBuf.length < currentOffset + 2) {
            ALog.i(TAG, "Request packet is too short to hold the file ID length");
            BPService.writeToHTM(Utility.packageResponse(requestId, 19, null));
            return;
        }
        log("Request PacketData from HU >>>" + Utility.hexString(inBuf));
        ALog.i(TAG, "Start Reading Request from HU");
        int idLength = (int) Utility.getUnSignedIntVal(inBuf, currentOffset, 2);
        log("FILE ID Length  : " + idLength);

        currentOffset += 2;
        // file ID, flags byte, total size, offset and data length must fit in the packet
        if (idLength < 0 || (long) currentOffset + idLength + 13 > inBuf.length) {
            ALog.i(TAG, "Request packet is shorter than its declared file ID length");
            BPService.writeToHTM(Utility.packageResponse(requestId, 19, null));
            return;
        }
        // A zero-length id leaves fileId null when it is passed on.
        if (idLength > 0) {
            fileId = Utility.getString(inBuf, currentOffset, idLength);
            log("File ID String : " + fileId);
            currentOffset += idLength;
        }

        // Only bit 0 of the flags byte is read; the whole byte is then skipped.
        isFinalRequest = Utility.getBit(inBuf[currentOffset], 0);
        log("IS FINAL REQUEST::" + isFinalRequest);
        //reserve bit
        currentOffset++;

        totalSize = (long) Utility.getUnSignedIntVal(inBuf, currentOffset, 4);
        log("TOTAL SIZE  : " + totalSize);
        currentOffset += 4;

        offset = (long) Utility.getUnSignedIntVal(inBuf, currentOffset, 4);
        log("OFFSET:::" + offset);
        currentOffset += 4;

        dataLength = (long) Utility.getUnSignedIntVal(inBuf, currentOffset, 4);
        log("Data Length:::" + dataLength);
        currentOffset += 4;
        // The chunk is every byte from here to the packet end; dataLength only decides whether any
        // are copied, and 0 leaves an empty array.
        if (dataLength > 0) {
            requestData = Arrays.copyOfRange(inBuf, currentOffset, inBuf.length);
            log("Requested Data ::::::" + requestData.toString());
        }
        ALog.i(TAG, "Offset value from Server is: " + offset);

        ALog.i(TAG, "Creating a new file for request");
        // This path writes no reply itself; requestId is passed on with the chunk.
        AhaProxy.getInstance().createOrUpdateFileFromHURequest(fileId, isFinalRequest, totalSize, offset, requestData, requestId);
    }
}
