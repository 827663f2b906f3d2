package com.tallatix.android.sdk.AndroidExtensions;

import android.content.Context;
import android.os.Handler;

import com.tallatix.android.controller.Player;
import com.tallatix.android.database.DownloadContentModelDao;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.IUpdateDiscoverModeStatusListener;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.BookmarkingManager;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.CurrentPolicy;
import com.tallatix.java.sdk.impl.ErrorImpl;
import com.tallatix.java.sdk.impl.ResponseStatusImpl;
import com.tallatix.java.sdk.impl.ResponseWaiterImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StringUtility;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.DownloadContentModel;
import com.tallatix.util.StationUtil;
import com.tallatix.util.TinySharedPreferenceDB;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player for the current station, centred on the forward action. Which next content is chosen
 * depends on the station kind (MyAHA, ghost content, downloads) and on the protocol in use. Each
 * path marks its waiter finished or hands it to a request.
 */
public class NewStationPlayerImpl implements StationPlayer {
    public Context mContext;
    private PlaybackState mPlaybackState;
    public static boolean isAlphabeticalOrder;
    private boolean playbackDelayInterrupt = false;
    public String mLatestStationId;
    private volatile boolean isAhaAppServiceRunning;

    private long trackingId;
    /**
     * Keyed by the string form of trackingId. Every put happens under synchronized(this), so ids
     * stay unique across threads.
     */
    private final HashMap<String, ResponseWaiterImpl> waiters = new HashMap<String, ResponseWaiterImpl>();
    /**
     * Zero means no play start has been recorded. The forward action resets it to 0 after reading
     * it, so the same listening span is never reported twice.
     */
    private long lastPlayTSMilli = 0;

