package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.WidgetGroupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaseDao rather than SyncableDao, so these rows have no sync state columns. One row is
 * one widget at one position in a widget group.
 */
public class WidgetGroupItemDao extends BaseDao<WidgetGroupItem> implements IDbConstants {
	/// TAG for logging
	private static final String TAG = "WidgetGroupItemDao";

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
	public		 static final String 	WIDGET_GROUPS_ITEM_TABLE									= "WidgetGroupsItem";
	public		 static final String 	COLUMN_WidgetGroupId									= "WidgetGroupId";	
	public		 static final String 	COLUMN_WidgetType										= "WidgetType";
	/**
	 * Extra01 to Extra05 are generic text columns, filled from the model's matching getters.
	 */
	public		 static final String 	COLUMN_Extra01										    = "Extra01";	
	public		 static final String 	COLUMN_Extra02											= "Extra02";
	public		 static final String 	COLUMN_Extra03											= "Extra03";	
	public		 static final String 	COLUMN_Extra04									= "Extra04";	
	public		 static final String 	COLUMN_Extra05											= "Extra05";	

	private      static final String  TABLE_NAME												= WIDGET_GROUPS_ITEM_TABLE;
	/**
	 * ListIndex sets the read order; see getAllByWidgetListId.
	 */
	private      static final String  SQL_CREATE												= 
	"create table " + TABLE_NAME + " ("  
	+ "_id integer primary key autoincrement"
	+ ", " + COLUMN_WidgetGroupId +" integer default 0"
	+ ", ListIndex integer default 0"
	+ ", " + COLUMN_WidgetType + " text"
	+ ", " + COLUMN_Extra01 + " text"
	+ ", " + COLUMN_Extra02 + " text"
	+ ", " + COLUMN_Extra03 + " text"
	+ ", " + COLUMN_Extra04 + " text"
	+ ", " + COLUMN_Extra05 + " text"
	+ ", WidgetNameId text"
	+ ");";

	/** create WIDGET_GROUPS_ITEM_TABLE */
	public		 static final String	SQL_CREATE_WIDGET_GROUPS_ITEM_TABLE_v01			= SQL_CREATE;

	/** SQL select clause of the COLUMN_WidgetGroupId */
	public		 static final String 	WHERE_WIDGET_GROUPS_ID	      				= COLUMN_WidgetGroupId + " = ?";
	/** SQL select clause of the COLUMN_WidgetGroupId and the list index */
	public		 static final String 	WHERE_WIDGET_GROUPS_ID_AND_INDEX	      = COLUMN_WidgetGroupId + " = ? and ListIndex = ?";
	/** SQL select clause by row id */
	public		 static final String 	WHERE_ROWID_EQUALS	      			      = "_id = ? ";  

	/** Column names of the WidgetGroupsItem table */
	public      static final String[] COLUMN_NAME_ARRAY			      			  =  { "_id", COLUMN_WidgetGroupId, "ListIndex", COLUMN_WidgetType, COLUMN_Extra01, 
        COLUMN_Extra02, COLUMN_Extra03, COLUMN_Extra04, COLUMN_Extra05, "WidgetNameId"};
	
	public      static final WidgetGroupItemDao       Instance			          = new WidgetGroupItemDao();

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
	 * Call the SQL_CREATE_WIDGET_GROUPS_ITEM_TABLE to create the WidgetGroupItem instance by a SQLiteDatabase
	 * @param aDatabase  Instance of SQLiteDatabase
	 */
	@Override
	public void onCreate(final SQLiteDatabase aDatabase) {
		aDatabase.execSQL(SQL_CREATE_WIDGET_GROUPS_ITEM_TABLE_v01);
	}

	/**
	 * Drop the table, if it exists, and call onCreate to re-create a new table
	 * @param aDatabase  Instance of SQLiteDatabase
	 * @param aOldVersion  
	 * @param aNewVersion
	 */
	@Override
	public void onUpgrade (final SQLiteDatabase aDatabase,
			final int aOldVersion,
			final int aNewVersion) {
		aDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(aDatabase);
	}

	/**
	 * Convert the WidgetGroupItem instance into a ContentValues
	 * @param aWidgetGroupItem  Instance of WidgetGroupItem
	 * @return ContentValues for the WidgetGroupItem
	 */
	@Override
	public ContentValues asContentValues (final WidgetGroupItem aWidgetGroupItem) {
		// Built from scratch rather than from the superclass, so only the columns below are
		// written and _id is left to autoincrement.
		ContentValues values = new ContentValues();
		// The model's widget list id goes into the WidgetGroupId column, and asModel reads it back
		// into the same field.
		values.put(COLUMN_WidgetGroupId, aWidgetGroupItem.getWidgetListId());
		values.put("ListIndex", aWidgetGroupItem.getIndex());
		values.put(COLUMN_WidgetType, aWidgetGroupItem.getWidgetType());
		values.put(COLUMN_Extra01, aWidgetGroupItem.getExtra01());
		values.put(COLUMN_Extra02, aWidgetGroupItem.getExtra02());
		values.put(COLUMN_Extra03, aWidgetGroupItem.getExtra03());
		values.put(COLUMN_Extra04, aWidgetGroupItem.getExtra04());
		values.put(COLUMN_Extra05, aWidgetGroupItem.getExtra05());
		values.put("WidgetNameId", aWidgetGroupItem.getWidgetNameId());
		return values;
	}

