/*
 * Holds one entry of a horizontal banner list, filled either through setters or by copying a
 * HorizontalStation together with its position, and compared field by field through
 * isIndenticalTo.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.java.sdk.stationmanager.HorizontalStation;

public class HorizontalListItem extends BaseModel {
    private String stationName;
    private String stationDataUrl;
    private String stationImgUrl;
    private String stationCategory;
    /**
     * Zero until setHorizontalListId is called, because the station-copying constructor does not
     * set it.
     */
    protected long mHorizontalListId;
    /**
     * Position in the owning list; HorizontalBannerList counts it only over non-null stations, so
     * it can differ from the station's position in the source list.
     */
    protected int mIndex;
    private String stationId;
    
    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public HorizontalListItem() {
        
    }

    /**
     * station must be non-null, and index is the position assigned by the caller, such as
     * HorizontalBannerList's constructor.
     */
    public HorizontalListItem(
            HorizontalStation station, int index) {
        this.stationId = station.getStationId();
        this.stationName = station.getStationName();
        this.stationDataUrl = station.getStationDataURL();
        this.stationImgUrl = station.getStationImgURL();
        this.stationCategory = station.getStationCategory();
        this.mIndex = index;
    }

    public long getHorizontalListId() {
        return mHorizontalListId;
    }

    public void setHorizontalListId(long horizontalListId) {
        this.mHorizontalListId = horizontalListId;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    /**
     * stationId is left out, so two items differing only in stationId count as identical.
     * TextUtils.equals treats two null strings as equal, and item must be non-null.
     */
    public boolean isIndenticalTo(HorizontalListItem item) {
        return   mHorizontalListId == item.mHorizontalListId 
            && mIndex == item.mIndex
            && TextUtils.equals(stationName, item.stationName)
            && TextUtils.equals(stationDataUrl, item.stationDataUrl)
            && TextUtils.equals(stationImgUrl, item.stationImgUrl)
            && TextUtils.equals(stationCategory, item.stationCategory);
    }
    

    public String getStationCategory() {
        return stationCategory;
    }

    public void setStationCategory(String stationCategory) {
        this.stationCategory = stationCategory;
    }

    public String getStationImgUrl() {
        return stationImgUrl;
    }

    public void setStationImgUrl(String stationImgUrl) {
        this.stationImgUrl = stationImgUrl;
    }

    public String getStationDataUrl() {
        return stationDataUrl;
    }

    public void setStationDataUrl(String bannerDataUrl) {
        this.stationDataUrl = bannerDataUrl;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
    
}
