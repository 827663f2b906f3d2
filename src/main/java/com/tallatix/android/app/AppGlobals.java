/*
 * Holds process-wide app state in one shared instance, Instance, which initialize must prime with
 * a Context and the application before any method that reads mContext or the image fetcher runs.
 * Screens set and read plain flags on it (refresh, sort, RSM refresh, call state, device height).
 * It also starts and stops the Bluetooth service, toggles manifest components, queues downloads,
 * posts and cancels the playback notification, and converts between dp and pixels.
 * sendAhaLogsOverEmail runs a background task that zips the log folder, encrypting a copy first on
 * beta builds, then opens an email sender or shows a toast on the main thread.
 */
package com.tallatix.android.app;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import androidx.core.app.NotificationCompat;

import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.CryptoUtils;
import com.tallatix.android.app.util.FileUtils;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.controller.BeaconCommunicationController;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.service.MediaPlayerService;
import com.tallatix.util.AhaSDKUtils;

import java.io.File;
import java.util.ArrayList;

public class AppGlobals {

    public static final String NOTIFICATION_CHANNEL_ID = "1121";
    public static final String NOTIFICATION_CHANNEL_ID_MEDIA_PLAYER = "1122";

    public static final String AHA_CREATE_ACCOUNT_HTTPS_SCHEMA = "ahacreateaccounthttps://";
    public static final String AHA_CREATE_ACCOUNT_HTTP_SCHEMA = "ahacreateaccounthttp://";

    public static final String DOWNLOAD_PHONE = "download_phone";
    public static final String DOWNLOAD_TITAN = "download_titan";
    public static final String DOWNLOAD_HONDA_GLOBAL = "download_honda_global";
    public static final String DOWNLOAD_HONDA_EU = "download_honda_eu";

    /**
     * Created at class load, so its fields stay null until initialize is called and the getters
     * return null before then; volatile makes a replaced reference visible to every thread.
     */
    public static volatile AppGlobals Instance = new AppGlobals();
    /**
     * Volatile so a change made on one thread is seen by readers on others; it is assigned only
     * through setAhaAppServiceRunning.
     */
    private volatile boolean isAhaAppServiceRunning = false;

    private Context mContext;
    private AhaApplication mApplication;
    private ImageFetcher mImageFetcher;
    private boolean mIsRefreshRequired = false;
    private boolean mIsRefreshRequiredAfterFavRemoved = false;

    public static final int LAYOUT_DESIGNED_FOR_HEIGHT_DP = 640;

    private boolean mShouldRSMRefresh = false;

    public static ArrayList<Long> mStnRowIds = new ArrayList<Long>();

    private boolean mIsSortChangeCustomRequired = false;

    public static boolean isAutomateEnabled = false;

    private int mDeviceHeightInDp = 0;
    /**
     * Starts at -1 and keeps that value until setSortChangeRequired stores another.
     */
    private int mSortChangeRequired = -1;

    public static boolean hftConnected = true;

    /** Whether the connected head unit takes traffic data (set when its peer session starts). */
    public boolean isTrafficBitEnabled = false;

    private boolean mIsFBUnlinked = false;

    private int mCallState = 0;

    public static boolean shouldMovetoPresets = false;
    public static boolean isRSMDevFlag = true;

    public static boolean isNavigationFromLogin = false;

    public static final String BETA_LOG_KEY = "BETA_LOG_KEY_PLACEHOLDER";

