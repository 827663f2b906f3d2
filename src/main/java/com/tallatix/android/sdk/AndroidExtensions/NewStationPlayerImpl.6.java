package com.tallatix.android.sdk.AndroidExtensions;

import android.content.Context;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.DownloadContentModelDao;
import com.tallatix.android.sdk.audiocache.LoadingType;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.IUpdateDiscoverModeStatusListener;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.TimeRange;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationPlayerState;
import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.BookmarkingManager;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.ResponseWaiterImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.ContentModel;
import com.tallatix.model.DownloadContentModel;
import com.tallatix.util.AhaSDKUtils;
import com.tallatix.util.StationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * StationPlayer that picks and plays the next content for discovery, downloads and regular
 * stations, and reports play actions as beacon async actions.
 */
public class NewStationPlayerImpl implements StationPlayer {

    private final CachingPlayerBase cachingPlayer;

    private LoadingType mLoadingType;

    private AACPlayer aacPlayer;

    private ContentImpl mOldContentBeforeInject;

    private ContentImpl mOldContentBeforeInjectForPrevious;

    // track the last play action time
    private long lastPlayTSMilli = 0L;

    private boolean usingCachingPlayer = true;

    private boolean usingAACPlayer;

    private boolean playbackStateChangeReasonRepeat;

    /**
     * Use to find a waiter from which action can use it later.
     */
    private long trackingId;

    private final HashMap<String, ResponseWaiterImpl> waiters
            = new HashMap<String, ResponseWaiterImpl>();

    public String mLatestStationId;

    private volatile boolean isAhaAppServiceRunning;

    public Context mContext;

    private List<StationPlayerListener> playerListeners;

    private final Station.StationListener stationContentEmptyListener;

    private class DiscoverModeListener implements IUpdateDiscoverModeStatusListener {

        @Override
        public void onResponseDiscoveryModeStatus(boolean is_enabled) {

        }

        @Override
        public void onResponseRequestStatus(boolean is_success) {
            if (is_success) {
                // Moves forward only if there is current content to move from.
                if (CurrentContent.Instance.getContent() != null) {
                    requestPlayerForwardAction(null);
                }
            } else {
                ALog.i("NewStationPlayerImpl", "Enable DiscoveryMode request failed");
            }
        }
    }


    @Override
    public void addListener(StationPlayerListener listener) {
        // The list is created on first add, so removing before any add does nothing. The same
        // listener can be added twice, and remove drops one occurrence.
        if (this.playerListeners == null) {
            playerListeners = new ArrayList<StationPlayerListener>();
        }
        this.playerListeners.add(listener);
    }

    @Override
    public void removeListener(StationPlayerListener listener) {
        if (this.playerListeners != null) {
            this.playerListeners.remove(listener);
        }
    }

    @Override
    public void addStationPlayerStateListener(StationPlayer.StationPlayerStateListener l) {
        StationPlayerStateChangeNotifier.Instance.addListener(l);
    }

    @Override
    public void removeStationPlayerStateListener(StationPlayer.StationPlayerStateListener l) {
        StationPlayerStateChangeNotifier.Instance.removeListener(l);
    }

    private void setStationPlayerState(StationPlayerState stationPlayerState) {
        StationPlayerStateChangeNotifier.Instance
                .setStationPlayerState(stationPlayerState);
    }

    /**
     * Resumes the caching player and records the time of the play.
     */
    private void resumeAndNotifyListeners() {
        ALog.v("NewStationPlayerImpl", "Resume and NotifyCalled");
        synchronized (this) {
            if (usingCachingPlayer) {
                cachingPlayer.resume();
            }
            // The play time is recorded even when the caching player is not in use.
            lastPlayTSMilli = System.currentTimeMillis();
        }
    }

    /**
     * State Change from 'Playing' to 'Paused'.
     */
    private void pauseAndNotifyListeners() {
        ALog.v("NewStationPlayerImpl", "Pause and NotifyCalled");

        // The AAC player is not paused; pausing stops it with reason STOP and ends AAC use.
        if (usingAACPlayer) {
            stopAndNotifyListeners(PlaybackStateChangeReason.STOP);
        } else if (usingCachingPlayer) {
            cachingPlayer.pause();
        } else {
            ALog.e("NewStationPlayerImpl","Trying to pause when there is not a player");
        }
    }

