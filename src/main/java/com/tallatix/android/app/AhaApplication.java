/*
 * Bootstraps the app process and holds the process-wide state that other classes read through
 * static accessors. onCreate first derives build-type flags from the package version name. It then
 * sets up crash reporting and logging and stores the application context. Next it initializes a
 * fixed chain of singletons (settings, API, database, model managers, protocol processors, sound
 * players, the SDK service), loads stored credentials and the target server, and builds the image
 * cache and notification channels. The instance methods track foreground state for the beacon
 * controller, persist credentials and preferences in one private SharedPreferences file, run the
 * logout and exit flows, and turn a downloaded test-route plist into timed geo locations for the
 * SDK factory.
 */
package com.tallatix.android.app;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tallatix.android.accounts.AccountUtil;
import com.tallatix.android.app.activity.MainActivity;
import com.tallatix.android.sdk.audiocache.AhaStorage;
import com.tallatix.android.sdk.audiocache.AhaStorageManager;
import com.tallatix.android.receiver.NetworkStateReceiver;
import com.tallatix.android.app.util.FileUtils;
import com.tallatix.android.app.util.GuestSoundPlayer;
import com.tallatix.android.app.util.SoundPlayer;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.bp.genericHandler.HeadUnitSettings;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.controller.AutoResumeAudioStateController;
import com.tallatix.android.controller.BeaconCommunicationController;
import com.tallatix.android.controller.Player;
import com.tallatix.android.database.AhaSQLiteOpenHelper;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.logger.Logger;
import com.tallatix.android.model.ServerEnvConfig;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceFactory;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.android.sdk.AndroidExtensions.LocationService;
import com.tallatix.android.sdk.AndroidExtensions.NetworkService;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.service.MediaPlayerService;
import com.tallatix.android.service.downloads.DownloadsManager;
import com.tallatix.android.util.DriverDistractionNotifier;
import com.tallatix.java.sdk.ImageFactory;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.impl.BookmarkingManager;
import com.tallatix.java.sdk.impl.GuestModeManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformContext;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import com.tallatix.model.manager.ContentModelManager;
import com.tallatix.model.manager.StationModelManager;
import com.tallatix.protocol.Api;
import com.tallatix.protocol.ApiUtil;
import com.tallatix.protocol.AssociateProcessorBase;
import com.tallatix.protocol.BeaconResponseProcessor;
import com.tallatix.protocol.SessionResponseProcessor;
import com.tallatix.rest.RestProcessor;
import com.tallatix.settings.AppSettings;
import com.tallatix.thread.UncaughtExceptionHandler;
import com.tallatix.util.AhaSDKUtils;
import com.tallatix.util.LocationUtils;
import com.tallatix.util.NetworkUtils;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Serves both as the session and user provider (IAhaApplication) and as the owner of the single
 * ImageCache (IImageCacheManager), so callers holding the Application can reach either.
 */
public class AhaApplication extends Application implements IAhaApplication, IImageCacheManager {

    private static final String TAG = AhaApplication.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * Lazily created by getLbsStationIndexList; the setter may replace it with null, and the next
     * get then creates a fresh empty list.
     */
    private ArrayList<Integer> mLbsStationIndexList;
    private List<Bitmap> mLbsBitmaps;
    /**
     * Reset to null at the start of every downloadURL call, then filled only with route points
     * that carry a time stamp; stays null if the plist has none.
     */
    public ArrayList<PlatformGeoLocation> plateformgeoLocationList;
    /**
     * Created empty on first getPresetStationIds call; keyed by string with an integer value.
     */
    private HashMap<String, Integer> mPresetStationIds;
    public boolean fromGallery;
    public long currentPortraitId;
    public Bitmap bitmapToUpload;
    public Station stationfilmstripview;
    public String matchedStringFilmStripView;
    /**
     * These public navigation flags are only declared here; other classes set and read them, and
     * nothing in this class touches them after initialization.
     */
    public boolean shouldVRLaunchFeatured = false;
    public boolean IsSyncProxyServiceRunning = false;

    public boolean shouldLaunchSM = false;
    public boolean shouldLaunchSettings = false;
    public boolean shouldLaunchUseCarWeb = false;

    public boolean shouldLaunchFeatured = false;
    public boolean shouldLaunchPresets = false;
    public boolean shouldLaunchEditPresets = false;
    public boolean shouldRefreshRSMStationList = false;
    public boolean shouldRefreshRichStationManager = false;
    public boolean shouldLaunchVRInFilmStripView = false;

    public static final String PREFS_GUEST_CREATE_ACCOUNT_DESC = "guestCreateAnAccountDesc";

    /**
     * Key for the last played station id; the matching date key stores epoch seconds, written
     * together in saveLastPlayedStationId and compared in getLastPlayedStationId.
     */
    private static final String PREFS_LAST_STATION_ID = "lastPlayedStationId";
    private static final String PREFS_LAST_STATION_DATE = "lastPlayedStationIdDate";

    /**
     * Keys under which saveCredentials writes the username and password and loadPreferences reads
     * them back, in the private preferences file.
     */
    public static final String PREFS_USERNAME = "username";
    public static final String PREFS_PASSWORD = "password";

    /**
     * Stores the display name of the chosen server; loadServerPreferences matches it
     * case-insensitively against the targetServerStrings resource array.
     */
    public static final String PREFS_TARGET_SERVER = "targetServer";

    /**
     * Suffixes compared against the part of the version name from the first '-' on, dash included;
     * for example "3.4.1-QA" yields "-QA".
     */
    private static final String BUILD_TYPE_SUFFIX_PARTNER = "-PARTNER";
    private static final String BUILD_TYPE_SUFFIX_BETA = "-BETA";
    private static final String BUILD_TYPE_SUFFIX_QA = "-QA";
    private static final String BUILD_TYPE_SUFFIX_DEBUG = "-DEBUG";

    public static final String BUILD_VERSION_HONDA_EU = "1.3.5";

    /**
     * Build-type flags start false. initializeVersionName only ever sets one of them to true, so
     * at most one of partner, beta or QA is on after startup.
     */
    private static boolean sIsPartnerBuild = false;
    private static boolean sIsBetaBuild = false;

    public static final int HONDA_GLOBAL_BRAND = 1;
    private static boolean sIsQaBuild = false;
    /**
     * Full name keeps the suffix ("3.4.1-BETA"), the short name drops it ("3.4.1"). Both stay null
     * until initializeVersionName succeeds, and the SDK version is null until onCreate queries the
     * service singleton.
     */
    private static String sFullVersionName;
    private static String sVersionName;
    private static String sSDKVersion;

    /**
     * Set from getApplicationContext in onCreate; getAppContext returns null to anything that asks
     * before that point.
     */
    private static Context sContext;

    /**
     * Index 0 to 4 into ServerEnvConfig via getTargetServerByID, defaulting to 0;
     * loadServerPreferences leaves it unchanged when the stored name matches no array entry.
     */
    private static int sTargetServerId;
    private static String sTargetServerDisplayName;

