/*
 * Drives the full-screen player for the current station: it picks a layout by screen height,
 * builds a toolbar with collapse and list buttons, puts a content list fragment in a right-side
 * drawer and a content detail fragment in the main container. Between onResume and onPause it
 * listens to the shared CurrentStation, CurrentContent, player state, progress and discover-mode
 * notifiers, and hands each content change to a set of per-button handler objects (play,
 * like/dislike, next/prev, time shift, nav/call, download). In onCreate, setAhaToolBar and
 * initializeImageFetcher must run before onCreate_ViewHandlers and initializeDrawer, because those
 * read the buttons and fetchers the earlier calls assign. Turning discover mode off ends in the
 * activity finishing and relaunching itself with its own intent.
 */
package com.tallatix.android.app.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.AhaConstants;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.DownloadProgressUpdater;
import com.tallatix.android.app.util.DrawerToggle;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.ImagePackFetcher;
import com.tallatix.android.app.util.LoadingAnimationDialog;
import com.tallatix.android.app.util.OnSwipeTouchListener;
import com.tallatix.android.app.util.PlayerProgressUpdater;
import com.tallatix.android.app.util.StationPlayerController;
import com.tallatix.android.app.view.NearByPresetPlayerView;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.fragment.ContentDetailFragment;
import com.tallatix.android.fragment.ContentDetailFragmentPort;
import com.tallatix.android.fragment.ContentListFragment;
import com.tallatix.android.fragment.ContentListFragmentPort;
import com.tallatix.android.fragment.DiscoverContentListFragmentPort;
import com.tallatix.android.fragment.DownloadsContentListFragmentPort;
import com.tallatix.android.handler.HandlerFactory;
import com.tallatix.android.handler.PlayActionHandler;
import com.tallatix.android.handler.TimeShiftHandler;
import com.tallatix.android.imagecache.HttpBitmapProcessor;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.imagecache.SimpleBitmapFetcher;
import com.tallatix.android.model.SupportedLocaleObject;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.IDiscoverModeChangeListener;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.sdk.AndroidExtensions.PlayerStateChangeNotifier;
import com.tallatix.android.service.downloads.DownloadsManager;
import com.tallatix.android.util.NetworkStateChangeNotifier;
import com.tallatix.java.sdk.IUpdateDiscoverModeStatusListener;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationViewMode;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationModel;
import com.tallatix.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the station, content, player-state, discover-mode and network notifiers;
 * the first four registrations are made in onResume and undone in onPause, so callbacks only
 * arrive while the activity is in the foreground.
 */
