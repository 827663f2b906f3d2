/*
 * Plays a content item chosen by the head unit. execute reads an 8-byte content id at offset 10
 * and clears the user-stopped flag. Ids 0, 1 and 2 are treated as player commands: reverse by
 * 9.999999999E9, reverse by 3, or forward. A real id that sits next to the current item in the
 * station's list becomes a forward or reverse action, and any other id is looked up and played
 * after a stop. The neighbour checks combine CurrentContent with StationIdMapper's id lists, and
 * the reply carries only an error code.
 */
package com.tallatix.android.bp.commands.remotecommands;

import com.tallatix.android.app.UserSettings;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.StationIdMapper;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;

import java.util.List;

public class SelectContentForPlaybackCommand implements RemoteCommandInterface {

    private static final String TAG = "AHA" + "_BINARY-" + SelectContentForPlaybackCommand.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static SelectContentForPlaybackCommand Instance = new SelectContentForPlaybackCommand();

    public static SelectContentForPlaybackCommand getInstance() {
        return Instance;
    }

    @Override
    public void execute(byte[] dataPacket, int requestId) {
        byte[] inBuf = null;
        if (dataPacket != null) {
            inBuf = new byte[dataPacket.length];
            System.arraycopy(dataPacket, 0, inBuf, 0, dataPacket.length);
        }
        // 18 bytes are needed for the id at offset 10 plus its 8 bytes; shorter packets get error
        // 19 at once.
        if (inBuf == null || inBuf.length < 18) {
            BPService.writeToHTM(Utility.packageResponse(requestId, 19, null));
            return;
        }
        log("DATA PACKET LENGTH >" + inBuf.length + "<:DATA PACKET " + Utility.hexString(inBuf));
        long contentId = (long) Utility.getIntVal(inBuf, 10, 8);
        int errorCode = 0;
        // The flag is cleared before any check, so a request that is then refused still resets it.
        NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(false);

        // With no session the request is refused unless the current station is a downloads station
        // and no network is available.
        if (SessionImpl.getInstance() == null &&
                (CurrentStation.Instance.getStation() == null || !(CurrentStation.Instance.getStation().isDownloadsStation()) || NetworkUtils.isNetworkAvailable())) {
            errorCode = 19;
        } else {
            ALog.i(TAG, "Valid session. So proceed with next step");
            // Ids 0, 1 and 2 are matched before any lookup, so they never reach StationIdMapper.
            if (contentId == 0L) {
                StationPlayer stationPlayer = NewStationPlayerImpl.getInstance();
                stationPlayer.requestPlayerReverseAction(9.999999999E9, null);
            } else if (contentId == 1L) {
                ALog.i(TAG, "Current Playback Time : " + NewStationPlayerImpl.getInstance().getAvailableTime().getCurrentTime());
                StationPlayer stationPlayer = NewStationPlayerImpl.getInstance();
                stationPlayer.requestPlayerReverseAction(3, null);
            } else if (contentId == 2L) {
                ALog.i(TAG, "contentId is 2. so proceed with Next content");
                StationPlayer stationPlayer = NewStationPlayerImpl.getInstance();
                stationPlayer.requestPlayerForwardAction(null);
            } else {

                Station station = CurrentStation.Instance.getStation();
                if (station != null) {
                    // Neighbour checks use the station's third-party id to fetch its mapped
                    // content ids; on a downloads station both are skipped and the id is always
                    // looked up directly.
                    long stationId = station.getUniqueThirdPartyId();
                    ALog.i(TAG, "After getting the station with ID--->" + stationId);
                    //If it is Next content
                    if (requestedNextContent(contentId, stationId)
                            && !CurrentStation.Instance.getStation().isDownloadsStation()) {
                        StationPlayer stationPlayer = NewStationPlayerImpl.getInstance();
                        stationPlayer.requestPlayerForwardAction(null);
                    }
                    //If it is Previous Content
                    else if (requestedPreviousContent(contentId, stationId)
                            && !CurrentStation.Instance.getStation().isDownloadsStation()) {
                        StationPlayer stationPlayer = NewStationPlayerImpl.getInstance();
                        stationPlayer.requestPlayerReverseAction(9.999999999E9, null);
                    } else {
                        //Look up the content for the given content ID and play it
                        Content content = StationIdMapper.getInstance().getContentByMappedContentId(contentId);
                        // Mapped content ids are searched first, then discover and download
                        // content; a miss on both gives INVALID_CONTENT_ID.
                        if (content == null) {
                            /*
                             * Check for discover/download content
                             */
                            ALog.i(TAG, "Check for discover/download content");
                            content = StationIdMapper.getInstance().getOtherContentById(contentId);
                            if (content != null) {
                                ALog.i(TAG, "Discover/download content found");
                            }
                        }
                        if (content != null) {
                            StationPlayer stationPlayer = NewStationPlayerImpl.getInstance();
                            // The player is stopped before the new content is set, so play starts
                            // from a stopped state.
                            stationPlayer.requestPlayerStopAction(null);
                            stationPlayer.setCurrentContent(content);
                            stationPlayer.requestPlayerPlayAction(null);
                        } else {
                            errorCode = INVALID_CONTENT_ID;
                        }
                    }
                } else {
                    // No current station gives error 19 even when a session exists.
                    errorCode = 19;
                }
            }
        }
        byte[] response = Utility.packageResponse(requestId, errorCode, null);
        BPService.writeToHTM(response);
    }

