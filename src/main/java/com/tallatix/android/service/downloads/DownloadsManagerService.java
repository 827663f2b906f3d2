/*
 * Downloads content files over HTTP into a "Downloads" folder, running one job at a time on a
 * single-thread executor. Work arrives through addToWorkObjectQueueForDownload, or through
 * onStartCommand, which re-queues stored rows left failed, in progress or queued. Each worker
 * re-reads its stored row and then calls startDownload. That method first tries to reuse the
 * player's cached copy, then checks the Wi-Fi policy and free space, and streams the body with a
 * Range header so a partial file can resume. Stop, pause and Wi-Fi-preference calls set flags on
 * the ContentImpl held in downloadsMap, and the read loop checks these between buffers. The loop
 * also blocks while the player is downloading, and a read timeout after such a wait is retried
 * through startTimedOutDownload.
 */
package com.tallatix.android.service.downloads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.StatFs;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.DownloadContentModelDao;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.sdk.audiocache.AhaStorageManager;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.DownloadContentModel;
import com.tallatix.model.manager.ContentModelManager;
import com.tallatix.util.AhaSDKUtils;
import com.tallatix.util.NetworkUtils;
import com.tallatix.util.StationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bound clients get this instance through DownloadManagerBinder and call its public methods
 * directly. Status changes go out to the registered DownloadsManagerListener objects and into the
 * download table.
 */
public class DownloadsManagerService extends Service {
   private static final String TAG = "DownloadsManagerService";

    /**
     * Every onBind returns this one binder, and its only job is to hand back the enclosing
     * service.
     */
    private final IBinder mBinder = new DownloadManagerBinder();

    /**
     * These codes are stored in the download table as well as on ContentImpl.
     * checkInterruptedDownloadAndProcess queries them by the literal values 3, 1 and 4, so
     * renumbering them changes which rows get resumed.
     */
    public static final int DOWNLOAD_CONTENT_NOT_STARTED = 0;
    public static final int DOWNLOAD_CONTENT_IN_PROGRESS = 1;
    public static final int DOWNLOAD_CONTENT_COMPLETED = 2;
    public static final int DOWNLOAD_CONTENT_FAILED = 3;
    /**
     * Also stored by updateDownloadPausedStatus when a user pauses, so a paused row matches the
     * resume query like any queued row.
     */
    public static final int DOWNLOAD_CONTENT_ADDED_TO_QUEUE = 4;

    /**
     * With one thread, queued workers run one after another in submission order. At most one
     * executor-driven download is therefore reading from the network at a time.
     */
    public static final int THREAD_POOL_SIZE = 1;

    /**
     * Created in onCreate and shut down in onDestroy. After shutdown, execute rejects new workers,
     * so queuing must happen while the service is alive.
     */
    ExecutorService executor;

    /**
     * Copy-on-write lets the download thread iterate listeners while another thread registers or
     * unregisters, without a ConcurrentModificationException. Each iteration sees a snapshot.
     */
    public List<DownloadsManagerListener> downloadListenerArrayList = new CopyOnWriteArrayList<>();

    public class DownloadManagerBinder extends Binder {
        public DownloadsManagerService getService() {
            // Return this instance so clients can call public methods
            return DownloadsManagerService.this;
        }
    }

    /**
     * Maps content id to the ContentImpl that startDownload is working on, so stopDownload,
     * pauseDownload and stopDownloadForWifiPreferenceChange can set flags on the same object the
     * read loop polls. Entries are removed only on the completion paths.
     */
    Map<String, ContentImpl> downloadsMap = Collections.synchronizedMap(new HashMap<String, ContentImpl>());
    /**
     * Counts network-policy refusals, and a toast is posted only when the count reaches 1. The
     * delayed toast resets it to 0, so several refusals within the 3-second delay give a single
     * toast.
     */
    int downloadToastCount = 0;

    /**
     * Never changed in this class, so every buffer written is followed by a check on whether the
     * player is downloading, and a wait if it is.
     */
    private boolean isPlayerBandwidthFeatureRequired = true;

    public DownloadsManagerService() {

    }

    /**
     * The storage manager needs the application context, and the executor must exist before any
     * client queues work.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ALog.i(TAG,"OnCreate Called");

        mStorageManager = new AhaStorageManager(AppGlobals.Instance.getAppContext());

        // Rebuilt on every onCreate, so a recreated service starts with an empty queue. Earlier
        // work is recovered only through the stored rows.
        executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Set only by createCurrentStatusInNotificationBar. updateProgressNotification and
     * updatePlayerProgress dereference them, so that method must run first.
     */
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    /**
     * A null intent and each of the five recognized boolean extras lead to the same resume pass.
     * An intent with none of them does nothing. START_NOT_STICKY means the system does not
     * recreate the service after killing it unless start intents are still pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       ALog.i(TAG, "On Start Command Called");

        if (intent == null) {
           ALog.i(TAG, "Download Manager Service Recreated");
            resumeInterruptedDownload();
        } else if (intent.getBooleanExtra("NETWORK_ON", false)) {
           ALog.i(TAG, "Download Manager Service: Network Restored");
            resumeInterruptedDownload();
        } else if (intent.getBooleanExtra("APP_LAUNCH", false)) {
           ALog.i(TAG, "App is launched.");
            resumeInterruptedDownload();
        } else if (intent.getBooleanExtra("SESSION_CREATED", false)) {
           ALog.i(TAG, "Session is created. So resume download");
            resumeInterruptedDownload();
        } else if(intent.getBooleanExtra("DOWNLOAD_PREFERENCE_CHANGE",false)) {
           ALog.i(TAG, "Download preference changed. So resume download");
            resumeInterruptedDownload();
        }

        return START_NOT_STICKY;
    }

    /**
     * Adding the same listener twice delivers every callback to it twice.
     */
    public void registerDownloadManagerListener(DownloadsManagerListener downloadsManagerListener) {
        downloadListenerArrayList.add(downloadsManagerListener);
    }

    /**
     * Removes the first matching registration only.
     */
    public void unRegisterDownloadManagerListener(DownloadsManagerListener downloadsManagerListener) {
        downloadListenerArrayList.remove(downloadsManagerListener);
    }

    /**
     * Writes ADDED_TO_QUEUE and clears the stored pause mark before submitting, because the worker
     * decides from the stored row when it runs. Resetting the three in-memory flags keeps a
     * previous stop, pause or Wi-Fi change from breaking the new read loop at once.
     * getParentStation must not return null.
     */
    public void addToWorkObjectQueueForDownload(ContentImpl contentImpl) {
       ALog.i(TAG, "addToWorkObjectForDownload called");
        updateDownloadStatusInContentAndDownloadModel(contentImpl.getContentId(), DownloadsManagerService.DOWNLOAD_CONTENT_ADDED_TO_QUEUE, contentImpl.getParentStation().getStationId());
        DownloadContentModelDao.Instance.unMrkAsPausedContentsByContentId(contentImpl.getContentId());

        contentImpl.setDownloadContentStatus(DownloadsManagerService.DOWNLOAD_CONTENT_ADDED_TO_QUEUE);
        contentImpl.setUserInitiatedStopDownload(false);
        contentImpl.setWifiPreferenceChanged(false);
        contentImpl.setUserPausedDownload(false);
        WorkerThreadForDownloadsManagerService workerThreadForDownloadsManagerService = new WorkerThreadForDownloadsManagerService(contentImpl);
        executor.execute(workerThreadForDownloadsManagerService);
    }

    /**
     * One instance per queued item. It holds only the ContentImpl and reads its state from the
     * database when the executor reaches it.
     */
    class WorkerThreadForDownloadsManagerService implements Runnable {
        ContentImpl mContent;

        public WorkerThreadForDownloadsManagerService(ContentImpl contentImpl) {
           ALog.i(TAG, "WorkerThreadForDownloadsManagerService called for URL:::");
            this.mContent = contentImpl;
        }

