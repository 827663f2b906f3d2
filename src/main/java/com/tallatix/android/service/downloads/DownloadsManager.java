/*
 * Coordinates offline downloads: a lazily created singleton records each requested item in the
 * download table, forwards start, pause and stop requests to a bound DownloadsManagerService, and
 * relays the service's events to listeners kept per content id. Binding is asynchronous, so calls
 * that need the service are skipped with a log line until onServiceConnected has stored the
 * service reference, while database updates in the same methods still run. Bulk pause, stop and
 * pause-and-resume read not-deleted rows in the failed, in-progress or queued state, handle queued
 * rows before in-progress ones, and unbind and stop the service when no such row exists. Deletion
 * removes the table row, resets the item's status to not started and deletes the local file, whose
 * name is a polynomial hash of the content URL. It can also build a Downloads station, either as a
 * StationImpl or as a plain JSON array, from stored download rows.
 */
package com.tallatix.android.service.downloads;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.util.DownloadActivityProgressUpdater;
import com.tallatix.android.app.util.DownloadListProgressUpdater;
import com.tallatix.android.app.util.DownloadProgressUpdater;
import com.tallatix.android.app.util.DownloadStatusChangedListener;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.DownloadContentModelDao;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceFactory;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.util.NetworkStateChangeNotifier;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.DownloadContentModel;
import com.tallatix.model.StationModel;
import com.tallatix.model.manager.ContentModelManager;
import com.tallatix.util.AhaSDKUtils;
import com.tallatix.util.StationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as a network-state listener: the constructor registers it with
 * NetworkStateChangeNotifier, and each connectivity change is passed on to the activity-level
 * listeners in the listener table.
 */
public class DownloadsManager implements NetworkStateChangeNotifier.OnNetworkStateChangeListener {

    public static final String TAG = "DownloadsManager";
    /**
     * The volatile modifier lets the double-checked locking in getInstance publish a fully
     * constructed object to other threads without taking the lock on every call.
     */
    private static volatile DownloadsManager sInstance;
    /**
     * These codes are stored in the DownloadContentStatus column. The raw filter "in ( 3, 1, 4)"
     * used by the bulk operations below means FAILED, IN_PROGRESS and ADDED_TO_QUEUE.
     */
    public final static int DOWNLOAD_CONTENT_NOT_STARTED = 0;
    public final static int DOWNLOAD_CONTENT_IN_PROGRESS = 1;
    public final static int DOWNLOAD_CONTENT_COMPLETED = 2;
    public final static int DOWNLOAD_CONTENT_FAILED = 3;
    public final static int DOWNLOAD_CONTENT_ADDED_TO_QUEUE = 4;
    /**
     * Maps a content id to the listeners that follow that item. CopyOnWriteArrayList iterators
     * work on a snapshot, so a listener can register or unregister while a notification loop is
     * running without a ConcurrentModificationException.
     */
    Hashtable<String, CopyOnWriteArrayList<DownloadsManagerListener>> downloadsManagerListenerHashTable = new Hashtable<String, CopyOnWriteArrayList<DownloadsManagerListener>>();
    Context mContext;
    /**
     * Null until the first onServiceConnected. Every method that forwards to the service checks it
     * first and only logs when it is missing.
     */
    DownloadsManagerService mDownloadManagerService;
    /**
     * Set to true only inside onServiceConnected, not when bindService is called. It is cleared by
     * unbindService and by onServiceDisconnected.
     */
    boolean isDownloadManagerServiceBounded;
    public static boolean isDeleteAllInitiated;

    /**
     * Listeners that only need to know that some download finished, with no content id. They are
     * notified from the relay listener's downloadCompleted.
     */
    List<DownloadStatusChangedListener> mDownloadStatusChangedListeners = new CopyOnWriteArrayList<>();

    /**
     * Registering here, once, means the singleton receives network callbacks for the rest of the
     * process lifetime; there is no matching removeListener call.
     */
    private DownloadsManager(Context context) {
        mContext = context;
        NetworkStateChangeNotifier.Instance.addListener(this);
    }

