package com.tallatix.android.sdk.AndroidExtensions;

import android.content.Context;
import android.os.Handler;

import com.tallatix.android.controller.Player;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.IStationInfoRequestListener;
import com.tallatix.java.sdk.IUpdateDiscoverModeStatusListener;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.TimeRange;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.BookmarkingManager;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.CurrentPolicy;
import com.tallatix.java.sdk.impl.Policy;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.ContentModel;
import com.tallatix.model.manager.ContentModelManager;
import com.tallatix.util.NetworkUtils;
import com.tallatix.util.StationUtil;
import com.tallatix.util.TinySharedPreferenceDB;
import java.util.List;

public class NewStationPlayerImpl implements StationPlayer {
    private final static String TAG = "NewStationPlayerImpl";
    private volatile boolean isAhaAppServiceRunning;
    public String mLatestStationId;
    public Context mContext;
    private String mSessionUnavailableString;
    private ContentImpl mOldContentBeforeInject;
    private PlaybackState mPlaybackState;
    private boolean waitingFinishTrackDelay;
    private int playbackDelay;
    private boolean hasError;
    private boolean playbackDelayInterrupt = false;
    private long lastPlayTSMilli = 0L;
    IStationInfoRequestListener infoRequestListener;
    private final Station.StationListener stationContentEmptyListener;

    //-----------------------------------------------DISCOVER MODE--------------------------------------//
    private class DiscoverModeListener implements IUpdateDiscoverModeStatusListener {
        public void onResponseDiscoveryModeStatus(boolean isDiscoveryModeEnabled) {
        }

        public void onResponseRequestStatus(boolean success) {
            if (success) {

                // On success, it moves forward only if there is content to move past.
                if (CurrentContent.Instance.getContent() != null) {
                    requestPlayerForwardAction(null);
                }
            } else {
                //we print the log here. For the app, this is optional
                ALog.i(TAG, "Enable DiscoveryMode request failed");
            }
        }
    }

    //-----------------------------------------------DISCOVER MODE--------------------------------------//

    /**
     * Looks up the given content in the stored list and plays the one after it.
     * Returns true if the content was found.
     */
    private boolean isContentFoundThenPlay(StationImpl station, ContentImpl content, List<ContentModel> contentModels ) {
        ALog.i(TAG, "isContentFoundThenPlay called");
        boolean isContentFindNext = false;
        int contentListSize = contentModels.size();
        int i;
        for (i = 0; i < contentListSize; i++) {
            ContentModel cModels = contentModels.get(i);
            String cidContent = cModels.getContentId();
            if(cidContent.equalsIgnoreCase(content.getContentId())){
                // A null mLatestStationId accepts any station. Otherwise a finish from a station
                // that is no longer selected must not change the current content.
                if(mLatestStationId == null || mLatestStationId.equals(station.getStationId())){
                    // After the last entry, playback wraps to index 0: with 5 entries, a match at
                    // 4 gives 0.
                    int nextContentIndex = (i == contentListSize -1) ? 0 : i +1;

                    // On wrap-around without the app service, discover mode is turned on instead
                    // of replaying, but only when the content offers that action.
                    // DiscoverModeListener then moves forward on success. If the action is NA, the
                    // else branch replays from index 0.
                    if(!isAhaAppServiceRunning() && nextContentIndex == 0 && (content!=null && content.getActionDefinition(ContentAction.SET_DISCOVER_MODE).getAvailability() != ActionAvailability.NA))  {
                        setIsDiscoverModeEnabled(true);
                        updateDiscoverModeStatus(new DiscoverModeListener());
                    }else if(nextContentIndex == 0 && isAhaAppServiceRunning()){
                        Policy mPolicy = CurrentPolicy.Instance.getPolicy();

                        // With the app service running, playback stops after the last item when
                        // the policy names this station's manager id. Otherwise the list wraps.
                        if(mPolicy != null && mPolicy.getStationIdToPauseAfterLastContent() != null
                                && station.getStationManagerId().equals(mPolicy.getStationIdToPauseAfterLastContent())){
                            // policy asks to pause after the last content of this station
                        }else {
                            setCurrentContent(StationUtil.contentImplFrom(station, contentModels.get(nextContentIndex)));
                            requestPlayerPlayAction(null);
                        }
                    }else{
                        setCurrentContent(StationUtil.contentImplFrom(station, contentModels.get(nextContentIndex)));
                        requestPlayerPlayAction(null);
                    }
                }else{
                    ALog.i(TAG,"1: Ignore finding next content if already another station is selected");
                }
                // True means the content was found, even when nothing was played because another
                // station is selected or the policy pauses.
                isContentFindNext = true;
                break;
            }
        }
        return isContentFindNext;
    }

