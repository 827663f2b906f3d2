/*
 * Builds the full player's transport controls: play, next and previous, a progress bar with
 * elapsed and total times, and two side buttons. For ordinary stations the side buttons act as
 * rewind and fast-forward; for lbs stations in landscape they act as call and navigation.
 * updateActionHandlers picks that role from the current station and swaps the icons and handler.
 * It runs on attach, on every focus change, and posted from updateStationViews. Content changes go
 * to whichever handlers exist and refresh the station art through Picasso. The progress bar
 * handler is subscribed on attach with focus and on gaining focus, and removed on losing focus or
 * detaching.
 */
package com.tallatix.android.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.app.util.PlayerProgressUpdater;
import com.tallatix.android.handler.HandlerFactory;
import com.tallatix.android.handler.PlayActionHandler;
import com.tallatix.android.handler.TimeShiftHandler;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;

public class ViewFullPlayerControls extends FrameLayout {
    private static final int LAYOUT_RESOURCE = R.layout.layout_full_player_controls;
    private static final String TAG = ViewFullPlayerControls.class.getSimpleName();

    private final ProgressBar mProgressBar;
    private final View mFastForwardBtn;
    private final View mRewindBtn;
    private final ImageView mStationArt;

    private PlayActionHandler mPlayActionHandler;

    /**
     * Once updateActionHandlers has run, at most one of the nav/call and time-shift handlers is
     * non-null; updateContentViews skips null handlers.
     */
    private CurrentContent.OnContentChangedListener mNavCallHandler;
    private CurrentContent.OnContentChangedListener mTimeShiftHandler;
    private CurrentContent.OnContentChangedListener mNextPrevHandler;
    private PlayerProgressUpdater.Listener mProgressBarHandler;
    private ImageFetcher mImageFetcher;

    private final View mNextBtn;
    private final View mPrevBtn;

    /**
     * Set from the station class by updateActionHandlers; a station with no description or class
     * leaves the previous value.
     */
    private boolean isLBSStation = false;

    public ViewFullPlayerControls(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        ImageCache imageCache = AppGlobals.Instance.getAhaApplication().getImageCache();
        mImageFetcher = new ImageFetcher(AppGlobals.Instance.getAhaApplication());
        mImageFetcher.setImageCache(imageCache);
        mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(LAYOUT_RESOURCE, this);

        mStationArt = (ImageView) view.findViewById(R.id.stationArt);

        final ImageButton playBtn = (ImageButton) view.findViewById(R.id.playbackBtn);

        mPlayActionHandler = new PlayActionHandler(playBtn, R.drawable.selector_full_player_play, R.drawable.selector_full_player_pause,
                R.drawable.selector_full_player_stop, context);


        mNextBtn = view.findViewById(R.id.nextBtn);
        mPrevBtn = view.findViewById(R.id.previousBtn);
        // The next/previous handler exists for every station type and is never replaced.
        mNextPrevHandler = new PlayerProgressUpdater.NextPrevHandler(mNextBtn, mPrevBtn, context);

        mRewindBtn = findViewById(R.id.rewindBtn);
        mFastForwardBtn = findViewById(R.id.fastForwardBtn);

        boolean isLandscapeMode = false;
        // Orientation value 2 is landscape.
        isLandscapeMode = getResources().getConfiguration().orientation == 2;

        // Landscape lbs stations use the side buttons for call and navigation; otherwise the
        // buttons get the time-shift icons and a TimeShiftHandler that controls their visibility.
        if (isLBSStation && isLandscapeMode) {

            ((ImageButton) mRewindBtn).setImageResource(R.drawable.selector_full_player_call);
            ((ImageButton) mFastForwardBtn).setImageResource(R.drawable.selector_full_player_nav);
            mNavCallHandler = new PlayerProgressUpdater.NavCallHandler(mRewindBtn, mFastForwardBtn);
        } else {
            ((ImageButton) mRewindBtn).setImageResource(R.drawable.selector_full_player_back15);
            ((ImageButton) mFastForwardBtn).setImageResource(R.drawable.selector_full_player_forward30);
            mTimeShiftHandler = new TimeShiftHandler(mRewindBtn, mFastForwardBtn).setUseVisibility(true);
        }


        final TextView elapsedTime = (TextView) findViewById(R.id.txtElapsedTime);
        final TextView totalTime = (TextView) findViewById(R.id.txtTotalTime);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The handler drives the bar and both time texts, but gets no progress until it is
        // subscribed on attach or focus.
        mProgressBarHandler = HandlerFactory.makeProgressBarHandler(mProgressBar, getResources(), elapsedTime, totalTime);
    }

    public void updateStationViews(final StationImpl newStation) {
        LogUtils.LOGD(TAG, "Handle Station change");
        // Null content makes the art fall back to the icon of CurrentStation, not of newStation.
        // Handler setup is posted, and skipped for a null station.
        updateStationArtImage(null);
        if (newStation != null) {
            post(new Runnable() {

                @Override
                public void run() {
                    updateActionHandlers(newStation);
                }
            });
        }
    }

    public ProgressBar getProgressBarView() {
        return this.mProgressBar;
    }

    public ImageView getStationArtView() {
        return this.mStationArt;
    }