    /**
     * State Change from 'Playing' to 'Stopped'.
     */
    private void stopAndNotifyErrorListeners() {
        ALog.v("NewStationPlayerImpl", "Stop and NotifyErrorsCalled");
        // After an error stop, playback moves forward, so a failing item is skipped.
        stopAndNotifyListeners(PlaybackStateChangeReason.ERROR);
        requestPlayerForwardAction(null);
    }

    /**
     * State Change from 'Playing' to 'Stopped'.
     */
    private void stopAndNotifyListeners(PlaybackStateChangeReason reason) {

        // State becomes STOPPED before the players are stopped. usingAACPlayer is cleared so a
        // later pause or stop does not stop the AAC player again.
        synchronized (this) {
            setPlaybackState(PlaybackState.PLAYBACK_STATE_STOPPED, reason);

            if (usingCachingPlayer) {
                cachingPlayer.stop(true);
            }
            if (usingAACPlayer) {
                aacPlayer.stop();
                usingAACPlayer = false;
            }

            if (cachingPlayer != null) {
                // Cached data is deleted only for STREAM_PROXY_FILE_PLAY_ONCE loading.
                if (mLoadingType == LoadingType.STREAM_PROXY_FILE_PLAY_ONCE) {
                    cachingPlayer.deleteData();
                }
            }
        }
    }

    private void queueAsyncAction(Station station, ContentImpl content,
                                  ActionDefinitionImpl actionDefinition, long listenTime) {
        // Seconds, not milliseconds like lastPlayTSMilli. The same value goes to the waiter and to
        // the beacon action.
        long timeStamp = System.currentTimeMillis() / 1000L;
        ResponseWaiterImpl waiter = new ResponseWaiterImpl();
        waiter.startWaitTime = timeStamp;
        String key;
        // Key allocation and registration happen under the lock, so concurrent calls never share a
        // key. Keys start at "0".
        synchronized (this) {
            key = String.valueOf(trackingId);
            trackingId++;
            waiters.put(key, waiter);
        }
        JSONObject actionJsonObject = null;

        try {
            TimeRange t = getAvailableTime();

            actionJsonObject = new JSONObject();
            actionJsonObject.put("contentId", content.getContentId());
            
            // A current time that casts to 0 is sent as -1. The same rule applies to the bookmark
            // offset below.
            actionJsonObject.put("elapsedTime",
                    (long) t.getCurrentTime() == 0 ? -1 : (long) t.getCurrentTime());
            if (content.getSourceStationManagerId() != null) {
                actionJsonObject.put("sourceSmId", content.getSourceStationManagerId());
            }

            // elapsedBytes is left out when current bytes are -1 or less.
            if (t.getCurrentBytes() > -1) {
                actionJsonObject.put("elapsedBytes", t.getCurrentBytes());
            }
            actionJsonObject.put("listenTime", listenTime);

            // Bookmark offsets are stored only for non-discovery stations. The cast requires
            // station to be a StationImpl.
            if (! ((StationImpl)station).isDiscoveryStation()) {
                BookmarkingManager.Instance
                        .setLastPlayedContentOffset(((StationImpl)station).getStationId(), content.getContentId(),
                                t.getCurrentBytes(), (long) t.getCurrentTime() == 0 ?
                                        -1 : (long) t.getCurrentTime());
            }

        } catch (JSONException e) {
            // The action is still queued with a null payload, and the waiter stays registered.
            e.printStackTrace();
            actionJsonObject = null;
        }

        // The key lets the result listener find the waiter registered above.
        BeaconManager.AsyncActionsBuilder asyncActionBuilder = new BeaconManager.AsyncActionsBuilder
                (station, actionDefinition, actionJsonObject, timeStamp,
                        new PlayerActionsResultListener
                                (null, null, key));
        BeaconManager.getInstance()
                .addAsyncAction(asyncActionBuilder);
    }


    public boolean getRepeatPlaybackMode() {
        return playbackStateChangeReasonRepeat;
    }

