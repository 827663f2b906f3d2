/*
 * Shows the details of the content now playing in a portrait player screen, and lets the user add
 * or remove the current station as a favorite preset. onCreateView picks a layout from the station
 * type and device height, binds the views and sets swipe gestures. Between onResume and onPause
 * the fragment listens for content changes, playback state changes, view state changes and stream
 * metadata, and each callback updates texts, images and visibility on the UI thread.
 * onContentChanged stores the title, descriptions and relevance text in fields, and onStateChanged
 * later reads them to size the maximum line count of each text view. The favorite button toggles
 * isPreset against the station manager's cached preset list and issues asynchronous add or remove
 * requests whose callbacks restyle the button and show a toast or dialog.
 */
package com.tallatix.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.PlayerActivity;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.OnSwipeTouchListener;
import com.tallatix.android.app.util.PlayerProgressUpdater;
import com.tallatix.android.app.util.PlayerStateUpdater;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.database.DownloadContentModelDao;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.IStreamMetaData;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.sdk.AndroidExtensions.PlayerStateChangeNotifier;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.DownloadContentModel;
import com.tallatix.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * The host activity must be a PlayerActivity, because many methods cast getActivity() to it and
 * read its public views and handlers.
 */
public class ContentDetailFragmentPort extends Fragment implements CurrentContent.OnContentChangedListener,
        PlayerStateChangeNotifier.OnPlayerStateChangeListener, PlayerStateUpdater.Listener, IStreamMetaData {

    /**
     * A constant false, so log() skips every message it is given.
     */
    private static final boolean DEBUG = false;

    private static final String TAG = "ContentDetailFragmentPort";

    /**
     * Static, so it is shared across instances; onCreateView reassigns it before every inflation,
     * so only the latest choice matters.
     */
    private static int LAYOUT_RESOURCE = R.layout.content_detail_fragment_port;

    private TextView mExplicitContentView;
    private TextView mContentTitleView;
    private TextView mPaddingWithContentTitle;
    private TextView mContentDescriptionLine1View;
    private TextView mContentDescriptionLine2View;
    private TextView mEmptyTextView;
    public TextView mStationTitleView;
    private TextView mTxtContentRating;
    private TextView mRelevanceInfoView;
    /**
     * May be null, because not every layout variant has to contain phoneNumberView; each use
     * checks for null first.
     */
    private TextView mPhoneNumber;
    private ProgressBar mLoadingProgressBar;
    private ImageView mStationArtView;
    private ImageView mPauseView;
    private ImageView mImgContentRating;
    private ImageButton mAddToFavButton;
    private ImageButton mInfoIcon;

    /**
     * Cached from the latest content in onContentChanged and read by the line-fitting runnable in
     * onStateChanged, so the two callbacks share these values.
     */
    String mDescription1;
    String mDescription2;
    String mRelevanceInfo;
    String mContentTitle;

    CurrentContent.OnContentChangedListener mLikeViewHandler;
    CurrentContent.OnContentChangedListener mDislikeViewHandler;
    CurrentContent.OnContentChangedListener mLikeDislikeHandler;
    /**
     * Both stay false until content arrives that offers the REVERSE or FORWARD action; the swipe
     * handlers read them at the moment of each swipe.
     */
    private boolean mReverse = false;
    private boolean mForward = false;
    /**
     * Holds the horizontalTileLayout view, not the inflated root, and this is the view that
     * receives the swipe listener.
     */
    public View mRootView;
    private Typeface mRegularTypeface;
    private int mDeviceHeightInDp = 0;


    /**
     * Whether the current station's id is in the cached preset list; updateFavoritesIcon sets it,
     * and the favorite click handler flips it before the server replies.
     */
    private boolean isPreset = false;

    /**
     * Passed through convertDpToPixel to cap the station title width while the explicit indicator
     * is shown beside it.
     */
    private final int STATION_NAME_EXPLICIT_ADJUSTED_PIXEL = 274;

    /**
     * Calls back into onViewStateChanged; it runs only between start() in onResume and stop() in
     * onPause.
     */
    private final PlayerStateUpdater mPlayStateViewHandler = new PlayerStateUpdater(this);

    /**
     * Takes no arguments, so the fragment reads all its state from the CurrentStation and
     * CurrentContent singletons, not from a Bundle.
     */
    public static ContentDetailFragmentPort init() {
        return (new ContentDetailFragmentPort());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A null station leaves both isLBSPlayer and isFeatured false, which selects one of the
        // preset layouts.
        StationImpl station = CurrentStation.Instance.getStation();
        boolean isLBSPlayer = false;
        if (station != null && StationClass.LBS.equals(station.getStationClass())) {
            isLBSPlayer = true;
        }

        boolean isFeatured = false;
        boolean isDownloadStation = false;
        if (station != null) {
            isFeatured = station.isFeatured();
            isDownloadStation = station.isDownloadsStation();
        }

        mDeviceHeightInDp = AppGlobals.Instance.getDeviceHeightInDp();

        // The threshold is inclusive. For example, a featured station at 700 dp gets
        // content_detail_fragment_port, and a non-featured, non-LBS station at 600 dp gets
        // content_detail_fragment_port_preset_softkey.
        if (isFeatured || isLBSPlayer) {
            if (mDeviceHeightInDp >= 640) {
                LAYOUT_RESOURCE = R.layout.content_detail_fragment_port;
            } else {
                LAYOUT_RESOURCE = R.layout.content_detail_fragment_port_softkey;
            }
        } else {
            if (mDeviceHeightInDp >= 640) {
                LAYOUT_RESOURCE = R.layout.content_detail_fragment_port_preset;
            } else {
                LAYOUT_RESOURCE = R.layout.content_detail_fragment_port_preset_softkey;
            }
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(LAYOUT_RESOURCE, container, false);
        // Showing the full content view and seek bar and hiding the list view switches the
        // activity to the detail presentation each time this view is created.
        if (((PlayerActivity) getActivity()).mFragmentView != null)
            ((PlayerActivity) getActivity()).mFragmentView.setVisibility(View.VISIBLE);

        if (((PlayerActivity) getActivity()).mSeekBarView != null)
            ((PlayerActivity) getActivity()).mSeekBarView.setVisibility(View.VISIBLE);


        if (((PlayerActivity) getActivity()).mFullContentViewLayout != null)
            ((PlayerActivity) getActivity()).mFullContentViewLayout.setVisibility(View.VISIBLE);

        if (((PlayerActivity) getActivity()).mPlayerListViewLayout != null)
            ((PlayerActivity) getActivity()).mPlayerListViewLayout.setVisibility(View.GONE);


        mStationArtView = (ImageView) rootView.findViewById(R.id.imageView);
        mAddToFavButton = (ImageButton) rootView.findViewById(R.id.addToFavButton);
        mInfoIcon = (ImageButton) rootView.findViewById(R.id.infoOutline);

        // INVISIBLE, not GONE, so both buttons keep their space in the layout for downloaded
        // stations.
        if (isDownloadStation) {
            mAddToFavButton.setVisibility(View.INVISIBLE);
            mInfoIcon.setVisibility(View.INVISIBLE);
        }

        mLoadingProgressBar = (ProgressBar) rootView.findViewById(R.id.loadingProgressBar);
        mPauseView = (ImageView) rootView.findViewById(R.id.pauseView);
        mRootView = rootView.findViewById(R.id.horizontalTileLayout);

        mStationTitleView = (TextView) rootView.findViewById(R.id.stationTitle);
        // The title fonts are set here once; onContentChanged later switches the relevance view to
        // the light font only for non-placeholder relevance text.
        mStationTitleView.setTypeface(FontUtil.getOpenSansSemiBold(getResources().getAssets()));
        mContentTitleView = (TextView) rootView.findViewById(R.id.contentTitle);
        mPaddingWithContentTitle = (TextView) rootView.findViewById(R.id.paddingWithContentTitle);

        mContentDescriptionLine1View = (TextView) rootView.findViewById(R.id.contentDescriptionLine1);
        mContentDescriptionLine2View = (TextView) rootView.findViewById(R.id.contentDescriptionLine2);
        mRelevanceInfoView = (TextView) rootView.findViewById(R.id.relevanceInfoTextView);
        mExplicitContentView = (TextView) rootView.findViewById(R.id.explicitContentIndicator);
        mEmptyTextView = (TextView) rootView.findViewById(R.id.empty);

        // Kept in a field because the same regular typeface is applied to four views below.
        mRegularTypeface = FontUtil.getOpenSansRegular(getResources().getAssets());
        mContentTitleView.setTypeface(FontUtil.getOpenSansSemiBold(getResources().getAssets()));
        mContentDescriptionLine1View.setTypeface(mRegularTypeface);
        mContentDescriptionLine2View.setTypeface(mRegularTypeface);
        mRelevanceInfoView.setTypeface(mRegularTypeface);
        mExplicitContentView.setTypeface(mRegularTypeface);
        mTxtContentRating = (TextView) rootView.findViewById(R.id.txtContentRating);

        mTxtContentRating.setTypeface(FontUtil.getOpenSansLight(getResources().getAssets()));

        // This view is optional in some layouts, so the font is applied only when findViewById
        // finds it.
        mPhoneNumber = (TextView) rootView.findViewById(R.id.phoneNumberView);
        if (mPhoneNumber != null)
            mPhoneNumber.setTypeface(FontUtil.getOpenSansLight(getResources().getAssets()));
        mImgContentRating = (ImageView) rootView.findViewById(R.id.imgContentRating);
        // Must run after mAddToFavButton is bound above, because it styles that button and
        // attaches its click listener.
        updateFavoritesIcon();

        // Taken from the activity once and captured by the swipe listener, so every swipe uses
        // this handler instance.
        final PlayerProgressUpdater.NextPrevHandler mNextPrvHandler = (PlayerProgressUpdater.NextPrevHandler) ((PlayerActivity) getActivity()).mNextPrevHandler;
        // A right swipe requests the next item and a left swipe the previous one, each only when
        // the current content allows it. A down swipe always finishes the activity.
        mRootView.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                if (mForward) {
                    mNextPrvHandler.requestNext(getActivity());
                }
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                if (mReverse) {
                    mNextPrvHandler.requestPrev(getActivity());
                }
            }

            @Override
            public void onSwipeDown() {
                ALog.d(TAG, "onSwipeDown  ");
                getActivity().finish();
            }
        });

        return rootView;
    }

    /**
     * Returns true unless the device reports both a hardware back key and a hardware home key. If
     * either is missing, it assumes an on-screen navigation bar.
     */
    public boolean isNavigationBarAvailable() {

        boolean mIshasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean misHasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);

        if (mIshasBackKey && misHasHomeKey) {
            return false;
        } else
            return true;
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks on the activity that the full content view has been shown at least once.
        if (getActivity() != null) {
            ((PlayerActivity) getActivity()).isFullContentViewLoadedOnce = true;
        }
        // These three registrations and the start of the updater are undone in the same set in
        // onPause, so callbacks arrive only while the fragment is resumed.
        CurrentContent.Instance.add(this);
        PlayerStateChangeNotifier.Instance.addListener(this);
        NewStationPlayerImpl.getInstance().addMetaDataListener(this);
        mPlayStateViewHandler.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here stops content, state and metadata callbacks from touching the views
        // while the fragment is paused or torn down.
        CurrentContent.Instance.remove(this);
        PlayerStateChangeNotifier.Instance.removeListener(this);
        NewStationPlayerImpl.getInstance().removeMetaDataListener(this);
        mPlayStateViewHandler.stop();
    }

    /**
     * The progress bar shows only for Buffering. Playing and Pause hide it, and Stopped hides it
     * only when there is current content. Any other state leaves the bar as it was.
     */
    @Override
    public void onViewStateChanged(PlayerStateUpdater.ViewState nextState) {
        log("onViewStateChanged: " + nextState);

        if (nextState == PlayerStateUpdater.ViewState.Buffering) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        } else if (nextState == PlayerStateUpdater.ViewState.Playing) {
            mLoadingProgressBar.setVisibility(View.INVISIBLE);

        } else if (nextState == PlayerStateUpdater.ViewState.Pause) {
            mLoadingProgressBar.setVisibility(View.INVISIBLE);
        } else if ((CurrentContent.Instance.getContent() != null) && nextState == PlayerStateUpdater.ViewState.Stopped) {
            mLoadingProgressBar.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * The flags and clearDelayedState run on the caller's thread, and all view work is posted with
     * runOnUiThread. A null newContent keeps the previous mReverse and mForward values, and the
     * posted runnable then changes nothing.
     */
    @Override
    public void onContentChanged(final ContentImpl newContent) {
        log("onContentChanged: " + (newContent != null ? newContent.getTitle() : null));

        final Activity activity = this.getActivity();
        if (null == activity) {
            return;
        }
        // While the activity reports that an inactive station needs authorisation, content updates
        // are ignored completely, including the swipe flags.
        if (((PlayerActivity) getActivity()).isInactiveStationAuthRequired())
            return;
        if (newContent != null) {
            mReverse = CurrentContent.isActionAvailable(newContent, ContentAction.REVERSE);
        }
        if (newContent != null) {
            mForward = CurrentContent.isActionAvailable(newContent, ContentAction.FORWARD);
        }
        // Drops any view state the updater is holding back, so a new item does not inherit a
        // pending state from the previous one.
        mPlayStateViewHandler.clearDelayedState();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable may run after the fragment has been detached, so the isAdded check
                // protects every view and resource access below.
                if (isAdded()) {
                    if (newContent != null) {
                        URL imageURL = newContent.getContentImageURL();
                        URL logoURL = newContent.getContentProviderLogoURL();
                        URL contentProviderLogoURL = newContent.getContentProviderImageURL();

                        mContentTitle = newContent.getTitle();
                        mDescription1 = newContent.getDescription1();
                        mDescription2 = newContent.getDescription2();
                        Long publishedTime = newContent.getPublishedTime();
                        mRelevanceInfo = newContent.getRelevanceInfo();
                        String phone = newContent.getPhone();
                        // Runs on every content change, which re-reads the preset state and
                        // replaces the favorite button's click listener.
                        updateFavoritesIcon();
                        // If the relevance text contains the %TIME% placeholder, the whole string
                        // is replaced by a localized time built from the published time. That
                        // branch skips the typeface change, the parentheses and the upper-casing.
                        if (mRelevanceInfo != null && mRelevanceInfo.indexOf("%TIME%") != -1) {
                            mRelevanceInfo = ContentImplHelper.getTranslatedTimeRelevanceInfo(ProtocolTransactionManager
                                    .getInstance().getLocale(), publishedTime);
                        } else if (mRelevanceInfo != null) {
                            mRelevanceInfoView.setTypeface(FontUtil.getOpenSansLight(getResources().getAssets()));

                            StationImpl station = CurrentStation.Instance.getStation();
                            boolean isLBSPlayer = false;
                            if (station != null && StationClass.LBS.equals(station.getStationClass())) {
                                isLBSPlayer = true;
                            }
                            // For LBS stations the text is wrapped, so "2 mi" becomes "(2 mi)".
                            // Text containing "Travel time" gets the travel colour and all other
                            // text gets the white colour. Other stations get the text upper-cased
                            // in the protocol locale instead.
                            if (isLBSPlayer) {
                                StringBuilder mRelevanceInfobuilder = new StringBuilder("(");
                                mRelevanceInfobuilder.append(mRelevanceInfo).append(")");
                                mRelevanceInfo = mRelevanceInfobuilder.toString();
                                if (mRelevanceInfo.indexOf("Travel time") != -1)
                                    mRelevanceInfoView.setTextColor(ContextCompat.getColor(getActivity(), R.color.travel_revance_info));
                                else
                                    mRelevanceInfoView.setTextColor(ContextCompat.getColor(getActivity(), R.color.eightySevenPercentWhite));
                            } else {
                                if (mRelevanceInfo != null) {
                                    mRelevanceInfo = mRelevanceInfo.toUpperCase(ProtocolTransactionManager.getInstance().getLocale());
                                }
                            }
                        }


                        String mstreetAddress = newContent.getStreetAddress();
                        final boolean mExplicitStatus = newContent.getIsExplicit();

                        mContentTitleView.setText(mContentTitle);
                        if (StringUtils.isNotEmpty(mstreetAddress)) {
                            mContentDescriptionLine1View.setText(mstreetAddress);
                        } else {
                            mContentDescriptionLine1View.setText(mDescription1);
                        }

                        // Visibility follows the text actually set, so an empty address together
                        // with an empty or null description hides the row.
                        if (mContentDescriptionLine1View.getText().length() > 0) {
                            mContentDescriptionLine1View.setVisibility(View.VISIBLE);
                        } else {
                            mContentDescriptionLine1View.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(mDescription2) && !mDescription2.startsWith("Speed", 0)) {
                            mContentDescriptionLine2View.setText(mDescription2);
                            mContentDescriptionLine2View.setVisibility(View.VISIBLE);
                        } else {
                            mContentDescriptionLine2View.setVisibility(View.GONE);
                        }

                        // The spacer under the title appears only when at least one description
                        // line has text.
                        if (mPaddingWithContentTitle != null) {
                            if (mContentDescriptionLine1View.getText().length() > 0 || mContentDescriptionLine2View.getText().length() > 0) {
                                mPaddingWithContentTitle.setVisibility(View.VISIBLE);
                            } else {
                                mPaddingWithContentTitle.setVisibility(View.GONE);
                            }
                        }

                        // Html.fromHtml is used so that markup in the relevance string is
                        // rendered, not shown as raw tags.
                        if (StringUtils.isNotEmpty(mRelevanceInfo)) {
                            mRelevanceInfoView.setText(Html.fromHtml(mRelevanceInfo));
                            mRelevanceInfoView.setVisibility(View.VISIBLE);
                        } else {
                            mRelevanceInfoView.setVisibility(View.GONE);
                        }

                        if (mPhoneNumber != null && phone != null && !phone.isEmpty()) {
                            mPhoneNumber.setText(phone);
                            mPhoneNumber.setVisibility(View.VISIBLE);
                        } else if (mPhoneNumber != null) {
                            mPhoneNumber.setVisibility(View.GONE);
                        }

                        // stationLogo stays null when there is no station or description, or when
                        // the icon URL is malformed. It is the image fallback used further down.
                        URL stationLogo = null;
                        String stationName = "";

                        if (mExplicitContentView != null && mStationTitleView != null) {
                            try {
                                StationImpl station = CurrentStation.Instance.getStation();
                                if (station != null && station.getStationDescription() != null) {
                                    stationName = station.getStationDescription().getTitleName();
                                    stationLogo = new URL(station.getStationDescription().getIconURL());
                                }
                            } catch (MalformedURLException e) {

                            }

                            // if explicit status available for this content,set explicit icon visibility to visible
                            if (mExplicitStatus) {
                                // The trailing space separates the name from the explicit
                                // indicator, and the width cap leaves room for that indicator.
                                mExplicitContentView.setVisibility(View.VISIBLE);
                                mStationTitleView.setText(stationName.concat(" "));
                                mStationTitleView.setMaxWidth(AppGlobals.Instance.convertDpToPixel(STATION_NAME_EXPLICIT_ADJUSTED_PIXEL));
                            } else {
                                // For a downloads station the title comes from the stored download
                                // record for this content id. With no record, both the title and
                                // the indicator keep their previous state.
                                if (CurrentStation.Instance.getStation() != null && CurrentStation.Instance.getStation().isDownloadsStation()) {
                                    DownloadContentModel downloadContentModel = DownloadContentModelDao.Instance.getAllContentByContentId(newContent.getContentId());
                                    if (downloadContentModel != null) {
                                        String stationName1 = downloadContentModel.getStationName();
                                        if (stationName1 != null)
                                            mStationTitleView.setText(stationName1);
                                        // measure(0, 0) passes UNSPECIFIED specs, so the measured
                                        // width is the unconstrained width of the new text, which
                                        // then feeds setMaxWidth. The old limit is lifted
                                        // first, as measure applies it.
                                        mStationTitleView.setMaxWidth(Integer.MAX_VALUE);
                                        mStationTitleView.measure(0, 0);
                                        mStationTitleView.setMaxWidth(mStationTitleView.getMeasuredWidth());
                                        mExplicitContentView.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Uses the same fit-to-text sequence as the downloads branch
                                    // above, here with the title taken from the station
                                    // description.
                                    mStationTitleView.setText(stationName);
                                    mStationTitleView.setMaxWidth(Integer.MAX_VALUE);
                                    mStationTitleView.measure(0, 0);
                                    mStationTitleView.setMaxWidth(mStationTitleView.getMeasuredWidth());
                                    mExplicitContentView.setVisibility(View.GONE);
                                }
                            }

                            // Sets the selected state, which a TextView needs before it will
                            // scroll its text as a marquee.
                            mStationTitleView.setSelected(true);
                        }

                        // A non-zero count gives, for example for 12, "(12 " plus the localized
                        // review label plus ")". A count of zero hides the view.
                        final int review = newContent.getContentReviewCount();
                        String contentReview = null;
                        if (review != 0) {
                            StringBuilder mContentReviewbuilder = new StringBuilder("(");
                            mContentReviewbuilder.append(review).append(" " + getActivity().getApplicationContext().getResources().getString(R.string.text_review_count)).append(")");
                            contentReview = mContentReviewbuilder.toString();
                            mTxtContentRating.setVisibility(View.VISIBLE);
                            mTxtContentRating.setText(contentReview);
                        } else {
                            mTxtContentRating.setVisibility(View.GONE);
                        }


                        if (getActivity() != null) {
                            ((PlayerActivity) getActivity()).getImageFetcher();

                            // Falls back to the station logo when the content has no image URL.
                            // The placeholder shows until Picasso finishes loading into
                            // mStationArtView.
                            if (imageURL == null || TextUtils.isEmpty(String.valueOf(imageURL))) {

                                Picasso.get().load(String.valueOf(stationLogo)).placeholder(R.drawable.aha_tile_300).into(mStationArtView);

                            } else {
                                Picasso.get().load(String.valueOf(imageURL)).placeholder(R.drawable.aha_tile_300).into(mStationArtView);
                            }

                            // The provider image is loaded into the rating image view only when
                            // its URL exists; otherwise that view is removed from the layout.
                            if (contentProviderLogoURL != null) {
                                mImgContentRating.setVisibility(View.VISIBLE);
                                Picasso.get().load(String.valueOf(contentProviderLogoURL)).placeholder(R.drawable.aha_tile_300).into(mImgContentRating);
                            } else {
                                mImgContentRating.setVisibility(View.GONE);
                            }
                        }

                    }


                }
            }
        });
    }

    /**
     * Every state change is applied on the UI thread. It first updates the title text, then posts
     * the line-fitting pass, then sets the play or pause icon.
     */
    @Override
    public void onStateChanged(final PlaybackState state) {
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With the network available, buffering replaces the title with a buffering
                // message and any other state restores the current content's title. Offline, the
                // title shows the no-network text unless a downloads station is playing.
                if (NetworkUtils.isNetworkAvailable()) {
                    if (PlaybackState.PLAYBACK_STATE_BUFFERING == state) {
                        mContentTitleView.setText(R.string.playback_state_buffering);
                    } else {
                        ContentImpl content = CurrentContent.Instance.getContent();
                        if (content != null) {
                            mContentTitleView.setText(content.getTitle());
                        }
                    }
                } else {
                    if (CurrentStation.Instance != null && CurrentStation.Instance.getStation() != null
                            && CurrentStation.Instance.getStation().isDownloadsStation()) {
                        ALog.i(TAG, "Current Station is Download Station. So no need to change the Station name to No Network");
                    } else {
                        mContentTitleView.setText(R.string.no_network);
                    }
                }

                StationImpl station = CurrentStation.Instance.getStation();
                // The line-fitting pass is skipped for LBS stations. For other stations it is
                // posted to the title view so it runs after the current UI-thread work instead of
                // inside it.
                if (station == null || !StationClass.LBS.equals(station.getStationClass()))
                    mContentTitleView.post(new Runnable() {

                        @Override
                        public void run() {

                            // Each estimate measures the text's bounds with a Paint that carries
                            // only the view's text size, then divides by the view width and takes
                            // floor plus one. For example, 900 px of text in a 400 px view gives
                            // 2.25, so 3 lines. Empty text gives a width of 0 and stays at 0
                            // lines.
                            int totallinesContentTitle = 0;
                            Rect bounds = new Rect();
                            Paint textPaint = new Paint();
                            // The starting title limit is one line if description 2 or relevance
                            // text is present, otherwise two. The block at the bottom can override
                            // it.
                            if (mDescription2 != null && !mDescription2.isEmpty()) {
                                if (mRelevanceInfo != null && !mRelevanceInfo.isEmpty()) {
                                    mContentTitleView.setMaxLines(1);
                                } else {
                                    mContentTitleView.setMaxLines(1);
                                }
                            } else if (mRelevanceInfo != null && !mRelevanceInfo.isEmpty()) {
                                mContentTitleView.setMaxLines(1);
                            } else {
                                mContentTitleView.setMaxLines(2);
                            }

                            // mContentTitle
                            if (mContentTitle != null) {
                                textPaint.setTextSize(mContentTitleView.getTextSize());
                                textPaint.getTextBounds(mContentTitle, 0, mContentTitle.length(), bounds);
                                int lineCount = (int) Math.ceil(bounds.width());
                                float space = (float) lineCount / (float) mContentTitleView.getWidth();
                                if (space > 0)
                                    totallinesContentTitle = (int) space + 1;
                                ALog.e(TAG, "SuperDuper totallinesContentTitle=" + totallinesContentTitle);
                            }

                            // When the title fits on exactly one line, description 1 gets a limit
                            // of 1, 2, 2 or 3 lines depending on which of description 2 and
                            // relevance are present. Any other title estimate caps it at 2 lines,
                            // or 1 when both are present.
                            if (totallinesContentTitle == 1) {
                                if (mDescription2 != null && !mDescription2.isEmpty()) {
                                    if (mRelevanceInfo != null && !mRelevanceInfo.isEmpty()) {
                                        mContentDescriptionLine1View.setMaxLines(1);
                                    } else {
                                        mContentDescriptionLine1View.setMaxLines(2);
                                    }
                                } else if (mRelevanceInfo != null && !mRelevanceInfo.isEmpty()) {
                                    mContentDescriptionLine1View.setMaxLines(2);
                                } else {
                                    mContentDescriptionLine1View.setMaxLines(3);
                                }
                            } else {
                                if (mDescription2 != null && !mDescription2.isEmpty()) {
                                    if (mRelevanceInfo != null && !mRelevanceInfo.isEmpty()) {
                                        mContentDescriptionLine1View.setMaxLines(1);
                                    } else {
                                        mContentDescriptionLine1View.setMaxLines(2);
                                    }
                                } else if (mRelevanceInfo != null && !mRelevanceInfo.isEmpty()) {
                                    mContentDescriptionLine1View.setMaxLines(2);
                                } else {
                                    mContentDescriptionLine1View.setMaxLines(2);
                                }
                            }

                            // mDescription1
                            int totallinesContentDescription1 = 0;
                            if (mDescription1 != null) {
                                textPaint.setTextSize(mContentDescriptionLine1View.getTextSize());
                                textPaint.getTextBounds(mDescription1, 0, mDescription1.length(), bounds);
                                int lineCount = (int) Math.ceil(bounds.width());
                                float space = (float) lineCount / (float) mContentDescriptionLine1View.getWidth();
                                if (space > 0)
                                    totallinesContentDescription1 = (int) space + 1;
                                ALog.e(TAG, "SuperDuper totallinesContentTitle=" + totallinesContentDescription1);
                            }

                            // When description 1 takes exactly two lines, description 2 is limited
                            // to one line, or to zero when description 2 is empty or null.
                            if (totallinesContentDescription1 == 2) {
                                if (mDescription2 != null && !mDescription2.isEmpty()) {
                                    if (mRelevanceInfo != null && !mRelevanceInfo.isEmpty()) {
                                        mContentDescriptionLine2View.setMaxLines(1);
                                    } else {
                                        mContentDescriptionLine2View.setMaxLines(1);
                                    }
                                } else {
                                    mContentDescriptionLine2View.setMaxLines(0);
                                }
                            }

                            // mDescription2
                            int totallinesContentDescription2 = 0;
                            if (mDescription2 != null) {
                                textPaint.setTextSize(mContentDescriptionLine2View.getTextSize());
                                textPaint.getTextBounds(mDescription2, 0, mDescription2.length(), bounds);
                                int lineCount = (int) Math.ceil(bounds.width());
                                float space = (float) lineCount / (float) mContentDescriptionLine2View.getWidth();
                                if (space > 0)
                                    totallinesContentDescription2 = (int) space + 1;

                                ALog.e(TAG, "SuperDuper totallinesContentTitle=" + totallinesContentDescription2);
                            }

                            // Re-sizes the title from the description total. Fewer than two lines
                            // gives the title 2 lines with relevance or 3 without, and exactly two
                            // lines gives 1 or 2. For example, descriptions of 1 and 0 lines with
                            // no relevance allow a 3-line title.
                            int totallinesContentDescriptionAndLine = totallinesContentDescription1
                                    + totallinesContentDescription2;
                            if (totallinesContentDescriptionAndLine <= 2) {
                                if (totallinesContentDescriptionAndLine < 2) {
                                    if (mRelevanceInfo != null && !mRelevanceInfo.isEmpty()) {
                                        mContentTitleView.setMaxLines(2);
                                    } else {
                                        mContentTitleView.setMaxLines(3);
                                    }
                                } else {
                                    if (mRelevanceInfo != null && !mRelevanceInfo.isEmpty()) {
                                        mContentTitleView.setMaxLines(1);
                                    } else {
                                        mContentTitleView.setMaxLines(2);
                                    }
                                }
                            }

                            int totallinesTitleAndLine = totallinesContentTitle + totallinesContentDescription1;
                            if (totallinesTitleAndLine <= 2) {
                                if (totallinesTitleAndLine < 2) {
                                    if (mRelevanceInfo != null && !mRelevanceInfo.isEmpty()) {
                                        mContentDescriptionLine2View.setMaxLines(2);
                                    } else {
                                        mContentDescriptionLine2View.setMaxLines(3);
                                    }
                                } else {
                                    if (mRelevanceInfo != null && !mRelevanceInfo.isEmpty()) {
                                        mContentDescriptionLine2View.setMaxLines(1);
                                    } else {
                                        mContentDescriptionLine2View.setMaxLines(2);
                                    }
                                }
                            }

                        }
                    });

                // The button is looked up in the activity's full content layout on every state
                // change. PLAYING shows the pause icon, and PAUSED or any other state shows the
                // play icon.
                ImageButton playBtn = (ImageButton) ((PlayerActivity) activity).mFullContentViewLayout
                        .findViewById(R.id.playbackBtn);
                if (state == PlaybackState.PLAYBACK_STATE_PAUSED) {
                    playBtn.setImageResource(R.drawable.selector_full_player_play);
                } else if (state == PlaybackState.PLAYBACK_STATE_PLAYING) {
                    playBtn.setImageResource(R.drawable.selector_full_player_pause);

                } else {
                    playBtn.setImageResource(R.drawable.selector_full_player_play);

                }
            }
        });

    }

    @Override
    public void notifyStreamTitle(String streamTitle, String streamSubTitle) {
        if (streamTitle != null && mContentDescriptionLine1View != null) {
            mContentDescriptionLine1View.setText(streamTitle);
            if (mContentDescriptionLine1View.getText().length() > 0) {
                mContentDescriptionLine1View.setVisibility(View.VISIBLE);
            } else {
                mContentDescriptionLine1View.setVisibility(View.GONE);
            }
        } else if (streamSubTitle != null & mStationTitleView != null) {
            mStationTitleView.setText(streamSubTitle);
        }
    }

    /**
     * Forwards messages to ALog only when DEBUG is true.
     */
    private static void log(String message) {
        if (DEBUG) {
            ALog.d(TAG, message);
        }
    }

    /**
     * Posts the change to the UI thread and does nothing once the fragment has no activity.
     */
    private void updateStationTitle(final String title) {
        Activity activity = getActivity();
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mStationTitleView != null)
                        mStationTitleView.setText(title);
                }
            });
        }
    }

    /**
     * For a collection station, the preset id is the source station manager id of the first
     * content item; for any other station it is the description's smId. If there is no station, no
     * description or no usable id, isPreset keeps its previous value.
     */
    private void updateFavoritesIcon() {
        StationImpl station = CurrentStation.Instance.getStation();
        if (station != null && station.getStationDescription() != null) {
            if (station.getStationDescription().getIsCollection()) {
                List<ContentImpl> contentList = station.getContentList();
                if (contentList != null && contentList.size() > 0) {
                    ContentImpl contentImpl = contentList.get(0);
                    if (contentImpl != null) {
                        String smId = contentImpl.getSourceStationManagerId();
                        if (!TextUtils.isEmpty(smId)) {
                            isPreset = !getCanAddToPresets(smId);
                        }
                    }
                }
            } else {

                isPreset = !getCanAddToPresets(station.getStationDescription().getSmId());
            }
        }

        // Each call installs a fresh click listener that reads the current station and isPreset at
        // click time, so it always acts on the latest state.
        if (mAddToFavButton != null) {
            updateAddToPresetButtonStyle(isPreset);
            mAddToFavButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    StationImpl station = CurrentStation.Instance.getStation();
                    if (!isPreset) { //if not presets
                        // A null cache, or a cache already holding 35 or more ids, goes to the
                        // limit dialog. For example, 34 cached ids allow the add and 35 show the
                        // dialog.
                        if (getPresetList() != null && getPresetList().size() < 35) {
                            // Set before the asynchronous request, so a second click before the
                            // reply takes the remove branch.
                            isPreset = true;
                            if (station != null && station.getStationDescription() != null) {
                                if (station.getStationDescription().getIsCollection()) {
                                    List<ContentImpl> contentList = station.getContentList();
                                    if (contentList != null && contentList.size() > 0) {
                                        ContentImpl contentImpl = contentList.get(0);
                                        if (contentImpl != null) {
                                            String smId = contentImpl.getSourceStationManagerId();
                                            if (!TextUtils.isEmpty(smId)) {
                                                addToPreset(smId);
                                                updateAddToPresetButtonStyle(isPreset);
                                            }
                                        }
                                    }
                                } else {
                                    addToPreset(station.getStationDescription().getSmId());
                                    updateAddToPresetButtonStyle(isPreset);
                                }
                            }
                        } else {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAddToPresetErrorDialog();
                                    }
                                });
                            }
                            // Keeps the button in its unselected style while the limit dialog is
                            // up; the dialog's OK button applies the same style again.
                            updateAddToPresetButtonStyle(false);
                        }
                    } else {
                        // Flipped before the remove request completes; the callback in
                        // removeStationFromPresets restyles the button from the server's status.
                        isPreset = false;
                        if (station != null && station.getStationDescription() != null) {
                            if (station.getStationDescription().getIsCollection()) {
                                List<ContentImpl> contentList = station.getContentList();
                                if (contentList != null && contentList.size() > 0) {
                                    ContentImpl contentImpl = contentList.get(0);
                                    if (contentImpl != null) {
                                        String smId = contentImpl.getSourceStationManagerId();
                                        if (!TextUtils.isEmpty(smId)) {
                                            removeStationFromPresets(smId);
                                        }
                                    }
                                }
                            } else {
                                removeStationFromPresets(station.getStationDescription().getSmId());
                            }
                            updateAddToPresetButtonStyle(isPreset);
                        }
                    }

                }
            });
        }
    }

    /**
     * The parameter shadows the field, so the style follows the value passed in, not the field.
     * Nothing happens once the fragment is detached.
     */
    private void updateAddToPresetButtonStyle(final boolean isPreset) {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isPreset) {
                        if (mAddToFavButton != null) {
                            mAddToFavButton.setImageResource(R.drawable.ic_star_active_orange_24dp);
                            mAddToFavButton.setSelected(true);
                        }

                    } else {
                        if (mAddToFavButton != null) {
                            mAddToFavButton.setImageResource(R.drawable.ic_add_circle_outline_white_24dp);
                            mAddToFavButton.setSelected(false);
                        }

                    }
                }
            });
        }
    }

    /**
     * May return null; callers treat a null list as containing no presets.
     */
    private List<String> getPresetList() {
        return StationManagerImpl.Instance.getPresetStationListCache();
    }

    /**
     * True when the list is missing or lacks the id, so a null cache never blocks an add and
     * always blocks a remove.
     */
    private boolean getCanAddToPresets(String id) {
        List<String> l = getPresetList();
        return l == null || !l.contains(id);
    }

    /**
     * Sends a request only when the id is in the cached list. The refresh flag is set as soon as
     * the request is sent, without waiting for its result.
     */
    private void removeStationFromPresets(String smId) {
        if (!getCanAddToPresets(smId)) {
            StationManagerImpl.Instance.removeStation(smId, new StationManager.CallbackRemoveStation() {
                @Override
                public void onRemoveStationResponse(StationManager stationmanager, ResponseStatus status) {
                    // The reply may arrive after the fragment is detached, so it updates the UI
                    // only while the fragment is added and has an activity.
                    if (status != null && getActivity() != null && isAdded()) {
                        ALog.e(TAG, "Remove Station status=" + status.isSuccess());
                        if (status.isSuccess()) {
                            updateAddToPresetButtonStyle(false);
                            showFavoriteAddRemoveStatusToast(getResources().getString(R.string.removed_from_favorites));
                        } else {
                            updateAddToPresetButtonStyle(true);
                            showFavoriteAddRemoveStatusToast(getResources().getString(R.string.remove_from_favorites_failed));
                        }
                    }
                }
            });
            AppGlobals.Instance.setIsRefreshRequiredAfterFavRemoved(true);
            ALog.d(TAG, "Station Removed from Presets");
        }
    }

    /**
     * The request is sent only when the id is absent from the cached list. On success, the
     * UserSettings mode check picks a dialog over the toast.
     */
    public void addToPreset(String smId) {
        if (getCanAddToPresets(smId)) {
            StationManagerImpl.Instance.addStation(smId, new StationManager.CallbackAddStation() {
                @Override
                public void onAddStationResponse(StationManager stationmanager, ResponseStatus status) {
                    if (status != null && getActivity() != null && isAdded()) {
                        if (!status.isSuccess()) {
                            ALog.i(TAG, "AddToPreset success status=" + status.isSuccess());
                            updateAddToPresetButtonStyle(false);
                            if (getActivity() != null)
                                showFavoriteAddRemoveStatusToast(getResources().getString(R.string.add_to_favorites_failed));
                        } else {
                            updateAddToPresetButtonStyle(true);
                            if (UserSettings.isHondaModeEnabled()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAddedToPresetDialog();
                                    }
                                });
                            } else {
                                if (getActivity() != null)
                                    showFavoriteAddRemoveStatusToast(getResources().getString(R.string.added_to_favorites));
                            }
                        }
                    }
                }
            });
            AppGlobals.Instance.setIsRefreshRequired(true);
            ALog.d(TAG, "StationAdded to Presets");
        }
    }

    /**
     * Places a custom toast near the vertical middle of the station art: its top on screen plus
     * half its height, minus three medium paddings. For example, top 200 and height 600 with 16 px
     * padding gives 452.
     */
    public void showFavoriteAddRemoveStatusToast(final String addRemoveStatusText) {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final int[] viewCoords = new int[2];
                    if (mStationArtView != null) {
                        mStationArtView.getLocationOnScreen(viewCoords);
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        View layout = inflater.inflate(R.layout.customtoast, (ViewGroup) getActivity()
                                .findViewById(R.id.custom_toast_layout));
                        if (layout != null) {
                            TextView text = (TextView) layout.findViewById(R.id.custom_toast_message);
                            text.setText(addRemoveStatusText);

                            Toast toast = new Toast(getActivity().getApplicationContext());
                            toast.setDuration(Toast.LENGTH_LONG);
                            int height = viewCoords[1] + mStationArtView.getHeight() / 2;
                            int scaleFactor = (int) getResources().getDimension(R.dimen.layout_padding_medium);
                            toast.setGravity(Gravity.TOP, 0, height - (scaleFactor * 3));
                            toast.setView(layout);
                            toast.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Uses the current content's own flag, not the preset cache, to decide whether adding is
     * allowed. The given view is hidden at once and shown again only through the error dialog's OK
     * button.
     */
    public void addToPreset(final View view) {
        if (CurrentContent.Instance.getContent().getCanAddToPresets()) {
            StationManagerImpl.Instance.addStation(CurrentContent.Instance.getContent(),
                    new StationManager.CallbackAddStation() {
                @Override
                public void onAddStationResponse(StationManager stationmanager, ResponseStatus status) {
                    // A failed reply shows the limit dialog. A null status or a success shows the
                    // added dialog only when the UserSettings mode check is on.
                    if (status != null && !status.isSuccess() && getActivity() != null && isAdded()) {
                        showAddToPresetErrorDialog(view);
                    } else if (UserSettings.isHondaModeEnabled()) {
                        showAddedToPresetDialog();
                    }
                }
            });
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
            AppGlobals.Instance.setIsRefreshRequired(true);
            ALog.d(TAG, "StationAdded to Presets");
        } else {
            ALog.d(TAG, "Max Limit Reached");
            showAddToPresetErrorDialog(view);
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by touching outside it. Go To Presets sets the
     * global flag and finishes the activity, Play Now requests playback, and Close only dismisses.
     */
    public void showAddedToPresetDialog() {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.go_to_preset_dialog);
                    dialog.setCanceledOnTouchOutside(false);
                    TextView tv = (TextView) dialog.findViewById(R.id.presetAdded);
                    tv.setTypeface(FontUtil.getRobotoMedium(getActivity().getAssets()));
                    Button goTopresets = (Button) dialog.findViewById(R.id.goToPresets);
                    Button playNow = (Button) dialog.findViewById(R.id.play);
                    Button buttonClose = (Button) dialog.findViewById(R.id.close);
                    tv.setText("Preset Added");
                    goTopresets.setText("Go To Presets");
                    playNow.setText(R.string.playStationCommandTxt);
                    buttonClose.setText(R.string.close);
                    goTopresets.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            AppGlobals.shouldMovetoPresets = true;
                            getActivity().finish();
                        }
                    });
                    playNow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
                        }
                    });
                    buttonClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Builds and shows the dialog on the calling thread, so callers post it to the UI thread
     * first, as the click handler does. OK also resets the favorite button to unselected.
     */
    private void showAddToPresetErrorDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(getString(R.string.reached_presets_limit));
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                updateAddToPresetButtonStyle(false);
            }
        });
        alertDialog.create().show();
    }

    /**
     * Posts itself to the UI thread, and its OK button makes the given view visible again after
     * addToPreset hid it.
     */
    private void showAddToPresetErrorDialog(final View view) {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setMessage(getString(R.string.reached_presets_limit));
                    alertDialog.setCancelable(true);
                    alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (view != null) {
                                view.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    alertDialog.create().show();
                }
            });
        }
    }

}
