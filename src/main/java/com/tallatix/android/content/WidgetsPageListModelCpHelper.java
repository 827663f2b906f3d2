/*
 * Backs the content-provider operations for the WidgetsPageListModel table. It registers a
 * directory URI (code 150) and a single-row URI (code 160) on a UriMatcher, and runs query, item
 * query, insert, delete and update on a given SQLiteDatabase. The caller matches the URI and
 * passes the code to delete and update; any other code affects no rows. Projections are checked
 * against the known columns _id and ServerKey, except for directory queries flagged as coming from
 * a sync adapter. Item operations limit themselves to the row whose _id is the URI's last path
 * segment.
 */
package com.tallatix.android.content;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tallatix.IConstants;
import com.tallatix.android.database.IDbConstants;

import java.util.Arrays;
import java.util.HashSet;

public class WidgetsPageListModelCpHelper implements IConstants, IDbConstants {
    
    private static final String TAG = WidgetsPageListModelCpHelper.class.getSimpleName();
    private static final boolean DEBUG = false;

    static final int DIR_URI_CODE = 150;
    final static int ITEM_URI_CODE = 160;
    private final static String DIR_URI_PATH = "WidgetsPageListModel";
    /**
     * Builds "WidgetsPageListModel/#". For UriMatcher, # matches one numeric segment; insert
     * replaces the # with the new row id.
     */
    private final static String ITEM_URI_PATH = new StringBuilder()
            .append(DIR_URI_PATH).append("/").append("#").toString();
    public final static Uri CONTENT_URI = Uri.withAppendedPath(AhaContentProvider.BASE_CONTENT_URI, DIR_URI_PATH);
    public final static String[] sAllColumns = new String[] { 
        "_id", 
        "ServerKey",
        };
    /**
     * Constant with a hashed set of columns.  This should stay in-sync with {@link #sAllColumns}.
     */
    private final static HashSet<String> sColumnsAvailableFromContentProvider 
            = new HashSet<String>(Arrays.asList(sAllColumns));

    /**
     * Both patterns must be added to the matcher before matching, or these URIs will not resolve
     * to 150 or 160.
     */
    static void addURIs(final UriMatcher uriMatcher) {
        uriMatcher.addURI(AhaContentProvider.AUTHORITY, DIR_URI_PATH, DIR_URI_CODE);
        uriMatcher.addURI(AhaContentProvider.AUTHORITY, ITEM_URI_PATH, ITEM_URI_CODE);
    }
    
    /**
     * A null projection passes unchecked. For example, {"_id", "Title"} throws because Title is
     * not one of the listed columns.
     */
    private static void checkColumns(final String[] projection) {
        if (null != projection) {
            final HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            // Check if all columns which are requested are available
            if (!sColumnsAvailableFromContentProvider.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }
    
    /**
     * getBooleanQueryParameter exists only from API 11. Below that this returns false, so
     * projections are always checked.
     */
    public static boolean callerIsSyncAdapter(final Uri uri) {
        if (Build.VERSION.SDK_INT >= 11) {
            return uri.getBooleanQueryParameter("callerIsSyncAdapter", false);
        }
        return false;
    }

    static Cursor query(SQLiteDatabase mDb, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        // Sync-adapter queries bypass the column check and may request any projection.
        if (!callerIsSyncAdapter(uri)) {
            checkColumns(projection);
        }
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        qBuilder.setTables("WidgetsPageListModel");
        Cursor c = qBuilder.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
        return c;
    }

    static Cursor queryItem(SQLiteDatabase mDb, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        // Unlike query, this checks the projection even for sync-adapter callers.
        checkColumns(projection);
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        qBuilder.setTables("WidgetsPageListModel");
        // SQLiteQueryBuilder ANDs this clause with any selection passed to query. The matcher's #
        // pattern keeps the segment numeric.
        qBuilder.appendWhere("_id" + "=" + uri.getLastPathSegment());
        Cursor c = qBuilder.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
        return c;    
    }

    /**
     * Returns a relative path Uri, not one built on CONTENT_URI; for example, row 42 gives
     * "WidgetsPageListModel/42". A failed insert returns -1, and then this returns null.
     */
    static Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) {
        long row = -1;
        row = db.insert("WidgetsPageListModel", null, values);
        if (-1 != row) {
            String newUriString = ITEM_URI_PATH.replace("#", String.valueOf(row));
            return Uri.parse(newUriString);
        }
        return null;
    }

    static int delete(SQLiteDatabase db, int uriCode, Uri uri, String selection,
            String[] selectionArgs) {
        int rows = 0;
        switch (uriCode) {
        case DIR_URI_CODE: {
            rows = db.delete("WidgetsPageListModel", selection, selectionArgs);
            break;
        }
        case ITEM_URI_CODE: {
            final String rowId = uri.getLastPathSegment();
            // With an empty selection, only the id filters rows and selectionArgs are dropped.
            // Otherwise the selection is wrapped in parentheses so an OR inside it cannot widen
            // the match; for example, "a=1 or b=2" becomes "_id=5 and (a=1 or b=2)".
            if (TextUtils.isEmpty(selection)) {
                rows = db.delete("WidgetsPageListModel", "_id" + "=" + rowId, null);
            }
            else {
                rows = db.delete("WidgetsPageListModel", "_id" + "=" + rowId
                        + " and (" + selection + ")", selectionArgs);
            }
            break;
        }
        // Unmatched codes leave the table untouched and report 0 rows.
        default:
            break;
        }
        return rows;
    }

    static int update(SQLiteDatabase db, int uriCode, Uri uri,
            ContentValues values, String selection, String[] selectionArgs) {
        int rows = 0;
        switch (uriCode) {
        case DIR_URI_CODE: {
            rows = db.update("WidgetsPageListModel", values, selection, selectionArgs);
            break;
        }
        case ITEM_URI_CODE: {
            final String rowId = uri.getLastPathSegment();
            // Combines the id with any selection the same way delete does.
            if (TextUtils.isEmpty(selection)) {
                rows = db.update("WidgetsPageListModel", values, "_id" + "=" + rowId, null);
            }
            else {
                rows = db.update("WidgetsPageListModel", values, "_id" + "=" + rowId 
                        + " and (" + selection + ")", selectionArgs);
            }
            break;
        }
        default:
            break;
        }
        return rows;
    }

    private static void log(final String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
