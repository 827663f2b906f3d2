/*
 * Stores StationListItem models in one SQLite table and reads them back, building on BaseDao.
 * asContentValues turns a model into column values for insert, and asModel reverses it by first
 * applying BaseDao's mapping and then copying each column the cursor has. getAllByStationListId
 * queries one list's rows ordered by ListIndex, maps each row and closes the cursor, while
 * deleteByStationListId removes every row of a list. The shared Instance is what
 * StationListManager uses to rewrite a list's items. onUpgrade drops and recreates the table, so
 * stored items do not survive a schema version change.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationListItem;

import java.util.ArrayList;
import java.util.List;

public class StationListItemDao extends BaseDao<StationListItem> implements IDbConstants {

	private static final String TAG = "StationListItemDao";

	private static final boolean DEBUG = false;

	public static final String COLUMN_StationListId = "StationListId";
	public static final String COLUMN_ListIndex = "ListIndex";
	public static final String COLUMN_StationId = "StationId";
	public static final String COLUMN_Priority = "Priority";
	public static final String COLUMN_IsDisabled = "IsDisabled";
	public static final String COLUMN_IsUserPreset = "IsUserPreset";
	public static final String COLUMN_IsExplicit = "IsExplicit";
	public static final String COLUMN_ShortStationInfo = "ShortStationInfo";
	public static final String COLUMN_Nearby = "Nearby";
	public static final String COLUMN_StationQueryString = "StationQueryString";
	public static final String COLUMN_StationLogoSmallUrl = "logoSmallUrl";
	public static final String COLUMN_Highlight = "Highlight";

	/**
	 * Two placeholders, bound in order: the list id, then the position within that list.
	 */
	public static final String WHERE_STATION_LIST_ID_AND_INDEX = COLUMN_StationListId + " = ? and " + COLUMN_ListIndex + " = ?";
    public static final String WHERE_STATION_LIST_ID = COLUMN_StationListId + " = ?";
    public static final String WHERE_ROWID_EQUALS = "_id" + " = ? ";

	public static final String STATION_LIST_ITEM_TABLE = "StationListItem";
	private static final String TABLE_NAME = STATION_LIST_ITEM_TABLE;

	/**
	 * Boolean fields are stored as integers defaulting to 0, and "Name" is spelled as a literal
	 * here and in COLUMN_NAME_ARRAY, asContentValues and asModel, so renaming it means changing
	 * all four places together.
	 */
	private static final String SQL_CREATE = "create table "
            + STATION_LIST_ITEM_TABLE
            + " ("
            + "_id" + " integer primary key autoincrement, "
            + COLUMN_StationListId + " integer default 0, "
            + COLUMN_ListIndex + " integer default 0, "
            + "Name" + " text, "
            + COLUMN_StationId + " text, "
            + COLUMN_Priority + " integer default 0, "
            + COLUMN_IsDisabled + " integer default 0, "
            + COLUMN_IsUserPreset + " integer default 0, "
            + COLUMN_IsExplicit + " integer default 0, "
            + COLUMN_ShortStationInfo + " text, "
            + COLUMN_Nearby + " integer default 0, "
            + COLUMN_StationQueryString + " text, "
            + COLUMN_StationLogoSmallUrl + " text, "
            + COLUMN_Highlight + " text"
            + ");";

    public static final String SQL_CREATE_STATION_DETAIL_TABLE_v01 = SQL_CREATE;

	/**
	 * Projection passed to every query here; each name must exist in the table or the query fails,
	 * but asModel finds columns by name, so their order does not affect mapping.
	 */
	public static final String[] COLUMN_NAME_ARRAY = {"_id",
		COLUMN_StationListId,
		COLUMN_ListIndex,
		"Name",
		COLUMN_StationId,
		COLUMN_Priority,
        COLUMN_IsDisabled,
        COLUMN_IsUserPreset,
        COLUMN_IsExplicit,
		COLUMN_ShortStationInfo,
        COLUMN_Nearby,
        COLUMN_StationQueryString,
        COLUMN_StationLogoSmallUrl,
        COLUMN_Highlight};

    /**
     * Single shared instance; StationListManager reaches the table only through it.
     */
    public static final StationListItemDao Instance = new StationListItemDao();

	@Override
	public String getTableName() {
		if (DEBUG) {
			log("getTableName");
		}
		return TABLE_NAME;
	}

	@Override
	public String[] getColumnNameArray() {
		return COLUMN_NAME_ARRAY;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every row is discarded whatever oldVersion and newVersion are, then the empty table is
        // recreated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);

	}

	@Override
	public ContentValues asContentValues(StationListItem listItem) {
		ContentValues values = new ContentValues();

		// No _id is put, so SQLite's autoincrement assigns the row id on insert.
		values.put(COLUMN_StationListId, listItem.getStationListId());
		values.put(COLUMN_ListIndex, listItem.getIndex());
		values.put("Name", listItem.getName());
		values.put(COLUMN_StationId, listItem.getStationId());
		values.put(COLUMN_Priority, listItem.getPriority());
		// Booleans are put as Boolean and stored by SQLite as 1 or 0, which asModel turns back
		// into true or false with != 0.
		values.put(COLUMN_IsDisabled, listItem.isDisabled());
        values.put(COLUMN_IsUserPreset, listItem.isUserPreset());
        values.put(COLUMN_IsExplicit, listItem.isExplicit());
		values.put(COLUMN_ShortStationInfo, listItem.getShortStationInfo());
        values.put(COLUMN_Nearby, listItem.getNearby());
        values.put(COLUMN_StationQueryString, listItem.getStationQueryString());
        values.put(COLUMN_StationLogoSmallUrl, listItem.getStationLogoSmallUrl());
        values.put(COLUMN_Highlight, listItem.getHighlight());

		return values;
	}

	@Override
	public StationListItem asModel(Cursor cursor) {
		StationListItem stationListItem = null;

		StationListItem receivedValue = new StationListItem();
		// BaseDao fills its own fields first; the result is checked for null below before the item
		// columns are applied.
		stationListItem = super.asModel(receivedValue,  cursor);

		// A column is copied only when getColumnIndex finds it (not -1), so a cursor with a
		// narrower projection leaves those fields at the new model's defaults.
		if (cursor != null && stationListItem != null) {
			int index = cursor.getColumnIndex(COLUMN_StationListId);
			if (-1 != index) {
				stationListItem.setStationListId(cursor.getLong(index));
			}

			index = cursor.getColumnIndex(COLUMN_ListIndex);
			if (-1 != index) {
				stationListItem.setIndex(cursor.getInt(index));
			}

			index = cursor.getColumnIndex("Name");
			if (-1 != index) {
				stationListItem.setName(cursor.getString(index));
			}

			index = cursor.getColumnIndex(COLUMN_StationId);
			if (-1 != index) {
				stationListItem.setStationId(cursor.getString(index));
			}

			index = cursor.getColumnIndex(COLUMN_Priority);
			if (-1 != index) {
				stationListItem.setPriority(cursor.getInt(index));
			}

			index = cursor.getColumnIndex(COLUMN_IsDisabled);
			if (-1 != index) {
				// A stored 1 gives true and 0 gives false; any other non-zero value also gives
				// true.
				stationListItem.setIsDisabled(cursor.getInt(index) != 0);
			}

            index = cursor.getColumnIndex(COLUMN_IsUserPreset);
            if (-1 != index) {
                stationListItem.setIsUserPreset(cursor.getInt(index) != 0);
            }

            index = cursor.getColumnIndex(COLUMN_IsExplicit);
            if (-1 != index) {
                stationListItem.setIsExplicit(cursor.getInt(index) != 0);
            }

			index = cursor.getColumnIndex(COLUMN_ShortStationInfo);
			if (-1 != index) {
				stationListItem.setShortStationInfo(cursor.getString(index));
			}

            index = cursor.getColumnIndex(COLUMN_Nearby);
            if (-1 != index) {
                stationListItem.setNearby(cursor.getInt(index));
            }

            index = cursor.getColumnIndex(COLUMN_StationQueryString);
            if (-1 != index) {
                stationListItem.setStationQueryString(cursor.getString(index));
            }

            index = cursor.getColumnIndex(COLUMN_StationLogoSmallUrl);
            if (-1 != index) {
                stationListItem.setStationLogoSmallUrl(cursor.getString(index));
            }

            index = cursor.getColumnIndex(COLUMN_Highlight);
            if (-1 != index) {
                stationListItem.setHighlight(cursor.getString(index));
            }
		}

		return stationListItem;
	}

	public boolean deleteByStationListId(long stationListId) {
        if (DEBUG) {
            log("deleteByStationListId stationListId = " + stationListId);
        }

        boolean b = false;
        // The id is bound as text, for example 42 becomes "42", and SQLite compares it against the
        // integer column.
        String[] args = new String[] { String.valueOf(stationListId)};
        int count = getDatabase().delete(
            getTableName(), WHERE_STATION_LIST_ID, args);
        // Returns false when the list had no items, which callers that delete before re-creating
        // can treat as normal.
        b = (count > 0);
        return b;
    }

	private Cursor fetchAllByStationListId(long stationListId, String sortOrder) {
		if (DEBUG) {
			log("fetchAllByStationListId stationListId = " + stationListId + " sortOder: " + sortOrder);
		}

		Cursor c = null;
		String[] selectionArgs = new String[] { String.valueOf(stationListId)};

		// sortOrder is the raw ORDER BY clause; grouping and having are not used.
		c = getDatabase().query(
			getTableName(), getColumnNameArray(), WHERE_STATION_LIST_ID, selectionArgs, null, null, sortOrder);

		return c;
	}

	public List<StationListItem> getAllByStationListId(long stationListId) {
		List<StationListItem> result = new ArrayList<StationListItem>();
		Cursor foundCursor = null;
		try {
			// Ordering by ListIndex returns items in the positions assigned when the list was
			// saved.
			foundCursor = fetchAllByStationListId(stationListId, COLUMN_ListIndex);
			if (null != foundCursor) {
				while (foundCursor.moveToNext()) {
					result.add(asModel(foundCursor));
				}
			}
		}
		catch (SQLException exception) {
			ALog.e(TAG, "", exception);
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (foundCursor != null) {
				foundCursor.close();
			}
		}
		return result;
	}

	/**
	 * Logging happens only when the compile-time DEBUG flag is true.
	 */
	private static void log(String string) {
		if (DEBUG) {
			ALog.d(TAG, string);
		}
	}
}
