/*
 * Keeps a banner list and its items consistent across HorizontalListDao and HorizontalListItemDao.
 * saveBannerListByKey matches the incoming list by server key. A changed list replaces the old row
 * and its items, a new list is inserted, and an identical list keeps its row id. In all three
 * cases the items are rewritten with fresh indices. getByKey reads the list row and then attaches
 * its items through readListItems.
 */
package com.tallatix.android.database;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.HorizontalBannerList;
import com.tallatix.model.HorizontalListItem;

import java.util.List;

public class HorizontalListManager
{
    private static final String TAG = HorizontalListManager.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static void log(String message)
    {
        if(DEBUG)
            ALog.v(TAG, message);
    }

    /**
     * model.getId() must already hold the parent row id, so this runs only after the list row
     * exists or its id has been copied. Three items receive indices 0, 1 and 2.
     */
    private static void createHorizontalListItems(HorizontalBannerList model)
    {
        final long horizonpListId = model.getId();
        List<HorizontalListItem> listItems = model.getHorizontalStationsList();
        int index = 0;
        for (HorizontalListItem item : listItems)
        {
            item.setHorizontalListId(horizonpListId);
            item.setIndex(index++);
            HorizontalListItemDao.Instance.create(item);
        }
    }

    public static void saveBannerListByKey(HorizontalBannerList model)
    {
        if (model != null)
        {
            HorizontalBannerList existingHorizontalList = HorizontalListDao.Instance.getByKey(model.getServerKey());
            // The first test fails for a new key, and for an identical list it falls through to
            // the final branch.
            if (null != existingHorizontalList && model != null && !existingHorizontalList.isIndenticalTo(model))
            {
                // The parent and its items are both removed under the old id before the new row is
                // inserted.
                HorizontalListDao.Instance.delete(existingHorizontalList.getId());
                HorizontalListItemDao.Instance.deleteByHorizontalListId(existingHorizontalList.getId());
                HorizontalListDao.Instance.create(model);
            }
            else if (null == existingHorizontalList)
            {
                // model not in database
                HorizontalListDao.Instance.create(model);
            }
            else
            {
                // list unchanged: reuse the existing row and replace its items
                model.setId(existingHorizontalList.getId());
                HorizontalListItemDao.Instance.deleteByHorizontalListId(model.getId());
            }
            // This runs in every branch, so the stored items always end up matching the model's
            // current item list.
            createHorizontalListItems(model);
        }
    }
    
    public static HorizontalBannerList readListItems(HorizontalBannerList model) {
        if (model != null) {
            List<HorizontalListItem> listItems = HorizontalListItemDao.Instance.getAllByHorizontalListId(model.getId());
            // The model's item list is replaced by the stored rows in ListIndex order, or by an
            // empty list when none are stored.
            model.setBannersList(listItems);
        }
        return model;
    }
    
    public static HorizontalBannerList getByKey(String key) {
        HorizontalBannerList model = HorizontalListDao.Instance.getByKey(key);
        if (model != null)
            readListItems(model);
        return model;
        
    }
}
