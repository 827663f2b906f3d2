/*
 * Makes a header widget parcelable by moving its header text, the only value it copies, through a
 * Parcel.
 */
package com.tallatix.android.model.stationmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallatix.java.sdk.stationmanager.HeaderWidget;
import com.tallatix.java.sdk.stationmanager.impl.HeaderWidgetImpl;

/**
 * Keeps details of a header widget list to support parcelable feature.
 */
public class HeaderWidgetParcelable extends HeaderWidgetImpl implements Parcelable {
	
	
	/**
	 * Reads back the single string that writeToParcel writes.
	 */
	public HeaderWidgetParcelable(Parcel in) {
		mHeaderText = in.readString();
	}

	public HeaderWidgetParcelable(HeaderWidget headerWidget) {
		mHeaderText = headerWidget.getHeaderText();
	}

    public int describeContents() {
        return 0;
    }

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mHeaderText);
	}

	/**
	 * Android calls this creator to rebuild instances, for example when a Bundle holding one is
	 * read back.
	 */
	public static final Parcelable.Creator<HeaderWidgetParcelable> CREATOR
			= new Parcelable.Creator<HeaderWidgetParcelable>() {
		public HeaderWidgetParcelable createFromParcel(Parcel in) {
			return new HeaderWidgetParcelable(in);
		}

		public HeaderWidgetParcelable[] newArray(int size) {
			return new HeaderWidgetParcelable[size];
		}
	};
}