    /**
     * Get/Set Station PlaybackMode.
     */
    public void setRepeatPlaybackMode(boolean repeat) {
        playbackStateChangeReasonRepeat = repeat;
    }

    /**
     * Static, so the sort order applies to every instance.
     */
    public static boolean isAlphabeticalOrder;

    /**
     * <b>FOR USE IN DOWNLOAD STATION ONLY</b><br>
     * Plays the downloaded content that follows the current one.
     */
    private void playSyncNextContentForDownloads(StationImpl station, ContentImpl currentContent) {
        List<DownloadContentModel> downloadsList = null;
        ALog.i("NewStationPlayerImpl", "playSyncNextContentForDownloads");
        if (currentContent.isDownloadContentDeleted()) {
            ALog.i("NewStationPlayerImpl", "Download content deleted");

            // Status 2 plus the current content id, so that the deleted current item is still
            // returned and its position can be located.
            String[] selectionArgs = new String[]{String.valueOf(2), currentContent.getContentId()};
            if (isAlphabeticalOrder) {

                if (isExplicitContentAllowed()) {

                    // Ordered by Title when alphabetical order is set, otherwise by _id
                    // descending.
                    downloadsList = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = ? or ContentId = ? " , selectionArgs , "Title");
                } else {

                    downloadsList = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = ? or ContentId = ?  and IsExplicit = 0", selectionArgs, "Title");
                }
            } else {


                if (isExplicitContentAllowed()) {

                    downloadsList = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = ? or ContentId = ? " , selectionArgs, "_id DESC");
                } else {


                    downloadsList = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = ? or ContentId = ?  and IsExplicit = 0", selectionArgs, "_id DESC");
                }
            }
        } else {

            ALog.i("NewStationPlayerImpl", "Download content is not deleted");
            if (isAlphabeticalOrder) {

                if (isExplicitContentAllowed()) {
                    downloadsList = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = 2 and IsDeleted = 0", null, "Title");
                } else {
                    downloadsList = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = 2 and IsDeleted = 0 and IsExplicit = 0", null, "Title");
                }

            } else {

                if (isExplicitContentAllowed()) {
                    downloadsList = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = 2 and IsDeleted = 0", null, "_id DESC");
                } else {
                    downloadsList = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = 2 and IsDeleted = 0 and IsExplicit = 0", null, "_id DESC");
                }
            }
        }
        final int totalOfDownloadedNonLocalContent = downloadsList.size();
        ALog.i("NewStationPlayerImpl", "Download content list size:" + totalOfDownloadedNonLocalContent);
        if (totalOfDownloadedNonLocalContent > 0) {
            // We need to try to find the current content and play the next
            int foundIndex = -1;
            boolean isCurrentContentIsGhost = false;
            String currentContentId = null;
            String currentContentURL = null;

            if (currentContent != null) {
                for (int a = 0; a < totalOfDownloadedNonLocalContent; a++) {
                    final DownloadContentModel contentModelTemp = downloadsList.get(a);
                    final ContentImpl contentTemp = StationUtil.contentImplFromDownloads(station, contentModelTemp);
                    if (currentContent.getContentId().equals(contentTemp.getContentId())) {
                        foundIndex = a;
                        break;
                    }
                }
            }

            if (currentContent.isDownloadContentDeleted()) {
                ALog.i("NewStationPlayerImpl","Currently played download content is ghost content.So delete content after set the content");
                isCurrentContentIsGhost = true;
                currentContentId = currentContent.getContentId();
                // The id and URL are captured now because the row is deleted later and the URL is
                // needed to find the file.
                currentContentURL = currentContent.getContentURL().toString();
            }

            ALog.i("NewStationPlayerImpl", "Founded Index is::" + foundIndex);
            if (foundIndex > -1 && foundIndex < totalOfDownloadedNonLocalContent) {

                // At the end of the list, playback wraps to the first downloaded item. A single
                // item that is also ghost content clears the station and content and is deleted
                // without playing anything.
                if (foundIndex == totalOfDownloadedNonLocalContent - 1) {
                    // The current content is the last one in the list

                    if (totalOfDownloadedNonLocalContent == 1 && isCurrentContentIsGhost) {
                        ALog.i("NewStationPlayerImpl", "only one Downloads content and ghost content");
                        CurrentStation.Instance.setStation(null, false);
                        CurrentContent.Instance.setContent(null);
                        deleteDownloadsGhostContent(currentContentId, currentContentURL);
                        return;
                    }else{
                        ALog.i("NewStationPlayerImpl", "only one Downloads content and not ghost content");
                    }


                    //If it reach the end of the downloaded content then it should move to the first track and play it
                    final DownloadContentModel contentModelTemp = downloadsList.get(0);
                    // The first row can have a status other than 2 when the deleted branch matched
                    // it by id. In that case downloads playback ends by clearing the station and
                    // content.
                    if (contentModelTemp.getDownloadContentStatus() != 2) {
                        //We shouldn't play this track,
                        //With that we end the loading of files for the Download Content
                        CurrentStation.Instance.setStation(null, false);
                        CurrentContent.Instance.setContent(null);
                        return;
                    }

                    final ContentImpl contentTemp = StationUtil.contentImplFromDownloads(CurrentStation.Instance.getStation(), contentModelTemp);
                    contentTemp.setDownloadStationName(contentModelTemp.getStationName());
                    setCurrentContent(contentTemp);
                } else {
                    // foundIndex is below size - 1 here, so foundIndex + 1 is in range.
                    final DownloadContentModel contentModelTemp = downloadsList.get(foundIndex + 1);

                    if (contentModelTemp.getDownloadContentStatus() != 2) {
                        //We shouldn't play this track,
                        //With that we end the loading of files for the Download Content
                        CurrentStation.Instance.setStation(null, false);
                        CurrentContent.Instance.setContent(null);
                        return;
                    }
                    final ContentImpl contentTemp = StationUtil.contentImplFromDownloads(CurrentStation.Instance.getStation(), contentModelTemp);
                    contentTemp.setDownloadStationName(contentModelTemp.getStationName());
                    setCurrentContent(contentTemp);
                }
            }

            // If the current item was not found, no new content is set, and play is still
            // requested for the current content.
            if (isCurrentContentIsGhost) {
                deleteDownloadsGhostContent(currentContentId, currentContentURL);
            }
            requestPlayerPlayAction(null);
            return;
        } else {
            ALog.d("NewStationPlayerImpl", "playSyncNextContentForDownloads Did not find a next Content to play");
        }
    }

