/*
 * Plays a thank-you sound and uploads a recorded shout, then closes itself. onCreate starts a
 * thread that waits two seconds and reads the file named by the "filePath" extra into
 * uploadedData. The handler hRefresh, built on the main thread, then shows a "sending" message and
 * starts SendingToServer. That thread attaches the last known location and posts the audio to the
 * current station. The activity finishes when the read fails, after the upload attempt, or after
 * an upload error, and it registers with CurrentStation and CurrentContent only while resumed.
 */
package com.tallatix.android.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

public class ShoutProcessingActivity extends Activity 
implements CurrentContent.OnContentChangedListener, CurrentStation.OnStationChangedListener {

	private LocationManager locationManager = null;
	private byte[] uploadedData = null;
	private MediaPlayer shoutRecordingMediaPlayer;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shout_processing);

		class ShoutSound extends Thread {
			public void run() {
				// The player is created on its own thread so onCreate does not wait for it;
				// onDestroy releases it.
				shoutRecordingMediaPlayer = MediaPlayer.create(ShoutProcessingActivity.this, R.raw.thanks4shouting);
				shoutRecordingMediaPlayer.start();
			}
		}
		new ShoutSound().start();

		// get the file path shout data from
		Intent shoutIntent = getIntent();
		final String filePath = shoutIntent.getStringExtra("filePath");


		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		// wait briefly, read the recorded file, then continue through the handler
		final TextView progress_text = (TextView)findViewById(R.id.shout_ProgressText);
		class Processing extends Thread {
			public void run() {
				try {
					Thread.sleep(2000);
					File file = new File(filePath);
					// The buffer size comes from the file length. A missing file gives length 0,
					// and then the FileInputStream constructor throws, so the catch finishes the
					// activity.
					uploadedData = new byte[(int)file.length()];
					FileInputStream fileInputStream = new FileInputStream(file);
					fileInputStream.read(uploadedData);
					fileInputStream.close();
					// Message 1 is sent only after a successful read. Any exception skips it, and
					// the activity is finished instead.
					hRefresh.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			}
		}

		// A no-argument Handler binds to the thread that creates it, here the main thread, so
		// handleMessage may touch the TextView.
		hRefresh = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 1:
					progress_text.setText(getString(R.string.sending_to_server));
					hRefresh.sendEmptyMessage(2);
					break;

				case 2:
					// uploadedData was filled by the Processing thread before it sent message 1,
					// so the bytes are complete here.
					new SendingToServer((AhaApplication)ShoutProcessingActivity.this.getApplication(), uploadedData, locationManager, ShoutProcessingActivity.this).start();

					break;
				}
			}
		};
		// Processing starts only after hRefresh is assigned, because its run method sends to that
		// handler.
		new Processing().start();


	}

	@Override
	protected void onResume() {
		super.onResume();
		CurrentStation.Instance.add(this);
		CurrentContent.Instance.add(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CurrentStation.Instance.remove(this);
		CurrentContent.Instance.remove(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player field is set by the ShoutSound thread and may still be null when the activity
		// is destroyed early.
		if (shoutRecordingMediaPlayer != null) {
			shoutRecordingMediaPlayer.release();
			shoutRecordingMediaPlayer = null;
		}
	}

	private Handler hRefresh;

	@Override
	public void onContentChanged(ContentImpl newContent) {

	}

	@Override
	public void onStationChanged(StationImpl station) {
	}

	/**
	 * This class is static and receives all of its inputs through the constructor, so it reaches
	 * the activity only through sp.
	 */
	public static class SendingToServer extends Thread {

		private AhaApplication app = null;
		private byte[] upData = null;
		private LocationManager locMan = null;
		private Activity sp = null;

		public SendingToServer(AhaApplication app, byte[] upData, LocationManager locMan, Activity sp) {
			this.app = app;
			this.upData = upData;
			this.locMan = locMan;
			this.sp = sp;
		}

		public void run() {
			try {
				StationImpl station = null;
				if (CurrentStation.Instance.getStation() != null) {
					station = CurrentStation.Instance.getStation();
				}

				//post location
				PlatformGeoLocation location = new PlatformGeoLocation();
				// The providers are tried in order: GPS, then network, then passive. The first
				// non-null last-known fix wins.
				Location lastKnownLocation = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (lastKnownLocation == null) {
					lastKnownLocation = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (lastKnownLocation == null) {
					lastKnownLocation = locMan.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				}
				// With no fix from any provider, the PlatformGeoLocation is still sent, but with
				// no fields set from this code.
				if (lastKnownLocation != null) {
					location.setLatitude(lastKnownLocation.getLatitude());
					location.setLongitude(lastKnownLocation.getLongitude());
					location.setSpeed(lastKnownLocation.getSpeed());
					location.setAccuracy(lastKnownLocation.getAccuracy());
					location.setAltitude(lastKnownLocation.getAltitude());
					location.setTime(lastKnownLocation.getTime());
				}

				//post audio action
				Date time = new Date();
				// The upload needs both a current content and a station. Otherwise nothing is
				// posted, but the activity still finishes.
				if ((CurrentContent.Instance.getContent() != null)&&(station != null)) {
					station.requestPostAudioAction(upData, null, CurrentContent.Instance.getContent(), UserSettings.getUserName(), time, location,null);
				}

				// end activity

				if (sp != null) {
					sp.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (sp != null) {
					sp.finish();
				}
			}
		}
	}
}
