/*
 * Drives playback for one current station and content item: it picks what to play from the content
 * database or the station's list, starts it on a caching player, and reports play, pause, stop,
 * skip, reverse and seek to the server, either as synchronous station requests or as asynchronous
 * beacon actions. Station and content live in the shared CurrentStation and CurrentContent
 * singletons, so most methods read them at call time, stop the player, choose a neighbour and call
 * requestPlayerPlayAction again. Play requests run as PlayerPlayRunnable tasks on a serialized
 * executor, and setPlaybackState queues listener notifications on another. Asynchronous requests
 * keep a waiter under an incrementing tracking id until PlayerActionsResultListener completes it.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.tallatix.android.logger.Logger;
import com.tallatix.android.sdk.audiocache.LoadingType;
import com.tallatix.java.sdk.AhaError;
import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.IStationInfoRequestListener;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.ResponseWaiterImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.enums.IEventSeverity;
import com.tallatix.java.sdk.impl.enums.IEventType;
import com.tallatix.java.sdk.impl.util.PerformanceData;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.ContentModel;
import com.tallatix.util.StationUtil;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;
import com.tallatix.android.controller.Player;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.DownloadContentModelDao;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.sdk.playerDecider.PlayerDecider;
import com.tallatix.java.sdk.IUpdateDiscoverModeStatusListener;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.TimeRange;
import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.enums.StationPlayerState;
import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.BookmarkingManager;
import com.tallatix.java.sdk.impl.CurrentPolicy;
import com.tallatix.java.sdk.impl.ErrorImpl;
import com.tallatix.java.sdk.impl.JSONTranslateWriter;
import com.tallatix.java.sdk.impl.Policy;
import com.tallatix.java.sdk.impl.ResponseStatusImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.StringUtility;
import com.tallatix.java.sdk.impl.TimeRangeImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.impl.util.JsonHelper;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.model.impl.ContentModelImpl;
import com.tallatix.java.sdk.net.ConnectionProxy;
import com.tallatix.model.DownloadContentModel;
import com.tallatix.model.StationModel;
import com.tallatix.model.manager.ContentModelManager;
import com.tallatix.settings.AppSettings;
import com.tallatix.util.AhaSDKUtils;
import com.tallatix.util.NetworkUtils;
import com.tallatix.util.TelephonyUtils;
import com.tallatix.util.TinySharedPreferenceDB;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.TimerTask;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton station player: the constructor is private and getInstance builds the only instance on
 * first use. Callers choose a station and content through setStation, setCurrentContent or one of
 * the playStation variants, then call requestPlayerPlayAction. The request methods take no station
 * or content argument and read the shared current values instead, so that order matters. Several
 * internal paths call getInstance() explicitly, which resolves to this same object.
 */
public class NewStationPlayerImpl implements StationPlayer
{
    private final static String   TAG                  = "NewStationPlayerImpl";

    private final static boolean  DEBUG                = true;
    private final static String   ICY_HEADER           = "ICY";

    /**
     * Holds the instance that getInstance creates on its first call, using the application context
     * from AhaServiceFactory. The constructor registers telephony and audio-focus listeners and a
     * JVM-wide URL handler factory, so code in this class reaches the player through getInstance
     * rather than building another instance.
     */
    private static NewStationPlayerImpl   sInstance;
    /**
     * Static download flag read by isPlayerDownloadInProgress. setPlayerDownloadProgress changes
     * it, and when the flag becomes false it wakes every thread waiting on
     * playerDownloadingObject.
     */
    public  static boolean        isPlayerDownloading  = false;
    /**
     * Static handle to the system audio service, assigned in the constructor.
     * requestPlayerPlayAction reads its mode to refuse playback during a call and requests focus
     * through it, and the focus listener abandons focus through it on a permanent loss.
     */
    public  static AudioManager          audioManager         = null;
	/**
	 * Chooses the sort order of downloads queries in the forward, reverse and next-download paths.
	 * True sorts by the Title column; false sorts by _id DESC, which puts the most recently
	 * inserted row first.
	 */
	public  static boolean                isAlphabeticalOrder = false;

    /**
     * Last result of getContentLengthInBytes. Every call resets it to 0 first, so after a failed
     * request or a non-200 status it reads 0 rather than an old length.
     */
    private long                  currentContentLengthInBytes;
    /**
     * The single playback-error listener. reportClientPlaybackError calls it at most once per
     * error-timer period, and only while the app service is running; removePlaybackErrorListener
     * sets it back to null.
     */
    IPlaybackErrorListener        mIPlaybackErrorListener;
    /**
     * Content that was current when maybePlayNextContent moved to an injected item through
     * isInjectFoundThenPlay. When that injected item finishes, maybePlayNextContent continues from
     * this remembered item instead of from the injected one, then clears it. playStation and
     * playDiscoveryStation also clear it when switching stations.
     */
    private ContentImpl           mOldContentBeforeInject;
    /**
     * Set by the PREVIOUS_TRACK response when the station still has an unplayed injected item.
     * When that injected item finishes, maybePlayNextContent plays the entry just before this one,
     * or the first entry, instead of moving forward, and then clears it.
     */
    private ContentImpl           mOldContentBeforeInjectForPrevious;
    /**
     * Pause between finished content and the next item, in tenths of a second, set by
     * setContentPlaybackDelay. The finish handlers sleep only for values from 1 to 100; 0,
     * negative values and anything above 100 mean no pause.
     */
    private int                   playbackDelay;
    /**
     * True while the AAC player is in use. Every ACCPlayerListener callback stops the AAC player
     * and ignores the event when this is false, pauseAndNotifyListeners stops instead of pausing
     * while it is true, and stopAndNotifyListeners clears it after stopping that player.
     */
    private boolean               usingAACPlayer;
    /**
     * Set by stop, pause, forward, reverse and timeshift requests. The finish handlers clear it
     * before their delay and check it after sleeping, so any of those user actions during the
     * delay cancels the automatic move to the next content.
     */
    private boolean               playbackDelayInterrupt = false;
    /**
     * Outstanding requests keyed by the string form of a tracking id. PlayerPlayRunnable and
     * PlayerActionsResultListener mark their waiter finished and remove the entry; a result whose
     * key is missing from the map is ignored entirely.
     */
    private final HashMap<String, ResponseWaiterImpl> waiters = new HashMap<>();
    /**
     * URLs whose bytes were fully written. addURLToVectorIfAllBytesWritten(true) adds the current
     * content URL once, and a false call empties the whole vector.
     */
    public  Vector<String>        mPlayingURLVector    = new Vector<>();
    /**
     * Records the last audio-focus event: 0 after a gain, 1 after a permanent loss and 2 after a
     * transient loss.
     */
    public  int                   audioSourceFlag      = 0;
    /**
     * Starts true, so no playback-error notification goes out until the error timer runs for the
     * first time. The timer clears it every 10 seconds and reportClientPlaybackError sets it again
     * after notifying, which limits notifications to one per period.
     */
    public  boolean               isPlaybackErrorNotificationFired = true;
    /**
     * Repeating timer owned by startPlayBackErrorTimer and stopPlaybackErrorTimer; it is null
     * whenever stopPlaybackErrorTimer has run or the timer was never started.
     */
    Timer                         playbackErrorTimer   = null;
    /**
     * Runs the PlayerPlayRunnable tasks that requestPlayerPlayAction submits, so content selection
     * and the player start happen off the caller's thread.
     */
    private final SerializedMostRecentExecutor mPlayerExecutionService = new SerializedMostRecentExecutor();
    /**
     * Selects the caching player in stop, pause, seek, duration and position code.
     * playWithCachingPlayer sets it true again before starting each item.
     */
    private boolean               usingCachingPlayer   = true;
    /**
     * Last connectivity value stored by setNetworkConnectivity; it starts true, so the player
     * assumes a network until told otherwise.
     */
    private boolean               hasActiveNetwork     = true;
    /**
     * Set when a play was attempted without network. When connectivity returns,
     * setNetworkConnectivity clears it and issues one requestPlayerPlayAction.
     */
    private boolean               attemptedToPlayUnderNoNetwork = false;
    private final long            lastErrorTimestamp   = 0L;
    /**
     * True when a transient focus loss paused active playback. A later focus gain then resumes
     * playback even if the user-stopped flag is set, and clears this flag again.
     */
    private boolean               audioFocusTempTaken  = false;
    /**
     * Set true when requestPlayerPlayAction is granted audio focus and reset by every loss event.
     * A focus gain only requests play while this is false, so a gain that arrives right after this
     * player's own successful request does not start a second play.
     */
    private boolean               focusGainRequired    = false;
    /**
     * True while the finish handler sleeps for the playback delay. requestPlayerReverseAction
     * checks it and replays the current content instead of stepping back, because the finished
     * item is still current during the delay.
     */
    private boolean               waitingFinishTrackDelay = false;
    public  String                fullyCachedFile      = null;

    /**
     * Seek result flag. requestPlayerTimesetAction clears it before seeking, setSeekStatus sets it
     * from outside, and getSeekStatus reads it; it starts true.
     */
    private boolean               isSeekSuccess        = true;

    /**
     * Caching permission stored by setCacheAbility; it starts true.
     */
    private boolean                  mAllowCaching                        = true;

    /**
     * Copied from the isStreamCachingEnabled shared preference, default true, every time
     * playWithCachingPlayer starts content, so a preference change takes effect on the next item
     * rather than the current one.
     */
    private boolean                  mbIsStreamCachingEnabled             = false;

    /**
     * Seconds of timeshift requested while buffering. requestPlayerTimeshiftAction adds to it
     * instead of seeking: requests of +30 and -10 during one buffering spell leave 20.
     */
    public  int                   seekSkipped                          = 0;

    /**
     * Backs getRepeatPlaybackMode and setRepeatPlaybackMode. playWithCachingPlayer clears it for
     * each new item; finishedPlayingContent and the fallback path of maybePlayNextContent set it.
     */
    private boolean                  playbackStateChangeReasonRepeat      = false;

    /**
     * Whether the settings menu was opened, exposed through getIsSettingsMenuLaunched and
     * setIsSettingsMenuLaunched.
     */
    private boolean                  mbSettingsMenuBeforeMediaPrepared    = false;

    /**
     * Cleared each time playWithCachingPlayer starts an item; written and read through
     * setPlayerWasPlaying and IsPlayerWasPlaying.
     */
    private boolean                  mWasPlaying                          = false;

    /**
     * Playback-error flag. When it is set and the station defines a FINISH_TRACK action,
     * finishedPlayingContent clears it and skips forward instead of reporting the finish to the
     * server.
     */
    private boolean                  hasError                             = false;

    /**
     * When true, requestSessionRenew does nothing at all; set by setSsoModeActive and starts
     * false.
     */
    private boolean                  ssoModeActive                        = false;

    /**
     * URL that the duplicate-play guard compares with the current content's URL. A match while
     * playing or buffering, or with no station, answers the play request as done; a match while
     * paused selects the resume path. It starts as an empty string.
     */
    public String currentPlayingURL = "";
    /**
     * Id of the most recently selected station. Station-open callbacks, the content-list listener,
     * PlayerPlayRunnable and the next-content search compare a station's id with it and drop work
     * for any other station, so a late response cannot restart an old station. Null turns the
     * check off.
     */
    public String mLatestStationId = null;
    /**
     * Monitor shared by PlayerPlayRunnable, the content-list listener and the synchronous
     * station-open response, so content selection for a station happens one at a time.
     */
    private Object mLockObject = new Object();
    /**
     * Guards getAvailableTime and getBufferingUpdate, which read the playback state, the caching
     * player's range and the buffering counters together.
     */
    private Object lockAvailableTime = new Object();

    /**
     * Bound to the main looper in the constructor. runOnUiThread posts to it, so posted work runs
     * on the main thread whichever thread posts it.
     */
    private final Handler                   mHandler;
    /**
     * Queues NotifyListenersRunnable tasks. setPlaybackState also synchronizes on this object, so
     * a state write and the submission of its notification happen as one step.
     */
    private SerializedMostRecentExecutor    mPlaybackStateExecutor;
    /**
     * Receives caching-player callbacks, such as state changes, completion, errors, download
     * completion and metadata, and routes them into this player.
     */
    private CachingPlayerBase.Listener      cachingPlayerListener;
    /**
     * The player that plays all content here; it is final and created once in the constructor.
     */
    private final CachingPlayerBase         cachingPlayer;
    /**
     * Notified of each playback-state change by NotifyListenersRunnable. A CopyOnWriteArrayList,
     * so iteration on the executor thread is not disturbed by add or remove calls from other
     * threads.
     */
    private List<StationPlayerListener> playerListeners;
    /**
     * Stream-title listeners fed by metaDataExtracted.
     */
    private CopyOnWriteArrayList<IStreamMetaData>
                                            mStreamMetaDataListeners;
    /**
     * Listeners told, after a skip or reverse in discover mode, whether the station changed.
     */
    private CopyOnWriteArrayList<IDiscoverModeChangeListener>
                                            mUpdateDiscoverModeListeners;
    /**
     * Next tracking id. Each asynchronous request takes the current value as its waiters key and
     * then increments it, so the first request uses "0", the next "1", and so on.
     */
    private long                            trackingId;
    /**
     * Current playback state, assigned only inside setPlaybackState. It is null until the
     * constructor sets STOPPED.
     */
    private PlaybackState                   mPlaybackState ;
    /**
     * AAC decoder player; ACCPlayerListener turns its callbacks into state changes while
     * usingAACPlayer is true.
     */
    private AACPlayer aacPlayer;
    /**
     * One-shot flag: the next requestPlayerPlayAction that gets past the call check clears it and
     * returns without requesting focus or starting playback.
     */
    public boolean isHuRequestedToPause = false;
    public Context                        mContext;

    /**
     * Handles station-detail responses for the special station-manager ids. On success it records
     * the station as latest, clears the current content and, 500 ms later on the main thread,
     * plays it as a discovery station.
     */
    IStationInfoRequestListener infoRequestListener;
    /**
     * Registered on a station whose content list was empty. When content arrives for the current
     * station it selects content, requests play and unregisters itself.
     */
    private final Station.StationListener stationContentEmptyListener;
    /**
     * Passed to requestMoreNextContent by PlayerPlayRunnable; its response, successful or not,
     * clears the in-progress flag so another request can be issued.
     */
    public Station.CallbackMoreContent callbackForMoreNext;
    /**
     * Reacts to audio-focus changes by pausing, stopping or resuming; built in the constructor and
     * passed to every focus request and abandon call.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    /**
     * Tracks signal strength for performance data and call state for the play guard.
     */
    PhoneStateListener phoneStateListener;
    TelephonyManager mTelManager;

    private static void log(String text) {
        ALog.d(TAG, text);
    }

    /**
     * Loading type chosen by PlayerPlayRunnable for the current item. While it is
     * STREAM_PROXY_FILE_PLAY_ONCE, stopAndNotifyListeners deletes the caching player's data on
     * every stop.
     */
    private LoadingType mLoadingType ;
    /**
     * Signal value for performance data: -1 until the first callback, then the raw GSM value or a
     * value derived from dBm, as traced in onSignalStrengthsChanged.
     */
    private int signalStrength = -1;
    /**
     * Stored and returned by setPlaybackRemainingTime and getPlaybackRemainingTime.
     */
    int mPlaybackRemainingTime                  = 0;

    /**
     * Cancelled by NotifyListenersRunnable on every state change whenever it is non-null.
     */
    private Timer mBufferingTimer;

    private static final int BUFFERING_TIMER_MILLISECONDS = 60 * 1000;

    /**
     * Buffering progress returned by getBufferingUpdate. requestPlayerPlayAction resets it,
     * together with the caching player's static percentage, to 0 before each new play.
     */
    int bufferedValue = 0;

    /**
     * Text that finishedPlayingContent shows when a SYNC finish-track action runs without a
     * session id; set by setSessionUnavailableString.
     */
    private String mSessionUnavailableString;

    /**
     * Whether the app service is connected; volatile because setAhaAppServiceRunning writes it
     * while player and callback threads read it. When true, end-of-list paths wrap to the first
     * item instead of turning on discover mode, and the synchronous skip path is not taken.
     */
    private volatile boolean isAhaAppServiceRunning = false;
    /**
     * Monitor that setPlayerDownloadProgress notifies when downloading ends.
     */
    public Object playerDownloadingObject = new Object();
    /**
     * Local copy of discover mode. It is set directly before requesting a change and then updated
     * from the station's status after each SET_DISCOVER_MODE response.
     */
    private boolean mIsDiscoverModeenabled = false;
    /**
     * Prevents a second requestMoreNextContent while one is outstanding. PlayerPlayRunnable sets
     * it; callbackForMoreNext and the station-switch methods clear it.
     */
    private boolean mIsMoreContentInProgress = false;
	/**
	 * Last call state from the phone listener. The play guard refuses playback only when this is
	 * not idle and the audio mode also shows a call or a ringtone.
	 */
	private int mCallState = TelephonyManager.CALL_STATE_IDLE;
	/**
	 * When false, downloads queries add IsExplicit = 0 so explicit items are skipped in forward,
	 * reverse and next-download selection.
	 */
	private boolean mIsExplicitContentAllowed = true;

    /**
     * Millisecond timestamps for performance data. resetPerformanceDataTimeValues zeroes all of
     * them when a station is played, and playStation uses the playing and loading stamps to
     * compute time to play.
     */
    public long mTimeWhenStationOpenRequestFired = 0;
    public long mTimeWhenOpenRequestQueued   = 0;
    public long mTimeWhenOpenResponseReceived = 0;
    public long mTimeWhenStationWasSetOnPlayer = 0;
    public long mTimeWhenContentWasLoaded  = 0;
    public long mTimeWhenStationWasOpened  = 0;
    public long mTimeWhenContentStartedPlaying = 0;
    public long mTimeWhenContentStartedLoading = 0;

