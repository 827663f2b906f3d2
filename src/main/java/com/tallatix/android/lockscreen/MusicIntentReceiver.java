/*
 * Receives two kinds of system broadcast and routes them to Lockscreen actions on the
 * NewStationPlayerImpl singleton. An audio-becoming-noisy broadcast sets two shared flags and then
 * requests pause or stop. A media-button broadcast is unpacked into its KeyEvent, and only
 * key-down events are acted on. The key code picks the Lockscreen method: play/pause toggle, play,
 * pause-or-stop, next or previous.
 */
package com.tallatix.android.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tallatix.android.app.util.PlayerProgressUpdater;
import com.tallatix.android.app.util.PlayerStateUpdater;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.log.ALog;

public class MusicIntentReceiver extends BroadcastReceiver {
    
	private final static String TAG = MusicIntentReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        ALog.d(TAG, "Received with action : " + intentAction);
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
            // Pause this application when headset is disconnected.
        	PlayerStateUpdater.headsetRemoved = true;
        	// Both flags are set before the pause/stop request, so they are already in place while
        	// that request runs.
        	PlayerProgressUpdater.NextPrevHandler.mStateRequestedStatePlay = false;
            Lockscreen.onActionMediaPauseOrStopSelected(NewStationPlayerImpl.getInstance());
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            Bundle extras = intent.getExtras();
            // A media-button broadcast with no extras carries no key event and is ignored.
            if (extras == null) {
                return;
            }
            KeyEvent keyEvent = (KeyEvent) extras.get(Intent.EXTRA_KEY_EVENT);
            // Each button press sends both a down and an up event; acting only on down makes one
            // press trigger one action instead of two.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            int keycode = keyEvent.getKeyCode();
            ALog.d(TAG, "Received ACTION_MEDIA_BUTTON with Keycode : " + keycode);
            
            // Key codes not listed here fall through the switch and nothing happens.
            switch (keycode) {
                // The headset hook button shares the play/pause toggle.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                	Lockscreen.onActionMediaPlayPauseSelected(NewStationPlayerImpl.getInstance());
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                	Lockscreen.onActionMediaPlaySelected(NewStationPlayerImpl.getInstance());
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Pause and stop keys both go to the same method, which uses pause when the
                // content allows it and stop otherwise.
                case KeyEvent.KEYCODE_MEDIA_STOP:
                	Lockscreen.onActionMediaPauseOrStopSelected(NewStationPlayerImpl.getInstance());
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                	Lockscreen.onActionMediaNextSelected(NewStationPlayerImpl.getInstance());
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                	Lockscreen.onActionMediaPreviousSelected(NewStationPlayerImpl.getInstance());
                    break;
            }
        }
    }

}
