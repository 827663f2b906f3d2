/*
 * Handles SQL for the CategoryList table on behalf of AhaContentProvider: addURIs registers the
 * table path with code 50 and the path with a trailing number with code 60, and the provider sends
 * each matched call to the method for that operation. Reads go through SQLiteQueryBuilder, writes
 * go straight to SQLiteDatabase, and each item operation narrows the rows to the _id in the URI's
 * last segment. Projections are checked against the four names in sAllColumns unless the directory
 * query comes from a URI flagged as a sync adapter.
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

public class CategoryListCpHelper implements IConstants, IDbConstants {
	private static final String TAG = "CategoryListCpHelper";
	private static final boolean DEBUG = false;
	private static final String DIR_URI_PATH = "CategoryList";
	public static final Uri CONTENT_URI = Uri.withAppendedPath(AhaContentProvider.BASE_CONTENT_URI, DIR_URI_PATH);
	static final int DIR_URI_CODE = 50;
	static final int ITEM_URI_CODE = 60;
	/**
	 * In a UriMatcher pattern # matches any number; insert also replaces it with the new row id to
	 * form the path it returns.
	 */
	private static final String ITEM_URI_PATH = DIR_URI_PATH + "/#";
	public static final String[] sAllColumns = {"_id", "ServerKey", "SubHeader", "PageBaseURL"};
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
        // Before Honeycomb the flag is not read and the result is false; from Honeycomb on, a
        // missing parameter or a value of false or 0 gives false and any other value true, e.g.
        // ?callerIsSyncAdapter=true returns true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                uri.getBooleanQueryParameter(AhaContentProvider.CALLER_IS_SYNCADAPTER, false) : false;
    }
    
    
	/**
	 * Validates that the given set of projection columns are all available from
	 * the CategoryList table. Throws an IllegalArgumentException if any are not.
	 * 
	 * @param projection
	 */
	private static void checkColumns(String[] projection) {
		// A null projection means all columns and passes; duplicate names collapse in the set, so
		// {"_id","_id"} passes while {"_id","Name"} throws.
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
			// Only this directory query skips the check for sync-adapter URIs; queryItem checks
			// every projection.
			checkColumns(projection);
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("CategoryList");
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
				sortOrder);
		return c;
	}
	
	static Cursor queryItem(SQLiteDatabase db, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		checkColumns(projection);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("CategoryList");
		// The row id comes from the URI text, e.g. CategoryList/12 adds _id=12, which the builder
		// joins with AND to the caller's selection.
		qb.appendWhere("_id" + "=" + uri.getLastPathSegment());
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
				sortOrder);
		return c;
	}

	static Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) {
		long id = db.insert("CategoryList", null, values);
		// db.insert returns -1 on failure, which becomes null so the provider sends no
		// notification; for id 12 the result is the path CategoryList/12.
		return (-1 != id) ? Uri.parse(ITEM_URI_PATH.replace("#", String.valueOf(id))) : null;
	}
	
	static int delete(SQLiteDatabase db, int uriCode, Uri uri, String selection, String[] selectionArgs) {
		int rowsDeleted = 0;
		if (uriCode == DIR_URI_CODE) {
			rowsDeleted = db.delete("CategoryList", selection, selectionArgs);
		} else if (uriCode == ITEM_URI_CODE) {
			String pathSeg = uri.getLastPathSegment();
			// With no caller selection only the id condition is used and selectionArgs are
			// dropped; otherwise the selection is wrapped in parentheses so an OR inside it, e.g.
			// a=1 or b=2, cannot widen the match beyond that _id.
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = db.delete("CategoryList", "_id"
						+ "=" + pathSeg, null);
			} else {
				rowsDeleted = db.delete("CategoryList",
						"_id" + "=" + pathSeg + " and ("
								+ selection + ")", selectionArgs);
			}
		}
		// Stays 0 for a code other than 50 or 60.
		return rowsDeleted;
	}	

	static int update(SQLiteDatabase db, int uriCode, Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
       int rowsUpdated = 0;
        if (uriCode == DIR_URI_CODE) {
            rowsUpdated = db.update("CategoryList", values, selection, selectionArgs);
        } else if (uriCode == ITEM_URI_CODE) {
            String pathSeg = uri.getLastPathSegment();
            // Same rule as delete: the id from the path is always required, and a caller selection
            // can only narrow it further.
            if (TextUtils.isEmpty(selection)) {
                rowsUpdated = db.update("CategoryList", values, "_id" + "=" + pathSeg, null);
            } else {
                rowsUpdated = db.update("CategoryList", values, "_id" + "=" + pathSeg
                        + " and (" + selection + ")", selectionArgs);
            }
        }
        return rowsUpdated;
	}
	
	private static void log(String msg)
	{
	}		

}