	/**
	 * Builds the listeners, starts logging, creates the caching and AAC players, registers the ICY
	 * URL handler, the audio-focus listener and the telephony listener, and clears stale prefetch
	 * preferences. Posted work goes through a handler on the main looper.
	 */
	private NewStationPlayerImpl(Context context)
    {
        super();
        // Station-details callback. Its work is posted to the main thread, so the state it touches
        // changes on that thread whichever thread delivers the response.
        infoRequestListener = new IStationInfoRequestListener()
        {
            @Override
            public Object onResponse(final StationImpl station, final String previousPlayingContentId)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (station != null)
                        {
                            // Recording the id before anything else makes a play already queued
                            // for another station stop at its latest-station check.
                            NewStationPlayerImpl.getInstance().mLatestStationId = station.getStationId();
                            CurrentContent.Instance.setContent(null);
                            // Runs on the main thread here, so this Handler uses the main looper.
                            // After 500 ms the station plays as a discovery station, and
                            // previousPlayingContentId is passed on as the id used when closing
                            // the old station.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    playDiscoveryStation(station, previousPlayingContentId, false);
                                }
                            }, 500);
                            ALog.i(TAG, "StationInfoRequestListener - ContentVersionTrack - " + station.getContentVersion());
                        }
                        else
                        {
                            ALog.e(TAG, "IStationInfoRequest gives station as NULL");
                        }
                    }
                });
                return null;
            }

            // Failures are only logged; nothing is played or retried.
            @Override
            public void onErrorResponse(String errorMessage, final String stationId)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ALog.e(TAG, "IStationInfoRequest gives error response for stationid=" + stationId);
                    }
                });
            }
        };

        // Registered when a station has no content yet. On each list change it decides whether the
        // change belongs to the station being played, picks content and starts play.
        stationContentEmptyListener = new Station.StationListener()
        {
            @Override
            public void onContentListChange(Station station, AhaError error)
            {
                ALog.v(TAG, "NewStationPlayerImpl:: StationListener- onContentListChange for station: " + station.getStationDescription().getName());
                // Locks mLockObject so this cannot interleave with PlayerPlayRunnable or a
                // station-open response choosing content.
                synchronized (mLockObject)
                {
                    Station currentStation = getStation();
                    // A list change for a station other than the latest selected one is dropped,
                    // so a slow response cannot switch playback back.
                    if (mLatestStationId != null && station != null && !station.getStationId().equals(mLatestStationId))
                    {
                        ALog.w(TAG, "onContentListChange: Already another station started..so ignore this");
                    }
                    else if (currentStation != null)
                    {
                        String currentStationId = currentStation.getStationId();
                        // Plays only when the changed station is the current one, or a child whose
                        // refsToParentID names it, and it has at least one item. Otherwise the
                        // listener stays registered and waits for a later change.
                        if ((!currentStationId.equals(station.getRefsToParentID()) && !currentStationId.equals(station.getStationId()))
                                || station.getContentListCount() <= 0)
                        {
                            Log.e(TAG, "onContentListChange exiting without play:currentStationId=" + currentStationId
                                    + ",station.getStationId()=" + station.getStationId() + ","
                                    + mPlaybackState + ",content count=" + station.getContentListCount());
                        }
                        else
                        {
                            ALog.i(TAG, "onContentListChange requesting play action");
                            // Discovery stations keep whatever content is current. A favorites
                            // station is reloaded from the database and its content is picked by
                            // getContentModelToBePlayed, so the choice follows the resume and
                            // last-played rules.
                            if (((StationImpl) station).isDiscoveryStation())
                            {
                                ALog.i(TAG, "This is discovery station and it is updated");
                            }
                            else
                            {
                                ALog.i(TAG, "This is Favorites station and it is updated");
                                StationImpl userStation = StationUtil.getByUsrStationId(station.getStationId());
                                if (userStation != null)
                                {
                                    CurrentStation.Instance.setStation(userStation, userStation != null ? userStation.isDiscoveryStation() : false);
                                    ContentModel contentModel = getContentModelToBePlayed(userStation);
                                    if (contentModel != null)
                                    {
                                        ALog.i(TAG, "contentModel.getContentId()::" + contentModel.getContentId());
                                        contentModel.getContentId();
                                        CurrentContent.Instance.setContent(StationUtil.contentImplFrom(userStation, contentModel));
                                    }
                                }
                            }
                            // Time from the station-open HTTP completion to this point, recorded
                            // for performance data.
                            mTimeWhenStationWasSetOnPlayer = System.currentTimeMillis();
                            PerformanceData.Instance.setTimeToSetStationOnPlayer(mTimeWhenStationWasSetOnPlayer
                                    - PerformanceData.Instance.getStationOpenHttpRequestComplete());
                            // Play is requested first and the listener removed afterwards, so it
                            // fires only once per registration on this path; the exit paths above
                            // leave it registered.
                            requestPlayerPlayAction(null);
                            station.removeListener(this);
                        }
                    }
                }
            }

            @Override
            public void onContentDeleted(Station station, String contentId, long position) {}

            @Override
            public void onContentDetailsChanged(Content content) {}

            @Override
            public void onStationChange(Station station, AhaError error) {}
        };

        // Runs when a requestMoreNextContent response arrives; only the in-progress flag changes,
        // and the status is only logged.
        callbackForMoreNext = new Station.CallbackMoreContent()
        {
            @Override
            public void onMoreContentResponse(Station station, ResponseStatus status)
            {
                ALog.d(TAG, "callbackForMoreNext - Got Response from Server -- for More Next - Status is : " + status.isSuccess());
                setRequestMoreContentInProgress(false);
            }
        };

        // Logging to a file is enabled and a new log is started for each player instance.
        Logger.setLogToSDCard(context, true);
        Logger.startNewLog();
        mContext = context;
        // The main looper is used explicitly, so runOnUiThread posts to the main thread even when
        // getInstance is first called from a background thread.
        mHandler = new Handler(context.getMainLooper());
        mPlaybackStateExecutor = new SerializedMostRecentExecutor();
        cachingPlayerListener = new StationPlayerCachingPlayingListener();
        cachingPlayer = new CachingPlayer(context, cachingPlayerListener);
        // Starts with no station; setStation or a playStation call supplies one later.
        CurrentStation.Instance.setStation(null,false);
        playerListeners = new CopyOnWriteArrayList<StationPlayer.StationPlayerListener>();
        mStreamMetaDataListeners = new CopyOnWriteArrayList<>();
        mUpdateDiscoverModeListeners =  new CopyOnWriteArrayList<>();
        ALog.i(TAG, "NewStationPlayerImpl constructor setPlaybackState  as Stopped");
        // mPlaybackState is still null, so setPlaybackState sees a change and queues a
        // notification; NotifyListenersRunnable sends nothing because there is no station yet.
        setPlaybackState(PlaybackState.PLAYBACK_STATE_STOPPED, PlaybackStateChangeReason.STOP);
        trackingId = 0;
        aacPlayer = new AACPlayer(new ACCPlayerListener());
        try
        {
            // The JVM accepts only one URLStreamHandlerFactory, and a second call throws an Error,
            // which the catch below logs. The factory returns IcyURLStreamHandler for the icy
            // scheme and null for every other scheme, which leaves the built-in handlers in place.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory()
            {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol)
                {
                    ALog.d(TAG, "Asking for stream handler for protocol: '" + protocol + "'");
                    if ("icy".equals(protocol))
                    {
                        return new IcyURLStreamHandler();
                    }
                    return null;
                }
            });
        }
        catch (Throwable t)
        {
            ALog.w(TAG, "Cannot set the ICY URLStreamHandler - maybe already set ? - ", t);
        }
        hasActiveNetwork = true;
        // Assigned to the static field so static and instance code share one handle.
        audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        afChangeListener = new AudioManager.OnAudioFocusChangeListener(){

            @Override
            public void onAudioFocusChange(int focusChange) {
                ALog.i(TAG, "OnAudioFocusChangeListener : changed to " + focusChange);
                ALog.i(TAG, "OnAudioFocusChangeListener : focusGainRequired:: " + focusGainRequired);
                ALog.i(TAG, "audioFocusTempTaken="+audioFocusTempTaken+"and getIfUserStoppedPlayState()="+getIfUserStoppedPlayState());

                // Transient loss: playback that is running or buffering is paused or stopped, and
                // the flag records that focus, not the user, stopped it. If playback was already
                // paused or stopped, it is marked user-stopped so the later gain does not start
                // it.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                	focusGainRequired = false;
                    audioSourceFlag = 2;
                    if ((mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) ||
                    		(mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING))
                    {
                        pauseOrStopPlayer();
                        audioFocusTempTaken = true;
                    }
                    else if ((mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) ||
                    		(mPlaybackState == PlaybackState.PLAYBACK_STATE_STOPPED))
                    {
                        setIfUserStoppedPlayState(true);
                    }

                } else if(focusChange== AudioManager.AUDIOFOCUS_GAIN){
                    // Gain: playback resumes when the pause came from a transient loss or the user
                    // has not stopped playback, but only when no focus grant from this player's
                    // own request is pending.
                    ALog.i(TAG, "OnAudioFocusChangeListener : focus gained" + focusChange);
                    audioSourceFlag = 0;
                    //if stopped due to loss of focus only then start again.
                    //else don't start since user explicitly pressed STOP
                    if(audioFocusTempTaken || (!getIfUserStoppedPlayState())){
                        // focusGainRequired stays true after a granted request until a loss event
                        // resets it, so a gain without an earlier loss does not request play
                        // again; audioFocusTempTaken is cleared either way.
                        if(focusGainRequired==false ) {
                        	requestPlayerPlayAction(null);
                        } 
                        audioFocusTempTaken = false;
                    }
                }
                else if(focusChange == AudioManager.AUDIOFOCUS_LOSS)
                {
                    // Permanent loss: focus is given up and playback paused or stopped.
                    // audioFocusTempTaken is not set here, so a later gain resumes only if the
                    // user has not stopped playback.
                    ALog.i(TAG, "OnAudioFocusChangeListener : focus lost" + focusChange);
                    focusGainRequired = false;
                    audioManager.abandonAudioFocus(afChangeListener);
                    audioSourceFlag = 1;
                    pauseOrStopPlayer();
                }
                else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
                {
                	// Ducking changes neither volume nor playback; it only marks playback as
                	// user-stopped when it was already paused or stopped.
                	focusGainRequired = false;
                    if ((mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) || (mPlaybackState == PlaybackState.PLAYBACK_STATE_STOPPED)){
                        setIfUserStoppedPlayState(true);
                    }
                }
            }
        };

        phoneStateListener = new PhoneStateListener() {

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                // GSM reports its raw value directly. Otherwise the EVDO dBm is used when
                // negative, else the CDMA dBm, converted by (dBm + 113) / 2 and rounded: -85 dBm
                // gives 14, and -90 dBm gives 11.5, which rounds to 12. When neither value is
                // negative the previous value is kept.
                if (signalStrength.isGsm()) {
                    ALog.e(TAG, "SignalStrength=" + signalStrength.getGsmSignalStrength());
                    NewStationPlayerImpl.this.signalStrength = signalStrength.getGsmSignalStrength();
                } else {
                	int getDbm = -1;
                    if (signalStrength.getEvdoDbm() < 0) {
                        ALog.e(TAG, "getEvdoDbm=" + signalStrength.getEvdoDbm());
                        getDbm = signalStrength.getEvdoDbm();
                    } else if (signalStrength.getCdmaDbm() < 0) {
                        ALog.e(TAG, "getCdmaDbm=" + signalStrength.getCdmaDbm());
                        getDbm = signalStrength.getCdmaDbm();
                    }
                    if (getDbm < 0) {
                    	NewStationPlayerImpl.this.signalStrength = Math.round((float) (getDbm + 113) / 2);
                    } 
                }
            }

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				
				// Copies the call state into the singleton for the play guard; any other state
				// value is ignored.
				switch(state)
				{
					case TelephonyManager.CALL_STATE_IDLE:
						NewStationPlayerImpl.getInstance().setCallState(TelephonyManager.CALL_STATE_IDLE);
						break;
						
					case TelephonyManager.CALL_STATE_RINGING:
						NewStationPlayerImpl.getInstance().setCallState(TelephonyManager.CALL_STATE_RINGING);
						break;
						
					case TelephonyManager.CALL_STATE_OFFHOOK:
						NewStationPlayerImpl.getInstance().setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
						break;
						
					default:
						break;
				}
			}
        };

        mTelManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Signal-strength events are registered unconditionally.
        mTelManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        // Call state events need READ_PHONE_STATE on API 31 and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Without READ_PHONE_STATE on these releases call state is not registered, so
            // mCallState stays idle and the call guard in requestPlayerPlayAction does not block
            // playback.
            if (mContext.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                mTelManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

            }
        }else{
            mTelManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // Wipe out stale prefetch data
        SharedPreferences prefetch = context.getSharedPreferences("prefetch", Context.MODE_PRIVATE);
        // The prefetch preferences are cleared and committed synchronously on the constructing
        // thread, so prefetch state from an earlier process is not reused.
        SharedPreferences.Editor prefetchEdit = prefetch.edit();
        prefetchEdit.clear();
        prefetchEdit.commit();

    }

    /**
     * Reset performance metrics
     */
    public void resetPerformanceDataTimeValues() {
        // Zeroes all eight timestamps; playStation calls this after setting the new station so the
        // next measurements start from 0.
        mTimeWhenStationOpenRequestFired = 0;
        mTimeWhenOpenRequestQueued = 0;
        mTimeWhenOpenResponseReceived = 0;
        mTimeWhenStationWasSetOnPlayer = 0;
        mTimeWhenContentWasLoaded = 0;
        mTimeWhenStationWasOpened = 0;
        mTimeWhenContentStartedPlaying = 0;
        mTimeWhenContentStartedLoading = 0;
    }

    /**
     * Lazy creation without locking: the first caller builds the instance with the application
     * context from AhaServiceFactory, and later calls return the same object.
     */
    public static NewStationPlayerImpl getInstance()
	{
		if (sInstance == null)
        {
			Context context = AhaServiceFactory.getApplicationContext();
			sInstance = new NewStationPlayerImpl(context);
		}
		return sInstance;
	}

    /**
     * A state equal to the current one is ignored, so listeners hear only transitions. On a change
     * the state is stored, PlayerStateChangeNotifier is updated, and a NotifyListenersRunnable is
     * queued with the content current at this moment, so a later content change does not alter
     * what that notification reports.
     */
    private void setPlaybackState(final PlaybackState state, final PlaybackStateChangeReason stateChangeReason)
    {
        synchronized(mPlaybackStateExecutor){
            if(!state.equals(mPlaybackState))
            {

            	mPlaybackState = state;
                PlayerStateChangeNotifier.Instance.setPlayerState(state);
                NotifyListenersRunnable notifyListeners = new NotifyListenersRunnable(CurrentContent.Instance.getContent(), state, stateChangeReason);
                mPlaybackStateExecutor.submit(notifyListeners);
            }
        }
    }

    /**
     * Set when the user stopped or paused playback deliberately. The audio-focus gain consults it;
     * skip, reverse, next-content and station changes clear it, and a transient focus loss while
     * already paused sets it.
     */
    private boolean mHasUserStoppedPlay = false;
    /**
     * Clock time when playback last reached PLAYING or resumed; 0 means no open interval. Stop,
     * pause, skip, reverse, seek and finish compute listened seconds from it by integer division
     * and reset it to 0: playing from 10,000 ms to 73,500 ms gives 63 seconds.
     */
    private long   lastPlayTSMilli = 0;

    public void setIfUserStoppedPlayState(boolean hasUserStoppedPlay){
        mHasUserStoppedPlay = hasUserStoppedPlay;
    }

    public boolean getIfUserStoppedPlayState(){
        return mHasUserStoppedPlay;
    }

    /**
     * Lets outside code set whether the last stop came from a transient focus loss, which decides
     * whether the next focus gain resumes playback.
     */
    public void setTempFocusTaken(boolean audioRegained){
        audioFocusTempTaken = audioRegained;
    }


    private boolean mShouldResumePlayback = false;
    /**
     * Stored and read only through this setter and the getter below.
     */
    public void setIfPlayerShouldResumePlayback(boolean shouldResumePlayback){
        mShouldResumePlayback = shouldResumePlayback;
    }

    public boolean getIfPlayerShouldResumePlayback(){
        return mShouldResumePlayback;
    }

    /**
     * One-shot flag: playStationWrapper sets it when the user had stopped playback, and the next
     * requestPlayerPlayAction consumes it and returns a finished waiter without playing, so
     * opening a station does not start audio.
     */
    private boolean mOpenStationButNotPlayback = false;
    public void setIfOpenStationButNotPlayback(boolean setOpenStation){
        mOpenStationButNotPlayback = setOpenStation;
    }

    public boolean getIfOpenStationButNotPlayback(){
        return mOpenStationButNotPlayback;
    }

    /**
     * Pauses the current content, or stops it where pausing is not available
     */
    public void pauseOrStopPlayer() {
        // Pause is chosen when the content's PAUSE action is anything but NA, otherwise STOP when
        // that is not NA. With both NA, or with no current content, nothing happens.
        Content content = CurrentContent.Instance.getContent();
        if (content != null) {
            if (ActionAvailability.NA != content.getActionDefinition(ContentAction.PAUSE).getAvailability()) {
                getInstance().requestPlayerPauseAction(null);
            } else if (ActionAvailability.NA != content.getActionDefinition(ContentAction.STOP).getAvailability()) {
                getInstance().requestPlayerStopAction(null);
            }
        }
    }
    /**
     * Used to check whether Settings menu has been launched
     * @return True if settings menu has been launched.
     * @see #setIsSettingsMenuLaunched(boolean)
     */
    public boolean getIsSettingsMenuLaunched() {
        return mbSettingsMenuBeforeMediaPrepared;
    }

    /**
     * Call to set whether settings menu has been launched
     * @param bIsLaunched True if the settings menu has been launched
     * @see #getIsSettingsMenuLaunched()
     */
    public void setIsSettingsMenuLaunched(boolean bIsLaunched) {
        mbSettingsMenuBeforeMediaPrepared = bIsLaunched;
    }

    public void resetPlayer(){
        // Pauses or stops first, then asks the server to close the station with the current
        // content id or null, and only then clears content before station: setCurrentContent still
        // reads the station to remove ghost or injected content.
        pauseOrStopPlayer();
        if(CurrentStation.Instance.getStation()!=null)
        {
            String contentIdString = null;
            ContentImpl currentContent= CurrentContent.Instance.getContent();
            if(currentContent != null){
                contentIdString =  currentContent.getContentId();
            }
            CurrentStation.Instance.getStation().requestStationClose(null,contentIdString);
        }
        getInstance().setCurrentContent(null);
        getInstance().setStation(null,false);
    }

	
	public void stopPlayer() {
		// The caching player's socket is destroyed before the stop request; then content is
		// cleared before the station, as in resetPlayer.
		if (cachingPlayer != null) {
			cachingPlayer.destroySocket();
		}
		getInstance().requestPlayerStopAction(null);
		getInstance().setCurrentContent(null);
		getInstance().setStation(null, false);
	}
	
	public void playStationIfRequired(){
		final ContentImpl currentContent = CurrentContent.Instance.getContent();
		final StationImpl currentStation = CurrentStation.Instance.getStation();
		
		// Acts only when a station is set but no content is. The work runs on a new thread because
		// playing a station opens it through requests and database reads.
		if (currentStation != null && currentContent == null) {
			Thread newStation = new Thread(new Runnable() {
				
				@Override
				public void run() {
					if(currentStation.isDiscoveryStation()){
						playDiscoveryStation(currentStation,null, false);
					}
					else{
						playStation(currentStation,true);
					}
				}
			});
			
			newStation.start();
		}
	}
	/**
	 * Sets whether caching is allowed for the player.
	 * By default, caching is not allowed.
	 * @param allowCaching
	 *   true to allow caching, otherwise false
	 */
	@Override
	public void setCacheAbility(boolean allowCaching) {
		mAllowCaching = allowCaching;
	}

	/**
	 * Get the station that is currently set on the player.
	 * @return
	 *   the current station, can return null if no station is used
	 */
	@Override
	public Station getStation() {
		return CurrentStation.Instance.getStation();
	}

	/**
	 * Associate the content player with this station.
	 * If {@code autoPlay} is set, the content to be played is selected from the station model
	 * and set as the current content.
	 * @param station
	 *            The station to use.
	 * @param autoPlay
	 *            Whether to select the content to play.
	 */
	@Override
	public void setStation(Station station, boolean autoPlay) {
		// Stores the station and its discovery flag. With autoPlay, content is chosen from the
		// database by getContentModelToBePlayed; when nothing is found the current content is left
		// as it was, and without autoPlay content is not touched.
		if(station != null){			
			log("setStation--->" + station.getStationDescription().getName());
		}
			
		CurrentStation.Instance.setStation((StationImpl) station,
				(station != null) ? ((StationImpl) station).isDiscoveryStation() : false);

		if (station != null) {
			if (autoPlay) {
				
				ALog.i("NewStationPlayerImpl", "Station name-->" + station.getStationDescription().getName());
				StationImpl stationImpl = (StationImpl)station;
				ContentModel contentModelToBePlayed =  getContentModelToBePlayed(stationImpl);
				if(contentModelToBePlayed != null){
					
					contentModelToBePlayed.getContentId();
					ContentImpl contentImplFrom = StationUtil.contentImplFrom(stationImpl, contentModelToBePlayed);
					CurrentContent.Instance.setContent(contentImplFrom);
				}
			}
		}
	}

	/**
	 * The currently set content item that is in the player for preload or for playback. If no content item has been set, the content is null.
	 * @return
	 *   the player's currently set content item
	 */
	@Override
	public Content getCurrentContent() {
		return CurrentContent.Instance.getContent();
	}

	/**
	 * Set the content item of the player, stopping any ongoing playback first.
	 * @param content
	 *   the new content item, or null
	 */
	@Override
	public void setCurrentContent(Content content) {
		log("setCurrentContent enter");

		// State and station are read before the swap. Playback that is running or buffering is
		// reported for new-protocol stations and stopped first, so the old item's audio ends
		// before the switch; paused playback is not stopped here.
		PlaybackState state = this.mPlaybackState;

		StationImpl station = CurrentStation.Instance.getStation();
		if (state == PlaybackState.PLAYBACK_STATE_PLAYING
				|| state == PlaybackState.PLAYBACK_STATE_BUFFERING) {
			
			if(station != null){
				if(station.usingNewProtocol)
					logEventToServer(IEventType.EVENT_TYPE_LISTENED_TIME_UPDATE);
			}
			stopAndNotifyListeners(PlaybackStateChangeReason.STOP);
		}

		ContentImpl oldContent = CurrentContent.Instance.getContent();
		CurrentContent.Instance.setContent((ContentImpl)content);
		// Cleanup needs both a station and an old item. An old ghost item is removed from the
		// station, and an old injected item is deleted from the stored list and from the station.
		if (station != null && oldContent != null) {
			
			log("setCurrentContent no null");
			if (oldContent.getIsGhostContent()) {
				
				log("setCurrentContent getIsGhostContent()");
				// remove GhostContent if it was the previous content
				station.removeGhostContent(oldContent);
			} else if (oldContent.getInjectedContent()) {
				
				log("setCurrentContent oldContent.getInjectedContent()");
				// remove injected content if it was the previous content
				requestRemoveInjectContent(oldContent);
			}
		}
		
		log("setCurrentContent leave");
	}

	/**
	 * Query this content player's current pre-buffering/playback state.
	 * @return
	 *   the player's current state
	 */
	@Override
	public PlaybackState getPlaybackState() {
		PlaybackState state = PlaybackState.PLAYBACK_STATE_STOPPED;
		synchronized (this) {
			state = mPlaybackState;
		}
		return state;
	}
	
	/**
	 * Retrieve the current cache hint used to identify whether this content should or should
	 * not be cached on the DUT. The default is no caching.
	 *
	 * @return
	 *      the caching policy as {@link CacheHint}
	 */
	@Override
	public CacheHint getCacheHint() {
		// No-cache is returned unless a station with a description is set, in which case the
		// description's policy is used.
		CacheHint cachingPolicy = CacheHint.CACHE_HINT_DEFAULT_NO_CACHE;
		if (CurrentStation.Instance.getStation() != null
				&& CurrentStation.Instance.getStation().getStationDescription() != null) {
			cachingPolicy = CurrentStation.Instance.getStation().getStationDescription().getStationCachePolicy();
		}
		return cachingPolicy;
	}
	
	
	/**
	 * Query this content player's current content duration in seconds.
	 * @return
	 *   the current duration in seconds, or 0 if the caching player is not used
	 */
	@Override
	public double getContentDuration() {
		// The caching player reports milliseconds, divided here into seconds: 245,000 becomes
		// 245.0.
		if (usingCachingPlayer)
			return ((double)cachingPlayer.getDuration()) / 1000.0f;
		else
			return 0;
	}
	@Override
	public TimeRange getAvailableTime(){
		// A position and buffered range exist only while playing, paused or buffering; otherwise
		// the empty range is returned. Stop, pause, skip and reverse therefore read the position
		// before they stop the player.
		synchronized (lockAvailableTime) {
			
			if(usingCachingPlayer  && (mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING ||
					mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED || mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING) ){
			
				return cachingPlayer.getTimeRange();
			}else{
				return TimeRangeImpl.EMPTY_TIME_RANGE;
			} 
		}
	}
	public int getBufferingUpdate(){
		synchronized (lockAvailableTime) {
			// While playing or paused, the caching player's static percentage is taken when it has
			// grown past the stored value; otherwise, with a network, 20000 is added to the stored
			// value on each call. While buffering the stored value is returned unchanged, and in
			// any other state 0.
			if(usingCachingPlayer  && (mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING || mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) ){
			
				/*This is cached buffering percentage*/
				int bufferingPercentage = CachingPlayer.mBufferingPercentage;
				if(bufferingPercentage != bufferedValue && bufferingPercentage > bufferedValue){
					bufferedValue = bufferingPercentage;
				}else if(NetworkUtils.isNetworkAvailable()){
					bufferedValue +=20000;
				}
				return bufferedValue;
				
			}else if( mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING){
				return bufferedValue;

			}else{
				return 0;
			}
		}
		
	}
	
	public long getContentLengthInBytes() {
		// Sends a GET for the current content URL through ConnectionProxy and reads the entity's
		// length; a non-200 status or an IOException leaves 0, and Apache's getContentLength gives
		// -1 when the length is unknown. Requires current content to be set.
		currentContentLengthInBytes = 0;
		try{
			final String contentURL = CurrentContent.Instance.getContent().contentURL;
			HttpResponse response = ConnectionProxy.doGet(contentURL, null);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return currentContentLengthInBytes;
			}
			currentContentLengthInBytes = response.getEntity().getContentLength();
		}catch(IOException e){}
		
		return currentContentLengthInBytes;
	}





	/**
	 * Tells the player to initiate playback for its current station/content context.
	 * @param callback
	 *            callback to send the play action response to, or null
	 */
	@Override
	public ResponseWaiter requestPlayerPlayAction(CallbackPlayerPlayAction callback) {
		ALog.v("NewStationPlayerImpl", "requestPlayerPlayAction Entered Play at: " + System.currentTimeMillis());
		final long monitorStartTime = System.currentTimeMillis();
		// The load timer starts here; playWithCachingPlayer later records the time to load content
		// relative to this start.
		PerformanceData.Instance.setStartTimeToLoad(monitorStartTime);

		final ResponseWaiterImpl waiter = new ResponseWaiterImpl();
		
		ALog.e("NewStationPlayerImpl", "setStationPlayerState as Playing");
		
		final long trackingId;

		PlaybackState state = this.mPlaybackState;
		StationImpl station = CurrentStation.Instance.getStation();
		
		ALog.v("NewStationPlayerImpl","requestPlayerPlayAction station is " + ((station != null)?"NOT ":"") + "null, state is " + state);
		// A pending open-without-playback flag is consumed here and takes precedence over every
		// other check.
		if(getIfOpenStationButNotPlayback()){
			setIfOpenStationButNotPlayback(false);
			waiter.hasFinished = true;
			return waiter;
		}
        final ContentImpl currentContent = CurrentContent.Instance.getContent();

        if (currentContent == null) {
            // No content, return empty successful response.
            waiter.hasFinished = true;
            if (callback != null) {
                callback.onPlayerPlayActionResponse(this, new ResponseStatusImpl(new ArrayList<>()));
            }
            return waiter;
        }
        String contentUri = null;
        if(currentContent.getContentURL()!= null){    	
        	contentUri = currentContent.getContentURL().toString();
        } 
        
        // Duplicate guard: when the requested URL is the one already playing and there is no
        // station or playback is running or buffering, the request is answered as done. A match
        // while paused or stopped falls through, so a paused item can resume below.
        if(currentPlayingURL != null && contentUri != null){
        	
				if (currentPlayingURL.equals(contentUri) &&
						(station == null || state == PlaybackState.PLAYBACK_STATE_PLAYING || state == PlaybackState.PLAYBACK_STATE_BUFFERING)) {
		
					 ALog.i("NewStationPlayerImpl", "Trying to play same content..so ignoring new playback request for same content");
		        	
				        // Same content already playing, return empty successful response.
				        waiter.hasFinished = true;
				        if (callback != null) {
				            callback.onPlayerPlayActionResponse(this, new ResponseStatusImpl(new ArrayList<>()));
				        }
				        return waiter;
				}
		
        }
        
        // Playback is refused only when the audio mode shows a call or ringtone and the phone
        // listener reports a non-idle call. In that case the user-stopped flag is cleared and the
        // waiter is returned without starting playback.
        if ((audioManager.getMode() == AudioManager.MODE_IN_CALL || audioManager.getMode() == AudioManager.MODE_RINGTONE) && mCallState != TelephonyManager.CALL_STATE_IDLE) {

            ALog.e("NewStationPlayerImpl", "Can not play as Call is in Progress");
            getInstance().setIfUserStoppedPlayState(false);
        	
        } else {

        	
            // Prepares app for playing
            setStationPlayerState(StationPlayerState.STATION_PLAYER_STATE_PLAYING);
            
            // The one-shot pause request is checked after the station player state is already
            // PLAYING, and it returns before audio focus is requested.
            if(isHuRequestedToPause){
            	isHuRequestedToPause = false;
            	waiter.hasFinished = true;
            	return waiter;
            }
            
            // A refused focus request is only logged and playback continues. A granted one sets
            // focusGainRequired, so the next focus gain does not trigger a second play.
            int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
	        	ALog.d("NewStationPlayerImpl","requestAudioFocus Failed, figure out what happened here!,mode::" + audioManager.getMode());	
	        	ALog.i("NewStationPlayerImpl","requestAudioFocus Failed, figure out what happened here!,mode=" + audioManager.getMode());	
	        }
            
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            	focusGainRequired = true;
            }
        
        // Consult content availability action restrictions
        ContentImpl content = CurrentContent.Instance.getContent();
        if (content != null) {
            // PLAY availability is checked for this content; an unavailable action finishes the
            // waiter and reports one error to the callback.
            boolean isActionAvailable = CurrentContent.isActionAvailable(content, ContentAction.PLAY);
            if (!isActionAvailable) {
                waiter.hasFinished = true;

                if (callback != null) {
                    List errors = new ArrayList();
                    errors.add(new ErrorImpl(-1, "The action 'PLAY/RESUME' is unavailable for this content."));
                    callback.onPlayerPlayActionResponse(this, new ResponseStatusImpl(errors));
                }

                return waiter;
            }
            // Paused on the same content: resume instead of starting a new playback
            if (this.mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED &&
            		 currentPlayingURL != null && contentUri != null && currentPlayingURL.equals(contentUri)) {
                // Ghost content resumes locally, with no server event.
                if(CurrentContent.Instance.getContent().getIsGhostContent()){
                	resumeAndNotifyListeners();
                	waiter.hasFinished = true;
                	return waiter;
                }

                // On the new protocol, a SYNC PLAY action goes to the station together with the
                // waiter, which is not marked finished here; any other availability queues an
                // asynchronous action under a new tracking id. Either way the caching player
                // resumes at once rather than after the server answers.
                if (station.usingNewProtocol) {

                    final ActionDefinitionImpl actionDefinition = (ActionDefinitionImpl)content.getActionDefinition(ContentAction.PLAY);
                    waiter.startWaitTime = System.currentTimeMillis() / 1000L;
                    
                    if (actionDefinition.getAvailability() == ActionAvailability.SYNC) {
                        
                        station.requestStationResumeTrack_SYNC(waiter, content,
                                new OnDemandResponseListener(ActionDefinitionType.RESUME, callback, content));
                        resumeAndNotifyListeners();

                        return waiter;
                    } else {
                    
                        // Post-increment: with trackingId at 4, this request is keyed "4" and the
                        // next request gets "5".
                        trackingId = this.trackingId++;
                        waiters.put(String.valueOf(trackingId), waiter);

                        JSONObject parameters = JSONTranslateWriter.createParametersPlayAction(content);
                        final BeaconManager.AsyncActionsBuilder action = new BeaconManager.AsyncActionsBuilder(station, actionDefinition, parameters, waiter.startWaitTime, 
                        									new PlayerActionsResultListener(ContentAction.PLAY, callback, String.valueOf(trackingId)));
                        BeaconManager.getInstance().addAsyncAction(action);
                        resumeAndNotifyListeners();

                        return waiter;
                    }
                } else {
                    // Old-protocol stations resume locally and report nothing.
                    resumeAndNotifyListeners();
                    waiter.hasFinished = true;
                    return waiter;
                }
            }
        }
        
        // New play: the waiter is keyed under a fresh id inside this object's lock, so concurrent
        // requests cannot share one; buffering counters are reset; and PlayerPlayRunnable is
        // queued, which marks the waiter finished and removes it once the player has been started.
        waiter.startWaitTime = System.currentTimeMillis() / 1000L;
        synchronized (this) {
            trackingId = this.trackingId++;
            waiters.put(String.valueOf(trackingId), waiter);
        }

		bufferedValue = 0;
		CachingPlayer.mBufferingPercentage = 0;
        PlayerPlayRunnable command = new PlayerPlayRunnable(trackingId);
        mPlayerExecutionService.submit(command);
    }
        
        ALog.v("NewStationPlayerImpl", "Exited Play at: " + System.currentTimeMillis());

        return waiter;
    }
    
    /**
     * Three lookups in order: the stored last-played item for the station; otherwise the station
     * model's lastPlayedContent, kept only if an item with that id is in the station's list and
     * then saved as last played; otherwise the item with the smallest sort order index. Returns
     * null when the station has no stored content.
     */
    private ContentModel getLastPlayedOrFirstInListContentModel(StationImpl station){
		String stationUserId = station.getStationId();
		ContentModel lastPlayedContentModel = ContentModelDao.Instance.getLastPlayedContentForUsrStationId(stationUserId);

		if(lastPlayedContentModel == null){
			StationModel model = StationModelDao.Instance.getByUsrStationId(KlugeUtil.unmangleStationId(stationUserId));
			if (model != null){
				
				String lastPlayedContentId = model.getLastPlayedContent();

					if(lastPlayedContentId != null){
						ALog.v("NewStationPlayerImpl","NO Last Played Station - Taking From StationModel - Got LastPlayed ContentID - - " + lastPlayedContentId);
						lastPlayedContentModel = ContentModelDao.Instance.getByContentId(lastPlayedContentId);
						
						//check if last played content is available in the station
						boolean isLastPlayedContentAvailableInStation = false;
						for(int i = 0; i < station.getContentList().size(); i++){
							ContentImpl imp = (ContentImpl) station.getContentList().get(i);
							// Ids are compared, so a last-played id no longer in the station's
							// list is discarded below and the lowest-index item is used instead.
							if(lastPlayedContentModel != null && imp != null && lastPlayedContentModel.getContentId().equals(imp.getContentId())){
								ALog.i("NewStationPlayerImpl","LastPlayed content is available in station");
									isLastPlayedContentAvailableInStation = true;
								break;
							}
						}
						if(!isLastPlayedContentAvailableInStation){
							ALog.i("NewStationPlayerImpl","LastPlayed content is not available in station and some incorrect content has become lastplayed");
							lastPlayedContentModel = null;
						}
						
						if(lastPlayedContentModel != null){
							ContentModelDao.Instance.setLastPlayedContentForUsrStationId(stationUserId, lastPlayedContentModel.getContentId(), true);
							ALog.v("NewStationPlayerImpl", "NO Last Played Station -Took From Station Model - Saving LastPlayed ContentID - " + lastPlayedContentId);
						}
					}
			}
		}
		
		if(lastPlayedContentModel == null){
			// Falls back to the lowest sort index, which is 0 when indexes run from 0 to 9.
			int minSortIndex = (int) ContentModelDao.Instance.getMinSortOrderIndex(stationUserId);
			lastPlayedContentModel = ContentModelDao.Instance.getByUsrStationIdAndSortOrderIndex(stationUserId, minSortIndex);
		}
		return lastPlayedContentModel;
	}
	

	/**
	 * Chooses by the station's audiopause and resume flags. Both true gives last played or first;
	 * audiopause without resume prefers the index-0 item; neither gives the lowest index for LBS
	 * stations and last played or first otherwise; resume without audiopause gives last played or
	 * first. A null station gives null.
	 */
	private ContentModel getContentModelToBePlayed(StationImpl stationImpl){
		ContentModel contentModel = null;
		if(stationImpl != null){
			
			ALog.i("NewStationPlayerImpl","getContentModelToBePlayed called for station-->" + stationImpl.getStationDescription().getName());
			
			if(stationImpl.getAudiopause()){
				if(stationImpl.getResume()){
					contentModel =  getLastPlayedOrFirstInListContentModel(stationImpl);
					if(contentModel != null){
						ALog.i("NewStationPlayerImpl","Audio Pause and Resume status is true. So get last player or fiest list in content::" + contentModel.getContentId());
					}
				}else{
					ALog.i("NewStationPlayerImpl","Resume is false.get the last played content");
					contentModel =  ContentModelDao.Instance.getLastPlayedContentForUsrStationId(stationImpl.getStationId());
					// Without resume, last played is kept only when it is the index-0 item.
					// Otherwise the index-0 item wins and is saved as last played, so last played
					// at index 3 with an index-0 item present plays index 0. With no index-0 item
					// the last-played item, possibly null, is returned.
					if(contentModel != null && contentModel.getSortOrderIndex() == 0){

						ALog.i("NewStationPlayerImpl","Resume lastplayedContent::" + contentModel.getContentUrl());
						return contentModel;
					}
					ContentModel zerothElementContentModel =  ContentModelDao.Instance.getByUsrStationIdAndSortOrderIndex(stationImpl.getStationId() , 0);
					if(zerothElementContentModel != null){
						ContentModelDao.Instance.setLastPlayedContentForUsrStationId(stationImpl.getStationId(), zerothElementContentModel.getContentId(), true);
						ALog.v("NewStationPlayerImpl", "Do not autoresume lastplayed because new content exists:: " + zerothElementContentModel.getContentUrl());
					}
					if(zerothElementContentModel == null){
						
						ALog.i("NewStationPlayerImpl","Content model is null. So set lastplayedContent model as contentmodel::" + ((contentModel != null) ? contentModel.getContentUrl() : null));
						return contentModel;
					}
					contentModel = zerothElementContentModel;
					
				}
				
			}else{
				if(!stationImpl.getResume()){
					ALog.i("NewStationPlayerImpl"," Start from beginning of the station list without offset");
					// In this case LBS stations start at their lowest sort index, while other
					// stations still use last played or first.
					if(StationClass.LBS.equals(stationImpl.getStationClass())){
						int minSortIndex = (int) ContentModelDao.Instance.getMinSortOrderIndex(stationImpl.getStationId());
						contentModel = ContentModelDao.Instance.getByUsrStationIdAndSortOrderIndex(stationImpl.getStationId(), minSortIndex);
					}else{
						
						contentModel = getLastPlayedOrFirstInListContentModel(stationImpl);
					}
					return contentModel;
					
				}
				contentModel = getLastPlayedOrFirstInListContentModel(stationImpl);

				ALog.e("NewStationPlayerImpl", "Audio pause is false and resume is true for stationId:: "+ stationImpl.getStationId() + " ContentModel::ElapsedTime::" 
									+ ((contentModel != null)?contentModel.getElapsedTime():null));
			}

			
		}
		return contentModel;
	}

    /**
     * Starts playback of the current content with the caching player.
     */
    private void playWithCachingPlayer(LoadingType loadingType) {
        ALog.d("NewStationPlayerImpl", "playWithCachingPlayer");
        PerformanceData.Instance.setPlayerType("CachingPlayer");

        // Needs current content with a URL; otherwise it only logs and returns.
        if (CurrentContent.Instance.getContent() != null && CurrentContent.Instance.getContent().contentURL != null && cachingPlayer != null) {
            ALog.d("NewStationPlayerImpl", "Playing with Caching Player");
            // Under the caching player's lock, the previous item is stopped before the new request
            // is set, so two starts cannot overlap here.
            synchronized (cachingPlayer) {
                cachingPlayer.stop(true);
                usingCachingPlayer = true;
                ContentImpl content = CurrentContent.Instance.getContent();
                String url = content.contentURL;
                String uniqueId = content.getContentId();
                cachingPlayer.setContentRequest(url, uniqueId, loadingType);
                // A new item is not a repeat; the finish handler sets this flag again.
                setRepeatPlaybackMode(false);
                int mediaBuff = BookmarkingControl.Instance.getPlayOffset();
                StationImpl station = CurrentStation.Instance.getStation();
                // Both alternatives reduce to a station without audiopause, so such stations start
                // at offset 0; only audiopause stations keep the offset from BookmarkingControl.
                if ((station != null && !station.getAudiopause() && station.getResume()) || (station != null && !station.getAudiopause() && !station.getResume())) {
                    mediaBuff = 0;
                }
                if (getCurrentContent() != null) {
                    long now = System.currentTimeMillis();
                    PerformanceData.Instance.setTimeToLoadContent(now - PerformanceData.Instance.getStartTimeToLoad());
                    PerformanceData.Instance.setContentId(getCurrentContent().getContentId());
                    PerformanceData.Instance.setContentUrlHost(String.valueOf(getCurrentContent().getContentURL()));
                }
                SharedPreferences prefs = AhaServiceFactory.getApplicationContext().getSharedPreferences("com.tallatix.android.AhaRadio", Context.MODE_PRIVATE);
                setIsStreamCacheEnabled(prefs.getBoolean("isStreamCachingEnabled", true));
                setPlayerWasPlaying(false);
                IPlayerDecider playerDecider = new PlayerDecider();

                // Player type and start offset depend on the content. The station whose manager id
                // equals getMyAhaSMId() uses the podcast type from 0; no PAUSE gives the
                // internet-radio type from 0; PAUSE without TIMESHIFT gives the play-list type
                // from 0; only content with both uses the saved offset, with the podcast type.
                if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null && station != null && station.getStationManagerId() != null && station.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaSMId())) {
                    cachingPlayer.prepareAndPlayThread(0, playerDecider.getMediaPlayerType(IPlayerDecider.STATION_TYPE_PODCAST, loadingType));
                } else if (ActionAvailability.NA == content.getActionDefinition(ContentAction.PAUSE).getAvailability()) {
                    cachingPlayer.prepareAndPlayThread(0, playerDecider.getMediaPlayerType(IPlayerDecider.STATION_TYPE_INTERNET_RADIO, loadingType));
                } else if (ActionAvailability.NA == content.getActionDefinition(ContentAction.TIMESHIFT).getAvailability()) {
                    cachingPlayer.prepareAndPlayThread(0, playerDecider.getMediaPlayerType(IPlayerDecider.STATION_TYPE_PLAY_LIST, loadingType));
                } else {
                    cachingPlayer.prepareAndPlayThread(mediaBuff, playerDecider.getMediaPlayerType(IPlayerDecider.STATION_TYPE_PODCAST, loadingType));
                }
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
        // The bookmark is saved first, while the state is not yet STOPPED; storeContentInfoInDB
        // does nothing once playback is stopped.
        storeContentInfoInDB();
        setStationPlayerState(StationPlayerState.STATION_PLAYER_STATE_STOPPED);
        // State, content, station and position are captured before the caching player stops, so
        // the server receives where playback actually was.
        PlaybackState startingPlaybackState = mPlaybackState;
        // Get current content
        ContentImpl stoppedContent = CurrentContent.Instance.getContent();
        StationImpl currentStation = CurrentStation.Instance.getStation();
        long playbackBytes = getAvailableTime().getCurrentBytes();
        long playbackMillis = (long) getAvailableTime().getCurrentTime();

        // Listened time is reported only when the stop interrupts PLAYING on a new-protocol
        // station.
        if ((CurrentStation.Instance.getStation() != null) && (CurrentStation.Instance.getStation().usingNewProtocol) && (startingPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING)) {
            logEventToServer(IEventType.EVENT_TYPE_LISTENED_TIME_UPDATE);
        }

        if (usingCachingPlayer) {
            cachingPlayer.stop(true);
        }
        // check what is the state of the stop action
        if ((stoppedContent != null) && (currentStation != null)) {
            responseWaiter = new ResponseWaiterImpl();
            // Already stopped: the stop is repeated locally and the waiter finishes without any
            // server event.
            if (startingPlaybackState == PlaybackState.PLAYBACK_STATE_STOPPED) {
                stopAndNotifyListeners(PlaybackStateChangeReason.STOP);
                responseWaiter.hasFinished = true;
                return responseWaiter;
            }

            // Cancels a pending finish-track delay so the stopped item does not advance to the
            // next one.
            playbackDelayInterrupt = true;
            stopAndNotifyListeners(PlaybackStateChangeReason.STOP);

            // STOP availability is checked after local playback has already stopped, so an
            // unavailable action still leaves audio stopped and only reports an error.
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
                    // Listened seconds come from lastPlayTSMilli only when stopping from PLAYING,
                    // and the stamp is then cleared.
                    if (startingPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING && lastPlayTSMilli > 0) {
                        diff = (newTime - lastPlayTSMilli) / 1000;
                        lastPlayTSMilli = 0;
                    }
                    ActionDefinitionImpl stop_adi = (ActionDefinitionImpl) stoppedContent.getActionDefinition(ContentAction.STOP);
                    // SYNC goes to the station with elapsed time, bytes and listened seconds and
                    // completes through OnDemandResponseListener; otherwise the bookmark JSON is
                    // queued as an asynchronous action whose listener finishes the waiter. The
                    // stop call after either request only re-stops the players, since
                    // setPlaybackState ignores an unchanged state.
                    if (stop_adi.getAvailability() == ActionAvailability.SYNC) {
                        responseWaiter.startWaitTime = (System.currentTimeMillis() / 1000);
                        currentStation.requestStationStopTrack_SYNC(responseWaiter, stoppedContent, playbackMillis, playbackBytes, diff,
                                new OnDemandResponseListener(ActionDefinitionType.STOP, callback, stoppedContent));
                        if (startingPlaybackState != PlaybackState.PLAYBACK_STATE_STOPPED) {
                            stopAndNotifyListeners(PlaybackStateChangeReason.STOP);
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
            // With no content or station the player still stops, reporting ERROR as the reason.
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
        switch (eventId) {
            case IEventType.EVENT_TYPE_CLIENT_PLAYBACK_ERROR:
                reportClientPlaybackError();
                break;
            case IEventType.EVENT_TYPE_LISTENED_TIME_UPDATE:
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
        // The station player state becomes STOPPED for a pause too, and the caching player pauses
        // before any availability check, so audio halts even when the server action is then
        // refused.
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
            // Already paused: nothing more is done or reported.
            if (startingPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) {
                responseWaiter.hasFinished = true;
                return responseWaiter;
            }

            // Without PAUSE the content is stopped instead with reason PAUSE, listened time is
            // logged for playing new-protocol content, the finish delay is cancelled, and one
            // error goes to the callback.
            if (!CurrentContent.isActionAvailable(pausedContent, ContentAction.PAUSE)) {
                responseWaiter.hasFinished = true;
                playbackDelayInterrupt = true;

                if ((startingPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING)
                        && (CurrentStation.Instance.getStation() != null) && (CurrentStation.Instance.getStation().usingNewProtocol)) {
                    logEventToServer(IEventType.EVENT_TYPE_LISTENED_TIME_UPDATE);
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
                    // Elapsed time and bytes for the server request are read here, and the
                    // bookmark is saved before the listened interval is closed, as in stop.
                    long playbackBytes = getAvailableTime().getCurrentBytes();
                    long playbackMillis = (long) getAvailableTime().getCurrentTime();

                    if ((startingPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING)
                            && (CurrentStation.Instance.getStation() != null) && (CurrentStation.Instance.getStation().usingNewProtocol)) {
                        logEventToServer(IEventType.EVENT_TYPE_LISTENED_TIME_UPDATE);
                    }

                    storeContentInfoInDB();

                    long newTime = System.currentTimeMillis();
                    long diff = 0;
                    if (startingPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING && lastPlayTSMilli > 0) {
                        diff = (newTime - lastPlayTSMilli) / 1000;
                        lastPlayTSMilli = 0;
                    }

                    ActionDefinitionImpl pause_adi = (ActionDefinitionImpl) pausedContent.getActionDefinition(ContentAction.PAUSE);
                    // SYNC sends the pause to the station; otherwise the bookmark JSON is queued
                    // under a new tracking id. In both cases pauseAndNotifyListeners runs unless
                    // the starting state was already PAUSED.
                    if (pause_adi.getAvailability() == ActionAvailability.SYNC) {
                        responseWaiter.startWaitTime = (System.currentTimeMillis() / 1000);
                        currentStation.requestStationPauseTrack_SYNC(responseWaiter, pausedContent, playbackMillis, playbackBytes, diff,
                                new OnDemandResponseListener(ActionDefinitionType.PAUSE, callback, pausedContent));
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
                // Old protocol: listened time is logged for a playing item without the protocol
                // check used above, then playback pauses locally and the callback gets an empty,
                // successful status.
                if ((startingPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING)
                        && (CurrentStation.Instance.getStation() != null)) {
                    logEventToServer(IEventType.EVENT_TYPE_LISTENED_TIME_UPDATE);
                }
                pauseAndNotifyListeners();
                responseWaiter.hasFinished = true;
                if (callback != null) {
                    callback.onPlayerPauseActionResponse(this, new ResponseStatusImpl(new ArrayList<>()));
                }
                return responseWaiter;
            }
        } else {
            // No content or station: playback pauses locally and the waiter finishes without any
            // report.
            pauseAndNotifyListeners();
            responseWaiter = new ResponseWaiterImpl();
            responseWaiter.hasFinished = true;
            return responseWaiter;
        }
    }

    @Override
    public ResponseWaiter requestPlayerForwardAction(CallbackPlayerForwardAction callback) {

        ResponseWaiterImpl waiter = new ResponseWaiterImpl();
        ALog.i(NewStationPlayerImpl.class.getSimpleName(), "requestPlayerForwardAction called");

        PlaybackState currentPlayerState = mPlaybackState;
        ContentImpl currentContent = CurrentContent.Instance.getContent();
        StationImpl currentStation = CurrentStation.Instance.getStation();

        // Clearing the user-stopped flag lets a later audio-focus gain resume the next item.
        setIfUserStoppedPlayState(false);

        // Missing content or station finishes at once with an empty status and no move.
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
            // Special station manager: the up-next entry fetches station details for its own
            // content id, and the LAST_PLAYED_STATION entry stops playback and, 3 s later, loads
            // the stored last-played station or falls back to the first favourite. Other items
            // fall through to the normal skip.
            ALog.i(NewStationPlayerImpl.class.getSimpleName(), "This is MyAHA Station from NEXT action");
            if(currentContent.getContentId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaUpNextSMId())) {
                ALog.i(NewStationPlayerImpl.class.getSimpleName(), "This is MyAHA Starting UpNext with Favorites/Recommended stations");
                getDiscoverStationDetailsForMyAHA(currentContent.getContentId());
                waiter.hasFinished = true;
                return waiter;
            }
            else if(currentContent.getContentId().equalsIgnoreCase("LAST_PLAYED_STATION")) {
                requestPlayerStopAction(null);
                // new Handler() binds to the calling thread's Looper, so this path must be entered
                // on a thread that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TinySharedPreferenceDB preferences = new TinySharedPreferenceDB(mContext);
                        String latestStationId=  preferences.getString("LAST_PLAYED_STATION");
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

        // Non-discovery stations reload their content list from the database before the next item
        // is chosen.
        if(!currentStation.isDiscoveryStation()) {
            StationUtil.updateContentListForStationWithStationId(currentStation.getStationId());
        }
        // check content is ghost content or not.
        if (currentContent.getIsGhostContent()) {
            // Ghost content outside the downloads station moves locally without a server event. A
            // missing item counts as index 0 and the last index wraps to 0: with 5 items, index 4
            // plays 0, index 1 plays 2 and a missing item plays 1; with one item, index 0 plays
            // itself.
            if (!currentStation.isDownloadsStation()) {
                ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Current Cntent is Ghost Content");
                if (currentPlayerState == PlaybackState.PLAYBACK_STATE_PLAYING) {
                    if(null != currentStation && currentStation.usingNewProtocol)
                        logEventToServer(IEventType.EVENT_TYPE_LISTENED_TIME_UPDATE);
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
            // Without FORWARD the player stops, the callback gets one error, and playback does not
            // advance.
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

        // Position is captured before the stop below, since a stopped player reports an empty
        // range.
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
            // Listened time is not reported when leaving a buffering item, only a playing or
            // paused one.
            if(newProtocol && currentPlayerState != PlaybackState.PLAYBACK_STATE_BUFFERING) {
                logEventToServer(IEventType.EVENT_TYPE_LISTENED_TIME_UPDATE);
            }
            ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Playback state is Playing or Paused. So Stop and Notify the listener");
            // Stop the current content and notify the state change listeners
            stopAndNotifyListeners(PlaybackStateChangeReason.FORWARD);
        }

        // Old protocol moves locally: the waiter is stored under a new id but is finished in this
        // same branch.
        if (!newProtocol) {
            waiter.startWaitTime = System.currentTimeMillis() / 1000;
            synchronized (this) {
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
                foundIndex--;
                contentListSize--;
            }

            // The last item wraps to the first; an item that was not found stops playback instead.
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
                    listenSeconds = (currentTimeStampMilli - lastPlayTSMilli) / 1000;
                    lastPlayTSMilli = 0;
                }
            }
            ActionDefinitionImpl nextAction = (ActionDefinitionImpl) currentContent.getActionDefinition(ContentAction.FORWARD);
            // The synchronous skip is used when the app service is not running and the FORWARD
            // action is SYNC or discover mode is on. The station request carries position and
            // listened seconds, and OnDemandResponseListener chooses the next item when the answer
            // arrives.
            if (!isAhaAppServiceRunning() && (nextAction.getAvailability() == ActionAvailability.SYNC || isDiscoverModeEnabled())) {
                StationImpl station = currentStation;
                if (station != null) {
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
                // Downloads station: the next item comes from the downloads table rather than the
                // station's list.
                if(CurrentStation.Instance.getStation().isDownloadsStation()) {
                    int foundIndex = -1;
                    String currentPlayedDownloadsContentId = CurrentContent.Instance.getContent().getContentId();
                    ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Currently playing station is Downloads Station. So get from Downloads DB::"+currentPlayedDownloadsContentId);
                    String ghostContentId=null;
                    String ghostContentUrl = null;
                    boolean isDownloadContentDeleted = false;
                    List<DownloadContentModel> downloadsList;
                    // When the current download was deleted, its row is matched by ContentId so it
                    // can still be located among rows with the completed status; otherwise only
                    // status 2 rows not marked deleted are read. Order follows
                    // isAlphabeticalOrder, and IsExplicit = 0 is added when explicit content is
                    // not allowed.
                    if(CurrentContent.Instance.getContent().isDownloadContentDeleted()) {
                        String[] mSelectionArgs = {String.valueOf(DownloadContentModelDao.DOWNLOAD_CONTENT_COMPLETED), currentPlayedDownloadsContentId};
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

                    int downloadsContentListSize = downloadsList.size();
                    for (int pos = 0; pos < downloadsContentListSize; pos++) {
                        if ((downloadsList.get(pos).getContentId()).equals(currentPlayedDownloadsContentId)) {
                            foundIndex = pos;
                            break;
                        }
                    }

                    // A deleted current item is remembered here and removed only after the next
                    // item is chosen, so its position is still known during the search.
                    if(CurrentContent.Instance.getContent().isDownloadContentDeleted())
                    {
                        isDownloadContentDeleted = true;
                        ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Currently played download content is ghost content.So delete content after set the content");
                        ghostContentId = CurrentContent.Instance.getContent().getContentId();
                        ghostContentUrl = CurrentContent.Instance.getContent().getContentURL().toString();
                    }

                    ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Founded Index is::"+foundIndex);
                    // The last row wraps to the first. A sole remaining deleted row, or a next row
                    // that is not completed, clears station and content, and the play request
                    // below then finds no content and returns. A row that was not found leaves the
                    // current content in place.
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
                                if (nextContent.getDownloadContentStatus() == DownloadContentModelDao.DOWNLOAD_CONTENT_COMPLETED) {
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
                            if (nextContent.getDownloadContentStatus() == DownloadContentModelDao.DOWNLOAD_CONTENT_COMPLETED) {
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

            // Asynchronous skip: the next item is chosen locally from the station list while the
            // server is told separately.
            ALog.i(NewStationPlayerImpl.class.getSimpleName(), "requestPlayerForwardAction asynchronous request ");
            waiter.startWaitTime = System.currentTimeMillis() / 1000;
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
            // A missing item counts as index 0. This is applied before the injected-item
            // adjustment, so an injected item at index 0, or a missing injected item, ends at -1
            // and takes the last branch below.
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
            // In range, the skip still goes to the station through the synchronous request, and
            // the bookmark built here is only logged. At the last index, a running app service or
            // an unavailable SET_DISCOVER_MODE wraps to the first item; otherwise discover mode is
            // switched on and DiscoverModeListener re-runs forward once the server answers.
            if (foundIndex > -1 && foundIndex < (contentListSize)) {
                ALog.i(NewStationPlayerImpl.class.getSimpleName(), "Find next content, finished playing foundIndex =" + foundIndex);
                putBookmark(listenSeconds);
                if (currentStation != null) {
                    currentStation.requestStationSkipTrack_SYNC(waiter, currentContent,currentTime, currentBytes, listenSeconds,
                            new OnDemandResponseListener(ActionDefinitionType.NEXT_TRACK, callback, currentContent));
                }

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
                // Index -1 here means a finished injected item at the front: the skip is queued as
                // an asynchronous action with the bookmark, and the first item plays. With an
                // empty list nothing happens.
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
     * Used when the end of the list turns discover mode on. A successful update re-runs
     * requestPlayerForwardAction, which, with discover mode now reported on and the app service
     * not running, takes the synchronous skip path. A failure is only logged.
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
     * Builds the bookmark for the current item from BookmarkingManager's saved seconds and byte
     * offsets plus the given listened seconds. elapsedBytes is added only when the byte offset is
     * 0 or more, and sourceSmId only when it is non-empty. Returns null without both station and
     * content, or on a JSON error.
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


    @Override
    public ResponseWaiter requestPlayerReverseAction(double targetTime, CallbackPlayerReverseAction callback) {
        ALog.i("NewStationPlayerImpl", "requestPlayerReverseAction");
        int foundIndex = -1;
        ResponseWaiterImpl retResponseWaiter = new ResponseWaiterImpl();
        PlaybackState _currentState = mPlaybackState;
        ContentImpl currentContent = CurrentContent.Instance.getContent();
        StationImpl currentStation = CurrentStation.Instance.getStation();
        // Clearing the user-stopped flag lets a later focus gain resume the previous item.
        setIfUserStoppedPlayState(false);

        if (currentContent == null || currentStation == null) {
            ALog.e("NewStationPlayerImpl", "Current content and station is null");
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
            // Ghost content outside the downloads station steps back locally. The found index
            // minus one must be 0 or more: index 3 plays 2, while index 0 or an item not found
            // plays nothing.
            ALog.i("NewStationPlayerImpl", "getIsGhostContent");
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
            // During the finish-track delay the finished item is still current, so reverse replays
            // it rather than its predecessor.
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
            // With TIMESHIFT available, reverse restarts the item when its position in seconds has
            // reached targetTime: with targetTime 5, a position of 12.3 s seeks to 0, while 3 s
            // continues to the previous item. A paused item is also played again.
            ALog.i("NewStationPlayerImpl", "ContentAction.TIMESHIFT-->" + _currentState);

            if (usingCachingPlayer) {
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

        // In the downloads station, the first row of the table restarts the current item rather
        // than leaving it.
        if (CurrentStation.Instance.getStation().isDownloadsStation()) {
            ALog.i("NewStationPlayerImpl", "Currently playing station is download station");


            String forSelection = "DownloadContentStatus = ? or ContentId = ? ";
            String[] forSelectionArgs = {String.valueOf(DownloadContentModelDao.DOWNLOAD_CONTENT_COMPLETED), CurrentContent.Instance.getContent().getContentId()};
            String sortOrder = "_id DESC";
            if (NewStationPlayerImpl.isAlphabeticalOrder)
                sortOrder = "Title";

            List<DownloadContentModel> downloadModelList;

            if (CurrentContent.Instance.getContent().isDownloadContentDeleted()) {
                downloadModelList = DownloadContentModelDao.Instance.getAll(forSelection, forSelectionArgs, sortOrder);
            } else {
                downloadModelList = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = 2 and IsDeleted = 0", null, sortOrder);
            }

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
            // The up-next station skips the first-item restart check and goes straight on to the
            // previous-item request.
            ALog.i("NewStationPlayerImpl", "This is MyAha station UpNext and need to fetch the Previous content");
        } else {
            // Restart the current content if it is the first one in the content list

            ActionDefinitionImpl prevActionDefinition = (ActionDefinitionImpl) currentContent.getActionDefinition(ContentAction.REVERSE);

            // Outside discover mode, the first item restarts from 0 unless the REVERSE action is
            // SYNC; with SYNC the server chooses even at the first item.
            if ((!isDiscoverModeEnabled()) && currentStation.getContentListCount() > 0) {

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

        long elapsedBytes = getAvailableTime().getCurrentBytes(); // bytes played up to this point
        long elapsedTime = (long) getAvailableTime().getCurrentTime(); // time elapsed up to this point

        // Only running or buffering playback is stopped here; a paused item is not stopped.
        if (_currentState == PlaybackState.PLAYBACK_STATE_PLAYING) {
            if (CurrentStation.Instance.getStation() != null && CurrentStation.Instance.getStation().usingNewProtocol) {
                logEventToServer(IEventType.EVENT_TYPE_LISTENED_TIME_UPDATE);
            }

            // Stop the player and notify the listeners
            stopAndNotifyListeners(PlaybackStateChangeReason.REVERSE);

        } else if (_currentState == PlaybackState.PLAYBACK_STATE_BUFFERING) {
            // Stop the player and notify the listeners.
            stopAndNotifyListeners(PlaybackStateChangeReason.REVERSE);
        }

        // Old protocol: the previous item comes from the station's list with the same
        // injected-item adjustment as the asynchronous path; at index 0 nothing plays.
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

        // SYNC or discover mode sends the reverse to the station, and the PREVIOUS_TRACK response
        // listener picks the item to play.
        if (prevActionDefinition.getAvailability() == ActionAvailability.SYNC || isDiscoverModeEnabled()) {
            // synchronous version of the action

            retResponseWaiter.startWaitTime = (System.currentTimeMillis() / 1000);

            currentStation.requestStationPrevTrack_SYNC(retResponseWaiter, currentContent, elapsedTime, elapsedBytes, listenTime, new OnDemandResponseListener(ActionDefinitionType.PREVIOUS_TRACK, callback, currentContent));

        } else {
            // Downloads station: the row before the current one plays, and a row that is not
            // completed clears station and content instead. A deleted current row is removed once
            // the choice is made.
            if (CurrentStation.Instance.getStation().isDownloadsStation()) {
                ALog.i("NewStationPlayerImpl", "Currently playing station is Downloads station");


                String forSelection = "DownloadContentStatus = ? or ContentId = ? ";
                String[] forSelectionArgs = {String.valueOf(DownloadContentModelDao.DOWNLOAD_CONTENT_COMPLETED), CurrentContent.Instance.getContent().getContentId()};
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


                // Minus one: a current row at index 2 selects row 1. The first row does not reach
                // here, since the earlier downloads check already restarted it.
                foundIndexDownloadsList -= 1;

                if (foundIndexDownloadsList > -1 && foundIndexDownloadsList < imax) {
                    DownloadContentModel downloadContentModel = downloadModelList.get(foundIndexDownloadsList);

                    if (downloadContentModel.getDownloadContentStatus() == DownloadContentModelDao.DOWNLOAD_CONTENT_COMPLETED) {
                        ContentImpl retPreviousContentImpl = StationUtil.contentImplFromDownloads(CurrentStation.Instance.getStation(), downloadContentModel);
                        retPreviousContentImpl.setDownloadStationName(downloadContentModel.getStationName());
                        setCurrentContent(retPreviousContentImpl);

                    } else {
                        // Clear the current station and the current content
                        CurrentStation.Instance.setStation(null, false);
                        CurrentContent.Instance.setContent(null);
                    }

                    if (isRemoveCurrentPlayingContent) {
                        deleteDownloadsGhostContent(deletedContentId, deletedContentURL);
                    }
                    requestPlayerPlayAction(null);
                }
                return retResponseWaiter;
            } else {
                // asynchronous version of the action
                retResponseWaiter.startWaitTime = (System.currentTimeMillis() / 1000);

                // Asynchronous reverse: the server is told through a beacon action keyed by a new
                // tracking id, and the predecessor plays at once.
                String urlId;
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
        // Converts the absolute target into a relative jump. A forward jump is fixed at 120 s
        // unless the player type is 10 or the file is local: from 30 s to a target of 95 s it
        // jumps 120 s on a stream and 65 s on a local file. Backward jumps keep the exact
        // difference.
        isSeekSuccess = false;
        int secondsSkipped;
        int seconds = (int) (targetTime - getAvailableTime().getCurrentTime());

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
        // State, content and station are read together under this object's lock.
        synchronized (this) {
            state = mPlaybackState;
            currentContent = CurrentContent.Instance.getContent();
            currentStation = CurrentStation.Instance.getStation();
        }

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
            ALog.d("NewStationPlayerImpl", "Seek Missed " + seekSkipped + "Secs");
            retResponseWaiter.hasFinished = true;
            return retResponseWaiter;
        }

        // Interrupt any pending playback delay
        playbackDelayInterrupt = true;

        ActionDefinitionImpl timeshiftActionDefinition = (ActionDefinitionImpl) currentContent.getActionDefinition(ContentAction.TIMESHIFT);
        retResponseWaiter.startWaitTime = System.currentTimeMillis() / 1000;
        // The target is the current second plus the shift, clamped at 0: at 40 s a shift of -60
        // targets 0.
        int seekPosition = (int) getAvailableTime().getCurrentTime() + seconds;
        ALog.d("NewStationPlayerImpl", "Seek to " + seekPosition + " currentTime: " + getAvailableTime().getCurrentTime() + " seconds: " + seconds);

        if (seekPosition < 0) {
            seekPosition = 0;
        }

        // ASYNC queues a beacon action with position, listened time and newPositionTime, except
        // for ghost content, which reports nothing. SYNC sends the timeshift to the station
        // instead. The local seek below happens in every case.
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
                    if (elapsedBytes > -1) { // has a real value, so use it
                        newBehavior.put("elapsedBytes", elapsedBytes);
                    }

                    newBehavior.put("listenTime", listenTime);

                    newBehavior.put("newPositionTime", seekPosition);
                } catch (JSONException e) {
                    ALog.e("NewStationPlayerImpl", "Exception creating JSON for TimeShift : ", e);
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
            cachingPlayer.seekTo(seekPosition);
        }

        // The callback gets an empty, successful status right after the local seek; for SYNC and
        // ASYNC actions the response listeners call it again when the server answers.
        retResponseWaiter.hasFinished = true;
        if (callback != null) {
            List errorList = new ArrayList<>();
            ResponseStatusImpl responseStatus = new ResponseStatusImpl(errorList);
            callback.onPlayerTimesetActionResponse(NewStationPlayerImpl.this, responseStatus);
        }

        return retResponseWaiter;
    }


    @Override
    public void addListener(StationPlayerListener listener) {
        // Recreates the list if it is null, so listeners can be added whatever state the player is
        // in.
        if (this.playerListeners == null) {
            playerListeners = new CopyOnWriteArrayList<StationPlayerListener>();
        }
        this.playerListeners.add(listener);
    }

    /**
     * Does nothing when the list is null or does not hold the listener.
     */
    @Override
    public void removeListener(StationPlayerListener listener) {
        if (this.playerListeners != null) {
            this.playerListeners.remove(listener);
        }
    }

    @Override
    public void addStationPlayerStateListener(StationPlayer.StationPlayerStateListener l) {
        // Station-player state listeners live in StationPlayerStateChangeNotifier, separate from
        // playerListeners, and hear the PLAYING or STOPPED station player state rather than
        // playback states.
        StationPlayerStateChangeNotifier.Instance.addListener(l);
    }

    @Override
    public void removeStationPlayerStateListener(StationPlayer.StationPlayerStateListener l) {
        StationPlayerStateChangeNotifier.Instance.removeListener(l);
    }

    private void setStationPlayerState(StationPlayerState stationPlayerState) {
        // Forwards to the shared notifier; play requests set PLAYING, while stop and pause both
        // set STOPPED.
        StationPlayerStateChangeNotifier.Instance
                .setStationPlayerState(stationPlayerState);
    }

    /**
     * Resumes the caching player and records the time of the play.
     */
    private void resumeAndNotifyListeners() {
        // Resumes the caching player and opens a new listened interval. setPlaybackState is not
        // called here; PLAYING is set when StationPlayerCachingPlayingListener.onStateChanged
        // reports it.
        ALog.v("NewStationPlayerImpl", "Resume and NotifyCalled");
        synchronized (this) {
            if (usingCachingPlayer) {
                cachingPlayer.resume();
            }
            lastPlayTSMilli = System.currentTimeMillis();
        }
    }

    /**
     * State Change from 'Playing' to 'Paused'.
     */
    private void pauseAndNotifyListeners() {
        ALog.v("NewStationPlayerImpl", "Pause and NotifyCalled");

        // The AAC player is stopped with reason STOP rather than paused.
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
        // Stops with reason ERROR and then skips forward, so a failed item moves playback on to
        // the next one.
        ALog.v("NewStationPlayerImpl", "Stop and NotifyErrorsCalled");
        stopAndNotifyListeners(PlaybackStateChangeReason.ERROR);
        requestPlayerForwardAction(null);
    }

    /**
     * State Change from 'Playing' to 'Stopped'.
     */
    private void stopAndNotifyListeners(PlaybackStateChangeReason reason) {

        // Runs under this object's lock: the state becomes STOPPED first, then the caching and AAC
        // players stop. With STREAM_PROXY_FILE_PLAY_ONCE the cached data is also deleted.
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
                if (mLoadingType == LoadingType.STREAM_PROXY_FILE_PLAY_ONCE) {
                    cachingPlayer.deleteData();
                }
            }
        }
    }

    private void queueAsyncAction(Station station, ContentImpl content,
                                  ActionDefinitionImpl actionDefinition, long listenTime) {
        // Used for ASYNC finish-track. An elapsed time of 0 is sent as -1, bytes only when 0 or
        // more, and the listener has neither action nor callback, so it only finishes and removes
        // the waiter. Non-discovery stations also save the offset as the last-played position.
        long timeStamp = System.currentTimeMillis() / 1000L;
        ResponseWaiterImpl waiter = new ResponseWaiterImpl();
        waiter.startWaitTime = timeStamp;
        String key;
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
            
            actionJsonObject.put("elapsedTime",
                    (long) t.getCurrentTime() == 0 ? -1 : (long) t.getCurrentTime());
            if (content.getSourceStationManagerId() != null) {
                actionJsonObject.put("sourceSmId", content.getSourceStationManagerId());
            }

            if (t.getCurrentBytes() > -1) {
                actionJsonObject.put("elapsedBytes", t.getCurrentBytes());
            }
            actionJsonObject.put("listenTime", listenTime);

            if (! ((StationImpl)station).isDiscoveryStation()) {
                BookmarkingManager.Instance
                        .setLastPlayedContentOffset(((StationImpl)station).getStationId(), content.getContentId(),
                                t.getCurrentBytes(), (long) t.getCurrentTime() == 0 ?
                                        -1 : (long) t.getCurrentTime());
            }

        } catch (JSONException e) {
            e.printStackTrace();
            actionJsonObject = null;
        }

        BeaconManager.AsyncActionsBuilder asyncActionBuilder = new BeaconManager.AsyncActionsBuilder
                (station, actionDefinition, actionJsonObject, timeStamp,
                        new PlayerActionsResultListener
                                (null, null, key));
        BeaconManager.getInstance()
                .addAsyncAction(asyncActionBuilder);
    }


    /**
     * True once content finished and the next item is being started as a continuation; false after
     * a new item starts.
     */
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
     * <b>FOR USE IN DOWNLOAD STATION ONLY</b><br>
     * Plays the downloaded content that follows the current one.
     */
    private void playSyncNextContentForDownloads(StationImpl station, ContentImpl currentContent) {
        List<DownloadContentModel> downloadsList = null;
        ALog.i("NewStationPlayerImpl", "playSyncNextContentForDownloads");
        // Chooses the download after the current one with the same queries as the forward path; a
        // deleted current row is matched by ContentId so it can still be located.
        if (currentContent.isDownloadContentDeleted()) {
            ALog.i("NewStationPlayerImpl", "Download content deleted");

            String[] selectionArgs = new String[]{String.valueOf(DownloadContentModelDao.DOWNLOAD_CONTENT_COMPLETED), currentContent.getContentId()};
            if (isAlphabeticalOrder) {

                if (isExplicitContentAllowed()) {

                    downloadsList = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = ? or ContentId = ? " , selectionArgs , "Title");
                } else {

                    downloadsList = DownloadContentModelDao.Instance.getAll("(DownloadContentStatus = ? or ContentId = ?)  and IsExplicit = 0", selectionArgs, "Title");
                }
            } else {


                if (isExplicitContentAllowed()) {

                    downloadsList = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = ? or ContentId = ? " , selectionArgs, "_id DESC");
                } else {


                    downloadsList = DownloadContentModelDao.Instance.getAll("(DownloadContentStatus = ? or ContentId = ?)  and IsExplicit = 0", selectionArgs, "_id DESC");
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
        // An empty result leaves everything unchanged and only logs.
        final int totalOfDownloadedNonLocalContent = downloadsList.size();
        ALog.i("NewStationPlayerImpl", "Download content list size:" + totalOfDownloadedNonLocalContent);
        if (totalOfDownloadedNonLocalContent > 0) {
            // We need to try to find the current content and play the next
            int foundIndex = -1;
            boolean isCurrentContentIsGhost = false;
            String currentContentId = null;
            String currentContentURL = null;

            if (currentContent != null) {
                // Each row is converted to content only to compare ids; the first match wins.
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
                currentContentURL = currentContent.getContentURL().toString();
            }

            ALog.i("NewStationPlayerImpl", "Founded Index is::" + foundIndex);
            // The last row wraps to the first. If the only row is the deleted current one, station
            // and content are cleared and the row deleted. A next row that is not completed clears
            // station and content and returns without deleting anything.
            if (foundIndex > -1 && foundIndex < totalOfDownloadedNonLocalContent) {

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
                    if (contentModelTemp.getDownloadContentStatus() != DownloadContentModelDao.DOWNLOAD_CONTENT_COMPLETED) {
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
                    final DownloadContentModel contentModelTemp = downloadsList.get(foundIndex + 1);

                    if (contentModelTemp.getDownloadContentStatus() != DownloadContentModelDao.DOWNLOAD_CONTENT_COMPLETED) {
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

            // A deleted current row is removed after the next item is set. When the current row
            // was not found, the current content stays and play is requested for it.
            if (isCurrentContentIsGhost) {
                deleteDownloadsGhostContent(currentContentId, currentContentURL);
            }
            requestPlayerPlayAction(null);
            return;
        } else {
            ALog.d("NewStationPlayerImpl", "playSyncNextContentForDownloads Did not find a next Content to play");
        }
    }

    /**
     * The file is removed only when the database reports the row as deleted.
     */
    private void deleteDownloadsGhostContent(String currentContentId, String currentContentURL) {
        ALog.i("NewStationPlayerImpl","deleteContentByContentId::"+currentContentId);
        if(DownloadContentModelDao.Instance.deleteContentByContentId(currentContentId)){
            deleteFileDeviceByContentURL(currentContentURL);
        }
    }

    /**
     * The downloaded file's name is dumbHashFunction of its URL, inside the app's Downloads
     * directory; a missing file is skipped.
     */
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
     * Polynomial string hash with seed 7 and multiplier 31 in long arithmetic, which wraps on
     * overflow; the result is its decimal string. "ab" gives 7*31+97 = 314, then 314*31+98 = 9832,
     * so "9832"; null or empty gives "7".
     */
    private String dumbHashFunction(String s) {
        int len = s != null ? s.length() : 0;
        long h = 7;
        for (int i = 0; i < len; i++) {
            h = h * 31 + s.charAt(i);
        }
        return Long.toString(h);
    }

    /**
     * Next item for a discovery station from its in-memory list. An injected current item is
     * removed and the index reduced by one. Inside the list, the next item plays (the first when
     * the current was not found); at the end, with 4 items and the current at 3, a running app
     * service or unavailable SET_DISCOVER_MODE wraps to the first, otherwise discover mode is
     * requested.
     */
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

                if (currentContent.getInjectedContent()) {
                    requestRemoveInjectContent(currentContent);
                    foundIndex--;
                }
            }

            if ((foundIndex + 1) < station.getContentList().size()) {
                if (station.getContentList().size() > 0) {
                    // The sum is -1 only when an injected item was not found and the decrement
                    // took the index to -2; the first item plays then.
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


    /**
     * Picks what follows a finished or skipped item. Discovery and downloads stations have their
     * own helpers; other stations use the stored content list plus a station fetched through
     * StationManagerImpl for injected items.
     */
    private void maybePlayNextContent(final StationImpl station, ContentImpl currentContent) {
        ALog.i("NewStationPlayerImpl", "maybeplayNextContent Called");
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

        // A finished injected item is removed, the fetched station's injected list is cleared, and
        // the search continues from the item that was current before the injection.
        if (currentContent.getInjectedContent()) {
            ALog.i("NewStationPlayerImpl", "requestRemoveInjectContent");
            requestRemoveInjectContent(currentContent);
            if (tempStation != null)
                tempStation.clearInjectedContent();

            ALog.w("NewStationPlayerImpl", "replace inject currentContent with oldContent ");
            currentContent = (mOldContentBeforeInject != null) ? mOldContentBeforeInject : currentContent;
            mOldContentBeforeInject = null;

            // If a reverse was pending when the injection started, the entry before the remembered
            // item plays instead: with [A, B, C] and C remembered, B plays; at index 0 or not
            // found, A plays.
            if (mOldContentBeforeInjectForPrevious != null) {
                int foundIndex = -1;
                final int totalContent = CurrentStation.Instance.getStation().getContentListCount();
                for (int a = 0; a < totalContent; a++) {
                    if (mOldContentBeforeInjectForPrevious.equals((ContentImpl) CurrentStation.Instance.getStation().getContentList().get(a))) {
                        foundIndex = a;
                        break;
                    }
                }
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

        // The first injected item with a play time of 0 plays next through isInjectFoundThenPlay,
        // provided its id is in the stored list.
        if (tempStation != null && tempStation.getInjectedContentCount() > 0) {
            ALog.i("NewStationPlayerImpl", "Injected Content Available for this station:::");
            ContentImpl injectContent = null;
            for (int a = 0; a < tempStation.getInjectedContentCount(); a++) {
                ALog.i("NewStationPlayerImpl", "Inside Injetced ContentCount");
                ContentImpl temp = tempStation.getInjectedContent(a);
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


        // Usual case: the item after the current one in the stored list.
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
            // When external authorization is REQUIRED the state becomes STOPPED; in that branch
            // the reason always resolves to STOP. Otherwise repeat mode is set, the state becomes
            // PLAYING with reason REPEAT before the item is chosen, and the choice is dropped if
            // another station has been selected meanwhile.
            final StationAuthState authState = station.getExternalAppState();
            if (authState != StationAuthState.REQUIRED) {
               ALog.d("NewStationPlayerImpl", "maybePlayNextContent (authState != StationAuthState.REQUIRED)");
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
                setPlaybackState(PlaybackState.PLAYBACK_STATE_STOPPED, finalReason);
            }
        } else {
            // Nothing to play: the empty-content listener waits for the station's list to change.
            ALog.d("NewStationPlayerImpl",
                    "maybePlayNextContent Did not find a next Content to play , so register contentEmptyListener");

            // When we add content to the content list,
            // try to see maybe thats what we were waiting for.
            station.addListener(stationContentEmptyListener);
        }
    }

    //-----------------------------------------------DISCOVER MODE--------------------------------------//

    /**
     * Looks up the given content in the stored list and plays the one after it.
     * Returns true if the content was found.
     */
    private boolean isContentFoundThenPlay(StationImpl station, ContentImpl content, List<ContentModel> contentModels ) {
        // Matches ids ignoring case; the next index wraps, so with 4 items a match at 3 gives 0.
        // At the wrap, without the app service and with SET_DISCOVER_MODE available, discover mode
        // is switched on instead; with the app service, nothing plays when the policy names this
        // station manager. Returns true once a match is found, even if nothing played.
        ALog.i(TAG, "isContentFoundThenPlay called");
        boolean isContentFindNext = false;
        int contentListSize = contentModels.size();
        int i;
        for (i = 0; i < contentListSize; i++) {
            ContentModel cModels = contentModels.get(i);
            String cidContent = cModels.getContentId();
            if(cidContent.equalsIgnoreCase(content.getContentId())){
                if(mLatestStationId == null || mLatestStationId.equals(station.getStationId())){
                    int nextContentIndex = (i == contentListSize -1) ? 0 : i +1;

                    if(!isAhaAppServiceRunning() && nextContentIndex == 0 && (content!=null && content.getActionDefinition(ContentAction.SET_DISCOVER_MODE).getAvailability() != ActionAvailability.NA))  {
                        setIsDiscoverModeEnabled(true);
                        updateDiscoverModeStatus(new DiscoverModeListener());
                    }else if(nextContentIndex == 0 && isAhaAppServiceRunning()){
                        Policy mPolicy = CurrentPolicy.Instance.getPolicy();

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
                isContentFindNext = true;
                break;
            }
        }
        return isContentFindNext;
    }

    /**
     * Finds the injected item's id in the stored list and plays that stored entry itself, index i
     * or 0 when it is last: a match at 2 of 5 plays 2, at 4 plays 0. The earlier content is
     * remembered first. Playback that is not STOPPED cancels the play and returns false.
     */
    private boolean isInjectFoundThenPlay(StationImpl station, ContentImpl oldContent, ContentImpl content, List<ContentModel> contentModels ) {
        ALog.i(TAG, "isInjectFoundThenPlay called");
        boolean isContentFindNext = false;
        int contentListSize = contentModels.size();
        int i;
        for (i = 0; i < contentListSize; i++) {
            ContentModel cModels = contentModels.get(i);
            String cidContent = cModels.getContentId();
            if (cidContent.equalsIgnoreCase(content.getContentId())) {
                mOldContentBeforeInject = oldContent;
                int nextContentIndex = (i == contentListSize - 1) ? 0 : i;
                synchronized (this) {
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
        // Plays the first stored item of the station; returns false when the station has none.
        String stationId = KlugeUtil.unmangleStationId(selectedStation.getStationId());
        boolean isContentFindNext = false;
        List<ContentModel> contentModels = ContentModelDao.Instance.getContentListByUsrStationId(stationId, false);
        if(contentModels.size() > 0){
            setCurrentContent(StationUtil.contentImplFrom(selectedStation, contentModels.get(0)));
            requestPlayerPlayAction(null);
            isContentFindNext = true;
        }
        return isContentFindNext;
    }

    /**
     * Needs an id and a network. It stops playback and asks the session's station manager for the
     * station by that id; the answer arrives in infoRequestListener and plays as a discovery
     * station. Without network or id nothing happens.
     */
    private void getDiscoverStationDetailsForMyAHA(String smNid) {

        StationManager sm = null;
        if (SessionImpl.getInstance() != null) {
            sm = SessionImpl.getInstance().getStationManager();
        }

        if(smNid != null){
            if(NetworkUtils.isNetworkAvailable()) {
                ALog.e(TAG, "getDiscoverStationDetailsForMyAHA");
                StationManager hackStationManager = null;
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

        // Runs on caching-player completion. It may sleep for the playback delay, blocking the
        // calling thread for up to 10 s, and then does the server exchange and next-item choice on
        // a new thread.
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
            // Special station-manager entries follow the same up-next and LAST_PLAYED_STATION
            // handling as the forward action.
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
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String smNid = (new TinySharedPreferenceDB(mContext)).getString("LAST_PLAYED_STATION");
                        if (smNid != null && !smNid.isEmpty()) {
                            getDiscoverStationDetailsForMyAHA(smNid);
                        } else {
                            Player.initializeUpNextWithLastPlayedAsFirstFavorite();
                            ALog.i(TAG, "This is MyAHA Starting UpNext with first FAVOURITE as Last Played Station");
                            StationImpl currentStation = CurrentStation.Instance.getStation();
                            if (currentStation != null) {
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

        // The station-level FINISH_TRACK action decides whether the error shortcut below applies.
        ActionDefinitionImpl currentAction = currentStation.getActionDefinitionForString(
                ActionDefinitionType.FINISH_TRACK.getActionDefinitionString());
        if (currentStation != null && currentStation.usingNewProtocol) {
            logEventToServer(IEventType.EVENT_TYPE_LISTENED_TIME_UPDATE);
        }

        //After a playback error, skip forward instead of finishing the track
        if (getInstance().hasError() && currentAction != null) {
            getInstance().setHasError(false);
            requestPlayerForwardAction(null);
        } else {

            if (!currentStation.isDiscoveryStation()) {
                StationUtil.updateContentListForStationWithStationId(currentStation.getStationId());
            }

            if (currentContent.getIsGhostContent() && !currentStation.isDownloadsStation()) {
                // Ghost content is stopped and advanced locally without any server report.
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

                // A match at the last index is reset to -1, so playback wraps to index 0: with
                // size 4, a match at 3 plays 0. With no match (-1), index 0 plays. A one-item or
                // empty list ends with nextIndex not below the size, so the empty-content listener
                // is registered.
                if (foundIndex + 1 == contentListSize && contentListSize > 1) {
                    ALog.d(TAG, "currentContent is injected content " + currentContent.getInjectedContent());
                    foundIndex = -1;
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
                    currentStation.addListener(stationContentEmptyListener);
                }
                return;
            }

            // Cleared before the delay; a stop, pause, skip, reverse or seek during the sleep sets
            // it again and ends this method early.
            synchronized (this) {
                playbackDelayInterrupt = false;

            }

            setRepeatPlaybackMode(true);

            // A SYNC finish without a session id replaces the current content's text with
            // mSessionUnavailableString.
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
                    waitingFinishTrackDelay = true;
                    if (playbackDelayInterrupt) {
                        return;
                    }
                }
                try {
                    // Tenths of a second to milliseconds: a delay of 25 sleeps 2,500 ms.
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
                        // Station and content are read again on the new thread, since they may
                        // have changed during the delay.
                        StationImpl currentStation = CurrentStation.Instance.getStation();
                        ContentImpl currentContent = CurrentContent.Instance.getContent();
                        if (currentStation != null && currentContent != null) {
                            ActionDefinitionImpl currentAction = (ActionDefinitionImpl) currentContent.getActionDefinition(ContentAction.FINISH_TRACK);
                            //If there isn't a FINISH_TRACK action inside the CONTENT, grab one from the STATION

                            if (currentAction == null || (currentAction != null && currentAction.getAvailability() == ActionAvailability.NA)) {
                                currentAction = currentStation.getActionDefinitionForString(ActionDefinitionType.FINISH_TRACK.getActionDefinitionString());
                            }

                            if (currentAction != null) {

                                boolean syncResult = true;
                                long lastPlayedDuration = 0;
                                // Listened seconds since the last PLAYING stamp, after which the
                                // stamp is cleared.
                                if (lastPlayTSMilli > 0) {
                                    long lastPlayedDurationTSMilli = System.currentTimeMillis();

                                    lastPlayedDuration = (lastPlayedDurationTSMilli - lastPlayTSMilli) / 1000;
                                    lastPlayTSMilli = 0;
                                }
                                // SYNC or discover mode reports the finish synchronously, sending
                                // 0 seconds as -1, and saves the position as last played for
                                // non-discovery stations. Any other availability leaves syncResult
                                // true.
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
                                    syncResult = currentStation.requestStationFinishedTrack_SYNC(currentContent,
                                            ((long) myRange.getCurrentTime() == 0) ? -1 : (long) myRange.getCurrentTime(), myRange.getCurrentBytes(), lastPlayedDuration, new OnDemandResponseListener(ActionDefinitionType.FINISH_TRACK, null, currentContent));
                                    if (!currentStation.isDiscoveryStation()) {
                                        BookmarkingManager.Instance.setLastPlayedContentOffset(currentStation.getStationId(),
                                                currentContent.getContentId(), myRange.getCurrentBytes(), ((long) myRange.getCurrentTime() == 0) ? -1 : (long) myRange.getCurrentTime());
                                    }
                                }
                                // Success continues only while playback is still STOPPED; anything
                                // that started meanwhile takes precedence and this thread returns.
                                // ASYNC then queues the finish action before the next item is
                                // chosen.
                                if (syncResult) {
                                    ALog.d(TAG, "finishedPlayingContent syncResult is true");
                                    synchronized (NewStationPlayerImpl.this) {
                                        if (mPlaybackState != PlaybackState.PLAYBACK_STATE_STOPPED) {
                                            ALog.d(TAG, "finishedPlayingContent returning because playbackState is stopped");
                                            return;
                                        }
                                    }

                                    if (currentAction.getAvailability() == ActionAvailability.ASYNC) {
                                        ALog.d(TAG, "finishedPlayingContent currentAction.getAvailability() == ActionAvailability.ASYNC");
                                        queueAsyncAction(currentStation, currentContent, currentAction, lastPlayedDuration);
                                    }

                                    // prepare the next content after queuing the asynchronous action
                                    if (isAhaAppServiceRunning()) {
                                        // With the app service running, the last weather item ends
                                        // playback instead of moving on.
                                        if (!currentContent.getIsLastWeatherContent()) {
                                            maybePlayNextContent(currentStation, currentContent);
                                        }
                                    } else {
                                        maybePlayNextContent(currentStation, currentContent);
                                    }
                                } else if (!currentStation.isDiscoveryStation()) {
                                    // A refused SYNC finish on a non-discovery station stops with
                                    // ERROR and skips forward; on a discovery station nothing more
                                    // happens.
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
                        ALog.e(TAG, "", e);
                    }
                }
            }).start();
        }
    }

    /**
     * Deletes the item from the stored list and from the current station's injected content; a
     * current station must be set.
     */
    private void requestRemoveInjectContent(ContentImpl content) {
        if (content != null) {
            String usrStationId = KlugeUtil.unmangleStationId(CurrentStation.Instance.getStation().getStationId());
            ContentModelManager.Instance.deleteContent(usrStationId, content.getContentId());
            CurrentStation.Instance.getStation().requestRemoveInjectContent(content);
        }
    }

    /**
     * Content completed playback
     */
    private void finishedPlayingContent_unused_3_11_version() {
        // Completion handler: logs listened time, advances ghost content locally, waits for the
        // playback delay, then for old-protocol stations wraps through the in-memory list and for
        // new-protocol stations reports FINISH_TRACK and moves on in a background thread.
        ALog.d("NewStationPlayerImpl", "finishedPlayingContent_unused_3_11_version enter");

        if (CurrentStation.Instance.getStation() != null && CurrentStation.Instance.getStation().usingNewProtocol) {
            logEventToServer(IEventType.EVENT_TYPE_LISTENED_TIME_UPDATE);
        }

        if (CurrentContent.Instance.getContent() == null) {
            ALog.e("NewStationPlayerImpl", "returning from finished playing content because content was NULL");
            return;
        }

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

        synchronized (this) {
            playbackDelayInterrupt = false;
        }

        stopAndNotifyListeners(PlaybackStateChangeReason.NEXT_CONTENT);

        ALog.v("NewStationPlayerImpl", "Beginning wait for playback delay, delay is: " + playbackDelay);

        // Same delay handling as finishedPlayingContent: 1 to 100 tenths, cancellable through
        // playbackDelayInterrupt.
        if (playbackDelay > 0 && playbackDelay <= 100) {
            synchronized (this) {
                waitingFinishTrackDelay = true;
                if (playbackDelayInterrupt) {
                    return;
                }
            }
            try {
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

        if (!CurrentStation.Instance.getStation().usingNewProtocol) {
            ALog.d("NewStationPlayerImpl", "finishedPlayingContent_unused_3_11_version old protocol station");

            int indexOfCurrentContent = -1;
            int stationContentListSize = CurrentStation.Instance.getStation().getContentListCount();

            for (int i = 0; i < stationContentListSize; i++) {
                // A NullPointerException in the comparison sets the index to 0 and the scan
                // continues, so a later match still overrides it.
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

            // Next item, wrap to the first at the end, or STOPPED with reason STOP when the list
            // is empty.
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

        new Thread(new Runnable() {
            public void run() {
                try {
                    ActionDefinitionImpl currentAction = CurrentStation.Instance.getStation()
                            .getActionDefinitionForString(ActionDefinitionType.FINISH_TRACK.getActionDefinitionString());
                    long now;
                    now = System.currentTimeMillis();
                    long listenedTime = 0;
                    if (lastPlayTSMilli > 0) {
                        listenedTime = (now - lastPlayTSMilli) / 1000;

                        // reset
                        lastPlayTSMilli = 0;
                    }

                    boolean syncResult;
                    // SYNC is reported synchronously; every other availability counts as success.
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

                        // ASYNC builds the event JSON from the current position and queues it
                        // under a new tracking id; a JSON failure sends null parameters.
                        if (currentAction.getAvailability() == ActionAvailability.ASYNC) {
                            ALog.d("NewStationPlayerImpl",
                                    "finishedPlayingContent_unused_3_11_version currentAction.getAvailability() == ActionAvailability.ASYNC");
                            final long startWaitTime = System.currentTimeMillis() / 1000;
                            final ResponseWaiterImpl waiter = new ResponseWaiterImpl();
                            waiter.startWaitTime = startWaitTime;
                            String trackingToken;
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

                            // An injected current item is removed and index and size drop by one,
                            // as in the forward path.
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
                            StationAuthState authState = CurrentStation.Instance.getStation().getExternalAppState();
                            // At the end of the list the first item plays unless external
                            // authorization is REQUIRED, which stops with reason STOP.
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

        // Seconds offset saved by BookmarkingManager for this station and item; 0 without a
        // station or content.
        Station currentStation = CurrentStation.Instance.getStation();

        if (currentStation != null && content != null) {
            return BookmarkingManager.Instance.getSecondsOffset(currentStation.getStationId(),
                    content.getContentId());
        } else {
            return 0;
        }
    }

    /**
     * Set the aha connection state
     */
    public void setAhaAppServiceRunning(boolean isAhaAppServiceRunning) {

        // setting the value of Aha Service sdk.
        AhaServiceSingleton.getImplInstance().setIsAhaServiceRunning(isAhaAppServiceRunning);
        // The flag also switches the error-notification timer: started when the service runs,
        // cancelled when it stops.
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

        // The listener is notified only while the service runs and no notification was sent this
        // timer period. An error event with station id, content id, URL and service flag follows;
        // nothing is sent without station, content and session.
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

            // Every "OLD" is removed from the unmangled station id before it is sent.
            String contentAndBufferingInfo = "stationId:"
                    + KlugeUtil.unmangleStationId(stationId).replace("OLD", "") + "; " + "contentId:"
                    + currentStationContent.getContentId() + "; contentUrl:"
                    + currentStationContent.contentURL + "; Is_HU_Connected:"
                    + isAhaAppServiceRunning + "; Client audio playback error.";

            try {

                ALog.i("NewStationPlayerImpl", "Call to send EVENT_TYPE_CLIENT_PLAYBACK_ERROR to the server::"
                        + contentAndBufferingInfo);
                SessionImpl.getInstance().sendEventLog(
                        JsonHelper.createEventLogJsonObject(IEventType.EVENT_TYPE_CLIENT_PLAYBACK_ERROR, IEventSeverity.EVENT_SEVERITY_ERROR, contentAndBufferingInfo), true);
            } catch (JSONException e) {
                ALog.e("NewStationPlayerImpl", "Error in EVENT_TYPE_CLIENT_PLAYBACK_ERROR in eventObject", e);
            }
        }
    }

    /**
     * Only one listener is kept; a new one replaces the previous.
     */
    public void addPlaybackErrorListener(
            IPlaybackErrorListener playbackErrorListener) {
        this.mIPlaybackErrorListener = playbackErrorListener;
    }

    public void removePlaybackErrorListener() {
        this.mIPlaybackErrorListener = null;
    }

    /**
     * Replaces any running timer with a new one that fires immediately and then every 10,000 ms on
     * the Timer's own thread, re-arming the notification each time.
     */
    public void startPlayBackErrorTimer() {
        ALog.i("NewStationPlayerImpl", "startPlayBackErrorTimer");
        try {
            if (playbackErrorTimer != null) {
                ALog.i("NewStationPlayerImpl", "cancel and restart timer");
                playbackErrorTimer.cancel();
                playbackErrorTimer = null;
            }
            playbackErrorTimer = new Timer();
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

    /**
     * Cancels and drops the timer; does nothing when none is running.
     */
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
        // Sends a listened-time event only with a session and an open listened interval of at
        // least 3 s: playing since 100,000 ms and called at 104,500 ms reports 4.5 s, while a call
        // at 102,000 ms sends nothing. lastPlayTSMilli is left unchanged, so callers still compute
        // their own listened seconds.
        long currentServerSuppliedStationListenedTimeMilli = System.currentTimeMillis();

        if (SessionImpl.getInstance() == null) {
            return;
        }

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
        float listenTimeSeconds = (currentServerSuppliedStationListenedTimeMilli - lastPlayTSMilli) / 1000.0F;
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

        // The content's parent station and its description are dereferenced directly, so they must
        // be present.
        String contentProviderName = currentContent.getParentStation().getStationDescription()
                .getStationContentProviderName();
        String contentProviderURL = null;
        if (currentContent.getParentStation().getStationDescription().getContentProviderLogoURL() != null) {
            contentProviderURL = currentContent.getParentStation().getStationDescription()
                    .getContentProviderLogoURL();
        }

        // Fields are joined with "; " in a fixed order, and a missing station name, title, artist,
        // artwork URL, provider name or provider logo URL becomes "NA", so each field keeps its
        // position.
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
                    JsonHelper.createEventLogJsonObject(IEventType.EVENT_TYPE_LISTENED_TIME_UPDATE, IEventSeverity.EVENT_SEVERITY_NOTIFY, last30sReportSb.toString()), false);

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
        // CopyOnWriteArrayList accepts the same listener twice; remove then drops one occurrence.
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
        // The first argument wins when non-empty, then the second; with neither, every listener
        // gets the station title, and a missing station is absorbed by the caught
        // NullPointerException.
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

    /**
     * Sends the text to the caching player's handler as META_DATA, sets it as the content's first
     * description (the station title when empty), notifies the station's detail listeners and
     * reports listened time. Requires a current station whenever content is set.
     */
    private void updateContentDescription(String contentDescription) {
        log("AHA Inside updateContentDescription");

        Message message = CachingPlayer.messageHandler.obtainMessage();
        message.arg1 = CachingPlayer.META_DATA;
        message.obj = contentDescription;
        CachingPlayer.messageHandler.sendMessage(message);

        ContentImpl currentContent = CurrentContent.Instance.getContent();

        if (currentContent != null) {

            if (TextUtils.isEmpty(contentDescription)) {
                currentContent.setDescription1(CurrentStation.Instance.getStation().getStationDescription()
                        .getTitleName());
            } else {
                currentContent.setDescription1(contentDescription);
            }
            CurrentStation.Instance.getStation().notifyContentDetailsChangedListeners(currentContent);
            reportListenedTimeUpdate();

        }
    }

    /**
     * Shows the given text as title and first description, clears the second description and
     * relevance text, and hands the changed content to CurrentContent's session-null setter.
     */
    private void updateContentDescriptionForSessionNull(String contentDescription) {
        log("AHA Inside updateContentDescriptionForSessionNull");
        Message message = CachingPlayer.messageHandler.obtainMessage();
        message.arg1 = CachingPlayer.SESSION_NULL;
        message.obj = contentDescription;
        CachingPlayer.messageHandler.sendMessage(message);

        ContentImpl currentContent = CurrentContent.Instance.getContent();

        if (currentContent != null) {

            currentContent.setTitle(contentDescription);
            currentContent.setDescription1(contentDescription);
            currentContent.setDescription2("");
            currentContent.setRelevanceInfo("");

            CurrentContent.Instance.setContentForcedForSessionNullCase(currentContent);
        }
    }

    /**
     * Toast.makeText needs a thread with a Looper, so call this from the main thread.
     */
    public void showToast(String name) {
        Toast.makeText(mContext, name , Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts station models; a null or empty list gives an empty list.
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

    /**
     * Converts content models against the current station; a null or empty list gives an empty
     * list.
     */
    private List<ContentImpl> getContentImplList(List<ContentModel> contentModels)
    {
        List<ContentImpl> contents = new ArrayList<ContentImpl>();
        if (contentModels != null && !contentModels.isEmpty())
        {
            for (ContentModel content : contentModels)
                contents.add(StationUtil.contentImplFrom(CurrentStation.Instance.getStation(),content));
        }
        return contents;
    }

    @Override
    public void playStationWrapper(final Station station)
    {
        // Recording the id first makes older station callbacks drop their work. If the user had
        // stopped playback, the station opens without starting audio.
        setLatestSelectedStationId(station.getStationId());
        if(getIfUserStoppedPlayState())
        {
            setIfOpenStationButNotPlayback(true);
        }
        playStation(station,true);
    }

    public void playDownloadsStation(final Station station,final ContentImpl content)
    {
        ALog.d("NewStationPlayerImpl","playDownloadsStation");
        // Also set flag that more content request
        // is not in progress.
        setRequestMoreContentInProgress(false);
        // Stops current playback and closes the old station, unless it is LBS, with the given
        // content's id; then sets the station without automatic selection and plays the given
        // content directly.
        requestPlayerStopAction(null);
        final StationImpl oldStation = (StationImpl) getStation();
        String contentId = null;
        if (station != null && oldStation != null && !oldStation.getStationId().equals(station.getStationId()))
        {
            if (StationClass.LBS.equals(oldStation.getStationClass()))
            {
                ALog.e("NewStationPlayerImpl","Closed station was LBS station");
            }
            else
            {
                ALog.e("NewStationPlayerImpl","Closed station was NOT LBS station");
                if(content != null)
                    contentId = content.getContentId();

                oldStation.requestStationClose(null, contentId, true);
            }
        }
        setStation(station, false);
        setIfUserStoppedPlayState(false);
        if(station != null)
        {
            CurrentContent.Instance.setContent(content);
            requestPlayerPlayAction(null);
        }
        else
            log("Downloads Playback: station is null or no content");
    }

    public void playDiscoveryStation(final Station station, final String contentId, boolean restore)
    {
        // Forgets injection bookkeeping and turns discover mode off locally before switching. The
        // old station is closed unless it is LBS, then the first item of the new station's list
        // plays; an empty list only logs.
        mOldContentBeforeInjectForPrevious = null;
        mOldContentBeforeInject = null;
        ALog.d("NewStationPlayerImpl","playDiscoveryStation");

        // Also set flag that more content request
        // is not in progress.
        setIsDiscoverModeEnabled(false);
        setRequestMoreContentInProgress(false);
        final StationImpl oldStation = (StationImpl) getStation();
        String contentIdForClose = null;
        if (station != null && oldStation != null && !oldStation.getStationId().equals(station.getStationId()))
        {
            if (StationClass.LBS.equals(oldStation.getStationClass()))
            {
                ALog.e("NewStationPlayerImpl","Closed station was LBS station");
            }
            else
            {
                ALog.e("NewStationPlayerImpl","Closed station was NOT LBS station");
                if(contentId != null)
                    contentIdForClose = contentId;

                oldStation.requestStationClose(null, contentIdForClose, true);
            }
        }
        setStation(station, false);
        setIfUserStoppedPlayState(false);
        // Content is set directly rather than through setCurrentContent, so no stop happens here;
        // PlayerPlayRunnable stops any running item before starting.
        if(station != null && station.getContentListCount() > 0)
        {
            final ContentImpl content = (ContentImpl) station.getContentList().get(0);
            CurrentContent.Instance.setContent(content);
            requestPlayerPlayAction(null);
        }
        else
            log("StationInfoResponse: station is null or no content");

        // Special station-manager stations are not saved as last played; others store their
        // station-manager id and icon URL under the LAST_PLAYED_STATION keys.
        if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null && station != null && station.getStationManagerId() != null
                    && (station.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaSMId()) || station.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaUpNextSMId())))
        {
            ALog.i("NewStationPlayerImpl","This is MyAHA station... Do not save as LastPlayed");
            return;
        }

        TinySharedPreferenceDB tsp = new TinySharedPreferenceDB(mContext);
        if(station != null && station.getStationDescription() != null && station.getStationDescription().getSmId() != null)
        {
            tsp.putString("LAST_PLAYED_STATION" , station.getStationDescription().getSmId());
            if(station.getStationDescription().getIconURL() != null)
            {
                tsp.putString("LAST_PLAYED_STATION_IMAGE" , station.getStationDescription().getIconURL());
            }
        }
    }

    @Override
    public void playStation(final Station station, final boolean restoreState)
    {
        ALog.d("NewStationPlayerImpl","playStation");
        // Resets injection bookkeeping and, when discover mode was on, asks the server to turn it
        // off before clearing it locally. Playback stops only when the station differs from the
        // current one. station must not be null.
        mOldContentBeforeInjectForPrevious = null;
        mOldContentBeforeInject = null;
        if(isDiscoverModeEnabled())
        {
            turnOffDiscoverMode(null);
        }
        setIsDiscoverModeEnabled(false);
        // Also set flag that more content request
        // is not in progress.
        setRequestMoreContentInProgress(false);
        if(!station.equals(CurrentStation.Instance.getStation()))
        {
            requestPlayerStopAction(null);
        }
        final ContentImpl oldContent = CurrentContent.Instance.getContent();
        final String oldContentId = (oldContent == null) ?
                null : oldContent.getContentId();
        final StationImpl oldStation = (StationImpl) getStation();
        String contentId = null;
        // Switching stations: performance data for the old station is logged, then the old station
        // is closed with the old content id unless it is LBS.
        if (station != null && oldStation != null && !oldStation.getStationId().equals(station.getStationId()))
        {
            if (SessionImpl.getInstance() != null && PerformanceData.Instance.getContentId() != null) // Updating the data when the station is switched
            {
                PerformanceData.Instance.setStationManagerId(oldStation.getStationDescription().getSmId());
                String StCurrentStationName = oldStation.getStationDescription().getName();
                try
                {
                    // Every comma is removed from the station name before it is logged.
                    if (StCurrentStationName != null)
                        StCurrentStationName = (oldStation.getStationDescription().getName().replaceAll("[,]", ""));
                }
                catch (Exception e)
                {
                    Log.e("Error : playStation", "stoppedCurrentStationName", e);
                }
                PerformanceData.Instance.setStationName(StCurrentStationName);

                PerformanceData.Instance.setTimeToPlayContent(mTimeWhenContentStartedPlaying - mTimeWhenContentStartedLoading);
                PerformanceData.Instance.setCarrierName(TelephonyUtils.getNetworkOperatorName());
                PerformanceData.Instance.setSignalStrengh(signalStrength);
                PerformanceData.Instance.setAndroidOSVersionName(Build.VERSION.RELEASE);
                PerformanceData.Instance.setApplicationBuildVersionName(AppSettings.getAppVersionName());
                PerformanceData.Instance.setNetworkType(NetworkUtils.getConnectivityTypeName());

                // Timestamp formatted in UTC as yyyy-MM-dd HH:mm:ss.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                PerformanceData.Instance.setUTCtimeStamp(formatter.format(new Date()));
                PerformanceData.Instance.logPerfomanceData(PerformanceData.Instance.toString());
            }
            if (StationClass.LBS.equals(oldStation.getStationClass()))
            {
                ALog.e("NewStationPlayerImpl","Closed station was LBS station");
            }
            else
            {
                ALog.e("NewStationPlayerImpl","Closed station was NOT LBS station");
                if(oldContentId != null)
                    contentId = oldContentId;

                oldStation.requestStationClose(null, contentId, true);
            }
        }
        // The station is set with restoreState as autoPlay, so stored content is chosen before the
        // open request.
        setStation(station, restoreState);
        PerformanceData.Instance.resetValues();
        resetPerformanceDataTimeValues();
        setIfUserStoppedPlayState(false);
        // SYNC open: the response arrives through the callback below. Otherwise the request is
        // sent without a callback and playback is attempted at once.
        if(station != null && station.getActionDefinition(StationAction.OPEN).getAvailability() ==
                ActionAvailability.SYNC)
        {
            log("playStation(Station,restoreState) SYNC");
            mTimeWhenStationOpenRequestFired = System.currentTimeMillis();
            PerformanceData.Instance.setStationOpenRequestFired(mTimeWhenStationOpenRequestFired);

            ALog.d("NewStationPlayerImpl","AHA SYNC playStation() mTimeWhenStationOpenRequestFired="+mTimeWhenStationOpenRequestFired);
            PerformanceData.Instance.setIsSentImmediate(true);
            PerformanceData.Instance.setRequestType("SYNC");
            station.requestStationOpen(new Station.CallbackStationOpen()
            {
                @Override
                public void onStationOpenResponse(final Station station, final ResponseStatus status)
                {
                    // Runs under mLockObject; a response for a station other than the latest
                    // selected one is ignored.
                    synchronized (mLockObject)
                    {
                        log("playStation(Station,restoreState) SYNC, " +
                                "onStationOpenResponse status.isSuccess() = "+status.isSuccess() + ", " +
                                "station.getContentListCount() = "+station.getContentListCount());

                        if (mLatestStationId != null && station != null && !station.getStationId().equals(mLatestStationId))
                        {
                            ALog.w("NewStationPlayerImpl","onStationOpenResponse: Already another station started..so ignore this");
                            return;
                        }
                        setStation(station, restoreState);
                        if (status.isSuccess())
                        {
                            if(station != null)
                            {
                                // On success the station is reloaded from the database and set
                                // again with automatic selection; with content it plays, without
                                // it the empty-content listener waits.
                                final Station checkStation = StationUtil.getByUsrStationId(station.getStationId());
                                if(checkStation != null)
                                {
                                    setStation(checkStation, true);
                                    if (checkStation.getContentListCount() > 0)
                                    {
                                        mTimeWhenStationWasSetOnPlayer = System.currentTimeMillis();
                                        ALog.d("NewStationPlayerImpl","AHA SYNC playStation() mTimeWhenStationWasSetOnPlayer="+mTimeWhenStationWasSetOnPlayer);
                                        PerformanceData.Instance.setTimeToSetStationOnPlayer(mTimeWhenStationWasSetOnPlayer - PerformanceData.Instance.getStationOpenHttpRequestComplete());
                                        requestPlayerPlayAction(null);
                                    }
                                    else
                                    {
                                        ALog.i("NewStationPlayerImpl","Adding Stationlistener in NewStationplayerImpl for staion getContentListCount is 0");
                                        checkStation.addListener(stationContentEmptyListener);
                                    }
                                }
                                else
                                    log("onStationOpenResponse: station not found in db.");
                            }
                        }
                        else
                        {
                            // A failed open is retried by calling playStation again while the
                            // service is logged in; each further failure repeats the retry.
                            if(AhaServiceSingleton.getImplInstance().getServiceState() == AhaService.SERVICE_STATE_LOGGED_IN)
                            {
                               log("Station Could not be opened so try again..session available");
                                playStation(station, true);
                            }
                            else
                            {
                                log("Station Could not be opened ..session NOT available");
                            }
                        }
                    }
                }
            });
        }
        else
        {
            synchronized (mLockObject)
            {
                if(station != null)
                {
                    if (mLatestStationId != null && station != null && !station.getStationId().equals(mLatestStationId))
                    {
                        ALog.w("NewStationPlayerImpl", "AsyncStationOpen: Already another station started..so ignore this");
                        return;
                    }
                    log("playStation(Station,restoreState) ASYNC");
                    PerformanceData.Instance.setRequestType("ASYNC");
                    mTimeWhenStationOpenRequestFired = System.currentTimeMillis();
                    PerformanceData.Instance.setStationOpenRequestFired(mTimeWhenStationOpenRequestFired);

                    ALog.d("NewStationPlayerImpl","AHA ASYNC playStation() mTimeWhenStationOpenRequestFired="+mTimeWhenStationOpenRequestFired);
                    station.requestStationOpen(null);
                    // Queue time and response time are both computed from the same two stamps
                    // around requestStationOpen(null).
                    mTimeWhenOpenResponseReceived = System.currentTimeMillis();

                    PerformanceData.Instance.setTimeInQueue(mTimeWhenOpenResponseReceived - mTimeWhenStationOpenRequestFired);
                    PerformanceData.Instance.setTimeToReceiveResponse(mTimeWhenOpenResponseReceived - mTimeWhenStationOpenRequestFired);
                    setStation(station, restoreState);
                    mTimeWhenStationWasSetOnPlayer = System.currentTimeMillis();
                    ALog.d("NewStationPlayerImpl","AHA ASYNC playStation() mTimeWhenStationWasSetOnPlayer="+mTimeWhenStationWasSetOnPlayer);
                    PerformanceData.Instance.setTimeToSetStationOnPlayer(mTimeWhenStationWasSetOnPlayer - mTimeWhenOpenResponseReceived);
                    if (station.getContentListCount() > 0)
                    {
                        log("playStation(Station,restoreState) ASYNC has content");
                        PerformanceData.Instance.setIsSentImmediate(false);
                        requestPlayerPlayAction(null);
                    }
                    else
                    {
                        log("playStation(Station,restoreState) ASYNC NO content, smId = " + station.getStationDescription().getSmId());
                        PerformanceData.Instance.setIsSentImmediate(true);
                        ALog.i("NewStationPlayerImpl", "Adding Stationlistener in NewStationplayerImpl for staion ASYNC NO content");
                        station.addListener(stationContentEmptyListener);
                    }
                }
            }
        }

        // Sends the current discover-mode flag, now false, to the server.
        updateDiscoverModeStatus(null);
        if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null && station != null && station.getStationManagerId() != null
                    && (station.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaSMId()) || station.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaUpNextSMId())))
        {
            ALog.i("NewStationPlayerImpl","This is MyAHA station... Do not save as LastPlayed");
            return;
        }

        // LBS stations, like special stations, are not saved as last played.
        if (station != null && StationClass.LBS.equals(station.getStationClass()) )
        {
            ALog.i("NewStationPlayerImpl","This is LBS station... Do not save as LastPlayed");
            return;
        }

        TinySharedPreferenceDB tsp = new TinySharedPreferenceDB(mContext);
        if(station != null && station.getStationDescription() != null && station.getStationDescription().getSmId() != null)
        {
            tsp.putString("LAST_PLAYED_STATION" , station.getStationDescription().getSmId());
            if(station.getStationDescription().getIconURL() != null)
            {
                tsp.putString("LAST_PLAYED_STATION_IMAGE" , station.getStationDescription().getIconURL());
            }
        }
    }

    /** ---------------------------------------------------------------
     * -------------------------- Player Class Methods ---------------
     */
    @Override
    public void setNetworkConnectivity(boolean hasActiveNetwork)
    {
        ALog.v("NewStationPlayerImpl","Player got network state change event:"+hasActiveNetwork);
        ALog.v("NewStationPlayerImpl","hasActiveNetwork=" + this.hasActiveNetwork + ("attemptedToPlayUnderNoNetwork="+attemptedToPlayUnderNoNetwork));
        //Play Attempted but no active network may be cold start, on network restored initiate play
        if (!this.hasActiveNetwork && hasActiveNetwork)
        {
            // When connectivity returns after a play attempt without network, one play is
            // requested and the method returns before the new value is stored or passed to the
            // caching player.
            if(attemptedToPlayUnderNoNetwork)
            {
                attemptedToPlayUnderNoNetwork = false;
                ALog.v("NewStationPlayerImpl","RequestPlayerPlayAction from setNetworkConnectivity");
                requestPlayerPlayAction(null);
                return;
            }
        }
        //Play attempted but no active network. track if play was requested before a threshold value
        else if (!hasActiveNetwork)
        {
            if(System.currentTimeMillis() - 0L < 4000L)
            {
                attemptedToPlayUnderNoNetwork = true;
            }
        }

        // Stores the value and passes it on to the caching player.
        this.hasActiveNetwork = hasActiveNetwork;
        ALog.v("NewStationPlayerImpl","hasActiveNetwork=" + this.hasActiveNetwork );
        if(usingCachingPlayer)
            cachingPlayer.setNetworkConnectivity(this.hasActiveNetwork);
    }

    @Override
    public void setContentPlaybackDelay(int delay)
    {
        // Tenths of a second; only 1 to 100 delay the next item.
        playbackDelay = delay;
    }

    public boolean getIsPlayLocalfile()
    {
            return cachingPlayer.getIsLocalFile();
    }

    public boolean getIsFileCached()
    {
        return cachingPlayer.isFileCached();
    }

    public boolean getSeekStatus()
    {
        return isSeekSuccess;
    }

    public void setSeekStatus(boolean seekStatus)
    {
        isSeekSuccess = seekStatus;
    }

    public boolean hasError()
    {
        return hasError;
    }

    public void setHasError(boolean hasError)
    {
        this.hasError = hasError;
    }

    public void setLatestSelectedStationId(String id)
    {
        mLatestStationId = id;
    }

    @Override
    public void requestSessionRenew()
    {
        // Does nothing when ssoModeActive is set; the guest-mode preference is only logged.
        // Without the app service the renew carries every stored station's versions and
        // last-played data, otherwise an empty array. A session instance must exist.
        ALog.i("NewStationPlayerImpl", "requestSessionRenew called ssoModeActive - " + ssoModeActive);
        // to check sso mode or not
        SharedPreferences settings = mContext.getSharedPreferences("com.tallatix.android.AhaRadio", Context.MODE_PRIVATE);
        boolean ssoModeActive2 = settings.getBoolean("isGuestModeEnabled", false);
        ALog.e("NewStationPlayerImpl", "original ssoModeActive=" + ssoModeActive2);
        if (!ssoModeActive)
        {
            ALog.i("NewStationPlayerImpl", "Normal Session Renew");
            JSONArray stationsJsonArray = null;

            if (!isAhaAppServiceRunning())
            {
                ALog.i("NewStationPlayerImpl", "HU not connected, getting station info from db");
                stationsJsonArray = getAllStationFromDB();
            }
            else
            {
                ALog.i("NewStationPlayerImpl", "HU connected, requesting all station info from server");
                stationsJsonArray = new JSONArray();
            }
            SessionImpl.getInstance().requestSessionRenew(stationsJsonArray);
        }

    }

    public void setSsoModeActive(boolean value)
    {
        ssoModeActive = value;
        Log.d("NewStationPlayerImpl", "NewStationImpl ssoModeActive - " + ssoModeActive);
    }

    @Override
    public void storeContentInfoInDB()
    {
        ALog.i("NewStationPlayerImpl", "storeContentInfo called");
        // return early under the following conditions
        final StationImpl station = CurrentStation.Instance.getStation();
        // Discovery and special station-manager stations are not bookmarked; nothing is stored
        // without content and station, or while playback is STOPPED.
        if (station != null)
        {
            if (station.isDiscoveryStation())
                return;

            if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null && station.getStationManagerId() != null
                        && (station.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaSMId()) || station.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaUpNextSMId())))
            {
                ALog.i("NewStationPlayerImpl", "storeContentInfoInDB:: This is MyAHA station... Do not bookmark it");
                return;
            }
        }
        ContentImpl content = CurrentContent.Instance.getContent();
        if (content == null || station == null || getPlaybackState() == PlaybackState.PLAYBACK_STATE_STOPPED)
            return;
            String usrStationId = station.getStationId();
            // bookmark content
            // get contentId
            String contentId = content.getContentId();

            // The position is read while playback is not stopped, so getAvailableTime returns a
            // real range.
            final TimeRange currentAvailableTime = getAvailableTime();
            // get elapsedTime
            long elapsedTime = (long) currentAvailableTime.getCurrentTime();

            // get elapsedBytes
            long elapsedBytes = currentAvailableTime.getCurrentBytes();

            // Every "NEW" is removed from the station id, and the same values are written to the
            // station row and the content row.
            usrStationId = Util.replace(usrStationId,"NEW","");
            final StationModel stationModel = new StationModel();
            stationModel.setUsrStationId(usrStationId);
            stationModel.setLastPlayedContent(contentId);
            stationModel.setLastPlayedContentElapsedTime(elapsedTime);
            stationModel.setLastPlayedContentElapsedBytes(elapsedBytes);
            StationModelDao.Instance.setLastPlayedContentInfo(stationModel);

            final ContentModel model = new ContentModel();
            model.setUsrStationId(usrStationId);
            model.setContentId(contentId);
            model.setElapsedTime(elapsedTime);
            model.setElapsedBytes(elapsedBytes);
            ContentModelDao.Instance.updateLastPlayedContentInfo(model);
    }

    public JSONArray getAllStationFromDB() {
        ALog.i("NewStationPlayerImpl", "getAllStationFromDB called");
        // One JSON object per stored station. org.json removes a key whose value is put as null,
        // so missing ids and versions are left out, while a missing date and zero elapsed values
        // are written as 0. A JSON error returns null.
        JSONArray stationsArray = new JSONArray();
        try {
            List<StationModel> stationList = StationModelDao.Instance.getAll();
            ALog.i("NewStationPlayerImpl", "Size of the StationList before session renew::" + stationList.size());
            for (StationModel model : stationList) {
                JSONObject station = new JSONObject();
                if (model.getUsrStationId() != null) {
                    ALog.i("NewStationPlayerImpl", "User Station ID:::" + model.getUsrStationId());
                    station.put("usrStationId", model.getUsrStationId());
                } else {
                    station.put("usrStationId", null);
                }

                if (model.getStationStateVer() != null) {
                    ALog.i("NewStationPlayerImpl", "Station State Version:::" + model.getStationStateVer());
                    station.put("stateVer", model.getStationStateVer());
                } else {
                    station.put("stateVer", null);
                }

                if (model.getContentVersion() != null) {
                    ALog.i("NewStationPlayerImpl", "Content Version:::" + model.getContentVersion());
                    station.put("contentVer", model.getContentVersion());
                } else {
                    ALog.i("NewStationPlayerImpl", "Content Version is null for station id::" + model.getUsrStationId());
                    station.put("contentVer", null);
                }

                if (model.getDescriptionVer() != null) {
                    ALog.i("NewStationPlayerImpl", "Description Version:::" + model.getDescriptionVer());
                    station.put("descriptionVer", model.getDescriptionVer());
                } else {
                    ALog.i("NewStationPlayerImpl", "Description Version is null for station id:::" + model.getUsrStationId());
                    station.put("descriptionVer", null);
                }

                if (model.getLastPlayedContent() != null) {
                    ALog.i("NewStationPlayerImpl", "Last Played Content::" + model.getLastPlayedContent());
                    station.put("lastPlayedContent", model.getLastPlayedContent());
                } else {
                    ALog.i("NewStationPlayerImpl", "Last Played Content is null for station id:::" + model.getUsrStationId());
                    station.put("lastPlayedContent", null);
                }

                if (model.getLastPlayedContentDate() != null) {
                    ALog.i("NewStationPlayerImpl", "Last Played Content date::" + model.getLastPlayedContentDate());
                    station.put("lastPlayedContentDate", model.getLastPlayedContentDate());
                } else {
                    ALog.i("NewStationPlayerImpl", "Last Played Content date is null for station id:::" + model.getUsrStationId());
                    station.put("lastPlayedContentDate", 0);
                }

                if (model.getLastPlayedContentElapsedBytes() != 0) {
                    ALog.i("NewStationPlayerImpl", "Last Played Elapsed Bytes::" + model.getLastPlayedContentElapsedBytes());
                    station.put("lastPlayedContentElapsedBytes", model.getLastPlayedContentElapsedBytes());
                } else {
                    ALog.i("NewStationPlayerImpl", "Last Played Content Elapsed Bytes is 0 for station id:::" + model.getUsrStationId());
                    station.put("lastPlayedContentElapsedBytes", 0);
                }

                if (model.getLastPlayedContentElapsedTime() != 0) {
                    ALog.i("NewStationPlayerImpl", "Last Played Elapsed Time::" + model.getLastPlayedContentElapsedTime());
                    station.put("lastPlayedContentElapsedTime", model.getLastPlayedContentElapsedTime());
                } else {
                    ALog.i("NewStationPlayerImpl", "Last Played Content Elapsed Time is 0 for station id:::" + model
                    .getUsrStationId());
                    station.put("lastPlayedContentElapsedTime", 0);
                }
                stationsArray.put(station);
            }
            return stationsArray;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setPlayerWasPlaying(boolean playerWasPlaying) {
        mWasPlaying = playerWasPlaying;
    }

    public boolean IsPlayerWasPlaying() {
        return mWasPlaying;
    }

    public void setPlaybackRemainingTime(int remainingTime) {
        mPlaybackRemainingTime = remainingTime;
    }

    public int getPlaybackRemainingTime() {
        return mPlaybackRemainingTime;
    }

    private void runOnUiThread(Runnable action) {
        // Posts to the main-looper handler; the action runs later on that thread, not inline.
        mHandler.post(action);
    }

    /**
     * True adds the current content URL once, null when there is no URL; false clears the whole
     * vector.
     */
    public void addURLToVectorIfAllBytesWritten(boolean isAllBytesWritten) {
        if (isAllBytesWritten) {
            String playingURL = null;
            Content content = CurrentContent.Instance.getContent();
            if (content != null && content.getContentURL() != null) {
                playingURL = content.getContentURL().toString();
            }

            if (!mPlayingURLVector.contains(playingURL)) {
                mPlayingURLVector.add(playingURL);
            }
        } else {
            mPlayingURLVector.clear();
        }
    }

    @Override
    public List getContentFromDatabase(String usrStationID) {
        // Maps each stored item to a ContentModelImpl carrying its id and elapsed values; null
        // when the station has no stored items.
        List<ContentModel> contentList = ContentModelDao.Instance.getContentListByUsrStationId
                (usrStationID, false);
        if (contentList != null && contentList.size() > 0) {

            List returnedContentList = new ArrayList<>(contentList.size());
            for (int i = 0; i < contentList.size(); i++) {
                ContentModel contentModel = contentList.get(i);
                if (contentModel != null) {
                    ContentModelImpl model = new ContentModelImpl();
                    model.setContentId(contentModel.getContentId());
                    model.setElapsedBytes(contentModel.getElapsedBytes());
                    model.setElapsedTime(contentModel.getElapsedTime());
                    model.setElapsedTimestamp(contentModel.getElapsedTimestamp());

                    returnedContentList.add(model);
                }
            }
            return returnedContentList;
        }
        return null;

    }

    public void setSessionUnavailableString(String str) {
        mSessionUnavailableString = str;
    }

    private String getSessionUnavailableString() {
        return mSessionUnavailableString;
    }

    public boolean isPlayerDownloadInProgress() {

        return isPlayerDownloading;
    }

    @Override
    @Deprecated
    public void finishStationPlayer() {
    }

    public void setPlayerDownloadProgress(boolean status) {
        // Ending the download wakes every thread waiting on playerDownloadingObject; notifyAll is
        // called while holding that monitor, as Object.notifyAll requires.
        isPlayerDownloading = status;
        // Wake up threads waiting for the download to finish.
        if (!isPlayerDownloading) {
            synchronized (playerDownloadingObject) {
                try {
                    ALog.i("NewStationPlayerImpl", "Notifying playerDownloadingObject object");
                    playerDownloadingObject.notifyAll();
                } catch (IllegalMonitorStateException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void setIsDiscoverModeEnabled(boolean isDiscoverModeEnabled) {
        this.mIsDiscoverModeenabled = isDiscoverModeEnabled;
    }

    @Override
    public boolean isDiscoverModeEnabled() {
        return this.mIsDiscoverModeenabled;
    }

    public void addDiscoverModeChangeListener(IDiscoverModeChangeListener listener) {
        mUpdateDiscoverModeListeners.add(listener);

    }

    public boolean removeDiscoverModeChangeListener(IDiscoverModeChangeListener listener) {
        return mUpdateDiscoverModeListeners.remove(listener);

    }

    @Override
    public ResponseWaiter updateDiscoverModeStatus(IUpdateDiscoverModeStatusListener listener) {
        // Sends the local discover-mode flag with -1 for the position fields. The
        // SET_DISCOVER_MODE response sets the local flag from the station's status and calls the
        // listener; without a station the waiter finishes immediately.
        final ResponseWaiterImpl responseWaiter = new ResponseWaiterImpl();
        ALog.i("NewStationPlayerImpl", "updateDiscoverModeStatus called");
        responseWaiter.startWaitTime = System.currentTimeMillis() / 1000;
        final StationImpl currentStation = CurrentStation.Instance.getStation();
        final ContentImpl currentContent = CurrentContent.Instance.getContent();
        if (currentStation != null) {
            currentStation.requestUpdateDiscoverModeAction(responseWaiter, currentContent, -1, -1, -1, isDiscoverModeEnabled(),
                    new OnDemandResponseListener(ActionDefinitionType.SET_DISCOVER_MODE, listener, currentContent));
        } else {
            responseWaiter.hasFinished = true;
        }
        return responseWaiter;
    }

    private ResponseWaiter turnOffDiscoverMode(IUpdateDiscoverModeStatusListener listener) {
        // Like updateDiscoverModeStatus, but the flag sent is always false.
        final ResponseWaiterImpl responseWaiter = new ResponseWaiterImpl();
        ALog.i("NewStationPlayerImpl", "turnOffDiscoverMode:: turn off discoverMode while switching station");
        responseWaiter.startWaitTime = System.currentTimeMillis() / 1000;
        final StationImpl currentStation = CurrentStation.Instance.getStation();
        final ContentImpl currentContent = CurrentContent.Instance.getContent();
        if (currentStation != null) {
            currentStation.requestUpdateDiscoverModeAction(responseWaiter, currentContent, -1, -1, -1, false,
                    new OnDemandResponseListener(ActionDefinitionType.SET_DISCOVER_MODE, listener, currentContent));
        } else {
            responseWaiter.hasFinished = true;
        }
        return responseWaiter;
    }

    /**
     * Broadcasts the playback event intent with an event id, a version and a JSON string holding
     * application, type, station, track and state.
     */
    public void createEventJsonObject(String applicationName, String stationName,
                                      String trackName, String trackStateName,
                                      String contentTypeName) throws JSONException {
        // Information packed into the JSON sent with the intent:
        //   application, type, station, track and state.
        Intent intent = new Intent("com.quavorio.acp.action.ACP_EVENT");
        intent.putExtra("com.quavorio.acp.extra.EVENT_ID", "AppPlayback");
        intent.putExtra("com.quavorio.acp.extra.EVENT_VERSION", "1.0");
        Bundle extras = new Bundle();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("application", applicationName);
        jsonObj.put("type", contentTypeName);
        jsonObj.put("station", stationName);
        jsonObj.put("track", trackName);
        jsonObj.put("state", trackStateName);


        ALog.i("NewStationPlayerImpl", "Event JsonObject=" + jsonObj);
        ALog.i("NewStationPlayerImpl", "Event JsonString=" + jsonObj.toString());
        intent.putExtra("com.quavorio.acp.extra.JSON_DATA", jsonObj.toString());

        mContext.sendBroadcast(intent);
    }

    public void sendPlayBackEvent(String stateStr) {


        // Maps a PlaybackState name, ignoring case, to buffering, playing, paused or stopped; null
        // or unknown names return. Buffering sends nothing, and an event needs a station with a
        // name and content with a title.
        ALog.d("NewStationPlayerImpl", "StationPlayerCachingPlayingListener.onStateChanged " + stateStr);
        /*
        The "state" parameter of the event, one of:
                 buffering: files are being downloaded and nothing is played
                 playing: track is being played
                 paused: playback is paused
                 stopped: playback is stopped
         */
        String state = "buffering";
        PlaybackState bufferingState = PlaybackState.PLAYBACK_STATE_BUFFERING;
        if (stateStr == null) {
            ALog.d("NewStationPlayerImpl", "sendPlayBackEvent() : null ");
            return;
        }
        else if (stateStr.equalsIgnoreCase(PlaybackState.PLAYBACK_STATE_BUFFERING.toString()))
            state = "buffering";
        else if (stateStr.equalsIgnoreCase(PlaybackState.PLAYBACK_STATE_PLAYING.toString()))
            state = "playing";
        else if (stateStr.equalsIgnoreCase(PlaybackState.PLAYBACK_STATE_PAUSED.toString()))
            state = "paused";
        else if (stateStr.equalsIgnoreCase(PlaybackState.PLAYBACK_STATE_STOPPED.toString()))
            state = "stopped";
        else {
            ALog.e("NewStationPlayerImpl", "Unknown playback state! " + stateStr);
            return;
        }
        if (!stateStr.equalsIgnoreCase(PlaybackState.PLAYBACK_STATE_BUFFERING.toString())) // Ignore buffering state
        {
            StationImpl currentStation = CurrentStation.Instance.getStation();
            ContentImpl currentContent = CurrentContent.Instance.getContent();
            ALog.e("NewStationPlayerImpl", "event jsonob currentContent=" + currentContent);
            if (currentStation != null && currentContent != null) {
                String stationName = null;

                if (currentStation.getStationDescription() != null) {
                    stationName = currentStation.getStationDescription().getName();
                }

                if (stationName != null) {
                    String trackName = null;
                    if (currentContent.getTitle() != null)
                        trackName = currentContent.getTitle();
                    if (trackName != null) {
                        String contentTypeName;

                        //map to correct type here:
                        if (ActionAvailability.NA == currentContent.getActionDefinition(ContentAction.PAUSE).getAvailability())

                            contentTypeName = "Radio Station";
                            // no support of pause => looks like a radio station
                        else {
                            // pause is supported, check if jump is supported
                            if (ActionAvailability.NA == currentContent.getActionDefinition(ContentAction.TIMESHIFT).getAvailability())
                                // looks like a personal radio/broadcaster
                                contentTypeName = "Personal Radio";
                            else
                                // play/pause and jump is supported - we guess it is a podcast
                                contentTypeName = "Podcast";
                        }


                        String applicationName = "Radio";


                        try {
                            createEventJsonObject(applicationName, stationName, trackName, state, contentTypeName);
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }
            }
        }

    }

    /**
     * Thread that fetches one location for performance data. run prepares a Looper, since
     * requestLocationUpdates with a listener needs one, registers, reads the last known location,
     * removes updates and quits the Looper, so only the last known location is used.
     */
    public class GPSTracker extends Thread implements LocationListener {

        private final Context mContext;

        // flag for GPS status
        boolean isGPSEnabled = false;

        // flag for network status
        boolean isNetworkEnabled = false;

        // flag for whether a location can be obtained
        boolean canGetLocation = false;

        Location location; // location
        double latitude; // latitude
        double longitude; // longitude

        // The minimum distance to change Updates in meters
        private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

        // The minimum time between updates in milliseconds
        private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

        // Declaring a Location Manager
        protected LocationManager locationManager;

        public GPSTracker(Context context) {
            this.mContext = context;


        }

        /**
         * The network provider is tried first, and GPS only when no network location was found.
         * With neither provider enabled nothing is read, and the stored location, usually null, is
         * returned.
         */
        public Location getLocation() {
            try {
                locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

                // getting GPS status
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // getting network status
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!isGPSEnabled && !isNetworkEnabled) {
                    // no network provider is enabled
                } else {
                    this.canGetLocation = true;
                    // First get location from Network Provider
                    if (isNetworkEnabled) {
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES,
                                this
                        );
                        Log.d("Network", "Network");
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            updateGPSCoordinates();
                        }
                    }
                    if (isGPSEnabled) {
                        if (location == null) {
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    MIN_TIME_BW_UPDATES,
                                    MIN_DISTANCE_CHANGE_FOR_UPDATES,
                                    this
                            );
                            Log.d("GPS Enabled", "GPS Enabled");
                            if (locationManager != null) {
                                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                updateGPSCoordinates();
                            }
                        }
                    }

                }

            } catch (Exception e) {
                Log.e("Error : Location",
                        "Impossible to connect to LocationManager", e);
            }

            return location;
        }

        /**
         * Stores latitude and longitude joined by "-": 10.0 and -20.0 give "10.0--20.0".
         */
        public void updateGPSCoordinates() {
            if (location == null)
                return;
            StringBuffer strBuf = new StringBuffer();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            strBuf.append(latitude).append("-").append(longitude);
            PerformanceData.Instance.setGeoLocation(strBuf.toString());
        }

        /**
         * Function to check GPS/wifi enabled
         *
         * @return boolean
         */
        public boolean canGetLocation() {
            return this.canGetLocation;
        }

        /**
         * Stop using GPS listener
         * Calling this function will stop using GPS in your app
         */
        public void stopUsingGPS() {
            if (locationManager != null) {
                locationManager.removeUpdates(GPSTracker.this);
            }
        }

        /**
         * Function to get latitude
         */
        public double getLatitude() {
            if (location != null) {
                latitude = location.getLatitude();
            }

            // return latitude
            return latitude;
        }

        /**
         * Function to get longitude
         */
        public double getLongitude() {
            if (location != null) {
                longitude = location.getLongitude();
            }

            // return longitude
            return longitude;
        }

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void run() {
            Looper.prepare();
            getLocation();
            stopUsingGPS();
            Looper.myLooper().quit();
        }
    }

    public void setRequestMoreContentInProgress(boolean flag) {
        mIsMoreContentInProgress = flag;
    }

    public boolean isRequestMoreContentInProgress() {
        return mIsMoreContentInProgress;
    }

    void setCallState(int state) {
        mCallState = state;
    }

    boolean isExplicitContentAllowed() {
        return mIsExplicitContentAllowed;
    }

    public void setIsExplicitContentAllowed(boolean isEnabled) {
        mIsExplicitContentAllowed = isEnabled;

    }

    private class ACCPlayerListener implements AACPlayerCallback {
		/**
		 * PCM feed updates: playing moves BUFFERING to PLAYING, not playing moves PLAYING to
		 * BUFFERING, and other states are left alone. Like every callback here, it stops the AAC
		 * player and returns when usingAACPlayer is false.
		 */
		public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
            ALog.i("NewStationPlayerImpl", "playerPCMFeedBuffer called");
            if (!usingAACPlayer) {
                if (aacPlayer != null)
                    aacPlayer.stop();
                return;
            }
			if (isPlaying) {
				ALog.i("NewStationPlayerImpl", "Current content is playing. So Notiyf as playing");
				if (getPlaybackState() != PlaybackState.PLAYBACK_STATE_BUFFERING)
					return;
				ALog.v("NewStationPlayerImpl", "Recieved AACPlayer playing: calling sufficient buffering and notify");
				setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING, PlaybackStateChangeReason.PLAY);
			} else {
				ALog.i("NewStationPlayerImpl", "Current content is not playing.");
				if (getPlaybackState() != PlaybackState.PLAYBACK_STATE_PLAYING) {
					ALog.i("NewStationPlayerImpl", "Current content is not playing state");
					return;
				}
				ALog.v("NewStationPlayerImpl", "Recieved AACPlayer buffering: calling insufficient buffering and notify");
				setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING, PlaybackStateChangeReason.INSUFFICIENT_BUFFERING);
			}
		}

		public void playerStopped(int arg0) {
            ALog.i("NewStationPlayerImpl", "Player Stopped");
		}

		/**
		 * Records the start time and a new listened interval, and sets PLAYING.
		 */
		public void playerStarted() {
            ALog.i("NewStationPlayerImpl", "ACCPlayerListener Playerstarted");
            if (!usingAACPlayer) {
                if (aacPlayer != null)
                    aacPlayer.stop();
                return;
            }
            mTimeWhenContentStartedPlaying =  System.currentTimeMillis();
            ALog.d("NewStationPlayerImpl", "AHA AAC playerStarted() mTimeWhenContentStartedPlaying=" + mTimeWhenContentStartedPlaying);
			ALog.v("NewStationPlayerImpl", "Recieved AACRadio playback started: notifiying listeners");
			setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING, PlaybackStateChangeReason.PLAY);
            lastPlayTSMilli = System.currentTimeMillis();
            ALog.d("NewStationPlayerImpl", "AHA AAC playerStarted() lastPlayTSMilli=" + lastPlayTSMilli);
		}

		/**
		 * A negative retry time stops the AAC player and skips forward with an error. Otherwise
		 * the callback thread sleeps for the retry time and then stops and plays again; the
		 * one-argument form uses 500 ms.
		 */
		public void playerException(Throwable t, int retryTimeMs) {
            if (!usingAACPlayer) {
                if (aacPlayer != null)
                    aacPlayer.stop();
                return;
            }
			if (retryTimeMs < 0) {
				ALog.e("NewStationPlayerImpl", "Recieved AACPlayer error: stopping AACPlayer");
				aacPlayer.stop();
				stopAndNotifyErrorListeners();
			} else {
				ALog.e("NewStationPlayerImpl", "Recieved AACPlayer Error with retry time:(" + retryTimeMs + ") stopping and starting player");
				try {
					Thread.sleep((long) retryTimeMs);
				} catch (InterruptedException e) {
				}
				requestPlayerStopAction(null);
				requestPlayerPlayAction(null);
			}
		}

		public void playerException(Throwable t) {
			playerException(t, 500);
		}

		/**
		 * Only StreamTitle metadata updates the content description.
		 */
		public void playerMetadataReceived(String metadata, String value) {
            if (!usingAACPlayer) {
                if (aacPlayer != null)
                    aacPlayer.stop();
                return;
            }
			if ("StreamTitle".equalsIgnoreCase(metadata)) {
				updateContentDescription(value);
			}
		}

		public void playerAudioTrackCreated(AudioTrack at) {
		}


		/**
		 * A buffering start during PLAYING becomes BUFFERING; in other states it is dropped.
		 */
		public void playerStartedBuffering() {
            if (!usingAACPlayer) {
                if (aacPlayer != null)
                    aacPlayer.stop();
                return;
            }
            mTimeWhenContentStartedLoading =  System.currentTimeMillis();
            ALog.d("NewStationPlayerImpl", "AHA AAC playerStartedBuffering() mTimeWhenContentStartedLoading=" + mTimeWhenContentStartedLoading);
			if (getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING) {
				ALog.v("NewStationPlayerImpl", "Recieved AACPlayer buffering: calling insufficient buffering and notify");
				setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING, PlaybackStateChangeReason.INSUFFICIENT_BUFFERING);
			} else {
				ALog.v("NewStationPlayerImpl", "Recieved AACPlayer buffering: state stopped/paused/buffering, dropped it");
			}
		}

	}



	/**
	 * Completes synchronous station requests. The callback is cast to the interface for its type
	 * (PAUSE to CallbackPlayerPauseAction, NEXT_TRACK and FINISH_TRACK to
	 * CallbackPlayerForwardAction, and so on), so callers pass the matching kind or null.
	 * oldContent is the item current when the request was made.
	 */
	private class OnDemandResponseListener implements StationImpl.PlayerSyncActionListener {
		public ActionDefinitionType type;
		public Object callback;
		public ContentImpl oldContent;

		public OnDemandResponseListener(ActionDefinitionType theType, Object callback, ContentImpl content) {
			this.type = theType;
			this.callback = callback;
			this.oldContent = content;
		}
		@Override
		public void onActionResult(ResponseStatusImpl status) {
			if (type.equals(ActionDefinitionType.PAUSE) ) {
				if (status.isSuccess()) {
					PlaybackState newState = PlaybackState.PLAYBACK_STATE_STOPPED;
					synchronized (NewStationPlayerImpl.this) {
						PlaybackState currentState = NewStationPlayerImpl.this.mPlaybackState;
					}
				}
				if (callback != null) {
					((CallbackPlayerPauseAction) callback).onPlayerPauseActionResponse(NewStationPlayerImpl.this, status);
				}
			} else if (type.equals(ActionDefinitionType.NEXT_TRACK) ||  type.equals(ActionDefinitionType.FINISH_TRACK)) {
                if (status.isSuccess()) {
                    StationImpl thisStation = CurrentStation.Instance.getStation();
                    // Moving on needs a current station and the content being left, with no other
                    // item current (a forward that set the next item itself has moved on). Without
                    // them nothing new plays, but the callback below still runs.
                    if (thisStation != null && oldContent != null) {

                        // In discover mode each change listener hears whether the station changed;
                        // on a change the station's id and icon are saved as last played.
                        if(isDiscoverModeEnabled() && null != mUpdateDiscoverModeListeners) {
                            for (final IDiscoverModeChangeListener updateDiscoverModeListener : mUpdateDiscoverModeListeners) {
                                if (CurrentStation.Instance.getStation().getUpdateNewStationStatus()) {
                                    updateDiscoverModeListener.updateDiscoverModeChange(true);
                                    // Remember the last played station and its icon
                                    TinySharedPreferenceDB sharedDB = new TinySharedPreferenceDB(mContext);             
                                    if(thisStation != null && thisStation.getStationDescription() != null 
	                      && thisStation.getStationDescription().getSmId() != null) {
                                        sharedDB.putString("LAST_PLAYED_STATION" , thisStation.getStationDescription().getSmId());
                                          if(thisStation.getStationDescription().getIconURL() != null) {
                                          sharedDB.putString("LAST_PLAYED_STATION_IMAGE", thisStation.getStationDescription().getIconURL());
                                        }
                                    }
                                } else {
                                    updateDiscoverModeListener.updateDiscoverModeChange(false);
                                }
                             }
                        }

                        if (CurrentContent.Instance.getContent() == null || CurrentContent.Instance.getContent().getContentId().equals(oldContent.getContentId())) {
                            maybePlayNextContent(CurrentStation.Instance.getStation(), oldContent);
                        }
                   }
                } else {
                    // On failure the response thread sleeps 5 s, then skips forward if the same
                    // item is still current and a station is set.
                    try {
                        Thread.sleep(5*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (CurrentContent.Instance.getContent() != null && CurrentContent.Instance.getContent().getContentId().equals(oldContent.getContentId())
                            && CurrentStation.Instance.getStation() != null) {
                        requestPlayerForwardAction(null);
                    }
                }
                if (callback != null) {
					((CallbackPlayerForwardAction) callback).onPlayerForwardActionResponse(NewStationPlayerImpl.this, status);
				}

			} else if (type.equals(ActionDefinitionType.PREVIOUS_TRACK)) {
				// Successful reverse: discover-mode listeners hear about station changes, and a
				// non-discovery station is refetched through StationManagerImpl and set as current
				// before the previous item is chosen.
				if (status.isSuccess()) {
                    if (isDiscoverModeEnabled() && mUpdateDiscoverModeListeners != null) {
                        for (final IDiscoverModeChangeListener updateDiscoverModeListener : mUpdateDiscoverModeListeners) {
                            if (CurrentStation.Instance.getStation().getUpdateNewStationStatus()) {
                                updateDiscoverModeListener.updateDiscoverModeChange(true);
                            } else {
                                updateDiscoverModeListener.updateDiscoverModeChange(false);
                            }
                        }
                    }

					StationImpl station = CurrentStation.Instance.getStation();

					if (!station.isDiscoveryStation()) {
						StationDescriptionImpl stationDesc = new StationDescriptionImpl(station.getStationId());
						station = StationManagerImpl.Instance.requestStation(stationDesc);
						CurrentStation.Instance.setStation(station, false);
						station = CurrentStation.Instance.getStation();
					}
					int currentIndex = -1;
					int contentSize = station.getContentListCount();
					// Outside discover mode and the up-next station, the item before oldContent
					// plays, and index 0 or not found plays the first: old at 3 plays 2, old at 0
					// plays 0. Discover mode and the up-next station play the first item of the
					// refreshed list.
					if (!isDiscoverModeEnabled() && (SessionImpl.getInstance() == null || SessionImpl.getInstance().getSettings() == null ||
							station.getStationManagerId() == null || !station.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaUpNextSMId()))) {
						for (int i = 0; i < contentSize; i++) {
							ContentImpl contentImpl = (ContentImpl) CurrentStation.Instance.getStation().getContentList().get(i);
							if (oldContent.equals(contentImpl)) {
								currentIndex = i;
								break;
							}
						}

                        ContentImpl injectedContentToPlay = null;
                        // An injected old item is removed and the size reduced. If an unplayed
                        // injected item is pending, oldContent is remembered so
                        // maybePlayNextContent can step back once that item finishes.
                        if (oldContent.getInjectedContent()) {
                            requestRemoveInjectContent(oldContent);
                            contentSize -= 1;
                        }

                        if (!station.isDiscoveryStation()) {
                            if(station != null && station.getInjectedContentCount() > 0) {
                                ALog.i("NewStationPlayerImpl","Injected Content Available for this station:::");
								// Pick the first injected content that has not been played yet
								for (int i = 0; i < station.getInjectedContentCount(); i++) {
									ALog.i("NewStationPlayerImpl","Inside Injetced ContentCount");
									ContentImpl candidate = station.getInjectedContent(i);
									if (candidate.getInjectionPlayTime() != 0)
										continue;
									injectedContentToPlay = candidate;
									break;
								}
                                if (injectedContentToPlay != null) {
                                    mOldContentBeforeInjectForPrevious = oldContent;
                                }
                            }
                        }

						int i = currentIndex - 1;
						if (i > -1 && currentIndex < contentSize) {

                            setCurrentContent((Content) CurrentStation.Instance.getStation().getContentList().get(i));
							requestPlayerPlayAction(null);
						} else if (contentSize > 0) {
                            setCurrentContent((Content) CurrentStation.Instance.getStation().getContentList().get(0));
                            requestPlayerPlayAction(null);

					} else {
							ALog.e("NewStationPlayerImpl", "Content not found to play while performing PREVIOUS action 2");
						}
					} else {
						if (contentSize > 0) {
                            setCurrentContent((Content) CurrentStation.Instance.getStation().getContentList().get(0));
							requestPlayerPlayAction(null);
						} else {
							ALog.e("NewStationPlayerImpl", "Content not found to play while performing PREVIOUS action");
						}
					}
				}
				if (callback != null) {
					((CallbackPlayerReverseAction) callback).onPlayerReverseActionResponse(NewStationPlayerImpl.this, status);
				}
			} else if (type.equals(ActionDefinitionType.TIME_SHIFT)) {
				if (callback != null) {
					((CallbackPlayerTimesetAction) callback).onPlayerTimesetActionResponse(NewStationPlayerImpl.this, status);
				}
			} else if (type.equals(ActionDefinitionType.RESUME)) {
				if (callback != null) {
					((CallbackPlayerPlayAction) callback).onPlayerPlayActionResponse(NewStationPlayerImpl.this, status);
				}
			} else if(type.equals(ActionDefinitionType.STOP)) {
				if (callback != null) {
					((CallbackPlayerStopAction) callback).onPlayerStopActionResponse(NewStationPlayerImpl.this, status);
				}
			} else if(type.equals(ActionDefinitionType.SET_DISCOVER_MODE)) {
                // The local flag follows the station's reported discover-mode status, false
                // without a station; both listener methods are then called.
                StationImpl station = CurrentStation.Instance.getStation();
                boolean updateStatus = (station != null) ? station.getDiscoveryModeStatus() : false;
                setIsDiscoverModeEnabled(updateStatus);
                if (callback != null) {
					((IUpdateDiscoverModeStatusListener) callback).onResponseDiscoveryModeStatus(updateStatus);
                    ((IUpdateDiscoverModeStatusListener) callback).onResponseRequestStatus(status.isSuccess());
				}
			}
		}
	}

	private class PlayerActionsResultListener implements BeaconManager.AsynchronousActionResultListener {
		ContentAction action;
		Object callback;
		String trackingId;

		public PlayerActionsResultListener(ContentAction action, Object callback, String trackingId) {
			this.action = action;
			this.callback = callback;
			this.trackingId = trackingId;
		}
		@Override
		public void onActionResult(boolean success, HashMap map) {
			// Completes asynchronous beacon actions. Without a waiter for the tracking id nothing
			// happens, not even the callback. A failure becomes one error naming the action, the
			// callback is cast by action type, and the waiter is finished and removed.
			ResponseWaiterImpl waiter = waiters.get(trackingId);
			if (waiter == null) {
				return;
			}

			if (callback != null) {
				ResponseStatusImpl status = null;
				List errors = new ArrayList();
				if (!success) {
					ErrorImpl err = null;
					if (action == ContentAction.PAUSE)
						err = new ErrorImpl(-1, "ASYNC Action 'Pause' Failed");
					else if (action == ContentAction.FORWARD)
						err = new ErrorImpl(-1, "ASYNC Action 'Forward' Failed");
					else if (action == ContentAction.REVERSE)
						err = new ErrorImpl(-1, "ASYNC Action 'Reverse' Failed");
					else if (action == ContentAction.TIMESHIFT)
						err = new ErrorImpl(-1, "ASYNC Action 'Timeshift' Failed");
					else if (action == ContentAction.PLAY)
						err = new ErrorImpl(-1, "ASYNC Action 'Resume' Failed");
					else if (action == ContentAction.STOP)
						err = new ErrorImpl(-1, "ASYNC Action 'Stop' Failed");
					else
						err = new ErrorImpl(-1, "ASYNC Unknown action error");
					errors.add(err);
				}
				status = new ResponseStatusImpl(errors);

				if (action == ContentAction.PAUSE) {
					((com.tallatix.java.sdk.StationPlayer.CallbackPlayerPauseAction) callback).onPlayerPauseActionResponse(NewStationPlayerImpl.this, status);
				} else if (action == ContentAction.FORWARD) {
					((com.tallatix.java.sdk.StationPlayer.CallbackPlayerForwardAction) callback).onPlayerForwardActionResponse(NewStationPlayerImpl.this, status);
				} else if (action == ContentAction.REVERSE) {
					((com.tallatix.java.sdk.StationPlayer.CallbackPlayerReverseAction) callback).onPlayerReverseActionResponse(NewStationPlayerImpl.this, status);
				} else if (action == ContentAction.TIMESHIFT) {
					((com.tallatix.java.sdk.StationPlayer.CallbackPlayerTimesetAction) callback).onPlayerTimesetActionResponse(NewStationPlayerImpl.this, status);
				} else if (action == ContentAction.PLAY) {
					((com.tallatix.java.sdk.StationPlayer.CallbackPlayerPlayAction) callback).onPlayerPlayActionResponse(NewStationPlayerImpl.this, status);
				} else if(action == ContentAction.STOP) {
					((CallbackPlayerStopAction) callback).onPlayerStopActionResponse(NewStationPlayerImpl.this, status);
				}
			}

			waiter.hasFinished = true;
			waiters.remove(trackingId);
		}

	}
	    
	/**
	 * Receives the caching player's callbacks and forwards them to the station player.
	 */
	private class StationPlayerCachingPlayingListener implements CachingPlayerBase.Listener {
		
		@Override
		public void onCachingPlayerError(int eventCode)
		{
			// Caching-player errors are reported as client playback errors.
			reportClientPlaybackError();
		}

		@Override
		public void onStateChanged(PlaybackState currState) {
			ALog.d("NewStationPlayerImpl", "StationPlayerCachingPlayingListener.onStateChanged " + currState);
			
			boolean usingCachingPlayerNow ;
			PlaybackState playerPlaybackState = PlaybackState.PLAYBACK_STATE_BUFFERING;
			
			// Reads the player choice and the current state together under the player's lock.
			synchronized(NewStationPlayerImpl.this ) {
				usingCachingPlayerNow = usingCachingPlayer;
				playerPlaybackState = mPlaybackState;
			}
			
			if (usingCachingPlayerNow == false) {
				return;
			}
			
			// Underlying state values are compared and repeats ignored; a PLAYING report opens a
			// listened interval.
			if(currState.getPlaybackState() == playerPlaybackState.getPlaybackState()) {
				return;
			}

			PlaybackStateChangeReason reason = null;
			
			if (currState == PlaybackState.PLAYBACK_STATE_BUFFERING) {
				reason = PlaybackStateChangeReason.INSUFFICIENT_BUFFERING;
			}
			else if (currState == PlaybackState.PLAYBACK_STATE_PLAYING) {

				reason = PlaybackStateChangeReason.PLAY;
				lastPlayTSMilli = System.currentTimeMillis();

			}
			
			else if (currState == PlaybackState.PLAYBACK_STATE_PAUSED) {
				reason = PlaybackStateChangeReason.PAUSE;
			}
			else if (currState == PlaybackState.PLAYBACK_STATE_STOPPED) {
				reason = PlaybackStateChangeReason.STOP;
			}
			else {
				ALog.e("NewStationPlayerImpl", "Unknown playback state! " + currState.getPlaybackState());
				return;
			}
			
			NewStationPlayerImpl.this.setPlaybackState(currState, reason);	//let it notify the listeners (if there's a change from the last time)
		}

		@Override
		public void onPlaybackCompleted() {
			// Items whose cache policy is the default no-cache have their cached data deleted
			// before the finish handling runs.
			if (CurrentContent.Instance.getContent() != null && CacheHint.CACHE_HINT_DEFAULT_NO_CACHE.equals(CurrentContent.Instance.getContent().getContentCachePolicy())) {
				cachingPlayer.deleteCurrentData();
			}
			
			finishedPlayingContent();
			
			synchronized(NewStationPlayerImpl.this){
			}
		}

		@Override
		public void onDownloadCompleted() {
			//Refresh the current station from the database, then prefetch the next content in the background
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					
					// Refreshes normal stations from the database, then prefetches the item after
					// the current one.
					StationImpl station=CurrentStation.Instance.getStation();
					if (station!=null){
						if(!station.isDiscoveryStation() && !station.isDownloadsStation()){
							StationImpl tempStation=StationUtil.getByUsrStationId(station.getStationId());
							CurrentStation.Instance.setStation(tempStation,tempStation==null?false:tempStation.isDiscoveryStation());	
						}
						
					}
						
					StationImpl aStation = CurrentStation.Instance.getStation();
					if (aStation == null || aStation.getStationDescription() == null) return;
					int prefetchMax = aStation.getStationDescription().getPrefetchMax();
					// A prefetchMax of 0 disables prefetch, except for LBS stations.
					if ((!StationClass.LBS.equals(aStation.getStationClass())) && prefetchMax == 0) {
						log ("Cannot prefetch next content, as prefetchMax == " + aStation.getStationDescription().getPrefetchMax());
						return;
					}
					
					log ("Try to prefetch next content, as prefetchMax == " + aStation.getStationDescription().getPrefetchMax() + "or it is LBS station");
					
					ContentImpl prefetchContent = null ;
					
					List contentList = CurrentStation.Instance.getStation().getContentList();
					if (contentList != null) {
						// indexOf gives -1 when the current item is not in the list, so the
						// increment selects index 0; after the last item nothing is prefetched.
						int index = contentList.indexOf(CurrentContent.Instance.getContent());
						if (++index < contentList.size()) {
							// the content right after the current one, if there is any
							prefetchContent = (ContentImpl) contentList.get(index);
							
						}
					}
					
					if(prefetchContent != null) {
						ALog.i("NewStationPlayerImpl", "prefetch:: " + prefetchContent.contentURL);

							if (ActionAvailability.NA == prefetchContent.getActionDefinition(ContentAction.PAUSE).getAvailability()) {
								return; // pauses are disabled. we can't pre-fetch.
							}
							// Without TIMESHIFT the prefetch passes -1 as its size argument; with
							// it, 16777216.
							if (ActionAvailability.NA == prefetchContent.getActionDefinition(ContentAction.TIMESHIFT).getAvailability()) {
								cachingPlayer.prefetch(prefetchContent.contentURL, prefetchContent.getContentId() ,-1, true);
							}
							else {
								cachingPlayer.prefetch(prefetchContent.contentURL, prefetchContent.getContentId(), 16777216,true);
							}	
					}
				}
			}); thread.start();
		}

		@Override
		public void onMetaDataReceived(HashMap<String, String> metaData) {
			log ("AHA Inside onMetaDataReceived");
			// Only the StreamTitle entry is used; a missing entry passes null, which shows the
			// station title.
			updateContentDescription(metaData.get("StreamTitle")); 
		}
	}	
  
	/**
	 * Notifies the player listeners of a playback state change.
	 */
	private class NotifyListenersRunnable implements Runnable {
		
		/**
		 * Content, state and reason captured when setPlaybackState queued the task.
		 */
		private final ContentImpl currContent;	
		
		private final PlaybackState currState;
		
		private final PlaybackStateChangeReason currReason;
		
		/**
		 * Instantiates a new notify listeners runnable.
		 *
		 * @param currContent the curr content
		 * @param currState the curr state
		 * @param currReason the curr reason
		 */
		public NotifyListenersRunnable(ContentImpl currContent, PlaybackState currState, PlaybackStateChangeReason currReason) {
			this.currContent = currContent;
			this.currState = currState;
			this.currReason = currReason;
		}

		public void run(){
			ALog.v("NewStationPlayerImpl", "Notifying Listener, @State: " + currState.toString() + " Time: @" + System.currentTimeMillis());
			
			// cancel the buffering timer on every state change
			if (currState==PlaybackState.PLAYBACK_STATE_BUFFERING) {
				if (mBufferingTimer != null) {
					mBufferingTimer.cancel();
				}
			} else if (mBufferingTimer != null) {
				ALog.v("NewStationPlayerImpl", "Cancelling buffer timer because of non-buffering state change.");
				mBufferingTimer.cancel();
			}
			// Listeners are skipped entirely when there is no station or no captured content.
			for(StationPlayerListener listener : playerListeners){
				if (CurrentStation.Instance.getStation() == null || currContent == null) {
					break;
				}
				listener.onPlaybackStateChange(NewStationPlayerImpl.this, currContent, currState, currReason);
			}
		}
	}

	/**
	 * Picks the content to play for the current station and starts it with the caching player.
	 */
	private class PlayerPlayRunnable implements Runnable {
		/**
		 * Tracking id of the waiter to finish once playback starts.
		 */
		long currTrackingId;
		
		/**
		 * Instantiates a new player play runnable.
		 *
		 * @param currTrackingId the curr tracking id
		 */
		public PlayerPlayRunnable(long currTrackingId){
			this.currTrackingId = currTrackingId;
		}
		
		public void run() {
			ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable");
			// The whole selection runs under mLockObject. A different latest station, a missing
			// waiter or a missing station ends it without playing.
			synchronized(mLockObject){
			try {
				ResponseWaiterImpl waiter = waiters.get(String.valueOf(currTrackingId));
				StationImpl currentStationModel = CurrentStation.Instance.getStation();
				if (mLatestStationId != null && currentStationModel != null) {
					ALog.e("NewStationPlayerImpl", "mLatestStationId=" + mLatestStationId+ "and current station id="+ currentStationModel.getStationId());
				}
				if (mLatestStationId != null && currentStationModel != null && !currentStationModel.getStationId().equals(mLatestStationId)) {
					ALog.w("NewStationPlayerImpl", "PlayerPlayRunnable thread: Already another station started..so ignore this");
					return;
				}
					
				int currentContentPosition = -1;
				ContentModel contentModel = null;
				ContentImpl content = null;
				StationImpl station = currentStationModel ;
				int contentListSize = 0;
				if(waiter == null || currentStationModel == null) {
					ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable waiter or station is null");
					return;
				}
				//for a Discovery station use only its own content list, not the database
				boolean discoveryStation=station.isDiscoveryStation();
				// Non-discovery stations locate the current item in the stored list, where the
				// last matching row wins because the loop does not stop, or choose one with
				// getContentModelToBePlayed and take its sort index as the position.
				if(!discoveryStation){
					List<ContentModel> contentList = ContentModelDao.Instance.getContentListByUsrStationId(KlugeUtil.unmangleStationId(station.getStationId()), false);
					contentListSize = contentList.size();
					content = CurrentContent.Instance.getContent();
		
					
					if (content != null) {
						ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable current content is NOT null,contentID="+content.getContentId());
						
						// loop says:: list of models vs. current content.
						for (int i = 0; i < contentList.size(); i++) {
							contentModel = contentList.get(i);
							if (contentModel != null && contentModel.getContentId().equalsIgnoreCase(content.getContentId())) {
								currentContentPosition = i; // this position is relative to the current station
							}				
						}
					} else {
						ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable current content is null");
						contentModel = getContentModelToBePlayed(station);
						if (contentModel != null) {
							String contentId = contentModel.getContentId();
							currentContentPosition = contentModel.getSortOrderIndex();
							content = StationUtil.contentImplFrom(station, contentModel);
							CurrentContent.Instance.setContent(content);
						}

					}
				}else {
					// Discovery stations use their in-memory list and start at the first item when
					// no content is set.
					ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable current station is Discovery...ignore Database");
					contentListSize = station.getContentList().size();
					content = CurrentContent.Instance.getContent();	
					if (content != null) {
						ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable current content is NOT null,contentID="+content.getContentId());
						// loop says:: list of models vs. current content.
						for (int i = 0; i < contentListSize; i++) {
							ContentImpl mContent=(ContentImpl) station.getContentList().get(i);
							if (mContent != null && mContent.getContentId().equalsIgnoreCase(content.getContentId())) {
								currentContentPosition = i; // this position is relative to the current station
							}				
						}
					}else{
						ALog.e("NewStationPlayerImpl", "CurrentContent is NULL for Discovery..set first content as first if available");
						if(contentListSize>0){
						CurrentContent.Instance.setContent((ContentImpl) station.getContentList().get(0));
						currentContentPosition = 0;
					}
					}
					
				}

			//if we have injected content, inject it at the current position and make it the current content
			ContentImpl injectContent = null;
			
			// Injected content is inserted at the current position and becomes current: the first
			// one with a play time of 0, else the first whose play time has passed.
			if (station.getInjectedContentCount() > 0 && currentContentPosition != -1) {
				ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable station.getInjectionList().size() > 0 && currentContentPosition != -1");

				//first, try to find one whose injection play time is 0
				for (int i = 0; i < station.getInjectedContentCount(); i++) {
					injectContent = station.getInjectedContent(i);
					if (injectContent.getInjectionPlayTime() == 0L) {
						break;						
					}
					injectContent = null;
				}

				//none found: take the first one whose play time is already due
				if (injectContent == null) {
					long millis = System.currentTimeMillis();
					for (int i = 0, count = station.getInjectedContentCount(); i < count; i++) {
						ContentImpl potentialInjectContentMatch = station.getInjectedContent(i);
						if (potentialInjectContentMatch.getInjectionPlayTime() <= millis) {
							injectContent = potentialInjectContentMatch;
							break;
						}
					}
				}

				if (injectContent != null) {
					station.requestInjectContent(injectContent, currentContentPosition);
					CurrentContent.Instance.setContent(injectContent);
				}
			}
			
			
			ALog.i("NewStationPlayerImpl", "PlayerPlayRunnable, contentListSize[ "+contentListSize+" ]:::currentContentPosition[  "+currentContentPosition+"]::"+getStation().isMoreNextContentAvailable());
			//Discovery stations don't request more next or previous content here
			if (!station.isDiscoveryStation()) {
				// Near the end of the list, with more available, one more-next request is issued
				// unless one is outstanding; near the start, more previous items are requested.
				// With 20 items, positions 18 and 19 fetch more next, and 0 to 2, or -1, fetch
				// more previous.
				if(currentContentPosition > (contentListSize -3) && getStation().isMoreNextContentAvailable()) {
					ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable requestMoreNextContent(null)");
					if(isRequestMoreContentInProgress() == false){
						ALog.i("NewStationPlayerImpl", "MORE_DATA issued from PlayerPlayRunnable");
						setRequestMoreContentInProgress(true);
						getStation().requestMoreNextContent(callbackForMoreNext);	
					}else{
						ALog.i("NewStationPlayerImpl", "MORE_DATA triggered but not issued from PlayerPlayRunnable because already it is triggered from UI list scrolling");
					}
				} 
							
				if(currentContentPosition < 3 && getStation().isMorePreviousContentAvailable()) {
					ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable requestMorePreviousContent(null)");
					getStation().requestMorePreviousContent(null);
				}
			}
			
			PlaybackState currPlaybackState = PlaybackState.PLAYBACK_STATE_STOPPED;
			synchronized(NewStationPlayerImpl.this) {
				currPlaybackState = mPlaybackState;
			}
			// Any running item stops before the new one starts.
			if (currPlaybackState != PlaybackState.PLAYBACK_STATE_STOPPED) {
				ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable stopAndNotifyListeners");
				stopAndNotifyListeners(PlaybackStateChangeReason.STOP);
			}

			content = CurrentContent.Instance.getContent();
			// No content: the station is opened again through playStation, and the waiter stays
			// registered.
			if (content == null) {
				ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable CurrentContent.Instance.getContent() == null returning");
					playStation(station, true);
					return;
			}

			// A URL ending in .html is treated as an error: playback stops, skips forward, and the
			// waiter finishes.
			if (content.getContentURL() != null && content.getContentURL().equals("") == false && content.getContentURL().toExternalForm().endsWith(".html")) {
				ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable CurrentContent ends with html");

				stopAndNotifyErrorListeners();
				waiter.hasFinished = true;
				waiters.remove(String.valueOf(currTrackingId));
				return;
			}
		
			// STREAM by default; content typed audio/m3u8 uses STREAM_PROXY_FILE_PLAY_ONCE, whose
			// cached data stopAndNotifyListeners deletes on stop.
			mLoadingType = LoadingType.STREAM;
			if(content.isContentAStream()) {
				ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable loadingType = LoadingType.STREAM_PROXY_METADATA");
				mLoadingType = LoadingType.STREAM;
			}
			if(content.getContentType() != null && content.getContentType().contains("audio/m3u8")) {
				ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable LoadingType.STREAM_PROXY_METADATA changed to STREAM_PROXY_FILE_PLAY_ONCE");
				mLoadingType = LoadingType.STREAM_PROXY_FILE_PLAY_ONCE;
			}
			
			ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable calling playWithCachingPlayer");
		
			playWithCachingPlayer(mLoadingType);
			waiter.hasFinished = true;
			waiters.remove(String.valueOf(currTrackingId));
			
		} catch (Throwable t) {
			// Any failure is logged and rethrown as a RuntimeException on the executor thread.
			ALog.e("NewStationPlayerImpl", "", t);
			throw new RuntimeException(t);
		}
		} // synchronized
	}
}
}
