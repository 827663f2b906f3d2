/*
 * Holds the display fields of one banner entry, copied from a BannerStation together with its
 * position in the banner list, and compares two entries field by field. The ids mId and
 * mBannerListId are set only through setters.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.java.sdk.stationmanager.BannerStation;

public class BannerListItem extends BaseModel {
    private String mTitle;
    private String mSubTitle;
    private String mBannerDataUrl;
    private String mBannerImageUrl;
    private String mBannerType;
    /**
     * Not filled by the constructor and not part of isIndenticalTo.
     */
    private long mBannerListId;
    /**
     * Position within the owning list; FeatureBannerList assigns consecutive values starting at 0.
     */
    protected int mIndex;

    public BannerListItem() {
    }

    /**
     * Copies five values from the station; mBannerListId stays 0 and mId stays -1 until set.
     */
    public BannerListItem(BannerStation banner, int index) {
        mTitle = banner.getTitle();
        mSubTitle = banner.getSubTitle();
        mBannerDataUrl = banner.getBannerDataUrl();
        mBannerImageUrl = banner.getBannerImageUrl();
        mBannerType = banner.getBannerType();

        mIndex = index;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String aName) {
        mTitle = aName;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String sub) {
        mSubTitle = sub;
    }

    public String getBannerDataUrl() {
        return mBannerDataUrl;
    }

    public void setBannerDataUrl(String bannerURL) {
        mBannerDataUrl = bannerURL;
    }

    public String getBannerImageUrl() {
        return mBannerImageUrl;
    }

    public void setBannerImageUrl(String imageUrl) {
        mBannerImageUrl = imageUrl;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so entries with the same missing title still
     * match; mId and mBannerListId are left out, so copies stored under different ids compare
     * identical.
     */
    public boolean isIndenticalTo(BannerListItem other) {
        return (mIndex == other.mIndex && TextUtils.equals(mTitle, other.mTitle)
                && TextUtils.equals(mSubTitle, other.mSubTitle)
                && TextUtils.equals(mBannerDataUrl, other.mBannerDataUrl)
                && TextUtils.equals(mBannerImageUrl, other.mBannerImageUrl)
                && TextUtils.equals(mBannerType, other.mBannerType));
    }

    public long getBannerListId() {
        return mBannerListId;
    }

    public void setBannerListId(long id) {
        mBannerListId = id;
    }

    public String getBannerType() {
        return mBannerType;
    }

    public void setBannerType(String bannerType) {
        mBannerType = bannerType;
    }
}