        @Override
        public void run() {
            // A row deleted after queuing makes this null, and the job is dropped without any
            // listener callback.
            DownloadContentModel downloadContentModel = DownloadContentModelDao.Instance.getAllContentByContentId(mContent.getContentId());
            if (downloadContentModel == null) {
               ALog.i(TAG, "WorkerThread: No data available.");
                return;
            }
            // A delete that happened while the item waited is finished here: the row and the file
            // are removed and listeners hear "stopped".
            if (downloadContentModel.isDeleted()) {
               ALog.i(TAG, "WorkerThread: Content is stopped by user");
                mContent.setDownloadContentStatus(DownloadsManagerService.DOWNLOAD_CONTENT_NOT_STARTED);
                deleteContentInModel(mContent);
                notifyDownloadListener(DownloadsManagerService.DOWNLOAD_CONTENT_NOT_STARTED, mContent);
            } else if (downloadContentModel.isPaused()) {
               ALog.i(TAG, "WorkerThread: Content is paused by user.");
                DownloadContentModelDao.Instance.unMrkAsPausedContentsByContentId(downloadContentModel.getContentId());
            } else {
               ALog.i(TAG, "downloadContentModel.getDownloadContentStatus():" + downloadContentModel.getDownloadContentStatus());

                // Guards against running the same item twice. addToWorkObjectQueueForDownload
                // writes ADDED_TO_QUEUE first, so IN_PROGRESS here means another path set it after
                // this job was queued.
                if (downloadContentModel.getDownloadContentStatus() == DOWNLOAD_CONTENT_COMPLETED) {
                   ALog.i(TAG, "Download is already completed ");
                } else if (downloadContentModel.getDownloadContentStatus() == DOWNLOAD_CONTENT_IN_PROGRESS) {
                   ALog.i(TAG, "Download is already In Progress ");
                } else {
                   ALog.i(TAG, "WorkerThread: Call start Download");
                    startDownload(mContent);
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
       ALog.i(TAG, "Download Manager Service is destroyed");
        // shutdown lets already-queued workers run to the end but refuses new ones.
        executor.shutdown();
    }

    /**
     * Opens the redirect's target with the first request's timeouts and, when resuming, its Range
     * header.
     */
    private static HttpURLConnection openRedirected(URL newURL, long previousFileSize) throws IOException {
        // No explicit connect is needed, because getResponseCode in the caller sends the request.
        // The method stays GET by default, and the JSON headers of the first request are not
        // repeated here.
        HttpURLConnection connection = (HttpURLConnection) newURL.openConnection();
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(5000);
        if (previousFileSize > 0) {
            connection.setRequestProperty("Range", "bytes=" + previousFileSize + "-");
        }
        return connection;
    }

    /**
     * Runs on the executor thread and blocks until the file is complete, stopped, paused or
     * failed. Steps: mark in progress; try the player cache (a complete cached file finishes
     * without network); apply the Wi-Fi or any-network policy; request the remaining bytes; check
     * space; then copy buffers while polling flags and yielding to the player. Each outcome writes
     * its own stored status and listener callback.
     */
    private void startDownload(ContentImpl contentImpl) {
        InputStream input = null;
        HttpURLConnection connection = null;
        FileOutputStream fos = null;

        boolean isDownloadOnWiFi = UserSettings.isDownloadOnWifiEnabled();
       ALog.i(TAG, "startDownload called:::" + isDownloadOnWiFi);
        // Clears the global delete-all flag, otherwise a delete-all from earlier would end this
        // read loop on its first check.
        DownloadsManager.isDeleteAllInitiated = false;
        String pathName = AhaSDKUtils.getDiskFilesDir(AppGlobals.Instance.getAppContext(), "Downloads").getAbsolutePath();
       ALog.i(TAG, "Path Name::" + pathName);
        File file = new File(pathName);
        if (!file.exists()) {
           ALog.i(TAG, "Directory is not exists. So Create a new file:::" + contentImpl.getContentURL());
            // mkdir creates only the last folder, so it relies on the parent returned by
            // getDiskFilesDir existing.
            file.mkdir();
        }

        String contentId = contentImpl.getContentId();
        // The file name is derived only from the URL, so the same URL maps to the same file across
        // runs. That lets a partial file from an earlier attempt be resumed, and deleteFileDevice
        // recomputes the same name.
        String dumbHashCode = dumbHashFunction(contentImpl.getContentURL().toString());

       ALog.i(TAG, "Content Id:::" + contentId);

        File destinationFile = new File(file, dumbHashCode);
        long previousFileSize = 0;

        if (destinationFile.exists()) {
            // The bytes already on disk become the resume offset, unless a longer cached copy
            // replaces the file below.
            previousFileSize = destinationFile.length();
           ALog.i(TAG, "Downloaded Length of the file:::" + previousFileSize);
        }

        long downloaded = 0;
        long totalSize = 0;
        // Set once the download had to wait for the player to finish its own download
        boolean isPlayerDownloading = false;
        try {
            // Marked in progress in memory and in the table, and registered in downloadsMap,
            // before any check can return. Stop and pause calls can therefore find the item from
            // here on.
            contentImpl.setDownloadContentStatus(DOWNLOAD_CONTENT_IN_PROGRESS);
            updateDownloadStatusInContentAndDownloadModel(contentId, DOWNLOAD_CONTENT_IN_PROGRESS, contentImpl.getParentStation().getStationId());
            downloadsMap.put(contentId, contentImpl);
           ALog.i(TAG, "Content Download URL::" + contentImpl.getContentURL().toString());
            URL url = contentImpl.getContentURL();
            // 1024 * 5 = 5120 bytes per read.
            long bufferSize = 1024 * 5;

            // Already reduced by the 200 MiB reserve in getInternalAvailableSpace, and negative
            // when free space is below that. Every size check against it then fails.
            long availableSpaceInDevice = getInternalAvailableSpace();
           ALog.i(TAG, "Available Space in Device in bytes:::" + availableSpaceInDevice);

            // The key combines URL and content id the way the player's cache stores them. A null
            // result means the player has nothing for this item.
            String cacheRequestString = AhaStorageManager.getRequestString(contentImpl.getContentURL().toString(), contentImpl.getContentId());
            // Check for existing file in player cache
            File cachedFile = mStorageManager.getFile(cacheRequestString);

            if (cachedFile != null) {
               ALog.i(TAG, "File is already downloaded by player...Name::" + cachedFile.getName());
                // A name containing "saved" marks a complete cached copy. It is copied and
                // reported complete with no network use, so the Wi-Fi policy is not applied on
                // this path. If the copy returns false, execution falls through to the normal
                // network download.
                if (cachedFile.getName().contains("saved")) {
                   ALog.i(TAG, "File is already fully downloaded.");

                    // Uses <=, so a file exactly as large as the usable space counts as not
                    // fitting. Example: usable 50 MB and cached 50 MB gives the memory toast,
                    // removal of the row and a MEMORY failure.
                    if (availableSpaceInDevice <= cachedFile.length()) {
                       ALog.i(TAG, "Space is not available in Device.So can't copy fulled cached file");
                        showMemoryToast();
                        deleteContentInModel(contentImpl);
                        if (downloadListenerArrayList.size() > 0) {
                            Exception exception = new Exception("MEMORY");
                            notifyDownloadFailedListenerForMemoryProblem(contentImpl, exception);
                        }
                        return;
                    }

                    if(copyCachedFile(cachedFile, destinationFile)) {
                        ALog.i(TAG, "File pasted");
                        notifyCompleteStatus(contentImpl,destinationFile.length());
                        return;
                    }
                } else {
                    if (isDownloadOnWiFi){
                        // -1 is treated as no connection, and any connection type other than Wi-Fi
                        // also refuses the download while the Wi-Fi-only setting is on.
                        if (NetworkUtils.getConnectivityType() == -1 ||
                        NetworkUtils.getConnectivityType() != ConnectivityManager.TYPE_WIFI) {
                            downloadToastCount = downloadToastCount +1;
                           ALog.i(TAG, "Download On Wifi Option is selected. But Network is not connected");
                            // Stores FAILED without marking the row deleted, so the next resume
                            // pass, which selects status 3, picks the item up again.
                            updateDownloadFailedStatusWithoutOffset(contentImpl.getContentId(),DownloadsManagerService.DOWNLOAD_CONTENT_FAILED,contentImpl.getParentStation().getStationId());

                            // Only the first refusal in a burst posts the toast; see
                            // downloadToastCount.
                            if(downloadToastCount == 1)
                                showWifToast(AppGlobals.Instance.getAppContext().getResources().getString(R.string.text_download_wifi_only));
                            return;
                        } else {
                           ALog.i(TAG, "WiFi and settings enabled. So start download");
                        }
                    } else {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            downloadToastCount = downloadToastCount +1;
                           ALog.i(TAG, "Download On Wifi Option is disabled and network is disconnected");
                            updateDownloadFailedStatusWithoutOffset(contentImpl.getContentId(),DownloadsManagerService.DOWNLOAD_CONTENT_FAILED,contentImpl.getParentStation().getStationId());

                            if(downloadToastCount == 1)
                            showWifToast(AppGlobals.Instance.getAppContext().getResources().getString(R.string.Download_being_message));
                            return;
                        }
                    }

                    // File is partially downloaded.So copy the file.
                    if (cachedFile.getName().contains("partial")) {
                        // A partial cached copy is used only to advance the resume point; the rest
                        // still comes from the network.
                        long cachedFileLength = cachedFile.length();

                        if (availableSpaceInDevice <= cachedFileLength) {
                           ALog.i(TAG, "Space is not available in Device.So can't copy partially cached file");
                            showMemoryToast();
                            deleteContentInModel(contentImpl);
                            if (downloadListenerArrayList.size() > 0) {
                                Exception exception = new Exception("MEMORY");
                                notifyDownloadFailedListenerForMemoryProblem(contentImpl, exception);
                            }
                            return;
                        }

                        // The copy overwrites the destination, so it is done only when the cache
                        // holds more bytes than the local file. Example: local 1 MB and cache 3 MB
                        // gives a copy, and the request resumes at 3 MB. With local 4 MB and cache
                        // 3 MB the local file is kept.
                        if(cachedFileLength > previousFileSize) {
                           ALog.i(TAG, "File is already partially downloaded. So copy file to External Storage and start resume");
                            if(copyCachedFile(cachedFile, destinationFile)){
                               ALog.i(TAG, "Partial File pasted::"+ destinationFile.length());
                                previousFileSize = destinationFile.length();
                            }
                        }
                    } else {
                       ALog.i(TAG, "File is not available in cache.");
                    }
                }
            }

            // Applies to every path that reaches the network, including no cache hit and a failed
            // copy of a complete cached file.
            if (isDownloadOnWiFi){
                if (NetworkUtils.getConnectivityType() == -1 ||
                        NetworkUtils.getConnectivityType() != ConnectivityManager.TYPE_WIFI) {
                    downloadToastCount = downloadToastCount +1;
                   ALog.i(TAG, "Download On Wifi Option is selected. But Network is not connected");
                    updateDownloadFailedStatusWithoutOffset(contentImpl.getContentId(),DownloadsManagerService.DOWNLOAD_CONTENT_FAILED,contentImpl.getParentStation().getStationId());

                    if(downloadToastCount == 1)
                    showWifToast(AppGlobals.Instance.getAppContext().getResources().getString(R.string.text_download_wifi_only));
                    return;
                } else {
                   ALog.i(TAG, "WiFi and settings enabled. So start download");
                }
            } else {
                if (!NetworkUtils.isNetworkAvailable()) {
                    downloadToastCount = downloadToastCount +1;
                   ALog.i(TAG, "Download On Wifi Option is disabled and network is disconnected");
                    updateDownloadFailedStatusWithoutOffset(contentImpl.getContentId(),DownloadsManagerService.DOWNLOAD_CONTENT_FAILED,contentImpl.getParentStation().getStationId());
                    if(downloadToastCount == 1)
                    showWifToast(AppGlobals.Instance.getAppContext().getResources().getString(R.string.Download_being_message));
                    return;
                }
            }

            // Every exit after this point goes through the finally block, which disconnects the
            // connection and closes the streams.
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("charsets", "utf-8");

            connection.setInstanceFollowRedirects(true);

            // A single read blocked for more than 10 s throws SocketTimeoutException, which the
            // timeout catch below handles separately. A 5 s connect limit applies to opening the
            // socket.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(5000);

            // Set the range header.
            if (previousFileSize > 0) {
               ALog.i(TAG, "File has been download partially. So set the range header to resume the download::" + previousFileSize);
                connection.setRequestProperty("Range", "bytes=" + previousFileSize + "-");
                downloaded = previousFileSize;
            }

            // connect
            connection.connect();

           // Calling getResponseCode sends the request and reads the status line, and the later
           // calls return the same cached values.
           ALog.i(TAG, "Response code:::"+connection.getResponseCode()+":::"+connection.getResponseMessage());

            int status = connection.getResponseCode();
            // Only 301, 302 and 303 are handled here. Any other status, including 206 Partial
            // Content for a honoured Range, goes straight on to reading the body.
            if(status != HttpURLConnection.HTTP_OK) {
                if(status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER) {
                    //get the new location
                    String newUrl = connection.getHeaderField("location");
                   // setInstanceFollowRedirects follows only same-protocol redirects. Any
                   // 301/302/303 still returned here is followed by opening a new connection to
                   // the Location header with the same timeouts and Range header.
                   ALog.i(TAG,"URL moved to other location:"+newUrl);
                    // A relative Location value has no protocol, so new URL throws
                    // MalformedURLException, which is handled by its own catch below.
                    URL newURL = new URL(newUrl);
                    connection.disconnect();
                    connection = openRedirected(newURL, previousFileSize);
                    status = connection.getResponseCode();
                }
            }

            // A 200 reply to a Range request carries the whole body, so the download restarts
            // from the beginning instead of resuming.
            if (status == HttpURLConnection.HTTP_OK && previousFileSize > 0) {
                // Clearing both values also makes the FileOutputStream below truncate instead of
                // append, so the full body replaces the stale partial file.
                previousFileSize = 0;
                downloaded = 0;
            }

            // Opened in append mode when resuming, so new bytes land after the previousFileSize
            // bytes already on disk, matching the Range offset.
            fos = new FileOutputStream(destinationFile, previousFileSize > 0);

            // For an error status such as 404 or 500, HttpURLConnection throws here instead of
            // returning a stream, and the IOException catch records the failure.
            input = connection.getInputStream();

            // getContentLength returns -1 when the length is unknown, and on a resumed request it
            // is only the remaining bytes. An unknown length always passes the space check below.
            totalSize = connection.getContentLength();
           ALog.i(TAG, "Total Size of the file:::" + totalSize);

            // check available storage
            if (availableSpaceInDevice <= totalSize) {
               ALog.i(TAG, "Space is not available in Device.So can't start the download");
                showMemoryToast();
                deleteContentInModel(contentImpl);
                if (downloadListenerArrayList.size() > 0) {
                    Exception exception = new Exception("MEMORY");
                    notifyDownloadFailedListenerForMemoryProblem(contentImpl, exception);
                }
                return;
            }

            byte[] buffer = new byte[(int) bufferSize];

            int progress = 0;
            int lastProgress = -1;
            if (previousFileSize > 0) {
                // Turns the remaining length into the full file size. Example: 3 MB on disk and 5
                // MB remaining gives 8 MB total, and lastProgress starts at 3*100/8 = 37, so the
                // first callback comes at 38%.
                totalSize = totalSize + previousFileSize;

               ALog.i(TAG, "Final size of the File::" + totalSize);

                // Equal only when the server reports zero remaining bytes, meaning the local file
                // is already whole. It is recorded as complete without reading.
                if (downloaded == totalSize) {
                   ALog.i(TAG, "File download is completed already.");
                    String stationId = contentImpl.getParentStation().getStationId();
                    updateDownloadCompleteStatus(contentId, DownloadsManagerService.DOWNLOAD_CONTENT_COMPLETED, totalSize,stationId);
                    downloadsMap.remove(contentId);
                    if (downloadListenerArrayList.size() > 0) {
                        notifyDownloadListener(DownloadsManagerService.DOWNLOAD_CONTENT_COMPLETED, contentImpl);
                    }
                    return;
                }

                lastProgress = (int) ((downloaded * 100) / totalSize);
            }

            boolean isUserInitiatedStopDownload = false;

            // The four flags are checked before each read, so a stop, pause, Wi-Fi change or
            // delete-all takes effect within one read. A blocked read can take up to the 10 s read
            // timeout.
            while (true) {
                if (contentImpl.isWifiPreferenceChanged()) {
                    break;
                }
                if(contentImpl.isUserInitiatedStopDownload()){
                    break;
                }

                if(DownloadsManager.isDeleteAllInitiated) {
                    break;
                }

                if(contentImpl.isUserPausedDownload()){
                    break;
                }

                int read = input.read(buffer);
                if (read == -1) {
                    // With an unknown length, totalSize is set to the bytes received at end of
                    // stream, so the equality check below treats the download as successful.
                    if (connection.getContentLength() < 0) {
                        totalSize = downloaded;
                    }
                    break;
                }

                fos.write(buffer, 0, read);
                downloaded = read + downloaded;

                // With an unknown length the percentage stays 0. The first buffer still produces
                // one callback, because 0 is greater than the starting -1.
                if (totalSize > 0) {
                    progress = (int) ((downloaded * 100) / totalSize);
                }

                // Listeners are called only when the whole percentage rises. That gives at most
                // 101 callbacks per download, however small the buffers are.
                if (progress > lastProgress) {
                    lastProgress = progress;

                    if (downloadListenerArrayList.size() > 0) {
                        for(DownloadsManagerListener downloadsManagerListener : downloadListenerArrayList){
                            downloadsManagerListener.downloadProgress(contentImpl,progress);
                        }
                    } else {
                       ALog.i(TAG, "Download Progress::" + progress);
                    }
                }

                // Lets the player use the bandwidth first. The thread blocks on the player's lock
                // object until it is notified, then rechecks isPlayerDownloadInProgress. The stop,
                // pause and Wi-Fi methods clear that player flag so the condition fails on the
                // next check.
                if(isPlayerBandwidthFeatureRequired) {
                    // wait while the player is busy to download
                    synchronized (NewStationPlayerImpl.getInstance().playerDownloadingObject) {
                        while (NewStationPlayerImpl.getInstance().isPlayerDownloadInProgress()) {
                            try {
                                NewStationPlayerImpl.getInstance().playerDownloadingObject.wait();
                                // Records that a wait happened, so a read timeout after the server
                                // was idle during the wait is retried instead of reported as a
                                // failure.
                                isPlayerDownloading = true;
                                ALog.i(TAG, "Player finished download");
                                isUserInitiatedStopDownload = contentImpl.isUserInitiatedStopDownload();
                                if (isUserInitiatedStopDownload == true) {
                                    ALog.i(TAG, "User Initiated stop download. So break the loop");
                                    // Leaves only the inner wait loop. The outer loop then sees
                                    // the stop flag at its top and ends the download.
                                    break;
                                }
                            } catch (InterruptedException e) {
                               ALog.e(TAG, "Exception::  Download Progress::" + e);
                            }
                        }
                    }
                }

            }

            ALog.i(TAG, "Bytes Downloaded:::" + downloaded);

            // Reached after end of stream or after a flag break. Only a byte count equal to the
            // expected size counts as success; every flag break with bytes still missing falls
            // into the else branch.
            if (totalSize == downloaded) {
               ALog.i(TAG, "File downloaded successfully.");
                // The COMPLETED status is set on the playing content object when it is the same
                // item, otherwise on contentImpl.
                if(CurrentContent.Instance.getContent() != null
                        && CurrentContent.Instance.getContent().getContentId().equals(contentImpl.getContentId())){
                    CurrentContent.Instance.getContent().setDownloadContentStatus(DownloadsManagerService.DOWNLOAD_CONTENT_COMPLETED);

                } else {
                    contentImpl.setDownloadContentStatus(DownloadsManagerService.DOWNLOAD_CONTENT_COMPLETED);
                }

                String stationId = contentImpl.getParentStation().getStationId();
                updateDownloadCompleteStatus(contentId, DownloadsManagerService.DOWNLOAD_CONTENT_COMPLETED, totalSize,stationId);
                // Removing the entry means later stop or pause calls for this id no longer reach
                // this object.
                downloadsMap.remove(contentId);

                if (downloadListenerArrayList.size() > 0) {
                    notifyDownloadListener(DownloadsManagerService.DOWNLOAD_CONTENT_COMPLETED, contentImpl);
                }
            } else {
               ALog.i(TAG, "File download has been stopped/paused");
                // A Wi-Fi preference change is stored as FAILED with the total and the bytes so
                // far, which keeps the row for the next resume pass.
                if(contentImpl.isWifiPreferenceChanged()) {
                   ALog.i(TAG, "File download has been stopped as user changed wifi preference");
                    Exception exception = new Exception("WIFI_CHANGE");
                    notifyDownloadFailedListener(contentImpl, totalSize, downloaded, exception);
                } else if(contentImpl.isUserPausedDownload()){
                   ALog.i(TAG, "File download has been paused");
                    String stationId = contentImpl.getParentStation().getStationId();
                    updateDownloadPausedStatus(contentId, DownloadsManagerService.DOWNLOAD_CONTENT_ADDED_TO_QUEUE, totalSize, downloaded,stationId);
                } else {
                   // Reached on a user stop and also on delete-all. Both remove the row and the
                   // file, and listeners hear "stopped".
                   ALog.i(TAG, "File download has been stopped");
                    contentImpl.setDownloadContentStatus(DownloadsManagerService.DOWNLOAD_CONTENT_NOT_STARTED);
                    deleteContentInModel(contentImpl);
                    notifyDownloadListener(DownloadsManagerService.DOWNLOAD_CONTENT_NOT_STARTED, contentImpl);
                }
            }
        } catch (MalformedURLException e) {
            // Each failure catch writes FAILED only when a listener is registered, because
            // notifyDownloadFailedListener does both jobs. With no listeners the row keeps
            // IN_PROGRESS, which the resume query also selects.
            e.printStackTrace();
            if (downloadListenerArrayList.size() > 0) {
                notifyDownloadFailedListener(contentImpl, totalSize, downloaded, e);
            }
        } catch (SocketTimeoutException e) {
            // The more specific IOException subclasses are caught before IOException, so each gets
            // its own handling. A timeout after a user stop whose row already says NOT_STARTED is
            // reported only as stopped.
            e.printStackTrace();
           ALog.e(TAG, "Timeout happened:" + e);
            boolean isTimedOutDueToPlayer = isPlayerDownloading;
           ALog.i(TAG, "Is time out due to Player::" + isTimedOutDueToPlayer);
            if (contentImpl != null && contentImpl.isUserInitiatedStopDownload()) {
                DownloadContentModel downloadContentModel = DownloadContentModelDao.Instance.getByContentId(contentImpl.getContentId());
                if (downloadContentModel != null) {
                    int downloadStatus = downloadContentModel.getDownloadContentStatus();
                   ALog.e(TAG, "Exception: Downloaded Status:" + downloadStatus);
                    if (downloadStatus == DownloadsManagerService.DOWNLOAD_CONTENT_NOT_STARTED) {
                        notifyDownloadListener(DownloadsManagerService.DOWNLOAD_CONTENT_NOT_STARTED, contentImpl);
                        return;
                    }
                }
            }
            // A timeout that followed a wait for the player is retried once, on this same thread,
            // by startTimedOutDownload. That method resumes from whatever bytes reached the file.
            if (isTimedOutDueToPlayer) {
                startTimedOutDownload(contentImpl);
                return;
            }
            if (downloadListenerArrayList.size() > 0) {
                notifyDownloadFailedListener(contentImpl, totalSize, downloaded, e);
            }
        } catch (SocketException e) {
            e.printStackTrace();
            if (downloadListenerArrayList.size() > 0) {
                notifyDownloadFailedListener(contentImpl, totalSize, downloaded, e);
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
            if (downloadListenerArrayList.size() > 0) {
                notifyDownloadFailedListener(contentImpl, totalSize, downloaded, e);
            }
        } catch (IOException e) {
            if (downloadListenerArrayList.size() > 0) {
                notifyDownloadFailedListener(contentImpl, totalSize, downloaded, e);
            }
        } finally {
            // The output is closed before the input. A close failure is reported through the same
            // failure path as a transfer error.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (downloadListenerArrayList.size() > 0) {
                    notifyDownloadFailedListener(contentImpl, totalSize, downloaded, e);
                }
            }
            // Disconnect runs even when closing the streams failed, because it sits outside the
            // inner try.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Completion path for a cached copy; length is the size of the copied file. When no content is
     * playing, no in-memory status is set, and only the stored row and the model are updated.
     */
    private void notifyCompleteStatus(ContentImpl contentImpl, long length){
        ALog.i(TAG, "File downloaded successfully.");
        if(CurrentContent.Instance.getContent() != null) {
            if(CurrentContent.Instance.getContent().getContentId().equals(contentImpl.getContentId())){
                CurrentContent.Instance.getContent().setDownloadContentStatus(DownloadsManagerService.DOWNLOAD_CONTENT_COMPLETED);

            } else {
                contentImpl.setDownloadContentStatus(DownloadsManagerService.DOWNLOAD_CONTENT_COMPLETED);
            }
        }
        updateDownloadCompleteStatus(contentImpl.getContentId(), DownloadsManagerService.DOWNLOAD_CONTENT_COMPLETED, length, contentImpl.getParentStation().getStationId());
        downloadsMap.remove(contentImpl.getContentId());

        if (downloadListenerArrayList.size() > 0) {
            notifyDownloadListener(DownloadsManagerService.DOWNLOAD_CONTENT_COMPLETED, contentImpl);
        }
    }

    /**
     * Reaches only an item currently registered in downloadsMap. Listeners are told "stopped"
     * immediately, even when no entry was found, in which case they receive null. Clearing the
     * player flag makes the wait loop's condition false on its next check.
     */
    public void stopDownload(String contentId) {
       ALog.i(TAG, "User stopped download::" + contentId);
        ContentImpl contentImpl = downloadsMap.get(contentId);
        if(contentImpl != null) {
            contentImpl.setUserInitiatedStopDownload(true);
        }
        notifyDownloadListener(DownloadsManagerService.DOWNLOAD_CONTENT_NOT_STARTED, contentImpl);

        if (NewStationPlayerImpl.getInstance().isPlayerDownloadInProgress()) {
            NewStationPlayerImpl.getInstance().setPlayerDownloadProgress(false);
        }
    }

    /**
     * Only sets the flag. The read loop sees it, stores the paused sizes and ends, so listeners
     * get no callback from here.
     */
    public void pauseDownload(String contentId) {
       ALog.i(TAG, "pauseDownload:" + contentId);
        ContentImpl contentImpl = downloadsMap.get(contentId);
        if(contentImpl != null) {
            contentImpl.setUserPausedDownload(true);
        }

        if (NewStationPlayerImpl.getInstance().isPlayerDownloadInProgress()) {
            NewStationPlayerImpl.getInstance().setPlayerDownloadProgress(false);
        }
    }

    /**
     * The read loop reports this as a WIFI_CHANGE failure with offsets kept, so the item can
     * resume later.
     */
    public void stopDownloadForWifiPreferenceChange(String contentId) {
       ALog.i(TAG, "stopDownloadForWifiPreferenceChange:" + contentId);
        ContentImpl contentImpl = downloadsMap.get(contentId);
        if(contentImpl != null) {
            contentImpl.setWifiPreferenceChanged(true);
        }

        if (NewStationPlayerImpl.getInstance().isPlayerDownloadInProgress()) {
            NewStationPlayerImpl.getInstance().setPlayerDownloadProgress(false);
        }
    }

    /**
     * The model manager is updated and notified only when the download table reports that the row
     * changed, so the two stores stay in step.
     */
    private void updateDownloadStatusInContentAndDownloadModel(String contentId, int downloadStatus, String stationId) {
       ALog.i(TAG, "updateDownloadStatusInContentAndDownloadModel");
        boolean isStatusUpdated = DownloadContentModelDao.Instance.updateContentDownloadStatusByContentAndStation(contentId, downloadStatus,stationId);
        if(isStatusUpdated) {
            ContentModelManager.Instance.updateContentDownloadStatusAndNotify(contentId, downloadStatus,stationId);
        }
    }

    /**
     * Stores the final byte length along with COMPLETED.
     */
    private void updateDownloadCompleteStatus(String contentId, int downloadStatus, long fileLength,String stationId) {
       ALog.i(TAG, "updateDownloadCompleteStatus");
        boolean isStatusUpdated = DownloadContentModelDao.Instance.updateContentDownloadCompleteStatusByContent(contentId, downloadStatus, fileLength);
        if(isStatusUpdated) {
            ContentModelManager.Instance.updateContentDownloadStatusAndNotify(contentId, downloadStatus,stationId);
        }
    }

    /**
     * Stores both the total size and the offset reached, so a later resume and its progress
     * display start from the right point.
     */
    private void updateDownloadFailedStatus(String contentId, int downloadStatus, long fileLength, long offsetLength,String stationId) {
        ALog.i(TAG, "updateDownloadFailedStatus");
        boolean isStatusUpdated = DownloadContentModelDao.Instance.updateContentDownloadFailedStatusByContent(contentId, downloadStatus, fileLength, offsetLength);
        if(isStatusUpdated) {
            ContentModelManager.Instance.updateContentDownloadFailedStatusAndNotify(contentId, downloadStatus,fileLength,offsetLength,stationId);
        }
    }

    /**
     * Leaves sizes and the deleted mark alone, which keeps the row eligible for the resume query.
     */
    private void updateDownloadFailedStatusWithoutOffset(String contentId, int downloadStatus,String stationId) {
       ALog.i(TAG, "updateDownloadFailedStatusWithoutOffset");
        boolean isStatusUpdated = DownloadContentModelDao.Instance.updateContentDownloadFailedStatusByContentWithoutOffsetNotMarkAsDelete(contentId, downloadStatus);
        if(isStatusUpdated) {
            ContentModelManager.Instance.updateContentDownloadFailedStatusWithoutOffsetAndNotify(contentId, downloadStatus,stationId);
        }
    }

    /**
     * Writes the paused state straight into ContentModelDao rather than through
     * ContentModelManager, unlike the other update helpers.
     */
    private void updateDownloadPausedStatus(String contentId, int downloadStatus, long fileLength, long offsetLength, String stationId) {
        ALog.i(TAG, "updateDownloadPausedStatus");
        boolean isStatusUpdated = DownloadContentModelDao.Instance.updateContentDownloadPausedStatusByContent(contentId, downloadStatus, fileLength, offsetLength);
        if(isStatusUpdated) {
            ContentModelDao.Instance.updateContentDownloadPausedStatusByContent(contentId, downloadStatus, fileLength, offsetLength);
        }
    }


    /**
     * The file on disk is deleted only if the row deletion reported success.
     */
    private void deleteContentInModel(ContentImpl contentImpl) {
       // Requires getParentStation to be non-null.
       ALog.i(TAG, "deleteContentInModel::" + contentImpl.getContentId());
        boolean isStatusUpdated = DownloadContentModelDao.Instance.deleteContentByContentId(contentImpl.getContentId());
        if (isStatusUpdated) {
            // The model is told NOT_STARTED before the file is removed.
            ContentModelManager.Instance.updateContentDownloadStatusAndNotify(contentImpl.getContentId(), DOWNLOAD_CONTENT_NOT_STARTED, contentImpl.getParentStation().getStationId());
            deleteFileDevice(contentImpl);
        }
    }

    /**
     * Rebuilds the same hashed name that startDownload writes to, so only that one file is
     * deleted.
     */
    private void deleteFileDevice(ContentImpl contentImpl) {
       ALog.i(TAG, "deleteFileDevice::" + contentImpl.getContentId());
        String pathName = AhaSDKUtils.getDiskFilesDir(AppGlobals.Instance.getAppContext(), "Downloads").getAbsolutePath();

        File file = new File(pathName, dumbHashFunction(contentImpl.getContentURL().toString()));
        if (file.exists()) {
            boolean isDeleted = file.delete();
           ALog.i(TAG, "File deletion status::" + isDeleted);
        }
    }

    private void showMemoryToast(){
        // Toast needs a looper thread, and the download thread has none, so the toast is posted to
        // the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppGlobals.Instance.getAppContext(), AppGlobals.Instance.getAppContext().getResources().getString(R.string.text_out_of_memory), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posted with a 3000 ms delay. Running it resets downloadToastCount, which ends the burst that
     * the counter suppresses.
     */
    private void showWifToast(final String message){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadToastCount =0;
                Toast.makeText(AppGlobals.Instance.getAppContext(), message, Toast.LENGTH_LONG).show();
            }
        },3000);
    }

