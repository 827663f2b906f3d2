/*
 * Mirrors a station-list widget as a syncable model. The copying constructor reads the widget's
 * header fields and converts each non-null Station into a StationListItem numbered by position.
 * Most string getters hand out a fresh String copy of the stored value, while the item list is
 * returned as the same object. isIndenticalTo compares selected header fields and then walks both
 * item lists pairwise through listsAreEqual, which stops at the first mismatch.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.java.sdk.stationmanager.Station;
import com.tallatix.java.sdk.stationmanager.StationListWidget;
import com.tallatix.java.sdk.stationmanager.WidgetListItemData;

import java.util.ArrayList;
import java.util.List;

public class StationList extends SyncableModel implements StationListWidget {
    protected String mServerKey;
    protected String mSubHeader;
    protected String mBaseStationUrl;
    protected String mMoreStationText;
    protected String mMoreStationPageUrl;
    protected String mDataUrl;
    protected String mMoreStationDataUrl;
    protected int mTotalCount;
    protected List<StationListItem> mStationList;    
    private String mWidgetNameId;

    public StationList() {

    }
    /**
     * Non-null stations get consecutive indexes, so [A, null, B] becomes items 0 and 1. mDataUrl
     * is not taken from the widget and stays null until setDataUrl is called. The widget and its
     * station list must be non-null.
     */
    public StationList(StationListWidget stationListWidget) {
        mServerKey = stationListWidget.getServerKey();
        mSubHeader = stationListWidget.getSubHeader();
        mBaseStationUrl = stationListWidget.getBaseStationURL();
        mMoreStationText = stationListWidget.getMoreStationText();
        mMoreStationPageUrl = stationListWidget.getMoreStationPageUrl();
        mMoreStationDataUrl = stationListWidget.getMoreStationDataUrl();
        mTotalCount = stationListWidget.getTotalCount();
        mWidgetNameId = stationListWidget.getWidgetNameId();
        mStationList = new ArrayList<StationListItem>();
        int index = 0;
        // The cast is unchecked, so a list holding another element type fails only when each
        // element is read in the loop, with a ClassCastException.
        for (Station station : (List<Station>) stationListWidget.getStationList()) {
            if (station != null) {
                mStationList.add(new StationListItem(station, index++));
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getServerKey() {
        // new String yields a distinct object with the same characters, so callers never receive
        // the stored instance, and a null field returns null.
        return mServerKey != null ? new String(mServerKey) : null;
    }

    public void setServerKey(String serverKey) {
        mServerKey = serverKey;
    }

    /**
     * @return the subHeader
     */
    @Override
    public String getSubHeader() {
        return mSubHeader != null ? new String(mSubHeader) : null;
    }

    /**
     * @param subHeader the subHeader to set
     */
    public void setSubHeader(String subHeader) {
        mSubHeader = subHeader;
    }

    /**
     * @return the baseStationUrl
     */
    @Override
    public String getBaseStationURL() {
        return mBaseStationUrl != null ? new String(mBaseStationUrl) : null;
    }

    /**
     * @param baseStationUrl the baseStationUrl to set
     */
    public void setBaseStationUrl(String baseStationUrl) {
        mBaseStationUrl = baseStationUrl;
    }

    /**
     * @return the moreStationText
     */
    @Override
    public String getMoreStationText() {
        return mMoreStationText != null ? new String(mMoreStationText) : null;
    }

    /**
     * @param moreStationText the moreStationText to set
     */
    public void setMoreStationText(String moreStationText) {
        mMoreStationText = moreStationText;
    }

    /**
     * @return the moreStationPageUrl
     */
    @Override
    public String getMoreStationPageUrl() {
        return mMoreStationPageUrl != null ? new String(mMoreStationPageUrl) : null;
    }

    /**
     * @param moreStationPageUrl the moreStationPageUrl to set
     */
    public void setMoreStationPageUrl(String moreStationPageUrl) {
        mMoreStationPageUrl = moreStationPageUrl;
    }

    /** {@inheritDoc} */
    @Override
    public String getDataUrl() {
        return mDataUrl != null ? new String(mDataUrl) : null;
    }

    @Override
    public String getType() {
        return StationList.class.getSimpleName();
    }    

    /**
     * The data url when used as a Widget.
     * @param dataUrl the dataUrl to set
     */
    public void setDataUrl(String dataUrl) {
        mDataUrl = dataUrl;
    }

    /**
     * @return the moreStationDataUrl
     */
    @Override
    public String getMoreStationDataUrl() {
        return mMoreStationDataUrl != null ? new String(mMoreStationDataUrl) : null;
    }

    /**
     * @param moreStationDataUrl the moreStationDataUrl to set
     */
    public void setMoreStationDataUrl(String moreStationDataUrl) {
        mMoreStationDataUrl = moreStationDataUrl;
    }

    /**
     * @return the totalCount
     */
    @Override
    public int getTotalCount() {
        return mTotalCount;
    }

    /**
     * @param totalCount the totalCount to set
     */
    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    /**
     * @return the stationList
     */
    @Override
    public List<StationListItem> getStationList() {
        // Returns the live list rather than a copy, so edits by the caller change this model.
        return mStationList;
    }

    /**
     * @param stationList the stationList to set
     */
    public void setStationList(List<StationListItem> stationList) {
        mStationList = stationList;
    }

    /**
     * The server key serves as the widget name id.
     */
    @Override
    public String getWidgetNameId() {
        return getServerKey();
    }

    /**
     * Stores mWidgetNameId, which getWidgetNameId does not read, since that getter returns the
     * server key.
     */
    public void setWidgetNameId(String widgetNameId) {
        mWidgetNameId = widgetNameId;
    }

    /**
     * Two null lists are equal, while a null against a non-null list, or a size mismatch, is not.
     * Otherwise items are compared at the same position, and the loop breaks at the first
     * differing pair: [a, b, c] against [a, x, c] stops once index 1 returns false. Elements of
     * list1 must be non-null.
     */
    private boolean listsAreEqual(List<StationListItem> list1, List<StationListItem> list2) {
        boolean equal = true;
        if (list1 != null) {
            if (list2 != null) {
                if (list1.size() == list2.size() ) {
                    int index = 0;
                    for (StationListItem item : list1) {
                        if(!item.isIndenticalTo(list2.get(index++))) {
                            equal = false;
                            break;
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
     * mMoreStationText, mTotalCount and mWidgetNameId take no part in the comparison. Strings are
     * compared with TextUtils.equals, so two nulls match, and list must be non-null. Because &&
     * short-circuits, the list check runs last and only when every string matches.
     */
    public boolean isIndenticalTo(StationList list) {
        return TextUtils.equals(mDataUrl, list.mDataUrl)
            && TextUtils.equals(mServerKey, list.mServerKey)
            && TextUtils.equals(mSubHeader, list.mSubHeader)
            && TextUtils.equals(mBaseStationUrl, list.mBaseStationUrl)
            && TextUtils.equals(mMoreStationPageUrl, list.mMoreStationPageUrl)
            && TextUtils.equals(mMoreStationDataUrl, list.mMoreStationDataUrl)
            && listsAreEqual(mStationList, list.mStationList);
    }
    /**
     * These widget methods have no backing data here and return null or 0.
     */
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
