/*
 * Builds Intents for the app's screens and for outside handlers (dialer, navigation, browser,
 * email), fills their extras, and starts them from a caller Activity or Context. Many screen
 * launchers finish the caller with RESULT_OK right after starting the next screen and override the
 * transition, so the back stack keeps one top-level screen. List and detail screens are
 * prefetched: RestProcessor starts the page or station-detail request before WidgetListActivity or
 * StationDetailActivity opens, using the same serverKey or path that goes into the extras. The two
 * startInitialActivity methods pick the landing screen from guest mode, the saved menu index,
 * whether the app service is running and the auto-resume station, and write the chosen index back
 * to UserSettings. Static fields (isLockScreenLaunched, isActivityAffinityRequired,
 * staticTabsList) carry state between calls and to started screens, and most outside intents fire
 * only after isIntentHandlerAvailable finds a matching activity.
 */
package com.tallatix.android.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.tallatix.IConstants;
import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.AuthenticationWebViewActivity;
import com.tallatix.android.app.activity.BrowserWebViewActivity;
import com.tallatix.android.bp.utils.ConnectedCarActivity;
import com.tallatix.android.app.activity.ContentInfoActivity;
import com.tallatix.android.app.activity.DownloadsActivity;
import com.tallatix.android.app.activity.LinkedServicesActivity;
import com.tallatix.android.app.activity.MainActivity;
import com.tallatix.android.app.activity.MyAhaActivity;
import com.tallatix.android.app.activity.NearByActivity;
import com.tallatix.android.app.activity.NearByListActivity;
import com.tallatix.android.app.activity.PlayerActivity;
import com.tallatix.android.app.activity.SettingsActivity;
import com.tallatix.android.app.activity.SettingsWebViewActivity;
import com.tallatix.android.app.activity.ShoutCountdownActivity;
import com.tallatix.android.app.activity.SlacherDialogActivity;
import com.tallatix.android.app.activity.StationDetailActivity;
import com.tallatix.android.app.activity.StationManagerWebViewActivity;
import com.tallatix.android.app.activity.WidgetListActivity;
import com.tallatix.android.app.activity.honda.HondaCreateUserActivity;
import com.tallatix.android.app.activity.honda.MiniPlayerActivity;
import com.tallatix.android.app.util.AhaConstants;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.StationPlayerController;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.util.DriverDistractionNotifier;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationModel;
import com.tallatix.model.TabListItem;
import com.tallatix.rest.RestProcessor;
import com.tallatix.util.ApiEndPointUtil;
import com.tallatix.util.StationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the methods directly and the flags below are shared by
 * the whole process rather than by one instance.
 */
public class ActivityStarter implements IConstants, AhaConstants
{

    /**
     * Guard for startConnectedCarActivity: while it is true, further calls return before building
     * an Intent, so repeated triggers open that screen only once. It is public, so other code can
     * read or clear it.
     */
    public static boolean isLockScreenLaunched = false;

    private static final String TAG = "ActivityStarter";
    /**
     * Extra key under which startDownloadsActivity(Activity, int) passes the station-group number
     * to DownloadsActivity.
     */
    public static final String EXTRA_AUDIOBOOK_OR_PODCAST = "download_station_group";
    /**
     * Broadcast action used by the global-mode branch of startDefaultNavigation; that intent is
     * also limited to the navigation package set beside it.
     */
    private static final String HGT_MAP_ACTION = "com.ralvivia.displayaudio.navi.action.SET_ROUTE";

    /**
     * One-shot flag read by startPresets: when true it adds FLAG_ACTIVITY_NEW_TASK to that single
     * launch and resets itself to false, so the next call uses the plain launch again.
     */
    public static boolean isActivityAffinityRequired = false;

    public static boolean isNavigationFromWelcomeScreens = false;

    /**
     * Tab list handed to LinkedServicesActivity through this shared static instead of the Intent;
     * startLinkedServicesActivity clears and refills it on each call, so it holds only the latest
     * launch's tabs.
     */
    public  static  List<TabListItem> staticTabsList =new ArrayList<>();

