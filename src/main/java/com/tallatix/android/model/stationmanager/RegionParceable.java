/*
 * Makes a region parcelable by copying its country and location name and writing them to a Parcel
 * in that order.
 */
package com.tallatix.android.model.stationmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallatix.java.sdk.stationmanager.Region;
import com.tallatix.java.sdk.stationmanager.impl.RegionImpl;

/**
 * Keeps the details of a region to support parcelable feature.
 */
public class RegionParceable extends RegionImpl implements Parcelable {

	/**
	 * Reads country before location name, as writeToParcel writes them; changing the order on one
	 * side only would swap the two values.
	 */
	public RegionParceable(Parcel parcel) {
		mCountry = parcel.readString();
		mLocationName = parcel.readString();
	}

	public RegionParceable(Region region) {
		mCountry = region.getCountry();
		mLocationName = region.getLocationName();

	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mCountry);
		out.writeString(mLocationName);
	}

	public static final Parcelable.Creator<RegionParceable> CREATOR = new Parcelable.Creator<RegionParceable>() {
		public RegionParceable createFromParcel(Parcel in) {
			return new RegionParceable(in);
		}

		public RegionParceable[] newArray(int size) {
			return new RegionParceable[size];
		}
	};
}
