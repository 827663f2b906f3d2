package com.tallatix.android.sdk.AndroidExtensions;
import com.tallatix.android.database.DownloadContentModelDao;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.TimeRange;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.ErrorImpl;
import com.tallatix.java.sdk.impl.ResponseStatusImpl;
import com.tallatix.java.sdk.impl.ResponseWaiterImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.DownloadContentModel;
import com.tallatix.util.StationUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays station content through cachingPlayer. Reverse, timeset and timeshift requests become
 * local player moves plus SYNC or ASYNC server requests, chosen by each content's action
 * availability.
 */
public class NewStationPlayerImpl implements StationPlayer {

    /**
     * When true, the Downloads station list is ordered by Title; otherwise it is ordered by _id
     * descending. The field is static, so it applies to every instance.
     */
    public static boolean isAlphabeticalOrder = false;
    private final CachingPlayerBase cachingPlayer;
    /**
     * Flags indicating if the seek operation completed successfully
     */
    private boolean isSeekSuccess;
    private PlaybackState mPlaybackState;
    /**
     * Source of urlId keys for waiters. It is read and incremented only inside synchronized
     * (this), so two requests never get the same key.
     */
    private long trackingId;
    private boolean playbackDelayInterrupt = false;
    private final HashMap<String, ResponseWaiterImpl> waiters = new HashMap<String, ResponseWaiterImpl>();
    /**
     * Flag indicating that we are using the Caching player.
     */
    private boolean usingCachingPlayer = true;
    /**
     * Start of the current play stretch in epoch milliseconds; 0 means none is recorded. It is
     * reset to 0 whenever a listen time is taken from it, so each stretch is reported once.
     */
    private long lastPlayTSMilli = 0;
    private boolean waitingFinishTrackDelay;
    /**
     * Seconds of timeshift requested while buffering. Such requests are added here instead of
     * seeking.
     */
    public int seekSkipped;


