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

/**
 * Process-wide station player obtained through getInstance(). It owns the caching player and the
 * AAC player, follows audio focus and phone state, and reports playback state changes to listeners
 * through mPlaybackStateExecutor.
 */
public class NewStationPlayerImpl implements StationPlayer
{
    private final static String   TAG                  = "NewStationPlayerImpl";

    private final static boolean  DEBUG                = true;
    private final static String   ICY_HEADER           = "ICY";

    private static NewStationPlayerImpl   sInstance;
    public  static boolean        isPlayerDownloading  = false;
    public  static AudioManager          audioManager         = null;
	public  static boolean                isAlphabeticalOrder = false;

    private long                  currentContentLengthInBytes;
    IPlaybackErrorListener        mIPlaybackErrorListener;
    private ContentImpl           mOldContentBeforeInject;
    private ContentImpl           mOldContentBeforeInjectForPrevious;
    private int                   playbackDelay;
    private boolean               usingAACPlayer;
    private boolean               playbackDelayInterrupt = false;
    private final HashMap<String, ResponseWaiterImpl> waiters = new HashMap<>();
    public  Vector<String>        mPlayingURLVector    = new Vector<>();
    public  int                   audioSourceFlag      = 0;
    public  boolean               isPlaybackErrorNotificationFired = true;
    Timer                         playbackErrorTimer   = null;
    private final SerializedMostRecentExecutor mPlayerExecutionService = new SerializedMostRecentExecutor();
    private boolean               usingCachingPlayer   = true;
    private boolean               hasActiveNetwork     = true;
    private boolean               attemptedToPlayUnderNoNetwork = false;
    private final long            lastErrorTimestamp   = 0L;
    private boolean               audioFocusTempTaken  = false;
    private boolean               focusGainRequired    = false;
    private boolean               waitingFinishTrackDelay = false;
    public  String                fullyCachedFile      = null;

    private boolean               isSeekSuccess        = true;

    private boolean                  mAllowCaching                        = true;

    private boolean                  mbIsStreamCachingEnabled             = false;

    public  int                   seekSkipped                          = 0;

    private boolean                  playbackStateChangeReasonRepeat      = false;

    private boolean                  mbSettingsMenuBeforeMediaPrepared    = false;

    private boolean                  mWasPlaying                          = false;

    private boolean                  hasError                             = false;

    private boolean                  ssoModeActive                        = false;

    public String currentPlayingURL = "";
    public String mLatestStationId = null;
    private Object mLockObject = new Object();
    private Object lockAvailableTime = new Object();

    private final Handler                   mHandler;
    private SerializedMostRecentExecutor    mPlaybackStateExecutor;
    private CachingPlayerBase.Listener      cachingPlayerListener;
    private final CachingPlayerBase         cachingPlayer;
    private List<StationPlayerListener> playerListeners;
    private CopyOnWriteArrayList<IStreamMetaData>
                                            mStreamMetaDataListeners;
    private CopyOnWriteArrayList<IDiscoverModeChangeListener>
                                            mUpdateDiscoverModeListeners;
    private long                            trackingId;
    private PlaybackState                   mPlaybackState ;
    private AACPlayer aacPlayer;
    public boolean isHuRequestedToPause = false;
    public Context                        mContext;

    IStationInfoRequestListener infoRequestListener;
    private final Station.StationListener stationContentEmptyListener;
    public Station.CallbackMoreContent callbackForMoreNext;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    PhoneStateListener phoneStateListener;
    TelephonyManager mTelManager;

    private static void log(String text) {
        ALog.d(TAG, text);
    }

    private LoadingType mLoadingType ;
    private int signalStrength = -1;
    int mPlaybackRemainingTime                  = 0;

    private Timer mBufferingTimer;

    /**
     * 60 * 1000 ms is one minute.
     */
    private static final int BUFFERING_TIMER_MILLISECONDS = 60 * 1000;

    int bufferedValue = 0;

    private String mSessionUnavailableString;

    private volatile boolean isAhaAppServiceRunning = false;
    public Object playerDownloadingObject = new Object();
    private boolean mIsDiscoverModeenabled = false;
    private boolean mIsMoreContentInProgress = false;
	private int mCallState = TelephonyManager.CALL_STATE_IDLE;
	private boolean mIsExplicitContentAllowed = true;

    public long mTimeWhenStationOpenRequestFired = 0;
    public long mTimeWhenOpenRequestQueued   = 0;
    public long mTimeWhenOpenResponseReceived = 0;
    public long mTimeWhenStationWasSetOnPlayer = 0;
    public long mTimeWhenContentWasLoaded  = 0;
    public long mTimeWhenStationWasOpened  = 0;
    public long mTimeWhenContentStartedPlaying = 0;
    public long mTimeWhenContentStartedLoading = 0;

