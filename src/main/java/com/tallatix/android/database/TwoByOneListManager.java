package com.tallatix.android.database;

import com.tallatix.model.BannerListItem;
import com.tallatix.model.TwoByOneBannerList;

import java.util.List;

/**
 * Persists a TwoByOneBannerList and its BannerListItems under the list's server key, and reads
 * them back.
 */
public class TwoByOneListManager {
	/// <var>TAG</var> for logging
	private static final String TAG = "TwoByOneListManager";
	
	/// <var>DEBUG</var> Should debug be displayed
	private static final boolean DEBUG = false;

	/**
	 * Write debug message in the log
	 * @param aMsg Log message
	 */
	private static void log(String aMsg){
	}
	
	/**
	 * Creates the BannerListItems for a specific TwoByOneBannerList
	 * 
	 * @param aTwoByOneBannerList2
	 *            The TwoByOneBannerList object that BannerListItems should be created for.
	 */
	private static void createTwoByOneListItems(final TwoByOneBannerList aTwoByOneBannerList2) {
		// The list must already have its row id, because every item is stored under it.
		long tableId = aTwoByOneBannerList2.getId();
		int index = 0;
		for (BannerListItem item : (List<BannerListItem>) aTwoByOneBannerList2.getBannerList()) {
			item.setBannerListId(tableId);
			// Items get indices 0..n-1 in their list order.
			item.setIndex(index);
			BannerListItemDao.Instance.create(item);
			index++;
		}
	}

	/**
	 * Stores a TwoByOneBannerList and all of its BannerListItems in the database using a Key That
	 * has meaning either as human readable or as server mangled. If a different
	 * TwoByOneBannerList by that Key already exists, it is replaced; the BannerListItems stored
	 * under the existing list are deleted before the new items are saved.
	 * 
	 * @param aWidgetTwoByOneBannerList2
	 *            The model representation of the TwoByOneBannerList object to be
	 *            stored.
	 */
	public static void saveBannerListByKey(final TwoByOneBannerList aWidgetTwoByOneBannerList2) {
		// A null list is ignored and nothing is written.
		if (aWidgetTwoByOneBannerList2 == null)
			return;
		TwoByOneBannerList existingList = TwoByOneListDao.Instance.getByKey(aWidgetTwoByOneBannerList2.getServerKey());
		// Content differs: the old row and its items are deleted before the new list is inserted
		// as a fresh row.
		if (existingList != null && aWidgetTwoByOneBannerList2!= null && ! existingList.isIndenticalTo(aWidgetTwoByOneBannerList2)) {
			// if there is an existing TwoByOneBannerList with the same key, delete it and all items
			TwoByOneListDao.Instance.delete(existingList.getId());
			// The "TwoByOne" tag must match the one used in readListItems, so that only this list
			// kind's items are deleted or read.
			BannerListItemDao.Instance.deleteByBannerListId(existingList.getId(),"TwoByOne");
			TwoByOneListDao.Instance.create(aWidgetTwoByOneBannerList2);
		} else if( existingList == null ) {
			// Nothing stored under this key yet, so there are no old items to remove.
			TwoByOneListDao.Instance.create(aWidgetTwoByOneBannerList2);
		} else {
			// Content is identical: the existing row id is reused, and its items are deleted so
			// they can be rewritten without duplicates.
			aWidgetTwoByOneBannerList2.setId(existingList.getId());
			BannerListItemDao.Instance.deleteByBannerListId(aWidgetTwoByOneBannerList2.getId(),"TwoByOne");
		}
		// Runs for all three branches, after the list has an id.
		createTwoByOneListItems(aWidgetTwoByOneBannerList2);
	}

	
	/**
	 * Get the list of TwoByOneBannerList items from the local database and populate them
	 * into the passed in TwoByOneBannerList 
	 * 
	 * @param aList
	 *            The model representation of the TwoByOneBannerList to be populated.
	 * @return the passed in TwoByOneBannerList
	 */
	public static TwoByOneBannerList readListItems(final TwoByOneBannerList aList) {
		if (aList != null) {
			long id = aList.getId();
			aList.setBannersList(BannerListItemDao.Instance.getAllByBannerListId(id,"TwoByOne"));
		}
		return aList;
	}

	/**
	 * Get a complete TwoByOneBannerList by its Key
	 * 
	 * @param aKey the ServerKey of the TwoByOneBannerList
	 * @return a TwoByOneBannerList by the designate key
	 */
	public static TwoByOneBannerList getByKey( final String aKey) {
		// Null when no list is stored under the key; items are only loaded for a list that was
		// found.
		TwoByOneBannerList TwoByOneBannerList = TwoByOneListDao.Instance.getByKey(aKey);
		if (TwoByOneBannerList != null) {
			readListItems(TwoByOneBannerList);
		}
		return TwoByOneBannerList;
	}
}
