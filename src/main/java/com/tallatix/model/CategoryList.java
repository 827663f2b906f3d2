/*
 * Turns a CategoryWidget into a local model: scalar fields are copied and each sub-category
 * becomes a CategoryListItem carrying its position. isIndenticalTo then compares two such models,
 * field by field and item by item, through listsAreEqual and CategoryListItem.isIndenticalTo.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.java.sdk.stationmanager.CategoryWidget;
import com.tallatix.java.sdk.stationmanager.SubCategory;
import com.tallatix.java.sdk.stationmanager.WidgetListItemData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoryList extends SyncableModel implements CategoryWidget {
	/**
	 * Filled in widget order by the converting constructor and returned by getSubCategoriesList
	 * without copying.
	 */
	protected List<CategoryListItem> mSubCategoriesList;
	protected String mSubHeader;
	protected String mPageBaseURL;
	protected String mDataUrl;
	protected String mServerKey;
	protected String mMoreCategoryDataURL;

	private String mWidgetNameId;
	private boolean isTabbedWidget;

	@Override
	public boolean isTabbedWidget() {
		return isTabbedWidget;
	}

	public void setTabbedWidget(boolean isTabbedWidget) {
		this.isTabbedWidget = isTabbedWidget;
	}

	public CategoryList() {
	}

	/**
	 * mDataUrl is not copied from the widget and stays null until setDataUrl; getSubCategoriesList
	 * must return a non-null list, or the iterator() call throws a NullPointerException.
	 */
	public CategoryList(CategoryWidget categoryWidget) {
		mServerKey = categoryWidget.getServerKey();
		mSubHeader = categoryWidget.getSubHeader();
		mPageBaseURL = categoryWidget.getPageBaseUrl();
		mMoreCategoryDataURL = categoryWidget.getMoreCategoryDataURL();
		mWidgetNameId = categoryWidget.getWidgetNameId();
		isTabbedWidget = categoryWidget.isTabbedWidget();

		mSubCategoriesList = new ArrayList<CategoryListItem>();

		int index = 0;
		List subCategories = categoryWidget.getSubCategoriesList();
		Iterator iter = subCategories.iterator();
		while (iter != null && iter.hasNext()) {
			SubCategory subCategory = (SubCategory) iter.next();
			// Null entries are skipped without consuming an index, so sub-categories [a, null, b]
			// become items a at 0 and b at 1.
			if (subCategory != null) {
				mSubCategoriesList.add(new CategoryListItem(subCategory, index));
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
		// Returns "CategoryList"; a subclass still reports "CategoryList" because the class
		// literal is fixed.
		return CategoryList.class.getSimpleName();
	}

	@Override
	public String getWidgetNameId() {
		return mWidgetNameId;
	}

	public void setWidgetNameId(String widgetNameId) {
		mWidgetNameId = widgetNameId;
	}

	public void setDataUrl(String url) {
		mDataUrl = url;
	}

	@Override
	public String getServerKey() {
		return mServerKey;
	}

	public void setServerKey(String serverkey) {
		mServerKey = serverkey;
	}

	public String getSubHeader() {
		return mSubHeader;
	}

	public void setSubHeader(String subHeader) {
		mSubHeader = subHeader;
	}

	public String getPageBaseUrl() {
		return mPageBaseURL;
	}

	public void setPageBaseUrl(String pageBaseURL) {
		mPageBaseURL = pageBaseURL;
	}

	public String getMoreCategoryDataURL() {
		return mMoreCategoryDataURL;
	}

	public void setMoreCateogryDataUrl(String moreCategoryDataURL) {
		mMoreCategoryDataURL = moreCategoryDataURL;
	}

	public List<CategoryListItem> getSubCategoriesList() {
		return mSubCategoriesList;
	}

	public void setSubCategoriesList(List<CategoryListItem> subCategoriesList) {
		mSubCategoriesList = subCategoriesList;
	}

	/**
	 * Two null lists count as equal and one null list as unequal; otherwise sizes must match and
	 * items are compared pairwise by position, stopping at the first mismatch, so the same items
	 * in another order are unequal.
	 */
	private boolean listsAreEqual(List<CategoryListItem> other, List<CategoryListItem> local) {
		boolean retVal = false;

		if (other != null) {
			if (local != null && other.size() == local.size()) {
				retVal = true;
				int pos = 0;
				for (CategoryListItem item : other) {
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
	 * Covers five strings and the sub-category list; mWidgetNameId and isTabbedWidget are not
	 * compared, so models differing only there count as identical.
	 */
	public boolean isIndenticalTo(CategoryList other) {
		return (TextUtils.equals(mDataUrl, other.mDataUrl)
				&& TextUtils.equals(mServerKey, other.mServerKey)
				&& TextUtils.equals(mSubHeader, other.mSubHeader)
				&& TextUtils.equals(mPageBaseURL, other.mPageBaseURL)
				&& TextUtils.equals(mMoreCategoryDataURL, other.mMoreCategoryDataURL) 
				&& listsAreEqual(mSubCategoriesList, other.mSubCategoriesList));
	}

	@Override
	public String getViewAllStationsURL() {

		return null;
	}

	@Override
	public String getMoreURL() {

		return null;
	}

	@Override
	public int getTotalWidgetListItemCount() {

		return 0;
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
