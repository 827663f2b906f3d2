/*
 * Merges the station player state and the playback state into one ViewState and reports each
 * change to a Listener through this Handler's queue. start and stop add and remove the updater on
 * both notifiers, and either notifier's change re-reads the other's current state. When a Stopped
 * state arrives while play was requested and the headset flag is clear, the listener gets
 * Buffering at once and Stopped only after 60 seconds. Any other state cancels that delayed
 * report. clearDelayedState restarts a pending countdown.
 */
package com.tallatix.android.app.util;

import android.os.Handler;
import android.view.View;

import com.tallatix.android.app.R;
import com.tallatix.android.sdk.AndroidExtensions.PlayerStateChangeNotifier;
import com.tallatix.android.sdk.AndroidExtensions.StationPlayerStateChangeNotifier;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.StationPlayerState;
import com.tallatix.java.sdk.log.ALog;

import java.lang.ref.WeakReference;

/**
 * Updates the player state ui elements
 */
public class PlayerStateUpdater extends Handler implements StationPlayer.StationPlayerStateListener, PlayerStateChangeNotifier.OnPlayerStateChangeListener {
    private static final String TAG = PlayerStateUpdater.class.getSimpleName();
    /**
     * Milliseconds (60 seconds) that a pending Stopped report waits before it reaches the
     * listener.
     */
    private final int DELAYED_TIME = 60000;
    private final Listener mListener;
    private ViewState mViewState;
    /**
     * Process-wide flag. When it is true, the next Stopped transition is reported at once and the
     * flag is reset.
     */
    public static boolean headsetRemoved;
    /**
     * The single pending delayed report, or null. It clears itself when it runs.
     */
    private DelayedRunnable mDelayedRun = null;

    public PlayerStateUpdater(Listener listener) throws NullPointerException {
        // getClass on a null listener throws NullPointerException, so a null listener is rejected
        // here.
        listener.getClass();
        mListener = listener;
    }

    public void start() {
        StationPlayerStateChangeNotifier.Instance.addListener(this);
        PlayerStateChangeNotifier.Instance.addListener(this);
        // Re-posting restarts the full 60 seconds, so a pending report counts down again from the
        // start after each stop and start.
        if (mDelayedRun != null) {
            removeCallbacks(mDelayedRun);
            postDelayed(mDelayedRun, DELAYED_TIME);
        }
    }

    public void stop() {
        StationPlayerStateChangeNotifier.Instance.removeListener(this);
        PlayerStateChangeNotifier.Instance.removeListener(this);
        // The runnable is cancelled but kept, so a later start can post it again.
        if (mDelayedRun != null) {
            removeCallbacks(mDelayedRun);
        }
    }

    public ViewState getViewState() {
        return mViewState;
    }

    /**
     * Does nothing unless a report is pending. Otherwise it replaces that report with a fresh
     * Stopped report and a new 60 second countdown.
     */
    public void clearDelayedState() {
        if (mDelayedRun != null) {
            removeCallbacks(mDelayedRun);
            mDelayedRun = null;

            mDelayedRun = new DelayedRunnable(ViewState.Stopped);
            postDelayed(mDelayedRun, DELAYED_TIME); // Will process result after 60 secs
        }
    }

