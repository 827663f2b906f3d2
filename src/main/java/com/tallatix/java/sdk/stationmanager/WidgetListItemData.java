package com.tallatix.java.sdk.stationmanager;

/**
 * One entry of a widget list: title, subtitle, the id (URL or query) it opens and its image.
 * Subclasses map these onto their own fields.
 */
public class WidgetListItemData {

	private String mTitle;
	private String mSubTitle;
	private String mWidgetListItemID;
	private String mImageURL;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getSubTitle() {
		return mSubTitle;
	}

	public void setSubTitle(String subTitle) {
		mSubTitle = subTitle;
	}

	public String getWidgetListItemID() {
		return mWidgetListItemID;
	}

	public void setWidgetListItemID(String widgetListItemID) {
		mWidgetListItemID = widgetListItemID;
	}

	public String getImageURL() {
		return mImageURL;
	}

	public void setImageURL(String imageURL) {
		mImageURL = imageURL;
	}

	/**
	 * A plain item has no widget type of its own (-1); subclasses return a WidgetType code.
	 */
	public int getWidgetType() {
		return -1;
	}
}
