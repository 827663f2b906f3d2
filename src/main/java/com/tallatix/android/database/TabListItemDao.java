/*
 * Stores TabListItem models in one SQLite table: the parent list's id, the item's position, a
 * name, a query string and an image URL. asContentValues and asModel convert between models and
 * rows, asModel first applying BaseDao's mapping. getAllByTabListId returns one list's items
 * ordered by position and closes its cursor, while deleteByTabListId removes them all. A shared
 * Instance is provided, and onUpgrade drops and recreates the table, so stored items are lost on a
 * version change.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.TabListItem;

import java.util.ArrayList;
import java.util.List;

public class TabListItemDao extends BaseDao<TabListItem> implements IDbConstants {

    private static final String TAG = "TabListItemDao";

    private static final boolean DEBUG = false;

    public static final String COLUMN_TabListId = "TabListId";
    public static final String COLUMN_ListIndex = "ListIndex";
    public static final String COLUMN_Query = "Query";
    public static final String COLUMN_ImageUrl = "ImageUrl";


    /**
     * Two placeholders, bound in order: the parent list id, then the item's position.
     */
    public static final String WHERE_TAB_LIST_ID_AND_INDEX = COLUMN_TabListId + " = ? and " + COLUMN_ListIndex + " = ?";
    public static final String WHERE_TAB_LIST_ID = COLUMN_TabListId + " = ?";
    public static final String WHERE_ROWID_EQUALS = "_id" + " = ? ";

    public static final String TAB_LIST_ITEM_TABLE = "TabListItem";
    private static final String TABLE_NAME = TAB_LIST_ITEM_TABLE;

    /**
     * TabListId and ListIndex default to 0, so an item inserted without them belongs to list 0 at
     * position 0.
     */
    private static final String SQL_CREATE = "create table "
        + TAB_LIST_ITEM_TABLE
        + " ("
        + "_id" + " integer primary key autoincrement, "
        + COLUMN_TabListId + " integer default 0, "
        + COLUMN_ListIndex + " integer default 0, "
        + "Name" + " text, "
        + COLUMN_Query + " text, "
        + COLUMN_ImageUrl + " text"
        + ");";

    public static final String SQL_CREATE_TAB_DETAIL_TABLE_v01 = SQL_CREATE;

    /**
     * Projection used by fetchAllByTabListId; every name must exist in the table for the query to
     * run.
     */
    public static final String[] COLUMN_NAME_ARRAY = {"_id",
        COLUMN_TabListId,
        COLUMN_ListIndex,
        "Name",
        COLUMN_Query,
        COLUMN_ImageUrl};

    /**
     * Single shared instance used for all access to this table.
     */
    public static final TabListItemDao Instance = new TabListItemDao();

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
        // Existing items are discarded whatever the old and new versions are.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    @Override
    public ContentValues asContentValues(TabListItem listItem) {
        // No _id is put, so SQLite assigns it on insert through autoincrement.
        ContentValues values = new ContentValues();

        values.put(COLUMN_TabListId, listItem.getTabListId());
        values.put(COLUMN_ListIndex, listItem.getIndex());
        values.put("Name", listItem.getName());
        values.put(COLUMN_Query, listItem.getQuery());
        values.put(COLUMN_ImageUrl, listItem.getImageUrl());

        return values;
    }

    @Override
    public TabListItem asModel(Cursor cursor) {
        TabListItem tabListItem = null;

        TabListItem receivedValue = new TabListItem();
        // BaseDao's mapping runs first; the null check below guards against it returning no model.
        tabListItem = super.asModel(receivedValue,  cursor);

        // Each column is copied only when the cursor has it, so missing columns leave the model's
        // defaults.
        if (cursor != null && tabListItem != null) {
            int index = cursor.getColumnIndex(COLUMN_TabListId);
            if (-1 != index) {
                // The list id is read as a long to match the long passed to deleteByTabListId and
                // getAllByTabListId.
                tabListItem.setTabListId(cursor.getLong(index));
            }

            index = cursor.getColumnIndex(COLUMN_ListIndex);
            if (-1 != index) {
                tabListItem.setIndex(cursor.getInt(index));
            }

            index = cursor.getColumnIndex("Name");
            if (-1 != index) {
                tabListItem.setName(cursor.getString(index));
            }

            index = cursor.getColumnIndex(COLUMN_Query);
            if (-1 != index) {
                tabListItem.setQuery(cursor.getString(index));
            }

            index = cursor.getColumnIndex(COLUMN_ImageUrl);
            if (-1 != index) {
                tabListItem.setImageUrl(cursor.getString(index));
            }
        }

        return tabListItem;
    }

    public boolean deleteByTabListId(long tabListId) {
        if (DEBUG) {
            log("deleteByTabListId tabListId = " + tabListId);
        }

        boolean b = false;
        // The id is bound as text, for example 7 becomes "7", and compared against the integer
        // TabListId column.
        String[] args = new String[] { String.valueOf(tabListId)};
        int count = getDatabase().delete(
            getTableName(), WHERE_TAB_LIST_ID, args);
        // True when at least one item was removed; a list with no items gives false.
        b = (count > 0);
        return b;
    }

    private Cursor fetchAllByTabListId(long tabListId, String sortOrder) {
        if (DEBUG) {
            log("fetchAllByTabListId tabListId = " + tabListId + " sortOder: " + sortOrder);
        }

        Cursor c = null;
        String[] selectionArgs = new String[] { String.valueOf(tabListId)};

        // sortOrder becomes the ORDER BY clause of the query.
        c = getDatabase().query(
            getTableName(), getColumnNameArray(), WHERE_TAB_LIST_ID, selectionArgs, null, null, sortOrder);

        return c;
    }

    public List<TabListItem> getAllByTabListId(long tabListId) {
        List<TabListItem> result = new ArrayList<TabListItem>();
        Cursor foundCursor = null;
        try {
            // Ordering by ListIndex returns the items in their stored positions.
            foundCursor = fetchAllByTabListId(tabListId, COLUMN_ListIndex);
            if (null != foundCursor) {
                while (foundCursor.moveToNext()) {
                    result.add(asModel(foundCursor));
                }
            }
        }
        catch (SQLException exception) {
            // The error is logged rather than thrown, so the caller receives the rows read so far,
            // possibly none.
            ALog.e(TAG, "", exception);
        } finally {
            // Closing in finally releases the cursor whether or not reading succeeded.
            if (foundCursor != null) {
                foundCursor.close();
            }
        }
        return result;
    }

    private static void log(String string) {
        if (DEBUG) {
            ALog.d(TAG, string);
        }
    }
}