    /**
     * Free bytes on the data partition minus a fixed 200 MiB reserve. Example: 1 GiB free gives
     * 1,073,741,824 - 209,715,200 = 864,026,624. If StatFs throws, the result is -1 - 209,715,200,
     * which fails every later size check.
     */
    private long getInternalAvailableSpace() {
        long result = -1;
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            stat.restat(Environment.getDataDirectory().getPath());
            // The cast to long before multiplying keeps the block product from overflowing int on
            // large partitions.
            result = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
       ALog.i(TAG, "Actual Device Memory size:" + result);
        long configuredMemorySize = (1024 * 1024 * 200);
        long bufferedSize = result - configuredMemorySize;

       ALog.i(TAG, "Aha Buffered Size::" + bufferedSize);
        return bufferedSize;
    }

    /**
     * Builds a progress bar from 0 to 100 and shows it under the given id. Assigning
     * FLAG_ONGOING_EVENT replaces every other flag on the notification, so the user cannot swipe
     * it away.
     */
    private void createCurrentStatusInNotificationBar(int downloadStatusNotificationId) {
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(DownloadsManagerService.this);
        mBuilder.setContentTitle("Download")
                .setContentText("Download in progress")
                .setSmallIcon(R.drawable.aha_launcher);

        mBuilder.setProgress(100, 0, false);
        // Displays the progress bar for the first time.
        notification = mBuilder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        mNotifyManager.notify(downloadStatusNotificationId, notification);
    }

