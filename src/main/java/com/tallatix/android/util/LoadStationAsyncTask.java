/*
 * Loads a station row by id on a background thread. On the UI thread it then turns the row into a
 * StationImpl and either blocks it as explicit or starts playback and opens the matching screen.
 * The activity is held weakly, so screen steps are skipped once it has been collected. Player work
 * runs on its own thread while navigation proceeds at once, and both read shared singletons such
 * as CurrentStation, SessionImpl and NewStationPlayerImpl.
 */
package com.tallatix.android.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.MainActivity;
import com.tallatix.android.app.activity.MyAhaActivity;
import com.tallatix.android.app.activity.NearByActivity;
import com.tallatix.android.app.util.SoundPlayer;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import android.os.AsyncTask;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationModel;
import com.tallatix.util.StationUtil;

import java.lang.ref.WeakReference;

public class LoadStationAsyncTask extends AsyncTask<Void, Void, StationModel> {
	private static final String TAG = LoadStationAsyncTask.class
			.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * Weak, so a pending task does not keep a finished activity alive; get() may return null by
	 * the time results arrive.
	 */
	private WeakReference<Activity> mActivityReference;
	private Long mStationModelRowId;

	public LoadStationAsyncTask(Activity activity, long id) {
		mActivityReference = new WeakReference<Activity>(activity);
		mStationModelRowId = id;
	}

	@Override
	protected StationModel doInBackground(Void... arg0) {
		StationModel station = StationModelDao.Instance
				.getById(mStationModelRowId);

		return station;
	}

