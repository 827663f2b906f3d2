package com.tallatix.android.model.stationmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallatix.model.CategoryListItem;

/**
 * Keeps details of a category list item to support parcelable feature.
 */
public class CategoryListItemParcelable extends CategoryListItem implements Parcelable {
	
	/**
	 * Fields must be read in the same order and with the same types that writeToParcel writes
	 * them.
	 */
	public CategoryListItemParcelable(Parcel in) {
    	mCategoryListId = in.readLong();
    	mIndex = in.readInt();
    	mName = in.readString();
    	mQuery = in.readString();
    	mImageUrl = in.readString();
	}

	public CategoryListItemParcelable(CategoryListItem catListItem) {
		mCategoryListId = catListItem.getCategoryListId();
		mIndex = catListItem.getIndex();
		mName = catListItem.getName();
		mQuery = catListItem.getQuery();
		// mImageUrl is copied here and is also written by writeToParcel, so a copy rebuilt from a
		// parcel keeps it.
		mImageUrl = catListItem.getImageUrl();
	}

    public int describeContents() {
        return 0;
    }
    
    public void writeToParcel(Parcel out, int flags) {
    	out.writeLong(mCategoryListId);
    	out.writeInt(mIndex);
    	out.writeString(mName);
    	out.writeString(mQuery);
    	out.writeString(mImageUrl);
    }
    
    public static final Parcelable.Creator<CategoryListItemParcelable> CREATOR
    		= new Parcelable.Creator<CategoryListItemParcelable>() {
    	public CategoryListItemParcelable createFromParcel(Parcel in) {
    		return new CategoryListItemParcelable(in);
    	}

    	public CategoryListItemParcelable[] newArray(int size) {
    		return new CategoryListItemParcelable[size];
    	}
    };
	
}
