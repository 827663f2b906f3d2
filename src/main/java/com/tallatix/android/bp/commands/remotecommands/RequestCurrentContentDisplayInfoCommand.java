/*
 * Answers a head-unit request for the text lines that describe the content now playing. execute
 * copies the packet and reads a start index, an item limit and a per-string character limit from
 * bytes 10 to 13. When a session exists, it asks getCurrentContentInfoResponsePacket to build the
 * payload, then wraps that payload and its error code with Utility.packageResponse and writes it
 * with BPService.writeToHTM. The builder gathers up to four strings from the current content and
 * station: the title, address or description lines, and relevance info. It serialises an 8-byte
 * content id, a colour byte, the gathered count, the sent count and then one length-prefixed UTF-8
 * entry per line.
 */
package com.tallatix.android.bp.commands.remotecommands;

import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.BinaryDataPacket;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.ContentColor;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.tallatix.java.sdk.log.ALog;

/**
 * This is the class for RequestCurrentContentDisplayInfo
 */
public class RequestCurrentContentDisplayInfoCommand implements RemoteCommandInterface {

    private static final String TAG =  "AHA" + "_BINARY-"+ RequestCurrentContentDisplayInfoCommand.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * One shared handler instance, returned by getInstance; every field it reads per request is
     * local, so the same object serves all requests.
     */
    private static RequestCurrentContentDisplayInfoCommand Instance = new RequestCurrentContentDisplayInfoCommand();

    public static RequestCurrentContentDisplayInfoCommand getInstance() {
        return Instance;
    }
    @Override
    public void execute(byte[] dataPacket, int requestId) {
        ALog.i(TAG, "execute called--->dataPacket-->"+dataPacket+":::requestId--->"+requestId);
        byte[] rBuff = null;

        // Stays 19 with no payload when no session exists; otherwise it is replaced by the
        // builder's code.
        int errorCode = 19;
        byte[] inBuf = null;
        if(dataPacket!=null){
            ALog.i(TAG, "Inside dataPacket != null");
            inBuf = new byte[dataPacket.length];
            System.arraycopy(dataPacket, 0, inBuf, 0, dataPacket.length);
        }

        log("inBuf::"+Utility.hexString(inBuf));
        // Byte 10 is read unsigned, so the start index ranges over 0..255.
        short startIndex = (short) (inBuf[10] & 0xFF);
        // The item limit keeps the byte's sign: 0x02 allows two strings, 0x00 means no limit, and
        // 0xFF becomes -1, which fails the loop's maxItems >= 0 test so no strings are sent.
        short maxItems = inBuf[10 + 1];
        // Bytes 12 and 13 hold the maximum number of characters per string; 0 disables truncation.
        int maxLength = (int)Utility.getUnSignedIntVal(inBuf,10+2,2);
        log("startIndex::"+startIndex +" maxItems::"+maxItems +" maxLength::"+maxLength);


        if (SessionImpl.getInstance() == null) {
            // error, no playerSession
        } else {
            ALog.i(TAG, "Inside SessionImpl.getInstance() != null");
            BinaryDataPacket rObj = getCurrentContentInfoResponsePacket(startIndex, maxItems, maxLength);
            if (rObj != null) {
                ALog.i(TAG, "Inside rObj != null---?>"+rObj);
                rBuff = rObj.getDataPacket();
                errorCode = rObj.getErrorCode();
            }
        }
        // With errorCode 19 and rBuff null, the response carries only the code.
        byte[] response = Utility.packageResponse(requestId, errorCode, rBuff);
        ALog.i(TAG, "Before Caling writeToHTM-->"+response);
        BPService.writeToHTM(response);
    }

