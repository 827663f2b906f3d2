/*
 * Mutable holder for one up-next category: its id, its name and whether it is selected. Setters
 * store values without checks; until set, the strings are null and the flag is false.
 */
package com.tallatix.java.sdk.impl;

public class MyAhaConfigUpNextInfoImpl{

	private String upNextCategoryId;
	private String upNextCategoryName;
	private boolean categorySelected;

	public boolean isCategorySelected() {
		return categorySelected;
	}

	public void setCategorySelected(boolean categorySelected) {
		this.categorySelected = categorySelected;
	}

	public String getUpNextCategoryId() {
		return upNextCategoryId;
	}

	public void setUpNextCategoryId(String upNextCategoryId) {
		this.upNextCategoryId = upNextCategoryId;
	}

	public String getUpNextCategoryName() {
		return upNextCategoryName;
	}

	public void setUpNextCategoryName(String upNextCategoryName) {
		this.upNextCategoryName = upNextCategoryName;
	}
}