	/**
	 * Convert the Cursor into a WidgetGroupItem
	 * @param aCrs  Instance of Cursor
	 * @return WidgetGroupItem for the Cursor
	 */
	@Override
	public WidgetGroupItem asModel (final Cursor aCrs) {
		WidgetGroupItem widgetGroup = super.asModel(new WidgetGroupItem(), aCrs);
		// A null cursor or a null base model is returned unchanged.
		if (aCrs == null || widgetGroup == null) {return widgetGroup;}
		int index;
		// Each column is mapped only if the cursor has it (getColumnIndex is not -1), so cursors
		// with fewer columns still map. Missing columns leave the model's defaults.
		if (-1 != (index = aCrs.getColumnIndex(COLUMN_WidgetGroupId))) {
			widgetGroup.setWidgetListId(aCrs.getLong(index));
		}
		if (-1 != (index = aCrs.getColumnIndex("ListIndex"))) {
			widgetGroup.setIndex(aCrs.getInt(index));
		}
		if (-1 != (index = aCrs.getColumnIndex(COLUMN_WidgetType))) {
			widgetGroup.setWidgetType(aCrs.getString(index));
		}
		if (-1 != (index = aCrs.getColumnIndex(COLUMN_Extra01))) {
			widgetGroup.setExtra01(aCrs.getString(index));
		}
		if (-1 != (index = aCrs.getColumnIndex(COLUMN_Extra02))) {
			widgetGroup.setExtra02(aCrs.getString(index));
		}
		if (-1 != (index = aCrs.getColumnIndex(COLUMN_Extra03))) {
			widgetGroup.setExtra03(aCrs.getString(index));
		}
		if (-1 != (index = aCrs.getColumnIndex(COLUMN_Extra04))) {
			widgetGroup.setExtra04(aCrs.getString(index));
		}
		if (-1 != (index = aCrs.getColumnIndex(COLUMN_Extra05))) {
			widgetGroup.setExtra05(aCrs.getString(index));
		}
		if (-1 != (index = aCrs.getColumnIndex("WidgetNameId"))) {
			widgetGroup.setWidgetNameId(aCrs.getString(index));
		}
			return widgetGroup;
	}

	/* ********************************************************************************************
	 * 
	 *  Implementation for the CRUD methods, that create, read, update, or delete (i.e. CRUD) data 
	 *  in the database. 
	 * ********************************************************************************************/
	 
	/**
	 * Delete all WidgetGroupItem entries of a widget group from the database.
	 * @param aWidgetGroupId the ID of the widget group whose items are to be deleted
	 * @return boolean true if any WidgetGroupItem is deleted from the WidgetGroupItem table
	 */
	public boolean deleteByWidgetListId(final long aWidgetGroupId) {
		// Returns true only if at least one row was removed. A group with no items gives false,
		// which is not an error.
		boolean isDeleted = false;
		String[] selectionArgs = new String[] {String.valueOf(aWidgetGroupId)};
		isDeleted = getDatabase().delete(getTableName(), WHERE_WIDGET_GROUPS_ID, selectionArgs) > 0;
		return isDeleted;
	}

	
	/* ********************************************************************************************
	 * 
	 *  Implementation for the query() methods, that return Cursor objects.
	 *   
	 * ********************************************************************************************/

	/**
	 * Query the database for all WidgetGroupItem of a widget group
	 * @param  aWidgetGroupId the ID of the widget group  
	 * @param  aOrderBy optional string of columns to order the results by or null
	 * @return a cursor or null; close if not null.
	 */
		private Cursor fetchAllByWidgetListId(final  long aWidgetGroupId, final  String aOrderBy) {
		// The returned cursor is not moved yet and the caller must close it; aOrderBy is passed as
		// the raw ORDER BY clause.
		SQLiteDatabase database = getDatabase();
		String selection = WHERE_WIDGET_GROUPS_ID;
		String[] selectionArgs = new String[] {String.valueOf(aWidgetGroupId)};
		Cursor cursor = database.query(getTableName(), getColumnNameArray(), selection, selectionArgs, null, null, aOrderBy);
		return cursor;
	}

	/* ********************************************************************************************
	 * 
	 *  Implementation for the getAll() methods, that return model objects.
	 *   
	 * ********************************************************************************************/

	
	/**
	 * @param  aWidgetGroupId return items that belong to the widget group with that identifier 
	 * @return found WidgetGroupItem items, ordered by list index, or an empty set
	 */
	public List<WidgetGroupItem> getAllByWidgetListId(final long aWidgetGroupId) {
		Cursor cursor = null;
		List<WidgetGroupItem> items = new ArrayList<WidgetGroupItem>();
		WidgetGroupItem item = null;
		try {
			// Ordering by ListIndex returns items in the order their indices were stored.
			cursor = fetchAllByWidgetListId(aWidgetGroupId, "ListIndex");
			if (cursor != null) {
				while (cursor.moveToNext()) { 
					item = asModel(cursor);
					items.add(item);
				}
			}
		} catch (SQLException eek) {
			ALog.e(TAG,"",eek);
		} finally {
			if (cursor != null) {cursor.close();}
		}
		return items;
	}
    
}
