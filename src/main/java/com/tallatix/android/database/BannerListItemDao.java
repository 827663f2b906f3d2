/*
 * Stores banner list entries in the BannerListItem table; each row belongs to a banner list id and
 * a banner type and carries a ListIndex for ordering. BaseDao supplies the generic create, update,
 * delete and fetch methods and calls back into getTableName, getColumnNameArray, asContentValues
 * and asModel defined here. asContentValues and asModel are the two halves of the row mapping and
 * must stay in step with COLUMN_NAME_ARRAY and SQL_CREATE. Reads and deletes by list use
 * WHERE_BANNER_ID_CLAUSE, so both the list id and the type must match. Any schema version change
 * drops the table and recreates it empty.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.BannerListItem;

import java.util.ArrayList;
import java.util.List;

public class BannerListItemDao extends BaseDao<BannerListItem> implements IDbConstants {

    private static final String TAG = BannerListItemDao.class.getSimpleName();
    private static final String TABLE_NAME = "BannerListItem";

    public static final String BANNER_LIST_ITEM_TABLE = TABLE_NAME;
    public static final String COLUMN_BannerListId = "BannerListId";
    public static final String COLUMN_ListIndex = "ListIndex";
    public static final String COLUMN_Title = "Banner_title";
    public static final String COLUMN_Subtitle = "Banner_Subtitle";
    public static final String COLUMN_BannerImageDataURL = "BannerImageDaaURL";
    public static final String COLUMN_BannerDataURL = "BannerDataURL";
    public static final String COLUMN_BannerType = "Banner_Type";
    public static final String WHERE_BANNER_LIST_ID = COLUMN_BannerListId + " = ?";
    public static final String WHERE_BANNER_ID_CLAUSE = COLUMN_BannerListId + " = ? AND " + COLUMN_BannerType + " = ?";
    public static final String WHERE_BANNER_LIST_ID_AND_INDEX = COLUMN_BannerListId + " = ? and " + COLUMN_ListIndex + " = ?";
    public static final String WHERE_BANNER_TYPE = COLUMN_BannerType + " = ?";
    
    public static final String WHERE_ROWID_EQUALS = "_id = ? ";
    
    /**
     * Because this is a constant false, log() writes nothing, though callers still build their
     * message strings.
     */
    private static final boolean DEBUG = false;

    private static final void log(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }
     
    /**
     * Must include "_id", because BaseDao.asModel throws a RuntimeException for any cursor without
     * it.
     */
    public static final String[] COLUMN_NAME_ARRAY = new String[] {
            "_id", COLUMN_BannerListId, COLUMN_ListIndex, COLUMN_Title, COLUMN_Subtitle, 
            COLUMN_BannerImageDataURL, COLUMN_BannerDataURL, COLUMN_BannerType};
    /**
     * @see com.tallatix.android.database.IBaseDao#getColumnNameArray()
     */
    @Override
    public String[] getColumnNameArray() {log("getColumnNameArray ++ -- ");
        return COLUMN_NAME_ARRAY;
    } 
    
    /**
     * The column order differs from COLUMN_NAME_ARRAY, which is harmless because asModel looks
     * columns up by name. BannerListId and ListIndex default to 0 when an insert omits them.
     */
    private static final String SQL_CREATE = "create table " + TABLE_NAME + " ("
    + "_id integer primary key autoincrement, "
    + COLUMN_BannerListId + " integer default 0, "
    + COLUMN_ListIndex + " integer default 0, "
    + COLUMN_Title + " text, "
    + COLUMN_Subtitle + " text, "
    + COLUMN_BannerDataURL + " text, "
    + COLUMN_BannerImageDataURL + " text, "
    + COLUMN_BannerType + " text" + ");";
    
    public static final String SQL_CREATE_BANNER_DETAIL_TABLE_v01 = SQL_CREATE;
    public static final BannerListItemDao Instance = new BannerListItemDao();
    
    /**
     * @see com.tallatix.android.database.IBaseDao#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
    }

    /**
     * @see com.tallatix.android.database.IBaseDao#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table whatever the old and new versions are, so every upgrade leaves it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
    
    
    /**
     * @see com.tallatix.android.database.IBaseDao#asContentValues(com.tallatix.model.BaseModel)
     */
    @Override
    public ContentValues asContentValues(BannerListItem model) {
        final ContentValues values = new ContentValues();

        // "_id" is never put, so SQLite assigns it on insert, and BaseDao.update matches the
        // existing row by the model's id without changing it.
        values.put(COLUMN_BannerListId, model.getBannerListId()); 
        values.put(COLUMN_ListIndex, Integer.valueOf(model.getIndex()));
        values.put(COLUMN_Title, model.getTitle());
        values.put(COLUMN_Subtitle, model.getSubTitle());
        values.put(COLUMN_BannerDataURL, model.getBannerDataUrl());
        values.put(COLUMN_BannerImageDataURL, model.getBannerImageUrl());
        values.put(COLUMN_BannerType, model.getBannerType());
        return values;
    }
    
    /**
     * @see com.tallatix.android.database.BaseDao#asModel(com.tallatix.model.BaseModel, android.database.Cursor)
     */
    @Override
    public BannerListItem asModel(Cursor cursor) {
        // BaseDao fills _id first and throws if the cursor lacks it. Each other field is set only
        // when its column is in the projection, otherwise it keeps the model's default.
        BannerListItem model = super.asModel(new BannerListItem(), cursor);
        if (cursor != null && model != null) {
            int columnIndex = cursor.getColumnIndex(COLUMN_BannerListId);
            if (-1 != columnIndex) {
                model.setBannerListId(cursor.getLong(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(COLUMN_ListIndex);
            if (-1 != columnIndex) {
                model.setIndex(cursor.getInt(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(COLUMN_Title);
            if (-1 != columnIndex) {
                model.setTitle(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(COLUMN_Subtitle);
            if (-1 != columnIndex) {
                model.setSubTitle(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(COLUMN_BannerDataURL);
            if (-1 != columnIndex) {
                model.setBannerDataUrl(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(COLUMN_BannerImageDataURL);
            if (-1 != columnIndex) {
                model.setBannerImageUrl(cursor.getString(columnIndex));
            }
            
            columnIndex = cursor.getColumnIndex(COLUMN_BannerType);
            if (-1 != columnIndex) {
                model.setBannerType(cursor.getString(columnIndex));
            }
        }
        return model;
    }
        
    /**
     * Delete 
     * @param bannerId
     * @param bannerType
     * @return boolean 
     */
    public boolean deleteByBannerListId(long bannerId, String bannerType) {
        boolean result = false;
        // Both values must match; for example, deleting list 5 with type "A" leaves list 5 rows of
        // any other type. Returns true when at least one row was removed.
        String[] whereArgs = new String[] {String.valueOf(bannerId), bannerType};
        result = getDatabase().delete(getTableName(), WHERE_BANNER_ID_CLAUSE, whereArgs) > 0;
        log("deleteByBannerListId ++ -- result # " + result);
        return result;
    }
    
    
    private Cursor fetchAllByBannerListId(long bannerId, String sortField, String bannerType) {
        final String[] whereArgs = new String[] {String.valueOf(bannerId), bannerType};
        Cursor cursor = getDatabase().query(getTableName(), getColumnNameArray(), WHERE_BANNER_ID_CLAUSE, whereArgs, null, null, sortField);
        return cursor;
    }
    
    public List<BannerListItem> getAllByBannerListId(long bannerId, String bannerType) {
        List<BannerListItem> data = new ArrayList<BannerListItem>();
        Cursor cursor = null;
        try {
            // Rows come back in ascending ListIndex; stored indexes 2, 0, 1 are returned as 0, 1,
            // 2.
            cursor = fetchAllByBannerListId(bannerId, COLUMN_ListIndex, bannerType);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BannerListItem model = asModel(cursor);
                    data.add(model);
                }
            }
        } catch (SQLException e) {
            // A SQLException is logged instead of thrown, and the items read so far, possibly
            // none, are returned; the finally block always closes the cursor.
            ALog.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * @see com.tallatix.android.database.IBaseDao#getTableName()
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
