/*
 * Records microphone audio into one fixed 3GP file for at most about 30 seconds while showing
 * elapsed and remaining time. A background timer thread posts a tick each second to a main-thread
 * Handler, which redraws the seek bar and labels and advances the shared progress counter. The
 * thread reads that counter and hands off to the limit screen once it passes 30. Save, cancel, the
 * limit and onDestroy each clear cont and call stopRecording.
 */
package com.tallatix.android.app.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tallatix.android.app.R;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceFactory;

import java.io.File;
import java.io.IOException;

public class ShoutSpeakNow extends Activity {
	private SeekBar shout2PlayerBar;

	private TextView currentTime;
	private TextView remainingTime;
	/**
	 * Elapsed whole seconds; only the Handler on the main thread increments it, and the timer
	 * thread reads it to detect the limit.
	 */
	private int progress;
	/**
	 * Loop flag for the timer thread; every path that ends recording sets it false, so the loop
	 * exits after its current sleep.
	 */
	private boolean cont = true;
	private MediaRecorder recorder = null;

	private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
	private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shout_speaknow);

		progress = 0;

		shout2PlayerBar = (SeekBar) findViewById(R.id.shout2_seekbar);
		shout2PlayerBar.setMax(30);
		shout2PlayerBar.setProgress(0);

		Button save = (Button) findViewById(R.id.shout2_save);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cont = false;
				stopRecording();
				Intent processingIntent = new Intent(ShoutSpeakNow.this,
						ShoutProcessing.class);
				processingIntent.putExtra("filePath", getFilename());
				startActivity(processingIntent);
				finish();
			}
		});

		Button cancel = (Button) findViewById(R.id.shout2_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cont = false;
				stopRecording();
				finish();
			}
		});

		// Created on the main thread, so handleMessage runs there and may touch views that the
		// timer thread must not.
		final Handler updateTime = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: {
					// Example: progress 7 gives "00:07" elapsed, and timeLeft 23 gives "-00:23"
					// remaining.
					String tempMin = String.format("%02d", progress / 60);
					String tempSec = String.format("%02d", progress % 60);
					String currTime = tempMin + ":" + tempSec;

					// 30 seconds
					int timeLeft = 30 - progress;
					tempMin = String.format("%02d", timeLeft / 60);
					tempSec = String.format("%02d", timeLeft % 60);
					shout2PlayerBar.setProgress(progress);
					String remTime = "-" + tempMin + ":" + tempSec;

					currentTime = (TextView) findViewById(R.id.shout2_seekbartext1);
					remainingTime = (TextView) findViewById(R.id.shout2_seekbartext2);
					currentTime.setText(currTime);

					if ( timeLeft >= 0 )
					    remainingTime.setText(remTime);

					progress++;
					break;
				}
				default:
					break;
				}
			}
		};

		// Ticks once a second and stops the recording once the limit is passed
		class RecordingTimer extends Thread {
			@Override
			public void run() {
				while (cont) {
					// Progress first exceeds 30 after 31 handled ticks (shown as 00:00 through
					// 00:30), so about 31 seconds have passed; the recording is then finalized and
					// its path handed to ShoutLimitReached.
					if (progress > 30) {
						cont = false;
						stopRecording();
						Intent intent = new Intent(ShoutSpeakNow.this,
								ShoutLimitReached.class);
						intent.putExtra("filePath", getFilename());
						startActivity(intent);
						finish();
					} else {
						updateTime.sendEmptyMessage(1);
					}

					try {
						Thread.sleep(1000);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		RecordingTimer recordingTimer = new RecordingTimer();
		recordingTimer.start();

		startRecording();
	}

	/**
	 * MediaRecorder requires source, then format, then encoder, and prepare() before start();
	 * output goes to the same fixed path that getFilename() returns.
	 */
	private void startRecording() {
		recorder = new MediaRecorder();

		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(getFilename());

		recorder.setOnErrorListener(errorListener);
		recorder.setOnInfoListener(infoListener);

		try {
			recorder.prepare();
			recorder.start();
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			cont = false;
			finish();
		}
	}

	/**
	 * Synchronized because both the timer thread and the main thread call it; nulling the field
	 * makes every later call a no-op.
	 */
	private synchronized void stopRecording() {
		if (null != recorder) {
			// stop() throws when nothing has been recorded yet; the recorder is released anyway.
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

			recorder.reset();
			recorder.release();

			recorder = null;
		}
	}

	/**
	 * Creates the folder under the app storage path if needed and always returns the same file
	 * name, so each recording overwrites the previous one.
	 */
	private String getFilename() {
		String filepath = AhaServiceFactory.APP_STORAGE_PATH;
		File file = new File(filepath, AUDIO_RECORDER_FOLDER);

		if (!file.exists()) {
			file.mkdirs();
		}

		return (file.getAbsolutePath() + "/" + "audiorecordtest" + AUDIO_RECORDER_FILE_EXT_3GP);
	}

	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
		public void onError(MediaRecorder mr, int what, int extra) {
		}
	};
	private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
		public void onInfo(MediaRecorder mr, int what, int extra) {
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cont = false;
		stopRecording();
	}

}
