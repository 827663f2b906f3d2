/*
 * Runs audio playback inside an Android service that is driven by start intents. onStartCommand
 * reads a player action string and, for play, a parcelable PlayerServiceTrack, then routes the
 * request to userPlay, userPause, userStop, userResume or a seek on the current PlayerController.
 * The controller in use is the caching controller created in onCreate; it wraps a CachingPlayer
 * and reports that player's state changes back through setPlaybackState. The service keeps two
 * separate states: the last requested PlaybackAction, which gates pause, resume and duplicate
 * plays, and the PlaybackState reported by the player. Each real change of either one is sent as a
 * local broadcast.
 */
package com.tallatix.android.sdk.playerservice;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallatix.android.sdk.AndroidExtensions.AACPlayer;
import com.tallatix.android.sdk.AndroidExtensions.AACPlayerCallback;
import com.tallatix.android.sdk.AndroidExtensions.CachingPlayer;
import com.tallatix.android.sdk.AndroidExtensions.CachingPlayerBase;
import com.tallatix.android.sdk.audiocache.LoadingType;
import com.tallatix.java.sdk.enums.PlaybackState;

import java.util.HashMap;

/**
 * Android service that handles playback of audio content. Handles single items.
 * Controlled through Intents carrying a player action and, where needed, extra data.
 */
public class PlayerService extends Service {
    private static final String TAG = "PlayerService";

    // single vs repeat vs loop
    private PlayStyle mPlayStyle;
    // playing, paused, stopped
    private PlaybackState mPlaybackState;
    /**
     * Last requested action, also set to STOP when the caching player reports completion; it is
     * tracked apart from mPlaybackState, which only follows what the player reports.
     */
    private PlaybackAction mPlaybackAction;

    // content currently handed to the player
    private PlayerServiceTrack mPlayerContent;

    // interrupted when the service is destroyed
    private ThreadGroup mThreadGroup;
    /**
     * Held apart from mPlayerController so that onDestroy can still destroy the player after that
     * field is cleared, and so userPlay can reassign it.
     */
    private cachingPlayerController mCachingPlayerController;
    private NotificationManager mNotifyMgr;
    /**
     * Target for pause, resume, stop and seek; it is set in onCreate and again on each new play.
     */
    private PlayerController mPlayerController;

    public PlayerService() {
        super();
        // The group is made in the constructor, so it exists before onCreate runs and until
        // onDestroy interrupts it.
        this.mThreadGroup = new ThreadGroup("ServiceWorker");
    }

    /**
     * Keep track of the current playback state and broadcast changes.
     * @param playState new playback state
     */
    private void setPlaybackState(PlaybackState playState) {
        // Only a real change is broadcast, so repeated reports of the same state from the player
        // produce a single broadcast.
        if (mPlaybackState != playState) {
            mPlaybackState = playState;
            // broadcast the change
            Intent sharePlayState = new Intent("com.tallatix.android.sdk.action.PLAYSTATE_CHANGED");
            sharePlayState.putExtra("com.tallatix.android.sdk.extra.PLAYSTATE", playState.getPlaybackState());
            // A local broadcast reaches receivers in this app only.
            LocalBroadcastManager.getInstance(this).sendBroadcast(sharePlayState);
        } // otherwise not an actual change so no need to record
    }