    private void deleteDownloadsGhostContent(String currentContentId, String currentContentURL) {
        ALog.i("NewStationPlayerImpl","deleteContentByContentId::"+currentContentId);
        // The file is removed only when the row deletion reports success, so a failed delete keeps
        // both.
        if(DownloadContentModelDao.Instance.deleteContentByContentId(currentContentId)){
            deleteFileDeviceByContentURL(currentContentURL);
        }
    }

    private void deleteFileDeviceByContentURL(String currentContentURL) {
        ALog.i("NewStationPlayerImpl","deleteFileDeviceByContentURL::"+currentContentURL);
        String downloadDirPath = AhaSDKUtils.getDiskFilesDir(mContext, "Downloads").getAbsolutePath();
        File destinationFile = new File(downloadDirPath, dumbHashFunction(currentContentURL));
        if (destinationFile.exists()) {
            boolean isDeleted = destinationFile.delete();
            ALog.i("NewStationPlayerImpl","File deletion status::"+isDeleted);
        }
    }

    /**
     * Polynomial string hash with seed 7 and multiplier 31, in long arithmetic that wraps silently
     * on overflow. Its decimal text is the file name looked up under the Downloads directory, so
     * changing the seed or multiplier stops existing files from being found. A null or empty
     * string gives "7"; "a" gives 7 * 31 + 97 = 314.
     */
    private String dumbHashFunction(String s) {
        int len = s != null ? s.length() : 0;
        long h = 7;
        for (int i = 0; i < len; i++) {
            h = h * 31 + s.charAt(i);
        }
        return Long.toString(h);
    }

