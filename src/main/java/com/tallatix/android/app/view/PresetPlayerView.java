/*
 * Shows a compact player for the current station: station art, a title line, a description line, a
 * play button and like, dislike and shout buttons. Callers push changes in through
 * updateContentViews and updatePlayerStateViews. Both methods hand the button handlers their new
 * input at once, then post a Runnable that rewrites the text, art and button visibility on the
 * view's message queue. Text is read from the CurrentStation and CurrentContent singletons. Art
 * uses the content image URL, falls back to the station icon URL, and is loaded through Picasso.
 * The ImageFetcher is told to exit its tasks early whenever the window loses focus.
 */
package com.tallatix.android.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.ImagePackFetcher;
import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.app.util.PlayerProgressUpdater;
import com.tallatix.android.handler.ActionViewHandler;
import com.tallatix.android.handler.PlayActionHandler;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.imagecache.SimpleBitmapFetcher;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;

public class PresetPlayerView extends FrameLayout {

    /**
     * Station class value for which the like button stays hidden; it is compared case-sensitively
     * against the description's station class.
     */
    public final String LBS = "lbs";

    private static final String TAG = PresetPlayerView.class.getSimpleName();
    private static final int LAYOUT_RESOURCE = R.layout.view_preset_player;
    private final ImageView mStationArtImage;
    private final TextView mTitle;
    private final TextView mDescription;
    /**
     * Sets the selected look of the like and dislike buttons from each new content item, and
     * shares both buttons with the two action handlers below.
     */
    private final PlayerProgressUpdater.LikeStatusSelectionHandler mLikeDislikeSelectionStateHandler;
    private final ActionViewHandler.ImageButtonActionViewHandler mLikeActionImageButtonHandler;
    private final ActionViewHandler.ImageButtonActionViewHandler mDislikeActionImageButtonHandler;
    private ImageFetcher mImageFetcher;
    private final ImageButton mLikeBtn;
    private final ImageButton mDislikeBtn;
    private final PlayActionHandler mPlayActionHandler;
    private final ImageButton mShoutBtn;
    private final ImagePackFetcher mIconFetcher;

    public PresetPlayerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // One application-wide image cache feeds both the ImageFetcher and the SimpleBitmapFetcher
        // that supplies the action icons.
        ImageCache mImageCache = AppGlobals.Instance.getAhaApplication().getImageCache();
        mImageFetcher = new ImageFetcher(AppGlobals.Instance.getAhaApplication());
        mImageFetcher.setImageCache(mImageCache);
        mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(LAYOUT_RESOURCE, this);

        // get the UI elements using their id's
        mStationArtImage = (ImageView) view.findViewById(R.id.stationArt);
        mTitle = (TextView) view.findViewById(R.id.txtTitle);
        mTitle.setTypeface(FontUtil.getRobotoLight(context.getAssets()));

        mDescription = (TextView) view.findViewById(R.id.txtDescription);
        mDescription.setTypeface(FontUtil.getRobotoLight(context.getAssets()));
        final ImageButton playBtn = (ImageButton) view.findViewById(R.id.playbackBtn);
        mLikeBtn = (ImageButton) view.findViewById(R.id.imgBtnLike);
        mDislikeBtn = (ImageButton) view.findViewById(R.id.imgBtnDislike);

        mShoutBtn = (ImageButton) view.findViewById(R.id.playerShoutButton);

        final SimpleBitmapFetcher bitmapFetcher = new SimpleBitmapFetcher(context, mImageCache);
        mIconFetcher = new ImagePackFetcher(context.getResources(), bitmapFetcher);

        // Each action handler gets an icon fetcher, its button, the action it stands for and three
        // drawables. It is fed the content passed to updateContentViews; like uses thumb-up and
        // dislike uses thumb-down, each in white and orange.
        mLikeActionImageButtonHandler = new ActionViewHandler.ImageButtonActionViewHandler(mIconFetcher, mLikeBtn,
                ContentAction.LIKE, R.drawable.ic_thumb_up_white_24dp, R.drawable.ic_thumb_up_orange_24dp,
                R.drawable.ic_thumb_up_white_24dp);

