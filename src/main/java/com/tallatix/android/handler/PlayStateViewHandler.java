/*
 * Shows a row's state indicators, found by id inside the given view: a progress bar while
 * buffering, and a pause view when paused, stopped or in any other non-playing state. Updates can
 * run directly through the static methods or be posted to this handler's thread with
 * postUpdateView. The posted runnable holds the view weakly, so a view collected before the
 * runnable runs is skipped.
 */
package com.tallatix.android.handler;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.tallatix.android.app.R;
import com.tallatix.java.sdk.enums.PlaybackState;

import java.lang.ref.WeakReference;

public class PlayStateViewHandler extends Handler {

    private static final String TAG = "PlayStateViewHandler";
    private static final boolean DEBUG = false;

    /**
     * INVISIBLE keeps a hidden indicator's layout space, so toggling does not shift the row.
     */
    private static final int HIDE = android.view.View.INVISIBLE;
    private static final int SHOW = android.view.View.VISIBLE;

    private static void log(String msg) {
    }

    private static class UpdateViewRunnable implements Runnable {

        private final WeakReference<View> mView;
        private final PlaybackState mPlaybackState;

        public UpdateViewRunnable(View view, PlaybackState state) {
            mView = new WeakReference<View>(view);
            mPlaybackState = state;
        }

        @Override
        public void run() {
            updateSelectedViews(mView.get(), mPlaybackState);
        }
    }

    public void postUpdateView(View view, PlaybackState state) {
        post(new UpdateViewRunnable(view, state));
    }

    public static void updateSelectedViews(View curView, PlaybackState state) {
        if (curView == null) {
            return;
        }
        // Both indicators default to hidden, so each branch turns on at most one and playing
        // leaves both hidden. Example: buffering gives the progress bar VISIBLE and the pause view
        // INVISIBLE.
        int progressBarVisibility = HIDE;
        int pauseBarVisibility = HIDE;
        if (state == PlaybackState.PLAYBACK_STATE_BUFFERING) {
            progressBarVisibility = SHOW;
        }
        else if (state == PlaybackState.PLAYBACK_STATE_PLAYING) {
            progressBarVisibility = HIDE;
        }
        else {
            // paused, stopped and any other state show the pause view
            pauseBarVisibility = SHOW;
        }

        ProgressBar progressBar = (ProgressBar) curView.findViewById(R.id.progressBar);
        View pauseView = curView.findViewById(R.id.pauseView);

        // Indicators missing from the layout are skipped rather than failing.
        if (progressBar != null) {
            progressBar.setVisibility(progressBarVisibility);
        }
        if (pauseView != null) {
            pauseView.setVisibility(pauseBarVisibility);
        }

        log(progressBarVisibility + " " + pauseBarVisibility);

    }

    /**
     * Hides both indicators whatever the state. Unlike updateSelectedViews it has no null check,
     * so curView must not be null.
     */
    public static void updateNonSelectedViews(View curView) {
        final ProgressBar progressBar = (ProgressBar) curView.findViewById(R.id.progressBar);
        final View pauseView = curView.findViewById(R.id.pauseView);

        if (progressBar != null) {
            progressBar.setVisibility(HIDE);
        }

        if (pauseView != null) {
            pauseView.setVisibility(HIDE);
        }
    }

}
