/*
 * Maps WidgetsPageListItem objects to and from the rows of one SQLite table, where each row is
 * linked to a parent list row by WidgetsPageListId and placed within that list by ListIndex.
 * asContentValues and asModel convert in each direction. Both use the column names shared by
 * COLUMN_NAME_ARRAY, SQL_CREATE and the WidgetsPageListId filter, while BaseDao supplies the
 * database handle and the first part of asModel. Callers read a list's items in ListIndex order
 * with getAllByWidgetListId and remove them all at once with deleteByWidgetListId, through the
 * shared Instance.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.WidgetsPageListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the pages of a WidgetsPageListModel row, tied to it by WidgetsPageListId and ordered by
 * ListIndex. Built like WidgetListItemDao.
 */
public class WidgetsPageListItemDao extends BaseDao<WidgetsPageListItem> implements IDbConstants {
    /**
     * Tag for the log entry written when a query in getAllByWidgetListId fails.
     */
    private static final String TAG = WidgetsPageListItemDao.class.getSimpleName();

    // data model constants
    public static final String WIDGETS_PAGE_LIST_ITEM_TABLE = "WidgetsPageListItem";
    @Override
    public String getTableName() {
        return WIDGETS_PAGE_LIST_ITEM_TABLE;
    }

    /**
     * "_id", "ListIndex" and "WidgetNameId" have no constant and are written as literals in
     * several places, so renaming one of them means changing each of those places.
     */
    public static final String COLUMN_WidgetsPageListId ="WidgetsPageListId";
    public static final String COLUMN_WidgetType ="WidgetType";
    public static final String COLUMN_Extra01 ="Extra01";
    public static final String COLUMN_Extra02 ="Extra02";
    public static final String COLUMN_Extra03 ="Extra03";
    public static final String COLUMN_Extra04 ="Extra04";
    public static final String COLUMN_Extra05 ="Extra05";

    /**
     * Projection for queries. asModel finds each column by name, so this order does not have to
     * match SQL_CREATE.
     */
    public static final String[] COLUMN_NAME_ARRAY = {
        "_id",
        COLUMN_WidgetsPageListId,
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
    public static final WidgetsPageListItemDao Instance = new WidgetsPageListItemDao();

    @Override
    public String[] getColumnNameArray() { return COLUMN_NAME_ARRAY; }

    /**
     * One placeholder, filled by a whereArgs array that holds the parent id as a string.
     */
    public static final String WHERE_WIDGETS_PAGE_LIST_ID = COLUMN_WidgetsPageListId + " = ?";

    /**
     * The parent id and ListIndex default to 0, so a row inserted without them belongs to list 0
     * at position 0. The text columns may be null.
     */
    private static final String SQL_CREATE = "create table " + WIDGETS_PAGE_LIST_ITEM_TABLE + " ("
            + "_id integer primary key autoincrement, "
            + COLUMN_WidgetsPageListId + " integer default 0, "
            + "ListIndex integer default 0, "
            + COLUMN_WidgetType + " text, "
            + COLUMN_Extra01 + " text, "
            + COLUMN_Extra02 + " text, "
            + COLUMN_Extra03 + " text, "
            + COLUMN_Extra04 + " text, "
            + COLUMN_Extra05 + " text, "
            + "WidgetNameId text);";

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
    }

    /**
     * Ignores both version numbers: every upgrade drops all stored items and rebuilds an empty
     * table.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + WIDGETS_PAGE_LIST_ITEM_TABLE);
        onCreate(db);
    }

    /**
     * _id is not put, so an insert gets a fresh autoincrement id. The model's index is stored
     * under ListIndex, which is the column queries sort by.
     */
    public ContentValues asContentValues(WidgetsPageListItem obj) {
        ContentValues vals = new ContentValues();

        vals.put( COLUMN_WidgetsPageListId, obj.getWidgetsPageListId() );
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

    public WidgetsPageListItem asModel(final Cursor cur) {
        // BaseDao fills the fields it handles first, and this method then sets the rest.
        WidgetsPageListItem obj = super.asModel(new WidgetsPageListItem(), cur);

        if( null != cur && null != obj) {

            // Each lookup is checked against -1, so a cursor that lacks a column leaves that field
            // as it was after super.asModel.
            int col = cur.getColumnIndex( COLUMN_WidgetsPageListId );
            if( -1 != col ) { obj.setWidgetsPageListId( cur.getLong(col)); }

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

    /**
     * The method names follow WidgetListItemDao, which its callers share.
     */
    public boolean deleteByWidgetListId( long widgetsPageListId ) {
        String[] whereArgs = { String.valueOf( widgetsPageListId ) };
        // Removes every item of the list in one statement.
        int rowsDeleted = getDatabase().delete( getTableName(), WHERE_WIDGETS_PAGE_LIST_ID, whereArgs );
        // True once at least one row went. A list that already had no items gives false, which is
        // not an error.
        return (rowsDeleted > 0);
    }

    /**
     * The pages of the given WidgetsPageListModel row in ListIndex order; never null.
     */
    public List<WidgetsPageListItem> getAllByWidgetListId( long widgetsPageListId ) {
        // Created before the query so that the method returns an empty list, not null, when
        // nothing matches or the query fails.
        List<WidgetsPageListItem> list = new ArrayList<WidgetsPageListItem>();
        Cursor cur = null;
        try {
            String[] whereArgs = { String.valueOf(widgetsPageListId) };
            // Sorted by ListIndex ascending. SQLite leaves the order of rows with equal ListIndex
            // unspecified.
            cur = getDatabase().query( getTableName(), getColumnNameArray(), WHERE_WIDGETS_PAGE_LIST_ID, whereArgs, null, null, "ListIndex" );
            if( null != cur ) {
                while( cur.moveToNext() ) {
                    list.add(asModel(cur));
                }
            }
        } catch( SQLException sqle ) {
            // The failure is only logged, so the caller gets whatever rows were read before it,
            // possibly none.
            ALog.e(TAG,"", sqle);
        } finally {
            // Closed on every path, including after an exception.
            if( null != cur ) { cur.close(); }
        }
        return list;
    }
}
