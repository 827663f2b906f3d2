/*
 * A single shared instance polls the player on a Timer every 500 ms and pushes progress, timeshift
 * and hide-progress state to subscribed Listener objects, whose nested Handler implementations
 * post the view changes onto their own looper. Subscribing must happen on the main thread; the
 * first subscriber starts the timer and registers this object for content changes, and removing
 * the last listener drops that registration and clears the running flag. The static seek flag and
 * skip counter are shared between the seek bar's touch callbacks and the progress handlers. The
 * remaining nested handlers listen to content changes themselves and work out button enabled,
 * selected and visible states from CurrentContent action availability, an action cache and user
 * settings.
 */
package com.tallatix.android.app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.PlayerActivity;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.sdk.AndroidExtensions.CachingPlayer;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.LatLongLocation;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.TimeRange;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.AppMode;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.ContentModel;
import com.tallatix.model.manager.ContentModelManager;
import com.tallatix.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives content changes only while it has listeners, and forwards the derived timeshift and
 * hide-progress flags to each of them.
 */
public class PlayerProgressUpdater implements CurrentContent.OnContentChangedListener
{

	private static final String TAG = PlayerProgressUpdater.class.getSimpleName();

	private static final boolean DEBUG = false;

	/**
	 * Eagerly created singleton; the private constructor makes this the only instance.
	 */
	public static final PlayerProgressUpdater Instance = new PlayerProgressUpdater();

	/**
	 * Period in milliseconds passed to Timer.schedule, so the player is polled twice a second.
	 */
	private static final int PROGRESS_UPDATE_INTERVAL = 500;

	/**
	 * Replaced on every start, because a cancelled Timer cannot take new tasks.
	 */
	private Timer mProgressUpdateTimer = new Timer();

	/**
	 * Read and written under the mListeners lock in subscribe and unsubscribe, so only the first
	 * subscriber starts polling.
	 */
	private boolean mIsRunning;

	/**
	 * Static and kept between polls: on non-caching players it is refreshed from the buffering
	 * value only while it is still at or below the total, so an earlier value can carry over to
	 * later ticks.
	 */
	private static int secondaryProgress = 0;

	/**
	 * Also serves as the lock for every read and write of the listener list, including iteration
	 * from the Timer thread.
	 */
	private final ArrayList<Listener> mListeners = new ArrayList<>();

	/**
	 * Values from the last delivered poll; polls that match both are skipped for caching players,
	 * and subscribe resets them so the next poll always delivers.
	 */
	private double mLastDuration;
	private TimeRange mLastTimeRange;

	/**
	 * Set while the user drags the seek bar; while it is true ProgressAndTimeHandler leaves the
	 * bar's progress alone so the thumb is not pulled back under the finger.
	 */
	private static boolean isUserStartedToSeek = false;

	/**
	 * Static, so one count is shared by every ProgressAndTimeHandler instance.
	 */
	private static int skipCount = 0; //a skip counter to allow progressbar update after skipping.


	/**
	 * Binds click listeners to the two given views, each only when it is non-null; content changes
	 * only post a log line onto this handler's looper.
	 */
	public static class favoriteDiscoverHandler extends Handler implements CurrentContent.OnContentChangedListener {

