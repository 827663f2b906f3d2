/*
 * Serves as a shared base activity: it passes its lifecycle, menu, configuration and
 * activity-result callbacks on to an ActivityDelegate, requests a screen orientation based on a
 * UserSettings mode flag, and restyles the platform action bar title and Up button. While the
 * activity is resumed it is registered with NetworkStateChangeNotifier, so connectivity changes
 * show or close a network-lost dialog through Alerts. initializeNavigationDrawer must run after a
 * layout holding drawer_layout and left_drawer is set. It builds the drawer rows, and
 * DrawerItemClickListener then turns each tap into a screen launch, after gating it on GPS, speed
 * and vehicle state while the mode is on.
 */
package com.tallatix.android.app.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.tallatix.android.adapter.NavDrawerListAdapter;
import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.StationPlayerController;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.fragment.HondaSettingsFragment;
import com.tallatix.android.model.NavDrawerItem;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceFactory;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.util.DriverDistractionNotifier;
import com.tallatix.android.util.NetworkStateChangeNotifier;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.LocationUtils;
import com.tallatix.util.NetworkUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AhaBaseActionBarActivity extends AppCompatActivity implements NetworkStateChangeNotifier.OnNetworkStateChangeListener {

    private static final String TAG = AhaBaseActionBarActivity.class.getSimpleName();
    public DrawerLayout mDrawerLayout;
    public ListView mDrawerList;
    public ActionBarDrawerToggle mDrawerToggle;
    public NavDrawerListAdapter mNavDrawerAdapter;
    /**
     * Stays null until initializeNavigationDrawer fills it with one item per menu title.
     */
    public ArrayList<NavDrawerItem> mNavDrawerItems = null;
    /**
     * Built with this activity at construction, before onCreate runs. It receives the create,
     * start, resume, pause, stop, post-create, configuration and activity-result callbacks, but
     * not onDestroy or the instance-state calls.
     */
    protected final ActivityDelegate mActivityDelegate = new ActivityDelegate(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate: landscape when the UserSettings mode
        // flag is set, portrait otherwise. onStart and onResume request landscape again for that
        // mode but never force portrait.
        if (UserSettings.isHondaModeEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // Applies any user-overridden locale before the delegate's onCreate. onResume repeats this
        // every time the activity returns to the foreground.
        UserSettings.updateLocaleConfiguration(UserSettings.getOverriddenLocale());
        mActivityDelegate.onCreate();

        //Set custom font to ActionBar Title
        try {
            // getIdentifier returns 0 when the platform has no such id. findViewById then yields
            // null and the next call throws; the catch only logs, and the title keeps its default
            // style.
            int actionBarTitleResId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");

            TextView actionBarTitle = (TextView) getWindow().findViewById(actionBarTitleResId);
            actionBarTitle.setPadding(AppGlobals.Instance.convertDpToPixel(10.0F), 0, 0, 0);
            actionBarTitle.setTypeface(FontUtil.getOpenSansSemiBold(getAssets()));
        } catch (Exception ex) {
            Log.e(TAG, "Failed to obtain action bar title reference");
        }

        //Set padding for Up/Back button on ActionBar
        try {
            // Same lookup as for the title: if the platform Up view is missing or not an
            // ImageView, the exception is caught and only logged, so the button keeps its default
            // padding.
            int upBtnResId = Resources.getSystem().getIdentifier("up", "id", "android");

            ImageView upBtn = (ImageView) getWindow().findViewById(upBtnResId);
            upBtn.setPadding(AppGlobals.Instance.convertDpToPixel(18.0F), 0, 0, 0);
        } catch (Exception ex) {
            Log.e(TAG, "Failed to obtain action bar UP reference");
        }
    }

    @Override
    protected void onStart() {
        if (UserSettings.isHondaModeEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onStart();
        mActivityDelegate.onStart();
    }

    public static String readableFileSize(long size) {
        // Zero and negative sizes return the bare string "0" with no unit. Without this guard,
        // log10 of zero would be negative infinity.
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // digitGroups is the largest power of 1024 not above the size, found by taking log base
        // 1024 and truncating. For 1536, log10(1536)/log10(1024) ≈ 1.06 truncates to 1, and
        // 1536/1024 prints as "1.5 kB"; for 500 it is 0, giving "500 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024.0));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Called on every onResume; it only writes heap, native heap, memory class and PSS figures to
     * the debug log and changes no state.
     */
    void printMemoryStatistics() {
        long totalMemory = Runtime.getRuntime().totalMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        long max = Runtime.getRuntime().maxMemory();

        long nativeHeapSize = Debug.getNativeHeapAllocatedSize();

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();

        Log.d(TAG, "Memory-" + "TotalMemory(totalMemory) = " + readableFileSize(totalMemory) + " FreeMemory(freeMemory) - " + readableFileSize(freeMemory) + " MaxHeapSize(maxMemory) - " + readableFileSize(max) + " NativeHeapAllocated(getNativeHeapAllocatedSize) - " + readableFileSize(nativeHeapSize));

        // Headroom is the heap limit minus the used Java heap (total minus free) minus native
        // allocations. For example, 256 MB max, 40 MB used and 20 MB native gives 196 MB.
        long memoryLeft = max - (totalMemory - freeMemory) - nativeHeapSize;
        Log.d(TAG, "Memory-" + "MemoryAvailable(maxHeapSize - (heapSize - heapRemaining) - nativeUsage) - " + readableFileSize(memoryLeft));

        Log.d(TAG, "Memory-" + "MemoryClass Returned - " + memoryClass);

        android.os.Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);

        // Debug.MemoryInfo reports PSS and private dirty in kilobytes, so they are scaled to bytes
        // before readableFileSize formats them.
        long totalPss = memoryInfo.getTotalPss() * 1024;
        long totalPrivateDirty = memoryInfo.getTotalPrivateDirty() * 1024;

        Log.d(TAG, "Memory-" + "PSS = " + readableFileSize(totalPss) + " Memory-" + "Private Dirty = " + readableFileSize(totalPrivateDirty));
    }

    @Override
    protected void onResume() {
        if (UserSettings.isHondaModeEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
        printMemoryStatistics();

        UserSettings.updateLocaleConfiguration(UserSettings.getOverriddenLocale());
        // onPause removes this registration, so network callbacks reach this activity only while
        // it is resumed.
        NetworkStateChangeNotifier.Instance.addListener(this);
        Handler h = new Handler();
        // One second after resuming, Alerts.displayNetworkLostMessage is posted through a Handler
        // on the main thread; nothing here checks the connection first.
        h.postDelayed(new Runnable() {
            public void run() {
                Alerts.displayNetworkLostMessage(AhaBaseActionBarActivity.this);
            }
        }, 1000L);
        mActivityDelegate.onResume();
        // The factory flag is cleared before the launch so the restart fires once. NEW_TASK plus
        // CLEAR_TASK finishes every activity in the task and makes OnAppLaunchActivity its new
        // root.
        if (AhaServiceFactory.shouldClearActivityStack()) {
            AhaServiceFactory.setShouldClearActivityStack(false);
            Intent i = new Intent(getApplicationContext(), OnAppLaunchActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetworkStateChangeNotifier.Instance.removeListener(this);
        mActivityDelegate.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog Alerts holds when this activity is destroyed; onNetworkConnected calls
        // the same method when connectivity returns.
        Alerts.CloseHondaDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActivityDelegate.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mActivityDelegate.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mActivityDelegate.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delegate sees the item first, and only items it does not consume reach the default
        // handling.
        if (mActivityDelegate.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mActivityDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNetworkConnected() {
        Alerts.CloseHondaDialog();
    }

    @Override
    public void onNetworkDisconnected() {
        // runOnUiThread makes the dialog code run on the UI thread, whichever thread the notifier
        // calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alerts.displayNetworkLostMessage(AhaBaseActionBarActivity.this);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // An IllegalStateException while saving state is caught and logged instead of propagating.
        try {
            super.onSaveInstanceState(outState);
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException occurred");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void initializeNavigationDrawer() {
        // Titles and icons are paired by index, so both arrays must list their entries in the same
        // order. An icon entry that is not a resource yields id 0 through getResourceId's default.
        String[] navMenuTitles = getResources().getStringArray(R.array.nav_drawer_menu_items);
        TypedArray navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_menu_icons);
        mNavDrawerItems = new ArrayList<NavDrawerItem>();
        for (int i = 0; i < navMenuTitles.length; i++) {
            mNavDrawerItems.add(new NavDrawerItem(navMenuTitles[i], navMenuIcons.getResourceId(i, 0)));
        }
        // Recycled only after the loop has read every icon id; the TypedArray must not be read
        // after recycle.
        navMenuIcons.recycle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Locked closed, the drawer cannot be opened by swiping, only by code such as openDrawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setFocusableInTouchMode(false);
        // In the EU variant of the mode, the indicator is synced only when GPS is on and there is
        // either no location or a speed of at most 1.3888888 (Location speeds are in metres per
        // second). The Global check runs after this one, so a vehicle in running mode hides the
        // indicator even when the speed test passed.
        if (UserSettings.isHondaEUModeEnabled()) {
            if (LocationUtils.isGPSEnabled() && (LocationUtils.getLocation() == null || !(LocationUtils.getLocation().getSpeed() > 1.3888888F))) {
                mDrawerToggle.syncState();
            } else {
                mDrawerToggle.setDrawerIndicatorEnabled(false); // disables hamburger icon in nav bar
            }
            if (UserSettings.isHondaGlobalModeEnabled() && AhaApplication.isVehicleInRunningMode) {
                mDrawerToggle.setDrawerIndicatorEnabled(false); // disables hamburger icon in nav bar
            } else {
                mDrawerToggle.syncState();
            }
        }
        // Needs a left_drawer ListView in the current layout. NavDrawerListAdapter draws each row
        // from mNavDrawerItems, with dividers removed.
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mNavDrawerAdapter = new NavDrawerListAdapter(AhaBaseActionBarActivity.this, mNavDrawerItems);
        mDrawerList.setAdapter(mNavDrawerAdapter);
        mDrawerList.setDivider(null);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    }

    public void onBackPressedWithoutBeep() {
    }

    /**
     * In the mode, a tap is refused with a toast and the drawer closed when GPS is off, when the
     * last known speed exceeds 1.3888888, or when the Global variant reports the vehicle running.
     * Otherwise the handler dispatches on the row's displayed title compared with localised string
     * resources. Menu titles must match those strings exactly; otherwise the tap only sets the
     * settings flag and closes the drawer.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mDrawerList.setItemChecked(position, true);
            ALog.d(TAG, "Clicked on position : " + position);
            if (UserSettings.isHondaModeEnabled()) {
                if (!LocationUtils.isGPSEnabled()) {
                    Alerts.showToastAlert(R.string.gps_lockout_message);
                    mDrawerLayout.closeDrawers();
                    return;
                }
                if (DriverDistractionNotifier.Instance.getLastLocation() != null && DriverDistractionNotifier.Instance.getLastLocation().getSpeed() > 1.3888888F) {
                    Alerts.showToastAlert(R.string.speed_lockout_message);
                    mDrawerLayout.closeDrawers();
                    return;
                }
                if (UserSettings.isHondaGlobalModeEnabled() && AhaApplication.isVehicleInRunningMode) {
                    Alerts.showToastAlert(R.string.speed_lockout_message);
                    mDrawerLayout.closeDrawers();
                    return;
                }
            }
            // Set for every accepted tap, including logout and rows whose title matches no branch.
            NewStationPlayerImpl.getInstance().setIsSettingsMenuLaunched(true);
            TextView tvMenuTitle = (TextView) view.findViewById(R.id.menu_title);
            String title = tvMenuTitle.getText().toString();
            ALog.i(TAG, "Selected Option from Nav Menu is : " + title);
            // Read once before dispatch. The discover, settings, nearby and favourites branches
            // pause or stop a buffering or playing player before leaving, except that settings and
            // nearby open the mini player instead while the mode is on.
            PlaybackState playbackState = NewStationPlayerImpl.getInstance().getPlaybackState();
            if (title.equals(getResources().getString(R.string.discover))) {
                // The position is saved as the selected menu index before the network and session
                // checks, so it is stored even when nothing opens.
                UserSettings.setUserSelectedMenuIndex(position);
                if (NetworkUtils.isNetworkAvailable()) {
                    // Opening the station manager needs a non-null session in CONNECTED state;
                    // otherwise the tap is only logged. The RSM flag chooses
                    // startStationManagerHome or a web view on the session's station-manager URL.
                    if (SessionImpl.getInstance() != null && SessionState.CONNECTED.equals(SessionImpl.getInstance().getSessionState())) {
                        if ((playbackState == PlaybackState.PLAYBACK_STATE_BUFFERING) || (playbackState == PlaybackState.PLAYBACK_STATE_PLAYING)) {
                            StationPlayerController.pauseOrStopStationPlayer();
                        }
                        if (UserSettings.isRSMEnabled()) {
                            ActivityStarter.startStationManagerHome(AhaBaseActionBarActivity.this);
                        } else {
                            ActivityStarter.startStationManagerWebViewActivity(AhaBaseActionBarActivity.this, SessionImpl.getInstance().getSettings().getStationManagerUrl());
                        }
                    } else {
                        ALog.d(TAG, "Session is either null or Disconnected state.");
                    }
                } else {
                    ALog.d(TAG, "Network unavailable.");
                    Alerts.displayNetworkLostMessage(AhaBaseActionBarActivity.this);
                }
            } else if (title.equals(getResources().getString(R.string.settings))) {
                UserSettings.setUserSelectedMenuIndex(position);
                if (UserSettings.isHondaModeEnabled()) {
                    ActivityStarter.startMiniPlayerActivity(AhaBaseActionBarActivity.this, HondaSettingsFragment.class.getSimpleName());
                } else {
                    if ((playbackState == PlaybackState.PLAYBACK_STATE_BUFFERING) || (playbackState == PlaybackState.PLAYBACK_STATE_PLAYING)) {
                        StationPlayerController.pauseOrStopStationPlayer();
                    }
                    ActivityStarter.startSettingsActivity(AhaBaseActionBarActivity.this);
                }
            } else if (title.equals(getResources().getString(R.string.nearby_places))) {
                UserSettings.setUserSelectedMenuIndex(position);
                if (UserSettings.isHondaModeEnabled()) {
                    ActivityStarter.startMiniPlayerActivity(AhaBaseActionBarActivity.this, HondaSettingsFragment.class.getSimpleName());
                } else {
                    if ((playbackState == PlaybackState.PLAYBACK_STATE_BUFFERING) || (playbackState == PlaybackState.PLAYBACK_STATE_PLAYING)) {
                        StationPlayerController.pauseOrStopStationPlayer();
                    }
                    ActivityStarter.startNearby(AhaBaseActionBarActivity.this);
                }
            } else if (title.equals(getResources().getString(R.string.favourites))) {
                UserSettings.setUserSelectedMenuIndex(position);
                if ((playbackState == PlaybackState.PLAYBACK_STATE_BUFFERING) || (playbackState == PlaybackState.PLAYBACK_STATE_PLAYING)) {
                    StationPlayerController.pauseOrStopStationPlayer();
                }
                ActivityStarter.restartInitialActivity(AhaBaseActionBarActivity.this);
            } else if (title.equals(getResources().getString(R.string.logout))) {
                // Logout saves no menu index; it only shows the guest or regular confirmation
                // dialog, depending on guest mode.
                if (UserSettings.isGuestModeEnabled()) {
                    Alerts.showGuestLogOutAlertDialog(AhaBaseActionBarActivity.this);
                } else {
                    Alerts.showLogOutAlertDialog(AhaBaseActionBarActivity.this);
                }
            }
            // Reached by every accepted tap; refused taps have already closed the drawer and
            // returned.
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }
}
