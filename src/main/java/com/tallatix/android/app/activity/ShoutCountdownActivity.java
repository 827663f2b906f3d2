/*
 * Records a shout: a four-second on-screen countdown with a clip, then microphone recording into a
 * fixed 3GP file while a seek bar tracks elapsed and remaining seconds up to the SHOUT_RECORD_TIME
 * extra. MyCount.onFinish starts the Inner ticker and the recorder. Inner posts to updateTime
 * about once a second and, once past the limit, stops recording and asks whether to post. Posting,
 * from that prompt or the Save button, starts ShoutSound and Processing; Processing reads the file
 * into uploadedData and signals hRefresh, whose handler launches SendingToServer. The threads
 * share the flag cont, and the stop paths clear it so Inner leaves its loop.
 */
package com.tallatix.android.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.StationPlayerController;
import com.tallatix.android.app.view.OpenSansRegularTextView;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceFactory;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

/**
 * The two listener interfaces let the activity register with CurrentStation and CurrentContent
 * while resumed; both callbacks have empty bodies.
 */
public class ShoutCountdownActivity extends Activity
        implements CurrentContent.OnContentChangedListener, CurrentStation.OnStationChangedListener {

    private static final String TAG = "ShoutCountdownActivity";
    private static final boolean DEBUG = false;

    /**
     * Recording limit in seconds, also used as the seek bar's max; it stays 0 without the extra,
     * so time-up comes right after the first tick (progress 1 > 0).
     */
    private int mShoutRecordTime;
    /**
     * Keeps the Inner loop running; cleared by first-page cancel, Save, Cancel, abortRecording,
     * time-up and onDestroy.
     */
    private boolean cont = true;
    private MyCount mCountdown;
    TextView shout_countdown_timer, shtCntDwnTxt, currentTime, remainingTime, shtSpkNowTxt, shtSeekBarTxt1, shtSeekBarTxt2, pgTxt;
    SeekBar shout2PlayerBar;
    Button ShtSpkSaveBtn, ShtSpkCanBtn, mShout_first_page_cancel;
    ProgressBar pb;
    /**
     * Elapsed seconds shown on screen; reset in onFinish and incremented only in the updateTime
     * handler on the main thread, while Inner only reads it to detect time-up.
     */
    int progress;
    MediaRecorder recorder = null;
    static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
    static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
    /**
     * Filled by Processing with the whole recording and handed to SendingToServer by the hRefresh
     * handler.
     */
    byte[] uploadedData = null;
    /**
     * Created on the main thread by the Save button or the time-up prompt before Processing
     * starts, because Processing sends it message 1.
     */
    Handler hRefresh;
    LocationManager locationManager;
    /**
     * Holds the countdown clip, then the thank-you clip; ShoutSound releases the first when
     * replacing it and onDestroy releases whichever is current.
     */
    private MediaPlayer shoutRecordingMediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shout);
        setFinishOnTouchOutside(false);

        // Without the extra, mShoutRecordTime keeps its default of 0.
        if (getIntent() != null && getIntent().hasExtra("SHOUT_RECORD_TIME")) {
            mShoutRecordTime = getIntent().getExtras().getInt("SHOUT_RECORD_TIME");
        }

        shout_countdown_timer = (TextView) findViewById(R.id.shout_countdown_timer);
        shtCntDwnTxt = (TextView) findViewById(R.id.shout1_countdown);
        currentTime = (TextView) findViewById(R.id.txtElapsedTime);
        remainingTime = (TextView) findViewById(R.id.txtTotalTime);
        shout2PlayerBar = (SeekBar) findViewById(R.id.shout2_seekbar);
        shtSpkNowTxt = (TextView) findViewById(R.id.shout2_speak_now);
        ShtSpkSaveBtn = (Button) findViewById(R.id.shout2_save);
        ShtSpkCanBtn = (Button) findViewById(R.id.shout2_cancel);
        shtSeekBarTxt1 = (TextView) findViewById(R.id.txtElapsedTime);
        shtSeekBarTxt2 = (TextView) findViewById(R.id.txtTotalTime);
        pb = (ProgressBar) findViewById(R.id.shout5_Progress);
        pgTxt = (TextView) findViewById(R.id.shout_ProgressText);
        mShout_first_page_cancel = (Button) findViewById(R.id.shout_first_page_cancel);

        // Cancelling during the countdown also cancels the timer, so onFinish never runs and no
        // recording starts.
        mShout_first_page_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cont = false;
                if (mCountdown != null) {
                    mCountdown.cancel();
                }
                finish();
            }
        });
        // Recording needs mounted external storage; otherwise dialog 1 from onCreateDialog
        // explains this and its OK button closes the screen.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 4000 ms with 1000 ms ticks gives the few visible countdown numbers before onFinish
            // begins recording.
            mCountdown = new MyCount(4000, 1000);
            mCountdown.start();

            // The clip is created on a worker thread right after pausing station playback; keeping
            // it in the field lets ShoutSound and onDestroy release it later.
            Thread countdownSound = new Thread() {
                public void run() {
                    StationPlayerController.pauseOrStopStationPlayer();
                    StationPlayerController.sShouldResumePlayback = true;
                    shoutRecordingMediaPlayer = MediaPlayer
                            .create(ShoutCountdownActivity.this, R.raw.countdown_full);
                    shoutRecordingMediaPlayer.start();
                }

            };
            countdownSound.start();

        } else
            showDialog(1);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Added here and removed in onPause, so the listeners are registered only between resume
        // and pause.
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

        // Clearing cont ends Inner after its current sleep, and cancelling the timer keeps
        // onFinish from starting a recorder once the screen is gone.
        cont = false;
        if (mCountdown != null) {
            mCountdown.cancel();
        }
        stopRecording();
        // MediaPlayer.stop throws IllegalStateException in some states; swallowing it lets
        // teardown finish.
        try {
            if (shoutRecordingMediaPlayer != null) {
                shoutRecordingMediaPlayer.stop();
                shoutRecordingMediaPlayer.release();
            }
        } catch (Exception e) {
			/*ingore*/
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Only id 1, the missing-storage alert, is built; any other id returns null.
        switch (id) {
            case 1:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Unable to record")
                        .setMessage("You must have an SD card in order to use this feature")
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        });

                dialog = alertDialogBuilder.create();
                break;
        }

        return dialog;
    }

    /**
     * MediaRecorder requires this order: source, format, encoder and output file, then prepare,
     * then start. Failures are printed, the recorder is released and the screen closes, so no
     * recording is made.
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
        } catch (Exception e) {
            e.printStackTrace();
            abortRecording();
        }
    }

    /**
     * Clearing cont stops Inner from later posting time-up for a recording that never started; the
     * recorder is released without stop because it may not have started.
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
     * Computed once during construction from the same fixed path startRecording writes to, so
     * Processing reads exactly the file just recorded.
     */
    final String filePath = getFilename();

    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {

        }
    };

    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {

        }
    };

    /**
     * Nulls the recorder after release, so repeated calls from Save, Cancel, Inner and onDestroy
     * do nothing after the first; errors are only printed.
     */
    private void stopRecording() {
        if (null != recorder) {
            try {
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the folder under APP_STORAGE_PATH when missing and returns the same file name on
     * every call, so each recording is written to the same file.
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
     * Built during construction on the main thread, so Inner's messages run on the UI thread where
     * views may be changed; message 1 refreshes the clock and message 2 shows the time-up prompt.
     */
    final Handler updateTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:

                    // The first field is whole minutes and the second the leftover seconds:
                    // progress 75 gives "01:15".
                    String seconds = String.format("%02d", progress / 60);
                    String minutes = String.format("%02d", progress % 60);
                    StringBuffer a = new StringBuffer();
                    a.append(seconds).append(":").append(minutes);

                    // With a 30-second limit and progress 5, remaining is 25 and the right label
                    // reads "-00:25".
                    int remaining = mShoutRecordTime - progress;
                    shout2PlayerBar.setProgress(progress);
                    shout2PlayerBar.setThumb(ContextCompat.getDrawable(AhaApplication.getAppContext(),
                            R.color.transparent));

                    String seconds2 = "-" + String.format("%02d", remaining / 60);
                    String minutes2 = String.format("%02d", remaining % 60);
                    StringBuffer b = new StringBuffer();
                    b.append(seconds2).append(":").append(minutes2);

                    currentTime = (TextView) findViewById(R.id.txtElapsedTime);

                    remainingTime = (TextView) findViewById(R.id.txtTotalTime);
                    currentTime.setText(a);
                    // Past the limit remaining turns negative, e.g. -1 at progress 31 of 30, so
                    // the label keeps its previous value.
                    if (remaining >= 0) {
                        remainingTime.setText(b);
                    }

                    // Incrementing after display means the first tick shows 00:00 and the bar at
                    // 0.
                    progress++;

                    break;

                case 2:

                    // Not cancelable, so the user must pick; Discard only closes because Inner has
                    // already stopped the recorder.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShoutCountdownActivity.this);
                    alertDialogBuilder.setMessage("Recording time is up")
                            .setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();

                                }
                            }).setNegativeButton(getString(R.string.post), new DialogInterface.OnClickListener() {

                        // Repeats the Save button flow; hRefresh must exist before Processing
                        // starts, since Processing signals it once the data is read.
                        public void onClick(DialogInterface dialog, int id) {

                            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            final OpenSansRegularTextView progress_text = (OpenSansRegularTextView) findViewById(R.id.shout_ProgressText);
                            hRefresh = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {

                                    switch (msg.what) {
                                        // Queues message 2 to this same handler, so the upload
                                        // starts only after this switch to the progress view is
                                        // done, using the data Processing has just read.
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
                                            new SendingToServer((AhaApplication) getApplication(), uploadedData, locationManager,
                                                    ShoutCountdownActivity.this).start();
                                            break;
                                    }
                                }
                            };
                            new ShoutSound().start();
                            new Processing().start();

                        }
                    }).setCancelable(false).create().show();

                    break;
            }
        }
    };

    /**
     * Checks the latest progress each loop; once it passes the limit, cont is cleared before
     * posting message 2, so the time-up prompt is posted once.
     */
    class Inner extends Thread {
        public void run() {

            while (cont) {

                if (progress > mShoutRecordTime) {

                    cont = false;
                    stopRecording();
                    updateTime.sendEmptyMessage(2);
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

    /**
     * onTick keeps only the countdown visible; onFinish switches to the recording layout, wires
     * the buttons and starts recording.
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {

            shout_countdown_timer.setVisibility(View.INVISIBLE);
            shtCntDwnTxt.setVisibility(View.INVISIBLE);
            mShout_first_page_cancel.setVisibility(View.INVISIBLE);
            currentTime.setVisibility(View.VISIBLE);
            remainingTime.setVisibility(View.VISIBLE);
            shout2PlayerBar.setVisibility(View.VISIBLE);
            shtSpkNowTxt.setVisibility(View.VISIBLE);
            ShtSpkSaveBtn.setVisibility(View.VISIBLE);
            ShtSpkCanBtn.setVisibility(View.VISIBLE);
            pb.setVisibility(View.INVISIBLE);
            pgTxt.setVisibility(View.INVISIBLE);
            // Reset before Inner starts so the clock and bar begin at zero, with the bar's max set
            // to the limit.
            progress = 0;

            shout2PlayerBar = (SeekBar) findViewById(R.id.shout2_seekbar);
            shout2PlayerBar.setMax(mShoutRecordTime);

            shout2PlayerBar.setProgress(0);
            shout2PlayerBar.setThumb(ContextCompat.getDrawable(AhaApplication.getAppContext(),
                    R.color.transparent));

            ShtSpkSaveBtn = (Button) findViewById(R.id.shout2_save);
            // Save stops the recorder first so the file is finalized before Processing reads it
            // two seconds later.
            ShtSpkSaveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cont = false;
                    stopRecording();
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    final OpenSansRegularTextView progress_text = (OpenSansRegularTextView) findViewById(R.id.shout_ProgressText);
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
                                    new SendingToServer((AhaApplication) getApplication(), uploadedData, locationManager,
                                            ShoutCountdownActivity.this).start();
                                    break;
                            }
                        }
                    };
                    new ShoutSound().start();
                    new Processing().start();
                }
            });

            ShtSpkCanBtn = (Button) findViewById(R.id.shout2_cancel);
            // Cancel stops and closes without uploading; the recorded file stays on disk.
            ShtSpkCanBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cont = false;
                    stopRecording();
                    ShoutCountdownActivity.this.finish();
                }
            });
            // Inner starts before the recorder; if startRecording fails, abortRecording clears
            // cont so Inner stops.
            new Inner().start();
            startRecording();
        }

        @Override
        public void onTick(long millisUntilFinished) {

            shout_countdown_timer.setVisibility(View.VISIBLE);
            currentTime.setVisibility(View.INVISIBLE);
            remainingTime.setVisibility(View.INVISIBLE);
            shout2PlayerBar.setVisibility(View.INVISIBLE);
            shout2PlayerBar.setVisibility(View.INVISIBLE);
            shtSpkNowTxt.setVisibility(View.INVISIBLE);
            ShtSpkSaveBtn.setVisibility(View.INVISIBLE);
            ShtSpkCanBtn.setVisibility(View.INVISIBLE);
            pb.setVisibility(View.INVISIBLE);
            pgTxt.setVisibility(View.INVISIBLE);
            // Integer division shows whole seconds left: 2999 ms shows 2.
            shout_countdown_timer.setText(String.valueOf(millisUntilFinished / 1000));

        }

    }

    /**
     * Waits 2 s, then reads the whole recording into uploadedData. The buffer is sized from the
     * file length. On any exception hRefresh never gets message 1, no upload starts and the
     * screen closes.
     */
    class Processing extends Thread {
        public void run() {
            try {
                Thread.sleep(2000);
                File file = new File(filePath);
                uploadedData = new byte[(int) file.length()];
                FileInputStream in = new FileInputStream(file);
                in.read(uploadedData);
                in.close();
                hRefresh.sendEmptyMessage(1);

            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    /**
     * Static, so it gets the data, location manager and activity through its constructor rather
     * than from outer fields; it closes the activity after a 4 s wait or on any exception.
     */
    public static class SendingToServer extends Thread {
        private AhaApplication app = null;
        private byte[] upData = null;
        private LocationManager locMan = null;
        private Activity sp = null;

        public SendingToServer(AhaApplication app, byte[] upData,
                               LocationManager locMan, Activity sp) {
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

                PlatformGeoLocation loc = new PlatformGeoLocation();
                // Falls back from GPS to network to passive last-known fixes; with none, loc is
                // sent as constructed.
                Location lastLocation = locMan
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastLocation == null) {
                    lastLocation = locMan
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                }
                if (lastLocation == null) {
                    lastLocation = locMan
                            .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }

                if (lastLocation != null) {
                    loc.setLatitude(lastLocation.getLatitude());
                    loc.setLongitude(lastLocation.getLongitude());
                    loc.setSpeed(lastLocation.getSpeed());
                    loc.setAccuracy(lastLocation.getAccuracy());
                    loc.setAltitude(lastLocation.getAltitude());
                    loc.setTime(lastLocation.getTime());
                }

                Date d = new Date();
                Util.setShoutType(0);

                // Audio is posted only when both a current content and a current station exist;
                // otherwise nothing is sent, but the screen still closes.
                if (CurrentContent.Instance.getContent() != null && station != null) {
                    station.requestPostAudioAction(upData, null, CurrentContent.Instance.getContent(),
                            UserSettings.getUserName(), d, loc, null);
                }
                try {

                    Thread.sleep(4000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (sp != null) {
                    sp.finish();
                }
            } catch (Exception e) {
                if (sp != null) {
                    sp.finish();
                }
                e.printStackTrace();
            }
        }
    }

    public void onContentChanged(ContentImpl aContent) {
    }

    public void onStationChanged(StationImpl station) {
    }

    /**
     * Plays the thank-you clip. It releases the previous player and replaces
     * shoutRecordingMediaPlayer, so onDestroy stops and releases this latest player.
     */
    class ShoutSound extends Thread {
        public void run() {
            if (shoutRecordingMediaPlayer != null) {
                shoutRecordingMediaPlayer.release();
            }
            shoutRecordingMediaPlayer = MediaPlayer.create(ShoutCountdownActivity.this, R.raw.thanks4shouting);
            shoutRecordingMediaPlayer.start();

        }
    }

}
