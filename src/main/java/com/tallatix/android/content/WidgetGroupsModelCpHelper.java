/*
 * Backs the WidgetGroupsModel table, whose exposed columns are _id and ServerKey, for the content
 * provider. A directory path and a digits-only item path are registered on a UriMatcher. delete
 * and update pick their branch from the matched code passed as uriType, while query, queryItem and
 * insert each serve one path. On the directory path, caller selections reach SQLiteDatabase
 * unchanged; on the item path they are ANDed with an _id test from the URI's last segment. query
 * skips its projection check for URIs flagged callerIsSyncAdapter, but queryItem always checks.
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

import com.tallatix.IConstants;
import com.tallatix.android.database.IDbConstants;

import java.util.Arrays;
import java.util.HashSet;

public class WidgetGroupsModelCpHelper implements IConstants, IDbConstants {
	private static final String TAG = "WidgetGroupsModelCpHelper";
    private static final boolean DEBUG = false;

    private static final String DIR_URI_PATH = "WidgetGroupsModel";
    private static final String ITEM_URI_PATH = "WidgetGroupsModel/#";
    /**
     * Codes returned by the matcher and switched on by delete and update; they differ from the
     * codes of the other helpers shown.
     */
    static final int DIR_URI_CODE = 130;
    static final int ITEM_URI_CODE = 140;

    public static final Uri CONTENT_URI = Uri.withAppendedPath(AhaContentProvider.BASE_CONTENT_URI,
            DIR_URI_PATH);

    /**
     * Only these two names pass checkColumns, so a projection such as {"_id", "ServerKey"} is
     * accepted and one naming any other column is refused.
     */
    public static final String[] sAllColumns = {"_id",
            "ServerKey"};

    private static final HashSet<String> sColumnsAvailableFromContentProvider =
            new HashSet<String>(Arrays.asList(sAllColumns));

    static void addURIs(UriMatcher uriMatcher) {
        uriMatcher.addURI(AhaContentProvider.AUTHORITY, DIR_URI_PATH, DIR_URI_CODE);
        uriMatcher.addURI(AhaContentProvider.AUTHORITY, ITEM_URI_PATH, ITEM_URI_CODE);
    }

    /**
     * A null projection passes, meaning all columns. Duplicates collapse in the set before the
     * subset test, and an empty array passes because containsAll of nothing is true.
     */
    private static void checkColumns(String[] projection) {
        if (!(null == projection)) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            if (!sColumnsAvailableFromContentProvider.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Returns false on devices below API level 11, where getBooleanQueryParameter is absent, so
     * every query there is checked.
     */
    public static boolean callerIsSyncAdapter(Uri uri) {
        if (Build.VERSION.SDK_INT >= 11) {
            return uri.getBooleanQueryParameter("callerIsSyncAdapter", false);
        } else {
            return false;
        }
    }

    static Cursor query(SQLiteDatabase db, Uri uri,
                        String[] columns,
                        String selection, String[] selectArgs,
                        String sortOrder) {
        if (!callerIsSyncAdapter(uri)) {           // no need to check when it is SyncAdapter's request.
            checkColumns(columns);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("WidgetGroupsModel");
        Cursor cursor = builder.query(
                db,                                  // the database to query
                columns,                             // the columns to return from the query
                selection,                           // the columns for the where clause
                selectArgs,                          // the values for the where clause
                null,                      // group the rows
                null,                      // filter by row groups
                sortOrder);                          // the sort order
        return cursor;
    }

    static Cursor queryItem(SQLiteDatabase db, Uri uri,
                            String[] columns,
                            String selection, String[] selectArgs,
                            String sortOrder) {
    	checkColumns(columns);

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        builder.setTables("WidgetGroupsModel");
        // SQLiteQueryBuilder joins this with the caller's selection by AND. Example:
        // "WidgetGroupsModel/4" with selection "ServerKey = ?" returns row 4 only when its
        // ServerKey equals the argument.
        builder.appendWhere("_id" + "=" + uri.getLastPathSegment());

        Cursor cursor = builder.query(
                db,                                  // the database to query
                columns,                             // the columns to return from the query
                selection,                           // the columns for the where clause
                selectArgs,                          // the values for the where clause
                null,                      // group the rows
                null,                      // filter by row groups
                sortOrder);                          // the sort order
        return cursor;
    }

    static Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) {
        // Insert the new row, will return the primary key value of the new row
        long newId = db.insert("WidgetGroupsModel", null, values);

        Uri insertedUri = null;
        // -1 marks a failed insert and leaves the result null; otherwise newId 15 yields the Uri
        // "WidgetGroupsModel/15", a path with no scheme or authority.
        if (-1 != newId) {
            String itemUriPath = ITEM_URI_PATH;
            String newUriString = itemUriPath.replace("#", String.valueOf(newId));
            insertedUri = Uri.parse(newUriString);
        }
        return insertedUri;
    }

    static int delete(SQLiteDatabase db, int uriType, Uri uri, String selection, String[] selectArgs) {
        int rowsDeleted = 0;

        // The item case always filters on the URI's id and only adds the caller selection,
        // parenthesised so an OR in it cannot reach other rows; selectArgs go only with that
        // selection. Any other uriType deletes nothing and returns 0.
        switch (uriType) {
            case ITEM_URI_CODE:
                String widgetGroupsId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete("WidgetGroupsModel",
                            "_id" + "=" + widgetGroupsId, null);
                } else {
                    rowsDeleted = db.delete("WidgetGroupsModel",
                            "_id" + "=" + widgetGroupsId
                                    + " and (" + selection + ")",
                            selectArgs);
                }
                break;
            case DIR_URI_CODE:
                // A null selection deletes all rows.
                rowsDeleted = db.delete("WidgetGroupsModel", selection, selectArgs);
                break;
        }
        return rowsDeleted;
    }

    static int update(SQLiteDatabase db, int uriType, Uri uri, ContentValues values, String selection, String[] selectArgs) {
        int rowsUpdated = 0;

        // Same rules as delete: the directory case applies the selection as given, so null updates
        // every row, and the item case pins _id to the last segment.
        switch (uriType) {
            case DIR_URI_CODE:
                rowsUpdated = db.update("WidgetGroupsModel", values, selection, selectArgs);
                break;
            case ITEM_URI_CODE:
                String widgetGroupsId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update("WidgetGroupsModel", values, "_id" + 
                            "=" + widgetGroupsId, null);
                } else {
                    rowsUpdated = db.update("WidgetGroupsModel", values, "_id" + "=" + widgetGroupsId
                                    + " and (" + selection + ")", selectArgs);
                }
                break;
        }
        return rowsUpdated;
    }

    private static void log(String s) {
    }
}
