package com.tallatix.android.lockscreen;

import android.media.AudioManager;

/**
 * Registers a RemoteControlClientCompat with the audio manager, so the lock screen and connected
 * Bluetooth devices show it.
 */
@SuppressWarnings("deprecation")
public class RemoteControlHelper {

	public static void registerRemoteControlClient(AudioManager audioManager,
			RemoteControlClientCompat remoteControlClient) {
		audioManager.registerRemoteControlClient(remoteControlClient.getActualRemoteControlClientObject());
	}

	public static void unregisterRemoteControlClient(AudioManager audioManager,
			RemoteControlClientCompat remoteControlClient) {
		audioManager.unregisterRemoteControlClient(remoteControlClient.getActualRemoteControlClientObject());
	}
}
