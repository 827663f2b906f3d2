/*
 * Parses a head-unit request that carries a station ID and a list of typed key/value pairs. It
 * walks the payload with a running offset and reads each value according to its type code. Every
 * read is guarded by hasBytes, so a short or null request stops the parse early instead of
 * throwing. The parsed station ID, keys and values go only to the debug log, and a reply with code
 * 0 is written back through BPService whatever the payload held.
 */
package com.tallatix.android.bp.commands.remotecommands;

import android.util.Log;

import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;

public class SetStationConfigCommand implements RemoteCommandInterface
{
    private static final String TAG = "AHA_BINARY-"
            + SetStationConfigCommand.class.getSimpleName();

    private static final boolean DEBUG = false;

    private static SetStationConfigCommand Instance = new SetStationConfigCommand();

    public static SetStationConfigCommand getInstance()
    {
        return Instance;
    }

    @Override
    public void execute(byte[] data, int reqId)
    {
        log("SetStationConfigCommand called");

        long stationId;
        byte numKeyValuePair;

        int keyStrLength;

        int typeEnum;

        int valueStrLength;

        // The input is copied into a local array before parsing. A null input stays null, and
        // hasBytes then treats it as holding no bytes.
        byte[] request = null;
        if (data != null)
        {
            request = new byte[data.length];
            System.arraycopy(data, 0, request, 0, data.length);
        }

        log("Request PacketData from HU >>>" + Utility.hexString(request));
        // Bytes 10–17 hold the 8-byte station ID and byte 18 holds the pair count, so nine bytes
        // from offset 10 must exist. If they don't, the count is treated as zero and no pairs are
        // read.
        if (hasBytes(request, 10, 9))
        {
            stationId = (Long) Utility.getIntVal(request, 10, 8);
            log("STATION_ID value : " + stationId);
            // The count is a signed byte, so a raw value of 0x80 or higher reads as negative and
            // the loop runs zero times. At most 127 pairs can be parsed.
            numKeyValuePair = request[18];
        } else
        {
            numKeyValuePair = 0;
        }
        log("NUM_KEY_VALUE_PAIR : " + numKeyValuePair);

        // variableSize is the read cursor, and pairs start at byte 19, right after the count.
        // Example: key length 3 at bytes 19–20, key at 21–23, type 0 at 24–25 and one bool byte at
        // 26 leave the cursor at 27 for the next pair.
        int variableSize = 19;
        // The label lets a truncated value abort all remaining pairs from inside the switch, where
        // a plain break would only leave the switch.
        pairs:
        for (int i = 0; i < numKeyValuePair; i++)
        {
            if (!hasBytes(request, variableSize, 2))
            {
                break;
            }
            keyStrLength = (Integer) Utility.getUnSignedIntVal(request,
                    variableSize, 2);
            log("KEY_STR_LENGTH : " + keyStrLength);
            variableSize += 2;
            // This check covers the key bytes and the 2-byte type field together, so the type read
            // below stays in range.
            if (!hasBytes(request, variableSize, keyStrLength + 2))
            {
                break;
            }
            String keyValue = new String();
            // Each byte becomes one char with no charset decoding. Because Java bytes are signed,
            // bytes 0x80–0xFF map to chars U+FF80–U+FFFF.
            for (int index = 0; index < keyStrLength; index++)
                keyValue += ((char) request[index + variableSize]);
            log("KEY_STR_CONTENTS : " + keyValue);
            variableSize += keyStrLength;
            typeEnum = (Integer) Utility.getUnSignedIntVal(request,
                    variableSize, 2);
            log("TYPE_ENUM  : " + typeEnum);
            variableSize += 2;

            switch (typeEnum)
            {
                // 0000 is an octal literal equal to zero. The boolean is kept as the raw signed
                // byte.
                case 0000:
                    // boolean values take a single byte
                    if (!hasBytes(request, variableSize, 1))
                    {
                        break pairs;
                    }
                    int boolValue = request[variableSize];
                    log("Bool value : " + boolValue);
                    variableSize += 1;
                    break;
                // Types 4096 and 8192 both read 8 bytes through getIntVal and differ only in their
                // log label.
                case 4096:
                    if (!hasBytes(request, variableSize, 8))
                    {
                        break pairs;
                    }
                    long UintValue = (Long) Utility.getIntVal(request,
                            variableSize, 8);
                    log("Uint value : " + UintValue);
                    variableSize += 8;
                    break;
                case 8192:
                    if (!hasBytes(request, variableSize, 8))
                    {
                        break pairs;
                    }
                    long intValue = (Long) Utility.getIntVal(request,
                            variableSize, 8);
                    log("Int value : " + intValue);
                    variableSize += 8;
                    break;
                case 12288:
                    if (!hasBytes(request, variableSize, 8))
                    {
                        break pairs;
                    }
                    double realValue = Utility.byteArr2double(request,
                            variableSize);
                    log("Real value : " + realValue);
                    variableSize += 8;
                    break;
                // A string value carries its own 2-byte length. The length field and the contents
                // are each bounds-checked before they are read.
                case 16384:
                    if (!hasBytes(request, variableSize, 2))
                    {
                        break pairs;
                    }
                    valueStrLength = (Integer) Utility.getUnSignedIntVal(
                            request,
                            variableSize, 2);
                    log("key string value length : " + valueStrLength);
                    variableSize += 2;
                    if (!hasBytes(request, variableSize, valueStrLength))
                    {
                        break pairs;
                    }
                    String StringValue = new String();
                    for (int index = 0; index < valueStrLength; index++)
                        StringValue += ((char) request[index + variableSize]);
                    variableSize += valueStrLength;
                    log("Key String value : " + StringValue);
                    break;

                // An unknown type consumes no value bytes, so the next pair's key length is read
                // immediately after the type field.
                default:
                    break;
            }
        }

        byte[] response = Utility.packageResponse(reqId, 0, null);

        log("ERROR code : " + 0);
        log("<<<" + Utility.hexString(response));
        BPService.writeToHTM(response);
    }

    private static boolean hasBytes(byte[] buffer, int offset, int count)
    {
        // Widening to long keeps offset + count from overflowing int, so a huge length fails the
        // check instead of wrapping negative.
        return buffer != null && offset >= 0 && count >= 0
                && (long) offset + count <= buffer.length;
    }

    private static void log(String message)
    {
        if (DEBUG)
        {
            Log.d(TAG, message);
        }
    }

}
