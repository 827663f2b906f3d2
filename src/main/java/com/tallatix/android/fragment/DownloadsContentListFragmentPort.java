/*
 * Shows the downloaded content items stored in a local database as a list, highlighting the item
 * that is playing now and dimming items whose download has not completed. The rows are loaded in
 * onCreateView and reloaded on content-change and download-status callbacks. Each load reads the
 * sort setting, queries DownloadContentModelDao and swaps the result into the inner adapter,
 * followed by notifyDataSetChanged. Content, player-state and download-status listeners are
 * registered in onResume and removed in onPause, so updates arrive only while the fragment is
 * resumed. Tapping a row turns the stored download into playable content and asks the shared
 * player to play it on a background thread. The fragment casts its host to PlayerActivity and
 * shows, hides or updates parts of that activity's layout.
 */
package com.tallatix.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tallatix.IConstants;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.PlayerActivity;
import com.tallatix.android.app.util.DownloadStatusChangedListener;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.PlayerStateUpdater;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.database.DownloadContentModelDao;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.sdk.AndroidExtensions.PlayerStateChangeNotifier;
import com.tallatix.android.service.downloads.DownloadsManager;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.DownloadContentModel;
import com.tallatix.util.StationUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Three of the listener roles (CurrentContent, the player-state notifier and download status) are
 * registered in onResume and dropped in onPause. PlayerStateUpdater.Listener is served through
 * mPlayStateViewHandler.
 */
public class DownloadsContentListFragmentPort extends Fragment implements IConstants, CurrentContent.OnContentChangedListener, PlayerStateUpdater.Listener, PlayerStateChangeNotifier.OnPlayerStateChangeListener, DownloadStatusChangedListener
{
    private static final boolean DEBUG = false;

    private static final String TAG = "DownloadsContentListFragmentPort";

    private ImageFetcher mImageFetcher;
    /**
     * Created in the constructor with this fragment as its listener, started in onResume and
     * stopped in onPause; its updates arrive in onViewStateChanged.
     */
    private final PlayerStateUpdater mPlayStateViewHandler;

    private Button mCancelAllDownloadsButton;

    public static boolean requestSent = false;
    public ListView mListView;
    private DiscoverContentListCursorAdapterPort mListAdapter;
    private ItemClickListener mItemClickListener;

    public boolean scrollEnd = false;

    public boolean noServerDataLoadNext = false;
    public boolean noServerDataLoadPrev = false;
    public View loadingViewBottom = null;

    public View loadingViewTop = null;
    public View loadingViewBottomLBS = null;

    /**
     * Marker object set as the tag of loadingViewTop in onCreateView.
     */
    public Object Loading = new loadingTest();

    private Typeface mLightTypeface;
    private Typeface mBoldTypeface;
    private Typeface mRegularTypeface;
    private int mContentListViewHeight;
    private int mContentListItemHeight;

    private boolean tempDialogDismiss = false;
    private boolean fragmentOnLaunch = false;
    private boolean contentChanged = false;
    private boolean dialogToDismiss = false;

    private Object mLockTimer = new Object();
    private Timer distanceUpdateTimer = null;
    private TextView mlistStationTitle;
    private ImageView mStationProviderImageView;
    private boolean isLastReached = false;
    private ProgressDialog contentDialog = null;
    private ProgressDialog mDialog = null;
    /**
     * Rows currently shown. Each refresh replaces this list with a new query result and hands the
     * same list to the adapter through setContentList, so index i here and adapter position i
     * refer to the same row. It stays empty until onCreateView loads it.
     */
    private List<DownloadContentModel> mStationContentsList = new ArrayList<>();


    /**
     * Factory that returns a fresh instance with no arguments bundle.
     */
    public static DownloadsContentListFragmentPort init() {
        DownloadsContentListFragmentPort contentListFragment = new DownloadsContentListFragmentPort();
        return contentListFragment;
    }

    public DownloadsContentListFragmentPort() {
        mPlayStateViewHandler = new PlayerStateUpdater(this);
    }

