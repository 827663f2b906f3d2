/*
 * Maps StationDetail models to and from rows of a SQLite table, and looks up or updates rows by
 * the pair of category path and station id. The schema string, COLUMN_NAME_ARRAY, asContentValues
 * and asModel must all name the same columns. asContentValues writes each station column by name,
 * asModel reads it back by name from a cursor built with COLUMN_NAME_ARRAY as its projection, so a
 * column added in one place has to be added in all four. onCreate builds the table from the
 * schema; onUpgrade drops it and builds it again. Lookups open and close their own cursor and
 * return one model or null.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tallatix.model.StationDetail;

public class StationDetailDao extends SyncableDao<StationDetail> implements IDbConstants {
	private static final String TAG = StationDetailDao.class.getSimpleName();
	/**
	 * Writes only while DEBUG is true; since DEBUG is a false compile-time constant, calls produce
	 * no output as it stands.
	 */
	private static void log(String msg) {
		if(DEBUG) Log.d(TAG, msg);
	}

	private static final boolean DEBUG = false;
	
	private static final String TABLE_NAME = "StationDetail";
	public static final String STATION_DETAIL_TABLE = TABLE_NAME;

	public static final String COLUMN_Name = "Name";
	public static final String COLUMN_Priority = "Priority";
	public static final String COLUMN_StationId = "StationId";
	public static final String COLUMN_StationDescription = "StationDescription";
	public static final String COLUMN_IsExplicit = "IsExplicit";
	public static final String COLUMN_IsDisabled = "IsDisabled";
	public static final String COLUMN_Region = "Region";
	public static final String COLUMN_SubHeader = "SubHeader";
	public static final String COLUMN_IsUserPreset = "IsUserPreset";
	public static final String COLUMN_CategoryPath = "CategoryPath";
	public static final String COLUMN_PublisherName = "PublisherName";
	public static final String COLUMN_IsDeletable = "IsDeletable";
	public static final String COLUMN_Highlight = "Highlight";
	public static final String COLUMN_Languages = "Languages";
	public static final String COLUMN_StationTitleShort = "StationTitleShort";
	public static final String COLUMN_LogoSmallUrl = "LogoSmallUrl";
	/**
	 * The constant's name ends in Url but the stored column is StationHomePage, so SQL and cursor
	 * lookups should go through the constant rather than a spelled-out name.
	 */
	public static final String COLUMN_StationHomePageUrl = "StationHomePage";
	public static final String COLUMN_PartnerLogoUrl = "PartnerLogoUrl";
	public static final String COLUMN_ContentType = "ContentType";
	/**
	 * Unlike the other columns, this name starts with a lowercase letter; code that spells the
	 * name out must match it exactly.
	 */
	public static final String COLUMN_StationGroup = "stationGroup";
	public static final String COLUMN_ContentUrl = "ContentUrl";
	public static final String COLUMN_Tags = "Tags";
	

	/**
	 * _id is an autoincrement primary key, and the four bookkeeping columns before the station
	 * columns have defaults ('atRest' or 0). An insert that leaves them out still gets a defined
	 * state. Flags are integer columns defaulting to 0, which asModel reads as false.
	 */
	private static final String SQL_CREATE = "create table " + TABLE_NAME + " (_id integer primary key autoincrement, "
		+ "RestStatus text default 'atRest', "
		+ "IsTransacting integer default 0, "
		+ "HasBeenRetrievedFromServer integer default 0, "
		+ "IsBeingDeleted integer default 0, "

		+ COLUMN_Name + " text, "
		+ COLUMN_Priority + " integer default 0, "
		+ COLUMN_StationId + " text, "
		+ COLUMN_StationDescription + " text, "
		+ COLUMN_IsExplicit + " integer default 0, "
		+ COLUMN_IsDisabled + " integer default 0, "
		+ COLUMN_Region + " text, "
		+ COLUMN_SubHeader + " text, "
		+ COLUMN_IsUserPreset + " integer default 0, "
		+ COLUMN_CategoryPath + " text, "
		+ COLUMN_PublisherName + " text, "
		+ COLUMN_IsDeletable + " integer default 0, "
		+ COLUMN_Highlight + " text, "
		+ COLUMN_Languages + " text, "
		+ COLUMN_StationTitleShort + " text, "
		+ COLUMN_LogoSmallUrl + " text, "
		+ COLUMN_StationHomePageUrl + " text, "
		+ COLUMN_PartnerLogoUrl + " text, "
		+ COLUMN_ContentType + " text, "
		+ COLUMN_StationGroup + " text, "
		+ COLUMN_ContentUrl + " text, "
		+ COLUMN_Tags + " text);";
	

	public static final String SQL_CREATE_STATION_DETAIL_TABLE_v02 = SQL_CREATE;

	/**
	 * Projection for every query in this class; asModel finds columns with getColumnIndex, which
	 * returns -1 for a name left out of this array.
	 */
	public static final String[] COLUMN_NAME_ARRAY = { 
		"_id",
		"RestStatus", 
		"IsTransacting",
		"HasBeenRetrievedFromServer",
		"IsBeingDeleted",

		COLUMN_Name,
		COLUMN_Priority,
		COLUMN_StationId,
		COLUMN_StationDescription,
		COLUMN_IsExplicit,
		COLUMN_IsDisabled,
		COLUMN_Region,
		COLUMN_SubHeader,
		COLUMN_IsUserPreset,
		COLUMN_CategoryPath,
		COLUMN_PublisherName,
		COLUMN_IsDeletable,
		COLUMN_Highlight,
		COLUMN_Languages,
		COLUMN_StationTitleShort,
		COLUMN_LogoSmallUrl,
		COLUMN_StationHomePageUrl,
		COLUMN_PartnerLogoUrl,
		COLUMN_ContentType,
		COLUMN_StationGroup,
		COLUMN_ContentUrl,
		COLUMN_Tags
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
		// Ignores both version numbers: any upgrade drops the table and recreates it empty, so all
		// stored station details are lost.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}

	@Override
	public ContentValues asContentValues(StationDetail tuple) {
		// Starts from the superclass values and adds every station column. The boolean flags are
		// put as Boolean, which SQLite stores as 1 or 0; asModel turns them back into booleans.
		ContentValues contentValues = super.asContentValues(tuple);
		contentValues.put(COLUMN_Name, tuple.getName());
		contentValues.put(COLUMN_Priority, tuple.getPriority());
		contentValues.put(COLUMN_StationId, tuple.getStationId());
		contentValues.put(COLUMN_StationDescription, tuple.getStationDescription());
		contentValues.put(COLUMN_IsExplicit, tuple.isExplicit());
		contentValues.put(COLUMN_IsDisabled, tuple.isDisabled());
		contentValues.put(COLUMN_Region, tuple.getRegion());
		contentValues.put(COLUMN_SubHeader, tuple.getSubHeader());
		contentValues.put(COLUMN_IsUserPreset, tuple.isUserPreset());
		contentValues.put(COLUMN_CategoryPath, tuple.getCategoryPath());
		contentValues.put(COLUMN_PublisherName, tuple.getPublisherName());
		contentValues.put(COLUMN_IsDeletable, tuple.isDeletable());
		contentValues.put(COLUMN_Highlight, tuple.getHighlight());
		contentValues.put(COLUMN_Languages, tuple.getLanguages());
		contentValues.put(COLUMN_StationTitleShort, tuple.getStationTitleShort());
		contentValues.put(COLUMN_LogoSmallUrl, tuple.getLogoSmallUrl());
		contentValues.put(COLUMN_StationHomePageUrl, tuple.getStationHomePageUrl());
		contentValues.put(COLUMN_PartnerLogoUrl, tuple.getPartnerLogoUrl());
		contentValues.put(COLUMN_ContentType, tuple.getContentType());
		contentValues.put(COLUMN_StationGroup, tuple.getStationGroup());
		contentValues.put(COLUMN_ContentUrl, tuple.getContentUrl());
		contentValues.put(COLUMN_Tags, tuple.getTags());
		return contentValues;
	}

	@Override
	public StationDetail asModel(Cursor cursor) {
		StationDetail stationDetail = new StationDetail();
		// The superclass call fills the shared fields first. The null check below guards only the
		// station columns, so a null cursor yields whatever super.asModel returned.
		stationDetail = super.asModel(stationDetail, cursor);
		if(null != cursor) {
			stationDetail.setName(cursor.getString(cursor.getColumnIndex(COLUMN_Name)));
			stationDetail.setPriority(cursor.getInt(cursor.getColumnIndex(COLUMN_Priority)));
			stationDetail.setStationId(cursor.getString(cursor.getColumnIndex(COLUMN_StationId)));
			stationDetail.setStationDescription(cursor.getString(cursor.getColumnIndex(COLUMN_StationDescription)));
			// Any nonzero integer becomes true, so a stored 1 reads as true and 0 as false.
			stationDetail.setIsExplicit(0 != cursor.getInt(cursor.getColumnIndex(COLUMN_IsExplicit)));
			stationDetail.setIsDisabled(0 != cursor.getInt(cursor.getColumnIndex(COLUMN_IsDisabled)));
			stationDetail.setRegion(cursor.getString(cursor.getColumnIndex(COLUMN_Region)));
			stationDetail.setSubHeader(cursor.getString(cursor.getColumnIndex(COLUMN_SubHeader)));
			stationDetail.setIsUserPreset(0 != cursor.getInt(cursor.getColumnIndex(COLUMN_IsUserPreset)));
			stationDetail.setCategoryPath(cursor.getString(cursor.getColumnIndex(COLUMN_CategoryPath)));
			stationDetail.setPublisherName(cursor.getString(cursor.getColumnIndex(COLUMN_PublisherName)));
			stationDetail.setIsDeletable(0 != cursor.getInt(cursor.getColumnIndex(COLUMN_IsDeletable)));
			stationDetail.setHighlight(cursor.getString(cursor.getColumnIndex(COLUMN_Highlight)));
			stationDetail.setLanguages(cursor.getString(cursor.getColumnIndex(COLUMN_Languages)));
			stationDetail.setStationTitleShort(cursor.getString(cursor.getColumnIndex(COLUMN_StationTitleShort)));
			stationDetail.setLogoSmallUrl(cursor.getString(cursor.getColumnIndex(COLUMN_LogoSmallUrl)));
			stationDetail.setStationHomePageUrl(cursor.getString(cursor.getColumnIndex(COLUMN_StationHomePageUrl)));
			stationDetail.setPartnerLogoUrl(cursor.getString(cursor.getColumnIndex(COLUMN_PartnerLogoUrl)));
			stationDetail.setContentType(cursor.getString(cursor.getColumnIndex(COLUMN_ContentType)));
			stationDetail.setStationGroup(cursor.getString(cursor.getColumnIndex(COLUMN_StationGroup)));
			stationDetail.setContentUrl(cursor.getString(cursor.getColumnIndex(COLUMN_ContentUrl)));
			stationDetail.setTags(cursor.getString(cursor.getColumnIndex(COLUMN_Tags)));
		}
		return stationDetail;
	}

	/**
	 * Two placeholders bound in order: the category path first, then the station id.
	 */
	public static final String WHERE_CATEGORY_PATH_AND_STATION_ID = COLUMN_CategoryPath + " = ? and " + COLUMN_StationId + " = ? ";

	/**
	 * Returns a row id on success and -1 otherwise. An id of -1 marks a model not yet stored, so
	 * it is inserted through create and create's result is returned. Otherwise the row is found by
	 * category path and station id, not by _id. For example, a model with id 42 whose key matches
	 * exactly one row returns 42. If no row or more than one row matches, -1 is returned.
	 */
	public long updateByKey(StationDetail tuple) {
		long result = -1;
		if (tuple.getId() == -1) { // if row doesn't exist in db, do insert instead
			result = this.create(tuple);
		} else {
			String[] whereArgs = new String[] { tuple.getCategoryPath(), tuple.getStationId() };
			// The count from update must be exactly 1 for the model's own id to be returned.
			result = 1 == getDatabase().update(getTableName(), asContentValues(tuple), WHERE_CATEGORY_PATH_AND_STATION_ID, whereArgs) ? tuple.getId() : -1;
		}
		return result;
	}
	
	/**
	 * Returns a cursor already positioned on the first matching row, or null when nothing matches.
	 * An empty cursor is closed here, so callers only close a non-null result, and they own that
	 * cursor.
	 */
	private Cursor fetchByCategoryPathAndStationId(String categoryPath, String stationId) throws SQLException {
		Cursor result = null;
		String[] selectionArgs = new String[] { categoryPath, stationId };
		result = getDatabase().query(getTableName(), getColumnNameArray(), WHERE_CATEGORY_PATH_AND_STATION_ID, selectionArgs, null, null, null, null);
		if (result != null) {
			if (!result.moveToFirst()) {
				result.close();
				result = null;
			}
		}
		return result;	
	}	

	/**
	 * Returns the first matching row as a model, or null when none matches. It also returns null
	 * when the query throws SQLException, which is logged. The finally block closes the cursor on
	 * every path. No order is given to the query, so if several rows share the key, which one is
	 * returned is not fixed.
	 */
	public StationDetail getByCategoryPathAndStationId(String categoryPath, String stationId) {
		StationDetail result = null;
		Cursor cursor = null;
		try {
			cursor = fetchByCategoryPathAndStationId(categoryPath, stationId);
			if (null != cursor) {
				result = asModel(cursor);
			}
		} catch (SQLException exception) {
			Log.e(TAG, "", exception);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * One shared instance, created when the class is loaded.
	 */
	public static final StationDetailDao Instance = new StationDetailDao();

}
