package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.TwoByOneBannerList;

/**
 * DAO for the TwoByOneList table; all callers share the single Instance.
 */
public class TwoByOneListDao extends SyncableDao<TwoByOneBannerList> implements IDbConstants {
	/// TAG for logging
	private static final String TAG = "TwoByOneListDao";

	/// <var>DEBUG</var> Should debug be displayed  
	private static final boolean DEBUG = false; 

	/**
	 * Write debug message in the log  
	 * @param aMsg Log message
	 */
	private static void log(final String aMsg) {
	}

	/* ********************************************************************************************
	 * 
	 *  Constants for data definitions for getting or creating database
	 *  
	 * ********************************************************************************************/
	public       static final String TWO_BY_ONE_LIST_TABLE                = "TwoByOneList";
	public       static final String COLUMN_Description                   = "Description";
	public       static final String COLUMN_SeeAllURL                     = "SeeAllUrl";	
	private      static final String COLUMN_WidgetBannerType              ="WidgetBannerType";
	
	private      static final String TABLE_NAME                         = TWO_BY_ONE_LIST_TABLE;

	/**
	 * The first five columns are the sync state columns shared by SyncableDao tables. A new column
	 * needs to be added here, in COLUMN_NAME_ARRAY, in asContentValues and in asModel.
	 */
	private      static final String SQL_CREATE                         =
	"create table " + TABLE_NAME + " ("
	+ "_id integer primary key autoincrement"
	+ ", RestStatus text default 'atRest'"
	+ ", IsTransacting integer default 0"
	+ ", HasBeenRetrievedFromServer integer default 0"
	+ ", IsBeingDeleted integer default 0"
	+ ", ServerKey text"
	+ ", SubHeader text"
	+ ", WidgetNameId text"
	+ ", " + COLUMN_Description + " text"
	+ ", " + COLUMN_SeeAllURL + " text"
	+ ", " + COLUMN_WidgetBannerType + " text"
	+ ");";

	/** create TwoByOneList table */
	public		 static final String	SQL_TWO_BY_ONE_LIST_TABLE_v01			= SQL_CREATE;


	/** SQL select clause by row id */
	public		 static final String 	WHERE_ROWID_EQUALS						= "_id = ? ";  
	/** SQL select clause on the ServerKey */
	public		 static final String  	WHERE_CATEGORY_PATH					= "ServerKey = ?";

	/** Column names of the TwoByOneList table */
	public		 static final String[]	COLUMN_NAME_ARRAY						= { "_id", "RestStatus", "IsTransacting",
			"HasBeenRetrievedFromServer", "IsBeingDeleted", "ServerKey", "SubHeader", "WidgetNameId",
			COLUMN_Description, COLUMN_SeeAllURL, COLUMN_WidgetBannerType };

	/**
	 * Shared instance used by TwoByOneListManager and other callers.
	 */
	public		 static final TwoByOneListDao	Instance						= new TwoByOneListDao();

	/* ********************************************************************************************
	 * 
	 *  Implementation for the abstract methods
	 *  
	 * ********************************************************************************************/

	/**
	 * @return a non-null set of column names, i.e. COLUMN_*, mandatory for these table events.  
	 */
	@Override
	public String[] getColumnNameArray () {
		return COLUMN_NAME_ARRAY;
	}

	/**
	 * @return the TABLE_NAME
	 */
	@Override
	public String getTableName () {
		return TABLE_NAME;
	}

	/**
	 * Call the SQL_CREATE to create the TwoByOneBannerList instance by a SQLiteDatabase
	 * @param aDatabase  Instance of SQLiteDatabase
	 */
	@Override
	public void onCreate ( final SQLiteDatabase aDatabase) {
		aDatabase.execSQL(SQL_CREATE);
	}

	/**
	 * Drop the table, if it exists, and call onCreate to re-create a new table
	 * @param aDatabase  Instance of SQLiteDatabase
	 * @param aOldVersion  
	 * @param aNewVersion
	 */
	@Override
	public void onUpgrade ( final SQLiteDatabase aDatabase,
			final int aOldVersion,
			final int aNewVersion) {
		// Every upgrade, whatever the versions, drops the table, so all stored banner lists are
		// lost and the empty table is recreated.
		aDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(aDatabase);
	}

