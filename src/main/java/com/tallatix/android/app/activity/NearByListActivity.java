/*
 * Runs a screen that shows a nearby-results station as a list fragment or a content-detail
 * fragment, with player controls, a filters button and a back arrow in the toolbar. onCreate
 * resolves the station from the "selectedStationId" extra, builds the toolbar and adds the list
 * fragment. onResume subscribes to the station, content and player-state notifiers and, under the
 * global mode flag, to two broadcast receivers; onPause undoes all of this. Content and state
 * changes fan out to handler objects and the preset player view. The filters button opens a web
 * page with request code 108; cancelling it triggers a session refresh that resets the list loader
 * and may resume playback.
 */
package com.tallatix.android.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tallatix.IConstants;
import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.AhaConstants;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.DrawerToggle;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.ImagePackFetcher;
import com.tallatix.android.app.util.LoadingAnimationDialog;
import com.tallatix.android.app.util.PlayerProgressUpdater;
import com.tallatix.android.app.util.StationPlayerController;
import com.tallatix.android.app.view.NearByPresetPlayerView;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.fragment.ContentDetailFragment;
import com.tallatix.android.fragment.ContentDetailFragmentPort;
import com.tallatix.android.fragment.ContentListFragment;
import com.tallatix.android.fragment.ContentListNearbyFragmentPort;
import com.tallatix.android.handler.PlayActionHandler;
import com.tallatix.android.imagecache.HttpBitmapProcessor;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.imagecache.SimpleBitmapFetcher;
import com.tallatix.android.model.SupportedLocaleObject;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.sdk.AndroidExtensions.PlayerStateChangeNotifier;
import com.tallatix.android.util.NetworkStateChangeNotifier;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.enums.PlaybackState;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for station, content, player-state and network changes; mShowingView and isLBSStation
 * carry the shared view state that these callbacks and the button handlers read.
 */
