/*
 * Parses a generic command request from the head unit and passes its string to a handler chosen by
 * a flags byte. After a 10-byte header, byte 10 holds the flags, bytes 11–12 hold the string
 * length, and the UTF-8 string starts at byte 13. When the factory returns no handler, this class
 * replies with error code 1 itself; otherwise the handler gets the request id and string for its
 * reply.
 */
package com.tallatix.android.bp.commands.remotecommands;

import com.tallatix.android.bp.genericHandler.GenericCommandHandlerFactory;
import com.tallatix.android.bp.genericHandler.GenericCommandHandlerInterface;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.log.ALog;

import java.io.UnsupportedEncodingException;

public class QueryGenericCommand implements RemoteCommandInterface {

    private static final String TAG = "AHA_BINARY-" + QueryGenericCommand.class.getSimpleName();

    private static QueryGenericCommand Instance = new QueryGenericCommand();

    /**
     * This is instance state on the shared singleton, and each execute call overwrites it with the
     * latest request's flags.
     */
    byte handlerFlags = 0;

    /**
     * These fields hold bit 0 and bit 1 of the latest flags byte.
     */
    boolean isACPorOTA;
    boolean isTraffic;


    public static QueryGenericCommand getInstance() {
        return Instance;
    }

    private static void log(String logStr) {
        ALog.i(TAG, logStr);
    }

    /*
    Handler flags byte:
    bit 0   IS_ACPorOTA
    bit 1   IS_TRAFFIC
    */

    @Override
    public void execute(byte[] dataPacket, int rId) {
        log("QueryGenericCommand called");
        byte[] genericFileReqRespData = null;

        if (dataPacket != null) {
            genericFileReqRespData = new byte[dataPacket.length];
            System.arraycopy(dataPacket, 0, genericFileReqRespData, 0, dataPacket.length);
        }
        log("Request PacketData from HU >>>" + Utility.hexString(genericFileReqRespData));

        int byteOffset = 10;
        //Get Handler Flags and skip to next Field
        handlerFlags = genericFileReqRespData[byteOffset];
        isACPorOTA = Utility.getBit(handlerFlags, 0);
        isTraffic = Utility.getBit(handlerFlags, 1);

        // Moves the offset to 11, the start of the 2-byte string length.
        byteOffset += 1;
        //Get Generic command string length
        short genericCommandStrLength = (Short) Utility.getIntVal(genericFileReqRespData, byteOffset, 2);
        log("GENERIC_COMMAND_LENGTH: : " + genericCommandStrLength);

        byteOffset += 2;
        //Get Generic command string before processing
        String genericCommmandString = null;
        // When the length is 0 or negative, the string stays null, and null is passed to the
        // handler.
        if (genericCommandStrLength > 0) {
            genericCommmandString = QueryGenericCommand.getConvertedString(genericFileReqRespData, byteOffset, genericCommandStrLength);
            log("GENERIC_COMMAND_DATA: : " + genericCommmandString);
        }

        // Dispatch to the handler selected by the handler flags
        GenericCommandHandlerFactory genericCommandHandlerFactory = new GenericCommandHandlerFactory();
        // The factory gets the raw flags byte, not the decoded booleans.
        GenericCommandHandlerInterface genericCommandHandlerInterface = genericCommandHandlerFactory.getFactoryHandlerMethod(handlerFlags);
        if (genericCommandHandlerInterface != null) {
            genericCommandHandlerInterface.sendGenericCommand(rId, genericCommmandString);
        } else {
            ALog.i(TAG, "Invalid Request:");
            byte[] respDataPacket = null;
            // Error code 1 goes out with no payload, so the head unit still gets an answer when no
            // handler matches.
            int errorCode = 1;
            respDataPacket = Utility.packageResponse(rId, errorCode, null);
            ALog.i(TAG, "ERROR code : " + errorCode);
            ALog.i(TAG, "Response PacketData for QueryGenericCommand to HU <<<" + Utility.hexString(respDataPacket));
            BPService.writeToHTM(respDataPacket);
        }
    }

    /**
     * Copies length bytes starting at offset and decodes them as UTF-8. offset plus length must
     * stay within the buffer, or the copy throws. Every Java platform supports UTF-8, so the catch
     * branch, which leaves null, is not expected to run.
     */
    public static String getConvertedString(byte[] packetBuffer, int offset, int length) {
        byte[] stringField = new byte[length];
        for (int i = 0; i < length; i++)
            //Copy Generic String to a separate new array
            stringField[i] = packetBuffer[offset + i];
        // Decode the Generic String from the new array
        String genericString = null;
        try {
            genericString = new String(stringField, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return genericString;
    }
}