    private void setPlaybackAction(PlaybackAction playAction) {
        if (mPlaybackAction != playAction) {
            mPlaybackAction = playAction;
            // broadcast the change
            Intent sharePlayAction = new Intent("com.tallatix.android.sdk.action.PLAYACTION_CHANGED");
            // The extra holds the enum constant's name, for example "PAUSE".
            sharePlayAction.putExtra("com.tallatix.android.sdk.extra.PLAYACTION", playAction.toString());
            LocalBroadcastManager.getInstance(this).sendBroadcast(sharePlayAction);
        } // otherwise not an actual change so no need to record
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.mPlayStyle = PlayStyle.SINGLE;
        this.mPlaybackState = PlaybackState.PLAYBACK_STATE_STOPPED;
        this.mPlaybackAction = PlaybackAction.STOP;
        this.mPlayerContent = null;
        // Both fields point at one controller, which needs the service as its Context to build the
        // CachingPlayer.
        mPlayerController = mCachingPlayerController = new cachingPlayerController(this);
        Log.d(TAG, "in onCreate()");

        mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String title = "Background Service is running";
        displayNotificationMessage(title);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Actions that don't set a flag of their own return the base class's value. A null intent,
        // as Android passes when it restarts a sticky service, is ignored.
        int returnFlag = super.onStartCommand(intent, flags, startId);
        if (intent == null) {
            return returnFlag;
        }
        String action = intent.getStringExtra("com.tallatix.android.sdk.AndroidExtensions.PLAYER_ACTION");
        PlayerAction playerAction = PlayerAction.getPlayerAction(action);
        // An unrecognised or absent action string leaves getPlayerAction with null, and the
        // service asks not to be restarted.
        if (playerAction == null) {
            Log.e(TAG, "Unable to use action");
            returnFlag = START_NOT_STICKY;
        } else {
            Log.v(TAG, "in onStartCommand(), playerAction = " + playerAction.getValue());
            if (PlayerAction.PLAY == playerAction) {
                // In this case, we have a specific play item so need to read it
                Parcelable parcelable = intent.getParcelableExtra("com.tallatix.android.sdk.AndroidExtensions.CONTENT_INFO");
                // cast it as a child class
                if (parcelable instanceof PlayerServiceTrack) {
                    // A missing extra also fails the instanceof test, so it is only logged and the
                    // base flag is returned.
                    PlayerServiceTrack trackInfo = (PlayerServiceTrack) parcelable;
                    userPlay(trackInfo);
                    returnFlag = START_STICKY;
                } else {
                    Log.e(TAG, "Unable to play parcelable: " + parcelable);
                }
            } else if (PlayerAction.PAUSE == playerAction) {
                userPause();
            } else if (PlayerAction.STOP == playerAction) {
                userStop();
            } else if (PlayerAction.RESUME == playerAction) {
                userResume();
            } else if (PlayerAction.SEEK.equals(playerAction)) {
                // With no seconds extra the seek goes to 0. Seeking is not gated by the playback
                // action.
                int seek_seconds = intent.getIntExtra("com.tallatix.android.sdk.AndroidExtensions.CONTENT_SECOND", 0);
                mPlayerController.seekTo(seek_seconds);
                returnFlag = START_STICKY;
            } else {
                Log.e(TAG, "Unsupported player action: " + playerAction.getValue());
            }
        }
        return returnFlag;
    }

