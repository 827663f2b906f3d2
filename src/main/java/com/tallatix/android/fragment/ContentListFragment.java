/*
 * Shows the rows of the current user station in a ListView. The rows come from a CursorLoader over
 * the content provider, and more rows are paged in at either end by asking the station for earlier
 * or later content. Loader id 11 starts in onCreateView and is restarted when the current content
 * changes or when the distance timer refreshes LBS rows. onLoadFinished then swaps in the cursor,
 * restores the scroll position after a page load and brings the last-played row into view. The
 * scroll listener, the page callbacks and onLoadFinished share the loading dialog and the flags
 * flag, loadLess, loadMore and tempDialogDismiss. onResume and onPause start and stop the player
 * state updater, the content listener and the timer as a pair.
 */
package com.tallatix.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.tallatix.IConstants;
import com.tallatix.android.adapter.ContentListCursorAdapter;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.PlayerActivity;
import com.tallatix.android.app.activity.honda.MiniPlayerActivity;
import com.tallatix.android.app.util.PlayerStateUpdater;
import com.tallatix.android.content.ContentModelCpHelper;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.util.AndroidUtil;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.LatLongLocationImpl;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.ContentModel;
import com.tallatix.model.manager.ContentModelManager;
import com.tallatix.util.StationUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own loader callbacks and current-content listener, so initLoader,
 * restartLoader and the listener registration in onResume all pass this.
 */
public class ContentListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        IConstants, CurrentContent.OnContentChangedListener, PlayerStateUpdater.Listener {

    private static final boolean DEBUG = false;
    private static final String TAG = "ContentListFragment";
    /**
     * Selects only the non-deleted rows of one user station. The single placeholder is bound to
     * the id chosen in onCreateLoader.
     */
    private static final String WHERE_CLAUSE = "UsrStationId = ? and IsDeleted = 0";
    private static final String ORDER_BY = "SortOrderIndex";
    /**
     * Set by onScroll when the first or last row is in view, and cleared when a request branch
     * runs, so the touch-scroll clause of the edge tests needs a fresh arrival at an edge before
     * it fires again.
     */
    public boolean         scrollEnd = false;
    private ListView mListView;
    private ImageView mContentProviderImageView;
    private ContentListCursorAdapter mListAdapter;
    private ItemClickListener mItemClickListener;
    /**
     * First visible position seen at the previous scroll state change, compared with the current
     * one to set mIsScrollingUp.
     */
    private int mLastFirstVisibleItem;
    /**
     * Static, so the row found for the current content is shared by all instances and kept between
     * clicks when no title matches.
     */
    private static int currentPosition = 0;
    /**
     * scroll, idle and fling hold AbsListView scroll states (0 idle, 1 touch scroll, 2 fling).
     * onScroll resets scroll and fling to 0, so scroll is still 1 at an idle state change only
     * when no onScroll came after the touch scroll began.
     */
    private int scroll = 0;
    private int idle = 0;
    private int fling = 0;
    /**
     * False while a page request is pending. The position clauses of the request tests require it,
     * and the page callbacks and onLoadFinished set it back to true.
     */
    private boolean flag = true;
    /**
     * loadLess and loadMore record which end was paged, so onLoadFinished moves the selection in
     * the matching direction.
     */
    private boolean loadLess = false;
    private boolean loadMore = false;
    /**
     * Half the span of visible positions, computed in onLoadFinished and used as the selection
     * offset after a page load.
     */
    private int halfVisibleView = 0;
    /**
     * Height of the list and of one row, both measured in onLoadFinished and used by
     * scrollToCenterCurrentContentPosition to center a row.
     */
    private int mContentListViewHeight;
    private int mContentListItemHeight;
    /**
     * True after onScroll or onDestroyView dismissed a loading dialog while a request may still be
     * pending. The scroll handler then shows a fresh dialog at an edge, and the completions clear
     * it.
     */
    private boolean tempDialogDismiss = false;

