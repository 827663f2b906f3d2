/*
 * Serves the StationDetail table to the content provider. addURIs registers a directory path and a
 * numeric item path on a UriMatcher. query, queryItem and insert each serve one path, while delete
 * and update take the matched code as uriType and branch on it. Directory calls pass the caller's
 * selection to SQLiteDatabase unchanged. Item calls add an _id test taken from the URI's last
 * segment and AND it with any caller selection. Projections are checked against sAllColumns first,
 * except in query for a URI flagged callerIsSyncAdapter.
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

public class StationDetailCpHelper implements IConstants, IDbConstants {
    private static final String TAG = "StationDetailCpHelper";
    private static final boolean DEBUG = false;

    private static final String DIR_URI_PATH = "StationDetail";
    private static final String ITEM_URI_PATH = "StationDetail/#";
    /**
     * Codes the matcher returns for the two paths; delete and update switch on them, and they
     * differ from the codes the other helpers here register.
     */
    static final int DIR_URI_CODE = 10;             // used in UriMatcher
    static final int ITEM_URI_CODE = 20;            // used in UriMatcher

    public static final Uri CONTENT_URI = Uri.withAppendedPath(AhaContentProvider.BASE_CONTENT_URI,
            DIR_URI_PATH);

    /**
     * Columns a client may name in a projection; checkColumns tests against the set built from
     * this array, so a table column missing here cannot be requested by name.
     */
    public static final String[] sAllColumns = {"_id", "Name", "Priority",
            "StationId", "StationDescription", "IsExplicit",
            "IsDisabled",     "Region",
            "SubHeader", "IsUserPreset", "CategoryPath", 
            "PublisherName", "IsDeletable",     "Highlight",
            "Languages", "StationTitleShort", "LogoSmallUrl",
            "StationHomePage", "PartnerLogoUrl", 
            "ContentType", "stationGroup", "ContentUrl",
            "Tags"};

    private static final HashSet<String> sColumnsAvailableFromContentProvider =
            new HashSet<String>(Arrays.asList(sAllColumns));

    /**
     * The "#" makes UriMatcher accept only digits in the second segment: "StationDetail/7" matches
     * ITEM_URI_CODE, and "StationDetail/abc" matches neither code.
     */
    static void addURIs(UriMatcher uriMatcher) {
        uriMatcher.addURI(AhaContentProvider.AUTHORITY, DIR_URI_PATH, DIR_URI_CODE);
        uriMatcher.addURI(AhaContentProvider.AUTHORITY, ITEM_URI_PATH, ITEM_URI_CODE);
    }

    /**
     * A null projection passes and asks SQLite for all columns; an empty array also passes, since
     * containsAll of an empty set is true. Example: {"Name", "Foo"} throws
     * IllegalArgumentException.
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
     * getBooleanQueryParameter exists from API level 11, so older devices always get false and
     * every query there is column-checked.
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
        builder.setTables("StationDetail");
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

        builder.setTables("StationDetail");
        // SQLiteQueryBuilder ANDs this id test with the caller's selection. Example:
        // "StationDetail/5" with selection "Region = ?" returns only the row with _id 5, and only
        // if its Region matches.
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
        long newId = db.insert("StationDetail", null, values);

        Uri insertedUri = null;
        // -1 is how SQLiteDatabase.insert reports failure, which leaves the result null. Example:
        // newId 42 turns "StationDetail/#" into "StationDetail/42", a Uri with only that path and
        // no scheme or authority.
        if (-1 != newId) {
            String itemUriPath = ITEM_URI_PATH;  // "StationDetail/#"
            String newUriString = itemUriPath.replace("#", String.valueOf(newId));
            insertedUri = Uri.parse(newUriString);
        }

        return insertedUri;
    }

    static int delete(SQLiteDatabase db, int uriType, Uri uri, String whereClause, String[] selectArgs) {
        int rowsDeleted = 0;

        // An item delete is always limited to the URI's id, and a caller clause only narrows it
        // further inside parentheses, so "IsDisabled = 1 or Priority = 0" cannot widen it past _id
        // 5. A code matching neither case deletes nothing and returns 0.
        switch (uriType) {
            case ITEM_URI_CODE:
                String stationDetailId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(whereClause)) {
                    rowsDeleted = db.delete("StationDetail",
                            "_id" + "=" + stationDetailId,
                            null);
                } else {
                    rowsDeleted = db.delete("StationDetail",
                            "_id" + "=" + stationDetailId
                                    + " and (" + whereClause + ")",
                            selectArgs);
                }
                break;
            case DIR_URI_CODE:
                // A null whereClause deletes every row, as SQLiteDatabase.delete treats it as no
                // filter.
                rowsDeleted = db.delete("StationDetail", whereClause, selectArgs);
                break;
        }

        return rowsDeleted;
    }

    static int update(SQLiteDatabase db, int uriType, Uri uri, ContentValues values, String whereClause, String[] selectArgs) {
        int rowsUpdated = 0;

        // Same branching as delete. The directory path applies the caller clause as given, and a
        // null one updates every row. The item path forces the id test and passes selectArgs only
        // with a caller clause, since the bare id test has no placeholders.
        switch (uriType) {
            case DIR_URI_CODE:
                rowsUpdated = db.update("StationDetail", values,
                        whereClause,
                        selectArgs);
                break;

            case ITEM_URI_CODE:
                String stationDetailId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(whereClause)) {
                    rowsUpdated = db.update("StationDetail", values,
                            "_id" + "=" + stationDetailId,
                            null);
                } else {
                    rowsUpdated = db.update("StationDetail", values,
                            "_id" + "=" + stationDetailId
                                    + " and ("
                                    + whereClause + ")",
                            selectArgs);
                }
                break;
        }

        return rowsUpdated;
    }

    private static void log(String str) {
    }
}
