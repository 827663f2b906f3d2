/*
 * Shows a grid of station tiles from the station model content provider and starts loading a
 * station when a tile is tapped. onCreateView picks the tile layout and the column projection and
 * inflates the views; onActivityCreated wires the listeners and starts the cursor loader;
 * onLoadFinished turns the cursor into AdapterDataList rows and rebuilds GridDynamicAdapter only
 * when those rows differ from what the grid already shows. The shared state is dataToAdapter, the
 * static projection and tile layout fields, mFirstVisibleItem for swipe paging, and the
 * process-wide AppGlobals.mStnRowIds list. After every load, the currently playing station is
 * stopped if its row no longer exists.
 */
package com.tallatix.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.tallatix.IConstants;
import com.tallatix.android.adapter.BaseDynamicGridAdapter;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.NearByActivity;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.AutoMoveRunnable;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.app.util.OnSwipeTouchListener;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.app.view.CustomScrollView;
import com.tallatix.android.app.view.DynamicGridView;
import com.tallatix.android.app.view.ExpandableHeightGridView;
import com.tallatix.android.app.view.HorizontalListView;
import com.tallatix.android.content.StationModelCpHelper;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.util.AndroidUtil;
import com.tallatix.android.util.LoadStationAsyncTask;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of nearby stations backed by a cursor loader over the station model provider. The tile
 * layout switches between Honda and standard mode.
 */
public class NearByGridFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, IConstants {

    private final static String TAG = "NearByGridFragment";

    /**
     * Projection used by onCreateLoader; it is static and is assigned in onCreateView, so it is
     * shared by all instances and must be set before the loader is created.
     */
    private static String[ ] STATION_MODEL_COLUMNS;
    private final static int ITEMS_PER_PAGE = 4;
    /**
     * Tile layout inflated by GridDynamicAdapter.getView; static and assigned in onCreateView
     * according to the user setting.
     */
    private static int mImageViewlayout;
    private GridDynamicAdapter adapter;
    /**
     * Eight view ids that line up by index with the eight entries of STATION_MODEL_COLUMNS.
     */
    private static int[ ] GRID_CELL_VIEW_RESOURCE_IDS;
    private static final float GRID_FRICTION = 1.0f;


    /* Main views */
    private ExpandableHeightGridView mGridView;

    /* Linked Station header views */
    private HorizontalListView mLinkedAccountView;
    private LinearLayout mLinkedServicesLayout, mSortStationLayout;
    NearByActivity activityContext = null;
    private TextView sortStationTitle;

    private Typeface mLightTypeface;
    private Typeface mRegularTypeface;
    private ImageView mImgGridLine;

    /**
     * Rows the grid is currently showing; onLoadFinished compares new cursor rows against this
     * list and refills it in place, so the adapter built on it sees the same list object.
     */
    public ArrayList<AdapterDataList> dataToAdapter = new ArrayList<AdapterDataList>();
    private ImageFetcher mImageFetcher;

    public CustomScrollView scrollView;
    private Spinner mStationsType;
    /**
     * Index of the first tile for swipe paging, moved in steps of 4 by canSwipeUp and
     * canSwipeDown.
     */
    private int mFirstVisibleItem = 0;
    private ProgressDialog loadingDialog = null;

