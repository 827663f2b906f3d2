/*
 * Answers the head unit's query for the station it is tuned to, replying with a 21-byte payload:
 * mapped station id (8 bytes), mapped content id (8), playback state (1) and playback position
 * (4). execute copies the request only for logging, builds the payload only when a SessionImpl
 * instance exists, wraps it with the request id and error code 0, and writes it to the HTM link.
 * The payload builder turns the player's current station and content into ids through
 * StationIdMapper. It also has side effects on the player: it records the reported station's id,
 * stops and clears the player when no station id resolves, and can start the playback-progress
 * notifier.
 */
package com.tallatix.android.bp.commands.remotecommands;

import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.StationIdMapper;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;

/*
 Query Current Station

 Triggered by the head unit to query the station it is currently tuned to.

Data Field
            CURRENT_STATION_ID (8 Bytes)
            CURRENT_CONTENT_ID (8 Bytes)
            PLAYBACK_STATUS	   (1 Byte)
            CURRENT_POSITION   (4 Bytes)

*/
public class QueryCurrentStationCommand implements RemoteCommandInterface {

    /**
     * Eagerly created singleton; every caller of getInstance shares this one object.
     */
    private static QueryCurrentStationCommand Instance = new QueryCurrentStationCommand();

    private static final String TAG = "AHA_BINARY-" + QueryCurrentStationCommand.class.getSimpleName();

    private static final boolean DEBUG = false;

    public static QueryCurrentStationCommand getInstance() {
        return Instance;
    }

    @Override
    public void execute(byte[] dataPacket, int rId) {
        ALog.i(TAG,"execute called--->dataPacket-->"+dataPacket+":::requestId--->"+rId);
        log("QueryCurrentStationCommand called");

        byte[] reqRespPacketData = null;

        if (dataPacket != null) {
            ALog.i(TAG,"Inside dataPacket != null");
            reqRespPacketData = new byte[dataPacket.length];
            System.arraycopy(dataPacket, 0, reqRespPacketData, 0, dataPacket.length);
        }
        log("Response PacketData from HU >>>" + Utility.hexString(reqRespPacketData));

        byte[] quryCurrStationData = null;


        // With no session the payload stays null, yet a reply with error code 0 is still sent
        // below.
        if (SessionImpl.getInstance() != null) {
            ALog.i(TAG,"Inside SessionImpl.getInstance() != null");
                quryCurrStationData = getQueryCurrentStationContentSelectResp();
        }

        // The error code is fixed at 0 here, so the head unit always gets a success reply, even
        // when the payload is null.
        byte[] respDataPacket = Utility.packageResponse(rId, 0, quryCurrStationData);

        log("ERROR code : " + 0);
        log("Response PacketData to HU <<<" + Utility.hexString(respDataPacket));

        ALog.i(TAG,"Before Caling writeToHTM-->"+respDataPacket);
        BPService.writeToHTM(respDataPacket);

    }

