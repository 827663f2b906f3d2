/*
 * Plays one piece of audio content at a time through either the Android MediaPlayer (when
 * mPlayerType is 10) or an IjkMediaPlayer (any other type). The data path comes from a
 * LoadingManager, which picks between a cached local file and the remote URL. A caller records the
 * content with setContentRequest and then calls prepareAndPlayThread, which posts a message to a
 * dedicated looper thread; that thread asks the LoadingManager for data, rebuilds the engine and
 * prepares it. Engine callbacks then drive mPlaybackState through setPlaybackState, which posts
 * each change to the listener on the main looper. A one-shot buffering timer re-posts a prepare
 * message at the last known position while playback is still buffering, and a static retry counter
 * plus two flags coordinate restarts requested by completion, error and network events.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tallatix.android.sdk.audiocache.LoadingManager;
import com.tallatix.android.sdk.audiocache.LoadingType;
import com.tallatix.java.sdk.TimeRange;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.TimeRangeImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements LoadingManager.Listener so the loading manager it creates in the constructor can
 * report onLoadCompleted and onErrorConnecting back to this player.
 */
public class CachingPlayer implements CachingPlayerBase, LoadingManager.Listener {
    private static final String TAG = "CachingPlayer";
    // Duration value used before the content has been prepared.
    private static final int UNINITIALIZED_DURATION = 0;

    /** Players type*/
    public static int mPlayerType;

    /**
     * Recreated on every preparation when mPlayerType is 10 and released in destroy; its stop,
     * pause and resume commands are posted to the worker handler instead of being called on the
     * caller's thread.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Set by setContentRequest; while it is null or empty, prepareAndPlay(int,int) does nothing
     * and deleteCurrentData skips its stop call.
     */
    private String mCurrentUrl;
    /**
     * Last known position and duration in milliseconds, read and written from the worker thread,
     * timer threads, engine callbacks and public calls, hence atomics.
     */
    private ContentInfo mContentInfo = new ContentInfo();
    /**
     * May be null; every use below checks for null first.
     */
    private CachingPlayerBase.Listener mListener;
    /**
     * Read without a lock in many places, but written only inside setPlaybackState.
     */
    private PlaybackState mPlaybackState;

    /**
     * Must be set by setContentRequest before prepareAndPlay(int,int) runs, because that method
     * dereferences it in its log line; STREAM_PROXY_FILE_PLAY_ONCE also makes completion delete
     * the cached data.
     */
    private LoadingType mLoadingType;
    private String mCurrentCachingContentId;

    // Indicates if onPrepared() of the current player has been called for the current content.
    private AtomicBoolean mIsPlayerPrepared;
    /**
     * Static and public; only the IjkMediaPlayer buffering-update listener writes it, so it keeps
     * the last percent reported by any instance.
     */
    public static int mBufferingPercentage=0;
    private LoadingManager mLoadingManager;
    /**
     * Starts true and is changed only by setNetworkConnectivity, which reacts to transitions only.
     */
    private boolean mHasActiveNetwork;


    /**
     * Repeating metadata poller created by startMetaDataThread; stop and preparePlayer both cancel
     * it.
     */
    private Timer timer = null;

    /**
     * One-shot restart timer; startBufferingTimer cancels any previous one first, so at most one
     * is pending.
     */
    private Timer bufferingTimer = null;

    private boolean mIsCachingEnabled = false;

    /**
     * These two flags keep a network reconnection and a completion or error from both scheduling a
     * restart. Whichever event schedules first sets its flag, and the other event then clears it
     * and returns without scheduling. Both flags are cleared when the timer fires, when a prepared
     * callback finishes and when an error arrives.
     */
    private boolean mPlaybackTimerStartedByNetworkEvent = false;

    private boolean mPlaybackTimerStartedByOnCompletion = false;

    /** Message ID for the timer*/
    static int META_DATA = 101;
    /**
     * META_DATA and SESSION_NULL are arg1 codes for messageHandler; they decide whether the string
     * in obj is passed as the first or the second argument of metaDataExtracted.
     */
    static int SESSION_NULL = 100;

    /** Handler to handle timer callback*/
    static Handler messageHandler = new Handler() {

        // messageHandler uses the no-argument Handler constructor, so it is bound to the looper of
        // the thread that initializes this class, and metadata results are delivered there rather
        // than on the Timer thread.
        @Override
        public void handleMessage(Message msg) {

            /** Meta data and session null messages are handled here */

            if (msg.arg1 == META_DATA) {

                // For META_DATA, obj holds the title returned by
                // IcyStreamMetaDataExtractor.getTitle().
                String metaData = (String) msg.obj;

                String url = msg.getData().getString("metadataURL");

                // The title goes in the first argument with null as the second; the SESSION_NULL
                // branch below reverses this.
                NewStationPlayerImpl.getInstance().metaDataExtracted(metaData, null);
            }

            else if(msg.arg1 == SESSION_NULL)

            {

                String metaData = (String) msg.obj;
                String url = msg.getData().getString("metadataURL");

                // The SESSION_NULL string is passed as the second argument with a null first
                // argument.
                NewStationPlayerImpl.getInstance().metaDataExtracted(null, metaData);

            }

        }

    };


    /**
     * Tolerance of 2000 ms. A start position at or under it plays from 0, a prepared position
     * within it of the end resets to 0, and a completion within it of the duration counts as
     * finished. Example: duration 180000 and position 178500 gives 178500 + 2000 = 180500 >=
     * 180000, so playback is treated as completed.
     */
    private static int PLAYER_CORRECTION_TIME = 1000 * 2;
    /**
     * Static, so shared by all instances; prepareAndPlayThread resets it to 3, each completion or
     * IjkMediaPlayer error while buffering decrements it, and it returns to 3 whenever the player
     * gives up on the current attempt.
     */
    private static int mRetryCount = 3;
    /**
     * True while the data source is a local cached file; an IOException during preparation deletes
     * the cache only when this is set.
     */
    private boolean mbIsLocalFile = false;
    /**
     * Set when pause happens while mHasActiveNetwork is false. While it is set, prepareAndPlay
     * leaves the state PAUSED instead of BUFFERING, so a prepared engine is not started, and a
     * later reconnect forces a re-preparation that stays paused.
     */
    private boolean mbPauseInBadNetwork = false;
    /**Are we muted */
    private boolean bIsMuted = false;

    /**
     * Written by preparePlayer and prepareAndPlay to match the data source they set.
     */
    public void setIsLocalFile(boolean haslocalfile) {
        mbIsLocalFile = haslocalfile;
    }

    @Override
	public boolean getIsLocalFile() {
        return mbIsLocalFile;
    }

    @Override
	public boolean isFileCached() {

        // The content counts as cached as soon as the loading manager reports a positive content
        // size, even if the download is not finished.
        return mLoadingManager.getContentSize() > 0;

    }



    /**
     * Codes carried in arg1 of mLooperHandler messages; any arg1 that is not one of these is taken
     * as a start position in milliseconds, with arg2 as the player type.
     */
    final int PREPARE_PLAY = 102;
    final int STOP_PLAYER = 103;
    final int PAUSE_PLAYER = 104;
    final int RESUME_PLAYER = 105;
    final int PLAYBACK_STATE = 200;

