/*
 * Keeps a category list and its sub-items in step across CategoryListDao and CategoryListItemDao.
 * saveCategoryListByKey makes sure a list row exists under the ServerKey, then replaces all of its
 * item rows. getByKey and readListItems put the list back together: first the list row, then its
 * items in stored order.
 */
package com.tallatix.android.database;

import com.tallatix.model.CategoryList;
import com.tallatix.model.CategoryListItem;

import java.util.Iterator;
import java.util.List;

public class CategoryListManager {

	private static final String TAG = CategoryListManager.class.getSimpleName();
	private static final boolean DEBUG = false;
	private static void log(final String msg) {
	}

	/**
	 * The list's id must already be set, since each item is stamped with it. Positions are
	 * numbered in iteration order, so three sub-categories get ListIndex 0, 1 and 2.
	 */
	private static void createCategoryListItems(final CategoryList list) {
		final long listId = list.getId();
		CategoryListItem item = null;
		List<CategoryListItem> items = list.getSubCategoriesList();
		int index = 0;
		for (final Iterator<CategoryListItem> it = items.iterator(); it.hasNext();) {
			item = it.next();
			item.setCategoryListId(listId);
			item.setIndex(index++);
			CategoryListItemDao.Instance.create(item);
		}
	}

	/**
	 * Handles three cases for the key. If a stored row differs, it is replaced by a new row and
	 * the old items are deleted by the old id. If no row is stored, a new one is created. If the
	 * stored row is identical, its id is reused and its items are deleted.
	 */
	public static void saveCategoryListByKey(final CategoryList list) {
		if (null != list) {
			final String key = list.getServerKey();
			CategoryList existingList = CategoryListDao.Instance.getByKey(key);
			if ((null != existingList) && (null != list)
					&& (!existingList.isIndenticalTo(list))) {
				CategoryListDao.Instance.delete(existingList.getId());
				CategoryListDao.Instance.create(list);
				// delete the individual items...
				CategoryListItemDao.Instance.deleteByCategoryListId(existingList.getId());
			} else if (null == existingList) {
				CategoryListDao.Instance.create(list);
			} else {
				// The list row is kept, so the incoming model takes the stored id that the new
				// items will point to.
				list.setId(existingList.getId());
				// delete the individual items...
				CategoryListItemDao.Instance.deleteByCategoryListId(list.getId());
			}
			// Runs in every branch, so the items are always rewritten from the incoming list even
			// when the list row itself is unchanged.
			createCategoryListItems(list);
		}
	}

	public static CategoryList readListItems(final CategoryList list) {
		if (null != list) {
			final List<CategoryListItem> items = CategoryListItemDao.Instance
					.getAllByCategoryListId(list.getId());
			list.setSubCategoriesList(items);
		}
		return list;
	}

	public static CategoryList getByKey(final String key) {
		CategoryList list = CategoryListDao.Instance.getByKey(key);
		if (null != list) {
			readListItems(list);
		}
		return list;
	}
}
