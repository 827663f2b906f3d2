/*
 * Converts an SDK BannerWidget into a model holding its description, see-all URL, widget name id,
 * a caller-given banner type and one BannerListItem per banner station. The banner type decides
 * which type name getType reports. isIndenticalTo compares two lists by data URL and by their
 * banner items in order. The header, item list, more URL and view-all URL methods return null
 * here, and the item count returns 0.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.java.sdk.stationmanager.BannerStation;
import com.tallatix.java.sdk.stationmanager.BannerWidget;
import com.tallatix.java.sdk.stationmanager.WidgetListItemData;

import java.util.ArrayList;
import java.util.List;

public class TwoByOneBannerList extends SyncableModel implements  BannerWidget {
    /**
     * Not set by either constructor; only setServerKey fills it.
     */
    private String mServerKey;
    public String mWidgetNameId=null;
    protected List<BannerListItem> mBannerList;
    private String mSeeAllUrl;
    private String description;
    /**
     * Neither constructor sets this, so it stays null until assigned; because isIndenticalTo
     * compares it, two freshly built lists match on it.
     */
    protected String mDataUrl;
    private String mBannerType;


    public TwoByOneBannerList() {}

    public TwoByOneBannerList(BannerWidget item, String bannerType) {
        description= item.getDescription();
        mSeeAllUrl=item.getSeeAllURL();
        mBannerList=new ArrayList<>();
        // Counts only non-null stations, so stations [a, null, b] get indexes 0 and 1.
        int index=0;
        mWidgetNameId=item.getWidgetNameId();
        mBannerType = bannerType;
        setBannerType(bannerType);
        for(BannerStation station:(List<BannerStation>) item.getBannerList()){
            if(station !=null) {
                BannerListItem banner=new BannerListItem(station,index);
                mBannerList.add(banner);
                index++;
            }
        }
    }

    @Override
    public String getDataUrl() {
        return mDataUrl;
    }

    @Override
    public String getType() {
        // Only the exact, case-sensitive value "nByOne" selects "NByOneBannerList"; "NByOne" or
        // null falls back to "TwoByOneBannerList".
        if (getBannerType()!=null && getBannerType().equals("nByOne"))
            return "NByOneBannerList";
        else
            return TwoByOneBannerList.class.getSimpleName();
    }
    @Override
    public String getWidgetNameId() {
        return mWidgetNameId;
    }

    public void setWidgetNameId(String widgetNameId) {
        mWidgetNameId = widgetNameId;
    }


    public List<BannerListItem> getBannersList() {
        return mBannerList;
    }

    public void setBannersList(List<BannerListItem> bannerList) {
        this.mBannerList = bannerList;
    }

    private boolean listsAreEqual(List<BannerListItem> selfList, List<BannerListItem> objList) {
        int counter = 0;
        if (selfList != null) {
            // A null list matches only another null list; otherwise sizes must agree and items are
            // compared pairwise by position.
            if ((objList == null) || (selfList.size() != objList.size())) {
                return false;
            }

            for (BannerListItem item : selfList) {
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
     * Description, see-all URL, widget name id, banner type and server key are not compared; the
     * argument must not be null.
     */
    public boolean isIndenticalTo(TwoByOneBannerList bannerList) {
        if (!TextUtils.equals(mDataUrl, bannerList.mDataUrl)) {
            return false;
        } else if (!listsAreEqual(mBannerList, bannerList.mBannerList)) {
            return false;
        }

        return true;
    }


    @Override
    public String getDescription(){
        return description;
    }
    public void setDescription(String description){
        this.description=description;
    }

    @Override
    public String getSeeAllURL() {
        return mSeeAllUrl;
    }

    public void setSeeAllURL(String seeAllUrl) {
        mSeeAllUrl = seeAllUrl;
    }

    /**
     * Returns the same list as getBannersList, typed as a raw List.
     */
    @Override
    public List getBannerList() {
        return mBannerList;
    }


    public String getServerKey() {
        return mServerKey;
    }


    public void setServerKey(String serverKey) {
        this.mServerKey = serverKey;
    }

    public String getBannerType() {
        return mBannerType;
    }

    public void setBannerType(String bannerType) {
        mBannerType = bannerType;
    }

    @Override
    public String getWidgetHeader() {
        return null;
    }

    @Override
    public List<WidgetListItemData> getWidgetItemList() {
        return null;
    }

    @Override
    public String getMoreURL() {
        return null;
    }

    @Override
    public String getViewAllStationsURL() {
        return null;
    }

    @Override
    public int getTotalWidgetListItemCount() {
        return 0;
    }


}