    /**
     * Tears down and rebuilds the engine selected by mPlayerType, then clears per-attempt state.
     * It must run before any setDataSource, because each preparation needs a fresh engine in its
     * idle state.
     */
    private void preparePlayer() {

        // onError of the Android engine returns this flag; keeping it false until onCompletion
        // runs lets the platform follow an unhandled error with a completion callback.
        mIsOnCompleteHandled = false;
        // Type 10 uses the Android MediaPlayer; the IjkMediaPlayer, if present, is only reset
        // here, while the old Android instance is reset, released and replaced.
        if (mPlayerType == 10) {
            if (mFfmpegPlayer != null) {
                mFfmpegPlayer.reset();
            }
            if (mMediaPlayer != null) {
                ALog.i(TAG,"prepareThread, Before reset() android mediaplayer");
                mMediaPlayer.reset();
                ALog.i(TAG,"prepareThread, Before release() android mediaplayer");
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            ALog.i(TAG,"prepareThread, After reset/release() android mediaplayer");
            // A new instance per attempt, so the shared listener objects are attached to a player
            // with no leftover data source or state.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
        }
        else {
            // Any type other than 10: the Android player is only reset, while the old
            // IjkMediaPlayer is released and replaced.
            if (mMediaPlayer != null)
                mMediaPlayer.reset();
            if (mFfmpegPlayer != null) {
                mFfmpegPlayer.reset();
                mFfmpegPlayer.release();
            }
            mFfmpegPlayer = new IjkMediaPlayer();
            mFfmpegPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mFfmpegPlayer.setOnCompletionListener(mFfmpegCompletionListener);
            mFfmpegPlayer.setOnPreparedListener(mFfmpegPreparedListener);
            mFfmpegPlayer.setOnErrorListener(mFfmpegErrorListener);
            mFfmpegPlayer.setOnInfoListener(mFfmpegInfoListener);
            mFfmpegPlayer.setOnSeekCompleteListener(mFfmpegSeekCompleteListener);
            mFfmpegPlayer.setOnBufferingUpdateListener(mFfmpegBufferingUpdateListeber);

            // Provisional; prepareAndPlay sets the flag again once it knows whether the source is
            // local.
            setIsLocalFile(false);
        }

        // Until a prepared callback sets this again, stop, pause and resume do not send commands
        // to the engine.
        mIsPlayerPrepared.set(false);
        NewStationPlayerImpl.getInstance().setRepeatPlaybackMode(false);
        // Cancelling both timers here keeps a watchdog from the previous attempt from re-preparing
        // the new one; prepareAndPlay starts its own timer afterwards.
        cancelTimer();
        cancelBufferingTimer();
        NewStationPlayerImpl.getInstance().setHasError(false);
        NewStationPlayerImpl.getInstance().setIfPlayerShouldResumePlayback(false);
        NewStationPlayerImpl.getInstance().mPlayingURLVector.clear();
        // Restarts the early-position counter that ProxyInfoListener uses to trigger a seek to 0.
        mCurrentPositionValidate = 0;
    }

    /**
     * Starts the worker looper thread right away and waits until its handler is assigned.
     * Callbacks to listeners are posted to the main looper.
     */
    public CachingPlayer(Context context, CachingPlayerBase.Listener listener){
        mListener = listener;
        mPlaybackState = PlaybackState.PLAYBACK_STATE_STOPPED;
        mIsPlayerPrepared = new AtomicBoolean(false);
        mLoadingManager = new LoadingManager(context, this);
        mHasActiveNetwork = true;

        // The worker thread must have assigned mLooperHandler before any public method posts to
        // it, so the constructor blocks on the latch until run() counts it down.
        prepareAndPlayThread = new PrepareAndPlayThread();
        prepareAndPlayThread.start();
        try {
            mLooperHandlerReady.await();
        } catch (InterruptedException e) {
            // On interruption the interrupt status is restored and construction carries on without
            // waiting further.
            Thread.currentThread().interrupt();
        }
        // Main-looper handler used by runOnUiThread, so listener state callbacks arrive on the
        // main thread.
        mHandler = new Handler(context.getMainLooper());
    }

    // Listeners.
    private MediaPlayer.OnCompletionListener mCompletionListener = new ProxyCompletionListener();

    /**
     * These Android listener objects are created once and attached to every new MediaPlayer that
     * preparePlayer builds, so their code always works on the current fields.
     */
    private MediaPlayer.OnPreparedListener mPreparedListener = new ProxyPreparedListener();

    private MediaPlayer.OnErrorListener mErrorListener = new ProxyErrorListener();

    private MediaPlayer.OnInfoListener mInfoListener = new ProxyInfoListener();

    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new ProxySeekCompleteListener();
    // FFMPEG listeners

    private IMediaPlayer.OnCompletionListener mFfmpegCompletionListener = new FfmpegProxyCompletionListener();

    /**
     * The IjkMediaPlayer listener objects are likewise shared by every engine instance created in
     * preparePlayer.
     */
    private IMediaPlayer.OnPreparedListener mFfmpegPreparedListener = new FfmpegProxyPreparedListener();

    private IMediaPlayer.OnErrorListener mFfmpegErrorListener = new FfmpegProxyErrorListener();

    private IMediaPlayer.OnInfoListener mFfmpegInfoListener = new FfmpegProxyInfoListener();

    private IMediaPlayer.OnSeekCompleteListener mFfmpegSeekCompleteListener = new FfmpegProxySeekCompleteListener();

    private IMediaPlayer.OnBufferingUpdateListener mFfmpegBufferingUpdateListeber = new FfmpegProxyOnBufferingUpdateListener();

    /**
     * Only cancelBufferingTimer synchronizes on mLockTimer; startBufferingTimer and the timer task
     * do not.
     */
    private Object mLockTimer = new Object();
    /**
     * Serializes setPlaybackState so that the compare and the assignment of mPlaybackState happen
     * as one step.
     */
    private Object mLockPlayBackState=new Object();

    /**
     * Assigned by PrepareAndPlayThread.run(); the constructor waits for it. Every message posted
     * here is handled one at a time on that worker thread, off the main thread.
     */
    private Handler mLooperHandler=null;

    /** Counted down by PrepareAndPlayThread.run() once mLooperHandler is assigned. */
    private final CountDownLatch mLooperHandlerReady = new CountDownLatch(1);

    private final Handler mHandler;

    /**
     * Used when mPlayerType is not 10; unlike the Android engine, its stop, pause and start are
     * called directly on the caller's thread.
     */
    private IjkMediaPlayer mFfmpegPlayer;

    PrepareAndPlayThread prepareAndPlayThread=null;

    /**
     * Worker thread with its own looper. Every prepare request and Android engine command posted
     * to mLooperHandler runs here one at a time, so a synchronous local-file prepare blocks only
     * this thread.
     */
    class PrepareAndPlayThread extends Thread {

        @Override
        public void run() {

            // Looper.prepare must come before the no-argument Handler below, which binds to this
            // thread's looper.
            Looper.prepare();

            mLooperHandler = new  Handler() {

                @Override
                public void handleMessage(Message msg) {
                    switch(msg.arg1){
                        // Forwards the string in obj to NewStationPlayerImpl.sendPlayBackEvent.
                        case PLAYBACK_STATE:
                            String playbackStatusIntent=(String)msg.obj;
                            NewStationPlayerImpl.getInstance().sendPlayBackEvent(playbackStatusIntent);
                            break;
                        case STOP_PLAYER:
                        {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.stop();
                            }
                            break;
                        }
                        case PAUSE_PLAYER:
                        {
                            if (mMediaPlayer != null) {
                                ALog.i(TAG,"Pausing player");

                                mMediaPlayer.pause();
                            }
                            break;
                        }
                        case RESUME_PLAYER:
                        {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.start();
                            }
                            break;
                        }
                        // A prepare request: arg1 is the start position in milliseconds and arg2
                        // the player type, both set by prepareAndPlayThread or by the buffering
                        // timer task.
                        default:
                            prepareAndPlay(msg.arg1,msg.arg2);
                            break;
                    }
                }

            };
            // Counted down only after the handler is assigned, which is what lets the constructor
            // return with a usable mLooperHandler.
            mLooperHandlerReady.countDown();
            // Blocks for the life of the thread, handling posted messages in order.
            Looper.loop();

        }
    };

    /**
     * Only modify mPlaybackState via this method.
     */
    private void setPlaybackState(final PlaybackState playerState) {
        synchronized(mLockPlayBackState) {
            ALog.e(TAG,"setPlaybackState inside cachingplayer runOnUithread,Player state changed from " + mPlaybackState.toString() + " to " + playerState.toString());
            // States are compared by their getPlaybackState() values, so setting the current state
            // again notifies no one.
            if (mPlaybackState.getPlaybackState() != playerState.getPlaybackState()) {
                ALog.d(TAG,"Player state changed from " + mPlaybackState.toString() + " to " + playerState.toString());
                mPlaybackState = playerState;
                // The runnable reads mPlaybackState when it runs on the main thread, so if the
                // state changes again before then, the listener receives the newer value.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mListener != null) {
                            mListener.onStateChanged(mPlaybackState);
                        }
                        // On entering PLAYING, a pending skip stored in seekSkipped (seconds, as
                        // the log shows) is applied through requestPlayerTimeshiftAction and then
                        // cleared, so it is applied once.
                        if (playerState == PlaybackState.PLAYBACK_STATE_PLAYING) {
                            if (NewStationPlayerImpl.getInstance().seekSkipped != 0) {
                                ALog.d(TAG, "Missed Value is Seeked " + NewStationPlayerImpl.getInstance().seekSkipped + "Secs");
                                NewStationPlayerImpl.getInstance().requestPlayerTimeshiftAction(NewStationPlayerImpl.getInstance().seekSkipped, null);
                                NewStationPlayerImpl.getInstance().seekSkipped = 0;
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * Runs one preparation attempt: it stores the start position first so doOnPrepared can seek to
     * it, rebuilds the engine, sets the data source and starts preparing. Preparation failures are
     * caught here, and only a local-file IOException schedules a retry.
     */
    private void prepareAndPlay(final String playThisUrl, final boolean isLocalFile, final int startAt) {
        mContentInfo.position.set(startAt);

        preparePlayer();

        // After a pause without network the state stays PAUSED, so the prepared callback leaves
        // the engine unstarted.
        if(mbPauseInBadNetwork == false){
            setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
        }
        FileInputStream fileInputStream = null;
        try{
            ALog.d(TAG, "Preparing to play new content: " + playThisUrl + " url: " + mCurrentUrl + " isLocalFile: " + Boolean.toString(isLocalFile));
            // For remote sources, preparation is asynchronous and a watchdog is armed: 60 s for
            // the Android engine and 30 s for IjkMediaPlayer. If no prepared callback cancels it
            // and the state is still BUFFERING when it fires, the same position is prepared again.
            if(!isLocalFile) {
                if (mPlayerType == 10) {
                    setIsLocalFile(false);
                    mMediaPlayer.setDataSource(playThisUrl);
                    NewStationPlayerImpl.getInstance().mTimeWhenContentStartedLoading = System.currentTimeMillis();
                    ALog.d(TAG,"AHA prepareAndPlay() NOTLocalFile mTimeWhenContentStartedLoading="+NewStationPlayerImpl.getInstance().mTimeWhenContentStartedLoading);
                    mMediaPlayer.prepareAsync();
                    //If no prepared callback arrives before the timer expires, retry preparing the player
                    startBufferingTimer(60000, false);
                } else {

                    setIsLocalFile(false);
                    mFfmpegPlayer.setDataSource(playThisUrl);
                    NewStationPlayerImpl.getInstance().mTimeWhenContentStartedLoading = System.currentTimeMillis();
                    ALog.d(TAG,"AHA FFMPEG prepareAndPlay() NOTLocalFile mTimeWhenContentStartedLoading="+NewStationPlayerImpl.getInstance().mTimeWhenContentStartedLoading);
                    mFfmpegPlayer.prepareAsync();
                    startBufferingTimer(30000, false);
                }
            } else {
                // For local files, the Android engine is given the file descriptor and prepared
                // synchronously on the worker thread, with no watchdog timer.
                if (mPlayerType == 10) {

                    setIsLocalFile(true);
                    // The stream is closed in the finally block after prepare; the Android
                    // MediaPlayer does not need the caller's descriptor to stay open after
                    // setDataSource returns.
                    fileInputStream = new FileInputStream(new File(playThisUrl));
                    mMediaPlayer.setDataSource(fileInputStream.getFD());
                    NewStationPlayerImpl.getInstance().mTimeWhenContentStartedLoading = System.currentTimeMillis();
                    ALog.d(TAG,"AHA prepareAndPlay() isLocalFile mTimeWhenContentStartedLoading="+NewStationPlayerImpl.getInstance().mTimeWhenContentStartedLoading);
                    mMediaPlayer.prepare();
                } else {

                    setIsLocalFile(true);
                    // IjkMediaPlayer takes the local path directly and prepares asynchronously,
                    // without a watchdog.
                    mFfmpegPlayer.setDataSource(playThisUrl);
                    NewStationPlayerImpl.getInstance().mTimeWhenContentStartedLoading = System.currentTimeMillis();
                    ALog.d(TAG,"AHA prepareAndPlay() isLocalFile mTimeWhenContentStartedLoading="+NewStationPlayerImpl.getInstance().mTimeWhenContentStartedLoading);
                    mFfmpegPlayer.prepareAsync();
                }
            }
        } catch (IOException e) {
            ALog.e(TAG, "We were unable to prepare the player " + mPlaybackState.getPlaybackState());
            // A local file that cannot be prepared is deleted through deleteData, which stops the
            // engine without changing the state. The immediate timer then re-posts a prepare at
            // the stored position if the state is still BUFFERING, and the LoadingManager is asked
            // for the data again.
            if(getIsLocalFile()){
                // We have a bad cache file. Let's clean up.
                deleteData(mCurrentUrl, mCurrentCachingContentId);
                startBufferingTimer(0, false);
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException is only logged; no retry is scheduled for it.
            ALog.e(TAG, "Trying to play in a bad state: " + mPlaybackState.getPlaybackState());
        } finally {
            if(fileInputStream != null){
                try {
                    fileInputStream.close();
                } catch (IOException ex) {
                    ALog.e(TAG, "Unable to close the fileInputStream " + ex.getMessage());
                }
            }
        }

    }

    /**
     * Start the timer task to collect the HLS meta data.
     *
     */
    public void startMetaDataThread(final String Name)  {

        // Any earlier poller is cancelled, then a new task runs at once and every 10 s on the
        // Timer's own thread. Because preparePlayer and stop also cancel the poller, this must be
        // called after a preparation has begun.
        cancelTimer();

        timer = new Timer();

        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                // The message is obtained before the try block; when the URL is malformed or
                // reading fails, it is never sent and the next run tries again.
                Message message = messageHandler.obtainMessage();

                try {

                    final String metadataURL = Name;

                    URL LiveStationUrl = new URL(metadataURL);

                    IcyStreamMetaDataExtractor MetaData = new IcyStreamMetaDataExtractor(LiveStationUrl);

                    message.arg1 = META_DATA;

                    message.obj = MetaData.getTitle();

                    Bundle data = new Bundle();

                    data.putString("metadataURL", Name);

                    message.setData(data);

                    messageHandler.sendMessage(message);

                }

                catch (MalformedURLException e) {

                    e.printStackTrace();

                } catch (IOException e) {

                    e.printStackTrace();

                }

            }

        }, 0, 1000*10);

    }

    public void cancelTimer() {
        if(timer != null) {
            // purge drops the cancelled tasks, and the field is cleared because a cancelled
            // java.util.Timer cannot schedule again; the next start creates a new one.
            timer.cancel();;
            timer.purge();
            timer = null;
        }
    }

    /**
     * Arms a one-shot restart. When it fires, it clears both restart flags and, if the state is
     * BUFFERING or bStartMediaPrepare is true, posts a prepare request for the stored position.
     * Example: startBufferingTimer(3000, true) after a completion posts arg1 = position and arg2 =
     * mPlayerType three seconds later, and the worker calls prepareAndPlay(position, type).
     */
    private void startBufferingTimer(final int timeInMillis, final boolean bStartMediaPrepare)
    {
        // Replacing rather than adding timers means the most recent caller's delay and force flag
        // win.
        cancelBufferingTimer();

        ALog.i(TAG, "startBufferingTimer() in " + timeInMillis + "msec");

        bufferingTimer = new Timer();

        bufferingTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                ALog.i(TAG, "startBufferingTimer() : started in " + timeInMillis + "msec");
                mPlaybackTimerStartedByNetworkEvent = false;

                mPlaybackTimerStartedByOnCompletion = false;
                if ((mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING) || bStartMediaPrepare) {

                    ALog.i(TAG, "startBufferingTimer() : Restart player");
                    Message message = Message.obtain();
                    // The stored position is read when the timer fires, so a seek made during the
                    // delay is honoured.
                    message.arg1 = mContentInfo.position.get();
                    // mPlayerType is also read at fire time, so a switch to IjkMediaPlayer made by
                    // the completion listener applies to this restart.
                    message.arg2 = mPlayerType;
                    mLooperHandler.sendMessage(message);
                }
            }
        }, timeInMillis);
    }

    /**
     * Called when the engine reports prepared or buffering end, and from stop and preparePlayer,
     * so a watchdog never outlives the attempt it guards.
     */
    private void cancelBufferingTimer() {
        synchronized(mLockTimer) {
            if(bufferingTimer != null) {
                ALog.i(TAG, "cancelBufferingTimer()");
                bufferingTimer.cancel();;
                bufferingTimer.purge();
                bufferingTimer = null;
            }
        }
    }

	@Override
	public void setContentRequest(final String playThisUrl, final String contentId, final LoadingType loadingType) {
        // Only records the request; nothing plays until prepareAndPlayThread or prepareAndPlay is
        // called.
        mCurrentUrl = playThisUrl;
        mLoadingType = loadingType;
        mCurrentCachingContentId = contentId;
        ALog.d(TAG,"setContentRequest: mLoadingType= " + loadingType.getValue() +" ContentId= "+contentId);
        // With duration 0, seekTo returns early until a prepared callback stores the real
        // duration; for example seekTo(10) gives 10000 >= 0 and is ignored.
        mContentInfo.durationMsec.set(UNINITIALIZED_DURATION);
	}

	@Override
	public void prefetch(final String playThisUrl, final String contentId,int duration,boolean allowcaching) {

		// Delegates the download to the loading manager without touching the engines or the
		// playback state.
		mLoadingManager.downloadData(playThisUrl, contentId,duration,allowcaching);

	}


    @Override
    public void prepareAndPlayThread(int startAt, int playerType)
    {
        // Each user-started play gets a fresh budget of 3 retries and forgets any earlier pause
        // without network. The prepare itself runs later on the worker thread, so this returns at
        // once.
        mRetryCount =3;
        mbPauseInBadNetwork =false;
        Message message1 = Message.obtain();
        message1.arg1=startAt;
        message1.arg2=playerType;
        mLooperHandler.sendMessage(message1);


    }

	@Override
	public void prepareAndPlay(final int startAt, int playerType) {
        // Resets the engine of the other type before switching mPlayerType; preparePlayer later
        // rebuilds the selected one.
        if( playerType != 10) {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
            }
        } else {
            if(mFfmpegPlayer != null){
                mFfmpegPlayer.reset();
            }
        }
        mPlayerType = playerType;
		ALog.d(TAG, "Playing at starting millisecond: " + startAt + " cacheHint: " + mLoadingType.getValue());

		// If playback would start within the first couple of seconds, start from the beginning.
		int startAtReal = (startAt <= PLAYER_CORRECTION_TIME) ? 0 : startAt;

		// Any running download and file download are stopped before the data request, so a single
		// load is active for the new attempt.
		if(mCurrentUrl != null && !"".equals(mCurrentUrl)){
			mLoadingManager.stopDownload();
            mLoadingManager.stopFileDownloader();
			try {
				// requestData supplies the path to open and whether it is a local file; if it
				// throws MalformedURLException, the attempt ends with only a log and the state is
				// unchanged.
				final LoadingManager.DataResult result = mLoadingManager.requestData(mCurrentUrl, mCurrentCachingContentId, mLoadingType, mListener);
                NewStationPlayerImpl.getInstance().currentPlayingURL = mCurrentUrl;
				prepareAndPlay(result.requestPath, result.isLocalFile, startAtReal);
				
			} catch (MalformedURLException e) {
				ALog.e(TAG, "Unable to access URL: " + mCurrentUrl);
			}
		}
	}

	@Override
	public void stop(final boolean updateCallout) {
        // Stops polling and the watchdog, stops a prepared engine and the download, and then sets
        // STOPPED only when updateCallout is true. deleteData and deleteCurrentData pass false, so
        // the engine halts without a STOPPED callback.
        ALog.d(TAG, "Called stop");
        cancelTimer();
        cancelBufferingTimer();

        // An engine that never reported prepared gets no stop command; only the log records the
        // call.
        if(mIsPlayerPrepared.get()) {
            if( mPlayerType == 10) {
                Message message = Message.obtain();
                message.arg1 = STOP_PLAYER;
                mLooperHandler.sendMessage(message);
            } else {
                if(mFfmpegPlayer != null){
                    mFfmpegPlayer.stop();
                }
            }
            mIsPlayerPrepared.set(false);
        } else {
            ALog.d(TAG, "Called stop before the player was prepared");
        }

        mLoadingManager.stopDownload();

        // This early return comes after the engine and download are already stopped, so those
        // steps happen even when the state is STOPPED.
        if (mPlaybackState == PlaybackState.PLAYBACK_STATE_STOPPED) {
            return;
        }

        // Mark the state as stopped.
        // We set the state here so we can communicate that
        // this is not a completed event.
        if(updateCallout){
            setPlaybackState(PlaybackState.PLAYBACK_STATE_STOPPED);
        }
    }

	@Override
	public void pause() {
        // In either engine branch, pausing while BUFFERING or PLAYING always sets PAUSED, even
        // before preparation; doOnPrepared then leaves the engine unstarted. An unprepared engine
        // receives no pause command.
        if ( mPlayerType == 10) {

            if ((mMediaPlayer != null && mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING) ||
                    (mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING)) {
                if(mIsPlayerPrepared.get()) {
                    Message message = Message.obtain();
                    message.arg1 = PAUSE_PLAYER;
                    mLooperHandler.sendMessage(message);
                } else {
                    ALog.d(TAG, "Called pause before the player was prepared");
                }
                setPlaybackState(PlaybackState.PLAYBACK_STATE_PAUSED);
            } else if (mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) {
            } else {
                ALog.e(TAG, "Paused when in bad state: " + mPlaybackState);
            }

            // Recorded in both branches so a later reconnect re-prepares the content while keeping
            // it paused.
            if(mHasActiveNetwork == false){
                mbPauseInBadNetwork = true;
            }
        } else {

            if ((mFfmpegPlayer != null && mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING) ||
                    (mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING)) {
                if(mIsPlayerPrepared.get()) {
                    mFfmpegPlayer.pause();
                } else {
                    ALog.d(TAG, "Called pause before the player was prepared");
                }
                setPlaybackState(PlaybackState.PLAYBACK_STATE_PAUSED);
            } else if (mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) {
            } else {
                ALog.e(TAG, "Paused when in bad state: " + mPlaybackState);
            }

            if(mHasActiveNetwork == false){
                mbPauseInBadNetwork = true;
            }
        }
	}

	@Override
	public void resume() {
        // Resume acts only from PAUSED. A prepared Android engine gets a start command through the
        // worker; an unprepared one goes to BUFFERING with a 100 ms timer that re-posts the
        // prepare, since the state is then BUFFERING.
        if (mPlayerType == 10) {
            if (mMediaPlayer != null && mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) {
                if (mIsPlayerPrepared.get()) {
                    mbPauseInBadNetwork = false;
                    Message message = Message.obtain();
                    message.arg1 = RESUME_PLAYER;
                    mLooperHandler.sendMessage(message);
                    setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING);
                } else {
                    ALog.d(TAG, "Called resume before the player was prepared");
                    setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
                    startBufferingTimer(100, false);
                }
            } else {
                ALog.e(TAG, "Resumed when in bad state: " + mPlaybackState);
            }
        } else {
            // IjkMediaPlayer is started directly when prepared. When unprepared, the state only
            // moves to BUFFERING, so playback begins if a later prepared callback arrives in that
            // state.
            if (mFfmpegPlayer != null && mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) {
                if (mIsPlayerPrepared.get()) {
                    mbPauseInBadNetwork = false;
                    mFfmpegPlayer.start();
                    setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING);
                } else {
                    ALog.d(TAG, "Called resume before the player was prepared");
                    setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
                }
            } else {
                ALog.e(TAG, "Resumed when in bad state: " + mPlaybackState);
            }
        }
	}

	@Override
	public void seekTo(final int newTimeInSec) {
        // The argument is in seconds. A target at or past the stored duration is ignored, for
        // example 90 s against a 60000 ms duration. Otherwise the position is stored before
        // seeking so any restart resumes there, and PLAYING drops to BUFFERING until the
        // seek-complete listener restores it.
        if (mPlayerType == 10) {
            if (mMediaPlayer != null) {
                final int newTimeMS = newTimeInSec * 1000;
                if (newTimeMS >= this.mContentInfo.durationMsec.get()) {
                    // We are seeking past the end, let the onComplete take care of it.
                    return;
                }
                mContentInfo.position.set(newTimeMS);
                if (mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) {
                    setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
                }
                mMediaPlayer.seekTo(newTimeMS);
                ALog.d(TAG, "Seek to " + newTimeInSec);
                final int actualTime = mMediaPlayer.getCurrentPosition();
                // Whole seconds are compared. Example: target 90000 and readback 89400 give 89
                // against 90, so a 500 ms timer re-prepares at 90000 if the state is still
                // BUFFERING.
                if (actualTime / 1000 != newTimeMS / 1000) { // Compare times in seconds
                    // Seek wasn't completed.
                    startBufferingTimer(500,false);
                    ALog.w(TAG, "actualTime: " + actualTime + " newTimeMS: " + newTimeMS);
                    return;
                }
            }
        } else {

            if (mFfmpegPlayer != null) {

                final int newTimeMS = newTimeInSec * 1000;
                ALog.e(TAG,"Alert!!!-- Podcast is playing using FFMPEG because android media player playback would have failed");
                ALog.e(TAG,"Alert!!!-- Restrict forward seek to 2 mins because FFMPEG long seek doesn't work properly");
                if (newTimeMS >= this.mContentInfo.durationMsec.get()) {
                    // We are seeking past the end, let the onComplete take care of it.
                    return;
                }
                mContentInfo.position.set(newTimeMS);
                if (mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) {
                    setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
                }
                mFfmpegPlayer.seekTo(newTimeMS);
                ALog.d(TAG, "Seek to " + newTimeInSec);
                final int actualTime = (int)mFfmpegPlayer.getCurrentPosition();
                // For IjkMediaPlayer, a readback in a different second re-prepares at the target
                // at once, on the caller's thread rather than through the worker handler.
                if (actualTime / 1000 != newTimeMS / 1000) { // Compare times in seconds
                    // Seek wasn't completed, prepare the player again at the new position.
                    prepareAndPlay(newTimeMS, mPlayerType);
                    ALog.w(TAG, "actualTime: " + actualTime + " newTimeMS: " + newTimeMS);
                    return;
                }
            }
        }
	}
    /**
     * Counts info events seen at a player position of 1000 ms or less; it is cumulative, not
     * consecutive, and is reset only by reaching 5 or by preparePlayer.
     */
    private int mCurrentPositionValidate = 0;

    /**
     * Stall detection for the Android engine: the last position returned and how many PLAYING
     * calls in a row returned that same value.
     */
    private int mSaveCurrentPosition = 0;
    private int mSaveCurrentPositionToValidate = 0;
	@Override
	public long getCurrentPosition() {
        try {
            if (mPlayerType == 10) {
                int currentPositionInMsec = mContentInfo.position.get();
                if (mMediaPlayer != null && mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING
                        || mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) {
                    currentPositionInMsec = mMediaPlayer.getCurrentPosition();
                    // Detects a jump back to the start. Example: stored 45000 and player reading
                    // 300, with the duration known and 45000 before the end, pauses the engine. If
                    // the state was PLAYING, it becomes BUFFERING and a 1 s timer re-prepares at
                    // 45000.
                    if ((currentPositionInMsec <= 1000) && (mContentInfo.position.get() > currentPositionInMsec)
                            && mContentInfo.durationMsec.get() > 0 && mContentInfo.position.get() < mContentInfo.durationMsec.get()
                            && mMediaPlayer != null && mIsPlayerPrepared.get()) {
                        ALog.i(TAG, "Pause the player and start the timer");
                        mMediaPlayer.pause();
                        if (mPlaybackState ==PlaybackState.PLAYBACK_STATE_PLAYING) {
                            setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
                            startBufferingTimer(1000, false);
                        }
                    }
                    // A reading is accepted only if it is positive, before the end and not behind
                    // the stored value, so positions never move backwards through this path. For
                    // example, stored 45000 and reading 44000 returns 45000.
                    if (currentPositionInMsec > 0 && currentPositionInMsec < mContentInfo.durationMsec.get() && currentPositionInMsec >= mContentInfo.position.get()) {
                        mContentInfo.position.set(currentPositionInMsec);

                    } else {
                        currentPositionInMsec = mContentInfo.position.get();
                    }

                }

                // How often this method is polled decides the stall window: after 11 consecutive
                // identical values while PLAYING, the engine is paused, sought to the stored
                // position and started again, and the state becomes BUFFERING. getTimeRange also
                // calls this method and so counts toward the window.
                if (mPlaybackState ==PlaybackState.PLAYBACK_STATE_PLAYING) {
                    if (currentPositionInMsec == mSaveCurrentPosition) {
                        mSaveCurrentPositionToValidate++;
                    } else {
                        mSaveCurrentPositionToValidate = 0;
                    }
                    if (mSaveCurrentPositionToValidate > 10) {
                        if (mPlaybackState ==PlaybackState.PLAYBACK_STATE_PLAYING && mMediaPlayer != null && mIsPlayerPrepared.get()
                                && mContentInfo.durationMsec.get() > 0) {
                            setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
                            ALog.e(TAG, "getCurrentPosition() returning same value, so pause and play again=" + mMediaPlayer.getCurrentPosition());
                            mMediaPlayer.pause();
                            mMediaPlayer.seekTo(mContentInfo.position.get());
                            mMediaPlayer.start();
                        }

                        mSaveCurrentPositionToValidate = 0;

                    }
                }

                mSaveCurrentPosition = currentPositionInMsec;
                return currentPositionInMsec;
            } else {
                // For IjkMediaPlayer, any positive reading is accepted, with no forward-only or
                // duration check.
                int currentPositionInMsec = mContentInfo.position.get();
                if (mFfmpegPlayer != null && mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING
                        || mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) {
                    currentPositionInMsec = (int)mFfmpegPlayer.getCurrentPosition();
                    if (currentPositionInMsec > 0) {
                        mContentInfo.position.set(currentPositionInMsec);
                    } else {
                        currentPositionInMsec = mContentInfo.position.get();
                    }
                }
                return currentPositionInMsec;
            }
        }catch (NullPointerException e) {
            ALog.e(TAG,"getCurrentPosition failed due to:"+e);
            return mContentInfo.position.get();
        }
	}

	@Override
	public long getDuration() {
        // Both engines report the same stored value, which stays 0 until a prepared callback sets
        // it.
        if( mPlayerType == 10) {
            return mContentInfo.durationMsec.get();
        } else {
            return mContentInfo.durationMsec.get();
        }
	}

	@Override
	public void destroy() {
		// stop(true) first delivers a STOPPED callback when the state was not already STOPPED. The
		// engine matching mPlayerType is then released and the duration returned to 0.
		stop(true);

        if( mPlayerType == 10) {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
                mContentInfo.durationMsec.set(UNINITIALIZED_DURATION);
            }
        } else {
           if (mFfmpegPlayer != null) {
                mFfmpegPlayer.release();
                mFfmpegPlayer = null;
                mContentInfo.durationMsec.set(UNINITIALIZED_DURATION);
            }
        }
		mLoadingManager.stopDownload();
		
	}
	
	@Override
	public void destroySocket() {
		if(mLoadingManager != null){
			mLoadingManager.destroySocket();
		}
	}
	
	@Override
	public void deleteCurrentData() {
		// The stop happens only when a URL is set, so a call with no content request goes straight
		// to deleteData.
		if(mCurrentUrl != null && !"".equals(mCurrentUrl)){
			// Stop playback before attempting to delete.
			stop(false);
		}
		
		deleteData(mCurrentUrl, mCurrentCachingContentId);
	}

    @Override
    public void deleteData() {
        deleteData(mCurrentUrl, mCurrentCachingContentId);
    }

	@Override
	public void setNetworkConnectivity(final boolean hasActiveInternetConnection) {
        ALog.v(TAG,"setNetworkConnectivity,hasActiveNetwork="+hasActiveInternetConnection+"mHasActiveNetwork="+mHasActiveNetwork);
		// Only transitions are acted on; a repeated report of the same connectivity returns with
		// just a log.
		if (mHasActiveNetwork != hasActiveInternetConnection) {
			ALog.d(TAG, "mHasActiveNetwork changed: " + hasActiveInternetConnection + " mPlaybackState: " + mPlaybackState.getPlaybackState());
			mHasActiveNetwork = hasActiveInternetConnection;
			if (hasActiveInternetConnection
					&& mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING) {
                ALog.d(TAG,"prepareAndPlay() from setNetworkConnectivity() buffering state");
                // A restart already scheduled by a completion or IjkMediaPlayer error takes
                // priority: its flag is cleared and no second timer is started.
                if(mPlaybackTimerStartedByOnCompletion){
                    mPlaybackTimerStartedByOnCompletion = false;
                    ALog.e(TAG, "StartBufferingTimer already started from onCompletion");
                    return;
                }
                mPlaybackTimerStartedByNetworkEvent = true;
                mbPauseInBadNetwork = false;
                ALog.e(TAG, "start startBufferingTimer from setNetworkConnectivity method");
				startBufferingTimer(1000, false);
			}
            // After a pause without network, reconnecting forces a re-preparation in 1 s.
            // mbPauseInBadNetwork stays set, so the new engine is prepared but left paused until
            // resume.
            if (hasActiveInternetConnection && mbPauseInBadNetwork && mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) {
                ALog.d(TAG,"prepareAndPlay() from setNetworkConnectivity() paused state");
                startBufferingTimer(1000, true);
            }

		}
	}

	@Override
	public void onLoadCompleted() {
		// Forwards the load-complete event directly on the calling thread, unlike state changes,
		// which are posted to the main looper.
		if(mListener != null){
			mListener.onDownloadCompleted();
		}
	}

	@Override
	public void onErrorConnecting() {
		// Play the stream directly, bypassing the loading manager.
		ALog.w(TAG, "Playing without the loading manager at: " + mContentInfo.position.get());
		// Falls back to the remote URL at the stored position without asking the loading manager,
		// so the cached path is skipped for this attempt.
		setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
		prepareAndPlay(mCurrentUrl, false, mContentInfo.position.get());		
	}

	@Override
	public TimeRange getTimeRange() {
		// The fraction of the file available is 0 while the total size is unknown; for example,
		// 3000000 of 6000000 bytes gives 0.5.
		long totalAvailableSize = mLoadingManager.getAvailbleSize();
		long totalFileSize = mLoadingManager.getTotalSize();

		double percentageComplete = 0;
		if (totalFileSize > 0) {
			percentageComplete = (double) totalAvailableSize / (double) totalFileSize;
		}

		int currentPosition = (int) getCurrentPosition();
		double startTime = 0;
		// Position in seconds with its fraction, for example 83450 ms becomes 83 + 0.45 = 83.45.
		double endTime = ((double) (currentPosition / 1000)) + 
				((double) (currentPosition % 1000)) / 1000;

		double totalStreamTime = ((double) getDuration()) / 1000;

		TimeRangeImpl timeRange = new TimeRangeImpl(startTime, endTime, totalFileSize, totalStreamTime, percentageComplete);
		// The casts apply before the multiplications, so both times are cut to whole seconds.
		// Example: duration 180000 and position 83450 give 180000 and 83000, and with 6000000
		// bytes the offset is 83000 * 6000000 / 180000 = 2766666.
		timeRange.setCurrentBytes(calculateByteOffset((long) totalStreamTime * 1000, totalFileSize, (long) endTime * 1000));
		return timeRange;
	}

    /**
     * Maps a position to a byte offset proportionally in long arithmetic, and returns 0 when
     * either the duration or the size is not positive.
     */
    public long calculateByteOffset(final long totalDuration, final long totalLoadedSize, final long currentPosition) {
        long byteOffset = 0;
        if (totalDuration > 0 && totalLoadedSize > 0) {
            byteOffset = (currentPosition * totalLoadedSize) / totalDuration;
        }
        return byteOffset;
    }

    /**
     * Delete the file at the specified playThisUrl
     * @param playThisUrl
     */
    private void deleteData(final String playThisUrl, final String contentId){

        // Stop playback before attempting to delete the data.
        stop(false);
        // Runs after stop(false), so the engine and the download are halted before the cached data
        // is removed, while the playback state is left as it was.
        mLoadingManager.deleteData(playThisUrl, contentId);
    }

    /**
     * Only call this method when we are certain the playback was completed.
     */
    private void doOnPlaybackCompleted() {
        ALog.d(TAG, "Playback completed");

        // Play-once content is removed from the cache as soon as it finishes.
        if (mLoadingType == LoadingType.STREAM_PROXY_FILE_PLAY_ONCE) {
            mLoadingManager.deleteData(mCurrentUrl, mCurrentCachingContentId);
        }

        // The completion callback is made directly on the calling engine-callback thread, not
        // posted through runOnUiThread.
        if (mListener != null) {
            mListener.onPlaybackCompleted();
        }
    }

	/**
	 * Both values start at 0 milliseconds; setContentRequest and destroy return the duration to 0.
	 */
	private static class ContentInfo {
		public AtomicInteger durationMsec = new AtomicInteger(0);
		public AtomicInteger position = new AtomicInteger();
	}

	/**
	 * Returns true only when NetworkUtils reports a network and an HTTP request to a fixed public
	 * host answers 200; any IOException gives false. The connect timeout is 1500 ms. The check is
	 * a blocking network call, which Android refuses on the main thread.
	 */
	public static boolean hasActiveInternetConnection() {
        ALog.i(TAG, "Entered hasActiveInternetConnection");
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1500);
                urlc.connect();
                ALog.i(TAG, "Exited hasActiveInternetConnection==" + (urlc.getResponseCode() == HttpURLConnection.HTTP_OK));
                return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);

            } catch (IOException e) {
                ALog.e(TAG, "Error checking internet connection", e);
            }
        } else {
            ALog.d(TAG, "No network available!");
        }
        return false;

    }

    /* Check if device is online*/
    public Boolean isOnline() {
        // Runs one system ping and waits for it; exit code 0 means online, and any exception,
        // including interruption, returns false. It blocks the caller for the length of the ping.
        ALog.i(TAG, "Entered isOnline()");
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("ping -c 1 www.google.com");
            int     exitValue = ipProcess.waitFor();
            ALog.i(TAG, "Exit isOnline()=="+(exitValue==0));
            return (exitValue == 0);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void doOnPrepared(final MediaPlayer mp, final PlaybackState currentPlaybackState) {
        ALog.d(TAG,"AHA doOnPrepared() entered="+System.currentTimeMillis());
        NewStationPlayerImpl.getInstance().setPlayerWasPlaying(true);
        // The duration is stored first, because seekTo and the completion checks compare against
        // it.
        final int duration = mp.getDuration();
        mContentInfo.durationMsec.set(duration);
        // Example: duration 60000 and position 59000 give 61000 >= 60000, so playback starts over.
        // When the reported duration is 0 or negative, the test holds for any nonnegative
        // position, so the position is reset to 0.
        if ((mContentInfo.position.get() + PLAYER_CORRECTION_TIME) >= mContentInfo.durationMsec.get()) {
            mContentInfo.position.set(0);
        }
        ALog.d(TAG, "Prepared player, starting at " + mContentInfo.position.get() + " currentState="+currentPlaybackState.toString() + " Duration - "+duration);

        int positionToStart = mContentInfo.position.get();
        // Only positions between 2000 ms and the duration are sought; anything else starts from 0.
        if(positionToStart < duration && positionToStart > 2000) {
            ALog.d(TAG, "AHA doOnPrepared() Initiating Seek - "+positionToStart);
            mp.seekTo(positionToStart);
        }
        ALog.d(TAG,"AHA doOnPrepared() after seek="+System.currentTimeMillis());
        // Marked prepared after the seek and before start, so stop, pause and resume can now
        // command the engine.
        mIsPlayerPrepared.set(true);
        // Only a preparation still in BUFFERING is started. PAUSED leaves the engine prepared and
        // waiting for resume, and PLAYING is only logged.
        if (currentPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING) {
            if( NewStationPlayerImpl.getInstance().getIsSettingsMenuLaunched()   ||   //If the settings menu is open
                    NewStationPlayerImpl.getInstance().getIfUserStoppedPlayState()||   //If user is interested to stop playing the player
                    NewStationPlayerImpl.audioManager.getMode() == AudioManager.MODE_RINGTONE||		//If the phone is ringing
                    NewStationPlayerImpl.audioManager.getMode() == AudioManager.MODE_IN_CALL)   //If phone is in phone call
            {
                ALog.d(TAG,"Pausing player inside onPrepared() callback,settingsMenuLaunched="+
                        NewStationPlayerImpl.getInstance().getIsSettingsMenuLaunched());
                ALog.d(TAG,"Can not play as Call is in Progress,audiomanager mode="+NewStationPlayerImpl.audioManager.getMode());
                // When the settings menu is open, the user asked to stop, the phone is ringing or
                // a call is active, the engine is started and then handed to pauseOrStopPlayer,
                // with a flag that asks for playback to resume later.
                NewStationPlayerImpl.getInstance().setIfPlayerShouldResumePlayback(true);
                NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(false);
                mp.start();
                NewStationPlayerImpl.getInstance().pauseOrStopPlayer();
            } else {
                ALog.d(TAG,"Android::Starting to play the player"+System.currentTimeMillis());
                mp.start();
                ALog.d(TAG,"After start()");
                NewStationPlayerImpl.getInstance().mTimeWhenContentStartedPlaying = System.currentTimeMillis();
                // The state is read again here because pause may have run since the callback
                // began; in that case the freshly started engine is paused at once instead of
                // reporting PLAYING.
                if(mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) {
                    mp.pause();
                } else {
                    setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING);
                }
            }

        } else if (currentPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) {
            ALog.e(TAG, "Unexpected state for MediaPlayer onPrepared! state=" + mPlaybackState);
        }
        // Clearing both flags after a successful preparation lets the next completion or network
        // event schedule a restart again.
        mPlaybackTimerStartedByNetworkEvent = false;
        mPlaybackTimerStartedByOnCompletion = false;
    }

    private void doFfmpegOnPrepared(final IMediaPlayer mp, final PlaybackState currentPlaybackState) {

        // The engine is paused as soon as it reports prepared and started only below. Unlike
        // doOnPrepared, there is no near-end reset of the position, and the seek threshold is 5000
        // ms.
        mp.pause();
        ALog.d(TAG,"AHA doFfmpegOnPrepared() entered="+System.currentTimeMillis());
        NewStationPlayerImpl.getInstance().setPlayerWasPlaying(true);
        final int duration = (int)mp.getDuration();
        mContentInfo.durationMsec.set(duration);
        ALog.d(TAG, "Prepared ffmpeg player, starting at " + mContentInfo.position.get() + " currentState="+currentPlaybackState.toString() );

        int positionToStart = mContentInfo.position.get();
        if(positionToStart < duration && positionToStart > 5000) {
            mp.seekTo(positionToStart);
        }
        ALog.d(TAG,"AHA doFfmpegOnPrepared() after seek="+System.currentTimeMillis());
        mIsPlayerPrepared.set(true);
        if (currentPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING) {
            if( NewStationPlayerImpl.getInstance().getIsSettingsMenuLaunched()   ||   //If the settings menu is open
                    NewStationPlayerImpl.getInstance().getIfUserStoppedPlayState()||   //If user is interested to stop playing the player
                    NewStationPlayerImpl.audioManager.getMode() == AudioManager.MODE_RINGTONE||		//If the phone is ringing
                    NewStationPlayerImpl.audioManager.getMode() == AudioManager.MODE_IN_CALL)   //If phone is in phone call
            {
                ALog.d(TAG,"Pausing player inside ffmpeg onPrepared() callback,settingsMenuLaunched="+
                        NewStationPlayerImpl.getInstance().getIsSettingsMenuLaunched());
                ALog.d(TAG,"Can not play as Call is in Progress,audiomanager mode="+NewStationPlayerImpl.audioManager.getMode());
                NewStationPlayerImpl.getInstance().setIfPlayerShouldResumePlayback(true);
                NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(false);
                // In the interruption case the engine is not started before pauseOrStopPlayer,
                // unlike the Android path.
                NewStationPlayerImpl.getInstance().pauseOrStopPlayer();
            } else {
                ALog.d(TAG,"FFMPEG::Starting to play the player"+System.currentTimeMillis());
                mp.start();
                NewStationPlayerImpl.getInstance().mTimeWhenContentStartedPlaying = System.currentTimeMillis();
				setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING);
            }

        } else if (currentPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) {
            ALog.e(TAG, "Unexpected state for ffmpegplayer doFfmpegOnPrepared! state=" + mPlaybackState);
        }
        mPlaybackTimerStartedByNetworkEvent = false;
        mPlaybackTimerStartedByOnCompletion = false;
    }
	
	/**
	 * Run the runnable on the ui thread.
	 * @param runnable
	 */
	private void runOnUiThread(final Runnable runnable) {
		// Posted to the main-looper handler from the constructor, so the runnable runs later on
		// the main thread, never inline.
		mHandler.post(runnable);
	}

	/**
	 * This listener responds to events from the OS
	 * media player on completion.
	 */
	private class ProxyCompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(final MediaPlayer mp) {
			ALog.d(TAG, "Android onCompletion called");
            // Marks completion so that a later error callback on this engine returns true; the
            // flag is cleared again in preparePlayer.
            mIsOnCompleteHandled = true;
            mIsPlayerPrepared.set(false);
            // A completion while BUFFERING means the engine stopped before playing through. If the
            // download is complete, the cached file is deleted as unplayable, and one retry is
            // spent.
            if (mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING) {
				ALog.d(TAG, "mPlaybackState: BUFFERING");
				// We have no more data for the current playThisUrl!
				if (mLoadingManager.isDataComplete()) {
					// We are done with this data, but it is playing back wrong or we are having an error.
					ALog.w(TAG, "Deleting the file because the media player is having problems with it.");
					mLoadingManager.deleteData(mCurrentUrl, mCurrentCachingContentId);
				}
                mRetryCount--;
                // The attempt is retried when the player had been playing, the network is down or
                // retries remain. Example: starting from 3, the first two completions (3 to 2, 2
                // to 1) retry, and the third (1 to 0) gives up only when the other two conditions
                // are false.
                if (NewStationPlayerImpl.getInstance().IsPlayerWasPlaying() ||
                        (!NetworkUtils.isNetworkAvailable()) ||
                        (mRetryCount > 0)) {
                    ALog.i(TAG, "Android player onCompletion:prepareAndPlay()");
                    // A reconnect already scheduled a restart, so this completion only clears that
                    // flag.
                    if(mPlaybackTimerStartedByNetworkEvent){
                        mPlaybackTimerStartedByNetworkEvent = false;
                        ALog.e(TAG, "StartBufferingTimer already started from network connectivity");
                        return;
                    }
                    mPlaybackTimerStartedByOnCompletion = true;
                    ALog.e(TAG, "start startBufferingTimer from onCompletion method");
					// Forced restart after 3 s at the stored position, even if the state has
					// changed by then.
					startBufferingTimer(3000, true);
                } else {
                    ALog.i(TAG, "Android player onCompletion:doOnPlaybackCompleted()");
                    // After retries are spent, the Android engine is abandoned and a forced
                    // restart in 100 ms prepares the same position with IjkMediaPlayer.
                    // mPlayerType is static, so the switch applies to every instance.
                    mRetryCount = 3;
                    ALog.e(TAG,"Try with ffmpeg player because android player playback failed");
                    // Any type other than 10 selects IjkMediaPlayer.
                    mPlayerType = 11;
                    startBufferingTimer(100, true);
                }


				
			} else if (mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) {
				ALog.d(TAG, "mPlaybackState: PAUSED");
			} else if (mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) {
                ALog.d(TAG, "mPlaybackState: PLAYING");
                ALog.d(TAG,"Playback completed currentPositionInSec(" + mp.getCurrentPosition()/1000 +
                        ") mCurrentDuration(" +  mContentInfo.durationMsec.get() + ")");

                // The larger duration only gates the check for a positive value; the finish test
                // itself compares the player position with the stored duration.
                int duration = Math.max(mContentInfo.durationMsec.get(),mp.getDuration());
                ALog.d(TAG, " duration=" + duration + " mp.duration=" + mp.getDuration() +  " mContentInfo.position=" + mContentInfo.position.get() + " mContentInfo.durationMsec=" + mContentInfo.durationMsec.get() + " mp.getCurrentPosition="+ mp.getCurrentPosition() + " mMediaPlayer.getCurrentPosition=" + mMediaPlayer.getCurrentPosition());
                ALog.i(TAG, "CachingPlayer,mPlayingURLVector size=" + NewStationPlayerImpl.getInstance().mPlayingURLVector.size());
                // Example: stored duration 240000 and player position 238500 give 240500 >=
                // 240000, so the position is reset and completion reported. A position of 120000
                // falls through to the retry below.
                if ((duration > 0) && ((mp.getCurrentPosition()+PLAYER_CORRECTION_TIME) >= mContentInfo.durationMsec.get())) {
                    ALog.e(TAG, "Streaming Playback completed");
                    mContentInfo.position.set(0);
                    doOnPlaybackCompleted();
				} else if ((duration > 0) && getIsLocalFile() && ((mp.getCurrentPosition()+PLAYER_CORRECTION_TIME) >= mContentInfo.durationMsec.get())) {
                    ALog.e(TAG, "Local file Playback completed");
                    mContentInfo.position.set(0);
                    doOnPlaybackCompleted();
				} else {
                    ALog.e(TAG, "Some problem with internet...Retry");
                    ALog.w(TAG, "Android player is calling complete even though it is still playing");
                    // A completion well before the end is treated as a stall: BUFFERING, then a
                    // restart from the stored position after 500 ms.
                    setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
                    startBufferingTimer(500,false);
				}
            } else if(mPlaybackState == PlaybackState.PLAYBACK_STATE_STOPPED) {
                ALog.d(TAG, "mPlaybackState: STOPPED");
			}
		}
	}

    private class FfmpegProxyCompletionListener implements IMediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(final IMediaPlayer mp) {
            ALog.d(TAG,"FFMPEG onCompletion called");
            // Same retry rule as the Android listener, except that a retry restarts from position
            // 0 after 3 s and only while still BUFFERING. Running out of retries reports
            // completion instead of switching engines, and the prepared flag is not cleared here.
            if (mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING) {
                ALog.d(TAG, "mPlaybackState: BUFFERING");
                // We have no more data for the current playThisUrl!
                if (mLoadingManager.isDataComplete()) {
                    // We are done with this data, but it is playing back wrong or we are having an error.
                    ALog.w(TAG, "Deleting the file because the media player is having problems with it.");
                    mLoadingManager.deleteData(mCurrentUrl, mCurrentCachingContentId);
                }

                mRetryCount--;
                if (NewStationPlayerImpl.getInstance().IsPlayerWasPlaying() ||
                        (!NetworkUtils.isNetworkAvailable()) ||
                        (mRetryCount > 0)) {
                    ALog.i(TAG, "FFMPEG player onCompletion:prepareAndPlay()");
                    if(mPlaybackTimerStartedByNetworkEvent){
                        mPlaybackTimerStartedByNetworkEvent = false;
                        ALog.e(TAG, "StartBufferingTimer already started from network connectivity");
                        return;
                    }
                    mPlaybackTimerStartedByOnCompletion = true;
                    ALog.e(TAG, "start startBufferingTimer from onCompletion method");

                    mContentInfo.position.set(0);
                    startBufferingTimer(3000, false);
                } else {
                    ALog.i(TAG, "FFMPEG player onCompletion:doOnPlaybackCompleted()");
                    mRetryCount = 3;
                    doOnPlaybackCompleted();
                }

            } else if (mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) {
                ALog.d(TAG, "mPlaybackState: PAUSED");

            } else if (mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) {
                ALog.d(TAG, "mPlaybackState: PLAYING");

                ALog.d(TAG,"Playback completed currentPositionInSec(" + mp.getCurrentPosition()/1000 +
                        ") mCurrentDuration(" +  mContentInfo.durationMsec.get() + ")");

                int duration = (int)Math.max(mContentInfo.durationMsec.get(),mp.getDuration());
                // The larger of the stored and player positions is used when both are positive;
                // otherwise the stored one. Example: stored 0 and player 5000 gives 0.
                int position = (mContentInfo.position.get() > 0 && mp.getCurrentPosition() > 0) ? (int)Math.max(mContentInfo.position.get(),mp.getCurrentPosition()) : mContentInfo.position.get();
                ALog.d(TAG, " duration=" + duration + " mp.duration=" + mp.getDuration() +  " mContentInfo.position=" + mContentInfo.position.get() + " mp.getCurrentPosition="+ mp.getCurrentPosition() + " mFfmpegPlayer.getCurrentPosition=" + mFfmpegPlayer.getCurrentPosition());
                // Within 2000 ms of the stored duration counts as finished. Otherwise, nonnegative
                // player values finish only when the stored position is 0, and anything else
                // re-buffers with a 3 s restart. Negative player values also finish.
                if ((duration > 0) && ((position+PLAYER_CORRECTION_TIME) >= mContentInfo.durationMsec.get())) {
                    doOnPlaybackCompleted();
                } else if(mp.getDuration() >= 0 && mp.getCurrentPosition() >= 0){
                    if(mContentInfo.position.get() == 0) {
                        ALog.i(TAG, "Calling playbackCompleted as content info position is zero");
                        doOnPlaybackCompleted();
                    } else {
                        ALog.w(TAG, "FFMPEG player is calling complete even though it is still playing");
                        setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
                        startBufferingTimer(3000,false);
                    }
                } else {
                    ALog.i(TAG,"Calling playbackCompleted as some values are negative");
                    doOnPlaybackCompleted();
                }

            } else if(mPlaybackState == PlaybackState.PLAYBACK_STATE_STOPPED) {
                ALog.d(TAG, "mPlaybackState: STOPPED");
            }
        }
    }

    /**
     * Cleared in preparePlayer and set in the Android onCompletion; ProxyErrorListener returns it.
     */
    private boolean mIsOnCompleteHandled;

	/**
	 * This listener responds to events from the OS
	 * media player. When an error occurs, this listener
	 * notifies the caching player listener.
	 */
	private class ProxyErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(final MediaPlayer mp, final int what, final int extra) {
			// Both restart flags are cleared, so the completion that may follow this error is free
			// to schedule a retry.
			mPlaybackTimerStartedByNetworkEvent = false;
			mPlaybackTimerStartedByOnCompletion = false;
			NewStationPlayerImpl.getInstance().setHasError(true);
            ALog.e(TAG, "onError what: " + what + " extra: " + extra);
            mIsPlayerPrepared.set(false);
			if(mListener != null){
				// Errors reach the listener with code 0; the engine's what and extra values are
				// only logged.
				mListener.onCachingPlayerError(0);
			}
            // Returning false before any completion makes the Android MediaPlayer call
            // onCompletion next, so the retry logic above handles the error. Once completion has
            // already run, true ends the sequence.
            return mIsOnCompleteHandled;
		}
	}

    private class FfmpegProxyErrorListener implements IMediaPlayer.OnErrorListener {
        @Override
        public boolean onError(final IMediaPlayer mp, final int what, final int extra) {
            // The watchdog is cancelled first so the restart scheduled below is the only pending
            // one.
            cancelBufferingTimer();
            mPlaybackTimerStartedByNetworkEvent = false;
            mPlaybackTimerStartedByOnCompletion = false;
            NewStationPlayerImpl.getInstance().setHasError(true);
            ALog.e(TAG, "onError what: " + what + " extra: " + extra);
            mIsPlayerPrepared.set(false);
            if(mListener != null){
                mListener.onCachingPlayerError(0);
            }
            setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
            mRetryCount--;
            // Gives up and reports completion only when the player had not been playing, the
            // network is available and retries are spent; otherwise it re-buffers and restarts in
            // 3 s at the stored position.
            if (!NewStationPlayerImpl.getInstance().IsPlayerWasPlaying() &&
                    NetworkUtils.isNetworkAvailable() &&
                    (mRetryCount <= 0)) {
                ALog.i(TAG, "FFMPEG onError: doOnPlaybackCompleted()");
                mRetryCount = 3;
                doOnPlaybackCompleted();
            } else {
                setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
                ALog.i(TAG, "FFMPEG onError:prepareAndPlay()");
                if(mPlaybackTimerStartedByNetworkEvent){
                    mPlaybackTimerStartedByNetworkEvent = false;
                    ALog.e(TAG, "StartBufferingTimer already started from network connectivity");
                    return false;
                }
                mPlaybackTimerStartedByOnCompletion = true;
                ALog.e(TAG, "start startBufferingTimer from ffmpeg onError method");
                startBufferingTimer(3000, false);
            }
            return false;
        }
    }

	/**
	 * This listener responds to events from the OS
	 * media player when the media player has finished
	 * preparing itself to play.
	 */
	private class ProxyPreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(final MediaPlayer mp) {
            ALog.d(TAG,"AHA ProxyPreparedListener onPrepared() called"+System.currentTimeMillis());
            // The watchdog is cancelled before anything else, so it cannot re-prepare a player
            // that has just become ready. The state passed on is the one at callback time.
            cancelBufferingTimer();
			doOnPrepared(mp, mPlaybackState);
		}
	}

    private class FfmpegProxyPreparedListener implements IMediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(final IMediaPlayer mp) {
            ALog.d(TAG,"AHA FfmpegProxyPreparedListener onPrepared() called"+System.currentTimeMillis());
            // Same order for IjkMediaPlayer: cancel the watchdog, then hand over the current
            // state.
            cancelBufferingTimer();
            doFfmpegOnPrepared(mp, mPlaybackState);
        }
    }

	/**
	 * This listener responds to events from the OS
	 * media player's seek complete.
	 */
	private class ProxySeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
		@Override
		public void onSeekComplete(final MediaPlayer mp) {
		    // The seek status is raised on every completed seek, whatever the state.
		    NewStationPlayerImpl.getInstance().setSeekStatus(true);
            ALog.i(TAG, "onSeekComplete, Start playback at:" + mp.getCurrentPosition()+"mplaybackstate="+String.valueOf(mPlaybackState)+"isplaying="+mp.isPlaying());
			// A seek started from PLAYING moved the state to BUFFERING; it returns to PLAYING only
			// if the engine is actually playing. PLAYING with a silent engine moves back to
			// BUFFERING, and PAUSED is left alone.
			if (mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING
					&& mp.isPlaying()) { // We can be stopped
				setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING);
			} else if(mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING ) {
				if(!mp.isPlaying()) {
					ALog.i(TAG,"Move player state to buffering because mediaplayer actually not playing");
					setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
				}
			}
		}
	}


    private class FfmpegProxySeekCompleteListener implements IMediaPlayer.OnSeekCompleteListener {
        @Override
        public void onSeekComplete(final IMediaPlayer mp) {
            NewStationPlayerImpl.getInstance().setSeekStatus(true);
            // Besides restoring PLAYING after a seek, the IjkMediaPlayer listener issues pause
            // again when the state is PAUSED, so the engine stays paused after the seek.
            if (mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING
                    && mp.isPlaying()) { // We can be stopped
                setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING);
            } else if((mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED)) {

                mp.pause();
            }
        }
    }

	/**
	 * This listener responds to events from the OS
	 * media player's buffering.
	 */
	private class ProxyInfoListener implements MediaPlayer.OnInfoListener {
		@Override
		public boolean onInfo(MediaPlayer mp, final int what, final int extra) {
		    // Info events before preparation are ignored, so buffering notices from an attempt
		    // still preparing do not move the state.
		    if (!mIsPlayerPrepared.get()) {
                ALog.e(TAG, "return from onInfo as player not in prepare state");
		        return false;
            }
			// The buffering constants exist from Gingerbread on. A buffering start arms a 30 s
			// watchdog and shows BUFFERING unless paused; a buffering end cancels it and shows
			// PLAYING unless paused.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					startBufferingTimer(30000, false);
                    if ((mPlaybackState != PlaybackState.PLAYBACK_STATE_PAUSED) && mIsPlayerPrepared.get())
					    setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					cancelBufferingTimer();
                    if ((mPlaybackState != PlaybackState.PLAYBACK_STATE_PAUSED) && mIsPlayerPrepared.get())
					    setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING);
					break;
				}
			} 

			ALog.d(TAG, "onInfo what: " + what + " extra: " + extra);
			ALog.d(TAG, "mp.getCurrentPosition(): " + mp.getCurrentPosition());
            if (mIsPlayerPrepared.get()) {
                // Example: five info events that each arrive while the player position is at or
                // under 1000 ms, even if not consecutive, trigger a seek of the Android engine to
                // 0 and reset the count.
                if (mp.getCurrentPosition() <= 1000) {
                    mCurrentPositionValidate++;
                }
                if (mCurrentPositionValidate >= 5) {
                    ALog.e(TAG,"Seeking to 0 due to buffering and skipping getCurrentPosition()=" + mp.getCurrentPosition());
                    mMediaPlayer.seekTo(0);
                    mCurrentPositionValidate = 0;
                }
            }
			return false;
		}
	}

    private class FfmpegProxyInfoListener implements IMediaPlayer.OnInfoListener {
        @Override
        public boolean onInfo(IMediaPlayer mp, final int what, final int extra) {
            // Same buffering handling as the Android listener, but without the prepared check and
            // without the early-position counter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        startBufferingTimer(30000, false);
                        if (mPlaybackState != PlaybackState.PLAYBACK_STATE_PAUSED)
                            setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        cancelBufferingTimer();
                        if (mPlaybackState != PlaybackState.PLAYBACK_STATE_PAUSED)
                            setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING);
                        break;
                }
            }

            ALog.d(TAG, "onInfo what: " + what + " extra: " + extra);
            ALog.d(TAG, "mp.getCurrentPosition(): " + mp.getCurrentPosition());

            return false;
        }
    }

    private class FfmpegProxyOnBufferingUpdateListener implements IMediaPlayer.OnBufferingUpdateListener {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // The latest percent is written to the static field, overwriting the previous value.
            mBufferingPercentage = percent;

        }
    }


}
