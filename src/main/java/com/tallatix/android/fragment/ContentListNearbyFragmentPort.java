/*
 * Shows the nearby-content list for the current user station and keeps its highlighted row,
 * results title and provider logo in step with the current content. Rows come from the content
 * provider through a CursorLoader. onResume registers for content and player-state events and
 * starts a 15-second timer; on each tick the timer recomputes every row's relevance text on a
 * background thread and then restarts the same loader, and onPause undoes all of it.
 * onContentChanged and onStateChanged come from the notifiers and post their work to the UI
 * thread, while onLoadFinished swaps the cursor into the adapter, sometimes adding one in-memory
 * row for ghost content. A click on a row sets and plays that content off the UI thread and then
 * opens the player screen; the host must be NearByListActivity, whose views and dialogs the
 * fragment reads and toggles throughout.
 */
package com.tallatix.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.tallatix.IConstants;
import com.tallatix.android.adapter.ContentListNearbyCursorAdapterPort;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.NearByListActivity;
import com.tallatix.android.app.activity.PlayerActivity;
import com.tallatix.android.app.util.PlayerStateUpdater;
import com.tallatix.android.content.ContentModelCpHelper;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.sdk.AndroidExtensions.PlayerStateChangeNotifier;
import com.tallatix.java.sdk.LatLongLocation;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.LatLongLocationImpl;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.ContentModel;
import com.tallatix.model.manager.ContentModelManager;
import com.tallatix.util.StationUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own loader callbacks, content listener and player-state listener; the content and
 * player-state registrations last only from onResume to onPause.
 */
