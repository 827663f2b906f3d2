/*
 * Shows one tab of stations as a grid. The tab is picked by the KEY_TITLE argument; for the
 * presets tab the fragment also adds a sort drop-down and a horizontal strip of linked accounts. A
 * CursorLoader, filtered by getWhereClause and ordered by PresetIndex, feeds onLoadFinished, which
 * turns the rows into AdapterDataList objects and rebuilds GridDynamicAdapter only when they
 * differ from dataToAdapter. A tap on a station tile loads that station. A tap on a linked account
 * either requests station details through listener or opens widget pages through
 * startNeededActivity and GetWidgetListForCategoryRunnable. Server callbacks arrive on other
 * threads and are posted back with runOnUiThread or mHandlerForDialog. onCreateView must run
 * first, since later callbacks use the views, loadingDialog and activityContext it sets.
 */
package com.tallatix.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.tallatix.IConstants;
import com.tallatix.android.adapter.BaseDynamicGridAdapter;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.FavouritesAccountsActivity;
import com.tallatix.android.app.activity.MainActivity;
import com.tallatix.android.app.activity.PlayerActivity;
import com.tallatix.android.app.activity.SettingsWebViewActivity;
import com.tallatix.android.app.login.InitialExistingUserLoginActivity;
import com.tallatix.android.app.login.NewUserRegistrationActivity;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.AutoMoveRunnable;
import com.tallatix.android.app.util.DynamicGridAdapterInterface;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.LoadingAnimationDialog;
import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.app.util.OnSwipeTouchListener;
import com.tallatix.android.app.util.StationPlayerController;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.app.view.CustomScrollView;
import com.tallatix.android.app.view.DynamicGridView;
import com.tallatix.android.app.view.ExpandableHeightGridView;
import com.tallatix.android.app.view.HorizontalListView;
import com.tallatix.android.app.view.OpenSansRegularButton;
import com.tallatix.android.content.StationModelCpHelper;
import com.tallatix.android.content.WidgetListModelCpHelper;
import com.tallatix.android.content.WidgetsPageListModelCpHelper;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.database.WidgetListManager;
import com.tallatix.android.database.WidgetListModelDao;
import com.tallatix.android.database.WidgetsPageListItemDao;
import com.tallatix.android.database.WidgetsPageModelDao;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.util.AndroidUtil;
import com.tallatix.android.util.LoadStationAsyncTask;
import com.tallatix.java.sdk.Account;
import com.tallatix.java.sdk.IAccountsListRequestListener;
import com.tallatix.java.sdk.IStationInfoRequestListener;
import com.tallatix.java.sdk.PresetSortingTypeDetails;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.impl.AccountImpl;
import com.tallatix.java.sdk.impl.AccountManagerImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.SortingInfoImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.enums.SortType;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.HeaderWidget;
import com.tallatix.java.sdk.stationmanager.WidgetBase;
import com.tallatix.java.sdk.stationmanager.WidgetGroupsBase;
import com.tallatix.java.sdk.stationmanager.WidgetListItemData;
import com.tallatix.java.sdk.stationmanager.WidgetsPageBase;
import com.tallatix.model.CategoryList;
import com.tallatix.model.TabList;
import com.tallatix.model.TabListItem;
import com.tallatix.model.WidgetGroupsModel;
import com.tallatix.model.WidgetListModel;
import com.tallatix.model.WidgetsPageListItem;
import com.tallatix.model.WidgetsPageListModel;
import com.tallatix.protocol.ApiUtil;
import com.tallatix.rest.RestProcessor;
import com.tallatix.util.ApiEndPointUtil;
import com.tallatix.util.NetworkUtils;
import com.tallatix.util.TinySharedPreferenceDB;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StationGridFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SimpleCursorAdapter.ViewBinder, IConstants {
    private static final String TAG = StationGridFragment.class.getSimpleName();
    /**
     * Static, so every instance shares it, and it is rewritten by each onCreateView. It pairs view
     * ids with STATION_MODEL_COLUMNS position by position: entry 2 binds the "Name" column to
     * R.id.textView0.
     */
    private static int[] GRID_CELL_VIEW_RESOURCE_IDS;
    /**
     * The projection that onCreateLoader hands to the CursorLoader, so it must be set by
     * onCreateView before the loader starts. Every column read by name in onLoadFinished has to
     * appear here, or getColumnIndex returns -1.
     */
    private static String[] STATION_MODEL_COLUMNS;
    /**
     * Step used by canSwipeUp and canSwipeDown to move mFirstVisibleItem one page at a time.
     */
    private static final int ITEMS_PER_PAGE = 4;
    /**
     * Parses to 1.0f and is applied only through setFrictionOnHoneycomb.
     */
    private static final float GRID_FRICTION = Float.parseFloat("1");
    /**
     * Written as a side effect of getWhereClause, which resets it to false on every call.
     * setViewValue reads it to decide whether the "About" text is shown.
     */
    private boolean isFeatured;
    /**
     * The adapter currently on mGridView; onLoadFinished replaces it. STATION_CLICK_LISTENER looks
     * up clicked positions in this field, so it must stay the same object that was set on the
     * grid.
     */
    private GridDynamicAdapter adapter;
    private ExpandableHeightGridView mGridView;
    public View mPaddingMiniplayerVisibility;
    private ImageFetcher mImageFetcher;
    private Typeface mLightTypeface;
    private Typeface mRegularTypeface;
    public CustomScrollView scrollView;
    private LinearLayout mSortStationLayout;
    private LinearLayout sortStationSpinnerList;
    private Spinner mStationsType;
    private TextView sortStationTitle;
    private LinearLayout mLinkedServicesLayout;
    private HorizontalListView mLinkedAccountView;
    /**
     * Static tile layouts chosen in onCreateView and read by GridDynamicAdapter.getView: this one
     * for station tiles, the next for the add tile.
     */
    private static int mImageViewlayout;
    private static int mImageViewEmptyAddlayout;
    public OpenSansRegularButton mSignUpButton;
    public OpenSansRegularButton mSignInButton;
    private LinearLayout mCreateAccountLayout;
    public static final String VALUE_GRID_FRAGMENT = "GRID_FRAGMENT";
    private StationManager stationManager;
    /**
     * Static flag set through setAssociateAccountsStartedFromSettings; the next onResume of any
     * instance consumes it once and then clears it.
     */
    private static boolean clickedAssociatedAccountsFromSettings = false;
    /**
     * Static, so once one presets instance has started the linked-account fetch in onLoadFinished,
     * later loads and instances skip it until onLoaderReset clears the flag.
     */
    private static boolean linkedAccountsRequestIssued = false;
    /**
     * Logo URL and header text of the last linked account tapped. GetWidgetListForCategoryRunnable
     * reads both on its worker thread when it opens the next screen.
     */
    private String mLogoImageURL;
    private String mDiscoveryHeader;
    HorizontalListAdapter mHorizontalListAdapter;
    /**
     * The rows the current GridDynamicAdapter was built from. onLoadFinished compares fresh cursor
     * rows against this list to decide whether the grid needs rebuilding.
     */
    public ArrayList<AdapterDataList> dataToAdapter = new ArrayList<>();
    MainActivity activityContext = null;
    /**
     * Set only in sortTypeServerCallback, once the server has sent the sort names.
     */
    private CustomSpinnerAdapter mStationsTypeAdapter;
    /*Handler constants for message handling*/
    public static final int DISMISS_DIALOG = 1;
    public static final int SHOW_DIALOG = 2;
    /*Loading animation dialog*/
    private LoadingAnimationDialog mLoadAnimation;

    public StationGridFragment() {
    }

    /**
     * Factory that stores the tab title under KEY_TITLE. The where clause, the presets checks and
     * the loader all read that argument. Without it getArguments() is null and onActivityCreated
     * starts no loader.
     */
    public static StationGridFragment init(String title) {
        LogUtils.LOGD(TAG, "init");
        StationGridFragment pageFragment = new StationGridFragment();
        Bundle args = new Bundle();
        args.putString("KEY_TITLE", title);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    /**
     * Lets another screen mark that linked accounts were edited, so the next onResume fetches them
     * again.
     */
    public static void setAssociateAccountsStartedFromSettings(boolean val) {
        clickedAssociatedAccountsFromSettings = val;
    }

    /**
     * currentSortOrderText holds the server's sort type string. sortTypeServerCallback sets it
     * from the active server entry, and STATION_LIST_DROP_DOWN sets it from the chosen position.
     */
    public String getCurrentSortOrderText() {
        return currentSortOrderText;
    }

    public void setCurrentSortOrderText(String currentSortOrderText) {
        this.currentSortOrderText = currentSortOrderText;
    }

    /**
     * Spinner position last chosen or applied, -1 before any.
     */
    public int getCurrentSortOrderPosition() {
        return currentSortOrderPosition;
    }

    public void setCurrentSortOrderPosition(int currentSortOrderPosition) {
        this.currentSortOrderPosition = currentSortOrderPosition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.LOGD(TAG, "onCreateView");
        View rootView = null;

        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_gridview, container, false);
        // Loading animation shown and dismissed only through mHandlerForDialog. Being cancelable
        // lets the user back out of a slow widget page fetch.
        mLoadAnimation = LoadingAnimationDialog.getInstance(LoadingAnimationDialog.DIALOG_PROGRESS);
        mLoadAnimation.setCancelable(true);

        // Picks the tile layouts and binding ids for the two display modes. Both branches use the
        // same seven columns. The first maps all seven to views; the second maps only the first
        // three, so the remaining columns have no view.
        if (!UserSettings.isHondaModeEnabled()) {
            mImageViewlayout = R.layout.view_featured_image_tile_aha_two;
            mImageViewEmptyAddlayout =  R.layout.favourite_station_add_tile;
            STATION_MODEL_COLUMNS = new String[]{"_id", "IconURL",
                    "Name", "About", "UsrStationId", "IsStationHasCachedContent", "SmId"};
            GRID_CELL_VIEW_RESOURCE_IDS = new int[]{R.id.imageView, R.id.imageView,
                    R.id.textView0, R.id.textdescription, R.id.textView0, R.id.imageView, R.id.station_delete};
        } else {
            mImageViewlayout = R.layout.view_image_tile;
            mImageViewEmptyAddlayout = R.layout.favourite_station_add_tile;
            STATION_MODEL_COLUMNS = new String[]{"_id", "IconURL",
                    "Name", "About", "UsrStationId", "IsStationHasCachedContent", "SmId"};
            GRID_CELL_VIEW_RESOURCE_IDS = new int[]{R.id.imageView, R.id.imageView, R.id.textView0};
        }
        // The grid sits inside scrollView, and setExpanded(true) is set before any adapter is
        // attached.
        mGridView = (ExpandableHeightGridView) rootView.findViewById(R.id.gridview);
        mGridView.setExpanded(true);
        mPaddingMiniplayerVisibility = rootView.findViewById(R.id.padding_miniplayer_visibility);
        // Casts the host to MainActivity, so this fragment can only live in that activity; any
        // other host throws ClassCastException here.
        mImageFetcher = ((MainActivity) getActivity()).getGridImageFetcher();
        mLightTypeface = FontUtil.getRobotoLight(getResources().getAssets());
        mRegularTypeface = FontUtil.getRobotoRegular(getResources().getAssets());
        activityContext = (MainActivity) getActivity();
        scrollView = (CustomScrollView) rootView.findViewById(R.id.scrollview);
        mCreateAccountLayout = (LinearLayout) rootView.findViewById(R.id.guest_account_lyt);
        mSignUpButton = (OpenSansRegularButton) rootView.findViewById(R.id.guest_sign_up);
        mSignInButton = (OpenSansRegularButton) rootView.findViewById(R.id.guest_sign_in);
        if (UserSettings.isGuestModeEnabled()) {
            ALog.i(TAG, "Create Account layout will be hidden");
            mCreateAccountLayout.setVisibility(View.VISIBLE);
        }
        // stationManager stays null when no session exists yet. The linked-account click handler
        // fetches it again from SessionImpl before use.
        if (SessionImpl.getInstance() != null) {
            this.stationManager = SessionImpl.getInstance().getStationManager();
        }

        // The scroll view takes focus ahead of its children. On touch it requests focus and
        // returns false, so the touch still goes on to normal scrolling.
        if (scrollView != null) {
            scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            scrollView.setFocusable(true);
            scrollView.setFocusableInTouchMode(true);
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.requestFocusFromTouch();
                    return false;
                }
            });
        }

        mLinkedAccountView = (HorizontalListView) rootView.findViewById(R.id.horizontalBannerHList);
        mSortStationLayout = (LinearLayout) rootView.findViewById(R.id.sortStationLayout);
        sortStationSpinnerList = (LinearLayout) rootView.findViewById(R.id.sortStationSpinnerList);
        mLinkedServicesLayout = (LinearLayout) rootView.findViewById(R.id.linked_services);
        mStationsType = (Spinner) rootView.findViewById(R.id.sortStations);
        sortStationTitle = (TextView) rootView.findViewById(R.id.sortStationTitle);

        // Built once per view. It needs getActivity(), so it cannot be made at field
        // initialisation. Everything that shows or dismisses it assumes onCreateView has run.
        loadingDialog = getDialog();

        // Pauses playback before opening registration. The request code 112 makes onActivityResult
        // resume the player on return; the sign-in button below uses the same code for the same
        // reason.
        mSignUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StationPlayerController.pauseOrStopStationPlayer();
                Intent i = new Intent(activityContext, NewUserRegistrationActivity.class);
                startActivityForResult(i, 112);
            }
        });

        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StationPlayerController.pauseOrStopStationPlayer();
                Intent i = new Intent(activityContext, InitialExistingUserLoginActivity.class);
                startActivityForResult(i, 112);
            }
        });

        return rootView;
    }

    /**
     * Asks the server for the supported preset sort types. The answer arrives later in
     * sortTypeServerCallback, which fills mStationsType. Callers only call this while the spinner
     * has no adapter, so each view normally fills it once.
     */
    private void populateStationDropDownArray() {
        LogUtils.LOGD(TAG, "populateStationDropDownArray Called::");
        StationManagerImpl.Instance.sortingTypesSupportedByPresets(sortTypeServerCallback);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtils.LOGD(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // Item taps go to STATION_CLICK_LISTENER, which resolves positions through the adapter
        // field.
        mGridView.setOnItemClickListener(STATION_CLICK_LISTENER);

        if (UserSettings.isHondaModeEnabled()) {
            mGridView.setOnScrollListener(SCROLL_LISTENER);
        } else {
            mGridView.setOnScrollListener(SCROLL_LISTENER);
        }

        // The drag callbacks only log; the order is sent to the server separately by
        // sendReorderedStationListToServer.
        mGridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
                Log.d(TAG, "drag started at position " + position);
            }
            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                Log.d(TAG, String.format("drag item position changed from %d to %d", oldPosition, newPosition));
            }
        });

        // With no arguments there is no title, so no loader is started and neither presets extra
        // is set up.
        final Bundle arguments = getArguments();

        if (arguments != null) {

            // dataToAdapter belongs to the fragment instance and outlives a destroyed view. A
            // recreated view therefore shows the previous rows at once, before the loader reports.
            if (dataToAdapter != null && dataToAdapter.size() > 0) {
                if (adapter == null) {
                    adapter = new GridDynamicAdapter(getActivity(), dataToAdapter, 3);
                }
                if (mGridView != null && mGridView.getAdapter() == null) {
                    mGridView.setAdapter(adapter);
                    UserSettings.saveFavouriteStationsEmpty(false);
                }
            }
            // Loader id 10 is also the id restarted after a server sort. initLoader reuses an
            // existing loader with this id and delivers its last cursor instead of querying again.
            LoaderManager manager = getLoaderManager();
            if (manager != null) {
                manager.initLoader(10, arguments, this);
            }

            String title = getArguments().getString("KEY_TITLE");
            if (mLinkedAccountView != null && StringUtils.isNotEmpty(title)) {

                // Shows the accounts cached under "linkedservices" straight away, before any
                // server reply. A LinkedAccountsPlusImage marker is always appended here, so the
                // strip ends with an add tile even if every service is linked; getLinkedAccounts
                // later replaces this list.
                if (title.equalsIgnoreCase(getString(R.string.presets)) && !UserSettings.isGuestModeEnabled()) {
                    final TinySharedPreferenceDB db = new TinySharedPreferenceDB(getActivity());
                    List<Object> linkedAccountList = db.getListObject("linkedservices", AccountImpl.class);
                    linkedAccountList.add(linkedAccountList.size(), new LinkedAccountsPlusImage());
                    mHorizontalListAdapter = new HorizontalListAdapter(getActivity(), linkedAccountList, R.layout.linked_accounts_horizontal_list);
                    mLinkedAccountView.setAdapter(mHorizontalListAdapter);
                    mLinkedAccountView.setVisibility(View.VISIBLE);
                    mLinkedAccountView.setOnItemClickListener(LINKED_ACCOUNT_CLICK_LISTENER);
                    mLinkedServicesLayout.setVisibility(View.VISIBLE);
                }
            }
            Log.d(TAG, "mSortStationLayout ::" + mSortStationLayout + " title :: " + title);
            // Only the presets tab shows the sort row, and only there does the spinner get
            // STATION_LIST_DROP_DOWN.
            if (mSortStationLayout != null && StringUtils.isNotEmpty(title)) {
                if (title.equalsIgnoreCase(getString(R.string.presets))) {
                    Log.d(TAG, "mSortStationLayout Layout Made Visible");
                    mSortStationLayout.setVisibility(View.VISIBLE);
                    mStationsType.setOnItemSelectedListener(STATION_LIST_DROP_DOWN);
                }
            }
        }
    }

    /**
     * The edit-mode helpers below delegate to mGridView and do nothing if the view has not been
     * created yet.
     */
    public void childStartEditMode() {
        if (mGridView != null) {
            mGridView.startEditMode();
        }
    }

    public void childGridViewInvalidate() {
        if (mGridView != null) {
            mGridView.invalidateViews();
        }
    }

    /**
     * Sends the grid's current order to the server, but only when the spinner's selected position
     * is 1. Each item's smId is taken in grid order, so its list index becomes its preset index.
     * For example, tiles with smIds "x" then "y" after a drag send ["x","y"]. On success
     * AppGlobals is flagged so other screens know to refresh.
     */
    public void sendReorderedStationListToServer() {
        Log.d(TAG, "sendReorderedStationListToServer() !!!!!!");
        if (mStationsType != null && mStationsType.getSelectedItemPosition() == 1) {
            if (mGridView != null && mGridView.getAdapter() != null) {
                List<Object> smIdList = ((GridDynamicAdapter) (mGridView.getAdapter())).getItems();
                if (smIdList != null && smIdList.size() > 0) {
                    List<String> smidListAccrodingToPresetIndex = new ArrayList<>(smIdList.size());
                    for (int i = 0; i < smIdList.size(); i++) {
                        AdapterDataList data = (AdapterDataList) smIdList.get(i);
                        smidListAccrodingToPresetIndex.add(data.getSmId());
                    }
                    StationManagerImpl.Instance.reorderStationFromPresets(smidListAccrodingToPresetIndex, new StationManager.CallbackReorderStation() {
                        @Override
                        public void onReorderStationResponse(StationManager stationManager, ResponseStatus responseStatus) {
                            if (responseStatus.isSuccess()) {
                                AppGlobals.Instance.setIsRefreshRequired(true);
                                Log.d(TAG, "Station ::  REORDER from Server Success !!!!!!");
                            } else {
                                Log.d(TAG, "Station ::  REORDER from Server Failed !!!!!!" + responseStatus.getFirstError().getDescription());
                            }
                        }
                    });
                }
            }
        }
    }

    public void childStopEditMode() {
        if (mGridView != null) {
            mGridView.stopEditMode();
        }
    }

    public boolean isChildInEditMode() {
        if (mGridView != null) {
            return mGridView.isEditMode();
        } else {
            return false;
        }
    }

    /**
     * Re-applies state that can change while the fragment is paused: guest mode, lost references,
     * linked accounts, sort spinner and pending sort requests.
     */
    @Override
    public void onResume() {
        LogUtils.LOGD(TAG, "onResume");
        super.onResume();
        // Checked on every resume, so signing in or out elsewhere shows or hides the guest sign-up
        // row when the user returns.
        if (UserSettings.isGuestModeEnabled()) {
            ALog.i(TAG, "Create Account layout will be visible");
            mCreateAccountLayout.setVisibility(View.VISIBLE);
        } else {
            ALog.i(TAG, "Create Account layout will be hidden");
            mCreateAccountLayout.setVisibility(View.GONE);
        }
        if (mImageFetcher == null) {
            mImageFetcher = ((MainActivity) getActivity()).getGridImageFetcher();
        }
        if (activityContext == null) {
            activityContext = (MainActivity) getActivity();
        }

        // The flag is cleared before fetching, so one edit triggers one refresh. With the test
        // route on, a second fetch runs 5000 ms later; the Timer cancels itself on its only run,
        // and the fetch is posted to the UI thread only if the fragment is still attached.
        if (clickedAssociatedAccountsFromSettings) {
            clickedAssociatedAccountsFromSettings = false;

            getLinkedAccounts();

            if (UserSettings.isTestRouteEnabled()) {
                ALog.e(TAG, "TestRouteEnabled ..so trigger a timer for getting updated linked accounts because it takes time for test route to work");
                final Timer timer = new Timer();
                TimerTask t = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        if (getActivity() != null && isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    getLinkedAccounts();
                                }
                            });
                        }

                    }
                };
                timer.schedule(t, 5000);
            }
        }
        // The spinner is filled only once per view, when it still has no adapter.
        if (mStationsType.getAdapter() == null) {
            LogUtils.LOGD(TAG, "onResume - mStationsType.getAdapter()::null");
            populateStationDropDownArray();
        }

        // Sort requests left in AppGlobals by other screens. The custom flag puts the spinner back
        // to position 0. A non-negative order triggers a server sort and is then reset to -1, so
        // it runs only once.
        if (AppGlobals.Instance.isSortChangeCustomRequired()) {
            AppGlobals.Instance.setSortChangeCustomRequired(false);
            mStationsType.setSelection(0);
        }
        if (AppGlobals.Instance.getSortChangeRequired() >= 0) {
            sortStationsWithShowingDialog(AppGlobals.Instance.getSortChangeRequired());
            AppGlobals.Instance.setSortChangeRequired(-1);
        }
    }

    /**
     * Lets the host retry filling the sort spinner once a session exists, since a request made
     * before that may have produced no adapter.
     */
    public void fillSpinnerSortItemsOnSessionSuccess() {
        if (mStationsType != null && mStationsType.getAdapter() == null) {
            LogUtils.LOGD(TAG, "fillSpinnerSortItemsOnSessionSuccess Called - Also Adapter is Empty");
            populateStationDropDownArray();
        }
    }

    /**
     * Fetches the account list from the server, but only for the presets tab and only outside
     * guest mode. Associated accounts are shown and cached; unassociated ones only decide whether
     * the add tile appears. Example: 3 accounts with 2 associated cache 2 and show 2 plus the add
     * tile; with all 3 associated the strip shows 3 and no add tile.
     */
    private void getLinkedAccounts() {
        if (getActivity() != null && isAdded()) {
            String title = getArguments().getString("KEY_TITLE");
            if (StringUtils.isNotEmpty(title)) {
                if (title.equalsIgnoreCase(getActivity().getString(R.string.presets)) && !UserSettings.isGuestModeEnabled()) {
                    AccountManagerImpl.Instance.requestAccountList(null, new IAccountsListRequestListener() {
                        @Override
                        public void onResponse(final List accountList) {
                            if (getActivity() != null && isAdded()) {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        List<Object> unassociatedAccountList = new ArrayList<Object>();
                                        List<Object> linkedAccountList = new ArrayList<Object>();
                                        for (int i = 0; i < accountList.size(); i++) {
                                            AccountImpl linkedAccount = (AccountImpl) accountList.get(i);
                                            if (!linkedAccount.isAccountAssociated()) {
                                                unassociatedAccountList.add(linkedAccount);
                                            } else {
                                                linkedAccountList.add(linkedAccount);
                                            }
                                        }
                                        // Saved before the marker is appended, so the
                                        // "linkedservices" cache read in onActivityCreated holds
                                        // only AccountImpl objects.
                                        final TinySharedPreferenceDB db = new TinySharedPreferenceDB(getActivity());
                                        db.putListObject("linkedservices", (ArrayList<Object>) linkedAccountList);

                                        if (unassociatedAccountList.size() > 0) {
                                            linkedAccountList.add(linkedAccountList.size(), new LinkedAccountsPlusImage());
                                        }
                                        // Checked again because the runnable can run after the
                                        // fragment has detached, when getActivity() would be null
                                        // for the adapter.
                                        if (getActivity() != null && isAdded()) {
                                            mHorizontalListAdapter = new HorizontalListAdapter(getActivity(), linkedAccountList, R.layout.linked_accounts_horizontal_list);
                                            mLinkedAccountView.setAdapter(mHorizontalListAdapter);
                                            mLinkedAccountView.setVisibility(View.VISIBLE);
                                            mLinkedAccountView.setOnItemClickListener(LINKED_ACCOUNT_CLICK_LISTENER);
                                        }
                                    }
                                });
                            }

                        }

                        @Override
                        public void onErrorResponse() {
                            ALog.i(TAG, "getLinkedAccounts got error response");
                        }
                    });
                }
            }
        }
    }

    /**
     * Applies GRID_FRICTION to the given grid only when AndroidUtil.hasHoneycomb() is true;
     * otherwise the grid keeps its default friction.
     */
    public void setFrictionOnHoneycomb(ExpandableHeightGridView gv) {
        if (AndroidUtil.hasHoneycomb()) {
            //Honeycomb and above
            gv.setFriction(GRID_FRICTION);
        }
    }

    /**
     * Maps the tab title to a SQL selection on the station table: presets, featured or nearby.
     * Titles are matched with case-sensitive equals. Any other title gives null, and
     * onLoadFinished then never adopts those rows, because it needs a non-null where. As a side
     * effect isFeatured is true only for the featured title.
     */
    private String getWhereClause(String title) {
        String featuredTitle = getString(R.string.featured);
        String presetsTitle = getString(R.string.presets);
        String nearbyTitle = getString(R.string.nearBy);
        String where = null;
        isFeatured = false;
        if (presetsTitle.equals(title)) {
            where = "IsFeatured = 0 and StationClass = 'regular' and IsDeleted = 0 and IsExcluded = 0";
        } else if (featuredTitle.equals(title)) {
            isFeatured = true;
            where = "IsFeatured = 1 and IsDeleted = 0 and IsExcluded = 0";
        } else if (nearbyTitle.equals(title)) {
            where = "StationClass = 'lbs' and IsDeleted = 0 and IsExcluded = 0";
        }

        return where;
    }

    /**
     * Orders rows by PresetIndex, so the grid follows the indexes that
     * sortStationsWithShowingDialog writes. Returns null when there is no title.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        LogUtils.LOGD(TAG, "onCreateLoader");
        String title = getArguments().getString("KEY_TITLE");
        if (StringUtils.isNotEmpty(title)) {
            String where = getWhereClause(title);
            return new CursorLoader(getActivity(), StationModelCpHelper.CONTENT_URI,
                    STATION_MODEL_COLUMNS, where, null, "PresetIndex");
        }

        return null;
    }

    /**
     * Rebuilds the grid from the loader's cursor. It then stops the player if the playing station
     * has vanished, and on presets starts the one-time linked-account fetch.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LogUtils.LOGD(TAG, "onLoadFinished");
        // AppGlobals.mStnRowIds is filled only while it is empty, so only the first non-empty load
        // of any instance records row ids; later loads leave it as it is.
        if (data != null && data.getCount() > 0 && AppGlobals.mStnRowIds.size() == 0) {
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                final long rowId = data.getLong(data.getColumnIndex("_id"));
                AppGlobals.mStnRowIds.add(rowId);
            }
        }
        if (data != null && data.getCount() > 0) {
            if (sortStationSpinnerList != null) {
                sortStationSpinnerList.setVisibility(View.VISIBLE);
            }
            // Each cursor row is copied into an AdapterDataList, so the grid no longer depends on
            // the cursor once it is built.
            ArrayList<AdapterDataList> dataList = new ArrayList<>();
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                final long rowId = data.getLong(data.getColumnIndex("_id"));
                final String imageUrl = data.getString(data.getColumnIndex("IconURL"));
                final String title = data.getString(data.getColumnIndex("Name"));
                final String desc = data.getString(data.getColumnIndex("About"));
                // Station id is kept in mangled form in the adapter data
                final String usrStationId = KlugeUtil.mangleStationId(data.getString(data.getColumnIndex("UsrStationId")));
                final int isStationCached = data.getInt(data.getColumnIndex("IsStationHasCachedContent"));
                String smID = data.getString(data.getColumnIndex("SmId"));
                AdapterDataList adapterObj = new AdapterDataList(rowId, imageUrl, title, desc, usrStationId, isStationCached, smID);
                dataList.add(adapterObj);
            }
            if (dataList.size() > 0) {
                String title = getArguments().getString("KEY_TITLE");
                if (StringUtils.isNotEmpty(title)) {
                    String where = getWhereClause(title);
                    // Uses the rows only when the loader's selection is the one this tab's title
                    // produces now, so a cursor built for another selection is ignored.
                    if (where != null && where.equalsIgnoreCase(((CursorLoader) loader).getSelection())) {
                        boolean isNewDataInList = false;
                        // Rebuild when the sizes differ, or when any position differs in title or
                        // smId, both compared ignoring case. Example: old [A,B,C] and new [A,C,B]
                        // differ at index 1, so the grid is rebuilt. If only an icon URL or
                        // description changed, nothing is rebuilt, because contentEquals does not
                        // compare those fields.
                        if (dataToAdapter == null || dataToAdapter.size() < 0 || dataList.size() != dataToAdapter.size()) {
                            isNewDataInList = true;
                        }
                        if (!isNewDataInList) {
                            for (int i = 0; i < dataList.size(); i++) {
                                AdapterDataList temp = dataList.get(i);
                                if (!temp.contentEquals(dataToAdapter.get(i))) {
                                    isNewDataInList = true;
                                    break;
                                }
                            }
                        }

                        // A missing adapter also forces a rebuild, so a new view gets rows even
                        // when the data matches dataToAdapter.
                        if (isNewDataInList || mGridView.getAdapter() == null) {
                            // Refilled in place, so the field keeps the same list object; the new
                            // adapter is then built over it.
                            dataToAdapter.clear();
                            for (int i = 0; i < dataList.size(); i++) {
                                dataToAdapter.add(dataList.get(i));
                            }
                            LogUtils.LOGD(TAG, "Selection Matched!!!");
                            adapter = new GridDynamicAdapter(getActivity(), dataToAdapter, 3);
                            mGridView.setAdapter(adapter);
                            UserSettings.saveFavouriteStationsEmpty(false);
                        }
                    }
                }
            }

        } else {
            // With no rows the grid holds a single LinkedAccountsPlusImage, which
            // GridDynamicAdapter draws as the add-station tile. dataToAdapter is cleared, so the
            // next non-empty load always differs and rebuilds.
            LogUtils.LOGD(TAG, "Content Count is Empty - Clearing the Adapter");
            if (sortStationSpinnerList != null) {
                sortStationSpinnerList.setVisibility(View.INVISIBLE);
            }
            List<Object> itemList = new ArrayList<>();
            itemList.add(new LinkedAccountsPlusImage());
            adapter = new GridDynamicAdapter(getActivity(), itemList, 3);
            mGridView.setAdapter(adapter);
            dataToAdapter.clear();
            UserSettings.saveFavouriteStationsEmpty(true);
        }
        // After each load, the current station's id (with "NEW" removed) is looked up in the
        // station table. If it is gone and the station is neither discovery nor downloads, the
        // player is cleared and stopped, so removing the playing preset stops playback.
        StationImpl station = CurrentStation.Instance.getStation();
        if (station != null) {
            String stationUsrId = station.getStationId();
            if (stationUsrId != null && stationUsrId.contains("NEW")) {
                stationUsrId = Util.replace(stationUsrId, "NEW", "");
            }
            if (StationModelDao.Instance.getByUsrStationId(stationUsrId) == null && !station.isDiscoveryStation() && !station.isDownloadsStation()) {
                NewStationPlayerImpl.getInstance().setStation(null, false);
                NewStationPlayerImpl.getInstance().requestPlayerStopAction(null);
            }
        }
        // Presets only: the static linkedAccountsRequestIssued flag makes this fetch run once
        // across loads. It also needs a session and no guest mode, and adds the same delayed retry
        // as onResume when the test route is on.
        String title = getArguments().getString("KEY_TITLE");
        if (StringUtils.isNotEmpty(title)) {
            if (title.equalsIgnoreCase(getString(R.string.presets))) {
                if (!linkedAccountsRequestIssued) {
                    if (SessionImpl.getInstance() != null) {
                        if (!UserSettings.isGuestModeEnabled()) {
                            ALog.e(TAG, "This adapter is::" + title);
                            linkedAccountsRequestIssued = true;
                            getLinkedAccounts();
                            if (UserSettings.isTestRouteEnabled()) {
                                ALog.e(TAG, "TestRouteEnabled ..so trigger a timer for getting updated linked accounts because it takes time for test route to work");
                                final Timer timer = new Timer();
                                TimerTask t = new TimerTask() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        if (getActivity() != null && isAdded()) {
                                            getActivity().runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    getLinkedAccounts();
                                                }
                                            });
                                        }

                                    }
                                };
                                timer.schedule(t, 5000);
                            }
                        } else {
                            ALog.e(TAG, "GuestMode is Enabled, Linked Services Code Not Enabled");
                        }
                    }
                }

            }
        }

    }

    /**
     * Clears the static guard, so the next load on a presets tab fetches linked accounts again.
     * The grid adapter is left in place.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        LogUtils.LOGD(TAG, "onLoaderReset");
        linkedAccountsRequestIssued = false;
    }

    /**
     * Binder for SimpleCursorAdapter-style binding. Returning true means the view was handled and
     * default binding is skipped; false lets the adapter bind it. Every TextView returns true even
     * when no column matched, so text views are never bound by the default.
     */
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if (view instanceof TextView) {

            final String name = cursor.getColumnName(columnIndex);
            // Name and UsrStationId both point at R.id.textView0. Name sets the text; UsrStationId
            // only colours it, orange when its id matches the unmangled id of the current station
            // and white otherwise.
            if ("Name".equals(name) && view.getId() == R.id.textView0) {
                final TextView textView = (TextView) view;

                textView.setTypeface(mRegularTypeface);
                textView.setText(cursor.getString(columnIndex));
            }
            if ("UsrStationId".equals(name) && view.getId() == R.id.textView0) {
                final TextView textView = (TextView) view;
                String usrStatnId = cursor.getString(columnIndex);
                if (CurrentStation.Instance.getStation() != null) {
                    if (KlugeUtil.unmangleStationId(CurrentStation.Instance.getStation().getStationId()).equals(usrStatnId)) {
                        textView.setTextColor(getResources().getColor(R.color.orange)); //Station Text in Orange
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.white)); //Station Text in white
                    }
                }
            }
            // The "About" description is shown only in the first display mode and only on the
            // featured tab, through the isFeatured flag from getWhereClause.
            if (!UserSettings.isHondaModeEnabled()) {
                if ("About".equals(name) && isFeatured && view.getId() == R.id.textdescription) {
                    TextView textView = (TextView) view;
                    textView.setTypeface(mLightTypeface);
                    textView.setText(cursor.getString(columnIndex));
                    textView.setVisibility(View.VISIBLE);
                }
            }
            return true;
        } else if (view instanceof ImageView) {

            String name = cursor.getColumnName(columnIndex);
            // The cached flag is stored as the view's tag. With offline mode on, no network and no
            // cached content, the whole tile (the parent) is dimmed to alpha 0.3; otherwise it
            // goes back to 1.
            if ("IsStationHasCachedContent".equals(name)) {
                boolean isCached = cursor.getInt(columnIndex) > 0;
                view.setTag(isCached);
                ViewParent parent = view.getParent();
                if (UserSettings.isOfflineModeEnabled() && !NetworkUtils.isNetworkAvailable() && !isCached) {

                    if (parent instanceof View) {
                        ((View) parent).setAlpha(0.3f);
                    }
                } else {
                    if (parent instanceof View) {
                        ((View) parent).setAlpha(1f);
                    }
                }
                return true;
            } else if ("_id".equals(name)) {
                long id = cursor.getLong(columnIndex);
                ViewParent parent = view.getParent();

                if (parent instanceof View) {
                    ((View) parent).setTag(id);
                } else {
                    LogUtils.LOGE(TAG, "grid cell layout has changed, add tag to cell");
                }
                return true;
            } else if ("IconURL".equals(name)) {
                ImageView imageView = (ImageView) view;
                // String.valueOf turns a null URL into the text "null", so Picasso gets a string
                // rather than a null path and the placeholder stays in view.
                String url = cursor.getString(columnIndex);
                Picasso.get()
                        .load(String.valueOf(url))
                        .placeholder(R.drawable.aha_tile_300)
                        .into(imageView);
                return true;
            }
        }
        return false;
    }

    /**
     * Pauses image fetching while the grid flings. Once it goes idle, starts a fresh
     * AutoMoveRunnable on its own thread, given 50 or 300 depending on isHondaGlobalModeEnabled.
     * Any runnable still pending from the last idle is cancelled first, so only one runs at a
     * time.
     */
    private final AbsListView.OnScrollListener SCROLL_LISTENER = new AbsListView.OnScrollListener() {
        private AutoMoveRunnable mAutoMoveRunnable;

        @Override
        public void onScrollStateChanged(final AbsListView view, int scrollState) {
            LogUtils.LOGD(TAG, "onScrollStateChanged : " + scrollState);

            final boolean pauseWork = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            mImageFetcher.setPauseWork(pauseWork);

            if (mAutoMoveRunnable != null) {
                mAutoMoveRunnable.cancel();
            }

            if (scrollState == SCROLL_STATE_IDLE) {

                if (UserSettings.isHondaGlobalModeEnabled()) {
                    mAutoMoveRunnable = new AutoMoveRunnable(view, 50);
                } else {
                    mAutoMoveRunnable = new AutoMoveRunnable(view, 300);
                }
                new Thread(mAutoMoveRunnable).start();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Opens a station only when the network is up and the tapped item is an AdapterDataList; its
     * row id goes to LoadStationAsyncTask. The add tile has its own button listener, so its
     * position does nothing here.
     */
    private final AdapterView.OnItemClickListener STATION_CLICK_LISTENER = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            LogUtils.LOGD(TAG, "onItemClick::" + AhaServiceSingleton.getInstance().getServiceState());

            if (NetworkUtils.isNetworkAvailable()) {
                if (adapter.getItem(position) != null) {
                    if (adapter.getItem(position) instanceof AdapterDataList) {
                        AdapterDataList data = (AdapterDataList) adapter.getItem(position);
                        long rowId = data.getRowId();
                        LoadStationAsyncTask loadStationAsyncTask = new LoadStationAsyncTask(getActivity(), rowId);
                        loadStationAsyncTask.execute();
                    }
                }
            } else {
                Alerts.showNetworkLostSnackBarWithActionButton(getActivity());
            }

        }
    };

    /**
     * Target first position for paging swipes. canSwipeUp and canSwipeDown keep it in steps of
     * ITEMS_PER_PAGE.
     */
    private int mFirstVisibleItem = 0;
    /**
     * Pages the grid on swipes using mFirstVisibleItem. It jumps with setSelection when
     * AndroidUtil.hasHoneycomb() is true and scrolls smoothly otherwise. updateProperPosition
     * snaps to the first item already visible.
     */
    private final OnSwipeTouchListener SWIPE_TOUCH_LISTENER = new OnSwipeTouchListener(getActivity()) {

        public void onSwipeUp() {
            LogUtils.LOGD(TAG, "onSwipeUp  ");
            if (canSwipeUp(mGridView)) {
                if (AndroidUtil.hasHoneycomb()) {
                    mGridView.setSelection(mFirstVisibleItem);
                } else {
                    mGridView.smoothScrollToPosition(mFirstVisibleItem);
                }
            }
        }

        public void onSwipeDown() {
            LogUtils.LOGD(TAG, "onSwipeDown  ");
            if (canSwipeDown(mGridView)) {
                if (AndroidUtil.hasHoneycomb()) {
                    mGridView.setSelection(mFirstVisibleItem);
                } else {
                    mGridView.smoothScrollToPosition(mFirstVisibleItem);
                }
            }
        }

        @Override
        public void updateProperPosition() {
            LogUtils.LOGD(TAG, "updtaeProperPosition  ");
            final int position = mGridView.getFirstVisiblePosition();
            if (AndroidUtil.hasHoneycomb()) {
                mGridView.setSelection(position);
            } else {

                mGridView.smoothScrollToPosition(position);
            }
        }

    };

    /**
     * Moves the target forward one page when that page exists. Example with 10 items: 0 becomes 4,
     * then 8; next would be 12, which is not below 10, so it stays 8 but still returns true. It
     * returns false only when the first visible position is the last item.
     */
    private boolean canSwipeUp(AbsListView view) {
        boolean canSwipe = true;
        final int lastPosition = view.getFirstVisiblePosition();
        final int count = view.getCount();
        if (lastPosition == count - 1) {
            canSwipe = false;
        } else {
            final int next = mFirstVisibleItem + ITEMS_PER_PAGE;
            if (next < count) {
                mFirstVisibleItem = next;
            }
        }
        LogUtils.LOGD(TAG, "canSwipeUp ! - mFirstVisibleItem " + mFirstVisibleItem);
        return canSwipe;
    }

    /**
     * Moves the target back one page, never below 0. Example: 8 becomes 4, then 0; from 2 the step
     * gives -2, which is clamped to 0. At 0 it returns false and nothing changes.
     */
    private boolean canSwipeDown(AbsListView view) {
        boolean canSwipe = false;
        if (mFirstVisibleItem != 0) {
            final int back = mFirstVisibleItem - ITEMS_PER_PAGE;
            if (back < 0) {
                mFirstVisibleItem = 0;
            } else {
                mFirstVisibleItem = back;
            }
            canSwipe = true;
        }
        LogUtils.LOGD(TAG, "canSwipeDown ! - mFirstVisibleItem " + mFirstVisibleItem);
        return canSwipe;
    }

    /**
     * Handles taps on the linked-account strip. An Account uses the first entry of its widget
     * list, which holds either a WidgetListItemData or a LinkedTreeMap with the same fields under
     * the keys mWidgetListItemID, mTitle and mImageURL. The add marker opens account linking.
     */
    private final AdapterView.OnItemClickListener LINKED_ACCOUNT_CLICK_LISTENER = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            view.setSelected(true);
            Object objInList = parent.getItemAtPosition(position);
            if (objInList instanceof Account) {
                final AccountImpl selectedServiceInfo = (AccountImpl) objInList;
                if (selectedServiceInfo.getWidgetList().get(0) instanceof WidgetListItemData) {
                    WidgetListItemData widgetList = (WidgetListItemData) selectedServiceInfo.getWidgetList().get(0);
                    ALog.e(TAG, "onItemClick::Linked account::widget ID=" + widgetList.getWidgetListItemID());
                    String discoveryHeader = widgetList.getTitle();
                    mDiscoveryHeader = widgetList.getTitle();
                    ALog.e(TAG, "onItemClick::Linked account::Title ID=" + discoveryHeader.toString());
                    mLogoImageURL = widgetList.getImageURL();
                    // The server key is the widget item id with its leading URL path and session
                    // id removed. It is the key both for the cached widgets page and for the
                    // server fetch.
                    String serverKey = ApiEndPointUtil.stripSessionId(ApiEndPointUtil.stripLeadingUrlPath(widgetList.getWidgetListItemID()));
                    ALog.e(TAG, "onItemClick::Linked account::serverKey=" + serverKey);
                    // An empty widget item id means a discovery station. Its details are requested
                    // by smId, with the account name as the source. mIsAlreadystarted blocks
                    // repeat taps until listener answers, and stationManager is fetched from the
                    // session if it is still null.
                    if (widgetList.getWidgetListItemID() != null && widgetList.getWidgetListItemID().isEmpty()) {   //Discovery Station Click
                        String stationId = selectedServiceInfo.getSmID();
                        String source = selectedServiceInfo.getAccountName();
                        if (stationId != null) {
                            if (NetworkUtils.isNetworkAvailable()) {
                                if (!mIsAlreadystarted) {
                                    ALog.e(TAG, "Clicked discovery station");
                                    if (stationManager != null) {
                                        if (getActivity() != null && isAdded()) {
                                            loadingDialog.show();
                                        }
                                        mIsAlreadystarted = true;
                                        stationManager.getStationDetailsBySmId(source, stationId, listener);
                                    } else {
                                        if (SessionImpl.getInstance() != null) {
                                            stationManager = SessionImpl.getInstance().getStationManager();
                                        }
                                        if (stationManager != null) {
                                            if (getActivity() != null && isAdded()) {
                                                loadingDialog.show();
                                            }
                                            mIsAlreadystarted = true;
                                            stationManager.getStationDetailsBySmId(source, stationId, listener);
                                        } else {
                                            Alerts.showNetworkLostSnackBarWithActionButton(getActivity());
                                        }
                                    }
                                } else {
                                    ALog.e(TAG, "Clicked discovery station again but ignored");
                                }
                            } else {
                                Alerts.showNetworkLostSnackBarWithActionButton(getActivity());
                            }
                        }
                    } else {
                        // Any other id tries the cached widgets page first. Passing true lets
                        // startNeededActivity fall back to a server fetch when the cache decides
                        // nothing.
                        WidgetsPageListModel widgetsPageListModel = getWidgetsPageListByServerKey(serverKey);
                        ALog.i(TAG, "Check if linked service data is available in DB or not,widgetsPageListModel=" + widgetsPageListModel);
                        startNeededActivity(widgetsPageListModel, serverKey, mDiscoveryHeader, true);
                    }
                } else if (selectedServiceInfo.getWidgetList().get(0) instanceof LinkedTreeMap) {
                    LinkedTreeMap widgetDataInLinkedTree = (LinkedTreeMap) selectedServiceInfo.getWidgetList().get(0);
                    ALog.e(TAG, "onItemClick2::Linked account::widget ID=" + widgetDataInLinkedTree.get("mWidgetListItemID").toString());
                    String discoveryHeader = widgetDataInLinkedTree.get("mTitle").toString();
                    mDiscoveryHeader = widgetDataInLinkedTree.get("mTitle").toString();
                    ALog.e(TAG, "onItemClick2::Linked account::Title ID=" + discoveryHeader.toString());
                    mLogoImageURL = widgetDataInLinkedTree.get("mImageURL").toString();
                    String serverKey = ApiEndPointUtil.stripSessionId(ApiEndPointUtil.stripLeadingUrlPath(widgetDataInLinkedTree.get("mWidgetListItemID").toString()));
                    ALog.e(TAG, "onItemClick2::Linked account::serverKey=" + serverKey);
                    if (widgetDataInLinkedTree.get("mWidgetListItemID").toString() != null && widgetDataInLinkedTree.get("mWidgetListItemID").toString().isEmpty()) {   //Discovery Station Click
                        String stationId = selectedServiceInfo.getSmID();
                        String source = selectedServiceInfo.getAccountName();
                        if (stationId != null) {
                            if (NetworkUtils.isNetworkAvailable()) {
                                if (!mIsAlreadystarted) {
                                    ALog.e(TAG, "Clicked discovery station");
                                    if (stationManager != null) {
                                        if (getActivity() != null && isAdded()) {
                                            loadingDialog.show();
                                        }
                                        mIsAlreadystarted = true;
                                        stationManager.getStationDetailsBySmId(source, stationId, listener);
                                    } else {
                                        if (SessionImpl.getInstance() != null) {
                                            stationManager = SessionImpl.getInstance().getStationManager();
                                        }
                                        if (stationManager != null) {
                                            if (getActivity() != null && isAdded()) {
                                                loadingDialog.show();
                                            }
                                            mIsAlreadystarted = true;
                                            stationManager.getStationDetailsBySmId(source, stationId, listener);
                                        } else {
                                            Alerts.showNetworkLostSnackBarWithActionButton(getActivity());
                                        }
                                    }
                                } else {
                                    ALog.e(TAG, "Clicked discovery station again but ignored");
                                }
                            } else {
                                Alerts.showNetworkLostSnackBarWithActionButton(getActivity());
                            }
                        }
                    } else {
                        WidgetsPageListModel widgetsPageListModel = getWidgetsPageListByServerKey(serverKey);
                        ALog.i(TAG, "Check if linked service data is available in DB or not,widgetsPageListModel=" + widgetsPageListModel);
                        startNeededActivity(widgetsPageListModel, serverKey, mDiscoveryHeader, true);
                    }
                }
            } else if (objInList instanceof LinkedAccountsPlusImage) {
                // The add marker opens FavouritesAccountsActivity. It needs a CONNECTED session, a
                // network connection and a non-empty associated-accounts URL; without a session
                // the user only sees a refreshing-session toast.
                if (SessionImpl.getInstance() != null && (SessionImpl.getInstance().getSessionState() != null && SessionImpl.getInstance().getSessionState().equals(SessionState.CONNECTED))) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        String url = ApiUtil.getAssociatedAccountsUrl(null);
                        if (!TextUtils.isEmpty(url)) {
                            Intent i = new Intent(getActivity(), FavouritesAccountsActivity.class);
                            startActivity(i);
                        }
                    } else {
                        Alerts.showNetworkLostSnackBarWithActionButton(getActivity());
                    }
                } else {
                    ALog.i(TAG, "Session is null or disconnected");
                    Alerts.showToastAlert(getString(R.string.refreshing_session));
                }
            }
        }
    };

    /**
     * Picks the next screen from a cached widgets page. A CategoryList widget, or any non-header
     * widget when there is only one page, opens the widget list. A non-empty TabList group goes to
     * a server fetch, and any other group type opens the widget list. If nothing decides: true
     * starts a server fetch, false only dismisses the animation. The worker thread passes false,
     * which keeps the two from calling each other in a loop.
     */
    private void startNeededActivity(WidgetsPageListModel widgetsPageListModel, String serverKey, String mDiscoveryHeader, boolean isShowDialogFirst) {
        if (widgetsPageListModel != null) {   //WidgetsPage Data Available or not
            // Any loading animation still up is dismissed before the decision, since every branch
            // below either opens a screen or starts a new fetch that shows its own.
            mHandlerForDialog.sendEmptyMessage(DISMISS_DIALOG);
            List<WidgetsPageBase> tempList = widgetsPageListModel.getWidgetsPageList();
            if (tempList.size() > 0) {
                ALog.i(TAG, "Data available in DB now for,serverKey=" + serverKey);

                for (int y = 0; y < tempList.size(); y++) {
                    if (tempList.get(y) instanceof WidgetListModel) {
                        WidgetListModel widgetListModel = (WidgetListModel) tempList.get(y);
                        if (widgetListModel != null && widgetListModel.getWidgetList().size() != 0) {
                            for (int w = 0; w < widgetListModel.getWidgetList().size(); w++) {
                                WidgetBase widgetList = widgetListModel.getWidgetList().get(w);
                                if (widgetList.getType().equals(HeaderWidget.class.getSimpleName())) {
                                    ((HeaderWidget) widgetList).getHeaderText();

                                } else if (widgetList.getType().equals(CategoryList.class.getSimpleName())) {
                                    ALog.i(TAG, "Starting WidgetList Activity from DB");
                                    ActivityStarter.startWidgetListActivity(getActivity(), serverKey, "", mDiscoveryHeader);
                                    return;
                                } else if (tempList.size() == 1) {
                                    ActivityStarter.startWidgetListActivity(getActivity(), serverKey, "", mDiscoveryHeader);
                                    return;
                                }
                            }
                        }
                    } else if (tempList.get(y) instanceof WidgetGroupsModel) {
                        WidgetGroupsModel widgetGroupsModel = (WidgetGroupsModel) tempList.get(y);
                        List<WidgetGroupsBase> widgetGroupsList = widgetGroupsModel.getWidgetGroupsList();
                        for (int j = 0; j < widgetGroupsList.size(); j++) {
                            WidgetGroupsBase widgetGroupsBase = widgetGroupsList.get(j);
                            if (widgetGroupsBase != null && widgetGroupsBase.getType().equals(TabList.class.getSimpleName())) {
                                TabList tabList = (TabList) widgetGroupsBase;
                                List<TabListItem> tabLIstItem = tabList.getTabList();
                                if (tabLIstItem != null && tabLIstItem.size() != 0) {
                                    ALog.i(TAG, "Starting Linked Services activity from DB");
                                    startActivity(serverKey);
                                    return;

                                }
                            } else {
                                ALog.i(TAG, "Starting WidgetList Activity from DB");
                                ActivityStarter.startWidgetListActivity(getActivity(), serverKey, "", mDiscoveryHeader);
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Reached with a null model, an empty page list or pages that decided nothing.
        if (isShowDialogFirst) {
            startActivity(serverKey);
        } else {
            mHandlerForDialog.sendEmptyMessage(DISMISS_DIALOG);
        }
    }

    /**
     * Spinner dialog from getDialog, used for discovery-station loads and server sorts.
     */
    private ProgressDialog loadingDialog = null;
    /**
     * Index of the sort entry the server marked active, which is applied to the spinner once the
     * names are shown.
     */
    private int currentActiveSortSelection = -1;

    /**
     * Guard against starting a second discovery-station request while one is in flight. Only
     * listener's posted runnables reset it.
     */
    private boolean mIsAlreadystarted = false;
    /**
     * Receives discovery-station details. Each reply is posted to the UI thread. A station is
     * played as a discovery station, with the previous content id and the current content cleared
     * first, and PlayerActivity opens unless AppGlobals reports the app service running. Both
     * paths dismiss loadingDialog and clear mIsAlreadystarted.
     */
    IStationInfoRequestListener listener = new IStationInfoRequestListener() {

        public Object onResponse(final StationImpl station, final String previousPlayingContentId) {
            if (getActivity() != null && isAdded()) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (station != null) {
                            NewStationPlayerImpl.getInstance().mLatestStationId = station.getStationId();
                            CurrentContent.Instance.setContent(null);
                            NewStationPlayerImpl.getInstance().playDiscoveryStation(station, previousPlayingContentId, false);
                            ALog.i(TAG, "StationInfoRequestListener - ContentVersionTrack - " + station.getContentVersion());

                            if (getActivity() != null && isAdded()) {
                                try {
                                    // dismiss can throw IllegalArgumentException or
                                    // IllegalStateException once the dialog's window or the
                                    // activity is gone, so both are caught and only logged.
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                } catch (IllegalArgumentException e) {
                                    ALog.w(TAG, "Loading dialog dismissal exception::" + e);
                                } catch (IllegalStateException e) {
                                    ALog.w(TAG, "Loading dialog dismissal exception::" + e);
                                }
                                if (!AppGlobals.Instance.isAhaAppServiceRunning()) {
                                    Intent intent = new Intent(getActivity(), PlayerActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } else {

                            if (getActivity() != null && isAdded()) {
                                try {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                } catch (IllegalArgumentException e) {
                                    ALog.w(TAG, "Loading dialog dismissal exception::" + e);
                                } catch (IllegalStateException e) {
                                    ALog.w(TAG, "Loading dialog dismissal exception::" + e);
                                }
                            }
                        }
                        mIsAlreadystarted = false;
                    }
                });
            }
            return null;
        }

        @Override
        public void onErrorResponse(String requestTag, String errorDescription) {
            if (getActivity() != null && isAdded()) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (getActivity() != null && isAdded()) {
                            try {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            } catch (IllegalArgumentException e) {
                                ALog.w(TAG, "Loading dialog dismissal exception::" + e);
                            } catch (IllegalStateException e) {
                                ALog.w(TAG, "Loading dialog dismissal exception::" + e);
                            }
                        }
                        mIsAlreadystarted = false;
                    }
                });
            }
        }
    };

    /**
     * Cursor-backed grid adapter that only reports a column count; canReorder is always false and
     * reorderItems does nothing, so its items cannot be dragged.
     */
    public class GridAdapter extends SimpleCursorAdapter implements DynamicGridAdapterInterface {

        int mColumnCount;

        @SuppressWarnings("deprecation")
        public GridAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int columnCount) {
            super(context, layout, c, from, to, flags);
            mColumnCount = columnCount;
        }

        @Override
        public void reorderItems(int originalPosition, int newPosition) {
        }

        @Override
        public boolean canReorder(int position) {
            return false;
        }

        @Override
        public int getColumnCount() {
            return mColumnCount;
        }

    }

    /**
     * List-backed adapter for the station grid. AdapterDataList items become station tiles, and a
     * LinkedAccountsPlusImage becomes the add-station tile. It also switches the host's
     * edit-stations menu item on or off depending on which kind it draws.
     */
    public class GridDynamicAdapter extends BaseDynamicGridAdapter {
        public GridDynamicAdapter(Context context, List<?> items, int columnCount) {
            super(context, items, columnCount);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GridDynamicHolder holder;
            View convertView2 = null;

            // New views get a GridDynamicHolder stored in their tag; recycled views reuse the
            // holder from their tag.
            if (convertView == null) {
                convertView2 = LayoutInflater.from(getContext()).inflate(mImageViewlayout, null);
                holder = new GridDynamicHolder(convertView2);
                convertView2.setTag(holder);
            } else {

                holder = (GridDynamicHolder) convertView.getTag();
                convertView2 = convertView;
            }
            if (getItem(position) instanceof LinkedAccountsPlusImage) {   //Check for LinkedAccountPlusImage (i.e. Add Station Icon) in the List
                if (activityContext != null) {
                    activityContext.disableEditStationsMenuItem();
                }
                // The add tile is inflated fresh each time and carries no holder tag. Its button
                // opens the station manager only with a network and a CONNECTED session, choosing
                // the native screen or the web view by isRSMEnabled, and pauses playback first.
                convertView2 = LayoutInflater.from(getContext()).inflate(mImageViewEmptyAddlayout, null);
                final View addButton = convertView2.findViewById(R.id.station_add);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (NetworkUtils.isNetworkAvailable()) {
                            if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSessionState().equals(SessionState.CONNECTED)) {
                                StationPlayerController.pauseOrStopStationPlayer();
                                if (UserSettings.isRSMEnabled()) {
                                    ActivityStarter.startStationManagerHomeWithAnimation(getActivity());
                                } else {
                                    ActivityStarter.startStationManagerWebViewActivity(getActivity(), SessionImpl.getInstance().getSettings().getStationManagerUrl());
                                }
                            } else {
                                LogUtils.LOGD(TAG, "Session is either null or Disconnected state.");
                            }
                        } else {
                            LogUtils.LOGD(TAG, "Network unavailable.");
                            Alerts.showNetworkLostSnackBarWithActionButton(getActivity());
                        }
                    }
                });
            } else {
                if (activityContext != null) {
                    activityContext.enableEditStationsMenuItem();
                }
                // Items other than the add marker are cast to AdapterDataList, so the list must
                // hold only these two kinds.
                holder.build((AdapterDataList) getItem(position));

                /*
                 * Show Station Deletion bar
                 */
                if (isChildInEditMode()) {
                    // The delete bar follows the grid's edit mode, so childGridViewInvalidate must
                    // be called after entering or leaving edit mode for tiles to redraw.
                    convertView2.findViewById(R.id.station_delete).setVisibility(View.VISIBLE);
                } else {
                    convertView2.findViewById(R.id.station_delete).setVisibility(View.GONE);
                }
            }

            return convertView2;
        }

        /**
         * Caches the tile's title, image and description views. The description is null-checked
         * because R.layout.view_image_tile may not contain it.
         */
        public class GridDynamicHolder {
            private TextView stationTitle;
            private ImageView stationImage;
            private TextView stationDescription;

            private GridDynamicHolder(View view) {
                stationTitle = (TextView) view.findViewById(R.id.textView0);
                stationImage = (ImageView) view.findViewById(R.id.imageView);
                stationDescription = (TextView) view.findViewById(R.id.textdescription);
            }

            void build(AdapterDataList data) {
                if (data != null) {

                    stationTitle.setText(data.getTitle());

                    if (stationDescription != null) {
                        stationDescription.setText(data.getDescription());
                    }

                    // An empty URL skips the image load entirely, so the ImageView keeps whatever
                    // image it already holds.
                    if (!TextUtils.isEmpty(data.getImageURL())) {
                        Picasso.get()
                                .load(String.valueOf(data.getImageURL()))
                                .placeholder(R.drawable.aha_tile_300)
                                .into(stationImage);
                    }
                }
            }
        }
    }

    /**
     * Adapter for the linked-account strip. Each getView inflates a new row and ignores
     * convertView. Account rows show the account image or the placeholder, and the
     * LinkedAccountsPlusImage marker gets the add-tile layout instead.
     */
    private class HorizontalListAdapter extends ArrayAdapter<Object> {
        List<Object> mHorizontalList = null;
        private LayoutInflater mInflater;

        public HorizontalListAdapter(Context context, List<Object> list,
                                     int rowViewResourceId) {
            super(context, rowViewResourceId, list);

            this.mHorizontalList = list;

            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Counts the list given to the constructor, the same object passed to ArrayAdapter.
         */
        public int getCount() {
            return mHorizontalList.size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHHolder holder;

            view = mInflater.inflate(R.layout.linked_accounts_horizontal_list,
                    parent, false);
            holder = new ViewHHolder();

            holder.imageView = (ImageView) view.findViewById(R.id.hbannerImg);
            view.setTag(holder);


            if (mHorizontalList.get(position) instanceof Account) {
                Account acc = (Account) mHorizontalList.get(position);

                if (holder.imageView != null) {
                    if (acc.getImageURL() != null && !acc.getImageURL().isEmpty()) {
                        Picasso.get()
                                .load(acc.getImageURL())
                                .placeholder(R.drawable.aha_tile_300)
                                .into(holder.imageView);
                    } else {
                        Picasso.get()
                                .load(R.drawable.aha_tile_300)
                                .into(holder.imageView);
                    }
                }

            } else if (mHorizontalList.get(position) instanceof LinkedAccountsPlusImage) {
                view = mInflater.inflate(R.layout.linked_station_add_tile,
                        parent, false);
            }
            return view;
        }
    }

    static class ViewHHolder {
        public ImageView imageView;
    }

    /**
     * Marker with no fields. Both adapters and both click listeners recognise it only by
     * instanceof, as the add tile in the grid and in the strip.
     */
    private class LinkedAccountsPlusImage {

    }

    /**
     * One grid tile built from a station row. usrStationId holds the id in mangled form, and smId
     * is what reordering sends to the server.
     */
    public  class AdapterDataList {
        long rowId;
        String imageURL;
        String title;
        String description;
        String usrStationId;
        int isCachedStation;
        String smId;

        AdapterDataList(long rowId, String imageURL, String title, String description, String usrStationId, int isCachedStation, String smId) {
            this.rowId = rowId;
            this.imageURL = imageURL;
            this.title = title;
            this.description = description;
            this.usrStationId = usrStationId;
            this.isCachedStation = isCachedStation;
            this.smId = smId;
        }

        public long getRowId() {
            return rowId;
        }

        public void setRowId(long rowId) {
            this.rowId = rowId;
        }

        public String getImageURL() {
            return imageURL;
        }

        public void setImageURL(String imageURL) {
            this.imageURL = imageURL;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUsrStationId() {
            return usrStationId;
        }

        public void setUsrStationId(String usrStationId) {
            this.usrStationId = usrStationId;
        }

        public int getIsCachedStation() {
            return isCachedStation;
        }

        public void setIsCachedStation(int isCachedStation) {
            this.isCachedStation = isCachedStation;
        }

        public String getSmId() {
            return smId;
        }

        public void setSmId(String smId) {
            this.smId = smId;
        }

        /**
         * Compares only title and smId, ignoring case. onLoadFinished uses it to decide whether
         * the grid needs rebuilding.
         */
        public boolean contentEquals(AdapterDataList data) {
            if (data.getTitle().equalsIgnoreCase(this.getTitle()) && data.getSmId().equalsIgnoreCase(this.getSmId())) {
                return true;
            }
            return false;
        }
    }

    private String currentSortOrderText = null;
    private int currentSortOrderPosition = -1;
    /**
     * oldSortOrder starts at -1. The first selection, including one made through setSelection by
     * sortTypeServerCallback, only records the position and its SortType text. Only later changes
     * sort on the server. Example: -1 to 2 only records 2; 2 to 0 records 0 and calls
     * sortStationsWithShowingDialog(0); choosing 0 again does nothing.
     */
    private final AdapterView.OnItemSelectedListener STATION_LIST_DROP_DOWN = new AdapterView.OnItemSelectedListener() {

        private final int INIT_SORT_ORDER = -1;
        private int oldSortOrder = INIT_SORT_ORDER;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {

            setCurrentSortOrderPosition(position);
            if (oldSortOrder != position && position != INIT_SORT_ORDER) {
                final int newSortOrder = position;
                String sortStatus = SortType.valueOf(newSortOrder).getStatusTypeInString();
                setCurrentSortOrderText(sortStatus);
                if (oldSortOrder != INIT_SORT_ORDER) {
                    sortStationsWithShowingDialog(newSortOrder);
                }
                oldSortOrder = newSortOrder;
            }

        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {

        }
    };
    /**
     * Builds the spinner labels from the server's sort types and remembers the active one. If more
     * than one entry is marked active, the last one wins. The spinner is filled on the UI thread,
     * and the active index is selected with animation off; any item callback this causes reaches
     * STATION_LIST_DROP_DOWN as a selection.
     */
    private StationManager.CallbackSortingInformation sortTypeServerCallback = new StationManager.CallbackSortingInformation() {

        public void onSortingInfoResponse(StationManager stationManager, PresetSortingTypeDetails sortingTypeDetails, ResponseStatus responseStatus) {
            LogUtils.LOGD(TAG, "populateStationDropDownArray onSortingInfoResponse::sortingTypeDetails" + sortingTypeDetails);
            if (sortingTypeDetails != null) {
                List sortList = sortingTypeDetails.getSortingTypeList();
                LogUtils.LOGD(TAG, "populateStationDropDownArray onSortingInfoResponse::sortList" + sortList);
                // A null details object or list leaves the spinner without an adapter, so the next
                // onResume or fillSpinnerSortItemsOnSessionSuccess asks again.
                if(sortList != null) {
                    final List<String> stationTypeSortList = new ArrayList<>();
                    for (int sortIndex = 0; sortIndex < sortList.size(); sortIndex++) {
                        SortingInfoImpl sortingInfo = (SortingInfoImpl) sortList.get(sortIndex);
                        if (sortingInfo != null && sortingInfo.getSortTypeName() != null) {
                            stationTypeSortList.add(sortingInfo.getSortTypeName());
                        }
                        if (sortingInfo != null && sortingInfo.isSortOrderActive()) {
                            currentActiveSortSelection = sortIndex;
                            setCurrentSortOrderText(sortingInfo.getSortType());
                        }
                    }
                    if (activityContext != null) {
                        activityContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.LOGD(TAG, "populateStationDropDownArray onSortingInfoResponse::sortList" + stationTypeSortList.size());
                                if (stationTypeSortList != null && stationTypeSortList.size() > 0) {
                                    mStationsTypeAdapter = new CustomSpinnerAdapter(activityContext, R.layout.sample_custom_spinner, stationTypeSortList);
                                    mStationsType.setAdapter(mStationsTypeAdapter);

                                    if (currentActiveSortSelection >= 0) {
                                        final int temp = currentActiveSortSelection;
                                        mStationsType.setSelection(temp, false);
                                        setCurrentSortOrderPosition(temp);
                                    }
                                }
                            }
                        });
                    } else {
                        LogUtils.LOGD(TAG, "ActivityContext is null");
                    }
                }
            }
            LogUtils.LOGD(TAG, "onSortingInfoResponse::");
        }
    };


    /**
     * Asks the session to update. Success dismisses loadingDialog; failure also dismisses it and
     * shows a toast. Both are posted through activityContext to the UI thread.
     */
    void refreshSession() {
        Session.CallbackSessionUpdate callback = new Session.CallbackSessionUpdate() {
            @Override
            public void onSessionUpdateResponse(Session session, ResponseStatus responseStatus) {
                if (responseStatus.isSuccess() && responseStatus.getFirstError() == null) {
                    if (activityContext != null) {
                        activityContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null && isAdded()) {
                                    try {
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    } catch (IllegalArgumentException e) {
                                        ALog.w(TAG, "Loading dialog dismissal exception::" + e);
                                    } catch (IllegalStateException e) {
                                        ALog.w(TAG, "Loading dialog dismissal exception::" + e);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    if (activityContext != null) {
                        activityContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null && isAdded()) {

                                    try {
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }

                                    } catch (IllegalArgumentException e) {
                                        ALog.w(TAG, "Loading dialog dismissal exception::" + e);
                                    } catch (IllegalStateException e) {
                                        ALog.w(TAG, "Loading dialog dismissal exception::" + e);
                                    }
                                    if (getActivity() != null && isAdded()) {
                                        Toast.makeText(getActivity(), "Session refresh failed", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        };
        SessionImpl.getInstance().requestSessionUpdate(callback);
    }

    /**
     * Shows loadingDialog and asks the server to sort presets by the given order. On success each
     * returned smId gets its index as PresetIndex, so ["x","y","z"] stores x=0, y=1, z=2. Loader
     * 10 is then restarted, so the cursor comes back in the new order. Any failure dismisses the
     * dialog and shows a toast.
     */
    public void sortStationsWithShowingDialog(final int newSortOrder) {
        if (getActivity() != null && isAdded()) {
            loadingDialog.show();
            StationManagerImpl.Instance.sortStationsInPresets(newSortOrder, new StationManager.CallBackSortStations() {
                @Override
                public void onSortStationResponse(ResponseStatus responseStatus, String sortType, List newSortOrderOfSmIds) {
                    if (responseStatus.isSuccess() && getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (newSortOrderOfSmIds != null && newSortOrderOfSmIds.size() > 0) {
                                    for (int i = 0; i < newSortOrderOfSmIds.size(); i++) {
                                        String smID = (String) newSortOrderOfSmIds.get(i);
                                        LogUtils.LOGD("STATION_ID", "Station Order From Server :: smId ::" + smID + " PresetIndex/StationOrder::" + i);
                                        if (!TextUtils.isEmpty(smID)) {
                                            StationModelDao.Instance.setStationPresetIndexBySmId(smID, i);
                                        }
                                    }
                                    getLoaderManager().restartLoader(10, getArguments(), StationGridFragment.this);
                                }
                                if (getActivity() != null && isAdded()) {
                                    try {
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    } catch (IllegalArgumentException e) {
                                        ALog.w(TAG, "Loading dialog dismissal exception::" + e);
                                    } catch (IllegalStateException e) {
                                        ALog.w(TAG, "Loading dialog dismissal exception::" + e);
                                    }
                                }
                            }
                        });

                    } else {
                        if (activityContext != null) {
                            activityContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null && isAdded()) {
                                        try {
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                        } catch (IllegalArgumentException e) {
                                            ALog.w(TAG, "Loading dialog dismissal exception::" + e);
                                        } catch (IllegalStateException e) {
                                            ALog.w(TAG, "Loading dialog dismissal exception::" + e);
                                        }
                                        if (getActivity() != null && isAdded()) {
                                            Toast.makeText(getActivity(), "Sorted Server Request Failed!!", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });
                        } else {
                            LogUtils.LOGD(TAG, "ActivityContext is null");
                        }
                    }

                }
            });
        }
    }

    /**
     * Spinner-style progress dialog. FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach
     * the window behind it, and clearing FLAG_DIM_BEHIND leaves the screen undimmed.
     */
    private ProgressDialog getDialog() {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading) + "...");
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.CENTER);
        return dialog;
    }


    /**
     * Spinner adapter with two looks. The closed view is inflated fresh on each call, with
     * position 0 in orange. Drop-down rows are reused, have white text, hide the arrow layout and
     * are aligned left.
     */
    public class CustomSpinnerAdapter extends ArrayAdapter<String> {

        private Context context;
        private List<String> objects;

        public CustomSpinnerAdapter(Context context, int textViewResourceId,
                                    List<String> objects) {
            super(context, textViewResourceId, objects);
            this.objects = objects;
            this.context = context;
        }

        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            if (cnvtView == null) {
                //Resource for my layout file
                cnvtView = LayoutInflater.from(context).inflate(R.layout.sample_custom_spinner, null);
            }
            //Adding text
            TextView main_text = (TextView) cnvtView.findViewById(R.id.text1);
            String temp = getItem(position);
            main_text.setText(temp);
            main_text.setTextColor(Color.WHITE);

            //Set Padding
            float scale = getResources().getDisplayMetrics().density;
            // Converts dp to pixels with rounding. At density 2.0: 15 gives 30 (30.5 truncated), 5
            // gives 10, 8 gives 16. At density 1.5: 23, 8 and 12.
            int dpAsPixels = (int) (15 * scale + 0.5f);
            int dpAsPixels2 = (int) (5 * scale + 0.5f);
            int dpAsPixels3 = (int) (8 * scale + 0.5f);
            cnvtView.setPadding(dpAsPixels, dpAsPixels2, 0, dpAsPixels3);

            RelativeLayout drop_down_image_layout = (RelativeLayout) cnvtView.findViewById(R.id.drop_down_image_layout);
            drop_down_image_layout.setVisibility(View.GONE);
            LinearLayout totalLayout = (LinearLayout) cnvtView.findViewById(R.id.total_layout);
            totalLayout.setGravity(Gravity.LEFT);
            return cnvtView;
        }

        public View getCustomView(int position, View cnvtView, ViewGroup prnt) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mySpinner = inflater.inflate(R.layout.sample_custom_spinner, prnt, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.text1);
            main_text.setText(objects.get(position));
            if (position == 0) {
                main_text.setTextColor(context.getResources().getColor(R.color.orange)); //First item text in orange
            }

            return mySpinner;
        }
    }

    /**
     * Private overload taking a server key, separate from Fragment.startActivity(Intent). It shows
     * the loading animation through the handler and then fetches the widgets page on a new thread.
     */
    private void startActivity(String serverKey) {
        mHandlerForDialog.sendEmptyMessage(SHOW_DIALOG);
        (new GetWidgetListForCategoryRunnable(serverKey)).start();
    }

    /**
     * Thread that fetches a widgets page from the server synchronously and picks the next screen
     * with the same rules as startNeededActivity. A non-empty TabList opens the linked-services
     * screen with its tabs, active tab, base URL and logo. If mDiscoveryHeader is null, the last
     * header text seen is used instead.
     */
    private class GetWidgetListForCategoryRunnable extends Thread {

        String serverKey = null;

        public GetWidgetListForCategoryRunnable(String serverKey) {
            this.serverKey = serverKey;
        }

        @Override
        public void run() {

            ALog.i(TAG, "GetWidgetListForCategoryRunnable enter to get data from server");
            // Blocking network call, which is why this runs on its own thread instead of the UI
            // thread.
            WidgetsPageListModel widgetsPageListModel = RestProcessor.Instance.getWidgetsPageSYNC(serverKey);
            if (widgetsPageListModel != null) {
                List<WidgetsPageBase> tempList = widgetsPageListModel.getWidgetsPageList();
                if (tempList.size() > 0) {

                    String headerText = "";
                    for (int y = 0; y < tempList.size(); y++) {
                        if (tempList.get(y) instanceof WidgetListModel) {
                            WidgetListModel widgetListModel = (WidgetListModel) tempList.get(y);
                            if (widgetListModel != null && widgetListModel.getWidgetList().size() != 0) {

                                for (int w = 0; w < widgetListModel.getWidgetList().size(); w++) {

                                    WidgetBase widgetList = widgetListModel.getWidgetList().get(w);
                                    if (widgetList.getType().equals(HeaderWidget.class.getSimpleName())) {
                                        headerText = ((HeaderWidget) widgetList).getHeaderText();
                                        ALog.i(TAG, "headerText:::" + headerText);
                                    } else if (widgetList.getType().equals(CategoryList.class.getSimpleName())) {
                                        ALog.i(TAG, "Starting WidgetList Activity from DB");
                                        mHandlerForDialog.sendEmptyMessage(DISMISS_DIALOG);
                                        ActivityStarter.startWidgetListActivity(getActivity(), serverKey, "", mDiscoveryHeader);
                                        return;
                                    } else if (tempList.size() == 1) {
                                        mHandlerForDialog.sendEmptyMessage(DISMISS_DIALOG);
                                        ActivityStarter.startWidgetListActivity(getActivity(), serverKey, "", mDiscoveryHeader);
                                        return;
                                    }

                                }
                            }
                        } else if (tempList.get(y) instanceof WidgetGroupsModel) {
                            WidgetGroupsModel widgetGroupsModel = (WidgetGroupsModel) tempList.get(y);
                            List<WidgetGroupsBase> widgetGroupsList = widgetGroupsModel.getWidgetGroupsList();
                            for (int j = 0; j < widgetGroupsList.size(); j++) {
                                WidgetGroupsBase widgetGroupsBase = widgetGroupsList.get(j);
                                if (widgetGroupsBase != null && widgetGroupsBase.getType().equals(TabList.class.getSimpleName())) {
                                    TabList tabList = (TabList) widgetGroupsBase;
                                    List<TabListItem> tabLIstItem = tabList.getTabList();

                                    if (tabLIstItem != null && tabLIstItem.size() != 0) {
                                        ALog.i(TAG, "Starting Linked Services activity from DB");
                                        if (mDiscoveryHeader == null) {
                                            mDiscoveryHeader = headerText;
                                        }
                                        mHandlerForDialog.sendEmptyMessage(DISMISS_DIALOG);
                                        ActivityStarter.startLinkedServicesActivity(getActivity(), serverKey, mLogoImageURL, tabLIstItem, tabList.getActiveTab(), tabList.getPageBaseUrl(), true, mDiscoveryHeader);
                                        return;

                                    }
                                } else {
                                    ALog.i(TAG, "Starting WidgetList Activity from DB");
                                    mHandlerForDialog.sendEmptyMessage(DISMISS_DIALOG);
                                    ActivityStarter.startWidgetListActivity(getActivity(), serverKey, "", mDiscoveryHeader);
                                    return;
                                }
                            }
                        }
                    }
                }
                // Reached when the page list is empty or no widget decided a screen, so only the
                // animation is taken down.
                mHandlerForDialog.sendEmptyMessage(DISMISS_DIALOG);
            } else {
                // A null model falls to startNeededActivity with false, which only dismisses the
                // animation, so a failed fetch never retries itself.
                startNeededActivity(widgetsPageListModel, serverKey, mDiscoveryHeader, false);
            }
        }
    }

    /**
     * Built with the no-argument constructor, so its messages run on the looper of the thread that
     * created the fragment. Worker threads post DISMISS_DIALOG and SHOW_DIALOG here instead of
     * touching mLoadAnimation directly. Show is skipped if the dialog fragment is already added,
     * so a second show request does nothing.
     */
    public Handler mHandlerForDialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DISMISS_DIALOG) {
                if (mLoadAnimation != null && mLoadAnimation.getDialog() != null && mLoadAnimation.getDialog().isShowing()) {
                    mLoadAnimation.dismiss();
                }
            } else if (msg.what == SHOW_DIALOG) {
                if (mLoadAnimation != null && !mLoadAnimation.isAdded()) {
                    mLoadAnimation.show(getFragmentManager(), VALUE_GRID_FRAGMENT);
                }
            }
        }
    };

    /**
     * Returns the first CategoryList widget flagged as tabbed, or null if there is none.
     */
    private CategoryList getTabbedWidgetCategoryList(List<WidgetBase> tempPageList) {
        for (int wid = 0; wid < tempPageList.size(); wid++) {
            WidgetBase wb = tempPageList.get(wid);
            if (wb.getType().equals(CategoryList.class.getSimpleName())) {
                CategoryList categoryList = (CategoryList) wb;
                if (categoryList.isTabbedWidget()) {
                    ALog.i(TAG, "TabbedWidget. So move to LinkedServices");
                    return categoryList;
                }
            }

        }
        return null;
    }

    /**
     * Returns the text of the last HeaderWidget in the list, or "" when there is none. For
     * example, headers "A" then "B" give "B".
     */
    private String getHeaderList(List<WidgetBase> widgetList) {
        String headerText = "";
        for (int w = 0; w < widgetList.size(); w++) {
            WidgetBase widgetBase = widgetList.get(w);
            if (widgetBase.getType().equals(HeaderWidget.class.getSimpleName())) {
                headerText = ((HeaderWidget) widgetBase).getHeaderText();
                ALog.i(TAG, "Header text for this widget::" + headerText);
            }
        }
        return headerText;
    }


    /**
     * Get widget list from DB.
     */
    private WidgetListModel getWidgetListByServerKey(String serverKey) {
        // Reads the first widget list row whose ServerKey matches, closes the cursor in finally
        // even if conversion throws, and then loads its list items through WidgetListManager.
        // Returns null when nothing matches.
        ALog.d(TAG, "getWidgetListByServerKey called::");
        Cursor cursor = activityContext.getContentResolver().query(WidgetListModelCpHelper.CONTENT_URI, WidgetListModelCpHelper.sAllColumns,
                "ServerKey = ?", new String[]{serverKey}, null);

        WidgetListModel widgetListModel = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    widgetListModel = WidgetListModelDao.Instance.asModel(cursor);
                }
            } finally {
                cursor.close();
            }

            if (widgetListModel != null) {
                widgetListModel = WidgetListManager.readListItems(widgetListModel);
            }
        }
        return widgetListModel;
    }

    /**
     * Get WidgetPage list from DB.
     */
    private WidgetsPageListModel getWidgetsPageListByServerKey(String serverKey) {
        // Reads the first cached widgets page row for the server key. It then loads that row's
        // child items by list id and converts each one into a WidgetsPageBase. Returns null when
        // nothing is cached; the linked-account click uses that result to choose between the cache
        // and the server.
        ALog.d(TAG, "getWidgetsPageListByServerKey called::");
        Cursor cursor = activityContext.getContentResolver().query(WidgetsPageListModelCpHelper.CONTENT_URI, WidgetsPageListModelCpHelper.sAllColumns,
                "ServerKey = ?", new String[]{serverKey}, null);

        WidgetsPageListModel listModel = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    listModel = WidgetsPageModelDao.Instance.asModel(cursor);
                }
            } finally {
                cursor.close();
            }

            if (listModel != null) {
                List<WidgetsPageBase> widgetsPageListFromDb = new ArrayList<>();

                List<WidgetsPageListItem> itemList = WidgetsPageListItemDao.Instance.getAllByWidgetListId(listModel.getId());
                for (WidgetsPageListItem widgetsPageListItem : itemList) {
                    widgetsPageListFromDb.add(WidgetListManager.fromWidgetsPageListItem(widgetsPageListItem, getContext(), serverKey));
                }
                listModel.setWidgetsPageList(widgetsPageListFromDb);
            }
        }
        return listModel;
    }

    /**
     * Uses the cached stationManager, or fetches one from the session first. The reply goes to the
     * same listener that handles discovery-station loads.
     */
    private void getStationDetails(String stationUrl) {
        if (stationManager != null) {
            stationManager.getStationDetails(stationUrl, listener);
        } else {
            if (SessionImpl.getInstance() != null) {
                stationManager = SessionImpl.getInstance().getStationManager();
            }
            stationManager.getStationDetails(stationUrl, listener);
        }
    }

    /**
     * Pauses playback only in the isHondaModeEnabled mode. The URL and request code travel as
     * extras, and the same code is used for the result.
     */
    public void startSettingsWebViewActivity(Activity activity, String url, int requestCode) {
        if (UserSettings.isHondaModeEnabled()) {
            StationPlayerController.pauseOrStopStationPlayer();
        }
        Intent intent = new Intent(activity, SettingsWebViewActivity.class);
        intent.putExtra("com.tallatix.android.app.url", url);
        intent.putExtra("com.tallatix.android.app.requestCode", requestCode);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 109 refreshes the linked-account strip. Code 112 comes from the sign-up and
        // sign-in buttons and resumes the player they paused. Other codes are ignored.
        if(requestCode == 109) {
            getLinkedAccounts();
        } else if(requestCode == 112) {
            ALog.i(TAG, "Resume player as we came from Guest Login/SignUp screen");
            StationPlayerController.resumeStationPlayer();
        }
    }

}
