package com.tallatix.android.sdk.AndroidExtensions;
import android.content.SharedPreferences;
import com.tallatix.android.sdk.audiocache.LoadingType;
import com.tallatix.android.sdk.playerDecider.PlayerDecider;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.enums.StationPlayerState;
import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.ErrorImpl;
import com.tallatix.java.sdk.impl.ResponseStatusImpl;
import com.tallatix.java.sdk.impl.ResponseWaiterImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.impl.util.PerformanceData;
import com.tallatix.java.sdk.log.ALog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

public class NewStationPlayerImpl implements StationPlayer {

    private boolean playbackDelayInterrupt = false;
    /**
     * Maps tracking ids of asynchronous actions to their {@link ResponseWaiterImpl} objects.
     */
    private final HashMap<String, ResponseWaiterImpl> waiters = new HashMap<String, ResponseWaiterImpl>();
    private boolean mbIsStreamCachingEnabled;
    private final CachingPlayerBase cachingPlayer;
    private boolean usingCachingPlayer = true;
    /**
     * A value of 0 means no play start is recorded, and no listened interval is computed.
     */
    private long lastPlayTSMilli = 0;
    private PlaybackState mPlaybackState;

    /**
     * This is the counter for async tracking ids, incremented only while holding this object's
     * lock.
     */
    private long trackingId;

