/*
 * Shows the user's saved (preset) stations as a three-column drag grid where they can be reordered
 * or removed. On create it reads the previous screen's sort position and sort name from the
 * intent, loads the matching stations from the local database in PresetIndex order, wraps each in
 * an AdapterDataListEdit and binds them to EditGridDynamicAdapter. A long press starts the grid's
 * edit mode; when the activity pauses after a rearrangement, the station ids are sent to
 * StationManagerImpl in their new order, and onBackPressed sets AppGlobals flags so the previous
 * screen restores or switches its sort order. Removing a tile asks for confirmation, requests
 * removal from the server, marks a refresh as required and drops the item from the adapter without
 * waiting for the reply. The image fetcher pauses while the grid flings and is told to exit early
 * while the activity is paused.
 */
package com.tallatix.android.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.tallatix.android.adapter.BaseDynamicGridAdapter;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.AutoMoveRunnable;
import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.app.view.ExpandableHeightGridView;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.model.StationModel;
import com.tallatix.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditPresetActivity extends AhaBaseToolBarActivity implements
        ViewTreeObserver.OnGlobalLayoutListener {

    // ===========================================================
    // Constants
    // ===========================================================
    private final static String PAGE_NAME = "EditPresetActivity";

    private static final int SORT_CUSTOM = 0;

    // ===========================================================
    // Fields
    // ===========================================================

    private final String SORT_POSITION = "SORT_ORDER_POSITION";
    /**
     * Intent extra key for the previous screen's sort type name. Like the SORT_POSITION key above,
     * it is read in onCreate, and onBackPressed compares its value to CUSTOM ignoring case.
     */
    private final String SORT_NAME = "SORT_ORDER_NAME";

    /**
     * Built only by the first query that returns rows. Later queries refill dataToAdapter in place
     * and neither build a new adapter nor rebind the grid.
     */
    private EditGridDynamicAdapter adapter;

    /**
     * Observer of the grid's view tree, kept so this activity can be registered as its global
     * layout listener.
     */
    private ViewTreeObserver gridViewObserver;
    private ExpandableHeightGridView mGridView;
    /**
     * Tiles in PresetIndex order, one per station row. The delete handler looks items up here by
     * reference.
     */
    public ArrayList<AdapterDataListEdit> dataToAdapter = new ArrayList<AdapterDataListEdit>();

    private ImageFetcher mEditGridImageFetcher;

    /**
     * Stays -1 when the intent has no SORT_POSITION extra. onBackPressed passes it to AppGlobals
     * when a CUSTOM-sorted list was rearranged.
     */
    private int mainScreenSortPosition = -1;

    /**
     * Stays null when the extra is absent. onBackPressed then takes its non-CUSTOM branch.
     */
    private String mainScreenSortType = null;

    /**
     * Spinner dialog built in onCreate. refreshSession dismisses it on success, but only if it is
     * showing.
     */
    private ProgressDialog loadingDialog = null;

    /**
     * Anchor view for the network-lost snackbar shown in onResume.
     */
    LinearLayout linearLayout;

    // ===========================================================
    // Lifecycle
    // ===========================================================

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_preset_screen);

        // The sort extras fall back to -1 and null when missing, so the activity can also start
        // without them.
        Intent in = getIntent();
        if(in != null ){
            mainScreenSortPosition = in.getIntExtra(SORT_POSITION, -1);
            mainScreenSortType = in.getStringExtra(SORT_NAME);
        }

        Log.d( PAGE_NAME, "OnCreate() !!!!!! mainScreenSortPosition::"+mainScreenSortPosition
                +" mainScreenSortType::"+mainScreenSortType);

        mGridView = (ExpandableHeightGridView) findViewById(R.id.dynamic_grid);
        gridViewObserver = mGridView.getViewTreeObserver();

        // The layout listener is added only on API 16 and later; on older versions onGlobalLayout
        // is never registered.
        if (gridViewObserver != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                gridViewObserver.addOnGlobalLayoutListener(this);
            }
        }

        linearLayout = (LinearLayout) findViewById(R.id.mainLayout);

        loadingDialog = getDialog();

        // The application object must implement IImageCacheManager, or this cast throws
        // ClassCastException.
        final ImageCache cache = ((IImageCacheManager) getApplicationContext()).getImageCache();

        mEditGridImageFetcher = new ImageFetcher(this);
        mEditGridImageFetcher.setImageCache(cache);
        mEditGridImageFetcher.setLoadingImage(R.drawable.aha_tile_300);

        // The grid gets its adapter here, before the long-press and scroll listeners are attached.
        queryFromDatabaseAndSetGridAdapter();

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Edit mode starts at the pressed cell, and invalidateViews redraws every visible
                // cell so they show that state. Returning true consumes the long press so no item
                // click follows it.
                mGridView.startEditMode(position);
                mGridView.invalidateViews();
                return true;
            }
        });

        mGridView.setOnScrollListener(SCROLL_LISTENER);
    }

    /**
     * Loads stations that are not featured, are of class regular, and are neither deleted nor
     * excluded, ordered by PresetIndex. A null or empty result changes nothing, so the tiles
     * already shown remain. For example, five matching rows become five AdapterDataListEdit items
     * in the same order.
     */
    private void queryFromDatabaseAndSetGridAdapter()
    {
        List<StationModel> stationModels = StationModelDao.Instance.getAll(
                "IsFeatured = 0 and StationClass = 'regular' and IsDeleted = 0 and IsExcluded = 0",
                null, "PresetIndex");

        if ((stationModels != null) && (stationModels.size() > 0)) {
            // The list is cleared only after the query has returned rows, so an empty query never
            // blanks the grid.
            if (dataToAdapter != null && dataToAdapter.size() > 0)
                dataToAdapter.clear();
            for (int i =0; i < stationModels.size(); i++) {
                StationModel model = stationModels.get(i);
                long rowId = model.getId();
                String imageUrl = model.getIconURL();
                String title = model.getName();
                String description = model.getLongName();
                // The user station id is stored after passing through KlugeUtil.mangleStationId,
                // not as read from the row.
                String usrStationId = KlugeUtil.mangleStationId(model.getUsrStationId());
                // The cached flag is kept as an int: 1 for cached, 0 otherwise.
                int isCached = model.isCached() ? 1 : 0;
                String smiId = model.getSmId();
                AdapterDataListEdit adapterData = new AdapterDataListEdit(rowId, imageUrl, title, description, usrStationId, isCached, smiId);
                dataToAdapter.add(adapterData);
            }
            if ((dataToAdapter != null) && (dataToAdapter.size() > 0)) {
                //set Grid View
                if (adapter == null)
                    adapter = new EditGridDynamicAdapter(this, dataToAdapter, 3);
                // The adapter is set only when the grid has none, so repeated calls such as the
                // one from refreshSession do not rebind it.
                if (mGridView != null && mGridView.getAdapter() == null)
                    mGridView.setAdapter(adapter);
            }
        }
    }

    /**
     * Builds a centred spinner dialog whose window is not touch-modal, so touches outside it reach
     * the windows behind. Dimming is cleared so the grid stays visible.
     */
    private ProgressDialog getDialog() {
        ProgressDialog loading = new ProgressDialog(this);
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setMessage(getString(R.string.loading) + "...");
        Window window = loading.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.CENTER);
        return loading;
    }

    /**
     * Asks SessionImpl for a session update. Success means isSuccess with no first error; the grid
     * is then reloaded from the database and the dialog dismissed. Any other result shows a toast
     * and leaves the dialog as it is. Both paths go through runOnUiThread so views are touched on
     * the UI thread.
     */
    void refreshSession() {
        SessionImpl.getInstance().requestSessionUpdate(
                new Session.CallbackSessionUpdate() {
                    @Override
                    public void onSessionUpdateResponse(final Session _session,
                                                        final ResponseStatus _status) {

                        if (_status.isSuccess()
                                && _status.getFirstError() == null) {
                            EditPresetActivity.this
                                    .runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            queryFromDatabaseAndSetGridAdapter();
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                        }
                                    });
                        } else {
                            EditPresetActivity.this
                                    .runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(
                                                    EditPresetActivity.this,
                                                    "Session refresh failed",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Collects each tile's smId in the adapter's current order and passes the list to
     * reorderStationFromPresets with a null callback, so the result is not reported. For example,
     * tiles A, B, C dragged into C, A, B send [smC, smA, smB]. With no adapter or no items,
     * nothing is sent.
     */
    public void sendReorderedStationListToServer() {
        Log.d( PAGE_NAME, "sendReorderedStationListToServer() !!!!!!");
        if (mGridView != null && mGridView.getAdapter() != null) {
            List<Object> currPresetList = ((EditGridDynamicAdapter) mGridView.getAdapter()).getItems();
            if (currPresetList != null && currPresetList.size() > 0) {
                List<String> smiList = new ArrayList<String>(currPresetList.size());
                for (int i = 0; i < currPresetList.size(); i++) {
                    smiList.add(((AdapterDataListEdit) currPresetList.get(i)).getSmId());
                }
                StationManagerImpl.Instance.reorderStationFromPresets(smiList, null);
            }
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAhaToolbar();
        // Lets fetcher tasks run again after onPause told them to exit early.
        mEditGridImageFetcher.setExitTasksEarly(false);
        if (!NetworkUtils.isNetworkAvailable()) {
            Alerts.showNetworkLostSnackBar(this, linearLayout);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fetcher tasks are told to stop early while the screen is not visible. The order is sent
        // only if the grid reports its cells were rearranged.
        mEditGridImageFetcher.setExitTasksEarly(true);

        if (mGridView != null && mGridView.isCellItemsRearranged())
        {
            sendReorderedStationListToServer();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is treated as back, so the sort flags in onBackPressed are set before
        // the activity closes.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from each onResume. The stock title is blanked and a custom TextView shows the
     * heading. The nav icon routes through onBackPressed, so the sort flags are always updated.
     */
    private void setAhaToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tvToolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView ivNavIcon = toolbar.findViewById(R.id.toolbar_nav_icon);

        if(toolbar != null) {

            ivNavIcon.setVisibility(View.VISIBLE);
            ivNavIcon.setImageResource(R.drawable.ic_left_arrow_orange);

            toolbar.setTitle("");
            tvToolbarTitle.setText(getString(R.string.edit_favorite_stations));
            tvToolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.fiftyfourPercentWhite));

            ivNavIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onBackPressed();
                }
            });

        }
    }

    @Override
    public void onBackPressed(){
        // Picks the flag from the previous sort type and whether tiles moved. CUSTOM with a
        // rearrangement calls setSortChangeRequired with the saved position. Any other type,
        // including null, with a rearrangement calls setSortChangeCustomRequired(true). Without a
        // rearrangement, neither flag is touched.
        if(mainScreenSortType != null && mainScreenSortType.equalsIgnoreCase("CUSTOM"))
        {
            Log.d( PAGE_NAME, "BackPressed!!!!!! - Sort Order in Last Screen is CUSTOM");
            if(mGridView != null && mGridView.isCellItemsRearranged())
            {
                //Already Sort Order is Custom - Load If Order is changed
                Log.d( PAGE_NAME, "BackPressed!!!!!! - View is Rearranged - Loading Old SortOrder");
                AppGlobals.Instance.setSortChangeRequired(mainScreenSortPosition);
            }
            else{
                //Already Sort Order is Custom - No Change in Tiles Nothing Doing
                Log.d( PAGE_NAME, "BackPressed!!!!!! - View is Not Rearranged - Nothing Doing");
            }
        }
        else
        {
            Log.d( PAGE_NAME, "BackPressed!!!!!! - Sort Order in Last Screen is :: "+mainScreenSortType);
            if(mGridView != null && mGridView.isCellItemsRearranged())
            {
                //Sort Order is not custom - Set Sort Order to Custom
                Log.d( PAGE_NAME, "BackPressed!!!!!! - View is Rearranged - Changing to Custom");
                AppGlobals.Instance.setSortChangeCustomRequired(true);
            }
            else{
                //Sort Order is Not Custom - No Change in Tiles
                Log.d( PAGE_NAME, "BackPressed!!!!!! - View is Not Rearranged - Loading Old SortOrder");
            }
        }

        // Called last so the AppGlobals flags are set before the activity finishes.
        super.onBackPressed();
    }

    /**
     * One tile's data. As a non-static inner class, each instance holds a reference to this
     * activity.
     */
    public class AdapterDataListEdit {

        long rowId;
        String imageURL;
        String title;
        String description;
        String usrStationId;
        int isCachedStation;
        /**
         * Server-side id used both for reordering and for removal from presets.
         */
        String smId;

        AdapterDataListEdit(long rowId, String imageURL, String title, String description , String usrStationId, int isCachedStation, String smId) {
            super();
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
         * Two items match when their titles and user station ids are equal ignoring case. The
         * argument's title and id must be non-null, since equalsIgnoreCase is called on them.
         */
        public boolean contentEquals(AdapterDataListEdit otherSession) {
            return otherSession.getTitle().equalsIgnoreCase(getTitle())
                    && otherSession.getUsrStationId().equalsIgnoreCase(
                    getUsrStationId());
        }
    }

    // ===========================================================
    // Grid
    public class EditGridDynamicAdapter extends BaseDynamicGridAdapter {
        /**
         * The activity always builds this adapter with a column count of 3.
         */
        public EditGridDynamicAdapter(Context context, List<?> items,int columnCount) {
            super(context, items, columnCount);
        }

        /**
         * Reuses a recycled view's holder from its tag, or inflates a tile and stores a new holder
         * on it. Every call rebinds the holder, shows the delete button and attaches a new click
         * listener that captures the item at this position, so a recycled view never keeps the
         * previous item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EditGridDynamicHolder holder;
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.view_featured_image_tile_aha_two, null);
                holder = new EditGridDynamicHolder(view);
                view.setTag(holder);
            } else {
                holder = (EditGridDynamicHolder) view.getTag();
            }
            holder.build((AdapterDataListEdit) getItem(position));
            view.findViewById(R.id.station_delete).setVisibility(View.VISIBLE);
            // An ImageButton makes itself focusable, and the grid skips the long press (the drag) on
            // a cell with a focusable child.
            view.findViewById(R.id.station_delete).setFocusable(false);
            // Captured so the click handler below can find this exact object in dataToAdapter.
            final AdapterDataListEdit boundItem = (AdapterDataListEdit) getItem(position);
            view.findViewById(R.id.station_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d( PAGE_NAME, "Station Delete Clicked");
                    // The button's parent is cast to RelativeLayout, so the tile layout must keep
                    // the delete button directly inside a RelativeLayout that also holds
                    // textView0.
                    if(v.getParent() != null)
                    {
                        TextView tv = (TextView) ((RelativeLayout)v.getParent()).findViewById(R.id.textView0);
                        if (tv != null)
                        {
                            // The station is the item bound to this tile, found in dataToAdapter
                            // by identity, so stations sharing a title are told apart. An empty
                            // title does nothing.
                            String station = TextUtils.isEmpty(tv.getText()) ? null : tv.getText().toString();
                            if(!TextUtils.isEmpty(station))
                            {
                                for(int i =0 ; i <dataToAdapter.size(); i++)
                                {
                                    AdapterDataListEdit aDataList = dataToAdapter.get(i);
                                    if(aDataList == boundItem)
                                    {
                                        // The name shown in the dialog is the tile's displayed
                                        // text, not a value read back from the item.
                                        String stationName = station;
                                        showRemovePresetDialog(EditPresetActivity.this, aDataList, stationName);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            });
            return view;
        }

        /**
         * Shows a confirmation dialog that cannot be cancelled by back or outside taps, so only
         * its two buttons close it. Remove sends a one-element smId list to
         * removeStationFromPresets, whose callback only logs. It then sets the refresh flag and
         * removes the item from the adapter at once, before the server replies.
         */
        private void showRemovePresetDialog(Activity _activity,
                                            final AdapterDataListEdit selectedStation,
                                            final String stationName) {
            String message = _activity.getString(
                    R.string.message_text_remove_presets, stationName);
            new AlertDialog.Builder(_activity)
                    .setTitle(_activity
                            .getString(R.string.message_text_remove_presets_title))
                    .setMessage(message)
                    .setPositiveButton(_activity
                                    .getString(R.string.text_remove_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    Log.d(PAGE_NAME, "Station :: "+stationName+" Deleted!!!");

                                    StationManagerImpl.Instance
                                            .removeStationFromPresets(
                                                    Arrays.asList(selectedStation.getSmId()),
                                                    new StationManager.CallbackRemoveStation() {
                                                        @Override
                                                        public void onRemoveStationResponse(
                                                                StationManager self,
                                                                ResponseStatus status) {
                                                            if (status.isSuccess()) {
                                                                Log.d(PAGE_NAME, "Station :: "+stationName+" Removed from Server Success !!!!!!");
                                                            } else {
                                                                Log.d(PAGE_NAME, "Station ::  Removed from Server Failed !!!!!!!"+status.getFirstError().getDescription());

                                                            }
                                                        }
                                                    });
                                    // Set on every confirmed removal, whatever the server later
                                    // answers.
                                    AppGlobals.Instance.setIsRefreshRequired(true);
                                    // Calls the adapter's remove with the selected item, so the
                                    // tile disappears locally.
                                    remove(selectedStation);
                                }
                            })
                    .setNegativeButton(_activity.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // Cancel closes the dialog and leaves the station untouched.
                                    dialog.cancel();
                                }
                            }).setCancelable(false).create()
                    .show();
        }

        /**
         * Caches the title, image and description views, looked up once per inflated tile.
         */
        public class EditGridDynamicHolder {
            private TextView stationTitle;
            private ImageView stationImage;
            private TextView stationDescription;

            private EditGridDynamicHolder(View view) {
                stationTitle = (TextView) view.findViewById(R.id.textView0);
                stationImage = (ImageView) view.findViewById(R.id.imageView);
                stationDescription = (TextView) view.findViewById(R.id.textdescription);
            }

            /**
             * A null item leaves the views showing their previous contents. The image is loaded
             * with Picasso, showing the tile placeholder until it arrives.
             */
            void build(AdapterDataListEdit dynamicItem) {
                if (dynamicItem != null) {
                    stationTitle.setText(dynamicItem.getTitle());
                    stationDescription.setText(dynamicItem.getDescription());
                    Picasso.get().load(dynamicItem.getImageURL()).placeholder(R.drawable.aha_tile_300).into(stationImage);
                }
            }
        }
    } //END of EditGridDynamicAdapter...

    /**
     * Pauses image work while flinging and, outside edit mode, starts an auto-move task each time
     * scrolling comes to rest.
     */
    private final AbsListView.OnScrollListener SCROLL_LISTENER = new AbsListView.OnScrollListener() {

        // Only the latest task is kept. It is cancelled on every scroll-state change outside edit
        // mode before another may start.
        private AutoMoveRunnable mAutoMoveRunnable;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            LogUtils.LOGD(PAGE_NAME, "onScrollStateChanged : " + scrollState);

            // Pause fetcher to ensure smoother scrolling when flinging
            final boolean bPaused = AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState;
            // Only the fling state pauses the fetcher; any other state resumes it.
            mEditGridImageFetcher.setPauseWork(bPaused);

            // While the grid is in edit mode, no auto-move is cancelled or started, so a running
            // drag is left alone.
            if (!mGridView.isEditMode()) {
                if (mAutoMoveRunnable != null) {
                    mAutoMoveRunnable.cancel();
                }

                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
                    // Each idle state builds a new AutoMoveRunnable on the grid and runs it on its
                    // own thread.
                    mAutoMoveRunnable = new AutoMoveRunnable(view, 250);
                    new Thread(mAutoMoveRunnable).start();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    };

    /**
     * Called on each global layout pass once registered in onCreate. The body is empty, so layout
     * changes trigger no work.
     */
    @Override
    public void onGlobalLayout() {

    }
}
