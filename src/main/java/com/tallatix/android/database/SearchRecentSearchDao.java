/*
 * Records recent search terms in the "RecentSearches" table, each with a search count and a
 * creation time. onCreate builds the table with a unique name column and an insert trigger that
 * limits the number of rows. add inserts a new term, update rewrites the count for an existing
 * name, and getNumberOfTimesDataAlreadyInDB reads that count back, or 0 when the name is absent.
 * getRecentSearchAllvalues returns every row, most-searched first. The class reads and writes
 * columns directly rather than going through asContentValues and asModel.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.model.SearchRecentValuesModel;

import java.util.ArrayList;
import java.util.List;

public class SearchRecentSearchDao extends BaseDao<SearchRecentValuesModel>
{

    private static final String TABLE_RECENT_SEARCHES = "RecentSearches";
    private static final String KEY_ID = "id";
    /**
     * The column is declared UNIQUE, so inserting a name that already exists fails. Through
     * SQLiteDatabase.insert this yields -1, so repeat searches must go through update instead.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_NO_OF_TIMES_SEARCHED = "number_of_times_searched";
    /**
     * The CURRENT_TIMESTAMP default applies only when the column is omitted. add always puts a
     * value, so a null date time is stored as NULL.
     */
    private static final String CREATED_DATE = "created_date_time";

    public static final String[] COLUMN_NAME_ARRAY = new String[]
            {
                    KEY_ID,
                    KEY_NAME,
                    KEY_NO_OF_TIMES_SEARCHED,
                    CREATED_DATE
            };

    public static final SearchRecentSearchDao Instance = new SearchRecentSearchDao();

    @Override
    public String[] getColumnNameArray()
    {
        return COLUMN_NAME_ARRAY;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Worked case for the trigger: with 20 rows stored, the next insert first trims the table
        // to the 19 newest rows, and the new row then brings it back to 20.
        db.execSQL("create table " + TABLE_RECENT_SEARCHES + "(" + KEY_ID + " integer primary key autoincrement, " + KEY_NAME + " text not null UNIQUE,"
                + KEY_NO_OF_TIMES_SEARCHED + " integer," + CREATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP);");
        // Fires before every insert once the table already holds 20 or more rows. It deletes every
        // row outside the 19 newest by created_date_time.
        db.execSQL("CREATE TRIGGER trigger_locations_insert BEFORE INSERT ON " + TABLE_RECENT_SEARCHES + " " +
                "WHEN ( SELECT count(*) FROM  " + TABLE_RECENT_SEARCHES + " ) > 19 " +   //max entries
                "BEGIN " +
                "DELETE FROM " + TABLE_RECENT_SEARCHES + " WHERE " + KEY_ID + " NOT IN " +
                "(SELECT " + KEY_ID + " FROM " + TABLE_RECENT_SEARCHES + " ORDER BY " + CREATED_DATE + " DESC LIMIT 19); " +
                "END");


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Dropping the table also drops its trigger, so onCreate can create the trigger again
        // without a name clash.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT_SEARCHES);
        onCreate(db);

    }

    @Override
    public String getTableName()
    {
        return TABLE_RECENT_SEARCHES;
    }

    public void add(SearchRecentValuesModel model)
    {
        SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, model.getValue());
        values.put(KEY_NO_OF_TIMES_SEARCHED, model.getNumber());
        values.put(CREATED_DATE, model.getDateTime());
        db.insert(TABLE_RECENT_SEARCHES, null, values);
    }

    SearchRecentValuesModel getRecentSearch(int id)
    {
        SQLiteDatabase db = getDatabase();

        // Only id and name are projected, so the returned model carries just those two values. The
        // id is read as text and then parsed.
        Cursor cursor = db.query(TABLE_RECENT_SEARCHES, new String[]{KEY_ID,
                        KEY_NAME}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        SearchRecentValuesModel model = null;
        if (cursor != null)
        {
            if (cursor.moveToFirst())
                model = new SearchRecentValuesModel(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1));
            cursor.close();
        }
        return model;
    }

    public List<SearchRecentValuesModel> getRecentSearchAllvalues()
    {
        List<SearchRecentValuesModel> recentSearchList = new ArrayList<SearchRecentValuesModel>();
        // Sorted by count, highest first. Rows with equal counts have no fixed order.
        String selectQuery = "SELECT  * FROM " + TABLE_RECENT_SEARCHES +" ORDER BY " +KEY_NO_OF_TIMES_SEARCHED +" DESC";
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    SearchRecentValuesModel model = new SearchRecentValuesModel();
                    model.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));
                    model.setValue(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                    model.setNumber(cursor.getInt(cursor.getColumnIndex(KEY_NO_OF_TIMES_SEARCHED)));
                    model.setDateTime(cursor.getString(cursor.getColumnIndex(CREATED_DATE)));
                    recentSearchList.add(model);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return recentSearchList;
    }


    @Override
    public long update(SearchRecentValuesModel model)
    {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NO_OF_TIMES_SEARCHED, model.getNumber());
        // Rows are matched by name rather than id. The result is the number of rows changed: 0
        // when the name is absent and at most 1 because name is unique.
        return db.update(TABLE_RECENT_SEARCHES, values, KEY_NAME + " = ?",
                new String[]{String.valueOf(model.getValue())});
    }

    public int getNumberOfTimesDataAlreadyInDB(String name)
    {
        SQLiteDatabase db = getDatabase();
        String selectQuery = "Select * from RecentSearches where name =? ";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{name});
        // A missing name returns 0, the same value as a stored count of 0.
        if (cursor.getCount() <= 0)
        {
            cursor.close();
            return 0;
        }
        int number = 0;
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                // Because name is unique, the first row is the only possible match.
                number = cursor.getInt(cursor.getColumnIndex(KEY_NO_OF_TIMES_SEARCHED));
                cursor.close();
            }

        }
        return number;
    }


    @Override
    public ContentValues asContentValues(SearchRecentValuesModel SearchRecentValuesModel)
    {
        return null;
    }

    @Override
    public SearchRecentValuesModel asModel(Cursor c)
    {
        return null;
    }
}
