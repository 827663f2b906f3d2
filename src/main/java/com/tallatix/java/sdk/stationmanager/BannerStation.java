/*
 * Builds a banner list item from a JSON object and maps it onto the generic WidgetListItemData
 * accessors. The banner type comes from the caller, not from the JSON.
 */
package com.tallatix.java.sdk.stationmanager;

import org.json.JSONObject;

public class BannerStation extends WidgetListItemData {

	private String mTitle;
	private String mSubTitle;
	private String mBannerDataUrl;
	private String mBannerImageUrl;
	private String mBannerType;

	/**
	 * A null object yields a banner with every field null. Missing keys become empty strings
	 * through optString, and widgetType is stored only when o is non-null.
	 */
	public static BannerStation fromJSONObject(JSONObject o, String widgetType) {

		BannerStation banner = new BannerStation();
		if (o != null) {
			banner.setTitle(o.optString("title"));
			banner.setSubTitle(o.optString("subTitle"));
			banner.setBannerDataUrl(o.optString("bannerDataUrl"));
			banner.setBannerImageUrl(o.optString("bannerImageUrl"));
			banner.setBannerType(widgetType);

		}

		return banner;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getSubTitle() {
		return mSubTitle;
	}

	public void setSubTitle(String subTitle) {
		this.mSubTitle = subTitle;
	}

	public String getBannerDataUrl() {
		return mBannerDataUrl;
	}

	public void setBannerDataUrl(String mBannerDataUrl) {
		this.mBannerDataUrl = mBannerDataUrl;
	}

	public String getBannerImageUrl() {
		return mBannerImageUrl;
	}

	public void setBannerImageUrl(String mBannerImageUrl) {
		this.mBannerImageUrl = mBannerImageUrl;
	}

	public String getBannerType() {
		return mBannerType;
	}

	public void setBannerType(String mBannerType) {
		this.mBannerType = mBannerType;
	}

	@Override
	public int getWidgetType() {
		// Any other type, including null or a different letter case, falls back to the featured
		// banner layout; only the exact "TwoByOne" gives the two-by-one layout.
		int widgetType = WidgetType.FEATURED_BANNER_WIDGET;
		if ("TwoByOne".equals(getBannerType())) {
			widgetType = WidgetType.TWO_BYONE_WIDGET;
		}

		return widgetType;
	}
	
	@Override
	public String getWidgetListItemID() {
		// The data URL also serves as the item identifier.
		return getBannerDataUrl();
	}
	
	@Override
	public String getImageURL() {
		return getBannerImageUrl();
	}
}