	@Override
	protected void onPostExecute(StationModel stationModel) {
		if (!isCancelled()) {
			final StationImpl stationImpl = StationUtil
					.stationImplFrom(stationModel);
			if (stationImpl != null) {
				Activity activity = mActivityReference.get();
				StationImpl currentStation = CurrentStation.Instance
						.getStation();
				// Defaults to true, so explicit stations play when there is no session or no
				// settings.
				boolean playExplicit =  true;
				// Refreshes the session only when the station manager ids differ, compared
				// null-safely: ids "a" and "b" trigger a refresh, while two nulls count as equal
				// and do not. Only MainActivity and NearByActivity are refreshed.
				if(activity != null && currentStation != null && stationImpl != null && 
						!(currentStation.getStationManagerId() == null ? stationImpl.getStationManagerId() == null
								: currentStation.getStationManagerId().equals(stationImpl.getStationManagerId())))
				{
					if(activity instanceof MainActivity) {
						((MainActivity) activity).refreshSession();			
					} else if (activity instanceof NearByActivity){
						((NearByActivity)activity).refreshSession();
					}				
				}
				
				// Recorded as the latest requested station even when the explicit check below
				// stops playback.
				NewStationPlayerImpl.getInstance().mLatestStationId = stationImpl.getStationId();

				if( SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null ) {
					playExplicit = SessionImpl
							.getInstance().getSettings()
							.isPlayExplicit();
				}
				
				// An explicit station with explicit play turned off resets the player instead of
				// playing. The explicit warning sounds only while the activity still exists, and
				// no screen is opened.
				if (stationModel.isExplicit() && !playExplicit) {
					NewStationPlayerImpl.getInstance().resetPlayer();
					if(activity != null) { 
						SoundPlayer.play(R.raw.explicit,false);
					}
				} else {
					// Stops any sound still playing, such as an earlier explicit warning, before
					// playback starts.
					SoundPlayer.stop();
					new Thread(new Runnable() {
						public void run() {
							// Re-read inside the thread because the current station may have
							// changed meanwhile; this match uses the description's smId, not the
							// station manager id compared above.
							StationImpl currentStation = CurrentStation.Instance.getStation();
							if(currentStation != null && currentStation.getStationDescription().getSmId().equals(stationImpl.getStationDescription().getSmId()))
							{
								// If content is loaded and discover mode is off, the current
								// station's content resumes under its own id; otherwise
								// playStation is called for the requested station.
								if(CurrentContent.Instance.getContent() != null && !NewStationPlayerImpl.getInstance().isDiscoverModeEnabled()) {
									NewStationPlayerImpl.getInstance().mLatestStationId = currentStation.getStationId();
									NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
									ALog.i(TAG, "current station and content available called requestPlayerPlayAction");
								} else {
									ALog.i(TAG, "Play Station for station--->" + stationImpl.getStationDescription().getName());
									NewStationPlayerImpl.getInstance().mLatestStationId = stationImpl.getStationId();
									NewStationPlayerImpl.getInstance().playStation(stationImpl, true);
									ALog.i(TAG, "current station available - content not avail - calling playStation for station--->" + stationImpl.getStationDescription().getName());

								}
						    } else {
						    	ALog.i(TAG, "current station not avialable - calling playStation for station--->" + stationImpl.getStationDescription().getName());
								NewStationPlayerImpl.getInstance().mLatestStationId = stationImpl.getStationId();
						    	NewStationPlayerImpl.getInstance().playStation(stationImpl, true);
						    }
						}
					}).start();
					if(null != activity){
					// LBS stations open the nearby list; any other class needs a session, and
					// without one only a toast is shown.
					if(stationImpl.getStationClass().equals(StationClass.LBS))
						{
							ActivityStarter.startNearByListActivity(activity,stationImpl);
							ALog.i(TAG, "After Start the player Activity for Station--->" + stationImpl.getStationDescription().getName());
						}
					else
					{
						if(SessionImpl.getInstance() != null )
						{
							// A station whose manager id matches the settings' MyAha id, ignoring
							// case, opens MyAhaActivity marked as launched from favourites; null
							// ids or settings fall through to the player screen.
							if(stationImpl.getStationManagerId() != null && SessionImpl.getInstance().getSettings() != null && stationImpl.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaSMId()))
							{
								Intent intent = new Intent(activity, MyAhaActivity.class);
								intent.putExtra("LAUNCH_FROM", "FAVOURITES");
								activity.startActivity(intent);
							}
							else
							{
								ActivityStarter.startPlayerActivity(activity, stationImpl);
								ALog.i(TAG, "After Start the player Activity for Station--->" + stationImpl.getStationDescription().getName());
							}
						}
						else
						{
							Toast.makeText(mActivityReference.get(), R.string.refreshing_session,
									Toast.LENGTH_SHORT).show();
						}
					 }
					}
				}
			} else if (stationModel != null) {
				// Reached when conversion yields null for a loaded row; a null row is passed over
				// without logging.
				ALog.e(TAG,
						"LoadStationAsyncTask.onPostExecute station is null for "
								+ stationModel.getName() + ", smId = "
								+ stationModel.getSmId());
			}
		}
	}

	private static void log(String msg) {
	}

	/**
	 * Just for testing...
	 * 
	 * @param stationModel
	 * @param stationImpl
	 */
	private void test(StationModel stationModel, StationImpl stationImpl) {
		// Looks up the station StationManagerImpl holds for the same smId to compare with the
		// row-built one, and logs either outcome at error level.
		StationImpl staton2 = StationManagerImpl.Instance
				.getBySmId(stationModel.getSmId());
		if (staton2 != null) {
			if (staton2.isEqualTo(stationImpl)) {
				ALog.e(TAG, "isEqualTo equal");
			} else {
				ALog.e(TAG, "isEqualTo not equal");
			}
		} else {
			ALog.e(TAG, "staton2 is null");
		}
	}

	private void compareStationManagerToDb() {
		// Repeats that comparison for every stored row, logging equal and unequal results alike.
		for (StationModel stationModel : StationModelDao.Instance.getAll()) {
			StationImpl stationImpl = StationUtil.stationImplFrom(stationModel);

			StationImpl staton2 = StationManagerImpl.Instance
					.getBySmId(stationModel.getSmId());
			if (!staton2.isEqualTo(stationImpl)) {
				ALog.e(TAG, "isEqualTo not equal " + stationModel.getSmId());
			} else {
				ALog.e(TAG, "isEqualTo equal " + stationModel.getSmId());
			}
		}
	}
}
