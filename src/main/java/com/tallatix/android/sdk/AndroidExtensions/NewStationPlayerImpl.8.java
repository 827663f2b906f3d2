package com.tallatix.android.sdk.AndroidExtensions;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.TimeRange;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.BookmarkingManager;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.ResponseWaiterImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.impl.util.JsonHelper;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationModel;
import com.tallatix.util.StationUtil;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * StationPlayer implementation that takes the playing station and content from the
 * CurrentStation.Instance and CurrentContent.Instance singletons on every access rather than
 * holding them in fields, so each read can see a different value if they change meanwhile.
 */
public class NewStationPlayerImpl implements StationPlayer {

    private PlaybackState mPlaybackState;
    private boolean playbackDelayInterrupt = false;
    /**
     * Async finish-track waiters, keyed by the string form of trackingId; entries are added while
     * holding the lock on this object.
     */
    private final HashMap<String, ResponseWaiterImpl> waiters = new HashMap<String, ResponseWaiterImpl>();
    private int playbackDelay;
    private boolean waitingFinishTrackDelay;
    public Context mContext;

    /**
     * Raised by one for each async finish-track request, so each request gets its own waiter key:
     * "0", "1", "2", ...
     */
    private long trackingId;
    /**
     * Zero means no play start is recorded. After a finish computes listened time it is reset to
     * 0, so a second finish without a new start reports 0 seconds.
     */
    private long lastPlayTSMilli = 0;

    /**
     * Copy-on-write, so a listener added or removed during a notification does not disturb the
     * loop, which walks a snapshot.
     */
    private CopyOnWriteArrayList<IStreamMetaData> mStreamMetaDataListeners;