    private byte[] getQueryCurrentStationContentSelectResp() {
        StationIdMapper.getInstance().getMappedStationIdsList();
        Station currentStation = CurrentStation.Instance.getStation();
        Content currentContent = CurrentContent.Instance.getContent();





        if (currentStation != null && currentStation.getStationDescription() !=null) {

            ALog.i(TAG,"CurrentStation UniqueThirdPartyId : Name  :: " + currentStation.getUniqueThirdPartyId() + " : "
                    + currentStation.getStationDescription().getName() + ":::isFeatured--->"
                    +currentStation.getStationDescription().isFeatured()) ;
        }

        if (currentContent != null) {
            ALog.i(TAG,"currentContent UniqueThirdPartyId : Name  :: " + currentContent.getUniqueThirdPartyId() + " : "
                    + currentContent.getTitle()) ;
        }

        long mappedStationId = 0;
        long mappedContentId = 0;
        Station mappedStation = null;
        Content mappedContent = null;
        StationImpl cstation= null;
        cstation = CurrentStation.Instance.getStation();
        // Discover and download stations are not looked up by the current station's id; the
        // mapper's single "other" station is reported in their place.
        if ((cstation !=null && cstation.isDiscoveryStation()) || (cstation !=null && cstation.isDownloadsStation())) {
            ALog.i(TAG,"Current Station is discover/downloads station.");
            mappedStation = StationIdMapper.getInstance().getOtherStation();
            // For these stations the content is resolved only when the other station exists and
            // content is playing; otherwise the content id stays 0.
            if (mappedStation != null && currentContent != null) {
                // For discover/download stations the content is looked up by its own id
                mappedContent = StationIdMapper.getInstance().getOtherContentById(currentContent.getUniqueThirdPartyId());
                ALog.i(TAG,"Station ID: " + mappedStation.getUniqueThirdPartyId());
                if (mappedContent != null) ALog.i(TAG,"Content ID: " + mappedContent.getUniqueThirdPartyId());
            }
        } else {
            ALog.i(TAG,"Current Station is normal station.");
            // LBS stations are reported as they are
            mappedStation = currentStation;
            if (cstation !=null
                    && !cstation.getStationClass().equals(StationClass.LBS)) {
                ALog.i(TAG,"Current Station is not lbs.So try to get station");
                mappedStation = StationIdMapper.getInstance().getStationByMappedStationId(cstation.getUniqueThirdPartyId());
            }
            if (mappedStation != null && currentContent != null) {
                mappedContent = StationIdMapper.getInstance().getContentByMappedContentId(currentContent.getUniqueThirdPartyId());
            }
        }

        // If a lookup returns null, the id stays 0. A station id of 0 triggers the stop-and-clear
        // branch below.
        if (mappedStation != null) {
            mappedStationId = mappedStation.getUniqueThirdPartyId();
        }
        if (mappedContent != null) {
            mappedContentId = mappedContent.getUniqueThirdPartyId();
        }

        // Remember the station id of the reported station
        if (mappedStation!= null ) {
            // The player records getStationId, not the unique third-party id that goes into the
            // payload.
            NewStationPlayerImpl.getInstance().mLatestStationId = mappedStation.getStationId();
        }

        double currentTime = NewStationPlayerImpl.getInstance().getAvailableTime().getCurrentTime();
        PlaybackState currentPlaybackState = NewStationPlayerImpl.getInstance().getPlaybackState();


        // Writes at offsets 0, 8, 16 and 17 rely on each expandByteArray call first growing the
        // buffer by the given count, to 8, 16, 17 and then 21 bytes.
        byte[] dataPacket = null;
        // Current StationId
        dataPacket = Utility.expandByteArray(dataPacket, 8);
        Utility.int2Byte(dataPacket, mappedStationId, 0, 8);
        log("RESP: CurrentStationId : " + mappedStationId);

        // Current ContentId
        dataPacket = Utility.expandByteArray(dataPacket, 8);
        //If current station id is 0, then current content id should be 0 irrespective other values
        if (mappedStationId == 0) {
            // With no resolvable station, the player is stopped and its station cleared. The reply
            // then reports content 0, state STOPPED and position 0, whatever the player said
            // before.
            log("CurrentStationId is 0, so send CurrentContentId 0 as well.");
            NewStationPlayerImpl.getInstance().requestPlayerStopAction(null);
            NewStationPlayerImpl.getInstance().setStation(null, false);
            //Also modify current playback state=STOPPED and Current playback position=0
            currentPlaybackState = PlaybackState.PLAYBACK_STATE_STOPPED;
            currentTime = 0;
            mappedContentId = 0;
        }else if (currentPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) {

            // The progress notifier starts only while playing, when the head unit's protocol
            // version is at least 11400, content is known and its progress bar is not hidden.
            if (BPService.lastKnownProtVersion >= 11400 && currentContent !=null && !currentContent.getHideProgressBar()) {
                //Start a timer that notifies playback progress to HTM
                BPService.getInstance().startPlaybackProgressNotifier();
            } else {
                log("PlaybackProgressNotify timer not started.");
            }
        }
        Utility.int2Byte(dataPacket, mappedContentId, 8, 8);
        log("RESP: CurrentContentId : " + mappedContentId);

        // Current PlayBack Status 1 Byte
        dataPacket = Utility.expandByteArray(dataPacket, 1);
        // Only the low byte of the state code is sent, at offset 16, right after the two ids.
        dataPacket[16] = (byte) currentPlaybackState.getPlaybackState();
        log("RESP: CurrentPlayBack Status : " + currentPlaybackState.getPlaybackState()
                + " ::" + currentPlaybackState.toString());

        // Current Position 4 Bytes
        dataPacket = Utility.expandByteArray(dataPacket, 4);
        // The position is truncated, not rounded, to a 4-byte int at offsets 17 to 20; for
        // example, 93.7 is sent as 93.
        Utility.int2Byte(dataPacket, (int) currentTime, 17, 4);
        log("RESP: currentTime : " + currentTime);

        return dataPacket;
    }

    /**
     * Output depends on DEBUG, which is false. The ALog.i calls elsewhere in the class still
     * always log.
     */
    private static void log(String logStr) {
        if (DEBUG) ALog.i(TAG,logStr);
    }
}
