package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.WidgetGroupsModel;

/**
 * DAO for the WidgetGroupsModel table, which holds only sync state and ServerKey.
 */
public class WidgetGroupsModelDao extends SyncableDao<WidgetGroupsModel> implements IDbConstants {
	/// TAG for logging
	private static final String    TAG = "WidgetGroupsModelDao";

	/// <var>DEBUG</var> Should debug be displayed  
	private static final boolean   DEBUG = false;  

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


	private      static final String  TABLE_NAME										= "WidgetGroupsModel";
	public 		 static final String  WIDGET_GROUPS_MODEL_TABLE       					= TABLE_NAME;
	
	/**
	 * Sync state columns with defaults, then ServerKey; there are no content columns.
	 */
	private      static final String  SQL_CREATE									= 
		""
		+ "create table " + TABLE_NAME + " ("
		+ "_id integer primary key autoincrement"
		+ ", RestStatus text default 'atRest'"
		+ ", IsTransacting integer default 0"
		+ ", HasBeenRetrievedFromServer integer default 0"
		+ ", IsBeingDeleted integer default 0"
		+ ", ServerKey text"
		+ ");";

	/** create WidgetGroupsModel table */
 	public		 static final String	SQL_WIDGET_GROUPS_MODEL_TABLE_v01					= SQL_CREATE;

	/** Insert the initial home page row */
	private      static final String  SQL_POPULATE										= 
		"insert into "
		+ WIDGET_GROUPS_MODEL_TABLE
		+ " ( "
			+ "ServerKey"
			+ ", RestStatus"
		+ " ) "
		+ " values ( 'CategoriesPage?categoryPath=home', 'getting' );"
	;

	/**
	 * Must list the columns of SQL_CREATE, because fetchByKey queries with it and asModel reads
	 * ServerKey from it.
	 */
	public 		 static final String[]  COLUMN_NAME_ARRAY		   		          =  { "_id", "RestStatus", "IsTransacting", "HasBeenRetrievedFromServer", "IsBeingDeleted", "ServerKey"};
	
	public       static final  WidgetGroupsModelDao       Instance			          = new WidgetGroupsModelDao();
	

	/* ********************************************************************************************
	 * 
	 *  Implementation for the abstract methods
	 *  
	 * ********************************************************************************************/

	@Override
	public String[] getColumnNameArray () {
		return COLUMN_NAME_ARRAY;
	}

	@Override
	public String getTableName () {
		return TABLE_NAME;
	}

	/**
	 * Call the SQL_CREATE to create the WidgetGroupsModel table and populate it
	 * @param aDatabase  Instance of SQLiteDatabase
	 */
	@Override
	public void onCreate ( final SQLiteDatabase aDatabase) {
		aDatabase.execSQL(SQL_CREATE);
		// Must run after the create. Every new table starts with one row for this home key, with
		// RestStatus 'getting' instead of the 'atRest' default.
		aDatabase.execSQL(SQL_POPULATE);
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
		// Each upgrade drops all rows. onCreate then re-inserts the seed row, so only that row
		// remains.
		aDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(aDatabase);
	}

	/**
	 * Convert the WidgetGroupsModel into a ContentValues
	 * @param aWidgetGroupsModel  Instance of WidgetGroupsModel
	 * @return ContentValues for the WidgetGroupsModel
	 */
	@Override
	public ContentValues asContentValues (final WidgetGroupsModel aWidgetGroupsModel) {
		ContentValues values = super.asContentValues(aWidgetGroupsModel);
		values.put("ServerKey", aWidgetGroupsModel.getServerKey());   
		return values;
	}

	/**
	 * Convert the Cursor into a WidgetGroupsModel
	 * @param aCrs  Instance of Cursor
	 * @return WidgetGroupsModel for the Cursor
	 */
	@Override
	public WidgetGroupsModel asModel (final Cursor aCrs) {
		// The superclass maps the base columns. With a null cursor the bare model comes back
		// without ServerKey.
		WidgetGroupsModel WidgetGroupsModel = super.asModel(new WidgetGroupsModel(), aCrs);
		if (aCrs != null) {
			WidgetGroupsModel.setServerKey(aCrs.getString(aCrs.getColumnIndex("ServerKey"))); 
		}
		return WidgetGroupsModel;
	}

	/* ********************************************************************************************
	 * 
	 *  Implementation for the CRUD methods, that create, read, update, or delete (i.e. CRUD) data 
	 *  in the database. 
	 * ********************************************************************************************/

	/**
	 * Query the database for WidgetGroups by their ServerKey 
	 * @param aKey The ServerKey of the WidgetGroups 
	 * @return a Cursor object or null;  close if not null.
	 */
	private Cursor fetchByKey (final String aKey) throws SQLException {
		String selection = "ServerKey = ?";
		String[] selectionArgs = new String[] {aKey};
		Cursor cursor = getDatabase().query(getTableName(),
							getColumnNameArray(),
							selection, 		  
							selectionArgs, 
							null,
							null,
							null,
							null);
		// An empty result is closed and turned into null. Otherwise the cursor is on its first
		// row, and only that row is used when a key repeats.
		if (cursor != null) {
			if (! cursor.moveToFirst()) {
				cursor.close();
				cursor = null;
			}
		}   			  
		return cursor;
	}

	/**
	 * Query the database for WidgetGroups by ServerKey 
	 * @param aKey The ServerKey of the WidgetGroups 
	 * @return a WidgetGroups object or null.
	 */
	public WidgetGroupsModel getByKey (final String aKey) {
		WidgetGroupsModel WidgetGroupsModel = null; 
		Cursor cursor = null;
		// A SQLException is logged and null is returned, the same as a missing key. The cursor is
		// closed once asModel has copied its values.
		try {
			cursor = fetchByKey (aKey);
			if (cursor != null) {
				WidgetGroupsModel = asModel(cursor);
			}
		} catch (SQLException ex) {
			ALog.e(TAG,"",ex); 
		} finally {
			if (cursor != null) {cursor.close();}
		}
		return WidgetGroupsModel;
	}
}