    /**
     * This method checks whether the requested content is previous or not
     */
    private boolean requestedPreviousContent(long contentId, long stationId) {
        // Returns true only when the requested id sits directly before the current one. In the
        // list [11, 12, 13] with 12 current, a request for 11 finds index 0 and current index 1,
        // and 0 + 1 == 1.
        Content content = CurrentContent.Instance.getContent();
        if (content == null) return false;

        long currentContentId = content.getUniqueThirdPartyId();
        List<Long> mappedContentIdsList = StationIdMapper.getInstance().getMappedContentIdsList(stationId);
        // A null or empty mapped list falls back to the discover and download list; an empty
        // result returns false.
        if (mappedContentIdsList == null || mappedContentIdsList.size() == 0) {
            ALog.i(TAG, "requestedPreviousContent: Check for discover/download station");
            mappedContentIdsList = StationIdMapper.getInstance().getOtherContentIdList(stationId);
            if (mappedContentIdsList.size() > 0) {
                ALog.i(TAG, "requestedPreviousContent: Discover/download content found");
            }
        }
        if (mappedContentIdsList.isEmpty()) {
            return false;
        }
        int index = mappedContentIdsList.indexOf(contentId);
        int currentContentIdIndex = mappedContentIdsList.indexOf(currentContentId);
        return (index != -1) && (currentContentIdIndex != -1) && ((index + 1) == currentContentIdIndex);
    }

    /**
     * This method checks whether the requested content is next content or not
     */
    private boolean requestedNextContent(long contentId, long stationId) {
        // Returns true only when the requested id sits directly after the current one. In [11, 12,
        // 13] with 12 current, a request for 13 finds index 2, and 2 - 1 == 1.
        Content content = CurrentContent.Instance.getContent();
        if (content == null) return false;

        long currentContentId = content.getUniqueThirdPartyId();
        List<Long> mappedContentIdsList = StationIdMapper.getInstance().getMappedContentIdsList(stationId);
        if (mappedContentIdsList == null || mappedContentIdsList.size() == 0) {
            ALog.i(TAG, "requestedNextContent: Check for discover/download station");
            mappedContentIdsList = StationIdMapper.getInstance().getOtherContentIdList(stationId);
            if (mappedContentIdsList.size() > 0) {
                ALog.i(TAG, "requestedNextContent: Discover/download content found");
            }
        }
        if (mappedContentIdsList.isEmpty()) {
            return false;
        }
        int index = mappedContentIdsList.indexOf(contentId);
        int currentContentIdIndex = mappedContentIdsList.indexOf(currentContentId);
        return (index != -1) && (currentContentIdIndex != -1) && ((index - 1) == currentContentIdIndex);
    }

    private boolean canPlayExplicitContent(long contentId) {
        boolean status = true;

        // When explicit content is allowed, the result is true without looking at the station.
        if (UserSettings.isExplicitContentAllowed()) {
            return status;
        }

        ALog.i(TAG, "Content ID : " + contentId);

        Station station = CurrentStation.Instance.getStation();
        if (station != null) {
            // The index stays 0 when the current content is not found in the station's list.
            int index = 0;
            int size = station.getContentListCount();
            for (int i = 0; i < size; i++) {
                if (CurrentContent.Instance.getContent().equals(station.getContentList().get(i))) {
                    index = i;
                    break;
                }
            }

            // Ids 0 and 1 step the index back one, never below 0, and id 2 steps it forward one;
            // with the current item at 3, this gives 2 or 4.
            if (contentId == 0L || contentId == 1L){
                //Content is in Previous or current range
                if (index > 0)--index;
            } else if (contentId == 2L) {
                //Content is in Next range
                ++index;
            }

            if (UserSettings.isExplicitContentAllowed() && ((Content) station.getContentList().get(index)).getIsExplicit()) {
                ALog.i(TAG, "This is explicit content, cannot be played");
                status = false;
            }
        }
        return status;
    }

    private static void log(String log) {
        if (DEBUG) {
            ALog.i(TAG, log);
        }
    }
}