public class PlayerActivity extends AhaBaseToolBarActivity
        implements CurrentStation.OnStationChangedListener,
        CurrentContent.OnContentChangedListener,
        PlayerStateChangeNotifier.OnPlayerStateChangeListener, IDiscoverModeChangeListener,
        NetworkStateChangeNotifier.OnNetworkStateChangeListener, AhaConstants {

    /*
     * This implementation also makes use of DrawerLayout to simplify setting up the
     * DrawerToggle
     */
    private final static String TAG = "PlayerActivity";
    /**
     * Static, so the value outlives any one instance; within this class it is only cleared, in
     * onDestroy.
     */
    public static String mLastViewMode;
    /**
     * Bundle key for mShowingView: written in onSaveInstanceState and read back in onCreate when
     * the activity is recreated.
     */
    private static final String KEY_LAST_VIEW = "KEY_LAST_VIEW";
    public static final String VIEW_MODE_LIST = "LIST_VIEW";
    public static final String VIEW_MODE_CONTENt = "CONTENT_VIEW";
    /**
     * Constant false, so log() never writes anything.
     */
    private static final boolean DEBUG = false;
    /**
     * Intent extra; when true, onCreate skips the slide-in transition. updateDiscoverModeChange
     * sets it before relaunching this activity so that the relaunch is not animated.
     */
    private final String ACTIVITY_ANIMATION_NOT_REQUIRED = "Activity_Animation_Not_Required";
    /**
     * Broadcast action and extra for a route result; mapBroadcastReceiver reads the extra as a
     * JSON string.
     */
    private static final String MAP_ACTION = "com.ralvivia.displayaudio.navi.action.RES_ROUTE";
    private static final String MAP_EXTRA = "com.ralvivia.displayaudio.navi.extra.PARAMS";
    /**
     * Broadcast action and boolean extra for the hands-free (HFT) connection status, consumed by
     * hftBroadcastReceiver and by the sticky lookup in onResume.
     */
    private static final String HFT_ACTION = "com.ralvivia.displayaudio.system.action.HFT_STATUS";
    private static final String HFT_EXTRA = "com.ralvivia.displayaudio.system.extra.STATUS";
    /**
     * These two values serve as the view-mode strings, as the fragment tags used to avoid adding a
     * fragment twice, and as the saved-state value under KEY_LAST_VIEW.
     */
    private static final String VALUE_LIST_VIEW = "VALUE_LIST_VIEW";
    private static final String VALUE_CONTENT_VIEW = "VALUE_CONTENT_VIEW";
    private static final String STATUS = "INACTIVE";
    /**
     * Static flag set when the config web view (request code 108) returns cancelled. The next
     * onResume then skips resumeStationPlayer, since doSessionRefresh restarts playback itself,
     * and resets the flag at its end.
     */
    private static boolean onActivityResult = false;
    /**
     * Held in a field so that the same instance added to the application's listener list in
     * onCreate can be removed in onDestroy.
     */
    private final SelfHeadUnitListener mHeadUnitListener = new SelfHeadUnitListener();
    private static final int LAYOUT_RESOURCE = R.layout.activity_player;
    private static final int LAYOUT_RESOURCE_WITH_SOFTKEY = R.layout.activity_player_with_softkey;

    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    /**
     * The returned handler is replaced each time updatePlaybackHandlerForFullContentView runs, so
     * callers should fetch it again rather than keep a reference.
     */
    public PlayActionHandler getPlayActionHandler() {
        return mPlayActionHandler;
    }

    public ImagePackFetcher getIconFetcher() {
        return mIconFetcher;
    }

    /**
     * Which fragment was shown last (VALUE_CONTENT_VIEW or VALUE_LIST_VIEW). It is saved across
     * recreation and decides whether content and state changes go to the nearby/preset list view.
     */
    private String mShowingView;
    /**
     * Per-button handlers. onContentChanged forwards each new content to every handler that is not
     * null; updateNavOrCallHandler clears and rebuilds the nav/call and time-shift ones.
     */
    private CurrentContent.OnContentChangedListener mNavCallHandler;
    public CurrentContent.OnContentChangedListener mNextPrevHandler;
    private CurrentContent.OnContentChangedListener mLikeDislikeHandler;
    private CurrentContent.OnContentChangedListener mLikeViewHandler;
    private CurrentContent.OnContentChangedListener mDislikeViewHandler;
    private CurrentContent.OnContentChangedListener mTimeShiftHandler;
    /**
     * Subscribed to PlayerProgressUpdater in onResume and unsubscribed in onPause; built in
     * onCreate_ViewHandlers around the progress bar and time labels.
     */
    private PlayerProgressUpdater.Listener mProgressBarHandler;
    private PlayActionHandler mPlayActionHandler;
    private ImageFetcher mImageFetcher;
    private ImagePackFetcher mIconFetcher;
    private ImageButton mShoutBtn;
    /**
     * Created only when the station's cache policy is present and is not the default no-cache
     * hint; otherwise it stays null, and every use checks for that.
     */
    public DownloadProgressUpdater mDownloadProgressUpdater;
    /**
     * These three views are looked up only when the UserSettings layout mode is off; in that mode
     * they stay null, and the null checks further down depend on that.
     */
    public NearByPresetPlayerView mPlayerListViewLayout;
    public  View mFragmentView, mSeekBarView, mFullContentViewLayout;
    public boolean isFullContentViewLoadedOnce = false;
    /**
     * Polling timer that waits for the current content image to appear in the memory cache; it is
     * replaced on each content change and cancelled in onPause.
     */
    private Timer mImageBlurTimer;
    private ImageView mBackgroundImageView;

    private HttpBitmapProcessor mBitmapFetcher = null;
    private String mCurrentStationId;
    /**
     * Recomputed from the station class "lbs" (case-insensitive) in onCreate, onStationChanged and
     * getStationNameForActionBarTitle. It switches the discover button to a nav button, shows the
     * call button and makes the list button leave for the nearby list.
     */
    private boolean isLBSStation = false;
    private boolean isDownloadStation = false;
    private boolean isPlayerActivityStartedByLBSStation = false;
    private boolean isFromAssociatedWeb;
    private boolean isPreset = false;
    private ImageButton mCallButton;
    private ImageButton mDiscoveryModeButton;
    ImageButton mListButton;
    private FrameLayout mDownloadFrameLayout;
    private ImageButton mDownloadImageButton;
    private ProgressBar mDownloadProgressBar;
    private ImageView mDownloadCompletedTickImageView;
    /**
     * One-shot request from the launching intent; onCreate_ViewHandlers consumes it and clears it
     * right away.
     */
    private boolean mEnableDiscoveryForUpnext = false;
    /**
     * Set only when the user turns discover mode on with the button; DiscoverModeListener then
     * asks the player to skip forward once the server confirms.
     */
    private boolean mForceDiscoveryMode = false;
    private TextView mToolBarTextView;
    private Toolbar mToolbar;
    private RelativeLayout mPlayerCollapseLayout;
    private ImageView mContentProviderLogo;
    public LoadingAnimationDialog mLoadAnimation;
    /**
     * Updates the shared AppGlobals.hftConnected from the broadcast extra, treating a missing
     * extra as disconnected, then rebuilds the call/nav buttons so the call button reflects the
     * new status.
     */
    private BroadcastReceiver hftBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (HFT_ACTION.equals(intent.getAction())) {
                ALog.d(TAG, "OnReceive for HFT Connected before getting it from the intent -- > : " + AppGlobals.hftConnected);
                AppGlobals.hftConnected = intent.getBooleanExtra(HFT_EXTRA, false);
                ALog.d(TAG, "OnReceive for HFT Connected with intent status as -- > : " + AppGlobals.hftConnected);
                ALog.d(TAG, "Updating NavorCallHandler");
                updateNavOrCallHandler();
            }
        }
    };
    /**
     * Shows the route-setting result as a toast. A "res" value of 1 counts as success; any other
     * value shows the failure text with the "result_message" reason.
     */
    private BroadcastReceiver mapBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ALog.d(TAG, "in onReceive mapBroadCast Receiver ");
            if (MAP_ACTION.equals(intent.getAction())) {
                String mapJsonString = intent.getStringExtra(MAP_EXTRA);
                ALog.d(TAG, "OnReceive for Map Broad Cast with intent status as -- > : " + mapJsonString);
                if (mapJsonString != null) {
                    try {
                        // A malformed string, or a missing "res" or "result_message" key, throws
                        // JSONException; it is only printed, and no toast is shown.
                        JSONObject mapJsonObject = new JSONObject(mapJsonString);
                        ALog.d(TAG, "Map Json Returned is : " + mapJsonObject.toString());
                        int res = mapJsonObject.getInt("res");
                        ALog.d(TAG, "Result is : " + res);
                        if (res == 1) {
                            ALog.d(TAG, "Result is successful ");
                            Alerts.showToastAlert(getString(R.string.route_set_success) + "\n " + mapJsonObject.getString("result_message"));
                        } else {
                            ALog.d(TAG, "Result is NOT successful ");
                            Alerts.showToastAlert(getString(R.string.route_set_failed) + "\n Reason : " + mapJsonObject.getString("result_message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }
    };
    /**
     * Start position of the pre-Honeycomb slide animation; it holds the last applied offset so
     * each zero-length animation continues from where the previous one ended.
     */
    private float lastTranslate = 0.0f;
    private Bitmap mContentBitMap = null;
    public RelativeLayout relativeLayout;
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The chosen layout must be set before any findViewById below; all view lookups in the
        // helpers depend on it.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Short screens get the soft-key variant: for example, a 600 dp tall device uses
        // LAYOUT_RESOURCE_WITH_SOFTKEY, and a 640 dp or taller one uses LAYOUT_RESOURCE.
        if (!(AppGlobals.Instance.getDeviceHeightInDp() >= 640)) {
            setContentView(LAYOUT_RESOURCE_WITH_SOFTKEY);
        } else {
            setContentView(LAYOUT_RESOURCE);
        }
        isPlayerActivityStartedByLBSStation = getIntent().getBooleanExtra("started_by_lbs_station", false);
        // Must come before showPlayerMenu and before any content change, because it assigns
        // mListButton, mContentProviderLogo and the toolbar title view.
        setAhaToolBar();
        mBitmapFetcher = new HttpBitmapProcessor(this);
        // The disk cache is opened asynchronously, so onCreate does not block on storage.
        mBitmapFetcher.initDiskCacheAsync();
        isFromAssociatedWeb = getIntent().getBooleanExtra("isFromAssociatedWeb", false);

        // With the automation flag on, the screen is kept awake; onPause also finishes the
        // activity in that case.
        if (AppGlobals.isAutomateEnabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (intent != null) {
            // Slide in from the bottom unless the launcher asked for no animation (the
            // discover-mode relaunch does).
            if (!intent.getBooleanExtra(ACTIVITY_ANIMATION_NOT_REQUIRED, false)) {
                overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.stay);
            }
            mEnableDiscoveryForUpnext = intent.getBooleanExtra("enableDiscoveryForUpnext", false);
        } else {
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.stay);
        }

        mForceDiscoveryMode = false;
        // The station flags are read before onCreate_ViewHandlers, which branches on isLBSStation
        // and isDownloadStation when it wires buttons.
        StationImpl station = CurrentStation.Instance.getStation();
        if (station != null)
        {
            isDownloadStation = station.isDownloadsStation();
            mCurrentStationId = station.getStationId();
        }
        if (station != null && station.getStationDescription() != null)
            isLBSStation = station.getStationDescription().getStationClass().equalsIgnoreCase("lbs");

        relativeLayout = findViewById(R.id.activity_player);
        // Empty title: the toolbar shows the custom player bar instead of a station name.
        updateActionBarTitle("");
        // Must precede onCreate_ViewHandlers, since the like/dislike handlers are built with
        // mIconFetcher.
        initializeImageFetcher();
        onCreate_ViewHandlers();
        // Besides setting up the drawer, this adds the list fragment through showListView.
        initializeDrawer();

        /**
         * Binding to the Download Manager Service.
         * Needed to handle the downloads in the station player.
         * */
         bindDownloadManagerService();

        mSeekBarView = findViewById(R.id.playerUpperBar);
        mBackgroundImageView = (ImageView) findViewById(R.id.backgroundImageView);

        // Removed again in onDestroy; a head unit disconnect finishes this activity through
        // SelfHeadUnitListener.
        AppGlobals.Instance.getAhaApplication().appHuListeners.add(mHeadUnitListener);
        if(!UserSettings.isHondaModeEnabled()) {
            mPlayerListViewLayout = (NearByPresetPlayerView) findViewById(R.id.presetplayerView);
            mFullContentViewLayout = findViewById(R.id.playerButtonLayout);
            mFragmentView = findViewById(R.id.fragment_container);
        }
        String viewMode;
        // The view mode comes from saved state first, then is forced to content view in the
        // UserSettings layout mode, and otherwise comes from checkViewModes.
        if (savedInstanceState != null) {
            viewMode = savedInstanceState.getString(KEY_LAST_VIEW);
        } else if(UserSettings.isHondaModeEnabled()) {
            viewMode = VALUE_CONTENT_VIEW;
        }
        else
            {
            viewMode = checkViewModes();
        }

        // load corresponding fragment at startup
        String viewFragment = getIntent().getStringExtra("fragment");
        Log.d(TAG, "Value of fragment from intent " + viewFragment);
        // Every branch here calls showContentView, so the main container always holds the detail
        // fragment; the list fragment lives only in the drawer, added by initializeDrawer.
        if (!TextUtils.isEmpty(viewFragment))
            showContentView(); // load fullcontentView by default
        else if (VALUE_CONTENT_VIEW.equals(viewMode))
            showContentView();
        else if (VALUE_LIST_VIEW.equals(viewMode))
            showContentView();
        else
            showContentView();

        if (station != null && station.getStationDescription() != null)
            isLBSStation = station.getStationDescription().getStationClass().equalsIgnoreCase("lbs");
        // The list button is visible for a non-LBS station in list view with discover mode off.
        // For example, a list-view station with discover mode on hides it, and an LBS station
        // hides it whatever its view mode.
        if (!isLBSStation && checkViewModes().equalsIgnoreCase(VALUE_LIST_VIEW)) {
            if (NewStationPlayerImpl.getInstance().isDiscoverModeEnabled()) {

                showPlayerMenu(false);
            } else {
                showPlayerMenu(true);
            }
        } else {
            showPlayerMenu(false);
        }
        // Download stations always show the list button, overriding the decision above.
        if (isDownloadStation) {
            showPlayerMenu(true);
        }
    }

    /**
     * Resolves the view mode in order: a discovery station's own view modes; then, if the latest
     * station id carries the "NEW" marker, that station from the station manager and then from the
     * database; then the current station; otherwise content view. In each source, containing
     * StationViewMode.LIST yields list view.
     */
    private String checkViewModes() {
        StationImpl station = CurrentStation.Instance.getStation();
        if (station != null && station.isDiscoveryStation() && station.getStationViewModes() != null) {
            if (station.getStationViewModes().contains(StationViewMode.LIST)) {
                return VALUE_LIST_VIEW;
            } else {
                return VALUE_CONTENT_VIEW;
            }
        }

        String latestStationId = NewStationPlayerImpl.getInstance().mLatestStationId;
        // Only ids containing "NEW" take this path; the marker is stripped before the lookup, so
        // an id like "NEW42" is looked up as "42".
        if ((latestStationId != null) && (latestStationId.contains("NEW"))) {
            latestStationId = Util.replace(latestStationId, "NEW", "");
            StationDescriptionImpl description = new StationDescriptionImpl(latestStationId);
            StationImpl mStation = StationManagerImpl.Instance.requestStation(description);

            if (mStation != null && mStation.getStationViewModes() != null) {
                if (mStation.getStationViewModes().contains(StationViewMode.LIST)) {
                    return VALUE_LIST_VIEW;
                } else {
                    return VALUE_CONTENT_VIEW;
                }
            }

            // Database fallback when the station manager has no station or no view modes for that
            // id.
            StationModel data = StationModelDao.Instance.getByUsrStationId(latestStationId);
            if (data != null && data.getViewModes() != null) {
                if (data.getViewModes().contains(StationViewMode.LIST)) {
                    return VALUE_LIST_VIEW;
                } else {
                    return VALUE_CONTENT_VIEW;
                }
            }
        }

        station = CurrentStation.Instance.getStation();
        if (station != null && station.getStationViewModes() != null) {
            if (station.getStationViewModes().contains(StationViewMode.LIST)) {
                return VALUE_LIST_VIEW;
            } else {
                return VALUE_CONTENT_VIEW;
            }
        }

        return VALUE_CONTENT_VIEW;
    }

    /**
     * Infers an on-screen navigation bar from missing hardware keys: for example, a device with a
     * back key but no home key returns true.
     */
    public boolean isNavigationBarAvailable() {
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);

        // If either hardware key is missing, presumably there will be a software nav bar
        return (!hasBackKey || !hasHomeKey);
    }

    /**
     * Playback is paused or stopped first so the recording countdown does not compete with the
     * station audio.
     */
    public void onClickShoutButton(View view) {
        StationPlayerController.pauseOrStopStationPlayer();
        ActivityStarter.startShoutCountDownActivity(PlayerActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Selects the detail view: in the normal layout the seek bar is shown and the fragment
     * container set INVISIBLE (it keeps its layout space), the play/next/prev handlers are rebound
     * to the full-content buttons, and the detail fragment is added once under the
     * VALUE_CONTENT_VIEW tag.
     */
    public void showContentView() {

         if (mSeekBarView != null) {
             if (UserSettings.isHondaModeEnabled())
                 mSeekBarView.setVisibility(View.GONE);
             else
                 mSeekBarView.setVisibility(View.VISIBLE);
            }

        if(!UserSettings.isHondaModeEnabled()) {
            if (mFragmentView != null)
                mFragmentView.setVisibility(View.INVISIBLE);
        }
        FragmentManager fm = getSupportFragmentManager();
        //TODO  move  this to fragment
        if(!UserSettings.isHondaModeEnabled()) {
            updatePlaybackHandlerForFullContentView();
        }

        // The fragment type follows the layout mode; an instance is created even when an existing
        // tagged fragment means it is never added.
        Fragment detailFragment = UserSettings.isHondaModeEnabled() ? ContentDetailFragment.init() : ContentDetailFragmentPort.init();
        mShowingView = VALUE_CONTENT_VIEW;
        // A recreated activity keeps its restored fragment instead of adding another on top.
        if (fm.findFragmentByTag(VALUE_CONTENT_VIEW) == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fragment_container, detailFragment, VALUE_CONTENT_VIEW);
            transaction.commit();
        }
    }

    /**
     * Closes the right-hand list drawer after an item is picked, if it is open.
     */
    public void onClickListItem() {
        if (null != mDrawerLayout && mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
    }

    /**
     * Chooses the drawer's list fragment in order: discovery station, discover mode on, download
     * station, everything else. The layout mode switches the first, second and last choices to
     * ContentListFragment, while download stations always get the downloads list. It is added once
     * under the VALUE_LIST_VIEW tag.
     */
    private void showListView() {
        StationImpl station = CurrentStation.Instance.getStation();
        FragmentManager fm = getSupportFragmentManager();

        Fragment fragmentPort = null;
        if (station != null && station.isDiscoveryStation())
            fragmentPort = UserSettings.isHondaModeEnabled() ? ContentListFragment.init() : DiscoverContentListFragmentPort.init();
        else if (NewStationPlayerImpl.getInstance().isDiscoverModeEnabled())
            fragmentPort = UserSettings.isHondaModeEnabled() ? ContentListFragment.init() : DiscoverContentListFragmentPort.init();
        else if(isDownloadStation){
            fragmentPort = DownloadsContentListFragmentPort.init();
        }
        else
            fragmentPort = UserSettings.isHondaModeEnabled() ? ContentListFragment.init() : ContentListFragmentPort.init();

        mShowingView = VALUE_LIST_VIEW;
        if (fm.findFragmentByTag(VALUE_LIST_VIEW) == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fragment_list_container, fragmentPort, VALUE_LIST_VIEW);
            transaction.commit();
        }
    }

    /**
     * Rebuilds mPlayActionHandler and mNextPrevHandler around the play, next and previous buttons
     * inside mFullContentViewLayout, replacing the ones onCreate_ViewHandlers bound. When that
     * layout is null (layout mode) nothing changes; next/prev are rebound only if both buttons
     * exist.
     */
    private void updatePlaybackHandlerForFullContentView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFullContentViewLayout != null) {
                    ImageButton mPlayBtnForFullScreen = (ImageButton) mFullContentViewLayout.findViewById(R.id.playbackBtn);
                    mPlayActionHandler =
                            new PlayActionHandler(mPlayBtnForFullScreen,
                                    R.drawable.selector_full_player_play,
                                    R.drawable.selector_full_player_pause,
                                    R.drawable.selector_full_player_stop,
                                    PlayerActivity.this);

                    View mNextBtnForFullScreen = mFullContentViewLayout.findViewById(R.id.nextBtn);
                    View mPrevBtnForFullScreen = mFullContentViewLayout.findViewById(R.id.previousBtn);
                    if(mNextBtnForFullScreen != null && mPrevBtnForFullScreen != null)
                        mNextPrevHandler = new PlayerProgressUpdater.
                                NextPrevHandler(mNextBtnForFullScreen, mPrevBtnForFullScreen,PlayerActivity.this);
                }
            }
        });

    }

    /**
     * Uses replace, so any fragment already in the list container is removed, unlike the add-once
     * logic in showListView.
     */
    private void showFragment(FragmentManager fm, Fragment f, String tag) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_list_container, f, tag);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        ALog.d(TAG, "onResume: --> ");
        // If the device locale has no supported match and the user has not overridden it, control
        // passes to the launch activity with CLEAR_TOP, and this activity is finished.
        if (!UserSettings.isLocaleOverridden() && !isLocaleSupported()) {
            Intent intent = new Intent(this, OnAppLaunchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        // Skipped right after a cancelled config web view, because doSessionRefresh resumes
        // playback itself once the session update returns.
        if (!onActivityResult) {
            StationPlayerController.resumeStationPlayer();
        }
        super.onResume();

        // Re-enables image loading that onPause paused with setExitTasksEarly(true).
        mImageFetcher.setExitTasksEarly(false);
        if (AppGlobals.Instance.isAhaAppServiceRunning()) {
            ActivityStarter.startConnectedCarActivity(this);
        }
        // These registrations mirror the removals in onPause; removing one side without the other
        // leaves stale callbacks or no updates.
        PlayerStateChangeNotifier.Instance.addListener(this);
        PlayerProgressUpdater.Instance.subscribe(mProgressBarHandler);
        CurrentStation.Instance.add(this);
        CurrentContent.Instance.add(this);
        NewStationPlayerImpl.getInstance().addDiscoverModeChangeListener(this);
        onActivityResult = false;

        // Receivers are registered only in the global variant of the layout mode, and onPause
        // unregisters them under the same check. hftConnected is reset to false first, so a
        // missing sticky broadcast counts as disconnected; registerReceiver returns the last
        // sticky HFT intent, if there is one, to seed the status.
        if (UserSettings.isHondaGlobalModeEnabled()) {
            ALog.d(TAG, "Reistering for NAVI Intent");
            registerReceiver(mapBroadcastReceiver, new IntentFilter(MAP_ACTION));
            AppGlobals.hftConnected = false;
            ALog.d(TAG, "Honda global is on hftSatus : " + AppGlobals.hftConnected);
            IntentFilter hftIntent = new IntentFilter(HFT_ACTION);
            Intent initStatus = registerReceiver(hftBroadcastReceiver, hftIntent);
            ALog.d(TAG, "Registered receiver : --> " + initStatus);
            if (initStatus != null) {
                ALog.d(TAG, "HFT Connected status before getting from intent  : --> " + AppGlobals.hftConnected);
                AppGlobals.hftConnected = initStatus.getBooleanExtra(HFT_EXTRA, false);
                ALog.d(TAG, "HFT Connected status after getting from intent  : --> " + AppGlobals.hftConnected);
            }
        }

        // check for network connectivity
        if (!NetworkUtils.isNetworkAvailable()) {
            Alerts.showNetworkLostSnackBar(PlayerActivity.this, relativeLayout);
        }
    }

    @Override
    protected void onPause() {
        ALog.d(TAG, "onPause: --> ");
        super.onPause();
        // Gives the exit the matching slide-down transition for the slide-in in onCreate.
        overridePendingTransition(0, R.anim.abc_slide_out_bottom);

        mImageFetcher.setExitTasksEarly(true);

        CurrentStation.Instance.remove(this);
        CurrentContent.Instance.remove(this);

        // Undoes the download listener that onContentChanged registered for this content id.
        if (CurrentContent.Instance.getContent() != null) {
            if (mDownloadProgressUpdater != null)
                mDownloadProgressUpdater.unRegisterDownloadManagerListener(CurrentContent.Instance.getContent().getContentId());
        }

        NewStationPlayerImpl.getInstance().removeDiscoverModeChangeListener(this);
        PlayerStateChangeNotifier.Instance.removeListener(this);
        PlayerProgressUpdater.Instance.unsubscribe(mProgressBarHandler);
        // Stops background-blur polling so no image work reaches the UI while paused.
        cancelImageBlurTimer();

        if (UserSettings.isHondaGlobalModeEnabled()) {
            ALog.d(TAG, "UNregistering for NAVI Intent");
            unregisterReceiver(mapBroadcastReceiver);
            ALog.d(TAG, "unregistering receiver");
            unregisterReceiver(hftBroadcastReceiver);

        }
        // With the automation flag on, the player does not stay in the back stack once it leaves
        // the foreground.
        if (AppGlobals.isAutomateEnabled) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty mode is saved, so onCreate sees null and falls through the view-mode
        // choice when nothing was shown yet.
        if (!TextUtil.isEmpty(mShowingView))
            outState.putString(KEY_LAST_VIEW, mShowingView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For LBS stations any menu item leaves for the nearby list. Otherwise only the settings
        // item toggles the right drawer. The method always returns false.
        if (isLBSStation) {

            finish();
            ActivityStarter.startNearByListActivity(PlayerActivity.this);
        } else {

            if (item != null && item.getItemId() == R.id.settings_player) {

                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        }
        return false;
    }

    /**
     * Hiding uses INVISIBLE, so the toolbar keeps its spacing; calls before setAhaToolBar assigns
     * the button do nothing.
     */
    public void showPlayerMenu(boolean show) {
        if (mListButton != null && show) {
            mListButton.setVisibility(View.VISIBLE);
        } else if (mListButton != null) {
            mListButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Sizes the right drawer to the screen width less 45 dp. For example, on a 1080 px wide screen
     * where 45 dp converts to 135 px, the list drawer is 945 px wide.
     */
    private void initializeDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        final FrameLayout drawerView = (FrameLayout) findViewById(R.id.fragment_list_container);
        final RelativeLayout ll = (RelativeLayout) findViewById(R.id.playerLayout);
        final CoordinatorLayout co = (CoordinatorLayout) findViewById(R.id.coordinator_layout_new);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        ALog.i(TAG, "initializeDrawer contentlist, width=" + screenWidth);

        ALog.i(TAG, "initializeDrawer contentlist,reduce width by 40dp, pixels=" + AppGlobals.Instance.convertDpToPixel(40f));

        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
        // The log above mentions 40 dp, but the width is computed with 45 dp.
        layoutParams.width = screenWidth - AppGlobals.Instance.convertDpToPixel(45f);
        drawerView.setLayoutParams(layoutParams);

        mDrawerToggle = new DrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.drawable.ic_menu_orange_24dp, /* nav drawer icon to replace 'Up' caret */
                R.string.drawer_open, /* "open drawer" description */
                R.string.drawer_close /* "close drawer" description */
        ) {

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The drawer is unlocked only while fully open and locked closed again once
                // closed, so it can be opened only from the list button or the menu, never by an
                // edge swipe.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                mDrawerLayout.setDrawerLockMode(
                        DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // Slides the main coordinator layout left by the drawer's visible width: for
                // example, a 945 px drawer at slideOffset 0.5 moves it by -472.5 px.
                float moveFactor = (drawerView.getWidth() * slideOffset);
                // API 11 and later use the translation property. Older devices emulate it with a
                // zero-length TranslateAnimation that starts from lastTranslate and keeps its end
                // state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    co.setTranslationX(-moveFactor);
                    mDrawerLayout.bringChildToFront(drawerView);
                    mDrawerLayout.requestLayout();
                } else {
                    TranslateAnimation anim = new TranslateAnimation(lastTranslate, -moveFactor, 0.0f, 0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    co.startAnimation(anim);

                    lastTranslate = -moveFactor;
                }
            }
        };

        // Set the drawer toggle as the DrawerListener.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Starts locked closed, in line with the listener above.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mDrawerLayout.setFocusableInTouchMode(false);

        // The list fragment is added as soon as the drawer exists, so it is in place before the
        // first open.
        showListView();

    }

    /**
     * Wires the activity-level player buttons into handler objects. It relies on isLBSStation,
     * isDownloadStation and mIconFetcher having been set by onCreate beforehand.
     */
    private void onCreate_ViewHandlers() {
        ImageButton mPlayBtnForFullScreen = (ImageButton) findViewById(R.id.playbackBtn);
        View mLikeBtnForFullScreen = findViewById(R.id.imgBtnLike);
        View mDislikeBtnForFullScreen = findViewById(R.id.imgBtnDislike);
        mShoutBtn = (ImageButton) findViewById(R.id.playerShoutButton);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        TextView mElapsedTimeView = (TextView)findViewById(R.id.txtElapsedTime);
        TextView mTotalTimeView = (TextView)findViewById(R.id.txtTotalTime);

        // The time labels may be absent from a layout variant, hence the null checks before the
        // font is applied.
        if(mElapsedTimeView != null)
            mElapsedTimeView.setTypeface(FontUtil.getOpenSansSemiBold(this.getResources().getAssets()));
        if(mTotalTimeView != null)
            mTotalTimeView.setTypeface(FontUtil.getOpenSansSemiBold(this.getResources().getAssets()));

        View mNextBtnForFullScreen = findViewById(R.id.nextBtn);
        View mPrevBtnForFullScreen = findViewById(R.id.previousBtn);
        mCallButton = (ImageButton) findViewById(R.id.callButton);
        mDiscoveryModeButton = (ImageButton) findViewById(R.id.discoverModeButton);

        // LBS stations reuse the discover button as a nav button and show the call button; for
        // other stations the call button is removed and the discover button toggles discover mode.
        if (isLBSStation) {

            mCallButton.setImageResource(R.drawable.selector_full_player_call);
            mDiscoveryModeButton.setImageResource(R.drawable.selector_full_player_nav);
            mDiscoveryModeButton.setVisibility(View.VISIBLE);
            mNavCallHandler = new PlayerProgressUpdater.NavCallHandler(mCallButton, mDiscoveryModeButton);
        }
        else {
            mCallButton.setVisibility(View.GONE);
            mDiscoveryModeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ALog.i(TAG, "Start Discovery mode here");
                    ImageButton imageButton = (ImageButton) v;
                    // The mode flag is flipped locally first, then the button is disabled until
                    // DiscoverModeListener reports the server's answer and enables it again.
                    if (!NewStationPlayerImpl.getInstance().isDiscoverModeEnabled()) {
                        imageButton.setImageResource(R.drawable.ic_discover_orange);
                        NewStationPlayerImpl.getInstance().setIsDiscoverModeEnabled(true);
                        mForceDiscoveryMode = true;
                    } else {
                        imageButton.setImageResource(R.drawable.ic_discover_white);
                        NewStationPlayerImpl.getInstance().setIsDiscoverModeEnabled(false);
                    }
                    imageButton.setEnabled(false);
                    sendDiscoverModeEnabledRequest();
                }
            });
        }

        // Download stations never show the discover button.
        if(isDownloadStation)
            mDiscoveryModeButton.setVisibility(View.GONE);
        // This handler uses the activity-level play button; showContentView and onContentChanged
        // may later replace it with one bound to the full-content layout.
        mPlayActionHandler =
                new PlayActionHandler(mPlayBtnForFullScreen,
                        R.drawable.selector_full_player_play,
                        R.drawable.selector_full_player_pause,
                        R.drawable.selector_full_player_stop,
                        PlayerActivity.this);

        ImageButton rewindButton = (ImageButton) findViewById(R.id.rewindBtn);
        ImageButton forwardButton = (ImageButton) findViewById(R.id.fastForwardBtn);

        int orientation = PlayerActivity.this.getResources().getConfiguration().orientation;
        // LBS stations get no rewind or fast-forward; for the rest, TimeShiftHandler drives both
        // buttons from content changes.
        if (isLBSStation) {
            rewindButton.setVisibility(View.INVISIBLE);
            forwardButton.setVisibility(View.INVISIBLE);
        } else {
            mTimeShiftHandler = new TimeShiftHandler(rewindButton, forwardButton).setUseVisibility(true);
        }

        // like and dislike handlers for full screen...

        if ((mLikeBtnForFullScreen != null) && (mDislikeBtnForFullScreen != null)) {

            // Like, dislike and the combined selection handler are created together only when both
            // buttons exist, which is why onContentChanged checks only mLikeViewHandler.
            mLikeViewHandler =
                    HandlerFactory.makeActionViewHandler(mIconFetcher, mLikeBtnForFullScreen,
                            ContentAction.LIKE,
                            R.drawable.ic_thumb_up_white_24dp,
                            R.drawable.ic_thumb_up_orange_24dp,
                            R.drawable.ic_thumb_up_white_24dp);


            mDislikeViewHandler
                    = HandlerFactory.makeActionViewHandler(mIconFetcher,
                    mDislikeBtnForFullScreen,
                    ContentAction.DISLIKE,
                    R.drawable.ic_thumb_down_white_24dp,
                    R.drawable.ic_thumb_down_orange_24dp,
                    R.drawable.ic_thumb_down_white_24dp);

            mLikeDislikeHandler = new PlayerProgressUpdater.LikeStatusSelectionHandler(mLikeBtnForFullScreen, mDislikeBtnForFullScreen);

        }
        if ((mNextBtnForFullScreen != null) && (mPrevBtnForFullScreen != null)) {
            mNextPrevHandler = new PlayerProgressUpdater.NextPrevHandler(mNextBtnForFullScreen, mPrevBtnForFullScreen, this);
        }

        // The download controls appear only when the station has a cache policy other than the
        // default no-cache hint; download stations keep the frame and progress views but hide the
        // download button itself.
        StationImpl station = CurrentStation.Instance.getStation();
        if(station != null && station.getStationDescription() != null && station.getStationDescription().getStationCachePolicy() != null){
            CacheHint cacheHint = station.getStationDescription().getStationCachePolicy();
            if (cacheHint != null && !cacheHint.getHintString().equals(CacheHint.CACHE_HINT_DEFAULT_NO_CACHE)) {
                mDownloadFrameLayout = (FrameLayout) findViewById(R.id.download_layout);
                mDownloadFrameLayout.setVisibility(View.VISIBLE);
                mDownloadImageButton = (ImageButton) findViewById(R.id.downloadButton);
                if(station.isDownloadsStation())
                    mDownloadImageButton.setVisibility(View.GONE);
                mDownloadProgressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
                mDownloadCompletedTickImageView = (ImageView) findViewById(R.id.download_completed_tick_icon);
                // For handling Download
                mDownloadProgressUpdater = new DownloadProgressUpdater(mDownloadImageButton, mDownloadProgressBar, mDownloadCompletedTickImageView, PlayerActivity.this);
            }
        }

        // The returned listener is subscribed to PlayerProgressUpdater in onResume.
        mProgressBarHandler = HandlerFactory.
                makeProgressBarHandler(progressBar, getResources(), mElapsedTimeView, mTotalTimeView);
        if(progressBar != null)
            ALog.d(TAG, "onCreate_ViewHandlers progressBar "+ progressBar.getVisibility());
        // Applies the one-shot request from the intent in the same way as a discover-button press,
        // but without setting mForceDiscoveryMode, so no forward skip follows.
        if (mEnableDiscoveryForUpnext) {
            mEnableDiscoveryForUpnext = false;
            if (!NewStationPlayerImpl.getInstance().isDiscoverModeEnabled()) {
                mDiscoveryModeButton.setImageResource(R.drawable.ic_discover_orange);
                mDiscoveryModeButton.setSelected(true);
                NewStationPlayerImpl.getInstance().setIsDiscoverModeEnabled(true);
            } else {
                mDiscoveryModeButton.setImageResource(R.drawable.ic_discover_white);
                mDiscoveryModeButton.setSelected(false);
                NewStationPlayerImpl.getInstance().setIsDiscoverModeEnabled(false);
            }
            mDiscoveryModeButton.setEnabled(false);
            sendDiscoverModeEnabledRequest();
        }
    }

    /**
     * Update ActionBar Title
     *
     * @param title [String]
     * */

    private void updateActionBarTitle(final String title) {
        // Posts to the UI thread, so it can be called from any thread. The Toolbar's own title is
        // cleared so that only the custom title view shows text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToolbar != null && mToolBarTextView != null){
                    mToolbar.setTitle("");
                    mToolBarTextView.setText(title);
                }
            }
        });
    }

    /**
     * Check if the Content is downloadable or not
     * @param station
     * @param content
     * @return boolean
     */
    private boolean isDownloadAllowed(StationImpl station,ContentImpl content){
        // Decides from the content's cache hint. A null hint or NO_CACHE gives false; SESSION or
        // CACHE gives true; NOT_AVAILABLE defers to the station hint, where SESSION or CACHE gives
        // true. For example, content NOT_AVAILABLE on a SESSION station is allowed, and any other
        // hint string gives false.
        boolean isAllow = false;
        ALog.i(TAG,"isDownloadAllowed");
        if(content.getContentCachePolicy() != null){
            if(content.getContentCachePolicy().getHintString().equals("NO_CACHE")){
                isAllow = false;
            }else if(content.getContentCachePolicy().getHintString().equals("NOT_AVAILABLE")){
                // The station description and its cache policy are used without null checks;
                // onContentChanged, the only caller shown, checks both before calling.
                CacheHint stationcacheHint = station.getStationDescription().getStationCachePolicy();
                if(stationcacheHint.getHintString().equals("SESSION")||stationcacheHint.getHintString().equals("CACHE")){
                    isAllow = true;
                }
            }else if(content.getContentCachePolicy().getHintString().equals("SESSION")||content.getContentCachePolicy().getHintString().equals("CACHE")){
                isAllow = true;
            }
        }

        return isAllow;
    }

    private void initializeImageFetcher() {
        // The application context must implement IImageCacheManager for this cast to succeed.
        IImageCacheManager imageCacheManager = (IImageCacheManager) getApplicationContext();
        ImageCache imageCache = imageCacheManager.getImageCache();
        mImageFetcher = new ImageFetcher(this);
        // Both fetchers share the application's ImageCache; the blur timer later reads bitmaps
        // from the same cache by URL.
        mImageFetcher.setImageCache(imageCache);

        final int loadingImageId = R.drawable.aha_tile_300;
        mImageFetcher.setLoadingImage(loadingImageId);

        SimpleBitmapFetcher fetcherReal =
                new SimpleBitmapFetcher(getApplicationContext(),
                        imageCache);
        mIconFetcher = new ImagePackFetcher(getApplicationContext().getResources(), fetcherReal);
    }

    /**
     * Uses the framework call on Honeycomb and later, and the support-library call on older
     * versions.
     */
    private void invalidateOptionsMenuCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        } else {
            /* Use Android Support version */
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Defaults to the app's radio name when there is no station or description. As a side effect
     * it also sets isLBSStation from the station class.
     */
    private String getStationNameForActionBarTitle(StationImpl station) {
        String stationName = getString(R.string.aha_radio);
        if (station != null && station.getStationDescription() != null) {
            stationName = station.getStationDescription().getTitleName();

            if (station.getStationDescription().getStationClass().equalsIgnoreCase("lbs")) {
                isLBSStation = true;
            } else
                isLBSStation = false;
        }

        return stationName;
    }

    @Override
    public void onStationChanged(final StationImpl newStation) {
        // Runs on the UI thread, since the notifier may call from elsewhere. The order matters:
        // isLBSStation is updated before updateNavOrCallHandler reads it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (newStation != null && newStation.getStationDescription() != null && newStation.getStationDescription().getStationClass().equalsIgnoreCase("lbs")) {
                    isLBSStation = true;
                } else {
                    isLBSStation = false;
                }
                updateActionBarTitle("");
                updateNavOrCallHandler();
                if (newStation != null && mShoutBtn != null) {
                    // The shout button is hidden when the station does not offer audio posting. It
                    // is shown only if RECORD_AUDIO is granted; otherwise it is hidden and
                    // disabled.
                    if (newStation.getActionDefinition(StationAction.POST_AUDIO).getAvailability() == ActionAvailability.NA) {
                        mShoutBtn.setVisibility(View.GONE);
                    }
                    else if (ContextCompat.checkSelfPermission(PlayerActivity.this, Manifest.permission.RECORD_AUDIO)== PackageManager.PERMISSION_GRANTED){
                        mShoutBtn.setVisibility(View.VISIBLE);
                    }
                    else{
                        mShoutBtn.setVisibility(View.GONE);
                        mShoutBtn.setEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 108 is the request code updateConfigUrl passes to the config web view. Only a cancelled
        // result is handled: it marks onActivityResult, shows a non-cancelable loading dialog and
        // refreshes the session.
        if (requestCode == 108) {
            ALog.d(TAG, "PlayerActivity OnActivityResult REQUEST_CODE_CONFIG_URL - Result Code" + resultCode);
            if (resultCode == RESULT_CANCELED) {
                onActivityResult = true;
                // Refresh the current session and list, then resume playback
                mLoadAnimation = LoadingAnimationDialog.getInstance(LoadingAnimationDialog.DIALOG_PROGRESS);
                mLoadAnimation.setCancelable(false);
                mLoadAnimation.show(getSupportFragmentManager(), VALUE_LIST_VIEW);
                ALog.d(TAG, "Loading Animation Show Called");
                doSessionRefresh(true);
            }
        }
    }

    /**
     * The session callback may arrive off the UI thread, so both outcomes post their fragment
     * work. Success resets the list loader and resumes playback unless the user stopped it.
     * Failure shows an alert, resets the list, and resumes whenever a station exists. Nothing
     * happens if the drawer holds no fragment.
     */
    private void doSessionRefresh(final boolean shouldResumePlayback){
        if(SessionImpl.getInstance() != null) {
            SessionImpl.getInstance().requestSessionUpdate(new Session.CallbackSessionUpdate() {
                @Override
                public void onSessionUpdateResponse(final Session session, final ResponseStatus status) {
                    ALog.d(TAG, "PlayerActivity - onSessionUpdateResponse - status - " + status.isSuccess());
                    if (status.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ContentListFragmentPort contentListFragmentPort = (ContentListFragmentPort) getSupportFragmentManager().findFragmentById(R.id.fragment_list_container);
                                if (contentListFragmentPort != null) {
                                    ALog.d(TAG, "PlayerActivity - Session Update Success and hence List Fragment to Reset");
                                    contentListFragmentPort.LoaderReset();
                                    if (shouldResumePlayback) {
                                        StationImpl currentStation = CurrentStation.Instance.getStation();
                                        if (currentStation != null && !NewStationPlayerImpl.getInstance().getIfUserStoppedPlayState()) {
                                            ALog.d(TAG, "PlayerActivity - Requested for Resume PlayBack");
                                            NewStationPlayerImpl.getInstance().playStation(currentStation, true);
                                        }
                                    }
                                }
                            }
                        });
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Alerts.showAlert(getString(R.string.refresh_failed), getString(R.string.unable_to_refresh), PlayerActivity.this, true, null);
                                //Refresh List
                                ContentListFragmentPort contentListFragmentPort = (ContentListFragmentPort) getSupportFragmentManager().findFragmentById(R.id.fragment_list_container);
                                if (contentListFragmentPort != null) {
                                    ALog.d(TAG, "PlayerActivity - Session Update Fail and hence List Fragment to Reset");
                                    contentListFragmentPort.LoaderReset();
                                    //Start Playing if Station is Present
                                    if (shouldResumePlayback) {
                                        StationImpl currentStation = CurrentStation.Instance.getStation();
                                        if (currentStation != null) {
                                            ALog.d(TAG, "PlayerActivity - SessionUpdate Fail - Requested for Resume Playback");
                                            NewStationPlayerImpl.getInstance().playStation(currentStation, true);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Works on the cached copy of the current station; when it has a config URL, playback is
     * paused before the web view opens with request code 108.
     */
    private void updateConfigUrl() {
        StationImpl stationImpl = getStationFromCache(CurrentStation.Instance.getStation());
        if (stationImpl != null) {
            URL configUrl = stationImpl.getConfigUrl();
            if (configUrl != null) {
                StationPlayerController.pauseOrStopStationPlayer();
                ActivityStarter.startWebViewActivityForResult(this, configUrl.toString(), 108, null);
            }
        }
    }

    /**
     * Clears the time-shift and nav/call handlers at once, so content changes that arrive before
     * the posted rebuild are not sent to handlers bound to the old station type. Then, on the UI
     * thread, it re-fetches the buttons and rebuilds for LBS or non-LBS.
     */
    private void updateNavOrCallHandler() {
        mTimeShiftHandler = null;
        mNavCallHandler = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int orientation = PlayerActivity.this.getResources().getConfiguration().orientation;
                View rewindButton = findViewById(R.id.rewindBtn);
                View forwardButton = findViewById(R.id.fastForwardBtn);
                mCallButton = (ImageButton) findViewById(R.id.callButton);
                mDiscoveryModeButton = (ImageButton) findViewById(R.id.discoverModeButton);
                ALog.d(TAG, "is LBS Station : " + isLBSStation);
                if (isLBSStation)
                {
                    rewindButton.setVisibility(View.INVISIBLE);
                    forwardButton.setVisibility(View.INVISIBLE);
                    ALog.d(TAG, "It is an LBS Station So settings call and nav icons");
                    mCallButton.setImageResource(R.drawable.selector_full_player_call);
                    mDiscoveryModeButton.setImageResource(R.drawable.selector_full_player_nav);
                    mDiscoveryModeButton.setVisibility(View.VISIBLE);
                    ALog.d(TAG, "HFT COnnected status :" + AppGlobals.hftConnected);
                    // Without HFT the call button is updated at once from the current content;
                    // with HFT connected, the new handler waits for the next content change.
                    if (!AppGlobals.hftConnected)
                    {
                        ALog.d(TAG, "Setting call icon to disabled");
                        mNavCallHandler = new PlayerProgressUpdater.NavCallHandler(mCallButton, mDiscoveryModeButton);
                        ((PlayerProgressUpdater.NavCallHandler) mNavCallHandler).updateCallButton(CurrentContent.Instance.getContent());
                    }
                    else {
                        ALog.d(TAG, "Setting visibility same as HFTCOnnected which is :" + AppGlobals.hftConnected);
                        mNavCallHandler = new PlayerProgressUpdater.NavCallHandler(mCallButton, mDiscoveryModeButton);

                    }
                }
                else {

                    // Non-LBS stations: call button removed, discover button reset to the off
                    // icon, and a fresh time-shift handler attached.
                    mCallButton.setVisibility(View.GONE);
                    mDiscoveryModeButton.setImageResource(R.drawable.ic_discover_white);
                    mDiscoveryModeButton.setSelected(false);
                    mTimeShiftHandler = new TimeShiftHandler(rewindButton, forwardButton).setUseVisibility(true);
                }
                // Refreshes the drawable state and redraws, so the new icons and selected states
                // show without waiting for another layout pass.
                mCallButton.refreshDrawableState();
                mCallButton.invalidate();
                mDiscoveryModeButton.refreshDrawableState();
                mDiscoveryModeButton.invalidate();
            }
        });
    }

    @Override
    public void onContentChanged(final ContentImpl newContent) {
        ALog.d(TAG, "onContentChanged : " + (newContent != null ? newContent.getTitle(): null));
        // The progress updater is told first, before any handler here reacts.
        PlayerProgressUpdater.Instance.onContentChanged(newContent);
        if (newContent != null) {
            final URL url = newContent.getContentProviderLogoURL();
            if (mDownloadProgressUpdater != null) {
                // Paired with the unregister call in onPause for the same content id.
                mDownloadProgressUpdater.registerDownloadManagerListener(newContent.getContentId());
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Logo source order: the content's own provider logo, then for discovery
                    // stations the station description's logo, otherwise hidden. A null or empty
                    // station logo URL also hides it.
                    if (url != null) {
                        mContentProviderLogo.setVisibility(View.VISIBLE);
                        Picasso.get().load(String.valueOf(url)).placeholder(R.drawable.aha_tile_300).into(mContentProviderLogo);
                    } else {
                        if (newContent.getParentStation().isDiscoveryStation()) {
                            String url = newContent.getParentStation().getStationDescription().getContentProviderLogoURL();
                            if (url != null && !url.isEmpty()) {
                                mContentProviderLogo.setVisibility(View.VISIBLE);
                                Picasso.get().load(url).placeholder(R.drawable.aha_tile_300).into(mContentProviderLogo);
                            } else {
                                mContentProviderLogo.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            mContentProviderLogo.setVisibility(View.INVISIBLE);

                        }
                    }
                    StationImpl station = CurrentStation.Instance.getStation();
                    // Download stations skip the check; for others the frame is hidden when the
                    // new content is not allowed, and nothing here shows it again.
                    if(station != null && station.getStationDescription() != null && station.getStationDescription().getStationCachePolicy() != null){
                        if(!station.isDownloadsStation()) {
                            boolean isAllow = isDownloadAllowed(station, newContent);
                            ALog.i(TAG, "Download allowed status::" + isAllow);
                            if (!isAllow && mDownloadFrameLayout != null)
                                mDownloadFrameLayout.setVisibility(View.GONE);
                        }
                    }
                    // Restarts background polling for the new content's image, cancelling any
                    // timer left from the previous content.
                    startImageBlurTimer(newContent);
                    if (!isLBSStation) {
                        // For non-LBS stations the discover button appears only when the content
                        // allows SET_DISCOVER_MODE, and its icon and selected state follow the
                        // player's current mode.
                        if (CurrentContent.isActionAvailable(newContent, ContentAction.SET_DISCOVER_MODE)) {
                            mDiscoveryModeButton.setVisibility(View.VISIBLE);
                            if (NewStationPlayerImpl.getInstance().isDiscoverModeEnabled()) {
                                mDiscoveryModeButton.setImageResource(R.drawable.ic_discover_orange);
                                mDiscoveryModeButton.setSelected(true);
                            } else {
                                mDiscoveryModeButton.setImageResource(R.drawable.ic_discover_white);
                                mDiscoveryModeButton.setSelected(false);
                            }
                        } else {
                            mDiscoveryModeButton.setVisibility(View.GONE);
                        }
                    }
                }

            });
        }
        // Null content is still forwarded to every handler, so each can clear its own state.
        if (mLikeViewHandler != null) {
            mLikeViewHandler.onContentChanged(newContent);
            mDislikeViewHandler.onContentChanged(newContent);
            mLikeDislikeHandler.onContentChanged(newContent);
        }
        if (mNextPrevHandler != null) {
            mNextPrevHandler.onContentChanged(newContent);
        }
        if (mTimeShiftHandler != null) {
            mTimeShiftHandler.onContentChanged(newContent);
        }
        if (mNavCallHandler != null) {
            mNavCallHandler.onContentChanged(newContent);
        }
        if (mDownloadProgressUpdater != null) {
            mDownloadProgressUpdater.onContentChanged(newContent);
        }
        // In list view the nearby/preset view is updated; otherwise the full-content play and
        // next/prev handlers are rebuilt.
        if(!UserSettings.isHondaModeEnabled()) {
            if (mPlayerListViewLayout != null && (mShowingView == VALUE_LIST_VIEW)) {
                mPlayerListViewLayout.updateContentViews(newContent);
            } else {
                updatePlaybackHandlerForFullContentView();
            }
        }
    }

    /**
     * Polls the memory cache for the content image, first after 250 ms and then every 1000 ms,
     * posting each check to the UI thread. When found, the timer cancels itself and the blurred
     * image is set at alpha 100 of 255. If the image never arrives, polling runs until the next
     * content change or onPause.
     */
    private void startImageBlurTimer(final ContentImpl content) {
        cancelImageBlurTimer();
        mImageBlurTimer = new Timer();
        ALog.i(TAG, "startImageBlurTimer()");
        mImageBlurTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ALog.i(TAG, "startImageBlurTimer() started");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String URLForImage = null;
                        if (content != null && content.getContentImageURL() != null) {
                            URLForImage = content.getContentImageURL().toString();
                        }
                        IImageCacheManager iImageCacheManager = (IImageCacheManager) getApplicationContext();
                        ImageCache imageCache = iImageCacheManager.getImageCache();
                        Bitmap bitmap = null;
                        if (imageCache != null) {
                            if (URLForImage != null) {
                                bitmap = imageCache.getBitmapFromMemCache(URLForImage);
                            } else
                                ALog.e(TAG, "Content or station URL is null");
                        }
                        if (bitmap != null) {
                            // Cancelled before blurring, so later ticks do not blur and set the
                            // image again.
                            cancelImageBlurTimer();
                            Bitmap bph = blur(getApplicationContext(), bitmap);
                            if (bph != null)
                                mBackgroundImageView.setImageBitmap(bph);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                mBackgroundImageView.setImageAlpha(100);
                            else
                                mBackgroundImageView.setAlpha(100);
                        } else {
                            ALog.e(TAG, "There is no bitmap to blur for background");
                        }
                    }
                });

            }
        }, 250, 1000);
    }

    /**
     * This function cancels the mImageBlurTimer
     */
    private void cancelImageBlurTimer() {
        // purge drops the cancelled task from the queue; nulling the field lets the next start,
        // and onPause, skip a timer that is already stopped.
        if (mImageBlurTimer != null) {
            ALog.i(TAG, "cancelImageBlurTimer()");
            mImageBlurTimer.cancel();
            mImageBlurTimer.purge();
            mImageBlurTimer = null;
        }
    }

    /**
     * Downscales to half size before blurring to cut the work: a 401x300 image becomes
     * Math.round(200.5)=201 by 150. Radius 25 is the largest ScriptIntrinsicBlur accepts. All
     * RenderScript objects are destroyed afterwards, and any exception yields null, which callers
     * skip.
     */
    public Bitmap blur(Context context, Bitmap image) {
        Bitmap bm = null;
        int width = Math.round(image.getWidth() * 0.5f);
        int height = Math.round(image.getHeight() * 0.5f);

        try {
            Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
            // A copy of the scaled bitmap, with the same size and config, serves as the output
            // allocation's backing bitmap.
            bm = Bitmap.createBitmap(inputBitmap);
            final RenderScript rs = RenderScript.create(context);
            final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            final Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
            final Allocation tmpOut = Allocation.createFromBitmap(rs, bm);
            theIntrinsic.setRadius(25f);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            tmpOut.copyTo(bm);
            tmpIn.destroy();
            tmpOut.destroy();
            theIntrinsic.destroy();
            rs.destroy();
        } catch (Exception e) {
            ALog.e(TAG, "Caught Exception::" + e);
            bm = null;
        }
        return bm;
    }


    @Override
    public void onStateChanged(final PlaybackState playerState) {
        ALog.d(TAG, "onStateChanged : " + playerState.getPlaybackState() + " :: " + playerState.toString());
        // The nearby/preset list view gets state updates only in the normal layout and only while
        // list view is showing.
        if(!UserSettings.isHondaModeEnabled()) {
            if (mPlayerListViewLayout != null && (mShowingView == VALUE_LIST_VIEW)) {
                mPlayerListViewLayout.updatePlayerStateViews(playerState);
            }
        }
            /* Generate Intent and send it to Music Player */
        BPService.getInstance().NotifyMetaDataToMusicPlayer(playerState);

        // mPlayActionHandler is always set by onCreate_ViewHandlers before listeners are
        // registered in onResume.
        mPlayActionHandler.onStateChanged(playerState);
    }

    /**
     * A null view is ignored; the URL is passed to Picasso as a string with the tile image as
     * placeholder.
     */
    private void updateStationArtImage(ImageView view, URL url) {
        if (view != null) {
            Picasso.get().load(String.valueOf(url)).
                    placeholder(R.drawable.aha_tile_300).into(view);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Opens the station detail screen for the current station's smId, and logs instead when there
     * is no station, description or smId.
     */
    public void onclick_details_icon(View view) {
        StationImpl station = CurrentStation.Instance.getStation();
        if(station == null) {
            CurrentStation.Instance.getStation();
        }

        String selectedSmId = null;
        if (station != null && station.getStationDescription() != null) {
            selectedSmId = station.getStationDescription().getSmId();
        }

        if (selectedSmId != null) {
            ActivityStarter.startStationDetailActivity(this, "", selectedSmId);
        } else {
            ALog.e(TAG, "station smId is null");
        }
    }

    @Override
    protected void onDestroy() {
        // Listener removal is repeated here after onPause; the head unit listener added in
        // onCreate is removed only here.
        mLastViewMode = null;
        ALog.d(TAG, "onDestroy : " + isLBSStation);
        super.onDestroy();
        CurrentStation.Instance.remove(this);
        CurrentContent.Instance.remove(this);
        AppGlobals.Instance.getAhaApplication().appHuListeners.remove(mHeadUnitListener);
    }

    /**
     * Unless launched from the associated web flow, a cached station whose external app state is
     * REQUIRED, outside guest mode and with an auth URL, opens the authentication web view,
     * finishes this activity and returns true. Callers should stop their own work on true.
     */
    public boolean isInactiveStationAuthRequired() {
        if (!isFromAssociatedWeb) {
            StationImpl stationImpl = getStationFromCache(CurrentStation.Instance.getStation());
            if (stationImpl != null && stationImpl.getExternalAppState() == StationAuthState.REQUIRED && !UserSettings.isGuestModeEnabled()) {
                String authUrl = stationImpl.getExtAppUrl();
                if (authUrl != null) {
                    ActivityStarter.startAuthenticationWebViewActivity(this, authUrl);
                    finish();
                    return true;
                }

            }
        }
        return false;
    }

    private boolean isLocaleSupported() {
        // The default locale counts as supported when SupportedLocaleObject finds a match for it.
        return SupportedLocaleObject.getSupportedMatchedLocale(Locale.getDefault()) != null;

    }

    /**
     * Looks up the station manager's copy of the station, using the id with the "NEW" marker
     * stripped by Util.replace. A null station gives null.
     */
    private StationImpl getStationFromCache(StationImpl stationImpl) {
        if (stationImpl == null)
            return null;
        String stationId = stationImpl.getStationId();
        stationId = Util.replace(stationId, "NEW", "");
        StationDescriptionImpl desc = new StationDescriptionImpl(stationId);
        StationImpl station = StationManagerImpl.Instance.requestStation(desc);
        return station;
    }

    private void bindDownloadManagerService() {
        DownloadsManager.getInstance().bindService();
    }

    /**
     * The same root layout that the network-lost snackbars use.
     */
    public RelativeLayout getSnackBarLayout() {

        return relativeLayout;
    }


    /**
     * Builds the transparent toolbar with the inflated player bar. Collapse button taps,
     * collapse-area taps and swipe-downs all route to onBackPressed. The list button either leaves
     * for the nearby list (LBS) or toggles the drawer.
     */
    private void setAhaToolBar() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title view is looked up inside the toolbar, so the toolbar layout must contain
        // toolbar_title.
        mToolBarTextView = mToolbar.findViewById(R.id.toolbar_title);
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));

            setSupportActionBar(mToolbar);
            LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent and then added, so the toolbar supplies the layout
            // params.
            View mCustomView = mInflater.inflate(R.layout.player_action_bar, null);
            if (mToolbar != null){
                mToolbar.addView(mCustomView);
            }
            mPlayerCollapseLayout = (RelativeLayout) mCustomView.findViewById(R.id.playerCollapseLayout);
            ImageButton collapse = (ImageButton) mCustomView.findViewById(R.id.playerViewCollapseButton);
            collapse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            mContentProviderLogo = (ImageView) mCustomView.findViewById(R.id.contentProviderImageView);

            mListButton = (ImageButton) mCustomView.findViewById(R.id.listButton);
            mListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (isLBSStation) {
                        finish();
                        ActivityStarter.startNearByListActivity(PlayerActivity.this);
                    } else {
                        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                            mDrawerLayout.closeDrawer(Gravity.RIGHT);
                        else {
                            mDrawerLayout.openDrawer(Gravity.RIGHT);
                            final FragmentManager fragmentManager = getSupportFragmentManager();
                            // After opening, the current content is handed to the drawer's list
                            // fragment 500 ms later; only the two list fragment types shown
                            // receive it, and nothing is sent when there is no current content.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (fragmentManager.findFragmentById(R.id.fragment_list_container) instanceof ContentListFragmentPort) {
                                        ContentListFragmentPort fragmentPort = (ContentListFragmentPort) fragmentManager.findFragmentById(R.id.fragment_list_container);
                                        ContentImpl currentContent = CurrentContent.Instance.getContent();
                                        if (currentContent != null) {
                                            fragmentPort.onContentChanged(currentContent);
                                        }
                                    } else if (fragmentManager.findFragmentById(R.id.fragment_list_container) instanceof DiscoverContentListFragmentPort) {
                                        DiscoverContentListFragmentPort fragmentPort = (DiscoverContentListFragmentPort) fragmentManager.findFragmentById(R.id.fragment_list_container);
                                        ContentImpl currentContent = CurrentContent.Instance.getContent();
                                        if (currentContent != null) {
                                            fragmentPort.onContentChanged(currentContent);
                                        }
                                    }
                                }
                            }, 500);
                        }
                    }
                }
            });

            mPlayerCollapseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mPlayerCollapseLayout.setOnTouchListener(new OnSwipeTouchListener(getApplicationContext()) {
                @Override
                public void onSwipeDown() {
                    ALog.d(TAG, "onSwipeDown  ");
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onNetworkConnected() {
        // Only logged; the snackbar shown on disconnect is not dismissed here.
        ALog.i(TAG, "onNetworkConnected");
    }


    @Override
    public void onNetworkDisconnected() {
        ALog.i(TAG, "onNetworkDisconnected");
        // Re-checks availability, so a stale disconnect callback does not show the snackbar while
        // the network is back.
        if (!NetworkUtils.isNetworkAvailable()) {
            Alerts.showNetworkLostSnackBar(PlayerActivity.this, relativeLayout);
        }
    }

    private static void log(final String message) {
        if (DEBUG) {
            ALog.d(TAG, message);
        }
    }
    /**
     * Ties the player's lifetime to the head unit connection: a disconnect finishes the activity
     * and a connect does nothing.
     */
    private class SelfHeadUnitListener implements AhaApplication.HeadUnitListener {
        public SelfHeadUnitListener() {
        }

        @Override
        public void onHeadUnitConnected() {}

        @Override
        public void onHeadUnitDisconnected() {finish();}
    }

    /**
     * Sends the mode flag already set on the player; the answer arrives in DiscoverModeListener,
     * which moves back onto the UI thread.
     */
    private void sendDiscoverModeEnabledRequest() {
        NewStationPlayerImpl.getInstance().updateDiscoverModeStatus(new DiscoverModeListener());
    }

    /**
     * Handles the server's answer to a discover-mode update. Confirmed on: orange icon, list
     * button hidden, next/prev refreshed, plus a forward skip when the user forced the mode.
     * Otherwise: the off icon, then updateDiscoverModeChange(false), which relaunches the
     * activity.
     */
    private class DiscoverModeListener implements IUpdateDiscoverModeStatusListener {

        @Override
        public void onResponseDiscoveryModeStatus(final boolean status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Enables the button again after it was disabled when the request was sent.
                    mDiscoveryModeButton.setEnabled(true);
                    if (status) {
                        mDiscoveryModeButton.setImageResource(R.drawable.ic_discover_orange);
                        mDiscoveryModeButton.setSelected(true);
                        showPlayerMenu(false);
                        ContentImpl currentContent = CurrentContent.Instance.getContent();
                        if (currentContent != null) {
                            if (mNextPrevHandler != null) {
                                mNextPrevHandler.onContentChanged(currentContent);
                                // The forward skip happens only when the user turned the mode on
                                // with the button, not when the intent requested it.
                                if (mForceDiscoveryMode) {
                                    NewStationPlayerImpl.getInstance().requestPlayerForwardAction(null);
                                }
                            }
                        }
                    } else {
                        mDiscoveryModeButton.setImageResource(R.drawable.ic_discover_white);
                        mDiscoveryModeButton.setSelected(false);
                        updateDiscoverModeChange(false);
                    }

                }
            });
        }

        @Override
        public void onResponseRequestStatus(boolean status) {
        }
    }

    @Override
    public void updateDiscoverModeChange(final boolean status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status) {
                    ALog.i(TAG, "discover mode enabled");
                    showPlayerMenu(false);
                } else {
                    ALog.i(TAG, "discover mode disabled");
                    NewStationPlayerImpl.getInstance().setIsDiscoverModeEnabled(false);
                    mDiscoveryModeButton.setImageResource(R.drawable.ic_discover_white);
                    mDiscoveryModeButton.setSelected(false);
                    finish();
                    overridePendingTransition(0, 0);
                    Intent intent = getIntent();
                    final StationImpl currentStation = CurrentStation.Instance.getStation();
                    // On a discovery station the selected station id is blanked in the relaunch
                    // intent; other stations keep it.
                    if (currentStation != null && currentStation.isDiscoveryStation())
                    // only remove this when discover mode is disabled on discover screen
                    {
                        intent.putExtra("selectedStationId", "");
                    }
                    // These extras make the relaunched onCreate skip the slide-in and not toggle
                    // discover mode again.
                    intent.putExtra(ACTIVITY_ANIMATION_NOT_REQUIRED, true);
                    intent.putExtra("enableDiscoveryForUpnext", false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    // Together with the call after finish, this turns off both the exit and entry
                    // transitions, so the relaunch looks like an in-place refresh.
                    overridePendingTransition(0, 0);
                }
            }
        });

    }
}
