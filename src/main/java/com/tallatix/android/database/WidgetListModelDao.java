/*
 * Keeps WidgetListModel records in a SQLite table of sync-state columns plus a ServerKey, and
 * fetches one record by that key. onCreate creates the table and inserts one seed row whose
 * RestStatus is 'getting', and onUpgrade drops and recreates it, so an upgrade leaves only that
 * seed row. asContentValues and asModel start from the inherited SyncableDao conversion and add
 * ServerKey.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.WidgetListModel;

public class WidgetListModelDao extends SyncableDao<WidgetListModel> implements IDbConstants {
    private static final String TAG = WidgetListModelDao.class.getSimpleName();

    // data model constants
    public static final String WIDGET_LIST_MODEL_TABLE = "WidgetListModel";
    @Override
    public String getTableName() {
        return WIDGET_LIST_MODEL_TABLE;
    }

    public static final String[] COLUMN_NAME_ARRAY = {
        "_id",
        "RestStatus",
        "IsTransacting",
        "HasBeenRetrievedFromServer",
        "IsBeingDeleted",
        "ServerKey"
        };

    // init
    public static final WidgetListModelDao Instance = new WidgetListModelDao();

    @Override
    public String[] getColumnNameArray() { return COLUMN_NAME_ARRAY; }

    /**
     * New rows start with RestStatus 'atRest' and the three flag columns at 0 unless an insert
     * gives other values.
     */
    private static final String SQL_CREATE = "create table " + WIDGET_LIST_MODEL_TABLE + " ("
            + "_id integer primary key autoincrement, "
            + "RestStatus text default 'atRest', "
            + "IsTransacting integer default 0, "
            + "HasBeenRetrievedFromServer integer default 0, "
            + "IsBeingDeleted integer default 0, "
            + "ServerKey text);";

    public static final String SQL_WIDGET_LIST_MODEL_TABLE_v01 = SQL_CREATE;

    private static final String SQL_POPULATE = "insert into " + WIDGET_LIST_MODEL_TABLE + " ( "
            + "ServerKey, "
            + "RestStatus"
            + " )  values ( 'CategoriesPage?categoryPath=home', 'getting' );";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
        // Runs after the create so the table exists; the seed row gets its _id from autoincrement
        // and its flags from the defaults.
        db.execSQL(SQL_POPULATE);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + WIDGET_LIST_MODEL_TABLE);
        onCreate(db);
    }

    @Override
    public ContentValues asContentValues(WidgetListModel obj) {
        ContentValues vals = super.asContentValues(obj);

        vals.put( "ServerKey", obj.getServerKey() );

        return vals;
    }

    @Override
    public WidgetListModel asModel(final Cursor cur) {

        WidgetListModel obj = super.asModel(new WidgetListModel(), cur);
        
        if( null != cur ) {
            // ServerKey is looked up by name, so its position in the projection does not matter.
            int col = cur.getColumnIndex( "ServerKey");
            obj.setServerKey(cur.getString(col));
        }

        return obj;
    }

    private Cursor fetchByKey(String key) throws SQLException {
        String[] whereArgs = { key };
        Cursor ret = getDatabase().query( getTableName(), getColumnNameArray(), "ServerKey = ?", whereArgs, null, null, null, null );
        // An empty result is closed and turned into null, so callers test for null; with several
        // matching rows the cursor rests on the first.
        if( null != ret && !ret.moveToFirst() ) { ret.close(); ret = null; } // no result
        return ret;
    }
    
    public WidgetListModel getByKey( String key ) {
        WidgetListModel ret = null;
        Cursor cur = null;
        try {
            cur = fetchByKey(key);
            // null is returned when no row has the key or the query throws, and the cursor is
            // closed in finally in both cases.
            if( null != cur ) {
                ret = asModel(cur);
            }
        } catch( SQLException sqle ) {
            ALog.e(TAG,"", sqle);
        } finally {
            if( null != cur ) { cur.close(); }
        }
        
        return ret;
    }
    private static void log(String msg) {
    }

}