    public void updateContentViews(final ContentImpl content) {

        LogUtils.LOGD(TAG, "Handle content change");
        // Art is posted, while the handler calls below run on the caller's thread.
        updateStationArtImage(content);

        if (mNextPrevHandler != null) {
            mNextPrevHandler.onContentChanged(content);
        }

        if (mTimeShiftHandler != null) {
            mTimeShiftHandler.onContentChanged(content);
        }

        if (mNavCallHandler != null) {
            mNavCallHandler.onContentChanged(content);
        }
    }

    private void updateActionHandlers(final StationImpl station) {
        if (station != null && station.getStationDescription() != null && station.getStationDescription().getStationClass() != null) {
            // The class match ignores case, so "LBS" and "lbs" both count.
            if (station.getStationDescription().getStationClass().equalsIgnoreCase("lbs")) {
                isLBSStation = true;
            } else {
                isLBSStation = false;
            }
        }

        // In portrait, an lbs station drops the time-shift handler but leaves the side-button
        // icons and any nav/call handler as they were.
        if (isLBSStation) {
            mTimeShiftHandler = null;
            boolean isLandscapeMode = getResources().getConfiguration().orientation == 2;
            if (isLandscapeMode) {

                ((ImageButton) mRewindBtn).setImageResource(R.drawable.selector_full_player_call);
                ((ImageButton) mFastForwardBtn).setImageResource(R.drawable.selector_full_player_nav);
                mNavCallHandler = new PlayerProgressUpdater.NavCallHandler(mRewindBtn, mFastForwardBtn);
            }
        } else {
            mNavCallHandler = null;
            ((ImageButton) mRewindBtn).setImageResource(R.drawable.selector_full_player_back15);
            ((ImageButton) mFastForwardBtn).setImageResource(R.drawable.selector_full_player_forward30);
            // A new TimeShiftHandler is built on every call, which happens on attach and on each
            // focus change.
            mTimeShiftHandler = new TimeShiftHandler(mRewindBtn, mFastForwardBtn).setUseVisibility(true);
        }

        // refreshDrawableState and invalidate make the swapped selector images redraw.
        if (mRewindBtn != null) {
            mRewindBtn.refreshDrawableState();
            mRewindBtn.invalidate();
        }

        if (mFastForwardBtn != null) {
            mFastForwardBtn.refreshDrawableState();
            mFastForwardBtn.invalidate();
        }
    }


    private void updateStationArtImage(final ContentImpl newContent) {
        post(new Runnable() {

            @Override
            public void run() {
                URL stationImageURL = null;

                if (newContent != null) {
                    stationImageURL = newContent.getContentImageURL();
                }
                //The content image can be null.
                //In this case load station image from the station description.
                if (stationImageURL == null) {
                    final StationImpl station = CurrentStation.Instance.getStation();
                    final StationDescription description;

                    if (station != null) {
                        description = station.getStationDescription();

                        if (description != null) {
                            if (stationImageURL == null) {
                                try {
                                    stationImageURL = new URL(description.getIconURL());
                                    LogUtils.LOGD(TAG, "StationImageUrl : " + stationImageURL);
                                } catch (MalformedURLException e) {
                                    // A malformed icon URL is logged with its exception and leaves
                                    // stationImageURL null.
                                    LogUtils.LOGE(TAG, "Exception while parsing StationImageUrl.", e);
                                }
                            }
                        }
                    }
                }
                if (mStationArt != null) {
                    Picasso.get().load(String.valueOf(stationImageURL)).placeholder(R.drawable.aha_tile_300).into(mStationArt);
                }
            }
        });
    }

    public void updatePlayerStateViews(final PlaybackState state) {
        // Only the play button reacts to state here; this view shows no text for the state.
        mPlayActionHandler.onStateChanged(state);

    }

    @Override
    protected void onAttachedToWindow() {
        LogUtils.LOGD(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
        // Brings content, side-button roles and play state in line with the singletons as soon as
        // the view appears.
        final ContentImpl currentContent = CurrentContent.Instance.getContent();
        updateContentViews(currentContent);
        updateActionHandlers(CurrentStation.Instance.getStation());
        final PlaybackState playbackState = NewStationPlayerImpl.getInstance().getPlaybackState();
        mPlayActionHandler.onStateChanged(playbackState);
        if (hasWindowFocus()) {
            // Removing any earlier registration before adding it keeps a single subscription when
            // focus was already gained.
            PlayerProgressUpdater.Instance.unsubscribe(mProgressBarHandler);
            PlayerProgressUpdater.Instance.subscribe(mProgressBarHandler);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        LogUtils.LOGD(TAG, "onDetachedFromWindow");
        // Stops progress updates from reaching a detached view.
        PlayerProgressUpdater.Instance.unsubscribe(mProgressBarHandler);
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        LogUtils.LOGD(TAG, "onWindowFocusChanged " + hasWindowFocus);
        // Every focus change, gained or lost, re-applies the current content and rebuilds the
        // side-button handlers.
        updateContentViews(CurrentContent.Instance.getContent());
        updateActionHandlers(CurrentStation.Instance.getStation());
        if (hasWindowFocus) {
            mImageFetcher.setExitTasksEarly(false);
            PlayerProgressUpdater.Instance.subscribe(mProgressBarHandler);
        } else {
            mImageFetcher.setExitTasksEarly(true);
            PlayerProgressUpdater.Instance.unsubscribe(mProgressBarHandler);
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
