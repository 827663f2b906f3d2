/*
 * Asks a station to load more content in a direction chosen by the head unit. execute reads an
 * 8-byte station id at offset 10 and, when the last known protocol version is at least 11400, a
 * direction byte right after it. With a session, getQueryMoreContentResponseCode resolves the id
 * and starts the load; without one the code is 18. The reply carries only that code and no
 * payload.
 */
package com.tallatix.android.bp.commands.remotecommands;

import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.StationIdMapper;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.log.ALog;

public class RequestMoreContentForStation implements RemoteCommandInterface {

    private static final String TAG = "AHA_BINARY-" + RequestMoreContentForStation.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static RequestMoreContentForStation Instance = new RequestMoreContentForStation();

    public static RequestMoreContentForStation getInstance() {
        return Instance;
    }

    @Override
    public void execute(byte[] dataPacket, int requestId) {
        byte[] inBuf = null;
        if (dataPacket != null) {
            inBuf = new byte[dataPacket.length];
            System.arraycopy(dataPacket, 0, inBuf, 0, dataPacket.length);
        }

        log("DATA PACKET LENGTH >" + inBuf.length + "<:DATA PACKET " + Utility.hexString(inBuf));
        int offset = 10;
        // Bytes 10 to 17 hold the mapped station id.
        long stationId = (long) Utility.getIntVal(inBuf, offset, 8);
        // -1 matches no case in the switch, so requests from older protocol versions only check
        // the station id.
        byte direction = -1;
        if (BPService.lastKnownProtVersion >= 11400) {
            offset += 8;
            direction = inBuf[offset];
        }
        log("stationId::" + stationId + ":::direction:---->" + direction);

        int errorCode = 0;
        if (SessionImpl.getInstance() != null) {
            errorCode = getQueryMoreContentResponseCode(stationId, direction);
        } else {
            errorCode = 18;
        }
        byte[] response = Utility.packageResponse(requestId, errorCode, null);
        BPService.writeToHTM(response);
    }

    /*
    *   This method returns the QueryMoreContent response code
    *    param: stationIdFromHU, direction
    *    return: Response code
     */
    private int getQueryMoreContentResponseCode(long stationIdFromHU, int direction) {
        int errorCode = 0;
        long mappedBtStationId = stationIdFromHU;
        // The mapped station ids are searched first, then the discover and download stations by
        // the same id; when both miss, INVALID_STATION_ID is returned.
        Station requestedStation = StationIdMapper.getInstance().getStationByMappedStationId(mappedBtStationId);

        if (requestedStation == null) {
            /*
             * Check for discover/download station
             */
            ALog.i(TAG, "Check for discover/download station");
            requestedStation = StationIdMapper.getInstance().getOtherStationById(mappedBtStationId);
            if (requestedStation != null) {
                ALog.i(TAG, "Discover/download station found:");
            }
        }
        if (requestedStation == null) {
            errorCode = INVALID_STATION_ID;
        } else {
            // 0 requests previous content, 1 requests next content
            switch (direction) {
                case 0:
                    requestedStation.requestMorePreviousContent(null);
                    break;
                case 1:
                    requestedStation.requestMoreNextContent(null);
                    break;
                // Any other direction does nothing, and 0 is still returned.
                default:
                    break;
            }
        }
        // A found station yields 0 at once; the loads are started with a null callback, so their
        // outcome is not part of this reply.
        return errorCode;
    }

    private static void log(String log) {
        if (DEBUG) {
            ALog.i(TAG, log);
        }
    }
}
