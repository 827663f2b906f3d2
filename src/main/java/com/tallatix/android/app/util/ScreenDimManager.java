/*
 * Keeps an activity's screen on while the battery is charging or full, by adding or clearing
 * FLAG_KEEP_SCREEN_ON on its window. The constructor takes the initial battery status from the
 * sticky battery broadcast, and onReceive updates the flag on each later broadcast. It also
 * registers with the station player and records whether playback is playing or buffering, but the
 * window flag depends only on the charging status. close removes both registrations.
 */
package com.tallatix.android.app.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.WindowManager;

import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;

/**
 * Keeps the screen on while the device is charging.
 */
public class ScreenDimManager extends BroadcastReceiver implements StationPlayer.StationPlayerListener {

    private boolean mIsPlayingOrBuffering;
    private boolean mIsBatteryCharging;
    /**
     * Activity whose window flags are changed. Its application context holds the receiver
     * registration.
     */
    private Activity mParentActivity;

    public ScreenDimManager(Activity parent) {
        mParentActivity = parent;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last battery intent
        // right away, and that intent gives the initial status. Registration uses the application
        // context, which close also uses to unregister.
        Intent batteryStatus = parent.getApplicationContext().registerReceiver(this, filter);

        NewStationPlayerImpl.getInstance().addListener(this);
        PlaybackState playbackState = NewStationPlayerImpl.getInstance().getPlaybackState();
        mIsPlayingOrBuffering = (playbackState == PlaybackState.PLAYBACK_STATE_PLAYING) || (playbackState == PlaybackState.PLAYBACK_STATE_BUFFERING);

        // A missing status extra yields -1, which counts as not charging.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging, so the screen stays on after the charge completes.
        mIsBatteryCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL);

        updateFlags();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        mIsBatteryCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL);

        updateFlags();
    }

    @Override
    public void onPlaybackStateChange(StationPlayer stationPlayer, Content currentContent, PlaybackState newPlaybackState, PlaybackStateChangeReason playbackStateChangeReason) {
        // Only records the state and does not call updateFlags.
        mIsPlayingOrBuffering = (newPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) || (newPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING);
    }

    private void updateFlags() {
        if(mIsBatteryCharging) {
            mParentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            mParentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Undoes both registrations from the constructor. Call it once per instance, because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    public void close() {
        mParentActivity.getApplicationContext().unregisterReceiver(this);
        NewStationPlayerImpl.getInstance().removeListener(this);
    }

}
