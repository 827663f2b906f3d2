/*
 * Stores FeatureBannerList models in a SQLite table with the same sync-state columns and key
 * lookup as the category list table. asContentValues writes only ServerKey and WidgetNameId on top
 * of the superclass values. SubHeader is never written or read here, so it stays null in the
 * table. getByKey finds one row by ServerKey through fetchByKey. onUpgrade drops and recreates the
 * table, losing all stored lists.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.FeatureBannerList;

public class FeatureListDao extends SyncableDao<FeatureBannerList> implements IDbConstants {

	private static final String TAG = FeatureListDao.class.getSimpleName();
	private static final boolean DEBUG = false;

	private static final String TABLE_NAME = "FeatureList";
	public static final String FEATURE_LIST_TABLE = "FeatureList";

	/**
	 * Projection used by every query here. asModel reads ServerKey and WidgetNameId from it by
	 * name.
	 */
	public static final String[] COLUMN_NAME_ARRAY = new String[] {
			"_id",
			"RestStatus",
			"IsTransacting",
			"HasBeenRetrievedFromServer",
			"IsBeingDeleted",
			"ServerKey",
			"SubHeader",
			"WidgetNameId"
	};

	public static final FeatureListDao Instance = new FeatureListDao();

	private static final String SQL_CREATE = "create table " + FEATURE_LIST_TABLE + " ("

			+ "_id integer primary key autoincrement"

			+ ", RestStatus text default 'atRest'"
			+ ", IsTransacting integer default 0"
			+ ", HasBeenRetrievedFromServer integer default 0"
			+ ", IsBeingDeleted integer default 0"

			+ ", ServerKey text"
			+ ", SubHeader text"
			+ ", WidgetNameId text"

			+ ");";

	public static final String SQL_FEATURE_LIST_TABLE_v01 = SQL_CREATE;

	public static final String WHERE_ROWID_EQUALS = "_id = ? ";
	/**
	 * Matches the list's ServerKey, bound as a selection argument.
	 */
	public static final String WHERE_CATEGORY_PATH = "ServerKey = ?";

	private static void log(final String msg) {
	}

	public FeatureListDao() {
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
		db.execSQL(SQL_CREATE);

	}

	/**
	 * Ignores both version numbers: any upgrade empties the table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Kill the table and existing data
		db.execSQL("DROP TABLE IF EXISTS " + FEATURE_LIST_TABLE);

		// Recreate the database with new version
		onCreate(db);

	}

	@Override
	public ContentValues asContentValues(FeatureBannerList list) {
		ContentValues values = super.asContentValues(list);

		values.put("ServerKey", list.getServerKey());
		values.put("WidgetNameId", list.getWidgetNameId());
		return values;
	}

	@Override
	public FeatureBannerList asModel(Cursor cursor) {
		FeatureBannerList list = new FeatureBannerList();
		// The superclass fills the shared sync fields first. This class then sets only the key and
		// the widget id.
		list = super.asModel(list, cursor);
		if (null != cursor) {
			list.setServerKey(cursor.getString(cursor.getColumnIndex("ServerKey")));
			list.setWidgetNameId(cursor.getString(cursor.getColumnIndex("WidgetNameId")));
		}

		return list;
	}

	/**
	 * Returns a cursor on the first matching row, or null after closing an empty result. With no
	 * ordering, which of several rows sharing a key comes first is not defined.
	 */
	private Cursor fetchByKey(final String key) throws SQLException {

		final String selection = FeatureListDao.WHERE_CATEGORY_PATH;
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
	 * Returns null when no row matches or when a logged SQLException occurs; the cursor is closed
	 * on every path.
	 */
	public FeatureBannerList getByKey(final String key) {
		FeatureBannerList list = null;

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