public class NearByListActivity extends AhaBaseToolBarActivity implements CurrentStation.OnStationChangedListener,
        CurrentContent.OnContentChangedListener,
        PlayerStateChangeNotifier.OnPlayerStateChangeListener, AhaConstants,
        IConstants, NetworkStateChangeNotifier.OnNetworkStateChangeListener {

    /**
     * Read from the intent in onCreate; when true, isInactiveStationAuthRequired skips the
     * external-auth redirect.
     */
    private boolean isFromAssociatedWeb;
    public View mFragmentView;
    public NearByPresetPlayerView mPlayerListViewLayout;
    public View mSeekBarView;
    /**
     * The layout must contain toolbar, mainLayout, fragment_container and playbackBtn, because
     * onCreate and the methods it calls look these ids up.
     */
    private static final int LAYOUT_RESOURCE = R.layout.activity_nearby_list;
    private ImageView mContentProviderLogo;
    private PlayerProgressUpdater.Listener mProgressBarHandler;
    /**
     * Message code that mHandler acts on; other code reaches the handler through getHandler() and
     * sends this code to close the loading dialog that onActivityResult opens.
     */
    public static final int DISMISS_LOADING_DIALOG = 511;
    /**
     * Fragment tags, and the values stored in mShowingView and the saved-state bundle. The toggle
     * logic compares against these two constants.
     */
    private static final String VALUE_LIST_VIEW = "VALUE_LIST_VIEW";
    private static final String VALUE_CONTENT_VIEW = "VALUE_CONTENT_VIEW";
    private static final String KEY_LAST_VIEW = "KEY_LAST_VIEW";
    private ImageFetcher mImageFetcher;
    private static final boolean DEBUG = false;
    public LoadingAnimationDialog mLoadAnimation;
    /**
     * Static so the flag outlives the instance. onActivityResult sets it before onResume runs, so
     * that onResume skips resuming the player; onResume then clears it.
     */
    private static boolean onActivityResult;
    private ImageButton mPlayerView;
    /**
     * Public static and only cleared in onDestroy, so any value set elsewhere lasts as long as the
     * class stays loaded.
     */
    public static String mLastViewMode;
    public static final String VIEW_MODE_CONTENt = "CONTENT_VIEW";
    public static final String VIEW_MODE_LIST = "LIST_VIEW";
    

    private RelativeLayout playerCollapseLayout;
    private View mPlayerUpperBarControllView;
    public View mFullContentViewLayout;

    /**
     * Both are set to null by updateNavOrCallHandler; onContentChanged forwards to them only while
     * they are non-null.
     */
    private CurrentContent.OnContentChangedListener mTimeShiftHandler, mNavCallHandler;

    /**
     * Public so other code can attach a next/previous handler; onContentChanged forwards each
     * content change to it when set.
     */
    public CurrentContent.OnContentChangedListener mNextPrevHandler;

    private CurrentContent.OnContentChangedListener mLikeViewHandler;
    private CurrentContent.OnContentChangedListener mDislikeViewHandler;

    private CurrentContent.OnContentChangedListener mLikeDislikeHandler;

    private PlayActionHandler mPlayActionHandler;


    private String mCurrentStationId;
    /**
     * Added to the application's head-unit listener list in onCreate and removed in onDestroy, so
     * a disconnect finishes this screen only while it exists.
     */
    private final SelfHeadUnitListener mHeadUnitListener = new SelfHeadUnitListener();
    /**
     * Created in onCreate, and its disk cache is opened asynchronously there before anything else
     * uses it.
     */
    private HttpBitmapProcessor mBitmapFetcher = null;

    private static final String TAG = NearByListActivity.class.getSimpleName();

    private ImageView mContentProviderImageView;
    String stationType[] = {"Fuel", "Coffee", "Hungry", "Weather", "Hotels"};

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Runs on the thread that created the activity, so a message sent from any thread dismisses
     * the dialog on the UI thread. The show check covers the case where the dialog is missing or
     * already closed, and the field is nulled so a second message does nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ALog.d(TAG, "PlayerActivity Handler- Received Message");
            switch (msg.what) {
                case DISMISS_LOADING_DIALOG:
                    if (null != mLoadAnimation && null != mLoadAnimation.getDialog() && mLoadAnimation.getDialog().isShowing()) {
                        ALog.d(TAG, "Handler, NearByListActivity Loading Dialog is dismissed");
                        mLoadAnimation.dismiss();
                        mLoadAnimation = null;
                    }
                    break;
                default:
                    break;
            }
        }
        ;
    };

    private boolean isLBSStation = false;
    private Toolbar mToolbar;
    public boolean isFullContentViewLoadedOnce = false;

    private static final String HFT_ACTION = "com.ralvivia.displayaudio.system.action.HFT_STATUS";
    private static final String HFT_EXTRA = "com.ralvivia.displayaudio.system.extra.STATUS";

    /**
     * Registered only in onResume under the global mode flag. Each broadcast overwrites the shared
     * AppGlobals.hftConnected flag with the extra, defaulting to false, and then resets the
     * nav/call handlers.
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

    private String mShowingView;
    private String mNearbyResultsFoundTitle;

    public String getNearbyResultsFoundTitle() {
        return mNearbyResultsFoundTitle;
    }

    public void setNearbyResultsFoundTitle(String nearbyResultsFoundTitle) {
        this.mNearbyResultsFoundTitle = nearbyResultsFoundTitle;
    }

    /* Map Received Intent */
    private static final String MAP_ACTION = "com.ralvivia.displayaudio.navi.action.RES_ROUTE";
    private static final String MAP_EXTRA = "com.ralvivia.displayaudio.navi.extra.PARAMS";
    private static final String STATUS = "INACTIVE";
    private static final String TOKEN_EXPIRED_LOGOUT_APPLICATION = "LOGIN_TOKEN_EXPIRED_LOGOUT";
    /**
     * Parses the extra as JSON with an int "res" and a string "result_message". A res of 1 shows
     * the success toast and any other value shows the failure toast. If a key is missing or the
     * JSON is malformed, the JSONException is caught and printed, and no toast appears.
     */
    private BroadcastReceiver mapBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ALog.d(TAG, "in onReceive mapBroadCast Receiver ");
            if (MAP_ACTION.equals(intent.getAction())) {
                String mapStatus = intent.getStringExtra(MAP_EXTRA);
                ALog.d(TAG, "OnReceive for Map Broad Cast with intent status as -- > : " + mapStatus);
                if (mapStatus != null) {
                    try {
                        JSONObject object = new JSONObject(mapStatus);
                        ALog.d(TAG, "Map Json Returned is : " + object.toString());
                        int res = object.getInt("res");
                        ALog.d(TAG, "Result is : " + res);
                        if (res == 1) {
                            ALog.d(TAG, "Result is successful ");
                            Alerts.showToastAlert(getString(R.string.route_set_success) + "\n " + object.getString("result_message"));
                        } else {
                            ALog.d(TAG, "Result is NOT successful ");
                            Alerts.showToastAlert(getString(R.string.route_set_failed) + "\n Reason : " + object.getString("result_message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private Bitmap mContentBitMap = null;

    /**
     * Order matters here. The layout must be set before views are found, and setAhaToolBar needs
     * currentStation, which is resolved first. The head-unit listener is registered here and
     * removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LAYOUT_RESOURCE);
        mBitmapFetcher = new HttpBitmapProcessor(this);
        mBitmapFetcher.initDiskCacheAsync();

        isFromAssociatedWeb = getIntent().getBooleanExtra("isFromAssociatedWeb", false);

        if (AppGlobals.isAutomateEnabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Slides this screen in from the bottom; onPause sets the matching slide-out animation.
        this.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.stay);
        String selectedStationId = getIntent().getStringExtra("selectedStationId");
        StationDescriptionImpl currentStationDescription = new StationDescriptionImpl(selectedStationId);
        // The station is looked up by the id from the intent. If the manager has no match, it
        // falls back to the globally current station.
        currentStation = StationManagerImpl.Instance.requestStation(currentStationDescription);
        if (currentStation == null) {
            currentStation = CurrentStation.Instance.getStation();
        }

        if (currentStation != null) {
            mCurrentStationId = selectedStationId;
        }
        // When no id came in, the id is taken from the resolved station; any exception thrown
        // while reading it is only logged.
        try {
            if (TextUtils.isEmpty(mCurrentStationId))
                mCurrentStationId = currentStation.getStationId();
        } catch (Exception e) {
            Log.i(TAG, "Exception >"+e);
        }

        relativeLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        updateActionBarTitle("");
        initializeImageFetcher();
        onCreate_ViewHandlers();
        getCustomActionBar();
        setAhaToolBar();
        AppGlobals.Instance.getAhaApplication().appHuListeners.add(mHeadUnitListener);


        // The preset player view and fragment container are captured only when the mode flag is
        // off. Under the flag these stay null, which is why later code checks for null.
        if (!UserSettings.isHondaModeEnabled()) {
            mPlayerListViewLayout = (NearByPresetPlayerView) findViewById(R.id.presetplayerView);
            mFragmentView = findViewById(R.id.fragment_container);
        }

        String viewMode = "";
        // A restored bundle gives back the view saved in onSaveInstanceState; otherwise the mode
        // is derived from the station's configured view modes.
        if (null != bundle) {
            viewMode = bundle.getString(KEY_LAST_VIEW);
        } else if (!UserSettings.isHondaModeEnabled()) {
            viewMode = checkViewModes();
        }

        String frag = getIntent().getStringExtra("fragment");
        Log.d(TAG, "Value of fragment from intent " + frag);
        // After recreation the fragment manager has already restored the list fragment under its
        // tag, so adding it again would stack a duplicate. Only mShowingView is restored in that
        // case.
        if (getSupportFragmentManager().findFragmentByTag(VALUE_LIST_VIEW) == null) {
            showListView();
        } else {
            mShowingView = VALUE_LIST_VIEW;
        }
    }

    /**
     * Picks VALUE_LIST_VIEW or VALUE_CONTENT_VIEW. It tries the player's latest station id when
     * that id contains "NEW": first the station manager, then the StationModelDao record. For
     * example, a station whose view modes include LIST gives the list view, and one whose modes
     * lack it gives the content view. If no source has view modes, it falls back to the current
     * station.
     */
    private String checkViewModes() {
        String configViewMode = null;
        String contentId = NewStationPlayerImpl.getInstance().mLatestStationId;
        if (null != contentId && contentId.contains("NEW")) {
            String replace = Util.replace(contentId, "NEW", "");
            StationDescriptionImpl stationDescription = new StationDescriptionImpl(replace);
            StationImpl obj = StationManagerImpl.Instance.requestStation(stationDescription);
            if (obj != null && obj.getStationViewModes() != null) {
                if (obj.getStationViewModes().contains(StationViewMode.LIST)) {
                    configViewMode = VALUE_LIST_VIEW;
                } else {
                    configViewMode = VALUE_CONTENT_VIEW;
                }
            } else {
                StationModel byUsrStationId = StationModelDao.Instance.getByUsrStationId(replace);
                if (byUsrStationId != null && byUsrStationId.getViewModes() != null) {
                    if (byUsrStationId.getViewModes().contains(StationViewMode.LIST)) {
                        configViewMode = VALUE_LIST_VIEW;
                    } else {
                        configViewMode = VALUE_CONTENT_VIEW;
                    }
                }
            }
        }
        // Fall back to the current station when the latest station gave no view modes
        if (configViewMode == null) {
            StationImpl stationImpl = CurrentStation.Instance.getStation();
            // A missing station or missing view modes lands in the else branch, so the default
            // answer is the content view.
            if (stationImpl != null && stationImpl.getStationViewModes() != null && stationImpl.getStationViewModes().contains(StationViewMode.LIST)) {
                configViewMode = VALUE_LIST_VIEW;
            } else {
                configViewMode = VALUE_CONTENT_VIEW;
            }
        }
        return configViewMode;
    }


    private void getCustomActionBar() {
        View customView = LayoutInflater.from(this)
                .inflate(R.layout.content_filmstrip_action_bar, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mContentProviderImageView = (ImageView) customView.findViewById(R.id.imgContentProvider);
        mPlayerView = (ImageButton) customView.findViewById(R.id.imgButtonPlayerView);
        mPlayerView.setVisibility(View.GONE);


        // Toggle logic. From content it goes to list. From list it goes to content under the mode
        // flag, and otherwise opens the config page instead of switching. Any other state, such as
        // null before a fragment is shown, goes to content.
        mPlayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VALUE_CONTENT_VIEW.equals(mShowingView)) {
                    showListView();
                } else if (VALUE_LIST_VIEW.equals(mShowingView)) {
                    if (UserSettings.isHondaModeEnabled()) {
                        showContentView();
                    } else {
                        //Even if user is in list view mode we need to show the webview if it config screen or show data in list view type
                        updateConfigUrl();
                    }
                } else {
                    showContentView();
                }

                // The icon is chosen after the switch, so it reflects the view now shown. A config
                // page launch leaves mShowingView as list, so the config icon stays.
                if (UserSettings.isHondaModeEnabled()) {
                    mPlayerView.setImageResource(VALUE_LIST_VIEW.equals(mShowingView) ? R.drawable.selector_playerview : R.drawable.selector_player_listview);
                } else {
                    mPlayerView.setImageResource(VALUE_LIST_VIEW.equals(mShowingView) ? R.drawable.config_button : R.drawable.selector_player_listview);
                }
            }
        });
    }

    /**
     * Pauses or stops the player before opening the countdown screen.
     */
    public void onClickShoutButton(View view) {
        StationPlayerController.pauseOrStopStationPlayer();
        ActivityStarter.startShoutCountDownActivity(this);
    }

    /**
     * Hides the tapped view at once, before the add-station callback answers, and marks presets
     * for refresh. A failed status shows the limit dialog, whose OK button makes the view visible
     * again. A null status is treated like success.
     */
    public void addToPreset(final View view) {
        if (CurrentContent.Instance.getContent().getCanAddToPresets()) {
            /* Adding current Station to Presets */
            StationManagerImpl.Instance.addStation(CurrentContent.Instance.getContent(), new StationManager.CallbackAddStation() {
                public void onAddStationResponse(StationManager stationMgr, ResponseStatus status) {
                    if (status != null && !status.isSuccess()) {

                        showAddToPresetErrorDialog(view);
                    } else if (UserSettings.isHondaModeEnabled()) {
                        showAddedToPresetDialog();
                    }
                }
            });
            if (view != null)
                view.setVisibility(View.INVISIBLE);
            AppGlobals.Instance.setIsRefreshRequired(true);
            ALog.d(TAG, "StationAdded to Presets");
        } else {
            ALog.d(TAG, "Max Limit Reached");
            showAddToPresetErrorDialog(view);
        }
    }

    /**
     * Posted to the UI thread because it is called from the add-station callback. "Go To Presets"
     * sets the global shouldMovetoPresets flag and finishes this screen; Play asks the player to
     * play; Close only dismisses.
     */
    public void showAddedToPresetDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(NearByListActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.go_to_preset_dialog);
                dialog.setCanceledOnTouchOutside(false);

                TextView presetAdded = (TextView) dialog.findViewById(R.id.presetAdded);
                presetAdded.setTypeface(FontUtil.getRobotoMedium(getAssets()));
                Button goToPresetsButton = (Button) dialog.findViewById(R.id.goToPresets);
                Button playButton = (Button) dialog.findViewById(R.id.play);
                Button closeButton = (Button) dialog.findViewById(R.id.close);

                presetAdded.setText("Preset Added");
                goToPresetsButton.setText("Go To Presets");
                playButton.setText(R.string.playStationCommandTxt);
                closeButton.setText(R.string.close);


                goToPresetsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        AppGlobals.shouldMovetoPresets = true;
                        NearByListActivity.this.finish();
                    }
                });

                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
                    }
                });

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Posted to the UI thread because it can run from the add-station callback; the passed view,
     * when non-null, is made visible again on OK.
     */
    private void showAddToPresetErrorDialog(final View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NearByListActivity.this);
                alertDialogBuilder
                        .setMessage(getString(R.string.reached_presets_limit))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if (view != null)
                                    view.setVisibility(View.VISIBLE);
                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * The drawer is on the right edge, so only that side is checked and closed.
     */
    public void onClickListItem() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Uses add rather than replace, so any fragment already in fragment_container stays beneath
     * the detail fragment. Outside the mode flag the container view is made invisible first.
     */
    public void showContentView() {
        if (!UserSettings.isHondaModeEnabled()) {
            if (null != mFragmentView) {
                mFragmentView.setVisibility(View.INVISIBLE);
            }
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = UserSettings.isHondaModeEnabled()
                ? ContentDetailFragment.init()
                : ContentDetailFragmentPort.init();
        mShowingView = VALUE_CONTENT_VIEW;
        updateContentProviderImage(null);
        // checkViewModes is evaluated again here only to choose a branch; both branches hide the
        // toggle button, and the else branch also sets the list icon for when it is shown later.
        if (!UserSettings.isHondaModeEnabled() && checkViewModes().equalsIgnoreCase(VALUE_CONTENT_VIEW)) {
            mPlayerView.setVisibility(View.GONE);
        } else {
            mPlayerView.setVisibility(View.GONE);
            mPlayerView.setImageResource(R.drawable.selector_player_listview);

        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, fragment, VALUE_CONTENT_VIEW);
        transaction.commit();

    }

    /**
     * Looks up the cached copy of the current station, then adds the list fragment, choosing its
     * type by the mode flag, under the VALUE_LIST_VIEW tag that onCreate checks. Each branch of
     * the LBS/config-URL test hides the toggle button.
     */
    private void showListView() {
        StationImpl stationData = getStationFromCache(CurrentStation.Instance.getStation());
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = UserSettings.isHondaModeEnabled()
                ? ContentListFragment.init()
                : ContentListNearbyFragmentPort.init();
        mShowingView = VALUE_LIST_VIEW;
        if (isLBSStation) {
            if (!UserSettings.isHondaModeEnabled()) {
                if (stationData != null && stationData.getConfigUrl() != null) {
                    mPlayerView.setVisibility(View.GONE);
                } else {
                    mPlayerView.setVisibility(View.GONE);
                }
            } else {
                mPlayerView.setVisibility(View.GONE);
            }
        } else
            mPlayerView.setVisibility(View.GONE);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, fragment, VALUE_LIST_VIEW);
        transaction.commit();
    }

    /**
     * Unlike showContentView and showListView, this swaps out whatever fragment is in the
     * container.
     */
    private void showFragment(FragmentManager fragmentManager, Fragment fragment, String viewType) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, viewType);
        transaction.commit();
    }

    /**
     * A device locale with no supported match, and no user override, restarts the launch screen
     * with CLEAR_TOP and finishes this screen; the rest of onResume still runs before the finish
     * takes effect.
     */
    @Override
    protected void onResume() {
        ALog.d(TAG, "onResume: --> ");
        if (!UserSettings.isLocaleOverridden() && !isLocaleSupported()) {
            Intent intent = new Intent(this, OnAppLaunchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
        }

        // Skipped when returning from a cancelled config page, because doSessionRefresh decides
        // whether to resume playback after the refresh.
        if (!onActivityResult) {
            StationPlayerController.resumeStationPlayer();
        }

        super.onResume();
        mImageFetcher.setExitTasksEarly(false);

        // These registrations are mirrored by the removals in onPause, so this screen only hears
        // station, content and player-state changes while it is in the foreground.
        CurrentStation.Instance.add(this);
        CurrentContent.Instance.add(this);
        PlayerStateChangeNotifier.Instance.addListener(this);
        onActivityResult = false;

        if (!NetworkUtils.isNetworkAvailable()) {
            Alerts.showNetworkLostSnackBar(this, relativeLayout);
        }
        IntentFilter intentFilter = new IntentFilter(TOKEN_EXPIRED_LOGOUT_APPLICATION);
        if (UserSettings.isHondaGlobalModeEnabled()) {
            ALog.d(TAG, "Reistering for NAVI Intent");
            this.registerReceiver(mapBroadcastReceiver, new IntentFilter(MAP_ACTION));
            AppGlobals.hftConnected = false;
            ALog.d(TAG, "Honda global is on hftSatus : " + AppGlobals.hftConnected);
            IntentFilter filter = new IntentFilter(HFT_ACTION);
            // registerReceiver returns the current sticky broadcast for the action, if one exists,
            // which gives the status at once instead of waiting for the next broadcast; with no
            // sticky intent the status stays false.
            Intent intent = this.registerReceiver(hftBroadcastReceiver, filter);
            ALog.d(TAG, "Registered receiver : --> " + intent);
            if (intent != null) {
                ALog.d(TAG, "HFT Connected status before getting from intent  : --> " + AppGlobals.hftConnected);
                AppGlobals.hftConnected = intent.getBooleanExtra(HFT_EXTRA, false);
                ALog.d(TAG, "HFT Connected status after getting from intent  : --> " + AppGlobals.hftConnected);
            }
        }
    }

    /**
     * Undoes onResume. The receivers are unregistered under the same global mode flag used to
     * register them; if the flag changed in between, unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    @Override
    protected void onPause() {
        ALog.d(TAG, "onPause: --> ");
        super.onPause();
        this.overridePendingTransition(0, R.anim.abc_slide_out_bottom);
        mImageFetcher.setExitTasksEarly(true);
        CurrentStation.Instance.remove(this);
        CurrentContent.Instance.remove(this);
        PlayerStateChangeNotifier.Instance.removeListener(this);
        if (UserSettings.isHondaGlobalModeEnabled()) {
            ALog.d(TAG, "UNregistering for NAVI Intent");
            unregisterReceiver(mapBroadcastReceiver);
            ALog.d(TAG, "unregistering receiver");
            unregisterReceiver(hftBroadcastReceiver);
        }
        // In automation mode the screen finishes whenever it leaves the foreground.
        if (AppGlobals.isAutomateEnabled)
            this.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtil.isEmpty(mShowingView))
            outState.putString(KEY_LAST_VIEW, mShowingView);
    }

    /**
     * Sizes the right-hand drawer to the screen width minus 45dp, so a strip of the screen behind
     * it stays visible. It then links drawer slides to the player layout, locks the drawer closed
     * and adds the list fragment.
     */
    private void initializeDrawer() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        FrameLayout mContentListContainer = (FrameLayout) findViewById(R.id.fragment_list_container);
        final RelativeLayout playerLayout = (RelativeLayout) findViewById(R.id.playerLayout);

        int width = getResources().getDisplayMetrics().widthPixels;
        ALog.i(TAG, "initializeDrawer contentlist, width=" + width);
        ALog.i(TAG, "initializeDrawer contentlist,reduce width by 40dp, pixels=" + AppGlobals.Instance.convertDpToPixel(40));

        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mContentListContainer
                .getLayoutParams();
        params.width = width - AppGlobals.Instance.convertDpToPixel(45);
        mContentListContainer.setLayoutParams(params);
        mDrawerToggle = new DrawerToggle(this, mDrawerLayout,
                R.drawable.ic_menu_orange_24dp, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                ALog.i(TAG, "slideOffset=" + slideOffset);

                super.onDrawerSlide(drawerView, slideOffset);

                // The drawer's width times its open fraction. For example, a 600px drawer at
                // offset 0.5 gives 300, and the player layout is shifted by -300px.
                float moveFactor = (drawerView.getWidth() * slideOffset);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    playerLayout.setTranslationX(-moveFactor);
                    mDrawerLayout.bringChildToFront(drawerView);
                    mDrawerLayout.requestLayout();
                } else {
                    // On older platforms a zero-length animation from the last offset to the new
                    // one, with fill-after, stands in for setting the translation; lastTranslate
                    // records the end point for the next slide.
                    TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    playerLayout.startAnimation(anim);
                    lastTranslate = moveFactor;
                }
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // disable drawer default os behavior
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setFocusableInTouchMode(false);
        showListView();
    }

    /**
     * The previous drawer offset, used only by the older-platform branch in onDrawerSlide.
     */
    private float lastTranslate = 0.0f;

    /**
     * Clears the static view mode and removes the head-unit listener added in onCreate; the
     * station and content listener removals repeat those done in onPause.
     */
    @Override
    protected void onDestroy() {
        mLastViewMode = null;
        ALog.d(TAG, "onDestroy : " + isLBSStation);
        super.onDestroy();
        CurrentStation.Instance.remove(this);
        CurrentContent.Instance.remove(this);
        AppGlobals.Instance.getAhaApplication().appHuListeners.remove(mHeadUnitListener);
    }



    /**
     * Binds the play/pause button to PlayActionHandler with the play, pause and stop drawables.
     * onStateChanged uses the handler without a null check, so this must run in onCreate before
     * any state change arrives.
     */
    private void onCreate_ViewHandlers() {
        ImageButton btnPlaypause = (ImageButton) findViewById(R.id.playbackBtn);
        mPlayActionHandler = new PlayActionHandler(btnPlaypause,
                R.drawable.selector_full_player_play,
                R.drawable.selector_full_player_pause,
                R.drawable.selector_full_player_stop,
                this);

    }

    /**
     * Posted to the UI thread because station callbacks call it. It does nothing until
     * setAhaToolBar has set mToolbar, so the call made in onCreate before setAhaToolBar has no
     * effect.
     */
    private void updateActionBarTitle(final String title) {

        NearByListActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (mToolbar != null) {
                    TextView mHeaderTitleTextView = (TextView) mToolbar.findViewById(R.id.nearby_toolbar_title);
                    mHeaderTitleTextView.setText(title);
                }
            }
        });

    }

    /**
     * Resolved in onCreate from the intent; setAhaToolBar reads it to decide filter visibility and
     * the title.
     */
    StationImpl currentStation;
    RelativeLayout relativeLayout;

    /**
     * The icon fetcher shares the application-wide image cache with the image fetcher; the
     * application context must implement IImageCacheManager or the cast throws.
     */
    private void initializeImageFetcher() {
        ImageCache imageCache = ((IImageCacheManager) getApplicationContext()).getImageCache();
        mImageFetcher = new ImageFetcher(this);
        mImageFetcher.setImageCache(imageCache);
        mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);
        SimpleBitmapFetcher delegate = new SimpleBitmapFetcher(
                getApplicationContext(), imageCache);
        mIconFetcher = new ImagePackFetcher(getApplicationContext()
                .getResources(), delegate);
    }

    private ImagePackFetcher mIconFetcher;

    public ImagePackFetcher getIconFetcher() {
        return mIconFetcher;
    }

    /**
     * Picks the framework call on Honeycomb and later, and the support call before it.
     */
    private void invalidateOptionsMenuCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        } else {
            supportInvalidateOptionsMenu();
        }
    }

    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    public PlayActionHandler getPlayActionHandler() {
        return mPlayActionHandler;
    }

    /**
     * Besides returning the title, which defaults to the aha_radio string, this sets isLBSStation
     * when the station class equals "lbs", ignoring case.
     */
    private String getStationNameForActionBarTitle(StationImpl station) {
        String title = getString(R.string.aha_radio);


        if (station != null && station.getStationDescription() != null) {
            title = station.getStationDescription().getTitleName();
            if (station.getStationDescription().getStationClass().equalsIgnoreCase("lbs")) {
                isLBSStation = true;
            } else {
                isLBSStation = false;
            }
        }

        return title;
    }

    /**
     * Work is posted to the UI thread because it touches views. It recomputes isLBSStation, sets
     * the title from the station name, clears the nav/call handlers and updates filter visibility.
     */
    @Override
    public void onStationChanged(final StationImpl newStation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (newStation != null && newStation.getStationDescription() != null && newStation.getStationDescription().getStationClass().equalsIgnoreCase("lbs")) {
                    isLBSStation = true;
                } else {
                    isLBSStation = false;
                }
                if (newStation != null && newStation.getStationDescription() != null) {
                    updateActionBarTitle(newStation.getStationDescription().getName());
                }
                updateNavOrCallHandler();

                if (!UserSettings.isHondaModeEnabled()) {
                    if (!mPlayerView.isShown()) {
                        if (isLBSStation) {

                            if (CurrentStation.Instance.getStation() != null && CurrentStation.Instance.getStation().getConfigUrl() != null) {
                                mPlayerView.setVisibility(View.GONE);
                            }
                        }
                    }
                }


                if (mToolbar != null) {
                    ImageView myFilters = (ImageView) mToolbar.findViewById(R.id.myFiltersImageView);
                    TextView searchResults = (TextView) mToolbar.findViewById(R.id.search_results);

                    // The filter controls hide in guest mode or when the new station has a null or
                    // empty config URL. With a null station and guest mode off, they are shown.
                    if (UserSettings.isGuestModeEnabled() || ((newStation != null) && ((newStation.getConfigUrl() == null) || newStation.getConfigUrl().toString().isEmpty()))) {
                        myFilters.setVisibility(View.INVISIBLE);
                        searchResults.setVisibility(View.INVISIBLE);
                    } else {
                        myFilters.setVisibility(View.VISIBLE);
                        searchResults.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }


    /**
     * Request code 108 is the one used by updateConfigUrl and showConfigScreen. Only a cancelled
     * result acts: it clears the results title, sets the static flag so onResume skips resuming
     * playback, and either shows the loading dialog and refreshes the session or shows the
     * network-lost bar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 108) {
            ALog.d(TAG, "PlayerActivity OnActivityResult REQUEST_CODE_CONFIG_URL - Result Code" + resultCode);
            setNearbyResultsFoundTitle("");
            if (resultCode == RESULT_CANCELED) {
                onActivityResult = true;
                if (NetworkUtils.isNetworkAvailable()) {
                    mLoadAnimation = LoadingAnimationDialog.getInstance(LoadingAnimationDialog.DIALOG_PROGRESS);
                    mLoadAnimation.setCancelable(false);
                    mLoadAnimation.show(getSupportFragmentManager(), VALUE_LIST_VIEW);
                    ALog.d(TAG, "Loading Animation Show Called");
                    doSessionRefresh(true);

                } else {
                    ALog.d(TAG, "Show Network Lost message");
                    Alerts.showNetworkLostSnackBar(this, relativeLayout);
                }
            }
        }
    }


    /**
     * The success path resumes the current station only if the user did not stop playback. The
     * failure path resumes it without that check. Both paths reset the list loader first, and only
     * when a nearby list fragment is found in fragment_container.
     */
    private void doSessionRefresh(final boolean checkCurrentStation) {
        // With no session instance, nothing is requested, so neither the loader reset nor the
        // resume happens.
        if (SessionImpl.getInstance() != null) {
            SessionImpl.getInstance().requestSessionUpdate(new Session.CallbackSessionUpdate() {
                @Override
                public void onSessionUpdateResponse(Session session, ResponseStatus responseStatus) {

                    ALog.d(TAG, "PlayerActivity - onSessionUpdateResponse - status - " + responseStatus.isSuccess());
                    // Both answers are posted to the UI thread because they touch fragments and
                    // views.
                    if (responseStatus.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment in fragment_container is reset only when it is a
                                // ContentListNearbyFragmentPort at the time the refresh answers.
                                Fragment current = getSupportFragmentManager()
                                        .findFragmentById(R.id.fragment_container);
                                ContentListNearbyFragmentPort fragment = current instanceof ContentListNearbyFragmentPort
                                        ? (ContentListNearbyFragmentPort) current : null;
                                if (fragment != null) {
                                    ALog.d(TAG, "PlayerActivity - Session Update Success and hence List Fragment to Reset");
                                    fragment.LoaderReset();
                                    if (checkCurrentStation) {
                                        StationImpl station = CurrentStation.Instance.getStation();
                                        //Resume player if it is required is only when user has not stopped player
                                        if ((station != null) && (!NewStationPlayerImpl.getInstance().getIfUserStoppedPlayState())) {
                                            ALog.d(TAG, "PlayerActivity - Requested for Resume PlayBack");
                                            NewStationPlayerImpl.getInstance().playStation(station, true);
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Alerts.showAlert(getString(R.string.refresh_failed), getString(R.string.unable_to_refresh), NearByListActivity.this, true, null);
                                Fragment current = getSupportFragmentManager()
                                        .findFragmentById(R.id.fragment_container);
                                ContentListNearbyFragmentPort fragment = current instanceof ContentListNearbyFragmentPort
                                        ? (ContentListNearbyFragmentPort) current : null;
                                if (fragment != null) {
                                    ALog.d(TAG, "PlayerActivity - Session Update Fail and hence List Fragment to Reset");

                                    fragment.LoaderReset();

                                    if (checkCurrentStation) {
                                        StationImpl station = CurrentStation.Instance.getStation();
                                        if (station != null) {
                                            ALog.d(TAG, "PlayerActivity - SessionUpdate Fail - Requested for Resume Playback");
                                            NewStationPlayerImpl.getInstance().playStation(station, true);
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
     * Builds a title of the form "<my_filters> \ <station title>" from the cached copy of the
     * current station. It then pauses the player and opens the config URL in a web view for result
     * 108. With no station or an empty URL, it does nothing.
     */
    private void updateConfigUrl() {
        StationImpl station = getStationFromCache(CurrentStation.Instance.getStation());
        if (station != null && station.getConfigUrl() != null && !station.getConfigUrl().toString().isEmpty()) {
            String title = getResources().getString(R.string.my_filters) + " \\ " + station.getStationDescription().getTitleName();

            URL configUrl = station.getConfigUrl();
            StationPlayerController.pauseOrStopStationPlayer();
            ActivityStarter.startWebViewActivityForResult(this, configUrl.toString(), 108, title);
        }
    }

    /**
     * Same guard, title and request code as updateConfigUrl, but it opens
     * NearbyStationConfigActivity and passes the header and station name as extras.
     */
    private void showConfigScreen() {
        Intent mFiltersIntent = new Intent(NearByListActivity.this, NearbyStationConfigActivity.class);
        StationImpl station = getStationFromCache(CurrentStation.Instance.getStation());
        if (station != null && ((station.getConfigUrl() != null) && (!station.getConfigUrl().toString().isEmpty()))) {
            String title = getResources().getString(R.string.my_filters) + " \\ " + station.getStationDescription().getTitleName();
            URL configUrl = station.getConfigUrl();

            mFiltersIntent.putExtra("com.tallatix.android.app.filtersHeader", title);
            mFiltersIntent.putExtra("com.tallatix.android.app.station_name", station.getStationDescription().getTitleName().toString());
            StationPlayerController.pauseOrStopStationPlayer();
            startActivityForResult(mFiltersIntent, 108);

        }
    }

    /**
     * Nulling both handlers makes onContentChanged skip them until something assigns them again.
     */
    private void updateNavOrCallHandler() {
        mTimeShiftHandler = null;
        mNavCallHandler = null;
    }

    /**
     * A null URL hides the provider image. Otherwise Picasso loads the URL's string form into it,
     * showing the tile placeholder until the load finishes.
     */
    public void updateContentProviderImage(final URL imageUrl) {
        if (imageUrl != null) {
            mContentProviderImageView.setVisibility(View.VISIBLE);
            Picasso.get().load(String.valueOf(imageUrl)).placeholder(R.drawable.aha_tile_300).into(mContentProviderImageView);
        } else
            mContentProviderImageView.setVisibility(View.GONE);
    }
    /**
     * The progress updater is told first, then the attached handlers in turn. The null check on
     * mLikeViewHandler covers the two other like/dislike handlers as well.
     */
    @Override
    public void onContentChanged(ContentImpl newContent) {
        ALog.d(TAG, "onContentChanged : " + ((newContent != null) ? newContent.getTitle() : null));

        PlayerProgressUpdater.Instance.onContentChanged(newContent);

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

        if (!UserSettings.isHondaModeEnabled()) {
            if (mPlayerListViewLayout != null) {
                // The preset player view only follows content while the list view is showing, and
                // it exists only outside the mode flag.
                if (mShowingView == VALUE_LIST_VIEW) {
                    mPlayerListViewLayout.updateContentViews(newContent);
                }
            }
        }

        // Content with id "RESULTS_FOUND", or with source "No results." or "Station unavailable",
        // supplies the nearby results title; the id comparison ignores case.
        if ((newContent != null) && ((newContent.getContentId() != null && newContent.getContentId().equalsIgnoreCase("RESULTS_FOUND")) || newContent.getSource().equalsIgnoreCase("No results.") || newContent.getSource().equalsIgnoreCase("Station unavailable"))) {
            setNearbyResultsFoundTitle(newContent.getTitle());
        }
    }

    /**
     * Fans the new state out to the preset player view (list view only), the BPService metadata
     * notification and the play/pause button handler.
     */
    @Override
    public void onStateChanged(PlaybackState playerState) {
        ALog.d(TAG, "onStateChanged : " + playerState.getPlaybackState() + " :: " + playerState.toString());

        if (!UserSettings.isHondaModeEnabled()) {
            if (mPlayerListViewLayout != null) {
                if (mShowingView == VALUE_LIST_VIEW) {
                    mPlayerListViewLayout.updatePlayerStateViews(playerState);
                }
            }
        }

        BPService.getInstance().NotifyMetaDataToMusicPlayer(playerState);
        mPlayActionHandler.onStateChanged(playerState);

    }


    /**
     * Does nothing when the image view is null; otherwise Picasso loads the URL's string form with
     * the tile placeholder.
     */
    private void updateStationArtImage(ImageView imageView, URL url) {
        if (imageView != null) {
            Picasso.get().load(String.valueOf(url)).placeholder(R.drawable.aha_tile_300).into(imageView);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Opens station details only when the current station has a description with a non-null smId;
     * otherwise it logs an error.
     */
    public void onclick_details_icon(View view) {
        String stationSmId = null;
        StationImpl currentStationImpl = CurrentStation.Instance.getStation();
        if (currentStationImpl != null && currentStationImpl.getStationDescription() != null) {
            stationSmId = currentStationImpl.getStationDescription().getSmId();
        }

        if (stationSmId != null) {
            ActivityStarter.startStationDetailActivity(this, "", stationSmId);
        } else {
            ALog.e(TAG, "station smId is null");
        }
    }



    /**
     * Returns true after starting the external authentication web view and finishing this screen.
     * That happens when the screen was not opened from an associated website, the cached station's
     * external app state is REQUIRED, guest mode is off and the station has an external app URL.
     * In every other case it returns false.
     */
    public boolean isInactiveStationAuthRequired() {
        ///If we are there from an associated website nothing should be done just continue
        if (!isFromAssociatedWeb) {
            StationImpl station = getStationFromCache(CurrentStation.Instance.getStation());
            if (station != null && station.getExternalAppState() == StationAuthState.REQUIRED && !UserSettings.isGuestModeEnabled()) {
                String externalAppUrl = station.getExtAppUrl();
                if (externalAppUrl != null) {
                    ActivityStarter.startAuthenticationWebViewActivity(this, externalAppUrl);
                    this.finish();
                    return true;
                }
            }
        }

        return false;
    }

    private static void log(String msg) {
    }

    /**
     * The only action is to finish the screen when the head unit disconnects; connects are
     * ignored.
     */
    private class SelfHeadUnitListener implements AhaApplication.HeadUnitListener {

        public void onHeadUnitConnected() {
        }

        public void onHeadUnitDisconnected() {
            NearByListActivity.this.finish();
        }
    }

    /**
     * Supported means SupportedLocaleObject finds a match for the device's default locale.
     */
    private boolean isLocaleSupported() {
        Locale currentLocale = Locale.getDefault();
        SupportedLocaleObject supportedLocale = SupportedLocaleObject.getSupportedMatchedLocale(currentLocale);
        return !(supportedLocale == null);
    }


    @Override
    public void onNetworkConnected() {
        ALog.i(TAG, "onNetworkConnected");
    }

    /**
     * Shows the snackbar only if a fresh check still finds no network.
     */
    @Override
    public void onNetworkDisconnected() {
        ALog.i(TAG, "onNetworkDisconnected");
        if (!NetworkUtils.isNetworkAvailable())
            Alerts.showNetworkLostSnackBar(this, relativeLayout);
    }

    /**
     * Returns null for a null station. Otherwise it passes the id through Util.replace with "NEW"
     * and an empty string, then asks the station manager for that id, which can also give null.
     */
    private StationImpl getStationFromCache(StationImpl station) {
        if (station == null)
            return null;
        String stationId = Util.replace(station.getStationId(), "NEW", "");
        StationDescriptionImpl stationDescription = new StationDescriptionImpl(stationId);
        return StationManagerImpl.Instance.requestStation(stationDescription);
    }

    /**
     * Installs the toolbar as the action bar and adds the nearby bar layout to it. Filter controls
     * hide in guest mode or when the station has no usable config URL. The back arrow calls
     * onBackPressed.
     */
    private void setAhaToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView toolbarNavIcon = (ImageView) mToolbar.findViewById(R.id.toolbar_nav_icon);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            mToolbar.setTitle("");
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customNav = inflater.inflate(R.layout.nearby_action_bar, null);
            if (mToolbar != null)
                mToolbar.addView(customNav);

            ImageView myFilters = (ImageView) customNav.findViewById(R.id.myFiltersImageView);
            TextView searchResults = (TextView) customNav.findViewById(R.id.search_results);

            if (UserSettings.isGuestModeEnabled() || ((currentStation != null) && ((currentStation.getConfigUrl() == null) || currentStation.getConfigUrl().toString().isEmpty()))) {
                myFilters.setVisibility(View.INVISIBLE);
                searchResults.setVisibility(View.INVISIBLE);
            }

            // The station title is resolved before the click listeners are attached. If that
            // lookup throws, for example because the station is not in the cache, the exception is
            // logged and both filter controls stay without click handlers.
            try {
                String title = getStationFromCache(currentStation).getStationDescription().getTitleName().toString();

                myFilters.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateConfigUrl();
                    }
                });
                searchResults.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateConfigUrl();
                    }
                });
            } catch (Exception e) {
                Log.i(TAG, "Exception > ", e);
            }
            toolbarNavIcon.setVisibility(View.VISIBLE);
            toolbarNavIcon.setImageResource(R.drawable.ic_left_arrow_orange);
            toolbarNavIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });



        }
    }

    private void updatePlaybackHandlerForFullContentView() {

    }
}
