package com.tallatix.android.database;

import com.tallatix.java.sdk.stationmanager.WidgetBase;
import com.tallatix.model.TabList;
import com.tallatix.model.TabListItem;
import com.tallatix.model.WidgetListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Persists a TabList, its TabListItems and its group widgets under the list's server key, and
 * reads them back.
 */
public class TabListManager {
	/// <var>TAG</var> for logging
	private static final String TAG = "TabListManager";
	
	/// <var>DEBUG</var> Should debug be displayed
	private static final boolean DEBUG = false;

	/**
	 * Write debug message in the log
	 * @param aMsg Log message
	 */
	private static void log(String aMsg){
	}
	
	/**
	 * Creates the TabListItems for a specific TabList
	 * 
	 * @param aTab
	 *            The TabList object that TabListItems should be created for.
	 */
	private static void createTabListItems(final TabList aTab) {
		// The list must already have its row id (set by create or copied in saveTabListByKey),
		// because every item and widget row is stored under it.
		long tableId = aTab.getId();
		int index = 0;
		for (TabListItem item : aTab.getTabList()) {
			item.setTabListId(tableId);
			// Items get indices 0..n-1 in their list order, e.g. three items are stored as 0, 1,
			// 2.
			item.setIndex(index);
			TabListItemDao.Instance.create(item);
			index++;
		}
		WidgetListManager.saveWidgetsOfTabGroups(aTab.getTabWidgetsList(),
				aTab.getServerKey());
		// Old group widget rows for this id are cleared before they are re-added, so saving the
		// same list twice does not duplicate them.
		WidgetListItemForGroupDao.Instance.deleteByWidgetListId(aTab.getId());
		index = 0;
		for (WidgetBase widget : aTab.getTabWidgetsList()) {
			boolean status = WidgetListManager.createWidgetListItemforGroup(
					tableId, index, widget);
			// The index only advances on a successful insert, so stored indices stay contiguous:
			// widgets A, B, C with B failing are stored as A=0, C=1.
			if (status == true) {
				index++;
			}
		}
	}

	/**
	 * Stores a TabList and all of its TabItems in the database using a Key that
	 * has meaning either as human readable or as server mangled. If a different
	 * TabList by that Key already exists, it is replaced; the TabListItems stored
	 * under the existing list are deleted before the new items are saved.
	 * 
	 * @param aTab
	 *            The model representation of the TabList object to be
	 *            stored.
	 */
	public static void saveTabListByKey(final TabList aTab) {
		// A null list is ignored and nothing is written.
		if (aTab == null)
			return;
		TabList existingList = TabListDao.Instance.getByKey(aTab.getServerKey());
		// Content differs from the stored list: the old row is removed, the new list is inserted
		// as a fresh row, then the items kept under the old id are deleted.
		if (existingList != null && aTab!= null && ! existingList.isIndenticalTo(aTab)) {
			// if there is an existing TabList with the same key, delete it and all items
			TabListDao.Instance.delete(existingList.getId());
			TabListDao.Instance.create(aTab);
			TabListItemDao.Instance.deleteByTabListId(existingList.getId());
			
		} else if( existingList == null ) {
			// Nothing stored under this key yet, so there are no old items to remove.
			TabListDao.Instance.create(aTab);
		} else {
			// Content is identical: the existing row is kept and its id is reused, and its items
			// are deleted so they can be rewritten without duplicates.
			aTab.setId(existingList.getId());
			TabListItemDao.Instance.deleteByTabListId(aTab.getId());
		}
		// Runs for all three branches, after the list has an id.
		createTabListItems(aTab);
	}

	
	/**
	 * Get the list of TabList items from the local database and populate them
	 * into the passed in TabList 
	 * 
	 * @param aList
	 *            The model representation of the TabList to be populated.
	 * @return the passed in TabList
	 */
	public static TabList readListItems(final TabList aList) {
		// A null list is returned as is, without any query.
		if (aList != null) {
			long id = aList.getId();
			aList.setTabList(TabListItemDao.Instance.getAllByTabListId(id));
		List<WidgetBase> objectsList = new ArrayList<WidgetBase>();
		// Group widgets are read by the same row id as the tab items.
		List<WidgetListItem> widgetlists = WidgetListItemForGroupDao.Instance.getAllByWidgetListId(aList.getId());
			for (WidgetListItem item : widgetlists) {
				WidgetBase widget = WidgetListManager.fromWidgetListItem(item);
			objectsList.add(widget);
		}
		aList.setTabWidgetsList(objectsList);
		}
		return aList;
	}

	/**
	 * Get a complete TabList by its Key
	 * 
	 * @param aKey the ServerKey of the TabList
	 * @return a TabList by the designate key
	 */
	public static TabList getByKey( final String aKey) {
		// Null when no TabList is stored under the key; items are only loaded for a list that was
		// found.
		TabList tabList = TabListDao.Instance.getByKey(aKey);
		if (tabList != null) {
			readListItems(tabList);
		}
		return tabList;
	}
}