    /**
     * Starts playback of the current content with the caching player.
     */
    private void playWithCachingPlayer(LoadingType loadingType) {
        ALog.d("NewStationPlayerImpl", "playWithCachingPlayer");
        PerformanceData.Instance.setPlayerType("CachingPlayer");

        if (CurrentContent.Instance.getContent() != null && CurrentContent.Instance.getContent().contentURL != null && cachingPlayer != null) {
            ALog.d("NewStationPlayerImpl", "Playing with Caching Player");
            // Holding the player's lock across stop, setContentRequest and prepareAndPlayThread
            // keeps concurrent play requests from interleaving these steps.
            synchronized (cachingPlayer) {
                cachingPlayer.stop(true);
                usingCachingPlayer = true;
                ContentImpl content = CurrentContent.Instance.getContent();
                String url = content.contentURL;
                String uniqueId = content.getContentId();
                cachingPlayer.setContentRequest(url, uniqueId, loadingType);
                setRepeatPlaybackMode(false);
                int mediaBuff = BookmarkingControl.Instance.getPlayOffset();
                StationImpl station = CurrentStation.Instance.getStation();
                // The two clauses differ only in getResume(), so together they mean that any
                // station whose audiopause is false starts at offset 0. The bookmark offset
                // survives only for audiopause stations or when there is no current station.
                if ((station != null && !station.getAudiopause() && station.getResume()) || (station != null && !station.getAudiopause() && !station.getResume())) {
                    mediaBuff = 0;
                }
                if (getCurrentContent() != null) {
                    long now = System.currentTimeMillis();
                    // Load time is measured from the start time recorded in PerformanceData up to
                    // this point.
                    PerformanceData.Instance.setTimeToLoadContent(now - PerformanceData.Instance.getStartTimeToLoad());
                    PerformanceData.Instance.setContentId(getCurrentContent().getContentId());
                    PerformanceData.Instance.setContentUrlHost(String.valueOf(getCurrentContent().getContentURL()));
                }
                SharedPreferences prefs = AhaServiceFactory.getApplicationContext().getSharedPreferences("com.tallatix.android.AhaRadio", 0);
                // Caching counts as enabled when the preference has never been written.
                setIsStreamCacheEnabled(prefs.getBoolean("isStreamCachingEnabled", true));
                setPlayerWasPlaying(false);
                IPlayerDecider playerDecider = new PlayerDecider();

                // Branch order decides the start offset and the argument passed to
                // getMediaPlayerType. The user's own station manager always starts at 0 with 0.
                // Content whose PAUSE is NA starts at 0 with 2, which wins over a NA TIMESHIFT (0
                // with 1). Only the final branch uses the bookmark offset.
                if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null && station != null && station.getStationManagerId() != null && station.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaSMId())) {
                    cachingPlayer.prepareAndPlayThread(0, playerDecider.getMediaPlayerType(0, loadingType));
                } else if (ActionAvailability.NA == content.getActionDefinition(ContentAction.PAUSE).getAvailability()) {
                    cachingPlayer.prepareAndPlayThread(0, playerDecider.getMediaPlayerType(2, loadingType));
                } else if (ActionAvailability.NA == content.getActionDefinition(ContentAction.TIMESHIFT).getAvailability()) {
                    cachingPlayer.prepareAndPlayThread(0, playerDecider.getMediaPlayerType(1, loadingType));
                } else {
                    cachingPlayer.prepareAndPlayThread(mediaBuff, playerDecider.getMediaPlayerType(0, loadingType));
                }
                // Returning here means the warning below is logged only when content, its URL or
                // the caching player is missing.
                return;
            }
        }
        ALog.w("NewStationPlayerImpl", "Unable to play with caching player");
        if (cachingPlayer == null) {
            ALog.e("NewStationPlayerImpl", "caching player is null!");
        }
    }

    public boolean getIsStreamCacheEnabled() {
        return mbIsStreamCachingEnabled;
    }

    private void setIsStreamCacheEnabled(boolean bEnabled) {
        mbIsStreamCachingEnabled = bEnabled;
    }

    /**
     * Stops the StationPlayer.
     *
     * @param callback the {@link StationPlayer.CallbackPlayerStopAction} to be called
     * @return a {@link ResponseWaiter} the developer can use to block until a response is received
     */
    @Override
    public ResponseWaiter requestPlayerStopAction(final CallbackPlayerStopAction callback) {
        ResponseWaiterImpl responseWaiter;
        ALog.e("NewStationPlayerImpl", "setStationPlayerState as STOPPED");
        storeContentInfoInDB();
        setStationPlayerState(StationPlayerState.STATION_PLAYER_STATE_STOPPED);
        // mPlaybackState is captured here because stopAndNotifyListeners changes it. Every later
        // comparison must use this snapshot.
        PlaybackState startingPlaybackState = mPlaybackState;
        // Get current content
        ContentImpl stoppedContent = CurrentContent.Instance.getContent();
        StationImpl currentStation = CurrentStation.Instance.getStation();
        // Position is read before the caching player is stopped below.
        long playbackBytes = getAvailableTime().getCurrentBytes();
        long playbackMillis = (long) getAvailableTime().getCurrentTime();

        // The listened-time event is sent only for new-protocol stations that were playing when
        // the stop was requested.
        if ((CurrentStation.Instance.getStation() != null) && (CurrentStation.Instance.getStation().usingNewProtocol) && (startingPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING)) {
            logEventToServer(11);
        }

        if (usingCachingPlayer) {
            cachingPlayer.stop(true);
        }
        // check what is the state of the stop action
        if ((stoppedContent != null) && (currentStation != null)) {
            responseWaiter = new ResponseWaiterImpl();
            // Already stopped: listeners are still notified, but no server request is made and the
            // callback is never invoked.
            if (startingPlaybackState == PlaybackState.PLAYBACK_STATE_STOPPED) {
                stopAndNotifyListeners(PlaybackStateChangeReason.STOP);
                responseWaiter.hasFinished = true;
                return responseWaiter;
            }

            // This flag is set only on stops of content that was not already stopped.
            playbackDelayInterrupt = true;
            stopAndNotifyListeners(PlaybackStateChangeReason.STOP);

            // The local stop has already happened. Only the callback learns that STOP was
            // unavailable, through error code -1. The waiter finishes immediately.
            if (!CurrentContent.isActionAvailable(stoppedContent, ContentAction.STOP)) {
                responseWaiter.hasFinished = true;
                if (callback != null) {
                    List errors = new ArrayList<>();
                    errors.add(new ErrorImpl(-1, "The action 'STOP' is unavailable for this content."));
                    callback.onPlayerStopActionResponse(this, new ResponseStatusImpl(errors));
                }
                return responseWaiter;
            }

            if (currentStation.usingNewProtocol) {
                //do this for new SDK
                if (stoppedContent.getIsGhostContent()) {
                    // No events are sent for ghost content.
                    responseWaiter.hasFinished = true;
                    return responseWaiter;
                } else {
                    long newTime = System.currentTimeMillis();
                    long diff = 0;
                    // diff is whole seconds since the last play timestamp, with the remainder
                    // truncated. For example, started at 1,000,000 ms and stopped at 1,045,500 ms
                    // gives 45. Resetting the timestamp to 0 keeps the same interval from being
                    // reported twice. A 0 timestamp yields 0.
                    if (startingPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING && lastPlayTSMilli > 0) {
                        diff = (newTime - lastPlayTSMilli) / 1000;
                        lastPlayTSMilli = 0;
                    }
                    ActionDefinitionImpl stop_adi = (ActionDefinitionImpl) stoppedContent.getActionDefinition(ContentAction.STOP);
                    if (stop_adi.getAvailability() == ActionAvailability.SYNC) {
                        // startWaitTime is in seconds, not milliseconds.
                        responseWaiter.startWaitTime = (System.currentTimeMillis() / 1000);
                        currentStation.requestStationStopTrack_SYNC(responseWaiter, stoppedContent, playbackMillis, playbackBytes, diff,
                                new OnDemandResponseListener(ActionDefinitionType.STOP, callback, stoppedContent));
                        // startingPlaybackState cannot be STOPPED here because that case returned
                        // earlier. Listeners are therefore notified a second time after the
                        // request is issued.
                        if (startingPlaybackState != PlaybackState.PLAYBACK_STATE_STOPPED) {
                            stopAndNotifyListeners(PlaybackStateChangeReason.STOP);
                        }
                    } else {
                        //Async
                        responseWaiter.startWaitTime = (System.currentTimeMillis() / 1000);
                        String trackingId = null;
                        // The id is taken and the waiter registered under the same lock, before
                        // the async action is queued. This ensures the result listener can always
                        // find its waiter. Ids are strings of a post-incremented counter, starting
                        // at "0".
                        synchronized (this) {
                            trackingId = String.valueOf(this.trackingId++);
                            waiters.put(trackingId, responseWaiter);
                        }
                        JSONObject param = this.putBookmark(diff);
                        if (currentStation != null) {
                            BeaconManager.AsyncActionsBuilder builder = new BeaconManager.AsyncActionsBuilder(currentStation, stop_adi, param, responseWaiter.startWaitTime,
                                    new PlayerActionsResultListener(ContentAction.STOP, callback, trackingId));
                            BeaconManager.getInstance().addAsyncAction(builder);
                        }
                        if (startingPlaybackState != PlaybackState.PLAYBACK_STATE_STOPPED) {
                            stopAndNotifyListeners(PlaybackStateChangeReason.STOP);
                        }
                    }
                    return responseWaiter;
                }
            } else {///old protocol
                if (startingPlaybackState != PlaybackState.PLAYBACK_STATE_STOPPED) {
                    stopAndNotifyListeners(PlaybackStateChangeReason.STOP);
                }
                responseWaiter.hasFinished = true;
                if (callback != null) {
                    callback.onPlayerStopActionResponse(this, new ResponseStatusImpl(new ArrayList<>()));
                }
                return responseWaiter;
            }
        } else {//content or station is null
            // Missing content or station is reported to listeners with reason ERROR, and the
            // callback is not invoked.
            stopAndNotifyListeners(PlaybackStateChangeReason.ERROR);
            responseWaiter = new ResponseWaiterImpl();
            responseWaiter.hasFinished = true;
            return responseWaiter;
        }
    }

    /**
     * Reports the given event to the server.
     *
     * @param eventId 2 for a client playback error, 11 for a listened time update
     */
    private void logEventToServer(int eventId) {
        // Event ids other than 2 and 11 are ignored.
        switch (eventId) {
            case 2:
                reportClientPlaybackError();
                break;
            case 11:
                reportListenedTimeUpdate();
                break;
            default:
                // DO NOTHING
        }
    }

    /**
     * Pauses the StationPlayer.
     *
     * @param callback the {@link StationPlayer.CallbackPlayerPauseAction} to be called
     * @return a {@link ResponseWaiter} the developer can use to block until a response is received
     */
    @Override
    public ResponseWaiter requestPlayerPauseAction(final CallbackPlayerPauseAction callback) {
        ResponseWaiterImpl responseWaiter;
        // Pausing also sets the station player state to STOPPED.
        setStationPlayerState(StationPlayerState.STATION_PLAYER_STATE_STOPPED);
        PlaybackState startingPlaybackState = mPlaybackState;
        // Get current content
        ContentImpl pausedContent = CurrentContent.Instance.getContent();
        StationImpl currentStation = CurrentStation.Instance.getStation();
        if (usingCachingPlayer) {
            cachingPlayer.pause();
        }

        // check what is the state of the pause action
        if ((pausedContent != null) && (currentStation != null)) {

            responseWaiter = new ResponseWaiterImpl();
            // Already paused: returns without notifying listeners or invoking the callback.
            if (startingPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) {
                responseWaiter.hasFinished = true;
                return responseWaiter;
            }

            // When PAUSE is unavailable, the content is stopped rather than paused. Listeners
            // receive reason PAUSE, and the callback receives error -1.
            if (!CurrentContent.isActionAvailable(pausedContent, ContentAction.PAUSE)) {
                responseWaiter.hasFinished = true;
                playbackDelayInterrupt = true;

                if ((startingPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING)
                        && (CurrentStation.Instance.getStation() != null) && (CurrentStation.Instance.getStation().usingNewProtocol)) {
                    logEventToServer(11);
                }
                stopAndNotifyListeners(PlaybackStateChangeReason.PAUSE);
                if (callback != null) {
                    List errors = new ArrayList<>();
                    errors.add(new ErrorImpl(-1, "The action 'PAUSE' is unavailable for this content."));
                    callback.onPlayerPauseActionResponse(this, new ResponseStatusImpl(errors));
                }
                return responseWaiter;
            }

            if (currentStation.usingNewProtocol) {
                //do this for new SDK
                if (pausedContent.getIsGhostContent()) {
                    // No events are sent for ghost content.
                    if (startingPlaybackState != PlaybackState.PLAYBACK_STATE_PAUSED) {
                        pauseAndNotifyListeners();
                    }
                    responseWaiter.hasFinished = true;
                    return responseWaiter;
                } else {
                    long playbackBytes = getAvailableTime().getCurrentBytes();
                    long playbackMillis = (long) getAvailableTime().getCurrentTime();

                    if ((startingPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING)
                            && (CurrentStation.Instance.getStation() != null) && (CurrentStation.Instance.getStation().usingNewProtocol)) {
                        logEventToServer(11);
                    }

                    // On the pause path, content info is stored only for new-protocol, non-ghost
                    // content. The stop path always stores it first.
                    storeContentInfoInDB();

                    long newTime = System.currentTimeMillis();
                    long diff = 0;
                    if (startingPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING && lastPlayTSMilli > 0) {
                        diff = (newTime - lastPlayTSMilli) / 1000;
                        lastPlayTSMilli = 0;
                    }

                    ActionDefinitionImpl pause_adi = (ActionDefinitionImpl) pausedContent.getActionDefinition(ContentAction.PAUSE);
                    if (pause_adi.getAvailability() == ActionAvailability.SYNC) {
                        responseWaiter.startWaitTime = (System.currentTimeMillis() / 1000);
                        currentStation.requestStationPauseTrack_SYNC(responseWaiter, pausedContent, playbackMillis, playbackBytes, diff,
                                new OnDemandResponseListener(ActionDefinitionType.PAUSE, callback, pausedContent));
                        // startingPlaybackState cannot be PAUSED here because that case returned
                        // earlier, so this call always runs.
                        if (startingPlaybackState != PlaybackState.PLAYBACK_STATE_PAUSED) {
                            pauseAndNotifyListeners();
                        }
                    } else {
                        //Async
                        responseWaiter.startWaitTime = (System.currentTimeMillis() / 1000);
                        String trackingId = null;
                        synchronized (this) {
                            trackingId = String.valueOf(this.trackingId++);
                            waiters.put(trackingId, responseWaiter);
                        }
                        JSONObject param = this.putBookmark(diff);
                        if (currentStation != null) {
                            BeaconManager.AsyncActionsBuilder builder = new BeaconManager.AsyncActionsBuilder(currentStation, pause_adi, param, responseWaiter.startWaitTime,
                                    new PlayerActionsResultListener(ContentAction.PAUSE, callback, trackingId));
                            BeaconManager.getInstance().addAsyncAction(builder);
                        }

                        if (startingPlaybackState != PlaybackState.PLAYBACK_STATE_PAUSED) {
                            pauseAndNotifyListeners();
                        }
                    }
                    return responseWaiter;
                }
            } else {///old protocol
                // The old-protocol path logs the listened-time event without checking
                // usingNewProtocol.
                if ((startingPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING)
                        && (CurrentStation.Instance.getStation() != null)) {
                    logEventToServer(11);
                }
                pauseAndNotifyListeners();
                responseWaiter.hasFinished = true;
                if (callback != null) {
                    callback.onPlayerPauseActionResponse(this, new ResponseStatusImpl(new ArrayList<>()));
                }
                return responseWaiter;
            }
        } else {
            // Missing content or station still pauses locally, but the callback is not invoked.
            pauseAndNotifyListeners();
            responseWaiter = new ResponseWaiterImpl();
            responseWaiter.hasFinished = true;
            return responseWaiter;
        }
    }

}
