/*
 * Owns the single SQLite database "aha" at schema version 19 and ties every table DAO into its
 * lifecycle. initialize must run before any DAO call, because BaseDao.getDatabase reads the static
 * Instance. It also opens the writable database at once, which triggers onCreate or onUpgrade.
 * Both callbacks delegate to each DAO in the same fixed order, and each DAO builds or migrates its
 * own table.
 */
package com.tallatix.android.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AhaSQLiteOpenHelper extends SQLiteOpenHelper implements IDbConstants {
    private static final String DATABASE_NAME = "aha";
    /**
     * Null until initialize runs; calling initialize again replaces it with a new helper.
     */
    public static AhaSQLiteOpenHelper Instance;

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open. For DAOs such as
     * BannerListItemDao that means dropping and recreating the table empty.
     */
    private static final int DATABASE_VERSION = 19;

    public static void initialize(Context context) {
        Instance = new AhaSQLiteOpenHelper(context);
        // Opening here forces table creation or migration during startup rather than on the first
        // DAO query.
        Instance.open();
    }

    private AhaSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public SQLiteDatabase getDb() {
        // Every DAO query and write goes through this; SQLiteOpenHelper keeps the opened database,
        // so repeated calls reuse it.
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. A DAO added to the program must be
        // listed here and in onUpgrade, or its table is never created.
        CategoryListDao.Instance.onCreate(db);
        CategoryListItemDao.Instance.onCreate(db);
        StationDetailDao.Instance.onCreate(db);
        StationListDao.Instance.onCreate(db);
        StationListItemDao.Instance.onCreate(db);
        ContentModelDao.Instance.onCreate(db);
        StationModelDao.Instance.onCreate(db);
        WidgetListModelDao.Instance.onCreate(db);
        WidgetListItemDao.Instance.onCreate(db);
        TwoByOneListDao.Instance.onCreate(db);
        BannerListItemDao.Instance.onCreate(db);
        FeatureListDao.Instance.onCreate(db);
        HorizontalListDao.Instance.onCreate(db);
        HorizontalListItemDao.Instance.onCreate(db);
        SearchRecentSearchDao.Instance.onCreate(db);
        DownloadContentModelDao.Instance.onCreate(db);
        WidgetGroupsModelDao.Instance.onCreate(db);
        WidgetGroupItemDao.Instance.onCreate(db);
        WidgetsPageModelDao.Instance.onCreate(db);
        WidgetsPageListItemDao.Instance.onCreate(db);
        TabListDao.Instance.onCreate(db);
        TabListItemDao.Instance.onCreate(db);
        WidgetListItemForGroupDao.Instance.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each DAO receives both version numbers and decides for itself whether to migrate or to
        // drop and recreate its table.
        CategoryListDao.Instance.onUpgrade(db, oldVersion, newVersion);
        CategoryListItemDao.Instance.onUpgrade(db, oldVersion, newVersion);
        StationDetailDao.Instance.onUpgrade(db, oldVersion, newVersion);
        StationListDao.Instance.onUpgrade(db, oldVersion, newVersion);
        StationListItemDao.Instance.onUpgrade(db, oldVersion, newVersion);
        ContentModelDao.Instance.onUpgrade(db, oldVersion, newVersion);
        StationModelDao.Instance.onUpgrade(db, oldVersion, newVersion);
        WidgetListModelDao.Instance.onUpgrade(db, oldVersion, newVersion);
        WidgetListItemDao.Instance.onUpgrade(db, oldVersion, newVersion);
        TwoByOneListDao.Instance.onUpgrade(db, oldVersion, newVersion);
        BannerListItemDao.Instance.onUpgrade(db, oldVersion, newVersion);
        FeatureListDao.Instance.onUpgrade(db, oldVersion, newVersion);
        HorizontalListDao.Instance.onUpgrade(db, oldVersion, newVersion);
        HorizontalListItemDao.Instance.onUpgrade(db, oldVersion, newVersion);
        SearchRecentSearchDao.Instance.onUpgrade(db, oldVersion, newVersion);
        DownloadContentModelDao.Instance.onUpgrade(db, oldVersion, newVersion);
        WidgetGroupsModelDao.Instance.onUpgrade(db, oldVersion,newVersion);
        WidgetGroupItemDao.Instance.onUpgrade(db, oldVersion,newVersion);
        WidgetsPageModelDao.Instance.onUpgrade(db, oldVersion,newVersion);
        WidgetsPageListItemDao.Instance.onUpgrade(db, oldVersion,newVersion);
        TabListDao.Instance.onUpgrade(db, oldVersion,newVersion);
        TabListItemDao.Instance.onUpgrade(db, oldVersion,newVersion);
        WidgetListItemForGroupDao.Instance.onUpgrade(db, oldVersion,newVersion); 
    }

    /**
     * Open database
     * 
     * @return the object.
     * @throws SQLException
     */
    public AhaSQLiteOpenHelper open() throws SQLException {
        // Called only for its side effect of opening, creating or upgrading the database; a
        // failure surfaces as SQLException.
        getWritableDatabase();
        return this;
    }
}
