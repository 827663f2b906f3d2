/*
 * Shows the current station's content items as a list inside PlayerActivity, reading the station's
 * non-deleted rows through a CursorLoader and highlighting whichever item is now playing.
 * onCreateView builds the list and header and starts the loader. onResume registers the fragment
 * for content, player-state and download-status callbacks, and onPause removes them again.
 * onContentChanged and onLoadFinished share the fragmentOnLaunch and contentChanged flags, which
 * decide when the list scrolls to the playing row. For location-based stations, a Timer recomputes
 * each row's relevance text every 15 seconds and restarts the loader. A click on a row makes that
 * item current and asks the player to play it on a worker thread.
 */
package com.tallatix.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.tallatix.android.adapter.ContentListCursorAdapterPort;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.PlayerActivity;
import com.tallatix.android.app.util.DownloadStatusChangedListener;
import com.tallatix.android.app.util.PlayerStateUpdater;
import com.tallatix.android.content.ContentModelCpHelper;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.DownloadContentModelDao;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.sdk.AndroidExtensions.PlayerStateChangeNotifier;
import com.tallatix.android.service.downloads.DownloadsManager;
import com.tallatix.java.sdk.LatLongLocation;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.StationClass;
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
import com.tallatix.model.DownloadContentModel;
import com.tallatix.model.manager.ContentModelManager;
import com.tallatix.util.StationUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Loader id 11 is used for every initLoader and restartLoader call here, so each restart replaces
 * the same list query instead of creating a second one.
 */
