/*
 * Downloads files over HTTP inside an Android service and keeps each request's state in a record
 * stored through AhaProxyDataBaseHelper. Start intents choose what runs: resuming interrupted
 * transfers, sweeping the pending list, pruning stale failed rows, or stopping a transfer. Queued
 * work goes to a fixed thread pool, where WorkerThreadforDownloadService reads the stored status
 * and routes to startNewDownload, startDownload or checkFileExistsInDevice. startDownload streams
 * the response into an HU_Files directory under a URL-encoded name and resumes with a Range
 * header. It also updates a per-request progress notification, stores the status and calls the
 * registered DownloadListeners, while a URL-keyed in-flight map lets stopDownload flag a running
 * transfer.
 */
package com.tallatix.android.bp.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.DownloadProgressActivity;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.AhaSDKUtils;
import com.tallatix.util.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Bound clients reach this instance through DownloadBinder and start intents drive the same
 * methods, so both paths share the pool, the in-flight map, the listener list and the notification
 * state below.
 */
public class DownloadService extends Service {

    private static final String TAG = DownloadService.class.getSimpleName();
    /**
     * Decides whether the progress notification gets a content intent that opens
     * DownloadProgressActivity; it starts false and is read only in
     * createCurrentStatusInNotificationBar.
     */
    boolean isNotificationCancelRequired = false;
    private final IBinder mBinder = new DownloadBinder();
    /**
     * Worker count for the pool built in onCreate; up to five transfers run at once and further
     * queued work waits for a free thread.
     */
    public static final int THREAD_POOL_SIZE = 5;
    /**
     * Compared with <=, so a record whose stored retry count is 10 is still tried, while one at 11
     * has its row and local file deleted.
     */
    public static final int TOTAL_RETRY_COUNT = 10;
    /**
     * Matched against UserSettings.getNetworkSelectionFlag() in startDownload; a flag value
     * outside 0–2 matches no branch there, so the download goes ahead without any network check.
     */
    private static final int WIFI_SELECTED = 1;
    private static final int MOBILE_DATA_SELECTED = 2;
    private static final int ANY_DATA_SELECTED = 0;
    /**
     * Failed rows whose last connected time is more than 15 whole days old are deleted by
     * deleteInvalidPendingDownloadList; exactly 15 days is kept.
     */
    public static final int MAX_DAYS_FOR_HU_PENDING_LIST = 15;
    /**
     * Listeners can register or unregister from the binder side while worker threads iterate the
     * list in notifyDownloadListener; copy-on-write iteration avoids
     * ConcurrentModificationException.
     */
    public List<DownloadListener> downloadListenerArrayList = new CopyOnWriteArrayList<>();
    /**
     * Status codes stored in the record and the database, read back through getDownloadedStatus,
     * and mapped to listener callbacks in notifyDownloadListener.
     */
    public static final int DOWNLOAD_YET_TO_START = 0;
    public static final int DOWNLOAD_IN_PROGRESS = 1;
    public static final int DOWNLOAD_COMPLETED = 2;
    public static final int DOWNLOAD_FAILED = 3;
    public static final int DOWNLOAD_STOPPED = 4;
    public static final long MAX_SIZE_OF_FILE = 100 * 1024 * 1024; //100MB
    /**
     * Delay in milliseconds added to elapsed realtime in scheduleAlarm: 1*60*1000 = 60000.
     */
    public static final int REPEAT_SCHEDULER = 1*60*1000; //1 min
    public static final int MAX_SCHEDULER_RETRY_COUNT = 2;
    /**
     * Static, so one value covers every transfer at once; the copy loop tests it before each read,
     * and addToWorkObjectQueueForDownload resets it to false before queueing.
     */
    public static boolean isDownloadShouldStop = false;
    /**
     * In-flight records keyed by download URL. A plain HashMap, so every access is wrapped in
     * synchronized on the map itself. A second transfer of the same URL replaces the earlier
     * entry, and entries are removed only in the success branch of startDownload.
     */
    HashMap<String, AhaProxyDao> ahaProxyDaoGlobalMap = new HashMap<>();
    /**
     * Written by each startDownload call and shared by all pool threads; the other methods that
     * need the directory compute it again locally.
     */
    private String filePathName = null;
    /**
     * Created in onCreate, replaced by multipleDownloadOptionChanged, and shut down in onDestroy.
     */
    ExecutorService executor;
    /**
     * Assigned by createCurrentStatusInNotificationBar, so it stays null until a transfer passes
     * the space check.
     */
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * One builder per request id, so concurrent downloads each update their own progress bar; a
     * concurrent map because several pool threads put and get entries.
     */
    private final ConcurrentHashMap<Integer, NotificationCompat.Builder> mBuilderMap = new ConcurrentHashMap<>();
    Notification notification;

    @Override
    public void onCreate() {
        super.onCreate();
        ALog.i(TAG, "OnCreate Called");
        // The pool must exist before any intent or binder call queues work, since
        // addToWorkObjectQueueForDownload submits to it directly.
        executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);  //Threading pool with five threads
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ALog.i(TAG, "On Start Command Called");
        //For Resume Intercepted download

