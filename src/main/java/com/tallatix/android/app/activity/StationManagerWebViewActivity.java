package com.tallatix.android.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.FragmentManager;

import com.tallatix.IConstants;
import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.GenericDialogFragment;
import com.tallatix.android.fragment.WebViewFragment;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class StationManagerWebViewActivity extends WebViewActivity implements IConstants,
WebViewFragment.WebViewListener {

    /**
     * Log lines carry the parent WebViewActivity's simple name, not this class's.
     */
    private static final String TAG = WebViewActivity.class.getSimpleName();

    /**
     * This field is static and stays null until the first play command assigns it, so every use
     * checks for null.
     */
    public static AudioManager audioManager;
    // Listener to handle the commands from the HU.
    private final SelfHeadUnitListener mHeadUnitListener = new SelfHeadUnitListener();
    private GenericDialogFragment mGenericDialog;
    private MediaPlayer mPlayer = null;
    private Dialog mLoadingProgressDialog;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    private Timer ListenTimer = null;
    private boolean mIsRequiredToPause = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppGlobals.Instance.setIsRefreshRequired(true);
        UserSettings.saveSessionRefresh(true);

        //Show loading dialog
        final FragmentManager fm = getSupportFragmentManager();

        // The loading overlay stays up until onPageLoadingFinished or onPause dismisses it.
        mGenericDialog = GenericDialogFragment.newInstance(1, R.layout.loading_overlay);
        mGenericDialog.show(fm, TAG);

        AhaApplication mApp = AppGlobals.Instance.getAhaApplication();
        mApp.appHuListeners.add(mHeadUnitListener);

        Intent intent = getIntent();
        String url = null;
        url = intent.getStringExtra("com.tallatix.android.app.url");
        if (null == url) {
            url = intent.getExtras().getString("com.tallatix.android.app.url");
        }
        // A null url is only logged and is still passed to setWebViewFragment.
        if (null == url) {
            ALog.i(TAG , "url is null");
        }
        setWebViewFragment(url);

    }

    /**
     * The timer is cancelled and the player released before the parent's back handling runs, so no
     * toast or audio outlives the page.
     */
    @Override
    public void onBackPressed() {
        cancelListenTimer();
        releasePreviewPlayer();
        handleBackKeyPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ALog.e(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        ALog.e(TAG, "onPause");
        if (mGenericDialog.getDialog() != null && mGenericDialog.getDialog().isShowing()) {
            mGenericDialog.dismiss();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ALog.e(TAG, "onDestroy");
        cancelListenTimer();
        releasePreviewPlayer();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(afChangeListener);
        }
        AppGlobals.Instance.getAhaApplication().appHuListeners.remove(mHeadUnitListener);
    }

    /**
     * stop() is called only while playing. After reset and release the field is set to null, so
     * the next intercepted URL creates a fresh player.
     */
    private void releasePreviewPlayer() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            releasePreviewPlayer();
            Intent upIntent = NavUtils.getParentActivityIntent(this);

            // When the parent is not in the current task, a back stack is built for it; otherwise
            // the app navigates up within the existing task.
            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
            } else {
                NavUtils.navigateUpTo(this, upIntent);
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean handleLoadingUrl(WebView view, String url) {

        ALog.i(TAG , "handleLoadingUrl,url=" +url);

        // The player is created for every intercepted URL, including ones that are not commands.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        // Any new URL first abandons focus held with the previous listener and clears the pause
        // flag.
        if(audioManager != null) {
            audioManager.abandonAudioFocus(afChangeListener);
            mIsRequiredToPause = false;
        }

        String command = null;

        // both prefixes are 26 characters long; the command follows them
        if (url.startsWith("aharadio://authentication/") || url.startsWith("aharadio://stationmanager/")) {
            int index = url.indexOf("/", 26);
            if (index > -1) {
                command = url.substring(26, index);
            } else {
                command = url.substring(26, url.length());
            }
        } else {
            // URLs without either prefix are loaded in this view and reported as handled.
            view.loadUrl(url);
            return true;
        }

        // The close command only clears the flag and consumes the URL.
        if (command.equals("close")) {
            ALog.i(TAG , "handleLoadingUrl, command=close");
            mIsRequiredToPause = false;
            return true;
        } 

        if (command.equals("play")) {
            ALog.i(TAG , "handleLoadingUrl, command=play");
            mIsRequiredToPause = false;
            if (NetworkUtils.isNetworkAvailable()) {
                // Any earlier progress dialog is dismissed and dropped before a new one is made.
                if (mLoadingProgressDialog != null) {
                    if (mLoadingProgressDialog.isShowing()) {
                        mLoadingProgressDialog.dismiss();
                    }
                    mLoadingProgressDialog = null;
                }

                mLoadingProgressDialog = Alerts.getCustomProgressDialog(StationManagerWebViewActivity.this,
                        R.layout.loading_overlay, getString(R.string.loading___));
                mLoadingProgressDialog.setCancelable(true);
                // Back on the dialog pauses playback, runs onBackPressed, and dismisses. Returning
                // false leaves the key for the dialog's default handling too.
                mLoadingProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            ALog.e(TAG, "inside onKey " + "keyCode: " + keyCode + "event: " + event);
                            if (mPlayer != null && mPlayer.isPlaying()) {
                                mPlayer.pause();
                            }
                            onBackPressed();
                            mLoadingProgressDialog.dismiss();
                        }
                        return false;
                    }
                });
                mLoadingProgressDialog.show();

                // stream url follows the 26-character prefix and "play/"
                String streamUrl = url.substring(31, url.length());

                // reset() returns the player to the idle state, where setDataSource is allowed
                // even after an earlier stream.
                mPlayer.reset();

                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer preparedPlayer) {
                        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
                            mLoadingProgressDialog.dismiss();
                        }

                        // Only start if we didn't get the "required to pause"
                        // notice while preparing
                        if (!mIsRequiredToPause) {
                            preparedPlayer.start();
                        }
                        cancelListenTimer();
                    }
                });

                // The player is reset and an error toast shown only while the loading dialog is
                // visible. Returning false makes MediaPlayer also call the completion listener.
                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp1, int what, int extra) {
                        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
                            mLoadingProgressDialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Alerts.showToastAlert(R.string.unable_to_play_no_network);
                                }
                            });
                            mp1.reset();
                        }
                        return false;
                    }
                });

                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer completedPlayer) {
                        // A finished stream goes back to idle, so the next play command can set a
                        // new data source.
                        completedPlayer.reset();
                    }
                });


                try {
                    mPlayer.setDataSource(streamUrl);
                    mPlayer.prepareAsync();
                    // The timer runs from prepareAsync until onPrepared cancels it. After 60
                    // seconds it dismisses the overlay and shows a toast.
                    startListenTimer();

                    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                        public void onAudioFocusChange(int focusChange) {
                            ALog.i(TAG , "OnAudioFocusChangeListener : changed to " +focusChange);
                            // Both transient and permanent loss set the pause flag and pause
                            // playback. AUDIOFOCUS_GAIN clears the flag and resumes playback if
                            // stopped.
                            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                                ALog.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                                ALog.i(TAG , "AUDIOFOCUS_LOSS_TRANSIENT");
                                mIsRequiredToPause = true;
                                if (mPlayer != null && mPlayer.isPlaying()) {
                                    mPlayer.pause();
                                }
                            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                                ALog.e(TAG, "AUDIOFOCUS_GAIN");
                                ALog.i(TAG , "AUDIOFOCUS_GAIN");
                                mIsRequiredToPause = false;
                                if (mPlayer != null && !mPlayer.isPlaying()) {
                                    mPlayer.start();
                                }
                            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                                ALog.e(TAG, "AUDIOFOCUS_LOSS");
                                ALog.i(TAG , "AUDIOFOCUS_LOSS:");
                                mIsRequiredToPause = true;
                                if (mPlayer != null && mPlayer.isPlaying()) {
                                    mPlayer.pause();
                                }
                            }
                        }
                    };
                    // Request audio focus for playback
                    ALog.i(TAG , "handleLoadingUrl, request audiofocus");
                    int getFocusStatus = audioManager.requestAudioFocus(afChangeListener,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);
                    // A refused focus request is only logged, and preparation goes on.
                    if (getFocusStatus != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        ALog.e(TAG, "Audio request Failed, figure out what happened here!");
                        ALog.i(TAG , "requestAudioFocus Failed, figure out what happened here!");
                    }
                } catch (IllegalArgumentException e) {
                    ALog.e(TAG, "IllegalArgumentException ", e);
                    dismissLoadingWithError();
                } catch (SecurityException e) {
                    ALog.e(TAG, "SecurityException ", e);
                } catch (IllegalStateException e) {
                    ALog.e(TAG, "IllegalStateException ", e);
                } catch (IOException e) {
                    ALog.e(TAG, "IOException ", e);
                    dismissLoadingWithError();
                } catch (Exception e) {
                    ALog.e(TAG, "Exception ", e);
                }
            } else {
                // With no network, the lost-network message is shown and the player is stopped on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Alerts.displayNetworkLostMessage(StationManagerWebViewActivity.this);
                        mPlayer.stop();
                    }
                });
            }
            return true;
        }

        // stop releases focus and pauses the player, but keeps it prepared.
        if (command.equals("stop")) {
            ALog.i(TAG , "handleLoadingUrl, command=stop");
            if (audioManager != null) {
                audioManager.abandonAudioFocus(afChangeListener);
            }
            mIsRequiredToPause = false;
            mPlayer.pause();
            return true;
        }

        ALog.i(TAG , "handleLoadingUrl, command=none");
        // A command under either prefix that is not close, play or stop returns false.
        return false;
    }

    private void startListenTimer() {
        // Any pending check is cancelled first, so at most one timer is scheduled.
        cancelListenTimer();
        ALog.i(TAG , "startListenTimer()");
        ListenTimer = new Timer();

        ListenTimer.schedule(
                new TimerTask() {
                    // This runs on the Timer thread, so the toast is posted to the UI thread.
                    public void run() {
                        ALog.i(TAG , "startListenTimer() : Listen check timer after a minute");
                        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()){
                            mLoadingProgressDialog.dismiss();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Alerts.showToastAlert(R.string.unable_to_play_no_network);
                            }
                        });
                    }
                }, 60 * 1000L);
    }

    private void cancelListenTimer() {
        if (ListenTimer != null) {
            ALog.i(TAG , "cancelListenTimer()");
            ListenTimer.cancel();
            ListenTimer.purge();
            ListenTimer = null;
        }
    }

    private void dismissLoadingWithError() {
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
            mLoadingProgressDialog.dismiss();
        }
        Alerts.showToastAlert(R.string.unable_to_play_no_network);
    }

    @Override
    public void updateHeader(String title) {
        setHeaderText(title);
    }

    @Override
    public void onPageLoadingFinished(WebView webview, String url) {
        if (mGenericDialog.getDialog() != null && mGenericDialog.getDialog().isShowing()) {
            mGenericDialog.dismiss();
        }
    }

    @Override
    public void onErrorReceived(WebView webview, SslErrorHandler mHandler, @SuppressWarnings("unused") SslError error) {
        // Any SSL error cancels the load instead of continuing.
        mHandler.cancel();
    }

    @Override
    public void onJsAlertReceived(WebView view, String url, String message, JsResult result) {
        ALog.d("GeneralWebViewActivity JSAlert-----------------------------------------------------------------", message);
        (new AlertDialog.Builder(view.getContext()))
        .setMessage(message)
        .setCancelable(true)
        .show();
        // The JavaScript alert is confirmed at once, so page script continues without waiting for
        // the native dialog.
        result.confirm();

    }

    private class SelfHeadUnitListener implements AhaApplication.HeadUnitListener {

        @Override
        public void onHeadUnitConnected() {
            // A connecting head unit stops the preview and closes the page. A disconnect is only
            // logged.
            ALog.e(TAG, "onHeadUnitConnected");
            releasePreviewPlayer();
            finish();

        }

        @Override
        public void onHeadUnitDisconnected() {
            ALog.e(TAG, "onHeadUnitDisconnected");

        }

    }

}
