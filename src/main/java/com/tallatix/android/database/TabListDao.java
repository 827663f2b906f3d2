/*
 * Stores TabList models in a SQLite table that combines the four sync columns from SyncableDao
 * with a server key, a page base URL, the active tab and a tab count. asContentValues and asModel
 * extend SyncableDao's mapping with these columns, and getByKey looks up a single list by server
 * key. A shared Instance is provided, and onUpgrade drops and recreates the table, losing its
 * rows.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.TabList;

public class TabListDao extends SyncableDao<TabList> implements IDbConstants {

    private static final String TAG = "TabListDao";

    private static final boolean DEBUG = false;

    public static final String COLUMN_PageBaseURL = "PageBaseURL";
    public static final String COLUMN_ACTIVETAB = "activeTab";
    public static final String COLUMN_TABS_COUNT = "tabsCount";

    /**
     * Despite its name, this filter matches the ServerKey column; fetchByKey binds the key to it.
     */
    public static final String WHERE_CATEGORY_PATH = "ServerKey" + " = ?";
    public static final String WHERE_ROWID_EQUALS = "_id" + " = ? ";

    public static final String TAB_LIST_TABLE = "TabList";
    private static final String TABLE_NAME = TAB_LIST_TABLE;

    /**
     * RestStatus defaults to 'atRest', so a row inserted without a status is not picked up by
     * SyncableDao's pending-work query.
     */
    private static final String SQL_CREATE = "create table "
            + TABLE_NAME
            + " ("
            + "_id" + " integer primary key autoincrement, "
            + "RestStatus" + " text default \'" + "atRest" + "\', "
            + "IsTransacting" + " integer default 0, "
            + "HasBeenRetrievedFromServer" + " integer default 0, "
            + "IsBeingDeleted" + " integer default 0, "
            + "ServerKey" + " text, "
            + COLUMN_PageBaseURL + " text, "
            + COLUMN_ACTIVETAB + " text, "
            + COLUMN_TABS_COUNT + " integer default 0"
            + ");";

    public static final String SQL_TAB_LIST_TABLE_v01 = SQL_CREATE;

    /**
     * Includes the four sync columns, so SyncableDao's asModel finds them in cursors from this
     * DAO's queries.
     */
    public static final String[] COLUMN_NAME_ARRAY = {"_id",
        "RestStatus",
        "IsTransacting",
        "HasBeenRetrievedFromServer",
        "IsBeingDeleted",
        "ServerKey",
        COLUMN_PageBaseURL,
        COLUMN_ACTIVETAB,
        COLUMN_TABS_COUNT};

    public static final TabListDao Instance = new TabListDao();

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
        // The full create statement is logged at info level each time the table is created.
        ALog.i(TAG, "SQL_CREATE:::" + SQL_CREATE);
        db.execSQL(SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    @Override
    public ContentValues asContentValues(TabList tabList) {
        // The sync columns come from SyncableDao; only this table's own columns are added here.
        ContentValues values = super.asContentValues(tabList);

        values.put("ServerKey", tabList.getServerKey());
        values.put(COLUMN_PageBaseURL, tabList.getPageBaseUrl());
        values.put(COLUMN_ACTIVETAB, tabList.getActiveTab());
        values.put(COLUMN_TABS_COUNT, tabList.getTabsCount());

        return values;
    }

    @Override
    public TabList asModel(Cursor cursor) {
        TabList tabList = null;
        TabList receivedValue = new TabList();
        // The cursor must contain all four columns below, because their indexes are used without
        // the -1 check the item DAOs make.
        tabList = super.asModel(receivedValue,  cursor);

        if (cursor != null) {
            tabList.setServerKey(cursor.getString(cursor.getColumnIndex("ServerKey")));
            tabList.setPageBaseUrl(cursor.getString(cursor.getColumnIndex(COLUMN_PageBaseURL)));
            tabList.setActiveTab(cursor.getString(cursor.getColumnIndex(COLUMN_ACTIVETAB)));
            tabList.setTabsCount(cursor.getInt(cursor.getColumnIndex(COLUMN_TABS_COUNT)));
        }

        return tabList;
    }

    private Cursor fetchByKey(String key) throws SQLException {
        Cursor cursor = null;

        String[] selectionArgs = new String[] { key };
        cursor = getDatabase().query(getTableName(), getColumnNameArray(), WHERE_CATEGORY_PATH, selectionArgs, null, null, null, null);
        if (null != cursor) {
            // An empty result is closed and turned into null, so callers test for null; otherwise
            // the cursor is left on the first row.
            if (!cursor.moveToFirst()) {
                cursor.close();
                cursor = null;
            }
        }

        return cursor;
    }

    public TabList getByKey(String key) {
        TabList result = null;
        Cursor foundCursor = null;
        try {
            foundCursor = fetchByKey(key);
            if (null != foundCursor) {
                // Only the first matching row is mapped; any other rows with the same key are
                // ignored.
                result = (asModel(foundCursor));
            }
        }
        catch (SQLException exception) {
            // Errors are logged, and null is returned just as when no row matches.
            ALog.e(TAG, "", exception);
        } finally {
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