    /**
     * Starts the preset list from an Intent the caller built (the startInitialActivity methods
     * pass a MainActivity intent with isLaunch set), then finishes the caller with RESULT_OK. The
     * slide pair is set after finish so it covers this screen change, while
     * FLAG_ACTIVITY_NO_ANIMATION drops the new activity's default window animation.
     */
    public static void startPresets(Activity activity, Intent presetActivityIntent)
    {
        // Records 0 as the station-page transition index; the Featured and Nearby launches write 1
        // instead.
        UserSettings.setStationPageTransitionIndex(0);
        presetActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        presetActivityIntent.putExtra("com.tallatix.android.app.stationListType", "Presets");
        if(isActivityAffinityRequired)
        {
            // Cleared before the launch so only this one launch gets the new-task flag.
            isActivityAffinityRequired = false;
            presetActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(presetActivityIntent);
        }
        else
        {
            activity.startActivity(presetActivityIntent);
        }
        if (activity != null) {
            // RESULT_OK goes to whichever activity started the caller for a result; finish removes
            // the caller so Back does not return to it. The same three steps close most launchers
            // in this class.
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
            activity.overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);
        }
    }

    /**
     * Opens MainActivity on its Featured list without finishing the caller, so Back returns to it;
     * no flags or transitions are changed.
     */
    public static void startFeatured(Activity activity)
    {
        Intent i = new Intent(activity, MainActivity.class);
        i.putExtra("com.tallatix.android.app.stationListType", "Featured");
        UserSettings.setStationPageTransitionIndex(1);
        activity.startActivity(i);
    }

    /**
     * Opens the nearby screen with the home animation suppressed and replaces the caller, using
     * the same slide pair as startPresets.
     */
    public static void startNearby(Activity activity)
    {
        UserSettings.setStationPageTransitionIndex(1);
        Intent i = new Intent(activity, NearByActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("com.tallatix.android.app.stationListType", "Nearby");
        i.putExtra("com.tallatix.android.app.isHomeAnimationNotRequired", true);
        activity.startActivity(i);
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
            activity.overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);
        }
    }

    /**
     * Same launch as startNearby, but overridePendingTransition(0, 0) removes the transition so
     * the switch is instant.
     */
    public static void startNearbyWithoutAnimation(Activity activity)
    {
        UserSettings.setStationPageTransitionIndex(1);
        Intent i = new Intent(activity, NearByActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("com.tallatix.android.app.stationListType", "Nearby");
        i.putExtra("com.tallatix.android.app.isHomeAnimationNotRequired", true);
        activity.startActivity(i);
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Replaces the caller with DownloadsActivity; zero-animation overrides are applied both before
     * the start and after finish, so neither step animates.
     */
    public static void startDownloadsActivity(Activity activity)
    {
        Intent i = new Intent(activity, DownloadsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.overridePendingTransition(0, 0);
        activity.startActivity(i);
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    // Starts DownloadsActivity for result, passing the selected station group
    public static void startDownloadsActivity(Activity activity, int fromStationGroup)
    {
        Intent i = new Intent(activity, DownloadsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra(EXTRA_AUDIOBOOK_OR_PODCAST, fromStationGroup);
        activity.overridePendingTransition(0, 0);
        // Request code 10 routes the result to the caller's onActivityResult; the caller is not
        // finished, and setResult only prepares RESULT_OK for when it later finishes.
        // startPlayerActivityForResult uses the same code 10.
        activity.startActivityForResult(i, 10);
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Opens the station-manager web view for a result with request code 106; the page address
     * travels in the url extra.
     */
    public static void startStationManagerWebViewActivity(Activity activity, String siteUrl)
    {
        Intent i = new Intent(activity, StationManagerWebViewActivity.class);
        i.putExtra("com.tallatix.android.app.url", siteUrl);
        activity.startActivityForResult(i, 106);
    }

    /**
     * Opens the in-app browser page for the given URL with no result expected.
     */
    public static void startWebViewActivity(Activity activity, String siteUrl)
    {
        Intent i = new Intent(activity, BrowserWebViewActivity.class);
        i.putExtra("com.tallatix.android.app.url", siteUrl);
        activity.startActivity(i);
    }

    /**
     * Same browser activity but for a result; requestCode is both the Android request code and an
     * extra the page's activity can read, and filterHeaderText is passed for its header.
     */
    public static void startWebViewActivityForResult(Activity activity, String siteUrl, int requestCode,String filterHeaderText)
    {
        Intent i = new Intent(activity, BrowserWebViewActivity.class);
        i.putExtra("com.tallatix.android.app.url", siteUrl);
        i.putExtra("com.tallatix.android.app.requestCode", requestCode);
        i.putExtra("com.tallatix.android.app.filtersHeader",filterHeaderText);
        activity.startActivityForResult(i,requestCode);
    }

    /**
     * When the first UserSettings mode check is true, playback is paused or stopped before the
     * settings page opens. requestCode is sent both as an extra and as the result code.
     */
    public static void startSettingsWebViewActivity(Activity activity, String siteUrl,
            int requestCode)
    {
        if (UserSettings.isHondaModeEnabled()) {
            StationPlayerController.pauseOrStopStationPlayer();
        }
        Intent i = new Intent(activity, SettingsWebViewActivity.class);
        i.putExtra("com.tallatix.android.app.url", siteUrl);
        i.putExtra("com.tallatix.android.app.requestCode", requestCode);
        activity.startActivityForResult(i,requestCode);
    }

    /**
     * Like startSettingsWebViewActivity, plus titleId, a resource id, in the webPageRoot extra.
     */
    public static void startSettingsWebViewActivityWithHeader(Activity activity, String siteUrl,
            int requestCode, int titleId)
    {
        if (UserSettings.isHondaModeEnabled()) {
            StationPlayerController.pauseOrStopStationPlayer();
        }
        Intent i = new Intent(activity, SettingsWebViewActivity.class);
        i.putExtra("com.tallatix.android.app.url", siteUrl);
        i.putExtra("com.tallatix.android.app.requestCode", requestCode);
        i.putExtra("com.tallatix.android.app.webPageRoot", titleId);
        activity.startActivityForResult(i,requestCode);
    }

    /**
     * Convenience overload that uses request code 0.
     */
    public static void startSettingsWebViewActivity(Activity activity, String siteUrl)
    {
        startSettingsWebViewActivity(activity, siteUrl, 0);
    }

    /**
     * Uses request code 0 and adds the title resource id.
     */
    public static void startSettingsWebViewActivityWithTitle(Activity activity, String siteUrl,
            int titleId)
    {
        startSettingsWebViewActivityWithHeader(activity, siteUrl, 0, titleId);
    }

    /**
     * Clears all WebView cookies before opening the authentication page, so sign-in starts without
     * an earlier session's cookies; startPlayerActivity(Activity, Station) calls this for stations
     * that need outside sign-in.
     */
    public static void startAuthenticationWebViewActivity(Activity activity, String siteUrl)
    {
        removeCookies(activity);
        Intent i = new Intent(activity, AuthenticationWebViewActivity.class);
        i.putExtra("com.tallatix.android.app.url", siteUrl);
        activity.startActivity(i);
    }

    /**
     * Below Lollipop, cookies are removed through a CookieSyncManager sync session around the
     * synchronous removeAllCookie. From Lollipop on, removeSessionCookies and removeAllCookies run
     * asynchronously with a null callback, so cookies can still exist briefly after this returns.
     */
    @SuppressWarnings("deprecation")
    public static void removeCookies(Activity activity)
    {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(activity);
            cookieSyncMngr.startSync();
            CookieManager.getInstance().removeAllCookie();
            cookieSyncMngr.stopSync();
        }
        else {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookies(null);
        }
    }

    /**
     * Rebuilds the task with the presets screen at its root and the MyAha list on top, then starts
     * MyAha playback 250 ms later. new Handler() binds to the calling thread's Looper, so this
     * must run on a thread that has one, normally the main thread.
     */
    public static void startMyAhaAbovePresetsActivity(Activity activity)
    {
        ALog.i(TAG, "startMyAhaAbovePresetsActivity");
        // Start an Aha preset list activity
        final Intent presetActivityIntent = new Intent(activity, MainActivity.class);
        presetActivityIntent.putExtra("com.tallatix.android.app.isLaunch", true);
        ALog.i(TAG, "Starting preset Activity");
        UserSettings.setStationPageTransitionIndex(0);
        presetActivityIntent.putExtra("com.tallatix.android.app.stationListType", "Presets");
        // setFlags replaces any earlier flags, so it must come before addFlags; swapping the two
        // would drop NEW_TASK and CLEAR_TASK. CLEAR_TASK finishes every activity already in the
        // task, the caller included.
        presetActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        presetActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(presetActivityIntent);

        // Clears the player's current content before the delayed playback below is scheduled.
        NewStationPlayerImpl.getInstance().setCurrentContent(null);

        // Start an Aha MyAha list activity
        final Intent myAhaActivityIntent = new Intent(activity, MyAhaActivity.class);
        myAhaActivityIntent.putExtra("com.tallatix.android.app.launchWithSessionRefresh", true);
        ALog.i(TAG, "Starting MyAha Activity");
        activity.startActivity(myAhaActivityIntent);

        // Index 2 is the value the startInitialActivity methods map to the presets landing branch.
        UserSettings.setUserSelectedMenuIndex(2);

        // Play the MyAha station after a short delay
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Playback runs only when the session, its settings and the MyAha station-manager
                // id all exist; if any is null the delayed task does nothing.
                if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null
                        && SessionImpl.getInstance().getSettings().getMyAhaSMId() != null)
                {
                    final StationImpl myAhaSSMStation = StationManagerImpl.Instance.getBySmId(
                            SessionImpl.getInstance()
                                    .getSettings()
                                    .getMyAhaSMId());

                    NewStationPlayerImpl.getInstance().mLatestStationId = myAhaSSMStation.getStationId();
                    NewStationPlayerImpl.getInstance().playStation(myAhaSSMStation, true);
                }
            }
        }, 250L);

    }

    /**
     * Chooses the landing screen. In guest mode the saved menu index decides: 1 categories, 3
     * history, 0, 2 or 4 presets, 5 nearby, 6 settings, and any other value starts nothing.
     * Otherwise, when the app service is not running, favourites and the auto-resume station
     * choose between presets and the categories list; when it is running, only the connected-car
     * screen can open, and only if the lock screen is enabled.
     */
    public static void startInitialActivity(Activity activity)
    {
        ALog.i(TAG, "startInitialActivity");
        if (UserSettings.isGuestModeEnabled()) {
            ALog.i(TAG, "isGuestModeEnabled");
            if(UserSettings.getUserSelectedMenuIndex() == 1) {
                UserSettings.setUserSelectedMenuIndex(1);
                startWidgetListActivityForGuest(activity, ApiEndPointUtil.getCategoriesPageHomeUrlText(), null, "");
            }
            else if(UserSettings.getUserSelectedMenuIndex() == 3)
            {
                UserSettings.setUserSelectedMenuIndex(3);
                startWidgetListActivityForGuest(activity, ApiEndPointUtil.getHistoryHomeUrlText(), null, "");
            }
            else if(UserSettings.getUserSelectedMenuIndex() == 2 || UserSettings.getUserSelectedMenuIndex() == 4 || UserSettings.getUserSelectedMenuIndex() == 0)
            {
                // Indexes 0 and 4 are stored as 2, so the next launch takes this same presets
                // branch.
                UserSettings.setUserSelectedMenuIndex(2);
                // Start an Aha landing activity
                final Intent presetActivityIntent = new Intent(activity, MainActivity.class);
                presetActivityIntent.putExtra("com.tallatix.android.app.isLaunch", true);
                startPresets(activity, presetActivityIntent);
            } else if(UserSettings.getUserSelectedMenuIndex() == 5)
            {
                // The nearby and settings branches leave the saved index unchanged.
                startNearby(activity);
            }
            else if(UserSettings.getUserSelectedMenuIndex() == 6)
            {
                activity.startActivity(new Intent(activity, SettingsActivity.class));
            }

        }
        else if (!AppGlobals.Instance.isAhaAppServiceRunning()) {

            // With no favourites there is nothing to resume, so the categories list becomes the
            // landing screen.
            if (!UserSettings.isFavouriteStationsEmpty()) {
                ALog.i(TAG, "isFavouriteStationsEmpty is false");
                // The saved auto-resume record is turned into a StationImpl; a null record leaves
                // station null and falls through to the categories list.
                StationModel stationDB = StationModelDao.Instance.getAutoResumePlaybackStation();
                StationImpl station = null;
                if (null != stationDB) {
                    station = StationUtil.stationImplFrom(stationDB);

                }
                if (null != station) {
                    ALog.i(TAG, "stationDB is NOT null");

                    boolean playExplicit;
                    // The live session's explicit-content setting wins; the locally saved
                    // preference is used only when no session or settings object exists yet.
                    if (SessionImpl.getInstance() != null && SessionImpl.getInstance()
                            .getSettings() != null) {
                        playExplicit = SessionImpl.getInstance().getSettings().isPlayExplicit();
                    }
                    else {
                        playExplicit = UserSettings.isExplicitContentAllowed();
                    }

                    // && binds tighter than ||, so the test reads: sign-in required, or (station
                    // explicit and explicit not allowed), or location-based class. Example: a
                    // non-explicit station of another class with state OK fails all three and
                    // opens presets; the same station flagged explicit with playExplicit false
                    // opens the categories list.
                    if (station.getExternalAppState() == StationAuthState.REQUIRED
                            || stationDB.isExplicit() && (!playExplicit)
                            || StationClass.LBS.equals(station.getStationClass())) {
                        startWidgetListActivityForGuest(activity, ApiEndPointUtil.getCategoriesPageHomeUrlText(), null, "");
                        UserSettings.setUserSelectedMenuIndex(1);
                        // finishAffinity closes the caller and the activities below it in the task
                        // that share its affinity, leaving the widget list just started.
                        ActivityCompat.finishAffinity(activity);
                    }
                    else {
                        // Start an Aha preset list activity
                        final Intent presetActivityIntent = new Intent(activity,
                                MainActivity.class);
                        presetActivityIntent
                                .putExtra("com.tallatix.android.app.isLaunch", true);
                        ALog.i(TAG, "Starting preset Activity");
                        startPresets(activity, presetActivityIntent);
                        UserSettings.setUserSelectedMenuIndex(2);
                    }
                }
                else {
                    ALog.i(TAG, "stationDB is null");
                    startWidgetListActivityForGuest(activity, ApiEndPointUtil.getCategoriesPageHomeUrlText(), null, "");
                    UserSettings.setUserSelectedMenuIndex(1);
                    ActivityCompat.finishAffinity(activity);
                }
            }
            else {
                ALog.i(TAG, "isFavouriteStationsEmpty is true");
                startWidgetListActivityForGuest(activity, ApiEndPointUtil.getCategoriesPageHomeUrlText(), null, "");
                UserSettings.setUserSelectedMenuIndex(1);
                ActivityCompat.finishAffinity(activity);
            }
        }
        else {
            // With the app service running no normal screen is started; only the connected-car
            // screen may open.
            if (UserSettings.isLockScreenEnabled()) {
                ALog.i(TAG, "Starting ConnectedCarActivity from startInitialActivity");
                startConnectedCarActivity(activity);
            }
            else {
                ALog.i(TAG, "LockScreen is not enabled");
            }
        }
    }
    /**
     * Variant of startInitialActivity for the sign-in and sign-up flow, with the same decision
     * tree. In the guest categories and history branches and the non-guest fallbacks it also
     * removes the old screens: from Jelly Bean on with finishAffinity, on older releases with
     * finish(), mostly after a clear-task launch.
     */
    public static void startInitialActivityFromSiginSigUp(Activity activity) {
        ALog.i(TAG, "startInitialActivity");
        if (UserSettings.isGuestModeEnabled()) {
            ALog.i(TAG, "isGuestModeEnabled");
            if (UserSettings.getUserSelectedMenuIndex() == 1) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    UserSettings.setUserSelectedMenuIndex(1);
                    startWidgetListActivityForGuest(activity, ApiEndPointUtil.getCategoriesPageHomeUrlText(), null, "");
                    ActivityCompat.finishAffinity(activity);
                } else {
                    UserSettings.setUserSelectedMenuIndex(1);
                    startWidgetListActivityForGuestForSiginSiginUp(activity, ApiEndPointUtil.getCategoriesPageHomeUrlText(), null, "");
                    activity.finish();
                }
            } else if (UserSettings.getUserSelectedMenuIndex() == 3) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    UserSettings.setUserSelectedMenuIndex(3);
                    startWidgetListActivityForGuest(activity, ApiEndPointUtil.getHistoryHomeUrlText(), null, "");
                    ActivityCompat.finishAffinity(activity);
                } else {
                    UserSettings.setUserSelectedMenuIndex(3);
                    startWidgetListActivityForGuest(activity, ApiEndPointUtil.getHistoryHomeUrlText(), null, "");
                    activity.finish();
                }
            } else if (UserSettings.getUserSelectedMenuIndex() == 2 || UserSettings.getUserSelectedMenuIndex() == 4 || UserSettings.getUserSelectedMenuIndex() == 0) {
                UserSettings.setUserSelectedMenuIndex(2);
                // Start an Aha landing activity
                final Intent presetActivityIntent = new Intent(activity, MainActivity.class);
                presetActivityIntent.putExtra("com.tallatix.android.app.isLaunch", true);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startPresets(activity, presetActivityIntent);
                } else {
                    // setFlags runs before startPresets adds NO_ANIMATION, so the presets screen
                    // starts a fresh task that discards the sign-in screens.
                    presetActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startPresets(activity, presetActivityIntent);
                    activity.finish();
                }
            } else if (UserSettings.getUserSelectedMenuIndex() == 5) {
                startNearby(activity);
            } else if (UserSettings.getUserSelectedMenuIndex() == 6) {
                activity.startActivity(new Intent(activity, SettingsActivity.class));
            }

        }
        else if (!AppGlobals.Instance.isAhaAppServiceRunning()) {

            if (!UserSettings.isFavouriteStationsEmpty()) {
                ALog.i(TAG, "isFavouriteStationsEmpty is false");
                StationModel stationDB = StationModelDao.Instance.getAutoResumePlaybackStation();
                StationImpl station = null;
                if (null != stationDB) {
                    station = StationUtil.stationImplFrom(stationDB);

                }
                if (null != station) {
                    ALog.i(TAG, "stationDB is NOT null");

                    boolean playExplicit;
                    if (SessionImpl.getInstance() != null && SessionImpl.getInstance()
                            .getSettings() != null) {
                        playExplicit = SessionImpl.getInstance().getSettings().isPlayExplicit();
                    }
                    else {
                        playExplicit = UserSettings.isExplicitContentAllowed();
                    }

                    // Same three-part test as in startInitialActivity: sign-in required, explicit
                    // content not allowed, or location-based class sends the user to the
                    // categories list.
                    if (station.getExternalAppState() == StationAuthState.REQUIRED
                            || stationDB.isExplicit() && (!playExplicit)
                            || StationClass.LBS.equals(station.getStationClass())) {
                        startWidgetListActivityForGuest(activity, ApiEndPointUtil.getCategoriesPageHomeUrlText(), null, "");
                        UserSettings.setUserSelectedMenuIndex(1);
                        ActivityCompat.finishAffinity(activity);
                    }
                    else {
                        // Start an Aha preset list activity
                        final Intent presetActivityIntent = new Intent(activity,
                                MainActivity.class);
                        presetActivityIntent
                                .putExtra("com.tallatix.android.app.isLaunch", true);
                        ALog.i(TAG, "Starting preset Activity");
                        startPresets(activity, presetActivityIntent);
                        UserSettings.setUserSelectedMenuIndex(2);
                    }
                }
                else {
                    ALog.i(TAG, "stationDB is null");
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        startWidgetListActivityForGuest(activity, ApiEndPointUtil.getCategoriesPageHomeUrlText(), null, "");
                        UserSettings.setUserSelectedMenuIndex(1);
                        ActivityCompat.finishAffinity(activity);
                    } else {
                        startWidgetListActivityForGuestForSiginSiginUp(activity, ApiEndPointUtil.getCategoriesPageHomeUrlText(), null, "");
                        UserSettings.setUserSelectedMenuIndex(1);
                        activity.finish();
                    }
                }
            }
            else {
                ALog.i(TAG, "isFavouriteStationsEmpty is true");
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startWidgetListActivityForGuest(activity, ApiEndPointUtil.getCategoriesPageHomeUrlText(), null, "");
                    UserSettings.setUserSelectedMenuIndex(1);
                    ActivityCompat.finishAffinity(activity);
                } else {
                    startWidgetListActivityForGuestForSiginSiginUp(activity, ApiEndPointUtil.getCategoriesPageHomeUrlText(), null, "");
                    UserSettings.setUserSelectedMenuIndex(1);
                    activity.finish();
                }
            }
        }
        else {
            if (UserSettings.isLockScreenEnabled()) {
                ALog.i(TAG, "Starting ConnectedCarActivity from startInitialActivity");
                startConnectedCarActivity(activity);
            }
            else {
                ALog.i(TAG, "LockScreen is not enabled");
            }
        }
    }

    /**
     * Opens the widget list as the root of a new task, since NEW_TASK with CLEAR_TASK finishes the
     * task's existing activities; startInitialActivityFromSiginSigUp uses it below Jelly Bean
     * instead of finishAffinity. The page request for serverKey starts before the activity, so it
     * runs while the activity opens.
     */
    public static void startWidgetListActivityForGuestForSiginSiginUp(Activity activity, String serverKey, String search, String discoveryId) {
        {
            RestProcessor.Instance.getWidgetsPageAsync(serverKey);

            final Bundle stationListHandlerBundle = new Bundle();
            stationListHandlerBundle.putString("com.tallatix.android.app.serverKey", serverKey);
            stationListHandlerBundle.putString("com.tallatix.android.app.search", search);
            stationListHandlerBundle.putString("com.tallatix.android.app.discoveryHeader", discoveryId);
            stationListHandlerBundle.putBoolean("com.tallatix.android.app.isHomeAnimationNotRequired", true);
            final Intent intent = new Intent(activity, WidgetListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtras(stationListHandlerBundle);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);
        }

    }

    /**
     * Returns to MainActivity: CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the
     * task, hands it this intent and finishes the activities above it, instead of stacking a new
     * copy. The caller is then finished with no transition.
     */
    public static void restartInitialActivity(Activity activity)
    {
        Intent i = new Intent(activity, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("com.tallatix.android.app.isHomeAnimationNotRequired", true);
        UserSettings.setStationPageTransitionIndex(0);
        activity.startActivity(i);
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Same return to MainActivity, but the caller is not finished here; CLEAR_TOP still finishes
     * it when it sits above MainActivity in the same task.
     */
    public static void restartInitialActivityByNotFinishingCurrentActivity(Activity activity)
    {
        Intent i = new Intent(activity, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("com.tallatix.android.app.isHomeAnimationNotRequired", true);
        UserSettings.setStationPageTransitionIndex(0);
        activity.startActivity(i);
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Opens the mini player with only the fragment-name extra.
     */
    public static void startMiniPlayerActivity(Activity activity, String mFragment )
    {
        Intent i = new Intent(activity, MiniPlayerActivity.class);
        i.putExtra("com.tallatix.android.app.fragmentName", mFragment);
        activity.startActivity(i);
    }

    /**
     * Adds a station id extra to the mini-player launch.
     */
    public static void startMiniPlayerActivity(Activity activity,String mFragment, String stationId)
    {
        Intent i = new Intent(activity, MiniPlayerActivity.class);
        i.putExtra("com.tallatix.android.app.fragmentName", mFragment);
        i.putExtra("com.tallatix.android.app.stationId", stationId);
        activity.startActivity(i);
    }

    /**
     * Opens ConnectedCarActivity at most once while isLockScreenLaunched stays true; the flag is
     * set before the launch, so a second call in the meantime returns early. Every branch adds
     * FLAG_ACTIVITY_NEW_TASK, which lets a non-Activity Context start the screen.
     */
    public static void startConnectedCarActivity(Context context) {

        ALog.i(TAG, "startConnectedCarActivity::" + isLockScreenLaunched);
        if(isLockScreenLaunched)
            return;
        isLockScreenLaunched = true;
        Intent intent = new Intent(context, ConnectedCarActivity.class);
        if(BPService.getInstance().getSALConnState()){
            ALog.i(TAG, "SAL Connection");
            // check is app in foreground
            if(((AhaApplication) BPService.getInstance().getApplication()).isAppInForeground()){
                ALog.i(TAG, "App is in foreground");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }else{
                ALog.i(TAG, "App is in background");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Standard widget list launch: prefetches the page for serverKey, passes serverKey, search and
     * the discovery header, and keeps the home animation (flag false). The caller stays on the
     * back stack.
     */
    public static void startWidgetListActivity(Activity activity, String serverKey, String search, String discoveryId)
    {
        {
            RestProcessor.Instance.getWidgetsPageAsync(serverKey);

            final Bundle stationListHandlerBundle = new Bundle();
            stationListHandlerBundle.putString("com.tallatix.android.app.serverKey", serverKey);
            stationListHandlerBundle.putString("com.tallatix.android.app.search", search);
            stationListHandlerBundle.putString("com.tallatix.android.app.discoveryHeader", discoveryId);
            stationListHandlerBundle.putBoolean("com.tallatix.android.app.isHomeAnimationNotRequired",false);
            final Intent intent = new Intent(activity, WidgetListActivity.class);
            intent.putExtras(stationListHandlerBundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Widget list variant that also carries launchWidgetsNotHeader and the page name in the
     * widgetNameId extra.
     */
    public static void startWidgetListActivityForHondaEU(Activity activity, String serverKey, String search, String discoveryId,String pageName,  boolean launchWidgetsNotHeader)
    {
        RestProcessor.Instance.getWidgetsPageAsync(serverKey);
        final Bundle stationListHandlerBundle = new Bundle();
        stationListHandlerBundle.putString("com.tallatix.android.app.serverKey", serverKey);
        stationListHandlerBundle.putString("com.tallatix.android.app.search", search);
        stationListHandlerBundle.putString("com.tallatix.android.app.discoveryHeader", discoveryId);
        stationListHandlerBundle.putBoolean("com.tallatix.android.app.isHomeAnimationNotRequired",false);
        stationListHandlerBundle.putBoolean("com.tallatix.android.app.launchWidgetsNotHeader", launchWidgetsNotHeader);
        stationListHandlerBundle.putString("com.tallatix.android.app.widgetNameId",pageName);

        final Intent intent = new Intent(activity, WidgetListActivity.class);
        intent.putExtras(stationListHandlerBundle);
        activity.startActivity(intent);
    }

    /**
     * Like startWidgetListActivity but with the home animation suppressed and a slide-in
     * transition. The caller is not finished, so callers such as startInitialActivity follow with
     * finishAffinity when the old screens must go.
     */
    public static void startWidgetListActivityForGuest(Activity activity, String serverKey, String search, String discoveryId)
    {
        {
            RestProcessor.Instance.getWidgetsPageAsync(serverKey);

            final Bundle stationListHandlerBundle = new Bundle();
            stationListHandlerBundle.putString("com.tallatix.android.app.serverKey", serverKey);
            stationListHandlerBundle.putString("com.tallatix.android.app.search", search);
            stationListHandlerBundle.putString("com.tallatix.android.app.discoveryHeader", discoveryId);
            stationListHandlerBundle.putBoolean("com.tallatix.android.app.isHomeAnimationNotRequired", true);
            final Intent intent = new Intent(activity, WidgetListActivity.class);
            intent.putExtras(stationListHandlerBundle);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);
        }

    }

    /**
     * Widget list opened as a history page with isHistoryPage true; the home-animation extra is
     * left unset.
     */
    public static void startHistoryActivity(Activity activity, String serverKey, String search, String discoveryId)
    {
        RestProcessor.Instance.getWidgetsPageAsync(serverKey);
        final Bundle stationListHandlerBundle = new Bundle();
        stationListHandlerBundle.putString("com.tallatix.android.app.serverKey", serverKey);
        stationListHandlerBundle.putString("com.tallatix.android.app.search", search);
        stationListHandlerBundle.putString("com.tallatix.android.app.discoveryHeader", discoveryId);
        stationListHandlerBundle.putBoolean("com.tallatix.android.app.isHistoryPage", true);

        final Intent intent = new Intent(activity, WidgetListActivity.class);
        intent.putExtras(stationListHandlerBundle);
        activity.startActivity(intent);
    }
    /**
     * Starts from MyAha section stationList
     */
    public static void startWidgetListActivityFromMyAha(Activity activity, String serverKey, String search, String discoveryId,String pagename)
    {
        // Request code 113 routes the result to the caller's onActivityResult; LaunchFromMyAha and
        // the page name go to WidgetListActivity as extras.
        RestProcessor.Instance.getWidgetsPageAsync(serverKey);

        final Bundle stationListHandlerBundle = new Bundle();
        stationListHandlerBundle.putString("com.tallatix.android.app.serverKey", serverKey);
        stationListHandlerBundle.putString("com.tallatix.android.app.search", search);
        stationListHandlerBundle.putString("com.tallatix.android.app.discoveryHeader", discoveryId);
        stationListHandlerBundle.putString("com.tallatix.android.app.stationListAddedMyAha", pagename);
        stationListHandlerBundle.putBoolean("com.tallatix.android.app.LaunchFromMyAha",true);
        stationListHandlerBundle.putBoolean("com.tallatix.android.app.isHomeAnimationNotRequired", true);
        final Intent intent = new Intent(activity, WidgetListActivity.class);
        intent.putExtras(stationListHandlerBundle);
        activity.startActivityForResult(intent,113);
    }

    /**
     * Same as startWidgetListActivityFromMyAha but without the home-animation extra and with the
     * transition removed; it also uses request code 113.
     */
    public static void startWidgetListActivityForMyAha(Activity activity, String serverKey, String search, String discoveryId,String pagename)
    {
        RestProcessor.Instance.getWidgetsPageAsync(serverKey);

        final Bundle stationListHandlerBundle = new Bundle();
        stationListHandlerBundle.putString("com.tallatix.android.app.serverKey", serverKey);
        stationListHandlerBundle.putString("com.tallatix.android.app.search", search);
        stationListHandlerBundle.putString("com.tallatix.android.app.discoveryHeader", discoveryId);
        stationListHandlerBundle.putString("com.tallatix.android.app.stationListAddedMyAha", pagename);
        stationListHandlerBundle.putBoolean("com.tallatix.android.app.LaunchFromMyAha",true);
        final Intent intent = new Intent(activity, WidgetListActivity.class);
        intent.putExtras(stationListHandlerBundle);
        activity.startActivityForResult(intent,113);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Widget list for a linked service: marks a logo as available and passes its image URL, with
     * no window animation.
     */
    public static void startWidgetListActivityWithImageURL(Activity activity, String serverKey, String search, String discoveryId, String url)
    {
        RestProcessor.Instance.getWidgetsPageAsync(serverKey);

        final Bundle stationListHandlerBundle = new Bundle();
        stationListHandlerBundle.putString("com.tallatix.android.app.serverKey", serverKey);
        stationListHandlerBundle.putString("com.tallatix.android.app.search", search);
        stationListHandlerBundle.putString("com.tallatix.android.app.discoveryHeader", discoveryId);
        stationListHandlerBundle.putBoolean("com.tallatix.android.app.isLogoAvailable",true);
        stationListHandlerBundle.putString("com.tallatix.android.app.linkedServiceImageURL",url);

        final Intent intent = new Intent(activity, WidgetListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtras(stationListHandlerBundle);
        activity.startActivity(intent);
    }

    /**
     * Opens the linked-services screen, or does nothing when context is null. Tabs go through
     * staticTabsList rather than the Bundle, and tabsList must be non-null because addAll reads
     * it. It uses the reverse slide pair, pulling in from the left.
     */
    public static void startLinkedServicesActivity(Activity context, String serverKey, String serviceImageUrl,
                                                   List<TabListItem> tabsList, String tabName, String pageBaseUrl, boolean isTopLevelTab, String linkedServiceHeader)
    {
        if (context == null) return;
        Intent intent = new Intent(context, LinkedServicesActivity.class);

        Bundle stationListHandlerBundle = new Bundle();
        stationListHandlerBundle.putString("com.tallatix.android.app.serverKey", serverKey);
        stationListHandlerBundle.putString("com.tallatix.android.app.linkedServiceImageURL",serviceImageUrl);
        stationListHandlerBundle.putString("com.tallatix.android.app.linkedServiceHeader",linkedServiceHeader);
        if(staticTabsList != null){
        staticTabsList.clear();
        staticTabsList.addAll(tabsList);}
        stationListHandlerBundle.putString("com.tallatix.android.app.tabName", tabName);
        // This key is a bare string, unlike the package-prefixed keys beside it, so the receiver
        // must read exactly PAGE_BASE_URL.
        stationListHandlerBundle.putString("PAGE_BASE_URL", pageBaseUrl);
        stationListHandlerBundle.putBoolean("com.tallatix.android.app.isTopLevelTab",isTopLevelTab);
        intent.putExtras(stationListHandlerBundle);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_right);
    }

    /**
     * Replaces the caller with the categories home list, home animation suppressed and no
     * transition; serverKey comes from ApiEndPointUtil so the prefetch and the extra use the same
     * key.
     */
    public static void startStationManagerHome(Activity activity)
    {
        final String serverKey = ApiEndPointUtil.getCategoriesPageHomeUrlText();
        RestProcessor.Instance.getWidgetsPageAsync(serverKey);

        final Bundle stationListHandlerBundle = new Bundle();
        stationListHandlerBundle.putString("com.tallatix.android.app.serverKey", serverKey);
        stationListHandlerBundle.putString("com.tallatix.android.app.search", null);
        stationListHandlerBundle.putString("com.tallatix.android.app.discoveryHeader", "");
        stationListHandlerBundle.putBoolean("com.tallatix.android.app.isHomeAnimationNotRequired", true);
        final Intent intent = new Intent(activity, WidgetListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtras(stationListHandlerBundle);
        activity.startActivity(intent);

        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }

    }

    /**
     * Same as startStationManagerHome except isHomeAnimationNotRequired is false, so the list may
     * run its home animation.
     */
    public static void startStationManagerHomeWithAnimation(Activity activity)
    {
        final String serverKey = ApiEndPointUtil.getCategoriesPageHomeUrlText();
        RestProcessor.Instance.getWidgetsPageAsync(serverKey);

        final Bundle stationListHandlerBundle = new Bundle();
        stationListHandlerBundle.putString("com.tallatix.android.app.serverKey", serverKey);
        stationListHandlerBundle.putString("com.tallatix.android.app.search", null);
        stationListHandlerBundle.putString("com.tallatix.android.app.discoveryHeader", "");
        stationListHandlerBundle.putBoolean("com.tallatix.android.app.isHomeAnimationNotRequired", false);
        final Intent intent = new Intent(activity, WidgetListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtras(stationListHandlerBundle);
        activity.startActivity(intent);

        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }

    }

    /**
     * History counterpart of startStationManagerHome: history server key, isHistoryPage true,
     * caller replaced with no transition.
     */
    public static void startHistoryHome(Activity activity)
    {
        final String serverKey = ApiEndPointUtil.getHistoryHomeUrlText();
        RestProcessor.Instance.getWidgetsPageAsync(serverKey);

        final Bundle stationListHandlerBundle = new Bundle();
        stationListHandlerBundle.putString("com.tallatix.android.app.serverKey", serverKey);
        stationListHandlerBundle.putString("com.tallatix.android.app.search", null);
        stationListHandlerBundle.putString("com.tallatix.android.app.discoveryHeader", "");
        stationListHandlerBundle.putBoolean("com.tallatix.android.app.isHistoryPage",true);
        stationListHandlerBundle.putBoolean("com.tallatix.android.app.isHomeAnimationNotRequired", true);
        final Intent intent = new Intent(activity, WidgetListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtras(stationListHandlerBundle);
        activity.startActivity(intent);

        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }

    }

    /**
     * Requests the station detail for the path and id before launching, then passes the same two
     * values to StationDetailActivity.
     */
    public static void startStationDetailActivity(Activity context, String stationCategoryPath, String stationId)
    {
        RestProcessor.Instance.getStationDetailAsync(stationCategoryPath, stationId);

        final Bundle stationDetailHandlerBundle = new Bundle();
        stationDetailHandlerBundle.putString("com.tallatix.android.app.stationDetailCategoryPath", stationCategoryPath);
        stationDetailHandlerBundle.putString("com.tallatix.android.app.stationId", stationId);

        final Intent stationDetailIntent = new Intent(context, StationDetailActivity.class);
        stationDetailIntent.putExtras(stationDetailHandlerBundle);
        context.startActivity(stationDetailIntent);
    }

    /**
     * Passes the recording length to the countdown: the current station's recordTime custom
     * property when present, else 15. The property is cast to int, so it must be stored as an
     * Integer.
     */
    public static void startShoutCountDownActivity(Activity context)
    {
        Intent shoutCountdownIntent = new Intent(context, ShoutCountdownActivity.class);
        if (null != CurrentStation.Instance.getStation() && null != CurrentStation.Instance.getStation().getCustomProperties().get("recordTime"))
        shoutCountdownIntent.putExtra("SHOUT_RECORD_TIME", (int)CurrentStation.Instance.getStation().getCustomProperties().get("recordTime"));
        else
            shoutCountdownIntent.putExtra("SHOUT_RECORD_TIME", 15);
        context.startActivity(shoutCountdownIntent);
    }

    /**
     * phoneNumber is parsed as it is, so it must already be a full tel: URI. ACTION_CALL dials at
     * once and needs the CALL_PHONE runtime permission; without a handler or that permission
     * nothing happens. NEW_TASK is added because context need not be an Activity.
     */
    public static void startDefaultPhoneDialer(Context context, String phoneNumber)
    {
        final Uri number = Uri.parse(phoneNumber);
        final Intent callIntent = new Intent(Intent.ACTION_CALL, number);
        if (isIntentHandlerAvailable(callIntent) && ContextCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)

        {
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callIntent);
        }
    }

    /**
     * Started as a new task so any Context, such as a service, can open the dialog.
     */
    public static void startSlackerDialog(Context context)
    {
        final Intent slackerIntent = new Intent(context, SlacherDialogActivity.class);
        slackerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(slackerIntent);
    }

    /**
     * Picks one of three routes. In global mode it broadcasts JSON route parameters and returns at
     * once; when only the first mode check is true it builds a START_MAP intent with latitude,
     * longitude and name extras; otherwise it views a navigation URI, e.g. lat 12.5 and lon -3.25
     * give google.navigation:q=12.5,-3.25.
     */
    public static void startDefaultNavigation(Context context, String aLocationName, double aLatitude,
            double aLongitude)
    {
        Intent navigationIntent;
        if (UserSettings.isHondaModeEnabled()) {
            if(UserSettings.isHondaGlobalModeEnabled()){
                ALog.d(TAG,"Starting map with Honda Global intent");
                navigationIntent = new Intent(HGT_MAP_ACTION);
                navigationIntent.setPackage("com.ralvivia.displayaudio.navi");
                // The parameters travel as one JSON string in the PARAMS extra; if put throws
                // JSONException the trace is printed and the partly filled object is still sent.
                JSONObject jObject = new JSONObject();
                try {
                    jObject.put("action", "SET_ROUTE");
                    jObject.put("pkgName", "com.tallatix.android.app");
                    jObject.put("goal_name",aLocationName);
                    jObject.put("goal_lat",aLatitude);
                    jObject.put("goal_lon",aLongitude);
                    jObject.put("screen_change","1");
                    // The key name depends on AhaApplication.isVehicleInRunningMode; either key
                    // gets the value 1.
                    if(AhaApplication.isVehicleInRunningMode){
                        jObject.put("immediate_group","1");
                    }else{
                        jObject.put("immediate_guide","1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                navigationIntent.putExtra("com.ralvivia.displayaudio.navi.extra.PARAMS",jObject.toString());
                // Sent as a broadcast through the application context, so this path skips the
                // handler check, does not pause playback and does not use context.
                AhaApplication.getAppContext().sendBroadcast(navigationIntent);
                return;

            } else{
                navigationIntent = new Intent("com.ralvivia.displayaudio.navi.action.START_MAP");
                navigationIntent.putExtra("com.ralvivia.displayaudio.navi.intent.extra.LAT", aLatitude);
                navigationIntent.putExtra("com.ralvivia.displayaudio.navi.intent.extra.LON", aLongitude);
                navigationIntent.putExtra("com.ralvivia.displayaudio.navi.intent.extra.NAME", aLocationName);
            }

        }
        else {
            final Uri location = Uri.parse("google.navigation:q=" + aLatitude + "," + aLongitude);
            navigationIntent = new Intent(Intent.ACTION_VIEW, location);
        }

        // Playback is paused and the navigation started only when an activity can resolve the
        // intent; otherwise nothing happens and no message is shown.
        final boolean isAvailable = isIntentHandlerAvailable(navigationIntent);
        ALog.d(TAG, "Is Intent Handler Avialable --> " + isAvailable);
        if (isAvailable) {
            StationPlayerController.pauseOrStopStationPlayer();
            navigationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(navigationIntent);
        }
    }

    /**
     * Checks for a navigation handler by building the same intent as the non-broadcast paths of
     * startDefaultNavigation. Extras play no part in intent resolution, so the 0,0 coordinates
     * only fill the slots.
     */
    public static boolean canHandleNavigateAction()
    {
        Intent navigationIntent;
        if (UserSettings.isHondaModeEnabled()) {
            navigationIntent = new Intent("com.ralvivia.displayaudio.navi.action.START_MAP");
            navigationIntent.putExtra("com.ralvivia.displayaudio.navi.intent.extra.LAT", 0d);
            navigationIntent.putExtra("com.ralvivia.displayaudio.navi.intent.extra.LON", 0d);
        }
        else {
            final Uri location = Uri.parse("google.navigation:q=0.0,0.0");
            navigationIntent = new Intent(Intent.ACTION_VIEW, location);
        }
        return isIntentHandlerAvailable(navigationIntent);
    }

    /**
     * Opens the link in an outside app that handles ACTION_VIEW; a link with no handler is
     * ignored.
     */
    public static void startDefaultUrlBrowser(Activity context, String clickableLink)
    {
        final Uri uriUrl = Uri.parse(clickableLink);
        final Intent webPageIntent = new Intent(Intent.ACTION_VIEW, uriUrl);
        if (isIntentHandlerAvailable(webPageIntent)) {
            webPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(webPageIntent);
        }
    }

    /**
     * The first two checks only log the auth state. Stations needing sign-in outside guest mode
     * open the cookie-cleared authentication page at the station's outside URL, unless the driver
     * is moving too fast, which shows a toast; a null URL is only logged. Any other station opens
     * PlayerActivity, and only while the app service is not running.
     */
    public static void startPlayerActivity(Activity context, Station station)
    {
        if (station.getExternalAppState() == StationAuthState.REQUIRED) {
            ALog.i(TAG, "station.getExternalAppState()=REQUIRED");
        }
        else if (station.getExternalAppState() == StationAuthState.OK) {
            ALog.i(TAG, "station.getExternalAppState()=OK");
        }

        ALog.i(TAG, "UserSettings.isGuestModeEnabled()=" + UserSettings.isGuestModeEnabled());
        if (station != null && station.getExternalAppState() == StationAuthState.REQUIRED
                && !UserSettings.isGuestModeEnabled()) {
            if (isDriverDistractionActive()) {
                Alerts.showToastAlert(R.string.unauthenticated_speed_lockout_message);
            }
            else {
                String url = station.getExtAppUrl();
                if (url != null) {
                    startAuthenticationWebViewActivity(context, url);
                }
                else {
                    ALog.i(TAG, "ExtAppUrl is null");
                }
            }
        }
        else {
            if (!AppGlobals.Instance.isAhaAppServiceRunning()) {
                ALog.i(TAG, "Lockscreen disabled, launch player view");
                context.startActivity(new Intent(context, PlayerActivity.class));
            }
            else {
                ALog.i(TAG, "Lockscreen enabled, do not launch player view");
            }
        }
    }

    public static void startNearByListActivity(Activity activity)
    {
        activity.startActivity(new Intent(activity, NearByListActivity.class));
    }

    public static void startNearByListActivity(Activity activity,StationImpl station)
    {
        final Intent nearbyListActivityLaunchIntent =
                new Intent(activity, NearByListActivity.class);
        nearbyListActivityLaunchIntent.putExtra("selectedStationId",
                station.getStationId());
        activity.startActivity(nearbyListActivityLaunchIntent);
    }

    /**
     * True only when a last location exists and its getSpeed value is strictly greater than the
     * metres-per-second limit; with no fix yet it returns false.
     */
    public static boolean isDriverDistractionActive()
    {
        return DriverDistractionNotifier.Instance.getLastLocation() != null
                && DriverDistractionNotifier.Instance.getLastLocation().getSpeed()
                > DriverDistractionNotifier.MAX_ALLOWED_SPEED_IN_METERS_PER_SECOND;

    }

    /**
     * Opens the player with a fragment extra, but only while the app service is not running;
     * otherwise the call does nothing.
     */
    public static void startPlayerActivity(Activity activity, String fragment)
    {
        if (!AppGlobals.Instance.isAhaAppServiceRunning()) {
            Intent intent = new Intent(activity, PlayerActivity.class);
            intent.putExtra("fragment", fragment);
            activity.startActivity(intent);
        }
    }

    /**
     * Plain player launch with the same service-running guard.
     */
    public static void startPlayerActivity(Activity activity)
    {
        if (!AppGlobals.Instance.isAhaAppServiceRunning()) {
            activity.startActivity(new Intent(activity, PlayerActivity.class));
        }
    }

    /**
     * Player for a result with request code 10, the same code startDownloadsActivity(Activity,
     * int) uses; there is no service-running check here.
     */
    public static void startPlayerActivityForResult(Activity activity)
    {
        activity.startActivityForResult(new Intent(activity, PlayerActivity.class),
                10);
    }

    /**
     * Opens the player with the isFromAssociatedWeb extra, with no service-running check.
     */
    public static void startPlayerActivityWithFlag(Activity activity,boolean isFromAssociatedWeb)
    {
            Intent intent = new Intent(activity, PlayerActivity.class);
            intent.putExtra("isFromAssociatedWeb", isFromAssociatedWeb);
            activity.startActivity(intent);
    }

    /**
     * Replaces the caller with settings with no transition; the zero override is applied both
     * before the launch and after finish.
     */
    public static void startSettingsActivity(Activity activity)
    {
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("com.tallatix.android.app.isHomeAnimationNotRequired", true);
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);

        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }

    }

    /**
     * contentId goes in as a long extra, so the receiver must read it as a long.
     */
    public static void startContentInfoActivity(Activity activity, long contentId)
    {
        Intent intent = new Intent(activity, ContentInfoActivity.class);
        intent.putExtra("com.tallatix.android.app.contentId", contentId);
        activity.startActivity(intent);
    }

    public static void startHondaCreateUserActivity(Activity context)
    {
        final Intent intent = new Intent(context, HondaCreateUserActivity.class);
        context.startActivity(intent);
    }

    public static void startEmailSenderActivity(Context context, File logifle)
    {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider", logifle);
            emailIntent.setType("application/zip");
            emailIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(logifle);
            emailIntent.setType("application/zip");
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "aha app logcat logs");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hello! I am AHA");
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (AhaApplication.isBetaBuild()) {
            emailIntent
                    .putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mailhost.example" });

            List<ResolveInfo> listGmail = context.getPackageManager()
                    .queryIntentActivities(emailIntent, 0);

            ResolveInfo best = null;
            // The loop keeps overwriting best, so the last match wins: an activity whose package
            // ends in .gm or whose class name contains gmail. With no match the intent stays
            // implicit.
            for (final ResolveInfo info : listGmail)
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name
                        .toLowerCase().contains("gmail")) best = info;

            if (best != null) emailIntent
                    .setClassName(best.activityInfo.packageName, best.activityInfo.name);
        }
        // Started only when something can handle it; NEW_TASK, set above, lets a non-Activity
        // context launch it.
        if (isIntentHandlerAvailable(emailIntent)) context.startActivity(emailIntent);
    }

    /**
     * Resolves the intent against installed activities through the application context with no
     * flags and reports whether at least one matches. Example: an empty list gives size 0 and
     * false, so the callers skip the launch.
     */
    public static boolean isIntentHandlerAvailable(Intent intent)
    {
        final List activities = AhaApplication.getAppContext()
                .getPackageManager()
                .queryIntentActivities(intent, 0);
        ALog.d(TAG, "List of activities available to handle intent : " + activities.size());
        return activities.size() > 0;
    }

}
