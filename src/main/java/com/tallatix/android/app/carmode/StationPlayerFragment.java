package com.tallatix.android.app.carmode;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.tallatix.android.app.R;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;

/**
 * A fragment with player buttons used in CarModeActivity
 * 
 */
public class StationPlayerFragment extends Fragment implements StationPlayer.StationPlayerListener {

    private static final String TAG = StationPlayerFragment.class.getName();

    private static final boolean DEBUG = false;

    private ImageButton mPlaybackButton;

    private ImageButton mCallOrRewindButton;

    private ImageButton mNavOrForwardBtn;

    private ImageButton mLikeToggle;

    private ImageButton mDislikeToggle;

    private StationPlayer mPlayer;

    private final UpdateViewsCallback mUpdateViewsCallback = new UpdateViewsCallback();

    private View mNextView;

    private View mPreviousView;

    private PlayerProgressUpdater.ProgressBarHandler mProgressBarHandler;

	private CarModeActivity mActivity;
	
	private ProgressBar mProgressBar;
	
	@Override
    public View 
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_carmode_player, container, false);

        mLikeToggle = (ImageButton) v.findViewById(R.id.likeBtn);
        mDislikeToggle = (ImageButton) v.findViewById(R.id.dislikeBtn);
        mPlaybackButton = (ImageButton) v.findViewById(R.id.playbackBtn);
        mCallOrRewindButton = (ImageButton) v.findViewById(R.id.callOrRewindBtn);
        mNavOrForwardBtn = (ImageButton) v.findViewById(R.id.navOrForwardBtn);
        mNextView = v.findViewById(R.id.nextBtn);
        mPreviousView = v.findViewById(R.id.previousBtn);
        mProgressBar = (ProgressBar) v.findViewById(R.id.playerProgressBar);
        // This is built here because onCreateView runs on the UI thread, which the handler's posts
        // need in order to reach the progress bar.
        mProgressBarHandler = new PlayerProgressUpdater.ProgressBarHandler(mProgressBar);

        return v;
    }
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment must be hosted by CarModeActivity, or this cast throws ClassCastException.
		// getStationPlayer reads mActivity, so player access works only from here on, and onResume
		// comes after this.
		mActivity = (CarModeActivity) getActivity();
	}

	@Override
    public void
    onResume() {

        super.onResume();

        // Initialize player callbacks and views
        if (getStationPlayer() != null) {
            // On the first resume, getStationPlayer also calls initializeViews, so the views may
            // be initialized twice in a row here.
            mPlayer.addListener(this);

            initializeViews();

            // setPlayer must come before subscribe. The first subscriber starts the timer, whose
            // first tick runs at once and reads the player.
            PlayerProgressUpdater.setPlayer(mPlayer);
            PlayerProgressUpdater.getInstance().subscribe(mProgressBarHandler);
        }

    }

    @Override
    public void
    onPause() {

        super.onPause();

        // Remove player callbacks
        if (getStationPlayer() != null) {
            mPlayer.removeListener(this);
        }

        // This runs even when onResume found no player. Removing a listener that was never added
        // leaves the list unchanged. Once the last subscriber leaves, the timer stops.
        PlayerProgressUpdater.getInstance().unsubscribe(mProgressBarHandler);

    }

    @Override
    public void
    onPlaybackStateChange(StationPlayer player, Content content, PlaybackState playbackState,
            PlaybackStateChangeReason reason) {

        // Each update method posts its view work with runOnUiThread, so this callback may arrive
        // on any thread.
        updatePlaybackView(playbackState, content);
        updateLikeDislikeViews(content);
        updateNextPreviousViews(content);
        updateContentViews(content);

    }

    /**
     * Gets the StationPlayer that is used for this controller.
     * 
     * @return The StationPlayer used.
     */
    private StationPlayer
    getStationPlayer() {

        // The activity's player is cached on first success and the views are initialized then.
        // initializeViews calls back here, but mPlayer is already set, so it does not recurse.
        // While the activity has no player, this returns null and later calls try again.
        if (mPlayer == null && mActivity.getStationPlayer() != null) {
            mPlayer = mActivity.getStationPlayer();
            initializeViews();
        }
        return mPlayer;
    }

    /**
     * Set up views based on the current state.
     */
    private void
    initializeViews() {

        if (getStationPlayer() != null) {

            PlaybackState state = mPlayer.getPlaybackState();
            Content content = mPlayer.getCurrentContent();

            // Only initialize the views if the content has been initialized,
            // otherwise will wait for the first callback from the
            // StationPlayer.
            if (content != null) {
                updatePlaybackView(state, content);
                updateLikeDislikeViews(content);
                updateNextPreviousViews(content);
                updateContentViews(content);
            }

        }

    }

    /**
     * Loads the image for the playback button.
     * 
     * @param playbackState
     */
    private void
    updatePlaybackView(final PlaybackState playbackState, final Content content) {

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void
            run() {

                int resourceId;

                // Start with the play icon since it is the most
                // common.
                resourceId = R.drawable.carmode_play;
                // The pause icon shows while playing or buffering if either pause or stop is
                // available. This matches stopContentPlay, which falls back from pause to stop.
                // Otherwise the play icon stays.
                if (playbackState == PlaybackState.PLAYBACK_STATE_PLAYING
                        || playbackState == PlaybackState.PLAYBACK_STATE_BUFFERING) {
                    if (isActionAvailable(content, ContentAction.PAUSE)) {
                        resourceId = R.drawable.carmode_pause;
                    } else if (isActionAvailable(content, ContentAction.STOP)) {
                        resourceId = R.drawable.carmode_pause;
                    }

                }

                mPlaybackButton.setImageResource(resourceId);

            }
        });

    }

    /**
     * Updates the 4th button depending on the currently playing content's
     * available actions. If seek/timeshift is enabled it will be a control for
     * that. Otherwise show the NAVIGATE or CALL buttons based on their
     * availability.
     * 
     * @param content
     */
    private void
    updateContentViews(final Content content) {

        if (content != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void
                run() {

                    boolean isEnabled;

                    // Check availability for timeshift
                    isEnabled = isActionAvailable(content, ContentAction.TIMESHIFT);

                    // Timeshift takes priority: both buttons become rewind and fast-forward and
                    // are enabled. Only without it do they show navigation and call, each enabled
                    // by its own action.
                    if (isEnabled) {
                        mCallOrRewindButton.setImageResource(R.drawable.carmode_rw);
                        mNavOrForwardBtn.setImageResource(R.drawable.carmode_ff);
                        mCallOrRewindButton.setEnabled(true);
                        mNavOrForwardBtn.setEnabled(true);
                    } else {
                        // Check availability for navigation
                        isEnabled = isActionAvailable(content, ContentAction.NAVIGATE);

                        // Update the nav/ff button regardless.
                        mNavOrForwardBtn.setImageResource(R.drawable.carmode_nav);

                        if (isEnabled) {
                            mNavOrForwardBtn.setEnabled(true);
                        } else {
                            mNavOrForwardBtn.setEnabled(false);
                        }

                        // Check availability for call
                        isEnabled = isActionAvailable(content, ContentAction.CALL);

                        // Update the call/rw button regardless.
                        mCallOrRewindButton.setImageResource(R.drawable.carmode_call);
                        if (isEnabled) {
                            mCallOrRewindButton.setEnabled(true);
                        } else {
                            mCallOrRewindButton.setEnabled(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Updates the like and dislike buttons to reflect the like and dislike
     * status of the passed in {@link Content}. Will disable like or dislike if
     * they are not available.
     * 
     * @param content
     *            - {@link Content} object to update the views for.
     */
    private void
    updateLikeDislikeViews(final Content content) {

        final Activity activity = getActivity();
        if (content != null && activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void
                run() {

                    // Update if the like button is enabled or not
                    boolean likeEnabled = isActionAvailable(content, ContentAction.LIKE);
                    mLikeToggle.setEnabled(likeEnabled);

                    // Update if the dislike button is enabled or not
                    boolean dislikeEnabled = isActionAvailable(content, ContentAction.DISLIKE);
                    mDislikeToggle.setEnabled(dislikeEnabled);

                    // If like or dislike is available we should change them
                    // according to the content's status
                    if (likeEnabled || dislikeEnabled) {
                        // A status other than LIKE, DISLIKE or NONE leaves both selection states
                        // as they were.
                        LikeStatus likeStatus = content.getLikeStatus();
                        if (likeStatus == LikeStatus.LIKE) {
                            mLikeToggle.setSelected(true);
                            mDislikeToggle.setSelected(false);
                        } else if (likeStatus == LikeStatus.DISLIKE) {
                            mLikeToggle.setSelected(false);
                            mDislikeToggle.setSelected(true);
                        } else if (likeStatus == LikeStatus.NONE) {
                            mLikeToggle.setSelected(false);
                            mDislikeToggle.setSelected(false);
                        }
                    }

                }
            });
        }
    }

    /**
     * Helper method to update the next and previous views to reflect if next
     * and/or previous is available.
     * 
     * @param content
     *            - {@link Content} object to update the views for.
     */
    private void
    updateNextPreviousViews(final Content content) {

        if (content != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void
                run() {

                    boolean isEnabled;

                    // Update if the next button is enabled or not
                    isEnabled = isActionAvailable(content, ContentAction.FORWARD);
                    mNextView.setEnabled(isEnabled);

                    // Update if the previous button is enabled or not
                    isEnabled = isActionAvailable(content, ContentAction.REVERSE);
                    mPreviousView.setEnabled(isEnabled);

                }
            });
        }
    }

    /**
     * Handles a click on one of the player buttons.
     * 
     * @param view
     *            - the clicked button
     */
    public void
    onClick_playerAction(View view) {

        int id = view.getId();

        // Clicks are ignored while the activity has no player. Ids not listed below are only
        // logged.
        if (getStationPlayer() != null) {

            switch (id) {
            case R.id.likeBtn:
                doOnActionLike();
                break;
            case R.id.callOrRewindBtn:
                doOnActionPhone();
                break;
            case R.id.previousBtn:
                doOnActionPrevious();
                break;
            case R.id.playbackBtn:
                doOnActionPlayback();
                break;
            case R.id.nextBtn:
                doOnActionNext();
                break;
            case R.id.navOrForwardBtn:
                doOnActionMap();
                break;
            case R.id.dislikeBtn:
                doOnActionDislike();
                break;
            default:
                Log.e(TAG, "Unknown action " + id);
                break;
            }

        }

    }

    private void
    doOnActionPlayback() {

        PlaybackState playbackState = mPlayer.getPlaybackState();

        // Buffering and playing are ended through pause or stop, and paused and stopped resume
        // with play. Any other state only logs a warning.
        if (playbackState == PlaybackState.PLAYBACK_STATE_BUFFERING
                || playbackState == PlaybackState.PLAYBACK_STATE_PLAYING) {
            stopContentPlay(mPlayer.getCurrentContent());

        }
        // If it is not paused or stopped and the above options fail, we have a
        // bug
        else if (playbackState == PlaybackState.PLAYBACK_STATE_PAUSED
                || playbackState == PlaybackState.PLAYBACK_STATE_STOPPED) {
            mPlayer.requestPlayerPlayAction(mUpdateViewsCallback);
        } else {
            Log.w(TAG, "The playback did not change");
        }
    }

    private void
    doOnActionLike() {

        if (isActionAvailable(mPlayer.getCurrentContent(), ContentAction.LIKE)) {
            // No callback is passed, so the toggles change locally right away. Like clears dislike
            // and flips its own selection, so pressing like on liked content leaves it unselected
            // in the UI.
            mPlayer.getCurrentContent().requestContentLikeAction(null);
            // Set the dislike view as not selected to highlight that this is
            // now liked
            mDislikeToggle.setSelected(false);
            // Toggle the current like view's selected state
            mLikeToggle.setSelected(!mLikeToggle.isSelected() ? true : false);
        } else
            Log.e(TAG, "Tried to like the content, the UI shouldn't allow it!");
    }

    private void
    doOnActionDislike() {
        // This mirrors doOnActionLike with the roles of the two toggles swapped.
        if (isActionAvailable(mPlayer.getCurrentContent(), ContentAction.DISLIKE)) {
            mPlayer.getCurrentContent().requestContentDislikeAction(null);
            // Set the like view as not selected to highlight that this is now
            // disliked
            mLikeToggle.setSelected(false);
            // Toggle the current dislike view's selected state
            mDislikeToggle.setSelected(!mDislikeToggle.isSelected() ? true : false);
        } else
            Log.e(TAG, "Tried to dislike the content, the UI shouldn't allow it!");
    }

    private void
    doOnActionMap() {

        // Navigation is not handled yet
        mPlayer.getPlaybackState();

    }

    private void
    doOnActionPhone() {

        // Calling is not handled yet
        mPlayer.getPlaybackState();

    }

    private void
    doOnActionNext() {

        mPlayer.getPlaybackState();

        // The next button is disabled when FORWARD is unavailable. This check still guards the
        // request and only logs when it fails.
        if (isActionAvailable(mPlayer.getCurrentContent(), ContentAction.FORWARD)) {
            mPlayer.requestPlayerForwardAction(mUpdateViewsCallback);
        } else
            Log.e(TAG, "Tried move to next content, the UI shouldn't allow it!");

    }

    private void
    doOnActionPrevious() {

        mPlayer.getPlaybackState();

        if (isActionAvailable(mPlayer.getCurrentContent(), ContentAction.REVERSE)) {
            mPlayer.requestPlayerReverseAction(Double.MAX_VALUE, mUpdateViewsCallback);
        } else
            Log.e(TAG, "Tried move to previous content, the UI shouldn't allow it!");

    }

    /**
     * Stops playback of any content. This will attempt to pause the content, or
     * stop it if unable to pause.
     * 
     * @param content
     *            - The {@link Content} that is currently playing.
     */
    private void
    stopContentPlay(Content content) {

        if (content != null) {
            // Pause is preferred over stop. A null content, or one with neither action, leaves
            // playback unchanged.
            if (isActionAvailable(content, ContentAction.PAUSE)) {
                mPlayer.requestPlayerPauseAction(null);
            } else if (isActionAvailable(content, ContentAction.STOP)) {
                mPlayer.requestPlayerStopAction(null);
            } else {
                Log.e(TAG, "Failed to stop playing content because no action is available");
            }
        }
    }

    /**
     * Checks whether an action is available for the specified content.
     * 
     * @param content
     * @param action
     * @return
     */
    public boolean
    isActionAvailable(Content content, ContentAction action) {

        // Assume NA unless we find otherwise
        ActionAvailability availability = ActionAvailability.NA;

        // A null content counts as having no available action. Any availability other than NA
        // counts as available.
        if (content != null)
            availability = content.getActionDefinition(action).getAvailability();

        return availability != ActionAvailability.NA;
    }

    /**
     * Update the views on response from player play, forward or reverse action.
     */
    private class UpdateViewsCallback implements StationPlayer.CallbackPlayerForwardAction,
            StationPlayer.CallbackPlayerReverseAction, StationPlayer.CallbackPlayerPlayAction {

        /**
         * Forward and reverse responses refresh only the like and dislike buttons, using whatever
         * content the player holds when the response arrives. The play response is ignored.
         */
        @Override
        public void
        onPlayerReverseActionResponse(StationPlayer player, ResponseStatus responseStatus) {

            updateLikeDislikeViews(player.getCurrentContent());
        }

        @Override
        public void
        onPlayerForwardActionResponse(StationPlayer player, ResponseStatus responseStatus) {

            updateLikeDislikeViews(player.getCurrentContent());

        }

        @Override
        public void
        onPlayerPlayActionResponse(StationPlayer player, ResponseStatus responseStatus) {
        // Do nothing
        }
    }


}
