/*
 * Exposes the StationModel table through the content provider. addURIs registers a directory path
 * and a numeric item path. query serves the directory, queryItem a single row and insert adds a
 * row, while delete and update branch on the matcher code passed in as uriType. Item operations
 * build an _id test from the URI's last segment and AND any caller selection onto it; directory
 * operations hand the selection to SQLiteDatabase as given. Projections are validated against
 * sAllColumns, with unknown names listed in the exception, except in query for a URI flagged
 * callerIsSyncAdapter.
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

public class StationModelCpHelper implements IConstants, IDbConstants {
    private static final String TAG = "StationModelCpHelper";
    private static final boolean DEBUG = false;

    private static final String DIR_URI_PATH = "StationModel";
    private static final String ITEM_URI_PATH = "StationModel/#";
    /**
     * Matcher codes for the two paths, distinct from the other helpers' codes; delete and update
     * switch on them.
     */
    static final int DIR_URI_CODE = 70;
    static final int ITEM_URI_CODE = 80;

    public static final Uri CONTENT_URI = Uri.withAppendedPath(AhaContentProvider.BASE_CONTENT_URI,
            DIR_URI_PATH);

    /**
     * Names a projection may contain; a table column absent here can still come back through a
     * null projection but cannot be requested by name.
     */
    public static final String[] sAllColumns = {"_id", "RestStatus", "IsTransacting",
            "HasBeenRetrievedFromServer", "IsBeingDeleted", "StationListId",
            "UsrStationId", "ContentVersion",
            "IsCurrentStation", "IsAutoResumePlaybackStation",
            "LastPlayedContent", "LastPlayedContentDate", "StationStateVer",
            "StationStateStatus", "StationStateExtAppStatus", "StationStateExtAppUrl",
            "StationOrder", "Error", "PresetIndex", "DescriptionVer", "SmId",
            "LongName", "Name", "PhoneticNames", "IconURL",
            "IconURLSmall", "IconURLMedium",
            "IconURLLarge", "ContentProviderLogoURL", "ContentProviderName",
            "About", "StationClass", "Tags", "IsFeatured",
            "PrefetchMax", "CachePolicy", "ConfigAppURL",
            "IsExplicit", "LikeImageUrl", "DislikeImageUrl",
            "LikeSelectedUrl", "DislikeSelectedUrl",
            "ActionDefs", "ViewModes", "CustomParams", "IsStationHasCachedContent"};

    private static final HashSet<String> sColumnsAvailableFromContentProvider =
            new HashSet<String>(Arrays.asList(sAllColumns));

    /**
     * "#" accepts digits only, so "StationModel/12" yields ITEM_URI_CODE and "StationModel/x"
     * yields neither code.
     */
    static void addURIs(UriMatcher uriMatcher) {
        uriMatcher.addURI(AhaContentProvider.AUTHORITY, DIR_URI_PATH, DIR_URI_CODE);
        uriMatcher.addURI(AhaContentProvider.AUTHORITY, ITEM_URI_PATH, ITEM_URI_CODE);
    }

    /**
     * The loop walks the set, so a repeated unknown name is listed once, and names appear in
     * HashSet order rather than projection order. Example: {"Name", "Foo", "Bar"} throws with
     * "Unknown columns in projection: " followed by Foo and Bar joined by ", ". Null and empty
     * projections pass.
     */
    private static void checkColumns(String[] projection) {
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            if (!sColumnsAvailableFromContentProvider.containsAll(requestedColumns)) {
                StringBuilder buffer = new StringBuilder();

                for (String column : requestedColumns) {
                    if (!sColumnsAvailableFromContentProvider.contains(column)) {
                        if (buffer.length() > 0) {
                            buffer.append(", ");
                        }

                        buffer.append(column);
                    }
                }

                throw new IllegalArgumentException("Unknown columns in projection: " + buffer.toString());
            }
        }
    }

    /**
     * Before API level 11 getBooleanQueryParameter is unavailable, so the result is false and
     * query always checks columns.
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
        builder.setTables("StationModel");
        // No grouping or having clause, so each matching row comes back once, in sortOrder if one
        // is given.
        Cursor cursor = builder.query(
                db,                          // the database to query
                columns,                     // the columns to return from the query
                selection,                   // the columns for the where clause
                selectArgs,                  // the values for the where clause
                null,          // group the rows
                null,          // filter by row groups
                sortOrder);  // the sort order

        return cursor;
    }

    static Cursor queryItem(SQLiteDatabase db, Uri uri,
                            String[] columns,
                            String selection, String[] selectArgs,
                            String sortOrder) {
        // Checked here even for sync-adapter URIs, unlike query.
        checkColumns(columns);

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        builder.setTables("StationModel");
        // SQLiteQueryBuilder joins this with the caller's selection using AND. Example:
        // "StationModel/3" with selection "IsCurrentStation = ?" and args {"1"} reads row 3 only
        // if that column is 1.
        builder.appendWhere("_id" + "=" + uri.getLastPathSegment());

        Cursor cursor = builder.query(
                db,                          // the database to query
                columns,                     // the columns to return from the query
                selection,                   // the columns for the where clause
                selectArgs,                  // the values for the where clause
                null,          // group the rows
                null,          // filter by row groups
                sortOrder);  // the sort order

        return cursor;
    }

    static Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) {
        // Insert the new row, will return the primary key value of the new row
        long newId = db.insert("StationModel", null, values);

        log("insert id = " + newId + ", for uri = " + uri);
        Uri insertedUri = null;
        // SQLiteDatabase.insert returns -1 on failure, giving null. Example: newId 9 gives the Uri
        // "StationModel/9", which has no scheme or authority.
        if (-1 != newId) {
            String itemUriPath = ITEM_URI_PATH;  // "StationModel/#"
            String newUriString = itemUriPath.replace("#", String.valueOf(newId));
            insertedUri = Uri.parse(newUriString);
        }

        return insertedUri;
    }

    static int delete(SQLiteDatabase db, int uriType, Uri uri,
                      String whereClause, String[] whereArgs) {
        int rowsDeleted = 0;

        // Item deletes always include _id equal to the last segment, and a caller clause is added
        // in parentheses, so an OR inside it stays within that row. whereArgs go only with that
        // clause, as the bare id test has no placeholders. A code matching neither case returns 0.
        switch (uriType) {
            case ITEM_URI_CODE:
                String stationListId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(whereClause)) {
                    rowsDeleted = db.delete("StationModel",
                            "_id" + "=" + stationListId, null);
                } else {
                    rowsDeleted = db.delete("StationModel",
                            "_id" + "=" + stationListId
                                    + " and (" + whereClause + ")",
                            whereArgs);
                }
                break;
            case DIR_URI_CODE:
                // A null whereClause removes every row in the table.
                rowsDeleted = db.delete("StationModel",
                        whereClause,
                        whereArgs);
                break;
        }

        log("Delete rowsDeleted = " + rowsDeleted);
        return rowsDeleted;
    }

    static int update(SQLiteDatabase db, int uriType, Uri uri, ContentValues values,
                      String whereClause, String[] whereArgs) {

        int rowsUpdated = 0;

        // Directory updates use the caller clause as given, so a null clause updates every row;
        // item updates follow the same id-plus-parentheses rule as delete.
        switch (uriType) {
            case DIR_URI_CODE:
                rowsUpdated = db.update("StationModel", values,
                        whereClause,
                        whereArgs);
                break;

            case ITEM_URI_CODE:
                String stationListId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(whereClause)) {
                    rowsUpdated = db.update("StationModel", values,
                            "_id" + "=" + stationListId, null);
                } else {
                    rowsUpdated = db.update("StationModel", values,
                            "_id" + "=" + stationListId
                                    + " and ("
                                    + whereClause + ")",
                            whereArgs);
                }
                break;
        }

        log("update rowsUpdated = " + rowsUpdated);
        return rowsUpdated;
    }

    private static void log(String str) {
    }
}
