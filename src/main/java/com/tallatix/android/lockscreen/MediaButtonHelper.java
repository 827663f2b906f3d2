package com.tallatix.android.lockscreen;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Makes a receiver (MusicIntentReceiver) the one that gets the media button events.
 */
@SuppressWarnings("deprecation")
public class MediaButtonHelper {

	public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
		audioManager.registerMediaButtonEventReceiver(receiver);
	}
}
