/*
 * Serves the app's SQLite tables through the ContentProvider API by matching each incoming URI to
 * an integer code and handing the call to the static helper class that owns that table. attachInfo
 * records the authority the system assigned, rebuilds BASE_CONTENT_URI and refills the shared
 * static UriMatcher from every helper, so it has to run before any call that matches a URI. Each
 * query, insert, delete and update gets the shared database from AhaSQLiteOpenHelper and lets the
 * helper run the SQL. It then registers or sends change notifications on the same URI the caller
 * used. A URI the matcher does not know throws IllegalArgumentException.
 */
package com.tallatix.android.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.tallatix.IConstants;
import com.tallatix.android.database.AhaSQLiteOpenHelper;
import com.tallatix.android.database.IDbConstants;

/**
 * Routes each URI to the helper that owns its table. Every helper registers a directory code for
 * the whole table and an item code for one row by `_id`. The case labels below are the codes
 * those helpers register.
 */
public class AhaContentProvider extends ContentProvider implements IConstants, IDbConstants {
	private static final String TAG = "AhaContentProvider";
	private static final boolean DEBUG = false;
	/**
	 * Query-parameter name the helpers read in callerIsSyncAdapter; a URI carrying it set to true
	 * skips the projection check in a helper's directory query.
	 */
	public static final String CALLER_IS_SYNCADAPTER = "callerIsSyncAdapter";
	/**
	 * Default authority; attachInfo overwrites it with the authority from the provider info, and
	 * each helper reads it when it registers its paths.
	 */
	public static String AUTHORITY = "com.tallatix.android.app.originalprovider";
	/**
	 * Root URI each helper appends its table path to; a helper's CONTENT_URI is fixed from this
	 * value when that helper class is first initialized, so reassigning it later does not change a
	 * CONTENT_URI already built.
	 */
	static Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * Returns true without opening anything; the database is fetched from
	 * AhaSQLiteOpenHelper.Instance each time getDatabase is called.
	 */
	@Override
	public boolean onCreate()
	{
		//NOTE: Create and Open happen in Database Helper
		return true;
	}
	
	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		// The framework calls this before onCreate; the superclass call stores the context and
		// provider info before the authority is read from it.
		super.attachInfo(context, info);
		// Get the value the system picked.
		AUTHORITY = info.authority;
		BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);
		// make a new URI matcher so that it's rebuilt. This matcher
		// builds URIs with the necessary authority.
		sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Each addURIs call reads AUTHORITY, so the assignments above must come first; the codes
		// registered here are the case labels in every switch below, so a new table needs both an
		// addURIs call and cases in query, insert, delete and update.
		ContentModelCpHelper.addURIs(sURIMatcher);		
		StationModelCpHelper.addURIs(sURIMatcher);
		StationDetailCpHelper.addURIs(sURIMatcher);
		WidgetListModelCpHelper.addURIs(sURIMatcher);
		CategoryListCpHelper.addURIs(sURIMatcher);
		WidgetGroupsModelCpHelper.addURIs(sURIMatcher);
		WidgetsPageListModelCpHelper.addURIs(sURIMatcher);
	}
	
	/**
	 * Called for every routed operation; the database is taken from the helper singleton each time
	 * rather than held in a field here.
	 */
	static SQLiteDatabase getDatabase()
	{
		return AhaSQLiteOpenHelper.Instance.getDb();
	}
	
	/**
	 * Static and replaced in attachInfo; until then it holds no paths, so matching finds nothing.
	 */
	private static UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	@Override
	public String getType(Uri uri) {
        return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		// Directory codes run the helper's query over the whole table with the caller's selection;
		// item codes run queryItem, which adds an _id condition from the last path segment, e.g.
		// CategoryList/7 limits the rows to _id=7.
		switch (sURIMatcher.match(uri)) {
		case ContentModelCpHelper.DIR_URI_CODE:
			cursor = ContentModelCpHelper.query(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
			break;
		case ContentModelCpHelper.ITEM_URI_CODE:
			cursor = ContentModelCpHelper.queryItem(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
			break;
		case StationModelCpHelper.DIR_URI_CODE:
			cursor = StationModelCpHelper.query(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
			break;
		case StationModelCpHelper.ITEM_URI_CODE:
			cursor = StationModelCpHelper.queryItem(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
			break;
		case StationDetailCpHelper.DIR_URI_CODE:
			cursor = StationDetailCpHelper.query(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
			break;
		case StationDetailCpHelper.ITEM_URI_CODE:
			cursor = StationDetailCpHelper.queryItem(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
			break;	
		case WidgetListModelCpHelper.DIR_URI_CODE:
			cursor = WidgetListModelCpHelper.query(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
			break;
		case WidgetListModelCpHelper.ITEM_URI_CODE:
			cursor = WidgetListModelCpHelper.queryItem(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
			break;
		case CategoryListCpHelper.DIR_URI_CODE:
			cursor = CategoryListCpHelper.query(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
			break;
		case CategoryListCpHelper.ITEM_URI_CODE:
			cursor = CategoryListCpHelper.queryItem(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
			break;
		case WidgetGroupsModelCpHelper.DIR_URI_CODE:
			cursor = WidgetGroupsModelCpHelper.query(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
			break;
		case WidgetGroupsModelCpHelper.ITEM_URI_CODE:
			cursor = WidgetGroupsModelCpHelper.queryItem(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
			break;
		case WidgetsPageListModelCpHelper.DIR_URI_CODE:
			cursor = WidgetsPageListModelCpHelper.query(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
			break;
		case WidgetsPageListModelCpHelper.ITEM_URI_CODE:
			cursor = WidgetsPageListModelCpHelper.queryItem(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
			break;		
		default:
			// If the URI doesn't match any of the known patterns, throw an exception.
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Registers the cursor on the requested URI so that notifyChange on that same URI from
		// insert, delete or update reaches it; a null cursor from a helper is returned as is.
		if ((null != cursor)) {
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;		
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		// Directory and item codes both do a plain insert into the helper's table; the URI only
		// picks the table, so an item URI's id is ignored, the database assigns the new _id, and
		// the helper receives null for its uri parameter.
		switch (sURIMatcher.match(uri)) {
		case ContentModelCpHelper.DIR_URI_CODE:
			result = ContentModelCpHelper.insert(getDatabase(), null, values);
			break;
		case ContentModelCpHelper.ITEM_URI_CODE:
			result = ContentModelCpHelper.insert(getDatabase(), null, values);
			break;
		case StationModelCpHelper.DIR_URI_CODE:
			result = StationModelCpHelper.insert(getDatabase(), null, values);
			break;
		case StationModelCpHelper.ITEM_URI_CODE:
			result = StationModelCpHelper.insert(getDatabase(), null, values);
			break;
		case StationDetailCpHelper.DIR_URI_CODE:
			result = StationDetailCpHelper.insert(getDatabase(), null, values);
			break;
		case StationDetailCpHelper.ITEM_URI_CODE:
			result = StationDetailCpHelper.insert(getDatabase(), null, values);
			break;
		case WidgetListModelCpHelper.DIR_URI_CODE:
			result = WidgetListModelCpHelper.insert(getDatabase(), null, values);
			break;
		case WidgetListModelCpHelper.ITEM_URI_CODE:
			result = WidgetListModelCpHelper.insert(getDatabase(), null, values);
			break;
		case CategoryListCpHelper.DIR_URI_CODE:
			result = CategoryListCpHelper.insert(getDatabase(), null, values);
			break;
		case CategoryListCpHelper.ITEM_URI_CODE:
			result = CategoryListCpHelper.insert(getDatabase(), null, values);
			break;
		case WidgetGroupsModelCpHelper.DIR_URI_CODE:
			result = WidgetGroupsModelCpHelper.insert(getDatabase(), null, values);
			break;
		case WidgetGroupsModelCpHelper.ITEM_URI_CODE:
			result = WidgetGroupsModelCpHelper.insert(getDatabase(), null, values);
			break;
		case WidgetsPageListModelCpHelper.DIR_URI_CODE:
			result = WidgetsPageListModelCpHelper.insert(getDatabase(), null, values);
			break;
		case WidgetsPageListModelCpHelper.ITEM_URI_CODE:
			result = WidgetsPageListModelCpHelper.insert(getDatabase(), null, values);
			break;	
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// If the insert succeeded, the row ID exists.
		if (null != result) {
			// Notify observers that the data has changed.
			getContext().getContentResolver().notifyChange(uri, null);
		}		
		// Null when the helper's insert got -1 from the database, in which case nobody was
		// notified; otherwise the helper's item path for the new row, e.g. CategoryList/7 for id
		// 7.
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rowsDeleted = 0;
		// The code is kept and passed on because the directory and item cases reach the same
		// helper call, and the helper uses it to decide whether to limit the delete to one _id.
		int uriCode = sURIMatcher.match(uri);
        switch (uriCode) {
        case ContentModelCpHelper.DIR_URI_CODE:
        case ContentModelCpHelper.ITEM_URI_CODE:
    		rowsDeleted = ContentModelCpHelper.delete(getDatabase(), uriCode, uri, selection, selectionArgs);
            break;  
        case StationModelCpHelper.DIR_URI_CODE:
        case StationModelCpHelper.ITEM_URI_CODE:
    		rowsDeleted = StationModelCpHelper.delete(getDatabase(), uriCode, uri, selection, selectionArgs);
            break;  
        case StationDetailCpHelper.DIR_URI_CODE:
        case StationDetailCpHelper.ITEM_URI_CODE:
    		rowsDeleted = StationDetailCpHelper.delete(getDatabase(), uriCode, uri, selection, selectionArgs);
            break;                 
        case WidgetListModelCpHelper.DIR_URI_CODE:
        case WidgetListModelCpHelper.ITEM_URI_CODE:
    		rowsDeleted = WidgetListModelCpHelper.delete(getDatabase(), uriCode, uri, selection, selectionArgs);
            break;  
        case CategoryListCpHelper.DIR_URI_CODE:
        case CategoryListCpHelper.ITEM_URI_CODE:
    		rowsDeleted = CategoryListCpHelper.delete(getDatabase(), uriCode, uri, selection, selectionArgs);
            break;  
        case WidgetGroupsModelCpHelper.DIR_URI_CODE:
        case WidgetGroupsModelCpHelper.ITEM_URI_CODE:
    		rowsDeleted = WidgetGroupsModelCpHelper.delete(getDatabase(), uriCode, uri, selection, selectionArgs);
            break;  
        case WidgetsPageListModelCpHelper.DIR_URI_CODE:
        case WidgetsPageListModelCpHelper.ITEM_URI_CODE:
    		rowsDeleted = WidgetsPageListModelCpHelper.delete(getDatabase(), uriCode, uri, selection, selectionArgs);
            break;            	
        default:
            // If the URI doesn't match any of the known patterns, throw an exception.
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Only a delete that removed at least one row notifies, and only observers of the URI the
        // caller passed.
        if (rowsDeleted > 0) {
            // Notify observers that the data has changed.
            getContext().getContentResolver().notifyChange(uri, null);
        }		
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
        int rowsUpdated = 0;
        // Same routing as delete: the helper receives the code and turns an item URI into an _id
        // condition joined with AND to any caller selection.
        int uriCode = sURIMatcher.match(uri);
        switch (uriCode) {
        case ContentModelCpHelper.DIR_URI_CODE:
        case ContentModelCpHelper.ITEM_URI_CODE:
    		rowsUpdated = ContentModelCpHelper.update(getDatabase(), uriCode, uri, values, selection, selectionArgs);
            break;
        case StationModelCpHelper.DIR_URI_CODE:
        case StationModelCpHelper.ITEM_URI_CODE:
    		rowsUpdated = StationModelCpHelper.update(getDatabase(), uriCode, uri, values, selection, selectionArgs);
            break;
        case StationDetailCpHelper.DIR_URI_CODE:
        case StationDetailCpHelper.ITEM_URI_CODE:
    		rowsUpdated = StationDetailCpHelper.update(getDatabase(), uriCode, uri, values, selection, selectionArgs);
            break;            
        case WidgetListModelCpHelper.DIR_URI_CODE:
        case WidgetListModelCpHelper.ITEM_URI_CODE:
    		rowsUpdated = WidgetListModelCpHelper.update(getDatabase(), uriCode, uri, values, selection, selectionArgs);
            break;
        case CategoryListCpHelper.DIR_URI_CODE:
        case CategoryListCpHelper.ITEM_URI_CODE:
    		rowsUpdated = CategoryListCpHelper.update(getDatabase(), uriCode, uri, values, selection, selectionArgs);
            break;
        case WidgetGroupsModelCpHelper.DIR_URI_CODE:
        case WidgetGroupsModelCpHelper.ITEM_URI_CODE:
    		rowsUpdated = WidgetGroupsModelCpHelper.update(getDatabase(), uriCode, uri, values, selection, selectionArgs);
            break;
        case WidgetsPageListModelCpHelper.DIR_URI_CODE:
        case WidgetsPageListModelCpHelper.ITEM_URI_CODE:
    		rowsUpdated = WidgetsPageListModelCpHelper.update(getDatabase(), uriCode, uri, values, selection, selectionArgs);
            break;           	            
        default:
            // If the URI doesn't match any of the known patterns, throw an exception.
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Zero rows updated, including an item URI whose _id does not exist, sends no
        // notification.
        if (rowsUpdated > 0) {
            // Notify observers that the data has changed.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;		
	}

	private static void log(String msg)
	{
	}	
}
