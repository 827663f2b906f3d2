/*
 * Shows the current station's items as a list inside PlayerActivity, highlights the item now
 * playing, pages in more items from the station as the list reaches either end, and shows each
 * item's download state. mStationContentsList is one list shared with the inner ArrayAdapter, so
 * every refresh clears it, refills it from CurrentStation and then notifies the adapter.
 * getItemViewType also triggers paging: asking for the type of the first or last row may send a
 * request to the station. The two callbacks then remove the loading view, refill the list and
 * clear the static requestSent guard on the UI thread. onResume registers the fragment with the
 * player-state, content-change and download notifiers and onPause removes it, so those events
 * arrive only while the fragment is resumed.
 */
package com.tallatix.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tallatix.IConstants;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.PlayerActivity;
import com.tallatix.android.app.util.DownloadListProgressUpdater;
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
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.DownloadContentModel;
import com.tallatix.util.StationUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * The host activity must be a PlayerActivity, because onCreateView, onContentChanged,
 * onStateChanged and the click listener cast getActivity() to it and use its public views and
 * flags directly; any other host would throw ClassCastException on the first of those calls.
 */
public class DiscoverContentListFragmentPort extends Fragment implements IConstants, CurrentContent.OnContentChangedListener,
        PlayerStateUpdater.Listener, PlayerStateChangeNotifier.OnPlayerStateChangeListener, DownloadStatusChangedListener
{
    private static final String TAG = "DiscoverContentListFragmentPort";
    private static final boolean DEBUG = false;
    /**
     * Matches the literal 3 that getViewTypeCount returns: the three types VIEW_NORMAL,
     * VIEW_LOADING_TOP and VIEW_LOADING_BOTTOM are numbered 0 to 2, as ListView requires view
     * types to run from zero up to the count minus one.
     */
    private static final int MAX_TYPE_VIEWS = 3;

    /**
     * List Adapter View Type -  Normal
     */
    private static final int VIEW_NORMAL = 0;
    /**
     * List Adapter View Type -  Loading top
     */
    private static final int VIEW_LOADING_TOP = 1;

    /**
     * List Adapter View Type -  Loading Bottom
     */
    private static final int VIEW_LOADING_BOTTOM = 2;

    /**
     * Built in onCreateView and attached to mListView there; it keeps only a weak reference back
     * to this fragment.
     */
    private ItemClickListener mItemClickListener;
    /**
     * The loading views are single instances inflated once per onCreateView and returned by
     * getView for every loading row, rather than one view per position.
     */
    public View loadingViewBottom = null;
    public View loadingViewTop = null;
    public View loadingViewBottomLBS = null;
    /**
     * Serves as an identity tag: onCreateView tags loadingViewTop with this object so that
     * callbackForMorePrevious can find and remove that view through findViewWithTag.
     */
    public Object Loading = new DiscoverContentListFragmentPort.loadingTest();
    public boolean scrollEnd = false;
    /**
     * getItemViewType sets noServerDataLoadPrev when the station reports no earlier items at row
     * 0. While it is set, getItemViewType also sets noServerDataLoadNext, then clears both once no
     * request is pending and a station exists.
     */
    public boolean noServerDataLoadNext = false;
    public boolean noServerDataLoadPrev = false;
    private Typeface mLightTypeface;
    private Typeface mBoldTypeface;
    private DiscoverContentListCursorAdapterPort mListAdapter;
    /**
     * Static, so every instance of this fragment shares it. getItemViewType sets it before asking
     * the station for more items and both callbacks clear it on every path, which stops the list
     * from starting a second paging request while one is still pending.
     */
    public static boolean requestSent = false;
    private ImageFetcher mImageFetcher;
    private boolean tempDialogDismiss = false;
    private int mContentListViewHeight;
    private int mContentListItemHeight;
    private boolean fragmentOnLaunch = false;
    private boolean contentChanged = false;
    private boolean dialogToDismiss = false;
    private Object mLockTimer = new Object();
    private Timer distanceUpdateTimer = null;
    private boolean isLastReached = false;
    private Typeface mRegularTypeface;
    private ProgressDialog contentDialog = null;
    private ProgressDialog mDialog = null;
    /**
     * The same list object is handed to the adapter, so a refresh must clear and refill this list
     * and then call notifyDataSetChanged; assigning a new list to this field would leave the
     * adapter showing the old one.
     */
    private List mStationContentsList = new ArrayList<ContentImpl>();
    private ImageView mStationProviderImageView;
    private TextView mlistStationTitle;
    private Button mCancelAllDownloadsButton;

    /**
     * Plain factory with no arguments; the fragment reads everything it shows from CurrentStation
     * and CurrentContent when its view is built.
     */
    public static DiscoverContentListFragmentPort init() {
        return new DiscoverContentListFragmentPort();
    }

    public ListView mListView;
    /**
     * Callback object for fetching More Previous content from server
     */
    public Station.CallbackMoreContent callbackForMorePrevious = new Station.CallbackMoreContent() {
        @Override
        public void onMoreContentResponse(Station station, final ResponseStatus status) {
            if (getActivity()!= null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ALog.d(TAG, "getItemViewType() - Got Response from Server -- for More Prev - Status is : " + status.isSuccess());
                        ALog.d(TAG, "Top Loading Removed....... MorePrevious");
                        // Finds the top loading view through its Loading tag instead of through
                        // the loadingViewTop reference.
                        mListView.removeViewInLayout(mListView.findViewWithTag(Loading));
                        // The list is rebuilt from the station's whole content list rather than
                        // merged with the response, so the station object stays the one source of
                        // items.
                        final Station station = CurrentStation.Instance.getStation();
                        if (station != null) {
                            mStationContentsList.clear();
                            mStationContentsList.addAll(station.getContentList());
                            mListAdapter.notifyDataSetChanged();
                        }
                        // A failed response is only logged; the list is still refreshed, and
                        // requestSent is still cleared so the next time row 0 is asked for its
                        // type the request is retried.
                        if (!status.isSuccess()) {
                            ALog.d(TAG, "getItemViewType() - Got Response from Server -- for More Prev - Status is : " + status.toString());
                        }
                        requestSent = false;
                    }
                });
            } else {
                requestSent = false;
            }
        }
    };
    /**
     * Callback object for fetching More Next content from server
     */
    public Station.CallbackMoreContent callbackForMoreNext = new Station.CallbackMoreContent() {
        @Override
        public void onMoreContentResponse(Station statio, final ResponseStatus status) {
            if (getActivity()!= null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ALog.d(TAG, "getItemViewType() - Got Response from Server -- for More Next - Status is : " + status.isSuccess());
                        ALog.d(TAG, "Bottom Loading Removed....... MoreNext");
                        // Removes the bottom loading view by its reference, not by tag.
                        mListView.removeViewInLayout(loadingViewBottom);
                        final Station station = CurrentStation.Instance.getStation();
                        if (station != null) {
                            mStationContentsList.clear();
                            mStationContentsList.addAll(station.getContentList());
                            mListAdapter.notifyDataSetChanged();
                        }

                        if (!status.isSuccess()) {
                            ALog.d(TAG, "getItemViewType() - Got Response from Server -- for More Next - Status is : " + status.toString());
                        }
                        requestSent = false;
                        NewStationPlayerImpl.getInstance().setRequestMoreContentInProgress(false);
                    }
                });
            } else {
                requestSent = false;
                NewStationPlayerImpl.getInstance().setRequestMoreContentInProgress(false);
            }
        }
    };

    /**
     * Started in onResume and stopped in onPause; it reports view states back through
     * onViewStateChanged.
     */
    private final PlayerStateUpdater mPlayStateViewHandler = new PlayerStateUpdater(this);

    /**
     * Picks a station id from the player's latest id and the current station. Example: a latest id
     * of "NEW42" gives newIdString "42"; if the unmangled station id equals "NEW42" ignoring case,
     * that id is returned, otherwise "42". When the latest id is null or lacks "NEW", the
     * unmangled id is returned, which is null when there is no station.
     */
    private static String getUsrStationId() {
        final Station station = CurrentStation.Instance.getStation();
        String stationIdString = NewStationPlayerImpl.getInstance().mLatestStationId;
        String newIdString = null;
        if (stationIdString != null && stationIdString.contains("NEW")) {
            newIdString = Util.replace(stationIdString,"NEW","");
        }
        String idInString = KlugeUtil.unmangleStationId((station != null) ? station.getStationId() : null);
        if ((newIdString != null) && (idInString != null) && (stationIdString.equalsIgnoreCase(idInString)) ) {
            return idInString;

        }else if (newIdString != null) {
            return newIdString;
        }
        return idInString;
    }

    /**
     * Builds a spinner dialog at the bottom of the screen. FLAG_NOT_TOUCH_MODAL lets touches
     * outside the dialog reach the windows behind it, and clearing FLAG_DIM_BEHIND keeps the list
     * undimmed while it shows.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.content_list, container, false);

        // Typefaces are loaded once per view creation and reused by getView for every row.
        mLightTypeface = FontUtil.getOpenSansLight(getResources().getAssets());
        mBoldTypeface = FontUtil.getOpenSansSemiBold(getResources().getAssets());
        mRegularTypeface = FontUtil.getOpenSansRegular(getResources().getAssets());

        // Both loading views are inflated with no parent and only returned from getView when a
        // loading row is needed. The top one gets the Loading tag here, which
        // callbackForMorePrevious depends on.
        loadingViewTop = LayoutInflater.from(getActivity()).inflate(R.layout.content_list_loading_item, null);
        loadingViewTop.setTag(Loading);
        loadingViewBottom = LayoutInflater.from(getActivity()).inflate(R.layout.content_list_loading_bottomview, null);

        // Switches the activity's layout into list mode: it shows the fragment container and the
        // list layout and hides the seek bar and full content view. Each view is null-checked, so
        // any the activity has not set is skipped.
        if (((PlayerActivity) getActivity()).mFragmentView != null)
            ((PlayerActivity) getActivity()).mFragmentView.setVisibility(View.VISIBLE);

        if (((PlayerActivity) getActivity()).mSeekBarView != null)
            ((PlayerActivity) getActivity()).mSeekBarView.setVisibility(View.GONE);

        if (((PlayerActivity) getActivity()).mFullContentViewLayout != null) {

            ((PlayerActivity) getActivity()).mFullContentViewLayout.setVisibility(View.GONE);
        }

        if (((PlayerActivity) getActivity()).mPlayerListViewLayout != null) {
            ((PlayerActivity) getActivity()).mPlayerListViewLayout.setVisibility(View.VISIBLE);
        }


        mListView = (ListView) view.findViewById(android.R.id.list);
        // Without a current station no adapter is built and setAdapter receives null, leaving the
        // list empty. Later code that touches the adapter checks mListAdapter for null.
        StationImpl stationImpl = CurrentStation.Instance.getStation();
        if (stationImpl != null) {
            mStationContentsList.clear();
            mStationContentsList.addAll(stationImpl.getContentList());
            mListAdapter = new DiscoverContentListFragmentPort.DiscoverContentListCursorAdapterPort(getActivity(), mStationContentsList, 0);
        }
        mListView.setAdapter(mListAdapter);

        // The header is optional in the layout, so its three views stay null when it is absent.
        // onResume and getView check mCancelAllDownloadsButton for null before using it.
        RelativeLayout header = (RelativeLayout) view.findViewById(R.id.list_header);
        if (header != null) {
            header.setVisibility(View.VISIBLE);
            mStationProviderImageView = (ImageView) header.findViewById(R.id.stationProviderImageView);
            mlistStationTitle = (TextView) header.findViewById(R.id.stationName);
            mCancelAllDownloadsButton = (Button) header.findViewById(R.id.cancelAllDownloads);
        }

        mItemClickListener = new ItemClickListener(this);
        mListView.setOnItemClickListener(mItemClickListener);

        if(stationImpl != null && mlistStationTitle != null && stationImpl.getStationDescription() != null) {
            mlistStationTitle.setText(stationImpl.getStationDescription().getTitleName());
        }

        // With no provider logo URL the image is hidden and the title gets ALIGN_PARENT_LEFT, so
        // it moves into the space the logo would have taken. Otherwise Picasso loads the logo into
        // the header with a placeholder while it fetches.
        if (stationImpl != null && stationImpl.getStationDescription() != null && mStationProviderImageView != null) {
            String contentProviderLogoURL = stationImpl.getStationDescription().getContentProviderLogoURL();
            if (contentProviderLogoURL == null || contentProviderLogoURL.isEmpty()) {
                mStationProviderImageView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mlistStationTitle.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                mStationProviderImageView.setVisibility(View.VISIBLE);
                Picasso.get().load(contentProviderLogoURL).placeholder(R.drawable.aha_tile_300).into(mStationProviderImageView);
            }
        }

       return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ALog.d(TAG," In onResume()");
        PlayerStateChangeNotifier.Instance.addListener(this);
        mPlayStateViewHandler.start();
        CurrentContent.Instance.add(this);
        DownloadsManager downloadManager = DownloadsManager.getInstance();
        downloadManager.addDownloadStatusChangedListener(this);

        // Shows and enables the cancel-all button when any download for this station is still
        // active, and hides it otherwise. getView can show it again later as it binds rows.
        if(isDownloadInProgress()) {
            ALog.i(TAG, "Download is in Progress. So enable cancel all button");
            if(mCancelAllDownloadsButton != null) {
                mCancelAllDownloadsButton.setVisibility(View.VISIBLE);
                mCancelAllDownloadsButton.setEnabled(true);
            }
        } else if (mCancelAllDownloadsButton != null) {
            mCancelAllDownloadsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true as soon as one download record for the current station has an active status. It
     * returns false when there is no station or no records.
     */
    private boolean isDownloadInProgress() {
        boolean downloadInProgress = false;
        StationImpl station = CurrentStation.Instance.getStation();
        if(station != null) {
            List<DownloadContentModel> downloadsList = DownloadContentModelDao.Instance
                .getContentListByUsrStationId(station.getStationId(), false);

            if (downloadsList.size() > 0) {
                for (DownloadContentModel downloadContent : downloadsList) {
                    int currentContentStatus = downloadContent.getDownloadContentStatus();
                    // statuses 1, 4 and 3 mark a download that is still active
                    if(currentContentStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_IN_PROGRESS
                            || currentContentStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_ADDED_TO_QUEUE
                            || currentContentStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_FAILED) {
                        downloadInProgress = true;
                        break;
                    }
                }
            }
        }

        return downloadInProgress;
    }

    @Override
    public void onPause() {
        super.onPause();
        ALog.d(TAG," In onPause()");
        PlayerStateChangeNotifier.Instance.removeListener(this);
        mPlayStateViewHandler.stop();
        CurrentContent.Instance.remove(this);
        DownloadsManager downloadManager = DownloadsManager.getInstance();
        downloadManager.removeDownloadStatusChangedListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onContentChanged(final ContentImpl newContent) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stays 0 when the new item is not found in the adapter, so the final scroll
                    // then goes to the top.
                    int playPosition = 0;
                    PlayerActivity activity = (PlayerActivity)getActivity();
                    final Station station = CurrentStation.Instance.getStation();
                    if (station != null && mListAdapter != null) {
                        mStationContentsList.clear();
                        mStationContentsList.addAll(station.getContentList());
                        mListAdapter.notifyDataSetChanged();
                    }
                    // The highlight and paging steps run only while the fragment is attached, an
                    // adapter exists and new content is given. The list refresh above runs when an
                    // adapter exists, and the scroll below runs in any case.
                    if (isAdded() && (newContent != null) && mListAdapter != null){
                        ContentImpl content = null;
                        contentChanged = true;
                        // When the activity has loaded its full content view once, the list
                        // layout's content views are updated with the new item and the flag is
                        // cleared, so this happens only once per load.
                        if(getActivity() != null && ((PlayerActivity)getActivity()).isFullContentViewLoadedOnce) {
                            if(((PlayerActivity)getActivity()).mPlayerListViewLayout != null) {
                                ((PlayerActivity) getActivity()).mPlayerListViewLayout.updateContentViews(newContent);
                            }
                            ((PlayerActivity)getActivity()).isFullContentViewLoadedOnce = false;
                        }

                        // A row matches only when both title and content id equal the new item's
                        // ignoring case. Every row is checked, so if several match, the last one
                        // wins.
                        for(int i = 0 ; i < mListAdapter.getCount(); i++) {
                            content = mListAdapter.getItem(i);
                            String nextContentTitle = null;
                            String nextContentStationId = null;
                            if(content != null) {
                                nextContentTitle = content.getTitle();
                                nextContentStationId = content.getContentId();
                                if(nextContentTitle != null && nextContentStationId != null
                                        && nextContentTitle.equalsIgnoreCase(newContent.getTitle())
                                        && nextContentStationId.equalsIgnoreCase(newContent.getContentId()) ) {
                                    playPosition = i;
                                }
                            }
                        }

                        ALog.d(TAG, "OnContentChanged - Position - " + playPosition);

                        StationImpl stationobj = CurrentStation.Instance.getStation();

                        // Only rows currently on screen are children of the ListView, so only
                        // those are recolored here. Rows that scroll in later get their colors
                        // from getView's own now-playing check.
                        for(int i = 0 ; i < mListView.getChildCount() ; i++) {

                            View currentView = mListView.getChildAt(i);
                            String providerImageUrl = null;
                            String contentImageUrl = null;
                            TextView contentTiTle = null;


                            if(currentView != null) {

                                if(newContent.getContentProviderLogoURL() != null) {
                                    providerImageUrl = newContent.getContentProviderLogoURL().toString();
                                }

                                if(newContent.getContentProviderImageURL() != null) {
                                    contentImageUrl = newContent.getContentProviderImageURL().toString();
                                }


                                contentTiTle = (TextView) currentView.findViewById(R.id.txtContentTitle);

                                // Views with no title text, such as the loading views, are
                                // skipped.
                                if(contentTiTle != null && !TextUtils.isEmpty(contentTiTle.getText())) {

                                    ImageView stationArt = (ImageView) currentView.findViewById(R.id.stationArt);
                                    ImageView providerArt = (ImageView) currentView.findViewById(R.id.tracks_imageServer);
                                    TextView contentRatingTextView = (TextView) currentView.findViewById(R.id.contentRatingText);
                                    TextView contentDescription = (TextView) currentView.findViewById(R.id.contentDescription);
                                    TextView contentDescription2 = (TextView) currentView.findViewById(R.id.contentDescription2);
                                    TextView txtRelevanceInfo = (TextView) currentView.findViewById(R.id.txtRelevanceInfo);
                                    TextView contentID = (TextView) currentView.findViewById(R.id.txtContentId);

                                    // Compares the text shown in the row's title and id views with
                                    // the new item, because the on-screen view holds no reference
                                    // to its item.
                                    if (contentTiTle.getText().toString().equalsIgnoreCase(newContent.getTitle())
                                            && contentID.getText().toString().equalsIgnoreCase(newContent.getContentId())) {

                                        contentTiTle.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange));
                                        stationArt.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange));
                                        txtRelevanceInfo.setTextColor(ContextCompat.getColor(getActivity(), R.color.thirtyThreePercentWhite));
                                        // The logo URL comes from the new item, not from the row,
                                        // and is loaded only into the matching row; other rows
                                        // have their provider image hidden.
                                        if (providerImageUrl != null && !TextUtils.isEmpty(providerImageUrl)) {
                                            Picasso.get().load(providerImageUrl).placeholder(R.drawable.aha_tile_300).into(providerArt);
                                            providerArt.setVisibility(View.VISIBLE);
                                        }

                                        if (contentRatingTextView != null) {
                                            contentRatingTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.thirtyThreePercentWhite));
                                        }
                                    } else {
                                        contentTiTle.setTextColor(ContextCompat.getColor(getActivity(), R.color.eightySevenPercentWhite));
                                        stationArt.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                                        txtRelevanceInfo.setTextColor(ContextCompat.getColor(getActivity(), R.color.thirtyThreePercentWhite));
                                        providerArt.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }

                        // Asks for later items when the playing item is in the last two rows.
                        // Example: with 10 rows, 10 - 3 = 7, so positions 8 and 9 qualify. These
                        // requests go straight to the station without checking or setting
                        // requestSent.
                        if(playPosition > mListAdapter.getCount() - 3) {
                            if(station != null) {
                                if(station.isMoreNextContentAvailable()) {
                                    ALog.d(TAG,"onContentChanged requestMoreNextContent(callbackForMoreNext)");
                                    station.requestMoreNextContent(callbackForMoreNext);
                                }
                            }
                        }

                        // The bound works out to 3, so this asks for earlier items when the
                        // playing item is at position 0, 1 or 2. Example: with 10 rows, 10 - (10 -
                        // 3) = 3.
                        if(playPosition < mListAdapter.getCount() - (mListAdapter.getCount() - 3)) {
                            if(station != null) {
                                if(station.isMorePreviousContentAvailable()) {
                                    ALog.d(TAG,"onContentChanged requestMorePreviousContent(null)");
                                    station.requestMorePreviousContent(callbackForMorePrevious);
                                }
                            }
                        }
                    }
                    // Makes the adapter rebuild the visible rows; getView's own now-playing check
                    // then applies the same highlight from CurrentContent.
                    if (mListAdapter != null) {
                        mListAdapter.notifyDataSetChanged();
                    }
                    // ensureVisible runs 50 ms later through a Handler bound to the UI thread's
                    // looper, so it measures child heights after the list has laid out the
                    // refreshed rows.
                    final int scrollPosition = playPosition;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ensureVisible(mListView, scrollPosition);
                        }
                    }, 50);
                }
            });
        }
    }

    private static void log(String msg){
    }

    @Override
    public void onViewStateChanged(PlayerStateUpdater.ViewState newState) {
        PlayerActivity activity = (PlayerActivity) getActivity();
        ALog.i(TAG, "onViewStateChanged: " + newState);
    }

    /**
     * Places the row at index so that it sits centered, assuming rows match the first child's
     * height. Example: a 1000 px list with 200 px rows gives an offset of 500 - 100 = 400, so the
     * row spans 400 to 600 px.
     */
    public void ensureVisible(ListView listView, int index) {
        if (listView == null) return;
        int childCount = listView.getChildCount();
        if (childCount > 0) {
            int last = listView.getHeight();
            int first = listView.getChildAt(0).getHeight();
            listView.setSelectionFromTop(index, last / 2 - first / 2);
        } else {
            // Before any child exists there is no height to center with, so the row before index
            // is selected instead; index 5 selects 4, and index 0 selects 0.
            if (index > 0) {
                listView.setSelection(index - 1);
            } else {
                listView.setSelection(0);
            }
        }
    }

    /**
     * Scrolls by half the visible child count, less two. Example: with 8 children, half is (8 - 2)
     * / 2 = 3. If the last visible position is past index, the list scrolls to index - 3;
     * otherwise it scrolls to index + 3.
     */
    public void scrollToCenterCurrentContentPosition(int index) {
        ALog.d(TAG,"smoothScrollToPosition center - " + (mListView.getChildCount()- 2) / 2 + " ChildCount - " + mListView.getChildCount() + " FirstVisible-"+mListView.getFirstVisiblePosition()+" LastVisible-"+mListView.getLastVisiblePosition());
        if ((mListView.getChildCount() - 2) / 2 > 0) {
            if (mListView.getLastVisiblePosition() > index) {
                mListView.smoothScrollToPosition((index - (((mListView.getChildCount() - 2) / 2))));
                ALog.d(TAG,"smoothScrollToPosition (index - (((mListView.getChildCount() - 2) / 2))) - " + (index - (((mListView.getChildCount() - 2) / 2))));
            } else {
                mListView.smoothScrollToPosition(((mListView.getChildCount() - 2) / 2) + index);
                ALog.d(TAG,"smoothScrollToPosition (((mListView.getChildCount() - 2) / 2) + index) - " + (((mListView.getChildCount() - 2) / 2) + index));
            }
        } else {
            // Used when fewer than 4 children are visible and half works out to 0: index 5 selects
            // row 4 at once, while index 2 smooth-scrolls to row 3.
            if (index > 3) {
                mListView.setSelection(index - 1);
            } else {
                mListView.smoothScrollToPosition(index + 1);
            }
            ALog.d(TAG,"smoothScrollToPosition(index) calculation less than zero- " + index);
        }


    }
    @Override
    public void onStateChanged(final PlaybackState state) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayerActivity playerActivity = (PlayerActivity) activity;
                if(playerActivity.mPlayerListViewLayout != null) {
                    (playerActivity).mPlayerListViewLayout.updatePlayerStateViews(state);
                }
            }
        });

    }

    /**
     * Adapter class for station content
     */
    private class DiscoverContentListCursorAdapterPort extends ArrayAdapter<ContentImpl> {
        /**
         * Holds the same list object as mStationContentsList, so changes to that list show up here
         * after notifyDataSetChanged.
         */
        List<ContentImpl> mContentList = null;
        private LayoutInflater mInflater;

        /**
         * Passes resource 0 because getView inflates its own layouts and never uses the
         * ArrayAdapter default. The constructor also creates the image fetcher, which needs the
         * fragment's activity to exist at this point.
         */
        public DiscoverContentListCursorAdapterPort(Context context, List<ContentImpl> objects, int resource) {
            super(context, resource, objects);
            mContentList = objects;
            initializeImageFetcher();
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            // Counts only real items; the loading views take the place of the first or last item's
            // view rather than adding rows.
            return mContentList.size();
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = VIEW_NORMAL;
            final Station station = CurrentStation.Instance.getStation();

            if(position == 0){
                ALog.d(TAG,"getItemViewType() - Hit Top Position, Checking for Content in Server ----->");
                if (station != null && station.isMorePreviousContentAvailable()) {

                    if (requestSent == false) {

                        ALog.d(TAG,"getItemViewType() - Hit Top Position, Initiated for data from Server ----->");
                        requestSent = true;
                        station.requestMorePreviousContent(callbackForMorePrevious);

                    } else {
                        ALog.d(TAG,"getItemViewType() - Hit Top Position, Request for MoreData from server is in Process----->");
                    }
                    // Row 0 gets the top loading view whenever the station reports more earlier
                    // items, even if a request is already pending, so the first item's own view is
                    // not shown until the station reports no more earlier items.
                    viewType = VIEW_LOADING_TOP;
                } else {
                    ALog.d(TAG,"getItemViewType() - MorePrevious is Not available in Server ------------ NO DATA IN SERVER");
                    noServerDataLoadPrev = true;
                }
            }
            // The position > 0 check keeps a one-item list from being treated as both top and
            // bottom; only the top check runs for it.
            if(position == getCount() -1 && position > 0) {
                ALog.d(TAG,"getItemViewType() - Hit Bottom Position, Checking for Content in Server ----->");

                if (station != null && station.isMoreNextContentAvailable()) {
                    // The bottom request also checks the player's shared in-progress flag, which
                    // onContentChanged's direct requests do not set but callbackForMoreNext
                    // clears.
                    if (requestSent == false && !NewStationPlayerImpl.getInstance().isRequestMoreContentInProgress()) {
                        ALog.d(TAG,"getItemViewType() - Hit Bottom Position, Initiated for data from Server ----->");
                        requestSent = true;
                        NewStationPlayerImpl.getInstance().setRequestMoreContentInProgress(true);
                        station.requestMoreNextContent(callbackForMoreNext);
                    } else {
                        ALog.d(TAG,"getItemViewType() - Hit Bottom Position, Request for MoreData from server is in Process----->");
                    }
                    viewType = VIEW_LOADING_BOTTOM;
                } else {
                    ALog.d(TAG,"getItemViewType() - MoreNext is Not available in Server ------------ NO DATA IN SERVER");
                    noServerDataLoadNext = false;
                }
            } else {
                // This branch runs for every position except the last one, so the message is
                // logged for middle rows as well as for row 0.
                ALog.e(TAG, "Avoid calling MORE_DATA because position==0");
            }

            // Once earlier items have run out, both flags are reset and the type becomes
            // VIEW_NORMAL, but only when no request is pending and a station exists. With a
            // request pending, the flags stay set and the type chosen above stands.
            if(noServerDataLoadPrev == true) {
                noServerDataLoadNext = true;
                if (requestSent == false) {
                    if(CurrentStation.Instance.getStation() != null) {
                        ALog.d(TAG,"getItemViewType() - Both PREV and NEXT Sides ------------ NO DATA IN SERVER - Updated stationObj");
                        noServerDataLoadPrev = false;
                        noServerDataLoadNext = false;
                        viewType = VIEW_NORMAL;
                    }
                }
            }

            if (viewType == VIEW_NORMAL) {
                return VIEW_NORMAL;
            } else if (viewType == VIEW_LOADING_TOP) {
                return VIEW_LOADING_TOP;
            }else {
                return VIEW_LOADING_BOTTOM;
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Calling getItemViewType here repeats its paging side effects each time a row is
            // bound.
            final int type = getItemViewType(position);
            View viewNorm = null;
            switch (type) {
                case VIEW_LOADING_BOTTOM:
                    Log.d(TAG," getView - Got View Type - LOADING_BOTTOM");
                    // Hides the bottom view's playable_list_main child and tags the bottom view
                    // with a ViewHolder built on that child.
                    viewNorm = loadingViewBottom.findViewById(R.id.playable_list_main);
                    viewNorm.setVisibility(View.GONE);
                    loadingViewBottom.setTag(new ViewHolder(loadingViewBottom.findViewById(R.id.playable_list_main)));
                    viewNorm = loadingViewBottom;
                    break;

                case VIEW_LOADING_TOP:
                    Log.d(TAG," getView - Got View Type - LOADING_TOP");
                    viewNorm = loadingViewTop;
                    break;

                case VIEW_NORMAL:
                default:
                    Log.d(TAG," getView - Got View Type - VIEW_NORMAL");
                    // A new row and ViewHolder are made on every call, so each binding starts from
                    // the layout's defaults.
                    viewNorm = getActivity().getLayoutInflater().inflate(R.layout.playable_list_item, parent, false);
                    viewNorm.setTag(new ViewHolder(viewNorm));
                    final ViewHolder playableContentItemViewHolder = (ViewHolder) viewNorm.getTag();
                    // The row counts as now playing when its title and content id both match the
                    // current item ignoring case. A null title on either side, or no current item,
                    // leaves it false.
                    ContentImpl content = CurrentContent.Instance.getContent();
                    ContentImpl nextContent = mContentList.get(position);
                    String nextContentTitle = nextContent.getTitle();
                    String nextContentStationId = nextContent.getContentId();
                    boolean nowPlaying = false;

                    if(nextContentTitle != null && content != null) {
                        if(nextContentTitle.equalsIgnoreCase(content.getTitle())
                                && nextContentStationId != null
                                && nextContentStationId.equalsIgnoreCase(content.getContentId()) ){
                            nowPlaying = true;
                        }
                    }

                    // The id text view is filled here along with the title; onContentChanged later
                    // reads both to match rows on screen. Rows whose item has no title keep the
                    // layout's default text and colors.
                    if (playableContentItemViewHolder.contentTitleView != null && nextContent.getTitle() != null) {
                        playableContentItemViewHolder.contentTitleView.setText(nextContent.getTitle());
                        playableContentItemViewHolder.mContentIdTextView.setText(nextContentStationId);
                        playableContentItemViewHolder.contentTitleView.setTypeface(mBoldTypeface);
                        if (nowPlaying) {
                            playableContentItemViewHolder.contentTitleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange));
                            playableContentItemViewHolder.mStationArt.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange));
                            if (playableContentItemViewHolder.mNowPlayingImage != null) {
                                playableContentItemViewHolder.mNowPlayingImage.setVisibility(View.VISIBLE);
                            }
                        } else {
                            playableContentItemViewHolder.contentTitleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.eightySevenPercentWhite));
                            playableContentItemViewHolder.mStationArt.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                            if (playableContentItemViewHolder.mNowPlayingImage != null) {
                                playableContentItemViewHolder.mNowPlayingImage.setVisibility(View.GONE);
                            }
                        }
                    }


                    if (playableContentItemViewHolder.mContentDescription != null && nextContent.getDescription1() != null) {
                        playableContentItemViewHolder.mContentDescription.setText(nextContent.getDescription1());
                        playableContentItemViewHolder.mContentDescription.setTypeface(mLightTypeface);
                        playableContentItemViewHolder.mContentDescription.setTextColor(ContextCompat.getColor(getActivity(), R.color.eightySevenPercentWhite));
                    }
                    if (playableContentItemViewHolder.mContentDescription2 != null && nextContent.getDescription2() != null) {
                        playableContentItemViewHolder.mContentDescription2.setText(nextContent.getDescription2());
                        playableContentItemViewHolder.mContentDescription2.setTypeface(mLightTypeface);
                        playableContentItemViewHolder.mContentDescription2.setTextColor(ContextCompat.getColor(getActivity(), R.color.eightySevenPercentWhite));
                    }
                    String contentRelevanceInfo = nextContent.getRelevanceInfo();
                    if (playableContentItemViewHolder.relevanceInfoView != null && contentRelevanceInfo != null) {
                        // Relevance text is uppercased with the locale held by
                        // ProtocolTransactionManager, so case rules follow that locale rather than
                        // the device default.
                        contentRelevanceInfo = contentRelevanceInfo.toUpperCase(ProtocolTransactionManager.getInstance().getLocale());
                        playableContentItemViewHolder.relevanceInfoView.setText(contentRelevanceInfo);
                        playableContentItemViewHolder.relevanceInfoView.setTypeface(mRegularTypeface);
                        playableContentItemViewHolder.relevanceInfoView.setTextColor(ContextCompat.getColor(getActivity(), R.color.thirtyThreePercentWhite));
                    }

                    // The provider logo is hidden when the item has no logo URL or an empty one.
                    if (playableContentItemViewHolder.contentProviderImageView != null) {

                        if (nextContent.getContentProviderLogoURL() != null && !TextUtils.isEmpty(nextContent.getContentProviderLogoURL().toString())) {
                            Picasso.get().load(nextContent.getContentProviderLogoURL().toString()).placeholder(R.drawable.aha_tile_300).into(playableContentItemViewHolder.contentProviderImageView);
                            playableContentItemViewHolder.contentProviderImageView.setVisibility(View.VISIBLE);
                        } else {
                            playableContentItemViewHolder.contentProviderImageView.setVisibility(View.GONE);
                        }
                    }
                    if (playableContentItemViewHolder.mStationArt != null) {
                        // The image is loaded with Picasso, but only when mImageFetcher exists;
                        // initializeImageFetcher creates it in the adapter constructor.
                        if (mImageFetcher != null && nextContent.getContentImageURL() != null && !TextUtils.isEmpty(nextContent.getContentImageURL().toString())) {
                            Picasso.get().load(nextContent.getContentImageURL().toString()).placeholder(R.drawable.aha_tile_300).into(playableContentItemViewHolder.mStationArt);
                            playableContentItemViewHolder.mStationArt.setVisibility(View.VISIBLE);
                        } else {
                            playableContentItemViewHolder.mStationArt.setVisibility(View.GONE);
                        }
                    }

                    // Download controls are bound only when the station has a cache policy and its
                    // hint is not CACHE_HINT_DEFAULT_NO_CACHE. Otherwise the button keeps its
                    // layout default.
                    if (playableContentItemViewHolder.mDownloadImageButton != null) {
                        StationImpl currentStation = CurrentStation.Instance.getStation();
                        if (currentStation != null && currentStation.getStationDescription() != null
                                && currentStation.getStationDescription().getStationCachePolicy() != null) {
                            CacheHint stationCachePolicy = currentStation.getStationDescription().getStationCachePolicy();
                            if (stationCachePolicy != null && !stationCachePolicy.getHintString().equals(CacheHint.CACHE_HINT_DEFAULT_NO_CACHE)) {
                                DownloadContentModel content1 = DownloadContentModelDao.Instance.getByContentId(nextContentStationId);
                                // An item with no download record keeps status 0, which is then
                                // compared like any stored status.
                                int downloadStatus = 0;
                                if (content1 != null) {
                                    downloadStatus = content1.getDownloadContentStatus();
                                }
                                ALog.i(TAG, "DownloadStatus::" + downloadStatus);
                                // Each status picks the button image: not started shows the button
                                // as laid out, in progress, queued and failed show a close icon,
                                // and completed shows a download icon plus the tick.
                                if (downloadStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_NOT_STARTED) {
                                    //not yet downloaded
                                    playableContentItemViewHolder.mDownloadImageButton.setVisibility(View.VISIBLE);

                                } else if (downloadStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_IN_PROGRESS) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.ic_close_white_24dp);
                                    playableContentItemViewHolder.mDownloadImageButton.setImageBitmap(bitmap);
                                    playableContentItemViewHolder.mDownloadImageButton.setVisibility(View.VISIBLE);

                                } else if (downloadStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_FAILED) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.ic_close_white_24dp);
                                    playableContentItemViewHolder.mDownloadImageButton.setImageBitmap(bitmap);
                                    playableContentItemViewHolder.mDownloadImageButton.setVisibility(View.VISIBLE);

                                    // For a failed download, progress is the downloaded share in
                                    // whole percent. Example: 250 of 1000 bytes gives 25000 / 1000
                                    // = 25. The bar is shown only when the result is above 0.
                                    Long currentSize = content1.getCurrentContentSize();
                                    Long totalSize = content1.getTotalContentSize();
                                    if(currentSize > 0 && totalSize > 0){
                                        int currentProgess = (int) ((currentSize * 100) / totalSize);
                                        if(currentProgess > 0) {

                                            playableContentItemViewHolder.mDownloadProgressBar.setProgress(currentProgess);
                                            playableContentItemViewHolder.mDownloadProgressBar.setVisibility(View.VISIBLE);

                                        }
                                    }

                                } else if (downloadStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_COMPLETED) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_file_download_white_24dp);
                                    playableContentItemViewHolder.mDownloadImageButton.setImageBitmap(bitmap);
                                    playableContentItemViewHolder.mDownloadImageButton.setVisibility(View.VISIBLE);
                                    playableContentItemViewHolder.mDownloadCompletedTickImageView.setVisibility(View.VISIBLE);

                                } else if (downloadStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_ADDED_TO_QUEUE) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.ic_close_white_24dp);
                                    playableContentItemViewHolder.mDownloadImageButton.setImageBitmap(bitmap);
                                    playableContentItemViewHolder.mDownloadImageButton.setVisibility(View.VISIBLE);
                                }
                                // statuses 1, 4 and 3 mark a download that is still active
                                if(downloadStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_IN_PROGRESS
                                        || downloadStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_ADDED_TO_QUEUE
                                        || downloadStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_FAILED) {
                                    if(mCancelAllDownloadsButton != null) {
                                        mCancelAllDownloadsButton.setVisibility(View.VISIBLE);
                                        mCancelAllDownloadsButton.setEnabled(true);
                                    }
                                }

                                //handle downloads functionality for discover content fragment as well
                                DownloadContentModel downloadContentModel = StationUtil.downloadContentModelForDiscovery(nextContent);
                                if (downloadContentModel != null) {
                                    ContentImpl checkDiscoverStationObj = StationUtil.contentImplFromDownloads(currentStation, downloadContentModel);
                                    if(isDownloadAllowed(currentStation, nextContent)) {
                                        DownloadListProgressUpdater downloadListProgressUpdater = new DownloadListProgressUpdater(checkDiscoverStationObj,
                                                playableContentItemViewHolder.mDownloadImageButton,
                                                playableContentItemViewHolder.mDownloadProgressBar,
                                                playableContentItemViewHolder.mDownloadCompletedTickImageView, mCancelAllDownloadsButton,
                                                getActivity());
                                        downloadListProgressUpdater.registerDownloadManagerListener(downloadContentModel.getContentId());
                                    } else {
                                        playableContentItemViewHolder.mDownloadImageButton.setVisibility(View.GONE);
                                        if (mCancelAllDownloadsButton != null && !isDownloadInProgress()) {
                                            mCancelAllDownloadsButton.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        }
                    }
            }
            return viewNorm;
        }

        /**
         * The item's own cache hint decides: NO_CACHE or a null policy gives false, and SESSION or
         * CACHE gives true. NOT_AVAILABLE defers to the station's hint, so a station hint of CACHE
         * gives true. Any other hint gives false.
         */
        private boolean isDownloadAllowed(StationImpl currentStation, ContentImpl nextContent) {
            boolean isDownloadAllowed = false;
            ALog.i(TAG, "isDownloadAllowed");
            if(nextContent.getContentCachePolicy() != null) {
                if(nextContent.getContentCachePolicy().getHintString().equals("NO_CACHE")) {
                    isDownloadAllowed = false;
                } else if(nextContent.getContentCachePolicy().getHintString().equals("NOT_AVAILABLE")) {
                    CacheHint stationCachePolicy = currentStation.getStationDescription().getStationCachePolicy();
                    if(stationCachePolicy.getHintString().equals("SESSION") || stationCachePolicy.getHintString().equals("CACHE")) {
                        isDownloadAllowed = true;
                    }
                } else if(nextContent.getContentCachePolicy().getHintString().equals("SESSION") || nextContent.getContentCachePolicy().getHintString().equals("CACHE")) {
                    isDownloadAllowed = true;
                }
            }
            return isDownloadAllowed;
        }
    }

    /**
     * Looks up a row's child views once so binding code can use the fields. Any id missing from
     * the inflated layout leaves its field null, which is why getView checks most fields before
     * use.
     */
    public static class ViewHolder{
        public final TextView contentTitleView;
        public final TextView relevanceInfoView;
        public final ImageView contentProviderImageView;
        public final ImageView mStationArt;
        public final TextView mContentDescription;
        public final ImageView mContentRatingImage;
        public final TextView mContentRatingTextView;
        public final TextView mContentDescription2;
        public final TextView mContentIdTextView;
        public final ImageView mNowPlayingImage;
        public final ImageButton mDownloadImageButton;
        public final ProgressBar mDownloadProgressBar;
        public final ImageView mDownloadCompletedTickImageView;

        /**
         * Also built on the bottom loading view's inner child, where only the ids present in that
         * layout resolve.
         */
        public ViewHolder(View viewNorm){

            contentTitleView = (TextView) viewNorm.findViewById(R.id.txtContentTitle);
            relevanceInfoView = (TextView) viewNorm.findViewById(R.id.txtRelevanceInfo);
            mStationArt = (ImageView) viewNorm.findViewById(R.id.stationArt);
            mNowPlayingImage = (ImageView) viewNorm.findViewById(R.id.nowPlayingImage);
            mContentDescription = (TextView) viewNorm.findViewById(R.id.contentDescription);
            contentProviderImageView = (ImageView) viewNorm.findViewById(R.id.tracks_imageServer);
            mContentRatingImage = (ImageView) viewNorm.findViewById(R.id.contentRatingImage);
            mContentRatingTextView = (TextView) viewNorm.findViewById(R.id.contentRatingText);
            mContentDescription2 = (TextView) viewNorm.findViewById(R.id.contentDescription2);
            mContentIdTextView = (TextView) viewNorm.findViewById(R.id.txtContentId);
            mDownloadImageButton = (ImageButton) viewNorm.findViewById(R.id.downloadButton);
            mDownloadProgressBar = (ProgressBar) viewNorm.findViewById(R.id.downloadProgressBar);
            mDownloadCompletedTickImageView = (ImageView) viewNorm.findViewById(R.id.download_completed_tick_icon);
        }
    }

    /**
     * Has no behavior; onCreateView and callbackForMorePrevious use its instance, Loading, only as
     * a view tag.
     */
    class loadingTest {
        private int Load = 0;
    }
    /**
     * Holds the fragment through a WeakReference and returns early if it has been collected. It is
     * still an inner class, so getActivity() in onItemClick refers to the enclosing fragment.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener{
        WeakReference<DiscoverContentListFragmentPort> mFragmentRef;

        public ItemClickListener(DiscoverContentListFragmentPort fragment){
            mFragmentRef = new WeakReference<DiscoverContentListFragmentPort>(fragment);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
            // The user-stopped flag is cleared before anything else, even when the fragment is
            // gone.
            NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(false);
            DiscoverContentListFragmentPort fragment = mFragmentRef.get();
            final ContentImpl content;
            if (fragment == null) return;
            content = fragment.mListAdapter.getItem(position);

            if (content != null) {
                // Content switching and the play request run on a new background thread. If the
                // tapped item already has the current item's id, only play is requested, so the
                // current item is not set again.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ContentImpl currentContent = CurrentContent.Instance.getContent();
                        if (content != null) {
                            if (currentContent == null || !content.getContentId().equalsIgnoreCase(currentContent.getContentId())) {
                                NewStationPlayerImpl.getInstance().setCurrentContent(content);
                            }
                        }
                        NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
                    }
                }).start();
            }

            // The UserSettings mode flag picks the path. When set, the row is selected and the
            // player activity is started. Otherwise tapping the item that is already current calls
            // the activity's onClickListItem, and the last view mode is recorded as list view.
            if (UserSettings.isHondaModeEnabled()) {
                fragment.mListView.setSelection(position);
                ActivityStarter.startPlayerActivity(fragment.getActivity());
            } else {

                final ContentImpl currentContent = CurrentContent.Instance.getContent();
                if (currentContent != null && content != null) {
                    if (content.getContentId() != null && content.getContentId().equals(currentContent.getContentId())) {
                        ((PlayerActivity) getActivity()).onClickListItem();
                    }
                }
                PlayerActivity.mLastViewMode = "LIST_VIEW";
            }
        }
    }

    /**
     * Creates the fetcher once and ties it to the shared image cache. The application context must
     * implement IImageCacheManager, or the cast throws.
     */
    private void initializeImageFetcher() {
        if (mImageFetcher == null) {
            final ImageCache cache = ((IImageCacheManager) getActivity().getApplicationContext()).getImageCache();
            mImageFetcher = new ImageFetcher(getActivity());
            mImageFetcher.setImageCache(cache);
            mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);
        }
    }

    @Override
    public void onDownloadStatusChanged() {
        ALog.i(TAG, "onDownloadStatusChanged");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