    /**
     * Rebuilt on each notification update; only the latest built instance is kept here.
     */
    Notification notification;

    private void updateProgressNotification(int progress, int downloadStatusNotificationId) {
       ALog.i(TAG, "Update the download progress:"+progress);
        mBuilder.setProgress(100, progress, false);
        notification = mBuilder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        mNotifyManager.notify(downloadStatusNotificationId, notification);
    }

    /**
     * Also replaces the text of the shared builder, so later progress updates keep showing the
     * waiting message.
     */
    private void updatePlayerProgress(int progress, int downloadStatusNotificationId){
       ALog.i(TAG, "Update the download progress:"+progress);
        mBuilder.setContentText("Waiting for player to finish caching");
        mBuilder.setProgress(100, progress, false);
        notification = mBuilder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        mNotifyManager.notify(downloadStatusNotificationId, notification);
    }

    private void cancelNotificationFromBar(int downloadStatusNotificationId) {
        // A guard so cancelling before any notification was created does nothing.
        if(mNotifyManager != null) {
            mNotifyManager.cancel(downloadStatusNotificationId);
        }
    }

    /**
     * A polynomial string hash: h starts at 7 and each character gives h = 31*h + c in long
     * arithmetic, wrapping on overflow. Example: "ab" gives 7*31+97 = 314, then 314*31+98 = 9832,
     * so the name is "9832". Wrapping can produce a negative value with a leading minus sign.
     */
    private String dumbHashFunction(String key) {
        int length = key != null ? key.length() : 0;
        long h = 7L;
        for (int i = 0; i < length; i++) {
            h = 31L * h + key.charAt(i);
        }
        return Long.toString(h);
    }