    private void setViewState(final ViewState viewState) {
        // A repeated state is ignored, so the listener only sees transitions. Because mViewState
        // is updated here, a second Stopped does not restart the timer.
        if (mViewState != viewState) {
            mViewState = viewState;

            if (viewState == ViewState.Stopped) {
                // mStateRequestedStatePlay is a static flag on
                // PlayerProgressUpdater.NextPrevHandler. While it is set, a stop is shown as
                // Buffering until the delayed report, or a newer state, replaces it.
                if (PlayerProgressUpdater.NextPrevHandler.mStateRequestedStatePlay && !headsetRemoved) {
                    mDelayedRun = new DelayedRunnable(viewState);
                    postDelayed(mDelayedRun, DELAYED_TIME); // Will process result after 60 secs

                    post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onViewStateChanged(ViewState.Buffering);
                        }
                    });
                } else {
                    // Resetting the flag limits its effect to one Stopped transition.
                    headsetRemoved = false;
                    if (mDelayedRun != null) {
                        removeCallbacks(mDelayedRun);
                        mDelayedRun = null;
                    }

                    post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onViewStateChanged(viewState);
                        }
                    });
                }
            } else {
                // Any state other than Stopped cancels a pending delayed Stopped report, so that
                // report cannot overwrite the newer state.
                if (mDelayedRun != null) {
                    removeCallbacks(mDelayedRun);
                    mDelayedRun = null;
                }

                // Posting runs the listener on the looper this Handler was created with, not on
                // the notifier's calling thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onViewStateChanged(viewState);
                    }
                });
            }
        }
    }

    /**
     * The purpose of this logic is that when both the Player state and the
     * Station player state are in sync we show playing
     */
    @Override
    public void onStateChanged(PlaybackState newState) {
        // Pairs the new playback state with the station notifier's current state.
        handleStateChange(StationPlayerStateChangeNotifier.Instance.getStationPlayerState(), newState);
    }

    /**
     * The purpose of this logic is that when both the Player state and the
     * Station player state are in sync we show playing
     */
    @Override
    public void onStationPlayerStateChange(StationPlayerState newState) {
        // Pairs the new station state with the playback notifier's current state.
        handleStateChange(newState, PlayerStateChangeNotifier.Instance.getPlayerState());
    }

    /**
     * Examples: station PLAYING with playback BUFFERING gives Buffering. Station PLAYING with
     * playback PAUSED gives Stopped and a warning. Station not PLAYING with playback PAUSED gives
     * Pause, and any other playback state gives Stopped.
     */
    private void handleStateChange(StationPlayerState stationPlayerState, PlaybackState playerState) {
        if (stationPlayerState == StationPlayerState.STATION_PLAYER_STATE_PLAYING) {
            if (playerState == PlaybackState.PLAYBACK_STATE_BUFFERING) {
                setViewState(ViewState.Buffering);
            } else if (playerState == PlaybackState.PLAYBACK_STATE_PLAYING) {
                setViewState(ViewState.Playing);
            } else {
                ALog.w(TAG, "StationPlayerState and PlaybackState are not in sync");
                setViewState(ViewState.Stopped);
            }
        } else if (playerState == PlaybackState.PLAYBACK_STATE_PAUSED) {
            setViewState(ViewState.Pause);
        } else {
            setViewState(ViewState.Stopped);
        }
    }

    public interface Listener {
        void onViewStateChanged(ViewState viewState);
    }

    /**
     * The possible states that will be communicated from the PlayerStateUpdater
     * via the Listener interface
     */
    public enum ViewState {

        Playing,
        Pause,
        Stopped,
        Buffering

    }


    /**
     * Carries the state to report once the delay expires. Because it is posted on this Handler, it
     * runs on the same looper as the immediate reports.
     */
    class DelayedRunnable implements Runnable {
        ViewState vState;

        public DelayedRunnable(ViewState viewState) {
            vState = viewState;
        }

        @Override
        public void run() {
            // The field is cleared only if it still refers to this runnable, so a newer pending
            // report is not lost.
            if (mDelayedRun == this) {
                mDelayedRun = null;
            }
            mListener.onViewStateChanged(vState);
        }
    }


    /**
     * Handles updating the views that indicate the current state of the station player.
     * An instance is constructed with a view and this view instance is the root of the
     * view that has child views the show what the current station player is actively
     * doing.
     */
    public static class PlayerStateViewHandler extends Handler implements Listener {

        /**
         * Weak reference, so this handler does not keep the view alive. The view may be gone when
         * a state arrives.
         */
        private final WeakReference<View> mViewContainerRef;

        public PlayerStateViewHandler(View viewContainer) {
            mViewContainerRef = new WeakReference<>(viewContainer);
        }

        @Override
        public void onViewStateChanged(final ViewState viewState) {
            // The view is fetched before posting and may be null, which updateSelectedView skips.
            final View viewContainer = mViewContainerRef.get();
            post(new Runnable() {
                @Override
                public void run() {
                    updateSelectedView(viewContainer, viewState);
                }
            });
        }

        /**
         * Buffering shows the spinner, Playing hides both indicators, and Stopped shows the pause
         * icon. Pause has no branch, so the views keep their current visibility.
         */
        public static void updateSelectedView(View selectedView, ViewState viewState) {
            if (selectedView != null) {
                View loadingProgressBar = selectedView.findViewById(R.id.loadingProgressBar);
                View pauseIcon = selectedView.findViewById(R.id.pauseView);
                if (viewState == ViewState.Buffering) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    pauseIcon.setVisibility(View.INVISIBLE);
                } else if (viewState == ViewState.Playing) {
                    loadingProgressBar.setVisibility(View.INVISIBLE);
                    pauseIcon.setVisibility(View.INVISIBLE);
                } else if (viewState == ViewState.Stopped) {
                    loadingProgressBar.setVisibility(View.INVISIBLE);
                    pauseIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Hides both indicators on a view that is not the current station.
         */
        public static void updateNonSelectedView(View nonSelectedView) {
            if (nonSelectedView != null) {
                View loadingProgressBar = nonSelectedView.findViewById(R.id.loadingProgressBar);
                View pauseIcon = nonSelectedView.findViewById(R.id.pauseView);
                loadingProgressBar.setVisibility(View.INVISIBLE);
                pauseIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Handles updating the views that indicate the current state of the station player.
     * An instance is constructed with a view and this view instance is the root of the
     * view that has child views the show what the current station player is actively
     * doing.
     */
    public static class PlayerStateContentListViewHandler extends Handler implements Listener {

        private final WeakReference<View> mViewContainerRef;

        public PlayerStateContentListViewHandler(View viewContainer) {
            mViewContainerRef = new WeakReference<>(viewContainer);
        }

        @Override
        public void onViewStateChanged(final ViewState viewState) {
            final View viewContainer = mViewContainerRef.get();
            post(new Runnable() {
                @Override
                public void run() {
                    updateSelectedView(viewContainer, viewState);
                }
            });
        }

        /**
         * Shows the now-playing icon for any state passed in.
         */
        public static void updateSelectedView(View selectedView, ViewState viewState) {
            if (selectedView != null) {
                View playIcon = selectedView.findViewById(R.id.imgBtnNowPlaying);
                playIcon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Hides the now-playing icon on a view that is not the current station.
         */
        public static void updateNonSelectedView(View nonSelectedView) {
            if (nonSelectedView != null) {
                View playIcon = nonSelectedView.findViewById(R.id.imgBtnNowPlaying);
                playIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
}
