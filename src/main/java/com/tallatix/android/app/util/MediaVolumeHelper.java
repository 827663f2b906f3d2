package com.tallatix.android.app.util;

import android.content.Context;
import android.media.AudioManager;

/**
 *  This class is used to manage the media stream volume. It can raise the media stream to its maximum
 *  with {@code setMediaStreamVolumetoMax()}, keep a stored volume value, and set the media stream
 *  to a given volume with {@code setMediaStreamVolume()}.
 *
 */

public class MediaVolumeHelper {
	
    private static Context sContext;
	private static AudioManager sAudioManager;
	private static boolean sIsMaximized;
	private static int sMediaVolume;
	
    /**
     * Must run before any method that uses the audio manager, or they throw NullPointerException.
     * It also stores the music volume at this moment as the stored volume.
     */
    public static void initialize(Context context) {
	    sContext = context;
	    sAudioManager = (AudioManager)sContext.getSystemService(Context.AUDIO_SERVICE);
	    sMediaVolume = sAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    
    }
    
    public static boolean isVolumeMaximized() {
    	return sIsMaximized;
    }
    
    /**
     * This only records the flag and does not change the volume.
     */
    public static void setIsVolumeMaximized(boolean isVolumeMaximized) {
    	sIsMaximized = isVolumeMaximized; 
    }
    
    /**
     * Store the current media stream volume
     *
     */
    public static void storeCurrentMediaStreamVolume(int streamVolume) {
    	sMediaVolume = streamVolume;
    }
     
    /**
     * return last stored media stream volume
     *
     */
    public static int getLastStoredMediaStreamVolume() {
		return sMediaVolume;
    }

    /**
     * Change the media stream volume to the value provided.
     *
     */
    public static void setMediaStreamVolume(int volume) {
        // Flags 0 shows no volume UI and plays no sound. sIsMaximized is not touched, so after
        // restoring a volume call setIsVolumeMaximized(false) to keep the flag in step.
        sAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
    
    /**
     * Change the media stream to Max
     *
     */
    public static void setMediaStreamVolumetoMax() {
        // Set the STREAM_MUSIC volume to max.
        int maxVolume = sAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The maximum is queried on each call because it differs between devices.
        sAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        sIsMaximized = true;
    }
    
    /**
     * return current media stream volume
     *
     */
    public static int getCurrentMediaStreamVolume() {
		return sAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
}
