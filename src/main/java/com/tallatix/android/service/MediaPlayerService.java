/*
 * Service that mirrors playback in a media-style status bar notification and turns notification
 * button presses back into player requests. On Lollipop and later, onStartCommand creates a
 * MediaSession with a controller on its own token and registers the service for player state,
 * current content and current station. It then sends the intent's action through the controller's
 * transport controls to the session callback, which calls the play and next/previous handlers.
 * State changes read the current content and station and rebuild the notification. Content changes
 * recompute the Previous/Next buttons and start an art download, whose result triggers a fresh
 * state pass.
 */
package com.tallatix.android.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.Rating;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.IBinder;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.MainActivity;
import com.tallatix.android.app.activity.NotificationActivity;
import com.tallatix.android.app.util.PlayerProgressUpdater;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.controller.BeaconCommunicationController;
import com.tallatix.android.handler.PlayActionHandler;
import com.tallatix.android.imagecache.HttpBitmapProcessor;
import android.os.AsyncTask;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.sdk.AndroidExtensions.PlayerStateChangeNotifier;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerService extends Service implements
        CurrentContent.OnContentChangedListener, PlayerStateChangeNotifier.OnPlayerStateChangeListener,
        CurrentStation.OnStationChangedListener {

    private static final String TAG = "MediaPlayerService";
    public final static String ACTION_PLAY = "action_play";
    public final static String ACTION_PAUSE = "action_pause";
    public final static String ACTION_FAST_FORWARD = "action_fast_foward";
    public final static String ACTION_REWIND = "action_rewind";
    public final static String ACTION_PREVIOUS = "action_previous";
    public final static String ACTION_NEXT = "action_next";
    public final static String ACTION_BUFFERING = "action_buffering";
    public final static String ACTION_STOP = "action_stop";
    /**
     * Static running flag. Every start command and handled intent sets it true, onDestroy sets it
     * false, and isNotifServiceRunning() reads it.
     */
    private static boolean isNotifServiceRunning = false;
    /**
     * Recomputed on each content change from the REVERSE and FORWARD actions. They decide whether
     * Previous and Next buttons are added and which compact-view indices setShowActions picks.
     */
    public boolean isNxtBtnAvailable = false, isPrsBtnAvailable = false;

    /**
     * Set by a start command that carries no notification action. The first state change after it
     * posts nothing and clears it.
     */
    private boolean isServiceJustStarted = false;
    /**
     * Starts true and is set true again by a stop action. While true, paused or stopped states
     * post nothing. Any state pass that gets past that check sets it false, and only then does a
     * finished art download refresh the notification.
     */
    private boolean isNotifCleared = true;
    /**
     * The one pending delay timer. startDelayTimer replaces it and cancelDelayTimer clears it.
     */
    private Timer delayTimer = null;

    private MediaSessionManager mManager;
    /**
     * Static session created in initMediaSessions and released and nulled in onDestroy.
     * buildNotification posts nothing while it is null.
     */
    private static MediaSession mSession;
    private MediaController mController;
    private MediaPlayer mMediaPlayer;
    public static volatile MediaPlayerService Instance = new MediaPlayerService();
    /**
     * Static context shared by all instances. It is set by initialize and by every
     * sendStatusBarNotification, and it is used to build intents and pending intents and to read
     * resources.
     */
    private static Context mContext;
    private Bitmap mIconArtImage = null;
    public boolean isNotifServiceRunning() {
        return isNotifServiceRunning;
    }

    final PlayerProgressUpdater.NextPrevHandler mNextPrvHandler = new PlayerProgressUpdater.NextPrevHandler(null, null, null);
    /**
     * Built with whatever mContext holds when the instance is created. The session callbacks pass
     * mContext again on each request.
     */
    final PlayActionHandler mPlayActionHandler = new PlayActionHandler(null, 0, 0, 0, mContext);

    /**
     * Stores the context in the static field, so it also serves every other instance.
     */
    public void initialize(Context context) {
        mContext = context;
    }


    /**
     * Sets up the media session if needed, registers the listeners and handles the incoming intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ALog.v(TAG, "Media playback notification service");
        isNotifServiceRunning = true;
        // Notification button presses arrive as start commands with an action, so they do not
        // suppress the next notification. Only a plain start does.
        isServiceJustStarted = (intent == null || intent.getAction() == null);

        // mManager is set only by initMediaSessions, so session and controller are made on the
        // first start. Below Lollipop mController stays null.
        if (mManager == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initMediaSessions();
        }

        // Each listener is removed before it is added again, because onStartCommand runs on every
        // start and on every notification button press.
        PlayerStateChangeNotifier.Instance.removeListener(this);
        PlayerStateChangeNotifier.Instance.addListener(this);
        CurrentContent.Instance.remove(this);
        CurrentContent.Instance.add(this);
        CurrentStation.Instance.remove(this);
        CurrentStation.Instance.add(this);

        // Runs after initMediaSessions because dispatching uses mController.
        handleIntent(intent);

        /**
         * app/session unavailable check purpose
         */
        NewStationPlayerImpl.getInstance().setSessionUnavailableString(getString(R.string.session_unavailable));

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Method for handling intents from event buttons
     *
     * @param intent Incoming intent
     */
    private void handleIntent(Intent intent) {
        isNotifServiceRunning = true;
        // A start without an action has nothing to dispatch.
        if (intent == null || intent.getAction() == null)
            return;
        String action = intent.getAction();

        ALog.e(TAG, "intent action received=" + action);
        // Actions are matched, ignoring case, against the ACTION_ constants that generateAction
        // puts on the button intents. Each maps to a transport control handled by the session
        // callback in initMediaSessions, where fast forward and rewind only log.
        if (action.equalsIgnoreCase(ACTION_PLAY))
            mController.getTransportControls().play();
        else if (action.equalsIgnoreCase(ACTION_PAUSE))
            mController.getTransportControls().pause();
        else if (action.equalsIgnoreCase(ACTION_FAST_FORWARD))
            mController.getTransportControls().fastForward();
        else if (action.equalsIgnoreCase(ACTION_REWIND))
            mController.getTransportControls().rewind();
        else if (action.equalsIgnoreCase(ACTION_PREVIOUS))
            mController.getTransportControls().skipToPrevious();
        else if (action.equalsIgnoreCase(ACTION_NEXT))
            mController.getTransportControls().skipToNext();
        else if (action.equalsIgnoreCase(ACTION_STOP)) {
            // Marks the notification as cleared so the paused or stopped state that follows posts
            // nothing. Below Lollipop there is no controller, so stop goes straight to the play
            // handler.
            isNotifCleared = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mController.getTransportControls().stop();
            else
                mPlayActionHandler.requestStopAction();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isNotifServiceRunning = false;
        // Cancels the status bar notification through AppGlobals, then unregisters the three
        // listeners registered in onStartCommand.
        AppGlobals.Instance.cancelStatusBarNotification();
        PlayerStateChangeNotifier.Instance.removeListener(this);
        CurrentContent.Instance.remove(this);
        CurrentStation.Instance.remove(this);
        if (mSession != null) {
            mSession.release();
            // Nulling the static session makes buildNotification return early for any later state
            // change.
            mSession = null;
        }
        ALog.i(TAG, "MediaPlayerService inside AHA destroyed");
    }

    /**
     * Shows the playback notification for the given state, using the saved content bitmap.
     * @param applicationContext   for application context
     * @param state                for playback state
     * @param message1             for station name
     * @param message2             for content title
     * @param streetAddress        for address
     * @param bitmap               for contents bitmap
     */
    public void sendStatusBarNotification(Context applicationContext, String state, String message1, String message2, String streetAddress, Bitmap bitmap) {
        // Maps the state string to a main button and a stateButton tag. For example, "playing"
        // gives a Pause button and ACTION_PLAY, so the service stays in the foreground. "pause"
        // gives a Play button and ACTION_PAUSE, so the service leaves the foreground. Any
        // unmatched string gives Play with ACTION_STOP.
        ALog.e(TAG, "sendStatusBarNotification state :: "+state+"  title :: "+message2);
        mContext = applicationContext;

        // Buffering and playing both show Pause and differ only in their tag, and both tags keep
        // the service in the foreground.
        if (state.equalsIgnoreCase(applicationContext.getString(R.string.playback_state_buffering))) {
            buildNotification(generateAction(
                            R.drawable.selector_full_player_pause, "Pause",
                            ACTION_PAUSE), message1,
                    message2, streetAddress, mContentBitmap, ACTION_BUFFERING);
        } else if (state.equalsIgnoreCase(mContext.getString(R.string.playback_state_playing))) {
            buildNotification(generateAction(
                            R.drawable.selector_full_player_pause, "Pause",
                            ACTION_PAUSE), message1,
                    message2, streetAddress, mContentBitmap, ACTION_PLAY);
        } else if (state.equalsIgnoreCase(mContext.getString(R.string.playback_state_pause))) {
            buildNotification(generateAction(
                            R.drawable.selector_full_player_play, "Play",
                            ACTION_PLAY), message1,
                    message2, streetAddress, mContentBitmap, ACTION_PAUSE);
        } else {
            buildNotification(generateAction(
                            R.drawable.selector_full_player_play, "Play",
                            ACTION_PLAY), message1,
                    message2, streetAddress, mContentBitmap, ACTION_STOP);
        }
    }

    /**
     * Each button is a pending intent that restarts this service with its action, which then
     * reaches handleIntent. All of them share request code 1 with FLAG_UPDATE_CURRENT, but intents
     * with different actions are distinct pending intents, so the buttons do not overwrite each
     * other.
     */
    private Notification.Action generateAction(int icon, String title,
                                               String intentAction) {
        Intent intent = new Intent(mContext, MediaPlayerService.class);
        intent.setAction(intentAction);
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Action.Builder(icon, title, pendingIntent)
                .build();
    }

    /**
     * Builds the media-style playback notification.
     *
     * @param action        play or pause action
     * @param message1      station name
     * @param message2      content title
     * @param streetAddress streetaddress
     * @param mContentBitmap content bitmap
     * @param stateButton e.g. play button or pause
     */
    private void buildNotification(Notification.Action action, String message1, String message2,
                                   String streetAddress, Bitmap mContentBitmap, String stateButton) {

        // MediaStyle needs the session token, so nothing is posted without a session. The
        // pre-Lollipop path never calls this.
        if (mSession == null)
            return;

        Notification.MediaStyle style = new Notification.MediaStyle();
        // Tapping the notification opens NotificationActivity. Swiping it away sends ACTION_STOP
        // back here, which marks it cleared and stops playback.
        Intent launchIntent = new Intent(mContext, NotificationActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 1, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent closeIntent = new Intent(mContext, MediaPlayerService.class);
        closeIntent.setAction(ACTION_STOP);
        PendingIntent deleteIntent = PendingIntent.getService(mContext, 1,
                closeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder notification;
        // Android O and later need a channel id in the builder, while older versions use the
        // constructor without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notification = new Notification.Builder(mContext, "1122");
        else
            notification = new Notification.Builder(mContext);

        // getBitmapImage is called inside this chain and also pushes the art into the session
        // metadata and saves it in mContentBitmap.
        notification
                .setShowWhen(false)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.icon_statusbar)
                .setContentTitle(message1)
                .setContentText(message2)
                .setSubText(streetAddress)
                .setContentIntent(contentIntent)
                .setLargeIcon(getBitmapImage(mContentBitmap))
                .setDeleteIntent(deleteIntent)
                .setStyle(style.setMediaSession(mSession.getSessionToken()));

        // Actions are added in the order Previous, main, Next, so the main button sits at index 0
        // or 1 depending on whether Previous exists.
        if (isPrsBtnAvailable)
            notification.addAction(generateAction(
                    R.drawable.selector_full_player_prev, "Previous",
                    ACTION_PREVIOUS));
        notification.addAction(action);
        if (isNxtBtnAvailable)
            notification.addAction(generateAction(
                    R.drawable.selector_full_player_next, "Next", ACTION_NEXT));

        // The compact-view indices follow the action count. Both extra buttons gives 0,1,2, and
        // one gives 0,1. For example, with only Next the actions are Pause and Next, and both show
        // in compact view.
        setShowActions(style, isNxtBtnAvailable, isPrsBtnAvailable);

        Notification notif = notification.build();
        // Paused or stopped leaves the foreground but keeps the notification, so the user can
        // swipe it away. Other states go to the foreground under the same id that notify uses
        // below.
        if (stateButton.equalsIgnoreCase(ACTION_PAUSE) || stateButton.equalsIgnoreCase(ACTION_STOP)) {
            stopForeground(false);
        } else
            startForeground(12345, notif);

        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts in both branches under the foreground id, so a paused notification is updated in
        // place rather than added.
        notificationManager.notify(12345, notif);

    }

    private void setShowActions(Notification.MediaStyle style, boolean isNxtBtnAvail, boolean isPrsBtnAvail) {
        if (isNxtBtnAvail && isPrsBtnAvail)
            style.setShowActionsInCompactView(0, 1, 2);
        else if (isNxtBtnAvail || isPrsBtnAvail)
            style.setShowActionsInCompactView(0, 1);
        else
            style.setShowActionsInCompactView(0);
    }

    private void saveContentBitmap(Bitmap mContentBitmap) {
        MediaPlayerService.mContentBitmap = mContentBitmap;
    }

    /**
     * Static art shared by all instances. It is written by getBitmapImage and by the download's
     * onPostExecute, and read whenever a state pass sends a notification.
     */
    private static Bitmap mContentBitmap;

    /**
     * set bitmap for notification
     * @param bitmap  for getting bitmap
     * @return   if bitmap is null from network then assign actual icon
     */
    private Bitmap getBitmapImage(Bitmap bitmap){

        // The launcher icon is decoded on each call as the fallback. The session metadata and the
        // large icon get the same bitmap.
        Bitmap src = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.aha_launcher);
        MediaMetadata.Builder metaData =new MediaMetadata.Builder();
        metaData.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap != null ? bitmap : src);
        mSession.setMetadata(metaData.build());

        // The fallback is saved too, so mContentBitmap holds the launcher icon until a download
        // replaces it.
        if( bitmap == null )
            bitmap = src;

        saveContentBitmap(bitmap);
        return bitmap;
    }

    /**
     *
     * @param state : playback state
     */
    @Override
    public void onStateChanged(PlaybackState state) {
        ALog.i(TAG, "onStateChanged, state=" + state.toString() + ",isNotifCleared=" + isNotifCleared);
        // A cleared notification stays cleared through paused or stopped states. The just-started
        // flag is reset here as well, so the next state pass can post.
        if (isNotifCleared
                && ((state == PlaybackState.PLAYBACK_STATE_PAUSED) || (state == PlaybackState.PLAYBACK_STATE_STOPPED))) {
            ALog.i(TAG, "onStateChanged, notification cleared so return");
            isServiceJustStarted = false;
            return;
        }

        // With no content, or right after a plain start, nothing is posted. The flags below are
        // still reset, so isNotifCleared becomes false even though no notification was shown.
        if(CurrentContent.Instance.getContent() != null && !isServiceJustStarted){
            String siPlayMessage2 = CurrentContent.Instance.getContent().getTitle();
            siPlayMessage2 = (siPlayMessage2 != null) ? siPlayMessage2 : "";
            String desc1 = CurrentContent.Instance.getContent().getDescription1();
            String streetAddress = CurrentContent.Instance.getContent().getStreetAddress();
            // The subtext falls back from street address to description1 and then to "". For
            // example, an empty address with description1 "Downtown" gives "Downtown".
            streetAddress = (streetAddress != null && StringUtils.isNotEmpty(streetAddress)) ? streetAddress : (desc1 != null) ? desc1 : "";
            // Stays null when there is no station or no description, and is then passed as the
            // notification title.
            String stationName = null;
            StationImpl stationImpl = CurrentStation.Instance.getStation();
            if (stationImpl != null) {
                StationDescription stationDescription = stationImpl.getStationDescription();
                if (stationDescription != null) {
                    stationName = stationDescription.getTitleName();
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (state == PlaybackState.PLAYBACK_STATE_BUFFERING)
                    sendStatusBarNotification(this, getString(R.string.playback_state_buffering), stationName, siPlayMessage2, streetAddress, mContentBitmap);
                else if (state == PlaybackState.PLAYBACK_STATE_PLAYING)
                    sendStatusBarNotification(this, getString(R.string.playback_state_playing), stationName, siPlayMessage2, streetAddress, mContentBitmap);
                else if (state == PlaybackState.PLAYBACK_STATE_PAUSED)
                    sendStatusBarNotification(this, getString(R.string.playback_state_pause), stationName, siPlayMessage2, streetAddress, mContentBitmap);
                else if (state == PlaybackState.PLAYBACK_STATE_STOPPED) {
                    // Stopped has three outcomes. If the content's PAUSE action is NA, a paused
                    // notification is posted only when the user stopped playback, and nothing
                    // otherwise. A session-unavailable title posts paused. Anything else posts
                    // buffering.
                    ContentImpl contentImpl = CurrentContent.Instance.getContent();
                    if (contentImpl != null
                            && ActionAvailability.NA == contentImpl.getActionDefinition(ContentAction.PAUSE).getAvailability()) {
                        boolean userStoppedPlayState = NewStationPlayerImpl.getInstance().getIfUserStoppedPlayState();
                        if(userStoppedPlayState)
                            sendStatusBarNotification(this, getString(R.string.playback_state_pause), stationName, siPlayMessage2, streetAddress, mContentBitmap);
                    } else if(siPlayMessage2 != null && siPlayMessage2.equalsIgnoreCase(getString(R.string.session_unavailable))){
                        sendStatusBarNotification(this, getString(R.string.playback_state_pause), stationName, siPlayMessage2, streetAddress, mContentBitmap);
                    } else{
                        sendStatusBarNotification(this, getString(R.string.playback_state_buffering), stationName, siPlayMessage2, streetAddress, mContentBitmap);
                    }
                }

            } else {
                // Below Lollipop the notification comes from AppGlobals, and stopped uses the
                // pause text.
                if (state == PlaybackState.PLAYBACK_STATE_BUFFERING)
                    AppGlobals.Instance.sendStatusBarNotification(
                            getString(R.string.playback_state_buffering),
                            stationName, siPlayMessage2,
                            NotificationActivity.class);

                else if (state == PlaybackState.PLAYBACK_STATE_PLAYING)
                    AppGlobals.Instance.sendStatusBarNotification(
                            getString(R.string.playback_state_playing),
                            stationName, siPlayMessage2,
                            NotificationActivity.class);

                else if (state == PlaybackState.PLAYBACK_STATE_PAUSED)
                    AppGlobals.Instance.sendStatusBarNotification(
                            getString(R.string.playback_state_pause),
                            stationName, siPlayMessage2,
                            NotificationActivity.class);

                else if (state == PlaybackState.PLAYBACK_STATE_STOPPED)
                    AppGlobals.Instance.sendStatusBarNotification(
                            getString(R.string.playback_state_pause),
                            stationName, siPlayMessage2,
                            NotificationActivity.class);
            }
        }
        // Every pass except the early return clears both flags, so only one state change is
        // skipped after a plain start.
        isServiceJustStarted = false;
        isNotifCleared = false;
    }

    @Override
    public void onStationChanged(StationImpl station) {
        // Only a null station cancels the notification. Any other station change does nothing.
        if ((station == null)) {
            ALog.i(TAG, "onStationChanged");
            AppGlobals.Instance.cancelStatusBarNotification();
        }
    }

    /**
     * for setting the current content selection
     * @param content content
     */
    @Override
    public void onContentChanged(ContentImpl content) {
        // Art is fetched only on Lollipop and later when the content has an image URL. The result
        // arrives later through onPostExecute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && content != null) {
            URL contentImageURL = content.getContentImageURL();
            if (contentImageURL != null)
                new DownloadArtImage(MediaPlayerService.this).execute(contentImageURL);
        }
        // Both flags are recomputed even when content is null and take effect at the next
        // notification build.
        isPrsBtnAvailable = CurrentContent.isActionAvailable(content, ContentAction.REVERSE);
        isNxtBtnAvailable = CurrentContent.isActionAvailable(content, ContentAction.FORWARD);

        /**
         * app/session unavailable check purpose
         */
        if (content != null && content.getTitle() != null && content.getTitle().equalsIgnoreCase(getString(R.string.session_unavailable))) {
            ALog.i(TAG, "OnContentChanged for Session Unavailable case");
            onStateChanged(PlaybackState.PLAYBACK_STATE_PAUSED);
        }

    }

    /**
     * AsyncTask that fetches content art off the main thread, stores it in the shared static
     * bitmap, and refreshes the notification on the main thread.
     */
    public class DownloadArtImage extends AsyncTask<URL, Void, Bitmap> {

        HttpBitmapProcessor mBitmapFetcher = null;

        public DownloadArtImage(Context context) {
            mBitmapFetcher = new HttpBitmapProcessor(context);

            // Initialize disk cache off of the UI thread
            mBitmapFetcher.initDiskCacheAsync();
        }

        @Override
        protected Bitmap doInBackground(URL... params) {
            URL em_contentImageURL = params[0];

            // A null result leaves mContentBitmap null, and getBitmapImage replaces it with the
            // launcher icon on the next build.
            Bitmap contentImageBitmap = mBitmapFetcher.processBitmap(String.valueOf(em_contentImageURL), 0, 0,
                    new HttpBitmapProcessor.ErrorCallback() {
                        @Override
                        public void onError(OutOfMemoryError e) {
                        }
                    });

            return contentImageBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap contentImageBitmap) {
            mContentBitmap = contentImageBitmap;
            ALog.e(TAG,"onStateChanged because bitmap ready:: "+NewStationPlayerImpl.getInstance().getPlaybackState());
            // Refreshes only while a notification is showing, reusing the player's current state.
            if( !isNotifCleared )
                onStateChanged(NewStationPlayerImpl.getInstance().getPlaybackState());
        }
    }

    /**
     * Starts a 25 minute timer; if the app is still in the background when it fires, enables
     * all-stations automation and brings up the main activity.
     */
    public void startDelayTimer() {
        // Cancelling first leaves at most one pending timer. The delay is 25 × 60 × 1000 =
        // 1,500,000 ms.
        cancelDelayTimer();
        delayTimer = new Timer();
        delayTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's own thread and does nothing if the app is in the foreground
                // when it fires.
                if (BeaconCommunicationController.Instance.mIsAppInForeground == false) {

                    UserSettings.saveisAllStationsAutomateEnabled(true);
                    Intent startMain = new Intent(mContext, MainActivity.class);
                    startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pi = PendingIntent.getActivity(mContext, 1, startMain, PendingIntent.FLAG_IMMUTABLE);
                    try {
                        // Sends the pending intent with startMain as fill-in, so its clear-top and
                        // single-top flags apply.
                        pi.send(mContext, 1, startMain);
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, 25 * 60 * 1000L);
    }

    private void cancelDelayTimer() {
        if (delayTimer != null) {
            ALog.i(TAG, "cancelDelayTimer()");
            delayTimer.cancel();
            // purge drops the cancelled task from the timer's queue before the reference is
            // dropped.
            delayTimer.purge();
            delayTimer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, and clients drive the service through start commands.
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSessions() {
        // A non-null mManager is what onStartCommand checks to skip this setup on later starts.
        mManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        mSession = new MediaSession(getApplicationContext(), "simple player session");
        // The controller sits on this session's own token, so transport controls from handleIntent
        // arrive in the callback below.
        mController = new MediaController(getApplicationContext(), mSession.getSessionToken());

        mSession.setActive(true);
        mSession.setCallback(new MediaSession.Callback() {

            @Override
            public void onPlay() {
                super.onPlay();
                ALog.i(TAG, "onPlay");
                // Play and pause both call the same requestAction(mContext).
                mPlayActionHandler.requestAction(mContext);

            }

            @Override
            public void onPause() {
                super.onPause();
                ALog.i(TAG, "onPause");
                mPlayActionHandler.requestAction(mContext);
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                ALog.i(TAG, "onSkipToNext");
                mNextPrvHandler.requestNext(mContext);
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                ALog.i(TAG, "onSkipToPrevious");
                mNextPrvHandler.requestPrev(mContext);
            }

            // Fast forward and rewind only log, so those actions change nothing.
            @Override
            public void onFastForward() {
                super.onFastForward();
                ALog.i(TAG, "onFastForward");
            }

            @Override
            public void onRewind() {
                super.onRewind();
                ALog.i(TAG, "onRewind");
            }

            @Override
            public void onStop() {
                super.onStop();
                ALog.i(TAG, "onStop");
                // Stop goes to the same requestStopAction used below Lollipop.
                mPlayActionHandler.requestStopAction();
            }

            @Override
            public void onSeekTo(long pos) {
                super.onSeekTo(pos);
            }

            @Override
            public void onSetRating(Rating rating) {
                super.onSetRating(rating);
            }
        });
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mSession.release();
        return super.onUnbind(intent);
    }
}