    private static final Uri TABLE_URI = ContentModelCpHelper.CONTENT_URI;

    /**
     * Set when the loader is first initialised, so the first finished load scrolls to the
     * last-played row.
     */
    private boolean fragmentOnLaunch = false;
    /**
     * Set when a content change restarts the loader, so the next finished load scrolls to the
     * last-played row.
     */
    private boolean contentChanged = false;

    /**
     * Projection handed to the CursorLoader. onLoadFinished reads IsLastPlayedContent by name, and
     * the click handler reads _id and Title by name.
     */
    private static final String[] QUERY_COLUMNS = new String[] {
            "_id",
            "ImageURL",
            "Title",
            "Description1",
            "RelevanceInfo",
            "ContentProviderImageURL",
            "IsLastPlayedContent",
            "ContentProviderLogoURL",
            "ContentProviderImageURL",
            "ContentRating",
            "ContentReviewCount",
            "StreetAddress",
            "Time"
    };

    // LBS Distance Update variables
    private Object mLockTimer = new Object();
    /**
     * Repeating timer that recomputes relevance info for LBS stations. It is null when no timer
     * runs.
     */
    private Timer distanceUpdateTimer = null;
    /**
     * Set by ensureVisible when the last-played row lies outside the visible range. While it is
     * true, onLoadFinished centers that row directly instead of testing visibility.
     */
    private boolean isLastReached = false;
    /**
     * Spinner shown while a page of earlier or later content loads. It is null when none is
     * showing.
     */
    private ProgressDialog mDialog = null;
    /**
     * True when the last scroll moved toward the top (the first visible position decreased). It
     * chooses which end the edge tests page.
     */
    private boolean mIsScrollingUp = true;

    private void updateContentProviderImage(Content content) {

    }

    /**
     * Creates the fragment with no arguments, so the Bundle passed to initLoader and restartLoader
     * is null unless the caller sets one.
     */
    public static ContentListFragment init() {
        final ContentListFragment fragment = new ContentListFragment();
        return fragment;
    }