	private NewStationPlayerImpl(Context context)
    {
        super();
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
                            // The id is stored before the delayed play. onContentListChange
                            // compares against it and ignores content updates from any station
                            // opened earlier.
                            NewStationPlayerImpl.getInstance().mLatestStationId = station.getStationId();
                            CurrentContent.Instance.setContent(null);
                            // This runs on the UI thread, so the Handler binds to the main looper.
                            // Playback starts 500 ms later, after the current content has been
                            // cleared.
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

        stationContentEmptyListener = new Station.StationListener()
        {
            @Override
            public void onContentListChange(Station station, AhaError error)
            {
                ALog.v(TAG, "NewStationPlayerImpl:: StationListener- onContentListChange for station: " + station.getStationDescription().getName());
                synchronized (mLockObject)
                {
                    Station currentStation = getStation();
                    // A content update from a station other than the most recently requested one
                    // is dropped, so a slow response cannot override a newer station choice.
                    if (mLatestStationId != null && station != null && !station.getStationId().equals(mLatestStationId))
                    {
                        ALog.w(TAG, "onContentListChange: Already another station started..so ignore this");
                    }
                    else if (currentStation != null)
                    {
                        String currentStationId = currentStation.getStationId();
                        // Plays only when the updated station is the current station or one of its
                        // children, and only when it has at least one content item. Otherwise
                        // nothing happens and the listener stays registered.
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
                            mTimeWhenStationWasSetOnPlayer = System.currentTimeMillis();
                            // Elapsed time from the end of the station-open HTTP request to the
                            // moment the station is set on the player.
                            PerformanceData.Instance.setTimeToSetStationOnPlayer(mTimeWhenStationWasSetOnPlayer
                                    - PerformanceData.Instance.getStationOpenHttpRequestComplete());
                            requestPlayerPlayAction(null);
                            // Removed after the play request, so one station open triggers at most
                            // one play from this listener.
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

        callbackForMoreNext = new Station.CallbackMoreContent()
        {
            @Override
            public void onMoreContentResponse(Station station, ResponseStatus status)
            {
                ALog.d(TAG, "callbackForMoreNext - Got Response from Server -- for More Next - Status is : " + status.isSuccess());
                // The in-progress flag is cleared on both success and failure, so a new
                // more-content request can be made either way.
                setRequestMoreContentInProgress(false);
            }
        };

        // Logging is started before any other setup, so the rest of the constructor's messages are
        // captured.
        Logger.setLogToSDCard(context, true);
        Logger.startNewLog();
        mContext = context;
        mHandler = new Handler(context.getMainLooper());
        mPlaybackStateExecutor = new SerializedMostRecentExecutor();
        cachingPlayerListener = new StationPlayerCachingPlayingListener();
        cachingPlayer = new CachingPlayer(context, cachingPlayerListener);
        CurrentStation.Instance.setStation(null,false);
        playerListeners = new ArrayList<StationPlayer.StationPlayerListener>();
        mStreamMetaDataListeners = new CopyOnWriteArrayList<>();
        mUpdateDiscoverModeListeners =  new CopyOnWriteArrayList<>();
        ALog.i(TAG, "NewStationPlayerImpl constructor setPlaybackState  as Stopped");
        setPlaybackState(PlaybackState.PLAYBACK_STATE_STOPPED, PlaybackStateChangeReason.STOP);
        trackingId = 0;
        aacPlayer = new AACPlayer(new ACCPlayerListener());
        try
        {
            // The JVM accepts a stream handler factory only once per process, and a second call
            // throws an Error. That is why Throwable is caught and only logged here. Returning
            // null for every protocol except "icy" leaves the default handlers in place for http,
            // https and the rest.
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
        audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        afChangeListener = new AudioManager.OnAudioFocusChangeListener(){

            @Override
            public void onAudioFocusChange(int focusChange) {
                ALog.i(TAG, "OnAudioFocusChangeListener : changed to " + focusChange);
                ALog.i(TAG, "OnAudioFocusChangeListener : focusGainRequired:: " + focusGainRequired);
                ALog.i(TAG, "audioFocusTempTaken="+audioFocusTempTaken+"and getIfUserStoppedPlayState()="+getIfUserStoppedPlayState());

                // Transient loss pauses active playback and sets audioFocusTempTaken, so the next
                // focus gain resumes. If playback was already paused or stopped, it is marked as
                // user-stopped so that the gain leaves it alone.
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
                    ALog.i(TAG, "OnAudioFocusChangeListener : focus gained" + focusChange);
                    audioSourceFlag = 0;
                    //if stopped due to loss of focus only then start again.
                    //else don't start since user explicitly pressed STOP
                    if(audioFocusTempTaken || (!getIfUserStoppedPlayState())){
                        if(focusGainRequired==false ) {
                        	requestPlayerPlayAction(null);
                        } 
                        audioFocusTempTaken = false;
                    }
                }
                else if(focusChange == AudioManager.AUDIOFOCUS_LOSS)
                {
                    ALog.i(TAG, "OnAudioFocusChangeListener : focus lost" + focusChange);
                    focusGainRequired = false;
                    // After the focus request is abandoned, no further focus changes are delivered
                    // to this listener. A permanent loss therefore is not followed by an automatic
                    // resume.
                    audioManager.abandonAudioFocus(afChangeListener);
                    audioSourceFlag = 1;
                    pauseOrStopPlayer();
                }
                else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
                {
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
                if (signalStrength.isGsm()) {
                    ALog.e(TAG, "SignalStrength=" + signalStrength.getGsmSignalStrength());
                    NewStationPlayerImpl.this.signalStrength = signalStrength.getGsmSignalStrength();
                } else {
                	int getDbm = -1;
                    // The EVDO reading wins over the CDMA one, and only a negative dBm value is
                    // treated as a usable reading.
                    if (signalStrength.getEvdoDbm() < 0) {
                        ALog.e(TAG, "getEvdoDbm=" + signalStrength.getEvdoDbm());
                        getDbm = signalStrength.getEvdoDbm();
                    } else if (signalStrength.getCdmaDbm() < 0) {
                        ALog.e(TAG, "getCdmaDbm=" + signalStrength.getCdmaDbm());
                        getDbm = signalStrength.getCdmaDbm();
                    }
                    if (getDbm < 0) {
                    	// Converts a negative CDMA or EVDO dBm reading to the same units as
                    	// getGsmSignalStrength(). For example, -93 dBm gives (-93 + 113) / 2 = 10,
                    	// -90 dBm gives 11.5, which rounds to 12, and -113 dBm maps to 0.
                    	NewStationPlayerImpl.this.signalStrength = Math.round((float) (getDbm + 113) / 2);
                    } 
                }
            }

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				
				// Only the three standard call states are forwarded. Any other value leaves the
				// stored call state unchanged.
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
        // Signal strength is registered without any permission check. Call state is registered
        // only where the permission rule below allows it.
        mTelManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        // Call state events need READ_PHONE_STATE on API 31 and later
        if (Build.VERSION.SDK_INT >= 31) {
            if (mContext.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                mTelManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

            }
        }else{
            mTelManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // Wipe out stale prefetch data
        SharedPreferences prefetch = context.getSharedPreferences("prefetch", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the prefetch data is gone before the constructor
        // returns. Because the player is a singleton, this happens once per process.
        SharedPreferences.Editor prefetchEdit = prefetch.edit();
        prefetchEdit.clear();
        prefetchEdit.commit();

    }

    /**
     * Reset performance metrics
     */
    public void resetPerformanceDataTimeValues() {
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
     * Created lazily with the application context on the first call. Later calls return the same
     * instance.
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

    private void setPlaybackState(final PlaybackState state, final PlaybackStateChangeReason stateChangeReason)
    {
        // The state change and the listener notification are made under one lock, so notifications
        // are queued in the same order as the state changes. Only a real change notifies. The
        // first call from the constructor always notifies, because mPlaybackState starts as null.
        // The state argument must not be null, because equals is called on it.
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

    private boolean mHasUserStoppedPlay = false;
    private long   lastPlayTSMilli = 0;

    public void setIfUserStoppedPlayState(boolean hasUserStoppedPlay){
        mHasUserStoppedPlay = hasUserStoppedPlay;
    }

    public boolean getIfUserStoppedPlayState(){
        return mHasUserStoppedPlay;
    }

    public void setTempFocusTaken(boolean audioRegained){
        audioFocusTempTaken = audioRegained;
    }


    private boolean mShouldResumePlayback = false;
    public void setIfPlayerShouldResumePlayback(boolean shouldResumePlayback){
        mShouldResumePlayback = shouldResumePlayback;
    }

    public boolean getIfPlayerShouldResumePlayback(){
        return mShouldResumePlayback;
    }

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

    /**
     * Playback is halted before the station is closed. The close call receives the current content
     * id, or null if there is no content. Content is cleared before the station.
     */
    public void resetPlayer(){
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

}