    /**
     * Factory that stores the title under KEY_TITLE; onLoadFinished reads it back to choose a
     * where clause, and onActivityCreated starts the loader only when these arguments are present.
     */
    public static NearByGridFragment init(final String title) {

        LogUtils.LOGD(TAG, "init");

        final NearByGridFragment fragment = new NearByGridFragment();

        // Supply the title as an argument.
        final Bundle args = new Bundle();
        args.putString("KEY_TITLE", title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        LogUtils.LOGD(TAG, "onCreateView");

        final View result = inflater.inflate(R.layout.fragment_gridview, container, false);

        if (!UserSettings.isHondaModeEnabled()) {
            mImageViewlayout = R.layout.near_by_image_tile_aha;
            String[ ] nearByColumns = new String[ ]{"_id", "IconURL", "IconURLLarge", "Name", "About", "UsrStationId", "IsStationHasCachedContent", "SmId"};
            STATION_MODEL_COLUMNS = nearByColumns;
            int[ ] nearByColumnViews = new int[ ]{R.id.imageView, R.id.nearby_station_icon, R.id.nearby_station_icon, R.id.textView0, R.id.textdescription, R.id.textView0, R.id.imageView, R.id.station_delete};
            GRID_CELL_VIEW_RESOURCE_IDS = nearByColumnViews;
            mGridView = result.findViewById(R.id.gridview);
            mGridView.setExpanded(true);
            mImageFetcher = ((NearByActivity) getActivity()).getGridImageFetcher();
        } else {
            mImageViewlayout = R.layout.view_image_tile;
            String[ ] nearByColumns = new String[ ]{"_id", "IconURL", "IconURLLarge", "Name", "About", "UsrStationId", "IsStationHasCachedContent", "SmId"};
            STATION_MODEL_COLUMNS = nearByColumns;
            int[ ] nearByColumnViews = new int[ ]{R.id.imageView, R.id.nearby_station_icon, R.id.nearby_station_icon, R.id.textView0, R.id.textdescription, R.id.textView0, R.id.imageView, R.id.station_delete};
            GRID_CELL_VIEW_RESOURCE_IDS = nearByColumnViews;
            mGridView = result.findViewById(R.id.gridview);
            mGridView.setExpanded(true);
            mImageFetcher = ((NearByActivity) getActivity()).getGridImageFetcher();
        }
        mLightTypeface = FontUtil.getRobotoLight(getResources().getAssets());
        mRegularTypeface = FontUtil.getRobotoRegular(getResources().getAssets());
        activityContext = (NearByActivity) getActivity();
        scrollView = result.findViewById(R.id.scrollview);

        // The scroll view is optional in the layout; when present it takes focus before its
        // children, and the touch listener returns false so the scroll view still gets the event
        // after requesting focus.
        if (scrollView != null) {
            scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            scrollView.setFocusable(true);
            scrollView.setFocusableInTouchMode(true);
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ALog.e(TAG, "scroll view -- onTouch");
                    v.requestFocusFromTouch();
                    return false;
                }
            });
        }
        // The dialog is built once per view creation and reused by refreshSession, which only
        // dismisses it.
        loadingDialog = getDialog();
        return result;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        LogUtils.LOGD(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        mGridView.setOnItemClickListener(STATION_CLICK_LISTENER);

        if (UserSettings.isHondaModeEnabled()) {
            mGridView.setOnScrollListener(SCROLL_LISTENER);
        } else {
            mGridView.setOnScrollListener(SCROLL_LISTENER);
        }

        mGridView.setOnDragListener(new DynamicGridView.OnDragListener( ) {
            @Override
            public void onDragStarted(int position) {
                Log.d(TAG, "drag started at position " + position);
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                Log.d(TAG, String.format("drag item position changed from %d to %d", oldPosition, newPosition));
            }
        });

        /* First we get the arguments passed to this fragment */
        final Bundle b = getArguments();

        if (b != null) {

            // When dataToAdapter already holds rows from an earlier load, the grid gets an adapter
            // at once instead of waiting for the loader; the adapter is kept if it already exists.
            if ((dataToAdapter != null) && (dataToAdapter.size( ) > 0)) {
                if (adapter == null) {
                    adapter = new GridDynamicAdapter(getActivity( ), dataToAdapter, 3);
                }

                if ((mGridView != null) && (mGridView.getAdapter( ) == null)) {

                    mGridView.setAdapter(adapter);
                    UserSettings.saveFavouriteStationsEmpty(false);

                }
            }

            final LoaderManager manager = this.getLoaderManager( );
            if (manager != null) {
                // Loader id 10 with the fragment arguments; initLoader reuses an existing loader
                // with that id and redelivers its last cursor to onLoadFinished.
                manager.initLoader(10, b, this);
            }
        }
    }

    /**
     * Reports false when the grid view has not been created yet.
     */
    public boolean isChildInEditMode() {
        return (mGridView != null) ? mGridView.isEditMode( ) : false;
    }

    @Override
    public void onResume() {
        LogUtils.LOGD(TAG, "onResume");

        super.onResume( );

        // Refreshes the fetcher from the host, because SCROLL_LISTENER calls mImageFetcher on
        // every scroll state change.
        mImageFetcher = ((NearByActivity) getActivity( )).getGridImageFetcher();

    }

    /**
     * On every scroll state change this pauses image work during a fling, cancels any running
     * auto-mover, and starts a new AutoMoveRunnable on its own thread once scrolling becomes idle.
     */
    private final AbsListView.OnScrollListener SCROLL_LISTENER = new AbsListView.OnScrollListener() {

        private AutoMoveRunnable mAutoMoveRunnable;

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {

            LogUtils.LOGD(TAG, "onScrollStateChanged : " + scrollState);
            final boolean isFlinging = (scrollState == OnScrollListener.SCROLL_STATE_FLING);

            /* stop/start downloading if fling/scrollidle */
            mImageFetcher.setPauseWork(isFlinging);

            // Kill the current autoscroller if it's in use
            if (this.mAutoMoveRunnable != null) {
                this.mAutoMoveRunnable.cancel( );
            }

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // This is the trigger to start the autoscroller thread

                if (UserSettings.isHondaGlobalModeEnabled()) {
                    // The second argument is 50 when the global-mode user setting is on and 300
                    // otherwise; a new thread is started for each idle event.
                    mAutoMoveRunnable = new AutoMoveRunnable(view, 50);
                } else {
                    mAutoMoveRunnable = new AutoMoveRunnable(view, 300);
                }

                new Thread(mAutoMoveRunnable).start( );
            }
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        }
    };

    /**
     * Swipe handlers page the grid: canSwipeUp and canSwipeDown first move mFirstVisibleItem and
     * say whether a move is allowed, then the grid jumps with setSelection on newer platforms or
     * scrolls smoothly otherwise.
     */
    private final OnSwipeTouchListener SWIPE_TOUCH_LISTENER = new OnSwipeTouchListener(getActivity( )) {
        @Override
        public void onSwipeUp() {

            LogUtils.LOGD(TAG, "onSwipeUp  ");
            if (canSwipeUp(mGridView)) {
                if (AndroidUtil.hasHoneycomb( )) {
                    mGridView.setSelection(mFirstVisibleItem);
                } else {
                    mGridView.smoothScrollToPosition(mFirstVisibleItem);
                }
            }
        }

        @Override
        public void onSwipeDown() {

            LogUtils.LOGD(TAG, "onSwipeDown  ");
            if (canSwipeDown(mGridView)) {
                if (AndroidUtil.hasHoneycomb( )) {
                    mGridView.setSelection(mFirstVisibleItem);
                } else {
                    mGridView.smoothScrollToPosition(mFirstVisibleItem);
                }
            }
        }

        @Override
        public void updateProperPosition() {

            LogUtils.LOGD(TAG, "updtaeProperPosition  ");
            // Snap to the first visible position.
            final int row = mGridView.getFirstVisiblePosition( );
            if (AndroidUtil.hasHoneycomb( )) {
                mGridView.setSelection(row);
            } else {
                mGridView.smoothScrollToPosition(row);
            }
        }
    };

    /**
     * Applies GRID_FRICTION only when AndroidUtil.hasHoneycomb() is true; on older platforms the
     * grid is left unchanged.
     */
    public void setFrictionOnHoneycomb(final ExpandableHeightGridView gridView) {

        if (AndroidUtil.hasHoneycomb( )) {

            gridView.setFriction(GRID_FRICTION);
        }
    }

    /**
     * Maps the fragment title to a selection by comparing it with the localized featured, presets
     * and nearBy strings; any other title, including one in another locale, gives null.
     */
    private String getWhereClause(String title) {

        String whereClause = null;
        String featuredStations = getString(R.string.featured);
        String presets = getString(R.string.presets);
        String nearByStations = getString(R.string.nearBy);

        if (presets.equals(title)) {
            whereClause = "IsFeatured = 0 and StationClass = 'regular' and IsDeleted = 0 and IsExcluded = 0";

        } else if (featuredStations.equals(title)) {

            whereClause = "IsFeatured = 1 and IsDeleted = 0 and IsExcluded = 0";
        } else if (nearByStations.equals(title)) {

            whereClause = "StationClass = 'lbs' and IsDeleted = 0 and IsExcluded = 0";
        }

        return whereClause;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {

        LogUtils.LOGD(TAG, "onCreateLoader");
        CursorLoader cursorLoader = null;
        cursorLoader = new CursorLoader(getActivity( ), StationModelCpHelper.CONTENT_URI, STATION_MODEL_COLUMNS, "StationClass = 'lbs' and IsDeleted = 0 and IsExcluded = 0", null, "PresetIndex");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {

        LogUtils.LOGD(TAG, "onLoadFinished");

        // Fills the app-wide row id list only while it is empty, so only the first non-empty
        // cursor delivered populates it and later loads leave it unchanged.
        if ((data != null) && (data.getCount( ) > 0) && (AppGlobals.mStnRowIds.size( ) == 0)) {

            // To maintain the playlist information for entire app
            data.moveToPosition(-1);
            while (data.moveToNext( )) {
                long rowId = data.getLong(data.getColumnIndex("_id"));
                AppGlobals.mStnRowIds.add(rowId);
            }
        }

        if ((data != null) && (data.getCount( ) > 0)) {

            long rowId;
            String title;
            String imgURL;
            String imgURLLarge;
            String Description;
            String usrStationId;
            int isCached;
            String smId;
            ArrayList<AdapterDataList> localDataToAdapter = new ArrayList<AdapterDataList>( );

            data.moveToPosition(-1);
            while (data.moveToNext( )) {

                rowId = (data.getLong(data.getColumnIndex("_id")));
                imgURL = (data.getString(data.getColumnIndex("IconURL")));
                imgURLLarge = (data.getString(data.getColumnIndex("IconURLLarge")));
                title = (data.getString(data.getColumnIndex("Name")));
                Description = (data.getString(data.getColumnIndex("About")));

                usrStationId = data.getString(data.getColumnIndex("UsrStationId"));
                // The stored station id is passed through KlugeUtil.mangleStationId before it is
                // kept in the row.
                usrStationId = KlugeUtil.mangleStationId(usrStationId);

                isCached = data.getInt(data.getColumnIndex("IsStationHasCachedContent"));
                smId = data.getString(data.getColumnIndex("SmId"));

                localDataToAdapter.add(new AdapterDataList(rowId, imgURL, imgURLLarge, title, Description, usrStationId, isCached, smId));

            }

            if (localDataToAdapter.size( ) > 0) {
                String fragmentTitle = getArguments( ).getString("KEY_TITLE");

                if (StringUtils.isNotEmpty(fragmentTitle)) {
                    String whereClause = getWhereClause(fragmentTitle);

                    // The grid is refreshed only when the title's where clause matches the
                    // loader's selection text, ignoring case; with the loader above that happens
                    // for the nearBy title alone.
                    if ((whereClause != null) && (whereClause.equalsIgnoreCase(((CursorLoader) loader).getSelection( )))) {

                        // Despite its name this flag means the rows differ: it starts true, is
                        // reset to false only when the old and new lists are non-empty and equal
                        // in size, and goes back to true at the first index whose row fails
                        // contentEquals. For example, old rows of size 5 against new rows of size
                        // 6 skip the loop and rebuild.
                        boolean isElementMatched = true;

                        if ((dataToAdapter != null) && (dataToAdapter.size( ) > 0) && (localDataToAdapter.size( ) == dataToAdapter.size( ))) {
                            isElementMatched = false;
                            for (int index = 0; index < localDataToAdapter.size( ); index++) {

                                if (!localDataToAdapter.get(index).contentEquals(dataToAdapter.get(index))) {
                                    isElementMatched = true;
                                    break;
                                }
                            }
                        }

                        // A rebuild also happens when the grid has no adapter yet, even if the
                        // rows match.
                        if ((isElementMatched == true) || (mGridView.getAdapter( ) == null)) {

                            // The list is refilled in place rather than replaced, so earlier
                            // holders of dataToAdapter see the new rows.
                            dataToAdapter.clear( );
                            for (int index = 0; index < localDataToAdapter.size( ); index++) {
                                dataToAdapter.add(localDataToAdapter.get(index));
                            }
                            LogUtils.LOGD(TAG, "Selection Matched!!!");
                            adapter = new GridDynamicAdapter(getActivity( ), dataToAdapter, 3);
                            mGridView.setAdapter(adapter);
                            UserSettings.saveFavouriteStationsEmpty(false);

                        }

                    }
                }

            }

        }

        // Runs after every load, even an empty one: a "NEW" marker is removed from the playing
        // station id, and if no station model row has that id, and the station is neither a
        // discovery nor a downloads station, the player is cleared and told to stop.
        StationImpl station = CurrentStation.Instance.getStation( );
        if ((station != null) && (!station.isDiscoveryStation( ))) {
            String current = station.getStationId( );
            current = ((current != null) && (current.contains("NEW"))) ? Util.replace(current, "NEW", "") : current;
            if ((StationModelDao.Instance.getByUsrStationId(current) == null) && (!station.isDownloadsStation( ))) {
                NewStationPlayerImpl.getInstance( ).setStation(null, false);
                NewStationPlayerImpl.getInstance( ).requestPlayerStopAction(null);
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {

        LogUtils.LOGD(TAG, "onLoaderReset");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * One tile's data copied from a cursor row; getView and the click listener read it back from
     * the adapter by position.
     */
    public class AdapterDataList {
        long rowId;
        String imageURL;
        String imageURLLarge;
        String title;
        String description;
        String usrStationId;
        int isCachedStation;
        String smId;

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

        public void setIsCachedStation(int isCahedStation) {
            this.isCachedStation = isCahedStation;
        }

        public String getImageURLLarge() {
            return imageURLLarge;
        }

        public void setImageURLLarge(String imageURLLarge) {
            this.imageURLLarge = imageURLLarge;
        }

        public String getSmId() {
            return smId;
        }

        public void setSmId(String smId) {
            this.smId = smId;
        }

        AdapterDataList(long rowId, String imageURL, String imageURLLarge, String title, String description, String usrStationId, int isCahedStation, String smId) {

            this.rowId = rowId;
            this.imageURL = imageURL;
            this.imageURLLarge = imageURLLarge;
            this.title = title;
            this.description = description;
            this.usrStationId = usrStationId;
            this.isCachedStation = isCahedStation;
            this.smId = smId;
        }

        /**
         * Two rows count as equal when rowId matches exactly and title and smId match ignoring
         * case; image URLs, description, station id and the cached flag are not compared.
         */
        public boolean contentEquals(AdapterDataList obj) {
            boolean isEqual = false;
            if ((obj.getTitle( ).equalsIgnoreCase(this.getTitle( ))) && (obj.getRowId( ) == this.getRowId( )) && (obj.getSmId( ).equalsIgnoreCase(this.getSmId( )))) {
                isEqual = true;
            }
            return isEqual;
        }
    }

    /**
     * Adapter that draws each row with the static tile layout; the column count passed in by this
     * fragment is always 3.
     */
    public class GridDynamicAdapter extends BaseDynamicGridAdapter {

        /**
         * Constructor
         *
         * @param context the context
         * @param list    the list
         * @param cols    the column count
         */

        public GridDynamicAdapter(Context context, List<?> list, int cols) {
            super(context, list, cols);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            NearByGridFragment.GridDynamicAdapter.GridDynamicHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext( )).inflate(mImageViewlayout, null);
                holder = new NearByGridFragment.GridDynamicAdapter.GridDynamicHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NearByGridFragment.GridDynamicAdapter.GridDynamicHolder) convertView.getTag( );
            }

            holder.build((AdapterDataList) (getItem(position)));

            return convertView;
        }


        public class GridDynamicHolder {
            private TextView stationTitle;
            private ImageView stationImage;
            private TextView stationDescription;

            /**
             * Constructor
             *
             * @param view the tile view
             */
            private GridDynamicHolder(View view) {
                stationTitle = view.findViewById(R.id.textView0);
                stationImage = view.findViewById(R.id.nearby_station_icon);
                stationDescription = view.findViewById(R.id.textdescription);
            }

            /**
             * A null row leaves the tile as it was, including any text from a recycled view;
             * otherwise the large icon URL is preferred and the small one is used when the large
             * is null or empty, with a placeholder shown while Picasso loads.
             */
            void build(AdapterDataList data) {

                if (data != null) {
                    stationTitle.setText(data.getTitle( ));
                    stationDescription.setText(data.getDescription( ));

                    if (!TextUtils.isEmpty(data.getImageURLLarge( ))) {
                        Picasso.get( ).load(data.getImageURLLarge( )).placeholder(R.drawable.aha_tile_300).into(stationImage);
                    } else {
                        final String imgURL = data.getImageURL( );
                        Picasso.get( ).load(imgURL).placeholder(R.drawable.aha_tile_300).into(stationImage);
                    }
                }
            }
        }
    }

    /**
     * A tap loads the tapped station by row id on a LoadStationAsyncTask when the network is
     * available, and shows the network-lost snackbar otherwise.
     */
    private final AdapterView.OnItemClickListener STATION_CLICK_LISTENER = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

            LogUtils.LOGD(TAG, "onItemClick::" + AhaServiceSingleton.getInstance( ).getServiceState( ));

            if (NetworkUtils.isNetworkAvailable( )) {

                // Reads from the field adapter, which is the one onActivityCreated or
                // onLoadFinished last set on the grid.
                AdapterDataList data = (AdapterDataList) (adapter.getItem(position));
                final long rowId = data.getRowId( );

                LoadStationAsyncTask loadStationAsyncTask = new LoadStationAsyncTask(getActivity( ), rowId);
                loadStationAsyncTask.execute( );
            } else {
                Alerts.showNetworkLostSnackBarWithActionButton(getActivity( ));
            }

        }

    };

    /**
     * Returns false only when the first visible position is the last item. Otherwise it advances
     * mFirstVisibleItem by 4, the value of ITEMS_PER_PAGE, if that stays below the count; with 10
     * items, 4 becomes 8, and 8 stays 8 because 12 is not below 10, while true is still returned.
     */
    private boolean canSwipeUp(final AbsListView gridView) {

        boolean canSwipeUp = true;
        if (gridView.getFirstVisiblePosition( ) == (gridView.getCount( ) - 1)) {
            // This is the last item; cannot scroll further up.
            canSwipeUp = false;
        } else {
            // Increase the first visible item from the top by rows.
            if ((mFirstVisibleItem + 4) < gridView.getCount( )) {
                mFirstVisibleItem += 4;
            }
        }
        LogUtils.LOGD(TAG, "canSwipeUp ! - mFirstVisibleItem " + mFirstVisibleItem);

        return canSwipeUp;
    }

    /**
     * Returns false when mFirstVisibleItem is already 0; otherwise it steps back by 4 and clamps
     * at zero, so 8 becomes 4 and 2 becomes 0.
     */
    private boolean canSwipeDown(final AbsListView listView) {

        boolean canSwipeDown = true;
        if (mFirstVisibleItem == 0) {
            // This is the first row; cannot scroll further down.
            canSwipeDown = false;
        } else {
            if ((mFirstVisibleItem - 4) < 0) {
                mFirstVisibleItem = 0;
            } else {
                mFirstVisibleItem -= 4;
            }
        }

        LogUtils.LOGD(TAG, "canSwipeDown ! - mFirstVisibleItem " + mFirstVisibleItem);

        return canSwipeDown;
    }

    /**
     * The session callback may arrive after the fragment is detached, so it returns when there is
     * no activity; otherwise both outcomes switch to the UI thread to dismiss the loading dialog,
     * and a failure, meaning the status is not successful or carries a first error, also shows a
     * toast.
     */
    void refreshSession() {

        SessionImpl.getInstance( ).requestSessionUpdate(new Session.CallbackSessionUpdate( ) {
            @Override
            public void onSessionUpdateResponse(Session session, ResponseStatus status) {

                final Activity activity = getActivity( );
                if (activity == null) {
                    return;
                }
                if (status.isSuccess( ) && status.getFirstError( ) == null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // dismiss dialog
                            if ((NearByGridFragment.this.loadingDialog != null) && (NearByGridFragment.this.loadingDialog.isShowing( ))) {
                                NearByGridFragment.this.loadingDialog.dismiss( );
                            }
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // dismiss dialog
                            if ((NearByGridFragment.this.loadingDialog != null) && (NearByGridFragment.this.loadingDialog.isShowing( ))) {
                                NearByGridFragment.this.loadingDialog.dismiss( );
                            }
                            Toast.makeText(activity, "Session refresh failed", Toast.LENGTH_LONG).show();

                        }
                    });

                }

            }
        });
    }

    /**
     * Builds a spinner dialog without showing it; FLAG_NOT_TOUCH_MODAL lets touches outside the
     * dialog reach the windows behind it, and clearing FLAG_DIM_BEHIND keeps the screen behind
     * undimmed.
     */
    private ProgressDialog getDialog() {
        ProgressDialog loadingDialog = new ProgressDialog(getActivity( ));
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(getString(R.string.loading) + "...");
        Window window = loadingDialog.getWindow( );
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.CENTER);
        return loadingDialog;

    }

}