    /**
     * Returns the Current content details
     */
    private BinaryDataPacket getCurrentContentInfoResponsePacket(short startIndex, short maxItems, int maxLength){
        // The builder always returns a packet; with no current content it carries error 19 and a
        // null buffer.
        int errorCode = 19;
        Content content = CurrentContent.Instance.getContent();
        byte[] rBuff = null;

        if(content != null)
        {
            errorCode = 0;
            long contentId = content.getUniqueThirdPartyId();
            ContentColor color = content.getColor();
            // RED, ORANGE, YELLOW and GREEN map to 1 to 4; any other colour, or none, is sent as
            // 0.
            int contentColor = 0;
            if (color == ContentColor.RED) {
                contentColor = 0x01;
            } else if (color == ContentColor.ORANGE) {
                contentColor = 0x02;
            } else if (color == ContentColor.YELLOW) {
                contentColor = 0x03;
            } else if (color == ContentColor.GREEN) {
                contentColor = 0x04;
            }

            int textCount = 0;
            // Four slots cover the most that can be added: a title, at most two address or
            // description lines, and one relevance line.
            String[] textDisplays = new String[4];

            //Adding Title
            String title = content.getTitle();
            // Only the empty string is rejected here; a null title still takes a slot, which the
            // send loop later skips while it still counts in byte 9.
            if (!"".equals(title)) {
                textDisplays[textCount] = title;
                textCount++;
                ALog.i(TAG, "Content title is added::" + title);
            }

            Station station = CurrentStation.Instance.getStation();
            String description1 = content.getDescription1();
            String streetAddress = content.getStreetAddress();
            String description2 = content.getDescription2();

            // Stations whose class equals "lbs", ignoring case, show the street address, or
            // description1 when the address is empty, and then description2 whenever it is
            // non-empty.
            if (station != null && station.getStationDescription().getStationClass().equalsIgnoreCase("lbs")) {
                ALog.i(TAG, "Requested station is LBS");

                if (streetAddress != null && !streetAddress.equals("")) {
                    textDisplays[textCount] = streetAddress;
                    textCount++;
                    ALog.i(TAG, "LBS Station : Street Address added::" + streetAddress);
                } else if (description1 != null && !description1.equals("")) {
                    textDisplays[textCount] = description1;
                    textCount++;
                    ALog.i(TAG, "LBS Station : Description1 added::" + description1);
                }
                if (description2 != null && !"".equals(description2)) {
                    textDisplays[textCount] = description2;
                    textCount++;
                    ALog.i(TAG, "LBS Station : Description2 added::" + description2);
                }
            } else {
                ALog.i(TAG, "Requested station is Preset");
                // Other stations add a description only when it differs from the title, ignoring
                // case, and add description2 only when it also differs from description1. For
                // example, title "News", d1 "news" and d2 "Sports" add just "Sports".
                if (description1 != null && !title.equalsIgnoreCase(description1)) {
                    textDisplays[textCount] = description1;
                    textCount++;
                    ALog.i(TAG, "Preset Station title and description1 is not same. So add description1 " + description1);
                }
                if (description2 != null && !title.equalsIgnoreCase(description2)
                        && (description1 == null || !description1.equalsIgnoreCase(description2))) {
                    textDisplays[textCount] = description2;
                    textCount++;
                    ALog.i(TAG, "Preset Station title and description2 is not same and . description1 and description2 is not same. So add description2 " + description2);
                }
            }

            //adding relevance info
            String relevanceInfo = content.getRelevanceInfo();
            long publishedTime = content.getPublishedTime();
            // Any "%TIME%" marker replaces the whole relevance string with a localised text built
            // from the published time and the protocol locale.
            if (relevanceInfo != null && relevanceInfo.indexOf("%TIME%") != -1) {
                relevanceInfo = ContentImplHelper.getTranslatedTimeRelevanceInfo(ProtocolTransactionManager.getInstance().getLocale(), publishedTime);
            }
            if (relevanceInfo != null && !"".equals(relevanceInfo)) {
                ALog.i(TAG, "Relevance info::" + relevanceInfo);
                textDisplays[textCount] = relevanceInfo;
                textCount++;

            }

            //To know the actual number of text displays sending
            int totalNumberFetched = 0;
            // 0 is widened to 4, the capacity of textDisplays, so every gathered string can be
            // sent.
            if(maxItems == 0){
                maxItems = 4; // allow the full range of text displays
            }
            //Content contentId
            rBuff = Utility.expandByteArray(rBuff, 8);
            Utility.int2Byte(rBuff, contentId, 0, 8);
            //Content Color, having ContentColor as Enum.
            rBuff = Utility.expandByteArray(rBuff, 1);
            rBuff[8] = (byte)contentColor;

            //Number of content display sending to HTM
            rBuff = Utility.expandByteArray(rBuff, 1);
            rBuff[9] = (byte)textCount;

            rBuff = Utility.expandByteArray(rBuff, 1); // placeholder for the number of text displays actually sent

            byte[] textDispBuff = null;
            String[] temp = new String[4];
            int currentOffset = 11;
            // Sending starts at startIndex and ends at textCount or at maxItems. With three
            // strings, start 1 and maxItems 1, only index 1 is sent and byte 10 becomes 1; a start
            // at or past textCount sends nothing.
            for (int i = (int)startIndex; i< textCount && maxItems >= 0; i++){
                String originalString  = textDisplays[i];
                if(originalString != null) {
                    int size = 0;
                    try {
                        temp[totalNumberFetched] =  originalString;
                        // Truncation counts chars before encoding, so a multi-byte character can
                        // make the encoded entry longer than maxLength bytes.
                        if (maxLength > 0 && maxLength < originalString.length()) {
                            temp[totalNumberFetched] = originalString.substring(0, maxLength);
                        }
                        textDispBuff = temp[totalNumberFetched].getBytes("UTF8");
                        size = textDispBuff.length;
                    }catch (Exception e){
                        // A failed encoding becomes a zero-length entry; the finally block still
                        // writes its length and counts it.
                        size = 0;
                    }
                    finally {
                        rBuff = Utility.expandByteArray(rBuff, 2);
                        // Each entry is a 2-byte length followed by that many bytes; currentOffset
                        // always equals the buffer end, so each write lands in the bytes just
                        // added.
                        Utility.ushort2Byte(rBuff, size, currentOffset, 2);
                        // Just increase the bytes
                        currentOffset+=2;
                        if(size > 0 && textDispBuff != null) {
                            rBuff = Utility.expandByteArray(rBuff, size);
                            System.arraycopy(textDispBuff, 0, rBuff, currentOffset, textDispBuff.length);
                            currentOffset += textDispBuff.length;
                        }
                        totalNumberFetched++;

                        // The break in finally stops the loop as soon as the sent count reaches
                        // the limit.
                        if(totalNumberFetched == maxItems){
                            break;
                        }
                    }
                }
            }
            //insert number of text displays actually sent in buffer
            rBuff[10] = (byte)totalNumberFetched;
        }
        return new BinaryDataPacket(rBuff, errorCode);
    }

    /**
     * Messages pass to ALog only when DEBUG is true, and it is false here, though callers still
     * build the strings.
     */
    private static void log(String message){
        if(DEBUG){
            ALog.i(TAG, message);
        }
    }

}
