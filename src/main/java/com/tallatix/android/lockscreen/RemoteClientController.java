/*
 * Holds, in static fields, everything needed to expose playback to the system's remote-control
 * client and route media buttons to MusicIntentReceiver. Calls must follow a fixed order.
 * initialize stores the Context, and every other method throws IllegalStateException until it has
 * been called. registerRemoteControlClient then fills the AudioManager, receiver component and
 * client fields. The playback-state and transport-flag setters and unRegisterRemoteControlClient
 * all use those fields, so calling them before registering dereferences null.
 */
package com.tallatix.android.lockscreen;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteControlClient;

public class RemoteClientController {
	
	/**
	 * These fields are shared by all the static methods and are filled by initialize and
	 * registerRemoteControlClient.
	 */
	private static RemoteControlClientCompat sRemoteControlClientCompat;
	private static AudioManager sAudioManager;
	private static ComponentName sRemoteControlResponder;
	private static Context sContext;

	public static void initialize(Context context) {
		// The context is stored before it is checked, so a null argument clears any earlier
		// context and then throws.
		sContext = context;
		if (sContext == null) {
			throw new IllegalStateException("context must not be null.");
		}
	}
	
	private static void verify() {
		if (sContext == null) {
			throw new IllegalStateException("RemoteClientController.initialize must be called before calling this method");
		}
	}
	
	/**
	 * The receiver component is registered first, then a PendingIntent targeting it is built and
	 * wrapped in the client. FLAG_MUTABLE lets the system attach the key event on Android 12+, and FLAG_UPDATE_CURRENT
	 * reuses the request-code-0 intent.
	 */
	public static void registerRemoteControlClient() {
		verify();
        sAudioManager = (AudioManager) sContext.getSystemService(Context.AUDIO_SERVICE);
        sRemoteControlResponder = new ComponentName(sContext, MusicIntentReceiver.class);
        // The receiver component is registered with AudioManager before the client is built, so
        // button events already have a target when the client is registered.
        MediaButtonHelper.registerMediaButtonEventReceiverCompat(sAudioManager, sRemoteControlResponder);
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // The explicit component makes the broadcast go only to MusicIntentReceiver.
        mediaButtonIntent.setComponent(sRemoteControlResponder);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(sContext, 0, mediaButtonIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        sRemoteControlClientCompat = new RemoteControlClientCompat(mediaPendingIntent);
        RemoteControlHelper.registerRemoteControlClient(sAudioManager, sRemoteControlClientCompat);
    }
	
	public static void unRegisterRemoteControlClient() {
		verify();
        // Tear-down runs in the reverse order of registration: the client first, then the
        // media-button receiver.
        RemoteControlHelper.unregisterRemoteControlClient(sAudioManager, sRemoteControlClientCompat);
        sAudioManager.unregisterMediaButtonEventReceiver(sRemoteControlResponder);
    }
	
	public static void setPlaybackStatePlaying() {
		verify();
		// The playing, paused, buffering and stopped setters each forward one RemoteControlClient
		// constant to the compat client.
		sRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
	}
	
	public static void setPlaybackStatePaused() {
		verify();
		sRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
	}

	public static void setPlaybackStateBuffering() {
		verify();
		sRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_BUFFERING);
	}
	
	public static void setPlaybackStateStopped() {
		verify();
		sRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
	}
	
	public static void setTransportControlFlags(int flags) {
		verify();
		// The flag bits are passed through unchanged; the caller chooses which transport buttons
		// to enable.
		sRemoteControlClientCompat.setTransportControlFlags(flags);
	}
}