    /**
     * Called when using bindService() to talk to the service, not startService()
     */
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "in onBind()");
        return null;
    }

    /**
     * Cancels the notification msg associated with the service.
     * Also tells the running threads to stop.
     */
    public void onDestroy() {
        Log.v(TAG, "in onDestroy(). Interrupting threads and cancelling notifications");
        // Only threads created in this group are interrupted.
        this.mThreadGroup.interrupt();
        // Cancels the notification msg associated with the service
        mNotifyMgr.cancelAll();
        mPlayerController = null;
        // The caching player is destroyed last, after the notifications are cancelled.
        mCachingPlayerController.destroy();
        super.onDestroy();
    }

    private void userPlay(PlayerServiceTrack trackInfo) {
        // A repeat uses PlayerServiceTrack.equals, so path, start second and type must all match.
        // Example: the same path asked from second 30 while playing from 0 restarts playback, and
        // a play while paused always restarts. mPlayerContent is only read once PLAY has been set,
        // which happens after it is assigned.
        boolean alreadyPlaying = this.mPlaybackAction == PlaybackAction.PLAY && this.mPlayerContent.equals(trackInfo);
        if (!alreadyPlaying) {
            Log.d(TAG, String.format("Path %s, second %d, type %s", trackInfo.mSourcePath, trackInfo.mStartSecond, trackInfo.mType.getString()));
            // stop whatever's going on
            mPlayerController.stop();
            // and start anew
            mPlayerContent = trackInfo;
            // mPlayerContent must be assigned before play, because the caching controller reads
            // its path and type from that field rather than from the argument.
            mPlayerController = mCachingPlayerController;
            // PLAY is broadcast before the player is asked to start.
            setPlaybackAction(PlaybackAction.PLAY);
            mPlayerController.play(mPlayerContent);
        } else {
            Log.d(TAG, "Already playing this content");
        }
    }

    private void userPause() {
        // Pause is accepted only from PLAY. From STOP or PAUSE it is only logged, and neither
        // state nor player changes.
        if (this.mPlaybackAction == PlaybackAction.PLAY) {
            setPlaybackAction(PlaybackAction.PAUSE);
            mPlayerController.pause();
        } else {
            Log.e(TAG, "Trying to pause in a bad state: " + this.mPlaybackAction);
        }
    }

    private void userStop() {
        // Stop is applied even when already stopped; the repeat is only logged.
        if (this.mPlaybackAction == PlaybackAction.STOP) {
            Log.e(TAG, "Calling stop when we're already stopped");
        }
        setPlaybackAction(PlaybackAction.STOP);
        mPlayerController.stop();
    }

    private void userResume() {
        // Resume is accepted only from PAUSE, so a stopped or completed track must be started
        // again with PLAY.
        if (this.mPlaybackAction == PlaybackAction.PAUSE) {
            setPlaybackAction(PlaybackAction.PLAY);
            mPlayerController.resume();
        } else {
            Log.e(TAG, "Trying to resume in a bad state: " + this.mPlaybackAction);
        }
    }

    /**
     * Hook for showing a notification message; currently does nothing.
     *
     * @param notifyMsg message to show
     */
    private void displayNotificationMessage(String notifyMsg) {
    }

    /**
     * Common contract that lets the service forward user actions without knowing which player
     * implementation runs.
     */
    private interface PlayerController {
        // All interfaces require the ability to start playback with particular content
        void play(PlayerServiceTrack targetTrack);

        void stop();

        void pause();

        void resume();

        /**
         * Seeks playback to the given position.
         * @param second position in seconds
         */
        void seekTo(int second);
    }

    /**
     * Drives an AACPlayer, which has no pause or seek. Pause stops playback, and resume starts the
     * path in mPlayerContent from the beginning. play ignores its argument and reads
     * mPlayerContent, and every player callback is ignored.
     */
    private class AACPlayerController implements AACPlayerCallback, PlayerController {
        private AACPlayer mAACPlayer;

        public AACPlayerController() {
            this.mAACPlayer = new AACPlayer(this);
        }

        public void play(PlayerServiceTrack targetTrack) {
            mAACPlayer.playAsync(mPlayerContent.mSourcePath);
        }

        public void stop() {
            mAACPlayer.stop();
        }

        public void pause() {
            Log.w(TAG, "Pausing the AACPlayer is the same as stopping.");
            mAACPlayer.stop();
        }

        public void resume() {
            Log.w(TAG, "Resuming just starts playing over again.");
            mAACPlayer.playAsync(mPlayerContent.mSourcePath);
        }

        @Override
        public void seekTo(int second) {
            Log.e(TAG, "Unable to seek with AAC Content.");
        }

        @Override
        public void playerStarted() {

        }

        @Override
        public void playerStartedBuffering() {

        }

        @Override
        public void playerStopped(int i) {

        }

        @Override
        public void playerException(Throwable throwable) {

        }

        @Override
        public void playerException(Throwable throwable, int i) {

        }

        @Override
        public void playerMetadataReceived(String s, String s2) {

        }

        @Override
        public void playerAudioTrackCreated(AudioTrack audioTrack) {

        }

        @Override
        public void playerPCMFeedBuffer(boolean b, int i, int i2) {

        }

    }

    /**
     * Adapts CachingPlayer to PlayerController and listens to it, passing state changes and
     * completion back into the service's fields and broadcasts.
     */
    private class cachingPlayerController implements CachingPlayerBase.Listener, PlayerController {

        private CachingPlayer mCachingPlayer;

        public cachingPlayerController(Context context) {
            mCachingPlayer = new CachingPlayer(context, this);
        }

        public void onPlaybackCompleted() {
            // Resetting to STOP means a later pause or resume is rejected, and a play of the same
            // track is not treated as already playing.
            setPlaybackAction(PlaybackAction.STOP);
        }

        @Override
        public void onDownloadCompleted() {

        }

        /**
         * Forwards playback state changes of the caching player to the service.
         */
        @Override
        public void onStateChanged(PlaybackState playState) {
            setPlaybackState(playState);
        }

        public void onCachingPlayerError(int errCode) {

        }

        @Override
        public void onMetaDataReceived(HashMap<String, String> metaData) {

        }

        public void play(PlayerServiceTrack targetTrack) {
            // Example: a STREAM source loads with STREAM_PROXY_METADATA, while FILE and AAC
            // sources keep STREAM_PROXY_FILE.
            LoadingType loadType = LoadingType.STREAM_PROXY_FILE;
            // streams request metadata as well
            if (mPlayerContent.mType == SourceType.STREAM) {
                loadType = LoadingType.STREAM_PROXY_METADATA;
            }
            mCachingPlayer.setContentRequest(mPlayerContent.mSourcePath, "", loadType);

            // The start second comes from the argument while the path and type come from
            // mPlayerContent; userPlay passes that same object, so they agree.
            mCachingPlayer.prepareAndPlay(targetTrack.mStartSecond, CachingPlayer.mPlayerType);
        }

        public void stop() {
            mCachingPlayer.stop(true);
        }

        public void pause() {
            mCachingPlayer.pause();
        }

        public void resume() {
            mCachingPlayer.resume();
        }

        public void seekTo(int seconds) {
            mCachingPlayer.seekTo(seconds);
        }

        public void destroy() {
            // Called from onDestroy.
            mCachingPlayer.destroy();
        }
    }

    private enum PlayStyle {
        SINGLE,
        REPEAT,
        LOOP
    }

    /**
     * Public because its names travel in the PLAYACTION_CHANGED broadcast, so receivers can map
     * them back with valueOf.
     */
    public enum PlaybackAction {
        PLAY,
        STOP,
        PAUSE
    }

}
