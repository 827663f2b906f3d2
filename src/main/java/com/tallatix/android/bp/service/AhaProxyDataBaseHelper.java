package com.tallatix.android.bp.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallatix.android.sdk.AndroidExtensions.AhaServiceFactory;
import com.tallatix.java.sdk.log.ALog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * AhaProxyDataBaseHelper provides the access methods for SQLite
 * DB Contains the Information about the Table, Table Columns, Database Version, Create the SQLite table with columns, and updating version fo the database.
 */
public class AhaProxyDataBaseHelper extends SQLiteOpenHelper {

    public static final String TAG = AhaProxyDataBaseHelper.class.getSimpleName();
    private static final String DOWNLOADED_TIME = "downloaded_time";
    private static final String DOWNLOADED_FILE_SIZE = "downloadedFileSize";
    private static final String FILE_ID = "fileId";
    private static final String DATABASE_NAME = "ahaproxy";
    private static final String TABLE_HU_DOWNLOAD_INFO = "download_info";
    private static final String KEY_ID = "key_id";
    private static final String DOWNLOAD_URL = "download_url";
    private static final String DOWNLOAD_PROGRESS = "download_progress";
    private static final String HU_SERIAL_NUMBER = "hu_serial_number";
    private static final String HU_MODEL = "hu_model";
    private static final String HU_MAKE = "hu_make";
    private static final String REQUEST_ID = "request_id";
    private static final String NOTIFICATION_SENT = "isNotification_Sent";
    private static final String DOWNLOAD_COMPLETED_NOTIFICATION_STATUS = "downloadCompletedNotificationStatus";
    private static final String DOWNLOAD_START_NOTIFICATION_STATUS = "downloadStartedNotificationStatus";
    private static final String RETRY_COUNT = "retry_count";
    private static final String HU_LAST_CONNECTED_TIME = "lastConnectedTime";
    /**
     * Column order here fixes the positions the list readers use with cursor.getString(n) and
     * getInt(n): 0 key_id, 1 download_url, 2 hu_serial_number, 3 hu_model, 4 hu_make, 5
     * downloaded_time, 6 download_progress, 7 request_id, 8 isNotification_Sent, 9 retry_count, 10
     * lastConnectedTime, 11 downloadedFileSize, 12 fileId. Reordering or inserting a column shifts
     * those indices, so new columns belong at the end.
     */
    private static final String CREATE_TABLE_TAG = "create table " + TABLE_HU_DOWNLOAD_INFO +
            "(" + KEY_ID + " integer primary key autoincrement, "
            + DOWNLOAD_URL + " text,"
            + HU_SERIAL_NUMBER + " text,"
            + HU_MODEL + " text,"
            + HU_MAKE + " text,"
            + DOWNLOADED_TIME + " datetime,"
            + DOWNLOAD_PROGRESS + " integer,"
            + REQUEST_ID + " integer,"
            + NOTIFICATION_SENT + " integer,"
            + RETRY_COUNT + " integer,"
            + HU_LAST_CONNECTED_TIME + " datetime,"
            + DOWNLOADED_FILE_SIZE + " real,"
            + FILE_ID + " text,"
            + DOWNLOAD_START_NOTIFICATION_STATUS + " integer,"
            + DOWNLOAD_COMPLETED_NOTIFICATION_STATUS + " integer"
            + ");";
    /**
     * Value of isNotification_Sent for a row whose notification is still pending.
     */
    public static final int NOTIFICATION_YET_TO_SENT = 0;
    /**
     * Progress value of a finished download. The other progress values in the queries below are 0
     * for not yet started, 1 for in progress and 3 for failed.
     */
    public static final int DOWNLOAD_COMPLETED = 2;
    /**
     * Returned by some status lookups when no row matches. It differs from every stored progress
     * value, so callers can tell a missing row from status 0.
     */
    public static final int DATA_UNAVAILABLE = 5;
    /**
     * Raising this runs onUpgrade, which discards all existing rows.
     */
    private static final int DATABASE_VERSION = 2;
    private static AhaProxyDataBaseHelper mInstance = null;
    boolean debug = true;
    Context mContext;