public class ContentListNearbyFragmentPort extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>, IConstants, CurrentContent.OnContentChangedListener,

        PlayerStateUpdater.Listener, PlayerStateChangeNotifier.OnPlayerStateChangeListener {

    private static final String TAG = ContentListNearbyFragmentPort.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final Uri TABLE_URI = ContentModelCpHelper.CONTENT_URI;
    /**
     * The single placeholder is bound to the user station id in onCreateLoader, and rows flagged
     * as deleted are left out.
     */
    private static final String WHERE_CLAUSE = "UsrStationId = ? and IsDeleted = 0";
    /**
     * Column order matters beyond the query: onLoadFinished builds its ghost MatrixCursor from
     * this same array and fills the row values in exactly this order, so adding or moving a column
     * means changing that row as well.
     */
    private static final String[] QUERY_COLUMNS = new String[]{"_id",
            "ImageURL", "Title", "Description1",
            "Description2", "RelevanceInfo", "ContentProviderImageURL",
            "IsLastPlayedContent", "ContentProviderLogoURL", "ContentRating",
            "ContentReviewCount", "StreetAddress", "Time",
            "Latitude", "Longitude", "ContentId"};
    /**
     * Rows arrive in stored SortOrderIndex order, and that is the order in which onContentChanged
     * matches positions and scrolls.
     */
    private static final String ORDER_BY = "SortOrderIndex";

    public boolean scrollEnd = false;
    public ListView mListView;
    private ContentListNearbyCursorAdapterPort mListAdapter;
    private ItemClickListener mItemClickListener;
    private TextView mResultsFountTextTitle;
    private ImageView mContentProviderLogo;
    /**
     * Both heights are taken in onLoadFinished after each cursor swap; the item height is the
     * measured height of row 0 alone.
     */
    private int mContentListViewHeight;
    private int mContentListItemHeight;
    private boolean tempDialogDismiss = false;
    private boolean fragmentOnLaunch = false;
    private boolean contentChanged = false;
    /**
     * Set when null content arrives while the activity's own loading dialog is already showing, so
     * the next non-null content closes that dialog instead of the local one; cleared after that
     * dismissal.
     */
    private boolean dialogToDismiss = false;
    /**
     * Lock for cancelDistanceUpdateTimer, which checks, cancels and clears distanceUpdateTimer as
     * one step.
     */
    private Object mLockTimer = new Object();
    /**
     * Non-null only between startDistanceUpdateTimer and the next cancel; onResume starts it and
     * onPause cancels it.
     */
    private Timer distanceUpdateTimer = null;
    private boolean isLastReached = false;
    /**
     * Local loading spinner created by onContentChanged when null content arrives and the activity
     * shows no dialog of its own; it is dismissed and cleared when content arrives, or in
     * onDestroy.
     */
    private ProgressDialog contentDialog = null;
    private ProgressDialog mDialog = null;

    /**
     * Built with this fragment as its listener, so its updates land in onViewStateChanged; it is
     * started in onResume and stopped in onPause.
     */
    private final PlayerStateUpdater mPlayStateViewHandler = new PlayerStateUpdater(this);
    /**
     * Cached in onCreateView; LoaderReset fetches it again if it is still null.
     */
    private LoaderManager loaderManager = null;
    boolean isLBSStation = false;
    /**
     * To know the state of mListView
     */
    int mListViewScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public ContentListNearbyFragmentPort() {
    }

    /**
     * Builds an instance with no arguments bundle, so the getArguments() value passed to the
     * loader is null.
     */
    public static ContentListNearbyFragmentPort init() {

        ContentListNearbyFragmentPort fragobj = new ContentListNearbyFragmentPort();
        return fragobj;
    }

    /**
     * Builds a spinner dialog without showing it, anchored to the bottom of the screen.
     * FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it, and
     * clearing FLAG_DIM_BEHIND leaves the list undimmed.
     */
    private ProgressDialog getDialog() {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading) + "...");
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without being attached to the container; the fragment manager
        // attaches the returned view.
        View foundView = inflater.inflate(R.layout.content_list, container, false);

        // Every cast here assumes the host is NearByListActivity, and any other host fails with
        // ClassCastException. These four steps show the fragment area and the player list layout
        // and hide the seek bar and the full content view, each only when the activity has that
        // view.
        if (((NearByListActivity) getActivity()).mFragmentView != null) {
            ((NearByListActivity) getActivity()).mFragmentView
                    .setVisibility(View.VISIBLE);
        }
        if (((NearByListActivity) getActivity()).mSeekBarView != null) {
            ((NearByListActivity) getActivity()).mSeekBarView
                    .setVisibility(View.GONE);
        }

        if (((NearByListActivity) getActivity()).mFullContentViewLayout != null) {
            ((NearByListActivity) getActivity()).mFullContentViewLayout
                    .setVisibility(View.GONE);
        }
        if (((NearByListActivity) getActivity()).mPlayerListViewLayout != null) {
            ((NearByListActivity) getActivity()).mPlayerListViewLayout
                    .setVisibility(View.VISIBLE);
        }

        mContentProviderLogo = (ImageView) foundView.findViewById(R.id.contentProviderImageView);
        mResultsFountTextTitle = (TextView) foundView.findViewById(R.id.results_found_text);
        mListView = (ListView) foundView.findViewById(android.R.id.list);
        RelativeLayout mListViewHeader = (RelativeLayout) foundView.findViewById(R.id.nearby_header);
        // The nearby header is shown and the generic list header hidden, each only when the layout
        // contains it.
        if (mListViewHeader != null) {
            mListViewHeader.setVisibility(View.VISIBLE);
        }
        /**
         * Create Adapter and connect to listview.
         */
        mListAdapter = new ContentListNearbyCursorAdapterPort(getActivity(), null, 0);
        mListView.setAdapter(mListAdapter);

        RelativeLayout mHelperView = (RelativeLayout) foundView.findViewById(R.id.list_header);
        if (mHelperView != null) {
            mHelperView.setVisibility(View.GONE);
        }
        /**
         *
         * Start Loader.( To load cursor which asynchronously loads content from
         * ContentModelCpHelper and report content to this fragment )
         */

        loaderManager = getLoaderManager();

        if (loaderManager != null) {
            // Every restartLoader call in this class uses the same loader id, so each one replaces
            // this loader's query rather than starting a second loader. fragmentOnLaunch is set
            // only once a loader manager exists.
            loaderManager.initLoader(11, getArguments(),
                    this);
            fragmentOnLaunch = true;
        }

        /**
         * Implement Listener to know the click on content item.
         */
        mItemClickListener = new ItemClickListener(this);
        mListView.setOnItemClickListener(mItemClickListener);
        // Only the scroll state is recorded. scrollToCenterCurrentContentPosition reads it so the
        // list is not moved while the user is dragging or flinging.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mListViewScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        return foundView;

    }

    /**
     * To know the state of listview.
     */
    private boolean IsListViewScrollStateIsIdle() {

        return (mListViewScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ALog.d(TAG, " In onResume()");

        /**
         * Setup for receiving player state change events.
         */
        PlayerStateChangeNotifier.Instance.addListener(this);
        /**
         * Start Player State View Update.
         */
        mPlayStateViewHandler.start();

        /**
         * To receive content update notifications on the UI Thread from Model.
         */
        CurrentContent.Instance.add(this);
        // The first refresh runs 15 s after resume and then every 15 s until onPause cancels the
        // timer.
        cancelDistanceUpdateTimer();
        startDistanceUpdateTimer(15000);
    }

    /**
     * Replaces any running timer with a new java.util.Timer. Its task runs on the timer's own
     * background thread, so the database reads and writes inside it stay off the UI thread.
     */
    private void startDistanceUpdateTimer(int updateInterval) {
        cancelDistanceUpdateTimer();
        distanceUpdateTimer = new Timer();

        TimerTask doDistanceUpdate = new TimerTask() {
            @Override
            public void run() {

                // The station id is worked out again on every tick, so a station change between
                // ticks is picked up without restarting the timer.
                String usrStationId = getUsrStationId();
                ALog.i(TAG, "startDistanceUpdateTimer() : for station " + usrStationId);

                List<ContentModel> contentModelList = ContentModelDao.Instance.getContentListByUsrStationId(usrStationId, false);
                /**
                 * Refresh the relevance info of each content from its time and location
                 */
                for (int i = 0; i < contentModelList.size(); i++) {
                    // A missing time becomes 0, and a location is built only when both latitude
                    // and longitude are present; otherwise null is passed to the relevance helper.
                    // Rows that carry custom JSON parameters keep their stored relevance text.
                    long contentTime = 0;
                    if (contentModelList.get(i).getTime() != null)
                        contentTime = contentModelList.get(i).getTime();
                    LatLongLocationImpl contentLocation = null;
                    if ((contentModelList.get(i).getLatitude() != null)
                            && (contentModelList.get(i).getLongitude() != null)) {
                        contentLocation = new LatLongLocationImpl(contentModelList.get(i).getLatitude(),
                                contentModelList.get(i).getLongitude());
                    }
                    if (contentModelList.get(i).getCustomParamsAsJson() == null) {
                        String relevanceInfo = ContentImplHelper.getRelevanceInfoLBSNotTraffic(contentModelList.get(i).getRelevanceInfo(),
                                ProtocolTransactionManager.getInstance().getLocale(), contentTime, contentLocation);
                        contentModelList.get(i).setRelevanceInfo(relevanceInfo);
                    }
                }
                // Every model, whether its text changed or not, is written back through
                // ContentModelManager under the same station id.
                for (ContentModel contentModel : contentModelList) {
                    ContentModelManager.Instance.processContentModelUpdate(usrStationId, contentModel);
                }

                // getActivity() is null once the fragment is detached, and then the tick ends
                // without a refresh. Otherwise the loader restart is posted to the UI thread so
                // the list queries again and shows the new relevance text.
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            final LoaderManager lm = getLoaderManager();
                            if (lm != null) {
                                lm.restartLoader(11,
                                        getArguments(), ContentListNearbyFragmentPort.this);
                            }
                        }
                    });
                }
            }
        };

        // Delay and period are both the interval, so nothing runs at the moment the timer starts.
        long delay = updateInterval;
        long period = updateInterval;
        distanceUpdateTimer.schedule(doDistanceUpdate, delay, period);
    }

    /**
     * Cancels pending and future runs, purges them from the queue and drops the reference; when no
     * timer exists the call does nothing.
     */
    private void cancelDistanceUpdateTimer() {
        synchronized (mLockTimer) {
            if (distanceUpdateTimer != null) {
                ALog.i(TAG, "cancelDistanceUpdateTimer()");
                distanceUpdateTimer.cancel();
                distanceUpdateTimer.purge();
                distanceUpdateTimer = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        ALog.d(TAG, " In onPause()");

        // Undoes each registration made in onResume, so no timer tick, player event or content
        // event reaches a paused fragment.
        cancelDistanceUpdateTimer();
        PlayerStateChangeNotifier.Instance.removeListener(this);
        mPlayStateViewHandler.stop();

        /**
         * Stop receiving content updates on the UI thread from Content Model.
         */
        CurrentContent.Instance.remove(this);
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the local spinner's window from outliving the fragment.
        if (contentDialog != null && contentDialog.isShowing()) {
            contentDialog.dismiss();
        }
        contentDialog = null;
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onContentChanged(final ContentImpl newContent) {

        // Notifications may arrive off the UI thread, so all view work is posted to it; nothing is
        // done when the fragment has no activity.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                NearByListActivity nv = (NearByListActivity) getActivity();

                // Null content means loading is still under way. If the activity's own dialog is
                // already up, it stays up and is marked for dismissal on the next content.
                // Otherwise a local cancelable spinner is shown, and only one can exist at a time
                // because it is built only while contentDialog is null.
                if (newContent == null) {

                    if (nv != null &&
                            nv.mLoadAnimation != null &&
                            (nv.mLoadAnimation.getDialog() != null) &&
                            (nv.mLoadAnimation.getDialog().isShowing())) {
                        dialogToDismiss = true;
                        ALog.d(TAG, "onContentChanged newContent is null, Loading Dialog is already Showing");
                    } else {
                        ALog.d(TAG, "onContentChanged newContent is null, Local Loading Dialog is Created and shown");
                        if (contentDialog == null) {
                            contentDialog = new ProgressDialog(getActivity());
                            contentDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            contentDialog.setMessage(getString(R.string.loading) + "...");
                            contentDialog.setCancelable(true);
                            contentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                                    // Back on the local spinner finishes the host activity and
                                    // closes the dialog; returning false still lets the dialog
                                    // handle the key itself.
                                    if (keyCode == KeyEvent.KEYCODE_BACK
                                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                                        if (getActivity() != null) {
                                            ((NearByListActivity) getActivity()).finish();
                                            contentDialog.dismiss();
                                        }

                                    }
                                    return false;
                                }
                            });

                            contentDialog.show();
                        }
                    }
                }

                // From here on only non-null content is handled, and only while the fragment is
                // attached.
                if (isAdded()) {

                    if (newContent != null && isAdded()) {
                        if (getLoaderManager() != null) {
                            contentChanged = true;
                        }
                        // One loading dialog is closed per arrival: the activity's dialog when an
                        // earlier null content marked it, or else the local spinner if it is
                        // showing.
                        if (nv != null &&
                                nv.mLoadAnimation != null &&
                                (nv.mLoadAnimation.getDialog() != null) &&
                                (nv.mLoadAnimation.getDialog().isShowing())) {
                            ALog.d(TAG, "onContentChanged newContent, NearByListActivity Loading Dialog is Already Showing - dialogToDismiss - " + dialogToDismiss);
                            if (dialogToDismiss) {
                                ALog.d(TAG, "onContentChanged newContent, NearByListActivity Loading Dialog is dismissed");
                                nv.mLoadAnimation.dismiss();
                                nv.mLoadAnimation = null;
                                dialogToDismiss = false;
                            }
                        } else {
                            if (contentDialog != null && contentDialog.isShowing()) {
                                ALog.d(TAG, "onContentChanged newContent, Local Loading Dialog is dismissed");
                                contentDialog.dismiss();
                                contentDialog = null;
                            }
                        }

                        // When the full content view has been loaded once, the player list layout
                        // receives the new content and the flag is cleared, so this happens once
                        // per full-view load.
                        if (getActivity() != null && ((NearByListActivity) getActivity()).isFullContentViewLoadedOnce) {
                            if (((NearByListActivity) getActivity()).mPlayerListViewLayout != null)
                                ((NearByListActivity) getActivity()).mPlayerListViewLayout.updateContentViews(newContent);
                            ((NearByListActivity) getActivity()).isFullContentViewLoadedOnce = false;
                        }

                        URL mContentProviderUrl = newContent.getContentProviderLogoURL();
                        // Marker contents carry the title to show: a ContentId of RESULTS_FOUND,
                        // or a source of "No results." or "Station unavailable". That title is
                        // also stored on the activity, so later updates and onLoadFinished reuse
                        // it.
                        if (newContent.getContentId() != null && newContent.getContentId().equalsIgnoreCase("RESULTS_FOUND") || newContent.getSource().equalsIgnoreCase("No results.") || newContent.getSource().equalsIgnoreCase("Station unavailable")) {
                            mResultsFountTextTitle.setText(newContent.getTitle());
                            ((NearByListActivity) getActivity()).setNearbyResultsFoundTitle(newContent.getTitle());
                        } else {
                            // Otherwise a title already stored on the activity wins. Failing that,
                            // the adapter row count is shown: 7 rows gives "7" followed by the
                            // results-found string, and 0 rows gives empty text.
                            String recdResultsTitle = ((NearByListActivity) getActivity()).getNearbyResultsFoundTitle();
                            if (recdResultsTitle != null && !recdResultsTitle.isEmpty()) {
                                mResultsFountTextTitle.setText(((NearByListActivity) getActivity()).getNearbyResultsFoundTitle());
                            } else {
                                int resultsCount = mListAdapter.getCount();
                                if (resultsCount >= 0) {
                                    if (resultsCount == 0) {
                                        mResultsFountTextTitle.setText("");
                                    } else {
                                        String resultsTxt = Integer.toString(resultsCount) + " " + getActivity().getResources().getString(R.string.text_results_found);
                                        mResultsFountTextTitle.setText(resultsTxt);
                                    }
                                }
                            }
                        }
                        if (mContentProviderUrl != null && mContentProviderLogo != null) {

                            // Picasso loads the provider logo asynchronously into the header image
                            // and shows the placeholder until the logo arrives.
                            Picasso.get().load(String.valueOf(mContentProviderUrl)).placeholder(R.drawable.aha_tile_300).into(mContentProviderLogo);
                        }

                        // Scans every adapter row for one whose Title and ContentId both match the
                        // new content, ignoring case. getItem moves the shared cursor to row i, so
                        // the recorded position is i; the last match wins, and 0 is used when
                        // nothing matches.
                        int position = 0;
                        for (int i = 0; i < mListAdapter.getCount(); i++) {
                            Cursor cursor = (Cursor) mListAdapter.getItem(i);
                            if (cursor != null && (!cursor.isClosed())) {
                                int titleColumn = cursor.getColumnIndex("Title");
                                int contentIdColumn = cursor.getColumnIndex("ContentId");
                                String cursorTitleString = cursor.getString(titleColumn);
                                String cursorContentIdString = cursor.getString(contentIdColumn);
                                if (cursorTitleString != null && cursorContentIdString != null && cursorTitleString.equalsIgnoreCase(newContent.getTitle()) && cursorContentIdString.equalsIgnoreCase(newContent.getContentId())) {
                                    position = cursor.getPosition();
                                }
                            }
                        }

                        ALog.d(TAG, "OnContentChanged - Position - " + position);
                        // Scrolls only when the matched row lies outside the visible range.
                        ensureVisible(mListView, position);

                        // The station title decides whether the description lines are recolored
                        // too, which happens only when it equals the weather string resource.
                        StationImpl station = CurrentStation.Instance.getStation();
                        String stationTitle = null;
                        if (station != null) {
                            StationDescription stationDescription = station.getStationDescription();
                            if (stationDescription != null) {
                                stationTitle = stationDescription.getTitleName();
                            }
                        }
                        // Only rows currently laid out are touched. The matching row gets an
                        // orange title, a bordered image and, when a provider image URL exists,
                        // that image in its rating view. Every other row that has a title is reset
                        // to a white title and a transparent image background.
                        for (int i = 0; i < mListView.getChildCount(); i++) {
                            View view = mListView.getChildAt(i);
                            if (view != null) {
                                String newContentProviderImageURL = null;
                                if (newContent.getContentProviderImageURL() != null) {
                                    newContentProviderImageURL = newContent.getContentProviderImageURL().toString();
                                }
                                if ((((TextView) view.findViewById(R.id.txtContentTitle)) != null) && !TextUtils.isEmpty(((TextView) view.findViewById(R.id.txtContentTitle)).getText())) {
                                    if (((TextView) view.findViewById(R.id.txtContentTitle)).getText().toString().equalsIgnoreCase(newContent.getTitle()) && ((TextView) view.findViewById(R.id.txtContentId)).getText().toString().equalsIgnoreCase(newContent.getContentId())) {
                                        ((TextView) view.findViewById(R.id.txtContentTitle)).setTextColor(getResources().getColor(R.color.orange));
                                        ((ImageView) view.findViewById(R.id.stationArt)).setBackgroundResource(R.drawable.nearby_list_item_border);
                                        if (newContentProviderImageURL != null && !TextUtils.isEmpty(newContentProviderImageURL)) {
                                            if ((ImageView) view.findViewById(R.id.contentRatingImage) != null) {
                                                Picasso.get().load(newContentProviderImageURL).placeholder(R.drawable.aha_tile_300).into(((ImageView) view.findViewById(R.id.contentRatingImage)));
                                            }
                                        }
                                        if (stationTitle != null && stationTitle.equalsIgnoreCase(getResources().getString(R.string.weather))) {
                                            Activity mainActivity = getActivity();
                                            if (mainActivity != null) {
                                                ((TextView) view.findViewById(R.id.contentDescription)).setTextColor((ContextCompat.getColor(mainActivity, R.color.orange)));
                                                ((TextView) view.findViewById(R.id.contentDescription2)).setTextColor((ContextCompat.getColor(mainActivity, R.color.orange)));
                                            }
                                        }
                                    } else {
                                        ((TextView) view.findViewById(R.id.txtContentTitle)).setTextColor(getResources().getColor(R.color.white));
                                        ((ImageView) view.findViewById(R.id.stationArt)).setBackgroundColor(getResources().getColor(R.color.transparent));
                                        if (stationTitle != null && stationTitle.equalsIgnoreCase(getResources().getString(R.string.weather))) {
                                            Activity mainActivity = getActivity();
                                            if (mainActivity != null) {
                                                ((TextView) view.findViewById(R.id.contentDescription)).setTextColor(ContextCompat.getColor(mainActivity, R.color.fiftyfourPercentWhite));
                                                ((TextView) view.findViewById(R.id.contentDescription2)).setTextColor(ContextCompat.getColor(mainActivity, R.color.fiftyfourPercentWhite));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Public hook that runs the query again under the same loader id, fetching the loader manager
     * first if onCreateView never cached one.
     */
    public void LoaderReset() {

        ALog.d(TAG, "ContentListFragmentPort - LoaderReset()");
        if (loaderManager == null)
            loaderManager = getLoaderManager();
        loaderManager
                .restartLoader(11,
                        getArguments(), this);
    }

    @Override
    public void onViewStateChanged(PlayerStateUpdater.ViewState newState) {
        NearByListActivity activity = (NearByListActivity) getActivity();
    }

    /**
     * Chooses the user station id from the player's latest station id and the current station.
     * When the latest id contains NEW, that text is replaced with an empty string through
     * Util.replace. The current station's unmangled id wins only if it equals the latest id, NEW
     * included, ignoring case; otherwise the stripped latest id wins. When the latest id is null
     * or lacks NEW, the unmangled current id is returned, and it can be null.
     */
    private static String getUsrStationId() {
        String usrStationId = null;
        StationImpl station = CurrentStation.Instance.getStation();
        String latestStationId = NewStationPlayerImpl.getInstance().mLatestStationId;
        String newLatestStationId;
        if (latestStationId != null && latestStationId.contains("NEW")) {
            newLatestStationId = Util.replace(latestStationId, "NEW", "");
        } else {
            newLatestStationId = null;
        }
        String stationId = (station != null) ? station.getStationId() : null;
        String currentStationId = KlugeUtil.unmangleStationId(stationId);
        if ((newLatestStationId != null) && (currentStationId != null) &&
                latestStationId.equalsIgnoreCase(currentStationId)) {
            usrStationId = currentStationId;
        } else if (newLatestStationId != null) {
            usrStationId = newLatestStationId;
        } else {
            usrStationId = currentStationId;
        }
        return usrStationId;
    }

    /**
     * Loader call back methods implementation.
     *
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The id is read when the loader is created, so each restartLoader picks up the station
        // that is current at that moment.
        String usrStationId = getUsrStationId();

        String[] whereParams = new String[]{usrStationId};

        // When there is no station id, an idle loader that never delivers data is returned and the
        // list is not queried.
        if (TextUtil.isEmpty(usrStationId))
            return new Loader<Cursor>(getActivity());

        return new CursorLoader(getActivity(), TABLE_URI, QUERY_COLUMNS,
                WHERE_CLAUSE, whereParams, ORDER_BY);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {


        // When the activity requires station authorization, the delivered cursor is not shown and
        // the adapter is cleared instead; the results title below is still updated.
        if (((NearByListActivity) getActivity()).isInactiveStationAuthRequired()) {

            onLoaderReset(null);

        } else {

            // Ghost content has no table row, so a one-row MatrixCursor built from it in
            // QUERY_COLUMNS order is appended after the loaded rows. That row is always last,
            // which ItemClickListener relies on to recognize it. It is flagged as last played; a
            // missing provider image URL becomes the text "null", a missing logo URL becomes empty
            // text, and missing coordinates become 0.0.
            ContentImpl content = CurrentContent.Instance.getContent();
            if (content != null && content.getIsGhostContent()) {
                MatrixCursor matrixCursor;

                matrixCursor = new MatrixCursor(QUERY_COLUMNS);
                LatLongLocation contentLatLongLocation = content.getLatLongLocation();
                log("onLoadFinished - Matrix cursor Created ");
                matrixCursor.addRow(new Object[]{"155",
                        (content.getContentImageURL() != null) ? content.getContentImageURL().toString() : null, content.getTitle(), content.getDescription1(), content.getDescription2(), content.getRelevanceInfo(),
                        (content.getContentProviderImageURL() != null) ? content.getContentProviderImageURL().toString() : "null",
                        "1",
                        (content.getContentProviderLogoURL() != null) ? content.getContentProviderLogoURL().toString() : "",
                        String.valueOf(content.getContentRating()),
                        String.valueOf(content.getContentReviewCount()),
                        content.getStreetAddress(),
                        String.valueOf(content.getPublishedTime()),
                        String.valueOf((contentLatLongLocation != null) ? contentLatLongLocation.getLatitude() : 0.00),
                        String.valueOf((contentLatLongLocation != null) ? contentLatLongLocation.getLongitude() : 0.00),
                        content.getContentId()

                });

                log("onLoadFinished - Matrix cursor Created and added ROW ");
                Cursor mergeCursor = new MergeCursor(new Cursor[]{data, matrixCursor});
                log("onLoadFinished - Merge cursor Created and cursor merged ");

                mListAdapter.swapCursor(mergeCursor);

            } else {

                // For a plain load, if the activity's loading dialog is still showing, it is
                // closed by a message sent to the activity's handler 8 seconds later rather than
                // at once.
                mListAdapter.swapCursor(data);
                NearByListActivity nv = (NearByListActivity) getActivity();
                if (nv != null &&
                        nv.mLoadAnimation != null &&
                        (nv.mLoadAnimation.getDialog() != null) &&
                        (nv.mLoadAnimation.getDialog().isShowing())) {
                    if (nv.getHandler() != null) {
                        ALog.d(TAG, "onLoadFinished, NearByListActivity Loading Dialog is dismissed");
                        nv.getHandler().sendEmptyMessageDelayed(NearByListActivity.DISMISS_LOADING_DIALOG, 8 * 1000L);
                    }
                }
            }

            // Heights are read right after the swap; getHeight returns 0 until the list has been
            // laid out.
            mContentListViewHeight = mListView.getHeight();
            mContentListItemHeight = getItemHeightofListView(mListView, 1);
        }
        // Same title rule as in onContentChanged: a stored activity title first, then the row
        // count, with 0 rows giving empty text.
        String recdResultsTitle = ((NearByListActivity) getActivity()).getNearbyResultsFoundTitle();
        if (recdResultsTitle != null && !recdResultsTitle.isEmpty()) {
            mResultsFountTextTitle.setText(recdResultsTitle);
        } else {

            int resultsCount = mListAdapter.getCount();
            if (resultsCount >= 0) {
                if (resultsCount == 0) {
                    mResultsFountTextTitle.setText("");
                } else {
                    String resultsTxt = Integer.toString(resultsCount) + " " + getActivity().getResources().getString(R.string.text_results_found);
                    mResultsFountTextTitle.setText(resultsTxt);
                }
            }
        }
    }

    /**
     * Scrolls only when needed. Out-of-range positions are ignored, and -1 from the
     * visible-position getters means nothing is laid out yet, so the scroll is tried anyway. A
     * position from the first visible row up to, but not including, the last visible row is left
     * alone: with rows 4 to 9 visible, position 6 stays put and position 12 is scrolled.
     */
    public void ensureVisible(ListView listView, int pos) {
        if (listView == null) {
            return;
        }
        if ((pos < 0) || (pos >= listView.getCount())) {
            return;
        }
        int firstPos = listView.getFirstVisiblePosition();
        int lastPos = listView.getLastVisiblePosition();
        if ((firstPos == -1) || (lastPos == -1)) {
            scrollToCenterCurrentContentPosition(pos);
            return;
        }
        if ((pos >= firstPos) && (pos < lastPos)) {
            return;

        } else {
            scrollToCenterCurrentContentPosition(pos);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        /**
         * Release the cursor held by the adapter.
         */
        mListAdapter.swapCursor(null);

    }

    /**
     * To measure the height of listitem.
     */
    public int getItemHeightofListView(ListView listView, int numberOfItems) {
        // Builds a new row view for row 0 from the adapter and measures it with unbounded specs;
        // the result is 0 when the cursor has no first row.
        Cursor cursor = mListAdapter.getCursor();
        int listViewHeight = 0;
        View child = null;
        if (cursor.moveToPosition(0)) {
            child = this.mListAdapter.getView(0, null, listView);
        }
        if (child != null) {
            child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            listViewHeight += child.getMeasuredHeight();
        }
        return listViewHeight;
    }

    /**
     * To set selection at center of listview
     */
    public void scrollToCenterCurrentContentPosition(int position) {

        String positionInListView;

        ALog.d(TAG, "smoothScrollToPosition center - " + (mListView.getChildCount() - 2) / 2 + " ChildCount - " + mListView.getChildCount() + " FirstVisible-" + mListView.getFirstVisiblePosition() + " LastVisible-" + mListView.getLastVisiblePosition());

        // Nothing moves while the user is scrolling, judged by the state that the scroll listener
        // recorded.
        if (IsListViewScrollStateIsIdle()) {
            // Not Scrolling
            ALog.d(TAG, "User is Not Scrolling - Set visible Item");
            {
                // Acts only when the list holds more rows than it shows. With 20 rows, 6 children
                // and row 5 last visible, position 3 is at most 6/2, so row 0 is selected.
                // Position 10 lies past row 5 and not above 20-6+1=15, so row 10-3=7 moves to the
                // top. Position 18 is above 15, so row 18 itself is selected.
                if (mListView.getCount() > mListView.getChildCount()) {
                    if (mListView.getLastVisiblePosition() > position) {
                        if (position <= mListView.getChildCount() / 2) {
                            mListView.setSelection(0);
                        } else {
                            mListView.setSelection(position - mListView.getChildCount() / 2);
                        }
                        positionInListView = "Top";
                        ALog.d(TAG, "smoothScrollToPosition move to " + positionInListView);
                    } else {
                        if (position > mListView.getCount() - mListView.getChildCount() + 1) {
                            mListView.setSelection(position);
                        } else {
                            mListView.setSelection(position - mListView.getChildCount() / 2);
                        }
                        positionInListView = "Bottom";
                        ALog.d(TAG, "smoothScrollToPosition move to " + positionInListView);
                    }
                }
            }
        } else {
            ALog.d(TAG, "User is Scrolling - Avoiding to set visible Item");
        }
    }

    /**
     * Listens and handles clicks on content item.
     *
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * A weak reference, so the list's listener does not keep the fragment reachable; once the
         * reference is cleared, a click does nothing.
         */
        WeakReference<ContentListNearbyFragmentPort> mFragmentRef;

        public ItemClickListener(ContentListNearbyFragmentPort fragment) {

            super();

            mFragmentRef = new WeakReference<ContentListNearbyFragmentPort>(fragment);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(false);
            mFragmentRef.get();

            ContentListNearbyFragmentPort fragment = mFragmentRef
                    .get();
            if (fragment == null) {
                return;
            }
            // The adapter's cursor is moved to the clicked row, and all later reads come from
            // there.
            Cursor cursor = fragment.mListAdapter.getCursor();
            if ((cursor == null) || (!cursor.moveToPosition(position))) {
                return;
            }
            // The last row of a MergeCursor is the ghost row onLoadFinished adds for the current
            // content. Its _id names no database row, so the current content is used.
            boolean isGhostRow = cursor instanceof MergeCursor && position == cursor.getCount() - 1;
            // Regular rows are looked up by _id. A row whose model no longer exists is ignored,
            // and so is any click made while no station is current.
            ContentModel contentModel = isGhostRow ? null : ContentModelDao.Instance.getById(cursor
                    .getLong(cursor.getColumnIndex("_id")));
            StationImpl station = CurrentStation.Instance.getStation();
            final int isLastPlayed = cursor.getInt(cursor.getColumnIndex("IsLastPlayedContent"));
            if ((station != null) && (contentModel != null || isGhostRow)) {
                final ContentImpl content = isGhostRow ? CurrentContent.Instance.getContent() : StationUtil.contentImplFrom(station, contentModel);
                // Ghost content is already the current content, so the player's current content is
                // replaced only for other rows that are not flagged as last played.
                final boolean isCurrentlyPlayingContent = isGhostRow || (contentModel.isLastPlayedContent());
                if (content != null) {
                    // Player and database calls run on a new thread: the content is marked last
                    // played for the user station, and then playback is requested.
                    new Thread(new Runnable() {
                        public void run() {
                            if (!isCurrentlyPlayingContent) {
                                NewStationPlayerImpl.getInstance().setCurrentContent(content);
                            }
                            ContentModelDao.Instance.setLastPlayedContentForUsrStationId(ContentListNearbyFragmentPort.getUsrStationId(), content.getContentId(), true);
                            NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
                        }
                    }).start();
                }
                // Navigation does not wait for the playback thread. In this settings mode the list
                // is scrolled to the clicked row and the player opens through ActivityStarter.
                // Otherwise the activity is told of the click, the list view mode is recorded, and
                // PlayerActivity starts with started_by_lbs_station set.
                if (UserSettings.isHondaModeEnabled()) {
                    // Scroll the list to the current position of the list
                    fragment.mListView.setSelection(position);
                    ActivityStarter
                            .startPlayerActivity(fragment.getActivity());
                } else {

                    ((NearByListActivity) getActivity()).onClickListItem();
                    NearByListActivity.mLastViewMode = "LIST_VIEW";
                    Intent intent = new Intent(fragment.getActivity(),
                            PlayerActivity.class);
                    intent.putExtra("started_by_lbs_station", true);
                    fragment.getActivity().startActivity(intent);
                }
            }
        }
    }

    /**
     * Player State Change Notifications.
     */
    @Override
    public void onStateChanged(final PlaybackState state) {
        // State changes may come from any thread, so the update is posted to the UI thread and
        // skipped when the fragment is detached.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (((NearByListActivity) activity).mPlayerListViewLayout != null) {
                    ((NearByListActivity) activity).mPlayerListViewLayout
                            .updatePlayerStateViews(state);
                }
            }
        });
    }

    private static void log(String message) {
    }

}
