package com.tallatix.android.app.carmode;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.TimeRange;
import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps track of the time for the player and provides a way for other classes to
 * know when it ticks.
 * 
 */
public class PlayerProgressUpdater {

    /** The singleton instance */
    private static PlayerProgressUpdater sInstance = new PlayerProgressUpdater();

    /** The interval between each player progress update */
    private static final int PROGRESS_UPDATE_INTERVAL = 500; // In ms

    /** Debug flag */
    private static final boolean DEBUG = false;

    /** The tag used for logging */
    private static final String TAG = "PlayerProgressUpdater";

    /** Whether the progress bar is running */
    private boolean mIsRunning;

    /** The timer currently in use for progress update */
    private Timer mProgressUpdateTimer = new Timer();

    /** The listeners subscribed to this updater */
    private ArrayList<Listener> mListeners = new ArrayList<Listener>();

    /** The player to get the data from */
    private StationPlayer mPlayer;

    /** Make synchronized statements with the player */
    private Object mPlayerLock;
    static {
        // Create the lock that guards access to the player
        sInstance.mPlayerLock = new Object();
    }

    /**
     * Private constructor since the class is singleton
     */
    private PlayerProgressUpdater() {

    }

    /**
     * Returns the singleton instance
     * 
     * @return the instance
     */
    public static PlayerProgressUpdater getInstance() {
        // mPlayerLock is set in the static block, which runs after sInstance is built. Class
        // initialization finishes before any caller can reach this method, so the lock is already
        // non-null.
        return sInstance;
    }

    /**
     * Sets the player to be used to get the data
     * 
     * @param player
     *            the player to use
     */
    public static void setPlayer(StationPlayer player) {
        // Null is rejected because every timer tick dereferences mPlayer. When the exception is
        // thrown, the previous player stays in place.
        synchronized (sInstance.mPlayerLock) {
            if (player == null)
                throw new NullPointerException("Don't set the player to null!");
            sInstance.mPlayer = player;
        }
    }

    /**
     * Subscribes a listener for updates
     * 
     * @param listener
     *            the listener to subscribe
     */
    public void subscribe(Listener listener) {

        // The timer thread walks mListeners under this same lock, so adding here cannot race with
        // a tick. A listener added twice is called twice per tick.
        synchronized (mListeners) {
            mListeners.add(listener);
            if (!mIsRunning)
                startProgressBar();
        }

    }

    /**
     * Unsubscribes a listener
     * 
     * @param listener
     *            the listener to unsubscribe
     */
    public void unsubscribe(Listener listener) {

        synchronized (mListeners) {
            // ArrayList.remove drops only the first matching entry, so a listener subscribed twice
            // must be unsubscribed twice. The timer stops only when the list becomes empty.
            mListeners.remove(listener);
            if (mListeners.isEmpty() && mIsRunning) {
                stopProgressBar();
            }
        }
    }

