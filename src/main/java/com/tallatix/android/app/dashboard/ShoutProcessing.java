/*
 * Uploads an already recorded shout whose path arrives in the filePath extra. onCreate plays the
 * thank-you sound on one thread and starts Processing on another, which waits two seconds, reads
 * the whole file into uploadedData and signals hRefresh. The handler updates the status text and,
 * through a second message, starts SendingToServer. That thread adds the last known location,
 * posts the bytes when a station is available and finishes the activity unless an exception
 * occurs. onDestroy releases the player.
 */
package com.tallatix.android.app.dashboard;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.app.R;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

public class ShoutProcessing extends Activity {

	private MediaPlayer shoutRecordingMediaPlayer;

	public ShoutProcessing() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shout_processing);

		// Stores the player in the field so onDestroy can release it.
		class ShoutSound extends Thread {
			@Override
			public void run() {
				shoutRecordingMediaPlayer = MediaPlayer.create(ShoutProcessing.this, R.raw.thanks4shouting);
				shoutRecordingMediaPlayer.start();

			}
		}

		ShoutSound ss = new ShoutSound();
		ss.start();

		// If the extra is missing this is null, new File(null) throws inside Processing, and the
		// catch closes the screen without an upload.
		final String filePath = getIntent().getStringExtra("filePath");

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		final TextView progress_text = (TextView) findViewById(R.id.shout_ProgressText);

		// hRefresh is created on the main thread, so the status text is set there. Case 1 queues
		// case 2 so the upload thread starts from a later message.
		hRefresh = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					progress_text.setText(getString(R.string.sending_to_server));
					hRefresh.sendEmptyMessage(2);
					break;
				case 2:
					new SendingToServer((AhaApplication) getApplication(), uploadedData, locationManager, ShoutProcessing.this).start();
					break;

				}

			}
		};

		class Processing extends Thread {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					File file = new File(filePath);
					// The buffer is sized from the file length and filled by a single read call.
					uploadedData = new byte[(int) file.length()];
					FileInputStream in = new FileInputStream(file);
					in.read(uploadedData);
					in.close();
					// Sent only when the whole read succeeded. On any failure nothing is uploaded
					// and the screen closes.
					hRefresh.sendEmptyMessage(1);
				} catch (Exception ex) {
					ex.printStackTrace();
					finish();
				}

			}
		}
		new Processing().start();

	}

	@Override
	protected void onDestroy() {
		// Releases the thank-you player if the sound thread created one.
		if (shoutRecordingMediaPlayer != null) {
			shoutRecordingMediaPlayer.release();
			shoutRecordingMediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Written by the Processing thread and read by the handler when it starts SendingToServer.
	 */
	private byte[] uploadedData = null;

	/** The handler. */
	private Handler hRefresh;
	
	/**
	 * Set in onCreate and passed to SendingToServer for last-known location lookups.
	 */
	private LocationManager locationManager;

	/**
	 * The Class SendingToServer.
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
		 * @param app the app
		 * @param upData the up data
		 * @param locMan the loc man
		 * @param sp the sp
		 */
		public SendingToServer(AhaApplication app, byte[] upData, LocationManager locMan, Activity sp) {
			super();
			this.app = app;
			this.upData = upData;
			this.locMan = locMan;
			this.sp = sp;
		}

		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			try {
				Station station = null;
				if (NewStationPlayerImpl.getInstance().getStation() != null) {
					station = NewStationPlayerImpl.getInstance().getStation();
				}
				
				PlatformGeoLocation currentLocation = new PlatformGeoLocation();
				// Tries the GPS, then network, then passive last-known fix; with none, the default
				// PlatformGeoLocation is posted.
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

				// Without a current station nothing is posted, but the activity is still finished
				// below.
				if (station != null) {
					station.requestPostAudioAction(upData, null, (ContentImpl)app.getAhaSession().getStationPlayer().getCurrentContent(), app.getAhaSession().getSettings().getUsername(), currentDate, currentLocation, null);
				}

				// finishing this msgActivity to get back to ParentActivity once after posting the audio file to server successfulyy
				if (sp != null) {
					sp.finish();
				}
			} catch (Exception e) {
				// On failure the error is only logged, and the activity is not finished here.
				e.printStackTrace();
			}
		}
	}

}
