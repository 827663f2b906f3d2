/*
 * Keeps a featured banner list and its banner items in step across FeatureListDao and
 * BannerListItemDao. Every item call passes "Featured" along with the list id, so saves, deletes
 * and reads all use the same value. Saving makes sure a list row exists for the ServerKey, then
 * rewrites its items. Reading loads the row and then its items.
 */
package com.tallatix.android.database;

import com.tallatix.model.BannerListItem;
import com.tallatix.model.FeatureBannerList;

import java.util.Iterator;
import java.util.List;

public class FeatureListManager {

	private static final String TAG = FeatureListManager.class.getSimpleName();
	private static final boolean DEBUG = false;

	private static void log(final String msg) {
	}

	/**
	 * The list id must be set before this runs, because each banner is stamped with it. Banners
	 * are numbered 0, 1, 2 and so on in list order.
	 */
	private static void createFeatureListItems(final FeatureBannerList list) {
		final long listId = list.getId();
		BannerListItem item = null;
		List<BannerListItem> items = list.getBannerList();
		int index = 0;
		for (final Iterator<BannerListItem> it = items.iterator(); it.hasNext();) {
			item = it.next();
			item.setBannerListId(listId);
			item.setIndex(index++);
			BannerListItemDao.Instance.create(item);
		}
	}

	/**
	 * If a stored row differs, it is deleted along with its items under the old id, and a new row
	 * is created. If no row is stored, one is created. If the stored row is identical, its id is
	 * reused and its items are cleared.
	 */
	public static void saveBannerListByKey(final FeatureBannerList list) {
		if (null != list) {
			final String key = list.getServerKey();
			FeatureBannerList existingList = FeatureListDao.Instance.getByKey(key);
			if ((null != existingList) && (null != list)
					&& (!existingList.isIndenticalTo(list))) {
				FeatureListDao.Instance.delete(existingList.getId());
				// delete the individual items...
				BannerListItemDao.Instance.deleteByBannerListId(existingList.getId(), "Featured");
				FeatureListDao.Instance.create(list);
			} else if (null == existingList) {
				FeatureListDao.Instance.create(list);
			} else {
				list.setId(existingList.getId());
				// delete the individual items...
				BannerListItemDao.Instance.deleteByBannerListId(list.getId(), "Featured");
			}
			// Runs in all three branches, so the banner rows are always rebuilt from the incoming
			// list.
			createFeatureListItems(list);
		}
	}

	public static FeatureBannerList readListItems(final FeatureBannerList list) {
		if (null != list) {
			List<BannerListItem> items = BannerListItemDao.Instance.getAllByBannerListId(list.getId(), "Featured");
			list.setBannersList(items);
		}
		return list;
	}

	public static FeatureBannerList getByKey(final String key) {
		FeatureBannerList list = FeatureListDao.Instance.getByKey(key);
		if (null != list) {
			readListItems(list);
		}
		return list;
	}
}