    /**
     * Checks run in this order and the first match returns: missing content or station, ghost
     * content, reverse unavailable, pending finish-track delay, smart back, first item in
     * Downloads or in the station list, then the protocol-specific previous-track request.
     */
    @Override
    public ResponseWaiter requestPlayerReverseAction(double targetTime, CallbackPlayerReverseAction callback) {
        ALog.i("NewStationPlayerImpl", "requestPlayerReverseAction");
        int foundIndex = -1;
        ResponseWaiterImpl retResponseWaiter = new ResponseWaiterImpl();
        PlaybackState _currentState = mPlaybackState;
        ContentImpl currentContent = CurrentContent.Instance.getContent();
        StationImpl currentStation = CurrentStation.Instance.getStation();
        setIfUserStoppedPlayState(false);

        if (currentContent == null || currentStation == null) {
            ALog.e("NewStationPlayerImpl", "Current content and station is null");
            // Missing content or station still reports an empty error list to the callback, the
            // same status a successful request gets.
            retResponseWaiter.hasFinished = true;
            if (callback != null) {
                List errorList = new ArrayList<>();
                ResponseStatusImpl responseStatus = new ResponseStatusImpl(errorList);
                callback.onPlayerReverseActionResponse(NewStationPlayerImpl.this, responseStatus);
            }
            return retResponseWaiter;
        }


        // Check for ghost content
        if (currentContent.getIsGhostContent() && !currentStation.isDownloadsStation()) {
            ALog.i("NewStationPlayerImpl", "getIsGhostContent");
            // Ghost content outside the Downloads station only steps back in the local list, with
            // no server request and no callback. If the content is first (index 0) or not found
            // (-1), foundIndex ends at -1 or -2 and nothing new plays.
            if (_currentState != PlaybackState.PLAYBACK_STATE_STOPPED) {
                // Stop the player and notify the listeners
                stopAndNotifyListeners(PlaybackStateChangeReason.REVERSE);
            }


            int imax = currentStation.getContentListCount();
            for (int i = 0; i < imax; i++) {
                if (CurrentContent.Instance.getContent().equals(currentStation.getContentList().get(i))) {
                    foundIndex = i;
                    break;
                }
            }

            foundIndex -= 1;

            if (foundIndex > -1 && foundIndex < imax) {
                setCurrentContent((Content) currentStation.getContentList().get(foundIndex));
                requestPlayerPlayAction(null);
            }
            retResponseWaiter.hasFinished = true;

            return retResponseWaiter;
        }


        // Refresh the content list of this station
        if (!currentStation.isDiscoveryStation()) {
            StationUtil.updateContentListForStationWithStationId(currentStation.getStationId());
        }

        if (!CurrentContent.isActionAvailable(currentContent, ContentAction.REVERSE)) {
            retResponseWaiter.hasFinished = true;
            ALog.i("NewStationPlayerImpl", "Reverse action not available for this content");

            if (callback != null) {
                List errorList = new ArrayList<>();
                errorList.add(new ErrorImpl(-1, "The action 'REVERSE' is unavailable for this content."));
                ResponseStatusImpl responseStatus = new ResponseStatusImpl(errorList);
                callback.onPlayerReverseActionResponse(NewStationPlayerImpl.this, responseStatus);
            }
            return retResponseWaiter;
        }


        // Interrupt any pending playback delay
        playbackDelayInterrupt = true;

        synchronized (this) {
            // While the end-of-track delay is pending, reverse replays the current content rather
            // than moving back.
            if (waitingFinishTrackDelay) {

                if (CurrentContent.Instance.getContent() != null) {
                    setCurrentContent(CurrentContent.Instance.getContent());
                    requestPlayerPlayAction(null);
                    ALog.i("NewStationPlayerImpl", "requestPlayerPlayAction only");
                    if (callback != null) {
                        List errorList = new ArrayList<>();
                        ResponseStatusImpl responseStatus = new ResponseStatusImpl(errorList);
                       callback.onPlayerReverseActionResponse(NewStationPlayerImpl.this, responseStatus);
                   }
                   retResponseWaiter.hasFinished = true;
                   return retResponseWaiter;
               }
           }
        }

        // timeshift action is available
        if (CurrentContent.isActionAvailable(ContentAction.TIMESHIFT)) {
            ALog.i("NewStationPlayerImpl", "ContentAction.TIMESHIFT-->" + _currentState);

            if (usingCachingPlayer) {
                // The player position is divided by 1000 and compared with targetTime in seconds.
                // For example, a position of 45000 gives 45.0, so with a targetTime of 5 the
                // content restarts from 0 instead of going to the previous item. A paused player
                // also resumes; stopped or buffering states fall through.
                if (((_currentState == PlaybackState.PLAYBACK_STATE_PLAYING) || (_currentState == PlaybackState.PLAYBACK_STATE_PAUSED)) && (cachingPlayer.getCurrentPosition() / 1000f) >= targetTime) {
                    ALog.e("NewStationPlayerImpl", "requestPlayerReverseAction smart back");

                    if (_currentState == PlaybackState.PLAYBACK_STATE_PLAYING) {
                        cachingPlayer.seekTo(0);
                    } else if (_currentState == PlaybackState.PLAYBACK_STATE_PAUSED) {
                        cachingPlayer.seekTo(0);
                        requestPlayerPlayAction(null);
                    }
                    if (callback != null) {
                        List errorList = new ArrayList<>();
                        ResponseStatusImpl responseStatus = new ResponseStatusImpl(errorList);
                        callback.onPlayerReverseActionResponse(NewStationPlayerImpl.this, responseStatus);
                    }
                    retResponseWaiter.hasFinished = true;
                    return retResponseWaiter;
                }
            } else {
                ALog.e("NewStationPlayerImpl", "Deleted a big chunk of code here, why is this happening");
            }
        }

        if (CurrentStation.Instance.getStation().isDownloadsStation()) {
            ALog.i("NewStationPlayerImpl", "Currently playing station is download station");


            // Selects status 2 rows or the current content id. This keeps deleted current content
            // in the list so its neighbours can still be found.
            String forSelection = "DownloadContentStatus = ? or ContentId = ? ";
            String[] forSelectionArgs = {String.valueOf(2), CurrentContent.Instance.getContent().getContentId()};
            String sortOrder = "_id DESC";
            if (NewStationPlayerImpl.isAlphabeticalOrder)
                sortOrder = "Title";

            List<DownloadContentModel> downloadModelList;

            if (CurrentContent.Instance.getContent().isDownloadContentDeleted()) {
                downloadModelList = DownloadContentModelDao.Instance.getAll(forSelection, forSelectionArgs, sortOrder);
            } else {
                downloadModelList = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = 2 and IsDeleted = 0", null, sortOrder);
            }

            // The first row in the chosen sort order has no predecessor, so the current content
            // restarts from 0. In a buffering state only the callback runs.
            if (CurrentContent.Instance.getContent().getContentId().equals(downloadModelList.get(0).getContentId())) {
                // current content is first item in current station, instead move to beginning of that same content.
                if (_currentState == PlaybackState.PLAYBACK_STATE_PLAYING) {
                    ALog.i("NewStationPlayerImpl", "PLAYBACK_STATE_PLAYING:::Since there is no previous content staring the same content again from 0");
                    cachingPlayer.seekTo(0);
                } else if (_currentState == PlaybackState.PLAYBACK_STATE_PAUSED || _currentState == PlaybackState.PLAYBACK_STATE_STOPPED) {
                    ALog.i("NewStationPlayerImpl", "PLAYBACK_STATE_PAUSED or PLAYBACK_STATE_STOPPED:::Since there is no previous content staring the same content again from 0");
                    cachingPlayer.seekTo(0);
                    requestPlayerPlayAction(null);
                }
                if (callback != null) {
                    List errorList = new ArrayList<>();
                    ResponseStatusImpl responseStatus = new ResponseStatusImpl(errorList);
                    callback.onPlayerReverseActionResponse(NewStationPlayerImpl.this, responseStatus);
                }
                retResponseWaiter.hasFinished = true;
                return retResponseWaiter;
            }
        }
        //For MyAha station
        if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null &&
                currentStation.getStationManagerId() != null &&
                currentStation.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaUpNextSMId())) {
            // The MyAha UpNext station skips the first-item restart below, so the previous content
            // is always requested.
            ALog.i("NewStationPlayerImpl", "This is MyAha station UpNext and need to fetch the Previous content");
        } else {
            // Restart the current content if it is the first one in the content list

            ActionDefinitionImpl prevActionDefinition = (ActionDefinitionImpl) currentContent.getActionDefinition(ContentAction.REVERSE);

            if ((!isDiscoverModeEnabled()) && currentStation.getContentListCount() > 0) {

                // A SYNC reverse is left to the server even on the first item. This check applies
                // only outside discover mode and with a non-empty list.
                if (CurrentContent.Instance.getContent().equals(currentStation.getContentList().get(0))
                        && prevActionDefinition.getAvailability() != ActionAvailability.SYNC) {
                    ALog.i("NewStationPlayerImpl", "Content list Count is gretaer than 0");
                    ALog.i("NewStationPlayerImpl", "Since there is no previous content staring the same content again");
                    if (_currentState == PlaybackState.PLAYBACK_STATE_PLAYING) {
                        ALog.i("NewStationPlayerImpl", "PLAYBACK_STATE_PLAYING:::Since there is no previous content staring the same content again from 0");
                        cachingPlayer.seekTo(0);
                    } else if (_currentState == PlaybackState.PLAYBACK_STATE_PAUSED || _currentState == PlaybackState.PLAYBACK_STATE_STOPPED) {
                        ALog.i("NewStationPlayerImpl", "PLAYBACK_STATE_PAUSED or PLAYBACK_STATE_STOPPED:::Since there is no previous content staring the same content again from 0");
                        cachingPlayer.seekTo(0);
                        requestPlayerPlayAction(null);
                    }
                    if (callback != null) {
                        List errorList = new ArrayList<>();
                        ResponseStatusImpl responseStatus = new ResponseStatusImpl(errorList);
                        callback.onPlayerReverseActionResponse(NewStationPlayerImpl.this, responseStatus);
                    }
                    retResponseWaiter.hasFinished = true;
                    return retResponseWaiter;
                }
            }
        }


        // Store the current content information in the database.
        storeContentInfoInDB();

        // These values are read before the stop below, so they describe the position at the moment
        // of the reverse.
        long elapsedBytes = getAvailableTime().getCurrentBytes(); // bytes played up to this point
        long elapsedTime = (long) getAvailableTime().getCurrentTime(); // time elapsed up to this point

        if (_currentState == PlaybackState.PLAYBACK_STATE_PLAYING) {
            if (CurrentStation.Instance.getStation() != null && CurrentStation.Instance.getStation().usingNewProtocol) {
                logEventToServer(11);
            }

            // Stop the player and notify the listeners
            stopAndNotifyListeners(PlaybackStateChangeReason.REVERSE);

        } else if (_currentState == PlaybackState.PLAYBACK_STATE_BUFFERING) {
            // Stop the player and notify the listeners.
            stopAndNotifyListeners(PlaybackStateChangeReason.REVERSE);
        }

        // Old protocol: there is no server request. The previous item is taken from the local
        // content list, and the callback is always called.
        if (!currentStation.usingNewProtocol) {
            // Use local Station data to locate the previous song.
            int imax = currentStation.getContentListCount();
            for (int i = 0; i < imax; i++) {
                if (CurrentContent.Instance.getContent().equals(currentStation.getContentList().get(i))) {
                    foundIndex = i;
                    break;
                }
            }

            // remove current content if injected content.
            if (currentContent.getInjectedContent()) {
                // foundIndex was taken before the removal. imax is lowered by one to match the
                // shorter list.
                requestRemoveInjectContent(currentContent);
                imax -= 1;
            }

            foundIndex -= 1;

            if (foundIndex > -1 && foundIndex < imax) {
                setCurrentContent((Content) currentStation.getContentList().get(foundIndex));
                requestPlayerPlayAction(null);
            }
            retResponseWaiter.hasFinished = true;

            if (callback != null) {
                List errorList = new ArrayList<>();
                ResponseStatusImpl responseStatus = new ResponseStatusImpl(errorList);
                callback.onPlayerReverseActionResponse(NewStationPlayerImpl.this, responseStatus);
            }
            return retResponseWaiter;
        }

        long currentTime = System.currentTimeMillis();
        long listenTime = 0;
        if (_currentState == PlaybackState.PLAYBACK_STATE_PLAYING && lastPlayTSMilli > 0) {
            // If playing record actual time playing
            listenTime = (currentTime - lastPlayTSMilli) / 1000;
            lastPlayTSMilli = 0;
        }

        ActionDefinitionImpl prevActionDefinition = (ActionDefinitionImpl) currentContent.getActionDefinition(ContentAction.REVERSE);

        // Discover mode forces the SYNC request even when reverse is ASYNC. The waiter is passed
        // on and is not marked finished here.
        if (prevActionDefinition.getAvailability() == ActionAvailability.SYNC || isDiscoverModeEnabled()) {
            // synchronous version of the action

            retResponseWaiter.startWaitTime = (System.currentTimeMillis() / 1000);

            currentStation.requestStationPrevTrack_SYNC(retResponseWaiter, currentContent, elapsedTime, elapsedBytes, listenTime, new OnDemandResponseListener(ActionDefinitionType.PREVIOUS_TRACK, callback, currentContent));

        } else {
            if (CurrentStation.Instance.getStation().isDownloadsStation()) {
                ALog.i("NewStationPlayerImpl", "Currently playing station is Downloads station");


                String forSelection = "DownloadContentStatus = ? or ContentId = ? ";
                String[] forSelectionArgs = {String.valueOf(2), CurrentContent.Instance.getContent().getContentId()};
                String sortOrder = "_id DESC";
                if (NewStationPlayerImpl.isAlphabeticalOrder)
                    sortOrder = "Title";

                List<DownloadContentModel> downloadModelList;

                if (CurrentContent.Instance.getContent().isDownloadContentDeleted()) {
                    downloadModelList = DownloadContentModelDao.Instance.getAll(forSelection, forSelectionArgs, sortOrder);
                } else {
                    downloadModelList = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = 2 and IsDeleted = 0", null, sortOrder);
                }

                String currentContentID = CurrentContent.Instance.getContent().getContentId();

                // The previous item is the row before the current one in the query's sort order.
                // If the current one is first or missing, nothing is played and the ghost download
                // is kept. This path neither calls the callback nor sets hasFinished.
                int imax = downloadModelList.size();
                int foundIndexDownloadsList = -1;
                for (int i = 0; i < imax; i++) {
                    if (downloadModelList.get(i).getContentId().equals(currentContentID)) {
                        foundIndexDownloadsList = i;
                        break;
                    }
                }

                boolean isRemoveCurrentPlayingContent = false;
                String deletedContentId = null;
                String deletedContentURL = null;
                if (CurrentContent.Instance.getContent().isDownloadContentDeleted()) {
                    ALog.i("NewStationPlayerImpl", "Currently played download content is ghost content.So delete content after set the content");
                    deletedContentId = CurrentContent.Instance.getContent().getContentId();
                    deletedContentURL = CurrentContent.Instance.getContent().getContentURL().toString();
                    isRemoveCurrentPlayingContent = true;
                }


                foundIndexDownloadsList -= 1;

                if (foundIndexDownloadsList > -1 && foundIndexDownloadsList < imax) {
                    DownloadContentModel downloadContentModel = downloadModelList.get(foundIndexDownloadsList);

                    // A previous row whose status is not 2 clears the current station and content
                    // before play is requested.
                    if (downloadContentModel.getDownloadContentStatus() == 2) {
                        ContentImpl retPreviousContentImpl = StationUtil.contentImplFromDownloads(CurrentStation.Instance.getStation(), downloadContentModel);
                        retPreviousContentImpl.setDownloadStationName(downloadContentModel.getStationName());
                        setCurrentContent(retPreviousContentImpl);

                    } else {
                        // Clear the current station and the current content
                        CurrentStation.Instance.setStation(null, false);
                        CurrentContent.Instance.setContent(null);
                    }

                    // The ghost download is deleted only after the new content is set, so it is no
                    // longer current when it is removed.
                    if (isRemoveCurrentPlayingContent) {
                        deleteDownloadsGhostContent(deletedContentId, deletedContentURL);
                    }
                    requestPlayerPlayAction(null);
                }
                return retResponseWaiter;
            } else {
                // asynchronous version of the action
                retResponseWaiter.startWaitTime = (System.currentTimeMillis() / 1000);

                String urlId;
                // The waiter is registered under a fresh urlId, the same key given to
                // PlayerActionsResultListener. hasFinished is left unset on this path.
                synchronized (this) {
                    urlId = String.valueOf(trackingId);
                    trackingId++;
                    waiters.put(urlId, retResponseWaiter);
                }

                JSONObject newBehavior = putBookmark(listenTime);

                if (currentStation != null) {
                    // Add an action to the action builder
                    BeaconManager.AsyncActionsBuilder aab = new BeaconManager.AsyncActionsBuilder(currentStation,
                            prevActionDefinition,
                            newBehavior,
                            retResponseWaiter.startWaitTime,
                            new PlayerActionsResultListener(ContentAction.REVERSE, callback, urlId));

                    BeaconManager.getInstance().addAsyncAction(aab);
                }

                // Locate the current content in the station's content list.
                int imax = currentStation.getContentListCount();
                ALog.i("NewStationPlayerImpl", "current station contentlistsize=" + imax);
                if (CurrentContent.Instance.getContent() != null) {
                    ALog.i("NewStationPlayerImpl", "current content is not null, current station contentlist count=" + currentStation.getContentList().size());
                    for (int i = 0; i < imax; i++) {
                        if (CurrentContent.Instance.getContent().equals(currentStation.getContentList().get(i))) {
                            foundIndex = i;
                            ALog.i("NewStationPlayerImpl", "FoundIndex=" + foundIndex);
                            break;
                        }
                    }
                }

                // remove injected content.
                if (currentContent.getInjectedContent()) {
                    ALog.i("NewStationPlayerImpl", "This is injected content");
                    requestRemoveInjectContent(currentContent);
                    imax -= 1;
                }

                foundIndex -= 1;

                // The local move happens right after queuing the server action, without waiting
                // for its result.
                if (foundIndex > -1 && foundIndex < imax) {
                    setCurrentContent((Content) currentStation.getContentList().get(foundIndex));
                    requestPlayerPlayAction(null);
                }
                return retResponseWaiter;
            }
        }

        return retResponseWaiter;
    }

    /**
     * Play the content at the specified time.
     * This uses 'seekTo' functionality to change the current play position within the content.
     *
     * @param targetTime time in seconds to play the content from.
     * @param callback   optional - give this method something to callback on.
     */
    @Override
    public ResponseWaiter requestPlayerTimesetAction(double targetTime, CallbackPlayerTimesetAction callback) {
        isSeekSuccess = false;
        int secondsSkipped;
        // Converts the absolute target into an offset from the current time. The cast truncates
        // toward zero: a target of 100.0 from 30.7 gives 69.
        int seconds = (int) (targetTime - getAvailableTime().getCurrentTime());

        // Forward jumps on non-local content, when mPlayerType is not 10, always become 120 s
        // whatever the target. For example, current 30 and target 300 gives 120, not 270. Backward
        // moves and local files use the exact difference.
        if (CachingPlayer.mPlayerType != 10 && (!(cachingPlayer.getIsLocalFile()) && seconds > 0)) {
            // shift forward by a fixed 120 seconds
            secondsSkipped = 120;
        } else {
            // shift by the requested difference
            secondsSkipped = seconds;
        }

        return requestPlayerTimeshiftAction(secondsSkipped, callback);
    }

    /**
     * Play the content at the specified time.
     * This uses 'seekTo' functionality to change the current play position within the content.
     *
     * @param seconds positive or negative to forward or reverse from the current time
     */
    @Override
    public ResponseWaiter requestPlayerTimeshiftAction(int seconds, CallbackPlayerTimesetAction callback) {
        ResponseWaiterImpl retResponseWaiter = new ResponseWaiterImpl();
        PlaybackState state = PlaybackState.PLAYBACK_STATE_PLAYING;
        ContentImpl currentContent;
        StationImpl currentStation;
        // State, content and station are copied together under the lock. Later checks use these
        // copies, not the live values.
        synchronized (this) {
            state = mPlaybackState;
            currentContent = CurrentContent.Instance.getContent();
            currentStation = CurrentStation.Instance.getStation();
        }

        // With no content, the callback gets an empty error list and nothing seeks.
        if (currentContent == null) {
            retResponseWaiter.hasFinished = true;
            if (callback != null) {
                List errorList = new ArrayList<>();
                ResponseStatusImpl responseStatus = new ResponseStatusImpl(errorList);
                callback.onPlayerTimesetActionResponse(NewStationPlayerImpl.this, responseStatus);
            }
            return retResponseWaiter;
        }

        if (!CurrentContent.isActionAvailable(currentContent, ContentAction.TIMESHIFT)) {
            retResponseWaiter.hasFinished = true;
            if (callback != null) {
                List errorList = new ArrayList<>();
                errorList.add(new ErrorImpl(-1, "The action 'TIMESHIFT' is unavailable for this content."));
                ResponseStatusImpl responseStatus = new ResponseStatusImpl(errorList);
                callback.onPlayerTimesetActionResponse(NewStationPlayerImpl.this, responseStatus);
            }
            return retResponseWaiter;
        }

        // While buffering the seek is not performed.
        if (state == PlaybackState.PLAYBACK_STATE_BUFFERING) {
            // accumulate the missed seek
            seekSkipped += seconds;
            // The seconds are only added to seekSkipped. The waiter is finished, the callback is
            // not called and no seek happens.
            ALog.d("NewStationPlayerImpl", "Seek Missed " + seekSkipped + "Secs");
            retResponseWaiter.hasFinished = true;
            return retResponseWaiter;
        }

        // Interrupt any pending playback delay
        playbackDelayInterrupt = true;

        ActionDefinitionImpl timeshiftActionDefinition = (ActionDefinitionImpl) currentContent.getActionDefinition(ContentAction.TIMESHIFT);
        retResponseWaiter.startWaitTime = System.currentTimeMillis() / 1000;
        // The position is relative to the current time and clamped at 0 below but not above. For
        // example, current 40 with seconds -60 gives -20, so 0.
        int seekPosition = (int) getAvailableTime().getCurrentTime() + seconds;
        ALog.d("NewStationPlayerImpl", "Seek to " + seekPosition + " currentTime: " + getAvailableTime().getCurrentTime() + " seconds: " + seconds);

        if (seekPosition < 0) {
            seekPosition = 0;
        }

        // Ghost content gets no server action on ASYNC, but the local seek and callback below
        // still run.
        if (timeshiftActionDefinition.getAvailability() == ActionAvailability.ASYNC) {
            // asynchronous version of the action
            if (!currentContent.getIsGhostContent()) {
                String urlId;
                synchronized (this) {
                    urlId = String.valueOf(trackingId);
                    trackingId++;
                    waiters.put(urlId, retResponseWaiter);
                }

                long currentTime = System.currentTimeMillis();
                long listenTime = 0;
                if (state == PlaybackState.PLAYBACK_STATE_PLAYING && lastPlayTSMilli > 0) {
                    // If playing record actual time playing
                    listenTime = (currentTime - lastPlayTSMilli) / 1000;
                    lastPlayTSMilli = 0;
                }

                JSONObject newBehavior = null;
                try {

                    TimeRange allTheTime = getAvailableTime();

                    // Describe the current position in the content.
                    newBehavior = new JSONObject();
                    newBehavior.put("contentId", currentContent.getContentId());
                    newBehavior.put("elapsedTime", (long) allTheTime.getCurrentTime());

                    if (currentContent.getSourceStationManagerId() != null) {
                        newBehavior.put("sourceSmId", currentContent.getSourceStationManagerId());
                    }
                    long elapsedBytes = allTheTime.getCurrentBytes();
                    // -1 marks an unknown byte position, so the key is omitted.
                    if (elapsedBytes > -1) { // has a real value, so use it
                        newBehavior.put("elapsedBytes", elapsedBytes);
                    }

                    newBehavior.put("listenTime", listenTime);

                    newBehavior.put("newPositionTime", seekPosition);
                } catch (JSONException e) {
                    ALog.e("NewStationPlayerImpl", "Exception creating JSON for TimeShift : ", e);
                    // If building the JSON fails, the async action is still queued, with a null
                    // behavior.
                    newBehavior = null;
                }
                if (currentStation != null) {
                    // Add an action to the action builder
                    BeaconManager.AsyncActionsBuilder aab = new BeaconManager.AsyncActionsBuilder(currentStation,
                            timeshiftActionDefinition,
                            newBehavior,
                            retResponseWaiter.startWaitTime,
                            new PlayerActionsResultListener(ContentAction.TIMESHIFT, callback, urlId));

                    BeaconManager.getInstance().addAsyncAction(aab);
                }
            } else {
                retResponseWaiter.hasFinished = true;
            }
        }

        // ASYNC and SYNC exclude each other, so lastPlayTSMilli is consumed at most once per call.
        // With neither, only the local seek runs.
        if (timeshiftActionDefinition.getAvailability() == ActionAvailability.SYNC) {
            // synchronous version of the action

            long currentTime = System.currentTimeMillis();
            long listenTime = 0;
            if (state == PlaybackState.PLAYBACK_STATE_PLAYING && lastPlayTSMilli > 0) {
                // If playing record actual time playing
                listenTime = (currentTime - lastPlayTSMilli) / 1000;
                lastPlayTSMilli = 0;
            }

            currentStation.requestStationTimeshiftTrack_SYNC(retResponseWaiter,
                    currentContent,
                    (long) getAvailableTime().getCurrentTime(),
                    getAvailableTime().getCurrentBytes(),
                    seekPosition,
                    listenTime,
                    new OnDemandResponseListener(ActionDefinitionType.TIME_SHIFT, callback, currentContent));

        }

        // Seek the caching player to the new position
        if (usingCachingPlayer) {
            // The seek runs on every path that reaches here, whatever the server outcome.
            cachingPlayer.seekTo(seekPosition);
        }

        // The waiter is marked finished even on the ASYNC path, whose waiter stays in waiters. The
        // callback gets an empty error list at once.
        retResponseWaiter.hasFinished = true;
        if (callback != null) {
            List errorList = new ArrayList<>();
            ResponseStatusImpl responseStatus = new ResponseStatusImpl(errorList);
            callback.onPlayerTimesetActionResponse(NewStationPlayerImpl.this, responseStatus);
        }

        return retResponseWaiter;
    }
}
