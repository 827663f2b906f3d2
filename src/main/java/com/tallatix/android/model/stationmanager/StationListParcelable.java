/*
 * Lets a StationList and its StationListItem rows cross a Parcel: writeToParcel writes the header
 * fields, then the item count, then each item's fields, and the Parcel constructor reads them back
 * in exactly that order. The two sides must be changed together, since a Parcel has no field names
 * and one field out of step shifts every later read. CREATOR is the entry point Android uses to
 * rebuild the object.
 */
package com.tallatix.android.model.stationmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallatix.model.StationList;
import com.tallatix.model.StationListItem;

import java.util.ArrayList;

/**
 * Keeps details of a station list, its items included, to support parcelable feature.
 */
public class StationListParcelable extends StationList implements Parcelable {

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public StationListParcelable(Parcel in) {
		mServerKey = in.readString();
		mSubHeader = in.readString();
		mBaseStationUrl = in.readString();
		mMoreStationText = in.readString();
		mMoreStationPageUrl = in.readString();
		mDataUrl = in.readString();
		mMoreStationDataUrl = in.readString();
		mTotalCount = in.readInt();
		mStationList = new ArrayList<StationListItem>();
		// The count written by writeToParcel bounds the loop; a count of 0 reads no items and
		// leaves an empty list.
		for (int i = in.readInt(); i > 0; i--) {
			StationListItem item = new StationListItem();
			item.setStationListId(in.readLong());
			item.setIndex(in.readInt());
			item.setName(in.readString());
			item.setStationId(in.readString());
			item.setPriority(in.readInt());
			// Booleans travel as one byte each, 1 for true and 0 for false.
			item.setIsDisabled(in.readByte() == 1);
			item.setIsUserPreset(in.readByte() == 1);
			item.setIsExplicit(in.readByte() == 1);
			item.setShortStationInfo(in.readString());
			item.setNearby(in.readInt());
			item.setStationQueryString(in.readString());
			item.setStationLogoSmallUrl(in.readString());
			item.setHighlight(in.readString());
			mStationList.add(item);
		}
	}

	/**
	 * Takes the header fields and the item list as getStationList returns it; the list is not
	 * copied here.
	 */
	public StationListParcelable(StationList stationList) {
		mServerKey = stationList.getServerKey();
		mSubHeader = stationList.getSubHeader();
		mBaseStationUrl = stationList.getBaseStationURL();
		mMoreStationText = stationList.getMoreStationText();
		mMoreStationPageUrl = stationList.getMoreStationPageUrl();
		mDataUrl = stationList.getDataUrl();
		mMoreStationDataUrl = stationList.getMoreStationDataUrl();
		mTotalCount = stationList.getTotalCount();
		// A null list becomes empty so writeToParcel can call size() and write a count of 0.
		mStationList = (stationList.getStationList() != null) ? stationList.getStationList() : new ArrayList<StationListItem>();
	}

	public int describeContents() {
		// 0 says the parcel holds no file descriptors.
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mServerKey);
		out.writeString(mSubHeader);
		out.writeString(mBaseStationUrl);
		out.writeString(mMoreStationText);
		out.writeString(mMoreStationPageUrl);
		out.writeString(mDataUrl);
		out.writeString(mMoreStationDataUrl);
		out.writeInt(mTotalCount);
		// The size goes before the items so the reader knows how many to read.
		out.writeInt(mStationList.size());
		for (StationListItem item : mStationList) {
			out.writeLong(item.getStationListId());
			out.writeInt(item.getIndex());
			out.writeString(item.getName());
			out.writeString(item.getStationId());
			out.writeInt(item.getPriority());
			out.writeByte((byte) (item.isDisabled() ? 1 : 0));
			out.writeByte((byte) (item.isUserPreset() ? 1 : 0));
			out.writeByte((byte) (item.isExplicit() ? 1 : 0));
			out.writeString(item.getShortStationInfo());
			out.writeInt(item.getNearby());
			out.writeString(item.getStationQueryString());
			out.writeString(item.getStationLogoSmallUrl());
			out.writeString(item.getHighlight());
		}
	}

	public static final Parcelable.Creator<StationListParcelable> CREATOR
			= new Parcelable.Creator<StationListParcelable>() {
		public StationListParcelable createFromParcel(Parcel in) {
			return new StationListParcelable(in);
		}

		public StationListParcelable[] newArray(int size) {
			return new StationListParcelable[size];
		}
	};
}