    /**
     * Assigned in onCreate and used only for the player-cache lookup in the two download methods.
     */
    AhaStorageManager mStorageManager;

    /**
     * Maps a status code to a callback. IN_PROGRESS passes the code itself, 1, as the progress
     * value. FAILED and ADDED_TO_QUEUE produce no callback.
     */
    private void notifyDownloadListener(int downloadProgress, ContentImpl contentImpl) {
       ALog.i(TAG, "notifyDownloadListener called for Download Progress::" + downloadProgress);
        for (DownloadsManagerListener downloadsManagerListener : downloadListenerArrayList) {
            if (downloadProgress == DOWNLOAD_CONTENT_IN_PROGRESS) {
                downloadsManagerListener.downloadProgress(contentImpl, downloadProgress);
            } else if (downloadProgress == DOWNLOAD_CONTENT_COMPLETED) {
                downloadsManagerListener.downloadCompleted(contentImpl);
            } else if (downloadProgress == DOWNLOAD_CONTENT_NOT_STARTED) {
                downloadsManagerListener.downloadStopped(contentImpl);
            }
        }
    }

    /**
     * Stores FAILED with the total size and the offset reached, then sets the in-memory status on
     * the playing item if it is the same content, otherwise on the given object.
     */
    private void notifyDownloadFailedListener(ContentImpl contentImpl, long fileLength, long offsetLength, Exception e) {
       ALog.i(TAG, "notifyDownloadFailedListener::"+e);
        updateDownloadFailedStatus(contentImpl.getContentId(), DownloadsManagerService.DOWNLOAD_CONTENT_FAILED, fileLength,
                offsetLength,contentImpl.getParentStation().getStationId());

        if(CurrentContent.Instance.getContent() != null
                && CurrentContent.Instance.getContent().getContentId().equals(contentImpl.getContentId())){
            CurrentContent.Instance.getContent().setDownloadContentStatus(DownloadsManagerService.DOWNLOAD_CONTENT_FAILED);

        } else {
            contentImpl.setDownloadContentStatus(DownloadsManagerService.DOWNLOAD_CONTENT_FAILED);
        }
        for (DownloadsManagerListener downloadsManagerListener : downloadListenerArrayList) {
            downloadsManagerListener.downloadFailed(contentImpl,e);
        }
    }

