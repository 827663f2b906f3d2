package com.tallatix.android.model;

/**
 * One row of the My aha configuration list: a category the user can turn on or off, reorder
 * (when draggable) and open at its configUrl. Built from the server's MyAhaConfigInfoImpl.
 */
public class ConfigListItemDataHolder {

	private String mId;
	private String mTitle;
	private int mOrder;
	private boolean mEnableMentioned;
	private boolean mItemEnabled;
	private boolean mItemDraggable;
	private String mConfigUrl;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public int getOrder() {
		return mOrder;
	}

	public void setOrder(int order) {
		mOrder = order;
	}

	public boolean isEnableMentioned() {
		return mEnableMentioned;
	}

	public void setIsEnableMentioned(boolean enableMentioned) {
		mEnableMentioned = enableMentioned;
	}

	public boolean isItemEnabled() {
		return mItemEnabled;
	}

	public void setItemEnabled(boolean itemEnabled) {
		mItemEnabled = itemEnabled;
	}

	public boolean isItemDraggable() {
		return mItemDraggable;
	}

	public void setItemDraggable(boolean itemDraggable) {
		mItemDraggable = itemDraggable;
	}

	public String getConfigUrl() {
		return mConfigUrl;
	}

	public void setConfigUrl(String configUrl) {
		mConfigUrl = configUrl;
	}
}
