/*
 * Mini player bar. It inflates its layout into this FrameLayout, shows the current station name in
 * mTitle and the content title in mDescription, and drives the play/pause and next buttons through
 * PlayActionHandler and NextPrevHandler. Callers report changes through updateContentViews and
 * updatePlayerStateViews, which post their text updates to the view's message queue so those run
 * on the UI thread. A tap or an upward swipe on the bar or its text calls onClick_textLayout_new,
 * which requests the station again and opens the authentication, nearby list, player or MyAha
 * screen. The hosting context must be an Activity, because that path casts getContext() to one.
 */
package com.tallatix.android.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.DownloadsActivity;
import com.tallatix.android.app.activity.MyAhaActivity;
import com.tallatix.android.app.activity.NearByListActivity;
import com.tallatix.android.app.util.IDownloadAudioBookPodcastIneterface;
import com.tallatix.android.app.util.ImagePackFetcher;
import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.app.util.OnSwipeTouchListener;
import com.tallatix.android.app.util.PlayerProgressUpdater;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.database.DownloadContentModelDao;
import com.tallatix.android.handler.PlayActionHandler;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.imagecache.SimpleBitmapFetcher;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.DownloadContentModel;

import java.net.MalformedURLException;
import java.net.URL;

public class NearByPresetPlayerView extends FrameLayout {

    private static final String TAG = NearByPresetPlayerView.class.getSimpleName();

    private static final int LAYOUT_RESOURCE = R.layout.nearby_view_preset_player;

    private final TextView mTitle;
    private final TextView mDescription;
    public View miniPlayerView;
    private RelativeLayout mMiniPlayerLayout;

    // Image stuff
    private final ImagePackFetcher mIconFetcher;
    /**
     * Image fetcher backed by the application image cache. Its early-exit flag follows window
     * focus in onWindowFocusChanged.
     */
    private ImageFetcher mImageFetcher;

    /**
     * Switches the playback button between the play, pause and stop selectors passed in the
     * constructor.
     */
    private final PlayActionHandler mPlayActionHandler;
    private final PlayerProgressUpdater.NextPrevHandler mNextPrevHandler;
    private LinearLayout mLayoutText;
    public final String LBS = "lbs";

    public NearByPresetPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ImageCache imageCache = AppGlobals.Instance.getAhaApplication().getImageCache();

        mImageFetcher = new ImageFetcher(AppGlobals.Instance.getAhaApplication());
        mImageFetcher.setImageCache(imageCache);
        mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        miniPlayerView = inflater.inflate(LAYOUT_RESOURCE, this);
        mMiniPlayerLayout = (RelativeLayout) miniPlayerView.findViewById(R.id.miniPlayerView);
        // Both listeners are field initializers, which Java runs after super() and before this
        // body, so they are already non-null when assigned here.
        mMiniPlayerLayout.setOnClickListener(MiniPlayerClickListener);
        mMiniPlayerLayout.setOnTouchListener(MiniPlayerSwipeUpListener);
        mLayoutText = (LinearLayout) miniPlayerView.findViewById(R.id.layoutText);
        mLayoutText.setOnClickListener(MiniPlayerClickListener);
        mLayoutText.setOnTouchListener(MiniPlayerSwipeUpListener);
        mTitle = (TextView) miniPlayerView.findViewById(R.id.txtTitle);
        mTitle.setOnClickListener(MiniPlayerClickListener);
        mTitle.setOnTouchListener(MiniPlayerSwipeUpListener);
        mDescription = (TextView) miniPlayerView.findViewById(R.id.txtDescription);
        // Selected so that long descriptions scroll.
        mDescription.setSelected(true);
        mDescription.setOnClickListener(MiniPlayerClickListener);
        mDescription.setOnTouchListener(MiniPlayerSwipeUpListener);
        ImageButton playbackBtn = (ImageButton) miniPlayerView.findViewById(R.id.playbackBtn);
        final View nextBtn = miniPlayerView.findViewById(R.id.nextBtn);

        final SimpleBitmapFetcher bitmapFetcher = new SimpleBitmapFetcher(context, imageCache);
        mIconFetcher = new ImagePackFetcher(context.getResources(), bitmapFetcher);