    /**
     * Must run before the getters and the component, download, notification and dp methods,
     * because they all read mContext. The fetcher shares the application's image cache and shows
     * the given tile drawable while an image loads.
     */
    public void initialize(Context context, AhaApplication application) {
        mContext = context;
        mApplication = application;
        ImageCache cache = application.getImageCache();

        mImageFetcher = new ImageFetcher(mContext);
        mImageFetcher.setImageCache(cache);
        mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);
    }

    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    public Context getAppContext() {
        return mContext;
    }

    public AhaApplication getAhaApplication() {
        return mApplication;
    }

    public boolean isAhaAppServiceRunning() {
        return isAhaAppServiceRunning;
    }

    /**
     * Also passes the same value to the beacon controller as its Bluetooth-connected state, so
     * both records of the link change together.
     */
    public void setAhaAppServiceRunning(boolean isAhaAppServiceRunning) {
        this.isAhaAppServiceRunning = isAhaAppServiceRunning;
        BeaconCommunicationController.Instance.setIsBpConnected(isAhaAppServiceRunning);
    }

    public boolean isRefreshRequired() {
        return mIsRefreshRequired;
    }

    public void setIsRefreshRequired(boolean isRefreshRequired) {
        mIsRefreshRequired = isRefreshRequired;
    }

    public boolean isRefreshRequiredAfterFavRemoved() {
        return mIsRefreshRequiredAfterFavRemoved;
    }

    public void setIsRefreshRequiredAfterFavRemoved(boolean isRefreshRequiredAfterFavRemoved) {
        mIsRefreshRequiredAfterFavRemoved = isRefreshRequiredAfterFavRemoved;
    }

    public boolean isSortChangeCustomRequired() {
        return mIsSortChangeCustomRequired;
    }

    public void setSortChangeCustomRequired(boolean mIsSortChangeCustomRequired) {
        this.mIsSortChangeCustomRequired = mIsSortChangeCustomRequired;
    }


    public int getSortChangeRequired() {
        return mSortChangeRequired;
    }

    public void setSortChangeRequired(int mSortChangeRequired) {
        this.mSortChangeRequired = mSortChangeRequired;
    }

    /**
     * Uses an explicit intent. Calling it while the service is already running delivers another
     * start command rather than creating a second instance.
     */
    public void startBluetoothServices(final Context context) {
        Intent intent = new Intent(context, BPService.class);
        context.startService(intent);
    }

    public void stopBluetoothServices(final Context context) {
        Intent intent = new Intent(context, BPService.class);
        context.stopService(intent);
    }

    /**
     * DONT_KILL_APP keeps the process alive while the enabled state changes, and the new state
     * persists across restarts until it is set again.
     */
    public void enableApplicationComponent(final Class<?> componentClass) {
        final PackageManager packageManager = mContext.getPackageManager();
        final ComponentName componentName = new ComponentName(mContext, componentClass);
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public void disableApplicationComponent(final Class<?> componentClass) {
        final PackageManager packageManager = mContext.getPackageManager();
        final ComponentName componentName = new ComponentName(mContext, componentClass);
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Queues the URL with default request settings and returns the id the DownloadManager assigns,
     * which callers use to query or remove that download.
     */
    public long startDownloadUsingManager(String url) {
        DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        long currentDownloadId = dm.enqueue(new DownloadManager.Request(Uri.parse(url)));
        return currentDownloadId;
    }

    public static void sendAhaLogsOverEmail() {
        new ZipAhaLogFilesTask().execute();
    }

    /**
     * The field initializers run when the task is constructed, so Instance must already be
     * initialized by then. The zip path is the files root followed directly by the file name.
     */
    private static class ZipAhaLogFilesTask extends AsyncTask<Void, Void, Void> {
        final String BETA_BUILD_LOG = "BetaLogs";
        final String FILES_ROOT = AhaSDKUtils.getDiskFilesRoot(Instance.getAppContext());
        String LOG_FILES_ROOT = AhaSDKUtils.getDiskFilesDir(Instance.getAppContext(), "AhaLogs").getAbsolutePath();
        final String ZIPPED_LOG_FILENAME = FILES_ROOT + "AhaLogs.zip";


        @Override
        protected Void doInBackground(Void... params) {
            // Removes any zip left by an earlier run, so that a failed zip cannot leave an old
            // file behind for onPostExecute to send.
            File zippedFile = new File(ZIPPED_LOG_FILENAME);
            if (zippedFile.exists()) {
                zippedFile.delete();
            }
/*If the build is beta then logs should be encrypted*/
            if (AhaApplication.isBetaBuild()) {
                // For beta builds, LOG_FILES_ROOT is switched to the BetaLogs folder under
                // FILES_ROOT after the copy. Encryption and zipping then act on that folder
                // instead of the original logs folder.
                FileUtils.copyLogFiles(LOG_FILES_ROOT, FILES_ROOT);
                LOG_FILES_ROOT = FILES_ROOT + "/" + BETA_BUILD_LOG;
                doEncryption(LOG_FILES_ROOT);
            }
            // Zips whichever folder LOG_FILES_ROOT names at this point into the zip path.
            FileUtils.zipDirectory(LOG_FILES_ROOT, zippedFile.getAbsolutePath());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            File zippedFile = new File(ZIPPED_LOG_FILENAME);

            // Runs on the main thread. A missing or empty zip counts as a failure and shows the
            // toast instead of opening the email sender.
            if (zippedFile.exists() && zippedFile.length() > 0) {
                ActivityStarter.startEmailSenderActivity(Instance.getAppContext(), zippedFile);
            } else {
                Alerts.showToastAlert("Sorry ! Could not send log file.");
            }
        }

        /**
         * Passes each entry of the folder to encryptFile with BETA_LOG_KEY. A missing path, a path
         * that is not a folder, or an empty listing does nothing.
         */
        public void doEncryption(String path) {
            File logsDirectory = new File(path);
            String[] logFiles;

            if ((logsDirectory.exists()) && (logsDirectory.isDirectory())) {
                logFiles = logsDirectory.list();
                if ((logFiles != null) && (logFiles.length > 0)) {
                    for (String logFile : logFiles) {
                        File fileToEncrypt = new File(path, logFile);
                        File encryptedFile = new File(path, logFile);
                        CryptoUtils.encryptFile(BETA_LOG_KEY, fileToEncrypt, encryptedFile);
                    }
                }
            }
        }
    }

    public boolean shouldRSMRefresh() {
        return mShouldRSMRefresh;
    }

    public void setShouldRSMRefresh(boolean shouldRSMRefresh) {
        this.mShouldRSMRefresh = shouldRSMRefresh;
    }

    /**
     * Does nothing in Honda mode. Every call posts under the same fixed id, so a new call replaces
     * the previous notification instead of adding another.
     */
    public void sendStatusBarNotification(String line, String song, String channel, Class activitySelect) {
        if (!UserSettings.isHondaModeEnabled()) {
            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(mContext);

            nBuilder.setSmallIcon(R.drawable.icon_statusbar);
            nBuilder.setContentTitle(line);
            nBuilder.setContentText(song);
            nBuilder.setSubText(channel);

            // Dismissing the notification sends action_stop to MediaPlayerService through the
            // delete intent.
            Intent stopIntent = new Intent(mContext, MediaPlayerService.class);
            stopIntent.setAction("action_stop");
            PendingIntent pIntent = PendingIntent.getService(mContext, 1,
                    stopIntent, 0);
            nBuilder.setDeleteIntent(pIntent);

            NotificationManager myNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            int notifyID = 12345;


            Intent repeatIntent = new Intent();
            repeatIntent.setClass(mContext, activitySelect);
            // A tap opens activitySelect. FLAG_ONE_SHOT lets this pending intent fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, repeatIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            nBuilder.setContentIntent(pendingIntent);
            myNotificationManager.notify(notifyID, nBuilder.build());
        }
    }

    public void cancelStatusBarNotification() {
        if (!UserSettings.isHondaModeEnabled()) {
            NotificationManager androidNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the same id 12345 that sendStatusBarNotification posts, so the two ids must
            // stay equal. In Honda mode nothing is cancelled, matching the post that was skipped.
            androidNotificationManager.cancel(12345);
        }

    }

    /**
     * Scales by densityDpi/160, the Android baseline density. For example, 10 dp at 320 dpi gives
     * 10 * 2.0 = 20 px, and the cast truncates toward zero.
     */
    public int convertDpToPixel(float dp) {
        return (int) (dp * (mContext.getResources().getDisplayMetrics().densityDpi / 160.0f));
    }

    /**
     * Inverse of convertDpToPixel. For example, 45 px at 480 dpi gives 45 / 3.0 = 15 dp, and any
     * fraction is dropped by the cast.
     */
    public int convertPixelsToDp(float px) {
        return (int) (px / (mContext.getResources().getDisplayMetrics().densityDpi / 160.0f));
    }

    public void setDeviceHeightInDp(int mDeviceHeightInDp) {
        this.mDeviceHeightInDp = mDeviceHeightInDp;
    }

    public int getDeviceHeightInDp() {
        return mDeviceHeightInDp;
    }

    /**
     * Returns null for null text. Otherwise it spans the whole string at 1.5 times the surrounding
     * size, so 16 sp text renders at 24 sp.
     */
    public SpannableString returnResizedString(Context context, String text) {

        SpannableString ss1 = null;
        if (text != null) {
            int length = text.length();

            ss1 = new SpannableString(text);
            ss1.setSpan(new RelativeSizeSpan(1.50f), 0, length, 0); // set size

        }

        return ss1;

    }

    /**
     * Returns whatever int the caller last stored, or 0 if nothing has been set.
     */
    public int getCallState() {
        return mCallState;
    }

    public void setCallState(int mCallState) {
        this.mCallState = mCallState;
    }

}
