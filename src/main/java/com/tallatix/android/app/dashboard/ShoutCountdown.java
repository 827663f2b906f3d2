/*
 * Records a short voice shout after a five-second countdown, then uploads it with the device's
 * last known location. onCreate starts MyCount and a countdown sound. MyCount.onFinish switches to
 * the recording views, starts the Inner ticker thread and then the MediaRecorder. Inner posts to
 * the updateTime handler about once per second, and that handler advances the shared progress
 * counter until the limit is passed or cont is cleared. Saving, by button or from the time-up
 * dialog, stops the recorder, reads the 3GP file in Processing and hands the bytes through
 * hRefresh to SendingToServer, which posts them and closes the activity.
 */
package com.tallatix.android.app.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.app.R;
import com.tallatix.android.app.util.AndroidUtilities;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceFactory;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

public class ShoutCountdown extends Activity {

	static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";

	TextView t_3;
	TextView shtCntDwnTxt;
	TextView currentTime;
	TextView remainingTime;
	SeekBar shout2PlayerBar;
	TextView shtSpkNowTxt;
	TextView shtSeekBarTxt1;
	TextView shtSeekBarTxt2;

	Button ShtSpkSaveBtn;
	Button ShtSpkCanBtn;
	Button cancel;
	ProgressBar pb;
	TextView pgTxt;

	private MediaPlayer shoutRecordingMediaPlayer;

	/**
	 * Elapsed recording seconds. It is reset in MyCount.onFinish, advanced only by updateTime case
	 * 1 on the main thread, and read by the Inner thread to detect the limit.
	 */
	int progress;

	/**
	 * Recording limit in seconds, taken from the SHOUT_RECORD_TIME extra. It stays 0 when the
	 * extra is absent and also serves as the seek bar maximum.
	 */
	private int mShoutRecordTime;

	/**
	 * Loop flag for Inner. The cancel buttons, save, time-up, abortRecording and onDestroy all
	 * clear it, so the ticker thread ends after its current sleep.
	 */
	private boolean cont = true;

	MediaRecorder recorder = null;

	MyCount counter;

	LocationManager locationManager;