    private boolean isInjectFoundThenPlay(StationImpl station, ContentImpl oldContent, ContentImpl content, List<ContentModel> contentModels ) {
        ALog.i(TAG, "isInjectFoundThenPlay called");
        boolean isContentFindNext = false;
        int contentListSize = contentModels.size();
        int i;
        for (i = 0; i < contentListSize; i++) {
            ContentModel cModels = contentModels.get(i);
            String cidContent = cModels.getContentId();
            if (cidContent.equalsIgnoreCase(content.getContentId())) {
                // The pre-inject content is recorded before the state check, so it is kept even
                // when this returns false.
                mOldContentBeforeInject = oldContent;
                int nextContentIndex = (i == contentListSize - 1) ? 0 : i;
                synchronized (this) {
                    // The inject content is played only from a stopped state. Otherwise the method
                    // returns false and the current content is left as it is.
                    if (mPlaybackState != PlaybackState.PLAYBACK_STATE_STOPPED) {
                        ALog.d(TAG, "isInjectFoundThenPlay same content:::::1");
                        return isContentFindNext;
                    }
                }
                setCurrentContent(StationUtil.contentImplFrom(station, contentModels.get(nextContentIndex)));
                requestPlayerPlayAction(null);
                isContentFindNext = true;
                break;
            }
        }
        return isContentFindNext;
    }

    /// Plays the first stored content of the station, if there is any.
    private boolean isPlayFirstContent(StationImpl selectedStation, ContentImpl oldContent) {
        // The DAO is keyed by the unmangled station id.
        String stationId = KlugeUtil.unmangleStationId(selectedStation.getStationId());
        boolean isContentFindNext = false;
        List<ContentModel> contentModels = ContentModelDao.Instance.getContentListByUsrStationId(stationId, false);
        // If the station has no stored content, this returns false and nothing plays.
        if(contentModels.size() > 0){
            setCurrentContent(StationUtil.contentImplFrom(selectedStation, contentModels.get(0)));
            requestPlayerPlayAction(null);
            isContentFindNext = true;
        }
        return isContentFindNext;
    }

    private void getDiscoverStationDetailsForMyAHA(String smNid) {

        StationManager sm = null;
        if (SessionImpl.getInstance() != null) {
            sm = SessionImpl.getInstance().getStationManager();
        }

        if(smNid != null){
            if(NetworkUtils.isNetworkAvailable()) {
                ALog.e(TAG, "getDiscoverStationDetailsForMyAHA");
                StationManager hackStationManager = null;
                // Playback stops before the station details are requested. The result arrives
                // through infoRequestListener. Without a network, nothing is stopped.
                requestPlayerStopAction(null);
                if (sm != null) {
                    sm.getStationDetailsBySmId("", smNid, infoRequestListener);
                } else {
                    if (SessionImpl.getInstance() != null) {
                        hackStationManager = SessionImpl.getInstance().getStationManager();
                    }

                    if (hackStationManager != null) {
                        hackStationManager.getStationDetailsBySmId("", smNid, infoRequestListener);
                    } else {
                        ALog.i(TAG, "Network issue for MyAHA station requests");
                    }
                }
            }else{
                ALog.i(TAG, "Network not available to issue MyAHA station requests");
            }
        }
    }

