/*
 * Maps StationList models to and from rows of their own SQLite table and reads a single row back
 * by its ServerKey column. As with the other tables, the schema string, COLUMN_NAME_ARRAY,
 * asContentValues and asModel must name the same columns. ServerKey, SubHeader and WidgetNameId
 * are written as string literals in each of those places rather than as constants, so renaming one
 * means editing every copy. onUpgrade drops and recreates the table, discarding stored lists.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationList;

public class StationListDao extends SyncableDao<StationList> implements IDbConstants {
	private static final String TAG = StationListDao.class.getSimpleName(); 
	private static void log(String msg) {
		if(DEBUG) ALog.d(TAG, msg);
	}
	
	private static final boolean DEBUG = false;
	
	private static final String TABLE_NAME = "StationList";
	public static final String STATION_LIST_TABLE = TABLE_NAME;

	public static final String COLUMN_TotalCount = "TotalCount";
	public static final String COLUMN_BaseStationUrl = "BaseStationUrl";
	public static final String COLUMN_MoreStationDataUrl = "MoreStationDataUrl";
	public static final String COLUMN_MoreStationPageUrl = "MoreStationPageUrl";
	public static final String COLUMN_MoreStationText = "MoreStationText";
	

	/**
	 * TotalCount is declared without a default, unlike the integer flag columns, and ServerKey
	 * carries no uniqueness constraint.
	 */
	private static final String SQL_CREATE = "create table " + TABLE_NAME + " (_id integer primary key autoincrement, "
		+ "RestStatus text default 'atRest', "
		+ "IsTransacting integer default 0, "
		+ "HasBeenRetrievedFromServer integer default 0, "
		+ "IsBeingDeleted integer default 0, "
		+ "ServerKey text, "
		+ "SubHeader text, "
		+ COLUMN_BaseStationUrl + " text, "		
		+ COLUMN_MoreStationText + " text, "		
		+ COLUMN_MoreStationPageUrl + " text, "		
		+ COLUMN_MoreStationDataUrl + " text, "		
		+ COLUMN_TotalCount + " integer, "
		+ "WidgetNameId text);";
	
	public static final String SQL_STATION_LIST_TABLE_v01 = SQL_CREATE;

	/**
	 * Same order as the schema; the trailing comma after the last entry is legal in a Java array
	 * initializer. fetchByKey uses this as its projection.
	 */
	public static final String[] COLUMN_NAME_ARRAY = { 
		"_id",
		"RestStatus", 
		"IsTransacting",
		"HasBeenRetrievedFromServer",
		"IsBeingDeleted",
		"ServerKey", 
		"SubHeader", 
		COLUMN_BaseStationUrl, 
		COLUMN_MoreStationText, 
		COLUMN_MoreStationPageUrl, 
		COLUMN_MoreStationDataUrl, 
		COLUMN_TotalCount, 
		"WidgetNameId", 
	};

	@Override
	public String[] getColumnNameArray() {
		return COLUMN_NAME_ARRAY;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}


	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(SQL_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Every version change empties the table by dropping and recreating it.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}

	@Override
	public ContentValues asContentValues(StationList tuple) {
		// The superclass values come first, then the list's own columns are added under the same
		// names asModel reads.
		ContentValues contentValues = super.asContentValues(tuple);
		contentValues.put("ServerKey", tuple.getServerKey());
		contentValues.put("SubHeader", tuple.getSubHeader());
		contentValues.put(COLUMN_BaseStationUrl, tuple.getBaseStationURL());
		contentValues.put(COLUMN_MoreStationText, tuple.getMoreStationText());
		contentValues.put(COLUMN_MoreStationPageUrl, tuple.getMoreStationPageUrl());
		contentValues.put(COLUMN_MoreStationDataUrl, tuple.getMoreStationDataUrl());
		contentValues.put(COLUMN_TotalCount, tuple.getTotalCount());
		contentValues.put("WidgetNameId", tuple.getWidgetNameId());
		return contentValues;
	}

	@Override
	public StationList asModel(Cursor cursor) {
		StationList stationList = new StationList();
		// The superclass fills the shared fields before the null check; a null cursor skips only
		// the list columns below.
		stationList = super.asModel(stationList, cursor);
		if(null != cursor) {
			stationList.setServerKey(cursor.getString(cursor.getColumnIndex("ServerKey")));
			stationList.setSubHeader(cursor.getString(cursor.getColumnIndex("SubHeader")));
			stationList.setBaseStationUrl(cursor.getString(cursor.getColumnIndex(COLUMN_BaseStationUrl)));
			stationList.setMoreStationPageUrl(cursor.getString(cursor.getColumnIndex(COLUMN_MoreStationPageUrl)));
			stationList.setMoreStationText(cursor.getString(cursor.getColumnIndex(COLUMN_MoreStationText)));
			stationList.setMoreStationDataUrl(cursor.getString(cursor.getColumnIndex(COLUMN_MoreStationDataUrl)));
			stationList.setTotalCount(cursor.getInt(cursor.getColumnIndex(COLUMN_TotalCount)));
			stationList.setWidgetNameId(cursor.getString(cursor.getColumnIndex("WidgetNameId")));
		}
		return stationList;
	}

	/**
	 * Despite the constant's name, this clause compares the ServerKey column; getByKey binds its
	 * argument here.
	 */
	public static final String WHERE_CATEGORY_PATH = "ServerKey = ?";
	/**
	 * Compares _id with a value bound as a string argument.
	 */
	public static final String WHERE_ROWID_EQUALS = "_id = ? ";

	/**
	 * Positions the cursor on the first row whose ServerKey equals key. It closes and returns null
	 * when none matches, leaving callers to close only a non-null cursor.
	 */
	private Cursor fetchByKey(String key) throws SQLException {
		Cursor result = null;
		String[] selectionArgs = new String[] { key };
		result = getDatabase().query(getTableName(), getColumnNameArray(), WHERE_CATEGORY_PATH, selectionArgs, null, null, null, null);
		if (result != null) {
			if (!result.moveToFirst()) {
				result.close();
				result = null;
			}
		}
		return result;	
	}	

	/**
	 * Returns the first row with this ServerKey as a model, or null when none matches or the query
	 * throws SQLException, which is logged through ALog. The cursor is closed in finally whatever
	 * happens.
	 */
	public StationList getByKey(String key) {
		StationList result = null;
		Cursor cursor = null;
		try {
			cursor = fetchByKey(key);
			if (null != cursor) {
				result = asModel(cursor);
			}
		} catch (SQLException exception) {
			ALog.e(TAG, "", exception);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Single shared instance, built when the class loads.
	 */
	public static final StationListDao Instance = new StationListDao();
		
}