    /**
     * Builds a bottom-aligned spinner dialog that does not dim the screen. FLAG_NOT_TOUCH_MODAL
     * lets touches outside the dialog reach the windows behind it, so the list stays usable while
     * it shows. Each call makes a new dialog that the caller must show and dismiss.
     */
    private ProgressDialog getDialog() {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading) + "...");

        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.BOTTOM);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be PlayerActivity, because the casts below throw ClassCastException
        // otherwise. The three typefaces are loaded here because getView uses them for row text.
        View layout = inflater.inflate(R.layout.content_list, container, false);
        mLightTypeface = FontUtil.getOpenSansLight(getResources().getAssets());
        mBoldTypeface = FontUtil.getOpenSansSemiBold(getResources().getAssets());
        mRegularTypeface = FontUtil.getOpenSansRegular(getResources().getAssets());
        // loading item
        loadingViewTop = LayoutInflater.from(getActivity()).inflate(R.layout.content_list_loading_item, null);
        loadingViewTop.setTag(Loading);
        loadingViewBottom = LayoutInflater.from(getActivity()).inflate(R.layout.content_list_loading_bottomview, null);
        // Shows the fragment container and list layout and hides the seek bar and full content
        // view in the host activity; each step is skipped when the activity has not set that view.
        if (((PlayerActivity) getActivity()).mFragmentView != null) {
            ((PlayerActivity) getActivity()).mFragmentView.setVisibility(View.VISIBLE);
        }
        if (((PlayerActivity) getActivity()).mSeekBarView != null) {
            ((PlayerActivity) getActivity()).mSeekBarView.setVisibility(View.GONE);
        }
        if (((PlayerActivity) getActivity()).mFullContentViewLayout != null) {
            ((PlayerActivity) getActivity()).mFullContentViewLayout.setVisibility(View.GONE);
        }
        if (((PlayerActivity) getActivity()).mPlayerListViewLayout != null) {
            ((PlayerActivity) getActivity()).mPlayerListViewLayout.setVisibility(View.VISIBLE);
        }
        mListView = (ListView) layout.findViewById(android.R.id.list);

        // Without a current station no adapter is built, so setAdapter receives null and the list
        // stays empty. The later refreshes only update an existing adapter, so they leave it empty
        // too.
        StationImpl station = CurrentStation.Instance.getStation();
        if (station != null) {
            ContentImpl content = CurrentContent.Instance.getContent();
            String sortOrder = null;
            boolean isCurrentContentDeleted = false;
            // When the content playing now is marked deleted, the query drops the IsDeleted filter
            // so deleted rows, the playing one among them, stay listed. Otherwise only rows with
            // IsDeleted = 0 are loaded.
            if (content != null && content.isDownloadContentDeleted()) {
                isCurrentContentDeleted = true;
                ALog.i(TAG, "Currently playing content is deleted");
            }
            // Sort setting 0 orders by _id descending, so rows with ids 1, 2, 3 appear as 3, 2, 1;
            // any other value sorts by Title.
            if (UserSettings.getDownloadSortOrder() == 0) {
                sortOrder = "_id DESC";
            } else {
                sortOrder = "Title";
            }
            if (!isCurrentContentDeleted) {
                mStationContentsList = DownloadContentModelDao.Instance.getAll("IsDeleted = 0 ", null, sortOrder);
            } else {
                mStationContentsList = DownloadContentModelDao.Instance.getAll(null, null, sortOrder);
            }
            // The adapter keeps a reference to the same list object as mStationContentsList.
            mListAdapter = new DiscoverContentListCursorAdapterPort(getActivity(), mStationContentsList, 0);
        }
        mListView.setAdapter(mListAdapter);

        // header above the list
        RelativeLayout headerView = (RelativeLayout) layout.findViewById(R.id.list_header);
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
            mStationProviderImageView = (ImageView) headerView.findViewById(R.id.stationProviderImageView);
            mlistStationTitle = (TextView) headerView.findViewById(R.id.stationName);
            mCancelAllDownloadsButton = (Button) headerView.findViewById(R.id.cancelAllDownloads);
            mCancelAllDownloadsButton.setVisibility(View.GONE);
        }
        mItemClickListener = new ItemClickListener(this);
        mListView.setOnItemClickListener(mItemClickListener);
        // Loads the station's provider logo into the header through Picasso, with a placeholder
        // tile while loading, and hides the view when the URL is null or empty. onContentChanged
        // later replaces it with the logo of the new content.
        if (station != null && station.getStationDescription() != null && (mStationProviderImageView != null)) {
            String strContentProviderLogoUrl = station.getStationDescription().getContentProviderLogoURL();
            if (strContentProviderLogoUrl != null && !strContentProviderLogoUrl.isEmpty()) {
                mStationProviderImageView.setVisibility(View.VISIBLE);
                Picasso.get().load(strContentProviderLogoUrl).placeholder(R.drawable.aha_tile_300).into(mStationProviderImageView);
            } else {
                mStationProviderImageView.setVisibility(View.GONE);
            }
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        ALog.d(TAG, " In onResume()");
        // Each registration here has a matching removal in onPause, so these singletons reach the
        // fragment only while it is resumed.
        PlayerStateChangeNotifier.Instance.addListener(this);
        mPlayStateViewHandler.start();
        CurrentContent.Instance.add(this);
        DownloadsManager.getInstance().addDownloadStatusChangedListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        ALog.d(TAG, " In onPause()");
        PlayerStateChangeNotifier.Instance.removeListener(this);
        mPlayStateViewHandler.stop();
        CurrentContent.Instance.remove(this);
        DownloadsManager.getInstance().removeDownloadStatusChangedListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onContentChanged(final ContentImpl newContent) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    int position = 0;
                    PlayerActivity playerActivity = (PlayerActivity) getActivity();
                    CurrentStation.Instance.getStation();
                    // The row restyling and header logo below need the fragment attached and a
                    // non-null content. The reload and station-title steps further down run
                    // without the isAdded check.
                    if (isAdded() && newContent != null) {
                        contentChanged = true;
                        // isFullContentViewLoadedOnce is consumed here: the host's list view
                        // layout is updated once with the new content and the flag is cleared.
                        if (getActivity() != null && ((PlayerActivity) getActivity()).isFullContentViewLoadedOnce) {
                            if (((PlayerActivity) getActivity()).mPlayerListViewLayout != null) {
                                ((PlayerActivity) getActivity()).mPlayerListViewLayout.updateContentViews(newContent);
                            }
                            ((PlayerActivity) getActivity()).isFullContentViewLoadedOnce = false;
                        }
                        // Finds the index whose title and content id both match the new content,
                        // ignoring case. A later match overwrites an earlier one, so if rows 2 and
                        // 5 match, position is 5. With no match, position stays 0 and the scroll
                        // goes to the top.
                        for (int index = 0; mListAdapter != null && index < mListAdapter.getCount(); index++) {
                            DownloadContentModel downloadContentModel = mStationContentsList.get(index);
                            if (downloadContentModel != null) {
                                String contentName = downloadContentModel.getTitle();
                                String streamId = downloadContentModel.getContentId();
                                if (contentName != null && streamId != null && contentName.equalsIgnoreCase(newContent.getTitle()) &&
                                        streamId.equalsIgnoreCase(newContent.getContentId())) {
                                    position = index;
                                }
                            }
                        }
                        ALog.d(TAG, "OnContentChanged - Position - " + position);
                        CurrentStation.Instance.getStation();
                        // Only rows currently attached to the ListView are restyled here; rows
                        // scrolled out get their style from getView when they are bound again. A
                        // row is matched by the text of its title view and its txtContentId view,
                        // which getView fills with the content id.
                        for (int index = 0; index < mListView.getChildCount(); index++) {
                            View childItemView = mListView.getChildAt(index);
                            if (childItemView != null) {
                                String contentProviderLogoUrl = null;
                                if (newContent.getContentProviderLogoURL() != null) {
                                    contentProviderLogoUrl = newContent.getContentProviderLogoURL().toString();
                                }
                                String contentProviderImageUrl = null;
                                if (newContent.getContentProviderImageURL() != null) {
                                    contentProviderImageUrl = newContent.getContentProviderImageURL().toString();
                                }
                                TextView contentName = (TextView) childItemView.findViewById(R.id.txtContentTitle);
                                // Rows whose title view is empty are left as they are.
                                if (contentName != null && !TextUtils.isEmpty(contentName.getText())) {
                                    ImageView stationArt = (ImageView) childItemView.findViewById(R.id.stationArt);
                                    ImageView trackImage = (ImageView) childItemView.findViewById(R.id.tracks_imageServer);
                                    TextView contentAlbum = (TextView) childItemView.findViewById(R.id.contentDescription);
                                    TextView contentArtist = (TextView) childItemView.findViewById(R.id.contentDescription2);
                                    TextView contentRating = (TextView) childItemView.findViewById(R.id.contentRatingText);
                                    TextView relevanceInfoView = (TextView) childItemView.findViewById(R.id.txtRelevanceInfo);
                                    TextView contentId = (TextView) childItemView.findViewById(R.id.txtContentId);
                                    if (contentName.getText().toString().equalsIgnoreCase(newContent.getTitle()) &&
                                            contentId.getText().toString().equalsIgnoreCase(newContent.getContentId())) {
                                        // The playing row gets an orange title and art background.
                                        // It also shows the provider logo in the track image when
                                        // the content has a non-empty logo URL. Other rows return
                                        // to the normal title color with a transparent art
                                        // background and a hidden track image.
                                        contentName.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange));
                                        stationArt.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange));
                                        relevanceInfoView.setTextColor(ContextCompat.getColor(getActivity(), R.color.thirtyThreePercentWhite));
                                        if (contentProviderLogoUrl != null && !TextUtils.isEmpty(contentProviderLogoUrl)) {
                                            if (!contentProviderLogoUrl.isEmpty()) {
                                                Picasso.get().load(contentProviderLogoUrl).placeholder(R.drawable.aha_tile_300).into(trackImage);
                                                trackImage.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        if (contentRating != null) {
                                            contentRating.setTextColor(ContextCompat.getColor(getActivity(), R.color.thirtyThreePercentWhite));
                                        }
                                    } else {
                                        contentName.setTextColor(ContextCompat.getColor(getActivity(), R.color.eightySevenPercentWhite));
                                        stationArt.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                                        relevanceInfoView.setTextColor(ContextCompat.getColor(getActivity(), R.color.thirtyThreePercentWhite));
                                        trackImage.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                        // The header logo follows the new content: it is shown and loaded when the
                        // logo URL is non-empty, and hidden when the URL is empty or null.
                        URL contentProviderLogoUrlTemp = newContent.getContentProviderLogoURL();
                        if (contentProviderLogoUrlTemp != null) {
                            String strContentProviderLogoUrl = contentProviderLogoUrlTemp.toString();
                            if (!strContentProviderLogoUrl.isEmpty()) {
                                ALog.i(TAG, "Content Provider logo url:" + strContentProviderLogoUrl);
                                if (mStationProviderImageView != null) {
                                    mStationProviderImageView.setVisibility(View.VISIBLE);
                                    Picasso.get().load(strContentProviderLogoUrl).placeholder(R.drawable.aha_tile_300).into(mStationProviderImageView);
                                }
                            } else {
                                if (mStationProviderImageView != null) {
                                    mStationProviderImageView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (mStationProviderImageView != null) {
                                mStationProviderImageView.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Reloads rows with the same sort and deleted-row rules as onCreateView, but
                    // judges deletion from newContent rather than from CurrentContent. getView
                    // reads CurrentContent for the playing-row check, so notifyDataSetChanged also
                    // redraws the highlight.
                    if (CurrentStation.Instance.getStation() != null) {
                        boolean isCurrentContentDeleted = newContent != null && newContent.isDownloadContentDeleted();
                        String sortOrder = null;
                        if (UserSettings.getDownloadSortOrder() == 0) {
                            sortOrder = "_id DESC";
                        } else {
                            sortOrder = "Title";
                        }
                        ALog.i(TAG, "Is Currently playing content deleted? -  " + isCurrentContentDeleted);
                        if (!isCurrentContentDeleted) {
                            mStationContentsList = DownloadContentModelDao.Instance.getAll("IsDeleted = 0 ", null, sortOrder);
                        } else {
                            mStationContentsList = DownloadContentModelDao.Instance.getAll(null, null, sortOrder);
                        }
                        if (mListAdapter != null) {
                            mListAdapter.setContentList(mStationContentsList);
                            mListAdapter.notifyDataSetChanged();
                        }
                    }
                    // The header title shows the station name stored with the download row whose
                    // content id matches. If no row or no name is found, the previous title stays.
                    if (newContent != null && newContent.getContentId() != null) {
                        DownloadContentModel downloadContent = DownloadContentModelDao.Instance.getAllContentByContentId(newContent.getContentId());
                        if (downloadContent != null) {
                            String stationName = downloadContent.getStationName();
                            if (stationName != null) {
                                mlistStationTitle.setText(stationName);
                            }
                        }
                    }
                    // The Handler is created on the UI thread inside this Runnable, so the scroll
                    // runs there 250 ms later, after the current run that refreshed the adapter
                    // has finished.
                    final int playPosition = position;
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ensureVisible(mListView, playPosition);
                        }
                    }, 250);
                }
            });
        }
    }

    @Override
    public void onViewStateChanged(PlayerStateUpdater.ViewState viewState) {
        PlayerActivity activity = (PlayerActivity) getActivity();
        ALog.i(TAG, "onViewStateChanged: " + viewState);
    }

    /**
     * Returns at once for a null list. When no rows are laid out yet, it selects the row before i,
     * or row 0 when i is 0 or less; for example, i = 5 selects row 4.
     */
    public void ensureVisible(ListView listview, int i) {
        if (listview == null) {
            return;
        }
        if (listview.getChildCount() > 0) {
            // centre the row vertically, using the first child's height as the row height
            int height = listview.getHeight();
            int childHeight = listview.getChildAt(0).getHeight();
            // Integer division is used. For example, list height 800 and row height 100 give an
            // offset of 400 - 50 = 350 pixels, so the row spans 350 to 450 around the middle line
            // at 400.
            listview.setSelectionFromTop(i, height / 2 - childHeight / 2);
        } else if (i > 0) {
            listview.setSelection(i - 1);
        } else {
            listview.setSelection(0);
        }
    }

    @Override
    public void onStateChanged(final PlaybackState playState) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayerActivity playerActivity = (PlayerActivity) activity;
                if (playerActivity.mPlayerListViewLayout != null) {
                    playerActivity.mPlayerListViewLayout.updatePlayerStateViews(playState);
                }
            }
        });
    }

    /**
     * Builds the fetcher once, when the adapter is first constructed; the application context must
     * implement IImageCacheManager for the cast to succeed. In getView the fetcher only decides
     * whether row art is loaded, and the loading itself goes through Picasso.
     */
    private void initializeImageFetcher() {
        // setup image fetcher
        if (mImageFetcher == null) {
            IImageCacheManager imageCacheManager = (IImageCacheManager) getActivity().getApplicationContext();
            ImageCache imageCache = imageCacheManager.getImageCache();
            mImageFetcher = new ImageFetcher(getActivity());
            mImageFetcher.setImageCache(imageCache);
            mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);
        }
    }

    @Override
    public void onDownloadStatusChanged() {
        ALog.i(TAG, "onDownloadStatusChanged");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (CurrentStation.Instance.getStation() != null) {
                    String sortOrder = null;
                    boolean isCurrentContentDeleted = false;
                    ContentImpl content = CurrentContent.Instance.getContent();
                    if (content != null && content.isDownloadContentDeleted()) {
                        isCurrentContentDeleted = true;
                        ALog.i(TAG, "Currently playing content is deleted");
                    }
                    if (UserSettings.getDownloadSortOrder() == 0) {
                        sortOrder = "_id DESC";
                    } else {
                        sortOrder = "Title";
                    }
                    if (!isCurrentContentDeleted) {
                        mStationContentsList = DownloadContentModelDao.Instance.getAll("IsDeleted = 0 ", null, sortOrder);
                    } else {
                        mStationContentsList = DownloadContentModelDao.Instance.getAll(null, null, sortOrder);
                    }
                    if (mListAdapter != null) {
                        mListAdapter.setContentList(mStationContentsList);
                        mListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private static void log(String message) {
    }

    /**
     * Adapter over the download rows. It keeps its own list reference and answers getCount from
     * it, so a refresh must call setContentList with the new list and then notifyDataSetChanged.
     */
    private class DiscoverContentListCursorAdapterPort extends ArrayAdapter<DownloadContentModel> {

        private LayoutInflater mInflater;
        List<DownloadContentModel> mContentList = null;

        public DiscoverContentListCursorAdapterPort(Context context, List<DownloadContentModel> objects, int recordCount) {
            // The third constructor argument goes to ArrayAdapter as its layout resource, while
            // getView inflates its own row layout.
            super(context, recordCount, objects);
            mContentList = objects;
            // Ensures mImageFetcher exists before any getView call checks it.
            initializeImageFetcher();
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mContentList.size();
        }

        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged for the ListView to
         * redraw.
         */
        public void setContentList(List<DownloadContentModel> objects) {
            this.mContentList = objects;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ALog.d(TAG, " getView - Position - " + position + " View Obj - " + convertView);

            // Ignores convertView and inflates a new row with a new ViewHolder on each call.
            View view = getActivity().getLayoutInflater().inflate(R.layout.playable_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);

            boolean isCurrentPlayingContent = false;
            Content content = CurrentContent.Instance.getContent();
            DownloadContentModel downloadContentModel = mContentList.get(position);
            String contentName = downloadContentModel.getTitle();
            String streamId = downloadContentModel.getContentId();

            // A row counts as playing when both its title and its content id match the current
            // content, ignoring case. A null current content, or a null title or id on the row,
            // makes it a normal row.
            if (contentName != null && content != null &&
                    contentName.equalsIgnoreCase(content.getTitle()) &&
                    streamId != null && streamId.equalsIgnoreCase(content.getContentId())) {
                isCurrentPlayingContent = true;
            }
            if (viewHolder.contentTitleView != null && downloadContentModel.getTitle() != null) {
                viewHolder.contentTitleView.setText(downloadContentModel.getTitle());
                // The content id goes into the row's txtContentId view so that onContentChanged
                // can match visible rows by it.
                viewHolder.mContentIdTextView.setText(streamId);
                viewHolder.contentTitleView.setTypeface(mBoldTypeface);
                if (isCurrentPlayingContent) {
                    viewHolder.contentTitleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange));
                    viewHolder.mStationArt.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange));
                    if (viewHolder.mNowPlayingImage != null) {
                        viewHolder.mNowPlayingImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.contentTitleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.eightySevenPercentWhite));
                    viewHolder.mStationArt.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                    if (viewHolder.mNowPlayingImage != null) {
                        viewHolder.mNowPlayingImage.setVisibility(View.GONE);
                    }
                }
            }
            if (viewHolder.mContentDescription != null && downloadContentModel.getDescription1() != null) {
                viewHolder.mContentDescription.setText(downloadContentModel.getDescription1());
                viewHolder.mContentDescription.setTypeface(mLightTypeface);
                viewHolder.mContentDescription.setTextColor(ContextCompat.getColor(getActivity(), R.color.eightySevenPercentWhite));
            }
            if (viewHolder.mContentDescription2 != null && downloadContentModel.getDescription2() != null) {
                viewHolder.mContentDescription2.setText(downloadContentModel.getDescription2());
                viewHolder.mContentDescription2.setTypeface(mLightTypeface);
                viewHolder.mContentDescription2.setTextColor(ContextCompat.getColor(getActivity(), R.color.eightySevenPercentWhite));
            }
            String relevanceInfo = downloadContentModel.getRelevanceInfo();
            Long timeStamp = downloadContentModel.getTime();
            // %TIME% marks where relevance text should show a time. The placeholder is replaced by
            // a translated form of the stored timestamp. With no timestamp, the raw text,
            // placeholder included, is shown.
            if (relevanceInfo != null && relevanceInfo.indexOf("%TIME%") != -1) {
                if (timeStamp != null) {
                    long relevanceInfoMillis = timeStamp.longValue();
                    // The translation uses the locale held by ProtocolTransactionManager, and
                    // String.replace substitutes every occurrence of the placeholder.
                    relevanceInfo = relevanceInfo.replace("%TIME%", ContentImplHelper.getTranslatedTimeRelevanceInfo(ProtocolTransactionManager.getInstance().getLocale(), relevanceInfoMillis));
                }
            }
            // Shown upper-cased; when the text is null or empty the view keeps its layout default.
            if (!TextUtils.isEmpty(relevanceInfo)) {
                viewHolder.relevanceInfoView.setText(relevanceInfo.toUpperCase());
                viewHolder.relevanceInfoView.setTypeface(mRegularTypeface);
                viewHolder.relevanceInfoView.setTextColor(ContextCompat.getColor(getActivity(), R.color.thirtyThreePercentWhite));
            }
            // Art loads only when mImageFetcher is set and the image URL is non-empty; otherwise
            // the art view is hidden.
            if (viewHolder.mStationArt != null) {
                if (mImageFetcher != null && downloadContentModel.getImageUrl() != null
                        && !TextUtils.isEmpty(downloadContentModel.getImageUrl().toString())) {
                    Picasso.get().load(downloadContentModel.getImageUrl().toString()).placeholder(R.drawable.aha_tile_300).into(viewHolder.mStationArt);
                    viewHolder.mStationArt.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mStationArt.setVisibility(View.GONE);
                }
            }
            // This applies to a status other than DOWNLOAD_CONTENT_COMPLETED on a non-deleted row.
            // It greys all text and fades the art to 40 percent, overriding the colors set above.
            // A playing row that is still downloading therefore shows a grey title but keeps the
            // orange art background. Deleted rows keep normal styling.
            int status = downloadContentModel.getDownloadContentStatus();
            // dim items that are not fully downloaded
            if (status != DownloadContentModelDao.DOWNLOAD_CONTENT_COMPLETED
                    && !downloadContentModel.isDeleted()) {
                viewHolder.contentTitleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.thirtyThreePercentWhite));
                viewHolder.mContentDescription.setTextColor(ContextCompat.getColor(getActivity(), R.color.thirtyThreePercentWhite));
                viewHolder.mContentDescription2.setTextColor(ContextCompat.getColor(getActivity(), R.color.thirtyThreePercentWhite));
                viewHolder.relevanceInfoView.setTextColor(ContextCompat.getColor(getActivity(), R.color.thirtyThreePercentWhite));
                viewHolder.mStationArt.setAlpha(0.4f);
                viewHolder.mListLayout.setOnClickListener(null);
                return view;
            }
            return view;
        }

        /**
         * Decides from cache hints. A content hint of NO_CACHE gives false, and SESSION or CACHE
         * gives true. NOT_AVAILABLE defers to the station's hint and is true only for SESSION or
         * CACHE. A null content policy or any other hint gives false; for example, content
         * NOT_AVAILABLE with station CACHE returns true.
         */
        private boolean isDownloadAllowed(StationImpl station, ContentImpl content) {
            ALog.i(TAG, "isDownloadAllowed");
            if (content.getContentCachePolicy() != null) {
                if (content.getContentCachePolicy().getHintString().equals("NO_CACHE")) {
                    return false;
                } else if (content.getContentCachePolicy().getHintString().equals("NOT_AVAILABLE")) {
                    CacheHint stationCachePolicy = station.getStationDescription().getStationCachePolicy();
                    if (stationCachePolicy.getHintString().equals("SESSION") || stationCachePolicy.getHintString().equals("CACHE")) {
                        return true;
                    }
                } else if (content.getContentCachePolicy().getHintString().equals("SESSION") || content.getContentCachePolicy().getHintString().equals("CACHE")) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Looks up each row view once by id. A field is null when the inflated layout lacks that id,
     * and getView null-checks several of them before use.
     */
    public static class ViewHolder {
        public final TextView contentTitleView;
        public final ImageView contentProviderImageView;
        public final TextView relevanceInfoView;

        public final ImageView mStationArt;
        public final ImageView mNowPlayingImage;

        public final TextView mContentDescription;
        public final TextView mContentRatingTextView;
        public final ImageView mContentRatingImage;
        public final TextView mContentDescription2;
        public final TextView mContentIdTextView;
        public final ImageButton mDownloadImageButton;
        public final ProgressBar mDownloadProgressBar;
        public final ImageView mDownloadCompletedTickImageView;
        public final RelativeLayout mListLayout;


        public ViewHolder(View view) {
            contentTitleView = (TextView) view.findViewById(R.id.txtContentTitle);
            relevanceInfoView = (TextView) view.findViewById(R.id.txtRelevanceInfo);

            mStationArt = (ImageView) view.findViewById(R.id.stationArt);
            mNowPlayingImage = (ImageView) view.findViewById(R.id.nowPlayingImage);

            mContentDescription = (TextView) view.findViewById(R.id.contentDescription);
            contentProviderImageView = (ImageView) view.findViewById(R.id.tracks_imageServer);
            mContentRatingImage = (ImageView) view.findViewById(R.id.contentRatingImage);
            mContentRatingTextView = (TextView) view.findViewById(R.id.contentRatingText);
            mContentDescription2 = (TextView) view.findViewById(R.id.contentDescription2);
            mContentIdTextView = (TextView) view.findViewById(R.id.txtContentId);
            mDownloadImageButton = (ImageButton) view.findViewById(R.id.downloadButton);
            mDownloadProgressBar = (ProgressBar) view.findViewById(R.id.downloadProgressBar);
            mDownloadCompletedTickImageView = (ImageView) view.findViewById(R.id.download_completed_tick_icon);
            mListLayout = (RelativeLayout) view.findViewById(R.id.playable_list_main);
        }
    }

    /**
     * Holds only a counter set to zero; an instance is the tag object on loadingViewTop.
     */
    class loadingTest {
        private int Load = 0;

        loadingTest() {
            Load = 0;
        }
    }

    /**
     * Holds the fragment through a WeakReference, so this listener does not keep the fragment
     * reachable.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        WeakReference<DownloadsContentListFragmentPort> mFragmentRef;

        public ItemClickListener(DownloadsContentListFragmentPort fragment) {
            mFragmentRef = new WeakReference<DownloadsContentListFragmentPort>(fragment);
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
            // Clears the player's user-stopped flag before the fragment check, so the flag is
            // cleared even when the fragment has been collected.
            NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(false);
            mFragmentRef.get();
            final DownloadsContentListFragmentPort fragment = mFragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Reads the row from the adapter's own list, which is the list drawn at this position.
            DownloadContentModel downloadContentModel = fragment.mListAdapter.mContentList.get(position);

            // StationUtil builds a playable ContentImpl from the stored download and the current
            // station. When it returns null nothing is played, but the steps below still run.
            ContentImpl selectedContent = StationUtil.contentImplFromDownloads(CurrentStation.Instance.getStation(), downloadContentModel);
            if (selectedContent != null) {
                // Setting the content and requesting play run on a new thread, off the UI thread
                // that delivered the click.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NewStationPlayerImpl.getInstance().setCurrentContent(selectedContent);
                        NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
                    }
                }).start();

            }
            // When the UserSettings mode flag is on, the tapped row is selected and the player
            // activity is started. Otherwise, if the tapped content has the same content id as the
            // current content (exact, case-sensitive), the host's onClickListItem is called, and
            // the last view mode is recorded as LIST_VIEW.
            if (UserSettings.isHondaModeEnabled()) {
                fragment.mListView.setSelection(position);
                ActivityStarter.startPlayerActivity(fragment.getActivity());
            } else {
                ContentImpl content;
                content = CurrentContent.Instance.getContent();
                if (content != null && selectedContent != null && selectedContent.getContentId() != null && selectedContent.getContentId().equals(content.getContentId())) {
                    ((PlayerActivity) getActivity()).onClickListItem();
                }
                PlayerActivity.mLastViewMode = "LIST_VIEW";
            }
        }
    }
}
