/*
 * Stores the ordered sub-items of a category list, one row per item. CategoryListId holds the
 * parent list's _id and ListIndex holds the item's position. It extends BaseDao, not SyncableDao,
 * so the table has no sync-state columns. Items are written one at a time through the inherited
 * create. They are removed in bulk by parent id and read back in ListIndex order, so callers such
 * as CategoryListManager must set both fields before saving.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.CategoryListItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryListItemDao extends BaseDao<CategoryListItem> implements
		IDbConstants {

	private static final String TAG = CategoryListItemDao.class.getSimpleName();
	private static final boolean DEBUG = false;

	public static final String CATEGORY_LIST_ITEM_TABLE = "CategoryListItem";
	private static final String TABLE_NAME = "CategoryListItem";
	/**
	 * Each _TYPE suffix is appended straight after its column name in SQL_CREATE. The integer
	 * columns default to 0 when an insert omits them.
	 */
	private static final String COLUMN_CategoryListId_TYPE = " integer default 0";
	private static final String COLUMN_ListIndex_TYPE = " integer default 0";
	private static final String COLUMN_Name_TYPE = " text";
	private static final String COLUMN_Query_TYPE = " text";
	private static final String COLUMN_ImageUrl_TYPE = " text";

	public static final String COLUMN_CategoryListId = "CategoryListId";
	public static final String COLUMN_ListIndex = "ListIndex";
	public static final String COLUMN_Query = "Query";
	public static final String COLUMN_ImageUrl = "ImageUrl";

	/**
	 * Projection for every query in this class. asModel skips any column that is missing from it.
	 */
	public static final String[] COLUMN_NAME_ARRAY = new String[] {
			"_id",
			CategoryListItemDao.COLUMN_CategoryListId,
			CategoryListItemDao.COLUMN_ListIndex,
			"Name",
			CategoryListItemDao.COLUMN_Query,
			CategoryListItemDao.COLUMN_ImageUrl
	};

	public static final CategoryListItemDao Instance = new CategoryListItemDao();

	private static final String SQL_CREATE = "create table " + CATEGORY_LIST_ITEM_TABLE + " ("

			+ "_id integer primary key autoincrement"
			+ ", " + CategoryListItemDao.COLUMN_CategoryListId + CategoryListItemDao.COLUMN_CategoryListId_TYPE
			+ ", " + CategoryListItemDao.COLUMN_ListIndex + CategoryListItemDao.COLUMN_ListIndex_TYPE
			+ ", Name" + CategoryListItemDao.COLUMN_Name_TYPE
			+ ", " + CategoryListItemDao.COLUMN_Query + CategoryListItemDao.COLUMN_Query_TYPE
			+ ", " + CategoryListItemDao.COLUMN_ImageUrl + CategoryListItemDao.COLUMN_ImageUrl_TYPE

			+ ");";

	/**
	 * Holds the same CREATE statement as SQL_CREATE for this item table.
	 */
	public static final String SQL_CREATE_STATION_DETAIL_TABLE_v01 = SQL_CREATE;

	public static final String WHERE_ROWID_EQUALS = "_id = ? ";
	public static final String WHERE_CATEGORY_LIST_ID = CategoryListItemDao.COLUMN_CategoryListId
			+ " = ?";

	/**
	 * Takes two bound arguments, in order: the parent list id, then the ListIndex.
	 */
	public static final String WHERE_CATEGORY_LIST_ID_AND_INDEX = WHERE_CATEGORY_LIST_ID + " and "
			+ CategoryListItemDao.COLUMN_ListIndex + " = ?";

	private static void log(final String msg) {
	}

	public CategoryListItemDao() {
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

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Kill the table and existing data
		db.execSQL("DROP TABLE IF EXISTS " + CATEGORY_LIST_ITEM_TABLE);

		// Recreate the database with new version
		onCreate(db);

	}

	@Override
	public ContentValues asContentValues(CategoryListItem item) {
		// Starts from an empty ContentValues rather than a superclass one, so only the five item
		// columns are written and _id is left to the autoincrement key.
		ContentValues values = new ContentValues();

		values.put(CategoryListItemDao.COLUMN_CategoryListId, item.getCategoryListId());
		values.put(CategoryListItemDao.COLUMN_ListIndex, item.getIndex());
		values.put("Name", item.getName());
		values.put(CategoryListItemDao.COLUMN_Query, item.getQuery());
		values.put(CategoryListItemDao.COLUMN_ImageUrl, item.getImageUrl());
		return values;
	}

	@Override
	public CategoryListItem asModel(Cursor cursor) {
		CategoryListItem item = new CategoryListItem();
		// The superclass fills the base fields first; the null check below also covers the
		// superclass returning null.
		item = super.asModel(item, cursor);

		if ((null != cursor) && (null != item)) {
			// Each column is looked up by name. A result of -1 means the cursor lacks that column,
			// and the field then keeps its default value.
			int index = -1;

			index = cursor.getColumnIndex(CategoryListItemDao.COLUMN_CategoryListId);
			if (-1 != index) {
				item.setCategoryListId(cursor.getLong(index));
			}

			index = cursor.getColumnIndex(CategoryListItemDao.COLUMN_ListIndex);
			if (-1 != index) {
				item.setIndex(cursor.getInt(index));
			}
			index = cursor.getColumnIndex("Name");
			if (-1 != index) {
				item.setName(cursor.getString(index));
			}
			index = cursor.getColumnIndex(CategoryListItemDao.COLUMN_Query);
			if (-1 != index) {
				item.setQuery(cursor.getString(index));
			}
			index = cursor.getColumnIndex(CategoryListItemDao.COLUMN_ImageUrl);
			if (-1 != index) {
				item.setImageUrl(cursor.getString(index));
			}
		}
		return item;
	}

	/**
	 * The long id is passed as a string argument. Returns true if at least one item row was
	 * removed, and false when the list had no items.
	 */
	public boolean deleteByCategoryListId(final long catListId) {
		final String table = getTableName();
		final String whereClause = WHERE_CATEGORY_LIST_ID;
		final String[] whereArgs = { String.valueOf(catListId) };
		final int count = getDatabase().delete(table, whereClause, whereArgs);
		return count > 0;
	}

	/**
	 * Unlike the single-row fetchByKey pattern, this cursor is not moved, so it sits before the
	 * first row for the caller's moveToNext loop.
	 */
	private Cursor fetchAllByCategoryListId(final long catListId, final String orderBy) {
		final String selection = CategoryListItemDao.WHERE_CATEGORY_LIST_ID;
		final String[] selectionArgs = { String.valueOf(catListId) };
		Cursor mCursor = getDatabase().query(getTableName(), getColumnNameArray(), selection,
				selectionArgs, null, null, orderBy);
		return mCursor;
	}

	/**
	 * Always returns a list, never null. It is empty when the parent has no items or when a logged
	 * SQLException occurs.
	 */
	public List<CategoryListItem> getAllByCategoryListId(final long catListId) {
		CategoryListItem item = null;
		List<CategoryListItem> list = new ArrayList<CategoryListItem>();
		Cursor cursor = null;
		try {
			// Ordering by ListIndex, ascending by SQL default, restores the order in which
			// CategoryListManager numbered the items.
			cursor = fetchAllByCategoryListId(catListId, CategoryListItemDao.COLUMN_ListIndex);
			if (null != cursor) {
				// Starting before the first row, moveToNext visits every row once and returns
				// false after the last.
				while (cursor.moveToNext()) {
					item = asModel(cursor);
					list.add(item);
				}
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
