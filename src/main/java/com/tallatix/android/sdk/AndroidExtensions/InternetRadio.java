/*
 * Plays an internet radio stream by routing it through a local StreamProxy and pointing an Android
 * MediaPlayer at the proxy's URL. start tears down any previous player and proxy, builds a new
 * proxy carrying the retry count and every registered listener, then prepares the player
 * asynchronously. Readiness is chained through callbacks: onPrepared waits a second and seeks to
 * zero, then onSeekComplete starts playback. Player callbacks become InternetRadioStatus events
 * delivered to mListeners through fireStatus. mProxyLock guards replacing and stopping the proxy,
 * while old players are released on separate threads.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.tallatix.java.sdk.log.ALog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InternetRadio {

	private static final String TAG = InternetRadio.class.getName();
	/**
	 * False here, so logTime writes nothing.
	 */
	private final boolean DEBUG = false;
	private MediaPlayer mMediaPlayer = null;
	private StreamProxy mStreamProxy;
	private String mProxyUrl;
	private Object mProxyLock = new Object();

	/**
	 * Listeners kept here are copied onto each new proxy in start, so they carry over when the
	 * proxy is replaced.
	 */
	public List<InternetRadioStatusListener> mListeners = new ArrayList<InternetRadioStatusListener>();
	/**
	 * Set once playback has begun and cleared by stop. onError uses it to decide whether an error
	 * is reported as a setup failure or left to end playback.
	 */
	private boolean mHasPlayedBefore = false;

	private void logTime(String mesg) {
		if (DEBUG) {
			ALog.i(TAG, "TIMING: " + mesg);
		}
	}

	/**
	 * Keeps its own reference to the player, so the field can be nulled at once while release runs
	 * on another thread.
	 */
	private class ReleaseMediaPlayer implements Runnable {
		private MediaPlayer mediaPlayer;

		public ReleaseMediaPlayer(MediaPlayer mp) {
			mediaPlayer = mp;
		}

		@Override
		public void run() {
			logTime("Media Player Is Being Destroyed");
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = null;
			logTime("Media Player was destroyed");
		}
	}

	public void start(String streamURLStr, int retryCount) {

		if (mMediaPlayer != null) {
			// release on a background thread
			Thread t = new Thread(new ReleaseMediaPlayer(mMediaPlayer));
			t.start();
			mMediaPlayer = null;
		}

		synchronized (mProxyLock) {
			if (mStreamProxy != null) {
				mStreamProxy.stop();
				mStreamProxy = null;
			}

			mStreamProxy = new StreamProxy();
			mStreamProxy.setRetryCount(retryCount);
			for (InternetRadioStatusListener l : mListeners) {
				mStreamProxy.addIRadioStatusListener(l);
			}
			logTime("SDK version: " + Build.VERSION.SDK_INT);
			mStreamProxy.init();
			mStreamProxy.start();
			mProxyUrl = String.format(Locale.US, "http://%s:%d/%s",
					mStreamProxy.getProxyAddress(), mStreamProxy.getPort(),
					streamURLStr);
		}

		// A fresh player is needed each time because the old one was handed to a release thread
		// above.
		mMediaPlayer = new MediaPlayer();

		prepareAndPlay(mProxyUrl);
	}

	public void stop() {
		synchronized (mProxyLock) {
			if (mStreamProxy != null) {
				mStreamProxy.stop();
				mStreamProxy = null;
			}
		}

		if (mMediaPlayer != null) {
			try {
				// Listeners are cleared before stopping so the old player fires no status events
				// after stop.
				mMediaPlayer.setOnPreparedListener(null);
				mMediaPlayer.setOnErrorListener(null);
				mMediaPlayer.setOnSeekCompleteListener(null);
				mMediaPlayer.setOnCompletionListener(null);
				mMediaPlayer.setOnInfoListener(null);
				mMediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
				if (mMediaPlayer != null) {
					mMediaPlayer.release();
				}
			}
			// release on a background thread
			Thread t = new Thread(new ReleaseMediaPlayer(mMediaPlayer));
			t.start();
			mMediaPlayer = null;
		}
		mHasPlayedBefore = false;
	}

	public void destroy() {
		// Detaches listeners from the proxy and stops it. mListeners itself is kept.
		synchronized (mProxyLock) {
			if (mStreamProxy != null) {
				for (InternetRadioStatusListener l : mListeners) {
					mStreamProxy.removeIRadioStatusListener(l);
				}
				mStreamProxy.stop();
				mStreamProxy = null;
			}
		}

		if (mMediaPlayer != null) {
			// release on a background thread
			Thread t = new Thread(new ReleaseMediaPlayer(mMediaPlayer));
			t.start();

			mMediaPlayer = null;
		}
	}

	/**
	 * Returns false when there is no player and also when isPlaying throws, so callers get a plain
	 * answer in any player state.
	 */
	public boolean getIRadioPlaying() {
		try {
			if (mMediaPlayer != null) {
				return mMediaPlayer.isPlaying();
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Adds the listener to the stored list and, if a proxy is running, to that proxy too, so a
	 * listener added mid-stream hears the current proxy as well as later ones.
	 */
	public synchronized void addIRadioStatusListener(
			InternetRadioStatusListener l) {
		mListeners.add(l);
		synchronized (mProxyLock) {
			if (mStreamProxy != null)
				mStreamProxy.addIRadioStatusListener(l);
		}
	}

	public synchronized void removeIRadioStatusListener(
			InternetRadioStatusListener l) {
		mListeners.remove(l);
		synchronized (mProxyLock) {
			if (mStreamProxy != null)
				mStreamProxy.removeIRadioStatusListener(l);
		}
	}

	private void prepareAndPlay(String streamURLStr) {
		try {
			logTime("starting prepareaAndPlay");

			// reset puts the player in its idle state so that setDataSource is allowed.
			mMediaPlayer.reset();
			logTime("completed reset");
			mMediaPlayer.setDataSource(streamURLStr);

			logTime("completed setDataSource");

			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			logTime("completed setAudioStreamType");

			mMediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							try {
								logTime("sleeping before mp.start();");
								// Playback waits one second after preparation before the seek that
								// leads to start.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							logTime("seeked mp.seekTo(0);");

							try {
								mp.seekTo(0);
							} catch (IllegalStateException ex) {
								// ignored
							}

						}
					});

			mMediaPlayer
					.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

						@Override
						public void onSeekComplete(MediaPlayer mp) {
							try {
								// Runs after the seekTo(0) issued in onPrepared; this is the only
								// place PLAYBACK_STARTED is fired and mHasPlayedBefore is set.
								mp.start();
								firePlaybackStartEvent();
								mHasPlayedBefore = true;
								logTime("completed mp.start();");
							} catch (IllegalStateException e) {
								Log.e(TAG, "Failed to start internet radio player onSeekComplete.", e);
							}

						}
					});

			mMediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							boolean result = true;

							switch (what) {
							case MediaPlayer.MEDIA_ERROR_UNKNOWN:
								logTime("MEDIA_ERROR_UNKNOWN: " + extra);
								break;
							case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
								logTime("MEDIA_ERROR_SERVER_DIED: " + extra);
								break;
							// Unlike the two cases above, this returns before the mHasPlayedBefore
							// check below.
							case -38:
								// treated as handled without reporting
								return true;
							}
							// Before playback starts, any other error becomes
							// IRADIO_ERROR_SETTING_UP_SOCKET and is marked handled. After playback
							// starts, returning false lets MediaPlayer call onCompletion, so
							// listeners get IRADIO_PLAYBACK_FINISHED instead.
							if (!mHasPlayedBefore) {
								InternetRadioStatusEvent status = new InternetRadioStatusEvent(
										InternetRadio.this,
										InternetRadioStatus.IRADIO_ERROR_SETTING_UP_SOCKET);
								fireStatus(status);
							} else {
								result = false;
							}
							return result;
						}
					});
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							fireCompletion();

						}
					});
			mMediaPlayer
					.setOnInfoListener(new MediaPlayer.OnInfoListener() {
						@Override
						public boolean onInfo(MediaPlayer mp, int what,
								int extra) {
							if (what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE) {
								// this is metadata
								logTime("Metadata: " + extra);
							}
							// BUFFERING_START maps to IRADIO_MEDIA_INFO_BUFFERING and
							// BUFFERING_END to IRADIO_MEDIA_INFO_PLAYING; other info codes fire
							// nothing.
							if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
								// buffering started
								fireMIBufferingStart();

							} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
								fireMIBufferingEnd();
							}
							return false;
						}
					});

			logTime("completed setOnPreparedListener");
			mMediaPlayer.prepareAsync();
			logTime("completed prepareAsync");
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			e.printStackTrace();
			fireStatus(new InternetRadioStatusEvent(this, InternetRadioStatus.IRADIO_ERROR_SETTING_UP_SOCKET));
		}
	}

	protected void firePlaybackStartEvent() {
		InternetRadioStatusEvent status = new InternetRadioStatusEvent(this,
				InternetRadioStatus.IRADIO_PLAYBACK_STARTED);
		fireStatus(status);
	}

	protected void fireMIBufferingStart() {
		InternetRadioStatusEvent status = new InternetRadioStatusEvent(this,
				InternetRadioStatus.IRADIO_MEDIA_INFO_BUFFERING);
		fireStatus(status);
	}

	protected void fireMIBufferingEnd() {
		InternetRadioStatusEvent status = new InternetRadioStatusEvent(this,
				InternetRadioStatus.IRADIO_MEDIA_INFO_PLAYING);
		fireStatus(status);
	}

	protected void fireCompletion() {
		InternetRadioStatusEvent status = new InternetRadioStatusEvent(this,
				InternetRadioStatus.IRADIO_PLAYBACK_FINISHED);
		fireStatus(status);
	}

	/**
	 * Listeners run synchronously, in registration order, on whichever thread raised the event.
	 */
	protected void fireStatus(InternetRadioStatusEvent status) {
		for (InternetRadioStatusListener l : mListeners)
			l.radioStatusReceived(status);
	}
}