    /**
     * Cached copy of the RSM flag from UserSettings, loaded in initializePreferences and
     * replaceable through setIsRsmEnabled.
     */
    private static boolean sIsRsmEnabled;


    /**
     * Number of days to allow beta builds for package before they expire.
     */
    public final static long BETA_BUILD_EXPIRE_DAYS = 60;

    /**
     * Image Cache Instance
     */
    private ImageCache mImageCache;

    /**
     * Allocate 13% of available application memory to the ImageCache, for SDK versions before API 17.
     */
    private static final float DEFAULT_PRE_API_17_IMAGE_MEM_CACHE_ALLOCATION_PERCENT = 0.13f;
    /**
     * Allocate 25% of available application memory to the ImageCache.
     */
    private static final float DEFAULT_IMAGE_MEM_CACHE_ALLOCATION_PERCENT = 0.25f;

    /**
     * Volatile so that a connection change written on one thread is visible to threads that read
     * it through isBPServiceConnected.
     */
    private static volatile boolean sIsBPServiceConnected = false;

    /**
     * Cleared on every onCreate and set true by logout; GuestLogout does not set it.
     */
    private static boolean sIsLoggingOut = false;

    public static boolean isVehicleInRunningMode = false;

    /**
     * Filled from preferences by loadPreferences and changed through the setters, which also push
     * the value into UserSettings. saveCredentials is what writes these fields to this class's own
     * preference keys.
     */
    private String username;

    private String password;

    /**
     * Callback contract for head-unit connection changes; listeners are kept in appHuListeners,
     * which this class only stores and never iterates.
     */
    public interface HeadUnitListener {

        void onHeadUnitConnected();

        void onHeadUnitDisconnected();
    }

    /**
     * True when the version suffix was "-PARTNER" or "-QA"; beta builds return false here.
     */
    public static boolean isPartnerOrQAOrDebugBuild() {
        return (isPartnerBuild() || sIsQaBuild);
    }

    /**
     * Backed by the QA flag, so it is true only when the version name ends in "-QA".
     */
    public static boolean isDebugBuild() {
        return sIsQaBuild;
    }

    public static boolean isBPServiceConnected() {
        return sIsBPServiceConnected;
    }

    public static int getTargetServerId() {
        return sTargetServerId;
    }

    public static void setTargetServerId(int aTargetServerId) {
        sTargetServerId = aTargetServerId;
    }

