/*
 * Stores the items of each horizontal list in the "HorizontalListItem" table, one row per item.
 * Each row holds its parent list's row id in HorizontalListId and its position in ListIndex. The
 * class extends BaseDao rather than SyncableDao, so it has no sync-state columns, and
 * asContentValues builds its values from scratch. HorizontalListManager creates rows through the
 * inherited create. It also clears a list's items with deleteByHorizontalListId and reads them
 * back in ListIndex order with getAllByHorizontalListId, which returns an empty list when nothing
 * matches.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.HorizontalListItem;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListItemDao extends BaseDao<HorizontalListItem> implements IDbConstants
{
    private static final String TAG = HorizontalListItemDao.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static final String HORIZONTAL_LIST_ITEM_TABLE = "HorizontalListItem";
    /**
     * Holds the _id of the parent HorizontalList row. HorizontalListManager sets it on each item
     * before the item is created.
     */
    public static final String COLUMN_HorizontalListId = "HorizontalListId";
    /**
     * Same text as IDbConstants.COLUMN_ListIndex. This declaration hides the inherited one inside
     * this class.
     */
    public static final String COLUMN_ListIndex = "ListIndex";
    public static final String COLUMN_Station_Name = "StationName";
    public static final String COLUMN_Station_Data_URL = "StationDataURL";
    public static final String COLUMN_Station_Img_URL = "StationImgURL";
    public static final String COLUMN_Station_Category = "StationCategory";
    public static final String COLUMN_Station_Id = "StationId";
    
    // keywords: NULL, NOT NULL, PRIMARY,
    private static final String TABLE_NAME = HORIZONTAL_LIST_ITEM_TABLE;
    
    public static final String WHERE_HORIZONTAL_LIST_ID = COLUMN_HorizontalListId + " = ?";
    /**
     * Two placeholders, so the arguments must be given as the list id first and then the index.
     */
    public static final String WHERE_HORIZONTAL_LIST_ID_AND_INDEX = WHERE_HORIZONTAL_LIST_ID + " and " + COLUMN_ListIndex + " = ?";
    
    /**
     * HorizontalListId defaults to 0, so a row inserted without a parent id is grouped under id 0.
     */
    private static final String SQL_CREATE =
	    "create table " + TABLE_NAME + " (" +
	        COLUMN_ROWID + " integer primary key autoincrement, " +
	        // add client/server attributes above this line
            COLUMN_HorizontalListId + " integer default 0, " +
            COLUMN_ListIndex + " integer default 0, " +
            COLUMN_Station_Name + " text, " +
            COLUMN_Station_Data_URL + " text, " +
            COLUMN_Station_Img_URL + " text, " +
            COLUMN_Station_Category + " text, " +
            COLUMN_Station_Id + " text"
	    + ");";

    public static final String SQL_CREATE_STATION_DETAIL_TABLE_v01 = SQL_CREATE;
    
    public static final String WHERE_ROWID_EQUALS = COLUMN_ROWID + " = ? ";

    /**
     * The projection order differs from the table order, which is harmless because asModel looks
     * up every column by name.
     */
    public static final String [] COLUMN_NAME_ARRAY = new String [] {
        COLUMN_ROWID,
        // add sub-class attributes above this line
        COLUMN_HorizontalListId,
        COLUMN_ListIndex,
        COLUMN_Station_Category,
        COLUMN_Station_Data_URL,
        COLUMN_Station_Img_URL,
        COLUMN_Station_Name,
        COLUMN_Station_Id        
    };

    public static final HorizontalListItemDao Instance = new HorizontalListItemDao();

    public String[] getColumnNameArray() {return COLUMN_NAME_ARRAY;}
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Dropping the table discards all stored items on a version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }
    

    @Override
    public ContentValues asContentValues(HorizontalListItem model)
    {
        // A new ContentValues is used instead of the superclass values, and _id is never put, so
        // the table's autoincrement key is left to the database.
        ContentValues contentValues = new ContentValues();
        contentValues.put (COLUMN_HorizontalListId, model.getHorizontalListId());
        contentValues.put (COLUMN_ListIndex, model.getIndex());
        contentValues.put(COLUMN_Station_Name, model.getStationName());
        contentValues.put(COLUMN_Station_Data_URL, model.getStationDataUrl());
        contentValues.put(COLUMN_Station_Img_URL, model.getStationImgUrl());
        contentValues.put(COLUMN_Station_Category, model.getStationCategory());
        contentValues.put(COLUMN_Station_Id, model.getStationId());
        return contentValues;
    }
    

    @Override
    public HorizontalListItem asModel(Cursor cursor)
    {
        HorizontalListItem model = super.asModel(new HorizontalListItem(), cursor);
        if (cursor != null && model != null) {
            int index = cursor.getColumnIndex(COLUMN_HorizontalListId);
            if (-1 != index) {
				// Read as a long to match the long row id that HorizontalListManager copies from
				// the parent model.
				model.setHorizontalListId(cursor.getLong(index));
            }
            
            index = cursor.getColumnIndex(COLUMN_ListIndex);
            if (-1 != index) {
                model.setIndex(cursor.getInt(index));
            }
            
            index = cursor.getColumnIndex(COLUMN_Station_Name);
            if (-1 != index)
                model.setStationName (cursor.getString(index));
            
            index = cursor.getColumnIndex(COLUMN_Station_Data_URL);
            if (-1 != index)
                model.setStationDataUrl (cursor.getString(index));
            
            index = cursor.getColumnIndex(COLUMN_Station_Img_URL);
            if (-1 != index)
                model.setStationImgUrl (cursor.getString(index));

            index = cursor.getColumnIndex(COLUMN_Station_Category);
            if (-1 != index)
                model.setStationCategory(cursor.getString(index));
            
            index = cursor.getColumnIndex(COLUMN_Station_Id);
            if (-1 != index)
                model.setStationId (cursor.getString(index));
         
        }
        return model;
    }
    
    public boolean deleteByHorizontalListId(long listId) {
        SQLiteDatabase db = getDatabase();
        String [] whereArgs = {String.valueOf(listId)};
        // delete returns the number of rows removed, so a list that had no items yields false
        // without any error.
        int deleteCount = db.delete(getTableName(), WHERE_HORIZONTAL_LIST_ID, whereArgs);

        return deleteCount > 0;
    }
    
    private Cursor fetchAllByHorizontalListId(long listId, String orderBy) {
        SQLiteDatabase db = getDatabase();
        String [] selectionArgs = {String.valueOf(listId)};
        // orderBy goes straight into the ORDER BY clause, and no limit is applied.
        Cursor cursor = db.query(this.getTableName(), this.getColumnNameArray(),
                WHERE_HORIZONTAL_LIST_ID, selectionArgs, null, null, orderBy);
        return cursor;
    }
    
    public List<HorizontalListItem> getAllByHorizontalListId(long listId) {
        List<HorizontalListItem> modelList = new ArrayList<HorizontalListItem>();
        Cursor cursor = null;
        try {
            // Sorting on ListIndex returns items in the order they were saved. For example, items
            // stored with indices 0, 1 and 2 come back in that order whatever their _id values
            // are.
            cursor = fetchAllByHorizontalListId(listId, HorizontalListItemDao.COLUMN_ListIndex);
            if (cursor != null) {
                // The cursor starts before the first row, so moveToNext visits every row, and an
                // empty result leaves the list empty.
                while (cursor.moveToNext()) {
                    HorizontalListItem model = asModel(cursor);
                    modelList.add(model);
                }
            }
        } catch (SQLException e) {
            // On SQLException, any items already read stay in the returned list.
            ALog.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return modelList; 
    }
    private static void log(String message)
    {
        if(DEBUG)
            ALog.v(TAG, message);
    }
}
