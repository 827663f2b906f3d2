/*
 * Keeps the rows of the WidgetsPageListModel table, one per widgets page, each looked up by its
 * ServerKey. Each row also carries sync-state columns that SyncableDao converts. onCreate builds
 * the table and seeds one row for the home page. asContentValues and asModel add ServerKey on top
 * of the superclass conversions, and getByKey finds a row through fetchByKey, which returns a
 * cursor already on its first row, or null.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.WidgetsPageListModel;

/**
 * DAO for the WidgetsPageListModel table: sync state and ServerKey of a widgets page, whose pages
 * are rows of WidgetsPageListItemDao. Built like WidgetListModelDao.
 */
public class WidgetsPageModelDao extends SyncableDao<WidgetsPageListModel> implements IDbConstants {
    private static final String TAG = WidgetsPageModelDao.class.getSimpleName();

    // data model constants
    public static final String WIDGETS_PAGE_LIST_MODEL_TABLE = "WidgetsPageListModel";
    @Override
    public String getTableName() {
        return WIDGETS_PAGE_LIST_MODEL_TABLE;
    }

    /**
     * Only ServerKey is converted in this class; the other columns are left to the super calls in
     * asContentValues and asModel.
     */
    public static final String[] COLUMN_NAME_ARRAY = {
        "_id",
        "RestStatus",
        "IsTransacting",
        "HasBeenRetrievedFromServer",
        "IsBeingDeleted",
        "ServerKey"
        };

    // init
    public static final WidgetsPageModelDao Instance = new WidgetsPageModelDao();

    @Override
    public String[] getColumnNameArray() { return COLUMN_NAME_ARRAY; }

    /**
     * RestStatus defaults to 'atRest', and the three flags are integers that start at 0.
     */
    private static final String SQL_CREATE = "create table " + WIDGETS_PAGE_LIST_MODEL_TABLE + " ("
            + "_id integer primary key autoincrement, "
            + "RestStatus text default 'atRest', "
            + "IsTransacting integer default 0, "
            + "HasBeenRetrievedFromServer integer default 0, "
            + "IsBeingDeleted integer default 0, "
            + "ServerKey text);";

    /**
     * Seed row for the home page, as WidgetListModelDao and WidgetGroupsModelDao write theirs.
     */
    private static final String SQL_POPULATE = "insert into " + WIDGETS_PAGE_LIST_MODEL_TABLE + " ( "
            + "ServerKey, "
            + "RestStatus"
            + " )  values ( 'CategoriesPage?categoryPath=home', 'getting' );";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
        // Must follow the create statement. The seed row starts in 'getting' rather than the
        // default 'atRest', and its _id is assigned by autoincrement.
        db.execSQL(SQL_POPULATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discards every row, the seed included, and onCreate then writes the seed row again, so
        // after an upgrade only the home page row exists.
        db.execSQL("DROP TABLE IF EXISTS " + WIDGETS_PAGE_LIST_MODEL_TABLE);
        onCreate(db);
    }

    @Override
    public ContentValues asContentValues(WidgetsPageListModel obj) {
        // The superclass values come first, and ServerKey is added to them.
        ContentValues vals = super.asContentValues(obj);

        vals.put( "ServerKey", obj.getServerKey() );

        return vals;
    }

    @Override
    public WidgetsPageListModel asModel(final Cursor cur) {

        WidgetsPageListModel obj = super.asModel(new WidgetsPageListModel(), cur);

        if( null != cur ) {
            // Found by name. fetchByKey's projection is COLUMN_NAME_ARRAY, which includes
            // ServerKey.
            int col = cur.getColumnIndex( "ServerKey");
            obj.setServerKey(cur.getString(col));
        }

        return obj;
    }

    private Cursor fetchByKey(String key) throws SQLException {
        String[] whereArgs = { key };
        // No order is given, so if several rows shared a key, the first one SQLite returns would
        // be used.
        Cursor ret = getDatabase().query( getTableName(), getColumnNameArray(), "ServerKey = ?", whereArgs, null, null, null, null );
        // Leaves the cursor on its first row so that getByKey can read it directly. An empty
        // result is closed here and becomes null.
        if( null != ret && !ret.moveToFirst() ) { ret.close(); ret = null; } // no result
        return ret;
    }

    /**
     * Null when no row has the key.
     */
    public WidgetsPageListModel getByKey( String key ) {
        WidgetsPageListModel ret = null;
        Cursor cur = null;
        try {
            cur = fetchByKey(key);
            if( null != cur ) {
                ret = asModel(cur);
            }
        } catch( SQLException sqle ) {
            // A query failure is logged and gives null, the same as an unknown key.
            ALog.e(TAG,"", sqle);
        } finally {
            if( null != cur ) { cur.close(); }
        }
        return ret;
    }
}
