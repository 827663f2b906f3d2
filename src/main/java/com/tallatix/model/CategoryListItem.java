/*
 * Holds one sub-category's name, query and image URL with its list position, and compares two
 * items by a subset of those values.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.java.sdk.stationmanager.SubCategory;

public class CategoryListItem extends BaseModel {
	protected String mName;
	protected String mQuery;
	protected String mImageUrl;
	protected int mIndex;

	protected long mCategoryListId;

	public CategoryListItem() {
	}

	/**
	 * mCategoryListId stays 0 and mId stays -1 until their setters are called.
	 */
	public CategoryListItem(SubCategory subCategory, int index) {
		mName = subCategory.getSubCategoryName();
		mQuery = subCategory.getQueryStringURL();
		mImageUrl = subCategory.getCategoryImageUrl();
		mIndex = index;
	}

	public long getCategoryListId() {
		return mCategoryListId;
	}

	public void setCategoryListId(long id) {
		mCategoryListId = id;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public String getQuery() {
		return mQuery;
	}

	public void setQuery(String query) {
		mQuery = query;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}
	
	/**
	 * Compares list id, index, name and query only; two items that differ just in image URL or mId
	 * count as identical, and CategoryList.listsAreEqual inherits that rule.
	 */
	public boolean isIndenticalTo(CategoryListItem other) {
		return (mCategoryListId == other.mCategoryListId && mIndex == other.mIndex 
				&& TextUtils.equals(mName, other.mName) && TextUtils.equals(mQuery, other.mQuery));
	}
	
}
