/*
 * Adapts a horizontal-list widget into a syncable model. The copying constructor turns each
 * non-null HorizontalStation into a HorizontalListItem tagged with its position. That same item
 * list is then served both as the banner list and as the widget's station list. isIndenticalTo
 * compares two instances by data URL and by walking both item lists in step through listsAreEqual.
 * Widget methods with no backing field return null or 0.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.java.sdk.stationmanager.HorizontalListWidget;
import com.tallatix.java.sdk.stationmanager.HorizontalStation;
import com.tallatix.java.sdk.stationmanager.WidgetListItemData;

import java.util.ArrayList;
import java.util.List;

public class HorizontalBannerList extends SyncableModel implements HorizontalListWidget {
    public String mWidgetNameId = null;
    protected String mDataUrl;
    protected List<HorizontalListItem> mBannerList;
    private String mServerKey;
    private String description;
    private String seeAllURL;
    
    public HorizontalBannerList() {
        
    }
    
    /**
     * The index increments only for stations that are added, so positions stay contiguous:
     * stations [A, null, B] become items with index 0 and 1. The widget's description, see-all URL
     * and name id are copied, while mDataUrl and mServerKey are left unset. The argument and its
     * station list must be non-null.
     */
    public HorizontalBannerList(HorizontalListWidget horizontalListWidget) {
        description = horizontalListWidget.getDescription();
        seeAllURL = horizontalListWidget.getSeeAllURL();
        mBannerList = new ArrayList<HorizontalListItem>();
        mWidgetNameId = horizontalListWidget.getWidgetNameId();
        int index = 0;
        for (HorizontalStation station : (List<HorizontalStation>) horizontalListWidget.getHorizontalStationsList()) {
            if (station != null) {
                mBannerList.add(new HorizontalListItem(station, index++));
            }
        }
    }

    @Override
    public String getDataUrl() {
        return mDataUrl;
    }

    @Override
    public String getType() {
        return HorizontalBannerList.class.getSimpleName();
    }
 
    @Override
    public String getWidgetNameId() {
        return mWidgetNameId;
    }

    public void setWidgetNameId(String widgetNameId) {
        mWidgetNameId = widgetNameId;
    }

    public List<HorizontalListItem> getBannersList() {
        return mBannerList;
    }

    public void setBannersList(List<HorizontalListItem> bannerList) {
        this.mBannerList = bannerList;
    }

    /**
     * Two null lists count as equal, while a null and a non-null list, or lists of different
     * sizes, do not. Otherwise items are compared by position, and a single differing pair makes
     * the result false even though the loop runs on to the end. Every element of list1 must be
     * non-null.
     */
    private boolean listsAreEqual(List<HorizontalListItem> list1, List<HorizontalListItem> list2) {
        boolean equal = true;
        if (list1 != null) {
            if (list2 != null) {
                if (list1.size() == list2.size() ) {
                    int index = 0;
                    for (HorizontalListItem item : list1) {
                        if(!item.isIndenticalTo(list2.get(index++))) {
                            equal = false;
                        }
                    }
                } else {
                    equal = false;
                }
            } else {
                equal = false;
            }
        } else if (list2 != null) {
            equal = false;
        } else {
            equal = true;
        }
        return equal;
    }

    /**
     * list must be non-null, since its fields are read directly.
     */
    public boolean isIndenticalTo(HorizontalBannerList list) {
        return TextUtils.equals(mDataUrl, list.mDataUrl) && listsAreEqual(mBannerList, list.mBannerList);
    }

    public String getServerKey() {
        return mServerKey;
    }

    public void setServerKey(String mServerkey) {
        this.mServerKey = mServerkey;
    }
    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getSeeAllURL() {
        return seeAllURL;
    }
    /**
     * Returns the same list object as getBannersList, so changes made through either are shared
     * with this model.
     */
    @Override
    public List<HorizontalListItem> getHorizontalStationsList() {
        return mBannerList;
    }

    public void setSeeAllURL(String seeAllURL) {
        this.seeAllURL = seeAllURL;
    }

    @Override
    public String getMoreURL() {
        return null;
    }

    @Override
    public int getTotalWidgetListItemCount() {
        return 0;
    }

    @Override
    public String getViewAllStationsURL() {
        return null;
    }

    @Override
    public String getWidgetHeader() {
        return null;
    }

    @Override
    public List<WidgetListItemData> getWidgetItemList() {
        return null;
    }
}
