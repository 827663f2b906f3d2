/*
 * Handles SQL for the ContentModel table on behalf of AhaContentProvider, registering the table
 * path under code 110 and a numbered row path under code 120. Queries run through
 * SQLiteQueryBuilder, while inserts, deletes and updates go directly to SQLiteDatabase, and item
 * operations restrict rows to the _id taken from the URI's last segment. Projections may name only
 * columns listed in sAllColumns, except on a directory query whose URI marks the caller as a sync
 * adapter. Each write passes its outcome to log.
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

public class ContentModelCpHelper implements IConstants, IDbConstants {
	private static final String TAG = "ContentModelCpHelper";
	private static final boolean DEBUG = false;
	private static final String DIR_URI_PATH = "ContentModel";
	public static final Uri CONTENT_URI = Uri.withAppendedPath(AhaContentProvider.BASE_CONTENT_URI, DIR_URI_PATH);
	static final int DIR_URI_CODE = 110;
	static final int ITEM_URI_CODE = 120;
	private static final String ITEM_URI_PATH = DIR_URI_PATH + "/#";
	/**
	 * The only names checkColumns accepts; a column added to the table is rejected in projections
	 * until it is listed here too.
	 */
	public static final String[] sAllColumns = {"_id", "RestStatus", "IsTransacting", "HasBeenRetrievedFromServer",
			"IsBeingDeleted", "UsrStationId", "ContentId", "IsLastPlayedContent", "LastPlayedDate", "Title",
			"Description1", "Description2", "RelevanceInfo", "ContentURL", "ContentType", "ImageURL",
			"ContentProviderLogoURL", "ContentProviderName", "ContentProviderImageURL", "ContentProviderURL",
			"ContentRating", "ContentReviewCount", "MoreDetailsURL", "Duration", "ElapsedTime", "ElapsedBytes",
			"ElapsedTimestamp", "Time", "Expiration", "CachePolicy", "CanPrefetch", "IsExplicit", "SourceSmId",
			"Latitude", "Longitude", "Phone", "StreetAddress", "LikeStatus", "CustomParams", "ActionDefs",
			"IsContentCached", "DownloadContentStatus", "TotalContentSize", "CurrentContentSize", "myAhaCategory",
			"CityName", "myAhaCategoryId", "IsLastContent", "city", "date", "day", "errorContent"};
    private static final HashSet<String> sColumnsAvailableFromContentProvider = new HashSet<String>(Arrays.asList(sAllColumns));
	static void addURIs(UriMatcher uriMatcher)
	{
		uriMatcher.addURI(AhaContentProvider.AUTHORITY, DIR_URI_PATH, DIR_URI_CODE);
		uriMatcher.addURI(AhaContentProvider.AUTHORITY, ITEM_URI_PATH, ITEM_URI_CODE);		
	}
	
	/**
     * Checks if a caller of this ContentProvider is a SyncAdapter and allows
     * unsafe calls on the database
     *
     * @param uri
     *            URI used to call this CP
     * @return true if caller is a SyncAdapter, false in all other cases
     */
    public static boolean callerIsSyncAdapter(Uri uri)
    {
        // Reads the flag only from Honeycomb on; a missing parameter, false or 0 gives false, so
        // callers without the flag get the column check in query.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                uri.getBooleanQueryParameter(AhaContentProvider.CALLER_IS_SYNCADAPTER, false) : false;
    }
    
	/**
	 * Validates that the given set of projection columns are all available from
	 * the Content table. Throws an IllegalArgumentException if any are not.
	 * 
	 * @param projection
	 */
	private static void checkColumns(String[] projection) {
		// Null passes as a request for every column; otherwise one unknown name throws, e.g.
		// {"Title","Rating"} fails because only ContentRating is listed.
		if (null != projection) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			// Check if all columns which are requested are available.
			if (!sColumnsAvailableFromContentProvider
					.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}
	}		

	static Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		//---- Note: No security checks here
		if (!callerIsSyncAdapter(uri)) {
			// Sync-adapter URIs bypass the check only here; queryItem checks whatever the flag
			// says.
			checkColumns(projection);
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("ContentModel");
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
				sortOrder);
		return c;
	}
	
	static Cursor queryItem(SQLiteDatabase db, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		checkColumns(projection);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("ContentModel");
		// ContentModel/42 adds _id=42, which the builder joins with AND to the caller's selection,
		// so the selection cannot reach other rows.
		qb.appendWhere("_id" + "=" + uri.getLastPathSegment());
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
				sortOrder);
		return c;
	}

	static Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) {
		// The uri argument is only logged; AhaContentProvider passes null for it.
		long id = db.insert("ContentModel", null, values);
		log("insert id = " + id
				+ ", for uri = " + uri);
		// -1 marks a failed insert and yields null; id 42 yields the path ContentModel/42.
		return ( -1 != id) ?  Uri.parse(ITEM_URI_PATH.replace("#", String.valueOf(id))) : null;
	}
	
	static int delete(SQLiteDatabase db, int uriCode, Uri uri, String selection, String[] selectionArgs) {
		int rowsDeleted = 0;
		if (uriCode == DIR_URI_CODE) {
			rowsDeleted = db.delete("ContentModel", selection, selectionArgs);
		} else if (uriCode == ITEM_URI_CODE) {
			String pathSeg = uri.getLastPathSegment();
			// An empty or null selection deletes by id alone and ignores selectionArgs; a
			// non-empty one is put in parentheses so its own OR terms stay inside the _id
			// restriction.
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = db.delete("ContentModel", "_id"
						+ "=" + pathSeg, null);
			} else {
				rowsDeleted = db.delete("ContentModel",
						"_id" + "=" + pathSeg + " and ("
								+ selection + ")", selectionArgs);
			}
		}
		// Zero here means either no row matched or the code was neither 110 nor 120.
		log("Delete rowsDeleted = " + rowsDeleted);
		return rowsDeleted;
	}	

	static int update(SQLiteDatabase db, int uriCode, Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
       int rowsUpdated = 0;
        if (uriCode == DIR_URI_CODE) {
            rowsUpdated = db.update("ContentModel", values, selection, selectionArgs);
        } else if (uriCode == ITEM_URI_CODE) {
            String pathSeg = uri.getLastPathSegment();
            // Same id-plus-selection rule as delete; values are written only to rows that pass
            // both conditions.
            if (TextUtils.isEmpty(selection)) {
                rowsUpdated = db.update("ContentModel", values, "_id" + "=" + pathSeg, null);
            } else {
                rowsUpdated = db.update("ContentModel", values, "_id" + "=" + pathSeg
                        + " and (" + selection + ")", selectionArgs);
            }
        }
		log("update rowsUpdated = " + rowsUpdated);
        return rowsUpdated;
	}
	
	private static void log(String msg)
	{
	}

}