    /**
     * Builds a bottom-aligned spinner without dimming. FLAG_NOT_TOUCH_MODAL lets touches outside
     * the dialog reach the list behind, so the user can keep scrolling while a page loads.
     */
    private ProgressDialog getDialog() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading) + "...");
        final Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The adapter starts without a cursor, and onLoadFinished supplies one.
        mListAdapter = new ContentListCursorAdapter(getActivity(), null, 0);
        final View v = inflater.inflate(R.layout.content_list, container, false);
        mListView = (ListView) v.findViewById(android.R.id.list);
        mListView.setAdapter(mListAdapter);

        mItemClickListener = new ItemClickListener(this);
        LoaderManager manager = getLoaderManager();
        if (manager != null) {
            // Every restartLoader call in this class reuses id 11, so restarts replace this
            // loader's query rather than adding a second one.
            manager.initLoader(11, getArguments(), this);
            fragmentOnLaunch = true;
        }
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
                // Compares the first visible position with the one from the last state change. For
                // example, 5 then 8 means the list moved down (mIsScrollingUp false), and an equal
                // value keeps the previous direction.
                if (absListView.getId() == mListView.getId()) {
                    final int currentFirstVisibleItem = mListView.getFirstVisiblePosition();

                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                        mIsScrollingUp = false;
                        ALog.d(TAG, "mIsScrollingUp: " + mIsScrollingUp);
                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                        mIsScrollingUp = true;
                        ALog.d(TAG, "mIsScrollingUp: " + mIsScrollingUp);
                    }
                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }
                // A touch scroll (1) is remembered in scroll and a fling (2) in fling, so a later
                // idle call can tell what preceded it.
                idle = scrollState;
                if (idle == 1) {
                    scroll = idle;
                }
                if (idle == 2) {
                    fling = idle;
                }

                // Looks up the current station's StationImpl afresh on each state change, to ask
                // whether earlier or later content exists.
                final String stationId = KlugeUtil.mangleStationId(CurrentStation.Instance.getStation().getStationId());
                final StationDescriptionImpl sd = new StationDescriptionImpl(stationId);
                final StationImpl station = StationManagerImpl.Instance.requestStation(sd);
                // First top test: true when the list is idle at position 0 with its first child
                // flush at 0 (or no children), or when a touch scroll ended idle with no onScroll
                // in between while scrollEnd is set and moving up. This block only re-shows a
                // dialog that onScroll dismissed, and only if earlier content is available. It
                // sends no request.
                if ((mListView.getFirstVisiblePosition() == 0 &&
                        (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() == 0)
                        && scrollState == 0)

                        || ((idle == 0 && scroll == 1) || (idle == 0 && scroll == 1 && (fling == 2)))
                        && scrollEnd && mIsScrollingUp) {
                    if (mDialog == null && tempDialogDismiss) {
                        if (station != null && station.isMorePreviousContentAvailable()) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            mDialog = getDialog();
                            mDialog.show();
                            tempDialogDismiss = false;
                        }
                    }

                } else if ((mListView.getChildAt(mListView.getChildCount() - 1)
                        .getBottom() == mListView.getHeight() && scrollState == 0)

                        || ((idle == 0 && scroll == 1) || (idle == 0 && scroll == 1 && (fling == 2)))
                        && scrollEnd && !mIsScrollingUp) {
                    if (mDialog == null && tempDialogDismiss) {
                        if (station != null && station.isMoreNextContentAvailable()) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            mDialog = getDialog();
                            mDialog.show();
                            tempDialogDismiss = false;
                        }
                    }
                }

                // Same top test as above, but the position clause also needs flag, so no second
                // request goes out while one is pending. This block sends the request.
                if ((mListView.getFirstVisiblePosition() == 0
                        && (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() == 0)
                        && flag && scrollState == 0)

                        || ((idle == 0 && scroll == 1) || (idle == 0 && scroll == 1 && (fling == 2))) && scrollEnd && mIsScrollingUp) {

                    // Cleared so that the touch-scroll clause needs a fresh onScroll at an edge
                    // before it can fire again.
                    scrollEnd = false;

                    ALog.d(TAG, "List Top Reached");
                    if (station != null && station.isMorePreviousContentAvailable()) {

                        flag = false;
                        loadLess = true;
                        ALog.d(TAG, " inside isMorePreviousContentAvailable: ");
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        mDialog = getDialog();
                        mDialog.show();
                        // The callback's dialog and flag changes are posted through runOnUiThread,
                        // and are skipped when the fragment has no activity, leaving flag false
                        // until onLoadFinished resets it.
                        station.requestMorePreviousContent(
                                new Station.CallbackMoreContent() {
                                    @Override
                                    public void onMoreContentResponse(Station arg0, ResponseStatus arg1) {

                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    ALog.d(TAG, "MoreContentresponse - CallBackDialog will be Dismissed - " + mDialog);
                                                    if (mDialog != null) {

                                                        mDialog.dismiss();
                                                        flag = true;
                                                        loadLess = false;
                                                        mDialog = null;
                                                    }
                                                    // Reached when onScroll had dismissed the dialog.
                                                    // Paging state is reset so the next edge can request
                                                    // again.
                                                    if (tempDialogDismiss) {
                                                        loadLess = false;
                                                        flag = true;
                                                        tempDialogDismiss = false;
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                    }

                } else if (mListView.getChildAt(mListView.getChildCount() - 1)
                        .getBottom() == mListView.getHeight() && flag && scrollState == 0

                        || ((idle == 0 && scroll == 1) || (idle == 0 && scroll == 1 && (fling == 2))) && scrollEnd && !mIsScrollingUp) {

                    scrollEnd = false;

                    if (station != null && station.isMoreNextContentAvailable()) {
                        flag = false;
                        loadMore = true;
                        ALog.d(TAG, " inside isMoreNextContentAvailable: ");
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        mDialog = getDialog();
                        mDialog.show();
                        // Completion mirrors the top case, resetting loadMore instead of loadLess.
                        // The rows themselves arrive through the content provider, which makes the
                        // loader deliver a new cursor.
                        station.requestMoreNextContent(
                                new Station.CallbackMoreContent() {
                                    @Override
                                    public void onMoreContentResponse(Station arg0, ResponseStatus arg1) {

                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mDialog != null) {

                                                        mDialog.dismiss();
                                                        flag = true;
                                                        loadMore = false;
                                                        mDialog = null;
                                                    }
                                                    if (tempDialogDismiss) {
                                                        loadMore = false;
                                                        flag = true;
                                                        tempDialogDismiss = false;
                                                    }

                                                }
                                            });
                                        }
                                    }
                                });
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Resets scroll and fling on every movement, so the idle-after-touch clause only
                // holds when the list did not move.
                scroll = 0;
                fling = 0;
                // For example, rows 20 to 29 visible out of 30 gives 20 + 10 == 30, so scrollEnd
                // is set. Scrolling away from an edge leaves it unchanged.
                if (((firstVisibleItem + visibleItemCount) == totalItemCount) || firstVisibleItem == 0)
                    scrollEnd = true;

                // Dismisses the spinner as soon as the list moves and records this in
                // tempDialogDismiss. The pending request still completes, and the scroll handler
                // can show the dialog again at an edge.
                if (mDialog != null && !tempDialogDismiss) {
                    mDialog.dismiss();
                    mDialog = null;
                    tempDialogDismiss = true;
                }

            }

        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Started here and stopped in onPause, so player state updates reach the fragment only
        // while it is resumed.
        mPlayStateViewHandler.start();

        // Registers for content changes, which restart the loader. It is removed again in onPause.
        CurrentContent.Instance.add(this);

        // Starts the timer after cancelling the previous timer
        cancelDistanceUpdateTimer();

        final StationImpl station = CurrentStation.Instance.getStation();
        // Only stations of class LBS get the timer. With 15 * 1000 the first run comes 15 s after
        // resume and then repeats every 15 s.
        if (station != null && StationClass.LBS.equals(station.getStationClass())) {
            startDistanceUpdateTimer(15 * 1000); // 15 secs
        }

    }

    private void startDistanceUpdateTimer(final int interval) {
        // cancels the previously running timer
        cancelDistanceUpdateTimer();
        // A cancelled Timer rejects new tasks, so each start builds a new Timer after cancelling
        // the old one.
        final Timer timer = distanceUpdateTimer = new Timer();
        final TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's own thread, so the database read and the model updates stay
                // off the UI thread, and only the loader restart is posted back.
                final String usrStationId = getUsrStationId();
                ALog.i(TAG, "startDistanceUpdateTimer() : for station " + usrStationId);
                List<ContentModel> list = ContentModelDao.Instance.getContentListByUsrStationId(usrStationId, false);
                for (int i = 0; i < list.size(); i++) {
                    // A missing time counts as 0, and a missing latitude or longitude gives a null
                    // location. Rows with custom parameter JSON keep their stored relevance info.
                    final long currentTime = (list.get(i).getTime() != null ? list.get(i).getTime() : 0);
                    final LatLongLocationImpl location = (list.get(i).getLatitude() != null && list.get(i).getLongitude() != null) ? new LatLongLocationImpl(list.get(i).getLatitude(),
                            list.get(i).getLongitude()) : null;
                    if (list.get(i).getCustomParamsAsJson() == null) {
                        final String relevantInfo = ContentImplHelper.getRelevanceInfoLBSNotTraffic(list.get(i).getRelevanceInfo(),
                                ProtocolTransactionManager.getInstance().getLocale(),
                                currentTime, location);

                        list.get(i).setRelevanceInfo(relevantInfo);
                    }

                }
                // Every model is passed to ContentModelManager after the loop, including rows
                // whose relevance info was not recomputed.
                for (ContentModel model : list) {
                    ContentModelManager.Instance.processContentModelUpdate(usrStationId, model);
                }

                // restartLoader must run on the UI thread. When the fragment has no activity the
                // restart is skipped, and the refreshed rows show on the next load.
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final LoaderManager manager = getLoaderManager();
                            if (manager != null) {
                                manager.restartLoader(11, getArguments(), ContentListFragment.this);
                            }
                        }
                    });
                }
            }
        };

        timer.schedule(task, interval, interval);

    }

    /**
     * Cancels and purges the timer under mLockTimer, then clears the field so a second call does
     * nothing and the next start makes a new Timer.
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
        // Undoes onResume, so no distance refresh, state update or content-driven reload runs
        // while the fragment is paused.
        super.onPause();

        cancelDistanceUpdateTimer();

        mPlayStateViewHandler.stop();

        CurrentContent.Instance.remove(this);
    }

    @Override
    public void onDestroyView() {
        // Dismisses any spinner before the views go away, so its window does not outlive them.
        // tempDialogDismiss is set so that a pending completion resets the paging state.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
            tempDialogDismiss = true;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onContentChanged(final ContentImpl newContent) {
        ContentListFragment.log("onContentChanged");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips the restart for null content or for a fragment no longer added,
                    // because getLoaderManager needs an attached fragment.
                    if (ContentListFragment.this.isAdded() && newContent != null) {

                        ContentListFragment.log("onContentChanged - NewContent - " + newContent.getTitle());
                        LoaderManager manager = ContentListFragment.this.getLoaderManager();
                        if (manager != null) {
                            Log.d(TAG, "Restart Loader - argument - " + ContentListFragment.this.getArguments() + " this - " + ContentListFragment.this);
                            manager.restartLoader(11, ContentListFragment.this.getArguments(), ContentListFragment.this);
                            contentChanged = true;
                        }
                    }

                    updateContentProviderImage(newContent);
                }
            });
        }
    }

    /**
     * Returns the unmangled id of the current station. It passes null on to
     * KlugeUtil.unmangleStationId when there is no current station.
     */
    private static String getUsrStationId() {
        final Station station = CurrentStation.Instance.getStation();
        final String stationId = (station != null ? station.getStationId() : null);
        final String usrStationId = KlugeUtil.unmangleStationId(stationId);
        ContentListFragment.log("getUsrStationId: " + usrStationId);
        return usrStationId;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String usrStationId = null;
        // A hosting MiniPlayerActivity can choose the station through launchStationID. Otherwise,
        // or when that field is null, the current station's id is used.
        if (getActivity() instanceof MiniPlayerActivity) {

            usrStationId = ((MiniPlayerActivity) getActivity()).launchStationID;

        }
        if (usrStationId == null) {
            usrStationId = getUsrStationId();
        }
        final String[] selectionArgs = { usrStationId };
        // An empty or null id gives a loader that delivers nothing, and the list keeps its current cursor.
        if (!TextUtil.isEmpty(usrStationId)) {
            return new CursorLoader(getActivity(), TABLE_URI, QUERY_COLUMNS, WHERE_CLAUSE, selectionArgs, ORDER_BY);
        }
        return new Loader<Cursor>(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The new cursor replaces the adapter's old one. The loader, not the adapter, owns cursor
        // closing.
        mListAdapter.swapCursor(cursor);

        // Heights are measured on each load so that centering uses the current layout.
        mContentListViewHeight = mListView.getHeight();
        mContentListItemHeight = getItemHeightofListView(mListView, 1);

        // For example, visible positions 3 to 11 give (11 - 3) / 2 = 4.
        halfVisibleView = ((mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition()) / 2);

        // A live dialog means this load answers a page request. The flags are reset and the
        // selection is moved so the user stays near where they were.
        if (mDialog != null) {

            ALog.d(TAG, "onLoadFinished- Loading Dialog will be Dismissed = " + mDialog);

            mDialog.dismiss();
            flag = true;
            tempDialogDismiss = false;

            // Below 100 rows, loadLess selects last visible + half and loadMore selects first
            // visible + half. With positions 3 to 11 and half 4, that is 15 or 7. At 100 or more
            // rows the first visible position is kept.
            if (mListView.getCount() < 100) {
                if (loadLess) {
                    mListView.setSelection(mListView.getLastVisiblePosition() + halfVisibleView);
                    loadLess = false;
                } else if (loadMore) {
                    mListView.setSelection(mListView.getFirstVisiblePosition() + halfVisibleView);
                    loadMore = false;
                }
            } else {
                loadLess = false;
                loadMore = false;
                mListView.setSelection(mListView.getFirstVisiblePosition());
            }
            mDialog = null;
        }
        // Covers a page load whose spinner onScroll had already dismissed, so the paging state is
        // reset even without a dialog.
        if (tempDialogDismiss) {
            loadLess = false;
            loadMore = false;
            flag = true;
            tempDialogDismiss = false;
        }

        // Scroll to position if current content model is changed
        if (fragmentOnLaunch || contentChanged) {
            // Stops at the first row whose IsLastPlayedContent is 1. With none flagged, nothing
            // scrolls, but both triggers are still cleared so later loads keep the user's
            // position.
            for (int index = 0; index < mListAdapter.getCount(); index++) {
                Cursor model = (Cursor) mListAdapter.getItem(index);
                boolean isLastPlayedContent = model.getInt(model.getColumnIndex("IsLastPlayedContent")) == 1;
                if (isLastPlayedContent) {
                    // Once ensureVisible has found the row outside the view, this and later
                    // triggered loads center it. Otherwise ensureVisible only checks visibility.
                    if (isLastReached) {
                        scrollToCenterCurrentContentPosition(index);
                    }
                    if (!isLastReached) {
                        ensureVisible(mListView, index);
                    }
                    break;
                }
            }
            fragmentOnLaunch = false;
            contentChanged = false;
        }
    }

    /**
     * Checks whether <code>item</code> lies within the visible range of the list view.
     * If no items are visible yet, the item is centered; if it lies outside the
     * visible range, <code>isLastReached</code> is set.
     * 
     * @param list
     * @param item
     */
    public void ensureVisible(final ListView list, final int item) {
        if (list == null) {
            return;
        }
        // Out-of-range items are ignored. For a 10-row list, item 10 returns here.
        if (item < 0 || item >= list.getCount()) {
            return;
        }
        final int firstVisible = list.getFirstVisiblePosition();
        final int lastVisible = list.getLastVisiblePosition();
        if (firstVisible == -1 || lastVisible == -1) {
            //no View items are visible, so just scroll as required
            scrollToCenterCurrentContentPosition(item);
            return;
        }
        // The range includes firstVisible but excludes lastVisible. With 0 to 8 visible, item 8
        // falls through and sets isLastReached.
        if (item < lastVisible && item >= firstVisible) {
            if (item < firstVisible) {
                //required item top is off view, at top
                list.setSelection(item);
            }
            return;
        }
        isLastReached = true;
    }

    /**
     * Measures the adapter view for position 0 with unspecified specs and returns its measured
     * height. It returns 0 when the cursor has no row 0.
     */
    public int getItemHeightofListView(ListView listView, int itemIndex) {
        Cursor cursor = mListAdapter.getCursor();
        int totalHeight = 0;
        View listItem = null;
        if (cursor.moveToPosition(0))
            listItem = mListAdapter.getView(0, null, listView);
        if (listItem != null) {
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }

        return totalHeight;
    }

    /**
     * Places the row so that its top sits half of the leftover height below the list top. For
     * example, an 800 px list with 120 px rows gives (800 - 120) / 2 = 340.
     */
    public void scrollToCenterCurrentContentPosition(final int currentPosition) {
        //Calculate the position from the top of the view:
        //(listView height - listView item height) / 2
        final int selectFromTop = (mContentListViewHeight - mContentListItemHeight) / 2;
        //Set the list view selection:
        mListView.setSelectionFromTop(currentPosition, selectFromTop);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so that the adapter holds nothing the loader is about to close.
        mListAdapter.swapCursor(null);
    }

    private static void updateDataOnclick(WeakReference<ContentListFragment> fragmentRef, int position) {
        final ContentListFragment fragment = fragmentRef.get();
        if (fragment == null) {
            return;
        }
        final Cursor cursor = fragment.mListAdapter.getCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            final ContentModel model = ContentModelDao.Instance.getById(cursor.getLong(cursor.getColumnIndex("_id")));
            final StationImpl station = CurrentStation.Instance.getStation();
            if (station != null && model != null) {
                final ContentImpl currentContent = StationUtil.contentImplFrom(station, model);
                if (currentContent != null) {
                    NewStationPlayerImpl.getInstance().setCurrentContent(currentContent);
                    NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
                    ContentModelDao.Instance.setLastPlayedContentForUsrStationId(getUsrStationId(), currentContent.getContentId(), true);
                    if (AndroidUtil.hasHoneycomb()) {
                        fragment.mListView.setSelection(position);
                    } else {
                        fragment.mListView.smoothScrollToPosition(position);
                    }
                    if (UserSettings.isHondaModeEnabled()) {
                        ActivityStarter.startPlayerActivity(fragment.getActivity());
                    }
                }
            }
        }
    }

    /**
     * Handles row taps. It holds the fragment through a WeakReference and returns early once that
     * reference is cleared.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        WeakReference<ContentListFragment> mFragmentRef;
        public ItemClickListener(ContentListFragment fragment) {
            mFragmentRef = new WeakReference<ContentListFragment>(fragment);
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Clears the user-stopped play state before handling the click
            NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(false);

            mFragmentRef.get();
            final ContentListFragment fragment = mFragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Finds the row of the current content by comparing titles over every adapter row,
            // skipping null or closed cursors.
            ContentImpl cImpl = CurrentContent.Instance.getContent();
            if(cImpl != null){
                for (int index = 0; index < fragment.mListAdapter.getCount(); index++) {
                    Cursor item = (Cursor) fragment.mListAdapter.getItem(index);
                    if(item == null || item.isClosed()) continue;
                    String itemTitle = item.getString(item.getColumnIndex("Title"));
                    // The current title is compared as a literal.
                    // If several rows match, the last one wins. If none match, the previous static
                    // value is kept.
                    if(itemTitle.equals(cImpl.getTitle())){
                        currentPosition = item.getPosition();
                    }
                }
            }
            ALog.d(TAG, " Fragment Current Position: " + currentPosition + " Clicked Position : " + position);

            // Nothing happens, not even a view switch, when the adapter has no cursor or the
            // clicked position cannot be reached.
            final Cursor cursor = fragment.mListAdapter.getCursor();
            if (cursor != null && cursor.moveToPosition(position)) {

                final StationImpl station = CurrentStation.Instance.getStation();

                final int csp = currentPosition;


                ALog.d(TAG, " Fragement Current Position: " + csp + " Clicked Position : " + position);
                // Tapping the row just after the current one asks the player to go forward instead
                // of selecting it. For example, with the current content at row 4, tapping row 5
                // forwards, tapping 4 does nothing, and tapping 9 selects row 9.
                if (cImpl != null && position - 1 == csp) {
                    String usrStationId = CurrentStation.Instance.getStation().getStationId();
                    String currentContentId = cImpl.getContentId();
                    final StationDescriptionImpl sd = new StationDescriptionImpl(usrStationId);
                    final StationImpl mStation = StationManagerImpl.Instance.requestStation(sd);
                    if (mStation != null) {
                        ActionAvailability availableAction = CurrentContent.getActionFromCache(currentContentId, mStation, ContentAction.FORWARD);
                        // With no cached availability, forwarding depends only on the content's
                        // own FORWARD action definition.
                        if (availableAction == null) {
                            if (cImpl != null && cImpl.getActionDefinition(ContentAction.FORWARD).getAvailability() != ActionAvailability.NA) {
                                NewStationPlayerImpl.getInstance().requestPlayerForwardAction(null);
                                ALog.e(TAG, " requestNext:  availableAction :  " + availableAction);
                            }
                        } else {
                            // A cached NA shows a dialog from ActivityStarter and returns without
                            // switching views.
                            if (ActionAvailability.NA == availableAction) {
                                ALog.e(TAG, " requestNext:  availableAction :  " + availableAction + " ShowSlackerDialog ");
                                ActivityStarter.startSlackerDialog(fragment.getActivity());
                                return;
                            } else if (cImpl != null && cImpl.getActionDefinition(ContentAction.FORWARD).getAvailability() != ActionAvailability.NA) {
                                NewStationPlayerImpl.getInstance().requestPlayerForwardAction(null);
                                ALog.e(TAG, " requestNext:  availableAction :  " + availableAction);
                            }
                        }
                    } else {
                        // When the station lookup returns null, the content's own FORWARD
                        // definition decides.
                        if (cImpl != null && cImpl.getActionDefinition(ContentAction.FORWARD).getAvailability() != ActionAvailability.NA) {
                            NewStationPlayerImpl.getInstance().requestPlayerForwardAction(null);
                            ALog.e(TAG, " requestNext: ");
                        }
                    }
                } else if (position == csp) {
                    ALog.e(TAG, " Both the positions are same so just closing the activity ");
                } else {
                    // Calls content selection request for the new content
                    final ContentModel model = ContentModelDao.Instance.getById(cursor.getLong(cursor.getColumnIndex("_id")));
                    if (station != null && model != null) {
                        final ContentImpl currentContent = StationUtil.contentImplFrom(station, model);
                        if (currentContent != null) {
                            NewStationPlayerImpl.getInstance().setCurrentContent(currentContent);
                            ALog.e(TAG, " Different position is clicked - Playing content - " + currentContent.getTitle());
                            // The current content is set on the calling thread. The last-played
                            // write and the play request run on a separate thread, keeping the
                            // database write off the UI thread.
                            Thread selectionThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ContentModelDao.Instance.setLastPlayedContentForUsrStationId(getUsrStationId(), currentContent.getContentId(), true);
                                    NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
                                }
                            });
                            selectionThread.start();
                        }
                    }
                }
                // With the mode in UserSettings enabled, the player activity is started. Otherwise
                // the hosting PlayerActivity switches to its content view and records the list
                // view mode.
                if (UserSettings.isHondaModeEnabled()) {
                    ALog.e(TAG, " Launching Player activity and finishing the current activity");
                    ActivityStarter.startPlayerActivity(fragment.getActivity());
                } else {
                    ((PlayerActivity) getActivity()).showContentView();
                    PlayerActivity.mLastViewMode = "LIST_VIEW";
                }
            }
        }
    }

    /**
     * Logs only when DEBUG is true, so these messages stay silent while it is false.
     */
    private static void log(String msg) {
        if(DEBUG)Log.d(TAG, msg);
    }

    @Override
    public void onViewStateChanged (PlayerStateUpdater.ViewState state){

    }

    /**
     * Started in onResume and stopped in onPause, with this fragment as the listener it notifies.
     */
    private final PlayerStateUpdater mPlayStateViewHandler = new PlayerStateUpdater(this);
}
