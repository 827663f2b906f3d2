/*
 * Stores WidgetListItem objects in a SQLite table, one row per item, tied to a parent list by
 * WidgetListId and ordered within it by ListIndex. onCreate builds the table and onUpgrade drops
 * and rebuilds it, losing every stored row. asContentValues and asModel convert between the model
 * and a row, with the inherited asModel run before the columns named here are read.
 * deleteByWidgetListId and getAllByWidgetListId act on every row of one parent list through the
 * inherited getDatabase.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.WidgetListItem;

import java.util.ArrayList;
import java.util.List;

public class WidgetListItemDao extends BaseDao<WidgetListItem> implements IDbConstants {
    private static final String TAG = WidgetListItemDao.class.getSimpleName();

    // data model constants
    public static final String WIDGET_LIST_ITEM_TABLE = "WidgetListItem";
    @Override
    public String getTableName() {
        return WIDGET_LIST_ITEM_TABLE;
    }

    /**
     * The _id, ListIndex and WidgetNameId columns have no constant and are spelled out in
     * SQL_CREATE, COLUMN_NAME_ARRAY, asContentValues and asModel, so renaming one means editing
     * each place.
     */
    public static final String COLUMN_WidgetListId ="WidgetListId";
    public static final String COLUMN_WidgetType ="WidgetType";
    public static final String COLUMN_Extra01 ="Extra01";
    public static final String COLUMN_Extra02 ="Extra02";
    public static final String COLUMN_Extra03 ="Extra03";
    public static final String COLUMN_Extra04 ="Extra04";
    public static final String COLUMN_Extra05 ="Extra05";

    /**
     * Projection for fetchAllByWidgetListId; asModel finds columns by name, so this order need not
     * match SQL_CREATE, but a column left out here is never set on the model.
     */
    public static final String[] COLUMN_NAME_ARRAY = {
        "_id",
        COLUMN_WidgetListId,
        "ListIndex",
        COLUMN_WidgetType,
        COLUMN_Extra01,
        COLUMN_Extra02,
        COLUMN_Extra03,
        COLUMN_Extra04,
        COLUMN_Extra05,
        "WidgetNameId"
        };

    // init
    public static final WidgetListItemDao Instance = new WidgetListItemDao();

    @Override
    public String[] getColumnNameArray() { return COLUMN_NAME_ARRAY; }

    public static final String WHERE_ROWID_EQUALS = "_id = ? ";
    /**
     * The ? placeholder is bound from whereArgs, so the id travels as a parameter, not as part of
     * the SQL text.
     */
    public static final String WHERE_WIDGET_LIST_ID = COLUMN_WidgetListId + " = ?";
    public static final String WHERE_WIDGET_LIST_ID_AND_INDEX = COLUMN_WidgetListId + " = ? and ListIndex = ?";

    /**
     * A row inserted without WidgetListId or ListIndex gets 0 for each, the text columns stay
     * null, and SQLite assigns _id.
     */
    private static final String SQL_CREATE = "create table " + WIDGET_LIST_ITEM_TABLE + " ("
            + "_id integer primary key autoincrement, "
            + COLUMN_WidgetListId + " integer default 0, "
            + "ListIndex integer default 0, "
            + COLUMN_WidgetType + " text, "
            + COLUMN_Extra01 + " text, "
            + COLUMN_Extra02 + " text, "
            + COLUMN_Extra03 + " text, "
            + COLUMN_Extra04 + " text, "
            + COLUMN_Extra05 + " text, "
            + "WidgetNameId text);";

    public static final String SQL_CREATE_WIDGET_LIST_ITEM_TABLE_v01 = SQL_CREATE;

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
    }
    
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // oldVersion and newVersion are not consulted: any upgrade drops the table with all its
        // rows and recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + WIDGET_LIST_ITEM_TABLE);
        onCreate(db);
    }

    public ContentValues asContentValues(WidgetListItem obj) {
        // _id is not put here, so an insert of these values lets SQLite assign the key; the
        // model's index is stored as ListIndex.
        ContentValues vals = new ContentValues();

        vals.put( COLUMN_WidgetListId, obj.getWidgetListId() );
        vals.put( "ListIndex", obj.getIndex() );
        vals.put( COLUMN_WidgetType, obj.getWidgetType() );
        vals.put( COLUMN_Extra01, obj.getExtra01() );
        vals.put( COLUMN_Extra02, obj.getExtra02() );
        vals.put( COLUMN_Extra03, obj.getExtra03() );
        vals.put( COLUMN_Extra04, obj.getExtra04() );
        vals.put( COLUMN_Extra05, obj.getExtra05() );
        vals.put( "WidgetNameId", obj.getWidgetNameId());

        return vals;
    }

    public WidgetListItem asModel(final Cursor cur) {
        WidgetListItem obj = super.asModel(new WidgetListItem(), cur);
        

        // If the base conversion hands back null, that null is returned as is.
        if( null != cur && null != obj) {

            // getColumnIndex gives -1 when the cursor lacks the column, so each field is set only
            // if the query projected it and otherwise keeps what the base conversion left.
            int col = cur.getColumnIndex( COLUMN_WidgetListId );
            if( -1 != col ) { obj.setWidgetListId( cur.getLong(col)); }

            col = cur.getColumnIndex( "ListIndex" );
            if( -1 != col ) { obj.setIndex( cur.getInt(col)); }

            col = cur.getColumnIndex(COLUMN_WidgetType);
            if( -1 != col ) { obj.setWidgetType( cur.getString(col)); }

            col = cur.getColumnIndex(COLUMN_Extra01);
            if( -1 != col ) { obj.setExtra01(cur.getString(col)); }

            col = cur.getColumnIndex(COLUMN_Extra02);
            if( -1 != col ) { obj.setExtra02(cur.getString(col)); }

            col = cur.getColumnIndex(COLUMN_Extra03);
            if( -1 != col ) { obj.setExtra03(cur.getString(col)); }

            col = cur.getColumnIndex(COLUMN_Extra04);
            if( -1 != col ) { obj.setExtra04(cur.getString(col)); }

            col = cur.getColumnIndex(COLUMN_Extra05);
            if( -1 != col ) { obj.setExtra05(cur.getString(col)); }

            col = cur.getColumnIndex( "WidgetNameId");
            if( -1 != col ) { obj.setWidgetNameId( cur.getString(col)); }
        }

        return obj;
    }

    public boolean deleteByWidgetListId( long widgetListId ) {
        // The id is bound as its decimal text; true means at least one row was removed, false that
        // the list had no items.
        String rowId = String.valueOf( widgetListId );
        String[] whereArgs = { rowId };
        int rowsDeleted = getDatabase().delete( getTableName(), WHERE_WIDGET_LIST_ID, whereArgs );
        return (rowsDeleted > 0);
    }

    private Cursor fetchAllByWidgetListId( long widgetListId, String orderBy ) {
        String senderId = String.valueOf(widgetListId);
        String[] whereArgs = { senderId };
        return getDatabase().query( getTableName(), getColumnNameArray(), WHERE_WIDGET_LIST_ID, whereArgs, null, null, orderBy );
    }

    /**
     * returns a List of the given child objects for the given parent id
     */
    public List<WidgetListItem> getAllByWidgetListId( long widgetListId ) {
        // Rows arrive in ascending ListIndex order, so items stored with indexes 2, 0, 1 come back
        // as 0, 1, 2.
        List<WidgetListItem> list = new ArrayList<WidgetListItem>();
        Cursor cur = null;
        try {
            cur = fetchAllByWidgetListId( widgetListId, "ListIndex" );
            if( null != cur ) {
                while( cur.moveToNext() ) {
                    WidgetListItem obj = asModel(cur);
                    list.add(obj);
                }
            }
        } catch( SQLException sqle ) {
            // A query failure is logged and the items read so far, possibly none, are returned
            // instead of throwing; finally closes the cursor on every path.
            ALog.e(TAG,"", sqle);
        } finally {
            if( null != cur ) { cur.close(); }
        }
        return list;
    }

    private static void log(String msg) {
    }

}