    @Override
    public ResponseWaiter requestPlayerForwardAction(CallbackPlayerForwardAction callback) {

        ResponseWaiterImpl waiter = new ResponseWaiterImpl();
        ALog.i(NewStationPlayerImpl.class.getSimpleName(), "requestPlayerForwardAction called");

        PlaybackState currentPlayerState = mPlaybackState;
        ContentImpl currentContent = CurrentContent.Instance.getContent();
        StationImpl currentStation = CurrentStation.Instance.getStation();

        // Cleared first, so even the early-return paths below drop the user-stopped state.
        setIfUserStoppedPlayState(false);

        // Without a station or content there is nothing to advance. The callback gets a status
        // with an empty error list rather than an error.
        if ((currentContent == null) || (currentStation == null)) {
            ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Current Station or content is null");
            waiter.hasFinished = true;
            if (callback != null) {
                List errors = new ArrayList();
                callback.onPlayerForwardActionResponse(this, new ResponseStatusImpl(errors));
            }
            return waiter;
        }
        //Added for myAHA next Stations from Up Next

        if(null != SessionImpl.getInstance()
                && null != SessionImpl.getInstance().getSettings()
                && null != currentStation.getStationManagerId() &&
                currentStation.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaSMId()))
        {
            ALog.i(NewStationPlayerImpl.class.getSimpleName(), "This is MyAHA Station from NEXT action");
            if(currentContent.getContentId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaUpNextSMId())) {
                ALog.i(NewStationPlayerImpl.class.getSimpleName(), "This is MyAHA Starting UpNext with Favorites/Recommended stations");
                getDiscoverStationDetailsForMyAHA(currentContent.getContentId());
                waiter.hasFinished = true;
                return waiter;
            }
            else if(currentContent.getContentId().equalsIgnoreCase("LAST_PLAYED_STATION")) {
                requestPlayerStopAction(null);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TinySharedPreferenceDB preferences = new TinySharedPreferenceDB(mContext);
                        String latestStationId=  preferences.getString("LAST_PLAYED_STATION");
                        // A null or empty stored id falls back to starting UpNext with the first
                        // favourite.
                        if(null != latestStationId && !latestStationId.isEmpty() ) {
                            getDiscoverStationDetailsForMyAHA(latestStationId);
                        }
                        else {
                            Player.initializeUpNextWithLastPlayedAsFirstFavorite();

                            ALog.i(NewStationPlayerImpl.class.getSimpleName(), "This is MyAHA Starting UpNext with first FAVOURITE as Last Played Station");


                            StationImpl mAHAStation = CurrentStation.Instance.getStation();
                            if (null != mAHAStation) {
                                NewStationPlayerImpl.getInstance().mLatestStationId = mAHAStation.getStationId();
                                NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
                            }
                        }
                    }
                }, 3000);

                waiter.hasFinished = true;
                return waiter;
            }
            else {
                ALog.i(NewStationPlayerImpl.class.getSimpleName(), "This is MyAHA Station playing");
            }
        }

        // Refreshes the content list before it is searched below. Discovery stations keep their
        // list as is.
        if(!currentStation.isDiscoveryStation()) {
            StationUtil.updateContentListForStationWithStationId(currentStation.getStationId());
        }
        // check content is ghost content or not.
        if (currentContent.getIsGhostContent()) {
            if (!currentStation.isDownloadsStation()) {
                ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Current Cntent is Ghost Content");
                if (currentPlayerState == PlaybackState.PLAYBACK_STATE_PLAYING) {
                    if(null != currentStation && currentStation.usingNewProtocol)
                        logEventToServer(11);
                    stopAndNotifyListeners(PlaybackStateChangeReason.FORWARD);
                }

                int contentListSize = currentStation.getContentListCount();
                int foundIndex = -1;
                for (int pos = 0; pos < contentListSize; pos++) {
                    if (currentContent.equals(currentStation.getContentList().get(pos))) {
                        foundIndex = pos;
                        break;
                    }
                }

                ALog.i(NewStationPlayerImpl.class.getSimpleName(), "requestPlayerForwardAction getIsGhostContent foundIndex: " + foundIndex);
                if(foundIndex == -1) {
                    if (contentListSize > 0) {
                        foundIndex = 0;
                    }
                }

                if (foundIndex > -1 && foundIndex < contentListSize) {
                    if (foundIndex == (contentListSize - 1)) {
                        //last content played, so start from the beginning
                        ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Last content is playing. So set the first content to play");
                        Content nextContent = (Content) currentStation.getContentList().get(0);
                        setCurrentContent(nextContent);
                    } else {
                        ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Set the next content to play");
                        Content nextContent = (Content) currentStation.getContentList().get(foundIndex + 1);
                        setCurrentContent(nextContent);
                    }
                    requestPlayerPlayAction(null);
                }
                waiter.hasFinished = true;
                return waiter;
            }
        }

        // check the forward action is available or not.
        if (!CurrentContent.isActionAvailable(currentContent, ContentAction.FORWARD)) {
            waiter.hasFinished = true;
            ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Forward action not available");
            stopAndNotifyListeners(PlaybackStateChangeReason.STOP);
            if (callback != null) {
                List errors = new ArrayList();
                errors.add(new ErrorImpl(-1, "The action 'FORWARD' is unavailable for this content."));
                callback.onPlayerForwardActionResponse(this, new ResponseStatusImpl(errors));
            }
            return waiter;
        }


        playbackDelayInterrupt = true;

        // Read before stopAndNotifyListeners below, so these hold the position reached on the
        // content being left.
        long currentBytes = getAvailableTime().getCurrentBytes();
        long currentTime = (long) getAvailableTime().getCurrentTime();

        boolean newProtocol = false;
        if((null != currentStation) && currentStation.usingNewProtocol) {
            newProtocol = true;
        }
        //If the player already started playing this content before playing get latest seek position.
        storeContentInfoInDB();

        // Nothing to stop or report when playback is already stopped
        if (currentPlayerState != PlaybackState.PLAYBACK_STATE_STOPPED) {
            // Event 11 is sent only for new-protocol stations, and not while buffering.
            if(newProtocol && currentPlayerState != PlaybackState.PLAYBACK_STATE_BUFFERING) {
                logEventToServer(11);
            }
            ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Playback state is Playing or Paused. So Stop and Notify the listener");
            // Stop the current content and notify the state change listeners
            stopAndNotifyListeners(PlaybackStateChangeReason.FORWARD);
        }

        // Old protocol: the next item is chosen locally. The callback is answered right away with
        // an empty error list, whatever was played.
        if (!newProtocol) {
            waiter.startWaitTime = System.currentTimeMillis() / 1000;
            synchronized (this) {
                // Post-increment under the lock: the first request id is "0".
                String requestId = String.valueOf(trackingId++);
                waiters.put(requestId, waiter);
            }


            int contentListSize = currentStation.getContentListCount();
            int foundIndex = -1;
            for (int pos = 0; pos < contentListSize; pos++) {
                if (currentContent.equals(currentStation.getContentList().get(pos))) {
                    foundIndex = pos;
                    break;
                }
            }
            if(currentContent.getInjectedContent()) {
                //Cleaup the list if injected content
                ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Cleaup the list if injected content");
                requestRemoveInjectContent(currentContent);
                // Both are lowered by one so they index the list as it is after the injected item
                // is removed. Example: injected item at 1 of 3 gives index 0 and size 2, and index
                // 1 is the item that followed it. An injected item at index 0 gives -1, which
                // takes the stop branch.
                foundIndex--;
                contentListSize--;
            }

            if (foundIndex > -1 && foundIndex < contentListSize) {
                if (foundIndex == (contentListSize - 1)) {
                    //last content played, so start from the beginning
                    ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Last content is playing. So set the first content to play");
                    Content nextContent = (Content) currentStation.getContentList().get(0);
                    setCurrentContent(nextContent);
                } else {
                    ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Set the next content to play");
                    Content nextContent = (Content) currentStation.getContentList().get(foundIndex + 1);
                    setCurrentContent(nextContent);
                }
                requestPlayerPlayAction(null);
            } else {
                stopAndNotifyListeners(PlaybackStateChangeReason.FORWARD);
            }
            waiter.hasFinished = true;
            if (callback != null) {
                callback.onPlayerForwardActionResponse(this, new ResponseStatusImpl(new ArrayList<>()));
            }
            return waiter;
        } else {
            ALog.i(NewStationPlayerImpl.class.getSimpleName(), "using new protocol");

            long currentTimeStampMilli = System.currentTimeMillis();
            long listenSeconds = 0;

            if(currentPlayerState == PlaybackState.PLAYBACK_STATE_PLAYING) {
                //only record the listeningSeconds if last/current state was playing
                if(lastPlayTSMilli > 0) {
                    // Whole seconds, truncated. Example: last play at 10,000 ms and now 45,500 ms
                    // gives 35 s. Left at 0 unless the state was PLAYING and a start time was
                    // recorded.
                    listenSeconds = (currentTimeStampMilli - lastPlayTSMilli) / 1000;
                    lastPlayTSMilli = 0;
                }
            }
            ActionDefinitionImpl nextAction = (ActionDefinitionImpl) currentContent.getActionDefinition(ContentAction.FORWARD);
            // Server-driven skip when the app service is not running and the action is SYNC or
            // discover mode is on. The callback is handed to OnDemandResponseListener, not called
            // here.
            if (!isAhaAppServiceRunning() && (nextAction.getAvailability() == ActionAvailability.SYNC || isDiscoverModeEnabled())) {
                StationImpl station = currentStation;
                if (station != null) {
                    // These two branches only log; both fall through to the same SYNC request.
                    if (!currentStation.isDiscoveryStation() && isDiscoverModeEnabled())
                    {
                        ALog.v(NewStationPlayerImpl.class.getSimpleName(), "Moving to DiscoverMode from Favorites");

                    } else
                    if (currentStation.isDiscoveryStation() && isDiscoverModeEnabled())
                    {
                        ALog.v(NewStationPlayerImpl.class.getSimpleName(), "Moving to DiscoverMode from Discovery");

                    }

                    ALog.i(NewStationPlayerImpl.class.getSimpleName(), "requestPlayerForwardAction SYNC Request ");
                    waiter.startWaitTime = System.currentTimeMillis() / 1000;
                    station.requestStationSkipTrack_SYNC(waiter, currentContent,currentTime, currentBytes, listenSeconds,
                            new OnDemandResponseListener(ActionDefinitionType.NEXT_TRACK, callback, currentContent));
                    return waiter;
                }
            } else {
                // Downloads are re-read from the database rather than taken from the station's
                // content list. Rows are sorted by Title or newest _id first, and explicit rows
                // are dropped when not allowed.
                if(CurrentStation.Instance.getStation().isDownloadsStation()) {
                    int foundIndex = -1;
                    String currentPlayedDownloadsContentId = CurrentContent.Instance.getContent().getContentId();
                    ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Currently playing station is Downloads Station. So get from Downloads DB::"+currentPlayedDownloadsContentId);
                    String ghostContentId=null;
                    String ghostContentUrl = null;
                    boolean isDownloadContentDeleted = false;
                    List<DownloadContentModel> downloadsList;
                    if(CurrentContent.Instance.getContent().isDownloadContentDeleted()) {
                        // A deleted current item is matched by ContentId as well, so it still has
                        // a position in the list and the next item can be found.
                        String[] mSelectionArgs = {String.valueOf(2), currentPlayedDownloadsContentId};
                        if(isAlphabeticalOrder) {
                            if (isExplicitContentAllowed()) {
                                String sortOrder = "Title";
                                downloadsList = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = ? or ContentId = ? ", mSelectionArgs, sortOrder);
                            } else {
                                String sortOrder = "Title";
                                downloadsList = DownloadContentModelDao.Instance.getAll("(DownloadContentStatus = ? or ContentId = ?)  and IsExplicit = 0", mSelectionArgs, sortOrder);
                            }
                        } else {
                            if (isExplicitContentAllowed()) {
                                String sortOrder = "_id DESC";
                                downloadsList = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = ? or ContentId = ? ", mSelectionArgs, sortOrder);
                            } else {
                                String sortOrder = "_id DESC";
                                downloadsList = DownloadContentModelDao.Instance.getAll("(DownloadContentStatus = ? or ContentId = ?)  and IsExplicit = 0", mSelectionArgs, sortOrder);
                            }
                        }

                    } else {
                        if(isAlphabeticalOrder) {
                            if (isExplicitContentAllowed()) {
                                String sortOrder = "Title";
                                downloadsList = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = 2 and IsDeleted = 0", null, sortOrder);
                            } else {
                                String sortOrder = "Title";
                                downloadsList = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = 2 and IsDeleted = 0 and IsExplicit = 0", null, sortOrder);
                            }
                        } else {
                            if (isExplicitContentAllowed()) {
                                String sortOrder = "_id DESC";
                                downloadsList = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = 2 and IsDeleted = 0", null, sortOrder);
                            } else {
                                String sortOrder = "_id DESC";
                                downloadsList = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = 2 and IsDeleted = 0 and IsExplicit = 0", null, sortOrder);
                            }
                        }
                    }

                    // If the current id is not in the list, foundIndex stays -1. The current
                    // content is left unchanged, and requestPlayerPlayAction below still runs.
                    int downloadsContentListSize = downloadsList.size();
                    for (int pos = 0; pos < downloadsContentListSize; pos++) {
                        if ((downloadsList.get(pos).getContentId()).equals(currentPlayedDownloadsContentId)) {
                            foundIndex = pos;
                            break;
                        }
                    }

                    if(CurrentContent.Instance.getContent().isDownloadContentDeleted())
                    {
                        isDownloadContentDeleted = true;
                        ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Currently played download content is ghost content.So delete content after set the content");
                        ghostContentId = CurrentContent.Instance.getContent().getContentId();
                        // Captured before setCurrentContent replaces the current content. The row
                        // is deleted only after the next content is set.
                        ghostContentUrl = CurrentContent.Instance.getContent().getContentURL().toString();
                    }

                    ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Founded Index is::"+foundIndex);
                    if (foundIndex > -1 && foundIndex < downloadsContentListSize) {
                        if (foundIndex == (downloadsContentListSize - 1)) {
                            //last content played, so start from the beginning
                            if(downloadsList.size() == 1 && isDownloadContentDeleted) {
                                ALog.i(NewStationPlayerImpl.class.getSimpleName(), "only one Downloads content and ghost content");
                                CurrentStation.Instance.setStation(null, false);
                                CurrentContent.Instance.setContent(null);
                            }
                            else {
                                DownloadContentModel nextContent = downloadsList.get(0);
                                // Only rows with status 2 become playable content. Any other
                                // status clears station and content.
                                if (nextContent.getDownloadContentStatus() == 2) {
                                    ContentImpl content = StationUtil.contentImplFromDownloads(CurrentStation.Instance.getStation(), nextContent);
                                    content.setDownloadStationName(nextContent.getStationName());
                                    setCurrentContent(content);
                                } else {
                                    CurrentStation.Instance.setStation(null, false);
                                    CurrentContent.Instance.setContent(null);
                                }
                            }
                        } else {
                            DownloadContentModel nextContent = downloadsList.get(foundIndex + 1);
                            if (nextContent.getDownloadContentStatus() == 2) {
                                ContentImpl content = StationUtil.contentImplFromDownloads(CurrentStation.Instance.getStation(), nextContent);
                                content.setDownloadStationName(nextContent.getStationName());
                                setCurrentContent(content);
                            } else {
                                CurrentStation.Instance.setStation(null, false);
                                CurrentContent.Instance.setContent(null);
                            }
                        }
                    }

                    if(isDownloadContentDeleted)
                        deleteDownloadsGhostContent(ghostContentId, ghostContentUrl);

                    requestPlayerPlayAction(null);
                    return waiter;
                }
            }

            ALog.i(NewStationPlayerImpl.class.getSimpleName(), "requestPlayerForwardAction asynchronous request ");
            waiter.startWaitTime = System.currentTimeMillis() / 1000;
            // Final so PlayerActionsResultListener can refer to this request.
            final String requestId;
            synchronized (this) {
                requestId = String.valueOf(trackingId++);
                waiters.put(requestId, waiter);
            }

            int contentListSize = currentStation.getContentListCount();
            int foundIndex = -1;
            for (int pos = 0; pos < contentListSize; pos++) {
                if (currentContent.equals(currentStation.getContentList().get(pos))) {
                    foundIndex = pos;
                    break;
                }
            }

            ALog.i(NewStationPlayerImpl.class.getSimpleName(), "requestPlayerForwardAction asynchronous request foundIndex: " + foundIndex);
            // As on the ghost path, content that is not found is treated as index 0. The injected
            // decrement below can then bring it back to -1.
            if(foundIndex == -1) {
                if (contentListSize > 0) {
                    foundIndex = 0;
                }
            }

            if(currentContent.getInjectedContent()) {
                //Cleaup the list if injected content
                requestRemoveInjectContent(currentContent);
                foundIndex--;
                contentListSize--;
            }



            CurrentPolicy.Instance.getPolicy();
            if (foundIndex > -1 && foundIndex < (contentListSize)) {
                ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Find next content, finished playing foundIndex =" + foundIndex);
                // Here both happen: the skip is sent to the server and the next item is set
                // locally. The bookmark result is not used on this path.
                putBookmark(listenSeconds);
                if (currentStation != null) {
                    currentStation.requestStationSkipTrack_SYNC(waiter, currentContent,currentTime, currentBytes, listenSeconds,
                            new OnDemandResponseListener(ActionDefinitionType.NEXT_TRACK, callback, currentContent));
                }

                // At the end of the list, play wraps to the first item when the app service is
                // running or discover mode is NA. Otherwise discover mode is turned on, and
                // DiscoverModeListener repeats the forward action once that succeeds.
                if (foundIndex == (contentListSize - 1)) {
                    if(isAhaAppServiceRunning()) {
                        //last content played, so start from the beginning
                        ALog.i(NewStationPlayerImpl.class.getSimpleName(), "requestPlayerForwardAction : Play first content if we are at end of list");
                        Content nextContent = (Content) currentStation.getContentList().get(0);
                        setCurrentContent(nextContent);
                        requestPlayerPlayAction(null);
                    }
                    // end of list reached....if discover mode is available, play discover mode
                    else if (currentContent != null
                            && ActionAvailability.NA == currentContent.getActionDefinition(ContentAction.SET_DISCOVER_MODE).getAvailability()) {
                        ALog.i(NewStationPlayerImpl.class.getSimpleName(), "requestPlayerForwardAction : Discover mode not available");
                        Content nextContent = (Content) currentStation.getContentList().get(0);
                        setCurrentContent(nextContent);
                        requestPlayerPlayAction(null);

                    } else {
                        ALog.i(NewStationPlayerImpl.class.getSimpleName(), "requestPlayerForwardAction : Discover mode available, start discovery");
                        setIsDiscoverModeEnabled(true);
                        updateDiscoverModeStatus(new DiscoverModeListener());
                    }
                } else {
                    Content nextContent = (Content) currentStation.getContentList().get(foundIndex + 1);
                    setCurrentContent(nextContent);
                    requestPlayerPlayAction(null);
                }
            } else {
                // Reached when the content was injected at index 0, or the list is empty.
                ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Zero index Injected content finished playing, foundIndex =" + foundIndex);

                if (contentListSize > 0) {
                    // Registered as an asynchronous action under the request id created above
                    JSONObject result = putBookmark(listenSeconds);

                    if (currentStation != null) {
                        final BeaconManager.AsyncActionsBuilder builder = new BeaconManager.AsyncActionsBuilder(currentStation, nextAction, result, waiter.startWaitTime,
                                new PlayerActionsResultListener(ContentAction.FORWARD, callback, requestId));
                        BeaconManager.getInstance().addAsyncAction(builder);
                    }

                    Content nextContent = (Content) currentStation.getContentList().get(0);
                    setCurrentContent(nextContent);
                    requestPlayerPlayAction(null);
                }else {
                    ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Nothing to play because contentListSize =" + contentListSize);
                }
            }
        }
        return waiter;
    }

    /**
     * Runs the forward action again, with no callback, only after discover mode was enabled and
     * some content is still current.
     */
    private class DiscoverModeListener implements IUpdateDiscoverModeStatusListener {

        @Override
        public void onResponseDiscoveryModeStatus(boolean isEnabled) {

        }

        @Override
        public void onResponseRequestStatus(boolean status) {
            // Called with the result of the discover mode update request
            if(status) {
                // On success move to the next content to continue the forward action
                if(CurrentContent.Instance.getContent() != null) {
                    requestPlayerForwardAction(null);
                }
            } else {
                ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Enable DiscoveryMode request failed");
            }
        }
    }

    /**
     * Builds the bookmark JSON for the current station and content at call time. Returns null when
     * either is missing or JSON building fails. sourceSmId is left out when empty, and
     * elapsedBytes is left out when the byte offset is negative.
     */
    public JSONObject putBookmark(long listenSeconds) {
        JSONObject jsonObject = null;
        try {
            StationImpl station = CurrentStation.Instance.getStation();
            ContentImpl content = CurrentContent.Instance.getContent();
            if(content != null && station != null) {
                String contentId = content.getContentId();
                String sourceSmId = content.getSourceStationManagerId();
                String stationId = station.getStationId();
                long secondsOffset = BookmarkingManager.Instance.getSecondsOffset(stationId, contentId);
                long byteOffset = BookmarkingManager.Instance.getByteOffset(stationId, contentId);
                JSONObject bookmark = new JSONObject();
                bookmark.put("contentId", contentId);
                bookmark.put("elapsedTime", secondsOffset);
                if (!StringUtility.isEmpty(sourceSmId)) {
                    bookmark.put("sourceSmId", sourceSmId);
                }
                // Example: an offset of 0 is included; -1 is left out.
                if (byteOffset > -1) {
                    bookmark.put("elapsedBytes", byteOffset);
                }
                bookmark.put("listenTime", listenSeconds);
                ALog.data(NewStationPlayerImpl.class.getSimpleName(), "putBookmark", bookmark.toString());
                jsonObject = bookmark;
            }
        } catch (JSONException e) {
            ALog.e(NewStationPlayerImpl.class.getSimpleName(), "Failed to send bookmark", e);
        }
        return jsonObject;
    }
}