    /**
     * Starts the progress bar update timer
     */
    private void startProgressBar() {

        // A cancelled Timer cannot take new tasks, so the old one is stopped and every start
        // builds a fresh Timer.
        if (mProgressUpdateTimer != null)
            stopProgressBar();

        mProgressUpdateTimer = new Timer();
        try {
            // The first tick runs at once, and each later tick starts 500 ms after the previous
            // one ends. run() executes on the Timer's own thread, not the UI thread.
            mProgressUpdateTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    updatePlayerProgress();
                }
            }, 0, PROGRESS_UPDATE_INTERVAL);
        } catch (IllegalStateException e) {
            Log.e(TAG, "Could not start the progress update timer!", e);
        }

        mIsRunning = true;

    }

    /**
     * Stops the progress bar update timer
     */
    private void stopProgressBar() {

        mProgressUpdateTimer.cancel();
        mProgressUpdateTimer.purge();
        mIsRunning = false;
    }

    /**
     * Updates the subscribed listeners
     */
    private void updatePlayerProgress() {

        final int max;
        final int progress;
        final int secondaryProgress;
        TimeRange timeRange;
        double duration;

        // setPlayer uses this lock, so the player cannot be swapped between reading the time range
        // and reading the duration.
        synchronized (mPlayerLock) {
            timeRange = mPlayer.getAvailableTime();
            duration = mPlayer.getContentDuration();
        }
        // Values are truncated to int for the progress bar. For example, a duration of 245.7 with
        // a current time of 125.9 gives max 245 and progress 125.
        if (duration > 0) {
            max = (int) duration;
            progress = (int) timeRange.getCurrentTime();
            secondaryProgress = (int) timeRange.getAvailableTime();
        } else {
            // No positive duration: show the available buffer as a percentage
            max = 100;
            progress = 0;
            // The buffer value is scaled by 100 and truncated, so 0.4 gives 40 and 0.999 gives 99.
            secondaryProgress = (int) (timeRange.getAvailableBuffer() * max);
        }

        // Listeners run on the timer thread while mListeners is locked, so subscribe and
        // unsubscribe block until this loop ends. The handlers below only post and return.
        synchronized (mListeners) {
            // Update the listeners
            for (Listener l : mListeners)
                l.updateProgress(max, progress, secondaryProgress, duration, timeRange.getCurrentTime());
        }
    }

    /**
     * Used to receive progress updates from the {@link
     * PlayerProgressUpdater}.
     * 
     */
    public interface Listener {

        /**
         * Updates the progress displayed based on the parameters
         * 
         * @param max
         *            the max value for the progress
         * @param progress
         *            the value of the current progress
         * @param secondaryProgress
         *            the value of the current secondary progress
         * @param duration
         *            the duration of the current content
         * @param position
         *            the current position in the current content
         */
        public void updateProgress(int max, int progress, int secondaryProgress, double duration, double position);
    }

    /**
     * A listener handler that automatically switches to UI-thread and updates a
     * progress bar
     * 
     */
    public static class ProgressBarHandler extends Handler implements Listener {

        ProgressBar mProgressBar;

        /**
         * Handler() binds to the looper of the constructing thread, and the posted Runnable
         * touches views. Build it on the UI thread; otherwise only an error is logged.
         */
        public ProgressBarHandler(ProgressBar progressBar) {
            mProgressBar = progressBar;

            // Log an error if we're not on the UI-thread
            if (!Looper.getMainLooper().equals(Looper.myLooper()))
                ALog.e(TAG, "Only able to handle this from UI thread!");
        }

        @Override
        public void updateProgress(final int max, final int progress, final int secondaryProgress,
                double duration, double position) {
            // This is called on the timer thread, and the view updates are moved to this handler's
            // looper.
            this.post(new Runnable() {

                @Override
                public void run() {
                    mProgressBar.setMax(max);
                    mProgressBar.setProgress(progress);
                    mProgressBar.setSecondaryProgress(secondaryProgress);
                }
            });
        }
    }

    /**
     * A listener handler that automatically switches to UI-thread and updates a
     * progress bar and the current and remaining time labels
     * 
     */
    public static class ProgressAndTimeHandler extends Handler implements Listener {

    	ProgressBar mProgressBar;
    	TextView mPlayerCurrentTime;
    	TextView mPlayerRemainingTime;
    	
    	public ProgressAndTimeHandler(ProgressBar progressBar, TextView currentTime, TextView remainingTime)
    	{
    		mProgressBar = progressBar;
    		mPlayerCurrentTime = currentTime;
    		mPlayerRemainingTime = remainingTime;
    		
    		// Log an error if we're not on the UI-thread
    		if (!Looper.getMainLooper().equals(Looper.myLooper())) {
    			ALog.e(TAG, "Only able to handle this from UI thread!");
    		}
    	}
    	
    	@Override
    	public void updateProgress(final int max, final int progress,
    			final int secondaryProgress, final double duration, final double position) {
    		this.post(new Runnable() {
    			@Override
    			public void run() {
    				updateProgress(max, progress, secondaryProgress);
    				updateTime(duration, position);
    			}
    			private void updateProgress(int max, int progress,int secondaryProgress){
    				mProgressBar.setMax(max);
    				mProgressBar.setProgress(progress);
    				mProgressBar.setSecondaryProgress(secondaryProgress);
    			}
    			private void updateTime(double duration, double position){
    				// Values are treated as seconds and truncated. Position 125.9 with duration
    				// 245.7 gives currentTime 125 and remainTime (int) 120.7 = 120, shown as 02:05
    				// and -02:00.
    				int currentTime = (int) position;
    				if(duration > 0){
    					int remainTime = (int) (duration - currentTime);
    					// %02d only pads. At 100 minutes or more the minutes show three digits, so
    					// 6000 seconds prints 100:00.
    					String curMin = String.format("%02d", currentTime/60);
    					String curSec = String.format("%02d", currentTime%60);
    					String remainMin = String.format("%02d", remainTime/60);
    					String remainSec = String.format("%02d", remainTime%60);
    					String playerCurrentTimeStr = curMin + ":" + curSec;
    					String playerRemainingTimeStr = "-" + remainMin + ":" + remainSec;
    					    			
    					mPlayerCurrentTime.setText(playerCurrentTimeStr);
    					mPlayerRemainingTime.setText(playerRemainingTimeStr);
    				}
    				else if(duration == 0.0) {
    					// A zero duration still shows the elapsed time, but the remaining time
    					// reads -00:00.
    					String curMin = String.format("%02d", currentTime/60);
    					String curSec = String.format("%02d", currentTime%60);
    					String remainMin = String.format("%02d", 0);
    					String remainSec = String.format("%02d", 0);
        					String playerCurrentTimeStr = curMin + ":" + curSec;
        					String playerRemainingTimeStr = "-" + remainMin + ":" + remainSec;
        					    			
        					mPlayerCurrentTime.setText(playerCurrentTimeStr);
        					mPlayerRemainingTime.setText(playerRemainingTimeStr);
    				}
    				else {
    					// A negative duration shows 00:00 and -00:00 whatever the position.
    					String curMin = String.format("%02d", 0);
    					String curSec = String.format("%02d", 0);
    					String remainMin = String.format("%02d", 0);
    					String remainSec = String.format("%02d", 0);
        					String playerCurrentTimeStr = curMin + ":" + curSec;
        					String playerRemainingTimeStr = "-" + remainMin + ":" + remainSec;
        					    			
        					mPlayerCurrentTime.setText(playerCurrentTimeStr);
        					mPlayerRemainingTime.setText(playerRemainingTimeStr);
    				}
    			}	
    		});
    	}
    }
}