    /**
     * Only calls listeners and writes nothing, because each caller has already deleted the row and
     * the file.
     */
    private void notifyDownloadFailedListenerForMemoryProblem(ContentImpl contentImpl, Exception e) {
       ALog.i(TAG, "notifyDownloadFailedListenerForMemoryProblem::"+e);
        for (DownloadsManagerListener downloadsManagerListener : downloadListenerArrayList) {
            downloadsManagerListener.downloadFailed(contentImpl,e);
        }
    }

    /**
     * Opening the destination without append truncates it, so the result is a copy of the cache
     * file alone. A failure to open either file is thrown to the caller, while a failure during
     * transfer or the one-second sleep returns false. Both channels are closed in every case.
     */
    public boolean copyCachedFile(File cachedFile, File destinationFile) throws IOException {
        FileChannel src = new FileInputStream(cachedFile).getChannel();
        FileChannel dst;
        try {
            dst = new FileOutputStream(destinationFile).getChannel();
        } catch (IOException e) {
            src.close();
            throw e;
        }
        try{
            src.transferTo(0, src.size(), dst);
            Thread.sleep(1000);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        finally {
            if(src!=null)
                src.close();
            if(dst!=null)
                dst.close();
        }
        return true;
    }

    /**
     * A plain thread, so the database query and the queuing stay off the main thread, where
     * onStartCommand runs.
     */
    class ResumeDownloadRunnable extends Thread {

        @Override
        public void run() {
            checkInterruptedDownloadAndProcess();
        }

    }

    /**
     * Resumes only with a connected session and an available network. Otherwise the service stops
     * itself, and queued rows wait for the next trigger.
     */
    private void resumeInterruptedDownload() {
        if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSessionState() != null &&
                SessionImpl.getInstance().getSessionState().equals(SessionState.CONNECTED)) {
            if (NetworkUtils.isNetworkAvailable()) {
                ResumeDownloadRunnable resumeDownloadRunnable = new ResumeDownloadRunnable();
                resumeDownloadRunnable.start();
            } else {
                ALog.i(TAG, "No Network.Stop Download Manager Service");
                stopSelf();
            }
        } else {
            ALog.i(TAG, "Session is not available. Stop Download Manager Service");
            stopSelf();
        }
    }

    /**
     * Selects rows that are not deleted and have status FAILED, IN_PROGRESS or ADDED_TO_QUEUE,
     * ordered by _id so the oldest are queued first. Re-queuing writes ADDED_TO_QUEUE, so rows cut
     * off mid-download are not skipped by the worker's IN_PROGRESS check.
     */
    private void checkInterruptedDownloadAndProcess() {
       ALog.i(TAG, "checkInterruptedDownloadAndProcess");
        List<DownloadContentModel> downloadsList = DownloadContentModelDao.Instance.getAll("IsDeleted = 0 and DownloadContentStatus in ( 3, 1, 4) ", null, "_id");
        if (downloadsList == null) {
            stopSelf();
            return;
        }
       ALog.i(TAG, "In Progress Download List Size::" + downloadsList.size());
        if (downloadsList.size() > 0) {
            // If no station can be built from the rows, nothing is queued and the service is not
            // stopped here.
            StationImpl stationImpl = DownloadsManager.getInstance().initializeStationImpl(downloadsList);

            if (stationImpl != null) {
                for (DownloadContentModel downloadContentModel : downloadsList) {
                    ContentImpl contentImpl = StationUtil.contentImplFromDownloads(stationImpl, downloadContentModel);

                    if (contentImpl != null) {
                        addToWorkObjectQueueForDownload(contentImpl);
                    }
                }
            }

        } else {
            stopSelf();
        }
    }