        if (intent == null) {
            ALog.i(TAG, "Service Recreated");
            // A null intent arrives when the system recreates this sticky service, so transfers
            // left in progress are resumed on a separate thread and the main thread is not
            // blocked.
            resumeInterruptedDownload();
        } else if (intent.getBooleanExtra("NETWORK_ON", false)) {
            ALog.i(TAG, "Network is enabled. So service started.");
            // The network has come back, so every pending record is run through the pool again.
            checkPendingDownloadAndProcess();
        } else if (intent.getBooleanExtra("HU_CONNECT", false)) {
            ALog.i(TAG, "HU is connected. So service started.");
            // An HU connect only sweeps the pending list when a network is available; otherwise
            // this start does nothing.
            if (NetworkUtils.isNetworkAvailable()) {
                checkPendingDownloadAndProcess();
            }
        } else if (intent.getBooleanExtra("ALARM_ON", false)) {
            ALog.i(TAG, "Scheduler is enabled. Check network and process");
            if (NetworkUtils.isNetworkAvailable()) {
                ALog.i(TAG, "Network is enabled. So check for pending download list");
                checkPendingDownloadAndProcess();
            } else {
                ALog.i(TAG, "Network is disabled. So schedule the alarm after one hour");
            }
            // Runs on every alarm start whether or not the network is up, after the sweep has
            // queued its work; it may call stopSelf when no failed rows come back and nothing is
            // in progress.
            deleteInvalidPendingDownloadList();
        } else if (intent.getBooleanExtra("STOP_DOWNLOAD", false)) {
            ALog.i(TAG, "Since service is unbounded with Client, Download service started to stop the download");

            // A stop sent by intent takes the same path a bound client would use; a missing
            // REQUEST_ID extra becomes 0.
            getDownloadStatusToStopDownload(intent.getStringExtra("URL"), intent.getIntExtra("REQUEST_ID", 0));
        }
        // START_STICKY asks the system to recreate the service after it is killed and to deliver a
        // null intent, which the first branch handles.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ALog.i(TAG, "onDestroy Called");
        // shutdownNow discards workers that have not started yet and interrupts those that are
        // running.
        executor.shutdownNow();
    }

    @Override
    public IBinder onBind(Intent intent) {
            ALog.i(TAG, "binding download service");
        return mBinder;
    }

    /**
     * Returned from onBind so that clients in the same process can call the service's public
     * methods directly.
     */
    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * Listeners receive status and percentage callbacks on worker threads, not on the main thread.
     */
    public void registerDownloadListener(DownloadListener mDownloadListener) {
        downloadListenerArrayList.add(mDownloadListener);
    }

    public void unRegisterDownloadListener(DownloadListener mDownloadListener) {
        downloadListenerArrayList.remove(mDownloadListener);
    }

    /**
     * Arms a one-shot broadcast to DownloadAlarmManager 60 seconds of elapsed realtime from now.
     * The same request code and intent give the same PendingIntent, so a repeat call replaces the
     * pending alarm instead of adding a second one. ELAPSED_REALTIME does not wake a sleeping
     * device.
     */
    private void scheduleAlarm() {
        int mScheduler_retry_count = 0;
        ALog.i(TAG, "scheduleAlarm called with Retry Count:::" + mScheduler_retry_count);

            ALog.i(TAG, "Scheduler Retry Count is not reached Max Limit");
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

            Intent intent = new Intent(this, DownloadAlarmManager.class);
            PendingIntent pi = PendingIntent.getBroadcast(this, 0,
                    intent, PendingIntent.FLAG_IMMUTABLE);

            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + REPEAT_SCHEDULER, pi);
            ALog.i(TAG, "Alarm Set for After one Hour:::" + SystemClock.elapsedRealtime() + REPEAT_SCHEDULER);


    }

    /**
     * Clearing the shared stop flag here re-enables every transfer, not only this one. The worker
     * decides what to do from the stored status when it runs, not when it is queued.
     */
    public void addToWorkObjectQueueForDownload(AhaProxyDao mAhaProxyDao) {
        ALog.i(TAG, "addToWorkObjectForDownload called");
        ALog.i(TAG, "NetworkUtils.getConnectivityType():::" + NetworkUtils.getConnectivityType());
        ALog.i(TAG, "NetworkUtils.getConnectivity Name():::" + NetworkUtils.getConnectivityTypeName());
        ALog.i(TAG, "NetworkUtils.Wifi Available:::" + NetworkUtils.isWifiEnabled());
        isDownloadShouldStop = false;

        WorkerThreadforDownloadService workerThreadForHTTPRequest = new WorkerThreadforDownloadService(mAhaProxyDao);
        executor.execute(workerThreadForHTTPRequest);
    }

    /**
     * Resets the record to yet-to-start and upserts it, keeping the row id the helper returns,
     * before any transfer begins. With no network it only marks the in-memory record failed and
     * tells listeners; the stored status stays yet-to-start.
     */
    private void startNewDownload(AhaProxyDao mAhaProxyDao) {
        ALog.i(TAG, "startNewDownload called:::" + mAhaProxyDao.getDownloadURL());
        try {

            mAhaProxyDao.setDownloadProgress(DOWNLOAD_YET_TO_START);
            long uniqueRowId = AhaProxyDataBaseHelper.getsInstance().insertOrUpdateDownloadInfo(mAhaProxyDao);
            mAhaProxyDao.setUniqueRowId(uniqueRowId);

            if (NetworkUtils.isNetworkAvailable()) {
                startDownload(mAhaProxyDao);
            } else {
                //Download Failed
                mAhaProxyDao.setDownloadProgress(DOWNLOAD_FAILED);
                if (downloadListenerArrayList.size() > 0)
                {
                    notifyDownloadListener(DOWNLOAD_FAILED, mAhaProxyDao);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling worker thread for the whole transfer. The network-preference gate returns
     * silently when the chosen transport is not the active one, leaving the stored status and the
     * listeners untouched.
     */
    public void startDownload(AhaProxyDao mAhaProxyDao) {
        ALog.i(TAG, "startDownload called:::" + mAhaProxyDao.getDownloadURL());
        ALog.i(TAG, "NetworkUtils.getConnectivityType():::" + NetworkUtils.getConnectivityType());
        if (UserSettings.getNetworkSelectionFlag() == ANY_DATA_SELECTED) {
            if (NetworkUtils.isNetworkAvailable()) {
                //Continue download
            } else {
                ALog.i(TAG, "Any Data mode is selected. But Network is not available");
                return;
            }
        } else if (UserSettings.getNetworkSelectionFlag() == WIFI_SELECTED) {
            if (NetworkUtils.getConnectivityType() == ConnectivityManager.TYPE_WIFI) {
                //Continue download
            } else {
                ALog.i(TAG, "WiFi Data mode is selected. But WiFi is not connected");
                return;
            }
        } else if (UserSettings.getNetworkSelectionFlag() == MOBILE_DATA_SELECTED) {
            if (NetworkUtils.getConnectivityType() == ConnectivityManager.TYPE_MOBILE) {
                //Continue download
            } else {
                ALog.i(TAG, "Mobile Data mode is selected. But mobile data is not enabled");
                return;
            }
        }
        int count;
        File outputFile;
        int downloadedFileSize = 0;

        // mkdir creates only the last directory level, so the parent returned by AhaSDKUtils has
        // to exist already.
        filePathName = AhaSDKUtils.getDiskFilesDir(AppGlobals.Instance.getAppContext(), "HU_Files").getAbsolutePath();

        ALog.i(TAG, "Path Name::" + filePathName);

        File dirPath = new File(filePathName);

        if (!dirPath.exists()) {
            ALog.i(TAG, "Directory is not exists. So Create a new file:::" + mAhaProxyDao.getDownloadURL());
            dirPath.mkdir();
        }

        // Encoding turns the local URI into one path segment, so slashes and query marks cannot
        // create subdirectories; e.g. a/b?c becomes a%2Fb%3Fc. The same URI always gives the same
        // name, which is how a partial file is found again.
        String fileID = getEncodedURL(mAhaProxyDao.getLocalURI());
        ALog.i(TAG, "File ID Last String:::" + fileID);
        outputFile = new File(dirPath, fileID);
        if (outputFile.exists()) {
            // An existing file under that name is treated as a partial download, and its length
            // becomes the resume offset.
            downloadedFileSize = (int) outputFile.length();
            ALog.i(TAG, "Downloaded Length of the file:::" + downloadedFileSize);
        }

        HttpURLConnection connection = null;
        OutputStream output = null;
        InputStream input = null;

        try {
            // The row is marked in progress, with an empty time and the bytes already on disk,
            // before connecting; getDownloadStatusToStopDownload only forwards a stop while the
            // row shows this value.
            mAhaProxyDao.setDownloadProgress(DOWNLOAD_IN_PROGRESS);
            mAhaProxyDao.setDownloadedTime("");
            mAhaProxyDao.setFileSize(downloadedFileSize);

            AhaProxyDataBaseHelper.getsInstance().updateDownloadStatus(mAhaProxyDao);

            if (downloadListenerArrayList.size() > 0)
            {
                notifyDownloadListener(DOWNLOAD_IN_PROGRESS, mAhaProxyDao);
            }

            // Registering before connecting lets stopDownload find the record during both the
            // connect phase and the copy phase.
            synchronized (ahaProxyDaoGlobalMap) {
                ahaProxyDaoGlobalMap.put(mAhaProxyDao.getDownloadURL(), mAhaProxyDao);
            }

            // Create URLConnection object
            URL url = new URL(mAhaProxyDao.getDownloadURL());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("charsets", "utf-8");
            // A 10 s read timeout and a 5 s connect timeout surface as SocketTimeoutException,
            // which is handled below as a failed attempt.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(5000);

            //Support resume the download process if possible
            if (downloadedFileSize > 0) {
                ALog.i(TAG, "File has been download partially. So set the range header to resume the download::" + downloadedFileSize);
                // e.g. 40960 bytes on disk sends bytes=40960-, asking the server for everything
                // from that offset on.
                connection.setRequestProperty("Range", "bytes=" + downloadedFileSize + "-");
            }
            // And connect!
            connection.connect();

            // The response code is logged and picks append mode below. For 4xx and 5xx responses HttpURLConnection throws
            // from getInputStream, which lands in the IOException handlers below.
            ALog.i(TAG, "Response code:::" + connection.getResponseCode() + ":::" + connection.getResponseMessage());

                // Append mode keeps the partial bytes and writes the new ones after them, matching
                // the Range offset. It is used only when the server answers the Range with 206.
                output = new FileOutputStream(outputFile, connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL);
                input = connection.getInputStream();

                // getting file length
                long lengthOfFile = connection.getContentLength();
                // For a 206 reply this is the size of the remaining range, not of the whole file;
                // e.g. 40960 on disk of 100000 gives 59040, and the completion test below uses
                // this figure. It is -1 when the server sends no length.
                ALog.i(TAG, "Total Size of the file:::" + lengthOfFile);

                long lengthAvailableInInternalMemory = getInternalAvailableSpace();
                // The remaining length is compared with the free bytes on the data partition; a
                // length of -1 passes whenever the free space could be read.
                ALog.i(TAG, "Available Space in Device in bytes:::" + lengthAvailableInInternalMemory);

                // If the StatFs call fails, the available space is -1 and this check fails, so
                // nothing is transferred and the download is marked failed below.
                if (lengthAvailableInInternalMemory > lengthOfFile) {

                    // The notification is created only after the space check passes;
                    // updateProgressNotification relies on the builder stored here.
                    createCurrentStatusInNotificationBar(mAhaProxyDao.getRequestId(), mAhaProxyDao.getDownloadURL());

                    // Reads go through a 5120-byte buffer, and total counts only the bytes
                    // received in this session.
                    byte data[] = new byte[5120];
                    long total = 0;
                    int progressPercentage = 0;
                    int lastKnowDownloadpercent = -1;
                    // Both stop flags are tested before each read, so a stop takes effect once the
                    // current read returns, and no further bytes are read after that.
                    while (!isDownloadShouldStop && !mAhaProxyDao.isHURequestedToStopDownload()
                            && ((count = input.read(data)) != -1)) {
                        total += count;
                        output.write(data, 0, count);

                        if (lengthOfFile > 0) {
                            // Integer percentage; e.g. 2560 of 10240 bytes gives 25. When the
                            // length is unknown it stays 0, so only a single progress update
                            // fires.
                            progressPercentage = (int) ((total * 100) / lengthOfFile);
                        }

                        // Only a rising percentage triggers listener and notification updates,
                        // giving one per whole percent instead of one per 5 KB read.
                        if (progressPercentage > lastKnowDownloadpercent) {

                            if (downloadListenerArrayList.size() > 0) {
                                for (DownloadListener downloadListener : downloadListenerArrayList) {
                                    downloadListener.downloadProgress(progressPercentage);
                                }
                            }

                            updateProgressNotification(progressPercentage, mAhaProxyDao.getRequestId());

                            lastKnowDownloadpercent = progressPercentage;
                        }
                    }

                    ALog.i(TAG, "Bytes Downloaded:::" + total);
                    // Completion requires the bytes from this session to equal the advertised
                    // length exactly; an unknown length of -1 or an early stop falls to the else
                    // branch.
                    if (lengthOfFile == total) {
                        ALog.i(TAG, "File downloaded successfully.");
                        mAhaProxyDao.setDownloadProgress(DOWNLOAD_COMPLETED);
                        // The map entry is removed before completion is reported, so a later
                        // stopDownload for this URL finds nothing and returns. The stored size is
                        // the full file on disk, including bytes from earlier sessions.
                        synchronized (ahaProxyDaoGlobalMap) {
                            ahaProxyDaoGlobalMap.remove(mAhaProxyDao.getDownloadURL());
                        }
                        cancelNotificationFromBar(mAhaProxyDao.getRequestId());
                        mAhaProxyDao.setDownloadedTime(getDateTime());
                        mAhaProxyDao.setFileSize(outputFile.length());
                        AhaProxyDataBaseHelper.getsInstance().updateDownloadStatus(mAhaProxyDao);

                        if (downloadListenerArrayList.size() > 0)
                        {
                            notifyDownloadListener(DOWNLOAD_COMPLETED, mAhaProxyDao);
                        }
                    } else {
                        ALog.i(TAG, "File download has been stopped / Failed:::" + isDownloadShouldStop);

                        cancelNotificationFromBar(mAhaProxyDao.getRequestId());
                        // A stop through the shared flag is recorded as a failed attempt, which
                        // raises the retry count, and the same record is queued again. The new
                        // worker sees the failed status and retries within the limit, and queueing
                        // clears the shared flag.
                        if (isDownloadShouldStop) {
                            // Notify the listeners that the download failed
                            if (downloadListenerArrayList.size() > 0) {
                                mAhaProxyDao.setDownloadProgress(DOWNLOAD_FAILED);
                                notifyDownloadListener(DOWNLOAD_FAILED, mAhaProxyDao);
                            }

                            updateFailureStatusInDB(mAhaProxyDao);
                            addToWorkObjectQueueForDownload(mAhaProxyDao);
                        } else if (mAhaProxyDao.isHURequestedToStopDownload()) {
                            ALog.i(TAG, "Download has been stopped due to HU request.File will not be deleted automatically::" + mAhaProxyDao.getLocalURI());
                            mAhaProxyDao.setDownloadProgress(DOWNLOAD_STOPPED);
                            updateStopStatusInDB(mAhaProxyDao);
                            mAhaProxyDao.setRequestId(mAhaProxyDao.getReqId());


                            if (downloadListenerArrayList.size() > 0) {
                                notifyDownloadListener(DOWNLOAD_STOPPED, mAhaProxyDao);
                            }
                        } else {
                            updateFailureStatusInDB(mAhaProxyDao);
                            if (downloadListenerArrayList.size() > 0) {
                                notifyDownloadListener(DOWNLOAD_FAILED, mAhaProxyDao);
                            }
                        }
                    }
                } else {
                    // Not enough room, or free space unknown: nothing was opened for writing
                    // beyond the output stream, and the attempt counts as a failure.
                    ALog.i(TAG, "Space is not available in Device");
                    updateFailureStatusInDB(mAhaProxyDao);
                    if (downloadListenerArrayList.size() > 0) {
                        notifyDownloadListener(DOWNLOAD_FAILED, mAhaProxyDao);
                    }
                }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // All four specific exception types here extend IOException, so they must come before
            // the final IOException catch. Every branch records one failed attempt the same way.
            // Runtime exceptions are not caught here and reach the worker's own catch after the
            // finally block runs.
            updateFailureStatusInDB(mAhaProxyDao);
            if (downloadListenerArrayList.size() > 0) {
                notifyDownloadListener(DOWNLOAD_FAILED, mAhaProxyDao);
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            updateFailureStatusInDB(mAhaProxyDao);
            if (downloadListenerArrayList.size() > 0) {
                notifyDownloadListener(DOWNLOAD_FAILED, mAhaProxyDao);
            }
        } catch (SocketException e) {
            e.printStackTrace();
            updateFailureStatusInDB(mAhaProxyDao);
            if (downloadListenerArrayList.size() > 0) {
                notifyDownloadListener(DOWNLOAD_FAILED, mAhaProxyDao);
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
            updateFailureStatusInDB(mAhaProxyDao);
            if (downloadListenerArrayList.size() > 0) {
                notifyDownloadListener(DOWNLOAD_FAILED, mAhaProxyDao);
            }
        } catch (IOException e) {
            updateFailureStatusInDB(mAhaProxyDao);
            if (downloadListenerArrayList.size() > 0) {
                notifyDownloadListener(DOWNLOAD_FAILED, mAhaProxyDao);
            }
        } finally {
            // The output is closed before the input, and the connection is disconnected even if a
            // close throws.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
                updateFailureStatusInDB(mAhaProxyDao);
                if (downloadListenerArrayList.size() > 0) {
                    notifyDownloadListener(DOWNLOAD_FAILED, mAhaProxyDao);
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Only sets flags on the in-memory record that the copy loop is reading, and the loop reacts
     * before its next read. A URL missing from the map, such as a finished transfer, is ignored.
     */
    public void stopDownload(String mDownloadingURL, int mReq_id) {
        ALog.i(TAG, "Request to Stop download for URL:::" + mDownloadingURL + " and Request id is::" + mReq_id);
        AhaProxyDao mAhaProxyDao;
        synchronized (ahaProxyDaoGlobalMap) {
            mAhaProxyDao = ahaProxyDaoGlobalMap.get(mDownloadingURL);
        }
        if (mAhaProxyDao == null) {
            return;
        }
        mAhaProxyDao.setHURequestedToStopDownload(true);
        mAhaProxyDao.setReqId(mReq_id);
    }

    //yyyy-MM-dd HH:mm:ss
    private String getDateTime() {
        // Get date
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Local time in the default locale and time zone; CalculateNoOfDays parses strings written
        // in this same pattern.
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Every failure path ends here. It cancels the request's notification, marks the record failed
     * and raises the in-memory retry count by one before saving; e.g. a record at 3 is stored as
     * 4. Database exceptions are logged and swallowed, so the caller still goes on to notify
     * listeners.
     */
    private void updateFailureStatusInDB(AhaProxyDao mAhaProxyDao) {

        try {
            cancelNotificationFromBar(mAhaProxyDao.getRequestId());

            int existingRetryCount = mAhaProxyDao.getRetryCount();
            ALog.i(TAG, "Retry Count::" + existingRetryCount);
            mAhaProxyDao.setDownloadProgress(DOWNLOAD_FAILED);
            mAhaProxyDao.setRetryCount(existingRetryCount + 1);
            int mStatus = AhaProxyDataBaseHelper.getsInstance().updateFailureDownloadStatus(mAhaProxyDao);

            ALog.i(TAG, "Failure Status has been update in DB::::" + mStatus);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Uses the same database update as a failure, but with the stopped status and a retry count of
     * 0, so a stopped download keeps its full retry allowance.
     */
    private void updateStopStatusInDB(AhaProxyDao mAhaProxyDao) {

        try {
            ALog.i(TAG, "Update Stop Status in DB");

            mAhaProxyDao.setDownloadProgress(DOWNLOAD_STOPPED);
            mAhaProxyDao.setRetryCount(0);
            int mStatus = AhaProxyDataBaseHelper.getsInstance().updateFailureDownloadStatus(mAhaProxyDao);

            ALog.i(TAG, "Stop Status has been update in DB::::" + mStatus);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enabling swaps in a fresh five-thread pool, and shutdown lets the old pool finish its
     * running and queued workers. The cast holds because Executors.newFixedThreadPool returns a
     * ThreadPoolExecutor. Lowering its core size to 1 ends extra threads as they go idle, so
     * queued work then drains one task at a time.
     */
    public void multipleDownloadOptionChanged(boolean mStatus) {
        ALog.i(TAG, "multipleDownloadOptionChanged::" + mStatus);

        if (mStatus) {
            ExecutorService oldExecutor = executor;
            executor = Executors.newFixedThreadPool(5);
            oldExecutor.shutdown();
        } else {
            ((ThreadPoolExecutor) executor).setCorePoolSize(1);
        }

    }

    /**
     * Sweeps the pending list from the database. Rows within the retry limit are queued, and rows
     * over it are collected and then deleted, both the row and the local file, after the loop.
     * With nothing pending and nothing in progress, the service stops itself unless AppGlobals
     * reports the app service as running. Any exception is logged and swallowed.
     */
    private void checkPendingDownloadAndProcess() {

        try {
            ALog.i(TAG, "checkPendingDownloadAndProcess called");

            List<AhaProxyDao> mListPendingDownload = AhaProxyDataBaseHelper.getsInstance().getPendingDownloadList();

            List<String> deleteList = new ArrayList<>();
            List<String> deleteLocalURIList = new ArrayList<>();

            if (mListPendingDownload == null) {

                if (!AppGlobals.Instance.isAhaAppServiceRunning()) {
                    stopSelf();
                }
                return;
            }

            ALog.i(TAG, "Pending Download List Size::" + mListPendingDownload.size());

            if (mListPendingDownload.size() <= 0) {

               if (!AhaProxyDataBaseHelper.getsInstance().isDownloadInProgress()) {
                   ALog.i(TAG, "No pending download list is available. So stop the service");
                   if (!AppGlobals.Instance.isAhaAppServiceRunning()) {
                      stopSelf();
                   }
                   return;
               }
                    else {
                        ALog.i(TAG, "Download is InProgress. So service needs to run");
                }
            }

            for (AhaProxyDao mAhaProxyDao : mListPendingDownload) {
                ALog.i(TAG, "Pending Download URL::" + mAhaProxyDao.getDownloadURL());

                // The count is read again from the database for each URL instead of being taken
                // from the listed record.
                int retryCount = AhaProxyDataBaseHelper.getsInstance().getRetryCount(mAhaProxyDao.getDownloadURL());
                if (retryCount <= TOTAL_RETRY_COUNT) {
                    ALog.i(TAG, "Send to Worker Thread to Download");
                    addToWorkObjectQueueForDownload(mAhaProxyDao);
                } else {
                    ALog.i(TAG, "Retry count is more than Max Limit. So delete from DB");
                    deleteList.add(mAhaProxyDao.getDownloadURL());
                    deleteLocalURIList.add(mAhaProxyDao.getLocalURI());
                }
            }

            ALog.i(TAG, "Size of invalid pending list size::" + deleteList.size());

            if (deleteList.size() > 0) {
                // Rows are deleted by download URL and files by local URI, each list in a single
                // batch call.
                AhaProxyDataBaseHelper.getsInstance().deleteRowByList(deleteList);
            }

            if (deleteLocalURIList.size() > 0) {
                deleteFileListInDevice(deleteLocalURIList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For each row returned for the given id, completion is reported to listeners if the file is
     * already on disk; rows whose file is missing are skipped without a callback.
     */
    private void checkPendingNotification(String mSerialNo_paramID) {
        ALog.i(TAG, "checkPendingNotification called::" + mSerialNo_paramID);
        List<AhaProxyDao> mAhaProxyDaoPendingList = AhaProxyDataBaseHelper.getsInstance().getNotificationStatusBySerialNumber(mSerialNo_paramID);

        if (mAhaProxyDaoPendingList != null && mAhaProxyDaoPendingList.size() > 0) {
            ALog.i(TAG, "Pending file list is available. So check get file status and notify to HU");
            for (AhaProxyDao mAhaProxyDao : mAhaProxyDaoPendingList) {
                checkDownloadedFileAndNotifyToConnectedHU(mAhaProxyDao);
            }
        }
    }

    /**
     * Prunes failed rows whose last connected time is more than 15 days old, deleting them by key
     * id in one batch. An empty result with nothing in progress stops the service, without the
     * app-service check that checkPendingDownloadAndProcess makes.
     */
    private void deleteInvalidPendingDownloadList() {
        ALog.i(TAG, "deleteInvalidPendingDownloadList called::");

        List<Integer> deleteList = new ArrayList<>();
        List<AhaProxyDao> mListPendingDownload = AhaProxyDataBaseHelper.getsInstance().getLastConnectedTimeForFailedList();

        if (mListPendingDownload == null) {
            return;
        }

        ALog.i(TAG, "Returned pending Download List Size::" + mListPendingDownload.size());

        if (mListPendingDownload.size() <= 0) {
            if (!AhaProxyDataBaseHelper.getsInstance().isDownloadInProgress()) {
                ALog.i(TAG, "So pending download list is available. So stop the service");
                stopSelf();
                return;
            } else {
                ALog.i(TAG, "Download is InProgress. So service needs to run");
            }
        }

        for (AhaProxyDao mAhaProxyDao : mListPendingDownload) {
            ALog.i(TAG, "Pending Download List Key Id::" + mAhaProxyDao.getKey_id());

            // e.g. last connected 16 days and 3 hours ago gives 16, and the row is deleted; 15
            // days and 23 hours gives 15, and it is kept.
            long result = CalculateNoOfDays(mAhaProxyDao.getLastConnectedTime());
            if (result > MAX_DAYS_FOR_HU_PENDING_LIST) {
                deleteList.add(mAhaProxyDao.getKey_id());
            }
        }

        ALog.i(TAG, "Size of invalid list size::" + deleteList.size());
        if (deleteList.size() > 0) {
            AhaProxyDataBaseHelper.getsInstance().deleteRowByLisOfKeyId(deleteList);
        }
    }

    /**
     * Parses both times with the same pattern and converts the millisecond difference to whole
     * days, truncating toward zero. A time that fails to parse gives 0, so that row is never
     * pruned; a time in the future gives a negative count.
     */
    private long CalculateNoOfDays(String mLastConnectedTime) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String CurrentDateTime = getDateTime();
        long noOfDays = 0;
        //*********************small date should be first
        try {
            Date d1 = simpleDateFormat.parse(mLastConnectedTime);
            Date d2 = simpleDateFormat.parse(CurrentDateTime);

            //*****************date2 - date1 ( current one should come first )******************
            long difference = d2.getTime() - d1.getTime();

            noOfDays = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);

            ALog.i(TAG, "No Of Days: " + noOfDays);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return noOfDays;
    }

    private long getInternalAvailableSpace() {
        long availableSpace = -1L;
        try {
            // Free bytes open to apps on the data partition: available blocks times block size.
            // Both are widened to long before multiplying, so large partitions do not overflow
            // int; e.g. 1000000 blocks of 4096 bytes gives 4096000000. Any failure leaves -1.
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            stat.restat(Environment.getDataDirectory().getPath());
            availableSpace = (long) stat.getAvailableBlocks()
                    * (long) stat.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableSpace;
    }

    private void createCurrentStatusInNotificationBar(int mReq_id, String mDownloadingURL) {
            // Builds an ongoing notification with a determinate bar at 0 of 100 and stores its
            // builder for later updates. The request id serves as both the notification id and the
            // pending-intent request code, so two downloads with the same id share one
            // notification.
            mNotifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilderMap.put(mReq_id, mBuilder);

            if (isNotificationCancelRequired) {
                Intent intentDownloadStatus = new Intent(this, DownloadProgressActivity.class);
                intentDownloadStatus.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                intentDownloadStatus.putExtra("downloadUrl", mDownloadingURL);
                PendingIntent viewPendingIntent = PendingIntent.getActivity(this, mReq_id, intentDownloadStatus, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                mBuilder.setContentIntent(viewPendingIntent);
            }
            mBuilder.setContentTitle("Download")
                    .setContentText("Download in progress")
                    .setSmallIcon(R.drawable.aha_launcher);

            mBuilder.setProgress(100, 0, false);

            Notification notification = mBuilder.build();

            notification.flags = Notification.FLAG_ONGOING_EVENT; //Ongoing notification

            // Displays the progress bar for the first time.
            mNotifyManager.notify(mReq_id, notification);
    }

    /**
     * Needs createCurrentStatusInNotificationBar to have run first, since it reuses the builder stored for mReq_id and
     * mNotifyManager.
     */
    private void updateProgressNotification(int mProgress, int mReq_id) {
        ALog.i(TAG, "Update the download progress:" + mProgress);
        // Sets the progress indicator to a max value, the
        // current completion percentage, and "determinate"
        // state
        NotificationCompat.Builder mBuilder = mBuilderMap.get(mReq_id);
        // The stored builder keeps the title, text and icon. The flags are assigned again because
        // build returns a new Notification each time.
        mBuilder.setProgress(100, mProgress, false);
        Notification notification = mBuilder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT; //Ongoing notification
        mNotifyManager.notify(mReq_id, notification);
    }

    private void cancelNotificationFromBar(int mReq_id) {
        // The null check covers failures that happen before any notification was created by this
        // service.
        if (mNotifyManager != null)
            mNotifyManager.cancel(mReq_id);
    }

    private void resumeInterruptedDownload() {
        // The database scan runs on a new plain thread, so onStartCommand returns quickly on the
        // main thread.
        ResumeDownloadRunnable mResumeDownloadRunnable = new ResumeDownloadRunnable();
        mResumeDownloadRunnable.start();
    }

    class ResumeDownloadRunnable extends Thread {
        @Override
        public void run() {
            checkInterruptedDownloadAndProcess();
        }
    }

    private void checkInterruptedDownloadAndProcess() {
        ALog.i(TAG, "checkInterruptedDownloadAndProcess");
        // Restarts each record the database lists as interrupted on its own new thread. This skips
        // the pool and its five-thread cap, as well as the worker's status and retry checks;
        // startDownload then resumes from the bytes already on disk. A null list stops the
        // service.
        List<AhaProxyDao> mListPendingDownload = AhaProxyDataBaseHelper.getsInstance().getInterruptedDownloadList();

        if (mListPendingDownload == null) {
            stopSelf();
            return;
        }

        ALog.i(TAG, "In Progress Download List Size::" + mListPendingDownload.size());

        if (mListPendingDownload.size() <= 0) {

            if (!AhaProxyDataBaseHelper.getsInstance().isDownloadInProgress()) {
                ALog.i(TAG, "No pending download list is available. So stop the service");
                stopSelf();
                return;
            }
            else {
                ALog.i(TAG, "Download is InProgress. So service needs to run");
            }
        }

        for (AhaProxyDao mAhaProxyDao : mListPendingDownload) {
            ALog.i(TAG, "In Progress Download URL::" + mAhaProxyDao.getDownloadURL());

            StartInterruptedDownloadRunnable mStartInterruptedDownloadRunnable = new StartInterruptedDownloadRunnable(mAhaProxyDao);
            mStartInterruptedDownloadRunnable.start();
        }
    }

    class StartInterruptedDownloadRunnable extends Thread {
        AhaProxyDao mAhaProxyDao;

        StartInterruptedDownloadRunnable(AhaProxyDao mAhaProxyDao) {
            this.mAhaProxyDao = mAhaProxyDao;
        }

        @Override
        public void run() {
            startDownload(mAhaProxyDao);
        }
    }


    public static String getLastBitFromUrl(final String url) {
        // Keeps the last path segment before any query; e.g. x/a/b.mp3?k=1 gives b.mp3, and x/a/
        // gives a. A string with no slash does not match and is returned unchanged.
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }

    private boolean checkFileExistsInDevice(AhaProxyDao mAhaProxyDao) {
        // Serves a request already marked complete from disk. If the record's own encoded file
        // exists, it reports started and then completed without touching the database. Otherwise
        // it looks up the file id stored for the URL, copies that file to the record's name, and
        // saves the completed row. It returns false when neither file exists or the copy fails,
        // and the worker then starts a new download.
        ALog.i(TAG, "checkFileExistsInDevice called");

        String filePathName = AhaSDKUtils.getDiskFilesDir(AppGlobals.Instance.getAppContext(), "HU_Files").getAbsolutePath();

        File fullPath = new File(filePathName, getEncodedURL(mAhaProxyDao.getLocalURI()));

        if (fullPath.exists()) {
            ALog.i(TAG, "File is available. so return response for GenericCommand.");
            mAhaProxyDao.setDownloadProgress(DOWNLOAD_IN_PROGRESS);

            if (downloadListenerArrayList.size() > 0)
            {
                notifyDownloadListener(DOWNLOAD_IN_PROGRESS, mAhaProxyDao);
            }

            //Send Downloaded Complete Status to HU
            ALog.i(TAG, "Send the complete notification to HU");
            mAhaProxyDao.setDownloadProgress(DOWNLOAD_COMPLETED);

            mAhaProxyDao.setFileSize(fullPath.length());

            if (downloadListenerArrayList.size() > 0)
            {
                notifyDownloadListener(DOWNLOAD_COMPLETED, mAhaProxyDao);
            }

            return true;
        }


        String mFileIDLastString = AhaProxyDataBaseHelper.getsInstance().getFileId(mAhaProxyDao.getDownloadURL());

        ALog.i(TAG, "Downloaded file File ID::" + mFileIDLastString);
        File downloadedFile = new File(filePathName, getEncodedURL(mFileIDLastString));

        if (downloadedFile.exists()) {
            try {
                mAhaProxyDao.setDownloadProgress(DOWNLOAD_IN_PROGRESS);
                if (downloadListenerArrayList.size() > 0)
                {
                    notifyDownloadListener(DOWNLOAD_IN_PROGRESS, mAhaProxyDao);
                }

                if (copyFileWithFileId(downloadedFile, fullPath)) {
                    ALog.i(TAG, "File is copied successfully. So send Notification to HU");
                    mAhaProxyDao.setDownloadProgress(DOWNLOAD_COMPLETED);
                    mAhaProxyDao.setDownloadedTime(getDateTime());
                    mAhaProxyDao.setFileSize(downloadedFile.length());
                    AhaProxyDataBaseHelper.getsInstance().insertOrUpdateDownloadInfo(mAhaProxyDao);

                    if (downloadListenerArrayList.size() > 0)
                    {
                        notifyDownloadListener(DOWNLOAD_COMPLETED, mAhaProxyDao);
                    }

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private boolean copyFileWithFileId(File src, File dst) {
        try {
            // Copies byte for byte in 1 KB chunks, overwriting dst. It returns true only when
            // every read, every write and both closes succeed, and false on any exception.
            ALog.i(TAG, "copyFileWithFileId ");
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

            ALog.i(TAG, "File has been copied into the same directory. So return true ");

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            ALog.e(TAG, "Exception in file copy::" + e);
        }

        return false;
    }

    private void deleteFileListInDevice(List<String> deleteLocalURIList) {
        try {

            // Deletes each listed file in list order, using its encoded name under HU_Files.
            for (int i = 0; i < deleteLocalURIList.size(); i++) {
                deleteFileInDevice(deleteLocalURIList.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteFileInDevice(String mLocalURI) {
        ALog.i(TAG, "deleteFileInDevice::: " + mLocalURI);

        // An empty URI returns before any path is built.
        if (mLocalURI.isEmpty()) {
            return;
        }

        try {
            // Rebuilds the HU_Files path itself, so it does not depend on startDownload having run.
            File fullPath = new File(AhaSDKUtils.getDiskFilesDir(AppGlobals.Instance.getAppContext(), "HU_Files").getAbsolutePath(), getEncodedURL(mLocalURI));

            if (fullPath.exists()) {
                fullPath.delete();
                ALog.i(TAG, "File is deleted::: " + mLocalURI);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Encode the URL from the list
    public String getEncodedURL(String url) {

        // Form encoding turns spaces into + and slashes into %2F, so the result is one file name.
        // It returns null only if UTF-8 is unsupported.
        ALog.i(TAG, "Given URL is:::" + url);
        String mFileID = null;
        try {
            mFileID = URLEncoder.encode(url, "UTF-8");
            ALog.i(TAG, "After Encoding URL is:::" + mFileID);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return mFileID;
    }

    // Decode the URL from the list
    public String getDecodedURL(String url) {

        // Reverses getEncodedURL: %XX sequences become characters again and + becomes a space.
        ALog.i(TAG, "getDecodedURL URL is:::" + url);
        String mFileID = null;
        try {
            mFileID = URLDecoder.decode(url, "UTF-8");
            ALog.i(TAG, "After Decoding URL is:::" + mFileID);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return mFileID;
    }

    private void checkDownloadedFileAndNotifyToConnectedHU(AhaProxyDao mAhaProxyDao) {
        // Reports completion to listeners when the record's encoded file exists; if the file is
        // missing there is no callback, and the database is neither read nor changed.
        ALog.i(TAG, "checkDownloadedFileAndNotifyToConnectedHU called::" + mAhaProxyDao.getDownloadURL());

        String filePathName = AhaSDKUtils.getDiskFilesDir(AppGlobals.Instance.getAppContext(), "HU_Files").getAbsolutePath();

        File fullPath = new File(filePathName, getEncodedURL(mAhaProxyDao.getLocalURI()));

        if (fullPath.exists()) {
            ALog.i(TAG, "File is available in device, So Send the complete notification to HU");

            if (downloadListenerArrayList.size() > 0)
            {
                notifyDownloadListener(DOWNLOAD_COMPLETED, mAhaProxyDao);
            }
        }
    }

    /**
     * Pool task that routes on the status stored in the database, not on the in-memory record.
     * Yet-to-start begins a fresh transfer. Failed retries within the limit when a network is up,
     * and otherwise deletes the file and row. Completed tries to serve the file from disk and
     * downloads again if that fails. In progress only re-announces the start. Other statuses, such
     * as stopped, do nothing.
     */
    class WorkerThreadforDownloadService implements Runnable {

        AhaProxyDao mAhaProxyDao;

        public WorkerThreadforDownloadService(AhaProxyDao mAhaProxyDao) {
            ALog.i(TAG, "WorkerThreadforDownloadService called for URL:::" + mAhaProxyDao.getDownloadURL());
            this.mAhaProxyDao = mAhaProxyDao;
        }

        @Override
        public void run() {

            try {
                ALog.i(TAG, "Inside Run Method of Worker Thread for DownloadService");

                // Clean up data after Retry Count limit/eligibility time
                int fileDownloadStatus = AhaProxyDataBaseHelper.getsInstance().getDownloadedStatus(mAhaProxyDao);

                if (fileDownloadStatus == DOWNLOAD_YET_TO_START) {
                    ALog.i(TAG, "Downloaded Status is Yet To Start. So Start Download the file");
                    startNewDownload(mAhaProxyDao);
                } else if (fileDownloadStatus == DOWNLOAD_FAILED) {
                    ALog.i(TAG, "Downloaded Status is Failed. So check Retry Count and download");

                    int retryCount = AhaProxyDataBaseHelper.getsInstance().getRetryCount(mAhaProxyDao.getDownloadURL());

                    ALog.i(TAG, "Retry Count::::" + retryCount + "  URL:::" + mAhaProxyDao.getDownloadURL());

                    if (retryCount <= TOTAL_RETRY_COUNT) {
                        // With no network, nothing happens and the stored status stays failed
                        // until a later sweep.
                        if (NetworkUtils.isNetworkAvailable()) {
                            // Copying the stored count into the record lets
                            // updateFailureStatusInDB increment from the saved value.
                            mAhaProxyDao.setRetryCount(retryCount);
                            startDownload(mAhaProxyDao);
                        }
                    } else {
                        ALog.i(TAG, "Retry count is more than Max Limit. So delete from DB");
                        deleteFileInDevice(mAhaProxyDao.getLocalURI());
                        AhaProxyDataBaseHelper.getsInstance().deleteRowByURL(mAhaProxyDao.getDownloadURL());
                    }
                } else if (fileDownloadStatus == DOWNLOAD_COMPLETED) {
                    ALog.i(TAG, "Download has finished already.");

                    if (!checkFileExistsInDevice(mAhaProxyDao)) {
                        ALog.i(TAG, "File is not available in device. So start the download again");
                        startNewDownload(mAhaProxyDao);
                    }
                } else if (fileDownloadStatus == DOWNLOAD_IN_PROGRESS) {
                    ALog.i(TAG, "Download is InProgress. So do nothing");
                    if (downloadListenerArrayList.size() > 0)
                    {
                        notifyDownloadListener(DOWNLOAD_IN_PROGRESS, mAhaProxyDao);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void notifyDownloadListener(int mDownloadProgress, AhaProxyDao mAhaProxyDao) {
        ALog.i(TAG, "notifyDownloadListener called for Download Progress::" + mDownloadProgress);

        // Each listener gets one callback matching the status code. A failure always carries a new
        // SocketException whatever the real cause, and codes outside 1–4, such as yet-to-start,
        // send nothing.
        for (DownloadListener downloadListener : downloadListenerArrayList) {
            if (mDownloadProgress == DOWNLOAD_IN_PROGRESS) {
                downloadListener.downloadStarted(mAhaProxyDao);
            } else if (mDownloadProgress == DOWNLOAD_COMPLETED) {
                downloadListener.downloadCompleted(mAhaProxyDao);
            } else if (mDownloadProgress == DOWNLOAD_FAILED) {
                downloadListener.downloadFailed(mAhaProxyDao, new SocketException());
            } else if (mDownloadProgress == DOWNLOAD_STOPPED) {
                downloadListener.downloadStopped(mAhaProxyDao);
            }
        }
    }

    public void getDownloadStatusToStopDownload(String mDownloadURL, int mRequestId) {
        ALog.i(TAG, "getDownloadStatusToStopDownload called::" + mDownloadURL);

        // A record holding only the URL is enough to query the stored status. The stop is
        // forwarded only while the database shows the transfer in progress, and stopDownload then
        // also needs the URL in the in-flight map.
        AhaProxyDao listItem = new AhaProxyDao();
        listItem.setDownloadURL(mDownloadURL);

        int fileDownloadStatus = AhaProxyDataBaseHelper.getsInstance().getDownloadedStatus(listItem);

        if (fileDownloadStatus == DownloadService.DOWNLOAD_IN_PROGRESS) {
            stopDownload(mDownloadURL, mRequestId);
        } else {
            ALog.i(TAG, "File is not downloading now");
        }
    }

}