	/**
	 * Allocated and filled by Processing, then passed to SendingToServer only after the read has
	 * completed.
	 */
	byte[] uploadedData = null;

	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
		public void onError(MediaRecorder mr, int what, int extra) {
		}
	};

	private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
		public void onInfo(MediaRecorder mr, int what, int extra) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidUtilities.setTheme(this, android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth,
				android.R.style.Theme_NoTitleBar);
		setContentView(R.layout.shout);

		// Extracting mShoutRecordTime from the Intent
		if (getIntent() != null && getIntent().hasExtra("SHOUT_RECORD_TIME")) {
			// getExtras() is non-null here because hasExtra has just returned true.
			mShoutRecordTime = getIntent().getExtras().getInt("SHOUT_RECORD_TIME");
		}

		t_3 = (TextView) findViewById(R.id.shout1_3);
		shtCntDwnTxt = (TextView) findViewById(R.id.shout1_countdown);
		currentTime = (TextView) findViewById(R.id.shout2_seekbartext1);
		remainingTime = (TextView) findViewById(R.id.shout2_seekbartext2);
		shout2PlayerBar = (SeekBar) findViewById(R.id.shout2_seekbar);
		shtSpkNowTxt = (TextView) findViewById(R.id.shout2_speak_now);
		ShtSpkSaveBtn = (Button) findViewById(R.id.shout2_save);
		ShtSpkCanBtn = (Button) findViewById(R.id.shout2_cancel);
		shtSeekBarTxt1 = (TextView) findViewById(R.id.shout2_seekbartext1);
		shtSeekBarTxt2 = (TextView) findViewById(R.id.shout2_seekbartext2);
		pb = (ProgressBar) findViewById(R.id.shout5_Progress);
		pgTxt = (TextView) findViewById(R.id.shout_ProgressText);

		cancel = (Button) findViewById(R.id.shout1_cancle);
		// Cancelling during the countdown stops the timer, so onFinish never starts recording, and
		// then closes the screen.
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				cont = false;
				if (counter != null) {
					counter.cancel();
				}
				finish();

			}
		});

		// Starting the MyCounter before Sound is playing for first 5 seconds
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Runs for 5000 ms and ticks about once per second to update the digit; recording
			// starts only from onFinish.
			counter = new MyCount(5000, 1000);
			counter.start();

			// Plays the countdown sound off the main thread. The player is kept in the field so
			// ShoutSound and onDestroy can release it.
			class CountdownSound extends Thread {
				@Override
				public void run() {

					shoutRecordingMediaPlayer = MediaPlayer.create(ShoutCountdown.this, R.raw.countdown_full);
					shoutRecordingMediaPlayer.start();
				}

			}

			CountdownSound cs = new CountdownSound();
			cs.start();
		} else {
			// Without mounted external storage, no timer or sound starts, and dialog 1 only lets
			// the user close the screen.
			showDialog(1);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag and cancelling the timer before media teardown stops a pending
		// onFinish from starting a recording and lets Inner leave its loop.
		cont = false;
		if (counter != null) {
			counter.cancel();
		}
		stopRecording();
		// MediaPlayer.stop() throws in states such as idle or error, so that failure is ignored
		// and release below still runs.
		try {
			if (shoutRecordingMediaPlayer != null) {
				shoutRecordingMediaPlayer.stop();
			}
		} catch (Exception e) {

		}
		if (shoutRecordingMediaPlayer != null) {
			shoutRecordingMediaPlayer.release();
			shoutRecordingMediaPlayer = null;
		}
	}

	/**
	 * Only id 1 builds a dialog; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this).setTitle("Unable to record")
					.setMessage("You must have an SD card in order to use this feature").setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									finish();
								}
							}).create();
			break;
		}
		return dialog;
	}

	/**
	 * MediaRecorder requires this order: source, format, encoder, output file, then prepare and
	 * start. Failures are logged, and then the timer is stopped and the activity closed.
	 */
	private void startRecording() {
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(getFilename());

			recorder.setOnErrorListener(errorListener);
			recorder.setOnInfoListener(infoListener);

			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			abortRecording();
		} catch (Exception ex) {
			ex.printStackTrace();
			abortRecording();
		}

	}

	/**
	 * Clears cont so Inner stops, releases the recorder without calling stop() because it may
	 * never have started, and closes the screen.
	 */
	private void abortRecording() {
		cont = false;
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		finish();
	}

	/**
	 * Nulling recorder at the end makes later calls no-ops, which matters because Inner, both
	 * buttons and onDestroy each call this. stop() throws if no audio was captured; that is
	 * swallowed so reset and release still run.
	 */
	private void stopRecording() {

		if (null != recorder) {
			try {
				recorder.stop();
			} catch (Exception ex) {

			}
			try {
				recorder.reset();
				recorder.release();
			} catch (Exception ex) {

			}
			recorder = null;

		}
	}

	/**
	 * Always resolves to AudioRecorder/audiorecordtest.3gp under APP_STORAGE_PATH and creates the
	 * folder if needed, so the recorder and filePath refer to one file that every recording
	 * reuses.
	 */
	private String getFilename() {
		String filepath = AhaServiceFactory.APP_STORAGE_PATH;
		File file = new File(filepath, AUDIO_RECORDER_FOLDER);
		if (!file.exists()) {
			file.mkdirs();
		}
		return (file.getAbsolutePath() + "/" + "audiorecordtest" + AUDIO_RECORDER_FILE_EXT_3GP);
	}

	/**
	 * Created on the main thread, so the messages Inner sends run their UI work there: what 1 is a
	 * one-second tick and what 2 is the time-up prompt.
	 */
	final Handler updateTime = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1: // add the shout progress bar when the cont is running
			{
				String currentTimeString;
				String remainingTimeString;
				// Example: progress 75 gives 01:15, and with a limit of 90 the remaining text
				// becomes -00:15.
				currentTimeString = String.format("%02d", progress / 60) + ":" + String.format("%02d", progress % 60);

				int remainTime = mShoutRecordTime - progress;

				shout2PlayerBar.setProgress(progress);
				// Here we avoiding remaining time as negative value and if we find remaining time as negative then we stop it to display and we are not using
				// any boolean as we already used 'cont' for this same purpose somewhere else

				remainingTimeString = "-" + String.format("%02d", remainTime / 60) + ":" + String.format("%02d", remainTime % 60);
				currentTime = (TextView) findViewById(R.id.shout2_seekbartext1);
				remainingTime = (TextView) findViewById(R.id.shout2_seekbartext2);
				currentTime.setText(currentTimeString);
				if (remainTime < 0) {

				} else {
					remainingTime.setText(remainingTimeString);
				}
				// This is the only place progress advances, so it grows by one for each message 1
				// from Inner.
				progress++;
			}
				break;

			case 2: {
				// recording time is over: ask the user whether to SAVE or DISCARD the shout
				AlertDialog shoutLimitDialog = new AlertDialog.Builder(ShoutCountdown.this).setMessage("Recording time is up").setPositiveButton(
						getString(R.string.discard), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {
								finish();

							}
						}).setNegativeButton(getString(R.string.save), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						// Same path as the save button. hRefresh must be assigned before
						// Processing starts because Processing posts to it, and Inner has already
						// stopped the recorder.
						locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
						final TextView progress_text = (TextView) findViewById(R.id.shout_ProgressText);
						hRefresh = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 1:
									progress_text.setText(getString(R.string.sending_to_server));
									// The upload starts from a separate message, after this one
									// has hidden the recording views and shown the progress bar.
									hRefresh.sendEmptyMessage(2);
									shout2PlayerBar.setVisibility(View.INVISIBLE);
									shtSpkNowTxt.setVisibility(View.INVISIBLE);
									ShtSpkSaveBtn.setVisibility(View.INVISIBLE);
									ShtSpkCanBtn.setVisibility(View.INVISIBLE);
									shtSeekBarTxt1.setVisibility(View.INVISIBLE);
									shtSeekBarTxt2.setVisibility(View.INVISIBLE);
									pb.setVisibility(View.VISIBLE);
									pgTxt.setVisibility(View.VISIBLE);
									break;
								case 2:
									new SendingToServer((AhaApplication) getApplication(), uploadedData, locationManager, ShoutCountdown.this).start();
									break;

								}
							}
						};

						new ShoutSound().start();

						new Processing().start();

					}
				}).setCancelable(false).create();
				// The dialog is not cancelable, so it stays until Save or Discard is chosen.
				shoutLimitDialog.show();
			}
				break;
			}
		}

	};

	/**
	 * onTick shows the seconds left and keeps the recording views hidden; onFinish switches to the
	 * recording layout, wires the buttons and starts capture.
	 */
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			t_3.setVisibility(View.INVISIBLE);
			shtCntDwnTxt.setVisibility(View.INVISIBLE);
			cancel.setVisibility(View.INVISIBLE);
			currentTime.setVisibility(View.VISIBLE);
			remainingTime.setVisibility(View.VISIBLE);
			shout2PlayerBar.setVisibility(View.VISIBLE);
			shout2PlayerBar.setVisibility(View.VISIBLE);
			shtSpkNowTxt.setVisibility(View.VISIBLE);
			ShtSpkSaveBtn.setVisibility(View.VISIBLE);
			ShtSpkCanBtn.setVisibility(View.VISIBLE);
			pb.setVisibility(View.INVISIBLE);
			pgTxt.setVisibility(View.INVISIBLE);
			// progress must be 0 before Inner starts, because Inner compares it against the limit
			// on its first pass.
			progress = 0;
			shout2PlayerBar = (SeekBar) findViewById(R.id.shout2_seekbar); // make seekbar
			// With the limit as maximum, the bar is full when progress equals mShoutRecordTime.
			shout2PlayerBar.setMax(mShoutRecordTime);
			shout2PlayerBar.setProgress(0);

			ShtSpkSaveBtn = (Button) findViewById(R.id.shout2_save);
			ShtSpkSaveBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabling the button blocks a second save. Clearing cont ends Inner, and
					// stopRecording ends capture before Processing reads the file two seconds
					// later.
					v.setEnabled(false);
					cont = false;
					stopRecording();
					locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
					final TextView progress_text = (TextView) findViewById(R.id.shout_ProgressText);
					hRefresh = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 1:
								progress_text.setText(getString(R.string.sending_to_server));
								hRefresh.sendEmptyMessage(2);
								shout2PlayerBar.setVisibility(View.INVISIBLE);
								shtSpkNowTxt.setVisibility(View.INVISIBLE);
								ShtSpkSaveBtn.setVisibility(View.INVISIBLE);
								ShtSpkCanBtn.setVisibility(View.INVISIBLE);
								shtSeekBarTxt1.setVisibility(View.INVISIBLE);
								shtSeekBarTxt2.setVisibility(View.INVISIBLE);
								pb.setVisibility(View.VISIBLE);
								pgTxt.setVisibility(View.VISIBLE);
								break;
							case 2:
								new SendingToServer((AhaApplication) getApplication(), uploadedData, locationManager, ShoutCountdown.this).start();
								break;

							}
						}
					};

					new ShoutSound().start();
					new Processing().start();

				}
			});

			ShtSpkCanBtn = (Button) findViewById(R.id.shout2_cancel);
			ShtSpkCanBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cont = false;
					stopRecording();
					finish();

				}
			});

			// Inner starts before the recorder. If startRecording fails, abortRecording clears
			// cont, so Inner leaves its loop.
			Inner inner = new Inner();
			inner.start();
			startRecording();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			t_3.setVisibility(View.VISIBLE);
			currentTime.setVisibility(View.INVISIBLE);
			remainingTime.setVisibility(View.INVISIBLE);
			shout2PlayerBar.setVisibility(View.INVISIBLE);
			shout2PlayerBar.setVisibility(View.INVISIBLE);
			shtSpkNowTxt.setVisibility(View.INVISIBLE);
			ShtSpkSaveBtn.setVisibility(View.INVISIBLE);
			ShtSpkCanBtn.setVisibility(View.INVISIBLE);
			pb.setVisibility(View.INVISIBLE);
			pgTxt.setVisibility(View.INVISIBLE);

			// Integer division truncates, so 4999 ms left shows 4.
			t_3.setText(String.valueOf(millisUntilFinished / 1000));

		}
	}

	// Inner class for the progress bar
	class Inner extends Thread {
		@Override
		public void run() {
			// With a limit of 30, messages 1 normally show 00:00 through 00:30. The next pass sees
			// progress 31, stops the recorder and asks updateTime for the time-up dialog.
			while (cont) {
				if (progress > mShoutRecordTime) {
					cont = false; // ends the loop; the save option is offered next
					stopRecording();
					updateTime.sendEmptyMessage(2);

				} else { // updating the values we required
					updateTime.sendEmptyMessage(1);
				}

				try {
					// The one-second sleep sets the tick rate, so progress counts roughly seconds.
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * Releases the countdown player before overwriting the field, since it could not be released
	 * once unreachable, then plays the closing sound that onDestroy later releases.
	 */
	class ShoutSound extends Thread {
		@Override
		public void run() {
			if (shoutRecordingMediaPlayer != null) {
				shoutRecordingMediaPlayer.release();
			}
			shoutRecordingMediaPlayer = MediaPlayer.create(ShoutCountdown.this, R.raw.thanks4shouting);
			shoutRecordingMediaPlayer.start();
		}
	}

	// waits briefly, then reads the recorded file and hands it over for upload
	class Processing extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(2000);
				File file = new File(filePath);
				// The buffer is sized to the file length and filled by a single read. A missing
				// file throws here, the catch logs it and closes the activity, and no upload starts.
				uploadedData = new byte[(int) file.length()];
				FileInputStream in = new FileInputStream(file);
				in.read(uploadedData);
				in.close();
				// Reached only after a full read; hRefresh was assigned before this thread was
				// started.
				hRefresh.sendEmptyMessage(1);
			} catch (Exception ex) {
				ex.printStackTrace();
				finish();
			}
		}
	}

	/** The handler. */
	Handler hRefresh;
	/**
	 * Evaluated in the field initializer during construction, before onCreate, and yields the same
	 * path the recorder later writes to.
	 */
	final String filePath = getFilename();

	/**
	 * Static and given everything through its constructor; it holds the Activity only to finish
	 * it.
	 */
	public static class SendingToServer extends Thread {
		/** The app. */
		private AhaApplication app = null;

		/** The up data. */
		private byte[] upData = null;

		/** The loc man. */
		private LocationManager locMan = null;

		/** The sp. */
		private Activity sp = null;

		/**
		 * Instantiates a new sending to server.
		 * 
		 * @param app
		 *            the app
		 * @param upData
		 *            the up data
		 * @param locMan
		 *            the loc man
		 * @param sp
		 *            the sp
		 */
		public SendingToServer(AhaApplication app, byte[] upData, LocationManager locMan, Activity sp) {
			super();
			this.app = app;
			this.upData = upData;
			this.locMan = locMan;
			this.sp = sp;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Thread#run ()
		 */
		public void run() {

			try {
				Station station = null;
				if (NewStationPlayerImpl.getInstance().getStation() != null) {
					station = NewStationPlayerImpl.getInstance().getStation();
				}

				// Constructing the required data to store the request to POST the recorded file to server
				PlatformGeoLocation currentLocation = new PlatformGeoLocation();
				// Tries the GPS, then network, then passive last-known fix. When none exists, the
				// default PlatformGeoLocation is sent.
				Location temp = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (temp == null) {
					temp = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (temp == null) {
					temp = locMan.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				}
				if (temp != null) {
					currentLocation.setLatitude(temp.getLatitude());
					currentLocation.setLongitude(temp.getLongitude());
					currentLocation.setSpeed(temp.getSpeed());
					currentLocation.setAccuracy(temp.getAccuracy());
					currentLocation.setAltitude(temp.getAltitude());
					currentLocation.setTime(temp.getTime());
				}
				Date currentDate = new Date();
				// Calling the below method to POST the file to server
				Util.setShoutType(0);
				station.requestPostAudioAction(upData, null, (ContentImpl) app.getAhaSession().getStationPlayer().getCurrentContent(), app.getAhaSession().getSettings()
						.getUsername(), currentDate, currentLocation, null);
				try {
					// The activity closes about four seconds after the post call returns.
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// finishing this msgActivity to get back to ParentActivity once after posting the audio file to server successfulyy
				if (sp != null) {
					sp.finish();
				}

			} catch (Exception e) {
				// Any failure while building or posting the request is logged, and the activity is
				// still closed.
				e.printStackTrace();
				if (sp != null) {
					sp.finish();
				}
			}
		}
	}
}
