/*
 * Stores WidgetListItem objects in a second SQLite table, WidgetListItemforGroup, with the parent
 * id and type kept under the columns WidgetListIdforGroup and WidgetTypeofGroup but read and
 * written through the same model fields as WidgetListItemDao. onCreate builds the table and
 * onUpgrade drops and rebuilds it, so an upgrade loses all rows. asContentValues and asModel
 * convert each item, the latter after the inherited asModel runs. deleteByWidgetListId and
 * getAllByWidgetListId act on every row of one parent id through the inherited getDatabase.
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

public class WidgetListItemForGroupDao extends BaseDao<WidgetListItem> implements IDbConstants {
    private static final String TAG = WidgetListItemForGroupDao.class.getSimpleName();

    // data model constants
    public static final String WIDGET_LIST_ITEM_TABLE = "WidgetListItemforGroup";
    @Override
    public String getTableName() {
        return WIDGET_LIST_ITEM_TABLE;
    }

    /**
     * These two names differ from the plain item table, while _id, ListIndex and WidgetNameId are
     * repeated as literals in SQL_CREATE, COLUMN_NAME_ARRAY, asContentValues and asModel.
     */
    public static final String COLUMN_WidgetListIdForGroup ="WidgetListIdforGroup";
    public static final String COLUMN_WidgetTypeOfGroup ="WidgetTypeofGroup";
    public static final String COLUMN_Extra01 ="Extra01";
    public static final String COLUMN_Extra02 ="Extra02";
    public static final String COLUMN_Extra03 ="Extra03";
    public static final String COLUMN_Extra04 ="Extra04";
    public static final String COLUMN_Extra05 ="Extra05";

    /**
     * Projection for fetchAllByWidgetListId; asModel finds each column by name, so a column
     * missing here simply stays unset on the model.
     */
    public static final String[] COLUMN_NAME_ARRAY = {
        "_id",
        COLUMN_WidgetListIdForGroup,
        "ListIndex",
        COLUMN_WidgetTypeOfGroup,
        COLUMN_Extra01,
        COLUMN_Extra02,
        COLUMN_Extra03,
        COLUMN_Extra04,
        COLUMN_Extra05,
        "WidgetNameId"
        };

    // init
    public static final WidgetListItemForGroupDao Instance = new WidgetListItemForGroupDao();

    @Override
    public String[] getColumnNameArray() { return COLUMN_NAME_ARRAY; }

    public static final String WHERE_ROWID_EQUALS = "_id = ? ";
    /**
     * The ? is bound from whereArgs, so the parent id is passed as a parameter instead of being
     * placed into the SQL text.
     */
    public static final String WHERE_WIDGET_LIST_ID = COLUMN_WidgetListIdForGroup + " = ?";
    public static final String WHERE_WIDGET_LIST_ID_AND_INDEX = COLUMN_WidgetListIdForGroup + " = ? and ListIndex = ?";

    /**
     * Inserts that omit the parent id or ListIndex store 0 for each, the text columns default to
     * null, and _id comes from autoincrement.
     */
    private static final String SQL_CREATE = "create table " + WIDGET_LIST_ITEM_TABLE + " ("
            + "_id integer primary key autoincrement, "
            + COLUMN_WidgetListIdForGroup + " integer default 0, "
            + "ListIndex integer default 0, "
            + COLUMN_WidgetTypeOfGroup + " text, "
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

        // The version numbers are ignored; every upgrade discards the table and its rows before
        // recreating it empty.
        db.execSQL("DROP TABLE IF EXISTS " + WIDGET_LIST_ITEM_TABLE);
        onCreate(db);
    }

    public ContentValues asContentValues(WidgetListItem obj) {
        ContentValues vals = new ContentValues();

        // The model's widgetListId and widgetType go into the group-specific columns; _id is not
        // put, so an insert of these values lets SQLite assign it.
        vals.put(COLUMN_WidgetListIdForGroup, obj.getWidgetListId() );
        vals.put( "ListIndex", obj.getIndex() );
        vals.put(COLUMN_WidgetTypeOfGroup, obj.getWidgetType() );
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
        

        // A null from the base conversion is passed through unchanged.
        if( null != cur && null != obj) {

            // -1 from getColumnIndex means the cursor lacks that column, so the field is left as
            // the base conversion set it.
            int col = cur.getColumnIndex(COLUMN_WidgetListIdForGroup);
            if( -1 != col ) { obj.setWidgetListId( cur.getLong(col)); }

            col = cur.getColumnIndex( "ListIndex" );
            if( -1 != col ) { obj.setIndex( cur.getInt(col)); }

            col = cur.getColumnIndex(COLUMN_WidgetTypeOfGroup);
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

    public boolean deleteByWidgetListId(long widgetListId) {
        // The id is bound as decimal text; the result is true only if one or more rows were
        // removed, false when none matched.
        String rowId = String.valueOf( widgetListId );
        String[] whereArgs = { rowId };
        int rowsDeleted = getDatabase().delete( getTableName(), WHERE_WIDGET_LIST_ID, whereArgs );
        return (rowsDeleted > 0);
    }

    private Cursor fetchAllByWidgetListId(long widgetListId, String orderBy) {
        String senderId = String.valueOf(widgetListId);
        String[] whereArgs = { senderId };
        return getDatabase().query( getTableName(), getColumnNameArray(), WHERE_WIDGET_LIST_ID, whereArgs, null, null, orderBy );
    }

    /**
     * returns a List of the given child objects for the given parent id
     */
    public List<WidgetListItem> getAllByWidgetListId(long widgetListId) {
        // Items are sorted by ascending ListIndex, so rows stored with indexes 3, 1, 2 are
        // returned as 1, 2, 3.
        List<WidgetListItem> list = new ArrayList<WidgetListItem>();
        Cursor cur = null;
        try {
            cur = fetchAllByWidgetListId(widgetListId, "ListIndex" );
            if( null != cur ) {
                while( cur.moveToNext() ) {
                    WidgetListItem obj = asModel(cur);
                    list.add(obj);
                }
            }
        } catch( SQLException sqle ) {
            // An SQLException is logged rather than thrown, so callers get whatever was read
            // before it, possibly an empty list; finally closes the cursor either way.
            ALog.e(TAG,"", sqle);
        } finally {
            if( null != cur ) { cur.close(); }
        }
        return list;
    }

    private static void log(String msg) {
    }

}