        mDislikeActionImageButtonHandler = new ActionViewHandler.ImageButtonActionViewHandler(mIconFetcher, mDislikeBtn,
                ContentAction.DISLIKE, R.drawable.ic_thumb_down_white_24dp, R.drawable.ic_thumb_down_orange_24dp,
                R.drawable.ic_thumb_down_white_24dp);

        // Gets the play, pause and stop selectors and is fed each PlaybackState from
        // onAttachedToWindow and updatePlayerStateViews.
        mPlayActionHandler = new PlayActionHandler(playBtn, R.drawable.selector_mini_player_play,
                R.drawable.selector_mini_player_pause, R.drawable.selector_mini_player_stop, context);
        mLikeDislikeSelectionStateHandler = new PlayerProgressUpdater.LikeStatusSelectionHandler(mLikeBtn,
                mDislikeBtn);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        LogUtils.LOGD(TAG, "onWindowFocusChanged " + hasWindowFocus);
        // While the window lacks focus, the fetcher is told to end pending tasks early; regaining
        // focus clears the flag.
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
        CurrentContent.Instance.getContent();
        // Reads the player's state at attach time so the play button is right before any
        // updatePlayerStateViews call arrives.
        final PlaybackState playbackState = NewStationPlayerImpl.getInstance()
                .getPlaybackState();
        mPlayActionHandler.onStateChanged(playbackState);
    }

    @Override
    protected void onDetachedFromWindow() {
        ALog.v(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    public ImageView getStationArtView() {
        return mStationArtImage;
    }

    public void onClickShoutButton(final View view) {
    }

    //Update Station Info and StationLogo or last play content
    private void updatePresetPlayerView(final ContentImpl newContent) {
        // Runs on the view's message queue, so callers on any thread can use it. The station is
        // read when the Runnable runs, while newContent is the value passed in.
        post(new Runnable() {

            @Override
            public void run() {
                String titleText = null;
                String descriptionText = null;
                URL stationImageURL = null;
                final StationImpl station = CurrentStation.Instance
                        .getStation();
                StationDescription description = null;
                // The title comes from the station description's title name. It stays null with no
                // station or description, which later makes updateTitleAndDescription show its
                // default texts.
                if (station != null) {
                    description = station.getStationDescription();
                    if (description != null) {
                        titleText = description
                                .getTitleName();
                    }
                }

                if (newContent != null) {
                    stationImageURL = newContent.getContentImageURL();
                    descriptionText = newContent.getTitle();
                } else {
                    // With no content, the description line shows the station loading text.
                    if (getResources() != null) {
                        descriptionText = getResources().getString(
                                R.string.station_loading);
                    }
                }

                //The content image can be null.
                //In this case load station image from the station description.
                if (stationImageURL == null) {
                    // A malformed icon URL is logged and leaves stationImageURL null.
                    try {
                        if (description != null) {
                            stationImageURL = new URL(
                                    description
                                            .getIconURL());
                        }
                        LogUtils.LOGD(TAG,
                                "StationImageUrl : "
                                        + stationImageURL);
                    } catch (final MalformedURLException e) {
                        LogUtils.LOGE(TAG,
                                "Exception while parsing StationImageUrl.");
                    }
                }

                // All three buttons are hidden on every update; they become visible only through
                // the checks below.
                if (mShoutBtn != null
                        && mLikeBtn != null && mDislikeBtn != null) {
                    mShoutBtn.setVisibility(
                            View.GONE);
                    mLikeBtn
                            .setVisibility(
                                    View.GONE);
                    mDislikeBtn
                            .setVisibility(
                                    View.GONE);
                }

                if (station != null && mShoutBtn != null
                        && mLikeBtn != null && mDislikeBtn != null) {
                    boolean isStationTypeLBS = false;
                    // An LBS station can get the shout button but never the like button.
                    isStationTypeLBS = description != null && LBS
                            .equals(description
                                    .getStationClass());
                    final StationAuthState authState = station.getExternalAppState();
                    // The buttons stay hidden while the external app state is REQUIRED or the
                    // POST_AUDIO action is NA. Example: a non-LBS station, not REQUIRED, with
                    // POST_AUDIO not NA shows shout and like, and dislike stays gone.
                    if (authState != StationAuthState.REQUIRED) {
                        if (station.getActionDefinition(StationAction.POST_AUDIO).getAvailability() == ActionAvailability.NA) {
                            mShoutBtn.setVisibility(View.GONE);
                            mLikeBtn
                                    .setVisibility(View.GONE);
                            mDislikeBtn
                                    .setVisibility(View.GONE);
                        } else {
                            mShoutBtn.setVisibility(View.VISIBLE);
                            if (!isStationTypeLBS) {
                                    mLikeBtn
                                    .setVisibility(View.VISIBLE);
                            }
                            // Dislike is hidden in every branch of this method.
                            mDislikeBtn
                                    .setVisibility(View.GONE);
                        }
                    }
                }

                // Text and art are both set inside the posted Runnable, so they change together.
                updateTitleAndDescription(titleText, descriptionText);
                updateStationArtImage(stationImageURL);

            }
        });
    }

    /**
     * With a non-empty title both views are set, but an empty description leaves the description
     * view's previous text in place. An empty or null title replaces both lines with the default
     * title and the select_a_station_to_play prompt, and resets the fetcher's loading image.
     */
    public void updateTitleAndDescription(final String title,
                                          final String description) {
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
            if (!TextUtils.isEmpty(description)) {
                mDescription.setText(description);
            }
        } else {
            final String titleText = getResources().getString(R.string.aha_radio);
            final String descriptionText = getResources().getString(R.string.select_a_station_to_play);
            mTitle.setText(titleText);
            mDescription.setText(descriptionText);
            //aha logo as default
            mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);
        }


    }

    /**
     * The action handlers and the selection handler get the content synchronously on the caller's
     * thread; only the text, art and button visibility are posted.
     */
    public void updateContentViews(final ContentImpl content) {
        ALog.d(TAG, "Handle content change");
        mLikeActionImageButtonHandler.onContentChanged(content);
        mDislikeActionImageButtonHandler.onContentChanged(content);
        mLikeDislikeSelectionStateHandler.onContentChanged(content);
        updatePresetPlayerView(content);
    }

    public void updatePlayerStateViews(final PlaybackState state) {

        post(new Runnable() {

            @Override
            public void run() {
                //Checking playback state to update the player state views
                if (PlaybackState.PLAYBACK_STATE_BUFFERING == state) {
                    final String text = getResources().getString(
                            R.string.playback_state_buffering);
                    updateTitleAndDescription(text,
                            null);
                } else {
                    String stationTitle = null, contentTitle = null;
                    final StationImpl aStation = CurrentStation.Instance.getStation();
                    final ContentImpl aContent = CurrentContent.Instance.getContent();
                    if (aStation != null
                            && aStation.getStationDescription() != null) {
                        // This path uses the description's name, while updatePresetPlayerView uses
                        // its title name, so the title line can differ between the two.
                        stationTitle = aStation.getStationDescription().getName();
                    }
                    if (aContent != null) {
                        contentTitle = aContent.getTitle();
                    }
                    // A missing station name sends updateTitleAndDescription to its default texts,
                    // even when content exists.
                    updateTitleAndDescription(stationTitle,
                            contentTitle);
                }
            }
        });
        // The play button updates at once on the calling thread, before the posted Runnable runs.
        mPlayActionHandler.onStateChanged(state);
    }

    private void updateStationArtImage(final URL url) {
        if (mStationArtImage != null) {
            // Called from the posted Runnable, so the load starts on the main thread; the tile
            // placeholder shows until the image arrives.
            Picasso.get().load(String.valueOf(url)).placeholder(R.drawable.aha_tile_300).into(mStationArtImage);
        }
    }
}