	/**
	 * Convert the TwoByOneBannerList instance into a ContentValues
	 * @param aTwoByOneBannerList  Instance of TwoByOneBannerList
	 * @return ContentValues for the TwoByOneBannerList
	 */
	@Override
	public ContentValues asContentValues (final TwoByOneBannerList aTwoByOneBannerList) {
		// The superclass fills the sync state columns; only this table's own columns are added
		// here.
		ContentValues values = super.asContentValues(aTwoByOneBannerList);
		values.put("ServerKey", aTwoByOneBannerList.getServerKey());
		values.put("WidgetNameId", aTwoByOneBannerList.getWidgetNameId());
		values.put(COLUMN_WidgetBannerType, aTwoByOneBannerList.getBannerType());
		values.put(COLUMN_Description, aTwoByOneBannerList.getDescription());
		values.put(COLUMN_SeeAllURL, aTwoByOneBannerList.getSeeAllURL());
		return values;
	}

	/**
	 * Convert the Cursor into a TwoByOneBannerList
	 * @param aCrs  Instance of Cursor
	 * @return TwoByOneBannerList for the Cursor
	 */
	@Override
	public TwoByOneBannerList asModel (final Cursor aCrs) {
		// The superclass maps the base columns. With a null cursor the bare model comes back
		// without this table's fields.
		TwoByOneBannerList bannerList = super.asModel(new TwoByOneBannerList(), aCrs); 
		if (aCrs != null) {
			// getColumnIndex finds these columns because fetchByKey queries with
			// COLUMN_NAME_ARRAY.
			bannerList.setServerKey(aCrs.getString(aCrs.getColumnIndex("ServerKey"))); 
			bannerList.setWidgetNameId(aCrs.getString(aCrs.getColumnIndex("WidgetNameId")));
			bannerList.setBannerType(aCrs.getString(aCrs.getColumnIndex(COLUMN_WidgetBannerType)));
			bannerList.setDescription(aCrs.getString(aCrs.getColumnIndex(COLUMN_Description)));
			bannerList.setSeeAllURL(aCrs.getString(aCrs.getColumnIndex(COLUMN_SeeAllURL)));
		}
		return bannerList;
	}

	/* ********************************************************************************************
	 * 
	 *  Implementation for the CRUD methods, that create, read, update, or delete (i.e. CRUD) data 
	 *  in the database. 
	 * ********************************************************************************************/

	/**
	 * Query the database for a TwoByOneBannerList by its ServerKey
	 * @param aKey the ServerKey 
	 * @return a Cursor object or null;  close if not null.
	 */
	private Cursor fetchByKey (final String aKey) throws SQLException {
		Cursor cursor  = null;
		String selection = WHERE_CATEGORY_PATH;
		SQLiteDatabase db = getDatabase(); 
		// The key is bound as a query argument, not concatenated into the SQL.
		String[] selectionArgs = new String[] {aKey};
		cursor = db.query(getTableName(),
				getColumnNameArray(),
				selection, 		  
				selectionArgs, 
				null,
				null,
				null,
				null);
		// An empty result is closed and turned into null, so callers only need a null check. The
		// returned cursor is already on its first row.
		if (cursor != null) {
			// If several rows share a key, only the first row is used.
			if (! cursor.moveToFirst()) {
				cursor.close();
				cursor = null;
			}
		}
		return cursor;  
	}

	/**
	 * Query the database for a TwoByOneBannerList by its ServerKey 
	 * @param aKey The ServerKey of the TwoByOneBannerList 
	 * @return a TwoByOneBannerList object or null.
	 */
	public TwoByOneBannerList getByKey (final String aKey) {
		TwoByOneBannerList TwoByOneBannerList = null; 
		Cursor cursor = null;
		// A SQLException is logged and null is returned, so a failed query looks the same as a
		// missing key.
		try {
			cursor = fetchByKey (aKey);
			if (cursor != null) {
				TwoByOneBannerList = asModel(cursor);
			}
		} catch (SQLException ex) {
			ALog.e(TAG,"",ex); 
		} finally {
			// Safe to close here because asModel has already copied the values out of the cursor.
			if (cursor != null) {cursor.close();}
		}
		return TwoByOneBannerList;
	}
}