    private void finishedPlayingContent() {

        setRepeatPlaybackMode(true);

        ALog.d(TAG, "finishedPlayingContent enter");
        StationImpl currentStation = CurrentStation.Instance.getStation();
        ContentImpl currentContent = CurrentContent.Instance.getContent();

        if (currentStation == null) {
            ALog.d(TAG, "finishedPlayingContent Returning because station was NULL 2");
            return;
        }
        if (currentContent == null) {
            ALog.e(TAG, "finishedPlayingContent returning because content was NULL");
            return;
        }
        //MyAHA
        if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null
                && currentStation.getStationManagerId() != null && currentStation.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaSMId())) {
            ALog.i(TAG, "This is MyAHA Station from FINISH action");

            if(currentContent.getContentId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaUpNextSMId())){
                //MyAHA - entry content finished - request the station details for it from the server
                ALog.i(TAG, "This is MyAHA Starting UpNext with Favorites/Recommended stations");
                getDiscoverStationDetailsForMyAHA(currentContent.getContentId());
                return;
            } else if(currentContent.getContentId().equalsIgnoreCase("LAST_PLAYED_STATION")) {
                /* MyAHA : after a short delay request the last played station, using the smId
                persisted in shared preferences, or fall back to the first favourite
                */
                requestPlayerStopAction(null);
                // new Handler() binds to the calling thread's Looper, so this branch needs a
                // thread that has one. The 3000 ms delay follows the stop above.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty stored smId falls back to the first favourite.
                        String smNid = (new TinySharedPreferenceDB(mContext)).getString("LAST_PLAYED_STATION");
                        if (smNid != null && !smNid.isEmpty()) {
                            getDiscoverStationDetailsForMyAHA(smNid);
                        } else {
                            Player.initializeUpNextWithLastPlayedAsFirstFavorite();
                            ALog.i(TAG, "This is MyAHA Starting UpNext with first FAVOURITE as Last Played Station");
                            StationImpl currentStation = CurrentStation.Instance.getStation();
                            if (currentStation != null) {
                                // Setting mLatestStationId lets the station-match check in
                                // isContentFoundThenPlay accept this station.
                                NewStationPlayerImpl.getInstance().mLatestStationId = currentStation.getStationId();
                                NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
                            }
                        }
                    }
                }, 3000);

                return;
            } else {
                ALog.i(TAG, "This is MyAHA Station playing");
            }
        }

        ActionDefinitionImpl currentAction = currentStation.getActionDefinitionForString(
                ActionDefinitionType.FINISH_TRACK.getActionDefinitionString());
        if (currentStation != null && currentStation.usingNewProtocol) {
            logEventToServer(11);
        }

        //After a playback error, skip forward instead of finishing the track
        if (getInstance().hasError() && currentAction != null) {
            // The error flag is cleared before moving forward, so the next finish takes the normal
            // path.
            getInstance().setHasError(false);
            requestPlayerForwardAction(null);
        } else {

            if (!currentStation.isDiscoveryStation()) {
                StationUtil.updateContentListForStationWithStationId(currentStation.getStationId());
            }

            // Ghost content is stepped through in the station's in-memory list rather than the
            // stored list. The downloads station is excluded.
            if (currentContent.getIsGhostContent() && !currentStation.isDownloadsStation()) {
                stopAndNotifyListeners(PlaybackStateChangeReason.NEXT_CONTENT);
                int foundIndex = -1;
                int contentListSize = currentStation.getContentListCount();
                ALog.d(TAG, "contentListSize =  " + contentListSize);
                for (int i = 0; i < contentListSize; i++) {
                    ContentImpl tmpContent = (ContentImpl) currentStation.getContentList().get(i);
                    if (currentContent.equals(tmpContent)) {
                        foundIndex = i;
                        break;
                    }
                }
                ALog.d(TAG, "foundIndex =  " + foundIndex);

                // A match at the last index is reset to 0, so playback wraps to index 1: with size
                // 4, a match at 3 plays 1. With no match (-1), index 0 plays. A one-item or empty
                // list ends with nextIndex not below the size, so the empty-content listener is
                // registered.
                if (foundIndex + 1 == contentListSize) {
                    ALog.d(TAG, "currentContent is injected content " + currentContent.getInjectedContent());
                    foundIndex = 0;
                }
                int nextIndex = foundIndex + 1;
                if (nextIndex < contentListSize) {
                    Content nextContent = (Content) currentStation.getContentList().get(nextIndex);
                    setCurrentContent(nextContent);
                    requestPlayerPlayAction(null);
                    return;
                }
                else {
                    ALog.d(TAG, "finishedPlayingContent Did not find a next Content to play , so register contentEmptyListener");
                    // This listener waits for the station's content list to change, since nothing
                    // is left to play now.
                    currentStation.addListener(stationContentEmptyListener);
                }
                return;
            }

            synchronized (this) {
                // The interrupt flag is cleared before the delay starts, so an earlier skip cannot
                // cancel this wait.
                playbackDelayInterrupt = false;

            }

            setRepeatPlaybackMode(true);

            if (currentAction != null && currentAction.getAvailability() == ActionAvailability.SYNC) {
                String aSessionId =null;
                if(SessionImpl.getInstance() !=null){
                    aSessionId = SessionImpl.getInstance().getSessionId();
                }
                if(aSessionId==null){
                    updateContentDescriptionForSessionNull(mSessionUnavailableString);
                }
            }


            stopAndNotifyListeners(PlaybackStateChangeReason.NEXT_CONTENT);

            ALog.d(TAG, "finishedPlayingContent Beginning wait for playback delay, delay is: " + playbackDelay);
    /*
     * Wait for the playback delay, given in tenths of a second (at most 10 seconds).
     */
            if (playbackDelay > 0 && playbackDelay <= 100) {
                synchronized (this) {
                    // The waiting flag is set under the same lock that is used to check for an
                    // interrupt, so a skip during the delay is seen before or after the sleep.
                    waitingFinishTrackDelay = true;
                    if (playbackDelayInterrupt) {
                        return;
                    }
                }
                try {
                    // playbackDelay is in tenths of a second, so multiplying by 100 gives
                    // milliseconds: 25 sleeps 2500 ms, and the accepted range of 1 to 100 caps the
                    // wait at 10 s.
                    Thread.sleep(playbackDelay * 100);
                    synchronized (this) {
                        //Check if the finish track request has been skipped by the user
                        if (playbackDelayInterrupt) {
                            ALog.d(TAG, "finishedPlayingContent Playback delay interrupted, returning from thread");
                            waitingFinishTrackDelay = false;
                            return;
                        }
                    }
                } catch (InterruptedException e) {
                    //thread interrupted
                    if (playbackDelayInterrupt) {
                        ALog.d(TAG, "finishedPlayingContent Playback delay interrupted, returning from thread 2");
                        synchronized (this) {
                            waitingFinishTrackDelay = false;
                        }
                        return;
                    }
                }

                synchronized (this) {
                    waitingFinishTrackDelay = false;
                }
            }
            playbackDelayInterrupt = false;


            /*
             * This code below is pulled out into a thread because it performs NETWORK operations and cannot be run on the main thread!
             */
            new Thread(new Runnable() {
                public void run() {
                    try {
                        StationImpl currentStation = CurrentStation.Instance.getStation();
                        ContentImpl currentContent = CurrentContent.Instance.getContent();
                        if (currentStation != null && currentContent != null) {
                            // The content's own FINISH_TRACK action is preferred. The station's
                            // action is used when the content has none or it is NA.
                            ActionDefinitionImpl currentAction = (ActionDefinitionImpl) currentContent.getActionDefinition(ContentAction.FINISH_TRACK);
                            //If there isn't a FINISH_TRACK action inside the CONTENT, grab one from the STATION

                            if (currentAction == null || (currentAction != null && currentAction.getAvailability() == ActionAvailability.NA)) {
                                currentAction = currentStation.getActionDefinitionForString(ActionDefinitionType.FINISH_TRACK.getActionDefinitionString());
                            }

                            if (currentAction != null) {

                                boolean syncResult = true;
                                long lastPlayedDuration = 0;
                                if (lastPlayTSMilli > 0) {
                                    long lastPlayedDurationTSMilli = System.currentTimeMillis();

                                    // Elapsed play time is sent in whole seconds, and integer
                                    // division drops the remainder: 95,400 ms becomes 95. The
                                    // timestamp is then reset to 0 so a later finish cannot report
                                    // the same interval again. When no start time was recorded,
                                    // the duration stays 0.
                                    lastPlayedDuration = (lastPlayedDurationTSMilli - lastPlayTSMilli) / 1000;
                                    lastPlayTSMilli = 0;
                                }
                                // The server call is made only for a SYNC action or while discover
                                // mode is on. Otherwise syncResult stays true and the code moves
                                // straight on to the next content.
                                if (currentAction.getAvailability() == ActionAvailability.SYNC || isDiscoverModeEnabled()) {

                                    TimeRange myRange = getAvailableTime();
                           /* Just to check whether user is on favorites hub or discovery hub and from which station
                            * he is trying to move to discovery hub
                            */
                                    if (!currentStation.isDiscoveryStation() && isDiscoverModeEnabled()) {
                                        ALog.v(TAG, "Moving to DiscoverMode from Favorites");
                                    } else if (currentStation.isDiscoveryStation() && isDiscoverModeEnabled()) {
                                        ALog.v(TAG, "Moving to DiscoverMode from Discovery");
                                    }
                                    // A current time of 0 is sent as -1 rather than 0. The
                                    // bookmark below uses the same rule.
                                    syncResult = currentStation.requestStationFinishedTrack_SYNC(currentContent,
                                            ((long) myRange.getCurrentTime() == 0) ? -1 : (long) myRange.getCurrentTime(), myRange.getCurrentBytes(), lastPlayedDuration, new OnDemandResponseListener(ActionDefinitionType.FINISH_TRACK, null, currentContent));
                                    if (!currentStation.isDiscoveryStation()) {
                                        BookmarkingManager.Instance.setLastPlayedContentOffset(currentStation.getStationId(),
                                                currentContent.getContentId(), myRange.getCurrentBytes(), ((long) myRange.getCurrentTime() == 0) ? -1 : (long) myRange.getCurrentTime());
                                    }
                                }
                                if (syncResult) {
                                    ALog.d(TAG, "finishedPlayingContent syncResult is true");
                                    synchronized (NewStationPlayerImpl.this) {
                                        // Work continues only if playback is still stopped. If
                                        // anything restarted playback during the server call, no
                                        // async action is queued and no next content is chosen.
                                        if (mPlaybackState != PlaybackState.PLAYBACK_STATE_STOPPED) {
                                            ALog.d(TAG, "finishedPlayingContent returning because playbackState is stopped");
                                            return;
                                        }
                                    }

                                    // The ASYNC action is queued before the next content is
                                    // prepared.
                                    if (currentAction.getAvailability() == ActionAvailability.ASYNC) {
                                        ALog.d(TAG, "finishedPlayingContent currentAction.getAvailability() == ActionAvailability.ASYNC");
                                        queueAsyncAction(currentStation, currentContent, currentAction, lastPlayedDuration);
                                    }

                                    // prepare the next content after queuing the asynchronous action
                                    if (isAhaAppServiceRunning()) {
                                        // With the app service running, finishing the last weather
                                        // content does not move on to the next content.
                                        if (!currentContent.getIsLastWeatherContent()) {
                                            maybePlayNextContent(currentStation, currentContent);
                                        }
                                    } else {
                                        maybePlayNextContent(currentStation, currentContent);
                                    }
                                } else if (!currentStation.isDiscoveryStation()) {
                                    ALog.d(TAG, "finishedPlayingContent syncResult is false");
                                    stopAndNotifyErrorListeners();
                                }

                            } else {
                                //No Finish Track action definition: restart playback
                                requestPlayerStopAction(null);
                                requestPlayerPlayAction(null);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception ends this worker thread after it is logged. The playback
                        // state stays as it was.
                        ALog.e(TAG, "", e);
                    }
                }
            }).start();
        }
    }

    private void requestRemoveInjectContent(ContentImpl content) {
        if (content != null) {
            // This needs a current station. The stored copy is deleted by unmangled id before the
            // station drops the content. A null content does nothing.
            String usrStationId = KlugeUtil.unmangleStationId(CurrentStation.Instance.getStation().getStationId());
            ContentModelManager.Instance.deleteContent(usrStationId, content.getContentId());
            CurrentStation.Instance.getStation().requestRemoveInjectContent(content);
        }
    }
}
