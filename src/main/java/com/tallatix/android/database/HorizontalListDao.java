/*
 * Maps HorizontalBannerList models to rows of the "HorizontalList" SQLite table and back, and
 * exposes one shared Instance that HorizontalListManager calls. onCreate runs SQL_CREATE, and
 * onUpgrade drops and recreates the table. asContentValues and asModel both start from the values
 * their superclass handles, then add the server key, see-all URL, description and widget id.
 * getByKey finds one row by server key through fetchByKey, converts it with asModel, and closes
 * the cursor on every path.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.HorizontalBannerList;

public class HorizontalListDao extends SyncableDao<HorizontalBannerList> implements IDbConstants
{
    private static final String TAG = HorizontalListDao.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static void log(String message)
    {
        if(DEBUG)
            ALog.v(TAG, message);
    }

    public static final String HORIZONTAL_LIST_TABLE = "HorizontalList";
    public static final String COLUMN_Description = "Description";
    public static final String COLUMN_SeeAllURL = "SeeAllUrl";

    // keywords: NULL, NOT NULL, PRIMARY,
    private static final String TABLE_NAME = HORIZONTAL_LIST_TABLE;
    /**
     * The sync-state columns come first, with RestStatus defaulting to 'atRest' and the flags to
     * 0. Every column listed in COLUMN_NAME_ARRAY must exist here, because the projection used by
     * fetchByKey names them all.
     */
    private static final String SQL_CREATE =
            "create table " + TABLE_NAME + " (" +
                    COLUMN_ROWID + " integer primary key autoincrement, " +
                    COLUMN_RestStatus + " text default 'atRest', " +
                    COLUMN_IsTransacting + " integer default 0, " +
                    COLUMN_HasBeenRetrievedFromServer + " integer default 0, " +
                    COLUMN_IsBeingDeleted + " integer default 0, " +

                    // add client/server attributes above this line
                    COLUMN_ServerKey + " text, " +
                    COLUMN_SubHeader + " text, " +
                    COLUMN_SeeAllURL + " text, " +
                    COLUMN_Description + " text, " +
                    COLUMN_WidgetNameId + " text" + ");";

    public static final String SQL_HORIZONTAL_LIST_TABLE_v01 = SQL_CREATE;
    
    public static final String WHERE_ROWID_EQUALS = COLUMN_ROWID + " = ? ";

    /**
     * This expands to the same text as the inherited WHERE_SERVER_KEY ("ServerKey = ?"), which is
     * the clause fetchByKey actually uses.
     */
    public static final String WHERE_CATEGORY_PATH = COLUMN_ServerKey + " = ?";
    
    public static final String [] COLUMN_NAME_ARRAY = new String [] {
        COLUMN_ROWID,
        COLUMN_RestStatus,
        COLUMN_IsTransacting,
        COLUMN_HasBeenRetrievedFromServer,
        COLUMN_IsBeingDeleted,
        
        // add sub-class attributes above this line
        COLUMN_ServerKey,
        COLUMN_SubHeader,
        COLUMN_SeeAllURL,
        COLUMN_Description,
        COLUMN_WidgetNameId
    };

    /**
     * Shared instance used by HorizontalListManager, so callers do not construct their own DAO.
     */
    public static final HorizontalListDao Instance = new HorizontalListDao();

    public String[] getColumnNameArray() {return COLUMN_NAME_ARRAY;}

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version change discards every stored list, so lists must be saved again after an
        // upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }
    

    @Override
    public ContentValues asContentValues(HorizontalBannerList model)
    {
        // The superclass values come first, so the list-specific columns put afterwards sit in the
        // same ContentValues.
        ContentValues contentValues = super.asContentValues(model);
        contentValues.put (COLUMN_ServerKey, model.getServerKey());
        contentValues.put (COLUMN_SeeAllURL, model.getSeeAllURL());
        contentValues.put (COLUMN_Description, model.getDescription());
        contentValues.put(COLUMN_WidgetNameId, model.getWidgetNameId());
        return contentValues;
    }

    @Override
    public HorizontalBannerList asModel(Cursor cursor)
    {
        // The superclass fills a fresh model from the cursor, and the guard skips the extra
        // columns when either it or the cursor is null.
        HorizontalBannerList model = super.asModel(new HorizontalBannerList(), cursor);
        if (cursor != null && model != null) {
            int index = cursor.getColumnIndex(COLUMN_ServerKey);
            model.setServerKey (cursor.getString(index));
            
            // getColumnIndex returns -1 when a column is not in the cursor's projection, so these
            // optional fields keep their defaults for narrower queries.
            index = cursor.getColumnIndex(COLUMN_SeeAllURL);
            if (-1 != index)
                model.setSeeAllURL(cursor.getString(index));
            
            index = cursor.getColumnIndex(COLUMN_Description);
            if (-1 != index)
                model.setDescription(cursor.getString(index));
            
            index = cursor.getColumnIndex(COLUMN_WidgetNameId);
            if (-1 != index)
                model.setWidgetNameId(cursor.getString(index));
        }
        return model;
    }
    
    private Cursor fetchByKey(String serverKey) throws SQLException {
        SQLiteDatabase db = getDatabase();
        String [] selectionArgs = {serverKey};
        // The key is bound as a selection argument rather than concatenated. No ordering is given,
        // so if several rows share a key, the row seen first is not fixed by this query.
        Cursor cursor = db.query(this.getTableName(), this.getColumnNameArray(), WHERE_SERVER_KEY, selectionArgs,
                null, null, null, null);
        if (cursor != null) {
            // An empty result closes the cursor here and returns null, so a non-null return always
            // points at its first row and must be closed by the caller.
            if (!cursor.moveToFirst())
            {
                cursor.close();
                cursor = null;
            }
        }
        return cursor;
    }

    public HorizontalBannerList getByKey(String key)
    {
        HorizontalBannerList model = null;
        Cursor cursor = null;
        try {
            cursor = fetchByKey(key);
            if (cursor != null)
                model = asModel(cursor);
        } catch (SQLException e) {
            // A failed query is logged and yields null, the same result as a key with no row.
            ALog.e(TAG, "", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return model;
    }
}