		public favoriteDiscoverHandler(View favbutton, View discoverbutton) {
			this.mAddRemoveFavBtn = favbutton;
			this.mDiscoveryModeBtn = discoverbutton;

			if (mAddRemoveFavBtn != null) {
				mAddRemoveFavBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						addRemoveFavorite();
					}
				});
			}

			if (mDiscoveryModeBtn != null) {
				mDiscoveryModeBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
			}
		}

		private final View mAddRemoveFavBtn;

		private final View mDiscoveryModeBtn;

		@Override
		public void onContentChanged(final ContentImpl content) {
			// Posting runs the work on the looper this Handler was created on, not on the thread
			// that delivered the content change.
			post(new Runnable() {

				@Override
				public void run() {
					ALog.d(TAG, "Calling OnContentChanged for PlayerProgressUpdater, add to favorite");
				}

			});
		}

		private void addRemoveFavorite() {
		}
	}

	/**
	 * Private so that Instance stays the only object.
	 */
	private PlayerProgressUpdater() {

    }

	/**
	 * Subscriber method
	 */
	public void subscribe(Listener listener) throws NullPointerException, UnsupportedOperationException {
		// Both checks run before the lock is taken, so a rejected call leaves the list and the
		// timer untouched.
		if (listener == null) {
			throw new NullPointerException();
		}
		// Comparing the main Looper with the calling thread's Looper is how the main thread is
		// detected; a thread without a Looper gives null and fails the check.
		if (!Looper.getMainLooper().equals(Looper.myLooper())) {
			throw new UnsupportedOperationException("Only able to handle this from UI thread!");
		}

		synchronized (mListeners) {
			mListeners.add(listener);

			mLastDuration = -1.0; // Use an unlikely time to force update
			mLastTimeRange = null;
			// Later subscribers skip the restart but still get the reset cache, so the next tick
			// delivers current values to every listener straight away.
			if (!mIsRunning) {
				startProgressBar();
			}
		}
	}

	/**
	 * Unsubscribe method
	 */
	public void unsubscribe(Listener listener) {
		// Removing a listener that was never added leaves the list unchanged, and stopping happens
		// only once the list becomes empty.
		synchronized (mListeners) {
			mListeners.remove(listener);
			if (mListeners.isEmpty()) {
				if (mIsRunning) {
					stopProgressBar();
				}
			}
		}
	}

	/**
	 * Content change listener
	 */
	@Override
	public void onContentChanged(ContentImpl content) {
		ALog.d(TAG, "onContentChanged");
		synchronized (mListeners) {
			// With no subscribers there is nobody to update, so the callback returns without
			// querying the content.
			if (mListeners.isEmpty()) {
				return;
			}

			//
			// Update listeners
			//
			boolean timeshiftEnabled = CurrentContent.isActionAvailable(content, ContentAction.TIMESHIFT);
			// Timeshift availability goes to every listener first; SeekBarAndTimeHandler uses it
			// to pick its thumb drawable and to block touches.
			for (Listener listener : mListeners) {
				listener.updateTimeshiftEnabled(timeshiftEnabled);
			}

			// Starting at true means null content hides the progress views.
			boolean hideProgress = true;
			if (content != null) {
				hideProgress = content.getHideProgressBar();
			}

			StationImpl station = CurrentStation.Instance.getStation();
			// An LBS-class station hides progress whatever the content's own flag says.
			if ((station != null) && StationClass.LBS.equals(station.getStationClass())) {
				hideProgress = true;
			}

			for (Listener listener : mListeners) {
				listener.updateHideProgress(hideProgress);
			}
		}
	}

	/**
	 * Start method
	 */
	private void startProgressBar() {
		// The field is set at declaration and on every start, so this always runs, removing any
		// earlier content-change registration before it is added again below.
		if (mProgressUpdateTimer != null) {
			stopProgressBar();
		}

		CurrentContent.Instance.add(this);

		if (mProgressUpdateTimer != null) {
			// Cancelling and purging the old Timer first makes sure only one polling task is
			// running after a restart.
			mProgressUpdateTimer.cancel();
			mProgressUpdateTimer.purge();
		}
		mProgressUpdateTimer = new Timer();

		try {
			// Zero initial delay gives an immediate first poll; the task runs on the Timer's
			// background thread, which is why every Listener posts its view work to a Handler.
			mProgressUpdateTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					updatePlayerProgress();
				}
			}, 0, PROGRESS_UPDATE_INTERVAL);
		}
		catch (IllegalStateException e) {
			// timer already cancelled
		}
		// Set even when scheduling threw IllegalStateException, so a failed schedule still counts
		// as running.
		mIsRunning = true;
	}

	/**
	 * Stop method
	 */
	private void stopProgressBar() {
		// Only the content-change registration and the flag change here; the Timer is left as it
		// is.
		CurrentContent.Instance.remove(this);
		mIsRunning = false;
	}

	/**
	 * Runs on the Timer thread and turns player times into whole-number bar values. With duration
	 * 240.7, current 65.3 and player type 10, the total is 240, the progress is 65 and the
	 * secondary value is the available time truncated. With a duration of 0 or less, the bar is
	 * scaled to 100 and the progress is 0.
	 */
	private void updatePlayerProgress() {
		int primaryTotal = 0;
		int primaryProgress = 0;
		int durationMinutes = 0;
		int currentMinutes = 0;
		TimeRange time = NewStationPlayerImpl.getInstance().getAvailableTime();
		double duration = NewStationPlayerImpl.getInstance().getContentDuration();

		// deliver events on a change, and always for non-caching player types
		if (time != null
				&& (!time.equals(mLastTimeRange) || duration != mLastDuration || CachingPlayer.mPlayerType != 10)) {
			double buffer = 0;
			if (duration > 0) {

				primaryTotal = (int) duration;
				primaryProgress = (int) time.getCurrentTime();
				// Caching or local-file playback takes the secondary mark straight from the time
				// range's available time.
				if (CachingPlayer.mPlayerType == 10 || NewStationPlayerImpl.getInstance().getIsPlayLocalfile()) {
					secondaryProgress = (int) time.getAvailableTime();
				} else {
					// Streaming case: a buffering value of 120000 gives 120; if playback is
					// already at 130, past that mark, the mark is moved to 135 so the buffer never
					// shows behind the playhead.
					if (secondaryProgress <= primaryTotal) {
						secondaryProgress = NewStationPlayerImpl.getInstance().getBufferingUpdate() / 1000;
					}
					if (primaryProgress > secondaryProgress) {
						buffer = primaryProgress + 5;
						secondaryProgress = (int) buffer;
					}

				}
			} else {
				// Without a known duration the bar runs from 0 to 100; for caching or local
				// playback an available buffer of 0.42 becomes a secondary mark of 42.
				primaryTotal = 100;
				primaryProgress = 0;

				if (CachingPlayer.mPlayerType == 10 || NewStationPlayerImpl.getInstance().getIsPlayLocalfile()) {
					double availableBuffer = time.getAvailableBuffer();
					buffer = availableBuffer * 100;
					secondaryProgress = (int) buffer;
				} else {
					secondaryProgress = 0;
				}

			}

			// The values are copied unchanged; despite the names, no conversion into minutes takes
			// place.
			durationMinutes = primaryTotal;
			currentMinutes = primaryProgress;
			// The arguments are positional: notifyListeners names them hours, minutes and seconds
			// but passes them on as the total, the progress and the secondary value.
			notifyListeners(time.getCurrentTime(), duration, durationMinutes, currentMinutes, secondaryProgress);

			// Stored only after delivery, so a tick that was skipped never changes the comparison
			// baseline.
			mLastTimeRange = time;
			mLastDuration = duration;
		}
	}

	/**
	 * Called on the Timer thread while holding the list lock, so a listener that blocks here would
	 * hold up subscribe, unsubscribe and content changes.
	 */
	private void notifyListeners(double currentTime, double streamDuration, int hours, int minutes, int seconds) {
		synchronized (mListeners) {
			for (Listener listener : mListeners) {
				listener.updateProgress(hours, minutes, seconds, streamDuration, currentTime);
			}
		}
	}

	/**
	 * Listener methods
	 */
	public static interface Listener {
		/**
		 * Called from the Timer thread; the other two methods are called while the list lock is
		 * held during content changes.
		 */
		public void updateProgress(int durationMinutes, int currentMinutes, int secondaryMinutes, double duration, double currentTime);

		public void updateHideProgress(boolean hideProgress);

		public void updateTimeshiftEnabled(boolean timeshiftEnabled);

	}

	/**
	 * The implicit Handler() super call binds to the looper of the constructing thread, so posted
	 * updates run there; the check below only logs when that thread is not the main one, and the
	 * fields are set in either case.
	 */
	public static class ProgressAndTimeHandler extends Handler implements Listener {

		private final ProgressBar mProgressBar;
		private final TextView mCurrentTime;
		private final TextView mRemainingTime;

		public ProgressAndTimeHandler(ProgressBar progressBar, TextView currentTime, TextView remainingTime) {
			mProgressBar = progressBar;
			mCurrentTime = currentTime;
			mRemainingTime = remainingTime;

			if (!Looper.getMainLooper().equals(Looper.myLooper())) {
				ALog.e(TAG, "Only able to handle this from UI thread!");
				return;
			}
		}

		@Override
		public void updateProgress(final int durationMinutes, final int currentMinutes, final int secondaryMinutes, final double duration, final double currentTime) {
			// Moves the view updates off the Timer thread onto this handler's looper.
			post(new Runnable() {

				@Override
				public void run() {
					updateProgress(durationMinutes, currentMinutes, secondaryMinutes);
					updateTime(duration, currentTime);
				}

				private void updateProgress(int durationMinutes, int currentMinutes, int secondaryMinutes) {
					// The max is the whole-second total, or 100 when no duration is known.
					mProgressBar.setMax(durationMinutes);
					if (NewStationPlayerImpl.getInstance().getIsStreamCacheEnabled() || NewStationPlayerImpl.getInstance().getIsPlayLocalfile()) {//enable progressbar only for non-streaming content.
						// The secondary mark is capped at the max; a total of 120 with a buffer
						// mark of 135 shows 120.
						if (secondaryMinutes <= durationMinutes) {
							mProgressBar.setSecondaryProgress(secondaryMinutes);
						} else {
							mProgressBar.setSecondaryProgress(durationMinutes);
						}
					} else {
						mProgressBar.setSecondaryProgress(0);
					}
					// While the user drags or a seek is pending, progress updates are skipped;
					// after three skips the seek status is enabled again.

					boolean getSeekFlag = NewStationPlayerImpl.getInstance().getSeekStatus();

					// The seek flag was read before this reset, so a reset made here takes effect
					// on the next tick. For example, three skips lead to a reset, this tick still
					// skips, and the following tick with the flag now true sets the progress.
					if (skipCount == 3) {
						NewStationPlayerImpl.getInstance().setSeekStatus(true);
						skipCount = 0;
					}

					// Progress is written only when the user is not dragging and the player
					// reports its seek status as true; every other tick counts as a skip.
					if (!isUserStartedToSeek && getSeekFlag) {
						mProgressBar.setProgress(currentMinutes);
					} else {
						skipCount++;
					}
				}

				// Formats seconds as mm:ss. With a duration of 245.9 and a current time of 65.4,
				// the elapsed text is 01:05 and the remaining text is -03:00, because (int)(245.9
				// - 65) is 180. A duration of 0 shows only the elapsed time, a current time past
				// the end is held at the duration, and a negative duration shows zeros for both.
				private void updateTime(double duration, double currentTime) {
					int currentTimeSeconds = (int) currentTime;
					String currentTimeText = "";
					String remainingTimeText = "";
					if (duration > 0 && currentTime <= duration) {
						int remainingTimeSeconds = (int) (duration - currentTimeSeconds);
						currentTimeText = String.format("%02d", (currentTimeSeconds / 60)) + ":" + String.format("%02d", (currentTimeSeconds % 60));
						remainingTimeText = "-" + String.format("%02d", (remainingTimeSeconds / 60)) + ":" + String.format("%02d", (remainingTimeSeconds % 60));
					} else if (duration == 0) {
						currentTimeText = String.format("%02d", (currentTimeSeconds / 60)) + ":" + String.format("%02d", (currentTimeSeconds % 60));
						remainingTimeText = "-" + String.format("%02d", 0) + ":" + String.format("%02d", 0);
					} else if (duration > 0 && currentTime > duration) {
						currentTimeSeconds = (int) duration;
						currentTimeText = String.format("%02d", (currentTimeSeconds / 60)) + ":" + String.format("%02d", (currentTimeSeconds % 60));
						remainingTimeText = "-" + String.format("%02d", 0) + ":" + String.format("%02d", 0);
					} else {
						currentTimeText = String.format("%02d", 0) + ":" + String.format("%02d", 0);
						remainingTimeText = "-" + String.format("%02d", 0) + ":" + String.format("%02d", 0);
					}

					mCurrentTime.setText(currentTimeText);
					mRemainingTime.setText(remainingTimeText);

				}

			});
		}

		@Override
		public void updateHideProgress(final boolean hideProgress) {
			
				// GONE removes the views from layout, unlike ProgressBarHandler, which uses
				// INVISIBLE and keeps the space.
				post(new Runnable() {
					
					@Override
					public void run() {
						int visibility;
						if (hideProgress) {
							visibility = View.GONE;
						} else {
							visibility = View.VISIBLE;
						}
						if (mProgressBar != null) {
							mProgressBar.setVisibility(visibility);
							ALog.d(TAG, "ProgressAndTimeHandlerprogressBar: isFocusable "+mProgressBar.isFocusable() +" getVisibility: " +mProgressBar.getVisibility());
						}
						mCurrentTime.setVisibility(visibility);
						mRemainingTime.setVisibility(visibility);

						// A hook for subclasses; SeekBarAndTimeHandler applies the same visibility
						// to its seek bar.
						setVisibility(visibility);
					}

				});
		}

		@Override
		public void updateTimeshiftEnabled(boolean timeshiftEnabled) {
			// default no-op
		}

		/**
		 * Called at the end of each posted hide-progress update with the chosen visibility.
		 */
		protected void setVisibility(int visibility) {
			// default no-op
		}

	}

	/**
	 * The seek bar goes to the base class as its progress bar and is also kept here for the thumb
	 * and visibility updates. Touch input and the thumb drawable depend on whether timeshift is
	 * enabled.
	 */
	public static class SeekBarAndTimeHandler extends ProgressAndTimeHandler {

		private final WeakReference<SeekBar> mSeekBar;
		private final Drawable mEnableDrawable;
		private final Drawable mDisableDrawable;

		/**
		 * Written in updateTimeshiftEnabled and read by the touch listener and the posted thumb
		 * update.
		 */
		private boolean mIsTimeshiftEnabled;

		public SeekBarAndTimeHandler(SeekBar seekBar, Resources resources, TextView currentTime, TextView remainingTime) {
			super(seekBar, currentTime, remainingTime);

			if (seekBar != null) {
				// setSplitTrack exists only from API 21, so older devices skip it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					seekBar.setSplitTrack(false);
				}
			}
			mSeekBar = new WeakReference<>(seekBar);

			// Both drawables get bounds set to their intrinsic size so that either one can be
			// swapped in as the thumb.
			mEnableDrawable = ContextCompat.getDrawable(AhaApplication.getAppContext(), R.drawable.thumb_img);
			mEnableDrawable.setBounds(0, 0, mEnableDrawable.getIntrinsicWidth(), mEnableDrawable.getIntrinsicHeight());
			mDisableDrawable = ContextCompat.getDrawable(AhaApplication.getAppContext(), R.drawable.thumb_img_disable);
			mDisableDrawable.setBounds(0, 0, mDisableDrawable.getIntrinsicWidth(), mDisableDrawable.getIntrinsicHeight());

			//
			// Set seek bar handler
			//
			seekBar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes the touch so the seek bar never reacts, which blocks
					// dragging while timeshift is unavailable.
					if (mIsTimeshiftEnabled) {
						return false;
					} else {
						return true; // Disable touch when disabled
					}
				}
			});
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
				public void onStopTrackingTouch(SeekBar arg0) {

                    // On release, the player is asked to move to the bar's progress, which is in
                    // the same whole-second units as the max when the duration is known. Clearing
                    // the flag lets the periodic updates move the bar again.
                    int seekProgress = arg0.getProgress();
                    NewStationPlayerImpl.getInstance().requestPlayerTimesetAction(seekProgress, null);
                    isUserStartedToSeek = false;

				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
					// From here until release the periodic updates stop setting progress.
					isUserStartedToSeek = true;
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
					seekBar.setProgress(progress);
				}
			});

		}

		@Override
		public void updateTimeshiftEnabled(boolean timeshiftEnabled) {
			// If the seek bar has already been collected, nothing is stored and nothing is posted.
			final SeekBar seekBar = mSeekBar.get();
			if (seekBar == null) {
				return;
			}

			// Stored before posting so the touch listener sees the new value at once, even before
			// the thumb changes.
			mIsTimeshiftEnabled = timeshiftEnabled;
			
				post(new Runnable() {
					@Override
					public void run() {
						// The field is read when the runnable runs, so when several updates are
						// queued each one applies the latest value.
						if (mIsTimeshiftEnabled) {
							seekBar.setThumb(mEnableDrawable);
						} else {
							seekBar.setThumb(mDisableDrawable);
						}
					}

				});
		}

		@Override
		protected void setVisibility(int visibility) {
			SeekBar seekBar = mSeekBar.get();
			if (seekBar != null) {
				seekBar.setVisibility(visibility);
			}
		}

	}

	/**
	 * A simpler listener for a plain bar, with no time labels and no seek gating; the secondary
	 * mark here is not capped to the max.
	 */
	public static class ProgressBarHandler extends Handler implements Listener {

		private final ProgressBar mProgressBar;

		public ProgressBarHandler(ProgressBar progressBar) {
			mProgressBar = progressBar;

			if (!Looper.getMainLooper().equals(Looper.myLooper())) {
				ALog.e(TAG, "Only able to handle this from UI thread!");
				return;
			}
		}

		@Override
		public void updateProgress(final int durationMinutes, final int currentMinutes, final int secondaryMinutes, final double duration, double currentTime) {
			// The enabled check runs on the calling Timer thread, and a disabled bar gets no
			// updates at all.
			if (!mProgressBar.isEnabled()) {
				return;
			}
			post(new Runnable() {

				@Override
				public void run() {
					mProgressBar.setMax(durationMinutes);
					mProgressBar.setProgress(currentMinutes);
					if (NewStationPlayerImpl.getInstance().getIsStreamCacheEnabled() || NewStationPlayerImpl.getInstance().getIsPlayLocalfile()) {//enable progressbar only for non-streaming content.

						mProgressBar.setSecondaryProgress(secondaryMinutes);

					} else {
						mProgressBar.setSecondaryProgress(0);
					}
				}

			});
		}

		@Override
		public void updateHideProgress(final boolean hideProgress) {
				post(new Runnable() {

					@Override
					public void run() {
						int visibility;
						if (hideProgress) {
							// INVISIBLE keeps the bar's layout space, unlike the GONE used by
							// ProgressAndTimeHandler.
							visibility = View.INVISIBLE;
						} else {
							visibility = View.VISIBLE;
						}
						mProgressBar.setVisibility(visibility);
					}

				});
		}

		@Override
		public void updateTimeshiftEnabled(boolean timeshiftEnabled) {
			// default no-op
		}

	}

	/**
	 * The constructor takes the call view first and the navigation view second; clicks launch
	 * external navigation or the dialer, and content changes refresh each button's enabled and
	 * visible state.
	 */
	public static class NavCallHandler extends Handler implements CurrentContent.OnContentChangedListener {

		private final View mNavBtn;
		private final View mCallBtn;

		public NavCallHandler(View callbutton, View navbutton) {
			this.mNavBtn = navbutton;
			this.mCallBtn = callbutton;

			if (mNavBtn != null) {
				mNavBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						requestNavigate();
					}
				});
			}

			if (mCallBtn != null) {
				mCallBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						requestCall();
					}
				});
			}

		}

		/**
		 * Availability is checked again at click time and the button is enabled or disabled to
		 * match; the global-mode setting in UserSettings forces it on.
		 */
		private void requestNavigate() {
			double latitude = 0, longitude = 0;
			ContentImpl content = CurrentContent.Instance.getContent();
			boolean isNavEnabled = CurrentContent.isActionAvailable(content, ContentAction.NAVIGATE);
			if(UserSettings.isHondaGlobalModeEnabled()){
				isNavEnabled = true;
			}
			ALog.d(TAG, "The map icon should be navEnabled :: "+isNavEnabled);
			mNavBtn.setEnabled(isNavEnabled);
			if (isNavEnabled) {
				if (content != null) {
					LatLongLocation latlong = content.getLatLongLocation();
					if(latlong != null) {
						longitude = latlong.getLongitude();
						latitude = latlong.getLatitude();
						// skip navigation when the coordinates are unset
						if(longitude != 0 && latitude != 0) {
							ContentImpl actionable = content;
							// The content is told about the navigate action before the external
							// navigation activity is started.
							actionable.requestContentNavigateAction(AppMode.NORMAL, null);
							ActivityStarter.startDefaultNavigation(AhaApplication.getAppContext(), content.getTitle(), latitude, longitude);
						}
					}
				}else{
					ALog.i(TAG, "Content is null. So can't proceed further");
				}

			}
		}

		/**
		 * Without the CALL_PHONE permission the call is disabled no matter what the content
		 * allows.
		 */
		private void requestCall() {

			ContentImpl content = CurrentContent.Instance.getContent();
			boolean isCallEnabled = CurrentContent.isActionAvailable(content, ContentAction.CALL);
			if (ContextCompat.checkSelfPermission(AhaApplication.getAppContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				isCallEnabled = false;
			}

			ALog.d(TAG, "Received Call Enabled as :: "+isCallEnabled);
			ALog.d(TAG, "requestCall() : Setting Call Button as : "+isCallEnabled);
			mCallBtn.setEnabled(isCallEnabled);
			if (isCallEnabled == true && StringUtils.isNotEmpty(content.getPhone())) {
				// The tel: scheme turns the content's phone string into a URI the dialer accepts.
				String phoneNumber = "tel:" + content.getPhone();
				content.requestContentCallAction(AppMode.NORMAL, null);
				ActivityStarter.startDefaultPhoneDialer(AhaApplication.getAppContext(),phoneNumber);
			}
		}

		@Override
		public void onContentChanged(final ContentImpl content) {
			// Runs on this handler's looper using the content from the callback.
			post(new Runnable() {

				@Override
				public void run() {
					ALog.d(TAG, "Calling OnContentChanged forPlayerProgressUpdater");

					if (mNavBtn != null) {
						boolean isLocation = false;
						boolean isNavEnabled = false;

						if (content != null) {
							LatLongLocation latlong = content.getLatLongLocation();
							// Navigation needs non-zero coordinates, an app that can handle the
							// navigate action, and the NAVIGATE action being available; if any is
							// missing the button is disabled and removed from layout.
							if (latlong != null && latlong.getLatitude() != 0 && latlong.getLongitude() != 0) {
								isLocation = true;
							}
						}
						if (isLocation && ActivityStarter.canHandleNavigateAction() && CurrentContent.isActionAvailable(content, ContentAction.NAVIGATE)) {
							isNavEnabled = true;
						}
						ALog.d(TAG, "NavaigateEnabled Status :Phone "+isNavEnabled);
						
						ALog.d(TAG, "The map icon should be navEnabled :: "+isNavEnabled);
						mNavBtn.setEnabled(isNavEnabled);
						if (isNavEnabled == false) {
							mNavBtn.setVisibility(View.GONE);
						} else {
							mNavBtn.setVisibility(View.VISIBLE);
						}
					}

					if (mCallBtn != null) {
						ALog.d(TAG, "mCallBtn is not null. So updateCallButton");
						updateCallButton(content);

					}

				}

			});

		}

		/**
		 * A call needs a non-empty phone number, the CALL action and the CALL_PHONE permission.
		 * With the global mode in UserSettings on, AppGlobals.hftConnected must also be true and
		 * only the enabled state changes; otherwise a disabled button is also set to GONE.
		 */
		public void updateCallButton(ContentImpl content) {
			ALog.d(TAG, "Calling UpdateCallButton");
			boolean isPhone = false;

			boolean isCallEnabled = false;

			if (content != null && (StringUtils.isNotEmpty(content.getPhone()))) {
				isPhone = true;
			}
			if (isPhone && CurrentContent.isActionAvailable(content, ContentAction.CALL)) {
				isCallEnabled = true;
			}

			if (ContextCompat.checkSelfPermission(AhaApplication.getAppContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				isCallEnabled = false;
			}

			ALog.d(TAG, "Received Call Enabled as :: "+isCallEnabled);
			ALog.d(TAG,"HFT COnnected status : "+ AppGlobals.hftConnected);
			if (UserSettings.isHondaGlobalModeEnabled()){
				if (AppGlobals.hftConnected && isCallEnabled){
					ALog.d(TAG, "OncontentChanged :True : Setting Call Button as : true");
					mCallBtn.setEnabled(true);
				}else{
					ALog.d(TAG, "HondaGlobal true but HFT OR Callenabled False "+isCallEnabled);
					mCallBtn.setEnabled(false);
				}

			}else {
				ALog.d(TAG, "oncontentChange False for is hondaglobal callenabled "+isCallEnabled);
				mCallBtn.setEnabled(isCallEnabled);
				if (isCallEnabled == false) {
					mCallBtn.setVisibility(View.GONE);
				} else {
					mCallBtn.setVisibility(View.VISIBLE);
				}
			}

		}

	}

	public static class NextPrevHandler extends Handler implements CurrentContent.OnContentChangedListener {

		/**
		 * Static and set to true on every requestNext call.
		 */
		public static boolean mStateRequestedStatePlay = true;
		private final View mNextBtn;
		private final View mPrevBtn;
		Context mContext;


		public NextPrevHandler(View nextbutton, View prevbutton, Context mContext) {
			this.mNextBtn = nextbutton;
			this.mPrevBtn = prevbutton;
			this.mContext = mContext;
			// Reset every time a handler is built.
			PlayerStateUpdater.headsetRemoved = false;

			if (mNextBtn != null) {

				mNextBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// A downloads station skips the network check, so next and previous work
						// offline there.
						StationImpl currStation = CurrentStation.Instance.getStation();
						if (currStation != null && currStation.isDownloadsStation()) {
							requestNext(NextPrevHandler.this.mContext);
						} else if (NetworkUtils.isNetworkAvailable()) {
							requestNext(NextPrevHandler.this.mContext);
						} else {
							ALog.i(TAG, "requestNext:Internet is unavailable.");
							// The offline branch casts the stored context to PlayerActivity to
							// find the snackbar layout, so the handler has to be built with that
							// activity.
							RelativeLayout responseLayout = ((PlayerActivity) NextPrevHandler.this.mContext).getSnackBarLayout();
							if (responseLayout != null) {
								Alerts.showNetworkLostSnackBarWithActionButton((PlayerActivity) NextPrevHandler.this.mContext, responseLayout);

							}
						}
					}
				});
			}

			if (mPrevBtn != null) {

				mPrevBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						StationImpl currStation = CurrentStation.Instance.getStation();
						if (currStation != null && currStation.isDownloadsStation()) {
							requestPrev(NextPrevHandler.this.mContext);
						} else if (NetworkUtils.isNetworkAvailable()) {
							requestPrev(NextPrevHandler.this.mContext);
						} else {
							ALog.i(TAG, "requestPrev:Internet is unavailable.");
							RelativeLayout responseLayout = ((PlayerActivity) NextPrevHandler.this.mContext).getSnackBarLayout();
							if (responseLayout != null) {
								Alerts.showNetworkLostSnackBarWithActionButton((PlayerActivity) NextPrevHandler.this.mContext, responseLayout);

							}
						}
					}

				});
			}

		}

		/**
		 * Discovery stations, or a station in discovery mode, read FORWARD from the content's own
		 * definition: NA shows the dialog started by ActivityStarter, and any other value,
		 * including null content, requests forward. Other stations try the action cache first.
		 */
		public void requestNext(Context mContext) {
			mStateRequestedStatePlay = true;
			ContentImpl content = CurrentContent.Instance.getContent();

			StationImpl station = CurrentStation.Instance.getStation();

			ActionAvailability availableAction;

			if (station != null && (station.isDiscoveryStation() || station.getDiscoveryModeStatus())) {
				availableAction = content != null ? content.getActionDefinition(ContentAction.FORWARD).getAvailability() : null;
				if (ActionAvailability.NA == availableAction) {
					ActivityStarter.startSlackerDialog(AhaApplication.getAppContext());
				} else {
					NewStationPlayerImpl.getInstance().requestPlayerForwardAction(null);
				}
			} else {
				String stationId = null;
				if (station != null) {
					stationId = station.getStationId();
				}
				String contentId = null;
				if (content != null) {
					contentId = content.getContentId();
				}
				// The station manager is asked for the station by id; the cache is keyed by
				// content id and that station.
				StationDescriptionImpl descr = new StationDescriptionImpl(stationId);

				StationImpl toCheckForDiscoveryStationReference = StationManagerImpl.Instance.requestStation(descr);
				if (toCheckForDiscoveryStationReference != null) {
					availableAction = CurrentContent.getActionFromCache(contentId, toCheckForDiscoveryStationReference, ContentAction.FORWARD);

					// With no cached entry, forward is requested anyway; the availability worked
					// out here is only logged.
					if (availableAction == null) {
						availableAction = content != null ? content.getActionDefinition(ContentAction.FORWARD).getAvailability() : null;
						NewStationPlayerImpl.getInstance().requestPlayerForwardAction(null);
						ALog.e(TAG, " requestNext:  availableAction :  " + availableAction);
					} else if (ActionAvailability.NA == availableAction) {
						ALog.e(TAG, " requestNext:  availableAction :  " + availableAction + " " +
								"ShowSlackerDialog ");
						ActivityStarter.startSlackerDialog(AhaApplication.getAppContext());

					} else {
						NewStationPlayerImpl.getInstance().requestPlayerForwardAction(null);
					}

				} else {
					// When the manager has no such station, the plain availability check decides
					// and also updates the button.
					boolean isNextEnabled = CurrentContent.isActionAvailable(content, ContentAction.FORWARD);
					if (mNextBtn != null) {
						mNextBtn.setEnabled(isNextEnabled);
					}

					if (isNextEnabled) {
						NewStationPlayerImpl.getInstance().requestPlayerForwardAction(null);
					}
				}

			}
		}

		public void requestPrev(Context mContext) {
			// The button's enabled state is refreshed on every tap, and reverse is requested only
			// when REVERSE is available.
			ContentImpl content = CurrentContent.Instance.getContent();
			boolean isPrevEnabled = CurrentContent.isActionAvailable(content, ContentAction.REVERSE);
			if (mPrevBtn != null) {
				mPrevBtn.setEnabled(isPrevEnabled);
			}

			if (isPrevEnabled) {
				NewStationPlayerImpl.getInstance().requestPlayerReverseAction(Double.MAX_VALUE, null);
			}	
		}

		@Override
		public void onContentChanged(final ContentImpl content) {
			post(new Runnable() {

				@Override
				public void run() {
					StationImpl station = CurrentStation.Instance.getStation();

					// The current content is read again when the runnable runs, not taken from the
					// callback, so a queued update reflects the newest content.
					ContentImpl currentContent = CurrentContent.Instance.getContent();
					if (mNextBtn != null) {

						boolean isNextEnabled = CurrentContent.isActionAvailable(currentContent, ContentAction.FORWARD);

						// On discovery stations, keep next enabled when the forward action carries a "reason" parameter.
						if (station != null && currentContent != null && station.isDiscoveryStation()) {
							// On a discovery station, an unavailable FORWARD whose definition has
							// a reason parameter still leaves next enabled, so a tap reaches
							// requestNext and its discovery branch.
							if (!isNextEnabled) {
								Map<String, String> nextParams = currentContent.getActionDefinition(ContentAction.FORWARD).getParameters();
								if (nextParams != null) {
									if (nextParams.containsKey("reason")) {
										mNextBtn.setEnabled(true);
									} else {
										mNextBtn.setEnabled(isNextEnabled);
									}
								} else {
									mNextBtn.setEnabled(isNextEnabled);
								}
							} else {
								mNextBtn.setEnabled(isNextEnabled);
							}
						} else {
							mNextBtn.setEnabled(isNextEnabled);// the default behavior
						}
					}
					if (mPrevBtn != null) {
						boolean isPrevEnabled = CurrentContent.isActionAvailable(currentContent, ContentAction.REVERSE);
						mPrevBtn.setEnabled(isPrevEnabled);
					}

				}

			});

		}
	}

	/**
	 * Both views are dereferenced in the constructor and so must be non-null; like and dislike are
	 * kept mutually exclusive in their selected state.
	 */
	public static class LikeStatusSelectionHandler extends Handler implements CurrentContent.OnContentChangedListener {

		private final View mLikeToggle;
		private final View mDislikeToggle;

		public LikeStatusSelectionHandler(View likebutton, View dislikebutton) {
			this.mLikeToggle = likebutton;
			this.mDislikeToggle = dislikebutton;

			mLikeToggle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleLike();

				}
			});

			mDislikeToggle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleDislike();

				}
			});
		}

		/**
		 * Writes the status into the stored content model, found by the unmangled station id and
		 * the content id, then lets ContentModelManager handle the update; without a stored model
		 * it does nothing.
		 */
		private void processContentUpdateForLikeStatus(Content content, String likeStatus) {

			Station station = CurrentStation.Instance.getStation();
			if ((station != null) && (content != null)) {
				String mangledStationId = station.getStationId();
				String stationId = KlugeUtil.unmangleStationId(mangledStationId);
				String contentId = content.getContentId();
				ContentModel contentModel = ContentModelDao.Instance.getByContentId(stationId, contentId);
				if (contentModel != null) {
					contentModel.setLikeStatus(likeStatus);
					ContentModelManager.Instance.processContentModelUpdate(stationId, contentModel);
				}
			}
		}

		/**
		 * Availability comes from the cache when the station, the content and its id are known and
		 * the manager finds the station: a cached NA disables, any other cached value enables, and
		 * a missing entry or a missing station falls back to the content check.
		 */
		private void toggleLike() {
			ContentImpl content = CurrentContent.Instance.getContent();
			
			String stationId = null;
			if(CurrentStation.Instance.getStation() != null ) {
				stationId = CurrentStation.Instance.getStation().getStationId();
			}
			
			String contentId = null;
			
			 if(content != null) {
				 contentId = content.getContentId(); 
			 }
			
			boolean isNextEnabled;
			
			if(stationId !=null && content !=null) {
			StationDescriptionImpl descr = new StationDescriptionImpl(stationId);
			
			StationImpl toCheckForDiscoveryStationReference = StationManagerImpl.Instance.requestStation(descr);
			if(toCheckForDiscoveryStationReference !=null && content != null && contentId !=null) {
			ActionAvailability isNextAvailable =CurrentContent.getActionFromCache(contentId, toCheckForDiscoveryStationReference,ContentAction.LIKE);
			 if(isNextAvailable == null) {
				isNextEnabled = CurrentContent.isActionAvailable(content, ContentAction.LIKE);
			 }else { 
			  if(ActionAvailability.NA == isNextAvailable) {
				  isNextEnabled = false; 
			  }else { 
				  isNextEnabled = true; 
			  } 
			 }
			}else { isNextEnabled = CurrentContent.isActionAvailable(content, ContentAction.LIKE);
			}
			}else { 
				isNextEnabled = CurrentContent.isActionAvailable(content,ContentAction.LIKE); 
			}
			 
			if (isNextEnabled) {
				LikeStatus likeStatus = content.getLikeStatus();
				// Toggling: content already liked stores an empty status, anything else stores
				// LIKE, and then the like action is requested from the content.
				if (likeStatus.toString().equals(LikeStatus.LIKE.toString())) {
					processContentUpdateForLikeStatus(content, "");
				} else {
					processContentUpdateForLikeStatus(content, "LIKE");
				}
				content.requestContentLikeAction(null);
			}

			mLikeToggle.setEnabled(isNextEnabled);
            // An enabled tap flips the like selection while a disabled one clears it; dislike is
            // always deselected so both are never selected at once.
            boolean isSelected = false;
            if (isNextEnabled) {
                isSelected = !mLikeToggle.isSelected();
            }
            mLikeToggle.setSelected(isSelected);
            mDislikeToggle.setSelected(false);
		}

		/**
		 * Mirrors toggleLike with DISLIKE, storing DISLIKE or an empty status and deselecting
		 * like.
		 */
		private void toggleDislike() {
			ContentImpl content = CurrentContent.Instance.getContent();
			
			String stationId = null;
			if(CurrentStation.Instance.getStation() != null ) {
				stationId = CurrentStation.Instance.getStation().getStationId();
			}
			
			String contentId = null;
			if( content!= null) {
				contentId = content.getContentId();
			}
			
			boolean isNextEnabled;
			
			if(stationId !=null && content !=null) {
			StationDescriptionImpl descr = new StationDescriptionImpl(stationId);
			
			StationImpl toCheckForDiscoveryStationReference = StationManagerImpl.Instance.requestStation(descr);
			if(toCheckForDiscoveryStationReference !=null && content != null && contentId !=null) {
			ActionAvailability isNextAvailable =CurrentContent.getActionFromCache(contentId, toCheckForDiscoveryStationReference,ContentAction.DISLIKE);
			 if(isNextAvailable == null) {
				isNextEnabled = CurrentContent.isActionAvailable(content, ContentAction.DISLIKE);
			 }else { 
			  if(ActionAvailability.NA == isNextAvailable) {
				  isNextEnabled = false; 
			  }else { 
				  isNextEnabled = true; 
			  } 
			 }
			}else { isNextEnabled = CurrentContent.isActionAvailable(content, ContentAction.DISLIKE);
			}
			}else { 
				isNextEnabled = CurrentContent.isActionAvailable(content,ContentAction.DISLIKE); 
			}

			if (isNextEnabled) {
				LikeStatus likeStatus = content.getLikeStatus();
				if (likeStatus.toString().equals(LikeStatus.DISLIKE.toString())) {
					processContentUpdateForLikeStatus(content, "");
				} else {
					processContentUpdateForLikeStatus(content, "DISLIKE");
				}
				content.requestContentDislikeAction(null);
			}

			mDislikeToggle.setEnabled(isNextEnabled);
            boolean isSelected = false;
            if (isNextEnabled) {
                isSelected = !mDislikeToggle.isSelected();
            }
            mDislikeToggle.setSelected(isSelected);
            mLikeToggle.setSelected(false);
		}

		@Override
		public void onContentChanged(final ContentImpl content) {

				// Unlike NextPrevHandler, this uses the content passed to the callback, captured
				// when the change was delivered.
				post(new Runnable() {

					@Override
					public void run() {

						StationImpl station = CurrentStation.Instance.getStation();
						
						String stationId = null;
						if(station != null ) {
							stationId = CurrentStation.Instance.getStation().getStationId();
						}
						
						String contentId = null;
						
						 if(content != null) {
							 contentId = content.getContentId(); 
						 }
						
						boolean isDisLikeEnabled;
						boolean isLikeEnabled;
						
						if(stationId !=null && content !=null) {
						StationDescriptionImpl descr = new StationDescriptionImpl(stationId);
						
						StationImpl toCheckForDiscoveryStationReference = StationManagerImpl.Instance.requestStation(descr);
						if(toCheckForDiscoveryStationReference !=null && content != null && contentId !=null) {
						// The two actions are looked up in the cache independently, so one can be
						// cached while the other falls back to the content check.
						ActionAvailability isDislike =CurrentContent.getActionFromCache(contentId, toCheckForDiscoveryStationReference,ContentAction.DISLIKE);
						 if(isDislike == null) {
							 isDisLikeEnabled = CurrentContent.isActionAvailable(content, ContentAction.DISLIKE);
						 }else { 
						  if(ActionAvailability.NA == isDislike) {
							  isDisLikeEnabled = false; 
						  }else { 
							  isDisLikeEnabled = true; 
						  } 
						 }
						 
						 ActionAvailability isLike =CurrentContent.getActionFromCache(contentId, toCheckForDiscoveryStationReference,ContentAction.LIKE);
						 if(isLike == null) {
							 isLikeEnabled = CurrentContent.isActionAvailable(content, ContentAction.LIKE);
						 }else { 
						  if(ActionAvailability.NA == isLike) {
							  isLikeEnabled = false; 
						  }else { 
							  isLikeEnabled = true; 
						  } 
						 }
						 
						}else {
							isDisLikeEnabled = CurrentContent.isActionAvailable(content, ContentAction.DISLIKE);
				            isLikeEnabled = CurrentContent.isActionAvailable(content, ContentAction.LIKE);
						}
						}else { 
							isDisLikeEnabled = CurrentContent.isActionAvailable(content,ContentAction.DISLIKE); 
							isLikeEnabled = CurrentContent.isActionAvailable(content, ContentAction.LIKE);
						}

						mLikeToggle.setEnabled(isLikeEnabled);
						mDislikeToggle.setEnabled(isDisLikeEnabled);

						// Selection follows the content's like status; a status other than LIKE,
						// DISLIKE or NONE leaves the current selection unchanged.
						if (isLikeEnabled || isDisLikeEnabled) {
							LikeStatus likeStatus = content.getLikeStatus();
							if (likeStatus == LikeStatus.LIKE) {
								mLikeToggle.setSelected(true);
								mDislikeToggle.setSelected(false);
							} else if (likeStatus == LikeStatus.DISLIKE) {
								mLikeToggle.setSelected(false);
								mDislikeToggle.setSelected(true);
							} else if (likeStatus == LikeStatus.NONE) {
								mLikeToggle.setSelected(false);
								mDislikeToggle.setSelected(false);
							}
						} else {
							mLikeToggle.setSelected(false);
							mDislikeToggle.setSelected(false);
						}
						// When the mode checked by UserSettings.isHondaModeEnabled is off,
						// disabled toggles are removed from layout; when it is on, they stay
						// visible but disabled.
						if (!UserSettings.isHondaModeEnabled()) {
							if (isLikeEnabled == false) {
								mLikeToggle.setVisibility(View.GONE);
							} else {
								mLikeToggle.setVisibility(View.VISIBLE);
							}

							if (isDisLikeEnabled == false) {
								mDislikeToggle.setVisibility(View.GONE);
							} else {
								mDislikeToggle.setVisibility(View.VISIBLE);
							}
						}
					}

				});
			}
		}

	}