    /**
     * Stores the flag and forwards it to the beacon controller at once. Only on a connect does it
     * start a background thread that, after a short delay, switches the session into foreground
     * mode.
     */
    public static void setIsBPServiceConnected(boolean isConnected) {
        sIsBPServiceConnected = isConnected;
        BeaconCommunicationController.Instance.setIsBpConnected(sIsBPServiceConnected);
        if (sIsBPServiceConnected) {
            ALog.i(TAG, "Schedule 15 sec beacon from SPS request");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Two-second wait before the foreground switch; if the thread is
                        // interrupted, the trace is printed and the switch still runs.
                        Thread.sleep(2 * 1000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    // The session may not exist yet when the connection comes up; in that case the
                    // switch is skipped rather than failing.
                    if (SessionImpl.getInstance() != null) {
                        SessionImpl.getInstance().setForegroundMode();
                    }
                }
            }).start();
        }
    }

    public static boolean isLoggingOut() {
        return sIsLoggingOut;
    }

    public static void setIsLoggingOut(boolean isLoggingOut) {
        sIsLoggingOut = isLoggingOut;
    }

    /**
     * Splits versionName at the first '-'. "3.4.1-BETA" gives sVersionName "3.4.1" and suffix
     * "-BETA", which sets the beta flag. A name with no dash is used whole for both fields. A
     * suffix must match exactly, so "-QA2" sets no flag. A missing package leaves both names null.
     */
    private static void initializeVersionName(Application application) {

        try {

            PackageManager packageManager = application.getPackageManager();
            String packageName = application.getPackageName();

            if ((packageManager != null) && (packageName != null)) {

                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

                if (packageInfo != null) {

                    // The full name is kept with its suffix for log headers, while the short name
                    // goes to the SDK and the API layer.
                    sFullVersionName = packageInfo.versionName;
                    int index = sFullVersionName.indexOf('-');

                    if (-1 != index) {
                        sVersionName = sFullVersionName.substring(0, index);
                        Log.d(TAG, " -1 != index sVersionName = " + sVersionName);
                        String versionSuffix = sFullVersionName.substring(index);
                        if (BUILD_TYPE_SUFFIX_PARTNER.equals(versionSuffix)) {
                            setIsPartnerBuild(true);
                        } else if (BUILD_TYPE_SUFFIX_BETA.equals(versionSuffix)) {
                            setIsBetaBuild(true);
                        } else if (BUILD_TYPE_SUFFIX_QA.equals(versionSuffix)) {
                            sIsQaBuild = true;
                        }
                    } else {
                        sVersionName = sFullVersionName;
                        Log.d(TAG, " else sVersionName = " + sVersionName);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        Log.d(
                TAG,
                "sFullVersionName = " + sFullVersionName + ", sIsPartnerBuild = " + isPartnerBuild() + ", sIsQaBuild = "
                        + sIsQaBuild + ", BuildConfig.DEBUG = " + BuildConfig.DEBUG);
    }

    public static String getVersionName()
    {
        return sVersionName;
    }

    public static String getFullVersionName() {
        return sFullVersionName;
    }

    /**
     * Get the image cache allocation percentage.
     * 
     * @return the percentage of the app's memory allocated to the ImageCache.
     */
    public static float getImageCacheAllocationPercentage() {
        // SDK_INT above JELLY_BEAN means API 17 or later gets 0.25; API 16 and below get 0.13 of
        // the app's memory for the in-memory image cache.
        float returnValue;
        // As of Android 4.2, 1/4 of available memory is allocated to the ImageCache.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            returnValue = DEFAULT_IMAGE_MEM_CACHE_ALLOCATION_PERCENT;
        }
        // Otherwise use the pre Android 4.2 default value.
        else {
            returnValue = DEFAULT_PRE_API_17_IMAGE_MEM_CACHE_ALLOCATION_PERCENT;
        }
        return returnValue;
    }

    /**
     * Used to track whether the application is in the background or foreground.<br>
     * The beacon controller is told when the application switches between the two.
     */
    private AtomicInteger activeActivityCount;

    /**
     * @return true if the application is in the foreground, else returns false
     */
    public boolean isAppInForeground() {
        // Foreground means at least one activity has incremented the counter without a matching
        // decrement.
        boolean inForeground = false;
        inForeground = activeActivityCount.get() > 0;

        return inForeground;
    }

    private View mView;
    private int mViewPosition;
    public String hostaddress;

    /**
     * Both channels are created only on API 26 and above; on older systems they stay null, and so
     * does getGeneralNotificationChannel.
     */
    NotificationChannel mNotificationChannel;
    NotificationChannel mNotificationChannelForMediaPlayer;
    NotificationManager mNotificationManager;

    /**
     * Plain ArrayList with no locking, so callers sharing it across threads must coordinate
     * themselves.
     */
    public List<HeadUnitListener> appHuListeners = new ArrayList<HeadUnitListener>();

    /**
     * Created in onCreate from the service singleton; logout, GuestLogout and exit each call
     * destroyImageFactory on it, and nothing in this class recreates it.
     */
    public ImageFactory imageFactory;

    /**
     * Returns the live list, not a copy, so callers modify the shared state directly.
     */
    public ArrayList<Integer> getLbsStationIndexList() {
        if (mLbsStationIndexList == null) {
            mLbsStationIndexList = new ArrayList<Integer>();
        }
        return mLbsStationIndexList;
    }

    public void setLbsStationIndexList(ArrayList<Integer> stationIndexList) {
        this.mLbsStationIndexList = stationIndexList;
    }

    public List<Bitmap> getLbsBitmaps() {
        if (mLbsBitmaps == null) {
            mLbsBitmaps = new ArrayList<Bitmap>();
        }
        return mLbsBitmaps;
    }

    public HashMap<String, Integer> getPresetStationIds() {
        if (mPresetStationIds == null) {
            mPresetStationIds = new HashMap<String, Integer>();
        }
        return mPresetStationIds;
    }

    public void setPresetStationIds(HashMap<String, Integer> stationIds) {
        this.mPresetStationIds = stationIds;
    }

    @Override
    public boolean isRsmEnabled() {
        return sIsRsmEnabled;
    }

    public static void setIsRsmEnabled(boolean isRsmEnabled) {
        sIsRsmEnabled = isRsmEnabled;
    }

    /**
     * Guarded by this object's monitor through the synchronized getter and setter;
     * pendingSessionReqWaitObj is the separate monitor that waiting threads block on.
     */
    private boolean appPendingSessionRequest = false;
    public Object pendingSessionReqWaitObj = new Object();


    /**
     * @return context
     */
    public static Context getAppContext() {
        return sContext;
    }

    /**
     * Order matters. The version name must be set before the logger header is built, sContext
     * before any singleton that receives it, and UserSettings before the mode, token and logging
     * lookups. loadServerPreferences must run before ApiUtil.initialize, and loadPreferences
     * before account creation.
     */
    @Override
    public void onCreate() {

        super.onCreate();

        Log.i("Oncretae", "AHA application starting");

        // A fresh process starts without a pending logout, whatever an earlier run left behind.
        sIsLoggingOut = false;
        // Version name initialization must be done before initializing logger.
        initializeVersionName(this);
        if (isPartnerBuild() || sIsQaBuild) {
        }
        // Installs the app's own handler for uncaught exceptions before crash reporting is
        // configured just below.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());

        /*
         * ACRA will catch & report the un-handled exceptions; release builds use their own key.
         */
        Log.d(TAG, "ACRA crash reporting is enabled");
        // Chooses which key string is appended to the report form URI: the release one unless the
        // build is QA or partner, so beta builds also use the release key.
        String bugSenseApiKey = (!sIsQaBuild && !isPartnerBuild()) ? "RELEASE_BUGSENSE_API_KEY"
                : "DEBUG_BUGSENSE_API_KEY";

        // The config has to be set before ACRA.init so that init picks up the custom form URI.
        ACRAConfiguration config = ACRA.getNewDefaultConfig(this);
        config.setFormUri("http://www.bugsense.com/api/acra?api_key=" + bugSenseApiKey);

        ACRA.setConfig(config);
        ACRA.init(this);
        /*
         * Logging is enabled for QA, partner and beta versions. Create a log file with the log header
         * information.
         */
        if ((sIsQaBuild == true) || (isPartnerBuild() == true) || isBetaBuild()) {
            // The file logger is set only for QA, partner and beta builds, and its header records
            // version and device details; other builds keep ALog's default logger.
            String logHeader = getLogHeader();
            Logger logger = new Logger(4, logHeader);
            ALog.setLogger(logger);

            initializeBinaryDataLogger();

        }

        // From here on getAppContext is non-null, which the PlatformContext setup further down
        // depends on.
        sContext = getApplicationContext();

        /*
         * Initialize all the Application object instances or getting the Application instance.
         */
        AppGlobals.Instance.initialize(sContext, this);

        /*
         * Initialize the user preferences.
         */
        initializePreferences();

        /*
         * Initialize the Api object.
         */
        Api.Instance.initialize(sContext, this);

        /*
         * Initialize the db File object.
         */
        AhaSQLiteOpenHelper.initialize(sContext);

        /*
         * Initialize the manager classes.
         */
        StationModelManager.Instance.initialize(sContext);
        // The station and content model managers receive the context after the database helper is
        // initialized above.
        ContentModelManager.Instance.initialize(sContext);

        /*
         * Clear the status bar station row ids on every fresh launch of the application.
         */
        AppGlobals.mStnRowIds.clear();

        /*
         * initialize the init session for aha server communication
         */
        SessionResponseProcessor.Instance.initialize(sContext);
        /*
         * Initialize the Beacon Response Processor singleton class
         */
        BeaconResponseProcessor.Instance.initialize(sContext);
        /*
         * Initialize the BeaconCommunicationController instance here
         */
        BeaconCommunicationController.Instance.initialize();

        // The protocol processors and beacon controller come up before the SDK singleton is
        // created below; the beacon response processor is later registered with it as listener.
        AssociateProcessorBase.Instance.initialize(sContext);
        /*
         * Initialize the rest processor singleton instance.
         */
        RestProcessor.Instance.initialize(sContext, this);

        /*
         * Initialize the sound players.
         */
        SoundPlayer.initialize(sContext);
        // Both the normal and the guest sound players are prepared on every start, whatever mode
        // the user is in.
        GuestSoundPlayer.initialize(sContext);
        /*
         * Initialize the NetworkUtils class for capturing the device network details.
         */
        NetworkUtils.initialize(sContext);
        /*
         * Load the LocationUtils for get the current device location information
         */
        LocationUtils.initialize(sContext);

        /*
         * Load the aha application user preferences.
         */
        loadPreferences();
        /* Set the driving mode accordingly */
        setFlavorMode();
        // setFlavorMode has just rewritten the mode flag, so this check and the one below see its
        // final value; the distraction notifier is set up only when the flag is on.
        if (UserSettings.isHondaModeEnabled()) {
            DriverDistractionNotifier.initialize(sContext);
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(12345);

        // The BP service is started with the CONNECT_START extra only when the mode flag is off;
        // with it on, no service start happens here.
        if (!UserSettings.isHondaModeEnabled()) {
            ALog.i(TAG, "Start BpService");
            Intent service = new Intent(this, BPService.class);
            service.putExtra("CONNECT_START", true);

            /*
             * Start the BP service
             */
            Log.i("Before", "StartService");

            startService(service);
            Log.i(TAG, "onCreate() from AHAApplication");
        } else {
            ALog.i(TAG, "Landscape Mode is enabled.");
        }

        /*
         * Initialize context and platform for ServiceFactory SDK
         */
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The SDK singleton must be initialized with the platform context before any getInstance
        // or getImplInstance call on the lines that follow.
        PlatformContext platformContext = new PlatformContext(Platform.ANDROID, new LocationService(),
                new NetworkService(cm));
        platformContext.setContext(AhaApplication.getAppContext());
        platformContext.setPlatform(Platform.ANDROID);
        AhaServiceSingleton.initialize(platformContext);
        AhaServiceSingleton.getInstance().setTokenType(UserSettings.getTokenType());
        // The SDK receives the short version name without the build suffix.
        AhaServiceSingleton.getInstance().setAppVersion(sVersionName);
        AhaServiceSingleton.getImplInstance().setOnBeaconResponseListener(BeaconResponseProcessor.Instance);

        // Read back from the SDK after initialization and later passed to ApiUtil together with
        // the server id and version.
        sSDKVersion = AhaServiceSingleton.getInstance().getSDKVersion();


        /*
         * Initialize image factory
         */
        imageFactory = AhaServiceFactory.Instance.getNewImageFactory( AhaServiceSingleton.getInstance());
        AutoResumeAudioStateController.initialize();
        // Resolves sTargetServerId from preferences right before ApiUtil.initialize receives it;
        // without this the default id 0 would be used.
        loadServerPreferences();
        ApiUtil.initialize(sTargetServerId, sVersionName, sSDKVersion);

        /*
         * Create an Account instance
         */
        AccountUtil.maybeCreateAccount(this, username, password);

        activeActivityCount = new AtomicInteger();
        ALog.d(TAG, "activeActivityCount = " + activeActivityCount);

        // Memory cache size is the API-dependent share from getImageCacheAllocationPercentage; the
        // disk cache opens asynchronously, so early lookups may find it not ready.
        ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams(AhaApplication.this, "thumbs");
        imageCacheParams.setMemCacheSizePercent(AhaApplication.this, getImageCacheAllocationPercentage());
        mImageCache = new ImageCache(imageCacheParams);
        // Initiate disk cache
        mImageCache.initDiskCacheAsync();

        Log.d(TAG, "Player Called for Initialize From Application OnCreate");

        Player.initialize();

        // Runs in the background after mImageCache is assigned, so it can clear the cache when the
        // app version changed.
        new removeAhaCacheOnFirstBoot().execute();

        // Stops any running media player service so that a new launch starts without it.
        Intent svc = new Intent(sContext, MediaPlayerService.class);
        sContext.stopService(svc);
        new Intent(sContext, MediaPlayerService.class);

        // On API 26 and above, two silent, badge-free channels are created: the general one at
        // minimum importance and the media player one at low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationChannel = new NotificationChannel(AppGlobals.NOTIFICATION_CHANNEL_ID,
                    getString(R.string.aha_radio), NotificationManager.IMPORTANCE_MIN);
            mNotificationChannel.setSound(null, null);
            /* No launcher badge for this channel */
            mNotificationChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(mNotificationChannel);

            mNotificationChannelForMediaPlayer = new NotificationChannel("1122", getString(R.string.aha_radio), NotificationManager.IMPORTANCE_LOW);
            /* No sound for notification */
            mNotificationChannelForMediaPlayer.setSound(null, null);
            /* No launcher badge for this channel */
            mNotificationChannelForMediaPlayer.setShowBadge(false);
            mNotificationManager.createNotificationChannel(mNotificationChannelForMediaPlayer);
        }

        // Registered at runtime on the application, so the receiver gets connectivity-change
        // broadcasts for as long as the process lives.
        IntentFilter intentFilter=new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        NetworkStateReceiver receiver=new NetworkStateReceiver();
        registerReceiver(receiver,intentFilter);

    }

    /**
     * The mode flag is set true when the global or EU flavor flag is on and false when phone mode
     * is on. With none of them set it defaults to true, so only phone mode alone turns it off.
     */
    private void setFlavorMode() {
        if (UserSettings.isHondaGlobalModeEnabled() || UserSettings.isHondaEUModeEnabled()) {
            UserSettings.saveIsHondaModeEnabled(true);
        } else if (UserSettings.isPhoneModeEnabled()) {
            UserSettings.saveIsHondaModeEnabled(false);
        } else {
            UserSettings.saveIsHondaModeEnabled(true);
        }
    }

    /* Get the Startup Message while using as Guest user. */
    public String getGuestStartupMessage() {
        // Both guest getters delegate to GuestModeManager and hold no state of their own.
        return GuestModeManager.Instance.getGuestStartupMessage();
    }

    /* Get the Startup Audio Url While using as Guest user. */
    public String getGuestStartupAudioUrl() {
        return GuestModeManager.Instance.getGuestStartupAudioUrl();
    }

    /**
     * Picks the unit as floor(log10(size)/log10(1024)) and scales by 1024 to that power. For 1536:
     * the ratio is about 1.06, so group 1, 1536/1024 = 1.5, giving "1.5 kB". Zero or negative
     * sizes return "0".
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Logs heap figures for diagnosis, reports a synthetic exception through BPService, then asks
     * the image cache to shrink its memory limit.
     */
    @Override
    public void onLowMemory() {

        ALog.e(TAG, "Memory-*********************onLowMemory *********************************************");

        long heapSize = Runtime.getRuntime().totalMemory(); // get your heap size
        long heapRemaining = Runtime.getRuntime().freeMemory(); // get remaining size of your heap
        long maxHeapSize = Runtime.getRuntime().maxMemory();
        long nativeUsage = Debug.getNativeHeapAllocatedSize();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        Log.d(TAG, "Memory-onLowMemory-TotalMemory(totalMemory) = " + readableFileSize(heapSize) + " FreeMemory(freeMemory) - "
                + readableFileSize(heapRemaining) + " MaxHeapSize(maxMemory) - " + readableFileSize(maxHeapSize) + " NativeHeapAllocated(getNativeHeapAllocatedSize) - "
                + readableFileSize(nativeUsage));

        // Free headroom is max heap minus used heap minus native allocation. For example max 256
        // MB, total 200 MB, free 50 MB and native 30 MB give 256 - 150 - 30 = 76 MB.
        long availableMemory = maxHeapSize - (heapSize - heapRemaining) - nativeUsage;

        Log.d(TAG, "Memory-onLowMemory-MemoryAvailable(maxHeapSize - (heapSize - heapRemaining) - nativeUsage) - "
                + readableFileSize(availableMemory));
        Log.d(TAG, "Memory-onLowMemory-MemoryClass Returned - " + memoryClass);
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // getTotalPss and getTotalPrivateDirty report kilobytes, so they are scaled by 1024 before
        // formatting as bytes.
        long pss = (memoryInfo.getTotalPss() * 1024); // in bytes
        long privateDirty = (memoryInfo.getTotalPrivateDirty() * 1024); // in bytes
        Log.d(TAG, "Memory-onLowMemory-PSS = " + readableFileSize(pss) + " Memory-onLowMemory-Private Dirty = "
                + readableFileSize(privateDirty));
        super.onLowMemory();
        BPService.getInstance().logExceptionInCrashlytics(new Exception("low Memory"));
        if (mImageCache != null) {
            // Reduce the ImageCache memory allocation now that the system thinks it is low on memory
            mImageCache.reduceMemoryCacheAllocationLimit();
        }
    }

    /**
     * Builds the block written at the top of the log file: version, API level and device fields
     * between two dashed lines, using the platform line separator.
     */
    private String getLogHeader() {
        String logHeader = "";
        String newLineChar = System.getProperty("line.separator");
        logHeader = "---------------------------------------------------" + newLineChar + "VersionName: "
                + getFullVersionName() + ", API level: " + android.os.Build.VERSION.SDK_INT + ", Model: "
                + Build.MODEL + ", Device: " + Build.DEVICE + ", Manufacturer: " + Build.MANUFACTURER + ", Product: "
                + Build.PRODUCT + newLineChar + "---------------------------------------------------" + newLineChar;
        return logHeader;
    }

    /**
     * Binary data logging facility; currently does nothing.
     */
    private void initializeBinaryDataLogger() {

    }

    /**
     * Initialize all the user preferences of the aha application.
     */
    private void initializePreferences() {
        /*
         * Initialize the UserSettings class instance.
         */
        com.tallatix.android.app.UserSettings.initialize(sContext);

        HeadUnitSettings.initialize(sContext);
        /*
         * Load the RSM feature enable/disable flag.
         */
        sIsRsmEnabled = UserSettings.isRSMEnabled();
    }

    /**
     * Keeps the view and list position of the featured station so the VR getters below can return
     * them later; the view reference is held until replaced.
     */
    public void setVRFeaturedStation(View view, int position) {
        mView = view;
        mViewPosition = position;
    }

    public View getVRFeaturedStationView() {
        return mView;
    }

    public int getVRFeaturedStationPosition() {
        return mViewPosition;
    }

    /**
     * Updates both the field and UserSettings, but the preference keys used by loadPreferences
     * change only when saveCredentials runs.
     */
    public void setUserName(String userName) {
        username = userName;
        UserSettings.setUserName(username);
    }

    public String getPassword() {
        return password;
    }

    /**
     * Passing null clears the password; a following saveCredentials then removes the stored key.
     */
    public void setPassword(String currentPassword) {
        password = currentPassword;
        UserSettings.setPassword(password);
    }

    /**
     * Account removal is checked before the guest flag is cleared further down, so it runs only
     * for signed-in, non-guest users with a non-empty name. The username stays stored while the
     * password is removed. isLoginDone is reset, playback, SDK session and image factory are torn
     * down, sIsLoggingOut is set, and SSO tokens and emails are cleared.
     */
    public void logout() {
        ALog.d(TAG, "logout");

        MainActivity.onePass = true;
        if (!UserSettings.isGuestModeEnabled()) {
            if (this.getUserName() != null && !this.getUserName().isEmpty()) {
                AccountUtil.removeAccount(this, this.getUserName());
            }
        }
        setPassword(null);
        saveCredentials();
        // Same private file that getSharedPreferences() opens, so isLoginDone sits next to the
        // credentials and version keys.
        SharedPreferences mPrefs = getSharedPreferences("com.tallatix.android.AhaRadio", MODE_PRIVATE);
        SharedPreferences.Editor editaor = mPrefs.edit();
        editaor.putBoolean("isLoginDone", false);
        editaor.commit();
        AppSettings.resetLastActiveTime();

        /*
         * Stop the current station
         */
        Player.setPlayerInitialisedFromDB(false);
        NewStationPlayerImpl.getInstance().stopPlayer();

        AhaServiceSingleton.getImplInstance().logout();
        imageFactory.destroyImageFactory();
        sIsLoggingOut = true;
        if (UserSettings.isGuestModeEnabled()) {
            UserSettings.saveIsGuestModeEnabled(false);
        }
        Api.Instance.isAutoResumeSuccess = false;
        if (FacebookSdk.isInitialized() && LoginManager.getInstance() != null) {
            LoginManager.getInstance().logOut();
        }
        /* Clear facebook user values if exist. */
        UserSettings.saveFacebookSSOToken("");
        UserSettings.saveIsFacebookSSOEnabled(false);
        UserSettings.saveFacebookSSOUserEmail("");
        /* Clear google user values if exist */
        UserSettings.saveGooglePlusSSOToken("");
        UserSettings.saveIsGooglePlusSSOEnabled(false);
        UserSettings.saveGooglePlusSSOUserEmail("");

        Intent svc = new Intent(sContext, MediaPlayerService.class);
        sContext.stopService(svc);

        AppGlobals.Instance.cancelStatusBarNotification();

        ALog.d(TAG, "logout completed");
    }

    /**
     * Matches logout, with these differences: sIsLoggingOut is left unchanged, the SSO user names
     * and the stored token type are also cleared, and all downloads are paused at the end.
     */
    public void GuestLogout() {
        ALog.d(TAG, "GuestLogout");
        MainActivity.onePass = true;
        if (!UserSettings.isGuestModeEnabled()) {
            if (this.getUserName() != null && !this.getUserName().isEmpty()) {
                AccountUtil.removeAccount(this, this.getUserName());
            }
        }
        setPassword(null);
        saveCredentials();
        SharedPreferences mPrefs = getSharedPreferences("com.tallatix.android.AhaRadio", MODE_PRIVATE);
        SharedPreferences.Editor editaor = mPrefs.edit();
        editaor.putBoolean("isLoginDone", false);
        editaor.commit();
        AppSettings.resetLastActiveTime();

        /*
         * Stop the current station
         */
        Player.setPlayerInitialisedFromDB(false);
        NewStationPlayerImpl.getInstance().stopPlayer();
        AhaServiceSingleton.getImplInstance().logout();
        imageFactory.destroyImageFactory();
        if (UserSettings.isGuestModeEnabled()) {
            UserSettings.saveIsGuestModeEnabled(false);
        }
        Api.Instance.isAutoResumeSuccess = false;
        if (FacebookSdk.isInitialized() && LoginManager.getInstance() != null) {
            LoginManager.getInstance().logOut();
        }
        /* Clear facebook user values if exist. */
        UserSettings.saveFacebookSSOToken("");
        UserSettings.saveIsFacebookSSOEnabled(false);
        UserSettings.saveFacebookSSOUserEmail("");
        UserSettings.saveFacebookSSOUserName("");

        /* Clear google user values if exist */
        UserSettings.saveGooglePlusSSOToken("");
        UserSettings.saveIsGooglePlusSSOEnabled(false);
        UserSettings.saveGooglePlusSSOUserEmail("");
        UserSettings.saveGooglePlusSSOUserName("");

        /* Clear token type applied for sign in */
        UserSettings.saveTokenType(null);

        Intent svc = new Intent(sContext, MediaPlayerService.class);
        sContext.stopService(svc);

        AppGlobals.Instance.cancelStatusBarNotification();

        DownloadsManager.getInstance().pauseAllDownloads();

        ALog.d(TAG, "logout completed");
    }

    /**
     * Deletes the partial audio files the session's streams left in the cache (the older LBS
     * player calls this as it closes).
     */
    public void cleanupSessionCacheFiles() {
        new AhaStorageManager(this).deleteFiles(AhaStorage.FileType.PARTIAL);
    }

    /**
     * Stops playback and ends the SDK session without touching credentials, preferences or the
     * logging-out flag, unlike the two logout paths.
     */
    public void exit() {
        ALog.d(TAG, "logout");
        NewStationPlayerImpl.getInstance().resetPlayer();
        AhaServiceSingleton.getImplInstance().exit();
        imageFactory.destroyImageFactory();
    }

    // IAHA Application interface methods
    @Override
    public Session getAhaSession() {
        // Can be null before the SDK has created a session, which is why setIsBPServiceConnected
        // checks it.
        return SessionImpl.getInstance();
    }

    /**
     * GET THE CURRENT USER NAME/MAIL ADDRESS FOR THE ACCOUNT
     * 
     * @return
     */
    @Override
    public String getUserName() {
        return username;
    }

    /*
     * (non-Javadoc) 
     * @see com.tallatix.android.imagecache.IImageCacheManager#getImageCache()
     */
    @Override
    public ImageCache getImageCache() {
        return mImageCache;
    }

    /*
     * (non-Javadoc) 
     * @see com.tallatix.android.imagecache.IImageCacheManager#setImageCache(com.tallatix.android.imagecache.ImageCache)
     */
    @Override
    public void setImageCache(ImageCache imageCache) {
        mImageCache = imageCache;
    }

    /**
     * Increment an instance value used to determine if the application is in the background or foreground.<br/>
     * The beacon controller is informed when the application comes to the foreground.
     */
    public void incrementActivityCount() {
        synchronized (activeActivityCount) {
            activeActivityCount.incrementAndGet();
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (activeActivityCount) {
                    int count = activeActivityCount.get();

                    if (count > 0) {
                        BeaconCommunicationController.Instance.setIsAppInForeground(true, AhaApplication.this);
                    }
                }
            }
        }).start();
    }

    /**
     * Decrement an instance value used to determine if the application is in the background or foreground.<br/>
     * The beacon controller is informed when the application goes to the background.
     */
    public void decrementActivityCount() {
        synchronized (activeActivityCount) {
            int resultCount = activeActivityCount.decrementAndGet();
            if (resultCount < 0) {
                this.activeActivityCount.set(0);
            }
            if (resultCount <= 0) {
                BeaconCommunicationController.Instance.setIsAppInForeground(false, AhaApplication.this);
            }
        }
    }

    /*
    * Handle reconnecting dialog
    */

    public void dismissReconnectingDialog(final ProgressDialog progressDialog) {

        // One-shot timer: after 2000 ms its thread dismisses the dialog, if one was given, and
        // then cancels itself so the timer thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (timer != null) {
                    timer.purge();
                    timer.cancel();
                }
            }
        }, 2000);

    }

    /**
     * Reset the application activity count to 0.
     */
    public void resetActivityCount() {
        // Zeroes the counter without telling the beacon controller, so the next decrement (clamped
        // at 0) or increment is what reports the state change.
        synchronized (activeActivityCount) {
            this.activeActivityCount.set(0);
        }
    }

    /**
     * Load the user preferences saved in the SharedPreferences if not loaded into this class member fields
     */
    public void loadPreferences() {

        // Reads from preferences unless both fields are already non-empty; when it reads, it
        // overwrites both fields, so a set username with a null password reloads both. It also
        // applies the WiFi logging setting to the log file.
        if (!(StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password))) {
            SharedPreferences prefs = getSharedPreferences();

            username = prefs.getString(PREFS_USERNAME, null);
            password = prefs.getString(PREFS_PASSWORD, null);
            Logger.setLogToSDCard(sContext, UserSettings.isWiFiLoggingEnabled());
        }
    }

    /**
     * Save the user credentials information to the SharedPreferences file,<br/>
     * for retrieving this credentials on the next aha application launch.
     */
    public void saveCredentials() {

        // Null fields remove their key, so a later loadPreferences reads back the null default
        // instead of a stale value.
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        /*
         * Save the credentials or remove the key:value pair
         */
        if (username != null) {
            edit.putString(PREFS_USERNAME, username);
        } else {
            edit.remove(PREFS_USERNAME);
        }
        if (password != null) {
            edit.putString(PREFS_PASSWORD, password);
        } else {
            edit.remove(PREFS_PASSWORD);
        }
        edit.commit();
    }


    public void saveGuestAccountStartUpMsg(String startMsg) {
        // Null or empty text removes the key, and getGuestAccountStartUpMsg then returns "" as its
        // default.
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        /*
         * Save the message or remove the key:value pair
         */
        if (!TextUtils.isEmpty(startMsg)) {
            edit.putString(PREFS_GUEST_CREATE_ACCOUNT_DESC, startMsg);
        } else {
            edit.remove(PREFS_GUEST_CREATE_ACCOUNT_DESC);
        }
        edit.commit();
    }

    public String getGuestAccountStartUpMsg() {
        return getSharedPreferences().getString(PREFS_GUEST_CREATE_ACCOUNT_DESC, "");
    }

    private SharedPreferences getSharedPreferences() {

        // One private preferences file holds credentials, server choice, last station, guest
        // message and the stored software version.
        return getSharedPreferences("com.tallatix.android.AhaRadio", Context.MODE_PRIVATE);
    }

    public void loadServerPreferences() {
        // The stored name defaults to the first array entry, which gives id 0. Matching is
        // case-insensitive over the first five entries, so the array needs at least as many
        // entries as the comparisons reach. An unmatched name is logged and the previous id is
        // kept.
        String[] serverArray = getResources().getStringArray(R.array.targetServerStrings);
        sTargetServerDisplayName = getSharedPreferences().getString(PREFS_TARGET_SERVER, serverArray[0]);
        if (sTargetServerDisplayName.equalsIgnoreCase(serverArray[0])) {
            // This is to define if the server is set to Production
            sTargetServerId = 0;
        } else if (sTargetServerDisplayName.equalsIgnoreCase(serverArray[1])) {
            sTargetServerId = 1;
        } else if (sTargetServerDisplayName.equalsIgnoreCase(serverArray[2])) {
            sTargetServerId = 2;
        } else if (sTargetServerDisplayName.equalsIgnoreCase(serverArray[3])) {
            sTargetServerId = 3;
        } else if (sTargetServerDisplayName.equalsIgnoreCase(serverArray[4])) {
            sTargetServerId = 4;
        } else {
            ALog.e("InvalidArgument", String.format("This server doesn't exist:" + sTargetServerDisplayName));
        }
    }

    /**
     * Save the selected target server to the SharedPreferences file.
     */
    public void saveServerPreferences() {
        // An id of -1 removes the key, so the next loadServerPreferences falls back to the first
        // array entry. Otherwise the enum name from getTargetServerByID is stored.
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        /*
         * Save the target server or remove the key:value pair
         */
        if (sTargetServerId != -1) {
            edit.putString(PREFS_TARGET_SERVER, getTargetServerByID(sTargetServerId).name());
        } else {
            edit.remove(PREFS_TARGET_SERVER);
        }
        edit.commit();
    }

    public void saveLastPlayedStationId(String lastPlayedStationId) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Each put is committed on its own; the date is stored in whole seconds since the epoch.
        edit.putString(PREFS_LAST_STATION_ID, lastPlayedStationId).commit();
        edit.putLong(PREFS_LAST_STATION_DATE, System.currentTimeMillis() / 1000).commit();
    }

    /**
     * Picks between the locally saved id and the bookmark manager's id. If nothing is saved
     * locally, it returns the mangled bookmark id, or "". With no bookmark id, it returns the
     * local one. If the bookmark date is larger, the mangled bookmark id is saved, with a new
     * local time stamp, and returned. For example, local date 1000 against bookmark date 1200
     * returns and saves the bookmark id.
     */
    public String getLastPlayedStationId() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String lastStationPlayFromBPMode = sharedPreferences.getString(PREFS_LAST_STATION_ID, "");
        long lastStationDate = getLastPlayedStationDate();
        long lastStationDateFromBPMode = BookmarkingManager.Instance.getLastPlayedStationDate();
        String stationId = BookmarkingManager.Instance.getLastPlayedStationId();
        if (lastStationPlayFromBPMode.equals("")) {
            return stationId == null ? "" : KlugeUtil.mangleStationId(stationId);
        } else {
            if (stationId == null) {
                return lastStationPlayFromBPMode;
            }
            if (lastStationDateFromBPMode > lastStationDate) {
                // Update the shared preference before returning last station Id from BP mode.
                saveLastPlayedStationId(KlugeUtil.mangleStationId(stationId));
                return KlugeUtil.mangleStationId(stationId);
            }
            return lastStationPlayFromBPMode;
        }
    }

    private long getLastPlayedStationDate() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // Returns 0 when no station was ever saved, so any positive bookmark date is treated as
        // newer.
        long lastTimeStamp = sharedPreferences.getLong(PREFS_LAST_STATION_DATE, 0);
        return lastTimeStamp;

    }

    /**
     * Get the target server EnvConfig by id
     * 
     * @param aTargetServerId
     * @return
     */
    public ServerEnvConfig getTargetServerByID(int aTargetServerId) {

        // Ids 0 to 4 map to the five environments; any other id falls through the switch and
        // returns null.
        ServerEnvConfig aServerEnvConfig = null;
        switch (aTargetServerId) {
        case 0:
            aServerEnvConfig = ServerEnvConfig.PRODUCTION;
            break;
        case 1:
            aServerEnvConfig = ServerEnvConfig.STAGING1;
            break;
        case 2:
            aServerEnvConfig = ServerEnvConfig.STAGING2;
            break;
        case 3:
            aServerEnvConfig = ServerEnvConfig.IP;
            break;
        case 4:
            aServerEnvConfig = ServerEnvConfig.STAGING3;
            break;
        }

        return aServerEnvConfig;

    }

    public void loadTestRouteIfEnabled() {

        // The route is first fetched on the calling thread. If that is the main thread, the
        // platform throws NetworkOnMainThreadException and the fetch is retried on a new thread.
        // The test-URL flag is set true whether or not the download succeeds.
        if (UserSettings.isTestRouteEnabled()) {

            boolean isSuccess = false;
            try {
                isSuccess = downloadURL(UserSettings.getTestRouteUrl());
            } catch (NetworkOnMainThreadException e) {
                ALog.e(TAG, "Caught NetworkOnMainThreadException ..so try in diff thread");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isSuccess = false;
                        isSuccess = downloadURL(UserSettings.getTestRouteUrl());
                    }
                }).start();
            }
            AhaServiceFactory.Instance.updateUseTestUrl(true);
        } else {
            AhaServiceFactory.Instance.updateUseTestUrl(false);
        }

    }

    public synchronized boolean getPendingSessionInProgress() {

        return appPendingSessionRequest;
    }

    /**
     * Setting false wakes every thread waiting on pendingSessionReqWaitObj. The notifyAll runs
     * inside a block synchronized on that object, as wait and notify require.
     */
    public synchronized void setPendingSessionInProgress(boolean isPending) {
        appPendingSessionRequest = isPending;
        ALog.i(TAG, "setPendingSessionInProgress called-->" + isPending);
        if (!appPendingSessionRequest) {
            synchronized (pendingSessionReqWaitObj) {
                try {
                    ALog.i(TAG, "Notifying pendingSessionReqWaitObj object");
                    pendingSessionReqWaitObj.notifyAll();
                } catch (IllegalMonitorStateException e) {
                    
                }
            }
        }
    }

    /**
     * Downloads a plist route, or a built-in default URL when the link is null or empty. Each dict
     * becomes a PlatformGeoLocation from its key and real pairs, keeping only dicts that have an
     * integer time stamp. On success the list, possibly null, goes to the SDK factory with the
     * test URL enabled; parse, URL and I/O failures return false.
     */
    public boolean downloadURL(String linkText) {

        plateformgeoLocationList = null;
        InputStream inputStream = null;
        try {

            if ((linkText != null) && (!("").equals(linkText))) {

                URL url = new URL(linkText);
                inputStream = url.openStream();
            } else {
                // Default test route
                URL url = new URL("http://testroutes.example/testing/route.plist");

                inputStream = url.openStream();

            }
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities from the downloaded document
            dbf.setExpandEntityReferences(false);
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // Feature not supported by this parser
            }
            DocumentBuilder db = dbf.newDocumentBuilder();

            Document document = db.parse(inputStream);

            // Text is normalized first so that getTextContent returns whole values and not split
            // text nodes.
            document.getDocumentElement().normalize();
            NodeList dictArray = document.getElementsByTagName("dict");
            int size = dictArray.getLength();
            long modifiedTime = 0;
            boolean flagForModifiedtime = true;
            for (int dictCnt = 0; dictCnt < size; dictCnt++) {

                Node firstDictNode = dictArray.item(dictCnt);

                if (firstDictNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element firstDictElement = (Element) firstDictNode;

                    NodeList keyList = firstDictElement.getElementsByTagName("key");
                    NodeList realList = firstDictElement.getElementsByTagName("real");

                    PlatformGeoLocation platformGeoLocation = new PlatformGeoLocation();
                    // The i-th key is paired with the i-th real, so the dict's key elements must
                    // line up in order with its real elements; unrecognized keys are skipped.
                    for (int i = 0; i < realList.getLength(); i++) {
                        Element firstKeyElement = (Element) keyList.item(i);

                        Element realKeyElement = (Element) realList.item(i);

                        if (firstKeyElement.getTextContent().trim().equals("accuracy")) {
                            // A value that is not numeric throws NumberFormatException, which none
                            // of the catch blocks below handle, so it reaches the caller.
                            float accuracy = Float.valueOf(realKeyElement.getTextContent().trim());
                            platformGeoLocation.setAccuracy(accuracy);

                        } else if (firstKeyElement.getTextContent().trim().equals("altitude")) {
                            double altitude = Double.valueOf(realKeyElement.getTextContent().trim());
                            platformGeoLocation.setAltitude(altitude);

                        } else if (firstKeyElement.getTextContent().trim().equals("lat")) {
                            double latitude = Double.valueOf(realKeyElement.getTextContent().trim());
                            platformGeoLocation.setLatitude(latitude);

                        } else if (firstKeyElement.getTextContent().trim().equals("lon")) {
                            double longitude = Double.valueOf(realKeyElement.getTextContent().trim());
                            platformGeoLocation.setLongitude(longitude);

                        } else if (firstKeyElement.getTextContent().trim().equals("speed")) {
                            float speed = Float.valueOf(realKeyElement.getTextContent().trim());
                            platformGeoLocation.setSpeed(speed);

                        }
                    }
                    NodeList timeStamp = firstDictElement.getElementsByTagName("integer");

                    // Only locations with a time stamp are added to the route
                    if (timeStamp.getLength() > 0) {
                        Element timeStampElement = (Element) timeStamp.item(0);
                        if (flagForModifiedtime) {
                            // The first time-stamped dict fixes an offset so the route starts at
                            // the current time. With a first stamp of 100 s at now = 1,000,000 ms
                            // the offset is 900,000. A later stamp of 130 s then becomes 900,000 +
                            // 130,000 = 1,030,000 ms.
                            modifiedTime = (System.currentTimeMillis() - (Integer.valueOf(
                                    timeStampElement.getTextContent().trim()).longValue() * 1000));
                            flagForModifiedtime = false;
                        }
                        long timeIntervalFromEpoch = (Integer.valueOf(timeStampElement.getTextContent().trim())
                                .longValue());

                        platformGeoLocation.setTime(modifiedTime + ((timeIntervalFromEpoch) * 1000));

                        if (plateformgeoLocationList == null)
                            plateformgeoLocationList = new ArrayList<PlatformGeoLocation>();
                        plateformgeoLocationList.add(platformGeoLocation);
                    }
                }
            }

            // Replaces the SDK's location list even when no points were found, in which case it
            // passes null.
            AhaServiceFactory.Instance.updateLocationObjects(plateformgeoLocationList);
            AhaServiceFactory.Instance.updateUseTestUrl(true);
            return true;
        } catch (SAXParseException err) {
            ALog.e(TAG,
                    "** Parsing error" + ", line " + err.getLineNumber() + ", uri " + err.getSystemId(),
                    err);

        } catch (SAXException e) {
            Exception x = e.getException();
            ((x == null) ? e : x).printStackTrace();

        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (ParserConfigurationException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in every outcome, including parse failures; a close error is
            // only printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;

    }

    /**
     * Account sync is enabled only when a new session was started and both username and password
     * are non-null.
     */
    public void onSessionCreated(boolean didStartNewSession) {

        if (didStartNewSession) {

            boolean hasUserName = this.getUserName() != null;
            boolean hasPassword = this.getPassword() != null;

            if (hasUserName & hasPassword) {

                AccountUtil.enableAccountSync(this, getUserName(), getPassword());
            }
        }
    }

    /**
     * Compares the stored software version with the current short version name. The default
     * "no_version_number" makes a first install always differ. On a change it deletes the app
     * storage and disk file directories, clears the image cache and stores the new version.
     * Because the suffix is dropped, switching between "2.0-QA" and "2.0-BETA" triggers nothing.
     */
    class removeAhaCacheOnFirstBoot extends AsyncTask<Void, Void, Void> {

        public static final String PREFS_SOFWARE_VERSION = "softwareVersion";

        @Override
        protected Void doInBackground(Void... params) {
            /*
             * Clear the cached files when the installed version differs from the previously stored one
             */
            String previousVersion = getSoftwareVersionFromPreferences();

            ALog.i(TAG, "Previous installed version : " + previousVersion);
            ALog.i(TAG, "Current installed version : " + sVersionName);

            if (!previousVersion.equals(sVersionName)) {
                String diskFilesRoot = AhaSDKUtils.getDiskFilesRoot(sContext);
                try {

                    // Each deletion has its own try block, so a failure on the first directory
                    // still lets the second one be removed.
                    FileUtils.deleteDirectory(new File(AhaServiceFactory.APP_STORAGE_PATH));
                } catch (IOException e) {
                    ALog.i(TAG, "Error while clearing cache. " + e);
                }

                try {

                    FileUtils.deleteDirectory(new File(diskFilesRoot));
                } catch (IOException e) {
                    ALog.i(TAG, "Error while clearing cache. " + e);
                }

                if (mImageCache != null) {
                    mImageCache.clearAsync();
                    ALog.i(TAG, "Initiating ImageCache to Clear, because of the change in Application version");
                }

                // Written even if a deletion failed, so the cleanup is not retried on the next
                // start of the same version.
                putSoftwareVersionInPreferences(sVersionName);
            }
            return null;
        }

        private String getSoftwareVersionFromPreferences() {

            SharedPreferences prefs = getSharedPreferences();
            String softwareVersion = prefs.getString(PREFS_SOFWARE_VERSION, "no_version_number");

            return softwareVersion;
        }

        private void putSoftwareVersionInPreferences(String softwareVersion) {

            getSharedPreferences().edit().putString(PREFS_SOFWARE_VERSION, softwareVersion).commit();
        }
    }

    @Override
    public void onTerminate() {
        // The platform calls onTerminate only in emulated process environments, so the Bluetooth
        // shutdown here does not run when a real device kills the process.
        ALog.d(TAG, "AhaApplication Terminated.");
        AppGlobals.Instance.stopBluetoothServices(sContext);
        super.onTerminate();
    }

    public static boolean isPartnerBuild() {
        return sIsPartnerBuild;
    }

    public static void setIsPartnerBuild(boolean isPartnerBuild) {
        sIsPartnerBuild = isPartnerBuild;
    }

    public static boolean isBetaBuild() {
        return sIsBetaBuild;
    }

    public static void setIsBetaBuild(boolean isBetaBuild) {
        sIsBetaBuild = isBetaBuild;
    }

    /**
     * Hard-wired to true, so anything that checks it always hides the debug settings.
     */
    public static boolean isHideDebugSettings() {
        return true;
    }

    private static void log(String aMessage) {
    }

    /**
     * Returns the general-purpose channel created in onCreate, or null below API 26; the media
     * player channel has no getter here.
     */
    public NotificationChannel getGeneralNotificationChannel()
    {
        return mNotificationChannel;
    }

}
