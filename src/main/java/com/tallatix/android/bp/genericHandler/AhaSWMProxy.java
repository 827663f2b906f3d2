/*
 * Bridges JSON generic commands from the HU to file downloads, file listing and removal, uploads
 * and the SWMProxyNative handler, and sends each answer back as a length-prefixed packet through
 * BPService.writeToHTM or as a notification through NotifyGenericCommand. sendGenericCommand
 * parses the "cmd" field and routes it to a handler here, to AhaProxy, or to a SwmProxyRunnable
 * thread. Downloads are queued on a bound DownloadService, and AhaProxyDataBaseHelper keeps each
 * file's status and notification flags. The service's callbacks come back through
 * mDownloadListener, which sends start, stop and completion messages to the HU. bindService must
 * have connected before downloads can be queued, cancelled directly or reconfigured.
 */
package com.tallatix.android.bp.genericHandler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.bp.commands.clientcommands.NotifyGenericCommand;
import com.tallatix.android.bp.service.AhaProxyDao;
import com.tallatix.android.bp.service.AhaProxyDataBaseHelper;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.service.DownloadAlarmManager;
import com.tallatix.android.bp.service.DownloadListener;
import com.tallatix.android.bp.service.DownloadService;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceFactory;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.AhaSDKUtils;
import com.tallatix.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AhaSWMProxy {
    public static final String TAG = "AhaSWMProxy";
    /**
     * Download states as read from AhaProxyDataBaseHelper; the same numbers are sent to the HU as
     * "currentStatus".
     */
    public static final int DOWNLOAD_YET_TO_START = 0;
    public static final int DOWNLOAD_IN_PROGRESS = 1;
    public static final int DOWNLOAD_COMPLETED = 2;
    public static final int DOWNLOAD_FAILED = 3;
    public static final int DOWNLOAD_STOPPED = 4;
    public static final int DATA_UNAVAILABLE = 5;

    /**
     * Per-download flags in the database that record whether the start or completion message has
     * already gone to the HU.
     */
    public static final int NOTIFICATION_YET_TO_SENT = 0;
    public static final int NOTIFICATION_SENT = 1;

    public static final String REQ_AHA_ANALYTICS = "ahaanalytics";
    /**
     * Values of the request's "cmd" field that sendGenericCommand routes; any other value goes to
     * the native handler.
     */
    public static final String CMD_HTTP_ASYNC_REQ = "httpAsyncReq";
    public static final String CMD_HTTP_ASYNC_COMPLETE = "httpAsyncReqComplete";
    public static final String CMD_HTTP_ASYNC_FAILED = "httpAsyncReqFailed";
    public static final String CMD_HTTP_ASYNC_CANCEL = "httpAsyncReqCancel";
    public static final String CMD_HTTP_MULTIPART_POST = "httpMultipartPost";
    public static final String CMD_HTTP_SYNC_IN_PROGRESS = "httpSyncReqInProgress";
    public static final String CMD_HTTP_SYNC_REQ_STATUS = "httpSyncReqStatus";
    public static final String CMD_LS_FILES = "lsFiles";
    public static final String CMD_RM_FILES = "rmFile";
    /**
     * Values of the val argument to mobileNetworkChange.
     */
    private static final int WIFI_SELECTED = 0;
    private static final int MOBILE_DATA_SELECTED = 1;
    private static final int ANY_DATA_SELECTED = 2;

    /**
     * Lazily created by getInstance; every caller shares this one instance and its service
     * binding.
     */
    private static AhaSWMProxy sInstance = null;
    Context mContext;
    DownloadService mDownloadService;
    /**
     * Set again on each multipart request and used as the prefix for every part's fileId.
     */
    private String HuFileDirectory;
    /**
     * Becomes true only in onServiceConnected and false in unbindService or onServiceDisconnected;
     * it guards against binding or unbinding twice.
     */
    boolean isDownloadServiceBounded;

    /**
     * Time of day used by scheduleAlarm for the daily alarm, here 10:30.
     */
    int SCHEDULER_TIME_HOUR = 10;
    int SCHEDULER_TIME_MIN = 30;
    /**
     * SWM proxy handler for a JSON request. Nothing loads a native library for it; SWMProxyNative
     * answers.
     */
    public String SWMProxyHandleCommand(String requestData) {
        return SWMProxyNative.handleCommand(requestData);
    }

    /**
     * Private so that getInstance is the only way to create an instance.
     */
    private AhaSWMProxy(Context context) {
        this.mContext = context;
    }

    /**
     * This function handles the generic command based on its "cmd" value.
     */
    public void sendGenericCommand(int requestID, String mGenericCmdString) {
        ALog.i(TAG, "Send Generic Command Called::");
        try {
            // A malformed string, or a missing "cmd" or "req" key, throws JSONException; the catch
            // below only logs it, so the HU gets no reply.
            JSONObject reqData = new JSONObject(mGenericCmdString);
            String reqCmdType = reqData.getString("cmd");
            String reqType = reqData.getString("req");
            ALog.i(TAG, "Requested CommandType " + reqCmdType);
            ALog.i(TAG, "Requested Type:: " + reqType);
            // Download: the url and localUri from "data" go to downLoadFile, which answers from
            // the stored status or queues the file.
            if(reqCmdType.equals(CMD_HTTP_ASYNC_REQ)){
                ALog.i(TAG, "Command Type is for Download");
                // Command Type is for Download
                JSONObject jsonObject = reqData.getJSONObject("data");
                String fileUrl = jsonObject.getString("url");
                String fileId = jsonObject.getString("localUri");
                downLoadFile(fileUrl, fileId, requestID);
            }else if(reqCmdType.equals(CMD_RM_FILES)){  // Remove File Request From HU
                ALog.i(TAG, "Command Type is to remove the files");
                // AhaProxy deletes the files named in the request and builds the reply object,
                // which is sent here as UTF-8 bytes.
                String responseFromDelete = AhaProxy.getInstance().deleteFilesFromDirectory(reqData).toString();
                ALog.i(TAG, "Response to HU for rm command::" + responseFromDelete);
                byte[] reponseToHu = responseFromDelete.getBytes("UTF8");
                sendGenericResponseToHu(requestID, reponseToHu);
            }else if(reqCmdType.equals(CMD_LS_FILES)){
                ALog.i(TAG, "Command Type is to get list of available analytics file from Mobile");
                // Command Type is for returning list of files and decoded names available in directory to HU
                String[] listOfFiles = AhaProxy.getInstance().getListOfFilesInDirectory();
                // A null list gives err -1 and no params. An empty array still gives err 0 with an
                // empty "filelist". The request object itself is echoed back with these fields
                // added.
                if(listOfFiles != null){
                    reqData.put("err",0);
                    JSONArray fileList = new JSONArray();
                    for(int filesCounter = 0;filesCounter < listOfFiles.length;filesCounter++){
                        ALog.i(TAG, "File Name::" + listOfFiles[filesCounter]);
                        // Names on disk are stored encoded, so each one is decoded before it goes
                        // into the list.
                        fileList.put(filesCounter,AhaProxy.getInstance().getDecodedURL(listOfFiles[filesCounter]));
                    }
                    JSONObject paramsObj = new JSONObject();
                    paramsObj.put("filelist",fileList);
                    reqData.put("params",paramsObj);
                }else{
                    ALog.i(TAG, "No file is available");
                    reqData.put("err",-1);
                }
                String respString = reqData.toString();
                ALog.i(TAG, "Response string::" + respString);
                byte[] responseData = respString.getBytes("UTF8");
                sendGenericResponseToHu(requestID, responseData);
            }
            else if (reqCmdType.equals(CMD_HTTP_MULTIPART_POST)) {
                // Command Type is for upload
                ALog.i(TAG, "Command Type is for upload:::" + mGenericCmdString);
                // Uploads read their parts from the app's "HU_Files" directory, the same directory
                // checkFileSizeAndReturn looks in.
                HuFileDirectory = AhaSDKUtils.getDiskFilesDir(AppGlobals.Instance.getAppContext(), "HU_Files").getAbsolutePath();
                JSONArray partsArray = reqData.getJSONObject("data").getJSONArray("parts");
                int arrayLength = partsArray.length();
                ALog.i(TAG, "Parts size length:::" + arrayLength);
                // Prefix each part's file id with the HU files directory
                for(int partIndex = 0; partIndex < arrayLength; partIndex++){
                    JSONObject fileIdObject = partsArray.getJSONObject(partIndex);
                    String fileName = fileIdObject.getString("fileId");
                    // The first part whose fileId resolves outside HU_Files ends the method with
                    // only a log line. Parts before it have already been rewritten in reqData, but
                    // nothing is sent to the native handler or to the HU.
                    if (!isInsideDirectory(new File(HuFileDirectory), fileName)) {
                        ALog.e(TAG, "File id is outside the HU files directory:::" + fileName);
                        return;
                    }
                    // For example, the fileId "log1.txt" becomes "<HU_Files absolute
                    // path>/log1.txt", so the native handler receives absolute paths.
                    String encodedFileName = HuFileDirectory + "/" + fileName;
                    fileIdObject.put("fileId", encodedFileName);
                }

                // The upload runs on its own thread. The HU gets an immediate reply with err 0 and
                // empty data, and the thread later sends the native result as a notification.
                new SwmProxyRunnable(reqData.toString(),requestID,true).start();
                createGenericResponseObject(requestID,CMD_HTTP_MULTIPART_POST,reqType,0,new JSONObject());
            }else if(reqCmdType.equals(CMD_HTTP_ASYNC_CANCEL)){
                ALog.i(TAG, "Command type is for Cancel");
                JSONObject data = reqData.getJSONObject("data");
                String cancelFileUrl = data.getString("url");
                String cancelFileId = data.getString("localUri");
                // Cancel: the reply depends on the stored status; see
                // getDownloadStatusToStopDownload.
                getDownloadStatusToStopDownload(cancelFileUrl,cancelFileId,requestID);
            }
            else if(reqCmdType.equals(CMD_HTTP_SYNC_IN_PROGRESS)){
                ALog.i(TAG, "Command Type is for getting download status");
                JSONObject data = reqData.getJSONObject("data");
                String fileUrl = data.getString("url");
                String fileId = data.getString("localUri");
                // Status query: the reply carries currentStatus and, while in progress or
                // complete, the current size on disk.
                getDownloadStatusForOnDemandRequest(fileUrl,fileId,requestID);
            }else{
                ALog.i(TAG, "Command Type is for login");
                // Every other cmd value goes unchanged to the native handler on a separate thread,
                // and its answer goes back under this requestID.
                new SwmProxyRunnable(mGenericCmdString,requestID,false).start();

            }

        } catch (JSONException e) {
            // Both catches only log, so a request that fails here gets no response packet.
            ALog.e(TAG, "JSON exception:::" + e);
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            ALog.e(TAG, "UnsupportedEncodingException:::"+e);
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths collapse "." and ".." segments and resolve links before the comparison. Any
     * IOException while resolving counts as outside.
     */
    private static boolean isInsideDirectory(File baseDir, String name) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = new File(baseDir, name).getCanonicalPath();
            // The appended separator makes the base directory itself fail, and also a sibling
            // whose name merely starts with the base path. For example, with base /d/HU_Files,
            // "a.txt" passes, "../x" resolves to /d/x and fails, and "" resolves to /d/HU_Files
            // and fails.
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Double-checked creation under the class lock: the first caller builds the instance with the
     * application context from AhaServiceFactory, and later callers get the same object.
     */
    public static AhaSWMProxy getInstance() {
        if (sInstance == null) {
            synchronized (AhaSWMProxy.class) {
                if (sInstance == null) {

                    Context context = AhaServiceFactory.getApplicationContext();
                    sInstance = new AhaSWMProxy(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Initializes the download service handling. Currently it only logs.
     */
    public void init() {
        ALog.i(TAG, "initialize download  service");
    }

    /**
     * Binds the download service, so that the HU's download requests can be queued to it.
     */
    public void startDownloadService() {
        ALog.i(TAG, "startDownloadService called");
        bindService();

    }

    /**
     * Registers a repeating RTC_WAKEUP alarm that broadcasts to DownloadAlarmManager. Request code
     * 0 and an intent with no extras mean a repeat call matches the same PendingIntent.
     */
    private void scheduleAlarm() {
        // Construct an intent that will execute the DownloadAlarmManager
        AlarmManager alarmMgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(mContext, DownloadAlarmManager.class);
        // Create a PendingIntent to be triggered when the alarm goes off
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

        Calendar calendar = Calendar.getInstance();
        // Setting Alarm for 10:30
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Only the hour and minute are overwritten, so seconds and milliseconds keep their current
        // values. The repeat interval below is 1000 × 60 × 60 × 24 = 86,400,000 ms, one day, with
        // the L suffix keeping the product in long arithmetic.
        calendar.set(Calendar.HOUR_OF_DAY, SCHEDULER_TIME_HOUR);
        calendar.set(Calendar.MINUTE, SCHEDULER_TIME_MIN);

        // setRepeating() lets you specify a precise custom interval.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                1000L * 60 * 60 * 24, pendingIntent);
        ALog.i(TAG, "Alarm Set at:::" + calendar.getTime());
    }
    /**
     * Binds through the application context so the binding does not depend on any shorter-lived
     * context. BIND_AUTO_CREATE creates DownloadService if it is not running. The connection
     * completes asynchronously in mConnection.
     */
    public void bindService() {
        ALog.i(TAG, "Bind service called::::");
        if(!isDownloadServiceBounded) {
            Intent intent = new Intent(mContext, DownloadService.class);
            mContext.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }
    /**
     * Android does not call onServiceDisconnected after an explicit unbind, so the flag and the
     * reference are cleared here instead.
     */
    public void unbindService() {
        ALog.i(TAG, "unbindService called::::");
        if(isDownloadServiceBounded) {
            mContext.getApplicationContext().unbindService(mConnection);
            isDownloadServiceBounded = false;
            mDownloadService = null;
        }
    }

    /**
     * Silently does nothing while the service is not connected; the caller must register again
     * after binding.
     */
    public void registerDownloadListener(DownloadListener downloadListener){
        ALog.i(TAG, "registerDownloadListener called::::"+downloadListener);
        if(mDownloadService != null) {
            mDownloadService.registerDownloadListener(downloadListener);
        }
    }
    public void unRegisterDownloadListener(DownloadListener downloadListener){
        ALog.i(TAG, "unRegisterDownloadListener called::::"+downloadListener);
        if(mDownloadService != null) {
            mDownloadService.unRegisterDownloadListener(downloadListener);
        }
    }
    /**
     * Receives the bound DownloadService. Until onServiceConnected runs, mDownloadService is null
     * and every method that forwards to it does nothing or logs.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ALog.i(TAG, "DownloadService:: onServiceConnected");
            // The cast works only when the binder is DownloadService's own DownloadBinder, which
            // holds when the service runs in this process.
            DownloadService.DownloadBinder downloadBinder = (DownloadService.DownloadBinder) service;
            mDownloadService = downloadBinder.getService();
            // Hooks this class's listener in so that start, stop and completion events are relayed
            // to the HU.
            mDownloadService.registerDownloadListener(mDownloadListener);
            isDownloadServiceBounded = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            ALog.i(TAG, "DownloadService:: onServiceDisconnected");
            // The flag and the service reference are both cleared here.
            isDownloadServiceBounded = false;
            mDownloadService = null;
        }
    };

    /**
     * Relays DownloadService events to the HU. Started, stopped and completed each send a message.
     * Progress and failure are only logged, so a failed download is reported only when the HU asks
     * for its status.
     */
    private DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void downloadStarted(AhaProxyDao ahaProxyDao){
            ALog.i(TAG,"downloadStarted");
            downloadStartedResponseToHU(ahaProxyDao);
        }
        @Override
        public void downloadProgress(int status){
            ALog.i(TAG,"Download is InProgress:::"+status);
        }
        @Override
        public void downloadStopped(AhaProxyDao ahaProxyDao){
            ALog.i(TAG,"downloadStopped::"+ahaProxyDao.getDownloadURL());
            sendStopResponseToHU(ahaProxyDao);
        }
        @Override
        public void downloadCompleted(AhaProxyDao ahaProxyDao) {
            ALog.i(TAG,"downloadCompleted");
            downloadCompleteNotificationToHU(ahaProxyDao);
        }
        @Override
        public void downloadFailed(AhaProxyDao ahaProxyDao, Throwable e) {
            ALog.i(TAG,"downloadFailed:::::"+e);
        }
        @Override
        public void unBindService(){
            ALog.i(TAG,"No pending download list. So if HU is not connected stop the service.");
            // The service stays bound while the app service is running, so later HU requests can
            // still be queued.
            if(!AppGlobals.Instance.isAhaAppServiceRunning()) {
                unbindService();
            }
        }
    };
    /**
     * Answers from the stored status when it allows, and otherwise queues a download. The DAO
     * starts with empty make, model, serial number and time, retry count 0, and notification flag
     * "yet to send". Any exception is only printed, so that request gets no reply.
     */
    public void downLoadFile(String url, String fileId, int requestId) {
       try {
           ALog.i(TAG,"Download File Called::"+url);
           AhaProxyDao ahaProxyDao = new AhaProxyDao();
           ahaProxyDao.setMake("");
           ahaProxyDao.setModel("");
           ahaProxyDao.setSerialNumber("");
           ahaProxyDao.setDownloadURL(url);
           ahaProxyDao.setDownloadedTime("");
           ahaProxyDao.setRequestId(requestId);
           ahaProxyDao.setRetryCount(0);
           ahaProxyDao.setLocalURI(fileId);
           ahaProxyDao.setNotificationSent(NOTIFICATION_YET_TO_SENT);

           // The lookup uses this DAO; completed answers with status 2 and the current size on
           // disk, in progress with status 1, both with err 0.
           int status = AhaProxyDataBaseHelper.getsInstance().getDownloadedStatus(ahaProxyDao);
           if(status == DOWNLOAD_COMPLETED){
               // Send download completed status to HU
               JSONObject jsonObject = new JSONObject();
               // The size comes from the encoded file name in HU_Files and is 0 if the file is not
               // there yet.
               jsonObject.put("currentSize", checkFileSizeAndReturn(ahaProxyDao.getLocalURI()).longValue());
               jsonObject.put("currentStatus", 2);

               createGenericResponseObject(ahaProxyDao.getRequestId(),CMD_HTTP_ASYNC_REQ, REQ_AHA_ANALYTICS, 0,jsonObject);

           }else  if(status == DOWNLOAD_IN_PROGRESS) {
               JSONObject jsonObject = new JSONObject();
               jsonObject.put("currentStatus", 1);

               createGenericResponseObject(ahaProxyDao.getRequestId(), CMD_HTTP_ASYNC_REQ, REQ_AHA_ANALYTICS, 0,jsonObject);
           }else if(status == DOWNLOAD_FAILED){
               // A failed download is retried only when a network is available. Without one, the
               // HU gets currentStatus 3 and nothing is queued.
               boolean isConnected = NetworkUtils.isNetworkAvailable();
               ALog.i(TAG,"Download is failed and Current Network Status is::"+isConnected);
               if(!NetworkUtils.isNetworkAvailable()){
                   ALog.i(TAG,"Network is not available.So return to HU status as failed");
                   JSONObject jsonObject = new JSONObject();
                   jsonObject.put("currentStatus", 3);
                   createGenericResponseObject(ahaProxyDao.getRequestId(), CMD_HTTP_ASYNC_REQ, REQ_AHA_ANALYTICS, 0,jsonObject);
               }else{
                   sendObjToDownloadService(ahaProxyDao);
               }
           } else {
               // Yet-to-start, stopped, unavailable and any other status are all queued again.
               sendObjToDownloadService(ahaProxyDao);
           }
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * If the service is not bound, the request is dropped with only a log line and no reply to the
     * HU.
     */
    private void sendObjToDownloadService(AhaProxyDao ahaProxyDao) {
        ALog.i(TAG,"Sending the download information to Download Service");
        if(mDownloadService != null) {
            mDownloadService.addToWorkObjectQueueForDownload(ahaProxyDao);
        }else{
            ALog.i(TAG,"Download service is unbounded from Client");
        }
    }
    /* Called when the selected data network preference changes.
     * Stops the running download if it is using a network other than the selected one.
     * @param val  the selected data network: WiFi, mobile data or any data.*/
    public void mobileNetworkChange(int val) {
        ALog.i(TAG,"Mobile Network Changed:::"+val);
        ALog.i(TAG,"Network Type:::::"+NetworkUtils.getConnectivityType());
        // Nothing changes when no download is in progress. Otherwise only the static
        // DownloadService.isDownloadShouldStop flag is set, which is left for the service to act
        // on.
        boolean isDownloadInProgress = AhaProxyDataBaseHelper.getsInstance().isDownloadInProgress();
        if(isDownloadInProgress){
            ALog.i(TAG,"Download is InProgress.");
            if(val == WIFI_SELECTED){
                if(NetworkUtils.getConnectivityType()!= ConnectivityManager.TYPE_WIFI) {
                    ALog.i(TAG,"Download is happening through mobile data. So pause and Resume the download");
                    // current Download is using Mobile data. So pause and resume the download
                    if (mDownloadService != null) {
                        // The flag is set only while the service is bound, and only when the
                        // active connection type differs from the chosen one; ANY_DATA_SELECTED
                        // never sets it.
                        DownloadService.isDownloadShouldStop = true;
                    }
                }
            }else if(val == MOBILE_DATA_SELECTED){
                if(NetworkUtils.getConnectivityType() != ConnectivityManager.TYPE_MOBILE){
                    ALog.i(TAG,"Download is happening through WiFi data. So pause and Resume the download");
                    // current download is using Wifi data.Pause and resume the download
                    if (mDownloadService != null) {
                        DownloadService.isDownloadShouldStop = true;
                    }
                }
            }else if(val == ANY_DATA_SELECTED){
                ALog.i(TAG,"Any Data Mode is selected. So let the download continue");
                // Any network data is fine. Let this continue.
            }
        }else{
            ALog.i(TAG,"Download is not InProgress.");
        }
    }

    /**
     * Forwards the multiple-session option to the bound service; the change is dropped while
     * unbound.
     */
    public void multipleDownloadSessionValueChanged(boolean multipleSession){
        ALog.i(TAG,"multipleDownloadSessionValueChanged::"+multipleSession);
        if(mDownloadService != null) {
            mDownloadService.multipleDownloadOptionChanged(multipleSession);
        }
    }
    /**
     * Sends the same cancel reply the HU gets for an idle file (err 0 with url and localUri), but
     * only while the app service is running.
     */
    private void sendStopResponseToHU(AhaProxyDao ahaProxyDao) {
        ALog.i(TAG,"sendStopResponseToHU called");
        try {
            if(AppGlobals.Instance.isAhaAppServiceRunning()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url",ahaProxyDao.getDownloadURL());
                jsonObject.put("localUri",ahaProxyDao.getLocalURI());
                createGenericResponseObject(ahaProxyDao.getRequestId(), CMD_HTTP_ASYNC_CANCEL, REQ_AHA_ANALYTICS, 0,jsonObject);
            } else {
                ALog.i(TAG, "HU is not connected");
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Sends the completion notification at most once per download, tracked by the stored flag, and
     * only while the app service is running.
     */
    private void downloadCompleteNotificationToHU(AhaProxyDao ahaProxyDao) {
        try {
            int notificationStatus = AhaProxyDataBaseHelper.getsInstance().getDownloadCompletedNotificationStatus(ahaProxyDao);
            ALog.i(TAG,"downloadCompleteNotificationToHU::Notification Status :::"+notificationStatus);
            if (AppGlobals.Instance.isAhaAppServiceRunning() && (notificationStatus == NOTIFICATION_YET_TO_SENT) ) {
                createDownloadSuccessStatusNotification(ahaProxyDao);
            } else {
                ALog.i(TAG, "HU is not connected or notification already sent");
            }

            // The flag becomes "sent" whenever it was "yet to send", even when the message above
            // was skipped because the app service was not running; this method does not send it on
            // a later call.
            if(notificationStatus == NOTIFICATION_YET_TO_SENT){
                ahaProxyDao.setNotificationSent(NOTIFICATION_SENT);
                AhaProxyDataBaseHelper.getsInstance().updateDownloadCompletedNotificationStatus(ahaProxyDao);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same once-only pattern as the completion path, but as a response with currentStatus 1 under
     * the stored request id, with its own start flag.
     */
    private void downloadStartedResponseToHU(AhaProxyDao ahaProxyDao) {
        try {
            int notificationStatus = AhaProxyDataBaseHelper.getsInstance().getDownloadStartNotificationStatus(ahaProxyDao);
            ALog.i(TAG,"downloadStartResponseToHU::Notification Status :::"+notificationStatus);
            if (AppGlobals.Instance.isAhaAppServiceRunning() && (notificationStatus == NOTIFICATION_YET_TO_SENT) ) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("currentStatus", 1);
                createGenericResponseObject(ahaProxyDao.getRequestId(),CMD_HTTP_ASYNC_REQ, REQ_AHA_ANALYTICS, 0,jsonObject);
            } else {
                ALog.i(TAG, "HU is not connected or response has been sent to HU");
            }

            if(notificationStatus == NOTIFICATION_YET_TO_SENT){
                ahaProxyDao.setNotificationSent(NOTIFICATION_SENT);
                AhaProxyDataBaseHelper.getsInstance().updateDownloadStartNotificationStatus(ahaProxyDao);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wraps data in the standard response envelope. For example, (7, "httpAsyncReq",
     * "ahaanalytics", 0, {"currentStatus":1}) is sent as
     * {"req":"ahaanalytics","cmd":"httpAsyncReq","type":"resp","err":0,"data":{"currentStatus":1}}
     * under request id 7. Errors are only printed.
     */
    private void createGenericResponseObject(int requestID, String cmdType, String reqType, int errCode,JSONObject jsonObject) {
        ALog.i(TAG,"createGenericResponseObject called with Request Id::"+requestID+"  and Command Type as:::"+cmdType+" and Request type::"+reqType);
        JSONObject AHAJsonRootObject = new JSONObject();
        try {
            AHAJsonRootObject.put("req", reqType);
            AHAJsonRootObject.put("cmd", cmdType);
            AHAJsonRootObject.put("type", "resp");
            AHAJsonRootObject.put("err", errCode);
            AHAJsonRootObject.put("data", jsonObject);
            String responseData = AHAJsonRootObject.toString();
            byte[] responseDataByteArray = responseData.getBytes("UTF8");
            sendGenericResponseToHu(requestID,responseDataByteArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Frames the payload as a two-byte length followed by the bytes, then packages it with the
     * request id and error 0 before writing it out. For example, a 300-byte payload becomes 302
     * bytes before packaging.
     */
    private void sendGenericResponseToHu(int request_id, byte[] responseData){
        ALog.i(TAG,"sendGenericResponseToHu called with Request Id::"+request_id);
        // Two-byte length prefix followed by the payload
        byte[] resultant = Utility.expandByteArray(null, 2);
        // The length field is two bytes, so it can only hold payload lengths up to 65535.
        Utility.ushort2Byte(resultant, responseData.length, 0, 2);
        byte[] resultant1 = Utility.expandByteArray(resultant, responseData.length);
        System.arraycopy(responseData, 0, resultant1, 2, responseData.length);
        resultant = resultant1;
        // The error argument is always 0 here; command-level errors travel only inside the JSON
        // "err" field.
        byte[] data = Utility.packageResponse(request_id, 0, resultant);
        ALog.i(TAG, "ERROR code : " + 0);
        ALog.i(TAG, "Response PacketData for QueryGenericCommand to HU <<<" + Utility.hexString(data));
        BPService.writeToHTM(data);
    }

    /**
     * Builds a "cmd"-type message rather than a response, with a fixed httpCode 200 and method
     * "get" and the size taken from the DAO. It carries no "err" field.
     */
    private void createDownloadSuccessStatusNotification(AhaProxyDao ahaProxyDao) {
        ALog.i(TAG,"createDownloadSuccessStatusNotification called");
        try {
            JSONObject jsonObjectFinal = new JSONObject();
            jsonObjectFinal.put("req", REQ_AHA_ANALYTICS);
            jsonObjectFinal.put("cmd", CMD_HTTP_ASYNC_COMPLETE);
            jsonObjectFinal.put("type", "cmd");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("httpCode", 200);
            jsonObject.put("method","get");
            jsonObject.put("url", ahaProxyDao.getDownloadURL());
            jsonObject.put("localUri", ahaProxyDao.getLocalURI());
            jsonObject.put("actualSize", ahaProxyDao.getFileSize());
            jsonObjectFinal.put("data", jsonObject);
            ALog.i(TAG,"After Processing data Object:::"+jsonObject);
            byte[] notificationData = jsonObjectFinal.toString().getBytes("UTF8");
            ALog.i(TAG,"Before Notifying to HU:::"+jsonObject);
            // Sent as a notification with the value 1, not under the download's request id.
            NotifyGenericCommand.getInstance().send(1, notificationData);
        } catch (Exception e) {
            e.printStackTrace();
            ALog.e(TAG,"Exception ::"+e);
        }
    }
    /**
     * Unbinds and stops DownloadService once the database reports no download in progress;
     * otherwise it leaves the service running.
     */
    public void checkDownloadProgressAndStopService(){
        ALog.i(TAG,"checkDownloadProgressAndStopService");
        boolean status = AhaProxyDataBaseHelper.getsInstance().isDownloadInProgress();
        if(status){
            // more files to download. So let the service run.
            ALog.i(TAG,"Download is in Progress. So let service run");
        }else{
           // Download Completed. Stop the Download Service
            unbindService();
            // Unbinding first matters because Android does not destroy a service that is still
            // bound, even after stopService.
            Intent stopDownloadServiceIntent = new Intent(mContext, DownloadService.class);
            mContext.stopService(stopDownloadServiceIntent);

        }

    }
    /**
     * Only the database row keyed by this file id is removed here; this method deletes no file.
     */
    public void deleteFileByFileURI(String localURI){
        ALog.i(TAG,"deleteFileByFileURI called::"+localURI);
        AhaProxyDataBaseHelper.getsInstance().deleteRowByFileId(localURI);
    }
    /**
     * Chooses the cancel reply from the stored status. In progress stops the download without an
     * immediate reply. Completed, failed or stopped give err 0, yet-to-start gives err 1, and any
     * other status, including DATA_UNAVAILABLE, gives err 65.
     */
    private void getDownloadStatusToStopDownload(String url, String fileId, int requestId) {
        AhaProxyDao ahaProxyDao = new AhaProxyDao();
        ahaProxyDao.setDownloadURL(url);
        ahaProxyDao.setLocalURI(fileId);
        int downloadStatus = AhaProxyDataBaseHelper.getsInstance().getDownloadedStatusForCancelRequest(ahaProxyDao);

        // With the service bound, the stop goes straight to it. Otherwise the service is started
        // with STOP_DOWNLOAD, URL and REQUEST_ID extras. The HU reply then comes from
        // sendStopResponseToHU, reached through the listener's downloadStopped.
        if(downloadStatus == DOWNLOAD_IN_PROGRESS){
            if(mDownloadService != null){
            mDownloadService.stopDownload(url,requestId);
            }else{
                ALog.i(TAG,"Download service is not bounded with AhaSwmProxy. So start the service");
                Intent downloadService = new Intent(mContext, DownloadService.class);
                downloadService.putExtra("STOP_DOWNLOAD",true);
                downloadService.putExtra("URL",url);
                downloadService.putExtra("REQUEST_ID",requestId);
                mContext.startService(downloadService);
            }
        }else if((downloadStatus == DOWNLOAD_COMPLETED) || (downloadStatus == DOWNLOAD_FAILED) || (downloadStatus == DOWNLOAD_STOPPED)) {
            // Nothing is running to stop, so the cancel is answered at once with err 0.
            ALog.i(TAG,"File is not downloading. But current status is::"+downloadStatus);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", url);
                jsonObject.put("localUri", fileId);
                createGenericResponseObject(requestId, CMD_HTTP_ASYNC_CANCEL, REQ_AHA_ANALYTICS, 0,jsonObject);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }else if(downloadStatus == DOWNLOAD_YET_TO_START) {
            // Same reply as above, but with err 1.
            ALog.i(TAG,"File is not downloading. But current status is::"+downloadStatus);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", url);
                jsonObject.put("localUri", fileId);
                createGenericResponseObject(requestId, CMD_HTTP_ASYNC_CANCEL, REQ_AHA_ANALYTICS, 1,jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // Covers every status not handled above, such as DATA_UNAVAILABLE.
            ALog.i(TAG,"File is not downloading now");
            // send failed status immediately to HU
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", url);
                jsonObject.put("localUri", fileId);
                createGenericResponseObject(requestId, CMD_HTTP_ASYNC_CANCEL, REQ_AHA_ANALYTICS, 65,jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Answers a status query by mapping the stored status directly onto currentStatus 0–5. Sizes
     * are added only for in-progress and completed files. A status outside 0–5 leaves
     * currentStatus out, and exceptions are only printed with no reply.
     */
    private void getDownloadStatusForOnDemandRequest(String url, String fileId, int requestId){
        try {
            ALog.i(TAG,"getDownloadStatusForOnDemandRequest::"+url+"  for File Id::"+fileId);
            AhaProxyDao ahaProxyDao = new AhaProxyDao();
            ahaProxyDao.setDownloadURL(url);
            ahaProxyDao.setLocalURI(fileId);
            int downloadStatus = AhaProxyDataBaseHelper.getsInstance().getDownloadedStatusForDownloadProgressRequest(ahaProxyDao);
            ALog.i(TAG,"Download progress::"+downloadStatus);
            JSONObject jsonObjectFinal = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            if(downloadStatus == DOWNLOAD_YET_TO_START){
                jsonObject.put("currentStatus", 0);
            }else if(downloadStatus == DOWNLOAD_IN_PROGRESS){
                jsonObject.put("currentSize", checkFileSizeAndReturn(fileId).longValue());
                jsonObject.put("currentStatus", 1);
            }else if(downloadStatus == DOWNLOAD_COMPLETED){
                jsonObject.put("currentSize", checkFileSizeAndReturn(fileId).longValue());
                jsonObject.put("currentStatus", 2);
            }else if(downloadStatus == DOWNLOAD_FAILED){
                jsonObject.put("currentStatus", 3);
            }else if(downloadStatus == DOWNLOAD_STOPPED){
                jsonObject.put("currentStatus", 4);
            }else if(downloadStatus == DATA_UNAVAILABLE){
                jsonObject.put("currentStatus", 5);
            }
            // Unlike createGenericResponseObject, this envelope has no "type" or "err" field; url
            // and localUri are echoed inside "data".
            jsonObjectFinal.put("req", REQ_AHA_ANALYTICS);
            jsonObjectFinal.put("cmd", CMD_HTTP_SYNC_IN_PROGRESS);
            jsonObject.put("url", url);
            jsonObject.put("localUri", fileId);
            jsonObjectFinal.put("data", jsonObject);
            byte responseData[] = jsonObjectFinal.toString().getBytes("UTF8");
            sendGenericResponseToHu(requestId,responseData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the on-disk size of the file for this id, or 0 when it is missing or any exception
     * occurs. The boxed Long is unboxed by callers with longValue().
     */
    private Long checkFileSizeAndReturn(String fileId) {
        Long fileSize = 0L;
        try {
            String fileDirectory = AhaSDKUtils.getDiskFilesDir(AppGlobals.Instance.getAppContext(), "HU_Files").getAbsolutePath();

            // Files are stored under their URL-encoded id. For example, "a b/c" becomes "a+b%2Fc",
            // so the id's slashes do not create subdirectories.
            File fileToCheck = new File(fileDirectory, getEncodedURL(fileId));
            if (fileToCheck.exists()) {
                fileSize = fileToCheck.length();
                ALog.i(TAG,"File is available. Size is"+fileSize);
            } else {
                ALog.i(TAG,"File is not available.");
            }
            return fileSize;
        }catch (Exception e){
            ALog.e(TAG,"Exception occurred while reading from file::"+e);
            e.printStackTrace();
        }
        return fileSize;
    }

    /**
     * Encodes with application/x-www-form-urlencoded rules: spaces become "+" and reserved
     * characters become %XX. A null argument is not handled here.
     */
    public String getEncodedURL(String downloadUrl) {
        ALog.i(TAG,"Given URL is:::"+downloadUrl);
        String encodedURL = null;
        try {
            encodedURL = URLEncoder.encode(downloadUrl, "UTF-8");
            ALog.i(TAG,"After Encoding URL is:::"+encodedURL);
            return encodedURL;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 is unsupported, which every Java platform is required to support;
        // callers would then get null.
        return null;
    }

    /**
     * A Thread subclass that runs one native request off the caller's thread and routes the answer
     * by request kind.
     */
    class SwmProxyRunnable extends Thread {
        String requestDataToSwmProxy;
        int requestID;
        boolean isUploadRequest;

        SwmProxyRunnable(String data,int reqId,boolean isUpload){
            requestDataToSwmProxy = data;
            requestID = reqId;
            isUploadRequest = isUpload;
        }
        @Override
        public void run() {
            try {
                ALog.i(TAG, "Before Sending JNI Request:::" + requestDataToSwmProxy);
                // The native call blocks this thread until SWMProxyNative returns.
                String response = SWMProxyHandleCommand(requestDataToSwmProxy);
                ALog.i(TAG, "After Receiving JNI Response:::" + response);
                if (response != null) {
                    // Upload results go out as a notification with the value 1, because the HU
                    // already got a response to its request. All other results answer the original
                    // request id.
                    if (isUploadRequest) {
                        byte[] responseToHU = response.getBytes("UTF8");
                        NotifyGenericCommand.getInstance().send(1, responseToHU);
                    }else{
                        byte[] responseToHU = response.getBytes("UTF8");
                        sendGenericResponseToHu(requestID,responseToHU);
                    }
                } else {
                    // A null native answer means the HU receives nothing for this request.
                    ALog.i(TAG, "Received response is null ");
                }
            }catch (Exception e){
                ALog.e(TAG,"Exception in JNI part::"+e);
                e.printStackTrace();
            }
        }
    }
}