        mPlayActionHandler =
            new PlayActionHandler(playbackBtn, R.drawable.selector_mini_player_neayby_play, R.drawable.selector_mini_player_nearby_pause,
                    R.drawable.selector_mini_player_nearby_stop, context);
        mNextPrevHandler = new PlayerProgressUpdater.NextPrevHandler(nextBtn, null, context);

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        LogUtils.LOGD(TAG, "onWindowFocusChanged " + hasWindowFocus);
        // Losing window focus tells the fetcher to exit its tasks early, and regaining focus
        // clears that flag again.
        if (hasWindowFocus) {
            mImageFetcher.setExitTasksEarly(false);
        } else {
            mImageFetcher.setExitTasksEarly(true);
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onAttachedToWindow() {
        ALog.v(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
        final ContentImpl content = CurrentContent.Instance.getContent();
        // Brings the next button and the play/pause icon in line with the player's current content
        // and state, so a newly attached bar is correct without waiting for the next update call.
        mNextPrevHandler.onContentChanged(content);

        // Update the mini player play/pause state
        PlaybackState state = NewStationPlayerImpl.getInstance().getPlaybackState();
        mPlayActionHandler.onStateChanged(state);
    }

    @Override
    protected void onDetachedFromWindow() {
        ALog.v(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    /**
     * Builds the station name and content title for the bar and hands them to
     * updateTitleAndDescription on the UI thread.
     */
    private void updatePresetPlayerView(final ContentImpl newContent) {
        post(new Runnable() {
            @Override
            public void run() {
                URL contentImageUrl = null;
                String title = null;
                String description = null;

                StationImpl station = CurrentStation.Instance.getStation();
                StationDescription stationDescription = null;
                URL stationImageUrl = null;
                // description starts as the station title name. It stays null when there is no
                // station or the station has no description.
                if (station != null) {
                    stationDescription = station.getStationDescription();
                    if (stationDescription != null) {
                        // Get the station title.
                        description = stationDescription.getTitleName();
                    }
                }

                ContentImpl newContentImpl = newContent;

                    if (newContentImpl != null) {
                        contentImageUrl = newContentImpl.getContentImageURL();
                        title = newContentImpl.getTitle();
                    }

                    // The station icon URL is parsed only when the content has no image URL of its
                    // own. A malformed icon URL is logged and leaves stationImageUrl null.
                    if (contentImageUrl == null) {
                        try {
                            stationImageUrl = stationDescription != null ? new URL(stationDescription.getIconURL()) : null;
                            LogUtils.LOGD(TAG, "StationImageUrl : "+stationImageUrl);
                        } catch (MalformedURLException e) {
                            LogUtils.LOGE(TAG, "Exception while parsing StationImageUrl.");
                        }
                    }

                // For the downloads station, the content's download station name replaces the
                // station title whenever content is present.
                if (CurrentStation.Instance.getStation() != null && CurrentStation.Instance.getStation().isDownloadsStation()) {
                    if (newContentImpl != null) {
                        description = newContentImpl.getDownloadStationName();
                    }

                }

                updateTitleAndDescription(description, title);
            }
        });
    }

    /**
     * description goes into mTitle and title into mDescription. A non-null description shows the
     * bar, and a null title then keeps mDescription's previous text. If both are null the bar is
     * hidden. A null description with a non-null title changes nothing. For example, ("Station A",
     * null) shows the bar, sets mTitle to "Station A" and keeps the old mDescription text.
     */
    public void updateTitleAndDescription(String description, String title) {
        if ((description != null)) {
            if (miniPlayerView != null) {
                miniPlayerView.setVisibility(View.VISIBLE);
            }
            mTitle.setText(description);
            if (title != null) {
                mDescription.setText(title);
            }
        } else if ((description == null) && (title == null)) {
            if (miniPlayerView != null) {
                miniPlayerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The text update is posted, but the next button handler is updated at once on the calling
     * thread.
     */
    public void updateContentViews(final ContentImpl newContent) {
        ALog.d(TAG, "Handle content change");
        updatePresetPlayerView(newContent);
        mNextPrevHandler.onContentChanged(newContent);
    }

    public void updatePlayerStateViews(final PlaybackState state) {
        post(new Runnable() {
            @Override
            public void run() {
                String description = null;
                String title = null;
                // While buffering, mTitle shows only the buffering string. title stays null, so
                // mDescription keeps its last text.
                if (PlaybackState.PLAYBACK_STATE_BUFFERING == state) {
                    description = getResources().getString(R.string.playback_state_buffering);
                } else {
                    StationImpl station = CurrentStation.Instance.getStation();
                    ContentImpl newContentImpl = CurrentContent.Instance.getContent();

                    if (station != null) {
                        /***
                         * We don't want to show the mac address instead we will get the station name
                         * from the db by matching the contentId.
                         */
                        if (station.isDownloadsStation()) {
                            DownloadContentModel downloadContentModel;
                            // The download's station name is looked up by content id. If the
                            // content, its id or the matching row is missing, description stays
                            // null. The bar is then left as it was, unless title is also null, in
                            // which case it is hidden.
                            if (newContentImpl != null && newContentImpl.getContentId() != null) {
                                downloadContentModel = DownloadContentModelDao.Instance.getAllContentByContentId(newContentImpl.getContentId());
                                if( downloadContentModel != null ) {
                                    description = downloadContentModel.getStationName();
                                }
                            }
                        }else if (station.getStationDescription() != null) {
                            description = station.getStationDescription().getName();
                        }
                    }
                    title = newContentImpl != null ? newContentImpl.getTitle() : null;
                }
                updateTitleAndDescription(description, title);
            }
        });
        // Runs at once, outside the posted Runnable, so the button icon changes before the posted
        // text update runs.
        mPlayActionHandler.onStateChanged(state); // play / pause button
    }

    public void onClickShoutButton(View view) {

    }

    /**
     * Requests the station again by its id without the "NEW" marker; null when no station is passed.
     */
    private StationImpl getStationFromCache(StationImpl parStation){
        if(parStation == null){
            return null;
        }
        String replaceStationId = Util.replace(parStation.getStationId(), "NEW", "");
        StationDescriptionImpl stationDescription = new StationDescriptionImpl(replaceStationId);
        parStation = StationManagerImpl.Instance.requestStation(stationDescription);

        return parStation;
    }

    /**
     * An upward swipe on the bar takes the same path as a tap.
     */
    private final OnSwipeTouchListener MiniPlayerSwipeUpListener = new com.tallatix.android.app.util.OnSwipeTouchListener(getContext()) {
        @Override
        public void onSwipeUp() {
            onClick_textLayout_new();
        }
    };

    private final OnClickListener MiniPlayerClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            onClick_textLayout_new();
        }
    };

    public void onClick_textLayout_new(){
        StationImpl validStation = null;
        StationImpl station = CurrentStation.Instance.getStation();
        // The requested station replaces the current one only when the request returns non-null.
        // Otherwise the current station is used.
        StationImpl stationFromCache = getStationFromCache(station);

        if (stationFromCache != null) {
            station = stationFromCache;
        }

        // A station that needs external app authorization, outside guest mode, opens the
        // authentication web view instead of the player. The method returns here even when the URL
        // is empty and nothing opens.
        if ((station != null) && (station.getStationDescription() != null) &&
                (station.getExternalAppState() == StationAuthState.REQUIRED) &&
                !UserSettings.isGuestModeEnabled()) {
            String tag = TAG;
            ALog.i(tag, "Resuming Station main.");
            String extAppUrl = station.getExtAppUrl();
            if (StringUtils.isNotEmpty(extAppUrl)) {
                ActivityStarter.startAuthenticationWebViewActivity((Activity) getContext(), extAppUrl);
            } else {
                ALog.e(tag, "startPlayerActivity: ExtAppUrl is invalid");
            }
            return;
        }

        if((station != null) && (station.getStationDescription()  != null)) {
            validStation = station;
        }
        if (validStation != null) {
            // Asks the player to start the station if required, before any screen is chosen.
            NewStationPlayerImpl.getInstance().playStationIfRequired();
            // LBS stations open the player when already on the nearby list, and open the nearby
            // list from any other screen.
            if (station.getStationClass() != null && station.getStationClass().equals(StationClass.LBS)) {
                if ((Activity) getContext() instanceof NearByListActivity) {
                    ActivityStarter.startPlayerActivity((Activity) getContext());
                } else {
                    ActivityStarter.startNearByListActivity((Activity) getContext());
                }
            } else if ((Activity) getContext() instanceof DownloadsActivity) {
                // The downloads screen and activities implementing
                // IDownloadAudioBookPodcastIneterface open the player for a result.
                ActivityStarter.startPlayerActivityForResult((Activity) getContext());
            } else if ((Activity) getContext() instanceof IDownloadAudioBookPodcastIneterface) {
                ActivityStarter.startPlayerActivityForResult((Activity) getContext());
            } else {

                //If the session is null then do not allow to launch player screen.
                if (SessionImpl.getInstance() != null) {

                    // A station whose manager id matches the session's MyAha manager id, ignoring
                    // case, opens MyAhaActivity tagged as launched from the mini player. Any other
                    // station opens the player.
                    if (station.getStationManagerId() != null && station.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaSMId())) {
                        Intent intent = new Intent((Activity) getContext(), MyAhaActivity.class);
                        intent.putExtra("LAUNCH_FROM", "MINI_PLAYER");
                        ((Activity) getContext()).startActivity(intent);
                    } else {
                        ActivityStarter.startPlayerActivity((Activity) getContext());
                    }

                } else {
                    Toast.makeText((Activity) getContext(), R.string.refreshing_session, Toast.LENGTH_SHORT).show();
                }


            }

        }

    }
}
