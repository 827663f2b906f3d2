package com.tallatix.android.sdk.AndroidExtensions;

// Listener for playback errors
public interface IPlaybackErrorListener
{
	/**
	 * No error details are passed; listeners only learn that playback failed.
	 */
	public void onPlaybackError();
}
