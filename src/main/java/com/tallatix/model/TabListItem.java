/*
 * Holds one tab built from an SDK SubCategory: its name, query string URL, category image URL and
 * its position among the tabs. isIndenticalTo decides equality from the id, position, name and
 * query only.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.java.sdk.stationmanager.SubCategory;

import java.io.Serializable;

public class TabListItem extends BaseModel implements Serializable{
    /**
     * Stays 0 for items made by either constructor until setTabListId is called.
     */
    protected long mTabListId;
    protected int mIndex;
    protected String mName;
    protected String mQuery;
    protected String mImageUrl;

    public TabListItem() {}

    public TabListItem(SubCategory tabItem, int index) {
        mName = tabItem.getSubCategoryName();
        mQuery = tabItem.getQueryStringURL();
        mImageUrl = tabItem.getCategoryImageUrl();
        mIndex = index;
    }

    public long getTabListId() {
        return mTabListId;
    }

    public void setTabListId(long tabListId) {
        this.mTabListId = tabListId;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getQuery() {
        return mQuery;
    }

    public void setQuery(String query) {
        this.mQuery = query;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    /**
     * The image URL is left out, so two tabs that differ only in image count as identical; two
     * fresh tabs from the same SubCategory at index 2 both have id 0 and match.
     */
    public boolean isIndenticalTo(TabListItem item) {
        if (mTabListId != item.mTabListId) {
            return false;
        } else if (mIndex != item.mIndex) {
            return false;
        } else if (!TextUtils.equals(mName, item.mName)) {
            return false;
        } else if (!TextUtils.equals(mQuery, item.mQuery)) {
            return false;
        }

        return true;
    }
}
