/*
 * Wraps a CategoryList so it can travel in a Parcel: four strings are written and then a typed
 * list of sub-category items, and the Parcel constructor reads them back in that same order. On
 * write, asListOfParcelables turns each CategoryListItem into a CategoryListItemParcelable,
 * reusing items that already are one. On read, readTypedList rebuilds the items through their
 * CREATOR, and asList widens them back to a List<CategoryListItem>. Parcel data carries no field
 * names, so the order in writeToParcel and in the Parcel constructor must stay identical.
 */
package com.tallatix.android.model.stationmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallatix.model.CategoryList;
import com.tallatix.model.CategoryListItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps details of a category list to support parcelable feature.
 */
public class CategoryListParcelable extends CategoryList implements Parcelable {

	public CategoryListParcelable(Parcel in) {
    	mDataUrl = in.readString();
    	mServerKey = in.readString();
    	mSubHeader = in.readString();
    	mPageBaseURL = in.readString();
    	// readTypedList fills the list it is given, so an empty list is created first.
    	List<CategoryListItemParcelable> catListItemParcelList = new ArrayList<CategoryListItemParcelable>();
    	in.readTypedList(catListItemParcelList, CategoryListItemParcelable.CREATOR);
    	mSubCategoriesList = asList(catListItemParcelList);
	}

    private List<CategoryListItem> asList(List<CategoryListItemParcelable> catListItemParcelList) {
		List<CategoryListItem> catListItemList = null;
		
		// Null or empty input both produce a new empty list, so mSubCategoriesList is never null
		// after a read from a parcel.
		if (catListItemParcelList != null && catListItemParcelList.size() > 0) {
			catListItemList = new ArrayList<CategoryListItem>();
			Iterator<CategoryListItemParcelable> iter = catListItemParcelList.iterator();
			
			while (iter.hasNext()) {
				CategoryListItemParcelable catListItem = iter.next();
				catListItemList.add(catListItem);
			}
		}
		else {
			catListItemList = new ArrayList<CategoryListItem>();
		}
		return catListItemList;
	}

	public CategoryListParcelable(CategoryList catList) {
		mDataUrl = catList.getDataUrl();
		mServerKey = catList.getServerKey();
		mSubHeader = catList.getSubHeader();
		mPageBaseURL = catList.getPageBaseUrl();
		// Keeps the source's list reference; items are converted to parcelables only when the
		// object is written.
		mSubCategoriesList = catList.getSubCategoriesList();
	}

    public int describeContents() {
        return 0;
    }
    
    private List<CategoryListItemParcelable> asListOfParcelables(List<CategoryListItem> catListItemList) {
		List<CategoryListItemParcelable> catListItemParcelList = null;
		
		if (catListItemList != null && catListItemList.size() > 0) {
			catListItemParcelList = new ArrayList<CategoryListItemParcelable>();
			Iterator<CategoryListItem> iter = catListItemList.iterator();
			
			while (iter.hasNext()) {
				CategoryListItem catListItem = iter.next();
				// Items that are already parcelable are added as they are; any other item is
				// copied field by field, so a list of 3 plain items gives 3 new wrappers.
				if (catListItem instanceof CategoryListItemParcelable)
					catListItemParcelList.add((CategoryListItemParcelable)catListItem);
				else
					catListItemParcelList.add(new CategoryListItemParcelable(catListItem));
			}
		}
		else {
			catListItemParcelList = new ArrayList<CategoryListItemParcelable>();
		}
		return catListItemParcelList;
	}

	private void writeSubCategoriesListToParcel(Parcel out, int flags) {
		// A null sub-category list is written as an empty typed list, so the copy read back holds
		// an empty list rather than null.
		List<CategoryListItemParcelable> catListItemParcelList = asListOfParcelables(mSubCategoriesList);
		out.writeTypedList(catListItemParcelList);
	}

	public void writeToParcel(Parcel out, int flags) {
    	out.writeString(mDataUrl);
    	out.writeString(mServerKey);
    	out.writeString(mSubHeader);
    	out.writeString(mPageBaseURL);
    	writeSubCategoriesListToParcel(out, flags);
    }
    
    public static final Parcelable.Creator<CategoryListParcelable> CREATOR
    		= new Parcelable.Creator<CategoryListParcelable>() {
    	public CategoryListParcelable createFromParcel(Parcel in) {
    		return new CategoryListParcelable(in);
    	}

    	public CategoryListParcelable[] newArray(int size) {
    		return new CategoryListParcelable[size];
    	}
    };

}