    private void playSyncNextContentForDiscovery(StationImpl station, ContentImpl currentContent) {
        final int contentListSize = station.getContentListCount();
        if (contentListSize > 0) {
            // We need to try to find the current content and play the next
            int foundIndex = -1;

            if (currentContent != null) {
                for (int a = 0; a < contentListSize; a++) {
                    if (currentContent.equals((ContentImpl)station.getContentList().get(a))) {
                        foundIndex = a;
                        break;
                    }
                }

                // The injected item is removed and foundIndex is moved back one, so that
                // foundIndex + 1 lands on the slot the injected item held. If the current item was
                // not in the list, foundIndex becomes -2, and the check below then falls back to
                // index 0.
                if (currentContent.getInjectedContent()) {
                    requestRemoveInjectContent(currentContent);
                    foundIndex--;
                }
            }

            // A foundIndex of -1 (current content missing or null) gives foundIndex + 1 == 0, so
            // playback starts from the first item.
            if ((foundIndex + 1) < station.getContentList().size()) {
                if (station.getContentList().size() > 0) {
                    if ((foundIndex + 1) == -1) {
                        setCurrentContent((Content) station.getContentList().get(0));
                    } else {
                        setCurrentContent((Content) station.getContentList().get(foundIndex + 1));
                    }
                    requestPlayerPlayAction(null);
                } else {
                    ALog.d("NewStationPlayerImpl",
                            "playSyncNextContentForDiscovery Did not find a next Content to play");
                }

                ALog.d("NewStationPlayerImpl",
                        "playSyncNextContentForDiscovery ((foundIndex + 1) < contentListSize)");

                return;
            } else if ((foundIndex + 1) == station.getContentList().size()) {

                if (station.getContentList().size() > 0) {
                    if (isAhaAppServiceRunning() || ActionAvailability.NA
                            == currentContent.getActionDefinition(ContentAction.SET_DISCOVER_MODE)
                            .getAvailability()) {
                        setCurrentContent((Content) station.getContentList().get(0));
                        requestPlayerPlayAction(null);
                    } else {
                        setIsDiscoverModeEnabled(true);
                        updateDiscoverModeStatus(new DiscoverModeListener());
                    }
                } else {
                    ALog.d("NewStationPlayerImpl",
                            "playSyncNextContentForDiscovery Did not find a next Content to play");
                }

                ALog.d("NewStationPlayerImpl",
                        "playSyncNextContentForDiscovery ((foundIndex + 1) == contentListSize)");

                return;
            }
        } else {
            ALog.d("NewStationPlayerImpl", "playSyncNextContentForDiscovery Did not find a next Content to play");
        }
    }


