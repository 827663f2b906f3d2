/*
 * Converts an SDK TabWidget into a model that keeps its server key, page base URL, active tab and
 * tab count, plus one TabListItem per tab and a converted model per tab widget. The constructor
 * numbers the tabs in the order given. It hands each tab widget to WidgetFactory.createWidgetModel
 * and drops those that come back null. isIndenticalTo compares two tab lists by key, base URL and
 * their tab items in order, using TabListItem.isIndenticalTo on each pair.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.java.sdk.stationmanager.SubCategory;
import com.tallatix.java.sdk.stationmanager.TabWidget;
import com.tallatix.java.sdk.stationmanager.WidgetBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TabList extends SyncableModel implements TabWidget, Serializable {

    protected String mServerKey;
    protected List<TabListItem> mTabsList;
    protected List<WidgetBase> mTabItemWidgets;
    protected String mPageBaseURL;
    /**
     * Copied from the source widget rather than counted from mTabsList, so it can differ from the
     * list size when null tabs are skipped.
     */
    protected int mTabsCount;
    protected String mActiveTab;
    /**
     * Neither constructor sets this; only setDataUrl fills it, so getDataUrl returns null until
     * then.
     */
    protected String mDataUrl;

    public TabList() {}

    public TabList(TabWidget widget) {
        mServerKey = widget.getServerKey();
        mPageBaseURL = widget.getPageBaseUrl();
        mActiveTab = widget.getActiveTab();
        mTabsCount = widget.getTabsCount();
        mTabsList = new ArrayList<>();
        // The index advances only for non-null tabs, so tabs [a, null, b] get indexes 0 and 1.
        int index = 0;
        for (SubCategory item : (List<SubCategory>) widget.getTabList()) {
            TabListItem moTabsItem = null;
            if (item != null) {
                moTabsItem = new TabListItem(item, index);
                mTabsList.add(moTabsItem);
                index++;
            }
        }
        mTabItemWidgets = new ArrayList<>();
        WidgetBase moWidget = null;
        // Each tab widget is converted by its type; those the factory does not handle come back
        // null and are left out, so this list can be shorter than the source.
        for (WidgetBase item : (List<WidgetBase>) widget.getTabWidgetsList()) {
            moWidget = WidgetFactory.createWidgetModel(item);
            if (moWidget != null)
                mTabItemWidgets.add(moWidget);
        }
    }

    @Override
    public String getDataUrl() {
        return mDataUrl;
    }

    @Override
    public String getType() {
        return TabList.class.getSimpleName();
    }

    protected void setDataUrl(String dataUrl) {
        this.mDataUrl = dataUrl;
    }

    @Override
    public String getServerKey() {
        return mServerKey;
    }

    @Override
    public int getTabsCount() {
        return mTabsCount;
    }

    public void setTabsCount(int tabsCount) {
        this.mTabsCount = tabsCount;
    }

    @Override
    public String getActiveTab() {
        return mActiveTab;
    }

    public void setActiveTab(String activeTab) {
        this.mActiveTab = activeTab;
    }

    @Override
    public List<TabListItem> getTabList() {
        return mTabsList;
    }

    @Override
    public List<WidgetBase> getTabWidgetsList() {
        return mTabItemWidgets;
    }

    public void setServerKey(String serverKey) {
        this.mServerKey = serverKey;
    }

    @Override
    public String getPageBaseUrl() {
        return mPageBaseURL;
    }

    public void setPageBaseUrl(String pageBaseURL) {
        this.mPageBaseURL = pageBaseURL;
    }

    public void setTabList(List<TabListItem> tabsList) {
        this.mTabsList = tabsList;
    }

    public void setTabWidgetsList(List<WidgetBase> widgetbase) {
        this.mTabItemWidgets = widgetbase;
    }

    private boolean listsAreEqual(List<TabListItem> selfList, List<TabListItem> objList) {
        int counter = 0;
        if (selfList != null) {
            // Lists of different length differ; equal-length lists are then matched by position,
            // so the same items in another order also differ.
            if ((objList == null) || (selfList.size() != objList.size())) {
                return false;
            }

            for (TabListItem item : selfList) {
                if (!item.isIndenticalTo(objList.get(counter++))) {
                    return false;
                }
            }
        } else if (objList != null) {
            return false;
        }

        return true;
    }

    /**
     * Active tab, tab count, data URL and the tab widgets are not compared; the argument must not
     * be null since its fields are read directly.
     */
    public boolean isIndenticalTo(TabList tabList) {
        if (!TextUtils.equals(mServerKey, tabList.mServerKey)) {
            return false;
        } else if (!TextUtils.equals(mPageBaseURL, tabList.mPageBaseURL)) {
            return false;
        } else if (!listsAreEqual(mTabsList, tabList.mTabsList)) {
            return false;
        }

        return true;
    }
}