public class ContentListFragmentPort extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, IConstants,
                                                    CurrentContent.OnContentChangedListener,
                                                    PlayerStateUpdater.Listener, PlayerStateChangeNotifier.OnPlayerStateChangeListener,DownloadStatusChangedListener
{
    private static final String TAG = "ContentListFragmentPort";

    private static final boolean DEBUG = false;

    /**
     * Private key values
     */
    private static final String WHERE_CLAUSE = "UsrStationId = ? and IsDeleted = 0";
    /**
     * Rows are sorted ascending by this column, so list positions follow the stored sort index.
     */
    private static final String ORDER_BY = "SortOrderIndex";
    /**
     * The query goes through the content provider URI, not the DAO, so the loader is notified of
     * changes written there and reloads.
     */
    private static final Uri TABLE_URI = ContentModelCpHelper.CONTENT_URI;
    /**
     * The order matters: onLoadFinished builds its ghost-row MatrixCursor from this same array and
     * fills the row positionally. It has 20 columns, from _id at position 0 to CachePolicy at
     * position 19.
     */
    private static final String[] QUERY_COLUMNS = {
        "_id",
            "ImageURL",
            "Title",
            "Description1",
            "Description2",
            "RelevanceInfo",
            "ContentProviderImageURL",
            "IsLastPlayedContent",
            "ContentProviderLogoURL",
            "ContentRating",
            "ContentReviewCount",
            "StreetAddress",
            "Time",
            "Latitude",
            "Longitude",
            "ContentId",
            "DownloadContentStatus",
            "TotalContentSize",
            "CurrentContentSize",
            "CachePolicy"
    };

    /**
     * Created with no cursor in onCreateView. onLoadFinished swaps in the loaded cursor, possibly
     * merged with a ghost row, and onLoaderReset swaps it back to null.
     */
    private ContentListCursorAdapterPort mListAdapter;
    public ListView mListView;

    /**
     * Stays null when the layout has no list header, so every use checks for null first. onResume
     * shows it only while a download is pending.
     */
    public Button mCancelDownloadsButton;

    /**
     * Kept as a field so the same listener instance stays attached to mListView for the view's
     * lifetime.
     */
    private ItemClickListener mItemClickListener;
    public boolean scrollEnd = false;

    private ImageView mStationProviderImageView;
    private TextView mlistStationTitle;

    /**
     * Set in onCreateView and again on each content change. It decides whether onResume starts the
     * distance timer and whether onContentChanged manages loading dialogs.
     */
    boolean isLBSStation = false;
    private boolean tempDialogDismiss = false;
    /**
     * Set once the loader is initialized. While true, onLoadFinished keeps scrolling to the
     * last-played row after each load; it is cleared once that row is found.
     */
    private boolean fragmentOnLaunch = false;

    /**
     * Set by onContentChanged when new content arrives, so the next onLoadFinished scrolls to the
     * playing row. It is cleared when that row is found, either there or in the delayed refresh.
     */
    private boolean contentChanged = false;

    /**
     * Set when null content arrives on a location-based station while the activity's own loading
     * animation is already showing. The next non-null content then dismisses that animation
     * instead of leaving it up.
     */
    private boolean dialogToDismiss = false;

    /**
     * At most one timer exists at a time: startDistanceUpdateTimer cancels any previous timer
     * before creating a new one.
     */
    private Timer distanceUpdateTimer = null;

    /**
     * cancelDistanceUpdateTimer holds this lock while it cancels the timer and sets the field to
     * null.
     */
    private Object mLockTimer = new Object();

    /**
     * Chooses the scrolling style in onLoadFinished: when true, the playing row is centered with
     * smooth scrolling; otherwise ensureVisible jumps to it.
     */
    private boolean isLastReached = false;

    /**
     * Local spinner shown on location-based stations while no content exists. It is dismissed when
     * content arrives, and also in onDestroy, so it never outlives the fragment.
     */
    private ProgressDialog contentDialog = null;
    private ProgressDialog mDialog = null;
    /**
     * Cached in onCreateView and reused by LoaderReset, which fetches a manager only if this is
     * still null.
     */
    private LoaderManager loaderManager = null;

    /** Calls back to redraw the Views for new PlayerState. */
    private final PlayerStateUpdater mPlayStateViewHandler = new PlayerStateUpdater(ContentListFragmentPort.this);

    /**
     * Fragments must keep a public no-argument constructor because the framework re-creates them
     * reflectively after a configuration change or process restore.
     */
    public ContentListFragmentPort() { /* required. */ }

    /**
     * No arguments bundle is set here, so the loader calls pass whatever getArguments returns,
     * which is null unless a caller has set one.
     */
    public static ContentListFragmentPort init() {
        return new ContentListFragmentPort();
    }

    /**
     * Resolves the station id used to filter rows, preferring a newly started NEW station over the
     * stale id held by CurrentStation. Example: the latest id is "NEWabc" and the current station
     * unmangles to "xyz", so "abc" is returned. If the current station itself unmangles to
     * "NEWabc", that value is returned unchanged. If the latest id is null or lacks NEW, the
     * unmangled current id is used.
     */
    private static String getUsrStationId() {

        Station station = CurrentStation.Instance.getStation();
        String latestStationId = NewStationPlayerImpl.getInstance().mLatestStationId;
        /*
            Check if user has a NEW Station playing,
            As NEW station has the NEW appended with the original
            In order to match the original with the mangledId
            NEW should removed from latestStationId
         */
        String newLatestStationId = null;
        // Only ids carrying the NEW marker produce a stripped id. When the marker is absent,
        // newLatestStationId stays null and the original station id wins below.
        if (latestStationId != null && latestStationId.contains("NEW")) {
            newLatestStationId = Util.replace(latestStationId, "NEW", "");
        }

        // With no current station, a null mangled id is passed to unmangleStationId, and its
        // result decides the fallback.
        String mangledId = station != null ? station.getStationId() : null;
        String usrStationId = KlugeUtil.unmangleStationId(mangledId);
        /*
            If the user just started a NEW station
            In this case from PlayerActivity CurrentStation.Instance.getStation() will return
            the old StationImpl object that doesn't have the new stationId set
            However, the new stationId will be set in mLatestStationId
            So return the new stationId whenever the station id is different
            Return original usrStationId otherwize
         */
        if (newLatestStationId != null && usrStationId != null &&  latestStationId.equalsIgnoreCase(usrStationId)) {
            // This compares the unstripped latestStationId, which still contains NEW, against the
            // unmangled id. So this branch runs only when the current station already carries that
            // same NEW id.
            return usrStationId;
        } else if (newLatestStationId != null) {
            return newLatestStationId;
        } else {
            return usrStationId;
        }
    }

    /**
     * Builds a spinner anchored to the bottom of the screen without dimming the content behind it.
     * FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows beneath it.
     */
    private ProgressDialog getDialog()
    {
        ProgressDialog temp_dialog= new ProgressDialog(getActivity());
        temp_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        temp_dialog.setMessage(getString(R.string.loading) + "...");
        Window dialogWindow = temp_dialog.getWindow();
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setGravity(Gravity.BOTTOM);

        return temp_dialog;
    }

    /**
     * The host is cast to PlayerActivity throughout, so this fragment only works inside that
     * activity; any other host raises ClassCastException. The activity's panels are toggled so
     * that the list container shows and the seek bar and full-content view hide.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.content_list, container, false);
        if(((PlayerActivity)getActivity()).mFragmentView!= null)
        {
            ((PlayerActivity) getActivity()).mFragmentView.setVisibility(View.VISIBLE);
        }
        if(((PlayerActivity)getActivity()).mSeekBarView!= null)
        {
            ((PlayerActivity) getActivity()).mSeekBarView.setVisibility(View.GONE);
        }
        if (((PlayerActivity) getActivity()).mFullContentViewLayout != null) {
            ((PlayerActivity) getActivity()).mFullContentViewLayout.setVisibility(View.GONE);
        }
        if(((PlayerActivity)getActivity()).mPlayerListViewLayout != null)
        {
            ((PlayerActivity) getActivity()).mPlayerListViewLayout.setVisibility(View.VISIBLE);
        }

        /**
         * set ListView and set CursorAdapter.
         */
        this.mListView          = (ListView)view.findViewById(android.R.id.list);
        // Starts with no cursor; the list stays empty until onLoadFinished swaps in data.
        mListAdapter            = new ContentListCursorAdapterPort(getActivity(), null, 0);
        mListView.setAdapter(mListAdapter);

        // The header is optional in the layout. When it is absent, the logo, title and
        // cancel-button fields stay null, which is why later code checks each one for null.
        RelativeLayout headerLayout = (RelativeLayout) view.findViewById(R.id.list_header);
        if (headerLayout != null) {
            headerLayout.setVisibility(View.VISIBLE);
            mStationProviderImageView = headerLayout.findViewById(R.id.stationProviderImageView);
            mlistStationTitle = headerLayout.findViewById(R.id.stationName);
            mCancelDownloadsButton = headerLayout.findViewById(R.id.cancelAllDownloads);
        }

        // Initializing the loader here, rather than on resume, means a returning view reconnects
        // to the existing loader and its last result instead of querying again.
        loaderManager = getLoaderManager();
        if (loaderManager != null) {
            loaderManager.initLoader(11, getArguments(), this);
            fragmentOnLaunch = true;
        }

        mItemClickListener = new ItemClickListener(this);
        mListView.setOnItemClickListener(mItemClickListener);

        // The station class is captured at view creation; onContentChanged recomputes it when
        // content switches, for example after a station change.
        StationImpl station = CurrentStation.Instance.getStation();
        if(station!= null && StationClass.LBS.equals(station.getStationClass()))
            isLBSStation = true;
        else
            isLBSStation = false;

        if (station != null && mlistStationTitle != null) {
            if (station.getStationDescription() != null)    // prevent NPE
                mlistStationTitle.setText(station.getStationDescription().getTitleName());
        }

        if (station != null && station.getStationDescription() != null && mStationProviderImageView != null) {

            String mContentProviderLogoUrlString = station.getStationDescription().getContentProviderLogoURL();
            // Without a logo, the image is hidden and the title is aligned to the parent's left so
            // it takes the freed space.
            if (mContentProviderLogoUrlString != null && !mContentProviderLogoUrlString.isEmpty()) {
                mStationProviderImageView.setVisibility(View.VISIBLE);
                Picasso.get().load(mContentProviderLogoUrlString).placeholder(R.drawable.aha_tile_300)
                        .into(mStationProviderImageView);
            } else {
                mStationProviderImageView.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) mlistStationTitle.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        }
        return view;
    }

    /**
     * Each registration made here is undone in onPause, so callbacks arrive only while the
     * fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        ALog.d(TAG, " In onResume()");

        // Reset playerState and start polling for playerState updates.
        PlayerStateChangeNotifier.Instance.addListener(this);
        mPlayStateViewHandler.start();

        // register for current content updates to self for updating view.
        CurrentContent.Instance.add(this);

        // Reset the timer...
        cancelDistanceUpdateTimer();
        // The value is both the first delay and the period: the first refresh runs 15 seconds
        // after resume and repeats every 15 seconds.
        if (isLBSStation) {
            startDistanceUpdateTimer(15000);    // update every 15 seconds
        }

        //register for download status information from Download Manager
        DownloadsManager.getInstance().addDownloadStatusChangedListener(this);

        //When Download is in progress, show enabled cancelDownloads button
        if (isDownloadInProgress()) {
            // Failed downloads also count as pending in isDownloadInProgress, so the cancel button
            // stays available after a failure.
            ALog.i(TAG, "Download is in Progress. So enable cancel all button");
            if (mCancelDownloadsButton != null) {
                mCancelDownloadsButton.setVisibility(View.VISIBLE);
                mCancelDownloadsButton.setEnabled(true);
            }
        } else if (mCancelDownloadsButton != null) {
            mCancelDownloadsButton.setVisibility(View.GONE);
        }
    }


    /**
     * Returns true when any download row of the current station is in progress, queued or failed,
     * stopping at the first match. It queries by the station's raw getStationId, not by
     * getUsrStationId, and returns false when there is no current station.
     */
    private boolean isDownloadInProgress() {
        boolean downloadStart = false;
        String currentStationId = null;

        StationImpl station = CurrentStation.Instance.getStation();
        if (station != null) {
            currentStationId = station.getStationId();

            List<DownloadContentModel> contentList =
                    DownloadContentModelDao.Instance.getContentListByUsrStationId(currentStationId, false);
            if (contentList.size() > 0) {
                for (DownloadContentModel contentModel : contentList) {
                    final int status = contentModel.getDownloadContentStatus();
                    if (status == DownloadContentModelDao.DOWNLOAD_CONTENT_IN_PROGRESS || status == DownloadContentModelDao.DOWNLOAD_CONTENT_ADDED_TO_QUEUE || status == DownloadContentModelDao.DOWNLOAD_CONTENT_FAILED) {
                        downloadStart = true;
                        break;
                    }
                }
            }
        }

        return downloadStart;
    }

    /**
     * Cancelling first ensures repeated onResume calls never leave two timers running. The
     * database work runs on the Timer's own thread, and only the loader restart is posted to the
     * UI thread.
     */
    private void startDistanceUpdateTimer(int milliseconds) {
        cancelDistanceUpdateTimer();

        distanceUpdateTimer = new Timer();
        TimerTask distanceUpdateTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The id is resolved on every tick, so a station switch between ticks is picked up
                // without restarting the timer.
                String usrStationId = getUsrStationId();
                ALog.i(TAG, "startDistanceUpdateTimer() : for station " + usrStationId);
                List<ContentModel> arrayList = ContentModelDao.Instance.getContentListByUsrStationId(usrStationId,
                        false);
                for (int i = 0; i < arrayList.size(); i++) {

                    // A missing publish time is treated as 0 when the relevance text is rebuilt.
                    long publishedTime = arrayList.get(i).getTime() != null ? arrayList.get(i).getTime() : 0;
                    // A location is built only when both latitude and longitude are present;
                    // otherwise null is passed to the relevance helper.
                    LatLongLocationImpl latLong = (arrayList.get(i).getLatitude() != null && arrayList.get(i).getLongitude() != null) ?
                            new LatLongLocationImpl(arrayList.get(i).getLatitude(), arrayList.get(i).getLongitude()) : null;

                    // Rows with custom params keep their stored relevance text; only the others
                    // are recomputed from locale, publish time and location.
                    if (arrayList.get(i).getCustomParamsAsJson() == null) {
                        String contentSummary = ContentImplHelper.getRelevanceInfoLBSNotTraffic(arrayList.get(i).getRelevanceInfo(),
                                ProtocolTransactionManager.getInstance().getLocale(), publishedTime, latLong);
                        arrayList.get(i).setRelevanceInfo(contentSummary);
                    }
                }
                // Writing each updated model back through ContentModelManager changes the stored
                // rows that the restarted loader will then re-read.
                for (ContentModel contentModel : arrayList) {
                    ContentModelManager.Instance.processContentModelUpdate(usrStationId, contentModel);
                }

                // When the fragment is detached, getActivity returns null and the loader restart
                // is skipped; the stored updates still stand.
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoaderManager loaderManager = getLoaderManager();
                            if (loaderManager != null) {
                                loaderManager.restartLoader(11,
                                        getArguments(), ContentListFragmentPort.this);
                            }
                        }
                    });
                }
            }
        };
        // Timer.schedule with a delay and a period repeats at a fixed delay between runs, on a
        // single background thread.
        distanceUpdateTimer.schedule(distanceUpdateTimerTask, milliseconds, milliseconds);
    }

    /**
     * cancel stops all future runs, and purge drops the cancelled tasks from the queue. Setting
     * the field to null makes a second call a no-op. A run that is already executing still
     * finishes.
     */
    private void cancelDistanceUpdateTimer() {
        synchronized (mLockTimer) {
            if (distanceUpdateTimer != null)
            {
                ALog.i(TAG, "cancelDistanceUpdateTimer()");
                distanceUpdateTimer.cancel();
                distanceUpdateTimer.purge();
                distanceUpdateTimer = null;
            }
        }
    }

    /**
     * The timer stops first, so no refresh tries to restart the loader while the fragment is in
     * the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        ALog.d(TAG, " In onPause()");
        cancelDistanceUpdateTimer();

        // Stop the PlayerStateUpdater and stop receiving playerState changes.
        PlayerStateChangeNotifier.Instance.removeListener(this);
        mPlayStateViewHandler.stop();

        // unregister as self as current content update view as view will not exist during background
        CurrentContent.Instance.remove(this);

        //un-register downloadStatusChangedListener
        DownloadsManager.getInstance().removeDownloadStatusChangedListener(this);
    }

    /**
     * A showing local loading dialog is dismissed before destruction so it does not outlive the
     * fragment.
     */
    @Override
    public void onDestroy() {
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

    /**
     * The callback may arrive on any thread, so all work hops to the UI thread, and the whole
     * update is skipped when the fragment has no activity. The steps are: refresh the header,
     * manage the loading dialogs for location-based stations, then find and highlight the new
     * content in the list.
     */
    @Override
    public void onContentChanged(final ContentImpl newContent) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PlayerActivity activity = (PlayerActivity) getActivity();
                    final StationImpl curStation = CurrentStation.Instance.getStation();
                    // The header refresh is delayed 100 ms and uses the station captured before
                    // the delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (curStation != null && mlistStationTitle != null) {
                                if (curStation.getStationDescription() != null)    // prevent NPE
                                    mlistStationTitle.setText(curStation.getStationDescription().getTitleName());
                            }

                            if (curStation != null && curStation.getStationDescription() != null && mStationProviderImageView != null) {

                                String mContentProviderLogoUrlString = curStation.getStationDescription().getContentProviderLogoURL();
                                if (mContentProviderLogoUrlString != null && !mContentProviderLogoUrlString.isEmpty()) {
                                    mStationProviderImageView.setVisibility(View.VISIBLE);
                                    Picasso.get().load(mContentProviderLogoUrlString).placeholder(R.drawable.aha_tile_300)
                                            .into(mStationProviderImageView);
                                } else {
                                    mStationProviderImageView.setVisibility(View.GONE);
                                    ((RelativeLayout.LayoutParams) mlistStationTitle.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                }
                            }
                        }
                    }, 100);

                    // The station class is recomputed here because a content change can follow a
                    // station switch.
                    if(curStation!= null && StationClass.LBS.equals(curStation.getStationClass()))
                        isLBSStation = true;
                    else
                        isLBSStation = false;

                    if (isLBSStation) {

                        // On a location-based station, null content means loading is in progress.
                        // If the activity's animation is already up, it is only flagged for later
                        // dismissal; otherwise a local spinner is shown.
                        if (newContent == null) {
                            if (activity != null && activity.mLoadAnimation != null
                                    && activity.mLoadAnimation.getDialog() != null
                                    && activity.mLoadAnimation.getDialog().isShowing()) {
                                dialogToDismiss = true;
                                ALog.d(TAG, "onContentChanged newContent is null, Loading Dialog is already Showing");
                            } else {
                                ALog.d(TAG, "onContentChanged newContent is null, Local Loading Dialog is Created and shown");
                                // A null check keeps repeated null-content events from stacking
                                // several local dialogs.
                                if (contentDialog == null) {
                                    contentDialog = new ProgressDialog(getActivity());
                                    contentDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    contentDialog.setMessage(getString(R.string.loading) + "...");
                                    contentDialog.setCancelable(true);
                                    // Back while loading closes the whole player activity.
                                    // Returning false still lets the dialog's default cancel
                                    // handling see the key.
                                    contentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK
                                                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                                                if(getActivity() != null) {
                                                    PlayerActivity playerActivity = (PlayerActivity) getActivity();
                                                    playerActivity.finish();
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
                    }
                    // isAdded guards the getLoaderManager and getActivity calls below, which need
                    // the fragment attached.
                    if (isAdded()) {
                        // Mark the content change for the next load
                        if (newContent != null) {
                            // Marking the change lets the next onLoadFinished scroll to the newly
                            // playing row even if the scan below finds nothing.
                            if (getLoaderManager() != null) {
                                contentChanged = true;
                            }

                            if (isLBSStation) {
                                if (activity != null && activity.mLoadAnimation != null
                                        && activity.mLoadAnimation.getDialog() != null
                                        && activity.mLoadAnimation.getDialog().isShowing()) {
                                    ALog.d(TAG, "onContentChanged newContent, PlayerActivity Loading Dialog is Already Showing - dialogToDismiss - " + dialogToDismiss);
                                    // The activity's animation is dismissed only if an earlier
                                    // null content flagged it or the user stopped playback;
                                    // otherwise it is left for the activity to handle.
                                    if (dialogToDismiss || NewStationPlayerImpl.getInstance().getIfUserStoppedPlayState()) {
                                        ALog.d(TAG, "onContentChanged newContent, PlayerActivity Loading Dialog is dismissed");
                                        activity.mLoadAnimation.dismiss();
                                        activity.mLoadAnimation = null;
                                        dialogToDismiss = false;
                                    }
                                } else {
                                    if (contentDialog != null && contentDialog.isShowing()) {
                                        ALog.d(TAG, "onContentChanged newContent, Local Loading Dialog is dismissed");
                                        contentDialog.dismiss();
                                        contentDialog = null;
                                    }
                                }
                            }
                            // The full content view is updated once with the new content, and then
                            // its flag is cleared so later changes skip this step.
                            if (getActivity() != null && ((PlayerActivity) getActivity()).isFullContentViewLoadedOnce) {
                                if (((PlayerActivity) getActivity()).mPlayerListViewLayout != null) {
                                    ((PlayerActivity) getActivity()).mPlayerListViewLayout.updateContentViews(newContent);
                                }
                                ((PlayerActivity) getActivity()).isFullContentViewLoadedOnce = false;
                            }

                            // Scans every adapter row, matching title and content id without
                            // regard to case. Because the scan does not stop at a match, the last
                            // matching position wins; -1 means no row matched.
                            Cursor cursor = null;
                            int currentIndex = -1;
                            for (int j = 0; j < mListAdapter.getCount(); j++) {
                                cursor = (Cursor) mListAdapter.getItem(j);
                                if (cursor != null && !cursor.isClosed()) {
                                    int titleColumnPosition = cursor.getColumnIndex("Title");
                                    int contentIdColumnPosition = cursor.getColumnIndex("ContentId");

                                    if (cursor.getString(titleColumnPosition) != null && cursor.getString(contentIdColumnPosition) != null &&
                                            cursor.getString(titleColumnPosition).equalsIgnoreCase(newContent.getTitle()) &&
                                            cursor.getString(contentIdColumnPosition).equalsIgnoreCase(newContent.getContentId())) {
                                        currentIndex = cursor.getPosition();
                                    }
                                }
                            }

                            ALog.d(TAG, "OnContentChanged - Position - " + currentIndex);

                            // When no row matches, only logging follows; the contentChanged flag
                            // set above lets the next load retry the scroll.
                            if (currentIndex == -1) {
                                ALog.e(TAG, "CurrentPlaying content not found in the list..so do load more and see ");
                                ALog.e(TAG, "Attention pls oncontentchanged... LastPlayedContent not found::position=" + (mListAdapter.getCount() - 1));

                                int type = mListAdapter.getItemViewType(mListAdapter.getCount() - 1);
                            } else {

                                // The refresh and scroll are posted 50 ms later, after the current
                                // layout pass. The launch flags are cleared there because the row
                                // has been found.
                                final int playPosition = currentIndex;

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ALog.e(TAG, "Attention pls oncontentchanged ... LastPlayedContent found..");
                                        fragmentOnLaunch = false;
                                        contentChanged = false;
                                        mListAdapter.notifyDataSetChanged();

                                        ensureVisible(mListView, playPosition);
                                    }
                                }, 50);
                            }

                            // The class is read again here and used only to decide whether the
                            // rating image shows the provider image.
                            StationImpl station = CurrentStation.Instance.getStation();
                            boolean isStationLBS = false;
                            if (station != null)
                                isStationLBS = StationClass.LBS.equals(station.getStationClass());
                            ALog.d(TAG, "onContentChanged Station is LBS - " + isStationLBS);

                            // Only the attached child views, which are the rows currently on
                            // screen, are restyled here. Off-screen rows are styled when the
                            // adapter next binds them after notifyDataSetChanged.
                            for (int i = 0; i < mListView.getChildCount(); i++) {

                                View rowView = mListView.getChildAt(i);
                                if (rowView != null) {
                                    String mContentProviderLogoUrl = null;
                                    if (newContent.getContentProviderLogoURL() != null)
                                        mContentProviderLogoUrl = newContent.getContentProviderLogoURL().toString();
                                    String mContentProviderImageUrl = null;
                                    if (newContent.getContentProviderImageURL() != null)
                                        mContentProviderImageUrl = newContent.getContentProviderImageURL().toString();

                                    TextView txtContentTitle = ((TextView) rowView.findViewById(R.id.txtContentTitle));
                                    // Rows with an empty title are skipped. A matching row turns
                                    // orange and shows the now-playing marker and provider logo;
                                    // every other row is reset to the default color with those
                                    // hidden.
                                    if (txtContentTitle != null && !TextUtils.isEmpty(txtContentTitle.getText())) {
                                        ImageView contentProviderImageView = (ImageView) rowView.findViewById(R.id.tracks_imageServer);
                                        ImageView contentImageView = (ImageView) rowView.findViewById(R.id.stationArt);
                                        ImageView ivNowPlaying = (ImageView) rowView.findViewById(R.id.nowPlayingImage);
                                        TextView txtContentTime = (TextView) rowView.findViewById(R.id.contentDescription);
                                        ImageView contentRatingImage = (ImageView) rowView.findViewById(R.id.contentRatingImage);


                                        if (txtContentTitle.getText().toString().equalsIgnoreCase(newContent.getTitle()) &&
                                                ((TextView) rowView.findViewById(R.id.txtContentId)).getText().toString().equalsIgnoreCase(newContent.getContentId())) {
                                            txtContentTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange));
                                            contentImageView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange));
                                            if (ivNowPlaying != null)
                                                ivNowPlaying.setVisibility(View.VISIBLE);

                                            if (mContentProviderLogoUrl != null && !TextUtils.isEmpty(mContentProviderLogoUrl)) {
                                                Picasso.get().load(mContentProviderLogoUrl).placeholder(R.drawable.aha_tile_300)
                                                        .into(contentProviderImageView);
                                                contentProviderImageView.setVisibility(View.VISIBLE);
                                            }

                                            // The provider image is loaded into the rating slot
                                            // only on location-based stations, and only when the
                                            // row has that view.
                                            if (mContentProviderImageUrl != null && !TextUtils.isEmpty(mContentProviderImageUrl)
                                                    && isStationLBS && contentRatingImage != null) {
                                                Picasso.get().load(mContentProviderImageUrl).placeholder(R.drawable.aha_tile_300)
                                                        .into(contentRatingImage);
                                            }
                                        } else {
                                            txtContentTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.eightySevenPercentWhite));
                                            contentImageView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                                            if (ivNowPlaying != null)
                                                ivNowPlaying.setVisibility(View.GONE);
                                            contentProviderImageView.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Restarts the list query with the same id 11, which re-runs onCreateLoader and so picks up
     * the current station id.
     */
    public void LoaderReset()
    {
        ALog.d(TAG,"ContentListFragmentPort - LoaderReset()");
        if ( loaderManager == null)       // reuse if exists
            loaderManager =  getLoaderManager();
        loaderManager.restartLoader(11, getArguments(), this);
    }

    @Override
    public void onViewStateChanged(PlayerStateUpdater.ViewState viewState) {

        PlayerActivity activity = (PlayerActivity) getActivity();
    }

    /**
     * Selects the station's non-deleted rows ordered by SortOrderIndex. Returns a loader that
     * delivers no data when no station id can be resolved.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
        String usrStationId = getUsrStationId();
        // The resolved id binds to the single placeholder in WHERE_CLAUSE.
        String[] whereClauseValues = { usrStationId };
        if(!TextUtil.isEmpty(usrStationId))
            return new CursorLoader(getActivity(), TABLE_URI, QUERY_COLUMNS, WHERE_CLAUSE, whereClauseValues, ORDER_BY);
        return new Loader<Cursor>(getActivity());
    }

    /**
     * Chooses the cursor to show, then possibly scrolls to the last-played row. A station needing
     * re-authorization shows an empty list. For ghost content on a non-download station, that
     * content is appended as one extra row unless the loaded rows already contain it.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        PlayerActivity activity = (PlayerActivity) getActivity();
        boolean isInactiveStationAuthReq = activity.isInactiveStationAuthRequired();

        // onLoaderReset(null) swaps a null cursor into the adapter, so the list shows nothing.
        if (isInactiveStationAuthReq) {               //for bulk expire/inactive stations, no need to display any. so passing it as null
            onLoaderReset(null);
        } else {
            ContentImpl content = CurrentContent.Instance.getContent();
            StationImpl station = CurrentStation.Instance.getStation();

            // Ghost content is the current content that has no stored row. It is appended so the
            // playing item still appears in the list.
            if (station != null && !station.isDownloadsStation() && content != null && content.getIsGhostContent()) {
                ALog.e(TAG, "Matrix :: cursor count is =" + (cursor != null ? String.valueOf(cursor.getCount()) : "null"));
                MatrixCursor matrixCursor;
                // An empty or null cursor skips the ghost row and is swapped in as is; only a
                // non-empty result is scanned for a duplicate.
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        boolean isDuplicateContent = false;
                        try {
                            // The scan stops at the first row whose title and content id match the
                            // ghost content, ignoring case. In that case the plain cursor is
                            // shown, so the item appears once.
                            while (!cursor.isAfterLast()) {
                                int iTitlePosition = cursor.getColumnIndex("Title");
                                int iContentIdPosition = cursor.getColumnIndex("ContentId");

                                if (cursor.getString(iTitlePosition) != null && cursor.getString(iContentIdPosition) != null &&
                                        cursor.getString(iTitlePosition).equalsIgnoreCase(content.getTitle()) &&
                                        cursor.getString(iContentIdPosition).equalsIgnoreCase(content.getContentId())) {
                                    isDuplicateContent = true;
                                    ALog.e(TAG, "Matrix cursor ALERT !!!!...Chances of duplicate content because Updated content having same content as Ghost content...so do not have matrix cursor entry");
                                    mListAdapter.swapCursor(cursor);
                                    break;
                                }
                                cursor.moveToNext();
                            }
                        } catch (Exception e) {
                            ALog.e(TAG, "Exception occurred while checking for duplicate ghost content::" + e.getMessage());
                        } finally {
                            if (!isDuplicateContent) {
                                matrixCursor = new MatrixCursor(QUERY_COLUMNS);
                                LatLongLocation location = content.getLatLongLocation();
                                log("onLoadFinished - Matrix cursor Created ");
                                // Values follow QUERY_COLUMNS order. The fixed _id "155" names no
                                // stored row. "1" in the IsLastPlayedContent slot makes the scroll
                                // below find this row. The two size columns are left as empty
                                // strings.
                                matrixCursor.addRow(new Object[]{"155", content.getContentImageURL() != null ? content.getContentImageURL().toString() : "",
                                        content.getTitle(), content.getDescription1(),
                                        content.getDescription2(), content.getRelevanceInfo(),
                                        content.getContentProviderImageURL() != null ? content.getContentProviderImageURL().toString() : "null",
                                        "1", content.getContentProviderLogoURL() != null ? content.getContentProviderLogoURL().toString() : "",
                                        String.valueOf(content.getContentRating()), String.valueOf(content.getContentReviewCount()), content.getStreetAddress(), String.valueOf(content.getPublishedTime()),
                                        String.valueOf(location != null ? location.getLatitude() : 0.0), String.valueOf(location != null ? location.getLongitude() : 0.0), content.getContentId(),
                                        String.valueOf(content.getDownloadContentStatus()), "", "", content.getContentCachePolicy().getHintString()});

                                log("onLoadFinished - Matrix cursor Created and added ROW ");

                                // The ghost row goes last in the merge. ItemClickListener relies
                                // on that position to tell it apart from stored rows.
                                MergeCursor mMergeCursor = new MergeCursor(new Cursor[]{cursor, matrixCursor});
                                log("onLoadFinished - Merge cursor Created and cursor merged ");
                                mListAdapter.swapCursor(mMergeCursor);
                            }
                        }
                    }
                } else {
                    mListAdapter.swapCursor(cursor);
                }
            } else {
                mListAdapter.swapCursor(cursor);
            }
        }

        // Finds the first row whose IsLastPlayedContent is 1 and scrolls to it, either centered
        // with smooth scrolling or by a direct jump.
        if (fragmentOnLaunch || contentChanged)
        {
            int index;
            boolean contentFound = false;
            for(index = 0; index < mListAdapter.getCount(); index++) {
                // getItem returns the adapter's cursor moved to the given index, so the loop reads
                // each row's flag in turn.
                cursor = (Cursor) mListAdapter.getItem(index);
                int columnIndex = cursor.getColumnIndex("IsLastPlayedContent");
                contentFound = cursor.getInt(columnIndex) == 1;
                if (contentFound)
                {
                    if (isLastReached)
                        scrollToCenterCurrentContentPosition(index);
                    if (!isLastReached) {
                        ALog.i(TAG, "Current playing item position=" + index);
                        ensureVisible(mListView, index);
                    }
                    break;
                }
            }
            // If no row is found, both flags stay set, so a later load tries the scroll again.
            if(!contentFound){
                ALog.e(TAG, "LastPlayedContent not found::position=" + (mListAdapter.getCount() - 1));
                int type = mListAdapter.getItemViewType(mListAdapter.getCount() - 1);
            } else {
                ALog.e(TAG, "LastPlayedContent found..");
                fragmentOnLaunch = false;
                contentChanged = false;
            }
        }

    }

    /*
       Scrolls the list so that the item at index is roughly centered.
   */
    public void ensureVisible(ListView listView, int index) {

        // A null list leaves the method with no effect.
        if (listView == null) {
            return;
        }

        if (listView.getChildCount() > 0) {

            // Despite their names, these hold the list's height and the first child's height. The
            // offset places the row's top so that a row of that height is centered. Example: a
            // 1000 px list and 200 px rows give 500 - 100 = 400, so the row spans 400 to 600.
            int firstVisiblePosition = listView.getHeight();
            int lastVisiblePosition = listView.getChildAt(0).getHeight();;

            final int offset = firstVisiblePosition/2 - lastVisiblePosition/2;
            listView.setSelectionFromTop(index, offset);
        } else if (index > 0){
            listView.setSelection(index - 1);
        }
        else {
            listView.setSelection(0);
        }
    }

    /**
     * Dropping the cursor here keeps the adapter from reading a cursor the loader is about to
     * close.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mListAdapter.swapCursor(null);
    }

    /**
     * Measures the first row's natural height: the adapter builds row 0 and measures it with
     * UNSPECIFIED specs. The result is 0 when the cursor cannot move to row 0.
     */
    public int getItemHeightofListView(ListView listView, int position) {
        View itemView = null;
        int itemHeight = 0;
        Cursor cursor = mListAdapter.getCursor();

        if (cursor.moveToPosition(0)) {
            itemView = mListAdapter.getView(0, null, listView);
        }
        if (itemView != null) {
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            itemHeight += itemView.getMeasuredHeight();
        }
        return itemHeight;
    }

    /**
     * Half is (childCount - 2) / 2; for example, 10 visible children give 4. When the target lies
     * above the last visible row, the list scrolls to index - 4; otherwise it scrolls to index +
     * 4. With three or fewer children, half is 0 or less, so index 7 selects 6 and index 2 scrolls
     * to 3.
     */
    public void scrollToCenterCurrentContentPosition(int index) {

        ALog.d(TAG, "smoothScrollToPosition center - " + ((mListView.getChildCount() - 2) / 2)
                + " ChildCount - " + mListView.getChildCount()
                + " FirstVisible-" + mListView.getFirstVisiblePosition()
                + " LastVisible-" + mListView.getLastVisiblePosition());
        if ((mListView.getChildCount() - 2) / 2 > 0) {
            if (mListView.getLastVisiblePosition() > index) {
                mListView.smoothScrollToPosition(index - (mListView.getChildCount() - 2) / 2);
                ALog.d(TAG,
                        "smoothScrollToPosition (index - (((mListView.getChildCount() - 2) / 2))) - "
                                + (index - (mListView.getChildCount() - 2) / 2));
            } else {
                mListView.smoothScrollToPosition(((mListView.getChildCount() - 2) / 2) + index);
                ALog.d(TAG,
                        "smoothScrollToPosition (((mListView.getChildCount() - 2) / 2) + index) - "
                                + (((mListView.getChildCount() - 2) / 2) + index));
            }
        } else {
            if(index>3)
                mListView.setSelection(index-1);
            else
                mListView.smoothScrollToPosition(index + 1);
            ALog.d(TAG,
                    "smoothScrollToPosition(index) calculation less than zero- "
                            + index);
        }
    }

    /**
     * Player state may change off the UI thread, so the update is posted there and skipped when
     * the fragment has no activity.
     */
    @Override
    public void onStateChanged(final PlaybackState state) {
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (((PlayerActivity) activity).mPlayerListViewLayout != null) {

                    ((PlayerActivity) activity).mPlayerListViewLayout.updatePlayerStateViews(state);
                }
            }
        });
    }

    /**
     * Reaches the fragment through a WeakReference; when it has been cleared, a click does
     * nothing.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        WeakReference<ContentListFragmentPort> mFragmentRef;

        public ItemClickListener(ContentListFragmentPort fragmentInstance) {
            mFragmentRef = new WeakReference<ContentListFragmentPort>(fragmentInstance);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            // A click means the user wants playback, so the stopped-by-user flag is cleared before
            // anything else.
            NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(false);
            final int index = position;
            mFragmentRef.get();
            final ContentListFragmentPort clf = mFragmentRef.get();
            if (clf == null)
            {
                return;
            }
            Cursor cursor = clf.mListAdapter.getCursor();
            if (cursor != null)
            {
                // A position the cursor cannot reach, such as one past a swapped-in shorter
                // cursor, ends the click with no action.
                if (cursor.moveToPosition(index))
                {
                    // The last row of a MergeCursor is the ghost row onLoadFinished adds for the
                    // current content. Its _id names no database row, so the current content is used.
                    boolean isGhostRow = cursor instanceof MergeCursor && index == cursor.getCount() - 1;
                    ContentModel contentModel = isGhostRow ? null : ContentModelDao.Instance.getById(
                            cursor.getLong(cursor.getColumnIndex("_id")));
                    StationImpl station = CurrentStation.Instance.getStation();
                    int isLastplayed = cursor.getInt(cursor.getColumnIndex("IsLastPlayedContent"));
                    // Continues only with a current station and either a stored row or the ghost
                    // row. A stored id that no longer resolves to a model is ignored.
                    if (station != null && (contentModel != null || isGhostRow)) {
                        final ContentImpl content = isGhostRow ? CurrentContent.Instance.getContent() : StationUtil.contentImplFrom(station, contentModel);
                        boolean mSelf = isGhostRow || contentModel.isLastPlayedContent();
                        if (content != null) {
                            // Runs on a worker thread. The current content is replaced when none
                            // exists or its id differs. The row is then marked last played and
                            // playback is requested.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Content ids are compared without regard to case, so clicking
                                    // the playing item does not reset the current content; it
                                    // still goes on to mark last played and request play.
                                    if (content != null && (CurrentContent.Instance.getContent() == null ||
                                            !content.getContentId().equalsIgnoreCase(CurrentContent.Instance.getContent().getContentId())))
                                        NewStationPlayerImpl.getInstance().setCurrentContent(content);
                                    ContentModelDao.Instance.setLastPlayedContentForUsrStationId(getUsrStationId(),
                                            content.getContentId(), true);
                                    NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
                                }
                            }).start();
                        }

                        // When the UserSettings mode flag is on, the row is selected and the
                        // player activity is started directly instead of switching views in place.
                        if (UserSettings.isHondaModeEnabled()) {
                            //if it is honda mode then no need of clicking on view show player page and play
                            clf.mListView.setSelection(position);
                            ActivityStarter.startPlayerActivity(clf.getActivity());
                        } else {
                            // This runs on the UI thread while the worker thread above may already
                            // have replaced the current content. When the ids match, the activity
                            // is told a list item was clicked.
                            ContentImpl prevContent = CurrentContent.Instance.getContent();
                            if (prevContent != null && content != null && content.getContentId() != null && content.getContentId().equals(prevContent.getContentId())) {
                                ((PlayerActivity) getActivity()).onClickListItem();
                            }
                            // The static view mode records that the list view was last in use.
                            PlayerActivity.mLastViewMode = "LIST_VIEW";

                        }
                    }
                }
            }
        }
    }

    /**
     * DownloadsManager calls this only while the fragment is registered, from onResume to onPause;
     * the adapter refreshes the download state of its rows.
     */
    @Override
    public void onDownloadStatusChanged() {
        if(mListAdapter != null)
            mListAdapter.notifyDownloadStatusChanged();
    }

    // Logging is disabled.
    private static void log(String message) {
    }
}
