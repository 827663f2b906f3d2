/*
 * Drives a single play/pause/stop toggle button. A click runs requestAction, which reads the
 * player's playback state. It either starts playback, after a connectivity check and a session
 * request when no session exists, or routes to requestStopAction, which prefers pausing over
 * stopping. When the player reports a new state, onStateChanged posts work to this handler's
 * thread that picks the icon and enabled flag from that state and from the actions the current
 * content allows.
 */
package com.tallatix.android.handler;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.PlayerProgressUpdater;
import com.tallatix.android.controller.BeaconCommunicationController;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.sdk.AndroidExtensions.PlayerStateChangeNotifier;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;

import java.lang.ref.WeakReference;

public class PlayActionHandler extends Handler implements PlayerStateChangeNotifier.OnPlayerStateChangeListener {

    private static final String TAG = "PlayActionHandler";

    private final WeakReference<ImageButton> mActionViewRef;
    private final int mPlayDrawable;
    private final int mPauseDrawable;
    private final int mStopDrawable;
    private Context mContext;

    public PlayActionHandler(ImageButton playActionView, int playDrawable, int pauseDrawable, int stopDrawable, Context context) {
        mActionViewRef = new WeakReference<ImageButton>(playActionView);
        mPlayDrawable = playDrawable;
        mPauseDrawable = pauseDrawable;
        mStopDrawable = stopDrawable;
        mContext = context;
        // The listener is attached only when a button is given; without one, state changes still
        // arrive but find a null view and skip the update.
        if (playActionView != null) {
            mActionViewRef.get().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    requestAction(mContext);
                }
            });
        }

    }

    /**
     * Does nothing unless the player is playing or buffering. It clears the shared requested-play
     * flag, then pauses if the content allows PAUSE, otherwise stops if it allows STOP, and
     * otherwise only logs an error.
     */
    public void requestStopAction(){
        StationPlayer player = NewStationPlayerImpl.getInstance();
        PlaybackState state = player.getPlaybackState();

        if (state == PlaybackState.PLAYBACK_STATE_PLAYING || state == PlaybackState.PLAYBACK_STATE_BUFFERING) {
            PlayerProgressUpdater.NextPrevHandler.mStateRequestedStatePlay = false;

            ContentImpl content = CurrentContent.Instance.getContent();

            if (CurrentContent.isActionAvailable(content, ContentAction.PAUSE)) {
                player.requestPlayerPauseAction(null);
            }
            else if (CurrentContent.isActionAvailable(content, ContentAction.STOP)) {
                player.requestPlayerStopAction(null);
            }
            else {
                ALog.e(TAG, "Trying to pause or stop the content, when neither is available!");
            }
        }
    }

    public void requestAction(Context context) {
        StationPlayer player = NewStationPlayerImpl.getInstance();
        PlaybackState playbackState = player.getPlaybackState();

        // Only paused and stopped count as idle; any other state, buffering included, goes to the
        // stop branch.
        if (playbackState == PlaybackState.PLAYBACK_STATE_PAUSED || playbackState == PlaybackState.PLAYBACK_STATE_STOPPED) {
            NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(false);
            // Playback is blocked only when the network is down and the file is not cached, so a
            // cached file still plays offline.
            if (!NetworkUtils.isNetworkAvailable() && !NewStationPlayerImpl.getInstance().getIsFileCached()) {
                Alerts.displayNetworkLostMessage(mContext);
            } else {
                ALog.i(TAG, "Fully Cache true::::"+NewStationPlayerImpl.getInstance().getIsFileCached());
                NewStationPlayerImpl.getInstance().setIsSettingsMenuLaunched(false);
                PlayerProgressUpdater.NextPrevHandler.mStateRequestedStatePlay = true;

                player.requestPlayerPlayAction(null);

                // A missing session object and a missing session id both lead to a creation
                // request. The cast requires the application context to be that application class.
                String sessionId = SessionImpl.getInstance() != null ? SessionImpl.getInstance().getSessionId() : null;
                if (sessionId == null) {
                    BeaconCommunicationController.Instance.requestSessionCreation((AhaApplication) context.getApplicationContext());
                }
            }
        }
        else {
            // The user-stopped flag is set before requestStopAction, so it is set even in states
            // where that method does nothing.
            NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(true);
            requestStopAction();
        }
    }

    @Override
    public void onStateChanged(final PlaybackState playbackState) {

        // Posting moves the view work onto this handler's thread; the final parameter is what lets
        // the runnable read the state.
        post(new Runnable() {

            @Override
            public void run() {
                final int newImage;
                boolean isEnabled = false;

                ContentImpl content = CurrentContent.Instance.getContent();
                final ImageButton actionView = mActionViewRef.get();

                // Selection is reset first, so it ends true only in the paused or stopped case.
                if (actionView != null) {
                    actionView.setSelected(false);
                }

                // Example: paused content that offers PLAY shows the play icon, enabled and
                // selected; paused content without PLAY shows the same icon, disabled.
                if (playbackState == PlaybackState.PLAYBACK_STATE_STOPPED || playbackState == PlaybackState.PLAYBACK_STATE_PAUSED) {

                    newImage = mPlayDrawable;
                    isEnabled = CurrentContent.isActionAvailable(content, ContentAction.PLAY);

                    if (actionView != null) {
                        actionView.setSelected(true);
                    }
                }
                else if (CurrentContent.isActionAvailable(content, ContentAction.PAUSE)) {
                    newImage = mPauseDrawable;
                    isEnabled = true;
                }
                else if (CurrentContent.isActionAvailable(content, ContentAction.STOP)) {
                    newImage = mStopDrawable;
                    isEnabled = true;
                }
                else {
                    // Active playback that allows neither pause nor stop shows the play icon with
                    // isEnabled still false, so the button is disabled.
                    newImage = mPlayDrawable;
                }

                if (actionView != null) {

                    actionView.setImageResource(newImage);
                    actionView.setEnabled(isEnabled);
                }
            }

        });
    }
}