    /**
     * This private method will handle the construction of database helper for the given context
     *
     * @param context - Context variable
     */
    private AhaProxyDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }


    /**
     * create a database helper instance and returns it
     */
    public static AhaProxyDataBaseHelper getsInstance() {
        if (mInstance == null) {
            synchronized (AhaProxyDataBaseHelper.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each building a helper.
                if (mInstance == null) {
                    Context mContext = AhaServiceFactory.getApplicationContext();
                    mInstance = new AhaProxyDataBaseHelper(mContext);
                }
            }
        }
        return mInstance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        ALog.i(TAG, "onCreate called");
        // onCreate runs only when the database has no schema yet, and again right after onUpgrade
        // drops the table.
        db.execSQL(CREATE_TABLE_TAG);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ALog.i(TAG, "onUpgrade called::" + "oldVersion=" + oldVersion + "::newVersion="
                + newVersion);
        // Any version change drops the table and recreates it empty, so every stored download
        // record, retry count and notification flag is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HU_DOWNLOAD_INFO);
        onCreate(db);
    }

    /**
     * This method will insert or update the download details in the database table
     *
     * @param mAhaProxyDao - Object which contains the download details
     */
    protected Long insertOrUpdateDownloadInfo(AhaProxyDao mAhaProxyDao) {
        ALog.i(TAG, "insertOrUpdateInfo called::");

        long rowID = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // A download row is identified by the pair download_url and fileId, where fileId holds
            // the DAO's local URI. The schema has no unique constraint on this pair, so this
            // lookup is what decides between update and insert.
            String selectQuery = "SELECT * FROM " + TABLE_HU_DOWNLOAD_INFO + " WHERE "
                    + DOWNLOAD_URL + " = ? AND "
                    + FILE_ID + " = ?";
            // String.valueOf turns a null URL or local URI into the text "null", so the query
            // still runs but matches no row that holds SQL NULL.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(mAhaProxyDao.getDownloadURL()),
                    String.valueOf(mAhaProxyDao.getLocalURI())});
            ALog.i(TAG, "Insert or Update ::" + cursor.getCount());
            boolean isUpdate = cursor.getCount() > 0;
            PrintRequestDetails(mAhaProxyDao);
            ContentValues values = new ContentValues();
            values.put(HU_MAKE, mAhaProxyDao.getMake());
            values.put(HU_MODEL, mAhaProxyDao.getModel());
            values.put(HU_SERIAL_NUMBER, mAhaProxyDao.getSerialNumber());
            values.put(DOWNLOAD_URL, mAhaProxyDao.getDownloadURL());
            values.put(DOWNLOAD_PROGRESS, mAhaProxyDao.getDownloadProgress());
            values.put(DOWNLOADED_TIME, mAhaProxyDao.getDownloadedTime());
            values.put(REQUEST_ID, mAhaProxyDao.getRequestId());
            values.put(NOTIFICATION_SENT, mAhaProxyDao.isNotificationSent());
            values.put(RETRY_COUNT, mAhaProxyDao.getRetryCount());
            values.put(FILE_ID, mAhaProxyDao.getLocalURI());
            values.put(DOWNLOADED_FILE_SIZE, mAhaProxyDao.getFileSize());
            // The update path leaves lastConnectedTime and both notification status columns
            // untouched, so repeating a request does not reset notification state. Only a fresh
            // insert initialises them.
            if (isUpdate) {
                ALog.i(TAG, "Already data is available. So do update");
                String whereClause = DOWNLOAD_URL + " = ? AND " + FILE_ID + " = ?";
                String[] whereArgs = {mAhaProxyDao.getDownloadURL(), mAhaProxyDao.getLocalURI()};
                // update returns the number of rows changed, so on this path rowID is a count, not
                // a key_id. If the pair occurs more than once, every matching row is rewritten.
                rowID = db.update(TABLE_HU_DOWNLOAD_INFO, values, whereClause, whereArgs);
                ALog.i(TAG, "updated successfully with Row ID:::::" + rowID);
            } else {
                ALog.i(TAG, "Data is not available. So do Insert");
                values.put(HU_LAST_CONNECTED_TIME, getDateTime());
                // New rows start with neither the start nor the completed notification sent.
                values.put(DOWNLOAD_START_NOTIFICATION_STATUS, 0);
                values.put(DOWNLOAD_COMPLETED_NOTIFICATION_STATUS, 0);
                // insert returns the new key_id, or -1 if the row could not be written.
                rowID = db.insert(TABLE_HU_DOWNLOAD_INFO, null, values);
                ALog.i(TAG, "Inserted successfully with Row ID:::::" + rowID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception reaches the caller as 0, the same value an update matching no row
            // gives.
            rowID = 0;
        }
        return rowID;
    }

    /**
     * This method will update the download_progress, downloaded_time and file size corresponding to the mAhaProxyDao.
     *
     * @param mAhaProxyDao - Object which contains the download details
     */
    protected void updateDownloadStatus(AhaProxyDao mAhaProxyDao) {
        ALog.i(TAG, "updateDownloadStatus called");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DOWNLOAD_PROGRESS, mAhaProxyDao.getDownloadProgress());
        values.put(DOWNLOADED_TIME, mAhaProxyDao.getDownloadedTime());
        values.put(DOWNLOADED_FILE_SIZE, mAhaProxyDao.getFileSize());
        // updating row
        String whereClause = DOWNLOAD_URL + " = ? AND " + FILE_ID + " = ?";
        String[] whereArgs = {mAhaProxyDao.getDownloadURL(), mAhaProxyDao.getLocalURI()};
        db.update(TABLE_HU_DOWNLOAD_INFO, values, whereClause, whereArgs);
        ALog.i(TAG, "Update Status:::");
    }

    /**
     * This method will update the download_progress value and downloaded_time corresponding to the mAhaProxyDao.
     *
     * @param mAhaProxyDao - Object which contains the download details
     */
    protected void updateDownloadStatusByRowId(AhaProxyDao mAhaProxyDao) {
        ALog.i(TAG, "updateDownloadStatus called");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DOWNLOAD_PROGRESS, mAhaProxyDao.getDownloadProgress());
        values.put(DOWNLOADED_TIME, mAhaProxyDao.getDownloadedTime());
        // updating row
        String whereClause = KEY_ID + " = ? ";
        String[] whereArgs = {String.valueOf(mAhaProxyDao.getUniqueRowId())};
        db.update(TABLE_HU_DOWNLOAD_INFO, values, whereClause, whereArgs);
        ALog.i(TAG, "Update Status:::");
    }

    /**
     * This method will update the download_progress value and retry count corresponding to the mAhaProxyDao.
     *
     * @param mAhaProxyDao - Object which contains the download details
     */
    protected int updateFailureDownloadStatus(AhaProxyDao mAhaProxyDao) {
        ALog.i(TAG, "updateFailureDownloadStatus called");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DOWNLOAD_PROGRESS, mAhaProxyDao.getDownloadProgress());
        values.put(RETRY_COUNT, mAhaProxyDao.getRetryCount());
        // updating row
        String whereClause = DOWNLOAD_URL + " = ? AND " + FILE_ID + " = ?";
        String[] whereArgs = {mAhaProxyDao.getDownloadURL(), mAhaProxyDao.getLocalURI()};
        // The result is the number of rows changed, so 0 means no row matched the pair.
        int affectedRows = db.update(TABLE_HU_DOWNLOAD_INFO, values, whereClause, whereArgs);
        ALog.i(TAG, "Update Status:::" + affectedRows);
        return affectedRows;
    }

    /**
     * This method will update the download_progress value and retry count corresponding to the mAhaProxyDao.
     *
     * @param mAhaProxyDao - Object which contains the download details
     */
    protected int updateFailureDownloadStatusByRowId(AhaProxyDao mAhaProxyDao) {
        ALog.i(TAG, "updateFailureDownloadStatusByRowId called");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DOWNLOAD_PROGRESS, mAhaProxyDao.getDownloadProgress());
        values.put(RETRY_COUNT, mAhaProxyDao.getRetryCount());
        // updating row
        String whereClause = KEY_ID + " = ? ";
        String[] whereArgs = {String.valueOf(mAhaProxyDao.getUniqueRowId())};
        // The result is the number of rows changed, so 0 means no row has this key_id.
        int affectedRows = db.update(TABLE_HU_DOWNLOAD_INFO, values, whereClause, whereArgs);
        ALog.i(TAG, "Update Status:::" + affectedRows);
        return affectedRows;
    }

    /**
     * This method will log the details which are available in mAhaProxyDao
     *
     * @param mAhaProxyDao - Object which contains the download details
     */
    private void PrintRequestDetails(AhaProxyDao mAhaProxyDao) {
        // All detail logging depends on debug, which starts as true.
        if (debug) {
            ALog.i(TAG, "PrintRequestDetails:::");
            ALog.i(TAG, "URL:::" + mAhaProxyDao.getDownloadURL());
            ALog.i(TAG, "Progress:::" + mAhaProxyDao.getDownloadProgress());
            ALog.i(TAG, "Time:::" + mAhaProxyDao.getDownloadedTime());
            ALog.i(TAG, "Request ID:::" + mAhaProxyDao.getRequestId());
            ALog.i(TAG, "Retry Count:::" + mAhaProxyDao.getRetryCount());
            ALog.i(TAG, "Notification Status:::" + mAhaProxyDao.isNotificationSent());
            ALog.i(TAG, "File ID ::" + mAhaProxyDao.getLocalURI());
        }
    }

    /**
     * This method will return the download status for the given file URL from DB and returns it to calling method.
     *
     * @param mAhaProxyDao - Object which contains the download details
     * @return Download status in integer format
     */
    public int getDownloadedStatus(AhaProxyDao mAhaProxyDao) {
        ALog.i(TAG, "getDownloadedStatus called:::" + mAhaProxyDao.getDownloadURL());
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT  " + DOWNLOAD_PROGRESS + " FROM " + TABLE_HU_DOWNLOAD_INFO +
                " WHERE " + DOWNLOAD_URL + " = ? AND "
                + FILE_ID + " = ?";
        ALog.i(TAG, "getDownloadedStatus Query::::" + selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(mAhaProxyDao.getDownloadURL()),
                String.valueOf(mAhaProxyDao.getLocalURI())});
        // With no matching row this returns 0, the same as a stored not-yet-started status. The
        // cancel and progress-request variants return DATA_UNAVAILABLE instead. If several rows
        // match, only the first is read.
        int downloaded_status = 0;
        if (cursor.getCount() <= 0) {
            ALog.i(TAG, "Data is not available. So Return as YET TO START");
        } else if (cursor != null) {
            cursor.moveToFirst();
            downloaded_status = cursor.getInt(0);
        }
        ALog.i(TAG, "Downloaded Status::::" + downloaded_status);
        return downloaded_status;
    }

    /**
     * This method will return the download status for the given file URL from DB and returns it to calling method.
     *
     * @param mAhaProxyDao - Object which contains the download details
     * @return Download status in integer format
     */
    public int getDownloadedStatusForCancelRequest(AhaProxyDao mAhaProxyDao) {
        ALog.i(TAG, "getDownloadedStatusForCancelRequest called:::" + mAhaProxyDao.getDownloadURL());
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT  " + DOWNLOAD_PROGRESS + " FROM " + TABLE_HU_DOWNLOAD_INFO
                + " WHERE " + DOWNLOAD_URL + " = ? AND "
                + FILE_ID + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(mAhaProxyDao.getDownloadURL()),
                String.valueOf(mAhaProxyDao.getLocalURI())});
        int downloaded_status = 0;
        if (cursor.getCount() <= 0) {
            ALog.i(TAG, "Data is not available. So Return as DATA_UNAVAILABLE");
            // Returning 5 here lets the cancel path tell a missing row apart from a row at status
            // 0.
            downloaded_status = DATA_UNAVAILABLE;
        } else if (cursor != null) {
            cursor.moveToFirst();
            downloaded_status = cursor.getInt(0);
        }
        ALog.i(TAG, "Downloaded Status for cancel request::::" + downloaded_status);
        return downloaded_status;
    }

    /**
     * This method will return the download status for the given fileid from DB and returns it to calling method.
     *
     * @param fileId - unique id of the file url to be downloaded
     * @return Download status in integer format
     */
    public int downloadStatusByFileId(String fileId) {

        ALog.i(TAG, "downloadStatusByFileId called:::File Id" + fileId);

        SQLiteDatabase db = getReadableDatabase();

        String selectQuery = "SELECT  " + DOWNLOAD_PROGRESS + " FROM " + TABLE_HU_DOWNLOAD_INFO
                + " WHERE " + FILE_ID + " = ?";
        // Matches by file id alone, so rows with different URLs but the same file id are not told
        // apart, and the first one is read.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(fileId)});
        int downloaded_status = 0;
        if (cursor.getCount() <= 0) {
            ALog.i(TAG, "Data is not available. So Return as YET TO START");
        } else if (cursor != null) {
            cursor.moveToFirst();
            downloaded_status = cursor.getInt(0);
        }
        ALog.i(TAG, "Downloaded Status::::" + downloaded_status);
        return downloaded_status;
    }

    /**
     * This method will return the download status for the given file URL from DB and returns it to calling method.
     *
     * @param mAhaProxyDao - Object which contains the download details
     * @return Download status in integer format
     */
    public int getDownloadedStatusForDownloadProgressRequest(AhaProxyDao mAhaProxyDao) {
        ALog.i(TAG, "getDownloadedStatus called:::" + mAhaProxyDao.getDownloadURL());
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT  " + DOWNLOAD_PROGRESS + " FROM " + TABLE_HU_DOWNLOAD_INFO +
                " WHERE " + DOWNLOAD_URL + " = ? AND "
                + FILE_ID + " = ?";
        ALog.i(TAG, "getDownloadedStatus Query::::" + selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(mAhaProxyDao.getDownloadURL()),
                String.valueOf(mAhaProxyDao.getLocalURI())});
        int downloaded_status = 0;
        if (cursor.getCount() <= 0) {
            ALog.i(TAG, "Data is not available. So Return as YET TO START");
            // Same distinction as the cancel variant: a missing row gives 5, not 0.
            downloaded_status = DATA_UNAVAILABLE;
        } else if (cursor != null) {
            cursor.moveToFirst();
            downloaded_status = cursor.getInt(0);
        }
        ALog.i(TAG, "Downloaded Status::::" + downloaded_status);
        return downloaded_status;
    }

    /**
     * This method will return the notification status for the given file URL from DB and returns it to calling method.
     *
     * @param mAhaProxyDao - Object which contains the download details
     * @return Notification status in integer format
     */
    public int getNotificationStatus(AhaProxyDao mAhaProxyDao) {
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT  " + NOTIFICATION_SENT + " FROM " + TABLE_HU_DOWNLOAD_INFO +
                " WHERE " + DOWNLOAD_URL + " = ? AND "
                + FILE_ID + " = ?";
        ALog.i(TAG, "IsDownloaded Query::::" + selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(mAhaProxyDao.getDownloadURL()),
                String.valueOf(mAhaProxyDao.getLocalURI())});
        // Precondition: a row must exist for the pair. With no match, moveToFirst leaves the
        // cursor before the first row and getInt throws.
        if (cursor != null) {
            cursor.moveToFirst();
        }

        int notificationStatus = cursor.getInt(0);
        ALog.i(TAG, "Notification Status:::" + notificationStatus + "  URL::" + mAhaProxyDao.getDownloadURL());
        return notificationStatus;


    }

    /**
     * This method will return the notification status for the given file URL from DB and returns it to calling method.
     *
     * @param mAhaProxyDao - Object which contains the download details
     * @return Notification status in integer format
     */
    public int getDownloadStartNotificationStatus(AhaProxyDao mAhaProxyDao) {
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT  " + DOWNLOAD_START_NOTIFICATION_STATUS + " FROM " + TABLE_HU_DOWNLOAD_INFO +
                " WHERE " + DOWNLOAD_URL + " = ? AND "
                + FILE_ID + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(mAhaProxyDao.getDownloadURL()),
                String.valueOf(mAhaProxyDao.getLocalURI())});
        // Same precondition as getNotificationStatus: a row must exist for the pair.
        if (cursor != null) {
            cursor.moveToFirst();
        }

        int notificationStatus = cursor.getInt(0);
        ALog.i(TAG, "Download Start Notification Status:::" + notificationStatus + "  URL::" + mAhaProxyDao.getDownloadURL());
        return notificationStatus;
    }

    /**
     * This method will return the notification status for the given file URL from DB and returns it to calling method.
     *
     * @param mAhaProxyDao - Object which contains the download details
     * @return Notification status in integer format
     */
    public int getDownloadCompletedNotificationStatus(AhaProxyDao mAhaProxyDao) {
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT  " + DOWNLOAD_COMPLETED_NOTIFICATION_STATUS + " FROM " + TABLE_HU_DOWNLOAD_INFO +
                " WHERE " + DOWNLOAD_URL + " = ? AND "
                + FILE_ID + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(mAhaProxyDao.getDownloadURL()),
                String.valueOf(mAhaProxyDao.getLocalURI())});
        // Same precondition as getNotificationStatus: a row must exist for the pair.
        if (cursor != null) {
            cursor.moveToFirst();
        }

        int notificationStatus = cursor.getInt(0);
        ALog.i(TAG, "Download Complete Notification Status:::" + notificationStatus + "  URL::" + mAhaProxyDao.getDownloadURL());
        return notificationStatus;
    }

    /**
     * This method will return the retry count for the given file URL from DB and returns it to calling method.
     *
     * @param fileURL - file url which needs to download
     * @return Retry count in integer format
     */
    public int getRetryCount(String fileURL) {
        ALog.i(TAG, "getDownloadedStatus called:::" + fileURL);
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT  " + RETRY_COUNT + " FROM " + TABLE_HU_DOWNLOAD_INFO +
                " WHERE " + DOWNLOAD_URL + " = ?";
        ALog.i(TAG, "getRetryCount Query::::" + selectQuery);
        // Matches by URL only. When several file ids share the URL, the first row's count is
        // returned, and with no row getInt throws.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(fileURL)});
        int retryCount = 0;
        if (cursor != null) {
            ALog.i(TAG, "Data is available");
            cursor.moveToFirst();
            retryCount = cursor.getInt(0);
        }
        return retryCount;
    }

    /**
     * This method will fetch and prepare list of data for the files whose download is not yet started or failed.
     *
     * @return List of download data corresponding to files not yet started or failed.
     */
    protected List<AhaProxyDao> getPendingDownloadList() {
        ALog.i(TAG, "getPendingDownloadList called");
        List<AhaProxyDao> ahaProxyDaoList = new ArrayList<AhaProxyDao>();
        // Select All Query
        String selectQuery = "select * from " + TABLE_HU_DOWNLOAD_INFO + " where " + DOWNLOAD_PROGRESS + " = '0' or "
                + DOWNLOAD_PROGRESS + " = '3' ";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    AhaProxyDao mAhaProxyDao = new AhaProxyDao();
                    mAhaProxyDao.setDownloadURL(cursor.getString(1));
                    mAhaProxyDao.setSerialNumber(cursor.getString(2));
                    mAhaProxyDao.setModel(cursor.getString(3));
                    mAhaProxyDao.setMake(cursor.getString(4));
                    // Indices 6, 7 and 9 are download_progress, request_id and retry_count.
                    // parseInt needs each to hold a number, and a NULL in any of them throws and
                    // ends the whole read.
                    mAhaProxyDao.setDownloadProgress(Integer.parseInt(cursor.getString(6)));
                    mAhaProxyDao.setRequestId(Integer.parseInt(cursor.getString(7)));
                    mAhaProxyDao.setRetryCount(Integer.parseInt(cursor.getString(9)));
                    // Index 12 is fileId, which the DAO carries as its local URI.
                    mAhaProxyDao.setLocalURI(cursor.getString(12));
                    PrintRequestDetails(mAhaProxyDao);
                    ahaProxyDaoList.add(mAhaProxyDao);
                } while (cursor.moveToNext());
            }
        } else {
            return null;
        }
        return ahaProxyDaoList;
    }

    /**
     * This method will fetch and prepare list of data for the files whose download is marked as in progress.
     *
     * @return List of download data corresponding to files in progress.
     */
    protected List<AhaProxyDao> getInterruptedDownloadList() {
        ALog.i(TAG, "getInterruptedDownloadList called");
        List<AhaProxyDao> ahaProxyDaoList = new ArrayList<AhaProxyDao>();
        // Select All Query
        String selectQuery = "select * from " + TABLE_HU_DOWNLOAD_INFO + " where " + DOWNLOAD_PROGRESS + " = '1' ";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    AhaProxyDao mAhaProxyDao = new AhaProxyDao();
                    mAhaProxyDao.setDownloadURL(cursor.getString(1));
                    mAhaProxyDao.setSerialNumber(cursor.getString(2));
                    mAhaProxyDao.setModel(cursor.getString(3));
                    mAhaProxyDao.setMake(cursor.getString(4));
                    mAhaProxyDao.setDownloadProgress(Integer.parseInt(cursor.getString(6)));
                    mAhaProxyDao.setRequestId(Integer.parseInt(cursor.getString(7)));
                    mAhaProxyDao.setRetryCount(Integer.parseInt(cursor.getString(9)));
                    mAhaProxyDao.setLocalURI(cursor.getString(12));
                    PrintRequestDetails(mAhaProxyDao);
                    ahaProxyDaoList.add(mAhaProxyDao);
                } while (cursor.moveToNext());
            }
        } else {
            return null;
        }
        return ahaProxyDaoList;
    }

    /**
     * This method checks whether any download is marked as in progress.
     *
     * @return true if at least one download is in progress
     */
    public boolean isDownloadInProgress() {
        ALog.i(TAG, "isDownloadInProgress called");
        // Looks at rows at status 1 for every head unit, not only one serial number.
        String selectQuery = "select * from " + TABLE_HU_DOWNLOAD_INFO + " where " + DOWNLOAD_PROGRESS + " = '1' ";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor == null) {
            return false;
        } else if (cursor.getCount() <= 0) {
            ALog.i(TAG, "No download is InProgress");
            return false;
        } else {
            return true;
        }
    }

    /**
     * This method will delete the rows for all the given download URLs.
     *
     * @param data - list of download URLs
     */
    protected void deleteRowByList(List<String> data) {
        ALog.i(TAG, "deleteRow called:::Size" + data.size());
        for (int i = 0; i < data.size(); i++) {
            // Each URL is deleted by a separate statement. An exception partway through leaves the
            // earlier deletions in place.
            deleteRowByURL(data.get(i));
        }
        ALog.i(TAG, "All Row has been deleted");
    }

    /**
     * This method will delete the rows for the given download URL.
     *
     * @param fileUrl - download URL of the rows to delete
     */
    protected void deleteRowByURL(String fileUrl) {
        ALog.i(TAG, "deleteRowByURL::" + fileUrl);
        SQLiteDatabase db = getReadableDatabase();
        String whereClause = DOWNLOAD_URL + " = ?";
        String[] whereArgs = {String.valueOf(fileUrl)};
        // Removes every row with this URL, whatever its fileId or head unit.
        int affectedRows = db.delete(TABLE_HU_DOWNLOAD_INFO, whereClause, whereArgs);
        ALog.i(TAG, "Row deleted::" + affectedRows);
    }

    /**
     * This method will delete the rows for the given file id.
     *
     * @param fileId - file id of the rows to delete
     */
    public void deleteRowByFileId(String fileId) {
        ALog.i(TAG, "deleteRowByFileId::" + fileId);
        SQLiteDatabase db = getReadableDatabase();
        // Removes every row with this file id, whatever its URL.
        String whereClause = FILE_ID + " = ?";
        String[] whereArgs = {String.valueOf(fileId)};
        int affectedRows = db.delete(TABLE_HU_DOWNLOAD_INFO, whereClause, whereArgs);
        ALog.i(TAG, "Row deleted::" + affectedRows);
    }

    /**
     * This method will update lastConnectedTime for the given hu serial number
     *
     * @param mAhaProxyDao - Object which contains the download details
     */
    protected void updateHuConnectedTimeInDB(AhaProxyDao mAhaProxyDao) {
        ALog.i(TAG, "updateHuConnectedTimeInDB called::" + mAhaProxyDao.getSerialNumber());
        SQLiteDatabase db = getWritableDatabase();
        String selectQuery = "SELECT * FROM "
                + TABLE_HU_DOWNLOAD_INFO + " WHERE "
                + HU_SERIAL_NUMBER + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(mAhaProxyDao.getSerialNumber())});
        ALog.i(TAG, "Is Update ::" + cursor.getCount());
        // The count check only chooses which line gets logged. An update that matches no row would
        // change nothing.
        boolean isUpdate = cursor.getCount() > 0;
        if (isUpdate) {
            ContentValues values = new ContentValues();
            // The time is stamped on every row of this head unit, not on a single download.
            values.put(HU_LAST_CONNECTED_TIME, getDateTime());

            // updating row
            String whereClause = HU_SERIAL_NUMBER + " = ? ";
            String[] whereArgs = {String.valueOf(mAhaProxyDao.getSerialNumber())};
            long rowId = db.update(TABLE_HU_DOWNLOAD_INFO, values, whereClause, whereArgs);
            ALog.i(TAG, "No of Rows updated::" + rowId);
        } else {
            ALog.i(TAG, "Given serial number data is not available with DB");

        }
    }

    /**
     * This method will fetch and prepare list of data for the files which got failed.
     *
     * @return List of download data corresponding to file failure status
     */
    protected List<AhaProxyDao> getLastConnectedTimeForFailedList() {
        ALog.i(TAG, "getLastConnectedTimeForFailedList called");
        List<AhaProxyDao> ahaProxyDaoList = new ArrayList<AhaProxyDao>();
        // Select All Query
        String selectQuery = "select * from " + TABLE_HU_DOWNLOAD_INFO + " where " + DOWNLOAD_PROGRESS + " = '3'";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    AhaProxyDao mAhaProxyDao = new AhaProxyDao();
                    mAhaProxyDao.setKey_id(cursor.getInt(0));
                    mAhaProxyDao.setLastConnectedTime(cursor.getString(10));
                    PrintRequestDetails(mAhaProxyDao);
                    ahaProxyDaoList.add(mAhaProxyDao);
                } while (cursor.moveToNext());
            }
        } else {
            return null;
        }
        return ahaProxyDaoList;
    }

    /**
     * This method will delete the rows for all the given key ids.
     *
     * @param keyIDList - list of row key ids
     */
    protected void deleteRowByLisOfKeyId(List<Integer> keyIDList) {
        ALog.i(TAG, "deleteRowByLisOfKeyId called:::Size" + keyIDList.size());
        for (int i = 0; i < keyIDList.size(); i++) {
            deleteRowByKeyId(keyIDList.get(i));
        }
        ALog.i(TAG, "Given Row has been deleted");
    }

    /**
     * This method will delete the row for the given key id.
     *
     * @param keyID - identifier of each row. It is acting like a primary key
     */
    private void deleteRowByKeyId(int keyID) {
        ALog.i(TAG, "deleteRowByURL::" + keyID);
        SQLiteDatabase db = getReadableDatabase();
        String whereClause = KEY_ID + " = ?";
        String[] whereArgs = {String.valueOf(keyID)};
        int affectedRows = db.delete(TABLE_HU_DOWNLOAD_INFO, whereClause, whereArgs);
        ALog.i(TAG, "Row deleted::" + affectedRows);
    }

    /**
     * Produces local-time text in the same field order as SQLite's datetime() output, so two
     * stored values compare in time order as plain strings within one time zone. A new formatter
     * per call avoids sharing a SimpleDateFormat, which is not thread-safe.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * This method will update the notification status value corresponding to the mAhaProxyDao.
     *
     * @param mAhaProxyDao - Object which contains the download details
     */
    public void updateNotificationStatusInDB(AhaProxyDao mAhaProxyDao){
        ALog.i(TAG, "updateNotificationStatusInDB called");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NOTIFICATION_SENT, mAhaProxyDao.isNotificationSent());
        // updating row
        String whereClause = DOWNLOAD_URL + " = ? AND " + FILE_ID + " = ?";
        String[] whereArgs = {String.valueOf(mAhaProxyDao.getDownloadURL()),
                mAhaProxyDao.getLocalURI()};
        int rowId = db.update(TABLE_HU_DOWNLOAD_INFO, values, whereClause, whereArgs);
        ALog.i(TAG, "Update Status:::"+rowId);
    }

    /**
     * This method will update the notification status value corresponding to the mAhaProxyDao.
     *
     * @param mAhaProxyDao - Object which contains the download details
     */
    public void updateDownloadStartNotificationStatus(AhaProxyDao mAhaProxyDao){
        ALog.i(TAG, "updateDownloadStartNotificationStatus called");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // All three notification columns are written from the DAO's single isNotificationSent
        // flag. The caller sets that flag to the value wanted for the column being updated.
        values.put(DOWNLOAD_START_NOTIFICATION_STATUS, mAhaProxyDao.isNotificationSent());
        // updating row
        String whereClause = DOWNLOAD_URL + " = ? AND " + FILE_ID + " = ?";
        String[] whereArgs = {String.valueOf(mAhaProxyDao.getDownloadURL()),
                mAhaProxyDao.getLocalURI()};
        int rowId = db.update(TABLE_HU_DOWNLOAD_INFO, values, whereClause, whereArgs);
        ALog.i(TAG, "Update Status:::"+rowId);
    }

    /**
     * This method will update the notification status value corresponding to the mAhaProxyDao.
     *
     * @param mAhaProxyDao - Object which contains the download details
     */
    public void updateDownloadCompletedNotificationStatus(AhaProxyDao mAhaProxyDao){
        ALog.i(TAG, "updateDownloadStartNotificationStatus called");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // The completed-notification column also takes the DAO's isNotificationSent value.
        values.put(DOWNLOAD_COMPLETED_NOTIFICATION_STATUS, mAhaProxyDao.isNotificationSent());
        // updating row
        String whereClause = DOWNLOAD_URL + " = ? AND " + FILE_ID + " = ?";
        String[] whereArgs = {String.valueOf(mAhaProxyDao.getDownloadURL()),
                mAhaProxyDao.getLocalURI()};
        int rowId = db.update(TABLE_HU_DOWNLOAD_INFO, values, whereClause, whereArgs);
        ALog.i(TAG, "Update Status:::"+rowId);
    }


    /**
     * This method will return the fileID value from DB and returns it to calling method.
     *
     * @param fileURL - file url which needs to download
     * @return fileId
     */
    public String getFileId(String fileURL) {
        ALog.i(TAG, "getFileId called:::" + fileURL);
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT  " + FILE_ID + " FROM " + TABLE_HU_DOWNLOAD_INFO +
                " WHERE " + DOWNLOAD_URL + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(fileURL)});
        String fileID = null;
        if (cursor != null) {
            ALog.i(TAG, "Data is available");
            cursor.moveToFirst();
            fileID = cursor.getString(0);
        }
        return fileID;
    }

    /**
     * Lists completed downloads of one head unit, matched by hu_serial_number, whose notification
     * is still pending. Returns null only when the query gives no cursor, and an empty list when
     * nothing matches.
     */
    public List<AhaProxyDao> getNotificationStatusBySerialNumber(String machineId) {
        SQLiteDatabase db = getReadableDatabase();
        List<AhaProxyDao> ahaProxyDaoList = new ArrayList<AhaProxyDao>();
        // Only the serial number is bound. The two status constants are concatenated into the SQL
        // as plain numbers.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_HU_DOWNLOAD_INFO +
                " WHERE " + NOTIFICATION_SENT + " = " + NOTIFICATION_YET_TO_SENT + " AND " + DOWNLOAD_PROGRESS +
                " = " + DOWNLOAD_COMPLETED + " AND " + HU_SERIAL_NUMBER + " = ?", new String[]{String.valueOf(machineId)});

        if (cursor == null) {
            return null;
        } else if (cursor.moveToFirst()) {
            do {
                AhaProxyDao mAhaProxyDao = new AhaProxyDao();
                mAhaProxyDao.setDownloadURL(cursor.getString(1));
                // The query returns only completed rows, so the status is set from the constant
                // instead of being read.
                mAhaProxyDao.setDownloadProgress(DOWNLOAD_COMPLETED);
                // downloadedFileSize is a real column, and getLong drops any fractional part.
                mAhaProxyDao.setFileSize(cursor.getLong(11));
                mAhaProxyDao.setLocalURI(cursor.getString(12));
                mAhaProxyDao.setSerialNumber(machineId);
                PrintRequestDetails(mAhaProxyDao);
                ahaProxyDaoList.add(mAhaProxyDao);
            } while (cursor.moveToNext());
        }
        return ahaProxyDaoList;
    }

    /**
     * This method will return the list of download URL for the given serial number
     *
     * @param serialNumber -serial number
     * @return List of all download url for the given serial number
     */
    public List<AhaProxyDao> getInProgressDownloadListBySerialNumber(String serialNumber) {
        ALog.i(TAG, "getInProgressDownloadListBySerialNumber called::" + serialNumber);
        List<AhaProxyDao> ahaProxyDaoArrayList = new ArrayList<AhaProxyDao>();
        // Select All Query
        String selectQuery = "select * from " + TABLE_HU_DOWNLOAD_INFO + " where " + DOWNLOAD_PROGRESS + " = '1' "
                + "and " + HU_SERIAL_NUMBER + " = ?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(serialNumber)});
        // looping through all rows and adding to list
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    AhaProxyDao mAhaProxyDao = new AhaProxyDao();
                    mAhaProxyDao.setDownloadURL(cursor.getString(1));
                    // Only the URL and local URI are filled. The other DAO fields keep their
                    // defaults.
                    mAhaProxyDao.setLocalURI(cursor.getString(12));
                    ahaProxyDaoArrayList.add(mAhaProxyDao);
                } while (cursor.moveToNext());
            }
        } else {
            return null;
        }
        return ahaProxyDaoArrayList;
    }
}