    private void maybePlayNextContent(final StationImpl station, ContentImpl currentContent) {
        ALog.i("NewStationPlayerImpl", "maybeplayNextContent Called");
        // Cleared first, so automatic advancement is not treated as a user stop.
        setIfUserStoppedPlayState(false);
        if (station.isDiscoveryStation()) {
            //DISCOVERY Mode
            playSyncNextContentForDiscovery(station, currentContent);
            return;
        } else if (station.isDownloadsStation()) {
            playSyncNextContentForDownloads(station, currentContent);
            return;
        }

        final String usrInStationId =
                KlugeUtil.unmangleStationId(station.getStationId());
        final List<ContentModel> contentList = ContentModelDao.Instance.getContentListByUsrStationId(usrInStationId, false);

        StationDescriptionImpl stationDescription = new StationDescriptionImpl(station.getStationId());
        StationImpl tempStation = StationManagerImpl.Instance.requestStation(stationDescription);

        if (currentContent.getInjectedContent()) {
            ALog.i("NewStationPlayerImpl", "requestRemoveInjectContent");
            requestRemoveInjectContent(currentContent);
            if (tempStation != null)
                tempStation.clearInjectedContent();

            ALog.w("NewStationPlayerImpl", "replace inject currentContent with oldContent ");
            // The next-item search continues from the content that was playing before the
            // injection. Both saved fields are cleared once used, so each applies to one
            // transition only.
            currentContent = (mOldContentBeforeInject != null) ? mOldContentBeforeInject : currentContent;
            mOldContentBeforeInject = null;

            if (mOldContentBeforeInjectForPrevious != null) {
                int foundIndex = -1;
                final int totalContent = CurrentStation.Instance.getStation().getContentListCount();
                for (int a = 0; a < totalContent; a++) {
                    if (mOldContentBeforeInjectForPrevious.equals((ContentImpl) CurrentStation.Instance.getStation().getContentList().get(a))) {
                        foundIndex = a;
                        break;
                    }
                }
                // Plays the item before the saved one. When that item is first or is not found,
                // playback falls back to index 0.
                if (foundIndex - 1 > -1 && foundIndex < totalContent) {
                    setCurrentContent((Content) CurrentStation.Instance.getStation().getContentList().get(foundIndex - 1));
                    requestPlayerPlayAction(null);
                } else {
                    if (totalContent > 0) {
                        setCurrentContent((Content) CurrentStation.Instance.getStation().getContentList().get(0));
                        requestPlayerPlayAction(null);
                    } else {
                        ALog.e("NewStationPlayerImpl", "Content not found to play while performing PREVIOUS action 2");
                    }
                }
                mOldContentBeforeInjectForPrevious = null;
                return;
            }
        }

        if (tempStation != null && tempStation.getInjectedContentCount() > 0) {
            ALog.i("NewStationPlayerImpl", "Injected Content Available for this station:::");
            ContentImpl injectContent = null;
            for (int a = 0; a < tempStation.getInjectedContentCount(); a++) {
                ALog.i("NewStationPlayerImpl", "Inside Injetced ContentCount");
                ContentImpl temp = tempStation.getInjectedContent(a);
                // Only injected content with a play time of 0 is picked, and the first match wins.
                if (temp.getInjectionPlayTime() == 0) {
                    injectContent = temp;
                    break;
                }
            }
            if (injectContent != null) {
                ALog.i("NewStationPlayerImpl", "requestInjectContent");

                if (isInjectFoundThenPlay(tempStation, currentContent, injectContent, contentList))
                    return;
            }
        }


        if (isContentFoundThenPlay(station, currentContent, contentList)) return;

        // If we didn't find a next content lets load the first track in the list.
        ContentModel contentModel =
                ContentModelDao.Instance.getByUsrStationIdAndSortOrderIndex(usrInStationId, 0);
        // Even if we couldn't get the default track,
        // us the next best one we could find in the set.
        if (contentModel == null && (contentList.size() > 0)) {
            contentModel = contentList.get(0);
        }
        // If we did find a next content lets load it directly.
        if (contentModel != null) {
            final StationAuthState authState = station.getExternalAppState();
            if (authState != StationAuthState.REQUIRED) {
               ALog.d("NewStationPlayerImpl", "maybePlayNextContent (authState != StationAuthState.REQUIRED)");
                // Repeat mode and the PLAYING/REPEAT state are set before the stale-station check,
                // so they remain set even when that check returns.
                setRepeatPlaybackMode(true);
                setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING,
                        PlaybackStateChangeReason.REPEAT);

                /*
                 Ignore finding next content if already another station is
                 selected
                 */
                if (mLatestStationId != null
                        && !mLatestStationId.equals(station.getStationId())) {
                    ALog.i("NewStationPlayerImpl",
                            "2: Ignore finding next content if already another station is selected");
                    return;
                }

                setCurrentContent(StationUtil.contentImplFrom(station, contentModel));
                requestPlayerPlayAction(null);
            } else {

                ALog.d("NewStationPlayerImpl", "maybePlayNextContent (authState == StationAuthState.REQUIRED)");
                PlaybackStateChangeReason finalReason;
                if (authState.equals(StationAuthState.REQUIRED)) {
                    finalReason = PlaybackStateChangeReason.STOP;
                } else {
                    finalReason = PlaybackStateChangeReason.NEXT_CONTENT;
                }
                // This branch is reached only when authorization is REQUIRED, and playback stops.
                setPlaybackState(PlaybackState.PLAYBACK_STATE_STOPPED, finalReason);
            }
        } else {
            ALog.d("NewStationPlayerImpl",
                    "maybePlayNextContent Did not find a next Content to play , so register contentEmptyListener");

            // When we add content to the content list,
            // try to see maybe thats what we were waiting for.
            station.addListener(stationContentEmptyListener);
        }
    }
}
