/*
 * Saves and loads a StationList with its items, coordinating StationListDao for the list row and
 * StationListItemDao for the item rows. Saving looks the list up by server key and then replaces,
 * inserts or reuses that row; in every case the stored items are then deleted and rewritten from
 * the new list with fresh positions. Reading loads a list's items ordered by position and attaches
 * them to the list.
 */
package com.tallatix.android.database;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationList;
import com.tallatix.model.StationListItem;

import java.util.List;

public class StationListManager {

	private static final String TAG = "StationListManager";
	private static final boolean DEBUG = false;

	/**
	 * The list must already carry its database id, because every item is stamped with it; items
	 * get positions 0, 1, 2 and so on in list order, so three items receive indices 0 to 2.
	 */
	private static void createStationListItems(StationList stationList) {
		long stationListId = stationList.getId();
		List<StationListItem> listStationListItem = stationList.getStationList();
		int index = 0;

		StationListItemDao stationListItemDao = StationListItemDao.Instance;
		for (StationListItem stationListItem : listStationListItem) {
			stationListItem.setStationListId(stationListId);
			stationListItem.setIndex(index);
			stationListItemDao.create(stationListItem);
			index++;
		}
	}

	public static void saveStationListByKey(StationList newStationList) {
		if (null != newStationList) {
			StationListDao stationListDao = StationListDao.Instance;
			StationList existingStationList = stationListDao.getByKey(newStationList.getServerKey());
			// A stored list with the same key but different content is replaced: the old row and
			// its items are deleted and the new list is inserted.
			if (null != existingStationList && null != newStationList && !newStationList.isIndenticalTo(existingStationList)) {
				stationListDao.delete(existingStationList.getId());
				StationListItemDao.Instance.deleteByStationListId(existingStationList.getId());
				stationListDao.create(newStationList);
			} else {
                if (null == existingStationList) {
                    stationListDao.create(newStationList);
                } else {
					// For an identical stored list the existing id is reused and only its items
					// are cleared, to be written again below.
					newStationList.setId(existingStationList.getId());
					// update station list items
					StationListItemDao.Instance.deleteByStationListId(newStationList.getId());
				}
			}
			// Reached in all three cases, so after a save the stored items always match
			// newStationList's items.
			createStationListItems(newStationList);
		}
	}

	public static StationList readListItems(StationList stationList) {
		if (null != stationList) {
			List<StationListItem> stationListItems = StationListItemDao.Instance.getAllByStationListId(stationList.getId());
			stationList.setStationList(stationListItems);
		}
		return stationList;
	}

    /**
     * Returns null when no list has this key; otherwise the list comes back with its items filled
     * in.
     */
    public static StationList getByKey(String key) {
        StationList stationList = StationListDao.Instance.getByKey(key);
        if (null != stationList) {
            readListItems(stationList);
        }
        return stationList;
    }

	private static void log(final String string) {
		if (DEBUG) {
			ALog.d(TAG, string);
		}
	}

}