    /**
     * Retry path used only by the timeout catch in startDownload, on the same executor thread. It
     * repeats the same steps, but a read timeout here is reported as a failure and not retried.
     */
    private void startTimedOutDownload(ContentImpl contentImpl) {
        InputStream input = null;
        HttpURLConnection connection = null;
        FileOutputStream fos = null;

        boolean isDownloadOnWiFi = UserSettings.isDownloadOnWifiEnabled();
       ALog.i(TAG, "startTimedOutDownload called:::" + isDownloadOnWiFi);
        DownloadsManager.isDeleteAllInitiated = false;
        String pathName = AhaSDKUtils.getDiskFilesDir(AppGlobals.Instance.getAppContext(), "Downloads").getAbsolutePath();
       ALog.i(TAG, "Path Name::" + pathName);
        File file = new File(pathName);
        if (!file.exists()) {
           ALog.i(TAG, "Directory is not exists. So Create a new file:::" + contentImpl.getContentURL());
            file.mkdir();
        }

        String contentId = contentImpl.getContentId();
        String dumbHashCode = dumbHashFunction(contentImpl.getContentURL().toString());

       ALog.i(TAG, "Content Id:::" + contentId);

        // Same hashed name as in startDownload, so this resumes from the bytes the timed-out
        // attempt wrote.
        File destinationFile = new File(file, dumbHashCode);
        long previousFileSize = 0;

        if (destinationFile.exists()) {
            previousFileSize = destinationFile.length();
           ALog.i(TAG, "Downloaded Length of the file:::" + previousFileSize);
        }

        long downloaded = 0;
        long totalSize = 0;
        try {
            contentImpl.setDownloadContentStatus(DOWNLOAD_CONTENT_IN_PROGRESS);
            updateDownloadStatusInContentAndDownloadModel(contentId, DOWNLOAD_CONTENT_IN_PROGRESS, contentImpl.getParentStation().getStationId());
            // Put back into downloadsMap, so stop and pause calls keep reaching the item during
            // the retry.
            downloadsMap.put(contentId, contentImpl);
           ALog.i(TAG, "Content Download URL::" + contentImpl.getContentURL().toString());
            URL url = contentImpl.getContentURL();
            long bufferSize = 1024 * 5;

            long availableSpaceInDevice = getInternalAvailableSpace();
           ALog.i(TAG, "Available Space in Device in bytes:::" + availableSpaceInDevice);

            String cacheRequestString = AhaStorageManager.getRequestString(contentImpl.getContentURL().toString(), contentImpl.getContentId());
            // Check for existing file in player cache
            File cachedFile = mStorageManager.getFile(cacheRequestString);

            if (cachedFile != null) {
               ALog.i(TAG, "File is already downloaded by player...Name::" + cachedFile.getName());
                if (cachedFile.getName().contains("saved")) {
                   ALog.i(TAG, "File is already fully downloaded.");

                    if (availableSpaceInDevice <= cachedFile.length()) {
                       ALog.i(TAG, "Space is not available in Device.So can't copy fulled cached file");
                        showMemoryToast();
                        deleteContentInModel(contentImpl);
                        if (downloadListenerArrayList.size() > 0) {
                            Exception exception = new Exception("MEMORY");
                            notifyDownloadFailedListenerForMemoryProblem(contentImpl, exception);
                        }
                        return;
                    }

                    if(copyCachedFile(cachedFile, destinationFile)) {
                        ALog.i(TAG, "File pasted");
                        notifyCompleteStatus(contentImpl,destinationFile.length());
                        return;
                    }
                } else {
                    if (isDownloadOnWiFi){
                        if (NetworkUtils.getConnectivityType() == -1 ||
                                NetworkUtils.getConnectivityType() != ConnectivityManager.TYPE_WIFI) {
                            downloadToastCount = downloadToastCount +1;
                           ALog.i(TAG, "Download On Wifi Option is selected. But Network is not connected");
                            updateDownloadFailedStatusWithoutOffset(contentImpl.getContentId(),DownloadsManagerService.DOWNLOAD_CONTENT_FAILED,contentImpl.getParentStation().getStationId());

                            if(downloadToastCount == 1)
                                showWifToast(AppGlobals.Instance.getAppContext().getResources().getString(R.string.text_download_wifi_only));
                            return;
                        } else {
                           ALog.i(TAG, "WiFi and settings enabled. So start download");
                        }
                    } else {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            downloadToastCount = downloadToastCount +1;
                           ALog.i(TAG, "Download On Wifi Option is disabled and network is disconnected");
                            updateDownloadFailedStatusWithoutOffset(contentImpl.getContentId(),DownloadsManagerService.DOWNLOAD_CONTENT_FAILED,contentImpl.getParentStation().getStationId());

                            if(downloadToastCount == 1)
                                showWifToast(AppGlobals.Instance.getAppContext().getResources().getString(R.string.Download_being_message));
                            return;
                        }
                    }

                    // File is partially downloaded.So copy the file.
                    if (cachedFile.getName().contains("partial")) {
                        long cachedFileLength = cachedFile.length();

                        if (availableSpaceInDevice <= cachedFileLength) {
                           ALog.i(TAG, "Space is not available in Device.So can't copy partially cached file");
                            showMemoryToast();
                            deleteContentInModel(contentImpl);
                            if (downloadListenerArrayList.size() > 0) {
                                Exception exception = new Exception("MEMORY");
                                notifyDownloadFailedListenerForMemoryProblem(contentImpl, exception);
                            }
                            return;
                        }

                        if(cachedFileLength > previousFileSize) {
                           ALog.i(TAG, "File is already partially downloaded. So copy file to External Storage and start resume");
                            if(copyCachedFile(cachedFile, destinationFile)){
                               ALog.i(TAG, "Partial File pasted::"+ destinationFile.length());
                                previousFileSize = destinationFile.length();
                            }
                        }
                    } else {
                       ALog.i(TAG, "File is not available in cache.");
                    }
                }
            }

            // Network policy is checked again, since the connection may have changed while the
            // first attempt waited for the player.
            if (isDownloadOnWiFi){
                if (NetworkUtils.getConnectivityType() == -1 ||
                        NetworkUtils.getConnectivityType() != ConnectivityManager.TYPE_WIFI) {
                    downloadToastCount = downloadToastCount +1;
                   ALog.i(TAG, "Download On Wifi Option is selected. But Network is not connected");
                    updateDownloadFailedStatusWithoutOffset(contentImpl.getContentId(),DownloadsManagerService.DOWNLOAD_CONTENT_FAILED,contentImpl.getParentStation().getStationId());

                    if(downloadToastCount == 1)
                        showWifToast(AppGlobals.Instance.getAppContext().getResources().getString(R.string.text_download_wifi_only));
                    return;
                } else {
                   ALog.i(TAG, "WiFi and settings enabled. So start download");
                }
            } else {
                if (!NetworkUtils.isNetworkAvailable()) {
                    downloadToastCount = downloadToastCount +1;
                   ALog.i(TAG, "Download On Wifi Option is disabled and network is disconnected");
                    updateDownloadFailedStatusWithoutOffset(contentImpl.getContentId(),DownloadsManagerService.DOWNLOAD_CONTENT_FAILED,contentImpl.getParentStation().getStationId());
                    if(downloadToastCount == 1)
                        showWifToast(AppGlobals.Instance.getAppContext().getResources().getString(R.string.Download_being_message));
                    return;
                }
            }

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("charsets", "utf-8");

            connection.setInstanceFollowRedirects(true);

            connection.setReadTimeout(10000);
            connection.setConnectTimeout(5000);

            // Set the range header.
            if (previousFileSize > 0) {
               ALog.i(TAG, "File has been download partially. So set the range header to resume the download::" + previousFileSize);
                connection.setRequestProperty("Range", "bytes=" + previousFileSize + "-");
                // downloaded starts at the bytes already on disk, as in startDownload.
                downloaded = previousFileSize;
            }

            // connect
            connection.connect();

           ALog.i(TAG, "Response code:::"+connection.getResponseCode()+":::"+connection.getResponseMessage());

            int status = connection.getResponseCode();
            if(status != HttpURLConnection.HTTP_OK) {
                if(status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER) {
                    //get the new location
                    String newUrl = connection.getHeaderField("location");
                   ALog.i(TAG,"URL moved to other location:"+newUrl);
                    URL newURL = new URL(newUrl);
                    connection.disconnect();
                    connection = openRedirected(newURL, previousFileSize);
                    status = connection.getResponseCode();
                }
            }

            // Same rule as in startDownload: a full 200 reply restarts the file from zero.
            if (status == HttpURLConnection.HTTP_OK && previousFileSize > 0) {
                previousFileSize = 0;
                downloaded = 0;
            }

            fos = new FileOutputStream(destinationFile, previousFileSize > 0);

            input = connection.getInputStream();

            totalSize = connection.getContentLength();
           ALog.i(TAG, "Total Size of the file:::" + totalSize);

            // check available storage
            if (availableSpaceInDevice <= totalSize) {
               ALog.i(TAG, "Space is not available in Device.So can't start the download");
                showMemoryToast();
                deleteContentInModel(contentImpl);
                if (downloadListenerArrayList.size() > 0) {
                    Exception exception = new Exception("MEMORY");
                    notifyDownloadFailedListenerForMemoryProblem(contentImpl, exception);
                }
                return;
            }

            byte[] buffer = new byte[(int) bufferSize];

            int progress = 0;
            int lastProgress = -1;
            if (previousFileSize > 0) {
                // Remaining length plus bytes on disk gives the whole size, as in startDownload.
                totalSize = totalSize + previousFileSize;

               ALog.i(TAG, "Final size of the File::" + totalSize);

                if (downloaded == totalSize) {
                   ALog.i(TAG, "File download is completed already.");
                    String stationId = contentImpl.getParentStation().getStationId();
                    updateDownloadCompleteStatus(contentId, DownloadsManagerService.DOWNLOAD_CONTENT_COMPLETED, totalSize,stationId);
                    downloadsMap.remove(contentId);
                    if (downloadListenerArrayList.size() > 0) {
                        notifyDownloadListener(DownloadsManagerService.DOWNLOAD_CONTENT_COMPLETED, contentImpl);
                    }
                    return;
                }

                lastProgress = (int) ((downloaded * 100) / totalSize);
            }

            boolean isUserInitiatedStopDownload = false;

            while (true) {
                if (contentImpl.isWifiPreferenceChanged()) {
                    break;
                }
                if(contentImpl.isUserInitiatedStopDownload()){
                    break;
                }

                if(DownloadsManager.isDeleteAllInitiated) {
                    break;
                }

                if(contentImpl.isUserPausedDownload()){
                    break;
                }

                int read = input.read(buffer);
                if (read == -1) {
                    if (connection.getContentLength() < 0) {
                        totalSize = downloaded;
                    }
                    break;
                }

                fos.write(buffer, 0, read);
                downloaded = read + downloaded;

                if (totalSize > 0) {
                    progress = (int) ((downloaded * 100) / totalSize);
                }

                if (progress > lastProgress) {
                    lastProgress = progress;

                    if (downloadListenerArrayList.size() > 0) {
                        for(DownloadsManagerListener downloadsManagerListener : downloadListenerArrayList){
                            downloadsManagerListener.downloadProgress(contentImpl,progress);
                        }
                    } else {
                       ALog.i(TAG, "Download Progress::" + progress);
                    }
                }

                // The wait matches startDownload, but it does not record that a wait happened,
                // because a timeout here is not retried.
                if(isPlayerBandwidthFeatureRequired) {
                    // wait while the player is busy to download
                    synchronized (NewStationPlayerImpl.getInstance().playerDownloadingObject) {
                        while (NewStationPlayerImpl.getInstance().isPlayerDownloadInProgress()) {
                            try {
                                NewStationPlayerImpl.getInstance().playerDownloadingObject.wait();
                                ALog.i(TAG, "Player finished download");
                                isUserInitiatedStopDownload = contentImpl.isUserInitiatedStopDownload();
                                if (isUserInitiatedStopDownload == true) {
                                    ALog.i(TAG, "User Initiated stop download. So break the loop");
                                    break;
                                }
                            } catch (InterruptedException e) {
                               ALog.e(TAG, "Exception::  Download Progress::" + e);
                            }
                        }
                    }
                }

            }

            ALog.i(TAG, "Bytes Downloaded:::" + downloaded);

            // Same outcome handling as startDownload: complete, Wi-Fi change, pause, or stop and
            // delete-all.
            if (totalSize == downloaded) {
               ALog.i(TAG, "File downloaded successfully.");
                if(CurrentContent.Instance.getContent() != null
                        && CurrentContent.Instance.getContent().getContentId().equals(contentImpl.getContentId())){
                    CurrentContent.Instance.getContent().setDownloadContentStatus(DownloadsManagerService.DOWNLOAD_CONTENT_COMPLETED);

                } else {
                    contentImpl.setDownloadContentStatus(DownloadsManagerService.DOWNLOAD_CONTENT_COMPLETED);
                }

                String stationId = contentImpl.getParentStation().getStationId();
                updateDownloadCompleteStatus(contentId, DownloadsManagerService.DOWNLOAD_CONTENT_COMPLETED, totalSize,stationId);
                downloadsMap.remove(contentId);

                if (downloadListenerArrayList.size() > 0) {
                    notifyDownloadListener(DownloadsManagerService.DOWNLOAD_CONTENT_COMPLETED, contentImpl);
                }
            } else {
               ALog.i(TAG, "File download has been stopped/paused");
                if(contentImpl.isWifiPreferenceChanged()) {
                   ALog.i(TAG, "File download has been stopped as user changed wifi preference");
                    Exception exception = new Exception("WIFI_CHANGE");
                    notifyDownloadFailedListener(contentImpl, totalSize, downloaded, exception);
                } else if(contentImpl.isUserPausedDownload()){
                   ALog.i(TAG, "File download has been paused");
                    String stationId = contentImpl.getParentStation().getStationId();
                    updateDownloadPausedStatus(contentId, DownloadsManagerService.DOWNLOAD_CONTENT_ADDED_TO_QUEUE, totalSize, downloaded,stationId);
                } else {
                   ALog.i(TAG, "File download has been stopped");
                    contentImpl.setDownloadContentStatus(DownloadsManagerService.DOWNLOAD_CONTENT_NOT_STARTED);
                    deleteContentInModel(contentImpl);
                    notifyDownloadListener(DownloadsManagerService.DOWNLOAD_CONTENT_NOT_STARTED, contentImpl);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (downloadListenerArrayList.size() > 0) {
                notifyDownloadFailedListener(contentImpl, totalSize, downloaded, e);
            }
        } catch (SocketTimeoutException e) {
            // Unlike startDownload, a timeout here goes straight to the failure report, which
            // keeps the row as FAILED for a later resume pass when a listener is registered.
            e.printStackTrace();
            if (downloadListenerArrayList.size() > 0) {
                notifyDownloadFailedListener(contentImpl, totalSize, downloaded, e);
            }
        } catch (SocketException e) {
            e.printStackTrace();
            if (downloadListenerArrayList.size() > 0) {
                notifyDownloadFailedListener(contentImpl, totalSize, downloaded, e);
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
            if (downloadListenerArrayList.size() > 0) {
                notifyDownloadFailedListener(contentImpl, totalSize, downloaded, e);
            }
        } catch (IOException e) {
            if (downloadListenerArrayList.size() > 0) {
                notifyDownloadFailedListener(contentImpl, totalSize, downloaded, e);
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (downloadListenerArrayList.size() > 0) {
                    notifyDownloadFailedListener(contentImpl, totalSize, downloaded, e);
                }
            }
            // Releases the connection on every exit, as in startDownload.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
