/*
 * Builds a tab group from a widget group's JSON. The "data" object gives the tab count, the active
 * tab, the page base URL and a "tabList" array of SubCategoryImpl tabs. A second object, the group
 * entry itself, goes to WidgetListImpl to build the widgets shown under the tabs. fromJSONObject
 * creates an instance and runs initializeFromJSONObject, which first lets WidgetGroupsBaseImpl
 * read "dataURL". The page base URL must be stored before the tab list is built, because each tab
 * is made with it. getWidgetList returns the tabs, not the tab widgets.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.stationmanager.TabWidget;
import com.tallatix.java.sdk.stationmanager.WidgetList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabWidgetImpl extends WidgetGroupsBaseImpl implements TabWidget, IJsonFieldNameConstants {

    private String mActiveTab;
    /**
     * SubCategoryImpl entries; stays null when the input had no "tabList" array.
     */
    protected List mTabList;
    /**
     * Copy of the widget list built from the group entry's "widgets" array; it is empty when that
     * array is absent.
     */
    protected List mTabWidgetsList;
    protected String mServerKey;
    /**
     * Taken from "tabsCount" as given, not counted from mTabList; it is 0 when the key is absent,
     * since optInt defaults to 0.
     */
    int mTabsCount;
    protected String mPageBaseURL;

    public String getServerKey() {
        return mServerKey;
    }

    /**
     * @param pServerKey the serverKey to set
     */
    public void setServerKey(String pServerKey) {
        mServerKey = pServerKey;
    }

    public String getActiveTab() {
        return (mActiveTab != null) ? new String(mActiveTab) : null;
    }

    public void setActiveTab(String pActiveTab) {
        mActiveTab = (pActiveTab != null) ? new String(pActiveTab) : null;
    }

    public List getTabList() {
        return mTabList;
    }

    public List getTabWidgetsList() {
        return mTabWidgetsList;
    }

    public void setTabList(List pTabList) {
        mTabList = pTabList;
    }

    public int getTabsCount() {
        return mTabsCount;
    }

    public void setTabsCount(int pTabsCount) {
        mTabsCount = pTabsCount;
    }

    /**
     * @return the pageBaseURL
     */
    public String getPageBaseUrl() {
        return (mPageBaseURL != null) ? new String(mPageBaseURL) : null;
    }

    /**
     * @param pBaseURL the pageBaseURL to set
     */
    public void setPageBaseURL(String pBaseURL) {
        mPageBaseURL = (pBaseURL != null) ? new String(pBaseURL) : null;
    }

    public void initializeFromJSONObject(JSONObject pJsonObject, JSONObject pWidgetsJsonObject, String pWidgetType) throws JSONException {
        if(pJsonObject != null) {
            super.initializeFromJSONObject(pJsonObject);
            setTabsCount(pJsonObject.optInt("tabsCount"));
            // optString yields an empty string, not null, when "activeTab" is missing, so a
            // non-null value is stored here.
            setActiveTab(pJsonObject.optString("activeTab"));

            JSONArray tabList =  pJsonObject.optJSONArray("tabList");
            // Must run before populateTabList, which passes getPageBaseUrl() into each
            // SubCategoryImpl; if it were moved after that call, the tabs would get null.
            setPageBaseURL(pJsonObject.optString("pageBaseUrl"));

            if(tabList != null) {
               populateTabList(tabList);
            }
            // Runs even when "tabList" is missing, so tabs and tab widgets are filled
            // independently of each other.
            if(pWidgetsJsonObject != null) {
               populateTabWidgetsArray(pWidgetsJsonObject, pWidgetType);
            }
        }
    }

    public static TabWidget fromJSONObject(JSONObject pJsonObject, JSONObject pWidgetJsonObject, String pWidgetType) throws JSONException {
        TabWidgetImpl tabWidget = new TabWidgetImpl();
        tabWidget.initializeFromJSONObject(pJsonObject, pWidgetJsonObject, pWidgetType);
        return tabWidget;
    }

    /**
     * Replaces any earlier list. Array elements that are not JSON objects are skipped, so an array
     * of one string and one object yields one tab.
     */
    private void populateTabList(JSONArray pTabList) throws JSONException{
       mTabList = new ArrayList();
       int count = pTabList.length();
       for (int i=0; i<count; ++i) {
            JSONObject jobj = pTabList.optJSONObject(i);
            if(jobj != null) {
                mTabList.add(SubCategoryImpl.fromJSONObject(jobj, getPageBaseUrl()));
            }
        }
    }

    /**
     * Only the "widgets" array of the given object is read, through WidgetListImpl.fromJSONObject,
     * and the list it returns is stored as the tab widgets.
     */
    private void populateTabWidgetsArray(JSONObject pTabWidgetsObj, String pWidgetType) throws JSONException{
        mTabWidgetsList = new ArrayList();
        if(pTabWidgetsObj != null) {
            WidgetList widList = WidgetListImpl.fromJSONObject(pTabWidgetsObj);
            mTabWidgetsList = widList.getWidgetList();
        }
    }

    @Override
    public String getType() {
        String type = TabWidget.class.getName();
        if (type != null) {
            // Keeps the simple name, so "com.tallatix.java.sdk.stationmanager.TabWidget" becomes
            // "TabWidget".
            return type.substring(type.lastIndexOf(".") + 1);
        }
        return type;
    }

    /**
     * Returns the tab list, so a caller walking the widgets of a tab group gets SubCategoryImpl
     * tabs; the built tab widgets come from getTabWidgetsList.
     */
    public List getWidgetList() {
        return getTabList();
    }

}
