/*
 * Switches playback to a station chosen by the head unit. execute raises its thread's priority and
 * reads an 8-byte station id at offset 10 and an optional byte at 18. With a session, id 0 stops
 * the player and tells the head unit of a zero station. Any other id is resolved through
 * StationIdMapper, gets a listener and starts playing on a background thread, while
 * NotifyPlaybackNewStation is sent. Each path ends with a reply carrying only the error code and a
 * return to normal priority.
 */
package com.tallatix.android.bp.commands.remotecommands;

import com.tallatix.android.bp.commands.clientcommands.NotifyPlaybackNewStation;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.StationIdMapper;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.log.ALog;

/**
 * this class deals with selecting the station and playing
 */
public class SelectStationForPlaybackCommand implements RemoteCommandInterface {

    private final static String TAG = "AHA" + "_BINARY-" + SelectStationForPlaybackCommand.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static SelectStationForPlaybackCommand Instance = new SelectStationForPlaybackCommand();

    public static SelectStationForPlaybackCommand getInstance() {
        return Instance;
    }

    @Override
    public void execute(byte[] dataPacket, int requestId) {
        Thread t = Thread.currentThread();
        // Both exit paths set NORM_PRIORITY back, not whatever priority the thread had before.
        t.setPriority(Thread.MAX_PRIORITY);
        byte[] inBuf = null;
        int errorCode = 0;
        if (dataPacket != null) {
            inBuf = new byte[dataPacket.length];
            System.arraycopy(dataPacket, 0, inBuf, 0, dataPacket.length);
        }
        // A missing or short packet, under 10 header bytes plus the 8-byte id, is answered with
        // INVALID_STATION_ID.
        if (inBuf == null || inBuf.length < 18) {
            // error, unable to find station
            BPService.writeToHTM(Utility.packageResponse(requestId, INVALID_STATION_ID, null));
            t.setPriority(Thread.NORM_PRIORITY);
            return;
        }
        log("packetLength::" + inBuf.length + ":::packet:---->" + Utility.hexString(inBuf));
        long stationId = (long) Utility.getIntVal(inBuf, 10, 8);
        // Stays 0 when the packet ends right after the id.
        byte initiator = 0;
        if (18 < inBuf.length) {
            initiator = inBuf[18];
        }

        // With no session nothing is played, and the reply still reports 0.
        if (SessionImpl.getInstance() == null) {
            // error, no playerSession
        } else {
            //Handling Station ID 0
            if (stationId == 0) {
                ALog.i(TAG, "Requested Staion ID is 0. So setCurrentContent as null");
                // The player stops before the content is cleared, and then a notify request
                // carrying 8 zero bytes as the station id goes out ahead of the reply.
                NewStationPlayerImpl.getInstance().requestPlayerStopAction(null);
                NewStationPlayerImpl.getInstance().setCurrentContent(null);
                //To send the Stop Action to HU
                byte[] data = new byte[8];
                Utility.int2Byte(data, 0L, 0, 8);
                byte[] request = Utility.packageRequest(NOTIFY_PLAYBACK_NEW_STATION_COMMAND_CODE, data);
                BPService.writeToHTM(request);
            } else {
                /*
                 *  Handle special stations -- the stationId would be mapped
                 */
                Station station = StationIdMapper.getInstance().getStationByMappedStationId(stationId);
                if (station == null) {
                    // error, unable to find station
                    errorCode = INVALID_STATION_ID;
                } else {
                    ALog.i(TAG, "Returned Station Name-->" + station.getStationDescription().getName());
                    ALog.i(TAG, "Returned Station ID-->" + station.getUniqueThirdPartyId());
                    //If Station is successfully verified, play the Station
                    BPService.userSelectedStationForPlayback = true;
                    BPService.getInstance().registerStationListener(station);
                    // The pause, the clearing of station and content, and playStation all run on
                    // this thread, so NotifyPlaybackNewStation and the reply below can reach the
                    // head unit before playback begins.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            NewStationPlayerImpl.getInstance().pauseOrStopPlayer();
                            CurrentStation.Instance.setStation(null, true);
                            CurrentContent.Instance.setContent(null);
                            if (station != null)
                                NewStationPlayerImpl.getInstance().mLatestStationId = station.getStationId();

                            BPService.isUserSelectedFavouriteStation = true;
                            NewStationPlayerImpl.getInstance().playStation(station, true);
                        }
                    }).start();
                    ALog.i(TAG, "Return the station object through NotifyPlaybackNewStation-->" + station.getStationDescription().getName());
                    ALog.i(TAG, "Return the station object through NotifyPlaybackNewStation with ID-->" + station.getUniqueThirdPartyId());
                    NotifyPlaybackNewStation.getInstance().send(station);
                }
            }
        }

        // Send response, no app data

        byte[] response = Utility.packageResponse(requestId, errorCode, null);
        // For a found station, id 0 or a missing session, errorCode is 0; only an unknown station
        // sets INVALID_STATION_ID.
        BPService.writeToHTM(response);
        t.setPriority(Thread.NORM_PRIORITY);
    }

    private static void log(String log) {
        if (DEBUG) {
            ALog.i(TAG, log);
        }
    }
}
