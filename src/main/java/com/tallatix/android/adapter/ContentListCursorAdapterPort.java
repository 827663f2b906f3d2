/*
 * Feeds a ListView of the current station's content from a Cursor and builds each row from a
 * playable layout. Each row is filled with title, descriptions, relevance text, images, rating and
 * download state. getItemViewType also pages: reaching the first or last row asks the in-memory
 * station for earlier or later content and marks that row as a loading row. The two callbacks then
 * remove the top loading view, re-fetch the station and clear the shared requestSent flag. getView
 * picks or inflates the row view, then CursorAdapter.getView moves the cursor and calls bindView.
 */
package com.tallatix.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.PlayerActivity;
import com.tallatix.android.app.util.DownloadListProgressUpdater;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.database.DownloadContentModelDao;
import com.tallatix.android.fragment.ContentListFragmentPort;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.BookmarkingManager;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.DownloadContentModel;
import com.tallatix.util.StationUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ContentListCursorAdapterPort extends CursorAdapter {

    private static final String TAG = ContentListCursorAdapterPort.class.getSimpleName();
    private static final String SEPARATOR_STRING = "  -  ";
    private Typeface mBoldTypeface;
    private Typeface mMediumTypeface;
    private Typeface mRegularTypeface;
    private Typeface mLightTypeface;
    /**
     * Title of the current station, captured in getStationDetails; bindView checks it for the
     * substring Facebook. It stays null when the station has no description.
     */
    private String mStationTitle;
    /**
     * Recomputed in getView for every normal and bottom-loading row, so bindView sees the station
     * class current at that moment, not only the one read at construction.
     */
    private boolean isLBSStation;
    public ImageFetcher mImageFetcher;
    /**
     * Single shared instances inflated once in the constructor and handed out for every loading
     * row; they are never recreated per position.
     */
    public View loadingViewBottom = null;
    public View loadingViewTop = null;
    /**
     * Static, so at most one paging request is pending across all adapter instances and both
     * directions. getItemViewType sets it before a request, and only the two callbacks' UI-thread
     * runnables clear it.
     */
    public static boolean requestSent = false;

    public View loadingViewBottomLBS = null;

    /**
     * Only its identity matters: it tags loadingViewTop so bindView and the callbacks can
     * recognize or find that view.
     */
    public Object Loading = new loadingTest();

    /**
     * Set from the constructor's context; the callbacks and notifyDownloadStatusChanged use it to
     * reach the UI thread.
     */
    public PlayerActivity mPlayerActivityContext = null;
    /**
     * getItemViewType raises the prev flag when the first row finds no earlier content and the
     * next flag alongside it. Both are cleared again once that method re-fetches the station.
     */
    public boolean noServerDataLoadNext = false;
    public boolean noServerDataLoadPrev = false;
    public ContentListFragmentPort listFragment = null;

    /**
     * Station fetched from StationManagerImpl by mangled id. It answers whether earlier or later
     * content exists and sends the paging requests, and is re-fetched in getStationDetails and
     * after each paging response.
     */
    StationImpl inMemoryStationObject = null;

    /**
     * Runs when a request for earlier content finishes. It leaves the player's request-in-progress
     * flag alone, because getItemViewType only sets that flag on the next-content path.
     */
    public Station.CallbackMoreContent callbackForMorePrevious = new Station.CallbackMoreContent() {

        @Override
        public void onMoreContentResponse(final Station station,
                                          final ResponseStatus Status) {
            // The response may be delivered off the UI thread, so the ListView changes and the
            // flag reset are posted there; they then never interleave with getView, which the
            // ListView calls on the UI thread.
            mPlayerActivityContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ALog.d(TAG,
                            "getItemViewType() - Got Response from Server -- for More Prev - Status is : "
                                    + Status.isSuccess());
                    if (listFragment != null) {
                        ALog.d(TAG, "Top Loading Removed....... MorePrevious");
                        // Removes the child tagged with Loading; in this class only loadingViewTop
                        // carries that tag. invalidateViews then rebuilds the visible rows, which
                        // runs getItemViewType again with the flag cleared below.
                        listFragment.mListView.removeViewInLayout(listFragment.mListView.findViewWithTag(Loading));
                        listFragment.mListView.invalidateViews();
                        listFragment.mListView.refreshDrawableState();
                    }

                    // Re-requested by mangled id so the isMore...ContentAvailable checks in
                    // getItemViewType see the station after the response; with no current station
                    // the previous object is kept.
                    if (CurrentStation.Instance.getStation() != null) {
                        String mangledStationId = KlugeUtil
                                .mangleStationId(CurrentStation.Instance.getStation()
                                        .getStationId());
                        StationDescriptionImpl stationDesc = new StationDescriptionImpl(
                                mangledStationId);
                        inMemoryStationObject = StationManagerImpl.Instance
                                .requestStation(stationDesc);
                    }

                    if (!Status.isSuccess()) {
                        ALog.d(TAG,
                                "getItemViewType() - Got Response from Server -- for More Prev - Status is : "
                                        + Status.toString());
                    }
                    // Clearing the static flag lets the next bind of the first or last row start a
                    // new request from any adapter instance.
                    ContentListCursorAdapterPort.requestSent = false;
                    return;
                }
            });

        }
    };

    /**
     * Runs when a request for later content finishes; mirrors the previous-content callback and
     * also clears the player's in-progress flag.
     */
    public Station.CallbackMoreContent callbackForMoreNext = new Station.CallbackMoreContent() {

        @Override
        public void onMoreContentResponse(final Station station,
                                          final ResponseStatus Status) {
            mPlayerActivityContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ALog.d(TAG,
                            "getItemViewType() - Got Response from Server -- for More Next - Status is : "
                                    + Status.isSuccess());
                    if (listFragment != null) {
                        ALog.d(TAG, "Bottom Loading Removed....... MoreNext");
                        listFragment.mListView.removeViewInLayout(listFragment.mListView.findViewWithTag(Loading));
                        listFragment.mListView.invalidateViews();
                        listFragment.mListView.refreshDrawableState();
                    }
                    if (CurrentStation.Instance.getStation() != null) {
                        String mangledStationId = KlugeUtil
                                .mangleStationId(CurrentStation.Instance.getStation()
                                        .getStationId());
                        StationDescriptionImpl stationDesc = new StationDescriptionImpl(
                                mangledStationId);
                        inMemoryStationObject = StationManagerImpl.Instance
                                .requestStation(stationDesc);
                    }

                    if (!Status.isSuccess()) {
                        ALog.d(TAG,
                                "getItemViewType() - Got Response from Server -- for More Next - Status is : "
                                        + Status.toString());
                    }
                    ContentListCursorAdapterPort.requestSent = false;
                    // Pairs with the setRequestMoreContentInProgress(true) call made in
                    // getItemViewType just before requesting next content; both flags must be
                    // clear before another next-content request goes out.
                    NewStationPlayerImpl.getInstance().setRequestMoreContentInProgress(false);
                }
            });

        }
    };




    /**
     * context must be a PlayerActivity, and its application context must implement
     * IImageCacheManager, or the casts below throw ClassCastException. What all rows share is
     * prepared here: fonts, image fetcher, the three reusable loading views, the fragment and the
     * station details.
     */
    public ContentListCursorAdapterPort(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);

        ALog.d(TAG, "ContentListCursorAdapterPort() - Constructor - Cursor - " + cursor);

        // Four typeface slots map to three faces: bold gets semi-bold, and medium and regular both
        // get the regular face.
        mLightTypeface = FontUtil.getOpenSansLight(context.getAssets());
        mBoldTypeface = FontUtil.getOpenSansSemiBold(context.getAssets());
        mMediumTypeface = FontUtil.getOpenSansRegular(context.getAssets());
        mRegularTypeface = FontUtil.getOpenSansRegular(context.getAssets());

        // setLoadingImage and setImageCache configure whatever fetcher AppGlobals returns;
        // bindView itself only uses it as a non-null check before loading art with Picasso.
        mImageFetcher = AppGlobals.Instance.getImageFetcher();

        mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);

        // Inflated with a null parent because they are built here and attached by the ListView
        // later. Only the top view gets the Loading tag.
        loadingViewTop = LayoutInflater.from(context).inflate(
                R.layout.content_list_loading_item, null);
        loadingViewTop.setTag(Loading);
        loadingViewBottom = LayoutInflater.from(context).inflate(
                R.layout.content_list_loading_bottomview, null);
        loadingViewBottomLBS = LayoutInflater.from(context).inflate(
                R.layout.content_list_loading_bottomview_lbs, null);
        mPlayerActivityContext = (PlayerActivity) context;
        mImageFetcher.setImageCache(((IImageCacheManager) mPlayerActivityContext
                .getApplicationContext()).getImageCache());

        // This may be null if the fragment is not attached yet, so every use checks for null.
        listFragment = (ContentListFragmentPort) mPlayerActivityContext
                .getSupportFragmentManager().findFragmentById(R.id.fragment_list_container);
        // Half the span of visible positions, truncated: first visible 3 and last visible 11 give
        // (11 - 3) / 2 = 4. It is computed once, from whatever layout the list has at
        // construction.
        if (listFragment != null && listFragment.mListView != null) {
            halfVisibleView = (listFragment.mListView.getLastVisiblePosition() - listFragment.mListView.getFirstVisiblePosition()) / 2;
        }

        // Reads station class, title and in-memory station before the first getView, so
        // getItemViewType can page from the first layout.
        getStationDetails();
    }

    /**
     * Derives three values from CurrentStation. isLBSStation is false when there is no station,
     * mStationTitle is left unchanged when the station has no description, and
     * inMemoryStationObject is left unchanged when there is no station.
     */
    private void getStationDetails() {
        StationImpl currentStationImpl = CurrentStation.Instance.getStation();
        if (currentStationImpl != null) {
            StationClass stationClass = currentStationImpl.getStationClass();
            if (StationClass.LBS.equals(stationClass)) {
                isLBSStation = true;
            } else {
                isLBSStation = false;
            }
        } else {
            isLBSStation = false;
        }
        if (currentStationImpl != null) {
            StationDescription stationDescription = currentStationImpl.getStationDescription();
            if (stationDescription != null) {
                String mCurrentStationTitle = stationDescription.getTitleName();
                mStationTitle = mCurrentStationTitle;
            }
        }
        // retrieve the "in memory" version of the station
        if (currentStationImpl != null) {
            String mangledStationId = KlugeUtil
                    .mangleStationId(currentStationImpl.getStationId());
            StationDescriptionImpl stationDesc = new StationDescriptionImpl(
                    mangledStationId);
            inMemoryStationObject = StationManagerImpl.Instance
                    .requestStation(stationDesc);
        }
    }

    /**
     * All view changes run through runOnUiThread, so this may be called from any thread. Without
     * the fragment's cancel-all button it does nothing.
     */
    public void notifyDownloadStatusChanged() {
        mPlayerActivityContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listFragment == null || listFragment.mCancelDownloadsButton == null) {
                    return;
                }
                // isDownloadInProgress runs inside the runnable, so the download list is read when
                // the button is updated, not when this method was called.
                if (isDownloadInProgress()) {
                    ALog.i(TAG, "Download is in Progress. So enable cancel all button");
                    listFragment.mCancelDownloadsButton.setVisibility(View.VISIBLE);
                    listFragment.mCancelDownloadsButton.setEnabled(true);
                } else {
                    // Only the enabled state changes here; a button made visible earlier stays
                    // visible but disabled.
                    listFragment.mCancelDownloadsButton
                            .setEnabled(false);
                }
            }
        });
    }

    /**
     * True once any download row of the current station has an active status. False when there is
     * no current station or no row matches.
     */
    private boolean isDownloadInProgress() {
        boolean downloadInProgress = false;
        final StationImpl currentStation = CurrentStation.Instance.getStation();
        if (currentStation != null) {
            List<DownloadContentModel> downloadDetailList = DownloadContentModelDao.Instance.getContentListByUsrStationId(currentStation.getStationId(), false);
            if (downloadDetailList.size() > 0) {
                for (DownloadContentModel downloadContentModel : downloadDetailList) {
                    int downloadContentStatus = downloadContentModel.getDownloadContentStatus();
                    // statuses 1, 3 and 4 are downloads that are still active
                    if (downloadContentStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_IN_PROGRESS || downloadContentStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_FAILED || downloadContentStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_ADDED_TO_QUEUE) {
                        downloadInProgress = true;
                        // The first active row decides the answer, so the remaining rows are not
                        // examined.
                        break;
                    }
                }
            }
        }
        return downloadInProgress;
    }


    /**
     * CursorAdapter.getView calls newView only when it receives a null view; getView here passes a
     * prepared view for each of the three view types.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Views are created in getView()
        return null;
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Classifies a row and also pages. The ListView calls it while laying out rows and getView
     * calls it again, so the first and last positions run their paging checks each time they are
     * shown. Returns VIEW_LOADING_TOP, VIEW_LOADING_BOTTOM or VIEW_NORMAL.
     */
    @Override
    public int getItemViewType(int position) {
        boolean loading1 = false;
        boolean loading2 = false;

        // First row: if the station reports earlier content, the row becomes the top loading row
        // and a previous-content request is sent unless one is already pending. Otherwise
        // noServerDataLoadPrev is raised for the block below.
        if (position == 0) {
            if (inMemoryStationObject != null
                    && inMemoryStationObject.isMorePreviousContentAvailable()) {
                loading1 = true;
                if (!requestSent) {
                    requestSent = true;
                    inMemoryStationObject.requestMorePreviousContent(callbackForMorePrevious);
                } else {
                    ALog.d(TAG,
                            "getItemViewType() - Hit Top Position, Request for MoreData from server is in Process----->");
                }
            } else {
                noServerDataLoadPrev = true;
            }
        }

        // Last row, excluding a one-row list where the last row is also position 0. A next-content
        // request needs both the static requestSent and the player's in-progress flag clear. Both
        // are set before the request goes out, so a repeated call for the same row sends no
        // duplicate.
        if (position == getCount() - 1 && position > 0) {
            if (inMemoryStationObject != null && inMemoryStationObject.isMoreNextContentAvailable()) {
                loading2 = true;
                if (!requestSent && !NewStationPlayerImpl.getInstance().isRequestMoreContentInProgress()) {
                    requestSent = true;
                    NewStationPlayerImpl.getInstance().setRequestMoreContentInProgress(true);
                    inMemoryStationObject.requestMoreNextContent(callbackForMoreNext);
                } else {
                    ALog.d(TAG,
                            "getItemViewType() - Hit Bottom Position, Request for MoreData from server is in Process----->");
                }
            } else {
                noServerDataLoadNext = false;
            }
        } else {
            // Runs for every position except the last one with position > 0, including position 0
            // of a one-row list.
            ALog.e(TAG,"Avoid calling MORE_DATA because position==0");
        }

        // Example: position 0 with no earlier content and no pending request raises
        // noServerDataLoadPrev. This block then re-fetches the station and clears both server
        // flags and both loading flags, so the row is VIEW_NORMAL. With a request pending, only
        // noServerDataLoadNext is raised and the prev flag stays set, so the block runs again on
        // the next call for any position.
        if (noServerDataLoadPrev) {
            noServerDataLoadNext = true;
            if (!requestSent
                    && CurrentStation.Instance.getStation() != null) {
                String mangledStationId = KlugeUtil
                        .mangleStationId(CurrentStation.Instance.getStation()
                                .getStationId());
                StationDescriptionImpl stationDesc = new StationDescriptionImpl(
                        mangledStationId);
                inMemoryStationObject = StationManagerImpl.Instance
                        .requestStation(stationDesc);
                noServerDataLoadPrev = false;
                noServerDataLoadNext = false;
                loading1 = false;
                loading2 = false;
            }
        }

        // The two loading flags are never both set, since top requires position 0 and bottom
        // requires position > 0.
        return loading1 ? VIEW_LOADING_TOP : loading2 ? VIEW_LOADING_BOTTOM
                : VIEW_NORMAL;
    }

    /**
     * Type values must stay within 0 to MAX_TYPE_VIEWS - 1, because the ListView keeps a
     * recycled-view pool per type.
     */
    private static final int VIEW_NORMAL = 0;

    private static final int VIEW_LOADING_TOP = 1;

    private static final int VIEW_LOADING_BOTTOM = 2;

    /**
     * Must equal the number of view types declared above.
     */
    private static final int MAX_TYPE_VIEWS = 3;

    /**
     * Refreshed on each getCount call; bindView's download branch declares a local of the same
     * name that shadows it.
     */
    private int totalSize = 0;

    @Override
    public int getViewTypeCount() {
        return MAX_TYPE_VIEWS;
    }

    /**
     * Serves only as the class of Loading, giving that tag a distinct object identity.
     */
    class loadingTest {
        private int Load = 0;
    }

    /**
     * Set only in the constructor, from the ListView's visible range.
     */
    private int halfVisibleView = 0;

    /**
     * Caches a row's child views so bindView does not search the view tree for each field. Fields
     * are null where the inflated layout lacks that id, which is why bindView null-checks most of
     * them.
     */
    public static class ViewHolder {

        public final TextView contentTitleView;
        public final TextView relevanceInfoView;
        public final ImageView mStationArt;
        public final TextView mContentDescription;
        public final ImageView contentProviderImageView;
        public final ImageView mContentRatingImage;
        public final TextView mContentRatingTextView;
        public final TextView mContentDescription2;
        public final TextView  mContentIdTextView;
        public final ImageButton mDownloadImageButton;
        public final ProgressBar mDownloadProgressBar;
        public final ImageView mNowPlayingImage;
        public final ImageView mDownloadCompletedTickImageView;
        public final ImageView mListenIndicator;

        public ViewHolder(View view) {
            contentTitleView = (TextView) view.findViewById(R.id.txtContentTitle);
            relevanceInfoView = (TextView) view.findViewById(R.id.txtRelevanceInfo);
            mStationArt = (ImageView) view.findViewById(R.id.stationArt);
            mNowPlayingImage = (ImageView) view.findViewById(R.id.nowPlayingImage);
            mContentDescription = (TextView) view.findViewById(R.id.contentDescription);
            contentProviderImageView =(ImageView) view.findViewById(R.id.tracks_imageServer);
            mContentRatingImage = (ImageView) view.findViewById(R.id.contentRatingImage);
            mContentRatingTextView = (TextView) view.findViewById(R.id.contentRatingText);
            mContentDescription2 = (TextView) view.findViewById(R.id.contentDescription2);
            mContentIdTextView = (TextView) view.findViewById(R.id.txtContentId);
            mDownloadImageButton = (ImageButton) view.findViewById(R.id.downloadButton);
            mDownloadProgressBar= (ProgressBar) view.findViewById(R.id.downloadProgressBar);
            mDownloadCompletedTickImageView = (ImageView) view.findViewById(R.id.download_completed_tick_icon);
            mListenIndicator = (ImageView) view.findViewById(R.id.listenIndicator);
        }
    }

    /**
     * Also records the count in totalSize; CursorAdapter returns 0 when it has no valid cursor.
     */
    @Override
    public int getCount() {
        totalSize = super.getCount();
        return super.getCount();
    }

    /**
     * Chooses the row view from getItemViewType, then lets CursorAdapter.getView move the cursor
     * to position and call bindView with that view. The incoming convertView is not reused: normal
     * rows are inflated fresh each time, and loading rows get the shared views from the
     * constructor.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int type = getItemViewType(position);

        switch (type) {

            case VIEW_NORMAL:
                // The station class is read again per row, so a station change after construction
                // switches between the LBS and the standard item layout.
                StationImpl currentStationImpl = CurrentStation.Instance.getStation();
                if (currentStationImpl != null) {
                    StationClass stationClass = currentStationImpl.getStationClass();
                    if (StationClass.LBS.equals(stationClass)) {
                        isLBSStation = true;
                    } else {
                        isLBSStation = false;
                    }
                } else {
                    isLBSStation = false;
                }
                if (isLBSStation) {
                    view = mPlayerActivityContext.getLayoutInflater().inflate(R.layout.playable_lbs_list_item, parent, false);
                } else {
                    view = mPlayerActivityContext.getLayoutInflater().inflate(R.layout.playable_list_item, parent, false);
                }
                // The holder is stored as the tag so bindView can read it back.
                ViewHolder holder = new ViewHolder(view);
                view.setTag(holder);
                break;

            // The shared view tagged with Loading; bindView returns early for it, so it shows no
            // cursor data.
            case VIEW_LOADING_TOP:
                view = loadingViewTop;
                break;

            // The bottom loading layouts embed a playable row under playable_list_main. Its holder
            // is set as the outer view's tag, so bindView fills the last item's data into the
            // loading row as well.
            case VIEW_LOADING_BOTTOM:
                StationImpl currentStation = CurrentStation.Instance.getStation();
                if (currentStation != null) {
                    StationClass stationClass = currentStation.getStationClass();
                    if (StationClass.LBS.equals(stationClass)) {
                        isLBSStation = true;
                    } else {
                        isLBSStation = false;
                    }
                } else {
                    isLBSStation = false;
                }
                if (isLBSStation) {
                    view = loadingViewBottomLBS;
                    holder = new ViewHolder(view.findViewById(R.id.playable_list_main));
                    view.setTag(holder);
                } else {
                    view = loadingViewBottom;
                    holder = new ViewHolder(view.findViewById(R.id.playable_list_main));
                    view.setTag(holder);
                }
                break;

            default:
                view = null;
                break;
        }
        return super.getView(position, view, parent);
    }

    /**
     * Fills one row from the cursor's current row, which CursorAdapter.getView has already moved
     * to the position. Columns are read by name, and a download record from the DAO can override
     * the cursor's status. Whether the row is selected (now playing) controls colors, the
     * now-playing icon, the provider logo and the listen indicator.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Identity check against the shared top loading view, which carries the Loading tag rather
        // than a ViewHolder.
        if (view.equals(loadingViewTop)) {
            return;
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        // Views without a holder are left unchanged.
        if (holder == null) return;
        boolean isSelected = false;


        // check to see if this content is being played right now
        final String contentTitle = cursor.getString(cursor
                .getColumnIndex("Title"));
        final String contentDescription = cursor.getString(cursor
                .getColumnIndex("Description1"));

        final String contentDescription2 = cursor.getString(cursor
                .getColumnIndex("Description2"));
        final String contentId = cursor.getString(cursor.getColumnIndex("ContentId"));
        // Status starts from the cursor's DownloadContentStatus column; a DAO record for the same
        // content id replaces it.
        int downloadStatus = cursor.getInt(cursor.getColumnIndex("DownloadContentStatus"));
        final DownloadContentModel downloadContentModel = DownloadContentModelDao.Instance.getByContentId(contentId);
        if (downloadContentModel != null) {
            downloadStatus = downloadContentModel.getDownloadContentStatus();
        }
        final String cachePolicy = cursor.getString(cursor
                .getColumnIndex("CachePolicy"));
        if (cachePolicy != null) {
            ALog.i(TAG, "Cache Policy::" + cachePolicy);
        }
        // Without a current station the offset is 0. The offset is used at the end to pick the
        // listened icon.
        final StationImpl offsetStation = CurrentStation.Instance.getStation();
        final long secondsOffset = offsetStation != null ? BookmarkingManager.Instance.getSecondsOffset(offsetStation.getStationId(), contentId) : 0;

        if (contentTitle != null) {
            ALog.i(TAG, "Content Title:::" + contentTitle);
        }
        // A row is selected when the playing content's title and id both match ignoring case; for
        // example, title "news" against "News" with equal ids matches. Only when nothing is
        // playing does the cursor's IsLastPlayedContent value of 1 decide.
        Content content = CurrentContent.Instance.getContent();
        if (content != null) {
            // check title first
            if (contentTitle != null && contentTitle.equalsIgnoreCase(content.getTitle())) {
                if (contentId != null && contentId.equalsIgnoreCase(content.getContentId())) {
                    isSelected = true;
                }
            }
        } else {
            int isCurrentlyPlayed = cursor.getInt(cursor.getColumnIndex("IsLastPlayedContent"));
            if (isCurrentlyPlayed == 1) {
                isSelected = true;
            }
        }
        // load the row images
        updateListViewImagesFromCache(context, cursor, holder, isSelected);


        // mContentIdTextView is written without a null check, so any layout that has the title
        // view must also contain txtContentId.
        if (holder.contentTitleView != null) {
            holder.contentTitleView.setTypeface(mBoldTypeface);
            holder.contentTitleView.setText(contentTitle);
            holder.mContentIdTextView.setText(contentId);
            // Selected rows get an orange title and orange art background and show the now-playing
            // icon. Other rows get a white title, a transparent background and no icon.
            if (mStationTitle != null && mStationTitle.indexOf("Facebook") != -1) {
                if (isSelected) {
                    holder.contentTitleView.setTextColor(
                            ContextCompat.getColor(context, R.color.orange));
                    holder.mStationArt.setBackgroundColor(
                            ContextCompat.getColor(context, R.color.orange));
                    if (holder.mNowPlayingImage != null) {
                        holder.mNowPlayingImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.contentTitleView.setTextColor(
                            ContextCompat.getColor(context, R.color.eightySevenPercentWhite));
                    holder.mStationArt.setBackgroundColor(
                            ContextCompat.getColor(context, R.color.transparent));
                    if (holder.mNowPlayingImage != null) {
                        holder.mNowPlayingImage.setVisibility(View.GONE);
                    }
                }
            } else {
                if (isSelected) {
                    holder.contentTitleView.setTextColor(
                            ContextCompat.getColor(context, R.color.orange));
                    holder.mStationArt.setBackgroundColor(
                            ContextCompat.getColor(context, R.color.orange));
                    if (holder.mNowPlayingImage != null) {
                        holder.mNowPlayingImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.contentTitleView.setTextColor(
                            ContextCompat.getColor(context, R.color.eightySevenPercentWhite));
                    holder.mStationArt.setBackgroundColor(
                            ContextCompat.getColor(context, R.color.transparent));
                    if (holder.mNowPlayingImage != null) {
                        holder.mNowPlayingImage.setVisibility(View.GONE);
                    }
                }
            }
            // The second description shows only on LBS stations, and only when it is non-empty and
            // does not start with "Speed"; "Speed 30" hides it.
            if (holder.mContentDescription2 != null) {
                if (TextUtils.isEmpty(contentDescription2) || contentDescription2.startsWith("Speed", 0) || !isLBSStation) {
                    holder.mContentDescription2.setVisibility(View.GONE);
                } else {
                    holder.mContentDescription2.setTypeface(mLightTypeface);
                    holder.mContentDescription2.setText(contentDescription2);
                    holder.mContentDescription2.setVisibility(View.VISIBLE);
                    if(isSelected) {
                        holder.mContentDescription2.setTextColor(
                                ContextCompat.getColor(context, R.color.eightySevenPercentWhite));
                    } else {
                        holder.mContentDescription2.setTextColor(
                                ContextCompat.getColor(context, R.color.eightySevenPercentWhite));
                    }
                }
            }
        }

        // A non-empty StreetAddress replaces Description1 as the text, but only when Description1
        // is itself non-empty; an empty Description1 hides the view even when an address exists.
        String streetAddress = cursor.getString(cursor.getColumnIndex("StreetAddress"));
        if (holder.mContentDescription != null) {

            if (!TextUtils.isEmpty(contentDescription)) {
                holder.mContentDescription.setTypeface(mLightTypeface);
                if (!TextUtils.isEmpty(streetAddress)) {
                    holder.mContentDescription.setText(streetAddress);
                } else {
                    holder.mContentDescription.setText(contentDescription);
                }
                if (isSelected) {
                    holder.mContentDescription.setTextColor(
                            ContextCompat.getColor(context, R.color.eightySevenPercentWhite));
                } else {
                    holder.mContentDescription.setTextColor(
                            ContextCompat.getColor(context, R.color.eightySevenPercentWhite));
                }
            } else {
                holder.mContentDescription.setVisibility(View.GONE);
            }
        }
        // A count of 12 shows as "(12)". It shows only on LBS stations, and an empty value or "0"
        // hides it.
        String  contentReviewCount = cursor.getString(cursor.getColumnIndex("ContentReviewCount"));
        if (holder.mContentRatingTextView != null) {
            if (!TextUtils.isEmpty(contentReviewCount) && isLBSStation && !contentReviewCount.equalsIgnoreCase("0")) {
                holder.mContentRatingTextView.setTypeface(mMediumTypeface);
                holder.mContentRatingTextView.setText("(" + contentReviewCount + ")");
                holder.mContentRatingTextView.setVisibility(View.VISIBLE);
                if (isSelected) {
                    holder.mContentRatingTextView.setTextColor(
                            ContextCompat.getColor(context, R.color.thirtyThreePercentWhite));
                } else {
                    holder.mContentRatingTextView.setTextColor(
                            ContextCompat.getColor(context, R.color.thirtyThreePercentWhite));
                }
            } else {
                holder.mContentRatingTextView.setVisibility(View.GONE);
            }
        }

        String relevanceInfo = cursor.getString(cursor
                .getColumnIndex("RelevanceInfo"));
        final String time = cursor.getString(cursor.getColumnIndex("Time"));
        // A %TIME% placeholder is replaced with text built from the Time column parsed as a long
        // and the protocol locale. If Time is null the placeholder stays in the text.
        if (relevanceInfo != null && relevanceInfo.indexOf("%TIME%") != -1) {
            if (time != null) {
                final Long timeMilli = Long.valueOf(time);
                relevanceInfo = relevanceInfo.replace("%TIME%", ContentImplHelper.getTranslatedTimeRelevanceInfo(
                        ProtocolTransactionManager.getInstance().getLocale(), timeMilli));
            }
        }
        if (holder.relevanceInfoView != null) {
            if (!TextUtils.isEmpty(relevanceInfo)) {
                holder.relevanceInfoView.setTypeface(mRegularTypeface);
                // Non-LBS rows show the text upper-cased with the protocol locale; LBS rows
                // overwrite it at once with the original case.
                String relevanceInfoUpperCase = relevanceInfo.toUpperCase(ProtocolTransactionManager.getInstance().getLocale());
                holder.relevanceInfoView.setText(relevanceInfoUpperCase);
                holder.relevanceInfoView.setVisibility(View.VISIBLE);
                if (isLBSStation) {
                    holder.relevanceInfoView.setText(relevanceInfo);
                    if (isSelected) {
                        holder.relevanceInfoView.setTextColor(
                                ContextCompat.getColor(context, R.color.thirtyThreePercentWhite));
                    } else {
                        holder.relevanceInfoView.setTextColor(
                                ContextCompat.getColor(context, R.color.thirtyThreePercentWhite));
                    }
                    // Text containing "Travel" overrides the gray color set just above.
                    if(relevanceInfo.contains("Travel")) {
                        holder.relevanceInfoView.setTextColor(
                                ContextCompat.getColor(context, R.color.travel_revance_info));
                    }
                } else if (mStationTitle != null && mStationTitle.indexOf("Facebook") != -1) {
                    if (isSelected) {
                        holder.relevanceInfoView.setTextColor(
                                ContextCompat.getColor(context, R.color.thirtyThreePercentWhite));
                    } else {
                        holder.relevanceInfoView.setTextColor(
                                ContextCompat.getColor(context, R.color.thirtyThreePercentWhite));
                    }
                } else if (!isLBSStation) {
                    if (isSelected) {
                        holder.relevanceInfoView.setTextColor(
                                ContextCompat.getColor(context, R.color.thirtyThreePercentWhite));
                    } else {
                        holder.relevanceInfoView.setTextColor(
                                ContextCompat.getColor(context, R.color.thirtyThreePercentWhite));
                    }
                }
            } else {
                holder.relevanceInfoView.setVisibility(View.GONE);
            }
        }


        // Download controls apply only when the station has a cache policy whose hint string
        // differs from CACHE_HINT_DEFAULT_NO_CACHE and it is not a discovery station; otherwise
        // the button keeps its layout state.
        if (holder.mDownloadImageButton != null) {
            final StationImpl currentStation = CurrentStation.Instance.getStation();
            if(currentStation != null && currentStation.getStationDescription() != null && currentStation.getStationDescription().getStationCachePolicy() != null && !currentStation.isDiscoveryStation()){
                CacheHint stationPolicy = currentStation.getStationDescription().getStationCachePolicy();
                if (stationPolicy !=null && !stationPolicy.getHintString().equals(CacheHint.CACHE_HINT_DEFAULT_NO_CACHE)) {
                    // Each status picks the button image: a close icon for in-progress, failed and
                    // queued. Completed gets the download icon plus the completed tick, and
                    // not-started keeps the layout's image.
                    if (downloadStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_NOT_STARTED) {
                        holder.mDownloadImageButton.setVisibility(View.VISIBLE);
                    } else if (downloadStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_IN_PROGRESS) {
                        Bitmap canceldrawable = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_close_white_24dp);
                        holder.mDownloadImageButton.setImageBitmap(canceldrawable);
                        holder.mDownloadImageButton.setVisibility(View.VISIBLE);
                    } else if (downloadStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_FAILED) {
                        Bitmap canceldrawable = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_close_white_24dp);
                        holder.mDownloadImageButton.setImageBitmap(canceldrawable);
                        holder.mDownloadImageButton.setVisibility(View.VISIBLE);

                        // Progress is current size over total size as a truncated percentage: 250
                        // of 1000 gives 25. It is shown only for the failed status, and only when
                        // both sizes and the result are positive; 5 of 1000 gives 0 and stays
                        // hidden.
                        final long recordId = cursor.getInt(cursor.getColumnIndex("CurrentContentSize"));
                        final long totalSize = cursor.getInt(cursor.getColumnIndex("TotalContentSize"));
                        if (recordId >0 && totalSize >0) {
                            int progress = (int) ((recordId * 100) / totalSize);
                            if (progress > 0) {
                                holder.mDownloadProgressBar.setProgress(progress);
                                holder.mDownloadProgressBar.setVisibility(View.VISIBLE);
                            }
                        }

                    } else if (downloadStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_COMPLETED){
                        Bitmap downloadSuccessfulImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_file_download_white_24dp);
                        holder.mDownloadImageButton.setImageBitmap(downloadSuccessfulImage);
                        holder.mDownloadImageButton.setVisibility(View.VISIBLE);
                        holder.mDownloadCompletedTickImageView.setVisibility(View.VISIBLE);
                    }
                    else if(downloadStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_ADDED_TO_QUEUE){
                        ALog.i(TAG,"Downloaded status is added to queue");
                        Bitmap canceldrawable = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_close_white_24dp);
                        holder.mDownloadImageButton.setImageBitmap(canceldrawable);
                        holder.mDownloadImageButton.setVisibility(View.VISIBLE);
                    }
                    // Any row with an active status makes the fragment's cancel-all button visible
                    // and enabled.
                    if (downloadStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_IN_PROGRESS || downloadStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_ADDED_TO_QUEUE || downloadStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_FAILED) {
                        if (listFragment != null && listFragment.mCancelDownloadsButton != null) {
                            listFragment.mCancelDownloadsButton.setVisibility(View.VISIBLE);
                            listFragment.mCancelDownloadsButton.setEnabled(true);
                        }
                    }

                    // The listen indicator is hidden on the playing row and shown on others; its
                    // image is chosen at the end from secondsOffset.
                    if (isSelected) {
                        if (holder.mListenIndicator != null)  {
                            holder.mListenIndicator.setVisibility(View.GONE);
                        }
                    } else {
                        if (holder.mListenIndicator != null) {
                            holder.mListenIndicator.setVisibility(View.VISIBLE);
                        }
                    }

                    // The download record is looked up again by content id and station name and
                    // turned into a ContentImpl. isDownloadAllowed then decides whether a progress
                    // updater is attached or the controls are hidden.
                    DownloadContentModel downloadContentObject = StationUtil.downloadContentModelFromContentIdAndStationName(contentId, currentStation.getStationDescription().getName());
                    if (downloadContentObject !=null) {
                        ContentImpl contentImpl = StationUtil.contentImplFromDownloads(currentStation, downloadContentObject);
                        boolean isdownloadAllowed = isDownloadAllowed(currentStation, contentImpl);
                        if (isdownloadAllowed) {
                            // The updater needs a cancel-all button; without the fragment's it gets a detached one.
                            DownloadListProgressUpdater downloadListProgressUpdater = new DownloadListProgressUpdater(contentImpl, holder.mDownloadImageButton, holder.mDownloadProgressBar, holder.mDownloadCompletedTickImageView, listFragment != null && listFragment.mCancelDownloadsButton != null ? listFragment.mCancelDownloadsButton : new Button(mPlayerActivityContext), mPlayerActivityContext);
                            // Only active statuses register a listener for the content id; for
                            // other statuses the updater is built but no listener is registered.
                            if (downloadStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_IN_PROGRESS || downloadStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_ADDED_TO_QUEUE || downloadStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_FAILED) {
                                downloadListProgressUpdater.registerDownloadManagerListener(downloadContentObject.getContentId());
                            }

                        } else {
                            // A disallowed download hides both the button and the listen indicator
                            // for this row.
                            holder.mDownloadImageButton.setVisibility(View.GONE);
                            if (holder.mListenIndicator != null) {
                                holder.mListenIndicator.setVisibility(View.GONE);
                            }
                            // This hides cancel-all for the whole list because of a single row.
                            if (listFragment != null && listFragment.mCancelDownloadsButton != null) {
                                listFragment.mCancelDownloadsButton.setVisibility(View.GONE);
                            }
                        }

                    }

                }
            }
        }


        // Example: an offset of 0 shows not listened, 120 shows partially listened, and a negative
        // value shows fully listened.
        if (holder.mListenIndicator != null) {
            if (secondsOffset == 0) {
                holder.mListenIndicator.setImageResource(R.drawable.ic_podcast_not_listened_24dp);
            } else if (secondsOffset > 0) {
                holder.mListenIndicator.setImageResource(R.drawable.ic_podcast_partially_listened_24dp);
            } else {
                holder.mListenIndicator.setImageResource(R.drawable.ic_podcast_fully_listened_24dp);
            }
        }

    }

	/**
	 * The content policy decides first: NO_CACHE forbids, SESSION or CACHE allows. NOT_AVAILABLE
	 * defers to the station policy, allowing only SESSION or CACHE there. A null content policy or
	 * any other hint gives false. Example: content NOT_AVAILABLE with station CACHE returns true,
	 * and with station NO_CACHE returns false.
	 */
	private boolean isDownloadAllowed(StationImpl currentStation, ContentImpl contentImpl) {
		if(contentImpl.getContentCachePolicy() != null){
			if(contentImpl.getContentCachePolicy().getHintString().equals("NO_CACHE")){
				return false;
			}
			else if(contentImpl.getContentCachePolicy().getHintString().equals("NOT_AVAILABLE")){
				// Non-null here because bindView calls this method only after checking the station
				// cache policy.
				CacheHint stationPolicy = currentStation.getStationDescription().getStationCachePolicy();
				if(stationPolicy.getHintString().equals("SESSION") || stationPolicy.getHintString().equals("CACHE")){
					return true;
				}
			}else{
				if(contentImpl.getContentCachePolicy().getHintString().equals("SESSION") || contentImpl.getContentCachePolicy().getHintString().equals("CACHE")){
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Loads three row images with Picasso, each using the tile placeholder. Art needs a non-null
     * mImageFetcher and a URL, and the provider logo shows only on the selected row. The
     * ContentProviderImageURL column feeds the rating image, which shows only on LBS stations.
     */
    private void updateListViewImagesFromCache(Context context, Cursor cursor, ViewHolder holder, boolean isSelected) {
        String contentImageUrl = cursor.getString(cursor
                .getColumnIndex("ImageURL"));

        String contentProviderImageUrl = cursor.getString(cursor
                .getColumnIndex("ContentProviderLogoURL"));
        String contentRatingImage = cursor.getString(cursor
                .getColumnIndex("ContentProviderImageURL"));
        if(holder.mStationArt != null) {
            if (mImageFetcher != null && !TextUtils.isEmpty(contentImageUrl)) {
                Picasso
                        .get()
                        .load(contentImageUrl)
                        .placeholder(R.drawable.aha_tile_300)
                        .into(holder.mStationArt);
            } else {
                holder.mStationArt.setVisibility(View.GONE);
            }
        }
        if (holder.contentProviderImageView != null) {

            if (!TextUtils.isEmpty(contentProviderImageUrl) && isSelected) {
                Picasso
                        .get()
                        .load(contentProviderImageUrl)
                        .placeholder(R.drawable.aha_tile_300)
                        .into(holder.contentProviderImageView);
                holder.contentProviderImageView.setVisibility(View.VISIBLE);
            } else {
                holder.contentProviderImageView.setVisibility(View.GONE);
            }
        }
        if(holder.mContentRatingImage != null) {
            if(!TextUtils.isEmpty(contentRatingImage)&& isLBSStation) {
                Picasso
                        .get()
                        .load(contentRatingImage)
                        .placeholder(R.drawable.aha_tile_300)
                        .into(holder.mContentRatingImage);
                holder.mContentRatingImage.setVisibility(View.VISIBLE);
            } else {
                // Both branches hide the rating image and review-count text. bindView runs after
                // this call and may show the review count again for LBS rows.
                if (isLBSStation) {
                    if (holder.mContentRatingImage != null) {
                        holder.mContentRatingImage.setVisibility(View.GONE);
                    }
                    if (holder.mContentRatingTextView != null) {
                        holder.mContentRatingTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (holder.mContentRatingImage != null) {
                        holder.mContentRatingImage.setVisibility(View.GONE);
                    }
                    if (holder.mContentRatingTextView != null) {
                        holder.mContentRatingTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

}
