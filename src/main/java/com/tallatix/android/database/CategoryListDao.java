/*
 * Stores CategoryList models in a SQLite table and reads them back, on top of SyncableDao.
 * asContentValues and asModel call the superclass first and then add this table's own columns, so
 * the two methods and COLUMN_NAME_ARRAY must name the same columns. getByKey finds one row by
 * ServerKey. It goes through fetchByKey, which hands back only a cursor already on a row, or null.
 * onUpgrade drops and recreates the table whatever the versions, so stored lists are lost on any
 * schema change.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.CategoryList;

public class CategoryListDao extends SyncableDao<CategoryList> implements
		IDbConstants {

	private static final String TAG = CategoryListDao.class.getSimpleName();
	private static final boolean DEBUG = false;

	private static final String TABLE_NAME = "CategoryList";
	public static final String CATEGORY_LIST_TABLE = "CategoryList";

	private static final String COLUMN_PageBaseURL_TYPE = " text";
	public static final String COLUMN_PageBaseURL = "PageBaseURL";

	private static final String COLUMN_MoreDataURL_TYPE = " text";
	public static final String COLUMN_MoreDataURL = "CategoryMoreDataURL";

	/**
	 * Projection used by every query here through getColumnNameArray. asModel looks each column up
	 * by name in the returned cursor, so every column it reads must be listed here.
	 */
	public static final String[] COLUMN_NAME_ARRAY = new String[] {
			"_id",
			"RestStatus",
			"IsTransacting",
			"HasBeenRetrievedFromServer",
			"IsBeingDeleted",
			"ServerKey",
			"SubHeader",
			COLUMN_PageBaseURL,
			COLUMN_MoreDataURL,
			"WidgetNameId",
			"IsTabbedWidget"
	};

	/**
	 * Shared instance that CategoryListManager uses for all list reads and writes.
	 */
	public static final CategoryListDao Instance = new CategoryListDao();

	/**
	 * Each new row starts in the 'atRest' state with its flag columns at 0. IsTabbedWidget is an
	 * integer because SQLite has no boolean type.
	 */
	private static final String SQL_CREATE = "create table " + CATEGORY_LIST_TABLE + " ("

			+ "_id integer primary key autoincrement"

			+ ", RestStatus text default 'atRest'"
			+ ", IsTransacting integer default 0"
			+ ", HasBeenRetrievedFromServer integer default 0"
			+ ", IsBeingDeleted integer default 0"

			+ ", ServerKey text"
			+ ", SubHeader text"
			+ ", " + COLUMN_PageBaseURL + COLUMN_PageBaseURL_TYPE
			+ ", " + COLUMN_MoreDataURL + COLUMN_MoreDataURL_TYPE
			+ ", WidgetNameId text"
			+ ", IsTabbedWidget integer default 0"
			+ ");";

	public static final String SQL_CATEGORY_LIST_TABLE_v01 = SQL_CREATE;

	public static final String WHERE_ROWID_EQUALS = "_id = ? ";
	/**
	 * ServerKey is bound as a selection argument rather than concatenated into the SQL.
	 */
	public static final String WHERE_CATEGORY_PATH = "ServerKey = ?";

	private static void log(final String msg) {
	}

	public CategoryListDao() {
		super();

	}

	@Override
	public String[] getColumnNameArray() {
		return COLUMN_NAME_ARRAY;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		ALog.i(TAG, "SQL_CREATE:::" + SQL_CREATE);
		db.execSQL(SQL_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Kill the table and existing data
		db.execSQL("DROP TABLE IF EXISTS " + CATEGORY_LIST_TABLE);

		// Recreate the database with new version
		onCreate(db);

	}

	@Override
	public ContentValues asContentValues(CategoryList list) {
		ContentValues values = super.asContentValues(list);

		values.put("ServerKey", list.getServerKey());
		values.put("SubHeader", list.getSubHeader());
		values.put(COLUMN_PageBaseURL, list.getPageBaseUrl());
		values.put(COLUMN_MoreDataURL, list.getMoreCategoryDataURL());
		values.put("WidgetNameId", list.getWidgetNameId());
		// Stores the boolean as 1 or 0; asModel turns it back with an exact test for 1.
		values.put("IsTabbedWidget", (list.isTabbedWidget() ? 1 : 0));
		return values;
	}

	@Override
	public CategoryList asModel(Cursor cursor) {
		CategoryList list = new CategoryList();
		// The superclass fills the fields shared by all syncable models before this class sets its
		// own.
		list = super.asModel(list, cursor);
		// The superclass is called even when the cursor is null, so a null cursor yields a bare
		// CategoryList instead of an exception.
		if (null != cursor) {
			list.setServerKey(cursor.getString(cursor.getColumnIndex("ServerKey")));
			list.setSubHeader(cursor.getString(cursor.getColumnIndex("SubHeader")));
			list.setPageBaseUrl(cursor.getString(cursor.getColumnIndex(COLUMN_PageBaseURL)));
			list.setMoreCateogryDataUrl(cursor.getString(cursor.getColumnIndex(COLUMN_MoreDataURL)));
			list.setWidgetNameId(cursor.getString(cursor.getColumnIndex("WidgetNameId")));
			// Only the value 1 gives true. 0, or any other number, gives false.
			if (cursor.getInt(cursor.getColumnIndex("IsTabbedWidget")) == 1) {
				list.setTabbedWidget(true);
			} else {
				list.setTabbedWidget(false);
			}
		}

		return list;
	}

	/**
	 * Returns a cursor on the first matching row, or null when no row matches; the empty cursor is
	 * closed before null is returned. There is no ordering, so if several rows share a key, which
	 * one comes first is not defined.
	 */
	private Cursor fetchByKey(final String key) throws SQLException {

		final String selection = CategoryListDao.WHERE_CATEGORY_PATH;
		final String[] selectionArgs = { key };
		final String groupBy = null;
		final String having = null;
		final String orderBy = null;
		final String limit = null;
		Cursor mCursor = getDatabase().query(getTableName(), getColumnNameArray(), selection,
				selectionArgs, groupBy, having, orderBy, limit);

		if (null != mCursor) {
			if (!mCursor.moveToFirst()) {
				mCursor.close();
				mCursor = null;
			}
		}

		return mCursor;
	}

	/**
	 * Returns null both when no row has the key and when the query throws SQLException, which is
	 * logged. The cursor is closed in the finally block on every path.
	 */
	public CategoryList getByKey(final String key) {
		CategoryList list = null;

		Cursor cursor = null;
		try {
			cursor = fetchByKey(key);
			if (null != cursor) {
				list = asModel(cursor);
			}
		} catch (SQLException e) {
			ALog.e(TAG, "", e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return list;
	}

}