    /**
     * Content completed playback
     */
    private void finishedPlayingContent_unused_3_11_version() {
        // Moves to the next content once the current one ends. Ghost content and old-protocol
        // stations advance locally; new-protocol stations first handle the station's finish-track
        // action on a separate thread.
        ALog.d("NewStationPlayerImpl", "finishedPlayingContent_unused_3_11_version enter");

        if (CurrentStation.Instance.getStation() != null && CurrentStation.Instance.getStation().usingNewProtocol) {
            logEventToServer(11);
        }

        if (CurrentContent.Instance.getContent() == null) {
            ALog.e("NewStationPlayerImpl", "returning from finished playing content because content was NULL");
            return;
        }

        // Ghost content skips the playback delay and the finish-track step. If it is not in the
        // list, the index stays -1 and the first entry plays; if it is the last entry, nothing
        // more plays.
        boolean isGhostContent = CurrentContent.Instance.getContent().getIsGhostContent();
        if (isGhostContent) {
            stopAndNotifyListeners(PlaybackStateChangeReason.NEXT_CONTENT);

            int indexOfGhostContent = -1;
            int stationContentListSize = CurrentStation.Instance.getStation().getContentListCount();

            for (int i = 0; i < stationContentListSize; i++) {
                if (CurrentContent.Instance.getContent().equals(
                        (ContentImpl) CurrentStation.Instance.getStation().getContentList().get(i))) {
                    indexOfGhostContent = i;
                    break;
                }
            }

            int nextContentIndex = indexOfGhostContent + 1;

            if (nextContentIndex < stationContentListSize) {
                setCurrentContent((Content) CurrentStation.Instance.getStation().getContentList()
                        .get(nextContentIndex));
                requestPlayerPlayAction(null);
            } else
                ALog.v("NewStationPlayerImpl", "Did not find a next station to play");

            return;
        }

        // Cleared before stopping, so only an interrupt raised during this delay cancels the
        // advance.
        synchronized (this) {
            playbackDelayInterrupt = false;
        }

        stopAndNotifyListeners(PlaybackStateChangeReason.NEXT_CONTENT);

        ALog.v("NewStationPlayerImpl", "Beginning wait for playback delay, delay is: " + playbackDelay);

        // The delay is in tenths of a second. The range 1..100 gives 0.1 s to 10 s, for example 25
        // waits 2500 ms. Values outside it skip the wait entirely.
        if (playbackDelay > 0 && playbackDelay <= 100) {
            synchronized (this) {
                // Set and tested under one lock, so an interrupt raised before the sleep returns
                // without sleeping.
                waitingFinishTrackDelay = true;
                if (playbackDelayInterrupt) {
                    return;
                }
            }
            try {
                // At most 100 * 100 = 10000 ms, so the int product cannot overflow.
                Thread.sleep(playbackDelay * 100);
                synchronized (this) {
                    if (playbackDelayInterrupt) {
                        ALog.v("NewStationPlayerImpl", "Playback delay interrupted, returning from thread");
                        waitingFinishTrackDelay = false;
                        return;
                    }
                }
            } catch (InterruptedException e) {
                if (playbackDelayInterrupt) {
                    ALog.v("NewStationPlayerImpl", "Playback delay interrupted, returning from thread");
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

        if (CurrentStation.Instance.getStation() == null) {
            ALog.v("NewStationPlayerImpl", "Returning from finished playing content because station was NULL");
            return;
        }

        // Old-protocol stations advance without telling the server. After the last entry it wraps
        // to the first, and an empty list stops playback. A null hit while comparing counts as
        // index 0, so the second entry plays next.
        if (!CurrentStation.Instance.getStation().usingNewProtocol) {
            ALog.d("NewStationPlayerImpl", "finishedPlayingContent_unused_3_11_version old protocol station");

            int indexOfCurrentContent = -1;
            int stationContentListSize = CurrentStation.Instance.getStation().getContentListCount();

            for (int i = 0; i < stationContentListSize; i++) {
                try {
                    if (CurrentContent.Instance.getContent().equals(
                            (ContentImpl) CurrentStation.Instance.getStation().getContentList().get(i))) {
                        indexOfCurrentContent = i;
                        break;
                    }
                } catch (NullPointerException e) {
                    indexOfCurrentContent = 0;
                }
            }

            int nextContentIndex = indexOfCurrentContent + 1;

            if (nextContentIndex < stationContentListSize) {
                setCurrentContent((Content) CurrentStation.Instance.getStation().getContentList()
                        .get(nextContentIndex));
                requestPlayerPlayAction(null);
            } else if (stationContentListSize > 0 && nextContentIndex == stationContentListSize) {
                setCurrentContent((Content) CurrentStation.Instance.getStation().getContentList().get(0));
                requestPlayerPlayAction(null);
            } else {
                // reached end of list
                setPlaybackState(PlaybackState.PLAYBACK_STATE_STOPPED, PlaybackStateChangeReason.STOP);
            }
            return;
        }

        // The finish-track request and the advance run here, off the caller's thread, so the
        // caller does not wait for them.
        new Thread(new Runnable() {
            public void run() {
                try {
                    ActionDefinitionImpl currentAction = CurrentStation.Instance.getStation()
                            .getActionDefinitionForString(ActionDefinitionType.FINISH_TRACK.getActionDefinitionString());
                    long now;
                    now = System.currentTimeMillis();
                    long listenedTime = 0;
                    // Whole seconds since the last play start, for example 95400 ms gives 95.
                    if (lastPlayTSMilli > 0) {
                        listenedTime = (now - lastPlayTSMilli) / 1000;

                        // reset
                        lastPlayTSMilli = 0;
                    }

                    boolean syncResult;
                    // With SYNC availability the advance depends on the station's result, and
                    // false stops playback and notifies the error listeners. Any other
                    // availability counts as success.
                    if (currentAction.getAvailability() == ActionAvailability.SYNC) {
                        syncResult = CurrentStation.Instance.getStation().requestStationFinishedTrack_SYNC(
                                CurrentContent.Instance.getContent(),
                                (long) getAvailableTime().getCurrentTime(),
                                getAvailableTime().getCurrentBytes(),
                                listenedTime, null
                        );
                    } else {
                        syncResult = true;
                    }
                    if (syncResult) {
                        ALog.d("NewStationPlayerImpl", "finishedPlayingContent_unused_3_11_version syncResult is true");
                        synchronized (NewStationPlayerImpl.this) {
                            if (mPlaybackState != PlaybackState.PLAYBACK_STATE_STOPPED) {
                                ALog.d("NewStationPlayerImpl",
                                        "finishedPlayingContent_unused_3_11_version returning because playbackState is stopped");
                                return;
                            }
                        }

                        // With ASYNC availability an event is queued on BeaconManager under a
                        // tracking token, and the advance goes ahead without waiting for the
                        // reply. If building the JSON fails, the action is queued with a null
                        // event.
                        if (currentAction.getAvailability() == ActionAvailability.ASYNC) {
                            ALog.d("NewStationPlayerImpl",
                                    "finishedPlayingContent_unused_3_11_version currentAction.getAvailability() == ActionAvailability.ASYNC");
                            // In seconds, not milliseconds.
                            final long startWaitTime = System.currentTimeMillis() / 1000;
                            final ResponseWaiterImpl waiter = new ResponseWaiterImpl();
                            waiter.startWaitTime = startWaitTime;
                            String trackingToken;
                            // The token is read and raised under one lock, so finishes running at
                            // the same time never share a waiter key.
                            synchronized (NewStationPlayerImpl.this) {
                                trackingToken = String.valueOf(trackingId);
                                ++trackingId;
                                waiters.put(trackingToken, waiter);
                            }
                            TimeRange pos;
                            JSONObject eventObject = null;
                            long elapsedTime;
                            long elapsedBytes;
                            try {
                                pos = NewStationPlayerImpl.this.getAvailableTime();

                                eventObject = new JSONObject();

                                eventObject.put("contentId", CurrentContent.Instance
                                        .getContent().getContentId());

                                elapsedTime = (long) (pos.getCurrentTime());
                                eventObject.put("elapsedTime", elapsedTime);

                                if (CurrentContent.Instance.getContent().getSourceStationManagerId() != null) {
                                    eventObject
                                            .put("sourceSmId", CurrentContent.Instance
                                                    .getContent().getSourceStationManagerId());
                                }

                                elapsedBytes = pos.getCurrentBytes();

                                // A negative byte count is left out of the event, while
                                // elapsedTime and listenTime are always sent.
                                if (elapsedBytes > -1) {
                                    eventObject.put("elapsedBytes", elapsedBytes);
                                }

                                eventObject.put("listenTime", listenedTime);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                eventObject = null;
                            }

                            if (CurrentStation.Instance.getStation() != null) {
                                final BeaconManager.AsyncActionsBuilder builder = new BeaconManager.AsyncActionsBuilder(
                                        CurrentStation.Instance.getStation(), currentAction, eventObject,
                                        startWaitTime, new PlayerActionsResultListener(null, null,
                                        trackingToken));

                                BeaconManager.getInstance().addAsyncAction(builder);
                            }
                        }

                        StationImpl stationImpl = CurrentStation.Instance.getStation();

                        int stationContentListSize = stationImpl.getContentListCount();

                        ContentImpl contentImpl = CurrentContent.Instance.getContent();

                        int indexOfCurrentContent = -1;
                        // With no current content the index stays -1, so the first entry plays
                        // next.
                        if (contentImpl != null) {
                            ALog.d("NewStationPlayerImpl",
                                    "finishedPlayingContent_unused_3_11_version (CurrentContent.Instance.getContent() != null)");
                            for (int i = 0; i < stationContentListSize; i++) {
                                ContentImpl contentImpl2 = (ContentImpl) stationImpl.getContentList().get(i);

                                if (CurrentContent.Instance.getContent().equals(contentImpl2)) {
                                    indexOfCurrentContent = i;
                                    break;
                                }
                            }

                            // Injected content is removed after it plays. Both values are lowered
                            // by one to match the list without it. With 5 entries and the injected
                            // one at index 2, the next index is 2 of 4, which is the entry that
                            // followed it.
                            if (CurrentContent.Instance.getContent().getInjectedContent()) {

                                requestRemoveInjectContent(CurrentContent.Instance.getContent());

                                indexOfCurrentContent--;
                                stationContentListSize--;

                            }
                        }

                        int nextContentIndex = indexOfCurrentContent + 1;

                        if (nextContentIndex < stationContentListSize) {
                            ALog.d("NewStationPlayerImpl",
                                    "finishedPlayingContent_unused_3_11_version ((foundIndex + 1) < contentListSize)");
                            setCurrentContent((Content) stationImpl.getContentList().get(nextContentIndex));
                            requestPlayerPlayAction(null);
                        } else if (nextContentIndex == stationContentListSize) {
                            ALog.d("NewStationPlayerImpl",
                                    "finishedPlayingContent_unused_3_11_version ((foundIndex + 1) == contentListSize)");
                            StationAuthState sas = CurrentStation.Instance.getStation().getExternalAppState();
                            StationAuthState authState = sas;
                            if (authState != StationAuthState.REQUIRED) {
                                ALog.d("NewStationPlayerImpl",
                                        "finishedPlayingContent_unused_3_11_version (authState != StationAuthState.REQUIRED)");
                                setCurrentContent((Content) stationImpl.getContentList().get(0));
                                requestPlayerPlayAction(null);
                            } else {
                                ALog.d("NewStationPlayerImpl",
                                        "finishedPlayingContent_unused_3_11_version (authState == StationAuthState.REQUIRED)");

                                PlaybackStateChangeReason changeReason = authState
                                        .equals(StationAuthState.REQUIRED) ? PlaybackStateChangeReason.STOP
                                        : PlaybackStateChangeReason.NEXT_CONTENT;

                                // reached end of list
                                setPlaybackState(PlaybackState.PLAYBACK_STATE_STOPPED, changeReason);
                            }
                        }
                    } else {
                        ALog.d("NewStationPlayerImpl", "finishedPlayingContent_unused_3_11_version syncResult is false");
                        stopAndNotifyErrorListeners();
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    @Override
    public double getContentOffset(Content content) {

        // Bookmarked offset in seconds for this content on the current station, or 0 when either
        // one is missing.
        Station currentStation = CurrentStation.Instance.getStation();

        if (currentStation != null && content != null) {
            return BookmarkingManager.Instance.getSecondsOffset(currentStation.getStationId(),
                    content.getContentId());
        } else {
            return 0;
        }
    }

    /**
     * Volatile, so a change made on one thread is seen by others without locking.
     */
    private volatile boolean isAhaAppServiceRunning;

    /**
     * Set the aha connection state
     */
    public void setAhaAppServiceRunning(boolean isAhaAppServiceRunning) {

        // setting the value of Aha Service sdk.
        AhaServiceSingleton.getImplInstance().setIsAhaServiceRunning(isAhaAppServiceRunning);
        // Starting the service starts the 10-second error-notification timer, and stopping the
        // service cancels it.
        this.isAhaAppServiceRunning = isAhaAppServiceRunning;

        // Initialise timer when AppService starts
        if (isAhaAppServiceRunning) {
            startPlayBackErrorTimer();
        } else {
            stopPlaybackErrorTimer();
        }
    }

    /**
     * get the aha connection status
     */
    public boolean isAhaAppServiceRunning() {
        return isAhaAppServiceRunning;
    }

    /**
     * Report Client Audio Playback Error to the log server
     */
    private void reportClientPlaybackError() {

        ALog.i("NewStationPlayerImpl", "reportClientPlaybackError");

        // Report error notification
        if (isAhaAppServiceRunning() && !isPlaybackErrorNotificationFired
                ) {
            ALog.i("NewStationPlayerImpl", "Notification not fired last 10 sec:" + mIPlaybackErrorListener);
            if (mIPlaybackErrorListener != null) {
                ALog.i("NewStationPlayerImpl", "Notify Playback error");
                mIPlaybackErrorListener.onPlaybackError();
                isPlaybackErrorNotificationFired = true;
            }
        }

        StationImpl currentStation = CurrentStation.Instance.getStation();
        ContentImpl currentStationContent = CurrentContent.Instance.getContent();
        if (currentStation != null && currentStationContent != null && SessionImpl.getInstance() != null) {

            String stationId = currentStation.getStationId();
            ALog.i("NewStationPlayerImpl", "stationId=" + stationId);

            // Format: "stationId:<id>; contentId:<id>; contentUrl:<url>; Is_HU_Connected:<bool>;
            // Client audio playback error." Any "OLD" in the unmangled station id is removed.
            String contentAndBufferingInfo = "stationId:"
                    + KlugeUtil.unmangleStationId(stationId).replace("OLD", "") + "; " + "contentId:"
                    + currentStationContent.getContentId() + "; contentUrl:"
                    + currentStationContent.contentURL + "; Is_HU_Connected:"
                    + isAhaAppServiceRunning + "; Client audio playback error.";

            try {

                ALog.i("NewStationPlayerImpl", "Call to send EVENT_TYPE_CLIENT_PLAYBACK_ERROR to the server::"
                        + contentAndBufferingInfo);
                SessionImpl.getInstance().sendEventLog(
                        JsonHelper.createEventLogJsonObject(2, 2, contentAndBufferingInfo), true);
            } catch (JSONException e) {
                ALog.e("NewStationPlayerImpl", "Error in EVENT_TYPE_CLIENT_PLAYBACK_ERROR in eventObject", e);
            }
        }
    }

    /**
     * Starts true, so no notification goes out until the timer has run once. The timer runs with
     * no delay, so this clears as soon as it starts.
     */
    public boolean isPlaybackErrorNotificationFired = true; // Turn ON
    IPlaybackErrorListener mIPlaybackErrorListener;

    public void addPlaybackErrorListener(
            IPlaybackErrorListener playbackErrorListener) {
        this.mIPlaybackErrorListener = playbackErrorListener;
    }

    public void removePlaybackErrorListener() {
        this.mIPlaybackErrorListener = null;
    }

    Timer playbackErrorTimer = null;

    public void startPlayBackErrorTimer() {
        ALog.i("NewStationPlayerImpl", "startPlayBackErrorTimer");
        try {
            // The old timer is cancelled first, so a restart never leaves two timers clearing the
            // flag.
            if (playbackErrorTimer != null) {
                ALog.i("NewStationPlayerImpl", "cancel and restart timer");
                playbackErrorTimer.cancel();
                playbackErrorTimer = null;
            }
            playbackErrorTimer = new Timer();
            // First run immediately, then every 10000 ms; fixed rate keeps the spacing measured
            // from the start time rather than from the end of each run.
            playbackErrorTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    ALog.i("NewStationPlayerImpl", "Timer fired");
                    isPlaybackErrorNotificationFired = false;

                }
            }, 0, 10000);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void stopPlaybackErrorTimer() {
        ALog.i("NewStationPlayerImpl", "stopPlaybackErrorTimer");
        try {
            if (playbackErrorTimer != null) {
                playbackErrorTimer.cancel();
                playbackErrorTimer = null;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Report listened time update to the server
     */
    private void reportListenedTimeUpdate() {
        // Taken from the device clock.
        long currentServerSuppliedStationListenedTimeMilli = System.currentTimeMillis();

        if (SessionImpl.getInstance() == null) {
            return;
        }

        // No report until a play start is recorded and at least 3 s have passed since it; 2999 ms
        // sends nothing.
        if (currentServerSuppliedStationListenedTimeMilli <= 0 || lastPlayTSMilli <= 0
                || (currentServerSuppliedStationListenedTimeMilli - lastPlayTSMilli < 3000)) {
            return;
        }

        ContentImpl currentContent = CurrentContent.Instance.getContent();
        StationImpl currentStation = CurrentStation.Instance.getStation();

        if (currentStation == null || currentContent == null) {
            return;
        }

        String unmangledStationId = KlugeUtil.unmangleStationId(currentStation.getStationId());
        // Fractional seconds, for example 12345 ms gives 12.345.
        float listenTimeSeconds = (currentServerSuppliedStationListenedTimeMilli - lastPlayTSMilli) / 1000.0F;
        // Fields are joined by "; " in this order: station id, content id, URL, description1,
        // seconds. Six more follow, each "NA" when null or empty: station name, track, artist,
        // artwork URL, provider name, provider logo URL. That makes 11 fields in all.
        String last10SReport = (unmangledStationId + "; " + currentContent.getContentId() + "; "
                + currentContent.contentURL + "; " + currentContent.getDescription1() + "; " + listenTimeSeconds) ;

        // Create LTU Report content
        String stationName = currentStation.getStationDescription().getName();
        String trackName = currentContent.getTitle();
        String artistName = currentContent.getDescription2();

        URL contentImageURL = currentContent.getContentImageURL();
        String artWorkImageURL = null;
        if (contentImageURL != null) {
            artWorkImageURL =  currentContent.getContentImageURL().toString();
        }

        String contentProviderName = currentContent.getParentStation().getStationDescription()
                .getStationContentProviderName();
        String contentProviderURL = null;
        if (currentContent.getParentStation().getStationDescription().getContentProviderLogoURL() != null) {
            contentProviderURL = currentContent.getParentStation().getStationDescription()
                    .getContentProviderLogoURL();
        }

        StringBuffer last30sReportSb = new StringBuffer(last10SReport);
        if (stationName != null && !TextUtils.isEmpty(stationName)) {
            last30sReportSb.append("; " + stationName);

        }else{
            last30sReportSb.append("; " + "NA");
        }
        if (trackName != null && !TextUtils.isEmpty(trackName)) {
            last30sReportSb.append("; " + trackName);

        }else{
            last30sReportSb.append("; " + "NA");
        }
        if (artistName != null && !TextUtils.isEmpty(artistName)) {
            last30sReportSb.append("; " + artistName);

        }else{
            last30sReportSb.append("; " + "NA");
        }
        if (artWorkImageURL != null && !TextUtils.isEmpty(artWorkImageURL)) {
            last30sReportSb.append("; " + artWorkImageURL);

        }else{
            last30sReportSb.append("; " + "NA");
        }
        if (contentProviderName != null && !TextUtils.isEmpty(contentProviderName)) {
            last30sReportSb.append("; " + contentProviderName);

        }else{
            last30sReportSb.append("; " + "NA");
        }
        if (contentProviderURL != null && !TextUtils.isEmpty(contentProviderURL)) {
            last30sReportSb.append("; " + contentProviderURL);

        }else{
            last30sReportSb.append("; " + "NA");
        }
        // Send report to the server
        try {

            ALog.i("NewStationPlayerImpl", "Call to send EVENT_TYPE_LISTENED_TIME_UPDATE to the server"
                    + last30sReportSb.toString());
            SessionImpl.getInstance().sendEventLog(
                    JsonHelper.createEventLogJsonObject(11, 6, last30sReportSb.toString()), false);

        } catch (JSONException e) {
            ALog.e("NewStationPlayerImpl", "Error in sending EVENT_TYPE_LISTENED_TIME_UPDATE eventObject", e);
        }

    }

    /**
     * Registers SDK user for stream meta data notification
     *
     * @param streamMetaDataListeners1
     */
    public void addMetaDataListener(IStreamMetaData streamMetaDataListeners1) {
        this.mStreamMetaDataListeners.add(streamMetaDataListeners1);
    }

    /**
     * Unregisters SDK user for stream meta data notification
     *
     * @param streamMetaDataListeners1
     */
    public boolean removeMetaDataListener(IStreamMetaData streamMetaDataListeners1) {
        return this.mStreamMetaDataListeners.remove(streamMetaDataListeners1);
    }

    /**
     * Notify meta information to registered SDK users
     *
     * @param metadata
     * @param metadata1
     */
    public void metaDataExtracted(String metadata, String metadata1) {
        // Priority order: metadata goes as the first argument, otherwise metadata1 as the second,
        // otherwise the station title. Each listener gets exactly one non-null argument.
        if (mStreamMetaDataListeners != null) {
            if (metadata != null && metadata.length() > 0) {
                for (IStreamMetaData listener : mStreamMetaDataListeners) {
                    listener.notifyStreamTitle(metadata, null);
                }
            } else if (metadata1 != null && metadata1.length() > 0) {
                try {
                    for (IStreamMetaData listener : mStreamMetaDataListeners) {
                        listener.notifyStreamTitle(null, metadata1);
                    }
                } catch (NullPointerException e) {
                    // Don't do anything here
                }
            } else {
                try {
                    for (IStreamMetaData listener : mStreamMetaDataListeners) {
                        listener.notifyStreamTitle(CurrentStation.Instance.getStation().getStationDescription()
                                .getTitleName(), null);
                    }
                } catch (NullPointerException e) {
                    // CurrentStation might not have info about the playing
                    // station. Don't do anything here
                }
            }
        }
    }

    private void updateContentDescription(String contentDescription) {
        log("AHA Inside updateContentDescription");

        // Posted to the CachingPlayer handler before the content check, so the handler gets the
        // description even when there is no current content.
        Message message = CachingPlayer.messageHandler.obtainMessage();
        message.arg1 = CachingPlayer.META_DATA;
        message.obj = contentDescription;
        CachingPlayer.messageHandler.sendMessage(message);

        ContentImpl currentContent = CurrentContent.Instance.getContent();

        if (currentContent != null) {

            // An empty or null description falls back to the station title.
            if (TextUtils.isEmpty(contentDescription)) {
                currentContent.setDescription1(CurrentStation.Instance.getStation().getStationDescription()
                        .getTitleName());
            } else {
                currentContent.setDescription1(contentDescription);
            }
            CurrentStation.Instance.getStation().notifyContentDetailsChangedListeners(currentContent);
            // Each description change also tries a listened-time report, still subject to the
            // 3-second rule.
            reportListenedTimeUpdate();

        }
    }

    private void updateContentDescriptionForSessionNull(String contentDescription) {
        log("AHA Inside updateContentDescriptionForSessionNull");
        Message message = CachingPlayer.messageHandler.obtainMessage();
        message.arg1 = CachingPlayer.SESSION_NULL;
        message.obj = contentDescription;
        CachingPlayer.messageHandler.sendMessage(message);

        ContentImpl currentContent = CurrentContent.Instance.getContent();

        if (currentContent != null) {

            // The description replaces both the title and description1, and description2 and
            // relevance info are blanked before the content is marked as forced.
            currentContent.setTitle(contentDescription);
            currentContent.setDescription1(contentDescription);
            currentContent.setDescription2("");
            currentContent.setRelevanceInfo("");

            CurrentContent.Instance.setContentForcedForSessionNullCase(currentContent);
        }
    }

    public void showToast(String name) {
        // Uses mContext, which must be set first. Toast has to be shown from a thread with a
        // Looper.
        Toast.makeText(mContext, name , Toast.LENGTH_SHORT).show();
    }

    /**
     * Null or empty input gives an empty list, never null.
     */
    private List<Station> getStationImplList(List<StationModel> topTenRadioStations) {
        List<Station> stationImpls = new ArrayList<Station>();
        if (topTenRadioStations != null && !topTenRadioStations.isEmpty()) {
            for (StationModel stationModel : topTenRadioStations) {
                stationImpls.add(StationUtil.stationImplFrom(stationModel));
            }
        }
        return stationImpls;
    }

}
