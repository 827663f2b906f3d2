/*
 * Shows the user's configured stations as an editable grid of tiles and keeps the server's copy in
 * step with the edits. onCreate reads a title and a config URL from the launching intent and asks
 * StationManagerImpl for the station list. The shared stationListCallback answers that load as
 * well as every delete and reorder request, and it rebuilds the grid from whatever list the server
 * returns. A reorder is sent only when the grid reports that its cells were rearranged, which is
 * checked on back press and before opening the add-more screen. setResult(115) tells the caller
 * that something changed, and a result of 113 from the add-more screen triggers a reload.
 */
package com.tallatix.android.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

import androidx.appcompat.widget.Toolbar;

import com.tallatix.android.adapter.BaseDynamicGridAdapter;
import com.tallatix.android.app.R;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.AutoMoveRunnable;
import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.app.view.ExpandableHeightGridView;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.java.sdk.AhaError;
import com.tallatix.java.sdk.MyAhaConfigStationDetails;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.impl.MyAhaConfigStationInfoImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Also registers itself as a global-layout listener on the grid's tree observer, though its
 * onGlobalLayout does nothing.
 */
public class MyAhaConfigEditTilesActivity extends AhaBaseToolBarActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Log tag built from the fully qualified class name.
     */
    private static String TAG = MyAhaConfigEditTilesActivity.class.getName();
    private ExpandableHeightGridView mGridView;
    private ImageFetcher mEditGridImageFetcher;
    private TextView mEditScreenAddMore;
    private EditGridDynamicAdapter adapter;
    /**
     * Kept only to register this activity's layout listener in onCreate.
     */
    private ViewTreeObserver gridViewObserver;
    /**
     * Last details received from the server. It is replaced on every successful callback and read
     * when tiles are rebuilt, when the add-more URL is made and when previous station ids are
     * gathered.
     */
    private MyAhaConfigStationDetails latestStationListDetails;
    LinearLayout linearLayout;
    /**
     * Screen title from the intent. It is appended to the toolbar breadcrumb, so a missing extra
     * shows as the text null.
     */
    private String title = null;
    /**
     * Config URL from the intent. It is passed with every list, delete and reorder request.
     */
    private String configURL = null;
    public MyAhaConfigStationDetails getLatestStationListDetails() {
        return latestStationListDetails;
    }

    public void setLatestStationListDetails(MyAhaConfigStationDetails latestStationListDetails) {
        this.latestStationListDetails = latestStationListDetails;
    }

    /**
     * Backing rows for the grid, refilled in place on each rebuild. Delete clicks search this list
     * for the tapped tile.
     */
    public ArrayList<AdapterDataListEdit> dataToAdapter = new ArrayList<>();
    /**
     * Blocking spinner shown in onCreate until the first server callback arrives.
     */
    ProgressDialog dialog = null;

    /**
     * Shows the server's error text in a cancelable dialog whose single OK button only closes it.
     */
    private void showErrorDialog(String description) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyAhaConfigEditTilesActivity.this);

        // set dialog message
        alertDialogBuilder
                .setMessage(description)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /**
     * Pauses image loading while flinging and restarts auto-move once scrolling stops
     */
    private final AbsListView.OnScrollListener SCROLL_LISTENER = new AbsListView.OnScrollListener() {
        // Enables cancellation of pending Runnable, so that it doesn't immediately continue scrolling
        private AutoMoveRunnable mAutoMoveRunnable;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // scrollState is one of AbsListView's SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL or
            // SCROLL_STATE_FLING constants.
            LogUtils.LOGD(TAG, "onScrollStateChanged : " + scrollState);
            // Image fetching pauses only during a fling and resumes on any other state.
            final boolean bFling = scrollState == SCROLL_STATE_FLING;
            mEditGridImageFetcher.setPauseWork(bFling);

            // While a tile is being dragged in edit mode, auto-move is left alone so it cannot
            // interfere with the drag.
            if (!mGridView.isEditMode()) {
                // Cancels the previous runnable on every state change, so at most one auto-move is
                // pending.
                if (mAutoMoveRunnable != null) {
                    mAutoMoveRunnable.cancel();
                }
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Auto-move starts on a new thread only after scrolling comes to rest; the 250
                    // is handed to AutoMoveRunnable as given.
                    mAutoMoveRunnable = new AutoMoveRunnable(view, 250);
                    new Thread(mAutoMoveRunnable).start();
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        }
    };

    /**
     * Neither sort field is changed in this class; both are only written to the onCreate log.
     */
    private int mainScreenSortPosition = -1;
    private String mainScreenSortType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myaha_config_edit_screen);
        // This spinner cannot be cancelled and stays up until stationListCallback dismisses it or
        // the activity is destroyed.
        dialog = new ProgressDialog(MyAhaConfigEditTilesActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading___));
        dialog.setCancelable(false);
        dialog.show();

        mEditScreenAddMore = (TextView) findViewById(R.id.editScreenAddMore);
        // Slides this screen in from the right. onPause plays the reverse animation.
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);

        final Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("com.tallatix.android.app.myAhaConfigureTitle");
            configURL = intent.getStringExtra("com.tallatix.android.app.myAhaConfigURL");
        }

        Log.d(TAG, "OnCreate() !!!!!! mainScreenSortPosition::" + mainScreenSortPosition + " mainScreenSortType::" + mainScreenSortType);
        mGridView = (ExpandableHeightGridView) findViewById(R.id.dynamic_grid);
        // The grid is told it is on the config page here and in onResume, and onStop clears the
        // flag.
        mGridView.setIsInMyAhaConfigPage(true);
        gridViewObserver = mGridView.getViewTreeObserver();
        // The listener is attached only on API 16 and above.
        if (gridViewObserver != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            gridViewObserver.addOnGlobalLayoutListener(MyAhaConfigEditTilesActivity.this);
        }

        linearLayout = (LinearLayout) findViewById(R.id.mainLayout);
        // Separate non-modal spinner. It is only ever dismissed in refreshSession and is not shown
        // here.
        loadingDialog = getDialog();
        IImageCacheManager application = (IImageCacheManager) getApplicationContext();
        ImageCache mImageCache = application.getImageCache();
        mEditGridImageFetcher = new ImageFetcher(MyAhaConfigEditTilesActivity.this);
        mEditGridImageFetcher.setImageCache(mImageCache);
        mEditGridImageFetcher.setLoadingImage(R.drawable.aha_tile_300);

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A long press puts the grid into drag mode starting at the pressed cell.
                // Redrawing the views shows the change, and returning true consumes the press so
                // no click follows.
                mGridView.startEditMode(i);
                mGridView.invalidateViews();
                return true;
            }
        });
        mGridView.setOnScrollListener(SCROLL_LISTENER);

        mEditScreenAddMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A reorder needs at least two tiles, so with zero or one tile nothing is sent.
                // Any pending rearrangement is pushed before leaving for the add-more screen.
                if (adapter != null && adapter.getCount() > 1) {
                    if (didUserReorderedStation()) {
                        sendStationReorderRequestToServer(adapter.getItems());
                    }
                }
                String addMoreURL = getLatestStationListDetails() != null ? getLatestStationListDetails().getAddMoreURL() : null;
                if (addMoreURL != null) {
                    // Drops the sessionId parameter from the add-more URL
                    int firstIndex = addMoreURL.indexOf("sessionId");
                    int firstLastIndex = addMoreURL.indexOf("CategoriesPage");
                    int lastIndex = addMoreURL.indexOf('&', firstIndex);
                    int length = addMoreURL.length();
                    StringBuffer stringBuffer = new StringBuffer(addMoreURL.substring(firstLastIndex, firstIndex));
                    stringBuffer.append(addMoreURL.substring(lastIndex + 1, length));

                    // Station ids already on the grid, joined with a comma after each one. For ids
                    // a and b this gives a,b, with the trailing comma. It stays null when there
                    // are no stations.
                    String previousStations = null;
                    MyAhaConfigStationDetails myAhaConfigStationListDetails = getLatestStationListDetails();
                    List<MyAhaConfigStationInfoImpl> myAhaConfigStationDetails = null;
                    if (myAhaConfigStationListDetails != null) {
                        myAhaConfigStationDetails = myAhaConfigStationListDetails.getConfigStationListDetails();
                        if (myAhaConfigStationDetails != null && myAhaConfigStationDetails.size() > 0) {
                            StringBuffer prevStringBuffer = new StringBuffer();
                            for (int i = 0; i < myAhaConfigStationDetails.size(); i++) {
                                MyAhaConfigStationInfoImpl stationInfo = myAhaConfigStationDetails.get(i);
                                prevStringBuffer.append(stationInfo.getStationId() + ",");
                            }
                            previousStations = prevStringBuffer.toString();
                        }
                    }
                    // Opens the add-more screen with the trimmed URL, the config URL, a localized
                    // title and the existing ids.
                    ActivityStarter.startWidgetListActivityFromMyAha(MyAhaConfigEditTilesActivity.this, stringBuffer.toString(), configURL, getString(R.string.myaha_config_edit_add_more), previousStations);
                }
            }
        });
        // First load. Its response goes through stationListCallback, which fills the grid and
        // dismisses the spinner.
        StationManagerImpl.Instance.myAhaConfigStationsList(configURL, stationListCallback);
    }

    /**
     * Marks the list as edited and reloads the stations when the started
     * screen returns with changes.
     *
     * @param requestCode < identifies the control flow
     * @param resultCode  < Activity result
     * @param data        < Intent data that are returned by activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ALog.i(TAG, "onActivityResult called::" + requestCode);
        // The add-more screen is expected to return 113 as both request and result code when it
        // changed the list. Any other pair is ignored.
        if (requestCode == 113 && resultCode == 113) {
            // The caller is flagged first, and then the list is fetched again so the grid shows
            // the stations that were added.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateEditHappen();
                    StationManagerImpl.Instance.myAhaConfigStationsList(configURL, stationListCallback);
                }
            });
        }
    }

    void updateEditHappen() {
        // 115 is the result this screen hands back to its caller to say the station list was
        // edited. It is set before a delete, a reorder or a reload after adding.
        setResult(115);
    }

    /**
     * One callback serves the initial load, the reload after adding, every delete and every
     * reorder, so each server reply redraws the whole grid.
     */
    private StationManager.CallbackMyAhaConfigStationDetails stationListCallback = new StationManager.CallbackMyAhaConfigStationDetails() {
        @Override
        public void onConfigStationInfoResponse(MyAhaConfigStationDetails details, ResponseStatus status) {
            // Dismissed on any response, including errors, so the blocking spinner never stays up
            // after a reply.
            dismissProgressDialog();
            if (details != null) {
                setLatestStationListDetails(details);
                // Grid changes are posted to the UI thread because they touch views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getStationListFromResponseAndSetGridAdapter(getLatestStationListDetails().getConfigStationListDetails());
                    }
                });
            } else if (status != null) {
                // Only three error codes produce a dialog, each showing the server's description.
                // Any other code, or a null details with a null status, leaves the screen silent.
                final AhaError errorReceived = status.getFirstError();
                if (errorReceived.getCode() == ErrorCode.ERR_EMAIL_REQUIRES_VALIDATION.getErrorCode()) {
                    Log.d(TAG, "Maximum Presets Reached!!!");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog(errorReceived.getDescription());
                        }
                    });

                } else if (errorReceived.getCode() == ErrorCode.ERR_STATION_ALREADY_ADDED.getErrorCode()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog(errorReceived.getDescription());
                        }
                    });
                } else if (errorReceived.getCode() == ErrorCode.ERR_OK.getErrorCode()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog(errorReceived.getDescription());
                        }
                    });
                }
            }
        }
    };

    /**
     * Safe to call from any thread because the dismissal itself runs on the UI thread. It does
     * nothing if the dialog is already gone.
     */
    private void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * A null or empty list leaves the grid and dataToAdapter unchanged. Otherwise the rows are
     * rebuilt in server order.
     */
    private void getStationListFromResponseAndSetGridAdapter(List<MyAhaConfigStationInfoImpl> myAhaConfigStationDetails) {
        if (myAhaConfigStationDetails != null && myAhaConfigStationDetails.size() > 0) {
            if (dataToAdapter != null && dataToAdapter.size() > 0) {
                dataToAdapter.clear();
            }
            for (int i = 0; i < myAhaConfigStationDetails.size(); i++) {
                MyAhaConfigStationInfoImpl stationInfo = myAhaConfigStationDetails.get(i);
                // The server's station order is stored as the row id, and delete and reorder
                // requests send it back unchanged.
                long indexNumber = stationInfo.getStationOrder();
                String imageUrl = stationInfo.getStationIconUrl();
                String stationName = stationInfo.getStationName();
                String stationId = stationInfo.getStationId();
                AdapterDataListEdit adapterData = new AdapterDataListEdit(indexNumber, imageUrl, stationName, stationId);
                dataToAdapter.add(adapterData);
            }
            if (dataToAdapter != null && dataToAdapter.size() > 0) {
                // The adapter is made once with three columns. Later rebuilds reuse it by clearing
                // it and re-adding the rows from dataToAdapter.
                if (adapter == null) {
                    adapter = new EditGridDynamicAdapter(MyAhaConfigEditTilesActivity.this, dataToAdapter, 3);
                }
                // The first rebuild attaches the adapter. After that, the attached adapter is
                // refilled and both change notifications are fired, so the grid redraws with the
                // new rows.
                if (mGridView != null && mGridView.getAdapter() == null) {
                    mGridView.setAdapter(adapter);
                } else {
                    if ((EditGridDynamicAdapter) mGridView.getAdapter() != null) {
                        ((EditGridDynamicAdapter) mGridView.getAdapter()).clear();
                        ((EditGridDynamicAdapter) mGridView.getAdapter()).add(dataToAdapter);
                        ((EditGridDynamicAdapter) mGridView.getAdapter()).notifyDataSetChanged();
                        ((EditGridDynamicAdapter) mGridView.getAdapter()).notifyDataSetInvalidated();
                    }
                }
            }
        }
    }

    private ProgressDialog loadingDialog = null;

    /**
     * Builds a spinner that lets touches pass to the window behind it and does not dim the screen.
     */
    private ProgressDialog getDialog() {
        final ProgressDialog dialog = new ProgressDialog(MyAhaConfigEditTilesActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("" + getString(R.string.loading) + "...");
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * Asks the session layer for an update. On success it redraws from the cached details and
     * hides loadingDialog. On failure it shows a toast, and the cached details are not refetched
     * either way.
     */
    void refreshSession() {
        SessionImpl.getInstance().requestSessionUpdate(new Session.CallbackSessionUpdate() {
            @Override
            public void onSessionUpdateResponse(Session session, final ResponseStatus aStatus) {
                if (aStatus.isSuccess() && aStatus.getFirstError() == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Uses the last stored details. If no list has arrived yet,
                            // getLatestStationListDetails returns null here.
                            getStationListFromResponseAndSetGridAdapter(getLatestStationListDetails().getConfigStationListDetails());
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MyAhaConfigEditTilesActivity.this, "Session refresh failed", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

    }

    /**
     * Sends only the station ids, in current grid order, to the preset reorder call with no
     * callback, so no reply updates this screen. Nothing in this class calls it.
     */
    public void sendReorderedStationListToServer() {
        Log.d(TAG, "sendReorderedStationListToServer() !!!!!!");
        if (mGridView != null && mGridView.getAdapter() != null) {
            List<Object> currentData = ((EditGridDynamicAdapter) mGridView.getAdapter()).getItems();
            if (currentData != null && currentData.size() > 0) {
                List<String> stationIdList = new ArrayList<>(currentData.size());
                for (int i = 0; i < currentData.size(); i++) {
                    String rowId = ((AdapterDataListEdit) currentData.get(i)).getSmId();
                    stationIdList.add(rowId);
                }
                StationManagerImpl stationManager = StationManagerImpl.Instance;
                stationManager.reorderStationFromPresets(stationIdList, null);
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the config-page flag when the screen is hidden. onResume sets it again.
        mGridView.setIsInMyAhaConfigPage(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAhaToolbar();
        // Lets the image fetcher run again. onPause sets it to exit early so work stops while the
        // screen is hidden.
        mEditGridImageFetcher.setExitTasksEarly(false);
        mGridView.setIsInMyAhaConfigPage(true);
        // When offline, only a snackbar is shown; requests are still made elsewhere.
        if (!NetworkUtils.isNetworkAvailable()) {
            Alerts.showNetworkLostSnackBar(MyAhaConfigEditTilesActivity.this, linearLayout);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEditGridImageFetcher.setExitTasksEarly(true);
        // Reverses the entry animation so the screen slides out to the right.
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_right);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the blocking spinner so it is not left attached to a destroyed window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the home arrow included, is treated as back, so a pending reorder is
        // sent before the screen closes.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Customize aha toolbar setup
     */
    private void setAhaToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView titleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle("");
            // Builds the breadcrumb text as my-aha, then configure, then the title, separated by
            // backslashes.
            final String title1 = getString(R.string.my_aha_title) + " \\ ";
            final String title2 = getString(R.string.configure) + " \\ ";
            final String fullTitle = title1 + title2 + title;
            SpannableString spannableString = new SpannableString(fullTitle);
            // The whole text is first colored orange. The second span then turns everything up to
            // and including the last backslash grey, so only the final title segment stays orange.
            // For a title of Jazz, only the word Jazz is orange.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 0, fullTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.thirtyThreePercentWhite)), 0, fullTitle.lastIndexOf("\\") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleTextView.setText(spannableString);
            toolbar.setNavigationIcon(R.drawable.ic_left_arrow_orange);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The reorder is queued before the activity finishes. Its reply comes back through
        // stationListCallback.
        if (adapter != null) {
            if (didUserReorderedStation()) {
                sendStationReorderRequestToServer(adapter.getItems());
            }
        }
        super.onBackPressed();
    }

    /**
     * False when there is no grid. Otherwise the grid's own rearranged flag decides.
     */
    boolean didUserReorderedStation() {
        boolean result = false;
        if (mGridView != null) {
            result = mGridView.isCellItemsRearranged();
        }
        return result;
    }

    /**
     * Converts the given tiles back into station info objects, with each row id narrowed to int as
     * the order. It marks the result as edited, then asks the server to delete them. A null or
     * empty list sends nothing and leaves the result code alone.
     */
    void sendStationDeleteRequestToServer(List itemList) {
        if (itemList != null && itemList.size() > 0) {
            List<MyAhaConfigStationInfoImpl> infoImpls = new ArrayList<MyAhaConfigStationInfoImpl>();
            for (int i = 0; i < itemList.size(); i++) {
                AdapterDataListEdit adapterData = (AdapterDataListEdit) itemList.get(i);
                MyAhaConfigStationInfoImpl stationInfo = new MyAhaConfigStationInfoImpl();
                stationInfo.setStationOrder((int) adapterData.getRowId());
                stationInfo.setStationId(adapterData.getSmId());
                stationInfo.setStationName(adapterData.getTitle());
                stationInfo.setStationIconUrl(adapterData.getImageURL());
                infoImpls.add(stationInfo);
            }
            updateEditHappen();
            StationManagerImpl.Instance.myAhaConfigStationDelete(infoImpls, configURL, stationListCallback);
        }
    }

    /**
     * Sends the whole list in its current grid order. Each entry still carries the order number it
     * had when loaded, because row ids are not renumbered after a drag. The caller is marked
     * edited, and the reply reloads the grid.
     */
    void sendStationReorderRequestToServer(List itemList) {
        if (itemList != null && itemList.size() > 0) {
            List<MyAhaConfigStationInfoImpl> infoImpls = new ArrayList<MyAhaConfigStationInfoImpl>();
            for (int i = 0; i < itemList.size(); i++) {
                AdapterDataListEdit adapterData = (AdapterDataListEdit) itemList.get(i);
                MyAhaConfigStationInfoImpl stationInfo = new MyAhaConfigStationInfoImpl();
                stationInfo.setStationOrder((int) adapterData.getRowId());
                stationInfo.setStationId(adapterData.getSmId());
                stationInfo.setStationName(adapterData.getTitle());
                stationInfo.setStationIconUrl(adapterData.getImageURL());
                infoImpls.add(stationInfo);
            }
            updateEditHappen();
            StationManagerImpl.Instance.myAhaConfigStationReorder(infoImpls, configURL, stationListCallback);
        }
    }

    /**
     * Grid adapter whose tiles each carry a delete button. Dragging and the rearranged flag come
     * from BaseDynamicGridAdapter and the grid view.
     */
    public class EditGridDynamicAdapter extends BaseDynamicGridAdapter {

        public EditGridDynamicAdapter(Context context, List<?> items, int columnCount) {
            super(context, items, columnCount);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new tile is inflated for every position and convertView is never reused, so the
            // holder is always fresh.
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.view_featured_image_tile_aha_two, null);
            convertView.setTag(new EditGridDynamicHolder(convertView));
            EditGridDynamicHolder holder = (EditGridDynamicHolder) convertView.getTag();
            holder.build((AdapterDataListEdit) getItem(position));
            // The delete button is shown on every tile, whether or not the grid is in edit mode.
            convertView.findViewById(R.id.station_delete).setVisibility(View.VISIBLE);
            // Captured per tile so the click finds its row by identity rather than by title.
            final AdapterDataListEdit tappedItem = (AdapterDataListEdit) getItem(position);
            convertView.findViewById(R.id.station_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "Station Delete Clicked");
                    // The delete button's parent must be the RelativeLayout that holds the title
                    // view. A tile with an empty title opens no dialog.
                    if (view.getParent() != null) {
                        TextView stationTitleView = (TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.textView0);
                        if (stationTitleView != null) {
                            String stationName = TextUtils.isEmpty(stationTitleView.getText()) ? null : stationTitleView.getText().toString();
                            if (!TextUtils.isEmpty(stationName)) {
                                // Finds the tapped tile by the item bound to this view, so two
                                // stations with the same title resolve to the tapped one.
                                for (int i = 0; i < dataToAdapter.size(); i++) {
                                    AdapterDataListEdit adapterDataList = dataToAdapter.get(i);
                                    String presetTitle = adapterDataList.getTitle();
                                    if (adapterDataList == tappedItem) {
                                        showRemovePresetDialog(MyAhaConfigEditTilesActivity.this, adapterDataList, stationName);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * Confirms removal of one station by name. Cancel only closes the dialog, and
         * setCancelable(false) means it cannot be dismissed outside the buttons.
         */
        private void showRemovePresetDialog(final Activity activityContext, final AdapterDataListEdit adapterDataListEdit, final String stationName) {

            String message = activityContext.getString(R.string.message_text_remove_my_aha_list, stationName);
            new androidx.appcompat.app.AlertDialog.Builder(activityContext)
                    .setTitle(activityContext.getString(R.string.text_remove_button) + " ?")
                    .setMessage(message)
                    .setPositiveButton(activityContext.getString(R.string.text_remove_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Log.d(TAG, "Station :: " + stationName + " Deleted!!!");
                            if (activityContext != null) {
                                MyAhaConfigEditTilesActivity myAhaConfigEdit = (MyAhaConfigEditTilesActivity) activityContext;
                                // The delete request goes to the server first, and then the tile
                                // is removed locally without waiting for the reply. The reply then
                                // redraws the grid from the server's list.
                                myAhaConfigEdit.sendStationDeleteRequestToServer(Arrays.asList(
                                        adapterDataListEdit
                                ));
                            }
                            remove(adapterDataListEdit);
                        }
                    })
                    .setNegativeButton(activityContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

        }

        /**
         * Holds the tile's title and image views. It is built per inflated view and filled by
         * build.
         */
        public class EditGridDynamicHolder {

            private TextView stationTitle;
            private ImageView stationImage;

            private EditGridDynamicHolder(final View view) {
                stationTitle = view.findViewById(R.id.textView0);
                stationImage = (ImageView) view.findViewById(R.id.imageView);
            }

            void build(AdapterDataListEdit gridItem) {
                if (gridItem != null) {
                    stationTitle.setText(gridItem.getTitle());
                    // Picasso shows the tile placeholder while loading. A null URL becomes the
                    // text null through String.valueOf.
                    Picasso.get().load(String.valueOf(gridItem.getImageURL())).placeholder(R.drawable.aha_tile_300).into(stationImage);
                }
            }
        }
    }

    /**
     * One grid row. rowId holds the station's server order, smId its station id, and the title and
     * image URL come from the same server record.
     */
    public class AdapterDataListEdit {
        long rowId;
        String title;
        String imageURL;
        String smId = null;

        AdapterDataListEdit(long rId, String img, String txt, String uri) {
            rowId = rId;
            imageURL = img;
            title = txt;
            smId = uri;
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

        public String getSmId() {
            return smId;
        }

        public void setSmId(String smId) {
            this.smId = smId;
        }

        /**
         * True only when both the title and the station id match, ignoring case. Nothing in this
         * class calls it.
         */
        public boolean contentEquals(AdapterDataListEdit adapterDataListEdit) {
            boolean contentEqual = false;
            if (adapterDataListEdit.getTitle().equalsIgnoreCase(getTitle()) && adapterDataListEdit.getSmId().equalsIgnoreCase(getSmId())) {
                contentEqual = true;
            }
            return contentEqual;
        }
    }

    /**
     * Layout passes need no handling here, even though onCreate registers this listener.
     */
    @Override
    public void onGlobalLayout() {
    }
}
