package com.tallatix.android.app.dashboard;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.activity.EditPresetActivity;
import com.tallatix.android.app.activity.MainActivity;
import com.tallatix.android.app.slidingmenu.lib.SlidingMenu;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceFactory;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard the start animation opens and the voice commands and navigation menu drive: the
 * favourites screen, with the members those callers use. Each selection hands on to the screen
 * that does the job now.
 */
public class DashboardActivity extends MainActivity {

	/** Picture of the dashboard that the start animation shows while the service cannot be reached. */
	public static final String SPRINGBOARD_SCREEN_PATH = AhaServiceFactory.APP_STORAGE_PATH + "/springboard.png";

	/** Positions in the session's preset list of the stations on the dashboard (LBS stations are listed by the application). */
	public ArrayList<Integer> actualStationIndexList = new ArrayList<Integer>();

	/** Plays the quick mix (featured) station at the clicked position. */
	public AdapterView.OnItemClickListener QuickMixItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			clickStationOnSpringboard((Station) ((AhaApplication) getApplication()).getAhaSession().getStationManager().getQuickMixStationList().get(position));
		}
	};

	private SlidingMenu mSlidingMenu;

	/** The menu the navigation menu fragment lives in; it starts closed. */
	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AhaApplication app = (AhaApplication) getApplication();
		actualStationIndexList.clear();
		if (app.getAhaSession() != null && app.getAhaSession().getStationManager() != null) {
			List presets = app.getAhaSession().getStationManager().getPresetStationList();
			for (int i = 0; presets != null && i < presets.size(); i++) {
				if (!app.getLbsStationIndexList().contains(i)) {
					actualStationIndexList.add(i);
				}
			}
		}
		// Selections made on a screen above that finished to hand them to the dashboard.
		if (app.stationfilmstripview != null) {
			Station station = app.stationfilmstripview;
			app.stationfilmstripview = null;
			clickStationOnSpringboard(station);
		} else if (app.shouldVRLaunchFeatured) {
			app.shouldVRLaunchFeatured = false;
			QuickMixItemClickListener.onItemClick(null, app.getVRFeaturedStationView(), app.getVRFeaturedStationPosition(), 0);
		} else if (app.shouldLaunchSM) {
			app.shouldLaunchSM = false;
			handleAddStationNavMenuSelection(false);
		} else if (app.shouldLaunchSettings) {
			app.shouldLaunchSettings = false;
			handleSettingsNavMenuSelection(false, false);
		}
	}

	/** Plays the station and opens the player. */
	public void clickStationOnSpringboard(final Station station) {
		new Thread(new Runnable() {
			public void run() {
				NewStationPlayerImpl.getInstance().playStationWrapper(station);
			}
		}).start();
		ActivityStarter.startPlayerActivity(this, station);
	}

	public void handleFeaturedNavMenuSelection(boolean fromMenu) {
		ActivityStarter.startFeatured(this);
	}

	public void handlePresetsNavMenuSelection(boolean fromMenu, boolean refresh) {
		ActivityStarter.startPresets(this, new Intent(this, MainActivity.class));
	}

	public void handleAddStationNavMenuSelection(boolean fromMenu) {
		ActivityStarter.startStationManagerHome(this);
	}

	public void handleEditPresetsNavMenuSelection(boolean fromMenu) {
		startActivity(new Intent(this, EditPresetActivity.class));
	}

	public void handleCarUseNavMenuSelection(boolean fromMenu) {
		ActivityStarter.startConnectedCarActivity(this);
	}

	public void handleSettingsNavMenuSelection(boolean fromMenu, boolean refresh) {
		ActivityStarter.startSettingsActivity(this);
	}
}
