/*
 * Turns a BannerWidget into a list of BannerListItem entries numbered by position, keeping the
 * widget name id, and compares two such lists through listsAreEqual and
 * BannerListItem.isIndenticalTo. getBannersList and getBannerList return the same stored list.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.java.sdk.stationmanager.BannerStation;
import com.tallatix.java.sdk.stationmanager.BannerWidget;
import com.tallatix.java.sdk.stationmanager.WidgetListItemData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeatureBannerList extends SyncableModel implements BannerWidget {
	protected List<BannerListItem> mBannerList;
	protected String mDataUrl;
	private String mServerKey;
	public String mWidgetNameId = null;

	public FeatureBannerList() {
	}

	/**
	 * Only the widget name id and banners are taken from the widget; mDataUrl and mServerKey stay
	 * null until set, and getBannerList on the widget must not return null.
	 */
	public FeatureBannerList(BannerWidget bannerWidget) {
		mBannerList = new ArrayList<BannerListItem>();

		mWidgetNameId = bannerWidget.getWidgetNameId();
		int index = 0;
		Iterator iter = bannerWidget.getBannerList().iterator();
		while (iter != null && iter.hasNext()) {
			BannerStation bannerStation = (BannerStation) iter.next();
			// Null stations are skipped without using up an index, so [a, null, b] becomes a at 0
			// and b at 1.
			if (bannerStation != null) {
				mBannerList.add(new BannerListItem(bannerStation, index));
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
		return FeatureBannerList.class.getSimpleName();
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
		mBannerList = bannerList;
	}

	/**
	 * Equal only when both are null, or both have the same size and every pair at the same
	 * position matches; reordered banners compare unequal.
	 */
	private boolean listsAreEqual(List<BannerListItem> other, List<BannerListItem> local) {
		boolean retVal = false;

		if (other != null) {
			if (local != null && other.size() == local.size()) {
				retVal = true;
				int pos = 0;
				for (BannerListItem item : other) {
					if (!item.isIndenticalTo(local.get(pos++))) {
						retVal = false;
						break;
					}
				}
			}
		} else {
			retVal = (local == null);
		}
		return retVal;
	}

	/**
	 * Only the data URL and banner list are compared; differences in server key and widget name id
	 * are ignored.
	 */
	public boolean isIndenticalTo(FeatureBannerList other) {
		return (TextUtils.equals(mDataUrl, other.mDataUrl) && listsAreEqual(mBannerList,
				other.mBannerList));
	}

	@Override
	public String getMoreURL() {

		return null;
	}

	@Override
	public String getSeeAllURL() {

		return null;
	}

	@Override
	public String getDescription() {

		return null;
	}

	@Override
	public int getTotalWidgetListItemCount() {

		return 0;
	}

	@Override
	public List<WidgetListItemData> getWidgetItemList() {

		return null;
	}

	@Override
	public String getWidgetHeader() {

		return null;
	}

	@Override
	public List getBannerList() {

		return this.mBannerList;
	}

	public String getServerKey() {

		return mServerKey;
	}

	public void setServerKey(String mServerKey) {
		this.mServerKey = mServerKey;
	}

	@Override
	public String getViewAllStationsURL() {

		return null;
	}

}
