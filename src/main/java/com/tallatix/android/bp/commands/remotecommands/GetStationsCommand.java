/*
 * Handles the head unit's station-browse request. execute checks and parses the binary request,
 * builds a station manager browse request, tells the head unit that a reply is pending, runs the
 * API call, and turns the JSON reply into a binary body through getResponseBytes. A packet too
 * short for its declared fields gets an empty-bodied error reply from sendErrorResponse. Otherwise
 * execute packages the body with an error code and writes one packet through BPService.writeToHTM.
 * The class is used through the shared Instance, and each call keeps its state in local variables.
 */
package com.tallatix.android.bp.commands.remotecommands;

import com.tallatix.android.bp.commands.clientcommands.NotifyPendingRequest;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.impl.AhaApiStaticFactory;
import com.tallatix.java.sdk.impl.api.AhaApi;
import com.tallatix.java.sdk.impl.api.AhaApiEnum;
import com.tallatix.java.sdk.impl.api.stationmanager.StationManagerApiBrowseRequest;
import com.tallatix.java.sdk.log.ALog;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStationsCommand implements RemoteCommandInterface {
    /**
     * Created eagerly and returned by getInstance. No per-request data lives on it, so repeated
     * calls do not pass state to each other through this object.
     */
    private static GetStationsCommand Instance = new GetStationsCommand();
    private static final String TAG = "AHA_BINARY-" + GetStationsCommand.class.getSimpleName();
    /**
     * When false, every log call in this class prints nothing.
     */
    private static final boolean DEBUG = false;

    public static GetStationsCommand getInstance() {
        return Instance;
    }

    @Override
    public void execute(final byte[] dataPacket, final int fRequestId) {
        log("GetStationsCommand called");
        byte[] response = null;
        byte[] request = null;
        short error = 0;

        // Parsing works on a private copy of the packet. A null packet leaves request null, and
        // the fits check below turns that into an error reply.
        if (dataPacket != null) {
            ALog.i(TAG, "Inside dataPacket != null====>" + dataPacket);
            request = new byte[dataPacket.length];
            System.arraycopy(dataPacket, 0, request, 0, dataPacket.length);
        }

        ALog.i(TAG, "Request ID---->" + fRequestId);
        log("Request PacketData from HU >>>" + Utility.hexString(request));
        // The fixed part must hold 14 bytes: the page size at 10, the page number at 11 and the
        // two-byte category id length at 12-13, with the id itself starting at 14.
        if (!fits(request, 0, 14)) {
            sendErrorResponse(fRequestId, (short) 0x21);
            return;
        }
        byte pageSize = request[10];
        byte pageNumber = request[11];
        short catIdLen = (Short) Utility.getIntVal(request, 12, 2);
        // Checks that the category id and the two bytes after it (return mode and language length)
        // are present. For catIdLen 3, the id fills 14-16, the return mode is at 17 and the
        // language length is at 18.
        if (!fits(request, 14, catIdLen) || !fits(request, 14 + catIdLen, 2)) {
            sendErrorResponse(fRequestId, (short) 0x21);
            return;
        }
        String categoryId = Utility.getString(request, 14, catIdLen);
        int index = 14 + catIdLen;

        byte returnMode = request[index];
        index++;
        byte languageLen = request[index];
        index++;
        // Checks the language bytes and the single nearby byte after them. With languageLen 2
        // starting at 19, the language fills 19-20 and nearby is read at 21. languageLen is a
        // signed byte, so a length of 128 or more is negative and fits rejects it.
        if (!fits(request, index, languageLen) || !fits(request, index + languageLen, 1)) {
            sendErrorResponse(fRequestId, (short) 0x21);
            return;
        }
        String language = Utility.getString(request, index, languageLen);
        index = index + languageLen;
        byte nearBy = request[index];

        // Every parsed field goes into the browse request unchanged; nothing here checks page size
        // or page number values.
        AhaApi api = AhaApiStaticFactory.Instance.getApi(AhaApiEnum.STATION_MANAGER);
        StationManagerApiBrowseRequest stationManagerApiRequest = new StationManagerApiBrowseRequest.API_REQUEST_BUILDER()
                .setPageSize(pageSize).setPageNumber(pageNumber).setCategoryId(categoryId)
                .setReturnMode(returnMode).setLanguage(language).setNearby(nearBy).build();

        JSONObject jsonObject;

        try {
            ALog.i(TAG, "Inside try block");
            jsonObject = api.constructRequestObject(stationManagerApiRequest);
            // The pending notice is sent only after the request object is built and before
            // processApiRequest runs, so the head unit learns of EXPECTED_DELAY before the API
            // call. If constructRequestObject throws, no notice is sent.
            NotifyPendingRequest.getInstance().send((short) fRequestId, EXPECTED_DELAY);
            jsonObject = api.processApiRequest(jsonObject, stationManagerApiRequest);
            response = getResponseBytes(jsonObject);
        } catch (NullPointerException | JSONException e) {
            error = 0x21;
            log("Unable to process request for Browse Station Manager API " + dataPacket);
        } catch (Exception e) {
            error = 0x16;
            log("Unable to process request for Browse Station Manager API " + dataPacket);
        }

        // Build packet
        response = Utility.packageResponse(fRequestId, error, response);
        log("ERROR code : " + error);
        log("Response PacketData to HU <<<" + Utility.hexString(response));
        BPService.writeToHTM(response);
    }

    /**
     * Builds the body in this order: a category count byte; each category as its name and
     * categoryId strings plus a zero two-byte stations length; then a count byte and entries for
     * the first station group only. Each string is a two-byte length followed by its UTF-8 bytes.
     * Every write first extends sbuffer by that field's width and then writes at offset, so offset
     * keeps pace with the buffer's length.
     */
    private byte[] getResponseBytes(JSONObject jsonObject) throws Exception {
        byte[] sbuffer = null;
        try {
            JSONObject status = jsonObject.optJSONObject("status");
            // A missing status object counts as code 0. A nonzero code throws a plain Exception
            // carrying status.msg; this method does not catch it, so execute replies with 0x16.
            int code = status != null ? status.optInt("code") : 0;
            if (code != 0) {
                // Mapp error
                throw new Exception(status.optString("msg"));
            }
            sbuffer = new byte[0];
            int offset = 1, len = 0;
            JSONArray categories = jsonObject.optJSONArray("category");
            int catSize = categories != null && categories.length() != 0 ? categories.length() : 0;
            sbuffer = Utility.expandByteArray(sbuffer, 1);
            // Only the low eight bits of the count are stored, so a count of 300 would be written
            // as 44.
            sbuffer[0] = (byte) catSize;
            // For one category named Pop with id c1, the bytes after the count are 2+3, 2+2 and 2,
            // which leaves offset at 12.
            for (int i = 0; i < catSize; i++) {
                JSONObject category = categories.getJSONObject(i);
                byte[] name = category.optString("name").getBytes("UTF-8");
                len = name.length;
                sbuffer = Utility.expandByteArray(sbuffer, 2);
                Utility.ushort2Byte(sbuffer, len, offset, 2);
                offset += 2;
                sbuffer = Utility.expandByteArray(sbuffer, len);
                System.arraycopy(name, 0, sbuffer, offset, len);
                offset += len;
                byte[] categoryId = category.optString("categoryId").getBytes("UTF-8");
                len = categoryId.length;
                sbuffer = Utility.expandByteArray(sbuffer, 2);
                Utility.ushort2Byte(sbuffer, len, offset, 2);
                offset += 2;
                sbuffer = Utility.expandByteArray(sbuffer, len);
                System.arraycopy(categoryId, 0, sbuffer, offset, len);
                offset += len;
                sbuffer = Utility.expandByteArray(sbuffer, 2); // For stations length 0 bytes
                Utility.ushort2Byte(sbuffer, 0, offset, 2);
                offset += 2;
            }
            JSONArray stationGroups = jsonObject.optJSONArray("stationGroups");
            int stationlen = stationGroups != null && stationGroups.length() != 0 ? stationGroups.length() : 0;
            // With no station groups, a single zero count byte is still written, so a reader
            // always finds a station count after the categories.
            if (stationlen == 0) {
                sbuffer = Utility.expandByteArray(sbuffer, 1);
                sbuffer[offset] = (byte) 0;
                offset += 1; // Since there are no station groups
            }
            for (int i = 0; i < stationlen; i++) {
                JSONObject stations = stationGroups.getJSONObject(i);
                // A null group writes a zero count and moves on to the next group.
                if (stations == null) {
                    sbuffer = Utility.expandByteArray(sbuffer, 1);
                    sbuffer[offset] = (byte) 0;
                    offset += 1; // Since there are no stations
                    continue;
                }
                JSONArray stationsList = stations.optJSONArray("stations");
                int size = stationsList != null && stationsList.length() != 0 ? stationsList.length() : 0;
                // The first group with a missing or empty stations array writes a zero count and
                // ends the loop, so later groups are never read.
                if (size == 0) {
                    sbuffer = Utility.expandByteArray(sbuffer, 1);
                    sbuffer[offset] = (byte) size;
                    offset += 1; // Since there are no stations
                    break;
                }
                sbuffer = Utility.expandByteArray(sbuffer, 1);
                // The station count precedes the entries; like the category count, it keeps only
                // its low eight bits.
                sbuffer[offset++] = (byte) size;
                for (int j = 0; j < size; j++) {
                    JSONObject sta = stationsList.getJSONObject(j);
                    // station title
                    byte[] stationName = sta.optString("stationTitleShort").getBytes("UTF-8");
                    len = stationName.length;
                    sbuffer = Utility.expandByteArray(sbuffer, 2);
                    Utility.ushort2Byte(sbuffer, len, offset, 2);
                    offset += 2;
                    sbuffer = Utility.expandByteArray(sbuffer, len);
                    System.arraycopy(stationName, 0, sbuffer, offset, len);
                    offset += len;
                    // station id
                    byte[] stationId = sta.optString("stationId").getBytes("UTF-8");
                    len = stationId.length;
                    sbuffer = Utility.expandByteArray(sbuffer, 2);
                    Utility.ushort2Byte(sbuffer, len, offset, 2);
                    offset += 2;
                    sbuffer = Utility.expandByteArray(sbuffer, len);
                    System.arraycopy(stationId, 0, sbuffer, offset, len);
                    offset += len;
                    // thumbURL
                    byte[] thumbURL = sta.optString("logoSmallUrl").getBytes("UTF-8");
                    len = thumbURL.length;
                    sbuffer = Utility.expandByteArray(sbuffer, 2);
                    Utility.ushort2Byte(sbuffer, len, offset, 2);
                    offset += 2;
                    sbuffer = Utility.expandByteArray(sbuffer, len);
                    System.arraycopy(thumbURL, 0, sbuffer, offset, len);
                    offset += len;
                    // description
                    byte[] description = sta.optString("description").getBytes("UTF-8");
                    len = description.length;
                    sbuffer = Utility.expandByteArray(sbuffer, 2);
                    Utility.ushort2Byte(sbuffer, len, offset, 2);
                    offset += 2;
                    sbuffer = Utility.expandByteArray(sbuffer, len);
                    System.arraycopy(description, 0, sbuffer, offset, len);
                    offset += len;
                    // partner logo URL
                    byte[] logoURL = sta.optString("partnerLogoUrl").getBytes("UTF-8");
                    len = logoURL.length;
                    sbuffer = Utility.expandByteArray(sbuffer, 2);
                    Utility.ushort2Byte(sbuffer, len, offset, 2);
                    offset += 2;
                    sbuffer = Utility.expandByteArray(sbuffer, len);
                    System.arraycopy(logoURL, 0, sbuffer, offset, len);
                    offset += len;

                    // preset flag
                    boolean presetFl = sta.optBoolean("preset");
                    sbuffer = Utility.expandByteArray(sbuffer, 1);
                    sbuffer[offset++] = (byte) (presetFl ? 1 : 0);
                    // explicit flag
                    if (BPService.lastKnownProtVersion >= 11601) {
                        boolean explicitFlag = sta.optBoolean("explicit");
                        sbuffer = Utility.expandByteArray(sbuffer, 1);
                        sbuffer[offset++] = (byte) (explicitFlag ? 1 : 0);
                    }
                }
                // Only the first group with stations is sent
                break;
            }
            return sbuffer;
        } catch (JSONException e) {
            log("Caught JSONException : " + e.getLocalizedMessage());
            // Rethrown so that execute answers with 0x21.
            throw e;
        } catch (IOException e) {
            log("Caught IOException : " + e.getLocalizedMessage());
        }
        // Encoding errors are caught here and give null instead of an exception.
        return null;
    }

    /**
     * True only when request exists, offset and length are not negative, and the range from offset
     * of length bytes lies inside the array. For a 20-byte request, fits(request, 14, 6) is true
     * and fits(request, 14, 7) is false.
     */
    private static boolean fits(byte[] request, int offset, int length) {
        return request != null && offset >= 0 && length >= 0 && offset + length <= request.length;
    }

    /**
     * Used when the request is too short for the fields it declares; it sends the error code with
     * no body.
     */
    private static void sendErrorResponse(int fRequestId, short error) {
        byte[] response = Utility.packageResponse(fRequestId, error, null);
        log("ERROR code : " + error);
        BPService.writeToHTM(response);
    }

    /**
     * DEBUG is false, so these calls print nothing, although each caller still builds its message
     * string.
     */
    private static void log(final String message) {
        if (DEBUG) {
            ALog.d(TAG, message);
        }
    }
}