    /**
     * Gets instance of DownloadsManager.
     *
     * @return instance of DownloadsManager
     */
    public static DownloadsManager getInstance() {
        // The first null check avoids locking once the instance exists. The second, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (sInstance == null) {
            synchronized (DownloadsManager.class) {
                if (sInstance == null) {
                    // The context from the factory is kept for every later bindService,
                    // startService, stopService and getSystemService call.
                    Context appContext = AhaServiceFactory.getApplicationContext();
                    sInstance = new DownloadsManager(
                            appContext);
                }

            }
        }
        return sInstance;
    }

    /**
     * Stores the content in the database and queues it for download in the service
     *
     * @param content
     */
    public void downloadContent(ContentImpl content) {
        ALog.i(TAG, "Sending the download information to Download Service");
        // The row is written before the service check, so the item is recorded even when the
        // service is not yet bound and nothing is queued.
        insertDownloadContentIntoDB(content);
        if (mDownloadManagerService != null) {
            mDownloadManagerService.addToWorkObjectQueueForDownload(content);
            // Goes through this class's own relay listener, so listeners registered for this
            // content id hear about the start at once, in the caller's thread, without waiting for
            // the service.
            mDownloadListener.downloadInitiated(content);
        } else {
            ALog.i(TAG, "Download service is unbounded from Client");
        }
    }

    /**
     * Stop the active download
     *
     * @param contentId : Id of the content that need to be stopped
     */
    public void stopDownloadInService(String contentId) {
        ALog.i(TAG, "stopDownloadInService");
        // The database status is reset to not started before the service is asked to stop. This
        // happens even when the service is unbound, so the stored state changes whether or not a
        // running transfer is reached.
        DownloadContentModelDao.Instance.updateContentDownloadFailedStatusByContentWithoutOffset(contentId, DOWNLOAD_CONTENT_NOT_STARTED);
        if (mDownloadManagerService != null) {
            mDownloadManagerService.stopDownload(contentId);
        } else {
            ALog.i(TAG, "Download service is unbounded from Client");
        }
    }

    /**
     * Pause the active download
     *
     * @param contentId : Id of the content that need to be paused
     */
    public void pauseDownloadInService(String contentId) {
        ALog.i(TAG, "pauseDownloadInService");
        // Pausing only forwards to the service. Unlike stopDownloadInService, no database status
        // is written here.
        if (mDownloadManagerService != null) {
            mDownloadManagerService.pauseDownload(contentId);
        } else {
            ALog.i(TAG, "Download service is unbounded from Client");
        }
    }

    /**
     * Stop the active download
     *
     * @param contentId : Id of the content that need to be stopped
     */
    public void stopDownloadInServiceForWifiPreferenceChange(String contentId) {
        ALog.i(TAG, "stopDownloadInServiceForWifiPreferenceChange");
        if (mDownloadManagerService != null) {
            // Differs from stopDownloadInService in that the database is left untouched here. The
            // bulk stop path relies on this for in-progress rows.
            mDownloadManagerService.stopDownloadForWifiPreferenceChange(contentId);
        } else {
            ALog.i(TAG, "Download service is unbounded from Client");
        }
    }

    /**
     * Stop the queued download
     *
     * @param contentId : Id of the content that need to be stopped
     */
    public void stopQueuedDownload(String contentId, String usrStationId) {
        ALog.i(TAG, "stopQueuedDownload");
        // Update database
        if (DownloadContentModelDao.Instance.markAsDeletedContentsByContentId(contentId)) {
            ALog.i(TAG, "Download Model is updated");
            // ContentModelManager is used rather than the DAO directly, so observers of the
            // content model are notified as well as the stored status changing.
            ContentModelManager.Instance.updateContentDownloadStatusAndNotify(contentId, DOWNLOAD_CONTENT_NOT_STARTED, usrStationId);
            notifyDownloadStoppedByIdListeners(contentId);
        }
    }

    /**
     * Pause the queued download
     *
     * @param contentId : Id of the content that need to be paused
     */
    public void pauseQueuedDownload(String contentId, String usrStationId) {
        ALog.i(TAG, "pauseQueuedDownload");
        // Update database
        if (DownloadContentModelDao.Instance.markAsPausedContentsByContentId(contentId)) {
            ALog.i(TAG, "Download Model is updated");
            // The download row is flagged as paused, but the content model status is set to
            // ADDED_TO_QUEUE rather than NOT_STARTED, so the item still shows as queued.
            ContentModelDao.Instance.updateContentDownloadStatusByContentsAndStation(contentId, DOWNLOAD_CONTENT_ADDED_TO_QUEUE, usrStationId);
        }
    }

    /**
     * Deletes without listener notification: the download row, the content status (with an empty
     * station id), the local file, and the in-memory status of the current content if it is the
     * same item.
     */
    public void deleteContentByContentId(String contentId, String contentUrl) {
        ALog.i(TAG, "deleteContentByContentId::" + contentId);
        if (DownloadContentModelDao.Instance.deleteContentByContentId(contentId)) {
            ALog.i(TAG, "Download Model is deleted. So update Content Model as well");
            ContentModelDao.Instance.updateContentDownloadStatusByContentsAndStation(contentId, DOWNLOAD_CONTENT_NOT_STARTED, "");
            deleteFileDeviceByContentURL(contentUrl);
            // Both the current content and the id are checked for null, so deleting with a null
            // id, or while nothing is current, skips the in-memory update.
            if (CurrentContent.Instance.getContent() != null && contentId != null
                    && contentId.equals(CurrentContent.Instance.getContent().getContentId())) {
                CurrentContent.Instance.getContent().setDownloadContentStatus(DOWNLOAD_CONTENT_NOT_STARTED);
            }
        }
    }

    public void deleteContentByContentIdAndNotify(ContentImpl contentModel) {
        ALog.i(TAG, "deleteContentByContentIdAndNotify::" + contentModel.getContentId());
        // Same steps as deleteContentByContentId, except that the content status goes through
        // ContentModelManager with the item's parent station id, and the per-content listeners get
        // downloadStopped with the whole object.
        if (DownloadContentModelDao.Instance.deleteContentByContentId(contentModel.getContentId())) {
            ALog.i(TAG, "Download Model is deleted. So update Content Model as well");
            ContentModelManager.Instance.updateContentDownloadStatusAndNotify(contentModel.getContentId(), DOWNLOAD_CONTENT_NOT_STARTED, contentModel.getParentStation().getStationId());
            deleteFileDeviceByContentURL(contentModel.getContentURL().toString());
            notifyDownloadStoppedListeners(contentModel);
        }
    }

    /**
     * Variant for callers that only have ids. Listeners get the id-only downloadStopped callback.
     */
    public void removeContentByContentIdAndStationId(String contentId, String usrStationId, String contentUrl) {
        if (DownloadContentModelDao.Instance.deleteContentByContentId(contentId)) {
            ContentModelManager.Instance.updateContentDownloadStatusAndNotify(contentId, DOWNLOAD_CONTENT_NOT_STARTED, usrStationId);
            deleteFileDeviceByContentURL(contentUrl);
            notifyDownloadStoppedByIdListeners(contentId);
        }
    }

    /**
     * The file name is never the URL itself. For example, the URL "ab" maps to Downloads/9832 (see
     * dumbHashFunction), so the same URL always points to the same file. A missing file is
     * ignored, and a failed delete is only logged.
     */
    private void deleteFileDeviceByContentURL(String contentUrl) {
        ALog.i(TAG, "deleteFileDeviceByContentURL::" + contentUrl);
        File dir = AhaSDKUtils.getDiskFilesDir(AppGlobals.Instance.getAppContext(), "Downloads");
        String path = dir.getAbsolutePath();
        File f = new File(path, dumbHashFunction(contentUrl));
        if (f.exists()) {
            boolean result = f.delete();
            ALog.i(TAG, "File deletion status::" + result);
        }
    }

    public void deleteContentByList(List<DownloadContentModel> contentList) {
        ALog.i(TAG, "deleteContentByList");
        // contentID is only taken from the current content when the current station is the
        // Downloads station. Otherwise each item is fully deleted.
        StationImpl station = CurrentStation.Instance.getStation();
        ContentImpl currentContent = CurrentContent.Instance.getContent();
        String contentID = "";
        if (station != null && station.isDownloadsStation() && currentContent != null) {
            contentID = currentContent.getContentId();
        }
        for (int index = 0; index < contentList.size(); index++) {
            // The item that is playing right now is only flagged as deleted, in memory and in the
            // table. Its file and row are kept, so playback can go on; other items go through
            // deleteContentByContentId.
            if (contentID.equals(contentList.get(index).getContentId())) {
                ALog.i(TAG, "Currently playing content marked as deleted");
                CurrentContent.Instance.getContent().setDownloadContentDeleted(true);
                if (DownloadContentModelDao.Instance.markAsDeletedContentsByContentId(contentList.get(index).getContentId())) {
                    ALog.i(TAG, "Download Model is updated");
                    ContentModelDao.Instance.updateContentDownloadStatusByContentsAndStation(contentList.get(index).getContentId(), DOWNLOAD_CONTENT_NOT_STARTED, "");
                }
            } else {
                deleteContentByContentId(contentList.get(index).getContentId(), contentList.get(index).getContentUrl());
            }
        }

    }

    /**
     * Builds the stored row from the content and its parent station. The discovery path uses a
     * different StationUtil conversion, and both paths then apply the explicit flag.
     */
    private void insertDownloadContentIntoDB(ContentImpl content) {
        DownloadContentModel downloadContentModel;
        String stId = content.getParentStation().getStationId();
        boolean isExplicit = false;
        // Station ids containing "NEW" have that marker removed before the lookup, so the lookup
        // uses the id under which the station model is stored.
        if (stId != null && stId.contains("NEW")) {
            stId = Util.replace(stId, "NEW", "");
        }
        StationModel stationModel = StationModelDao.Instance.getByUsrStationId(stId);
        // Without a stored station model, isExplicit stays false. The flag is only ever raised to
        // true here and never set to false.
        if (stationModel != null) {
            isExplicit = stationModel.isExplicit();
        }
        if (content.getParentStation().isDiscoveryStation()) {
            downloadContentModel = StationUtil.downloadContentModelForDiscovery(content);
            if (isExplicit) {
                downloadContentModel.setIsExplicit(true);
            }
            Log.d(TAG, " callng insertDownloadContent , stationgroup = " + downloadContentModel.getStationGroup());
            DownloadContentModelDao.Instance.insertDownloadContent(downloadContentModel);
        } else {
            downloadContentModel = StationUtil.downloadContentModelFromContentImpl(content);
            if (isExplicit) {
                downloadContentModel.setIsExplicit(true);
            }
            Log.d(TAG, " callng insertDownloadContent tag = " + downloadContentModel.getmDownloadedTag() + downloadContentModel.getStationGroup());
            DownloadContentModelDao.Instance.insertDownloadContent(downloadContentModel);
        }
    }

    /**
     * Each notify helper follows the same pattern: it looks up the listener list for the content
     * id and calls one callback on each entry. An id with no registered list is silently skipped.
     */
    private void notifyDownloadCompletedListeners(ContentImpl content) {
        CopyOnWriteArrayList<DownloadsManagerListener> list = downloadsManagerListenerHashTable
                .get(content.getContentId());

        if (list != null && list.size() > 0) {
            Iterator<DownloadsManagerListener> it = list.iterator();
            while (it.hasNext()) {
                DownloadsManagerListener offChangeListener = it.next();
                offChangeListener.downloadCompleted(content);
            }
        }

    }

    private void notifyDownloadFailedListeners(ContentImpl content, Exception exception) {
        CopyOnWriteArrayList<DownloadsManagerListener> list = downloadsManagerListenerHashTable
                .get(content.getContentId());

        if (list != null && list.size() > 0) {
            Iterator<DownloadsManagerListener> it = list.iterator();
            while (it.hasNext()) {
                DownloadsManagerListener offChangeListener = it.next();
                offChangeListener.downloadFailed(content, exception);
            }
        }
    }

    private void notifyDownloadProgressListeners(ContentImpl content, int progress) {
        CopyOnWriteArrayList<DownloadsManagerListener> list = downloadsManagerListenerHashTable
                .get(content.getContentId());

        if (list != null && list.size() > 0) {
            Iterator<DownloadsManagerListener> it = list.iterator();
            while (it.hasNext()) {
                DownloadsManagerListener offChangeListener = it.next();
                offChangeListener.downloadProgress(content, progress);
            }
        }
    }

    private void notifyDownloadStoppedListeners(ContentImpl content) {
        CopyOnWriteArrayList<DownloadsManagerListener> list = downloadsManagerListenerHashTable
                .get(content.getContentId());

        if (list != null && list.size() > 0) {
            Iterator<DownloadsManagerListener> it = list.iterator();
            while (it.hasNext()) {
                DownloadsManagerListener offChangeListener = it.next();
                offChangeListener.downloadStopped(content);
            }
        }
    }

    private void notifyDownloadInitiatedListeners(ContentImpl content) {
        CopyOnWriteArrayList<DownloadsManagerListener> list = downloadsManagerListenerHashTable
                .get(content.getContentId());

        if (list != null && list.size() > 0) {
            Iterator<DownloadsManagerListener> it = list.iterator();
            while (it.hasNext()) {
                DownloadsManagerListener offChangeListener = it.next();
                offChangeListener.downloadInitiated(content);
            }
        }
    }

    /**
     * Uses the id-only overload of downloadStopped, for paths that have no ContentImpl at hand.
     */
    private void notifyDownloadStoppedByIdListeners(String contentId) {
        CopyOnWriteArrayList<DownloadsManagerListener> list = downloadsManagerListenerHashTable
                .get(contentId);

        if (list != null && list.size() > 0) {
            Iterator<DownloadsManagerListener> it = list.iterator();
            while (it.hasNext()) {
                DownloadsManagerListener offChangeListener = it.next();
                offChangeListener.downloadStopped(contentId);
            }
        }
    }

    /**
     * Send network state notification to activity listeners
     */
    private void getAllDownloadListenerAndNotify(boolean isNetworkConnected) {
        // Walks every content id's list. Only the connected or disconnected callback is chosen
        // here; the filtering by listener type happens in the helpers.
        for (Map.Entry<String, CopyOnWriteArrayList<DownloadsManagerListener>> copyOnWriteArrayListEntry : downloadsManagerListenerHashTable.entrySet()) {
            CopyOnWriteArrayList<DownloadsManagerListener> downloadsManagerListenersValue = copyOnWriteArrayListEntry.getValue();
            if (isNetworkConnected) {
                notifyNetworkConnectedListener(downloadsManagerListenersValue);
            } else {
                notifyNetworkDisConnectedListener(downloadsManagerListenersValue);
            }
        }
    }

    private void notifyNetworkConnectedListener(CopyOnWriteArrayList<DownloadsManagerListener> list) {

        if (list != null && list.size() > 0) {
            Iterator<DownloadsManagerListener> it = list.iterator();
            while (it.hasNext()) {
                DownloadsManagerListener offChangeListener = it.next();
                // Only DownloadActivityProgressUpdater listeners get network callbacks. List and
                // progress updaters in the same list are passed over.
                if (offChangeListener instanceof DownloadActivityProgressUpdater) {
                    offChangeListener.onNetworkConnected();
                }
            }
        }
    }

    private void notifyNetworkDisConnectedListener(CopyOnWriteArrayList<DownloadsManagerListener> list) {

        if (list != null && list.size() > 0) {
            Iterator<DownloadsManagerListener> it = list.iterator();
            while (it.hasNext()) {
                DownloadsManagerListener offChangeListener = it.next();
                if (offChangeListener instanceof DownloadActivityProgressUpdater) {
                    offChangeListener.onNetworkDisconnected();
                }
            }
        }
    }

    /**
     * Used to Register the Download listeners
     *
     * @param downloadsManagerListener
     */
    public void registerActivityDownloadListener(String contentId, DownloadsManagerListener downloadsManagerListener) {
        // Registration is keyed by content id. One listener object can be registered under several
        // ids, and it is stored once per id.
        ALog.i(TAG, "registerActivityDownloadListener :" + downloadsManagerListener);
        addDownloadListener(contentId, downloadsManagerListener);
    }

    /**
     * Helper method for Download listeners. Updates downloadsManagerListenerHashTable
     *
     * @param downloadsManagerListener
     */

    private void addDownloadListener(String contentId, DownloadsManagerListener downloadsManagerListener) {

        CopyOnWriteArrayList<DownloadsManagerListener> downloadsManagerListeners;
        // For an id that already exists, the existing list is reused and a listener that is
        // already present, by equals, is not added twice. A new id gets a fresh list holding just
        // this listener.
        if (downloadsManagerListenerHashTable.containsKey(contentId)) {
            downloadsManagerListeners = downloadsManagerListenerHashTable.get(contentId);
            if (downloadsManagerListeners == null) {
                downloadsManagerListeners = new CopyOnWriteArrayList<DownloadsManagerListener>();
            }

            if (!downloadsManagerListeners.contains(downloadsManagerListener)) {
                downloadsManagerListeners.add(downloadsManagerListener);
            }
        } else {
            downloadsManagerListeners = new CopyOnWriteArrayList<DownloadsManagerListener>();
            downloadsManagerListeners.add(downloadsManagerListener);
        }


        // The put runs in both branches. For an existing id it stores the same list object again,
        // so the table's contents are unchanged apart from the add.
        downloadsManagerListenerHashTable.put(contentId, downloadsManagerListeners);
    }

    /**
     * Runs after a batch delete. For each deleted item it removes the activity-level progress
     * updaters registered under that item's id, and leaves other listener types in place.
     */
    public void removeDownloadsActivityListenersByList(List<DownloadContentModel> deleteContentList) {
        for (DownloadContentModel downloadContentModel : deleteContentList) {
            CopyOnWriteArrayList<DownloadsManagerListener> downloadsManagerListeners = downloadsManagerListenerHashTable.get(downloadContentModel.getContentId());
            if (downloadsManagerListeners == null || downloadsManagerListeners.size() == 0) {
                continue;
            }
            // Walks the list by index. After a removal, index is decremented so that the increment
            // below lands on the same position, which now holds the next element. For example,
            // removing the item at 0 from a list of two means the old item 1 is checked next, at
            // index 0.
            int index = 0;
            while (index < downloadsManagerListeners.size()) {
                DownloadsManagerListener downloadsManagerListener = downloadsManagerListeners.get(index);
                if (downloadsManagerListener instanceof DownloadActivityProgressUpdater) {
                    downloadsManagerListeners.remove(downloadsManagerListener);
                    index--;
                }
                // Stores the same list object back under the id after each step. Because the list
                // is changed in place, the table already sees the removals.
                downloadsManagerListenerHashTable.put(downloadContentModel.getContentId(), downloadsManagerListeners);
                index++;
            }

        }
    }

    /**
     * Removes DownloadProgressUpdater instances from the list registered for this id, found while
     * walking it by index. An id with no listeners returns at once.
     */
    public void removeDownloadsProgressUpdaterListenersByContentId(String contentId) {
        ALog.i(TAG, "removeDownloadsProgressUpdaterListenersByContentId::" + contentId);
        CopyOnWriteArrayList<DownloadsManagerListener> downloadsManagerListeners = downloadsManagerListenerHashTable.get(contentId);
        if (downloadsManagerListeners == null || downloadsManagerListeners.size() == 0) {
            return;
        }
        int index = 0;
        while (index < downloadsManagerListeners.size()) {
            DownloadsManagerListener downloadsManagerListener = downloadsManagerListeners.get(index);
            if (downloadsManagerListener instanceof DownloadProgressUpdater) {
                downloadsManagerListeners.remove(downloadsManagerListener);
            }
            downloadsManagerListenerHashTable.put(contentId, downloadsManagerListeners);
            index++;
        }
    }

    /**
     * Same walk as the previous method, but it targets DownloadListProgressUpdater instances.
     */
    public void removeDownloadsListProgressUpdaterListenersByContentId(String contentId) {
        CopyOnWriteArrayList<DownloadsManagerListener> downloadsManagerListeners = downloadsManagerListenerHashTable.get(contentId);
        if (downloadsManagerListeners == null || downloadsManagerListeners.size() == 0) {
            return;
        }
        int index = 0;
        while (index < downloadsManagerListeners.size()) {
            DownloadsManagerListener downloadsManagerListener = downloadsManagerListeners.get(index);
            if (downloadsManagerListener instanceof DownloadListProgressUpdater) {
                downloadsManagerListeners.remove(downloadsManagerListener);
            }
            downloadsManagerListenerHashTable.put(contentId, downloadsManagerListeners);
            index++;
        }
    }

    /**
     * Used to unregister the download listeners
     *
     * @param downloadsManagerListener
     */
    public void unRegisterActivityDownloadListener(String contentId, DownloadsManagerListener downloadsManagerListener) {
        ALog.i(TAG, "unRegisterActivityDownloadListener :" + downloadsManagerListener);
        // An unknown id or an empty list returns without change. The id's entry stays in the table
        // even after its last listener is removed.
        CopyOnWriteArrayList<DownloadsManagerListener> downloadsManagerListeners = downloadsManagerListenerHashTable.get(contentId);
        if (downloadsManagerListeners == null || downloadsManagerListeners.size() == 0) {
            return;
        }

        if (downloadsManagerListeners.contains(downloadsManagerListener)) {

            ALog.i(TAG, "Listener context available. So remove the listener:" + downloadsManagerListener);

            downloadsManagerListeners.remove(downloadsManagerListener);
        }

    }

    public void bindService() {
        ALog.i(TAG, "Bind service :");
        // The flag only becomes true once the connection callback has run. Until then, repeated
        // calls each issue a bind request.
        if (!isDownloadManagerServiceBounded) {
            ALog.i(TAG, "Client is bounded with Service");
            Intent intent = new Intent(mContext, DownloadsManagerService.class);
            // Binding through the application context keeps the binding independent of any
            // activity. BIND_AUTO_CREATE creates the service if it is not already running.
            mContext.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        }

    }

    /**
     * Builds a station description in the JSON form that StationImpl.fromJsonFoDownloads parses.
     * Its content list is a deleteAll instruction followed by one update entry per stored
     * download, in list order. Any exception is printed, and null is returned.
     */
    public StationImpl initializeStationImpl(List<DownloadContentModel> stationContentList) {
        ALog.i(TAG, "initializeStationImpl :" + stationContentList.size());
        int index = 0;
        StationImpl stationImpl = null;

        try {
            JSONObject stationUpdateObj = new JSONObject();
            stationUpdateObj.put("usrStationId", "11111");

            JSONObject stationState = new JSONObject();
            stationState.put("stateVer", 0);
            stationState.put("extAppStatus", "OK");
            stationState.put("status", "ACTIVE");

            stationUpdateObj.put("stationState", stationState);

            JSONObject stationDescription = new JSONObject();
            stationDescription.put("stationId", "11111");
            stationDescription.put("descriptionVer", "22222");
            stationDescription.put("smId", "n-11111");
            stationDescription.put("publisher", "Downloads");
            stationDescription.put("name", "Downloads");
            stationDescription.put("longName", "Downloads");
            stationDescription
                    .put("iconURL", "http://cdn.example/image/Feature_v1/Generic-Station.png");
            stationDescription.put("about", "Downloads");
            stationDescription.put("stationClass", "regular");
            stationDescription.put("prefetchMax", -1);
            stationDescription.put("cachePolicy", "CACHE");
            stationDescription.put("contentProviderLogoURL", "");
            stationDescription.put("contentProviderName", "Downloads");
            stationDescription.put("stationGroup", "PODCAST");
            JSONArray viewModes = new JSONArray();
            viewModes.put("FILMSTRIP");
            viewModes.put("LIST");
            stationDescription.put("viewModes", viewModes);
            JSONObject customParams = new JSONObject();
            customParams.put("resume", true);
            customParams.put("filestream", true);
            customParams.put("audiopause", true);
            stationDescription.put("customParams", customParams);

            // actionIds and availability are read in parallel by index, so both arrays must keep
            // the same length. Here there are eight of each, and every action is ASYNC.
            String actionIds[] = {"TIME_SHIFT", "OPEN", "PAUSE", "NEXT_TRACK", "FINISH_TRACK",
                    "CLOSE", "RESUME", "PREVIOUS_TRACK"};
            String availability[] = {"ASYNC", "ASYNC", "ASYNC", "ASYNC", "ASYNC", "ASYNC", "ASYNC", "ASYNC"};

            JSONArray actionDefs = new JSONArray();
            for (int i = 0; i < actionIds.length; i++) {
                JSONObject action = new JSONObject();
                action.put("actionId", actionIds[i]);
                action.put("availability", availability[i]);
                actionDefs.put(action);
            }

            stationDescription.put("actionDefs", actionDefs);

            stationUpdateObj.put("description", stationDescription);

            // The instructions array holds the deleteAll object first and the update object
            // second, so the station's earlier contents are cleared before the downloaded items
            // are added.
            JSONObject contentUpdate = new JSONObject();
            contentUpdate.put("contentVer", "0.11");
            contentUpdate.put("moreNext", false);
            contentUpdate.put("morePrev", false);
            contentUpdate.put("contentVer", "0.11");
            JSONArray jArray = new JSONArray();
            JSONObject deleteObj = new JSONObject();
            deleteObj.put("deleteAll", true);
            jArray.put(deleteObj);

            JSONObject updateObj = new JSONObject();

            JSONArray tContentJsArray = new JSONArray();
            // Each entry always carries contentId, contentURL and title. The five optional fields
            // are added only when non-null, so absent values leave out the key instead of writing
            // a JSON null.
            while (index < stationContentList.size()) {
                JSONObject tContent = new JSONObject();
                tContent.put("contentId", stationContentList.get(index).getContentId());
                tContent.put("contentURL", stationContentList.get(index).getContentUrl());
                tContent.put("title", stationContentList.get(index).getTitle());
                if (stationContentList.get(index).getDescription1() != null) {
                    tContent.put("description1", stationContentList.get(index).getDescription1());
                }

                if (stationContentList.get(index).getImageUrl() != null) {
                    tContent.put("imageURL", stationContentList.get(index).getImageUrl());
                }

                if (stationContentList.get(index).getRelevanceInfo() != null) {
                    tContent.put("relevanceInfo", stationContentList.get(index).getRelevanceInfo());
                }

                if (stationContentList.get(index).getContentProviderName() != null) {
                    tContent.put("contentProviderName", stationContentList.get(index).getContentProviderName());
                }

                if (stationContentList.get(index).getContentProviderLogoUrl() != null) {
                    tContent.put("contentProviderLogoURL", stationContentList.get(index).getContentProviderLogoUrl());
                }

                tContentJsArray.put(tContent);
                index++;
            }
            updateObj.put("update", tContentJsArray);

            jArray.put(updateObj);

            contentUpdate.put("instructions", jArray);

            stationUpdateObj.put("contentUpdate", contentUpdate);

            ALog.i(TAG, "Station JSON Object::" + stationUpdateObj);
            // If building the JSON or parsing it throws, execution jumps to the catch block, and
            // stationImpl keeps its initial null.
            stationImpl = StationImpl.fromJsonFoDownloads(stationUpdateObj);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return stationImpl;
    }

    /**
     * Lighter variant that returns only the per-item array, with five keys each. The same log text
     * is used as in initializeStationImpl.
     */
    public JSONArray initializeStationJson(List<DownloadContentModel> stationContentList) {
        ALog.i(TAG, "initializeStationImpl :" + stationContentList.size());
        int index = 0;
        JSONArray tContentJsArray = new JSONArray();
        try {
            // If an exception occurs partway through, the entries built before the failure are
            // still returned. An empty input list yields an empty array.
            while (index < stationContentList.size()) {
                JSONObject tContent = new JSONObject();
                tContent.put("contentId", stationContentList.get(index).getContentId());
                tContent.put("contentURL", stationContentList.get(index).getContentUrl());
                tContent.put("title", stationContentList.get(index).getTitle());
                tContent.put("stationName", stationContentList.get(index).getStationName());
                tContent.put("imageURL", stationContentList.get(index).getImageUrl());
                tContentJsArray.put(tContent);
                index++;
            }
            ALog.i(TAG, "Station JSON Object::" + tContentJsArray);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return tContentJsArray;
    }

    /**
     * Unbinds from DownloadsManagerService if it is bound.
     */
    public void unbindService() {
        ALog.i(TAG, "unbindService:" + isDownloadManagerServiceBounded);
        // Clearing the flag after unbinding lets a later bindService bind again. When not bound,
        // this method does nothing, so the unbind call is never made twice.
        if (isDownloadManagerServiceBounded) {
            mContext.getApplicationContext().unbindService(mConnection);
            isDownloadManagerServiceBounded = false;

        }

    }

    /**
     * Stops DownloadsManagerService if it is running.
     */
    private void stopDownloadManagerService() {
        ALog.i(TAG, "stopDownloadManagerService");
        // Sends a stop request if the activity manager lists the service.
        if (isMyServiceRunning(com.tallatix.android.service.downloads.DownloadsManagerService.class)) {
            ALog.i(TAG, "Service is running. So stop service");
            Intent intent = new Intent(mContext,
                    com.tallatix.android.service.downloads.DownloadsManagerService.class);
            mContext.stopService(intent);
        }
    }

    /**
     * Method checks the running status of service
     *
     * @param serviceClass
     * @return
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Lists running services and compares class names. It returns true on the first match and
        // false if none matches.
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the DownloadsManagerService.
     */
    public void startDownloadManagerService() {
        ALog.i(TAG, "startDownloadManagerService");
        Intent intent = new Intent(mContext, com.tallatix.android.service.downloads.DownloadsManagerService.class);
        // The boolean extra SESSION_CREATED marks this start.
        // startDownloadManagerServiceForWiFiPreferenceChange uses the DOWNLOAD_PREFERENCE_CHANGE
        // key instead, so the service receives a different extra for each kind of start.
        intent.putExtra("SESSION_CREATED", true);
        mContext.startService(intent);
    }

    /**
     * Start service
     */
    public void startDownloadManagerServiceForWiFiPreferenceChange() {
        ALog.i(TAG, "startDownloadManagerServiceForWiFiPreferenceChange");
        Intent intent = new Intent(mContext, com.tallatix.android.service.downloads.DownloadsManagerService.class);
        intent.putExtra("DOWNLOAD_PREFERENCE_CHANGE", true);
        mContext.startService(intent);
    }

    /**
     * Pause all the downloads
     */
    public void pauseAllDownloads() {
        ALog.i(TAG, "Pause all downloads as we logged out/wifi preference changed in Settings");
        // Selects rows that are not deleted and are failed, in progress or queued, ordered by _id.
        // A null result ends the method with nothing changed.
        List<DownloadContentModel> downloadContents = DownloadContentModelDao.Instance.getAll("IsDeleted = 0 and DownloadContentStatus in ( 3, 1, 4) ", null, "_id");
        if (downloadContents == null) {
            return;
        }
        // Failed rows are fetched but neither pause loop acts on them; they only make the list
        // non-empty and so keep the service running. With no matching rows at all, the client
        // unbinds first and then stops the service.
        if (downloadContents.size() > 0) {
            getAllDownloadsAndPause(downloadContents);
        } else {
            if (isDownloadManagerServiceBounded) {
                unbindService();
            }
            stopDownloadManagerService();
        }
    }

    /**
     * Stop all the downloads
     */
    public void stopAllDownloads() {
        // Same query and same empty-list handling as pauseAllDownloads. Only the way in-progress
        // rows are handled differs.
        ALog.i(TAG, "Stop all downloads as user changed wifi preference");
        List<DownloadContentModel> downloadContents = DownloadContentModelDao.Instance.getAll("IsDeleted = 0 and DownloadContentStatus in ( 3, 1, 4) ", null, "_id");
        if (downloadContents == null) {
            return;
        }
        if (downloadContents.size() > 0) {
            getAllDownloadsAndStop(downloadContents);
        } else {
            if (isDownloadManagerServiceBounded) {
                unbindService();
            }
            stopDownloadManagerService();
        }
    }

    /**
     * Runs the same query as pauseAllDownloads on its own thread, so the database read and any
     * unbind or stop calls happen off the caller's thread. Each call to pauseAllDownloadsAndResume
     * starts a new thread.
     */
    class PauseAndResumeRunnable extends Thread {

        PauseAndResumeRunnable() {
            ALog.i(TAG, "PauseAndResumeRunnable");
        }


        @Override
        public void run() {
            List<DownloadContentModel> downloadContents = DownloadContentModelDao.Instance.getAll("IsDeleted = 0 and DownloadContentStatus in ( 3, 1, 4) ", null, "_id");
            if (downloadContents == null) {
                return;
            }
            // Non-empty results are paused and the service is then restarted with the
            // preference-change extra. An empty result instead unbinds and stops the service, and
            // does not restart it.
            if (downloadContents.size() > 0) {
                doPauseAndResumeDownload(downloadContents);
            } else {
                if (isDownloadManagerServiceBounded) {
                    unbindService();
                }
                stopDownloadManagerService();
            }
        }
    }

    /**
     * Pause all the downloads and restart the service on a background thread
     */
    public void pauseAllDownloadsAndResume() {
        ALog.i(TAG, "Pause all downloads as user changed wifi preference");
        // Returns as soon as the thread is started. The pause and restart then finish
        // asynchronously.
        PauseAndResumeRunnable pauseAndResumeRunnable = new PauseAndResumeRunnable();
        pauseAndResumeRunnable.start();
    }

    /**
     * check whether any download are in progress and active and stop it
     *
     * @param downloadContentModelList
     */
    private void getAllDownloadsAndStop(List<DownloadContentModel> downloadContentModelList) {
        ALog.i(TAG, "getAllDownloadsAndStop");
        for (DownloadContentModel downloadContentModel : downloadContentModelList) {
            // Queued rows are handled in a first full pass by pauseQueuedDownload, which flags
            // them as paused in the table. Only after that does the second pass deal with rows in
            // progress.
            if (downloadContentModel.getDownloadContentStatus() == DOWNLOAD_CONTENT_ADDED_TO_QUEUE) {
                ALog.i(TAG, "Stop Download::Download is in Queue.");
                pauseQueuedDownload(downloadContentModel.getContentId(), downloadContentModel.getUsrStationId());
            }
        }
        // In-progress rows go to the service's wifi-preference stop, which leaves the database to
        // the service. This differs from stopDownloadInService, which resets the row itself.
        for (DownloadContentModel downloadContentModel : downloadContentModelList) {
            if (downloadContentModel.getDownloadContentStatus() == DOWNLOAD_CONTENT_IN_PROGRESS) {
                ALog.i(TAG, "Stop Download::Download is in Progress");
                stopDownloadInServiceForWifiPreferenceChange(downloadContentModel.getContentId());
            }
        }
    }

    /**
     * check whether any download are in progress and active and pause it
     *
     * @param downloadContentModelList
     */
    private void getAllDownloadsAndPause(List<DownloadContentModel> downloadContentModelList) {
        ALog.i(TAG, "getAllDownloadsAndPause");
        // Queued rows are flagged in the table first. The in-progress ones are then only paused in
        // the service, which leaves their rows as they are.
        for (DownloadContentModel downloadContentModel : downloadContentModelList) {
            if (downloadContentModel.getDownloadContentStatus() == DOWNLOAD_CONTENT_ADDED_TO_QUEUE) {
                ALog.i(TAG, "Cancel Download::Download is in Queue.");
                pauseQueuedDownload(downloadContentModel.getContentId(), downloadContentModel.getUsrStationId());
            }
        }
        for (DownloadContentModel downloadContentModel : downloadContentModelList) {
            if (downloadContentModel.getDownloadContentStatus() == DOWNLOAD_CONTENT_IN_PROGRESS) {
                ALog.i(TAG, "Cancel Download::Download is in Progress");
                pauseDownloadInService(downloadContentModel.getContentId());
            }
        }
    }

    /**
     * check whether any download are in progress and active and resume it
     *
     * @param downloadContentModelList
     */
    private void doPauseAndResumeDownload(List<DownloadContentModel> downloadContentModelList) {
        ALog.i(TAG, "doPauseAndResumeDownload");
        for (DownloadContentModel downloadContentModel : downloadContentModelList) {
            if (downloadContentModel.getDownloadContentStatus() == DOWNLOAD_CONTENT_ADDED_TO_QUEUE) {
                ALog.i(TAG, "Cancel Download::Download is in Queue.");
                pauseQueuedDownload(downloadContentModel.getContentId(), downloadContentModel.getUsrStationId());
            }
        }
        for (DownloadContentModel downloadContentModel : downloadContentModelList) {
            if (downloadContentModel.getDownloadContentStatus() == DOWNLOAD_CONTENT_IN_PROGRESS) {
                ALog.i(TAG, "Cancel Download::Download is in Progress");
                pauseDownloadInService(downloadContentModel.getContentId());
            }
        }
        // The restart happens after both passes, so the service receives the preference-change
        // start only once every queued and active item has been handled.
        startDownloadManagerServiceForWiFiPreferenceChange();
    }

    /*
    Mapping the content url to local device url and ensure it doesn't have slash(/)
    */
    private String dumbHashFunction(String url) {
        // A null URL is treated as length zero and yields "7", the seed. That means every null URL
        // maps to the same file name.
        int length = url != null ? url.length() : 0;
        final int PRIME = 31;
        long hashValue = 7L;

        for (int i = 0; i < length; i++) {
            // Computes 31 times the running value plus each char code, starting from 7. For
            // example, "ab" gives 7*31+97=314, then 314*31+98=9832. Long overflow wraps silently,
            // so long URLs can produce a negative number with a leading minus sign.
            hashValue = PRIME * hashValue + url.charAt(i);
        }

        // The decimal form of a long contains only digits and a possible minus sign, so the result
        // never contains a path separator.
        String stringHashValue = Long.toString(hashValue);

        return  stringHashValue;
    }

    /**
     * Called by NetworkStateChangeNotifier through the registration made in the constructor. It
     * passes the event to the activity-level listeners only.
     */
    @Override
    public void onNetworkConnected() {
        ALog.i(TAG, "onNetworkConnected");
        getAllDownloadListenerAndNotify(true);
    }

    @Override
    public void onNetworkDisconnected() {
        ALog.i(TAG, "onNetworkDisconnected");
        getAllDownloadListenerAndNotify(false);
    }

    /***
     * Connection to the DownloadsManagerService.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        // Called when the connection with the Service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            ALog.i(TAG, "DownloadManagerService:: onServiceConnected");
            // The cast works only when the binder comes from DownloadsManagerService in the same
            // process; any other binder type makes it throw ClassCastException.
            DownloadsManagerService.DownloadManagerBinder downloadManagerBinder = (DownloadsManagerService.DownloadManagerBinder) service;
            mDownloadManagerService = downloadManagerBinder.getService();
            // The relay listener is registered before the bound flag is set. Service events then
            // reach the per-content listeners from the moment the reference is available.
            mDownloadManagerService.registerDownloadManagerListener(mDownloadListener);
            isDownloadManagerServiceBounded = true;

        }

        // Called when the connection with the Service disconnected
        public void onServiceDisconnected(ComponentName className) {
            ALog.i(TAG, "DownloadManagerService:: onServiceDisconnected");
            // Only the flag is cleared here; mDownloadManagerService keeps its last value. A later
            // bindService call can then bind again.
            isDownloadManagerServiceBounded = false;
        }
    };

    /*
	 * Listener registered with the service; forwards its events to the registered listeners.
	 */
    private DownloadsManagerListener mDownloadListener = new DownloadsManagerListener() {

        // Each callback logs and passes the event to the listeners registered for that content's
        // id. The id-only downloadStopped and both network callbacks do no forwarding.
        @Override
        public void downloadInitiated(ContentImpl content) {
            ALog.i(TAG, "downloadInitiated:" + content.getContentId());
            notifyDownloadInitiatedListeners(content);
        }

        @Override
        public void downloadFailed(ContentImpl content, Exception exception) {
            ALog.i(TAG, "downloadFailed from Service for::" + content.getContentId());
            notifyDownloadFailedListeners(content, exception);
        }

        @Override
        public void downloadCompleted(ContentImpl content) {
            ALog.i(TAG, "downloadCompleted from Service for::" + content.getContentId());
            // Completion is the only event that also reaches the status-changed listeners.
            // Per-content listeners are notified first, then the id-less ones.
            notifyDownloadCompletedListeners(content);
            notifyDownloadStatusChangedListener();
        }

        @Override
        public void downloadProgress(ContentImpl content, int progress) {
            ALog.i(TAG, "downloadProgress from Service::" + progress + "   Content Id::" + content.getContentId());
            notifyDownloadProgressListeners(content, progress);
        }

        @Override
        public void downloadStopped(ContentImpl content) {
            ALog.i(TAG, "downloadStopped by Content");
            notifyDownloadStoppedListeners(content);
        }

        @Override
        public void downloadStopped(String contentId) {
            // Only logs. The id-only stop notifications that reach per-content listeners come from
            // this class's own stopQueuedDownload and removeContentByContentIdAndStationId.
            ALog.i(TAG, "downloadStopped by Content id:" + contentId);
        }

        @Override
        public void onNetworkConnected() {

        }

        @Override
        public void onNetworkDisconnected() {

        }

    };

    public void notifyDownloadStatusChangedListener() {
        // The size check only skips creating an iterator. Iterating an empty CopyOnWriteArrayList
        // would also call nothing.
        if (mDownloadStatusChangedListeners.size() > 0) {
            for (DownloadStatusChangedListener listener : mDownloadStatusChangedListeners) {
                listener.onDownloadStatusChanged();
            }
        }
    }

    public void addDownloadStatusChangedListener(DownloadStatusChangedListener listener) {
        // Duplicates are not checked, so adding the same listener twice makes it fire twice per
        // completion.
        mDownloadStatusChangedListeners.add(listener);
    }

    public void removeDownloadStatusChangedListener(DownloadStatusChangedListener listener) {
        // The list's remove deletes only the first matching entry, so a listener added twice needs
        // two calls to remove it fully.
        mDownloadStatusChangedListeners.remove(listener);
    }
}
