/*
 * Holds one station row of a StationList, filled either through setters or from a Station plus its
 * position in the list, and compared with another row by isIndenticalTo.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.java.sdk.stationmanager.Station;

public class StationListItem extends BaseModel {
    /**
     * Zero until setStationListId is called, because the Station-copying constructor leaves it
     * unset.
     */
    protected long mStationListId;
    /**
     * Position in the owning list, counted only over non-null stations by StationList's
     * constructor.
     */
    protected int mIndex;
    protected String mName;
    protected String mStationId;
    protected int mPriority;
    protected boolean mIsDisabled;
    protected boolean mIsUserPreset;
    protected boolean mIsExplicit;
    protected String mShortStationInfo;
    protected int mNearby;
    protected String mStationQueryString;
    protected String mStationLogoSmallUrl;
    protected String mHighlight;

    /**
     * Leaves every field at its default: null strings, 0 numbers and false flags.
     */
    public StationListItem() {

    }

    /**
     * station must be non-null. Its id goes to mStationId and isPreset goes to mIsUserPreset,
     * while mStationListId is not set.
     */
    public StationListItem(Station station, int index) {
        mIndex = index;
        mName = station.getName();
        mStationId = station.getId();
        mPriority = station.getPriority();
        mIsDisabled = station.isDisabled();
        mIsUserPreset = station.isPreset();
        mIsExplicit = station.isExplicit();
        mShortStationInfo = station.getShortStationInfo();
        mNearby = station.getNearby();
        mStationQueryString = station.getStationQueryString();
        mStationLogoSmallUrl = station.getStationLogoSmallUrl();
        mHighlight = station.getHighlight();
    }

    public long getStationListId() {
        return mStationListId;
    }

    public void setStationListId(long stationListId) {
        this.mStationListId = stationListId;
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

    public String getStationId() {
        return mStationId;
    }

    public void setStationId(String stationId) {
        this.mStationId = stationId;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    public boolean isDisabled() {
        return mIsDisabled;
    }

    public void setIsDisabled(boolean isDisabled) {
        this.mIsDisabled = isDisabled;
    }

    public boolean isUserPreset() {
        return mIsUserPreset;
    }

    public void setIsUserPreset(boolean isUserPreset) {
        this.mIsUserPreset = isUserPreset;
    }

    public boolean isExplicit() {
        return mIsExplicit;
    }

    public void setIsExplicit(boolean isExplicit) {
        this.mIsExplicit = isExplicit;
    }

    public String getShortStationInfo() {
        return mShortStationInfo;
    }

    public void setShortStationInfo(String shortStationInfo) {
        this.mShortStationInfo = shortStationInfo;
    }

    public int getNearby() {
        return mNearby;
    }

    public void setNearby(int nearby) {
        this.mNearby = nearby;
    }

    public String getStationQueryString() {
        return mStationQueryString;
    }

    public void setStationQueryString(String stationQueryString) {
        this.mStationQueryString = stationQueryString;
    }

    public String getStationLogoSmallUrl() {
        return mStationLogoSmallUrl;
    }

    public void setStationLogoSmallUrl(String stationLogoSmallUrl) {
        this.mStationLogoSmallUrl = stationLogoSmallUrl;
    }

    public String getHighlight() {
        return mHighlight;
    }

    public void setHighlight(String highlight) {
        this.mHighlight = highlight;
    }

    /**
     * Only list id, index, station id and name are compared, so items differing only in priority,
     * flags, info, nearby, query string, logo URL or highlight count as identical. Because
     * StationList.listsAreEqual relies on this method, a change to only those other fields is not
     * detected at the list level either. TextUtils.equals matches two nulls, and item must be
     * non-null.
     */
    public boolean isIndenticalTo(StationListItem item) {
        return   mStationListId == item.mStationListId 
            && mIndex == item.mIndex
            && TextUtils.equals(mStationId, item.mStationId)
            && TextUtils.equals(mName, item.mName);
    }


}
