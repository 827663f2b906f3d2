/*
 * Makes a search widget parcelable by moving two strings, the search results page URL and the
 * prefill text, from a SearchWidget through a Parcel.
 */
package com.tallatix.android.model.stationmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallatix.java.sdk.stationmanager.SearchWidget;
import com.tallatix.java.sdk.stationmanager.impl.SearchWidgetImpl;

/**
 * Keeps details of a search widget to support parcelable feature.
 */
public class SearchWidgetParcelable extends SearchWidgetImpl implements Parcelable {


	/**
	 * The results page URL is read first and the prefill text second, the same order writeToParcel
	 * uses.
	 */
	public SearchWidgetParcelable(Parcel in) {
		mSearchResultsPageURL = in.readString();
		mPrefillText = in.readString();
	}

	public SearchWidgetParcelable(SearchWidget searchWidget) {
		
		mSearchResultsPageURL = searchWidget.getSearchResultsPageURL();
		mPrefillText = searchWidget.getPrefillText();
	}

    public int describeContents() {
        return 0;
    }

	/**
	 * Any change to this order or this field set has to be made in the Parcel constructor as well.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mSearchResultsPageURL);
		out.writeString(mPrefillText);
	}

	public static final Parcelable.Creator<SearchWidgetParcelable> CREATOR
			= new Parcelable.Creator<SearchWidgetParcelable>() {
		public SearchWidgetParcelable createFromParcel(Parcel in) {
			return new SearchWidgetParcelable(in);
		}

		public SearchWidgetParcelable[] newArray(int size) {
			return new SearchWidgetParcelable[size];
		}
	};
}
